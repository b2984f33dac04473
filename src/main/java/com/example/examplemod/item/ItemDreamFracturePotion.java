/*
 * Defines a throwable brew item. Right-clicking uses one from the stack outside creative mode,
 * plays a throw sound and spawns an EntityDreamFracturePotion, whose code supplies the splash
 * behaviour. Client-only hooks add a fixed tooltip and list one stack in the creative menu.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.entity.EntityDreamFracturePotion;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemDreamFracturePotion extends Item {
    public ItemDreamFracturePotion() {
        func_77655_b("fracture_brew");
        func_111206_d("hexcolortext:dream_fracture_potion");
        func_77637_a(ExampleMod.HEX_TAB);
        // Stacks hold at most sixteen brews.
        func_77625_d(16);
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (stack == null || player == null) {
            return stack;
        }

        // Creative players throw without the count dropping.
        if (!player.field_71075_bZ.field_75098_d) {
            stack.field_77994_a--;
        }

        // The pitch is 0.4 divided by a random value in [0.8, 1.2), so it falls between about 0.33
        // and 0.5.
        world.func_72956_a(player, "random.bow", 0.5F, 0.4F / (field_77697_d.nextFloat() * 0.4F + 0.8F));

        // The projectile is spawned only where the world is not remote, so there is a single
        // server-side copy. The sound above still plays on both sides.
        if (!world.field_72995_K) {
            world.func_72838_d(new EntityDreamFracturePotion(world, player));
        }

        return stack;
    }

    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        list.add("\u00A77Throwable test brew for <grad #FFB8F7 #A98BFF #63F7FF #FFFFFF scroll=0.28>Fracture</grad>\u00A77.");
        list.add("\u00A78Not a Dream Gem source; holding it will not trigger Dream passives.");
        list.add("\u00A78Splash mark: \u00A7dtargets deal 25% less damage");
        list.add("\u00A78Splash mark: \u00A7btargets take 20% more damage");
        list.add("\u00A78Duration: \u00A7f8s \u00A78| Radius: \u00A7f4 blocks");
    }

    @SideOnly(Side.CLIENT)
    public void func_150895_a(Item item, CreativeTabs tab, List list) {
        // A null tab, the search tab or this item's own tab each get one stack with damage value
        // 0.
        if (tab == null || tab == CreativeTabs.field_78027_g || tab == func_77640_w()) {
            list.add(new ItemStack(item, 1, 0));
        }
    }
}
