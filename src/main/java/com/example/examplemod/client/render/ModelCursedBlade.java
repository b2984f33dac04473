/*
 * Draws a blade-shaped model straight through the Tessellator in model units. The blade runs
 * toward negative Y with its point at -46.35, the grip and pommel run toward positive Y, and Z is
 * thickness with the front at negative Z. renderBase emits the solid parts: grip, stacked pommel
 * boxes, a crossguard with pointed ends, a crystal at the guard, and a tapering blade with inlaid
 * strips. renderEnergy emits thin strips and a crystal shell just outside those surfaces, with V
 * coordinates shifted by a scroll value so a texture can slide along them. Every helper opens,
 * fills and flushes its own primitive, so calls share no state, and texture binding and transforms
 * are left to the caller.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * Has no fields besides constants, so each call emits the same geometry for the same arguments and
 * one instance can be shared.
 */
@SideOnly(Side.CLIENT)
public class ModelCursedBlade {

    /**
     * Z of the blade's front and back faces, 0.68 apart, which makes the blade thinner than the
     * 0.72-deep grip box.
     */
    private static final float BLADE_Z_FRONT = -0.34F;
    private static final float BLADE_Z_BACK = 0.34F;
    private static final float RIDGE_Z_FRONT = -0.385F;
    private static final float RIDGE_Z_BACK = 0.385F;
    /**
     * Energy strips sit at ±0.435. That is 0.095 outside the blade faces at ±0.34 and outside the
     * inlays at ±0.393, so the overlay never shares a plane with the solid faces beneath it.
     */
    private static final float ENERGY_Z_FRONT = -0.435F;
    private static final float ENERGY_Z_BACK = 0.435F;
    private static final float ORB_Z_FRONT = -0.72F;
    private static final float ORB_Z_BACK = 0.72F;
    /**
     * Z of the two flat energy diamonds across the guard crystal; the crystal's energy shell
     * itself reaches ±1.02 at its centre.
     */
    private static final float ORB_ENERGY_Z_FRONT = -0.86F;
    private static final float ORB_ENERGY_Z_BACK = 0.86F;

    /**
     * Draws the solid model as a fixed sequence of boxes, prisms, wedges and flat faces. Each
     * piece carries its own UV rectangle into one texture, and each is flushed on its own, so
     * reordering the calls does not change the shape.
     */
    public void renderBase() {
        Tessellator t = Tessellator.field_78398_a;

        // Grip core is 0.72 square in X and Z and spans y -6.68 to 6.82, so the collars below and
        // above overlap its ends.
        renderBox(t, -0.36F, -6.68F, -0.36F, 0.36F, 6.82F, 0.36F, 0.00D, 0.73D, 0.16D, 0.98D);

        // Collars wider than the grip (±0.54 and ±0.52) cover each end of it; the lower one
        // reaches -6.92, into the guard blocks drawn further down.
        renderBox(t, -0.54F, -6.92F, -0.54F, 0.54F, -5.74F, 0.54F, 0.18D, 0.73D, 0.30D, 0.90D);
        renderBox(t, -0.52F, 6.36F, -0.52F, 0.52F, 7.15F, 0.52F, 0.18D, 0.73D, 0.30D, 0.90D);

        // Pommel stack: a wide block (±0.82), a narrower neck (±0.48) and a cap (±0.62). Each
        // starts where the previous ends, at 8.34 and 9.80, and the stack tops out at 10.92.
        renderBox(t, -0.82F, 7.0F, -0.82F, 0.82F, 8.34F, 0.82F, 0.20D, 0.73D, 0.36D, 0.92D);
        renderBox(t, -0.48F, 8.34F, -0.48F, 0.48F, 9.80F, 0.48F, 0.38D, 0.73D, 0.52D, 0.92D);

        renderBox(t, -0.62F, 9.80F, -0.62F, 0.62F, 10.92F, 0.62F, 0.54D, 0.73D, 0.70D, 0.92D);

        // Guard centre block, 2.04 wide and 1.40 deep, spanning y -8.55 to -6.02.
        renderBox(t, -1.02F, -8.55F, -0.70F, 1.02F, -6.02F, 0.70F, 0.36D, 0.49D, 0.56D, 0.70D);

        // Two smaller blocks layered through the guard, both thinner in Z than the centre block.
        // One reaches down to -9.72, past the blade base at -8.62.
        renderBox(t, -0.70F, -9.72F, -0.50F, 0.70F, -7.32F, 0.50F, 0.18D, 0.44D, 0.30D, 0.56D);
        renderBox(t, -0.80F, -7.46F, -0.56F, 0.80F, -6.26F, 0.56F, 0.30D, 0.50D, 0.42D, 0.70D);

        // Crystal centred at y -6.86 on the guard, 1.56 tall and wide and 1.72 deep. renderEnergy
        // reuses the same centre so its glow shell wraps this crystal.
        renderCrystalCore(t, 0.0F, -6.86F, 0.78F, 0.78F, 0.86F);

        // Crossbar 11.5 wide and 0.8 tall, from x -5.75 to 5.75; the pointed ends below start
        // exactly at those x values.
        renderBox(t, -5.75F, -7.28F, -0.36F, 5.75F, -6.48F, 0.36F, 0.00D, 0.50D, 0.34D, 0.61D);

        // Each pointed crossbar end is a triangle with its point at x ±7.55, y -6.88, and its base
        // on x ±5.75 from y -7.36 to -6.42, a little taller than the crossbar. The right one is
        // the left mirrored in X with its two base points swapped, since mirroring reverses the
        // winding and the swap restores it.
        renderBladeWedge(t, -7.55F, -6.88F, -5.75F, -7.36F, -5.75F, -6.42F,
                -0.32F, 0.32F, 0.00D, 0.62D, 0.16D, 0.72D);
        renderBladeWedge(t, 7.55F, -6.88F, 5.75F, -6.42F, 5.75F, -7.36F,
                -0.32F, 0.32F, 0.16D, 0.62D, 0.32D, 0.72D);

        // Caps over both crossbar ends, one unit wide and 2.07 tall. Their extent also covers the
        // seam where the pointed ends meet the crossbar.
        renderBox(t, -6.30F, -7.95F, -0.58F, -5.30F, -5.88F, 0.58F, 0.34D, 0.50D, 0.46D, 0.70D);
        renderBox(t, 5.30F, -7.95F, -0.58F, 6.30F, -5.88F, 0.58F, 0.46D, 0.50D, 0.58D, 0.70D);

        // Blade body is a trapezoid prism 1.96 wide at its base (y -8.62), narrowing to 0.72 at y
        // -37.05, with faces at BLADE_Z_FRONT and BLADE_Z_BACK. The point wedge starts on that
        // narrow edge and ends at x 0, y -46.35, so the two pieces share the edge at -37.05.
        renderBladeQuadPrism(t, -0.98F, -8.62F, 0.98F, -8.62F, 0.36F, -37.05F, -0.36F, -37.05F,
                BLADE_Z_FRONT, BLADE_Z_BACK, 0.02D, 0.06D, 0.48D, 0.64D);
        renderBladeWedge(t, -0.36F, -37.05F, 0.36F, -37.05F, 0.00F, -46.35F,
                BLADE_Z_FRONT, BLADE_Z_BACK, 0.50D, 0.06D, 0.72D, 0.34D);

        // Centre inlay on both faces at z ±0.393, 0.053 out from the blade faces so the two never
        // share a plane. It narrows from 0.112 to 0.056 wide, and its tip ends at -45.45, 0.9
        // short of the blade point. The back copies list their vertices in the opposite order, so
        // they are wound the other way.
        renderFaceQuad(t, -0.056F, -9.18F, 0.056F, -9.18F, 0.028F, -36.95F, -0.028F, -36.95F,
                -0.393F, 0.72D, 0.05D, 0.78D, 0.62D, false);
        renderFaceQuad(t, -0.056F, -9.18F, -0.028F, -36.95F, 0.028F, -36.95F, 0.056F, -9.18F,
                0.393F, 0.72D, 0.05D, 0.78D, 0.62D, true);
        renderFaceTriangle(t, -0.028F, -36.95F, 0.028F, -36.95F, 0.00F, -45.45F,
                -0.393F, 0.73D, 0.04D, 0.78D, 0.34D, false);
        renderFaceTriangle(t, -0.028F, -36.95F, 0.00F, -45.45F, 0.028F, -36.95F,
                0.393F, 0.73D, 0.04D, 0.78D, 0.34D, true);

        // Side grooves at z ±0.352, between the blade faces and the centre inlay in depth. Each
        // runs from x ±0.78 to ±0.94 at y -9.30 down to x ±0.32 to ±0.42 at -36.25, narrowing with
        // the blade.
        renderFaceQuad(t, -0.94F, -9.30F, -0.78F, -9.30F, -0.32F, -36.25F, -0.42F, -36.25F,
                -0.352F, 0.79D, 0.05D, 0.84D, 0.62D, false);
        renderFaceQuad(t, 0.78F, -9.30F, 0.94F, -9.30F, 0.42F, -36.25F, 0.32F, -36.25F,
                -0.352F, 0.84D, 0.05D, 0.89D, 0.62D, false);
        renderFaceQuad(t, -0.94F, -9.30F, -0.42F, -36.25F, -0.32F, -36.25F, -0.78F, -9.30F,
                0.352F, 0.79D, 0.05D, 0.84D, 0.62D, true);
        renderFaceQuad(t, 0.78F, -9.30F, 0.32F, -36.25F, 0.42F, -36.25F, 0.94F, -9.30F,
                0.352F, 0.84D, 0.05D, 0.89D, 0.62D, true);
    }

    /**
     * Draws the overlay layer. scroll is added to every V coordinate, so advancing it each frame
     * slides the texture along the strips while the geometry stays fixed.
     */
    public void renderEnergy(float scroll) {
        Tessellator t = Tessellator.field_78398_a;

        // Three phases, at scroll, scroll + 0.27 and scroll + 0.53, keep neighbouring strips on
        // different texture rows at any moment. For example, scroll 0.10 gives 0.10, 0.37 and
        // 0.63.
        float s0 = scroll;
        float s1 = scroll + 0.27F;
        float s2 = scroll + 0.53F;

        // Central strip over the blade inlay, 0.30 wide at -9.55 and narrowing to 0.144 at -36.35,
        // followed by a tip from -36.45 to -44.85 on phase s1. The back pair repeats this at
        // ENERGY_Z_BACK with reversed vertex order.
        renderEnergyQuad(t, -0.15F, -9.55F, 0.15F, -9.55F, 0.072F, -36.35F, -0.072F, -36.35F,
                ENERGY_Z_FRONT, s0, false);
        renderEnergyTip(t, -0.082F, -36.45F, 0.082F, -36.45F, 0.00F, -44.85F,
                ENERGY_Z_FRONT, s1, false);
        renderEnergyQuad(t, -0.15F, -9.55F, -0.072F, -36.35F, 0.072F, -36.35F, 0.15F, -9.55F,
                ENERGY_Z_BACK, s0, true);
        renderEnergyTip(t, -0.082F, -36.45F, 0.00F, -44.85F, 0.082F, -36.45F,
                ENERGY_Z_BACK, s1, true);

        // Two short slanted streaks on the front face only, one on each side of the centre strip
        // between y -10.55 and -17.20, on phases s1 and s2.
        renderEnergyQuad(t, -0.34F, -10.55F, -0.21F, -11.35F, -0.095F, -16.60F, -0.17F, -16.00F,
                ENERGY_Z_FRONT, s1, false);
        renderEnergyQuad(t, 0.21F, -10.95F, 0.34F, -11.75F, 0.17F, -17.20F, 0.095F, -16.60F,
                ENERGY_Z_FRONT, s2, false);

        // Glow shell around the guard crystal, about 18% larger: radii 0.92 and 1.02 against 0.78
        // and 0.86.
        renderEnergyCrystal(t, 0.0F, -6.86F, 0.92F, 0.92F, 1.02F, s2);

        // Strip along the grip at z ±0.395, 0.035 outside the grip box faces, running y -6.15 to
        // 6.20. The back copy gets an extra 0.20 of phase, so the two sides show offset texture
        // rows.
        renderEnergyQuad(t, -0.22F, -6.15F, 0.22F, -6.15F, 0.15F, 6.20F, -0.15F, 6.20F,
                -0.395F, s1, false);
        renderEnergyQuad(t, -0.22F, -6.15F, -0.15F, 6.20F, 0.15F, 6.20F, 0.22F, -6.15F,
                0.395F, s1 + 0.20F, true);
    }

    /**
     * Solid crystal: an octahedron around (cx, cy, 0) plus a 0.48 cube at its centre, each with
     * its own rectangle in the texture. The cube's Z range is fixed at ±0.24 and ignores rz.
     */
    private void renderCrystalCore(Tessellator t, float cx, float cy, float rx, float ry, float rz) {
        renderCrystalOctahedron(t, cx, cy, 0.0F, rx, ry, rz, 0.30D, 0.26D, 0.50D, 0.51D);

        renderBox(t, cx - 0.24F, cy - 0.24F, -0.24F, cx + 0.24F, cy + 0.24F, 0.24F,
                0.46D, 0.28D, 0.54D, 0.42D);
    }

    /**
     * An octahedron shell with radii rx, ry and rz, then two flat diamonds 1.18 times wider in X
     * and Y at ORB_ENERGY_Z_FRONT and ORB_ENERGY_Z_BACK, phased 0.11 and 0.29 ahead of scroll.
     * With renderEnergy's arguments, the diamonds reach 1.0856 from the centre.
     */
    private void renderEnergyCrystal(Tessellator t, float cx, float cy, float rx, float ry, float rz,
                                     float scroll) {
        renderEnergyCrystalOctahedron(t, cx, cy, 0.0F, rx, ry, rz, scroll);

        renderEnergyDiamond(t, cx, cy, rx * 1.18F, ry * 1.18F, ORB_ENERGY_Z_FRONT, scroll + 0.11F, false);
        renderEnergyDiamond(t, cx, cy, rx * 1.18F, ry * 1.18F, ORB_ENERGY_Z_BACK, scroll + 0.29F, true);
    }

    /**
     * Emits eight triangles: four share the apex at cy - ry and four the apex at cy + ry, each
     * spanning two adjacent equator points taken right, front, left and back in turn. For the
     * guard crystal (cy -6.86, rx = ry = 0.78, rz 0.86), the apexes sit at y -7.64 and -6.08 and
     * the equator at x ±0.78, z ±0.86. Every face gets the same UV rectangle.
     */
    private void renderCrystalOctahedron(Tessellator t, float cx, float cy, float cz,
                                         float rx, float ry, float rz,
                                         double u0, double v0, double u1, double v1) {
        float topY = cy - ry;
        float bottomY = cy + ry;
        float leftX = cx - rx;
        float rightX = cx + rx;
        float frontZ = cz - rz;
        float backZ = cz + rz;

        renderTriangle3D(t, cx, topY, cz, rightX, cy, cz, cx, cy, frontZ, u0, v0, u1, v1);
        renderTriangle3D(t, cx, topY, cz, cx, cy, frontZ, leftX, cy, cz, u0, v0, u1, v1);
        renderTriangle3D(t, cx, topY, cz, leftX, cy, cz, cx, cy, backZ, u0, v0, u1, v1);
        renderTriangle3D(t, cx, topY, cz, cx, cy, backZ, rightX, cy, cz, u0, v0, u1, v1);

        renderTriangle3D(t, cx, bottomY, cz, cx, cy, frontZ, rightX, cy, cz, u0, v0, u1, v1);
        renderTriangle3D(t, cx, bottomY, cz, leftX, cy, cz, cx, cy, frontZ, u0, v0, u1, v1);
        renderTriangle3D(t, cx, bottomY, cz, cx, cy, backZ, leftX, cy, cz, u0, v0, u1, v1);
        renderTriangle3D(t, cx, bottomY, cz, rightX, cy, cz, cx, cy, backZ, u0, v0, u1, v1);
    }

    /**
     * Same eight faces and vertex order as renderCrystalOctahedron, but every triangle spans U
     * 0.08 to 0.92 and V from scroll to scroll + 0.75, so the texture moves with scroll.
     */
    private void renderEnergyCrystalOctahedron(Tessellator t, float cx, float cy, float cz,
                                               float rx, float ry, float rz,
                                               float scroll) {
        float topY = cy - ry;
        float bottomY = cy + ry;
        float leftX = cx - rx;
        float rightX = cx + rx;
        float frontZ = cz - rz;
        float backZ = cz + rz;
        double v0 = scroll;
        double v1 = scroll + 0.75D;

        renderEnergyTriangle3D(t, cx, topY, cz, rightX, cy, cz, cx, cy, frontZ, v0, v1);
        renderEnergyTriangle3D(t, cx, topY, cz, cx, cy, frontZ, leftX, cy, cz, v0, v1);
        renderEnergyTriangle3D(t, cx, topY, cz, leftX, cy, cz, cx, cy, backZ, v0, v1);
        renderEnergyTriangle3D(t, cx, topY, cz, cx, cy, backZ, rightX, cy, cz, v0, v1);

        renderEnergyTriangle3D(t, cx, bottomY, cz, cx, cy, frontZ, rightX, cy, cz, v0, v1);
        renderEnergyTriangle3D(t, cx, bottomY, cz, leftX, cy, cz, cx, cy, frontZ, v0, v1);
        renderEnergyTriangle3D(t, cx, bottomY, cz, cx, cy, backZ, leftX, cy, cz, v0, v1);
        renderEnergyTriangle3D(t, cx, bottomY, cz, rightX, cy, cz, cx, cy, backZ, v0, v1);
    }

    /**
     * One textured triangle. The first vertex takes the top centre of the UV rectangle and the
     * other two take its bottom corners, so callers pass the apex first.
     */
    private void renderTriangle3D(Tessellator t, float x0, float y0, float z0,
                                  float x1, float y1, float z1,
                                  float x2, float y2, float z2,
                                  double u0, double v0, double u1, double v1) {
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, z0, (u0 + u1) * 0.5D, v0);
        t.func_78374_a(x1, y1, z1, u1, v1);
        t.func_78374_a(x2, y2, z2, u0, v1);
        t.func_78381_a();
    }

    /**
     * Works like renderTriangle3D, with U fixed at 0.08 to 0.92 and the apex at U 0.50, V v0.
     */
    private void renderEnergyTriangle3D(Tessellator t, float x0, float y0, float z0,
                                        float x1, float y1, float z1,
                                        float x2, float y2, float z2,
                                        double v0, double v1) {
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, z0, 0.50D, v0);
        t.func_78374_a(x1, y1, z1, 0.92D, v1);
        t.func_78374_a(x2, y2, z2, 0.08D, v1);
        t.func_78381_a();
    }

    private void renderDiamondPrism(Tessellator t, float cx, float cy, float rx, float ry,
                                    float zFront, float zBack,
                                    double u0, double v0, double u1, double v1) {
        renderFaceQuad(t, cx, cy - ry, cx + rx, cy, cx, cy + ry, cx - rx, cy,
                zFront, u0, v0, u1, v1, false);
        renderFaceQuad(t, cx, cy - ry, cx - rx, cy, cx, cy + ry, cx + rx, cy,
                zBack, u0, v0, u1, v1, true);

        renderEdgeQuad(t, cx, cy - ry, zFront, cx + rx, cy, zFront, cx + rx, cy, zBack, cx, cy - ry, zBack);
        renderEdgeQuad(t, cx + rx, cy, zFront, cx, cy + ry, zFront, cx, cy + ry, zBack, cx + rx, cy, zBack);
        renderEdgeQuad(t, cx, cy + ry, zFront, cx - rx, cy, zFront, cx - rx, cy, zBack, cx, cy + ry, zBack);
        renderEdgeQuad(t, cx - rx, cy, zFront, cx, cy - ry, zFront, cx, cy - ry, zBack, cx - rx, cy, zBack);
    }

    /**
     * Flat four-point diamond at depth z. The top vertex is at V scroll + 0.85 and the bottom at V
     * scroll; the sides sit at scroll + 0.42 with U 0.04 and 0.96. The back copy swaps the two
     * side vertices, reversing the winding, and flips the normal's sign.
     */
    private void renderEnergyDiamond(Tessellator t, float cx, float cy, float rx, float ry,
                                     float z, float scroll, boolean back) {
        double v0 = scroll;
        double v1 = scroll + 0.85D;

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, back ? -1.0F : 1.0F);
        if (back) {
            t.func_78374_a(cx, cy - ry, z, 0.50D, v1);
            t.func_78374_a(cx - rx, cy, z, 0.04D, v0 + 0.42D);
            t.func_78374_a(cx, cy + ry, z, 0.50D, v0);
            t.func_78374_a(cx + rx, cy, z, 0.96D, v0 + 0.42D);
        } else {
            t.func_78374_a(cx, cy - ry, z, 0.50D, v1);
            t.func_78374_a(cx + rx, cy, z, 0.96D, v0 + 0.42D);
            t.func_78374_a(cx, cy + ry, z, 0.50D, v0);
            t.func_78374_a(cx - rx, cy, z, 0.04D, v0 + 0.42D);
        }
        t.func_78381_a();
    }

    private void renderFacetedBladeSection(Tessellator t, float startHalf, float y0,
                                           float endHalf, float y1,
                                           double u0, double v0, double u1, double v1) {
        double midU = (u0 + u1) * 0.5D;
        renderQuad3D(t, -startHalf, y0, BLADE_Z_FRONT, 0.0F, y0, RIDGE_Z_FRONT,
                0.0F, y1, RIDGE_Z_FRONT, -endHalf, y1, BLADE_Z_FRONT,
                u0, v1, midU, v0, 0.0F, 0.0F, -1.0F);
        renderQuad3D(t, 0.0F, y0, RIDGE_Z_FRONT, startHalf, y0, BLADE_Z_FRONT,
                endHalf, y1, BLADE_Z_FRONT, 0.0F, y1, RIDGE_Z_FRONT,
                midU, v1, u1, v0, 0.0F, 0.0F, -1.0F);

        renderQuad3D(t, -startHalf, y0, BLADE_Z_BACK, -endHalf, y1, BLADE_Z_BACK,
                0.0F, y1, RIDGE_Z_BACK, 0.0F, y0, RIDGE_Z_BACK,
                u0, v1, midU, v0, 0.0F, 0.0F, 1.0F);
        renderQuad3D(t, 0.0F, y0, RIDGE_Z_BACK, 0.0F, y1, RIDGE_Z_BACK,
                endHalf, y1, BLADE_Z_BACK, startHalf, y0, BLADE_Z_BACK,
                midU, v1, u1, v0, 0.0F, 0.0F, 1.0F);

        renderQuad3D(t, -startHalf, y0, BLADE_Z_FRONT, -endHalf, y1, BLADE_Z_FRONT,
                -endHalf, y1, BLADE_Z_BACK, -startHalf, y0, BLADE_Z_BACK,
                0.78D, 0.65D, 0.90D, 0.96D, -1.0F, 0.0F, 0.0F);
        renderQuad3D(t, startHalf, y0, BLADE_Z_BACK, endHalf, y1, BLADE_Z_BACK,
                endHalf, y1, BLADE_Z_FRONT, startHalf, y0, BLADE_Z_FRONT,
                0.78D, 0.65D, 0.90D, 0.96D, 1.0F, 0.0F, 0.0F);
    }

    private void renderFacetedBladeTip(Tessellator t, float baseHalf, float y0,
                                       float tipX, float tipY,
                                       double u0, double v0, double u1, double v1) {
        double midU = (u0 + u1) * 0.5D;
        renderTriangleTextured(t, -baseHalf, y0, BLADE_Z_FRONT, 0.0F, y0, RIDGE_Z_FRONT,
                tipX, tipY, RIDGE_Z_FRONT, u0, v1, midU, v1, midU, v0, 0.0F, 0.0F, -1.0F);
        renderTriangleTextured(t, 0.0F, y0, RIDGE_Z_FRONT, baseHalf, y0, BLADE_Z_FRONT,
                tipX, tipY, RIDGE_Z_FRONT, midU, v1, u1, v1, midU, v0, 0.0F, 0.0F, -1.0F);
        renderTriangleTextured(t, -baseHalf, y0, BLADE_Z_BACK, tipX, tipY, RIDGE_Z_BACK,
                0.0F, y0, RIDGE_Z_BACK, u0, v1, midU, v0, midU, v1, 0.0F, 0.0F, 1.0F);
        renderTriangleTextured(t, 0.0F, y0, RIDGE_Z_BACK, tipX, tipY, RIDGE_Z_BACK,
                baseHalf, y0, BLADE_Z_BACK, midU, v1, midU, v0, u1, v1, 0.0F, 0.0F, 1.0F);

        renderQuad3D(t, -baseHalf, y0, BLADE_Z_FRONT, tipX, tipY, RIDGE_Z_FRONT,
                tipX, tipY, RIDGE_Z_BACK, -baseHalf, y0, BLADE_Z_BACK,
                0.78D, 0.65D, 0.90D, 0.96D, -1.0F, 0.0F, 0.0F);
        renderQuad3D(t, baseHalf, y0, BLADE_Z_BACK, tipX, tipY, RIDGE_Z_BACK,
                tipX, tipY, RIDGE_Z_FRONT, baseHalf, y0, BLADE_Z_FRONT,
                0.78D, 0.65D, 0.90D, 0.96D, 1.0F, 0.0F, 0.0F);
    }

    private void renderQuad3D(Tessellator t, float x0, float y0, float z0,
                              float x1, float y1, float z1,
                              float x2, float y2, float z2,
                              float x3, float y3, float z3,
                              double u0, double v0, double u1, double v1,
                              float nx, float ny, float nz) {
        t.func_78382_b();
        t.func_78375_b(nx, ny, nz);
        t.func_78374_a(x0, y0, z0, u0, v0);
        t.func_78374_a(x1, y1, z1, u1, v0);
        t.func_78374_a(x2, y2, z2, u1, v1);
        t.func_78374_a(x3, y3, z3, u0, v1);
        t.func_78381_a();
    }

    private void renderTriangleTextured(Tessellator t, float x0, float y0, float z0,
                                        float x1, float y1, float z1,
                                        float x2, float y2, float z2,
                                        double u0, double v0, double u1, double v1,
                                        double u2, double v2,
                                        float nx, float ny, float nz) {
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(nx, ny, nz);
        t.func_78374_a(x0, y0, z0, u0, v0);
        t.func_78374_a(x1, y1, z1, u1, v1);
        t.func_78374_a(x2, y2, z2, u2, v2);
        t.func_78381_a();
    }

    /**
     * Extrudes a four-cornered outline between zFront and zBack into both faces plus four side
     * walls. Points are given left-near, right-near, right-far, left-far; the back face lists them
     * in the opposite turn. The walls cover the left side, right side, near end and far end.
     */
    private void renderBladeQuadPrism(Tessellator t, float xl0, float y0, float xr0, float yr0,
                                      float xr1, float yr1, float xl1, float yl1,
                                      float zFront, float zBack,
                                      double u0, double v0, double u1, double v1) {
        renderFaceQuad(t, xl0, y0, xr0, yr0, xr1, yr1, xl1, yl1,
                zFront, u0, v0, u1, v1, false);
        renderFaceQuad(t, xl0, y0, xl1, yl1, xr1, yr1, xr0, yr0,
                zBack, u0, v0, u1, v1, true);

        renderEdgeQuad(t, xl0, y0, zFront, xl1, yl1, zFront, xl1, yl1, zBack, xl0, y0, zBack);
        renderEdgeQuad(t, xr0, yr0, zBack, xr1, yr1, zBack, xr1, yr1, zFront, xr0, yr0, zFront);
        renderEdgeQuad(t, xl0, y0, zBack, xr0, yr0, zBack, xr0, yr0, zFront, xl0, y0, zFront);
        renderEdgeQuad(t, xl1, yl1, zFront, xr1, yr1, zFront, xr1, yr1, zBack, xl1, yl1, zBack);
    }

    /**
     * Extrudes a triangle between zFront and zBack into both faces and three walls, one per
     * triangle edge. The back face swaps the last two points to reverse the winding.
     */
    private void renderBladeWedge(Tessellator t, float x0, float y0, float x1, float y1,
                                  float xt, float yt, float zFront, float zBack,
                                  double u0, double v0, double u1, double v1) {
        renderFaceTriangle(t, x0, y0, x1, y1, xt, yt, zFront, u0, v0, u1, v1, false);
        renderFaceTriangle(t, x0, y0, xt, yt, x1, y1, zBack, u0, v0, u1, v1, true);

        renderEdgeQuad(t, x0, y0, zFront, xt, yt, zFront, xt, yt, zBack, x0, y0, zBack);
        renderEdgeQuad(t, x1, y1, zBack, xt, yt, zBack, xt, yt, zFront, x1, y1, zFront);
        renderEdgeQuad(t, x0, y0, zBack, x1, y1, zBack, x1, y1, zFront, x0, y0, zFront);
    }

    /**
     * Flat triangle at depth z. The first two points get the bottom corners of the UV rectangle
     * and the third gets the top centre. back only flips the normal's sign; the winding comes from
     * the order the caller passes.
     */
    private void renderFaceTriangle(Tessellator t, float x0, float y0, float x1, float y1,
                                    float xt, float yt, float z,
                                    double u0, double v0, double u1, double v1, boolean back) {
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(0.0F, 0.0F, back ? 1.0F : -1.0F);
        t.func_78374_a(x0, y0, z, u0, v1);
        t.func_78374_a(x1, y1, z, u1, v1);
        t.func_78374_a(xt, yt, z, (u0 + u1) * 0.5D, v0);
        t.func_78381_a();
    }

    /**
     * Flat quad at depth z. The first two points take V v1 and the last two take V v0, with U u0,
     * u1, u1, u0 in turn. For the blade body, this puts v1 = 0.64 at the wide base and v0 = 0.06
     * at the narrow end.
     */
    private void renderFaceQuad(Tessellator t, float x0, float y0, float x1, float y1,
                                float x2, float y2, float x3, float y3, float z,
                                double u0, double v0, double u1, double v1, boolean back) {
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, back ? 1.0F : -1.0F);
        t.func_78374_a(x0, y0, z, u0, v1);
        t.func_78374_a(x1, y1, z, u1, v1);
        t.func_78374_a(x2, y2, z, u1, v0);
        t.func_78374_a(x3, y3, z, u0, v0);
        t.func_78381_a();
    }

    /**
     * Triangle at the end of an energy strip. The two base points sit at U 0.28 and 0.72 with V
     * scroll, and the point sits at U 0.50 with V scroll + 0.55.
     */
    private void renderEnergyTip(Tessellator t, float x0, float y0, float x1, float y1,
                                 float xt, float yt, float z, float scroll, boolean back) {
        double v0 = scroll;
        double v1 = scroll + 0.55D;
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(0.0F, 0.0F, back ? -1.0F : 1.0F);
        t.func_78374_a(x0, y0, z, 0.28D, v0);
        t.func_78374_a(x1, y1, z, 0.72D, v0);
        t.func_78374_a(xt, yt, z, 0.50D, v1);
        t.func_78381_a();
    }

    /**
     * Energy quad over the full U range. The first two points get V scroll + 1.15 and the last two
     * get V scroll, so scroll 0.10 spans V 0.10 to 1.25, more than one texture height.
     */
    private void renderEnergyQuad(Tessellator t, float x0, float y0, float x1, float y1,
                                  float x2, float y2, float x3, float y3, float z,
                                  float scroll, boolean back) {
        double u0 = 0.0D;
        double u1 = 1.0D;
        double v0 = scroll;
        double v1 = scroll + 1.15D;
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, back ? -1.0F : 1.0F);
        t.func_78374_a(x0, y0, z, u0, v1);
        t.func_78374_a(x1, y1, z, u1, v1);
        t.func_78374_a(x2, y2, z, u1, v0);
        t.func_78374_a(x3, y3, z, u0, v0);
        t.func_78381_a();
    }

    /**
     * Axis-aligned box from (x0,y0,z0) to (x1,y1,z1), drawn as six separately flushed quads that
     * all use the same UV rectangle, so every face shows the whole region. Every caller passes the
     * smaller corner first; swapping the corners on one axis would mirror the box and reverse
     * every face's winding.
     */
    private void renderBox(Tessellator t, float x0, float y0, float z0,
                           float x1, float y1, float z1,
                           double u0, double v0, double u1, double v1) {
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, z0, u0, v1);
        t.func_78374_a(x1, y0, z0, u1, v1);
        t.func_78374_a(x1, y1, z0, u1, v0);
        t.func_78374_a(x0, y1, z0, u0, v0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(x0, y0, z1, u0, v1);
        t.func_78374_a(x0, y1, z1, u0, v0);
        t.func_78374_a(x1, y1, z1, u1, v0);
        t.func_78374_a(x1, y0, z1, u1, v1);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(x0, y0, z1, u0, v1);
        t.func_78374_a(x0, y0, z0, u1, v1);
        t.func_78374_a(x0, y1, z0, u1, v0);
        t.func_78374_a(x0, y1, z1, u0, v0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(x1, y0, z0, u0, v1);
        t.func_78374_a(x1, y0, z1, u1, v1);
        t.func_78374_a(x1, y1, z1, u1, v0);
        t.func_78374_a(x1, y1, z0, u0, v0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(x0, y0, z1, u0, v1);
        t.func_78374_a(x1, y0, z1, u1, v1);
        t.func_78374_a(x1, y0, z0, u1, v0);
        t.func_78374_a(x0, y0, z0, u0, v0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(x0, y1, z0, u0, v1);
        t.func_78374_a(x1, y1, z0, u1, v1);
        t.func_78374_a(x1, y1, z1, u1, v0);
        t.func_78374_a(x0, y1, z1, u0, v0);
        t.func_78381_a();
    }

    /**
     * Side wall between four given corners, always textured with the fixed rectangle U 0.78 to
     * 0.90, V 0.65 to 0.96. This gives every wall of the wedges and prisms the same strip of the
     * texture.
     */
    private void renderEdgeQuad(Tessellator t, float ax, float ay, float az,
                                float bx, float by, float bz,
                                float cx, float cy, float cz,
                                float dx, float dy, float dz) {
        t.func_78382_b();
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(ax, ay, az, 0.78D, 0.65D);
        t.func_78374_a(bx, by, bz, 0.90D, 0.65D);
        t.func_78374_a(cx, cy, cz, 0.90D, 0.96D);
        t.func_78374_a(dx, dy, dz, 0.78D, 0.96D);
        t.func_78381_a();
    }
}
