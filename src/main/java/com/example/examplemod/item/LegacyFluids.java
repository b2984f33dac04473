/*
 * Creates and registers one Forge fluid with its world block, then separately maps a filled bucket
 * item to an empty bucket for that fluid. register() must run before registerContainers(), and
 * LegacyFoodItems.PISS_BUCKET must already be assigned. Each method runs its body at most once,
 * guarded by its own flag.
 */
package com.example.examplemod.item;

import com.example.examplemod.block.BlockLegacyPissFluid;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidContainerRegistry;
import net.minecraftforge.fluids.FluidRegistry;

public final class LegacyFluids {
    public static Fluid PISS_FLUID;
    public static Block PISS_BLOCK;
    private static boolean registered;
    private static boolean containersRegistered;

    private LegacyFluids() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        // Density and viscosity 1000, temperature 300 and luminosity 0. The fluid is registered
        // before the block is built, because the block constructor takes it.
        PISS_FLUID = new Fluid("legacy_piss")
            .setDensity(1000)
            .setViscosity(1000)
            .setTemperature(300)
            .setLuminosity(0);

        FluidRegistry.registerFluid(PISS_FLUID);

        PISS_BLOCK = new BlockLegacyPissFluid(PISS_FLUID, Material.field_151586_h);
        GameRegistry.registerBlock(PISS_BLOCK, "legacy_piss_fluid");
        // Links the fluid back to its block once both exist, so each refers to the other.
        PISS_FLUID.setBlock(PISS_BLOCK);
    }

    public static void registerContainers() {
        if (containersRegistered) return;
        // The flag is set before the null check, so a call made while the fluid or bucket is still
        // null returns, and every later call returns as well.
        containersRegistered = true;

        if (PISS_FLUID == null || LegacyFoodItems.PISS_BUCKET == null) return;

        // The bucket item stack is the filled container and Items.field_151133_ar is the empty
        // one, with no amount given.
        FluidContainerRegistry.registerFluidContainer(
            PISS_FLUID,
            new ItemStack(LegacyFoodItems.PISS_BUCKET),
            new ItemStack(Items.field_151133_ar)
        );
    }
}
