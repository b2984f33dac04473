/*
 * Drives three kinds of timed violet and black effects: a box-shaped coffin that closes, seals,
 * trembles and bursts; a charge orb tied to a caster entity; and a short discharge flash. Spawn
 * methods fill capped lists guarded by LOCK. A charge refresh from the same caster extends the
 * existing entry, and a discharge removes that caster's charges. Once register() has subscribed
 * the instance, the END-phase client tick ages every entry, fires its timed particles and drops
 * expired ones. The world render pass copies the lists, translates by the camera and draws entries
 * within 128 blocks using hand-built box, sphere, line and ring geometry.
 */
package com.example.examplemod.client.fxrender;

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
 * Client side of the Black Coffin (Hadou #90, Kurohitsugi), fed by PacketBlackCoffinFX and
 * PacketBlackCoffinChargeFX through reflection.
 * <p>
 * Coffin: black panels close in around the box (form), it stands sealed while black spears pierce
 * it with violet seams running over it (seal), trembles (post-seal) and bursts outward in a flash.
 * Charge: a dark orb with orbiting panels grows before the caster and points at the aim; chant and
 * third form add a rune circle under the caster. Discharge: a violet shock sphere at the coffin point.
 */
@SideOnly(Side.CLIENT)
public final class BlackCoffinRenderer {

    private static final BlackCoffinRenderer INSTANCE = new BlackCoffinRenderer();
    /**
     * A single monitor covers all three lists, so a render snapshot sees them in one consistent
     * state.
     */
    private static final Object LOCK = new Object();
    private static final ArrayList<Coffin> COFFINS = new ArrayList<Coffin>();
    private static final ArrayList<Charge> CHARGES = new ArrayList<Charge>();
    private static final ArrayList<Discharge> DISCHARGES = new ArrayList<Discharge>();
    /**
     * Per-list cap; reaching it drops the oldest entry at index 0.
     */
    private static final int MAX_EACH = 24;
    /**
     * Compared against squared camera offsets, which avoids a square root per entry.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 128.0D * 128.0D;
    /**
     * Makes register() a no-op after its first call.
     */
    private static boolean registered;

    /**
     * RGB colors without alpha; every draw call supplies its own alpha.
     */
    private static final int BOX_DARK = 0x07000C;
    private static final int SPEAR_DARK = 0x120018;
    private static final int EDGE = 0x6D1CFF;
    private static final int EDGE_LIGHT = 0xC86DFF;
    private static final int FLASH = 0xF48DFF;
    private static final int THIRD_ACCENT = 0xFF8CF6;
    /**
     * Number of spears, and also the number of evenly spaced start moments across the seal phase
     * in drawSpears.
     */
    private static final int SPEARS = 14;

    private BlackCoffinRenderer() {
    }

    /**
     * Subscribes one instance to the Forge bus for RenderWorldLastEvent and to the FML bus for
     * client ticks. Until this runs, spawned effects are stored but never aged or drawn.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /**
     * Inputs are clamped to minimum sizes and phase lengths, and only post may be zero. The coffin
     * lives form + seal + post + burst ticks; for example, 10, 40, 10 and 8 give removal at age
     * 68.
     */
    public static void spawnCoffin(double x, double y, double z, float halfWidth, float halfDepth, float height,
                                   int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        Coffin c = new Coffin();
        c.x = x; c.y = y; c.z = z;
        c.hw = Math.max(0.2F, halfWidth);
        c.hd = Math.max(0.2F, halfDepth);
        c.h = Math.max(0.4F, height);
        c.form = Math.max(1, formTicks);
        c.seal = Math.max(1, sealTicks);
        c.post = Math.max(0, postSealTicks);
        c.burst = Math.max(1, burstTicks);
        synchronized (LOCK) {
            if (COFFINS.size() >= MAX_EACH) COFFINS.remove(0);
            COFFINS.add(c);
        }
    }

    public static void spawnCharge(int casterId, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle) {
        synchronized (LOCK) {
            // A refresh from the same caster (held incantation) extends the running charge.
            for (int i = 0; i < CHARGES.size(); i++) {
                // Only the first entry with this casterId is updated. Its fullTicks is left
                // unchanged, so the growth rate stays the original one. For example, with age 30
                // and castTicks 20, endAge becomes 50.
                Charge old = CHARGES.get(i);
                if (old.casterId != casterId) continue;
                old.aimX = aimX; old.aimY = aimY; old.aimZ = aimZ;
                old.style = chargeStyle;
                old.endAge = old.age + Math.max(1, castTicks);
                return;
            }
            Charge c = new Charge();
            c.casterId = casterId;
            c.aimX = aimX; c.aimY = aimY; c.aimZ = aimZ;
            c.fullTicks = Math.max(1, castTicks);
            // A new charge lasts exactly fullTicks before its fade starts.
            c.endAge = c.fullTicks;
            c.style = chargeStyle;
            // Eviction only applies when adding, never on a refresh.
            if (CHARGES.size() >= MAX_EACH) CHARGES.remove(0);
            CHARGES.add(c);
        }
    }

    public static void spawnDischarge(int casterId, double x, double y, double z, int ticks) {
        // The record is built outside the lock because nothing else can see it until it is added.
        Discharge d = new Discharge();
        d.x = x; d.y = y; d.z = z;
        d.ticks = Math.max(1, ticks);
        synchronized (LOCK) {
            // The charge of that caster is spent.
            for (int i = CHARGES.size() - 1; i >= 0; i--) {
                // Removes every charge of this caster, not only the first, iterating backward so
                // removals don't skip entries.
                if (CHARGES.get(i).casterId == casterId) CHARGES.remove(i);
            }
            if (DISCHARGES.size() >= MAX_EACH) DISCHARGES.remove(0);
            DISCHARGES.add(d);
        }
    }

    /**
     * Each entry ages by one per END-phase tick. Coffins are aged before their particles fire, so
     * tickCoffinParticles sees ages starting at 1.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        synchronized (LOCK) {
            // Without a Minecraft instance or mc.field_71441_e, all three lists are emptied.
            if (mc == null || mc.field_71441_e == null) {
                COFFINS.clear();
                CHARGES.clear();
                DISCHARGES.clear();
                return;
            }
            for (int i = COFFINS.size() - 1; i >= 0; i--) {
                Coffin c = COFFINS.get(i);
                c.age++;
                tickCoffinParticles(c);
                if (c.age >= c.form + c.seal + c.post + c.burst) COFFINS.remove(i);
            }
            for (int i = CHARGES.size() - 1; i >= 0; i--) {
                Charge c = CHARGES.get(i);
                c.age++;
                // If casterId no longer resolves, the last stored point is kept. A charge whose
                // caster never resolved has hasPoint false and emits and draws nothing.
                Entity caster = mc.field_71441_e.func_73045_a(c.casterId);
                if (caster != null) {
                    // Partial tick 1 places the point at the caster's current position.
                    updateChargePoint(c, caster, 1.0F);
                    c.hasPoint = true;
                }
                // One particle every even age, in the third-form accent color when style is 2.
                if (c.hasPoint && (c.age & 1) == 0) {
                    HexModernParticleRenderer.spawn("reverse_portal", c.px, c.py, c.pz, 1, 0.45F, 0.02F,
                            0.16F, 0.70F, c.style == 2 ? THIRD_ACCENT : EDGE, 10, true);
                }
                // Removal comes one tick after drawCharge's four-tick fade reaches zero at endAge
                // + 4.
                if (c.age > c.endAge + 4) CHARGES.remove(i);
            }
            for (int i = DISCHARGES.size() - 1; i >= 0; i--) {
                Discharge d = DISCHARGES.get(i);
                // The spark burst fires once, on the tick before the first age increment.
                if (d.age == 0) {
                    HexModernParticleRenderer.spawn("electric_spark", d.x, d.y, d.z, 10, 0.6F, 0.10F,
                            0.22F, 0.85F, EDGE_LIGHT, 10, true);
                }
                if (++d.age >= d.ticks) DISCHARGES.remove(i);
            }
        }
    }

    private static void tickCoffinParticles(Coffin c) {
        // Fires the burst particles exactly once, at the first tick of the burst phase. During
        // seal and post-seal, every third tick adds one spark circling the box at mid-height on an
        // ellipse of radii hw and hd. For example, form 10, seal 40 and post 10 give sparks at
        // ages 12, 15, …, 57 and the burst at 60.
        int burstAt = c.form + c.seal + c.post;
        if (c.age == burstAt) {
            HexModernParticleRenderer.spawn("squid_ink", c.x, c.y, c.z, 24, Math.max(c.hw, c.hd), 0.18F,
                    0.45F, 0.90F, BOX_DARK, 18, false);
            HexModernParticleRenderer.spawn("electric_spark", c.x, c.y, c.z, 18, Math.max(c.hw, c.hd), 0.22F,
                    0.26F, 0.90F, EDGE_LIGHT, 14, true);
        } else if (c.age > c.form && c.age < burstAt && c.age % 3 == 0) {
            double a = c.age * 0.7D;
            HexModernParticleRenderer.spawn("reverse_portal", c.x + Math.cos(a) * c.hw, c.y + c.h * 0.5D,
                    c.z + Math.sin(a) * c.hd, 1, 0.2F, 0.02F, 0.18F, 0.70F, EDGE, 12, true);
        }
    }

    /** Point just before the caster's chest, along the look direction. */
    private static void updateChargePoint(Charge c, Entity caster, float pt) {
        // The interpolated position is offset 0.75 blocks along the unit look vector built from
        // yaw and pitch in degrees, and raised by 0.68 × caster.field_70131_O. At yaw 0 and pitch
        // 0 the look vector is (0, 0, 1). The unraised position is stored as the foot point for
        // rune circles.
        double ex = caster.field_70142_S + (caster.field_70165_t - caster.field_70142_S) * pt;
        double ey = caster.field_70137_T + (caster.field_70163_u - caster.field_70137_T) * pt;
        double ez = caster.field_70136_U + (caster.field_70161_v - caster.field_70136_U) * pt;
        double yaw = Math.toRadians(caster.field_70177_z);
        double pitch = Math.toRadians(caster.field_70125_A);
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        c.px = ex + lx * 0.75D;
        c.py = ey + caster.field_70131_O * 0.68D + ly * 0.75D;
        c.pz = ez + lz * 0.75D;
        c.footX = ex; c.footY = ey; c.footZ = ez;
    }

    /**
     * The lists are copied under the lock, but their entries are the same objects the tick
     * mutates. Charge points are recomputed here with the frame's partial tick for smooth motion.
     */
    @SubscribeEvent
    public void onRender(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71451_h == null) return;
        ArrayList<Coffin> coffins;
        ArrayList<Charge> charges;
        ArrayList<Discharge> discharges;
        synchronized (LOCK) {
            if (COFFINS.isEmpty() && CHARGES.isEmpty() && DISCHARGES.isEmpty()) return;
            coffins = new ArrayList<Coffin>(COFFINS);
            charges = new ArrayList<Charge>(CHARGES);
            discharges = new ArrayList<Discharge>(DISCHARGES);
        }

        float pt = event.partialTicks;
        Entity view = mc.field_71451_h;
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_LINE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        try {
            // After this translation, every draw helper works in world coordinates, and only the
            // distance tests subtract the camera.
            GL11.glTranslated(-camX, -camY, -camZ);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // With depth writes off, translucent panels and glows don't hide one another.
            GL11.glDepthMask(false);

            for (int i = 0; i < coffins.size(); i++) {
                Coffin c = coffins.get(i);
                // Culls by distance from the camera to the coffin center, not to its nearest face.
                if (far(c.x - camX, c.y - camY, c.z - camZ)) continue;
                drawCoffin(c, c.age + pt);
            }
            for (int i = 0; i < charges.size(); i++) {
                Charge c = charges.get(i);
                Entity caster = mc.field_71441_e.func_73045_a(c.casterId);
                if (caster != null) {
                    updateChargePoint(c, caster, pt);
                    c.hasPoint = true;
                }
                // Skips charges that never got a point and those more than 128 blocks from the
                // camera.
                if (!c.hasPoint || far(c.px - camX, c.py - camY, c.pz - camZ)) continue;
                drawCharge(c, c.age + pt);
            }
            for (int i = 0; i < discharges.size(); i++) {
                Discharge d = discharges.get(i);
                if (far(d.x - camX, d.y - camY, d.z - camZ)) continue;
                drawDischarge(d, d.age + pt);
            }
        } finally {
            // The matrix pop must pair with the push above even when a draw throws, which is why
            // it sits in finally. Afterward, depth writes, standard alpha blending and white are
            // set for whatever renders next.
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static boolean far(double dx, double dy, double dz) {
        // For example, an offset of (100, 50, 60) gives 15600, which is under 16384 and therefore
        // still drawn.
        return dx * dx + dy * dy + dz * dz > MAX_RENDER_DISTANCE_SQ;
    }

    // ===== Coffin =====

    private static void drawCoffin(Coffin c, float a) {
        // a is age plus the partial tick. The box is centered on (x, y, z), and its height h is
        // split evenly above and below y.
        double x0 = c.x - c.hw, x1 = c.x + c.hw;
        double y0 = c.y - c.h * 0.5D, y1 = c.y + c.h * 0.5D;
        double z0 = c.z - c.hd, z1 = c.z + c.hd;
        float sealStart = c.form;
        float postStart = c.form + c.seal;
        float burstStart = postStart + c.post;

        if (a < sealStart) {
            // Form: walls rise from the ground and slide in, the lid comes down from above.
            float p = ease(a / c.form);
            // For example, with form 10 and a 5, p = ease(0.5) = 0.75. The walls then sit 0.3 out,
            // the top reaches 75% of the height, and wall alpha is 0.25 + 0.67 × 0.75 ≈ 0.75. The
            // floor stays put while the lid drops in from 1.5 blocks above.
            double off = (1.0F - p) * 1.2D;
            double top = y0 + (y1 - y0) * p;
            normalBlend();
            for (int side = 2; side < 6; side++) {
                panel(side, x0, y0, z0, x1, top, z1, off, BOX_DARK, 0.25F + 0.67F * p);
            }
            panel(0, x0, y0, z0, x1, y1, z1, 0.0D, BOX_DARK, 0.9F * p);
            panel(1, x0, y0, z0, x1, y1, z1, (1.0F - p) * 1.5D, BOX_DARK, 0.9F * p);
            additiveBlend();
            edges(x0 - off, y0, z0 - off, x1 + off, top, z1 + off, EDGE, 0.7F * p, 2.0F);
            return;
        }

        if (a < burstStart) {
            // Sealed; the spears come through during the seal, the box trembles after it.
            float sealP = clamp((a - sealStart) / c.seal);
            // Tension is 0 through the seal and ramps to 1 across the post-seal phase. When post
            // is 0, burstStart equals postStart, so this branch never runs with tension above 0.
            float tension = c.post > 0 ? clamp((a - postStart) / c.post) : (a >= postStart ? 1.0F : 0.0F);
            // The tremble shifts only x, by at most 0.05 blocks, and it moves the spears and seams
            // along with the box.
            double shake = tension * 0.05D * Math.sin(a * 3.1D);
            x0 += shake; x1 += shake;
            normalBlend();
            box(x0, y0, z0, x1, y1, z1, BOX_DARK, 0.92F);
            drawSpears(c, x0, y0, z0, x1, y1, z1, sealP, 1.0F);
            additiveBlend();
            // Edge brightness pulses slowly and gains up to 0.45 with tension. Past half tension,
            // the edges switch to the light violet.
            float glow = 0.55F + 0.25F * (float) Math.sin(a * 0.35D) + tension * 0.45F;
            edges(x0, y0, z0, x1, y1, z1, tension > 0.5F ? EDGE_LIGHT : EDGE, glow, 2.5F);
            // The first seam sweeps between 5% and 95% of the height. The second is its mirror
            // about the box center: y0 + y1 − seamY.
            double seamY = y0 + (y1 - y0) * (0.5D + 0.45D * Math.sin(a * 0.12D));
            seam(x0, z0, x1, z1, seamY, 0.06D + tension * 0.06D, EDGE_LIGHT, 0.45F + tension * 0.35F);
            seam(x0, z0, x1, z1, y0 + (y1 - seamY), 0.05D, EDGE, 0.35F);
            return;
        }

        // Burst: the panels blow outward and fade behind a violet flash.
        float bp = clamp((a - burstStart) / c.burst);
        // The coordinates here are the untouched ones, so the burst starts without the tremble
        // offset.
        float fade = 1.0F - bp;
        // Every face except the floor flies out by up to 2.5 blocks with ease-out timing, while
        // all alphas fade linearly.
        double off = ease(bp) * 2.5D;
        normalBlend();
        for (int side = 0; side < 6; side++) {
            panel(side, x0, y0, z0, x1, y1, z1, side == 0 ? 0.0D : off, BOX_DARK, 0.9F * fade);
        }
        drawSpears(c, x0, y0, z0, x1, y1, z1, 1.0F, fade);
        additiveBlend();
        // The flash box grows to 1.8× the coffin, and its alpha falls with the square of the fade.
        double grow = 1.0D + bp * 0.8D;
        double gw = c.hw * grow, gd = c.hd * grow, gh = c.h * 0.5D * grow;
        box(c.x - gw, c.y - gh, c.z - gd, c.x + gw, c.y + gh, c.z + gd, FLASH, 0.55F * fade * fade);
        edges(x0 - off, y0, z0 - off, x1 + off, y1 + off, z1 + off, EDGE_LIGHT, fade, 3.0F);
    }

    /** Thin black spears crossing the box at fixed spots; each slides through in its own moment of the seal. */
    private static void drawSpears(Coffin c, double x0, double y0, double z0, double x1, double y1, double z1,
                                   float sealP, float alpha) {
        // Spear i starts at seal progress i/14 and reaches full length 2/14 later. For example, i
        // = 7 starts at 0.5 and is full at about 0.643.
        for (int i = 0; i < SPEARS; i++) {
            float appear = (float) i / SPEARS;
            float grow = clamp((sealP - appear) * SPEARS * 0.5F);
            if (grow <= 0.0F) continue;
            // The golden-ratio-like steps scatter the spears' heights and side positions to fixed
            // spots between 15% and 85% of the box, the same every frame.
            double fh = 0.15D + 0.7D * frac(i * 0.618D);
            double fs = 0.15D + 0.7D * frac(i * 0.377D + 0.21D);
            double y = y0 + (y1 - y0) * fh;
            double t = 0.045D;
            double reach = 0.6D;
            // Even spears run along X from the −X side, and odd spears run along Z from the +Z
            // side. Each overshoots the box by 0.6 blocks at both ends and is 0.09 blocks thick.
            if ((i & 1) == 0) {
                double z = z0 + (z1 - z0) * fs;
                double from = x0 - reach, to = from + (x1 - x0 + reach * 2.0D) * grow;
                box(from, y - t, z - t, to, y + t, z + t, SPEAR_DARK, 0.95F * alpha);
            } else {
                double x = x0 + (x1 - x0) * fs;
                double from = z1 + reach, to = from - (z1 - z0 + reach * 2.0D) * grow;
                box(x - t, y - t, to, x + t, y + t, from, SPEAR_DARK, 0.95F * alpha);
            }
        }
    }

    // ===== Charge and discharge =====

    private static void drawCharge(Charge c, float a) {
        // grow reaches 1 after fullTicks. The radius, the panel alpha and most glow alphas scale
        // with it.
        float grow = clamp(a / c.fullTicks);
        // A held incantation keeps swelling slowly past the first charge.
        float held = c.style == 0 ? 1.0F : 1.0F + clamp(a / 200.0F) * 0.5F;
        // Orb radius example: style 0 at full growth gives 0.36 blocks. Style 2 after 200 ticks
        // gives 0.36 × 1.35 × 1.5 ≈ 0.73.
        float styleSize = c.style == 2 ? 1.35F : (c.style == 1 ? 1.2F : 1.0F);
        // After endAge, every part fades linearly to nothing over four ticks.
        float life = c.age > c.endAge ? clamp(1.0F - (a - c.endAge) / 4.0F) : 1.0F;
        double r = (0.10D + 0.26D * grow) * styleSize * held;
        int accent = c.style == 2 ? THIRD_ACCENT : EDGE;

        normalBlend();
        sphere(c.px, c.py, c.pz, r, BOX_DARK, 0.95F * life);
        // Small coffin panels orbiting the orb.
        int panels = c.style == 0 ? 4 : 6;
        // Each panel orbits the orb at 2.1 radii and bobs vertically twice per revolution, as a
        // thin upright slab.
        for (int i = 0; i < panels; i++) {
            double ang = a * 0.22D + i * Math.PI * 2.0D / panels;
            double orbit = r * 2.1D;
            double px = c.px + Math.cos(ang) * orbit;
            double pz = c.pz + Math.sin(ang) * orbit;
            double py = c.py + Math.sin(ang * 2.0D) * r * 0.4D;
            double s = r * 0.45D;
            box(px - s * 0.35D, py - s, pz - s * 0.35D, px + s * 0.35D, py + s, pz + s * 0.35D, BOX_DARK, 0.85F * life * grow);
        }

        additiveBlend();
        float pulse = 0.8F + 0.2F * (float) Math.sin(a * 0.6D);
        sphere(c.px, c.py, c.pz, r * 1.45D, accent, (0.22F + 0.30F * grow) * pulse * life);
        sphere(c.px, c.py, c.pz, r * 2.0D, EDGE_LIGHT, 0.10F * grow * life);

        // Aim: a line to the target point and a faint box outline around it.
        line(c.px, c.py, c.pz, c.aimX, c.aimY, c.aimZ, accent, (0.12F + 0.30F * grow) * life, 1.5F);
        // The outline is 1.1 × 2 × 1.1 blocks and centered on the aim point.
        edges(c.aimX - 0.55D, c.aimY - 1.0D, c.aimZ - 0.55D, c.aimX + 0.55D, c.aimY + 1.0D, c.aimZ + 0.55D,
                accent, 0.35F * grow * life, 1.5F);

        // Styles 1 and 2 draw a turning ring at the caster's feet. Style 2 also adds a smaller
        // ring in the light color that turns the opposite way.
        if (c.style != 0) {
            double ringR = c.style == 2 ? 1.6D : 1.2D;
            runeCircle(c.footX, c.footY + 0.04D, c.footZ, ringR, a * 0.05D, accent, 0.55F * grow * life);
            if (c.style == 2) {
                runeCircle(c.footX, c.footY + 0.06D, c.footZ, ringR * 0.62D, -a * 0.08D, EDGE_LIGHT, 0.45F * grow * life);
            }
        }
    }

    private static void drawDischarge(Discharge d, float a) {
        // The additive glow spheres expand while the normally blended dark core shrinks to nothing
        // as p reaches 1.
        float p = clamp(a / d.ticks);
        float fade = 1.0F - p;
        additiveBlend();
        sphere(d.x, d.y, d.z, 0.3D + p * 1.6D, EDGE_LIGHT, 0.55F * fade);
        sphere(d.x, d.y, d.z, 0.2D + p * 0.8D, FLASH, 0.70F * fade);
        normalBlend();
        sphere(d.x, d.y, d.z, 0.25D * fade, BOX_DARK, 0.9F * fade);
    }

    // ===== Geometry =====

    private static void normalBlend() {
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void additiveBlend() {
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    }

    /**
     * All six faces are drawn at zero offset, so the result is a closed translucent box.
     */
    private static void box(double x0, double y0, double z0, double x1, double y1, double z1, int rgb, float alpha) {
        for (int side = 0; side < 6; side++) {
            panel(side, x0, y0, z0, x1, y1, z1, 0.0D, rgb, alpha);
        }
    }

    /** One face of the box, pushed out along its normal by off. Sides as Minecraft: 0 down, 1 up, 2 -Z, 3 +Z, 4 -X, 5 +X. */
    private static void panel(int side, double x0, double y0, double z0, double x1, double y1, double z1,
                              double off, int rgb, float alpha) {
        // Face culling is disabled during rendering, so the vertex order of each face doesn't
        // affect visibility.
        if (alpha <= 0.0F) return;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // Alpha is clamped to 0..1 and then scaled to 0..255.
        t.func_78384_a(rgb, (int) (clamp(alpha) * 255.0F));
        switch (side) {
            case 0:
                t.func_78377_a(x0, y0 - off, z0); t.func_78377_a(x1, y0 - off, z0);
                t.func_78377_a(x1, y0 - off, z1); t.func_78377_a(x0, y0 - off, z1);
                break;
            case 1:
                t.func_78377_a(x0, y1 + off, z0); t.func_78377_a(x0, y1 + off, z1);
                t.func_78377_a(x1, y1 + off, z1); t.func_78377_a(x1, y1 + off, z0);
                break;
            case 2:
                t.func_78377_a(x0, y0, z0 - off); t.func_78377_a(x0, y1, z0 - off);
                t.func_78377_a(x1, y1, z0 - off); t.func_78377_a(x1, y0, z0 - off);
                break;
            case 3:
                t.func_78377_a(x0, y0, z1 + off); t.func_78377_a(x1, y0, z1 + off);
                t.func_78377_a(x1, y1, z1 + off); t.func_78377_a(x0, y1, z1 + off);
                break;
            case 4:
                t.func_78377_a(x0 - off, y0, z0); t.func_78377_a(x0 - off, y0, z1);
                t.func_78377_a(x0 - off, y1, z1); t.func_78377_a(x0 - off, y1, z0);
                break;
            default:
                t.func_78377_a(x1 + off, y0, z0); t.func_78377_a(x1 + off, y1, z0);
                t.func_78377_a(x1 + off, y1, z1); t.func_78377_a(x1 + off, y0, z1);
                break;
        }
        t.func_78381_a();
    }

    /**
     * Draws the 12 box edges as line pairs: 4 vertical edges, 4 along Z and 4 along X. The line
     * width change is undone by the GL_LINE_BIT attribute pop in onRender.
     */
    private static void edges(double x0, double y0, double z0, double x1, double y1, double z1, int rgb, float alpha, float width) {
        if (alpha <= 0.0F) return;
        GL11.glLineWidth(width);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78371_b(GL11.GL_LINES);
        t.func_78384_a(rgb, (int) (clamp(alpha) * 255.0F));
        double[] xs = {x0, x1};
        double[] zs = {z0, z1};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                t.func_78377_a(xs[i], y0, zs[j]); t.func_78377_a(xs[i], y1, zs[j]);
            }
            t.func_78377_a(xs[i], y0, z0); t.func_78377_a(xs[i], y0, z1);
            t.func_78377_a(xs[i], y1, z0); t.func_78377_a(xs[i], y1, z1);
            t.func_78377_a(x0, y0, zs[i]); t.func_78377_a(x1, y0, zs[i]);
            t.func_78377_a(x0, y1, zs[i]); t.func_78377_a(x1, y1, zs[i]);
        }
        t.func_78381_a();
    }

    private static void line(double x0, double y0, double z0, double x1, double y1, double z1, int rgb, float alpha, float width) {
        if (alpha <= 0.0F) return;
        GL11.glLineWidth(width);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78371_b(GL11.GL_LINES);
        t.func_78384_a(rgb, (int) (clamp(alpha) * 255.0F));
        t.func_78377_a(x0, y0, z0);
        t.func_78377_a(x1, y1, z1);
        t.func_78381_a();
    }

    /** A glowing band of height h around the four walls at height y, just outside them. */
    private static void seam(double x0, double z0, double x1, double z1, double y, double h, int rgb, float alpha) {
        // The four walls are pushed 0.01 outward, so the band sits just off the box faces instead
        // of coinciding with them. Floor and lid get no band.
        double e = 0.01D;
        panel(2, x0, y - h, z0, x1, y + h, z1, e, rgb, alpha);
        panel(3, x0, y - h, z0, x1, y + h, z1, e, rgb, alpha);
        panel(4, x0, y - h, z0, x1, y + h, z1, e, rgb, alpha);
        panel(5, x0, y - h, z0, x1, y + h, z1, e, rgb, alpha);
    }

    /** Flat ring of dashes on the ground, turned by rot radians. */
    private static void runeCircle(double cx, double cy, double cz, double r, double rot, int rgb, float alpha) {
        // 16 slots each start a dash. Every fourth dash covers 90% of its slot and the rest 55%.
        // The band spans r ± 0.1, so a ring radius of 1.2 draws from 1.1 to 1.3.
        if (alpha <= 0.0F) return;
        int marks = 16;
        double w = 0.10D;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78384_a(rgb, (int) (clamp(alpha) * 255.0F));
        for (int i = 0; i < marks; i++) {
            double a0 = rot + i * Math.PI * 2.0D / marks;
            double a1 = a0 + Math.PI * 2.0D / marks * (i % 4 == 0 ? 0.9D : 0.55D);
            t.func_78377_a(cx + Math.cos(a0) * (r - w), cy, cz + Math.sin(a0) * (r - w));
            t.func_78377_a(cx + Math.cos(a0) * (r + w), cy, cz + Math.sin(a0) * (r + w));
            t.func_78377_a(cx + Math.cos(a1) * (r + w), cy, cz + Math.sin(a1) * (r + w));
            t.func_78377_a(cx + Math.cos(a1) * (r - w), cy, cz + Math.sin(a1) * (r - w));
        }
        t.func_78381_a();
    }

    private static void sphere(double cx, double cy, double cz, double r, int rgb, float alpha) {
        if (alpha <= 0.0F || r <= 0.0D) return;
        // Builds 6 latitude bands from −90° to +90°, split into 10 longitude slices, giving 60
        // four-corner patches.
        int stacks = 6;
        int slices = 10;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78384_a(rgb, (int) (clamp(alpha) * 255.0F));
        for (int i = 0; i < stacks; i++) {
            double p0 = Math.PI * i / stacks - Math.PI / 2.0D;
            double p1 = Math.PI * (i + 1) / stacks - Math.PI / 2.0D;
            for (int j = 0; j < slices; j++) {
                double q0 = Math.PI * 2.0D * j / slices;
                double q1 = Math.PI * 2.0D * (j + 1) / slices;
                t.func_78377_a(cx + r * Math.cos(p0) * Math.cos(q0), cy + r * Math.sin(p0), cz + r * Math.cos(p0) * Math.sin(q0));
                t.func_78377_a(cx + r * Math.cos(p0) * Math.cos(q1), cy + r * Math.sin(p0), cz + r * Math.cos(p0) * Math.sin(q1));
                t.func_78377_a(cx + r * Math.cos(p1) * Math.cos(q1), cy + r * Math.sin(p1), cz + r * Math.cos(p1) * Math.sin(q1));
                t.func_78377_a(cx + r * Math.cos(p1) * Math.cos(q0), cy + r * Math.sin(p1), cz + r * Math.cos(p1) * Math.sin(q0));
            }
        }
        t.func_78381_a();
    }

    /**
     * Quadratic ease-out: fast at the start and slowing toward 1. For example, ease(0.5) = 0.75.
     */
    private static float ease(float p) {
        p = clamp(p);
        return 1.0F - (1.0F - p) * (1.0F - p);
    }

    private static float clamp(float v) {
        return v < 0.0F ? 0.0F : (v > 1.0F ? 1.0F : v);
    }

    private static double frac(double v) {
        // Fractional part via floor, so negative input wraps: frac(−0.3) = 0.7.
        return v - Math.floor(v);
    }

    private static final class Coffin {
        private double x, y, z;
        /**
         * hw and hd are half extents, while h is the full height. The phase fields are tick counts
         * after the spawn clamping.
         */
        private float hw, hd, h;
        private int form, seal, post, burst;
        private int age;
    }

    private static final class Charge {
        private int casterId;
        /**
         * The aim point and caster id are the only fields a refresh rewrites. px..pz and
         * footX..footZ are derived by updateChargePoint, and hasPoint records whether that has
         * ever happened.
         */
        private double aimX, aimY, aimZ;
        private int fullTicks;
        private int endAge;
        /**
         * Style 0 is plain, 1 is larger with a rune ring and slow swelling, and 2 is largest with
         * the accent color and a second ring.
         */
        private byte style;
        private int age;
        private boolean hasPoint;
        private double px, py, pz;
        private double footX, footY, footZ;
    }

    private static final class Discharge {
        private double x, y, z;
        private int ticks;
        private int age;
    }
}
