/*
 * Draws the held katana in first and third person as a 3D model; every other render type is left
 * to default item rendering. `renderItem` saves the matrix and GL attributes, switches to
 * untextured, unlit, blended drawing, and then picks one of five hand transforms from the render
 * type and the flags in `HexTwoSwordRenderHooks`. It draws the hilt and blade in flat dark
 * colours, then adds two additive, flickering flame shells of the blade coloured by
 * `WeaponHakiHelper.getMode`. The flicker is driven by world time, or by system time when no world
 * is loaded.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.HexTwoSwordRenderHooks;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/**
 * Renders the held Blackblaze Katana as its 3D model: a black blade wrapped in flame whose
 * colour follows the weapon's Haki mode (the colours of BlackblazeKatanaParticleHandler).
 */
@SideOnly(Side.CLIENT)
public class RenderBlackblazeKatana implements IItemRenderer {

    /**
     * These pose offsets are applied after `RENDER_SCALE`, so they count in scaled pixels.
     */
    private static final float THIRD_PERSON_X = -3.6F;
    private static final float THIRD_PERSON_Y = 1.6F;
    private static final float THIRD_PERSON_Z = -2.6F;
    private static final float FIRST_PERSON_X = 5.6F;
    private static final float FIRST_PERSON_Y = 2.7F;
    private static final float FIRST_PERSON_Z = -4.6F;
    private static final float RENDER_SCALE = 0.24F;

    // The model is in block units (1/16 per pixel); the poses above work in pixels.
    private static final float MODEL_TO_PIXELS = 16.0F;
    // Lower end of the handle (model pixel y 14.2) sits at the hand.
    private static final float HANDLE_BOTTOM_Y = 14.2F * ModelBlackblazeKatana.MODEL_UNIT;

    private static final int HILT_COLOR = 0x1C1414;
    private static final int BLADE_COLOR = 0x120606;

    private final ModelBlackblazeKatana model = new ModelBlackblazeKatana();

    /**
     * A null item is skipped without registering anything.
     */
    public static void register(Item item) {
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new RenderBlackblazeKatana());
        }
    }

    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        // Only the two held types are handled, so entity, inventory and other views keep the
        // item's normal rendering.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return true;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        GL11.glPushMatrix();
        // The `finally` pops these attributes and the matrix and then still forces a fixed state:
        // white colour, depth writes, standard blend with blending off, textures and culling on.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);

            // The Battlegear-exact and mirror checks only count while an offhand is being drawn. A
            // Battlegear-exact offhand always counts as mirrored, and the offhand hook can force
            // first person even when the type says equipped.
            boolean hexOffhand = HexTwoSwordRenderHooks.isRenderingHexOffhand();
            boolean battlegearExact = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexBattlegearExactOffhand();
            boolean mirror = battlegearExact || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror());
            boolean firstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON
                    || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandFirstPerson());

            if (firstPerson) {
                boolean blocking = isBlockingWithThisItem(stack);
                // The main hand, and a mirrored offhand, share the main-hand poses. An unmirrored
                // offhand picks the camera-space variant or the plain offhand variant.
                if (mirror || !hexOffhand) {
                    applyFirstPersonTransform(blocking);
                } else if (HexTwoSwordRenderHooks.isRenderingHexOffhandCameraSpace()) {
                    applyFirstPersonOffhandCameraSpaceTransform(blocking);
                } else {
                    applyFirstPersonOffhandTransform(blocking);
                }
            } else if (mirror || !hexOffhand) {
                applyThirdPersonTransform();
            } else {
                applyThirdPersonOffhandTransform();
            }

            renderKatana(WeaponHakiHelper.getMode(stack));
        } finally {
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
        }
    }

    private void renderKatana(int mode) {
        GL11.glPushMatrix();
        try {
            // Everything after the scale is in model units, so the lift by `HANDLE_BOTTOM_Y` puts
            // the handle's lower end at (0.5, 0, 0.5) in pose pixels.
            GL11.glTranslatef(0.5F, 0.0F, 0.5F);
            GL11.glScalef(MODEL_TO_PIXELS, MODEL_TO_PIXELS, MODEL_TO_PIXELS);
            GL11.glTranslatef(0.0F, -HANDLE_BOTTOM_Y, 0.0F);

            setColor(HILT_COLOR, 1.0F);
            model.renderHilt();
            setColor(BLADE_COLOR, 1.0F);
            model.renderBlade();

            renderFlame(mode);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /** Additive shells of the blade, widened toward the edge, flickering with time. */
    private void renderFlame(int mode) {
        // The two sines beat against each other for an irregular flicker, ranging from 0.56 to
        // 1.00.
        long time = getRenderTime();
        float flicker = 0.78F + 0.14F * (float) Math.sin(time * 0.61D) + 0.08F * (float) Math.sin(time * 1.73D);
        // These defaults serve mode 0 and any unexpected negative value; every mode of 3 or more
        // uses the conqueror colours.
        int inner = 0xFF3C08;
        int outer = 0xE21818;
        if (mode == 1) {
            inner = 0xB20818;
            outer = 0x5B0000;
        } else if (mode == 2) {
            inner = 0xDDFBFF;
            outer = 0xB8F8FF;
        } else if (mode >= 3) {
            inner = 0xFF1838;
            outer = 0x9C35FF;
        }

        // Additive blending with depth writes off lets both shells glow through the dark blade and
        // through each other; both settings are restored afterwards.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        try {
            GL11.glPushMatrix();
            // Each shell redraws the blade scaled up in width and depth, while its length barely
            // changes (×1.0 and ×1.015). The outer shell is wider and fainter, except in armament
            // mode, where it rises to 0.30 alpha.
            GL11.glScalef(1.35F, 1.0F, 2.2F);
            setColor(inner, 0.42F * flicker);
            model.renderBlade();
            GL11.glPopMatrix();

            GL11.glPushMatrix();
            GL11.glScalef(1.9F, 1.015F, 3.6F);
            setColor(outer, (mode == 1 ? 0.30F : 0.18F) * flicker);
            model.renderBlade();
            GL11.glPopMatrix();
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Checks only that the player is using some stack of the same `Item`, so any stack of this
     * item in use counts as blocking.
     */
    private boolean isBlockingWithThisItem(ItemStack stack) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_71039_bw()) return false;
        ItemStack inUse = mc.field_71439_g.func_71011_bu();
        return inUse != null && stack != null && inUse.func_77973_b() == stack.func_77973_b();
    }

    /**
     * Rotates and scales first, so the following translations count in scaled pixels. Blocking
     * then shifts the blade and tilts it across the body.
     */
    private void applyFirstPersonTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(17.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(FIRST_PERSON_X, FIRST_PERSON_Y + 0.2F, FIRST_PERSON_Z);
        if (blocking) {
            GL11.glTranslatef(1.4F, -0.82F, -0.52F);
            GL11.glRotatef(-20.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(15.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private void applyThirdPersonTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X, THIRD_PERSON_Y, THIRD_PERSON_Z);
    }

    private void applyThirdPersonOffhandTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X - 0.34F, THIRD_PERSON_Y + 0.1F, THIRD_PERSON_Z + 0.22F);
        GL11.glRotatef(6.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-6.0F, 0.0F, 0.0F, 1.0F);
    }

    private void applyFirstPersonOffhandTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-13.0F, 0.0F, 0.0F, 1.0F);
        // The offhand draws at 0.78 of the main scale (about 0.187); the camera-space variant uses
        // 0.46 (about 0.110).
        GL11.glScalef(RENDER_SCALE * 0.78F, RENDER_SCALE * 0.78F, RENDER_SCALE * 0.78F);
        GL11.glTranslatef(3.4F, 1.7F, -4.9F);
        GL11.glRotatef(9.0F, 0.0F, 1.0F, 0.0F);
        if (blocking) {
            GL11.glTranslatef(0.78F, -0.45F, -0.38F);
            GL11.glRotatef(-15.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(11.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private void applyFirstPersonOffhandCameraSpaceTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-9.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE * 0.46F, RENDER_SCALE * 0.46F, RENDER_SCALE * 0.46F);
        GL11.glTranslatef(1.28F, 0.26F, -1.2F);
        GL11.glRotatef(8.0F, 0.0F, 1.0F, 0.0F);
        if (blocking) {
            GL11.glTranslatef(0.22F, 0.1F, -0.2F);
            GL11.glRotatef(-12.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private static void setColor(int rgb, float alpha) {
        GL11.glColor4f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F,
                alpha < 0.0F ? 0.0F : (alpha > 1.0F ? 1.0F : alpha));
    }

    /**
     * Uses the world's total tick count. Without a world it falls back to system milliseconds /
     * 50, which runs at the same 20 per second.
     */
    private long getRenderTime() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) {
            return mc.field_71441_e.func_82737_E();
        }
        return Minecraft.func_71386_F() / 50L;
    }
}
