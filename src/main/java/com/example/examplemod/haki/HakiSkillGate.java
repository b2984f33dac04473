/*
 * Decides whether a player may use a sword technique, and builds the chat messages and requirement
 * strings that explain what is missing. Each call first normalizes the id through
 * HakiMasteryData.normalizeTechnique, then reads fixed per-technique tables: Sword Style level,
 * early-unlock EXP cost, parent technique, mastery track and level, and held-weapon mode. canUse
 * and require run the static checks in a fixed order and then the held-weapon mode check, stopping
 * at the first failure. refreshNaturalUnlocks uses the same tables to mark techniques unlocked
 * without spending EXP, and the cooldown and multiplier helpers scale a technique's effects by its
 * mastery.
 */
package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Central checks for Sword Style and Haki technique requirements.
 *
 * Techniques are naturally unlocked through Sword Style level + Haki mastery,
 * or bought early with Sword EXP; parent techniques and Haki mastery are still required.
 */
public final class HakiSkillGate {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private HakiSkillGate() {}

    /**
     * Silent form: passes notify=false, so a failed check sends no chat message and the display
     * name is never needed.
     */
    public static boolean canUse(EntityPlayer player, String technique) {
        return canUse(player, technique, false, null);
    }

    /**
     * Permissive start-gate for abilities that charge before execution.
     * Only checks that the technique is known; instant techniques must
     * call require()/canUse() so all requirements are enforced before effects.
     */
    public static boolean canBeginCharge(EntityPlayer player, String technique) {
        if (player == null) return false;
        // Setup, enabled state, unlock, parent, mastery and weapon mode are all skipped here, so a
        // charge can start and still be refused later by canUse.
        String id = HakiMasteryData.normalizeTechnique(technique);
        return HakiMasteryData.isKnownTechnique(id);
    }

    /**
     * Same checks as canUse, but the player is told in chat which requirement failed first; a
     * non-empty displayName replaces the pretty name in that message.
     */
    public static boolean require(EntityPlayer player, String technique, String displayName) {
        return canUse(player, technique, true, displayName);
    }

    /**
     * The held-weapon mode is checked only after every static requirement passes, so a player
     * missing both hears only about the static one. Example: six_paths_severance needs mode 2, so
     * holding a mode 1 weapon fails and names "Ryuo or Conqueror's coating active".
     */
    public static boolean canUse(EntityPlayer player, String technique, boolean notify, String displayName) {
        if (!canUseStaticRequirements(player, technique, notify, displayName)) return false;
        String id = HakiMasteryData.normalizeTechnique(technique);
        int requiredMode = getRequiredActiveMode(id);
        if (requiredMode > 0 && !hasRequiredActiveMode(player, id)) {
            if (notify) {
                // An empty or null displayName falls back to the table name from prettyTechnique.
                String label = displayName == null || displayName.length() == 0 ? prettyTechnique(id) : displayName;
                player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7c" + label + " requires \u00a7f" + activeModeRequirementName(requiredMode) + "\u00a7c on your held weapon. Current: \u00a7f" + WeaponHakiHelper.getModeName(getActiveHeldMode(player)) + "\u00a7c."));
            }
            return false;
        }
        return true;
    }

    /**
     * Checks run in order (known id, setup, enabled, unlocked, parent, mastery) and return at the
     * first failure, so only one failing branch runs per call. An unknown id returns false with no
     * message, even when notify is true.
     */
    private static boolean canUseStaticRequirements(EntityPlayer player, String technique, boolean notify, String displayName) {
        if (player == null) return false;
        String id = HakiMasteryData.normalizeTechnique(technique);
        if (!HakiMasteryData.isKnownTechnique(id)) return false;
        // The label is built once and shared by every message below.
        String label = displayName == null || displayName.length() == 0 ? prettyTechnique(id) : displayName;
        if (!HakiMasteryData.isSetupComplete(player)) {
            if (notify) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7cComplete your Haki setup in \u00a7f/hexhaki gui\u00a7c first."));
            }
            return false;
        }
        if (!HakiMasteryData.isSystemEnabled(player)) {
            if (notify) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7cHaki and sword skills are disabled in your Haki GUI."));
            }
            return false;
        }
        // A locked technique gets the multi-line notifyLocked breakdown instead of a single line.
        if (!HakiMasteryData.isTechniqueUnlocked(player, id)) {
            if (notify) {
                notifyLocked(player, id, label);
            }
            return false;
        }

        // An empty string means no parent technique; the parent must itself be unlocked, not just
        // eligible.
        String dependency = getRequiredTechnique(id);
        if (dependency.length() > 0 && !HakiMasteryData.isTechniqueUnlocked(player, dependency)) {
            if (notify) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7c" + label + " requires \u00a7f" + prettyTechnique(dependency) + "\u00a7c first."));
            }
            return false;
        }

        // An empty track means no mastery requirement, in which case the level is not consulted.
        String track = getRequiredTrack(id);
        int level = getRequiredMastery(id);
        if (track.length() > 0 && !HakiMasteryData.hasMastery(player, track, level)) {
            if (notify) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7c" + label + " requires \u00a7f" + prettyTrack(track) + " Mastery Lv." + level + "\u00a7c. Current: \u00a7fLv." + HakiMasteryData.getMasteryLevel(player, track) + "\u00a7c."));
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the natural-unlock line every time, then extra lines only for an unmet parent, unmet
     * mastery, any weapon-mode requirement and a non-zero EXP cost. Example: asura_dead_mans_game
     * for a player without asura_mode and below Conqueror's Lv.50 gets Sword Style Lv.75, both
     * "Also requires" lines and the 3600 EXP line.
     */
    private static void notifyLocked(EntityPlayer player, String id, String label) {
        int requiredSword = getRequiredSwordStyleLevel(id);
        int currentSword = HakiMasteryData.getSwordStyleLevel(player);
        long cost = getEarlyUnlockCost(id);
        long bank = HakiMasteryData.getSwordStyleExp(player);
        String track = getRequiredTrack(id);
        int hakiLevel = getRequiredMastery(id);
        String dependency = getRequiredTechnique(id);
        int activeMode = getRequiredActiveMode(id);

        player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7c" + label + " is locked. \u00a77Natural unlock: \u00a7fSword Style Lv." + requiredSword + "\u00a77 (current \u00a7f" + currentSword + "\u00a77)."));
        if (dependency.length() > 0 && !HakiMasteryData.isTechniqueUnlocked(player, dependency)) {
            player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7cAlso requires \u00a7f" + prettyTechnique(dependency) + "\u00a7c."));
        }
        if (track.length() > 0 && !HakiMasteryData.hasMastery(player, track, hakiLevel)) {
            player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7cAlso requires \u00a7f" + prettyTrack(track) + " Mastery Lv." + hakiLevel + "\u00a7c."));
        }
        // Shown whenever the technique has a mode requirement, whether or not the held weapon
        // already meets it.
        if (activeMode > 0) {
            player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7eUsing this technique requires \u00a7f" + activeModeRequirementName(activeMode) + "\u00a7e on the held weapon."));
        }
        // A zero cost (sword_slash or any unlisted id) leaves out the early-unlock line.
        if (cost > 0L) {
            player.func_145747_a(new ChatComponentText("\u00a77[Haki Skills] \u00a7eEarly unlock costs \u00a7f" + cost + " Sword EXP\u00a7e. Bank: \u00a7f" + bank + "\u00a7e. Use the Sword Skills page in \u00a7f/hexhaki gui\u00a7e."));
        }
    }

    /**
     * Ids not in the table get 100, the highest level listed.
     */
    public static int getRequiredSwordStyleLevel(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("sword_slash".equals(id)) return 0;
        if ("multi_slash".equals(id)) return 3;
        if ("phoenix_rend".equals(id)) return 6;
        if ("pound_phoenix".equals(id)) return 8;
        if ("dragon_rising".equals(id)) return 10;
        if ("tiger_hunt".equals(id)) return 15;
        if ("dragon_twister".equals(id)) return 18;
        if ("lions_requiem".equals(id)) return 22;
        if ("six_paths_severance".equals(id)) return 30;
        if ("trichiliocosm".equals(id)) return 38;
        if ("asura_mode".equals(id)) return 50;
        if ("asura_silver_mist".equals(id)) return 60;
        if ("asura_dead_mans_game".equals(id)) return 75;
        return 100;
    }

    /**
     * Unlisted ids cost 0, the same as sword_slash.
     */
    public static long getEarlyUnlockCost(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("sword_slash".equals(id)) return 0L;
        if ("multi_slash".equals(id)) return 150L;
        if ("phoenix_rend".equals(id)) return 300L;
        if ("pound_phoenix".equals(id)) return 375L;
        if ("dragon_rising".equals(id)) return 450L;
        if ("tiger_hunt".equals(id)) return 650L;
        if ("dragon_twister".equals(id)) return 775L;
        if ("lions_requiem".equals(id)) return 900L;
        if ("six_paths_severance".equals(id)) return 1300L;
        if ("trichiliocosm".equals(id)) return 1700L;
        if ("asura_mode".equals(id)) return 2500L;
        if ("asura_silver_mist".equals(id)) return 2800L;
        if ("asura_dead_mans_game".equals(id)) return 3600L;
        return 0L;
    }

    /**
     * Returns an empty string, not null, when there is no parent, so callers test length() instead
     * of null.
     */
    public static String getRequiredTechnique(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("asura_silver_mist".equals(id) || "asura_dead_mans_game".equals(id)) return "asura_mode";
        return "";
    }

    /**
     * Checks the parent technique and Haki mastery requirements, independent of
     * Sword Style level.
     */
    public static boolean hasHakiAndDependencyRequirements(EntityPlayer player, String technique) {
        // Unlike canUseStaticRequirements, this skips setup, the enabled flag and whether the id
        // is a known technique.
        if (player == null) return false;
        String id = HakiMasteryData.normalizeTechnique(technique);
        String dependency = getRequiredTechnique(id);
        if (dependency.length() > 0 && !HakiMasteryData.isTechniqueUnlocked(player, dependency)) return false;
        String track = getRequiredTrack(id);
        int level = getRequiredMastery(id);
        return track.length() <= 0 || HakiMasteryData.hasMastery(player, track, level);
    }

    /**
     * True when setup is complete, the Sword Style level is reached and the
     * Haki mastery and parent technique requirements are met.
     */
    public static boolean isNaturallyUnlockEligible(EntityPlayer player, String technique) {
        if (player == null || !HakiMasteryData.isSetupComplete(player)) return false;
        String id = HakiMasteryData.normalizeTechnique(technique);
        if (!HakiMasteryData.isKnownTechnique(id)) return false;
        // Example: at Sword Style level 17, tiger_hunt (15) passes this line and dragon_twister
        // (18) stops here.
        if (HakiMasteryData.getSwordStyleLevel(player) < getRequiredSwordStyleLevel(id)) return false;
        return hasHakiAndDependencyRequirements(player, id);
    }

    /**
     * Natural unlock pass. This does not spend Sword EXP.
     */
    public static int refreshNaturalUnlocks(EntityPlayer player) {
        // Returns how many techniques were newly unlocked; a null player or incomplete setup
        // unlocks nothing and returns 0.
        if (player == null || !HakiMasteryData.isSetupComplete(player)) return 0;
        int changed = 0;
        String[] ids = HakiMasteryData.getTechniqueIds();
        // A second pass lets a child technique unlock after its parent was unlocked in the first pass.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < ids.length; i++) {
                // Already unlocked ids are skipped, so a technique unlocked in the first pass is
                // not counted again in the second.
                if (!HakiMasteryData.isTechniqueUnlocked(player, ids[i]) && isNaturallyUnlockEligible(player, ids[i])) {
                    HakiMasteryData.setTechniqueUnlocked(player, ids[i], true);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Only six_paths_severance has a mode requirement; 0 means none.
     */
    public static int getRequiredActiveMode(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("six_paths_severance".equals(id)) return 2;
        return 0;
    }

    /**
     * Reads the mode WeaponHakiHelper reports for the player's held item; a null player counts as
     * mode 0.
     */
    public static int getActiveHeldMode(EntityPlayer player) {
        if (player == null) return 0;
        return WeaponHakiHelper.getMode(player, player.func_70694_bm());
    }

    public static boolean hasRequiredActiveMode(EntityPlayer player, String technique) {
        int required = getRequiredActiveMode(technique);
        // Modes are compared numerically, so any mode at or above the requirement passes; e.g.
        // required 2 is met by mode 3.
        return required <= 0 || getActiveHeldMode(player) >= required;
    }

    private static String activeModeRequirementName(int mode) {
        // Thresholds: 1 or below, exactly 2, and above 2 each get their own wording.
        if (mode <= 1) return "Armament coating or higher active";
        if (mode <= 2) return "Ryuo or Conqueror's coating active";
        return "Conqueror's coating active";
    }

    public static String getRequiredTrack(String technique) {
        // The returned track strings are the keys prettyTrack turns into display names.
        String id = HakiMasteryData.normalizeTechnique(technique);
        if ("trichiliocosm".equals(id)) return "armament";
        if ("asura_mode".equals(id) || "asura_silver_mist".equals(id) || "asura_dead_mans_game".equals(id)) return "conqueror";
        return "";
    }

    public static int getRequiredMastery(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        // Trichiliocosm's level comes from HakiMasteryData.getHardeningMasteryLevel instead of a
        // constant in this table.
        if ("trichiliocosm".equals(id)) return HakiMasteryData.getHardeningMasteryLevel();
        if ("asura_mode".equals(id) || "asura_silver_mist".equals(id)) return 25;
        if ("asura_dead_mans_game".equals(id)) return 50;
        return 0;
    }

    /**
     * Static summary of every requirement, with no player involved. Example: asura_silver_mist
     * gives "Sword Style Lv.60 + Conqueror's Lv.25 + Asura / Nine-Sword Style".
     */
    public static String getRequirementText(String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        StringBuilder text = new StringBuilder();
        text.append("Sword Style Lv.").append(getRequiredSwordStyleLevel(id));
        String track = getRequiredTrack(id);
        int level = getRequiredMastery(id);
        if (track.length() > 0) {
            text.append(" + ").append(prettyTrack(track)).append(" Lv.").append(level);
        }
        String dependency = getRequiredTechnique(id);
        if (dependency.length() > 0) text.append(" + ").append(prettyTechnique(dependency));
        int activeMode = getRequiredActiveMode(id);
        if (activeMode > 0) text.append(" + ").append(activeModeRequirementName(activeMode));
        return text.toString();
    }

    /**
     * Per-player status line. An unlocked technique reports its first unmet mastery, parent or
     * weapon-mode requirement, else "Unlocked". A locked one reports missing Haki or parent, else
     * both unlock routes, e.g. multi_slash gives "Sword Lv.3 or 150 EXP".
     */
    public static String getRequirementText(EntityPlayer player, String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        // Without a player, the static summary is returned instead.
        if (player == null) return getRequirementText(id);

        if (HakiMasteryData.isTechniqueUnlocked(player, id)) {
            String track = getRequiredTrack(id);
            int level = getRequiredMastery(id);
            // Mastery is reported before the parent here, the reverse of the order canUse checks
            // them.
            if (track.length() > 0 && !HakiMasteryData.hasMastery(player, track, level)) {
                return prettyTrack(track) + " Lv." + level + " required";
            }
            String dependency = getRequiredTechnique(id);
            if (dependency.length() > 0 && !HakiMasteryData.isTechniqueUnlocked(player, dependency)) {
                return prettyTechnique(dependency) + " required";
            }
            int activeMode = getRequiredActiveMode(id);
            if (activeMode > 0 && !hasRequiredActiveMode(player, id)) {
                return activeModeRequirementName(activeMode);
            }
            return "Unlocked";
        }

        if (!hasHakiAndDependencyRequirements(player, id)) {
            return getMissingHakiOrDependencyText(player, id);
        }

        return "Sword Lv." + getRequiredSwordStyleLevel(id) + " or " + getEarlyUnlockCost(id) + " EXP";
    }

    /**
     * Checks the parent before mastery and shows the current mastery level. If neither is unmet,
     * it falls back to the static summary.
     */
    private static String getMissingHakiOrDependencyText(EntityPlayer player, String technique) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        String dependency = getRequiredTechnique(id);
        if (dependency.length() > 0 && !HakiMasteryData.isTechniqueUnlocked(player, dependency)) {
            return "Need " + prettyTechnique(dependency);
        }
        String track = getRequiredTrack(id);
        int required = getRequiredMastery(id);
        if (track.length() > 0 && !HakiMasteryData.hasMastery(player, track, required)) {
            int current = HakiMasteryData.getMasteryLevel(player, track);
            return "Need " + prettyTrack(track) + " Lv." + required + " (current Lv." + current + ")";
        }
        return getRequirementText(id);
    }

    /** Technique Mastery rewards lower cooldown without making all skills instant. */
    public static int applyTechniqueCooldown(EntityPlayer player, String technique, int ticks) {
        // Non-positive ticks give 0, and a null player gets ticks back unchanged.
        if (ticks <= 0 || player == null) return Math.max(0, ticks);
        int rank = HakiMasteryData.getTechniqueRank(player, technique);
        float multiplier = 1.0F;
        if (rank >= 3) multiplier = 0.88F;
        else if (rank >= 2) multiplier = 0.93F;
        else if (rank >= 1) multiplier = 0.97F;
        // Example: 200 ticks gives 194 at rank 1, 186 at rank 2 and 176 at rank 3. The floor of 20
        // also raises short cooldowns, so 10 ticks at rank 0 becomes 20.
        return Math.max(20, Math.round(ticks * multiplier));
    }

    /** Range multiplier from technique mastery. */
    public static double getTechniqueRangeMultiplier(EntityPlayer player, String technique) {
        // These three multiplier getters return the TechniqueMasteryEffects value unchanged and
        // add no checks of their own.
        return TechniqueMasteryEffects.getRangeMultiplier(player, technique);
    }

    /** Width multiplier for cones/arcs from technique mastery. */
    public static double getTechniqueWidthMultiplier(EntityPlayer player, String technique) {
        return TechniqueMasteryEffects.getWidthMultiplier(player, technique);
    }

    /** Resource cost multiplier from technique mastery. */
    public static float getTechniqueResourceCostMultiplier(EntityPlayer player, String technique) {
        return TechniqueMasteryEffects.getResourceCostMultiplier(player, technique);
    }

    /**
     * The input is not normalized here, so callers pass ids that are already normalized. Null
     * gives "Technique", and unlisted ids have underscores turned into spaces, e.g. "new_move"
     * becomes "new move".
     */
    public static String prettyTechnique(String id) {
        if (id == null) return "Technique";
        if ("sword_slash".equals(id)) return "Sword Slash";
        if ("multi_slash".equals(id)) return "Multi Slash";
        if ("phoenix_rend".equals(id)) return "Phoenix Rend";
        if ("pound_phoenix".equals(id)) return "Pound Phoenix";
        if ("dragon_rising".equals(id)) return "Dragon Rising";
        if ("tiger_hunt".equals(id)) return "Tiger Hunt";
        if ("dragon_twister".equals(id)) return "Dragon Twister";
        if ("lions_requiem".equals(id)) return "Lion's Requiem";
        if ("six_paths_severance".equals(id)) return "Six Paths Severance";
        if ("trichiliocosm".equals(id)) return "Billion-Fold World";
        if ("asura_mode".equals(id)) return "Asura / Nine-Sword Style";
        if ("asura_silver_mist".equals(id)) return "Silver Mist";
        if ("asura_dead_mans_game".equals(id)) return "Dead Man's Game";
        return id.replace('_', ' ');
    }

    /**
     * An unknown track is returned as given, and null becomes an empty string.
     */
    public static String prettyTrack(String track) {
        if ("armament".equals(track)) return "Armament";
        if ("ryuo".equals(track)) return "Ryuo";
        if ("conqueror".equals(track)) return "Conqueror's";
        return track == null ? "" : track;
    }
}
