package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/*
 * This file is one section of the WeaponHakiSlashController class, covering the
 * Dragon Twister technique: its casting, the damage and particle effects of its
 * opening slash and pulses, and restoring the caster's view when it ends.
 * Members declared in other sections that this section uses:
 *   private static int dragonTwisterFullChargeTicks()
 *   private static final class DragonTwisterSequence
 *   private static int damageDragonTwisterPulse(EntityPlayerMP player, DragonTwisterSequence sequence)
 *   private static void spawnDragonTwisterFieldParticles(World world, DragonTwisterSequence sequence, long age, boolean opening)
 *   private static void finishDragonTwister(EntityPlayerMP player, DragonTwisterSequence sequence)
 *   private static float computeDragonTwisterDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int tier, double charge, boolean asura)
 *   private static void spawnDragonTwisterTargetImpact(World world, EntityLivingBase target, int mode, int tier, boolean asura)
 *   private static int[] getDragonTwisterColors(int tier, boolean asura)
 *   private static boolean dealDirectHakiDamage(EntityPlayerMP player, EntityLivingBase target, float amount, String type)
 */
public final class WeaponHakiSlashController {
    private static final Map<EntityPlayerMP, DragonTwisterSequence> ACTIVE_DRAGON_TWISTER = new WeakHashMap<>();

    private static int performDragonTwister(EntityPlayerMP player, ItemStack held, int mode,
                                            boolean scythe, boolean axe, int tier,
                                            int chargeTicks, boolean asuraVariant) {
        if (player == null || player.field_70170_p == null || held == null) return 0;
        World world = player.field_70170_p;
        double charge = Math.max(0.0D, Math.min(1.0D, chargeTicks / (double) dragonTwisterFullChargeTicks()));
        Vec3 look = player.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double len = Math.sqrt(look.field_72450_a * look.field_72450_a + look.field_72448_b * look.field_72448_b
                + look.field_72449_c * look.field_72449_c);
        double dx = len <= 0.0001D ? 0.0D : look.field_72450_a / len;
        double dy = len <= 0.0001D ? 0.0D : look.field_72448_b / len;
        double dz = len <= 0.0001D ? 1.0D : look.field_72449_c / len;

        double maxRange = 6.0D + charge * 5.0D;
        if (mode >= 1) maxRange += 0.75D;
        if (mode >= 2) maxRange += 1.0D;
        if (mode >= 3) maxRange += 0.75D;
        maxRange *= TechniqueMasteryEffects.getRangeMultiplier(player, "dragon_twister");
        maxRange *= AsuraModeController.getTransformedRangeMultiplier(player, "dragon_twister");
        maxRange = Math.max(5.5D, Math.min(asuraVariant ? 16.0D : 13.0D, maxRange));

        double fieldRadius = 2.85D + charge * 0.85D;
        if (mode >= 1) fieldRadius += 0.35D;
        if (mode >= 2) fieldRadius += 0.55D;
        if (mode >= 3) fieldRadius += 0.45D;
        fieldRadius *= 0.50D + 0.50D * TechniqueMasteryEffects.getWidthMultiplier(player, "dragon_twister");
        fieldRadius *= 0.55D + 0.45D * AsuraModeController.getTransformedWidthMultiplier(player, "dragon_twister");
        fieldRadius = Math.max(2.75D, Math.min(asuraVariant ? 5.75D : 4.85D, fieldRadius));
        double fieldHeight = Math.max(5.0D, fieldRadius * (asuraVariant ? 1.75D : 1.50D));

        double slashStartX = player.field_70165_t + dx * 0.90D;
        double slashStartY = player.field_70163_u + player.field_70131_O * 0.55D;
        double slashStartZ = player.field_70161_v + dz * 0.90D;
        double[] anchor = findDragonTwisterAnchor(player, slashStartX, slashStartY, slashStartZ,
                dx, dy, dz, maxRange, fieldRadius);
        double anchorX = anchor[0];
        double anchorY = anchor[1];
        double anchorZ = anchor[2];

        float baseDamage = computeDragonTwisterDamage(player, held, mode, scythe, axe,
                tier, charge, asuraVariant);
        float slashDamage = Math.max(1.0F, baseDamage * 0.22F);
        int hit = damageDragonTwisterOpeningSlash(player, slashStartX, slashStartY, slashStartZ,
                anchorX, anchorY + fieldHeight * 0.36D, anchorZ, fieldRadius * 0.55D, slashDamage,
                mode, tier, asuraVariant);

        int duration = dragonTwisterDurationTicks(mode, asuraVariant);
        int interval = dragonTwisterPulseInterval(mode, asuraVariant);
        int pulses = Math.max(1, duration / Math.max(1, interval));
        float pulseDamage = Math.max(1.0F, (baseDamage * 0.78F) / pulses);
        DragonTwisterSequence sequence = new DragonTwisterSequence(player, anchorX, anchorY, anchorZ,
                fieldRadius, fieldHeight, mode, tier, asuraVariant, duration, interval, pulseDamage);
        synchronized (ACTIVE_DRAGON_TWISTER) {
            ACTIVE_DRAGON_TWISTER.put(player, sequence);
        }

        spawnDragonTwisterOpeningSlashParticles(world, player, slashStartX, slashStartY, slashStartZ,
                anchorX, anchorY + fieldHeight * 0.36D, anchorZ, mode, tier, asuraVariant);
        spawnDragonTwisterFieldParticles(world, sequence, 0L, true);
        PacketSwordSkillImpactFX.send(world, anchorX, anchorY + fieldHeight * 0.42D, anchorZ,
                asuraVariant ? 7 : 2,
                asuraVariant ? Math.max(4, tier) : tier,
                asuraVariant ? 110 : 82,
                getDragonTwisterColors(tier, asuraVariant)[0],
                getDragonTwisterColors(tier, asuraVariant)[1],
                hit > 0);
        return hit;
    }

    private static double[] findDragonTwisterAnchor(EntityPlayerMP player, double startX, double startY,
                                                    double startZ, double dx, double dy, double dz,
                                                    double range, double fieldRadius) {
        World world = player.field_70170_p;
        double endX = startX + dx * range;
        double endY = startY + dy * range * 0.28D;
        double endZ = startZ + dz * range;
        double resolvedRange = range;
        try {
            MovingObjectPosition block = world.func_72933_a(
                    Vec3.func_72443_a(startX, startY, startZ),
                    Vec3.func_72443_a(endX, endY, endZ));
            if (block != null && block.field_72307_f != null) {
                double hx = block.field_72307_f.field_72450_a - startX;
                double hy = block.field_72307_f.field_72448_b - startY;
                double hz = block.field_72307_f.field_72449_c - startZ;
                resolvedRange = Math.max(1.25D, Math.min(range, Math.sqrt(hx * hx + hy * hy + hz * hz) - 0.45D));
                endX = startX + dx * resolvedRange;
                endY = startY + dy * resolvedRange * 0.28D;
                endZ = startZ + dz * resolvedRange;
            }
        } catch (Throwable ignored) {}

        double hitPad = Math.max(1.25D, fieldRadius * 0.85D);
        AxisAlignedBB lineBox = AxisAlignedBB.func_72330_a(
                Math.min(startX, endX) - hitPad, Math.min(startY, endY) - hitPad, Math.min(startZ, endZ) - hitPad,
                Math.max(startX, endX) + hitPad, Math.max(startY, endY) + hitPad, Math.max(startZ, endZ) + hitPad);
        List<?> list = world.func_72872_a(EntityLivingBase.class, lineBox);
        double segX = endX - startX;
        double segY = endY - startY;
        double segZ = endZ - startZ;
        double segLenSq = Math.max(0.0001D, segX * segX + segY * segY + segZ * segZ);
        EntityLivingBase best = null;
        double bestT = Double.MAX_VALUE;
        for (int i = 0; list != null && i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target == player || target.field_70128_L) continue;
            double rx = target.field_70165_t - startX;
            double ry = target.field_70163_u + target.field_70131_O * 0.5D - startY;
            double rz = target.field_70161_v - startZ;
            double t = (rx * segX + ry * segY + rz * segZ) / segLenSq;
            if (t < 0.0D || t > 1.0D || t >= bestT) continue;
            double px = startX + segX * t;
            double py = startY + segY * t;
            double pz = startZ + segZ * t;
            double ox = target.field_70165_t - px;
            double oy = target.field_70163_u + target.field_70131_O * 0.5D - py;
            double oz = target.field_70161_v - pz;
            double reach = hitPad + Math.max(0.25D, target.field_70130_N * 0.55D);
            if (ox * ox + oy * oy + oz * oz > reach * reach) continue;
            best = target;
            bestT = t;
        }
        if (best != null) {
            return new double[] {best.field_70165_t, Math.max(player.field_70163_u - 0.25D, best.field_70163_u),
                    best.field_70161_v};
        }

        double fallbackRange = Math.min(resolvedRange, 5.0D);
        double y = player.field_70163_u + 0.15D + Math.max(-0.35D, Math.min(0.80D, dy * fallbackRange * 0.18D));
        return new double[] {startX + dx * fallbackRange, y, startZ + dz * fallbackRange};
    }

    private static int dragonTwisterDurationTicks(int mode, boolean asuraVariant) {
        if (asuraVariant) return 190;
        if (mode >= 3) return 160;
        if (mode >= 2) return 140;
        if (mode >= 1) return 120;
        return 100;
    }

    private static int dragonTwisterPulseInterval(int mode, boolean asuraVariant) {
        if (asuraVariant) return 6;
        if (mode >= 3) return 7;
        if (mode >= 2) return 8;
        if (mode >= 1) return 9;
        return 10;
    }

    private static int damageDragonTwisterOpeningSlash(EntityPlayerMP player, double startX, double startY,
                                                       double startZ, double endX, double endY, double endZ,
                                                       double width, float damage, int mode, int tier,
                                                       boolean asuraVariant) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double pad = width + 1.0D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(startX, endX) - pad, Math.min(startY, endY) - pad, Math.min(startZ, endZ) - pad,
                Math.max(startX, endX) + pad, Math.max(startY, endY) + pad, Math.max(startZ, endZ) + pad);
        List<?> list = world.func_72872_a(EntityLivingBase.class, box);
        if (list == null || list.isEmpty()) return 0;
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        double lenSq = Math.max(0.0001D, dx * dx + dy * dy + dz * dz);
        int hit = 0;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target == player || target.field_70128_L) continue;
            double rx = target.field_70165_t - startX;
            double ry = target.field_70163_u + target.field_70131_O * 0.5D - startY;
            double rz = target.field_70161_v - startZ;
            double t = (rx * dx + ry * dy + rz * dz) / lenSq;
            if (t < 0.0D || t > 1.0D) continue;
            double px = startX + dx * t;
            double py = startY + dy * t;
            double pz = startZ + dz * t;
            double ox = target.field_70165_t - px;
            double oy = target.field_70163_u + target.field_70131_O * 0.5D - py;
            double oz = target.field_70161_v - pz;
            double allowed = width + Math.max(0.35D, target.field_70130_N * 0.55D);
            if (ox * ox + oy * oy + oz * oz > allowed * allowed) continue;
            try {
                target.field_70172_ad = 0;
                target.field_70737_aN = 0;
            } catch (Throwable ignored) {}
            boolean didDamage = dealDirectHakiDamage(player, target, damage,
                    asuraVariant ? "hexasura_dragon_twister_opening" : "hex_dragon_twister_opening");
            if (!didDamage) continue;
            hit++;
            double pullX = endX - target.field_70165_t;
            double pullZ = endZ - target.field_70161_v;
            double pull = Math.sqrt(Math.max(0.0001D, pullX * pullX + pullZ * pullZ));
            target.field_70159_w = target.field_70159_w * 0.30D + (pullX / pull) * 0.34D;
            target.field_70179_y = target.field_70179_y * 0.30D + (pullZ / pull) * 0.34D;
            target.field_70181_x = Math.max(target.field_70181_x, 0.16D);
            target.field_70133_I = true;
            spawnDragonTwisterTargetImpact(world, target, mode, tier, asuraVariant);
        }
        return hit;
    }

    private static void spawnDragonTwisterOpeningSlashParticles(World world, EntityPlayerMP player,
                                                                double startX, double startY, double startZ,
                                                                double endX, double endY, double endZ,
                                                                int mode, int tier, boolean asuraVariant) {
        if (world == null || player == null || world.field_72995_K) return;
        int[] colors = getDragonTwisterColors(tier, asuraVariant);
        int steps = asuraVariant ? 14 : 11;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) Math.max(1, steps);
            double x = startX + (endX - startX) * t;
            double y = startY + (endY - startY) * t;
            double z = startZ + (endZ - startZ) * t;
            HexModernParticleAPI.spawnAtAlpha(world, (asuraVariant || mode >= 3) ? "electric_spark" : "sweep",
                    x, y, z, 1, 0.035D, 0.010D, 0.72D + t * 0.30D, colors[i % 3], 0.72D,
                    13 + tier, true);
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", x, y, z, 1, 0.040D, 0.010D,
                    0.48D + t * 0.22D, colors[(i + 1) % 3], 0.30D, 9 + tier, true);
        }
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.7D, player.field_70161_v,
                "hexcolortext:haki.sweep", asuraVariant ? 1.14F : 0.92F, asuraVariant ? 0.64F : 0.82F);
    }

    public static void tickDragonTwister(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        DragonTwisterSequence sequence;
        synchronized (ACTIVE_DRAGON_TWISTER) {
            sequence = ACTIVE_DRAGON_TWISTER.get(player);
        }
        if (sequence == null) return;
        if (player.field_70128_L || player.field_71093_bK != sequence.dimension) {
            removeDragonTwisterSequence(player);
            return;
        }
        long age = player.field_70170_p.func_82737_E() - sequence.startTick;
        if (age < 0L) {
            restoreDragonTwisterCaster(player, sequence);
            removeDragonTwisterSequence(player);
            return;
        }
        tickDragonTwisterCasterSpin(player, sequence, age);
        int fxEvery = sequence.asuraVariant ? 4 : 5;
        if (age % fxEvery == 0L && age < sequence.durationTicks) {
            spawnDragonTwisterFieldParticles(player.field_70170_p, sequence, age, false);
        }
        if (age >= sequence.nextPulseTick && age < sequence.durationTicks) {
            damageDragonTwisterPulse(player, sequence);
            sequence.pulseIndex++;
            sequence.nextPulseTick += sequence.pulseInterval;
        }
        if (age >= sequence.durationTicks) {
            finishDragonTwister(player, sequence);
            restoreDragonTwisterCaster(player, sequence);
            removeDragonTwisterSequence(player);
        }
    }

    private static int dragonTwisterCasterSpinTicks(int mode, boolean asuraVariant) {
        if (asuraVariant) return 24;
        if (mode >= 3) return 20;
        if (mode >= 2) return 18;
        if (mode >= 1) return 16;
        return 14;
    }

    private static void tickDragonTwisterCasterSpin(EntityPlayerMP player, DragonTwisterSequence sequence,
                                                    long age) {
        if (player == null || sequence == null || sequence.casterSpinRestored) return;
        if (age >= sequence.casterSpinTicks) {
            restoreDragonTwisterCaster(player, sequence);
            return;
        }

        float yaw = wrapDragonTwisterYaw(sequence.originalYaw + sequence.casterSpinStepDegrees * (age + 1L));
        double phase = (age + 1L) / (double) Math.max(1, sequence.casterSpinTicks);
        float pitchWave = (float) Math.sin(age * 0.78D) * (sequence.asuraVariant ? 9.0F : 6.0F);
        float pitch = Math.max(-35.0F, Math.min(35.0F,
                sequence.originalPitch * (float) (1.0D - phase * 0.70D) + pitchWave));

        player.field_70126_B = player.field_70177_z;
        player.field_70127_C = player.field_70125_A;
        player.field_70177_z = yaw;
        player.field_70759_as = yaw;
        player.field_70761_aq = yaw;
        player.field_70125_A = pitch;
        player.field_70143_R = 0.0F;
        player.field_70181_x = Math.max(player.field_70181_x, sequence.asuraVariant ? 0.080D : 0.035D);
        player.field_70133_I = true;
        if ((age & 1L) == 0L && player.field_71135_a != null) {
            player.field_71135_a.func_147364_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    yaw, pitch);
        }
        spawnDragonTwisterCasterSpinParticles(player.field_70170_p, player, sequence, age);
    }

    private static void restoreDragonTwisterCaster(EntityPlayerMP player, DragonTwisterSequence sequence) {
        if (player == null || sequence == null || sequence.casterSpinRestored) return;
        sequence.casterSpinRestored = true;
        float yaw = wrapDragonTwisterYaw(sequence.originalYaw);
        float pitch = sequence.originalPitch;
        player.field_70126_B = player.field_70177_z;
        player.field_70127_C = player.field_70125_A;
        player.field_70177_z = yaw;
        player.field_70759_as = yaw;
        player.field_70761_aq = yaw;
        player.field_70125_A = pitch;
        if (player.field_71135_a != null) {
            player.field_71135_a.func_147364_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    yaw, pitch);
        }
    }

    private static float wrapDragonTwisterYaw(float yaw) {
        yaw %= 360.0F;
        if (yaw >= 180.0F) yaw -= 360.0F;
        if (yaw < -180.0F) yaw += 360.0F;
        return yaw;
    }

    private static void spawnDragonTwisterCasterSpinParticles(World world, EntityPlayerMP player,
                                                             DragonTwisterSequence sequence, long age) {
        if (world == null || player == null || sequence == null || world.field_72995_K) return;
        int[] colors = getDragonTwisterColors(sequence.tier, sequence.asuraVariant);
        int points = sequence.asuraVariant ? 12 : 9;
        double ringPhase = age * (sequence.asuraVariant ? 0.62D : 0.50D);
        double radius = sequence.asuraVariant ? 1.22D : 0.92D;
        for (int i = 0; i < points; i++) {
            double phase = ringPhase + (i / (double) points) * Math.PI * 2.0D;
            double x = player.field_70165_t + Math.cos(phase) * radius;
            double y = player.field_70163_u + 0.10D + (i / (double) points) * (player.field_70131_O + 0.75D);
            double z = player.field_70161_v + Math.sin(phase) * radius;
            String particle = sequence.asuraVariant || sequence.mode >= 3
                    ? ((i + (int) age) & 1) == 0 ? "electric_spark" : "gust"
                    : sequence.mode >= 2 ? "trail" : "gust";
            HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1,
                    0.025D, 0.012D, sequence.asuraVariant ? 0.78D : 0.56D,
                    colors[i % 3], 0.52D, 11 + sequence.tier, true);
        }
        if ((age & 3L) == 0L) {
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", player.field_70165_t,
                    player.field_70163_u + player.field_70131_O * 0.55D, player.field_70161_v, 1,
                    0.05D, 0.01D, sequence.asuraVariant ? 1.15D : 0.82D,
                    colors[1], 0.52D, 10 + sequence.tier, true);
        }
    }

    private static void removeDragonTwisterSequence(EntityPlayerMP player) {
        if (player == null) return;
        synchronized (ACTIVE_DRAGON_TWISTER) {
            ACTIVE_DRAGON_TWISTER.remove(player);
        }
    }
}
