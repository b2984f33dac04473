/*
 * Plain item that stacks to one, sits in no creative tab (null is passed), and on the client alone
 * loads its icon from the hexcolortext:hex_tab_icon texture.
 */
package com.example.examplemod.item;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.item.Item;

public class ItemTabIcon extends Item {

    public ItemTabIcon() {
        this.func_77625_d(1);
        this.func_77655_b("hex_tab_icon");
        this.func_77637_a(null);
    }

    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        this.field_77791_bV = reg.func_94245_a("hexcolortext:hex_tab_icon");
    }
}
