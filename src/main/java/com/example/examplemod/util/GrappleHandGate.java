package com.example.examplemod.util;

import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemTool;

/**
 * Grapple needs an empty or non-weapon hand: weapons keep their controls for sword skills.
 * Plain tools (pickaxe, shovel) do not count as weapons.
 */
public final class GrappleHandGate {

    private GrappleHandGate() {}

    public static boolean canUsePlayerGrapple(EntityPlayer player) {
        if (player == null) return false;
        ItemStack held = player.func_70694_bm();
        if (held == null) return true;
        Item item = held.func_77973_b();
        if (item == null) return true;
        if (WeaponHakiHelper.canActiveSlashWith(held)) return false;
        return !(WeaponHakiHelper.canMultiSlashWith(held) && !(item instanceof ItemTool));
    }
}
