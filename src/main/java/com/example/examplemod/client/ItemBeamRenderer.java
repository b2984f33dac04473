/*
 * Draws the beam item while it is held, using untextured coloured square prisms instead of its
 * icon. register looks the item up by name and attaches the renderer only if the item exists.
 * renderItem makes six prism calls in order: an opaque hilt and guard with normal blending, then a
 * white core and two wider, longer, flickering glow shells with additive blending and depth writes
 * off. Every GL change is pushed first and undone in the finally block.
 */
package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/**
 * Energy-beam item renderer: the held item is drawn as a short hilt with a beam of light
 * (white core in a cyan glow) standing out of it.
 */
@SideOnly(Side.CLIENT)
public final class ItemBeamRenderer implements IItemRenderer {

    /** Registry name of the item drawn as an energy beam. */
    private static final String BEAM_ITEM = "hexcolortext:energy_beam";

    /**
     * Lengths are in the item's render space; the glow shells grow from these, to radii 0.099 and
     * 0.162.
     */
    private static final float BEAM_LENGTH = 1.6F;
    private static final float BEAM_RADIUS = 0.045F;
    private static final int HILT_COLOR = 0x2A2A32;
    private static final int GLOW_COLOR = 0x4DD8FF;

    private ItemBeamRenderer() {
    }

    public static void register() {
        Object obj = Item.field_150901_e.func_82594_a(BEAM_ITEM);
        // An unknown name gives no Item, and the item keeps its normal rendering.
        if (obj instanceof Item) {
            MinecraftForgeClient.registerItemRenderer((Item) obj, new ItemBeamRenderer());
        }
    }

    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        // Only held views are taken over; inventory, dropped and other views use the default item
        // drawing.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return false;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            // Texturing is off because the prisms use vertex colour only; culling is off so every
            // face shows whatever its winding.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);

            // Held upright in the hand: the item space's diagonal, as a sword is held.
            GL11.glTranslatef(0.6F, 0.25F, 0.06F);
            // First person alone gets an extra 8 degree tilt about X on top of the 45 degree turn
            // about Z.
            GL11.glRotatef(-45.0F, 0.0F, 0.0F, 1.0F);
            if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                GL11.glRotatef(8.0F, 1.0F, 0.0F, 0.0F);
            }

            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Hilt and guard are drawn first, with normal blending and depth writes still on,
            // before the additive layers.
            prism(-0.28F, 0.0F, 0.055F, HILT_COLOR, 1.0F);
            prism(-0.02F, 0.03F, 0.075F, 0x8A8A96, 1.0F);

            // The sine keeps the flicker between 0.80 and 1.00, and it scales only the two glow
            // alphas.
            float flicker = 0.90F + 0.10F * (float) Math.sin(Minecraft.func_71386_F() / 45.0D);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            // With additive blending and depth writes off, the three overlapping translucent
            // shells all add light instead of hiding one another.
            GL11.glDepthMask(false);
            prism(0.03F, BEAM_LENGTH, BEAM_RADIUS, 0xFFFFFF, 0.95F);
            prism(0.03F, BEAM_LENGTH + 0.04F, BEAM_RADIUS * 2.2F, GLOW_COLOR, 0.45F * flicker);
            prism(0.03F, BEAM_LENGTH + 0.08F, BEAM_RADIUS * 3.6F, GLOW_COLOR, 0.18F * flicker);
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // This runs after the pop, so the current colour is left white for whatever draws
            // next, even if a draw threw.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Square prism along Y from y0 to y1, half width r, with closed ends. */
    private static void prism(float y0, float y1, float r, int rgb, float alpha) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // Alpha is clamped to 1 and scaled to 0..255 with truncation, so 0.45 becomes 114.
        t.func_78384_a(rgb, (int) (Math.min(1.0F, alpha) * 255.0F));
        // Six quads of four vertices: faces at z = -r, z = +r, x = -r and x = +r, then the y1 end
        // and the y0 end.
        t.func_78377_a(-r, y0, -r); t.func_78377_a(r, y0, -r); t.func_78377_a(r, y1, -r); t.func_78377_a(-r, y1, -r);
        t.func_78377_a(-r, y0, r); t.func_78377_a(-r, y1, r); t.func_78377_a(r, y1, r); t.func_78377_a(r, y0, r);
        t.func_78377_a(-r, y0, -r); t.func_78377_a(-r, y1, -r); t.func_78377_a(-r, y1, r); t.func_78377_a(-r, y0, r);
        t.func_78377_a(r, y0, -r); t.func_78377_a(r, y0, r); t.func_78377_a(r, y1, r); t.func_78377_a(r, y1, -r);
        t.func_78377_a(-r, y1, -r); t.func_78377_a(r, y1, -r); t.func_78377_a(r, y1, r); t.func_78377_a(-r, y1, r);
        t.func_78377_a(-r, y0, -r); t.func_78377_a(-r, y0, r); t.func_78377_a(r, y0, r); t.func_78377_a(r, y0, -r);
        t.func_78381_a();
    }
}
