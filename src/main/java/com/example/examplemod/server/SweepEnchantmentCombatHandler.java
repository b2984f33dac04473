/*
 * Listens for living-hurt events at the lowest priority. When a player lands a direct hit while
 * holding an item with the sweep enchantment, it also damages other living entities in an arc in
 * front of that player. onLivingHurt filters the event, getSweepLevel caps the level, and
 * markCooldown stores the last proc tick in the player's entity data. performSweep then gathers
 * nearby entities, tests each against the arc, deals damage through WeaponHakiEventHandler, and
 * finally plays sound and particles. A static flag stays raised while sweep damage is dealt, so
 * hurt events caused by that damage do not start another sweep.
 */
package com.example.examplemod.server;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Iterator;
import java.util.List;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Custom Sweeping Edge runtime.
 *
 * What it does now:
 * - Hits living entities in a forward-facing sweep arc whose range grows with the level.
 * - Damage follows the primary hit damage times a configurable multiplier per level.
 * - Uses Hex 2D particles/sounds for a clear cyan/white energy slash.
 */
public final class SweepEnchantmentCombatHandler {

    /**
     * Key in the player's entity data that holds the world time of the last sweep. Only
     * markCooldown reads and writes it.
     */
    private static final String TAG_LAST_SWEEP_TICK = "HexSweepEnchantLastTick";

    /** Prevent recursive sweep loops if downstream damage mods fire nested damage events. */
    private static boolean applyingSweepDamage = false;

    /**
     * At LOWEST priority this runs after handlers of higher priority, so event.ammount is whatever
     * they left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        if (applyingSweepDamage) return;
        if (event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        if (event.ammount <= 0.0F) return;

        String damageType = event.source.func_76355_l();
        // Only damage whose type string is exactly "player" can start a sweep.
        if (damageType == null || !"player".equals(damageType)) return;

        Entity sourceEntity = event.source.func_76346_g();
        if (!(sourceEntity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) sourceEntity;

        // Avoid weird recursive self-hit loops.
        if (player == event.entityLiving) return;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        ItemStack held = player.func_70694_bm();
        int level = getSweepLevel(held);
        if (level <= 0) return;
        // The cooldown is checked after the level, so a hit with an unenchanted item never uses up
        // the cooldown window.
        if (!markCooldown(player)) return;

        performSweep(player, event.entityLiving, event.ammount, level);
    }

    /**
     * Reads the enchantment level by the enchantment's id and counts any thrown error as level 0.
     * The result is capped at Short.MAX_VALUE and then at sweepingEdgeEffectMaxLevel, which is
     * taken as at least 1. For example, level 7 with a cap of 5 returns 5.
     */
    public static int getSweepLevel(ItemStack stack) {
        if (stack == null || ExampleMod.SWEEPING_EDGE_ENCHANTMENT == null) return 0;
        int level = 0;
        try {
            level = EnchantmentHelper.func_77506_a(ExampleMod.SWEEPING_EDGE_ENCHANTMENT.field_77352_x, stack);
        } catch (Throwable ignored) {
            level = 0;
        }
        if (level <= 0) return 0;
        if (level > Short.MAX_VALUE) level = Short.MAX_VALUE;
        int effectMax = Math.max(1, ModConfig.sweepingEdgeEffectMaxLevel);
        return Math.min(level, effectMax);
    }

    /**
     * Interpolates linearly from 3.35 toward max, which is never below 3.5, with t = level / 5
     * capped at 1. With max 5.0, level 1 gives 3.35 + 1.65 × 0.2 = 3.68, and level 5 or above
     * gives 5.0.
     */
    public static double getReachForLevel(int level) {
        if (level <= 0) return 0.0D;
        int effectMax = Math.max(1, ModConfig.sweepingEdgeEffectMaxLevel);
        int effective = Math.max(1, Math.min(effectMax, level));
        double max = Math.max(3.5D, ModConfig.sweepingEdgeMaxReachBlocks);
        double min = 3.35D;
        double t = Math.min(1.0D, ((double) effective) / 5.0D);
        return min + (max - min) * t;
    }

    private void performSweep(EntityPlayer player, EntityLivingBase primaryTarget, float primaryDamage, int level) {
        net.minecraft.world.World world = player.field_70170_p;
        if (world == null || world.field_72995_K) return;

        double sweepRange = getSweepRange(level);
        if (sweepRange <= 0.0D) return;

        // At yaw 0 the forward vector (fx, fz) is (0, 1) and (rx, rz) is (1, 0). The two vectors
        // are perpendicular, so dot products with them give distance ahead and sideways offset.
        double yaw = Math.toRadians(player.field_70177_z);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);

        // The box grows by the sweep range horizontally and 2.35 vertically. It only pre-filters
        // candidates; the arc tests below decide which ones are hit.
        AxisAlignedBB box = player.field_70121_D.func_72314_b(sweepRange, 2.35D, sweepRange);
        List list = world.func_72872_a(EntityLivingBase.class, box);
        // For example, 6 primary damage with a multiplier of 0.5 gives 3; the result is never
        // below 1.
        float sweepDamage = Math.max(1.0F, primaryDamage * getDamageMultiplier(level));
        boolean secondaryHit = false;

        // The flag is cleared in finally, so an exception during damage cannot leave sweeps
        // disabled for good.
        applyingSweepDamage = true;
        try {
            for (Object listObj : list) {
                if (!(listObj instanceof EntityLivingBase)) continue;
                EntityLivingBase ent = (EntityLivingBase) listObj;
                if (ent == player || ent == primaryTarget || ent.field_70128_L) continue;

                double dx = ent.field_70165_t - player.field_70165_t;
                double dz = ent.field_70161_v - player.field_70161_v;
                double forward = dx * fx + dz * fz;
                // Entities less than 0.35 ahead, including any behind the player, are skipped. The
                // far limit adds half the entity's width, so wide mobs on the edge still count.
                if (forward < 0.35D) continue;
                if (forward > sweepRange + ent.field_70130_N * 0.5D) continue;

                double side = Math.abs(dx * rx + dz * rz);
                // The allowed sideways offset widens with distance and level. At forward 3 and
                // level 2 it is 1.65 + 0.66 + 0.16 = 2.47.
                double sideMax = 1.65D + forward * 0.22D + Math.min(0.75D, level * 0.08D);
                if (side > sideMax) continue;

                double entCenterY = ent.field_70163_u + ent.field_70131_O * 0.5D;
                double playerCenterY = player.field_70163_u + player.field_70131_O * 0.5D;
                // Vertical centres must lie within 2.65 of each other.
                if (Math.abs(entCenterY - playerCenterY) > 2.65D) continue;
                if (!player.func_70685_l(ent)) continue;

                // Knockback and hit particles follow only when the damage call returns true. The
                // push along the facing direction scales 0.20 + 0.035 × level, so 0.235 at level
                // 1, up to at most 0.50.
                if (WeaponHakiEventHandler.dealHakiDamageAllTypes(player, ent, sweepDamage, "hexhaki_sweeping_edge")) {
                    secondaryHit = true;
                    ent.field_70159_w += fx * (0.20D + Math.min(0.30D, level * 0.035D));
                    ent.field_70179_y += fz * (0.20D + Math.min(0.30D, level * 0.035D));
                    // The upward push is 0.053 at level 1 and at most 0.12.
                    ent.field_70181_x += 0.045D + Math.min(0.075D, level * 0.008D);
                    spawnSecondaryHitFx(world, ent, level);
                }
            }
        } finally {
            applyingSweepDamage = false;
        }

        playSweepFx(world, player, level, sweepRange, fx, fz, rx, rz, secondaryHit);
    }

    /**
     * Returns true and records now only when at least the configured number of ticks has passed. A
     * cooldown of 0 or below, or missing entity data, always allows the sweep without recording
     * anything. With a cooldown of 10 and last = 100, now = 105 is refused and now = 110 is
     * allowed.
     */
    private static boolean markCooldown(EntityPlayer player) {
        int cooldown = Math.max(0, ModConfig.sweepingEdgeProcCooldownTicks);
        if (cooldown <= 0) return true;

        NBTTagCompound data = player.getEntityData();
        if (data == null) return true;

        long now = player.field_70170_p.func_82737_E();
        long last = data.func_74763_f(TAG_LAST_SWEEP_TICK);
        if (now - last < cooldown) return false;
        data.func_74772_a(TAG_LAST_SWEEP_TICK, now);
        return true;
    }

    /**
     * Uses the same interpolation as getReachForLevel, but starts from 3.15 and tops out at
     * sweepingEdgeMaxSweepRangeBlocks, which is taken as at least 3.5. With a top of 6.0, level 2
     * gives 3.15 + 2.85 × 0.4 = 4.29.
     */
    private static double getSweepRange(int level) {
        int effective = Math.max(1, level);
        double max = Math.max(3.5D, ModConfig.sweepingEdgeMaxSweepRangeBlocks);
        double min = 3.15D;
        double t = Math.min(1.0D, ((double) effective) / 5.0D);
        return min + (max - min) * t;
    }

    /**
     * The multiplier is base plus level × perLevel. A NaN or infinite sum becomes 0.35, and the
     * result is then clamped to 0.05 through 10. For example, base 0.2 and perLevel 0.15 at level
     * 3 give 0.65.
     */
    private static float getDamageMultiplier(int level) {
        float mult = ModConfig.sweepingEdgeBaseDamageMultiplier
                + ((float) Math.max(1, level) * ModConfig.sweepingEdgeDamageMultiplierPerLevel);
        if (Float.isNaN(mult) || Float.isInfinite(mult)) mult = 0.35F;
        if (mult < 0.05F) mult = 0.05F;
        if (mult > 10.0F) mult = 10.0F;
        return mult;
    }

    private static void playSweepFx(net.minecraft.world.World world, EntityPlayer player, int level, double range,
                                    double fx, double fz, double rx, double rz, boolean secondaryHit) {
        // Level 5 and above switch to brighter, whiter colours.
        int cyan = level >= 5 ? 0xE8FFFF : 0xBDEFFF;
        int edge = level >= 5 ? 0xFFFFFF : 0xD8F8FF;
        double centerX = player.field_70165_t;
        double centerY = player.field_70163_u + player.field_70131_O * 0.56D;
        double centerZ = player.field_70161_v;

        double near = 1.05D;
        // The visual arc never extends past the sweep range. At level 2 with range 4.29, far =
        // min(4.29, 4.65) = 4.29 and midDist = 2.67.
        double far = Math.min(range, 3.05D + level * 0.80D);
        double midDist = (near + far) * 0.5D;

        double lx = centerX + fx * midDist;
        double lz = centerZ + fz * midDist;

        // If playing the custom sound throws, a fallback sound name is played instead.
        try {
            world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    "hexcolortext:haki.sweep", 0.50F + Math.min(0.34F, level * 0.045F), 1.10F + Math.min(0.24F, level * 0.03F));
        } catch (Throwable ignored) {
            world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    "mob.enderdragon.wings", 0.40F, 1.42F);
        }

        // Main forward energy slash at the middle of the arc.
        HexModernParticleAPI.spawnAtAlpha(world, "sweep_attack", lx, centerY, lz,
                3 + Math.min(4, level), 0.12D, 0.006D, 1.15D + level * 0.18D, edge, 0.88D, 18, true);

        // Curved trail so the sweep visually follows the direction the player is facing.
        int arcCount = 9 + Math.min(8, level * 2);
        // At level 2 there are 13 points spread over ±57.6 degrees; the spread grows by 2.8
        // degrees per level up to 18 extra degrees.
        double spread = Math.toRadians(52.0D + Math.min(18.0D, level * 2.8D));
        for (int i = 0; i < arcCount; i++) {
            double t = arcCount <= 1 ? 0.5D : (double) i / (double) (arcCount - 1);
            // Each angle turns the forward vector toward the right vector. The distance rises from
            // 72% of the near-to-far span at the ends to the full span at the middle, which gives
            // the curve its bulge.
            double a = -spread + spread * 2.0D * t;
            double ca = Math.cos(a);
            double sa = Math.sin(a);
            double dx = fx * ca + rx * sa;
            double dz = fz * ca + rz * sa;
            double d = near + (far - near) * (0.72D + 0.28D * Math.sin(Math.PI * t));
            double px = centerX + dx * d;
            double pz = centerZ + dz * d;
            double py = centerY + 0.10D * Math.sin(Math.PI * t);
            // Even indices spawn "sweep_attack" and odd indices spawn "trail", so the two kinds
            // alternate along the arc.
            HexModernParticleAPI.spawnAtAlpha(world, (i & 1) == 0 ? "sweep_attack" : "trail", px, py, pz,
                    1, 0.035D, 0.006D, 0.62D + level * 0.075D, cyan, 0.72D, 14, true);
        }

        HexModernParticleAPI.spawnAtAlpha(world, "gust", lx, centerY - 0.03D, lz,
                3, 0.26D, 0.018D, 0.92D, 0xEFFFFF, 0.45D, 22, false);
        HexModernParticleAPI.spawnAtAlpha(world, "small_gust", lx, centerY + 0.05D, lz,
                7 + level, 0.52D, 0.038D, 0.50D, 0xD8FFFF, 0.48D, 18, false);
        HexModernParticleAPI.spawnAtAlpha(world, "enchanted_hit", lx, centerY + 0.02D, lz,
                4 + Math.min(6, level), 0.30D, 0.040D, 0.38D, 0xF5FFFF, 0.68D, 16, true);

        // The flash appears only when a secondary target was hit or the level is 4 or more.
        if (secondaryHit || level >= 4) {
            HexModernParticleAPI.spawnAtAlpha(world, "flash", lx, centerY + 0.02D, lz,
                    1, 0.0D, 0.0D, 0.82D + level * 0.08D, 0xFFFFFF, 0.58D, 8, true);
        }
    }

    private static void spawnSecondaryHitFx(net.minecraft.world.World world, EntityLivingBase target, int level) {
        if (world == null || target == null) return;
        // Hit particles sit at 56% of the target's height, matching the height used for the slash.
        double y = target.field_70163_u + target.field_70131_O * 0.56D;
        HexModernParticleAPI.spawnAtAlpha(world, "enchanted_hit", target.field_70165_t, y, target.field_70161_v,
                3 + Math.min(5, level), 0.18D, 0.04D, 0.34D + level * 0.035D, 0xE8FFFF, 0.70D, 14, true);
    }
}
