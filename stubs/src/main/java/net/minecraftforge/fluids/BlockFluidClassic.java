// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.fluids;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

/**
 * Never flows, unlike Forge's.
 */
public class BlockFluidClassic extends Block {
    protected final String fluidName;

    public BlockFluidClassic(Fluid fluid, Material material) {
        super(material);
        this.fluidName = fluid.getName();
    }

    public Fluid getFluid() { return FluidRegistry.getFluid(fluidName); }
    public boolean func_149662_c() { return false; }
    public boolean func_149686_d() { return false; }
}
