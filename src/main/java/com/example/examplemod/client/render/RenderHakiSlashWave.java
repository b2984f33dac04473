/*
 * Renders the slash-wave projectile as stacks of camera-independent quads laid out in a local
 * frame built from the wave's travel direction. The render entry point reads type, mode, visual
 * tier, age and lifetime from the entity. It derives size, fade and colours, then either draws the
 * tube-shaped pound wave or layers the sprite-strip slash with optional overlays, pressure shell,
 * lightning and a leading edge. Every shape is reduced to `drawSmallQuad`, `drawTexturedSlash` or
 * the tube helpers, which all position vertices through the same `Basis` and tint through
 * `glColor4f`. All GL state changes happen inside one attribute/matrix push that the entry point
 * restores in a `finally` block.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.EntityHakiSlashWave;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Client-side renderer for Haki slash wave projectiles. Draws animated sprite-strip
 * slashes with additive overlays, plus untextured quad geometry for the Pound wave.
 */
@SideOnly(Side.CLIENT)
public class RenderHakiSlashWave extends Render {
    /**
     * Returned as the entity texture; the render method binds its own textures per layer, so this
     * binding is replaced before anything is drawn.
     */
    private static final ResourceLocation EMPTY_TEXTURE = new ResourceLocation("textures/misc/white.png");

    /**
     * Number of frames in each horizontal sprite strip. Frame indices are wrapped with `&
     * (ANIM_FRAMES - 1)`, and the pound wave hard-codes `& 7`, so this must stay a power of two
     * equal to 8.
     */
    private static final int ANIM_FRAMES = 8;
    /**
     * Each texture below is sampled as a strip of `ANIM_FRAMES` equal-width frames laid side by
     * side along U.
     */
    private static final ResourceLocation SWORD_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_sword_slash_anim.png");
    private static final ResourceLocation SWORD_CONQUEROR_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_sword_slash_conqueror_anim.png");
    private static final ResourceLocation SCYTHE_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_scythe_reap_anim.png");
    private static final ResourceLocation SONIC_OVERLAY_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_overlay_sonic_boom_anim.png");
    private static final ResourceLocation SCULK_OVERLAY_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_overlay_sculk_charge_anim.png");
    private static final ResourceLocation FLASH_OVERLAY_TEXTURE =
            new ResourceLocation("hexcolortext:textures/effects/haki_overlay_flash_anim.png");

    /**
     * Draws one wave at the camera-relative position (x, y, z), with `partialTicks` smoothing the
     * age between ticks. Non-wave entities and waves still in their activation delay draw nothing.
     * Slash type 3 takes the separate pound path; every other type goes through the layered slash
     * path below.
     */
    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityHakiSlashWave)) return;
        EntityHakiSlashWave wave = (EntityHakiSlashWave) entity;
        if (wave.getActivationDelayTicks() > 0) return;

        // Slash type codes: 1 scythe, 2 axe, 3 pound, 4 mace; any other value, including 0, falls
        // through to the sword look.
        boolean scythe = wave.getSlashType() == 1;
        boolean axe = wave.getSlashType() == 2;
        boolean mace = wave.getSlashType() == 4;
        boolean poundPhoenix = wave.getSlashType() == 3;
        int mode = wave.getHakiMode();
        int visualTier = wave.getVisualVariant();
        // Hardening is a distinct look for mode 1 at visual tier 2 or above, excluding scythes. It
        // overrides the normal core and edge colours and also unlocks the sonic overlay layers
        // that otherwise need mode 2.
        boolean hardening = !scythe && mode == 1 && visualTier >= 2;

        // The basis is rebuilt each frame from the wave direction. Every offset below is expressed
        // as (front, side, up) along this basis rather than world axes.
        Basis b = buildBasis(wave.getDirX(), wave.getDirY(), wave.getDirZ());
        // The fractional age drives both the animation and the pulses. Frame = floor(age * 0.85) &
        // 7, so age 10.3 gives floor(8.755) = 8 and frame 0; the mask also keeps negative ages
        // within 0..7.
        float age = wave.getWaveAgeTicks() + partialTicks;

        // Frame index into the horizontal sprite strip.
        int frame = (int) Math.floor(age * 0.85f) & (ANIM_FRAMES - 1);

        // Lifetime is floored at 1 so the division never hits zero. `lifeT` is then clamped to
        // 0..1, so waves living past their lifetime stop fading further.
        float life = Math.max(1.0f, wave.getLifeTicks());
        float lifeT = age / life;
        if (lifeT < 0.0f) lifeT = 0.0f;
        if (lifeT > 1.0f) lifeT = 1.0f;
        // Fade eases from 1.0 down to 0.58 at end of life; halfway (`lifeT` 0.5) gives 1 - 0.25 *
        // 0.42 = 0.895. Every layer alpha is multiplied by it.
        double fade = 1.0 - (lifeT * lifeT * 0.42);
        // Breathing pulse of ±3.5% applied to both width and height, so the slash swells and
        // shrinks without moving.
        double pulse = 1.0 + (Math.sin(age * 0.42f) * 0.035);
        // Width scales with the entity's wave width; height is absolute. Both are half-extents,
        // because the quad helpers extend ± width and ± height from the centre.
        double width = wave.getWaveWidth() * (scythe ? 1.95 : axe ? 1.78 : mace ? 1.70 : 1.55) * pulse;
        double height = (scythe ? 1.82 : axe ? 1.20 : mace ? 1.26 : 1.36) * pulse;
        // Scythes always use the reap strip. The other types use the conqueror strip from mode 3
        // and the plain sword strip below that.
        ResourceLocation mainTexture = scythe ? SCYTHE_TEXTURE : (mode >= 3
                ? SWORD_CONQUEROR_TEXTURE : SWORD_TEXTURE);
        // Hardening colours are chosen here per weapon. Otherwise `coreColor` and `edgeColor` pick
        // by weapon first, then by mode.
        int coreColor = hardening ? (axe ? 0xFFF7C2 : mace ? 0xD8FFE4 : 0xF0F0FF)
                : coreColor(mode, scythe, axe, mace);
        int edgeColor = hardening ? (axe ? 0x2A2100 : mace ? 0x06200C : 0x222233)
                : edgeColor(mode, scythe, axe, mace);

        // Pushing all attributes and the matrix lets the `finally` block undo every state change
        // below, including on the early pound return.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y, z);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            // Depth writes are off so the many overlapping translucent layers don't hide each
            // other. The layers are still depth-tested against the world.
            GL11.glDepthMask(false);

            // Additive blending so the glow brightens without a hard square around the art.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

            // Pound waves use their own geometry and never reach the slash layers; the tier passed
            // in is raised to at least 1.
            if (poundPhoenix) {
                drawPoundPhoenixPressureWave(b, mode, Math.max(1, visualTier),
                        wave.getWaveWidth(), fade, age);
                // Returning inside `try` still runs the `finally` block, so pound waves restore GL
                // state the same way.
                return;
            }

            // Main attack body, textured per weapon type and tinted by Haki mode.
            func_110776_a(mainTexture);
            // Afterimages are drawn first, so the main body is blended on top of them.
            drawTextureAfterImages(b, scythe, width, height, fade, edgeColor, age);
            // Two passes of the same frame: a slightly oversized tinted body, then a smaller white
            // core pushed 0.10 forward, giving a bright centre inside a coloured rim.
            drawTexturedSlash(b, frame, 0.00, 0.00, 0.00, width * 1.08, height * 1.08, coreColor, (float) (0.94 * fade));
            drawTexturedSlash(b, frame, 0.10, 0.00, 0.00, width * 0.92, height * 0.86, 0xFFFFFF, (float) (0.42 * fade));

            // Sonic layers appear for mode 2 and above, or for hardening at mode 1. Each one binds
            // its texture just before its quads because `drawTexturedSlash` uses whatever texture
            // is currently bound.
            if (mode >= 2 || hardening) {
                func_110776_a(SONIC_OVERLAY_TEXTURE);
                drawTexturedSlash(b, frame, -0.02, 0.00, 0.00, width * 1.20, height * 1.18,
                        hardening ? (axe ? 0xFFF3A0 : 0xD8D8FF) : (scythe ? 0xE8A8FF : (axe ? 0xC8FFFF : 0xC8FFFF)),
                        (float) (0.34 * fade));
                drawTexturedSlash(b, frame, 0.16, 0.00, 0.00, width * 0.96, height * 0.98,
                        hardening ? 0xFFFFFF : (scythe ? 0xFFB8FF : (axe ? 0xFFF1A8 : 0xFFFFFF)),
                        (float) (0.16 * fade));
                // The pressure shell disables texturing while it draws and re-enables it, so it
                // can sit between textured layers.
                drawPressureShell(b, scythe, axe, width, height, fade, edgeColor, age);
                if (hardening) {
                    func_110776_a(FLASH_OVERLAY_TEXTURE);
                    drawTexturedSlash(b, frame, 0.34, 0.00, 0.00, width * 0.58, height * 0.66, 0xFFFFFF, (float) (0.22 * fade));
                }
            }

            // Mode 3 and above stacks the sculk, flash and conqueror strips plus lightning on top
            // of whatever the mode-2 block already drew, since mode 3 also satisfies `mode >= 2`.
            if (mode >= 3) {
                func_110776_a(SCULK_OVERLAY_TEXTURE);
                drawTexturedSlash(b, frame, -0.06, 0.00, 0.00, width * 1.26, height * 1.26,
                        scythe ? 0x8E00FF : (axe ? 0x8A5200 : 0xB00078), (float) (0.32 * fade));
                drawTexturedSlash(b, frame, 0.04, 0.00, 0.00, width * 1.10, height * 1.08,
                        axe ? 0xFF315F : 0xFF2F6A, (float) (0.22 * fade));
                func_110776_a(FLASH_OVERLAY_TEXTURE);
                drawTexturedSlash(b, frame, scythe ? 0.54 : 0.74, 0.00, 0.00, width * 0.46, height * 0.56,
                        axe ? 0xFFF7C2 : 0xFFF4F8, (float) (0.40 * fade));
                func_110776_a(SWORD_CONQUEROR_TEXTURE);
                drawTexturedSlash(b, frame, 0.04, 0.00, 0.00, width * 1.20, height * 1.16,
                    axe ? 0xFFD21C : 0xFF335D, (float) (0.36 * fade));
                // The lightning turns texturing off and back on itself, so the later rebind of the
                // main texture still applies.
                drawConquerorLightning(b, scythe, axe, width, height, fade, age);
            }

            // A narrow blade at the leading tip so the projectile reads as directional.
            func_110776_a(mainTexture);
            // The overlay blocks change the bound texture, so the main strip is rebound before
            // this last layer, keeping the texture in the state it had after the body pass.
            drawSharpLeadingEdge(b, scythe, width, height, fade, edgeColor);

        } finally {
            // Restores depth writes, the default alpha blend, texturing, alpha test, culling and a
            // white colour before popping. The white colour matters because every helper leaves
            // its last tint in `glColor4f`.
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Untextured crescent wave built from small quads along a curved arc.
     */
    private static void drawGetsugaCrescentWave(Basis b, int mode, boolean axe, boolean mace,
                                               double width, double height, double fade, float age,
                                               int coreColor, int edgeColor) {
        // Builds the crescent from 19 ribs (i = -9..9), each a main quad plus a dimmer accent quad
        // tucked behind and below it. A ring bar, a tip and lightning for mode 3 are added
        // afterwards. Texturing is off for the whole method and turned back on at the end.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        double pulse = 1.0 + (Math.sin(age * 0.50f) * 0.035);
        double span = width * (axe ? 1.18 : 1.10) * pulse;
        double body = height * (axe ? 0.92 : 0.98) * pulse;
        // Accent starts from the weapon colour and is replaced by a mode-based colour for mode 2
        // and above; mode 3 ignores the mace choice.
        int accent = mace ? 0xC8FFD8 : 0xFFF7B0;
        if (mode >= 3) accent = 0xFFF4F8;
        else if (mode >= 2) accent = mace ? 0xE8FFFF : 0xDFFFFF;

        int ribs = 9;
        for (int i = -ribs; i <= ribs; i++) {
            // t runs -1..1 across the span. `curve` is 1 at the centre rib and 0 at the tips, so
            // the centre sits furthest forward: for a non-axe wave the centre is at -0.20 + 0.46 =
            // 0.26 and the tips at -0.20.
            double t = (double) i / ribs;
            double abs = Math.abs(t);
            // Crescent arc: segments bulge forward toward the middle.
            double curve = Math.sin((1.0 - abs) * Math.PI * 0.5);
            double front = -0.20 + (curve * (0.40 + (axe ? 0.10 : 0.06)));
            double side = t * span * 0.72;
            // The centre rises by 18% of body while the tips drop 10%, bending the row into an arc
            // as seen from the front.
            double up = (curve * body * 0.18) - (abs * body * 0.10);
            double segW = span * (0.045 + (1.0 - abs) * 0.040);
            double segH = body * (0.050 + curve * 0.095);
            // Colours alternate by rib parity; `i & 1` also works for negative i, since -1 & 1 is
            // 1.
            int color = (i & 1) == 0 ? coreColor : edgeColor;
            float alpha = (float) ((0.38 + curve * 0.28) * fade);
            drawSmallQuad(b, front, side, up, segW, segH, color, alpha);
            drawSmallQuad(b, front - 0.08, side * 0.82, up - body * 0.14, segW * 0.82, segH * 0.48, accent, alpha * 0.42f);
        }

        drawRingQuad(b, 0.02, span * 0.86, body * 0.78, coreColor, (float) (0.18 * fade));
        drawSmallQuad(b, 0.44, 0.0, 0.0, span * 0.18, body * 0.13, accent, (float) (0.55 * fade));
        drawSmallQuad(b, 0.54, 0.0, 0.0, span * 0.08, body * 0.38, edgeColor, (float) (0.50 * fade));

        if (mode >= 3) {
            drawConquerorLightning(b, false, axe, span * 0.78, body * 0.95, fade, age);
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Pound launch projectile: a layered tube-shaped pressure wave with spiral ribbons,
     * feather wings and leading spears that grow with the visual stage.
     */
    private void drawPoundPhoenixPressureWave(Basis b, int mode, int stage, double waveWidth, double fade, float age) {
        // Stage is clamped to 1..6 because every count and size below grows linearly with it.
        // Stage 3, for example, gives 9 rings, 6 feathers, one spear and a shell length of 2.58 +
        // 1.08 = 3.66.
        if (stage < 1) stage = 1;
        if (stage > 6) stage = 6;

        int core = poundPhoenixCoreColor(mode, stage);
        int edge = poundPhoenixEdgeColor(mode, stage);
        int accent = poundPhoenixAccentColor(mode, stage);
        int highlight = poundPhoenixHighlightColor(mode, stage);

        double pulse = 1.0 + (Math.sin(age * 0.55f) * 0.045);
        double width = waveWidth * (1.22 + stage * 0.22) * pulse;
        double body = (0.58 + stage * 0.145) * pulse;
        double span = width * (1.10 + stage * 0.13);
        double length = 2.58 + stage * 0.36;
        int rings = 3 + stage * 2;
        int feathers = 3 + stage;
        // Spears: one up to stage 3, two at stages 4 and 5, three at stage 6.
        int spearCount = stage >= 6 ? 3 : (stage >= 4 ? 2 : 1);

        // All geometry up to the textured overlays at the end is untextured, so texturing is
        // turned off once here and re-enabled before the overlay pass.
        GL11.glDisable(GL11.GL_TEXTURE_2D);

        // Dense centered core.
        drawSmallQuad(b, 0.06, 0.0, 0.0, length * 0.58, body * 0.30, core, (float) (0.34 * fade));
        drawSmallQuad(b, -0.10, 0.0, 0.0, length * 0.42, body * 0.16, 0xFFFFFF, (float) (0.30 * fade));

        // Tube shell: rings of quads arranged around the travel axis.
        double tubeSide = Math.max(span * (0.145 + stage * 0.018), body * (0.58 + stage * 0.035));
        // The shell is an ellipse: `tubeSide` is its radius along right and `tubeUp` its radius
        // along up. Side takes whichever is larger of a span-based and a body-based size so narrow
        // waves still get a round tube.
        double tubeUp = body * (0.92 + stage * 0.085);
        // The shell starts behind the entity and runs forward for `length`. At stage 3 it spans
        // from -1.425 to 2.235 along forward.
        double frontStart = -1.26 - stage * 0.055;
        int ringSlices = stage >= 5 ? 28 : (stage >= 4 ? 24 : 18);

        for (int i = 0; i < rings; i++) {
            // t goes 0..1 from the first ring to the last. `swell` is 0.86 at both ends and 1.44
            // in the middle, giving a barrel shape. Each ring is rotated further by i * 0.62 and
            // also turns with age.
            double t = (double) i / Math.max(1, rings - 1);
            double front = frontStart + (t * length);
            double swell = 0.86 + 0.58 * Math.sin(t * Math.PI);
            double twist = age * 0.28 + i * 0.62;
            int color = (i & 1) == 0 ? accent : highlight;
            float alpha = (float) ((0.155 + stage * 0.023 - t * 0.022) * fade);
            drawPoundTubeRing(b, front, tubeSide * swell, tubeUp * swell, color, alpha, ringSlices, twist);
            // From stage 4, every even ring gets a larger, counter-twisting outer ring in the edge
            // colour at 42% of its alpha.
            if (stage >= 4 && (i & 1) == 0) {
                drawPoundTubeRing(b, front + 0.035, tubeSide * swell * 1.28, tubeUp * swell * 1.18,
                        edge, alpha * 0.42f, ringSlices, -twist * 0.65);
            }
        }

        // Spiral ribbons wrapping around the shell along the travel direction.
        int spiralBands = stage >= 6 ? 6 : (stage >= 5 ? 5 : (stage >= 4 ? 4 : 3));
        // Each band is cut into `spiralSteps - 1` segments. Consecutive segments share end points,
        // so the band reads as one continuous ribbon.
        int spiralSteps = 24 + stage * 9;
        double spiralTurns = stage >= 6 ? 6.80 : (stage >= 5 ? 5.85 : (stage >= 4 ? 4.75 : 2.90));
        for (int band = 0; band < spiralBands; band++) {
            // Bands are spaced evenly around the tube (three bands are 120° apart), and all rotate
            // together with age.
            double phase = age * 0.30 + band * (Math.PI * 2.0 / Math.max(1, spiralBands));
            // The first three bands use highlight, accent and core; every band after that uses
            // edge.
            int spiralColor = band == 0 ? highlight : (band == 1 ? accent : (band == 2 ? core : edge));
            float baseAlpha = (float) ((band == 0 ? 0.42 : (band == 1 ? 0.30 : (band == 2 ? 0.22 : 0.16))) * fade);
            for (int i = 0; i < spiralSteps - 1; i++) {
                double t0 = (double) i / Math.max(1, spiralSteps - 1);
                double t1 = (double) (i + 1) / Math.max(1, spiralSteps - 1);
                double front0 = frontStart + t0 * length;
                double front1 = frontStart + t1 * length;
                double swell0 = 0.78 + 0.78 * Math.sin(t0 * Math.PI);
                double swell1 = 0.78 + 0.78 * Math.sin(t1 * Math.PI);
                // Ribbons shrink by 12% from back to front on top of the sine swell.
                double taper0 = 1.06 - (t0 * 0.12);
                double taper1 = 1.06 - (t1 * 0.12);
                // The angle advances `spiralTurns` full turns over the tube length; at stage 6
                // that is 6.8 turns.
                double a0 = phase + t0 * Math.PI * 2.0 * spiralTurns;
                double a1 = phase + t1 * Math.PI * 2.0 * spiralTurns;
                double sr0 = tubeSide * swell0 * taper0;
                double sr1 = tubeSide * swell1 * taper1;
                double ur0 = tubeUp * swell0 * taper0;
                double ur1 = tubeUp * swell1 * taper1;
                double thick = (stage >= 5 ? 0.082 : 0.062) + stage * 0.007;
                float a = (float) (baseAlpha * (0.82 + 0.36 * Math.sin(t0 * Math.PI)));
                drawPoundTubeRibbonSegment(b, front0, a0, sr0, ur0, front1, a1, sr1, ur1,
                        span * thick, spiralColor, a);
            }
        }

        // Broad outer spirals at higher stages, widening the silhouette.
        if (stage >= 3) {
            int outerBands = stage >= 6 ? 4 : (stage >= 5 ? 3 : 2);
            int outerSteps = 18 + stage * 7;
            for (int band = 0; band < outerBands; band++) {
                // Outer spirals rotate the other way (negative age) with a fixed phase offset, so
                // they don't line up with the inner bands.
                double phase = -age * 0.18 + Math.PI * 0.32 + band * (Math.PI * 2.0 / Math.max(1, outerBands));
                int color = band == 0 ? 0xFFFFFF : (band == 1 ? accent : edge);
                float baseAlpha = (float) ((stage >= 5 ? 0.235 : 0.175) * fade);
                for (int i = 0; i < outerSteps - 1; i++) {
                    double t0 = (double) i / Math.max(1, outerSteps - 1);
                    double t1 = (double) (i + 1) / Math.max(1, outerSteps - 1);
                    double front0 = frontStart + t0 * length;
                    double front1 = frontStart + t1 * length;
                    double grow0 = 0.92 + 0.82 * Math.sin(t0 * Math.PI);
                    double grow1 = 0.92 + 0.82 * Math.sin(t1 * Math.PI);
                    // These use 62% of the inner turn count, at radii 1.58× side and 1.42× up, so
                    // they wrap more loosely outside the main shell.
                    double a0 = phase + t0 * Math.PI * 2.0 * (spiralTurns * 0.62);
                    double a1 = phase + t1 * Math.PI * 2.0 * (spiralTurns * 0.62);
                    double sr0 = tubeSide * grow0 * 1.58;
                    double sr1 = tubeSide * grow1 * 1.58;
                    double ur0 = tubeUp * grow0 * 1.42;
                    double ur1 = tubeUp * grow1 * 1.42;
                    float a = (float) (baseAlpha * (0.62 + 0.36 * Math.sin(t0 * Math.PI)));
                    drawPoundTubeRibbonSegment(b, front0, a0, sr0, ur0, front1, a1, sr1, ur1,
                            span * 0.055, color, a);
                }
            }
        }

        // Counter-rotating inner strands crossing the spirals.
        if (stage >= 4) {
            int crossBands = stage >= 6 ? 4 : 3;
            int crossSteps = 18 + stage * 6;
            for (int band = 0; band < crossBands; band++) {
                // Bands are spaced by π rather than 2π / count. With four bands, bands 2 and 3
                // land on the same angles as bands 0 and 1 and differ only in colour.
                double phase = -age * 0.24 + Math.PI * 0.5 + band * Math.PI;
                int color = band == 0 ? core : edge;
                float baseAlpha = (float) ((stage >= 5 ? 0.180 : 0.130) * fade);
                for (int i = 0; i < crossSteps - 1; i++) {
                    double t0 = (double) i / Math.max(1, crossSteps - 1);
                    double t1 = (double) (i + 1) / Math.max(1, crossSteps - 1);
                    double front0 = frontStart + t0 * length;
                    double front1 = frontStart + t1 * length;
                    double a0 = phase + t0 * Math.PI * 2.0 * (spiralTurns * 0.72);
                    double a1 = phase + t1 * Math.PI * 2.0 * (spiralTurns * 0.72);
                    double sr0 = tubeSide * (0.72 + 0.64 * Math.sin(t0 * Math.PI));
                    double sr1 = tubeSide * (0.72 + 0.64 * Math.sin(t1 * Math.PI));
                    double ur0 = tubeUp * (0.62 + 0.58 * Math.sin(t0 * Math.PI));
                    double ur1 = tubeUp * (0.62 + 0.58 * Math.sin(t1 * Math.PI));
                    drawPoundTubeRibbonSegment(b, front0, a0, sr0, ur0, front1, a1, sr1, ur1,
                            span * 0.045, color, baseAlpha);
                }
            }
        }

        // Outer feather wings, spreading outward and upward along the body.
        for (int i = 0; i < feathers; i++) {
            // Feathers run from front -0.54 forward. They fan out sideways and arc upward through
            // the middle; the last two take the edge colour.
            double t = (double) i / Math.max(1, feathers - 1);
            double front = -0.54 + t * (1.22 + stage * 0.10);
            double side = span * (0.16 + t * (stage >= 4 ? 0.44 : 0.30));
            double up = body * (0.10 + Math.sin(t * Math.PI) * (stage >= 4 ? 0.58 : 0.38));
            double fw = span * Math.max(0.06, 0.20 - t * 0.045 + stage * 0.008);
            double fh = body * (0.060 + (1.0 - t) * 0.060 + stage * 0.005);
            int color = i >= feathers - 2 ? edge : accent;
            float a = (float) ((0.220 - t * 0.055 + stage * 0.007) * fade);
            drawSmallQuad(b, front, side, up, fw, fh, color, a);
            // Mirror feather on the opposite side, pushed down to 35% of the upper feather's
            // height offset so the wings are asymmetric.
            drawSmallQuad(b, front, -side, -up * 0.35, fw, fh, color, a);
        }

        // Leading spears; more of them at higher stages.
        for (int i = 0; i < spearCount; i++) {
            // Spear 0 is centred; spear 1 goes to the negative side and spear 2 to the positive
            // side. Secondary spears are 82% size.
            double side = spearCount == 1 ? 0.0 : (i == 0 ? 0.0 : (i == 1 ? -span * 0.20 : span * 0.20));
            double lenMul = i == 0 ? 1.0 : 0.82;
            // Each spear is a white head plus a thinner, taller edge-coloured blade slightly
            // further ahead; both move forward as the stage rises.
            drawSmallQuad(b, 1.06 + stage * 0.15, side, 0.0, span * (0.13 * lenMul), body * (0.16 * lenMul), 0xFFFFFF, (float) (0.68 * fade));
            drawSmallQuad(b, 1.22 + stage * 0.16, side, 0.0, span * (0.055 * lenMul), body * (0.38 * lenMul), edge, (float) (0.62 * fade));
        }

        // Tail plume behind the wave.
        drawSmallQuad(b, -1.04, span * 0.22, body * 0.08, span * 0.18, body * 0.06, accent, (float) (0.24 * fade));
        drawSmallQuad(b, -1.04, -span * 0.22, -body * 0.08, span * 0.18, body * 0.06, accent, (float) (0.24 * fade));
        if (stage >= 5) {
            drawSmallQuad(b, -1.16, 0.0, 0.0, span * 0.18, body * 0.12, edge, (float) (0.18 * fade));
        }

        if (mode >= 3) {
            drawConquerorLightning(b, false, false, span * 0.80, body * 1.60, fade, age);
        }
        // Texturing is back on before the overlay binds. The flash frame is `(int) age & 7`, and
        // the sonic layer runs two frames ahead of it.
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        func_110776_a(FLASH_OVERLAY_TEXTURE);
        drawTexturedSlash(b, (int) age & 7, 0.06, 0.0, 0.0, span * (stage >= 5 ? 0.82 : 0.66),
            body * (stage >= 4 ? 1.35 : 1.02), highlight, (float) (0.12 * fade));

        // The sonic overlay appears for mode 2 and above, or from stage 4 for any mode. Mode 3
        // overrides the stage colour.
        if (mode >= 2 || stage >= 4) {
            func_110776_a(SONIC_OVERLAY_TEXTURE);
            drawTexturedSlash(b, ((int) age + 2) & 7, 0.0, 0.0, 0.0,
                span * (stage >= 5 ? 1.02 : 0.82), body * (stage >= 5 ? 1.55 : 1.18),
                mode >= 3 ? 0xFF2448 : (stage >= 5 ? 0x6BD7FF : (stage >= 4 ? 0x9CFFFF : 0xDFFFFF)),
                (float) ((stage >= 4 ? 0.15 : 0.10) * fade));
        }
    }

    /**
     * Approximates an elliptical ring with `slices` small quads, each centred on the ellipse and
     * spanning its tangent by `depth` along forward. At least 6 slices are always drawn. Alternate
     * slices use 74% alpha so the ring shows a faint segmented pattern.
     */
    private static void drawPoundTubeRing(Basis b, double front, double sideRadius, double upRadius,
                                         int color, float alpha, int slices, double twist) {
        if (alpha <= 0.01f) return;
        if (slices < 6) slices = 6;
        double depth = 0.055 + Math.max(sideRadius, upRadius) * 0.038;
        for (int i = 0; i < slices; i++) {
            double angle = twist + (Math.PI * 2.0 * i / slices);
            Vec center = makeTubePoint(b, front, sideRadius, upRadius, angle);
            Vec tangent = makeTubeTangent(b, sideRadius, upRadius, angle,
                    Math.max(sideRadius, upRadius) * 0.072);
            Vec axis = scale(b.forward, depth);
            drawOrientedQuad(center, tangent, axis, color, alpha * (i % 2 == 0 ? 1.0f : 0.74f));
        }
    }

    /**
     * Draws one ribbon quad joining two points on the tube surface. It is widened at each end
     * along that end's own tangent, so the ribbon follows the spiral rather than staying flat.
     * Quads with alpha at or below 0.01 are skipped.
     */
    private static void drawPoundTubeRibbonSegment(Basis b, double front0, double angle0,
                                                  double sideRadius0, double upRadius0,
                                                  double front1, double angle1,
                                                  double sideRadius1, double upRadius1,
                                                  double thickness, int color, float alpha) {
        if (alpha <= 0.01f) return;
        Vec start = makeTubePoint(b, front0, sideRadius0, upRadius0, angle0);
        Vec end = makeTubePoint(b, front1, sideRadius1, upRadius1, angle1);
        Vec tanStart = makeTubeTangent(b, sideRadius0, upRadius0, angle0, thickness);
        Vec tanEnd = makeTubeTangent(b, sideRadius1, upRadius1, angle1, thickness);
        Tessellator t = Tessellator.field_78398_a;
        GL11.glColor4f(colorR(color), colorG(color), colorB(color), alpha);
        t.func_78382_b();
        vertex(t, sub(start, tanStart));
        vertex(t, sub(end, tanEnd));
        vertex(t, add(end, tanEnd));
        vertex(t, add(start, tanStart));
        t.func_78381_a();
    }

    /**
     * Point on the ellipse at angle 0 = +right, π/2 = +up, shifted `front` along forward.
     */
    private static Vec makeTubePoint(Basis b, double front, double sideRadius, double upRadius, double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        return add(add(scale(b.forward, front), scale(b.right, c * sideRadius)), scale(b.up, s * upRadius));
    }

    /**
     * Derivative of the ellipse point with respect to angle, rescaled to length `halfWidth`. When
     * both radii are near zero the direction is undefined, so it falls back to the right axis.
     */
    private static Vec makeTubeTangent(Basis b, double sideRadius, double upRadius, double angle, double halfWidth) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        Vec tangent = add(scale(b.right, -s * sideRadius), scale(b.up, c * upRadius));
        double len = Math.sqrt(tangent.x * tangent.x + tangent.y * tangent.y + tangent.z * tangent.z);
        if (len < 0.0001) return scale(b.right, halfWidth);
        return scale(tangent, halfWidth / len);
    }

    /**
     * Quad corners are centre ± right ± up in that winding; both vectors are half-extents, not
     * full sizes.
     */
    private static void drawOrientedQuad(Vec center, Vec right, Vec up, int color, float alpha) {
        if (alpha <= 0.01f) return;
        Tessellator t = Tessellator.field_78398_a;
        GL11.glColor4f(colorR(color), colorG(color), colorB(color), alpha);
        t.func_78382_b();
        vertex(t, sub(sub(center, right), up));
        vertex(t, sub(add(center, right), up));
        vertex(t, add(add(center, right), up));
        vertex(t, add(sub(center, right), up));
        t.func_78381_a();
    }

    /**
     * Four thin bars forming a rectangular outline: top and bottom span 40% of w, the sides are
     * 82% as bright.
     */
    private static void drawPoundRing(Basis b, double front, double w, double h, int color, float alpha) {
        drawSmallQuad(b, front, 0.0, h * 0.48, w * 0.40, h * 0.040, color, alpha);
        drawSmallQuad(b, front, 0.0, -h * 0.48, w * 0.40, h * 0.040, color, alpha);
        drawSmallQuad(b, front, w * 0.48, 0.0, w * 0.040, h * 0.34, color, alpha * 0.82f);
        drawSmallQuad(b, front, -w * 0.48, 0.0, w * 0.040, h * 0.34, color, alpha * 0.82f);
    }

    /**
     * The Pound palette picks by mode first: any mode above 0 ignores the stage. Only mode 0 falls
     * through to per-stage colours, and stage 1 or any unlisted stage takes the final default.
     */
    private static int poundPhoenixCoreColor(int mode, int stage) {
        if (mode >= 3) return 0xFF2448;
        if (mode >= 2) return 0xBFFFFF;
        if (mode > 0) return 0x111826;
        if (stage >= 6) return 0xEFFFFF;
        if (stage == 5) return 0x71D6FF;
        if (stage == 4) return 0xA7F4FF;
        if (stage == 3) return 0xDFFFFF;
        if (stage == 2) return 0x8FE6FF;
        return 0xCFFFFF;
    }

    /**
     * Same ordering as the core palette. For mode 0, stages 1 to 3 all share the white edge.
     */
    private static int poundPhoenixEdgeColor(int mode, int stage) {
        if (mode >= 3) return 0x170010;
        if (mode >= 2) return 0xFFFFFF;
        if (mode > 0) return 0xD8F7FF;
        if (stage >= 6) return 0x06162E;
        if (stage == 5) return 0x09265A;
        if (stage == 4) return 0x2D78C9;
        return 0xFFFFFF;
    }

    private static int poundPhoenixAccentColor(int mode, int stage) {
        if (mode >= 3) return 0xFF7890;
        if (mode >= 2) return 0x65F7FF;
        if (mode > 0) return 0x1D2B44;
        if (stage >= 6) return 0x0B2A70;
        if (stage == 5) return 0x1654B0;
        if (stage == 4) return 0x39B9FF;
        if (stage == 3) return 0xAEEFFF;
        if (stage == 2) return 0x69CFFF;
        return 0xE8FFFF;
    }

    private static int poundPhoenixHighlightColor(int mode, int stage) {
        if (mode >= 3) return 0xFFF4F8;
        if (mode >= 2) return 0xE8FFFF;
        if (mode > 0) return 0xFFFFFF;
        if (stage >= 6) return 0xFFFFFF;
        if (stage == 5) return 0xD5F7FF;
        if (stage == 4) return 0xFFFFFF;
        if (stage == 3) return 0xEFFFFF;
        return 0xFFFFFF;
    }

    /** Fading afterimages trailing behind the blade. */
    private void drawTextureAfterImages(Basis b, boolean scythe, double w, double h, double fade, int edgeColor, float age) {
        // Six ghost copies trail behind, each further back, larger and dimmer. Alpha is 0.27 / i,
        // so the first is 0.27 and the sixth 0.045, times fade. Each copy uses a frame offset by
        // i, so copies lag the main animation.
        for (int i = 1; i <= 6; i++) {
            double back = -i * (scythe ? 0.58 : 0.70);
            // Sine and cosine jitter at different rates and phases makes each ghost wobble
            // independently; scythes wobble more.
            double sideJitter = Math.sin(age * 0.20f + i * 1.4f) * (scythe ? 0.11 : 0.07);
            double upJitter = Math.cos(age * 0.23f + i * 0.9f) * (scythe ? 0.08 : 0.04);
            double scale = 1.0 + (i * (scythe ? 0.11 : 0.08));
            float alpha = (float) ((0.27 / i) * fade);
            drawTexturedSlash(b, (i + (int) age) & 7, back, sideJitter, upJitter, w * scale, h * scale, edgeColor, alpha);
        }
    }

    private static void drawPressureShell(Basis b, boolean scythe, boolean axe, double w, double h, double fade, int edgeColor, float age) {
        // Shell size oscillates around 1.18× the slash. It is drawn as two ring-quads: a wider
        // tinted one slightly behind and a tighter edge-coloured one in front.
        double wave = 1.18 + Math.sin(age * 0.32f) * 0.05;
        drawRingQuad(b, -0.08, w * wave * 1.10, h * wave * 1.12, scythe ? 0xF1C6FF : (axe ? 0xFFF1A8 : 0xB8FFF0), (float) (0.22 * fade));
        drawRingQuad(b, 0.18, w * wave * 0.86, h * wave * 0.82, edgeColor, (float) (0.18 * fade));
    }

    private static void drawSharpLeadingEdge(Basis b, boolean scythe, double w, double h, double fade, int edgeColor) {
        // Blade sits at 28% of width to the side, not centred; scythe blades sit closer in (0.86
        // instead of 1.05 ahead).
        double front = scythe ? 0.86 : 1.05;
        drawSmallQuad(b, front, w * 0.28, -h * 0.03, w * 0.12, h * 0.72, edgeColor, (float) (0.74 * fade));
        drawSmallQuad(b, front + 0.06, w * 0.20, -h * 0.03, w * 0.07, h * 0.48, 0xFFFFFF, (float) (0.54 * fade));
    }

    private static void drawConquerorLightning(Basis b, boolean scythe, boolean axe, double w, double h, double fade, float age) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // Bolts are spread evenly across t = -0.94..0.94; with 8 bolts the step is 1.88 / 7 ≈
        // 0.269. Each bolt is drawn twice: a bright segment and a darker one slightly behind.
        int count = scythe ? 10 : (axe ? 9 : 8);
        for (int i = 0; i < count; i++) {
            // `Math.max(1, count - 1)` guards the division if the count were ever 1.
            double t = -0.94 + i * (1.88 / Math.max(1, count - 1));
            double side = t * w * 0.56 + Math.sin(age * 0.73f + i * 2.0f) * w * 0.08;
            double up = Math.cos(age * 0.61f + i * 1.7f) * h * 0.48;
            double front = Math.sin(age * 0.27f + i) * 0.34;
            drawLightningSegment(b, front, side, up, w * 0.11, h * 0.20,
                    axe ? 0xFFD21C : 0xFF335D, (float) (0.88 * fade));
            drawLightningSegment(b, front - 0.07, side * 1.03, up * 0.94, w * 0.08, h * 0.14,
                    axe ? 0x4A0010 : 0x130012, (float) (0.62 * fade));
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Draws one frame of the bound strip on a quad facing along forward. w and h are half-extents.
     * Frame 3 samples U 0.375..0.5; V runs 1 at the bottom edge to 0 at the top. The frame is
     * masked again here, so out-of-range frame numbers wrap.
     */
    private static void drawTexturedSlash(Basis b, int frame, double front, double side, double up,
                                          double w, double h, int color, float alpha) {
        if (alpha <= 0.01f) return;
        Vec c = makePoint(b, front, side, up);
        Vec r = scale(b.right, w);
        Vec u = scale(b.up, h);
        Tessellator t = Tessellator.field_78398_a;
        GL11.glColor4f(colorR(color), colorG(color), colorB(color), alpha);
        // The divide uses a double so the U coordinate keeps its fraction instead of truncating to
        // 0.
        double u0 = (frame & (ANIM_FRAMES - 1)) / (double) ANIM_FRAMES;
        double u1 = u0 + (1.0 / ANIM_FRAMES);
        t.func_78382_b();
        vertexUv(t, sub(sub(c, r), u), u0, 1.0);
        vertexUv(t, sub(add(c, r), u), u1, 1.0);
        vertexUv(t, add(add(c, r), u), u1, 0.0);
        vertexUv(t, add(sub(c, r), u), u0, 0.0);
        t.func_78381_a();
    }

    /**
     * A centre bar plus two shorter bars offset diagonally, giving a broken ring look. It toggles
     * texturing itself, so callers may be in either state.
     */
    private static void drawRingQuad(Basis b, double front, double w, double h, int color, float alpha) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        drawSmallQuad(b, front, 0.0, 0.0, w, h * 0.08, color, alpha);
        drawSmallQuad(b, front, -w * 0.42, h * 0.18, w * 0.34, h * 0.06, color, alpha * 0.75f);
        drawSmallQuad(b, front, w * 0.42, -h * 0.18, w * 0.34, h * 0.06, color, alpha * 0.75f);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * A bolt is two quads, the second smaller and offset forward, sideways and down, suggesting a
     * kink.
     */
    private static void drawLightningSegment(Basis b, double front, double side, double up, double w, double h, int color, float alpha) {
        drawSmallQuad(b, front, side, up, w, h, color, alpha);
        drawSmallQuad(b, front + 0.10, side + w * 0.55, up - h * 0.42, w * 0.68, h * 0.68, color, alpha * 0.78f);
    }

    /**
     * Every untextured quad goes through here, and each call is its own draw batch with its own
     * colour. hw and hh are half-extents along right and up; alpha at or below 0.01 is skipped.
     */
    private static void drawSmallQuad(Basis b, double front, double side, double up, double hw, double hh, int color, float alpha) {
        if (alpha <= 0.01f) return;
        Vec c = makePoint(b, front, side, up);
        Vec r = scale(b.right, hw);
        Vec u = scale(b.up, hh);
        Tessellator t = Tessellator.field_78398_a;
        GL11.glColor4f(colorR(color), colorG(color), colorB(color), alpha);
        t.func_78382_b();
        vertex(t, sub(sub(c, r), u));
        vertex(t, sub(add(c, r), u));
        vertex(t, add(add(c, r), u));
        vertex(t, add(sub(c, r), u));
        t.func_78381_a();
    }

    private static Vec makePoint(Basis b, double front, double side, double up) {
        return add(add(scale(b.forward, front), scale(b.right, side)), scale(b.up, up));
    }

    /**
     * Builds an orthonormal frame. forward is the normalised direction, defaulting to +Z when the
     * direction is near zero. right is the horizontal perpendicular (dz, 0, -dx), so forward
     * (0,0,1) gives right (1,0,0) and forward (1,0,0) gives right (0,0,-1). A straight-up or
     * straight-down direction falls back to +X. up = forward × right, which gives (0,1,0) for any
     * level direction.
     */
    private static Basis buildBasis(double dx, double dy, double dz) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001) { dx = 0; dy = 0; dz = 1; len = 1; }
        dx /= len; dy /= len; dz /= len;

        Basis b = new Basis();
        b.forward = new Vec(dx, dy, dz);
        double rx = dz, rz = -dx;
        double rLen = Math.sqrt(rx * rx + rz * rz);
        if (rLen < 0.0001) { rx = 1; rz = 0; } else { rx /= rLen; rz /= rLen; }
        b.right = new Vec(rx, 0, rz);

        double ux = b.forward.y * b.right.z - b.forward.z * b.right.y;
        double uy = b.forward.z * b.right.x - b.forward.x * b.right.z;
        double uz = b.forward.x * b.right.y - b.forward.y * b.right.x;
        double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (uLen < 0.0001) { ux = 0; uy = 1; uz = 0; } else { ux /= uLen; uy /= uLen; uz /= uLen; }
        b.up = new Vec(ux, uy, uz);
        return b;
    }

    /**
     * Vector helpers always return a new Vec; Vec is immutable, so basis vectors can be reused
     * across quads.
     */
    private static Vec add(Vec a, Vec b) { return new Vec(a.x + b.x, a.y + b.y, a.z + b.z); }
    private static Vec sub(Vec a, Vec b) { return new Vec(a.x - b.x, a.y - b.y, a.z - b.z); }
    private static Vec scale(Vec a, double s) { return new Vec(a.x * s, a.y * s, a.z * s); }
    private static void vertex(Tessellator t, Vec p) { t.func_78377_a(p.x, p.y, p.z); }
    private static void vertexUv(Tessellator t, Vec p, double u, double v) { t.func_78374_a(p.x, p.y, p.z, u, v); }

    /**
     * Weapon type takes priority (mace, then axe, then sword or scythe), then mode from highest
     * down. Mace returns the same colour for modes 0 and 1.
     */
    private static int coreColor(int mode, boolean scythe, boolean axe, boolean mace) {
        if (mace) {
            if (mode >= 3) return 0xE8FFE8;
            if (mode >= 2) return 0xDFFFFF;
            if (mode > 0) return 0xC8FFD8;
            return 0xC8FFD8;
        }
        if (axe) {
            if (mode >= 3) return 0xFFF7C2;
            if (mode >= 2) return 0xC8FFFF;
            if (mode > 0) return 0xFFF1A3;
            return 0xFFF0A0;
        }
        if (mode >= 3) return scythe ? 0xFFD6F5 : 0xFFFFFF;
        if (mode >= 2) return 0xD8FFFF;
        if (mode > 0) return scythe ? 0xFF8FFF : 0xD7B8FF;
        return scythe ? 0xF3D8FF : 0xE8FCFF;
    }

    /**
     * Same weapon-then-mode order as `coreColor`; mode 3 swords and scythes share one edge colour.
     */
    private static int edgeColor(int mode, boolean scythe, boolean axe, boolean mace) {
        if (mace) {
            if (mode >= 3) return 0x55FF82;
            if (mode >= 2) return 0x70FFB8;
            if (mode > 0) return 0x0A2810;
            return 0x55FF82;
        }
        if (axe) {
            if (mode >= 3) return 0xFFD21C;
            if (mode >= 2) return 0xFFD927;
            if (mode > 0) return 0xFFD21F;
            return 0xFFD42A;
        }
        if (mode >= 3) return 0xFF335D;
        if (mode >= 2) return scythe ? 0xFF72F2 : 0x63F7FF;
        if (mode > 0) return scythe ? 0xD94BFF : 0x4B2CFF;
        return scythe ? 0xFF4FE8 : 0x00E6FF;
    }

    /**
     * Channels are read as 0xRRGGBB; any bits above the red byte are ignored.
     */
    private static float colorR(int rgb) { return ((rgb >> 16) & 255) / 255.0f; }
    private static float colorG(int rgb) { return ((rgb >> 8) & 255) / 255.0f; }
    private static float colorB(int rgb) { return (rgb & 255) / 255.0f; }

    @Override
    protected ResourceLocation func_110775_a(Entity entity) {
        return EMPTY_TEXTURE;
    }

    /**
     * Immutable 3D vector used only for building quad corners.
     */
    private static final class Vec {
        private final double x; private final double y; private final double z;
        private Vec(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    }

    /**
     * Local frame for one wave: forward along travel, right horizontal, up perpendicular to both.
     * Only `buildBasis` fills it.
     */
    private static final class Basis {
        private Vec forward; private Vec right; private Vec up;
    }
}
