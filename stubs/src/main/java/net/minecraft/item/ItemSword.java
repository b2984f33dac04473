// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemSword extends Item {
    private final float field_150934_a;

    public ItemSword(Item.ToolMaterial material) {
        // Unlike Minecraft, no creative tab is set here.
        func_77625_d(1);
        func_77656_e(material.func_77997_a());
        field_150934_a = 4.0F + material.func_78000_c();
    }

    public float func_150931_i() { return field_150934_a; }
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { stack.func_77972_a(1, attacker); return true; }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }
    public int func_77626_a(ItemStack stack) { return 72000; }
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { player.func_71008_a(stack, func_77626_a(stack)); return stack; }
}
