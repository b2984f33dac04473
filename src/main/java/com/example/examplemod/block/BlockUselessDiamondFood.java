/*
 * Defines a block on Material.field_151573_f that acts when right-clicked. While
 * world.field_72995_K is false, it applies a fixed list of potion effects and a food gain of 20
 * and 20.0F to the player. It then removes itself unless the player's field_71075_bZ.field_75098_d
 * is set. When world.field_72995_K is true it returns true and does nothing. addPotion skips any
 * id outside Potion.field_76425_a or with a null slot.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class BlockUselessDiamondFood extends Block {

    public BlockUselessDiamondFood() {
        super(Material.field_151573_f);
        func_149663_c("cursed_diamond_block");
        func_149658_d("hexcolortext:cursed_diamond_block");
        func_149711_c(5.0F);
        func_149752_b(30.0F);
        func_149715_a(0.75F);
        func_149713_g(255);
        func_149672_a(field_149777_j);
        func_149647_a(ExampleMod.HEX_TAB);
        setHarvestLevel("pickaxe", 2);
    }

    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        // Returns true on this side as well, so the click counts as handled there without changing
        // anything.
        if (world.field_72995_K) return true;
        applyOldCursedFoodEffects(player);
        player.func_71024_bL().func_75122_a(20, 20.0F);
        // The block stays in place when field_75098_d is set; otherwise it is removed after the
        // effects and food have been applied.
        if (!player.field_71075_bZ.field_75098_d) {
            world.func_147468_f(x, y, z);
        }
        return true;
    }

    private static void applyOldCursedFoodEffects(EntityPlayer player) {
        // Effects are passed to func_70690_d in the order listed.
        addPotion(player, 1, 600, 6);
        addPotion(player, 3, 1200, 6);
        addPotion(player, 5, 450, 7500);
        addPotion(player, 10, 2100, 6);
        addPotion(player, 11, 1800, 8);
        addPotion(player, 12, 1800, 5);
        // Id 13 is passed twice, and the second call (2500, 8) reaches func_70690_d after the
        // first.
        addPotion(player, 13, 2200, 6);
        addPotion(player, 13, 2500, 8);
        addPotion(player, 21, 2500, 7);
        addPotion(player, 22, 1420, 6);
    }

    private static void addPotion(EntityPlayer player, int potionId, int duration, int amplifier) {
        // Checks the id against the array range and for a null slot, so a negative id or an id at
        // or past the array length is ignored silently.
        if (potionId >= 0 && potionId < Potion.field_76425_a.length && Potion.field_76425_a[potionId] != null) {
            player.func_70690_d(new PotionEffect(potionId, duration, amplifier));
        }
    }

    public int func_149745_a(Random rand) {
        return 1;
    }

    /**
     * Drops the block's own item, one per break.
     */
    public Item func_149650_a(int meta, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }
}
