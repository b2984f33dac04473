/*
 * Runs a server-side grab, hold, throw and slam combat move between two living entities, keeping
 * all per-entity state in NBT tags rather than in fields. A start call writes mirrored grappler
 * and grappled records onto both entities. The Forge update handler then lets only the grappler
 * side drive the pair: it moves the held target, drains ki and ends the pair on timeout, form
 * change or a broken link. A throw tears the pair down, marks the target for a one-time impact
 * check on later ticks and opens a short window in which a slam can follow, with chat lines and
 * HUD packets reporting each step.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketGrappleHudSync;
import com.example.examplemod.util.GrappleHandGate;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Apart from the reflection cache and the status-message set, all state lives in the NBT tags
 * named below, so every registered instance sees the same pairs.
 */
public final class HexGrappleController {

    // =========================================================
    // Debug / tuning knobs
    // =========================================================
    private static final boolean DEBUG = false;
    /**
     * Master switch for sendStatus; when false, no chat line is sent at all.
     */
    private static final boolean STATUS_MESSAGES = true;

    /**
     * Show each grapple status message only once per player login/session to prevent chat spam.
     */
    private static final boolean STATUS_MESSAGES_ONCE_PER_LOGIN = true;

    private static final boolean ALLOW_CREATIVE_GRAPPLE = true;

    /**
     * Name of the nested compound that getOrCreatePlayerPersisted adds to a player's entity data;
     * several readers fall back to it after the root tags.
     */
    private static final String  TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Keys of status messages already shown, shared across all players and guarded by
     * synchronizing on the set itself. Nothing in this class removes entries, so each key stays
     * recorded for as long as the class stays loaded.
     */
    private static final Set<String> SESSION_STATUS_MESSAGES =
            new HashSet<String>();

    // -------------------------
    // NBT keys
    // -------------------------
    private static final String TAG_ACTIVE              = "HexGrappleActive";
    /**
     * Holds ROLE_GRAPPLER or ROLE_GRAPPLED; onLivingUpdate sends only the entity holding
     * ROLE_GRAPPLER into tickPair.
     */
    private static final String TAG_ROLE                = "HexGrappleRole";            // grappler / grappled
    /**
     * The partner is stored three ways, as name, entity id and UUID string, so resolvePartner and
     * samePartner can fall back from one to the next.
     */
    private static final String TAG_PARTNER_NAME        = "HexGrapplePartnerName";
    private static final String TAG_PARTNER_ID          = "HexGrapplePartnerId";
    private static final String TAG_PARTNER_UUID        = "HexGrapplePartnerUuid";
    /**
     * Absolute tick at which the hold times out, measured on the clock returned by serverNow.
     */
    private static final String TAG_END                 = "HexGrappleEnd";
    /**
     * Second hold-cooldown key. cooldownReady and cooldownTicksLeft take the later of it and
     * TAG_HOLD_COOLDOWN_END, and stampCooldown writes both.
     */
    private static final String TAG_COOLDOWN_END        = "HexGrappleCooldownEnd";
    private static final String TAG_HOLD_COOLDOWN_END   = "HexGrappleHoldCooldownEnd";
    private static final String TAG_THROW_COOLDOWN_END  = "HexGrappleThrowCooldownEnd";
    private static final String TAG_SLAM_COOLDOWN_END   = "HexGrappleSlamCooldownEnd";

    private static final String TAG_START_RATIO         = "HexGrappleStartRatio";
    /**
     * Form state, multiplier and kaioken rank are captured at grab time. likelyBurstBreak compares
     * live readings against them, and only players carry them.
     */
    private static final String TAG_START_MULTI         = "HexGrappleStartMulti";
    private static final String TAG_START_STATE         = "HexGrappleStartState";
    private static final String TAG_START_KAIOKEN       = "HexGrappleStartKaioken";
    /**
     * Tick of the last ki drain. applyState sets it to 0, so the first tickPair after a grab
     * drains at once.
     */
    private static final String TAG_LAST_DRAIN          = "HexGrappleLastDrain";

    /**
     * Thrown-target record kept on the target after the pair ends; tickThrownImpact reads it on
     * later ticks to deal one impact hit credited to the owner.
     */
    private static final String TAG_THROWN_ACTIVE       = "HexGrappleThrownActive";
    private static final String TAG_THROWN_OWNER_NAME   = "HexGrappleThrownOwnerName";
    private static final String TAG_THROWN_OWNER_ID     = "HexGrappleThrownOwnerId";
    private static final String TAG_THROWN_OWNER_UUID   = "HexGrappleThrownOwnerUuid";
    private static final String TAG_THROWN_START        = "HexGrappleThrownStart";
    private static final String TAG_THROWN_EXPIRE       = "HexGrappleThrownExpire";
    private static final String TAG_THROWN_RATIO        = "HexGrappleThrownRatio";
    /**
     * Speed measured on the previous tick, used by tickThrownImpact to spot a sudden stop.
     */
    private static final String TAG_THROWN_LAST_SPEED   = "HexGrappleThrownLastSpeed";

    /**
     * Slam-window record kept on the grappler after a throw. trySlamAttack needs TAG_COMBO_ACTIVE
     * set, TAG_COMBO_USED unset and the expiry not yet passed.
     */
    private static final String TAG_COMBO_ACTIVE        = "HexGrappleComboActive";
    private static final String TAG_COMBO_TARGET_NAME   = "HexGrappleComboTargetName";
    private static final String TAG_COMBO_TARGET_ID     = "HexGrappleComboTargetId";
    private static final String TAG_COMBO_TARGET_UUID   = "HexGrappleComboTargetUuid";
    private static final String TAG_COMBO_EXPIRE        = "HexGrappleComboExpire";
    private static final String TAG_COMBO_USED          = "HexGrappleComboUsed";

    private static final String ROLE_GRAPPLER           = "grappler";
    private static final String ROLE_GRAPPLED           = "grappled";

    /**
     * State labels sent with PacketGrappleHudSync alongside a remaining and a maximum tick count.
     */
    private static final String HUD_HOLD_WINDOW         = "hold_window";
    private static final String HUD_SLAM_WINDOW         = "slam_window";
    private static final String HUD_HOLD_COOLDOWN       = "hold_cooldown";
    private static final String HUD_THROW_COOLDOWN      = "throw_cooldown";
    private static final String HUD_SLAM_COOLDOWN       = "slam_cooldown";

    // -------------------------
    // Range / tether
    // -------------------------
    private static final double ACTIVATE_RANGE          = 5.0;
    /**
     * Squared so findBestTarget can compare squared distances without taking a square root.
     */
    private static final double ACTIVATE_RANGE_SQ       = ACTIVATE_RANGE * ACTIVATE_RANGE;
    /**
     * Grows each candidate's box by this much on every side before the look-ray test, so a near
     * miss still counts as a ray hit.
     */
    private static final double TARGET_BOX_EXPAND       = 0.45D;
    /**
     * Minimum cosine between the look direction and the direction to a fallback candidate farther
     * than 1.5 blocks; 0.35 is roughly 70 degrees off the look line.
     */
    private static final double TARGET_FALLBACK_DOT     = 0.35D;

    private static final double TETHER_SOFT_DISTANCE    = 2.0;
    private static final double TETHER_BREAK_DISTANCE   = 5.0;
    private static final double TETHER_BREAK_DISTANCE_SQ= TETHER_BREAK_DISTANCE * TETHER_BREAK_DISTANCE;
    private static final double TETHER_PULL             = 0.045;

    // Held target placement
    private static final double HOLD_DISTANCE           = 1.95;
    /**
     * The hold point sits this far below eye height, and moveHeldTarget lowers it further by 18%
     * of the target's height.
     */
    private static final double HOLD_HEIGHT             = 0.55;

    // -------------------------
    // Throw tuning
    // -------------------------
    private static final double THROW_POWER_BASE        = 1.15D;
    /**
     * Throw power example: ratio 3 gives 1.15 + min(0.80, 2 × 0.18) = 1.51 blocks per tick along
     * the unit throw direction.
     */
    private static final double THROW_POWER_RATIO       = 0.18D;
    private static final double THROW_POWER_MAX_BONUS   = 0.80D;
    private static final double THROW_UP_BASE           = 0.28D;
    private static final double THROW_UP_RATIO          = 0.05D;
    private static final double THROW_UP_MAX_BONUS      = 0.22D;
    /**
     * Ticks after a throw during which tickThrownImpact keeps watching for an impact; once they
     * pass, the record is dropped with no damage.
     */
    private static final int    THROW_IMPACT_WINDOW_TICKS = 35;
    /**
     * Ticks after the throw mark before an impact may register, so contact during the first few
     * ticks after launch does not trigger the hit.
     */
    private static final int    THROW_IMPACT_ARM_TICKS    = 4;
    /**
     * hardStop needs the previous tick's speed to be at least this value and the current speed to
     * fall to max(0.08, previous × 0.38).
     */
    private static final double THROW_IMPACT_MIN_SPEED    = 0.28D;
    private static final double THROW_IMPACT_SPEED_DROP   = 0.38D;
    /**
     * Base throw damage is 25 plus 10% of the grabber's strengthValue; the multipliers below are
     * fractions of that base.
     */
    private static final double THROW_DAMAGE_STR_SCALE    = 0.10D;   // scaled by grabber effective STR
    private static final double THROW_DAMAGE_BASE         = 25.0D;
    /**
     * The release hit dealt as the throw starts is 10% of base plus any ratio bonus; an impact hit
     * uses 16% plus ratio and speed bonuses.
     */
    private static final double THROW_RELEASE_DAMAGE_MULT = 0.10D;
    private static final double THROW_IMPACT_DAMAGE_MULT  = 0.16D;
    /**
     * The ratio bonus adds 0.025 per point of ratio above 1, capped at 0.18; ratio 3 adds 0.05.
     */
    private static final double THROW_RATIO_DAMAGE_BONUS  = 0.025D;
    private static final double THROW_RATIO_DAMAGE_BONUS_MAX = 0.18D;
    /**
     * Length of the slam window that each throw opens on the grappler.
     */
    private static final int    THROW_COMBO_WINDOW_TICKS  = 14;
    private static final double SMASH_DAMAGE_MULT         = 0.18D;
    /**
     * performSmashFollowup converts this into extra stored ratio (0.08 / 0.025 = 3.2), so the
     * later impact's ratio bonus rises by 0.08 before its cap.
     */
    private static final double SMASH_IMPACT_DAMAGE_BONUS = 0.08D;
    private static final double SMASH_DOWN_FORCE          = 1.35D;
    private static final double SMASH_FORWARD_FORCE       = 0.42D;
    /**
     * The grappler is moved this far behind the target, measured back along the horizontal part of
     * the slam direction.
     */
    private static final double SMASH_VANISH_DISTANCE     = 1.35D;

    // -------------------------
    // Movement lock / smoothing
    // -------------------------
    private static final double HOLD_PULL_XZ           = 0.58;      // horizontal pull toward the hold point
    private static final double HOLD_PULL_Y            = 0.48;      // vertical pull toward the hold point
    private static final double HOLD_MAX_XZ            = 1.20;      // horizontal speed ceiling
    private static final double HOLD_MAX_Y             = 0.95;      // vertical speed ceiling
    /**
     * Weight given to the wanted velocity in blend; 0.78 keeps 22% of the damped current motion.
     */
    private static final double HOLD_BLEND             = 0.78;      // blend into held position
    private static final double HOLD_NEAR_DAMP         = 0.30;      // settling when close to hold point


    /**
     * tickPair spawns the hold particles when the server tick is a multiple of this value.
     */
    private static final int HOLD_INDICATOR_INTERVAL = 5;
    // -------------------------
    // Timing
    // -------------------------
    private static final int MIN_DURATION_TICKS         = 15;
    /**
     * Hold-length bounds; durationFromRatio and the script start both clamp into 15..60 ticks.
     */
    private static final int MAX_DURATION_TICKS         = 60;
    private static final int HOLD_COOLDOWN_TICKS        = 60;
    private static final int THROW_COOLDOWN_TICKS       = 70;
    private static final int SLAM_COOLDOWN_TICKS        = 90;
    private static final int COOLDOWN_TICKS             = 60;   // hold cooldown alias
    /**
     * tickPair drains ki from both sides at most once per this many ticks.
     */
    private static final int KI_DRAIN_INTERVAL_TICKS    = 10;

    // -------------------------
    // Combat interactions
    // -------------------------
    private static final float  GRAPPLE_DAMAGE_MULT     = 0.55F;   // partner cannot punch freely
    /**
     * Extra factors for a grappled attacker: a live ratio of at least 2 applies 0.60, at least 4
     * applies 0.20, and at least 5 cancels the hit.
     */
    private static final float  RETALIATE_MID_MULT      = 0.60F;
    private static final float  RETALIATE_HEAVY_MULT    = 0.20F;

    // -------------------------
    // Jump suppression
    // -------------------------
    private static final double JUMP_ASCENT_DAMP        = 0.90D;

    // Multiplier jump needed for a burst break
    private static final double KAIOKEN_BREAK_MULTI_RATIO = 1.15D;
    /**
     * A grappler's multiplier break triggers when the live multiplier reaches max(1.25, start ×
     * 1.15); from a start of 2.0 that threshold is 2.3.
     */
    private static final double KAIOKEN_BREAK_MULTI_MIN   = 1.25D;

    // -------------------------
    // Move slow modifier
    // -------------------------
    private static final UUID MOVE_SLOW_UUID =
            UUID.fromString("2f79a9a0-1f28-43ae-bef4-c818cd6f067b");
    /**
     * The fixed UUID and name let ensureMoveSlowModifier find and remove its own modifier without
     * touching any other.
     */
    private static final String MOVE_SLOW_NAME = "HexGrappleMoveSlow";
    /**
     * Applied with operation 2, this scales the attribute's final value by 1 − 0.35 = 0.65.
     */
    private static final double MOVE_SLOW_MULT = -0.35;

    // -------------------------
    // Reflected DBC state keys
    // -------------------------
    private static final String DBC_KI_CUR_KEY       = "jrmcEnrgy";
    private static final String DBC_KI_CUR_KEY_ALT   = "jrmcEnrgyCur";
    private static final String DBC_KI_CUR_KEY_C     = "jrmcEnrgyc";
    private static final String DBC_KI_CUR_KEY_K     = "jrmcKi";
    private static final String DBC_KI_CUR_KEY_K2    = "jrmcKiCur";
    private static final String DBC_KI_CUR_KEY_K3    = "jrmcKiC";

    private static final String DBC_KI_MAX_KEY       = "jrmcEnrgyF";
    private static final String DBC_KI_MAX_KEY_ALT   = "jrmcEnrgyMax";
    private static final String DBC_KI_MAX_KEY_M     = "jrmcEnrgyM";
    private static final String DBC_KI_MAX_KEY_F     = "jrmcKiF";
    private static final String DBC_KI_MAX_KEY_MAX   = "jrmcKiMax";
    private static final String DBC_KI_MAX_KEY_KM    = "jrmcKiM";

    private static final String DBC_STATE_KEY        = "jrmcState";
    private static final String DBC_SPECIAL_KEY      = "jrmcSE";
    private static final String DBC_SPECIAL_KEY_UC   = "JRMCSE";
    private static final String DBC_SPECIAL_KEY_LC   = "jrmcse";

    private static final String DBC_BODY_KEY       = "jrmcBdy";
    private static final String DBC_BODY_KEY_ALT   = "jrmcBody";
    private static final String DBC_BODY_KEY_ALT2  = "jrmcBdyCur";
    private static final String DBC_BODY_KEY_ALT3  = "jrmcBodyCur";

    /**
     * Candidate keys tried in order by getKiCurSafe and setKiCurSafe; the first one that yields a
     * value wins.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[] {
        DBC_KI_CUR_KEY, DBC_KI_CUR_KEY_ALT, DBC_KI_CUR_KEY_C,
        DBC_KI_CUR_KEY_K, DBC_KI_CUR_KEY_K2, DBC_KI_CUR_KEY_K3
    };
    /**
     * Max-ki candidates tried in order by getKiMaxSafe; only a positive value counts.
     */
    private static final String[] DBC_KI_MAX_KEYS = new String[] {
        DBC_KI_MAX_KEY, DBC_KI_MAX_KEY_ALT, DBC_KI_MAX_KEY_M,
        DBC_KI_MAX_KEY_F, DBC_KI_MAX_KEY_MAX, DBC_KI_MAX_KEY_KM
    };
    private static final String[] DBC_STATE_KEYS = new String[] {
        DBC_STATE_KEY
    };

    /**
     * Special-state keys read by readSpecialStateSafe; the first string present is parsed for a
     * kaioken rank.
     */
    private static final String[] DBC_SPECIAL_KEYS = new String[] {
        DBC_SPECIAL_KEY, DBC_SPECIAL_KEY_UC, DBC_SPECIAL_KEY_LC
    };
    /**
     * Body keys. dealDbcBodyDamage reads the first one present in root data, then in the persisted
     * compound, and writes back to that same key.
     */
    private static final String[] DBC_BODY_KEYS = new String[] {
            DBC_BODY_KEY, DBC_BODY_KEY_ALT, DBC_BODY_KEY_ALT2, DBC_BODY_KEY_ALT3
        };
    /**
     * Reflection cache for the external static getInt/setInt pair. lookedUpJrm is set before the
     * search, so a failed search is not repeated and both methods stay null.
     */
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;
    private static Method jrmSetInt = null;

    public HexGrappleController() {
        debug("controller constructed / event bus registration instance created");
    }

    // =========================================================
    // Script-bridge start API
    // =========================================================

    public static boolean tryStartScriptGrapple(EntityLivingBase grappler,
                                                EntityLivingBase target,
                                                int durationTicks,
                                                double ratioOverride,
                                                boolean stampCooldown) {
        // Starts a pair between any two living entities, applying the same skill and hand gates as
        // for players but with no target search and no chat.
        if (grappler == null || target == null) return false;
        if (grappler.field_70170_p == null || grappler.field_70170_p.field_72995_K) return false;
        // The skill and hand gates apply only when the grappler is a player; non-player grapplers
        // skip them.
        if (grappler instanceof EntityPlayer
                && !HexSkillNBT.requireGrappleHold((EntityPlayer) grappler, true)) {
            return false;
        }
        if (grappler instanceof EntityPlayer
                && !GrappleHandGate.canUsePlayerGrapple((EntityPlayer) grappler)) {
            return false;
        }
        if (grappler == target || grappler.field_70128_L || target.field_70128_L) return false;
        if (target.field_70170_p != grappler.field_70170_p) return false;
        // Neither side may already be in a pair, so a start does not overwrite an existing grapple
        // record.
        if (isActive(grappler.getEntityData()) || isActive(target.getEntityData())) return false;

        long now = serverNow(grappler.field_70170_p);
        NBTTagCompound d = grappler.getEntityData();
        // Here stampCooldown decides whether an unexpired hold cooldown blocks the start; false
        // skips that check entirely.
        if (stampCooldown && !cooldownReady(d, TAG_HOLD_COOLDOWN_END, now)) return false;

        // A positive ratioOverride replaces the strength comparison; zero or a negative value
        // falls back to strengthRatio.
        double ratio = ratioOverride > 0.0D ? ratioOverride : strengthRatio(grappler, target);
        // An explicit duration also goes through the clamp below, so 100 becomes 60 and 5 becomes
        // 15.
        int hold = durationTicks > 0 ? durationTicks : durationFromRatio(ratio);
        if (hold < MIN_DURATION_TICKS) hold = MIN_DURATION_TICKS;
        if (hold > MAX_DURATION_TICKS) hold = MAX_DURATION_TICKS;

        // Non-player sides record state 0, multiplier 1 and rank 0, and applyState drops these
        // tags for non-players anyway.
        int grapplerState = grappler instanceof EntityPlayer ? readStateSafe((EntityPlayer) grappler) : 0;
        double grapplerMulti = grappler instanceof EntityPlayer ? readMultiSafe((EntityPlayer) grappler) : 1.0D;
        int grapplerKaioken = grappler instanceof EntityPlayer ? readKaiokenRankSafe((EntityPlayer) grappler) : 0;
        int targetState = target instanceof EntityPlayer ? readStateSafe((EntityPlayer) target) : 0;
        double targetMulti = target instanceof EntityPlayer ? readMultiSafe((EntityPlayer) target) : 1.0D;
        int targetKaioken = target instanceof EntityPlayer ? readKaiokenRankSafe((EntityPlayer) target) : 0;

        // Both records share one end tick and one ratio. Each side names the other as its partner,
        // which isValidPair later checks in both directions.
        applyState(grappler, ROLE_GRAPPLER, target, now + hold, ratio, grapplerState, grapplerMulti, grapplerKaioken);
        applyState(target, ROLE_GRAPPLED, grappler, now + hold, ratio, targetState, targetMulti, targetKaioken);
        ensureMoveSlowModifier(grappler, true);
        ensureMoveSlowModifier(target, true);
        playGrabSound(grappler, target);
        emitHoldIndicator(target);
        syncGrappleHud(grappler, HUD_HOLD_WINDOW, hold, hold);
        syncGrappleHud(target, HUD_HOLD_WINDOW, hold, hold);

        debug("script grapple started: " + entityLabel(grappler) + " -> " + entityLabel(target));
        return true;
    }

    /**
     * Convenience form: the ratio comes from strength, the duration from the ratio, and there is
     * no cooldown check.
     */
    public static boolean tryStartScriptGrapple(EntityLivingBase grappler, EntityLivingBase target) {
        return tryStartScriptGrapple(grappler, target, 0, -1.0D, false);
    }

    /**
     * Ends whichever pair the entity belongs to, working out the grappler from its role tag. When
     * stampCooldown is true, only the grappler side gets a hold cooldown.
     */
    public static void endScriptGrapple(EntityLivingBase living, boolean stampCooldown) {
        if (living == null || living.field_70170_p == null) return;
        EntityLivingBase partner = resolvePartner(living);
        // If the role tag is missing or grappled, the resolved partner is taken as the grappler; a
        // null partner then leaves only this entity to be cleared.
        EntityLivingBase grappler = ROLE_GRAPPLER.equals(living.getEntityData().func_74779_i(TAG_ROLE)) ? living : partner;
        EntityLivingBase target = living == grappler ? partner : living;
        endPair(grappler, target, serverNow(living.field_70170_p), stampCooldown);
    }

    /**
     * True while the entity's active flag is set, whichever role it holds.
     */
    public static boolean isScriptGrappling(EntityLivingBase living) {
        return living != null && isActive(living.getEntityData());
    }

    /**
     * Player-initiated grab: validates the player, picks a target in front of them and writes the
     * pair, replying in chat on most refusals.
     */
    public static boolean tryStartGrapple(EntityPlayerMP grappler) {
        if (grappler == null || grappler.field_70170_p == null || grappler.field_70170_p.field_72995_K) {
            debug("start rejected: bad world/player context");
            return false;
        }
        if (grappler.field_70128_L) {
            debug("start rejected: player dead " + entityLabel(grappler));
            return false;
        }

        if (!HexSkillNBT.requireGrappleHold(grappler, true)) {
            debug("start rejected: GrappleHold locked for " + entityLabel(grappler));
            return false;
        }

        if (!GrappleHandGate.canUsePlayerGrapple(grappler)) {
            debug("start rejected: weapon held by " + entityLabel(grappler));
            sendStatus(grappler, "§cGrapple requires an empty or non-weapon hand§7. Your weapon controls stay reserved for sword skills.");
            return false;
        }

        debug("start requested by " + entityLabel(grappler));
        // Any pending slam window is cancelled before the checks, so pressing grab after a throw
        // gives up the follow-up even if the grab is refused.
        clearComboState(grappler);

        NBTTagCompound d = grappler.getEntityData();
        long now = serverNow(grappler.field_70170_p);

        // The active check runs before the cooldown check, so a player already holding sees the
        // throw hint rather than a cooldown message.
        if (isActive(d)) {
            debug("start rejected: already active for " + entityLabel(grappler));
            sendStatus(grappler, "§eAlready grappling§7. Release §fShift+MMB§7 / §fShift+RMB§7 / §fShift+R§7 to throw.");
            return false;
        }

        if (!cooldownReady(d, TAG_HOLD_COOLDOWN_END, now)) {
            long left = cooldownTicksLeft(d, TAG_HOLD_COOLDOWN_END, now);
            // Converts ticks to seconds at 20 ticks per second; 45 ticks left shows as 2.3s
            // because formatOneDecimal rounds 22.5 up.
            double leftSec = left / 20.0D;
            debug("hold rejected: cooldown " + formatOneDecimal(leftSec) + "s for " + entityLabel(grappler));
            // The HUD gets the remaining ticks, with COOLDOWN_TICKS as the bar maximum.
            syncGrappleHud(grappler, HUD_HOLD_COOLDOWN, (int) left, COOLDOWN_TICKS);
            sendStatus(grappler, "§cGrapple Hold cooldown§7 for §f" + formatOneDecimal(leftSec) + "s§7.");
            return false;
        }

        EntityLivingBase target = findBestTarget(grappler);
        if (target == null) {
            debug("start rejected: no valid target for " + entityLabel(grappler));
            sendStatus(grappler, "§cNo valid target§7 in front of you. Aim at a player, mob, NPC, or DBC entity.");
            return false;
        }

        if (isActive(target.getEntityData())) {
            debug("start rejected: target already active " + entityLabel(target));
            sendStatus(grappler, "§eTarget is already grappled§7.");
            return false;
        }

        // Duration grows with how far the grabber out-muscles the target: ratio 1.4 gives 44
        // ticks, and 2.0 or more gives 60.
        double ratio = strengthRatio(grappler, target);
        int durationTicks = durationFromRatio(ratio);
        long end = now + durationTicks;
        int grapplerState = readStateSafe(grappler);
        double grapplerMulti = readMultiSafe(grappler);
        int grapplerKaioken = readKaiokenRankSafe(grappler);
        int targetState = target instanceof EntityPlayer ? readStateSafe((EntityPlayer) target) : 0;
        double targetMulti = target instanceof EntityPlayer ? readMultiSafe((EntityPlayer) target) : 1.0;
        int targetKaioken = target instanceof EntityPlayer ? readKaiokenRankSafe((EntityPlayer) target) : 0;

        applyState(grappler, ROLE_GRAPPLER, target, end, ratio, grapplerState, grapplerMulti, grapplerKaioken);
        applyState(target, ROLE_GRAPPLED, grappler, end, ratio, targetState, targetMulti, targetKaioken);
        ensureMoveSlowModifier(grappler, true);
        ensureMoveSlowModifier(target, true);

        // Pulls the target toward the hold point at once instead of waiting for the next tickPair.
        moveHeldTarget(grappler, target);
        emitGrabBurst(target);
        emitGrabBurst(grappler);
        playGrabSound(grappler, target);
        syncGrappleHud(grappler, HUD_HOLD_WINDOW, durationTicks, durationTicks);
        syncGrappleHud(target, HUD_HOLD_WINDOW, durationTicks, durationTicks);

        debug("start success: " + entityLabel(grappler) + " grabbed " + entityLabel(target)
                + " ratio=" + formatOneDecimal(ratio) + " durationTicks=" + durationTicks);

        sendStatus(grappler, "§aGrabbed §f" + target.func_70005_c_() + "§a [§f" + shortType(target) + "§a]§7. Release §fShift+MMB§7 / §fShift+RMB§7 / §fShift+R§7 to throw.");

        return true;
    }

    /**
     * Alias of tryStartGrapple.
     */
    public static boolean tryStartGrappleHold(EntityPlayerMP grappler) {
        return tryStartGrapple(grappler);
    }

    /**
     * Throws along the grappler's own direction, because a null direction makes sanitizeThrowLook
     * fall back to it.
     */
    public static boolean tryThrowGrapple(EntityPlayerMP grappler) {
        return tryThrowGrapple(grappler, null);
    }

    /**
     * Throws along a direction supplied by the caller; sanitizeThrowLook normalizes it and falls
     * back to the grappler's direction if it is non-finite or near zero.
     */
    public static boolean tryThrowGrapple(EntityPlayerMP grappler, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(grappler, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    /**
     * Shared throw path for players and scripts. Release damage, launch velocity, impact mark,
     * slam window and throw cooldown all run while the pair records still exist, and endPair runs
     * last.
     */
    private static boolean tryThrowGrapple(EntityLivingBase grappler, Vec3 throwLook) {
        if (grappler == null || grappler.field_70170_p == null || grappler.field_70170_p.field_72995_K) {
            debug("throw rejected: bad world/player context");
            return false;
        }

        debug("throw requested by " + entityLabel(grappler));

        NBTTagCompound d = grappler.getEntityData();
        if (!isActive(d) || !ROLE_GRAPPLER.equals(d.func_74779_i(TAG_ROLE))) {
            debug("throw ignored: no active grapple for " + entityLabel(grappler));
            return false;
        }

        // The skill lock is checked only after an active grappler role is confirmed, so a throw
        // press without a hold returns with no chat line.
        if (grappler instanceof EntityPlayer
                && !HexSkillNBT.requireGrappleThrow((EntityPlayer) grappler, true)) {
            debug("throw rejected: GrappleThrow locked for " + entityLabel(grappler));
            return false;
        }

        long now = serverNow(grappler.field_70170_p);
        // A throw-cooldown refusal keeps the pair intact, so the hold continues until it times out
        // or a later throw succeeds.
        if (!cooldownReady(d, TAG_THROW_COOLDOWN_END, now)) {
            long left = cooldownTicksLeft(d, TAG_THROW_COOLDOWN_END, now);
            syncGrappleHud(grappler, HUD_THROW_COOLDOWN, (int) left, THROW_COOLDOWN_TICKS);
            if (grappler instanceof EntityPlayer) {
                sendStatus((EntityPlayer) grappler, "§cGrapple Throw cooldown§7 for §f" + formatOneDecimal(left / 20.0D) + "s§7.");
            }
            return false;
        }

        EntityLivingBase target = resolvePartner(grappler);
        // A broken pair found at throw time is cleaned up with the hold cooldown stamped, and the
        // call reports failure.
        if (!isValidPair(grappler, target)) {
            debug("throw fallback end: invalid pair for " + entityLabel(grappler));
            endPair(grappler, target, now, true);
            if (grappler instanceof EntityPlayer) sendStatus((EntityPlayer) grappler, "§7Grapple ended.");
            return false;
        }

        // The name is captured before the damage and the teardown, so the final chat line still
        // has it.
        String targetName = target.func_70005_c_();
        int releaseDamage = applyThrowReleaseDamage(grappler, target);
        throwHeldTarget(grappler, target, throwLook);
        // Marked after throwHeldTarget, so TAG_THROWN_LAST_SPEED starts from the launch speed,
        // which hardStop uses as its first baseline.
        markThrownForImpact(grappler, target, serverNow(grappler.field_70170_p));
        // The slam window pointing at this target is stored on the grappler's data, so it survives
        // the endPair below.
        markThrowComboWindow(grappler, target, serverNow(grappler.field_70170_p));
        stampCooldown(grappler, TAG_THROW_COOLDOWN_END, now + THROW_COOLDOWN_TICKS, HUD_THROW_COOLDOWN, THROW_COOLDOWN_TICKS);
        emitThrowBurst(target);
        playThrowSound(grappler, target);
        if (releaseDamage > 0 && grappler instanceof EntityPlayer) {
            sendStatus((EntityPlayer) grappler, "§7Throw pressure dealt §f" + releaseDamage + "§7 Body/HP damage.");
        }

        debug("throw success: " + entityLabel(grappler) + " threw " + entityLabel(target));
        // The grappler gets the hold cooldown. The target's active flag is cleared, which routes
        // its later updates to tickThrownImpact.
        endPair(grappler, target, now, true);
        if (grappler instanceof EntityPlayer) {
            sendStatus((EntityPlayer) grappler, "§bThrew §f" + targetName + "§b.");
        }

        return true;
    }

    /**
     * Release and throw are the same action here.
     */
    public static boolean tryReleaseGrapple(EntityPlayerMP grappler) {
        return tryThrowGrapple(grappler);
    }

    public static boolean tryReleaseGrapple(EntityPlayerMP grappler, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(grappler, lookX, lookY, lookZ);
    }

    /**
     * Script counterpart that takes an explicit direction; non-player grapplers get no chat lines.
     */
    public static boolean tryThrowScriptGrapple(EntityLivingBase grappler, double lookX, double lookY, double lookZ) {
        return tryThrowGrapple(grappler, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    public static boolean tryThrowScriptGrapple(EntityLivingBase grappler) {
        return tryThrowGrapple(grappler, null);
    }

    /**
     * Slams along the grappler's own direction.
     */
    public static boolean trySlamAttack(EntityPlayerMP grappler) {
        return trySlamAttack(grappler, null);
    }

    public static boolean trySlamAttack(EntityPlayerMP grappler, double lookX, double lookY, double lookZ) {
        return trySlamAttack(grappler, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    /**
     * Shared slam path. It needs a live, unexpired, unused slam window whose target is still alive
     * in the same world, then the slam skill unlock and an expired slam cooldown. The window is
     * consumed before the smash, so a repeated request finds nothing pending.
     */
    private static boolean trySlamAttack(EntityLivingBase grappler, Vec3 requestedLook) {
        if (grappler == null || grappler.field_70170_p == null || grappler.field_70170_p.field_72995_K) {
            debug("slam rejected: bad world/player context");
            return false;
        }

        NBTTagCompound d = grappler.getEntityData();
        long now = serverNow(grappler.field_70170_p);

        if (!d.func_74767_n(TAG_COMBO_ACTIVE) || d.func_74767_n(TAG_COMBO_USED)) {
            debug("slam ignored: no pending combo for " + entityLabel(grappler));
            return false;
        }

        long expire = d.func_74763_f(TAG_COMBO_EXPIRE);
        // A zero or missing expiry counts as expired. In either case the stale window is cleared,
        // so later calls fail at the first check.
        if (expire <= 0L || now > expire) {
            // Players and other entities use separate clear methods that remove the same tags.
            if (grappler instanceof EntityPlayer) {
                clearComboState((EntityPlayer) grappler);
            } else {
                clearComboStateGeneric(grappler);
            }
            debug("slam ignored: combo window expired for " + entityLabel(grappler));
            return false;
        }

        EntityLivingBase target = resolveComboTarget(grappler);
        if (target == null || target.field_70128_L || target.field_70170_p != grappler.field_70170_p) {
            if (grappler instanceof EntityPlayer) {
                clearComboState((EntityPlayer) grappler);
            } else {
                clearComboStateGeneric(grappler);
            }
            debug("slam ignored: combo target missing for " + entityLabel(grappler));
            return false;
        }

        // Lock and cooldown refusals leave the window in place, so the slam can still be retried
        // before it expires.
        if (grappler instanceof EntityPlayer
                && !HexSkillNBT.requireGrappleSlam((EntityPlayer) grappler, true)) {
            debug("slam rejected: GrappleSlam locked for " + entityLabel(grappler));
            return false;
        }

        if (!cooldownReady(d, TAG_SLAM_COOLDOWN_END, now)) {
            long left = cooldownTicksLeft(d, TAG_SLAM_COOLDOWN_END, now);
            syncGrappleHud(grappler, HUD_SLAM_COOLDOWN, (int) left, SLAM_COOLDOWN_TICKS);
            if (grappler instanceof EntityPlayer) {
                sendStatus((EntityPlayer) grappler, "§cGrapple Slam cooldown§7 for §f" + formatOneDecimal(left / 20.0D) + "s§7.");
            }
            return false;
        }

        // The window is flagged used and then cleared; after clearComboState, the missing
        // TAG_COMBO_ACTIVE is what blocks a second slam.
        d.func_74757_a(TAG_COMBO_USED, true);
        if (grappler instanceof EntityPlayer) {
            clearComboState((EntityPlayer) grappler);
        } else {
            clearComboStateGeneric(grappler);
        }
        performSmashFollowup(grappler, target, requestedLook);
        stampCooldown(grappler, TAG_SLAM_COOLDOWN_END, now + SLAM_COOLDOWN_TICKS, HUD_SLAM_COOLDOWN, SLAM_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Alias of trySlamAttack.
     */
    public static boolean trySmashFollowup(EntityPlayerMP grappler) {
        return trySlamAttack(grappler);
    }

    public static boolean trySmashFollowup(EntityPlayerMP grappler, double lookX, double lookY, double lookZ) {
        return trySlamAttack(grappler, lookX, lookY, lookZ);
    }

    /**
     * Script slam along a caller-supplied direction.
     */
    public static boolean trySlamScriptAttack(EntityLivingBase grappler, double lookX, double lookY, double lookZ) {
        return trySlamAttack(grappler, Vec3.func_72443_a(lookX, lookY, lookZ));
    }

    /**
     * Script slam along the grappler's own direction.
     */
    public static boolean trySlamScriptAttack(EntityLivingBase grappler) {
        return trySlamAttack(grappler, null);
    }

    // =========================================================
    // Tick processing
    // =========================================================

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        // Runs for every living entity on each update, so paired sides, unpaired entities and
        // thrown targets all pass through here.
        if (event == null || event.entityLiving == null) return;

        EntityLivingBase living = event.entityLiving;
        World w = living.field_70170_p;
        if (w == null || w.field_72995_K) return;

        NBTTagCompound d = living.getEntityData();
        boolean active = isActive(d);

        // Runs every update with the current active flag, so a slow modifier left on an entity
        // whose record was cleared elsewhere is removed here.
        ensureMoveSlowModifier(living, active);

        // Inactive entities only need the thrown-impact check, which returns at once unless a
        // throw record exists.
        if (!active) {
            tickThrownImpact(living, serverNow(w));
            return;
        }

        // suppress jumping on both sides while grappled
        dampJump(living);

        // only process once from grappler side
        if (!ROLE_GRAPPLER.equals(d.func_74779_i(TAG_ROLE))) {
            // A grappled entity whose partner is gone, inactive or pointing elsewhere clears its
            // own record with no cooldown; otherwise it waits for the grappler's update to move
            // it.
            EntityLivingBase partner = resolvePartner(living);
            if (partner == null || !isActive(partner.getEntityData()) || !samePartner(living, partner)) {
                clearState(living, 0L);
            }
            return;
        }

        // Only the grappler side reaches tickPair, so the pair logic runs once per grappler
        // update.
        tickPair(living, serverNow(w));
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Scales melee-like hits exchanged between the two members of one active pair; hits from
        // or on anyone else pass through unchanged.
        if (event == null || event.entityLiving == null || event.source == null) return;

        EntityLivingBase victim = event.entityLiving;
        if (victim.field_70170_p == null || victim.field_70170_p.field_72995_K) return;

        EntityLivingBase attacker = resolveAttackingLiving(event.source);
        if (attacker == null || attacker == victim) return;

        if (!isDirectMeleeLike(event.source, attacker)) return;
        if (!areActiveGrapplePair(attacker, victim)) return;

        // Hits between the two sides are cut to 55% of their damage.
        float outgoingMult = GRAPPLE_DAMAGE_MULT;

        // The grappled side's hits weaken further the more the grappler out-muscles it
        if (isRole(attacker, ROLE_GRAPPLED)) {
            // The ratio is recomputed from live strength on each hit: 4.5 leaves 0.55 × 0.20 =
            // 0.11 of the damage, 3.0 leaves 0.55 × 0.60 = 0.33, and 5 or more cancels the hit.
            double liveRatio = strengthRatio(
                    resolveGrappler(attacker, victim),
                    resolveGrappled(attacker, victim)
            );

            if (liveRatio >= 5.0D) {
                event.ammount = 0.0F;
                return;
            } else if (liveRatio >= 4.0D) {
                outgoingMult *= RETALIATE_HEAVY_MULT;
            } else if (liveRatio >= 2.0D) {
                outgoingMult *= RETALIATE_MID_MULT;
            }
        }

        if (outgoingMult <= 0.0F) {
            event.ammount = 0.0F;
        } else {
            event.ammount *= outgoingMult;
        }
    }

    // =========================================================
    // Internal pair tick
    // =========================================================

    private static void tickPair(EntityLivingBase grappler, long now) {
        // Per-update driver for one pair, called only from the grappler's update. It validates the
        // pair, checks for a burst or form break, then the timeout, then moves the target and
        // drains ki when the drain is due.
        if (grappler == null || grappler.field_70170_p == null) return;

        EntityLivingBase target = resolvePartner(grappler);
        // Any broken link, whether a dead side, a world change, a cleared flag or a mismatched
        // partner, ends the pair with the grappler's hold cooldown.
        if (!isValidPair(grappler, target)) {
            endPair(grappler, target, now, true);
            return;
        }

        NBTTagCompound gData = grappler.getEntityData();
        NBTTagCompound tData = target.getEntityData();

        EntityPlayer burstPlayer = null;
        boolean burstWasGrappler = false;

        // Grappler breaks are checked first, so when both sides would trigger, the grappler is
        // reported as the breaker.
        if (grappler instanceof EntityPlayer && likelyGrapplerBurstBreak((EntityPlayer) grappler, gData)) {
            burstPlayer = (EntityPlayer) grappler;
            burstWasGrappler = true;
        } else if (target instanceof EntityPlayer && likelyGrappledFormBreak((EntityPlayer) target, tData)) {
            burstPlayer = (EntityPlayer) target;
        }

        if (burstPlayer != null) {
            debug("pair broken by burst/form change: " + entityLabel(burstPlayer));
            endPair(grappler, target, now, true);

            if (burstWasGrappler) {
                sendStatus(burstPlayer, "§7Grapple broken by your burst / Kaioken / form change.");
                if (target instanceof EntityPlayer) {
                    sendStatus((EntityPlayer) target, "§7Grapple broken by grappler burst / Kaioken / form change.");
                }
            } else {
                sendStatus(burstPlayer, "§7Grapple broken by form change.");
                if (grappler instanceof EntityPlayer) {
                    sendStatus((EntityPlayer) grappler, "§7Grapple broken by target form change.");
                }
            }
            return;
        }

        // An end of 0 never times out; otherwise the pair ends on the first tick at or past the
        // stored end.
        long end = gData.func_74763_f(TAG_END);
        if (end > 0L && now >= end) {
            debug("pair timed out: " + entityLabel(grappler) + " vs " + entityLabel(target));
            endPair(grappler, target, now, true);
            if (grappler instanceof EntityPlayer) sendStatus((EntityPlayer) grappler, "§7Grapple timed out.");
            return;
        }

        moveHeldTarget(grappler, target);

        // This uses the shared server clock, so indicators appear on ticks divisible by 5 rather
        // than every 5 ticks counted from the grab.
        if (now % HOLD_INDICATOR_INTERVAL == 0L) {
            emitHoldIndicator(target);
        }

        long lastDrain = gData.func_74763_f(TAG_LAST_DRAIN);
        // The drain is due when no drain has happened yet (0, as set by applyState) or 10 ticks
        // have passed. A player grappler pays 0.15% of max ki with a floor of 5, reduced as a
        // skill cost; a player target pays 0.25% with a floor of 8.
        if (lastDrain <= 0L || (now - lastDrain) >= KI_DRAIN_INTERVAL_TICKS) {
            if (grappler instanceof EntityPlayer) {
                drainKiSoft((EntityPlayer) grappler, 0.0015f, 5, true);
            }
            if (target instanceof EntityPlayer) {
                drainKiSoft((EntityPlayer) target, 0.0025f, 8, false);
            }
            // Both sides get the new drain time even when neither is a player, so the timer keeps
            // advancing for script pairs.
            gData.func_74772_a(TAG_LAST_DRAIN, now);
            tData.func_74772_a(TAG_LAST_DRAIN, now);
        }
    }

    // =========================================================
    // State helpers
    // =========================================================

    private static void applyState(EntityLivingBase entity,
                                   String role,
                                   EntityLivingBase partner,
                                   long end,
                                   double startRatio,
                                   int startState,
                                   double startMulti,
                                   int startKaioken) {
        // Writes one side's half of a pair record; the caller writes the other half with roles and
        // partners swapped.
        NBTTagCompound d = entity.getEntityData();
        d.func_74757_a(TAG_ACTIVE, true);
        d.func_74778_a(TAG_ROLE, role);
        d.func_74778_a(TAG_PARTNER_NAME, partner.func_70005_c_());
        d.func_74768_a(TAG_PARTNER_ID, partner.func_145782_y());
        d.func_74778_a(TAG_PARTNER_UUID, safeUuid(partner));
        d.func_74772_a(TAG_END, end);
        d.func_74780_a(TAG_START_RATIO, startRatio);
        d.func_74772_a(TAG_LAST_DRAIN, 0L);

        // Only players keep start-of-grab form data, with the multiplier floored at 1 and the rank
        // at 0. Leftover values on non-players are removed so they cannot feed a break check.
        if (entity instanceof EntityPlayer) {
            d.func_74768_a(TAG_START_STATE, startState);
            d.func_74780_a(TAG_START_MULTI, Math.max(1.0D, startMulti));
            d.func_74768_a(TAG_START_KAIOKEN, Math.max(0, startKaioken));
        } else {
            d.func_82580_o(TAG_START_STATE);
            d.func_82580_o(TAG_START_MULTI);
            d.func_82580_o(TAG_START_KAIOKEN);
        }
    }

    /**
     * Tears down both halves of a pair, either of which may be null. When stampCooldown is true,
     * only the grappler receives a hold cooldown of COOLDOWN_TICKS.
     */
    private static void endPair(EntityLivingBase grappler, EntityLivingBase target, long now, boolean stampCooldown) {
        if (grappler != null) clearState(grappler, stampCooldown ? (now + COOLDOWN_TICKS) : 0L);
        if (target != null) clearState(target, 0L);
    }

    /**
     * Removes every pair-record tag but leaves the thrown and slam-window tags. It then resets the
     * hold HUD, stamps or clears the hold-cooldown display, and drops the movement slow.
     */
    private static void clearState(EntityLivingBase living, long cooldownEnd) {
        if (living == null) return;

        NBTTagCompound d = living.getEntityData();
        d.func_82580_o(TAG_ACTIVE);
        d.func_82580_o(TAG_ROLE);
        d.func_82580_o(TAG_PARTNER_NAME);
        d.func_82580_o(TAG_PARTNER_ID);
        d.func_82580_o(TAG_PARTNER_UUID);
        d.func_82580_o(TAG_END);
        d.func_82580_o(TAG_START_RATIO);
        d.func_82580_o(TAG_START_STATE);
        d.func_82580_o(TAG_START_MULTI);
        d.func_82580_o(TAG_START_KAIOKEN);
        d.func_82580_o(TAG_LAST_DRAIN);

        syncGrappleHud(living, HUD_HOLD_WINDOW, 0, HOLD_COOLDOWN_TICKS);

        if (cooldownEnd > 0L) {
            stampCooldown(living, TAG_HOLD_COOLDOWN_END, cooldownEnd, HUD_HOLD_COOLDOWN, HOLD_COOLDOWN_TICKS);
        } else {
            syncGrappleHud(living, HUD_HOLD_COOLDOWN, 0, HOLD_COOLDOWN_TICKS);
        }

        removeMoveSlowModifier(living);
    }

    /**
     * Sends a HUD state packet to EntityPlayerMP targets only, with remaining floored at 0 and max
     * at 1; any send failure is swallowed.
     */
    private static void syncGrappleHud(EntityLivingBase living, String state, int remaining, int max) {
        if (!(living instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(
                        new PacketGrappleHudSync(state, Math.max(0, remaining), Math.max(1, max)),
                        (EntityPlayerMP) living
                );
            }
        } catch (Throwable ignored) {}
    }

    // =========================================================
    // Target acquisition / validation
    // =========================================================

    private static EntityLivingBase findBestTarget(EntityPlayerMP grappler) {
        // Picks a grab target within 5 blocks. Any candidate hit by the look ray beats all others,
        // nearest hit first; failing that, the best-scoring candidate roughly in front wins.
        if (grappler == null || grappler.field_70170_p == null) return null;

        Vec3 look = grappler.func_70040_Z();
        // Straight +Z is used when no direction is returned.
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);

        Vec3 eye = eyePos(grappler);
        // The ray ends 5 blocks along the look direction from the eyes.
        Vec3 end = eye.func_72441_c(look.field_72450_a * ACTIVATE_RANGE, look.field_72448_b * ACTIVATE_RANGE, look.field_72449_c * ACTIVATE_RANGE);

        // The search box is the grappler's box stretched 5 blocks along the look and grown 1.75
        // sideways and 2.5 vertically, so it also holds fallback candidates off the ray.
        AxisAlignedBB box = grappler.field_70121_D
                .func_72321_a(look.field_72450_a * ACTIVATE_RANGE, look.field_72448_b * ACTIVATE_RANGE, look.field_72449_c * ACTIVATE_RANGE)
                .func_72314_b(1.75D, 2.5D, 1.75D);

        List list = grappler.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        if (list == null || list.isEmpty()) {
            debug("best target search found nothing: entity list empty");
            return null;
        }

        EntityLivingBase bestRay = null;
        double bestRayDistSq = Double.MAX_VALUE;

        EntityLivingBase bestFallback = null;
        double bestFallbackScore = -9999.0D;

        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;

            EntityLivingBase other = (EntityLivingBase) obj;
            if (!isTargetable(grappler, other)) continue;
            if (!grappler.func_70685_l(other)) continue;

            double ox = other.field_70165_t - grappler.field_70165_t;
            // The vertical offset runs from the grappler's eyes to the candidate's mid-height.
            double oy = (other.field_70163_u + other.field_70131_O * 0.5D) - (grappler.field_70163_u + grappler.func_70047_e());
            double oz = other.field_70161_v - grappler.field_70161_v;

            double distSq = ox * ox + oy * oy + oz * oz;
            // Zero distance and anything beyond 5 blocks are excluded, a sphere check inside the
            // box search.
            if (distSq <= 0.0D || distSq > ACTIVATE_RANGE_SQ) continue;

            AxisAlignedBB hitBox = other.field_70121_D.func_72314_b(TARGET_BOX_EXPAND, TARGET_BOX_EXPAND, TARGET_BOX_EXPAND);
            MovingObjectPosition mop = hitBox.func_72327_a(eye, end);
            // An eye inside the padded box counts as a hit at distance 0, so such a target wins
            // the ray pass; ties keep the first one found.
            if (mop == null && hitBox.func_72318_a(eye)) {
                mop = new MovingObjectPosition(0, 0, 0, 0, eye);
            }

            if (mop != null && mop.field_72307_f != null) {
                double rayDistSq = eye.func_72436_e(mop.field_72307_f);
                if (rayDistSq < bestRayDistSq) {
                    bestRayDistSq = rayDistSq;
                    bestRay = other;
                }
                continue;
            }

            // Fallback skips targets that are both farther away and off to the side
            double dist = Math.sqrt(distSq);
            // Guards against dividing by a near-zero distance, in which case the dot becomes 0.
            double invDist = dist > 1.0E-6 ? (1.0D / dist) : 0.0D;
            // Cosine between the look direction and the direction to the candidate.
            double dot = (look.field_72450_a * ox + look.field_72448_b * oy + look.field_72449_c * oz) * invDist;

            if (dist > 1.50D && dot < TARGET_FALLBACK_DOT) {
                continue;
            }

            // The score favours alignment over closeness: dot 0.9 at 3 blocks scores 0.9 × 2.75 +
            // 2 × 0.45 = 3.375, while dot 0.5 at 1 block scores 1.375 + 1.8 = 3.175.
            double score = dot * 2.75D + (ACTIVATE_RANGE - dist) * 0.45D;
            if (score > bestFallbackScore) {
                bestFallbackScore = score;
                bestFallback = other;
            }
        }

        if (bestRay != null) {
            debug("best target(ray)=" + entityLabel(bestRay) + " hitDist=" + formatTwoDecimals(Math.sqrt(bestRayDistSq)));
            return bestRay;
        }

        if (bestFallback != null) {
            debug("best target(fallback)=" + entityLabel(bestFallback) + " score=" + formatTwoDecimals(bestFallbackScore));
            return bestFallback;
        }

        debug("best target search found nothing after filtering");
        return null;
    }

    /**
     * Accepts any living entity other than the grappler that is not flagged field_70128_L, has
     * health above 0 and is not already in a pair.
     */
    private static boolean isTargetable(EntityPlayerMP grappler, EntityLivingBase other) {
        if (grappler == null || other == null) return false;
        if (other == grappler || other.field_70128_L) return false;
        if (other.func_110143_aJ() <= 0.0F) return false;
        if (other instanceof EntityPlayer) {
            EntityPlayer ep = (EntityPlayer) other;
            // no player-specific filtering
        }

        if (isActive(other.getEntityData())) return false;
        return true;
    }

    /**
     * A pair is valid only if both sides exist, neither is flagged field_70128_L, both share one
     * world, both are active with the grappler and grappled roles, and each names the other as
     * partner.
     */
    private static boolean isValidPair(EntityLivingBase grappler, EntityLivingBase target) {
        if (grappler == null || target == null) return false;
        if (grappler.field_70128_L || target.field_70128_L) return false;
        if (grappler.field_70170_p == null || target.field_70170_p == null) return false;
        if (grappler.field_70170_p != target.field_70170_p) return false;

        if (!isActive(grappler.getEntityData()) || !isActive(target.getEntityData())) return false;
        if (!ROLE_GRAPPLER.equals(grappler.getEntityData().func_74779_i(TAG_ROLE))) return false;
        if (!ROLE_GRAPPLED.equals(target.getEntityData().func_74779_i(TAG_ROLE))) return false;

        if (!samePartner(grappler, target)) return false;
        if (!samePartner(target, grappler)) return false;

        return true;
    }

    /**
     * Matches the stored partner by entity id first, then by a non-empty UUID string, then by a
     * non-empty name; any one match is enough.
     */
    private static boolean samePartner(Entity entity, Entity partner) {
        if (entity == null || partner == null) return false;
        NBTTagCompound d = entity.getEntityData();

        int id = d.func_74762_e(TAG_PARTNER_ID);
        if (partner.func_145782_y() == id) return true;

        String uuid = d.func_74779_i(TAG_PARTNER_UUID);
        String partnerUuid = safeUuid(partner);
        if (uuid != null && uuid.length() > 0 && uuid.equals(partnerUuid)) return true;

        String name = d.func_74779_i(TAG_PARTNER_NAME);
        if (name != null && name.length() > 0 && name.equals(partner.func_70005_c_())) return true;

        return false;
    }

    /**
     * Finds the stored partner by entity id, then by scanning the world's loaded entity list for a
     * matching UUID, then by player name, and returns null if all three fail. The name lookup only
     * finds players.
     */
    private static EntityLivingBase resolvePartner(EntityLivingBase living) {
        if (living == null || living.field_70170_p == null) return null;
        NBTTagCompound d = living.getEntityData();

        int id = d.func_74762_e(TAG_PARTNER_ID);
        // Id 0 is treated as unset and skipped.
        if (id != 0) {
            Entity e = living.field_70170_p.func_73045_a(id);
            if (e instanceof EntityLivingBase) return (EntityLivingBase) e;
        }

        String uuid = d.func_74779_i(TAG_PARTNER_UUID);
        if (uuid != null && uuid.length() > 0) {
            List loaded = living.field_70170_p.field_72996_f;
            if (loaded != null) {
                for (int i = 0; i < loaded.size(); i++) {
                    Object obj = loaded.get(i);
                    if (!(obj instanceof EntityLivingBase)) continue;
                    EntityLivingBase other = (EntityLivingBase) obj;
                    if (uuid.equals(safeUuid(other))) return other;
                }
            }
        }

        String name = d.func_74779_i(TAG_PARTNER_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer byName = living.field_70170_p.func_72924_a(name);
            if (byName != null) return byName;
        }

        return null;
    }

    // =========================================================
    // Damage / combat helpers
    // =========================================================

    private static EntityLivingBase resolveAttackingLiving(DamageSource source) {
        // Prefers the direct damaging entity when it is living, then the owner, and otherwise
        // returns null.
        if (source == null) return null;
        Entity direct = source.func_76364_f();
        if (direct instanceof EntityLivingBase) return (EntityLivingBase) direct;
        Entity owner = source.func_76346_g();
        if (owner instanceof EntityLivingBase) return (EntityLivingBase) owner;
        return null;
    }

    /**
     * Counts a hit as melee when the direct entity is the attacker itself or when the damage type
     * string is player or mob.
     */
    private static boolean isDirectMeleeLike(DamageSource source, EntityLivingBase attacker) {
        if (source == null || attacker == null) return false;
        Entity direct = source.func_76364_f();
        if (direct == attacker) return true;

        String type = source.field_76373_n;
        return "player".equals(type) || "mob".equals(type);
    }

    /**
     * Both sides must be active and name each other; roles are not checked.
     */
    private static boolean areActiveGrapplePair(EntityLivingBase a, EntityLivingBase b) {
        if (a == null || b == null) return false;
        if (!isActive(a.getEntityData()) || !isActive(b.getEntityData())) return false;
        return samePartner(a, b) && samePartner(b, a);
    }

    private static boolean isRole(EntityLivingBase living, String role) {
        return living != null && role.equals(living.getEntityData().func_74779_i(TAG_ROLE));
    }

    /**
     * Returns whichever argument holds the grappler role, defaulting to the first. resolveGrappled
     * mirrors this and defaults to the second, so with no roles set the ratio is first over
     * second.
     */
    private static EntityLivingBase resolveGrappler(EntityLivingBase a, EntityLivingBase b) {
        if (isRole(a, ROLE_GRAPPLER)) return a;
        if (isRole(b, ROLE_GRAPPLER)) return b;
        return a;
    }

    private static EntityLivingBase resolveGrappled(EntityLivingBase a, EntityLivingBase b) {
        if (isRole(a, ROLE_GRAPPLED)) return a;
        if (isRole(b, ROLE_GRAPPLED)) return b;
        return b;
    }

    // =========================================================
    // Burst / form-change break detection
    // =========================================================

    private static boolean likelyGrapplerBurstBreak(EntityPlayer grappler, NBTTagCompound d) {
        // The grappler breaks on a state change, a multiplier jump or a higher kaioken rank.
        return likelyBurstBreak(grappler, d, true, true);
    }

    private static boolean likelyGrappledFormBreak(EntityPlayer grappled, NBTTagCompound d) {
        // Support / target side breaks on real form changes only.
        return likelyBurstBreak(grappled, d, false, false);
    }

    /**
     * Compares live form readings with those saved at grab time. A state change counts only when
     * the live state is non-zero, so 2 to 0 does not break but 2 to 3 does. With a start
     * multiplier of 1, the multiplier test fires at 1.25.
     */
    private static boolean likelyBurstBreak(EntityPlayer player,
                                            NBTTagCompound d,
                                            boolean allowMultiBurst,
                                            boolean allowKaiokenBurst) {
        if (player == null || d == null) return false;

        int startState = d.func_74762_e(TAG_START_STATE);
        int liveState = readStateSafe(player);

        double startMulti = Math.max(1.0D, d.func_74769_h(TAG_START_MULTI));
        double liveMulti = readMultiSafe(player);

        int startKaioken = d.func_74762_e(TAG_START_KAIOKEN);
        int liveKaioken = readKaiokenRankSafe(player);

        boolean stateChanged = liveState != 0 && liveState != startState;
        boolean multiBurst = allowMultiBurst
                && (liveMulti >= Math.max(KAIOKEN_BREAK_MULTI_MIN, startMulti * KAIOKEN_BREAK_MULTI_RATIO));
        boolean kaiokenBurst = allowKaiokenBurst && (liveKaioken > startKaioken);

        return stateChanged || multiBurst || kaiokenBurst;
    }

    private static void applyTetherPull(EntityLivingBase a, EntityLivingBase b, double distSq) {
        if (a == null || b == null || distSq <= 0.0001D) return;

        double dist = Math.sqrt(distSq);
        if (dist <= TETHER_SOFT_DISTANCE) return;

        double nx = (b.field_70165_t - a.field_70165_t) / dist;
        double nz = (b.field_70161_v - a.field_70161_v) / dist;

        double pct = clamp01((dist - TETHER_SOFT_DISTANCE) / (TETHER_BREAK_DISTANCE - TETHER_SOFT_DISTANCE));
        double pull = TETHER_PULL * pct;

        if (canBePulled(a)) {
            a.func_70024_g(nx * pull, 0.0D, nz * pull);
            a.field_70133_I = true;
        }

        if (canBePulled(b)) {
            b.func_70024_g(-nx * pull, 0.0D, -nz * pull);
            b.field_70133_I = true;
        }
    }

    private static boolean canBePulled(EntityLivingBase living) {
        if (living == null) return false;
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            return !player.field_71075_bZ.field_75100_b;
        }
        return true;
    }

    /**
     * Cuts upward velocity by 10% on each update for both sides, so a jump starting at 0.42 is
     * down to 0.378 after one update. It is skipped for players whose field_71075_bZ has
     * field_75100_b set, and whenever func_70090_H or func_70058_J is true.
     */
    private static void dampJump(EntityLivingBase living) {
        if (living == null) return;
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            if (player.field_71075_bZ.field_75100_b) return;
        }
        if (living.func_70090_H() || living.func_70058_J()) return;

        if (living.field_70181_x > 0.0D) {
            living.field_70181_x *= JUMP_ASCENT_DAMP;
        }
    }

    // =========================================================
    // Movement modifier
    // =========================================================

    private static void ensureMoveSlowModifier(EntityLivingBase living, boolean active) {
        // Adds or removes the fixed-UUID slow modifier on the field_111263_d attribute to match
        // the active flag; adding is skipped when the modifier is already present.
        if (living == null) return;

        IAttributeInstance inst = living.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (inst == null) return;

        AttributeModifier existing = inst.func_111127_a(MOVE_SLOW_UUID);

        if (!active) {
            if (existing != null) inst.func_111124_b(existing);
            return;
        }

        if (existing != null) return;

        AttributeModifier modifier = new AttributeModifier(
                MOVE_SLOW_UUID,
                MOVE_SLOW_NAME,
                MOVE_SLOW_MULT,
                2
        );

        inst.func_111121_a(modifier);
    }

    /**
     * Unconditional removal, used by clearState.
     */
    private static void removeMoveSlowModifier(EntityLivingBase living) {
        if (living == null) return;
        IAttributeInstance inst = living.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (inst == null) return;
        AttributeModifier existing = inst.func_111127_a(MOVE_SLOW_UUID);
        if (existing != null) inst.func_111124_b(existing);
    }

    // =========================================================
    // Cooldowns / duration
    // =========================================================

    private static boolean isActive(NBTTagCompound data) {
        return data != null && data.func_74767_n(TAG_ACTIVE);
    }

    /**
     * Reads the stored end tick (for hold, the later of the two hold keys) and clamps it to at
     * most now plus the key's maximum, writing the clamp back. With now at 100, a throw end of 600
     * becomes 170. Null data or a null key counts as ready.
     */
    private static boolean cooldownReady(NBTTagCompound data, String key, long now) {
        if (data == null || key == null) return true;

        long end = data.func_74763_f(key);
        if (TAG_HOLD_COOLDOWN_END.equals(key)) {
            end = Math.max(end, data.func_74763_f(TAG_COOLDOWN_END));
        }

        int maxTicks = cooldownMaxForKey(key);
        if (maxTicks > 0 && end > now + maxTicks) {
            end = now + maxTicks;
            data.func_74772_a(key, end);
            if (TAG_HOLD_COOLDOWN_END.equals(key)) data.func_74772_a(TAG_COOLDOWN_END, end);
        }

        return now >= end;
    }

    /**
     * Applies the same clamp as cooldownReady to the remaining ticks, which are never negative; a
     * key with no maximum is returned unclamped.
     */
    private static long cooldownTicksLeft(NBTTagCompound data, String key, long now) {
        if (data == null || key == null) return 0L;

        long end = data.func_74763_f(key);
        if (TAG_HOLD_COOLDOWN_END.equals(key)) {
            end = Math.max(end, data.func_74763_f(TAG_COOLDOWN_END));
        }

        long left = Math.max(0L, end - now);
        int maxTicks = cooldownMaxForKey(key);
        if (maxTicks > 0 && left > maxTicks) {
            left = maxTicks;
            data.func_74772_a(key, now + left);
            if (TAG_HOLD_COOLDOWN_END.equals(key)) data.func_74772_a(TAG_COOLDOWN_END, now + left);
        }

        return left;
    }

    /**
     * Maximum cooldown length per key, where 0 means no clamp.
     */
    private static int cooldownMaxForKey(String key) {
        if (TAG_THROW_COOLDOWN_END.equals(key)) return THROW_COOLDOWN_TICKS;
        if (TAG_SLAM_COOLDOWN_END.equals(key)) return SLAM_COOLDOWN_TICKS;
        if (TAG_HOLD_COOLDOWN_END.equals(key) || TAG_COOLDOWN_END.equals(key)) return HOLD_COOLDOWN_TICKS;
        return 0;
    }

    /**
     * Writes an absolute end tick, ignored if not positive, and mirrors hold cooldowns into the
     * second hold key. It then tells the HUD the remaining ticks, at least 1.
     */
    private static void stampCooldown(EntityLivingBase living, String key, long end, String hudState, int maxTicks) {
        if (living == null || key == null || end <= 0L) return;

        NBTTagCompound d = living.getEntityData();
        d.func_74772_a(key, end);
        if (TAG_HOLD_COOLDOWN_END.equals(key)) {
            d.func_74772_a(TAG_COOLDOWN_END, end);
        }

        long now = living.field_70170_p == null ? 0L : serverNow(living.field_70170_p);
        int remaining = (int) Math.max(1L, end - now);
        syncGrappleHud(living, hudState, remaining, maxTicks);
    }

    /**
     * Returns the func_82737_E time of the dimension 0 world from DimensionManager when that world
     * is loaded, so cooldowns and expiries in every dimension share one clock. Otherwise it falls
     * back to the given world's time, or 0 with no world.
     */
    private static long serverNow(World world) {
        try {
            World ws0 = DimensionManager.getWorld(0);
            if (ws0 != null) return ws0.func_82737_E();
        } catch (Throwable ignored) {}
        return world == null ? 0L : world.func_82737_E();
    }

    /**
     * Maps the ratio to a hold length in steps: up to 1 gives 15, up to 1.25 gives 30, up to 1.5
     * gives 44, up to 1.75 gives 54, and above that 60. The final clamp keeps any result within
     * 15..60.
     */
    private static int durationFromRatio(double ratio) {
        int ticks;
        if (ratio <= 1.00D) {
            ticks = MIN_DURATION_TICKS;
        } else if (ratio <= 1.25D) {
            ticks = 30;
        } else if (ratio <= 1.50D) {
            ticks = 44;
        } else if (ratio <= 1.75D) {
            ticks = 54;
        } else {
            ticks = MAX_DURATION_TICKS;
        }

        if (ticks < MIN_DURATION_TICKS) ticks = MIN_DURATION_TICKS;
        if (ticks > MAX_DURATION_TICKS) ticks = MAX_DURATION_TICKS;
        return ticks;
    }

    // =========================================================
    // Held target placement
    // =========================================================

    private static void moveHeldTarget(EntityLivingBase grappler, EntityLivingBase target) {
        // Steers the held target toward a point ahead of the grappler on each update by blending
        // its velocity, not by setting its position.
        if (grappler == null || target == null) return;

        Vec3 look = grappler.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);

        // The hold point uses only the horizontal direction components, scaled by 1.95, so looking
        // straight down places it in the grappler's own column.
        double hx = grappler.field_70165_t + look.field_72450_a * HOLD_DISTANCE;
        // The vertical target is eye height minus 0.55 minus 18% of the target's height; a target
        // 1.8 tall is held 0.874 below eye level.
        double hy = grappler.field_70163_u + grappler.func_70047_e() - HOLD_HEIGHT - (target.field_70131_O * 0.18D);
        double hz = grappler.field_70161_v + look.field_72449_c * HOLD_DISTANCE;

        double dx = hx - target.field_70165_t;
        double dy = hy - target.field_70163_u;
        double dz = hz - target.field_70161_v;

        double distSq = dx * dx + dy * dy + dz * dz;

        target.field_70143_R = 0.0F;
        target.field_70160_al = true;

        // When func_70090_H or func_70058_J is true, vertical motion is first cut to 60%.
        if (target.func_70090_H() || target.func_70058_J()) {
            target.field_70181_x *= 0.60D;
        }

        // clamp horizontal motion before correction so corrections do not spike
        if (target.field_70159_w > HOLD_MAX_XZ) target.field_70159_w = HOLD_MAX_XZ;
        if (target.field_70159_w < -HOLD_MAX_XZ) target.field_70159_w = -HOLD_MAX_XZ;
        if (target.field_70179_y > HOLD_MAX_XZ) target.field_70179_y = HOLD_MAX_XZ;
        if (target.field_70179_y < -HOLD_MAX_XZ) target.field_70179_y = -HOLD_MAX_XZ;

        // Wanted velocity is 58% of the horizontal gap and 48% of the vertical gap, clamped to
        // ±1.20 and ±0.95.
        double wantX = clamp(dx * HOLD_PULL_XZ, -HOLD_MAX_XZ, HOLD_MAX_XZ);
        double wantY = clamp(dy * HOLD_PULL_Y, -HOLD_MAX_Y, HOLD_MAX_Y);
        double wantZ = clamp(dz * HOLD_PULL_XZ, -HOLD_MAX_XZ, HOLD_MAX_XZ);

        // give grounded targets a minimum lift toward the held point
        if (target.field_70122_E && dy > 0.15D) {
            wantY = Math.max(wantY, 0.24D);
        }

        // More than 3 blocks off, the wanted velocity is raised by 10% after clamping, so it can
        // exceed the clamp slightly until the final caps below.
        if (distSq > 9.0D) {
            // only a little extra catch-up if it falls behind
            wantX *= 1.10D;
            wantY *= 1.10D;
            wantZ *= 1.10D;
        }

        // Worked example: a current x speed of 0.2 damps to 0.17; for a 1-block gap the wanted
        // speed is 0.58, so the result is 0.17 × 0.22 + 0.58 × 0.78 ≈ 0.49.
        target.field_70159_w = blend(target.field_70159_w * 0.85D, wantX, HOLD_BLEND);
        target.field_70181_x = blend(target.field_70181_x * 0.82D, wantY, HOLD_BLEND);
        target.field_70179_y = blend(target.field_70179_y * 0.85D, wantZ, HOLD_BLEND);

        // Within about 0.45 blocks (0.20 squared distance), all motion is cut to 30% so the target
        // settles instead of overshooting.
        if (distSq < 0.20D) {
            target.field_70159_w *= HOLD_NEAR_DAMP;
            target.field_70181_x *= HOLD_NEAR_DAMP;
            target.field_70179_y *= HOLD_NEAR_DAMP;
        }

        // Final hard caps, applied after blending and damping.
        if (target.field_70181_x > 0.95D) target.field_70181_x = 0.95D;
        if (target.field_70181_x < -0.95D) target.field_70181_x = -0.95D;
        if (target.field_70159_w > 1.20D) target.field_70159_w = 1.20D;
        if (target.field_70159_w < -1.20D) target.field_70159_w = -1.20D;
        if (target.field_70179_y > 1.20D) target.field_70179_y = 1.20D;
        if (target.field_70179_y < -1.20D) target.field_70179_y = -1.20D;

        target.field_70133_I = true;
    }

    /**
     * Replaces the target's velocity with the unit throw direction times a power that grows by
     * 0.18 per ratio point above 1, capped at 0.80 extra. Below ratio 1 the power stays at the
     * 1.15 base.
     */
    private static void throwHeldTarget(EntityLivingBase grappler, EntityLivingBase target, Vec3 requestedLook) {
        if (grappler == null || target == null) return;

        Vec3 look = sanitizeThrowLook(grappler, requestedLook);
        double ratio = strengthRatio(grappler, target);

        double power = THROW_POWER_BASE
                + Math.min(THROW_POWER_MAX_BONUS, Math.max(0.0D, ratio - 1.0D) * THROW_POWER_RATIO);

        target.field_70159_w = look.field_72450_a * power;
        target.field_70181_x = look.field_72448_b * power;
        target.field_70179_y = look.field_72449_c * power;
        target.field_70133_I = true;

        debug("throw motion -> target=" + entityLabel(target)
                + " vx=" + formatOneDecimal(target.field_70159_w)
                + " vy=" + formatOneDecimal(target.field_70181_x)
                + " vz=" + formatOneDecimal(target.field_70179_y));
    }

    /**
     * Returns a unit-length throw direction: the requested vector if it is finite and non-zero,
     * else the grappler's func_70040_Z direction, else +Z. A vector with squared length under
     * 0.0001 counts as zero.
     */
    private static Vec3 sanitizeThrowLook(EntityLivingBase grappler, Vec3 requestedLook) {
        Vec3 look = requestedLook;
        if (look == null || !isFiniteVec(look)) {
            look = grappler != null ? grappler.func_70040_Z() : null;
        }
        if (look == null || !isFiniteVec(look)) {
            look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        }

        double lenSq = look.field_72450_a * look.field_72450_a
                + look.field_72448_b * look.field_72448_b
                + look.field_72449_c * look.field_72449_c;
        if (lenSq < 0.0001D) {
            look = grappler != null ? grappler.func_70040_Z() : null;
            if (look == null || !isFiniteVec(look)) {
                look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            }
            lenSq = look.field_72450_a * look.field_72450_a
                    + look.field_72448_b * look.field_72448_b
                    + look.field_72449_c * look.field_72449_c;
            if (lenSq < 0.0001D) {
                return Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            }
        }

        double inv = 1.0D / Math.sqrt(lenSq);
        return Vec3.func_72443_a(
                look.field_72450_a * inv,
                look.field_72448_b * inv,
                look.field_72449_c * inv
        );
    }

    /**
     * True when all three components are neither NaN nor infinite.
     */
    private static boolean isFiniteVec(Vec3 v) {
        return v != null
                && !Double.isNaN(v.field_72450_a) && !Double.isNaN(v.field_72448_b) && !Double.isNaN(v.field_72449_c)
                && !Double.isInfinite(v.field_72450_a) && !Double.isInfinite(v.field_72448_b) && !Double.isInfinite(v.field_72449_c);
    }

    /**
     * Deals the small release hit at throw time and returns the amount actually removed, which may
     * be less than requested.
     */
    private static int applyThrowReleaseDamage(EntityLivingBase grappler, EntityLivingBase target) {
        if (grappler == null || target == null) return 0;

        double ratio = strengthRatio(grappler, target);
        int damage = scaledThrowDamage(grappler, target, ratio, THROW_RELEASE_DAMAGE_MULT, 0.0D);
        if (damage <= 0) return 0;

        int dealt = dealGrappleDamage(grappler, target, damage);
        if (dealt > 0) {
            debug("throw release damage -> target=" + entityLabel(target) + " dealt=" + dealt + " requested=" + damage);
        }
        return dealt;
    }

    /**
     * Damage is (25 + strength × 0.10) × (mult + ratio bonus + speed bonus), floored, with a
     * minimum of 1. Strength 400, ratio 3 and the release mult of 0.10 give 65 × 0.15 = 9.75, so
     * 9.
     */
    private static int scaledThrowDamage(EntityLivingBase grappler, EntityLivingBase target, double ratio, double mult, double speedBonus) {
        double str = strengthValue(grappler);
        double base = THROW_DAMAGE_BASE + Math.max(0.0D, str * THROW_DAMAGE_STR_SCALE);
        double ratioBonus = Math.min(THROW_RATIO_DAMAGE_BONUS_MAX,
                Math.max(0.0D, ratio - 1.0D) * THROW_RATIO_DAMAGE_BONUS);
        double value = base * (mult + ratioBonus + speedBonus);
        if (target instanceof EntityPlayer) {
            value *= 1.0D;
        }
        return Math.max(1, (int) Math.floor(value));
    }

    /**
     * Opens the slam window on the grappler, pointing at this target by name, id and UUID, and
     * resets the used flag.
     */
    private static void markThrowComboWindow(EntityLivingBase grappler, EntityLivingBase target, long now) {
        if (grappler == null || target == null) return;

        NBTTagCompound d = grappler.getEntityData();
        d.func_74757_a(TAG_COMBO_ACTIVE, true);
        d.func_74757_a(TAG_COMBO_USED, false);
        d.func_74778_a(TAG_COMBO_TARGET_NAME, target.func_70005_c_());
        d.func_74768_a(TAG_COMBO_TARGET_ID, target.func_145782_y());
        d.func_74778_a(TAG_COMBO_TARGET_UUID, safeUuid(target));
        d.func_74772_a(TAG_COMBO_EXPIRE, now + THROW_COMBO_WINDOW_TICKS);
        syncGrappleHud(grappler, HUD_SLAM_WINDOW, THROW_COMBO_WINDOW_TICKS, THROW_COMBO_WINDOW_TICKS);
    }

    /**
     * Removes all slam-window tags and zeroes the slam HUD.
     */
    private static void clearComboState(EntityPlayer grappler) {
        if (grappler == null) return;
        NBTTagCompound d = grappler.getEntityData();
        d.func_82580_o(TAG_COMBO_ACTIVE);
        d.func_82580_o(TAG_COMBO_TARGET_NAME);
        d.func_82580_o(TAG_COMBO_TARGET_ID);
        d.func_82580_o(TAG_COMBO_TARGET_UUID);
        d.func_82580_o(TAG_COMBO_EXPIRE);
        d.func_82580_o(TAG_COMBO_USED);
        syncGrappleHud(grappler, HUD_SLAM_WINDOW, 0, THROW_COMBO_WINDOW_TICKS);
    }

    /**
     * Same tag removal as clearComboState, for any living entity.
     */
    private static void clearComboStateGeneric(EntityLivingBase grappler) {
        if (grappler == null) return;
        NBTTagCompound d = grappler.getEntityData();
        d.func_82580_o(TAG_COMBO_ACTIVE);
        d.func_82580_o(TAG_COMBO_TARGET_NAME);
        d.func_82580_o(TAG_COMBO_TARGET_ID);
        d.func_82580_o(TAG_COMBO_TARGET_UUID);
        d.func_82580_o(TAG_COMBO_EXPIRE);
        d.func_82580_o(TAG_COMBO_USED);
        syncGrappleHud(grappler, HUD_SLAM_WINDOW, 0, THROW_COMBO_WINDOW_TICKS);
    }

    /**
     * Same id, then UUID, then player-name lookup as resolvePartner, but over the slam-window
     * tags.
     */
    private static EntityLivingBase resolveComboTarget(EntityLivingBase grappler) {
        if (grappler == null || grappler.field_70170_p == null) return null;
        NBTTagCompound d = grappler.getEntityData();

        int id = d.func_74762_e(TAG_COMBO_TARGET_ID);
        if (id != 0) {
            Entity byId = grappler.field_70170_p.func_73045_a(id);
            if (byId instanceof EntityLivingBase) return (EntityLivingBase) byId;
        }

        String uuid = d.func_74779_i(TAG_COMBO_TARGET_UUID);
        if (uuid != null && uuid.length() > 0) {
            List loaded = grappler.field_70170_p.field_72996_f;
            if (loaded != null) {
                for (int i = 0; i < loaded.size(); i++) {
                    Object obj = loaded.get(i);
                    if (obj instanceof EntityLivingBase && uuid.equals(safeUuid((Entity) obj))) {
                        return (EntityLivingBase) obj;
                    }
                }
            }
        }

        String name = d.func_74779_i(TAG_COMBO_TARGET_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer byName = grappler.field_70170_p.func_72924_a(name);
            if (byName != null) return byName;
        }

        return null;
    }

    /**
     * Teleports the grappler 1.35 blocks behind the target along the horizontal slam direction and
     * deals the slam hit. It then drives the target down and forward and marks it again for an
     * impact hit.
     */
    private static void performSmashFollowup(EntityLivingBase grappler, EntityLivingBase target, Vec3 requestedLook) {
        if (grappler == null || target == null) return;

        Vec3 look = sanitizeThrowLook(grappler, requestedLook);
        double backX = target.field_70165_t - look.field_72450_a * SMASH_VANISH_DISTANCE;
        double backY = target.field_70163_u;
        double backZ = target.field_70161_v - look.field_72449_c * SMASH_VANISH_DISTANCE;

        emitVanishBurst(grappler);
        // Player grapplers move through func_70634_a; for other entities, or if that call throws,
        // func_70107_b sets the position directly.
        try {
            if (grappler instanceof EntityPlayerMP) {
                ((EntityPlayerMP) grappler).func_70634_a(backX, backY, backZ);
            } else {
                grappler.func_70107_b(backX, backY, backZ);
            }
        } catch (Throwable ignored) {
            grappler.func_70107_b(backX, backY, backZ);
        }
        emitVanishBurst(grappler);

        double ratio = strengthRatio(grappler, target);
        int damage = scaledThrowDamage(grappler, target, ratio, SMASH_DAMAGE_MULT, 0.0D);
        int dealt = dealGrappleDamage(grappler, target, damage);

        // Keeps 20% of existing horizontal motion and adds 0.42 along the direction, while
        // vertical motion is set to −1.35 whatever it was.
        target.field_70159_w = look.field_72450_a * SMASH_FORWARD_FORCE + target.field_70159_w * 0.20D;
        target.field_70181_x = -SMASH_DOWN_FORCE;
        target.field_70179_y = look.field_72449_c * SMASH_FORWARD_FORCE + target.field_70179_y * 0.20D;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;

        // The impact mark is written with the plain ratio and then overwritten with ratio + 3.2,
        // so the impact's ratio bonus gains 0.08 up to its cap; ratio 1 stores 4.2 and gets a
        // bonus of 0.08.
        markThrownForImpact(grappler, target, serverNow(grappler.field_70170_p));
        target.getEntityData().func_74780_a(TAG_THROWN_RATIO, ratio + (SMASH_IMPACT_DAMAGE_BONUS / Math.max(0.001D, THROW_RATIO_DAMAGE_BONUS)));
        emitSmashBurst(target);
        playSmashSound(grappler, target);

        if (grappler instanceof EntityPlayer) {
            sendStatus((EntityPlayer) grappler, "§5Slam follow-up§7 hit §f" + target.func_70005_c_() + "§7 for §f" + dealt + "§7 Body/HP damage.");
        }

        debug("smash follow-up success: " + entityLabel(grappler) + " -> " + entityLabel(target) + " dealt=" + dealt);
    }

    /**
     * Stores the thrower and the impact window on the target, plus its current speed as the first
     * baseline for hardStop. It overwrites any earlier mark.
     */
    private static void markThrownForImpact(EntityLivingBase grappler, EntityLivingBase target, long now) {
        if (grappler == null || target == null) return;

        NBTTagCompound d = target.getEntityData();
        d.func_74757_a(TAG_THROWN_ACTIVE, true);
        d.func_74778_a(TAG_THROWN_OWNER_NAME, grappler.func_70005_c_());
        d.func_74768_a(TAG_THROWN_OWNER_ID, grappler.func_145782_y());
        d.func_74778_a(TAG_THROWN_OWNER_UUID, safeUuid(grappler));
        d.func_74772_a(TAG_THROWN_START, now);
        d.func_74772_a(TAG_THROWN_EXPIRE, now + THROW_IMPACT_WINDOW_TICKS);
        d.func_74780_a(TAG_THROWN_RATIO, strengthRatio(grappler, target));
        d.func_74780_a(TAG_THROWN_LAST_SPEED, motionSpeed(target));
    }

    /**
     * Checks a thrown target once per update. After the arming ticks, an impact fires on any of
     * the three collision flags or on a hard stop; a previous speed of 1.0 and a current speed of
     * 0.3 qualifies, since 0.3 ≤ max(0.08, 0.38). The mark is cleared after one impact check, so
     * each mark deals at most one impact hit.
     */
    private static void tickThrownImpact(EntityLivingBase living, long now) {
        if (living == null || living.field_70170_p == null || living.field_70170_p.field_72995_K) return;

        NBTTagCompound d = living.getEntityData();
        if (d == null || !d.func_74767_n(TAG_THROWN_ACTIVE)) return;

        long expire = d.func_74763_f(TAG_THROWN_EXPIRE);
        if (expire > 0L && now >= expire) {
            clearThrownState(living);
            return;
        }

        long start = d.func_74763_f(TAG_THROWN_START);
        double speed = motionSpeed(living);
        double lastSpeed = d.func_74769_h(TAG_THROWN_LAST_SPEED);
        // The baseline is updated before the arming check, so a hardStop on the first armed tick
        // compares against the previous tick's speed rather than the launch speed.
        d.func_74780_a(TAG_THROWN_LAST_SPEED, speed);

        if (now - start < THROW_IMPACT_ARM_TICKS) return;

        boolean collision = living.field_70123_F || living.field_70124_G || living.field_70122_E;
        boolean hardStop = lastSpeed >= THROW_IMPACT_MIN_SPEED
                && speed <= Math.max(0.08D, lastSpeed * THROW_IMPACT_SPEED_DROP);

        if (!collision && !hardStop) return;

        // The owner may be null if it cannot be found; scaledThrowDamage then uses strength 1, and
        // dealGrappleDamage uses a fixed damage source.
        EntityLivingBase owner = resolveThrownOwner(living);
        double ratio = Math.max(1.0D, d.func_74769_h(TAG_THROWN_RATIO));
        // The speed bonus is 5.5% of the faster of the two speeds, capped at 0.18, so a speed of
        // 2.0 adds 0.11 to the multiplier.
        double speedBonus = Math.min(0.18D, Math.max(speed, lastSpeed) * 0.055D);
        int damage = scaledThrowDamage(owner, living, ratio, THROW_IMPACT_DAMAGE_MULT, speedBonus);
        int dealt = dealGrappleDamage(owner, living, damage);

        if (dealt > 0) {
            emitImpactBurst(living);
            playImpactSound(living);
            if (owner instanceof EntityPlayer) {
                sendStatus((EntityPlayer) owner, "§bImpact dealt §f" + dealt + "§b Body/HP damage.");
            }
            debug("throw impact damage -> target=" + entityLabel(living) + " dealt=" + dealt + " requested=" + damage);
        }

        // Cleared whether or not any damage landed.
        clearThrownState(living);
    }

    /**
     * Owner lookup by id, then UUID scan, then player name, over the thrown-owner tags.
     */
    private static EntityLivingBase resolveThrownOwner(EntityLivingBase thrown) {
        if (thrown == null || thrown.field_70170_p == null) return null;
        NBTTagCompound d = thrown.getEntityData();

        int id = d.func_74762_e(TAG_THROWN_OWNER_ID);
        if (id != 0) {
            Entity e = thrown.field_70170_p.func_73045_a(id);
            if (e instanceof EntityLivingBase) return (EntityLivingBase) e;
        }

        String uuid = d.func_74779_i(TAG_THROWN_OWNER_UUID);
        if (uuid != null && uuid.length() > 0) {
            List list = thrown.field_70170_p.field_72996_f;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    if (!(obj instanceof EntityLivingBase)) continue;
                    EntityLivingBase other = (EntityLivingBase) obj;
                    if (uuid.equals(safeUuid(other))) return other;
                }
            }
        }

        String name = d.func_74779_i(TAG_THROWN_OWNER_NAME);
        if (name != null && name.length() > 0) {
            EntityPlayer byName = thrown.field_70170_p.func_72924_a(name);
            if (byName != null) return byName;
        }

        return null;
    }

    /**
     * Removes every thrown tag and leaves the pair and slam tags alone.
     */
    private static void clearThrownState(EntityLivingBase living) {
        if (living == null) return;
        NBTTagCompound d = living.getEntityData();
        d.func_82580_o(TAG_THROWN_ACTIVE);
        d.func_82580_o(TAG_THROWN_OWNER_NAME);
        d.func_82580_o(TAG_THROWN_OWNER_UUID);
        d.func_82580_o(TAG_THROWN_OWNER_ID);
        d.func_82580_o(TAG_THROWN_START);
        d.func_82580_o(TAG_THROWN_EXPIRE);
        d.func_82580_o(TAG_THROWN_RATIO);
        d.func_82580_o(TAG_THROWN_LAST_SPEED);
    }

    /**
     * Length of the velocity vector, in blocks per tick.
     */
    private static double motionSpeed(Entity entity) {
        if (entity == null) return 0.0D;
        return Math.sqrt(entity.field_70159_w * entity.field_70159_w
                + entity.field_70181_x * entity.field_70181_x
                + entity.field_70179_y * entity.field_70179_y);
    }

    /**
     * Tries body-value damage first and returns it if any was removed; otherwise deals ordinary
     * damage and returns the health lost, rounded. The damage source is built from a player
     * source, from another living source, or is a fixed one when the source is null. If the damage
     * call throws, health is lowered by the amount directly, and health that did not drop returns
     * 0.
     */
    private static int dealGrappleDamage(EntityLivingBase source, EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;

        // DBC combat math is Body/HP based. Reduce the target's reflected DBC Body first,
        // then fall back to ordinary Minecraft damage when no DBC body damage was dealt.
        int bodyDealt = dealDbcBodyDamage(target, amount);
        if (bodyDealt > 0) return bodyDealt;

        float before = target.func_110143_aJ();
        try {
            DamageSource src;
            if (source instanceof EntityPlayer) {
                src = DamageSource.func_76365_a((EntityPlayer) source);
            } else if (source != null) {
                src = DamageSource.func_76358_a(source);
            } else {
                src = DamageSource.field_76377_j;
            }
            target.field_70172_ad = 0;
            target.func_70097_a(src, amount);
        } catch (Throwable ignored) {
            try {
                target.func_70606_j(Math.max(0.0F, target.func_110143_aJ() - amount));
            } catch (Throwable ignored2) {}
        }
        float after = target.func_110143_aJ();
        return Math.max(0, Math.round(before - after));
    }

    /**
     * For players, tries the reflected getInt/setInt on the key jrmcBdy, then the first body key
     * present in root data, then in the persisted compound. For non-players, or when all of these
     * miss, it uses dealReflectiveDbcBodyDamage. Each path returns the amount actually removed, so
     * 80 against a body of 50 returns 50.
     */
    private static int dealDbcBodyDamage(EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;

        if (target instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) target;

            // Primary live DBC/JRMC body key. Keep reads/writes on the same field.
            int cur = jrmGetIntSafe(player, "jrmcBdy");
            if (cur != Integer.MIN_VALUE && cur > 0) {
                int next = Math.max(0, cur - amount);
                if (jrmSetIntSafe(player, "jrmcBdy", next)) {
                    return Math.max(0, cur - next);
                } else {
                    try {
                        player.getEntityData().func_74768_a("jrmcBdy", next);
                    } catch (Throwable ignored) {}
                    try {
                        final NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
                        if (persisted != null) {
                            persisted.func_74768_a("jrmcBdy", next);
                        }
                    } catch (Throwable ignored) {}
                    return Math.max(0, cur - next);
                }
            }

            int rootBody = readFirstInt(player.getEntityData(), DBC_BODY_KEYS, Integer.MIN_VALUE);
            if (rootBody != Integer.MIN_VALUE && rootBody > 0) {
                int next = Math.max(0, rootBody - amount);
                writeFirstPresentInt(player.getEntityData(), DBC_BODY_KEYS, next);
                return Math.max(0, rootBody - next);
            }

            final NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            int persistedBody = readFirstInt(persisted, DBC_BODY_KEYS, Integer.MIN_VALUE);
            if (persistedBody != Integer.MIN_VALUE && persistedBody > 0) {
                int next = Math.max(0, persistedBody - amount);
                writeFirstPresentInt(persisted, DBC_BODY_KEYS, next);
                return Math.max(0, persistedBody - next);
            }
        }

        return dealReflectiveDbcBodyDamage(target, amount);
    }

    /**
     * Looks up public getDBCPlayer, getBody and setBody methods on the target by reflection; a
     * missing method, a non-number body value or any failure yields 0.
     */
    private static int dealReflectiveDbcBodyDamage(EntityLivingBase target, int amount) {
        if (target == null || amount <= 0) return 0;
        try {
            Method getDbc = target.getClass().getMethod("getDBCPlayer");
            Object dbc = getDbc.invoke(target);
            if (dbc == null) return 0;

            Method getBody = dbc.getClass().getMethod("getBody");
            Method setBody = dbc.getClass().getMethod("setBody", int.class);

            Object bodyObj = getBody.invoke(dbc);
            if (!(bodyObj instanceof Number)) return 0;
            int cur = ((Number) bodyObj).intValue();
            if (cur <= 0) return 0;

            int next = Math.max(0, cur - amount);
            setBody.invoke(dbc, next);
            return Math.max(0, cur - next);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // =========================================================
    // VFX / SFX
    // =========================================================

    private static void emitVanishBurst(EntityLivingBase target) {
        // Each emit helper places particle bursts at fractions of the entity's height and differs
        // only in particle names, counts, spreads and speeds.
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 22, 0.35D, 0.50D, 0.35D, 0.12D);
        spawnParticleBurst(target.field_70170_p, "smoke", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 8, 0.22D, 0.22D, 0.22D, 0.02D);
    }

    private static void emitSmashBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.58D, target.field_70161_v, 24, 0.38D, 0.32D, 0.38D, 0.13D);
        spawnParticleBurst(target.field_70170_p, "largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void emitGrabBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 10, 0.30D, 0.35D, 0.30D, 0.02D);
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 12, 0.35D, 0.40D, 0.35D, 0.04D);
    }

    /**
     * Small three-particle marker, used at grab time and on every fifth tick of a hold.
     */
    private static void emitHoldIndicator(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "portal", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 3, 0.18D, 0.22D, 0.18D, 0.0D);
    }

    private static void emitThrowBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 14, 0.28D, 0.30D, 0.28D, 0.08D);
        spawnParticleBurst(target.field_70170_p, "smoke", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.50D, target.field_70161_v, 6, 0.22D, 0.22D, 0.22D, 0.01D);
    }

    private static void emitImpactBurst(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        spawnParticleBurst(target.field_70170_p, "largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.42D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        spawnParticleBurst(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 18, 0.35D, 0.25D, 0.35D, 0.10D);
        spawnParticleBurst(target.field_70170_p, "blockcrack_1_0", target.field_70165_t, target.field_70163_u + 0.15D, target.field_70161_v, 18, 0.30D, 0.10D, 0.30D, 0.04D);
    }

    /**
     * Spawns particles only through the WorldServer call. Other worlds, empty names and
     * non-positive counts do nothing, and failures are swallowed.
     */
    private static void spawnParticleBurst(World world, String name, double x, double y, double z, int count, double sx, double sy, double sz, double speed) {
        if (!(world instanceof WorldServer) || name == null || name.length() <= 0 || count <= 0) return;
        try {
            ((WorldServer) world).func_147487_a(name, x, y, z, count, sx, sy, sz, speed);
        } catch (Throwable ignored) {}
    }

    /**
     * Plays one sound at each entity's position.
     */
    private static void playGrabSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "random.orb", 0.75F, 1.55F);
        playDebugSound(target, "mob.endermen.portal", 0.45F, 1.35F);
    }

    private static void playThrowSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "random.bow", 0.65F, 0.85F);
        playDebugSound(target, "random.explode", 0.50F, 1.35F);
    }

    private static void playSmashSound(Entity grappler, Entity target) {
        playDebugSound(grappler, "mob.endermen.portal", 0.55F, 1.65F);
        playDebugSound(target, "random.anvil_land", 0.70F, 1.05F);
        playDebugSound(target, "random.explode", 0.45F, 1.45F);
    }

    private static void playImpactSound(Entity target) {
        playDebugSound(target, "random.anvil_land", 0.70F, 0.85F);
        playDebugSound(target, "random.explode", 0.35F, 1.65F);
    }

    // =========================================================
    // Utility
    // =========================================================

    private static Vec3 eyePos(EntityPlayer player) {
        return Vec3.func_72443_a(
                player.field_70165_t,
                player.field_70163_u + player.func_70047_e(),
                player.field_70161_v
        );
    }

    /**
     * Simple class name with a leading Entity stripped when something follows it: EntityZombie
     * gives Zombie, and Entity stays Entity.
     */
    private static String shortType(EntityLivingBase living) {
        if (living == null) return "Unknown";
        String s = living.getClass().getSimpleName();
        if (s == null || s.length() <= 0) return "Entity";
        if (s.startsWith("Entity") && s.length() > 6) {
            s = s.substring(6);
        }
        return s;
    }

    /**
     * Prints to standard output only while DEBUG is true.
     */
    private static void debug(String msg) {
        if (!DEBUG) return;
        System.out.println("[HexSkills][GrappleDebug] " + msg);
    }

    /**
     * Builds a label of name#id, falling back to the class's simple name if the name call throws.
     */
    private static String entityLabel(Entity entity) {
        if (entity == null) return "null";
        String name;
        try {
            name = entity.func_70005_c_();
        } catch (Throwable ignored) {
            name = entity.getClass().getSimpleName();
        }
        return name + "#" + entity.func_145782_y();
    }

    /**
     * Prefixes and sends a chat line. With once-per-login on, each message kind reaches a given
     * player entity only the first time.
     */
    private static void sendStatus(EntityPlayer player, String msg) {
        if (!STATUS_MESSAGES || player == null || msg == null || msg.length() <= 0) return;

        if (STATUS_MESSAGES_ONCE_PER_LOGIN && hasSeenStatusThisLogin(player, msg)) return;

        try {
            player.func_145747_a(new ChatComponentText("§8[Grapple] §7" + msg));
        } catch (Throwable ignored) {}
    }

    /**
     * Builds a key from the UUID (or the name if the UUID is blank), the entity id and the message
     * kind, records it, and reports whether it was already recorded. The first call for a key
     * returns false, so that message is sent. A new entity id produces new keys.
     */
    private static boolean hasSeenStatusThisLogin(EntityPlayer player, String msg) {
        if (player == null || msg == null) return false;

        String uuid = safeUuid(player);
        if (uuid == null || uuid.length() <= 0) {
            uuid = player.func_70005_c_();
        }

        String key = uuid + "#" + player.func_145782_y() + "#" + statusKey(msg);
        synchronized (SESSION_STATUS_MESSAGES) {
            if (SESSION_STATUS_MESSAGES.contains(key)) {
                return true;
            }
            SESSION_STATUS_MESSAGES.add(key);
            return false;
        }
    }

    /**
     * Reduces a message to a kind after stripping colour codes, so variants differing only in
     * names or numbers share one key; every Threw line maps to threw. A line takes the first
     * phrase it contains, so the order of checks matters, and unmatched lines key on their hash.
     */
    private static String statusKey(String msg) {
        String clean = stripStatusFormatting(msg);

        if (clean.indexOf("Already grappling") >= 0) return "already_active";
        if (clean.indexOf("Grapple Hold cooldown") >= 0) return "hold_cooldown";
        if (clean.indexOf("Grapple Throw cooldown") >= 0) return "throw_cooldown";
        if (clean.indexOf("Grapple Slam cooldown") >= 0) return "slam_cooldown";
        if (clean.indexOf("No valid target") >= 0) return "no_target";
        if (clean.indexOf("Target is already grappled") >= 0) return "target_active";
        if (clean.indexOf("Grabbed ") >= 0) return "grabbed";
        if (clean.indexOf("Throw pressure dealt") >= 0) return "throw_pressure";
        if (clean.indexOf("Threw ") >= 0) return "threw";
        if (clean.indexOf("Slam follow-up hit") >= 0) return "slam_hit";
        if (clean.indexOf("Impact dealt") >= 0) return "impact_dealt";
        if (clean.indexOf("Grapple broken") >= 0) return "broken";
        if (clean.indexOf("Grapple timed out") >= 0) return "timed_out";
        if (clean.indexOf("Grapple ended") >= 0) return "ended";
        if (clean.indexOf("locked") >= 0) return "locked";

        return "msg_" + Integer.toHexString(clean.hashCode());
    }

    /**
     * Drops each section-sign character (0x00A7) together with the character after it, keeping a
     * trailing section sign; a colour code before Grabbed leaves just Grabbed.
     */
    private static String stripStatusFormatting(String msg) {
        if (msg == null || msg.length() <= 0) return "";
        StringBuilder out = new StringBuilder(msg.length());
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            if (c == 0x00A7 && i + 1 < msg.length()) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Rounds to one decimal after clamping negatives to 0: 2.25 gives 2.3, and 0.04 gives 0.0.
     */
    private static String formatOneDecimal(double value) {
        if (value < 0.0D) value = 0.0D;
        long scaled = Math.round(value * 10.0D);
        long whole = scaled / 10L;
        long frac = Math.abs(scaled % 10L);
        return String.valueOf(whole) + "." + String.valueOf(frac);
    }

    /**
     * Formats with two decimals and zero padding: 3.05 gives 3.05, and −1.5 gives −1.50.
     */
    private static String formatTwoDecimals(double value) {
        boolean neg = value < 0.0D;
        if (neg) value = -value;
        long scaled = Math.round(value * 100.0D);
        long whole = scaled / 100L;
        long frac = Math.abs(scaled % 100L);
        String fracText = frac < 10L ? ("0" + String.valueOf(frac)) : String.valueOf(frac);
        return (neg ? "-" : "") + String.valueOf(whole) + "." + fracText;
    }

    /**
     * Plays a named sound at the entity's position through its world, swallowing failures; every
     * grapple sound goes through here.
     */
    private static void playDebugSound(Entity at, String sound, float volume, float pitch) {
        if (at == null || at.field_70170_p == null || sound == null || sound.length() <= 0) return;
        try {
            at.field_70170_p.func_72908_a(at.field_70165_t, at.field_70163_u, at.field_70161_v, sound, volume, pitch);
        } catch (Throwable ignored) {}
    }

    /**
     * Divides a's strength by b's, each floored at 1, and returns 1 when both are non-positive.
     * Strengths 300 and 100 give 3.0; 0.5 and 100 give 0.01.
     */
    private static double strengthRatio(EntityLivingBase a, EntityLivingBase b) {
        double astr = strengthValue(a);
        double bstr = strengthValue(b);
        if (astr <= 0.0D && bstr <= 0.0D) return 1.0D;
        return Math.max(1.0D, astr) / Math.max(1.0D, bstr);
    }

    /**
     * Takes strength from the first source that yields a value: a positive effective str stat from
     * HexPlayerStats for players, a positive field_111264_e attribute value, half a positive
     * field_111267_a value, then current health floored at 1. A null entity counts as 1.
     */
    private static double strengthValue(EntityLivingBase living) {
        if (living == null) return 1.0D;

        if (living instanceof EntityPlayer) {
            HexPlayerStats.Snapshot s = HexPlayerStats.snapshot((EntityPlayer) living);
            double stat = s != null ? s.getStatEffective("str") : 0.0D;
            if (stat > 0.0D) return stat;
        }

        IAttributeInstance dmg = living.func_110148_a(SharedMonsterAttributes.field_111264_e);
        if (dmg != null && dmg.func_111126_e() > 0.0D) {
            return dmg.func_111126_e();
        }

        IAttributeInstance hp = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (hp != null && hp.func_111126_e() > 0.0D) {
            return hp.func_111126_e() * 0.5D;
        }

        return Math.max(1.0D, living.func_110143_aJ());
    }

    /**
     * Current multiplier from HexPlayerStats floored at 1, or 1 when there is no snapshot.
     */
    private static double readMultiSafe(EntityPlayer p) {
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(p);
        if (s == null) return 1.0D;
        return Math.max(1.0D, s.currentMulti);
    }

    /**
     * Reads the state from root data, then from the persisted compound, defaulting to 0;
     * Integer.MIN_VALUE as the root fallback tells a missing key apart from a stored 0.
     */
    private static int readStateSafe(EntityPlayer p) {
        if (p == null) return 0;

        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_STATE_KEYS, Integer.MIN_VALUE);
        if (v != Integer.MIN_VALUE) return v;

        final NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        return readFirstInt(persisted, DBC_STATE_KEYS, 0);
    }

    private static int readKaiokenRankSafe(EntityPlayer p) {
        String specialState = readSpecialStateSafe(p);
        return kaiokenRankFromSpecialState(specialState);
    }

    /**
     * Tries the root string first, then the persisted one, else returns an empty string.
     */
    private static String readSpecialStateSafe(EntityPlayer p) {
        if (p == null) return "";

        NBTTagCompound root = p.getEntityData();
        String v = readFirstString(root, DBC_SPECIAL_KEYS, null);
        if (v != null) return v;

        final NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        return readFirstString(persisted, DBC_SPECIAL_KEYS, "");
    }

    /**
     * Scans for each K or k and reads the digits right after it; a bare letter, or the digits 0,
     * counts as rank 1. The highest rank wins: K3 gives 3, K gives 1, xk12K4 gives 12, and no
     * letter gives 0.
     */
    private static int kaiokenRankFromSpecialState(String specialState) {
        if (specialState == null || specialState.length() <= 0) return 0;

        int best = 0;
        for (int i = 0; i < specialState.length(); i++) {
            char c = specialState.charAt(i);
            if (c != 'K' && c != 'k') continue;

            int k = 1;
            int value = 0;
            boolean hasDigits = false;
            for (int j = i + 1; j < specialState.length(); j++) {
                char d = specialState.charAt(j);
                if (d < '0' || d > '9') break;
                hasDigits = true;
                value = value * 10 + (d - '0');
            }
            if (hasDigits) {
                k = Math.max(1, value);
            }
            if (k > best) best = k;
        }
        return best;
    }

    /**
     * Looks up, once, a static getInt taking a player and a String and a static setInt adding an
     * int on the external helper class. It accepts either argument order and either int or Integer
     * for the value, and the first matching overload of each wins.
     */
    private static void ensureJrmKiMethods() {
        if (lookedUpJrm) return;
        lookedUpJrm = true;
        try {
            Class c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;

                String name = m.getName();
                Class[] pt = m.getParameterTypes();

                if (jrmGetInt == null && "getInt".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = (pt[0] == String.class) && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetInt = m;
                }

                if (jrmSetInt == null && "setInt".equals(name) && pt.length == 3) {
                    boolean lastInt = (pt[2] == int.class || pt[2] == Integer.class);
                    boolean ep0 = lastInt && EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = lastInt && (pt[0] == String.class) && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmSetInt = m;
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Calls the cached getter in whichever argument order it was found with. Integer.MIN_VALUE
     * signals a missing method, a non-Integer result or a failure.
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;

        try {
            Class[] pt = jrmGetInt.getParameterTypes();
            Object out;

            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                out = jrmGetInt.invoke(null, p, key);
            } else {
                out = jrmGetInt.invoke(null, key, p);
            }

            if (!(out instanceof Integer)) return Integer.MIN_VALUE;
            return (Integer) out;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Calls the cached setter; returns true only when the call returned without throwing.
     */
    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int value) {
        if (p == null || key == null) return false;
        ensureJrmKiMethods();
        if (jrmSetInt == null) return false;

        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                jrmSetInt.invoke(null, p, key, value);
            } else {
                jrmSetInt.invoke(null, key, p, value);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the PlayerPersisted compound, first adding an empty one when the key is absent or
     * not of NBT type 10 (compound).
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(final EntityPlayer p) {
        if (p == null) return null;
        NBTTagCompound root = p.getEntityData();
        if (root == null) return null;

        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the int of the first key present in the compound, else the fallback.
     */
    private static int readFirstInt(final NBTTagCompound nbt, final String[] keys, final int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            if (key == null || !nbt.func_74764_b(key)) continue;
            try {
                return nbt.func_74762_e(key);
            } catch (Throwable ignored) {}
        }
        return fallback;
    }

    /**
     * Returns the string of the first key present and non-null, else the fallback.
     */
    private static String readFirstString(final NBTTagCompound nbt, final String[] keys, final String fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            if (key == null || !nbt.func_74764_b(key)) continue;
            try {
                final String value = nbt.func_74779_i(key);
                if (value != null) return value;
            } catch (Throwable ignored) {}
        }
        return fallback;
    }

    /**
     * Returns current ki from the first source giving a non-negative value: the stats helper, then
     * the reflected getter per key, then root NBT, then persisted NBT. It returns −1 when none
     * does, and the getter's Integer.MIN_VALUE sentinel is skipped as negative.
     */
    private static int getKiCurSafe(EntityPlayer p) {
        if (p == null) return -1;

        int npcdbc = HexDBCStatsHelper.getNpcdbcKiCurrent(p);
        if (npcdbc >= 0) return npcdbc;

        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (v >= 0) return v;
        }

        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;

        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, -1);
    }

    /**
     * Same order as getKiCurSafe for max ki, but only positive values count.
     */
    private static int getKiMaxSafe(EntityPlayer p) {
        if (p == null) return -1;

        int npcdbc = HexDBCStatsHelper.getNpcdbcKiMax(p);
        if (npcdbc > 0) return npcdbc;

        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }

        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;

        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_MAX_KEYS, -1);
    }

    /**
     * Writes to the first key already present, or creates the first key in the list when none is
     * present.
     */
    private static void writeFirstPresentInt(final NBTTagCompound nbt, final String[] keys, final int value) {
        if (nbt == null || keys == null || keys.length <= 0) return;

        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            if (key == null || !nbt.func_74764_b(key)) continue;
            chosen = key;
            break;
        }

        try {
            nbt.func_74768_a(chosen, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Clamps the value to at least 0 and writes it through the reflected setter, using the first
     * key the getter can read or else the first ki key. It also writes to root and persisted NBT,
     * but returns only the reflected setter's result.
     */
    private static boolean setKiCurSafe(EntityPlayer p, int value) {
        if (p == null) return false;
        if (value < 0) value = 0;

        String chosenKey = DBC_KI_CUR_KEY;
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int probe = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (probe != Integer.MIN_VALUE) {
                chosenKey = DBC_KI_CUR_KEYS[i];
                break;
            }
        }

        boolean ok = jrmSetIntSafe(p, chosenKey, value);
        try {
            writeFirstPresentInt(p.getEntityData(), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {}
        try {
            writeFirstPresentInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, value);
        } catch (Throwable ignored) {}
        return ok;
    }

    /**
     * The drain is max(minDrain, round(max × pct)), optionally reduced by HexDBCPlayerEnergy as a
     * skill cost, then subtracted, and setKiCurSafe clamps the result at 0. A max of 10000 at
     * 0.0015 drains 15; a max of 1000 drains the floor of 5.
     */
    private static void drainKiSoft(EntityPlayer p, float pct, int minDrain, boolean skillUseCost) {
        if (p == null || pct <= 0.0F) return;

        int cur = getKiCurSafe(p);
        int max = getKiMaxSafe(p);
        if (cur < 0 || max <= 0) return;

        int drain = Math.max(minDrain, Math.round(max * pct));
        if (skillUseCost) {
            drain = HexDBCPlayerEnergy.applyDbcSkillKiReduction(p, drain);
        }
        setKiCurSafe(p, cur - drain);
    }

    /**
     * Returns the UUID text, or an empty string on null or failure.
     */
    private static String safeUuid(Entity entity) {
        if (entity == null) return "";
        try {
            UUID uuid = entity.func_110124_au();
            return uuid != null ? uuid.toString() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Mixes linearly with the weight clamped to 0..1, so weight 0 keeps cur and weight 1 gives
     * want.
     */
    private static double blend(double cur, double want, double blend) {
        if (blend < 0.0D) blend = 0.0D;
        if (blend > 1.0D) blend = 1.0D;
        return cur * (1.0D - blend) + want * blend;
    }

    private static double clamp(double v, double min, double max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    private static double clamp01(double v) {
        if (v < 0.0D) return 0.0D;
        if (v > 1.0D) return 1.0D;
        return v;
    }
}
