package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static int performLionsRequiem(EntityPlayerMP player, ItemStack held, int mode, boolean scytheLike,
                                    boolean greatAxeLike, int chargeTicks, boolean counterStrike,
                                    EntityLivingBase counterTarget) {
        if (player == null || player.field_70170_p == null) return 0;

        World world = player.field_70170_p;
        double[] basis = getLionsRequiemBasis(player, counterTarget);
        double fx = basis[0];
        double fy = basis[1];
        double fz = basis[2];

        double range = computeLionsRequiemRange(player, mode, scytheLike, greatAxeLike);
        if (counterStrike && counterTarget != null) {
            double dx = counterTarget.field_70165_t - player.field_70165_t;
            double dy = (counterTarget.field_70163_u + counterTarget.field_70131_O * 0.50D) - (player.field_70163_u + player.field_70131_O * 0.50D);
            double dz = counterTarget.field_70161_v - player.field_70161_v;
            double toTarget = Math.sqrt(dx * dx + dy * dy + dz * dz);
            range = Math.min(range + 4.0D, Math.max(range, toTarget + 1.35D));
        }
        double width = computeLionsRequiemWidth(player, mode, scytheLike, greatAxeLike) + (counterStrike ? 0.28D : 0.0D);
        double safeDistance = findSafePhoenixDashDistance(player, fx, fy, fz, range);
        if (safeDistance < 0.35D) {
            safeDistance = 0.0D;
        } else if (safeDistance < 1.10D) {
            safeDistance = Math.min(range, 1.10D);
        }

        double sx = player.field_70165_t;
        double syFeet = player.field_70163_u;
        double sy = player.field_70163_u + player.field_70131_O * 0.54D;
        double sz = player.field_70161_v;
        double ex = sx + fx * safeDistance;
        double eyFeet = syFeet + fy * safeDistance;
        double ey = eyFeet + player.field_70131_O * 0.54D;
        double ez = sz + fz * safeDistance;

        float damage = computeLionsRequiemDamage(player, held, mode, scytheLike, greatAxeLike, chargeTicks, counterStrike);
        int hits = damageLionsRequiemPath(player, sx, sy, sz, ex, ey, ez, fx, fy, fz, width, damage, mode, scytheLike, greatAxeLike, chargeTicks, counterStrike);

        spawnLionsRequiemDashParticles(world, sx, sy, sz, ex, ey, ez, basis, width, mode, scytheLike, greatAxeLike, hits, chargeTicks, counterStrike);
        try {
            player.field_70143_R = 0.0F; // không tính sát thương rơi
            player.field_70159_w = fx * (counterStrike ? 0.26D : 0.20D);
            player.field_70181_x = fy * (counterStrike ? 0.26D : 0.20D);
            player.field_70179_y = fz * (counterStrike ? 0.26D : 0.20D);
            player.func_70634_a(ex, eyFeet, ez);
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        return hits;
    }

    private static double computeLionsRequiemRange(EntityPlayerMP player, int mode, boolean scythe, boolean greatAxe) {
        double out = mode > 0 ? 16.0D : 13.0D;
        if (scythe) out -= 0.50D;
        if (greatAxe) out -= 0.75D;
        if (mode >= 2) out += 1.0D;
        if (mode >= 3) out += 0.85D;

        // MASTERY / ASURA: nhân tầm theo mastery và trạng thái Asura.
        out *= TechniqueMasteryEffects.getRangeMultiplier(player, "lions_requiem");
        out *= AsuraModeController.getTransformedRangeMultiplier(player, "lions_requiem");

        return Math.max(5.0D, out);
    }

    private static double computeLionsRequiemWidth(EntityPlayerMP player, int mode, boolean scythe, boolean greatAxe) {
        double out = mode > 0 ? 2.05D : 1.65D;
        if (scythe) out += 0.18D;
        if (greatAxe) out += 0.12D;
        if (mode >= 2) out += 0.18D;
        if (mode >= 3) out += 0.14D;
        out *= TechniqueMasteryEffects.getWidthMultiplier(player, "lions_requiem");
        out *= AsuraModeController.getTransformedWidthMultiplier(player, "lions_requiem");
        return out;
    }

    private static float computeLionsRequiemDamage(EntityPlayerMP player, ItemStack held, int mode,
                                            boolean scythe, boolean greatAxe, int chargeTicks, boolean counterStrike) {
        float base = scythe ? computeScytheDamage(player, held, mode)
                : greatAxe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode);
        float mult = 1.85F;
        if (mode > 0) mult += 0.18F;
        if (mode >= 2) mult += 0.18F;
        if (mode >= 3) mult += 0.24F;
        if (scythe) mult += 0.06F;
        if (greatAxe) mult -= 0.03F;
        float chargeMult = getLionsRequiemChargeMultiplier(chargeTicks);
        if (counterStrike) chargeMult *= 1.35F;
        float out = base * mult * chargeMult;
        if (out < 10.0F) out = 10.0F;
        if (out > 12_000_000.0F) out = 12_000_000.0F;
        return out;
    }

    private static float getLionsRequiemChargeMultiplier(int chargeTicks) {
        int safe = Math.max(lionsRequiemMinChargeTicks(), Math.min(chargeTicks, lionsRequiemMaxChargeTicks()));
        float mainSpan = Math.max(1.0F, (float)(lionsRequiemFullChargeTicks() - lionsRequiemMinChargeTicks()));
        float main = (safe - lionsRequiemMinChargeTicks()) / mainSpan;
        if (main < 0.0F) main = 0.0F;
        if (main > 1.0F) main = 1.0F;
        float over = 0.0F;
        if (safe > lionsRequiemFullChargeTicks()) {
            float overSpan = Math.max(1.0F, (float)(lionsRequiemMaxChargeTicks() - lionsRequiemFullChargeTicks()));
            over = (safe - lionsRequiemFullChargeTicks()) / overSpan;
            if (over > 1.0F) over = 1.0F;
        }
        // 0.82x ở mức sạc tối thiểu; 1.55x khi sạc đầy; tối đa 1.75x khi quá sạc.
        return 0.82F + main * 0.73F + over * 0.20F;
    }

    private static int damageLionsRequiemPath(EntityPlayerMP player, double sx, double sy, double sz,
                                       double ex, double ey, double ez, double fx, double fy, double fz,
                                       double width, float damage, int mode, boolean scythe,
                                       boolean greatAxe, int chargeTicks, boolean counterStrike) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;

        double minX = Math.min(sx, ex) - width - 1.0D;
        double minY = Math.min(sy, ey) - width - 1.6D;
        double minZ = Math.min(sz, ez) - width - 1.0D;
        double maxX = Math.max(sx, ex) + width + 1.0D;
        double maxY = Math.max(sy, ey) + width + 1.6D;
        double maxZ = Math.max(sz, ez) + width + 1.0D;
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List list = world.func_72872_a(EntityLivingBase.class, bb);
        if (list == null || list.isEmpty()) return 0;

        double vx = ex - sx;
        double vy = ey - sy;
        double vz = ez - sz;
        double lenSq = vx * vx + vy * vy + vz * vz;
        if (lenSq < 0.0001D) return 0;

        Set<Integer> hitIds = new HashSet<Integer>();
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living.field_70128_L) continue;
            Integer id = living.func_145782_y();
            if (hitIds.contains(id)) continue;

            double cx = living.field_70165_t;
            double cy = living.field_70163_u + living.field_70131_O * 0.52D;
            double cz = living.field_70161_v;
            double t = ((cx - sx) * vx + (cy - sy) * vy + (cz - sz) * vz) / lenSq;
            if (t < -0.05D || t > 1.08D) continue;
            if (t < 0.0D) t = 0.0D;
            if (t > 1.0D) t = 1.0D;
            double px = sx + vx * t;
            double py = sy + vy * t;
            double pz = sz + vz * t;
            double dx = cx - px;
            double dy = cy - py;
            double dz = cz - pz;
            double reach = width + Math.max(0.36D, living.field_70130_N * 0.58D);
            if (dx * dx + dy * dy * 0.44D + dz * dz > reach * reach) continue;

            // Không để hit-cooldown cũ khiến skill bị "nhả không trúng".
            try { living.field_70172_ad = 0; } catch (Throwable ignored) {}
            boolean demonic = AsuraModeController.isTransformedTechnique(player);
            String type = demonic ? "hexasura_lions_requiem" : (mode > 0 ? "hexhaki_lions_requiem" : "hexlions_requiem");
            if (counterStrike) type += "_counter";
            if (dealDirectHakiDamage(player, living, damage, type)) {
                hitIds.add(id);
                hits++;
                if (counterStrike) {
                    HakiBleedController.applyBleed(player, living, damage, "lions_requiem");
                }
                living.field_70159_w = living.field_70159_w * 0.50D + fx * 0.18D;
                living.field_70181_x = living.field_70181_x * 0.45D + fy * 0.12D + 0.08D;
                living.field_70179_y = living.field_70179_y * 0.50D + fz * 0.18D;
                living.field_70133_I = true;
                spawnLionsRequiemImpactParticles(world, living, mode, scythe, greatAxe, chargeTicks, counterStrike);
                if (demonic) AsuraModeController.scheduleDemonicLionSever(player, living, damage, mode, counterStrike);
            }
        }
        return hits;
    }

    private static void spawnLionsRequiemChargeParticles(EntityPlayerMP player, int chargeTicks, int mode, boolean scythe, boolean greatAxe) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        World world = player.field_70170_p;
        double[] b = getLookBasis(player);
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];

        double progress = Math.max(0.03D, Math.min(1.0D, (double) chargeTicks / (double) lionsRequiemFullChargeTicks()));
        double overcharge = 0.0D;
        if (chargeTicks > lionsRequiemFullChargeTicks()) {
            overcharge = Math.min(1.0D, (double)(chargeTicks - lionsRequiemFullChargeTicks()) / (double)Math.max(1, lionsRequiemMaxChargeTicks() - lionsRequiemFullChargeTicks()));
        }
        boolean counterReady = chargeTicks >= AsuraModeController.getLionsCounterReadyTicks(player,
                TechniqueMasteryEffects.getLionsCounterReadyTicks(player, lionsRequiemCounterReadyTicks()));
        boolean full = chargeTicks >= lionsRequiemFullChargeTicks();

        int core = mode >= 3 ? 0xFFBA3A : 0xFFD750;
        int accent = mode >= 2 ? 0xFFF8C8 : 0xFFEE83;
        int dark = mode >= 3 ? 0x3C1200 : 0x513300;
        if (overcharge > 0.0D) {
            core = mode >= 3 ? 0xFF5C35 : 0xFFE46B;
            accent = 0xFFFFFF;
        }

        // Hex Lion charge: lion mask + mane.
        double chestX = player.field_70165_t + fx * (0.40D + progress * 0.26D);
        double chestY = player.field_70163_u + player.field_70131_O * 0.58D + fy * (0.22D);
        double chestZ = player.field_70161_v + fz * (0.40D + progress * 0.26D);
        int manePairs = 7 + (int) Math.floor(progress * 9.0D + overcharge * 4.0D);
        double maneRadius = 0.34D + progress * 0.34D + overcharge * 0.12D;
        for (int i = 0; i < manePairs; i++) {
            double a = Math.PI * 2.0D * i / (double) manePairs + progress * Math.PI * 1.8D;
            double ca = Math.cos(a);
            double sa = Math.sin(a);
            double x = chestX + (rx * ca * maneRadius) + (ux * sa * maneRadius);
            double y = chestY + (ry * ca * maneRadius) + (uy * sa * maneRadius);
            double z = chestZ + (rz * ca * maneRadius) + (uz * sa * maneRadius);
            String mane = (i & 1) == 0 ? "trail" : (counterReady ? "electric_spark" : "enchanted_hit");
            HexModernParticleAPI.spawnAtAlpha(world, mane, x, y, z, 1, 0.020D, 0.008D,
                    0.30D + progress * 0.24D + overcharge * 0.10D,
                    (i & 1) == 0 ? core : accent,
                    0.58D + progress * 0.12D, 14 + (full ? 3 : 0), true);
        }

        // Khuôn mặt lion: sáng trung tâm + mắt lệch hai bên.
        double faceX = player.field_70165_t + fx * (0.95D + progress * 0.55D);
        double faceY = player.field_70163_u + player.field_70131_O * 0.64D + fy * (0.45D + progress * 0.28D);
        double faceZ = player.field_70161_v + fz * (0.95D + progress * 0.55D);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", faceX, faceY, faceZ, 1, 0.0D, 0.0D,
                0.54D + progress * 0.38D + overcharge * 0.12D, accent, 0.34D + progress * 0.20D, 8, true);
        for (int eye = -1; eye <= 1; eye += 2) {
            HexModernParticleAPI.spawnAtAlpha(world, "glow", faceX + rx * eye * (0.10D + progress * 0.05D),
                    faceY + 0.03D, faceZ + rz * eye * (0.10D + progress * 0.05D),
                    1, 0.0D, 0.0D, 0.24D + progress * 0.08D, counterReady ? accent : dark,
                    0.80D, 10, true);
        }
        if (counterReady && (chargeTicks % 6) <= 1) {
            HexModernParticleAPI.spawnAtAlpha(world, full ? "sonic_boom" : "small_gust", faceX, faceY, faceZ, 1,
                    0.0D, 0.0D, full ? 0.92D + overcharge * 0.25D : 0.60D, core, 0.42D, 10, true);
        }

        // Khói nền nhẹ khi dùng haki (mode > 0).
        if (mode > 0) {
            HexModernParticleAPI.vanillaAt(world, "smoke", player.field_70165_t, player.field_70163_u + 0.82D, player.field_70161_v,
                    full ? 4 : 2, 0.22D + progress * 0.08D, 0.010D);
        }
    }

    private static void spawnLionsRequiemDashParticles(World world, double sx, double sy, double sz,
                                                double ex, double ey, double ez, double[] basis, double width,
                                                int mode, boolean scythe, boolean greatAxe, int hits,
                                                int chargeTicks, boolean counterStrike) {
        if (world == null || world.field_72995_K || basis == null || basis.length < 9) return;
        int core = mode >= 3 ? 0xFFBA3A : 0xFFD750;
        int accent = mode >= 2 ? 0xFFF8C8 : 0xFFEE83;
        if (counterStrike) {
            core = mode >= 3 ? 0xFF4A2E : 0xFFF06A;
            accent = 0xFFFFFF;
        }
        double charge = Math.min(1.0D, (double) chargeTicks / Math.max(1, lionsRequiemFullChargeTicks()));
        double rx = basis[3], ry = basis[4], rz = basis[5];
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Hai đường slash lệch nhau dọc theo đường dash.
        int steps = Math.max(10, (int) Math.ceil(dist * (2.5D + charge * 0.8D)));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) Math.max(1, steps);
            double x = sx + dx * t;
            double y = sy + dy * t;
            double z = sz + dz * t;
            // Hai đường chém lệch hai bên, tách rộng dần về cuối cú.
            double side = ((i & 1) == 0 ? -1.0D : 1.0D) * width * (0.18D + t * 0.30D);
            HexModernParticleAPI.spawnAtAlpha(world, "sweep", x + rx * side, y + ry * side, z + rz * side,
                    1, 0.020D, 0.006D, 0.52D + t * 0.20D + charge * 0.16D,
                    core, 0.58D + charge * 0.10D, 14 + (counterStrike ? 3 : 0), true);
            if ((i & 1) == 0) {
                HexModernParticleAPI.spawnAtAlpha(world, counterStrike ? "electric_spark" : "trail", x, y, z, 1,
                        0.015D, 0.004D, 0.26D + charge * 0.12D, accent, 0.56D, 14, true);
            }
        }

        // Flash ở điểm cuối dash.
        HexModernParticleAPI.spawnAtAlpha(world, "flash", ex, ey, ez, 1, 0.0D, 0.0D,
                (hits > 0 ? 1.28D : 0.86D) + charge * 0.28D + (counterStrike ? 0.30D : 0.0D), accent, 0.72D, 16, true);
        if (chargeTicks >= lionsRequiemFullChargeTicks() || counterStrike) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", ex, ey, ez, 1,
                    0.0D, 0.0D, 1.10D + charge * 0.35D + (counterStrike ? 0.25D : 0.0D), core, 0.52D, 14, true);
        }
    }

    private static void spawnLionsRequiemImpactParticles(World world, EntityLivingBase target, int mode, boolean scythe, boolean greatAxe, int chargeTicks, boolean counterStrike) {
        if (world == null || target == null || world.field_72995_K) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.56D;
        double z = target.field_70161_v;
        double charge = Math.min(1.0D, (double) chargeTicks / Math.max(1, lionsRequiemFullChargeTicks()));

        int core = mode >= 3 ? 0xFFBA3A : 0xFFD750;
        int accent = mode >= 2 ? 0xFFF8C8 : 0xFFEE83;
        if (counterStrike) {
            core = mode >= 3 ? 0xFF4A2E : 0xFFF06A;
            accent = 0xFFFFFF;
        }

        PacketSwordSkillImpactFX.send(world, x, y, z,
                4,
                impactTierForMode(mode),
                counterStrike ? 100 : 84,
                core,
                accent,
                counterStrike || chargeTicks >= lionsRequiemFullChargeTicks());

        HexModernParticleAPI.spawnAtAlpha(world, "flash", x, y, z, 1, 0.0D, 0.0D,
                1.34D + charge * 0.38D + (counterStrike ? 0.32D : 0.0D), accent, 0.88D, 16, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", x, y, z, counterStrike ? 2 : 1,
                0.0D, 0.0D, 1.12D + charge * 0.36D + (counterStrike ? 0.25D : 0.0D), core, 0.54D, 12, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sweep", x, y, z, counterStrike ? 3 : 2,
                0.14D, 0.016D, 0.94D + charge * 0.26D, core, 0.68D, 16, true);
        HexModernParticleAPI.vanillaAt(world, mode > 0 ? "magicCrit" : "crit", x, y, z,
                (scythe ? 10 : 8) + (int)(charge * 4.0D) + (counterStrike ? 4 : 0), 0.30D, 0.09D);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", x, y + 0.08D, z,
                Math.max(5, hitsForImpactBurst(mode) / 2) + (greatAxe ? 1 : 0) + (int)(charge * 3.0D) + (counterStrike ? 3 : 0),
                0.26D + charge * 0.08D, 0.05D);
    }

    private static int hitsForImpactBurst(int mode) {
        return mode >= 2 ? 14 : 10;
    }

    private static double[] getLionsRequiemBasis(EntityPlayer player, EntityLivingBase target) {
        if (player == null || target == null) return getDashBasis(player);
        double fx = target.field_70165_t - player.field_70165_t;
        double fy = (target.field_70163_u + target.field_70131_O * 0.52D) - (player.field_70163_u + player.field_70131_O * 0.52D);
        double fz = target.field_70161_v - player.field_70161_v;
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (len < 0.0001D) return getDashBasis(player);
        fx /= len; fy /= len; fz /= len;
        double rx, ry = 0.0D, rz;
        double horizontal = Math.sqrt(fx * fx + fz * fz);
        if (horizontal < 0.0001D) {
            double yaw = Math.toRadians(player.field_70177_z);
            rx = Math.cos(yaw);
            rz = Math.sin(yaw);
        } else {
            rx = fz / horizontal;
            rz = -fx / horizontal;
        }
        double ux = ry * fz - rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy - ry * fx;
        double upLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (upLen < 0.0001D) {
            ux = 0.0D; uy = 1.0D; uz = 0.0D;
        } else {
            ux /= upLen; uy /= upLen; uz /= upLen;
        }
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }
}
