package com.example.examplemod.enchantment;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnumEnchantmentType;
import net.minecraft.item.ItemStack;

/**
 * Sweeping Edge: melee hits also sweep the targets around and reach further
 * (see SweepEnchantmentCombatHandler and the Cursed Blade reach).
 */
public class EnchantmentSweepEdge extends Enchantment {

    public EnchantmentSweepEdge(int id) {
        super(id, 2, EnumEnchantmentType.weapon);
        func_77322_b("hexcolortext.sweepingEdge");
    }

    @Override
    public int func_77325_b() {
        return Math.min(Short.MAX_VALUE, Math.max(1, ModConfig.sweepingEdgeEffectMaxLevel));
    }

    @Override
    public boolean func_92089_a(ItemStack stack) {
        return WeaponHakiHelper.canApply(stack);
    }
}
