/*
 * Keeps Shadow Burn timers for entities in the client world and draws flames for them. setTicks
 * writes entries from the sync packet, and onClientTick counts them down and spawns particles.
 * Both hold the BURNING lock and call syncWorldLocked first, so ids stored for one world object
 * are never matched against the entities of another.
 */
package com.example.examplemod.client.fx;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/**
 * Shadow Burn on the client: remaining burn ticks per entity id (PacketShadowBurnSync), counted down each client tick,
 * while blackflames lick up around the burning entity.
 */
@SideOnly(Side.CLIENT)
public final class ShadowBurnClientFX {

    /**
     * Maps each entity id to its remaining ticks; it is read and written only while synchronized
     * on the map itself.
     */
    private static final Map<Integer, Integer> BURNING = new HashMap<Integer, Integer>();
    private static final Random RAND = new Random();
    /**
     * A squared 48-block radius, compared with squared distances so no square root is taken.
     */
    private static final double MAX_FX_DISTANCE_SQ = 48.0D * 48.0D;

    private static World burnWorld;

    /** Called by PacketShadowBurnSync on the client thread; ticks <= 0 ends the burn. */
    public static void setTicks(int entityId, int ticks) {
        synchronized (BURNING) {
            // Syncing first means an entry for a freshly loaded world is not wiped by the next
            // tick's world check.
            syncWorldLocked();
            if (ticks <= 0) BURNING.remove(entityId);
            else BURNING.put(entityId, ticks);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;

        synchronized (BURNING) {
            syncWorldLocked();
            // While the game is paused, neither the countdown nor the flames advance.
            if (mc.field_71441_e == null || BURNING.isEmpty() || mc.func_147113_T()) return;

            Iterator<Map.Entry<Integer, Integer>> it = BURNING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> e = it.next();
                // Stored ticks N give N - 1 ticks of flames: 3 draws at 2 and at 1, and the entry
                // is dropped when it reaches 0.
                int left = e.getValue().intValue() - 1;
                Entity target = mc.field_71441_e.func_73045_a(e.getKey().intValue());
                // Entries for entities missing from the world or marked dead are dropped at once.
                if (left <= 0 || target == null || target.field_70128_L) {
                    it.remove();
                    continue;
                }
                e.setValue(Integer.valueOf(left));
                spawnFlames(mc, target);
            }
        }
    }

    // Forget every burn when the client world changes (disconnect, dimension change).
    private static void syncWorldLocked() {
        Minecraft mc = Minecraft.func_71410_x();
        World w = mc == null ? null : mc.field_71441_e;
        if (w != burnWorld) {
            BURNING.clear();
            burnWorld = w;
        }
    }

    private static void spawnFlames(Minecraft mc, Entity target) {
        if (mc.field_71452_i == null) return;
        // Distance is measured from the render view entity, or else the player; with neither, the
        // check is skipped.
        Entity view = mc.field_71451_h != null ? mc.field_71451_h : mc.field_71439_g;
        if (view != null) {
            double dx = view.field_70165_t - target.field_70165_t;
            double dy = view.field_70163_u - target.field_70163_u;
            double dz = view.field_70161_v - target.field_70161_v;
            if (dx * dx + dy * dy + dz * dz > MAX_FX_DISTANCE_SQ) return;
        }

        // In first person, keep the flames at the viewer's own feet so they do not cover the screen.
        boolean ownFirstPerson = target == view && mc.field_71474_y != null && mc.field_71474_y.field_74320_O == 0;
        // Widths and heights below 0.3 are raised to 0.3, so tiny entities still get a visible
        // spread.
        float width = Math.max(0.3F, target.field_70130_N);
        float height = ownFirstPerson ? 0.4F : Math.max(0.3F, target.field_70131_O);
        double bottom = target.field_70121_D.field_72338_b;

        // A player 0.6 by 1.8 gives (int) 0.54 = 0, so 1 or 2 flames; a 2 by 2 entity adds 2, for
        // 3 or 4.
        int count = 1 + RAND.nextInt(2) + (int) Math.min(2.0F, width * height * 0.5F);
        for (int i = 0; i < count; i++) {
            double x = target.field_70165_t + (RAND.nextDouble() - 0.5D) * width * 1.1D;
            // Flames start anywhere from the bottom of the bounding box up to the chosen height,
            // spread over 1.1 times the width around the centre.
            double y = bottom + RAND.nextDouble() * height;
            double z = target.field_70161_v + (RAND.nextDouble() - 0.5D) * width * 1.1D;
            try {
                BlackflameSprayFX fx = new BlackflameSprayFX(mc.field_71441_e, x, y, z, 0.0D, 0.0D, 0.0D);
                // Each flame drifts sideways by up to 0.01 each way and rises by 0.03 to 0.07.
                fx.field_70159_w = (RAND.nextDouble() - 0.5D) * 0.02D;
                fx.field_70181_x = 0.03D + RAND.nextDouble() * 0.04D;
                fx.field_70179_y = (RAND.nextDouble() - 0.5D) * 0.02D;
                mc.field_71452_i.func_78873_a(fx);
            } catch (Throwable ignored) {}
        }
    }
}
