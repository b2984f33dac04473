/*
 * Draws textured quads with the shared Tessellator, either as HUD rectangles or as world
 * billboards. drawHudTexture forwards to drawHudTextureFrame with frame 0 of 1. Both public draw
 * methods first bind the texture through bind and map the frame to a V range with frameV0/frameV1.
 * They then set the tint with color and wrap their GL changes in a push/pop inside finally, so
 * callers get their state back even if drawing throws. Billboards are translated to the point,
 * turned by the render manager's view angles to face the camera, then spun by rot.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws a texture, or one frame of a vertical animation strip, tinted and faded:
 * on the HUD as a rectangle, or in the world as a camera-facing billboard.
 */
@SideOnly(Side.CLIENT)
public final class HexFxTextureHelper {

    private HexFxTextureHelper() {
    }

    public static void drawHudTexture(ResourceLocation rl, int x, int y, int w, int h, float alpha, int rgb) {
        drawHudTextureFrame(rl, x, y, w, h, alpha, rgb, 0, 1);
    }

    /** Frame wraps around frames; the strip's frames are stacked top to bottom. */
    public static void drawHudTextureFrame(ResourceLocation rl, int x, int y, int w, int h, float alpha, int rgb, int frame, int frames) {
        // Zero or negative size or alpha draws nothing, so a caller fading out needs no check of
        // its own.
        if (rl == null || w <= 0 || h <= 0 || alpha <= 0.0F) return;
        // With no texture manager yet, nothing is drawn rather than drawing with whatever texture
        // was bound before.
        if (!bind(rl)) return;

        // Example: frame 5 of 4 wraps to frame 1, giving V from 0.25 to 0.5.
        float v0 = frameV0(frame, frames);
        float v1 = frameV1(frame, frames);

        // Saves the blend, enable flags and current colour, so the disables below and the
        // glColor4f in color are undone by the pop in finally.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            color(rgb, alpha);

            Tessellator t = Tessellator.field_78398_a;
            t.func_78382_b();
            // Screen Y grows downward, so the bottom edge y + h takes v1, the lower end of the
            // frame in the strip.
            t.func_78374_a(x,     y + h, 0.0D, 0.0D, v1);
            t.func_78374_a(x + w, y + h, 0.0D, 1.0D, v1);
            t.func_78374_a(x + w, y,     0.0D, 1.0D, v0);
            t.func_78374_a(x,     y,     0.0D, 0.0D, v0);
            t.func_78381_a();
        } finally {
            GL11.glPopAttrib();
        }
    }

    /** Billboard centred on (x, y, z) in the current render space, size blocks wide, turned rot degrees in the view plane. */
    public static void drawBillboard(ResourceLocation rl, double x, double y, double z, float size, float alpha, int rgb,
                                     int frame, int frames, float rot, boolean additive) {
        if (rl == null || size <= 0.0F || alpha <= 0.0F) return;
        if (!bind(rl)) return;

        float v0 = frameV0(frame, frames);
        float v1 = frameV1(frame, frames);
        double half = size * 0.5D;
        RenderManager rm = RenderManager.field_78727_a;

        GL11.glPushMatrix();
        // Depth and lighting bits are saved as well, because this path turns off depth writes and
        // face culling, which the HUD path leaves alone.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        try {
            GL11.glTranslated(x, y, z);
            // Without a render manager the quad stays in the XY plane of the current space and is
            // only spun by rot.
            if (rm != null) {
                // Yaw first, then pitch, undoing the camera's turn so the quad faces the viewer;
                // the matrix push keeps this rotation out of later rendering.
                GL11.glRotatef(180.0F - rm.field_78735_i, 0.0F, 1.0F, 0.0F);
                GL11.glRotatef(-rm.field_78732_j, 1.0F, 0.0F, 0.0F);
            }
            GL11.glRotatef(rot, 0.0F, 0.0F, 1.0F);

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            // Additive mode adds the texture's colour onto what lies behind it, for glows;
            // otherwise normal alpha blending is used.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
            // No depth writes, so overlapping translucent billboards do not cut holes in each
            // other.
            GL11.glDepthMask(false);
            color(rgb, alpha);

            Tessellator t = Tessellator.field_78398_a;
            t.func_78382_b();
            // Centred square from -half to half; here Y grows upward, so the lower edge takes v1
            // just as in the HUD quad.
            t.func_78374_a(-half, -half, 0.0D, 0.0D, v1);
            t.func_78374_a( half, -half, 0.0D, 1.0D, v1);
            t.func_78374_a( half,  half, 0.0D, 1.0D, v0);
            t.func_78374_a(-half,  half, 0.0D, 0.0D, v0);
            t.func_78381_a();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
        }
    }

    private static boolean bind(ResourceLocation rl) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return false;
        mc.func_110434_K().func_110577_a(rl);
        return true;
    }

    private static void color(int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // Alpha above 1 is capped at 1, and the top byte of rgb is ignored.
        GL11.glColor4f(r, g, b, alpha > 1.0F ? 1.0F : alpha);
    }

    /**
     * Java's % keeps the sign of the dividend, so -1 % 4 is -1, and adding n gives 3; a frame
     * count below 1 counts as one frame, making every frame 0.
     */
    private static int wrap(int frame, int frames) {
        int n = frames < 1 ? 1 : frames;
        int f = frame % n;
        return f < 0 ? f + n : f;
    }

    private static float frameV0(int frame, int frames) {
        int n = frames < 1 ? 1 : frames;
        return wrap(frame, n) / (float) n;
    }

    private static float frameV1(int frame, int frames) {
        int n = frames < 1 ? 1 : frames;
        // One frame step past frameV0, so the last of 8 frames spans V 0.875 to 1.
        return (wrap(frame, n) + 1) / (float) n;
    }
}
