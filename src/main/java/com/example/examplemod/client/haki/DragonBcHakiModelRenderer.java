/*
 * Draws a Dragon Block C item model in place of a held or displayed item. The model is picked by a
 * key from VanillaHakiTextureBank, and the texture is chosen from the stack, mode and hardening
 * flag. render is the only entry point: it checks its input, binds the texture, then hands the key
 * to one of three placement routines that set up the GL transform for the render type and call a
 * model's render method through reflection. Model instances and Method handles are created on
 * first use and kept in two static maps for later frames. Any failure makes render return false
 * instead of throwing.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

/**
 * Renders Dragon BC item models (Katana / DBC models / ppm) via reflection for Haki techniques.
 */
@SideOnly(Side.CLIENT)
public final class DragonBcHakiModelRenderer {
    /**
     * Maps a model class name to its single instance, built lazily by getModel; a class that fails
     * to load or construct is never stored, so it is tried again on the next call.
     */
    private static final Map<String, Object> MODEL_CACHE = new HashMap<>();
    /**
     * Keyed by "class#method#paramCount", e.g.
     * "JinRyuu.DragonBC.common.Items.ItemKatanaModel#render#1" for the String overload.
     */
    private static final Map<String, Method> METHOD_CACHE = new HashMap<>();

    private DragonBcHakiModelRenderer() {
    }

    /**
     * Returns true only when one of the known keys matched and its model rendered without
     * throwing. False means nothing was drawn, including for an unknown key, though the texture
     * may already be bound by then.
     */
    public static boolean render(
            IItemRenderer.ItemRenderType type,
            ItemStack stack,
            int mode,
            boolean hardening) {
        if (type == null || stack == null) return false;
        String modelKey = VanillaHakiTextureBank.getDragonBcModelKey(stack);
        // An empty key means the stack has no Dragon Block C model mapping.
        if (modelKey.length() == 0) return false;

        ResourceLocation texture = VanillaHakiTextureBank.getDragonBcModelTexture(stack, mode, hardening);
        if (texture == null) return false;

        // Binding happens before any model is touched so the reflective render draws with the Haki
        // texture; a missing client or texture manager aborts early.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.func_110434_K() == null) return false;
            mc.func_110434_K().func_110577_a(texture);
        } catch (Throwable ignored) {
            return false;
        }

        // The try covers reflective failures (class not found, no public no-argument constructor,
        // no matching render method) and exceptions thrown from the model's own render, turning
        // all of them into false.
        try {
            // K, S and Z share one placement routine; Z is shifted and scaled further and draws
            // with a different model class.
            if ("K".equals(modelKey) || "S".equals(modelKey) || "Z".equals(modelKey)) {
                renderKatanaFamily(type, modelKey);
                return true;
            }
            if ("D".equals(modelKey)) {
                renderSingleModel(type, "JinRyuu.DragonBC.common.Items.ItemDBCModel1", "D");
                return true;
            }
            if ("E".equals(modelKey)) {
                renderSingleModel(type, "JinRyuu.DragonBC.common.Items.ItemDBCModel2", "E");
                return true;
            }
            if ("P".equals(modelKey)) {
                renderPowerPole(type);
                return true;
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * Inside the pushed matrix the order is scale, colour, rotate, translate, so each translate
     * works in the already scaled and rotated frame; e.g. in INVENTORY a 1.1 translate moves 11
     * units after the 10x scale. The finally block turns blending off and pops the matrix even
     * when the reflective call throws, keeping the matrix stack balanced for the next item.
     */
    private static void renderKatanaFamily(IItemRenderer.ItemRenderType type, String modelKey) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();
            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                GL11.glScalef(10.0F, 10.0F, 10.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(1.1F, -0.4F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.53F, 0.0F);
                    GL11.glScalef(0.7F, 0.7F, 0.7F);
                }
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glScalef(0.65F, 0.65F, 0.65F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.4F, -0.7F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.43F, 0.0F);
                    GL11.glScalef(0.8F, 0.8F, 0.8F);
                }
            } else {
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.8F, -0.75F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.43F, 0.0F);
                    GL11.glScalef(0.8F, 0.8F, 0.8F);
                }
            }
            // Z calls the no-argument render; K and S pass their own key to the shared
            // String-argument render.
            if ("Z".equals(modelKey)) {
                invokeNoArgRender("JinRyuu.DragonBC.common.Items.ItemKatanaModel2");
            } else {
                invokeStringRender("JinRyuu.DragonBC.common.Items.ItemKatanaModel", modelKey);
            }
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * Uses the same placement scheme as the katana family, with per-key numbers for D and E and
     * one shared setup for the remaining render types. className decides which model draws;
     * modelKey only picks the numbers.
     */
    private static void renderSingleModel(IItemRenderer.ItemRenderType type, String className, String modelKey) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();
            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                // D is drawn at 2.5x and E at 2.0x; the translates that follow are then in those
                // scaled units.
                float scale = "D".equals(modelKey) ? 2.5F : 2.0F;
                GL11.glScalef(scale, scale, scale);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                if ("D".equals(modelKey)) GL11.glTranslatef(4.5F, 2.2F, 0.0F);
                else GL11.glTranslatef(6.1F, 0.8F, 0.0F);
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                float scaleEntity = "D".equals(modelKey) ? 0.2F : 0.4F;
                GL11.glScalef(scaleEntity, scaleEntity, scaleEntity);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                if ("D".equals(modelKey)) GL11.glTranslatef(-1.4F, 1.0F, -0.2F);
                else GL11.glTranslatef(-0.77F, 0.17F, 0.025F);
            } else {
                GL11.glScalef(0.3F, 0.3F, 0.3F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-2.5F, 0.2F, -0.2F);
            }
            invokeNoArgRender(className);
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * Draws through Itemppm's String render with key "P"; unlike the katana family it leaves face
     * culling as it found it.
     */
    private static void renderPowerPole(IItemRenderer.ItemRenderType type) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();
            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                GL11.glScalef(14.0F, 14.0F, 14.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(0.8F, 0.1F, 0.0F);
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.2F, -0.2F, 0.025F);
            } else {
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-145.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.77F, 0.17F, 0.025F);
            }
            invokeStringRender("JinRyuu.DragonBC.common.Items.Itemppm", "P");
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * Standard alpha blending, so translucent texture pixels mix with what lies behind them; every
     * caller disables GL_BLEND again in its finally block.
     */
    private static void setupBlend() {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void invokeNoArgRender(String className) throws Exception {
        Object model = getModel(className);
        Method method = getMethod(className, "render", new Class[0]);
        method.invoke(model);
    }

    private static void invokeStringRender(String className, String arg) throws Exception {
        Object model = getModel(className);
        Method method = getMethod(className, "render", new Class[] { String.class });
        method.invoke(model, arg);
    }

    /**
     * Needs a public no-argument constructor, since getConstructor finds no other kind.
     */
    private static Object getModel(String className) throws Exception {
        Object model = MODEL_CACHE.get(className);
        if (model != null) return model;
        Class<?> cls = Class.forName(className);
        Constructor<?> constructor = cls.getConstructor();
        model = constructor.newInstance();
        MODEL_CACHE.put(className, model);
        return model;
    }

    /**
     * Resolves a public method, inherited ones included, once per key; a NoSuchMethodException
     * propagates up to render and nothing is cached.
     */
    private static Method getMethod(String className, String name, Class<?>[] params) throws Exception {
        String key = className + "#" + name + "#" + params.length;
        Method method = METHOD_CACHE.get(key);
        if (method != null) return method;
        Class<?> cls = Class.forName(className);
        method = cls.getMethod(name, params);
        METHOD_CACHE.put(key, method);
        return method;
    }
}
