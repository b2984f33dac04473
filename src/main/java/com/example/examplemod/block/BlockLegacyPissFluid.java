/*
 * Defines a Forge BlockFluidClassic for the supplied Fluid, with one fixed tint and two textures.
 * func_149651_a registers a still and a flowing icon and passes them to the Fluid through
 * setIcons. func_149691_a gives sides 0 and 1 the still icon and every other side the flowing
 * icon. All three colour overrides return FLUID_COLOR, whatever the position or side. The icon
 * fields are client-only and stay null until func_149651_a has run.
 */
package com.example.examplemod.block;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;
import net.minecraftforge.fluids.BlockFluidClassic;
import net.minecraftforge.fluids.Fluid;

public class BlockLegacyPissFluid extends BlockFluidClassic {

    /**
     * A single tint returned by all three colour overrides; changing it recolours the block in
     * every context at once.
     */
    private static final int FLUID_COLOR = 0xF4E64A;
    @SideOnly(Side.CLIENT) private IIcon stillIcon;
    @SideOnly(Side.CLIENT) private IIcon flowingIcon;

    public BlockLegacyPissFluid(Fluid fluid, Material material) {
        super(fluid, material);
        func_149663_c("legacy_piss_fluid");
        // Same name as the still icon registered in func_149651_a.
        func_149658_d("hexcolortext:legacy_food/piss_still");
        func_149713_g(2);
    }

    @SideOnly(Side.CLIENT)
    public void func_149651_a(IIconRegister iconRegister) {
        stillIcon = iconRegister.func_94245_a("hexcolortext:legacy_food/piss_still");
        flowingIcon = iconRegister.func_94245_a("hexcolortext:legacy_food/piss_flow");
        // Hands both icons to the Fluid passed to the constructor, so that fluid uses the same
        // textures as this block.
        getFluid().setIcons(stillIcon, flowingIcon);
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_149691_a(int side, int meta) {
        // Meta is ignored. Sides 0 and 1 show the still texture and the four remaining sides show
        // the flowing one.
        return (side == 0 || side == 1) ? stillIcon : flowingIcon;
    }

    @SideOnly(Side.CLIENT)
    public int func_149635_D() {
        return FLUID_COLOR;
    }

    @SideOnly(Side.CLIENT)
    public int func_149741_i(int side) {
        return FLUID_COLOR;
    }

    @SideOnly(Side.CLIENT)
    public int func_149720_d(IBlockAccess world, int x, int y, int z) {
        return FLUID_COLOR;
    }
}
