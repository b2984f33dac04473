/*
 * Places the fire block passed to the constructor beside the clicked face. func_77648_a shifts the
 * coordinates by the face and lets func_82247_a refuse the spot. It places fireBlock with a sound
 * only if the spot passes two world and block checks, and then applies func_77972_a with 1.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Shadow Igniter: lights shadow fire on the clicked face, as flint and steel lights fire.
 */
public class ItemShadowIgniter extends Item {

    /**
     * May be null; in that case func_77648_a still applies damage but never places anything.
     */
    private final Block fireBlock;

    public ItemShadowIgniter(Block fireBlock) {
        this.fireBlock = fireBlock;
        func_77655_b("shadow_igniter");
        func_111206_d("hexcolortext:shadow_igniter");
        func_77625_d(1);
        func_77656_e(64);
        func_77637_a(ExampleMod.HEX_TAB);
    }

    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        // Faces 0 to 5 move one block toward -y, +y, -z, +z, -x and +x, so face 1 at (4, 10, 7)
        // targets (4, 11, 7). Any other face value keeps the clicked block's coordinates.
        if (side == 0) --y;
        if (side == 1) ++y;
        if (side == 2) --z;
        if (side == 3) ++z;
        if (side == 4) --x;
        if (side == 5) ++x;

        // A refusal returns false before any placement or damage.
        if (!player.func_82247_a(x, y, z, side, stack)) {
            return false;
        }
        if (fireBlock != null && world.func_147437_c(x, y, z) && fireBlock.func_149742_c(world, x, y, z)) {
            // Pitch is nextFloat() * 0.4 + 0.8, which lies from 0.8 up to just below 1.2; a
            // nextFloat of 0.5 gives 1.0.
            world.func_72908_a(x + 0.5D, y + 0.5D, z + 0.5D, "fire.ignite", 1.0F, field_77697_d.nextFloat() * 0.4F + 0.8F);
            world.func_147465_d(x, y, z, fireBlock, 0, 3);
        }
        // Runs whether or not fire was placed, so a click on an unsuitable spot still costs one
        // use and returns true.
        stack.func_77972_a(1, player);
        return true;
    }
}
