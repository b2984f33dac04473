/*
 * Works out, checks and spends a player's DBC Ki for Hex skills. Ki is read and written through
 * whichever of three sources answers: JRMCore static methods found by reflection, the player's
 * entity NBT (the root compound and its PlayerPersisted child), and NPC DBC data. consumeKi and
 * canPayKi build a cost from a percent of max Ki and a minimum, then lower it by the Ki Protection
 * and Ki Fist skill levels, then compare it with current Ki; consumeKi also writes the new value
 * and records the spend. Reflection handles are looked up once, on first use, and kept in static
 * fields. When Ki cannot be read at all, a skill costs nothing.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Server-side DBC Ki access for Hex Skills.
 *
 * Current Ki is read live from JRMCore's jrmcEnrgy first, then from NBT, then from NPC DBC.
 */
public final class HexDBCPlayerEnergy {

    /**
     * Name of the child compound inside the player's entity data; it is read as a fallback source
     * and created on write when absent.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Candidate NBT keys for current Ki, tried in order; the first key present wins, so the order
     * sets the priority.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[] {
            "jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"
    };
    /**
     * Candidate keys for max Ki, used for NBT reads and then, one by one, as JRMCore getInt keys.
     */
    private static final String[] DBC_KI_MAX_KEYS = new String[] {
            "jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"
    };

    /**
     * Set before the lookup runs, so a failed lookup (for example JRMCore absent) is not retried;
     * any handle not found stays null for the life of the server.
     */
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;
    private static Method jrmGetString = null;
    private static Method jrmSetInt = null;
    private static Method jrmSkillLevel = null;

    /**
     * Same once-only scheme for NPC DBC: a null handle means that source is skipped.
     */
    private static boolean lookedUpNpcdbcSkills = false;
    private static Method npcdbcGetData = null;
    private static Method npcdbcGetSkillLevelString = null;
    private static Method npcdbcGetSkillLevelInt = null;

    private HexDBCPlayerEnergy() {}

    public static boolean consumeDragonFistKi(EntityPlayer player, byte method, boolean notify) {
        // When the config turns Ki consumption off, the skill always goes ahead for free.
        if (!ModConfig.dragonFistConsumeKi) return true;
        int percent = dragonFistKiPercent(method);
        int minCost = dragonFistKiMinCost(method);
        return consumeKi(player, percent, minCost, notify, "Dragon Fist " + dragonFistName(method));
    }

    /**
     * Returns true when the skill may proceed. It also returns true without charging when the
     * player is null, both costs are zero or Ki is unreadable, so callers get no signal that
     * nothing was spent.
     */
    public static boolean consumeKi(EntityPlayer player, int percent, int minCost, boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0, percent);
        minCost = Math.max(0, minCost);
        if (percent <= 0 && minCost <= 0) return true;
        int cur = getKiCurrent(player);
        if (cur < 0) return true;
        int max = getKiMax(player);
        // With no usable max, current Ki (at least 1) stands in as the base for the percent cost.
        if (max <= 0) max = Math.max(cur, 1);
        // Example: max 1000 and percent 5 give round(1000 * 0.05) = 50; with minCost 30 the base
        // cost is max(30, 50) = 50, and a 20% reduction brings it to 40.
        int percentCost = Math.round(max * (percent / 100.0f));
        int baseCost = Math.max(Math.max(0, minCost), percentCost);
        int cost = applyDbcSkillKiReduction(player, baseCost);
        if (cost <= 0) return true;
        // Continuing the example, a player with 35 Ki fails here, gets the message if notify is
        // set, and keeps all 35 Ki.
        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }
        boolean consumed = setKiCurrent(player, cur - cost);
        // The spend is reported only after the write succeeds, so a failed write reports nothing.
        if (consumed) DbcNativeMeleeKiReductionHandler.recordHexSkillKiSpend(player, cost);
        return consumed;
    }

    /**
     * Runs the same cost calculation as consumeKi but writes nothing, so checking first and
     * consuming later gives the same cost unless Ki or skill levels change in between.
     */
    public static boolean canPayKi(EntityPlayer player, int percent, int minCost, boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0, percent);
        minCost = Math.max(0, minCost);
        if (percent <= 0 && minCost <= 0) return true;
        int cur = getKiCurrent(player);
        if (cur < 0) return true;
        int max = getKiMax(player);
        if (max <= 0) max = Math.max(cur, 1);
        int percentCost = Math.round(max * (percent / 100.0f));
        int baseCost = Math.max(Math.max(0, minCost), percentCost);
        int cost = applyDbcSkillKiReduction(player, baseCost);
        if (cost <= 0) return true;
        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }
        return true;
    }

    /**
     * Converts the reduction percent to basis points and works in long integer math. A 95% ceiling
     * means at least 5% of the cost remains. Example: base 10 at 95% gives 10 * 500 / 10000 = 0,
     * which is raised to 1, so a nonzero cost never becomes free.
     */
    public static int applyDbcSkillKiReduction(EntityPlayer player, int baseCost) {
        if (baseCost <= 0) return 0;
        float reductionPercent = getDbcSkillKiReductionPercent(player);
        if (reductionPercent <= 0.0f) return baseCost;
        int reductionBasisPoints = Math.round(reductionPercent * 100.0f);
        if (reductionBasisPoints < 0) reductionBasisPoints = 0;
        if (reductionBasisPoints > 9500) reductionBasisPoints = 9500;
        int remainingBasisPoints = 10000 - reductionBasisPoints;
        long reduced = ((long) baseCost * (long) remainingBasisPoints) / 10000L;
        if (reduced <= 0L) reduced = 1L;
        // The result can never exceed the base cost.
        if (reduced > baseCost) reduced = baseCost;
        return (int) reduced;
    }

    public static float getDbcSkillKiReductionPercent(EntityPlayer player) {
        // Reduction is off unless the config enables it; a null player also gets none.
        if (player == null || !ModConfig.dbcSkillKiReductionEnabled) return 0.0f;
        int protection = Math.max(0, getDbcSkillLevel(player, 11, "KiProtection"));
        int fist = Math.max(0, getDbcSkillLevel(player, 12, "KiFist"));
        float perLevel = Math.max(0.0f, ModConfig.dbcSkillKiReductionPerLevelPercent);
        // The configured cap is clamped into 0..95, in line with the basis-point limit in
        // applyDbcSkillKiReduction.
        float cap = Math.max(0.0f, Math.min(95.0f, ModConfig.dbcSkillKiReductionMaxPercent));
        // Levels add up linearly. Example: Ki Protection 3 plus Ki Fist 2 at 2.0 per level gives
        // 10%, and a cap of 25 leaves it at 10.
        return Math.min(cap, (protection + fist) * perLevel);
    }

    public static int getKiProtectionLevel(EntityPlayer player) {
        return Math.max(0, getDbcSkillLevel(player, 11, "KiProtection"));
    }

    public static int getKiFistLevel(EntityPlayer player) {
        return Math.max(0, getDbcSkillLevel(player, 12, "KiFist"));
    }

    public static int getKiCurrentLive(EntityPlayer player) {
        if (player == null) return -1;

        // Read JRMCore natively first.
        int v = jrmGetIntSafe(player, "jrmcEnrgy");
        // Integer.MIN_VALUE marks JRMCore as unavailable; any real value, even a negative one, is
        // taken here and clamped to 0, so NBT is not consulted.
        if (v != Integer.MIN_VALUE) return Math.max(0, v);

        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        v = readFirstInt(persisted, DBC_KI_CUR_KEYS, -1);
        // In NBT, only non-negative values count; -1 from readFirstInt means no key was found.
        if (v >= 0) return v;

        NBTTagCompound root = player.getEntityData();
        v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;

        // NPC DBC fallback last.
        int npcdbc = HexDBCStatsHelper.getNpcdbcKiCurrent(player);
        if (npcdbc >= 0) return npcdbc;
        // -1 tells callers Ki is unknown, which consumeKi and canPayKi treat as no cost.
        return -1;
    }

    public static int getKiCurrent(EntityPlayer player) {
        return getKiCurrentLive(player);
    }

    public static int getKiMax(EntityPlayer player) {
        // NPC DBC takes priority for max Ki, the reverse of the current-Ki order, but only when it
        // returns a positive value.
        int npcdbc = HexDBCStatsHelper.getNpcdbcKiMax(player);
        if (npcdbc > 0) return npcdbc;
        return getKiMaxWithoutNpcdbc(player);
    }

    public static int getKiMaxWithoutNpcdbc(EntityPlayer player) {
        if (player == null) return -1;

        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        int v = readFirstInt(persisted, DBC_KI_MAX_KEYS, -1);
        // Zero is rejected for max, unlike current Ki, since a max of zero would make every
        // percent cost zero.
        if (v > 0) return v;

        NBTTagCompound root = player.getEntityData();
        v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;

        // JRMCore is tried last here, once per candidate key, until one yields a positive value.
        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            v = jrmGetIntSafe(player, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }
        return -1;
    }

    /**
     * Writes the clamped value to JRMCore, to the root entity data and to PlayerPersisted under
     * "jrmcEnrgy", and returns true if any one of them succeeded. Writing to all three keeps later
     * reads consistent whichever source they reach first. This may create the PlayerPersisted
     * compound.
     */
    public static boolean setKiCurrentLive(EntityPlayer player, int value) {
        if (player == null) return false;
        if (value < 0) value = 0;

        boolean ok = jrmSetIntSafe(player, "jrmcEnrgy", value);
        boolean wroteAny = false;
        try {
            NBTTagCompound root = player.getEntityData();
            if (root != null) {
                root.func_74768_a("jrmcEnrgy", value);
                wroteAny = true;
            }
        } catch (Throwable ignored) {}
        try {
            NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            if (persisted != null) {
                persisted.func_74768_a("jrmcEnrgy", value);
                wroteAny = true;
            }
        } catch (Throwable ignored) {}
        return ok || wroteAny;
    }

    public static boolean setKiCurrent(EntityPlayer player, int value) {
        return setKiCurrentLive(player, value);
    }

    private static int dragonFistKiPercent(byte method) {
        // Method 1, 2 and 3 pick their own config values; any other byte, including 0, uses the
        // normal cost.
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiCostPercent);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiCostPercent);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiCostPercent);
        return Math.max(0, ModConfig.dragonFistNormalKiCostPercent);
    }

    private static int dragonFistKiMinCost(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiMinCost);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiMinCost);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiMinCost);
        return Math.max(0, ModConfig.dragonFistNormalKiMinCost);
    }

    private static String dragonFistName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    // ---------- JRMCore / NPCDBC reflection ----------

    private static void ensureJrmKiMethods() {
        // No locking guards this flag, so the lookup runs on the first call from whichever thread
        // gets there.
        if (lookedUpJrm) return;
        lookedUpJrm = true;
        // The checks below accept a player/String or String/player order for getInt and getString,
        // and three orders for setInt. The null checks keep the first matching overload.
        try {
            Class c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                Class[] pt = m.getParameterTypes();

                if (jrmGetInt == null && "getInt".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetInt = m;
                }
                if (jrmGetString == null && "getString".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetString = m;
                }
                if (jrmSkillLevel == null && "SklLvl".equals(name) && pt.length == 2
                        && isIntegerType(pt[0]) && EntityPlayer.class.isAssignableFrom(pt[1])) {
                    jrmSkillLevel = m;
                }
                if (jrmSetInt == null && "setInt".equals(name) && pt.length == 3) {
                    boolean valueFirst = isIntegerType(pt[0]) && EntityPlayer.class.isAssignableFrom(pt[1]) && pt[2] == String.class;
                    boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class && isIntegerType(pt[2]);
                    boolean keyFirst = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]) && isIntegerType(pt[2]);
                    if (valueFirst || playerFirst || keyFirst) jrmSetInt = m;
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Takes the highest level reported by any of three sources: NPC DBC (by name and by index),
     * JRMCore SklLvl, and the raw slot string. A source that throws or is missing adds nothing, so
     * the result is 0 when none answer.
     */
    private static int getDbcSkillLevel(EntityPlayer player, int skillIndex, String skillName) {
        if (player == null) return 0;
        int best = 0;

        ensureNpcdbcSkillMethods();
        if (npcdbcGetData != null) {
            try {
                Object data = npcdbcGetData.invoke(null, player);
                if (data != null && npcdbcGetSkillLevelString != null) {
                    Object out = npcdbcGetSkillLevelString.invoke(data, skillName);
                    if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
                }
                if (data != null && npcdbcGetSkillLevelInt != null) {
                    Object out = npcdbcGetSkillLevelInt.invoke(data, skillIndex);
                    if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
                }
            } catch (Throwable ignored) {}
        }

        ensureJrmKiMethods();
        if (jrmSkillLevel != null) {
            try {
                Object out = jrmSkillLevel.invoke(null, skillIndex, player);
                if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
            } catch (Throwable ignored) {}
        }

        // Only indices 11 and 12 map to a raw slot id, so other skills get no raw-string fallback.
        String skillId = (skillIndex == 11) ? "KP" : ((skillIndex == 12) ? "KF" : null);
        if (skillId != null) best = Math.max(best, getRawDbcSkillLevel(player, skillId));
        return Math.max(0, best);
    }

    /**
     * Reads the skill level from the raw jrmcSSlts string. Raw values are zero-based:
     * KF0 = Ki Fist 1, KF1 = Ki Fist 2, KF2 = Ki Fist 3, etc.
     */
    private static int getRawDbcSkillLevel(EntityPlayer player, String skillId) {
        if (player == null || skillId == null || skillId.length() <= 0) return 0;

        // The slot string comes from JRMCore first, then PlayerPersisted, then the root entity
        // data; each later source is used only when the earlier one gave null or an empty string.
        String slots = jrmGetStringSafe(player, "jrmcSSlts");
        if (slots == null || slots.length() <= 0) {
            try {
                NBTTagCompound persisted = getExistingPlayerPersisted(player);
                if (persisted != null && persisted.func_74764_b("jrmcSSlts")) slots = persisted.func_74779_i("jrmcSSlts");
            } catch (Throwable ignored) {}
        }
        if (slots == null || slots.length() <= 0) {
            try {
                NBTTagCompound root = player.getEntityData();
                if (root != null && root.func_74764_b("jrmcSSlts")) slots = root.func_74779_i("jrmcSSlts");
            } catch (Throwable ignored) {}
        }
        if (slots == null || slots.length() <= 0) return 0;

        // Entries are comma-separated, and the first entry whose tail after the id parses as an
        // integer wins. Example: "KP1,KF2", searched for "KF", skips "KP1" and parses "2", giving
        // level 3. An entry with text after the number fails to parse, and the search moves on to
        // the next entry.
        String[] entries = slots.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i] == null ? "" : entries[i].trim();
            int at = entry.indexOf(skillId);
            if (at < 0) continue;
            String number = entry.substring(at + skillId.length()).trim();
            try {
                int stored = Integer.parseInt(number);
                return Math.max(0, stored + 1);
            } catch (Throwable ignored) {}
        }
        return 0;
    }

    private static void ensureNpcdbcSkillMethods() {
        if (lookedUpNpcdbcSkills) return;
        lookedUpNpcdbcSkills = true;
        try {
            Class universal = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCDataUniversal");
            Method[] methods = universal.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                // Looks for a static get or getData taking one player argument, and stops at the
                // first match.
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (m.getParameterTypes().length != 1) continue;
                if (!("get".equals(m.getName()) || "getData".equals(m.getName()))) continue;
                if (EntityPlayer.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    npcdbcGetData = m;
                    break;
                }
            }

            Class dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            Method[] dataMethods = dataClass.getMethods();
            // Overloads of getSkillLevel are sorted by parameter type; when several share a type,
            // the last one in getMethods order is kept.
            for (int i = 0; i < dataMethods.length; i++) {
                Method m = dataMethods[i];
                if (!"getSkillLevel".equals(m.getName()) || m.getParameterTypes().length != 1) continue;
                Class type = m.getParameterTypes()[0];
                if (type == String.class) npcdbcGetSkillLevelString = m;
                else if (isIntegerType(type)) npcdbcGetSkillLevelInt = m;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Integer.MIN_VALUE is returned on every failure path, and callers test for exactly that
     * value. Results that are not Integer objects also count as failures.
     */
    private static int jrmGetIntSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Class[] pt = jrmGetInt.getParameterTypes();
            Object out;
            // The argument order is chosen from the parameter types of the handle that was cached.
            if (EntityPlayer.class.isAssignableFrom(pt[0])) out = jrmGetInt.invoke(null, player, key);
            else out = jrmGetInt.invoke(null, key, player);
            if (!(out instanceof Integer)) return Integer.MIN_VALUE;
            return ((Integer) out).intValue();
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private static String jrmGetStringSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return null;
        ensureJrmKiMethods();
        if (jrmGetString == null) return null;
        try {
            Class[] pt = jrmGetString.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) out = jrmGetString.invoke(null, player, key);
            else out = jrmGetString.invoke(null, key, player);
            // Any non-null result is turned into a String with String.valueOf.
            return out == null ? null : String.valueOf(out);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean jrmSetIntSafe(EntityPlayer player, String key, int value) {
        if (player == null || key == null) return false;
        ensureJrmKiMethods();
        if (jrmSetInt == null) return false;
        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            // The dispatch follows the three signatures accepted during lookup. True only means
            // the call did not throw, not that the value changed.
            if (isIntegerType(pt[0])) jrmSetInt.invoke(null, Integer.valueOf(value), player, key);
            else if (EntityPlayer.class.isAssignableFrom(pt[0])) jrmSetInt.invoke(null, player, key, Integer.valueOf(value));
            else jrmSetInt.invoke(null, key, player, Integer.valueOf(value));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isIntegerType(Class c) {
        return c == Integer.TYPE || c == Integer.class;
    }

    // ---------- NBT helpers ----------

    private static NBTTagCompound getExistingPlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        // A missing or differently typed PlayerPersisted entry gives null rather than a new
        // compound, so reads never change the entity data.
        if (root == null || !root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;
        // Creates and attaches an empty PlayerPersisted compound when none of the expected type
        // exists, so the caller always gets a compound it can write to.
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // Keys that are absent or fail the type check are skipped. For a present key, the
            // integer read is tried first and then the float read, rounded; if both throw, the
            // next key is tried.
            if (key == null || !nbt.func_150297_b(key, 99)) continue;
            try { return nbt.func_74762_e(key); } catch (Throwable ignored) {}
            try { return Math.round(nbt.func_74760_g(key)); } catch (Throwable ignored) {}
        }
        return fallback;
    }

    private static void writeFirstPresentInt(NBTTagCompound nbt, String[] keys, int value) {
        if (nbt == null || keys == null || keys.length <= 0) return;
        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                chosen = key;
                break;
            }
        }
        try { nbt.func_74768_a(chosen, value); } catch (Throwable ignored) {}
    }

    private static void send(EntityPlayer player, String msg) {
        if (player == null || msg == null || msg.length() <= 0) return;
        // Adds a fixed chat prefix to every message; delivery failures are ignored, so a skill
        // check never fails because of chat.
        try { player.func_145747_a(new ChatComponentText("§8[Skills] §7" + msg)); } catch (Throwable ignored) {}
    }
}
