package com.example.examplemod.server;

import com.example.examplemod.ModConfig;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.player.EntityPlayerMP;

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
}
