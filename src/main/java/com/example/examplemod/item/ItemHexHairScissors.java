/*
 * func_77659_a calls HexHairAPI.openGui for the player only when world is non-null and
 * world.field_72995_K is false. It returns the stack it was given unchanged, so nothing is
 * consumed. The tooltip adds a single grey line.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexHairAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Hex Hair Scissors: right click opens the hair colour screen (HexHairAPI) for the user.
 */
public class ItemHexHairScissors extends Item {

    public ItemHexHairScissors() {
        func_77655_b("hex_hair_scissors");
        func_111206_d("hexcolortext:hex_hair_scissors");
        func_77625_d(1);
        func_77637_a(ExampleMod.HEX_TAB);
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // Skipped when world is null or field_72995_K is true, so openGui runs in only one branch.
        if (world != null && !world.field_72995_K) {
            HexHairAPI.openGui(player);
        }
        return stack;
    }

    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        // "§7" is the formatting code that colours the rest of the line grey.
        list.add("§7Right click to style your hair colour.");
    }
}
