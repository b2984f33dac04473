/*
 * Adds a bonus to experience gains from the sword mastery enchantment level on the held item, in
 * two channels (Haki and Sword). The applyHaki and applySword entry points both feed apply, which
 * drops non-combat reasons, then reads the held level and the configured percent per level. It
 * then adds the channel's stored carry and splits the result into a whole bonus and a new
 * fraction. The fraction is kept in the player's persisted entity data, so small bonuses add up
 * across calls instead of being lost to rounding.
 */
package com.example.examplemod.haki;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;

import java.util.Locale;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class SwordMasteryExpBoost
{
    private static final String TAG_ROOT = "HexSwordMasteryFraction";
    private static final String TAG_HAKI = "Haki";
    private static final String TAG_SWORD = "Sword";

    private SwordMasteryExpBoost()
    {
    }

    public static long applyHaki(EntityPlayer player, long amount, String reason)
    {
        return apply(player, amount, reason, TAG_HAKI);
    }

    public static long applySword(EntityPlayer player, long amount, String reason)
    {
        return apply(player, amount, reason, TAG_SWORD);
    }

    /**
     * Returns 0 when there is no player, no registered enchantment, no held item, or the level
     * lookup throws anything; otherwise the level is clamped to 0..Short.MAX_VALUE.
     */
    public static int getHeldLevel(EntityPlayer player)
    {
        if (player == null || ExampleMod.SWORD_MASTERY_ENCHANTMENT == null)
        {
            return 0;
        }

        ItemStack held = player.func_70694_bm();
        if (held == null)
        {
            return 0;
        }

        int level;
        try
        {
            level = EnchantmentHelper.func_77506_a(ExampleMod.SWORD_MASTERY_ENCHANTMENT.field_77352_x, held);
        }
        catch (Throwable ignored)
        {
            return 0;
        }

        return Math.max(0, Math.min(Short.MAX_VALUE, level));
    }

    private static long apply(EntityPlayer player, long amount, String reason, String channel)
    {
        // Non-positive amounts and excluded reasons pass through unchanged and leave the stored
        // fraction untouched.
        if (player == null || amount <= 0L || !isCombatEarned(reason))
        {
            return amount;
        }

        int level = getHeldLevel(player);
        if (level <= 0)
        {
            return amount;
        }

        double perLevel = Math.max(0.0D, ModConfig.swordMasteryExpBonusPerLevelPercent);
        if (perLevel <= 0.0D)
        {
            return amount;
        }

        // The tag is created on first use, so the carry starts at 0.0 for a new player.
        NBTTagCompound fraction = fractionTag(player, true);
        double carry = fraction == null ? 0.0D : clampFraction(fraction.func_74769_h(channel));
        // Example: amount 10, level 2, 5% per level, carry 0.3 gives 10 * 0.10 + 0.3 = 1.3, so the
        // bonus is 1, 0.3 is stored and 11 is returned.
        double rawBonus = (((double) amount) * ((double) level * perLevel / 100.0D)) + carry;
        if (Double.isNaN(rawBonus) || rawBonus <= 0.0D)
        {
            return amount;
        }
        // 9.223372036854775808E18 is 2^63, the first double above Long.MAX_VALUE. A bonus at or
        // past it saturates without updating the stored fraction.
        if (Double.isInfinite(rawBonus) || rawBonus >= 9.223372036854775808E18D)
        {
            return Long.MAX_VALUE;
        }

        long wholeBonus = (long) Math.floor(rawBonus);
        if (fraction != null)
        {
            fraction.func_74780_a(channel, clampFraction(rawBonus - (double) wholeBonus));
        }
        return safeAdd(amount, wholeBonus);
    }

    /**
     * Matches case-insensitively by substring, so any reason containing "wish", "command" or
     * "master_reward" is excluded; a null reason counts as combat-earned.
     */
    private static boolean isCombatEarned(String reason)
    {
        String value = reason == null ? "" : reason.toLowerCase(Locale.ROOT);
        if (value.indexOf("wish") >= 0) return false;
        if (value.indexOf("command") >= 0) return false;
        if (value.indexOf("master_reward") >= 0) return false;
        return true;
    }

    /**
     * With create false, returns null instead of adding the missing PlayerPersisted or root
     * compound; apply always passes true.
     */
    private static NBTTagCompound fractionTag(EntityPlayer player, boolean create)
    {
        if (player == null) return null;
        NBTTagCompound entity = player.getEntityData();
        if (!entity.func_150297_b("PlayerPersisted", 10))
        {
            if (!create) return null;
            entity.func_74782_a("PlayerPersisted", new NBTTagCompound());
        }
        NBTTagCompound persisted = entity.func_74775_l("PlayerPersisted");
        if (!persisted.func_150297_b(TAG_ROOT, 10))
        {
            if (!create) return null;
            persisted.func_74782_a(TAG_ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_ROOT);
    }

    /**
     * Keeps only a usable fractional part: NaN, infinite or negative values become 0.0, and 2.75
     * becomes 0.75.
     */
    private static double clampFraction(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) return 0.0D;
        return value >= 1.0D ? value - Math.floor(value) : value;
    }

    /**
     * Saturates at Long.MAX_VALUE instead of wrapping; a non-positive first operand yields the
     * second operand floored at zero.
     */
    private static long safeAdd(long a, long b)
    {
        if (a <= 0L) return Math.max(0L, b);
        if (b <= 0L) return a;
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }
}
