/*
 * Creates and registers nine full and nine flat decorative portal blocks and keeps each in a
 * public static field. It then adds crafting recipes that turn a dye and two fixed ingredients
 * into coloured blocks, combine colours into the rainbow block, and cut full blocks into flat
 * ones. registerBlocks must run before registerRecipes, because the recipes read the static
 * fields, which stay null until registration fills them.
 */
package com.example.examplemod.block;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

public final class HexPortalDecorBlocks {

	/**
	 * Full-block handles, null until registerBlocks assigns them.
	 */
	public static Block PORTAL_GREEN;
	public static Block PORTAL_YELLOW;
	public static Block PORTAL_BLUE;
	public static Block PORTAL_PURPLE;
	public static Block PORTAL_RED;
	public static Block PORTAL_ORANGE;
	public static Block PORTAL_BLACK;
	public static Block PORTAL_PINK;
	public static Block PORTAL_RAINBOW;

	/**
	 * Flat variants; each one reuses the texture of the full block of the same colour.
	 */
	public static Block PORTAL_FLAT_GREEN;
	public static Block PORTAL_FLAT_YELLOW;
	public static Block PORTAL_FLAT_BLUE;
	public static Block PORTAL_FLAT_PURPLE;
	public static Block PORTAL_FLAT_RED;
	public static Block PORTAL_FLAT_ORANGE;
	public static Block PORTAL_FLAT_BLACK;
	public static Block PORTAL_FLAT_PINK;
	public static Block PORTAL_FLAT_RAINBOW;

	private HexPortalDecorBlocks() {
	}

	/**
	 * Each call constructs new block instances and reassigns every field, so recipes added earlier
	 * would point at the old instances.
	 */
	public static void registerBlocks() {
		PORTAL_GREEN = register("portal_green");
		PORTAL_YELLOW = register("portal_yellow");
		PORTAL_BLUE = register("portal_blue");
		PORTAL_PURPLE = register("portal_purple");
		PORTAL_RED = register("portal_red");
		PORTAL_ORANGE = register("portal_orange");
		PORTAL_BLACK = register("portal_black");
		PORTAL_PINK = register("portal_pink");
		PORTAL_RAINBOW = register("portal_rainbow");

		PORTAL_FLAT_GREEN = registerFlat("portal_flat_green", "portal/portal_green");
		PORTAL_FLAT_YELLOW = registerFlat("portal_flat_yellow", "portal/portal_yellow");
		PORTAL_FLAT_BLUE = registerFlat("portal_flat_blue", "portal/portal_blue");
		PORTAL_FLAT_PURPLE = registerFlat("portal_flat_purple", "portal/portal_purple");
		PORTAL_FLAT_RED = registerFlat("portal_flat_red", "portal/portal_red");
		PORTAL_FLAT_ORANGE = registerFlat("portal_flat_orange", "portal/portal_orange");
		PORTAL_FLAT_BLACK = registerFlat("portal_flat_black", "portal/portal_black");
		PORTAL_FLAT_PINK = registerFlat("portal_flat_pink", "portal/portal_pink");
		PORTAL_FLAT_RAINBOW = registerFlat("portal_flat_rainbow", "portal/portal_rainbow");
	}

	public static void registerRecipes() {
		addPortalRecipe(PORTAL_GREEN, 2);
		addPortalRecipe(PORTAL_YELLOW, 11);
		addPortalRecipe(PORTAL_BLUE, 4);
		addPortalRecipe(PORTAL_PURPLE, 5);
		addPortalRecipe(PORTAL_RED, 1);
		addPortalRecipe(PORTAL_ORANGE, 14);
		addPortalRecipe(PORTAL_BLACK, 0);
		addPortalRecipe(PORTAL_PINK, 9);

		// Takes one each of seven coloured blocks, with black left out, plus the 'S' ingredient:
		// eight inputs that give eight rainbow blocks.
		GameRegistry.addShapelessRecipe(
			new ItemStack(PORTAL_RAINBOW, 8),
			new Object[] {
				new ItemStack(PORTAL_GREEN),
				new ItemStack(PORTAL_YELLOW),
				new ItemStack(PORTAL_BLUE),
				new ItemStack(PORTAL_PURPLE),
				new ItemStack(PORTAL_RED),
				new ItemStack(PORTAL_ORANGE),
				new ItemStack(PORTAL_PINK),
				Items.field_151114_aO
		});

		addFlatRecipe(PORTAL_GREEN, PORTAL_FLAT_GREEN);
		addFlatRecipe(PORTAL_YELLOW, PORTAL_FLAT_YELLOW);
		addFlatRecipe(PORTAL_BLUE, PORTAL_FLAT_BLUE);
		addFlatRecipe(PORTAL_PURPLE, PORTAL_FLAT_PURPLE);
		addFlatRecipe(PORTAL_RED, PORTAL_FLAT_RED);
		addFlatRecipe(PORTAL_ORANGE, PORTAL_FLAT_ORANGE);
		addFlatRecipe(PORTAL_BLACK, PORTAL_FLAT_BLACK);
		addFlatRecipe(PORTAL_PINK, PORTAL_FLAT_PINK);
		addFlatRecipe(PORTAL_RAINBOW, PORTAL_FLAT_RAINBOW);
	}

	/**
	 * The name serves as both the registry name and the texture path suffix, so "portal_red" uses
	 * the texture "portal/portal_red".
	 */
	private static Block register(String name) {
		Block block = new BlockHexPortalDecor(name, "portal/" + name);
		GameRegistry.registerBlock(block, name);
		return block;
	}

	private static Block registerFlat(String name, String textureName) {
		Block block = new BlockHexPortalFlat(name, textureName);
		GameRegistry.registerBlock(block, name);
		return block;
	}

	/**
	 * A shaped 3x3 pattern puts 'G' in the corners, 'S' on the edges and, in the centre, a dye
	 * item whose damage value is dyeMeta; it yields eight output blocks.
	 */
	private static void addPortalRecipe(Block output, int dyeMeta) {
		GameRegistry.addRecipe(
			new ItemStack(output, 8),
			new Object[] {
				"GSG",
				"SDS",
				"GSG",
				'G', Blocks.field_150359_w,
				'S', Items.field_151114_aO,
				'D', new ItemStack(Items.field_151100_aR, 1, dyeMeta)
		});
	}

	/**
	 * One row of three full blocks yields six flat ones, for example three PORTAL_RED give six
	 * PORTAL_FLAT_RED.
	 */
	private static void addFlatRecipe(Block fullBlock, Block flatBlock) {
		GameRegistry.addRecipe(
			new ItemStack(flatBlock, 6),
			new Object[] {
				"PPP",
				'P', new ItemStack(fullBlock)
		});
	}
}
