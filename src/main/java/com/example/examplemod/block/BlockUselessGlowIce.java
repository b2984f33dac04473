/*
 * Defines a translucent block that is not a full cube, with all its stats and its texture name
 * taken from the constructor. It always reports a drop count of 1 and drops the item of this
 * block. It hides nothing but faces against its own kind and leaves its per-position World
 * callback empty.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockUselessGlowIce extends Block {

	private static final boolean ENABLE_RARE_MELTING = false;
	private static final int RARE_MELT_CHANCE = 2000;

	private final boolean canRareMelt;

	public BlockUselessGlowIce(String unlocalizedName, String textureName, float hardness, float resistance,
			float lightLevel, int lightOpacity, boolean canRareMelt) {
		super(Material.field_151588_w);
		this.canRareMelt = canRareMelt;

		this.func_149663_c(unlocalizedName);
		// A name that already contains a colon is used as given, e.g. "other:ice"; any other name
		// gets the "hexcolortext:" domain, so "glow_ice" becomes "hexcolortext:glow_ice".
		if (textureName.indexOf(":") >= 0) {
			this.func_149658_d(textureName);
		} else {
			this.func_149658_d("hexcolortext:" + textureName);
		}

		this.func_149711_c(hardness);
		this.func_149752_b(resistance);
		this.func_149715_a(lightLevel);
		this.func_149713_g(lightOpacity);
		this.func_149672_a(Block.field_149778_k);
		this.func_149647_a(ExampleMod.USELESS_LEGACY_TAB);
		this.setHarvestLevel("pickaxe", 0);
		this.func_149675_a(false);
		this.field_149765_K = 0.98F;
	}

	@Override
	public int func_149738_a(World world) {
		return 10;
	}

	@Override
	public boolean func_149662_c() {
		return false;
	}

	@Override
	public boolean func_149686_d() {
		return false;
	}

	@Override
	public int func_149701_w() {
		return 1;
	}

	@Override
	public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
		// Returns false when the queried position holds this same block, as with two of these
		// placed side by side; every other neighbour gets the inherited answer.
		if (world.func_147439_a(x, y, z) == this) {
			return false;
		}
		return super.func_149646_a(world, x, y, z, side);
	}

	@Override
	public int func_149745_a(Random random) {
		return 1;
	}

	@Override
	public Item func_149650_a(int metadata, Random random, int fortune) {
		return Item.func_150898_a(this);
	}

	/**
	 * The empty body replaces the inherited behaviour, so this callback leaves the world
	 * unchanged.
	 */
	@Override
	public void func_149674_a(World world, int x, int y, int z, Random random) {
	}
}
