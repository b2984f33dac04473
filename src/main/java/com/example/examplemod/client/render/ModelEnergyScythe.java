/*
 * Builds a fixed box model of a scythe once in the constructor, then draws it in `render(stage,
 * mode)` with flat GL colours instead of a texture. The solid parts are drawn first with normal
 * blending. The glowing parts follow in an additive pass with depth writes off, and that pass
 * always ends by restoring the blend function, the depth mask and a white colour. The stage is
 * clamped to 1..4 and decides which extra parts appear. The Haki mode can replace the energy
 * colour, darken the blade and add a red overlay.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

import org.lwjgl.opengl.GL11;

/**
 * Untextured box model of the Energy Scythe, drawn by RenderEnergyScythe in its hand pose.
 * A shaft with grip bands, a collar and a curved blade whose energy edge glows; each evolution
 * stage adds parts, and the Haki mode tints the energy.
 * Model space: Y up along the shaft, the blade curves out toward +X; half-unit boxes drawn at scale 0.5.
 */
@SideOnly(Side.CLIENT)
public class ModelEnergyScythe extends ModelBase {

    /**
     * Render scale passed to every part's draw call, so all box coordinates below end up halved on
     * screen.
     */
    private static final float PART_SCALE = 0.5F;

    // Blade arc: start point, segment length, then per segment its angle (radians) and height.
    private static final float BLADE_START_X = 2.0F;
    private static final float BLADE_START_Y = 11.5F;
    private static final float BLADE_SEGMENT_LENGTH = 4.0F;
    /**
     * `BLADE_ANGLE` and `BLADE_HEIGHT` are read in lockstep and the part arrays are sized from
     * `BLADE_ANGLE`, so both tables must keep the same length. The angles are Z rotations in
     * radians, and the heights shrink toward the tip.
     */
    private static final float[] BLADE_ANGLE = { 0.10F, -0.15F, -0.45F, -0.80F, -1.15F };
    private static final int[] BLADE_HEIGHT = { 4, 4, 3, 2, 1 };

    // Energy colour per stage (index 1..4), from the scythe's rose palette.
    private static final int[] STAGE_ENERGY = { 0xFF44DE, 0xB44BFF, 0xFF44DE, 0xFF7AE6, 0xFFD6FF };

    private final ModelRenderer shaft;
    private final ModelRenderer buttCap;
    private final ModelRenderer gripBands;
    private final ModelRenderer collar;
    private final ModelRenderer backSpike;
    /**
     * Parallel to `bladeEdge`: entry i of each array shares the same pivot and angle and forms one
     * segment of the arc.
     */
    private final ModelRenderer[] blade = new ModelRenderer[BLADE_ANGLE.length];
    private final ModelRenderer[] bladeEdge = new ModelRenderer[BLADE_ANGLE.length];
    private final ModelRenderer backBlade;
    private final ModelRenderer guardRing;
    private final ModelRenderer lowerBlade;
    private final ModelRenderer energyCore;
    private final ModelRenderer shaftRunes;

    public ModelEnergyScythe() {
        // The texture size must be set before any `part()` call, because `part()` copies these
        // fields into each renderer.
        field_78090_t = 64;
        field_78089_u = 64;

        shaft = part(0.0F, 0.0F, 0.0F);
        shaft.func_78789_a(-1.0F, -10.0F, -1.0F, 2, 20, 2);
        buttCap = part(0.0F, 0.0F, 0.0F);
        buttCap.func_78789_a(-1.5F, -12.0F, -1.5F, 3, 2, 3);
        buttCap.func_78789_a(-0.5F, -14.0F, -0.5F, 1, 2, 1);
        gripBands = part(0.0F, 0.0F, 0.0F);
        gripBands.func_78789_a(-1.5F, -7.0F, -1.5F, 3, 1, 3);
        gripBands.func_78789_a(-1.5F, -4.0F, -1.5F, 3, 1, 3);
        gripBands.func_78789_a(-1.5F, -1.0F, -1.5F, 3, 1, 3);
        collar = part(0.0F, 0.0F, 0.0F);
        collar.func_78789_a(-2.0F, 9.0F, -2.0F, 4, 3, 4);
        collar.func_78789_a(-0.5F, 12.0F, -0.5F, 1, 3, 1);
        backSpike = part(0.0F, 0.0F, 0.0F);
        backSpike.func_78789_a(-5.0F, 10.0F, -0.5F, 3, 1, 1);

        // The blade follows an arc of straight segments; its edge runs along the inner (lower) side.
        float x = BLADE_START_X;
        float y = BLADE_START_Y;
        for (int i = 0; i < BLADE_ANGLE.length; i++) {
            float h = BLADE_HEIGHT[i];
            blade[i] = part(x, y, 0.0F);
            // The box is one unit longer than the step between pivots (5 against 4), so each
            // segment overlaps the next by one unit. It is also centred vertically on the pivot,
            // with a half-height of h/2.
            blade[i].func_78789_a(0.0F, -h * 0.5F, -0.5F, (int) BLADE_SEGMENT_LENGTH + 1, BLADE_HEIGHT[i], 1);
            blade[i].field_78808_h = BLADE_ANGLE[i];
            bladeEdge[i] = part(x, y, 0.0F);
            // The edge strip sits just under the blade box and is 2 deep against the blade's 1, so
            // the glow shows on both faces.
            bladeEdge[i].func_78789_a(0.0F, -h * 0.5F - 1.0F, -1.0F, (int) BLADE_SEGMENT_LENGTH + 1, 1, 2);
            bladeEdge[i].field_78808_h = BLADE_ANGLE[i];
            // Advances the pivot to the far end of this segment along its own angle. For example,
            // the first step (angle 0.10) moves from (2, 11.5) to about (5.98, 11.90), where the
            // next segment starts.
            x += BLADE_SEGMENT_LENGTH * (float) Math.cos(BLADE_ANGLE[i]);
            y += BLADE_SEGMENT_LENGTH * (float) Math.sin(BLADE_ANGLE[i]);
        }

        backBlade = part(-2.0F, 11.0F, 0.0F);
        backBlade.func_78789_a(-7.0F, -1.0F, -0.5F, 7, 2, 1);
        backBlade.func_78789_a(-9.0F, -2.0F, -0.5F, 2, 2, 1);
        backBlade.field_78808_h = -0.35F;
        guardRing = part(0.0F, 0.0F, 0.0F);
        guardRing.func_78789_a(-2.5F, 8.0F, -2.5F, 5, 1, 5);
        guardRing.func_78789_a(-2.5F, -9.0F, -2.5F, 5, 1, 5);
        lowerBlade = part(1.0F, -11.0F, 0.0F);
        lowerBlade.func_78789_a(0.0F, -1.0F, -0.5F, 5, 2, 1);
        lowerBlade.field_78808_h = -0.55F;
        energyCore = part(0.0F, 0.0F, 0.0F);
        energyCore.func_78789_a(-1.5F, 9.5F, -2.5F, 3, 2, 5);
        shaftRunes = part(0.0F, 0.0F, 0.0F);
        shaftRunes.func_78789_a(-1.25F, 1.0F, -1.25F, 2, 7, 2);
    }

    private ModelRenderer part(float px, float py, float pz) {
        ModelRenderer part = new ModelRenderer(this, 0, 0);
        part.func_78793_a(px, py, pz);
        part.func_78787_b(field_78090_t, field_78089_u);
        return part;
    }

    /** stage: evolution stage 1..4; mode: Haki mode 0 off, 1 armament, 2 ryuo, 3 conqueror. */
    public void render(int stage, int mode) {
        // Clamps the stage so out-of-range values still render: 0 draws as stage 1 and 7 draws as
        // stage 4.
        int s = stage < 1 ? 1 : (stage > 4 ? 4 : stage);
        float s2 = PART_SCALE;

        // Solid metal parts.
        setColor(0x1A1024, 1.0F);
        shaft.func_78785_a(s2);
        setColor(0x3A2450, 1.0F);
        buttCap.func_78785_a(s2);
        setColor(0xB89A5C, 1.0F);
        gripBands.func_78785_a(s2);
        setColor(0x2C1A3C, 1.0F);
        collar.func_78785_a(s2);
        backSpike.func_78785_a(s2);

        // The armament mode (1) swaps in a near-black blade; every other mode uses the usual dark
        // purple.
        setColor(mode == 1 ? 0x0C0608 : 0x24122E, 1.0F);
        for (int i = 0; i < blade.length; i++) {
            blade[i].func_78785_a(s2);
        }
        if (s >= 2) {
            backBlade.func_78785_a(s2);
        }
        if (s >= 3) {
            setColor(0xB89A5C, 1.0F);
            guardRing.func_78785_a(s2);
            setColor(0x24122E, 1.0F);
            lowerBlade.func_78785_a(s2);
        }

        // Energy: additive glow on the blade edge, brighter with each stage.
        float pulse = 0.80F + 0.20F * (float) Math.sin(Minecraft.func_71386_F() / 160.0D);
        float glow = (0.45F + s * 0.12F) * pulse;
        int energy = energyColor(s, mode);
        // Additive blending plus disabled depth writes lets the overlapping glow boxes add light
        // without hiding one another. The `finally` resets to standard alpha blending and full
        // white rather than restoring whatever state was set before.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        try {
            setColor(energy, glow);
            for (int i = 0; i < bladeEdge.length; i++) {
                bladeEdge[i].func_78785_a(s2);
            }
            // The shaft runes light up at stage 4, or at any stage once a Haki mode is active.
            if (s >= 4 || mode > 0) {
                setColor(energy, glow * 0.55F);
                shaftRunes.func_78785_a(s2);
            }
            if (s >= 4) {
                setColor(0xFFFFFF, glow * 0.70F);
                energyCore.func_78785_a(s2);
            }
            if (mode == 3) {
                // Conqueror: a second, red layer over the edge.
                setColor(0xFF1838, glow * 0.45F);
                for (int i = 0; i < bladeEdge.length; i++) {
                    bladeEdge[i].func_78785_a(s2);
                }
            }
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Modes 1..3 override the stage colour. Any other mode value falls back to the stage table.
     */
    private static int energyColor(int stage, int mode) {
        if (mode == 1) return 0xB20818;
        if (mode == 2) return 0xDDFBFF;
        if (mode == 3) return 0x9C35FF;
        return STAGE_ENERGY[stage];
    }

    /**
     * Splits 0xRRGGBB into 0..1 channels and clamps alpha into 0..1. For example, 0xB89A5C becomes
     * about (0.72, 0.60, 0.36).
     */
    private static void setColor(int rgb, float alpha) {
        GL11.glColor4f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F,
                alpha < 0.0F ? 0.0F : (alpha > 1.0F ? 1.0F : alpha));
    }
}
