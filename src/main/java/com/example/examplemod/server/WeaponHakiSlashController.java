package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.haki.HakiEdgeDamageBoost;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiSlashCooldownSync;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import com.example.examplemod.network.PacketTrichiliocosmWeaponOrbitFX;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

public final class WeaponHakiSlashController {
    private static final boolean SKILL_HIT_DEBUG_CHAT = false;
    private static final int SLASH_TYPE_SWORD = 0;
    private static final int SLASH_TYPE_REAPING = 1;
    private static final int SLASH_TYPE_MULTI_SWORD = 2;
    private static final int SLASH_TYPE_MULTI_REAPING = 3;
    private static final int SLASH_TYPE_PHOENIX = 4;
    private static final int SLASH_TYPE_DRAGON_RISING = 5;
    private static final int SLASH_TYPE_AXE_CLEAVE = 6;
    private static final int SLASH_TYPE_MULTI_CLEAVE = 7;
    private static final int SLASH_TYPE_TIGER_HUNT = 8;
    private static final int SLASH_TYPE_LIONS_REQUIEM = 9;
    private static final int SLASH_TYPE_SIX_PATHS = 10;
    private static final int SLASH_TYPE_TRICHILIOCOSM = 11;
    private static final int SLASH_TYPE_DRAGON_TWISTER = 18;
    private static final int SLASH_TYPE_POUND_PHOENIX = 19;
    private static final int SLASH_TYPE_MACE = 20;
    private static final int SLASH_TYPE_MULTI_MACE = 21;

    // Player entity-data keys for cooldowns and charge state
    private static final String KEY_NEXT_SLASH_TICK = "HexHakiSwordSlashNextTick";
    private static final String KEY_NEXT_MULTI_TICK = "HexHakiMultiSlashNextTick";
    private static final String KEY_NEXT_PHOENIX_TICK = "HexPhoenixRendNextTick";
    private static final String KEY_NEXT_POUND_PHOENIX_TICK = "HexPoundPhoenixNextTick";
    private static final String KEY_NEXT_DRAGON_RISING_TICK = "HexDragonRisingNextTick";
    private static final String KEY_NEXT_TIGER_HUNT_TICK = "HexTigerHuntNextTick";
    private static final String KEY_LAST_TIGER_HUNT_CHARGE_FX_TICK = "HexTigerHuntLastChargeFxTick";
    private static final String KEY_TIGER_HUNT_CHARGE_START_TICK = "HexTigerHuntChargeStartTick";
    private static final String KEY_TIGER_HUNT_CHARGE_CONTEXT = "HexTigerHuntChargeContext";
    private static final String KEY_NEXT_DRAGON_TWISTER_TICK = "HexDragonTwisterNextTick";
    private static final String KEY_DRAGON_TWISTER_CHARGE_START_TICK = "HexDragonTwisterChargeStartTick";
    private static final String KEY_DRAGON_TWISTER_CHARGE_CONTEXT = "HexDragonTwisterChargeContext";
    private static final String KEY_LAST_DRAGON_TWISTER_CHARGE_FX_TICK = "HexDragonTwisterLastChargeFxTick";
    private static final String KEY_NEXT_LIONS_REQUIEM_TICK = "HexLionsRequiemNextTick";
    private static final String KEY_LIONS_REQUIEM_CHARGE_START_TICK = "HexLionsRequiemChargeStartTick";
    private static final String KEY_LAST_LIONS_REQUIEM_CHARGE_FX_TICK = "HexLionsRequiemLastChargeFxTick";
    private static final String KEY_LIONS_REQUIEM_CHARGE_TICKS = "HexLionsRequiemChargeTicks";
    private static final String KEY_LIONS_REQUIEM_CHARGE_CONTEXT = "HexLionsRequiemChargeContext";
    private static final String KEY_NEXT_SIX_PATHS_TICK = "HexSixPathsNextTick";
    private static final String KEY_SIX_PATHS_CHARGE_START_TICK = "HexSixPathsChargeStartTick";
    private static final String KEY_LAST_SIX_PATHS_CHARGE_FX_TICK = "HexSixPathsLastChargeFxTick";
    private static final String KEY_SIX_PATHS_CHARGE_TICKS = "HexSixPathsChargeTicks";
    private static final String KEY_SIX_PATHS_CHARGE_CONTEXT = "HexSixPathsChargeContext";
    private static final String KEY_NEXT_TRICHILIOCOSM_TICK = "HexTrichiliocosmNextTick";
    private static final String KEY_TRICHILIOCOSM_CHARGE_START_TICK = "HexTrichiliocosmChargeStartTick";
    private static final String KEY_LAST_TRICHILIOCOSM_CHARGE_FX_TICK = "HexTrichiliocosmLastChargeFxTick";
    private static final String KEY_TRICHILIOCOSM_CHARGE_TICKS = "HexTrichiliocosmChargeTicks";
    private static final String KEY_TRICHILIOCOSM_CHARGE_CONTEXT = "HexTrichiliocosmChargeContext";
    private static final String KEY_LAST_COOLDOWN_CHAT_TICK = "HexHakiSwordSlashLastCooldownChatTick";

    
    private static final int MAX_DIMENSION_SAFE_COOLDOWN_TICKS = 20 * 60;

    private static final int SWORD_BASE_COOLDOWN_TICKS = 180;
    private static final int SWORD_HAKI_COOLDOWN_TICKS = 210;
    private static final int SCYTHE_BASE_COOLDOWN_TICKS = 230;
    private static final int SCYTHE_HAKI_COOLDOWN_TICKS = 260;
    private static final int MULTI_BASE_COOLDOWN_TICKS = 340;
    private static final int MULTI_HAKI_COOLDOWN_TICKS = 400;

    private static final int MULTI_MIN_HITS = 6;
    private static final int MULTI_MAX_HITS = 6;
    private static final int MULTI_SLASH_STEP_TICKS = 4;

    private static final int PHOENIX_BASE_COOLDOWN_TICKS = 420;
    private static final int PHOENIX_HAKI_COOLDOWN_TICKS = 480;
    private static final double PHOENIX_BASE_RANGE = 24.0D;
    private static final double PHOENIX_HAKI_RANGE = 29.0D;
    private static final double PHOENIX_BASE_WIDTH = 2.55D;
    private static final double PHOENIX_HAKI_WIDTH = 3.10D;
    private static final float PHOENIX_DAMAGE_CAP = 5_500_000.0F;
    private static final int PHOENIX_STAMINA_COST_PERCENT = 6;
    private static final int PHOENIX_STAMINA_MIN_COST = 450;
    
    private static final int POUND_PHOENIX_BASE_COOLDOWN_TICKS = 300;
    private static final int POUND_PHOENIX_HAKI_COOLDOWN_TICKS = 350;
    private static final double POUND_PHOENIX_BASE_RANGE = 20.0D;
    private static final double POUND_PHOENIX_HAKI_RANGE = 24.0D;
    private static final double POUND_PHOENIX_BASE_WIDTH = 1.45D;
    private static final double POUND_PHOENIX_HAKI_WIDTH = 1.80D;
    private static final float POUND_PHOENIX_DAMAGE_CAP = 7_000_000.0F;
    private static final int POUND_PHOENIX_STAMINA_COST_PERCENT = 4;
    private static final int POUND_PHOENIX_STAMINA_MIN_COST = 300;

    private static final int TIGER_HUNT_REQUIRED_CHARGE_TICKS = 28;
    private static final int TIGER_HUNT_SERVER_MIN_CHARGE_TICKS = 24;
    private static final int TIGER_HUNT_SERVER_MAX_FX_GAP_TICKS = 6;
    private static final int TIGER_HUNT_BASE_COOLDOWN_TICKS = 360;
    private static final int TIGER_HUNT_HAKI_COOLDOWN_TICKS = 420;
    private static final double TIGER_HUNT_BASE_RANGE = 21.0D;
    private static final double TIGER_HUNT_HAKI_RANGE = 26.0D;
    private static final double TIGER_HUNT_BASE_WIDTH = 2.25D;
    private static final double TIGER_HUNT_HAKI_WIDTH = 2.85D;
    private static final float TIGER_HUNT_DAMAGE_CAP = 6_500_000.0F;
    private static final int TIGER_HUNT_STAMINA_COST_PERCENT = 5;
    private static final int TIGER_HUNT_STAMINA_MIN_COST = 380;

    
    private static final int DRAGON_TWISTER_MIN_CHARGE_TICKS = 16;
    private static final int DRAGON_TWISTER_FULL_CHARGE_TICKS = 36;
    private static final int DRAGON_TWISTER_MAX_CHARGE_TICKS = 60;
    private static final int DRAGON_TWISTER_SERVER_MIN_CHARGE_TICKS = 12;
    private static final int DRAGON_TWISTER_SERVER_MAX_FX_GAP_TICKS = 12;
    private static final int DRAGON_TWISTER_BASE_COOLDOWN_TICKS = 480;
    private static final int DRAGON_TWISTER_HAKI_COOLDOWN_TICKS = 560;
    private static final double DRAGON_TWISTER_BASE_RADIUS = 4.20D;
    private static final double DRAGON_TWISTER_FULL_RADIUS_BONUS = 2.20D;
    private static final float DRAGON_TWISTER_DAMAGE_CAP = 11_500_000.0F;
    private static final int DRAGON_TWISTER_STAMINA_COST_PERCENT = 7;
    private static final int DRAGON_TWISTER_STAMINA_MIN_COST = 600;
    private static final int DRAGON_TWISTER_BASE_FIELD_DURATION_TICKS = 100;
    private static final int DRAGON_TWISTER_ARMAMENT_FIELD_DURATION_TICKS = 120;
    private static final int DRAGON_TWISTER_RYUO_FIELD_DURATION_TICKS = 140;
    private static final int DRAGON_TWISTER_CONQUEROR_FIELD_DURATION_TICKS = 160;
    private static final int DRAGON_TWISTER_ASURA_FIELD_DURATION_TICKS = 190;
    private static final int DRAGON_TWISTER_BASE_SPIN_TICKS = 14;
    private static final int DRAGON_TWISTER_ARMAMENT_SPIN_TICKS = 16;
    private static final int DRAGON_TWISTER_RYUO_SPIN_TICKS = 18;
    private static final int DRAGON_TWISTER_CONQUEROR_SPIN_TICKS = 20;
    private static final int DRAGON_TWISTER_ASURA_SPIN_TICKS = 24;
    private static final int DRAGON_TWISTER_BASE_FX_INTERVAL_TICKS = 5;
    private static final int DRAGON_TWISTER_ASURA_FX_INTERVAL_TICKS = 4;
    private static final int DRAGON_TWISTER_BASE_COIL_INTERVAL_TICKS = 12;
    private static final int DRAGON_TWISTER_ASURA_COIL_INTERVAL_TICKS = 9;
    private static final int DRAGON_TWISTER_MAX_IMPACT_FX_PER_PULSE = 6;

    
    private static final int LIONS_REQUIEM_MIN_CHARGE_TICKS = 20;
    private static final int LIONS_REQUIEM_COUNTER_READY_TICKS = 34;
    private static final int LIONS_REQUIEM_FULL_CHARGE_TICKS = 55;
    private static final int LIONS_REQUIEM_MAX_CHARGE_TICKS = 90;
    private static final int LIONS_REQUIEM_SERVER_MAX_FX_GAP_TICKS = 12;
    private static final float LIONS_REQUIEM_COUNTER_DAMAGE_MULT = 1.35F;
    private static final int LIONS_REQUIEM_BASE_COOLDOWN_TICKS = 390;
    private static final int LIONS_REQUIEM_HAKI_COOLDOWN_TICKS = 450;
    private static final double LIONS_REQUIEM_BASE_RANGE = 13.0D;
    private static final double LIONS_REQUIEM_HAKI_RANGE = 16.0D;
    private static final double LIONS_REQUIEM_BASE_WIDTH = 1.65D;
    private static final double LIONS_REQUIEM_HAKI_WIDTH = 2.05D;
    private static final float LIONS_REQUIEM_DAMAGE_CAP = 12_000_000.0F;
    private static final int LIONS_REQUIEM_STAMINA_COST_PERCENT = 5;
    private static final int LIONS_REQUIEM_STAMINA_MIN_COST = 420;

    private static final int SIX_PATHS_MIN_CHARGE_TICKS = 18;
    private static final int SIX_PATHS_FULL_CHARGE_TICKS = 36;
    private static final int SIX_PATHS_MAX_CHARGE_TICKS = 60;
    private static final int SIX_PATHS_SERVER_MAX_FX_GAP_TICKS = 12;
    private static final int SIX_PATHS_COOLDOWN_TICKS = 520;
    private static final double SIX_PATHS_RANGE = 17.5D;
    private static final double SIX_PATHS_RADIUS = 5.7D;
    private static final double SIX_PATHS_DEPTH = 3.2D;
    private static final int SIX_PATHS_STRIKE_COUNT = 6;
    private static final int SIX_PATHS_FOLLOWUP_INTERVAL_TICKS = 5;
    private static final int SIX_PATHS_FINISH_TAIL_TICKS = 5;
    private static final float SIX_PATHS_DAMAGE_CAP = 10_500_000.0F;
    private static final int SIX_PATHS_STAMINA_COST_PERCENT = 7;
    private static final int SIX_PATHS_STAMINA_MIN_COST = 620;

    private static final int TRICHILIOCOSM_MIN_CHARGE_TICKS = 36;
    private static final int TRICHILIOCOSM_FULL_CHARGE_TICKS = 72;
    private static final int TRICHILIOCOSM_MAX_CHARGE_TICKS = 110;
    private static final int TRICHILIOCOSM_SERVER_MAX_FX_GAP_TICKS = 12;
    private static final int TRICHILIOCOSM_COOLDOWN_TICKS = 1100;
    private static final double TRICHILIOCOSM_BASE_RANGE = 25.0D;
    private static final double TRICHILIOCOSM_FULL_RANGE_BONUS = 6.0D;
    private static final double TRICHILIOCOSM_WIDTH = 3.40D;
    private static final int TRICHILIOCOSM_STRIKE_COUNT = 4;
    private static final int TRICHILIOCOSM_STRIKE_INTERVAL_TICKS = 4;
    private static final int TRICHILIOCOSM_FINISH_TAIL_TICKS = 8;
    private static final float TRICHILIOCOSM_DAMAGE_CAP = 22_000_000.0F;
    private static final int TRICHILIOCOSM_STAMINA_COST_PERCENT = 11;
    private static final int TRICHILIOCOSM_STAMINA_MIN_COST = 1100;

    
    private static final int DRAGON_RISING_BASE_COOLDOWN_TICKS = 520;
    private static final int DRAGON_RISING_HAKI_COOLDOWN_TICKS = 600;
    private static final double DRAGON_RISING_BASE_RANGE = 12.0D;
    private static final double DRAGON_RISING_HAKI_RANGE = 15.0D;
    private static final double DRAGON_RISING_BASE_HEIGHT = 13.0D;
    private static final double DRAGON_RISING_HAKI_HEIGHT = 16.0D;
    private static final double DRAGON_RISING_BASE_WIDTH = 3.80D;
    private static final double DRAGON_RISING_HAKI_WIDTH = 4.70D;
    private static final float DRAGON_RISING_DAMAGE_CAP = 8_000_000.0F;

    
    private static final String[] DBC_STAMINA_CUR_KEYS = new String[] { "jrmcStamina", "jrmcStaminaCur", "jrmcStaminac", "jrmcSta", "jrmcStaCur", "jrmcStaC" };

    // Running multi-tick techniques per player
    private static final Map<EntityPlayerMP, DragonRisingSequence> ACTIVE_DRAGON_RISING = new WeakHashMap<EntityPlayerMP, DragonRisingSequence>();
    private static final Map<EntityPlayerMP, DragonTwisterSequence> ACTIVE_DRAGON_TWISTER = new WeakHashMap<EntityPlayerMP, DragonTwisterSequence>();
    private static final Map<EntityPlayerMP, SixPathsSequence> ACTIVE_SIX_PATHS = new WeakHashMap<EntityPlayerMP, SixPathsSequence>();
    private static final Map<EntityPlayerMP, TrichiliocosmSequence> ACTIVE_TRICHILIOCOSM = new WeakHashMap<EntityPlayerMP, TrichiliocosmSequence>();

    
    private static final int DRAGON_RISING_TIER_REGULAR = 0;
    private static final int DRAGON_RISING_TIER_ARMAMENT = 1;
    private static final int DRAGON_RISING_TIER_HARDENING = 2;
    private static final int DRAGON_RISING_TIER_RYUO = 3;
    private static final int DRAGON_RISING_TIER_CONQUEROR = 4;
    private static final int DRAGON_RISING_TIER_HAKAI = 5;

    
    private static boolean lookedUpJrmStaminaSet = false;
    private static Method jrmSetInt = null;

    
    private static final double SWORD_BASE_RANGE = 26.0D;
    private static final double SWORD_HAKI_RANGE = 31.0D;
    private static final double SWORD_BASE_WIDTH = 1.55D;
    private static final double SCYTHE_BASE_RANGE = 22.0D;
    private static final double SCYTHE_HAKI_RANGE = 28.0D;
    private static final double SCYTHE_BASE_WIDTH = 3.25D;
    private static final double MULTI_SWORD_RANGE = 19.0D;
    private static final double MULTI_SCYTHE_RANGE = 21.0D;
    private static final double MULTI_AXE_RANGE = 18.0D;
    private static final double MULTI_SWORD_WIDTH = 2.25D;
    private static final double MULTI_SCYTHE_WIDTH = 3.85D;
    private static final double MULTI_AXE_WIDTH = 2.95D;

    private static final double SLASH_STAT_DEX_WEIGHT = 0.52D;
    private static final double SLASH_STAT_STR_WEIGHT = 0.30D;
    private static final double SLASH_STAT_WIL_WEIGHT = 0.18D;
    private static final double SLASH_STAT_BASE_ADD = 450.0D;
    private static final double SLASH_STAT_MULT = 0.075D;
    private static final double SLASH_RELEASE_MIN_FACTOR = 0.65D;
    private static final double SLASH_RELEASE_MAX_FACTOR = 1.15D;

    
    
    private static final double SLASH_CURRENT_MULTI_POWER = 0.25D;
    private static final double SLASH_CURRENT_MULTI_CAP = 3.25D;

    private static final float SLASH_DBC_MAX_BASE_DAMAGE = 2_500_000.0F;
    private static final float CURRENT_SWORD_SKILL_DAMAGE_BOOST = 1.20F;

    // Non-positive config values fall back to the default when a positive minimum is required
    private static int cfgTicks(int value, int fallback, int min, int max) {
        int v = value > 0 || min <= 0 ? value : fallback;
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    private static int cfgPercent(int value, int fallback) {
        return cfgTicks(value, fallback, 0, 100);
    }

    private static int cfgMinCost(int value, int fallback) {
        return Math.max(0, value < 0 ? fallback : value);
    }

    private static int scaleConfiguredCost(int value, int scalePercent) {
        int scale = cfgTicks(scalePercent, 100, 0, 1000);
        if (value <= 0 || scale == 100) {
            return Math.max(0, value);
        }
        return Math.max(0, Math.round((float) value * (float) scale / 100.0F));
    }

    private static int swordBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueSwordBaseCooldownTicks, SWORD_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int swordHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueSwordHakiCooldownTicks, SWORD_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int scytheBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueScytheBaseCooldownTicks, SCYTHE_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int scytheHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueScytheHakiCooldownTicks, SCYTHE_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int multiBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueMultiBaseCooldownTicks, MULTI_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int multiHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueMultiHakiCooldownTicks, MULTI_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int dragonRisingBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueDragonRisingBaseCooldownTicks, DRAGON_RISING_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int dragonRisingHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueDragonRisingHakiCooldownTicks, DRAGON_RISING_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int phoenixBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniquePhoenixBaseCooldownTicks, PHOENIX_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int phoenixHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniquePhoenixHakiCooldownTicks, PHOENIX_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int poundPhoenixBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniquePoundPhoenixBaseCooldownTicks, POUND_PHOENIX_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int poundPhoenixHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniquePoundPhoenixHakiCooldownTicks, POUND_PHOENIX_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int tigerHuntBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueTigerHuntBaseCooldownTicks, TIGER_HUNT_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int tigerHuntHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueTigerHuntHakiCooldownTicks, TIGER_HUNT_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int dragonTwisterBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueDragonTwisterBaseCooldownTicks, DRAGON_TWISTER_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int dragonTwisterHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueDragonTwisterHakiCooldownTicks, DRAGON_TWISTER_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int lionsRequiemBaseCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueLionsRequiemBaseCooldownTicks, LIONS_REQUIEM_BASE_COOLDOWN_TICKS, 0, 72000); }
    private static int lionsRequiemHakiCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueLionsRequiemHakiCooldownTicks, LIONS_REQUIEM_HAKI_COOLDOWN_TICKS, 0, 72000); }
    private static int sixPathsCooldownTicks() { return cfgTicks(ModConfig.hakiTechniqueSixPathsCooldownTicks, SIX_PATHS_COOLDOWN_TICKS, 0, 72000); }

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


    public static void tryMultiSlash(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "multi_slash", AsuraModeController.getTechniqueDisplayName(player, "multi_slash", "Multi Slash")))
        {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);
        boolean maceCompat =
            WeaponHakiHelper.canMaceSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Multi Slash] §cHold a sword, scythe, axe, mace, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat && !maceCompat;
        boolean maceSlash = maceCompat && !swordCompat && !scytheCompat && !axeCompat;
        int fxType = multiSlashType(scytheCompat, axeSlash, maceSlash);

        String skillLabel = AsuraModeController.isTransformedTechnique(player)
            ? AsuraModeController.getTechniqueDisplayName(player, "multi_slash", "Multi Slash")
            : getMultiSlashLabel(scytheCompat, axeSlash, maceSlash);

        int maxCooldown = maxMultiCooldownFor(mode, scytheCompat, axeSlash, maceSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "multi_slash", maxCooldown);
        long nextTick = cooldownEnd(data, "HexHakiMultiSlashNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, fxType);
            sendCooldownChat(player, data, now, skillLabel, remaining);
            return;
        }

        if (!consumeSlashKi(player, mode, scytheCompat, axeSlash || maceSlash, true)) {
            return;
        }

        int hits = 6;
        if (data != null)
            data.func_74772_a("HexHakiMultiSlashNextTick", now + maxCooldown);

        if (AsuraModeController.isTransformedTechnique(player)) {
            spawnAsuraNinefoldCalamity(player, held, mode, scytheCompat, axeSlash);
        } else {
            spawnMultiSlashBarrage(
                player,
                held,
                mode,
                scytheCompat,
                axeSlash,
                maceSlash,
                hits
            );
        }

        syncCooldown(player, maxCooldown, maxCooldown, fxType);
        playMultiSlashSound(world, player, mode, scytheCompat,
            AsuraModeController.isTransformedTechnique(player) ? 9 : hits);
    }

    public static void tryPhoenixRend(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "phoenix_rend", AsuraModeController.getTechniqueDisplayName(player, "phoenix_rend", "Phoenix Rend")))
        {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Phoenix Rend] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat;

        int maxCooldown = maxPhoenixCooldownFor(mode, scytheCompat, axeSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "phoenix_rend", maxCooldown);
        long nextTick = cooldownEnd(data, "HexPhoenixRendNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 4);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "phoenix_rend", "Phoenix Rend"), remaining);
            return;
        }

        if (!consumePhoenixResources(player, mode, scytheCompat, axeSlash)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexPhoenixRendNextTick", now + maxCooldown);

        int hits = performPhoenixRend(player, held, mode, scytheCompat, axeSlash);
        syncCooldown(player, maxCooldown, maxCooldown, 4);
        playPhoenixRendSound(world, player, mode, hits);
    }

    public static void tryPoundPhoenix(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        int stage = getPoundPhoenixStage(player);
        String label = getPoundPhoenixStageName(stage);

        if (!HakiSkillGate.require(player, "pound_phoenix", label)) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Pound Phoenix] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;

        int maxCooldown = maxPoundPhoenixCooldownFor(mode, scytheCompat, axeSlash, stage);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "pound_phoenix", maxCooldown);
        long nextTick = cooldownEnd(data, "HexPoundPhoenixNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 19);
            sendCooldownChat(player, data, now, label, remaining);
            return;
        }

        if (!consumePoundPhoenixResources(player, mode, scytheCompat, axeSlash, stage, label)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexPoundPhoenixNextTick", now + maxCooldown);

        int waves = performPoundPhoenix(player, held, mode, scytheCompat, axeSlash, stage);
        syncCooldown(player, maxCooldown, maxCooldown, 19);
        playPoundPhoenixSound(world, player, mode, stage, waves);
    }

    public static void tryDragonRising(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "dragon_rising", AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"))) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Dragon Rising] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat;

        int maxCooldown = maxDragonRisingCooldownFor(player, held, mode, scytheCompat, axeSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "dragon_rising", maxCooldown);
        long nextTick = cooldownEnd(data, "HexDragonRisingNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 5);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"), remaining);
            return;
        }

        int tier = getDragonRisingTier(player, held, mode, scytheCompat);

        if (!consumeDragonRisingKi(player, mode, scytheCompat, axeSlash, tier)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexDragonRisingNextTick", now + maxCooldown);

        beginDragonRising(player, held, mode, scytheCompat, axeSlash, tier);
        syncCooldown(player, maxCooldown, maxCooldown, 5);
        playDragonRisingStartSound(world, player, mode, tier);
    }

    public static void spawnTigerHuntChargeFx(EntityPlayerMP player, int heldTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }

        if (!HakiSkillGate.canUse(player, "tiger_hunt")) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            return;
        }

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);

        if (data != null) {
            if (cooldownRemainingTicks(data, "HexTigerHuntNextTick", now, 1_200) > 0) {
                return;
            }

            long lastFx = data.func_74763_f("HexTigerHuntLastChargeFxTick");
            if (lastFx == now) {
                return;
            }

            // A gap of more than a few ticks since the last charge tick starts a fresh charge
            long start = data.func_74763_f("HexTigerHuntChargeStartTick");
            boolean newCharge = start <= 0L
                || now < start
                || lastFx <= 0L
                || (now - lastFx) > 6L;

            if (newCharge) {
                data.func_74772_a("HexTigerHuntChargeStartTick", now);
            }
            data.func_74772_a("HexTigerHuntLastChargeFxTick", now);
            HakiServerSupport.rememberChargeContext(data, "HexTigerHuntChargeContext", player, held);
        }

        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        int tier = getTigerHuntTier(player, held, mode, scytheCompat);

        spawnTigerHuntChargeParticles(
            player,
            Math.max(1, Math.min(heldTicks, tigerHuntRequiredChargeTicks())),
            mode,
            tier
        );
    }

    public static void tryTigerHunt(EntityPlayerMP player, int heldTicks) {
        tryTigerHuntInternal(player, heldTicks, true);
    }

    private static void tryTigerHuntInternal(EntityPlayerMP player, int heldTicks, boolean requireServerCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        String label = AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt");

        if (!HakiSkillGate.require(player, "tiger_hunt", label))
            return;

        if (heldTicks < tigerHuntRequiredChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label, "Keep holding until READY.");
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Tiger Hunt] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;
        int tier = getTigerHuntTier(player, held, mode, scytheCompat);

        int maxCooldown = maxTigerHuntCooldownFor(mode, scytheCompat, axeSlash, tier);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "tiger_hunt", maxCooldown);
        long nextTick = cooldownEnd(data, "HexTigerHuntNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 8);
            sendCooldownChat(
                player,
                data,
                now,
                AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"),
                remaining
            );
            clearTigerHuntServerCharge(data);
            return;
        }

        if (requireServerCharge && !hasValidTigerHuntServerCharge(data, now, player, held)) {
            HakiServerSupport.sendChargeRejected(player, data, now, label, "Charge broke — keep the same coated weapon held.");
            clearTigerHuntServerCharge(data);
            return;
        }
        clearTigerHuntServerCharge(data);

        if (!consumeTigerHuntResources(player, mode, scytheCompat, axeSlash, tier)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexTigerHuntNextTick", now + maxCooldown);

        int slashSteps = performTigerHunt(player, held, mode, scytheCompat, axeSlash, tier);
        syncCooldown(player, maxCooldown, maxCooldown, 8);
        playTigerHuntSound(world, player, mode, tier, slashSteps);
    }

    private static boolean hasValidTigerHuntServerCharge(NBTTagCompound data, long now, EntityPlayerMP player, ItemStack held) {
        if (data == null) {
            return false;
        }

        if (!HakiServerSupport.matchesChargeContext(data, "HexTigerHuntChargeContext", player, held)) {
            return false;
        }

        long start = data.func_74763_f("HexTigerHuntChargeStartTick");
        long lastFx = data.func_74763_f("HexTigerHuntLastChargeFxTick");

        if (start <= 0L || lastFx < start || now < lastFx) {
            return false;
        }

        long total = now - start;
        long sinceFx = now - lastFx;
        return total >= tigerHuntServerMinChargeTicks() && sinceFx <= 6L;
    }

    private static void clearTigerHuntServerCharge(NBTTagCompound data) {
        if (data == null) {
            return;
        }

        data.func_74772_a("HexTigerHuntChargeStartTick", 0L);
        data.func_74772_a("HexTigerHuntLastChargeFxTick", 0L);
        HakiServerSupport.clearChargeContext(data, "HexTigerHuntChargeContext");
    }

    // Fires at full charge without checking the server-tracked charge
    public static void tryTigerHunt(EntityPlayerMP player) {
        tryTigerHuntInternal(player, tigerHuntRequiredChargeTicks(), false);
    }

    public static void spawnDragonTwisterChargeFx(EntityPlayerMP player, int heldTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.canUse(player, "dragon_twister"))
            return;

        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held))
            return;

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        if (data != null) {
            if (cooldownRemainingTicks(data, "HexDragonTwisterNextTick", now, 1_200) > 0) {
                clearDragonTwisterServerCharge(data);
                return;
            }

            long lastFx = data.func_74763_f("HexDragonTwisterLastChargeFxTick");
            if (lastFx == now)
                return;

            long start = data.func_74763_f("HexDragonTwisterChargeStartTick");
            boolean newCharge = start <= 0L
                || now < start
                || lastFx <= 0L
                || (now - lastFx) > 12L;
            if (newCharge) {
                data.func_74772_a("HexDragonTwisterChargeStartTick", now);
            }
            data.func_74772_a("HexDragonTwisterLastChargeFxTick", now);
            HakiServerSupport.rememberChargeContext(data, "HexDragonTwisterChargeContext", player, held);
        }

        int safeHeld = Math.max(1, Math.min(heldTicks, dragonTwisterMaxChargeTicks()));
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        int tier = getDragonRisingTier(player, held, mode, scytheCompat);
        spawnDragonTwisterChargeParticles(player, safeHeld, mode, tier, AsuraModeController.isActive(player));
    }

    public static void tryDragonTwister(EntityPlayerMP player, int heldTicks) {
        tryDragonTwisterInternal(player, heldTicks, true);
    }

    private static void tryDragonTwisterInternal(EntityPlayerMP player, int heldTicks, boolean requireServerCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        String label = AsuraModeController.getTechniqueDisplayName(player, "dragon_twister", "Dragon Twister");

        if (!HakiSkillGate.require(player, "dragon_twister", label))
            return;

        if (heldTicks < dragonTwisterMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label, "Keep holding until READY.");
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat = WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat = WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Dragon Twister] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int safeHeld = Math.max(dragonTwisterMinChargeTicks(), Math.min(heldTicks, dragonTwisterMaxChargeTicks()));

        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;
        boolean asura = AsuraModeController.isActive(player);
        int tier = getDragonRisingTier(player, held, mode, scytheCompat);
        String techniqueName = dragonTwisterDisplayName(mode, asura);
        label = techniqueName;

        int maxCooldown = mode > 0 ? dragonTwisterHakiCooldownTicks() : dragonTwisterBaseCooldownTicks();
        if (scytheCompat)
            maxCooldown += 35;
        if (axeSlash)
            maxCooldown += 20;
        if (asura)
            maxCooldown += 80;
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "dragon_twister", maxCooldown);

        long nextTick = cooldownEnd(data, "HexDragonTwisterNextTick", now, maxCooldown);
        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 18);
            sendCooldownChat(
                player,
                data,
                now,
                label,
                remaining
            );
            clearDragonTwisterServerCharge(data);
            return;
        }

        if (requireServerCharge && !hasValidDragonTwisterServerCharge(data, now, player, held)) {
            HakiServerSupport.sendChargeRejected(player, data, now, label, "Charge broke — keep the same coated weapon held.");
            clearDragonTwisterServerCharge(data);
            return;
        }
        clearDragonTwisterServerCharge(data);

        if (!consumeDragonTwisterResources(player, mode, scytheCompat, axeSlash, asura)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexDragonTwisterNextTick", now + maxCooldown);

        CustomNpcPlayerAnimationBridge.play(player, asura ? "asura_dragon_twister" : "dragon_twister");
        int strikes = performDragonTwister(
            player,
            held,
            mode,
            scytheCompat,
            axeSlash,
            tier,
            safeHeld,
            asura
        );
        syncCooldown(player, maxCooldown, maxCooldown, 18);
        playDragonTwisterSound(world, player, mode, tier, asura, strikes);
    }

    private static String dragonTwisterDisplayName(int mode, boolean asura) {
        if (asura && mode >= 3)
            return "Asura: Black Rope Nine-Headed Dragon Twister";
        if (asura)
            return "Asura: Nine-Headed Dragon Twister";
        if (mode >= 3)
            return "Black Rope Great Dragon Twister";
        if (mode >= 2)
            return "Great Dragon Twister: Ryuo";
        if (mode >= 1)
            return "Great Dragon Twister";
        return "Dragon Twister";
    }


    // Server-side charge validation, cooldowns and activation for the haki slash techniques.
    private static boolean hasValidDragonTwisterServerCharge(NBTTagCompound data, long now, EntityPlayerMP player, ItemStack held) {
        if (data == null) return false;
        if (!HakiServerSupport.matchesChargeContext(data, "HexDragonTwisterChargeContext", player, held)) return false;
        long start = data.func_74763_f("HexDragonTwisterChargeStartTick");
        long lastFx = data.func_74763_f("HexDragonTwisterLastChargeFxTick");
        if (start <= 0L || lastFx < start || now < lastFx) return false;
        return now - start >= dragonTwisterServerMinChargeTicks()
                && now - lastFx <= 12L;
    }

    private static void clearDragonTwisterServerCharge(NBTTagCompound data) {
        if (data == null) return;
        data.func_74772_a("HexDragonTwisterChargeStartTick", 0L);
        data.func_74772_a("HexDragonTwisterLastChargeFxTick", 0L);
        HakiServerSupport.clearChargeContext(data, "HexDragonTwisterChargeContext");
    }

    public static void tryDragonTwister(EntityPlayerMP player) {
        tryDragonTwisterInternal(player, dragonTwisterFullChargeTicks(), false);
    }

    public static void spawnLionsRequiemChargeFx(EntityPlayerMP player, int chargeTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!HakiSkillGate.canUse(player, "lions_requiem")) return;
        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) return;

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        if (data != null && cooldownRemainingTicks(data, "HexLionsRequiemNextTick", now, 1200) > 0) {
            clearLionsRequiemServerCharge(data);
            return;
        }

        int safeCharge = Math.max(1, Math.min(chargeTicks, lionsRequiemMaxChargeTicks()));
        int previousCharge = data == null ? 0 : data.func_74762_e("HexLionsRequiemChargeTicks");
        if (data != null) {
            long start = data.func_74763_f("HexLionsRequiemChargeStartTick");
            long lastFx = data.func_74763_f("HexLionsRequiemLastChargeFxTick");
            boolean newCharge = start <= 0L || now < start || lastFx <= 0L
                    || now - lastFx > 12L;
            if (newCharge) {
                data.func_74772_a("HexLionsRequiemChargeStartTick", now);
                previousCharge = 0;
            }
            data.func_74772_a("HexLionsRequiemLastChargeFxTick", now);
            data.func_74768_a("HexLionsRequiemChargeTicks", safeCharge);
            HakiServerSupport.rememberChargeContext(data, "HexLionsRequiemChargeContext", player, held);
        }

        int counterReadyTicks = AsuraModeController.getLionsCounterReadyTicks(player,
                TechniqueMasteryEffects.getLionsCounterReadyTicks(player, lionsRequiemCounterReadyTicks()));
        if (previousCharge < counterReadyTicks && safeCharge >= counterReadyTicks) {
            world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.9D, player.field_70161_v,
                    "hexcolortext:haki.hit_light", 0.72F, 1.42F);
            HexModernParticleAPI.spawnAtAlpha(world, "flash",
                    player.field_70165_t,
                    player.field_70163_u + player.field_70131_O * 0.72D,
                    player.field_70161_v,
                    1, 0.0D, 0.0D, 0.72D, 0xFFE27A, 0.72D, 10, true);
        }

        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(held);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(held) && !WeaponHakiHelper.canSwordSlashWith(held) && !scythe;
        spawnLionsRequiemChargeParticles(player, safeCharge, mode, scythe, axe);
    }

    public static void tryLionsRequiem(EntityPlayerMP player, int chargeTicks) {
        tryLionsRequiemInternal(player, chargeTicks, true, false, null);
    }

    private static boolean tryLionsRequiemInternal(EntityPlayerMP player, int chargeTicks, boolean requireServerCharge, boolean counter, EntityLivingBase counterTarget) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String label = AsuraModeController.getTechniqueDisplayName(player, "lions_requiem", "Lion's Requiem");
        if (!HakiSkillGate.require(player, "lions_requiem", label)) return false;
        if (chargeTicks < lionsRequiemMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label,
                    "Keep holding until READY.");
            return false;
        }

        ItemStack held = player.func_70694_bm();
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(held);
        boolean sword = WeaponHakiHelper.canSwordSlashWith(held);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(held) && !sword && !scythe;
        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            if (!counter) {
                player.func_145747_a(new ChatComponentText("§7[Lion's Requiem] §cHold a sword, scythe, axe, or weapon-like item."));
            }
            return false;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int verifiedCharge = Math.max(lionsRequiemMinChargeTicks(), Math.min(chargeTicks, lionsRequiemMaxChargeTicks()));
        if (requireServerCharge) {
            verifiedCharge = getVerifiedLionsRequiemCharge(data, now, verifiedCharge, player, held);
            if (verifiedCharge < lionsRequiemMinChargeTicks()) {
                HakiServerSupport.sendChargeRejected(player, data, now, label,
                        "Charge broke — keep the same coated weapon held.");
                clearLionsRequiemServerCharge(data);
                return false;
            }
        }

        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
        int cooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxLionsRequiemCooldownFor(mode, scythe, axe));
        cooldown = HakiSkillGate.applyTechniqueCooldown(player, "lions_requiem", cooldown);
        long next = cooldownEnd(data, "HexLionsRequiemNextTick", now, cooldown);
        if (next > now) {
            int remaining = (int)(next - now);
            syncCooldown(player, remaining, cooldown, 9);
            if (!counter) sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "lions_requiem", "Lion's Requiem"), remaining);
            clearLionsRequiemServerCharge(data);
            return false;
        }
        if (!consumeLionsRequiemResources(player, mode, scythe, axe)) {
            clearLionsRequiemServerCharge(data);
            return false;
        }
        if (data != null) data.func_74772_a("HexLionsRequiemNextTick", now + cooldown);
        clearLionsRequiemServerCharge(data);

        int hits = performLionsRequiem(player, held, mode, scythe, axe, verifiedCharge, counter, counterTarget);
        syncCooldown(player, cooldown, cooldown, 9);
        playLionsRequiemSound(world, player, mode, hits, counter);
        return true;
    }

    public static boolean tryLionsRequiemCounter(EntityPlayerMP player, EntityLivingBase attacker) {
        if (player == null || attacker == null || attacker == player || attacker.field_70128_L) return false;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        if (attacker.field_70170_p != player.field_70170_p) return false;
        try { if (player.func_70068_e(attacker) > 18.0D * 18.0D) return false; } catch (Throwable e) { }

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        int charge = getVerifiedLionsRequiemCharge(data, now, lionsRequiemMaxChargeTicks(), player, player.func_70694_bm());
        if (charge < AsuraModeController.getLionsCounterReadyTicks(player,
                TechniqueMasteryEffects.getLionsCounterReadyTicks(player, lionsRequiemCounterReadyTicks()))) return false;
        boolean success = tryLionsRequiemInternal(player, charge, false, true, attacker);
        if (success) {
            int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(player.func_70694_bm()));
            HakiCombatProgression.awardPerfectCounter(player, attacker, mode);
        }
        return success;
    }

    private static int getVerifiedLionsRequiemCharge(NBTTagCompound data, long now, int clientCharge, EntityPlayerMP player, ItemStack held) {
        if (data == null) return 0;
        if (!HakiServerSupport.matchesChargeContext(data, "HexLionsRequiemChargeContext", player, held)) return 0;
        long start = data.func_74763_f("HexLionsRequiemChargeStartTick");
        long lastFx = data.func_74763_f("HexLionsRequiemLastChargeFxTick");
        int reported = data.func_74762_e("HexLionsRequiemChargeTicks");
        if (start <= 0L || lastFx < start || now < lastFx) return 0;
        if (now - lastFx > 12L) return 0;
        int elapsed = (int) Math.max(0L, now - start + 1L);
        int safe = Math.min(Math.min(clientCharge, reported), elapsed + 3);
        return Math.max(0, Math.min(safe, lionsRequiemMaxChargeTicks()));
    }

    private static void clearLionsRequiemServerCharge(NBTTagCompound data) {
        if (data == null) return;
        data.func_74772_a("HexLionsRequiemChargeStartTick", 0L);
        data.func_74772_a("HexLionsRequiemLastChargeFxTick", 0L);
        data.func_74768_a("HexLionsRequiemChargeTicks", 0);
        HakiServerSupport.clearChargeContext(data, "HexLionsRequiemChargeContext");
    }

    public static void tryLionsRequiem(EntityPlayerMP player) {
        tryLionsRequiemInternal(player, lionsRequiemFullChargeTicks(), false, false, null);
    }

    public static void spawnSixPathsChargeFx(EntityPlayerMP player, int chargeTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!HakiSkillGate.canUse(player, "six_paths_severance")) return;
        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) return;
        int mode = WeaponHakiHelper.getMode(player, held);

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        if (data != null && cooldownRemainingTicks(data, "HexSixPathsNextTick", now, 1200) > 0) {
            clearSixPathsServerCharge(data);
            return;
        }

        int safeCharge = Math.max(1, Math.min(chargeTicks, sixPathsMaxChargeTicks()));
        if (data != null) {
            long start = data.func_74763_f("HexSixPathsChargeStartTick");
            long lastFx = data.func_74763_f("HexSixPathsLastChargeFxTick");
            boolean newCharge = start <= 0L || now < start || lastFx <= 0L
                    || now - lastFx > 12L;
            if (newCharge) data.func_74772_a("HexSixPathsChargeStartTick", now);
            data.func_74772_a("HexSixPathsLastChargeFxTick", now);
            data.func_74768_a("HexSixPathsChargeTicks", safeCharge);
            HakiServerSupport.rememberChargeContext(data, "HexSixPathsChargeContext", player, held);
        }
        spawnSixPathsChargeParticles(player, safeCharge, mode);
    }

    public static void trySixPathsSeverance(EntityPlayerMP player, int chargeTicks) {
        trySixPathsSeveranceInternal(player, chargeTicks, true);
    }

    private static boolean trySixPathsSeveranceInternal(EntityPlayerMP player, int chargeTicks, boolean requireServerCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String label = AsuraModeController.getTechniqueDisplayName(player, "six_paths_severance", "Six Paths Severance");
        if (!HakiSkillGate.require(player, "six_paths_severance", label)) return false;
        if (chargeTicks < sixPathsMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label,
                    "Keep holding until READY.");
            return false;
        }

        ItemStack held = player.func_70694_bm();
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(held);
        boolean sword = WeaponHakiHelper.canSwordSlashWith(held);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(held) && !sword && !scythe;
        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(new ChatComponentText("§7[Six Paths Severance] §cHold a sword, scythe, axe, or weapon-like item."));
            return false;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int mode = WeaponHakiHelper.getMode(player, held);
        int verifiedCharge = Math.max(sixPathsMinChargeTicks(), Math.min(chargeTicks, sixPathsMaxChargeTicks()));
        if (requireServerCharge) {
            verifiedCharge = getVerifiedSixPathsCharge(data, now, verifiedCharge, player, held);
            if (verifiedCharge < sixPathsMinChargeTicks()) {
                HakiServerSupport.sendChargeRejected(player, data, now, label,
                        "Charge broke — keep the same coated weapon held.");
                clearSixPathsServerCharge(data);
                return false;
            }
        }
        int cooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxSixPathsCooldownFor(mode));
        cooldown = HakiSkillGate.applyTechniqueCooldown(player, "six_paths_severance", cooldown);
        long next = cooldownEnd(data, "HexSixPathsNextTick", now, cooldown);
        if (next > now) {
            int remaining = (int)(next - now);
            syncCooldown(player, remaining, cooldown, 10);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "six_paths_severance", "Six Paths Severance"), remaining);
            clearSixPathsServerCharge(data);
            return false;
        }
        if (!consumeSixPathsResources(player, mode, scythe, axe)) {
            clearSixPathsServerCharge(data);
            return false;
        }
        if (data != null) data.func_74772_a("HexSixPathsNextTick", now + cooldown);
        clearSixPathsServerCharge(data);

        int hits = performSixPathsSeverance(player, held, mode, scythe, axe, verifiedCharge);
        syncCooldown(player, cooldown, cooldown, 10);
        playSixPathsSound(world, player, mode, hits, verifiedCharge);
        return true;
    }

    private static int getVerifiedSixPathsCharge(NBTTagCompound data, long now, int clientCharge, EntityPlayerMP player, ItemStack held) {
        if (data == null) return 0;
        if (!HakiServerSupport.matchesChargeContext(data, "HexSixPathsChargeContext", player, held)) return 0;
        long start = data.func_74763_f("HexSixPathsChargeStartTick");
        long lastFx = data.func_74763_f("HexSixPathsLastChargeFxTick");
        int reported = data.func_74762_e("HexSixPathsChargeTicks");
        if (start <= 0L || lastFx < start || now < lastFx) return 0;
        if (now - lastFx > 12L) return 0;
        int elapsed = (int) Math.max(0L, now - start + 1L);
        int safe = Math.min(Math.min(clientCharge, reported), elapsed + 4);
        return Math.max(0, Math.min(safe, sixPathsMaxChargeTicks()));
    }

    private static void clearSixPathsServerCharge(NBTTagCompound data) {
        if (data == null) return;
        data.func_74772_a("HexSixPathsChargeStartTick", 0L);
        data.func_74772_a("HexSixPathsLastChargeFxTick", 0L);
        data.func_74768_a("HexSixPathsChargeTicks", 0);
        HakiServerSupport.clearChargeContext(data, "HexSixPathsChargeContext");
    }

    public static void trySixPathsSeverance(EntityPlayerMP player) {
        trySixPathsSeveranceInternal(player, sixPathsFullChargeTicks(), false);
    }

    public static void spawnTrichiliocosmChargeFx(EntityPlayerMP player, int chargeTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!HakiSkillGate.canUse(player, "trichiliocosm")) return;
        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) return;

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        if (data != null && cooldownRemainingTicks(data, "HexTrichiliocosmNextTick", now, 1200) > 0) {
            clearTrichiliocosmServerCharge(data);
            return;
        }

        int safeCharge = Math.max(1, Math.min(chargeTicks, trichiliocosmMaxChargeTicks()));
        if (data != null) {
            long start = data.func_74763_f("HexTrichiliocosmChargeStartTick");
            long lastFx = data.func_74763_f("HexTrichiliocosmLastChargeFxTick");
            boolean newCharge = start <= 0L || now < start || lastFx <= 0L
                    || now - lastFx > 12L;
            if (newCharge) data.func_74772_a("HexTrichiliocosmChargeStartTick", now);
            data.func_74772_a("HexTrichiliocosmLastChargeFxTick", now);
            data.func_74768_a("HexTrichiliocosmChargeTicks", safeCharge);
            HakiServerSupport.rememberChargeContext(data, "HexTrichiliocosmChargeContext", player, held);
        }

        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(held);
        int tier = getDragonRisingTier(player, held, mode, scythe);
        spawnTrichiliocosmChargeParticles(player, safeCharge, tier);
        syncTrichiliocosmWeaponOrbit(player, 1, safeCharge, 15);
    }

    public static void tryTrichiliocosm(EntityPlayerMP player, int chargeTicks) {
        tryTrichiliocosmInternal(player, chargeTicks, true);
    }

    private static boolean tryTrichiliocosmInternal(EntityPlayerMP player, int requestedChargeTicks, boolean clientCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String displayName = AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World");
        if (!HakiSkillGate.require(player, "trichiliocosm", displayName)) return false;
        if (requestedChargeTicks < trichiliocosmMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), displayName, "Keep holding until READY.");
            return false;
        }

        ItemStack heldStack = player.func_70694_bm();
        boolean scytheSlash = WeaponHakiHelper.canScytheSlashWith(heldStack);
        boolean oneHandedSwordSlash = WeaponHakiHelper.canSwordSlashWith(heldStack);
        boolean axeCleave = WeaponHakiHelper.canAxeSlashWith(heldStack) && !oneHandedSwordSlash && !scytheSlash;
        if (!WeaponHakiHelper.canMultiSlashWith(heldStack)) {
            player.func_145747_a(new ChatComponentText("§7[" + AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World") + "] §cHold a sword, scythe, axe, or weapon-like item."));
            return false;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(heldStack));
        int acceptedCharge = Math.max(trichiliocosmMinChargeTicks(), Math.min(requestedChargeTicks, trichiliocosmMaxChargeTicks()));
        if (clientCharge) {
            acceptedCharge = getVerifiedTrichiliocosmCharge(data, now, acceptedCharge, player, heldStack);
            if (acceptedCharge < trichiliocosmMinChargeTicks()) {
                HakiServerSupport.sendChargeRejected(player, data, now, displayName, "Charge broke — keep the same coated weapon held.");
                clearTrichiliocosmServerCharge(data);
                return false;
            }
        }
        int maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player,
                maxTrichiliocosmCooldownFor(mode));
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "trichiliocosm", maxCooldown);
        long cooldownEnd = cooldownEnd(data, "HexTrichiliocosmNextTick", now, maxCooldown);
        if (cooldownEnd > now) {
            int remaining = (int)(cooldownEnd - now);
            syncCooldown(player, remaining, maxCooldown, 11);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World"), remaining);
            clearTrichiliocosmServerCharge(data);
            return false;
        }

        if (!consumeTrichiliocosmResources(player, mode, scytheSlash, axeCleave)) {
            clearTrichiliocosmServerCharge(data);
            return false;
        }
        if (data != null) data.func_74772_a("HexTrichiliocosmNextTick", now + maxCooldown);
        clearTrichiliocosmServerCharge(data);

        int totalHits = performTrichiliocosm(player, heldStack, mode, scytheSlash, axeCleave, acceptedCharge);
        syncCooldown(player, maxCooldown, maxCooldown, 11);
        playTrichiliocosmStartSound(world, player, mode, totalHits, acceptedCharge);
        return true;
    }

    private static int getVerifiedTrichiliocosmCharge(NBTTagCompound data, long now, int claimedTicks, EntityPlayerMP player, ItemStack held) {
        if (data == null) return 0;
        if (!HakiServerSupport.matchesChargeContext(data, "HexTrichiliocosmChargeContext", player, held)) return 0;
        long start = data.func_74763_f("HexTrichiliocosmChargeStartTick");
        long lastFx = data.func_74763_f("HexTrichiliocosmLastChargeFxTick");
        int serverTicks = data.func_74762_e("HexTrichiliocosmChargeTicks");
        if (start <= 0L || lastFx < start || now < lastFx) return 0;
        if (now - lastFx > 12L) return 0;
        int elapsed = (int)Math.max(0L, now - start + 1L);
        int maxAllowed = Math.min(Math.min(claimedTicks, serverTicks), elapsed + 4);
        return Math.max(0, Math.min(maxAllowed, trichiliocosmMaxChargeTicks()));
    }

    private static void clearTrichiliocosmServerCharge(NBTTagCompound data) {
        if (data == null) return;
        data.func_74772_a("HexTrichiliocosmChargeStartTick", 0L);
        data.func_74772_a("HexTrichiliocosmLastChargeFxTick", 0L);
        data.func_74768_a("HexTrichiliocosmChargeTicks", 0);
        HakiServerSupport.clearChargeContext(data, "HexTrichiliocosmChargeContext");
    }

    public static void tryTrichiliocosm(EntityPlayerMP player) {
        // Treated as a full charge, without server-side charge verification.
        tryTrichiliocosmInternal(player, trichiliocosmFullChargeTicks(), false);
    }

    private static boolean consumeSlashKi(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, boolean multiSlash) {
        if (!ModConfig.hakiSlashConsumeKi) return true;

        boolean hakiSlash = mode > 0;
        int percentCost = multiSlash
                ? (hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent)
                : (hakiSlash ? ModConfig.hakiSlashHakiKiCostPercent : ModConfig.hakiSlashBaseKiCostPercent);
        int minCost = multiSlash
                ? (hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost)
                : (hakiSlash ? ModConfig.hakiSlashHakiKiMinCost : ModConfig.hakiSlashBaseKiMinCost);

        if (scytheSlash) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * (multiSlash ? 1.20F : 1.12F));
        } else if (axeCleave) {
            percentCost += multiSlash ? 1 : 0;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 2) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * 1.12F);
        }
        if (mode >= 3) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * 1.15F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;
        String masteryId = multiSlash ? "multi_slash" : "sword_slash";
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, masteryId, percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, masteryId, minCost);
        String attackLabel = multiSlash ? "Multi Slash" : "Haki Slash";
        if (scytheSlash) attackLabel = multiSlash ? "Multi Scythe Slash" : "Scythe Slash";
        else if (axeCleave) attackLabel = multiSlash ? "Multi Cleave" : "Axe Cleave";
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, attackLabel);
    }

    private static boolean consumeDragonRisingKi(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int rechargeGain) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash
                ? Math.max(11, ModConfig.hakiMultiSlashHakiKiCostPercent + 5)
                : Math.max(8, ModConfig.hakiMultiSlashBaseKiCostPercent + 4);
        int baseMinCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;
        int minCost = Math.max(hakiSlash ? 900 : 600, Math.round(baseMinCost * (hakiSlash ? 1.55F : 1.40F)));

        if (scytheSlash) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        } else if (axeCleave) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.06F);
        }

        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.14F);
        }
        if (rechargeGain > 0) {
            percentCost += Math.min(6, rechargeGain);
            minCost = Math.round(minCost * (1.0F + rechargeGain * 0.08F));
        }

        if (percentCost > 100) {
            percentCost = 100;
        }
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_rising", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "dragon_rising", minCost);
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true,
                AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"));
    }

    private static long serverNow(World fallbackWorld) {
        try {
            World overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallbackWorld == null ? 0L : fallbackWorld.func_82737_E();
    }

    private static long cooldownEnd(NBTTagCompound data, String key, long now, int maxTicks) {
        int remaining = cooldownRemainingTicks(data, key, now, maxTicks);
        return remaining <= 0 ? 0L : now + remaining;
    }

    private static int cooldownRemainingTicks(NBTTagCompound data, String key, long now, int maxTicks) {
        if (data == null || key == null || key.length() == 0) return 0;
        long next;
        try {
            next = data.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0;
        }
        if (next <= now) return 0;
        long remaining = next - now;
        int safeMax = maxTicks > 0 ? maxTicks : 1200;
        if (remaining > safeMax) {
            remaining = safeMax;
            try {
                data.func_74772_a(key, now + remaining);
            } catch (Throwable ignored) {
            }
        }
        if (remaining > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int)Math.max(0L, remaining);
    }

    private static void sendCooldownChat(EntityPlayerMP player, NBTTagCompound data, long now, String alias, int remaining) {
        if (player == null) return;
        long lastSent = 0L;
        if (data != null) {
            try {
                lastSent = data.func_74763_f("HexHakiSwordSlashLastCooldownChatTick");
            } catch (Throwable ignored) {
            }
            if (lastSent > now) lastSent = 0L;
        }
        if (data == null || now - lastSent >= 10L) {
            if (data != null) data.func_74772_a("HexHakiSwordSlashLastCooldownChatTick", now);
            player.func_145747_a(new ChatComponentText("§7[" + alias + "] §cCooldown: §f" + formatSeconds(remaining)));
        }
    }

    private static boolean consumePhoenixResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += hakiSlash ? 3 : 2;
        minCost = Math.round(minCost * (hakiSlash ? 1.32F : 1.20F));

        if (scytheSlash) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        } else if (axeCleave) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.06F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;

        int staminaCost = phoenixStaminaCostPercent();
        int staminaMin = phoenixStaminaMinCost();
        staminaCost += (hakiSlash ? 2 : 0) + (mode >= 2 ? 1 : 0) + (mode >= 3 ? 1 : 0);
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.12F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.06F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniquePhoenixKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniquePhoenixKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "phoenix_rend", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "phoenix_rend", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "phoenix_rend", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "phoenix_rend", staminaMin);

        // Phoenix Rend also consumes Stamina by percentage, when a Stamina resource is present.
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, "Phoenix Rend")) return false;

        // With Ki consumption disabled, Phoenix Rend only spends Stamina.
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, "Phoenix Rend");
    }

    private static boolean consumePoundPhoenixResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int consecutiveHits, String technique) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += (hakiSlash ? 1 : 0) + Math.max(1, consecutiveHits);
        minCost = Math.round(minCost * (0.82F + consecutiveHits * 0.10F + (hakiSlash ? 0.10F : 0.0F)));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        }
        if (mode >= 3) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.10F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;

        int staminaCost = poundPhoenixStaminaCostPercent() + Math.max(0, consecutiveHits - 1);
        int staminaMin = poundPhoenixStaminaMinCost() + consecutiveHits * 35;
        staminaCost += hakiSlash ? 1 : 0;
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniquePoundPhoenixKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniquePoundPhoenixKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "pound_phoenix", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "pound_phoenix", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "pound_phoenix", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "pound_phoenix", staminaMin);
        String techniqueName = (technique == null || technique.length() == 0) ? "Pound Phoenix" : technique;

        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, techniqueName)) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, techniqueName);
    }

    private static boolean consumeTigerHuntResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int appliedMarks) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += hakiSlash ? 2 : 1;
        minCost = Math.round(minCost * (hakiSlash ? 1.18F : 1.08F));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (appliedMarks >= 5) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (percentCost > 100) percentCost = 100;

        int staminaCost = tigerHuntStaminaCostPercent() + (hakiSlash ? 1 : 0) + (mode >= 2 ? 1 : 0);
        int staminaMin = tigerHuntStaminaMinCost();
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniqueTigerHuntKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniqueTigerHuntKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "tiger_hunt", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "tiger_hunt", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "tiger_hunt", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "tiger_hunt", staminaMin);

        // Tiger Hunt also consumes Stamina, when a Stamina resource is present.
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"))) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true, AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"));
    }

    private static boolean consumeDragonTwisterResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, boolean asuraRelease) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash
                ? Math.max(13, ModConfig.hakiMultiSlashHakiKiCostPercent + 5)
                : Math.max(9, ModConfig.hakiMultiSlashBaseKiCostPercent + 4);
        int minCost = Math.max(hakiSlash ? 1050 : 720, Math.round((hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost) * (hakiSlash ? 1.35F : 1.18F)));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (asuraRelease) {
            percentCost += 4;
            minCost = Math.round(minCost * 1.25F);
        }
        if (percentCost > 100) percentCost = 100;

        int staminaCost = dragonTwisterStaminaCostPercent() + (hakiSlash ? 1 : 0) + (mode >= 2 ? 1 : 0) + (asuraRelease ? 2 : 0);
        int staminaMin = dragonTwisterStaminaMinCost();
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);
        if (asuraRelease) staminaMin = Math.round(staminaMin * 1.30F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniqueDragonTwisterKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniqueDragonTwisterKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_twister", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "dragon_twister", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_twister", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "dragon_twister", staminaMin);

        String techniqueName = dragonTwisterDisplayName(mode, asuraRelease);
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, techniqueName)) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true, techniqueName);
    }

    private static int performDragonTwister(EntityPlayerMP player, ItemStack held, int mode,
                                            boolean scythe, boolean axe, int tier,
                                            int chargeTicks, boolean asuraVariant) {
        if (player == null || player.field_70170_p == null || held == null) return 0;
        World world = player.field_70170_p;
        double charge = Math.max(0.0D, Math.min(1.0D, chargeTicks / (double) dragonTwisterFullChargeTicks()));
        Vec3 look = player.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double len = Math.sqrt(look.field_72450_a * look.field_72450_a + look.field_72448_b * look.field_72448_b
                + look.field_72449_c * look.field_72449_c);
        double dx = len <= 0.0001D ? 0.0D : look.field_72450_a / len;
        double dy = len <= 0.0001D ? 0.0D : look.field_72448_b / len;
        double dz = len <= 0.0001D ? 1.0D : look.field_72449_c / len;

        double maxRange = 6.0D + charge * 5.0D;
        if (mode >= 1) maxRange += 0.75D;
        if (mode >= 2) maxRange += 1.0D;
        if (mode >= 3) maxRange += 0.75D;
        maxRange *= TechniqueMasteryEffects.getRangeMultiplier(player, "dragon_twister");
        maxRange *= AsuraModeController.getTransformedRangeMultiplier(player, "dragon_twister");
        maxRange = Math.max(5.5D, Math.min(asuraVariant ? 16.0D : 13.0D, maxRange));

        double fieldRadius = 2.85D + charge * 0.85D;
        if (mode >= 1) fieldRadius += 0.35D;
        if (mode >= 2) fieldRadius += 0.55D;
        if (mode >= 3) fieldRadius += 0.45D;
        fieldRadius *= 0.50D + 0.50D * TechniqueMasteryEffects.getWidthMultiplier(player, "dragon_twister");
        fieldRadius *= 0.55D + 0.45D * AsuraModeController.getTransformedWidthMultiplier(player, "dragon_twister");
        fieldRadius = Math.max(2.75D, Math.min(asuraVariant ? 5.75D : 4.85D, fieldRadius));
        double fieldHeight = Math.max(5.0D, fieldRadius * (asuraVariant ? 1.75D : 1.50D));

        double slashStartX = player.field_70165_t + dx * 0.90D;
        double slashStartY = player.field_70163_u + player.field_70131_O * 0.55D;
        double slashStartZ = player.field_70161_v + dz * 0.90D;
        double[] anchor = findDragonTwisterAnchor(player, slashStartX, slashStartY, slashStartZ,
                dx, dy, dz, maxRange, fieldRadius);
        double anchorX = anchor[0];
        double anchorY = anchor[1];
        double anchorZ = anchor[2];

        float baseDamage = computeDragonTwisterDamage(player, held, mode, scythe, axe,
                tier, charge, asuraVariant);
        float slashDamage = Math.max(1.0F, baseDamage * 0.22F);
        int hit = damageDragonTwisterOpeningSlash(player, slashStartX, slashStartY, slashStartZ,
                anchorX, anchorY + fieldHeight * 0.36D, anchorZ, fieldRadius * 0.55D, slashDamage,
                mode, tier, asuraVariant);

        int duration = dragonTwisterDurationTicks(mode, asuraVariant);
        int interval = dragonTwisterPulseInterval(mode, asuraVariant);
        int pulses = Math.max(1, duration / Math.max(1, interval));
        float pulseDamage = Math.max(1.0F, (baseDamage * 0.78F) / pulses);
        DragonTwisterSequence sequence = new DragonTwisterSequence(player, anchorX, anchorY, anchorZ,
                fieldRadius, fieldHeight, mode, tier, asuraVariant, duration, interval, pulseDamage);
        synchronized (ACTIVE_DRAGON_TWISTER) {
            ACTIVE_DRAGON_TWISTER.put(player, sequence);
        }

        spawnDragonTwisterOpeningSlashParticles(world, player, slashStartX, slashStartY, slashStartZ,
                anchorX, anchorY + fieldHeight * 0.36D, anchorZ, mode, tier, asuraVariant);
        spawnDragonTwisterFieldParticles(world, sequence, 0L, true);
        PacketSwordSkillImpactFX.send(world, anchorX, anchorY + fieldHeight * 0.42D, anchorZ,
                asuraVariant ? 7 : 2,
                asuraVariant ? Math.max(4, tier) : tier,
                asuraVariant ? 110 : 82,
                getDragonTwisterColors(tier, asuraVariant)[0],
                getDragonTwisterColors(tier, asuraVariant)[1],
                hit > 0);
        return hit;
    }

    private static double[] findDragonTwisterAnchor(EntityPlayerMP player, double startX, double startY,
                                                    double startZ, double dx, double dy, double dz,
                                                    double range, double fieldRadius) {
        World world = player.field_70170_p;
        double endX = startX + dx * range;
        double endY = startY + dy * range * 0.28D;
        double endZ = startZ + dz * range;
        double resolvedRange = range;
        try {
            MovingObjectPosition block = world.func_72933_a(
                    Vec3.func_72443_a(startX, startY, startZ),
                    Vec3.func_72443_a(endX, endY, endZ));
            if (block != null && block.field_72307_f != null) {
                double hx = block.field_72307_f.field_72450_a - startX;
                double hy = block.field_72307_f.field_72448_b - startY;
                double hz = block.field_72307_f.field_72449_c - startZ;
                resolvedRange = Math.max(1.25D, Math.min(range, Math.sqrt(hx * hx + hy * hy + hz * hz) - 0.45D));
                endX = startX + dx * resolvedRange;
                endY = startY + dy * resolvedRange * 0.28D;
                endZ = startZ + dz * resolvedRange;
            }
        } catch (Throwable ignored) {}

        double hitPad = Math.max(1.25D, fieldRadius * 0.85D);
        AxisAlignedBB lineBox = AxisAlignedBB.func_72330_a(
                Math.min(startX, endX) - hitPad, Math.min(startY, endY) - hitPad, Math.min(startZ, endZ) - hitPad,
                Math.max(startX, endX) + hitPad, Math.max(startY, endY) + hitPad, Math.max(startZ, endZ) + hitPad);
        List<?> list = world.func_72872_a(EntityLivingBase.class, lineBox);
        double segX = endX - startX;
        double segY = endY - startY;
        double segZ = endZ - startZ;
        double segLenSq = Math.max(0.0001D, segX * segX + segY * segY + segZ * segZ);
        EntityLivingBase best = null;
        double bestT = Double.MAX_VALUE;
        for (int i = 0; list != null && i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target == player || target.field_70128_L) continue;
            double rx = target.field_70165_t - startX;
            double ry = target.field_70163_u + target.field_70131_O * 0.5D - startY;
            double rz = target.field_70161_v - startZ;
            double t = (rx * segX + ry * segY + rz * segZ) / segLenSq;
            if (t < 0.0D || t > 1.0D || t >= bestT) continue;
            double px = startX + segX * t;
            double py = startY + segY * t;
            double pz = startZ + segZ * t;
            double ox = target.field_70165_t - px;
            double oy = target.field_70163_u + target.field_70131_O * 0.5D - py;
            double oz = target.field_70161_v - pz;
            double reach = hitPad + Math.max(0.25D, target.field_70130_N * 0.55D);
            if (ox * ox + oy * oy + oz * oz > reach * reach) continue;
            best = target;
            bestT = t;
        }
        if (best != null) {
            return new double[] {best.field_70165_t, Math.max(player.field_70163_u - 0.25D, best.field_70163_u),
                    best.field_70161_v};
        }

        double fallbackRange = Math.min(resolvedRange, 5.0D);
        double y = player.field_70163_u + 0.15D + Math.max(-0.35D, Math.min(0.80D, dy * fallbackRange * 0.18D));
        return new double[] {startX + dx * fallbackRange, y, startZ + dz * fallbackRange};
    }

    private static int dragonTwisterDurationTicks(int mode, boolean asuraVariant) {
        if (asuraVariant) return 190;
        if (mode >= 3) return 160;
        if (mode >= 2) return 140;
        if (mode >= 1) return 120;
        return 100;
    }

    private static int dragonTwisterPulseInterval(int mode, boolean asuraVariant) {
        if (asuraVariant) return 6;
        if (mode >= 3) return 7;
        if (mode >= 2) return 8;
        if (mode >= 1) return 9;
        return 10;
    }

    private static int damageDragonTwisterOpeningSlash(EntityPlayerMP player, double startX, double startY,
                                                       double startZ, double endX, double endY, double endZ,
                                                       double width, float damage, int mode, int tier,
                                                       boolean asuraVariant) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double pad = width + 1.0D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(startX, endX) - pad, Math.min(startY, endY) - pad, Math.min(startZ, endZ) - pad,
                Math.max(startX, endX) + pad, Math.max(startY, endY) + pad, Math.max(startZ, endZ) + pad);
        List<?> list = world.func_72872_a(EntityLivingBase.class, box);
        if (list == null || list.isEmpty()) return 0;
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        double lenSq = Math.max(0.0001D, dx * dx + dy * dy + dz * dz);
        int hit = 0;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target == player || target.field_70128_L) continue;
            double rx = target.field_70165_t - startX;
            double ry = target.field_70163_u + target.field_70131_O * 0.5D - startY;
            double rz = target.field_70161_v - startZ;
            double t = (rx * dx + ry * dy + rz * dz) / lenSq;
            if (t < 0.0D || t > 1.0D) continue;
            double px = startX + dx * t;
            double py = startY + dy * t;
            double pz = startZ + dz * t;
            double ox = target.field_70165_t - px;
            double oy = target.field_70163_u + target.field_70131_O * 0.5D - py;
            double oz = target.field_70161_v - pz;
            double allowed = width + Math.max(0.35D, target.field_70130_N * 0.55D);
            if (ox * ox + oy * oy + oz * oz > allowed * allowed) continue;
            try {
                target.field_70172_ad = 0;
                target.field_70737_aN = 0;
            } catch (Throwable ignored) {}
            boolean didDamage = dealDirectHakiDamage(player, target, damage,
                    asuraVariant ? "hexasura_dragon_twister_opening" : "hex_dragon_twister_opening");
            if (!didDamage) continue;
            hit++;
            double pullX = endX - target.field_70165_t;
            double pullZ = endZ - target.field_70161_v;
            double pull = Math.sqrt(Math.max(0.0001D, pullX * pullX + pullZ * pullZ));
            target.field_70159_w = target.field_70159_w * 0.30D + (pullX / pull) * 0.34D;
            target.field_70179_y = target.field_70179_y * 0.30D + (pullZ / pull) * 0.34D;
            target.field_70181_x = Math.max(target.field_70181_x, 0.16D);
            target.field_70133_I = true;
            spawnDragonTwisterTargetImpact(world, target, mode, tier, asuraVariant);
        }
        return hit;
    }

    private static void spawnDragonTwisterOpeningSlashParticles(World world, EntityPlayerMP player,
                                                                double startX, double startY, double startZ,
                                                                double endX, double endY, double endZ,
                                                                int mode, int tier, boolean asuraVariant) {
        if (world == null || player == null || world.field_72995_K) return;
        int[] colors = getDragonTwisterColors(tier, asuraVariant);
        int steps = asuraVariant ? 14 : 11;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) Math.max(1, steps);
            double x = startX + (endX - startX) * t;
            double y = startY + (endY - startY) * t;
            double z = startZ + (endZ - startZ) * t;
            HexModernParticleAPI.spawnAtAlpha(world, (asuraVariant || mode >= 3) ? "electric_spark" : "sweep",
                    x, y, z, 1, 0.035D, 0.010D, 0.72D + t * 0.30D, colors[i % 3], 0.72D,
                    13 + tier, true);
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", x, y, z, 1, 0.040D, 0.010D,
                    0.48D + t * 0.22D, colors[(i + 1) % 3], 0.30D, 9 + tier, true);
        }
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.7D, player.field_70161_v,
                "hexcolortext:haki.sweep", asuraVariant ? 1.14F : 0.92F, asuraVariant ? 0.64F : 0.82F);
    }

    public static void tickDragonTwister(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        DragonTwisterSequence sequence;
        synchronized (ACTIVE_DRAGON_TWISTER) {
            sequence = ACTIVE_DRAGON_TWISTER.get(player);
        }
        if (sequence == null) return;
        if (player.field_70128_L || player.field_71093_bK != sequence.dimension) {
            removeDragonTwisterSequence(player);
            return;
        }
        long age = player.field_70170_p.func_82737_E() - sequence.startTick;
        if (age < 0L) {
            restoreDragonTwisterCaster(player, sequence);
            removeDragonTwisterSequence(player);
            return;
        }
        tickDragonTwisterCasterSpin(player, sequence, age);
        int fxEvery = sequence.asuraVariant ? 4 : 5;
        if (age % fxEvery == 0L && age < sequence.durationTicks) {
            spawnDragonTwisterFieldParticles(player.field_70170_p, sequence, age, false);
        }
        if (age >= sequence.nextPulseTick && age < sequence.durationTicks) {
            damageDragonTwisterPulse(player, sequence);
            sequence.pulseIndex++;
            sequence.nextPulseTick += sequence.pulseInterval;
        }
        if (age >= sequence.durationTicks) {
            finishDragonTwister(player, sequence);
            restoreDragonTwisterCaster(player, sequence);
            removeDragonTwisterSequence(player);
        }
    }

    private static int dragonTwisterCasterSpinTicks(int mode, boolean asuraVariant) {
        if (asuraVariant) return 24;
        if (mode >= 3) return 20;
        if (mode >= 2) return 18;
        if (mode >= 1) return 16;
        return 14;
    }

    private static void tickDragonTwisterCasterSpin(EntityPlayerMP player, DragonTwisterSequence sequence,
                                                    long age) {
        if (player == null || sequence == null || sequence.casterSpinRestored) return;
        if (age >= sequence.casterSpinTicks) {
            restoreDragonTwisterCaster(player, sequence);
            return;
        }

        float yaw = wrapDragonTwisterYaw(sequence.originalYaw + sequence.casterSpinStepDegrees * (age + 1L));
        double phase = (age + 1L) / (double) Math.max(1, sequence.casterSpinTicks);
        float pitchWave = (float) Math.sin(age * 0.78D) * (sequence.asuraVariant ? 9.0F : 6.0F);
        float pitch = Math.max(-35.0F, Math.min(35.0F,
                sequence.originalPitch * (float) (1.0D - phase * 0.70D) + pitchWave));

        player.field_70126_B = player.field_70177_z;
        player.field_70127_C = player.field_70125_A;
        player.field_70177_z = yaw;
        player.field_70759_as = yaw;
        player.field_70761_aq = yaw;
        player.field_70125_A = pitch;
        player.field_70143_R = 0.0F;
        player.field_70181_x = Math.max(player.field_70181_x, sequence.asuraVariant ? 0.080D : 0.035D);
        player.field_70133_I = true;
        if ((age & 1L) == 0L && player.field_71135_a != null) {
            player.field_71135_a.func_147364_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    yaw, pitch);
        }
        spawnDragonTwisterCasterSpinParticles(player.field_70170_p, player, sequence, age);
    }

    private static void restoreDragonTwisterCaster(EntityPlayerMP player, DragonTwisterSequence sequence) {
        if (player == null || sequence == null || sequence.casterSpinRestored) return;
        sequence.casterSpinRestored = true;
        float yaw = wrapDragonTwisterYaw(sequence.originalYaw);
        float pitch = sequence.originalPitch;
        player.field_70126_B = player.field_70177_z;
        player.field_70127_C = player.field_70125_A;
        player.field_70177_z = yaw;
        player.field_70759_as = yaw;
        player.field_70761_aq = yaw;
        player.field_70125_A = pitch;
        if (player.field_71135_a != null) {
            player.field_71135_a.func_147364_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    yaw, pitch);
        }
    }

    private static float wrapDragonTwisterYaw(float yaw) {
        yaw %= 360.0F;
        if (yaw >= 180.0F) yaw -= 360.0F;
        if (yaw < -180.0F) yaw += 360.0F;
        return yaw;
    }

    private static void spawnDragonTwisterCasterSpinParticles(World world, EntityPlayerMP player,
                                                             DragonTwisterSequence sequence, long age) {
        if (world == null || player == null || sequence == null || world.field_72995_K) return;
        int[] colors = getDragonTwisterColors(sequence.tier, sequence.asuraVariant);
        int points = sequence.asuraVariant ? 12 : 9;
        double ringPhase = age * (sequence.asuraVariant ? 0.62D : 0.50D);
        double radius = sequence.asuraVariant ? 1.22D : 0.92D;
        for (int i = 0; i < points; i++) {
            double phase = ringPhase + (i / (double) points) * Math.PI * 2.0D;
            double x = player.field_70165_t + Math.cos(phase) * radius;
            double y = player.field_70163_u + 0.10D + (i / (double) points) * (player.field_70131_O + 0.75D);
            double z = player.field_70161_v + Math.sin(phase) * radius;
            String particle = sequence.asuraVariant || sequence.mode >= 3
                    ? ((i + (int) age) & 1) == 0 ? "electric_spark" : "gust"
                    : sequence.mode >= 2 ? "trail" : "gust";
            HexModernParticleAPI.spawnAtAlpha(world, particle, x, y, z, 1,
                    0.025D, 0.012D, sequence.asuraVariant ? 0.78D : 0.56D,
                    colors[i % 3], 0.52D, 11 + sequence.tier, true);
        }
        if ((age & 3L) == 0L) {
            HexModernParticleAPI.spawnAtAlpha(world, "small_gust", player.field_70165_t,
                    player.field_70163_u + player.field_70131_O * 0.55D, player.field_70161_v, 1,
                    0.05D, 0.01D, sequence.asuraVariant ? 1.15D : 0.82D,
                    colors[1], 0.52D, 10 + sequence.tier, true);
        }
    }

    private static void removeDragonTwisterSequence(EntityPlayerMP player) {
        if (player == null) return;
        synchronized (ACTIVE_DRAGON_TWISTER) {
            ACTIVE_DRAGON_TWISTER.remove(player);
        }
    }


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

    private static boolean consumeStaminaIfPresent(EntityPlayer player, int percent, int minCost,
                                                   boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0, percent);
        minCost = Math.max(0, minCost);
        if (percent <= 0 && minCost <= 0) return true;

        int cur = HexDBCStatsHelper.getStaminaCurrent(player);
        if (cur < 0) return true;

        int max = HexDBCStatsHelper.getStaminaMax(player);
        if (max <= 0) max = Math.max(cur, 1);

        int cost = Math.max(minCost, Math.round(max * (percent / 100.0f)));
        if (cost <= 0) return true;

        if (cur < cost) {
            if (notify) {
                player.func_145747_a(new ChatComponentText(
                        "§c" + label + " needs §f" + cost + "§c Stamina. §7Current: §f" + cur + "§7."));
            }
            return false;
        }

        return setStaminaCurrentSafe(player, cur - cost);
    }

    private static boolean setStaminaCurrentSafe(EntityPlayer player, int value) {
        if (player == null) return false;
        if (value < 0) value = 0;

        int max = HexDBCStatsHelper.getStaminaMax(player);
        if (max > 0 && value > max) value = max;

        boolean wrote = false;
        for (int i = 0; i < DBC_STAMINA_CUR_KEYS.length; i++) {
            wrote |= jrmSetIntSafe(player, DBC_STAMINA_CUR_KEYS[i], value);
        }

        try {
            NBTTagCompound root = player.getEntityData();
            if (root != null) {
                for (int i = 0; i < DBC_STAMINA_CUR_KEYS.length; i++) {
                    root.func_74768_a(DBC_STAMINA_CUR_KEYS[i], value);
                }
                NBTTagCompound pp = root.func_74775_l("PlayerPersisted");
                for (int i = 0; i < DBC_STAMINA_CUR_KEYS.length; i++) {
                    pp.func_74768_a(DBC_STAMINA_CUR_KEYS[i], value);
                }
                root.func_74782_a("PlayerPersisted", pp);
                wrote = true;
            }
        } catch (Throwable ignored) {
        }

        return wrote;
    }

    private static boolean jrmSetIntSafe(EntityPlayer player, String key, int value) {
        if (player == null || key == null) return false;
        ensureJrmStaminaSetter();
        if (jrmSetInt == null) return false;
        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            if (pt.length == 3 && isIntegerType(pt[0])) {
                jrmSetInt.invoke(null, value, player, key);
            } else if (pt.length == 3 && EntityPlayer.class.isAssignableFrom(pt[0])) {
                jrmSetInt.invoke(null, player, key, value);
            } else {
                jrmSetInt.invoke(null, key, player, value);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureJrmStaminaSetter() {
        if (lookedUpJrmStaminaSet) return;
        lookedUpJrmStaminaSet = true;
        try {
            Class c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (Modifier.isStatic(m.getModifiers()) && "setInt".equals(m.getName())) {
                    Class[] pt = m.getParameterTypes();
                    if (pt.length == 3) {
                        boolean valueFirst = isIntegerType(pt[0]) && EntityPlayer.class.isAssignableFrom(pt[1]) && pt[2] == String.class;
                        boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class && isIntegerType(pt[2]);
                        boolean keyFirst = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]) && isIntegerType(pt[2]);
                        if (valueFirst || playerFirst || keyFirst) {
                            jrmSetInt = m;
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isIntegerType(Class c) {
        return c == int.class || c == Integer.class;
    }

    private static DragonRisingSequence beginDragonRising(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int tier) {
        double yaw = Math.toRadians(player.field_70177_z);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = fz;
        double rz = -fx;

        double range = mode > 0 ? 15.0D : 12.0D;
        double height = mode > 0 ? 16.0D : 13.0D;
        double width = mode > 0 ? 4.70D : 3.80D;

        if (scythe) {
            range += 0.80D;
            width += 0.55D;
        } else if (axe) {
            range -= 0.40D;
            width += 0.25D;
        }
        if (tier >= 2) {
            height += 0.65D;
            width += 0.20D;
        }
        if (mode >= 2) {
            range += 0.80D;
            height += 1.00D;
            width += 0.35D;
        }
        if (mode >= 3) {
            range += 0.70D;
            height += 1.00D;
            width += 0.35D;
        }
        if (tier >= 5) {
            range += 0.90D;
            height += 1.40D;
            width += 0.45D;
        }

        range *= TechniqueMasteryEffects.getRangeMultiplier(player, "dragon_rising");
        height *= TechniqueMasteryEffects.getDragonHeightMultiplier(player);
        width *= TechniqueMasteryEffects.getWidthMultiplier(player, "dragon_rising");

        range *= AsuraModeController.getTransformedRangeMultiplier(player, "dragon_rising");
        height *= AsuraModeController.getTransformedRangeMultiplier(player, "dragon_rising");
        width *= AsuraModeController.getTransformedWidthMultiplier(player, "dragon_rising");

        int pulseCount = getDragonRisingPulseCount(tier) + AsuraModeController.getDragonPulseBonus(player);
        int pulseInterval = 5;
        int windupTicks = 4;
        int particleTailTicks = 4;
        int durationTicks = windupTicks + ((pulseCount - 1) * pulseInterval) + particleTailTicks;

        float baseDamage = computeDragonRisingDamage(player, held, mode, scythe, axe);
        DragonRisingSequence sequence = new DragonRisingSequence(player, mode, scythe, axe, tier,
                pulseCount, pulseInterval, windupTicks, durationTicks,
                fx, fz, rx, rz, range, height, width, baseDamage);
        cacheDragonRisingCandidates(player, sequence);

        synchronized (ACTIVE_DRAGON_RISING) {
            ACTIVE_DRAGON_RISING.put(player, sequence);
        }
        return sequence;
    }

    public static void tickDragonRising(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        DragonRisingSequence sequence;
        synchronized (ACTIVE_DRAGON_RISING) {
            sequence = ACTIVE_DRAGON_RISING.get(player);
        }
        if (sequence == null) return;
        if (player.field_70128_L || player.field_71093_bK != sequence.dimension) {
            removeDragonRising(player);
            return;
        }

        long now = player.field_70170_p.func_82737_E();
        int age = (int) Math.max(0, now - sequence.startTick);
        int activeEnd = sequence.windupTicks + ((sequence.pulseCount - 1) * sequence.pulseInterval);
        movePlayerWithDragonRising(player, sequence, age, activeEnd);
        if ((age % 4) == 0 && age <= sequence.durationTicks) {
            double progress = activeEnd <= 0 ? 1.0D : Math.min(1.0D, age / (double) activeEnd);
            spawnDragonRisingAnimationFrame(player.field_70170_p, sequence, progress, false, 0);
        }

        while (sequence.nextPulse < sequence.pulseCount
                && age >= sequence.windupTicks + (sequence.nextPulse * sequence.pulseInterval)) {
            int pulseIndex = sequence.nextPulse++;
            boolean finisher = pulseIndex >= sequence.pulseCount - 1;
            double pulseProgress = sequence.pulseCount <= 1 ? 1.0D : pulseIndex / (double) (sequence.pulseCount - 1);
            float pulseDamage = sequence.baseDamage * getDragonRisingPulseDamageScale(sequence.tier, sequence.pulseCount, pulseIndex, pulseProgress, finisher);
            if (pulseDamage > 8000000.0f) pulseDamage = 8000000.0f;

            int hits = damageDragonRisingPulse(player, sequence, pulseProgress, pulseDamage, finisher);
            sequence.totalStrikes += hits;
            spawnDragonRisingAnimationFrame(player.field_70170_p, sequence, pulseProgress, true, hits);
            playDragonRisingPulseSound(player.field_70170_p, sequence, hits, finisher);
        }

        try {
            player.field_70143_R = 0.0f;
        } catch (Throwable ignored) {
        }

        if (age >= sequence.durationTicks) {
            finishDragonRising(player, sequence);
            removeDragonRising(player);
        }
    }

    private static void movePlayerWithDragonRising(EntityPlayerMP player, DragonRisingSequence sequence, int age, int activeEnd) {
        if (player == null || sequence == null || !com.example.examplemod.ModConfig.dragonRisingMovePlayer) return;
        if (player.field_70154_o != null || player.field_70128_L) return;

        double progress = activeEnd <= 0 ? 1.0D : Math.max(0.0D, Math.min(1.0D, age / (double) activeEnd));
        double eased = progress * progress * (3.0D - 2.0D * progress);
        double forwardScale = Math.max(0.0D, Math.min(2.0D, com.example.examplemod.ModConfig.dragonRisingPlayerForwardScale));
        double heightScale = Math.max(0.0D, Math.min(2.0D, com.example.examplemod.ModConfig.dragonRisingPlayerHeightScale));
        double forward = sequence.range * forwardScale * eased;
        double rise = sequence.height * heightScale * Math.sin(progress * Math.PI * 0.5D);
        double coil = Math.sin(progress * Math.PI * 3.0D) * sequence.width * 0.045D * (1.0D - progress * 0.35D);

        double desiredX = sequence.originX + (sequence.fx * forward) + (sequence.rx * coil);
        double desiredY = sequence.originY + rise;
        double desiredZ = sequence.originZ + (sequence.fz * forward) + (sequence.rz * coil);

        double dx = desiredX - player.field_70165_t;
        double dy = desiredY - player.field_70163_u;
        double dz = desiredZ - player.field_70161_v;

        double maxHorizontal = Math.max(0.05D, com.example.examplemod.ModConfig.dragonRisingPlayerMaxHorizontalSpeed);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > maxHorizontal && horizontal > 0.0001D) {
            double scale = maxHorizontal / horizontal;
            dx *= scale;
            dz *= scale;
        }

        double maxVertical = Math.max(0.05D, com.example.examplemod.ModConfig.dragonRisingPlayerMaxVerticalSpeed);
        if (dy > maxVertical) dy = maxVertical;
        if (dy < -maxVertical) dy = -maxVertical;

        player.field_70159_w = player.field_70159_w * 0.18D + dx * 0.82D;
        player.field_70181_x = player.field_70181_x * 0.15D + dy * 0.85D;
        player.field_70179_y = player.field_70179_y * 0.18D + dz * 0.82D;
        if (age >= activeEnd && player.field_70181_x < 0.12D) {
            player.field_70181_x = 0.12D;
        }
        player.field_70143_R = 0.0f;
        player.field_70133_I = true;
    }

    private static void removeDragonRising(EntityPlayerMP player) {
        synchronized (ACTIVE_DRAGON_RISING) {
            ACTIVE_DRAGON_RISING.remove(player);
        }
    }

    private static int getDragonRisingTier(EntityPlayerMP player, ItemStack held, int mode, boolean scythe) {
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) return 5;
        if (mode >= 3) return 4;
        if (mode >= 2) return 3;
        if (mode >= 1) return WeaponHakiHelper.isHardeningActive(player, mode) ? 2 : 1;
        return 0;
    }

    private static int impactTierForMode(int mode) {
        if (mode >= 3) return 4;
        if (mode >= 2) return 3;
        if (mode >= 1) return 1;
        return 0;
    }

    private static int getTigerHuntTier(EntityPlayerMP player, ItemStack held, int mode, boolean scythe) {
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) return 5;
        if (mode >= 3) return 4;
        if (mode >= 2) return 3;
        if (mode >= 1) return WeaponHakiHelper.isHardeningActive(player, mode) ? 2 : 1;
        return 0;
    }

    private static int maxTigerHuntCooldownFor(int mode, boolean scythe, boolean axe, int tier) {
        int cooldown = mode > 0 ? tigerHuntHakiCooldownTicks() : tigerHuntBaseCooldownTicks();
        if (scythe) cooldown += 20;
        if (axe) cooldown -= 10;
        if (mode >= 2) cooldown += 20;
        if (mode >= 3) cooldown += 25;
        if (tier >= 5) cooldown += 40;
        return Math.max(80, cooldown);
    }

    private static int maxLionsRequiemCooldownFor(int mode, boolean scythe, boolean axe) {
        int cooldown = mode > 0 ? lionsRequiemHakiCooldownTicks() : lionsRequiemBaseCooldownTicks();
        if (scythe) cooldown += 12;
        if (axe) cooldown -= 8;
        if (mode >= 2) cooldown += 18;
        if (mode >= 3) cooldown += 24;
        return Math.max(80, cooldown);
    }

    private static int maxSixPathsCooldownFor(int mode) {
        int cooldown = sixPathsCooldownTicks();
        if (mode >= 3) cooldown += 35;
        return Math.max(100, cooldown);
    }

    private static int maxTrichiliocosmCooldownFor(int mode) {
        int cooldown = trichiliocosmCooldownTicks();
        if (mode >= 2) cooldown += 40;
        if (mode >= 3) cooldown += 60;
        return Math.max(200, cooldown);
    }

    private static float getDragonRisingPulseDamageScale(int tier, int pulseCount, int pulseIndex, double progress, boolean finisher) {
        float finisherBudget = 0.46f + (0.035f * tier);
        if (finisher) return finisherBudget;

        int sustainedCount = Math.max(1, pulseCount - 1);
        float sustainedBudget = 0.78f + (0.055f * tier);
        double raw = 0.85D + (0.30D * Math.max(0.0D, Math.min(1.0D, progress)));
        double denom = sustainedCount * 0.85D;
        if (sustainedCount > 1) {
            denom += 0.30D * (((sustainedCount - 1) * sustainedCount * 0.5D) / Math.max(1, pulseCount - 1));
        }
        return sustainedBudget * (float) (raw / Math.max(0.001D, denom));
    }

    private static int getDragonRisingPulseCount(int tier) {
        switch (tier) {
            case 5:
                return 20;
            case 4:
                return 17;
            case 3:
                return 14;
            case 2:
                return 12;
            case 1:
                return 10;
            default:
                return 8;
        }
    }

    private static String getDragonRisingTierName(int tier) {
        switch (tier) {
            case 5:
                return "Hakai";
            case 4:
                return "Conqueror";
            case 3:
                return "Ryuo";
            case 2:
                return "Hardening";
            case 1:
                return "Armament";
            default:
                return "Crimson";
        }
    }

    private static float computeDragonRisingDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        float base = scythe ? computeScytheDamage(player, held, mode) : (axe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode));
        float mult = 1.78f;
        if (mode > 0) mult += 0.38f;
        if (mode >= 2) mult += 0.24f;
        if (mode >= 3) mult += 0.30f;
        if (scythe) mult += 0.12f;
        if (axe) mult -= 0.06f;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) mult += 0.16f;
        float out = base * mult;
        if (out < 10.0f) out = 10.0f;
        if (out > 8000000.0f) out = 8000000.0f;
        return out;
    }

    private static void cacheDragonRisingCandidates(EntityPlayerMP player, DragonRisingSequence sequence) {
        if (player == null || player.field_70170_p == null || sequence == null) return;
        World world = player.field_70170_p;
        double baseX = sequence.originX + (sequence.fx * 0.75D);
        double baseY = sequence.originY + 0.15D;
        double baseZ = sequence.originZ + (sequence.fz * 0.75D);
        double extent = sequence.range + sequence.width + 2.0D;
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(baseX - extent, baseY - 1.8D, baseZ - extent,
                baseX + extent, baseY + sequence.height + 2.5D, baseZ + extent);
        List list = world.func_72872_a(EntityLivingBase.class, bb);
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living.field_70128_L) continue;
            sequence.candidateTargets.add(Integer.valueOf(living.func_145782_y()));
        }
    }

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


    /**
     * Trichiliocosm strike execution, per-strike damage weights, and the particle and sound
     * output of the trichiliocosm sequence.
     */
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


    private static double[] getLookBasis(EntityPlayer player) {
        double fx = 0.0D, fy = 0.0D, fz = 1.0D;
        try {
            Vec3 look = player == null ? null : player.func_70040_Z();
            if (look != null) {
                fx = look.field_72450_a;
                fy = look.field_72448_b;
                fz = look.field_72449_c;
            }
        } catch (Throwable ignored) {
        }
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (len < 0.0001D) {
            double yaw = Math.toRadians(player == null ? 0.0D : player.field_70177_z);
            fx = -Math.sin(yaw);
            fy = 0.0D;
            fz = Math.cos(yaw);
            len = Math.sqrt(fx * fx + fz * fz);
        }
        if (len < 0.0001D) {
            fx = 0.0D;
            fy = 0.0D;
            fz = 1.0D;
        } else {
            fx /= len;
            fy /= len;
            fz /= len;
        }

        // Right vector is horizontal. Up is look x right, right-handed enough for particles.
        double horizontal = Math.sqrt(fx * fx + fz * fz);
        double rx, ry = 0.0D, rz;
        if (horizontal < 0.0001D) {
            double yaw = Math.toRadians(player == null ? 0.0D : player.field_70177_z);
            rx = Math.cos(yaw);
            rz = Math.sin(yaw);
        } else {
            rx = fz / horizontal;
            rz = -fx / horizontal;
        }
        double ux = fy * rz - fz * ry;
        double uy = fz * rx - fx * rz;
        double uz = fx * ry - fy * rx;
        double upLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (upLen < 0.0001D) {
            ux = 0.0D;
            uy = 1.0D;
            uz = 0.0D;
        } else {
            ux /= upLen;
            uy /= upLen;
            uz /= upLen;
        }
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }

    private static double[] getDashBasis(EntityPlayer player) {
        double[] basis = getLookBasis(player);
        if (basis == null || basis.length < 9) {
            return basis;
        }

        double fx = basis[0];
        double fy = basis[1];
        double fz = basis[2];

        // Near-level looks, and slight downward looks while on the ground, are
        // flattened into a purely horizontal dash basis.
        boolean shallowPitch = Math.abs(fy) < 0.20D;
        boolean shallowGroundDown = player != null
                && player.field_70122_E
                && fy < 0.0D
                && fy > -0.32D;
        if (!shallowPitch && !shallowGroundDown) {
            return basis;
        }

        double horizontal = Math.sqrt(fx * fx + fz * fz);
        if (horizontal < 0.0001D) {
            return basis;
        }

        fx /= horizontal;
        fy = 0.0D;
        fz /= horizontal;
        double rx = fz;
        double ry = 0.0D;
        double rz = -fx;
        double ux = 0.0D;
        double uy = 1.0D;
        double uz = 0.0D;
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }

    private static void spawnTigerHead(World world, double cx, double cy, double cz, double[] b, double scale, int core, int glow, int dark, boolean burst) {
        if (world == null || world.field_72995_K || b == null || b.length < 9) return;
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];

        HexModernParticleAPI.spawnAtAlpha(world, burst ? "flash" : "trail", cx, cy, cz, 1,
                0.0D, 0.0D, 0.72D * scale, core, burst ? 0.84D : 0.66D, 14, true);

        double cheek = 0.34D * scale;
        double eyeSide = 0.20D * scale;
        double eyeUp = 0.15D * scale;
        double eyeForward = 0.12D * scale;
        for (int side = -1; side <= 1; side += 2) {
            double cheekX = cx + rx * cheek * side;
            double cheekY = cy + ry * cheek * side;
            double cheekZ = cz + rz * cheek * side;
            HexModernParticleAPI.spawnAtAlpha(world, "sweep", cheekX, cheekY, cheekZ, 1,
                    0.02D, 0.006D, 0.54D * scale, core, 0.68D, 16, true);

            double eyeX = cx + rx * eyeSide * side + ux * eyeUp + fx * eyeForward;
            double eyeY = cy + ry * eyeSide * side + uy * eyeUp + fy * eyeForward;
            double eyeZ = cz + rz * eyeSide * side + uz * eyeUp + fz * eyeForward;
            HexModernParticleAPI.spawnAtAlpha(world, "flash", eyeX, eyeY, eyeZ, 1,
                    0.0D, 0.0D, 0.28D * scale, glow, 0.92D, 10, true);

            double earRootX = cx + rx * 0.28D * scale * side + ux * 0.25D * scale - fx * 0.08D * scale;
            double earRootY = cy + ry * 0.28D * scale * side + uy * 0.25D * scale - fy * 0.08D * scale;
            double earRootZ = cz + rz * 0.28D * scale * side + uz * 0.25D * scale - fz * 0.08D * scale;
            double earTipX = cx + rx * 0.42D * scale * side + ux * 0.52D * scale - fx * 0.10D * scale;
            double earTipY = cy + ry * 0.42D * scale * side + uy * 0.52D * scale - fy * 0.10D * scale;
            double earTipZ = cz + rz * 0.42D * scale * side + uz * 0.52D * scale - fz * 0.10D * scale;
            spawnFxLine(world, "trail", earRootX, earRootY, earRootZ, earTipX, earTipY, earTipZ,
                    3, dark, 0.32D * scale, 0.64D, 15);

            double whiskerRootX = cheekX + fx * 0.16D * scale - ux * 0.08D * scale;
            double whiskerRootY = cheekY + fy * 0.16D * scale - uy * 0.08D * scale;
            double whiskerRootZ = cheekZ + fz * 0.16D * scale - uz * 0.08D * scale;
            double whiskerTipX = whiskerRootX + rx * 0.44D * scale * side + fx * 0.20D * scale;
            double whiskerTipY = whiskerRootY + ry * 0.44D * scale * side + fy * 0.20D * scale;
            double whiskerTipZ = whiskerRootZ + rz * 0.44D * scale * side + fz * 0.20D * scale;
            spawnFxLine(world, "trail", whiskerRootX, whiskerRootY, whiskerRootZ, whiskerTipX, whiskerTipY, whiskerTipZ,
                    4, glow, 0.24D * scale, 0.55D, 13);
        }

        double muzzleX = cx + fx * 0.38D * scale - ux * 0.05D * scale;
        double muzzleY = cy + fy * 0.38D * scale - uy * 0.05D * scale;
        double muzzleZ = cz + fz * 0.38D * scale - uz * 0.05D * scale;
        HexModernParticleAPI.spawnAtAlpha(world, "flash", muzzleX, muzzleY, muzzleZ, 1,
                0.0D, 0.0D, 0.34D * scale, dark, 0.82D, 11, true);
        double jawX = cx + fx * 0.30D * scale - ux * 0.30D * scale;
        double jawY = cy + fy * 0.30D * scale - uy * 0.30D * scale;
        double jawZ = cz + fz * 0.30D * scale - uz * 0.30D * scale;
        spawnFxLine(world, "sweep", muzzleX, muzzleY, muzzleZ, jawX, jawY, jawZ, 4, core, 0.34D * scale, 0.68D, 15);
    }
    private static void spawnFxLine(World world, String particle, double sx, double sy, double sz, double ex, double ey, double ez, int points, int color, double scale, double alpha, int life) {
        if (world == null || world.field_72995_K) return;
        HexModernParticleAPI.spawnLineAlpha(world, particle, sx, sy, sz, ex, ey, ez, Math.max(2, points + 1), 0.015D, 0.004D, scale, color, alpha, life, true);
    }


    private static void playTigerHuntSound(World world, EntityPlayerMP player, int mode, int tier, int hits) {
        if (world == null || player == null) return;
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", 1.02F + tier * 0.035F, mode > 0 ? 0.72F : 0.88F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "mob.enderdragon.growl", hits > 0 ? 0.84F : 0.18F, hits > 0 ? 0.78F : 1.62F);
    }

    private static void playSixPathsSound(World world, EntityPlayerMP player, int mode, int hits, int chargeTicks) {
        if (world == null || player == null) return;
        float charge = Math.min(1.0F, (float) chargeTicks / Math.max(1, sixPathsFullChargeTicks()));
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", 0.84F + charge * 0.20F, mode >= 3 ? 0.66F : 0.80F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_light" : "random.orb", hits > 0 ? 0.62F + charge * 0.10F : 0.18F, hits > 0 ? 0.88F : 1.42F);
    }

    private static void playLionsRequiemSound(World world, EntityPlayerMP player, int mode, int hits, boolean counter) {
        if (world == null || player == null) return;
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", counter ? 1.22F : 1.08F, counter ? 0.56F : (mode > 0 ? 0.66F : 0.80F));
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "random.anvil_land", hits > 0 ? (counter ? 1.10F : 0.92F) : 0.24F, hits > 0 ? (counter ? 0.60F : 0.70F) : 1.15F);
    }

    private static int performPhoenixRend(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double[] dashBasis = getDashBasis(player);
        double fx = dashBasis[0], fy = dashBasis[1], fz = dashBasis[2];
        double rx = fz, rz = -fx;
        double range = computePhoenixRange(player, held, mode, scythe, axe);
        double width = computePhoenixWidth(player, held, mode, scythe, axe);
        double dashDistance = findSafePhoenixDashDistance(player, fx, fy, fz, range);
        if (dashDistance < 0.35D) dashDistance = 0.0D;
        else if (dashDistance < 1.25D) dashDistance = Math.min(range, 1.25D);
        double startX = player.field_70165_t;
        double startFeetY = player.field_70163_u;
        double startY = player.field_70163_u + player.field_70131_O * 0.48D;
        double startZ = player.field_70161_v;
        double endX = player.field_70165_t + fx * dashDistance;
        double endFeetY = player.field_70163_u + fy * dashDistance;
        double endZ = player.field_70161_v + fz * dashDistance;
        double endY = endFeetY + player.field_70131_O * 0.48D;
        float damage = computePhoenixDamage(player, held, mode, scythe, axe);
        int hits;
        boolean asuraVariant = AsuraModeController.isTransformedTechnique(player);
        if (asuraVariant) {
            hits = damagePhoenixPath(player, startX, startY, startZ, endX, endY, endZ, fx, fz, width * 0.70D, damage * 0.55F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            double wing = width * 0.62D;
            hits += damagePhoenixPath(player, startX + rx * wing, startY + 0.18D, startZ + rz * wing, endX - rx * wing * 0.22D, endY + 0.28D, endZ - rz * wing * 0.22D, fx, fz, width * 0.54D, damage * 0.18F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            hits += damagePhoenixPath(player, startX - rx * wing, startY + 0.18D, startZ - rz * wing, endX + rx * wing * 0.22D, endY + 0.28D, endZ + rz * wing * 0.22D, fx, fz, width * 0.54D, damage * 0.18F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            hits += damageHellfirePhoenixEndpoint(player, endX, endY, endZ, width, damage, mode, scythe, axe);
        } else {
            int cutCount = getPhoenixRendIaiCutCount(player);
            hits = performPhoenixRendCrossingCuts(player, startX, startY, startZ, endX, endY, endZ, fx, fz, rx, rz, width, damage, mode, scythe, axe, cutCount);
        }
        spawnPhoenixRendParticles(world, startX, startY, startZ, endX, endY, endZ, fx, fz, width, mode, scythe, axe, hits);
        if (asuraVariant) {
            spawnHellfirePhoenixFuneralParticles(world, endX, endY, endZ, width, mode, hits);
        } else {
            spawnPhoenixBiteMarkParticles(world, endX, endY, endZ, fx, fz, width, mode, scythe, axe, getPhoenixRendIaiCutCount(player), hits);
        }
        try {
            player.field_70143_R = 0.0F;
            player.field_70159_w = fx * 0.18D;
            player.field_70179_y = fz * 0.18D;
            player.field_70181_x = fy * 0.18D;
            player.func_70634_a(endX, endFeetY, endZ);
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        return hits;
    }

    private static double computePhoenixRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        double range = mode > 0 ? 29.0D : 24.0D;
        if (scythe) range -= 1.5D;
        if (axe) range -= 2.0D;
        if (mode >= 2) range += 1.75D;
        if (mode >= 3) range += 1.5D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) range += 1.25D;
        return range * TechniqueMasteryEffects.getRangeMultiplier(player, "phoenix_rend") * AsuraModeController.getTransformedRangeMultiplier(player, "phoenix_rend");
    }

    private static double computePhoenixWidth(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        double width = mode > 0 ? 3.10D : 2.55D;
        if (scythe) width += 0.35D;
        if (axe) width += 0.15D;
        if (mode >= 2) width += 0.35D;
        if (mode >= 3) width += 0.25D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) width += 0.35D;
        return width * TechniqueMasteryEffects.getWidthMultiplier(player, "phoenix_rend") * AsuraModeController.getTransformedWidthMultiplier(player, "phoenix_rend");
    }

    private static float computePhoenixDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        float base = scythe ? computeScytheDamage(player, held, mode) : (axe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode));
        float mult = 1.54F;
        if (mode > 0) mult += 0.18F;
        if (mode >= 2) mult += 0.18F;
        if (mode >= 3) mult += 0.20F;
        if (scythe) mult += 0.10F;
        if (axe) mult -= 0.08F;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) mult += 0.18F;
        float out = base * mult;
        if (out < 8.0F) out = 8.0F;
        if (out > 5_500_000.0F) out = 5_500_000.0F;
        return out;
    }

    private static int getPhoenixRendIaiCutCount(EntityPlayerMP player) {
        int rank = HakiMasteryData.getTechniqueRank(player, "phoenix_rend");
        if (rank >= 3) return 6;
        if (rank >= 2) return 5;
        if (rank >= 1) return 4;
        return 3;
    }

    private static int performPhoenixRendCrossingCuts(EntityPlayerMP player, double startX, double startY, double startZ,
                                                      double endX, double endY, double endZ, double fx, double fz,
                                                      double rx, double rz, double width, float damage, int mode,
                                                      boolean scythe, boolean axe, int cutCount) {
        if (player == null || player.field_70170_p == null) return 0;
        if (cutCount < 1) cutCount = 1;
        if (cutCount > 6) cutCount = 6;
        int hits = 0;
        double center = (cutCount - 1) * 0.5D;
        double laneStep = Math.max(0.18D, width * 0.16D);
        float totalBudget = 0.86F + 0.07F * cutCount;
        if (mode >= 2) totalBudget += 0.06F;
        if (mode >= 3) totalBudget += 0.07F;
        if (totalBudget > 1.42F) totalBudget = 1.42F;
        float perCut = (damage * totalBudget) / cutCount;
        if (perCut < 3.0F) perCut = Math.min(damage, 3.0F);
        for (int i = 0; i < cutCount; i++) {
            double lane = (i - center) * laneStep;
            double weave = ((i % 2 == 0) ? 1.0D : -1.0D) * width * 0.10D;
            double yBias = (i - center) * 0.055D;
            float cutDamage = perCut * (i == 0 ? 1.12F : 0.96F);
            String type = cutCount >= 6 ? "hexhaki_crossing_six_paths" : "hexhaki_phoenix_iai";
            hits += damagePhoenixPath(player,
                    startX + rx * (lane - weave), startY + yBias, startZ + rz * (lane - weave),
                    endX - rx * (lane + weave), endY - yBias, endZ - rz * (lane + weave),
                    fx, fz, width * (0.54D + 0.035D * cutCount), cutDamage, mode, scythe, axe, type);
        }
        return hits;
    }

    private static int getPoundPhoenixStage(EntityPlayerMP player) {
        if (player == null) return 1;
        int rank = HakiMasteryData.getTechniqueRank(player, "pound_phoenix");
        int rankStage = 1;
        if (rank >= 3) rankStage = 4;
        else if (rank >= 2) rankStage = 3;
        else if (rank >= 1) rankStage = 2;

        long lifetime = Math.max(0L, HakiMasteryData.getTechniqueTotalExp(player, "pound_phoenix"));
        long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
        long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
        long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
        long tierCost = getPoundPhoenixOvermasteryTierCost();
        int lifetimeStage = 1;
        if (lifetime >= perfectedFloor + tierCost * 2L) lifetimeStage = 6;
        else if (lifetime >= perfectedFloor + tierCost) lifetimeStage = 5;
        else if (lifetime >= perfectedFloor) lifetimeStage = 4;
        else if (lifetime >= masteredFloor) lifetimeStage = 3;
        else if (lifetime >= adeptFloor) lifetimeStage = 2;

        return Math.max(rankStage, lifetimeStage);
    }

    private static long getPoundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        long average = Math.max(1L, (novice + adept + mastered) / 3L);
        return Math.max(1L, average);
    }

    private static String getPoundPhoenixStageName(int stage) {
        if (stage >= 6) return "1080 Pound Phoenix";
        if (stage == 5) return "720 Pound Phoenix";
        if (stage == 4) return "360 Pound Phoenix";
        if (stage == 3) return "108 Pound Phoenix";
        if (stage == 2) return "72 Pound Phoenix";
        return "36 Pound Phoenix";
    }

    private static double computePoundPhoenixRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                                   boolean axe, int stage) {
        double range = mode > 0 ? 24.0D : 20.0D;
        range += Math.max(0, stage - 1) * 2.25D;
        if (scythe) range -= 1.0D;
        if (axe) range -= 1.5D;
        if (mode >= 2) range += 1.25D;
        if (mode >= 3) range += 1.25D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) range += 1.0D;
        return range * TechniqueMasteryEffects.getRangeMultiplier(player, "pound_phoenix");
    }


    // Phoenix-style strokes: computing their width and damage, sweeping and damaging
    // targets along the path, applying the endpoint burst, and spawning the related
    // particle effects.
    private static double computePoundPhoenixWidth(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int stage) {
        double width = mode > 0 ? 1.80D : 1.45D;
        width += Math.max(0, stage - 1) * 0.34D;
        if (scythe) width += 0.22D;
        if (axe) width += 0.12D;
        if (mode >= 2) width += 0.25D;
        if (mode >= 3) width += 0.20D;
        return width * TechniqueMasteryEffects.getWidthMultiplier(player, "pound_phoenix");
    }

    private static float computePoundPhoenixDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe, int stage) {
        float base = scythe ? computeScytheDamage(player, held, mode) : axe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode);

        float out = base;
        float mult = 1.02F + (Math.max(1, stage) * 0.22F);
        if (stage >= 4) mult += 0.18F;
        if (stage >= 5) mult += 0.20F;
        if (stage >= 6) mult += 0.24F;
        if (mode > 0) mult += 0.12F;
        if (mode >= 2) mult += 0.14F;
        if (mode >= 3) mult += 0.18F;
        if (scythe) mult += 0.08F;
        if (axe) mult -= 0.05F;

        // Extra bonus for a hakai-enabled scythe at high haki level.
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) {
            mult += 0.12F;
        }

        out *= mult;
        out *= TechniqueMasteryEffects.getPoiseDamageMultiplier(player, "pound_phoenix");
        if (out < 6.0F) out = 6.0F;
        if (out > 7000000.0F) out = 7000000.0F;
        return out;
    }

    private static double findSafePhoenixDashDistance(EntityPlayerMP player, double fx, double fy, double fz, double range) {
        if (player == null || player.field_70170_p == null || player.field_70121_D == null) return range;

        World world = player.field_70170_p;
        double safe = 0.0D;
        int steps = Math.max(8, (int) Math.ceil(range * 2.0D));
        for (int i = 1; i <= steps; i++) {
            double d = range * i / steps;
            AxisAlignedBB test = player.field_70121_D.func_72329_c()
                    .func_72317_d(fx * d, fy * d, fz * d)
                    .func_72331_e(0.08D, 0.02D, 0.08D);
            boolean blocked = false;
            try {
                List boxes = world.func_72945_a(player, test);
                blocked = boxes != null && !boxes.isEmpty();
            } catch (Throwable ignored) {}
            if (blocked) break;
            safe = d;
        }
        return safe;
    }

    private static int damagePhoenixPath(EntityPlayerMP player, double sx, double sy, double sz, double ex, double ey, double ez, double fx, double fz, double width, float damage, int mode, boolean scythe, boolean axe) {
        return damagePhoenixPath(player, sx, sy, sz, ex, ey, ez, fx, fz, width, damage, mode, scythe, axe, "");
    }

    private static int damagePhoenixPath(EntityPlayerMP player, double sx, double sy, double sz, double ex, double ey, double ez, double fx, double fz, double width, float damage, int mode, boolean scythe, boolean axe, String damageTypeOverride) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double minX = Math.min(sx, ex) - width - 1.0D;
        double minY = Math.min(sy, ey) - 2.1D;
        double minZ = Math.min(sz, ez) - width - 1.0D;
        double maxX = Math.max(sx, ex) + width + 1.0D;
        double maxY = Math.max(sy, ey) + 2.1D;
        double maxZ = Math.max(sz, ez) + width + 1.0D;
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List list = world.func_72872_a(EntityLivingBase.class, bb);
        if (list == null || list.isEmpty()) return 0;

        Set hitIds = new HashSet();
        int hits = 0;
        double vx = ex - sx;
        double vy = ey - sy;
        double vz = ez - sz;
        double lenSq = vx * vx + vy * vy + vz * vz;
        if (lenSq < 0.0001D) return 0;

        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) o;
            if (living == player || living.field_70128_L) continue;
            Integer id = Integer.valueOf(living.func_145782_y());
            if (hitIds.contains(id)) continue;

            double cx = living.field_70165_t;
            double cy = living.field_70163_u + (living.field_70131_O * 0.52D);
            double cz = living.field_70161_v;
            double t = ((cx - sx) * vx + (cy - sy) * vy + (cz - sz) * vz) / lenSq;
            if (t < -0.06D || t > 1.08D) continue;
            if (t < 0.0D) t = 0.0D;
            if (t > 1.0D) t = 1.0D;

            double px = sx + vx * t;
            double py = sy + vy * t;
            double pz = sz + vz * t;
            double dx = cx - px;
            double dy = cy - py;
            double dz = cz - pz;
            double reach = width + Math.max(0.35D, living.field_70130_N * 0.62D);
            if (dx * dx + dy * dy * 0.38D + dz * dz > reach * reach) continue;

            try {
                living.field_70172_ad = 0;
            } catch (Throwable ignored) {}

            String phoenixType = (damageTypeOverride != null && damageTypeOverride.length() != 0) ? damageTypeOverride : (mode > 0 ? "hexhaki_phoenix_rend" : "hexphoenix_rend");
            boolean directHit = dealDirectHakiDamage(player, living, damage, phoenixType);
            if (directHit) {
                hitIds.add(id);
                hits++;
                HakiBleedController.applyBleed(player, living, damage, "phoenix_rend");
                pushPhoenixTarget(living, fx, fz, mode, scythe, axe);
                spawnPhoenixImpactParticles(world, living, mode, scythe, axe);
            }
        }
        return hits;
    }

    private static int damageHellfirePhoenixEndpoint(EntityPlayerMP player, double x, double y, double z, double width, float pathDamage, int mode, boolean scythe, boolean axe) {
        if (player == null || player.field_70170_p == null || pathDamage <= 0.0F) return 0;
        World world = player.field_70170_p;
        double radius = Math.max(2.8D, width * 1.22D);
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(x - radius, y - radius * 0.72D, z - radius, x + radius, y + radius * 0.72D, z + radius);
        List list = world.func_72872_a(EntityLivingBase.class, bb);
        if (list == null || list.isEmpty()) return 0;

        int hits = 0;
        float endpointDamage = Math.max(1.0F, pathDamage * 0.34F);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) o;
            if (living == player || living.field_70128_L) continue;
            double dx = living.field_70165_t - x;
            double dy = living.field_70163_u + living.field_70131_O * 0.50D - y;
            double dz = living.field_70161_v - z;
            if (dx * dx + dy * dy * 0.42D + dz * dz > radius * radius) continue;

            try {
                living.field_70172_ad = 0;
                living.field_70737_aN = 0;
            } catch (Throwable ignored) {}

            if (dealDirectHakiDamage(player, living, endpointDamage, "hexasura_hellfire_phoenix_funeral_burst")) {
                HakiBleedController.applyBleed(player, living, endpointDamage, "phoenix_rend");
                hits++;
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len < 0.001D) len = 1.0D;
                living.field_70159_w = living.field_70159_w * 0.25D - (dx / len) * (scythe ? 0.28D : 0.22D);
                living.field_70181_x = Math.max(living.field_70181_x, mode >= 2 ? 0.46D : 0.34D);
                living.field_70179_y = living.field_70179_y * 0.25D - (dz / len) * (scythe ? 0.28D : 0.22D);
                if (axe) living.field_70181_x += 0.08D;
                living.field_70133_I = true;
                spawnPhoenixImpactParticles(world, living, Math.max(mode, 2), scythe, axe);
            }
        }
        return hits;
    }

    private static void spawnHellfirePhoenixFuneralParticles(World world, double x, double y, double z, double width, int mode, int hits) {
        if (world == null || world.field_72995_K) return;
        int core = mode >= 3 ? 0xFF244E : 0xFF5A18;
        int hot = mode >= 3 ? 0xB53BFF : 0xFFD36A;
        double radius = Math.max(2.6D, width * 1.18D);
        for (int i = 0; i < 18; i++) {
            double a = Math.PI * 2.0D * i / 18.0D;
            double wing = Math.sin(a * 2.0D) * radius * 0.28D;
            double px = x + Math.cos(a) * radius;
            double pz = z + Math.sin(a) * radius;
            double py = y + 0.18D + Math.abs(Math.sin(a)) * radius * 0.34D + wing * 0.08D;
            HexModernParticleAPI.spawnAtAlpha(world, (i & 1) == 0 ? "flame" : "trail", px, py, pz, 1, 0.025D, 0.012D, 0.66D, (i % 3 == 0) ? hot : core, 0.68D, 22, true);
        }
        PacketSwordSkillImpactFX.send(world, x, y, z, 7, Math.max(3, impactTierForMode(mode)), hits > 0 ? 112 : 86, core, hot, true);
        HexModernParticleAPI.spawnAtAlpha(world, "sonic_boom", x, y, z, 1, 0.0D, 0.0D, 1.95D, hot, 0.76D, 16, true);
        world.func_72908_a(x, y, z, "hexcolortext:haki.hit_heavy", hits > 0 ? 1.18F : 0.78F, 0.52F);
    }

    private static boolean dealDirectHakiDamage(EntityPlayerMP player, EntityLivingBase target, float amount, String type) {
        if (player == null || target == null || target.field_70128_L) return false;

        boolean hadGuard = false;
        boolean oldGuard = false;
        try {
            NBTTagCompound data = player.getEntityData();
            if (data != null) {
                hadGuard = data.func_74764_b("HexVoidRelicHurtGuard");
                oldGuard = data.func_74767_n("HexVoidRelicHurtGuard");
                data.func_74757_a("HexVoidRelicHurtGuard", true);
            }
        } catch (Throwable ignored) {}

        boolean hit = false;
        try {
            hit = WeaponHakiEventHandler.dealHakiDamageAllTypes(player, target, amount, type);
        } catch (Throwable ignored) {
            try {
                hit = target.func_70097_a(DamageSource.func_76365_a(player), amount);
            } catch (Throwable ignored2) {}
        } finally {
            // Restore the hurt-guard flag to its previous state.
            try {
                NBTTagCompound data = player.getEntityData();
                if (data != null) {
                    if (hadGuard) data.func_74757_a("HexVoidRelicHurtGuard", oldGuard);
                    else data.func_82580_o("HexVoidRelicHurtGuard");
                }
            } catch (Throwable ignored) {}
        }
        if (hit) {
            HexOrbRoller.applyVoidRelicDirectHit(player, target);
            HakiPoiseSystem.applyTechniqueHit(player, target, type);
        }
        return hit;
    }

    private static void pushPhoenixTarget(EntityLivingBase living, double fx, double fz, int mode, boolean scythe, boolean axe) {
        if (living == null) return;
        double knock = scythe ? 0.42D : (axe ? 0.34D : 0.38D);
        if (mode >= 2) knock += 0.08D;
        if (mode >= 3) knock += 0.10D;
        living.field_70159_w *= 0.62D;
        living.field_70179_y *= 0.62D;
        living.field_70159_w += fx * knock;
        living.field_70179_y += fz * knock;
        living.field_70181_x += mode >= 2 ? 0.10D : 0.055D;
        living.field_70133_I = true;
    }

    private static void spawnPhoenixRendParticles(World world, double sx, double sy, double sz, double ex, double ey, double ez, double fx, double fz, double width, int mode, boolean scythe, boolean axe, int hits) {
        if (world == null || world.field_72995_K) return;
        double rx = fz;
        double rz = -fx;
        double dx = ex - sx;
        double dy = ey - sy;
        double dz = ez - sz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(12, (int) Math.ceil(dist * 2.35D));
        int phoenixColor = axe ? 0xFFD126 : (mode >= 3 ? 0xFF3048 : 0xFF8A24);
        int coreColor = axe ? (mode >= 2 ? 0xC8FFFF : 0xFFF2A6) : (mode > 0 ? 0xF4D8FF : 0xFFE7A8);
        int hakiAccent = axe ? (mode >= 3 ? 0xFF315F : (mode >= 2 ? 0xB8FFF0 : 0x171100)) : (mode >= 3 ? 0xFF245F : 0xB8FFF0);

        spawnFxLine(world, "trail", sx, sy + 0.18D, sz, ex, ey + 0.22D, ez, 14, coreColor, mode >= 2 ? 0.72D : 0.58D, mode > 0 ? 0.66D : 0.48D, 20);
        double sideWidth = width * 0.36D;
        spawnFxLine(world, "flame", sx + rx * sideWidth, sy, sz + rz * sideWidth, ex + rx * sideWidth, ey + 0.16D, ez + rz * sideWidth, 12, phoenixColor, 0.46D, 0.50D, 18);
        spawnFxLine(world, "flame", sx - rx * sideWidth, sy, sz - rz * sideWidth, ex - rx * sideWidth, ey + 0.16D, ez - rz * sideWidth, 12, phoenixColor, 0.46D, 0.50D, 18);

        for (int i = 0; i <= 6; i++) {
            double t = i / 6.0D;
            double x = sx + dx * t;
            double y = sy + dy * t + Math.sin(t * Math.PI) * 0.42D;
            double z = sz + dz * t;
            HexModernParticleAPI.spawnAtAlpha(world, (i % 2 == 0) ? "small_flame" : "sweep", x, y, z, 1, 0.09D, 0.012D, (i % 2 == 0) ? 0.38D : 0.68D, (i % 2 == 0) ? 0xFFD35C : coreColor, 0.48D, 16, true);
        }

        double wing = width * (hits > 0 ? 1.35D : 1.05D);
        double tipY = ey + 0.72D + Math.min(0.65D, width * 0.10D);
        spawnFxLine(world, "sweep", ex, ey + 0.18D, ez, ex + rx * wing, tipY, ez + rz * wing, 9, phoenixColor, 0.74D, 0.72D, 18);
        spawnFxLine(world, "sweep", ex, ey + 0.18D, ez, ex - rx * wing, tipY, ez - rz * wing, 9, phoenixColor, 0.74D, 0.72D, 18);
        spawnFxLine(world, "trail", ex - fx * 0.55D, ey + 0.10D, ez - fz * 0.55D, ex + fx * 0.85D, ey + 0.20D, ez + fz * 0.85D, 7, hakiAccent, 0.44D, 0.62D, 16);

        HexModernParticleAPI.spawnAtAlpha(world, "flash", ex, ey + 0.22D, ez, 1, 0.0D, 0.0D, hits > 0 ? 1.75D : 1.15D, axe ? (mode > 0 ? hakiAccent : 0xFFF1A0) : (mode >= 3 ? 0xFF245F : 0xFFE8B8), hits > 0 ? 0.78D : 0.48D, 12, true);
        HexModernParticleAPI.spawnAtAlpha(world, mode >= 2 ? "sonic_boom" : "gust", ex, ey + 0.15D, ez, mode >= 2 ? 1 : 2, 0.10D, 0.012D, mode >= 2 ? 1.45D : 1.05D, axe ? (mode > 0 ? hakiAccent : 0xFFD42A) : (mode >= 3 ? 0xFF245F : 0xFFE7A8), 0.68D, 16, true);
        HexModernParticleAPI.vanillaAt(world, "fireworksSpark", ex, ey + 0.10D, ez, hits > 0 ? 18 : 8, width * 0.18D, 0.055D);
        HexModernParticleAPI.vanillaAt(world, "largesmoke", ex, ey, ez, hits > 0 ? 8 : 3, width * 0.12D, 0.012D);
    }

    private static void spawnPhoenixBiteMarkParticles(World world, double x, double y, double z, double fx, double fz, double width, int mode, boolean scythe, boolean axe, int cuts, int hits) {
        if (world == null || world.field_72995_K) return;
        if (cuts < 3) cuts = 3;
        if (cuts > 6) cuts = 6;
        double rx = fz;
        double rz = -fx;
        int cutColor = axe ? 0xFFD42A : (mode >= 3 ? 0xFF2444 : (mode >= 2 ? 0xC8FFFF : 0xFFE0A0));
        int shadowColor = mode >= 3 ? 0x2A0016 : (mode > 0 ? 0x121212 : 0xFF8A24);
        double markWidth = Math.max(width * 0.92D, 1.25D);
        double markHeight = Math.max(width * 0.42D, 0.62D);
        double centerY = y + 0.42D;

        for (int i = 0; i < cuts; i++) {
            double t = cuts == 1 ? 0.5D : (i / (double) (cuts - 1));
            double lateral = (t - 0.5D) * markWidth;
            double tooth = (i % 2 == 0) ? 1.0D : -1.0D;
            double sx = x + rx * lateral - fx * 0.18D;
            double sy = centerY + tooth * markHeight;
            double sz = z + rz * lateral - fz * 0.18D;
            double ex = x + rx * (lateral * 0.58D) + fx * 0.28D;
            double ey = centerY - tooth * markHeight * 0.38D;
            double ez = z + rz * (lateral * 0.58D) + fz * 0.28D;
            spawnFxLine(world, "sweep", sx, sy, sz, ex, ey, ez, 5, (i % 2 == 0) ? cutColor : shadowColor, 0.50D + 0.05D * cuts, hits > 0 ? 0.72D : 0.46D, 15);
        }

        spawnFxLine(world, "trail", x - rx * markWidth * 0.46D - fx * 0.20D, centerY, z - rz * markWidth * 0.46D - fz * 0.20D, x + rx * markWidth * 0.46D + fx * 0.26D, centerY + 0.10D, z + rz * markWidth * 0.46D + fz * 0.26D, 7, cutColor, cuts >= 6 ? 0.84D : 0.62D, hits > 0 ? 0.78D : 0.52D, 16);
        if (cuts >= 6 || mode >= 3) {
            HexModernParticleAPI.spawnAtAlpha(world, mode >= 3 ? "lightning" : "sonic_boom", x, centerY, z, cuts >= 6 ? 2 : 1, 0.10D, 0.014D, cuts >= 6 ? 1.22D : 0.95D, mode >= 3 ? 0xFF2444 : cutColor, 0.68D, 14, true);
        }
    }


    /**
     * Spawns weapon haki slash waves and their impact and release particle effects.
     */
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


    private static double computeWidth(EntityPlayerMP p, ItemStack stack, int mode, boolean scythe, boolean axe, boolean multi) {
        double base = multi ? (scythe ? 3.85D : axe ? 2.95D : 2.25D) : (scythe ? 3.25D : 1.55D);
        if (!multi && axe && !scythe) {
            base += 0.42D;
        }
        if (mode >= 2) {
            base += scythe ? 0.75D : 0.35D;
        }
        if (mode >= 3) {
            base += scythe ? 0.55D : 0.35D;
        }

        int scytheVariant = scythe ? getScytheVisualVariant(stack) : 0;
        if (scythe && scytheVariant > 1) {
            base += (scytheVariant - 1) * (multi ? 0.14D : 0.20D);
        }

        if (scythe && isHakaiEnabled(stack) && WeaponHakiHelper.getPlayerHakiLevel(p) >= 4) {
            base += multi ? 0.22D : 0.35D;
        }

        String masteryTechnique = multi ? "multi_slash" : "sword_slash";
        return base * TechniqueMasteryEffects.getWidthMultiplier(p, masteryTechnique)
                * AsuraModeController.getTransformedWidthMultiplier(p, masteryTechnique);
    }

    private static int getScytheVisualVariant(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return 0;
        NBTTagCompound tag = stack.func_77978_p();
        int out = 0;
        out = getIntTag(tag, "HexHakiScytheVariant", out);
        out = getIntTag(tag, "ScytheVisualVariant", out);
        out = getIntTag(tag, "HakiScytheVariant", out);
        out = getIntTag(tag, "ScytheVariant", out);
        out = getIntTag(tag, "HexScytheLevel", out);
        out = getIntTag(tag, "ScytheLevel", out);
        if (out < 0) out = 0;
        if (out > 4) out = 4;
        return out;
    }

    private static boolean isHakaiEnabled(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return false;
        NBTTagCompound tag = stack.func_77978_p();
        return getBooleanTag(tag, "HexHakaiEnabled") ||
                getBooleanTag(tag, "HakaiEnabled") ||
                getBooleanTag(tag, "Hakai") ||
                getIntTag(tag, "HexHakai", 0) > 0 ||
                getIntTag(tag, "HakaiMode", 0) > 0;
    }

    private static int getIntTag(NBTTagCompound tag, String key, int fallback) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return fallback;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean getBooleanTag(NBTTagCompound tag, String key) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return false;
        try {
            return tag.func_74767_n(key);
        } catch (Throwable ignored) {
            return getIntTag(tag, key, 0) > 0;
        }
    }

    private static float computeSwordDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float swordBase = getHeldSlashBaseDamage(p, stack);
        float out;
        if (mode > 0) out = swordBase * 1.15F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, swordBase) * 0.95F;
        else out = swordBase * 0.82F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeScytheDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float swordBase = getHeldSlashBaseDamage(p, stack);
        float out;
        if (mode > 0) out = swordBase * 1.55F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, swordBase) * 1.35F;
        else out = swordBase * 1.05F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeAxeDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float base = getHeldSlashBaseDamage(p, stack) + 2.0F;
        float out;
        if (mode > 0) out = base * 1.32F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, base) * 1.08F;
        else out = base * 0.94F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeMaceDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float base = getHeldSlashBaseDamage(p, stack) + 1.5F;
        float out;
        if (mode > 0) out = base * 1.26F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, base) * 1.02F;
        else out = base * 0.90F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }


    private static float getHeldSlashBaseDamage(EntityPlayerMP p, ItemStack stack) {
        float vanillaBase = 8.0F;
        try {
            if (stack != null && (stack.func_77973_b() instanceof ItemSword)) vanillaBase += ((ItemSword) stack.func_77973_b()).func_150931_i();
            else vanillaBase += 6.0F;
        } catch (Throwable ignored) {
            vanillaBase += 4.0F;
        }
        try {
            vanillaBase += (float) p.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        } catch (Throwable __ignored) {}

        // Use the larger of the vanilla and DBC-stat based damage, clamped to a sane range.
        float dbc = computeDbcSlashBaseDamage(p);
        float out = dbc > vanillaBase ? dbc : vanillaBase;
        if (out < 6.0F) out = 6.0F;
        if (out > 2500000.0F) out = 2500000.0F;
        return out;
    }

    private static float computeDbcSlashBaseDamage(EntityPlayerMP p) {
        if (p == null) return 0.0F;
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(p);
        if (s == null) return 0.0F;
        double blended = (s.dex * 0.52D) + (s.str * 0.30D) + (s.wil * 0.18D);
        if (blended <= 0.0D) return 0.0F;
        double out = 450.0D + blended * 0.075D;
        double release = s.release;
        if (release < 0.0D) release = 0.0D;
        if (release > 127.0D) release = 127.0D;
        release = release / 100.0D;
        out *= 0.65D + release * 0.4999999999999999D;
        double multi = s.currentMulti;
        if (Double.isNaN(multi) || Double.isInfinite(multi) || multi < 1.0D) multi = 1.0D;
        double multiScale = Math.pow(multi, 0.25D);
        if (multiScale > 3.25D) multiScale = 3.25D;
        if (multiScale < 1.0D) multiScale = 1.0D;
        out *= multiScale;
        if (Double.isNaN(out) || Double.isInfinite(out) || out <= 0.0D) return 0.0F;
        if (out > 2500000.0D) out = 2500000.0D;
        return (float) out;
    }

    private static int maxCooldownFor(int mode, boolean scythe, boolean axe) {
        return maxCooldownFor(mode, scythe, axe, false);
    }

    private static int maxCooldownFor(int mode, boolean scythe, boolean axe, boolean mace) {
        if (scythe) {
            if (mode >= 3) return 300;
            if (mode >= 2) return 280;
            return mode > 0 ? scytheHakiCooldownTicks() : scytheBaseCooldownTicks();
        }
        int base;
        if (mode >= 3) base = 250;
        else if (mode >= 2) base = 230;
        else base = mode > 0 ? swordHakiCooldownTicks() : swordBaseCooldownTicks();
        if (mace) return base + 15;
        return axe ? base + 20 : base;
    }

    private static int maxMultiCooldownFor(int mode, boolean scythe, boolean axe) {
        return maxMultiCooldownFor(mode, scythe, axe, false);
    }

    private static int maxMultiCooldownFor(int mode, boolean scythe, boolean axe, boolean mace) {
        int cooldown = mode > 0 ? multiHakiCooldownTicks() : multiBaseCooldownTicks();
        if (scythe) cooldown += 55;
        if (axe) cooldown += 25;
        if (mace) cooldown += 20;
        if (mode >= 2) cooldown += 25;
        if (mode >= 3) cooldown += 35;
        return cooldown;
    }

    private static int maxDragonRisingCooldownFor(EntityPlayerMP p, ItemStack stack, int mode, boolean scythe, boolean axe) {
        int cooldown = mode > 0 ? dragonRisingHakiCooldownTicks() : dragonRisingBaseCooldownTicks();
        int tier = getDragonRisingTier(p, stack, mode, scythe);
        if (scythe) cooldown += 35;
        if (axe) cooldown += 20;
        if (tier >= 2) cooldown += 25;
        if (mode >= 2) cooldown += 40;
        if (mode >= 3) cooldown += 55;
        if (tier >= 5) cooldown += 70;
        return cooldown;
    }

    private static int maxPhoenixCooldownFor(int mode, boolean scythe, boolean axe) {
        int cooldown = mode > 0 ? phoenixHakiCooldownTicks() : phoenixBaseCooldownTicks();
        if (scythe) cooldown += 35;
        if (axe) cooldown += 18;
        if (mode >= 2) cooldown += 25;
        if (mode >= 3) cooldown += 35;
        return cooldown;
    }

    private static int maxPoundPhoenixCooldownFor(int mode, boolean scythe, boolean axe, int stage) {
        int cooldown = mode > 0 ? poundPhoenixHakiCooldownTicks() : poundPhoenixBaseCooldownTicks();
        cooldown += Math.max(0, stage - 1) * 28;
        if (scythe) cooldown += 25;
        if (axe) cooldown += 12;
        if (mode >= 2) cooldown += 22;
        if (mode >= 3) cooldown += 30;
        return cooldown;
    }

    private static void playPoundPhoenixSound(World world, EntityPlayerMP p, int mode, int stage, int orbit) {
        if (world == null || p == null) return;
        world.func_72908_a(p.field_70165_t, p.field_70163_u + 0.8D, p.field_70161_v, "hexcolortext:haki.slash_call", 0.64F + stage * 0.035F, mode > 0 ? 0.82F : 1.12F);
        world.func_72908_a(p.field_70165_t, p.field_70163_u + 0.8D, p.field_70161_v, "hexcolortext:haki.sweep", 0.52F + orbit * 0.08F, stage >= 4 ? 0.68F : 0.92F);
    }

    private static void syncTrichiliocosmWeaponOrbit(EntityPlayerMP p, int phase, int chargeTicks, int durationTicks) {
        if (p == null || p.field_70170_p == null || HexFracNet.CHANNEL == null) return;
        try {
            PacketTrichiliocosmWeaponOrbitFX packet = new PacketTrichiliocosmWeaponOrbitFX(p.func_145782_y(), phase, chargeTicks, durationTicks);
            HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(p.field_71093_bK, p.field_70165_t, p.field_70163_u, p.field_70161_v, 96.0D));
        } catch (Throwable ignored) {}
    }

    private static void syncCooldown(EntityPlayerMP p, int remaining, int max, int slashType) {
        if (p != null && HexFracNet.CHANNEL != null) {
            IMessage msg = new PacketHakiSlashCooldownSync(remaining, max, slashType);
            HexFracNet.CHANNEL.sendTo(msg, p);
        }
    }

    private static void playSlashSound(World world, EntityPlayerMP p, int mode, boolean scythe, boolean axe) {
        if (world == null || p == null) return;
        String sound = "hexcolortext:haki.slash_call";
        float vol = scythe ? 0.86F : (axe ? 0.82F : 0.74F);
        float pitch = scythe ? 0.66F : (axe ? 0.72F : 0.88F);
        if (mode <= 0) {
            vol = scythe ? 0.50F : (axe ? 0.48F : 0.38F);
            pitch = scythe ? 0.92F : (axe ? 0.90F : 1.35F);
        }
        if (mode >= 2) {
            vol += 0.10F;
            pitch -= 0.06F;
        }
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, sound, vol, pitch + world.field_73012_v.nextFloat() * 0.10F);
    }

    private static void playPhoenixRendSound(World world, EntityPlayerMP p, int mode, int hits) {
        if (world == null || p == null) return;
        float vol = hits > 0 ? 1.02F : 0.76F;
        float pitch = mode >= 2 ? 0.72F : 0.86F;
        if (mode >= 3) pitch -= 0.08F;
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, "hexcolortext:haki.sweep", vol, pitch + world.field_73012_v.nextFloat() * 0.08F);
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, hits > 0 ? "hexcolortext:haki.hit_heavy" : "mob.blaze.breathe", hits > 0 ? 0.72F : 0.42F, hits > 0 ? 0.86F + world.field_73012_v.nextFloat() * 0.08F : 1.35F);
    }

    private static void playMultiSlashSound(World world, EntityPlayerMP p, int mode, boolean scythe, int hitCount) {
        if (world == null || p == null) return;
        String sound = "hexcolortext:haki.multi_strike";
        float vol = scythe ? 1.0F : 0.88F;
        float pitch = scythe ? 0.58F : 0.78F;
        if (mode >= 2) vol += 0.08F;
        if (mode >= 3) pitch -= 0.05F;
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, sound, vol, pitch + world.field_73012_v.nextFloat() * 0.08F);
        if (hitCount >= 7) world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, "random.explode", 0.26F, 1.55F);
    }

    private static String formatSeconds(int ticks) {
        int seconds = (int) Math.ceil(ticks / 20.0D);
        return seconds + "s";
    }

    public static float getAsuraTechniqueBaseDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        if (p == null) return 0.0F;
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(stack);
        boolean sword = WeaponHakiHelper.canSwordSlashWith(stack);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(stack) && !sword && !scythe;
        return scythe ? computeScytheDamage(p, stack, mode) : (axe ? computeAxeDamage(p, stack, mode) : computeSwordDamage(p, stack, mode));
    }

    public static boolean dealAsuraTechniqueDamage(EntityPlayerMP p, EntityLivingBase target, float damage, String source) {
        return dealDirectHakiDamage(p, target, damage, source);
    }

    public static boolean hasAsuraStamina(EntityPlayerMP p, int percent, int minCost, String label) {
        return hasStaminaIfPresent(p, percent, minCost, true, label);
    }

    public static boolean consumeAsuraStamina(EntityPlayerMP p, int percent, int minCost, String label) {
        return consumeStaminaIfPresent(p, percent, minCost, true, label);
    }

    public static void syncAsuraCooldown(EntityPlayerMP p, int remaining, int max, int slashType) {
        syncCooldown(p, remaining, max, slashType);
    }

}
