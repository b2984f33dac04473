/*
 * Keeps a small table of orbit phases keyed by entity id and, each frame, draws the held item of
 * each listed player three times on a loop around that player. Local calls and network messages
 * both go through updateState. updateState stores the phase, a clamped charge and a deadline in
 * wall-clock milliseconds; a phase of zero or less removes the entry. onRenderWorldLast walks the
 * table after the world is drawn and drops entries that have expired or whose entity is gone. It
 * skips players who cannot be shown and passes the rest to renderOrbit. renderOrbit places the
 * three copies from the charge progress and elapsed time, and renderHeldItem draws each copy with
 * its per-pass tint.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Client-only world renderer for Trichiliocosm Haki.
 * Renders the player's actual held weapon item as small rotating copies beside
 * the player. It does not create dummy weapons and does not spawn particles.
 */
@SideOnly(Side.CLIENT)
public final class TrichiliocosmWeaponOrbitRenderer {

    public static final int PHASE_STOP = 0;
    public static final int PHASE_CHARGE = 1;
    public static final int PHASE_RUSH = 2;

    /**
     * Cap on tracked entities; when a new id arrives at the cap, the entry with the earliest
     * deadline is evicted first, so the map never grows past 12.
     */
    private static final int MAX_ACTIVE_PLAYERS = 12;
    /**
     * 4096 is 64 squared, so this is compared directly against the squared distance from
     * func_70068_e and no square root is needed.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 4096.0;
    private static final Map<Integer, OrbitState> STATES = new HashMap<Integer, OrbitState>();

    /**
     * The phase decides rush versus charge layout. chargeTicks is kept in 0..127. startedMs drives
     * the orbit angle and is reset only on a phase change. expiresMs is the deadline after which
     * the entry is dropped.
     */
    private static final class OrbitState {
        int entityId;
        int phase;
        int chargeTicks;
        long startedMs;
        long expiresMs;
    }

    public static void updateLocalCharge(EntityPlayer player, int chargeTicks) {
        if (player == null) return;
        // A charge entry lives 10 ticks plus a margin (680 ms) past its last update, so the caller
        // must keep refreshing it to keep the orbit visible.
        updateState(player.func_145782_y(), PHASE_CHARGE, chargeTicks, 10);
    }

    public static void beginLocalRush(EntityPlayer player, int durationTicks) {
        if (player == null) return;
        // Rush duration has a floor of 8 ticks, giving at least 580 ms. The stored charge value is
        // not read by the rush layout in renderOrbit.
        updateState(player.func_145782_y(), PHASE_RUSH, 110, Math.max(8, durationTicks));
    }

    public static void clearLocalCharge(EntityPlayer player) {
        if (player == null) return;
        OrbitState state = STATES.get(Integer.valueOf(player.func_145782_y()));
        // Only a charge-phase entry is removed, so clearing the charge does not cancel a rush
        // already under way.
        if (state != null && state.phase == PHASE_CHARGE) {
            STATES.remove(Integer.valueOf(player.func_145782_y()));
        }
    }

    public static void handleNetworkState(int entityId, int phase, int chargeTicks, int durationTicks) {
        updateState(entityId, phase, chargeTicks, durationTicks);
    }

    private static void updateState(int entityId, int phase, int chargeTicks, int durationTicks) {
        // Negative ids are never stored.
        if (entityId < 0) return;
        Integer key = Integer.valueOf(entityId);
        if (phase <= PHASE_STOP) {
            STATES.remove(key);
            return;
        }
        long now = System.currentTimeMillis();
        OrbitState state = STATES.get(key);
        if (state == null) {
            if (STATES.size() >= MAX_ACTIVE_PLAYERS) removeOldestState();
            state = new OrbitState();
            state.entityId = entityId;
            state.startedMs = now;
            STATES.put(key, state);
        } else if (state.phase != phase) {
            state.startedMs = now;
        }
        state.phase = phase;
        // Values outside the range are clamped; for example, 200 becomes 127 and -5 becomes 0.
        state.chargeTicks = Math.max(0, Math.min(127, chargeTicks));
        // Deadline is duration × 50 ms plus a 180 ms margin, with durations below 2 treated as 2;
        // for example, 10 ticks gives now + 680 ms.
        state.expiresMs = now + Math.max(2, durationTicks) * 50L + 180L;
    }

    /**
     * Linear scan for the smallest expiresMs; with an empty map nothing is removed.
     */
    private static void removeOldestState() {
        Integer oldestKey = null;
        long oldest = Long.MAX_VALUE;
        for (Map.Entry<Integer, OrbitState> entry : STATES.entrySet()) {
            OrbitState state = entry.getValue();
            if (state != null && state.expiresMs < oldest) {
                oldest = state.expiresMs;
                oldestKey = entry.getKey();
            }
        }
        if (oldestKey != null) STATES.remove(oldestKey);
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71451_h == null) return;
        if (STATES.isEmpty()) return;

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, OrbitState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, OrbitState> entry = iterator.next();
            OrbitState state = entry.getValue();
            // Removal goes through the iterator so that the map can shrink during the walk without
            // a ConcurrentModificationException.
            if (state == null || now > state.expiresMs) {
                iterator.remove();
                continue;
            }

            Entity entity = mc.field_71441_e.func_73045_a(state.entityId);
            // Entity ids not found, not players, or with field_70128_L set are removed for good
            // rather than skipped.
            if (!(entity instanceof EntityPlayer) || entity.field_70128_L) {
                iterator.remove();
                continue;
            }
            EntityPlayer player = (EntityPlayer) entity;
            // Players in another dimension or beyond the range are only skipped, so their entries
            // stay until the deadline passes.
            if (player.field_71093_bK != mc.field_71439_g.field_71093_bK) continue;
            if (player.func_70068_e(mc.field_71451_h) > MAX_RENDER_DISTANCE_SQ) continue;

            // Skip the local player while in first-person view.
            if (player == mc.field_71439_g && mc.field_71474_y != null && mc.field_71474_y.field_74320_O == 0) continue;

            ItemStack held = null;
            try { held = player.func_70694_bm(); } catch (Throwable ignored) {}
            if (held == null || held.func_77973_b() == null) continue;

            renderOrbit(player, held, state, event.partialTicks, now);
        }
    }

    @SuppressWarnings("deprecation")
    private static void renderOrbit(EntityPlayer player, ItemStack held, OrbitState state, float partialTicks, long nowMs) {
        if (player == null || held == null || state == null) return;

        // Blends last-tick and current positions by partialTicks so the copies move smoothly
        // between ticks.
        double px = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double py = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double pz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;
        // Subtracting the render origin gives coordinates relative to the camera, which GL expects
        // here; Y is raised by 0.56 × field_70131_O.
        double baseX = px - RenderManager.field_78725_b;
        double baseY = py - RenderManager.field_78726_c + player.field_70131_O * 0.56D;
        double baseZ = pz - RenderManager.field_78723_d;

        float yaw = player.field_70126_B + (player.field_70177_z - player.field_70126_B) * partialTicks;
        double yawRad = Math.toRadians(yaw);
        // Forward and right unit vectors from the interpolated yaw; at yaw 0, forward is (0, 1)
        // and right is (1, 0) in X/Z.
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);

        // Time since the phase began, in ticks, from the wall clock plus the frame fraction.
        double elapsedTicks = (nowMs - state.startedMs) / 50.0D + partialTicks;
        // Charge reaches full effect at 72 ticks. At 36 ticks, progress is 0.5, giving speed 0.30
        // and radius 1.00; at 72 ticks or more, speed is 0.39 and radius 1.26. Rush uses fixed
        // values and ignores progress.
        double progress = Math.max(0.0D, Math.min(1.0D, state.chargeTicks / 72.0D));
        boolean rushing = state.phase == PHASE_RUSH;
        double speed = rushing ? 0.54D : 0.21D + progress * 0.18D;
        double radius = rushing ? 1.02D : 0.74D + progress * 0.52D;
        double depth = rushing ? 0.52D : 0.28D + progress * 0.12D;
        double verticalRadius = rushing ? 0.34D : 0.42D + progress * 0.12D;
        double forwardLead = rushing ? 0.70D : 0.18D + progress * 0.14D;
        float scale = rushing ? 0.86F : (float) (0.70D + progress * 0.14D);

        for (int i = 0; i < 3; i++) {
            // The 2π/3 offsets space the three copies 120 degrees apart on the same loop.
            double angle = elapsedTicks * speed + (Math.PI * 2.0D * i / 3.0D);
            double ca = Math.cos(angle);
            double sa = Math.sin(angle);
            // Cosine spreads a copy sideways while sine both pushes it forward and lifts it; at
            // angle π/2 a copy sits straight ahead at depth + forwardLead and height
            // verticalRadius.
            double side = ca * radius;
            double front = sa * depth + forwardLead;
            double lift = sa * verticalRadius;
            double x = baseX + rightX * side + forwardX * front;
            double y = baseY + lift;
            double z = baseZ + rightZ * side + forwardZ * front;

            // Pushing both the attribute and matrix stacks lets the finally block undo every state
            // change even if drawing throws.
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            GL11.glPushMatrix();
            try {
                GL11.glTranslated(x, y, z);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL12.GL_RESCALE_NORMAL);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, rushing ? 0.96F : 0.90F);

                // Turns the copy to the player's heading, spins it about Z with its orbit angle,
                // then tilts it by a fixed amount.
                GL11.glRotatef(-yaw + 90.0F, 0.0F, 1.0F, 0.0F);
                GL11.glRotatef((float) Math.toDegrees(angle) + 90.0F, 0.0F, 0.0F, 1.0F);
                GL11.glRotatef(rushing ? -28.0F : -12.0F, 1.0F, 0.0F, 0.0F);
                GL11.glScalef(scale, scale, scale);
                renderHeldItem(player, held);
            } catch (Throwable ignored) {
            } finally {
                // White is restored before popping so later rendering does not inherit the tint.
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                GL11.glPopMatrix();
                GL11.glPopAttrib();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void renderHeldItem(EntityPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.func_77973_b() == null) return;
        Item item = stack.func_77973_b();
        IItemRenderer customRenderer = null;
        int passes = 1;

        try {
            // Items with a Forge EQUIPPED renderer are drawn in one pass; other items that report
            // multiple passes get their pass count, kept in 1..4.
            customRenderer = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.EQUIPPED);
            if (customRenderer == null && item.func_77623_v()) {
                passes = Math.max(1, Math.min(4, item.getRenderPasses(stack.func_77960_j())));
            }
        } catch (Throwable ignored) {
            customRenderer = null;
            passes = 1;
        }

        for (int pass = 0; pass < passes; pass++) {
            // White stays in place when the color lookup throws.
            int color = 0xFFFFFF;
            try {
                color = item.func_82790_a(stack, pass);
            } catch (Throwable ignored) {}
            // Unpacks 0xRRGGBB; for example, 0xFF8000 gives r = 1.0, g ≈ 0.502, b = 0.
            float r = ((color >> 16) & 255) / 255.0F;
            float g = ((color >> 8) & 255) / 255.0F;
            float b = (color & 255) / 255.0F;
            GL11.glColor4f(r, g, b, 1.0F);

            try {
                // A failure on a later pass only skips that pass and the loop goes on.
                RenderManager.field_78727_a.field_78721_f.func_78443_a(player, stack, pass);
            } catch (Throwable ignored) {
                // Stop the remaining passes if the first pass fails.
                if (pass == 0) break;
            }
        }
    }
}
