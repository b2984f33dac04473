/*
 * Defines a weapon enchantment whose level cap comes from ModConfig and whose stack test defers to
 * WeaponHakiHelper.canApply.
 */
package com.example.examplemod.enchantment;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnumEnchantmentType;
import net.minecraft.item.ItemStack;

/**
 * Haki Edge: more sword skill and active Haki damage from the weapon (see HakiEdgeDamageBoost).
 */
public class EnchantmentHakiEdge extends Enchantment {

    public EnchantmentHakiEdge(int id) {
        super(id, 1, EnumEnchantmentType.weapon);
        func_77322_b("hexcolortext.hakiEdge");
    }

    @Override
    public int func_77325_b() {
        int maxLevel = ModConfig.hakiEdgeEffectMaxLevel;
        // A config value below 1 falls back to 5, and larger values are capped at Short.MAX_VALUE:
        // 0 gives 5, and 100000 gives 32767.
        if (maxLevel < 1) maxLevel = 5;
        return Math.min(Short.MAX_VALUE, maxLevel);
    }

    @Override
    public boolean func_92089_a(ItemStack stack) {
        return WeaponHakiHelper.canApply(stack);
    }
}
