// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.model;

import net.minecraft.client.renderer.Tessellator;

// Six textured quads of a box, laid out on the texture as 1.7.10 does.
public class ModelBox {
    private final double[][][] quads = new double[6][4][];
    private final float[][] normals = new float[6][];

    public ModelBox(ModelRenderer renderer, int u, int v, float x, float y, float z, int dx, int dy, int dz, float scale) {
        float x2 = x + dx, y2 = y + dy, z2 = z + dz;
        x -= scale; y -= scale; z -= scale; x2 += scale; y2 += scale; z2 += scale;
        if (renderer.field_78809_i) { float t = x2; x2 = x; x = t; }
        float[][] p = { { x, y, z }, { x2, y, z }, { x2, y2, z }, { x, y2, z }, { x, y, z2 }, { x2, y, z2 }, { x2, y2, z2 }, { x, y2, z2 } };
        int[][] faces = { { 5, 1, 2, 6 }, { 0, 4, 7, 3 }, { 5, 4, 0, 1 }, { 2, 3, 7, 6 }, { 1, 0, 3, 2 }, { 4, 5, 6, 7 } };
        int[][] uv = {
            { u + dz + dx, v + dz, u + dz + dx + dz, v + dz + dy }, { u, v + dz, u + dz, v + dz + dy },
            { u + dz, v, u + dz + dx, v + dz }, { u + dz + dx, v + dz, u + dz + dx + dx, v },
            { u + dz, v + dz, u + dz + dx, v + dz + dy }, { u + dz + dx + dz, v + dz, u + dz + dx + dz + dx, v + dz + dy } };
        float tw = renderer.field_78801_a, th = renderer.field_78799_b;
        for (int f = 0; f < 6; ++f) {
            float u1 = uv[f][0] / tw, v1 = uv[f][1] / th, u2 = uv[f][2] / tw, v2 = uv[f][3] / th;
            float[][] tex = { { u2, v1 }, { u1, v1 }, { u1, v2 }, { u2, v2 } };
            int[] order = renderer.field_78809_i ? new int[] { 3, 2, 1, 0 } : new int[] { 0, 1, 2, 3 };
            for (int i = 0; i < 4; ++i) {
                float[] pos = p[faces[f][order[i]]];
                float[] t = tex[order[i]];
                quads[f][i] = new double[] { pos[0], pos[1], pos[2], t[0], t[1] };
            }
            double[] a = quads[f][0], b = quads[f][1], c = quads[f][2];
            double e1x = a[0] - b[0], e1y = a[1] - b[1], e1z = a[2] - b[2];
            double e2x = c[0] - b[0], e2y = c[1] - b[1], e2z = c[2] - b[2];
            double nx = e2y * e1z - e2z * e1y, ny = e2z * e1x - e2x * e1z, nz = e2x * e1y - e2y * e1x;
            double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len < 1.0E-4D) len = 1.0D;
            normals[f] = new float[] { (float) (nx / len), (float) (ny / len), (float) (nz / len) };
        }
    }

    public void func_78245_a(Tessellator t, float scale) {
        for (int f = 0; f < 6; ++f) {
            t.func_78382_b();
            t.func_78375_b(normals[f][0], normals[f][1], normals[f][2]);
            for (int i = 0; i < 4; ++i) {
                double[] q = quads[f][i];
                t.func_78374_a(q[0] * scale, q[1] * scale, q[2] * scale, q[3], q[4]);
            }
            t.func_78381_a();
        }
    }
}
