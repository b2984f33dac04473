// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

import java.util.Arrays;
import org.lwjgl.opengl.GL11;

// Buffers vertices and sends them to GL in immediate mode on draw(); brightness is ignored.
public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    private double[] pos = new double[5 * 1024];
    private int[] colors = new int[1024];
    private int[] normals = new int[1024];
    private int vertexCount;
    private boolean hasColor, hasTexture, hasNormals;
    private double u, v;
    private int color, normal;
    private int drawMode;
    private boolean isDrawing;

    public int func_78381_a() {
        if (!isDrawing) throw new IllegalStateException("Not tesselating!");
        isDrawing = false;
        if (vertexCount > 0) {
            GL11.glBegin(drawMode);
            for (int i = 0; i < vertexCount; i++) {
                int p = i * 5;
                if (hasTexture) GL11.glTexCoord2d(pos[p + 3], pos[p + 4]);
                if (hasColor) { int c = colors[i]; GL11.glColor4ub((byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c); }
                if (hasNormals) { int n = normals[i]; GL11.glNormal3b((byte) (n >> 16), (byte) (n >> 8), (byte) n); }
                GL11.glVertex3d(pos[p], pos[p + 1], pos[p + 2]);
            }
            GL11.glEnd();
        }
        int n = vertexCount * 4 * 8;
        reset();
        return n;
    }

    private void reset() {
        vertexCount = 0;
        hasColor = hasTexture = hasNormals = false;
    }

    public void func_78382_b() { func_78371_b(GL11.GL_QUADS); }

    public void func_78371_b(int mode) {
        if (isDrawing) throw new IllegalStateException("Already tesselating!");
        isDrawing = true;
        reset();
        drawMode = mode;
    }

    public void func_78385_a(double u, double v) { hasTexture = true; this.u = u; this.v = v; }

    /**
     * Drops the brightness; Minecraft keeps it as the lightmap coordinates sent with each later
     * vertex.
     */
    public void func_78380_c(int brightness) {}

    public void func_78369_a(float r, float g, float b, float a) { func_78370_a((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F)); }

    public void func_78370_a(int r, int g, int b, int a) {
        r = Math.max(0, Math.min(255, r)); g = Math.max(0, Math.min(255, g)); b = Math.max(0, Math.min(255, b)); a = Math.max(0, Math.min(255, a));
        hasColor = true;
        color = r << 24 | g << 16 | b << 8 | a;
    }

    public void func_78384_a(int rgb, int alpha) { func_78370_a(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, alpha); }

    public void func_78374_a(double x, double y, double z, double u, double v) { func_78385_a(u, v); func_78377_a(x, y, z); }

    public void func_78377_a(double x, double y, double z) {
        if (vertexCount == colors.length) {
            pos = Arrays.copyOf(pos, pos.length * 2);
            colors = Arrays.copyOf(colors, colors.length * 2);
            normals = Arrays.copyOf(normals, normals.length * 2);
        }
        int p = vertexCount * 5;
        pos[p] = x; pos[p + 1] = y; pos[p + 2] = z; pos[p + 3] = u; pos[p + 4] = v;
        colors[vertexCount] = color;
        normals[vertexCount] = normal;
        vertexCount++;
    }

    public void func_78375_b(float x, float y, float z) {
        hasNormals = true;
        normal = ((byte) (x * 127.0F) & 255) << 16 | ((byte) (y * 127.0F) & 255) << 8 | (byte) (z * 127.0F) & 255;
    }
}
