/*
 * Defines a bucket item built around the fluid block passed in, with a fixed texture path under
 * hexcolortext and Items.field_151133_ar passed to func_77642_a. LegacyFluids registers this item
 * as the filled container for its fluid.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemBucket;
import net.minecraft.item.ItemStack;

public class ItemPissBucket extends ItemBucket {

    public ItemPissBucket(Block fluidBlock) {
        super(fluidBlock);
        this.func_77655_b("piss_bucket");
        this.func_111206_d("hexcolortext:legacy_food/piss_bucket");
        this.func_77637_a(ExampleMod.USELESS_LEGACY_TAB);
        this.func_77625_d(1);
        this.func_77642_a(Items.field_151133_ar);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        // The first line uses the <shadow>/<grad> markup; the other two use Minecraft § colour
        // codes, §7 for gray and §8 for dark gray.
        lines.add("<shadow><grad #FFE86A #C8FF4D scroll=0.18>Legacy yellow bucket.</grad></shadow>");
        lines.add("§7Places a yellow water-like legacy fluid.");
        lines.add("§8Still returns an empty bucket after placement.");
    }
}
