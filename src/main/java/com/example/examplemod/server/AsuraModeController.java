/*
 * Runs a server-side transformation mode for a player holding a weapon, plus two charged dash
 * techniques that only work while it is on. toggle checks the player's access and pays Ki and
 * stamina, then starts a short activation phase. tick, called once per player per tick, moves the
 * player from activation to active, drains Ki while active, syncs clients and then runs a recovery
 * phase after the mode ends. Per-player state lives in the entity data tag under the KEY_
 * constants, timed by serverNow, while running strike sequences and delayed lion severs sit in two
 * weak maps keyed by player. Charged techniques record their hold through spawnChargeFx, are
 * launched by tryTechnique and are played out by tickSequence over the following ticks.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketAsuraModeSync;
import com.example.examplemod.network.PacketSwordSkillImpactFX;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

public final class AsuraModeController {
    /**
     * Phase codes sent in every PacketAsuraModeSync; sendState pairs each with the ticks left in
     * that phase, such as PHASE_ACTIVATING with modeActivationTicks() or PHASE_ENDING with
     * MODE_ENDING_TICKS.
     */
    public static final int PHASE_STOP = 0;
    public static final int PHASE_ACTIVE = 1;
    public static final int PHASE_SILVER_MIST = 2;
    public static final int PHASE_DEAD_MANS_GAME = 3;
    public static final int PHASE_ACTIVATING = 4;
    public static final int PHASE_ENDING = 5;

    /**
     * Codes passed to WeaponHakiSlashController.syncAsuraCooldown so the two technique cooldowns
     * can be told apart in that call.
     */
    public static final int HUD_TYPE_SILVER_MIST = 12;
    public static final int HUD_TYPE_DEAD_MANS_GAME = 13;

    /**
     * Keys in the player's entity data tag that make up the whole stored state. KEY_END_TICK holds
     * an absolute serverNow tick, where -1 means unlimited and 0 means no running mode.
     */
    private static final String KEY_ACTIVE = "HexAsuraActive";
    private static final String KEY_END_TICK = "HexAsuraEndTick";
    private static final String KEY_NEXT_MODE_TICK = "HexAsuraNextModeTick";
    private static final String KEY_LAST_DRAIN_TICK = "HexAsuraLastDrainTick";
    private static final String KEY_LAST_SYNC_TICK = "HexAsuraLastSyncTick";

    /**
     * Per-technique cooldown end ticks and charge records: the charge start tick, the tick of the
     * last charge FX and a context entry kept by HakiServerSupport. spawnChargeFx writes them,
     * hasValidServerCharge reads them and clearCharge zeroes them.
     */
    private static final String KEY_NEXT_SILVER_TICK = "HexAsuraSilverMistNextTick";
    private static final String KEY_NEXT_DEAD_TICK = "HexAsuraDeadMansGameNextTick";
    private static final String KEY_SILVER_CHARGE_START = "HexAsuraSilverChargeStart";
    private static final String KEY_SILVER_LAST_FX = "HexAsuraSilverLastFx";
    private static final String KEY_SILVER_CHARGE_CONTEXT = "HexAsuraSilverChargeContext";
    private static final String KEY_DEAD_CHARGE_START = "HexAsuraDeadChargeStart";
    private static final String KEY_DEAD_LAST_FX = "HexAsuraDeadLastFx";
    private static final String KEY_DEAD_CHARGE_CONTEXT = "HexAsuraDeadChargeContext";
    /**
     * KEY_PENDING_DURATION carries the duration from toggle to the end of activation.
     * KEY_RUNTIME_DIMENSION records which dimension the current state belongs to, so that tick can
     * reset the state when it stops matching.
     */
    private static final String KEY_ACTIVATING = "HexAsuraActivating";
    private static final String KEY_ACTIVATION_END_TICK = "HexAsuraActivationEndTick";
    private static final String KEY_PENDING_DURATION = "HexAsuraPendingDuration";
    private static final String KEY_ENDING = "HexAsuraEnding";
    private static final String KEY_ENDING_END_TICK = "HexAsuraEndingEndTick";
    private static final String KEY_ENDING_LAST_FX = "HexAsuraEndingLastFx";
    private static final String KEY_RUNTIME_DIMENSION = "HexAsuraRuntimeDimension";

    // Transformation activation costs and timing.
    private static final int MODE_ACTIVATION_KI_PERCENT = 12;
    /**
     * Each activation value here is only the fallback the cfg helpers use when the matching
     * ModConfig value is out of range. Minimum costs are passed to the Ki and stamina helpers
     * together with the percent costs.
     */
    private static final int MODE_ACTIVATION_KI_MIN = 1500;
    private static final int MODE_ACTIVATION_STAMINA_PERCENT = 10;
    private static final int MODE_ACTIVATION_STAMINA_MIN = 850;
    /**
     * Activation lasts 18 ticks unless configured otherwise. Recovery after a mode that was really
     * active always lasts MODE_ENDING_TICKS; no config value changes it.
     */
    private static final int MODE_ACTIVATION_TICKS = 18;
    private static final int MODE_ENDING_TICKS = 28;

    /**
     * Length of the three effects added by applyEndingExhaustion after a natural end. A manual
     * release uses 12 ticks less, but never less than 24.
     */
    private static final int MODE_EXHAUSTION_TICKS = 50;

    /**
     * Sent as the remaining mode time while the duration is unlimited, so that clients always
     * receive a fixed positive number.
     */
    private static final int PERFECTED_MODE_HEARTBEAT_TICKS = 80;

    // Skill damage multiplier while Asura mode is active.
    private static final float MODE_SKILL_DAMAGE_MULT = 1.35f;

    // Silver Mist: charged lunge followed by nine cuts.
    private static final int SILVER_MIN_CHARGE_TICKS = 18;
    /**
     * Charge thresholds in ticks. A release needs at least MIN, range and damage keep growing
     * until FULL, and any charge above MAX is cut down to MAX. The cfg getters keep min ≤ full ≤
     * max for any config.
     */
    private static final int SILVER_FULL_CHARGE_TICKS = 30;
    private static final int SILVER_MAX_CHARGE_TICKS = 45;
    /**
     * 360 ticks by default; silverCooldownTicks allows 0 through 72000.
     */
    private static final int SILVER_COOLDOWN_TICKS = 6 * 60;
    private static final double SILVER_BASE_RANGE = 17.0;
    private static final double SILVER_FULL_RANGE_BONUS = 5.0;
    /**
     * Nominal path width; beginTechnique adds 1.05 to it when it collects targets.
     */
    private static final double SILVER_WIDTH = 2.6;
    /**
     * Nine cuts two ticks apart, so the last cut is due 16 ticks after launch and the sequence is
     * removed at age 18.
     */
    private static final int SILVER_STRIKES = 9;
    private static final int SILVER_INTERVAL_TICKS = 2;
    // Dead Man's Game: charged lunge followed by three heavy strikes.
    private static final int DEAD_MIN_CHARGE_TICKS = 32;
    /**
     * Longer thresholds than Silver Mist: the minimum release is 32 ticks, range stops growing at
     * 55 and the charge is cut at 80.
     */
    private static final int DEAD_FULL_CHARGE_TICKS = 55;
    private static final int DEAD_MAX_CHARGE_TICKS = 80;
    private static final int DEAD_COOLDOWN_TICKS = 700;
    private static final double DEAD_BASE_RANGE = 21.0;
    private static final double DEAD_FULL_RANGE_BONUS = 7.0;
    /**
     * Wider path; beginTechnique adds 1.35 when collecting targets, so the band is 4.70.
     */
    private static final double DEAD_WIDTH = 3.35;
    private static final int DEAD_STRIKES = 3;
    /**
     * Three strikes five ticks apart, so they are due at ages 0, 5 and 10.
     */
    private static final int DEAD_INTERVAL_TICKS = 5;
    /**
     * Largest gap in ticks between two charge FX calls for one unbroken hold. Past this gap
     * spawnChargeFx restarts the charge and hasValidServerCharge stops relying on the FX trail.
     */
    private static final int SERVER_MAX_FX_GAP_TICKS = 8;

    // Fallback cap for stored cooldowns when no positive maximum is given.
    private static final int MAX_DIMENSION_SAFE_ASURA_COOLDOWN_TICKS = 60 * 20;

    /**
     * At most one running strike sequence per player; launching a new technique replaces the old
     * one. As a WeakHashMap it drops an entry once the player object is no longer referenced, and
     * every access synchronizes on the map itself.
     */
    private static final Map<EntityPlayerMP, AsuraStrikeSequence> ACTIVE_SEQUENCES = new WeakHashMap<EntityPlayerMP, AsuraStrikeSequence>();
    /**
     * Delayed hits queued by scheduleDemonicLionSever and carried out by tickDemonicSevers,
     * removed as a whole on deactivation or reset.
     */
    private static final Map<EntityPlayerMP, List<DemonicSever>> PENDING_DEMONIC_SEVERS = new WeakHashMap<EntityPlayerMP, List<DemonicSever>>();

    private AsuraModeController() {
    }

    /**
     * Normalizes a configured tick count. A zero or negative value becomes the fallback only when
     * the range forbids zero (min > 0), and the result is then clamped to [min, max]. Example:
     * activation ticks set to 0 with min 1 gives 18. A cooldown set to -5 with min 0 keeps -5 and
     * is clamped to 0, so cooldowns can be turned off but never go negative.
     */
    private static int cfgTicks(int value, int fallback, int min, int max) {
        int v = value <= 0 && min > 0 ? fallback : value;
        if (v < min) v = min;
        if (v > max) v = max;
        return v;
    }

    /**
     * Because min is 0 the fallback never applies here: 0 stays 0, a negative value becomes 0 and
     * 150 becomes 100.
     */
    private static int cfgPercent(int value, int fallback) {
        return cfgTicks(value, fallback, 0, 100);
    }

    /**
     * A negative minimum cost selects the default, while 0 is kept as 0. Example: -1 gives the
     * fallback and 0 gives 0.
     */
    private static int cfgMinCost(int value, int fallback) {
        return Math.max(0, value < 0 ? fallback : value);
    }

    private static int modeActivationKiPercent() {
        return cfgPercent(ModConfig.hakiAsuraActivationKiCostPercent, MODE_ACTIVATION_KI_PERCENT);
    }

    private static int modeActivationKiMin() {
        return cfgMinCost(ModConfig.hakiAsuraActivationKiMinCost, MODE_ACTIVATION_KI_MIN);
    }

    private static int modeActivationStaminaPercent() {
        return cfgPercent(ModConfig.hakiAsuraActivationStaminaCostPercent, MODE_ACTIVATION_STAMINA_PERCENT);
    }

    private static int modeActivationStaminaMin() {
        return cfgMinCost(ModConfig.hakiAsuraActivationStaminaMinCost, MODE_ACTIVATION_STAMINA_MIN);
    }

    /**
     * Clamped to 1..200, so activation always lasts at least one tick and the progress divisor in
     * tickActivation is never zero.
     */
    private static int modeActivationTicks() {
        return cfgTicks(ModConfig.hakiAsuraActivationTicks, MODE_ACTIVATION_TICKS, 1, 200);
    }

    /**
     * Every charge limit is clamped to 1..127 ticks.
     */
    private static int silverMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiAsuraSilverMistMaxChargeTicks, SILVER_MAX_CHARGE_TICKS, 1, 127);
    }

    /**
     * Min is pulled down to max, and full is then forced between the two, so min ≤ full ≤ max
     * holds. Example: max 20, min 25 and full 30 give min 20 and full 20.
     */
    private static int silverMinChargeTicks() {
        return Math.min(silverMaxChargeTicks(), cfgTicks(ModConfig.hakiAsuraSilverMistMinChargeTicks, SILVER_MIN_CHARGE_TICKS, 1, 127));
    }

    private static int silverFullChargeTicks() {
        return Math.max(silverMinChargeTicks(), Math.min(silverMaxChargeTicks(), cfgTicks(ModConfig.hakiAsuraSilverMistFullChargeTicks, SILVER_FULL_CHARGE_TICKS, 1, 127)));
    }

    /**
     * May be configured to 0; values above 72000 ticks are clamped. HakiSkillGate can adjust the
     * result further in tryTechnique.
     */
    private static int silverCooldownTicks() {
        return cfgTicks(ModConfig.hakiAsuraSilverMistCooldownTicks, SILVER_COOLDOWN_TICKS, 0, 72000);
    }

    /**
     * Silver Mist costs default to 7% Ki with a 720 minimum and 7% stamina with a 580 minimum; the
     * Ki part is later reduced by mastery rank.
     */
    private static int silverKiPercent() {
        return cfgPercent(ModConfig.hakiAsuraSilverMistKiCostPercent, 7);
    }

    private static int silverKiMin() {
        return cfgMinCost(ModConfig.hakiAsuraSilverMistKiMinCost, 720);
    }

    private static int silverStaminaPercent() {
        return cfgPercent(ModConfig.hakiAsuraSilverMistStaminaCostPercent, 7);
    }

    private static int silverStaminaMin() {
        return cfgMinCost(ModConfig.hakiAsuraSilverMistStaminaMinCost, 580);
    }

    /**
     * Same derivation as the Silver Mist limits, with defaults of 80 max, 32 min and 55 full.
     */
    private static int deadMaxChargeTicks() {
        return cfgTicks(ModConfig.hakiAsuraDeadMansGameMaxChargeTicks, DEAD_MAX_CHARGE_TICKS, 1, 127);
    }

    private static int deadMinChargeTicks() {
        return Math.min(deadMaxChargeTicks(), cfgTicks(ModConfig.hakiAsuraDeadMansGameMinChargeTicks, DEAD_MIN_CHARGE_TICKS, 1, 127));
    }

    private static int deadFullChargeTicks() {
        return Math.max(deadMinChargeTicks(), Math.min(deadMaxChargeTicks(), cfgTicks(ModConfig.hakiAsuraDeadMansGameFullChargeTicks, DEAD_FULL_CHARGE_TICKS, 1, 127)));
    }

    private static int deadCooldownTicks() {
        return cfgTicks(ModConfig.hakiAsuraDeadMansGameCooldownTicks, DEAD_COOLDOWN_TICKS, 0, 72000);
    }

    /**
     * Dead Man's Game costs default to 12% Ki with a 1250 minimum and 11% stamina with a 950
     * minimum.
     */
    private static int deadKiPercent() {
        return cfgPercent(ModConfig.hakiAsuraDeadMansGameKiCostPercent, 12);
    }

    private static int deadKiMin() {
        return cfgMinCost(ModConfig.hakiAsuraDeadMansGameKiMinCost, 1250);
    }

    private static int deadStaminaPercent() {
        return cfgPercent(ModConfig.hakiAsuraDeadMansGameStaminaCostPercent, 11);
    }

    private static int deadStaminaMin() {
        return cfgMinCost(ModConfig.hakiAsuraDeadMansGameStaminaMinCost, 950);
    }

    /**
     * Requires the active flag and an end tick that is either negative or still ahead of
     * serverNow. The flag can stay set after expiry; tick notices that pairing and ends the mode
     * properly.
     */
    public static boolean isActive(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return false;
        NBTTagCompound data = player.getEntityData();
        if (data == null || !data.func_74767_n(KEY_ACTIVE)) return false;
        long end = data.func_74763_f(KEY_END_TICK);
        // An end tick below zero marks an unlimited duration.
        return end < 0L || end > serverNow(player.field_70170_p);
    }

    /**
     * 1.35 only while active; activation, recovery and idle all give 1.0.
     */
    public static float getSkillDamageMultiplier(EntityPlayerMP player) {
        return isActive(player) ? MODE_SKILL_DAMAGE_MULT : 1.0f;
    }

    /**
     * True only while the flag is set and its end tick is still ahead. On the final tick the flag
     * is still set, and tickActivation completes the transition.
     */
    public static boolean isActivating(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return false;
        NBTTagCompound data = player.getEntityData();
        return data != null && data.func_74767_n(KEY_ACTIVATING)
                && data.func_74763_f(KEY_ACTIVATION_END_TICK) > serverNow(player.field_70170_p);
    }

    /**
     * True during recovery, which toggle uses to refuse a new awakening until the end tick has
     * passed.
     */
    public static boolean isEnding(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return false;
        NBTTagCompound data = player.getEntityData();
        return data != null && data.func_74767_n(KEY_ENDING)
                && data.func_74763_f(KEY_ENDING_END_TICK) > serverNow(player.field_70170_p);
    }

    public static boolean isTransformedTechnique(EntityPlayerMP player) {
        return isActive(player);
    }

    /**
     * Swaps in transformed names only while active; a null or unknown technique id keeps
     * normalName.
     */
    public static String getTechniqueDisplayName(EntityPlayerMP player, String technique, String normalName) {
        if (!isActive(player)) return normalName;
        if ("sword_slash".equals(technique)) return "Three-Realm Sever";
        if ("multi_slash".equals(technique)) return "Ninefold Calamity";
        if ("phoenix_rend".equals(technique)) return "Hellfire Phoenix Funeral";
        if ("tiger_hunt".equals(technique)) return "Nine-Claw Hunt";
        if ("dragon_rising".equals(technique)) return "Dragon Crown Rising";
        if ("dragon_twister".equals(technique)) return "Asura: Nine-Headed Dragon Twister";
        if ("six_paths_severance".equals(technique)) return "Nine Paths Severance";
        if ("lions_requiem".equals(technique)) return "Demonic Lion's Requiem";
        if ("trichiliocosm".equals(technique)) return "Nine Worlds Collapse";
        return normalName;
    }

    /**
     * Range factors from 1.12 to 1.22 for the listed techniques while active; any other id, or the
     * inactive state, gives 1.0.
     */
    public static double getTransformedRangeMultiplier(EntityPlayerMP player, String technique) {
        if (!isActive(player)) return 1.0;
        if ("sword_slash".equals(technique)) return 1.16;
        if ("multi_slash".equals(technique)) return 1.12;
        if ("phoenix_rend".equals(technique)) return 1.18;
        if ("tiger_hunt".equals(technique)) return 1.20;
        if ("dragon_rising".equals(technique)) return 1.14;
        if ("dragon_twister".equals(technique)) return 1.22;
        if ("six_paths_severance".equals(technique)) return 1.12;
        if ("lions_requiem".equals(technique)) return 1.16;
        if ("trichiliocosm".equals(technique)) return 1.14;
        return 1.0;
    }

    /**
     * Width factors from 1.18 to 1.32, chosen per technique in the same way as the range factors.
     */
    public static double getTransformedWidthMultiplier(EntityPlayerMP player, String technique) {
        if (!isActive(player)) return 1.0;
        if ("sword_slash".equals(technique)) return 1.20;
        if ("multi_slash".equals(technique)) return 1.18;
        if ("phoenix_rend".equals(technique)) return 1.26;
        if ("tiger_hunt".equals(technique)) return 1.28;
        if ("dragon_rising".equals(technique)) return 1.20;
        if ("dragon_twister".equals(technique)) return 1.32;
        if ("six_paths_severance".equals(technique)) return 1.18;
        if ("lions_requiem".equals(technique)) return 1.20;
        if ("trichiliocosm".equals(technique)) return 1.22;
        return 1.0;
    }

    /**
     * While active the count is always 9, whatever normalCount is.
     */
    public static int getTrichiliocosmStrikeCount(EntityPlayerMP player, int normalCount) {
        return isActive(player) ? 9 : normalCount;
    }

    /**
     * Cuts 2 ticks from the gap but never goes below 2: 6 gives 4, 3 gives 2, and a normal value
     * of 1 is raised to 2 while active.
     */
    public static int getTrichiliocosmStrikeInterval(EntityPlayerMP player, int normalInterval) {
        return isActive(player) ? Math.max(2, normalInterval - 2) : normalInterval;
    }

    public static double getTigerTrackingBonus(EntityPlayerMP player) {
        return isActive(player) ? 0.18 : 0.0;
    }

    public static int getDragonPulseBonus(EntityPlayerMP player) {
        return isActive(player) ? 3 : 0;
    }

    /**
     * 9 while active and 6 otherwise; unlike the other getters it takes no caller default.
     */
    public static int getSixPathsStrikeCount(EntityPlayerMP player) {
        return isActive(player) ? 9 : 6;
    }

    /**
     * Cuts 6 ticks from the counter window, with a floor of 16: 30 gives 24 and 20 gives 16.
     */
    public static int getLionsCounterReadyTicks(EntityPlayerMP player, int normalTicks) {
        return isActive(player) ? Math.max(16, normalTicks - 6) : normalTicks;
    }

    /**
     * Queues follow-up hits on the target by entity id, timed on the serverNow clock that
     * tickDemonicSevers also reads. Example: originalDamage 50 queues 12 damage 8 ticks later, and
     * a counter adds 16 damage 15 ticks later; each amount is at least 1. Nothing is queued unless
     * the mode is active and the damage is positive.
     */
    public static void scheduleDemonicLionSever(EntityPlayerMP player, EntityLivingBase target, float originalDamage, int mode, boolean counter) {
        if (!isActive(player) || target == null || target.field_70128_L || originalDamage <= 0.0f) return;
        synchronized (PENDING_DEMONIC_SEVERS) {
            List<DemonicSever> list = PENDING_DEMONIC_SEVERS.get(player);
            if (list == null) {
                list = new ArrayList<DemonicSever>();
                PENDING_DEMONIC_SEVERS.put(player, list);
            }
            long now = serverNow(player.field_70170_p);
            list.add(new DemonicSever(target.func_145782_y(), now + 8L, Math.max(1.0f, originalDamage * 0.24f), mode));
            if (counter) {
                list.add(new DemonicSever(target.func_145782_y(), now + 15L, Math.max(1.0f, originalDamage * 0.32f), mode));
            }
        }
    }

    /**
     * Clears the phase flags, timers and both charge records, and drops the player's sequence and
     * pending severs. The cooldown end keys are left alone, so mode and technique cooldowns
     * survive death and dimension changes. Storing the current dimension keeps tick's dimension
     * check from firing again on the next tick.
     */
    public static void resetTransientState(EntityPlayerMP player, boolean syncClient) {
        if (player == null) return;
        NBTTagCompound data = player.getEntityData();
        if (data != null) {
            data.func_74757_a(KEY_ACTIVE, false);
            data.func_74757_a(KEY_ACTIVATING, false);
            data.func_74757_a(KEY_ENDING, false);
            data.func_74772_a(KEY_END_TICK, 0L);
            data.func_74772_a(KEY_ACTIVATION_END_TICK, 0L);
            data.func_74772_a(KEY_ENDING_END_TICK, 0L);
            data.func_74772_a(KEY_ENDING_LAST_FX, 0L);
            data.func_74768_a(KEY_PENDING_DURATION, 0);
            data.func_74772_a(KEY_LAST_DRAIN_TICK, 0L);
            data.func_74772_a(KEY_LAST_SYNC_TICK, 0L);
            data.func_74768_a(KEY_RUNTIME_DIMENSION, player.field_71093_bK);
            clearCharge(data, false);
            clearCharge(data, true);
        }
        synchronized (ACTIVE_SEQUENCES) {
            ACTIVE_SEQUENCES.remove(player);
        }
        synchronized (PENDING_DEMONIC_SEVERS) {
            PENDING_DEMONIC_SEVERS.remove(player);
        }
        // The stop message is sent only when requested and only from a world whose field_72995_K
        // is false.
        if (syncClient && player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
            sendState(player, PHASE_STOP, 0, getVisualTier(player, player.func_70694_bm()));
        }
    }

    /**
     * Checks run in order: an activation in progress or a recovery blocks, an active mode is
     * released by hand, and otherwise the skill gate, weapon, haki level of at least 4, mode
     * cooldown and costs are checked in turn.
     */
    public static void toggle(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (isActivating(player)) {
            player.func_145747_a(new ChatComponentText("§7[Asura] §eThe transformation is still forming."));
            return;
        }
        if (isEnding(player)) {
            player.func_145747_a(new ChatComponentText(
                    "§7[Asura] §cRecover before awakening Asura again."));
            return;
        }
        if (isActive(player)) {
            // Manual release: natural=false gives the shorter exhaustion, while deactivate still
            // starts the mode cooldown and the recovery phase.
            deactivate(player, false, "§7[Asura] §fNine-Sword Style released.");
            return;
        }
        if (!HakiSkillGate.require(player, "asura_mode", "Asura / Nine-Sword Style")) return;

        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(new ChatComponentText("§7[Asura] §cHold a sword or weapon-like item."));
            return;
        }
        if (WeaponHakiHelper.getPlayerHakiLevel(player) < 4) {
            player.func_145747_a(new ChatComponentText("§7[Asura] §cConqueror's Haki is required."));
            return;
        }
        long now = serverNow(player.field_70170_p);
        NBTTagCompound data = player.getEntityData();
        // cooldownEnd also trims a stored end tick down to the current cooldown length, so a
        // shorter cooldown from a higher mastery rank applies at once.
        long next = cooldownEnd(data, KEY_NEXT_MODE_TICK, now, HakiMasteryBenefits.getAsuraCooldownTicks(player));
        if (next > now) {
            // Rounds up to whole seconds: 41 ticks left is 2.05, shown as 3s.
            int sec = (int) Math.ceil((next - now) / 20.0D);
            player.func_145747_a(new ChatComponentText(
                    "§7[Asura] §cMode cooldown: §f" + sec + "s"));
            // Resends a stopped state, which also carries the current cooldown figures to nearby
            // clients.
            sendState(player, PHASE_STOP, 0, getVisualTier(player, held));
            return;
        }

        // Mastery reductions are applied once here, so the payability check and the later spend
        // use the same reduced numbers.
        int activationPercent = HakiMasteryBenefits.reducePercentCost(
                player, "conqueror", modeActivationKiPercent());
        int activationMin = HakiMasteryBenefits.reduceMinimumCost(
                player, "conqueror", modeActivationKiMin());
        if (!HexDBCPlayerEnergy.canPayKi(player, activationPercent,
                activationMin, true, "Asura Mode")) {
            return;
        }

        // Check stamina before any Ki is spent.
        if (!WeaponHakiSlashController.hasAsuraStamina(player, modeActivationStaminaPercent(),
                modeActivationStaminaMin(), "Asura Mode")) return;
        if (!WeaponHakiSlashController.consumeAsuraStamina(player, modeActivationStaminaPercent(),
                modeActivationStaminaMin(), "Asura Mode")) return;
        if (!HexDBCPlayerEnergy.consumeKi(player, activationPercent,
                activationMin, true, "Asura Mode")) return;

        // The duration is read now and stored as pending; tickActivation decides again whether it
        // is unlimited when activation completes.
        int duration = HakiMasteryBenefits.getAsuraDurationTicks(player, 0);
        if (data != null) {
            // Start the activation phase; the mode itself turns on when it ends.
            data.func_74757_a(KEY_ACTIVE, false);
            data.func_74757_a(KEY_ENDING, false);
            data.func_74757_a(KEY_ACTIVATING, true);
            data.func_74772_a(KEY_ACTIVATION_END_TICK, now + modeActivationTicks());
            data.func_74768_a(KEY_PENDING_DURATION, duration);
            data.func_74772_a(KEY_END_TICK, 0L);
            // The mode cooldown key is cleared here; deactivate writes a new one only when a mode
            // that was really active ends.
            data.func_74772_a(KEY_NEXT_MODE_TICK, 0L);
            data.func_74772_a(KEY_LAST_DRAIN_TICK, now);
            data.func_74772_a(KEY_LAST_SYNC_TICK, 0L);
            data.func_74768_a(KEY_RUNTIME_DIMENSION, player.field_71093_bK);
        }
        // Clients get the activation phase and its length, followed by the first pulse at progress
        // 0.
        int tier = getVisualTier(player, held);
        sendState(player, PHASE_ACTIVATING, modeActivationTicks(), tier);
        spawnTransformationPulse(player, tier, 0.0D);
        player.func_145747_a(new ChatComponentText(
                "§5§lASURA §7— §dNine-Sword Style is taking form..."));
    }

    public static void tick(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        NBTTagCompound runtime = player.getEntityData();

        // Clear all runtime state while the player is dead.
        if (player.field_70128_L || player.func_110143_aJ() <= 0.0F) {
            // Records whether anything was live, so a client sync is sent only when there was
            // state to clear. Once the reset has run the flags are false, and later ticks in this
            // state send nothing.
            boolean hadLiveState = runtime != null &&
                    (runtime.func_74767_n(KEY_ACTIVE) || runtime.func_74767_n(KEY_ACTIVATING) || runtime.func_74767_n(KEY_ENDING)
                            || runtime.func_74763_f(KEY_SILVER_CHARGE_START) > 0L || runtime.func_74763_f(KEY_DEAD_CHARGE_START) > 0L);
            resetTransientState(player, hadLiveState);
            return;
        }

        // Reset the runtime state after a dimension change.
        if (runtime != null && runtime.func_150297_b(KEY_RUNTIME_DIMENSION, 99)
                && runtime.func_74762_e(KEY_RUNTIME_DIMENSION) != player.field_71093_bK
                && (runtime.func_74767_n(KEY_ACTIVE) || runtime.func_74767_n(KEY_ACTIVATING)
                    || runtime.func_74767_n(KEY_ENDING))) {
            resetTransientState(player, true);
            return;
        }

        // These run before the early returns below, so queued strikes and severs advance on every
        // tick that passes the death and dimension checks.
        tickSequence(player);
        tickDemonicSevers(player);

        // During activation or recovery the matching handler takes the whole tick and the
        // active-phase logic below is skipped.
        if (tickActivation(player)) return;
        if (tickEnding(player)) return;

        // Flag still set but isActive false: a positive end tick that has passed counts as a
        // completed run and is rewarded, and anything else is ended quietly.
        if (!isActive(player)) {
            NBTTagCompound data = player.getEntityData();
            if (data != null && data.func_74767_n(KEY_ACTIVE)) {
                long now = serverNow(player.field_70170_p);
                long end = data.func_74763_f(KEY_END_TICK);
                if (end > 0L && end <= now) {
                    HakiCombatProgression.awardAsuraCompletion(player);
                    deactivate(player, true, "§7[Asura] §fNine-Sword Style faded.");
                } else {
                    deactivate(player, true, null);
                }
            }
            return;
        }

        ItemStack held = player.func_70694_bm();
        // Losing the weapon, the haki level or skill access ends an active mode at once, counted
        // as a natural end.
        if (!WeaponHakiHelper.canMultiSlashWith(held)
                || WeaponHakiHelper.getPlayerHakiLevel(player) < 4
                || !HakiSkillGate.canUse(player, "asura_mode")) {
            deactivate(player, true, "§7[Asura] §cThe illusion collapsed.");
            return;
        }

        long now = serverNow(player.field_70170_p);
        NBTTagCompound data = player.getEntityData();
        long end = data.func_74763_f(KEY_END_TICK);
        boolean unlimitedRank = HakiMasteryBenefits.isAsuraDurationUnlimited(player);
        if (unlimitedRank && end >= 0L) {
            // The rank now allows an unlimited duration.
            end = -1L;
            data.func_74772_a(KEY_END_TICK, end);
        } else if (!unlimitedRank && end < 0L) {
            // The rank no longer allows an unlimited duration; bind it to a real one again.
            end = now + Math.max(1, HakiMasteryBenefits.getAsuraDurationTicks(player, 0));
            data.func_74772_a(KEY_END_TICK, end);
        }
        if (end > 0L && end <= now) {
            HakiCombatProgression.awardAsuraCompletion(player);
            deactivate(player, true, "§7[Asura] §fNine-Sword Style faded.");
            return;
        }

        // Ki drains at a fixed interval, also with an unlimited duration.
        long lastDrain = data.func_74763_f(KEY_LAST_DRAIN_TICK);
        // The drain timer is reset when the mode turns on, so the first drain comes one full
        // interval later. A failed drain ends the mode as a natural end.
        int drainInterval = HakiMasteryBenefits.getAsuraDrainIntervalTicks();
        if (now - lastDrain >= drainInterval) {
            data.func_74772_a(KEY_LAST_DRAIN_TICK, now);
            int drainPercent = HakiMasteryBenefits.reducePercentCost(
                    player, "conqueror", HakiMasteryBenefits.getAsuraDrainPercent(player));
            int drainMin = HakiMasteryBenefits.reduceMinimumCost(
                    player, "conqueror", HakiMasteryBenefits.getAsuraDrainMinimum(player));
            if (!HexDBCPlayerEnergy.consumeKi(player, drainPercent, drainMin,
                    false, "Asura Mode")) {
                deactivate(player, true, "§7[Asura] §cThe illusion collapsed from lack of Ki.");
                return;
            }
        }

        long lastSync = data.func_74763_f(KEY_LAST_SYNC_TICK);
        // Every 40 ticks the remaining time, or the fixed unlimited value, is sent again to nearby
        // clients.
        if (now - lastSync >= 40L) {
            data.func_74772_a(KEY_LAST_SYNC_TICK, now);
            sendState(player, PHASE_ACTIVE, getActiveSyncTicks(data, now), getVisualTier(player, held));
        }
    }

    /**
     * Returns false only when no activation is flagged. Otherwise it takes the whole tick: it
     * cancels, holds the player through the remaining ticks, or completes the transition.
     */
    private static boolean tickActivation(EntityPlayerMP player) {
        NBTTagCompound data = player == null ? null : player.getEntityData();
        if (data == null || !data.func_74767_n(KEY_ACTIVATING)) return false;

        long now = serverNow(player.field_70170_p);
        long end = data.func_74763_f(KEY_ACTIVATION_END_TICK);
        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)
                || WeaponHakiHelper.getPlayerHakiLevel(player) < 4
                || !HakiSkillGate.canUse(player, "asura_mode")) {
            cancelActivation(player, "§7[Asura] §cThe forming illusion collapsed.");
            return true;
        }

        try {
            // Each activation tick scales field_70159_w and field_70179_y by 0.28, zeroes
            // field_70143_R and sets field_70133_I; failures are ignored.
            player.field_70159_w *= 0.28D;
            player.field_70179_y *= 0.28D;
            player.field_70143_R = 0.0F;
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }

        if (now < end) {
            // A pulse every fourth tick, with progress rising toward 1 as the end nears. With 18
            // activation ticks and 12 left, progress is 1 - 12/18 ≈ 0.33.
            if ((end - now) % 4L == 0L) {
                double progress = 1.0D - Math.max(0.0D, Math.min(1.0D,
                        (double) (end - now) / (double) modeActivationTicks()));
                spawnTransformationPulse(player, getVisualTier(player, held), progress);
            }
            return true;
        }

        // Completion: the pending duration becomes an end tick at least one tick ahead, or -1 if
        // the rank is now unlimited. The drain and sync timers restart from this tick.
        int duration = Math.max(0, data.func_74762_e(KEY_PENDING_DURATION));
        boolean unlimited = HakiMasteryBenefits.isAsuraDurationUnlimited(player);
        data.func_74757_a(KEY_ACTIVATING, false);
        data.func_74772_a(KEY_ACTIVATION_END_TICK, 0L);
        data.func_74768_a(KEY_PENDING_DURATION, 0);
        data.func_74757_a(KEY_ACTIVE, true);
        data.func_74772_a(KEY_END_TICK, unlimited ? -1L : now + Math.max(1, duration));
        data.func_74772_a(KEY_LAST_DRAIN_TICK, now);
        data.func_74772_a(KEY_LAST_SYNC_TICK, now);

        int tier = getVisualTier(player, held);
        // An unlimited duration has no timer, so the HUD gets a heartbeat value instead of a countdown.
        sendState(player, PHASE_ACTIVE, unlimited ? PERFECTED_MODE_HEARTBEAT_TICKS : Math.max(1, duration), tier);
        spawnModeBurst(player, tier, true);
        int rank = HakiMasteryBenefits.getAsuraTechniqueRank(player);
        player.func_145747_a(new ChatComponentText(
                "§5§lASURA §7— §fNine-Sword Style awakened §8[§d"
                        + HakiMasteryBenefits.getAsuraRankShortName(rank) + "§8, §f"
                        + (unlimited ? "Ki-bound" : formatTicks(duration)) + "§8]."));
        return true;
    }

    /**
     * Runs for MODE_ENDING_TICKS after a mode that was really active ends. It damps the same
     * fields less than activation does (0.55 against 0.28), and on the final tick it clears the
     * recovery keys and sends PHASE_STOP.
     */
    private static boolean tickEnding(EntityPlayerMP player) {
        NBTTagCompound data = player == null ? null : player.getEntityData();
        if (data == null || !data.func_74767_n(KEY_ENDING)) return false;

        long now = serverNow(player.field_70170_p);
        long end = data.func_74763_f(KEY_ENDING_END_TICK);
        try {
            player.field_70159_w *= 0.55D;
            player.field_70179_y *= 0.55D;
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }

        long lastFx = data.func_74763_f(KEY_ENDING_LAST_FX);
        if (now < end) {
            // KEY_ENDING_LAST_FX starts at 0, so the first recovery tick always spawns wisps, and
            // later ones follow at most every 5 ticks.
            if (now - lastFx >= 5L) {
                data.func_74772_a(KEY_ENDING_LAST_FX, now);
                spawnEndingWisps(player, getVisualTier(player, player.func_70694_bm()), Math.max(0L, end - now));
            }
            return true;
        }

        data.func_74757_a(KEY_ENDING, false);
        data.func_74772_a(KEY_ENDING_END_TICK, 0L);
        data.func_74772_a(KEY_ENDING_LAST_FX, 0L);
        sendState(player, PHASE_STOP, 0, getVisualTier(player, player.func_70694_bm()));
        return true;
    }

    /**
     * Undoes only the activation keys and sends PHASE_STOP. The Ki and stamina paid in toggle stay
     * spent, and no cooldown or recovery phase starts.
     */
    private static void cancelActivation(EntityPlayerMP player, String message) {
        if (player == null || player.field_70170_p == null) return;
        NBTTagCompound data = player.getEntityData();
        if (data != null) {
            data.func_74757_a(KEY_ACTIVATING, false);
            data.func_74772_a(KEY_ACTIVATION_END_TICK, 0L);
            data.func_74768_a(KEY_PENDING_DURATION, 0);
        }
        sendState(player, PHASE_STOP, 0, getVisualTier(player, player.func_70694_bm()));
        if (message != null && message.length() > 0) {
            player.func_145747_a(new ChatComponentText(message));
        }
    }

    /**
     * As progress goes from 0 to 1, particle height rises from 35% to 70% of field_70131_O and the
     * count from 3 to 7. At progress 0.5 the count is 3 + round(2.0) = 5. A second layer is added
     * from progress 0.65.
     */
    private static void spawnTransformationPulse(EntityPlayerMP player, int tier, double progress) {
        if (player == null || player.field_70170_p == null) return;
        int[] colors = colorsForTier(tier);
        double y = player.field_70163_u + player.field_70131_O * (0.35D + progress * 0.35D);
        HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "soul", player.field_70165_t, y, player.field_70161_v,
                3 + (int) Math.round(progress * 4.0D), 0.28D + progress * 0.50D,
                0.018D, 0.42D + progress * 0.38D, colors[0],
                0.48D + progress * 0.22D, 16, true);
        if (progress >= 0.65D) {
            HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "enchanted_hit", player.field_70165_t,
                    y + 0.25D, player.field_70161_v, 2, 0.34D, 0.012D, 0.58D,
                    colors[1], 0.58D, 12, true);
        }
    }

    /**
     * fade is remaining ticks over 28, kept within 0.15..1: 14 ticks left gives 0.5, and 2 ticks
     * left gives 0.07, raised to 0.15.
     */
    private static void spawnEndingWisps(EntityPlayerMP player, int tier, long remainingTicks) {
        if (player == null || player.field_70170_p == null) return;
        int[] colors = colorsForTier(tier);
        double fade = Math.max(0.15D, Math.min(1.0D, (double) remainingTicks / (double) Math.max(1, MODE_ENDING_TICKS)));
        double y = player.field_70163_u + player.field_70131_O * 0.48D;
        HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "sculk_soul", player.field_70165_t, y, player.field_70161_v,
                2, 0.36D, 0.010D, 0.40D + fade * 0.22D, colors[0],
                0.34D + fade * 0.18D, 12, true);
        HexModernParticleAPI.vanillaAt(player.field_70170_p, "smoke", player.field_70165_t, y - 0.05D,
                player.field_70161_v, 2, 0.18D, 0.006D);
    }

    /**
     * Walks the list backwards so removing a due entry does not shift entries not yet visited. A
     * due entry is removed before its target is looked up, so a sever whose target is gone or
     * flagged is dropped rather than retried, while entries not yet due stay queued. The map entry
     * is dropped once the list is empty.
     */
    private static void tickDemonicSevers(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        List<DemonicSever> list;
        synchronized (PENDING_DEMONIC_SEVERS) {
            list = PENDING_DEMONIC_SEVERS.get(player);
        }
        if (list == null || list.isEmpty()) return;
        long now = serverNow(player.field_70170_p);
        for (int i = list.size() - 1; i >= 0; i--) {
            DemonicSever sever = list.get(i);
            if (sever == null || now < sever.executeTick) continue;
            list.remove(i);
            Entity entity = player.field_70170_p.func_73045_a(sever.targetId);
            if (!(entity instanceof EntityLivingBase) || entity.field_70128_L) continue;
            EntityLivingBase target = (EntityLivingBase) entity;
            // field_70172_ad is zeroed before every Asura hit in this class, including this
            // delayed one.
            try { target.field_70172_ad = 0; } catch (Throwable ignored) {}
            if (WeaponHakiSlashController.dealAsuraTechniqueDamage(player, target,
                    sever.damage, "hexasura_lions_requiem_delayed")) {
                int[] colors = colorsForTier(getVisualTier(player, player.func_70694_bm()));
                double y = target.field_70163_u + target.field_70131_O * 0.55D;
                HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "sonic_boom", target.field_70165_t, y,
                        target.field_70161_v, 1, 0.0D, 0.0D, 1.18D, colors[1], 0.72D, 13, true);
                HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "flash", target.field_70165_t, y,
                        target.field_70161_v, 1, 0.0D, 0.0D, 0.92D, colors[0], 0.68D, 10, true);
                player.field_70170_p.func_72908_a(target.field_70165_t, target.field_70163_u, target.field_70161_v,
                        "hexcolortext:haki.hit_heavy", 0.82F, 0.58F);
            }
        }
        if (list.isEmpty()) {
            synchronized (PENDING_DEMONIC_SEVERS) {
                PENDING_DEMONIC_SEVERS.remove(player);
            }
        }
    }

    /**
     * Called repeatedly while the hold lasts; the timestamps recorded on the way are what
     * tryTechnique later checks against the reported charge.
     */
    public static void spawnSilverMistChargeFx(EntityPlayerMP player, int chargeTicks) {
        spawnChargeFx(player, chargeTicks, false);
    }

    public static void spawnDeadMansGameChargeFx(EntityPlayerMP player, int chargeTicks) {
        spawnChargeFx(player, chargeTicks, true);
    }

    private static void spawnChargeFx(EntityPlayerMP player, int chargeTicks, boolean deadMansGame) {
        if (!isActive(player) || player == null || player.field_70170_p == null) return;
        String technique = deadMansGame ? "asura_dead_mans_game" : "asura_silver_mist";
        if (!HakiSkillGate.canUse(player, technique)) return;
        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        String startKey = deadMansGame ? KEY_DEAD_CHARGE_START : KEY_SILVER_CHARGE_START;
        String lastKey = deadMansGame ? KEY_DEAD_LAST_FX : KEY_SILVER_LAST_FX;
        long last = data.func_74763_f(lastKey);
        long minFxGap = deadMansGame ? 2L : 1L;
        // Throttle: Dead Man's Game records at most every 2 ticks and Silver Mist every tick. A
        // throttled call neither refreshes the timestamp nor spawns FX.
        if (last > 0L && now - last < minFxGap) return;
        long start = data.func_74763_f(startKey);
        // A new charge starts when none is recorded, when the clock is behind the start, or when
        // more than 8 ticks have passed since the last FX. On a fresh charge the last-FX key is 0,
        // so now - last is large and the start is reset.
        if (start <= 0L || now < start || now - last > SERVER_MAX_FX_GAP_TICKS) {
            data.func_74772_a(startKey, now);
        }
        data.func_74772_a(lastKey, now);
        HakiServerSupport.rememberChargeContext(data, deadMansGame ? KEY_DEAD_CHARGE_CONTEXT : KEY_SILVER_CHARGE_CONTEXT,
                player, player.func_70694_bm());

        int max = deadMansGame ? deadMaxChargeTicks() : silverMaxChargeTicks();
        // Progress is charge over max with a floor of 0.04; 15 of 45 ticks gives 0.33. An extra
        // flash appears on every tenth charge tick.
        double progress = Math.max(0.04D, Math.min(1.0D, (double) chargeTicks / (double) max));
        int tier = getVisualTier(player, player.func_70694_bm());
        int[] colors = colorsForTier(tier);
        double y = player.field_70163_u + player.field_70131_O * 0.62D;
        HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, deadMansGame ? "soul" : "enchanted_hit",
                player.field_70165_t, y, player.field_70161_v, deadMansGame ? 3 : 2, 0.34D + progress * 0.25D,
                0.016D, 0.38D + progress * 0.24D, colors[0], 0.58D, 14, true);
        if (chargeTicks % 10 == 0) {
            HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "flash", player.field_70165_t, y + 0.18D,
                    player.field_70161_v, 1, 0.0D, 0.0D, 0.58D + progress * 0.38D, colors[1],
                    0.30D, 8, true);
        }
    }

    public static void trySilverMist(EntityPlayerMP player, int chargeTicks) {
        tryTechnique(player, chargeTicks, false);
    }

    public static void tryDeadMansGame(EntityPlayerMP player, int chargeTicks) {
        tryTechnique(player, chargeTicks, true);
    }

    /**
     * Release handler. It checks, in order, the skill gate, minimum charge, weapon, cooldown,
     * server charge record and costs, and only then writes the cooldown and launches. A charge
     * that fails validation is cleared, while a short release or a cooldown refusal leaves the
     * record as it is.
     */
    private static void tryTechnique(EntityPlayerMP player, int chargeTicks, boolean deadMansGame) {
        if (!isActive(player) || player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        String technique = deadMansGame ? "asura_dead_mans_game" : "asura_silver_mist";
        String display = deadMansGame ? "Dead Man's Game" : "Silver Mist";
        String label = deadMansGame ? "Asura: Dead Man's Game" : "Asura: Silver Mist";
        if (!HakiSkillGate.require(player, technique, display)) return;
        int min = deadMansGame ? deadMinChargeTicks() : silverMinChargeTicks();
        int full = deadMansGame ? deadFullChargeTicks() : silverFullChargeTicks();
        int max = deadMansGame ? deadMaxChargeTicks() : silverMaxChargeTicks();
        if (chargeTicks < min) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(),
                    serverNow(player.field_70170_p), label, "Keep holding until READY.");
            return;
        }
        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) return;

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        String nextKey = deadMansGame ? KEY_NEXT_DEAD_TICK : KEY_NEXT_SILVER_TICK;
        int cooldown = deadMansGame ? deadCooldownTicks() : silverCooldownTicks();
        // HakiSkillGate may change the cooldown per technique. The result is also the cap inside
        // cooldownEnd, so a stored end tick further out than that is trimmed.
        cooldown = HakiSkillGate.applyTechniqueCooldown(player, technique, cooldown);
        int hudType = deadMansGame ? HUD_TYPE_DEAD_MANS_GAME : HUD_TYPE_SILVER_MIST;
        long next = cooldownEnd(data, nextKey, now, cooldown);
        if (next > now) {
            WeaponHakiSlashController.syncAsuraCooldown(player, (int) (next - now), cooldown, hudType);
            return;
        }
        // The reported ticks are clamped to max first and then checked against the server's own
        // start and FX timestamps and the stored weapon context.
        if (!hasValidServerCharge(data, now, deadMansGame, Math.min(max, chargeTicks), player, held)) {
            HakiServerSupport.sendChargeRejected(player, data, now, label,
                    "Charge broke — keep the same coated weapon held.");
            clearCharge(data, deadMansGame);
            return;
        }
        // Cleared before the costs are paid, so a failed payment below still needs a new charge.
        clearCharge(data, deadMansGame);

        int staminaPercent = deadMansGame ? deadStaminaPercent() : silverStaminaPercent();
        int staminaMin = deadMansGame ? deadStaminaMin() : silverStaminaMin();
        int kiPercent = deadMansGame ? deadKiPercent() : silverKiPercent();
        int kiMin = deadMansGame ? deadKiMin() : silverKiMin();
        kiPercent = HakiMasteryBenefits.reducePercentCost(player, "conqueror", kiPercent);
        kiMin = HakiMasteryBenefits.reduceMinimumCost(player, "conqueror", kiMin);
        if (!HexDBCPlayerEnergy.canPayKi(player, kiPercent, kiMin, true, label)) return;
        // Check stamina before any Ki is spent.
        if (!WeaponHakiSlashController.hasAsuraStamina(player, staminaPercent, staminaMin, label)) return;
        if (!WeaponHakiSlashController.consumeAsuraStamina(player, staminaPercent, staminaMin, label)) return;
        if (!HexDBCPlayerEnergy.consumeKi(player, kiPercent, kiMin, true, label)) return;

        // The cooldown starts only after both costs are paid.
        data.func_74772_a(nextKey, now + cooldown);
        WeaponHakiSlashController.syncAsuraCooldown(player, cooldown, cooldown, hudType);
        // Launches with the clamped charge; full is the point where range and damage stop growing.
        beginTechnique(player, held, Math.min(max, chargeTicks), full, deadMansGame);
    }

    /**
     * Accepts a charge when the context matches and the server saw it start at least min - 5 ticks
     * ago, and either FX calls were still arriving within 8 ticks or the release is at full charge
     * held for at least full - 5 ticks. Example with Silver Mist defaults: min 18 needs 13 ticks
     * since the start, and if the FX stopped 10 ticks ago the release passes only with chargeTicks
     * ≥ 30 and 25 ticks elapsed.
     */
    private static boolean hasValidServerCharge(NBTTagCompound data, long now, boolean deadMansGame,
                                                int chargeTicks, EntityPlayerMP player, ItemStack held) {
        if (data == null) return false;
        if (!HakiServerSupport.matchesChargeContext(data, deadMansGame
                ? KEY_DEAD_CHARGE_CONTEXT : KEY_SILVER_CHARGE_CONTEXT, player, held)) return false;
        long start = data.func_74763_f(deadMansGame ? KEY_DEAD_CHARGE_START : KEY_SILVER_CHARGE_START);
        long last = data.func_74763_f(deadMansGame ? KEY_DEAD_LAST_FX : KEY_SILVER_LAST_FX);
        int min = deadMansGame ? deadMinChargeTicks() : silverMinChargeTicks();
        int full = deadMansGame ? deadFullChargeTicks() : silverFullChargeTicks();
        int max = deadMansGame ? deadMaxChargeTicks() : silverMaxChargeTicks();
        int clampedCharge = Math.max(0, Math.min(max, chargeTicks));
        if (start <= 0L || now < start) return false;
        long chargedFor = now - start;
        if (chargedFor < Math.max(1, min - 5)) return false;
        if (last >= start && now >= last && now - last <= SERVER_MAX_FX_GAP_TICKS) return true;
        // A full-charge release is still accepted after the charge FX lapsed.
        return clampedCharge >= full && chargedFor >= Math.max(1, full - 5);
    }

    /**
     * Zeroes the start and last-FX ticks and the context for one technique. A zero start is what
     * spawnChargeFx and hasValidServerCharge treat as no charge.
     */
    private static void clearCharge(NBTTagCompound data, boolean deadMansGame) {
        if (data == null) return;
        data.func_74772_a(deadMansGame ? KEY_DEAD_CHARGE_START : KEY_SILVER_CHARGE_START, 0L);
        data.func_74772_a(deadMansGame ? KEY_DEAD_LAST_FX : KEY_SILVER_LAST_FX, 0L);
        HakiServerSupport.clearChargeContext(data, deadMansGame
                ? KEY_DEAD_CHARGE_CONTEXT : KEY_SILVER_CHARGE_CONTEXT);
    }

    /**
     * Range grows linearly with charge up to full and is then scaled by the skill gate multiplier.
     * Silver Mist at 18 of 30 ticks gives progress 0.6, so the range is 17 + 5 × 0.6 = 20 blocks
     * before the multiplier. At full charge it is 22 blocks, and 28 for Dead Man's Game.
     */
    private static void beginTechnique(EntityPlayerMP player, ItemStack held, int chargeTicks,
                                       int fullTicks, boolean deadMansGame) {
        World world = player.field_70170_p;
        double[] look = getDashLook(player);
        double progress = Math.max(0.0D, Math.min(1.0D, (double) chargeTicks / (double) fullTicks));
        String technique = deadMansGame ? "asura_dead_mans_game" : "asura_silver_mist";
        double range = ((deadMansGame ? DEAD_BASE_RANGE : SILVER_BASE_RANGE)
                + (deadMansGame ? DEAD_FULL_RANGE_BONUS : SILVER_FULL_RANGE_BONUS) * progress)
                * HakiSkillGate.getTechniqueRangeMultiplier(player, technique);
        double width = deadMansGame ? DEAD_WIDTH : SILVER_WIDTH;
        // The dash ends where the collision probe first met an obstruction, and it may be 0; the
        // target path and the player's new position both use this distance.
        double dash = findSafeDashDistance(player, look[0], look[1], look[2], range);

        double sx = player.field_70165_t;
        double sy = player.field_70163_u + player.field_70131_O * 0.52D;
        double sz = player.field_70161_v;
        // getDashLook returns a zero vertical part, so ey equals sy and feetY equals the player's
        // current field_70163_u.
        double ex = sx + look[0] * dash;
        double feetY = player.field_70163_u + look[1] * dash;
        double ey = feetY + player.field_70131_O * 0.52D;
        double ez = sz + look[2] * dash;
        // The collection band is wider than the nominal width: 3.65 for Silver Mist and 4.70 for
        // Dead Man's Game.
        double collisionWidth = width + (deadMansGame ? 1.35D : 1.05D);
        // Targets are collected once, before the player moves, and the sequence reuses this list
        // for every strike.
        List<Integer> targetIds = collectTargets(player, sx, sy, sz, ex, ey, ez, collisionWidth);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
        int tier = getVisualTier(player, held);

        float base = WeaponHakiSlashController.getAsuraTechniqueBaseDamage(player, held, mode);
        // Charge scales damage from 0.82 at no progress to 1.24 at full. Example: with base 10, a
        // full Silver Mist gives 10 × 2.45 × 1.24 ≈ 30.4 in total, and the dash touch deals 8.5%
        // of that, about 2.6.
        float chargeScale = (float) (0.82D + progress * 0.42D);
        float totalDamage = base * (deadMansGame ? 4.10f : 2.45f) * chargeScale;
        applyDashCollisionTouch(player, targetIds, totalDamage * (deadMansGame ? 0.065f : 0.085f), deadMansGame, ex, ey, ez);
        int strikes = deadMansGame ? DEAD_STRIKES : SILVER_STRIKES;
        int interval = deadMansGame ? DEAD_INTERVAL_TICKS : SILVER_INTERVAL_TICKS;

        // Putting the sequence in the map replaces any sequence still running for this player.
        AsuraStrikeSequence sequence = new AsuraStrikeSequence(
                player, deadMansGame, tier, targetIds, totalDamage, strikes, interval,
                sx, sy, sz, ex, ey, ez);
        synchronized (ACTIVE_SEQUENCES) {
            ACTIVE_SEQUENCES.put(player, sequence);
        }
        CustomNpcPlayerAnimationBridge.play(player,
                deadMansGame ? "asura_dead_mans_game" : "asura_silver_mist");

        try {
            player.field_70143_R = 0.0F;
            player.field_70159_w = look[0] * 0.24D;
            player.field_70181_x = look[1] * 0.18D;
            player.field_70179_y = look[2] * 0.24D;
            // Move the player to the end of the dash path.
            player.func_70634_a(ex, feetY, ez);
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        // Clients get the strike span plus 12 ticks: 9 × 2 + 12 = 30 for Silver Mist and 3 × 5 +
        // 12 = 27 for Dead Man's Game.
        sendState(player, deadMansGame ? PHASE_DEAD_MANS_GAME : PHASE_SILVER_MIST,
                strikes * interval + 12, tier);
        spawnTechniquePath(world, sequence);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", deadMansGame ? 1.3F : 1.05F,
                deadMansGame ? 0.52F : 0.68F);
    }

    /**
     * Fires at most one strike per call. Strike k waits until its age reaches k × interval, so a
     * late tick catches up one strike at a time. Once every strike has fired, the next due call
     * removes the sequence and resends the active phase if the mode is still on.
     */
    private static void tickSequence(EntityPlayerMP player) {
        AsuraStrikeSequence sequence;
        synchronized (ACTIVE_SEQUENCES) {
            sequence = ACTIVE_SEQUENCES.get(player);
        }
        if (sequence == null) return;
        // A change of dimension, a missing world or field_70128_L drops the remaining strikes.
        if (player.field_70170_p == null || player.field_71093_bK != sequence.dimension
                || player.field_70128_L) {
            removeSequence(player);
            return;
        }
        long age = player.field_70170_p.func_82737_E() - sequence.startTick;
        if (age < sequence.nextStrike * sequence.intervalTicks) return;
        if (sequence.nextStrike >= sequence.strikes) {
            removeSequence(player);
            if (isActive(player)) {
                NBTTagCompound data = player.getEntityData();
                long now = serverNow(player.field_70170_p);
                sendState(player, PHASE_ACTIVE, getActiveSyncTicks(data, now),
                        getVisualTier(player, player.func_70694_bm()));
            }
            return;
        }
        int strike = sequence.nextStrike++;
        // The weights add up to 1.0 for both techniques. With 9 Silver Mist strikes each of the
        // eight regular cuts gets 0.82 / 8 = 0.1025, so a total of 30.4 gives about 3.1 per cut
        // and 5.5 for the finisher.
        float weight;
        if (sequence.deadMansGame) {
            // Three strikes, the last one carrying most of the damage.
            weight = strike == 0 ? 0.22f : strike == 1 ? 0.29f : 0.49f;
        } else {
            // Equal cuts share 82% of the damage; the finisher deals the rest.
            weight = strike == sequence.strikes - 1 ? 0.18f : 0.82f / (float)(sequence.strikes - 1);
        }
        float damage = sequence.totalDamage * weight;
        int hits = 0;
        // Ids whose entity is gone, flagged, not living or the player itself are skipped; hits
        // counts successful damage calls and sets the finisher's sound volume.
        List<Integer> strikeTargets = getTechniqueStrikeTargets(player, sequence, strike);
        for (int i = 0; i < strikeTargets.size(); i++) {
            Entity entity = player.field_70170_p.func_73045_a(strikeTargets.get(i).intValue());
            if (!(entity instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) entity;
            if (living.field_70128_L || living == player) continue;
            try { living.field_70172_ad = 0; } catch (Throwable ignored) {}
            if (WeaponHakiSlashController.dealAsuraTechniqueDamage(player, living, damage,
                    sequence.deadMansGame ? "hexasura_dead_mans_game" : "hexasura_silver_mist")) {
                hits++;
                if (sequence.deadMansGame) {
                    // Stage control is applied only to targets the strike actually damaged.
                    applyDeadMansGameStageControl(living, sequence, strike);
                }
            }
        }

        boolean finisher = strike == sequence.strikes - 1;
        // The impact point moves along the path: strike 0 is at the start, the finisher at the
        // end, and strike 4 of 9 at t = 0.5.
        double t = sequence.strikes <= 1 ? 1.0D : (double) strike / (double) (sequence.strikes - 1);
        double ix = sequence.sx + (sequence.ex - sequence.sx) * t;
        double iy = sequence.sy + (sequence.ey - sequence.sy) * t;
        double iz = sequence.sz + (sequence.ez - sequence.sz) * t;
        int[] colors = colorsForTier(sequence.tier);
        // Silver Mist sends impact packets only for the first and last cut, while every Dead Man's
        // Game strike sends one.
        if (strike == 0 || finisher || sequence.deadMansGame) {
            PacketSwordSkillImpactFX.send(player.field_70170_p, ix, iy, iz,
                    7,
                    sequence.tier, finisher ? 100 : 70, colors[0], colors[1], finisher);
        }
        if (finisher) {
            HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "sonic_boom", ix, iy, iz,
                    1, 0.0D, 0.0D, sequence.deadMansGame ? 2.10D : 1.45D,
                    colors[1], 0.72D, 16, true);
            player.field_70170_p.func_72908_a(ix, iy, iz, "hexcolortext:haki.hit_heavy",
                    hits > 0 ? 1.18F : 0.72F, sequence.deadMansGame ? 0.52F : 0.72F);
        }
    }

    /**
     * Returns the shared launch list for every strike except the last Dead Man's Game strike. For
     * that strike a copy keeps the launch ids first and appends nearby ids not already in it.
     */
    private static List<Integer> getTechniqueStrikeTargets(EntityPlayerMP player, AsuraStrikeSequence sequence, int strike) {
        if (sequence == null || !sequence.deadMansGame || strike < sequence.strikes - 1 || player == null || player.field_70170_p == null) {
            return sequence == null ? new ArrayList<Integer>() : sequence.targetIds;
        }
        // The final Dead Man's Game strike also hits anything close to the dash endpoint.
        List<Integer> ids = new ArrayList<Integer>(sequence.targetIds);
        Set<Integer> unique = new HashSet<Integer>(ids);
        double radius = 4.35D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(sequence.ex - radius,
                sequence.ey - radius * 0.75D, sequence.ez - radius,
                sequence.ex + radius, sequence.ey + radius * 0.75D, sequence.ez + radius);
        List list = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        if (list == null) return ids;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living.field_70128_L) continue;
            double dx = living.field_70165_t - sequence.ex;
            double dy = (living.field_70163_u + living.field_70131_O * 0.50D) - sequence.ey;
            double dz = living.field_70161_v - sequence.ez;
            // An ellipsoid test with half weight on height: 4.35² ≈ 18.9, so a target straight
            // above passes up to about dy 6.2, though the query box already limits height to
            // ±3.26.
            if (dx * dx + dy * dy * 0.5D + dz * dz <= radius * radius) {
                Integer id = living.func_145782_y();
                if (unique.add(id)) ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The direction to the endpoint is normalized, and a length under 0.001 is treated as 1, so a
     * target at the endpoint gets almost no pull and no division by zero.
     */
    private static void applyDeadMansGameStageControl(EntityLivingBase living, AsuraStrikeSequence sequence, int strike) {
        if (living == null || sequence == null) return;
        double dx = sequence.ex - living.field_70165_t;
        double dy = (sequence.ey) - (living.field_70163_u + living.field_70131_O * 0.50D);
        double dz = sequence.ez - living.field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.001D) len = 1.0D;
        if (strike == 0) {
            // First hit: pull the target toward the endpoint.
            living.field_70159_w = living.field_70159_w * 0.20D + (dx / len) * 0.30D;
            living.field_70181_x = living.field_70181_x * 0.18D + (dy / len) * 0.12D + 0.04D;
            living.field_70179_y = living.field_70179_y * 0.20D + (dz / len) * 0.30D;
        } else if (strike == 1) {
            // Second hit: stop horizontal movement and lift the target.
            living.field_70159_w *= 0.12D;
            living.field_70181_x = Math.max(0.24D, living.field_70181_x * 0.15D + 0.18D);
            living.field_70179_y *= 0.12D;
        } else {
            // Final hit: throw the target away from the endpoint.
            double awayX = living.field_70165_t - sequence.ex;
            double awayZ = living.field_70161_v - sequence.ez;
            double awayLen = Math.sqrt(awayX * awayX + awayZ * awayZ);
            if (awayLen < 0.001D) awayLen = 1.0D;
            living.field_70159_w = (awayX / awayLen) * 0.42D;
            living.field_70181_x = 0.22D;
            living.field_70179_y = (awayZ / awayLen) * 0.42D;
            // The final strike raises field_70737_aN and field_70738_aO to at least 10 without
            // lowering larger values. For player targets it also calls func_71034_by and ignores
            // failures.
            living.field_70737_aN = Math.max(living.field_70737_aN, 10);
            living.field_70738_aO = Math.max(living.field_70738_aO, 10);
            if (living instanceof EntityPlayer) {
                try { ((EntityPlayer) living).func_71034_by(); } catch (Throwable ignored) {}
            }
        }
        living.field_70133_I = true;
    }

    private static void removeSequence(EntityPlayerMP player) {
        synchronized (ACTIVE_SEQUENCES) {
            ACTIVE_SEQUENCES.remove(player);
        }
    }

    /**
     * A broad box around the segment, padded by width + 1 (1.5 vertically), is narrowed by a
     * precise test. Each target's mid point is projected onto start→end and dropped if it lies
     * more than 10% past either end. The projection is then clamped to the segment, and the
     * distance to it, with height weighted by 0.42, is compared with reach.
     */
    private static List<Integer> collectTargets(EntityPlayerMP player, double sx, double sy, double sz,
                                                double ex, double ey, double ez, double width) {
        List<Integer> ids = new ArrayList<Integer>();
        if (player == null || player.field_70170_p == null) return ids;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(sx, ex) - width - 1.0D, Math.min(sy, ey) - width - 1.5D, Math.min(sz, ez) - width - 1.0D,
                Math.max(sx, ex) + width + 1.0D, Math.max(sy, ey) + width + 1.5D, Math.max(sz, ez) + width + 1.0D);
        List list = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        if (list == null) return ids;

        double vx = ex - sx;
        double vy = ey - sy;
        double vz = ez - sz;
        double lenSq = vx * vx + vy * vy + vz * vz;
        Set<Integer> unique = new HashSet<Integer>();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living.field_70128_L) continue;
            double cx = living.field_70165_t;
            double cy = living.field_70163_u + living.field_70131_O * 0.52D;
            double cz = living.field_70161_v;
            // A path of near-zero length (a dash of 0) projects every target onto the start, so
            // the test becomes a flattened sphere around the player.
            double t = lenSq <= 0.0001D ? 0.0D : ((cx - sx) * vx + (cy - sy) * vy + (cz - sz) * vz) / lenSq;
            if (t < -0.10D || t > 1.10D) continue;
            if (t < 0.0D) t = 0.0D;
            if (t > 1.0D) t = 1.0D;
            double px = sx + vx * t;
            double py = sy + vy * t;
            double pz = sz + vz * t;
            double dx = cx - px;
            double dy = cy - py;
            double dz = cz - pz;
            // Adds a per-target margin of 0.65 × field_70130_N, at least 0.40. With width 3.65 and
            // field_70130_N 0.6 the margin is 0.39, raised to 0.40, so reach is 4.05.
            double reach = width + Math.max(0.40D, living.field_70130_N * 0.65D);
            if (dx * dx + dy * dy * 0.42D + dz * dz <= reach * reach) {
                Integer id = living.func_145782_y();
                // The set keeps each entity id once while the list keeps their order.
                if (unique.add(id)) ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Moves a box derived from field_70121_D along the direction in steps of about a third of a
     * block, with at least 12 steps, and stops at the first step that collides. It returns the
     * last clear distance: a 22-block range uses 66 steps, and a blocked first step gives 0.
     * Without a world or field_70121_D the full range is returned.
     */
    private static double findSafeDashDistance(EntityPlayerMP player, double fx, double fy, double fz, double range) {
        if (player == null || player.field_70170_p == null || player.field_70121_D == null) return range;
        double best = 0.0D;
        int steps = Math.max(12, (int) Math.ceil(range * 3.0D));
        for (int i = 1; i <= steps; i++) {
            double d = range * (double) i / (double) steps;
            AxisAlignedBB bb = player.field_70121_D.func_72329_c().func_72317_d(fx * d, fy * d, fz * d).func_72331_e(0.06D, 0.01D, 0.06D);
            List collisions = player.field_70170_p.func_72945_a(player, bb);
            if (collisions != null && !collisions.isEmpty()) break;
            best = d;
        }
        return best;
    }

    /**
     * Flattens the look vector to a horizontal unit vector; looking straight up or down leaves no
     * horizontal part and falls back to +z.
     */
    private static double[] getDashLook(EntityPlayerMP player) {
        double[] look = getLook(player);
        double fx = look[0];
        double fz = look[2];
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 0.0001D) return new double[]{0.0D, 0.0D, 1.0D};
        return new double[]{fx / len, 0.0D, fz / len};
    }

    /**
     * Hits targets in list order until 8 (Silver Mist) or 10 (Dead Man's Game) damage calls
     * succeed; a failed hit does not count toward the limit. Each damaged target keeps 35% of its
     * previous field_70159_w and field_70179_y plus a pull toward the dash endpoint.
     */
    private static void applyDashCollisionTouch(EntityPlayerMP player, List<Integer> targetIds, float damage,
                                                boolean deadMansGame, double ex, double ey, double ez) {
        if (player == null || player.field_70170_p == null || targetIds == null || targetIds.isEmpty()) return;
        int limit = deadMansGame ? 10 : 8;
        int touched = 0;
        for (int i = 0; i < targetIds.size() && touched < limit; i++) {
            Entity entity = player.field_70170_p.func_73045_a(targetIds.get(i).intValue());
            if (!(entity instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) entity;
            if (living == player || living.field_70128_L) continue;
            try { living.field_70172_ad = 0; } catch (Throwable ignored) {}
            if (WeaponHakiSlashController.dealAsuraTechniqueDamage(player, living, damage,
                    deadMansGame ? "hexasura_dead_mans_game_dash" : "hexasura_silver_mist_dash")) {
                touched++;
                double dx = ex - living.field_70165_t;
                double dy = ey - (living.field_70163_u + living.field_70131_O * 0.50D);
                double dz = ez - living.field_70161_v;
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (len < 0.001D) len = 1.0D;
                living.field_70159_w = living.field_70159_w * 0.35D + (dx / len) * (deadMansGame ? 0.26D : 0.20D);
                // The vertical value becomes the larger of 25% of its old value and 0.06 + 0.08 ×
                // the normalized dy toward the endpoint.
                living.field_70181_x = Math.max(living.field_70181_x * 0.25D, (dy / len) * 0.08D + 0.06D);
                living.field_70179_y = living.field_70179_y * 0.35D + (dz / len) * (deadMansGame ? 0.26D : 0.20D);
                living.field_70133_I = true;
            }
        }
    }

    /**
     * Returns a normalized look vector, with (0, 0, 1) as the fallback when the lookup throws,
     * returns null or has near-zero length.
     */
    private static double[] getLook(EntityPlayerMP player) {
        double fx = 0.0D;
        double fy = 0.0D;
        double fz = 1.0D;
        try {
            Vec3 look = player.func_70040_Z();
            if (look != null) {
                fx = look.field_72450_a; fy = look.field_72448_b; fz = look.field_72449_c;
            }
        } catch (Throwable ignored) {
        }
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (len < 0.0001D) return new double[]{0.0D, 0.0D, 1.0D};
        return new double[]{fx / len, fy / len, fz / len};
    }

    /**
     * Draws parallel lines whose offsets are centered on zero: 0, ±0.32 and ±0.64 for five Dead
     * Man's Game lines, and 0 and ±0.24 for three Silver Mist lines. Each starts at +off and ends
     * at -off, so the lines cross at the path's middle.
     */
    private static void spawnTechniquePath(World world, AsuraStrikeSequence sequence) {
        if (world == null || sequence == null) return;
        int[] colors = colorsForTier(sequence.tier);
        int lines = sequence.deadMansGame ? 5 : 3;
        for (int i = 0; i < lines; i++) {
            double off = (i - (lines - 1) * 0.5D) * (sequence.deadMansGame ? 0.32D : 0.24D);
            HexModernParticleAPI.spawnLineAlpha(world, i % 2 == 0 ? "trail" : "enchanted_hit",
                    sequence.sx, sequence.sy + off, sequence.sz,
                    sequence.ex, sequence.ey - off, sequence.ez,
                    sequence.deadMansGame ? 16 : 12, 0.020D, 0.008D,
                    sequence.deadMansGame ? 0.72D : 0.52D,
                    i % 2 == 0 ? colors[0] : colors[1], 0.62D, 16, true);
        }
    }

    /**
     * activating=true is the burst when the mode turns on and adds a boom and an impact packet at
     * tier 4 or higher; false is the smaller end burst played by deactivate.
     */
    private static void spawnModeBurst(EntityPlayerMP player, int tier, boolean activating) {
        if (player == null || player.field_70170_p == null) return;
        int[] colors = colorsForTier(tier);
        double y = player.field_70163_u + player.field_70131_O * 0.55D;
        HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, activating ? "soul" : "smoke", player.field_70165_t, y, player.field_70161_v,
                activating ? 10 : 5, 0.54D, 0.025D, 0.72D,
                colors[0], 0.62D, 20, true);
        HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "flash", player.field_70165_t, y + 0.25D, player.field_70161_v,
                1, 0.0D, 0.0D, activating ? 1.55D : 0.92D,
                colors[1], 0.54D, 12, true);
        if (activating) {
            // Extra burst when the mode turns on.
            HexModernParticleAPI.spawnAtAlpha(player.field_70170_p, "sonic_boom", player.field_70165_t, y + 0.12D, player.field_70161_v,
                    1, 0.0D, 0.0D, 1.82D, colors[1], 0.68D, 15, true);
            PacketSwordSkillImpactFX.send(player.field_70170_p,
                    player.field_70165_t, y, player.field_70161_v,
                    7,
                    Math.max(4, tier), 112, colors[0], colors[1], true);
        }
        player.field_70170_p.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v,
                activating ? "mob.enderdragon.growl" : "random.fizz",
                activating ? 0.52F : 0.35F, activating ? 0.62F : 0.88F);
    }

    /**
     * Ends an active mode or clears a half-finished state. Only if the active flag was set does it
     * start the mode cooldown, enter recovery, play the end burst and apply exhaustion; otherwise
     * it just sends PHASE_STOP. Both charge records, the running sequence and the pending severs
     * are cleared either way.
     */
    private static void deactivate(EntityPlayerMP player, boolean natural, String message) {
        if (player == null || player.field_70170_p == null) return;
        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        boolean wasActive = data != null && data.func_74767_n(KEY_ACTIVE);
        if (data != null) {
            data.func_74757_a(KEY_ACTIVE, false);
            data.func_74757_a(KEY_ACTIVATING, false);
            data.func_74772_a(KEY_ACTIVATION_END_TICK, 0L);
            data.func_74768_a(KEY_PENDING_DURATION, 0);
            data.func_74772_a(KEY_END_TICK, 0L);
            if (wasActive) {
                data.func_74772_a(KEY_NEXT_MODE_TICK, now + HakiMasteryBenefits.getAsuraCooldownTicks(player));
                data.func_74757_a(KEY_ENDING, true);
                data.func_74772_a(KEY_ENDING_END_TICK, now + MODE_ENDING_TICKS);
            }
            clearCharge(data, false);
            clearCharge(data, true);
        }
        removeSequence(player);
        synchronized (PENDING_DEMONIC_SEVERS) {
            PENDING_DEMONIC_SEVERS.remove(player);
        }
        int tier = getVisualTier(player, player.func_70694_bm());
        if (wasActive) {
            sendState(player, PHASE_ENDING, MODE_ENDING_TICKS, tier);
            spawnModeBurst(player, tier, false);
            applyEndingExhaustion(player, natural);
        } else {
            sendState(player, PHASE_STOP, 0, tier);
        }
        if (message != null && message.length() > 0) {
            player.func_145747_a(new ChatComponentText(message));
        }
    }

    /**
     * Adds three effects for 50 ticks after a natural end or 38 after a manual one; the first has
     * amplifier 1 and the other two 0. Failures are ignored.
     */
    private static void applyEndingExhaustion(EntityPlayerMP player, boolean natural) {
        if (player == null) return;
        int duration = natural ? MODE_EXHAUSTION_TICKS : Math.max(24, MODE_EXHAUSTION_TICKS - 12);
        try {
            player.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, duration, 1, true));
            player.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, duration, 0, true));
            player.func_70690_d(new PotionEffect(Potion.field_76419_f.field_76415_H, duration, 0, true));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Remaining ticks are clamped to 1..Integer.MAX_VALUE; the floor of 1 keeps the value positive
     * even when the end tick has been reached.
     */
    private static int getActiveSyncTicks(NBTTagCompound data, long now) {
        if (data == null) return 1;
        long end = data.func_74763_f(KEY_END_TICK);
        // An unlimited duration sends a heartbeat value instead of a countdown.
        if (end < 0L && data.func_74767_n(KEY_ACTIVE)) return PERFECTED_MODE_HEARTBEAT_TICKS;
        return (int) Math.max(1L, Math.min((long) Integer.MAX_VALUE, end - now));
    }

    /**
     * Every call recomputes mode time left, cooldown left and the rank figures, so each phase
     * message carries a full snapshot. Its cooldownEnd call can trim a stored mode cooldown longer
     * than the current maximum. Nothing is sent while HexFracNet.CHANNEL is null.
     */
    private static void sendState(EntityPlayerMP player, int phase, int remainingTicks, int tier) {
        if (player == null || player.field_70170_p == null || HexFracNet.CHANNEL == null) return;
        long now = serverNow(player.field_70170_p);
        NBTTagCompound data = player.getEntityData();
        long end = data == null ? 0L : data.func_74763_f(KEY_END_TICK);
        long next = cooldownEnd(data, KEY_NEXT_MODE_TICK, now,
                HakiMasteryBenefits.getAsuraCooldownTicks(player));
        boolean unlimited = end < 0L && data != null && data.func_74767_n(KEY_ACTIVE);
        // Outside the active phase the end tick is 0, so end - now is negative and modeRemaining
        // becomes 0.
        int modeRemaining = unlimited ? PERFECTED_MODE_HEARTBEAT_TICKS
                : (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, end - now));
        int cooldownRemaining = (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, next - now));

        // An unlimited duration is sent with a mode maximum of 1.
        PacketAsuraModeSync sync = new PacketAsuraModeSync(player.func_145782_y(), phase, remainingTicks, tier,
                modeRemaining, unlimited ? 1 : Math.max(1, HakiMasteryBenefits.getAsuraDurationTicks(player, 0)),
                cooldownRemaining, HakiMasteryBenefits.getAsuraCooldownTicks(player),
                HakiMasteryBenefits.getAsuraTechniqueRank(player),
                HakiMasteryBenefits.getAsuraDrainPercent(player),
                HakiMasteryBenefits.getAsuraDrainIntervalTicks());

        // Sent to everyone nearby, not only the owner, so other clients see the state too.
        HexFracNet.CHANNEL.sendToAllAround(sync, new NetworkRegistry.TargetPoint(
                player.field_71093_bK, player.field_70165_t, player.field_70163_u, player.field_70161_v, 72.0D));
    }

    /**
     * Stored ticks come from the overworld clock whenever it is loaded, so a timestamp written in
     * one dimension still compares correctly after the player changes dimension. The given world's
     * clock is used only when the overworld is missing or the lookup throws.
     */
    private static long serverNow(World fallback) {
        try {
            World overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    /**
     * Returns 0 for no cooldown rather than a past tick, so callers can simply test next > now.
     */
    private static long cooldownEnd(NBTTagCompound data, String key, long now, int maxTicks) {
        int remaining = cooldownRemainingTicks(data, key, now, maxTicks);
        return remaining <= 0 ? 0L : now + remaining;
    }

    /**
     * Caps the time left at maxTicks, or at 1200 when maxTicks is not positive, and writes the
     * trimmed end back. Example: a stored end of now + 900 with a maximum of 600 returns 600 and
     * rewrites the key to now + 600.
     */
    private static int cooldownRemainingTicks(NBTTagCompound data, String key, long now, int maxTicks) {
        if (data == null || key == null || key.length() == 0) return 0;

        long end = 0L;
        try {
            end = data.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0;
        }
        if (end <= now) return 0;

        long remaining = end - now;
        int cap = maxTicks > 0 ? maxTicks : MAX_DIMENSION_SAFE_ASURA_COOLDOWN_TICKS;
        if (remaining > cap) {
            remaining = cap;
            try { data.func_74772_a(key, now + remaining); } catch (Throwable ignored) {}
        }
        if (remaining > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.max(0L, remaining);
    }

    private static String formatTicks(int ticks) {
        // Rounds to the nearest tenth of a second, with halves rounding up: 600 ticks give (6000 +
        // 10) / 20 = 300, shown as "30s", and 25 ticks give 13, shown as "1.3s".
        int tenths = (Math.max(0, ticks) * 10 + 10) / 20;
        return tenths % 10 == 0 ? (tenths / 10) + "s" : (tenths / 10) + "." + (tenths % 10) + "s";
    }

    /**
     * An item that passes canScytheSlashWith and has the HexHakaiEnabled flag always gets tier 5.
     * Otherwise the tier follows the player-clamped mode: 3 or more gives 4, 2 gives 3, and 1
     * gives 2 with hardening active or 1 without it.
     */
    private static int getVisualTier(EntityPlayerMP player, ItemStack held) {
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));

        if (WeaponHakiHelper.canScytheSlashWith(held) && held != null && held.func_77942_o()
                && held.func_77978_p().func_74767_n("HexHakaiEnabled")) return 5;
        if (mode >= 3) return 4;
        if (mode >= 2) return 3;
        if (mode >= 1) return WeaponHakiHelper.isHardeningActive(player, mode) ? 2 : 1;
        return 0;
    }

    /**
     * Index 0 colors the main particles and index 1 the flashes and accents. Tier 0 and any
     * unlisted tier share the default pair.
     */
    private static int[] colorsForTier(int tier) {
        switch (tier) {
            case 1: return new int[]{0x3A273F, 0xB071D8};
            case 2: return new int[]{0x09070B, 0xF3E8FF};
            case 3: return new int[]{0x4EFFF4, 0xE8FFFF};
            case 4: return new int[]{0xD31338, 0x8D2BFF};
            case 5: return new int[]{0x8B22FF, 0xE552FF};
            default: return new int[]{0x7A35B8, 0xE8C7FF};
        }
    }

    /**
     * A fixed queue entry: the target entity id, the serverNow tick when it is due, the damage to
     * deal and the mode given when it was queued.
     */
    private static final class DemonicSever {
        final int targetId;
        final long executeTick;
        final float damage;
        final int mode;

        DemonicSever(int targetId, long executeTick, float damage, int mode) {
            this.targetId = targetId;
            this.executeTick = executeTick;
            this.damage = damage;
            this.mode = mode;
        }
    }

    /**
     * State for one launched technique. The path ends, target ids and damage are set at launch,
     * the dimension and start tick come from the player's world at construction, and nextStrike is
     * the only value that changes.
     */
    private static final class AsuraStrikeSequence {
        final int dimension;
        final long startTick;
        final boolean deadMansGame;
        final int tier;
        final List<Integer> targetIds;
        final float totalDamage;
        final int strikes;
        final int intervalTicks;
        final double sx, sy, sz, ex, ey, ez;
        int nextStrike;

        AsuraStrikeSequence(EntityPlayerMP player, boolean deadMansGame, int tier, List<Integer> targetIds,
                            float totalDamage, int strikes, int intervalTicks,
                            double sx, double sy, double sz, double ex, double ey, double ez) {
            this.dimension = player.field_71093_bK;
            this.startTick = player.field_70170_p.func_82737_E();
            this.deadMansGame = deadMansGame;
            this.tier = tier;
            // A null target list becomes an empty one, so tickSequence can always iterate it.
            this.targetIds = targetIds == null ? new ArrayList<Integer>() : targetIds;
            this.totalDamage = totalDamage;
            this.strikes = strikes;
            this.intervalTicks = intervalTicks;
            this.sx = sx; this.sy = sy; this.sz = sz;
            this.ex = ex; this.ey = ey; this.ez = ez;
        }
    }
}
