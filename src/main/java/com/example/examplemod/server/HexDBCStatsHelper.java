/*
 * Reads a player's body, ki and stamina (current, maximum and percentage) from whichever stat
 * source is present at runtime. Each public getter first tries the DBCData and DBCDataStats
 * classes. These are reached only through reflection handles that ensureNpcdbcMethods looks up
 * once and keeps in static fields. An unusable result (negative, or non-positive for maxima) falls
 * back to JRMCoreH.getInt, found by ensureJrmMethods, then to keys in the entity NBT and its
 * PlayerPersisted compound; ki falls back to HexDBCPlayerEnergy instead. Failures are swallowed
 * and reported as -1 or -1.0, so callers test for negative values rather than catching exceptions.
 */
package com.example.examplemod.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.nbt.NBTTagShort;

public final class HexDBCStatsHelper {

    private HexDBCStatsHelper() {}

    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";


    /**
     * Candidate key names are tried in array order and the first that yields a usable value wins,
     * so the order sets precedence when several keys are present; the same holds for every key
     * array below.
     */
    private static final String[] BODY_CUR_KEYS = { "jrmcBdy", "jrmcBdyCur", "jrmcBdyc" };
    private static final String[] BODY_MAX_KEYS = { "jrmcBdyF", "jrmcBdyMax", "jrmcBdyM" };

    private static final String[] KI_CUR_KEYS = {
            "jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"
    };
    private static final String[] KI_MAX_KEYS = {
            "jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"
    };

    private static final String[] STAMINA_CUR_KEYS = {
            "jrmcStamina", "jrmcStaminaCur", "jrmcStaminac", "jrmcSta", "jrmcStaCur", "jrmcStaC"
    };
    private static final String[] STAMINA_MAX_KEYS = {
            "jrmcStaminaF", "jrmcStaminaMax", "jrmcStaminaM", "jrmcStaF", "jrmcStaMax", "jrmcStaM"
    };


    /**
     * Set once the DBCData lookup has been attempted, whether or not it succeeded, so reflection
     * runs at most once per class load; the handles below stay null if the lookup failed.
     */
    private static boolean npcdbcLookupDone = false;

    private static Method npcdbcGetData = null;

    private static Field npcdbcBodyField = null;
    private static Field npcdbcKiField = null;
    private static Field npcdbcStaminaField = null;
    private static Field npcdbcStatsField = null;

    private static Method npcdbcGetMaxBody = null;
    private static Method npcdbcGetMaxKi = null;
    private static Method npcdbcGetMaxStamina = null;
    private static Method npcdbcGetBodyPercentage = null;

    private static Method npcdbcGetMaxStat = null;
    private static Method npcdbcGetCurrentStat = null;

    /**
     * Same once-only guard for the JRMCoreH.getInt search; jrmGetInt stays null if no matching
     * overload was found.
     */
    private static boolean jrmLookupDone = false;
    private static Method jrmGetInt = null;

    /**
     * Reads the public Body field of the player's DBCData object; -1 when the class, data object
     * or field is unavailable or the value is not a Number.
     */
    public static int getNpcdbcBodyCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcBodyField, -1);
    }

    public static int getNpcdbcKiCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcKiField, -1);
    }

    public static int getNpcdbcStaminaCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcStaminaField, -1);
    }

    /**
     * Maxima come from the object held in DBCData's stats field, not from DBCData itself; -1 when
     * any step of that chain is missing.
     */
    public static int getNpcdbcBodyMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxBody, -1);
    }

    public static int getNpcdbcKiMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxKi, -1);
    }

    public static int getNpcdbcStaminaMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxStamina, -1);
    }

    public static float getNpcdbcBodyPercentage(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeFloat(stats, npcdbcGetBodyPercentage, -1.0f);
    }

    /**
     * statId is boxed and passed unchanged to DBCDataStats.getMaxStat; -1 on any failure.
     */
    public static int getNpcdbcMaxStat(EntityPlayer player, int statId) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxStat, statId, -1);
    }

    public static int getNpcdbcCurrentStat(EntityPlayer player, int statId) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetCurrentStat, statId, -1);
    }

    /** NPCDBC's current form multiplier (DBCDataStats.getCurrentMulti), or -1 without NPCDBC. */
    public static double getNpcdbcCurrentMulti(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        if (stats == null) return -1.0D;
        try {
            // Looked up on every call rather than cached with the other handles, and resolved
            // against the runtime class of stats.
            Object out = stats.getClass().getMethod("getCurrentMulti").invoke(stats);
            return out instanceof Number ? ((Number) out).doubleValue() : -1.0D;
        } catch (Throwable ignored) {
            return -1.0D;
        }
    }

    /** First JRMCore int among keys: JRMCoreH.getInt, else entity NBT, else PlayerPersisted; -1 if none. */
    public static int getPlayerInt(EntityPlayer player, String[] keys) {
        return readCurrentFallback(player, keys);
    }


    /**
     * A DBCData value of 0 is accepted as a real current value; only a negative result such as the
     * -1 sentinel triggers the JRMCore/NBT fallback.
     */
    public static int getBodyCurrent(EntityPlayer player) {
        int v = getNpcdbcBodyCurrent(player);
        if (v >= 0) return v;
        return readCurrentFallback(player, BODY_CUR_KEYS);
    }

    /**
     * Maxima need v > 0 because a zero maximum is useless as a divisor, e.g. getMaxBody returning
     * 0 falls through to readMaxFallback.
     */
    public static int getBodyMax(EntityPlayer player) {
        int v = getNpcdbcBodyMax(player);
        if (v > 0) return v;
        return readMaxFallback(player, BODY_MAX_KEYS);
    }

    /**
     * Uses DBCDataStats' own percentage when it is available and non-negative; otherwise computes
     * one, e.g. current 150 of max 200 gives 75.0.
     */
    public static float getBodyPercentage(EntityPlayer player) {
        float pct = getNpcdbcBodyPercentage(player);
        if (pct >= 0.0f) return pct;
        return percentage100(getBodyCurrent(player), getBodyMax(player));
    }

    public static int getKiCurrent(EntityPlayer player) {
        int v = getNpcdbcKiCurrent(player);
        if (v >= 0) return v;
        // The ki fallback is delegated to HexDBCPlayerEnergy rather than going through
        // readCurrentFallback.
        return HexDBCPlayerEnergy.getKiCurrent(player);
    }

    public static int getKiMax(EntityPlayer player) {
        int v = getNpcdbcKiMax(player);
        if (v > 0) return v;
        return HexDBCPlayerEnergy.getKiMaxWithoutNpcdbc(player);
    }

    /**
     * Ki and stamina have no DBCData percentage getter here, so both go through percentage100 and
     * yield -1 when either side is unavailable.
     */
    public static float getKiPercentage(EntityPlayer player) {
        return percentage100(getKiCurrent(player), getKiMax(player));
    }

    public static int getStaminaCurrent(EntityPlayer player) {
        int v = getNpcdbcStaminaCurrent(player);
        if (v >= 0) return v;
        return readCurrentFallback(player, STAMINA_CUR_KEYS);
    }

    public static int getStaminaMax(EntityPlayer player) {
        int v = getNpcdbcStaminaMax(player);
        if (v > 0) return v;
        return readMaxFallback(player, STAMINA_MAX_KEYS);
    }

    public static float getStaminaPercentage(EntityPlayer player) {
        return percentage100(getStaminaCurrent(player), getStaminaMax(player));
    }


    /**
     * DBCData.get is static, hence the null receiver; any invocation failure becomes null, which
     * callers treat as no DBCData.
     */
    private static Object getNpcdbcData(EntityPlayer player) {
        if (player == null) return null;
        ensureNpcdbcMethods();
        if (npcdbcGetData == null) return null;
        try {
            return npcdbcGetData.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object getNpcdbcStats(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        if (data == null || npcdbcStatsField == null) return null;
        try {
            return npcdbcStatsField.get(data);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The guard flag is set before the try so a failed lookup is not repeated. Lookups run in
     * order and any throw nulls every handle, so a failure after some lookups succeed does not
     * leave a half-filled set; a failure inside field() nulls only that one field.
     */
    private static void ensureNpcdbcMethods() {
        if (npcdbcLookupDone) return;
        npcdbcLookupDone = true;

        try {
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");

            npcdbcGetData = dataClass.getMethod("get", EntityPlayer.class);

            npcdbcBodyField = field(dataClass, "Body");
            npcdbcKiField = field(dataClass, "Ki");
            npcdbcStaminaField = field(dataClass, "Stamina");
            npcdbcStatsField = field(dataClass, "stats");

            Class<?> statsClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCDataStats");

            npcdbcGetMaxBody = statsClass.getMethod("getMaxBody");
            npcdbcGetMaxKi = statsClass.getMethod("getMaxKi");
            npcdbcGetMaxStamina = statsClass.getMethod("getMaxStamina");
            npcdbcGetBodyPercentage = statsClass.getMethod("getCurrentBodyPercentage");

            npcdbcGetMaxStat = statsClass.getMethod("getMaxStat", int.class);
            npcdbcGetCurrentStat = statsClass.getMethod("getCurrentStat", int.class);

        } catch (Throwable ignored) {

            npcdbcGetData = null;

            npcdbcBodyField = null;
            npcdbcKiField = null;
            npcdbcStaminaField = null;
            npcdbcStatsField = null;

            npcdbcGetMaxBody = null;
            npcdbcGetMaxKi = null;
            npcdbcGetMaxStamina = null;
            npcdbcGetBodyPercentage = null;

            npcdbcGetMaxStat = null;
            npcdbcGetCurrentStat = null;
        }
    }

    /**
     * getField finds public fields only; a missing field yields null instead of aborting the whole
     * lookup.
     */
    private static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any Number is converted with intValue, so a float or double field is truncated toward zero,
     * e.g. 99.9 becomes 99.
     */
    private static int readIntField(Object target, Field field, int fallback) {
        if (target == null || field == null) return fallback;
        try {
            Object out = field.get(target);
            if (!(out instanceof Number)) return fallback;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * A null or non-Number return value, or an exception thrown by the target method, all map to
     * fallback.
     */
    private static int invokeInt(Object target, Method method, int fallback) {
        if (target == null || method == null) return fallback;
        try {
            Object out = method.invoke(target);
            if (!(out instanceof Number)) return fallback;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * The int argument is boxed for reflective invocation, matching the int.class parameter used
     * in the lookup.
     */
    private static int invokeInt(Object target, Method method, int arg, int fallback) {
        if (target == null || method == null) return fallback;
        try {
            Object out = method.invoke(target, Integer.valueOf(arg));
            if (!(out instanceof Number)) return fallback;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static float invokeFloat(Object target, Method method, float fallback) {
        if (target == null || method == null) return fallback;
        try {
            Object out = method.invoke(target);
            if (!(out instanceof Number)) return fallback;
            return ((Number) out).floatValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }


    /**
     * Tries three sources in priority order: JRMCoreH.getInt for each key, then the entity NBT,
     * then its PlayerPersisted compound. getInt results are taken only when >= 0, since
     * jrmGetIntSafe reports failure as Integer.MIN_VALUE. A negative stored value in the entity
     * NBT likewise passes on to PlayerPersisted, whose value is returned as found.
     */
    private static int readCurrentFallback(EntityPlayer player, String[] keys) {
        if (player == null || keys == null) return -1;

        for (int i = 0; i < keys.length; i++) {
            int v = jrmGetIntSafe(player, keys[i]);
            if (v >= 0) return v;
        }

        int v = readFirstInt(player.getEntityData(), keys, -1);
        if (v >= 0) return v;

        return readFirstInt(getExistingPlayerPersisted(player), keys, -1);
    }

    /**
     * Same order as readCurrentFallback, but each stage needs a value > 0, e.g. a stored max of 0
     * in the entity NBT is skipped in favour of PlayerPersisted; the last stage is returned even
     * when it is 0 or negative.
     */
    private static int readMaxFallback(EntityPlayer player, String[] keys) {
        if (player == null || keys == null) return -1;

        for (int i = 0; i < keys.length; i++) {
            int v = jrmGetIntSafe(player, keys[i]);
            if (v > 0) return v;
        }

        int v = readFirstInt(player.getEntityData(), keys, -1);
        if (v > 0) return v;

        return readFirstInt(getExistingPlayerPersisted(player), keys, -1);
    }

    /**
     * Returns -1 for a missing current value or a non-positive max; otherwise scales to 0..100 and
     * clamps, e.g. cur 250 with max 200 gives 125, which is clamped to 100.
     */
    private static float percentage100(int cur, int max) {
        if (cur < 0 || max <= 0) return -1.0f;
        float pct = (cur * 100.0f) / (float) max;
        if (pct < 0.0f) pct = 0.0f;
        if (pct > 100.0f) pct = 100.0f;
        return pct;
    }


    /**
     * Scans JRMCoreH's public methods for a static two-argument getInt that takes one player and
     * one String in either order, and keeps the first match; if the class or any such overload is
     * absent, jrmGetInt stays null and the search is not retried.
     */
    private static void ensureJrmMethods() {
        if (jrmLookupDone) return;
        jrmLookupDone = true;

        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (!"getInt".equals(m.getName())) continue;

                Class<?>[] pt = m.getParameterTypes();
                if (pt.length != 2) continue;

                // JRMCoreH.getInt may take (player, key) or (key, player)
                boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                boolean keyFirst = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                if (playerFirst || keyFirst) {
                    jrmGetInt = m;
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Integer.MIN_VALUE is the failure sentinel here, distinct from -1, so callers reject it with
     * their own >= 0 or > 0 checks. The argument order is re-derived from the parameter types on
     * each call, matching whichever order ensureJrmMethods accepted.
     */
    private static int jrmGetIntSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return Integer.MIN_VALUE;
        ensureJrmMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;

        try {
            Class<?>[] pt = jrmGetInt.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                out = jrmGetInt.invoke(null, player, key);
            } else {
                out = jrmGetInt.invoke(null, key, player);
            }
            if (!(out instanceof Number)) return Integer.MIN_VALUE;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }


    /**
     * Returns PlayerPersisted only when that key holds a compound (NBT tag type 10); otherwise
     * null, which readFirstInt treats as no data.
     */
    private static NBTTagCompound getExistingPlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the value of the first key present in nbt, in key order, including 0 or negative
     * values; Integer.MIN_VALUE serves as the absent marker, so a stored value equal to it is
     * skipped too.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            int v = readNbtInt(nbt, keys[i], Integer.MIN_VALUE);
            if (v != Integer.MIN_VALUE) return v;
        }
        return fallback;
    }

    /**
     * Handles each numeric NBT tag type explicitly. A long is narrowed by cast, keeping only its
     * low 32 bits; float and double are rounded to nearest (2.5 becomes 3); short and byte widen.
     * Any other tag type falls to the compound's own integer getter.
     */
    private static int readNbtInt(NBTTagCompound nbt, String key, int fallback) {
        if (nbt == null || key == null) return fallback;
        if (!nbt.func_74764_b(key)) return fallback;

        try {
            NBTBase b = nbt.func_74781_a(key);

            if (b instanceof NBTTagInt) return ((NBTTagInt) b).func_150287_d();
            if (b instanceof NBTTagLong) return (int) ((NBTTagLong) b).func_150291_c();

            if (b instanceof NBTTagFloat) return Math.round(((NBTTagFloat) b).func_150288_h());
            if (b instanceof NBTTagDouble) return (int) Math.round(((NBTTagDouble) b).func_150286_g());

            if (b instanceof NBTTagShort) return ((NBTTagShort) b).func_150289_e();
            if (b instanceof NBTTagByte) return ((NBTTagByte) b).func_150290_f();

            return nbt.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
