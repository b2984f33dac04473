/*
 * Computes the cooldown-reduction percentage a player gets from gems and applies it to cooldown
 * lengths in ticks. The percentage is gathered from the held stack and each armor stack. A stack
 * counts itself if it is a gem, plus every gem in its filled sockets, which are reached through
 * HexSocketAPI. A gem contributes only when its HexOrbProfile exactly names one of the seven
 * profiles. Its raw percent is then scaled by a config value and capped per profile, and the sum
 * over all stacks is capped at 75. Orb counting walks the same stacks with the same profile test.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSocketAPI;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** Helper for the Next-Gen Orb cooldown-reduction socket profile. */
public final class HexCooldownReductionHelper {

    /**
     * NBT key holding a gem's raw percent; values outside 0..100 are clamped before scaling.
     */
    public static final String TAG_COOLDOWN_REDUCTION_PCT = "HexCooldownReductionPct";

    /**
     * Only these exact, case-sensitive strings make a gem count as a next-gen orb or grant
     * cooldown reduction.
     */
    public static final String PROFILE_CELESTIAL_CORE    = "CELESTIAL_CORE_RANDOM";
    public static final String PROFILE_CRYSTALLINE_OCEAN = "CRYSTALLINE_OCEAN_RANDOM";
    public static final String PROFILE_GLITCH_PRISM      = "GLITCH_PRISM_RANDOM";
    public static final String PROFILE_VOID_RELIC        = "VOID_RELIC_RANDOM";
    public static final String PROFILE_ASTRAL_PRISM      = "ASTRAL_PRISM_RANDOM";
    public static final String PROFILE_DREAM_GEM         = "DREAM_GEM_RANDOM";
    public static final String PROFILE_ABYSS_GEM         = "ABYSS_GEM_RANDOM";

    /** Ceiling on the summed reduction from the held item and armor. */
    private static final int STACKED_TOTAL_CAP_PCT = 75;

    private HexCooldownReductionHelper() {}

    /**
     * Rounds up, so a reduction never shortens a positive cooldown to zero. For example, 100 ticks
     * at 30 % gives ceil(70.0) = 70, and 3 ticks at 75 % gives ceil(0.75) = 1. Zero or negative
     * input returns 0 without looking at the entity.
     */
    public static int applyCooldownReduction(EntityLivingBase living, int baseTicks) {
        if (baseTicks <= 0) return Math.max(0, baseTicks);
        int pct = getCooldownReductionPercent(living);
        if (pct <= 0) return baseTicks;
        if (pct > 100) pct = 100;
        int out = (int) Math.ceil((double) baseTicks * (100.0D - pct) / 100.0D);
        return Math.max(1, out);
    }

    /**
     * Uses the same rounding as the int version; the arithmetic goes through double.
     */
    public static long applyCooldownReduction(EntityLivingBase living, long baseTicks) {
        if (baseTicks <= 0L) return Math.max(0L, baseTicks);
        int pct = getCooldownReductionPercent(living);
        if (pct <= 0) return baseTicks;
        if (pct > 100) pct = 100;
        long out = (long) Math.ceil((double) baseTicks * (100.0D - pct) / 100.0D);
        return Math.max(1L, out);
    }

    /**
     * Non-players get 0. The sum is raised to 0 if negative and lowered to 75 if above it.
     */
    public static int getCooldownReductionPercent(EntityLivingBase living) {
        if (!(living instanceof EntityPlayer)) return 0;
        EntityPlayer player = (EntityPlayer) living;

        int total = 0;
        // The held stack is read outside the try, so only the armor loop is guarded.
        total += scanStack(player.func_70694_bm());

        try {
            if (player.field_71071_by != null && player.field_71071_by.field_70460_b != null) {
                ItemStack[] armor = player.field_71071_by.field_70460_b;
                for (int i = 0; i < armor.length; i++) total += scanStack(armor[i]);
            }
        } catch (Throwable ignored) {}

        if (total < 0) total = 0;
        if (total > STACKED_TOTAL_CAP_PCT) total = STACKED_TOTAL_CAP_PCT;
        if (total > 100) total = 100;
        return total;
    }

    /**
     * Adds the stack's own value, treated as a gem, to the value of each socketed gem from index 0
     * up to the filled count. A failure in the socket loop keeps the sum reached so far.
     */
    private static int scanStack(ItemStack stack) {
        if (stack == null) return 0;
        int total = 0;
        total += readCooldownReductionFromGem(stack);
        try {
            int filled = HexSocketAPI.getSocketsFilled(stack);
            for (int i = 0; i < filled; i++) {
                ItemStack gem = HexSocketAPI.getGemAt(stack, i);
                total += readCooldownReductionFromGem(gem);
            }
        } catch (Throwable ignored) {}
        return total;
    }

    // ==== Profile classification ====

    public static boolean isNextGenOrbProfile(String profile) {
        if (profile == null) return false;
        return PROFILE_CELESTIAL_CORE.equals(profile)
                || PROFILE_CRYSTALLINE_OCEAN.equals(profile)
                || PROFILE_GLITCH_PRISM.equals(profile)
                || PROFILE_VOID_RELIC.equals(profile)
                || PROFILE_ASTRAL_PRISM.equals(profile)
                || PROFILE_DREAM_GEM.equals(profile)
                || PROFILE_ABYSS_GEM.equals(profile);
    }

    private static boolean isCooldownReductionProfile(String profile) {
        return isNextGenOrbProfile(profile);
    }

    /**
     * With no profile, the cap falls through to the configured default.
     */
    public static int scaleNextGenCooldownReductionPercent(int rawPct) {
        return scaleNextGenCooldownReductionPercent(null, rawPct);
    }

    /**
     * The scale config is clamped to 0..100. For example, with scale 50, raw 20 gives round(10.0)
     * = 10, which the Celestial Core cap of 13 leaves unchanged. A positive raw value that rounds
     * to 0 is raised to 1 unless the scale is 0.
     */
    public static int scaleNextGenCooldownReductionPercent(String profile, int rawPct) {
        if (rawPct <= 0) return 0;
        int scale = ModConfig.nextGenOrbCooldownReductionScalePercent;
        if (scale < 0) scale = 0;
        if (scale > 100) scale = 100;
        int out = Math.round(rawPct * (scale / 100.0F));
        if (out < 1 && rawPct > 0 && scale > 0) out = 1;
        // Per-gem ceiling for the profile.
        int cap = getCooldownReductionCapForProfile(profile);
        if (cap < 0) cap = 0;
        if (cap > 100) cap = 100;
        if (out > cap) out = cap;
        return out;
    }

    /** Per-gem cap for each CDR orb profile (percent). */
    public static int getCooldownReductionCapForProfile(String profile) {
        // Three profiles take their cap from config but never exceed 17, 26 and 17 respectively.
        // Any other string, null included, uses the default config cap, also bounded to 17.
        if (PROFILE_CELESTIAL_CORE.equals(profile)) return 13;
        if (PROFILE_CRYSTALLINE_OCEAN.equals(profile)) {
            return Math.min(17, Math.max(0, ModConfig.nextGenOrbCooldownReductionCapOcean));
        }
        if (PROFILE_GLITCH_PRISM.equals(profile)) return 17;
        if (PROFILE_VOID_RELIC.equals(profile)) return 14;
        if (PROFILE_ASTRAL_PRISM.equals(profile)) return 17;
        if (PROFILE_DREAM_GEM.equals(profile)) {
            return Math.min(26, Math.max(0, ModConfig.nextGenOrbCooldownReductionCapDream));
        }
        if (PROFILE_ABYSS_GEM.equals(profile)) return 17;
        return Math.min(17, Math.max(0, ModConfig.nextGenOrbCooldownReductionCapDefault));
    }

    public static boolean hasNextGenOrb(EntityLivingBase living) {
        return getNextGenOrbCount(living) > 0;
    }

    /**
     * Counts each orb once, whether it is the stack itself or sits in a socket, across the held
     * item and all armor. Non-players get 0.
     */
    public static int getNextGenOrbCount(EntityLivingBase living) {
        if (!(living instanceof EntityPlayer)) return 0;
        EntityPlayer player = (EntityPlayer) living;
        int count = 0;
        count += countNextGenOrbsInStack(player.func_70694_bm());
        try {
            if (player.field_71071_by != null && player.field_71071_by.field_70460_b != null) {
                ItemStack[] armor = player.field_71071_by.field_70460_b;
                for (int i = 0; i < armor.length; i++) count += countNextGenOrbsInStack(armor[i]);
            }
        } catch (Throwable ignored) {}
        return count;
    }

    private static int countNextGenOrbsInStack(ItemStack stack) {
        if (stack == null) return 0;
        int count = 0;
        if (isNextGenGem(stack)) count++;
        try {
            int filled = HexSocketAPI.getSocketsFilled(stack);
            for (int i = 0; i < filled; i++) {
                ItemStack gem = HexSocketAPI.getGemAt(stack, i);
                if (isNextGenGem(gem)) count++;
            }
        } catch (Throwable ignored) {}
        return count;
    }

    private static boolean isNextGenGem(ItemStack gem) {
        if (gem == null || !gem.func_77942_o()) return false;
        try {
            NBTTagCompound tag = gem.func_77978_p();
            if (tag == null || !tag.func_150297_b("HexOrbProfile", 8)) return false;
            return isNextGenOrbProfile(tag.func_74779_i("HexOrbProfile"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns 0 for gems lacking the percent key or a matching profile. A missing profile reads as
     * the empty string, which matches none of the profiles.
     */
    private static int readCooldownReductionFromGem(ItemStack gem) {
        if (gem == null || !gem.func_77942_o()) return 0;
        try {
            NBTTagCompound tag = gem.func_77978_p();
            if (tag == null || !tag.func_74764_b(TAG_COOLDOWN_REDUCTION_PCT)) return 0;
            String profile = tag.func_150297_b("HexOrbProfile", 8)
                    ? tag.func_74779_i("HexOrbProfile") : "";
            if (!isCooldownReductionProfile(profile)) return 0;
            int pct = tag.func_74762_e(TAG_COOLDOWN_REDUCTION_PCT);
            if (pct < 0) pct = 0;
            if (pct > 100) pct = 100;
            return scaleNextGenCooldownReductionPercent(profile, pct);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
