// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

import java.nio.FloatBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class RenderHelper {
    private static final FloatBuffer colorBuffer = BufferUtils.createFloatBuffer(16);

    public static void func_74518_a() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_LIGHT1);
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    public static void func_74519_b() {
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_LIGHT1);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        double l0 = Math.sqrt(0.2D * 0.2D + 1.0D + 0.7D * 0.7D);
        setLight(GL11.GL_LIGHT0, 0.2D / l0, 1.0D / l0, -0.7D / l0);
        setLight(GL11.GL_LIGHT1, -0.2D / l0, 1.0D / l0, 0.7D / l0);
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, buffer(0.4F, 0.4F, 0.4F, 1.0F));
    }

    public static void func_74520_c() {
        GL11.glPushMatrix();
        GL11.glRotatef(-30.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(165.0F, 1.0F, 0.0F, 0.0F);
        func_74519_b();
        GL11.glPopMatrix();
    }

    private static void setLight(int light, double x, double y, double z) {
        GL11.glLight(light, GL11.GL_POSITION, buffer((float) x, (float) y, (float) z, 0.0F));
        GL11.glLight(light, GL11.GL_DIFFUSE, buffer(0.6F, 0.6F, 0.6F, 1.0F));
        GL11.glLight(light, GL11.GL_AMBIENT, buffer(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(light, GL11.GL_SPECULAR, buffer(0.0F, 0.0F, 0.0F, 1.0F));
    }

    private static FloatBuffer buffer(float a, float b, float c, float d) {
        colorBuffer.clear();
        colorBuffer.put(a).put(b).put(c).put(d);
        colorBuffer.flip();
        return colorBuffer;
    }
}
