package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import java.util.List;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static int damageDragonTwisterPulse(EntityPlayerMP player, DragonTwisterSequence fx) {
        if (player == null || player.field_70170_p == null || fx == null) return 0;
        World world = player.field_70170_p;
        double damageRadius = fx.radius * 1.10D;
        double pullRadius = fx.radius * (fx.asuraVariant ? 1.90D : 1.72D);
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(fx.centerX - pullRadius, fx.centerY - 1.0D,
                fx.centerZ - pullRadius, fx.centerX + pullRadius, fx.centerY + fx.height,
                fx.centerZ + pullRadius);
        List entities = world.func_72872_a(EntityLivingBase.class, box);
        int hits = 0;
        for (int i = 0; entities != null && i < entities.size(); i++) {
            Object obj = entities.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target == player || target.field_70128_L) continue;
            double dx = target.field_70165_t - fx.centerX;
            double dz = target.field_70161_v - fx.centerZ;
            double horizontalDistanceSq = dx * dx + dz * dz;
            double targetMidY = target.field_70163_u + target.field_70131_O * 0.50D;
            if (horizontalDistanceSq > pullRadius * pullRadius) continue;
            if (targetMidY < fx.centerY - 1.0D || targetMidY > fx.centerY + fx.height) continue;
            double distance = Math.sqrt(Math.max(0.0001D, horizontalDistanceSq));
            double inwardX;
            double inwardZ;
            if (distance < 0.08D) {
                // Target sits on the axis: pick a pseudo-random direction per pulse and entity
                double angle = (fx.pulseIndex * 0.91D) + (target.func_145782_y() * 0.37D);
                inwardX = Math.cos(angle);
                inwardZ = Math.sin(angle);
            } else {
                inwardX = dx / distance;
                inwardZ = dz / distance;
            }
            double tangentX = -inwardZ;
            double tangentZ = inwardX;
            boolean insideDamageCore = horizontalDistanceSq <= damageRadius * damageRadius;
            if (insideDamageCore) {
                try {
                    target.field_70172_ad = 0;
                    target.field_70737_aN = 0;
                } catch (Throwable ignored) {
                }
                String reason = fx.asuraVariant ? "hexasura_dragon_twister_field_" + (fx.pulseIndex + 1)
                        : (fx.mode >= 3 ? "hexhaki_black_rope_dragon_twister_" + (fx.pulseIndex + 1)
                        : "hex_dragon_twister_field_" + (fx.pulseIndex + 1));
                if (dealDirectHakiDamage(player, target, fx.pulseDamage, reason)) {
                    hits++;
                    if (hits <= 6) spawnDragonTwisterTargetImpact(world, target, fx.mode, fx.tier, fx.asuraVariant);
                }
            }
            double swirlPower = fx.asuraVariant ? 0.70D : (fx.mode >= 3 ? 0.60D : (fx.mode >= 2 ? 0.51D : 0.42D));
            double pullPower = fx.asuraVariant ? 0.58D : (fx.mode >= 3 ? 0.50D : (fx.mode >= 2 ? 0.42D : 0.32D));
            if (!insideDamageCore) {
                pullPower *= 1.38D;
                swirlPower *= 0.72D;
            }
            double controlMult = dragonTwisterControlMultiplier(target);
            swirlPower *= controlMult;
            pullPower *= controlMult;
            double retain = 1.0D - (0.84D * controlMult);
            target.field_70159_w = (target.field_70159_w * retain) + (tangentX * swirlPower) - (inwardX * pullPower);
            target.field_70179_y = (target.field_70179_y * retain) + (tangentZ * swirlPower) - (inwardZ * pullPower);
            double liftPower = fx.asuraVariant ? 0.32D : (fx.mode >= 3 ? 0.26D : 0.17D);
            target.field_70181_x = Math.max(target.field_70181_x, liftPower * controlMult);
            target.field_70133_I = true;
        }
        if (hits > 0 && fx.pulseIndex % 3 == 0) {
            world.func_72908_a(fx.centerX, fx.centerY + fx.height * 0.45D, fx.centerZ,
                    "hexcolortext:haki.hit_light", 0.54F, fx.asuraVariant ? 0.68F : 0.82F);
        }
        return hits;
    }

    private static double dragonTwisterControlMultiplier(EntityLivingBase target) {
        if (target == null) return 1.0D;
        if (HakiTargetStrength.isBoss(target)) return 0.30D;
        double power = HakiTargetStrength.powerScore(target);
        if (power >= 180.0D) return 0.58D;
        if (target instanceof EntityPlayer) return 0.75D;
        return 1.0D;
    }

    private static void spawnDragonTwisterFieldParticles(World world, DragonTwisterSequence fx, long now, boolean impact) {
        if (world == null || fx == null || world.field_72995_K) return;
        int[] colors = getDragonTwisterColors(fx.tier, fx.asuraVariant);
        int rings = impact ? (fx.asuraVariant ? 6 : 5) : (fx.asuraVariant ? 5 : 4);
        int pointsPerRing = impact ? (fx.asuraVariant ? 9 : 7) : (fx.asuraVariant ? 7 : 6);
        double spin = now * (fx.asuraVariant ? 0.34D : 0.27D);
        for (int ring = 0; ring < rings; ring++) {
            double t = rings <= 1 ? 0.0D : ((double) ring / (double) (rings - 1));
            double y = fx.centerY + (fx.height * (0.06D + t * 0.88D));
            double ringRadius = fx.radius * (0.28D + t * 0.72D);
            double phase = spin + ring * 0.72D;
            for (int i = 0; i < pointsPerRing; i++) {
                double angle = phase + (Math.PI * 2.0D * i / pointsPerRing);
                double x = fx.centerX + Math.cos(angle) * ringRadius;
                double z = fx.centerZ + Math.sin(angle) * ringRadius;
                String particle;
                if (fx.asuraVariant) {
                    particle = ((i + ring) & 1) == 0 ? "electric_spark" : "trail";
                } else if (fx.mode >= 3) {
                    particle = ((i + ring) % 3) == 0 ? "electric_spark" : "gust";
                } else if (fx.mode >= 2) {
                    particle = ((i & 1) == 0) ? "trail" : "gust";
                } else {
                    particle = "gust";
                }
                HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1, 0.045D, 0.018D,
                        0.46D + t * 0.42D, colors[(i + ring) % 3], 0.56D + t * 0.16D, 13 + fx.tier, true);
            }
        }
        if (!impact) {
            spawnDragonTwisterSustainFill(world, fx, now, colors);
        }
        spawnDragonTwisterVariantShellStyle(world, fx, now, colors, impact);
        HexModernParticleAPI.spawnAtAlpha(world,
                (fx.asuraVariant || fx.mode >= 2) ? "sonic_boom" : "small_gust",
                fx.centerX,
                fx.centerY + fx.height * 0.42D,
                fx.centerZ,
                impact ? 2 : 1, 0.07D, 0.010D,
                impact ? 1.18D : 0.84D,
                colors[1], impact ? 0.70D : 0.54D, 11 + fx.tier, true);
        int coilInterval = fx.asuraVariant ? 9 : 12;
        if (impact || now % coilInterval == 0L) {
            spawnDragonTwisterDragonCoil(world, fx, now, colors, impact);
        }
    }

    private static void spawnDragonTwisterSustainFill(World world, DragonTwisterSequence fx, long now, int[] colors) {
        if (world == null || fx == null || world.field_72995_K) return;
        boolean asura = fx.asuraVariant;
        boolean conqueror = fx.mode >= 3;
        boolean ryuo = fx.mode >= 2;
        int innerRings = asura ? 4 : 3;
        int innerPoints = asura ? 7 : 6;
        double spin = now * (asura ? 0.38D : (conqueror ? 0.33D : 0.29D));
        for (int ring = 0; ring < innerRings; ring++) {
            double t = innerRings <= 1 ? 0.0D : ((double) ring / (double) (innerRings - 1));
            double y = fx.centerY + (fx.height * (0.18D + t * 0.58D));
            double ringRadius = fx.radius * (0.16D + t * 0.34D);
            double phase = spin + ring * 0.84D;
            for (int i = 0; i < innerPoints; i++) {
                double angle = phase + (Math.PI * 2.0D * i / innerPoints);
                double x = fx.centerX + Math.cos(angle) * ringRadius;
                double z = fx.centerZ + Math.sin(angle) * ringRadius;
                String particle;
                int color;
                double scale;
                double alpha;
                int life;
                if (asura) {
                    particle = ((i + ring) & 1) == 0 ? "trail" : "electric_spark";
                    color = ((i + ring) & 1) == 0 ? 0x24102E : 0xA12CFF;
                    scale = 0.54D + t * 0.10D;
                    alpha = 0.58D;
                    life = 13 + fx.tier;
                } else if (conqueror) {
                    particle = ((i + ring) % 3) == 0 ? "electric_spark" : "gust";
                    color = ((i + ring) % 3) == 0 ? 0xD31338 : 0x0A0C12;
                    scale = 0.52D + t * 0.08D;
                    alpha = 0.56D;
                    life = 12 + fx.tier;
                } else if (ryuo) {
                    particle = ((i + ring) & 1) == 0 ? "trail" : "sonic_boom";
                    color = ((i + ring) & 1) == 0 ? 0x35E8FF : 0xE0FFFF;
                    scale = 0.50D + t * 0.10D;
                    alpha = 0.54D;
                    life = 12 + fx.tier;
                } else {
                    particle = "gust";
                    color = ((i & 1) == 0) ? colors[1] : colors[0];
                    scale = 0.48D + t * 0.10D;
                    alpha = 0.52D;
                    life = 11 + fx.tier;
                }
                HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1, 0.022D, 0.010D,
                        scale, color, alpha, life, true);
            }
        }
        int columnBursts = 3;
        for (int i = 0; i < columnBursts; i++) {
            double t = i / (double) Math.max(1, columnBursts - 1);
            double y = fx.centerY + fx.height * (0.26D + t * 0.34D);
            String particle = asura ? "trail" : ((ryuo || conqueror) ? "trail" : "gust");
            int color = asura ? 0xA12CFF : (conqueror ? 0xD31338 : colors[1]);
            if (!asura && !conqueror && ryuo) color = 0xE0FFFF;
            HexModernParticleAPI.spawnAtAlpha(world, particle, fx.centerX, y, fx.centerZ, 1,
                    0.018D, 0.006D,
                    asura ? 0.72D : (conqueror ? 0.66D : 0.60D),
                    color, asura ? 0.56D : (conqueror ? 0.52D : 0.48D), 10 + fx.tier, true);
        }
        spawnDragonTwisterBodyFill(world, fx, now, colors);
    }

    private static void spawnDragonTwisterBodyFill(World world, DragonTwisterSequence fx, long now, int[] colors) {
        if (world == null || fx == null || world.field_72995_K) return;
        boolean asura = fx.asuraVariant;
        boolean conqueror = fx.mode >= 3;
        boolean ryuo = fx.mode >= 2;
        int slices = asura ? 4 : 3;
        for (int i = 0; i < slices; i++) {
            double t = slices <= 1 ? 0.0D : ((double) i / (double) (slices - 1));
            double y = fx.centerY + (fx.height * (0.18D + t * 0.54D));
            double spread = fx.radius * (0.14D + t * 0.10D);
            if (asura) {
                HexModernParticleAPI.vanillaAt(world, "largesmoke", fx.centerX, y, fx.centerZ,
                        2 + (i & 1), spread * 0.90D, 0.008D);
                HexModernParticleAPI.vanillaAt(world, "smoke", fx.centerX, y, fx.centerZ,
                        2, spread * 0.80D, 0.006D);
            } else if (conqueror) {
                HexModernParticleAPI.vanillaAt(world, "cloud", fx.centerX, y, fx.centerZ,
                        2, spread * 0.85D, 0.007D);
                HexModernParticleAPI.vanillaAt(world, "smoke", fx.centerX, y, fx.centerZ,
                        2, spread * 0.75D, 0.006D);
            } else if (ryuo) {
                HexModernParticleAPI.vanillaAt(world, "cloud", fx.centerX, y, fx.centerZ,
                        3, spread * 0.90D, 0.008D);
            } else {
                HexModernParticleAPI.vanillaAt(world, "cloud", fx.centerX, y, fx.centerZ,
                        2, spread * 0.82D, 0.007D);
            }
            String particle;
            int color;
            double scale;
            double alpha;
            int life;
            if (asura) {
                particle = ((i & 1) == 0) ? "large_smoke" : "trail";
                color = ((i & 1) == 0) ? 0x1D0226 : 0xA12CFF;
                scale = 0.74D + t * 0.10D;
                alpha = 0.40D;
                life = 11 + fx.tier;
            } else if (conqueror) {
                particle = ((i & 1) == 0) ? "cloud" : "large_smoke";
                color = ((i & 1) == 0) ? 0x6E747A : 0x111317;
                scale = 0.76D + t * 0.08D;
                alpha = 0.38D;
                life = 10 + fx.tier;
            } else if (ryuo) {
                particle = ((i & 1) == 0) ? "cloud" : "white_smoke";
                color = ((i & 1) == 0) ? 0x7DF8FF : 0xDFFBFF;
                scale = 0.72D + t * 0.10D;
                alpha = 0.36D;
                life = 10 + fx.tier;
            } else {
                particle = ((i & 1) == 0) ? "cloud" : "white_smoke";
                color = ((i & 1) == 0) ? colors[1] : 0xEEF7FF;
                scale = 0.68D + t * 0.10D;
                alpha = 0.34D;
                life = 9 + fx.tier;
            }
            HexModernParticleAPI.spawnAtAlpha(world, particle, fx.centerX, y, fx.centerZ, 1,
                    spread * 0.60D, 0.008D, scale, color, alpha, life, true);
        }
    }

    private static void spawnDragonTwisterVariantShellStyle(World world, DragonTwisterSequence fx, long now,
                                                           int[] colors, boolean impact) {
        if (world == null || fx == null || world.field_72995_K) return;
        boolean ryuo = fx.mode >= 2;
        boolean conqueror = fx.mode >= 3;
        boolean asura = fx.asuraVariant;
        if (!ryuo && !conqueror && !asura) return;

        int strands = asura ? 3 : (conqueror ? 3 : 2);
        int levels = impact ? (asura ? 7 : 6) : (asura ? 5 : 4);
        double phase = now * (asura ? 0.43D : (conqueror ? 0.37D : 0.31D));
        double turns = asura ? 3.40D : (conqueror ? 3.05D : 2.45D);
        for (int strand = 0; strand < strands; strand++) {
            double strandOffset = Math.PI * 2.0D * strand / strands;
            for (int i = 0; i < levels; i++) {
                double t = levels <= 1 ? 0.0D : ((double) i / (double) (levels - 1));
                double angle = phase + strandOffset + t * Math.PI * 2.0D * turns;
                double radius = fx.radius * (0.34D + t * 0.64D);
                double x = fx.centerX + Math.cos(angle) * radius;
                double y = fx.centerY + fx.height * (0.08D + t * 0.86D);
                double z = fx.centerZ + Math.sin(angle) * radius;
                String particle;
                int color;
                double scale;
                double alpha;
                int life;
                if (asura || conqueror) {
                    boolean bright = ((i + strand + (int) now) % 3) == 0;
                    particle = bright ? "electric_spark" : "trail";
                    color = bright ? 0xD31338 : (asura ? 0x18001F : 0x020306);
                    scale = impact ? (bright ? 0.56D : 0.82D) : (bright ? 0.42D : 0.64D);
                    alpha = bright ? 0.82D : 0.70D;
                    life = 15 + fx.tier;
                } else {
                    boolean bright = ((i + strand) & 1) == 0;
                    particle = bright ? "sonic_boom" : "trail";
                    color = bright ? 0xE0FFFF : 0x35E8FF;
                    scale = impact ? (bright ? 0.70D : 0.82D) : (bright ? 0.50D : 0.66D);
                    alpha = impact ? 0.66D : 0.56D;
                    life = 13 + fx.tier;
                }
                HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1, 0.018D, 0.010D,
                        scale, color, alpha, life, true);
            }
        }
    }

    private static void spawnDragonTwisterDragonCoil(World world, DragonTwisterSequence fx, long now, int[] colors, boolean impact) {
        int segments = impact ? (fx.asuraVariant ? 26 : 22) : (fx.asuraVariant ? 18 : 15);
        double phase = now * (fx.asuraVariant ? 0.42D : 0.34D);
        boolean conqueror = fx.mode >= 3;
        boolean ryuo = fx.mode >= 2;
        String coilParticle = fx.asuraVariant ? "trail" : (ryuo ? "trail" : "gust");
        String accentParticle = fx.asuraVariant ? "electric_spark" : (conqueror ? "electric_spark" : (ryuo ? "trail" : "gust"));
        int accentColor = fx.asuraVariant ? 0xA12CFF : (conqueror ? 0xD31338 : colors[1]);
        int bodyColor = fx.asuraVariant ? 0x24102E : (conqueror ? 0x080A10 : colors[0]);
        int hornColor = fx.asuraVariant ? 0xD31338 : (conqueror ? 0xD31338 : colors[2]);
        int eyeColor = fx.asuraVariant ? 0xFF4D7A : (conqueror ? 0xD31338 : colors[1]);
        double headX = fx.centerX;
        double headY = fx.centerY + fx.height * 0.82D;
        double headZ = fx.centerZ;
        double headAngle = phase;
        for (int i = 0; i < segments; i++) {
            double t = (double) i / Math.max(1, segments - 1);
            double angle = phase - t * Math.PI * (fx.asuraVariant ? 5.50D : 4.50D);
            double coilRadius = fx.radius * (0.78D - t * 0.30D) * (0.92D + 0.08D * Math.sin(t * Math.PI * 4.0D));
            double x = fx.centerX + Math.cos(angle) * coilRadius;
            double y = fx.centerY + fx.height * (0.14D + (1.0D - t) * 0.70D);
            double z = fx.centerZ + Math.sin(angle) * coilRadius;
            String particle = (i % 4 == 0) ? accentParticle : coilParticle;
            int color = (i % 4 == 0) ? accentColor : bodyColor;
            double scale = impact ? (fx.asuraVariant || conqueror ? 0.88D : 0.80D) : (fx.asuraVariant || conqueror ? 0.66D : 0.58D);
            double alpha = fx.asuraVariant || conqueror ? 0.62D : 0.56D;
            HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1, 0.025D, 0.012D,
                    scale, color, alpha, 15 + fx.tier, true);
            if (i == 0) {
                headX = x;
                headY = y;
                headZ = z;
                headAngle = angle;
            }
        }
        double outwardX = Math.cos(headAngle);
        double outwardZ = Math.sin(headAngle);
        double sideX = -outwardZ;
        double sideZ = outwardX;
        double headScale = fx.asuraVariant ? 0.72D : 0.58D;
        for (int i = 0; i < 4; i++) {
            double forward = headScale * (0.20D + i * 0.18D);
            HexModernParticleAPI.spawnAtAlpha(world, "trail",
                    headX + outwardX * forward, headY - i * 0.025D, headZ + outwardZ * forward, 1,
                    0.015D, 0.008D, 0.72D, hornColor, fx.asuraVariant || conqueror ? 0.66D : 0.60D, 16 + fx.tier, true);
        }
        HexModernParticleAPI.spawnAtAlpha(world, "electric_spark",
                headX + outwardX * headScale * 0.22D + sideX * headScale * 0.24D,
                headY + headScale * 0.13D,
                headZ + outwardZ * headScale * 0.22D + sideZ * headScale * 0.24D,
                1, 0.0D, 0.0D, 0.68D, eyeColor, fx.asuraVariant || conqueror ? 0.78D : 0.70D, 15, true);
        HexModernParticleAPI.spawnAtAlpha(world, "electric_spark",
                headX + outwardX * headScale * 0.22D - sideX * headScale * 0.24D,
                headY + headScale * 0.13D,
                headZ + outwardZ * headScale * 0.22D - sideZ * headScale * 0.24D,
                1, 0.0D, 0.0D, 0.68D, eyeColor, fx.asuraVariant || conqueror ? 0.78D : 0.70D, 15, true);
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 1; i <= 3; i++) {
                double back = i * headScale * 0.17D;
                double lateral = side * headScale * (0.22D + i * 0.08D);
                HexModernParticleAPI.spawnAtAlpha(world, "trail",
                        headX - outwardX * back + sideX * lateral,
                        headY + headScale * (0.18D + i * 0.11D),
                        headZ - outwardZ * back + sideZ * lateral,
                        1, 0.010D, 0.006D, 0.58D, hornColor, fx.asuraVariant || conqueror ? 0.58D : 0.54D, 14, true);
            }
        }
    }

}
