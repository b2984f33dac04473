package com.example.examplemod;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

/** The creative tab of the legacy "useless" materials; its icon is set in preInit. */
public class CreativeTabUselessLegacy extends CreativeTabs {
    private Item icon;

    public CreativeTabUselessLegacy() {
        super("hexcolortext_useless_legacy");
    }

    public void setIcon(Item icon) {
        this.icon = icon;
    }

    @Override
    public Item func_78016_d() {
        return icon;
    }
}
