// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public class BlockPortal extends BlockBreakable {
    public BlockPortal() { super("portal", Material.field_151567_E, false); }

    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) { return null; }
    public boolean func_149686_d() { return false; }
    // Minecraft checks the obsidian frame here and breaks the portal; the mod's transformer targets this method.
    public void func_149695_a(World world, int x, int y, int z, Block neighbor) { }
}
