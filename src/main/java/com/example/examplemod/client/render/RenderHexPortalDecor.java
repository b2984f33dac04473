/*
 * Draws hex portal decor blocks through a rendering handler that register() installs once under
 * RENDER_ID. In the world, it sets one brightness and a translucent colour on the tessellator,
 * then has face() emit each side the block allows in both windings. In the inventory, each side is
 * its own batch around the origin. The dx/dy/dz helpers turn a side index into the neighbour
 * offset used for the visibility check and for normals.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;
import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

import org.lwjgl.opengl.GL11;

/**
 * Renders hex portal decor blocks as translucent cubes. Faces between two decor blocks of the
 * same kind are skipped (the block says so), and every shown face is double-sided so the portal
 * stays visible from inside it.
 */
@SideOnly(Side.CLIENT)
public class RenderHexPortalDecor implements ISimpleBlockRenderingHandler {

    /**
     * Stays -1 until register() assigns an id; both render methods draw nothing unless the modelId
     * they receive equals it.
     */
    public static int RENDER_ID = -1;

    private static final float FACE_ALPHA = 0.82F;

    public static void register() {
        // Makes repeated calls harmless; without it each call would take a new id and register
        // another handler.
        if (RENDER_ID >= 0) return;
        RENDER_ID = RenderingRegistry.getNextAvailableRenderId();
        RenderingRegistry.registerBlockHandler(new RenderHexPortalDecor());
    }

    @Override
    public void renderInventoryBlock(Block block, int metadata, int modelId, RenderBlocks renderer) {
        if (modelId != RENDER_ID) return;
        Tessellator t = Tessellator.field_78398_a;
        GL11.glPushMatrix();
        // Centres the 0..1 cube on the origin for the inventory view.
        GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        for (int side = 0; side < 6; side++) {
            IIcon icon = block.func_149691_a(side, metadata);
            if (icon == null) continue;
            t.func_78382_b();
            t.func_78375_b(dx(side), dy(side), dz(side));
            face(t, side, 0.0D, 0.0D, 0.0D, icon, false);
            t.func_78381_a();
        }
        GL11.glPopMatrix();
    }

    @Override
    public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z,
                                    Block block, int modelId, RenderBlocks renderer) {
        if (modelId != RENDER_ID) return false;

        int meta = world.func_72805_g(x, y, z);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78380_c(block.func_149677_c(world, x, y, z));
        t.func_78369_a(1.0F, 1.0F, 1.0F, FACE_ALPHA);

        boolean drawn = false;
        for (int side = 0; side < 6; side++) {
            // The check is asked at the neighbour's position, e.g. side 1 tests (x, y + 1, z); a
            // hidden side is skipped for both windings.
            if (!block.func_149646_a(world, x + dx(side), y + dy(side), z + dz(side), side)) continue;
            IIcon icon = block.func_149691_a(side, meta);
            if (icon == null) continue;
            face(t, side, x, y, z, icon, false);
            face(t, side, x, y, z, icon, true);
            drawn = true;
        }
        // False when every side was hidden or had no icon, so nothing was added for this block.
        return drawn;
    }

    /** One face of the unit cube at (x, y, z); inward = the same quad wound the other way. */
    private static void face(Tessellator t, int side, double x, double y, double z, IIcon icon, boolean inward) {
        double u0 = icon.func_94209_e(), u1 = icon.func_94212_f();
        double v0 = icon.func_94206_g(), v1 = icon.func_94210_h();
        double x0 = x, x1 = x + 1.0D, y0 = y, y1 = y + 1.0D, z0 = z, z1 = z + 1.0D;
        double[][] q;
        // Sides 0 to 5 are bottom, top, z0, z1, x0, x1, matching dx/dy/dz; any other value falls
        // to the x1 face. Each row holds x, y, z, u, v.
        switch (side) {
            case 0: q = new double[][] {{x0, y0, z1, u0, v1}, {x0, y0, z0, u0, v0}, {x1, y0, z0, u1, v0}, {x1, y0, z1, u1, v1}}; break;
            case 1: q = new double[][] {{x1, y1, z1, u1, v1}, {x1, y1, z0, u1, v0}, {x0, y1, z0, u0, v0}, {x0, y1, z1, u0, v1}}; break;
            case 2: q = new double[][] {{x0, y1, z0, u1, v0}, {x1, y1, z0, u0, v0}, {x1, y0, z0, u0, v1}, {x0, y0, z0, u1, v1}}; break;
            case 3: q = new double[][] {{x0, y1, z1, u0, v0}, {x0, y0, z1, u0, v1}, {x1, y0, z1, u1, v1}, {x1, y1, z1, u1, v0}}; break;
            case 4: q = new double[][] {{x0, y1, z1, u1, v0}, {x0, y1, z0, u0, v0}, {x0, y0, z0, u0, v1}, {x0, y0, z1, u1, v1}}; break;
            default: q = new double[][] {{x1, y0, z1, u0, v1}, {x1, y0, z0, u1, v1}, {x1, y1, z0, u1, v0}, {x1, y1, z1, u0, v0}}; break;
        }
        for (int i = 0; i < 4; i++) {
            // Inward reads the rows in the order 3, 2, 1, 0, so for side 0 the quad starts at (x1,
            // y0, z1) and faces up into the cube.
            double[] p = q[inward ? 3 - i : i];
            t.func_78374_a(p[0], p[1], p[2], p[3], p[4]);
        }
    }

    private static int dx(int side) { return side == 4 ? -1 : side == 5 ? 1 : 0; }
    private static int dy(int side) { return side == 0 ? -1 : side == 1 ? 1 : 0; }
    private static int dz(int side) { return side == 2 ? -1 : side == 3 ? 1 : 0; }

    @Override public boolean shouldRender3DInInventory(int modelId) { return true; }
    @Override public int getRenderId() { return RENDER_ID; }
}
