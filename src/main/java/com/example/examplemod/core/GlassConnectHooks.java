/*
 * Answers whether a glass-like block should hide its side toward a BlockUselessGlowGlass, gated by
 * GlowGlassCtmMode.isEnabled; any throwable yields false.
 */
package com.example.examplemod.core;

import com.example.examplemod.block.BlockUselessGlowGlass;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;
import net.minecraft.world.IBlockAccess;

public final class GlassConnectHooks {

    private GlassConnectHooks() {
    }

    /**
     * The block is read at the given coordinates, so callers pass the neighbor's position; the
     * side argument does not affect the result.
     */
    public static boolean shouldHideVanillaGlassSide(Block self, IBlockAccess world, int x, int y, int z, int side) {
        try {
            if (!GlowGlassCtmMode.isEnabled() || !isVanillaGlassLike(self)) {
                return false;
            }
            Block neighbor = world.func_147439_a(x, y, z);
            return neighbor instanceof BlockUselessGlowGlass;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matches the two listed blocks or any block whose material is Material.field_151592_s; null
     * is rejected before func_149688_o is called on it.
     */
    private static boolean isVanillaGlassLike(Block block) {
        if (block == null || block == Blocks.field_150350_a) {
            return false;
        }
        return block == Blocks.field_150359_w
                || block == Blocks.field_150399_cn
                || block.func_149688_o() == Material.field_151592_s;
    }
}
