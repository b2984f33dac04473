// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import org.lwjgl.opengl.GL11;

public class Gui {
    protected float field_73735_i;

    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        if (left < right) { int t = left; left = right; right = t; }
        if (top < bottom) { int t = top; top = bottom; bottom = t; }
        float a = (color >> 24 & 255) / 255.0F, r = (color >> 16 & 255) / 255.0F, g = (color >> 8 & 255) / 255.0F, b = (color & 255) / 255.0F;
        Tessellator t = Tessellator.field_78398_a;
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
        GL11.glColor4f(r, g, b, a);
        t.func_78382_b();
        t.func_78377_a(left, bottom, 0.0D);
        t.func_78377_a(right, bottom, 0.0D);
        t.func_78377_a(right, top, 0.0D);
        t.func_78377_a(left, top, 0.0D);
        t.func_78381_a();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
    }

    protected void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78369_a((startColor >> 16 & 255) / 255.0F, (startColor >> 8 & 255) / 255.0F, (startColor & 255) / 255.0F, (startColor >> 24 & 255) / 255.0F);
        t.func_78377_a(right, top, field_73735_i);
        t.func_78377_a(left, top, field_73735_i);
        t.func_78369_a((endColor >> 16 & 255) / 255.0F, (endColor >> 8 & 255) / 255.0F, (endColor & 255) / 255.0F, (endColor >> 24 & 255) / 255.0F);
        t.func_78377_a(left, bottom, field_73735_i);
        t.func_78377_a(right, bottom, field_73735_i);
        t.func_78381_a();
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color);
    }

    public void func_73731_b(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x, y, color);
    }

    public void func_73729_b(int x, int y, int u, int v, int width, int height) {
        float f = 0.00390625F;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + height, field_73735_i, u * f, (v + height) * f);
        t.func_78374_a(x + width, y + height, field_73735_i, (u + width) * f, (v + height) * f);
        t.func_78374_a(x + width, y, field_73735_i, (u + width) * f, v * f);
        t.func_78374_a(x, y, field_73735_i, u * f, v * f);
        t.func_78381_a();
    }

    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        float fu = 1.0F / textureWidth, fv = 1.0F / textureHeight;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + height, 0.0D, u * fu, (v + height) * fv);
        t.func_78374_a(x + width, y + height, 0.0D, (u + width) * fu, (v + height) * fv);
        t.func_78374_a(x + width, y, 0.0D, (u + width) * fu, v * fv);
        t.func_78374_a(x, y, 0.0D, u * fu, v * fv);
        t.func_78381_a();
    }
}
