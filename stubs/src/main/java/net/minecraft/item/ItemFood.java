// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemFood extends Item {
    public ItemFood(int healAmount, float saturationModifier, boolean isWolfsFavoriteMeat) { }

    // No hunger here: eating uses up one of the stack and runs the food's effect.
    public ItemStack func_77654_b(ItemStack stack, World world, EntityPlayer player) {
        --stack.field_77994_a;
        world.func_72956_a(player, "random.burp", 0.5F, world.field_73012_v.nextFloat() * 0.1F + 0.9F);
        func_77849_c(stack, world, player);
        return stack;
    }

    protected void func_77849_c(ItemStack stack, World world, EntityPlayer player) { }
    public int func_77626_a(ItemStack stack) { return 32; }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.eat; }
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { player.func_71008_a(stack, func_77626_a(stack)); return stack; }
    public ItemFood func_77848_i() { return this; }
}
