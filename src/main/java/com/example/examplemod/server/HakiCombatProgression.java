/*
 * Turns server-side combat events into Haki progression EXP. The public award methods handle
 * weapon hits, coated melee hits, skill hits, perfect counters and Asura completion, and
 * onLivingDeath pays kill bonuses. An accepted award passes target validation, a per-target
 * cooldown and a diminishing repeat factor, then a power-ratio scale and a context multiplier
 * built from training load and target NBT, before it reaches HakiProgressionAwarder. Runtime state
 * is kept per player in a synchronized weak map. Hit methods record timestamps and the last skill
 * used on each target, so a death inside a window can pay a bonus. Each state lookup also prunes
 * stale entries, at most once every 200 ticks.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiProgressionAwarder;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * onLivingDeath is the only instance member, so it receives deaths only once an instance is
 * registered with the event bus. Every award method is static and works without that registration.
 */
public final class HakiCombatProgression {
    private static final String TAG_DEBUG = "HexHakiCombatDebug";
    /**
     * Cooldowns are in ticks. A repeat award of the same kind on the same target is rejected while
     * fewer than this many ticks have passed since the last accepted one. With 45, melee hits at
     * ticks 100 and 140 pay once, and a hit at 145 pays again.
     */
    private static final int MELEE_TARGET_COOLDOWN = 45;
    private static final int AWAKENING_TARGET_COOLDOWN = 30;
    // A kill only counts toward awakening if the target was hit by weapon training recently.
    private static final int AWAKENING_KILL_CONTRIBUTION_WINDOW = 240; // 12 seconds
    /**
     * Kind-based kill repeat windows reset only when this many ticks pass after the last counted
     * kill of that type. Steady farming of one type therefore never resets its counter.
     */
    private static final int AWAKENING_KILL_REPEAT_RESET = 2400; // 2 minutes per target type
    private static final int SWORD_STYLE_TARGET_COOLDOWN = 35;
    private static final int SWORD_STYLE_KILL_CONTRIBUTION_WINDOW = 240;
    /**
     * Per-target re-hit guard inside one skill cast window, checked against
     * SkillBudget.targetTicks rather than lastTargetAward.
     */
    private static final int SKILL_TARGET_COOLDOWN = 26;
    /**
     * Kept long so a target cannot be farmed with repeated counters.
     */
    private static final int PERFECT_COUNTER_TARGET_COOLDOWN = 100;

    /**
     * pruneRuntime is skipped until this many ticks have passed since the previous prune of the
     * same player state.
     */
    private static final long RUNTIME_PRUNE_INTERVAL_TICKS = 200L;
    /**
     * A boss or strong-target defeat bonus is remembered per target key for this long. Within that
     * time a second death event for the same key pays nothing more.
     */
    private static final long BOSS_REWARD_MEMORY_TICKS = 12000L;
    /**
     * Size limit applied by trimMap to the per-target maps after time-based pruning.
     */
    private static final int MAX_RUNTIME_TARGET_KEYS = 384;

    /**
     * The map holds player objects weakly, so a player that is no longer referenced elsewhere can
     * drop out. All reads and writes go through state() or clearRuntime, which lock on this map.
     */
    private static final Map<EntityPlayer, PlayerState> STATES =
            new WeakHashMap<EntityPlayer, PlayerState>();

    /**
     * All runtime bookkeeping for one player. Maps keyed by target use targetKey, which names one
     * entity. Maps named ...ByType use a key built from a leading numeric field and the class
     * name, so all entities of one class share an entry.
     */
    private static final class PlayerState {
        /**
         * Keys carry a kind prefix ("awakening:", "swordstyle:", "melee:", "counter:") in front of
         * the target key. Each award kind therefore has its own cooldown on the same entity.
         */
        final Map<String, Long> lastTargetAward = new HashMap<String, Long>();
        /**
         * One budget per technique, replaced when its cast window has expired.
         */
        final Map<String, SkillBudget> skillBudgets = new HashMap<String, SkillBudget>();
        /**
         * Holds only the most recent skill or coated melee hit per target. onLivingDeath removes
         * and reads it.
         */
        final Map<String, LastSkill> lastSkillByTarget = new HashMap<String, LastSkill>();
        /**
         * Shared by every per-hit award kind. Any accepted award on an entity lowers the repeat
         * factor for all later awards on that entity.
         */
        final Map<String, RepeatWindow> repeatByTarget = new HashMap<String, RepeatWindow>();
        final Map<String, RepeatWindow> awakeningKillsByType = new HashMap<String, RepeatWindow>();
        final Map<String, RepeatWindow> swordStyleKillsByType = new HashMap<String, RepeatWindow>();
        final Map<String, RepeatWindow> combatKillsByType = new HashMap<String, RepeatWindow>();
        final Map<String, RepeatWindow> bossKillsByType = new HashMap<String, RepeatWindow>();
        /**
         * Tick of the last awakening training hit per target. onLivingDeath removes it, so one hit
         * record pays at most one kill bonus.
         */
        final Map<String, Long> lastAwakeningHit = new HashMap<String, Long>();
        final Map<String, Long> lastSwordStyleHit = new HashMap<String, Long>();
        /**
         * Target key mapped to the tick its defeat bonus was paid. Presence alone blocks another
         * payout until pruning drops the entry.
         */
        final Map<String, Long> bossRewards = new HashMap<String, Long>();
        /**
         * The MIN_VALUE sentinel makes the first pruneRuntime call on a new state run at once.
         */
        long lastPruneTick = Long.MIN_VALUE;
    }

    /**
     * Counts accepted awards since the window was last reset. lastTick is updated on each accepted
     * award, so the window slides forward with activity.
     */
    private static final class RepeatWindow {
        long lastTick;
        int acceptedHits;
    }

    /**
     * EXP caps for one technique over one cast window, starting at startTick. targetTicks
     * throttles re-hits per target. uniqueTargets limits how many distinct targets can pay, and it
     * also raises the budgets as it grows.
     */
    private static final class SkillBudget {
        final long startTick;
        final Map<String, Long> targetTicks = new HashMap<String, Long>();
        final Set<String> uniqueTargets = new HashSet<String>();
        int techniqueAwarded;
        int hakiAwarded;
        int swordStyleAwarded;

        SkillBudget(long startTick) {
            this.startTick = startTick;
        }
    }

    /**
     * An empty technique marks a coated melee hit recorded by awardCoatedMeleeHit. onLivingDeath
     * uses that to choose between the melee kill bonus and the technique kill bonus. Null becomes
     * empty so its length checks work.
     */
    private static final class LastSkill {
        final String technique;
        final int mode;
        final long tick;

        LastSkill(String technique, int mode, long tick) {
            this.technique = technique == null ? "" : technique;
            this.mode = mode;
            this.tick = tick;
        }
    }

    /**
     * Set on the first lookup attempt, so the reflection lookup runs only once. After a failure
     * the handles stay null and the training-load bonus is off.
     */
    private static boolean trainingBridgeLookedUp;
    private static Method jrmWeightPercPlayer;
    private static Method jrmGetItemWeightPlayer;
    private static Method jrmGetFloatPlayer;
    private static Method jrmEffectiveGravity;

    /**
     * Writes the flag into the player's entity NBT under TAG_DEBUG, which isDebug reads back to
     * decide whether debug() sends chat lines.
     */
    public static void setDebug(EntityPlayer player, boolean enabled) {
        if (player != null) player.getEntityData().func_74757_a(TAG_DEBUG, enabled);
    }

    public static boolean isDebug(EntityPlayer player) {
        return player != null && player.getEntityData().func_74767_n(TAG_DEBUG);
    }

    /**
     * A null player wipes the runtime state of all players. Otherwise only that player's
     * cooldowns, budgets and repeat windows are dropped.
     */
    public static void clearRuntime(EntityPlayer player) {
        synchronized (STATES) {
            if (player == null) STATES.clear();
            else STATES.remove(player);
        }
    }

    /**
     * Checks whether a skill hit on the target may earn EXP for the given technique and coating mode.
     */
    public static boolean canAwardSkillDamage(EntityPlayer player, EntityLivingBase target, String technique, int mode) {
        if (!isServerPlayer(player) || !isValidTarget(player, target)) return false;
        technique = HakiMasteryData.normalizeTechnique(technique);
        if (!HakiMasteryData.isKnownTechnique(technique) || !HakiSkillGate.canUse(player, technique)) return false;
        if (mode > 0) {
            String track = trackForMode(mode);
            if (!HakiMasteryData.isTrackUnlocked(player, track)) return false;
        }
        return true;
    }

    public static int awardUncoatedWeaponTraining(EntityPlayer player, EntityLivingBase target) {
        if (!isServerPlayer(player)) return 0;
        // Awakening potential is paid only while the armament track is still locked. Once it is
        // unlocked, this method returns 0 without a debug line.
        if (HakiMasteryData.isTrackUnlocked(player, "armament")) return 0;
        if (!isValidTarget(player, target)) return reject(player, "invalid/weak awakening target");

        long now = now(player);
        PlayerState state = state(player);
        String targetKey = targetKey(target);
        String key = "awakening:" + targetKey;
        Long last = state.lastTargetAward.get(key);
        // Rejected while fewer than 30 ticks have passed since the last accepted award on this
        // target. The timestamp is written only after the check passes, so rejected hits do not
        // extend the cooldown.
        if (last != null && now - last.longValue() < AWAKENING_TARGET_COOLDOWN) return reject(player, "awakening target cooldown");
        state.lastTargetAward.put(key, Long.valueOf(now));
        // The repeat factor is taken after the cooldown passes, so only accepted awards advance
        // the shared per-target counter.
        float repeat = repeatFactor(state, targetKey, now);
        // Base 3, clamped to 1..6 after power scaling. The context multiplier and the repeat
        // factor are applied after that clamp, so the result can leave that range.
        int amount = applyRepeatFactor(scaledAward(player, target, 3, 1, 6), repeat);
        HakiProgressionAwarder.awardArmamentAwakeningExp(player, amount, "weapon_training");
        // Makes a kill of this target within AWAKENING_KILL_CONTRIBUTION_WINDOW eligible for the
        // awakening kill bonus in onLivingDeath.
        state.lastAwakeningHit.put(targetKey, Long.valueOf(now));
        debug(player, "uncoated weapon training -> Armament potential +" + amount + " (repeat x" + repeat + ")");
        return amount;
    }

    /**
     * Sword Style EXP from real weapon hits, tracked separately from awakening potential.
     */
    public static int awardSwordStyleWeaponTraining(EntityPlayer player, EntityLivingBase target) {
        if (!isServerPlayer(player)) return 0;
        if (!isValidTarget(player, target)) return reject(player, "invalid/weak sword-style target");

        long now = now(player);
        PlayerState state = state(player);
        String targetKey = targetKey(target);
        String key = "swordstyle:" + targetKey;
        Long last = state.lastTargetAward.get(key);
        // Uses its own "swordstyle:" cooldown key, so one hit can pay both sword style and
        // awakening when both methods are called for it.
        if (last != null && now - last.longValue() < SWORD_STYLE_TARGET_COOLDOWN) return reject(player, "sword-style target cooldown");
        state.lastTargetAward.put(key, Long.valueOf(now));
        float repeat = repeatFactor(state, targetKey, now);
        int amount = applyRepeatFactor(scaledAward(player, target, 3, 1, 6), repeat);
        HakiProgressionAwarder.awardSwordStyleExp(player, amount, "weapon_training");
        // Arms the sword-style kill bonus in onLivingDeath for this target.
        state.lastSwordStyleHit.put(targetKey, Long.valueOf(now));
        debug(player, "weapon training -> Sword Style +" + amount + " (repeat x" + repeat + ")");
        return amount;
    }

    public static int awardCoatedMeleeHit(EntityPlayer player, EntityLivingBase target, int mode) {
        // Mode 0 or below means an uncoated weapon, which this method never rewards. trackForMode
        // maps 1 to armament, 2 to ryuo and 3 or more to conqueror.
        if (!isServerPlayer(player) || mode <= 0) return 0;
        if (!isValidTarget(player, target)) return reject(player, "invalid/weak melee target");
        String track = trackForMode(mode);
        if (!HakiMasteryData.isTrackUnlocked(player, track)) return reject(player, track + " is locked");

        long now = now(player);
        PlayerState state = state(player);
        String key = "melee:" + targetKey(target);
        Long last = state.lastTargetAward.get(key);
        if (last != null && now - last.longValue() < MELEE_TARGET_COOLDOWN) return reject(player, "melee target cooldown");
        state.lastTargetAward.put(key, Long.valueOf(now));
        float repeat = repeatFactor(state, targetKey(target), now);
        int amount = applyRepeatFactor(scaledAward(player, target, 4, 2, 9), repeat);
        awardTrack(player, track, amount, "coated_melee");
        // Stores an empty technique with the mode. A kill within 240 ticks then pays the coated
        // melee kill bonus instead of a technique bonus, and this overwrites any earlier skill
        // recorded on the same target.
        rememberLastSkill(state, target, "", mode, now);
        debug(player, "coated melee -> " + track + " +" + amount + " (repeat x" + repeat + ")");
        return amount;
    }

    /**
     * Awards technique, Sword Style and Haki track EXP for a skill hit, capped per cast window
     * and throttled per target.
     */
    public static int awardSkillDamage(EntityPlayer player, EntityLivingBase target, String damageType, int mode) {
        if (!isServerPlayer(player)) return 0;
        String technique = techniqueFromDamageType(damageType);
        // Damage types with no matching technique return 0 without a debug message.
        if (technique.length() <= 0) return 0;
        if (!HakiSkillGate.canUse(player, technique)) return reject(player, technique + " locked or gated");
        if (!isValidTarget(player, target)) return reject(player, "invalid/weak skill target");

        long now = now(player);
        PlayerState state = state(player);
        SkillBudget budget = state.skillBudgets.get(technique);
        // Starts a fresh budget when none exists or when more than the configured window, at least
        // 1 tick, has passed since the budget started. Budgets are measured from the first hit of
        // the window, not extended by later hits.
        if (budget == null || now - budget.startTick > Math.max(1, ModConfig.hakiSkillCastWindowTicks)) {
            budget = new SkillBudget(now);
            state.skillBudgets.put(technique, budget);
        }

        String targetKey = targetKey(target);
        Long lastTarget = budget.targetTicks.get(targetKey);
        // The same target hit again within 26 ticks in this budget pays nothing, and this
        // rejection does not refresh its tick.
        if (lastTarget != null && now - lastTarget.longValue() < SKILL_TARGET_COOLDOWN) {
            return reject(player, technique + " target already counted in cast window");
        }
        boolean firstUniqueTarget = !budget.uniqueTargets.contains(targetKey);
        int maxUnique = Math.max(1, ModConfig.hakiSkillMaxUniqueTargetsPerCast);
        // A new target is refused once the unique-target set is full. Targets already counted can
        // still pay after their 26-tick guard.
        if (firstUniqueTarget && budget.uniqueTargets.size() >= maxUnique) {
            return reject(player, technique + " reached the unique-target EXP cap for this cast");
        }

        budget.targetTicks.put(targetKey, now);
        if (firstUniqueTarget) budget.uniqueTargets.add(targetKey);
        // The count includes the current target, so budgets grow with each new target. With base
        // 20, 5 per extra target and 3 unique targets, configuredSkillBudget gives 20 + 2*5 = 30
        // before the context multiplier.
        int uniqueTargetCount = Math.max(1, budget.uniqueTargets.size());
        float repeat = repeatFactor(state, targetKey, now);
        // The same context multiplier scales both the budgets and the individual awards, so a
        // higher multiplier does not hit the cap sooner.
        double contextMultiplier = combatExpMultiplier(player, target);
        int techniqueBudget = scaleBudgetForContext(configuredSkillBudget(
                ModConfig.hakiSkillTechniqueBudget,
                ModConfig.hakiSkillTechniqueBudgetPerExtraTarget,
                uniqueTargetCount), contextMultiplier);
        int swordBudget = scaleBudgetForContext(configuredSkillBudget(
                ModConfig.hakiSkillSwordBudget,
                ModConfig.hakiSkillSwordBudgetPerExtraTarget,
                uniqueTargetCount), contextMultiplier);
        int hakiBudget = scaleBudgetForContext(configuredSkillBudget(
                ModConfig.hakiSkillHakiBudget,
                ModConfig.hakiSkillHakiBudgetPerExtraTarget,
                uniqueTargetCount), contextMultiplier);

        // A first hit on a new target uses base 5; repeat hits on a counted target use base 2.
        int techAwarded = firstUniqueTarget ? 5 : 2;
        techAwarded = applyRepeatFactor(scaledAward(player, target, techAwarded, 2, 10), repeat);
        // Trims the award to what is left of this window's technique budget. For example, a budget
        // of 30 with 27 already paid limits an award of 6 to 3, and a spent budget gives 0 with no
        // award call.
        techAwarded = Math.min(techAwarded, Math.max(0, techniqueBudget - budget.techniqueAwarded));
        if (techAwarded > 0) {
            budget.techniqueAwarded += techAwarded;
            awardTechnique(player, technique, techAwarded, "skill_hit");
        }

        int swordAmount = firstUniqueTarget ? 3 : 1;
        swordAmount = applyRepeatFactor(scaledAward(player, target, swordAmount, 1, 6), repeat);
        swordAmount = Math.min(swordAmount, Math.max(0, swordBudget - budget.swordStyleAwarded));
        if (swordAmount > 0) {
            budget.swordStyleAwarded += swordAmount;
            HakiProgressionAwarder.awardSwordStyleExp(player, swordAmount, "skill_hit:" + technique);
        }

        int hakiAwarded = 0;
        // The Haki track share needs a coating mode and an unlocked track. Otherwise hakiAwarded
        // stays 0 and the technique and sword parts are still paid.
        if (mode > 0) {
            String track = trackForMode(mode);
            if (HakiMasteryData.isTrackUnlocked(player, track)) {
                hakiAwarded = firstUniqueTarget ? 3 : 1;
                hakiAwarded = applyRepeatFactor(scaledAward(player, target, hakiAwarded, 1, 7), repeat);
                hakiAwarded = Math.min(hakiAwarded, Math.max(0, hakiBudget - budget.hakiAwarded));
                if (hakiAwarded > 0) {
                    budget.hakiAwarded += hakiAwarded;
                    awardTrack(player, track, hakiAwarded, "skill_hit:" + technique);
                }
            }
        }
        // Recorded even when every amount was trimmed to 0, so a kill within 240 ticks can still
        // pay the technique kill bonus.
        rememberLastSkill(state, target, technique, mode, now);
        debug(player, technique + " -> tech +" + techAwarded + ", sword +" + swordAmount + ", haki +" + hakiAwarded
                + ", unique targets " + budget.uniqueTargets.size() + "/" + Math.max(1, ModConfig.hakiSkillMaxUniqueTargetsPerCast)
                + ", repeat x" + repeat + ", context x" + formatMultiplier(contextMultiplier));
        // The sum of the three parts as computed here. awardTechnique can still skip its part when
        // the technique itself is locked, and that part is counted anyway.
        return techAwarded + swordAmount + hakiAwarded;
    }

    /** Bonus EXP for a Lion's Requiem perfect counter against an attacker. */
    public static void awardPerfectCounter(EntityPlayer player, EntityLivingBase target, int meleeMode) {
        // Gated by lions_requiem use permission rather than by the technique being unlocked.
        // awardTechnique still pays technique EXP only when it is unlocked.
        if (!isServerPlayer(player) || !isValidTarget(player, target)) return;
        if (!HakiSkillGate.canUse(player, "lions_requiem")) return;

        long now = now(player);
        PlayerState state = state(player);
        String key = "counter:" + targetKey(target);
        Long lastTarget = state.lastTargetAward.get(key);
        if (lastTarget != null && now - lastTarget.longValue() < PERFECT_COUNTER_TARGET_COOLDOWN) {
            reject(player, "perfect-counter target cooldown");
            return;
        }
        state.lastTargetAward.put(key, Long.valueOf(now));
        float repeat = repeatFactor(state, targetKey(target), now);
        double contextMultiplier = combatExpMultiplier(player, target);
        // Fixed bases of 16 technique, 8 sword and 10 track are scaled only by context and repeat,
        // with no power-ratio clamp. With a context of 1.5 and a repeat factor of 0.65, the 16
        // becomes 24 and then 16.
        int techAmount = applyRepeatFactor(scaleRawAward(16, contextMultiplier), repeat);
        awardTechnique(player, "lions_requiem", techAmount, "perfect_counter");
        HakiProgressionAwarder.awardSwordStyleExp(player, applyRepeatFactor(scaleRawAward(8, contextMultiplier), repeat), "perfect_counter");
        if (meleeMode > 0) {
            String track = trackForMode(meleeMode);
            if (HakiMasteryData.isTrackUnlocked(player, track)) {
                awardTrack(player, track, applyRepeatFactor(scaleRawAward(10, contextMultiplier), repeat), "perfect_counter");
            }
        }
        debug(player, "Lion's Requiem perfect counter bonus awarded (repeat x" + repeat
                + ", context x" + formatMultiplier(contextMultiplier) + ")");
    }

    /**
     * A fixed payout with no cooldown, repeat factor or context multiplier. Each call pays again,
     * and conqueror EXP is added only when that track is unlocked.
     */
    public static void awardAsuraCompletion(EntityPlayer player) {
        if (!isServerPlayer(player)) return;
        if (!HakiMasteryData.isTechniqueUnlocked(player, "asura_mode")) return;
        awardTechnique(player, "asura_mode", 18, "asura_completed");
        HakiProgressionAwarder.awardSwordStyleExp(player, 12L, "asura_completed");
        if (HakiMasteryData.isTrackUnlocked(player, "conqueror")) {
            awardTrack(player, "conqueror", 14, "asura_completed");
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent e) {
        // Deaths without a living entity or a damage source are ignored.
        if (e == null || e.entityLiving == null || e.source == null) return;
        Entity source = e.source.func_76346_g();
        EntityPlayer player = source instanceof EntityPlayer ? (EntityPlayer) source : null;
        if (player == null) {
            // When the damage source entity is not a player, a second attacker lookup on the dying
            // entity is tried. Anything it throws is swallowed so the event continues.
            try {
                EntityLivingBase attacker = e.entityLiving.func_110144_aD();
                if (attacker instanceof EntityPlayer) player = (EntityPlayer) attacker;
            } catch (Throwable ignored) {}
        }
        if (!isServerPlayer(player) || !isValidTarget(player, e.entityLiving)) return;

        PlayerState state = state(player);
        String targetKey = targetKey(e.entityLiving);
        long now = now(player);

        // remove() consumes the hit record whether or not the window matched, so a later death
        // event for the same key cannot pay again. Example: a hit at tick 1000 and a death at tick
        // 1240 pay, because 240 <= 240; a death at 1241 does not.
        Long lastTrainingHit = state.lastAwakeningHit.remove(targetKey);
        if (lastTrainingHit != null && now - lastTrainingHit.longValue() <= AWAKENING_KILL_CONTRIBUTION_WINDOW) {
            // Repeat factors for kills count by entity type, not per entity. The fifth kill of one
            // type inside the reset window gets 0.75.
            float kindRepeat = awakeningKillRepeatFactor(state, e.entityLiving, now);
            int amount = applyRepeatFactor(awakeningKillAward(player, e.entityLiving), kindRepeat);
            HakiProgressionAwarder.awardArmamentAwakeningExp(player, amount, "weapon_training_kill");
            debug(player, "awakening kill bonus +" + amount + " (type repeat x" + kindRepeat + ")");
        }

        Long lastSwordHit = state.lastSwordStyleHit.remove(targetKey);
        if (lastSwordHit != null && now - lastSwordHit.longValue() <= SWORD_STYLE_KILL_CONTRIBUTION_WINDOW) {
            float repeat = swordStyleKillRepeatFactor(state, e.entityLiving, now);
            int amount = applyRepeatFactor(swordStyleKillAward(player, e.entityLiving), repeat);
            HakiProgressionAwarder.awardSwordStyleExp(player, amount, "weapon_training_kill");
            debug(player, "sword-style kill bonus +" + amount + " (type repeat x" + repeat + ")");
        }

        // The technique-kill and melee-kill branches are exclusive: an empty technique selects the
        // melee path, a non-empty one the technique path.
        LastSkill last = state.lastSkillByTarget.remove(targetKey);
        if (last != null && last.technique.length() <= 0 && last.mode > 0
                && now - last.tick <= 240L) {
            // The type counter advances before the track unlock check, so a kill with a locked
            // track still counts toward diminishing returns.
            float repeat = combatKillRepeatFactor(state, e.entityLiving, now);
            String track = trackForMode(last.mode);
            if (HakiMasteryData.isTrackUnlocked(player, track)) {
                int amount = applyRepeatFactor(scaledAward(player, e.entityLiving, 6, 3, 14), repeat);
                awardTrack(player, track, amount, "coated_melee_kill");
                debug(player, "coated melee kill -> " + track + " +" + amount + " (type repeat x" + repeat + ")");
            }
        }
        // The 240-tick limit matches the contribution windows above. The technique must still be
        // unlocked at death time.
        if (last != null && last.technique.length() > 0 && now - last.tick <= 240L
                && HakiMasteryData.isTechniqueUnlocked(player, last.technique)) {
            float repeat = combatKillRepeatFactor(state, e.entityLiving, now);
            int tech = applyRepeatFactor(scaledAward(player, e.entityLiving, 8, 4, 18), repeat);
            int sword = applyRepeatFactor(scaledAward(player, e.entityLiving, 5, 2, 12), repeat);
            awardTechnique(player, last.technique, tech, "technique_kill");
            HakiProgressionAwarder.awardSwordStyleExp(player, sword, "technique_kill:" + last.technique);
            if (last.mode > 0) {
                String track = trackForMode(last.mode);
                if (HakiMasteryData.isTrackUnlocked(player, track)) awardTrack(player, track, applyRepeatFactor(scaledAward(player, e.entityLiving, 6, 3, 14), repeat), "technique_kill:" + last.technique);
            }
            debug(player, last.technique + " kill bonus: technique +" + tech + ", sword +" + sword + " (type repeat x" + repeat + ")");
        }

        // Only native JinRyuu combat entities and strong targets go on to the defeat bonus. The
        // kill bonuses above have already been paid either way.
        if (!isHighRewardTarget(e.entityLiving)) return;
        boolean targetIsBoss = HakiTargetStrength.isBoss(e.entityLiving);
        String reason = targetIsBoss ? "boss_defeat" : "high_target_defeat";
        // One defeat bonus per target key while bossRewards remembers it. The type repeat factor
        // is taken only after this check, so duplicate death events do not advance it.
        if (state.bossRewards.containsKey(targetKey)) return;
        state.bossRewards.put(targetKey, Long.valueOf(now));
        float repeat2 = strongTargetKillRepeatFactor(state, e.entityLiving, now);
        int sword2 = applyRepeatFactor(scaledAward(player, e.entityLiving, 24, 18, 45), repeat2);
        HakiProgressionAwarder.awardSwordStyleExp(player, sword2, reason);
        // The track comes from the player's current weapon coating mode at death, clamped by
        // WeaponHakiHelper. It does not come from the mode stored in LastSkill.
        int coatedMode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(player.func_70694_bm()));
        if (coatedMode > 0) {
            String track = trackForMode(coatedMode);
            if (HakiMasteryData.isTrackUnlocked(player, track)) {
                awardTrack(player, track, applyRepeatFactor(scaledAward(player, e.entityLiving, 28, 20, 55), repeat2), reason);
            }
        }
        if (last != null && last.technique.length() > 0 && now - last.tick <= 240L
                && HakiMasteryData.isTechniqueUnlocked(player, last.technique)) {
            // Uses scaleRawAward with base 18, so only context and type repeat apply, without the
            // power-ratio clamp.
            int tech2 = applyRepeatFactor(scaleRawAward(18, combatExpMultiplier(player, e.entityLiving)), repeat2);
            awardTechnique(player, last.technique, tech2, reason);
        }
        debug(player, "limited " + (targetIsBoss ? "boss" : "high-target") + " defeat bonus awarded (type repeat x" + repeat2 + ")");
    }

    /**
     * Lowercases the damage type. A "hexscript_" prefix is first resolved directly through
     * normalizeTechnique, except for asura_mode. After that, substring checks run in order and the
     * first match wins. For example, "hexscript_tiger_hunt" resolves directly when tiger_hunt is a
     * known technique, while "x_silver_mist_y" maps to asura_silver_mist. Unknown types return "".
     */
    public static String techniqueFromDamageType(String damageType) {
        String t = damageType == null ? "" : damageType.toLowerCase();
        if (t.startsWith("hexscript_")) {
            String direct = HakiMasteryData.normalizeTechnique(t.substring("hexscript_".length()));
            if (HakiMasteryData.isKnownTechnique(direct) && !"asura_mode".equals(direct)) return direct;
        }
        if (t.indexOf("dead_mans_game") >= 0) return "asura_dead_mans_game";
        if (t.indexOf("silver_mist") >= 0) return "asura_silver_mist";
        if (t.indexOf("trichiliocosm") >= 0) return "trichiliocosm";
        if (t.indexOf("six_paths") >= 0) return "six_paths_severance";
        if (t.indexOf("lions_requiem") >= 0) return "lions_requiem";
        if (t.indexOf("tiger_hunt") >= 0) return "tiger_hunt";
        if (t.indexOf("dragon_twister") >= 0) return "dragon_twister";
        if (t.indexOf("dragon_rising") >= 0) return "dragon_rising";
        if (t.indexOf("pound_phoenix") >= 0) return "pound_phoenix";
        if (t.indexOf("phoenix_rend") >= 0) return "phoenix_rend";
        if (t.indexOf("multi_slash") >= 0 || t.indexOf("multi_reaping") >= 0 || t.indexOf("multi_cleave") >= 0) return "multi_slash";
        // Generic weapon wave damage types fall back to the basic slash technique.
        if (t.indexOf("sword_slash_wave") >= 0
                || t.indexOf("reaping_wave") >= 0
                || t.indexOf("axe_cleave_wave") >= 0) return "sword_slash";
        return "";
    }

    /**
     * Re-checks that the amount is positive and the track is unlocked, so callers can pass amounts
     * that were trimmed to 0 without a guard.
     */
    private static void awardTrack(EntityPlayer player, String track, int amount, String reason) {
        if (amount <= 0 || !HakiMasteryData.isTrackUnlocked(player, track)) return;
        HakiProgressionAwarder.awardTrackExp(player, track, amount, reason);
    }

    /**
     * Locked techniques and amounts of zero or less are dropped silently, with no debug line.
     */
    private static void awardTechnique(EntityPlayer player, String technique, int amount, String reason) {
        if (amount <= 0 || !HakiMasteryData.isTechniqueUnlocked(player, technique)) return;
        HakiProgressionAwarder.awardTechniqueExp(player, technique, amount, reason);
    }

    /**
     * Requires a player with a non-null world reference, a false value for the world flag checked
     * here, and the Haki system enabled for that player. Every award path starts with this check.
     */
    private static boolean isServerPlayer(EntityPlayer player) {
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K && HakiMasteryData.isSystemEnabled(player);
    }

    /**
     * Checks run in order and the first decisive one wins. Self, other-world and null targets
     * fail. Armor stands and dummies pass only with HexHakiAllowExp. Summons and minions fail
     * unless allowed. Any NoExp, Invulnerable or summon flag fails even when allowed. An allow
     * flag, a native JinRyuu entity or a high-reward target passes. Everything else must clear the
     * power threshold.
     */
    private static boolean isValidTarget(EntityPlayer player, EntityLivingBase target) {
        if (player == null || target == null || target == player) return false;
        if (target.field_70170_p == null || target.field_70170_p != player.field_70170_p) return false;
        try { if (target.func_85032_ar()) return false; } catch (Throwable ignored) {}
        // Players whose capability flag read here is set are excluded.
        if (target instanceof EntityPlayer && ((EntityPlayer) target).field_71075_bZ.field_75098_d) return false;
        String cls = target.getClass().getName().toLowerCase();
        String simple = target.getClass().getSimpleName().toLowerCase();
        if (cls.indexOf("armorstand") >= 0 || cls.indexOf("armourstand") >= 0
                || simple.indexOf("dummy") >= 0 || simple.indexOf("targetdummy") >= 0)
            return target.getEntityData().func_74767_n("HexHakiAllowExp");

        // Summons and minions are rejected unless explicitly opted in.
        NBTTagCompound data = target.getEntityData();
        boolean explicitAllow = data != null && data.func_74767_n("HexHakiAllowExp");
        if (!explicitAllow && (simple.indexOf("summoned") >= 0
                || simple.indexOf("minion") >= 0
                || cls.indexOf("entitysummon") >= 0))
            return false;

        if (data != null && (data.func_74767_n("HexHakiNoExp")
                || data.func_74767_n("Invulnerable")
                || data.func_74767_n("IsSummon")
                || data.func_74767_n("Summoned")))
            return false;
        if (data != null && data.func_74767_n("HexHakiAllowExp")) return true;

        // Native JinRyuu combat entities are always valid training targets.
        if (HakiTargetStrength.isNativeJinRyuuCombatEntity(target)) return true;

        // Strong or boss targets are always eligible.
        if (isHighRewardTarget(target)) return true;

        // Vanilla mobs only need a flat minimum power; other targets must also reach
        // a small fraction of the player's own power score.
        String targetClass = target.getClass().getName();
        // Vanilla classes only need a target power of at least 8, whatever the player's own power.
        // Vanilla targets below 8 still fall through and fail the general check, which also needs
        // at least 8.
        if (targetClass.startsWith("net.minecraft.")
                && HakiTargetStrength.powerScore(target) >= 8.0) return true;
        double targetPower = powerScore(target);
        double playerPower = powerScore(player);
        // The requirement grows with the player. A player power of 400 needs max(8, 18) = 18,
        // while a player power of 100 needs max(8, 4.5) = 8.
        double minimumPower = Math.max(8.0, playerPower * 0.045);
        return targetPower >= minimumPower;
    }

    private static boolean isBossOrStrong(EntityLivingBase target) { return HakiTargetStrength.isStrong(target); }

    private static boolean isHighRewardTarget(EntityLivingBase target) {
        return target != null && (HakiTargetStrength.isNativeJinRyuuCombatEntity(target)
                || isBossOrStrong(target));
    }

    /**
     * Three tiers: bosses use base 34 clamped to 28..50. Native JinRyuu entities, targets with
     * power of at least 120, or targets with at least 1.2 times the player's power use 22 clamped
     * to 16..34. Others use 11 clamped to 7..18. Example: target 150, player 100 gives ratio 1.5,
     * the middle tier.
     */
    private static int swordStyleKillAward(EntityPlayer player, EntityLivingBase target) {
        double targetPower = Math.max(1.0, powerScore(target));
        double playerPower = Math.max(1.0, powerScore(player));
        double ratio = targetPower / playerPower;
        boolean boss = HakiTargetStrength.isBoss(target);
        if (boss) {
            return scaledAward(player, target, 34, 28, 50);
        }
        if (HakiTargetStrength.isNativeJinRyuuCombatEntity(target)
                || targetPower >= 120.0 || ratio >= 1.2) {
            return scaledAward(player, target, 22, 16, 34);
        }
        return scaledAward(player, target, 11, 7, 18);
    }

    /**
     * Armament awakening bonus for killing a target recently hit with weapon training,
     * larger for bosses and strong targets.
     */
    private static int awakeningKillAward(EntityPlayer player, EntityLivingBase target) {
        double targetPower = Math.max(1.0, powerScore(target));
        double playerPower = Math.max(1.0, powerScore(player));
        double ratio = targetPower / playerPower;
        boolean boss = HakiTargetStrength.isBoss(target);
        if (boss) return scaledAward(player, target, 42, 35, 60);
        if (HakiTargetStrength.isNativeJinRyuuCombatEntity(target)
                || targetPower >= 120.0 || ratio >= 1.2) {
            return scaledAward(player, target, 26, 20, 35);
        }
        return scaledAward(player, target, 15, 10, 20);
    }

    /** Same anti-farm factor used elsewhere, but keyed by mob type for sword training. */
    private static float swordStyleKillRepeatFactor(PlayerState state, EntityLivingBase target, long now) {
        if (state == null || target == null) return 1.0F;
        String key = target.field_71093_bK + ":" + target.getClass().getName();
        RepeatWindow window = state.swordStyleKillsByType.get(key);
        if (window == null || now - window.lastTick > AWAKENING_KILL_REPEAT_RESET) {
            window = new RepeatWindow();
            state.swordStyleKillsByType.put(key, window);
        }
        float factor;
        if (window.acceptedHits < 4) factor = 1.0F;
        else if (window.acceptedHits < 8) factor = 0.75F;
        else if (window.acceptedHits < 12) factor = 0.50F;
        else factor = 0.25F;
        window.acceptedHits++;
        window.lastTick = now;
        return factor;
    }

    /**
     * Shared by the coated melee and technique kill bonuses. It falls off more steeply than the
     * training-kill factors: 1.0, then 0.70, 0.40 and 0.18 after 4, 8 and 12 counted kills.
     */
    private static float combatKillRepeatFactor(PlayerState state, EntityLivingBase target, long now) {
        if (state == null || target == null) return 1.0F;
        String key = target.field_71093_bK + ":" + target.getClass().getName();
        RepeatWindow window = state.combatKillsByType.get(key);
        if (window == null || now - window.lastTick > AWAKENING_KILL_REPEAT_RESET) {
            window = new RepeatWindow();
            state.combatKillsByType.put(key, window);
        }
        float factor;
        if (window.acceptedHits < 4) factor = 1.0F;
        else if (window.acceptedHits < 8) factor = 0.70F;
        else if (window.acceptedHits < 12) factor = 0.40F;
        else factor = 0.18F;
        window.acceptedHits++;
        window.lastTick = now;
        return factor;
    }

    /**
     * The steepest curve, since defeat bonuses are the largest: two kills at 1.0, then 0.65, 0.35
     * and finally 0.15 after the sixth kill of a type.
     */
    private static float strongTargetKillRepeatFactor(PlayerState state, EntityLivingBase target, long now) {
        if (state == null || target == null) return 1.0F;
        String key = target.field_71093_bK + ":" + target.getClass().getName();
        RepeatWindow window = state.bossKillsByType.get(key);
        if (window == null || now - window.lastTick > AWAKENING_KILL_REPEAT_RESET) {
            window = new RepeatWindow();
            state.bossKillsByType.put(key, window);
        }
        float factor;
        if (window.acceptedHits < 2) factor = 1.0F;
        else if (window.acceptedHits < 4) factor = 0.65F;
        else if (window.acceptedHits < 6) factor = 0.35F;
        else factor = 0.15F;
        window.acceptedHits++;
        window.lastTick = now;
        return factor;
    }

    /**
     * Diminishing awakening kill reward per entity type, so repeated kills of the same
     * type within the repeat window are worth less.
     */
    private static float awakeningKillRepeatFactor(PlayerState state, EntityLivingBase target, long now) {
        if (state == null || target == null) return 1.0F;
        String key = target.field_71093_bK + ":" + target.getClass().getName();
        RepeatWindow window = state.awakeningKillsByType.get(key);
        if (window == null || now - window.lastTick > AWAKENING_KILL_REPEAT_RESET) {
            window = new RepeatWindow();
            state.awakeningKillsByType.put(key, window);
        }
        float factor;
        if (window.acceptedHits < 4) factor = 1.0F;
        else if (window.acceptedHits < 8) factor = 0.75F;
        else if (window.acceptedHits < 12) factor = 0.50F;
        else factor = 0.25F;
        window.acceptedHits++;
        window.lastTick = now;
        return factor;
    }

    /**
     * Scales a base by target-to-player power ratio, clamps it to min..max, then applies the
     * context multiplier. High-reward targets get 1.0 + 0.45*ratio clamped to 1.5..2.4. Others get
     * 1.55, 1.25, 1.00 or 0.55 at ratios of at least 1.25, 0.75, 0.30 or below. Example: player
     * 100, target 50 and base 4 give 4, and a 1.5 context then gives 6.
     */
    private static int scaledAward(EntityPlayer player, EntityLivingBase target, int base, int min, int max) {
        double pp = Math.max(1.0, powerScore(player));
        double tp = Math.max(1.0, powerScore(target));
        double ratio = tp / pp;
        double factor;
        if (isHighRewardTarget(target)) factor = Math.max(1.50, Math.min(2.40, 1.0 + ratio * 0.45));
        else if (ratio >= 1.25) factor = 1.55;
        else if (ratio >= 0.75) factor = 1.25;
        else if (ratio >= 0.30) factor = 1.00;
        else factor = 0.55;
        int strengthAdjusted = Math.max(min, Math.min(max, (int) Math.round(base * factor)));
        return scaleRawAward(strengthAdjusted, combatExpMultiplier(player, target));
    }

    /**
     * Combined training-load and target-reward multiplier, limited to 0..20; invalid
     * results fall back to 1.
     */
    private static double combatExpMultiplier(EntityPlayer player, EntityLivingBase target) {
        // The product of the training-load and target-reward multipliers. Negative, NaN or
        // infinite results fall back to 1; otherwise the result is capped at 20.
        double result = trainingLoadMultiplier(player)
                * targetRewardMultiplier(target);
        if (result < 0.0d || Double.isNaN(result) || Double.isInfinite(result)) return 1.0d;
        return Math.max(0.0d, Math.min(20.0d, result));
    }

    /**
     * Adds a clamped training-load bonus from JRMC weight efficiency and gravity,
     * looked up by reflection. Returns 1 when the bridge is missing or no load is active.
     */
    private static double trainingLoadMultiplier(EntityPlayer player) {
        // Off when disabled in config or when any required reflected handle is missing. Any
        // exception during the reflective calls also yields 1.
        if (player == null || !ModConfig.hakiTrainingLoadExpEnabled) return 1.0d;
        lookupTrainingBridge();
        if (jrmWeightPercPlayer == null || jrmGetFloatPlayer == null || jrmEffectiveGravity == null) return 1.0d;
        try {
            double transformP = number(jrmWeightPercPlayer.invoke(null, Integer.valueOf(0), player), 1.0d);
            double bodyP = number(jrmWeightPercPlayer.invoke(null, Integer.valueOf(1), player), 1.0d);
            // strain is the mean of the two weightPerc readings with arguments 0 and 1, clamped to
            // 0..1. A reading that is not a number counts as 1.
            double strain = clamp((transformP + bodyP) * 0.5d, 0.0d, 1.0d);
            double storedGravity = number(jrmGetFloatPlayer.invoke(null, player, "jrmcGravForce"), 1.0d);
            if (storedGravity <= 0.0d) storedGravity = 1.0d;
            double effectiveGravity = number(jrmEffectiveGravity.invoke(null, player, Float.valueOf((float) storedGravity)), storedGravity);
            effectiveGravity = Math.max(1.0d, effectiveGravity);
            double weight = jrmGetItemWeightPlayer == null ? 0.0d : Math.max(0.0d, number(jrmGetItemWeightPlayer.invoke(null, player), 0.0d));
            // Carried item weight only gates the bonus here. It never adds to it, so with normal
            // gravity any positive weight lets the strain bonus apply.
            if (effectiveGravity <= 1.001d && weight <= 0.0d) return 1.0d;

            double cutoff = clamp(ModConfig.hakiTrainingOverloadCutoffPercent / 100.0d, 0.05d, 0.95d);
            double peak = clamp(ModConfig.hakiTrainingPeakEfficiencyPercent / 100.0d, cutoff + 0.01d, 0.99d);
            // At or below the cutoff there is no bonus at all, not even from gravity. The peak is
            // kept at least 0.01 above the cutoff so the rising slope's divisor stays positive.
            if (strain <= cutoff) return 1.0d;
            // A triangle curve: 0 at the cutoff, 1 at the peak, and back to 0 at full strain. With
            // a cutoff of 0.5 and a peak of 0.8, strain 0.65 gives 0.15/0.30 = 0.5, and strain 0.9
            // gives 0.1/0.2 = 0.5.
            double strainCurve = strain >= peak
                    ? (1.0d - strain) / Math.max(0.0001d, 1.0d - peak)
                    : (strain - cutoff) / Math.max(0.0001d, peak - cutoff);
            strainCurve = clamp(strainCurve, 0.0d, 1.0d);

            double strainBonus = strainCurve * Math.max(0.0d, ModConfig.hakiTrainingStrainMaxBonusPercent / 100.0d);
            // The gravity bonus reaches its cap at ten times normal gravity.
            double gravityCurve = clamp((effectiveGravity - 1.0d) / 9.0d, 0.0d, 1.0d);
            double gravityBonus = gravityCurve * Math.max(0.0d, ModConfig.hakiTrainingGravityMaxBonusPercent / 100.0d);
            // Strain and gravity bonuses are summed, then capped by the total limit. For example,
            // 0.10 plus 0.15 under a 0.40 cap returns 1.25.
            double loadBonus = Math.min(Math.max(0.0d, ModConfig.hakiTrainingTotalMaxBonusPercent / 100.0d),
                    strainBonus + gravityBonus);
            return 1.0d + Math.max(0.0d, loadBonus);
        } catch (Throwable ignored) {
            return 1.0d;
        }
    }

    /**
     * Reads an explicit reward multiplier from the target's NBT (also under PlayerPersisted),
     * otherwise uses the configured multipliers for custom NPCs, DBC entities, story NPCs and bosses.
     */
    private static double targetRewardMultiplier(EntityLivingBase target) {
        // Player targets always use 1. An explicit NBT multiplier above 0 overrides the configured
        // type multipliers, and the result is clamped to the configured cap, which is never below
        // 1.
        if (target == null || target instanceof EntityPlayer) return 1.0d;
        NBTTagCompound data = null;
        try { data = target.getEntityData(); } catch (Throwable ignored) {}
        double cap = Math.max(1.0d, ModConfig.hakiTargetExpMultiplierCap);
        double explicit = readTargetMultiplier(data);
        if (explicit > 0.0d) return clamp(explicit, 0.0d, cap);

        boolean external = HakiTargetStrength.isCustomNpc(target);
        boolean dbc = HakiTargetStrength.isDbcEntity(target);
        boolean story = hasStoryFlag(data);
        boolean boss = HakiTargetStrength.isBoss(target);
        double result = 1.0d;
        if (external) result = Math.max(result, ModConfig.hakiCustomNpcExpMultiplier);
        if (dbc) result = Math.max(result, ModConfig.hakiDbcNpcExpMultiplier);
        if (story) result = Math.max(result, ModConfig.hakiStoryNpcExpMultiplier);
        // The story-boss multiplier applies only to bosses that are also custom NPCs, DBC entities
        // or story-flagged. Plain bosses keep the other multipliers.
        if (boss && (external || dbc || story)) {
            result = Math.max(result, ModConfig.hakiStoryBossExpMultiplier);
        }
        return clamp(result, 0.0d, cap);
    }

    /**
     * Returns the largest value found under any of the three keys, checked with type argument 99
     * at top level and inside a PlayerPersisted compound (type 10). -1 means nothing was found,
     * which the caller treats as no explicit multiplier.
     */
    private static double readTargetMultiplier(NBTTagCompound data) {
        if (data == null) return -1.0d;
        String[] keys = new String[] {"HexHakiExpMultiplier", "HakiExpMultiplier", "StoryExpMultiplier"};
        double result = -1.0d;
        for (int i = 0; i < keys.length; i++) {
            try { if (data.func_150297_b(keys[i], 99)) result = Math.max(result, data.func_74769_h(keys[i])); }
            catch (Throwable ignored) {}
        }
        try {
            if (data.func_150297_b("PlayerPersisted", 10)) {
                NBTTagCompound p = data.func_74775_l("PlayerPersisted");
                for (int i = 0; i < keys.length; i++) {
                    if (p.func_150297_b(keys[i], 99)) result = Math.max(result, p.func_74769_h(keys[i]));
                }
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /**
     * True if any of the five flag names is set at top level or inside PlayerPersisted. Read
     * failures count as unset.
     */
    private static boolean hasStoryFlag(NBTTagCompound data) {
        if (data == null) return false;
        String[] keys = new String[] {"HexHakiStoryNpc", "HexStoryNPC", "StoryNPC", "QuestNPC", "MainStoryNPC"};
        for (int i = 0; i < keys.length; i++) {
            try { if (data.func_74767_n(keys[i])) return true; } catch (Throwable ignored) {}
        }
        try {
            if (data.func_150297_b("PlayerPersisted", 10)) {
                NBTTagCompound p = data.func_74775_l("PlayerPersisted");
                for (int i = 0; i < keys.length; i++) if (p.func_74767_n(keys[i])) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Any positive result is raised to at least 1, so 3 * 0.1 = 0.3 still pays 1. Values at or
     * above Integer.MAX_VALUE saturate instead of wrapping when cast.
     */
    private static int scaleRawAward(int base, double multiplier) {
        if (base <= 0 || multiplier <= 0.0d) return 0;
        double value = base * multiplier;
        if (value >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return Math.max(1, (int) Math.round(value));
    }

    /**
     * Budgets of zero or less stay 0, so a budget configured to 0 disables that share entirely.
     */
    private static int scaleBudgetForContext(int budget, double multiplier) {
        if (budget <= 0 || multiplier <= 0.0d) return 0;
        return scaleRawAward(budget, multiplier);
    }

    /**
     * Resolves the static JRMC helpers by name once. If any lookup throws, all four handles are
     * nulled together, which trainingLoadMultiplier treats as no bridge.
     */
    private static void lookupTrainingBridge() {
        if (trainingBridgeLookedUp) return;
        trainingBridgeLookedUp = true;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrmWeightPercPlayer = h.getMethod("weightPerc", int.class, net.minecraft.entity.player.EntityPlayer.class);
            jrmGetItemWeightPlayer = h.getMethod("getItemWeight", net.minecraft.entity.player.EntityPlayer.class);
            jrmGetFloatPlayer = h.getMethod("getFloat", net.minecraft.entity.player.EntityPlayer.class, String.class);
            Class<?> hdbc = Class.forName("JinRyuu.JRMCore.JRMCoreHDBC");
            jrmEffectiveGravity = hdbc.getMethod("gravity", net.minecraft.entity.player.EntityPlayer.class, float.class);
        } catch (Throwable ignored) {
            jrmWeightPercPlayer = null;
            jrmGetItemWeightPlayer = null;
            jrmGetFloatPlayer = null;
            jrmEffectiveGravity = null;
        }
    }

    /**
     * Reflective results that are not Number instances, including null, take the caller's
     * fallback.
     */
    private static double number(Object value, double fallback) {
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Locale.ROOT keeps the decimal point as a dot in debug chat whatever the server locale is.
     */
    private static String formatMultiplier(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double powerScore(EntityLivingBase living) {
        return HakiTargetStrength.powerScore(living);
    }

    /**
     * Any mode of 1 or less maps to armament. Callers pass only positive modes.
     */
    private static String trackForMode(int mode) {
        if (mode >= 3) return "conqueror";
        if (mode >= 2) return "ryuo";
        return "armament";
    }

    /**
     * Combines the leading numeric field, the class name and an identifier from one accessor. If
     * that accessor throws, it uses a second identifier instead. Null targets share the key
     * "missing".
     */
    private static String targetKey(EntityLivingBase target) {
        if (target == null) return "missing";
        try { return target.field_71093_bK + ":" + target.getClass().getName() + ":" + target.func_110124_au().toString(); }
        catch (Throwable ignored) { return target.field_71093_bK + ":" + target.getClass().getName() + ":" + target.func_145782_y(); }
    }

    /**
     * The per-target factor is chosen from the count before incrementing. The first 3 awards give
     * 1.0, up to 6 give 0.65, up to 10 give 0.35, and later awards give 0.15. The window resets
     * after more than max(20, configured) ticks with no accepted award on that target.
     */
    private static float repeatFactor(PlayerState state, String targetKey, long now) {
        if (state == null || targetKey == null) return 1.0F;
        RepeatWindow window = state.repeatByTarget.get(targetKey);
        if (window == null || now - window.lastTick > Math.max(20L, ModConfig.hakiRepeatTargetResetTicks)) {
            window = new RepeatWindow();
            state.repeatByTarget.put(targetKey, window);
        }
        float factor;
        if (window.acceptedHits < 3) factor = 1.0F;
        else if (window.acceptedHits < 6) factor = 0.65F;
        else if (window.acceptedHits < 10) factor = 0.35F;
        else factor = 0.15F;
        window.acceptedHits++;
        window.lastTick = now;
        return factor;
    }

    /**
     * Computed in long so large config values cannot overflow, and saturated at Integer.MAX_VALUE.
     * Negative inputs count as 0, and the first target adds no extra budget.
     */
    private static int configuredSkillBudget(int base, int perExtraTarget, int uniqueTargets) {
        long result = Math.max(0L, (long) base)
                + Math.max(0L, uniqueTargets - 1L) * Math.max(0L, (long) perExtraTarget);
        return result >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result;
    }

    /**
     * The factor is clamped to 0..1, and a positive amount never drops below 1. For example, 3 *
     * 0.15 = 0.45 rounds to 0 but is returned as 1.
     */
    private static int applyRepeatFactor(int amount, float factor) {
        if (amount <= 0) return 0;
        return Math.max(1, Math.round(amount * Math.max(0.0F, Math.min(1.0F, factor))));
    }

    /**
     * Gives 0 without a world. pruneRuntime skips any tick of zero or less.
     */
    private static long now(EntityPlayer player) { return player == null || player.field_70170_p == null ? 0L : player.field_70170_p.func_82737_E(); }

    /**
     * Creates the state on first use and prunes it under the same lock. Callers then use the
     * returned state outside the lock.
     */
    private static PlayerState state(EntityPlayer player) {
        synchronized (STATES) {
            PlayerState state = STATES.get(player);
            if (state == null) {
                state = new PlayerState();
                STATES.put(player, state);
            }
            pruneRuntime(state, now(player));
            return state;
        }
    }

    // Periodically drops stale per-target entries and caps the size of the runtime maps.
    private static void pruneRuntime(PlayerState state, long now) {
        if (state == null || now <= 0L) return;
        if (state.lastPruneTick != Long.MIN_VALUE
                && now - state.lastPruneTick < RUNTIME_PRUNE_INTERVAL_TICKS) return;
        state.lastPruneTick = now;

        // Per-target records last at least 2400 ticks, or four repeat-reset periods if that is
        // longer. With a 600-tick reset both give 2400.
        long targetCutoff = now - Math.max(AWAKENING_KILL_REPEAT_RESET,
                Math.max(20, ModConfig.hakiRepeatTargetResetTicks) * 4L);
        pruneLongMap(state.lastTargetAward, targetCutoff);

        // Hit and last-skill records are kept for twice the longest contribution window, 480
        // ticks. That is longer than the kill windows that read them.
        long contributionCutoff = now - Math.max(AWAKENING_KILL_CONTRIBUTION_WINDOW,
                SWORD_STYLE_KILL_CONTRIBUTION_WINDOW) * 2L;
        pruneLongMap(state.lastAwakeningHit, contributionCutoff);
        pruneLongMap(state.lastSwordStyleHit, contributionCutoff);
        pruneLongMap(state.bossRewards, now - BOSS_REWARD_MEMORY_TICKS);
        pruneLastSkillMap(state.lastSkillByTarget, contributionCutoff);

        pruneRepeatMap(state.repeatByTarget, targetCutoff);
        pruneRepeatMap(state.awakeningKillsByType, now - AWAKENING_KILL_REPEAT_RESET * 2L);
        pruneRepeatMap(state.swordStyleKillsByType, now - AWAKENING_KILL_REPEAT_RESET * 2L);
        pruneRepeatMap(state.combatKillsByType, now - AWAKENING_KILL_REPEAT_RESET * 2L);
        pruneRepeatMap(state.bossKillsByType, now - AWAKENING_KILL_REPEAT_RESET * 2L);

        Iterator<Map.Entry<String, SkillBudget>> budgetIt = state.skillBudgets.entrySet().iterator();
        // A budget is dropped once it started before max(180, twice the cast window) ticks ago,
        // well after awardSkillDamage would have replaced it.
        long budgetCutoff = now - Math.max(180L,
                ModConfig.hakiSkillCastWindowTicks * 2L);
        while (budgetIt.hasNext()) {
            Map.Entry<String, SkillBudget> entry = budgetIt.next();
            SkillBudget budget = entry.getValue();
            if (budget == null || budget.startTick < budgetCutoff) budgetIt.remove();
        }

        // Size caps are applied after time pruning, so they only bite when many targets were
        // touched recently.
        trimMap(state.lastTargetAward, MAX_RUNTIME_TARGET_KEYS);
        trimMap(state.lastSkillByTarget, MAX_RUNTIME_TARGET_KEYS);
        trimMap(state.repeatByTarget, MAX_RUNTIME_TARGET_KEYS);
        trimMap(state.lastAwakeningHit, MAX_RUNTIME_TARGET_KEYS);
        trimMap(state.lastSwordStyleHit, MAX_RUNTIME_TARGET_KEYS);
        trimMap(state.bossRewards, MAX_RUNTIME_TARGET_KEYS);
    }

    private static void pruneLongMap(Map<String, Long> values, long cutoff) {
        Iterator<Map.Entry<String, Long>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            Long value = entry.getValue();
            if (value == null || value.longValue() < cutoff) it.remove();
        }
    }

    private static void pruneLastSkillMap(Map<String, LastSkill> values, long cutoff) {
        Iterator<Map.Entry<String, LastSkill>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LastSkill> entry = it.next();
            LastSkill value = entry.getValue();
            if (value == null || value.tick < cutoff) it.remove();
        }
    }

    private static void pruneRepeatMap(Map<String, RepeatWindow> values, long cutoff) {
        Iterator<Map.Entry<String, RepeatWindow>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RepeatWindow> entry = it.next();
            RepeatWindow value = entry.getValue();
            if (value == null || value.lastTick < cutoff) it.remove();
        }
    }

    /**
     * Removes surplus entries in the map's iteration order. For a HashMap that order does not
     * follow age or insertion, so the entries removed are arbitrary.
     */
    private static void trimMap(Map<?, ?> values, int maximum) {
        if (values == null || values.size() <= maximum) return;
        int existing = values.size();
        Iterator<?> it = values.entrySet().iterator();
        for (int removed = existing - maximum; removed > 0 && it.hasNext(); removed--) {
            it.next();
            it.remove();
        }
    }

    /**
     * Overwrites any earlier record for the target, so only the latest coated melee or skill hit
     * decides the kill bonus.
     */
    private static void rememberLastSkill(PlayerState state, EntityLivingBase target, String technique, int mode, long now) {
        if (state == null || target == null) return;
        state.lastSkillByTarget.put(targetKey(target), new LastSkill(technique, mode, now));
    }

    /**
     * Always returns 0, so award methods can return the rejection directly after logging the
     * reason.
     */
    private static int reject(EntityPlayer player, String reason) { debug(player, "EXP rejected: " + reason); return 0; }

    private static void debug(EntityPlayer player, String message) {
        // The section-sign codes set the Minecraft chat colors for the prefix and the message.
        // Lines are sent only when the player's debug flag is set.
        if (isDebug(player)) player.func_145747_a(new ChatComponentText("\u00A78[Haki EXP Debug] \u00A77" + message));
    }
}
