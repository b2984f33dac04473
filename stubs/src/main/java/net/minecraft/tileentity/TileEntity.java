// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.tileentity;

import net.minecraft.block.Block;
import net.minecraft.world.World;

public class TileEntity {
    protected World field_145850_b;
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;

    public void func_145834_a(World world) { field_145850_b = world; }
    public double func_145835_a(double x, double y, double z) {
        double dx = field_145851_c + 0.5D - x, dy = field_145848_d + 0.5D - y, dz = field_145849_e + 0.5D - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Minecraft caches both values after the first lookup, while this stub reads the world on
     * every call.
     */
    public int func_145832_p() { return field_145850_b == null ? 0 : field_145850_b.func_72805_g(field_145851_c, field_145848_d, field_145849_e); }
    public Block func_145838_q() { return field_145850_b == null ? null : field_145850_b.func_147439_a(field_145851_c, field_145848_d, field_145849_e); }
}
