/*
 * Runs on the server: it opens a timed "dragon fist" window on a living entity, and the entity's
 * next close hit during that window launches a dragon instead of dealing damage. arm() checks the
 * window, cooldown, skill and ki, then stores the end tick, length, damage, method and carry flag
 * in the entity's NBT and sends a window packet to players. Each living tick shows particles while
 * a window is open and clears windows that have run out. The attack and hurt handlers call
 * tryTrigger, which closes the window, knocks the target up, spawns an EntityHexDragon and starts
 * a cooldown for that method. Window ends and cooldown ends are absolute ticks in serverNow time.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class DragonFistRushController {
    /**
     * Used when arm is given zero or fewer window ticks, and as the fallback length whenever no
     * stored length is found.
     */
    public static final int DEFAULT_WINDOW_TICKS = 60;

    /**
     * Window keys on the entity's persistent data. ACTIVE_UNTIL holds an absolute end tick, and
     * hasWindowTag tests whether this key is present.
     */
    private static final String TAG_ACTIVE_UNTIL = "HexDragonFistRushActiveUntil";
    private static final String TAG_ACTIVE_MAX = "HexDragonFistRushActiveMax";
    private static final String TAG_DAMAGE = "HexDragonFistRushDamage";
    private static final String TAG_METHOD = "HexDragonFistRushMethod";
    private static final String TAG_CARRY = "HexDragonFistRushCarry";
    private static final String TAG_TRIGGER_TICK = "HexDragonFistRushTriggerTick";
    /**
     * cooldownTag appends one of rush, loop, blast or normal, so each method keeps its own
     * cooldown end tick.
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    /**
     * Arms method 1 with the given damage, window and carry request.
     */
    public static boolean arm(EntityLivingBase caster, float damage, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, (byte) 1, damage, windowTicks, carryPlayerAsDragon);
    }

    /**
     * Returns true only when a new window opens; client worlds and dead casters are refused. The
     * checks run in order so that a refused attempt spends nothing: an open window, then the
     * cooldown, then the skill check, and only then the ki cost.
     */
    public static boolean arm(EntityLivingBase caster, byte method, float damage, int windowTicks, boolean carryPlayerAsDragon) {
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K || caster.field_70128_L) {
            return false;
        }
        // Any byte other than 2 or 3, including 0, is treated as method 1.
        if (method != 2 && method != 3) {
            method = 1;
        }

        int existingWindow = remainingTicks(caster);
        // Pressing again during a window resends the current state so the client display stays
        // correct, but the window is not restarted or lengthened.
        if (existingWindow > 0) {
            syncWindow(caster, existingWindow, getArmedMax(caster), getArmedMethod(caster));
            return false;
        }

        // Entities that are not players skip the cooldown, skill and ki checks completely.
        if (caster instanceof EntityPlayer && isDragonFistCooldownActive(caster, method)) {
            return false;
        }

        // A false result here stops arming before any ki is taken.
        if (caster instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) caster, method, true)) {
            return false;
        }

        // 玩家发动时消耗 DBC 气能，不足则不进入判定窗口。
        if (caster instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer) caster, method, true)) {
            return false;
        }

        // For example, windowTicks 0 at serverNow 1000 gives max 60 and a stored end tick of 1060.
        int max = windowTicks > 0 ? windowTicks : DEFAULT_WINDOW_TICKS;
        long now = serverNow(caster.field_70170_p);
        NBTTagCompound data = caster.getEntityData();
        if (data == null) return false;

        data.func_74772_a(TAG_ACTIVE_UNTIL, now + (long) max);
        data.func_74768_a(TAG_ACTIVE_MAX, max);
        // Damage of zero or less is stored as 260, the same fallback that spawnDragon uses.
        data.func_74776_a(TAG_DAMAGE, damage > 0.0F ? damage : 260.0F);
        data.func_74774_a(TAG_METHOD, method);
        // Carrying is stored only for methods 1 and 3, only when the caller asks for it, and only
        // while the config allows command dragon form.
        data.func_74757_a(TAG_CARRY, (method == 1 || method == 3) && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
        // Removes any trigger tick left from an earlier window before the new one starts.
        data.func_82580_o(TAG_TRIGGER_TICK);

        syncWindow(caster, max, max, method);
        spawnReadyParticles(caster, true);
        try {
            // The growl's pitch tells the methods apart: 1.25 for method 2, 1.05 for method 3 and
            // 1.65 for method 1.
            caster.field_70170_p.func_72956_a(caster, "mob.enderdragon.growl", 0.55F, method == 2 ? 1.25F : method == 3 ? 1.05F : 1.65F);
        } catch (Throwable ignored) {
            // 音效失败不应该影响判定状态。
        }
        return true;
    }

    public static boolean isArmed(EntityLivingBase living) {
        return remainingTicks(living) > 0;
    }

    /**
     * Computes the stored end tick minus serverNow, clamped to the int range. It gives 0 on the
     * client, when the key is missing (the read returns 0), when the window has expired, or when
     * reading throws. For example, end 1060 at now 1000 gives 60.
     */
    public static int remainingTicks(EntityLivingBase living) {
        if (living == null || living.field_70170_p == null || living.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound data = living.getEntityData();
            long until = data.func_74763_f(TAG_ACTIVE_UNTIL);
            if (until <= 0L) return 0;
            long rem = until - serverNow(living.field_70170_p);
            return rem > 0L ? (int) Math.min(Integer.MAX_VALUE, rem) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void clear(EntityLivingBase living) {
        clear(living, true);
    }

    /**
     * Removes every window key, including the trigger tick. With sync set, it sends remaining 0
     * with the default length and method 1 so the player's client closes its window display; with
     * sync off, the client is not told.
     */
    public static void clear(EntityLivingBase living, boolean sync) {
        if (living == null) return;
        try {
            NBTTagCompound data = living.getEntityData();
            data.func_82580_o(TAG_ACTIVE_UNTIL);
            data.func_82580_o(TAG_ACTIVE_MAX);
            data.func_82580_o(TAG_DAMAGE);
            data.func_82580_o(TAG_METHOD);
            data.func_82580_o(TAG_CARRY);
            data.func_82580_o(TAG_TRIGGER_TICK);
        } catch (Throwable ignored) {
        }
        if (sync) syncWindow(living, 0, DEFAULT_WINDOW_TICKS, (byte) 1);
    }

    /**
     * Runs on the server for every living entity each tick. A window that has run out but still
     * has its tag is cleared and synced once here, so the client learns that it closed.
     */
    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || event.entityLiving == null) return;
        EntityLivingBase living = event.entityLiving;
        World world = living.field_70170_p;
        if (world == null || world.field_72995_K) return;
        int rem = remainingTicks(living);
        if (rem <= 0) {
            if (hasWindowTag(living)) clear(living, true);
            return;
        }
        // The low two bits of the total world time are zero on every fourth tick, so the small
        // particle puff repeats four times per second at 20 ticks per second.
        if ((world.func_82737_E() & 3L) == 0L) {
            spawnReadyParticles(living, false);
        }
    }

    /**
     * Cancels the attack when a trigger happens, so the armed hit deals no damage from this event
     * on.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        if (tryTrigger(event.source, event.entityLiving, event.ammount) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Uses the same trigger from the hurt stage and also sets the amount to zero, so the hit does
     * nothing even if the event is not cancelled.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        if (tryTrigger(event.source, event.entityLiving, event.ammount)) {
            event.ammount = 0.0F;
            if (event.isCancelable()) event.setCanceled(true);
        }
    }

    /**
     * Consumes the armed window on a close hit from the caster. The caster must not be the target,
     * the target must be alive, and the caster must be on the server and armed.
     */
    private static boolean tryTrigger(DamageSource source, EntityLivingBase target, float incomingDamage) {
        EntityLivingBase caster = resolveAttacker(source);
        if (caster == null || target == null || caster == target) return false;
        if (caster.field_70170_p == null || caster.field_70170_p.field_72995_K || target.field_70128_L) return false;
        if (!isArmed(caster)) return false;
        if (!isDirectEnough(source, caster, target)) return false;

        long now = serverNow(caster.field_70170_p);
        NBTTagCompound data = caster.getEntityData();
        long last = data.func_74763_f(TAG_TRIGGER_TICK);
        if (last == now) return true;
        data.func_74772_a(TAG_TRIGGER_TICK, now);

        // These values are read before clear() because clear() deletes them.
        float damage = data.func_74760_g(TAG_DAMAGE);
        byte method = data.func_74771_c(TAG_METHOD);
        if (method != 2 && method != 3) {
            method = 1;
        }
        // The carry flag is checked against the method again, so a stored flag never applies to
        // method 2.
        boolean carry = (method == 1 || method == 3) && data.func_74767_n(TAG_CARRY);
        // The window closes before the dragon spawns, so one window gives at most one dragon.
        clear(caster, true);

        applyOpeningStrike(caster, target, method);
        spawnDragon(caster, target, method, damage, carry);
        // The cooldown starts at a successful trigger, not when the caster arms.
        startCooldownOnSuccessfulTrigger(caster, method);
        return true;
    }

    /**
     * The responsible entity (for example, the shooter of a projectile) is checked first, and the
     * immediate source entity second. Any entity that is not living gives null.
     */
    private static EntityLivingBase resolveAttacker(DamageSource source) {
        if (source == null) return null;
        Entity entity = source.func_76346_g();
        if (entity instanceof EntityLivingBase) return (EntityLivingBase) entity;
        Entity sourceEntity = source.func_76364_f();
        if (sourceEntity instanceof EntityLivingBase) return (EntityLivingBase) sourceEntity;
        return null;
    }

    /**
     * Allows the hit only when the immediate source entity is absent or is the caster, and the
     * target is within 7 blocks (squared distance 49 or less). For example, an arrow's immediate
     * source is the arrow, so arrow hits never trigger.
     */
    private static boolean isDirectEnough(DamageSource source, EntityLivingBase caster, EntityLivingBase target) {
        if (source == null || caster == null || target == null) return false;
        Entity sourceEntity = source.func_76364_f();
        if (sourceEntity != null && sourceEntity != caster) return false;
        return caster.func_70068_e(target) <= 7.0D * 7.0D;
    }

    /**
     * Builds a horizontal unit push direction from the caster to the target. If that is nearly
     * zero, it uses the caster's flattened look vector; if that is also nearly zero (the caster
     * looking straight up or down over a target directly above or below), it uses +z.
     */
    private static void applyOpeningStrike(EntityLivingBase caster, EntityLivingBase target, byte method) {
        if (caster == null || target == null || target.field_70128_L) return;
        double dx = target.field_70165_t - caster.field_70165_t;
        double dz = target.field_70161_v - caster.field_70161_v;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001D) {
            Vec3 look = caster.func_70040_Z();
            if (look != null) {
                dx = look.field_72450_a;
                dz = look.field_72449_c;
                len = Math.sqrt(dx * dx + dz * dz);
            }
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dz /= len;

        // 收招触发不是普通挨打，而是斩击拍飞：目标会向前带出去并轻度腾空。
        if (method == 3) {
            target.field_70159_w = target.field_70159_w * 0.18D + dx * 0.16D;
            target.field_70181_x = Math.max(target.field_70181_x * 0.10D, 0.0D) + 0.18D;
            target.field_70179_y = target.field_70179_y * 0.18D + dz * 0.16D;
        } else {
            target.field_70159_w = target.field_70159_w * 0.2D + dx * 0.30D;
            target.field_70181_x = Math.max(target.field_70181_x * 0.15D, 0.0D) + 0.52D;
            target.field_70179_y = target.field_70179_y * 0.2D + dz * 0.30D;
        }
        // Resets fall distance so the launch starts from zero, and marks velocity as changed so
        // clients receive the new motion.
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
        try {
            caster.field_70170_p.func_72956_a(target, "random.anvil_land", 0.42F, method == 3 ? 1.35F : 1.55F);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Creates the dragon for caster and target, then sets its direction and start point by method.
     * Method 2 uses the look direction with a fixed upward 0.82 and starts 1.15 ahead at 0.90 of
     * eye height. Method 3 aims from 0.75 of eye height toward 55% of the target's height. Other
     * methods follow the full look vector from 1.20 ahead.
     */
    private static void spawnDragon(EntityLivingBase caster, EntityLivingBase target, byte method, float damage, boolean carryPlayerAsDragon) {
        World world = caster.field_70170_p;
        if (world == null || world.field_72995_K) return;

        EntityHexDragon dragon = new EntityHexDragon(world, caster, target, (byte) 0);
        dragon.setAttackMethod(method);
        dragon.setDamage(damage > 0.0F ? damage : 260.0F);
        // The config is checked again here, so turning command dragon form off between arming and
        // triggering still blocks it.
        dragon.setOwnerDragonFormEnabled(carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
        Vec3 look = caster.func_70040_Z();
        // If the caster has no look vector, the dragon faces +z.
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        if (method == 2) {
            dragon.setDirection((float) look.field_72450_a, 0.82F, (float) look.field_72449_c);
            dragon.func_70107_b(caster.field_70165_t + look.field_72450_a * 1.15D, caster.field_70163_u + caster.func_70047_e() * 0.90D, caster.field_70161_v + look.field_72449_c * 1.15D);
        } else if (method == 3 && target != null) {
            double dx = target.field_70165_t - caster.field_70165_t;
            double dy = target.field_70163_u + target.field_70131_O * 0.55D - (caster.field_70163_u + caster.func_70047_e() * 0.75D);
            double dz = target.field_70161_v - caster.field_70161_v;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // When the two points coincide, len becomes 1 to avoid dividing by zero; the direction
            // is then the zero vector.
            if (len < 0.0001D) len = 1.0D;
            dragon.setDirection((float) (dx / len), (float) (dy / len), (float) (dz / len));
            dragon.func_70107_b(caster.field_70165_t + (dx / len) * 0.90D, caster.field_70163_u + caster.func_70047_e() * 0.75D, caster.field_70161_v + (dz / len) * 0.90D);
        } else {
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(caster.field_70165_t + look.field_72450_a * 1.20D, caster.field_70163_u + caster.func_70047_e() * 0.75D, caster.field_70161_v + look.field_72449_c * 1.20D);
        }
        world.func_72838_d(dragon);
        spawnLaunchParticles(caster, target);
        float pitch = method == 2 ? 0.95F : method == 3 ? 0.88F : 1.28F;
        try {
            world.func_72956_a(caster, "mob.enderdragon.growl", 0.85F, pitch);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Only server players get a cooldown. It is stored as an absolute end tick under the method's
     * own key, and the full length is sent as both remaining and max. For example, now 5000 and
     * 200 cooldown ticks give an end of 5200.
     */
    private static void startCooldownOnSuccessfulTrigger(EntityLivingBase caster, byte method) {
        if (!(caster instanceof EntityPlayerMP)) return;
        if (caster.field_70170_p == null || caster.field_70170_p.field_72995_K) return;

        int cooldownTicks = cooldownForMethod(method);
        // A config value of zero or less turns off the cooldown for that method.
        if (cooldownTicks <= 0) return;

        long endTick = serverNow(caster.field_70170_p) + (long) cooldownTicks;
        try {
            NBTTagCompound tag = caster.getEntityData();
            if (tag != null) {
                tag.func_74772_a(cooldownTag(methodName(method)), Math.max(0L, endTick));
            }
        } catch (Throwable ignored) {
        }

        syncCooldown((EntityPlayerMP) caster, methodName(method), cooldownTicks, cooldownTicks);
    }

    /**
     * Only the requested method's cooldown blocks it; each method is timed on its own. A refused
     * player is sent the remaining time again, with max at least 1.
     */
    private static boolean isDragonFistCooldownActive(EntityLivingBase caster, byte requestedMethod) {
        int remaining = getCooldownLeft(caster, methodName(requestedMethod));
        if (remaining <= 0) return false;

        if (caster instanceof EntityPlayerMP) {
            syncCooldown((EntityPlayerMP) caster, methodName(requestedMethod), remaining, Math.max(1, cooldownForMethod(requestedMethod)));
        }
        return true;
    }

    private static int getSharedCooldownLeft(EntityLivingBase caster) {
        int max = 0;
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 0)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 1)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 2)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 3)));
        return max;
    }

    private static byte getLongestCooldownMethod(EntityLivingBase caster) {
        byte bestMethod = 0;
        int bestLeft = getCooldownLeft(caster, methodName(bestMethod));
        int rushLeft = getCooldownLeft(caster, methodName((byte) 1));
        if (rushLeft > bestLeft) {
            bestLeft = rushLeft;
            bestMethod = 1;
        }
        int loopLeft = getCooldownLeft(caster, methodName((byte) 2));
        if (loopLeft > bestLeft) {
            bestLeft = loopLeft;
            bestMethod = 2;
        }
        int blastLeft = getCooldownLeft(caster, methodName((byte) 3));
        if (blastLeft > bestLeft) {
            bestMethod = 3;
        }
        return bestMethod;
    }

    /**
     * Returns the ticks left until the stored end. An expired key is removed when it is read. If
     * the config has since shortened the cooldown, both the returned value and the stored end are
     * reduced: end 6000 at now 5000 with a 200-tick limit returns 200 and stores 5200.
     */
    private static int getCooldownLeft(EntityLivingBase caster, String methodName) {
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound tag = caster.getEntityData();
            if (tag == null) return 0;

            String key = cooldownTag(methodName);
            long endTick = tag.func_74763_f(key);
            if (endTick <= 0L) return 0;

            long now = serverNow(caster.field_70170_p);
            long remaining = endTick - now;
            if (remaining <= 0L) {
                tag.func_82580_o(key);
                return 0;
            }

            // 配置缩短冷却后，把已保存的结束时刻夹到新上限内。
            int maxTicks = cooldownForMethod(methodToByte(methodName));
            if (maxTicks > 0 && remaining > maxTicks) {
                remaining = maxTicks;
                tag.func_74772_a(key, now + remaining);
            }
            return (int) Math.min(Integer.MAX_VALUE, remaining);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Returns the stored window length, or 60 when it is missing, zero or unreadable.
     */
    private static int getArmedMax(EntityLivingBase living) {
        try {
            int max = living.getEntityData().func_74762_e(TAG_ACTIVE_MAX);
            return max > 0 ? max : DEFAULT_WINDOW_TICKS;
        } catch (Throwable ignored) {
            return DEFAULT_WINDOW_TICKS;
        }
    }

    /**
     * Negative config values count as 0, which turns the cooldown off.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    /**
     * Names 0 to 3 as normal, rush, loop and blast. methodToByte reverses this, and unknown bytes
     * or names map to normal or 0.
     */
    private static String methodName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    private static byte methodToByte(String methodName) {
        if ("rush".equals(methodName)) return 1;
        if ("loop".equals(methodName)) return 2;
        if ("blast".equals(methodName)) return 3;
        return 0;
    }

    /**
     * Reads the total world time from the overworld when it is loaded, so ticks stored in one
     * dimension still compare correctly after the entity changes dimension. Otherwise it falls
     * back to the given world's time, or 0.
     */
    private static long serverNow(World fallback) {
        try {
            World overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    /**
     * The name is lowercased, and null or unknown names share the normal key. This way a bad name
     * can never create a new key.
     */
    private static String cooldownTag(String methodName) {
        String safe = methodName == null ? "normal" : methodName.toLowerCase();
        if (!"rush".equals(safe)
                && !"loop".equals(safe)
                && !"blast".equals(safe)) {
            safe = "normal";
        }
        return TAG_DF_COOLDOWN_END_PREFIX + safe;
    }

    /**
     * Sends a cooldown update to one player. Channel and send errors are ignored, and max is
     * raised to at least 1.
     */
    private static void syncCooldown(EntityPlayerMP player, String method, int remainingTicks, int maxTicks) {
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(
                        new PacketDragonFistCooldownSync(
                                method,
                                remainingTicks,
                                Math.max(1, maxTicks)
                        ),
                        player
                );
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Tests only whether the key is present, not whether it has expired, so onLivingUpdate can
     * find windows that have run out.
     */
    private static boolean hasWindowTag(EntityLivingBase living) {
        try {
            return living.getEntityData().func_74764_b(TAG_ACTIVE_UNTIL);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void syncWindow(EntityLivingBase living, int remaining, int max) {
        syncWindow(living, remaining, max, getArmedMethod(living));
    }

    /**
     * Sends the window state with max at least 1. Send errors are ignored so that sync problems
     * never change the stored window.
     */
    private static void syncWindow(EntityLivingBase living, int remaining, int max, byte method) {
        // 窗口包只能通过 sendTo(...) 发给玩家；非玩家实体只在 server 侧保存状态。
        if (!(living instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(
                        new PacketDragonFistRushWindowSync(remaining, Math.max(1, max), method),
                        (EntityPlayerMP) living
                );
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A missing tag reads as 0, and it is reported as method 1, the same as the normalising in
     * arm.
     */
    private static byte getArmedMethod(EntityLivingBase living) {
        try {
            byte method = living.getEntityData().func_74771_c(TAG_METHOD);
            if (method == 2 || method == 3) return method;
        } catch (Throwable ignored) {
        }
        return 1;
    }


    /**
     * The arming burst shows 22 sparks, 14 flames, 12 crits, 8 clouds and 12 spell particles. The
     * repeating puff shows only 4 sparks and 3 flames, at 55% of the entity's height.
     */
    private static void spawnReadyParticles(EntityLivingBase living, boolean burst) {
        if (living == null || !(living.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) living.field_70170_p;
        double x = living.field_70165_t;
        double y = living.field_70163_u + living.field_70131_O * 0.55D;
        double z = living.field_70161_v;
        int sparks = burst ? 22 : 4;
        int spells = burst ? 12 : 0;
        int flames = burst ? 14 : 3;
        ws.func_147487_a("fireworksSpark", x, y, z, sparks, 0.35D, 0.65D, 0.35D, 0.035D);
        ws.func_147487_a("flame", x, y - 0.05D, z, flames, 0.28D, 0.34D, 0.28D, 0.018D);
        if (burst) {
            ws.func_147487_a("crit", x, y + 0.10D, z, 12, 0.42D, 0.42D, 0.42D, 0.045D);
            ws.func_147487_a("cloud", x, y - 0.25D, z, 8, 0.26D, 0.12D, 0.26D, 0.01D);
        }
        if (spells > 0) {
            ws.func_147487_a("mobSpell", x, y + 0.10D, z, spells, 1.0D, 0.58D, 0.08D, 1.0D);
        }
    }

    /**
     * Shows the launch effect around the target at several heights. tryTrigger always passes a
     * non-null target here.
     */
    private static void spawnLaunchParticles(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || !(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) caster.field_70170_p;
        ws.func_147487_a("largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        ws.func_147487_a("fireworksSpark", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 30, 0.35D, 0.35D, 0.35D, 0.06D);
        ws.func_147487_a("flame", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.44D, target.field_70161_v, 22, 0.42D, 0.35D, 0.42D, 0.045D);
        ws.func_147487_a("crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.60D, target.field_70161_v, 18, 0.40D, 0.42D, 0.40D, 0.07D);
        ws.func_147487_a("cloud", target.field_70165_t, target.field_70163_u + 0.10D, target.field_70161_v, 10, 0.34D, 0.10D, 0.34D, 0.02D);
    }
}
