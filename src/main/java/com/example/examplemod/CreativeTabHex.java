package com.example.examplemod;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

/** The HexColorText creative tab; its icon is the tab icon item registered in preInit. */
public class CreativeTabHex extends CreativeTabs {
    private Item icon;

    public CreativeTabHex() {
        super("hexcolortext");
    }

    public void setIcon(Item icon) {
        this.icon = icon;
    }

    @Override
    public Item func_78016_d() {
        return icon;
    }
}
