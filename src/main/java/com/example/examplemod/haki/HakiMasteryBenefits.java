/*
 * Maps a player's Haki mastery levels and Asura technique rank to gameplay numbers: Ki cost
 * multipliers, Asura duration, cooldown and drain, and a pressure radius multiplier. Mastery
 * levels and technique ranks are read from HakiMasteryData. Every Asura lookup clamps the rank to
 * 0..3 before a fixed table picks the value. Each Asura value has a player-taking variant and a
 * ForRank variant, so callers that already hold a rank can skip the data lookup.
 */
package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;

/** Haki Mastery: cheaper Haki usage plus track-specific technique advantages. */
public final class HakiMasteryBenefits {

    private static final int ASURA_DRAIN_INTERVAL_TICKS = 40;

    private HakiMasteryBenefits() {
    }

    public static float getKiCostMultiplier(EntityPlayer player, String track) {
        // No player, or a locked track, means full cost.
        if (player == null || !HakiMasteryData.isTrackUnlocked(player, track)) return 1.0F;
        int level = HakiMasteryData.getMasteryLevel(player, track);
        // Mastery lowers technique drain by up to 35%.
        float reduction = Math.min(0.35F, level * 0.0035F);
        // Level 50 gives a reduction of 0.175 and a multiplier of 0.825. From level 100 up, the
        // multiplier is held at 0.65.
        return Math.max(0.65F, 1.0F - reduction);
    }

    public static int reducePercentCost(EntityPlayer player, String track, int basePercent) {
        if (basePercent <= 0) return 0;
        // The cost is rounded to the nearest whole number: a 6% cost at multiplier 0.825 gives
        // 4.95, rounded to 5.
        return Math.max(0, Math.round(basePercent * getKiCostMultiplier(player, track)));
    }

    public static int reduceMinimumCost(EntityPlayer player, String track, int baseMinimum) {
        if (baseMinimum <= 0) return 0;
        return Math.max(0, Math.round(baseMinimum * getKiCostMultiplier(player, track)));
    }

    public static String trackForMode(int mode) {
        // Mode 3 and above is conqueror, mode 2 is ryuo, and anything lower, including negatives,
        // is armament.
        if (mode >= 3) return "conqueror";
        if (mode >= 2) return "ryuo";
        return "armament";
    }

    public static int getAsuraTechniqueRank(EntityPlayer player) {
        return clampAsuraRank(HakiMasteryData.getTechniqueRank(player, "asura_mode"));
    }

    public static int getAsuraDurationTicks(EntityPlayer player, int ignoredLegacyBaseTicks) {
        return getAsuraDurationTicksForRank(getAsuraTechniqueRank(player));
    }

    public static int getAsuraDurationTicksForRank(int rank) {
        // Duration grows with rank: 400, 550 and 700 ticks for ranks 0 to 2.
        switch (clampAsuraRank(rank)) {
            case 1: return 550;
            case 2: return 700;
            case 3: return 0; // 0 = unlimited duration.
            default: return 400;
        }
    }

    public static boolean isAsuraDurationUnlimited(EntityPlayer player) {
        return isAsuraDurationUnlimitedForRank(getAsuraTechniqueRank(player));
    }

    public static boolean isAsuraDurationUnlimitedForRank(int rank) {
        // Agrees with the duration table, where only the clamped rank 3 returns 0.
        return clampAsuraRank(rank) >= 3;
    }

    public static int getAsuraCooldownTicks(EntityPlayer player) {
        return getAsuraCooldownTicksForRank(getAsuraTechniqueRank(player));
    }

    public static int getAsuraCooldownTicksForRank(int rank) {
        // Cooldown drops by 200 ticks per rank, from 2000 at rank 0 to 1400 at rank 3.
        switch (clampAsuraRank(rank)) {
            case 1: return 1800;
            case 2: return 1600;
            case 3: return 1400;
            default: return 2000;
        }
    }

    public static int getAsuraDrainPercent(EntityPlayer player) {
        return getAsuraDrainPercentForRank(getAsuraTechniqueRank(player));
    }

    public static int getAsuraDrainPercentForRank(int rank) {
        // Drain percent falls with rank, but ranks 2 and 3 share 4. The matching minimum table
        // falls 900, 800, 700, 650.
        switch (clampAsuraRank(rank)) {
            case 1: return 5;
            case 2: return 4;
            case 3: return 4;
            default: return 6;
        }
    }

    public static int getAsuraDrainMinimum(EntityPlayer player) {
        return getAsuraDrainMinimumForRank(getAsuraTechniqueRank(player));
    }

    public static int getAsuraDrainMinimumForRank(int rank) {
        switch (clampAsuraRank(rank)) {
            case 1: return 800;
            case 2: return 700;
            case 3: return 650;
            default: return 900;
        }
    }

    /**
     * Fixed at 40 ticks regardless of rank, unlike the other Asura values.
     */
    public static int getAsuraDrainIntervalTicks() {
        return ASURA_DRAIN_INTERVAL_TICKS;
    }

    public static String getAsuraRankShortName(int rank) {
        switch (clampAsuraRank(rank)) {
            case 1: return "Adept";
            case 2: return "Mastered";
            case 3: return "Perfected";
            default: return "Novice";
        }
    }

    private static int clampAsuraRank(int rank) {
        // Out-of-range ranks are clamped instead of failing; for example, -1 reads as Novice and 7
        // as Perfected.
        if (rank < 0) return 0;
        if (rank > 3) return 3;
        return rank;
    }

    public static float getPressureRadiusMultiplier(EntityPlayer player) {
        int level = HakiMasteryData.getMasteryLevel(player, "conqueror");
        // Uses the conqueror mastery level directly, without the unlock check used for cost. Level
        // 50 gives 1.15, and from level 100 the factor is held at 1.30.
        return 1.0F + Math.min(0.30F, level * 0.003F);
    }
}
