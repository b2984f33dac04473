/*
 * Renders the `EntityHexBlast` entity as either a beam or a flying orb, with no entity texture.
 * The render method derives a fade-in/fade-out alpha from the entity's age against `lifeTicks`,
 * resolves four layer colours from the colour mode, and normalizes the direction. It then switches
 * to additive, untextured drawing with depth writes off and hands off to `renderBeam` or
 * `renderProjectile`. Both build nested translucent tubes or spheres with the `Tessellator` and
 * finish with textured billboards from `HexFxTextureHelper`. All GL attributes and the matrix are
 * pushed around the draw and popped afterwards.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.entity.EntityHexBlast;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws the Dragon Fist blast: shape 1 is a layered energy beam from the entity along its
 * direction for beamRange, beamWidth thick; shape 2 a glowing orb of the projectile's radius with
 * a tapering tail. Colour mode 0 is one colour (color); mode 1 layers color (core), color1 (inner
 * glow), color2 (outer glow) and color3 (hot centre and rings).
 */
@SideOnly(Side.CLIENT)
public class RenderHexBlast extends Render {

    /**
     * Returned as the entity texture; the tubes and spheres themselves are drawn with texturing
     * disabled.
     */
    private static final ResourceLocation BLANK =
            new ResourceLocation("hexcolortext", "textures/misc/blank.png");
    private static final ResourceLocation TEX_GLOW =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_glow.png");
    private static final ResourceLocation TEX_FLASH =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_flash.png");

    /**
     * Any shape other than 2 falls through to the beam path.
     */
    private static final int SHAPE_PROJECTILE = 2;
    private static final int TUBE_SIDES = 10;
    /**
     * The beam grows from zero to full range over its first three ticks.
     */
    private static final float BEAM_GROW_TICKS = 3.0F;

    @Override
    protected ResourceLocation func_110775_a(Entity entity) {
        return BLANK;
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityHexBlast)) return;
        EntityHexBlast blast = (EntityHexBlast) entity;

        float age = blast.field_70173_aa + partialTicks;
        // The floor of 1 keeps the divisions below from using zero or negative lifetimes.
        float life = Math.max(1, blast.lifeTicks);
        float lifeP = clamp(age / life, 0.0F, 1.0F);
        // Fades in over the first two ticks and out over the last 30% of life. With `lifeTicks`
        // 20: at age 1 this gives min(0.5, 3.17) = 0.5, and at age 17 it gives min(8.5, 0.5) =
        // 0.5.
        float alpha = clamp(Math.min(age / 2.0F, (1.0F - lifeP) / 0.30F), 0.0F, 1.0F);
        if (alpha <= 0.01F) return;

        int core = blast.color;
        // In single-colour mode the inner glow is the colour moved 35% toward white; for example,
        // 0x000000 becomes 0x595959.
        int inner = blast.colorMode == 0 ? mix(blast.color, 0xFFFFFF, 0.35F) : blast.color1;
        int outer = blast.colorMode == 0 ? blast.color : blast.color2;
        int hot = blast.colorMode == 0 ? 0xFFFFFF : blast.color3;
        // A zero direction falls back to +Z, so the tube frame below always has a unit axis.
        double[] f = normalize(blast.dirX, blast.dirY, blast.dirZ);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y, z);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);

            if (blast.shape == SHAPE_PROJECTILE) {
                renderProjectile(blast, f, age, alpha, core, inner, outer, hot);
            } else {
                renderBeam(blast, f, age, alpha, core, inner, outer, hot);
            }
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private void renderBeam(EntityHexBlast blast, double[] f, float age, float alpha,
                            int core, int inner, int outer, int hot) {
        // Grows the length linearly. For example, with a range of 12 at age 1.5 the beam is 6
        // long.
        double len = blast.beamRange * Math.min(1.0F, age / BEAM_GROW_TICKS);
        if (len < 0.01D) return;
        double w = Math.max(0.05F, blast.beamWidth);
        double pulse = 1.0D + 0.08D * Math.sin(age * 1.3D);
        double ex = f[0] * len, ey = f[1] * len, ez = f[2] * len;

        // Four nested tubes, with the widest the faintest. The outer two taper slightly, pulse,
        // and twist in opposite directions as the blast ages.
        tube(f, 0, 0, 0, ex, ey, ez, w * 0.95D * pulse, w * 0.80D * pulse, outer, alpha * 0.20F, age * 0.10D);
        tube(f, 0, 0, 0, ex, ey, ez, w * 0.60D * pulse, w * 0.52D * pulse, inner, alpha * 0.40F, -age * 0.16D);
        tube(f, 0, 0, 0, ex, ey, ez, w * 0.32D, w * 0.30D, core, alpha * 0.75F, 0.0D);
        tube(f, 0, 0, 0, ex, ey, ez, w * 0.12D, w * 0.12D, hot, alpha * 0.90F, 0.0D);

        // Rings running down the beam.
        int rings = Math.max(2, (int) (len / 3.0D));
        double spacing = len / rings;
        for (int i = 0; i < rings; i++) {
            double d = (age * 0.9D + i * spacing) % len;
            double r = w * (0.75D + 0.15D * Math.sin(age * 0.7D + i));
            double t = 0.08D;
            tube(f, f[0] * d, f[1] * d, f[2] * d, f[0] * (d + t), f[1] * (d + t), f[2] * (d + t),
                    r, r * 1.04D, hot, alpha * 0.30F, i * 0.4D);
        }

        // The billboards need texturing, which `tube()` disables again for the next geometry. The
        // flares sit at the origin and at the tip.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        float flare = (float) (w * 2.6D * pulse);
        HexFxTextureHelper.drawBillboard(TEX_GLOW, 0.0D, 0.0D, 0.0D, flare, alpha * 0.55F, inner, 0, 1, age * 6.0F, true);
        HexFxTextureHelper.drawBillboard(TEX_FLASH, ex, ey, ez, flare * 1.25F, alpha * 0.60F, hot, 0, 1, -age * 9.0F, true);
        HexFxTextureHelper.drawBillboard(TEX_GLOW, ex, ey, ez, flare * 1.6F, alpha * 0.40F, outer, 0, 1, age * 4.0F, true);
    }

    private void renderProjectile(EntityHexBlast blast, double[] f, float age, float alpha,
                                  int core, int inner, int outer, int hot) {
        double r = Math.max(0.05F, blast.radius);
        double pulse = 1.0D + 0.10D * Math.sin(age * 1.1D);
        // The tail lengthens with both size and speed. For example, radius 0.5 and speed 0.8 give
        // 1.5 + 2.0 = 3.5.
        double tail = r * 3.0D + blast.speed * 2.5D;

        // Tail: tapered layers trailing behind the flight direction.
        double tx = -f[0] * tail, ty = -f[1] * tail, tz = -f[2] * tail;
        // Both tails narrow to 0.02 and point against the flight direction. The inner one reaches
        // only 70% as far.
        tube(f, 0, 0, 0, tx, ty, tz, r * 0.95D, 0.02D, outer, alpha * 0.28F, age * 0.2D);
        tube(f, 0, 0, 0, tx * 0.7D, ty * 0.7D, tz * 0.7D, r * 0.60D, 0.02D, inner, alpha * 0.45F, -age * 0.3D);

        // Orb: nested spheres, hot centre last.
        sphere(r * 1.30D * pulse, outer, alpha * 0.22F);
        sphere(r * 0.95D * pulse, inner, alpha * 0.40F);
        sphere(r * 0.65D, core, alpha * 0.75F);
        sphere(r * 0.30D, hot, alpha * 0.95F);

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        HexFxTextureHelper.drawBillboard(TEX_GLOW, 0.0D, 0.0D, 0.0D, (float) (r * 4.2D * pulse), alpha * 0.55F, outer, 0, 1, age * 8.0F, true);
        HexFxTextureHelper.drawBillboard(TEX_FLASH, 0.0D, 0.0D, 0.0D, (float) (r * 2.4D), alpha * 0.45F, hot, 0, 1, -age * 12.0F, true);
    }

    /** A TUBE_SIDES-sided tube along f from (x0,y0,z0) radius r0 to (x1,y1,z1) radius r1. */
    private static void tube(double[] f, double x0, double y0, double z0, double x1, double y1, double z1,
                             double r0, double r1, int rgb, float alpha, double twist) {
        // `side` is a unit vector perpendicular to f, and f × side gives a second unit vector
        // perpendicular to both. Together they span the circle at each end of the tube.
        double[] side = perpendicular(f);
        double[] up = cross(f, side);
        Tessellator t = Tessellator.field_78398_a;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        t.func_78382_b();
        // The colour and 0..255 alpha are set once, so every quad of the tube shares them within
        // one draw.
        t.func_78384_a(rgb & 0xFFFFFF, (int) (clamp(alpha, 0.0F, 1.0F) * 255.0F));
        for (int i = 0; i < TUBE_SIDES; i++) {
            // `twist` rotates where the sides start, which spins the tube around its axis between
            // frames.
            double a0 = twist + i * Math.PI * 2.0D / TUBE_SIDES;
            double a1 = twist + (i + 1) * Math.PI * 2.0D / TUBE_SIDES;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            t.func_78377_a(x0 + (side[0] * c0 + up[0] * s0) * r0, y0 + (side[1] * c0 + up[1] * s0) * r0, z0 + (side[2] * c0 + up[2] * s0) * r0);
            t.func_78377_a(x0 + (side[0] * c1 + up[0] * s1) * r0, y0 + (side[1] * c1 + up[1] * s1) * r0, z0 + (side[2] * c1 + up[2] * s1) * r0);
            t.func_78377_a(x1 + (side[0] * c1 + up[0] * s1) * r1, y1 + (side[1] * c1 + up[1] * s1) * r1, z1 + (side[2] * c1 + up[2] * s1) * r1);
            t.func_78377_a(x1 + (side[0] * c0 + up[0] * s0) * r1, y1 + (side[1] * c0 + up[1] * s0) * r1, z1 + (side[2] * c0 + up[2] * s0) * r1);
        }
        t.func_78381_a();
    }

    /** Low-poly sphere of radius r around the origin. */
    private static void sphere(double r, int rgb, float alpha) {
        // 6 latitude bands from pole to pole by 10 longitude slices, giving 60 quads in one draw.
        int stacks = 6;
        int slices = 10;
        Tessellator t = Tessellator.field_78398_a;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        t.func_78382_b();
        t.func_78384_a(rgb & 0xFFFFFF, (int) (clamp(alpha, 0.0F, 1.0F) * 255.0F));
        for (int i = 0; i < stacks; i++) {
            double p0 = Math.PI * i / stacks - Math.PI / 2.0D;
            double p1 = Math.PI * (i + 1) / stacks - Math.PI / 2.0D;
            for (int j = 0; j < slices; j++) {
                double q0 = Math.PI * 2.0D * j / slices;
                double q1 = Math.PI * 2.0D * (j + 1) / slices;
                t.func_78377_a(r * Math.cos(p0) * Math.cos(q0), r * Math.sin(p0), r * Math.cos(p0) * Math.sin(q0));
                t.func_78377_a(r * Math.cos(p0) * Math.cos(q1), r * Math.sin(p0), r * Math.cos(p0) * Math.sin(q1));
                t.func_78377_a(r * Math.cos(p1) * Math.cos(q1), r * Math.sin(p1), r * Math.cos(p1) * Math.sin(q1));
                t.func_78377_a(r * Math.cos(p1) * Math.cos(q0), r * Math.sin(p1), r * Math.cos(p1) * Math.sin(q0));
            }
        }
        t.func_78381_a();
    }

    private static double[] normalize(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 0.0001D) return new double[] {0.0D, 0.0D, 1.0D};
        return new double[] {x / len, y / len, z / len};
    }

    private static double[] perpendicular(double[] f) {
        // Horizontal side vector, or X when the direction is vertical.
        double sx = f[2], sz = -f[0];
        // (fz, 0, −fx) has a zero dot product with f, so it is perpendicular to f. It vanishes
        // only when f points straight up or down.
        double len = Math.sqrt(sx * sx + sz * sz);
        if (len < 0.0001D) return new double[] {1.0D, 0.0D, 0.0D};
        return new double[] {sx / len, 0.0D, sz / len};
    }

    private static double[] cross(double[] a, double[] b) {
        // Standard cross product, a × b.
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Linear blend of each RGB channel, truncated toward zero. Alpha bits are dropped, and t = 0
     * returns the RGB of a.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) + ((((b >> 16) & 255) - ((a >> 16) & 255)) * t));
        int g = (int) (((a >> 8) & 255) + ((((b >> 8) & 255) - ((a >> 8) & 255)) * t));
        int bl = (int) ((a & 255) + (((b & 255) - (a & 255)) * t));
        return (r << 16) | (g << 8) | bl;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }
}
