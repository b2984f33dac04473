package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static final Map<EntityPlayerMP, SixPathsSequence> ACTIVE_SIX_PATHS = new WeakHashMap<>();

    private static void spawnTigerHuntDashParticles(World world, double sx, double sy, double sz, double ex, double ey,
                                                    double ez, double[] basis, double width, int mode,
                                                    int chargedSteps, int strike) {
        if (world == null || world.field_72995_K || basis == null || basis.length < 9) return;
        int[] c = getTigerHuntColors(chargedSteps);
        int core = c[0];
        int glow = c[1];
        int dark = c[2];
        double rx = basis[3];
        double ry = basis[4];
        double rz = basis[5];
        double ux = basis[6];
        double uy = basis[7];
        double uz = basis[8];
        double dx = ex - sx;
        double dy = ey - sy;
        double dz = ez - sz;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int parts = Math.max(12, (int) Math.ceil(distance * 2.15D));
        for (int i = 0; i <= parts; i++) {
            double p = i / (double) parts;
            double arc = Math.sin(p * Math.PI);
            double waver = Math.sin(p * Math.PI * 5.0D) * width * 0.11D;
            double x = sx + dx * p + rx * waver + ux * arc * 0.18D;
            double y = sy + dy * p + ry * waver + uy * arc * 0.18D;
            double z = sz + dz * p + rz * waver + uz * arc * 0.18D;
            HexModernParticleAPI.spawnAtAlpha(world, "trail", x, y, z, 1,
                    0.045D, 0.010D, 0.62D, core, 0.72D, 20 + chargedSteps * 2, true);
            for (int claw = -1; claw <= 1; claw++) {
                double side = claw * width * 0.33D;
                double vertical = (1 - Math.abs(claw)) * 0.14D - Math.abs(claw) * 0.05D;
                double px = x + rx * side + ux * vertical;
                double py = y + ry * side + uy * vertical;
                double pz = z + rz * side + uz * vertical;
                HexModernParticleAPI.spawnAtAlpha(world, "sweep", px, py, pz, 1,
                        0.035D, 0.010D, claw == 0 ? 0.86D : 0.70D, claw == 0 ? glow : core,
                        claw == 0 ? 0.80D : 0.64D, 18, true);
            }
            if (mode > 0 && i % 3 == 0) {
                HexModernParticleAPI.spawnAtAlpha(world, "flame", x, y, z, 1,
                        0.065D, 0.012D, 0.42D, dark, 0.48D, 20 + chargedSteps * 2, true);
            }
            if (chargedSteps >= 3 && i % 6 == 0) {
                HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", x, y, z, 1,
                        0.0D, 0.0D, 0.82D + chargedSteps * 0.06D, chargedSteps >= 4 ? dark : glow, 0.55D, 13, true);
            }
        }
        spawnTigerHead(world, ex, ey, ez, basis, 1.20D + chargedSteps * 0.06D, core, glow, dark, true);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", ex, ey, ez, 1,
                0.0D, 0.0D, strike > 0 ? 1.85D : 1.35D, glow, 0.84D, 14, true);
    }

    private static void spawnTigerHuntImpactParticles(World world, EntityLivingBase target, int mode, int chargedSteps,
                                                      double forwardX, double forwardY, double forwardZ) {
        if (world == null || target == null || world.field_72995_K) return;
        int[] c = getTigerHuntColors(chargedSteps);
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.52D;
        double z = target.field_70161_v;
        PacketSwordSkillImpactFX.send(world, x, y, z, 3, chargedSteps, 78, c[0], c[1], true);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", x, y, z, 1,
                0.0D, 0.0D, 1.02D + chargedSteps * 0.07D, c[1], 0.78D, 13, true);
        HexModernParticleAPI.spawnAtAlpha(world, mode >= 2 ? "sonic_boom" : "sweep", x, y, z, 1,
                0.10D, 0.014D, mode >= 2 ? 1.18D : 0.92D, c[0], 0.68D, 16, true);
        double flatLength = Math.sqrt(forwardX * forwardX + forwardZ * forwardZ);
        double rx = flatLength < 0.0001D ? 1.0D : forwardZ / flatLength;
        double rz = flatLength < 0.0001D ? 0.0D : -forwardX / flatLength;
        double span = 0.72D + chargedSteps * 0.04D;
        for (int claw = -1; claw <= 1; claw++) {
            double vertical = claw * 0.28D;
            double lag = claw * 0.22D;
            spawnFxLine(world, "sweep", x - rx * span - forwardX * lag, y + vertical - 0.34D, z - rz * span - forwardZ * lag,
                    x + rx * span + forwardX * lag, y + vertical + 0.34D, z + rz * span + forwardZ * lag,
                    4, c[0], 0.62D + chargedSteps * 0.035D, 0.70D, 15);
        }
        HexModernParticleAPI.vanillaAt(world, mode > 0 ? "magicCrit" : "crit", x, y, z,
                5 + chargedSteps, 0.25D, 0.075D);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", x, y + 0.08D, z,
                4 + chargedSteps, 0.22D, 0.045D);
    }

    private static int[] getTigerHuntColors(int chargedSteps) {
        switch (chargedSteps) {
            case 1: return new int[] {0x39F05A, 0xB8FF9A, 0x080D08};
            case 2: return new int[] {0x25FF4C, 0xF0FFD9, 0x020403};
            case 3: return new int[] {0x43FF9A, 0xC8FFFF, 0x073D2B};
            case 4: return new int[] {0x61FF2E, 0xFF4256, 0x09030A};
            case 5: return new int[] {0x35FF77, 0xD86BFF, 0x120018};
            default: return new int[] {0x34E84A, 0xB9FF73, 0x0C5418};
        }
    }

    private static int performSixPathsSeverance(EntityPlayerMP player, ItemStack held, int mode,
                                                boolean hasScythe, boolean hasAxe, int chargeTicks) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double[] basis = getLookBasis(player);
        if (basis == null || basis.length < 9) return 0;

        double chargeRatio = Math.min(1.0D, chargeTicks / (double) Math.max(1, sixPathsFullChargeTicks()));
        double overchargeRatio = 0.0D;
        if (chargeTicks > sixPathsFullChargeTicks()) {
            overchargeRatio = Math.min(1.0D, (chargeTicks - sixPathsFullChargeTicks()) / (double) Math.max(1, sixPathsMaxChargeTicks() - sixPathsFullChargeTicks()));
        }

        double fx = basis[0];
        double fy = basis[1];
        double fz = basis[2];
        double range = (17.50D + chargeRatio * 1.50D + overchargeRatio * 1.00D)
                * TechniqueMasteryEffects.getRangeMultiplier(player, "six_paths_severance")
                * AsuraModeController.getTransformedRangeMultiplier(player, "six_paths_severance");
        double width = (5.70D + chargeRatio * 0.85D + overchargeRatio * 0.45D)
                * TechniqueMasteryEffects.getWidthMultiplier(player, "six_paths_severance")
                * AsuraModeController.getTransformedWidthMultiplier(player, "six_paths_severance");
        double vertical = 3.20D + chargeRatio * 0.45D;
        double spawnX = player.field_70165_t + fx * 0.30D;
        double spawnY = player.field_70163_u + player.field_70131_O * 0.56D + fy * 0.18D;
        double spawnZ = player.field_70161_v + fz * 0.30D;
        double centerX = player.field_70165_t + fx * (range * 0.62D);
        double centerY = player.field_70163_u + player.field_70131_O * 0.58D + fy * (range * 0.62D);
        double centerZ = player.field_70161_v + fz * (range * 0.62D);
        float total = computeSixPathsDamage(player, held, mode, hasScythe, hasAxe, chargeTicks);
        List<Integer> targetIds = collectSixPathsTargets(player, spawnX, spawnY, spawnZ, basis, range + vertical, width + 0.45D);
        SixPathsSequence sequence = new SixPathsSequence(player, spawnX, spawnY, spawnZ, centerX, centerY, centerZ, basis, range + vertical, width, mode, chargeTicks, total, targetIds);
        int firstHits = executeSixPathsStrike(player, sequence, 0);
        spawnSixPathsHookStarterParticles(world, sequence, firstHits);
        synchronized (ACTIVE_SIX_PATHS) {
            ACTIVE_SIX_PATHS.put(player, sequence);
        }
        return firstHits;
    }

    private static float computeSixPathsDamage(EntityPlayerMP player, ItemStack held, int mode,
                                               boolean hasScythe, boolean hasAxe, int chargeTicks) {
        float base = hasScythe ? computeScytheDamage(player, held, mode) : hasAxe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode);
        float charge = Math.min(1.0F, (float) chargeTicks / (float) Math.max(1, sixPathsFullChargeTicks()));
        float overcharge = 0.0F;
        if (chargeTicks > sixPathsFullChargeTicks()) {
            overcharge = Math.min(1.0F, (float) (chargeTicks - sixPathsFullChargeTicks()) / (float) Math.max(1, sixPathsMaxChargeTicks() - sixPathsFullChargeTicks()));
        }
        float multiplier = 1.72F + charge * 0.68F + overcharge * 0.28F;
        if (mode >= 3) multiplier += 0.22F;
        if (hasScythe) multiplier += 0.06F;
        if (hasAxe) multiplier -= 0.04F;
        float total = base * multiplier;
        if (total < 12.0F) total = 12.0F;
        if (total > 10500000.0F) total = 10500000.0F;
        return total;
    }

    private static List<Integer> collectSixPathsTargets(EntityPlayerMP player, double startX, double startY, double startZ,
                                                        double[] basis, double range, double width) {
        List<Integer> result = new ArrayList<>();
        if (player == null || player.field_70170_p == null || basis == null || basis.length < 9) return result;
        World world = player.field_70170_p;
        // basis holds the forward, right and up vectors, three components each
        double fx = basis[0];
        double fy = basis[1];
        double fz = basis[2];
        double rx = basis[3];
        double ry = basis[4];
        double rz = basis[5];
        double ux = basis[6];
        double uy = basis[7];
        double uz = basis[8];
        double endX = startX + fx * range;
        double endY = startY + fy * range;
        double endZ = startZ + fz * range;
        double pad = width + 1.8D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(startX, endX) - pad,
                Math.min(startY, endY) - pad,
                Math.min(startZ, endZ) - pad,
                Math.max(startX, endX) + pad,
                Math.max(startY, endY) + pad,
                Math.max(startZ, endZ) + pad);
        List list = world.func_72872_a(EntityLivingBase.class, box);
        if (list == null || list.isEmpty()) return result;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (!(object instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) object;
            if (living == player || living.field_70128_L) continue;
            Integer id = living.func_145782_y();
            if (seen.contains(id)) continue;
            double vx = living.field_70165_t - startX;
            double vy = (living.field_70163_u + living.field_70131_O * 0.52D) - startY;
            double vz = living.field_70161_v - startZ;
            double forward = vx * fx + vy * fy + vz * fz;
            double right = vx * rx + vy * ry + vz * rz;
            double up = vx * ux + vy * uy + vz * uz;
            double fudge = Math.max(0.35D, living.field_70130_N * 0.60D);
            if (forward < -0.85D - fudge || forward > range + fudge) continue;
            if (right * right + up * up > (width + fudge) * (width + fudge)) continue;
            seen.add(id);
            result.add(id);
        }
        return result;
    }

    public static void tickSixPathsSeverance(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        SixPathsSequence sequence;
        synchronized (ACTIVE_SIX_PATHS) {
            sequence = ACTIVE_SIX_PATHS.get(player);
        }
        if (sequence == null) return;
        if (player.field_70128_L || player.field_71093_bK != sequence.dimension) {
            removeSixPathsSequence(player);
            return;
        }
        long worldTick = player.field_70170_p.func_82737_E();
        long elapsed = worldTick - sequence.startTick;
        if (elapsed < 0L) {
            removeSixPathsSequence(player);
            return;
        }
        if (sequence.nextStrike < sequence.strikeCount) {
            long due = (long) sequence.nextStrike * sequence.strikeInterval;
            if (elapsed >= due) {
                int phase = sequence.nextStrike;
                int hits = executeSixPathsStrike(player, sequence, phase);
                spawnSixPathsCrossSlashParticles(player.field_70170_p, sequence, phase, hits);
                playSixPathsFollowupSound(player.field_70170_p, sequence, phase, hits);
                sequence.nextStrike++;
            }
        }
        long finishTick = (long) (sequence.strikeCount - 1) * sequence.strikeInterval + 5L;
        if (elapsed >= finishTick) {
            removeSixPathsSequence(player);
        }
    }

    private static void removeSixPathsSequence(EntityPlayerMP player) {
        if (player == null) return;
        synchronized (ACTIVE_SIX_PATHS) {
            ACTIVE_SIX_PATHS.remove(player);
        }
    }

    private static int executeSixPathsStrike(EntityPlayerMP player, SixPathsSequence sequence, int strikeIndex) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;
        World world = player.field_70170_p;
        int hits = 0;
        String damageType = sequence.asuraVariant ? "hexasura_six_paths_nine_paths" : (sequence.mode >= 3 ? "hexhaki_six_paths_conqueror" : "hexhaki_six_paths_ryuo");
        for (int i = 0; i < sequence.targetIds.size(); i++) {
            Integer id = sequence.targetIds.get(i);
            if (id == null) continue;
            Entity entity = null;
            try { entity = world.func_73045_a(id.intValue()); } catch (Throwable ignored) { entity = null; }
            if (!(entity instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) entity;
            if (living == player || living.field_70128_L) continue;
            double dx = living.field_70165_t - sequence.originX;
            double dy = (living.field_70163_u + living.field_70131_O * 0.50D) - sequence.originY;
            double dz = living.field_70161_v - sequence.originZ;
            double maxDistance = sequence.range + sequence.radius + 4.0D;
            if (dx * dx + dy * dy + dz * dz > maxDistance * maxDistance) continue;
            try {
                living.field_70172_ad = 0;
                living.field_70737_aN = 0;
            } catch (Throwable ignored) {
            }
            float strikeDamage = sequence.totalDamage * getSixPathsStrikeWeight(sequence, strikeIndex);
            if (strikeDamage < 1.0F) strikeDamage = 1.0F;
            if (dealDirectHakiDamage(player, living, strikeDamage, damageType + "_" + (strikeIndex + 1))) {
                hits++;
                sequence.totalSuccessfulStrikes++;
                sequence.touchedTargets.add(id);
                if (strikeIndex == 0) {
                    applySixPathsHookPull(living, sequence);
                } else {
                    living.field_70159_w *= 0.55D;
                    living.field_70181_x *= 0.45D;
                    living.field_70179_y *= 0.55D;
                    living.field_70133_I = true;
                }
                spawnSixPathsStrikeParticles(world, living, sequence, strikeIndex);
                if (strikeIndex == sequence.strikeCount - 1) {
                    living.field_70159_w *= 0.25D;
                    living.field_70181_x = living.field_70181_x * 0.20D + 0.08D;
                    living.field_70179_y *= 0.25D;
                    living.field_70737_aN = Math.max(living.field_70737_aN, 10);
                    living.field_70738_aO = Math.max(living.field_70738_aO, 10);
                    if (living instanceof EntityPlayer) {
                        try { ((EntityPlayer) living).func_71034_by(); } catch (Throwable ignored) {}
                    }
                    living.field_70133_I = true;
                    spawnSixPathsImpactParticles(world, living, sequence.mode);
                }
            }
        }
        if (sequence.asuraVariant && strikeIndex == sequence.strikeCount - 1) {
            hits += damageNinePathsFinalRing(player, sequence);
        }
        return hits;
    }

    private static int damageNinePathsFinalRing(EntityPlayerMP player, SixPathsSequence sequence) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;
        World world = player.field_70170_p;
        double radius = Math.max(3.0D, sequence.radius * 1.30D + 0.85D);
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                sequence.centerX - radius, sequence.centerY - radius * 0.75D, sequence.centerZ - radius,
                sequence.centerX + radius, sequence.centerY + radius * 0.75D, sequence.centerZ + radius);
        List list = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        float ringDamage = Math.max(1.0F, sequence.totalDamage * 0.18F);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object object = list.get(i);
                if (!(object instanceof EntityLivingBase)) continue;
                EntityLivingBase living = (EntityLivingBase) object;
                if (living == player || living.field_70128_L) continue;
                double dx = living.field_70165_t - sequence.centerX;
                double dy = (living.field_70163_u + living.field_70131_O * 0.50D) - sequence.centerY;
                double dz = living.field_70161_v - sequence.centerZ;
                if (dx * dx + dy * dy * 0.50D + dz * dz > radius * radius) continue;
                try {
                    living.field_70172_ad = 0;
                    living.field_70737_aN = 0;
                } catch (Throwable ignored) {
                }
                if (!dealDirectHakiDamage(player, living, ringDamage, "hexasura_nine_paths_final_ring")) continue;
                hits++;
                sequence.touchedTargets.add(living.func_145782_y());
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len < 0.001D) len = 1.0D;
                living.field_70159_w = (dx / len) * 0.28D;
                living.field_70181_x = 0.16D;
                living.field_70179_y = (dz / len) * 0.28D;
                living.field_70133_I = true;
            }
        }
        PacketSwordSkillImpactFX.send(world, sequence.centerX, sequence.centerY, sequence.centerZ, 7, 4, hits > 0 ? 104 : 76, 0xD31338, 0x8D2BFF, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", sequence.centerX, sequence.centerY, sequence.centerZ, 1,
                0.0D, 0.0D, 1.85D, 0xE8C7FF, 0.72D, 15, true);
        return hits;
    }

    private static void applySixPathsHookPull(EntityLivingBase living, SixPathsSequence sequence) {
        if (living == null || sequence == null) return;
        double dx = sequence.centerX - living.field_70165_t;
        double dy = (sequence.centerY) - (living.field_70163_u + living.field_70131_O * 0.5D);
        double dz = sequence.centerZ - living.field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.001D) len = 1.0D;
        double strength = 0.22D * sequence.pullMultiplier;
        living.field_70159_w = living.field_70159_w * 0.35D + (dx / len) * strength;
        living.field_70181_x = living.field_70181_x * 0.30D + (dy / len) * 0.10D + 0.04D;
        living.field_70179_y = living.field_70179_y * 0.35D + (dz / len) * strength;
        living.field_70133_I = true;
    }

    private static float getSixPathsStrikeWeight(SixPathsSequence sequence, int strikeIndex) {
        if (sequence != null && sequence.asuraVariant) {
            switch (strikeIndex) {
                case 0: return 0.090F;
                case 1: return 0.090F;
                case 2: return 0.100F;
                case 3: return 0.100F;
                case 4: return 0.100F;
                case 5: return 0.110F;
                case 6: return 0.110F;
                case 7: return 0.130F;
                default: return 0.170F;
            }
        }
        switch (strikeIndex) {
            case 0: return 0.130F;
            case 1: return 0.140F;
            case 2: return 0.150F;
            case 3: return 0.160F;
            case 4: return 0.180F;
            default: return 0.240F;
        }
    }

}
