/*
 * Defines a decorative block on Material.field_151592_s with fixed hardness, resistance, light
 * values and sound, listed in ExampleMod.HEX_TAB and harvested with a pickaxe at level 0. Its
 * overrides return constants: a null box from func_149668_a, false from func_149662_c and
 * func_149686_d, and render pass 1. The render type is read from the static RENDER_ID on every
 * call. A face against another block of this same type is skipped, and each break yields one of
 * the block's own item.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockHexPortalDecor extends Block {

    /**
     * Render type handed out by func_149645_b. It starts at 0 and is public and non-final, so it
     * can be reassigned; because it is read on each call, a later assignment still takes effect.
     */
    public static int RENDER_ID = 0;

    public BlockHexPortalDecor(String unlocalizedName, String textureName) {
        super(Material.field_151592_s);
        func_149663_c(unlocalizedName);
        // The "hexcolortext:" prefix puts the texture name in that resource domain.
        func_149658_d("hexcolortext:" + textureName);
        func_149711_c(0.35F);
        func_149752_b(1.5F);
        func_149715_a(0.75F);
        func_149713_g(0);
        func_149672_a(field_149778_k);
        func_149647_a(ExampleMod.HEX_TAB);
        setHarvestLevel("pickaxe", 0);
    }

    public AxisAlignedBB func_149668_a(World w, int x, int y, int z) {
        return null;
    }

    public boolean func_149703_v() {
        return false;
    }

    public boolean func_149678_a(int meta, boolean fullBlock) {
        return true;
    }

    public boolean func_149662_c() {
        return false;
    }

    public boolean func_149686_d() {
        return false;
    }

    public int func_149701_w() {
        return 1;
    }

    public int func_149645_b() {
        return RENDER_ID;
    }

    @Override
    public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
        // The block at the given coordinates is compared with this exact instance. Two touching
        // blocks of this type therefore hide their shared face, and every other neighbour is left
        // to the superclass check.
        if (world.func_147439_a(x, y, z) == this) return false;
        return super.func_149646_a(world, x, y, z, side);
    }

    public int func_149745_a(Random rand) {
        return 1;
    }

    /**
     * The drop is the item form of this block itself, and func_149745_a fixes the count at one.
     */
    public Item func_149650_a(int meta, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }
}
