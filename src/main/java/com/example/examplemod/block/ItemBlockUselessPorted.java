/*
 * Item form of a block that adds tooltip lines, written with <grad> markup and chosen by the
 * block's unlocalized key. A named set of log and wood keys gets fixed texts, the emerald log and
 * emerald wood get their own texts, and any other key containing "_wood", "_log" or "plastic" gets
 * a generic line.
 */
package com.example.examplemod.block;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

public class ItemBlockUselessPorted extends ItemBlock {

	public ItemBlockUselessPorted(Block block) {
		super(block);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
		// Resolves the block from the stack's item; a stack with no block behind it gets no extra
		// lines.
		Block block = Block.func_149634_a(stack.func_77973_b());
		if (block == null) {
			return;
		}

		String key = block.func_149739_a();
		if ("tile.red_log".equals(key) || "tile.blueberry_log".equals(key)
			|| "tile.darkness_log".equals(key) || "tile.grayscale_wood".equals(key)
			|| "tile.gray_log".equals(key) || "tile.gray_wood".equals(key)
			|| "tile.black_white_log".equals(key) || "tile.black_white_wood".equals(key)
			|| "tile.no_block".equals(key)) {
			lines.add("<grad #FFFFFF #FF6B6B #FFE27A scroll=0.14>Old behavior: burnable, axe-mineable, craftable, and phase-through.</grad>");
			// "tile.no_block" gets the shared line plus this extra one.
			if ("tile.no_block".equals(key)) {
				lines.add("<grad #FFFFFF #76FFB8 #63F7FF scroll=0.14>Right-click gives the old regen burst, then removes the block.</grad>");
			}
			return;
		}

		// Exact-key checks run before the substring test below, and their returns stop
		// "tile.emerald_log", which contains "_log", from also getting the generic line.
		if ("tile.emerald_log".equals(key)) {
			lines.add("<grad #FFFFFF #76FFB8 #63F7FF scroll=0.14>Right-click to receive the old Diamond Loog reward.</grad>");
			lines.add("<grad #FFFFFF #A98BFF #76FFB8 scroll=0.14>Also burnable, axe-mineable, and craftable.</grad>");
			return;
		}

		if ("tile.emerald_wood".equals(key)) {
			lines.add("<grad #FFFFFF #76FFB8 #2DFF8F scroll=0.14>Right-click to trigger the old Speed burst.</grad>");
			lines.add("<grad #FFFFFF #A98BFF #76FFB8 scroll=0.14>Also burnable, axe-mineable, and craftable.</grad>");
			return;
		}

		// Substring test: for example "tile.maple_wood" gets the generic line, while a key that
		// matches none of these adds nothing.
		if (key.indexOf("_wood") >= 0 || key.indexOf("_log") >= 0 || key.indexOf("diamond_wood") >= 0
			|| key.indexOf("plastic") >= 0) {
			lines.add("<grad #FFFFFF #76FFB8 #63F7FF scroll=0.14>Legacy Useless port: burnable, axe-mineable, and craftable.</grad>");
		}
	}
}
