/*
 * Loads every tunable of the mod into public static fields that the rest of the code reads
 * directly. load builds one Forge Configuration for the given file, then fetches each value
 * through one of five typed helpers (int, double, float, boolean, String) that pass category, key,
 * default and description to Configuration.get, and saves the file at the end if anything was
 * added. The category constants decide which section each key sits in, and dotted names become
 * subsections. Only the instant-upgrade switch keeps its Property, so
 * setHakiGuiInstantSwordUpgrades can change and save that one value after load.
 */
package com.example.examplemod;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

/**
 * The mod's settings, read from the Forge configuration file that preInit hands over.
 * One property per field; a missing file or property is written with its default.
 */
public final class ModConfig {

    /**
     * The category names given as first argument to every get in load. Forge's Configuration
     * splits a name at its dots, so skills.haki_progression becomes the section haki_progression
     * inside skills. Renaming a constant moves all its keys: the old section's values no longer
     * reach any field and the new section is written with defaults.
     */
    public static final String CLIENT = "client";
    public static final String GENERAL = "general";
    /**
     * The skills constants share one parent, so the file holds a single skills section with eight
     * subsections: haki_progression, haki_coating, haki_slash, haki_techniques, asura_mode,
     * dragon_fist, black_coffin and dbc_ki_reduction.
     */
    public static final String HAKI_PROGRESSION = "skills.haki_progression";
    public static final String HAKI_COATING = "skills.haki_coating";
    public static final String HAKI_SLASH = "skills.haki_slash";
    public static final String HAKI_TECHNIQUES = "skills.haki_techniques";
    public static final String ASURA = "skills.asura_mode";
    public static final String DRAGON_FIST = "skills.dragon_fist";
    public static final String BLACK_COFFIN = "skills.black_coffin";
    public static final String DBC_KI_REDUCTION = "skills.dbc_ki_reduction";
    /**
     * sockets is a section of its own and also the parent of sockets.next_gen_orb below.
     */
    public static final String SOCKETS = "sockets";
    public static final String NEXT_GEN_ORB = "sockets.next_gen_orb";
    /**
     * dragon_ball_wishes, legacy_totem and masters are top-level sections like client and general.
     */
    public static final String DRAGON_BALLS = "dragon_ball_wishes";
    public static final String LEGACY_TOTEM = "legacy_totem";
    /**
     * As static final String literals these are compile-time constants, so any other class using
     * them gets the text copied in at compile time and must be rebuilt to see a change.
     */
    public static final String MASTERS = "masters";

    /** The loaded configuration file (kept for a config screen). */
    public static Configuration config;
    /**
     * The only Property kept after load, so its value can be changed and saved later; null until
     * load has run, which setHakiGuiInstantSwordUpgrades checks.
     */
    private static Property hakiGuiInstantSwordUpgradesProperty;

    // client
    public static boolean hakiGuiInstantSwordUpgrades;
    /**
     * Client screen settings share the file with the rest; load does not check the side it runs
     * on, so wherever it runs these are read too.
     */
    public static boolean masterPortraitDebugBadges;
    /**
     * load applies no limits, so the 0 that turns the cache off and any negative number both reach
     * this field as written.
     */
    public static int masterPortraitCacheMaxEntries;
    /**
     * 6000 ticks is five minutes at Minecraft's 20 ticks per second; the at-least-20 floor from
     * the description is not applied in load.
     */
    public static int masterPortraitCacheTtlTicks;

    // general
    public static boolean enableHairBridge;

    // skills.haki_progression
    public static int swordMasteryEnchantmentId;
    /**
     * Enchantment ids default to 110, 112, 113 and, for hexLuckEnchantmentId in sockets, 111, all
     * different. load neither checks the 0-255 range nor compares the four, so keeping them
     * distinct and free is up to whoever edits the file.
     */
    public static int sweepingEdgeEnchantmentId;
    public static int hakiEdgeEnchantmentId;
    /**
     * Field types pick the helper in load: double fields are read with real, float fields with
     * real32, int fields with integer. Narrowing a double field to float means switching its call
     * to real32 as well, or the assignment will not compile.
     */
    public static double swordMasteryExpBonusPerLevelPercent;
    /**
     * Both gain percents are ints where 100 passes EXP through unchanged; by the descriptions,
     * with defaults all gained Sword Style EXP also goes to the bank, and 50 would bank half.
     */
    public static int hakiSwordExpBaseGainPercent;
    public static int hakiSwordExpBankGainPercent;
    /**
     * Default 5 is also the level at which reach and sweep range peak per the description; the
     * at-least-1 floor is not applied in load.
     */
    public static int sweepingEdgeEffectMaxLevel;
    /**
     * Reach and sweep radius in blocks at full level, as doubles; defaults 6.0 and 5.0 lie above
     * the stated 3.5 floor, which load leaves unchecked.
     */
    public static double sweepingEdgeMaxReachBlocks;
    public static double sweepingEdgeMaxSweepRangeBlocks;
    /**
     * Per its description the sweep fraction is base + level x per-level: at level 5 the defaults
     * give 0.25 + 5 x 0.1 = 0.75, inside the stated 0.05-10 band.
     */
    public static float sweepingEdgeBaseDamageMultiplier;
    public static float sweepingEdgeDamageMultiplierPerLevel;
    /**
     * 10 ticks is half a second between two sweeps of one player.
     */
    public static int sweepingEdgeProcCooldownTicks;
    /**
     * A stored 0 or negative value is kept as read; turning it into 5, as the description states,
     * is left to the code that reads this field.
     */
    public static int hakiEdgeEffectMaxLevel;
    /**
     * With defaults both Haki Edge bonuses hit their caps exactly at the max level 5: 5 x 5.0 =
     * 25.0 for sword skills and 5 x 4.0 = 20.0 for Haki hits.
     */
    public static float hakiEdgeSwordSkillDamagePerLevelPercent;
    public static float hakiEdgeSwordSkillDamageMaxBonusPercent;
    public static float hakiEdgeHakiDamagePerLevelPercent;
    public static float hakiEdgeHakiDamageMaxBonusPercent;
    /**
     * 90 ticks is 4.5 seconds of cast window.
     */
    public static int hakiSkillCastWindowTicks;
    public static int hakiSkillMaxUniqueTargetsPerCast;
    /**
     * Each budget pair is a one-target amount and an increment per further target; a cast reaching
     * the default limit of 4 targets has 3 further ones, so technique 20 + 3 x 5 = 35, sword 12 +
     * 3 x 3 = 21, Haki 14 + 3 x 4 = 26.
     */
    public static int hakiSkillTechniqueBudget;
    public static int hakiSkillTechniqueBudgetPerExtraTarget;
    public static int hakiSkillSwordBudget;
    public static int hakiSkillSwordBudgetPerExtraTarget;
    public static int hakiSkillHakiBudget;
    public static int hakiSkillHakiBudgetPerExtraTarget;
    /**
     * 600 ticks is 30 seconds without hits; the at-least-20 floor is not applied in load.
     */
    public static int hakiRepeatTargetResetTicks;
    public static boolean hakiTrainingLoadExpEnabled;
    /**
     * The defaults order the load curve: the strain bonus starts at 50% of capacity and peaks at
     * 85%, and the stated 5-95 range of the cutoff is not checked here.
     */
    public static double hakiTrainingOverloadCutoffPercent;
    public static double hakiTrainingPeakEfficiencyPercent;
    public static double hakiTrainingStrainMaxBonusPercent;
    public static double hakiTrainingGravityMaxBonusPercent;
    /**
     * At defaults the two maxima sum to 30 + 20 = 50, so the 40 total cap can cut the combined
     * bonus by up to 10 points.
     */
    public static double hakiTrainingTotalMaxBonusPercent;
    /**
     * All four default multipliers below, from 1.25 to 3.0, lie under this 5.0 cap; the stated
     * at-least-1 floor is not applied in load.
     */
    public static double hakiTargetExpMultiplierCap;
    /**
     * Target multipliers are doubles with defaults 1.5, 1.25, 2.0 and 3.0 in field order; a boss
     * value of 6.0 would exceed the 5.0 cap above.
     */
    public static double hakiCustomNpcExpMultiplier;
    public static double hakiDbcNpcExpMultiplier;
    public static double hakiStoryNpcExpMultiplier;
    public static double hakiStoryBossExpMultiplier;

    // skills.haki_coating
    public static boolean hakiCoatingToggleConsumeKi;
    /**
     * Coating costs come as percent-of-max-Ki plus a least cost, rising by tier: Armament 3%/150,
     * Ryuo 5%/300, Conqueror 8%/500 to turn on, and 1%/40, 2%/80, 3%/120 per hit.
     */
    public static int hakiCoatingArmamentToggleKiCostPercent;
    public static int hakiCoatingArmamentToggleKiMinCost;
    public static int hakiCoatingRyuoToggleKiCostPercent;
    public static int hakiCoatingRyuoToggleKiMinCost;
    public static int hakiCoatingConquerorToggleKiCostPercent;
    public static int hakiCoatingConquerorToggleKiMinCost;
    /**
     * Per the descriptions this switch gates the per-hit costs apart from the turn-on costs above,
     * so either side can be made free alone.
     */
    public static boolean hakiCoatingHitConsumeKi;
    /**
     * 10 ticks is half a second of free repeat hits on one target.
     */
    public static int hakiCoatingHitKiCooldownTicks;
    public static int hakiCoatingArmamentHitKiCostPercent;
    public static int hakiCoatingArmamentHitKiMinCost;
    public static int hakiCoatingRyuoHitKiCostPercent;
    public static int hakiCoatingRyuoHitKiMinCost;
    public static int hakiCoatingConquerorHitKiCostPercent;
    public static int hakiCoatingConquerorHitKiMinCost;

    // skills.haki_slash
    public static boolean hakiSlashConsumeKi;
    /**
     * Slash costs follow the coating layout; in each default pair the Haki variant costs more:
     * 3%/250 against 5%/400 for the single slash, 4%/500 against 6%/600 for the multi slash.
     */
    public static int hakiSlashBaseKiCostPercent;
    public static int hakiSlashBaseKiMinCost;
    public static int hakiSlashHakiKiCostPercent;
    public static int hakiSlashHakiKiMinCost;
    public static int hakiMultiSlashBaseKiCostPercent;
    public static int hakiMultiSlashBaseKiMinCost;
    public static int hakiMultiSlashHakiKiCostPercent;
    public static int hakiMultiSlashHakiKiMinCost;

    // skills.haki_techniques
    public static int hakiTechniqueSwordBaseCooldownTicks;
    public static int hakiTechniqueSwordHakiCooldownTicks;
    public static int hakiTechniqueScytheBaseCooldownTicks;
    public static int hakiTechniqueScytheHakiCooldownTicks;
    public static int hakiTechniqueMultiBaseCooldownTicks;
    public static int hakiTechniqueMultiHakiCooldownTicks;
    /**
     * Dragon Rising's 520/600 is the longest base/Haki pair, 26 and 30 seconds.
     */
    public static int hakiTechniqueDragonRisingBaseCooldownTicks;
    public static int hakiTechniqueDragonRisingHakiCooldownTicks;
    public static int hakiTechniquePhoenixBaseCooldownTicks;
    public static int hakiTechniquePhoenixHakiCooldownTicks;
    public static int hakiTechniquePoundPhoenixBaseCooldownTicks;
    public static int hakiTechniquePoundPhoenixHakiCooldownTicks;
    public static int hakiTechniqueTigerHuntBaseCooldownTicks;
    public static int hakiTechniqueTigerHuntHakiCooldownTicks;
    public static int hakiTechniqueDragonTwisterBaseCooldownTicks;
    public static int hakiTechniqueDragonTwisterHakiCooldownTicks;
    public static int hakiTechniqueLionsRequiemBaseCooldownTicks;
    public static int hakiTechniqueLionsRequiemHakiCooldownTicks;
    /**
     * Six Paths and Trichiliocosm have one cooldown each rather than a base/Haki pair: 520 ticks
     * is 26 seconds and 1100 ticks 55 seconds.
     */
    public static int hakiTechniqueSixPathsCooldownTicks;
    public static int hakiTechniqueTrichiliocosmCooldownTicks;
    /**
     * Stamina costs pair a percent of max Stamina with a least cost; Trichiliocosm's 11%/1100 is
     * the largest default and Pound Phoenix's 4%/300 the smallest.
     */
    public static int hakiTechniquePhoenixStaminaCostPercent;
    public static int hakiTechniquePhoenixStaminaMinCost;
    public static int hakiTechniquePoundPhoenixStaminaCostPercent;
    public static int hakiTechniquePoundPhoenixStaminaMinCost;
    public static int hakiTechniqueTigerHuntStaminaCostPercent;
    public static int hakiTechniqueTigerHuntStaminaMinCost;
    public static int hakiTechniqueDragonTwisterStaminaCostPercent;
    public static int hakiTechniqueDragonTwisterStaminaMinCost;
    public static int hakiTechniqueLionsRequiemStaminaCostPercent;
    public static int hakiTechniqueLionsRequiemStaminaMinCost;
    public static int hakiTechniqueSixPathsStaminaCostPercent;
    public static int hakiTechniqueSixPathsStaminaMinCost;
    public static int hakiTechniqueTrichiliocosmStaminaCostPercent;
    public static int hakiTechniqueTrichiliocosmStaminaMinCost;
    /**
     * Scale fields are percents of a technique's Ki cost and least cost: 100 leaves them as they
     * are, 50 halves them, and the stated top of 1000 makes them ten times as large.
     */
    public static int hakiTechniquePhoenixKiCostScalePercent;
    /**
     * The percent-cost scale and the least-cost scale are read separately, so the two parts of a
     * technique's Ki cost can be scaled apart.
     */
    public static int hakiTechniquePhoenixKiMinCostScalePercent;
    public static int hakiTechniquePoundPhoenixKiCostScalePercent;
    public static int hakiTechniquePoundPhoenixKiMinCostScalePercent;
    public static int hakiTechniqueTigerHuntKiCostScalePercent;
    public static int hakiTechniqueTigerHuntKiMinCostScalePercent;
    public static int hakiTechniqueDragonTwisterKiCostScalePercent;
    public static int hakiTechniqueDragonTwisterKiMinCostScalePercent;
    public static int hakiTechniqueLionsRequiemKiCostScalePercent;
    public static int hakiTechniqueLionsRequiemKiMinCostScalePercent;
    public static int hakiTechniqueSixPathsKiCostScalePercent;
    public static int hakiTechniqueSixPathsKiMinCostScalePercent;
    public static int hakiTechniqueTrichiliocosmKiCostScalePercent;
    public static int hakiTechniqueTrichiliocosmKiMinCostScalePercent;
    /**
     * The server minimums sit below the charge the technique needs: Tiger Hunt 24 against 28,
     * Dragon Twister 12 against its least charge of 16.
     */
    public static int hakiTechniqueTigerHuntRequiredChargeTicks;
    public static int hakiTechniqueTigerHuntServerMinChargeTicks;
    /**
     * Charge settings come as least, full and most ticks, each default set rising in that order
     * (Dragon Twister 16, 36, 60); load does not check the order.
     */
    public static int hakiTechniqueDragonTwisterMinChargeTicks;
    public static int hakiTechniqueDragonTwisterFullChargeTicks;
    public static int hakiTechniqueDragonTwisterMaxChargeTicks;
    public static int hakiTechniqueDragonTwisterServerMinChargeTicks;
    public static int hakiTechniqueLionsRequiemMinChargeTicks;
    /**
     * Lion's Requiem adds a fourth mark: counter-ready at 34 falls between its least charge 20 and
     * full charge 55.
     */
    public static int hakiTechniqueLionsRequiemCounterReadyTicks;
    public static int hakiTechniqueLionsRequiemFullChargeTicks;
    public static int hakiTechniqueLionsRequiemMaxChargeTicks;
    public static int hakiTechniqueSixPathsMinChargeTicks;
    public static int hakiTechniqueSixPathsFullChargeTicks;
    public static int hakiTechniqueSixPathsMaxChargeTicks;
    /**
     * Trichiliocosm's 110 most charge ticks is 5.5 seconds, close to the 127 top of the stated
     * range.
     */
    public static int hakiTechniqueTrichiliocosmMinChargeTicks;
    public static int hakiTechniqueTrichiliocosmFullChargeTicks;
    public static int hakiTechniqueTrichiliocosmMaxChargeTicks;
    /**
     * Movement scales are shares of the technique's range and height, 1.0 meaning all of it;
     * speeds are blocks per tick, so 1.6 is 32 blocks per second.
     */
    public static boolean dragonRisingMovePlayer;
    public static double dragonRisingPlayerForwardScale;
    public static double dragonRisingPlayerHeightScale;
    /**
     * Horizontal and vertical limits are read separately; defaults 1.6 and 1.4 blocks per tick
     * both sit above the stated 0.05 floor, which load does not apply.
     */
    public static double dragonRisingPlayerMaxHorizontalSpeed;
    public static double dragonRisingPlayerMaxVerticalSpeed;

    // skills.asura_mode
    public static int hakiAsuraActivationKiCostPercent;
    public static int hakiAsuraActivationKiMinCost;
    public static int hakiAsuraActivationStaminaCostPercent;
    public static int hakiAsuraActivationStaminaMinCost;
    /**
     * 18 ticks is 0.9 seconds; the stated 1-200 range is not applied in load.
     */
    public static int hakiAsuraActivationTicks;
    /**
     * Silver Mist charges over 18/30/45 ticks with a 360-tick (18 s) cooldown, costing 7%/720 Ki
     * and 7%/580 Stamina.
     */
    public static int hakiAsuraSilverMistMinChargeTicks;
    public static int hakiAsuraSilverMistFullChargeTicks;
    public static int hakiAsuraSilverMistMaxChargeTicks;
    public static int hakiAsuraSilverMistCooldownTicks;
    public static int hakiAsuraSilverMistKiCostPercent;
    public static int hakiAsuraSilverMistKiMinCost;
    public static int hakiAsuraSilverMistStaminaCostPercent;
    public static int hakiAsuraSilverMistStaminaMinCost;
    /**
     * Dead Man's Game is the heavier Asura technique at defaults: 32/55/80 charge ticks, 12%/1250
     * Ki and 11%/950 Stamina.
     */
    public static int hakiAsuraDeadMansGameMinChargeTicks;
    public static int hakiAsuraDeadMansGameFullChargeTicks;
    public static int hakiAsuraDeadMansGameMaxChargeTicks;
    /**
     * 700 ticks is 35 seconds, the longest Asura cooldown.
     */
    public static int hakiAsuraDeadMansGameCooldownTicks;
    public static int hakiAsuraDeadMansGameKiCostPercent;
    public static int hakiAsuraDeadMansGameKiMinCost;
    public static int hakiAsuraDeadMansGameStaminaCostPercent;
    public static int hakiAsuraDeadMansGameStaminaMinCost;

    // skills.dragon_fist
    public static boolean enableDragonFistCommandDragonForm;
    /**
     * When false, the eight Ki cost numbers below are still loaded.
     */
    public static boolean dragonFistConsumeKi;
    /**
     * Each step of the fist ladder costs more Ki than the one before: 8, 12, 14, 16 percent and
     * least costs of 500, 900, 1000, 1200.
     */
    public static int dragonFistNormalKiCostPercent;
    public static int dragonFistNormalKiMinCost;
    public static int dragonFistRushKiCostPercent;
    public static int dragonFistRushKiMinCost;
    public static int dragonFistLoopKiCostPercent;
    public static int dragonFistLoopKiMinCost;
    public static int dragonFistBlastKiCostPercent;
    public static int dragonFistBlastKiMinCost;
    /**
     * The four cooldowns, 200, 400, 500 and 600 ticks, are 10, 20, 25 and 30 seconds.
     */
    public static int dragonFistNormalCooldownTicks;
    public static int dragonFistRushCooldownTicks;
    public static int dragonFistLoopCooldownTicks;
    public static int dragonFistBlastCooldownTicks;
    /**
     * Per the descriptions an attack against players meets this general factor and then its own
     * further one; all five default to 1.0, leaving player damage unchanged.
     */
    public static float dragonFistPlayerDamageMultiplier;
    public static float dragonFistNormalPlayerDamageMultiplier;
    public static float dragonFistRushPlayerDamageMultiplier;
    public static float dragonFistLoopPlayerDamageMultiplier;
    public static float dragonFistBlastPlayerDamageMultiplier;
    public static boolean dragonFistServerOptimization;
    /**
     * 1 keeps a single active fist per caster and 0 lifts the limit; like the three interval
     * settings below it takes effect only while the optimization switch above is on, per that
     * switch's description.
     */
    public static int dragonFistMaxActivePerCaster;
    /**
     * 2 ticks between scans means ten per second at 20 ticks per second.
     */
    public static int dragonFistHitScanIntervalTicks;
    public static int dragonFistTargetControlIntervalTicks;
    public static int dragonFistOwnerFormUpdateIntervalTicks;
    /**
     * 200 ticks is 10 seconds; the at-least-20 floor is not applied in load.
     */
    public static int dragonFistMaxEntityLifeTicks;

    // skills.black_coffin
    public static boolean blackCoffinRequireNbtUnlock;
    /**
     * Per its description this gates the interval and life settings that follow, which are still
     * loaded whatever it holds.
     */
    public static boolean blackCoffinServerOptimization;
    /**
     * 2 ticks between containment passes and between charge effects, ten of each per second.
     */
    public static int blackCoffinContainIntervalTicks;
    public static int blackCoffinChargeFxIntervalTicks;
    /**
     * 2400 ticks is two minutes of cast life.
     */
    public static int blackCoffinMaxJobLifeTicks;
    /**
     * By their descriptions damage grows with effective Constitution + Willpower three ways: a
     * flat 250, 0.08 per point and 6.0 per square root; at 10000 points that is 250 + 800 + 600 =
     * 1650, far below the 2,500,000 cap.
     */
    public static double blackCoffinDamageBaseAdd;
    public static double blackCoffinDamageStatLinear;
    public static double blackCoffinDamageStatSqrt;
    public static double blackCoffinDamageMax;
    /**
     * One player damage factor each for the normal, chanted and third form, all 1.0 by default.
     */
    public static float blackCoffinPlayerDamageMultiplier;
    public static float blackCoffinChantPlayerDamageMultiplier;
    public static float blackCoffinThirdFormPlayerDamageMultiplier;
    /**
     * Despite the Percent in their names, these three hold fractions of max Body: 0.03, 0.05 and
     * 0.08 mean 3%, 5% and 8%, so on a max Body of 2000 the normal form's share is 60.
     */
    public static float blackCoffinPlayerGuaranteedBodyPercent;
    public static float blackCoffinChantPlayerGuaranteedBodyPercent;
    public static float blackCoffinThirdFormPlayerGuaranteedBodyPercent;
    /**
     * Bounds are doubles where 0 switches each off; both default to 0, so at defaults the
     * guaranteed loss has neither floor nor ceiling.
     */
    public static double blackCoffinPlayerGuaranteedBodyMin;
    public static double blackCoffinPlayerGuaranteedBodyMax;

    // skills.dbc_ki_reduction
    public static boolean dbcSkillKiReductionEnabled;
    /**
     * 2.5% per combined Ki Protection and Ki Fist level reaches the 50% cap at 20 levels (20 x 2.5
     * = 50).
     */
    public static float dbcSkillKiReductionPerLevelPercent;
    /**
     * At the 50% cap a cost is at most halved: 1000 Ki becomes 500 once the reduction is full. The
     * stated 95 ceiling is not applied in load.
     */
    public static float dbcSkillKiReductionMaxPercent;
    /**
     * Loaded whatever dbcSkillKiReductionEnabled holds; the dependency its description names is up
     * to the code that reads both.
     */
    public static boolean dbcSkillNativeMeleeKiReductionEnabled;
    /**
     * 3% per level over levels 0-10 gives at most 30% from one skill, exactly the 30% cap at
     * defaults.
     */
    public static float dbcSkillNativeKiFistReductionPerLevelPercent;
    public static float dbcSkillNativeKiProtectionReductionPerLevelPercent;
    /**
     * The stated 95 ceiling on this cap is not applied in load.
     */
    public static float dbcSkillNativeCombatReductionMaxPercent;
    public static boolean dbcSkillNativeMeleeKiReductionDebug;

    // sockets
    public static int hexLuckEnchantmentId;
    /**
     * Socket EXP bonuses by grade: 2, 4, 7, 7 and 10 percent, with evolved gems and Next-Gen orbs
     * sharing 7.
     */
    public static float hakiGemExpBoostBasePercent;
    public static float hakiGemExpBoostEnhancedPercent;
    public static float hakiGemExpBoostEvolvedPercent;
    public static float hakiGemExpBoostNextGenPercent;
    public static float hakiGemExpBoostPerfectCorePercent;

    // sockets.next_gen_orb
    public static int nextGenOrbCooldownReductionScalePercent;
    public static int nextGenOrbCooldownReductionCapDefault;
    public static int nextGenOrbCooldownReductionCapOcean;
    /**
     * Dream Gem's cap of 26 is the only one above 17, matching its wider stated range of 0-26.
     */
    public static int nextGenOrbCooldownReductionCapDream;
    public static boolean nextGenOrbRegenEnabled;
    /**
     * With defaults a pulse lasts 100 ticks (5 s) and heals every 20, then 600 ticks (30 s) pass
     * before the next, one cycle of 700 ticks or 35 seconds.
     */
    public static int nextGenOrbRegenPulseTicks;
    public static int nextGenOrbRegenHealEveryTicks;
    public static int nextGenOrbRegenCooldownTicks;
    /**
     * A fraction, not a percent: 0.02 of a max Body of 2000 is 40, below the 50 least heal that
     * follows, so for such a player the least heal decides.
     */
    public static float nextGenOrbRegenBodyPercentPerHeal;
    public static float nextGenOrbRegenBodyMinPerHeal;

    // dragon_ball_wishes
    public static int dragonBallWishShenronHakiExp;
    public static int dragonBallWishShenronSwordExp;
    public static int dragonBallWishPorungaHakiExp;
    public static int dragonBallWishPorungaSwordExp;
    /**
     * Stat points go to STR, DEX, CON, WIL and SPI, five of the six attributes; MND is the one
     * left out.
     */
    public static int dragonBallWishShenronStatAmount;
    public static int dragonBallWishPorungaStatAmount;
    /**
     * 8400 ticks at 20 per second is 420 seconds, the 7 minutes the description says the wish
     * message names; changing one without the other makes them disagree.
     */
    public static int dragonBallWishStatDurationTicks;
    public static int dragonBallWishShenronTp;
    public static int dragonBallWishPorungaTp;

    // legacy_totem
    public static double legacyTotemPreserveChancePercent;
    /**
     * 6000 ticks is five minutes of bonus; the at-least-20 floor is not applied in load.
     */
    public static int legacyTotemBonusDurationTicks;
    /**
     * Free text from text(); load does not check it against level, stats or hybrid, so a misspelt
     * value reaches the field as written.
     */
    public static String legacyTotemBonusScalingFormula;
    /**
     * Worked hybrid example from the descriptions: level 100 and a stat average of 200 give flat
     * 25, 100 x 0.25 = 25 and 5% of 200 = 10, so 60 before scaling.
     */
    public static double legacyTotemBonusFlatStrength;
    public static double legacyTotemBonusPerLevel;
    public static double legacyTotemBonusAverageStatPercent;
    /**
     * Per their descriptions the temporary-modifier option matters only while this one is false.
     */
    public static boolean legacyTotemBonusUseTransformations;
    /**
     * Transformation and total-scale caps both default to 10.0; their stated at-least-1 floors are
     * not applied in load.
     */
    public static double legacyTotemBonusMaxTransformationMultiplier;
    public static boolean legacyTotemBonusIncludeTemporaryModifiers;
    public static boolean legacyTotemBonusUseRelease;
    /**
     * 50.0 means up to 50% more bonus at full Release, a factor of 1.5.
     */
    public static double legacyTotemBonusReleaseScalePercent;
    public static double legacyTotemBonusMaxTotalScaleMultiplier;
    /**
     * The strength bounds 10 and 10000 are read independently; load does not check that the
     * minimum stays below the maximum.
     */
    public static int legacyTotemBonusMinStrength;
    public static int legacyTotemBonusMaxStrength;

    // masters
    public static boolean masterIdleRewardsEnabled;
    /**
     * 6000 ticks is five minutes between rewards; the at-least-20 floor is not applied in load.
     */
    public static int masterIdleRewardIntervalTicks;
    /**
     * Whole-number percents that fall with rank, 3, 2, 2 and 1; 0 turns a rank's reward off.
     */
    public static int masterIdleRewardRank0Percent;
    public static int masterIdleRewardRank1Percent;
    public static int masterIdleRewardRank2Percent;
    public static int masterIdleRewardRank3Percent;
    /**
     * Per its description, false keeps the rewards but drops the chat line.
     */
    public static boolean masterIdleRewardShowMessages;

    /**
     * Nothing is instantiated: all state is static and filled by load.
     */
    private ModConfig() {}

    /**
     * Must run before any field is read; until then the fields hold Java defaults (false, 0, 0.0
     * and null). A second call builds a new Configuration from the file and reads every value
     * again, replacing config and the kept property. Besides its final save, only
     * setHakiGuiInstantSwordUpgrades writes the file.
     */
    public static void load(File file) {
        // The Configuration constructor reads the file when it exists; every helper below uses
        // this object, so it has to be assigned before the first get.
        config = new Configuration(file);
        // Fetched without bool so the Property itself can be stored; a bool call would hand back
        // only the value.
        hakiGuiInstantSwordUpgradesProperty = config.get(CLIENT, "hakiGuiInstantSwordUpgrades", false,
                "Haki progress screen: buy technique upgrades at once, without the confirmation dialog (the screen's \"Skill Buy\" button switches this).");
        hakiGuiInstantSwordUpgrades = hakiGuiInstantSwordUpgradesProperty.getBoolean();
        // bool wraps the same get call as the property above but keeps only the value.
        masterPortraitDebugBadges = bool(CLIENT, "masterPortraitDebugBadges", false,
                "Hex Masters screen: draw a badge showing where each master portrait came from (debug).");
        masterPortraitCacheMaxEntries = integer(CLIENT, "masterPortraitCacheMaxEntries", 24,
                "Hex Masters screen: most master portraits kept in the cache; 0 turns the cache off.");
        masterPortraitCacheTtlTicks = integer(CLIENT, "masterPortraitCacheTtlTicks", 6000,
                "Hex Masters screen: ticks an unused cached portrait is kept (at least 20).");

        enableHairBridge = bool(GENERAL, "enableHairBridge", true,
                "Enable the Hex Hair bridge (HexHairAPI): per-player hair colours and animations.");

        swordMasteryEnchantmentId = integer(HAKI_PROGRESSION, "swordMasteryEnchantmentId", 110,
                "Enchantment id of Sword Mastery (0-255). Must be free and the same on client and server.");
        sweepingEdgeEnchantmentId = integer(HAKI_PROGRESSION, "sweepingEdgeEnchantmentId", 112,
                "Enchantment id of Sweeping Edge (0-255). Must be free and the same on client and server.");
        hakiEdgeEnchantmentId = integer(HAKI_PROGRESSION, "hakiEdgeEnchantmentId", 113,
                "Enchantment id of Haki Edge (0-255). Must be free and the same on client and server.");
        // real returns the double as stored; at 10.0 per level, a weapon with Sword Mastery 3
        // earns 30% more combat Sword Style EXP per its description.
        swordMasteryExpBonusPerLevelPercent = real(HAKI_PROGRESSION, "swordMasteryExpBonusPerLevelPercent", 10.0,
                "Extra combat-earned Sword Style EXP per Sword Mastery level of the held weapon, in percent.");
        // 100 passes the earned amount through; 150 would give 1.5 times.
        hakiSwordExpBaseGainPercent = integer(HAKI_PROGRESSION, "hakiSwordExpBaseGainPercent", 100,
                "Sword Style EXP gained, in percent of the amount earned.");
        hakiSwordExpBankGainPercent = integer(HAKI_PROGRESSION, "hakiSwordExpBankGainPercent", 100,
                "Part of the gained Sword Style EXP that also goes to the spendable bank, in percent.");
        sweepingEdgeEffectMaxLevel = integer(HAKI_PROGRESSION, "sweepingEdgeEffectMaxLevel", 5,
                "Highest Sweeping Edge level that still adds effect (at least 1); reach and sweep range peak at level 5.");
        sweepingEdgeMaxReachBlocks = real(HAKI_PROGRESSION, "sweepingEdgeMaxReachBlocks", 6.0,
                "Attack reach in blocks at full Sweeping Edge level (at least 3.5).");
        sweepingEdgeMaxSweepRangeBlocks = real(HAKI_PROGRESSION, "sweepingEdgeMaxSweepRangeBlocks", 5.0,
                "Sweep radius in blocks at full Sweeping Edge level (at least 3.5).");
        // real32 reads a double and narrows it to float: 0.25 stays exact, while the 0.1 per-level
        // default below becomes the nearest float, about 0.10000000149.
        sweepingEdgeBaseDamageMultiplier = real32(HAKI_PROGRESSION, "sweepingEdgeBaseDamageMultiplier", 0.25,
                "Sweep damage as a fraction of the hit's damage: base part. Base + level x per-level is kept within 0.05-10.");
        sweepingEdgeDamageMultiplierPerLevel = real32(HAKI_PROGRESSION, "sweepingEdgeDamageMultiplierPerLevel", 0.1,
                "Sweep damage fraction added per Sweeping Edge level.");
        sweepingEdgeProcCooldownTicks = integer(HAKI_PROGRESSION, "sweepingEdgeProcCooldownTicks", 10,
                "Ticks between two sweeps of one player; 0 = every hit sweeps.");
        hakiEdgeEffectMaxLevel = integer(HAKI_PROGRESSION, "hakiEdgeEffectMaxLevel", 5,
                "Highest Haki Edge level that still adds effect (below 1 means 5).");
        hakiEdgeSwordSkillDamagePerLevelPercent = real32(HAKI_PROGRESSION, "hakiEdgeSwordSkillDamagePerLevelPercent", 5.0,
                "Haki Edge: sword skill damage bonus per level, in percent.");
        hakiEdgeSwordSkillDamageMaxBonusPercent = real32(HAKI_PROGRESSION, "hakiEdgeSwordSkillDamageMaxBonusPercent", 25.0,
                "Haki Edge: cap of the sword skill damage bonus, in percent (negative = no cap).");
        hakiEdgeHakiDamagePerLevelPercent = real32(HAKI_PROGRESSION, "hakiEdgeHakiDamagePerLevelPercent", 4.0,
                "Haki Edge: active Haki hit/sweep damage bonus per level, in percent.");
        hakiEdgeHakiDamageMaxBonusPercent = real32(HAKI_PROGRESSION, "hakiEdgeHakiDamageMaxBonusPercent", 20.0,
                "Haki Edge: cap of the Haki hit/sweep damage bonus, in percent (negative = no cap).");
        hakiSkillCastWindowTicks = integer(HAKI_PROGRESSION, "hakiSkillCastWindowTicks", 90,
                "Ticks during which skill hits count as one cast for the EXP budget.");
        hakiSkillMaxUniqueTargetsPerCast = integer(HAKI_PROGRESSION, "hakiSkillMaxUniqueTargetsPerCast", 4,
                "Most different targets that give EXP in one cast.");
        hakiSkillTechniqueBudget = integer(HAKI_PROGRESSION, "hakiSkillTechniqueBudget", 20,
                "Most technique EXP from one cast on one target.");
        hakiSkillTechniqueBudgetPerExtraTarget = integer(HAKI_PROGRESSION, "hakiSkillTechniqueBudgetPerExtraTarget", 5,
                "Technique EXP budget added for each further target in the cast.");
        hakiSkillSwordBudget = integer(HAKI_PROGRESSION, "hakiSkillSwordBudget", 12,
                "Most Sword Style EXP from one cast on one target.");
        hakiSkillSwordBudgetPerExtraTarget = integer(HAKI_PROGRESSION, "hakiSkillSwordBudgetPerExtraTarget", 3,
                "Sword Style EXP budget added for each further target in the cast.");
        hakiSkillHakiBudget = integer(HAKI_PROGRESSION, "hakiSkillHakiBudget", 14,
                "Most Haki EXP from one cast on one target.");
        hakiSkillHakiBudgetPerExtraTarget = integer(HAKI_PROGRESSION, "hakiSkillHakiBudgetPerExtraTarget", 4,
                "Haki EXP budget added for each further target in the cast.");
        hakiRepeatTargetResetTicks = integer(HAKI_PROGRESSION, "hakiRepeatTargetResetTicks", 600,
                "Ticks without hits after which a target gives full EXP again (at least 20).");
        // The five training numbers below are loaded even when this switch is false.
        hakiTrainingLoadExpEnabled = bool(HAKI_PROGRESSION, "hakiTrainingLoadExpEnabled", true,
                "JRMC weights and gravity raise combat EXP.");
        hakiTrainingOverloadCutoffPercent = real(HAKI_PROGRESSION, "hakiTrainingOverloadCutoffPercent", 50.0,
                "Training load (percent of capacity) from which the strain bonus starts (5-95).");
        hakiTrainingPeakEfficiencyPercent = real(HAKI_PROGRESSION, "hakiTrainingPeakEfficiencyPercent", 85.0,
                "Training load (percent of capacity) with the highest strain bonus; it falls off above.");
        hakiTrainingStrainMaxBonusPercent = real(HAKI_PROGRESSION, "hakiTrainingStrainMaxBonusPercent", 30.0,
                "Highest EXP bonus from weight strain, in percent.");
        hakiTrainingGravityMaxBonusPercent = real(HAKI_PROGRESSION, "hakiTrainingGravityMaxBonusPercent", 20.0,
                "Highest EXP bonus from gravity (reached at 10x gravity), in percent.");
        hakiTrainingTotalMaxBonusPercent = real(HAKI_PROGRESSION, "hakiTrainingTotalMaxBonusPercent", 40.0,
                "Cap of strain + gravity EXP bonus, in percent.");
        hakiTargetExpMultiplierCap = real(HAKI_PROGRESSION, "hakiTargetExpMultiplierCap", 5.0,
                "Highest EXP multiplier a target can give, from its NBT or the values below (at least 1).");
        hakiCustomNpcExpMultiplier = real(HAKI_PROGRESSION, "hakiCustomNpcExpMultiplier", 1.5,
                "EXP multiplier for CustomNPC+ targets.");
        hakiDbcNpcExpMultiplier = real(HAKI_PROGRESSION, "hakiDbcNpcExpMultiplier", 1.25,
                "EXP multiplier for Dragon Block C entities.");
        hakiStoryNpcExpMultiplier = real(HAKI_PROGRESSION, "hakiStoryNpcExpMultiplier", 2.0,
                "EXP multiplier for story NPCs.");
        hakiStoryBossExpMultiplier = real(HAKI_PROGRESSION, "hakiStoryBossExpMultiplier", 3.0,
                "EXP multiplier for bosses among CustomNPC+, DBC and story targets.");

        // The coating, slash and fist Ki switches all default to true, so each of those Ki costs
        // applies until the file turns its switch off.
        hakiCoatingToggleConsumeKi = bool(HAKI_COATING, "hakiCoatingToggleConsumeKi", true,
                "Turning weapon Haki coating on costs Ki.");
        hakiCoatingArmamentToggleKiCostPercent = integer(HAKI_COATING, "hakiCoatingArmamentToggleKiCostPercent", 3,
                "Armament coating: Ki cost to turn on, percent of max Ki.");
        hakiCoatingArmamentToggleKiMinCost = integer(HAKI_COATING, "hakiCoatingArmamentToggleKiMinCost", 150,
                "Armament coating: least Ki cost to turn on.");
        hakiCoatingRyuoToggleKiCostPercent = integer(HAKI_COATING, "hakiCoatingRyuoToggleKiCostPercent", 5,
                "Ryuo coating: Ki cost to turn on, percent of max Ki.");
        hakiCoatingRyuoToggleKiMinCost = integer(HAKI_COATING, "hakiCoatingRyuoToggleKiMinCost", 300,
                "Ryuo coating: least Ki cost to turn on.");
        hakiCoatingConquerorToggleKiCostPercent = integer(HAKI_COATING, "hakiCoatingConquerorToggleKiCostPercent", 8,
                "Conqueror coating: Ki cost to turn on, percent of max Ki.");
        hakiCoatingConquerorToggleKiMinCost = integer(HAKI_COATING, "hakiCoatingConquerorToggleKiMinCost", 500,
                "Conqueror coating: least Ki cost to turn on.");
        hakiCoatingHitConsumeKi = bool(HAKI_COATING, "hakiCoatingHitConsumeKi", true,
                "Each hit with a Haki-coated weapon costs Ki.");
        hakiCoatingHitKiCooldownTicks = integer(HAKI_COATING, "hakiCoatingHitKiCooldownTicks", 10,
                "Ticks during which further hits on the same target cost no Ki; 0 = every hit pays.");
        hakiCoatingArmamentHitKiCostPercent = integer(HAKI_COATING, "hakiCoatingArmamentHitKiCostPercent", 1,
                "Armament coating: Ki cost per hit, percent of max Ki.");
        hakiCoatingArmamentHitKiMinCost = integer(HAKI_COATING, "hakiCoatingArmamentHitKiMinCost", 40,
                "Armament coating: least Ki cost per hit.");
        hakiCoatingRyuoHitKiCostPercent = integer(HAKI_COATING, "hakiCoatingRyuoHitKiCostPercent", 2,
                "Ryuo coating: Ki cost per hit, percent of max Ki.");
        hakiCoatingRyuoHitKiMinCost = integer(HAKI_COATING, "hakiCoatingRyuoHitKiMinCost", 80,
                "Ryuo coating: least Ki cost per hit.");
        hakiCoatingConquerorHitKiCostPercent = integer(HAKI_COATING, "hakiCoatingConquerorHitKiCostPercent", 3,
                "Conqueror coating: Ki cost per hit, percent of max Ki.");
        hakiCoatingConquerorHitKiMinCost = integer(HAKI_COATING, "hakiCoatingConquerorHitKiMinCost", 120,
                "Conqueror coating: least Ki cost per hit.");

        hakiSlashConsumeKi = bool(HAKI_SLASH, "hakiSlashConsumeKi", true,
                "Haki slashes and sword techniques cost Ki (their Stamina costs stay).");
        hakiSlashBaseKiCostPercent = integer(HAKI_SLASH, "hakiSlashBaseKiCostPercent", 3,
                "Slash without Haki: Ki cost, percent of max Ki.");
        hakiSlashBaseKiMinCost = integer(HAKI_SLASH, "hakiSlashBaseKiMinCost", 250,
                "Slash without Haki: least Ki cost.");
        hakiSlashHakiKiCostPercent = integer(HAKI_SLASH, "hakiSlashHakiKiCostPercent", 5,
                "Haki slash: Ki cost, percent of max Ki.");
        hakiSlashHakiKiMinCost = integer(HAKI_SLASH, "hakiSlashHakiKiMinCost", 400,
                "Haki slash: least Ki cost.");
        hakiMultiSlashBaseKiCostPercent = integer(HAKI_SLASH, "hakiMultiSlashBaseKiCostPercent", 4,
                "Multi slash without Haki (also the base of technique costs): Ki cost, percent of max Ki.");
        hakiMultiSlashBaseKiMinCost = integer(HAKI_SLASH, "hakiMultiSlashBaseKiMinCost", 500,
                "Multi slash without Haki (also the base of technique costs): least Ki cost.");
        hakiMultiSlashHakiKiCostPercent = integer(HAKI_SLASH, "hakiMultiSlashHakiKiCostPercent", 6,
                "Haki multi slash (also the base of technique costs): Ki cost, percent of max Ki.");
        hakiMultiSlashHakiKiMinCost = integer(HAKI_SLASH, "hakiMultiSlashHakiKiMinCost", 600,
                "Haki multi slash (also the base of technique costs): least Ki cost.");

        // In every base/Haki cooldown pair the Haki default is the longer one, from 180/210 up to
        // 520/600.
        hakiTechniqueSwordBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSwordBaseCooldownTicks", 180,
                "Sword slash cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueSwordHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSwordHakiCooldownTicks", 210,
                "Sword slash cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueScytheBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueScytheBaseCooldownTicks", 230,
                "Scythe slash cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueScytheHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueScytheHakiCooldownTicks", 260,
                "Scythe slash cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueMultiBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueMultiBaseCooldownTicks", 340,
                "Multi slash cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueMultiHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueMultiHakiCooldownTicks", 400,
                "Multi slash cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueDragonRisingBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonRisingBaseCooldownTicks", 520,
                "Dragon Rising cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueDragonRisingHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonRisingHakiCooldownTicks", 600,
                "Dragon Rising cooldown in ticks, with Haki (0-72000).");
        hakiTechniquePhoenixBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixBaseCooldownTicks", 420,
                "Phoenix Rend cooldown in ticks, without Haki (0-72000).");
        hakiTechniquePhoenixHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixHakiCooldownTicks", 480,
                "Phoenix Rend cooldown in ticks, with Haki (0-72000).");
        hakiTechniquePoundPhoenixBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixBaseCooldownTicks", 300,
                "Pound Phoenix cooldown in ticks, without Haki (0-72000).");
        hakiTechniquePoundPhoenixHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixHakiCooldownTicks", 350,
                "Pound Phoenix cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueTigerHuntBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntBaseCooldownTicks", 360,
                "Tiger Hunt cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueTigerHuntHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntHakiCooldownTicks", 420,
                "Tiger Hunt cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueDragonTwisterBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterBaseCooldownTicks", 480,
                "Dragon Twister cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueDragonTwisterHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterHakiCooldownTicks", 560,
                "Dragon Twister cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueLionsRequiemBaseCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemBaseCooldownTicks", 390,
                "Lion's Requiem cooldown in ticks, without Haki (0-72000).");
        hakiTechniqueLionsRequiemHakiCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemHakiCooldownTicks", 450,
                "Lion's Requiem cooldown in ticks, with Haki (0-72000).");
        hakiTechniqueSixPathsCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsCooldownTicks", 520,
                "Six Paths Severance cooldown in ticks (0-72000).");
        // 1100 ticks is the longest technique cooldown, 55 seconds.
        hakiTechniqueTrichiliocosmCooldownTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmCooldownTicks", 1100,
                "Billion-Fold World Trichiliocosm cooldown in ticks (0-72000).");
        hakiTechniquePhoenixStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixStaminaCostPercent", 6,
                "Phoenix Rend: Stamina cost, percent of max Stamina.");
        hakiTechniquePhoenixStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixStaminaMinCost", 450,
                "Phoenix Rend: least Stamina cost.");
        hakiTechniquePoundPhoenixStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixStaminaCostPercent", 4,
                "Pound Phoenix: Stamina cost, percent of max Stamina.");
        hakiTechniquePoundPhoenixStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixStaminaMinCost", 300,
                "Pound Phoenix: least Stamina cost.");
        hakiTechniqueTigerHuntStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntStaminaCostPercent", 5,
                "Tiger Hunt: Stamina cost, percent of max Stamina.");
        hakiTechniqueTigerHuntStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntStaminaMinCost", 380,
                "Tiger Hunt: least Stamina cost.");
        hakiTechniqueDragonTwisterStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterStaminaCostPercent", 7,
                "Dragon Twister: Stamina cost, percent of max Stamina.");
        hakiTechniqueDragonTwisterStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterStaminaMinCost", 600,
                "Dragon Twister: least Stamina cost.");
        hakiTechniqueLionsRequiemStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemStaminaCostPercent", 5,
                "Lion's Requiem: Stamina cost, percent of max Stamina.");
        hakiTechniqueLionsRequiemStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemStaminaMinCost", 420,
                "Lion's Requiem: least Stamina cost.");
        hakiTechniqueSixPathsStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsStaminaCostPercent", 7,
                "Six Paths Severance: Stamina cost, percent of max Stamina.");
        hakiTechniqueSixPathsStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsStaminaMinCost", 620,
                "Six Paths Severance: least Stamina cost.");
        hakiTechniqueTrichiliocosmStaminaCostPercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmStaminaCostPercent", 11,
                "Trichiliocosm: Stamina cost, percent of max Stamina.");
        hakiTechniqueTrichiliocosmStaminaMinCost = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmStaminaMinCost", 1100,
                "Trichiliocosm: least Stamina cost.");
        hakiTechniquePhoenixKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixKiCostScalePercent", 100,
                "Phoenix Rend: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniquePhoenixKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniquePhoenixKiMinCostScalePercent", 100,
                "Phoenix Rend: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniquePoundPhoenixKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixKiCostScalePercent", 100,
                "Pound Phoenix: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniquePoundPhoenixKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniquePoundPhoenixKiMinCostScalePercent", 100,
                "Pound Phoenix: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniqueTigerHuntKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntKiCostScalePercent", 100,
                "Tiger Hunt: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniqueTigerHuntKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntKiMinCostScalePercent", 100,
                "Tiger Hunt: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniqueDragonTwisterKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterKiCostScalePercent", 100,
                "Dragon Twister: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniqueDragonTwisterKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterKiMinCostScalePercent", 100,
                "Dragon Twister: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniqueLionsRequiemKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemKiCostScalePercent", 100,
                "Lion's Requiem: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniqueLionsRequiemKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemKiMinCostScalePercent", 100,
                "Lion's Requiem: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniqueSixPathsKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsKiCostScalePercent", 100,
                "Six Paths Severance: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniqueSixPathsKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsKiMinCostScalePercent", 100,
                "Six Paths Severance: scale of its least Ki cost, in percent (0-1000).");
        hakiTechniqueTrichiliocosmKiCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmKiCostScalePercent", 100,
                "Trichiliocosm: scale of its Ki percent cost, in percent (0-1000).");
        hakiTechniqueTrichiliocosmKiMinCostScalePercent = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmKiMinCostScalePercent", 100,
                "Trichiliocosm: scale of its least Ki cost, in percent (0-1000).");
        // Charge ticks are plain ints; a value over 127 or under 1 is stored as written.
        hakiTechniqueTigerHuntRequiredChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntRequiredChargeTicks", 28,
                "Tiger Hunt: charge ticks needed (1-127).");
        hakiTechniqueTigerHuntServerMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTigerHuntServerMinChargeTicks", 24,
                "Tiger Hunt: least charge ticks the server accepts (1-127).");
        hakiTechniqueDragonTwisterMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterMinChargeTicks", 16,
                "Dragon Twister: least charge ticks (1-127).");
        hakiTechniqueDragonTwisterFullChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterFullChargeTicks", 36,
                "Dragon Twister: charge ticks for full power (1-127).");
        hakiTechniqueDragonTwisterMaxChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterMaxChargeTicks", 60,
                "Dragon Twister: most charge ticks (1-127).");
        hakiTechniqueDragonTwisterServerMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueDragonTwisterServerMinChargeTicks", 12,
                "Dragon Twister: least charge ticks the server accepts (1-127).");
        hakiTechniqueLionsRequiemMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemMinChargeTicks", 20,
                "Lion's Requiem: least charge ticks (1-127).");
        hakiTechniqueLionsRequiemCounterReadyTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemCounterReadyTicks", 34,
                "Lion's Requiem: charge ticks after which a perfect counter is ready (1-127).");
        hakiTechniqueLionsRequiemFullChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemFullChargeTicks", 55,
                "Lion's Requiem: charge ticks for full power (1-127).");
        hakiTechniqueLionsRequiemMaxChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueLionsRequiemMaxChargeTicks", 90,
                "Lion's Requiem: most charge ticks (1-127).");
        hakiTechniqueSixPathsMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsMinChargeTicks", 18,
                "Six Paths Severance: least charge ticks (1-127).");
        hakiTechniqueSixPathsFullChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsFullChargeTicks", 36,
                "Six Paths Severance: charge ticks for full power (1-127).");
        hakiTechniqueSixPathsMaxChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueSixPathsMaxChargeTicks", 60,
                "Six Paths Severance: most charge ticks (1-127).");
        hakiTechniqueTrichiliocosmMinChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmMinChargeTicks", 36,
                "Trichiliocosm: least charge ticks (1-127).");
        hakiTechniqueTrichiliocosmFullChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmFullChargeTicks", 72,
                "Trichiliocosm: charge ticks for full power (1-127).");
        hakiTechniqueTrichiliocosmMaxChargeTicks = integer(HAKI_TECHNIQUES, "hakiTechniqueTrichiliocosmMaxChargeTicks", 110,
                "Trichiliocosm: most charge ticks (1-127).");
        // The four Dragon Rising movement numbers are loaded even when this is false.
        dragonRisingMovePlayer = bool(HAKI_TECHNIQUES, "dragonRisingMovePlayer", true,
                "Dragon Rising carries the player along its path.");
        dragonRisingPlayerForwardScale = real(HAKI_TECHNIQUES, "dragonRisingPlayerForwardScale", 1.0,
                "Dragon Rising: how far forward the player is carried, as a share of the technique's range (0-2).");
        dragonRisingPlayerHeightScale = real(HAKI_TECHNIQUES, "dragonRisingPlayerHeightScale", 1.0,
                "Dragon Rising: how high the player is carried, as a share of the technique's height (0-2).");
        dragonRisingPlayerMaxHorizontalSpeed = real(HAKI_TECHNIQUES, "dragonRisingPlayerMaxHorizontalSpeed", 1.6,
                "Dragon Rising: most horizontal player speed, blocks per tick (at least 0.05).");
        dragonRisingPlayerMaxVerticalSpeed = real(HAKI_TECHNIQUES, "dragonRisingPlayerMaxVerticalSpeed", 1.4,
                "Dragon Rising: most vertical player speed, blocks per tick (at least 0.05).");

        hakiAsuraActivationKiCostPercent = integer(ASURA, "hakiAsuraActivationKiCostPercent", 12,
                "Asura mode: Ki cost to activate, percent of max Ki.");
        hakiAsuraActivationKiMinCost = integer(ASURA, "hakiAsuraActivationKiMinCost", 1500,
                "Asura mode: least Ki cost to activate.");
        hakiAsuraActivationStaminaCostPercent = integer(ASURA, "hakiAsuraActivationStaminaCostPercent", 10,
                "Asura mode: Stamina cost to activate, percent of max Stamina.");
        hakiAsuraActivationStaminaMinCost = integer(ASURA, "hakiAsuraActivationStaminaMinCost", 850,
                "Asura mode: least Stamina cost to activate.");
        hakiAsuraActivationTicks = integer(ASURA, "hakiAsuraActivationTicks", 18,
                "Asura mode: activation time in ticks (1-200).");
        hakiAsuraSilverMistMinChargeTicks = integer(ASURA, "hakiAsuraSilverMistMinChargeTicks", 18,
                "Silver Mist: least charge ticks (1-127).");
        hakiAsuraSilverMistFullChargeTicks = integer(ASURA, "hakiAsuraSilverMistFullChargeTicks", 30,
                "Silver Mist: charge ticks for full power (1-127).");
        hakiAsuraSilverMistMaxChargeTicks = integer(ASURA, "hakiAsuraSilverMistMaxChargeTicks", 45,
                "Silver Mist: most charge ticks (1-127).");
        hakiAsuraSilverMistCooldownTicks = integer(ASURA, "hakiAsuraSilverMistCooldownTicks", 360,
                "Silver Mist: cooldown in ticks (0-72000).");
        hakiAsuraSilverMistKiCostPercent = integer(ASURA, "hakiAsuraSilverMistKiCostPercent", 7,
                "Silver Mist: Ki cost, percent of max Ki.");
        hakiAsuraSilverMistKiMinCost = integer(ASURA, "hakiAsuraSilverMistKiMinCost", 720,
                "Silver Mist: least Ki cost.");
        hakiAsuraSilverMistStaminaCostPercent = integer(ASURA, "hakiAsuraSilverMistStaminaCostPercent", 7,
                "Silver Mist: Stamina cost, percent of max Stamina.");
        hakiAsuraSilverMistStaminaMinCost = integer(ASURA, "hakiAsuraSilverMistStaminaMinCost", 580,
                "Silver Mist: least Stamina cost.");
        hakiAsuraDeadMansGameMinChargeTicks = integer(ASURA, "hakiAsuraDeadMansGameMinChargeTicks", 32,
                "Dead Man's Game: least charge ticks (1-127).");
        hakiAsuraDeadMansGameFullChargeTicks = integer(ASURA, "hakiAsuraDeadMansGameFullChargeTicks", 55,
                "Dead Man's Game: charge ticks for full power (1-127).");
        hakiAsuraDeadMansGameMaxChargeTicks = integer(ASURA, "hakiAsuraDeadMansGameMaxChargeTicks", 80,
                "Dead Man's Game: most charge ticks (1-127).");
        hakiAsuraDeadMansGameCooldownTicks = integer(ASURA, "hakiAsuraDeadMansGameCooldownTicks", 700,
                "Dead Man's Game: cooldown in ticks (0-72000).");
        hakiAsuraDeadMansGameKiCostPercent = integer(ASURA, "hakiAsuraDeadMansGameKiCostPercent", 12,
                "Dead Man's Game: Ki cost, percent of max Ki.");
        hakiAsuraDeadMansGameKiMinCost = integer(ASURA, "hakiAsuraDeadMansGameKiMinCost", 1250,
                "Dead Man's Game: least Ki cost.");
        hakiAsuraDeadMansGameStaminaCostPercent = integer(ASURA, "hakiAsuraDeadMansGameStaminaCostPercent", 11,
                "Dead Man's Game: Stamina cost, percent of max Stamina.");
        hakiAsuraDeadMansGameStaminaMinCost = integer(ASURA, "hakiAsuraDeadMansGameStaminaMinCost", 950,
                "Dead Man's Game: least Stamina cost.");

        enableDragonFistCommandDragonForm = bool(DRAGON_FIST, "enableDragonFistCommandDragonForm", true,
                "Rush and Blast may carry the caster along in dragon form.");
        dragonFistConsumeKi = bool(DRAGON_FIST, "dragonFistConsumeKi", true,
                "Dragon Fist attacks cost Ki.");
        dragonFistNormalKiCostPercent = integer(DRAGON_FIST, "dragonFistNormalKiCostPercent", 8,
                "Normal Dragon Fist: Ki cost, percent of max Ki.");
        dragonFistNormalKiMinCost = integer(DRAGON_FIST, "dragonFistNormalKiMinCost", 500,
                "Normal Dragon Fist: least Ki cost.");
        dragonFistRushKiCostPercent = integer(DRAGON_FIST, "dragonFistRushKiCostPercent", 12,
                "Dragon Fist Rush: Ki cost, percent of max Ki.");
        dragonFistRushKiMinCost = integer(DRAGON_FIST, "dragonFistRushKiMinCost", 900,
                "Dragon Fist Rush: least Ki cost.");
        dragonFistLoopKiCostPercent = integer(DRAGON_FIST, "dragonFistLoopKiCostPercent", 14,
                "Dragon Fist Loop: Ki cost, percent of max Ki.");
        dragonFistLoopKiMinCost = integer(DRAGON_FIST, "dragonFistLoopKiMinCost", 1000,
                "Dragon Fist Loop: least Ki cost.");
        dragonFistBlastKiCostPercent = integer(DRAGON_FIST, "dragonFistBlastKiCostPercent", 16,
                "Dragon Fist Blast: Ki cost, percent of max Ki.");
        dragonFistBlastKiMinCost = integer(DRAGON_FIST, "dragonFistBlastKiMinCost", 1200,
                "Dragon Fist Blast: least Ki cost.");
        dragonFistNormalCooldownTicks = integer(DRAGON_FIST, "dragonFistNormalCooldownTicks", 200,
                "Normal Dragon Fist: cooldown in ticks.");
        dragonFistRushCooldownTicks = integer(DRAGON_FIST, "dragonFistRushCooldownTicks", 400,
                "Dragon Fist Rush: cooldown in ticks.");
        dragonFistLoopCooldownTicks = integer(DRAGON_FIST, "dragonFistLoopCooldownTicks", 500,
                "Dragon Fist Loop: cooldown in ticks.");
        dragonFistBlastCooldownTicks = integer(DRAGON_FIST, "dragonFistBlastCooldownTicks", 600,
                "Dragon Fist Blast: cooldown in ticks.");
        dragonFistPlayerDamageMultiplier = real32(DRAGON_FIST, "dragonFistPlayerDamageMultiplier", 1.0,
                "Damage multiplier of every Dragon Fist against players.");
        dragonFistNormalPlayerDamageMultiplier = real32(DRAGON_FIST, "dragonFistNormalPlayerDamageMultiplier", 1.0,
                "Further damage multiplier of the normal Dragon Fist against players.");
        dragonFistRushPlayerDamageMultiplier = real32(DRAGON_FIST, "dragonFistRushPlayerDamageMultiplier", 1.0,
                "Further damage multiplier of Rush against players.");
        dragonFistLoopPlayerDamageMultiplier = real32(DRAGON_FIST, "dragonFistLoopPlayerDamageMultiplier", 1.0,
                "Further damage multiplier of Loop against players.");
        dragonFistBlastPlayerDamageMultiplier = real32(DRAGON_FIST, "dragonFistBlastPlayerDamageMultiplier", 1.0,
                "Further damage multiplier of Blast against players.");
        // The five settings after this one are loaded whatever its value.
        dragonFistServerOptimization = bool(DRAGON_FIST, "dragonFistServerOptimization", true,
                "Lighter server work for Dragon Fist entities (the settings below apply only when this is on).");
        dragonFistMaxActivePerCaster = integer(DRAGON_FIST, "dragonFistMaxActivePerCaster", 1,
                "Keep one active Dragon Fist per caster (a new one removes the old); 0 = no limit.");
        dragonFistHitScanIntervalTicks = integer(DRAGON_FIST, "dragonFistHitScanIntervalTicks", 2,
                "Ticks between hit scans.");
        dragonFistTargetControlIntervalTicks = integer(DRAGON_FIST, "dragonFistTargetControlIntervalTicks", 2,
                "Ticks between target control updates.");
        dragonFistOwnerFormUpdateIntervalTicks = integer(DRAGON_FIST, "dragonFistOwnerFormUpdateIntervalTicks", 2,
                "Ticks between updates of the caster's dragon form.");
        dragonFistMaxEntityLifeTicks = integer(DRAGON_FIST, "dragonFistMaxEntityLifeTicks", 200,
                "Longest life of a Dragon Fist entity in ticks (at least 20).");

        blackCoffinRequireNbtUnlock = bool(BLACK_COFFIN, "bcNbt", true,
                "Black Coffin levels need PlayerPersisted.HexSkills.BlackCoffin (1 normal, 2 chant, 3 third form); false unlocks all.");
        blackCoffinServerOptimization = bool(BLACK_COFFIN, "blackCoffinServerOptimization", true,
                "Lighter server work for Black Coffin casts (the interval and life settings apply only when this is on).");
        blackCoffinContainIntervalTicks = integer(BLACK_COFFIN, "blackCoffinContainIntervalTicks", 2,
                "Ticks between containment passes while the coffin is up.");
        blackCoffinChargeFxIntervalTicks = integer(BLACK_COFFIN, "blackCoffinChargeFxIntervalTicks", 2,
                "Ticks between charge effects while a cast is held.");
        blackCoffinMaxJobLifeTicks = integer(BLACK_COFFIN, "blackCoffinMaxJobLifeTicks", 2400,
                "Longest life of a Black Coffin cast in ticks; 0 = no limit.");
        blackCoffinDamageBaseAdd = real(BLACK_COFFIN, "blackCoffinDamageBaseAdd", 250.0,
                "DBC damage: flat part, added to the Constitution + Willpower terms.");
        blackCoffinDamageStatLinear = real(BLACK_COFFIN, "blackCoffinDamageStatLinear", 0.08,
                "DBC damage per point of effective Constitution + Willpower.");
        blackCoffinDamageStatSqrt = real(BLACK_COFFIN, "blackCoffinDamageStatSqrt", 6.0,
                "DBC damage per square root of effective Constitution + Willpower.");
        blackCoffinDamageMax = real(BLACK_COFFIN, "blackCoffinDamageMax", 2500000.0,
                "Cap of the DBC damage; 0 = no cap.");
        blackCoffinPlayerDamageMultiplier = real32(BLACK_COFFIN, "blackCoffinPlayerDamageMultiplier", 1.0,
                "Damage multiplier of a normal Black Coffin against players.");
        blackCoffinChantPlayerDamageMultiplier = real32(BLACK_COFFIN, "blackCoffinChantPlayerDamageMultiplier", 1.0,
                "Damage multiplier of the chanted Black Coffin against players.");
        blackCoffinThirdFormPlayerDamageMultiplier = real32(BLACK_COFFIN, "blackCoffinThirdFormPlayerDamageMultiplier", 1.0,
                "Damage multiplier of the third form against players.");
        blackCoffinPlayerGuaranteedBodyPercent = real32(BLACK_COFFIN, "blackCoffinPlayerGuaranteedBodyPercent", 0.03,
                "Guaranteed Body loss of a player hit by a normal Black Coffin, as a fraction of max Body (0.03 = 3%); 0 = none.");
        blackCoffinChantPlayerGuaranteedBodyPercent = real32(BLACK_COFFIN, "blackCoffinChantPlayerGuaranteedBodyPercent", 0.05,
                "Guaranteed Body loss from the chanted Black Coffin, as a fraction of max Body; 0 = none.");
        blackCoffinThirdFormPlayerGuaranteedBodyPercent = real32(BLACK_COFFIN, "blackCoffinThirdFormPlayerGuaranteedBodyPercent", 0.08,
                "Guaranteed Body loss from the third form, as a fraction of max Body; 0 = none.");
        blackCoffinPlayerGuaranteedBodyMin = real(BLACK_COFFIN, "blackCoffinPlayerGuaranteedBodyMin", 0.0,
                "Least guaranteed Body loss; 0 = no minimum.");
        blackCoffinPlayerGuaranteedBodyMax = real(BLACK_COFFIN, "blackCoffinPlayerGuaranteedBodyMax", 0.0,
                "Most guaranteed Body loss; 0 = no maximum.");

        dbcSkillKiReductionEnabled = bool(DBC_KI_REDUCTION, "dbcSkillKiReductionEnabled", true,
                "DBC Ki Protection and Ki Fist levels lower the Ki cost of Hex skills.");
        dbcSkillKiReductionPerLevelPercent = real32(DBC_KI_REDUCTION, "dbcSkillKiReductionPerLevelPercent", 2.5,
                "Hex skill Ki cost reduction per Ki Protection + Ki Fist level, in percent.");
        dbcSkillKiReductionMaxPercent = real32(DBC_KI_REDUCTION, "dbcSkillKiReductionMaxPercent", 50.0,
                "Cap of the Hex skill Ki cost reduction, in percent (at most 95).");
        dbcSkillNativeMeleeKiReductionEnabled = bool(DBC_KI_REDUCTION, "dbcSkillNativeMeleeKiReductionEnabled", true,
                "Also refund part of the Ki that ordinary DBC melee attacks and defence drain (needs the setting above).");
        dbcSkillNativeKiFistReductionPerLevelPercent = real32(DBC_KI_REDUCTION, "dbcSkillNativeKiFistReductionPerLevelPercent", 3.0,
                "DBC melee attack Ki refund per Ki Fist level (levels 0-10), in percent.");
        dbcSkillNativeKiProtectionReductionPerLevelPercent = real32(DBC_KI_REDUCTION, "dbcSkillNativeKiProtectionReductionPerLevelPercent", 3.0,
                "DBC melee defence Ki refund per Ki Protection level (levels 0-10), in percent.");
        dbcSkillNativeCombatReductionMaxPercent = real32(DBC_KI_REDUCTION, "dbcSkillNativeCombatReductionMaxPercent", 30.0,
                "Cap of the DBC melee Ki refund, in percent (at most 95).");
        dbcSkillNativeMeleeKiReductionDebug = bool(DBC_KI_REDUCTION, "dbcSkillNativeMeleeKiReductionDebug", false,
                "Tell the player in chat how each DBC melee Ki refund was worked out (debug).");

        // Read in the sockets section, though it is an enchantment id like the three in
        // haki_progression; its default 111 fills the gap between 110 and 112.
        hexLuckEnchantmentId = integer(SOCKETS, "hexLuckEnchantmentId", 111,
                "Enchantment id of Hex Luck (0-255). Must be free and the same on client and server.");
        hakiGemExpBoostBasePercent = real32(SOCKETS, "hakiGemExpBoostBasePercent", 2.0,
                "Haki/Sword EXP bonus of a socketed base gem, in percent.");
        hakiGemExpBoostEnhancedPercent = real32(SOCKETS, "hakiGemExpBoostEnhancedPercent", 4.0,
                "Haki/Sword EXP bonus of a socketed enhanced (animated) gem, in percent.");
        hakiGemExpBoostEvolvedPercent = real32(SOCKETS, "hakiGemExpBoostEvolvedPercent", 7.0,
                "Haki/Sword EXP bonus of a socketed evolved gem, in percent.");
        hakiGemExpBoostNextGenPercent = real32(SOCKETS, "hakiGemExpBoostNextGenPercent", 7.0,
                "Haki/Sword EXP bonus of a socketed Next-Gen orb, in percent.");
        hakiGemExpBoostPerfectCorePercent = real32(SOCKETS, "hakiGemExpBoostPerfectCorePercent", 10.0,
                "Haki/Sword EXP bonus of a socketed Perfect Core, in percent.");

        nextGenOrbCooldownReductionScalePercent = integer(NEXT_GEN_ORB, "nextGenOrbCooldownReductionScalePercent", 100,
                "Scale of the cooldown reduction rolled on Next-Gen orbs, in percent (0-100).");
        nextGenOrbCooldownReductionCapDefault = integer(NEXT_GEN_ORB, "nextGenOrbCooldownReductionCapDefault", 17,
                "Cooldown reduction cap per orb, in percent, for orbs without their own cap (0-17).");
        nextGenOrbCooldownReductionCapOcean = integer(NEXT_GEN_ORB, "nextGenOrbCooldownReductionCapOcean", 17,
                "Cooldown reduction cap of a Crystalline Ocean orb, in percent (0-17).");
        nextGenOrbCooldownReductionCapDream = integer(NEXT_GEN_ORB, "nextGenOrbCooldownReductionCapDream", 26,
                "Cooldown reduction cap of a Dream Gem orb, in percent (0-26).");
        nextGenOrbRegenEnabled = bool(NEXT_GEN_ORB, "nextGenOrbRegenEnabled", true,
                "A worn or held Next-Gen orb heals DBC Body in pulses.");
        nextGenOrbRegenPulseTicks = integer(NEXT_GEN_ORB, "nextGenOrbRegenPulseTicks", 100,
                "Length of a healing pulse in ticks.");
        nextGenOrbRegenHealEveryTicks = integer(NEXT_GEN_ORB, "nextGenOrbRegenHealEveryTicks", 20,
                "Ticks between heals during a pulse.");
        nextGenOrbRegenCooldownTicks = integer(NEXT_GEN_ORB, "nextGenOrbRegenCooldownTicks", 600,
                "Ticks between the end of a pulse and the next one.");
        nextGenOrbRegenBodyPercentPerHeal = real32(NEXT_GEN_ORB, "nextGenOrbRegenBodyPercentPerHeal", 0.02,
                "Body healed per heal, as a fraction of max Body (0-1; 0.02 = 2%).");
        nextGenOrbRegenBodyMinPerHeal = real32(NEXT_GEN_ORB, "nextGenOrbRegenBodyMinPerHeal", 50.0,
                "Least Body healed per heal.");

        // Wish amounts are ints read without bounds, so a negative value is stored as written.
        dragonBallWishShenronHakiExp = integer(DRAGON_BALLS, "dragonBallWishShenronHakiExp", 5000,
                "Shenron's Haki EXP wish: Haki EXP for each unlocked track.");
        dragonBallWishShenronSwordExp = integer(DRAGON_BALLS, "dragonBallWishShenronSwordExp", 5000,
                "Shenron's Haki EXP wish: Sword Style EXP.");
        dragonBallWishPorungaHakiExp = integer(DRAGON_BALLS, "dragonBallWishPorungaHakiExp", 7500,
                "Porunga's Haki EXP wish: Haki EXP for each unlocked track.");
        dragonBallWishPorungaSwordExp = integer(DRAGON_BALLS, "dragonBallWishPorungaSwordExp", 7500,
                "Porunga's Haki EXP wish: Sword Style EXP.");
        dragonBallWishShenronStatAmount = integer(DRAGON_BALLS, "dragonBallWishShenronStatAmount", 50,
                "Shenron's stat wish: points added to STR/DEX/CON/WIL/SPI.");
        dragonBallWishPorungaStatAmount = integer(DRAGON_BALLS, "dragonBallWishPorungaStatAmount", 75,
                "Porunga's stat wish: points added to STR/DEX/CON/WIL/SPI.");
        dragonBallWishStatDurationTicks = integer(DRAGON_BALLS, "dragonBallWishStatDurationTicks", 8400,
                "How long a stat wish lasts, in ticks (the wish message says 7 minutes).");
        dragonBallWishShenronTp = integer(DRAGON_BALLS, "dragonBallWishShenronTp", 1000,
                "Shenron's TP wish: JRMC Training Points.");
        dragonBallWishPorungaTp = integer(DRAGON_BALLS, "dragonBallWishPorungaTp", 1500,
                "Porunga's TP wish: JRMC Training Points.");

        legacyTotemPreserveChancePercent = real(LEGACY_TOTEM, "legacyTotemPreserveChancePercent", 25.0,
                "Chance, in percent, that a Legacy Totem is kept when it saves you (and grants a temporary bonus).");
        legacyTotemBonusDurationTicks = integer(LEGACY_TOTEM, "legacyTotemBonusDurationTicks", 6000,
                "Duration of the temporary bonus in ticks (at least 20).");
        // The only String setting; on a missing key the default hybrid is written.
        legacyTotemBonusScalingFormula = text(LEGACY_TOTEM, "legacyTotemBonusScalingFormula", "hybrid",
                "How the bonus strength grows: level, stats or hybrid (flat part plus both).");
        legacyTotemBonusFlatStrength = real(LEGACY_TOTEM, "legacyTotemBonusFlatStrength", 25.0,
                "Flat part of the bonus strength.");
        legacyTotemBonusPerLevel = real(LEGACY_TOTEM, "legacyTotemBonusPerLevel", 0.25,
                "Bonus strength per DBC level (formula level or hybrid).");
        legacyTotemBonusAverageStatPercent = real(LEGACY_TOTEM, "legacyTotemBonusAverageStatPercent", 5.0,
                "Bonus strength in percent of the average of the six stats (formula stats or hybrid).");
        legacyTotemBonusUseTransformations = bool(LEGACY_TOTEM, "legacyTotemBonusUseTransformations", true,
                "Scale the bonus by the current transformation multiplier (up to the cap below).");
        legacyTotemBonusMaxTransformationMultiplier = real(LEGACY_TOTEM, "legacyTotemBonusMaxTransformationMultiplier", 10.0,
                "Highest transformation multiplier used for the bonus (at least 1).");
        legacyTotemBonusIncludeTemporaryModifiers = bool(LEGACY_TOTEM, "legacyTotemBonusIncludeTemporaryModifiers", false,
                "When transformations are not used: scale by the current multiplier including temporary modifiers.");
        legacyTotemBonusUseRelease = bool(LEGACY_TOTEM, "legacyTotemBonusUseRelease", true,
                "Scale the bonus with the current Release.");
        legacyTotemBonusReleaseScalePercent = real(LEGACY_TOTEM, "legacyTotemBonusReleaseScalePercent", 50.0,
                "Extra bonus at 100% Release, in percent.");
        legacyTotemBonusMaxTotalScaleMultiplier = real(LEGACY_TOTEM, "legacyTotemBonusMaxTotalScaleMultiplier", 10.0,
                "Cap of the total bonus scaling (at least 1).");
        legacyTotemBonusMinStrength = integer(LEGACY_TOTEM, "legacyTotemBonusMinStrength", 10,
                "Least bonus strength.");
        legacyTotemBonusMaxStrength = integer(LEGACY_TOTEM, "legacyTotemBonusMaxStrength", 10000,
                "Most bonus strength.");

        masterIdleRewardsEnabled = bool(MASTERS, "masterIdleRewardsEnabled", true,
                "The current Hex Master grants friendship while you train with them.");
        masterIdleRewardIntervalTicks = integer(MASTERS, "masterIdleRewardIntervalTicks", 6000,
                "Ticks between idle friendship rewards (at least 20).");
        masterIdleRewardRank0Percent = integer(MASTERS, "masterIdleRewardRank0Percent", 3,
                "Friendship percent per reward at master rank 0; 0 = none.");
        masterIdleRewardRank1Percent = integer(MASTERS, "masterIdleRewardRank1Percent", 2,
                "Friendship percent per reward at master rank 1; 0 = none.");
        masterIdleRewardRank2Percent = integer(MASTERS, "masterIdleRewardRank2Percent", 2,
                "Friendship percent per reward at master rank 2; 0 = none.");
        masterIdleRewardRank3Percent = integer(MASTERS, "masterIdleRewardRank3Percent", 1,
                "Friendship percent per reward at master rank 3; 0 = none.");
        masterIdleRewardShowMessages = bool(MASTERS, "masterIdleRewardShowMessages", true,
                "Tell the player in chat when idle training raised friendship.");
        // Runs once after all gets, so a file lacking several keys is written in a single save;
        // hasChanged turns true when a get had to create a property, as for every key on first
        // start, and a complete file is left untouched.
        if (config.hasChanged()) config.save();
    }

    /** Switches the Haki screen's instant technique purchase and writes it to the file. */
    public static void setHakiGuiInstantSwordUpgrades(boolean enabled) {
        // Set before the null check, so the choice takes effect for this session even when nothing
        // can be saved.
        hakiGuiInstantSwordUpgrades = enabled;
        // Before load there is no property to update, so the call ends here and the file keeps its
        // old value.
        if (hakiGuiInstantSwordUpgradesProperty == null) return;
        hakiGuiInstantSwordUpgradesProperty.set(enabled);
        // save writes the whole configuration, not only this key.
        config.save();
    }

    /**
     * Each helper hands default and description to Configuration.get, which returns the property
     * for that category and key, creating it with the default when absent, then reads it with the
     * matching getter. A key requested twice returns the same property, so one setting could feed
     * two fields.
     */
    private static int integer(String category, String key, int defaultValue, String comment) {
        return config.get(category, key, defaultValue, comment).getInt();
    }

    /**
     * The double default makes the property a double one; getDouble returns its value unchanged.
     */
    private static double real(String category, String key, double defaultValue, String comment) {
        return config.get(category, key, defaultValue, comment).getDouble();
    }

    /**
     * The property is kept as a double in the file; only the returned value is narrowed to float.
     */
    private static float real32(String category, String key, double defaultValue, String comment) {
        return (float) config.get(category, key, defaultValue, comment).getDouble();
    }

    private static boolean bool(String category, String key, boolean defaultValue, String comment) {
        return config.get(category, key, defaultValue, comment).getBoolean();
    }

    /**
     * getString returns the stored text with no trimming or case change here.
     */
    private static String text(String category, String key, String defaultValue, String comment) {
        return config.get(category, key, defaultValue, comment).getString();
    }
}
