package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {
    private static int damageDragonRisingPulse(EntityPlayerMP player, DragonRisingSequence sequence, double t, float pulseDamage, boolean finalHit) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;

        World world = player.field_70170_p;
        double ox = sequence.originX + sequence.fx * 0.75D;
        double oy = sequence.originY + 0.15D;
        double oz = sequence.originZ + sequence.fz * 0.75D;

        // Only entities already remembered as candidates can be hit by a pulse.
        if (sequence.candidateTargets.isEmpty()) return 0;

        int hits = 0;
        Set<Integer> pulseHits = new HashSet<Integer>();

        // How far (as a fraction of the rise) a target may be from the current pulse height.
        double directBand = finalHit ? 0.68D : 0.32D + sequence.tier * 0.015D;

        Integer[] ids = sequence.candidateTargets.toArray(new Integer[sequence.candidateTargets.size()]);
        for (int i = 0; i < ids.length; i++) {
            Integer id = ids[i];
            if (id == null) continue;
            Entity raw = world.func_73045_a(id.intValue());
            if (!(raw instanceof EntityLivingBase)) {
                sequence.candidateTargets.remove(id);
                continue;
            }
            EntityLivingBase e = (EntityLivingBase) raw;
            if (e == player || e.field_70128_L) {
                sequence.candidateTargets.remove(id);
                continue;
            }

            double tx = e.field_70165_t;
            double ty = e.field_70163_u + e.field_70131_O * 0.5D;
            double tz = e.field_70161_v;
            double ax = tx - ox;
            double az = tz - oz;
            double f = ax * sequence.fx + az * sequence.fz;
            double r = ax * sequence.rx + az * sequence.rz;
            Integer targetId = Integer.valueOf(e.func_145782_y());
            boolean captured = sequence.uniqueTargets.contains(targetId);

            double verticalOffset = ty - oy;
            double maxVertical = sequence.height + Math.max(1.0D, e.field_70131_O * 0.55D) + (captured ? 4.0D : 0.0D);
            if (verticalOffset < -1.6D || verticalOffset > maxVertical) continue;
            double verticalRatio = verticalOffset / Math.max(0.001D, sequence.height);
            if (verticalRatio < 0.0D) verticalRatio = 0.0D;
            if (verticalRatio > 1.0D) verticalRatio = 1.0D;

            // Targets that were already hit get a wider band and larger reach so they stay
            // eligible as the dragon keeps rising.
            double directBandForTarget = captured ? Math.max(0.92D, directBand) : directBand;
            if (Math.abs(verticalRatio - t) > directBandForTarget) continue;

            double arc = (0.65D + Math.sin(verticalRatio * Math.PI) * sequence.range * 0.58D + verticalRatio * sequence.range * 0.18D);
            double hitLength = sequence.width * (finalHit ? 1.05D : 0.88D) + Math.max(0.45D, e.field_70130_N * 0.65D) + (captured ? 2.15D : 0.0D);
            double hitWidth = sequence.width * (0.78D + Math.sin(verticalRatio * Math.PI) * 0.22D) + Math.max(0.35D, e.field_70130_N * 0.55D) + (captured ? 1.55D : 0.0D);
            if (Math.abs(f - arc) > hitLength) continue;
            if (Math.abs(r) > hitWidth) continue;
            if (!pulseHits.add(targetId)) continue;

            try { e.field_70172_ad = 0; } catch (Throwable ignored) {}
            String dmgType = sequence.asuraVariant ? "hexasura_dragon_rising" : (sequence.mode > 0 ? "hexhaki_dragon_rising" : "hexdragon_rising");
            if (finalHit) dmgType = dmgType + "_finisher";
            if (dealDirectHakiDamage(player, e, pulseDamage, dmgType)) {
                hits++;
                sequence.uniqueTargets.add(targetId);
                launchDragonRisingTarget(e, sequence, t, finalHit);
                spawnDragonRisingImpactParticles(world, e, sequence.mode, sequence.scythe, sequence.axe, sequence.tier, finalHit);
            }
        }

        return hits;
    }

    private static void launchDragonRisingTarget(EntityLivingBase target, DragonRisingSequence sequence, double t, boolean finalHit) {
        if (target == null || sequence == null) return;
        double launchY;
        double launchXZ;
        if (finalHit) {
            launchY = sequence.mode > 0 ? 1.45D : 1.18D;
            if (sequence.mode >= 2) launchY += 0.22D;
            if (sequence.mode >= 3) launchY += 0.24D;
            if (sequence.tier >= 5) launchY += 0.25D;
            if (sequence.scythe) launchY += 0.08D;
            if (sequence.axe) launchY -= 0.05D;
            if (sequence.asuraVariant) launchY += 0.32D;
            launchXZ = sequence.mode > 0 ? 0.34D : 0.25D;
            if (sequence.mode >= 3) launchXZ += 0.10D;
        } else {
            launchY = 0.24D + sequence.tier * 0.035D + t * 0.12D;
            launchXZ = 0.06D + sequence.tier * 0.012D;
        }
        double damp = finalHit ? 0.38D : 0.50D;
        target.field_70159_w = target.field_70159_w * damp + sequence.fx * launchXZ;
        target.field_70179_y = target.field_70179_y * damp + sequence.fz * launchXZ;
        target.field_70181_x = Math.max(target.field_70181_x, launchY);
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    private static void spawnDragonRisingAnimationFrame(World world, DragonRisingSequence sequence, double headT, boolean damagePulse, int hits) {
        if (world == null || sequence == null || world.field_72995_K) return;
        if (headT < 0.0D) headT = 0.0D;
        if (headT > 1.0D) headT = 1.0D;
        int[] colors = getDragonRisingColors(sequence.tier, sequence.axe);
        int red = colors[0];
        int hot = colors[1];
        int dark = colors[2];

        int segments = damagePulse ? 16 : 10;
        double trailLength = damagePulse ? 0.40D : 0.24D;
        double head0 = Math.max(0.0D, headT - trailLength);
        double head1 = Math.min(1.0D, headT + (damagePulse ? 0.08D : 0.025D));
        for (int i = 0; i <= segments; i++) {
            double u = (double) i / (double) segments;
            double tt = head0 + (head1 - head0) * u;
            double[] p = dragonRisingPoint(sequence, tt);
            double segWidth = 0.28D + Math.sin(Math.min(1.0D, tt) * Math.PI) * 0.22D;
            if (sequence.scythe) segWidth *= 1.12D;
            double side = sequence.width * 0.09D + segWidth;
            HexModernParticleAPI.spawnAtAlpha(world, "trail", p[0], p[1], p[2], 1, damagePulse ? 0.045D : 0.026D, 0.008D, damagePulse ? 0.92D : 0.72D, hot, damagePulse ? 0.82D : 0.66D, 22 + sequence.tier * 3, true);
            for (int sign = -1; sign <= 1; sign += 2) {
                HexModernParticleAPI.spawnAtAlpha(world, "sweep", p[0] + sequence.rx * side * sign, p[1], p[2] + sequence.rz * side * sign, 1, 0.035D, 0.008D, damagePulse ? 0.76D : 0.58D, red, 0.62D, 20 + sequence.tier * 2, true);
            }
            HexModernParticleAPI.spawnAtAlpha(world, sequence.tier >= 1 ? "flame" : "trail", p[0], p[1] + segWidth * 0.65D, p[2], 1, 0.03D, 0.006D, 0.34D + segWidth * 0.42D, sequence.tier >= 1 ? dark : red, 0.52D, 22 + sequence.tier * 2, true);
            HexModernParticleAPI.spawnAtAlpha(world, "trail", p[0], p[1] - segWidth * 0.58D, p[2], 1, 0.025D, 0.005D, 0.30D + segWidth * 0.36D, dark, 0.44D, 18, true);
            if (damagePulse && (i & 1) == 0) {
                HexModernParticleAPI.vanillaAt(world, sequence.mode > 0 ? "magicCrit" : "crit", p[0], p[1], p[2], sequence.scythe ? 4 : 3, 0.13D, 0.05D);
            }
            if (sequence.tier >= 3 && damagePulse && i % 5 == 0) {
                HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", p[0], p[1], p[2], 1, 0.0D, 0.0D, 0.96D + sequence.tier * 0.07D, sequence.tier >= 4 ? dark : hot, 0.66D, 15, true);
            }
        }

        double headWorldT = Math.min(1.0D, headT + (damagePulse ? 0.035D : 0.0D));
        spawnDragonRisingHead(world, sequence, headWorldT, red, hot, dark, damagePulse, hits);
        if (damagePulse) {
            double[] headPoint = dragonRisingPoint(sequence, headWorldT);
            HexModernParticleAPI.spawnAtAlpha(world, "flash", headPoint[0], headPoint[1], headPoint[2], 1, 0.0D, 0.0D, hits > 0 ? 1.82D + sequence.tier * 0.10D : 1.34D, hot, 0.86D, 14, true);
            HexModernParticleAPI.spawnAtAlpha(world, sequence.tier >= 3 ? "sonic_boom" : "gust", headPoint[0], headPoint[1], headPoint[2], sequence.tier >= 3 ? 1 : 3, 0.10D, 0.018D, sequence.tier >= 3 ? 1.52D : 1.18D, red, 0.76D, 18, true);
        }
    }

    private static double[] dragonRisingPoint(DragonRisingSequence sequence, double t) {
        if (t < 0.0D) t = 0.0D;
        if (t > 1.0D) t = 1.0D;
        double ox = sequence.originX + sequence.fx * 0.55D;
        double oy = sequence.originY + 0.22D;
        double oz = sequence.originZ + sequence.fz * 0.55D;
        double forward = 0.65D + Math.sin(t * Math.PI) * sequence.range * 0.60D + t * sequence.range * 0.18D;
        double side = Math.sin(t * Math.PI * 4.25D) * sequence.width * 0.105D * (0.45D + 0.55D * t);
        double x = ox + sequence.fx * forward + sequence.rx * side;
        double y = oy + t * sequence.height + Math.sin(t * Math.PI * 2.0D) * 0.16D;
        double z = oz + sequence.fz * forward + sequence.rz * side;
        return new double[]{x, y, z};
    }

    private static void spawnDragonRisingHead(World world, DragonRisingSequence sequence, double headT, int red, int hot, int dark, boolean damagePulse, int hits) {
        double[] head = dragonRisingPoint(sequence, headT);
        double[] rear = dragonRisingPoint(sequence, Math.max(0.0D, headT - 0.025D));
        double[] front = dragonRisingPoint(sequence, Math.min(1.0D, headT + 0.025D));
        double tx = front[0] - rear[0];
        double ty = front[1] - rear[1];
        double tz = front[2] - rear[2];
        double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (tl < 0.0001D) {
            tx = sequence.fx;
            ty = 0.55D;
            tz = sequence.fz;
            tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
        }
        tx /= tl; ty /= tl; tz /= tl;
        double rx = sequence.rx;
        double ry = 0.0D;
        double rz = sequence.rz;
        double ux = ty * rz - tz * ry;
        double uy = tz * rx - tx * rz;
        double uz = tx * ry - ty * rx;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (ul < 0.0001D) {
            ux = 0.0D; uy = 1.0D; uz = 0.0D;
        } else {
            ux /= ul; uy /= ul; uz /= ul;
        }
        double scale = 0.90D + sequence.tier * 0.055D + (sequence.scythe ? 0.10D : 0.0D);
        HexModernParticleAPI.spawnAtAlpha(world, damagePulse ? "flash" : "sweep", head[0], head[1], head[2], 1, 0.0D, 0.0D, (damagePulse ? 0.92D : 0.70D) * scale, red, damagePulse ? 0.82D : 0.66D, 16, true);

        // Snout cone.
        double noseX = head[0] + tx * 0.62D * scale;
        double noseY = head[1] + ty * 0.62D * scale - uy * 0.06D * scale;
        double noseZ = head[2] + tz * 0.62D * scale - uz * 0.06D * scale;
        spawnFxLine(world, "sweep", head[0], head[1], head[2], noseX, noseY, noseZ, 5, hot, 0.42D * scale, 0.72D, 16);
        spawnFxLine(world, "trail", noseX, noseY, noseZ, head[0] + tx * 0.48D * scale - ux * 0.32D * scale, head[1] + ty * 0.48D * scale - uy * 0.32D * scale, head[2] + tz * 0.48D * scale - uz * 0.32D * scale, 4, red, 0.34D * scale, 0.66D, 15);

        for (int side = -1; side <= 1; side += 2) {
            double sx = head[0] + rx * 0.26D * scale * side;
            double sy = head[1] + ry * 0.26D * scale * side;
            double sz = head[2] + rz * 0.26D * scale * side;
            HexModernParticleAPI.spawnAtAlpha(world, "flash", sx + ux * 0.16D * scale + tx * 0.18D * scale, sy + uy * 0.16D * scale + ty * 0.18D * scale, sz + uz * 0.16D * scale + tz * 0.18D * scale, 1, 0.0D, 0.0D, 0.30D * scale, sequence.tier >= 4 ? dark : hot, 0.96D, 10, true);
            spawnFxLine(world, "trail", head[0] + rx * 0.25D * scale * side + ux * 0.24D * scale - tx * 0.12D * scale, head[1] + ry * 0.25D * scale * side + uy * 0.24D * scale - ty * 0.12D * scale, head[2] + rz * 0.25D * scale * side + uz * 0.24D * scale - tz * 0.12D * scale, head[0] + rx * 0.42D * scale * side + ux * 0.68D * scale - tx * 0.42D * scale, head[1] + ry * 0.42D * scale * side + uy * 0.68D * scale - ty * 0.42D * scale, head[2] + rz * 0.42D * scale * side + uz * 0.68D * scale - tz * 0.42D * scale, 5, dark, 0.30D * scale, 0.70D, 18);
            double wx = head[0] + rx * 0.25D * scale * side + tx * 0.30D * scale;
            double wy = head[1] + ry * 0.25D * scale * side + ty * 0.30D * scale - uy * 0.05D * scale;
            double wz = head[2] + rz * 0.25D * scale * side + tz * 0.30D * scale;
            spawnFxLine(world, "trail", wx, wy, wz, wx + rx * 0.90D * scale * side + tx * 0.34D * scale - ux * 0.12D * scale, wy + ry * 0.90D * scale * side + ty * 0.34D * scale - uy * 0.12D * scale, wz + rz * 0.90D * scale * side + tz * 0.34D * scale - uz * 0.12D * scale, 7, hot, 0.22D * scale, 0.58D, 15);
            if (damagePulse) {
                double clawX = head[0] - tx * 0.32D * scale + rx * 0.24D * scale * side;
                double clawY = head[1] - ty * 0.32D * scale + ry * 0.24D * scale * side - uy * 0.08D * scale;
                double clawZ = head[2] - tz * 0.32D * scale + rz * 0.24D * scale * side;
                spawnFxLine(world, "sweep", clawX, clawY, clawZ, clawX + rx * 0.62D * scale * side + tx * 0.20D * scale - ux * 0.42D * scale, clawY + ry * 0.62D * scale * side + ty * 0.20D * scale - uy * 0.42D * scale, clawZ + rz * 0.62D * scale * side + tz * 0.20D * scale - uz * 0.42D * scale, 5, hits > 0 ? hot : red, 0.34D * scale, 0.68D, 14);
            }
        }
    }

    private static int[] getDragonRisingColors(int tier, boolean axe) {
        if (axe) {
            switch (tier) {
                case 1: return new int[]{16765471, 16773539, 1511424};
                case 2: return new int[]{16760320, 16777215, 328965};
                case 3: return new int[]{16767271, 13172735, 5915392};
                case 4: return new int[]{16765468, 16774840, 4849680};
                case 5: return new int[]{15250714, 16046335, 1638432};
                default: return new int[]{16765994, 16773280, 9063168};
            }
        }
        switch (tier) {
            case 1: return new int[]{16717876, 16738930, 2359304};
            case 2: return new int[]{15206703, 16774133, 328968};
            case 3: return new int[]{16722498, 16766168, 5898260};
            case 4: return new int[]{16715816, 16774647, 1572874};
            case 5: return new int[]{11080774, 16732029, 589839};
            default: return new int[]{15870752, 16757322, 7997448};
        }
    }

    private static void spawnDragonRisingImpactParticles(World world, EntityLivingBase target, int mode, boolean scythe, boolean axe, int tier, boolean finalHit) {
        if (world == null || target == null || world.field_72995_K) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.52D;
        double z = target.field_70161_v;
        int[] colors = getDragonRisingColors(tier, axe);
        int red = colors[0];
        int hot = colors[1];
        PacketSwordSkillImpactFX.send(world, x, y, z, 2, tier, finalHit ? 100 : (scythe ? 68 : 58), red, hot, finalHit);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", x, y, z, 1, 0.0D, 0.0D, (scythe ? 1.20D : 0.98D) + (finalHit ? 0.42D : 0.0D), finalHit ? hot : red, 0.78D, 14, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sweep", x, y, z, finalHit ? 2 : 1, 0.16D, 0.018D, (scythe ? 1.05D : 0.84D) + (finalHit ? 0.26D : 0.0D), red, 0.70D, 16, true);
        HexModernParticleAPI.vanillaAt(world, mode > 0 ? "magicCrit" : "crit", x, y, z, (scythe ? 8 : 6) + (finalHit ? 5 : 0), 0.30D, 0.10D);
    }

    private static int damageAsuraDragonCrown(EntityPlayerMP player, DragonRisingSequence sequence) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;
        World world = player.field_70170_p;
        double[] peak = dragonRisingPoint(sequence, 0.96D);
        double cx = peak[0];
        double cy = peak[1];
        double cz = peak[2];
        double radius = Math.max(2.8D, sequence.width * 1.45D);
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        List list = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        float crown = Math.max(1.0F, sequence.baseDamage * 0.42F);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase e = (EntityLivingBase) obj;
                if (e == player || e.field_70128_L) continue;
                double dx = e.field_70165_t - cx;
                double dy = e.field_70163_u + e.field_70131_O * 0.5D - cy;
                double dz = e.field_70161_v - cz;
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                try { e.field_70172_ad = 0; e.field_70737_aN = 0; } catch (Throwable ignored) {}
                if (dealDirectHakiDamage(player, e, crown, "hexasura_dragon_rising_crown")) {
                    hits++;
                    sequence.uniqueTargets.add(e.func_145782_y());
                    double hl = Math.sqrt(dx * dx + dz * dz);
                    if (hl < 0.001D) hl = 1.0D;
                    e.field_70159_w = dx / hl * 0.34D;
                    e.field_70181_x = Math.max(0.26D, e.field_70181_x * 0.15D + 0.20D);
                    e.field_70179_y = dz / hl * 0.34D;
                    e.field_70133_I = true;
                    spawnDragonRisingImpactParticles(world, e, sequence.mode, sequence.scythe, sequence.axe, sequence.tier, true);
                }
            }
        }
        int[] colors = getDragonRisingColors(sequence.tier, sequence.axe);
        PacketSwordSkillImpactFX.send(world, cx, cy, cz, 7, Math.max(4, sequence.tier), hits > 0 ? 112 : 82, colors[0], colors[1], true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", cx, cy, cz, 1, 0.0D, 0.0D, 2.05D, colors[1], 0.76D, 16, true);
        world.func_72908_a(cx, cy, cz, "hexcolortext:haki.hit_heavy", hits > 0 ? 1.22F : 0.80F, 0.48F);
        return hits;
    }
}
