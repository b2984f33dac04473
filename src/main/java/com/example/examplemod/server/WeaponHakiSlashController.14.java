package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/**
 * Trichiliocosm strike execution, per-strike damage weights, and the particle and sound
 * output of the trichiliocosm sequence.
 */
public final class WeaponHakiSlashController {

    private static int executeTrichiliocosmStrike(EntityPlayerMP player, TrichiliocosmSequence sequence, int strike) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;
        World world = player.field_70170_p;
        int hits = 0;
        boolean finalStrike = strike >= sequence.strikeCount - 1;
        String type = sequence.asuraVariant
                ? "hexasura_nine_worlds_collapse_" + (strike + 1)
                : getTrichiliocosmDamageType(sequence.tier) + "_" + (strike + 1);
        for (int i = 0; i < sequence.targetIds.size(); i++) {
            Integer id = sequence.targetIds.get(i);
            if (id == null) continue;
            Entity entity = null;
            try { entity = world.func_73045_a(id.intValue()); } catch (Throwable ignored) {}
            if (!(entity instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) entity;
            if (target == player || target.field_70128_L) continue;
            double checkX = target.field_70165_t - sequence.originX;
            double checkY = target.field_70163_u + target.field_70131_O * 0.5D - sequence.originY;
            double checkZ = target.field_70161_v - sequence.originZ;
            double limit = sequence.range + sequence.width + 5.0D;
            if (checkX * checkX + checkY * checkY + checkZ * checkZ > limit * limit) continue;
            try {
                target.field_70172_ad = 0;
                target.field_70737_aN = 0;
            } catch (Throwable ignored) {}
            float damage = sequence.totalDamage * getTrichiliocosmStrikeWeight(sequence, strike);
            if (damage < 1.0F) damage = 1.0F;
            if (dealDirectHakiDamage(player, target, damage, type)) {
                hits++;
                sequence.totalSuccessfulStrikes++;
                if (!finalStrike) {
                    double pullDampen = sequence.asuraVariant ? 0.06D : 0.12D;
                    target.field_70159_w *= pullDampen;
                    target.field_70181_x = sequence.asuraVariant ? 0.035D : 0.08D;
                    target.field_70179_y *= pullDampen;
                } else {
                    target.field_70159_w = target.field_70159_w * 0.20D + sequence.fx * (sequence.asuraVariant ? 0.62D : 0.48D);
                    target.field_70181_x = target.field_70181_x * 0.18D + (sequence.asuraVariant ? 0.24D : 0.12D);
                    target.field_70179_y = target.field_70179_y * 0.20D + sequence.fz * (sequence.asuraVariant ? 0.62D : 0.48D);
                }
                target.field_70133_I = true;
                spawnTrichiliocosmTargetParticles(world, target, sequence, strike);
            }
        }
        if (sequence.asuraVariant && finalStrike) hits += damageNineWorldsCollapse(player, sequence);
        return hits;
    }

    private static float getTrichiliocosmStrikeWeight(TrichiliocosmSequence sequence, int strike) {
        if (sequence != null && sequence.asuraVariant) {
            float[] weights = new float[]{0.075F, 0.080F, 0.085F, 0.090F, 0.100F, 0.110F, 0.120F, 0.140F, 0.200F};
            int index = Math.max(0, Math.min(weights.length - 1, strike));
            return weights[index];
        }
        switch (strike) {
            case 0: return 0.18F;
            case 1: return 0.22F;
            case 2: return 0.25F;
            default: return 0.55F;
        }
    }

    private static int damageNineWorldsCollapse(EntityPlayerMP player, TrichiliocosmSequence sequence) {
        if (player == null || player.field_70170_p == null || sequence == null) return 0;
        World world = player.field_70170_p;
        double radius = Math.max(3.4D, sequence.width * 1.32D);
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                sequence.endX - radius, sequence.endY - radius * 0.78D, sequence.endZ - radius,
                sequence.endX + radius, sequence.endY + radius * 0.78D, sequence.endZ + radius
        );
        List list = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        float finalDamage = Math.max(1.0F, sequence.totalDamage * 0.24F);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) obj;
                if (target == player || target.field_70128_L) continue;
                double dx = target.field_70165_t - sequence.endX;
                double dy = target.field_70163_u + target.field_70131_O * 0.5D - sequence.endY;
                double dz = target.field_70161_v - sequence.endZ;
                if (dx * dx + dy * dy * 0.42D + dz * dz > radius * radius) continue;
                try {
                    target.field_70172_ad = 0;
                    target.field_70737_aN = 0;
                } catch (Throwable ignored) {}
                if (dealDirectHakiDamage(player, target, finalDamage, "hexasura_nine_worlds_collapse_final")) {
                    hits++;
                    double len = Math.sqrt(dx * dx + dz * dz);
                    if (len < 0.001D) len = 1.0D;
                    target.field_70159_w = target.field_70159_w * 0.18D - (dx / len) * 0.34D;
                    target.field_70181_x = Math.max(target.field_70181_x, 0.52D);
                    target.field_70179_y = target.field_70179_y * 0.18D - (dz / len) * 0.34D;
                    target.field_70133_I = true;
                }
            }
        }
        int[] c = getTrichiliocosmColors(sequence.tier);
        PacketSwordSkillImpactFX.send(world, sequence.endX, sequence.endY, sequence.endZ,
                7, Math.max(3, sequence.tier), hits > 0 ? 128 : 96, c[0], c[1], true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", sequence.endX, sequence.endY, sequence.endZ, 3, 0.040D, 0.0D, 2.45D, c[1], 0.78D, 18, true);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", sequence.endX, sequence.endY, sequence.endZ, 2, 0.050D, 0.0D, 2.30D, c[2], 0.92D, 18, true);
        world.func_72908_a(sequence.endX, sequence.endY, sequence.endZ, "hexcolortext:haki.hit_heavy", 1.42F, 0.46F);
        return hits;
    }

    private static String getTrichiliocosmDamageType(int tier) {
        switch (tier) {
            case 1: return "hexhaki_trichiliocosm_armament";
            case 2: return "hexhaki_trichiliocosm_hardening";
            case 3: return "hexhaki_trichiliocosm_ryuo";
            case 4: return "hexhaki_trichiliocosm_conqueror";
            case 5: return "hexhaki_trichiliocosm_hakai";
            default: return "hex_trichiliocosm";
        }
    }

    private static int[] getTrichiliocosmColors(int tier) {
        switch (tier) {
            case 1: return new int[]{0x16131A, 0x7E57C2, 0xD9D4E6};
            case 2: return new int[]{0x020203, 0xF4F6FF, 0x5C6473};
            case 3: return new int[]{0x63FFF2, 0xE8FFFF, 0x2878FF};
            case 4: return new int[]{0x0A0208, 0xFF294A, 0xA538FF};
            case 5: return new int[]{0x1B001F, 0xD558FF, 0x5B16FF};
            default: return new int[]{0xDDF8FF, 0xFFFFFF, 0x72C8D8};
        }
    }

    private static void spawnTrichiliocosmChargeParticles(EntityPlayerMP player, int chargeTicks, int tier) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        World world = player.field_70170_p;
        double[] b = getLookBasis(player);
        if (b == null || b.length < 9) return;
        double t = Math.max(0.02D, Math.min(1.0D, ((double) chargeTicks) / ((double) trichiliocosmFullChargeTicks())));
        double overcharge = chargeTicks <= trichiliocosmFullChargeTicks()
                ? 0.0D
                : Math.min(1.0D, ((double) (chargeTicks - trichiliocosmFullChargeTicks())) / ((double) Math.max(1, trichiliocosmMaxChargeTicks() - trichiliocosmFullChargeTicks())));
        int[] c = getTrichiliocosmColors(tier);
        int core = c[0];
        int hot = c[1];
        int accent = c[2];
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];
        double cx = player.field_70165_t + fx * (1.05D + t * 0.72D);
        double cy = player.field_70163_u + player.field_70131_O * 0.60D + fy * (0.45D + t * 0.30D);
        double cz = player.field_70161_v + fz * (1.05D + t * 0.72D);
        double radius = 0.30D + t * 0.82D + overcharge * 0.20D;
        int visibleBlades = t < 0.34D ? 1 : (t < 0.72D ? 2 : 3);
        for (int blade = 0; blade < visibleBlades; blade++) {
            double a = Math.PI * 2.0D * ((double) blade / 3.0D) + t * 0.36D;
            double ca = Math.cos(a);
            double sa = Math.sin(a);
            double vx = rx * ca + ux * sa;
            double vy = ry * ca + uy * sa;
            double vz = rz * ca + uz * sa;
            String particle = tier == 5 ? "sculk_charge" : (tier >= 4 ? "electric_spark" : (tier >= 3 ? "trail" : "sweep"));
            spawnFxLine(world, particle,
                    cx - vx * radius, cy - vy * radius, cz - vz * radius,
                    cx + vx * radius, cy + vy * radius, cz + vz * radius,
                    5 + (int) (t * 4.0D), blade == 1 ? hot : (blade == 2 ? accent : core), 0.24D + t * 0.16D, 0.64D, 14);
        }
        if (t >= 0.72D) {
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2.0D * ((double) i / 8.0D) + t * 0.40D;
                double px = cx + rx * Math.cos(a) * radius + ux * Math.sin(a) * radius;
                double py = cy + ry * Math.cos(a) * radius + uy * Math.sin(a) * radius;
                double pz = cz + rz * Math.cos(a) * radius + uz * Math.sin(a) * radius;
                HexModernParticleAPI.spawnAtAlpha(world, "trail", px, py, pz, 1, 0.010D, 0.003D, 0.24D + t * 0.12D, accent, 0.46D, 12, true);
            }
        }
        if (chargeTicks >= trichiliocosmFullChargeTicks()) {
            spawnFxLine(world, tier >= 4 ? "electric_spark" : "trail",
                    cx - fx * 0.45D, cy - fy * 0.45D, cz - fz * 0.45D,
                    cx + fx * (1.75D + overcharge * 0.65D), cy + fy * (1.75D + overcharge * 0.65D), cz + fz * (1.75D + overcharge * 0.65D),
                    10, hot, 0.34D + overcharge * 0.10D, 0.70D, 14);
        }
        if (tier == 0) {
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", cx, cy, cz, 1, 0.0D, 0.0D, 0.48D + t * 0.34D, accent, 0.40D, 10, true);
        } else if (tier <= 2) {
            HexModernParticleAPI.vanillaAt(world, "largesmoke", cx, cy, cz, 3 + tier, radius * 0.18D, 0.008D);
            HexModernParticleAPI.spawnAtAlpha(world, "enchanted_hit", cx, cy, cz, 2, 0.10D, 0.008D, 0.46D + t * 0.28D, hot, 0.54D, 12, true);
        } else if (tier == 3) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", cx, cy, cz, 1, 0.0D, 0.0D, 0.58D + t * 0.44D, hot, 0.34D, 10, true);
        } else if (tier == 4) {
            HexModernParticleAPI.spawnAtAlpha(world, "flash", cx, cy, cz, 1, 0.0D, 0.0D, 0.62D + t * 0.40D, hot, 0.34D, 9, true);
            HexModernParticleAPI.vanillaAt(world, "smoke", cx, cy, cz, 4, radius * 0.16D, 0.006D);
        } else {
            HexModernParticleAPI.spawnAtAlpha(world, "sculk_soul", cx, cy, cz, 2, 0.10D, 0.008D, 0.62D + t * 0.38D, hot, 0.50D, 14, true);
            HexModernParticleAPI.spawnAtAlpha(world, "reverse_portal", cx, cy, cz, 2, 0.12D, 0.008D, 0.48D + t * 0.28D, accent, 0.46D, 14, true);
        }
        if (chargeTicks >= trichiliocosmFullChargeTicks() && (chargeTicks % 8) <= 1) {
            HexModernParticleAPI.spawnAtAlpha(world, "flash", cx, cy, cz, 1, 0.0D, 0.0D, 1.05D + overcharge * 0.34D, hot, 0.60D, 12, true);
        }
    }

    private static void spawnTrichiliocosmDashParticles(World world, TrichiliocosmSequence sequence, int hits) {
        if (world == null || world.field_72995_K || sequence == null) return;
        int[] c = getTrichiliocosmColors(sequence.tier);
        int core = c[0];
        int hot = c[1];
        int accent = c[2];
        double dx = sequence.endX - sequence.originX;
        double dy = sequence.endY - sequence.originY;
        double dz = sequence.endZ - sequence.originZ;
        String particle = sequence.tier == 5 ? "sculk_charge" : (sequence.tier >= 4 ? "electric_spark" : (sequence.tier >= 3 ? "trail" : "sweep"));
        for (int blade = -1; blade <= 1; blade++) {
            double side = blade * sequence.width * 0.28D;
            double up = blade == 0 ? 0.0D : -blade * sequence.width * 0.13D;
            double sx = sequence.originX + sequence.rx * side + sequence.ux * up;
            double sy = sequence.originY + sequence.ry * side + sequence.uy * up;
            double sz = sequence.originZ + sequence.rz * side + sequence.uz * up;
            double ex = sequence.endX + sequence.rx * side + sequence.ux * up;
            double ey = sequence.endY + sequence.ry * side + sequence.uy * up;
            double ez = sequence.endZ + sequence.rz * side + sequence.uz * up;
            spawnFxLine(world, particle, sx, sy, sz, ex, ey, ez, 18, blade == 0 ? hot : (blade < 0 ? core : accent), 0.56D, 0.74D, 17);
        }
        HexModernParticleAPI.spawnAtAlpha(world, "flash", sequence.endX, sequence.endY, sequence.endZ, 1, 0.0D, 0.0D, hits > 0 ? 1.75D : 1.20D, hot, 0.78D, 15, true);
        if (sequence.tier >= 3) HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", sequence.endX, sequence.endY, sequence.endZ, sequence.tier >= 4 ? 2 : 1, 0.0D, 0.0D, 1.45D, sequence.tier == 5 ? accent : hot, 0.56D, 14, true);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", sequence.endX, sequence.endY, sequence.endZ, hits > 0 ? 24 : 12, sequence.width * 0.12D, 0.05D);
    }

    private static void spawnTrichiliocosmFollowupParticles(World world, TrichiliocosmSequence sequence, int strike, int hits) {
        if (world == null || world.field_72995_K || sequence == null || strike <= 0) return;
        int[] c = getTrichiliocosmColors(sequence.tier);
        int core = c[0];
        int hot = c[1];
        int accent = c[2];
        double angle;
        if (sequence.asuraVariant) {
            double[] nineWorldAngles = new double[]{0.00D, 0.18D, -0.18D, 0.34D, -0.34D, 0.08D, -0.08D, 0.50D, 0.00D};
            int angleIndex = Math.max(0, Math.min(nineWorldAngles.length - 1, strike));
            angle = Math.PI * nineWorldAngles[angleIndex];
        } else {
            angle = strike == 1 ? Math.PI * 0.22D : (strike == 2 ? -Math.PI * 0.22D : Math.PI * 0.50D);
        }
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        double vx = sequence.rx * ca + sequence.ux * sa;
        double vy = sequence.ry * ca + sequence.uy * sa;
        double vz = sequence.rz * ca + sequence.uz * sa;
        boolean finalStrike = strike == sequence.strikeCount - 1;
        double half = sequence.width * (finalStrike ? (sequence.asuraVariant ? 2.05D : 1.75D) : (sequence.asuraVariant ? 1.12D + strike * 0.055D : 1.28D));
        String particle = sequence.tier == 5 ? "sculk_charge" : (sequence.tier >= 4 ? "electric_spark" : (sequence.tier >= 3 ? "trail" : "sweep"));
        spawnFxLine(world, particle,
                sequence.endX - vx * half, sequence.endY - vy * half, sequence.endZ - vz * half,
                sequence.endX + vx * half, sequence.endY + vy * half, sequence.endZ + vz * half,
                16, strike == 1 ? core : (strike == 2 ? accent : hot), 0.82D, 0.84D, 18);
        if (finalStrike) {
            String burst = sequence.tier == 5 ? "sculk_soul" : (sequence.tier >= 3 ? "sonic_boom" : "large_smoke");
            HexModernParticleAPI.spawnAtAlpha(world, burst, sequence.endX, sequence.endY, sequence.endZ, sequence.tier >= 4 ? 3 : 2, 0.060D, 0.0D, 2.05D, hot, 0.66D, 18, true);
            HexModernParticleAPI.spawnAtAlpha(world, "flash", sequence.endX, sequence.endY, sequence.endZ, 2, 0.030D, 0.0D, 2.10D, accent, 0.88D, 16, true);
            HexModernParticleAPI.vanillaAt(world, "hugeexplosion", sequence.endX, sequence.endY, sequence.endZ, hits > 0 ? 2 : 1, 0.10D, 0.0D);
        }
    }

    private static void spawnTrichiliocosmTargetParticles(World world, EntityLivingBase target, TrichiliocosmSequence sequence, int strike) {
        if (world == null || world.field_72995_K || target == null || sequence == null) return;
        int[] c = getTrichiliocosmColors(sequence.tier);
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.54D;
        double z = target.field_70161_v;
        boolean finalStrike = strike == sequence.strikeCount - 1;
        if (finalStrike) PacketSwordSkillImpactFX.send(world, x, y, z, sequence.asuraVariant ? 7 : 6, sequence.tier, sequence.asuraVariant ? 118 : 100, c[0], c[1], true);
        HexModernParticleAPI.spawnAtAlpha(world, finalStrike ? "flash" : "sweep", x, y, z, finalStrike ? 1 : 2, 0.14D, 0.014D, finalStrike ? (sequence.asuraVariant ? 1.72D : 1.42D) : 0.92D, strike == 1 ? c[0] : (strike == 2 ? c[2] : c[1]), 0.76D, 15, true);
        if (sequence.tier >= 3 && finalStrike) HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", x, y, z, 1, 0.0D, 0.0D, 1.35D, c[1], 0.52D, 13, true);
        HexModernParticleAPI.vanillaAt(world, sequence.mode > 0 ? "magicCrit" : "crit", x, y, z, 5 + strike * 2, 0.24D, 0.075D);
    }

    private static void playTrichiliocosmStartSound(World world, EntityPlayerMP player, int mode, int hits, int chargeTicks) {
        if (world == null || player == null) return;
        float charge = Math.min(1.0F, ((float) chargeTicks) / ((float) trichiliocosmFullChargeTicks()));
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v, "hexcolortext:haki.slash_call", 1.22F + charge * 0.18F, mode > 0 ? 0.52F : 0.66F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v, hits > 0 ? "hexcolortext:haki.hit_heavy" : "mob.enderdragon.wings", hits > 0 ? 1.10F : 0.50F, hits > 0 ? 0.62F : 0.88F);
    }

    private static void playTrichiliocosmFollowupSound(World world, TrichiliocosmSequence sequence, int strike, int hits) {
        if (world == null || sequence == null) return;
        world.func_72908_a(sequence.endX, sequence.endY, sequence.endZ, strike == sequence.strikeCount - 1 ? "hexcolortext:haki.hit_heavy" : "hexcolortext:haki.sweep", strike == sequence.strikeCount - 1 ? (sequence.asuraVariant ? 1.42F : 1.25F) : Math.min(1.12F, 0.72F + strike * 0.06F), strike == sequence.strikeCount - 1 ? (sequence.asuraVariant ? 0.44F : 0.52F) : Math.max(0.54F, 0.92F - strike * 0.045F));
        if (hits <= 0) world.func_72908_a(sequence.endX, sequence.endY, sequence.endZ, "random.explode", 0.24F, 1.18F - strike * 0.08F);
    }
}
