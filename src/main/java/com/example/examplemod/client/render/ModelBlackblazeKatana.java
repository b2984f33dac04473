/*
 * Builds and draws a katana model on the client. The hilt is fifteen part renderers, each made
 * from a texture offset, a position and a size. renderHilt draws them under a squashing transform
 * that it pushes and pops itself. The blade is drawn vertex by vertex from four parallel profile
 * tables that run from the hilt end to the tip. Static helpers read the same tables back by
 * progress toward the tip, so the shape and the sampled values always agree. render draws the hilt
 * and then the blade, and either half can also be drawn alone.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class ModelBlackblazeKatana extends ModelBase {

    /**
     * Converts model units to render units; for example, 12.25 × 1/16 = 0.765625.
     */
    public static final float MODEL_UNIT = 1.0f / 16.0f;

    /**
     * Blade stations from the hilt end (index 0) to the tip (index 6); the third entry is -116/8 =
     * -14.5. All four tables must keep the same length because they are indexed together.
     */
    private static final float[] BLADE_Y = {
            12.25f,
            4.0f, -5.0f, -116 / 8.0f, -23.0f, -29.0f, -32.25f
    };

    private static final float[] BLADE_SPINE_X = {
            -0.38f, -0.37f, -0.34f, -0.29f, -0.19f, -0.01f, 0.25f
    };

    private static final float[] BLADE_EDGE_X = {
            0.96f, 0.99f, 1.0f, 0.96f, 0.83f, 0.59f, 0.25f
    };

    private static final float[] BLADE_HALF_DEPTH = {
            0.17f, 0.17f, 0.16f, 0.15f, 0.13f, 0.1f, 0.05f
    };

    /**
     * The hilt is drawn at 60% width in x and 52% depth in z; its height is unchanged.
     */
    private static final float HILT_WIDTH_SCALE = 0.60f;
    private static final float HILT_DEPTH_SCALE = 0.52f;
    private static final float HILT_PIVOT_X = 0.01875f;
    private static final float HILT_PIVOT_Z = 0.01875f;

    private final ModelRenderer handleCore;
    private final ModelRenderer handleBack;
    private final ModelRenderer wrapA;
    private final ModelRenderer wrapB;
    private final ModelRenderer wrapC;
    private final ModelRenderer wrapD;
    private final ModelRenderer wrapE;
    private final ModelRenderer wrapF;
    private final ModelRenderer pommel;
    private final ModelRenderer pommelCap;
    private final ModelRenderer guardCross;
    private final ModelRenderer guardDepth;
    private final ModelRenderer guardCenter;
    private final ModelRenderer habaki;
    private final ModelRenderer bladeRoot;

    public ModelBlackblazeKatana() {
        // These are set before any part is built, because part passes the same two values to every
        // renderer.
        field_78090_t = 128;
        field_78089_u = 128;
        handleCore = part(72, 0, -0.70f, 14.20f, -0.70f, 2, 12, 2);
        handleBack = part(80, 0, -0.58f, 14.10f, -0.58f, 1, 12, 1);
        wrapA = wrap(14.70f);
        wrapB = wrap(16.55f);
        wrapC = wrap(18.40f);
        wrapD = wrap(20.25f);
        wrapE = wrap(22.10f);
        wrapF = wrap(23.95f);
        pommel = part(72, 64, -0.92f, 26.10f, -0.92f, 2, 2, 2);
        pommelCap = part(84, 64, -0.55f, 28.00f, -0.55f, 1, 1, 1);
        guardCross = part(96, 0, -3.20f, 13.20f, -0.65f, 7, 1, 2);
        guardDepth = part(96, 10, -0.65f, 13.10f, -2.10f, 2, 1, 5);
        guardCenter = part(112, 0, -1.15f, 12.80f, -1.15f, 3, 2, 3);
        habaki = part(96, 32, -0.92f, 10.35f, -0.70f, 3, 3, 2);
        bladeRoot = part(112, 32, -0.82f, 8.80f, -0.48f, 3, 2, 1);
    }

    /**
     * Six bands are placed 1.85 apart, from y 14.70 to 23.95, each sharing one texture offset.
     */
    private ModelRenderer wrap(float y) {
        return part(72, 32, -0.86f, y, -0.86f, 2, 1, 2);
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, int sx, int sy, int sz) {
        ModelRenderer part = new ModelRenderer(this, u, v);
        part.func_78789_a(x, y, z, sx, sy, sz);
        part.func_78793_a(0.0f, 0.0f, 0.0f);
        part.func_78787_b(field_78090_t, field_78089_u);
        part.field_78809_i = false;
        return part;
    }

    public void render() {
        renderHilt();
        renderBlade();
    }

    public void renderHilt() {
        float scale = MODEL_UNIT;
        GL11.glPushMatrix();
        try {
            // Translate, scale, then translate back, so the scaling happens about x = z = 0.01875
            // and that point stays fixed. A point at x = 0.11875 ends up at 0.01875 + 0.1 × 0.6 =
            // 0.07875.
            GL11.glTranslatef(HILT_PIVOT_X, 0.0f, HILT_PIVOT_Z);
            GL11.glScalef(HILT_WIDTH_SCALE, 1.0f, HILT_DEPTH_SCALE);
            GL11.glTranslatef(-HILT_PIVOT_X, 0.0f, -HILT_PIVOT_Z);
            handleCore.func_78785_a(scale);
            handleBack.func_78785_a(scale);
            wrapA.func_78785_a(scale);
            wrapB.func_78785_a(scale);
            wrapC.func_78785_a(scale);
            wrapD.func_78785_a(scale);
            wrapE.func_78785_a(scale);
            wrapF.func_78785_a(scale);
            pommel.func_78785_a(scale);
            pommelCap.func_78785_a(scale);
            guardCross.func_78785_a(scale);
            guardDepth.func_78785_a(scale);
            guardCenter.func_78785_a(scale);
            habaki.func_78785_a(scale);
            bladeRoot.func_78785_a(scale);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * The blade is drawn outside renderHilt's push and pop, so the hilt scaling never applies to
     * it.
     */
    public void renderBlade() {
        renderBladeFaces();
    }

    private void renderBladeFaces() {
        Tessellator t = Tessellator.field_78398_a;
        int last = BLADE_Y.length - 1;
        for (int i = 0; i < last; ++i) {
            // There are six segments between seven stations; for i = 2, startT = 2/6 and endT =
            // 3/6. That gives v0 ≈ 0.167 and v1 = 0.25, which maps the blade's length onto the top
            // half of the texture.
            float startT = i / (float) last;
            float endT = (i + 1) / (float) last;
            // The tessellator receives no scale argument, so every coordinate is multiplied by
            // MODEL_UNIT here.
            float y0 = BLADE_Y[i] * MODEL_UNIT;
            float y1 = BLADE_Y[i + 1] * MODEL_UNIT;
            float sx0 = BLADE_SPINE_X[i] * MODEL_UNIT;
            float sx1 = BLADE_SPINE_X[i + 1] * MODEL_UNIT;
            float ex0 = BLADE_EDGE_X[i] * MODEL_UNIT;
            float ex1 = BLADE_EDGE_X[i + 1] * MODEL_UNIT;
            float z0 = BLADE_HALF_DEPTH[i] * MODEL_UNIT;
            float z1 = BLADE_HALF_DEPTH[i + 1] * MODEL_UNIT;
            float v0 = startT * 0.5f;
            float v1 = endT * 0.5f;
            float uSpine = 0.0f;
            float uEdge = 0.5f;

            t.func_78382_b();
            t.func_78375_b(0.0f, 0.0f, -1.0f);
            // This is the flat face at -z, running from the spine at u = 0 to the edge at u = 0.5.
            // The +z face below lists the same corners in reverse order.
            t.func_78374_a(sx1, y1, -z1, uSpine, v1);
            t.func_78374_a(sx0, y0, -z0, uSpine, v0);
            t.func_78374_a(ex0, y0, -z0, uEdge, v0);
            t.func_78374_a(ex1, y1, -z1, uEdge, v1);
            t.func_78381_a();

            t.func_78382_b();
            t.func_78375_b(0.0f, 0.0f, 1.0f);
            t.func_78374_a(ex1, y1, z1, uEdge, v1);
            t.func_78374_a(ex0, y0, z0, uEdge, v0);
            t.func_78374_a(sx0, y0, z0, uSpine, v0);
            t.func_78374_a(sx1, y1, z1, uSpine, v1);
            t.func_78381_a();

            t.func_78382_b();
            t.func_78375_b(1.0f, 0.0f, 0.0f);
            // The edge side takes a thin strip of texture, u 0.46 to 0.50, and the spine side
            // below takes u 0.00 to 0.04.
            t.func_78374_a(ex1, y1, -z1, 0.46f, v1);
            t.func_78374_a(ex0, y0, -z0, 0.46f, v0);
            t.func_78374_a(ex0, y0, z0, 0.50f, v0);
            t.func_78374_a(ex1, y1, z1, 0.50f, v1);
            t.func_78381_a();

            t.func_78382_b();
            t.func_78375_b(-1.0f, 0.0f, 0.0f);
            t.func_78374_a(sx1, y1, z1, 0.00f, v1);
            t.func_78374_a(sx0, y0, z0, 0.00f, v0);
            t.func_78374_a(sx0, y0, -z0, 0.04f, v0);
            t.func_78374_a(sx1, y1, -z1, 0.04f, v1);
            t.func_78381_a();
        }

        // This single face closes the blade at station 0, the hilt end. At the tip, spine and edge
        // both reach x = 0.25.
        float sx = BLADE_SPINE_X[0] * MODEL_UNIT;
        float ex = BLADE_EDGE_X[0] * MODEL_UNIT;
        float y = BLADE_Y[0] * MODEL_UNIT;
        float z = BLADE_HALF_DEPTH[0] * MODEL_UNIT;
        t.func_78382_b();
        t.func_78375_b(0.0f, 1.0f, 0.0f);
        // All four corners use v = 0.5, so this face samples a single texture row.
        t.func_78374_a(sx, y, z, 0.0, 0.5);
        t.func_78374_a(ex, y, z, 0.5, 0.5);
        t.func_78374_a(ex, y, -z, 0.5, 0.5);
        t.func_78374_a(sx, y, -z, 0.0, 0.5);
        t.func_78381_a();
    }

    public static float bladeYAtTipProgress(float progress) {
        return sampleReverse(BLADE_Y, progress);
    }

    public static float bladeEdgeXAtTipProgress(float progress) {
        return sampleReverse(BLADE_EDGE_X, progress);
    }

    public static float bladeDepthAtTipProgress(float progress) {
        return sampleReverse(BLADE_HALF_DEPTH, progress);
    }

    /**
     * Progress 0 returns the tip value and progress 1 returns the hilt-end value. For example,
     * BLADE_Y at 0.25 gives scaled = 0.75 × 6 = 4.5, so index = 4 and local = 0.5. The result is
     * -23 + (-29 + 23) × 0.5 = -26.
     */
    private static float sampleReverse(float[] values, float progress) {
        if (progress <= 0.0f) {
            return values[values.length - 1];
        }
        if (progress >= 1.0f) {
            return values[0];
        }
        float scaled = (1.0f - progress) * (values.length - 1);
        int index = (int) Math.floor(scaled);
        // This handles a one-entry table: scaled is then 0, so index 0 equals length-1 and is
        // returned directly.
        if (index >= values.length - 1) {
            return values[values.length - 1];
        }
        float local = scaled - index;
        return values[index] + (values[index + 1] - values[index]) * local;
    }
}
