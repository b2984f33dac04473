package com.example.examplemod.enchantment;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnumEnchantmentType;

/**
 * Hex Luck: the socket/orb luck enchantment of a weapon.
 */
public class EnchantmentHexLuck extends Enchantment {

    public EnchantmentHexLuck(int id) {
        super(id, 1, EnumEnchantmentType.weapon);
        func_77322_b("hexcolortext.hexLuck");
    }

    @Override
    public int func_77325_b() {
        return 3;
    }
}
