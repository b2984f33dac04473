// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.fluids;

import net.minecraft.block.Block;
import net.minecraft.util.IIcon;

public class Fluid {
    protected final String fluidName;
    protected Block block;
    protected IIcon stillIcon;
    protected IIcon flowingIcon;

    public Fluid(String fluidName) { this.fluidName = fluidName.toLowerCase(); }

    public final String getName() { return fluidName; }
    public Fluid setBlock(Block block) { this.block = block; return this; }
    public Fluid setIcons(IIcon stillIcon, IIcon flowingIcon) { this.stillIcon = stillIcon; this.flowingIcon = flowingIcon; return this; }
    // Density, viscosity, temperature and light play no part here.
    public Fluid setDensity(int density) { return this; }
    public Fluid setViscosity(int viscosity) { return this; }
    public Fluid setTemperature(int temperature) { return this; }
    public Fluid setLuminosity(int luminosity) { return this; }
}
