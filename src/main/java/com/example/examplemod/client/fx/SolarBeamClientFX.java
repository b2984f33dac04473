/*
 * Keeps a capped list of timed beams. Each beam is drawn every frame as four nested additive tubes
 * and ages out after LIFE_TICKS client ticks. spawn() subscribes the single handler instance the
 * first time it runs, queues the beam, and fires one-off particle effects through
 * HexModernParticleRenderer. The END-phase client tick ages and drops beams. The world render pass
 * copies the list under the same lock and draws it relative to the interpolated camera. Both
 * handlers and spawn() touch BEAMS only while holding its monitor.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Client side of PacketSolarBeamFX: a golden beam of light from a start point to an end point that
 * flares up, holds and thins out over LIFE_TICKS, with sparks along it and a burst at the end.
 */
@SideOnly(Side.CLIENT)
public final class SolarBeamClientFX {

    private static final SolarBeamClientFX INSTANCE = new SolarBeamClientFX();
    /**
     * Shared between spawn() and both event handlers, and also used as the lock that guards this
     * list and the registered flag.
     */
    private static final ArrayList<Beam> BEAMS = new ArrayList<Beam>();
    /**
     * When the list is full, spawn() drops the oldest beam at index 0 before appending, so at most
     * 16 beams are kept.
     */
    private static final int MAX_BEAMS = 16;
    /**
     * Lifetime in client ticks; render progress p runs from 0 to 1 over this span.
     */
    private static final int LIFE_TICKS = 16;
    private static final float MAX_WIDTH = 0.55F;
    /**
     * Number of flat segments around each tube's circumference.
     */
    private static final int SIDES = 10;
    /**
     * The three layer arrays are read in parallel by index, from the wide faint orange outer shell
     * (index 0) to the thin near-opaque white core.
     */
    private static final int[] LAYER_COLOR = { 0xFF9A1F, 0xFFC940, 0xFFF4C0, 0xFFFFFF };
    private static final float[] LAYER_RADIUS = { 1.00F, 0.62F, 0.34F, 0.14F };
    private static final float[] LAYER_ALPHA = { 0.22F, 0.42F, 0.78F, 0.92F };
    /**
     * Only read and written inside synchronized(BEAMS), so the two bus registrations happen once.
     */
    private static boolean registered;

    private SolarBeamClientFX() {
    }

    /**
     * Registers lazily, so no separate setup call is needed before the first beam. Then it queues
     * the beam and emits particles, which don't depend on the list.
     */
    public static void spawn(double sx, double sy, double sz, double ex, double ey, double ez) {
        synchronized (BEAMS) {
            if (!registered) {
                registered = true;
                MinecraftForge.EVENT_BUS.register(INSTANCE);
                FMLCommonHandler.instance().bus().register(INSTANCE);
            }
            if (BEAMS.size() >= MAX_BEAMS) BEAMS.remove(0);
            BEAMS.add(new Beam(sx, sy, sz, ex, ey, ez));
        }
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        // The glow-particle count is twice the beam length, clamped to 4..80. For example, a
        // 10-block beam gives 20 points, a 1-block beam 4, and a 50-block beam 80.
        int points = (int) Math.max(4.0D, Math.min(80.0D, Math.sqrt(dx * dx + dy * dy + dz * dz) * 2.0D));
        HexModernParticleRenderer.spawnLine("glow", sx, sy, sz, ex, ey, ez, points, 0.12F, 0.02F,
                0.30F, 0.70F, 0xFFD36B, 14, true);
        HexModernParticleRenderer.spawn("flame", ex, ey, ez, 14, 0.45F, 0.08F, 0.32F, 0.80F, 0xFFB02E, 16, true);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each beam ages once per client tick.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        synchronized (BEAMS) {
            // With no Minecraft instance or a null mc.field_71441_e, every queued beam is
            // discarded.
            if (mc == null || mc.field_71441_e == null) {
                BEAMS.clear();
                return;
            }
            // Iterates backward so that remove(i) never shifts an entry not yet visited.
            for (int i = BEAMS.size() - 1; i >= 0; i--) {
                Beam b = BEAMS.get(i);
                if (++b.age >= LIFE_TICKS) BEAMS.remove(i);
            }
        }
    }

    @SubscribeEvent
    public void onRender(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Drawing needs mc.field_71451_h as the view entity whose position anchors the camera.
        if (mc == null || mc.field_71441_e == null || mc.field_71451_h == null) return;
        ArrayList<Beam> snapshot;
        synchronized (BEAMS) {
            if (BEAMS.isEmpty()) return;
            // The list is copied under the lock so that the GL work below runs without holding it,
            // while ticks may remove entries from BEAMS meanwhile.
            snapshot = new ArrayList<Beam>(BEAMS);
        }

        float pt = event.partialTicks;
        Entity view = mc.field_71451_h;
        // Each camera coordinate is interpolated between the view entity's two position fields by
        // the partial tick, and beam ends are then drawn as offsets from it.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // Additive blending makes overlapping layers brighten toward the white core. With
            // depth writes off, the tubes don't occlude each other or later translucent geometry.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            for (int i = 0; i < snapshot.size(); i++) {
                Beam b = snapshot.get(i);
                // p is lifetime progress including the partial tick. For example, age 8 at pt 0
                // gives p 0.5 and width 0.55 × (1 − 0.375 × 0.85) ≈ 0.375. At p = 1 the width has
                // shrunk to 15% of MAX_WIDTH.
                float p = (b.age + pt) / LIFE_TICKS;
                if (p >= 1.0F) continue;
                // Flares up over the first fifth, then thins out.
                float width = MAX_WIDTH * (p < 0.2F ? p / 0.2F : 1.0F - (p - 0.2F) / 0.8F * 0.85F);
                // Alpha stays full until p 0.6, then falls linearly to 0 at p 1; at p 0.8 it is
                // 0.5.
                float fade = p < 0.6F ? 1.0F : (1.0F - p) / 0.4F;
                // A ±8% sine wobble that is applied only to the outer layer's radius.
                float shimmer = 1.0F + 0.08F * (float) Math.sin((b.age + pt) * 2.1F);
                for (int l = 0; l < LAYER_COLOR.length; l++) {
                    drawTube(b.sx - camX, b.sy - camY, b.sz - camZ, b.ex - camX, b.ey - camY, b.ez - camZ,
                            width * LAYER_RADIUS[l] * (l == 0 ? shimmer : 1.0F), LAYER_COLOR[l], LAYER_ALPHA[l] * fade);
                }
            }
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glPopAttrib();
            // GL_CURRENT_BIT is not among the pushed bits, so the current color is reset to opaque
            // white by hand.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Builds an open cylinder of SIDES segments between the two camera-relative end points. The
     * circle is spanned by two unit vectors perpendicular to the beam axis.
     */
    private static void drawTube(double x0, double y0, double z0, double x1, double y1, double z1,
                                 double r, int rgb, float alpha) {
        double fx = x1 - x0, fy = y1 - y0, fz = z1 - z0;
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        // Degenerate input (zero length, non-positive radius or alpha) draws nothing and avoids
        // dividing by a zero length.
        if (len < 0.001D || r <= 0.0D || alpha <= 0.0F) return;
        fx /= len; fy /= len; fz /= len;
        // The side vector is the normalized axis rotated in the horizontal plane, (fz, 0, −fx),
        // which is perpendicular to it. For a vertical beam it has zero length, so (1, 0, 0) is
        // used instead.
        double sx = fz, sy = 0.0D, sz = -fx;
        double sl = Math.sqrt(sx * sx + sz * sz);
        if (sl < 0.0001D) { sx = 1.0D; sz = 0.0D; } else { sx /= sl; sz /= sl; }
        // u is the cross product of the axis and the side vector, so axis, side and u form a
        // right-handed orthonormal frame.
        double ux = fy * sz - fz * sy, uy = fz * sx - fx * sz, uz = fx * sy - fy * sx;

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78384_a(rgb, (int) (Math.min(1.0F, alpha) * 255.0F));
        for (int i = 0; i < SIDES; i++) {
            // Segment i spans the angles 2πi/10 to 2π(i+1)/10. Its four corners lie on the start
            // and end circles of radius r.
            double a0 = i * Math.PI * 2.0D / SIDES, a1 = (i + 1) * Math.PI * 2.0D / SIDES;
            double c0 = Math.cos(a0) * r, s0 = Math.sin(a0) * r, c1 = Math.cos(a1) * r, s1 = Math.sin(a1) * r;
            t.func_78377_a(x0 + sx * c0 + ux * s0, y0 + sy * c0 + uy * s0, z0 + sz * c0 + uz * s0);
            t.func_78377_a(x0 + sx * c1 + ux * s1, y0 + sy * c1 + uy * s1, z0 + sz * c1 + uz * s1);
            t.func_78377_a(x1 + sx * c1 + ux * s1, y1 + sy * c1 + uy * s1, z1 + sz * c1 + uz * s1);
            t.func_78377_a(x1 + sx * c0 + ux * s0, y1 + sy * c0 + uy * s0, z1 + sz * c0 + uz * s0);
        }
        t.func_78381_a();
    }

    private static final class Beam {
        private final double sx, sy, sz, ex, ey, ez;
        /**
         * Counts completed client ticks and is incremented only by onClientTick.
         */
        private int age;

        private Beam(double sx, double sy, double sz, double ex, double ey, double ez) {
            this.sx = sx; this.sy = sy; this.sz = sz;
            this.ex = ex; this.ey = ey; this.ez = ez;
        }
    }
}
