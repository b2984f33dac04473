/*
 * Turns the Haki Edge enchantment level on an item into damage multipliers and tooltip lines.
 * getLevel reads the level and clamps it to the configured cap. getPercentBonus converts that
 * level into a capped percent, which multiplier turns into a factor and appendTooltip formats as
 * text. Sword-skill damage and Haki damage each use their own per-level and maximum percent from
 * ModConfig, so the two bonuses scale independently.
 */
package com.example.examplemod.haki;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;

import java.util.List;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Damage and tooltip helper for the Haki Edge enchantment, based on the
 * enchantment level of an ItemStack.
 */
public final class HakiEdgeDamageBoost {

    private HakiEdgeDamageBoost() {
    }

    public static int getLevel(EntityPlayer player) {
        // A null player counts as level 0; otherwise the stack returned by func_70694_bm is
        // measured.
        return player == null ? 0 : getLevel(player.func_70694_bm());
    }

    public static int getLevel(ItemStack stack) {
        // The level is 0 when there is no stack or when ExampleMod.HAKI_EDGE_ENCHANTMENT is null.
        if (stack == null || ExampleMod.HAKI_EDGE_ENCHANTMENT == null) return 0;
        int level = 0;
        try {
            level = EnchantmentHelper.func_77506_a(ExampleMod.HAKI_EDGE_ENCHANTMENT.field_77352_x, stack);
        } catch (Throwable ignored) {
            level = 0;
        }

        int maxLevel = ModConfig.hakiEdgeEffectMaxLevel;
        // A cap below 1 falls back to 5, and a cap above Short.MAX_VALUE is held there. For
        // example, a cap of 0 with an item level of 7 gives 5.
        if (maxLevel < 1) maxLevel = 5;
        if (maxLevel > Short.MAX_VALUE) maxLevel = Short.MAX_VALUE;
        return Math.max(0, Math.min(maxLevel, level));
    }

    public static float getSwordSkillDamageMultiplier(EntityPlayer player, ItemStack stack) {
        return multiplier(getLevel(stack),
                ModConfig.hakiEdgeSwordSkillDamagePerLevelPercent,
                ModConfig.hakiEdgeSwordSkillDamageMaxBonusPercent);
    }

    public static float getHakiDamageMultiplier(EntityPlayer player, ItemStack stack) {
        return multiplier(getLevel(stack),
                ModConfig.hakiEdgeHakiDamagePerLevelPercent,
                ModConfig.hakiEdgeHakiDamageMaxBonusPercent);
    }

    public static float applySwordSkillDamage(EntityPlayer player, ItemStack stack, float baseDamage) {
        // Zero or negative damage is returned unchanged, so the multiplier is only applied to
        // positive damage.
        if (baseDamage <= 0.0F) return baseDamage;
        return baseDamage * getSwordSkillDamageMultiplier(player, stack);
    }

    public static float applyHakiDamage(EntityPlayer player, ItemStack stack, float baseDamage) {
        if (baseDamage <= 0.0F) return baseDamage;
        return baseDamage * getHakiDamageMultiplier(player, stack);
    }

    public static void appendTooltip(ItemStack stack, List tooltip) {
        if (tooltip == null) return;
        int level = getLevel(stack);
        // Items without the enchantment get no tooltip lines.
        if (level <= 0) return;

        float swordBonus = getPercentBonus(level,
                ModConfig.hakiEdgeSwordSkillDamagePerLevelPercent,
                ModConfig.hakiEdgeSwordSkillDamageMaxBonusPercent);
        float hakiBonus = getPercentBonus(level,
                ModConfig.hakiEdgeHakiDamagePerLevelPercent,
                ModConfig.hakiEdgeHakiDamageMaxBonusPercent);

        tooltip.add("<shadow #080014><grad #111111 #6B6FFF #B8FFF0 #FF245F scroll=0.20>"
                + "Haki Edge: +" + formatPercent(swordBonus) + "% Sword Skill Damage</grad></shadow>§r");
        tooltip.add("<grad #B8FFF0 #FFFFFF #FF5C90 scroll=0.18>+"
                + formatPercent(hakiBonus) + "% active Haki hit/sweep damage</grad>§r");
    }

    private static float multiplier(int level, float perLevelPercent, float maxBonusPercent) {
        float bonus = getPercentBonus(level, perLevelPercent, maxBonusPercent);
        // Converts a percent to a factor: a 25% bonus gives 1.25, and 0% gives exactly 1.0.
        return 1.0F + (bonus / 100.0F);
    }

    /**
     * Worked case: level 3 at 10% per level with a 25% max gives raw 30, capped to 25. A negative
     * max disables the cap. The final max(0, ...) keeps the result from going negative; for
     * example, an infinite raw replaced by a negative max becomes 0.
     */
    private static float getPercentBonus(int level, float perLevelPercent, float maxBonusPercent) {
        if (level <= 0 || perLevelPercent <= 0.0F) return 0.0F;
        float raw = level * perLevelPercent;
        if (Float.isNaN(raw) || raw <= 0.0F) return 0.0F;
        if (Float.isInfinite(raw)) raw = maxBonusPercent;
        if (maxBonusPercent >= 0.0F && raw > maxBonusPercent) raw = maxBonusPercent;
        return Math.max(0.0F, raw);
    }

    private static String formatPercent(float value) {
        // Values within 0.05 of a whole number print without decimals, so 12.02 gives "12". Others
        // round to one decimal, so 12.34 gives "12.3".
        if (Math.abs(value - Math.round(value)) < 0.05F) {
            return Integer.toString(Math.round(value));
        }
        return String.valueOf(Math.round(value * 10.0F) / 10.0F);
    }
}
