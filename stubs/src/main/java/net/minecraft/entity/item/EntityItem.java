// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

// An item lying in the world; it does not move or get picked up by itself.
public class EntityItem extends Entity {
    private ItemStack stack;
    public int field_145804_b;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world);
        func_70105_a(0.25F, 0.25F);
        func_70107_b(x, y, z);
        this.stack = stack;
    }

    protected void func_70088_a() {}
    protected void func_70014_b(NBTTagCompound tag) { if (stack != null) tag.func_74782_a("Item", stack.func_77955_b(new NBTTagCompound())); }
    protected void func_70037_a(NBTTagCompound tag) { stack = ItemStack.func_77949_a(tag.func_74775_l("Item")); }
}
