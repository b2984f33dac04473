package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {
    private static final Map<EntityPlayerMP, DragonRisingSequence> ACTIVE_DRAGON_RISING = new WeakHashMap<EntityPlayerMP, DragonRisingSequence>();
    private static final Map<EntityPlayerMP, DragonTwisterSequence> ACTIVE_DRAGON_TWISTER = new WeakHashMap<EntityPlayerMP, DragonTwisterSequence>();
    private static final Map<EntityPlayerMP, SixPathsSequence> ACTIVE_SIX_PATHS = new WeakHashMap<EntityPlayerMP, SixPathsSequence>();
    private static final Map<EntityPlayerMP, TrichiliocosmSequence> ACTIVE_TRICHILIOCOSM = new WeakHashMap<EntityPlayerMP, TrichiliocosmSequence>();

    private static final class DragonTwisterSequence {
        final int dimension;
        final long startTick;
        final double centerX;
        final double centerY;
        final double centerZ;
        final double radius;
        final double height;
        final int mode;
        final int tier;
        final boolean asuraVariant;
        final int durationTicks;
        final int pulseInterval;
        final float pulseDamage;
        final float originalYaw;
        final float originalPitch;
        final int casterSpinTicks;
        final float casterSpinStepDegrees;
        int nextPulseTick;
        int pulseIndex;
        boolean casterSpinRestored;

        DragonTwisterSequence(EntityPlayerMP player, double centerX, double centerY, double centerZ,
                              double radius, double height, int mode, int tier, boolean asuraVariant,
                              int durationTicks, int pulseInterval, float pulseDamage) {
            this.dimension = player.field_71093_bK;
            this.startTick = player.field_70170_p.func_82737_E();
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.radius = radius;
            this.height = height;
            this.mode = mode;
            this.tier = tier;
            this.asuraVariant = asuraVariant;
            this.durationTicks = durationTicks;
            this.pulseInterval = pulseInterval;
            this.pulseDamage = pulseDamage;
            this.originalYaw = player.field_70177_z;
            this.originalPitch = player.field_70125_A;
            this.casterSpinTicks = dragonTwisterCasterSpinTicks(mode, asuraVariant);
            // Higher haki modes spin the caster faster per tick
            this.casterSpinStepDegrees = asuraVariant ? 54.0F : mode >= 3 ? 48.0F : mode >= 2 ? 43.0F : mode >= 1 ? 39.0F : 35.0F;
            this.nextPulseTick = 2;
        }
    }

    private static final class DragonRisingSequence {
        final int dimension;
        final long startTick;
        final double originX;
        final double originY;
        final double originZ;
        final double fx;
        final double fz;
        final double rx;
        final double rz;
        final double range;
        final double height;
        final double width;
        final int mode;
        final boolean scythe;
        final boolean axe;
        final int tier;
        final int pulseCount;
        final int pulseInterval;
        final int windupTicks;
        final int durationTicks;
        final float baseDamage;
        final boolean asuraVariant;
        final Set<Integer> uniqueTargets = new HashSet<Integer>();
        final Set<Integer> candidateTargets = new HashSet<Integer>();
        int nextPulse;
        int totalStrikes;

        DragonRisingSequence(EntityPlayerMP player, int mode, boolean scythe, boolean axe, int tier,
                             int pulseCount, int pulseInterval, int windupTicks, int durationTicks,
                             double fx, double fz, double rx, double rz, double range, double height, double width,
                             float baseDamage) {
            this.dimension = player.field_71093_bK;
            this.startTick = player.field_70170_p.func_82737_E();
            this.originX = player.field_70165_t;
            this.originY = player.field_70163_u;
            this.originZ = player.field_70161_v;
            this.fx = fx;
            this.fz = fz;
            this.rx = rx;
            this.rz = rz;
            this.range = range;
            this.height = height;
            this.width = width;
            this.mode = mode;
            this.scythe = scythe;
            this.axe = axe;
            this.tier = tier;
            this.pulseCount = pulseCount;
            this.pulseInterval = pulseInterval;
            this.windupTicks = windupTicks;
            this.durationTicks = durationTicks;
            this.baseDamage = baseDamage;
            this.asuraVariant = AsuraModeController.isTransformedTechnique(player);
        }
    }

    private static final class SixPathsSequence {
        final int dimension;
        final long startTick;
        final double originX;
        final double originY;
        final double originZ;
        final double centerX;
        final double centerY;
        final double centerZ;
        final double fx;
        final double fy;
        final double fz;
        final double rx;
        final double ry;
        final double rz;
        final double ux;
        final double uy;
        final double uz;
        final double range;
        final double radius;
        final int mode;
        final int chargeTicks;
        final float totalDamage;
        final List<Integer> targetIds;
        final Set<Integer> touchedTargets = new HashSet<Integer>();
        final int strikeInterval;
        final double pullMultiplier;
        final int strikeCount;
        final boolean asuraVariant;
        int nextStrike = 1;
        int totalSuccessfulStrikes;

        SixPathsSequence(EntityPlayerMP player, double originX, double originY, double originZ,
                         double centerX, double centerY, double centerZ,
                         double[] basis, double range, double radius, int mode, int chargeTicks,
                         float totalDamage, List<Integer> targetIds) {
            this.dimension = player.field_71093_bK;
            this.startTick = player.field_70170_p.func_82737_E();
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.fx = basis[0];
            this.fy = basis[1];
            this.fz = basis[2];
            this.rx = basis[3];
            this.ry = basis[4];
            this.rz = basis[5];
            this.ux = basis[6];
            this.uy = basis[7];
            this.uz = basis[8];
            this.range = range;
            this.radius = radius;
            this.mode = mode;
            this.chargeTicks = chargeTicks;
            this.totalDamage = totalDamage;
            this.targetIds = targetIds == null ? new ArrayList<Integer>() : targetIds;
            this.strikeInterval = TechniqueMasteryEffects.getSixPathsStrikeInterval(player, 5);
            this.pullMultiplier = TechniqueMasteryEffects.getSixPathsPullMultiplier(player);
            this.strikeCount = AsuraModeController.getSixPathsStrikeCount(player);
            this.asuraVariant = AsuraModeController.isTransformedTechnique(player);
        }
    }

    private static final class TrichiliocosmSequence {
        final int dimension;
        final long startTick;
        final double originX;
        final double originY;
        final double originZ;
        final double endX;
        final double endY;
        final double endZ;
        final double fx;
        final double fy;
        final double fz;
        final double rx;
        final double ry;
        final double rz;
        final double ux;
        final double uy;
        final double uz;
        final double range;
        final double width;
        final int mode;
        final int tier;
        final int chargeTicks;
        final float totalDamage;
        final List<Integer> targetIds;
        final int strikeCount;
        final int strikeInterval;
        final boolean asuraVariant;
        int nextStrike = 1;
        int totalSuccessfulStrikes;

        TrichiliocosmSequence(EntityPlayerMP player, double originX, double originY, double originZ,
                              double endX, double endY, double endZ,
                              double[] basis, double range, double width,
                              int mode, int tier, int chargeTicks, float totalDamage, List<Integer> targetIds) {
            this.dimension = player.field_71093_bK;
            this.startTick = player.field_70170_p.func_82737_E();
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.endX = endX;
            this.endY = endY;
            this.endZ = endZ;
            this.fx = basis[0];
            this.fy = basis[1];
            this.fz = basis[2];
            this.rx = basis[3];
            this.ry = basis[4];
            this.rz = basis[5];
            this.ux = basis[6];
            this.uy = basis[7];
            this.uz = basis[8];
            this.range = range;
            this.width = width;
            this.mode = mode;
            this.tier = tier;
            this.chargeTicks = chargeTicks;
            this.totalDamage = totalDamage;
            this.targetIds = targetIds == null ? new ArrayList<Integer>() : targetIds;
            this.strikeCount = AsuraModeController.getTrichiliocosmStrikeCount(player, 4);
            this.strikeInterval = AsuraModeController.getTrichiliocosmStrikeInterval(player, 4);
            this.asuraVariant = AsuraModeController.isTransformedTechnique(player);
        }
    }

    private static final String TAG_SWORD_SLASH_NEXT = "HexHakiSwordSlashNextTick";
    private WeaponHakiSlashController() {}

    public static void clearTransientRuntime(EntityPlayerMP player) {
        if (player == null) return;

        NBTTagCompound data = player.getEntityData();
        clearTigerHuntServerCharge(data);
        clearDragonTwisterServerCharge(data);
        clearLionsRequiemServerCharge(data);
        clearSixPathsServerCharge(data);
        clearTrichiliocosmServerCharge(data);

        synchronized (ACTIVE_DRAGON_RISING) {
            ACTIVE_DRAGON_RISING.remove(player);
        }
        synchronized (ACTIVE_DRAGON_TWISTER) {
            ACTIVE_DRAGON_TWISTER.remove(player);
        }
        synchronized (ACTIVE_SIX_PATHS) {
            ACTIVE_SIX_PATHS.remove(player);
        }
        synchronized (ACTIVE_TRICHILIOCOSM) {
            ACTIVE_TRICHILIOCOSM.remove(player);
        }
    }

    private static int trichiliocosmCooldownTicks() {
        return cfgTicks(ModConfig.hakiTechniqueTrichiliocosmCooldownTicks, 1100, 0, 72000);
    }

    private static int phoenixStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniquePhoenixStaminaCostPercent, 6);
    }

    private static int phoenixStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniquePhoenixStaminaMinCost, 450);
    }

    private static int poundPhoenixStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniquePoundPhoenixStaminaCostPercent, 4);
    }

    private static int poundPhoenixStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniquePoundPhoenixStaminaMinCost, 300);
    }

    private static int tigerHuntStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniqueTigerHuntStaminaCostPercent, 5);
    }

    private static int tigerHuntStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniqueTigerHuntStaminaMinCost, 380);
    }

    private static int dragonTwisterStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniqueDragonTwisterStaminaCostPercent, 7);
    }

    private static int dragonTwisterStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniqueDragonTwisterStaminaMinCost, 600);
    }

    private static int lionsRequiemStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniqueLionsRequiemStaminaCostPercent, 5);
    }

    private static int lionsRequiemStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniqueLionsRequiemStaminaMinCost, 420);
    }

    private static int sixPathsStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniqueSixPathsStaminaCostPercent, 7);
    }

    private static int sixPathsStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniqueSixPathsStaminaMinCost, 620);
    }

    private static int trichiliocosmStaminaCostPercent() {
        return cfgPercent(ModConfig.hakiTechniqueTrichiliocosmStaminaCostPercent, 11);
    }

    private static int trichiliocosmStaminaMinCost() {
        return cfgMinCost(ModConfig.hakiTechniqueTrichiliocosmStaminaMinCost, 1100);
    }

    private static int tigerHuntRequiredChargeTicks() {
        return cfgTicks(ModConfig.hakiTechniqueTigerHuntRequiredChargeTicks, 28, 1, 127);
    }

    private static int tigerHuntServerMinChargeTicks() {
        return Math.min(tigerHuntRequiredChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueTigerHuntServerMinChargeTicks, 24, 1, 127));
    }

    private static int dragonTwisterMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiTechniqueDragonTwisterMaxChargeTicks, 60, 1, 127);
    }

    private static int dragonTwisterMinChargeTicks() {
        return Math.min(dragonTwisterMaxChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueDragonTwisterMinChargeTicks, 16, 1, 127));
    }

    private static int dragonTwisterFullChargeTicks() {
        return Math.max(dragonTwisterMinChargeTicks(),
                Math.min(dragonTwisterMaxChargeTicks(),
                        cfgTicks(ModConfig.hakiTechniqueDragonTwisterFullChargeTicks, 36, 1, 127)));
    }

    private static int dragonTwisterServerMinChargeTicks() {
        return Math.min(dragonTwisterFullChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueDragonTwisterServerMinChargeTicks, 12, 1, 127));
    }

    private static int lionsRequiemMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiTechniqueLionsRequiemMaxChargeTicks, 90, 1, 127);
    }

    private static int lionsRequiemMinChargeTicks() {
        return Math.min(lionsRequiemMaxChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueLionsRequiemMinChargeTicks, 20, 1, 127));
    }

    private static int lionsRequiemFullChargeTicks() {
        return Math.max(lionsRequiemMinChargeTicks(),
                Math.min(lionsRequiemMaxChargeTicks(),
                        cfgTicks(ModConfig.hakiTechniqueLionsRequiemFullChargeTicks, 55, 1, 127)));
    }

    private static int lionsRequiemCounterReadyTicks() {
        return Math.max(lionsRequiemMinChargeTicks(),
                Math.min(lionsRequiemFullChargeTicks(),
                        cfgTicks(ModConfig.hakiTechniqueLionsRequiemCounterReadyTicks, 34, 1, 127)));
    }

    private static int sixPathsMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiTechniqueSixPathsMaxChargeTicks, 60, 1, 127);
    }

    private static int sixPathsMinChargeTicks() {
        return Math.min(sixPathsMaxChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueSixPathsMinChargeTicks, 18, 1, 127));
    }

    private static int sixPathsFullChargeTicks() {
        return Math.max(sixPathsMinChargeTicks(),
                Math.min(sixPathsMaxChargeTicks(),
                        cfgTicks(ModConfig.hakiTechniqueSixPathsFullChargeTicks, 36, 1, 127)));
    }

    private static int trichiliocosmMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiTechniqueTrichiliocosmMaxChargeTicks, 110, 1, 127);
    }

    private static int trichiliocosmMinChargeTicks() {
        return Math.min(trichiliocosmMaxChargeTicks(),
                cfgTicks(ModConfig.hakiTechniqueTrichiliocosmMinChargeTicks, 36, 1, 127));
    }

    private static int trichiliocosmFullChargeTicks() {
        return Math.max(trichiliocosmMinChargeTicks(),
                Math.min(trichiliocosmMaxChargeTicks(),
                        cfgTicks(ModConfig.hakiTechniqueTrichiliocosmFullChargeTicks, 72, 1, 127)));
    }

    private static String getBasicSlashLabel(boolean scythe, boolean axe, boolean mace) {
        return scythe ? "Scythe Slash" : mace ? "Mace Slash" : axe ? "Axe Cleave" : "Sword Slash";
    }

    private static String getMultiSlashLabel(boolean scythe, boolean axe, boolean mace) {
        return scythe ? "Multi Scythe Slash" : mace ? "Multi Mace Slash" : axe ? "Multi Cleave" : "Multi Slash";
    }

    private static int basicSlashType(boolean scythe, boolean axe, boolean mace) {
        return scythe ? 1 : mace ? 20 : axe ? 6 : 0;
    }

    private static int multiSlashType(boolean scythe, boolean axe, boolean mace) {
        return scythe ? 3 : mace ? 21 : axe ? 7 : 2;
    }

    public static void trySlash(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        if (!HakiSkillGate.require(player, "sword_slash", AsuraModeController.getTechniqueDisplayName(player, "sword_slash", "Sword Slash"))) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(held);
        boolean sword = WeaponHakiHelper.canSwordSlashWith(held);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(held);
        boolean mace = WeaponHakiHelper.canMaceSlashWith(held);
        boolean axeOnly = axe && !sword && !scythe && !mace;
        boolean maceOnly = mace && !sword && !scythe && !axe;

        if (!sword && !scythe && !axe && !mace) {
            player.func_145747_a(new ChatComponentText("§7[Haki Slash] §cHold a sword, scythe, axe, mace, or weapon-like item."));
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();

        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);

        String slashLabel = AsuraModeController.isTransformedTechnique(player)
                ? AsuraModeController.getTechniqueDisplayName(player, "sword_slash", "Sword Slash")
                : getBasicSlashLabel(scythe, axeOnly, maceOnly);
        int slashType = basicSlashType(scythe, axeOnly, maceOnly);
        int cooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldownFor(mode, scythe, axeOnly, maceOnly));
        cooldown = HakiSkillGate.applyTechniqueCooldown(player, "sword_slash", cooldown);
        long next = cooldownEnd(data, TAG_SWORD_SLASH_NEXT, now, cooldown);
        if (next > now) {
            int remaining = (int) (next - now);
            syncCooldown(player, remaining, cooldown, slashType);
            sendCooldownChat(player, data, now, slashLabel, remaining);
            return;
        }

        if (!consumeSlashKi(player, mode, scythe, axeOnly || maceOnly, false)) {
            return;
        }

        if (data != null) data.func_74772_a(TAG_SWORD_SLASH_NEXT, now + cooldown);

        if (AsuraModeController.isTransformedTechnique(player)) {
            spawnAsuraThreeRealmSever(player, held, mode, scythe, axeOnly);
        } else {
            spawnMovingWave(player, held, mode, scythe, axeOnly, maceOnly);
        }
        syncCooldown(player, cooldown, cooldown, slashType);
        playSlashSound(world, player, mode, scythe, axeOnly || maceOnly);
    }

}
