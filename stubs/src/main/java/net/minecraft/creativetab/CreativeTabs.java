// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.creativetab;

import net.minecraft.init.Items;
import net.minecraft.item.Item;

public abstract class CreativeTabs {
    public static final CreativeTabs field_78027_g = new CreativeTabs("search") {
        public Item func_78016_d() { return Items.field_151111_aL; }
    };

    public CreativeTabs(String label) { }

    public abstract Item func_78016_d();
}
