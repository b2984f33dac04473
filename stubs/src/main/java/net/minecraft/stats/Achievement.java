// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.stats;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class Achievement extends StatBase {
    public Achievement(String id, String name, int column, int row, Item icon, Achievement parent) { this(id, name, column, row, new ItemStack(icon), parent); }
    public Achievement(String id, String name, int column, int row, Block icon, Achievement parent) { this(id, name, column, row, new ItemStack(icon), parent); }

    /**
     * Unlike Minecraft, this drops column, row, icon and parent, and the calls below register
     * nothing.
     */
    public Achievement(String id, String name, int column, int row, ItemStack icon, Achievement parent) {
        super(id, new ChatComponentText("achievement." + name));
    }

    public Achievement func_75966_h() { return this; }
    public Achievement func_75971_g() { return this; }
    public Achievement func_75987_b() { return this; }
}
