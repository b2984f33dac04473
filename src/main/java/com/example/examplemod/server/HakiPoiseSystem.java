/*
 * Keeps a per-entity poise meter in the entity's NBT data and turns player hits into a stagger
 * when the meter empties. Weapon and technique hits each pick a poise damage amount and pass it to
 * applyRaw. applyRaw first calls refresh, which syncs the maximum with HakiTargetStrength and adds
 * regenerated poise, and then subtracts the amount. When poise reaches zero outside the break
 * cooldown, the meter is partly refilled and stagger slows and interrupts the target with effects.
 * The tags carry the state between calls, and reset clears them so the next read rebuilds from the
 * computed maximum.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;

public final class HakiPoiseSystem {
    private static final String TAG_CURRENT = "HexHakiPoise";
    private static final String TAG_MAX = "HexHakiPoiseMax";
    private static final String TAG_LAST_HIT = "HexHakiPoiseLastHit";
    private static final String TAG_LAST_BREAK = "HexHakiPoiseLastBreak";
    private static final String TAG_LAST_ATTACKER = "HexHakiPoiseLastAttacker";
    private static final String TAG_LAST_TYPE = "HexHakiPoiseLastType";
    /**
     * Ticks after the last accepted hit before regeneration starts; refresh also uses it to
     * back-date the hit stamp.
     */
    private static final int REGEN_DELAY = 45;

    private HakiPoiseSystem() {}

    public static boolean applyWeaponHit(EntityPlayer attacker, EntityLivingBase target, int mode) {
        // A positive mode deals 6 poise damage; zero or a negative mode deals 4.
        float amount = mode > 0 ? 6F : 4F;
        return applyRaw(attacker, target, "weapon_melee", amount);
    }

    public static boolean applyTechniqueHit(EntityPlayer attacker, EntityLivingBase target, String damageType) {
        String technique = HakiCombatProgression.techniqueFromDamageType(damageType);
        float base = basePoiseDamage(damageType, technique);
        // The mastery multiplier applies only when the damage type maps to a non-empty technique
        // name, and that name then becomes the hit type, so all damage types of one technique
        // share the same-tick check.
        if (technique.length() > 0) base *= TechniqueMasteryEffects.getPoiseDamageMultiplier(attacker, technique);
        return applyRaw(attacker, target, technique.length() > 0 ? technique : damageType, base);
    }

    public static float getCurrentPoise(EntityLivingBase target) {
        if (target == null) return 0F;
        NBTTagCompound data = target.getEntityData();
        // Reads go through refresh, so callers see pending regeneration already applied, and the
        // NBT is updated as a side effect.
        refresh(target, data, worldTick(target));
        return data.func_74760_g(TAG_CURRENT);
    }

    public static float getMaximumPoise(EntityLivingBase target) {
        if (target == null) return 0F;
        NBTTagCompound data = target.getEntityData();
        refresh(target, data, worldTick(target));
        return data.func_74760_g(TAG_MAX);
    }

    /**
     * After this, the next read or hit finds no stored maximum, resyncs it and refills current
     * poise to full.
     */
    public static void reset(EntityLivingBase target) {
        if (target == null) return;
        NBTTagCompound data = target.getEntityData();
        data.func_82580_o(TAG_CURRENT);
        data.func_82580_o(TAG_MAX);
        data.func_82580_o(TAG_LAST_HIT);
        data.func_82580_o(TAG_LAST_BREAK);
        data.func_82580_o(TAG_LAST_ATTACKER);
        data.func_82580_o(TAG_LAST_TYPE);
    }

    private static boolean applyRaw(EntityPlayer attacker, EntityLivingBase target, String type, float amount) {
        // Self-hits and non-positive amounts change nothing.
        if (attacker == null || target == null || target == attacker || amount <= 0F) return false;
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        NBTTagCompound data = target.getEntityData();
        long now = worldTick(target);
        refresh(target, data, now);

        // Ignore repeated hits from the same attacker and hit type within the same tick.
        String attackerKey = attacker.func_110124_au().toString();
        String safeType = type == null ? "unknown" : type;
        if (now == data.func_74763_f(TAG_LAST_HIT) && attackerKey.equals(data.func_74779_i(TAG_LAST_ATTACKER)) && safeType.equals(data.func_74779_i(TAG_LAST_TYPE))) return false;
        // The stamp is written before the subtraction, so every accepted hit restarts the
        // regeneration delay, even when it does not break poise.
        data.func_74772_a(TAG_LAST_HIT, now);
        data.func_74778_a(TAG_LAST_ATTACKER, attackerKey);
        data.func_74778_a(TAG_LAST_TYPE, safeType);

        float max = data.func_74760_g(TAG_MAX);
        float current = Math.max(0F, data.func_74760_g(TAG_CURRENT) - amount);
        data.func_74776_a(TAG_CURRENT, current);
        // Example: max 40, current 10 and amount 6 leave 4, so the hit is counted without a break.
        if (current > 0F) return false;

        // A break inside the cooldown of the previous one only refills a little poise instead of
        // staggering again. Bosses have the longest cooldown, players a medium one.
        boolean boss = HakiTargetStrength.isBoss(target);
        // Cooldowns are in world ticks, measured from the stored break tick.
        long breakCooldown = boss ? 80L : (target instanceof EntityPlayer ? 65L : 48L);
        long lastBreak = data.func_74763_f(TAG_LAST_BREAK);
        if (lastBreak > 0L && now - lastBreak < breakCooldown) {
            // The break stamp is left unchanged here, so a run of breaks inside the cooldown is
            // timed from the first one; with max 100 the meter refills to 12.
            data.func_74776_a(TAG_CURRENT, Math.max(1F, max * 0.12F));
            return false;
        }

        data.func_74772_a(TAG_LAST_BREAK, now);
        // Example: max 50 refills to 21 for a normal target or 29 for a boss; the floor of 1 keeps
        // tiny meters from sitting at zero.
        data.func_74776_a(TAG_CURRENT, Math.max(1F, max * (boss ? 0.58F : 0.42F)));
        stagger(target, boss);
        return true;
    }

    private static void refresh(EntityLivingBase target, NBTTagCompound data, long now) {
        // Tolerance example: computed 100 gives a band of 20, so a stored 85 is kept but 75 is
        // resynced; computed 20 uses the minimum band of 8.
        float computedMax = (float) HakiTargetStrength.poiseMaximum(target);
        float storedMax = data.func_74760_g(TAG_MAX);
        // Re-sync the stored maximum when it is missing or far off the computed one; the current
        // value is clamped to the new maximum rather than refilled.
        if (storedMax <= 0F || Math.abs(storedMax - computedMax) > Math.max(8F, computedMax * 0.2F)) {
            data.func_74776_a(TAG_MAX, computedMax);
            if (!data.func_150297_b(TAG_CURRENT, 99)) data.func_74776_a(TAG_CURRENT, computedMax);
            else data.func_74776_a(TAG_CURRENT, Math.min(computedMax, Math.max(0F, data.func_74760_g(TAG_CURRENT))));
        }
        // Covers a valid stored maximum with no current value, which then starts full.
        if (!data.func_150297_b(TAG_CURRENT, 99)) data.func_74776_a(TAG_CURRENT, data.func_74760_g(TAG_MAX));
        long last = data.func_74763_f(TAG_LAST_HIT);
        // With no recorded hit the meter never regenerates; it only starts full.
        if (last > 0L && now - last > REGEN_DELAY) {
            // Example: non-boss max 50, last hit at tick 100, now 160 gives elapsed 15 and regen
            // 12; the stamp moves to 115, so a refresh at 170 counts only 10 more ticks.
            long elapsed = now - last - REGEN_DELAY;
            float max = data.func_74760_g(TAG_MAX);
            float rate = HakiTargetStrength.isBoss(target) ? 0.020F : 0.016F;
            float regen = max * rate * elapsed;
            if (regen > 0F) {
                data.func_74776_a(TAG_CURRENT, Math.min(max, data.func_74760_g(TAG_CURRENT) + regen));
                // Move the stamp forward so the same elapsed time is not counted again.
                data.func_74772_a(TAG_LAST_HIT, now - REGEN_DELAY);
            }
        }
    }

    private static void stagger(EntityLivingBase target, boolean boss) {
        // Bosses get the shortest stagger, players a middle one and other mobs the longest, in
        // ticks.
        int duration = boss ? 7 : (target instanceof EntityPlayer ? 8 : 14);
        int amplifier = boss ? 2 : 4;
        // Each group sits in its own try, so a failure in one step does not skip the later ones.
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, duration, amplifier, true));
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, duration, boss ? 0 : 1, true));
        } catch (Throwable ignored) {}
        try {
            // Two motion components keep 20% of their value and the middle one is capped at 0.08.
            target.field_70159_w *= 0.2D;
            target.field_70181_x = Math.min(target.field_70181_x, 0.08D);
            target.field_70179_y *= 0.2D;
            target.field_70133_I = true;
        } catch (Throwable ignored) {}
        try { if (target instanceof EntityLiving) ((EntityLiving) target).func_70624_b(null); } catch (Throwable ignored) {}
        try { if (target instanceof EntityPlayer) ((EntityPlayer) target).func_71034_by(); } catch (Throwable ignored) {}
        try {
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "sonic_boom", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 1, 0D, 0D, 0.72D, 0xE8E8FF, 0.78D, 12, true);
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "flash", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 1, 0D, 0D, 0.68D, 0xFFD26A, 0.66D, 9, true);
            target.field_70170_p.func_72908_a(target.field_70165_t, target.field_70163_u, target.field_70161_v, "random.anvil_land", 0.42F, boss ? 0.82F : 1.05F);
        } catch (Throwable ignored) {}
    }

    private static float basePoiseDamage(String damageType, String technique) {
        // A null damage type becomes empty and is lower-cased for the suffix checks; the technique
        // name is compared exactly as given.
        String type = damageType == null ? "" : damageType.toLowerCase();
        float value;
        if ("sword_slash".equals(technique)) value = 8F;
        else if ("multi_slash".equals(technique)) value = 5F;
        else if ("phoenix_rend".equals(technique)) value = 14F;
        else if ("dragon_rising".equals(technique)) value = type.endsWith("_finisher") ? 28F : 9F;
        else if ("tiger_hunt".equals(technique)) value = 17F;
        else if ("dragon_twister".equals(technique)) value = type.indexOf("_9") >= 0 ? 30F : 12F;
        else if ("lions_requiem".equals(technique)) value = type.indexOf("counter") >= 0 ? 32F : 20F;
        else if ("six_paths_severance".equals(technique)) value = type.endsWith("_9") || type.endsWith("_6") ? 40F : 9F;
        else if ("trichiliocosm".equals(technique)) value = type.endsWith("_4") ? 58F : 14F;
        else if ("asura_silver_mist".equals(technique)) value = 18F;
        else if ("asura_dead_mans_game".equals(technique)) value = 34F;
        else value = 6F;
        // Example: a phoenix_rend type containing "hexasura" gives 14 × 1.35 = 18.9.
        if (type.indexOf("hexasura") >= 0) value *= 1.35F;
        return value;
    }

    private static long worldTick(EntityLivingBase target) {
        // Without a world this returns 0, so the getters then see a tick earlier than any stored
        // hit and add no regeneration.
        return target != null && target.field_70170_p != null ? target.field_70170_p.func_82737_E() : 0L;
    }
}
