/*
 * Tracks a per-player combat window opened by melee attack and hurt events, follows the lowest
 * live Ki reached inside it, and after the window settles writes back part of the Ki lost. The
 * attack and hurt handlers open or extend one window per player in the shared PENDING map, and
 * each of their observations records any new low. The END-phase player tick settles a window once
 * Ki stops falling or the window ages out. It also drops windows that never saw a hurt event. Ki
 * recorded through recordHexSkillKiSpend is excluded from the reduction, and the refund is capped
 * at the starting Ki minus that spend.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Refunds part of the Ki drained as a side effect of ordinary DBC melee attacks and
 * melee defense, scaled by the player's Ki Fist and Ki Protection levels.
 *
 * A complete ordinary DBC melee interaction can contain many hidden jrmcEnrgy spends,
 * so this handler works on the committed consequence instead: Ki before the
 * interaction, lowest Ki reached during it, and Ki after it settles.
 */
public final class DbcNativeMeleeKiReductionHandler {

    /** Consecutive server ticks with no jrmcEnrgy decrease before the swing is treated as finished. */
    private static final long STABLE_TICKS_BEFORE_SETTLE = 1L;

    /** Safety limit for windows that never settle, such as swings without a hurt event. */
    private static final long MAX_WINDOW_TICKS = 4L;

    /**
     * Holds at most one open window per player, matched by reference rather than equals. It is
     * synchronized because event and tick handlers share it, and entries leave only by expiry in
     * the tick handler or in settleAndRemove.
     */
    private static final Map<EntityPlayer, PendingCombat> PENDING =
            Collections.synchronizedMap(new IdentityHashMap<EntityPlayer, PendingCombat>());

    /**
     * Runs first, even for canceled attacks, so the starting Ki is captured before later handlers
     * run. It opens or reuses an outgoing window only when Ki Fist yields a positive reduction.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void beginNativeMeleeWindow(AttackEntityEvent event) {
        if (!isEnabled() || event == null) return;
        EntityPlayer player = event.entityPlayer;
        if (!isServerPlayer(player)) return;

        // The attack event only adds to the debug tally and leaves sawOutgoingHurt false, so a
        // swing that never lands expires after MAX_WINDOW_TICKS without a refund.
        PendingCombat pending = armWindow(player, true, false);
        if (pending == null) return;
        pending.attackEvents++;
        pending.lastCombatTick = currentWorldTick(player);
        observeLiveKi(pending, pending.lastCombatTick);
    }

    /**
     * Runs at highest priority, canceled events included. One hurt event can update two windows:
     * the attacker's outgoing one and the victim's defensive one, each armed by its own skill
     * level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void observeNativeCombatHurt(LivingHurtEvent event) {
        if (!isEnabled() || event == null) return;

        // Only direct player melee qualifies here; skill, indirect and internal Haki damage yield
        // null, which skips the attacker side while the victim side below still applies.
        EntityPlayer attacker = getDirectPlayerAttacker(event);
        if (isServerPlayer(attacker)) {
            PendingCombat outgoing = armWindow(attacker, true, false);
            if (outgoing != null) {
                long eventTick = currentWorldTick(attacker);
                outgoing.sawOutgoingHurt = true;
                outgoing.outgoingHurtEvents++;
                outgoing.lastCombatTick = eventTick;
                observeLiveKi(outgoing, eventTick);
            }
        }

        EntityPlayer victim = getPlayerVictim(event);
        if (isServerPlayer(victim)) {
            PendingCombat defensive = armWindow(victim, false, true);
            if (defensive != null) {
                long eventTick = currentWorldTick(victim);
                defensive.sawIncomingHurt = true;
                defensive.incomingHurtEvents++;
                defensive.lastCombatTick = eventTick;
                observeLiveKi(defensive, eventTick);
            }
        }
    }

    /**
     * Settles at most once per player per tick, only on the server and in the END phase, after
     * that tick's Ki changes have happened.
     */
    @SubscribeEvent
    public void settleNativeCombatWindow(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.side != Side.SERVER) return;
        EntityPlayer player = event.player;
        if (!isServerPlayer(player)) return;

        PendingCombat pending = PENDING.get(player);
        if (pending == null) return;

        long now = currentWorldTick(player);
        // Sampling before the age checks lets a drop made this tick move lastDecreaseTick to now,
        // which delays settling by one tick.
        observeLiveKi(pending, now);
        long age = now - pending.startTick;

        // A window with only attack events is never settled; it is discarded once it reaches
        // MAX_WINDOW_TICKS, e.g. opened at tick 100 and dropped at the END of tick 104.
        if (!pending.sawOutgoingHurt && !pending.sawIncomingHurt) {
            if (age >= MAX_WINDOW_TICKS) {
                PENDING.remove(player);
                if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                    send(player, "§7Combat window expired without an outgoing or incoming native hurt event.");
                }
            }
            return;
        }

        // With STABLE_TICKS_BEFORE_SETTLE at 1, this holds on any tick after the last new low,
        // e.g. a lowest reading at tick 101 settles at tick 102. MAX_WINDOW_TICKS forces settling
        // at age 4 even while Ki keeps falling.
        boolean stable = (now - pending.lastDecreaseTick) >= STABLE_TICKS_BEFORE_SETTLE;
        boolean timedOut = age >= MAX_WINDOW_TICKS;
        if (!stable && !timedOut) return;

        settleAndRemove(pending, now);
    }

    /**
     * Hook for HEX skill paths that intentionally applied a Hex-side Ki cost.
     * Do not call for native DBC drain; those must always remain the refundable raw amount.
     */
    static void recordHexSkillKiSpend(EntityPlayer player, int paidCost) {
        // Calls made while no window is open are ignored, so a cost is excluded from the refund
        // basis only when it falls inside a window.
        if (player == null || paidCost <= 0) return;
        PendingCombat pending = PENDING.get(player);
        if (pending == null) return;
        // Summing in long and clamping to Integer.MAX_VALUE keeps repeated spends from wrapping to
        // a negative total.
        long total = (long) pending.hexSkillKiSpend + (long) paidCost;
        pending.hexSkillKiSpend = total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
        observeLiveKi(pending, currentWorldTick(player));
    }

    /**
     * Returns the player's single window, creating it if needed. It returns null when neither
     * requested side has a positive reduction or when live Ki cannot be read. Levels and
     * reductions are captured only when the window is created.
     */
    private static PendingCombat armWindow(EntityPlayer player, boolean outgoing, boolean incoming) {
        if (!isServerPlayer(player)) return null;

        int protection = HexDBCPlayerEnergy.getKiProtectionLevel(player);
        int fist = HexDBCPlayerEnergy.getKiFistLevel(player);
        float fistReduction = nativeReductionForLevel(
                fist, ModConfig.dbcSkillNativeKiFistReductionPerLevelPercent);
        float protectionReduction = nativeReductionForLevel(
                protection, ModConfig.dbcSkillNativeKiProtectionReductionPerLevelPercent);

        // An outgoing request needs a Ki Fist reduction and an incoming one needs a Ki Protection
        // reduction; the other skill's level does not arm anything in this call.
        boolean armOutgoing = outgoing && fistReduction > 0.0F;
        boolean armIncoming = incoming && protectionReduction > 0.0F;
        if (!armOutgoing && !armIncoming) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                String side = outgoing ? "outgoing" : "incoming";
                send(player, "§7No " + side + " native reduction: KP=§f" + protection
                        + "§7 (" + formatPercent(protectionReduction) + "), KF=§f" + fist
                        + "§7 (" + formatPercent(fistReduction) + ").");
            }
            return null;
        }

        long now = currentWorldTick(player);
        PendingCombat existing = PENDING.get(player);
        // A later event in an open window widens its armed sides but keeps the original beforeKi,
        // levels and startTick, so the window spans the whole interaction.
        if (existing != null) {
            existing.attackArmed |= armOutgoing;
            existing.defenseArmed |= armIncoming;
            existing.lastCombatTick = now;
            observeLiveKi(existing, now);
            return existing;
        }

        // A negative reading counts as unreadable, and no window is opened because the refund math
        // depends on this starting value.
        int beforeKi = HexDBCPlayerEnergy.getKiCurrentLive(player);
        if (beforeKi < 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "§cCould not read live jrmcEnrgy before the combat window.");
            }
            return null;
        }
        PendingCombat pending = new PendingCombat(player, beforeKi, protection, fist,
                protectionReduction, fistReduction, armIncoming, armOutgoing, now);
        PENDING.put(player, pending);
        return pending;
    }

    /**
     * Tracks both the latest reading and the running minimum. lastDecreaseTick moves only on a
     * strictly new low, so equal or higher readings count as stable.
     */
    private static void observeLiveKi(PendingCombat pending, long now) {
        if (pending == null || pending.player == null) return;
        int current = HexDBCPlayerEnergy.getKiCurrentLive(pending.player);
        if (current < 0) return;
        pending.lastObservedKi = current;
        if (current < pending.lowestKi) {
            pending.lowestKi = current;
            pending.lastDecreaseTick = now;
        }
    }

    /**
     * The entry is removed before any check, so a failed read or zero drain still closes the
     * window rather than leaving it to retry.
     */
    private static void settleAndRemove(PendingCombat pending, long now) {
        if (pending == null || pending.player == null) return;
        EntityPlayer player = pending.player;
        PENDING.remove(player);

        int currentKi = HexDBCPlayerEnergy.getKiCurrentLive(player);
        if (currentKi < 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "§cCould not read live jrmcEnrgy while settling the combat window.");
            }
            return;
        }
        // The settle-time reading can itself be a new low.
        if (currentKi < pending.lowestKi) pending.lowestKi = currentKi;

        // Drain is measured to the lowest point rather than the final value, so Ki regained inside
        // the window does not shrink the refund basis.
        int totalObservedDrain = pending.beforeKi - pending.lowestKi;
        if (totalObservedDrain <= 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "§7" + windowLabel(pending) + " window saw no Ki loss: §f" + pending.beforeKi
                        + " -> " + currentKi + " §8(attacks=" + pending.attackEvents
                        + ", outgoing=" + pending.outgoingHurtEvents
                        + ", incoming=" + pending.incomingHurtEvents + ").");
            }
            return;
        }

        // Hex-spent Ki is already reduced. It is part of totalObservedDrain, but it must
        // not receive the native reduction a second time.
        int alreadyReducedHexSpend = Math.min(totalObservedDrain,
                Math.max(0, pending.hexSkillKiSpend));
        // Clamping the Hex amount to the range 0 to totalObservedDrain keeps rawNativeDrain in the
        // same range. For example, beforeKi 1000, lowest 840 and a Hex spend of 100 leave 60 raw
        // native Ki.
        int rawNativeDrain = totalObservedDrain - alreadyReducedHexSpend;
        if (rawNativeDrain <= 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "§7" + windowLabel(pending)
                        + "-window loss was entirely an already-reduced Hex cost: §d"
                        + alreadyReducedHexSpend + " Ki§7.");
            }
            return;
        }

        // Continuing the example, a 50% reduction leaves 30 paid and a refund of 30. Because
        // applyCapturedReduction returns at least 1, a raw drain of 1 never refunds.
        float appliedReduction = reductionForWindow(pending);
        int reducedNativeDrain = applyCapturedReduction(rawNativeDrain, appliedReduction);
        int refund = rawNativeDrain - reducedNativeDrain;
        if (refund <= 0) return;

        // The refund may not lift Ki above beforeKi minus the Hex spend. With currentKi 850 the
        // example restores 880, under the cap of 900. If current Ki already sits at or above the
        // cap, nothing is written.
        long capLong = (long) pending.beforeKi - (long) alreadyReducedHexSpend;
        if (capLong < 0L) capLong = 0L;
        int cap = capLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capLong;
        long restoredLong = (long) currentKi + (long) refund;
        int restoredKi = restoredLong > cap ? cap : (int) restoredLong;
        if (restoredKi <= currentKi) return;

        if (!HexDBCPlayerEnergy.setKiCurrentLive(player, restoredKi)) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "§cFailed to write the settled native combat Ki refund.");
            }
            return;
        }

        if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
            // Re-reading after the write reports actual live Ki, so totalPaidFromStart shows the
            // net cost after the refund.
            int verified = HexDBCPlayerEnergy.getKiCurrentLive(player);
            int totalPaidFromStart = pending.beforeKi - Math.max(0, verified);
            send(player, "§7" + windowLabel(pending) + " window §f" + pending.beforeKi
                    + " -> " + currentKi + "§7, lowest=§f" + pending.lowestKi
                    + "§7, native raw=§c" + rawNativeDrain + "§7, refunded=§b" + refund
                    + "§7, native paid=§f" + reducedNativeDrain + "§7, live paid=§f"
                    + totalPaidFromStart + "§7, Hex=§d" + alreadyReducedHexSpend
                    + " §8(KP " + pending.protectionLevel + "=" + formatPercent(pending.protectionReductionPercent)
                    + ", KF " + pending.fistLevel + "=" + formatPercent(pending.fistReductionPercent)
                    + ", applied=" + formatPercent(appliedReduction)
                    + ", attacks=" + pending.attackEvents
                    + ", outgoing=" + pending.outgoingHurtEvents
                    + ", incoming=" + pending.incomingHurtEvents
                    + ", age=" + (now - pending.startTick) + "t)§7.");
        }
    }

    /**
     * A side counts only if it both saw a hurt event and was armed. For example, with Ki
     * Protection at 30% and Ki Fist at 40%, a defense-only window uses 30% and a mixed one uses
     * 40%, never the sum.
     */
    private static float reductionForWindow(PendingCombat pending) {
        if (pending == null) return 0.0F;
        boolean outgoing = pending.sawOutgoingHurt && pending.attackArmed;
        boolean incoming = pending.sawIncomingHurt && pending.defenseArmed;
        if (outgoing && incoming) {
            // Mixed interaction: use the larger of the two configured reductions exactly once.
            return Math.max(pending.fistReductionPercent, pending.protectionReductionPercent);
        }
        if (incoming) return pending.protectionReductionPercent;
        if (outgoing) return pending.fistReductionPercent;
        return 0.0F;
    }

    /**
     * The level is clamped to 0..10 and the product to the configured maximum, itself held to
     * 0..95. For example, level 12 at 5% per level gives 50%, or 30% if the configured maximum is
     * 30.
     */
    private static float nativeReductionForLevel(int level, float perLevelPercent) {
        int safeLevel = Math.max(0, Math.min(10, level));
        float perLevel = Math.max(0.0F, perLevelPercent);
        float cap = Math.max(0.0F, Math.min(95.0F, ModConfig.dbcSkillNativeCombatReductionMaxPercent));
        return Math.min(cap, safeLevel * perLevel);
    }

    /**
     * Works in basis points with long arithmetic. For example, 37 Ki at 25% gives 37 * 7500 /
     * 10000 = 27 after flooring. A positive cost never drops below 1 or rises above itself.
     */
    private static int applyCapturedReduction(int baseCost, float reductionPercent) {
        if (baseCost <= 0) return 0;
        int basisPoints = Math.round(Math.max(0.0F, Math.min(95.0F, reductionPercent)) * 100.0F);
        int remainingBasisPoints = 10000 - basisPoints;
        long reduced = ((long) baseCost * (long) remainingBasisPoints) / 10000L;
        if (reduced <= 0L) reduced = 1L;
        if (reduced > baseCost) reduced = baseCost;
        return (int) reduced;
    }

    private static boolean isEnabled() {
        return ModConfig.dbcSkillKiReductionEnabled && ModConfig.dbcSkillNativeMeleeKiReductionEnabled;
    }

    private static boolean isServerPlayer(EntityPlayer player) {
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K;
    }

    /**
     * Falls back to 0 on a null player, a null world or any thrown error, and window ages are then
     * measured against 0.
     */
    private static long currentWorldTick(EntityPlayer player) {
        try {
            return (player != null && player.field_70170_p != null) ? player.field_70170_p.func_82737_E() : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static void send(EntityPlayer player, String message) {
        if (player == null || message == null) return;
        try {
            player.func_145747_a(new ChatComponentText("§8[Ki Cost] " + message));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rounds to hundredths and zero-pads the fraction; 12.5 becomes 1250 hundredths and prints as
     * "12.50%", while 3.05 prints as "3.05%".
     */
    private static String formatPercent(float value) {
        int hundredths = Math.round(Math.max(0.0F, value) * 100.0F);
        return (hundredths / 100) + "." + ((hundredths % 100) < 10 ? "0" : "") + (hundredths % 100) + "%";
    }

    /**
     * Labels follow the hurt events seen, not the armed flags.
     */
    private static String windowLabel(PendingCombat pending) {
        if (pending == null) return "Combat";
        if (pending.sawOutgoingHurt && pending.sawIncomingHurt) return "Mixed combat";
        if (pending.sawIncomingHurt) return "Defense";
        return "Attack";
    }

    private static EntityPlayer getDirectPlayerAttacker(LivingHurtEvent event) {
        if (event == null || event.source == null) return null;
        DamageSource source = event.source;
        // Skill, projectile and internal Haki damage are not treated as native melee.
        if (source instanceof HexSkillDamageSource) return null;
        if (source instanceof EntityDamageSourceIndirect) return null;
        if (WeaponHakiHelper.isInternalHakiDamage(source)) return null;

        // The first entity the source reports must be a player, and the second must be absent or
        // that same player; otherwise the hit is not treated as that player's melee.
        Entity attacker = source.func_76346_g();
        if (!(attacker instanceof EntityPlayer)) return null;
        EntityPlayer player = (EntityPlayer) attacker;
        Entity direct = source.func_76364_f();
        if (direct != null && direct != player) return null;
        return player;
    }

    private static EntityPlayer getPlayerVictim(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)) return null;
        return (EntityPlayer) event.entityLiving;
    }

    /**
     * The final fields are fixed when the window opens. The mutable ones change through event
     * observations and recordHexSkillKiSpend until the window is settled or expires.
     */
    private static final class PendingCombat {
        final EntityPlayer player;
        final int beforeKi;
        final int protectionLevel;
        final int fistLevel;
        final float protectionReductionPercent;
        final float fistReductionPercent;
        final long startTick;

        boolean defenseArmed;
        boolean attackArmed;
        long lastCombatTick;
        long lastDecreaseTick;
        int lowestKi;
        int lastObservedKi;
        int attackEvents;
        int outgoingHurtEvents;
        int incomingHurtEvents;
        int hexSkillKiSpend;
        boolean sawOutgoingHurt;
        boolean sawIncomingHurt;

        PendingCombat(EntityPlayer player, int beforeKi, int protectionLevel, int fistLevel,
                      float protectionReductionPercent, float fistReductionPercent,
                      boolean defenseArmed, boolean attackArmed, long startTick) {
            this.player = player;
            this.beforeKi = beforeKi;
            this.protectionLevel = protectionLevel;
            this.fistLevel = fistLevel;
            this.protectionReductionPercent = protectionReductionPercent;
            this.fistReductionPercent = fistReductionPercent;
            this.defenseArmed = defenseArmed;
            this.attackArmed = attackArmed;
            this.startTick = startTick;
            this.lastCombatTick = startTick;
            this.lastDecreaseTick = startTick;
            // Starting lowestKi at beforeKi means only drops below the opening reading count as
            // drain.
            this.lowestKi = beforeKi;
            this.lastObservedKi = beforeKi;
        }
    }
}
