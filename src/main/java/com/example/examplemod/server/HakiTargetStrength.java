/*
 * Estimates how strong a living entity is as one number and derives boss, strong and poise-maximum
 * judgments from it. powerScore is the entry point. It caches one score per entity per world tick
 * and otherwise calls computePowerScore. That method picks a formula from the entity's class-name
 * package, and numeric values stored in the entity's NBT data can only raise the result. Fields
 * and no-arg methods of entity objects are read by reflection through findField and
 * findNoArgMethod, which cache lookups per class, including misses. Most reads are wrapped so that
 * a failure yields a default value instead of an exception.
 */
package com.example.examplemod.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.boss.IBossDisplayData;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class HakiTargetStrength {

    /**
     * Once the score cache holds this many entities, the next store clears it entirely before
     * adding. This bounds memory at the cost of recomputing every entity afterwards.
     */
    private static final int MAX_POWER_CACHE_ENTRIES = 768;
    /**
     * Weak keys let entities that are no longer referenced be garbage-collected without explicit
     * removal. Every access synchronizes on the map itself because WeakHashMap is not thread-safe.
     */
    private static final Map<EntityLivingBase, PowerSnapshot> POWER_CACHE =
            new WeakHashMap<EntityLivingBase, PowerSnapshot>();
    /**
     * Lookup results per class and field name. A stored null records that the field was not found,
     * so the class hierarchy is not walked again for that name.
     */
    private static final Map<Class, Map<String, Field>> FIELD_CACHE =
            new WeakHashMap<Class, Map<String, Field>>();
    /**
     * Lookup results per class and method name, with null also cached for methods that were not
     * found.
     */
    private static final Map<Class, Map<String, Method>> NO_ARG_METHOD_CACHE =
            new WeakHashMap<Class, Map<String, Method>>();

    /**
     * Pairs a score with the world tick it was computed on; a snapshot counts only while that tick
     * still matches.
     */
    private static final class PowerSnapshot {
        final long tick;
        final double score;
        PowerSnapshot(long tick, double score) {
            this.tick = tick;
            this.score = score;
        }
    }

    private HakiTargetStrength() {}

    /**
     * Returns 1 for null and otherwise a value of at least 1. A cached score is reused only when
     * its tick equals the current one. The score is computed outside the lock, so two threads can
     * both compute it for one entity, and the later put wins. Without a world, currentTick returns
     * Long.MIN_VALUE on every call, so the first score keeps being reused until the entity has a
     * world or the cache is cleared.
     */
    public static double powerScore(EntityLivingBase living) {
        if (living == null) return 1.0D;
        long tick = currentTick(living);
        synchronized (POWER_CACHE) {
            PowerSnapshot cached = POWER_CACHE.get(living);
            if (cached != null && cached.tick == tick) return cached.score;
        }

        double score = computePowerScore(living);

        synchronized (POWER_CACHE) {
            if (POWER_CACHE.size() >= MAX_POWER_CACHE_ENTRIES) POWER_CACHE.clear();
            POWER_CACHE.put(living, new PowerSnapshot(tick, score));
        }
        return score;
    }

    /**
     * Entities matching isNativeJinRyuuCombatEntity use a separate formula. Others start from max
     * health and add weighted bonuses. For example, 20 health, 4 from func_70658_aO and an
     * attribute value of 5 give 20 + 12 + 20 = 52.
     */
    private static double computePowerScore(EntityLivingBase living) {
        NBTTagCompound data = safeData(living);
        double score;

        if (isNativeJinRyuuCombatEntity(living)) {
            score = nativeJinRyuuPowerScore(living, data);
        } else {
            double maxHealth = safeMaxHealth(living);
            score = maxHealth;
            // Each bonus read is guarded on its own, so one failing getter does not discard the
            // bonuses already summed.
            try { score += Math.max(0, living.func_70658_aO()) * 3.0D; } catch (Throwable ignored) {}
            try {
                if (living.func_110148_a(SharedMonsterAttributes.field_111264_e) != null) {
                    score += Math.max(0.0D, living.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e()) * 4.0D;
                }
            } catch (Throwable ignored) {}

            double body = readMaxBody(living);
            // The square root damps large body pools: a body maximum of 10000 adds 100 × 1.75 =
            // 175.
            if (body > 0.0D) score += Math.sqrt(body) * 1.75D;

            String cls = living.getClass().getName().toLowerCase();
            // This repeats the isCustomNpc test inline. Math.max means the custom NPC score
            // replaces the generic one only when it is larger.
            if (cls.indexOf("noppes.npcs.entity") >= 0) {
                score = Math.max(score, customNpcScore(living, maxHealth));
            }
            // The difficulty multiplier applies after the custom NPC step, so an entity passing
            // both checks has its larger score scaled.
            if (isDbcEntity(living)) {
                score *= dbcDifficultyMultiplier(living);
            }
        }

        // Stored power values act as a floor. With a fallback of -1, missing keys leave the
        // computed score unchanged.
        if (data != null) {
            score = Math.max(score, readNumeric(data, new String[] {
                    "HexHakiPower", "CombatPower", "PowerLevel", "BattlePower", "DBCCombatPower"
            }, -1.0D));
        }
        return Math.max(1.0D, score);
    }

    /**
     * Matching is a substring test on the lowercased fully qualified class name, so subclasses
     * declared in other packages do not match.
     */
    public static boolean isCustomNpc(EntityLivingBase living) {
        return living != null && living.getClass().getName().toLowerCase().indexOf("noppes.npcs.entity") >= 0;
    }

    /**
     * Three package substrings count. An entity in the first one also passes
     * isNativeJinRyuuCombatEntity, so computePowerScore never applies dbcDifficultyMultiplier to
     * it, while poiseMaximum still applies its 1.15 factor.
     */
    public static boolean isDbcEntity(EntityLivingBase living) {
        if (living == null) return false;
        String cls = living.getClass().getName().toLowerCase();
        return cls.indexOf("jinryuu.dragonbc.common.npcs") >= 0
                || cls.indexOf("hedaox.ninjinentities") >= 0
                || cls.indexOf("kamkeel.npcdbc") >= 0;
    }

    public static boolean isNativeJinRyuuCombatEntity(EntityLivingBase living) {
        if (living == null) return false;
        String cls = living.getClass().getName().toLowerCase();
        return cls.indexOf("jinryuu.dragonbc.common.npcs") >= 0
                || cls.indexOf("jinryuu.jrmcore.entity.entityjrmc") >= 0
                || cls.indexOf("jinryuu.jrmcore.entity.entitynpcshadow") >= 0;
    }

    /**
     * Checks run cheapest first: NBT boss flags, then "boss" anywhere in the class name, then
     * IBossDisplayData, and only then the power score against a threshold that depends on the
     * entity kind. IBossDisplayData is ignored for custom NPCs, so they depend on health and power
     * alone.
     */
    public static boolean isBoss(EntityLivingBase living) {
        if (living == null) return false;
        NBTTagCompound data = safeData(living);
        if (data != null && (data.func_74767_n("HexHakiBoss")
                || data.func_74767_n("IsBoss")
                || data.func_74767_n("Boss")
                || data.func_74767_n("NPCBoss"))) {
            return true;
        }
        String cls = living.getClass().getName().toLowerCase();
        String simple = living.getClass().getSimpleName().toLowerCase();
        if (cls.indexOf("boss") >= 0 || simple.indexOf("boss") >= 0) return true;
        if (!isCustomNpc(living) && living instanceof IBossDisplayData) return true;

        double power = powerScore(living);
        // Custom NPCs also count as bosses from 400 max health.
        if (isCustomNpc(living)) return safeMaxHealth(living) >= 400.0D || power >= 650.0D;
        // Order matters: an entity that is both native and DBC is judged against 600, never
        // against the 500 threshold below.
        if (isNativeJinRyuuCombatEntity(living)) return power >= 600.0D;
        if (isDbcEntity(living)) return power >= 500.0D;
        return power >= 650.0D;
    }

    public static boolean isStrong(EntityLivingBase living) {
        // Any boss is strong; otherwise a score of 180 decides, which is lower than every power
        // threshold in isBoss.
        return isBoss(living) || powerScore(living) >= 180.0D;
    }

    /**
     * An NBT override above zero wins and is bounded to 1..5000. Otherwise poise grows sublinearly
     * with power, and the factors for each matching kind multiply together. For example, power 100
     * gives 34 + 100^0.46 × 8.5 ≈ 104.7, and a custom NPC boss multiplies that by 1.12 × 1.65. The
     * computed value is clamped to 40..900, a narrower range than the override allows.
     */
    public static double poiseMaximum(EntityLivingBase living) {
        NBTTagCompound data = safeData(living);
        double override = readNumeric(data, new String[] {
                "HexHakiPoiseMaxOverride", "HakiPoiseMax"
        }, -1.0D);
        if (override > 0.0D) return Math.max(1.0D, Math.min(5000.0D, override));

        double power = powerScore(living);
        double poise = 34.0D + Math.pow(power, 0.46D) * 8.5D;
        if (isCustomNpc(living)) poise *= 1.12D;
        if (isDbcEntity(living)) poise *= 1.15D;
        if (isBoss(living)) poise *= 1.65D;
        if (living instanceof EntityPlayer) poise *= 1.10D;
        return Math.max(40.0D, Math.min(900.0D, poise));
    }

    /**
     * Positive spawn-time NBT values take precedence over attributes and reflected fields.
     * Otherwise the largest of the attribute value and the named fields is used. For example,
     * health 400, attack 25, difficulty 2, experience 100 and armor 0 give 20 + 15 + 60 + 30 =
     * 125. Health enters only as a square root, so difficulty and attack weigh more here than in
     * the generic formula.
     */
    private static double nativeJinRyuuPowerScore(EntityLivingBase living, NBTTagCompound data) {
        double health = safeMaxHealth(living);
        double attack = safeAttackDamage(living);

        double configuredHealth = readNumeric(data, new String[] { "jrmcSpawnInitiatedCHP" }, -1.0D);
        double configuredAttack = readNumeric(data, new String[] { "jrmcSpawnInitiatedCAT" }, -1.0D);
        if (configuredHealth > 0.0D) health = configuredHealth;
        else {
            health = Math.max(health, readFieldNumber(living, "HePo", -1.0D));
            health = Math.max(health, readFieldNumber(living, "maxHealth", -1.0D));
        }
        if (configuredAttack > 0.0D) attack = configuredAttack;
        else {
            attack = Math.max(attack, readFieldNumber(living, "AttPow", -1.0D));
            attack = Math.max(attack, readFieldNumber(living, "dam", -1.0D));
            attack = Math.max(attack, invokeNumber(living, "getDam", -1.0D));
        }

        int difficulty = nativeDifficultyId(living);
        double builtInExp = nativeExperienceValue(living);
        double armor = 0.0D;
        try { armor = Math.max(0, living.func_70658_aO()); } catch (Throwable ignored) {}

        double healthComponent = Math.sqrt(Math.max(1.0D, health));
        double attackComponent = Math.sqrt(Math.max(0.0D, attack)) * 3.0D;
        double difficultyComponent = difficulty * 30.0D;
        double experienceComponent = clamp(builtInExp, 0.0D, 200.0D) * 0.30D;
        return Math.max(1.0D, healthComponent + attackComponent + difficultyComponent
                + experienceComponent + armor * 3.0D);
    }

    /**
     * Returns 0 when the attribute is absent or the read fails, and never a negative value.
     */
    private static double safeAttackDamage(EntityLivingBase living) {
        try {
            if (living == null || living.func_110148_a(SharedMonsterAttributes.field_111264_e) == null) return 0.0D;
            return Math.max(0.0D, living.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e());
        } catch (Throwable ignored) { return 0.0D; }
    }

    /**
     * The value is clamped to 0..3, and a missing field or a non-numeric value yields 0. This
     * bounds the difficulty component of the native score to at most 90.
     */
    private static int nativeDifficultyId(EntityLivingBase living) {
        try {
            Field f = findField(living.getClass(), "difficultyID");
            if (f == null) return 0;
            Object value = f.get(living);
            if (!(value instanceof Number)) return 0;
            return Math.max(0, Math.min(3, ((Number) value).intValue()));
        } catch (Throwable ignored) { return 0; }
    }

    /**
     * Keeps the larger of two candidate fields and never returns less than 0, so a missing field
     * adds nothing.
     */
    private static double nativeExperienceValue(EntityLivingBase living) {
        double value = readFieldNumber(living, "experienceValue", -1.0D);
        value = Math.max(value, readFieldNumber(living, "field_70728_aV", -1.0D));
        return Math.max(0.0D, value);
    }

    /**
     * Starts from the caller's health and raises it from the stats object, which is reached by
     * reflection. A stats object whose DBC stats report enabled adds release as a multiplier and
     * dodge and penetration as a flat bonus. For example, health 200, attack 10, release 50 and
     * dodge 20 give (200 + 45) × 1.2 + 25 = 319. Any failure keeps whatever values were gathered
     * so far.
     */
    private static double customNpcScore(EntityLivingBase living, double fallbackHealth) {
        double maxHealth = fallbackHealth;
        double attack = 0.0D;
        double dbcMultiplier = 1.0D;
        double dbcBonus = 0.0D;
        try {
            Field statsField = findField(living.getClass(), "stats");
            if (statsField != null) {
                statsField.setAccessible(true);
                Object stats = statsField.get(living);
                if (stats != null) {
                    // Passing maxHealth as the fallback keeps the entity's own max health when the
                    // stats object lacks the field.
                    maxHealth = Math.max(maxHealth, readFieldNumber(stats, "maxHealth", maxHealth));
                    attack = Math.max(attack, invokeNumber(stats, "getAttackStrength", 0.0D));
                    attack = Math.max(attack, readFieldNumber(stats, "pDamage", 0.0D));
                    Object dbcStats = invokeNoArg(stats, "getDBCStats");
                    boolean enabled = dbcStats != null && invokeBoolean(dbcStats, "isEnabled", false);
                    if (enabled) {
                        double release = clamp(invokeNumber(dbcStats, "getRelease", 0.0D), 0.0D, 100.0D);
                        double dodge = clamp(invokeNumber(dbcStats, "getDodgeChance", 0.0D), 0.0D, 100.0D);
                        // Penetration counts only when hasDefensePenetration returns true, and
                        // then never below 0.
                        double penetration = invokeBoolean(dbcStats, "hasDefensePenetration", false)
                                ? Math.max(0.0D, invokeNumber(dbcStats, "getDefensePenetration", 0.0D)) : 0.0D;
                        dbcMultiplier += release / 250.0D;
                        dbcBonus += dodge * 1.25D + penetration * 0.50D;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return (maxHealth + attack * 4.5D) * dbcMultiplier + dbcBonus;
    }

    /**
     * Each difficulty step adds 0.18, so the multiplier runs from 1.0 at difficulty 0 to 1.54 at
     * 3. A null or non-numeric value throws on the cast, and the catch leaves 1.0.
     */
    private static double dbcDifficultyMultiplier(EntityLivingBase living) {
        double multiplier = 1.0D;
        try {
            Field f = findField(living.getClass(), "difficultyID");
            if (f != null) {
                f.setAccessible(true);
                int difficulty = ((Number) f.get(living)).intValue();
                multiplier += Math.max(0, Math.min(3, difficulty)) * 0.18D;
            }
        } catch (Throwable ignored) {}
        return multiplier;
    }

    private static double safeMaxHealth(EntityLivingBase living) {
        // Never below 1, so health always gives a positive base for square roots and thresholds.
        try { return Math.max(1.0D, living.func_110138_aP()); } catch (Throwable ignored) { return 1.0D; }
    }

    private static NBTTagCompound safeData(EntityLivingBase living) {
        try { return living == null ? null : living.getEntityData(); } catch (Throwable ignored) { return null; }
    }

    /**
     * For a player, a positive value from HexDBCStatsHelper is used directly. Otherwise the NBT
     * keys are read at the top level and inside a nested PlayerPersisted compound, and the larger
     * value is kept. The result is -1 when nothing is found, which computePowerScore skips.
     */
    private static double readMaxBody(EntityLivingBase living) {
        if (living instanceof EntityPlayer) {
            int max = HexDBCStatsHelper.getBodyMax((EntityPlayer) living);
            if (max > 0) return max;
        }
        NBTTagCompound data = safeData(living);
        double value = readMaxBody(data);
        if (data != null && data.func_150297_b("PlayerPersisted", 10)) {
            value = Math.max(value, readMaxBody(data.func_74775_l("PlayerPersisted")));
        }
        return value;
    }

    private static double readMaxBody(NBTTagCompound tag) {
        if (tag == null) return -1.0D;
        String[] keys = {"jrmcBdyF", "jrmcBdyMax", "jrmcBdyM", "MaxBody", "maxBody", "BodyMax", "DBCMaxBody"};
        return readNumeric(tag, keys, -1.0D);
    }

    /**
     * Returns the largest value among the keys present, or the fallback when none exceeds it. A
     * key that fails to read is skipped instead of ending the scan.
     */
    private static double readNumeric(NBTTagCompound tag, String[] keys, double fallback) {
        if (tag == null || keys == null) return fallback;
        double value = fallback;
        for (int i = 0; i < keys.length; i++) {
            try {
                if (tag.func_150297_b(keys[i], 99)) value = Math.max(value, tag.func_74769_h(keys[i]));
            } catch (Throwable ignored) {}
        }
        return value;
    }

    /**
     * All work runs under one lock, so a class's name map is created once. setAccessible is
     * attempted a single time per found field, and null results are cached as well.
     */
    private static Field findField(Class cls, String name) {
        if (cls == null || name == null) return null;
        synchronized (FIELD_CACHE) {
            Map<String, Field> byName = FIELD_CACHE.get(cls);
            if (byName == null) { byName = new HashMap<String, Field>(); FIELD_CACHE.put(cls, byName); }
            if (byName.containsKey(name)) return byName.get(name);
            Field found = findFieldUncached(cls, name);
            if (found != null) {
                try { found.setAccessible(true); } catch (Throwable ignored) {}
            }
            byName.put(name, found);
            return found;
        }
    }

    /**
     * Walks up the superclass chain, so private fields declared on a parent class are found too.
     * Returns null once the chain runs out.
     */
    private static Field findFieldUncached(Class cls, String name) {
        Class current = cls;
        while (current != null) {
            try { return current.getDeclaredField(name); } catch (Throwable ignored) { current = current.getSuperclass(); }
        }
        return null;
    }

    /**
     * A null value or a non-numeric value such as a string returns the fallback.
     */
    private static double readFieldNumber(Object target, String name, double fallback) {
        try {
            Field f = findField(target.getClass(), name);
            if (f == null) return fallback;
            f.setAccessible(true);
            Object value = f.get(target);
            return value instanceof Number ? ((Number) value).doubleValue() : fallback;
        } catch (Throwable ignored) { return fallback; }
    }

    private static double invokeNumber(Object target, String name, double fallback) {
        try {
            Method method = findNoArgMethod(target.getClass(), name);
            if (method == null) return fallback;
            Object value = method.invoke(target);
            return value instanceof Number ? ((Number) value).doubleValue() : fallback;
        } catch (Throwable ignored) { return fallback; }
    }

    private static Object invokeNoArg(Object target, String name) {
        if (target == null || name == null) return null;
        try {
            Method method = findNoArgMethod(target.getClass(), name);
            return method == null ? null : method.invoke(target);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Uses getMethod, so only public methods, including inherited ones, are found; non-public
     * methods stay null in the cache.
     */
    private static Method findNoArgMethod(Class cls, String name) {
        if (cls == null || name == null) return null;
        synchronized (NO_ARG_METHOD_CACHE) {
            Map<String, Method> byName = NO_ARG_METHOD_CACHE.get(cls);
            if (byName == null) { byName = new HashMap<String, Method>(); NO_ARG_METHOD_CACHE.put(cls, byName); }
            if (byName.containsKey(name)) return byName.get(name);
            Method found = null;
            try {
                found = cls.getMethod(name);
                found.setAccessible(true);
            } catch (Throwable ignored) {}
            byName.put(name, found);
            return found;
        }
    }

    private static boolean invokeBoolean(Object target, String name, boolean fallback) {
        Object value = invokeNoArg(target, name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : fallback;
    }

    /**
     * Long.MIN_VALUE is returned when there is no world or the call fails, so such entities reuse
     * one cached score.
     */
    private static long currentTick(EntityLivingBase living) {
        try { return living.field_70170_p == null ? Long.MIN_VALUE : living.field_70170_p.func_82737_E(); } catch (Throwable ignored) { return Long.MIN_VALUE; }
    }

    private static double clamp(double value, double min, double max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
