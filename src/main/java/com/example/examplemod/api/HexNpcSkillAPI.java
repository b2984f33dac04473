/*
 * Exposes static entry points that scripts call with loosely typed caster and target objects to
 * fire combat techniques, acting only when the caster resolves to a living entity whose world's
 * field_72995_K flag is clear. Each technique resolves its objects through HexScriptEntity and
 * swaps in its own defaults for non-positive numeric arguments. It then either spawns
 * EntityHakiSlashWave entities through slashWithDelay or damages targets directly through
 * damagePath or the column query in dragonRising, and most finish with particles and a sound.
 * Several entries simply forward to HexBlackCoffinScriptAPI, HexDragonFistAPI or HexOrbEffectsAPI.
 * Directions come from the caster's yaw and pitch via lookFromFacing, and no state is kept between
 * calls.
 */
package com.example.examplemod.api;

import com.example.examplemod.entity.EntityHakiSlashWave;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class HexNpcSkillAPI {
    private HexNpcSkillAPI() {
    }

    /**
     * Fires one immediate sword wave along the caster's unmodified facing with no spawn offset;
     * returns the spawn result, or false when the caster is unusable.
     */
    public static boolean swordSlash(Object caster, float damage, double range, double width, int hakiMode) {
        return slash(caster, damage, range, width, hakiMode, false, false, 0D, 0D, 0D, 0D, 0D);
    }

    /**
     * Same as swordSlash but with the scythe flag, which also raises the default range and width
     * to 13 and 3 instead of 11.5 and 2.
     */
    public static boolean scytheSlash(Object caster, float damage, double range, double width, int hakiMode, boolean hakai) {
        return slash(caster, damage, range, width, hakiMode, true, hakai, 0D, 0D, 0D, 0D, 0D);
    }

    /**
     * Spawns an entity-backed Haki wave.
     * yawOffset/pitchOffset tilt the direction from caster.field_70759_as/field_70125_A.
     * forward/side/up offset spawn position from caster look-vector.
     */
    public static boolean slash(Object casterObj, float damage, double range, double width, int hakiMode, boolean scythe, boolean hakai,
                                double yawOffset, double pitchOffset, double forwardOffset, double sideOffset, double upOffset) {
        // Delay 0 with multiHitWave false means no reorientation data is stored on the wave.
        return slashWithDelay(casterObj, damage, range, width, hakiMode, scythe, hakai, yawOffset, pitchOffset, forwardOffset, sideOffset, upOffset, 0, false);
    }

    /**
     * Shared builder for every wave-based technique; returns whether func_72838_d accepted the new
     * wave, so callers can count successful spawns.
     */
    private static boolean slashWithDelay(Object casterObj, float damage, double range, double width, int hakiMode, boolean scythe, boolean hakai,
                                          double yawOffset, double pitchOffset, double forward, double side, double up,
                                          int activationDelayTicks, boolean multiHitWave) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        // Bails out before creating anything when the caster cannot be resolved, has no world, its
        // world has field_72995_K set, or the caster has field_70128_L set.
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K || caster.field_70128_L) return false;
        // Non-positive inputs mean use the default: damage 0 becomes 10, and range -1 becomes 13
        // for a scythe or 11.5 for a sword.
        float dmg = damage > 0F ? damage : 10F;
        double r = range > 0D ? range : (scythe ? 13D : 11.5D);
        double w = width > 0D ? width : (scythe ? 3D : 2D);
        int mode = clampHakiMode(hakiMode);

        // The scythe choice travels to the wave as a byte kind, 1 for scythe and 0 for sword,
        // alongside the clamped mode.
        EntityHakiSlashWave wave = new EntityHakiSlashWave(caster.field_70170_p, caster, scythe ? (byte) 1 : (byte) 0, mode, dmg, r, w, 0, hakai);
        // Only the direction uses the yaw/pitch offsets; the position offset reads the unrotated
        // facing, so the wave starts on the caster's plain look axis but travels along the tilted
        // one.
        setWaveDirectionFromLook(caster, wave, yawOffset, pitchOffset);
        offsetWaveFromLook(caster, wave, forward, side, up);
        wave.setActivationDelayTicks(activationDelayTicks);
        wave.setMultiHitWave(multiHitWave);
        // Only delayed multi-hit waves receive the offsets a second time through
        // setReorientOnActivation; immediate or single waves skip that call.
        if (multiHitWave && activationDelayTicks > 0) {
            wave.setReorientOnActivation(yawOffset, pitchOffset, forward, side, up);
        }
        wave.syncToClients();
        return caster.field_70170_p.func_72838_d(wave);
    }

    /**
     * Random visual multi-hit slash. Every hit is a separate EntityHakiSlashWave.
     */
    public static int multiSlash(Object casterObj, int minHits, int maxHits, float damagePerHit, double range, double width, int hakiMode, boolean scythe, boolean hakai) {
        // Same caster guard as slashWithDelay, but failure yields a spawn count of 0 rather than
        // false.
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K || caster.field_70128_L) return 0;
        // Non-positive bounds become 3 and 9, then min is held to 1..16 and max to min..16; e.g.
        // minHits 20 with maxHits 5 gives min 16 and max 16, so exactly 16 waves.
        int min = minHits <= 0 ? 3 : minHits;
        int max = maxHits <= 0 ? 9 : maxHits;
        if (min < 1) min = 1;
        if (min > 16) min = 16;
        if (max < min) max = min;
        if (max > 16) max = 16;
        World world = caster.field_70170_p;
        // nextInt((max-min)+1) makes the count uniform over min..max inclusive, 3..9 with the
        // defaults.
        int hits = min + world.field_73012_v.nextInt((max - min) + 1);
        float dmg = damagePerHit > 0F ? damagePerHit : 8F;
        double r = range > 0D ? range : (scythe ? 13D : 11.5D);
        double w = width > 0D ? width : (scythe ? 3D : 2D);
        int mode = clampHakiMode(hakiMode);
        int spawned = 0;
        for (int i = 0; i < hits; i++) {
            // center is symmetric around zero and fan scales it to -1..1; with 5 hits, fan is -1,
            // -0.5, 0, 0.5, 1, giving yaw offsets from -17 to 17 degrees for a sword or -22 to 22
            // for a scythe. A single hit takes fan 0, which avoids dividing by zero.
            double center = i - ((hits - 1) * 0.5D);
            double fan = hits <= 1 ? 0D : center / ((hits - 1) * 0.5D);
            double yaw = fan * (scythe ? 22D : 17D);
            // Pitch combines a random jitter of up to ±4 degrees with a sine term of up to ±2.6
            // degrees, so neighbouring hits differ in tilt.
            double pitch = (world.field_73012_v.nextDouble() - 0.5D) * 8D + Math.sin(i * 1.618D) * 2.6D;
            double side = fan * (scythe ? 0.85D : 0.58D);
            double up = Math.cos(i * 1.27D) * (scythe ? 0.34D : 0.24D);
            // Forward offset cycles 0.35, 0.47, 0.59 every three hits.
            double forward = 0.35D + (i % 3) * 0.12D;
            // Each hit varies around the base values: damage 0.92..1.08 of dmg, range 0.90..1.06
            // of r, width 0.88..1.04 of w.
            float thisDamage = dmg * (0.92F + world.field_73012_v.nextFloat() * 0.16F);
            // Delay i*3 staggers activations three ticks apart; waves that fail to spawn are
            // simply not counted.
            boolean ok = slashWithDelay(caster, thisDamage, r * (0.90D + world.field_73012_v.nextDouble() * 0.16D), w * (0.88D + world.field_73012_v.nextDouble() * 0.16D), mode, scythe, hakai, yaw, pitch, forward, side, up, i * 3, true);
            if (ok) spawned++;
        }
        // The sound plays even when no wave spawned, and any Throwable from func_72908_a is
        // swallowed so the count is still returned.
        try { world.func_72908_a(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, "hexcolortext:haki.multi_strike", scythe ? 0.95F : 0.82F, scythe ? 0.60F : 0.82F); } catch (Throwable ignored) {}
        return spawned;
    }

    /**
     * The target is resolved only for its position; fixed timings 11, 8, 3, 8 fill the formTicks,
     * sealTicks, postSealTicks and burstTicks slots that blackCoffinAt exposes.
     */
    public static boolean blackCoffinTarget(Object caster, Object target, float damage, float halfWidth, float halfDepth, float height) {
        EntityLivingBase t = HexScriptEntity.living(target);
        if (t == null) return false;
        return HexBlackCoffinScriptAPI.simpleAt(caster, t.field_70165_t, t.field_70163_u, t.field_70161_v, halfWidth, halfDepth, height, damage, 11, 8, 3, 8);
    }

    public static boolean blackCoffinAt(Object caster, double x, double y, double z, float damage, float halfWidth, float halfDepth, float height, int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        // Arguments pass through unchanged, with damage moved after the box dimensions to match
        // simpleAt's order.
        return HexBlackCoffinScriptAPI.simpleAt(caster, x, y, z, halfWidth, halfDepth, height, damage, formTicks, sealTicks, postSealTicks, burstTicks);
    }

    public static Object dragonFist(Object caster, Object target, String method, float damage, float strengthMultiplier) {
        // Always passes false as the final flag and returns the spawn result untyped.
        return HexDragonFistAPI.spawn(caster, target, method, damage, strengthMultiplier, false);
    }

    public static void burn(Object caster, Object target, int durationTicks, float damagePerTick) {
        // These pass-throughs apply no defaults or caster checks of their own; HexOrbEffectsAPI
        // handles validation.
        HexOrbEffectsAPI.scriptBurn(caster, target, durationTicks, damagePerTick);
    }

    public static int aoeDamage(Object caster, double x, double y, double z, float radius, float damage) {
        return HexOrbEffectsAPI.scriptAoeDamage(caster, x, y, z, radius, damage);
    }

    public static int voidPush(Object caster, float radius, float force, float damage) {
        return HexOrbEffectsAPI.scriptVoidPush(caster, radius, force, damage);
    }

    public static int voidPull(Object caster, double x, double y, double z, float radius, float force, float damage) {
        return HexOrbEffectsAPI.scriptVoidPull(caster, x, y, z, radius, force, damage);
    }

    /**
     * Fast forward crescent slash technique.
     * It uses the caster look vector as one continuous beam, damages living targets,
     * shoves them slightly, and visualizes it with particle lines.
     */
    public static int phoenixRend(Object casterObj, float damage, double range, double width, int hakiMode, boolean scythe, boolean hakai) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        // An unusable caster returns 0 with no particles, sound or nudge.
        if (!isUsableCaster(caster)) return 0;
        World world = caster.field_70170_p;
        int mode = clampHakiMode(hakiMode);
        // Defaults: range 15, width 2.35, damage 34.
        double r = range > 0D ? range : 15D;
        double w = width > 0D ? width : 2.35D;
        float dmg = damage > 0F ? damage : 34F;
        Vec3 look = safeLook(caster);
        Vec3 eye = eye(caster);
        // end lies exactly r blocks along the unit look vector from the eye; at yaw 0 and pitch 0
        // the look is (0, 0, 1), so range 15 puts end 15 blocks along the third axis.
        Vec3 end = eye.func_72441_c(look.field_72450_a * r, look.field_72448_b * r, look.field_72449_c * r);
        // Every hit gets 0.12 upward plus a horizontal push of 0.26 times the look's horizontal
        // components, so the shove follows the beam.
        int hits = damagePath(caster, eye, end, w, dmg, true, 0.12D, look.field_72450_a * 0.26D, look.field_72449_c * 0.26D);
        // Two lines are drawn over the same segment: a sweep line sized by scythe, and a second
        // whose particle type switches on hakai.
        spawnTechniqueLine(world, "sweep_attack", eye, end, mode, 48, 0.09D, 0.12D, scythe ? 1.15D : 0.95D, 22);
        spawnTechniqueLine(world, hakai ? "dragon_breath" : "firework", eye, end, mode, 34, 0.18D, 0.07D, 0.72D, 26);
        playTechniqueSound(world, caster, "hexcolortext:haki.phoenix_rend", 1.0F, 0.92F);
        // The caster is pushed forward by 0.18 of range, capped at 2.4; range 10 gives 1.8, while
        // the default 15 gives 2.7, which is capped to 2.4.
        nudgeCaster(caster, look, Math.min(2.4D, r * 0.18D), 0.04D);
        return hits;
    }

    /**
     * Ground-to-sky launch slash. Hits targets in a vertical column along the facing direction and knocks them upward.
     */
    public static int dragonRising(Object casterObj, float damage, double radius, double height, int hakiMode, boolean scythe, boolean hakai) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        World world = caster.field_70170_p;
        int mode = clampHakiMode(hakiMode);
        double reach = radius > 0D ? radius : 5.8D;
        double h = height > 0D ? height : 9.5D;
        // Column radius is 45% of reach, clamped to 2.2..5.5; the default reach of 5.8 gives 2.61.
        double columnRadius = Math.max(2.2D, Math.min(5.5D, reach * 0.45D));
        float dmg = damage > 0F ? damage : 38F;
        Vec3 look = safeLook(caster);
        double fx = look.field_72450_a;
        double fz = look.field_72449_c;
        double flatLen = Math.sqrt(fx * fx + fz * fz);
        // If the horizontal part of the look is shorter than 0.001, the yaw alone rebuilds a level
        // unit direction, so the division below never uses a near-zero length.
        if (flatLen < 0.001D) {
            double yaw = Math.toRadians(facingYaw(caster));
            fx = -Math.sin(yaw);
            fz = Math.cos(yaw);
            flatLen = 1D;
        }
        fx /= flatLen;
        fz /= flatLen;
        // The path is a level segment of length reach, at 45% of the caster's height, pointing
        // along the flattened facing.
        Vec3 pathStart = Vec3.func_72443_a(caster.field_70165_t, caster.field_70163_u + caster.field_70131_O * 0.45D, caster.field_70161_v);
        Vec3 pathEnd = Vec3.func_72443_a(caster.field_70165_t + fx * reach, pathStart.field_72448_b, caster.field_70161_v + fz * reach);
        // cx and cz, 55% along the path, centre the particle rings; cy, 35% up the caster, is the
        // base of the column.
        double cx = caster.field_70165_t + fx * reach * 0.55D;
        double cy = caster.field_70163_u + caster.field_70131_O * 0.35D;
        double cz = caster.field_70161_v + fz * reach * 0.55D;
        double minX = Math.min(pathStart.field_72450_a, pathEnd.field_72450_a) - columnRadius;
        double minZ = Math.min(pathStart.field_72449_c, pathEnd.field_72449_c) - columnRadius;
        double maxX = Math.max(pathStart.field_72450_a, pathEnd.field_72450_a) + columnRadius;
        double maxZ = Math.max(pathStart.field_72449_c, pathEnd.field_72449_c) + columnRadius;
        // The query box spans the path's horizontal extent padded by columnRadius, and runs from 1
        // below cy to h above it.
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(minX, cy - 1.0D, minZ, maxX, cy + h, maxZ);
        List<EntityLivingBase> list = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase target = list.get(i);
            if (!canHit(caster, target)) continue;
            double py = target.field_70163_u + target.field_70131_O * 0.55D;
            // The target's point at 55% of its height must lie within 0.75 beyond the column's
            // vertical span, or the target is skipped.
            if (py < cy - 0.75D || py > cy + h + 0.75D) continue;
            // Passing pathStart's height as the point's vertical coordinate reduces the test to
            // horizontal distance from the path.
            double dist = distancePointToSegment(target.field_70165_t, pathStart.field_72448_b, target.field_70161_v, pathStart, pathEnd);
            // The allowance grows by 0.35 of the target's field_70130_N, so larger entities are
            // caught slightly further out.
            if (dist > columnRadius + target.field_70130_N * 0.35D) continue;
            // Knockback, the hit count and particles apply only when func_70097_a returns true; a
            // rejected hit leaves the target untouched.
            if (target.func_70097_a(DamageSource.func_76358_a(caster), dmg)) {
                target.field_70159_w += fx * 0.16D;
                target.field_70181_x += 0.58D;
                target.field_70179_y += fz * 0.16D;
                target.field_70133_I = true;
                hits++;
                HexModernParticleAPI.spawnOn(target, "sweep_attack", 10, 0.20D, 0.04D, 0.72D, colorForMode(mode), 20, true);
            }
        }
        // Six rings rise from cy in steps of h/6, alternating particle type and widening from 0.72
        // to 1.32 times columnRadius.
        for (int step = 0; step < 6; step++) {
            double y = cy + step * (h / 6.0D);
            HexModernParticleAPI.spawnRing(world, (step % 2 == 0) ? "sweep_attack" : "dragon_breath", cx, y, cz, columnRadius * (0.72D + step * 0.12D), 28, 0.06D, 0.05D, 0.62D, colorForMode(mode), 24, true);
        }
        playTechniqueSound(world, caster, "hexcolortext:haki.dragon_rising", 1.0F, 0.82F);
        return hits;
    }

    /**
     * Forward beast technique. Tier 0-3 scales reach/width/damage/visual intensity.
     */
    public static int tigerHunt(Object casterObj, float damage, double range, double width, int hakiMode, int tier) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        World world = caster.field_70170_p;
        int mode = clampHakiMode(hakiMode);
        // Tier is clamped to 0..3 and scales the defaults; e.g. tier 2 gives range 19.5, width
        // 3.10 and damage 60.
        int t = tier < 0 ? 0 : (tier > 3 ? 3 : tier);
        double r = range > 0D ? range : (16D + t * 1.75D);
        double w = width > 0D ? width : (2.60D + t * 0.25D);
        float dmg = damage > 0F ? damage : (44F + t * 8F);
        Vec3 look = safeLook(caster);
        Vec3 eye = eye(caster);
        Vec3 end = eye.func_72441_c(look.field_72450_a * r, look.field_72448_b * r, look.field_72449_c * r);
        // The horizontal push is (0.40 + 0.06 per tier) times the look's horizontal components,
        // with 0.18 upward.
        int hits = damagePath(caster, eye, end, w, dmg, true, 0.18D, look.field_72450_a * (0.40D + t * 0.06D), look.field_72449_c * (0.40D + t * 0.06D));
        spawnTechniqueLine(world, "crit", eye, end, mode, 40, 0.18D, 0.12D, 0.70D + t * 0.10D, 18);
        spawnTechniqueLine(world, "sweep_attack", eye, end, mode, 26, 0.08D, 0.07D, 0.95D + t * 0.12D, 18);
        // The sphere sits at the path's end whether or not anything was hit; tigerColorForMode
        // differs from colorForMode only for modes 0 and 1.
        HexModernParticleAPI.spawnSphere(world, "glow", end.field_72450_a, end.field_72448_b, end.field_72449_c, 1.35D + t * 0.22D, 42, 0.09D, 0.05D, 0.70D, tigerColorForMode(mode, t), 24, true);
        // Same forward nudge as phoenixRend but capped at 2.8.
        nudgeCaster(caster, look, Math.min(2.8D, r * 0.18D), 0.05D);
        playTechniqueSound(world, caster, "hexcolortext:haki.tiger_hunt", 1.0F, 0.78F + t * 0.05F);
        return hits;
    }

    /**
     * Single-target punishment. If targetObj is null, it tries to use the caster's looked-at target.
     */
    public static int lionsRequiem(Object casterObj, Object targetObj, float damage, double range, double width, int hakiMode, boolean counter) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        EntityLivingBase target = HexScriptEntity.living(targetObj);
        // With no resolvable target object, findLookTarget is tried using the given range (default
        // 18) and 1.9.
        if (target == null) target = HexScriptEntity.findLookTarget(caster, range > 0D ? range : 18D, 1.9D);
        int mode = clampHakiMode(hakiMode);
        double r = range > 0D ? range : 18D;
        double w = width > 0D ? width : (counter ? 3.35D : 2.8D);
        float dmg = damage > 0F ? damage : (counter ? 62F : 48F);
        Vec3 start = eye(caster);
        Vec3 end;
        // A hittable target makes the segment end at 55% of its height, so the path length follows
        // the target's distance; otherwise it runs r along the look.
        if (target != null && canHit(caster, target)) {
            end = Vec3.func_72443_a(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v);
        } else {
            Vec3 look = safeLook(caster);
            end = start.func_72441_c(look.field_72450_a * r, look.field_72448_b * r, look.field_72449_c * r);
        }
        // damagePath hits every entity along the segment, not only the chosen target; counter
        // raises the upKick from 0.14 to 0.26, with no horizontal push.
        int hits = damagePath(caster, start, end, w, dmg, true, counter ? 0.26D : 0.14D, 0D, 0D);
        World world = caster.field_70170_p;
        spawnTechniqueLine(world, counter ? "sonic_boom" : "sweep_attack", start, end, mode, counter ? 64 : 42, counter ? 0.13D : 0.08D, 0.12D, counter ? 1.25D : 0.95D, 24);
        // The glint sphere only needs a non-null target, independent of the canHit test used for
        // the segment end.
        if (target != null) HexModernParticleAPI.spawnSphere(world, "glint", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, counter ? 1.85D : 1.35D, counter ? 58 : 34, 0.06D, 0.04D, 0.75D, colorForMode(mode), 26, true);
        playTechniqueSound(world, caster, "hexcolortext:haki.lions_requiem", 1.0F, counter ? 0.65F : 0.78F);
        return hits;
    }

    /**
     * Area execution cuts crossing through the target (or a point ahead of the caster).
     */
    public static int sixPathsSeverance(Object casterObj, Object targetObj, float damagePerStrike, double range, double width, int hakiMode, int strikes) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        // Strikes default to 6 and are capped at 12; a negative count also becomes 6.
        int count = strikes <= 0 ? 6 : strikes;
        if (count > 12) count = 12;
        EntityLivingBase target = HexScriptEntity.living(targetObj);
        if (target == null) target = HexScriptEntity.findLookTarget(caster, range > 0D ? range : 18D, 2.0D);
        // The centre is the target at 55% of its height when it is hittable, otherwise a point
        // range (default 16) ahead of the eye.
        Vec3 center = target != null && canHit(caster, target)
                ? Vec3.func_72443_a(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v)
                : eye(caster).func_72441_c(safeLook(caster).field_72450_a * (range > 0D ? range : 16D), safeLook(caster).field_72448_b * (range > 0D ? range : 16D), safeLook(caster).field_72449_c * (range > 0D ? range : 16D));
        int hits = 0;
        for (int i = 0; i < count; i++) {
            // Strikes are spaced 360/count degrees around the centre, with the radius alternating
            // 2.6 and 3.25; each cut runs from one side through the centre to the mirrored point,
            // its ends tilted by -0.4, 0 or +0.4 as i%3 cycles.
            double angle = (Math.PI * 2.0D * i) / count;
            double rad = 2.6D + (i % 2) * 0.65D;
            Vec3 a = Vec3.func_72443_a(center.field_72450_a + Math.cos(angle) * rad, center.field_72448_b + (i % 3 - 1) * 0.40D, center.field_72449_c + Math.sin(angle) * rad);
            Vec3 b = Vec3.func_72443_a(center.field_72450_a - Math.cos(angle) * rad, center.field_72448_b - (i % 3 - 1) * 0.40D, center.field_72449_c - Math.sin(angle) * rad);
            // The chosen target's field_70172_ad is zeroed before every strike after the first;
            // other entities on the cuts are not reset.
            if (i > 0 && target != null) target.field_70172_ad = 0;
            // Defaults are width 1.85 and 22 per strike, with 0.08 upward and no push; counts are
            // summed, so an entity crossed by several cuts can count more than once.
            hits += damagePath(caster, a, b, width > 0D ? width : 1.85D, damagePerStrike > 0F ? damagePerStrike : 22F, false, 0.08D, 0D, 0D);
            spawnTechniqueLine(caster.field_70170_p, "sweep_attack", a, b, clampHakiMode(hakiMode), 18, 0.04D, 0.06D, 0.68D, 18);
        }
        playTechniqueSound(caster.field_70170_p, caster, "hexcolortext:haki.six_paths", 1.0F, 0.72F);
        return hits;
    }

    /**
     * Huge multi-angle Trichiliocosm technique. Spawns a fan of damaging Haki slash waves.
     */
    public static int trichiliocosm(Object casterObj, float damagePerStrike, double range, double width, int hakiMode, int strikes) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        // Strikes default to 9 and are capped at 18.
        int count = strikes <= 0 ? 9 : strikes;
        if (count > 18) count = 18;
        int total = 0;
        for (int i = 0; i < count; i++) {
            // fan maps i to -1..1 as in multiSlash; with 9 strikes, i=0 gives fan -1 and a yaw
            // offset of -30 degrees, while i=4 gives 0.
            double fan = count <= 1 ? 0D : ((i - ((count - 1) * 0.5D)) / ((count - 1) * 0.5D));
            // Always sword waves without hakai, staggered two ticks apart; each successful spawn
            // adds 1 to total.
            total += slashWithDelay(caster, damagePerStrike > 0F ? damagePerStrike : 18F, range > 0D ? range : 16D, width > 0D ? width : 2.65D,
                    clampHakiMode(hakiMode), false, false, fan * 30D, Math.sin(i * 1.7D) * 6D, 0.25D, fan * 0.65D, Math.cos(i) * 0.28D, i * 2, true) ? 1 : 0;
        }
        playTechniqueSound(caster.field_70170_p, caster, "hexcolortext:haki.trichiliocosm", 1.0F, 0.62F);
        return total;
    }

    /**
     * Tornado style pulses: repeated void pulls around the caster with visual rings.
     */
    public static int dragonTwister(Object casterObj, float damagePerPulse, double radius, int pulses, int hakiMode, boolean asura) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        World world = caster.field_70170_p;
        int mode = clampHakiMode(hakiMode);
        // Asura raises the defaults to radius 7.5, 7 pulses and 18 damage, versus 5.6, 4 and 13;
        // pulses are capped at 12.
        double r = radius > 0D ? radius : (asura ? 7.5D : 5.6D);
        int p = pulses <= 0 ? (asura ? 7 : 4) : pulses;
        if (p > 12) p = 12;
        float dmg = damagePerPulse > 0F ? damagePerPulse : (asura ? 18F : 13F);
        int hits = 0;
        // The centre is read once before the loop, so every pulse shares it.
        double cx = caster.field_70165_t;
        double cy = caster.field_70163_u + caster.field_70131_O * 0.45D;
        double cz = caster.field_70161_v;
        for (int step = 0; step < p; step++) {
            // Each pulse pulls toward 0.55 above the centre with force 0.36 (asura) or 0.24; hits
            // sums the count each pulse returns.
            hits += HexOrbEffectsAPI.scriptVoidPull(caster, cx, cy + 0.55D, cz, (float) r, asura ? 0.36F : 0.24F, dmg);
            // Rings climb 0.34 per step, and their radius grows from 0.35r by 0.07r per step.
            HexModernParticleAPI.spawnRing(world, (step % 2 == 0) ? "gust" : "dragon_breath", cx, cy + step * 0.34D, cz, r * (0.35D + 0.07D * step), 34, 0.10D, 0.08D, 0.72D, colorForMode(mode), 26, true);
        }
        HexModernParticleAPI.spawnSphere(world, asura ? "dragon_breath" : "sweep_attack", cx, cy + 1.0D, cz, r * 0.70D, asura ? 96 : 64, 0.12D, 0.09D, asura ? 1.05D : 0.82D, colorForMode(mode), 32, true);
        playTechniqueSound(world, caster, "hexcolortext:haki.dragon_twister", 1.0F, asura ? 0.58F : 0.72F);
        return hits;
    }

    public static int astralStarTornado(Object casterObj, double x, double y, double z, float radius, float damage, int pulses) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        if (!isUsableCaster(caster)) return 0;
        // Same pulse pattern as dragonTwister, but at the given point with a fixed colour and no
        // sound; defaults are radius 5.5, 5 pulses (capped at 12) and damage 8.
        float r = radius > 0F ? radius : 5.5F;
        int p = pulses <= 0 ? 5 : pulses;
        if (p > 12) p = 12;
        int hit = 0;
        for (int i = 0; i < p; i++) {
            // Force ramps by 0.015 per pulse, so 5 pulses run 0.18, 0.195, 0.21, 0.225, 0.24.
            hit += HexOrbEffectsAPI.scriptVoidPull(caster, x, y + 0.55D, z, r, 0.18F + i * 0.015F, damage > 0F ? damage : 8F);
            HexModernParticleAPI.spawnRing(caster.field_70170_p, (i % 2 == 0) ? "end_rod" : "witch", x, y + 0.25D + i * 0.38D, z, r * (0.35D + i * 0.05D), 30, 0.12D, 0.06D, 0.62D, 0xB889FF, 26, true);
        }
        return hit;
    }

    public static int voidRelicBurst(Object casterObj, float radius, float force, float damage) {
        // Only fills defaults (radius 6, force 0.82, damage 12); caster resolution happens inside
        // scriptVoidPush.
        return HexOrbEffectsAPI.scriptVoidPush(casterObj, radius > 0F ? radius : 6F, force > 0F ? force : 0.82F, damage > 0F ? damage : 12F);
    }

    public static int voidRelicCollapse(Object casterObj, double x, double y, double z, float radius, float force, float damage) {
        // Only fills defaults (radius 7, force 0.34, damage 9) before delegating.
        return HexOrbEffectsAPI.scriptVoidPull(casterObj, x, y, z, radius > 0F ? radius : 7F, force > 0F ? force : 0.34F, damage > 0F ? damage : 9F);
    }

    public static int darkfireBurst(Object casterObj, Object targetObj, int durationTicks, float burnDamage, float splashRadius, float splashDamage) {
        EntityLivingBase caster = HexScriptEntity.living(casterObj);
        EntityLivingBase target = HexScriptEntity.living(targetObj);
        // Needs both a usable caster and a resolvable target; otherwise nothing is applied and 0
        // is returned.
        if (!isUsableCaster(caster) || target == null) return 0;
        // The burn defaults to 120 ticks at 3 damage per tick.
        HexOrbEffectsAPI.scriptBurn(caster, target, durationTicks > 0 ? durationTicks : 120, burnDamage > 0F ? burnDamage : 3F);
        HexModernParticleAPI.spawnSphere(caster.field_70170_p, "soul_fire_flame", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v, 1.25D, 32, 0.12D, 0.06D, 0.72D, 0x7B35FF, 30, true);
        // The returned count comes only from the splash, centred at the target's mid-height with a
        // default radius of 2.8 and 6 damage.
        return HexOrbEffectsAPI.scriptAoeDamage(caster, target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v, splashRadius > 0F ? splashRadius : 2.8F, splashDamage > 0F ? splashDamage : 6F);
    }

    /**
     * Restricts modes to 0..3; every mode-dependent colour and wave argument goes through this.
     */
    private static int clampHakiMode(int mode) {
        if (mode < 0) return 0;
        if (mode > 3) return 3;
        return mode;
    }

    /**
     * When either argument is null, the wave keeps whatever direction its constructor gave it.
     */
    private static void setWaveDirectionFromLook(EntityLivingBase caster, EntityHakiSlashWave wave, double yawOffset, double pitchOffset) {
        if (caster == null || wave == null) return;
        Vec3 look = lookFromFacing(caster, yawOffset, pitchOffset);
        wave.setDirection(look.field_72450_a, look.field_72448_b, look.field_72449_c);
    }

    /**
     * Forward follows the unrotated look, including pitch; up is purely vertical; side uses (cos
     * yaw, sin yaw), which is perpendicular to the level part of the look (-sin yaw, cos yaw). At
     * yaw 0, forward is +third axis and side is +first axis.
     */
    private static void offsetWaveFromLook(EntityLivingBase caster, EntityHakiSlashWave wave, double forward, double side, double up) {
        if (caster == null || wave == null) return;
        Vec3 look = lookFromFacing(caster, 0D, 0D);
        double yaw = Math.toRadians(facingYaw(caster));
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);
        // The offsets are added to the wave's current position, so they are relative to wherever
        // the constructor placed it.
        wave.func_70107_b(wave.field_70165_t + look.field_72450_a * forward + rx * side,
                wave.field_70163_u + look.field_72448_b * forward + up,
                wave.field_70161_v + look.field_72449_c * forward + rz * side);
    }

    /**
     * Prefers field_70759_as and falls back to field_70177_z only when it is NaN or infinite; a
     * null entity yields 0.
     */
    private static double facingYaw(EntityLivingBase living) {
        if (living == null) return 0D;
        float head = living.field_70759_as;
        if (Float.isNaN(head) || Float.isInfinite(head)) return living.field_70177_z;
        return head;
    }

    /**
     * Standard yaw/pitch-to-vector conversion: yaw 90 with pitch 0 gives (-1, 0, 0), and pitch -30
     * gives a vertical component of +0.5. A null entity or degenerate length returns (0, 0, 1), so
     * callers always receive a unit vector.
     */
    private static Vec3 lookFromFacing(EntityLivingBase living, double yawOffset, double pitchOffset) {
        if (living == null) return Vec3.func_72443_a(0D, 0D, 1D);
        double yaw = Math.toRadians(facingYaw(living) + yawOffset);
        double pitch = Math.toRadians(clampPitch(living.field_70125_A + pitchOffset));
        double pitchCos = Math.cos(pitch);
        double dx = -Math.sin(yaw) * pitchCos;
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * pitchCos;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) return Vec3.func_72443_a(0D, 0D, 1D);
        return Vec3.func_72443_a(dx / len, dy / len, dz / len);
    }

    /**
     * Keeps pitch within ±89 degrees, so the cosine used for the horizontal components never
     * reaches zero.
     */
    private static double clampPitch(double pitch) {
        if (pitch < -89D) return -89D;
        if (pitch > 89D) return 89D;
        return pitch;
    }

    private static boolean isUsableCaster(EntityLivingBase caster) {
        // The same guard slashWithDelay and multiSlash spell out inline.
        return caster != null && caster.field_70170_p != null && !caster.field_70170_p.field_72995_K && !caster.field_70128_L;
    }

    private static boolean canHit(EntityLivingBase caster, EntityLivingBase target) {
        // Excludes the caster itself, any entity with field_70128_L set, and entities in a
        // different world.
        return target != null && caster != null && target != caster && !target.field_70128_L && target.field_70170_p == caster.field_70170_p;
    }

    private static Vec3 eye(EntityLivingBase living) {
        // Adds func_70047_e to field_70163_u to get the starting height for beams.
        return Vec3.func_72443_a(living.field_70165_t, living.field_70163_u + living.func_70047_e(), living.field_70161_v);
    }

    private static Vec3 safeLook(EntityLivingBase living) {
        // The unrotated facing vector, never null.
        return lookFromFacing(living, 0D, 0D);
    }

    /**
     * Broad phase is the segment's bounding box padded by width on every axis; narrow phase
     * measures from the target's point at 55% of its height to the segment, allowing width plus
     * 0.35 of field_70130_N. Returns how many func_70097_a calls returned true.
     */
    private static int damagePath(EntityLivingBase caster, Vec3 start, Vec3 end, double width, float damage, boolean pierce, double upKick, double pushX, double pushZ) {
        if (caster == null || start == null || end == null || caster.field_70170_p == null) return 0;
        World world = caster.field_70170_p;
        double minX = Math.min(start.field_72450_a, end.field_72450_a) - width;
        double minY = Math.min(start.field_72448_b, end.field_72448_b) - width;
        double minZ = Math.min(start.field_72449_c, end.field_72449_c) - width;
        double maxX = Math.max(start.field_72450_a, end.field_72450_a) + width;
        double maxY = Math.max(start.field_72448_b, end.field_72448_b) + width;
        double maxZ = Math.max(start.field_72449_c, end.field_72449_c) + width;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List<EntityLivingBase> list = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase target = list.get(i);
            if (!canHit(caster, target)) continue;
            double d = distancePointToSegment(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, start, end);
            if (d > width + target.field_70130_N * 0.35D) continue;
            if (target.func_70097_a(DamageSource.func_76358_a(caster), damage)) {
                // Velocity and field_70133_I change only when some knockback is requested.
                if (upKick != 0D || pushX != 0D || pushZ != 0D) {
                    target.field_70159_w += pushX;
                    target.field_70181_x += upKick;
                    target.field_70179_y += pushZ;
                    target.field_70133_I = true;
                }
                hits++;
            }
        }
        return hits;
    }

    /**
     * Projects the point onto ab and clamps t to 0..1, so points past either end measure to that
     * end. For a=(0,0,0), b=(10,0,0), p=(12,3,0): t=1.2 clamps to 1, the nearest point is
     * (10,0,0), and the distance is sqrt(4+9)≈3.61. A segment whose squared length is at most
     * 0.0001 is measured from a.
     */
    private static double distancePointToSegment(double px, double py, double pz, Vec3 a, Vec3 b) {
        double abx = b.field_72450_a - a.field_72450_a;
        double aby = b.field_72448_b - a.field_72448_b;
        double abz = b.field_72449_c - a.field_72449_c;
        double apx = px - a.field_72450_a;
        double apy = py - a.field_72448_b;
        double apz = pz - a.field_72449_c;
        double ab2 = abx * abx + aby * aby + abz * abz;
        double t = ab2 <= 0.0001D ? 0D : (apx * abx + apy * aby + apz * abz) / ab2;
        if (t < 0D) t = 0D;
        if (t > 1D) t = 1D;
        double cx = a.field_72450_a + abx * t;
        double cy = a.field_72448_b + aby * t;
        double cz = a.field_72449_c + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Null guards return silently; the mode is turned into a colour here so callers pass only the
     * haki mode.
     */
    private static void spawnTechniqueLine(World world, String type, Vec3 a, Vec3 b, int mode, int points, double spread, double speed, double size, int life) {
        if (world == null || a == null || b == null) return;
        HexModernParticleAPI.spawnLine(world, type, a.field_72450_a, a.field_72448_b, a.field_72449_c, b.field_72450_a, b.field_72448_b, b.field_72449_c, points, spread, speed, size, colorForMode(mode), life, true);
    }

    /**
     * Maps each of the four clamped modes to a fixed particle colour; out-of-range modes take the
     * colour of mode 0 or 3.
     */
    private static int colorForMode(int mode) {
        switch (clampHakiMode(mode)) {
            case 1: return 0x2C2C38;
            case 2: return 0x63F7FF;
            case 3: return 0xA98BFF;
            default: return 0xEFFFFF;
        }
    }

    /**
     * Modes 2 and 3 share colorForMode's colours; mode 1 has its own; only mode 0 depends on tier,
     * switching colour from tier 2 upward.
     */
    private static int tigerColorForMode(int mode, int tier) {
        int m = clampHakiMode(mode);
        if (m == 3) return 0xA98BFF;
        if (m == 2) return 0x63F7FF;
        if (m == 1) return 0x26262E;
        return tier >= 2 ? 0x76FFB8 : 0x8DFF7A;
    }

    /**
     * Adds to the current velocity rather than replacing it, and uses a fixed vertical lift
     * instead of the look's vertical component.
     */
    private static void nudgeCaster(EntityLivingBase caster, Vec3 look, double forward, double up) {
        if (caster == null || look == null) return;
        caster.field_70159_w += look.field_72450_a * forward;
        caster.field_70181_x += up;
        caster.field_70179_y += look.field_72449_c * forward;
        caster.field_70133_I = true;
    }

    /**
     * Any Throwable from func_72908_a is swallowed so that a sound failure never aborts a
     * technique that already dealt damage.
     */
    private static void playTechniqueSound(World world, Entity entity, String sound, float volume, float pitch) {
        if (world == null || entity == null || sound == null) return;
        try { world.func_72908_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, sound, volume, pitch); } catch (Throwable ignored) {}
    }
}
