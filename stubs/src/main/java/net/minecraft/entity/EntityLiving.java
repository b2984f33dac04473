// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    protected int field_70728_aV;
    private EntityLivingBase field_70696_bz;
    private final ItemStack[] field_82182_bS = new ItemStack[5];

    public EntityLiving(World world) { super(world); }

    public void func_70624_b(EntityLivingBase target) { field_70696_bz = target; }
    public ItemStack func_70694_bm() { return field_82182_bS[0]; }
}
