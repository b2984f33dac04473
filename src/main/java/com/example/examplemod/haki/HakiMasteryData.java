/*
 * All data sits in the player's persisted entity NBT under one root compound. That root holds
 * Tracks and Techniques, with one child compound per id, and a single SwordStyle compound, each
 * using Unlocked, Level, Exp and TotalExp keys. Getters go through read, which never creates
 * anything, so missing data reads as locked, level 0 and 0 EXP. Setters go through write and data,
 * which create the compounds and run the legacy migration first. The three kinds share the curve
 * helpers cost, floor, natural, setLevel and addExp, picked by a kind constant. Level and unlock
 * setters call refreshTechniques, and exportForClient flattens everything into a new compound.
 */
package com.example.examplemod.haki;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Per-player Haki progression: the three Haki tracks, Sword Style and the sword techniques.
 * Stored under PlayerPersisted/HexHaki so it survives death.
 *
 * Every track, Sword Style and technique keeps a spendable bank ("Exp") and a lifetime total ("TotalExp").
 * The level rises on its own when the lifetime total reaches the next level's lifetime floor, or is bought
 * early with banked EXP.
 */
public final class HakiMasteryData {

    // Shared with HakiSocketExpBoost (SocketExpCarry lives in the same compound).
    private static final String TAG_ROOT = "HexHaki";
    private static final String TAG_VERSION = "Version";
    private static final String TAG_SETUP = "Setup";
    private static final String TAG_ENABLED = "Enabled";
    private static final String TAG_TRACKS = "Tracks";
    private static final String TAG_SWORD = "SwordStyle";
    private static final String TAG_TECHNIQUES = "Techniques";
    private static final String TAG_AWAKENING = "Awakening";

    /**
     * Stored under Version; data below this value gets the legacy level applied once by migrate.
     */
    private static final int DATA_VERSION = 2;
    private static final int MAX_LEVEL = 100;
    private static final int MAX_RANK = 3;
    /**
     * Armament level that counts as Hardening; setLegacyLevel also uses it to tell the Armament
     * and Hardening legacy levels apart.
     */
    private static final int HARDENING_LEVEL = 25;
    private static final int RYUO_UNLOCK_ARMAMENT_LEVEL = 50;
    private static final int CONQUEROR_UNLOCK_ARMAMENT_LEVEL = 50;
    private static final int CONQUEROR_UNLOCK_RYUO_LEVEL = 50;
    /**
     * Awakening points needed while Armament is locked; reported progress is clamped to this
     * value.
     */
    private static final long ARMAMENT_AWAKENING_REQUIRED = 100L;
    /**
     * Pound Phoenix stages run from 1 to 6: ranks give stages 1-4, and the two tiers bought past
     * Perfected give 5 and 6.
     */
    private static final int POUND_PHOENIX_MAX_STAGE = 6;

    /**
     * Kind selectors for the shared curve helpers. Only TECHNIQUE changes the cap (MAX_RANK
     * instead of MAX_LEVEL) and the cost source.
     */
    private static final int TRACK = 0;
    private static final int SWORD = 1;
    private static final int TECHNIQUE = 2;

    /**
     * Iteration order for setAllTracksUnlocked and the client export; the entries are already in
     * normalized form.
     */
    private static final String[] TRACK_IDS = {"armament", "ryuo", "conqueror"};
    private static final String[] TECHNIQUE_IDS = {
            "sword_slash", "multi_slash", "phoenix_rend", "pound_phoenix", "dragon_rising", "tiger_hunt",
            "dragon_twister", "lions_requiem", "six_paths_severance", "trichiliocosm",
            "asura_mode", "asura_silver_mist", "asura_dead_mans_game"
    };
    private static final String[] RANK_NAMES = {"Novice", "Adept", "Mastered", "Perfected"};
    /**
     * Costs of Novice to Adept, Adept to Mastered and Mastered to Perfected, which make the
     * lifetime floors 0, 300, 1,200 and 3,200.
     */
    private static final long[] TECHNIQUE_RANK_COST = {300L, 900L, 2000L};

    private HakiMasteryData() {
    }

    // ---- ids ----

    public static String[] getTrackIds() {
        // Returns a copy so callers cannot alter the lookup arrays.
        return TRACK_IDS.clone();
    }

    public static String[] getTechniqueIds() {
        return TECHNIQUE_IDS.clone();
    }

    public static String normalizeTrack(String track) {
        String id = norm(track);
        if ("armament".equals(id) || "busoshoku".equals(id)) return "armament";
        if ("ryuo".equals(id) || "ryou".equals(id)) return "ryuo";
        if ("conqueror".equals(id) || "conquerors".equals(id) || "haoshoku".equals(id)) return "conqueror";
        // Unknown names give the empty string. Every track setter rejects it, and every track
        // getter reads it as an empty compound.
        return "";
    }

    public static String normalizeTechnique(String technique) {
        // Aliases map to stored ids and anything else passes through normalized, so callers still
        // check isKnownTechnique. E.g. "Dead Man's Game" becomes dead_mans_game and then
        // asura_dead_mans_game.
        String id = norm(technique);
        if ("six_paths".equals(id)) return "six_paths_severance";
        if ("asura".equals(id)) return "asura_mode";
        if ("silver_mist".equals(id)) return "asura_silver_mist";
        if ("dead_mans_game".equals(id)) return "asura_dead_mans_game";
        if ("billion_fold_world".equals(id)) return "trichiliocosm";
        return id;
    }

    public static boolean isKnownTechnique(String technique) {
        String id = normalizeTechnique(technique);
        for (int i = 0; i < TECHNIQUE_IDS.length; i++) {
            if (TECHNIQUE_IDS[i].equals(id)) return true;
        }
        return false;
    }

    public static boolean isPoundPhoenixTechnique(String technique) {
        return "pound_phoenix".equals(normalizeTechnique(technique));
    }

    public static String getTechniqueRankName(int rank) {
        // Out-of-range ranks clamp, so -1 gives Novice and 9 gives Perfected.
        return RANK_NAMES[clamp(rank, 0, MAX_RANK)];
    }

    public static int parseTechniqueRank(String raw) {
        // Names are matched first in lower case after norm, so "Mastered" gives 2. Otherwise a
        // number is clamped ("7" gives 3), and anything unparsable gives 0.
        String key = norm(raw);
        for (int i = 0; i < RANK_NAMES.length; i++) {
            if (RANK_NAMES[i].toLowerCase(Locale.ROOT).equals(key)) return i;
        }
        try {
            return clamp(Integer.parseInt(key), 0, MAX_RANK);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // ---- thresholds and EXP curves ----

    public static int getHardeningMasteryLevel() {
        return HARDENING_LEVEL;
    }

    public static int getRyuoUnlockArmamentLevel() {
        return RYUO_UNLOCK_ARMAMENT_LEVEL;
    }

    public static int getConquerorUnlockArmamentLevel() {
        return CONQUEROR_UNLOCK_ARMAMENT_LEVEL;
    }

    public static int getConquerorUnlockRyuoLevel() {
        return CONQUEROR_UNLOCK_RYUO_LEVEL;
    }

    public static long getArmamentAwakeningRequired() {
        return ARMAMENT_AWAKENING_REQUIRED;
    }

    /** EXP to go from {@code level} to the next mastery level; 0 at Lv.100. */
    public static long getMasteryExpRequiredForLevel(int level) {
        return cost(TRACK, level);
    }

    /** Lifetime EXP at which a track reaches {@code level} on its own. */
    public static long getMasteryLifetimeRequiredForLevel(int level) {
        return floor(TRACK, level);
    }

    /** EXP to go from {@code rank} to the next technique rank; 0 at Perfected. */
    public static long getTechniqueExpRequiredForRank(int rank) {
        return cost(TECHNIQUE, rank);
    }

    /**
     * Lifetime EXP at which a technique reaches a rank on its own: 0, 300, 1,200 and 3,200 for
     * ranks 0-3, and 3,200 for anything higher.
     */
    public static long getTechniqueLifetimeRequiredForRank(int rank) {
        return floor(TECHNIQUE, rank);
    }

    // ---- setup, system switch, migration ----

    public static boolean isSetupComplete(EntityPlayer player) {
        // Reads without creating, so the check never adds compounds to a fresh player.
        NBTTagCompound root = root(player, false);
        return root != null && root.func_74767_n(TAG_SETUP);
    }

    public static boolean isSystemEnabled(EntityPlayer player) {
        NBTTagCompound root = root(player, false);
        // Enabled counts only while Setup is set, so clearing Setup in reset also reads as
        // disabled.
        return root != null && root.func_74767_n(TAG_SETUP) && root.func_74767_n(TAG_ENABLED);
    }

    /** Starts Haki training (or re-enables it) and grants the techniques that need no Sword Style level. */
    public static boolean beginSetup(EntityPlayer player) {
        // data creates the root and runs migration before the flags are written.
        NBTTagCompound root = data(player);
        if (root == null) return false;
        root.func_74757_a(TAG_SETUP, true);
        root.func_74757_a(TAG_ENABLED, true);
        refreshTechniques(player);
        return true;
    }

    /** False when setup has not been started; progress is kept either way. */
    public static boolean setSystemEnabled(EntityPlayer player, boolean enabled) {
        if (!isSetupComplete(player)) return false;
        data(player).func_74757_a(TAG_ENABLED, enabled);
        return true;
    }

    /** Returns the new state. */
    public static boolean toggleSystemEnabled(EntityPlayer player) {
        if (!isSetupComplete(player)) return false;
        // A player without setup also gets false, the same value as a disabled system, so the
        // result alone cannot tell the two apart.
        boolean enabled = !isSystemEnabled(player);
        data(player).func_74757_a(TAG_ENABLED, enabled);
        return enabled;
    }

    public static int getDataVersion(EntityPlayer player) {
        NBTTagCompound root = root(player, false);
        return root == null ? 0 : root.func_74762_e(TAG_VERSION);
    }

    /** Upgrades data older than the current version; true when a legacy Haki level was applied. */
    public static boolean ensureMigrated(EntityPlayer player) {
        NBTTagCompound root = root(player, false);
        // Checks without creating first, so players already at the current version are left
        // untouched.
        if (root != null && root.func_74762_e(TAG_VERSION) >= DATA_VERSION) return false;
        root = root(player, true);
        return root != null && migrate(player, root);
    }

    /** Re-applies the legacy Haki level tag regardless of the data version. */
    public static boolean forceMigrate(EntityPlayer player) {
        NBTTagCompound root = root(player, true);
        return root != null && migrate(player, root);
    }

    public static void reset(EntityPlayer player) {
        NBTTagCompound root = root(player, false);
        if (root == null) return;
        // Awakening lives inside Tracks and is cleared with them; Version and any other root keys
        // stay.
        root.func_82580_o(TAG_SETUP);
        root.func_82580_o(TAG_ENABLED);
        root.func_82580_o(TAG_TRACKS);
        root.func_82580_o(TAG_SWORD);
        root.func_82580_o(TAG_TECHNIQUES);
        // Keep the version so the legacy level is not applied again.
        root.func_74768_a(TAG_VERSION, DATA_VERSION);
    }

    /** Legacy 0-4 level derived from the three tracks. */
    public static int getLegacyLevel(EntityPlayer player) {
        // Checked from the highest track down, so the first match wins; Hardening sits between
        // Ryuo and plain Armament.
        if (isTrackUnlocked(player, "conqueror")) return WeaponHakiHelper.LEVEL_CONQUEROR;
        if (isTrackUnlocked(player, "ryuo")) return WeaponHakiHelper.LEVEL_RYUO;
        if (hasHardening(player)) return WeaponHakiHelper.LEVEL_HARDENING;
        if (isTrackUnlocked(player, "armament")) return WeaponHakiHelper.LEVEL_ARMAMENT;
        return WeaponHakiHelper.LEVEL_REGULAR;
    }

    /** Maps a legacy 0-4 level onto the tracks and returns the level derived afterwards. */
    public static int setLegacyLevel(EntityPlayer player, int level) {
        NBTTagCompound root = data(player);
        if (root == null) return 0;
        // Any level above 0 also switches setup and the system on, so a migrated player starts
        // with Haki active.
        level = WeaponHakiHelper.clampLevel(level);
        if (level > 0 && !root.func_74767_n(TAG_SETUP)) {
            root.func_74757_a(TAG_SETUP, true);
            root.func_74757_a(TAG_ENABLED, true);
        }
        // Each unlock flag is set or cleared from the level; clearing Armament also zeroes its
        // awakening.
        setTrackUnlocked(player, "armament", level >= WeaponHakiHelper.LEVEL_ARMAMENT);
        setTrackUnlocked(player, "ryuo", level >= WeaponHakiHelper.LEVEL_RYUO);
        setTrackUnlocked(player, "conqueror", level >= WeaponHakiHelper.LEVEL_CONQUEROR);
        NBTTagCompound armament = write(player, TAG_TRACKS, "armament");
        int current = level(armament, TRACK);
        // The Armament level decides Hardening. Exactly the Armament legacy level caps it at 24,
        // so Hardening reads false; Hardening or above lifts it to at least 25. Levels already on
        // the right side stay as they are.
        if (level == WeaponHakiHelper.LEVEL_ARMAMENT && current >= HARDENING_LEVEL) {
            setLevel(armament, TRACK, HARDENING_LEVEL - 1);
        } else if (level >= WeaponHakiHelper.LEVEL_HARDENING && current < HARDENING_LEVEL) {
            setLevel(armament, TRACK, HARDENING_LEVEL);
        }
        refreshTechniques(player);
        // Derived from the stored tracks rather than the input, so the caller sees what was
        // actually written.
        return getLegacyLevel(player);
    }

    // ---- Haki tracks ----

    public static boolean isTrackUnlocked(EntityPlayer player, String track) {
        return read(player, TAG_TRACKS, normalizeTrack(track)).func_74767_n("Unlocked");
    }

    public static boolean setTrackUnlocked(EntityPlayer player, String track, boolean unlocked) {
        String id = normalizeTrack(track);
        if (player == null || id.length() <= 0) return false;
        NBTTagCompound tag = write(player, TAG_TRACKS, id);
        tag.func_74757_a("Unlocked", unlocked);
        // A locked Armament has to be awakened again through weapon training.
        if (!unlocked && "armament".equals(id)) tag.func_74772_a(TAG_AWAKENING, 0L);
        refreshTechniques(player);
        return true;
    }

    public static int setAllTracksUnlocked(EntityPlayer player, boolean unlocked) {
        int changed = 0;
        for (int i = 0; i < TRACK_IDS.length; i++) {
            // Only flags that differ are written, so the count is the number of tracks that
            // actually changed.
            if (isTrackUnlocked(player, TRACK_IDS[i]) != unlocked && setTrackUnlocked(player, TRACK_IDS[i], unlocked)) {
                changed++;
            }
        }
        return changed;
    }

    public static boolean hasMastery(EntityPlayer player, String track, int minimumLevel) {
        return isTrackUnlocked(player, track) && getMasteryLevel(player, track) >= minimumLevel;
    }

    public static boolean hasHardening(EntityPlayer player) {
        return hasMastery(player, "armament", HARDENING_LEVEL);
    }

    public static int getMasteryLevel(EntityPlayer player, String track) {
        return level(read(player, TAG_TRACKS, normalizeTrack(track)), TRACK);
    }

    public static int setMasteryLevel(EntityPlayer player, String track, int level) {
        String id = normalizeTrack(track);
        if (player == null || id.length() <= 0) return 0;
        // setLevel also moves the lifetime total into the new level's band, so a lowered level is
        // not auto-raised straight back.
        int result = setLevel(write(player, TAG_TRACKS, id), TRACK, level);
        refreshTechniques(player);
        return result;
    }

    public static int addMasteryLevel(EntityPlayer player, String track, int amount) {
        // Negative amounts lower the level, and setLevel clamps the result to 0-100.
        return setMasteryLevel(player, track, getMasteryLevel(player, track) + amount);
    }

    public static int getNaturalMasteryLevel(EntityPlayer player, String track) {
        // The level the lifetime total alone would reach; after purchases it can be lower than the
        // stored level.
        return natural(TRACK, getMasteryTotalExp(player, track));
    }

    public static long getMasteryExp(EntityPlayer player, String track) {
        return read(player, TAG_TRACKS, normalizeTrack(track)).func_74763_f("Exp");
    }

    public static long setMasteryExp(EntityPlayer player, String track, long amount) {
        String id = normalizeTrack(track);
        if (player == null || id.length() <= 0) return 0L;
        NBTTagCompound tag = write(player, TAG_TRACKS, id);
        // Negative amounts clamp to 0, and the lifetime total is not touched.
        tag.func_74772_a("Exp", Math.max(0L, amount));
        return tag.func_74763_f("Exp");
    }

    public static long getMasteryTotalExp(EntityPlayer player, String track) {
        return read(player, TAG_TRACKS, normalizeTrack(track)).func_74763_f("TotalExp");
    }

    /** Adds to bank and lifetime (a negative amount only takes from the bank); returns the bank. */
    public static long addMasteryExp(EntityPlayer player, String track, long amount, String reason) {
        String id = normalizeTrack(track);
        if (player == null || id.length() <= 0) return 0L;
        NBTTagCompound tag = write(player, TAG_TRACKS, id);
        int before = level(tag, TRACK);
        // The same amount goes to the bank and the lifetime total. E.g. 120 EXP at Lv.0 with no
        // lifetime lifts the level to 2, since 50 + 55 = 105 ≤ 120 < 165.
        long bank = addExp(tag, TRACK, amount, amount);
        // Techniques are refreshed only when the level moved.
        if (level(tag, TRACK) != before) refreshTechniques(player);
        return bank;
    }

    /** Purchase cost of the next level. */
    public static long getMasteryExpRequired(EntityPlayer player, String track) {
        return cost(TRACK, getMasteryLevel(player, track));
    }

    public static long getMasteryAutoProgress(EntityPlayer player, String track) {
        String id = normalizeTrack(track);
        // While Armament is locked, the progress shown is awakening against 100 instead of the
        // level curve.
        if ("armament".equals(id) && !isTrackUnlocked(player, id)) return getArmamentAwakeningProgress(player);
        return autoProgress(read(player, TAG_TRACKS, id), TRACK);
    }

    public static long getMasteryAutoRequired(EntityPlayer player, String track) {
        String id = normalizeTrack(track);
        if ("armament".equals(id) && !isTrackUnlocked(player, id)) return ARMAMENT_AWAKENING_REQUIRED;
        return cost(TRACK, getMasteryLevel(player, id));
    }

    public static long getArmamentAwakeningProgress(EntityPlayer player) {
        if (isTrackUnlocked(player, "armament")) return ARMAMENT_AWAKENING_REQUIRED;
        long progress = read(player, TAG_TRACKS, "armament").func_74763_f(TAG_AWAKENING);
        // Clamped so stored awakening above 100 still reports 100.
        return clamp(progress, 0L, ARMAMENT_AWAKENING_REQUIRED);
    }

    /** Weapon-training EXP while Armament is locked: fills awakening and the Armament bank; returns the bank. */
    public static long addArmamentAwakeningExp(EntityPlayer player, long amount, String reason) {
        if (player == null) return 0L;
        // Once Armament is unlocked, the same EXP feeds the normal Armament bank and lifetime.
        if (isTrackUnlocked(player, "armament")) return addMasteryExp(player, "armament", amount, reason);
        NBTTagCompound tag = write(player, TAG_TRACKS, "armament");
        // Zero or negative amounts change nothing while Armament is locked.
        if (amount <= 0L) return tag.func_74763_f("Exp");
        // While locked, EXP fills awakening and the bank but not the lifetime total, so no levels
        // are gained before awakening. E.g. 80 awakening plus 30 gives 110, which unlocks
        // Armament.
        tag.func_74772_a(TAG_AWAKENING, safeAdd(tag.func_74763_f(TAG_AWAKENING), amount));
        tag.func_74772_a("Exp", safeAdd(tag.func_74763_f("Exp"), amount));
        if (tag.func_74763_f(TAG_AWAKENING) >= ARMAMENT_AWAKENING_REQUIRED) {
            setTrackUnlocked(player, "armament", true);
        }
        return tag.func_74763_f("Exp");
    }

    /** Ryuo needs Armament Lv.50; Conqueror's needs Ryuo plus Armament Lv.50 and Ryuo Lv.50. */
    public static boolean canClaimNaturalTrackUnlock(EntityPlayer player, String track) {
        String id = normalizeTrack(track);
        if (!isSetupComplete(player) || id.length() <= 0 || isTrackUnlocked(player, id)) return false;
        // hasMastery also requires the lower track itself to be unlocked.
        if ("ryuo".equals(id)) return hasMastery(player, "armament", RYUO_UNLOCK_ARMAMENT_LEVEL);
        if ("conqueror".equals(id)) {
            return hasMastery(player, "armament", CONQUEROR_UNLOCK_ARMAMENT_LEVEL)
                    && hasMastery(player, "ryuo", CONQUEROR_UNLOCK_RYUO_LEVEL);
        }
        return false;
    }

    /** Unlocks the track and resets the track below it (level and lifetime, not its bank) to Lv.0. */
    public static boolean claimNaturalTrackUnlock(EntityPlayer player, String track) {
        String id = normalizeTrack(track);
        if (!canClaimNaturalTrackUnlock(player, id)) return false;
        write(player, TAG_TRACKS, id).func_74757_a("Unlocked", true);
        // The reset writes Level 0 directly; when Armament is the track reset, hasHardening reads
        // false until Armament climbs back to 25.
        NBTTagCompound previous = write(player, TAG_TRACKS, "ryuo".equals(id) ? "armament" : "ryuo");
        previous.func_74768_a("Level", 0);
        previous.func_74772_a("TotalExp", 0L);
        refreshTechniques(player);
        return true;
    }

    /**
     * Awakens Armament when its training is already complete and, when asked, runs the natural technique
     * unlock pass. Returns the number of unlocks.
     */
    public static int refreshNaturalTrackUnlocks(EntityPlayer player, boolean includeTechniques) {
        if (player == null) return 0;
        // Migration runs first so a legacy level can unlock tracks before the awakening check.
        ensureMigrated(player);
        int changed = 0;
        // Catches stored awakening at or above 100 while the unlock flag is still off.
        if (isSetupComplete(player) && !isTrackUnlocked(player, "armament")
                && read(player, TAG_TRACKS, "armament").func_74763_f(TAG_AWAKENING) >= ARMAMENT_AWAKENING_REQUIRED) {
            setTrackUnlocked(player, "armament", true);
            changed++;
        }
        if (includeTechniques) changed += HakiSkillGate.refreshNaturalUnlocks(player);
        return changed;
    }

    /** Banked Sword Style EXP that covers a Haki level purchase once the track bank is spent. */
    public static long getSharedSwordExpForHakiPurchase(EntityPlayer player) {
        return getSwordStyleExp(player);
    }

    public static boolean canPurchaseMasteryLevel(EntityPlayer player, String track) {
        return getPurchasableMasteryLevels(player, track, 1) > 0;
    }

    public static int getPurchasableMasteryLevels(EntityPlayer player, String track, int max) {
        String id = normalizeTrack(track);
        if (id.length() <= 0 || !isSetupComplete(player) || !isTrackUnlocked(player, id)) return 0;
        int level = getMasteryLevel(player, id);
        // Funds combine the track bank and the Sword Style bank. E.g. Lv.0 with 40 track EXP and
        // 70 Sword EXP has 110, buys Lv.0 (50) and Lv.1 (55), and stops at Lv.2 because 60 > 5.
        long funds = safeAdd(getMasteryExp(player, id), getSharedSwordExpForHakiPurchase(player));
        int count = 0;
        // Stops at Lv.100, where cost returns 0 and would otherwise let the count run on to max.
        while (count < max && level < MAX_LEVEL) {
            long cost = cost(TRACK, level);
            if (cost > funds) break;
            funds -= cost;
            level++;
            count++;
        }
        return count;
    }

    public static boolean purchaseMasteryLevel(EntityPlayer player, String track) {
        return purchaseMasteryLevels(player, track, 1) > 0;
    }

    /** Spends the track bank first, then shared Sword EXP. Returns the levels bought. */
    public static int purchaseMasteryLevels(EntityPlayer player, String track, int amount) {
        String id = normalizeTrack(track);
        // The count is recomputed from funds, so asking for more than is affordable buys only what
        // the funds cover.
        int count = getPurchasableMasteryLevels(player, id, amount);
        if (count <= 0) return 0;
        NBTTagCompound tag = write(player, TAG_TRACKS, id);
        NBTTagCompound sword = write(player, TAG_SWORD, null);
        int level = level(tag, TRACK);
        long total = 0L;
        // Total price of every level bought; e.g. Lv.10 buying 2 costs 100 + 105 = 205.
        for (int i = 0; i < count; i++) total += cost(TRACK, level + i);
        // The track bank pays first. With 150 banked, 150 comes from it and the remaining 55 from
        // Sword Style EXP.
        long fromTrack = Math.min(tag.func_74763_f("Exp"), total);
        tag.func_74772_a("Exp", tag.func_74763_f("Exp") - fromTrack);
        sword.func_74772_a("Exp", Math.max(0L, sword.func_74763_f("Exp") - (total - fromTrack)));
        // Level is written directly and the lifetime total stays where it was, so autoProgress
        // reads 0 until the lifetime reaches the new floor.
        tag.func_74768_a("Level", level + count);
        refreshTechniques(player);
        return count;
    }

    public static int purchaseMaxMasteryLevels(EntityPlayer player, String track) {
        // Passing MAX_LEVEL as the cap buys every affordable level up to Lv.100.
        return purchaseMasteryLevels(player, track, MAX_LEVEL);
    }

    // ---- Sword Style ----

    public static int getSwordStyleLevel(EntityPlayer player) {
        // Sword Style shares the track cap of 100 but uses its own cost of 60 + 4 per level.
        return level(read(player, TAG_SWORD, null), SWORD);
    }

    public static int setSwordStyleLevel(EntityPlayer player, int level) {
        if (player == null) return 0;
        int result = setLevel(write(player, TAG_SWORD, null), SWORD, level);
        refreshTechniques(player);
        return result;
    }

    public static long getSwordStyleExp(EntityPlayer player) {
        return read(player, TAG_SWORD, null).func_74763_f("Exp");
    }

    public static long setSwordStyleExp(EntityPlayer player, long amount) {
        if (player == null) return 0L;
        NBTTagCompound tag = write(player, TAG_SWORD, null);
        tag.func_74772_a("Exp", Math.max(0L, amount));
        return tag.func_74763_f("Exp");
    }

    public static long getSwordStyleTotalExp(EntityPlayer player) {
        return read(player, TAG_SWORD, null).func_74763_f("TotalExp");
    }

    public static long getSwordStyleAutoProgress(EntityPlayer player) {
        return autoProgress(read(player, TAG_SWORD, null), SWORD);
    }

    public static long getSwordStyleAutoRequired(EntityPlayer player) {
        return cost(SWORD, getSwordStyleLevel(player));
    }

    public static long addSwordStyleExp(EntityPlayer player, long amount, String reason) {
        return addSwordStyleExpSplit(player, amount, amount, reason);
    }

    /** {@code lifetimeAmount} drives the Sword Style level, {@code bankAmount} goes to the unlock bank. */
    public static long addSwordStyleExpSplit(EntityPlayer player, long lifetimeAmount, long bankAmount, String reason) {
        if (player == null) return 0L;
        NBTTagCompound tag = write(player, TAG_SWORD, null);
        int before = level(tag, SWORD);
        // Lifetime can grow without banking, or the reverse; a negative bankAmount only lowers the
        // bank, floored at 0.
        long bank = addExp(tag, SWORD, lifetimeAmount, bankAmount);
        if (level(tag, SWORD) != before) refreshTechniques(player);
        return bank;
    }

    // ---- techniques ----

    public static boolean isTechniqueUnlocked(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        // Unknown ids read as locked even when a compound exists under that name.
        return isKnownTechnique(id) && read(player, TAG_TECHNIQUES, id).func_74767_n("Unlocked");
    }

    public static boolean setTechniqueUnlocked(EntityPlayer player, String technique, boolean unlocked) {
        String id = normalizeTechnique(technique);
        if (player == null || !isKnownTechnique(id)) return false;
        // Only the flag is written; no refreshTechniques call follows.
        write(player, TAG_TECHNIQUES, id).func_74757_a("Unlocked", unlocked);
        return true;
    }

    public static int setAllTechniquesUnlocked(EntityPlayer player, boolean unlocked) {
        int changed = 0;
        for (int i = 0; i < TECHNIQUE_IDS.length; i++) {
            if (isTechniqueUnlocked(player, TECHNIQUE_IDS[i]) != unlocked
                    && setTechniqueUnlocked(player, TECHNIQUE_IDS[i], unlocked)) {
                changed++;
            }
        }
        return changed;
    }

    /** Early unlock with banked Sword EXP; free once the Sword Style level is reached. */
    public static boolean canPurchaseTechniqueUnlock(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        // Unknown, already-unlocked or pre-setup techniques fail first. The Haki and dependency
        // gate must then hold before either the free path or the Sword EXP cost is considered.
        if (!isKnownTechnique(id) || !isSetupComplete(player) || isTechniqueUnlocked(player, id)) return false;
        if (!HakiSkillGate.hasHakiAndDependencyRequirements(player, id)) return false;
        return HakiSkillGate.isNaturallyUnlockEligible(player, id)
                || getSwordStyleExp(player) >= HakiSkillGate.getEarlyUnlockCost(id);
    }

    public static boolean purchaseTechniqueUnlock(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        if (!canPurchaseTechniqueUnlock(player, id)) return false;
        // Sword EXP is charged only when the technique is not yet naturally eligible; the bank is
        // floored at 0.
        if (!HakiSkillGate.isNaturallyUnlockEligible(player, id)) {
            NBTTagCompound sword = write(player, TAG_SWORD, null);
            sword.func_74772_a("Exp", Math.max(0L, sword.func_74763_f("Exp") - HakiSkillGate.getEarlyUnlockCost(id)));
        }
        setTechniqueUnlocked(player, id, true);
        refreshTechniques(player);
        return true;
    }

    public static int getTechniqueRank(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        return isKnownTechnique(id) ? level(read(player, TAG_TECHNIQUES, id), TECHNIQUE) : 0;
    }

    /** Setting a rank also lifts the lifetime total to that rank's floor. */
    public static int setTechniqueRank(EntityPlayer player, String technique, int rank) {
        String id = normalizeTechnique(technique);
        if (player == null || !isKnownTechnique(id)) return 0;
        return setLevel(write(player, TAG_TECHNIQUES, id), TECHNIQUE, rank);
    }

    public static int getNaturalTechniqueRank(EntityPlayer player, String technique) {
        return natural(TECHNIQUE, getTechniqueTotalExp(player, technique));
    }

    public static long getTechniqueExp(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        return isKnownTechnique(id) ? read(player, TAG_TECHNIQUES, id).func_74763_f("Exp") : 0L;
    }

    public static long setTechniqueExp(EntityPlayer player, String technique, long amount) {
        String id = normalizeTechnique(technique);
        if (player == null || !isKnownTechnique(id)) return 0L;
        NBTTagCompound tag = write(player, TAG_TECHNIQUES, id);
        tag.func_74772_a("Exp", Math.max(0L, amount));
        return tag.func_74763_f("Exp");
    }

    public static long getTechniqueTotalExp(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        return isKnownTechnique(id) ? read(player, TAG_TECHNIQUES, id).func_74763_f("TotalExp") : 0L;
    }

    public static long addTechniqueExp(EntityPlayer player, String technique, long amount, String reason) {
        String id = normalizeTechnique(technique);
        if (player == null || !isKnownTechnique(id)) return 0L;
        // Techniques cap at rank 3, so lifetime past 3,200 no longer raises the rank but still
        // counts toward Pound Phoenix stages.
        return addExp(write(player, TAG_TECHNIQUES, id), TECHNIQUE, amount, amount);
    }

    /** Purchase cost of the next rank, or of the next Pound Phoenix overmastery stage at Perfected. */
    public static long getTechniqueExpRequired(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        if (!isKnownTechnique(id)) return 0L;
        // At Perfected the cost is 0 for every technique except Pound Phoenix below stage 6, which
        // costs one tier.
        return nextTechniqueCost(id, getTechniqueRank(player, id), isPoundPhoenixTechnique(id) ? getPoundPhoenixStage(player) : 0);
    }

    public static long getTechniqueAutoProgress(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        return isKnownTechnique(id) ? autoProgress(read(player, TAG_TECHNIQUES, id), TECHNIQUE) : 0L;
    }

    public static long getTechniqueAutoRequired(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        return isKnownTechnique(id) ? cost(TECHNIQUE, getTechniqueRank(player, id)) : 0L;
    }

    public static boolean canPurchaseTechniqueRank(EntityPlayer player, String technique) {
        return getPurchasableTechniqueRanks(player, technique, 1) > 0;
    }

    /** Counts rank purchases (and Pound Phoenix stage purchases after Perfected) the bank covers. */
    public static int getPurchasableTechniqueRanks(EntityPlayer player, String technique, int max) {
        String id = normalizeTechnique(technique);
        if (!isKnownTechnique(id) || !isSetupComplete(player) || !isTechniqueUnlocked(player, id)) return 0;
        boolean poundPhoenix = isPoundPhoenixTechnique(id);
        int rank = getTechniqueRank(player, id);
        // Pound Phoenix tracks its stage next to the rank so the loop knows when tier purchases
        // run out.
        int stage = poundPhoenix ? getPoundPhoenixStage(player) : 0;
        long bank = getTechniqueExp(player, id);
        int count = 0;
        while (count < max) {
            long cost = nextTechniqueCost(id, rank, stage);
            // A cost of 0 means nothing is left to buy: Perfected, or Pound Phoenix at stage 6.
            if (cost <= 0L || cost > bank) break;
            bank -= cost;
            count++;
            if (rank < MAX_RANK) {
                rank++;
                // A rank purchase raises the stage to at least rank + 1, matching
                // getPoundPhoenixStage.
                if (poundPhoenix) stage = Math.max(stage, rank + 1);
            } else {
                // Past Perfected, each purchase is one Pound Phoenix tier. E.g. rank 3 at stage 4
                // with 2,200 banked buys two tiers of 1,066 and stops at stage 6.
                stage++;
            }
        }
        return count;
    }

    public static boolean purchaseTechniqueRank(EntityPlayer player, String technique) {
        String id = normalizeTechnique(technique);
        if (!canPurchaseTechniqueRank(player, id)) return false;
        NBTTagCompound tag = write(player, TAG_TECHNIQUES, id);
        // The cost is read before the rank changes, so it is the price of the step being bought.
        long cost = getTechniqueExpRequired(player, id);
        int rank = level(tag, TECHNIQUE);
        tag.func_74772_a("Exp", Math.max(0L, tag.func_74763_f("Exp") - cost));
        if (rank < MAX_RANK) {
            // Rank purchases write Level directly and leave the lifetime total as it is.
            tag.func_74768_a("Level", rank + 1);
        } else {
            // Pound Phoenix stages past Perfected are read from the lifetime total.
            long start = poundPhoenixStageStart(getPoundPhoenixStage(player) + 1);
            // E.g. at stage 4 the next start is 3,200 + 1,066 = 4,266. The lifetime is lifted to
            // at least that value, and the stage then reads 5.
            tag.func_74772_a("TotalExp", Math.max(tag.func_74763_f("TotalExp"), start));
        }
        return true;
    }

    public static int purchaseTechniqueRanks(EntityPlayer player, String technique, int amount) {
        int count = 0;
        while (count < amount && purchaseTechniqueRank(player, technique)) count++;
        return count;
    }

    public static int purchaseMaxTechniqueRanks(EntityPlayer player, String technique) {
        // Caps attempts at 3 + 6 = 9, more than the three ranks and two tiers a technique can buy;
        // extra attempts fail and end the loop.
        return purchaseTechniqueRanks(player, technique, MAX_RANK + POUND_PHOENIX_MAX_STAGE);
    }

    // ---- Pound Phoenix stages ----

    /** Novice=1, Adept=2, Mastered=3, Perfected=4, then +1 per overmastery tier up to 6. */
    public static int getPoundPhoenixStage(EntityPlayer player) {
        // The stage is the higher of rank + 1 and the lifetime stage, capped to 1-6.
        int rankStage = getTechniqueRank(player, "pound_phoenix") + 1;
        long lifetime = getTechniqueTotalExp(player, "pound_phoenix");
        int lifetimeStage = 1;
        // Lifetime thresholds are 300 for stage 2, 1,200 for 3, 3,200 for 4, 4,266 for 5 and 5,332
        // for 6; e.g. 4,300 lifetime gives stage 5.
        while (lifetimeStage < POUND_PHOENIX_MAX_STAGE && lifetime >= poundPhoenixStageStart(lifetimeStage + 1)) {
            lifetimeStage++;
        }
        return clamp(Math.max(rankStage, lifetimeStage), 1, POUND_PHOENIX_MAX_STAGE);
    }

    public static String getPoundPhoenixStageName(int stage) {
        return getPoundPhoenixStageShortName(stage) + " Pound Phoenix";
    }

    public static String getPoundPhoenixStageShortName(int stage) {
        // Stages at or above 6 share the top name, and anything below 2 uses the stage 1 name.
        if (stage >= 6) return "1080";
        if (stage == 5) return "720";
        if (stage == 4) return "360";
        if (stage == 3) return "108";
        if (stage == 2) return "72";
        return "36";
    }

    // ---- client export ----

    /** Snapshot read by GuiHakiProgress and HakiSystemClientState. */
    public static NBTTagCompound exportForClient(EntityPlayer player) {
        NBTTagCompound out = new NBTTagCompound();
        if (player == null) return out;
        out.func_74778_a("PlayerName", player.func_70005_c_());
        out.func_74757_a("SetupComplete", isSetupComplete(player));
        out.func_74757_a("SystemEnabled", isSystemEnabled(player));
        out.func_74757_a("Hardening", hasHardening(player));
        out.func_74768_a("HardeningLevel", HARDENING_LEVEL);

        // The Sword Style bank is read once and copied into each track as SharedSwordExp, since it
        // can pay toward any track's levels.
        long swordBank = getSwordStyleExp(player);
        NBTTagCompound tracks = new NBTTagCompound();
        for (int i = 0; i < TRACK_IDS.length; i++) {
            String id = TRACK_IDS[i];
            boolean unlocked = isTrackUnlocked(player, id);
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74757_a("Unlocked", unlocked);
            tag.func_74757_a("UnlockReady", canClaimNaturalTrackUnlock(player, id));
            tag.func_74768_a("Level", getMasteryLevel(player, id));
            tag.func_74772_a("Exp", getMasteryExp(player, id));
            tag.func_74772_a("SharedSwordExp", swordBank);
            tag.func_74772_a("AutoProgress", getMasteryAutoProgress(player, id));
            tag.func_74772_a("AutoRequired", getMasteryAutoRequired(player, id));
            tag.func_74776_a("KiMultiplier", HakiMasteryBenefits.getKiCostMultiplier(player, id));
            tag.func_74768_a("Purchasable", getPurchasableMasteryLevels(player, id, MAX_LEVEL));
            tag.func_74757_a("CanPurchase", canPurchaseMasteryLevel(player, id));
            if ("armament".equals(id)) {
                tag.func_74772_a("AwakeningProgress", getArmamentAwakeningProgress(player));
                tag.func_74772_a("AwakeningRequired", ARMAMENT_AWAKENING_REQUIRED);
            }
            tag.func_74778_a("UnlockRequirement", unlockRequirement(id));
            tracks.func_74782_a(id, tag);
        }
        out.func_74782_a("Tracks", tracks);

        NBTTagCompound sword = new NBTTagCompound();
        sword.func_74768_a("Level", getSwordStyleLevel(player));
        sword.func_74772_a("Exp", swordBank);
        sword.func_74772_a("AutoProgress", getSwordStyleAutoProgress(player));
        sword.func_74772_a("AutoRequired", getSwordStyleAutoRequired(player));
        out.func_74782_a("SwordStyle", sword);

        NBTTagCompound techniques = new NBTTagCompound();
        for (int i = 0; i < TECHNIQUE_IDS.length; i++) {
            String id = TECHNIQUE_IDS[i];
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74757_a("Unlocked", isTechniqueUnlocked(player, id));
            tag.func_74757_a("Ready", HakiSkillGate.canUse(player, id));
            tag.func_74768_a("Rank", getTechniqueRank(player, id));
            tag.func_74772_a("Exp", getTechniqueExp(player, id));
            tag.func_74772_a("Required", getTechniqueExpRequired(player, id));
            tag.func_74772_a("AutoProgress", getTechniqueAutoProgress(player, id));
            tag.func_74772_a("AutoRequired", getTechniqueAutoRequired(player, id));
            tag.func_74772_a("TotalExp", getTechniqueTotalExp(player, id));
            tag.func_74778_a("Requirement", HakiSkillGate.getRequirementText(player, id));
            tag.func_74757_a("HakiGateMet", HakiSkillGate.hasHakiAndDependencyRequirements(player, id));
            tag.func_74757_a("CanPurchase", canPurchaseTechniqueRank(player, id));
            tag.func_74757_a("CanUnlockEarly", canPurchaseTechniqueUnlock(player, id));
            tag.func_74772_a("UnlockCost", HakiSkillGate.getEarlyUnlockCost(id));
            tag.func_74768_a("RequiredSwordLevel", HakiSkillGate.getRequiredSwordStyleLevel(id));
            if (isPoundPhoenixTechnique(id)) {
                int stage = getPoundPhoenixStage(player);
                tag.func_74768_a("PoundPhoenixStage", stage);
                tag.func_74768_a("PoundPhoenixMaxStage", POUND_PHOENIX_MAX_STAGE);
                tag.func_74778_a("PoundPhoenixStageName", getPoundPhoenixStageName(stage));
                // Next-stage keys are left out at stage 6, so their absence marks the last stage.
                if (stage < POUND_PHOENIX_MAX_STAGE) {
                    tag.func_74772_a("PoundPhoenixNextStageCost", getTechniqueExpRequired(player, id));
                    tag.func_74778_a("PoundPhoenixNextStageName", getPoundPhoenixStageName(stage + 1));
                }
            }
            techniques.func_74782_a(id, tag);
        }
        out.func_74782_a("Techniques", techniques);
        return out;
    }

    private static String unlockRequirement(String track) {
        // Any id other than armament and ryuo gets the Conqueror's text.
        if ("armament".equals(track)) return "Train with an uncoated weapon to awaken Armament";
        if ("ryuo".equals(track)) return "Needs Armament Lv." + RYUO_UNLOCK_ARMAMENT_LEVEL;
        return "Needs Armament Lv." + CONQUEROR_UNLOCK_ARMAMENT_LEVEL + " + Ryuo Lv." + CONQUEROR_UNLOCK_RYUO_LEVEL;
    }

    // ---- internals ----

    private static void refreshTechniques(EntityPlayer player) {
        // Level and unlock setters route through here so HakiSkillGate reruns its natural unlock
        // pass after their change.
        HakiSkillGate.refreshNaturalUnlocks(player);
    }

    private static int maxLevel(int kind) {
        return kind == TECHNIQUE ? MAX_RANK : MAX_LEVEL;
    }

    /** Track: 50 + 5/level (Lv.25 at 2,750 lifetime, Lv.100 at 29,750). Sword Style: 60 + 4/level. */
    private static long cost(int kind, int level) {
        // Negative levels cost the same as Lv.0. Levels at the cap cost 0, which the purchase
        // loops use as their stop.
        level = Math.max(0, level);
        if (level >= maxLevel(kind)) return 0L;
        // The rank indexes the cost table directly; the cap check above keeps it within 0-2.
        if (kind == TECHNIQUE) return TECHNIQUE_RANK_COST[level];
        return kind == SWORD ? 60L + 4L * level : 50L + 5L * level;
    }

    private static long floor(int kind, int level) {
        // Sum of the costs below the level. E.g. track Lv.25 sums 50 through 170 to 2,750, and
        // Sword Style Lv.2 is 60 + 64 = 124.
        int target = clamp(level, 0, maxLevel(kind));
        long sum = 0L;
        for (int i = 0; i < target; i++) sum += cost(kind, i);
        return sum;
    }

    /**
     * Walks up while the lifetime covers the next floor. E.g. a track lifetime of 120 passes 50
     * and 105 but not 165, giving Lv.2.
     */
    private static int natural(int kind, long lifetime) {
        int level = 0;
        long floor = 0L;
        while (level < maxLevel(kind)) {
            long next = floor + cost(kind, level);
            if (lifetime < next) break;
            floor = next;
            level++;
        }
        return level;
    }

    private static int level(NBTTagCompound tag, int kind) {
        // Stored levels outside the kind's range are read clamped.
        return clamp(tag.func_74762_e("Level"), 0, maxLevel(kind));
    }

    /** Sets the level and keeps the lifetime total inside that level's band so it does not drift back. */
    private static int setLevel(NBTTagCompound tag, int kind, int level) {
        int result = clamp(level, 0, maxLevel(kind));
        // The lifetime is raised to the new level's floor and, below the cap, lowered to one under
        // the next floor. E.g. track Lv.25 turns a lifetime of 5,000 into 2,924 (2,750 + 175 - 1)
        // and a lifetime of 0 into 2,750.
        long total = Math.max(tag.func_74763_f("TotalExp"), floor(kind, result));
        if (result < maxLevel(kind)) total = Math.min(total, floor(kind, result + 1) - 1L);
        tag.func_74768_a("Level", result);
        tag.func_74772_a("TotalExp", total);
        return result;
    }

    private static long addExp(NBTTagCompound tag, int kind, long lifetimeAmount, long bankAmount) {
        // The bank never goes below 0, even with a negative amount.
        if (bankAmount != 0L) tag.func_74772_a("Exp", Math.max(0L, safeAdd(tag.func_74763_f("Exp"), bankAmount)));
        if (lifetimeAmount > 0L) {
            long total = safeAdd(tag.func_74763_f("TotalExp"), lifetimeAmount);
            tag.func_74772_a("TotalExp", total);
            int natural = natural(kind, total);
            // The level only moves up here, so bought levels above the natural one are kept.
            if (natural > level(tag, kind)) tag.func_74768_a("Level", natural);
        }
        return tag.func_74763_f("Exp");
    }

    private static long autoProgress(NBTTagCompound tag, int kind) {
        int level = level(tag, kind);
        long required = cost(kind, level);
        if (required <= 0L) return 0L;
        // Lifetime past the current floor, clamped to the step cost. E.g. track Lv.2 with 120
        // lifetime shows 15 of 60, and a level bought ahead of the lifetime shows 0.
        return clamp(tag.func_74763_f("TotalExp") - floor(kind, level), 0L, required);
    }

    private static long nextTechniqueCost(String id, int rank, int stage) {
        if (rank < MAX_RANK) return cost(TECHNIQUE, rank);
        if (isPoundPhoenixTechnique(id) && stage < POUND_PHOENIX_MAX_STAGE) return poundPhoenixTierCost();
        return 0L;
    }

    /** Average of the first three rank costs, as the GUI and HUD compute it. */
    private static long poundPhoenixTierCost() {
        // (300 + 900 + 2,000) / 3 = 1,066 with integer division; the floor of 1 keeps a tier from
        // ever being free.
        return Math.max(1L, (cost(TECHNIQUE, 0) + cost(TECHNIQUE, 1) + cost(TECHNIQUE, 2)) / 3L);
    }

    private static long poundPhoenixStageStart(int stage) {
        if (stage <= 1) return 0L;
        if (stage <= 4) return floor(TECHNIQUE, stage - 1);
        // Stages 2-4 start at the rank floors 300, 1,200 and 3,200. Stages 5 and 6 add one or two
        // tiers to 3,200, and higher stages count as 6.
        return floor(TECHNIQUE, MAX_RANK) + poundPhoenixTierCost() * (Math.min(stage, POUND_PHOENIX_MAX_STAGE) - 4);
    }

    private static boolean migrate(EntityPlayer player, NBTTagCompound root) {
        // Version is written before setLegacyLevel runs; otherwise its data call would still see
        // old data and call migrate again.
        root.func_74768_a(TAG_VERSION, DATA_VERSION);
        int legacy = readLegacyTag(player);
        // With no legacy level there is nothing to apply, but the version is already bumped, so
        // ensureMigrated skips the player next time.
        if (legacy <= 0) return false;
        setLegacyLevel(player, legacy);
        return true;
    }

    /** The pre-track Haki level (0-4), from PlayerPersisted or the entity data. */
    private static int readLegacyTag(EntityPlayer player) {
        NBTTagCompound entity = player.getEntityData();
        if (entity == null) return 0;
        NBTTagCompound persisted = entity.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        int level = persisted.func_74762_e(WeaponHakiHelper.TAG_LEVEL_LEGACY);
        // The persisted copy is preferred; the entity data is read only when the persisted value
        // is not above 0.
        if (level <= 0) level = entity.func_74762_e(WeaponHakiHelper.TAG_LEVEL_LEGACY);
        return WeaponHakiHelper.clampLevel(level);
    }

    private static NBTTagCompound root(EntityPlayer player, boolean create) {
        if (player == null) return null;
        NBTTagCompound entity = player.getEntityData();
        if (entity == null) return null;
        // Checks that the tag is a compound (NBT type 10) before reading. Without create, a
        // missing compound returns null instead of adding one.
        if (!entity.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)) {
            if (!create) return null;
            entity.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        NBTTagCompound persisted = entity.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        if (!persisted.func_150297_b(TAG_ROOT, 10)) {
            if (!create) return null;
            persisted.func_74782_a(TAG_ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_ROOT);
    }

    /** Writable root, migrated to the current version first. */
    private static NBTTagCompound data(EntityPlayer player) {
        NBTTagCompound root = root(player, true);
        // Every write path goes through here, so old data is migrated before anything is changed.
        if (root != null && root.func_74762_e(TAG_VERSION) < DATA_VERSION) migrate(player, root);
        return root;
    }

    private static NBTTagCompound read(EntityPlayer player, String group, String id) {
        NBTTagCompound root = root(player, false);
        // A missing root or an empty id returns a detached empty compound, so reads default to 0
        // and false and never touch player data.
        if (root == null || (id != null && id.length() <= 0)) return new NBTTagCompound();
        NBTTagCompound tag = root.func_74775_l(group);
        return id == null ? tag : tag.func_74775_l(id);
    }

    private static NBTTagCompound write(EntityPlayer player, String group, String id) {
        NBTTagCompound root = data(player);
        // Without a player or entity data the returned compound is detached, so writes to it are
        // lost.
        if (root == null) return new NBTTagCompound();
        NBTTagCompound tag = child(root, group);
        return id == null ? tag : child(tag, id);
    }

    private static NBTTagCompound child(NBTTagCompound parent, String key) {
        if (!parent.func_150297_b(key, 10)) parent.func_74782_a(key, new NBTTagCompound());
        return parent.func_74775_l(key);
    }

    private static String norm(String s) {
        // E.g. " Lion's-Requiem " becomes lions_requiem, and null becomes the empty string.
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_').replace("'", "");
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static long clamp(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static long safeAdd(long a, long b) {
        // Saturates at Long.MAX_VALUE on positive overflow; a negative b is added as it is.
        if (b > 0L && a > Long.MAX_VALUE - b) return Long.MAX_VALUE;
        return a + b;
    }
}
