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
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static final Map<EntityPlayerMP, TrichiliocosmSequence> ACTIVE_TRICHILIOCOSM = new WeakHashMap<EntityPlayerMP, TrichiliocosmSequence>();

    private static void spawnSixPathsStrikeParticles(World world, EntityLivingBase target, SixPathsSequence sequence, int strike) {
        if (world == null || target == null || sequence == null || world.field_72995_K) {
            return;
        }
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.52D;
        double tz = target.field_70161_v;
        int core = sequence.mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = sequence.mode >= 3 ? 0xFFFFFF : 0xD9FFFF;

        if (strike == 0) {
            double side = Math.max(0.65D, target.field_70130_N * 0.70D);
            spawnFxLine(world, "trail", tx - sequence.rx * side - sequence.ux * 0.20D, ty - sequence.ry * side - sequence.uy * 0.20D,
                    tz - sequence.rz * side - sequence.uz * 0.20D, tx + sequence.rx * side + sequence.ux * 0.34D,
                    ty + sequence.ry * side + sequence.uy * 0.34D, tz + sequence.rz * side + sequence.uz * 0.34D,
                    8, core, 0.48D, 0.72D, 13);
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", tx, ty, tz, 1, 0.0D, 0.0D, 0.72D, accent, 0.50D, 10, true);
        } else {
            double crossAngle = getSixPathsCrossAngle(strike);
            double cos = Math.cos(crossAngle);
            double sin = Math.sin(crossAngle);
            double sx = sequence.rx * cos + sequence.ux * sin;
            double sy = sequence.ry * cos + sequence.uy * sin;
            double sz = sequence.rz * cos + sequence.uz * sin;
            double half = Math.max(0.95D, target.field_70130_N * 0.85D + target.field_70131_O * 0.32D);
            double depthOffset = (strike - 3.0D) * 0.035D;
            double px = tx + sequence.fx * depthOffset;
            double py = ty + sequence.fy * depthOffset;
            double pz = tz + sequence.fz * depthOffset;
            spawnFxLine(world, (strike & 1) == 0 ? "sweep" : "trail",
                    px - sx * half, py - sy * half, pz - sz * half,
                    px + sx * half, py + sy * half, pz + sz * half,
                    10, (strike & 1) == 0 ? core : accent, 0.58D + strike * 0.035D, 0.78D, 15);
            if (strike == sequence.strikeCount - 1) {
                HexModernParticleAPI.spawnAtAlpha(world, "flash", tx, ty, tz, 1, 0.0D, 0.0D, 1.08D, accent, 0.76D, 12, true);
            }
        }
        HexModernParticleAPI.vanillaAt(world, "magicCrit", tx, ty, tz, 4 + strike, 0.14D, 0.05D);
    }

    private static double getSixPathsCrossAngle(int strike) {
        switch (strike) {
            case 1: return 0.0D;
            case 2: return Math.PI / 2.0D;
            case 3: return Math.PI / 4.0D;
            case 4: return -Math.PI / 4.0D;
            case 5: return Math.PI / 8.0D;
            case 6: return -Math.PI / 8.0D;
            case 7: return Math.PI * 0.375D;
            case 8: return -Math.PI * 0.375D;
            default: return Math.PI / 2.0D;
        }
    }

    private static void spawnSixPathsHookStarterParticles(World world, SixPathsSequence sequence, int hits) {
        if (world == null || world.field_72995_K || sequence == null) {
            return;
        }
        int core = sequence.mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = sequence.mode >= 3 ? 0xFFFFFF : 0xD9FFFF;
        int points = 16;
        double hookSide = Math.min(2.25D, sequence.radius * 0.38D);
        double hookUp = Math.min(1.15D, sequence.radius * 0.18D);

        // A short hooked wind trail from the origin to the center.
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double forward = t;
            double arc = Math.sin(Math.PI * t);
            double side = Math.sin(Math.PI * t * 1.45D) * hookSide * (1.0D - t * 0.30D);
            double rise = arc * hookUp;
            double x = sequence.originX + (sequence.centerX - sequence.originX) * forward + sequence.rx * side;
            double y = sequence.originY + (sequence.centerY - sequence.originY) * forward + sequence.ry * side + sequence.ux * rise;
            double z = sequence.originZ + (sequence.centerZ - sequence.originZ) * forward + sequence.rz * side + sequence.uz * rise;
            HexModernParticleAPI.spawnAtAlpha(world, (i % 3 == 0) ? "sweep" : "trail", x, y, z, 1,
                    0.015D, 0.004D, 0.42D + t * 0.22D, (i % 3 == 0) ? accent : core, 0.70D, 14, true);
        }

        // Hook impact bloom at the center.
        HexModernParticleAPI.spawnAtAlpha(world, "flash", sequence.centerX, sequence.centerY, sequence.centerZ, 1, 0.0D, 0.0D, hits > 0 ? 0.94D : 0.68D, accent, 0.62D, 12, true);
    }

    private static void spawnSixPathsCrossSlashParticles(World world, SixPathsSequence sequence, int strike, int hits) {
        if (world == null || world.field_72995_K || sequence == null || strike <= 0) {
            return;
        }
        int core = sequence.mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = sequence.mode >= 3 ? 0xFFFFFF : 0xD9FFFF;
        double crossAngle = getSixPathsCrossAngle(strike);
        double cos = Math.cos(crossAngle);
        double sin = Math.sin(crossAngle);
        double lx = sequence.rx * cos + sequence.ux * sin;
        double ly = sequence.ry * cos + sequence.uy * sin;
        double lz = sequence.rz * cos + sequence.uz * sin;
        double half = sequence.radius * (0.72D + strike * 0.035D);

        // One slash line per strike, layered along the forward axis.
        double depthOffset = (strike - 3.0D) * 0.09D;
        double cx = sequence.centerX + sequence.fx * depthOffset;
        double cy = sequence.centerY + sequence.fy * depthOffset;
        double cz = sequence.centerZ + sequence.fz * depthOffset;
        spawnFxLine(world, (strike & 1) == 0 ? "sweep" : "trail",
                cx - lx * half, cy - ly * half, cz - lz * half,
                cx + lx * half, cy + ly * half, cz + lz * half,
                14, (strike & 1) == 0 ? core : accent, 0.66D, 0.80D, 17);
        HexModernParticleAPI.spawnAtAlpha(world, strike == sequence.strikeCount - 1 ? "sonic_boom" : "small_gust",
                cx, cy, cz, 1, 0.0D, 0.0D, strike == sequence.strikeCount - 1 ? 1.16D : 0.66D,
                strike == sequence.strikeCount - 1 ? accent : core, strike == sequence.strikeCount - 1 ? 0.58D : 0.38D, 12, true);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", cx, cy, cz, hits > 0 ? 8 + strike * 2 : 4, 0.18D + strike * 0.025D, 0.045D);
    }

    private static void playSixPathsFollowupSound(World world, SixPathsSequence sequence, int strike, int hits) {
        if (world == null || sequence == null) {
            return;
        }
        world.func_72908_a(sequence.centerX, sequence.centerY, sequence.centerZ,
                strike == sequence.strikeCount - 1 ? "hexcolortext:haki.hit_heavy" : "hexcolortext:haki.sweep",
                strike == sequence.strikeCount - 1 ? 0.92F : 0.48F + strike * 0.045F,
                strike == sequence.strikeCount - 1 ? 0.74F : 1.18F - strike * 0.07F);
        if (hits <= 0 && strike < sequence.strikeCount - 1) {
            world.func_72908_a(sequence.centerX, sequence.centerY, sequence.centerZ, "random.orb", 0.12F, 1.55F - strike * 0.06F);
        }
    }

    private static void spawnSixPathsChargeParticles(EntityPlayerMP player, int chargeTicks, int mode) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        World world = player.field_70170_p;
        double[] b = getLookBasis(player);
        if (b == null || b.length < 9) {
            return;
        }
        double progress = Math.max(0.03D, Math.min(1.0D, (double) chargeTicks / sixPathsFullChargeTicks()));
        double overcharge = 0.0D;
        if (chargeTicks > sixPathsFullChargeTicks()) {
            overcharge = Math.min(1.0D, (double) (chargeTicks - sixPathsFullChargeTicks())
                    / Math.max(1, sixPathsMaxChargeTicks() - sixPathsFullChargeTicks()));
        }
        int core = mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = mode >= 3 ? 0xFFFFFF : 0xD9FFFF;
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];
        double cx = player.field_70165_t + fx * (1.05D + progress * 0.55D);
        double cy = player.field_70163_u + player.field_70131_O * 0.60D + fy * (0.55D + progress * 0.30D);
        double cz = player.field_70161_v + fz * (1.05D + progress * 0.55D);
        double radius = 0.28D + progress * 0.62D + overcharge * 0.14D;

        // The charge is drawn as floating crossing strokes.
        int visibleCuts = Math.max(1, Math.min(6, 1 + (int) Math.floor(progress * 6.0D)));
        for (int i = 0; i < visibleCuts; i++) {
            double a = Math.PI * i / 6.0D + progress * 0.20D;
            double cos = Math.cos(a), sin = Math.sin(a);
            double sx = rx * cos + ux * sin;
            double sy = ry * cos + uy * sin;
            double sz = rz * cos + uz * sin;
            spawnFxLine(world, (i & 1) == 0 ? "trail" : "sweep",
                    cx - sx * radius, cy - sy * radius, cz - sz * radius,
                    cx + sx * radius, cy + sy * radius, cz + sz * radius,
                    4, (i & 1) == 0 ? core : accent, 0.20D + progress * 0.10D, 0.58D, 12);
        }
        if (chargeTicks >= sixPathsMinChargeTicks() && (chargeTicks % 6) <= 2) {
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", cx, cy, cz, 1, 0.0D, 0.0D, 0.50D + progress * 0.30D, core, 0.42D, 10, true);
        }
        if (chargeTicks >= sixPathsFullChargeTicks() && (chargeTicks % 8) <= 2) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", cx, cy, cz, 1, 0.0D, 0.0D, 0.82D + overcharge * 0.25D, accent, 0.36D, 10, true);
        }
    }

    private static void spawnSixPathsReleaseParticles(World world, double cx, double cy, double cz, double[] b,
                                                      double radius, int mode, int chargeTicks, int hits) {
        if (world == null || world.field_72995_K || b == null || b.length < 9) {
            return;
        }
        int core = mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = mode >= 3 ? 0xFFFFFF : 0xD9FFFF;
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];
        double charge = Math.min(1.0D, (double) chargeTicks / Math.max(1, sixPathsFullChargeTicks()));
        for (int i = 0; i < 6; i++) {
            double a = (Math.PI * i) / 6.0D;
            double cos = Math.cos(a), sin = Math.sin(a);
            double sx = rx * cos + ux * sin;
            double sy = ry * cos + uy * sin;
            double sz = rz * cos + uz * sin;
            double depth = (i - 2.5D) * 0.10D;
            double px = cx + fx * depth, py = cy + fy * depth, pz = cz + fz * depth;
            spawnFxLine(world, (i & 1) == 0 ? "sweep" : "trail", px - sx * radius, py - sy * radius, pz - sz * radius,
                    px + sx * radius, py + sy * radius, pz + sz * radius,
                    12 + (int) (charge * 5.0D), (i & 1) == 0 ? core : accent, 0.58D + charge * 0.22D, 0.78D, 18);
        }
        HexModernParticleAPI.spawnAtAlpha(world, "flash", cx, cy, cz, 2, 0.04D, 0.0D, 1.30D + charge * 0.35D, accent, 0.82D, 16, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", cx, cy, cz, chargeTicks >= sixPathsFullChargeTicks() ? 2 : 1, 0.0D, 0.0D, 1.18D + charge * 0.30D, core, 0.55D, 14, true);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", cx, cy, cz, hits > 0 ? 28 : 16, radius * 0.10D, 0.055D);
    }

    private static void spawnSixPathsImpactParticles(World world, EntityLivingBase target, int mode) {
        if (world == null || target == null || world.field_72995_K) {
            return;
        }
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.55D;
        double tz = target.field_70161_v;
        int core = mode >= 3 ? 0xFF385D : 0x8DEBFF;
        int accent = mode >= 3 ? 0xFFFFFF : 0xD9FFFF;
        PacketSwordSkillImpactFX.send(world, tx, ty, tz, 5, impactTierForMode(mode), 96, core, accent, true);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", tx, ty, tz, 1, 0.0D, 0.0D, 1.30D, accent, 0.82D, 15, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sweep", tx, ty, tz, 2, 0.18D, 0.018D, 0.96D, core, 0.70D, 16, true);
        HexModernParticleAPI.vanillaAt(world, "magicCrit", tx, ty, tz, 10, 0.30D, 0.09D);
    }

    private static int performTrichiliocosm(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                            boolean axe, int chargeTicks) {
        if (player == null || player.field_70170_p == null) {
            return 0;
        }
        World world = player.field_70170_p;
        double[] b = getDashBasis(player);
        if (b == null || b.length < 9) {
            return 0;
        }
        double progress = Math.min(1.0D, (double) chargeTicks / Math.max(1, trichiliocosmFullChargeTicks()));
        double overcharge = 0.0D;
        if (chargeTicks > trichiliocosmFullChargeTicks()) {
            overcharge = Math.min(1.0D, (double) (chargeTicks - trichiliocosmFullChargeTicks())
                    / Math.max(1, trichiliocosmMaxChargeTicks() - trichiliocosmFullChargeTicks()));
        }

        double fx = b[0], fy = b[1], fz = b[2];
        double baseRange = 25.0D + 6.0D * progress + 2.0D * overcharge;
        double baseRadius = 3.4D + 0.55D * progress + 0.25D * overcharge;
        double range = baseRange
                * TechniqueMasteryEffects.getRangeMultiplier(player, "trichiliocosm")
                * AsuraModeController.getTransformedRangeMultiplier(player, "trichiliocosm");
        double radius = baseRadius
                * TechniqueMasteryEffects.getWidthMultiplier(player, "trichiliocosm")
                * AsuraModeController.getTransformedWidthMultiplier(player, "trichiliocosm");
        double dashDistance = findSafePhoenixDashDistance(player, fx, fy, fz, range);
        if (dashDistance < 0.35D) {
            dashDistance = 0.0D;
        } else if (dashDistance < 1.25D) {
            dashDistance = Math.min(range, 1.25D);
        }

        double startX = player.field_70165_t;
        double startY = player.field_70163_u + player.field_70131_O * 0.52D;
        double startZ = player.field_70161_v;
        double endX = player.field_70165_t + fx * dashDistance;
        double endFeetY = player.field_70163_u + fy * dashDistance;
        double endY = endFeetY + player.field_70131_O * 0.52D;
        double endZ = player.field_70161_v + fz * dashDistance;
        int tier = getDragonRisingTier(player, held, mode, scythe);
        float damage = computeTrichiliocosmDamage(player, held, mode, scythe, axe, chargeTicks);
        List<Integer> targetIds = collectSixPathsTargets(player, startX, startY, startZ, b, dashDistance + 4.0D, radius);
        TrichiliocosmSequence sequence = new TrichiliocosmSequence(player, startX, startY, startZ, endX, endY, endZ,
                b, dashDistance + 4.0D, radius, mode, tier, chargeTicks, damage, targetIds);

        int openingHits = executeTrichiliocosmStrike(player, sequence, 0);
        spawnTrichiliocosmDashParticles(world, sequence, openingHits);
        syncTrichiliocosmWeaponOrbit(player, 2, chargeTicks, ((sequence.strikeCount - 1) * sequence.strikeInterval) + 8 + 4);
        // The follow-up strikes are run server-side by tickTrichiliocosm.
        synchronized (ACTIVE_TRICHILIOCOSM) {
            ACTIVE_TRICHILIOCOSM.put(player, sequence);
        }
        try {
            player.field_70143_R = 0.0F;
            player.field_70159_w = fx * 0.20D;
            player.field_70181_x = fy * 0.18D;
            player.field_70179_y = fz * 0.20D;
            player.func_70634_a(endX, endFeetY, endZ);
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        return openingHits;
    }

    private static float computeTrichiliocosmDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                                    boolean axe, int chargeTicks) {
        float base = scythe ? computeScytheDamage(player, held, mode) : axe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode);
        float charge = Math.min(1.0F, (float) chargeTicks / Math.max(1, trichiliocosmFullChargeTicks()));
        float over = 0.0F;
        if (chargeTicks > trichiliocosmFullChargeTicks()) {
            over = Math.min(1.0F, (float) (chargeTicks - trichiliocosmFullChargeTicks())
                    / Math.max(1, trichiliocosmMaxChargeTicks() - trichiliocosmFullChargeTicks()));
        }
        float mult = 2.65F + charge * 1.05F + over * 0.50F;
        if (scythe) mult += 0.08F;
        if (axe) mult -= 0.05F;
        float out = base * mult;
        if (out < 20.0F) out = 20.0F;
        if (out > 2.2E07F) out = 2.2E07F;
        return out;
    }

    public static void tickTrichiliocosm(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        TrichiliocosmSequence sequence;
        synchronized (ACTIVE_TRICHILIOCOSM) {
            sequence = ACTIVE_TRICHILIOCOSM.get(player);
        }
        if (sequence == null) {
            return;
        }
        if (player.field_70128_L || player.field_71093_bK != sequence.dimension) {
            removeTrichiliocosmSequence(player);
            return;
        }

        long age = player.field_70170_p.func_82737_E() - sequence.startTick;
        if (age < 0L) {
            removeTrichiliocosmSequence(player);
            return;
        }

        // Fire the next strike once its interval has elapsed.
        if (sequence.nextStrike < sequence.strikeCount && age >= (long) sequence.nextStrike * sequence.strikeInterval) {
            int strike = sequence.nextStrike;
            int hits = executeTrichiliocosmStrike(player, sequence, strike);
            spawnTrichiliocosmFollowupParticles(player.field_70170_p, sequence, strike, hits);
            playTrichiliocosmFollowupSound(player.field_70170_p, sequence, strike, hits);
            sequence.nextStrike++;
        }

        try {
            player.field_70143_R = 0.0F;
        } catch (Throwable ignored) {
        }

        long finishAt = (long) (sequence.strikeCount - 1) * sequence.strikeInterval + 8L;
        if (age >= finishAt) {
            removeTrichiliocosmSequence(player);
        }
    }

    private static void removeTrichiliocosmSequence(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        synchronized (ACTIVE_TRICHILIOCOSM) {
            ACTIVE_TRICHILIOCOSM.remove(player);
        }
    }

}
