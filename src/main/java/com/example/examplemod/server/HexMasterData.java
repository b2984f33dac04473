/*
 * Stores each player's mentor progress in the player's entity NBT, under PlayerPersisted then
 * HexMasters, with a Masters compound keyed by normalized id beside a CurrentMaster id. The
 * accessors that take a create flag build that chain of compounds on demand and turn any exception
 * into null. getMaster passes every entry through clampStoredValues on read, so callers see a
 * clamped rank, friendship, lesson count and rank-up fields. Rank advances only through setRank or
 * completeRankUpTest, completion is derived from rank and friendship, and reaching rank 4 forces
 * the full mastered state. exportForClient syncs, copies and trims this data, overlays locked
 * global masters from HexMasterGlobalData, and adds summary fields.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class HexMasterData {

    /**
     * Key of the compound inside the player's entity data that holds everything below; HexMasters
     * lives inside it.
     */
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    public static final String TAG_HEX_MASTERS = "HexMasters";
    public static final String TAG_CURRENT_MASTER = "CurrentMaster";
    public static final String TAG_MASTERS = "Masters";

    public static final String TAG_DISPLAY_NAME = "DisplayName";
    public static final String TAG_SOURCE_TYPE = "SourceType";
    public static final String TAG_SOURCE_NAME = "SourceName";
    public static final String TAG_ICON_TYPE = "IconType";
    public static final String TAG_ICON_KEY = "IconKey";
    public static final String TAG_UNLOCKED = "Unlocked";
    public static final String TAG_FRIENDSHIP = "Friendship";
    public static final String TAG_COMPLETION = "Completion";
    public static final String TAG_LESSONS_COMPLETE = "LessonsComplete";
    public static final String TAG_LESSONS_MAX = "LessonsMax";
    public static final String TAG_MASTERED = "Mastered";
    public static final String TAG_LAST_REASON = "LastReason";

    public static final String TAG_RANK = "Rank";
    public static final String TAG_RANK_NAME = "RankName";
    public static final String TAG_RANK_UP_READY = "RankUpReady";
    public static final String TAG_RANK_UP_TYPE = "RankUpType";
    public static final String TAG_RANK_UP_VALUE = "RankUpValue";
    public static final String TAG_RANK_UP_LABEL = "RankUpLabel";

    public static final String TAG_HAKI_REQUIREMENT_TRACK = "HakiRequirementTrack";
    public static final String TAG_HAKI_REQUIREMENT_LEVEL = "HakiRequirementLevel";
    public static final String TAG_HAKI_REQUIREMENT_LABEL = "HakiRequirementLabel";

    public static final String TAG_TECHNIQUE_REQUIREMENT_ID = "TechniqueRequirementId";
    public static final String TAG_TECHNIQUE_REQUIREMENT_RANK = "TechniqueRequirementRank";
    public static final String TAG_TECHNIQUE_REQUIREMENT_LABEL = "TechniqueRequirementLabel";

    public static final String TAG_PORTRAIT_NBT = "PortraitNBT";
    public static final String TAG_PORTRAIT_ENTITY_CLASS = "PortraitEntityClass";
    public static final String TAG_PORTRAIT_UPDATED = "PortraitUpdated";

    /**
     * Top-level keys removed from a portrait snapshot only at its root level, before it is stored,
     * returned or exported.
     */
    private static final String[] PORTRAIT_ROOT_BLOAT_KEYS = new String[] {
        "Tab0", "Tab1", "Tab2", "Tab3", "Tab4", "Tab5", "Tab6", "Tab7", "Tab8", "Tab9",
        "Advanced", "AI", "Job", "Role", "Transform", "Availability", "NearbyNPCs",
        "LinkedNpc", "HomeData"
    };

    /**
     * Keys removed at every nesting depth of a portrait snapshot, the root included, by the
     * recursive strip.
     */
    private static final String[] PORTRAIT_DEEP_BLOAT_KEYS = new String[] {
        "Script", "Scripts", "ScriptedData", "StoredData", "TempData", "Timers"
    };

    // Friendship is stored as 0-100 progress toward the next rank only.
    public static final int MIN_PERCENT = 0;
    public static final int MAX_PERCENT = 100;

    // Rank ladder. Ranks are the authoritative progression;
    // friendship is only 0-100 progress toward the next rank.
    public static final int RANK_NEW = 0;
    public static final int RANK_STUDENT = 1;
    public static final int RANK_TRUSTED = 2;
    public static final int RANK_CLOSE_ALLY = 3;
    public static final int RANK_MASTERED = 4;
    /**
     * Also the divisor in getRankThreshold and updateOverallCompletion, so each rank step is worth
     * 25 completion points.
     */
    public static final int MAX_RANK = RANK_MASTERED;

    /**
     * Matches a section sign followed by one color or format character, in either case, so
     * cleanDisplayName can drop them.
     */
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("(?i)\\u00a7[0-9a-fklmnor]");
    /**
     * Any run of characters outside lowercase letters, digits and underscore becomes a single
     * underscore in normalizeId.
     */
    private static final Pattern BAD_ID_PATTERN = Pattern.compile("[^a-z0-9_]+");
    /**
     * Collapses consecutive underscores so that spaces, dashes and bad characters side by side
     * leave only one separator.
     */
    private static final Pattern UNDERSCORE_PATTERN = Pattern.compile("_+");

    private HexMasterData() {}

    /**
     * Returns the PlayerPersisted compound, adding an empty one first only when create is true; it
     * returns null for a null player, missing entity data, an absent compound with create false,
     * or any exception.
     */
    public static NBTTagCompound getPlayerPersisted(EntityPlayer player, boolean create) {
        if (player == null) {
            return null;
        }

        NBTTagCompound root = player.getEntityData();
        if (root == null) {
            return null;
        }

        try {
            if (!root.func_74764_b(TAG_PLAYER_PERSISTED)) {
                if (!create) {
                    return null;
                }
                root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
            }
            return root.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks into HexMasters and, with create, also makes sure the Masters child exists. With
     * create false and Masters absent it still returns the HexMasters root rather than null, so
     * getMastersMap checks for Masters again.
     */
    public static NBTTagCompound getHexMasters(EntityPlayer player, boolean create) {
        NBTTagCompound persisted = getPlayerPersisted(player, create);
        if (persisted == null) {
            return null;
        }

        try {
            if (!persisted.func_74764_b(TAG_HEX_MASTERS)) {
                if (!create) {
                    return null;
                }
                persisted.func_74782_a(TAG_HEX_MASTERS, new NBTTagCompound());
            }

            NBTTagCompound root = persisted.func_74775_l(TAG_HEX_MASTERS);

            if (!root.func_74764_b(TAG_MASTERS)) {
                if (!create) {
                    return root;
                }
                root.func_74782_a(TAG_MASTERS, new NBTTagCompound());
            }

            return root;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the Masters compound whose keys are normalized master ids; null when any level is
     * missing and create is false.
     */
    public static NBTTagCompound getMastersMap(EntityPlayer player, boolean create) {
        NBTTagCompound root = getHexMasters(player, create);
        if (root == null) {
            return null;
        }

        try {
            if (!root.func_74764_b(TAG_MASTERS)) {
                if (!create) {
                    return null;
                }
                root.func_74782_a(TAG_MASTERS, new NBTTagCompound());
            }
            return root.func_74775_l(TAG_MASTERS);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The lookup key is normalizeId(idOrName), so "Old Man" and "old_man" reach the same entry; an
     * id that normalizes to empty returns null. A new entry starts at rank 0, friendship 0 and
     * four lessons, with its display, source and icon names all set to the cleaned input.
     */
    public static NBTTagCompound getMaster(EntityPlayer player, String idOrName, boolean create) {
        String id = normalizeId(idOrName);
        if (id.length() <= 0) {
            return null;
        }

        NBTTagCompound map = getMastersMap(player, create);
        if (map == null) {
            return null;
        }

        try {
            if (!map.func_74764_b(id)) {
                if (!create) {
                    return null;
                }

                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74778_a(TAG_DISPLAY_NAME, cleanDisplayName(idOrName));
                tag.func_74778_a(TAG_SOURCE_TYPE, "custom");
                tag.func_74778_a(TAG_SOURCE_NAME, cleanDisplayName(idOrName));
                tag.func_74778_a(TAG_ICON_TYPE, "name");
                tag.func_74778_a(TAG_ICON_KEY, cleanDisplayName(idOrName));
                tag.func_74757_a(TAG_UNLOCKED, true);
                tag.func_74768_a(TAG_FRIENDSHIP, 0);
                tag.func_74768_a(TAG_COMPLETION, 0);
                tag.func_74768_a(TAG_LESSONS_COMPLETE, 0);
                tag.func_74768_a(TAG_LESSONS_MAX, RANK_MASTERED);
                tag.func_74768_a(TAG_RANK, RANK_NEW);
                tag.func_74778_a(TAG_RANK_NAME, getRankName(RANK_NEW));
                tag.func_74757_a(TAG_RANK_UP_READY, false);
                tag.func_74778_a(TAG_RANK_UP_TYPE, "");
                tag.func_74768_a(TAG_RANK_UP_VALUE, 0);
                tag.func_74778_a(TAG_RANK_UP_LABEL, "");
                tag.func_74757_a(TAG_MASTERED, false);
                map.func_74782_a(id, tag);
            }

            // Every read goes through clampStoredValues, which writes back clamped values, so even
            // a lookup with create false can change the stored tag.
            NBTTagCompound tag = map.func_74775_l(id);
            clampStoredValues(tag);
            return tag;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Creates or fetches the entry through getMaster, then refreshes its source fields. An empty
     * display name falls back to the cleaned id, and an empty source name falls back to the
     * display name.
     */
    public static NBTTagCompound getOrCreateMaster(EntityPlayer player, String idOrName, String sourceType, String sourceName, String displayName) {
        NBTTagCompound tag = getMaster(player, idOrName, true);
        if (tag == null) {
            return null;
        }

        String safeDisplay = cleanDisplayName(displayName);
        String safeSource = cleanDisplayName(sourceName);

        if (safeDisplay.length() <= 0) {
            safeDisplay = cleanDisplayName(idOrName);
        }
        if (safeSource.length() <= 0) {
            safeSource = safeDisplay;
        }

        // The display name is replaced when it is empty, or when it still equals the cleaned id
        // set at creation. For example, an entry created from "old_man" shows "old man" until a
        // call passes "Old Master", and a later custom name is kept.
        if (!tag.func_74764_b(TAG_DISPLAY_NAME) || tag.func_74779_i(TAG_DISPLAY_NAME).length() <= 0) {
            tag.func_74778_a(TAG_DISPLAY_NAME, safeDisplay);
        }

        if (safeDisplay.length() > 0 && cleanDisplayName(idOrName).equals(tag.func_74779_i(TAG_DISPLAY_NAME))) {
            tag.func_74778_a(TAG_DISPLAY_NAME, safeDisplay);
        }

        // Source type and source name are always overwritten; icon type and key below are only
        // filled when absent, so an icon set elsewhere survives.
        tag.func_74778_a(TAG_SOURCE_TYPE, safe(sourceType, "custom"));
        tag.func_74778_a(TAG_SOURCE_NAME, safeSource);

        if (!tag.func_74764_b(TAG_ICON_TYPE)) {
            tag.func_74778_a(TAG_ICON_TYPE, "name");
        }
        if (!tag.func_74764_b(TAG_ICON_KEY)) {
            tag.func_74778_a(TAG_ICON_KEY, safeDisplay);
        }

        tag.func_74757_a(TAG_UNLOCKED, true);
        clampStoredValues(tag);
        return tag;
    }

    /**
     * Returns the stored id, or "" when there is no HexMasters data or no current master; it never
     * creates data.
     */
    public static String getCurrentMasterId(EntityPlayer player) {
        NBTTagCompound root = getHexMasters(player, false);
        if (root == null || !root.func_74764_b(TAG_CURRENT_MASTER)) {
            return "";
        }
        return root.func_74779_i(TAG_CURRENT_MASTER);
    }

    /**
     * Stores the normalized form so it matches the keys in Masters; an input that normalizes to
     * empty leaves the current id unchanged.
     */
    public static void setCurrentMasterId(EntityPlayer player, String idOrName) {
        NBTTagCompound root = getHexMasters(player, true);
        if (root == null) {
            return;
        }

        String id = normalizeId(idOrName);
        if (id.length() <= 0) {
            return;
        }

        root.func_74778_a(TAG_CURRENT_MASTER, id);
    }

    public static void clearCurrentMaster(EntityPlayer player) {
        NBTTagCompound root = getHexMasters(player, false);
        if (root == null) {
            return;
        }
        try {
            root.func_82580_o(TAG_CURRENT_MASTER);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true only when an existing entry was removed; the current master is cleared as well
     * when it pointed at that entry.
     */
    public static boolean removeMaster(EntityPlayer player, String idOrName) {
        String id = normalizeId(idOrName);
        if (id.length() <= 0) {
            return false;
        }

        NBTTagCompound map = getMastersMap(player, false);
        if (map == null || !map.func_74764_b(id)) {
            return false;
        }

        try {
            map.func_82580_o(id);
            if (id.equals(getCurrentMasterId(player))) {
                clearCurrentMaster(player);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Only resets an existing entry, since the lookup uses create false; the entry still passes
     * through clampStoredValues first.
     */
    public static boolean resetMasterProgress(EntityPlayer player, String idOrName) {
        NBTTagCompound tag = getMaster(player, idOrName, false);
        if (tag == null) {
            return false;
        }

        resetProgress(tag);
        return true;
    }

    /**
     * Returns how many entries were reset; ids come from listMasterIds, so the order is sorted.
     */
    public static int resetAllMasterProgress(EntityPlayer player) {
        List<String> ids = listMasterIds(player);
        NBTTagCompound map = getMastersMap(player, false);
        if (map == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (map.func_74764_b(id)) {
                resetProgress(map.func_74775_l(id));
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces Masters with an empty compound and drops CurrentMaster, keeping HexMasters itself;
     * false when there is no HexMasters data or on any exception.
     */
    public static boolean clearAllMasters(EntityPlayer player) {
        NBTTagCompound root = getHexMasters(player, false);
        if (root == null) {
            return false;
        }

        try {
            root.func_82580_o(TAG_CURRENT_MASTER);
            root.func_74782_a(TAG_MASTERS, new NBTTagCompound());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the entry to rank 0 with zero friendship, completion and lessons, and removes
     * LastReason. LessonsMax is only raised to at least 4, never lowered. Other fields, such as
     * the source, icon, requirement and portrait data, are left untouched.
     */
    public static void resetProgress(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }

        tag.func_74768_a(TAG_FRIENDSHIP, 0);
        tag.func_74768_a(TAG_COMPLETION, 0);
        tag.func_74768_a(TAG_LESSONS_COMPLETE, 0);
        tag.func_74768_a(TAG_LESSONS_MAX, Math.max(tag.func_74762_e(TAG_LESSONS_MAX), RANK_MASTERED));
        tag.func_74768_a(TAG_RANK, RANK_NEW);
        tag.func_74778_a(TAG_RANK_NAME, getRankName(RANK_NEW));
        tag.func_74757_a(TAG_RANK_UP_READY, false);
        tag.func_74778_a(TAG_RANK_UP_TYPE, "");
        tag.func_74768_a(TAG_RANK_UP_VALUE, 0);
        tag.func_74778_a(TAG_RANK_UP_LABEL, "");
        tag.func_74757_a(TAG_MASTERED, false);
        tag.func_82580_o(TAG_LAST_REASON);
        updateOverallCompletion(tag);
        updateMastered(tag);
    }

    /**
     * Bounds a value to the 0-100 friendship and completion range; for example -5 becomes 0 and
     * 140 becomes 100.
     */
    public static int clampPercent(int value) {
        if (value < MIN_PERCENT) {
            return MIN_PERCENT;
        }
        if (value > MAX_PERCENT) {
            return MAX_PERCENT;
        }
        return value;
    }

    public static int getFriendship(NBTTagCompound tag) {
        if (tag == null) {
            return MIN_PERCENT;
        }
        return clampPercent(tag.func_74762_e(TAG_FRIENDSHIP));
    }

    /**
     * At rank 4, or with the Mastered flag set, the value is ignored and the mastered state is
     * written again, returning 100. Otherwise the friendship is stored clamped, and RankUpReady
     * becomes true exactly when it reaches 100.
     */
    public static int setFriendship(NBTTagCompound tag, int value) {
        if (tag == null) {
            return MIN_PERCENT;
        }

        int rank = getRank(tag);
        if (rank >= RANK_MASTERED || tag.func_74767_n(TAG_MASTERED)) {
            setMasteredState(tag);
            return MAX_PERCENT;
        }

        int safe = clampPercent(value);
        tag.func_74768_a(TAG_FRIENDSHIP, safe);
        tag.func_74757_a(TAG_RANK_UP_READY, safe >= MAX_PERCENT);
        updateOverallCompletion(tag);
        updateMastered(tag);
        return tag.func_74762_e(TAG_FRIENDSHIP);
    }

    /**
     * A zero or negative amount always goes through setFriendship, which can clear RankUpReady
     * once friendship drops below 100. A positive amount on a mastered entry changes nothing.
     */
    public static int addFriendship(NBTTagCompound tag, int amount) {
        if (tag == null) {
            return MIN_PERCENT;
        }
        if (amount <= 0) {
            return setFriendship(tag, getFriendship(tag) + amount);
        }

        if (isMastered(tag)) {
            return getFriendship(tag);
        }

        // When the entry is already waiting for a rank-up test, friendship is pinned at 100 and
        // the flag kept. For example, RankUpReady true with friendship 60 plus 5 gives 100, not
        // 65.
        if (isRankUpReady(tag)) {
            tag.func_74768_a(TAG_FRIENDSHIP, MAX_PERCENT);
            tag.func_74757_a(TAG_RANK_UP_READY, true);
            updateOverallCompletion(tag);
            return MAX_PERCENT;
        }

        return setFriendship(tag, getFriendship(tag) + amount);
    }

    /**
     * Computes completion on the spot only when the key is missing; otherwise it returns the
     * stored value clamped.
     */
    public static int getCompletion(NBTTagCompound tag) {
        if (tag == null) {
            return MIN_PERCENT;
        }

        if (!tag.func_74764_b(TAG_COMPLETION)) {
            updateOverallCompletion(tag);
        }

        return clampPercent(tag.func_74762_e(TAG_COMPLETION));
    }

    /**
     * After storing the clamped value, updateMastered runs; below rank 4 it recomputes Completion
     * from rank and friendship through updateOverallCompletion.
     */
    public static int setCompletion(NBTTagCompound tag, int value) {
        if (tag == null) {
            return MIN_PERCENT;
        }

        int safe = clampPercent(value);
        tag.func_74768_a(TAG_COMPLETION, safe);
        updateMastered(tag);
        return safe;
    }

    public static int addCompletion(NBTTagCompound tag, int amount) {
        if (tag == null) {
            return MIN_PERCENT;
        }
        return setCompletion(tag, getCompletion(tag) + amount);
    }

    /**
     * The limit is at least 4, one lesson per rank step; a completed count above the new limit is
     * lowered to it.
     */
    public static int setLessonsMax(NBTTagCompound tag, int max) {
        if (tag == null) {
            return 0;
        }

        int safe = Math.max(RANK_MASTERED, max);
        tag.func_74768_a(TAG_LESSONS_MAX, safe);
        if (tag.func_74762_e(TAG_LESSONS_COMPLETE) > safe && safe > 0) {
            tag.func_74768_a(TAG_LESSONS_COMPLETE, safe);
        }
        updateOverallCompletion(tag);
        updateMastered(tag);
        return safe;
    }

    /**
     * A positive lesson number marks lessons up to that number; zero or a negative number means
     * the next lesson. The count never goes down and is capped at LessonsMax when that is
     * positive. With 2 done and a limit of 4, lesson 0 gives 3, lesson 1 keeps 2, and lesson 9
     * gives 4.
     */
    public static int completeLesson(NBTTagCompound tag, int lesson) {
        if (tag == null) {
            return 0;
        }

        int current = Math.max(0, tag.func_74762_e(TAG_LESSONS_COMPLETE));
        int max = Math.max(0, tag.func_74762_e(TAG_LESSONS_MAX));
        int requested = lesson > 0 ? lesson : current + 1;
        int saved = Math.max(current, requested);

        if (max > 0 && saved > max) {
            saved = max;
        }

        tag.func_74768_a(TAG_LESSONS_COMPLETE, saved);
        updateMastered(tag);
        return saved;
    }

    /**
     * Maps a clamped friendship value onto the ladder in steps of 25: 0-24 gives 0, 25-49 gives 1,
     * 50-74 gives 2, 75-99 gives 3, and 100 gives 4.
     */
    public static int getRankFromFriendship(int friendship) {
        int safe = clampPercent(friendship);
        if (safe >= 100) {
            return 4;
        }
        if (safe >= 75) {
            return 3;
        }
        if (safe >= 50) {
            return 2;
        }
        if (safe >= 25) {
            return 1;
        }
        return 0;
    }

    /**
     * Rank scaled onto 0-100 by rank*100/4: rank 1 gives 25, rank 3 gives 75, and out-of-range
     * ranks are clamped first.
     */
    public static int getRankThreshold(int rank) {
        int safe = clampRank(rank);
        return clampPercent((safe * MAX_PERCENT) / MAX_RANK);
    }

    /**
     * Both branches give MAX_PERCENT, because friendship restarts at 0 for each rank and a rank-up
     * always needs the full 100.
     */
    public static int getNextRankThreshold(NBTTagCompound tag) {
        if (getRank(tag) >= MAX_RANK) {
            return MAX_PERCENT;
        }
        return MAX_PERCENT;
    }

    public static int getPreviousRankThreshold(NBTTagCompound tag) {
        return getRankThreshold(getRank(tag));
    }

    public static int clampRank(int rank) {
        if (rank < RANK_NEW) {
            return RANK_NEW;
        }
        if (rank > MAX_RANK) {
            return MAX_RANK;
        }
        return rank;
    }

    /**
     * Names match RANK_NEW through RANK_MASTERED; out-of-range input is clamped first, so -1 reads
     * "New Mentor" and 9 reads "Mastered".
     */
    public static String getRankName(int rank) {
        int safe = clampRank(rank);
        if (safe == 4) {
            return "Mastered";
        }
        if (safe == 3) {
            return "Close Ally";
        }
        if (safe == 2) {
            return "Trusted Student";
        }
        if (safe == 1) {
            return "Student";
        }
        return "New Mentor";
    }

    /**
     * Clamps the stored rank and also writes back the rank and its name, so this getter changes
     * the tag; a null tag reads as rank 0.
     */
    public static int getRank(NBTTagCompound tag) {
        if (tag == null) {
            return RANK_NEW;
        }

        int rank = clampRank(tag.func_74762_e(TAG_RANK));
        tag.func_74768_a(TAG_RANK, rank);
        tag.func_74778_a(TAG_RANK_NAME, getRankName(rank));
        return rank;
    }

    /**
     * True when the current rank is at or above the clamped requested rank; rank 0 is therefore
     * always unlocked.
     */
    public static boolean isRankUnlocked(NBTTagCompound tag, int rank) {
        return getRank(tag) >= clampRank(rank);
    }

    /**
     * Sets the rank directly, skipping the rank-up test, and clears any pending rank-up.
     */
    public static int setRank(NBTTagCompound tag, int rank) {
        if (tag == null) {
            return RANK_NEW;
        }

        int safe = clampRank(rank);
        tag.func_74768_a(TAG_RANK, safe);
        tag.func_74778_a(TAG_RANK_NAME, getRankName(safe));
        tag.func_74757_a(TAG_RANK_UP_READY, false);

        // Keep the lesson counter in step with the newly set rank.
        autoCompleteLessonsForRank(tag, safe);

        // Reaching rank 4 writes the full mastered state. A lower rank restarts friendship at 0
        // for the new rank and recomputes completion; for example, rank 2 gives (200+0)/4 = 50.
        if (safe >= RANK_MASTERED) {
            setMasteredState(tag);
        } else {
            tag.func_74768_a(TAG_FRIENDSHIP, MIN_PERCENT);
            tag.func_74757_a(TAG_MASTERED, false);
            updateOverallCompletion(tag);
            updateMastered(tag);
        }
        return safe;
    }

    /**
     * The stored rank is never changed here. At rank 4 it re-applies the mastered state; below
     * that it only sets RankUpReady when friendship is at 100 and clears it otherwise, then
     * refreshes completion and mastery.
     */
    public static int syncRankFromFriendship(NBTTagCompound tag) {
        if (tag == null) {
            return RANK_NEW;
        }

        if (getRank(tag) >= RANK_MASTERED) {
            setMasteredState(tag);
            return RANK_MASTERED;
        }

        if (getFriendship(tag) >= MAX_PERCENT) {
            tag.func_74768_a(TAG_FRIENDSHIP, MAX_PERCENT);
            tag.func_74757_a(TAG_RANK_UP_READY, true);
        } else {
            tag.func_74757_a(TAG_RANK_UP_READY, false);
        }

        updateOverallCompletion(tag);
        updateMastered(tag);
        return getRank(tag);
    }

    /**
     * Raises the completed lesson count to the rank, capped at LessonsMax; it never lowers the
     * count and does nothing when the limit is zero or negative.
     */
    public static void autoCompleteLessonsForRank(NBTTagCompound tag, int rank) {
        if (tag == null) {
            return;
        }

        int safeRank = clampRank(rank);
        int max = Math.max(0, tag.func_74762_e(TAG_LESSONS_MAX));
        if (max <= 0) {
            return;
        }

        int target = safeRank;
        if (target > max) {
            target = max;
        }

        if (tag.func_74762_e(TAG_LESSONS_COMPLETE) < target) {
            tag.func_74768_a(TAG_LESSONS_COMPLETE, target);
        }
    }

    /**
     * A pending rank-up is signalled by the flag or by full friendship; at rank 4 it is always
     * false because there is no next rank.
     */
    public static boolean isRankUpReady(NBTTagCompound tag) {
        if (tag == null) {
            return false;
        }
        if (getRank(tag) >= RANK_MASTERED) {
            return false;
        }
        return tag.func_74767_n(TAG_RANK_UP_READY) || getFriendship(tag) >= MAX_PERCENT;
    }

    /**
     * Advances exactly one rank when a rank-up is pending; otherwise it only refreshes derived
     * values and returns the unchanged rank. A non-empty reason is kept as LastReason.
     */
    public static int completeRankUpTest(NBTTagCompound tag, String reason) {
        if (tag == null) {
            return RANK_NEW;
        }

        int rank = getRank(tag);
        if (rank >= RANK_MASTERED) {
            setMasteredState(tag);
            return RANK_MASTERED;
        }

        if (!isRankUpReady(tag)) {
            updateOverallCompletion(tag);
            updateMastered(tag);
            return rank;
        }

        int nextRank = clampRank(rank + 1);
        tag.func_74768_a(TAG_RANK, nextRank);
        tag.func_74778_a(TAG_RANK_NAME, getRankName(nextRank));
        tag.func_74757_a(TAG_RANK_UP_READY, false);
        if (reason != null && reason.length() > 0) {
            tag.func_74778_a(TAG_LAST_REASON, reason);
        }

        // The completed lesson count is raised to at least the new rank. For example, going from
        // rank 2 to 3 with 1 lesson done stores 3, and friendship restarts at 0, giving completion
        // (300+0)/4 = 75.
        int maxLessons = Math.max(tag.func_74762_e(TAG_LESSONS_MAX), RANK_MASTERED);
        tag.func_74768_a(TAG_LESSONS_MAX, maxLessons);
        tag.func_74768_a(TAG_LESSONS_COMPLETE, Math.max(tag.func_74762_e(TAG_LESSONS_COMPLETE), nextRank));

        if (nextRank >= RANK_MASTERED) {
            setMasteredState(tag);
        } else {
            tag.func_74768_a(TAG_FRIENDSHIP, MIN_PERCENT);
            tag.func_74757_a(TAG_MASTERED, false);
            updateOverallCompletion(tag);
            updateMastered(tag);
        }
        return nextRank;
    }

    /**
     * Value is floored at 0, and type and label are trimmed, with null or blank stored as "". The
     * rank-up fields are only stored and read here; clampStoredValues fills them with defaults
     * when missing.
     */
    public static void setRankUpRequirement(NBTTagCompound tag, String type, int value, String label) {
        if (tag == null) {
            return;
        }
        tag.func_74778_a(TAG_RANK_UP_TYPE, safe(type, ""));
        tag.func_74768_a(TAG_RANK_UP_VALUE, Math.max(0, value));
        tag.func_74778_a(TAG_RANK_UP_LABEL, safe(label, ""));
    }

    public static String getRankUpType(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_RANK_UP_TYPE);
    }

    public static int getRankUpValue(NBTTagCompound tag) {
        return tag == null ? 0 : Math.max(0, tag.func_74762_e(TAG_RANK_UP_VALUE));
    }

    public static String getRankUpLabel(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_RANK_UP_LABEL);
    }

    /**
     * Same storage rules as the rank-up requirement: a trimmed track and label, with the level
     * floored at 0.
     */
    public static void setHakiRequirement(NBTTagCompound tag, String track, int level, String label) {
        if (tag == null) {
            return;
        }
        tag.func_74778_a(TAG_HAKI_REQUIREMENT_TRACK, safe(track, ""));
        tag.func_74768_a(TAG_HAKI_REQUIREMENT_LEVEL, Math.max(0, level));
        tag.func_74778_a(TAG_HAKI_REQUIREMENT_LABEL, safe(label, ""));
    }

    /**
     * Removes all three haki fields, so the getters then read "" and 0.
     */
    public static void clearHakiRequirement(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        tag.func_82580_o(TAG_HAKI_REQUIREMENT_TRACK);
        tag.func_82580_o(TAG_HAKI_REQUIREMENT_LEVEL);
        tag.func_82580_o(TAG_HAKI_REQUIREMENT_LABEL);
    }

    public static String getHakiRequirementTrack(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_HAKI_REQUIREMENT_TRACK);
    }

    public static int getHakiRequirementLevel(NBTTagCompound tag) {
        return tag == null ? 0 : Math.max(0, tag.func_74762_e(TAG_HAKI_REQUIREMENT_LEVEL));
    }

    public static String getHakiRequirementLabel(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_HAKI_REQUIREMENT_LABEL);
    }

    /**
     * Stores the technique id and label trimmed, with the required rank floored at 0.
     */
    public static void setTechniqueRequirement(NBTTagCompound tag, String technique, int rank, String label) {
        if (tag == null) {
            return;
        }
        tag.func_74778_a(TAG_TECHNIQUE_REQUIREMENT_ID, safe(technique, ""));
        tag.func_74768_a(TAG_TECHNIQUE_REQUIREMENT_RANK, Math.max(0, rank));
        tag.func_74778_a(TAG_TECHNIQUE_REQUIREMENT_LABEL, safe(label, ""));
    }

    /**
     * Removes the three technique fields; the getters below then read "" and 0.
     */
    public static void clearTechniqueRequirement(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        tag.func_82580_o(TAG_TECHNIQUE_REQUIREMENT_ID);
        tag.func_82580_o(TAG_TECHNIQUE_REQUIREMENT_RANK);
        tag.func_82580_o(TAG_TECHNIQUE_REQUIREMENT_LABEL);
    }

    public static String getTechniqueRequirementId(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_TECHNIQUE_REQUIREMENT_ID);
    }

    public static int getTechniqueRequirementRank(NBTTagCompound tag) {
        return tag == null ? 0 : Math.max(0, tag.func_74762_e(TAG_TECHNIQUE_REQUIREMENT_RANK));
    }

    public static String getTechniqueRequirementLabel(NBTTagCompound tag) {
        return tag == null ? "" : tag.func_74779_i(TAG_TECHNIQUE_REQUIREMENT_LABEL);
    }

    /**
     * Recomputes mastery from the rank before reading the flag, so a stale Mastered flag below
     * rank 4 is cleared first.
     */
    public static boolean isMastered(NBTTagCompound tag) {
        if (tag == null) {
            return false;
        }
        updateMastered(tag);
        return tag.func_74767_n(TAG_MASTERED);
    }

    public static void updateMastered(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }

        // Mastery follows rank alone; a stored Mastered flag is overwritten.
        int rank = getRank(tag);
        boolean mastered = rank >= RANK_MASTERED;
        if (mastered) {
            setMasteredState(tag);
        } else {
            tag.func_74757_a(TAG_MASTERED, false);
            updateOverallCompletion(tag);
        }
    }

    /**
     * Completion is (rank*100 + friendship)/4 with integer division, and 100 at rank 4. For
     * example, rank 2 with friendship 40 gives 240/4 = 60, and rank 3 with friendship 99 gives
     * 399/4 = 99.
     */
    public static void updateOverallCompletion(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }

        int rank = getRank(tag);
        int friendship = getFriendship(tag);
        if (rank >= RANK_MASTERED) {
            tag.func_74768_a(TAG_COMPLETION, 100);
            return;
        }

        int completion = clampPercent((rank * 100 + friendship) / MAX_RANK);
        tag.func_74768_a(TAG_COMPLETION, completion);
    }

    /**
     * Writes every field that defines mastery at once: rank 4 and its name, friendship and
     * completion at 100, LessonsMax and completed lessons raised to at least 4, no pending
     * rank-up, and the Mastered flag set.
     */
    private static void setMasteredState(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        tag.func_74768_a(TAG_RANK, RANK_MASTERED);
        tag.func_74778_a(TAG_RANK_NAME, getRankName(RANK_MASTERED));
        tag.func_74768_a(TAG_FRIENDSHIP, MAX_PERCENT);
        tag.func_74768_a(TAG_COMPLETION, 100);
        tag.func_74768_a(TAG_LESSONS_MAX, Math.max(tag.func_74762_e(TAG_LESSONS_MAX), RANK_MASTERED));
        tag.func_74768_a(TAG_LESSONS_COMPLETE, Math.max(tag.func_74762_e(TAG_LESSONS_COMPLETE), RANK_MASTERED));
        tag.func_74757_a(TAG_RANK_UP_READY, false);
        tag.func_74757_a(TAG_MASTERED, true);
    }

    /**
     * Stores a copy of the snapshot with bloat keys stripped, never the caller's compound, along
     * with the entity class name and the current time in milliseconds. A missing tag or snapshot,
     * a blank class name or any exception returns false.
     */
    public static boolean setPortraitSnapshot(NBTTagCompound tag, String entityClassName, NBTTagCompound snapshot) {
        if (tag == null || snapshot == null) {
            return false;
        }

        String clazz = safe(entityClassName, "");
        if (clazz.length() <= 0) {
            return false;
        }

        try {
            NBTTagCompound safeSnapshot = (NBTTagCompound) snapshot.func_74737_b();
            stripPortraitSnapshotBloat(safeSnapshot);
            tag.func_74778_a(TAG_PORTRAIT_ENTITY_CLASS, clazz);
            tag.func_74782_a(TAG_PORTRAIT_NBT, safeSnapshot);
            tag.func_74772_a(TAG_PORTRAIT_UPDATED, System.currentTimeMillis());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Both the snapshot compound and a non-empty entity class name must be present.
     */
    public static boolean hasPortraitSnapshot(NBTTagCompound tag) {
        return tag != null && tag.func_74764_b(TAG_PORTRAIT_NBT) && tag.func_74764_b(TAG_PORTRAIT_ENTITY_CLASS) && tag.func_74779_i(TAG_PORTRAIT_ENTITY_CLASS).length() > 0;
    }

    /**
     * Returns a stripped copy, so callers can change the result without touching stored data;
     * snapshots stored before stripping existed are cleaned in the copy too.
     */
    public static NBTTagCompound getPortraitSnapshot(NBTTagCompound tag) {
        if (!hasPortraitSnapshot(tag)) {
            return null;
        }
        try {
            NBTTagCompound out = (NBTTagCompound) tag.func_74775_l(TAG_PORTRAIT_NBT).func_74737_b();
            stripPortraitSnapshotBloat(out);
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String getPortraitEntityClass(NBTTagCompound tag) {
        if (tag == null || !tag.func_74764_b(TAG_PORTRAIT_ENTITY_CLASS)) {
            return "";
        }
        return tag.func_74779_i(TAG_PORTRAIT_ENTITY_CLASS);
    }

    public static void clearPortraitSnapshot(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        try {
            tag.func_82580_o(TAG_PORTRAIT_NBT);
            tag.func_82580_o(TAG_PORTRAIT_ENTITY_CLASS);
            tag.func_82580_o(TAG_PORTRAIT_UPDATED);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Strips bloat keys from every stored PortraitNBT snapshot of the player.
     * Returns the number of snapshots that changed. Safe to call repeatedly.
     */
    public static int trimPortraitSnapshots(EntityPlayer player) {
        // Unlike getPortraitSnapshot, this strips the stored snapshots in place; the count covers
        // only masters whose snapshot actually lost keys.
        NBTTagCompound map = getMastersMap(player, false);
        if (map == null) {
            return 0;
        }

        List<String> ids = listMasterIds(player);
        int changed = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (id == null || !map.func_74764_b(id)) {
                continue;
            }
            try {
                NBTTagCompound master = map.func_74775_l(id);
                // The snapshot is only touched when PortraitNBT passes the typed key check with id
                // 10, the same check the client export uses.
                if (master != null && master.func_150297_b(TAG_PORTRAIT_NBT, 10)) {
                    NBTTagCompound portrait = master.func_74775_l(TAG_PORTRAIT_NBT);
                    if (stripPortraitSnapshotBloat(portrait)) {
                        changed++;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return changed;
    }

    /**
     * Returns an empty list when there is no Masters data; the ids are sorted so callers walk
     * entries in a stable order.
     */
    public static List<String> listMasterIds(EntityPlayer player) {
        NBTTagCompound map = getMastersMap(player, false);
        if (map == null) {
            return new ArrayList<String>();
        }

        ArrayList<String> ids = new ArrayList<String>();
        try {
            Set keys = map.func_150296_c();
            for (Object keyObj : keys) {
                if (keyObj != null) {
                    ids.add(String.valueOf(keyObj));
                }
            }
        } catch (Throwable ignored) {
        }

        Collections.sort(ids);
        return ids;
    }

    /**
     * Averages the stored completion of every entry, rounding to the nearest integer. For example,
     * 50 and 75 give 62.5, which rounds to 63. Each entry is passed through clampStoredValues
     * first, so this also writes to the stored data.
     */
    public static int getAverageCompletion(EntityPlayer player) {
        List<String> ids = listMasterIds(player);
        if (ids.isEmpty()) {
            return 0;
        }

        NBTTagCompound map = getMastersMap(player, false);
        if (map == null) {
            return 0;
        }

        int total = 0;
        int count = 0;
        for (int i = 0; i < ids.size(); i++) {
            NBTTagCompound tag = map.func_74775_l(ids.get(i));
            if (tag == null) {
                continue;
            }
            clampStoredValues(tag);
            total += getCompletion(tag);
            count++;
        }

        if (count <= 0) {
            return 0;
        }

        return clampPercent(Math.round((float) total / (float) count));
    }

    /**
     * Runs syncRankFromFriendship on each stored entry, which refreshes rank-up flags and
     * completion without changing ranks, and returns how many entries it processed.
     */
    public static int syncAllRanks(EntityPlayer player) {
        List<String> ids = listMasterIds(player);
        NBTTagCompound map = getMastersMap(player, false);
        if (map == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (map.func_74764_b(id)) {
                syncRankFromFriendship(map.func_74775_l(id));
                count++;
            }
        }
        return count;
    }

    /**
     * Order matters. Entries are synced before copying so the copy carries fresh flags, and
     * stripping acts only on the copy. Locked placeholders are merged into the copy after that,
     * and AverageCompletion is read from stored data, so placeholders never enter the average.
     */
    public static NBTTagCompound exportForClient(EntityPlayer player) {
        syncAllRanks(player);
        NBTTagCompound out = new NBTTagCompound();
        NBTTagCompound root = getHexMasters(player, false);
        if (root != null) {
            try {
                // When copying fails the output falls back to an empty compound, so the client
                // still gets a Masters compound and the summary fields.
                out = (NBTTagCompound) root.func_74737_b();
                // Strip NPC bloat from the copied portrait snapshots before sending.
                trimPortraitSnapshotsInRoot(out);
            } catch (Throwable ignored) {
                out = new NBTTagCompound();
            }
        }

        if (!out.func_74764_b(TAG_MASTERS)) {
            out.func_74782_a(TAG_MASTERS, new NBTTagCompound());
        }

        mergeLockedGlobalMastersForClient(player, out);
        out.func_74768_a("AverageCompletion", getAverageCompletion(player));
        out.func_74778_a("PlayerName", player == null ? "" : player.func_70005_c_());
        out.func_74757_a("AdminTools", canUseAdminTools(player));
        return out;
    }

    /**
     * Asks the player's command permission check with level 2 and the name "hexmaster"; any
     * exception counts as no access.
     */
    private static boolean canUseAdminTools(EntityPlayer player) {
        if (player == null) {
            return false;
        }
        try {
            return player.func_70003_b(2, "hexmaster");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Strips bloat from each master's portrait inside an already copied root; keys that are not
     * Strings and entries without a typed PortraitNBT compound are skipped.
     */
    private static boolean trimPortraitSnapshotsInRoot(NBTTagCompound root) {
        if (root == null || !root.func_150297_b(TAG_MASTERS, 10)) {
            return false;
        }

        boolean changed = false;
        try {
            NBTTagCompound masters = root.func_74775_l(TAG_MASTERS);
            Set keys = masters.func_150296_c();
            if (keys == null) {
                return false;
            }
            for (Object rawKey : keys) {
                if (!(rawKey instanceof String)) {
                    continue;
                }
                NBTTagCompound master = masters.func_74775_l((String) rawKey);
                if (master == null || !master.func_150297_b(TAG_PORTRAIT_NBT, 10)) {
                    continue;
                }

                NBTTagCompound portrait = master.func_74775_l(TAG_PORTRAIT_NBT);
                if (stripPortraitSnapshotBloat(portrait)) {
                    changed = true;
                }
            }
        } catch (Throwable ignored) {
        }
        return changed;
    }

    private static boolean stripPortraitSnapshotBloat(NBTTagCompound tag) {
        return stripPortraitSnapshotBloat(tag, true);
    }

    /**
     * Removes the root-only keys when root is true and the deep keys at every level, then recurses
     * into each child compound with root false. Only compound children are visited, and other tag
     * types are left as they are. Returns true when anything was removed at any depth.
     */
    private static boolean stripPortraitSnapshotBloat(NBTTagCompound tag, boolean root) {
        if (tag == null) {
            return false;
        }

        boolean changed = false;
        if (root) {
            changed = removePortraitKeys(tag, PORTRAIT_ROOT_BLOAT_KEYS) || changed;
        }
        changed = removePortraitKeys(tag, PORTRAIT_DEEP_BLOAT_KEYS) || changed;

        try {
            Set keys = tag.func_150296_c();
            if (keys == null || keys.isEmpty()) {
                return changed;
            }
            // The child keys are gathered into a list before recursing, so each child is reached
            // by name; a failure on one child does not stop the others.
            ArrayList<String> childKeys = new ArrayList<String>();
            for (Object rawKey : keys) {
                if (rawKey instanceof String) {
                    childKeys.add((String) rawKey);
                }
            }
            for (int i = 0; i < childKeys.size(); i++) {
                String key = String.valueOf(childKeys.get(i));
                try {
                    Object child = tag.func_74781_a(key);
                    if (child instanceof NBTTagCompound && stripPortraitSnapshotBloat((NBTTagCompound) child, false)) {
                        changed = true;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        return changed;
    }

    /**
     * Removes each listed key that is present and reports whether at least one was removed; a
     * failure on one key does not stop the rest.
     */
    private static boolean removePortraitKeys(NBTTagCompound tag, String[] keys) {
        if (tag == null || keys == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            try {
                if (tag.func_74764_b(key)) {
                    tag.func_82580_o(key);
                    changed = true;
                }
            } catch (Throwable ignored) {
            }
        }
        return changed;
    }

    /**
     * Walks the global master ids and adds a placeholder for each one that is marked Available and
     * set to show while locked, unless the player's own entry exists with Unlocked set. The
     * player's copied entry under the same key is replaced. Changes go only into out, the copy
     * being sent to the client.
     */
    private static void mergeLockedGlobalMastersForClient(EntityPlayer player, NBTTagCompound out) {
        if (player == null || out == null) {
            return;
        }

        // Masters is guaranteed present here because exportForClient adds an empty one before this
        // call.
        NBTTagCompound masters = out.func_74775_l(TAG_MASTERS);
        List ids = HexMasterGlobalData.listGlobalMasterIds();
        for (int i = 0; i < ids.size(); i++) {
            String id = String.valueOf(ids.get(i));
            if (id == null || id.length() <= 0) {
                continue;
            }

            NBTTagCompound global = HexMasterGlobalData.getGlobalMaster(id);
            if (global == null || !global.func_74767_n("Available")) {
                continue;
            }
            if (!HexMasterGlobalData.getShowWhenLocked(id)) {
                continue;
            }

            if (masters.func_74764_b(id)) {
                NBTTagCompound existing = masters.func_74775_l(id);
                if (existing != null && existing.func_74767_n(TAG_UNLOCKED)) {
                    continue;
                }
            }

            masters.func_74782_a(id, createLockedGlobalMasterPlaceholder(id, global));
        }
    }

    /**
     * Starts from a copy of the global entry, so the global data stays unchanged, then overwrites
     * the progress fields with zeros and the lock texts from HexMasterGlobalData. LessonsMax is
     * kept from the global entry when present, otherwise 4.
     */
    private static NBTTagCompound createLockedGlobalMasterPlaceholder(String id, NBTTagCompound global) {
        NBTTagCompound tag = new NBTTagCompound();
        try {
            tag = (NBTTagCompound) global.func_74737_b();
        } catch (Throwable ignored) {
            tag = new NBTTagCompound();
        }

        String lockedName = HexMasterGlobalData.getLockedName(id);
        String lockReason = HexMasterGlobalData.getLockReason(id);
        String portraitMode = HexMasterGlobalData.getLockedPortraitMode(id);
        int lessonsMax = tag.func_74764_b(TAG_LESSONS_MAX) ? tag.func_74762_e(TAG_LESSONS_MAX) : RANK_MASTERED;

        tag.func_74757_a("IsLockedPlaceholder", true);
        tag.func_74778_a("LockedMasterId", normalizeId(id));
        // Must run before DisplayName is overwritten below, since it saves the global display name
        // under LockedRealDisplayName.
        tag.func_74778_a("LockedRealDisplayName", tag.func_74779_i(TAG_DISPLAY_NAME));
        tag.func_74778_a("LockedDisplayName", lockedName);
        tag.func_74778_a("LockReason", lockReason);
        tag.func_74778_a("LockedPortraitMode", portraitMode);

        // The global entry is copied, so only the client-side view shows the locked version.
        tag.func_74778_a(TAG_DISPLAY_NAME, lockedName);
        tag.func_74757_a(TAG_UNLOCKED, false);
        tag.func_74768_a(TAG_FRIENDSHIP, 0);
        tag.func_74768_a(TAG_COMPLETION, 0);
        tag.func_74768_a(TAG_LESSONS_COMPLETE, 0);
        tag.func_74768_a(TAG_LESSONS_MAX, Math.max(0, lessonsMax));
        tag.func_74757_a(TAG_MASTERED, false);
        tag.func_74778_a(TAG_LAST_REASON, lockReason);
        tag.func_74768_a(TAG_RANK, RANK_NEW);
        tag.func_74778_a(TAG_RANK_NAME, "Locked");
        tag.func_74757_a(TAG_RANK_UP_READY, false);
        tag.func_74778_a(TAG_RANK_UP_TYPE, "");
        tag.func_74768_a(TAG_RANK_UP_VALUE, 0);
        tag.func_74778_a(TAG_RANK_UP_LABEL, lockReason);
        return tag;
    }

    /**
     * Normalizes one entry in place. Rank is clamped to 0-4 with a matching name, friendship to
     * 0-100, LessonsMax to at least 4, and completed lessons to 0 up to LessonsMax. Missing
     * rank-up fields get empty defaults, then syncRankFromFriendship refreshes the flags and
     * completion.
     */
    public static void clampStoredValues(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }

        // Rank is not inferred from Friendship. Rank holds 0/1/2/3/4 and
        // Friendship holds 0-100 progress toward the next rank only.
        tag.func_74768_a(TAG_RANK, clampRank(tag.func_74762_e(TAG_RANK)));
        tag.func_74778_a(TAG_RANK_NAME, getRankName(tag.func_74762_e(TAG_RANK)));
        tag.func_74768_a(TAG_FRIENDSHIP, clampPercent(tag.func_74762_e(TAG_FRIENDSHIP)));
        if (!tag.func_74764_b(TAG_LESSONS_MAX) || tag.func_74762_e(TAG_LESSONS_MAX) < RANK_MASTERED) {
            tag.func_74768_a(TAG_LESSONS_MAX, RANK_MASTERED);
        }
        if (tag.func_74762_e(TAG_LESSONS_COMPLETE) < 0) {
            tag.func_74768_a(TAG_LESSONS_COMPLETE, 0);
        }
        if (tag.func_74762_e(TAG_LESSONS_COMPLETE) > tag.func_74762_e(TAG_LESSONS_MAX)) {
            tag.func_74768_a(TAG_LESSONS_COMPLETE, tag.func_74762_e(TAG_LESSONS_MAX));
        }
        if (!tag.func_74764_b(TAG_RANK_UP_TYPE)) {
            tag.func_74778_a(TAG_RANK_UP_TYPE, "");
        }
        if (!tag.func_74764_b(TAG_RANK_UP_VALUE)) {
            tag.func_74768_a(TAG_RANK_UP_VALUE, 0);
        }
        if (!tag.func_74764_b(TAG_RANK_UP_LABEL)) {
            tag.func_74778_a(TAG_RANK_UP_LABEL, "");
        }
        syncRankFromFriendship(tag);
    }

    /**
     * Builds the key used in Masters and CurrentMaster. For example, "Old-Man Kai!" becomes
     * "old-man kai!" in lowercase, then "old_man_kai!", then "old_man_kai_", and finally
     * "old_man_kai". Null, or input with nothing usable, gives "".
     */
    public static String normalizeId(String value) {
        String cleaned = cleanDisplayName(value).toLowerCase();
        cleaned = cleaned.replace(' ', '_');
        cleaned = cleaned.replace('-', '_');
        cleaned = BAD_ID_PATTERN.matcher(cleaned).replaceAll("_");
        cleaned = UNDERSCORE_PATTERN.matcher(cleaned).replaceAll("_");
        while (cleaned.startsWith("_")) {
            cleaned = cleaned.substring(1);
        }
        while (cleaned.endsWith("_")) {
            cleaned = cleaned.substring(0, cleaned.length() - 1);
        }
        return cleaned;
    }

    /**
     * Strips color and format codes and turns underscores into spaces before trimming; for example
     * "old_man" becomes "old man", which is how new entries get readable names from ids.
     */
    public static String cleanDisplayName(String value) {
        if (value == null) {
            return "";
        }

        String cleaned = COLOR_CODE_PATTERN.matcher(value).replaceAll("");
        cleaned = cleaned.replace('_', ' ');
        return cleaned.trim();
    }

    /**
     * Trims the value and returns the fallback when the result is empty or the value is null, so a
     * blank string counts as missing.
     */
    public static String safe(String value, String fallback) {
        String out = value == null ? "" : value.trim();
        return out.length() <= 0 ? fallback : out;
    }
}
