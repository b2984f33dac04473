/*
 * Gives commands, NPC scripts and other callers one static entry point for the master system:
 * global registry calls go to HexMasterGlobalData, per-player master records to HexMasterData, and
 * haki and technique progress to HakiMasteryData and HakiProgressionAwarder. Most per-player
 * methods first turn a typed name into a stored id with resolveMasterIdOrInput. That search checks
 * the player's own records, then the global list, and falls back to the cleaned input. The
 * current-master methods read the id saved by setCurrentMaster and reuse the named-master methods
 * with it. Portrait methods capture an entity's NBT, strip behaviour and script keys, and store
 * the result on a master record. The class holds no mutable state of its own.
 */
package com.example.examplemod.api;

import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiProgressionAwarder;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexMasterOpenGui;
import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexMasterGlobalData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * HexMasters public API.
 *
 * A convenience layer over the per-player and global master data so commands,
 * NPCs, addons, and debug sections can all use the same names and lock rules.
 */
public final class HexMasterAPI {

    public static final int MIN_PERCENT = 0;
    public static final int MAX_PERCENT = 100;
    /**
     * Key under which a master record keeps its portrait compound; cleanupMasterPortraitCache
     * reads it to find portraits to trim.
     */
    private static final String TAG_PORTRAIT_NBT = "PortraitNBT";
    /**
     * Removed only from the top level of a snapshot. A nested compound that holds a key with one
     * of these names, such as "AI" inside a child tag, keeps it.
     */
    private static final String[] PORTRAIT_ROOT_BLOAT_KEYS = {"Tab0", "Tab1", "Tab2", "Tab3", "Tab4", "Tab5", "Tab6",
        "Tab7", "Tab8", "Tab9", "Advanced", "AI", "Job", "Role", "Transform", "Availability", "NearbyNPCs",
        "LinkedNpc", "HomeData"};
    /**
     * Removed at every depth, because stripPortraitSnapshotBloat applies this list at the root and
     * again in each nested compound it recurses into.
     */
    private static final String[] PORTRAIT_DEEP_BLOAT_KEYS = {"Script", "Scripts", "ScriptedData", "StoredData",
        "TempData", "Timers"};

    private HexMasterAPI() {
    }

    public static boolean registerGlobalMaster(String idOrName, String sourceType, String sourceName,
                                               String displayName, int lessonsMax, boolean available) {
        // Forwards all six values unchanged. The typed helpers below fill in the source type and
        // always register the master as available.
        return HexMasterGlobalData.registerGlobalMaster(idOrName, sourceType, sourceName,
            displayName, lessonsMax, available);
    }

    public static boolean registerGlobalNpcMaster(String npcName, int lessonsMax) {
        return HexMasterGlobalData.registerNpcMaster(npcName, lessonsMax, true);
    }

    public static boolean registerGlobalPlayerMaster(String playerName, int lessonsMax) {
        return HexMasterGlobalData.registerPlayerMaster(playerName, lessonsMax, true);
    }

    public static boolean registerGlobalCustomMaster(String masterName, int lessonsMax) {
        return HexMasterGlobalData.registerCustomMaster(masterName, lessonsMax, true);
    }

    public static boolean removeGlobalMaster(String idOrName) {
        return HexMasterGlobalData.removeGlobalMaster(idOrName);
    }

    public static boolean hasGlobalMaster(String idOrName) {
        return HexMasterGlobalData.hasGlobalMaster(idOrName);
    }

    public static boolean setGlobalMasterAvailable(String idOrName, boolean available) {
        return HexMasterGlobalData.setGlobalMasterAvailable(idOrName, available);
    }

    public static boolean isGlobalMasterAvailable(String idOrName) {
        return HexMasterGlobalData.isGlobalMasterAvailable(idOrName);
    }

    public static boolean setGlobalMasterRaceRequirement(String idOrName, int raceId, String raceLabel) {
        return HexMasterGlobalData.setRequiredRace(idOrName, raceId, raceLabel);
    }

    public static boolean clearGlobalMasterRaceRequirement(String idOrName) {
        return HexMasterGlobalData.clearRequiredRace(idOrName);
    }

    public static int getGlobalMasterRaceRequirement(String idOrName) {
        return HexMasterGlobalData.getRequiredRaceId(idOrName);
    }

    /**
     * Prefers the stored label. When no label is stored, it falls back to the race id: a negative
     * id means no requirement and gives "", any other id is turned into text by getRaceLabel. For
     * example, no label with id 3 gives getRaceLabel(3), while no label with id -1 gives "".
     */
    public static String getGlobalMasterRaceRequirementLabel(String idOrName) {
        String label = HexMasterGlobalData.getRequiredRaceLabel(idOrName);
        if (label != null && label.length() > 0) {
            return label;
        }
        int raceId = HexMasterGlobalData.getRequiredRaceId(idOrName);
        return raceId < 0 ? "" : HexMasterGlobalData.getRaceLabel(raceId);
    }

    public static boolean setGlobalMasterShowWhenLocked(String idOrName, boolean show) {
        return HexMasterGlobalData.setShowWhenLocked(idOrName, show);
    }

    public static boolean getGlobalMasterShowWhenLocked(String idOrName) {
        return HexMasterGlobalData.getShowWhenLocked(idOrName);
    }

    public static boolean setGlobalMasterLockedName(String idOrName, String lockedName) {
        return HexMasterGlobalData.setLockedName(idOrName, lockedName);
    }

    public static String getGlobalMasterLockedName(String idOrName) {
        return HexMasterGlobalData.getLockedName(idOrName);
    }

    public static boolean setGlobalMasterLockReason(String idOrName, String reason) {
        return HexMasterGlobalData.setLockReason(idOrName, reason);
    }

    public static String getGlobalMasterLockReason(String idOrName) {
        return HexMasterGlobalData.getLockReason(idOrName);
    }

    public static boolean setGlobalMasterLockedPortraitMode(String idOrName, String mode) {
        return HexMasterGlobalData.setLockedPortraitMode(idOrName, mode);
    }

    public static String getGlobalMasterLockedPortraitMode(String idOrName) {
        return HexMasterGlobalData.getLockedPortraitMode(idOrName);
    }

    public static boolean canPlayerUseGlobalMaster(EntityPlayer player, String idOrName) {
        return HexMasterGlobalData.canPlayerUseGlobalMaster(player, idOrName);
    }

    public static boolean unlockGlobalMasterForPlayer(EntityPlayer player, String idOrName) {
        return HexMasterGlobalData.unlockGlobalMasterForPlayer(player, idOrName);
    }

    public static int unlockAvailableGlobalMastersForPlayer(EntityPlayer player) {
        return HexMasterGlobalData.unlockAvailableGlobalMastersForPlayer(player);
    }

    /**
     * resolveGlobalMasterId scans this array, so its order decides which global master wins when
     * two share an alias.
     */
    public static String[] listGlobalMasterIds() {
        return HexMasterGlobalData.listGlobalMasterIdsArray();
    }

    // Command/API alias convenience methods.
    // Players can type a display/source name instead of having to know the
    // normalized internal id.
    public static String resolveMasterId(EntityPlayer player, String idOrName) {
        // Same result as resolveExistingMasterId: "" when nothing matches, never the raw input.
        return resolveExistingMasterId(player, idOrName);
    }

    /**
     * Resolves a player's real saved master id from an id, display name,
     * source name, icon key, or a small command shortcut, falling back to the
     * global master list.
     *
     * When no master is found, this returns "" instead of returning the raw
     * input.
     */
    public static String resolveExistingMasterId(EntityPlayer player, String idOrName) {
        // Cleaning turns underscores into spaces and trims, so a command argument "Red_Hair " is
        // searched as "Red Hair". Input that is null or empty after cleaning stops here with "".
        String raw = cleanCommandNameInput(idOrName);
        if (raw.length() <= 0) {
            return "";
        }

        // The player's own records are searched before the global list, so a stored id wins over a
        // global master with the same alias. A null player skips straight to the global search.
        if (player != null) {
            String local = resolveLocalMasterId(player, raw);
            if (local.length() > 0) {
                return local;
            }
        }

        return resolveGlobalMasterId(raw);
    }

    /**
     * Returns the resolved master id, or the cleaned input text when no
     * existing master matches.
     */
    public static String resolveMasterIdOrInput(EntityPlayer player, String idOrName) {
        // The fallback is the cleaned input, not a normalized one: "Old_Man" with no match comes
        // back as "Old Man". Callers then pass that text to HexMasterData, which works out the id
        // from it.
        String resolved = resolveExistingMasterId(player, idOrName);
        if (resolved.length() > 0) {
            return resolved;
        }
        return cleanCommandNameInput(idOrName);
    }

    /**
     * Checks run in a fixed order and the first hit wins: the current-master words, the normalized
     * input tested directly against the map, then a scan of all ids, then a scan of each record's
     * name fields.
     */
    private static String resolveLocalMasterId(EntityPlayer player, String idOrName) {
        if (player == null) {
            return "";
        }
        String raw = cleanCommandNameInput(idOrName);
        if (raw.length() <= 0) {
            return "";
        }
        // When a current-master word is typed but no master is current, the word is not rejected.
        // It falls through and is searched like any other name.
        if (isCurrentAlias(raw)) {
            String current = getCurrentMasterId(player);
            if (current != null && current.length() > 0) {
                return current;
            }
        }

        String normalized = HexMasterData.normalizeId(raw);
        NBTTagCompound map = HexMasterData.getMastersMap(player, false);
        // No masters map means the player has no local records, so the caller goes on to the
        // global search.
        if (map == null) {
            return "";
        }

        // Failures here are swallowed on purpose, so a problem with the direct check still lets
        // both scans run.
        try {
            if (normalized.length() > 0 && map.func_74764_b(normalized)) {
                return normalized;
            }
        } catch (Throwable ignored) {
        }

        // Two separate passes over the same key set make an id match on any record beat a
        // name-field match on an earlier record. For example, if record "a" has DisplayName "b"
        // and a record "b" also exists, input "b" returns "b" from pass 1. Within each pass the
        // order is that of the set's iterator.
        try {
            Set keys = map.func_150296_c();
            // Pass 1: exact id match.
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object keyObj = it.next();
                if (keyObj == null) {
                    continue;
                }
                String id = String.valueOf(keyObj);
                if (matchesMasterAlias(id, raw)) {
                    return id;
                }
            }

            // Pass 2: display/source/icon/global source fields.
            it = keys.iterator();
            while (it.hasNext()) {
                Object keyObj = it.next();
                if (keyObj == null) {
                    continue;
                }
                String id = String.valueOf(keyObj);
                // Records that come back null are skipped. Fields are tried in this order:
                // DisplayName, SourceName, IconKey, GlobalMasterId, LockedMasterId,
                // LockedRealDisplayName. The first field that matches on the first record reached
                // decides the result.
                NBTTagCompound tag = map.func_74775_l(id);
                if (tag == null) {
                    continue;
                }
                if (matchesMasterAlias(tag.func_74779_i("DisplayName"), raw)) {
                    return id;
                }
                if (matchesMasterAlias(tag.func_74779_i("SourceName"), raw)) {
                    return id;
                }
                if (matchesMasterAlias(tag.func_74779_i("IconKey"), raw)) {
                    return id;
                }
                if (matchesMasterAlias(tag.func_74779_i("GlobalMasterId"), raw)) {
                    return id;
                }
                if (matchesMasterAlias(tag.func_74779_i("LockedMasterId"), raw)) {
                    return id;
                }
                if (matchesMasterAlias(tag.func_74779_i("LockedRealDisplayName"), raw)) {
                    return id;
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached when nothing matched or when either scan threw; both cases look the same to the
        // caller.
        return "";
    }

    /**
     * Works like the local search but with no current-master shortcut. The first loop matches ids,
     * by alias or by the normalized input equal to the stored id. The second loop matches display
     * names and then source names read from each global record.
     */
    private static String resolveGlobalMasterId(String idOrName) {
        String raw = cleanCommandNameInput(idOrName);
        if (raw.length() <= 0) {
            return "";
        }
        String normalized = HexMasterData.normalizeId(raw);
        try {
            String[] ids = listGlobalMasterIds();
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (matchesMasterAlias(id, raw)) {
                    return id;
                }
                if (normalized.length() > 0 && normalized.equals(id)) {
                    return id;
                }
            }
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (matchesMasterAlias(getGlobalMasterDisplayName(id), raw)) {
                    return id;
                }
                if (matchesMasterAlias(getGlobalMasterSourceName(id), raw)) {
                    return id;
                }
            }
        } catch (Throwable ignored) {
        }
        // Any failure while listing or reading global masters ends in the same "" as no match.
        return "";
    }

    /**
     * Underscores become spaces so a multi-word name fits in one command argument. null is treated
     * as "" so callers can test length without a null check.
     */
    private static String cleanCommandNameInput(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.replace('_', ' ').trim();
    }

    /**
     * Both sides are cleaned and must be non-empty, so blank stored fields never match anything.
     * It accepts a case-insensitive match first, then equal normalized forms. For example,
     * "red_hair" and "Red Hair" clean to "red hair" and "Red Hair", which match ignoring case.
     */
    private static boolean matchesMasterAlias(String candidate, String raw) {
        if (candidate == null || raw == null) {
            return false;
        }
        String a = cleanCommandNameInput(candidate);
        String b = cleanCommandNameInput(raw);
        if (a.length() <= 0 || b.length() <= 0) {
            return false;
        }
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        return HexMasterData.normalizeId(a).equals(HexMasterData.normalizeId(b));
    }

    /**
     * Only trims here and does not turn underscores into spaces; its caller has already cleaned
     * the input. Case is ignored, so "CURRENT" also counts.
     */
    private static boolean isCurrentAlias(String raw) {
        if (raw == null) {
            return false;
        }
        String s = raw.trim();
        return "current".equalsIgnoreCase(s)
            || "selected".equalsIgnoreCase(s)
            || "active".equalsIgnoreCase(s)
            || "@current".equalsIgnoreCase(s);
    }

    /**
     * With no global record it returns the input as given, or "" for null. When the record's
     * DisplayName is empty it also returns the input, so resolveGlobalMasterId's second loop can
     * match an id again here.
     */
    public static String getGlobalMasterDisplayName(String idOrName) {
        NBTTagCompound tag = HexMasterGlobalData.getGlobalMaster(idOrName);
        if (tag == null) {
            return idOrName == null ? "" : idOrName;
        }
        String value = tag.func_74779_i("DisplayName");
        return value != null && value.length() > 0 ? value : idOrName;
    }

    public static String getGlobalMasterSourceType(String idOrName) {
        // The source type and source name getters return "" for an unknown master instead of null.
        NBTTagCompound tag = HexMasterGlobalData.getGlobalMaster(idOrName);
        if (tag == null) {
            return "";
        }
        return tag.func_74779_i("SourceType");
    }

    public static String getGlobalMasterSourceName(String idOrName) {
        NBTTagCompound tag = HexMasterGlobalData.getGlobalMaster(idOrName);
        if (tag == null) {
            return "";
        }
        return tag.func_74779_i("SourceName");
    }

    public static boolean unlockMaster(EntityPlayer player, String masterName) {
        // Name-only unlocks register the master as "custom" and use the name for id, source name
        // and display name.
        return unlockMaster(player, masterName, "custom", masterName, masterName);
    }

    public static boolean unlockMaster(EntityPlayer player, String masterName, int lessonsMax) {
        // The lesson cap is set only after the unlock succeeds. setLessonsMax runs name resolution
        // again, so it reaches the record that was just created or reused.
        boolean ok = unlockMaster(player, masterName, "custom", masterName, masterName);
        if (ok) {
            setLessonsMax(player, masterName, lessonsMax);
        }
        return ok;
    }

    public static boolean unlockNpcMaster(EntityPlayer player, String npcName) {
        return unlockMaster(player, npcName, "npc", npcName, npcName);
    }

    public static boolean unlockPlayerMaster(EntityPlayer player, String playerName) {
        return unlockMaster(player, playerName, "player", playerName, playerName);
    }

    public static boolean unlockMasterFromNpc(EntityPlayer player, Object npc) {
        // The name from getBestName becomes the id, source name and display name. A portrait is
        // captured only after the unlock succeeds. A null npc gives "", which makes unlockMaster
        // return false.
        String name = getBestName(npc);
        boolean ok = unlockMaster(player, name, "npc", name, name);
        if (ok) {
            updateMasterPortraitFromEntity(player, name, npc);
        }
        return ok;
    }

    public static boolean unlockMasterFromPlayer(EntityPlayer player, Object mentorPlayer) {
        String name = getBestName(mentorPlayer);
        return unlockMaster(player, name, "player", name, name);
    }

    public static boolean unlockMasterFromEntity(EntityPlayer player, Object entity) {
        String name = getBestName(entity);
        // The source type depends on whether the object is, or wraps, a player. Portraits are
        // captured only for the "npc" case.
        String type = isPlayerLike(entity) ? "player" : "npc";
        boolean ok = unlockMaster(player, name, type, name, name);
        if (ok && !"player".equals(type)) {
            updateMasterPortraitFromEntity(player, name, entity);
        }
        return ok;
    }

    public static boolean unlockMaster(EntityPlayer player, String idOrName, String sourceType, String sourceName, String displayName) {
        // A null player and a null or blank name are rejected before any lookup, so no record can
        // be created for them.
        if (player == null || idOrName == null || idOrName.trim().length() <= 0) {
            return false;
        }
        // Resolving first means unlocking by a display name or alias reuses the existing record
        // instead of adding a second one. With no match, the untouched argument, not the cleaned
        // text, is handed to getOrCreateMaster together with the source fields.
        String resolved = resolveExistingMasterId(player, idOrName);
        String id = resolved.length() > 0 ? resolved : idOrName;

        NBTTagCompound tag = HexMasterData.getOrCreateMaster(player, id, sourceType, sourceName, displayName);
        if (tag == null) {
            return false;
        }
        // Unlocked is set on the record whether it was new or already present. The stored values
        // are then clamped so a reused record stays within range.
        tag.func_74757_a("Unlocked", true);
        HexMasterData.clampStoredValues(tag);
        return true;
    }

    public static boolean lockMaster(EntityPlayer player, String masterName) {
        // Only flips Unlocked on a record that getMaster returns; when none is returned the result
        // is false. Progress and the rest of the record stay as they are.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return false;
        }
        tag.func_74757_a("Unlocked", false);
        return true;
    }

    public static boolean removeMaster(EntityPlayer player, String masterName) {
        // removeMaster and deleteMaster are the same operation, and resetProgress is the same as
        // resetMasterProgress. All of them act on the resolved id or the cleaned input.
        return HexMasterData.removeMaster(player, resolveMasterIdOrInput(player, masterName));
    }

    public static boolean deleteMaster(EntityPlayer player, String masterName) {
        return removeMaster(player, masterName);
    }

    public static boolean resetMasterProgress(EntityPlayer player, String masterName) {
        return HexMasterData.resetMasterProgress(player, resolveMasterIdOrInput(player, masterName));
    }

    public static boolean resetProgress(EntityPlayer player, String masterName) {
        return resetMasterProgress(player, masterName);
    }

    /**
     * Clears the saved progression data for every Hex Master entry stored on the
     * player.
     */
    public static int resetAllMasterProgress(EntityPlayer player) {
        // Works on every record the player holds, not just the current master. The returned count
        // comes from HexMasterData; resetAllProgress is the same call.
        return HexMasterData.resetAllMasterProgress(player);
    }

    public static int resetAllProgress(EntityPlayer player) {
        return resetAllMasterProgress(player);
    }

    public static boolean clearAllMasters(EntityPlayer player) {
        return HexMasterData.clearAllMasters(player);
    }

    public static boolean hasMaster(EntityPlayer player, String masterName) {
        // Existence only: a locked record still counts. isUnlocked below also needs the Unlocked
        // flag set.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return tag != null;
    }

    public static boolean isUnlocked(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return tag != null && tag.func_74767_n("Unlocked");
    }

    // Current-master API. Select a current master, then use friendship/completion/lessons
    // on that master until it is changed or cleared.
    public static boolean setCurrentMaster(EntityPlayer player, String masterName) {
        // Unlike setCurrentMasterById, this resolves the name and marks the record Unlocked before
        // selecting it. So choosing a locked master this way unlocks it. The id saved as current
        // is the normalized form of the resolved text.
        if (player == null || masterName == null || masterName.trim().length() <= 0) {
            return false;
        }
        String id = resolveMasterIdOrInput(player, masterName);
        NBTTagCompound tag = HexMasterData.getMaster(player, id, true);
        if (tag == null) {
            return false;
        }
        tag.func_74757_a("Unlocked", true);
        HexMasterData.setCurrentMasterId(player, HexMasterData.normalizeId(id));
        return true;
    }

    public static boolean setCurrentMasterById(EntityPlayer player, String masterId) {
        // Takes the exact id with no alias resolution, and refuses a missing or locked record
        // instead of unlocking it.
        if (player == null || masterId == null || masterId.trim().length() <= 0) {
            return false;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, masterId, false);
        if (tag == null || !tag.func_74767_n("Unlocked")) {
            return false;
        }
        HexMasterData.setCurrentMasterId(player, masterId);
        return true;
    }

    public static void clearCurrentMaster(EntityPlayer player) {
        HexMasterData.clearCurrentMaster(player);
    }

    public static String getCurrentMasterId(EntityPlayer player) {
        return HexMasterData.getCurrentMasterId(player);
    }

    public static String getCurrentMasterName(EntityPlayer player) {
        // Returns the current record's DisplayName. It returns "" when nothing is current or when
        // the saved id no longer has a record.
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return "";
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, id, false);
        if (tag == null) {
            return "";
        }
        return tag.func_74779_i("DisplayName");
    }

    /**
     * Converts a master name/id to the exact id stored for the player, or the
     * normalized input when no existing master matches.
     */
    public static String getCanonicalMasterId(EntityPlayer player, String idOrName) {
        // Unlike resolveMasterIdOrInput, the fallback is the normalized input rather than the
        // cleaned text, so it can be compared with stored ids directly.
        if (idOrName == null || idOrName.trim().length() <= 0) {
            return "";
        }
        String resolved = resolveExistingMasterId(player, idOrName);
        if (resolved.length() > 0) {
            return resolved;
        }
        return HexMasterData.normalizeId(idOrName);
    }

    public static boolean isCurrentMaster(EntityPlayer player, String idOrName) {
        if (player == null || idOrName == null || idOrName.trim().length() <= 0) {
            return false;
        }
        // Exact string comparison between the saved current id and the canonical form of the
        // request. Blank input or no current master gives false before any resolution.
        String current = getCurrentMasterId(player);
        if (current.length() <= 0) {
            return false;
        }
        String wanted = getCanonicalMasterId(player, idOrName);
        if (wanted.length() <= 0) {
            return false;
        }
        return current.equals(wanted);
    }

    public static boolean currentMasterMatches(EntityPlayer player, String idOrName) {
        return isCurrentMaster(player, idOrName);
    }

    /** True when there is no saved/current master, or when the saved/current master matches. */
    public static boolean isCurrentMasterOrNone(EntityPlayer player, String idOrName) {
        // A null player gives false here, even though a null player also has no current master.
        if (player == null) {
            return false;
        }
        String current = getCurrentMasterId(player);
        if (current.length() <= 0) {
            return true;
        }
        return isCurrentMaster(player, idOrName);
    }

    /**
     * True only when there is a current/saved master and it does NOT match the
     * requested master.
     */
    public static boolean hasDifferentCurrentMaster(EntityPlayer player, String idOrName) {
        // True only when a current master exists and the request does not match it. A null player
        // or no current master gives false, so this is not simply the negation of
        // isCurrentMasterOrNone.
        if (player == null) {
            return false;
        }
        String current = getCurrentMasterId(player);
        if (current.length() <= 0) {
            return false;
        }
        return !isCurrentMaster(player, idOrName);
    }

    public static boolean hasCurrentMaster(EntityPlayer player) {
        return getCurrentMasterId(player).length() > 0;
    }

    /**
     * Each current-master accessor in this group reads the saved id and returns 0, "" or false
     * when nothing is current. Otherwise it calls the matching named-master method with that id,
     * which resolves it again.
     */
    public static int getCurrentMasterFriendship(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getFriendship(player, id);
    }

    public static int setCurrentMasterFriendship(EntityPlayer player, int value) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return setFriendship(player, id, value);
    }

    public static int addFriendshipToCurrentMaster(EntityPlayer player, int amount) {
        return addFriendshipToCurrentMaster(player, amount, "");
    }

    public static int addFriendshipToCurrentMaster(EntityPlayer player, int amount, String reason) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        // This goes through addFriendshipAndUpdateRank, so the value returned is the master's rank
        // after the rank is synced, not the new friendship. Every addFriendshipToCurrentMaster and
        // addCurrentMasterFriendship overload returns that rank.
        return addFriendshipAndUpdateRank(player, id, amount, reason);
    }

    public static int addCurrentMasterFriendship(EntityPlayer player, int amount) {
        return addFriendshipToCurrentMaster(player, amount, "");
    }

    public static int addCurrentMasterFriendship(EntityPlayer player, int amount, String reason) {
        return addFriendshipToCurrentMaster(player, amount, reason);
    }

    public static int getCurrentMasterCompletion(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getCompletion(player, id);
    }

    public static int setCurrentMasterCompletion(EntityPlayer player, int value) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return setCompletion(player, id, value);
    }

    public static int addCurrentMasterCompletion(EntityPlayer player, int amount) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return addCompletion(player, id, amount);
    }

    public static int addCompletionToCurrentMaster(EntityPlayer player, int amount) {
        return addCurrentMasterCompletion(player, amount);
    }

    /**
     * The progress and completion names refer to the same stored Completion value of the current
     * master.
     */
    public static int getCurrentMasterProgress(EntityPlayer player) {
        return getCurrentMasterCompletion(player);
    }

    public static int setCurrentMasterProgress(EntityPlayer player, int value) {
        return setCurrentMasterCompletion(player, value);
    }

    public static int addCurrentMasterProgress(EntityPlayer player, int amount) {
        return addCurrentMasterCompletion(player, amount);
    }

    public static int addProgressToCurrentMaster(EntityPlayer player, int amount) {
        return addCurrentMasterCompletion(player, amount);
    }

    public static int getCurrentMasterRank(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getMasterRank(player, id);
    }

    public static String getCurrentMasterRankName(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            // With no current master it still returns a name, the one for rank 0, rather than "".
            return HexMasterData.getRankName(0);
        }
        return getMasterRankName(player, id);
    }

    public static int getCurrentMasterLessonsMax(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getLessonsMax(player, id);
    }

    public static int getCurrentMasterLessonsComplete(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getLessonsComplete(player, id);
    }

    public static boolean isCurrentMasterRankUpReady(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return false;
        }
        return isRankUpReady(player, id);
    }

    public static int completeCurrentMasterRankUpTest(EntityPlayer player) {
        return completeCurrentMasterRankUpTest(player, "");
    }

    public static int completeCurrentMasterRankUpTest(EntityPlayer player, String reason) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return completeRankUpTest(player, id, reason);
    }

    public static int completeCurrentMasterRankUp(EntityPlayer player) {
        // Uses the fixed reason "Rank up complete"; the one-argument
        // completeCurrentMasterRankUpTest passes "".
        return completeCurrentMasterRankUpTest(player, "Rank up complete");
    }

    public static void setCurrentMasterRankUpRequirement(EntityPlayer player, String type, int value, String label) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return;
        }
        setRankUpRequirement(player, id, type, value, label);
    }

    public static String getCurrentMasterRankUpType(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return "";
        }
        return getRankUpType(player, id);
    }

    public static int getCurrentMasterRankUpValue(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return 0;
        }
        return getRankUpValue(player, id);
    }

    public static String getCurrentMasterRankUpLabel(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return "";
        }
        return getRankUpLabel(player, id);
    }

    public static boolean isCurrentMastered(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            return false;
        }
        return isMastered(player, id);
    }

    public static void sendCurrentMasterStatus(EntityPlayer player) {
        String id = getCurrentMasterId(player);
        if (id.length() <= 0) {
            // The player is told when no master is selected; a null player gets nothing and no
            // error.
            if (player != null) {
                player.func_145747_a(new ChatComponentText("§c[Masters] No current master selected."));
            }
            return;
        }
        sendStatus(player, id);
    }

    public static int getFriendship(EntityPlayer player, String masterName) {
        // The record lookups in these getters may return null, and that null is passed straight to
        // HexMasterData, whose handling decides the value returned. The setters and adders pass
        // true to getMaster, where the getters pass false.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getFriendship(tag);
    }

    public static int setFriendship(EntityPlayer player, String masterName, int value) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.setFriendship(tag, value);
    }

    public static int addFriendship(EntityPlayer player, String masterName, int amount) {
        return addFriendship(player, masterName, amount, "");
    }

    public static int addFriendship(EntityPlayer player, String masterName, int amount, String reason) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return 0;
        }
        // LastReason is written only for a non-empty reason, before the amount is added. Unlike
        // addFriendshipAndUpdateRank, this does not re-sync the rank, and it returns what
        // HexMasterData.addFriendship returns.
        if (reason != null && reason.length() > 0) {
            tag.func_74778_a("LastReason", reason);
        }
        return HexMasterData.addFriendship(tag, amount);
    }

    public static int getCompletion(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getCompletion(tag);
    }

    public static int setCompletion(EntityPlayer player, String masterName, int value) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.setCompletion(tag, value);
    }

    public static int addCompletion(EntityPlayer player, String masterName, int amount) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.addCompletion(tag, amount);
    }


    /**
     * The progress and progression methods are alternate names for the completion methods and read
     * or write the same per-master Completion value.
     */
    public static int getProgress(EntityPlayer player, String masterName) {
        return getCompletion(player, masterName);
    }

    public static int setProgress(EntityPlayer player, String masterName, int value) {
        return setCompletion(player, masterName, value);
    }

    public static int addProgress(EntityPlayer player, String masterName, int amount) {
        return addCompletion(player, masterName, amount);
    }

    public static int getProgression(EntityPlayer player, String masterName) {
        return getCompletion(player, masterName);
    }

    public static int setProgression(EntityPlayer player, String masterName, int value) {
        return setCompletion(player, masterName, value);
    }

    public static int addProgression(EntityPlayer player, String masterName, int amount) {
        return addCompletion(player, masterName, amount);
    }

    public static int setLessonsMax(EntityPlayer player, String masterName, int max) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.setLessonsMax(tag, max);
    }

    public static int getLessonsMax(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return 0;
        }
        // A missing record gives 0, and a negative stored count is read as 0. getLessonsComplete
        // below follows the same rule.
        return Math.max(0, tag.func_74762_e("LessonsMax"));
    }

    public static int getLessonsComplete(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return 0;
        }
        return Math.max(0, tag.func_74762_e("LessonsComplete"));
    }

    public static int completeLesson(EntityPlayer player, String masterName) {
        // Without a lesson number, lesson 0 is passed to HexMasterData.completeLesson.
        return completeLesson(player, masterName, 0);
    }

    public static int completeLesson(EntityPlayer player, String masterName, int lesson) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.completeLesson(tag, lesson);
    }

    public static boolean isMastered(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.isMastered(tag);
    }

    public static boolean markMastered(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return false;
        }
        // Forces rank 4 and then asks isMastered, so the result shows whether HexMasterData treats
        // rank 4 as mastered.
        HexMasterData.setRank(tag, 4);
        return HexMasterData.isMastered(tag);
    }

    public static int getMasterRank(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getRank(tag);
    }

    public static String getMasterRankName(EntityPlayer player, String masterName) {
        return HexMasterData.getRankName(getMasterRank(player, masterName));
    }

    public static int getRankThreshold(int rank) {
        // Needs no player: it asks HexMasterData for the threshold of a given rank.
        return HexMasterData.getRankThreshold(rank);
    }

    public static int getNextRankThreshold(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getNextRankThreshold(tag);
    }

    public static int getPreviousRankThreshold(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getPreviousRankThreshold(tag);
    }

    public static boolean isRankUnlocked(EntityPlayer player, String masterName, int rank) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.isRankUnlocked(tag, rank);
    }

    public static int syncRankFromFriendship(EntityPlayer player, String masterName) {
        // Re-derives the stored rank from the current friendship and returns the result of
        // HexMasterData.syncRankFromFriendship.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.syncRankFromFriendship(tag);
    }

    public static int setMasterRank(EntityPlayer player, String masterName, int rank) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        return HexMasterData.setRank(tag, rank);
    }

    public static int setRank(EntityPlayer player, String masterName, int rank) {
        return setMasterRank(player, masterName, rank);
    }

    public static boolean isRankUpReady(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.isRankUpReady(tag);
    }

    public static int completeRankUpTest(EntityPlayer player, String masterName) {
        return completeRankUpTest(player, masterName, "");
    }

    public static int completeRankUpTest(EntityPlayer player, String masterName, String reason) {
        // The name is resolved once and the same id is used for both the record and the
        // requirement check. When either requirement is unmet, the current rank is returned and
        // the test is not completed, so a return value equal to the old rank can mean the test was
        // blocked.
        String resolved = resolveMasterIdOrInput(player, masterName);
        NBTTagCompound tag = HexMasterData.getMaster(player, resolved, true);
        if (tag == null) {
            return 0;
        }
        if (!areMasteryRequirementsMet(player, resolved)) {
            return HexMasterData.getRank(tag);
        }
        return HexMasterData.completeRankUpTest(tag, reason);
    }

    public static int completeRankUp(EntityPlayer player, String masterName) {
        return completeRankUpTest(player, masterName, "Rank up complete");
    }

    public static void setRankUpRequirement(EntityPlayer player, String masterName, String type, int value, String label) {
        // The rank-up requirement setter writes type, value and label through HexMasterData; the
        // three getters below read them back from the same record.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        HexMasterData.setRankUpRequirement(tag, type, value, label);
    }

    public static String getRankUpType(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getRankUpType(tag);
    }

    public static int getRankUpValue(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getRankUpValue(tag);
    }

    public static String getRankUpLabel(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getRankUpLabel(tag);
    }

    // Haki / technique mastery API.
    // If the player object cannot be resolved to a player, these methods
    // return 0, "" or false.

    public static int getHakiMastery(Object playerObj, String track) {
        // resolvePlayer accepts an EntityPlayer or a wrapper whose getMCEntity, getEntity or
        // getHandle returns one. Anything else gives the neutral result, so scripting objects can
        // be passed directly.
        EntityPlayer player = resolvePlayer(playerObj);
        return player == null ? 0 : HakiMasteryData.getMasteryLevel(player, track);
    }

    public static boolean isHakiSetupComplete(Object playerObj) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.isSetupComplete(player);
    }

    public static boolean beginHakiSetup(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.beginSetup(player);
    }

    public static boolean isHakiSystemEnabled(Object playerObj) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.isSystemEnabled(player);
    }

    public static boolean setHakiSystemEnabled(Object playerObj, String masterName, boolean enabled) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.setSystemEnabled(player, enabled);
    }

    public static long getHakiExp(Object playerObj, String track) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player == null ? 0L : HakiMasteryData.getMasteryExp(player, track);
    }

    public static boolean hasHakiMastery(Object playerObj, String track, int minimumLevel) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.hasMastery(player, track, minimumLevel);
    }

    public static int getTechniqueMasteryRank(Object playerObj, String technique) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player == null ? 0 : HakiMasteryData.getTechniqueRank(player, technique);
    }

    public static long getTechniqueMasteryExp(Object playerObj, String technique) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player == null ? 0L : HakiMasteryData.getTechniqueExp(player, technique);
    }

    public static boolean hasTechniqueMastery(Object playerObj, String technique, int minimumRank) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null
            && HakiMasteryData.isTechniqueUnlocked(player, technique)
            && HakiMasteryData.getTechniqueRank(player, technique) >= minimumRank;
    }

    public static long awardHakiExp(Object playerObj, String masterName, String track, long amount) {
        return awardHakiExp(playerObj, masterName, track, amount, "master_reward");
    }

    public static long awardHakiExp(Object playerObj, String masterName, String track, long amount, String reason) {
        // An unresolvable player or a track that normalizes to "" gives 0 before any master
        // lookup.
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0L;
        }
        String resolvedTrack = HakiMasteryData.normalizeTrack(track);
        if (resolvedTrack.length() <= 0) {
            return 0L;
        }
        String masterId = resolveMasterIdOrInput(player, masterName);
        // The reason text records which master gave the experience. For example, masterName
        // "Old_Man" with no record resolves to "Old Man", giving "master:Old Man:master_reward". A
        // null masterName cleans to "", which leaves just "master_reward".
        String why = reason == null || reason.length() <= 0 ? "master_reward" : reason;
        if (masterId.length() > 0) {
            why = "master:" + masterId + ":" + why;
        }
        return HakiProgressionAwarder.awardTrackExp(player, resolvedTrack, amount, why);
    }

    public static int setHakiMastery(Object playerObj, String masterName, String track, int level) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0;
        }
        return HakiMasteryData.setMasteryLevel(player, track, level);
    }

    public static boolean unlockHakiTrack(Object playerObj, String masterName, String track) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.setTrackUnlocked(player, track, true);
    }

    public static boolean lockHakiTrack(Object playerObj, String masterName, String track) {
        // Returns true when the track reads as locked after the call, whatever setTrackUnlocked
        // returned.
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        HakiMasteryData.setTrackUnlocked(player, track, false);
        return !HakiMasteryData.isTrackUnlocked(player, track);
    }

    public static long awardTechniqueExp(Object playerObj, String masterName, String technique, long amount) {
        return awardTechniqueExp(playerObj, masterName, technique, amount, "master_reward");
    }

    public static long awardTechniqueExp(Object playerObj, String masterName, String technique, long amount, String reason) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0L;
        }
        // Same flow as awardHakiExp: the technique id is normalized, an empty id gives 0, and the
        // reason is prefixed with "master:" and the resolved id.
        String id = HakiMasteryData.normalizeTechnique(technique);
        if (id.length() <= 0) {
            return 0L;
        }
        String masterId = resolveMasterIdOrInput(player, masterName);
        String why = reason == null || reason.length() <= 0 ? "master_reward" : reason;
        if (masterId.length() > 0) {
            why = "master:" + masterId + ":" + why;
        }
        return HakiProgressionAwarder.awardTechniqueExp(player, id, amount, why);
    }

    public static long awardSwordStyleExp(Object playerObj, String masterName, long amount) {
        return awardSwordStyleExp(playerObj, masterName, amount, "master_reward");
    }

    public static long awardSwordStyleExp(Object playerObj, String masterName, long amount, String reason) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0L;
        }
        // When resolution gives "", the raw masterName is used, or "master" for null. The reason
        // is put after the reason text rather than before it: reason null and masterName null give
        // "master_reward:master", and reason "quest" with master "Old Man" gives "quest:Old Man".
        String resolved = resolveMasterIdOrInput(player, masterName);
        if (resolved.length() <= 0) {
            resolved = masterName == null ? "master" : masterName;
        }
        String why = reason == null || reason.length() <= 0 ? "master_reward:" + resolved : reason + ":" + resolved;
        return HakiProgressionAwarder.awardSwordStyleExp(player, amount, why);
    }

    public static boolean purchaseTechniqueUnlock(Object playerObj, String masterName, String technique) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.purchaseTechniqueUnlock(player, technique);
    }

    public static boolean unlockTechnique(Object playerObj, String masterName, String technique) {
        EntityPlayer player = resolvePlayer(playerObj);
        return player != null && HakiMasteryData.setTechniqueUnlocked(player, technique, true);
    }

    public static boolean lockTechnique(Object playerObj, String masterName, String technique) {
        // Like lockHakiTrack, success means the technique reads as locked afterwards.
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        HakiMasteryData.setTechniqueUnlocked(player, technique, false);
        return !HakiMasteryData.isTechniqueUnlocked(player, technique);
    }

    public static boolean setHakiRequirement(Object playerObj, String masterName, String track, int level, String label) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        // The track is normalized before the record is fetched, so an unknown track changes
        // nothing.
        String resolvedTrack = HakiMasteryData.normalizeTrack(track);
        if (resolvedTrack.length() <= 0) {
            return false;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return false;
        }
        // A default label is built when none is given. The level is clamped at 0 only inside that
        // text, and the level itself is passed on unchanged. For example, a normalized track
        // "armament" at level 3 gives "Reach Armament Mastery 3".
        String text = label == null || label.length() <= 0 ? "Reach " + prettyHakiTrack(resolvedTrack) + " Mastery " + Math.max(0, level) : label;
        HexMasterData.setHakiRequirement(tag, resolvedTrack, level, text);
        return true;
    }

    public static boolean clearHakiRequirement(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        // Clearing uses the false lookup and returns false when getMaster returns no record; the
        // technique clear below follows the same rule.
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return false;
        }
        HexMasterData.clearHakiRequirement(tag);
        return true;
    }

    public static String getHakiRequirementTrack(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return "";
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getHakiRequirementTrack(tag);
    }

    public static int getHakiRequirementLevel(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getHakiRequirementLevel(tag);
    }

    public static String getHakiRequirementLabel(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return "";
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getHakiRequirementLabel(tag);
    }

    public static boolean isHakiRequirementMet(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        // No stored track means there is no requirement, so it counts as met. The getters called
        // here resolve the player and master name again from the resolved player.
        String track = getHakiRequirementTrack(player, masterName);
        if (track.length() <= 0) {
            return true;
        }
        return HakiMasteryData.hasMastery(player, track, getHakiRequirementLevel(player, masterName));
    }

    public static boolean setTechniqueRequirement(Object playerObj, String masterName, String technique, int rank, String label) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        String id = HakiMasteryData.normalizeTechnique(technique);
        if (id.length() <= 0) {
            return false;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return false;
        }
        // The rank is clamped to 0..3 before it is stored and used in the label: 7 becomes 3 and
        // -2 becomes 0.
        int safeRank = Math.max(0, Math.min(3, rank));
        String text = label == null || label.length() <= 0 ? "Reach " + id + " " + HakiMasteryData.getTechniqueRankName(safeRank) : label;
        HexMasterData.setTechniqueRequirement(tag, id, safeRank, text);
        return true;
    }

    public static boolean clearTechniqueRequirement(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return false;
        }
        HexMasterData.clearTechniqueRequirement(tag);
        return true;
    }

    public static String getTechniqueRequirementId(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return "";
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getTechniqueRequirementId(tag);
    }

    public static int getTechniqueRequirementRank(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return 0;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getTechniqueRequirementRank(tag);
    }

    public static String getTechniqueRequirementLabel(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return "";
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        return HexMasterData.getTechniqueRequirementLabel(tag);
    }

    public static boolean isTechniqueRequirementMet(Object playerObj, String masterName) {
        EntityPlayer player = resolvePlayer(playerObj);
        if (player == null) {
            return false;
        }
        // No stored technique counts as met. Otherwise the technique must be unlocked and at or
        // above the stored rank, the same test as hasTechniqueMastery.
        String technique = getTechniqueRequirementId(player, masterName);
        if (technique.length() <= 0) {
            return true;
        }
        int required = getTechniqueRequirementRank(player, masterName);
        return HakiMasteryData.isTechniqueUnlocked(player, technique)
            && HakiMasteryData.getTechniqueRank(player, technique) >= required;
    }

    public static boolean areMasteryRequirementsMet(Object playerObj, String masterName) {
        // Both must hold. Because each returns true when no requirement is stored, a master with
        // neither requirement always passes for a resolvable player.
        return isHakiRequirementMet(playerObj, masterName) && isTechniqueRequirementMet(playerObj, masterName);
    }

    public static int addFriendshipAndUpdateRank(EntityPlayer player, String masterName, int amount) {
        return addFriendshipAndUpdateRank(player, masterName, amount, "");
    }

    /**
     * LastReason is written first, then friendship is added and the rank re-derived from it. The
     * result is the rank, not the friendship.
     */
    public static int addFriendshipAndUpdateRank(EntityPlayer player, String masterName, int amount, String reason) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return 0;
        }
        if (reason != null && reason.length() > 0) {
            tag.func_74778_a("LastReason", reason);
        }
        HexMasterData.addFriendship(tag, amount);
        HexMasterData.syncRankFromFriendship(tag);
        return HexMasterData.getRank(tag);
    }



    // Master-list completion bar API.
    //
    // Every stored master has a single Completion value. The overall
    // completion is the average completion across the player's masters.

    public static int getAverageCompletion(EntityPlayer player) {
        // Every completion-bar getter in this group returns this same average; no separate bar
        // value is stored.
        return HexMasterData.getAverageCompletion(player);
    }

    public static int getOverallCompletion(EntityPlayer player) {
        return getAverageCompletion(player);
    }

    public static int getOverallCompletionPercent(EntityPlayer player) {
        return getAverageCompletion(player);
    }

    public static int getMasterListCompletion(EntityPlayer player) {
        return getAverageCompletion(player);
    }

    public static int getCompletionBar(EntityPlayer player) {
        return getAverageCompletion(player);
    }

    public static int getOverallCompletionBar(EntityPlayer player) {
        return getAverageCompletion(player);
    }

    /**
     * This does NOT set one stored overall bar; it sets every stored master's
     * per-master Completion to value and returns the recalculated average.
     */
    public static int setOverallCompletion(EntityPlayer player, int value) {
        // Writes each master's Completion and then asks for the average again; the value
        // setAllMasterCompletion returns is not used.
        setAllMasterCompletion(player, value);
        return getAverageCompletion(player);
    }

    public static int setMasterListCompletion(EntityPlayer player, int value) {
        return setOverallCompletion(player, value);
    }

    public static int setCompletionBar(EntityPlayer player, int value) {
        return setOverallCompletion(player, value);
    }

    public static int setOverallCompletionBar(EntityPlayer player, int value) {
        return setOverallCompletion(player, value);
    }

    /**
     * Adds amount to every stored master's per-master Completion and then
     * returns the recalculated average.
     */
    public static int addOverallCompletion(EntityPlayer player, int amount) {
        addAllMasterCompletion(player, amount);
        return getAverageCompletion(player);
    }

    public static int addMasterListCompletion(EntityPlayer player, int amount) {
        return addOverallCompletion(player, amount);
    }

    public static int addCompletionBar(EntityPlayer player, int amount) {
        return addOverallCompletion(player, amount);
    }

    public static int addOverallCompletionBar(EntityPlayer player, int amount) {
        return addOverallCompletion(player, amount);
    }

    public static int setAllMasterCompletion(EntityPlayer player, int value) {
        // The four bulk helpers differ only in the two flags passed on: whether locked records are
        // skipped and whether value is added or assigned.
        return setMasterCompletions(player, value, false, false);
    }

    public static int addAllMasterCompletion(EntityPlayer player, int amount) {
        return setMasterCompletions(player, amount, false, true);
    }

    public static int setUnlockedMasterCompletion(EntityPlayer player, int value) {
        return setMasterCompletions(player, value, true, false);
    }

    public static int addUnlockedMasterCompletion(EntityPlayer player, int amount) {
        return setMasterCompletions(player, amount, true, true);
    }

    public static int getMasterCount(EntityPlayer player) {
        // Counts every stored id, locked or not.
        return HexMasterData.listMasterIds(player).size();
    }

    public static int getUnlockedMasterCount(EntityPlayer player) {
        return countMasters(player, true, false, false);
    }

    public static int getLockedMasterCount(EntityPlayer player) {
        return countMasters(player, false, true, false);
    }

    public static int getCompletedMasterCount(EntityPlayer player) {
        // Counts a master as completed when its completion is at least 100 or it is mastered;
        // getMasteredMasterCount uses the same rule.
        return countMasters(player, false, false, true);
    }

    public static int getMasteredMasterCount(EntityPlayer player) {
        return getCompletedMasterCount(player);
    }

    public static String[] listMasterIds(EntityPlayer player) {
        List<String> ids = HexMasterData.listMasterIds(player);
        return ids.toArray(new String[ids.size()]);
    }

    public static String[] listUnlockedMasterIds(EntityPlayer player) {
        List<String> ids = HexMasterData.listMasterIds(player);
        List<String> out = new ArrayList<String>();
        NBTTagCompound map = HexMasterData.getMastersMap(player, false);
        // No masters map gives an empty array. Otherwise the ids keep listMasterIds order and only
        // records with Unlocked set are kept.
        if (map == null) {
            return new String[0];
        }
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            NBTTagCompound tag = map.func_74775_l(id);
            if (tag != null && tag.func_74767_n("Unlocked")) {
                out.add(id);
            }
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Ids from listMasterIds are checked against the map, and null records are skipped before the
     * locked filter. The returned average covers all of the player's masters, not only the ones
     * this call touched.
     */
    private static int setMasterCompletions(EntityPlayer player, int value, boolean unlockedOnly, boolean add) {
        List<String> ids = HexMasterData.listMasterIds(player);
        NBTTagCompound map = HexMasterData.getMastersMap(player, false);
        if (map == null) {
            return 0;
        }
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (!map.func_74764_b(id)) {
                continue;
            }
            NBTTagCompound tag = map.func_74775_l(id);
            if (tag == null) {
                continue;
            }
            if (unlockedOnly && !tag.func_74767_n("Unlocked")) {
                continue;
            }
            if (add) {
                HexMasterData.addCompletion(tag, value);
            } else {
                HexMasterData.setCompletion(tag, value);
            }
        }
        return HexMasterData.getAverageCompletion(player);
    }

    /**
     * The three flags are independent filters applied in order. Setting unlockedOnly and
     * lockedOnly together therefore counts nothing. The completed test drops a record only when
     * its completion is under 100 and it is not mastered, so a mastered record at completion 60
     * still counts.
     */
    private static int countMasters(EntityPlayer player, boolean unlockedOnly, boolean lockedOnly, boolean completedOnly) {
        List<String> ids = HexMasterData.listMasterIds(player);
        NBTTagCompound map = HexMasterData.getMastersMap(player, false);
        if (map == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (!map.func_74764_b(id)) {
                continue;
            }
            NBTTagCompound tag = map.func_74775_l(id);
            if (tag == null) {
                continue;
            }
            boolean unlocked = tag.func_74767_n("Unlocked");
            if (unlockedOnly && !unlocked) {
                continue;
            }
            if (lockedOnly && unlocked) {
                continue;
            }
            if (completedOnly && HexMasterData.getCompletion(tag) < 100 && !HexMasterData.isMastered(tag)) {
                continue;
            }
            count++;
        }
        return count;
    }

    public static String normalizeMasterId(String masterName) {
        return HexMasterData.normalizeId(masterName);
    }

    public static NBTTagCompound exportMasterData(EntityPlayer player) {
        return HexMasterData.exportForClient(player);
    }

    public static boolean openGui(EntityPlayer player) {
        // Only a server-side player can receive the packet; any other non-null player is told in
        // chat.
        if (!(player instanceof EntityPlayerMP)) {
            if (player != null) {
                player.func_145747_a(new ChatComponentText("§c[Masters] GUI can only open from the server player."));
            }
            return false;
        }
        try {
            // The packet carries a fresh export of the player's master data. A failure is logged
            // with its stack trace, the player is told in chat, and the method returns false
            // instead of throwing.
            HexFracNet.requireChannel().sendTo(new PacketHexMasterOpenGui(HexMasterData.exportForClient(player)), (EntityPlayerMP) player);
            return true;
        } catch (Throwable t) {
            System.err.println("[HexColorText] Failed to send Hex Masters GUI packet to " + player.func_70005_c_() + ": " + t);
            t.printStackTrace();
            player.func_145747_a(new ChatComponentText("§c[Masters] The GUI packet could not be sent. Check the server log for HexFracNet errors."));
            return false;
        }
    }

    public static boolean sync(EntityPlayer player) {
        // Sends the same packet as openGui, so syncing also opens the screen on the client.
        return openGui(player);
    }

    public static void sendStatus(EntityPlayer player, String masterName) {
        if (player == null) {
            return;
        }
        // The canonical id is used for the lookup, but the "not found" message repeats the text
        // the caller typed.
        String id = getCanonicalMasterId(player, masterName);
        NBTTagCompound tag = HexMasterData.getMaster(player, id, false);
        if (tag == null) {
            player.func_145747_a(new ChatComponentText("§c[Masters] No master data found for §f" + masterName + "§c."));
            return;
        }
        player.func_145747_a(new ChatComponentText(formatMasterLine(id, tag, HexMasterData.getCurrentMasterId(player))));
    }

    /**
     * Builds one chat line holding rank name, friendship, completion and lesson counts, with
     * lessons clamped at 0. Optional markers follow in this order: current, rank-up ready,
     * mastered. The current marker is added only when id equals currentId exactly.
     */
    public static String formatMasterLine(String id, NBTTagCompound tag, String currentId) {
        if (tag == null) {
            return "§c[Masters] Missing master.";
        }
        String name = tag.func_74779_i("DisplayName");
        int friendship = HexMasterData.getFriendship(tag);
        int completion = HexMasterData.getCompletion(tag);
        int done = Math.max(0, tag.func_74762_e("LessonsComplete"));
        int max = Math.max(0, tag.func_74762_e("LessonsMax"));
        int rank = HexMasterData.getRank(tag);
        String rankName = HexMasterData.getRankName(rank);
        String marker = id != null && id.equals(currentId) ? " §a(Current)" : "";
        String mastered = HexMasterData.isMastered(tag) ? " §6(Mastered)" : "";
        String ready = HexMasterData.isRankUpReady(tag) ? " §e(Rank-Up Ready)" : "";
        return "§6[Masters] §f" + name + "§7 rank=§e" + rankName + " §7friendship=§e" + friendship + "%" + "§7 completion=§e" + completion + "%" + "§7 lessons=§e" + done + "§7/§e" + max + marker + ready + mastered;
    }

    /**
     * Updates the current master's portrait from an NPC/entity snapshot.
     */
    public static boolean updateCurrentMasterPortraitFromNpc(EntityPlayer player, Object npc) {
        // With no current master it returns false and captures nothing.
        String id = HexMasterData.getCurrentMasterId(player);
        if (id.length() <= 0) {
            return false;
        }
        return updateMasterPortraitFromEntity(player, id, npc);
    }

    public static boolean updateMasterPortraitFromNpc(EntityPlayer player, String masterName, Object npc) {
        return updateMasterPortraitFromEntity(player, masterName, npc);
    }

    public static boolean updateMasterPortraitFromEntity(EntityPlayer player, String masterName, Object entityLike) {
        if (player == null || masterName == null || masterName.trim().length() <= 0) {
            return false;
        }
        // The entity is resolved and its snapshot taken before getMaster is called. An object that
        // cannot be resolved or captured therefore returns false without that lookup. The entity's
        // class name is stored with the snapshot.
        Entity entity = resolveEntity(entityLike);
        if (entity == null) {
            return false;
        }
        NBTTagCompound snapshot = createEntitySnapshot(entity);
        if (snapshot == null) {
            return false;
        }
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), true);
        if (tag == null) {
            return false;
        }
        return HexMasterData.setPortraitSnapshot(tag, entity.getClass().getName(), snapshot);
    }

    public static boolean clearMasterPortrait(EntityPlayer player, String masterName) {
        NBTTagCompound tag = HexMasterData.getMaster(player, resolveMasterIdOrInput(player, masterName), false);
        if (tag == null) {
            return false;
        }
        HexMasterData.clearPortraitSnapshot(tag);
        return true;
    }


    /**
     * Removes known bloat keys (AI, timers, scripts, tab data, roles,
     * transforms, and nested script/runtime data) from every saved PortraitNBT
     * cache. Returns how many portraits changed.
     */
    public static int cleanupMasterPortraitCache(EntityPlayer player) {
        // Counts only portraits where at least one key was removed. Ids with no matching key and
        // records without a PortraitNBT entry are skipped.
        if (player == null) {
            return 0;
        }
        List<String> ids = HexMasterData.listMasterIds(player);
        NBTTagCompound map = HexMasterData.getMastersMap(player, false);
        if (map == null) {
            return 0;
        }
        int changed = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (!map.func_74764_b(id)) {
                continue;
            }
            NBTTagCompound tag = map.func_74775_l(id);
            if (tag == null || !tag.func_74764_b(TAG_PORTRAIT_NBT)) {
                continue;
            }
            NBTTagCompound portrait = tag.func_74775_l(TAG_PORTRAIT_NBT);
            if (stripPortraitSnapshotBloat(portrait)) {
                changed++;
            }
        }
        return changed;
    }

    /** Alias for cleanupMasterPortraitCache(player). */
    public static int trimMasterPortraitCache(EntityPlayer player) {
        return cleanupMasterPortraitCache(player);
    }

    /**
     * Combines two sources of entity data. One is the compound filled by func_70109_d; the other
     * is a reflective writeSpawnData call. Each is stripped on its own, then merged. The result is
     * null when both fail or come back empty.
     */
    private static NBTTagCompound createEntitySnapshot(Entity entity) {
        if (entity == null) {
            return null;
        }

        NBTTagCompound full = null;
        NBTTagCompound spawn = null;

        try {
            full = new NBTTagCompound();
            entity.func_70109_d(full);
            stripPortraitSnapshotBloat(full);
        } catch (Throwable ignoredNbt) {
            full = null;
        }

        // Combine both entity-data systems when possible: writeSpawnData output
        // takes priority and missing tags are filled in from the full entity NBT.
        try {
            spawn = new NBTTagCompound();
            // writeSpawnData is looked up through the class chain. A missing method, a failed call
            // or an empty result leaves spawn null, so only the full data is used.
            if (invokeNbtMethod(entity, "writeSpawnData", spawn) && !isEmptyCompound(spawn)) {
                stripPortraitSnapshotBloat(spawn);
            } else {
                spawn = null;
            }
        } catch (Throwable ignoredSpawn) {
            spawn = null;
        }

        NBTTagCompound snapshot = null;
        // When both sources have data, the spawn data takes priority and only keys it lacks are
        // copied from the full data. Otherwise whichever source is non-empty is used alone. The
        // chosen compound is passed through func_74737_b and stripped once more.
        if (spawn != null && full != null && !isEmptyCompound(full)) {
            mergeMissingTags(spawn, full);
            snapshot = (NBTTagCompound) spawn.func_74737_b();
        } else if (full != null && !isEmptyCompound(full)) {
            snapshot = (NBTTagCompound) full.func_74737_b();
        } else if (spawn != null && !isEmptyCompound(spawn)) {
            snapshot = (NBTTagCompound) spawn.func_74737_b();
        }

        if (snapshot != null) {
            stripPortraitSnapshotBloat(snapshot);
        }
        return snapshot;
    }

    /**
     * Removes known behaviour/script/runtime blocks from a portrait snapshot,
     * recursing into nested compounds.
     */
    private static boolean stripPortraitSnapshotBloat(NBTTagCompound tag) {
        return stripPortraitSnapshotBloat(tag, true);
    }

    /**
     * Root-only keys are removed at the top call and deep keys at every level. Child keys are
     * gathered into a list first, with non-String keys skipped, and each compound child is then
     * handled with root false. A failure on one child is swallowed so the others are still
     * processed. The result is true when anything was removed at any depth.
     */
    private static boolean stripPortraitSnapshotBloat(NBTTagCompound tag, boolean root) {
        if (tag == null) {
            return false;
        }

        boolean changed = false;
        if (root) {
            changed |= removePortraitKeys(tag, PORTRAIT_ROOT_BLOAT_KEYS);
        }
        changed |= removePortraitKeys(tag, PORTRAIT_DEEP_BLOAT_KEYS);

        try {
            Set keys = tag.func_150296_c();
            if (keys == null || keys.isEmpty()) {
                return changed;
            }

            List<String> childKeys = new ArrayList<String>();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object rawKey = it.next();
                if (rawKey instanceof String) {
                    childKeys.add((String) rawKey);
                }
            }

            for (int i = 0; i < childKeys.size(); i++) {
                String key = childKeys.get(i);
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
     * Returns true when at least one listed key was found and removed. A key that throws is
     * skipped and the rest are still tried.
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
     * Checks both lists regardless of depth. mergeMissingTags uses it so that no bloat key from
     * the full data is copied into the merged top level.
     */
    private static boolean isPortraitBloatKey(String key) {
        if (key == null) {
            return false;
        }
        return isStringInArray(key, PORTRAIT_ROOT_BLOAT_KEYS) || isStringInArray(key, PORTRAIT_DEEP_BLOAT_KEYS);
    }

    private static boolean isStringInArray(String value, String[] values) {
        if (value == null || values == null) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the method was found and its call finished without throwing.
     * setAccessible lets non-public methods be called as well. Any exception thrown inside the
     * method is swallowed and reported as false.
     */
    private static boolean invokeNbtMethod(Object target, String methodName, NBTTagCompound tag) {
        if (target == null || methodName == null || tag == null) {
            return false;
        }
        try {
            Method method = findMethod(target.getClass(), methodName, NBTTagCompound.class);
            if (method == null) {
                return false;
            }
            method.setAccessible(true);
            method.invoke(target, tag);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks from the given class up through its superclasses, using getDeclaredMethod so
     * non-public methods are found too. The first class that declares the method with exactly that
     * parameter type wins, and null is returned once the chain runs out.
     */
    private static Method findMethod(Class targetClass, String methodName, Class argClass) {
        Class current = targetClass;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, argClass);
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Copies a key from source only when target lacks it and it is not a bloat key; the value
     * copied is the func_74737_b result of the source entry. A key that fails to copy is skipped
     * without stopping the loop.
     */
    private static void mergeMissingTags(NBTTagCompound target, NBTTagCompound source) {
        if (target == null || source == null) {
            return;
        }
        try {
            Set keys = source.func_150296_c();
            if (keys == null) {
                return;
            }
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object rawKey = it.next();
                if (!(rawKey instanceof String)) {
                    continue;
                }
                String key = (String) rawKey;
                if (isPortraitBloatKey(key) || target.func_74764_b(key)) {
                    continue;
                }
                try {
                    target.func_74782_a(key, source.func_74781_a(key).func_74737_b());
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * null counts as empty. If reading the key set throws, the check falls back to the text form,
     * where an empty compound prints as "{}", two characters long.
     */
    private static boolean isEmptyCompound(NBTTagCompound tag) {
        if (tag == null) {
            return true;
        }
        try {
            return tag.func_150296_c().isEmpty();
        } catch (Throwable ignored) {
            return tag.toString().length() <= 2;
        }
    }

    private static EntityPlayer resolvePlayer(Object obj) {
        // Only an entity that is an EntityPlayer is returned; an NPC or other entity gives null,
        // so the haki methods return their neutral results for it.
        Entity entity = resolveEntity(obj);
        return entity instanceof EntityPlayer ? (EntityPlayer) entity : null;
    }

    /**
     * Turns the three known track ids into display words for default requirement labels. Any other
     * track is used unchanged, and null becomes "Haki".
     */
    private static String prettyHakiTrack(String track) {
        if ("armament".equals(track)) {
            return "Armament";
        }
        if ("ryuo".equals(track)) {
            return "Ryuo";
        }
        if ("conqueror".equals(track)) {
            return "Conqueror's";
        }
        return track == null ? "Haki" : track;
    }

    /**
     * Accepts an Entity directly. Otherwise it tries the public no-argument methods getMCEntity,
     * getEntity and getHandle in that order, and the first one that returns an Entity wins.
     */
    private static Entity resolveEntity(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Entity) {
            return (Entity) obj;
        }
        Object mc = invokeNoArg(obj, "getMCEntity");
        if (mc instanceof Entity) {
            return (Entity) mc;
        }
        Object entity = invokeNoArg(obj, "getEntity");
        if (entity instanceof Entity) {
            return (Entity) entity;
        }
        Object handle = invokeNoArg(obj, "getHandle");
        if (handle instanceof Entity) {
            return (Entity) handle;
        }
        return null;
    }

    /**
     * The first rule that applies gives the name: the string itself, the entity's func_70005_c_
     * result, the wrapped entity's func_70005_c_ result, then getName and getCommandSenderName,
     * and finally the object's toString. null gives "", which makes the unlock methods reject the
     * call.
     */
    private static String getBestName(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof Entity) {
            return ((Entity) obj).func_70005_c_();
        }
        Object mc = invokeNoArg(obj, "getMCEntity");
        if (mc instanceof Entity) {
            return ((Entity) mc).func_70005_c_();
        }
        Object name = invokeNoArg(obj, "getName");
        if (name != null) {
            return String.valueOf(name);
        }
        name = invokeNoArg(obj, "getCommandSenderName");
        if (name != null) {
            return String.valueOf(name);
        }
        return String.valueOf(obj);
    }

    /**
     * True for an EntityPlayer or for a wrapper whose getMCEntity returns one. A null object
     * reaches invokeNoArg, which returns null, so the result is false.
     */
    private static boolean isPlayerLike(Object obj) {
        if (obj instanceof EntityPlayer) {
            return true;
        }
        Object mc = invokeNoArg(obj, "getMCEntity");
        return mc instanceof EntityPlayer;
    }

    /**
     * Only public no-argument methods are reachable, because getMethod is used. A missing method,
     * a failing call and a method that returns null all give null, so callers cannot tell these
     * cases apart.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(methodName);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
