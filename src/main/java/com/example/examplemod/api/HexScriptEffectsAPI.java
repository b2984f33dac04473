/*
 * Gives console and entity-event scripts one static entry point for NPC sword and scythe skills,
 * Dragon Fist, grapple, Black Coffin, fire and void effects, particles and DBC stat reads. Each
 * method forwards its arguments straight to one of HexNpcSkillAPI, HexDragonFistAPI,
 * HexGrappleAPI, HexBlackCoffinScriptAPI, HexOrbEffectsAPI, HexModernParticleAPI or HexDBCStatsAPI
 * and hands back that call's result unchanged. Callers may pass script wrapper objects as plain
 * Object, so unwrapping and validation are left to the target API. Some wrappers also fix a
 * boolean flag or numeric arguments so that scripts can pick a variant by method name.
 */
package com.example.examplemod.api;

import com.example.examplemod.entity.EntityHexDragon;

/**
 * Script-friendly effects facade.
 *
 * Use this in console/script entity events, e.g.:
 *   HexScriptEffectsAPI.npcTigerHunt(npc, 45, 11, 7, 0, 3);
 *   HexScriptEffectsAPI.npcSixPathsSeverance(npc, target, 60, 18, 7, 0, 8);
 *   HexScriptEffectsAPI.armDragonBlast(npc, 80, 1.0, 100);
 */
public final class HexScriptEffectsAPI {
    /**
     * Private constructor keeps the class from being instantiated, since every member is static.
     */
    private HexScriptEffectsAPI() {}

    /**
     * Forwards to HexNpcSkillAPI.swordSlash with the same arguments in the same order and returns
     * its boolean as is.
     */
    public static boolean npcSwordSlash(Object caster, float damage, double range, double width, int hakiMode) {
        return HexNpcSkillAPI.swordSlash(caster, damage, range, width, hakiMode);
    }
    /**
     * Same shape as npcSwordSlash, with the extra hakai flag, but routed to
     * HexNpcSkillAPI.scytheSlash.
     */
    public static boolean npcScytheSlash(Object caster, float damage, double range, double width, int hakiMode, boolean hakai) {
        return HexNpcSkillAPI.scytheSlash(caster, damage, range, width, hakiMode, hakai);
    }
    /**
     * minHits and maxHits reach HexNpcSkillAPI.multiSlash exactly as given, because nothing here
     * checks or reorders them; the int result is passed back untouched.
     */
    public static int npcMultiSlash(Object caster, int minHits, int maxHits, float damagePerHit, double range, double width, int hakiMode, boolean scythe, boolean hakai) {
        return HexNpcSkillAPI.multiSlash(caster, minHits, maxHits, damagePerHit, range, width, hakiMode, scythe, hakai);
    }
    /**
     * Unlike the two single slashes, this returns the int from HexNpcSkillAPI.phoenixRend instead
     * of a boolean, and the scythe flag picks the weapon variant downstream.
     */
    public static int npcPhoenixRend(Object caster, float damage, double range, double width, int hakiMode, boolean scythe, boolean hakai) {
        return HexNpcSkillAPI.phoenixRend(caster, damage, range, width, hakiMode, scythe, hakai);
    }
    /**
     * Takes a radius and height instead of range and width and passes them positionally to
     * HexNpcSkillAPI.dragonRising.
     */
    public static int npcDragonRising(Object caster, float damage, double radius, double height, int hakiMode, boolean scythe, boolean hakai) {
        return HexNpcSkillAPI.dragonRising(caster, damage, radius, height, hakiMode, scythe, hakai);
    }
    /**
     * tier is forwarded as an int with no bounds check here; its accepted values are whatever
     * HexNpcSkillAPI.tigerHunt handles.
     */
    public static int npcTigerHunt(Object caster, float damage, double range, double width, int hakiMode, int tier) {
        return HexNpcSkillAPI.tigerHunt(caster, damage, range, width, hakiMode, tier);
    }
    /**
     * One of the few NPC skills that also takes an explicit target, which is passed as the second
     * argument to HexNpcSkillAPI.lionsRequiem.
     */
    public static int npcLionsRequiem(Object caster, Object target, float damage, double range, double width, int hakiMode, boolean counter) {
        return HexNpcSkillAPI.lionsRequiem(caster, target, damage, range, width, hakiMode, counter);
    }
    /**
     * damagePerStrike applies per strike, and strikes sets how many, so a call with 18 and 8 hands
     * both numbers on separately rather than as a total of 144.
     */
    public static int npcSixPathsSeverance(Object caster, Object target, float damagePerStrike, double range, double width, int hakiMode, int strikes) {
        return HexNpcSkillAPI.sixPathsSeverance(caster, target, damagePerStrike, range, width, hakiMode, strikes);
    }
    /**
     * Like npcSixPathsSeverance but with no target argument, so only the caster, damage, geometry,
     * haki mode and strike count reach HexNpcSkillAPI.trichiliocosm.
     */
    public static int npcTrichiliocosm(Object caster, float damagePerStrike, double range, double width, int hakiMode, int strikes) {
        return HexNpcSkillAPI.trichiliocosm(caster, damagePerStrike, range, width, hakiMode, strikes);
    }
    /**
     * pulses sets the repeat count and damagePerPulse the damage of each one; the asura flag is
     * passed last.
     */
    public static int npcDragonTwister(Object caster, float damagePerPulse, double radius, int pulses, int hakiMode, boolean asura) {
        return HexNpcSkillAPI.dragonTwister(caster, damagePerPulse, radius, pulses, hakiMode, asura);
    }
    /**
     * Targeted form of the Black Coffin skill: the target object plus box half-extents and height
     * go to HexNpcSkillAPI.blackCoffinTarget, with no timing arguments.
     */
    public static boolean npcBlackCoffinTarget(Object caster, Object target, float damage, float halfWidth, float halfDepth, float height) {
        return HexNpcSkillAPI.blackCoffinTarget(caster, target, damage, halfWidth, halfDepth, height);
    }
    /**
     * Position-based form that also exposes the four tick phases (form, seal, post-seal, burst),
     * which the targeted form does not take.
     */
    public static boolean npcBlackCoffinAt(Object caster, double x, double y, double z, float damage, float halfWidth, float halfDepth, float height, int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        return HexNpcSkillAPI.blackCoffinAt(caster, x, y, z, damage, halfWidth, halfDepth, height, formTicks, sealTicks, postSealTicks, burstTicks);
    }

    // Dragon Fist helpers.
    public static EntityHexDragon dragonFist(Object caster, Object target, String method, float damage, float strengthMultiplier) {
        // Spawns through HexDragonFistAPI.spawn with the trailing flag false and returns the
        // EntityHexDragon it produces; dragonFistCarryPlayer differs only in passing true.
        return HexDragonFistAPI.spawn(caster, target, method, damage, strengthMultiplier, false);
    }
    public static EntityHexDragon dragonFistCarryPlayer(Object caster, Object target, String method, float damage, float strengthMultiplier) {
        // Identical to dragonFist except that the final flag to HexDragonFistAPI.spawn is true.
        return HexDragonFistAPI.spawn(caster, target, method, damage, strengthMultiplier, true);
    }
    public static boolean armDragonRush(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        // Arms a rush for windowTicks through HexDragonFistAPI.armRush with the trailing flag
        // false; the CarryPlayer variant below passes true.
        return HexDragonFistAPI.armRush(caster, damage, strengthMultiplier, windowTicks, false);
    }
    public static boolean armDragonRushCarryPlayer(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        // Same as armDragonRush with the trailing flag set to true.
        return HexDragonFistAPI.armRush(caster, damage, strengthMultiplier, windowTicks, true);
    }
    public static boolean armDragonLoop(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        // Has no carry flag and no CarryPlayer variant; HexDragonFistAPI.armLoop takes four
        // arguments only.
        return HexDragonFistAPI.armLoop(caster, damage, strengthMultiplier, windowTicks);
    }
    public static boolean armDragonBlast(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        // Arms a blast through HexDragonFistAPI.armBlast with the trailing flag false.
        return HexDragonFistAPI.armBlast(caster, damage, strengthMultiplier, windowTicks, false);
    }
    public static boolean armDragonBlastCarryPlayer(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        // Same as armDragonBlast with the trailing flag set to true.
        return HexDragonFistAPI.armBlast(caster, damage, strengthMultiplier, windowTicks, true);
    }
    /**
     * Skill levels are keyed per player by the method string, and the int returned by
     * HexDragonFistAPI.setSkillLevel is handed back as is.
     */
    public static int setDragonFistSkill(Object player, String method, int level) {
        return HexDragonFistAPI.setSkillLevel(player, method, level);
    }
    /**
     * Reads the level stored under the same method string that setDragonFistSkill uses.
     */
    public static int getDragonFistSkill(Object player, String method) {
        return HexDragonFistAPI.getSkillLevel(player, method);
    }
    /**
     * The one-argument overloads call the method-less HexDragonFistAPI variants, and the
     * two-argument ones call the per-method variants, so choosing between them is left to
     * HexDragonFistAPI.
     */
    public static boolean isDragonFistOnCooldown(Object player) {
        return HexDragonFistAPI.isOnCooldown(player);
    }
    public static boolean isDragonFistOnCooldown(Object player, String method) {
        return HexDragonFistAPI.isOnCooldown(player, method);
    }
    public static int getDragonFistCooldownLeft(Object player) {
        return HexDragonFistAPI.getCooldownLeft(player);
    }
    public static int getDragonFistCooldownLeft(Object player, String method) {
        return HexDragonFistAPI.getCooldownLeft(player, method);
    }

    // Grapple hold/throw/slam helpers.
    public static int setGrappleSkill(Object player, String part, int level) { return HexGrappleAPI.setSkillLevel(player, part, level); }
    public static int getGrappleSkill(Object player, String part) { return HexGrappleAPI.getSkillLevel(player, part); }
    /**
     * grapple and grappleHold take the same arguments but call two separate entry points,
     * HexGrappleAPI.start and HexGrappleAPI.hold.
     */
    public static boolean grapple(Object caster, Object target, int durationTicks, double strengthRatio) { return HexGrappleAPI.start(caster, target, durationTicks, strengthRatio); }
    public static boolean grappleHold(Object caster, Object target, int durationTicks, double strengthRatio) { return HexGrappleAPI.hold(caster, target, durationTicks, strengthRatio); }
    /**
     * Throw and slam each have two overloads: one without a direction and one that passes an
     * explicit look vector to HexGrappleAPI.
     */
    public static boolean grappleThrow(Object caster) { return HexGrappleAPI.throwCurrent(caster); }
    public static boolean grappleThrow(Object caster, double lookX, double lookY, double lookZ) { return HexGrappleAPI.throwCurrent(caster, lookX, lookY, lookZ); }
    public static boolean grappleSlam(Object caster) { return HexGrappleAPI.slam(caster); }
    public static boolean grappleSlam(Object caster, double lookX, double lookY, double lookZ) { return HexGrappleAPI.slam(caster, lookX, lookY, lookZ); }
    /**
     * Returns nothing, so a script cannot tell from this call whether a grapple was active.
     */
    public static void endGrapple(Object living) { HexGrappleAPI.end(living); }

    // Black Coffin helpers for NPC targets and player casts.
    public static boolean blackCoffin(Object caster, Object target, float damage) {
        // Only the damage is configurable here; every other setting is chosen inside
        // HexBlackCoffinScriptAPI.simpleOnTarget.
        return HexBlackCoffinScriptAPI.simpleOnTarget(caster, target, damage);
    }
    public static boolean playerBlackCoffin(Object player, String mode, float damage) {
        // The values 30.0, 10, 3.2F and 9.0F are fixed at this call and sit between mode and
        // damage, so a script that needs other values must call HexBlackCoffinScriptAPI.playerCast
        // itself.
        return HexBlackCoffinScriptAPI.playerCast(player, mode, 30.0, 10, 3.2F, 9.0F, damage);
    }

    // Fire/orb helpers without exposing orb internals to console scripts.
    public static void burn(Object caster, Object target, int durationTicks, float damagePerTick) {
        // Returns void, so no success flag reaches the script.
        HexOrbEffectsAPI.scriptBurn(caster, target, durationTicks, damagePerTick);
    }
    public static int voidPush(Object caster, float radius, float force, float damage) {
        // voidPush takes no position while voidPull takes explicit coordinates; both return the
        // int from HexOrbEffectsAPI.
        return HexOrbEffectsAPI.scriptVoidPush(caster, radius, force, damage);
    }
    public static int voidPull(Object caster, double x, double y, double z, float radius, float force, float damage) {
        return HexOrbEffectsAPI.scriptVoidPull(caster, x, y, z, radius, force, damage);
    }
    public static int astralStarTornado(Object caster, double x, double y, double z, float radius, float damage, int pulses) {
        // This and the three relic and darkfire methods below route to HexNpcSkillAPI, not
        // HexOrbEffectsAPI.
        return HexNpcSkillAPI.astralStarTornado(caster, x, y, z, radius, damage, pulses);
    }
    public static int voidRelicBurst(Object caster, float radius, float force, float damage) {
        return HexNpcSkillAPI.voidRelicBurst(caster, radius, force, damage);
    }
    public static int voidRelicCollapse(Object caster, double x, double y, double z, float radius, float force, float damage) {
        return HexNpcSkillAPI.voidRelicCollapse(caster, x, y, z, radius, force, damage);
    }
    public static int darkfireBurst(Object caster, Object target, int durationTicks, float burnDamage, float splashRadius, float splashDamage) {
        return HexNpcSkillAPI.darkfireBurst(caster, target, durationTicks, burnDamage, splashRadius, splashDamage);
    }

    // Modern particle bridge for scripts.
    public static boolean modernParticleAt(Object worldOrEntity, String particleId, double x, double y, double z, int count, double spread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        // The At form takes an explicit position and a world or entity for context, while the On
        // form below takes only an entity.
        return HexModernParticleAPI.spawnAt(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static boolean modernParticleOn(Object entity, String particleId, int count, double spread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        return HexModernParticleAPI.spawnOn(entity, particleId, count, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static boolean modernParticleAtAlpha(Object worldOrEntity, String particleId, double x, double y, double z, int count, double spread, double speed, double size, int rgb, double alpha, int lifeTicks, boolean additive) {
        // The Alpha variants add an alpha value between rgb and lifeTicks; everything else matches
        // the non-alpha forms.
        return HexModernParticleAPI.spawnAtAlpha(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, alpha, lifeTicks, additive);
    }

    public static boolean modernParticleOnAlpha(Object entity, String particleId, int count, double spread, double speed, double size, int rgb, double alpha, int lifeTicks, boolean additive) {
        return HexModernParticleAPI.spawnOnAlpha(entity, particleId, count, spread, speed, size, rgb, alpha, lifeTicks, additive);
    }

    // 1:1 aliases without count/spread/speed/size/color parameters.
    public static boolean modernParticleExactAt(Object worldOrEntity, String particleId, double x, double y, double z) {
        // The Exact pair calls spawnExactAt and spawnExactOn, while the 1to1 pair below calls
        // spawnModernAt and spawnModernOn, so the two pairs are separate calls into
        // HexModernParticleAPI.
        return HexModernParticleAPI.spawnExactAt(worldOrEntity, particleId, x, y, z);
    }

    public static boolean modernParticleExactOn(Object entity, String particleId) {
        return HexModernParticleAPI.spawnExactOn(entity, particleId);
    }

    public static boolean modernParticle1to1At(Object worldOrEntity, String particleId, double x, double y, double z) {
        return HexModernParticleAPI.spawnModernAt(worldOrEntity, particleId, x, y, z);
    }

    public static boolean modernParticle1to1On(Object entity, String particleId) {
        return HexModernParticleAPI.spawnModernOn(entity, particleId);
    }

    public static int dragonBreathCloud(Object entity) {
        // The entity-only form passes no radius or count; the At form supplies both along with a
        // position.
        return HexModernParticleAPI.spawnDragonBreathCloud(entity);
    }

    public static int dragonBreathCloudAt(Object worldOrEntity, double x, double y, double z, double radius, int count) {
        return HexModernParticleAPI.spawnDragonBreathCloudAt(worldOrEntity, x, y, z, radius, count);
    }

    public static int modernParticleRing(Object worldOrEntity, String particleId, double x, double y, double z, double radius, int points, double spread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        // Ring, line and sphere spawners return an int from HexModernParticleAPI instead of a
        // boolean, and points sets how many samples are requested along the shape.
        return HexModernParticleAPI.spawnRing(worldOrEntity, particleId, x, y, z, radius, points, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static int modernParticleLine(Object worldOrEntity, String particleId, double x1, double y1, double z1, double x2, double y2, double z2, int points, double spread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        return HexModernParticleAPI.spawnLine(worldOrEntity, particleId, x1, y1, z1, x2, y2, z2, points, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static int modernParticleSphere(Object worldOrEntity, String particleId, double x, double y, double z, double radius, int points, double spread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        return HexModernParticleAPI.spawnSphere(worldOrEntity, particleId, x, y, z, radius, points, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static int modernParticleAura(Object entity, String particleId, int points, double radius, double ySpread, double speed, double size, int rgb, int lifeTicks, boolean additive) {
        return HexModernParticleAPI.spawnAura(entity, particleId, points, radius, ySpread, speed, size, rgb, lifeTicks, additive);
    }

    public static int modernParticlePresetOn(Object entity, String preset) {
        // Presets are looked up by name inside HexModernParticleAPI; the name is passed through
        // unchanged.
        return HexModernParticleAPI.spawnPresetOn(entity, preset);
    }

    public static int modernParticlePresetAt(Object worldOrEntity, String preset, double x, double y, double z) {
        return HexModernParticleAPI.spawnPresetAt(worldOrEntity, preset, x, y, z);
    }

    public static String resolveModernParticle(String particleId) {
        // These query methods spawn nothing; they pass back whatever strings, flags, counts or
        // arrays HexModernParticleAPI returns.
        return HexModernParticleAPI.resolveParticle(particleId);
    }

    public static boolean isModernParticle(String particleId) {
        return HexModernParticleAPI.isModernParticle(particleId);
    }

    public static int getModernParticleFrameCount(String particleId) {
        return HexModernParticleAPI.getFrameCount(particleId);
    }

    public static String[] getModernParticleIds() {
        return HexModernParticleAPI.getParticleIds();
    }

    public static String[] getModernParticleTextureIds() {
        return HexModernParticleAPI.getParticleTextureIds();
    }

    public static String[] getModernParticleFrameTextureIds(String particleId) {
        return HexModernParticleAPI.getParticleFrameTextureIds(particleId);
    }

    public static String[] getAnimatedModernParticleIds() {
        return HexModernParticleAPI.getAnimatedParticleIds();
    }

    public static boolean vanillaParticleAt(Object worldOrEntity, String particle, double x, double y, double z, int count, double spread, double speed) {
        // Routes to HexModernParticleAPI.vanillaAt for particle names not handled by the modern
        // pipeline, with no size, colour or lifetime arguments.
        return HexModernParticleAPI.vanillaAt(worldOrEntity, particle, x, y, z, count, spread, speed);
    }

    // DBC body/ki/stat reads for console scripts. Thin wrappers around HexDBCStatsAPI.
    public static int getDBCBody(Object player) { return HexDBCStatsAPI.getBody(player); }
    public static int getDBCHP(Object player) { return HexDBCStatsAPI.getHP(player); }
    public static int getDBCMaxBody(Object player) { return HexDBCStatsAPI.getMaxBody(player); }
    public static int getDBCMaxHP(Object player) { return HexDBCStatsAPI.getMaxHP(player); }
    public static float getDBCBodyPercentage(Object player) { return HexDBCStatsAPI.getBodyPercentage(player); }
    public static int getDBCKi(Object player) { return HexDBCStatsAPI.getKi(player); }
    public static int getDBCMaxKi(Object player) { return HexDBCStatsAPI.getMaxKi(player); }
    public static float getDBCKiPercentage(Object player) { return HexDBCStatsAPI.getKiPercentage(player); }
    public static int getDBCStamina(Object player) { return HexDBCStatsAPI.getStamina(player); }
    public static int getDBCMaxStamina(Object player) { return HexDBCStatsAPI.getMaxStamina(player); }
    public static float getDBCStaminaPercentage(Object player) { return HexDBCStatsAPI.getStaminaPercentage(player); }
    /**
     * statId is forwarded as given, so the ids that are accepted are the ones HexDBCStatsAPI
     * handles.
     */
    public static int getDBCMaxStat(Object player, int statId) { return HexDBCStatsAPI.getMaxStat(player, statId); }
    public static int getDBCCurrentStat(Object player, int statId) { return HexDBCStatsAPI.getCurrentStat(player, statId); }

}
