// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class OpenGlHelper {
    public static int field_77478_a = GL13.GL_TEXTURE0;
    public static int field_77476_b = GL13.GL_TEXTURE1;

    public static void func_77473_a(int texture) { GL13.glActiveTexture(texture); }

    public static void func_77475_a(int target, float x, float y) { GL13.glMultiTexCoord2f(target, x, y); }

    /**
     * The alpha factors are ignored; 1.7.10 uses glBlendFuncSeparate when the driver supports it.
     */
    public static void func_148821_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { GL11.glBlendFunc(srcRgb, dstRgb); }
}
