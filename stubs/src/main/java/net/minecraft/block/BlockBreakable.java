// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.world.IBlockAccess;

public class BlockBreakable extends Block {
    private final boolean renderSameNeighbours;

    protected BlockBreakable(String textureName, Material material, boolean renderSameNeighbours) {
        super(material);
        this.renderSameNeighbours = renderSameNeighbours;
        func_149658_d(textureName);
    }

    public boolean func_149662_c() { return false; }

    public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
        // Unlike 1.7.10, glass blocks skip the neighbour metadata check here.
        if (!renderSameNeighbours && world.func_147439_a(x, y, z) == this) return false;
        return super.func_149646_a(world, x, y, z, side);
    }
}
