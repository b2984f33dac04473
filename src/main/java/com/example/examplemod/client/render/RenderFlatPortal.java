/*
 * Draws flat portal blocks through a Forge simple block rendering handler whose render ID register
 * obtains once. In the world, the low bit of metadata sets the orientation, and one sheet is
 * emitted at 0.90 alpha with the block's side-1 icon. Each in-plane neighbour that is a different
 * BlockHexPortalFlat adds a slightly thicker sheet at 0.18 alpha carrying that neighbour's icon.
 * In the inventory, the two Z faces of the same thin slab are drawn.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.BlockHexPortalFlat;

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
 * Renders hex portal blocks as thin double-sided sheets.
 */
@SideOnly(Side.CLIENT)
public class RenderFlatPortal implements ISimpleBlockRenderingHandler {

    /**
     * -1 means not yet registered; register keeps an existing ID, so repeated calls register only
     * one handler.
     */
    public static int RENDER_ID = -1;

    private static final float BASE_ALPHA = 0.90F;
    private static final float BLEND_ALPHA = 0.18F;
    /**
     * Overlay sheets sit 0.002 outside the base sheet on each face so the two do not z-fight.
     */
    private static final double OVERLAY_OFFSET = 0.002;

    public static void register() {
        if (RENDER_ID >= 0) return;
        RENDER_ID = RenderingRegistry.getNextAvailableRenderId();
        RenderingRegistry.registerBlockHandler(new RenderFlatPortal());
    }

    @Override
    public void renderInventoryBlock(Block block, int metadata, int modelId, RenderBlocks renderer) {
        // A call for another model ID draws nothing.
        if (modelId != RENDER_ID) return;
        Tessellator tessellator = Tessellator.field_78398_a;
        IIcon icon = block.func_149691_a(1, metadata);
        if (icon == null) return;

        GL11.glPushMatrix();
        GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        // 0.46875 to 0.53125 is a 1/16-thick slab (7.5/16 to 8.5/16) centred on Z, the same
        // thickness as the world sheet.
        renderer.func_147782_a(0.0D, 0.0D, 0.46875D, 1.0D, 1.0D, 0.53125D);
        tessellator.func_78382_b();
        tessellator.func_78375_b(0.0F, 0.0F, -1.0F);
        renderer.func_147761_c(block, 0.0D, 0.0D, 0.0D, icon);
        tessellator.func_78381_a();
        tessellator.func_78382_b();
        tessellator.func_78375_b(0.0F, 0.0F, 1.0F);
        renderer.func_147734_d(block, 0.0D, 0.0D, 0.0D, icon);
        tessellator.func_78381_a();
        GL11.glPopMatrix();
    }

    @Override
    public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z,
                                    Block block, int modelId, RenderBlocks renderer) {
        if (modelId != RENDER_ID) return false;

        // Only bit 0 is used: 1 puts the sheet in the Y–Z plane, and 0 puts it in the X–Y plane.
        int meta = world.func_72805_g(x, y, z) & 1;
        IIcon baseIcon = block.func_149691_a(1, meta);
        if (baseIcon == null) return false;

        Tessellator t = Tessellator.field_78398_a;
        // One brightness, taken at this block, lights the base sheet and every overlay.
        int brightness = block.func_149677_c(world, x, y, z);
        renderPortalSheet(world, x, y, z, meta, baseIcon, t, brightness, BASE_ALPHA, 0.0D);
        renderBlendOverlays(world, x, y, z, block, meta, t, brightness);
        return true;
    }

    /** Overlays faint sheets with the textures of adjacent portal blocks of a different kind. */
    private void renderBlendOverlays(IBlockAccess world, int x, int y, int z, Block block, int meta,
                                     Tessellator t, int brightness) {
        // Only neighbours in the sheet's plane are checked: meta 1 checks -Y, +Y, -Z and +Z (sides
        // 0–3), and meta 0 checks -Y, +Y, -X and +X (sides 0, 1, 4, 5).
        final int[] sides = meta == 1 ? new int[] {0, 1, 2, 3} : new int[] {0, 1, 4, 5};
        for (int i = 0; i < sides.length; i++) {
            final int side = sides[i];
            final int nx = x + dx(side), ny = y + dy(side), nz = z + dz(side);
            final Block neighbour = world.func_147439_a(nx, ny, nz);
            // A neighbour that is not a portal, or is the same block, is skipped, so a portal
            // surrounded by its own kind draws only its base sheet.
            if (!(neighbour instanceof BlockHexPortalFlat) || neighbour == block) continue;
            final int neighbourMeta = world.func_72805_g(nx, ny, nz) & 1;
            final IIcon neighbourIcon = neighbour.func_149691_a(1, neighbourMeta);
            if (neighbourIcon == null) continue;
            // The overlay uses this block's position and orientation, not the neighbour's, so it
            // covers the whole block; three differing neighbours give three overlays stacked at
            // the same offset.
            renderPortalSheet(world, x, y, z, meta, neighbourIcon, t, brightness, BLEND_ALPHA, OVERLAY_OFFSET);
        }
    }

    private void renderPortalSheet(IBlockAccess world, int x, int y, int z, int meta,
                                   IIcon icon, Tessellator t, int brightness,
                                   float alpha, double overlayOffset) {
        t.func_78380_c(brightness);
        t.func_78369_a(1.0F, 1.0F, 1.0F, alpha);
        final double u0 = icon.func_94209_e(), u1 = icon.func_94212_f();
        final double v0 = icon.func_94206_g(), v1 = icon.func_94210_h();
        // The 0.001 inset at the top and bottom, and at the sheet's side edges, keeps the sheet
        // just inside its cell.
        final double y0 = y + 0.001, y1 = y + 0.999;

        if (meta == 1) {
            final double x0 = x + 0.46875 - overlayOffset;
            final double x1 = x + 0.53125 + overlayOffset;
            final double z0 = z + 0.001, z1 = z + 0.999;
            // The faces at x0 and x1 list their corners in opposite turning order so each faces
            // away from the slab, and u runs along +Z on one and -Z on the other so the texture
            // reads the same from either side.
            t.func_78374_a(x0, y0, z0, u0, v1);
            t.func_78374_a(x0, y0, z1, u1, v1);
            t.func_78374_a(x0, y1, z1, u1, v0);
            t.func_78374_a(x0, y1, z0, u0, v0);
            t.func_78374_a(x1, y0, z1, u0, v1);
            t.func_78374_a(x1, y0, z0, u1, v1);
            t.func_78374_a(x1, y1, z0, u1, v0);
            t.func_78374_a(x1, y1, z1, u0, v0);
        } else {
            final double x0 = x + 0.001, x1 = x + 0.999;
            final double z0 = z + 0.46875 - overlayOffset;
            final double z1 = z + 0.53125 + overlayOffset;
            t.func_78374_a(x1, y0, z0, u0, v1);
            t.func_78374_a(x0, y0, z0, u1, v1);
            t.func_78374_a(x0, y1, z0, u1, v0);
            t.func_78374_a(x1, y1, z0, u0, v0);
            t.func_78374_a(x0, y0, z1, u0, v1);
            t.func_78374_a(x1, y0, z1, u1, v1);
            t.func_78374_a(x1, y1, z1, u1, v0);
            t.func_78374_a(x0, y1, z1, u0, v0);
        }
    }

    /**
     * Offsets follow the side numbering 0 -Y, 1 +Y, 2 -Z, 3 +Z, 4 -X, 5 +X; any other value gives
     * 0.
     */
    private static int dx(int side) { return side == 4 ? -1 : side == 5 ? 1 : 0; }
    private static int dy(int side) { return side == 0 ? -1 : side == 1 ? 1 : 0; }
    private static int dz(int side) { return side == 2 ? -1 : side == 3 ? 1 : 0; }

    @Override public boolean shouldRender3DInInventory(int modelId) { return true; }
    @Override public int getRenderId() { return RENDER_ID; }
}
