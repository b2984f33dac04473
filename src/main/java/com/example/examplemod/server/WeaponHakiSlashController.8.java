package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import java.util.List;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static void finishDragonTwister(EntityPlayerMP player, DragonTwisterSequence sequence) {
        if (player == null || player.field_70170_p == null || sequence == null) {
            return;
        }
        World world = player.field_70170_p;
        double radius = sequence.radius;
        double height = sequence.height;
        AxisAlignedBB hitBox = AxisAlignedBB.func_72330_a(
                sequence.centerX - radius,
                sequence.centerY,
                sequence.centerZ - radius,
                sequence.centerX + radius,
                sequence.centerY + height,
                sequence.centerZ + radius);

        @SuppressWarnings("unchecked")
        List<EntityLivingBase> nearby = world.func_72872_a(EntityLivingBase.class, hitBox);
        for (int i = 0; nearby != null && i < nearby.size(); i++) {
            Object value = nearby.get(i);
            if (!(value instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase target = (EntityLivingBase) value;
            if (target == player || target.field_70128_L) {
                continue;
            }

            double dx = target.field_70165_t - sequence.centerX;
            double dz = target.field_70161_v - sequence.centerZ;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            // Push targets outward from the column and launch them upward
            double dist = Math.sqrt(Math.max(0.0001, dx * dx + dz * dz));
            double control = dragonTwisterControlMultiplier(target);
            double pull = (sequence.asuraVariant ? 0.62 : sequence.mode >= 3 ? 0.48 : 0.30) * control;
            target.field_70159_w += dx / dist * pull;
            target.field_70179_y += dz / dist * pull;
            double lift = sequence.asuraVariant ? 1.02 : sequence.mode >= 3 ? 0.78 : sequence.mode >= 2 ? 0.58 : 0.42;
            target.field_70181_x = Math.max(target.field_70181_x, lift * control);
            target.field_70133_I = true;
        }

        int[] colors = getDragonTwisterColors(sequence.tier, sequence.asuraVariant);
        PacketSwordSkillImpactFX.send(world,
                sequence.centerX,
                sequence.centerY + height * 0.5,
                sequence.centerZ,
                sequence.asuraVariant ? 7 : 2,
                sequence.asuraVariant ? Math.max(4, sequence.tier) : sequence.tier,
                sequence.asuraVariant ? 126 : 96,
                colors[0],
                colors[1],
                true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", sequence.centerX, sequence.centerY + height * 0.52, sequence.centerZ,
                sequence.asuraVariant ? 4 : 2,
                0.14,
                0.02,
                sequence.asuraVariant ? 2.25 : 1.65,
                colors[2],
                0.76,
                15,
                true);
        world.func_72908_a(sequence.centerX, sequence.centerY + height * 0.45, sequence.centerZ,
                "hexcolortext:haki.hit_heavy",
                sequence.asuraVariant ? 1.18F : 0.90F,
                sequence.asuraVariant ? 0.62F : 0.78F);
    }

    private static float computeDragonTwisterDamage(EntityPlayerMP player, ItemStack held, int mode,
                                                    boolean scytheVariant, boolean axeVariant, int chargeTier,
                                                    double chargeRatio, boolean asuraVariant) {
        float base = scytheVariant
                ? computeScytheDamage(player, held, mode)
                : axeVariant
                ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        float multiplier = 0.82F + (float) chargeRatio * 0.38F;
        if (mode >= 3) {
            multiplier += 0.42F;
        } else if (mode >= 2) {
            multiplier += 0.27F;
        } else if (mode >= 1) {
            multiplier += 0.13F;
        }
        if (chargeTier >= 5) {
            multiplier += 0.12F;
        }
        if (asuraVariant) {
            multiplier *= mode >= 3 ? 1.46F : 1.38F;
        }
        float out = Math.max(1.0F, base * multiplier);
        if (out > 11500000.0F) out = 11500000.0F;
        return out;
    }

    private static void spawnDragonTwisterChargeParticles(EntityPlayerMP player, int ticks, int mode, int chargeTier,
                                                          boolean asuraVariant) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        World world = player.field_70170_p;
        double charge = Math.max(0.03, Math.min(1.0, ticks / (double) dragonTwisterFullChargeTicks()));
        int[] colors = getDragonTwisterColors(chargeTier, asuraVariant);
        int points = asuraVariant ? 12 : 9;
        double radius = 0.72 + charge * (asuraVariant ? 1.35 : 0.92);
        double y = player.field_70163_u + 0.18 + charge * 0.35;
        long time = world.func_82737_E();

        // Rotating spiral that rises around the player while charging
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0 * i / points) + time * (asuraVariant ? 0.30 : 0.20);
            double px = player.field_70165_t + Math.cos(angle) * radius;
            double pz = player.field_70161_v + Math.sin(angle) * radius;
            double py = y + (i / (double) points) * (0.85 + charge * 1.25);
            HexModernParticleAPI.spawnAtAlpha(world, asuraVariant ? ((i & 1) == 0 ? "electric_spark" : "trail") : ((i & 1) == 0 ? "sweep" : "trail"), px, py, pz, 1,
                    0.025, 0.008, 0.38 + charge * 0.42, colors[i % colors.length], 0.56 + charge * 0.22, 14 + chargeTier * 2, true);
        }
        if (ticks >= dragonTwisterMinChargeTicks()) {
            HexModernParticleAPI.spawnAtAlpha(world, mode >= 2 || asuraVariant ? "sonic_boom" : "small_gust",
                    player.field_70165_t,
                    player.field_70163_u + player.field_70131_O * 0.55,
                    player.field_70161_v,
                    1,
                    0.0,
                    0.0,
                    0.62 + charge * 0.72,
                    colors[1],
                    0.42 + charge * 0.20,
                    11,
                    true);
        }
    }

    private static void spawnDragonTwisterReleaseParticles(World world, EntityPlayerMP player, double startX, double startY,
                                                           double startZ, double lookX, double lookY, double lookZ,
                                                           double forward, double spread, double yaw, int mode,
                                                           int chargeTier, int hits, boolean asuraVariant,
                                                           boolean lethal) {
        if (world == null || player == null || world.field_72995_K) {
            return;
        }
        int[] colors = getDragonTwisterColors(chargeTier, asuraVariant);
        Vec3 flat = Vec3.func_72443_a(lookX, 0.0, lookZ);
        double flatLen = Math.sqrt(flat.field_72450_a * flat.field_72450_a + flat.field_72449_c * flat.field_72449_c);
        double rx = flatLen <= 0.0001 ? 0.0 : flat.field_72450_a / flatLen;
        double rz = flatLen <= 0.0001 ? 1.0 : flat.field_72449_c / flatLen;
        double ux = -rz;
        double uz = rx;
        int rings = asuraVariant ? 13 : 11;
        int ringPoints = asuraVariant ? 11 : 8;

        for (int ring = 0; ring <= rings; ring++) {
            double t = ring / (double) Math.max(1, rings);
            double cx = startX + lookX * forward * t;
            double cy = startY + lookY * forward * t * 0.35 + yaw * 0.10 + (t * yaw * 0.32);
            double cz = startZ + lookZ * forward * t;
            double ringRadius = spread * (0.45 + 0.35 * t);
            double phase = world.func_82737_E() * 0.28 + t * Math.PI * 5.0;
            for (int i = 0; i < ringPoints; i++) {
                double angle = phase + Math.PI * 2.0 * i / ringPoints;
                double radial = Math.cos(angle) * ringRadius;
                double vertical = Math.sin(angle) * yaw * 0.16;
                double px = cx + radial * ux;
                double py = cy + vertical;
                double pz = cz + radial * uz;
                String particle = asuraVariant
                        ? (((i + ring) & 1) == 0 ? "electric_spark" : "trail")
                        : mode >= 3
                        ? (((i + ring) % 3 == 0) ? "electric_spark" : "gust")
                        : mode >= 2
                        ? "trail"
                        : "gust";
                HexModernParticleAPI.spawnAtAlpha(world, particle, px, py, pz, 1, 0.05, 0.015, 0.54 + t * 0.36,
                        colors[(i + ring) % colors.length], 0.58 + t * 0.18, 16 + chargeTier * 2, true);
            }
            HexModernParticleAPI.spawnAtAlpha(world, asuraVariant || mode >= 3 ? "sonic_boom" : "small_gust", cx, cy, cz, 1, 0.04,
                    0.01, 0.48 + t * 0.22, colors[(ring + 1) % colors.length], 0.42, 10 + chargeTier, true);
        }

        double endX = startX + lookX * forward;
        double endY = startY + lookY * forward * 0.35 + yaw * 0.4;
        double endZ = startZ + lookZ * forward;
        PacketSwordSkillImpactFX.send(world, endX, endY, endZ,
                asuraVariant ? 7 : 2,
                asuraVariant ? Math.max(4, chargeTier) : chargeTier,
                lethal ? (asuraVariant ? 122 : 94) : (asuraVariant ? 90 : 70),
                colors[0],
                colors[1],
                lethal);
        HexModernParticleAPI.spawnAtAlpha(world, "flash", endX, endY, endZ, asuraVariant ? 3 : 2, 0.1, 0.02,
                asuraVariant ? 2.15 : 1.70, colors[1], 0.84, 15, true);
        if (mode >= 3 || asuraVariant) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", endX, endY, endZ, asuraVariant ? 3 : 2, 0.14, 0.0,
                    asuraVariant ? 1.95 : 1.45, colors[2], 0.72, 14, true);
        }
    }

    private static void spawnDragonTwisterTargetImpact(World world, EntityLivingBase target, int mode, int chargeTier,
                                                       boolean asuraVariant) {
        if (world == null || target == null || world.field_72995_K) {
            return;
        }
        int[] colors = getDragonTwisterColors(chargeTier, asuraVariant);
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.52;
        double z = target.field_70161_v;
        HexModernParticleAPI.spawnAtAlpha(world, mode >= 3 || asuraVariant ? "electric_spark" : "sweep", x, y, z,
                asuraVariant ? 4 : 2, 0.20, 0.025, asuraVariant ? 1.05 : 0.78, colors[0], 0.76, 15, true);
        if (mode >= 2 || asuraVariant) {
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", x, y, z, 1, 0.0, 0.0,
                    asuraVariant ? 1.26 : 0.96, colors[1], 0.62, 12, true);
        }
    }

    private static int[] getDragonTwisterColors(int chargeTier, boolean asuraVariant) {
        if (asuraVariant) return new int[] {0x131522, 0xD31338, 0xA12CFF};
        switch (chargeTier) {
            case 1: return new int[] {0x171A1F, 0x9FD3FF, 0x040608};
            case 2: return new int[] {0x04070A, 0xE0F7FF, 0x000000};
            case 3: return new int[] {0x35E8FF, 0xE0FFFF, 0x0B5B78};
            case 4: return new int[] {0x080A10, 0xD31338, 0xF3E7EC};
            case 5: return new int[] {0x6A24FF, 0xD8A6FF, 0x16001F};
            default: return new int[] {0x70DFFF, 0xD8FFFF, 0x1B76A8};
        }
    }

    private static void playDragonTwisterSound(World world, EntityPlayerMP player, int mode, int chargeTier,
                                               boolean asuraVariant, int hits) {
        if (world == null || player == null) {
            return;
        }
        world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                "hexcolortext:haki.sweep",
                asuraVariant ? 1.18F : 0.94F,
                asuraVariant ? 0.62F : mode >= 2 ? 0.74F : 0.88F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "random.explode",
                asuraVariant ? 1.08F : 0.76F,
                asuraVariant ? 0.68F : 0.86F + world.field_73012_v.nextFloat() * 0.08F);
    }

    private static boolean consumeLionsRequiemResources(EntityPlayerMP player, int mode, boolean scythe, boolean axe) {
        if (player == null) return false;
        boolean wantsPassive = mode > 0;
        int kiPct = wantsPassive ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int kiMin = wantsPassive ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;
        kiPct += wantsPassive ? 3 : 2;
        kiMin = Math.round(kiMin * (wantsPassive ? 1.22F : 1.10F));
        if (scythe) kiMin = Math.round(kiMin * 1.06F);
        if (axe) kiMin = Math.round(kiMin * 1.04F);
        if (mode >= 2) {
            kiPct += 2;
            kiMin = Math.round(kiMin * 1.10F);
        }
        if (mode >= 3) {
            kiPct += 2;
            kiMin = Math.round(kiMin * 1.12F);
        }
        if (kiPct > 100) kiPct = 100;

        int staminaPct = lionsRequiemStaminaCostPercent() + (wantsPassive ? 1 : 0) + (mode >= 2 ? 1 : 0);
        int staminaMin = lionsRequiemStaminaMinCost();
        if (scythe) staminaMin = Math.round(staminaMin * 1.06F);
        if (axe) staminaMin = Math.round(staminaMin * 1.04F);
        kiPct = Math.min(100, scaleConfiguredCost(kiPct, ModConfig.hakiTechniqueLionsRequiemKiCostScalePercent));
        kiMin = scaleConfiguredCost(kiMin, ModConfig.hakiTechniqueLionsRequiemKiMinCostScalePercent);
        kiPct = TechniqueMasteryEffects.applyPercentCost(player, "lions_requiem", kiPct);
        kiMin = TechniqueMasteryEffects.applyFlatCost(player, "lions_requiem", kiMin);
        staminaPct = TechniqueMasteryEffects.applyPercentCost(player, "lions_requiem", staminaPct);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "lions_requiem", staminaMin);
        if (!consumeStaminaIfPresent(player, staminaPct, staminaMin, true, AsuraModeController.getTechniqueDisplayName(player, "lions_requiem", "Lion's Requiem"))) {
            return false;
        }
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, kiPct, Math.max(0, kiMin), true, AsuraModeController.getTechniqueDisplayName(player, "lions_requiem", "Lion's Requiem"));
    }

    private static boolean consumeSixPathsResources(EntityPlayerMP player, int mode, boolean scythe, boolean axe) {
        if (player == null) return false;
        int kiPct = Math.max(12, ModConfig.hakiMultiSlashHakiKiCostPercent + 5);
        int kiMin = Math.max(850, Math.round(ModConfig.hakiMultiSlashHakiKiMinCost * 1.45F));
        if (scythe) {
            kiPct += 1;
            kiMin = Math.round(kiMin * 1.08F);
        } else if (axe) {
            kiMin = Math.round(kiMin * 1.04F);
        }
        if (mode >= 3) {
            kiPct += 2;
            kiMin = Math.round(kiMin * 1.12F);
        }
        if (kiPct > 100) kiPct = 100;

        int staminaPct = sixPathsStaminaCostPercent() + (mode >= 3 ? 1 : 0);
        int staminaMin = sixPathsStaminaMinCost();
        if (scythe) staminaMin = Math.round(staminaMin * 1.08F);
        if (axe) staminaMin = Math.round(staminaMin * 1.04F);
        kiPct = Math.min(100, scaleConfiguredCost(kiPct, ModConfig.hakiTechniqueSixPathsKiCostScalePercent));
        kiMin = scaleConfiguredCost(kiMin, ModConfig.hakiTechniqueSixPathsKiMinCostScalePercent);
        kiPct = TechniqueMasteryEffects.applyPercentCost(player, "six_paths_severance", kiPct);
        kiMin = TechniqueMasteryEffects.applyFlatCost(player, "six_paths_severance", kiMin);
        staminaPct = TechniqueMasteryEffects.applyPercentCost(player, "six_paths_severance", staminaPct);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "six_paths_severance", staminaMin);
        if (!consumeStaminaIfPresent(player, staminaPct, staminaMin, true, AsuraModeController.getTechniqueDisplayName(player, "six_paths_severance", "Six Paths Severance"))) {
            return false;
        }
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, Math.max(mode, 2), kiPct, Math.max(0, kiMin), true, AsuraModeController.getTechniqueDisplayName(player, "six_paths_severance", "Six Paths Severance"));
    }

    private static boolean consumeTrichiliocosmResources(EntityPlayerMP player, int mode, boolean scythe, boolean axe) {
        if (player == null) return false;
        boolean wantsPassive = mode > 0;
        int kiPct = wantsPassive ? Math.max(18, ModConfig.hakiMultiSlashHakiKiCostPercent + 10)
                : Math.max(13, ModConfig.hakiMultiSlashBaseKiCostPercent + 8);
        int kiMin = wantsPassive ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;
        kiMin = Math.max(wantsPassive ? 1500 : 1050, Math.round(kiMin * (wantsPassive ? 2.10F : 1.75F)));
        if (scythe) {
            kiPct += 2;
            kiMin = Math.round(kiMin * 1.10F);
        } else if (axe) {
            kiPct += 1;
            kiMin = Math.round(kiMin * 1.06F);
        }
        if (mode >= 2) {
            kiPct += 3;
            kiMin = Math.round(kiMin * 1.12F);
        }
        if (mode >= 3) {
            kiPct += 4;
            kiMin = Math.round(kiMin * 1.16F);
        }
        if (kiPct > 100) kiPct = 100;

        int staminaPct = trichiliocosmStaminaCostPercent() + (wantsPassive ? 2 : 0) + (mode >= 2 ? 1 : 0) + (mode >= 3 ? 1 : 0);
        int staminaMin = trichiliocosmStaminaMinCost();
        if (scythe) staminaMin = Math.round(staminaMin * 1.10F);
        if (axe) staminaMin = Math.round(staminaMin * 1.05F);
        kiPct = Math.min(100, scaleConfiguredCost(kiPct, ModConfig.hakiTechniqueTrichiliocosmKiCostScalePercent));
        kiMin = scaleConfiguredCost(kiMin, ModConfig.hakiTechniqueTrichiliocosmKiMinCostScalePercent);
        kiPct = TechniqueMasteryEffects.applyPercentCost(player, "trichiliocosm", kiPct);
        kiMin = TechniqueMasteryEffects.applyFlatCost(player, "trichiliocosm", kiMin);
        staminaPct = TechniqueMasteryEffects.applyPercentCost(player, "trichiliocosm", staminaPct);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "trichiliocosm", staminaMin);
        if (!consumeStaminaIfPresent(player, staminaPct, staminaMin, true, "Billion-Fold World")) {
            return false;
        }
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, kiPct, Math.max(0, kiMin), true, "Billion-Fold World Trichiliocosm");
    }

    private static boolean consumeMasteryAdjustedKi(EntityPlayer player, int mode, int kiCostPercent, int kiMinCost,
                                                    boolean notify, String label) {
        if (player == null) return false;
        if (mode > 0) {
            String track = HakiMasteryBenefits.trackForMode(mode);
            kiCostPercent = HakiMasteryBenefits.reducePercentCost(player, track, kiCostPercent);
            kiMinCost = HakiMasteryBenefits.reduceMinimumCost(player, track, kiMinCost);
        }
        return HexDBCPlayerEnergy.consumeKi(player, Math.max(0, kiCostPercent), Math.max(0, kiMinCost), notify, label);
    }

    private static boolean hasStaminaIfPresent(EntityPlayer player, int costPercent, int minCost, boolean notify, String label) {
        if (player == null) return true;
        costPercent = Math.max(0, costPercent);
        minCost = Math.max(0, minCost);
        if (costPercent <= 0 && minCost <= 0) return true;
        int current = HexDBCStatsHelper.getStaminaCurrent(player);
        if (current < 0) return true;
        int max = HexDBCStatsHelper.getStaminaMax(player);
        if (max <= 0) max = Math.max(current, 1);
        int cost = Math.max(minCost, Math.round(max * (costPercent / 100.0F)));
        if (cost <= 0) return true;
        if (current < cost) {
            if (notify) {
                player.func_145747_a(new ChatComponentText("§c" + label + " needs §f" + cost + "§c Stamina. §7Current: §f" + current + "§7."));
            }
            return false;
        }
        return true;
    }
}
