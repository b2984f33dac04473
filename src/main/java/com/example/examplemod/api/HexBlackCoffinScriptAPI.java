/*
 * Queues script-raised Black Coffins and bursts them on a later server tick, while playerCast
 * hands the whole cast to CommandBlackCoffin.triggerScriptCast. simpleAt fills in defaults and
 * stores the coffin's centre and absolute burst time in a SimpleCoffin. It then sends the FX
 * packet and fill sound, registers the tick handler once and appends the coffin to the shared
 * PENDING list. At the end of each server tick, TickHandler moves due coffins out of PENDING under
 * its lock. It then calls burst outside the lock, which damages the living entities in the padded
 * box other than the caster.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinFX;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexSkillDamageSource;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Black Coffin for scripts.
 *
 * playerCast goes through CommandBlackCoffin's script cast (the player's unlock level, Ki, cooldown and aim apply).
 * simpleAt / simpleOnTarget raise a plain coffin at a point for any caster (NPCs included): the coffin FX is sent
 * at once and everything inside the box takes the damage when it bursts (form + seal + post-seal ticks later).
 */
public final class HexBlackCoffinScriptAPI {

    /**
     * Defaults simpleAt falls back to. Only form, seal and post-seal delay the damage (11 + 8 + 3
     * = 22 ticks by default); burst ticks only reach the FX packet.
     */
    private static final float DEFAULT_HALF_WIDTH = 3.2F;
    private static final float DEFAULT_HEIGHT = 9.0F;
    private static final float DEFAULT_DAMAGE = 40.0F;
    private static final int DEFAULT_FORM_TICKS = 11;
    private static final int DEFAULT_SEAL_TICKS = 8;
    private static final int DEFAULT_POST_SEAL_TICKS = 3;
    private static final int DEFAULT_BURST_TICKS = 8;
    /**
     * Extra reach added beyond the visible coffin on each side, so a default 3.2 half-width coffin
     * hits out to 4.4 blocks from its centre along X.
     */
    private static final float HIT_PAD_XZ = 1.2F;
    private static final float HIT_PAD_Y = 0.8F;

    private static final HexDBCBridgeDamageApplier DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Coffins waiting to burst. simpleAt and the tick handler both use it, so every access
     * synchronizes on the list itself.
     */
    private static final List<SimpleCoffin> PENDING = new ArrayList<SimpleCoffin>();
    /**
     * Set by ensureTicker so the tick handler is put on the event bus only once per run.
     */
    private static boolean tickerRegistered = false;

    private HexBlackCoffinScriptAPI() {}

    public static boolean playerCast(Object player, String mode, double range, int castTicks, float halfWidth, float height, float damage) {
        // Any caster that does not resolve to a server player makes this return false without
        // reaching the command.
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        return p != null && CommandBlackCoffin.triggerScriptCast(p, mode, range, castTicks, halfWidth, height, damage, 0, false, false);
    }

    public static boolean simpleOnTarget(Object caster, Object target, float damage) {
        EntityLivingBase t = HexScriptEntity.living(target);
        // Targets whose field_70128_L is set get no coffin.
        if (t == null || t.field_70128_L) return false;
        // The floor is the bottom of the target's bounding box (field_72338_b of field_70121_D),
        // falling back to field_70163_u when the box is null.
        double feetY = t.field_70121_D != null ? t.field_70121_D.field_72338_b : t.field_70163_u;
        // Zero sizes and timings select the defaults in simpleAt. Post-seal gets -1 because 0 is
        // accepted there as "no post-seal wait".
        return simpleAt(caster, t.field_70165_t, feetY, t.field_70161_v, 0.0F, 0.0F, 0.0F, damage, 0, 0, -1, 0);
    }

    /** x, y, z: the coffin's floor centre. Non-positive sizes, damage and timings use the normal-cast defaults. */
    public static boolean simpleAt(Object caster, double x, double y, double z, float halfWidth, float halfDepth, float height,
                                   float damage, int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        World world = HexScriptEntity.world(caster);
        // Only server worlds can hold a pending coffin; a client-side or unresolved caster returns
        // false.
        if (!(world instanceof WorldServer)) return false;
        // Non-finite coordinates would give a burst box that cannot be tested against entities, so
        // they are refused.
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z)) return false;

        SimpleCoffin c = new SimpleCoffin();
        c.world = (WorldServer) world;
        // May be null for a non-living caster; then no entity is spared at the burst and the
        // damage source carries a null caster.
        c.caster = HexScriptEntity.living(caster);
        c.halfWidth = halfWidth > 0.0F ? halfWidth : DEFAULT_HALF_WIDTH;
        // Default depth is 92% of the half width but at least 1.05, e.g. 3.2 gives 2.944.
        c.halfDepth = halfDepth > 0.0F ? halfDepth : Math.max(1.05F, c.halfWidth * 0.92F);
        c.height = height > 0.0F ? height : DEFAULT_HEIGHT;
        c.damage = damage > 0.0F ? damage : DEFAULT_DAMAGE;
        c.x = x;
        // Stored as the vertical centre, e.g. floor y 64 with height 9 gives 68.5; burst subtracts
        // the half height back.
        c.y = y + c.height * 0.5D;
        c.z = z;
        int form = formTicks > 0 ? formTicks : DEFAULT_FORM_TICKS;
        int seal = sealTicks > 0 ? sealTicks : DEFAULT_SEAL_TICKS;
        // Unlike the other timings, 0 is kept here, so only a negative value selects the default.
        int postSeal = postSealTicks >= 0 ? postSealTicks : DEFAULT_POST_SEAL_TICKS;
        int burst = burstTicks > 0 ? burstTicks : DEFAULT_BURST_TICKS;
        // Burst time is absolute world time from func_82737_E, 22 ticks from now with defaults.
        c.burstTick = c.world.func_82737_E() + form + seal + postSeal;

        // Without a network channel the packet is skipped but the coffin still plays its sound and
        // bursts.
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToAllAround(
                    new PacketBlackCoffinFX(c.x, c.y, c.z, c.halfWidth, c.halfDepth, c.height, form, seal, postSeal, burst),
                    new NetworkRegistry.TargetPoint(c.world.field_73011_w.field_76574_g, c.x, c.y, c.z, 96.0D));
        }
        c.world.func_72908_a(c.x, c.y, c.z, "hexcolortext:black_coffin_fill", 0.95F, 1.0F);

        // Registered before the coffin is queued so the first coffin ever raised is picked up on
        // the following ticks.
        ensureTicker();
        synchronized (PENDING) {
            PENDING.add(c);
        }
        return true;
    }

    private static void ensureTicker() {
        if (tickerRegistered) return;
        tickerRegistered = true;
        FMLCommonHandler.instance().bus().register(new TickHandler());
    }

    private static void burst(SimpleCoffin c) {
        // The box spans floor to top plus padding: centre 68.5 and height 9 give y from 63.2 to
        // 73.8.
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                c.x - c.halfWidth - HIT_PAD_XZ, c.y - c.height * 0.5D - HIT_PAD_Y, c.z - c.halfDepth - HIT_PAD_XZ,
                c.x + c.halfWidth + HIT_PAD_XZ, c.y + c.height * 0.5D + HIT_PAD_Y, c.z + c.halfDepth + HIT_PAD_XZ);
        List hits = c.world.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < hits.size(); i++) {
            EntityLivingBase e = (EntityLivingBase) hits.get(i);
            // Entities with field_70128_L set and the caster itself are skipped.
            if (e == null || e.field_70128_L || e == c.caster) continue;
            float amount = c.damage;
            // Players take the configured multiplier, floored at 0 so a negative setting cannot
            // turn the hit into healing.
            if (e instanceof EntityPlayer) amount *= Math.max(0.0F, ModConfig.blackCoffinPlayerDamageMultiplier);
            // A failing hit is swallowed so the remaining entities are still damaged and the tick
            // handler keeps running.
            try {
                DAMAGE.deal(c.caster, e, amount, new HexSkillDamageSource("blackcoffin", c.caster, "Black Coffin", "Normal"));
            } catch (Throwable ignored) {}
        }
        c.world.func_72908_a(c.x, c.y, c.z, "hexcolortext:black_coffin_impact", 1.0F, 1.0F);
    }

    /**
     * One queued coffin: its world, optional caster, box centre, half sizes, damage and the world
     * time it bursts at.
     */
    private static final class SimpleCoffin {
        WorldServer world;
        EntityLivingBase caster;
        double x;
        double y;
        double z;
        float halfWidth;
        float halfDepth;
        float height;
        float damage;
        long burstTick;
    }

    public static final class TickHandler {
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent evt) {
            // Runs once per server tick by ignoring the START phase.
            if (evt.phase != TickEvent.Phase.END) return;
            // Due coffins are collected here so burst runs after the lock on PENDING is released.
            List<SimpleCoffin> due = new ArrayList<SimpleCoffin>();
            synchronized (PENDING) {
                if (PENDING.isEmpty()) return;
                Iterator<SimpleCoffin> it = PENDING.iterator();
                while (it.hasNext()) {
                    SimpleCoffin c = it.next();
                    // Entries without a world can never be checked, so they are dropped.
                    if (c == null || c.world == null) {
                        it.remove();
                    } else if (c.world.func_82737_E() >= c.burstTick) {
                        // Each coffin is compared with its own world's time, so coffins in
                        // different dimensions follow their own clocks.
                        it.remove();
                        due.add(c);
                    }
                }
            }
            for (int i = 0; i < due.size(); i++) burst(due.get(i));
        }
    }
}
