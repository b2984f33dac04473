/*
 * Adds weapon Haki coating to melee hits. When a player holding an eligible item hurts something,
 * the code clamps the item's stored coating mode, charges Ki for the hit and scales or adds
 * damage. It then plays a sound, spawns particles, applies two potion effects at the top tier and
 * may sweep extra damage across a forward cone. onLivingHurt and applyWeaponHitHaki run this same
 * sequence, and both send extra damage through dealHakiDamageAllTypes, which tries several damage
 * paths in turn until body or health is seen to drop. Two static flags stop that extra damage from
 * re-entering the hurt handler, and NBT tick/target tags on the attacker keep one hit from being
 * boosted or charged twice. A player tick hook drives Asura mode and the multi-tick slash
 * techniques, and a lore provider, registered once, builds help pages for the held item.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.haki.HakiControlText;
import com.example.examplemod.haki.HakiEdgeDamageBoost;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.util.EntityDamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public class WeaponHakiEventHandler {
    /**
     * Shared applier that dealHakiDamageAllTypes tries first, before any of its fallback damage
     * paths.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Static, so the provider is registered once even if several handlers are constructed; it is
     * set before the attempt, so a failed registration is never retried.
     */
    private static boolean loreProviderRegistered;

    /**
     * Tick/target pairs kept in the attacker's entity data; markOnce compares them against the
     * current world time and the target's entity id to block repeat processing.
     */
    private static final String TAG_LAST_DIRECT_TICK = "HexHakiLastDirectTick";
    private static final String TAG_LAST_DIRECT_TARGET = "HexHakiLastDirectTarget";
    private static final String TAG_LAST_SWEEP_TICK = "HexHakiLastSweepTick";
    private static final String TAG_LAST_SWEEP_TARGET = "HexHakiLastSweepTarget";
    /**
     * Ki charge window: consumeHakiHitKi records the tick and target of the last paid hit, and the
     * warn tick limits the out-of-Ki chat message to one every 20 ticks.
     */
    private static final String TAG_LAST_HIT_KI_TICK = "HexHakiLastHitKiTick";
    private static final String TAG_LAST_HIT_KI_TARGET = "HexHakiLastHitKiTarget";
    private static final String TAG_LAST_HIT_KI_WARN_TICK = "HexHakiLastHitKiWarnTick";

    /**
     * Keys of the body value on targets: the PlayerPersisted compound is searched before the root,
     * and subtractDbcBody sets jrmcDamaged and mirrors the new value into jrmcBdy.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_JRMC_BDY = "jrmcBdy";
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";

    // Re-entrancy guards so damage dealt from here is not processed again by onLivingHurt.
    private static boolean applyingSweep;
    /**
     * Also raised by applyGuaranteedHakiBonusDamage and by the sweep; both are cleared in finally
     * blocks, so an exception during extra damage cannot leave every later hit ignored.
     */
    private static boolean applyingHakiDamage;

    /**
     * Each construction calls the registrar, but the static flag makes every call after the first
     * a no-op.
     */
    public WeaponHakiEventHandler() {
        registerHakiLoreProvider();
    }

    /**
     * Order matters here: counter check, then player-only mode clamp, training and poise, Ki
     * charge, damage scaling, and last the server-side effects and the sweep. For targets judged
     * DBC-style the event amount carries only the multiplied damage, and the flat bonus is dealt
     * as separate damage. For other targets the multiplier and the bonus are both folded into the
     * event amount.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        // Damage dealt by this class is tagged or guarded, so it is not boosted, charged or swept
        // a second time.
        if (applyingSweep || applyingHakiDamage || WeaponHakiHelper.isInternalHakiDamage(event.source)) return;

        // May be null for damage with no attacking entity; the instanceof checks below reject
        // null.
        Entity attackerEntity = event.source.func_76346_g();

        // A successful Lion's Requiem counter by the defending player negates the hit entirely.
        if (event.entityLiving instanceof EntityPlayerMP
                && attackerEntity instanceof EntityLivingBase) {
            EntityPlayerMP blockDefender = (EntityPlayerMP) event.entityLiving;
            EntityLivingBase blockAttacker = (EntityLivingBase) attackerEntity;
            // Checked before the attacker must be a player, so any living attacker can be
            // countered; the amount is zeroed as well as the event cancelled.
            if (WeaponHakiSlashController.tryLionsRequiemCounter(blockDefender, blockAttacker)) {
                event.ammount = 0.0F;
                event.setCanceled(true);
                return;
            }

        }

        if (!(attackerEntity instanceof EntityPlayer)) return;

        EntityPlayer attacker = (EntityPlayer) attackerEntity;
        ItemStack stack = attacker.func_70694_bm();
        int rawMode = WeaponHakiHelper.getMode(stack);
        // The stored mode may exceed what the player has unlocked; writing the clamped value back
        // keeps later reads in agreement. Example: raw 3 for a player whose maximum is 1 stores 1.
        int mode = WeaponHakiHelper.clampModeForPlayer(attacker, rawMode);
        if (rawMode != mode) WeaponHakiHelper.setMode(stack, mode);
        if (!WeaponHakiHelper.canApply(stack)) return;

        // Progression and poise are skipped on the client-side world flag, but the damage math
        // below still runs on either side.
        if (!attacker.field_70170_p.field_72995_K) {
            HakiCombatProgression.awardSwordStyleWeaponTraining(attacker, event.entityLiving);
            HakiPoiseSystem.applyWeaponHit(attacker, event.entityLiving, mode);
        }

        // Mode 0: no Ki cost; just award weapon training if Armament not yet unlocked.
        if (mode <= 0) {
            // Uncoated training is only given until the armament track is unlocked.
            if (!attacker.field_70170_p.field_72995_K && !HakiMasteryData.isTrackUnlocked(attacker, "armament")) {
                HakiCombatProgression.awardUncoatedWeaponTraining(attacker, event.entityLiving);
            }
            return;
        }
        // Ki is only charged server-side. When the charge fails, the coating is switched off on
        // the item and the hit keeps its unchanged damage.
        if (!attacker.field_70170_p.field_72995_K
                && !consumeHakiHitKi(attacker, event.entityLiving, mode)) {
            WeaponHakiHelper.setMode(stack, 0);
            return;
        }
        float originalDamage = event.ammount;
        // Every player counts as a DBC-style target; other entities count only if a body key is
        // found in their NBT.
        boolean dbcTarget = looksLikeDbcBody(event.entityLiving);
        float hakiEdgeMult = HakiEdgeDamageBoost.getHakiDamageMultiplier(attacker, stack);
        // Floored at 1. Example: original 6, multiplier 1.5, edge 1.2 gives 10.8.
        float dbcAmount = Math.max(1.0F, originalDamage * WeaponHakiHelper.getDamageMultiplier(attacker, mode) * hakiEdgeMult);

        if (dbcTarget) {
            event.ammount = dbcAmount;
        } else {
            // With cooldown 0, this only blocks a second hit on the same target in the same tick;
            // that hit returns here with its damage unchanged.
            if (!markOnce(attacker, event.entityLiving, TAG_LAST_DIRECT_TICK, TAG_LAST_DIRECT_TARGET, 0)) return;
            // Continuing the example, a bonus of 2 scaled by edge 1.2 adds 2.4, so the event
            // amount becomes 13.2.
            event.ammount = Math.max(1.0F, dbcAmount + WeaponHakiHelper.getBonusDamage(attacker, mode, originalDamage) * hakiEdgeMult);
        }

        if (!attacker.field_70170_p.field_72995_K) {
            playHakiHitSound(attacker.field_70170_p, attacker, mode);
            spawnHakiHitEffects(attacker.field_70170_p, attacker, event.entityLiving, mode);
            applyConquerorPressure(attacker, event.entityLiving, mode);
            // For DBC-style targets the flat bonus is dealt here as separate damage, and its
            // markOnce call shares the direct-tick tags used above.
            if (dbcTarget) {
                applyGuaranteedHakiBonusDamage(attacker, event.entityLiving, originalDamage, mode, false);
            }
            // Either sweep term being positive is enough for a sweep to run.
            if (WeaponHakiHelper.getSweepMultiplier(attacker, mode) > 0.0F
                    || WeaponHakiHelper.getSweepBonusDamage(attacker, mode, originalDamage) > 0.0F) {
                performHakiSweep(attacker, event.entityLiving, originalDamage, mode);
            }
            HakiCombatProgression.awardCoatedMeleeHit(attacker, event.entityLiving, mode);
        }
    }

    /**
     * Runs the same coating sequence for a caller that supplies a damage hint instead of a hurt
     * event, and only on the server. There is no event amount to change, so the multiplier share
     * and the flat bonus are both dealt as separate damage (includeMultiplierDelta true).
     */
    public static void applyWeaponHitHaki(EntityPlayer attacker, EntityLivingBase target, float baseDamageHint) {
        if (attacker == null || target == null || attacker.field_70170_p == null || attacker.field_70170_p.field_72995_K) return;

        ItemStack stack = attacker.func_70694_bm();
        int rawMode = WeaponHakiHelper.getMode(stack);
        int mode = WeaponHakiHelper.clampModeForPlayer(attacker, rawMode);
        if (rawMode != mode) WeaponHakiHelper.setMode(stack, mode);
        if (!WeaponHakiHelper.canApply(stack)) return;

        HakiCombatProgression.awardSwordStyleWeaponTraining(attacker, target);
        HakiPoiseSystem.applyWeaponHit(attacker, target, mode);

        // Mode 0: no Ki cost; award weapon training if Armament is not yet unlocked.
        if (mode <= 0) {
            if (!HakiMasteryData.isTrackUnlocked(attacker, "armament")) {
                HakiCombatProgression.awardUncoatedWeaponTraining(attacker, target);
            }
            return;
        }
        if (!consumeHakiHitKi(attacker, target, mode)) {
            WeaponHakiHelper.setMode(stack, 0);
            return;
        }

        float base = baseDamageHint;
        // A NaN, infinite or non-positive hint becomes 1, so the bonus and sweep still scale from
        // a finite positive base.
        if (Float.isNaN(base) || Float.isInfinite(base) || base <= 0.0F) base = 1.0F;
        boolean appliedHakiBonus = applyGuaranteedHakiBonusDamage(attacker, target, base, mode, true);
        // Sound, particles, pressure and coated-hit progress follow only when the bonus was
        // applied. The sweep below is decided on its own.
        if (appliedHakiBonus) {
            playHakiHitSound(attacker.field_70170_p, attacker, mode);
            spawnHakiHitEffects(attacker.field_70170_p, attacker, target, mode);
            applyConquerorPressure(attacker, target, mode);
            HakiCombatProgression.awardCoatedMeleeHit(attacker, target, mode);
        }

        if (WeaponHakiHelper.getSweepMultiplier(attacker, mode) > 0.0F
                || WeaponHakiHelper.getSweepBonusDamage(attacker, mode, base) > 0.0F) {
            performHakiSweep(attacker, target, base, mode);
        }
    }

    // Server player tick: Asura mode and the multi-tick technique sequences (FML bus).
    @SubscribeEvent
    public void onPlayerTick(cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent event) {
        // Acts only at the END phase and only for server-side players; every controller is ticked
        // once per tick in this fixed order.
        if (event.phase != cpw.mods.fml.common.gameevent.TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP p = (EntityPlayerMP) event.player;
        AsuraModeController.tick(p);
        WeaponHakiSlashController.tickDragonTwister(p);
        WeaponHakiSlashController.tickDragonRising(p);
        WeaponHakiSlashController.tickSixPathsSeverance(p);
        WeaponHakiSlashController.tickTrichiliocosm(p);
    }

    /**
     * For eligible items the only lines added are the edge-boost lines; the player's level is read
     * but adds nothing.
     */
    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        if (event == null || event.itemStack == null || event.toolTip == null) return;
        if (!WeaponHakiHelper.canApply(event.itemStack)) return;
        HakiEdgeDamageBoost.appendTooltip(event.itemStack, event.toolTip);
        EntityPlayer player = event.entityPlayer;
        int hakiLevel = player == null ? 0 : WeaponHakiHelper.getPlayerHakiLevel(player);
        if (hakiLevel > 0) {
            return;
        }
    }

    /**
     * Throwable is swallowed, so a missing or failing lore API cannot stop construction of the
     * handler.
     */
    private static void registerHakiLoreProvider() {
        if (loreProviderRegistered) return;
        loreProviderRegistered = true;
        try { LorePagesAPI.registerProvider(new HakiLoreProvider()); } catch (Throwable ignored) { }
    }

    /**
     * Builds up to two pages for the held coated weapon, and returns null whenever no pages apply.
     */
    private static final class HakiLoreProvider implements LorePagesAPI.Provider {
        @Override
        public List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
            if (stack == null || player == null || !WeaponHakiHelper.canApply(stack)) return null;

            // Pages are only shown for the item currently held in hand.
            ItemStack held = player.func_70694_bm();
            // Identity comparison: the stack must be the exact object in the player's hand, not
            // just an equal one.
            if (held == null || held != stack) return null;

            int level = WeaponHakiHelper.getPlayerHakiLevel(player);
            if (level <= 0) return null;

            int rawMode = WeaponHakiHelper.getMode(held);
            int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
            // Pages also show at mode 0 when Hakai is enabled on the item.
            boolean showHakiPages = mode > 0 || WeaponHakiHelper.isHakaiEnabled(held);
            if (!showHakiPages) return null;

            // Highest mode the player can reach, shown on page 1 as the unlocked maximum.
            int max = WeaponHakiHelper.getMaxModeForPlayer(player);
            List<List<String>> out = new ArrayList<List<String>>();

            List<String> page1 = new ArrayList<String>();
            // Lines mix section-sign colour codes with shadow and gradient markup tags.
            page1.add("<shadow><grad #050508 #2A2B33 #7A5CFF #FFFFFF scroll=0.26>WEAPON HAKI</grad></shadow>");
            page1.add("\u00a77Coating: " + WeaponHakiHelper.getStyledModeName(player, mode));
            page1.add("\u00a77Level: " + WeaponHakiHelper.getStyledLevelName(level));
            page1.add("\u00a77Unlocked max: <grad #7A5CFF #B8FFF0 #FFFFFF>" + WeaponHakiHelper.getModeName(max) + "</grad>");
            page1.add("\u00a77Scales with \u00a7fWillPower\u00a77 + \u00a7fMind\u00a77.");
            page1.add("\u00a78Haki is hidden from normal tooltips.");
            page1.add("\u00a78Hold the lore key to view this page.");
            out.add(page1);

            List<String> page2 = new ArrayList<String>();
            page2.add("<grad #B8FFF0 #FFFFFF #A98BFF scroll=0.30>CONTROLS & SLASHES</grad>");
            page2.add("\u00a77Coating: \u00a7f" + HakiControlText.coatingActivationDescription() + "\u00a77.");
            page2.add("\u00a77Armament coats normal weapon hits.");
            page2.add("\u00a77Ryuo adds flowing pressure damage.");
            page2.add("\u00a77Conqueror adds pressure/stun flavor.");
            // Checked in this order, so the first matching weapon kind wins; a weapon matching
            // none gets only the general lines on page 2.
            if (WeaponHakiHelper.canSwordSlashWith(stack)) {
                page2.add("\u00a77" + HakiControlText.comboForTechnique("sword_slash") + " to fire a long slash.");
                page2.add("\u00a77Haki slash reaches about \u00a7f20 blocks\u00a77.");
            } else if (WeaponHakiHelper.canScytheSlashWith(stack)) {
                page2.add("\u00a77" + HakiControlText.comboForTechnique("sword_slash") + " for Scythe Slash.");
                page2.add("\u00a77Haki greatly increases scythe damage.");
            } else if (WeaponHakiHelper.canAxeSlashWith(stack)) {
                page2.add("\u00a77" + HakiControlText.comboForTechnique("sword_slash") + " to fire a heavy Axe Cleave.");
                page2.add("\u00a77Axe skills use gold/yellow energy with Haki hybrid accents.");
            }
            out.add(page2);

            return out;
        }
    }

    /**
     * Returns true when no charge is needed: the feature is off in config, an argument is null, or
     * this is a repeat hit on the same target within the cooldown. Otherwise it asks the Ki system
     * for a mastery-reduced percent and minimum cost. Example: cooldown 10 with the last paid hit
     * at tick 100 on the same target; a hit at tick 108 is free and one at tick 111 is charged.
     */
    private static boolean consumeHakiHitKi(EntityPlayer attacker, EntityLivingBase target, int mode) {
        if (!ModConfig.hakiCoatingHitConsumeKi) return true;
        if (attacker == null || target == null || attacker.field_70170_p == null) return true;

        NBTTagCompound data = attacker.getEntityData();
        long now = attacker.field_70170_p.func_82737_E();
        // A negative config value is treated as 0, which turns the free repeat window off.
        int cooldown = Math.max(0, ModConfig.hakiCoatingHitKiCooldownTicks);
        if (data != null && cooldown > 0) {
            long lastTick = data.func_74763_f(TAG_LAST_HIT_KI_TICK);
            int lastTarget = data.func_74762_e(TAG_LAST_HIT_KI_TARGET);
            if (lastTarget == target.func_145782_y() && now - lastTick <= cooldown) {
                return true;
            }
        }

        String masteryTrack = HakiMasteryBenefits.trackForMode(mode);
        // Mastery for the track matching the mode lowers both the percent cost and the minimum
        // cost.
        int percent = HakiMasteryBenefits.reducePercentCost(attacker, masteryTrack, getHakiHitKiPercent(mode));
        int minimum = HakiMasteryBenefits.reduceMinimumCost(attacker, masteryTrack, getHakiHitKiMinCost(mode));
        boolean consumed = HexDBCPlayerEnergy.consumeKi(attacker, percent, minimum, false, "Weapon Haki");
        if (consumed) {
            // Only a successful charge opens a new free window for this target.
            if (data != null) {
                data.func_74772_a(TAG_LAST_HIT_KI_TICK, now);
                data.func_74768_a(TAG_LAST_HIT_KI_TARGET, target.func_145782_y());
            }
            return true;
        }

        // Without entity data every failure warns; otherwise at most one warning per 20 ticks.
        if (data == null || now - data.func_74763_f(TAG_LAST_HIT_KI_WARN_TICK) >= 20L) {
            if (data != null) data.func_74772_a(TAG_LAST_HIT_KI_WARN_TICK, now);
            attacker.func_145747_a(new ChatComponentText("\u00a77[Haki] \u00a7cNot enough Ki to maintain weapon coating."));
        }
        return false;
    }

    /**
     * Tiers: mode 3 and above use the Conqueror cost, 2 Ryuo, 1 Armament. Negative config values
     * are clamped to 0, and mode 0 or below is free.
     */
    private static int getHakiHitKiPercent(int mode) {
        if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorHitKiCostPercent);
        if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoHitKiCostPercent);
        if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentHitKiCostPercent);
        return 0;
    }

    /**
     * Same tiering as the percent cost, applied to the minimum Ki charged.
     */
    private static int getHakiHitKiMinCost(int mode) {
        if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorHitKiMinCost);
        if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoHitKiMinCost);
        if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentHitKiMinCost);
        return 0;
    }

    /**
     * Extra damage is the flat bonus scaled by the edge multiplier; with includeMultiplierDelta it
     * also adds the share above 1x of the combined multiplier. Example: eventDamage 4, bonus 1,
     * edge 1.25, multiplier 1.6 gives 1.25 + 4 × (2.0 − 1) = 5.25. The result is true once damage
     * is attempted, whether or not health actually dropped.
     */
    private static boolean applyGuaranteedHakiBonusDamage(EntityPlayer attacker, EntityLivingBase target, float eventDamage, int mode, boolean includeMultiplierDelta) {
        if (attacker == null || target == null || mode <= 0) return false;
        // Shares the direct-tick tags with the non-DBC path of onLivingHurt, so a target gets at
        // most one direct bonus per tick.
        if (!markOnce(attacker, target, TAG_LAST_DIRECT_TICK, TAG_LAST_DIRECT_TARGET, 0)) return false;

        ItemStack stack = attacker.func_70694_bm();
        float hakiEdgeMult = HakiEdgeDamageBoost.getHakiDamageMultiplier(attacker, stack);

        float extra = WeaponHakiHelper.getBonusDamage(attacker, mode, eventDamage) * hakiEdgeMult;
        if (includeMultiplierDelta) {
            float totalMultiplier = WeaponHakiHelper.getDamageMultiplier(attacker, mode) * hakiEdgeMult;
            float multBonus = eventDamage * Math.max(0.0F, totalMultiplier - 1.0F);
            extra = extra + multBonus;
        }
        if (extra <= 0.0F) return false;

        // Stops the damage dealt here from running onLivingHurt again for this target.
        applyingHakiDamage = true;
        try {
            dealHakiDamageAllTypes(attacker, target, extra, "hexhaki");
        } finally {
            applyingHakiDamage = false;
        }
        return true;
    }

    /**
     * Damages living entities in a forward wedge beside the primary target. The yaw gives forward
     * (−sin, cos) and right (cos, sin); yaw 0 gives forward (0, 1) and right (1, 0). A target must
     * be 0.45 to range blocks ahead and within a half-width of 2.25 + 0.2 × along sideways (3.25
     * at 5 blocks). Its vertical centre must be within 2.55 of the player's, and it must be in
     * line of sight.
     */
    private static void performHakiSweep(EntityPlayer attacker, EntityLivingBase primaryTarget, float eventDamage, int mode) {
        if (attacker == null || primaryTarget == null || attacker.field_70170_p == null || attacker.field_70170_p.field_72995_K) return;
        // Only one sweep per primary target per tick, tracked by tags kept apart from the
        // direct-hit ones.
        if (!markOnce(attacker, primaryTarget, TAG_LAST_SWEEP_TICK, TAG_LAST_SWEEP_TARGET, 0)) return;

        World world = attacker.field_70170_p;
        double range = WeaponHakiHelper.getSweepRange(attacker, mode);
        if (range <= 0.0D) return;

        double yaw = Math.toRadians(attacker.field_70177_z);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // Right vector perpendicular to forward — used to measure how far sideways a target is
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);

        // The search box grows by range horizontally but only 2.2 vertically; the cone and height
        // tests narrow it further.
        AxisAlignedBB box = attacker.field_70121_D.func_72314_b(range, 2.2D, range);
        List<?> entities = world.func_72872_a(EntityLivingBase.class, box);
        // Example: eventDamage 8, sweep multiplier 0.5, sweep bonus 1 gives 5, floored at 1 and
        // then passed through the edge damage boost.
        float sweepDamage = eventDamage * WeaponHakiHelper.getSweepMultiplier(attacker, mode) + WeaponHakiHelper.getSweepBonusDamage(attacker, mode, eventDamage);
        sweepDamage = Math.max(1.0F, sweepDamage);
        sweepDamage = HakiEdgeDamageBoost.applyHakiDamage(attacker, attacker.func_70694_bm(), sweepDamage);

        boolean hitAny = false;
        // Both flags stay raised for the whole loop, so neither onLivingHurt nor nested bonus
        // damage reacts to sweep hits.
        applyingSweep = true;
        applyingHakiDamage = true;
        try {
            for (Object raw : entities) {
                if (!(raw instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) raw;
                // The primary target is skipped because it already took the main hit.
                if (target == attacker || target == primaryTarget || target.field_70128_L) continue;

                double dx = target.field_70165_t - attacker.field_70165_t;
                double dz = target.field_70161_v - attacker.field_70161_v;
                double along = dx * fx + dz * fz;
                if (along < 0.45D || along > range) continue;

                // Width cone: corridor is narrow close to the player and widens with range,
                // forming a directional arc rather than a circular blast.
                double lateral = Math.abs(dx * rx + dz * rz);
                double coneHalf = 2.25D + along * 0.20D;
                if (lateral > coneHalf) continue;

                // Skip targets whose vertical center is far from the player's vertical center
                double playerCenterY = attacker.field_70163_u + attacker.field_70131_O * 0.5D;
                double targetCenterY = target.field_70163_u + target.field_70131_O * 0.5D;
                if (Math.abs(targetCenterY - playerCenterY) > 2.55D) continue;

                if (!attacker.func_70685_l(target)) continue;

                // Knockback, particles and pressure below are applied even when the damage did not
                // land; only the closing sound and arc depend on hitAny.
                if (dealHakiDamageAllTypes(attacker, target, sweepDamage, "hexhaki_sweep")) {
                    hitAny = true;
                }
                // Pushes along the forward direction, harder at mode 3 and above.
                target.field_70159_w += fx * (mode >= 3 ? 0.46D : 0.30D);
                target.field_70179_y += fz * (mode >= 3 ? 0.46D : 0.30D);
                target.field_70181_x += mode >= 3 ? 0.090D : 0.055D;
                spawnHakiHitEffects(world, attacker, target, mode);
                applyConquerorPressure(attacker, target, mode);
            }
        } finally {
            applyingHakiDamage = false;
            applyingSweep = false;
        }

        if (hitAny) {
            playHakiSweepSound(world, attacker, mode);
            spawnHakiSweepEffects(world, attacker, mode, range, fx, fz, rx, rz);
        }
    }

    /**
     * Only applies at mode 3 or above and for attackers of Haki level 4 or higher: two potion
     * effects of 35 and 45 ticks. Failures are swallowed.
     */
    private static void applyConquerorPressure(EntityPlayer attacker, EntityLivingBase target, int mode) {
        if (attacker == null || target == null || target == attacker || target.field_70128_L) return;
        if (mode < 3) return;
        if (WeaponHakiHelper.getPlayerHakiLevel(attacker) < 4) return;
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, 35, 1));
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, 45, 0));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true and records this tick and target when processing may go ahead. It returns false
     * when the same target was recorded within cooldownTicks. With 0, only a repeat in the same
     * tick is blocked. Missing entity data lets every call through without recording anything.
     */
    private static boolean markOnce(EntityPlayer attacker, EntityLivingBase target, String tickKey, String entityKey, int cooldownTicks) {
        if (attacker == null || target == null || attacker.field_70170_p == null) return false;
        long now = attacker.field_70170_p.func_82737_E();
        NBTTagCompound data = attacker.getEntityData();
        if (data == null) return true;
        long lastTick = data.func_74763_f(tickKey);
        int lastEntity = data.func_74762_e(entityKey);
        int targetId = target.func_145782_y();
        if (lastEntity == targetId && now - lastTick <= cooldownTicks) return false;
        data.func_74772_a(tickKey, now);
        data.func_74768_a(entityKey, targetId);
        return true;
    }

    /**
     * Players always qualify; other entities need a numeric body key in their NBT.
     */
    private static boolean looksLikeDbcBody(EntityLivingBase e) {
        if (e instanceof EntityPlayer) return true;
        return findDbcBodyRef(e) != null;
    }

    // Returns true if health/body actually decreased from this call.
    // Tries the DBC bridge first, then a direct body subtraction, then a normal attack,
    // and finally a direct health reduction for non-player targets.
    public static boolean dealHakiDamageAllTypes(EntityPlayer attacker, EntityLivingBase target, float amount, String baseType) {
        if (attacker == null || target == null || attacker.field_70170_p == null || attacker.field_70170_p.field_72995_K) return false;
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        // NaN or infinite amounts become 1 rather than being dropped.
        if (Float.isNaN(amount) || Float.isInfinite(amount)) amount = 1.0F;
        if (amount <= 0.0F) return false;

        // The damage type name is also used by awardSkillProgress to look up a technique.
        EntityDamageSource base = new EntityDamageSource(baseType, attacker);

        DbcBodyRef bodyRef = findDbcBodyRef(target);
        // Body is −1 when there is no body key, which makes damageChanged compare health only.
        double beforeBody = getDbcBody(bodyRef);
        float beforeHealth = safeGetHealth(target);

        DBC_DAMAGE.deal(attacker, target, amount, base);
        // The bridge counts only if body or health visibly fell, or the target died; otherwise the
        // next path is tried.
        if (damageChanged(target, beforeBody, beforeHealth)) {
            awardSkillProgress(attacker, target, baseType);
            return true;
        }
        // Fallback that writes the body value directly when the bridge showed no effect.
        if (bodyRef != null && subtractDbcBody(bodyRef, amount)) {
            awardSkillProgress(attacker, target, baseType);
            return true;
        }

        // Health is read again because the earlier attempts may have changed it without counting
        // as a drop.
        float beforeHealthFallback = safeGetHealth(target);
        try {
            if (target.func_70097_a(base, amount)) {
                // Passing −1 skips the body comparison, so this path counts only if health fell.
                if (damageChanged(target, -1.0D, beforeHealthFallback)) {
                    awardSkillProgress(attacker, target, baseType);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        // Last resort for non-players: health is set directly, floored at 0, and counts only if it
        // actually fell.
        if (!(target instanceof EntityPlayer)) {
            try {
                float before = target.func_110143_aJ();
                if (before > 0.0F) {
                    float next = before - amount;
                    if (next < 0.0F) next = 0.0F;
                    target.func_70606_j(next);
                    if (next < before) {
                        awardSkillProgress(attacker, target, baseType);
                        return true;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Only damage types that map to a non-empty technique id award progress; the mode is worked
     * out again from the held item.
     */
    private static void awardSkillProgress(EntityPlayer attacker, EntityLivingBase target, String baseType) {
        String techniqueId = HakiCombatProgression.techniqueFromDamageType(baseType);
        if (techniqueId.length() <= 0) return;
        int mode = WeaponHakiHelper.clampModeForPlayer(attacker, WeaponHakiHelper.getMode(attacker.func_70694_bm()));
        HakiCombatProgression.awardSkillDamage(attacker, target, baseType, mode);
    }

    /**
     * A null or dead target counts as changed. The body is compared only when both readings are
     * valid, and otherwise health decides.
     */
    private static boolean damageChanged(EntityLivingBase target, double beforeBody, float beforeHealth) {
        if (target == null || target.field_70128_L) return true;
        if (beforeBody >= 0.0D) {
            double afterBody = getDbcBody(findDbcBodyRef(target));
            if (afterBody >= 0.0D && afterBody < beforeBody) return true;
        }
        float afterHealth = safeGetHealth(target);
        return afterHealth < beforeHealth;
    }

    /**
     * A failed read returns 0, so if the earlier reading failed no later health drop can be seen.
     */
    private static float safeGetHealth(EntityLivingBase target) {
        if (target == null) return 0.0F;
        try {
            return target.func_110143_aJ();
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    // Candidate NBT keys for the current DBC body value, checked in order.
    private static final String[] DBC_BODY_CUR_KEYS = new String[] {
        TAG_JRMC_BDY,
        "jrmcBdyCur",
        "jrmcBdyc"
    };

    /**
     * The nested PlayerPersisted compound (NBT type 10, compound) is searched first, and then the
     * root entity data. Any failure yields null, which callers treat as having no body.
     */
    private static DbcBodyRef findDbcBodyRef(EntityLivingBase target) {
        if (target == null) return null;
        try {
            NBTTagCompound root = target.getEntityData();
            if (root == null) return null;

            if (root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
                String key = findBodyKey(persisted);
                if (key != null) {
                    return new DbcBodyRef(root, persisted, true, key);
                }
            }

            String key = findBodyKey(root);
            if (key == null) {
                return null;
            }
            return new DbcBodyRef(root, root, false, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the first key in array order stored with any numeric NBT type (99), or null if none
     * is found.
     */
    private static String findBodyKey(NBTTagCompound tag) {
        if (tag == null) return null;
        for (int i = 0; i < DBC_BODY_CUR_KEYS.length; i++) {
            String key = DBC_BODY_CUR_KEYS[i];
            try {
                if (tag.func_150297_b(key, 99)) {
                    return key;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * −1 is the sentinel for a missing, unreadable or non-finite body value.
     */
    private static double getDbcBody(DbcBodyRef ref) {
        if (ref == null || ref.store == null || ref.key == null) return -1.0D;
        try {
            double value = ref.store.func_74769_h(ref.key);
            if (Double.isNaN(value) || Double.isInfinite(value)) return -1.0D;
            return value;
        } catch (Throwable ignored) {
            return -1.0D;
        }
    }

    /**
     * The new value is clamped between 0 and 2147000000 and stored after a cast to float, and
     * jrmcDamaged is set. Example: a body of 50 hit for 12 becomes 38 and returns true. A body
     * already at 0 stays 0 and returns false.
     */
    private static boolean subtractDbcBody(DbcBodyRef ref, float amount) {
        if (ref == null || ref.store == null || ref.key == null || amount <= 0.0F) return false;
        try {
            double before = ref.store.func_74769_h(ref.key);
            if (Double.isNaN(before) || Double.isInfinite(before)) return false;
            double next = before - (double) amount;
            if (next < 0.0D) next = 0.0D;
            if (next > 2147000000.0D) next = 2147000000.0D;
            ref.store.func_74776_a(ref.key, (float) next);
            ref.store.func_74757_a(TAG_JRMC_DAMAGED, true);
            // A body found under another key is mirrored into jrmcBdy too, so both hold the same
            // value.
            if (!TAG_JRMC_BDY.equals(ref.key)) {
                ref.store.func_74776_a(TAG_JRMC_BDY, (float) next);
            }
            // The persisted compound is put back into the root so the change ends up in the entity
            // data.
            if (ref.persisted && ref.root != null) {
                ref.root.func_74782_a(TAG_PLAYER_PERSISTED, ref.store);
            }
            return next < before;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Where a body value was found: the entity's root data, the compound holding the key, whether
     * that compound is the nested persisted one, and the key itself.
     */
    private static final class DbcBodyRef {
        private final NBTTagCompound root;
        private final NBTTagCompound store;
        private final boolean persisted;
        private final String key;

        private DbcBodyRef(NBTTagCompound root, NBTTagCompound store, boolean persisted, String key) {
            this.root = root;
            this.store = store;
            this.persisted = persisted;
            this.key = key;
        }
    }

    /**
     * One sound per tier. Lower tiers share a random pitch from 0.92 to 1.06, and mode 3 and above
     * uses its own range from 0.88 to 0.98.
     */
    private static void playHakiHitSound(World world, EntityPlayer attacker, int mode) {
        if (world == null || attacker == null) return;
        float pitch = 0.92F + world.field_73012_v.nextFloat() * 0.14F;
        if (mode >= 3) {
            world.func_72908_a(attacker.field_70165_t, attacker.field_70163_u, attacker.field_70161_v, "hexcolortext:haki.break", 0.70F, 0.88F + world.field_73012_v.nextFloat() * 0.10F);
        } else if (mode >= 2) {
            world.func_72908_a(attacker.field_70165_t, attacker.field_70163_u, attacker.field_70161_v, "hexcolortext:haki.hit_heavy", 0.58F, pitch);
        } else {
            world.func_72908_a(attacker.field_70165_t, attacker.field_70163_u, attacker.field_70161_v, "hexcolortext:haki.hit_light", 0.46F, pitch);
        }
    }

    private static void playHakiSweepSound(World world, EntityPlayer attacker, int mode) {
        if (world == null || attacker == null) return;
        // Mode 3 and above plays lower, from 0.78 to 0.86; volume steps up from mode 2.
        float pitch = mode >= 3 ? 0.78F + world.field_73012_v.nextFloat() * 0.08F : 0.94F + world.field_73012_v.nextFloat() * 0.12F;
        float volume = mode >= 2 ? 0.62F : 0.48F;
        world.func_72908_a(attacker.field_70165_t, attacker.field_70163_u, attacker.field_70161_v, "hexcolortext:haki.sweep", volume, pitch);
    }

    /**
     * Particles centre at 62% of the target's height. Hardening raises counts and changes the
     * spark colour, and each higher tier adds layers on top of those below.
     */
    private static void spawnHakiHitEffects(World world, EntityPlayer attacker, EntityLivingBase target, int mode) {
        if (world == null || target == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.62D;
        double z = target.field_70161_v;
        boolean hardening = WeaponHakiHelper.isHardeningActive(attacker, mode);

        spawnParticles(world, "crit", x, y, z, 10, 0.24D, 0.30D, 0.24D, 0.12D);
        spawnParticles(world, "smoke", x, y, z, hardening ? 8 : 6, 0.18D, 0.24D, 0.18D, 0.025D);
        spawnParticles(world, "reddust", x, y, z, hardening ? 12 : 8, 0.20D, 0.18D, 0.20D, 0.0D);

        if (mode > 0) {
            HexModernParticleAPI.spawnAt(world, "spark", x, y, z,
                    hardening ? 10 : 6, 0.42D, 0.045D, hardening ? 0.62D : 0.48D,
                    hardening ? 0xD8D8FF : 0x55556A, 18, true);
        }
        if (mode >= 2) {
            spawnParticles(world, "magicCrit", x, y, z, 12, 0.32D, 0.36D, 0.32D, 0.10D);
            spawnParticles(world, "portal", x, y, z, 10, 0.20D, 0.28D, 0.20D, 0.02D);
            HexModernParticleAPI.spawnAt(world, "sonic_boom", x, y, z,
                    1, 0.0D, 0.0D, 1.15D, 0xB8FFF0, 18, true);
            HexModernParticleAPI.spawnAt(world, "gust", x, y, z,
                    3, 0.30D, 0.025D, 0.78D, 0xE8FFFF, 18, true);
        }
        if (mode >= 3) {
            spawnParticles(world, "largesmoke", x, y, z, 8, 0.34D, 0.38D, 0.34D, 0.035D);
            spawnParticles(world, "magicCrit", x, y, z, 18, 0.46D, 0.44D, 0.46D, 0.16D);
            HexModernParticleAPI.spawnAt(world, "sculk_charge_pop", x, y, z,
                    4, 0.38D, 0.05D, 0.82D, 0xFF245F, 18, true);
            HexModernParticleAPI.spawnAt(world, "flash", x, y, z,
                    1, 0.0D, 0.0D, 1.55D, 0xFFF4F8, 10, true);
        }
    }

    /**
     * A burst is placed ahead at max(1.5, 0.45 × range), then a bowed arc of sample points runs
     * along the sweep.
     */
    private static void spawnHakiSweepEffects(World world, EntityPlayer attacker, int mode, double range, double fx, double fz, double rx, double rz) {
        if (world == null || attacker == null) return;
        HexModernParticleAPI.spawnAt(world, mode >= 3 ? "sculk_charge" : "sonic_boom",
                attacker.field_70165_t + fx * Math.max(1.5D, range * 0.45D),
                attacker.field_70163_u + 1.05D,
                attacker.field_70161_v + fz * Math.max(1.5D, range * 0.45D),
                mode >= 3 ? 3 : 1, mode >= 3 ? 0.45D : 0.0D, mode >= 3 ? 0.035D : 0.0D,
                mode >= 3 ? 1.15D : 1.75D, mode >= 3 ? 0xFF245F : 0xB8FFF0, 22, true);
        // Arc of particles sampled at fractional steps along the sweep range.
        int points = mode >= 3 ? 10 : 7;
        // t runs strictly between 0 and 1, so points never sit on the player or at the full range.
        // Example: 7 points gives t = 0.5 at i = 4, where the sideways bow reaches its peak of
        // 0.72 at 0.75 + range/2 blocks ahead.
        for (int i = 1; i <= points; i++) {
            double t = (double) i / (double) (points + 1);
            double dist = 0.75D + range * t;
            double side = Math.sin(t * Math.PI) * (mode >= 3 ? 1.15D : 0.72D);
            double x = attacker.field_70165_t + fx * dist + rx * side;
            double y = attacker.field_70163_u + 0.90D + Math.sin(t * Math.PI) * 0.45D;
            double z = attacker.field_70161_v + fz * dist + rz * side;
            spawnParticles(world, "magicCrit", x, y, z, mode >= 2 ? 5 : 3, 0.10D, 0.10D, 0.10D, 0.03D);
            spawnParticles(world, "reddust", x, y, z, 4, 0.10D, 0.10D, 0.10D, 0.0D);
        }
    }

    private static void spawnParticles(World world, String effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only server worlds broadcast particles; any other world is skipped, and errors are
        // swallowed so effects never interrupt combat logic.
        if (!(world instanceof WorldServer)) return;
        try {
            ((WorldServer) world).func_147487_a(effect, x, y, z, count, dx, dy, dz, speed);
        } catch (Throwable ignored) {
        }
    }
}
