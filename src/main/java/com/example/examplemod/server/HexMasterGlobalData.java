/*
 * Keeps a world-level registry of masters, keyed by normalized id, inside one root compound that
 * this saved-data object loads and writes under the Masters tag. The static helpers reach the
 * instance through get, which returns null when no server, world or storage is reachable, and they
 * then fall back to false, null, an empty list or a default string. Setters go through
 * ensureGlobalMaster, which creates a default entry on demand, and then call func_76185_a on the
 * instance. The player-facing methods check availability and race against the player's persisted
 * data, then copy the global entry into the player's own master record through HexMasterData.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;

/**
 * Global master registry.
 *
 * This uses Minecraft's MapStorage WorldSavedData so masters can be registered
 * globally by name instead of only existing inside one player's NBT, with
 * global availability, race requirements and locked-display settings.
 */
public class HexMasterGlobalData extends WorldSavedData {
    /**
     * Key used by get both to look the instance up in map storage and to register a newly created
     * one.
     */
    public static final String DATA_NAME = "hexcolortext_global_masters";
    public static final String TAG_ROOT_MASTERS = "Masters";

    /**
     * Per-master keys inside each entry of the Masters compound; register and getMaster write
     * defaults for them, so fresh entries already carry every key the getters read.
     */
    public static final String TAG_AVAILABLE = "Available";
    public static final String TAG_REQUIRED_RACE_ID = "RequiredRaceId";
    public static final String TAG_REQUIRED_RACE_LABEL = "RequiredRaceLabel";
    public static final String TAG_SHOW_WHEN_LOCKED = "ShowWhenLocked";
    public static final String TAG_LOCKED_NAME = "LockedName";
    public static final String TAG_LOCK_REASON = "LockReason";
    public static final String TAG_LOCKED_PORTRAIT_MODE = "LockedPortraitMode";

    /**
     * Holds only the Masters compound. Setters write into the compound returned by getMaster and
     * do not put it back into this root.
     */
    private final NBTTagCompound root = new NBTTagCompound();

    public HexMasterGlobalData() {
        super(DATA_NAME);
    }

    public HexMasterGlobalData(String name) {
        super(name);
    }

    /**
     * Replaces any Masters compound already held with the one from the given tag, or with an empty
     * one when the tag is null or lacks it, so root always has a Masters entry after this runs.
     */
    @Override
    public void func_76184_a(NBTTagCompound tag) {
        root.func_82580_o(TAG_ROOT_MASTERS);
        if (tag != null && tag.func_74764_b(TAG_ROOT_MASTERS)) {
            root.func_74782_a(TAG_ROOT_MASTERS, tag.func_74775_l(TAG_ROOT_MASTERS));
        } else {
            root.func_74782_a(TAG_ROOT_MASTERS, new NBTTagCompound());
        }
    }

    /**
     * Writes the Masters compound back under the same key; when root has none,
     * getMastersMap(false) supplies a detached empty compound, so the written tag still gains a
     * Masters entry.
     */
    @Override
    public void func_76187_b(NBTTagCompound tag) {
        if (tag == null) return;
        tag.func_74782_a(TAG_ROOT_MASTERS, getMastersMap(false));
    }

    /**
     * Looks the instance up in the storage of the world returned for 0, preferring field_72988_C
     * and using perWorldStorage only when that is null. With create true, a missing instance is
     * built, given an empty Masters compound and registered under DATA_NAME; with create false the
     * result may be null. Any exception is swallowed and returned as null, so callers cannot tell
     * a failure from absence.
     */
    public static HexMasterGlobalData get(boolean create) {
        try {
            MinecraftServer server = MinecraftServer.func_71276_C();
            if (server == null) return null;
            WorldServer world = server.func_71218_a(0);
            if (world == null) return null;
            MapStorage storage = world.field_72988_C != null ? world.field_72988_C : world.perWorldStorage;
            if (storage == null) return null;
            HexMasterGlobalData data = (HexMasterGlobalData) storage.func_75742_a(HexMasterGlobalData.class, DATA_NAME);
            if (data == null && create) {
                data = new HexMasterGlobalData(DATA_NAME);
                // Puts the Masters compound in place before the new instance is registered, so
                // nothing reads a root without it.
                data.getMastersMap(true);
                storage.func_75745_a(DATA_NAME, data);
            }
            return data;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Creates the storage instance if needed and then delegates to register. Returns false when no
     * instance can be obtained or when the id normalizes to empty.
     */
    public static boolean registerGlobalMaster(String idOrName, String sourceType, String sourceName, String displayName, int lessonsMax, boolean available) {
        HexMasterGlobalData data = get(true);
        if (data == null) return false;
        return data.register(idOrName, sourceType, sourceName, displayName, lessonsMax, available);
    }

    /**
     * Uses the NPC name as id, source name and display name, with source type npc; the player and
     * custom variants below differ only in the type string.
     */
    public static boolean registerNpcMaster(String npcName, int lessonsMax, boolean available) {
        return registerGlobalMaster(npcName, "npc", npcName, npcName, lessonsMax, available);
    }

    public static boolean registerPlayerMaster(String playerName, int lessonsMax, boolean available) {
        return registerGlobalMaster(playerName, "player", playerName, playerName, lessonsMax, available);
    }

    public static boolean registerCustomMaster(String masterName, int lessonsMax, boolean available) {
        return registerGlobalMaster(masterName, "custom", masterName, masterName, lessonsMax, available);
    }

    /**
     * Uses get(false), so no storage instance is created just to remove an entry; nothing further
     * happens when the entry did not exist.
     */
    public static boolean removeGlobalMaster(String idOrName) {
        HexMasterGlobalData data = get(false);
        if (data == null) return false;
        boolean removed = data.remove(idOrName);
        if (removed) data.func_76185_a();
        return removed;
    }

    public static boolean hasGlobalMaster(String idOrName) {
        HexMasterGlobalData data = get(false);
        return data != null && data.has(idOrName);
    }

    /**
     * Returns the stored entry compound, or null when storage is missing, the id is empty or no
     * entry exists; it never creates one.
     */
    public static NBTTagCompound getGlobalMaster(String idOrName) {
        HexMasterGlobalData data = get(false);
        if (data == null) return null;
        return data.getMaster(idOrName, false);
    }

    /**
     * Goes through ensureGlobalMaster, so setting a flag on an unknown name also registers that
     * name with the default entry.
     */
    public static boolean setGlobalMasterAvailable(String idOrName, boolean available) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74757_a(TAG_AVAILABLE, available);
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    public static boolean isGlobalMasterAvailable(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        // A missing Available key reads as false here.
        return tag != null && tag.func_74767_n(TAG_AVAILABLE);
    }

    public static boolean setRequiredRace(String idOrName, int raceId, String raceLabel) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74768_a(TAG_REQUIRED_RACE_ID, raceId);
        // A negative id stores an empty label. Otherwise the given label passes through
        // HexMasterData.safe with the built-in name as fallback; for example, raceId 3 supplies
        // Namekian as that fallback.
        tag.func_74778_a(TAG_REQUIRED_RACE_LABEL, raceId < 0 ? "" : HexMasterData.safe(raceLabel, getRaceLabel(raceId)));
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    /**
     * Stores -1, which canPlayerUseGlobalMaster and getRequiredRaceId treat as having no race
     * requirement.
     */
    public static boolean clearRequiredRace(String idOrName) {
        return setRequiredRace(idOrName, -1, "");
    }

    public static boolean setShowWhenLocked(String idOrName, boolean show) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74757_a(TAG_SHOW_WHEN_LOCKED, show);
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    public static boolean getShowWhenLocked(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        // A missing key counts as shown, which matches the true default that register and
        // getMaster write; an unknown id returns false.
        return tag != null && (!tag.func_74764_b(TAG_SHOW_WHEN_LOCKED) || tag.func_74767_n(TAG_SHOW_WHEN_LOCKED));
    }

    public static boolean setLockedName(String idOrName, String lockedName) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74778_a(TAG_LOCKED_NAME, HexMasterData.safe(lockedName, "???"));
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    /**
     * Returns ??? both for an unknown id and for an empty stored value; the lock-reason and
     * portrait-mode getters below follow the same pattern with Locked and silhouette.
     */
    public static String getLockedName(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        if (tag == null) return "???";
        String value = tag.func_74779_i(TAG_LOCKED_NAME);
        return value != null && value.length() > 0 ? value : "???";
    }

    public static boolean setLockReason(String idOrName, String reason) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74778_a(TAG_LOCK_REASON, HexMasterData.safe(reason, "Locked"));
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    public static String getLockReason(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        if (tag == null) return "Locked";
        String value = tag.func_74779_i(TAG_LOCK_REASON);
        return value != null && value.length() > 0 ? value : "Locked";
    }

    public static boolean setLockedPortraitMode(String idOrName, String mode) {
        NBTTagCompound tag = ensureGlobalMaster(idOrName);
        if (tag == null) return false;
        tag.func_74778_a(TAG_LOCKED_PORTRAIT_MODE, HexMasterData.safe(mode, "silhouette"));
        HexMasterGlobalData data = get(false);
        if (data != null) data.func_76185_a();
        return true;
    }

    public static String getLockedPortraitMode(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        if (tag == null) return "silhouette";
        String value = tag.func_74779_i(TAG_LOCKED_PORTRAIT_MODE);
        return value != null && value.length() > 0 ? value : "silhouette";
    }

    public static int getRequiredRaceId(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        // A missing entry and a missing key both give -1, the no-requirement value.
        if (tag == null || !tag.func_74764_b(TAG_REQUIRED_RACE_ID)) return -1;
        return tag.func_74762_e(TAG_REQUIRED_RACE_ID);
    }

    public static String getRequiredRaceLabel(String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        if (tag == null) return "";
        return tag.func_74779_i(TAG_REQUIRED_RACE_LABEL);
    }

    /**
     * Requires a non-null player and an existing entry whose Available flag is true. A required
     * race of 0 or above must equal the player's race; for example, with requirement 1, a player
     * whose race key is absent reads as -1 and is refused.
     */
    public static boolean canPlayerUseGlobalMaster(EntityPlayer player, String idOrName) {
        NBTTagCompound tag = getGlobalMaster(idOrName);
        if (player == null || tag == null || !tag.func_74767_n(TAG_AVAILABLE)) return false;
        int requiredRace = tag.func_74764_b(TAG_REQUIRED_RACE_ID) ? tag.func_74762_e(TAG_REQUIRED_RACE_ID) : -1;
        if (requiredRace >= 0 && getPlayerRaceId(player) != requiredRace) return false;
        return true;
    }

    /**
     * Runs the same checks as canPlayerUseGlobalMaster first, so unavailable or race-mismatched
     * entries are left alone. It then copies source and display fields into the player's record
     * under the normalized id, marks it Unlocked, carries LessonsMax over when present, records
     * GlobalMasterId and clamps the stored values.
     */
    public static boolean unlockGlobalMasterForPlayer(EntityPlayer player, String idOrName) {
        if (!canPlayerUseGlobalMaster(player, idOrName)) return false;
        NBTTagCompound global = getGlobalMaster(idOrName);
        if (global == null) return false;

        String id = HexMasterData.normalizeId(idOrName);
        String sourceType = global.func_74779_i("SourceType");
        String sourceName = global.func_74779_i("SourceName");
        String displayName = global.func_74779_i("DisplayName");
        NBTTagCompound playerTag = HexMasterData.getOrCreateMaster(player, id, sourceType, sourceName, displayName);
        if (playerTag == null) return false;
        playerTag.func_74757_a("Unlocked", true);
        if (global.func_74764_b("LessonsMax")) {
            HexMasterData.setLessonsMax(playerTag, global.func_74762_e("LessonsMax"));
        }
        playerTag.func_74778_a("GlobalMasterId", id);
        HexMasterData.clampStoredValues(playerTag);
        return true;
    }

    /**
     * Tries each registered id in sorted order and counts the calls that return true. The unlock
     * path does not look at an existing Unlocked flag, so masters already unlocked are counted
     * again when they pass.
     */
    public static int unlockAvailableGlobalMastersForPlayer(EntityPlayer player) {
        if (player == null) return 0;
        List ids = listGlobalMasterIds();
        int count = 0;
        for (int i = 0; i < ids.size(); i++) {
            String id = String.valueOf(ids.get(i));
            if (unlockGlobalMasterForPlayer(player, id)) count++;
        }
        return count;
    }

    /**
     * Collects the Masters keys into a list sorted in natural string order. With no storage the
     * list is empty, and an error while reading keys keeps whatever was collected before it.
     */
    public static List listGlobalMasterIds() {
        ArrayList ids = new ArrayList();
        HexMasterGlobalData data = get(false);
        if (data == null) return ids;
        NBTTagCompound map = data.getMastersMap(false);
        try {
            Set keys = map.func_150296_c();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object keyObj = it.next();
                if (keyObj != null) ids.add(String.valueOf(keyObj));
            }
        } catch (Throwable ignored) {}
        Collections.sort(ids);
        return ids;
    }

    /**
     * Returns the ids in the same sorted order as listGlobalMasterIds.
     */
    public static String[] listGlobalMasterIdsArray() {
        List ids = listGlobalMasterIds();
        String[] out = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) out[i] = String.valueOf(ids.get(i));
        return out;
    }

    /**
     * Overwrites display, source, icon, availability and lesson count on each call, but fills the
     * race and locked-display keys only when they are absent, so re-registering keeps settings
     * made through the setters. A blank display name falls back to the cleaned raw idOrName, and a
     * blank source falls back to the display name; a negative lessonsMax such as -3 is stored as
     * 0.
     */
    public boolean register(String idOrName, String sourceType, String sourceName, String displayName, int lessonsMax, boolean available) {
        String id = HexMasterData.normalizeId(idOrName);
        if (id.length() <= 0) return false;
        String safeDisplay = HexMasterData.cleanDisplayName(displayName);
        String safeSource = HexMasterData.cleanDisplayName(sourceName);
        if (safeDisplay.length() <= 0) safeDisplay = HexMasterData.cleanDisplayName(idOrName);
        if (safeSource.length() <= 0) safeSource = safeDisplay;

        NBTTagCompound tag = getMaster(id, true);
        tag.func_74778_a("DisplayName", safeDisplay);
        tag.func_74778_a("SourceType", HexMasterData.safe(sourceType, "custom"));
        tag.func_74778_a("SourceName", safeSource);
        // IconKey copies the display name, so re-registering with a new display name updates the
        // icon key as well.
        tag.func_74778_a("IconType", "name");
        tag.func_74778_a("IconKey", safeDisplay);
        tag.func_74757_a(TAG_AVAILABLE, available);
        tag.func_74768_a("LessonsMax", Math.max(0, lessonsMax));
        if (!tag.func_74764_b(TAG_REQUIRED_RACE_ID)) tag.func_74768_a(TAG_REQUIRED_RACE_ID, -1);
        if (!tag.func_74764_b(TAG_REQUIRED_RACE_LABEL)) tag.func_74778_a(TAG_REQUIRED_RACE_LABEL, "");
        if (!tag.func_74764_b(TAG_SHOW_WHEN_LOCKED)) tag.func_74757_a(TAG_SHOW_WHEN_LOCKED, true);
        if (!tag.func_74764_b(TAG_LOCKED_NAME)) tag.func_74778_a(TAG_LOCKED_NAME, "???");
        if (!tag.func_74764_b(TAG_LOCK_REASON)) tag.func_74778_a(TAG_LOCK_REASON, "Locked");
        if (!tag.func_74764_b(TAG_LOCKED_PORTRAIT_MODE)) tag.func_74778_a(TAG_LOCKED_PORTRAIT_MODE, "silhouette");
        func_76185_a();
        return true;
    }

    /**
     * Deletes the entry stored under the normalized id. Returns false, without calling
     * func_76185_a, for an empty id or when no entry exists.
     */
    public boolean remove(String idOrName) {
        String id = HexMasterData.normalizeId(idOrName);
        if (id.length() <= 0) return false;
        NBTTagCompound map = getMastersMap(false);
        if (map == null || !map.func_74764_b(id)) return false;
        map.func_82580_o(id);
        func_76185_a();
        return true;
    }

    public boolean has(String idOrName) {
        String id = HexMasterData.normalizeId(idOrName);
        if (id.length() <= 0) return false;
        NBTTagCompound map = getMastersMap(false);
        return map != null && map.func_74764_b(id);
    }

    /**
     * Looks up by normalized id, so any two inputs that normalize alike share one entry. With
     * create true, a missing entry is seeded as available with four lessons, no race requirement
     * and the locked-display defaults; with create false nothing is added.
     */
    public NBTTagCompound getMaster(String idOrName, boolean create) {
        String id = HexMasterData.normalizeId(idOrName);
        if (id.length() <= 0) return null;
        NBTTagCompound map = getMastersMap(create);
        if (map == null) return null;
        if (!map.func_74764_b(id)) {
            if (!create) return null;
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74778_a("DisplayName", HexMasterData.cleanDisplayName(idOrName));
            tag.func_74778_a("SourceType", "custom");
            tag.func_74778_a("SourceName", HexMasterData.cleanDisplayName(idOrName));
            tag.func_74757_a(TAG_AVAILABLE, true);
            tag.func_74768_a("LessonsMax", 4);
            tag.func_74768_a(TAG_REQUIRED_RACE_ID, -1);
            tag.func_74778_a(TAG_REQUIRED_RACE_LABEL, "");
            tag.func_74757_a(TAG_SHOW_WHEN_LOCKED, true);
            tag.func_74778_a(TAG_LOCKED_NAME, "???");
            tag.func_74778_a(TAG_LOCK_REASON, "Locked");
            tag.func_74778_a(TAG_LOCKED_PORTRAIT_MODE, "silhouette");
            map.func_74782_a(id, tag);
        }
        // Reads the entry back from the map instead of returning the local tag, so both branches
        // return what the map holds.
        return map.func_74775_l(id);
    }

    /**
     * With create false and no Masters key, returns a detached empty compound, so readers see no
     * entries and root gains no key.
     */
    private NBTTagCompound getMastersMap(boolean create) {
        if (!root.func_74764_b(TAG_ROOT_MASTERS)) {
            if (!create) return new NBTTagCompound();
            root.func_74782_a(TAG_ROOT_MASTERS, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_ROOT_MASTERS);
    }

    /**
     * Shared by the setters: creates storage and a default entry when needed and calls
     * func_76185_a before the caller edits the tag, and the setters call it again afterwards
     * through get(false). Returns null when storage is unreachable or the id normalizes to empty.
     */
    private static NBTTagCompound ensureGlobalMaster(String idOrName) {
        HexMasterGlobalData data = get(true);
        if (data == null) return null;
        NBTTagCompound tag = data.getMaster(idOrName, true);
        data.func_76185_a();
        return tag;
    }

    /**
     * Reads the jrmcRace integer from the player's persisted data without creating that data. A
     * missing compound, a missing key or an exception all give -1, which never matches a required
     * race of 0 or higher.
     */
    private static int getPlayerRaceId(EntityPlayer player) {
        try {
            NBTTagCompound persisted = HexMasterData.getPlayerPersisted(player, false);
            if (persisted == null || !persisted.func_74764_b("jrmcRace")) return -1;
            return persisted.func_74762_e("jrmcRace");
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * Gives built-in names for ids 0 to 5; any other id, including negatives, becomes Race
     * followed by the number, for example Race 7.
     */
    public static String getRaceLabel(int raceId) {
        if (raceId == 0) return "Human";
        if (raceId == 1) return "Saiyan";
        if (raceId == 2) return "Half-Saiyan";
        if (raceId == 3) return "Namekian";
        if (raceId == 4) return "Arcosian";
        if (raceId == 5) return "Majin";
        return "Race " + raceId;
    }
}
