package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Spawns weapon haki slash waves and their impact and release particle effects.
 */
public final class WeaponHakiSlashController {

    private static void spawnPhoenixImpactParticles(World world, EntityLivingBase target, int mode,
                                                    boolean scythe, boolean axe) {
        if (world == null || target == null || world.field_72995_K) {
            return;
        }
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.56D;
        double z = target.field_70161_v;
        int flame = axe ? (mode >= 3 ? 0xFFD21C : 0xFFD42A)
                : (mode >= 3 ? 0xFF245F : 0xFF8A24);
        int ember = axe ? (mode >= 3 ? 0xFF315F : mode >= 2 ? 0xB8FFF0 : 0x171100)
                : flame;
        PacketSwordSkillImpactFX.send(world, x, y, z, 1, impactTierForMode(mode),
                scythe ? 82 : 74, flame, ember, true);
        HexModernParticleAPI.spawnAtAlpha(world, "flame",
                x, y, z, scythe ? 4 : 3, 0.34D, 0.035D, 0.52D,
                flame, 0.48D, 20, true);
        HexModernParticleAPI.spawnAtAlpha(world, mode >= 2 ? "flash"
                : "sweep", x, y + 0.08D, z, mode >= 2 ? 1 : 2,
                0.10D, 0.012D, mode >= 2 ? 1.20D : 0.78D, flame, 0.70D, 14, true);
        HexModernParticleAPI.spawnAtAlpha(world, "flash",
                x, y, z, 1, 0.0D, 0.0D, 1.32D, flame, 0.40D, 10, true);
        if (mode >= 2) {
            int pale = axe ? ember : (mode >= 3 ? 0xFF245F : 0xE8FFFF);
            HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom",
                    x, y, z, 1, 0.0D, 0.0D, 1.20D, pale, 0.62D, 14, true);
        }
        HexModernParticleAPI.vanillaAt(world, mode > 0 ? "magicCrit" : "crit", x, y, z,
                scythe ? 10 : 7, 0.32D, 0.085D);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", x, y + 0.10D, z,
                scythe ? 8 : 6, 0.30D, 0.050D);
    }

    private static int performPoundPhoenix(EntityPlayerMP player, ItemStack held, int mode,
                                           boolean scythe, boolean axe, int stage) {
        if (player == null || player.field_70170_p == null) {
            return 0;
        }
        World world = player.field_70170_p;
        double range = computePoundPhoenixRange(player, held, mode, scythe, axe, stage);
        double width = computePoundPhoenixWidth(player, held, mode, scythe, axe, stage);
        float damage = computePoundPhoenixDamage(player, held, mode, scythe, axe, stage);
        int waveCount = stage >= 5 ? 3 : stage >= 3 ? 2 : 1;
        if (waveCount == 1) {
            spawnPoundPhoenixWave(player, held, mode, scythe, axe, damage, range, width,
                    0.0D, 0.0D, 0.62D, 0.0D, 0.08D, 0, stage >= 4, stage);
        } else {
            float centerWeight = waveCount >= 3 ? 0.46F : stage >= 5 ? 0.54F : 0.58F;
            float sideWeight = waveCount >= 3 ? 0.27F : stage >= 5 ? 0.46F : 0.42F;
            spawnPoundPhoenixWave(player, held, mode, scythe, axe, damage * centerWeight, range, width,
                    0.0D, 0.0D, 0.66D, 0.0D, 0.10D, 0, true, stage);
            spawnPoundPhoenixWave(player, held, mode, scythe, axe, damage * sideWeight,
                    range * 0.94D, width * 0.86D,
                    -6.5D, -2.0D, 0.54D, -0.28D, 0.02D, 2, true, stage);
            if (waveCount >= 3) {
                spawnPoundPhoenixWave(player, held, mode, scythe, axe, damage * sideWeight,
                        range * 0.94D, width * 0.86D,
                        6.5D, 2.0D, 0.54D, 0.28D, 0.02D, 4, true, stage);
            }
        }
        spawnPoundPhoenixReleaseParticles(world, player, mode, scythe, axe, stage, range, width);
        try {
            player.func_71038_i();
        } catch (Throwable ignored) {
        }
        return waveCount;
    }

    private static void spawnPoundPhoenixReleaseParticles(World world, EntityPlayerMP player, int mode,
                                                          boolean scythe, boolean axe, int stage,
                                                          double range, double width) {
        if (world == null || player == null) {
            return;
        }
        double[] look = getDashBasis(player);
        double fx = look[0];
        double fy = look[1];
        double fz = look[2];
        int color = poundPhoenixColor(mode, stage, scythe, axe);
        int sparks = Math.min(10, 4 + stage);
        // Sparks along the forward line, arcing upward in the middle.
        for (int i = 0; i < sparks; i++) {
            double t = (double) i / Math.max(1, sparks - 1);
            double dist = 0.75D + Math.min(range, 10.0D) * t;
            double x = player.field_70165_t + fx * dist;
            double y = player.field_70163_u + player.field_70131_O * 0.54D + fy * dist
                    + Math.sin(t * Math.PI) * (0.24D + stage * 0.04D);
            double z = player.field_70161_v + fz * dist;
            HexModernParticleAPI.spawnAtAlpha(world, (i & 1) == 0 ? "sweep" : "trail", x, y, z, 1,
                    0.08D + width * 0.025D, 0.018D, 0.56D + stage * 0.08D, color, 0.58D,
                    18 + stage * 2, true);
        }
        HexModernParticleAPI.spawnAtAlpha(world, mode >= 3 ? "sonic_boom" : "flash",
                player.field_70165_t + fx * 1.15D, player.field_70163_u + player.field_70131_O * 0.62D,
                player.field_70161_v + fz * 1.15D, 2 + stage / 2, 0.18D + width * 0.04D, 0.03D,
                0.72D + stage * 0.10D, color, 0.70D, 16 + stage * 2, true);
    }

    private static int poundPhoenixColor(int mode, int stage, boolean scythe, boolean axe) {
        if (mode >= 3) {
            return 0xD31338;
        }
        if (mode >= 2) {
            return 0xBFFFFF;
        }
        if (mode >= 1) {
            return 0x182033;
        }
        if (scythe) {
            return 0x7FEAFF;
        }
        if (axe) {
            return 0x91DFFF;
        }
        if (stage >= 6) {
            return 0xEFFFFF;
        }
        if (stage == 5) {
            return 0x71D6FF;
        }
        if (stage == 4) {
            return 0xA7F4FF;
        }
        if (stage == 3) {
            return 0xDFFFFF;
        }
        if (stage == 2) {
            return 0x8FE6FF;
        }
        return 0xCFFFFF;
    }

    private static void spawnMovingWave(EntityPlayerMP player, ItemStack held, int mode,
                                        boolean scythe, boolean axe) {
        spawnMovingWave(player, held, mode, scythe, axe, false);
    }

    private static void spawnMovingWave(EntityPlayerMP player, ItemStack held, int mode,
                                        boolean scythe, boolean axe, boolean mace) {
        double range = computeRange(player, held, mode, scythe, axe || mace, false);
        double width = computeWidth(player, held, mode, scythe, axe || mace, false);
        float damage = scythe ? computeScytheDamage(player, held, mode)
                : mace ? computeMaceDamage(player, held, mode)
                : axe ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            damage *= 1.10F;
        }
        if (mace) {
            spawnMaceSlashWave(player, held, mode, damage, range, width,
                    0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0, false, "");
        } else {
            spawnSlashWave(player, held, mode, scythe, axe, damage, range, width,
                    0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0, false);
        }
    }

    private static void spawnAsuraThreeRealmSever(EntityPlayerMP player, ItemStack held, int mode,
                                                  boolean scythe, boolean axe) {
        if (player == null || player.field_70170_p == null) {
            return;
        }
        double range = computeRange(player, held, mode, scythe, axe, false);
        double width = computeWidth(player, held, mode, scythe, axe, false);
        float base = scythe ? computeScytheDamage(player, held, mode)
                : axe ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            base *= 1.10F;
        }
        float[] weights = new float[] {0.31F, 0.44F, 0.31F};
        double[] yaw = new double[] {-13.0D, 0.0D, 13.0D};
        double[] pitch = new double[] {8.0D, 0.0D, -8.0D};
        double[] side = new double[] {-0.30D, 0.0D, 0.30D};
        double[] up = new double[] {-0.06D, 0.08D, 0.20D};
        for (int i = 0; i < 3; i++) {
            boolean center = i == 1;
            spawnSlashWave(player, held, mode, scythe, axe, base * weights[i],
                    range * (center ? 1.08D : 0.96D), width * (center ? 1.24D : 0.92D),
                    yaw[i], pitch[i], 0.52D + (i * 0.08D), side[i], up[i], i * 4, true,
                    "hexasura_three_realm_sever");
        }
    }

    private static void spawnAsuraNinefoldCalamity(EntityPlayerMP player, ItemStack held, int mode,
                                                   boolean scythe, boolean axe) {
        if (player == null || player.field_70170_p == null) {
            return;
        }
        double range = computeRange(player, held, mode, scythe, axe, true);
        double width = computeWidth(player, held, mode, scythe, axe, true);
        float base = scythe ? computeScytheDamage(player, held, mode)
                : axe ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            base *= 1.10F;
        }
        float[] weights = new float[] {0.075F, 0.080F, 0.085F, 0.090F, 0.100F, 0.110F, 0.120F, 0.140F, 0.200F};
        double[] yaw = new double[] {-16.0D, 16.0D, -11.0D, 11.0D, -6.0D, 6.0D, 0.0D, 0.0D, 0.0D};
        double[] pitch = new double[] {-8.0D, 8.0D, 9.0D, -9.0D, -4.0D, 4.0D, 10.0D, -10.0D, 0.0D};
        float totalMult = scythe ? 1.96F : axe ? 1.90F : 1.86F;
        if (mode >= 2) {
            totalMult *= 1.05F;
        }
        if (mode >= 3) {
            totalMult *= 1.08F;
        }
        for (int i = 0; i < 9; i++) {
            boolean finisher = i == 8;
            double spiral = i < 8 ? ((i & 1) == 0 ? -1.0D : 1.0D) * (0.12D + ((i / 2) * 0.055D)) : 0.0D;
            double upOffset = i < 8 ? (((i % 4) - 1.5D) * 0.070D) : 0.080D;
            spawnSlashWave(player, held, mode, scythe, axe, base * totalMult * weights[i],
                    range * (finisher ? 1.12D : 0.94D + (i * 0.008D)),
                    width * (finisher ? 1.42D : 0.88D + (i * 0.018D)),
                    yaw[i], pitch[i], finisher ? 0.90D : 0.54D + (i * 0.045D),
                    spiral, upOffset, i * 3, true,
                    "hexasura_ninefold_calamity");
        }
    }

    private static void spawnMultiSlashBarrage(EntityPlayerMP player, ItemStack held, int mode,
                                               boolean scythe, boolean axe, int hits) {
        spawnMultiSlashBarrage(player, held, mode, scythe, axe, false, hits);
    }

    private static void spawnMultiSlashBarrage(EntityPlayerMP player, ItemStack held, int mode,
                                               boolean scythe, boolean axe, boolean mace, int hits) {
        if (player == null || player.field_70170_p == null) {
            return;
        }
        hits = 6;
        double range = computeRange(player, held, mode, scythe, axe || mace, true);
        double width = computeWidth(player, held, mode, scythe, axe || mace, true);
        float base = scythe ? computeScytheDamage(player, held, mode)
                : mace ? computeMaceDamage(player, held, mode)
                : axe ? computeAxeDamage(player, held, mode)
                : computeSwordDamage(player, held, mode);
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            base *= 1.10F;
        }
        float[] weights = new float[] {0.13F, 0.14F, 0.15F, 0.16F, 0.18F, 0.24F};
        double[] yaw = new double[] {-9.0D, 9.0D, -4.5D, 4.5D, 0.0D, 0.0D};
        double[] pitch = new double[] {-5.5D, 5.5D, 7.0D, -7.0D, 0.0D, 0.0D};
        float totalMult = scythe ? 1.78F : mace ? 1.70F : axe ? 1.72F : 1.68F;
        if (mode >= 2) {
            totalMult *= 1.05F;
        }
        if (mode >= 3) {
            totalMult *= 1.08F;
        }
        for (int i = 0; i < hits; i++) {
            boolean finisher = i == hits - 1;
            double fan = i < 4 ? ((i - 1.5D) / 1.5D) : 0.0D;
            double sideOffset = fan * (scythe ? 0.34D : mace ? 0.30D : axe ? 0.28D : 0.22D);
            double upOffset = i == 2 ? 0.16D : i == 3 ? -0.10D : 0.0D;
            double forwardOffset = finisher ? 0.78D : 0.58D + ((i % 2) * 0.10D);
            float damage = base * totalMult * weights[i];
            if (mace) {
                spawnMaceSlashWave(player, held, mode, damage, range * (finisher ? 1.05D : 0.96D),
                        width * (finisher ? 1.25D : 0.92D), yaw[i], pitch[i], forwardOffset,
                        sideOffset, upOffset, i * 4, true, "");
            } else {
                spawnSlashWave(player, held, mode, scythe, axe, damage, range * (finisher ? 1.05D : 0.96D),
                        width * (finisher ? 1.25D : 0.92D), yaw[i], pitch[i], forwardOffset,
                        sideOffset, upOffset, i * 4, true);
            }
        }
    }

    private static void spawnPoundPhoenixWave(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                              boolean axe, float damage, double range, double width,
                                              double yawOffset, double pitchOffset,
                                              double forwardOffset, double sideOffset, double upOffset,
                                              int activationDelayTicks, boolean multiHitWave, int stage) {
        World world = player.field_70170_p;
        boolean hakai = scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4;
        EntityHakiSlashWave wave = new EntityHakiSlashWave(world, player, (byte) 3, mode,
                damage, range, width, Math.max(1, Math.min(6, stage)), hakai);
        if (yawOffset != 0.0D || pitchOffset != 0.0D) {
            setWaveDirectionFromLook(player, wave, yawOffset, pitchOffset);
        }
        if (forwardOffset != 0.0D || sideOffset != 0.0D || upOffset != 0.0D) {
            offsetWaveFromLook(player, wave, forwardOffset, sideOffset, upOffset);
        }
        wave.setActivationDelayTicks(activationDelayTicks);
        wave.setMultiHitWave(multiHitWave);
        wave.setDamageTypeOverride("hexsword_pound_phoenix");
        if (multiHitWave && activationDelayTicks > 0) {
            wave.setReorientOnActivation(yawOffset, pitchOffset, forwardOffset, sideOffset, upOffset);
        }
        wave.syncToClients();
        world.func_72838_d(wave);
    }

    private static void spawnMaceSlashWave(EntityPlayerMP player, ItemStack held, int mode,
                                           float damage, double range, double width,
                                           double yawOffset, double pitchOffset,
                                           double forwardOffset, double sideOffset, double upOffset,
                                           int activationDelayTicks, boolean multiHitWave,
                                           String damageTypeOverride) {
        World world = player.field_70170_p;
        EntityHakiSlashWave wave = new EntityHakiSlashWave(world, player, (byte) 4, mode,
                damage, range, width, WeaponHakiHelper.getPlayerHakiLevel(player), false);
        if (yawOffset != 0.0D || pitchOffset != 0.0D) {
            setWaveDirectionFromLook(player, wave, yawOffset, pitchOffset);
        }
        if (forwardOffset != 0.0D || sideOffset != 0.0D || upOffset != 0.0D) {
            offsetWaveFromLook(player, wave, forwardOffset, sideOffset, upOffset);
        }
        wave.setActivationDelayTicks(activationDelayTicks);
        wave.setMultiHitWave(multiHitWave);
        wave.setDamageTypeOverride(damageTypeOverride);
        if (multiHitWave && activationDelayTicks > 0) {
            wave.setReorientOnActivation(yawOffset, pitchOffset, forwardOffset, sideOffset, upOffset);
        }
        wave.syncToClients();
        world.func_72838_d(wave);
    }

    private static void spawnSlashWave(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                       boolean axe, float damage, double range, double width,
                                       double yawOffset, double pitchOffset,
                                       double forwardOffset, double sideOffset, double upOffset,
                                       int activationDelayTicks, boolean multiHitWave) {
        spawnSlashWave(player, held, mode, scythe, axe, damage, range, width, yawOffset, pitchOffset,
                forwardOffset, sideOffset, upOffset, activationDelayTicks, multiHitWave, "");
    }

    private static void spawnSlashWave(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                       boolean axe, float damage, double range, double width,
                                       double yawOffset, double pitchOffset,
                                       double forwardOffset, double sideOffset, double upOffset,
                                       int activationDelayTicks, boolean multiHitWave,
                                       String damageTypeOverride) {
        World world = player.field_70170_p;
        int hakiLevel = scythe ? getScytheVisualVariant(held) : WeaponHakiHelper.getPlayerHakiLevel(player);
        boolean hakai = scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4;
        EntityHakiSlashWave wave = new EntityHakiSlashWave(world, player,
                scythe ? (byte) 1 : axe ? (byte) 2 : (byte) 0,
                mode, damage, range, width, hakiLevel, hakai);
        if (yawOffset != 0.0D || pitchOffset != 0.0D) {
            setWaveDirectionFromLook(player, wave, yawOffset, pitchOffset);
        }
        if (forwardOffset != 0.0D || sideOffset != 0.0D || upOffset != 0.0D) {
            offsetWaveFromLook(player, wave, forwardOffset, sideOffset, upOffset);
        }
        wave.setActivationDelayTicks(activationDelayTicks);
        wave.setMultiHitWave(multiHitWave);
        wave.setDamageTypeOverride(damageTypeOverride);
        if (multiHitWave && activationDelayTicks > 0) {
            wave.setReorientOnActivation(yawOffset, pitchOffset, forwardOffset, sideOffset, upOffset);
        }
        wave.syncToClients();
        world.func_72838_d(wave);
    }

    private static void setWaveDirectionFromLook(EntityPlayerMP player, EntityHakiSlashWave wave,
                                                 double yawOffset, double pitchOffset) {
        if (player == null || wave == null) {
            return;
        }
        double yawRad = Math.toRadians(player.field_70177_z + yawOffset);
        double pitchRad = Math.toRadians(clampPitch(player.field_70125_A + pitchOffset));
        double horizontal = Math.cos(pitchRad);
        double dx = -Math.sin(yawRad) * horizontal;
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * horizontal;
        wave.setDirection(dx, dy, dz);
    }

    private static void offsetWaveFromLook(EntityPlayerMP player, EntityHakiSlashWave wave,
                                           double forwardOffset, double sideOffset, double upOffset) {
        if (player == null || wave == null) {
            return;
        }
        double yawRad = Math.toRadians(player.field_70177_z);
        double pitchRad = Math.toRadians(clampPitch(player.field_70125_A));
        double horizontal = Math.cos(pitchRad);
        double fx = -Math.sin(yawRad) * horizontal;
        double fy = -Math.sin(pitchRad);
        double fz = Math.cos(yawRad) * horizontal;
        // Horizontal side vector perpendicular to the look yaw.
        double rx = Math.cos(yawRad);
        double rz = Math.sin(yawRad);
        wave.func_70107_b(wave.field_70165_t + (fx * forwardOffset) + (rx * sideOffset),
                wave.field_70163_u + (fy * forwardOffset) + upOffset,
                wave.field_70161_v + (fz * forwardOffset) + (rz * sideOffset));
    }

    private static double clampPitch(double pitch) {
        if (pitch < -89.0D) {
            return -89.0D;
        }
        if (pitch > 89.0D) {
            return 89.0D;
        }
        return pitch;
    }

    private static double computeRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                       boolean axe, boolean multi) {
        double range;
        if (multi) {
            range = scythe ? 21.0D : axe ? 18.0D : 19.0D;
            if (mode > 0) {
                range += scythe ? 0.85D : 0.55D;
            }
        } else {
            range = scythe ? (mode > 0 ? 28.0D : 22.0D) : (mode > 0 ? 31.0D : 26.0D);
            if (axe && !scythe) {
                range -= 1.5D;
            }
        }
        int scytheVariant = scythe ? getScytheVisualVariant(held) : 0;
        if (scythe && scytheVariant > 1) {
            range += (scytheVariant - 1) * (multi ? 0.45D : 0.80D);
        }
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            range += multi ? 0.70D : 1.25D;
        }
        String technique = multi ? "multi_slash" : "sword_slash";
        return range * TechniqueMasteryEffects.getRangeMultiplier(player, technique)
                * AsuraModeController.getTransformedRangeMultiplier(player, technique);
    }

}
