/*
 * Turns a player's mastery rank for a named technique into gameplay modifiers: range, width, poise
 * damage and height multipliers, resource cost scaling, tracking strength and tick timings. Ranks
 * come from HakiMasteryData and are clamped to 0..3, so each value is read from a four-entry table
 * by rank. Rank 0 is always neutral: a multiplier of 1.0, a tracking strength of 0.0, no tick
 * reduction, or the base interval. The range, width and cost methods normalize the technique id
 * through HakiMasteryData before matching it. Any id without its own row uses a default row.
 */
package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;

public final class TechniqueMasteryEffects
{
    private TechniqueMasteryEffects()
    {
    }

    /**
     * A null player has rank 0, so every derived modifier is neutral for it.
     */
    public static int getRank(EntityPlayer player, String technique)
    {
        return player == null ? 0 : HakiMasteryData.getTechniqueRank(player, technique);
    }

    /**
     * Example: "sword_slash" at rank 2 gives 1.15; an unknown technique at rank 3 gives 1.20.
     */
    public static double getRangeMultiplier(EntityPlayer player, String technique)
    {
        int rank = getRank(player, technique);
        String id = HakiMasteryData.normalizeTechnique(technique);
        double[] values;
        if ("sword_slash".equals(id)) values = new double[]{1.0D, 1.07D, 1.15D, 1.25D};
        else if ("multi_slash".equals(id)) values = new double[]{1.0D, 1.08D, 1.17D, 1.28D};
        else if ("phoenix_rend".equals(id)) values = new double[]{1.0D, 1.08D, 1.17D, 1.28D};
        else if ("pound_phoenix".equals(id)) values = new double[]{1.0D, 1.08D, 1.18D, 1.30D};
        else if ("dragon_rising".equals(id)) values = new double[]{1.0D, 1.06D, 1.13D, 1.20D};
        else if ("tiger_hunt".equals(id)) values = new double[]{1.0D, 1.09D, 1.19D, 1.30D};
        else if ("dragon_twister".equals(id)) values = new double[]{1.0D, 1.07D, 1.16D, 1.26D};
        else if ("lions_requiem".equals(id)) values = new double[]{1.0D, 1.07D, 1.14D, 1.23D};
        else if ("six_paths_severance".equals(id)) values = new double[]{1.0D, 1.05D, 1.12D, 1.20D};
        else if ("trichiliocosm".equals(id)) values = new double[]{1.0D, 1.06D, 1.13D, 1.22D};
        else values = new double[]{1.0D, 1.06D, 1.12D, 1.20D};
        // The raw rank is only clamped here, at indexing time, so out-of-range stored ranks still
        // map to rank 0 or rank 3.
        return values[clampRank(rank)];
    }

    public static double getWidthMultiplier(EntityPlayer player, String technique)
    {
        int rank = clampRank(getRank(player, technique));
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("sword_slash".equals(id)) return (new double[]{1.0D, 1.04D, 1.09D, 1.15D})[rank];
        if ("multi_slash".equals(id)) return (new double[]{1.0D, 1.05D, 1.11D, 1.18D})[rank];
        if ("tiger_hunt".equals(id)) return (new double[]{1.0D, 1.08D, 1.16D, 1.26D})[rank];
        if ("dragon_twister".equals(id)) return (new double[]{1.0D, 1.08D, 1.18D, 1.30D})[rank];
        if ("phoenix_rend".equals(id)) return (new double[]{1.0D, 1.07D, 1.15D, 1.24D})[rank];
        if ("pound_phoenix".equals(id)) return (new double[]{1.0D, 1.06D, 1.14D, 1.23D})[rank];
        if ("dragon_rising".equals(id)) return (new double[]{1.0D, 1.06D, 1.13D, 1.21D})[rank];
        if ("lions_requiem".equals(id)) return (new double[]{1.0D, 1.06D, 1.12D, 1.20D})[rank];
        if ("six_paths_severance".equals(id)) return (new double[]{1.0D, 1.05D, 1.10D, 1.17D})[rank];
        if ("trichiliocosm".equals(id)) return (new double[]{1.0D, 1.06D, 1.12D, 1.20D})[rank];
        // The fallback row matches sword_slash's width row.
        return (new double[]{1.0D, 1.04D, 1.09D, 1.15D})[rank];
    }

    /**
     * Only trichiliocosm and six_paths_severance have their own reduction rows; every other
     * technique shares 1.0, 0.97, 0.93, 0.88.
     */
    public static float getResourceCostMultiplier(EntityPlayer player, String technique)
    {
        int rank = clampRank(getRank(player, technique));
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("trichiliocosm".equals(id)) return (new float[]{1.0F, 0.95F, 0.89F, 0.82F})[rank];
        if ("six_paths_severance".equals(id)) return (new float[]{1.0F, 0.96F, 0.91F, 0.85F})[rank];
        return (new float[]{1.0F, 0.97F, 0.93F, 0.88F})[rank];
    }

    /**
     * Example: a cost of 50 for a default technique at rank 3 is 50 * 0.88 = 44.0, which rounds to
     * 44; negative inputs return 0.
     */
    public static int applyPercentCost(EntityPlayer player, String technique, int value)
    {
        return Math.max(0, Math.round((float) value * getResourceCostMultiplier(player, technique)));
    }

    /**
     * Uses the same scaling and rounding as applyPercentCost.
     */
    public static int applyFlatCost(EntityPlayer player, String technique, int value)
    {
        return Math.max(0, Math.round((float) value * getResourceCostMultiplier(player, technique)));
    }

    public static double getTigerTrackingStrength(EntityPlayer player)
    {
        return (new double[]{0.0D, 0.12D, 0.23D, 0.36D})[clampRank(getRank(player, "tiger_hunt"))];
    }

    /**
     * The result never drops below 18 ticks, even when baseTicks is already below 18: base 24 at
     * rank 3 gives 24 - 8 = 16, which is raised to 18.
     */
    public static int getLionsCounterReadyTicks(EntityPlayer player, int baseTicks)
    {
        int rank = clampRank(getRank(player, "lions_requiem"));
        int[] reduction = {0, 2, 5, 8};
        return Math.max(18, baseTicks - reduction[rank]);
    }

    /**
     * Rank 1 gives no change; ranks 2 and 3 subtract 1 and 2 ticks with a floor of 3, so base 4 at
     * rank 3 gives 3.
     */
    public static int getSixPathsStrikeInterval(EntityPlayer player, int baseTicks)
    {
        int rank = clampRank(getRank(player, "six_paths_severance"));
        int[] values = {baseTicks, baseTicks, Math.max(3, baseTicks - 1), Math.max(3, baseTicks - 2)};
        return values[rank];
    }

    public static double getSixPathsPullMultiplier(EntityPlayer player)
    {
        return (new double[]{1.0D, 1.12D, 1.28D, 1.45D})[clampRank(getRank(player, "six_paths_severance"))];
    }

    /**
     * The technique only selects which rank is read; every technique shares the same poise table.
     */
    public static float getPoiseDamageMultiplier(EntityPlayer player, String technique)
    {
        int rank = clampRank(getRank(player, technique));
        return (new float[]{1.0F, 1.10F, 1.23F, 1.38F})[rank];
    }

    public static double getDragonHeightMultiplier(EntityPlayer player)
    {
        return (new double[]{1.0D, 1.035D, 1.075D, 1.12D})[clampRank(getRank(player, "dragon_rising"))];
    }

    /**
     * Keeps every table lookup inside the four-entry arrays.
     */
    private static int clampRank(int rank)
    {
        if (rank < 0) return 0;
        if (rank > 3) return 3;
        return rank;
    }
}
