package com.example.examplemod.enchantment;

import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnumEnchantmentType;
import net.minecraft.item.ItemStack;

/**
 * Sword Mastery: more combat-earned Haki and Sword Style EXP while the weapon is held (see SwordMasteryExpBoost).
 */
public class EnchantmentSwordMastery extends Enchantment {

    public EnchantmentSwordMastery(int id) {
        super(id, 2, EnumEnchantmentType.weapon);
        func_77322_b("hexcolortext.swordMastery");
    }

    @Override
    public int func_77325_b() {
        return 5;
    }

    @Override
    public boolean func_92089_a(ItemStack stack) {
        return WeaponHakiHelper.canApply(stack);
    }
}
