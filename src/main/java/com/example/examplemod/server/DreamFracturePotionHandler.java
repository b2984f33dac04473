/*
 * Marks living entities with a timed NBT record that scales the damage they deal and take, then
 * corrects the health and body loss after the hit. applyDreamFractureMark stores an end tick and
 * two multipliers in the entity's data, and the Forge handlers read that record through
 * getFractureDamageMult. onLivingAttack snapshots health and body into pending NBT keys.
 * onLivingHurt scales the vanilla amount and records the amount before and after scaling, and
 * onLivingUpdate settles the pending entries from two ticks later on, retrying while no loss shows
 * yet. The snapshot must be taken in the attack event, before the hurt event, for the delayed
 * comparison to work; body values go through JRMCore and NPCDBC by cached reflection, falling back
 * to plain entity NBT.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexModernParticleAPI;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Dream Fracture mark: a timed debuff that scales damage dealt by and dealt to marked entities.
 *
 * Vanilla health damage is scaled in LivingHurt. Because DBC-style body values do not always follow
 * vanilla DamageSource events, a pending NBT body/health adjustment is also scheduled before the attack
 * and applied a couple of ticks after the attack lands.
 */
public final class DreamFracturePotionHandler {

    // -----------------------------------------------------------------------------------------------------------------
    // Simple tuning knobs
    // -----------------------------------------------------------------------------------------------------------------

    /** Radius in blocks for the potion effect. */
    public static volatile double POTION_RADIUS_BLOCKS = 4.0;

    /** How long the Dream Fracture weakness lasts. 160 ticks = 8 seconds. */
    public static volatile int MARK_DURATION_TICKS = 160;

    /**
     * Damage dealt by a marked entity is multiplied by this value.
     * 0.75 = -25% outgoing damage.
     */
    public static volatile float MARK_OUTGOING_DAMAGE_MULT = 0.75f;

    /**
     * Damage received by a marked entity is multiplied by this value.
     * 1.20 = +20% incoming damage.
     */
    public static volatile float MARK_INCOMING_DAMAGE_MULT = 1.20f;

    /** Whether players can be marked. */
    public static volatile boolean MARK_AFFECT_PLAYERS = true;

    /** Debug chat messages. Leave false for normal play. */
    public static volatile boolean DEBUG_CHAT = false;

    // -----------------------------------------------------------------------------------------------------------------
    // NBT keys
    // -----------------------------------------------------------------------------------------------------------------

    private static final String TAG_END = "HexDreamFractureMarkEnd";
    /**
     * Outgoing and incoming multipliers are stored per entity so each mark can carry its own
     * values; the getters fall back to the static knobs when these keys are absent.
     */
    private static final String TAG_OUT = "HexDreamFractureOutgoingMult";
    private static final String TAG_IN = "HexDreamFractureIncomingMult";
    private static final String TAG_OWNER = "HexDreamFractureOwner";
    /**
     * Next tick at which the looping mark particles may spawn, which limits them to one burst
     * every 10 ticks.
     */
    private static final String TAG_FX_NEXT = "HexDreamFractureFxNext";

    /**
     * Pending body correction: due tick, body before the hit, multiplier and remaining retries;
     * clearPending removes all four together.
     */
    private static final String TAG_PENDING_AT = "HexDreamFractureBodyAdjAt";
    private static final String TAG_PENDING_BEFORE = "HexDreamFractureBodyAdjBefore";
    private static final String TAG_PENDING_MULT = "HexDreamFractureBodyAdjMult";
    private static final String TAG_PENDING_RETRIES = "HexDreamFractureBodyAdjRetries";

    /**
     * Pending health correction, laid out like the body keys plus the hurt amount before and after
     * LivingHurt scaled it; -1 in the hurt keys means LivingHurt has not run for this hit, and
     * clearPendingHealth removes all six together.
     */
    private static final String TAG_PENDING_HP_AT = "HexDreamFractureHpAdjAt";
    private static final String TAG_PENDING_HP_BEFORE = "HexDreamFractureHpAdjBefore";
    private static final String TAG_PENDING_HP_MULT = "HexDreamFractureHpAdjMult";
    private static final String TAG_PENDING_HP_RETRIES = "HexDreamFractureHpAdjRetries";
    private static final String TAG_PENDING_HP_HURT_BEFORE = "HexDreamFractureHpHurtBefore";
    private static final String TAG_PENDING_HP_HURT_AFTER = "HexDreamFractureHpHurtAfter";

    /**
     * Damage type of the source used for extra damage; every handler skips a source with this
     * type, so the correction hit is neither rescaled nor scheduled again.
     */
    private static final String INTERNAL_ADJUST_DAMAGE_TYPE = "hexDreamFractureAdjust";
    private static final DamageSource DREAM_FRACTURE_ADJUST_SOURCE =
            new DamageSource(INTERNAL_ADJUST_DAMAGE_TYPE).func_82726_p().func_76348_h();

    /**
     * Sub-compound checked after the root entity data when body values are read and written
     * through NBT.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    // JRMCore/DBC body storage candidates; the first key found is used.
    private static final String[] BODY_KEYS = new String[]{"jrmcBdy", "jrmcBdyCur", "jrmcBdyc"};
    /**
     * Set to true next to any body key written through NBT.
     */
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";

    // Cached reflective access to NPCDBC data and JRMCore helpers.
    private static boolean npcdbcLookupDone = false;
    /**
     * Filled once by ensureNpcdbcLookup; they stay null when the class or its members can't be
     * found, and writeNpcdbcBody then does nothing and returns false.
     */
    private static Method npcdbcGetData = null;
    private static Field npcdbcBodyField = null;

    /**
     * The done flag is set before the lookup is tried, so a failed lookup is not repeated on later
     * calls.
     */
    private static boolean jrmLookupDone = false;
    private static Method jrmGetInt = null;
    private static Method jrmSetInt = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean applyDreamFractureMark(EntityLivingBase target, EntityLivingBase owner) {
        // Uses the current values of the static knobs as duration and multipliers.
        return applyDreamFractureMark(target, owner,
                MARK_DURATION_TICKS,
                MARK_OUTGOING_DAMAGE_MULT,
                MARK_INCOMING_DAMAGE_MULT);
    }

    /**
     * Marks the target with explicit duration and multipliers.
     */
    public static boolean applyDreamFractureMark(EntityLivingBase target, EntityLivingBase owner,
                                                 int durationTicks, float outgoingMult, float incomingMult) {
        // Works on the server side only and returns false for a missing target or world, because
        // the record must live in server entity data.
        if (target == null || target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        // When MARK_AFFECT_PLAYERS is off, players are refused and false is returned, so callers
        // can tell that nothing was applied.
        if (!MARK_AFFECT_PLAYERS && (target instanceof EntityPlayer)) return false;

        // Non-positive durations become one tick, e.g. 0 gives an end tick of now + 1.
        int duration = Math.max(1, durationTicks);
        long now = serverNow(target.field_70170_p);
        NBTTagCompound d = target.getEntityData();
        // Reapplying overwrites the end tick and the multipliers, so a new mark replaces an old
        // one instead of stacking with it.
        d.func_74772_a(TAG_END, now + duration);
        // saneMult turns NaN, infinite, zero or negative multipliers into the knob value and
        // clamps the rest to 0.05..4.0, e.g. 10 becomes 4.0.
        d.func_74776_a(TAG_OUT, saneMult(outgoingMult, MARK_OUTGOING_DAMAGE_MULT));
        d.func_74776_a(TAG_IN, saneMult(incomingMult, MARK_INCOMING_DAMAGE_MULT));
        if (owner != null) {
            // The owner name is stored only when an owner is given; nothing else in this class
            // reads it.
            try { d.func_74778_a(TAG_OWNER, owner.func_70005_c_()); } catch (Throwable ignored) {}
        }

        // Small visual/weakness hooks. Not all mobs care about these.
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, duration, 0, true)); // Weakness
            // Slowness and nausea are capped at 80 and 60 ticks, so with the default 160-tick mark
            // only weakness lasts as long as the mark.
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, Math.min(duration, 80), 0, true)); // Slowness
            target.func_70690_d(new PotionEffect(Potion.field_76431_k.field_76415_H, Math.min(duration, 60), 0, true)); // Nausea
        } catch (Throwable ignored) {}

        spawnApplyFx(target);
        // Seconds are rounded down with a floor of 1, e.g. 160 ticks shows 8s and 10 ticks shows
        // 1s.
        debug(target, "§dDream Fracture§7: weakened for " + Math.max(1, duration / 20) + "s");
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Forge events
    // -----------------------------------------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent e) {
        if (e == null || e.entityLiving == null || e.entityLiving.field_70170_p == null) return;
        if (e.entityLiving.field_70170_p.field_72995_K) return;
        // Skips the correction hit from applyInternalExtraDamage, so it doesn't schedule a fresh
        // pending entry and start a loop.
        if (isInternalAdjustSource(e.source)) return;

        EntityLivingBase target = e.entityLiving;
        // Combines the attacker's outgoing and the target's incoming marks; a result within 0.0001
        // of 1 means neither side is marked, so nothing is scheduled.
        float mult = getFractureDamageMult(target, e.source);
        if (Math.abs(mult - 1.0f) < 0.0001f) return;

        // Record body/health before the hit so the delayed processor can compare the actual loss.
        schedulePendingDamageAdjustment(target, mult, e.ammount);
        // No direct mutation here; the event amount is scaled once in LivingHurt below.
    }

    /**
     * LOWEST priority applies the scaling to the amount after other handlers have changed it,
     * while HIGHEST on the attack handler takes the snapshot first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent e) {
        if (e == null || e.entityLiving == null || e.entityLiving.field_70170_p == null) return;
        if (e.entityLiving.field_70170_p.field_72995_K) return;
        if (isInternalAdjustSource(e.source)) return;

        EntityLivingBase target = e.entityLiving;
        float mult = getFractureDamageMult(target, e.source);
        if (Math.abs(mult - 1.0f) < 0.0001f) return;

        // Example: a marked target at the default 1.20 hit for 10 takes 12; a marked attacker at
        // 0.75 hitting a marked target gives 0.75 * 1.20 = 0.9, so 10 becomes 9.
        float before = e.ammount;
        float after = before * clamp(mult, 0.05f, 4.0f);
        if (after < 0.0f) after = 0.0f;

        // Entities with a DBC body keep the raw amount; their body delta is corrected by the
        // pending processor instead, so the multiplier is not applied twice.
        if (!hasDbcBody(target)) {
            e.ammount = after;
        }
        // Records the amounts before and after scaling so the health processor can tell the hit
        // was already scaled and not scale it twice.
        annotatePendingHurtScale(target, before, after);
    }

    /**
     * Runs on each living tick on the server to settle pending corrections and refresh the mark
     * particles.
     */
    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent e) {
        if (e == null || e.entityLiving == null || e.entityLiving.field_70170_p == null) return;
        if (e.entityLiving.field_70170_p.field_72995_K) return;

        EntityLivingBase ent = e.entityLiving;
        // Pending corrections are processed on every update, even for entities no longer marked,
        // since a mark can expire between the hit and the due tick.
        processPendingBodyAdjustment(ent);
        processPendingHealthAdjustment(ent);

        if (!isMarked(ent)) return;
        long now = serverNow(ent.field_70170_p);
        NBTTagCompound d = ent.getEntityData();
        long next = d.func_74763_f(TAG_FX_NEXT);
        // A missing key reads as 0, so the first update after marking spawns particles at once.
        if (next > 0L && now < next) return;
        d.func_74772_a(TAG_FX_NEXT, now + 10L);
        spawnMarkedLoopFx(ent);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Core calculations
    // -----------------------------------------------------------------------------------------------------------------

    private static boolean isInternalAdjustSource(DamageSource src) {
        if (src == null) return false;
        // Matches on the type string alone, so any source built with the same type is treated as
        // internal.
        try { return INTERNAL_ADJUST_DAMAGE_TYPE.equals(src.func_76355_l()); }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Example: an attacker marked at 0.75 and a target marked at 1.20 give 0.9, and an unmarked
     * pair gives 1.0; the product is clamped to 0.05..4.0.
     */
    private static float getFractureDamageMult(EntityLivingBase target, DamageSource src) {
        float mult = 1.0f;
        EntityLivingBase attacker = livingAttacker(src);
        if (attacker != null && isMarked(attacker)) mult *= getOutgoingMult(attacker);
        if (target != null && isMarked(target)) mult *= getIncomingMult(target);
        return clamp(mult, 0.05f, 4.0f);
    }

    /**
     * Overwrites any earlier pending entry, so a second attack before the due tick replaces the
     * first snapshot and resets its retry count.
     */
    private static void schedulePendingDamageAdjustment(EntityLivingBase target, float mult, float eventAmount) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = target.getEntityData();
        if (d == null) return;
        long now = serverNow(target.field_70170_p);
        mult = clamp(mult, 0.05f, 4.0f);

        // DBC body adjustment, applied a couple of ticks later.
        if (hasDbcBody(target)) {
            // readBody returns -1 when no source holds a body value, so the check below keeps a
            // missing body from being scheduled.
            float before = readBody(target);
            if (before >= 0.0f) {
                // Due two ticks later, with five one-tick retries while no loss shows, so the last
                // look comes about seven ticks after the attack.
                d.func_74772_a(TAG_PENDING_AT, now + 2L);
                d.func_74776_a(TAG_PENDING_BEFORE, before);
                d.func_74776_a(TAG_PENDING_MULT, mult);
                d.func_74768_a(TAG_PENDING_RETRIES, 5);
            }
        }

        // Vanilla health adjustment. Also delayed because the victim's health can
        // change after the event returns and before the next living update.
        try {
            float hp = target.func_110143_aJ();
            if (hp >= 0.0f) {
                // Health falls due on the same tick as the body entry and gets the same five
                // retries.
                d.func_74772_a(TAG_PENDING_HP_AT, now + 2L);
                d.func_74776_a(TAG_PENDING_HP_BEFORE, hp);
                d.func_74776_a(TAG_PENDING_HP_MULT, mult);
                d.func_74768_a(TAG_PENDING_HP_RETRIES, 5);
                // LivingHurt fills these in with the actual hurt amount before/after scaling.
                d.func_74776_a(TAG_PENDING_HP_HURT_BEFORE, -1.0f);
                d.func_74776_a(TAG_PENDING_HP_HURT_AFTER, -1.0f);
            }
        } catch (Throwable ignored) {}
    }

    private static void annotatePendingHurtScale(EntityLivingBase target, float beforeAmount, float afterAmount) {
        if (target == null) return;
        try {
            NBTTagCompound d = target.getEntityData();
            if (d == null) return;
            // Annotates only a hit that onLivingAttack scheduled; a hurt with no pending entry
            // leaves no record.
            if (d.func_74763_f(TAG_PENDING_HP_AT) <= 0L) return;
            d.func_74776_a(TAG_PENDING_HP_HURT_BEFORE, beforeAmount);
            d.func_74776_a(TAG_PENDING_HP_HURT_AFTER, afterAmount);
        } catch (Throwable ignored) {}
    }

    /**
     * Compares the current body with the snapshot once the due tick arrives, then scales the
     * observed loss by the stored multiplier.
     */
    private static void processPendingBodyAdjustment(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = target.getEntityData();
        // A missing key reads as 0, so an entity with nothing pending returns here.
        long at = d.func_74763_f(TAG_PENDING_AT);
        if (at <= 0L) return;
        long now = serverNow(target.field_70170_p);
        if (now < at) return;

        float before = d.func_74760_g(TAG_PENDING_BEFORE);
        float mult = d.func_74760_g(TAG_PENDING_MULT);
        int retries = d.func_74762_e(TAG_PENDING_RETRIES);
        float cur = readBody(target);

        // A negative snapshot or current value means the body source is gone, and the entry is
        // dropped with no change.
        if (before < 0.0f || cur < 0.0f) {
            clearPending(d);
            return;
        }

        // No noticeable loss yet: wait another tick while retries remain.
        float loss = before - cur;
        // A loss of 0.25 or less counts as no hit yet; once retries reach 0, such a loss falls
        // through and the entry is cleared with no change.
        if (loss <= 0.25f && retries > 0) {
            d.func_74772_a(TAG_PENDING_AT, now + 1L);
            d.func_74768_a(TAG_PENDING_RETRIES, retries - 1);
            return;
        }

        // Scale the observed loss: refund part of it or remove extra body.
        if (loss > 0.25f) {
            // Example: body 100 before and 80 now is a loss of 20; at 0.75 the desired loss is 15,
            // so 5 is refunded and the body becomes 85, capped at the pre-hit 100; at 1.20 the
            // desired loss is 24, so 4 more is removed and the body becomes 76, floored at 0.
            float desiredLoss = loss * clamp(mult, 0.05f, 4.0f);
            if (desiredLoss < loss) {
                float refund = loss - desiredLoss;
                writeBody(target, Math.min(before, cur + refund));
                spawnBodyAdjustFx(target, true);
            } else if (desiredLoss > loss) {
                float extra = desiredLoss - loss;
                writeBody(target, Math.max(0.0f, cur - extra));
                spawnBodyAdjustFx(target, false);
            }
        }

        // Reached after a correction or once retries run out; either way the entry is spent, and a
        // later hit must schedule a new one.
        clearPending(d);
    }

    private static void clearPending(NBTTagCompound d) {
        if (d == null) return;
        d.func_82580_o(TAG_PENDING_AT);
        d.func_82580_o(TAG_PENDING_BEFORE);
        d.func_82580_o(TAG_PENDING_MULT);
        d.func_82580_o(TAG_PENDING_RETRIES);
    }

    /**
     * Follows the same scheme as the body processor but for vanilla health, and adds a check so a
     * hit already scaled in LivingHurt is not scaled again.
     */
    private static void processPendingHealthAdjustment(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = target.getEntityData();
        if (d == null) return;
        long at = d.func_74763_f(TAG_PENDING_HP_AT);
        if (at <= 0L) return;
        long now = serverNow(target.field_70170_p);
        if (now < at) return;

        float before = d.func_74760_g(TAG_PENDING_HP_BEFORE);
        // The stored multiplier is clamped again before use.
        float mult = clamp(d.func_74760_g(TAG_PENDING_HP_MULT), 0.05f, 4.0f);
        int retries = d.func_74762_e(TAG_PENDING_HP_RETRIES);
        float hurtBefore = d.func_74760_g(TAG_PENDING_HP_HURT_BEFORE);
        float hurtAfter = d.func_74760_g(TAG_PENDING_HP_HURT_AFTER);
        float cur;
        try { cur = target.func_110143_aJ(); }
        catch (Throwable ignored) { clearPendingHealth(d); return; }

        if (before < 0.0f || cur < 0.0f) {
            clearPendingHealth(d);
            return;
        }

        float loss = before - cur;
        // The threshold here is 0.05 health, finer than the 0.25 used for body values.
        if (loss <= 0.05f && retries > 0) {
            d.func_74772_a(TAG_PENDING_HP_AT, now + 1L);
            d.func_74768_a(TAG_PENDING_HP_RETRIES, retries - 1);
            return;
        }

        if (loss > 0.05f) {
            // True only when LivingHurt ran and changed the amount, since both hurt keys start at
            // -1 when the entry is scheduled.
            boolean hurtWasScaled = hurtBefore >= 0.0f && hurtAfter >= 0.0f && Math.abs(hurtBefore - hurtAfter) > 0.001f;
            if (hurtWasScaled) {
                // LivingHurt already changed ammount. Correct only obvious overshoot/undershoot.
                if (mult < 1.0f && loss <= hurtAfter + 0.75f) {
                    clearPendingHealth(d);
                    return;
                }
                if (mult > 1.0f && loss >= hurtAfter - 0.75f) {
                    clearPendingHealth(d);
                    return;
                }
            }

            // Example: before 20 and now 10 is a loss of 10; at 0.9 the desired loss is 9, so 1 is
            // refunded; at 1.2 the desired loss is 12, so 2 extra is dealt through the internal
            // source.
            float desiredLoss = loss * mult;
            if (desiredLoss < 0.0f) desiredLoss = 0.0f;
            if (desiredLoss < loss) {
                float refund = loss - desiredLoss;
                refundVanillaHealth(target, before, cur, refund);
                spawnBodyAdjustFx(target, true);
            } else if (desiredLoss > loss) {
                float extra = desiredLoss - loss;
                applyInternalExtraDamage(target, extra);
                spawnBodyAdjustFx(target, false);
            }
        }

        clearPendingHealth(d);
    }

    private static void clearPendingHealth(NBTTagCompound d) {
        if (d == null) return;
        d.func_82580_o(TAG_PENDING_HP_AT);
        d.func_82580_o(TAG_PENDING_HP_BEFORE);
        d.func_82580_o(TAG_PENDING_HP_MULT);
        d.func_82580_o(TAG_PENDING_HP_RETRIES);
        d.func_82580_o(TAG_PENDING_HP_HURT_BEFORE);
        d.func_82580_o(TAG_PENDING_HP_HURT_AFTER);
    }

    /**
     * Sets health to cur plus refund, capped at the pre-hit health and at the max when the max is
     * positive, and only when health would rise; e.g. cur 10, refund 5, before 14, max 20 gives
     * 14.
     */
    private static void refundVanillaHealth(EntityLivingBase target, float before, float cur, float refund) {
        if (target == null || refund <= 0.0f) return;
        try {
            float max = target.func_110138_aP();
            float next = cur + refund;
            if (next > before) next = before;
            if (max > 0.0f && next > max) next = max;
            if (next > cur) target.func_70606_j(next);
        } catch (Throwable ignored) {}
    }

    private static void applyInternalExtraDamage(EntityLivingBase target, float extra) {
        if (target == null || extra <= 0.0f || target.field_70170_p == null) return;
        try {
            // Sets field_70172_ad to zero before the hit; the internal source makes all three
            // handlers ignore this damage.
            target.field_70172_ad = 0;
            target.func_70097_a(DREAM_FRACTURE_ADJUST_SOURCE, extra);
        } catch (Throwable t) {
            try {
                // If dealing the damage throws, health is lowered directly instead, floored at 0.
                float cur = target.func_110143_aJ();
                target.func_70606_j(Math.max(0.0f, cur - extra));
            } catch (Throwable ignored) {}
        }
    }

    private static boolean isMarked(EntityLivingBase e) {
        if (e == null || e.field_70170_p == null) return false;
        try {
            // The entity counts as marked while the stored end tick is later than the current
            // world tick; a missing key reads as 0.
            long end = e.getEntityData().func_74763_f(TAG_END);
            return end > serverNow(e.field_70170_p);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static float getOutgoingMult(EntityLivingBase e) {
        try {
            NBTTagCompound d = e.getEntityData();
            // Type 99 matches any numeric NBT tag; a missing or non-numeric entry falls through to
            // the static knob.
            if (d.func_150297_b(TAG_OUT, 99)) return saneMult(d.func_74760_g(TAG_OUT), MARK_OUTGOING_DAMAGE_MULT);
        } catch (Throwable ignored) {}
        // The static knob also goes through saneMult, with 0.75 as the last fallback when the knob
        // holds an invalid value.
        return saneMult(MARK_OUTGOING_DAMAGE_MULT, 0.75f);
    }

    private static float getIncomingMult(EntityLivingBase e) {
        try {
            NBTTagCompound d = e.getEntityData();
            if (d.func_150297_b(TAG_IN, 99)) return saneMult(d.func_74760_g(TAG_IN), MARK_INCOMING_DAMAGE_MULT);
        } catch (Throwable ignored) {}
        // Same scheme as the outgoing getter, with 1.20 as the last fallback.
        return saneMult(MARK_INCOMING_DAMAGE_MULT, 1.20f);
    }

    private static float saneMult(float v, float fallback) {
        // The fallback is returned unclamped, so an out-of-range fallback passes through as it is.
        if (Float.isNaN(v) || Float.isInfinite(v) || v <= 0.0f) return fallback;
        return clamp(v, 0.05f, 4.0f);
    }

    private static EntityLivingBase livingAttacker(DamageSource src) {
        if (src == null) return null;
        try {
            // Tries func_76346_g first and func_76364_f second; a non-living result from the first
            // falls through to the second, and a non-living result from the second yields null.
            Entity e = src.func_76346_g();
            if (e instanceof EntityLivingBase) return (EntityLivingBase) e;
        } catch (Throwable ignored) {}
        try {
            Entity e = src.func_76364_f();
            return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        } catch (Throwable ignored) {}
        return null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // DBC body access. Safe wrappers around JRMCore/NPCDBC state so missing mods simply disable this path.
    // -----------------------------------------------------------------------------------------------------------------

    private static boolean hasDbcBody(EntityLivingBase e) {
        // Any non-negative value counts, so a body of 0 still marks the entity as having a body.
        return readBody(e) >= 0.0f;
    }

    private static float readBody(EntityLivingBase e) {
        if (e == null) return -1.0f;
        if (e instanceof EntityPlayer) {
            // DBC stats helper first
            try {
                // Players are tried through the stats helper, then through the JRMCore keys in
                // BODY_KEYS order; Integer.MIN_VALUE from jrmGetIntSafe is negative and is
                // skipped.
                int v = HexDBCStatsHelper.getBodyCurrent((EntityPlayer) e);
                if (v >= 0) return v;
            } catch (Throwable ignored) {}
            // JRMCore fallback
            try {
                for (int i = 0; i < BODY_KEYS.length; i++) {
                    int v = jrmGetIntSafe((EntityPlayer) e, BODY_KEYS[i]);
                    if (v >= 0) return v;
                }
            } catch (Throwable ignored) {}
        }
        // Entity NBT, then the PlayerPersisted sub-tag
        try {
            // All entities, including players the helpers returned nothing for, fall back to the
            // root NBT and then to the PlayerPersisted compound.
            NBTTagCompound root = e.getEntityData();
            float v = readFirstNumber(root, BODY_KEYS);
            if (v >= 0.0f) return v;
            NBTTagCompound pp = getPersistedTag(root);
            v = readFirstNumber(pp, BODY_KEYS);
            return v >= 0.0f ? v : -1.0f;
        } catch (Throwable ignored) { return -1.0f; }
    }

    private static boolean writeBody(EntityLivingBase e, float value) {
        if (e == null || value < 0.0f) return false;
        boolean wrote = false;

        if (e instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) e;
            for (int i = 0; i < BODY_KEYS.length; i++) {
                // JRMCore setInt is tried for every key, not only the first, with the value
                // rounded to a whole number and floored at 0, e.g. 84.6 becomes 85.
                wrote |= jrmSetIntSafe(player, BODY_KEYS[i], Math.max(0, Math.round(value)));
            }
            wrote |= writeNpcdbcBody(player, value);
        }

        // Persistent NBT storage fallback.
        try {
            NBTTagCompound root = e.getEntityData();
            NBTTagCompound pp = getPersistedTag(root);
            // Writes only keys that already exist, so NBT storage never gains a body key the
            // entity didn't have.
            if (pp != null && writeFirstExistingNumber(pp, BODY_KEYS, value)) {
                pp.func_74757_a(TAG_JRMC_DAMAGED, true);
                // Puts the changed compound back under its key.
                root.func_74782_a(TAG_PLAYER_PERSISTED, pp);
                wrote = true;
            }
            // Also write root keys for systems that read entity data directly.
            if (writeFirstExistingNumber(root, BODY_KEYS, value)) {
                root.func_74757_a(TAG_JRMC_DAMAGED, true);
                wrote = true;
            }
        } catch (Throwable ignored) {}

        // Returns true if any route stored the value; the callers in this class ignore the result.
        return wrote;
    }

    private static boolean writeNpcdbcBody(EntityPlayer player, float value) {
        ensureNpcdbcLookup();
        if (npcdbcGetData == null || npcdbcBodyField == null || player == null) return false;
        try {
            // Calls the static get on the data class with the player; a null result means this
            // player has no data.
            Object data = npcdbcGetData.invoke(null, player);
            if (data == null) return false;
            npcdbcBodyField.setInt(data, Math.max(0, Math.round(value)));
            try {
                // Save and sync are looked up on each call and are optional; if either fails, the
                // body field stays set and the method still returns true.
                Method save = data.getClass().getMethod("saveNBTData", boolean.class);
                save.invoke(data, Boolean.TRUE);
            } catch (Throwable ignored) {}
            try {
                Method sync = data.getClass().getMethod("syncTracking");
                sync.invoke(data);
            } catch (Throwable ignored) {}
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Looks up the class and its members once; if anything is missing, both stay null.
     */
    private static void ensureNpcdbcLookup() {
        if (npcdbcLookupDone) return;
        npcdbcLookupDone = true;
        try {
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            npcdbcGetData = dataClass.getMethod("get", EntityPlayer.class);
            npcdbcBodyField = dataClass.getField("Body");
            npcdbcBodyField.setAccessible(true);
        } catch (Throwable ignored) {
            npcdbcGetData = null;
            npcdbcBodyField = null;
        }
    }

    /**
     * Returns Integer.MIN_VALUE as "no value" on every failure, which readBody's >= 0 test
     * rejects.
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmLookup();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Object out = jrmGetInt.invoke(null, p, key);
            return out instanceof Number ? ((Number) out).intValue() : Integer.MIN_VALUE;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int value) {
        if (p == null || key == null) return false;
        ensureJrmLookup();
        if (jrmSetInt == null) return false;
        try {
            // Passes the arguments in the order value, player, key, matching the signature found
            // in ensureJrmLookup.
            jrmSetInt.invoke(null, value, p, key);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Looks up getInt and setInt once; if either is missing, both are set to null.
     */
    private static void ensureJrmLookup() {
        if (jrmLookupDone) return;
        jrmLookupDone = true;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrmGetInt = h.getMethod("getInt", EntityPlayer.class, String.class);
            jrmSetInt = h.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            jrmGetInt.setAccessible(true);
            jrmSetInt.setAccessible(true);
        } catch (Throwable ignored) {
            jrmGetInt = null;
            jrmSetInt = null;
        }
    }

    private static NBTTagCompound getPersistedTag(NBTTagCompound root) {
        if (root == null) return null;
        try {
            // Type 10 is the NBT compound type; any other tag under the key is treated as absent.
            if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
            return root.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Returns the first non-negative value in key order, or -1 when there is none; a stored
     * negative value is treated like a missing key.
     */
    private static float readFirstNumber(NBTTagCompound nbt, String[] keys) {
        if (nbt == null || keys == null) return -1.0f;
        for (int i = 0; i < keys.length; i++) {
            float v = readNbtNumber(nbt, keys[i]);
            if (v >= 0.0f) return v;
        }
        return -1.0f;
    }

    private static float readNbtNumber(NBTTagCompound nbt, String key) {
        if (nbt == null || key == null) return -1.0f;
        try {
            if (!nbt.func_74764_b(key)) return -1.0f;
            NBTBase b = nbt.func_74781_a(key);
            if (b == null) return -1.0f;
            // NBT type ids 1 to 6 are byte, short, int, long, float and double, all widened to
            // float; any other type counts as missing.
            switch (b.func_74732_a()) {
                case 1: return nbt.func_74771_c(key);
                case 2: return nbt.func_74765_d(key);
                case 3: return nbt.func_74762_e(key);
                case 4: return nbt.func_74763_f(key);
                case 5: return nbt.func_74760_g(key);
                case 6: return (float) nbt.func_74769_h(key);
                default: return -1.0f;
            }
        } catch (Throwable ignored) { return -1.0f; }
    }

    /**
     * Writes only the first key present and then stops, unlike the JRMCore path, which sets every
     * key.
     */
    private static boolean writeFirstExistingNumber(NBTTagCompound nbt, String[] keys, float value) {
        if (nbt == null || keys == null) return false;
        for (int i = 0; i < keys.length; i++) {
            if (nbt.func_74764_b(keys[i])) {
                writeNumericLikeExisting(nbt, keys[i], value);
                return true;
            }
        }
        return false;
    }

    private static void writeNumericLikeExisting(NBTTagCompound nbt, String key, float value) {
        if (nbt == null || key == null) return;
        try {
            NBTBase b = nbt.func_74781_a(key);
            // Keeps the existing tag type and clamps the value to that type's range, e.g. 130.6
            // into a byte tag becomes 127; the long case truncates instead of rounding.
            int id = b == null ? 5 : b.func_74732_a();
            switch (id) {
                case 1: nbt.func_74774_a(key, (byte) Math.max(0, Math.min(127, Math.round(value)))); break;
                case 2: nbt.func_74777_a(key, (short) Math.max(0, Math.min(Short.MAX_VALUE, Math.round(value)))); break;
                case 3: nbt.func_74768_a(key, Math.max(0, Math.round(value))); break;
                case 4: nbt.func_74772_a(key, Math.max(0L, (long) value)); break;
                case 5: nbt.func_74776_a(key, Math.max(0.0f, value)); break;
                case 6: nbt.func_74780_a(key, Math.max(0.0, (double) value)); break;
                default: nbt.func_74776_a(key, Math.max(0.0f, value)); break;
            }
        } catch (Throwable ignored) {}
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Visual/utility helpers
    // -----------------------------------------------------------------------------------------------------------------

    private static void spawnApplyFx(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        // Effects are centred at 55% of the entity's height above its position.
        double y = target.field_70163_u + target.field_70131_O * 0.55;
        double z = target.field_70161_v;
        try {
            HexModernParticleAPI.spawnRing(target.field_70170_p, "glow", x, y, z, 0.72, 28, 0.018, 0.010, 0.28, 0xFFB8F7, 24, true);
            HexModernParticleAPI.spawnAt(target.field_70170_p, "reverse_portal", x, y, z, 10, 0.55, 0.012, 0.34, 0xA98BFF, 28, true);
            HexModernParticleAPI.spawnAt(target.field_70170_p, "spark", x, y + 0.06, z, 6, 0.40, 0.018, 0.25, 0x63F7FF, 20, true);
        } catch (Throwable ignored) {}
    }

    private static void spawnMarkedLoopFx(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.55;
        double z = target.field_70161_v;
        try {
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "glow", x, y, z, 3, 0.32, 0.006, 0.20, 0xB66BFF, 0.45, 16, true);
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "reverse_portal", x, y, z, 2, 0.38, 0.004, 0.22, 0x63F7FF, 0.35, 18, true);
            // The vanilla particle is sent only from a WorldServer, while the API particles are
            // spawned in any world.
            if (target.field_70170_p instanceof WorldServer) {
                ((WorldServer) target.field_70170_p).func_147487_a("enchantmenttable", x, y, z, 2, 0.25, 0.18, 0.25, 0.004);
            }
        } catch (Throwable ignored) {}
    }

    private static void spawnBodyAdjustFx(EntityLivingBase target, boolean refund) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.58;
        double z = target.field_70161_v;
        try {
            // Refunds use cyan glow and extra damage uses purple sculk charge, so the two
            // corrections look different.
            HexModernParticleAPI.spawnAt(target.field_70170_p, refund ? "glow" : "sculk_charge", x, y, z, refund ? 4 : 3, 0.32, 0.006, refund ? 0.26 : 0.34, refund ? 0x63F7FF : 0xB66BFF, 18, true);
        } catch (Throwable ignored) {}
    }

    private static void debug(EntityLivingBase e, String msg) {
        // Only players receive debug text, and only while DEBUG_CHAT is on.
        if (!DEBUG_CHAT || !(e instanceof EntityPlayer)) return;
        try { ((EntityPlayer) e).func_145747_a(new ChatComponentText(msg)); } catch (Throwable ignored) {}
    }

    private static long serverNow(World w) {
        // Returns 0 when the world is null or the call throws; every due tick and mark end in this
        // class is compared against this value.
        try { return w == null ? 0L : w.func_82737_E(); } catch (Throwable ignored) { return 0L; }
    }

    private static float clamp(float v, float min, float max) {
        // NaN fails both comparisons and is returned as it is; saneMult screens out NaN before it
        // calls clamp.
        return v < min ? min : (v > max ? max : v);
    }
}
