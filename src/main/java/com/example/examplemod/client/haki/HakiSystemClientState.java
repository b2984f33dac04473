/*
 * Holds the last Haki flags and Pound Phoenix stage sent by the server, so client code can query
 * them without asking again. update fills the fields from an NBT compound, clearKnowledge resets
 * them to defaults, and the getters read them; all state is static and shared by every caller.
 * Until the first update, known is false, so canUseOrUnknown and getPoundPhoenixStageOr fall back
 * to permissive or caller-supplied values.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.HakiMasteryData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Client-side cache of the server's Haki system flags.
 */
@SideOnly(Side.CLIENT)
public final class HakiSystemClientState {
    /**
     * Tells "no data received yet" apart from "server reported the system disabled".
     */
    private static boolean known = false;
    private static boolean setupComplete = false;
    private static boolean systemEnabled = false;
    private static int poundPhoenixStage = 1;

    private HakiSystemClientState() {
    }

    public static void update(NBTTagCompound data) {
        if (data == null) return;
        known = true;
        setupComplete = data.func_74767_n("SetupComplete");
        // The system counts as enabled only when setup is also complete, so SystemEnabled true
        // with SetupComplete false stores false.
        systemEnabled = setupComplete && data.func_74767_n("SystemEnabled");
        // The current stage is passed as fallback, so an update without Pound Phoenix data keeps
        // the previous stage rather than resetting it.
        poundPhoenixStage = readPoundPhoenixStage(data, poundPhoenixStage);
    }

    public static void clearKnowledge() {
        known = false;
        setupComplete = false;
        systemEnabled = false;
        poundPhoenixStage = 1;
    }

    /**
     * Both paths clamp to 1..6; e.g. while unknown a fallback of 9 gives 6 and a fallback of 0
     * gives 1.
     */
    public static int getPoundPhoenixStageOr(int fallback) {
        if (!known) return Math.max(1, Math.min(6, fallback));
        return Math.max(1, Math.min(6, poundPhoenixStage));
    }

    private static int readPoundPhoenixStage(NBTTagCompound data, int fallback) {
        try {
            // Type id 10 is the NBT compound tag, so a key holding any other tag type counts as
            // absent.
            if (data == null || !data.func_150297_b("Techniques", 10)) return Math.max(1, Math.min(6, fallback));
            NBTTagCompound techniques = data.func_74775_l("Techniques");
            if (techniques == null || !techniques.func_150297_b("pound_phoenix", 10)) return Math.max(1, Math.min(6, fallback));
            NBTTagCompound tag = techniques.func_74775_l("pound_phoenix");
            int rank = tag.func_74762_e("Rank");
            // A negative stored exp is treated as 0.
            long lifetime = Math.max(0L, tag.func_74763_f("TotalExp"));
            return computePoundPhoenixStage(rank, lifetime);
        } catch (Throwable ignored) {
            return Math.max(1, Math.min(6, fallback));
        }
    }

    /**
     * Maps rank and lifetime exp to a Pound Phoenix stage.
     * Novice=1, Adept=2, Mastered=3, Perfected=4, +1 OM = 5, +2 OM = 6.
     */
    private static int computePoundPhoenixStage(int rank, long totalExp) {
        // Rank 0 or below maps to stage 1, rank 1 to 2, rank 2 to 3, and rank 3 or above to 4;
        // rank alone never reaches 5 or 6.
        int rankStage = 1;
        if (rank >= 3) rankStage = 4;
        else if (rank >= 2) rankStage = 3;
        else if (rank >= 1) rankStage = 2;

        long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
        long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
        long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
        long tierCost = getPoundPhoenixOvermasteryTierCost();

        int lifetimeStage = 1;
        // Stages 5 and 6 need one or two overmastery tier costs beyond the Perfected floor; e.g.
        // with a floor of 1000 and a tier cost of 200, 1200 exp gives 5 and 1400 gives 6.
        if (totalExp >= perfectedFloor + (tierCost * 2L)) lifetimeStage = 6;
        else if (totalExp >= perfectedFloor + tierCost) lifetimeStage = 5;
        else if (totalExp >= perfectedFloor) lifetimeStage = 4;
        else if (totalExp >= masteredFloor) lifetimeStage = 3;
        else if (totalExp >= adeptFloor) lifetimeStage = 2;

        // Takes the higher of the rank stage and the exp stage, so rank 3 with 1200 exp in that
        // example gives 5.
        return Math.max(1, Math.min(6, Math.max(rankStage, lifetimeStage)));
    }

    /**
     * Averages the per-rank exp needs of the first three ranks with integer division; e.g. 100,
     * 200 and 301 give 200. The result is at least 1, so the overmastery thresholds always sit
     * above the Perfected floor.
     */
    private static long getPoundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        long average = Math.max(1L, (novice + adept + mastered) / 3L);
        return Math.max(1L, average);
    }

    public static boolean isKnown() {
        return known;
    }

    public static boolean isSetupComplete() {
        return setupComplete;
    }

    public static boolean isSystemEnabled() {
        return systemEnabled;
    }

    /**
     * Returns true before any update arrives; after that it needs the system to be both set up and
     * enabled.
     */
    public static boolean canUseOrUnknown() {
        return !known || (setupComplete && systemEnabled);
    }
}
