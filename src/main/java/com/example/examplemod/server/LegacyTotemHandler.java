/*
 * Keeps a server-side player alive through a lethal hit by spending a totem item found in the
 * inventory, or, with a configured chance, preserving it and adding a timed flat stat bonus to the
 * JRMCore and NPCDBC data. The hurt handler acts first on hits it judges fatal. The death handler
 * cancels three kinds of death: one in the same tick as an activation, one while the stored DBC
 * body value is above 1, and one where it finds a totem to activate. Activation records the world
 * tick and arms a 20-tick guard, which the end-of-tick handler counts down while it keeps the body
 * value and alive flags restored. Bonus state lives in a compound inside the JRMCore persisted
 * tag; it is expired by wall-clock time every 10 ticks, mirrored to the client HUD every 20, and
 * wiped on logout, on respawn, or on a death with no totem.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.item.ItemLegacyTotem;
import com.example.examplemod.item.LegacyFoodItems;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketLegacyTotemActivation;
import com.example.examplemod.network.PacketLegacyTotemBuffSync;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Handler methods are instance methods, but every helper is static and there are no instance
 * fields, so per-player state lives only in each player's entity data and the JRMCore persisted
 * tag.
 */
public class LegacyTotemHandler {

    /**
     * Candidate key names for the current body value, tried in order. When reading, the first
     * present numeric key wins; when restoring, every present key is overwritten.
     */
    private static final String[] BODY_CUR_KEYS = new String[] { "jrmcBdy", "jrmcBdyCur", "jrmcBdyc" };
    /**
     * Candidate keys for the body maximum, read from both entity data and the persisted tag; the
     * largest value found feeds the 35% restore.
     */
    private static final String[] BODY_MAX_KEYS = new String[] { "jrmcBdyF", "jrmcBdyMax", "jrmcBdyM" };
    /**
     * Extra body-maximum keys that are also folded into the largest-value pick when restoring the
     * body.
     */
    private static final String[] BODY_OBSERVED_MAX_KEYS = new String[] { "HexFracBodyMaxObserved", "HexFracBodyMax" };
    /**
     * Suffixes appended to the bonus key prefix, giving one bonus list key per attribute, six in
     * total.
     */
    private static final String[] JRMC_ATTRIBUTE_SUFFIXES = new String[] { "str", "dex", "con", "wil", "mnd", "spi" };
    /**
     * Display names indexed by the random profile number; the array length bounds the profile roll
     * and every clamp of a stored profile.
     */
    private static final String[] BONUS_PROFILE_NAMES = new String[] {
        "Saiyan Resolve",
        "Namekian Vitality",
        "Arcosian Focus",
        "Majin Renewal",
        "God Ki Awakening",
        "Instinctive Motion"
    };

    /**
     * Name of the compound inside entity data that getPersisted creates on demand and uses as the
     * persisted store.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * World total time of the last activation, compared against the current total time so that
     * only one activation happens per tick.
     */
    private static final String TAG_LAST_TOTEM_TICK = "HexLegacyTotemLastSaveTick";
    private static final String TAG_JRMC_ALIVE = "jrmcAlv";
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";
    private static final String TAG_JRMC_LAST_DAMAGE = "jrmcLastDamageReceived";
    private static final String TAG_JRMC_REVIVE_TIMER = "jrmcReviveTmer";
    private static final String TAG_JRMC_REVIVE_TP_INIT = "jrmcRevtpInit";
    /**
     * Countdown of guard ticks left after an activation; the tick handler decrements it and
     * removes it once it reaches zero.
     */
    private static final String TAG_TOTEM_ALIVE_GUARD_TICKS = "HexLegacyTotemAliveGuardTicks";

    /**
     * Compound under the persisted tag that holds the active flag, amount, profile, duration in
     * ticks and wall-clock end time of the current bonus.
     */
    private static final String TAG_BONUS_STATE = "HexLegacyTotemBonus";
    private static final String TAG_BONUS_ACTIVE = "Active";
    private static final String TAG_BONUS_AMOUNT = "Amount";
    private static final String TAG_BONUS_PROFILE = "Profile";
    /**
     * Absolute end time in milliseconds, so expiry follows real time rather than counted ticks.
     */
    private static final String TAG_BONUS_END_MS = "EndMillis";
    private static final String TAG_BONUS_DURATION = "DurationTicks";

    private static final String JRMC_BONUS_KEY_PREFIX = "jrmcAttrBonus";
    /**
     * Identifier shared by the NPCDBC bonus and the JRMC list entries; removal uses it to find
     * exactly the entries this handler added.
     */
    private static final String JRMC_BONUS_ID = "hexLegacyTotem";

    /**
     * Body value written when no maximum is found under any candidate key.
     */
    private static final int FALLBACK_DBC_BODY_RESTORE = 100;
    /**
     * A body value at or below this counts as dead; a negative value means no body key was found
     * at all.
     */
    private static final double DBC_BODY_DEAD_THRESHOLD = 1.0D;
    /**
     * Number of ticks after an activation during which processAliveGuard keeps re-restoring the
     * alive state.
     */
    private static final int TOTEM_ALIVE_GUARD_TICKS = 20;
    /**
     * Ticks between wall-clock expiry checks, keyed on the player's tick counter.
     */
    private static final int BONUS_EXPIRY_CHECK_INTERVAL = 10;
    /**
     * Ticks between HUD refresh packets; a HUD sync that finds the time already up also runs the
     * expiry path.
     */
    private static final int BONUS_HUD_SYNC_INTERVAL = 20;

    /**
     * Shared generator for both the preservation roll and the profile pick.
     */
    private static final Random RANDOM = new Random();

    /**
     * Runs at highest priority and ignores client-side events and anything that is not a server
     * player. A hit judged fatal, with a totem present, activates the totem, zeroes the damage and
     * cancels the event. The tick stamp written during activation then lets onLivingDeath cancel
     * any death in the same tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Non-fatal hits pass through untouched, leaving the totem for the death event or a later
        // hit.
        if (!isLikelyFatalHit(player, event.ammount)) return;

        int totemSlot = findTotemSlot(player);
        if (totemSlot < 0) return;

        activateTotem(player, totemSlot);
        // The amount is zeroed as well as the event cancelled, so the damage is neutralised
        // whichever of the two later code checks.
        event.ammount = 0.0F;
        event.setCanceled(true);
    }

    /**
     * Decides in order. A death in the same tick as an activation is cancelled outright. A death
     * while the stored body value is above 1 is cancelled after vanilla health is healed. With no
     * totem, the bonus is wiped and the death proceeds. Otherwise the totem activates and the
     * death is cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Covers the case where onLivingHurt already activated a totem this tick, so a second
        // totem is not spent.
        if (wasTotemUsedThisTick(player)) {
            event.setCanceled(true);
            return;
        }

        // readDbcBody returns -1 when no body key exists, which falls through to the totem check
        // just like a dead body.
        double bodyCur = readDbcBody(player);
        // Example: a body of 40 with vanilla health at zero cancels the death and heals to a
        // quarter of max health, without using a totem.
        if (bodyCur > DBC_BODY_DEAD_THRESHOLD) {
            cancelVanillaDeathWhileDbcBodyLives(player);
            event.setCanceled(true);
            return;
        }

        int totemSlot = findTotemSlot(player);
        // With no totem, the temporary bonus and every empowered mark are cleared silently and the
        // death is left to proceed.
        if (totemSlot < 0) {
            clearTemporaryBonus(player, false);
            return;
        }

        activateTotem(player, totemSlot);
        event.setCanceled(true);
    }

    /**
     * Logging out removes the bonus from every store this handler writes and resets the HUD.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        clearTemporaryBonus((EntityPlayerMP) event.player, false);
    }

    /**
     * Respawning runs the same silent clear, so a bonus does not outlast a death that went ahead.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        clearTemporaryBonus((EntityPlayerMP) event.player, false);
    }

    /**
     * Runs once per tick, in the END phase, on the server only. The guard countdown runs every
     * tick; expiry and HUD sync use the player's tick counter modulo 10 and 20, so ticks divisible
     * by 20 do both, in that order.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        processAliveGuard(player);

        if (player.field_70173_aa % BONUS_EXPIRY_CHECK_INTERVAL == 0) {
            expireTemporaryBonusIfNeeded(player);
        }

        if (player.field_70173_aa % BONUS_HUD_SYNC_INTERVAL == 0) {
            syncBonusHud(player);
        }
    }

    /**
     * Spends one guard tick: reads the countdown, decrements it, restores the body if it is at 1
     * or below, rewrites the alive flags, and clears the dead flag, death counter and fall
     * distance. With 20 armed, the calls that see 20 down to 1 act, and the next call sees 0 and
     * removes the key, giving 20 guarded ticks.
     */
    private static void processAliveGuard(EntityPlayerMP player) {
        NBTTagCompound entityData = player == null ? null : player.getEntityData();
        // Type 99 accepts any numeric tag; without the key no guard is armed and nothing happens.
        if (entityData == null || !entityData.func_150297_b(TAG_TOTEM_ALIVE_GUARD_TICKS, 99)) return;

        int remaining = entityData.func_74762_e(TAG_TOTEM_ALIVE_GUARD_TICKS);
        if (remaining <= 0) {
            entityData.func_82580_o(TAG_TOTEM_ALIVE_GUARD_TICKS);
            return;
        }

        entityData.func_74768_a(TAG_TOTEM_ALIVE_GUARD_TICKS, remaining - 1);

        double bodyCur = readDbcBody(player);
        // The body is topped up only when it counts as dead, so a body that has recovered is left
        // as it is.
        if (bodyCur <= DBC_BODY_DEAD_THRESHOLD) {
            restoreDbcBody(player);
        }
        keepJrmcAliveState(player);

        // Clearing these on each guarded tick undoes any dead state set between guard ticks.
        player.field_70128_L = false;
        player.field_70725_aQ = 0;
        player.field_70143_R = 0.0F;
    }

    /**
     * A hit is lethal when health minus the sanitised damage is at or below zero. When a body
     * value exists (zero or more), it must also be at or below 1; with no body key, only vanilla
     * health decides. Example: health 6 and damage 8 with body 0.5 is fatal, while the same hit
     * with body 30 is not.
     */
    private static boolean isLikelyFatalHit(EntityPlayerMP player, float amount) {
        if (player == null) return false;
        float damage = sanitizeDamage(amount);
        boolean vanillaLethal = isVanillaLethal(player, damage);
        double bodyCur = readDbcBody(player);
        if (bodyCur >= 0.0D) {
            return bodyCur <= DBC_BODY_DEAD_THRESHOLD && vanillaLethal;
        }
        return vanillaLethal;
    }

    /**
     * Turns NaN, infinite and negative damage into 0, so such amounts are judged as if no damage
     * were dealt.
     */
    private static float sanitizeDamage(float amount) {
        float damage = amount;
        if (Float.isNaN(damage) || Float.isInfinite(damage)) damage = 0.0F;
        if (damage < 0.0F) damage = 0.0F;
        return damage;
    }

    /**
     * Any exception while reading health is treated as not lethal.
     */
    private static boolean isVanillaLethal(EntityPlayerMP player, float damage) {
        if (player == null) return false;
        try {
            return player.func_110143_aJ() - damage <= 0.0F;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Heals to a quarter of max health, at least 1 and at most the max: max 20 gives 5, and max 2
     * gives 1. A failure falls back to 1 health. The dead flag, death counter and fall distance
     * are then cleared. Neither the DBC body nor any totem is touched here.
     */
    private static void cancelVanillaDeathWhileDbcBodyLives(EntityPlayerMP player) {
        if (player == null) return;
        try {
            float maxHealth = player.func_110138_aP();
            float healTo = maxHealth > 0.0F ? Math.min(maxHealth, Math.max(1.0F, maxHealth * 0.25F)) : 1.0F;
            player.func_70606_j(healTo);
        } catch (Throwable ignored) {
            try {
                player.func_70606_j(1.0F);
            } catch (Throwable ignoredAgain) {
                // best effort
            }
        }
        player.field_70128_L = false;
        player.field_70725_aQ = 0;
        player.field_70143_R = 0.0F;
    }

    /**
     * True only when the stored tick equals the world's current total time; a missing key reads as
     * 0, and any exception returns false.
     */
    private static boolean wasTotemUsedThisTick(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return false;
        try {
            NBTTagCompound data = player.getEntityData();
            return data != null && data.func_74763_f(TAG_LAST_TOTEM_TICK) == player.field_70170_p.func_82737_E();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Rolls preservation first. A preserved totem stays in its slot, gets a random profile and a
     * computed bonus, is marked empowered, and the client is resynced; otherwise one item of the
     * stack is consumed. Then the tick is stamped, health is set, harmful effects are removed and
     * three effects added, the body and alive flags are restored, the guard is armed and dead
     * state is cleared. Chat, particles and the client packet come last.
     */
    private static void activateTotem(EntityPlayerMP player, int totemSlot) {
        if (player == null || player.field_70170_p == null) return;
        // Blocks a second activation in the same tick, such as a hurt event followed by a death
        // event.
        if (wasTotemUsedThisTick(player)) return;

        ItemStack totemStack = getInventoryStack(player, totemSlot);
        boolean preserved = rollPreservation();
        // The profile stays 0 for a consumed totem and is random only when the totem is preserved.
        int profile = preserved ? RANDOM.nextInt(BONUS_PROFILE_NAMES.length) : 0;
        int amount = 0;
        // Duration has a floor of 20 ticks, whatever the config says.
        int durationTicks = Math.max(20, ModConfig.legacyTotemBonusDurationTicks);

        if (preserved) {
            amount = calculateTemporaryBonus(player);
            applyTemporaryBonus(player, profile, amount, durationTicks);
            ItemLegacyTotem.markEmpowered(totemStack, profile, durationTicks);
            syncInventory(player);
            syncBonusHud(player);
        } else {
            consumeTotem(player, totemSlot);
        }
        // Stamped after the item step, so a death later in this tick sees the stamp and is
        // cancelled.
        markTotemUsed(player);

        // Example: max health 20 revives at 45%, giving 9; a max below 1 is treated as 1, giving 1
        // health.
        float maxHealth = Math.max(1.0F, player.func_110138_aP());
        float revivedHealth = Math.max(1.0F, Math.min(maxHealth, maxHealth * 0.45F));
        player.func_70606_j(revivedHealth);

        clearHarmfulEffects(player);
        // Effects are added after the cleanup pass, which only looks at effects present when it
        // ran: 160 ticks at amplifier 1, then 120 ticks at amplifier 0 twice.
        player.func_70690_d(new PotionEffect(Potion.field_76428_l.field_76415_H, 160, 1));
        player.func_70690_d(new PotionEffect(Potion.field_76429_m.field_76415_H, 120, 0));
        player.func_70690_d(new PotionEffect(Potion.field_76426_n.field_76415_H, 120, 0));

        // Body restore and alive flags are written once here, and the armed guard repeats them
        // over the following ticks.
        restoreDbcBody(player);
        keepJrmcAliveState(player);
        armAliveGuard(player);

        player.func_70066_B();
        player.field_70143_R = 0.0F;
        player.field_70128_L = false;
        player.field_70725_aQ = 0;

        // The chat line shows the profile name, the amount and the duration as formatted by
        // formatDuration.
        if (preserved) {
            String profileName = getProfileName(profile);
            player.func_145747_a(new ChatComponentText(
                "\u00a77[Legacy Totem] \u00a7bPreservation activated! \u00a7f"
                    + profileName + " \u00a77grants \u00a7a+" + amount
                    + " \u00a77to all DBC stats for \u00a7e"
                    + formatDuration(durationTicks) + "\u00a77."));
        } else {
            player.func_145747_a(new ChatComponentText("\u00a77[Legacy Totem] \u00a7eThe Totem of Undying saved you."));
        }

        spawnActivationParticles(player, preserved, profile);
        syncActivationToClients(player, preserved, profile, amount, durationTicks);
    }

    /**
     * Reads the configured percent. A non-finite value counts as 0; 0 or less never preserves and
     * 100 or more always does. Example: with 25, the roll succeeds when nextDouble times 100 is
     * below 25, about one roll in four.
     */
    private static boolean rollPreservation() {
        double chance = ModConfig.legacyTotemPreserveChancePercent;
        if (Double.isNaN(chance) || Double.isInfinite(chance)) chance = 0.0D;
        if (chance <= 0.0D) return false;
        if (chance >= 100.0D) return true;
        return RANDOM.nextDouble() * 100.0D < chance;
    }

    /**
     * Flat base plus level and average-stat terms (depending on the configured formula),
     * scaled by the transformation multiplier and optional Release, then clamped to the
     * configured min/max strength.
     */
    private static int calculateTemporaryBonus(EntityPlayerMP player) {
        // Negative attributes count as 0, and the sum is taken in a long so six large values
        // cannot overflow before averaging.
        HexPlayerStats.Snapshot snapshot = HexPlayerStats.snapshot(player);
        long sixStatTotal = (long) Math.max(0, snapshot.str)
            + Math.max(0, snapshot.dex)
            + Math.max(0, snapshot.con)
            + Math.max(0, snapshot.wil)
            + Math.max(0, snapshot.mnd)
            + Math.max(0, snapshot.spi);
        double averageStats = sixStatTotal / 6.0D;
        // Level comes from JRMCore when reachable, otherwise from the fallback formula in
        // getDbcLevel.
        int level = getDbcLevel(snapshot);

        // A null formula means hybrid; other values are trimmed and lowercased. A name matching
        // none of level, stats or hybrid leaves only the flat base.
        String formula = ModConfig.legacyTotemBonusScalingFormula == null
            ? "hybrid"
            : ModConfig.legacyTotemBonusScalingFormula.trim().toLowerCase();

        // Example: hybrid with flat 10, level 20 at 0.5 per level, and average 50 at 10 percent
        // gives 10 + 10 + 5 = 25.
        double base = Math.max(0.0D, ModConfig.legacyTotemBonusFlatStrength);
        if ("level".equals(formula) || "hybrid".equals(formula)) {
            base += Math.max(0.0D, (double) level * ModConfig.legacyTotemBonusPerLevel);
        }
        if ("stats".equals(formula) || "hybrid".equals(formula)) {
            base += averageStats * Math.max(0.0D, ModConfig.legacyTotemBonusAverageStatPercent) / 100.0D;
        }

        double scale = 1.0D;
        double currentMulti = sanitizeMultiplier(snapshot.currentMulti);
        // With transformations on, the multiplier is capped at the configured maximum (itself at
        // least 1). Only when transformations are off and temporary modifiers are on is it used
        // uncapped.
        if (ModConfig.legacyTotemBonusUseTransformations) {
            scale *= Math.min(currentMulti, Math.max(1.0D, ModConfig.legacyTotemBonusMaxTransformationMultiplier));
        } else if (ModConfig.legacyTotemBonusIncludeTemporaryModifiers) {
            scale *= currentMulti;
        }

        // Release, clamped to 0..100, adds a share of the configured percent: release 80 with 50
        // percent gives a factor of 1.4.
        if (ModConfig.legacyTotemBonusUseRelease) {
            double release = Math.max(0.0D, Math.min(100.0D, snapshot.release));
            double releaseScale = Math.max(0.0D, ModConfig.legacyTotemBonusReleaseScalePercent) / 100.0D;
            scale *= 1.0D + ((release / 100.0D) * releaseScale);
        }

        // The combined scale is then held between 1 and the total cap. Example: multiplier 2 times
        // 1.4 is 2.8, a cap of 2.5 lowers it to 2.5, and a base of 25 becomes 62.5.
        double maxScale = Math.max(1.0D, ModConfig.legacyTotemBonusMaxTotalScaleMultiplier);
        scale = Math.max(1.0D, Math.min(maxScale, scale));

        double result = base * scale;
        // Max is raised to min when configured lower, so the clamp range is never empty.
        int min = Math.max(0, ModConfig.legacyTotemBonusMinStrength);
        int max = Math.max(min, ModConfig.legacyTotemBonusMaxStrength);

        // A non-finite result falls to min. After the range checks, Math.round rounds half up, so
        // 62.5 returns 63.
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            result = min;
        }
        if (result < min) {
            result = min;
        }
        if (result > max) {
            result = max;
        }
        return (int) Math.round(result);
    }

    /**
     * Passes the six clamped attributes to JRMCore's level method by reflection and uses its
     * numeric result, raised to at least 0. If that fails or returns a non-number, level is total
     * / 5 - 11, floored at 0: six attributes at 10 give 60 / 5 - 11 = 1, while six at 5 give -5
     * and so 0.
     */
    private static int getDbcLevel(HexPlayerStats.Snapshot snapshot) {
        int[] attrs = new int[] {
            Math.max(0, snapshot.str),
            Math.max(0, snapshot.dex),
            Math.max(0, snapshot.con),
            Math.max(0, snapshot.wil),
            Math.max(0, snapshot.mnd),
            Math.max(0, snapshot.spi)
        };

        try {
            Class<?> jrmcoreH = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method getPlayerLevel = jrmcoreH.getMethod("getPlayerLevel", int[].class);
            Object value = getPlayerLevel.invoke(null, new Object[] { attrs });
            if (value instanceof Number) {
                return Math.max(0, ((Number) value).intValue());
            }
        } catch (Throwable ignored) {
            // Fail silently and use the average-stat formula below.
        }

        long total = 0L;
        for (int i = 0; i < attrs.length; i++) total += attrs[i];
        long level = (total / 5L) - 11L;
        if (level < 0L) level = 0L;
        // Caps the value at the int range before the narrowing cast, since six attributes near the
        // int maximum divided by 5 would exceed it.
        if (level > Integer.MAX_VALUE) level = Integer.MAX_VALUE;
        return (int) level;
    }

    /**
     * Non-finite or below-1 multipliers become 1, so a multiplier can only raise the bonus.
     */
    private static double sanitizeMultiplier(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 1.0D) return 1.0D;
        return value;
    }

    /**
     * Applies the flat bonus through NPCDBC's BonusController and mirrors it into the
     * JRMC attribute bonus lists, then records the bonus state for expiry and HUD sync.
     */
    private static void applyTemporaryBonus(EntityPlayerMP player, int profile, int amount, int durationTicks) {
        if (player == null) return;
        NBTTagCompound persisted = getJrmcPersisted(player);
        // Without a persisted tag nothing is applied, not even the NPCDBC bonus.
        if (persisted == null) return;

        // Removal by the shared id runs before the apply, matching the list handling below, where
        // old entries are dropped before the new one is appended.
        removeNpcDbcBonus(player);
        applyNpcDbcFlatBonus(player, Math.max(0, amount));

        // Dropping this handler's earlier entries first keeps at most one entry with its id per
        // list.
        removeJrmcBonusEntries(persisted);
        String amountSuffix = "+" + Math.max(0, amount);
        for (int i = 0; i < JRMC_ATTRIBUTE_SUFFIXES.length; i++) {
            String key = JRMC_BONUS_KEY_PREFIX + JRMC_ATTRIBUTE_SUFFIXES[i];
            String existing = persisted.func_74779_i(key);
            // Each entry has the form id;+amount, for example hexLegacyTotem;+25, and is appended
            // after any existing entries with a '|' separator.
            String entry = JRMC_BONUS_ID + ";" + amountSuffix;
            String clean = existing == null ? "" : existing.trim();
            // NONE or n, in any letter case, mark an empty list, so they are replaced rather than
            // joined.
            if ("NONE".equalsIgnoreCase(clean) || "n".equalsIgnoreCase(clean)) clean = "";
            persisted.func_74778_a(key, clean.length() == 0 ? entry : clean + "|" + entry);
        }

        // The state compound is built from scratch and replaces any previous one.
        NBTTagCompound bonus = new NBTTagCompound();
        bonus.func_74757_a(TAG_BONUS_ACTIVE, true);
        bonus.func_74768_a(TAG_BONUS_AMOUNT, Math.max(0, amount));
        bonus.func_74768_a(TAG_BONUS_PROFILE, clamp(profile, 0, BONUS_PROFILE_NAMES.length - 1));
        bonus.func_74768_a(TAG_BONUS_DURATION, Math.max(20, durationTicks));
        // The end time is wall-clock now plus 50 ms per tick: 1200 ticks end 60000 ms from now.
        bonus.func_74772_a(TAG_BONUS_END_MS, System.currentTimeMillis() + (Math.max(20L, durationTicks) * 50L));
        persisted.func_74782_a(TAG_BONUS_STATE, bonus);
    }

    /**
     * Called every 10 ticks and from HUD sync. A state marked inactive is cleaned up silently. An
     * active one is left alone until its wall-clock end passes; then the NPCDBC bonus, list
     * entries and state are removed, the HUD is cleared and the player is told in chat.
     */
    private static void expireTemporaryBonusIfNeeded(EntityPlayerMP player) {
        NBTTagCompound persisted = getJrmcPersisted(player);
        // Type 10 means a compound tag; without one there is no bonus to expire.
        if (persisted == null || !persisted.func_150297_b(TAG_BONUS_STATE, 10)) return;

        NBTTagCompound bonus = persisted.func_74775_l(TAG_BONUS_STATE);
        if (!bonus.func_74767_n(TAG_BONUS_ACTIVE)) {
            removeNpcDbcBonus(player);
            removeJrmcBonusEntries(persisted);
            persisted.func_82580_o(TAG_BONUS_STATE);
            clearBonusHud(player);
            return;
        }

        long endMillis = bonus.func_74763_f(TAG_BONUS_END_MS);
        // While the end time is still in the future, nothing changes.
        if (endMillis > System.currentTimeMillis()) return;

        removeNpcDbcBonus(player);
        removeJrmcBonusEntries(persisted);
        persisted.func_82580_o(TAG_BONUS_STATE);
        clearBonusHud(player);
        player.func_145747_a(new ChatComponentText("\u00a77[Legacy Totem] \u00a78The temporary DBC stat bonus has expired."));
    }

    /**
     * Sends the client the profile, remaining ticks, full duration and amount. Remaining ms is
     * rounded up to ticks and clamped to 1..duration: 1010 ms left gives (1010 + 49) / 50 = 21
     * ticks. If the time is already up, the expiry path takes over; a zero amount clears the HUD
     * instead of sending.
     */
    private static void syncBonusHud(EntityPlayerMP player) {
        if (player == null) return;
        NBTTagCompound persisted = getJrmcPersisted(player);
        if (persisted == null || !persisted.func_150297_b(TAG_BONUS_STATE, 10)) return;

        NBTTagCompound bonus = persisted.func_74775_l(TAG_BONUS_STATE);
        if (!bonus.func_74767_n(TAG_BONUS_ACTIVE)) {
            clearBonusHud(player);
            return;
        }

        long now = System.currentTimeMillis();
        long endMillis = bonus.func_74763_f(TAG_BONUS_END_MS);
        long remainingMs = endMillis - now;
        if (remainingMs <= 0L) {
            expireTemporaryBonusIfNeeded(player);
            return;
        }

        int maxTicks = Math.max(20, bonus.func_74762_e(TAG_BONUS_DURATION));
        int remainingTicks = (int) Math.min(maxTicks, Math.max(1L, (remainingMs + 49L) / 50L));
        int profile = clamp(bonus.func_74762_e(TAG_BONUS_PROFILE), 0, BONUS_PROFILE_NAMES.length - 1);
        int amount = Math.max(0, bonus.func_74762_e(TAG_BONUS_AMOUNT));

        if (amount <= 0) {
            clearBonusHud(player);
            return;
        }

        try {
            HexFracNet.requireChannel().sendTo(
                new PacketLegacyTotemBuffSync(profile, remainingTicks, maxTicks, amount),
                player);
        } catch (Throwable t) {
            // Send failures are printed and skipped; the next 20-tick interval sends again.
            System.out.println("[HexColorText] Legacy Totem buff HUD sync skipped: " + t);
        }
    }

    /**
     * Sends the zeroed packet, with a max of 1, that serves as the clear message.
     */
    private static void clearBonusHud(EntityPlayerMP player) {
        if (player == null) return;
        try {
            HexFracNet.requireChannel().sendTo(
                new PacketLegacyTotemBuffSync(0, 0, 1, 0),
                player);
        } catch (Throwable t) {
            System.out.println("[HexColorText] Legacy Totem buff HUD clear skipped: " + t);
        }
    }

    /**
     * Builds the bonus object by reflection from the shared id, a byte of 1 and the amount in five
     * float slots, then applies it through the controller singleton. Zero or negative amounts are
     * skipped, and any failure is printed and ignored.
     */
    private static void applyNpcDbcFlatBonus(EntityPlayerMP player, int amount) {
        if (player == null || amount <= 0) return;
        try {
            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.BonusController");
            Object controller = controllerClass.getMethod("getInstance").invoke(null);
            if (controller == null) return;

            Class<?> bonusClass = Class.forName("kamkeel.npcdbc.data.PlayerBonus");
            Object bonus = bonusClass.getConstructor(
                String.class,
                byte.class,
                float.class,
                float.class,
                float.class,
                float.class,
                float.class
            ).newInstance(
                JRMC_BONUS_ID,
                (byte) 1,
                (float) amount,
                (float) amount,
                (float) amount,
                (float) amount,
                (float) amount
            );

            controllerClass.getMethod("applyBonus", EntityPlayer.class, bonusClass)
                .invoke(controller, player, bonus);
        } catch (Throwable t) {
            System.out.println("[HexColorText] NPCDBC totem bonus apply failed: " + t);
        }
    }

    /**
     * Removes the bonus by the shared id through the same reflective controller. Failures are
     * printed and ignored, so callers still go on to clear the lists and stored state.
     */
    private static void removeNpcDbcBonus(EntityPlayer player) {
        if (player == null) return;
        try {
            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.BonusController");
            Object controller = controllerClass.getMethod("getInstance").invoke(null);
            if (controller != null) {
                controllerClass.getMethod("removeBonus", EntityPlayer.class, String.class)
                    .invoke(controller, player, JRMC_BONUS_ID);
            }
        } catch (Throwable t) {
            System.out.println("[HexColorText] NPCDBC totem bonus remove failed: " + t);
        }
    }

    /**
     * Full cleanup used on logout, respawn and deaths without a totem: the NPCDBC bonus, list
     * entries, stored state, the HUD, and the empowered mark on every totem in the main inventory.
     * The notify flag only adds a chat line.
     */
    private static void clearTemporaryBonus(EntityPlayerMP player, boolean notify) {
        if (player == null) return;

        removeNpcDbcBonus(player);

        NBTTagCompound persisted = getJrmcPersisted(player);
        if (persisted != null) {
            removeJrmcBonusEntries(persisted);
            persisted.func_82580_o(TAG_BONUS_STATE);
        }
        clearBonusHud(player);
        clearEmpoweredTotems(player);
        if (notify) {
            player.func_145747_a(new ChatComponentText("\u00a77[Legacy Totem] \u00a78The temporary DBC bonus was cleared."));
        }
    }

    /**
     * Scans the main inventory array only; each totem stack loses its empowered mark, and the
     * inventory is resynced once at the end.
     */
    private static void clearEmpoweredTotems(EntityPlayer player) {
        if (player == null || player.field_71071_by == null) return;
        for (int slot = 0; slot < player.field_71071_by.field_70462_a.length; slot++) {
            ItemStack stack = player.field_71071_by.field_70462_a[slot];
            if (stack != null && stack.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) {
                ItemLegacyTotem.clearEmpowered(stack);
            }
        }
        syncInventory(player);
    }

    /**
     * For each attribute list, splits on '|', drops blank entries and those carrying this
     * handler's id, and writes the rest back. Example: a;+5|hexLegacyTotem;+25 becomes a;+5, and a
     * list holding only this handler's entry becomes an empty string.
     */
    private static void removeJrmcBonusEntries(NBTTagCompound persisted) {
        if (persisted == null) return;

        for (int i = 0; i < JRMC_ATTRIBUTE_SUFFIXES.length; i++) {
            String key = JRMC_BONUS_KEY_PREFIX + JRMC_ATTRIBUTE_SUFFIXES[i];
            String current = persisted.func_74779_i(key);
            // Missing or empty lists are left exactly as they are.
            if (current == null || current.length() == 0) continue;

            String[] entries = current.split("\\|");
            StringBuilder kept = new StringBuilder();
            for (int j = 0; j < entries.length; j++) {
                String entry = entries[j] == null ? "" : entries[j].trim();
                if (entry.length() == 0 || isOurBonusEntry(entry)) continue;
                if (kept.length() > 0) kept.append('|');
                kept.append(entry);
            }
            persisted.func_74778_a(key, kept.toString());
        }
    }

    /**
     * Compares the text before the first ';', or the whole entry when there is no ';', with the
     * shared id, so an id that merely starts with it does not match.
     */
    private static boolean isOurBonusEntry(String entry) {
        if (entry == null) return false;
        int sep = entry.indexOf(';');
        String id = sep < 0 ? entry : entry.substring(0, sep);
        return JRMC_BONUS_ID.equals(id);
    }

    /**
     * Prefers the compound JRMCore's nbt method returns for the pres key. If that lookup fails or
     * returns something else, falls back to the PlayerPersisted compound, creating it if needed.
     */
    private static NBTTagCompound getJrmcPersisted(EntityPlayer player) {
        if (player == null) return null;
        try {
            Class<?> jrmcoreH = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method nbt = jrmcoreH.getMethod("nbt", Entity.class, String.class);
            Object value = nbt.invoke(null, player, "pres");
            if (value instanceof NBTTagCompound) return (NBTTagCompound) value;
        } catch (Throwable ignored) {
        }
        return getPersisted(player);
    }

    /**
     * Preserved activations spawn three bursts, two tinted by the profile colour and one in a
     * fixed colour; consumed activations spawn two bursts in fixed colours.
     */
    private static void spawnActivationParticles(EntityPlayerMP player, boolean preserved, int profile) {
        if (player == null || player.field_70170_p == null) return;
        int accent = getProfileColor(profile);
        if (preserved) {
            HexModernParticleAPI.spawnOnAlpha(player, "totem_of_undying", 54, 0.72D, 0.095D, 0.82D, accent, 0.96D, 44, true);
            HexModernParticleAPI.spawnOnAlpha(player, "glitter", 30, 0.88D, 0.075D, 0.54D, 0xFFF6A8, 0.92D, 48, true);
            HexModernParticleAPI.spawnOnAlpha(player, "goldheart", 16, 0.58D, 0.045D, 0.62D, accent, 0.88D, 46, true);
        } else {
            HexModernParticleAPI.spawnOnAlpha(player, "totem_of_undying", 36, 0.58D, 0.070D, 0.68D, 0x71F2B4, 0.90D, 36, true);
            HexModernParticleAPI.spawnOnAlpha(player, "glitter", 12, 0.48D, 0.045D, 0.42D, 0x65DFFF, 0.78D, 30, true);
        }
    }

    /**
     * Sends the activation to clients within 96 blocks in the player's dimension, placing the
     * effect at 55% of the entity height above the player's position. The duration is passed
     * twice, the second time with a floor of 1.
     */
    private static void syncActivationToClients(EntityPlayerMP player, boolean preserved, int profile, int amount, int durationTicks) {
        if (player == null || player.field_70170_p == null) return;
        try {
            PacketLegacyTotemActivation packet = new PacketLegacyTotemActivation(
                player.func_145782_y(),
                player.field_70165_t,
                player.field_70163_u + (player.field_70131_O * 0.55D),
                player.field_70161_v,
                preserved,
                profile,
                amount,
                durationTicks,
                Math.max(1, durationTicks));
            HexFracNet.requireChannel().sendToAllAround(
                packet,
                new NetworkRegistry.TargetPoint(player.field_71093_bK, player.field_70165_t, player.field_70163_u, player.field_70161_v, 96.0D));
        } catch (Throwable t) {
            // Client FX sync failures are logged and otherwise ignored.
            System.out.println("[HexColorText] Legacy Totem client FX sync skipped: " + t);
        }
    }

    /**
     * Accent colour for profiles 0..5; any other value gets the default colour.
     */
    private static int getProfileColor(int profile) {
        switch (profile) {
            case 0: return 0xFFD35A;
            case 1: return 0x72FF91;
            case 2: return 0xB77CFF;
            case 3: return 0xFF78CE;
            case 4: return 0x5DDFFF;
            case 5: return 0xE8F4FF;
            default: return 0xFFF27A;
        }
    }

    /**
     * Clamps first, so a bad stored profile still picks a valid name.
     */
    private static String getProfileName(int profile) {
        return BONUS_PROFILE_NAMES[clamp(profile, 0, BONUS_PROFILE_NAMES.length - 1)];
    }

    /**
     * Rounds ticks up to whole seconds with a floor of 1: 1300 ticks is 65 s, shown as 1m 5s; 30
     * ticks shows 2s; 0 ticks still shows 1s.
     */
    private static String formatDuration(int ticks) {
        int seconds = Math.max(1, (int) Math.ceil(ticks / 20.0D));
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        if (minutes > 0) {
            return minutes + "m " + remainingSeconds + "s";
        }
        return seconds + "s";
    }

    /**
     * Sets the countdown to 20, replacing any count still remaining; failures are ignored.
     */
    private static void armAliveGuard(EntityPlayerMP player) {
        if (player == null) return;
        try {
            NBTTagCompound data = player.getEntityData();
            if (data != null) data.func_74768_a(TAG_TOTEM_ALIVE_GUARD_TICKS, TOTEM_ALIVE_GUARD_TICKS);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stores the world total time that wasTotemUsedThisTick compares against.
     */
    private static void markTotemUsed(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        try {
            NBTTagCompound data = player.getEntityData();
            if (data != null) data.func_74772_a(TAG_LAST_TOTEM_TICK, player.field_70170_p.func_82737_E());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the selected hotbar slot, then scans the main inventory from index 0. Returns -1
     * when no totem is found or the totem item is not registered.
     */
    private static int findTotemSlot(EntityPlayer player) {
        if (player == null || player.field_71071_by == null || LegacyFoodItems.TOTEM_OF_UNDYING == null) return -1;

        int held = player.field_71071_by.field_70461_c;
        ItemStack heldStack = getInventoryStack(player, held);
        if (heldStack != null && heldStack.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) return held;

        for (int i = 0; i < player.field_71071_by.field_70462_a.length; i++) {
            ItemStack stack = player.field_71071_by.field_70462_a[i];
            if (stack != null && stack.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) return i;
        }
        return -1;
    }

    /**
     * Returns null for a null player or inventory and for any slot outside the main inventory
     * array, including -1.
     */
    private static ItemStack getInventoryStack(EntityPlayer player, int slot) {
        if (player == null || player.field_71071_by == null || slot < 0 || slot >= player.field_71071_by.field_70462_a.length) {
            return null;
        }
        return player.field_71071_by.field_70462_a[slot];
    }

    /**
     * Takes one item from the stack, removes an emptied stack from its slot, then pushes the
     * change to the client.
     */
    private static void consumeTotem(EntityPlayer player, int slot) {
        ItemStack stack = getInventoryStack(player, slot);
        if (stack == null) return;

        stack.field_77994_a--;
        if (stack.field_77994_a <= 0) {
            player.field_71071_by.field_70462_a[slot] = null;
        }
        syncInventory(player);
    }

    /**
     * Marks the inventory changed and pushes container changes; any error is swallowed.
     */
    private static void syncInventory(EntityPlayer player) {
        if (player == null || player.field_71071_by == null) return;
        try {
            player.field_71071_by.func_70296_d();
            if (player.field_71069_bz != null) player.field_71069_bz.func_75142_b();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes every active effect whose potion is flagged harmful, looking each one up by id in
     * the potion table with a bounds check.
     */
    private static void clearHarmfulEffects(EntityPlayer player) {
        try {
            Collection<?> active = player.func_70651_bq();
            if (active == null) return;
            // Iterate over a copy: removing effects modifies the live collection.
            for (Object object : new ArrayList<Object>(active)) {
                if (!(object instanceof PotionEffect)) continue;
                PotionEffect effect = (PotionEffect) object;
                int id = effect.func_76456_a();
                Potion potion = id >= 0 && id < Potion.field_76425_a.length ? Potion.field_76425_a[id] : null;
                if (potion != null && potion.func_76398_f()) {
                    player.func_82170_o(id);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first numeric body key from the PlayerPersisted compound, else from raw entity
     * data, else -1. Reading through getPersisted creates that compound when it is missing. This
     * reads PlayerPersisted directly rather than using the JRMCore lookup.
     */
    public static double readDbcBody(EntityPlayer player) {
        if (player == null) return -1.0D;

        NBTTagCompound entityData = player.getEntityData();
        NBTTagCompound persisted = getPersisted(player);
        double fromPersisted = readFirstDouble(persisted, BODY_CUR_KEYS, -1.0D);
        if (fromPersisted >= 0.0D) return fromPersisted;
        return readFirstDouble(entityData, BODY_CUR_KEYS, -1.0D);
    }

    /**
     * Restores the body to 35% of the largest maximum found across both tags and both key sets,
     * rounded up with a floor of 1, or to 100 when no maximum is found. Example: max 250 gives
     * ceil(87.5) = 88.
     */
    public static void restoreDbcBody(EntityPlayer player) {
        if (player == null) return;

        NBTTagCompound entityData = player.getEntityData();
        NBTTagCompound persisted = getPersisted(player);
        int bodyMax = Math.max(readFirstInt(entityData, BODY_MAX_KEYS, 0), readFirstInt(persisted, BODY_MAX_KEYS, 0));
        bodyMax = Math.max(bodyMax, readFirstInt(entityData, BODY_OBSERVED_MAX_KEYS, 0));
        bodyMax = Math.max(bodyMax, readFirstInt(persisted, BODY_OBSERVED_MAX_KEYS, 0));
        int restored = bodyMax > 0 ? Math.max(1, (int) Math.ceil(bodyMax * 0.35D)) : FALLBACK_DBC_BODY_RESTORE;

        // Both tags are written, so later reads from either source agree.
        writeExistingCur(entityData, restored);
        writeExistingCur(persisted, restored);
    }

    /**
     * Writes the alive byte, damaged flag, last damage, revive timer and revive position string
     * into both tags. It then repeats the byte, timer and position through the JRMCore setters
     * where those are reachable.
     */
    private static void keepJrmcAliveState(EntityPlayer player) {
        if (player == null) return;

        NBTTagCompound entityData = player.getEntityData();
        NBTTagCompound persisted = getPersisted(player);
        String safeReviveTp = buildSafeReviveTpString(player);

        writeJrmcAliveFlags(entityData, safeReviveTp);
        writeJrmcAliveFlags(persisted, safeReviveTp);

        // Also update the values through JRMCore's setters when they are available.
        setJrmCoreByte(player, TAG_JRMC_ALIVE, 0);
        setJrmCoreInt(player, TAG_JRMC_REVIVE_TIMER, 0);
        setJrmCoreString(player, TAG_JRMC_REVIVE_TP_INIT, safeReviveTp);
    }

    /**
     * Null tags are skipped, and the position string is written only when it is not null.
     */
    private static void writeJrmcAliveFlags(NBTTagCompound tag, String safeReviveTp) {
        if (tag == null) return;
        try {
            tag.func_74774_a(TAG_JRMC_ALIVE, (byte) 0);
            tag.func_74757_a(TAG_JRMC_DAMAGED, false);
            tag.func_74768_a(TAG_JRMC_LAST_DAMAGE, 0);
            tag.func_74768_a(TAG_JRMC_REVIVE_TIMER, 0);
            if (safeReviveTp != null) tag.func_74778_a(TAG_JRMC_REVIVE_TP_INIT, safeReviveTp);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds name;dimension;x;y;z with each coordinate floored, so x = -3.2 gives -4.
     */
    private static String buildSafeReviveTpString(EntityPlayer player) {
        if (player == null) return "";
        String username = player.func_70005_c_();
        int dim = player.field_71093_bK;
        int x = (int) Math.floor(player.field_70165_t);
        int y = (int) Math.floor(player.field_70163_u);
        int z = (int) Math.floor(player.field_70161_v);
        return username + ";" + dim + ";" + x + ";" + y + ";" + z;
    }

    private static void setJrmCoreByte(EntityPlayer player, String key, int value) {
        invokeJrmCoreSetter("setByte", new Class[] { int.class, EntityPlayer.class, String.class }, new Object[] { value, player, key });
    }

    private static void setJrmCoreInt(EntityPlayer player, String key, int value) {
        invokeJrmCoreSetter("setInt", new Class[] { int.class, EntityPlayer.class, String.class }, new Object[] { value, player, key });
    }

    private static void setJrmCoreString(EntityPlayer player, String key, String value) {
        invokeJrmCoreSetter("setString", new Class[] { String.class, EntityPlayer.class, String.class }, new Object[] { value, player, key });
    }

    /**
     * Looks up the static setter on the JRMCore class by name and parameter types and invokes it;
     * a failure at any step is ignored.
     */
    private static void invokeJrmCoreSetter(String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> jrmcoreH = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method method = jrmcoreH.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Creates an empty PlayerPersisted compound on first use, so even a read has a side effect;
     * any error returns null.
     */
    private static NBTTagCompound getPersisted(EntityPlayer player) {
        try {
            NBTTagCompound entityData = player.getEntityData();
            if (entityData == null) return null;
            if (!entityData.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                entityData.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
            }
            return entityData.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads as a double and rounds to the nearest int, so 87.5 becomes 88.
     */
    private static int readFirstInt(NBTTagCompound tag, String[] keys, int fallback) {
        return (int) Math.round(readFirstDouble(tag, keys, fallback));
    }

    /**
     * Returns the first key present as any numeric type, read as a double; keys that are null,
     * missing or throw are skipped.
     */
    private static double readFirstDouble(NBTTagCompound tag, String[] keys, double fallback) {
        if (tag == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null || !tag.func_150297_b(key, 99)) continue;
            try {
                return tag.func_74769_h(key);
            } catch (Throwable ignored) {
            }
        }
        return fallback;
    }

    /**
     * Writes the value as an int to every body key already stored as a number, or to jrmcBdy when
     * none is, so those keys become int-typed.
     */
    private static void writeExistingCur(NBTTagCompound tag, int value) {
        if (tag == null) return;
        boolean wroteAny = false;
        for (int i = 0; i < BODY_CUR_KEYS.length; i++) {
            String key = BODY_CUR_KEYS[i];
            if (key != null && tag.func_150297_b(key, 99)) {
                tag.func_74768_a(key, value);
                wroteAny = true;
            }
        }
        if (!wroteAny) tag.func_74768_a("jrmcBdy", value);
    }

    /**
     * Limits the value to the inclusive range min..max and assumes min is not above max.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }
}
