/*
 * Shows short sword-skill hit effects on the client in two layers. The first layer is particles
 * spawned at the hit point. The second is a screen-space flash with rotating slash bands drawn
 * over the HUD. trigger filters each request by distance and clamps its inputs. It then either
 * refreshes a matching recent Impact or appends a new one to ACTIVE, and always spawns particles.
 * The client tick handler ages impacts and drops them when their life runs out. The overlay
 * handler picks the single highest-scoring impact and draws only that one. ACTIVE is the only
 * shared state, and each access to it here happens inside a block synchronized on the list itself.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Client-side impact FX for sword skills.
 * <p>
 * Each skill event spawns a few world particles and registers a short-lived impact; the strongest active impact
 * is drawn as one screen-space flash with slash bands. Impacts farther than 64 blocks from the player are ignored.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillImpactFX {
    private static final SwordSkillImpactFX INSTANCE = new SwordSkillImpactFX();
    /**
     * Ordered oldest first, because new impacts are appended at the end; trigger relies on this
     * when it evicts from index 0.
     */
    private static final ArrayList<Impact> ACTIVE = new ArrayList<Impact>();
    private static final int MAX_ACTIVE = 10;
    /**
     * Squared so trigger can compare against the squared offset without a square root; 64 * 64 =
     * 4096.
     */
    private static final double MAX_DISTANCE_SQ = 64.0 * 64.0;
    /**
     * Makes register idempotent, so repeated calls do not subscribe INSTANCE twice and double
     * every tick and overlay callback.
     */
    private static boolean registered;

    private SwordSkillImpactFX() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        // Both buses are needed: the overlay event is posted on the Forge bus and the client tick
        // event on the FML bus.
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    public static void trigger(double x, double y, double z, int style, int tier, int strength,
                               int primaryColor, int accentColor, boolean finisher) {
        Minecraft mc = Minecraft.func_71410_x();
        // Without these objects there is nothing to measure distance from, so the request is
        // dropped with no impact and no particles.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;

        double dx = x - mc.field_71439_g.field_70165_t;
        // The vertical offset is measured from field_70163_u plus func_70047_e of field_71439_g,
        // not from field_70163_u alone.
        double dy = y - (mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e());
        double dz = z - mc.field_71439_g.field_70161_v;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        if (distanceSq > MAX_DISTANCE_SQ) return;

        // Clamping keeps style within the cases handled by the switch statements and strength
        // within 1..100 for the percentage maths below.
        style = clamp(style, 0, 7);
        tier = clamp(tier, 0, 5);
        strength = clamp(strength, 1, 100);
        // Linear falloff, then remapped to 0.25..1.0 so even the farthest accepted impact keeps a
        // quarter of its strength. For example, a distance of 32 gives 1 - 0.5 = 0.5, and 0.25 +
        // 0.5 * 0.75 = 0.625.
        float distanceFactor = 1.0F - (float) Math.sqrt(distanceSq) / 64.0F;
        if (distanceFactor < 0.0F) distanceFactor = 0.0F;
        distanceFactor = 0.25F + distanceFactor * 0.75F;

        synchronized (ACTIVE) {
            // A fresh impact of the same style close by is refreshed instead of stacking another one.
            for (int i = ACTIVE.size() - 1; i >= 0; i--) {
                Impact old = ACTIVE.get(i);
                // Only impacts aged 0 or 1 ticks can be merged, so a repeat hit arriving later
                // creates a separate impact.
                if (old == null || old.age > 1 || old.style != style) continue;
                double mx = old.x - x;
                double my = old.y - y;
                double mz = old.z - z;
                // A squared offset of 4.0 means the two points are within 2 blocks. The merge
                // keeps the old position, tier and colours, but takes the larger strength and
                // distance factor, ORs in finisher, and restarts the age.
                if (mx * mx + my * my + mz * mz <= 4.0) {
                    old.strength = Math.max(old.strength, strength);
                    old.finisher = old.finisher || finisher;
                    old.distanceFactor = Math.max(old.distanceFactor, distanceFactor);
                    old.age = 0;
                    // Particles are still spawned at the new coordinates, so merged hits remain
                    // visible in the world.
                    spawnParticles(x, y, z, style, tier, strength, primaryColor, accentColor, finisher);
                    return;
                }
            }
            // Evicting index 0 drops the oldest impact and caps the list at MAX_ACTIVE.
            if (ACTIVE.size() >= MAX_ACTIVE) ACTIVE.remove(0);
            ACTIVE.add(new Impact(x, y, z, style, tier, strength, primaryColor, accentColor, finisher, distanceFactor));
        }
        spawnParticles(x, y, z, style, tier, strength, primaryColor, accentColor, finisher);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Aging once, at the END phase only, gives exactly one age step per client tick.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        synchronized (ACTIVE) {
            // With no world loaded, leftover impacts are discarded rather than aged.
            if (mc == null || mc.field_71441_e == null) {
                ACTIVE.clear();
                return;
            }
            // Iterating backwards lets remove(i) run without skipping the element that shifts into
            // slot i.
            for (int i = ACTIVE.size() - 1; i >= 0; i--) {
                Impact fx = ACTIVE.get(i);
                if (fx == null) {
                    ACTIVE.remove(i);
                    continue;
                }
                fx.age++;
                // Removal happens when age reaches life, so a non-finisher impact is drawn at ages
                // 0 to 4 and a finisher at ages 0 to 7.
                if (fx.age >= fx.life) ACTIVE.remove(i);
            }
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        // Drawing once, after the ALL element, puts the flash over the complete HUD rather than
        // once per overlay element.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) return;

        Impact best = null;
        synchronized (ACTIVE) {
            for (int i = 0; i < ACTIVE.size(); i++) {
                Impact fx = ACTIVE.get(i);
                if (fx == null) continue;
                // Only one impact is drawn per frame; the strict greater-than keeps the earliest
                // of equal scores.
                if (best == null || fx.screenScore() > best.screenScore()) best = fx;
            }
        }
        if (best == null) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int width = sr.func_78326_a();
        int height = sr.func_78328_b();
        // Math.max guards against division by zero. The squared fade drops faster early on: at age
        // 2 of life 5, progress is 0.4 and fade is 0.6 * 0.6 = 0.36.
        float progress = (float) best.age / (float) Math.max(1, best.life);
        float fade = 1.0F - progress;
        fade *= fade;
        // The 0.35 base keeps weak hits visible. For example, strength 50, distance factor 1.0 and
        // fade 0.36 give (0.35 + 0.325) * 0.36 = 0.243.
        float power = (0.35F + best.strength / 100.0F * 0.65F) * best.distanceFactor * fade;
        // Near-invisible overlays are skipped entirely, avoiding GL state changes for nothing.
        if (power <= 0.01F) return;

        int accent = best.accentColor & 0x00FFFFFF;
        int primary = best.primaryColor & 0x00FFFFFF;
        // At full power, a finisher flash gets alpha 72 and a normal one 42, and slash bands get
        // 210 or 150. The caps of 110 and 230 keep the screen from becoming opaque.
        int flashAlpha = clamp((int) (power * (best.finisher ? 72.0F : 42.0F)), 0, 110);
        int slashAlpha = clamp((int) (power * (best.finisher ? 210.0F : 150.0F)), 0, 230);

        // The pushed groups restore texture, blend and enable state afterwards. The current colour
        // is not in these groups, so the finally block resets it to white before popping.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_TRANSFORM_BIT);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            Gui.func_73734_a(0, 0, width, height, withAlpha(accent, flashAlpha));
            // Finishers of styles 2, 4, 6 and 7 also get dark bars across the top and bottom. A
            // height of 240 gives a bar height of 240 / 18 = 13.
            if (best.finisher && (best.style == 6 || best.style == 2 || best.style == 4 || best.style == 7)) {
                int bar = Math.max(5, height / 18);
                int blackAlpha = clamp((int) (power * 105.0F), 0, 115);
                Gui.func_73734_a(0, 0, width, bar, withAlpha(0x000000, blackAlpha));
                Gui.func_73734_a(0, height - bar, width, height, withAlpha(0x000000, blackAlpha));
            }

            drawImpactBands(width, height, best.style, primary, accent, slashAlpha, best.finisher, best.age);
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Lays out one to five rotated bands depending on style, all centred on the screen. The bands
     * turn by 2.4 degrees per tick of age.
     */
    private static void drawImpactBands(int width, int height, int style, int primary, int accent, int alpha,
                                        boolean finisher, int age) {
        float phase = age * 2.4F;
        // The screen diagonal sets the band length, so bands reach the edges at any angle. A 427
        // by 240 screen gives a diagonal of about 489.8, which becomes 538 for a finisher or 401
        // otherwise.
        int longLen = (int) (Math.sqrt(width * width + height * height) * (finisher ? 1.10 : 0.82));
        int thick = Math.max(2, height / (finisher ? 70 : 92));
        float baseAngle = styleBaseAngle(style) + phase;

        // Style 3 draws three parallel-ish bands fanned 8 degrees apart, each shifted vertically
        // by 7% of the height.
        if (style == 3) {
            drawBand(width, height, baseAngle - 8.0F, longLen, thick, -height * 0.07F, primary, alpha);
            drawBand(width, height, baseAngle, longLen, thick, 0.0F, accent, alpha);
            drawBand(width, height, baseAngle + 8.0F, longLen, thick, height * 0.07F, primary, alpha);
            return;
        }
        if (style == 5) {
            // Style 5 draws three bands spaced 60 degrees apart, which together cover all
            // directions.
            for (int i = 0; i < 3; i++) drawBand(width, height, baseAngle + i * 60.0F, longLen, thick, 0.0F, i % 2 == 0 ? primary : accent, alpha);
            return;
        }
        if (style == 1) {
            drawBand(width, height, baseAngle - 26.0F, longLen, thick, 0.0F, primary, alpha);
            drawBand(width, height, baseAngle + 26.0F, longLen, thick, 0.0F, accent, alpha);
            return;
        }
        if (style == 6) {
            drawBand(width, height, baseAngle, longLen, thick + 1, 0.0F, accent, alpha);
            drawBand(width, height, baseAngle + 58.0F, longLen, thick, 0.0F, primary, alpha);
            drawBand(width, height, baseAngle - 58.0F, longLen, thick, 0.0F, primary, alpha);
            return;
        }
        if (style == 7) {
            // Style 7 draws five bands spaced 36 degrees apart. The middle one is one pixel
            // thicker, and vertical offsets step by 1.8% of the height around the centre.
            for (int i = 0; i < 5; i++) drawBand(width, height, baseAngle + i * 36.0F, longLen, i == 2 ? thick + 1 : thick, (i - 2) * height * 0.018F, i % 2 == 0 ? primary : accent, alpha);
            return;
        }

        // Style 0 draws one primary band, plus a perpendicular accent band for finishers. Styles 2
        // and 4 also fall through to here, and always get the perpendicular band.
        drawBand(width, height, baseAngle, longLen, thick, 0.0F, primary, alpha);
        if (finisher || style == 4 || style == 2) {
            drawBand(width, height, baseAngle + 90.0F, longLen, thick, 0.0F, accent, alpha);
        }
    }

    /**
     * Draws a band as three stacked rectangles in rotated space: a faint outer glow at a third of
     * the alpha (at least 12), the coloured core, and a two-pixel white centre line at alpha + 35,
     * capped at 235.
     */
    private static void drawBand(int width, int height, float angle, int length, int thickness, float offsetY,
                                 int color, int alpha) {
        // The matrix push and pop confine the translate and rotate to this band, so successive
        // bands do not accumulate transforms.
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(width * 0.5F, height * 0.5F + offsetY, 0.0F);
            GL11.glRotatef(angle, 0.0F, 0.0F, 1.0F);
            int half = length / 2;
            int outer = Math.max(1, thickness + 2);
            Gui.func_73734_a(-half, -outer, half, outer, withAlpha(color, Math.max(12, alpha / 3)));
            Gui.func_73734_a(-half, -thickness, half, thickness, withAlpha(color, alpha));
            Gui.func_73734_a(-half, -1, half, 1, withAlpha(0xFFFFFF, Math.min(235, alpha + 35)));
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void spawnParticles(double x, double y, double z, int style, int tier, int strength,
                                       int primary, int accent, boolean finisher) {
        float p = strength / 100.0F;
        // Particle size grows with strength, and finishers add 0.26. Strength 100 with finisher
        // gives 0.54 + 0.56 + 0.26 = 1.36.
        float size = 0.54F + p * 0.56F + (finisher ? 0.26F : 0.0F);
        int life = finisher ? 14 : 10;
        int points = finisher ? 10 : 7;
        // Builds an angle in 0..2π from the low ten bits of the position's double bits mixed with
        // the style. The same spot and style always give the same orientation, while different
        // hits vary without a random source.
        double seedAngle = ((Double.doubleToLongBits(x * 0.31D + z * 0.73D) ^ (style * 971L)) & 1023L) / 1023.0D * Math.PI * 2.0D;

        HexModernParticleRenderer.spawn("flash", x, y, z, 1, 0.0F, 0.0F, size * 1.18F, 0.72F, accent, life, true);
        // Low tiers (below 3) on non-finishers use a different burst name from higher tiers and
        // finishers.
        HexModernParticleRenderer.spawn(tier < 3 && !finisher ? "enchanted_hit" : "sonic_boom", x, y, z, 1, 0.03F, 0.0F, size, 0.48F, primary, life, true);

        switch (style) {
            case 1:
                spawnWing(x, y, z, seedAngle, points, size, primary, accent, life);
                HexModernParticleRenderer.spawn("small_flame", x, y, z, 5, 0.24F, 0.035F, size * 0.42F, 0.56F, primary, life + 4, true);
                break;
            case 2:
                spawnCross(x, y, z, seedAngle + 0.22D, points, size * 1.08F, primary, accent, life);
                HexModernParticleRenderer.spawn("gust", x, y, z, 2, 0.10F, 0.012F, size * 0.85F, 0.52F, primary, life + 2, true);
                break;
            case 3:
                spawnClaws(x, y, z, seedAngle, points, size, primary, accent, life);
                break;
            case 4:
                spawnCross(x, y, z, seedAngle + Math.PI * 0.25D, points, size * 1.08F, primary, accent, life);
                HexModernParticleRenderer.spawn("electric_spark", x, y, z, finisher ? 8 : 5, 0.28F, 0.045F, size * 0.30F, 0.62F, accent, life + 2, true);
                break;
            case 5:
                // Style 5 uses one point fewer per path, but never fewer than 5.
                spawnSixPaths(x, y, z, seedAngle, Math.max(5, points - 1), size, primary, accent, life);
                break;
            case 6:
                spawnTrichiliocosm(x, y, z, seedAngle, points + 2, size * 1.20F, primary, accent, life + 2);
                break;
            case 7:
                spawnSixPaths(x, y, z, seedAngle + Math.PI * 0.16D, points + 1, size * 1.12F, primary, accent, life + 2);
                HexModernParticleRenderer.spawn("soul", x, y, z, finisher ? 7 : 4, 0.26F, 0.026F, size * 0.34F, 0.62F, primary, life + 4, true);
                break;
            default:
                spawnCross(x, y, z, seedAngle, points, size, primary, accent, life);
                break;
        }

        HexModernParticleRenderer.spawn(tier >= 4 ? "electric_spark" : "enchanted_hit", x, y, z, finisher ? 8 : 4, 0.24F, 0.055F, size * 0.28F, 0.60F, accent, life + 2, true);
    }

    /**
     * Lays down two crossing diameters at right angles, with the primary one slightly longer (1.10
     * versus 0.92 times size).
     */
    private static void spawnCross(double x, double y, double z, double angle, int points, float size, int primary, int accent, int life) {
        spawnDiameter(x, y, z, angle, points, 1.10D * size, primary, life);
        spawnDiameter(x, y, z, angle + Math.PI * 0.5D, points, 0.92D * size, accent, life);
    }

    private static void spawnClaws(double x, double y, double z, double angle, int points, float size, int primary, int accent, int life) {
        for (int i = -1; i <= 1; i++) {
            // The three claw lines are spread sideways along the perpendicular by 0.25 * size and
            // stepped 0.12 upward each. Each rises from -0.40 to +0.40 size across its length, and
            // only the middle line uses the accent colour.
            double off = i * 0.25D * size;
            double rx = Math.cos(angle + Math.PI * 0.5D);
            double rz = Math.sin(angle + Math.PI * 0.5D);
            double half = 0.92D * size;
            double dx = Math.cos(angle) * half;
            double dz = Math.sin(angle) * half;
            HexModernParticleRenderer.spawnLine("sweep", x - dx + rx * off, y - 0.40D * size + i * 0.12D,
                    z - dz + rz * off, x + dx + rx * off, y + 0.40D * size + i * 0.12D, z + dz + rz * off,
                    points, 0.015F, 0.0F, size * 0.48F, 0.66F, i == 0 ? accent : primary, life, true);
        }
    }

    private static void spawnWing(double x, double y, double z, double angle, int points, float size, int primary, int accent, int life) {
        double fx = Math.cos(angle);
        double fz = Math.sin(angle);
        // (rx, rz) is the forward direction rotated 90 degrees. Adding and subtracting it gives
        // mirrored left and right wing tips.
        double rx = -fz;
        double rz = fx;
        double wing = 1.05D * size;
        HexModernParticleRenderer.spawnLine("sweep", x, y, z, x + fx * 0.42D * size + rx * wing, y + 0.78D * size,
                z + fz * 0.42D * size + rz * wing, points, 0.018F, 0.0F, size * 0.50F, 0.66F, primary, life, true);
        HexModernParticleRenderer.spawnLine("sweep", x, y, z, x + fx * 0.42D * size - rx * wing, y + 0.78D * size,
                z + fz * 0.42D * size - rz * wing, points, 0.018F, 0.0F, size * 0.50F, 0.66F, accent, life, true);
    }

    private static void spawnSixPaths(double x, double y, double z, double angle, int points, float size, int primary, int accent, int life) {
        for (int i = 0; i < 6; i++) {
            // Six spokes spaced 60 degrees apart, alternating particle name and colour. The
            // vertical reach is flattened to 0.48 of the horizontal length.
            double a = angle + Math.PI * 2.0D * i / 6.0D;
            double len = 1.02D * size;
            HexModernParticleRenderer.spawnLine((i & 1) == 0 ? "sweep" : "trail", x, y, z, x + Math.cos(a) * len,
                    y + Math.sin(a) * len * 0.48D, z + Math.sin(a) * len, points, 0.012F, 0.0F, size * 0.42F,
                    0.62F, (i & 1) == 0 ? primary : accent, life, true);
        }
    }

    private static void spawnTrichiliocosm(double x, double y, double z, double angle, int points, float size, int primary, int accent, int life) {
        // Three diameters spaced π/3 apart form a six-pointed star, with only the middle one in
        // the accent colour.
        for (int i = 0; i < 3; i++) spawnDiameter(x, y, z, angle + i * Math.PI / 3.0D, points, 1.28D * size, (i == 1 ? accent : primary), life);
        HexModernParticleRenderer.spawn("gust", x, y, z, 2, 0.05F, 0.0F, size * 1.05F, 0.52F, accent, life, true);
    }

    private static void spawnDiameter(double x, double y, double z, double angle, int points, double half, int color, int life) {
        double dx = Math.cos(angle) * half;
        double dz = Math.sin(angle) * half;
        // The lift varies with angle, so the line tilts and its two ends sit at different heights.
        // The particle size has a floor of 0.34 so short lines stay visible.
        double lift = Math.sin(angle * 1.7D) * half * 0.36D;
        HexModernParticleRenderer.spawnLine("sweep", x - dx, y - lift, z - dz, x + dx, y + lift, z + dz,
                points, 0.014F, 0.0F, (float) Math.max(0.34D, half * 0.42D), 0.66F, color, life, true);
    }

    /**
     * Angles are in degrees for glRotatef. Since trigger clamps style to 0..7, the default branch
     * serves only style 0.
     */
    private static float styleBaseAngle(int style) {
        switch (style) {
            case 1:
                return -8.0F;
            case 2:
                return 38.0F;
            case 3:
                return -28.0F;
            case 4:
                return 45.0F;
            case 5:
                return 0.0F;
            case 6:
                return 18.0F;
            case 7:
                return -72.0F;
            default:
                return -34.0F;
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Packs alpha into the top byte after clamping it. For example, rgb 0xFF8800 with alpha
        // 300 becomes 0xFFFF8800.
        return (clamp(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Holds one active screen impact. The mutable fields are updated by trigger merges and the
     * tick handler, so they are only touched while ACTIVE is locked.
     */
    private static final class Impact {
        final double x;
        final double y;
        final double z;
        final int style;
        final int tier;
        int strength;
        final int primaryColor;
        final int accentColor;
        boolean finisher;
        float distanceFactor;
        final int life;
        int age;

        Impact(double x, double y, double z, int style, int tier, int strength, int primaryColor, int accentColor,
               boolean finisher, float distanceFactor) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.style = style;
            this.tier = tier;
            this.strength = strength;
            this.primaryColor = primaryColor & 0x00FFFFFF;
            this.accentColor = accentColor & 0x00FFFFFF;
            this.finisher = finisher;
            this.distanceFactor = distanceFactor;
            // Lifetime is counted in client ticks: 8 for a finisher and 5 otherwise.
            this.life = finisher ? 8 : 5;
        }

        float screenScore() {
            float fade = 1.0F - (float) age / (float) Math.max(1, life);
            // The +35 finisher bonus usually lets finishers win the overlay. For example, strength
            // 60, distance factor 0.625 and age 0 score 37.5, or 72.5 as a finisher.
            return strength * distanceFactor * fade + (finisher ? 35.0F : 0.0F);
        }
    }
}
