// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.world.World;

// The stand-in has no ContainerWorkbench: the table's container is an empty one.
public class GuiCrafting extends GuiContainer {
    public GuiCrafting(InventoryPlayer inventory, World world, int x, int y, int z) { super(new Container() { public boolean func_75145_c(EntityPlayer player) { return true; } }); }

    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        func_73734_a(field_147003_i, field_147009_r, field_147003_i + field_146999_f, field_147009_r + field_147000_g, 0xFFC6C6C6);
    }
}
