/*
 * Replaces the item's flat sprite with a textured cube wrapped in two additive glow shells, in
 * entity, held and inventory views. register installs one instance through Forge. renderItem
 * scales and sets blending, then draws the stack's icon from the bound atlas on all six faces, or
 * a plain cyan cube when there is no icon or texture manager. renderGlow then adds a
 * colour-cycling shell 10% larger and a faint white shell 6% beyond that. The matrix and
 * attributes are pushed and popped around each call, so the glow's state changes do not leak out.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/**
 * Renders the Cursed Diamond Food as a small diamond block: its icon on the six faces of a cube,
 * wrapped in a pulsing cyan-to-violet glow (the colours of its tooltip).
 */
@SideOnly(Side.CLIENT)
public class ItemCursedDiamondFoodRenderer implements IItemRenderer {

    /**
     * Scale of the unit cube: drawCube gets half size 0.5, so the cube edges end up 0.72 long.
     */
    private static final float CUBE_SIZE = 0.72F;
    /**
     * Scale of the glow shell relative to the cube.
     */
    private static final float GLOW_GROW = 1.10F;
    private static final int GLOW_COLOR_A = 0x63F7FF;
    private static final int GLOW_COLOR_B = 0xA98BFF;

    public static void register(Item item) {
        // A null item registers nothing.
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new ItemCursedDiamondFoodRenderer());
        }
    }

    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        // Any other render type returns false here.
        return type == ItemRenderType.ENTITY || type == ItemRenderType.EQUIPPED
                || type == ItemRenderType.EQUIPPED_FIRST_PERSON || type == ItemRenderType.INVENTORY;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        // Drawn like a block item in every view.
        return true;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        Minecraft mc = Minecraft.func_71410_x();
        IIcon icon = stack == null ? null : stack.func_77954_c();

        GL11.glPushMatrix();
        // Texture and colour-buffer bits are saved as well, since the icon path binds the atlas
        // and the glow changes blending and depth writes.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            // Held views get a 0..1 block space, inventory and dropped items a centred one.
            if (type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                // The cube is centred on the origin, so held views shift it to the middle of their
                // 0..1 block space.
                GL11.glTranslatef(0.5F, 0.5F, 0.5F);
            }
            GL11.glScalef(CUBE_SIZE, CUBE_SIZE, CUBE_SIZE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            // The icon's atlas UVs are used on every face, so each face shows the whole sprite.
            if (icon != null && mc != null && mc.func_110434_K() != null) {
                mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                drawCube(0.5D, icon.func_94209_e(), icon.func_94212_f(), icon.func_94206_g(), icon.func_94210_h());
            } else {
                // Without a texture, a plain cyan cube is drawn so the item never vanishes.
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                setColor(GLOW_COLOR_A, 1.0F);
                drawCube(0.5D, 0.0D, 1.0D, 0.0D, 1.0D);
            }

            // The glow is drawn after the cube so it blends over it.
            renderGlow();
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void renderGlow() {
        long ms = Minecraft.func_71386_F();
        // wave cycles 0..1 over about 2.6 s (2π × 420 ms) to blend cyan into violet; alpha swings
        // between 0.10 and 0.34 on a faster, shifted period.
        float wave = 0.5F + 0.5F * (float) Math.sin(ms / 420.0D);
        float alpha = 0.22F + 0.12F * (float) Math.sin(ms / 260.0D + 1.3D);

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        // Additive blending so the shells brighten whatever is behind them.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        // Depth writes are off so the translucent shells do not hide each other; they are turned
        // back on below, and renderItem's attribute pop restores them as well.
        GL11.glDepthMask(false);
        setColor(mix(GLOW_COLOR_A, GLOW_COLOR_B, wave), alpha);
        // Inner shell of half size 0.55.
        drawCube(0.5D * GLOW_GROW, 0.0D, 1.0D, 0.0D, 1.0D);
        setColor(0xFFFFFF, alpha * 0.35F);
        // Outer shell of half size 0.5 × 1.10 × 1.06 ≈ 0.583.
        drawCube(0.5D * GLOW_GROW * 1.06D, 0.0D, 1.0D, 0.0D, 1.0D);
        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Cube of half size h around the origin, the same UV rectangle on every face. */
    private static void drawCube(double h, double u0, double u1, double v0, double v1) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // Each face sets its normal before its four vertices, so the cube is lit face by face like
        // a block.
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(-h, -h, h, u0, v1);
        t.func_78374_a(-h, -h, -h, u0, v0);
        t.func_78374_a(h, -h, -h, u1, v0);
        t.func_78374_a(h, -h, h, u1, v1);
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(h, h, h, u1, v1);
        t.func_78374_a(h, h, -h, u1, v0);
        t.func_78374_a(-h, h, -h, u0, v0);
        t.func_78374_a(-h, h, h, u0, v1);
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(-h, h, -h, u1, v0);
        t.func_78374_a(h, h, -h, u0, v0);
        t.func_78374_a(h, -h, -h, u0, v1);
        t.func_78374_a(-h, -h, -h, u1, v1);
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(-h, h, h, u0, v0);
        t.func_78374_a(-h, -h, h, u0, v1);
        t.func_78374_a(h, -h, h, u1, v1);
        t.func_78374_a(h, h, h, u1, v0);
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(-h, h, h, u1, v0);
        t.func_78374_a(-h, h, -h, u0, v0);
        t.func_78374_a(-h, -h, -h, u0, v1);
        t.func_78374_a(-h, -h, h, u1, v1);
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(h, -h, h, u0, v1);
        t.func_78374_a(h, -h, -h, u1, v1);
        t.func_78374_a(h, h, -h, u1, v0);
        t.func_78374_a(h, h, h, u0, v0);
        t.func_78381_a();
    }

    private static int mix(int a, int b, float t) {
        // Linear mix of each channel, where t 0 gives a and t 1 gives b; e.g. the red channel
        // halfway from 0x63 to 0xA9 is 0x63 + 0x46 × 0.5 = 0x86.
        int r = (int) (((a >> 16) & 255) + ((((b >> 16) & 255) - ((a >> 16) & 255)) * t));
        int g = (int) (((a >> 8) & 255) + ((((b >> 8) & 255) - ((a >> 8) & 255)) * t));
        int bl = (int) ((a & 255) + (((b & 255) - (a & 255)) * t));
        return (r << 16) | (g << 8) | bl;
    }

    private static void setColor(int rgb, float alpha) {
        // Alpha is clamped to 0..1 before use.
        GL11.glColor4f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F,
                alpha < 0.0F ? 0.0F : (alpha > 1.0F ? 1.0F : alpha));
    }
}
