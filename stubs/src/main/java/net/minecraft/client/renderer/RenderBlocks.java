// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

import net.minecraft.block.Block;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

public class RenderBlocks {
    public IBlockAccess field_147845_a;
    public double field_147859_h;
    public double field_147861_i;
    public double field_147855_j;
    public double field_147857_k;
    public double field_147851_l;
    public double field_147853_m;

    public RenderBlocks(IBlockAccess world) { field_147845_a = world; }

    public RenderBlocks() {}

    public void func_147782_a(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        field_147859_h = minX;
        field_147861_i = maxX;
        field_147855_j = minY;
        field_147857_k = maxY;
        field_147851_l = minZ;
        field_147853_m = maxZ;
    }

    private static double u(IIcon icon, double v) { return icon.func_94209_e() + (icon.func_94212_f() - icon.func_94209_e()) * v / 16.0D; }

    private static double v(IIcon icon, double v) { return icon.func_94206_g() + (icon.func_94210_h() - icon.func_94206_g()) * v / 16.0D; }

    /**
     * No override texture, flipping, side rotation or ambient-occlusion colours are applied;
     * 1.7.10 honours overrideBlockTexture, flipTexture, uvRotate and enableAO on these faces.
     */
    public void func_147761_c(Block block, double x, double y, double z, IIcon icon) {
        Tessellator t = Tessellator.field_78398_a;
        double u0 = u(icon, field_147859_h * 16.0D), u1 = u(icon, field_147861_i * 16.0D);
        double v0 = v(icon, 16.0D - field_147857_k * 16.0D), v1 = v(icon, 16.0D - field_147855_j * 16.0D);
        double x0 = x + field_147859_h, x1 = x + field_147861_i, y0 = y + field_147855_j, y1 = y + field_147857_k, zz = z + field_147851_l;
        t.func_78374_a(x0, y1, zz, u1, v0);
        t.func_78374_a(x1, y1, zz, u0, v0);
        t.func_78374_a(x1, y0, zz, u0, v1);
        t.func_78374_a(x0, y0, zz, u1, v1);
    }

    public void func_147734_d(Block block, double x, double y, double z, IIcon icon) {
        Tessellator t = Tessellator.field_78398_a;
        double u0 = u(icon, field_147859_h * 16.0D), u1 = u(icon, field_147861_i * 16.0D);
        double v0 = v(icon, 16.0D - field_147857_k * 16.0D), v1 = v(icon, 16.0D - field_147855_j * 16.0D);
        double x0 = x + field_147859_h, x1 = x + field_147861_i, y0 = y + field_147855_j, y1 = y + field_147857_k, zz = z + field_147853_m;
        t.func_78374_a(x0, y1, zz, u0, v0);
        t.func_78374_a(x0, y0, zz, u0, v1);
        t.func_78374_a(x1, y0, zz, u1, v1);
        t.func_78374_a(x1, y1, zz, u1, v0);
    }
}
