// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.tileentity;

public class TileEntitySign extends TileEntity {
    public String[] field_145915_a = new String[] { "", "", "", "" };
    public int field_145918_i = -1;
}
