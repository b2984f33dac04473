package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static void finishDragonRising(EntityPlayerMP player, DragonRisingSequence sequence) {
        if (player == null || sequence == null) return;

        if (sequence.asuraVariant) {
            sequence.totalStrikes += damageAsuraDragonCrown(player, sequence);
        }

        sequence.uniqueTargets.size();
    }

    private static void playDragonRisingStartSound(World world, EntityPlayerMP player, int mode, int tier) {
        if (world == null || player == null) return;
        float basePitch = mode > 0 ? 0.7F : 0.86F;
        basePitch -= Math.min(0.16F, tier * 0.025F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                "hexcolortext:haki.sweep", 0.94F + tier * 0.04F,
                basePitch + world.field_73012_v.nextFloat() * 0.04F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                "mob.enderdragon.growl", 0.16F + tier * 0.04F, tier >= 4 ? 1.28F : 1.52F);
    }

    private static void playDragonRisingPulseSound(World world, DragonRisingSequence sequence, int hits, boolean finisher) {
        if (world == null || sequence == null) return;
        double px = sequence.originX + sequence.fx * (sequence.range * 0.30);
        double py = sequence.originY + (finisher ? sequence.height * 0.72 : sequence.height * 0.36);
        double pz = sequence.originZ + sequence.fz * (sequence.range * 0.30);
        world.func_72908_a(px, py, pz,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "random.explode",
                finisher ? 1.02F : 0.42F + sequence.tier * 0.035F,
                finisher ? 0.70F : 1.08F - sequence.tier * 0.035F);
    }

    private static int performTigerHunt(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int tier) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;

        double[] basis = getDashBasis(player);
        double range = computeTigerHuntRange(player, held, mode, scythe, axe, tier);
        basis = applyTigerHuntTracking(player, basis, range, TechniqueMasteryEffects.getTigerTrackingStrength(player) + AsuraModeController.getTigerTrackingBonus(player));
        double fx = basis[0], fy = basis[1], fz = basis[2];
        double width = computeTigerHuntWidth(player, mode, scythe, axe, tier);
        double safeDistance = findSafePhoenixDashDistance(player, fx, fy, fz, range);
        if (safeDistance < 0.35) safeDistance = 0.0;
        else if (safeDistance < 1.15) safeDistance = Math.min(range, 1.15);

        double sx = player.field_70165_t;
        double sy = player.field_70163_u;
        double sz = player.field_70161_v;
        double eyeSx = player.field_70165_t;
        double eyeSy = player.field_70163_u + player.field_70131_O * 0.50;
        double eyeSz = player.field_70161_v;
        double endX = sx + fx * safeDistance;
        double endY = sy + fy * safeDistance;
        double endZ = sz + fz * safeDistance;
        double eyeEx = endX;
        double eyeEy = endY + player.field_70131_O * 0.50;
        double eyeEz = endZ;

        float damage = computeTigerHuntDamage(player, held, mode, scythe, axe, tier);
        int hits = damageTigerHuntPath(player, eyeSx, eyeSy, eyeSz, eyeEx, eyeEy, eyeEz, fx, fy, fz, width, damage, mode, scythe, axe, tier);

        spawnTigerHuntDashParticles(world, eyeSx, eyeSy, eyeSz, eyeEx, eyeEy, eyeEz, basis, width, mode, tier, hits);

        // The transformed technique adds a nine-claw burst at the dash endpoint.
        if (AsuraModeController.isTransformedTechnique(player)) {
            spawnNineClawEndpoint(world, endX, eyeEy, endZ, basis, width, tier, hits);
            hits += damageNineClawEndpoint(player, endX, eyeEy, endZ, width, damage, mode, tier);
        }

        try {
            player.field_70143_R = 0.0F;
            player.field_70159_w = fx * 0.24;
            player.field_70181_x = fy * 0.24;
            player.field_70179_y = fz * 0.24;
            player.func_70634_a(endX, endY, endZ);
            player.field_70133_I = true;
        } catch (Throwable ignored) {}
        return hits;
    }

    private static int damageNineClawEndpoint(EntityPlayerMP player, double x, double y, double z,
                                              double width, float pathDamage, int mode, int tier) {
        if (player == null || player.field_70170_p == null || pathDamage <= 0.0F) return 0;
        World world = player.field_70170_p;
        double radius = Math.max(2.15, width * 1.15);
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - radius, y - radius * 0.70, z - radius,
                                                       x + radius, y + radius * 0.70, z + radius);
        List<?> nearby = world.func_72872_a(EntityLivingBase.class, box);
        if (nearby == null || nearby.isEmpty()) return 0;

        int hits = 0;
        float echoDamage = Math.max(1.0F, pathDamage * 0.28F);
        for (int i = 0; i < nearby.size(); i++) {
            Object raw = nearby.get(i);
            if (!(raw instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) raw;
            if (living == player || living.field_70128_L) continue;

            double dx = living.field_70165_t - x;
            double dy = (living.field_70163_u + living.field_70131_O * 0.5) - y;
            double dz = living.field_70161_v - z;
            if (dx * dx + dy * dy * 0.45 + dz * dz > radius * radius) continue;

            try {
                living.field_70172_ad = 0;
                living.field_70737_aN = 0;
            } catch (Throwable ignored) {}
            if (dealDirectHakiDamage(player, living, echoDamage, "hexasura_tiger_hunt_nine_claw_echo")) {
                HakiBleedController.applyBleed(player, living, echoDamage, "tiger_hunt");
                hits++;
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len < 0.001) len = 1.0;
                living.field_70159_w = living.field_70159_w * 0.30 + (dx / len) * 0.24;
                living.field_70181_x = Math.max(living.field_70181_x, 0.18);
                living.field_70179_y = living.field_70179_y * 0.30 + (dz / len) * 0.24;
                living.field_70133_I = true;
                spawnTigerHuntImpactParticles(world, living, mode, tier, dx / len, 0.0, dz / len);
            }
        }
        return hits;
    }

    private static void spawnNineClawEndpoint(World world, double x, double y, double z,
                                              double[] basis, double width, int tier, int hits) {
        if (world == null || world.field_72995_K || basis == null || basis.length < 9) return;
        double rx = basis[3], ry = basis[4], rz = basis[5];
        double ux = basis[6], uy = basis[7], uz = basis[8];
        int[] colors = getTigerHuntColors(Math.max(4, tier));

        for (int claw = 0; claw < 9; claw++) {
            int row = claw / 3 - 1;
            int col = claw % 3 - 1;
            double side = col * width * 0.34;
            double up = row * width * 0.30;
            double sx = x + rx * side + ux * up;
            double sy = y + ry * side + uy * up;
            double sz = z + rz * side + uz * up;
            double ex = sx + rx * (0.46 + row * 0.08) + ux * 0.34;
            double ey = sy + ry * (0.46 + row * 0.08) + uy * 0.34;
            double ez = sz + rz * (0.46 + row * 0.08) + uz * 0.34;
            spawnFxLine(world, claw % 2 == 0 ? "sweep" : "trail", sx, sy, sz, ex, ey, ez, 6,
                    claw % 3 == 0 ? colors[1] : colors[0], 0.46, hits > 0 ? 0.78 : 0.56, 14);
        }
        PacketSwordSkillImpactFX.send(world, x, y, z, 7, Math.max(4, tier), hits > 0 ? 92 : 64,
                colors[0], colors[1], hits > 0);
    }

    private static double[] applyTigerHuntTracking(EntityPlayerMP player, double[] basis, double range, double strength) {
        if (player == null || player.field_70170_p == null || basis == null || basis.length < 9 || strength <= 0.0) return basis;
        AxisAlignedBB box = player.field_70121_D.func_72314_b(range, Math.max(4.0, range * 0.55), range);
        List<?> nearby = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase best = null;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; nearby != null && i < nearby.size(); i++) {
            Object raw = nearby.get(i);
            if (!(raw instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) raw;
            if (living == player || living.field_70128_L) continue;
            double dx = living.field_70165_t - player.field_70165_t;
            double dy = (living.field_70163_u + living.field_70131_O * 0.5) - (player.field_70163_u + player.field_70131_O * 0.5);
            double dz = living.field_70161_v - player.field_70161_v;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.001 || len > range + 3.0) continue;
            double dot = (dx / len) * basis[0] + (dy / len) * basis[1] + (dz / len) * basis[2];
            if (dot < 0.48) continue;
            double score = len * (1.35 - dot);
            if (score < bestScore) {
                bestScore = score;
                best = living;
            }
        }
        if (best == null) return basis;

        double tx = best.field_70165_t - player.field_70165_t;
        double ty = (best.field_70163_u + best.field_70131_O * 0.5) - (player.field_70163_u + player.field_70131_O * 0.5);
        double tz = best.field_70161_v - player.field_70161_v;
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (len < 0.001) return basis;
        tx /= len; ty /= len; tz /= len;
        double blend = Math.max(0.0, Math.min(0.45, strength));
        double fx = basis[0] * (1.0 - blend) + tx * blend;
        double fy = basis[1] * (1.0 - blend) + ty * blend;
        double fz = basis[2] * (1.0 - blend) + tz * blend;
        double fLen = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (fLen < 0.001) return basis;
        fx /= fLen; fy /= fLen; fz /= fLen;
        double rx = fz, ry = 0.0, rz = -fx;
        double rLen = Math.sqrt(rx * rx + rz * rz);
        if (rLen < 0.001) rLen = 1.0;
        rx /= rLen; rz /= rLen;
        double ux = ry * fz - rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy - ry * fx;
        return new double[] { fx, fy, fz, rx, ry, rz, ux, uy, uz };
    }

    private static double computeTigerHuntRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int tier) {
        double range = mode > 0 ? 26.0 : 21.0;
        if (scythe) range -= 0.75;
        if (axe) range -= 1.25;
        if (mode >= 2) range += 1.35;
        if (mode >= 3) range += 1.30;
        if (tier >= 5) range += 1.10;
        range *= TechniqueMasteryEffects.getRangeMultiplier(player, "tiger_hunt");
        range *= AsuraModeController.getTransformedRangeMultiplier(player, "tiger_hunt");
        return Math.max(5.0, range);
    }

    private static double computeTigerHuntWidth(EntityPlayerMP player, int mode, boolean scythe, boolean axe, int tier) {
        double width = mode > 0 ? 2.85 : 2.25;
        if (scythe) width += 0.35;
        if (axe) width += 0.15;
        if (mode >= 2) width += 0.30;
        if (mode >= 3) width += 0.25;
        if (tier >= 5) width += 0.30;
        width *= TechniqueMasteryEffects.getWidthMultiplier(player, "tiger_hunt");
        width *= AsuraModeController.getTransformedWidthMultiplier(player, "tiger_hunt");
        return width;
    }

    private static float computeTigerHuntDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int tier) {
        float base = scythe ? computeScytheDamage(player, held, mode)
                : axe ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        float mult = 1.62F;
        if (mode > 0) mult += 0.28F;
        if (mode >= 2) mult += 0.20F;
        if (mode >= 3) mult += 0.25F;
        if (scythe) mult += 0.08F;
        if (axe) mult -= 0.05F;
        if (tier >= 5) mult += 0.16F;
        float out = base * mult;
        if (out < 9.0F) out = 9.0F;
        if (out > 6500000.0F) out = 6500000.0F;
        return out;
    }

    private static int damageTigerHuntPath(EntityPlayerMP player, double sx, double sy, double sz,
                                           double ex, double ey, double ez,
                                           double fx, double fy, double fz,
                                           double width, float damage, int mode, boolean scythe, boolean axe, int tier) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double minX = Math.min(sx, ex) - width - 1.1;
        double minY = Math.min(sy, ey) - width - 1.80;
        double minZ = Math.min(sz, ez) - width - 1.1;
        double maxX = Math.max(sx, ex) + width + 1.1;
        double maxY = Math.max(sy, ey) + width + 1.80;
        double maxZ = Math.max(sz, ez) + width + 1.1;
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List<?> nearby = world.func_72872_a(EntityLivingBase.class, bb);
        if (nearby == null || nearby.isEmpty()) return 0;

        double vx = ex - sx, vy = ey - sy, vz = ez - sz;
        double lenSq = vx * vx + vy * vy + vz * vz;
        if (lenSq < 0.0001) return 0;
        Set<Integer> hitIds = new HashSet<Integer>();
        int hits = 0;
        for (int i = 0; i < nearby.size(); i++) {
            Object raw = nearby.get(i);
            if (!(raw instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) raw;
            if (living == player || living.field_70128_L) continue;
            Integer id = Integer.valueOf(living.func_145782_y());
            if (hitIds.contains(id)) continue;

            double cx = living.field_70165_t;
            double cy = living.field_70163_u + living.field_70131_O * 0.52;
            double cz = living.field_70161_v;
            double t = ((cx - sx) * vx + (cy - sy) * vy + (cz - sz) * vz) / lenSq;
            if (t < -0.08 || t > 1.10) continue;
            if (t < 0.0) t = 0.0;
            if (t > 1.0) t = 1.0;
            double px = sx + vx * t;
            double py = sy + vy * t;
            double pz = sz + vz * t;
            double dx = cx - px;
            double dy = cy - py;
            double dz = cz - pz;
            double reach = width + Math.max(0.40, living.field_70130_N * 0.65);
            if (dx * dx + dy * dy * 0.48 + dz * dz > reach * reach) continue;

            try { living.field_70172_ad = 0; } catch (Throwable ignored) {}
            String type = AsuraModeController.isTransformedTechnique(player) ? "hexasura_tiger_hunt_nine_claw"
                    : mode > 0 ? "hexhaki_tiger_hunt" : "hextiger_hunt";
            if (dealDirectHakiDamage(player, living, damage, type)) {
                hitIds.add(id);
                hits++;
                HakiBleedController.applyBleed(player, living, damage, "tiger_hunt");
                pushTigerHuntTarget(living, fx, fy, fz, mode, scythe, axe, tier);
                spawnTigerHuntImpactParticles(world, living, mode, tier, fx, fy, fz);
            }
        }
        return hits;
    }

    private static void pushTigerHuntTarget(EntityLivingBase living, double fx, double fy, double fz, int mode, boolean scythe, boolean axe, int tier) {
        if (living == null) return;
        double push = scythe ? 0.34 : axe ? 0.30 : 0.32;
        if (mode >= 2) push += 0.07;
        if (mode >= 3) push += 0.08;
        if (tier >= 5) push += 0.06;
        living.field_70159_w = living.field_70159_w * 0.55 + fx * push;
        living.field_70179_y = living.field_70179_y * 0.55 + fz * push;
        living.field_70181_x = living.field_70181_x * 0.50 + fy * push + 0.08;
        living.field_70133_I = true;
    }

    private static void spawnTigerHuntChargeParticles(EntityPlayerMP player, int chargeTicks, int mode, int tier) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        World world = player.field_70170_p;
        double[] b = getLookBasis(player);
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];
        double progress = Math.max(0.04, Math.min(1.0, (double) chargeTicks / (double) tigerHuntRequiredChargeTicks()));
        int[] colors = getTigerHuntColors(tier);
        int core = colors[0], glow = colors[1], dark = colors[2];

        double chestX = player.field_70165_t + fx * (0.50 + progress * 0.30);
        double chestY = player.field_70163_u + player.field_70131_O * 0.60 + fy * 0.35;
        double chestZ = player.field_70161_v + fz * (0.50 + progress * 0.30);
        int ringPoints = 7 + (int) Math.floor(progress * 5.0);
        double radius = 0.40 + progress * 0.34;
        for (int i = 0; i < ringPoints; i++) {
            double a = Math.PI * 2.0 * i / ringPoints + progress * Math.PI * 1.5;
            double ca = Math.cos(a), sa = Math.sin(a);
            double x = chestX + rx * ca * radius + ux * sa * radius;
            double y = chestY + ry * ca * radius + uy * sa * radius;
            double z = chestZ + rz * ca * radius + uz * sa * radius;
            HexModernParticleAPI.spawnAtAlpha(world, (i & 1) == 0 ? "trail" : "small_flame",
                    x, y, z, 1, 0.025, 0.008, 0.36 + progress * 0.22, (i & 1) == 0 ? core : glow, 0.54 + progress * 0.20, 16 + tier * 2, true);
        }

        double headX = player.field_70165_t + fx * (1.05 + progress * 0.70);
        double headY = player.field_70163_u + player.field_70131_O * 0.64 + fy * (0.65 + progress * 0.45);
        double headZ = player.field_70161_v + fz * (1.05 + progress * 0.70);
        spawnTigerHead(world, headX, headY, headZ, b, 0.58 + progress * 0.52, core, glow, dark, false);

        if (mode > 0) {
            HexModernParticleAPI.vanillaAt(world, "smoke",
                    player.field_70165_t, player.field_70163_u + 0.8, player.field_70161_v,
                    2 + tier, 0.28, 0.01);
        }
        if (tier >= 3 && progress >= 0.56) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", headX, headY, headZ,
                    1, 0.0, 0.0, 0.68 + progress * 0.45, tier >= 4 ? dark : glow, 0.48 + progress * 0.18, 12, true);
        }
    }

}
