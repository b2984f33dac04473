/*
 * Defines a configurable block whose constructor takes its stats, step sound and pickaxe harvest
 * level, and always prefixes the texture with "hexcolortext:". It reports a drop count of 1, and
 * the dropped item comes either from a chosen block or from itself.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.world.World;

public class BlockUselessMaterial2 extends Block {

	private final Block droppedBlock;

	public BlockUselessMaterial2(String unlocalizedName, String textureName, float hardness, float resistance,
			float lightLevel, int lightOpacity, Block.SoundType stepSound, int harvestLevel, Block droppedBlock) {
		super(Material.field_151576_e);
		this.droppedBlock = droppedBlock;

		this.func_149663_c(unlocalizedName);
		this.func_149658_d("hexcolortext:" + textureName);
		this.func_149711_c(hardness);
		this.func_149752_b(resistance);
		this.func_149715_a(lightLevel);
		this.func_149713_g(lightOpacity);
		this.func_149672_a(stepSound);
		this.func_149647_a(ExampleMod.USELESS_LEGACY_TAB);
		this.setHarvestLevel("pickaxe", harvestLevel);
	}

	@Override
	public int func_149738_a(World world) {
		return 10;
	}

	@Override
	public int func_149745_a(Random random) {
		return 1;
	}

	@Override
	public Item func_149650_a(int metadata, Random random, int fortune) {
		return this.droppedBlock != null ? Item.func_150898_a(this.droppedBlock) : Item.func_150898_a(this);
	}
}
