/*
 * Lets script code launch, arm and query DragonFist dragon attacks on the server. Each entry point
 * resolves the script caster to a living entity and turns a method string into a byte code (0
 * normal, 1 rush, 2 loop, 3 blast). It then checks that method's cooldown and, for players, the
 * skill level, and scales damage from the caster's stats and the method before handing off to
 * EntityHexDragon or DragonFistRushController. Cooldowns are stored as absolute end ticks in the
 * entity's persistent NBT and measured against the overworld clock. Each started cooldown, and
 * each use refused by one, pushes the remaining time to the client in a sync packet.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexCooldownReductionHelper;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

/**
 * Scriptable access to DragonFist attacks.
 *
 * This gives scripts direct control over EntityHexDragon. All calls are server-side and checked against
 * the player's DragonFist skill level and cooldowns.
 */
public final class HexDragonFistAPI {
    /**
     * Prefix of the NBT long keys holding each method's cooldown end tick; the suffix comes from
     * methodName, so the rush key ends in rush.
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    private HexDragonFistAPI() {
    }

    /**
     * The three-argument shorthands pass a strength multiplier of 1 and no pilot mode; each
     * returns null when spawn refuses.
     */
    public static EntityHexDragon normal(Object caster, Object target, float damage) {
        return spawn(caster, target, "normal", damage, 1.0f, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage) {
        return spawn(caster, target, "rush", damage, 1.0f, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage) {
        return spawn(caster, target, "loop", damage, 1.0f, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage) {
        return spawn(caster, target, "blast", damage, 1.0f, false);
    }

    /**
     * Same as above but with a script-chosen multiplier; spawn ignores values of zero or below
     * rather than treating them as zero damage.
     */
    public static EntityHexDragon normal(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "normal", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "rush", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "loop", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "blast", damage, strengthMultiplier, false);
    }


    /**
     * Arms the Rush attack for the caster through DragonFistRushController.
     */
    public static boolean armRush(Object caster, float rushDamage) {
        // Uses the controller's default window and no passenger mode, and returns whatever arm
        // reports.
        return armRush(caster, rushDamage, 1.0f, DragonFistRushController.DEFAULT_WINDOW_TICKS, false);
    }

    public static boolean armRush(Object caster, float rushDamage, float strengthMultiplier) {
        return armRush(caster, rushDamage, strengthMultiplier, DragonFistRushController.DEFAULT_WINDOW_TICKS, false);
    }

    /**
     * Only this overload and the full armBlast expose passengerMode; the armLoop overloads always
     * pass false.
     */
    public static boolean armRush(Object caster, float rushDamage, float strengthMultiplier, int windowTicks, boolean passengerMode) {
        return arm(caster, "rush", rushDamage, strengthMultiplier, windowTicks, passengerMode);
    }

    /** Arms the Loop attack for the caster. */
    public static boolean armLoop(Object caster, float loopDamage) {
        return armLoop(caster, loopDamage, 1.0f, DragonFistRushController.DEFAULT_WINDOW_TICKS);
    }

    public static boolean armLoop(Object caster, float loopDamage, float strengthMultiplier) {
        return armLoop(caster, loopDamage, strengthMultiplier, DragonFistRushController.DEFAULT_WINDOW_TICKS);
    }

    public static boolean armLoop(Object caster, float loopDamage, float strengthMultiplier, int windowTicks) {
        return arm(caster, "loop", loopDamage, strengthMultiplier, windowTicks, false);
    }

    /** Arms the Blast attack for the caster. */
    public static boolean armBlast(Object caster, float blastDamage) {
        return armBlast(caster, blastDamage, 1.0f, DragonFistRushController.DEFAULT_WINDOW_TICKS, false);
    }

    public static boolean armBlast(Object caster, float blastDamage, float strengthMultiplier) {
        return armBlast(caster, blastDamage, strengthMultiplier, DragonFistRushController.DEFAULT_WINDOW_TICKS, false);
    }

    public static boolean armBlast(Object caster, float blastDamage, float strengthMultiplier, int windowTicks, boolean passengerMode) {
        return arm(caster, "blast", blastDamage, strengthMultiplier, windowTicks, passengerMode);
    }

    /**
     * Low-level arm call: method is parsed by methodToAttack; anything other than loop or blast arms rush.
     */
    public static boolean arm(Object caster, String method, float finalDamage, float strengthMultiplier, int windowTicks, boolean passengerMode) {
        // Returns false when there is no entity, no world, a client-side world or a dead caster,
        // so arming only happens on the server.
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return false;
        // Normal (0) is not armable here and falls back to rush; for example "beam" maps to 3 and
        // stays, while "normal" or an unknown string becomes 1.
        byte attackMethod = methodToAttack(method);
        if (attackMethod != 2
                && attackMethod != 3) {
            attackMethod = 1;
        }
        // The cooldown and skill gates apply only to players; other living casters skip them. This
        // method neither takes ki nor starts a cooldown itself.
        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attackMethod)) return false;
        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) owner, attackMethod, true)) return false;
        // Worked example: a request of 0 becomes 260, a player with stat damage 6700 is raised to
        // 6700, multiplier 2 makes 13400, and rush x1.18 gives 15812.
        float damage = baseDamageForCaster(owner, finalDamage);
        if (strengthMultiplier > 0.0f) damage *= strengthMultiplier;
        damage = damageForMethod(damage, attackMethod);
        // Passenger sharing needs rush or blast, the caller's flag and the config switch all at
        // once.
        boolean sharedPassenger = (attackMethod == 1 || attackMethod == 3)
                && passengerMode && ModConfig.enableDragonFistCommandDragonForm;
        return DragonFistRushController.arm(owner, attackMethod, damage, windowTicks, sharedPassenger);
    }

    /**
     * Spawns a dragon from owner toward target.
     * method: rush/xeno/xv2/dragon, loop/freeze/circle, blast/beam/turn; anything else is normal.
     */
    public static EntityHexDragon spawn(Object caster, Object target, String method, float finalDamage,
                                        float strengthMultiplier, boolean pilotEnabled) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        // Same guard as arm, but refusal returns null instead of false.
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        byte attackMethod = methodToAttack(method);
        // Cooldown is checked before the target and skill, so a refused call still resends the
        // remaining time to the client through isDragonFistCooldownActive.
        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attackMethod)) return null;
        EntityLivingBase targetEntity = HexScriptEntity.living(target);
        // A self-target or dead target is dropped and replaced by whatever the caster is looking
        // at within 24 blocks; the target may still end up null.
        if (targetEntity == owner || (targetEntity != null && targetEntity.field_70128_L)) targetEntity = null;
        if (targetEntity == null) targetEntity = HexScriptEntity.findLookTarget(owner, 24.0);

        // Skill is checked before ki, so ki is only spent once the skill check has passed, and a
        // failed ki spend aborts before anything is built.
        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) owner, attackMethod, true)) return null;
        if (owner instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer) owner, attackMethod, true)) return null;
        float damage = baseDamageForCaster(owner, finalDamage);
        if (strengthMultiplier > 0.0f) damage *= strengthMultiplier;
        damage = damageForMethod(damage, attackMethod);

        World world = owner.field_70170_p;
        EntityHexDragon.killActiveForOwner(owner);
        EntityHexDragon dragon = new EntityHexDragon(world, owner, targetEntity, (byte) 0);
        dragon.setAttackMethod(attackMethod);
        dragon.setDamage(damage);
        // Pilot (dragon form) is only enabled for rush or blast, and only when both requested and
        // allowed by config.
        dragon.setOwnerDragonFormEnabled(pilotEnabled
                && (attackMethod == 1 || attackMethod == 3)
                && ModConfig.enableDragonFistCommandDragonForm);

        // With no target, the dragon flies along the caster's look vector. It starts 1.2 blocks
        // ahead horizontally at three quarters of eye height, and a null look vector falls back to
        // +Z.
        if (targetEntity == null) {
            Vec3 look = owner.func_70040_Z();
            if (look == null) look = Vec3.func_72443_a(0.0, 0.0, 1.0);
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(owner.field_70165_t + look.field_72450_a * 1.2, owner.field_70163_u + owner.func_70047_e() * 0.75, owner.field_70161_v + look.field_72449_c * 1.2);
        }
        // If the world rejects the spawn, null is returned before binding or starting the
        // cooldown.
        if (!world.func_72838_d(dragon)) return null;
        dragon.bindActiveOwner();
        // The cooldown starts only after a successful spawn; the growl is cosmetic, and any
        // failure while playing it is swallowed.
        startDragonFistCooldown(owner, attackMethod);
        try {
            world.func_72956_a(owner, "mob.enderdragon.growl", 0.75f, 1.35f);
        } catch (Throwable ignored) {
        }
        return dragon;
    }

    /** Visual dragon prop for loops/cutscenes. It skips skill, ki and cooldown checks. */
    public static EntityHexDragon summonVisual(Object caster, int lifeTicks, float scale) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        // Built with byte 1 instead of spawn's 0, with no target, and with no damage or attack
        // method set.
        EntityHexDragon dragon = new EntityHexDragon(owner.field_70170_p, owner, null, (byte) 1);
        // Non-positive life and scale fall back to 180 ticks and 1.38.
        dragon.setLife(lifeTicks > 0 ? lifeTicks : 180);
        dragon.setScale(scale > 0.0f ? scale : 1.38f);
        owner.field_70170_p.func_72838_d(dragon);
        return dragon;
    }

    /** Per-player DragonFist level; 0 for non-players. */
    public static int getSkillLevel(Object target, String method) {
        // Any non-player, including an unresolvable object, yields 0 without touching NBT.
        EntityPlayer player = HexScriptEntity.entity(target) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(target) : null;
        return player == null ? 0 : HexSkillNBT.getDragonFistLevel(player, method);
    }

    /** Sets the player's DragonFist level; returns 0 for non-players. */
    public static int setSkillLevel(Object target, String method, int level) {
        EntityPlayer player = HexScriptEntity.entity(target) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(target) : null;
        // For players, returns whatever HexSkillNBT.setDragonFistLevel reports.
        return player == null ? 0 : HexSkillNBT.setDragonFistLevel(player, method, level);
    }

    public static boolean hasSkill(Object target, String method) {
        // Any level above zero counts, so non-players never have the skill.
        return getSkillLevel(target, method) > 0;
    }

    /**
     * Returns true while any DragonFist method is cooling down for this player.
     */
    public static boolean isOnCooldown(Object target) {
        // Shared check: the largest remaining time over all four methods, so one method cooling
        // down makes this true for every method.
        EntityLivingBase owner = HexScriptEntity.living(target);
        return owner != null && getSharedCooldownLeft(owner) > 0;
    }

    /** True while this exact method is cooling down. */
    public static boolean isOnCooldown(Object target, String method) {
        EntityLivingBase owner = HexScriptEntity.living(target);
        // Unknown method strings map to normal (0), so they query the normal cooldown.
        return owner != null && getCooldownLeft(owner, methodToAttack(method)) > 0;
    }

    /** Longest remaining DragonFist cooldown across all methods, in ticks. */
    public static int getCooldownLeft(Object target) {
        EntityLivingBase owner = HexScriptEntity.living(target);
        return owner == null ? 0 : getSharedCooldownLeft(owner);
    }

    /** Per-method cooldown remaining, useful for debug/UI. */
    public static int getCooldownLeft(Object target, String method) {
        EntityLivingBase owner = HexScriptEntity.living(target);
        return owner == null ? 0 : getCooldownLeft(owner, methodToAttack(method));
    }

    public static byte methodToAttack(String method) {
        // Matching is case-insensitive through lowercasing, and null is treated as empty and so
        // maps to 0; for example "XV2" becomes xv2 and returns 1.
        String m = method == null ? "" : method.toLowerCase();
        if ("rush".equals(m) || "xeno".equals(m) || "xv2".equals(m) || "dragon".equals(m)) return 1;
        if ("loop".equals(m) || "freeze".equals(m) || "circle".equals(m)) return 2;
        if ("blast".equals(m) || "beam".equals(m) || "turn".equals(m)) return 3;
        return 0;
    }

    /**
     * When time remains, returns true and resyncs the client with the remaining and the full
     * reduced cooldown; the total is at least 1, so the packet never carries a zero maximum.
     */
    private static boolean isDragonFistCooldownActive(EntityLivingBase owner, byte requestedMethod) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return false;
        int left = getCooldownLeft(owner, requestedMethod);
        if (left <= 0) return false;
        syncCooldown(owner, requestedMethod, left, Math.max(1, cooldownForMethod(owner, requestedMethod)));
        return true;
    }

    /**
     * Only server-side players get a cooldown, and a configured or reduced cooldown of 0 or less
     * means nothing is stored or synced. The end tick is absolute: with now at 1000 and cd 600,
     * 1600 is stored.
     */
    private static void startDragonFistCooldown(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        if (!(owner instanceof EntityPlayer)) return;
        int cd = cooldownForMethod(owner, method);
        if (cd <= 0) return;
        long end = serverNow(owner.field_70170_p) + (long) cd;
        NBTTagCompound tag = owner.getEntityData();
        if (tag != null) tag.func_74772_a(cooldownTag(method), end);
        syncCooldown(owner, method, cd, cd);
    }

    /**
     * Takes the maximum of the four per-method lookups; each lookup may also clear an expired key
     * or shorten an over-long one as a side effect.
     */
    private static int getSharedCooldownLeft(EntityLivingBase owner) {
        int max = 0;
        max = Math.max(max, getCooldownLeft(owner, (byte) 0));
        max = Math.max(max, getCooldownLeft(owner, (byte) 1));
        max = Math.max(max, getCooldownLeft(owner, (byte) 2));
        max = Math.max(max, getCooldownLeft(owner, (byte) 3));
        return max;
    }

    /**
     * Ties keep the earlier method, checked in the order normal, rush, loop, blast; when all are
     * zero the result is 0.
     */
    private static byte getLongestCooldownMethod(EntityLivingBase owner) {
        byte selected = 0;
        int best = getCooldownLeft(owner, selected);
        int rush = getCooldownLeft(owner, (byte) 1);
        if (rush > best) { best = rush; selected = 1; }
        int loop = getCooldownLeft(owner, (byte) 2);
        if (loop > best) { best = loop; selected = 2; }
        int blast = getCooldownLeft(owner, (byte) 3);
        if (blast > best) { best = blast; selected = 3; }
        return selected;
    }

    private static int getCooldownLeft(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return 0;
        // Any exception during the lookup is swallowed and reported as no cooldown.
        try {
            NBTTagCompound tag = owner.getEntityData();
            if (tag == null) return 0;
            String key = cooldownTag(method);
            long end = tag.func_74763_f(key);
            // A missing key reads as 0 and means no cooldown.
            if (end <= 0L) return 0;
            long now = serverNow(owner.field_70170_p);
            long left = end - now;
            // Expired entries are removed so the NBT keeps no stale keys.
            if (left <= 0L) {
                tag.func_82580_o(key);
                return 0;
            }
            // Clamp stored end ticks that exceed the current (possibly reduced) cooldown.
            int maxCd = cooldownForMethod(owner, method);
            // Example: end 1600 and now 1100 give 500 left; if reductions now cap the cooldown at
            // 200, left becomes 200 and the end is rewritten to 1300.
            if (maxCd > 0 && left > (long) maxCd) {
                left = (long) maxCd;
                tag.func_74772_a(key, now + left);
            }
            return (int) Math.min(Integer.MAX_VALUE, left);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static String cooldownTag(byte method) {
        return TAG_DF_COOLDOWN_END_PREFIX + methodName(method);
    }

    /**
     * Config ticks per method: negative config values are floored to 0, and any unrecognised byte
     * uses the normal cooldown.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    /**
     * Base ticks after HexCooldownReductionHelper.applyCooldownReduction for this owner; the same
     * value is used for starting new cooldowns and for clamping stored ones.
     */
    private static int cooldownForMethod(EntityLivingBase owner, byte method) {
        return HexCooldownReductionHelper.applyCooldownReduction(owner, cooldownForMethod(method));
    }

    private static String methodName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    /**
     * Uses the overworld's total time when it is loaded, so end ticks compare against one clock in
     * any dimension; otherwise it falls back to the given world, or to 0.
     */
    private static long serverNow(World fallback) {
        try {
            World ws0 = DimensionManager.getWorld(0);
            if (ws0 != null) return ws0.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    /**
     * Only EntityPlayerMP receives packets; sending is skipped when there is no channel, and send
     * errors are ignored so cooldown logic never fails on networking.
     */
    private static void syncCooldown(EntityLivingBase owner, byte method, int left, int max) {
        if (!(owner instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync(methodName(method), left, Math.max(1, max)), (EntityPlayerMP) owner);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Requested damage is a floor, not a cap: non-positive requests become 260, and players are
     * raised to their stat damage when it is higher.
     */
    private static float baseDamageForCaster(EntityLivingBase owner, float requestedDamage) {
        float damage = requestedDamage <= 0.0f ? 260.0f : requestedDamage;
        if (owner instanceof EntityPlayer) {
            float statDamage = playerStatDamage((EntityPlayer) owner);
            if (damage < statDamage) damage = statDamage;
        }
        return damage;
    }

    /**
     * Formula: 5000 + 16 x effective str + 2 x attack; for example str 100 and attack 50 give 5000
     * + 1600 + 100 = 6700.
     */
    private static float playerStatDamage(EntityPlayer player) {
        if (player == null) return 260.0f;
        double str = 0.0D;
        double atk = 0.0D;
        try {
            HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(player);
            if (s != null) str = Math.max(0.0D, s.getStatEffective("str"));
        } catch (Throwable ignored) {
        }
        // Attack is the larger of vanilla attack damage and main_attack, with main_attack_boost
        // added to main_attack before that comparison.
        atk = Math.max(atk, readAttribute(player, "main_attack"));
        atk += Math.max(0.0D, readAttribute(player, "main_attack_boost"));
        try {
            IAttributeInstance ad = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (ad != null) atk = Math.max(atk, ad.func_111126_e());
        } catch (Throwable ignored) {
        }
        double dmg = 5000.0D + str * 16.0D + atk * 2.0D;
        // NaN, infinite or sub-260 results become 260, and results are capped at 2e9 so the float
        // cast stays finite.
        if (Double.isNaN(dmg) || Double.isInfinite(dmg) || dmg < 260.0D) dmg = 260.0D;
        if (dmg > 2.0E9D) dmg = 2.0E9D;
        return (float) dmg;
    }

    private static double readAttribute(EntityPlayer player, String name) {
        if (player == null || name == null || name.length() <= 0) return 0.0D;
        try {
            // Looks the attribute up by name in the player's attribute map; missing entries,
            // failed lookups and negative values all read as 0.
            IAttributeInstance inst = player.func_110140_aT().func_111152_a(name);
            return inst == null ? 0.0D : Math.max(0.0D, inst.func_111126_e());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Per-method multipliers are rush 1.18, loop 1.32, blast 1.25 and normal 1.10; for example
     * base 6700 for blast gives 8375.
     */
    private static float damageForMethod(float base, byte method) {
        if (method == 1) return base * 1.18f;
        if (method == 2) return base * 1.32f;
        if (method == 3) return base * 1.25f;
        return base * 1.10f;
    }
}
