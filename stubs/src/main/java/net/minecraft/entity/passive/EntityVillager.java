// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLiving;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityVillager extends EntityLiving {
    public EntityVillager(World world) { this(world, 0); }

    public EntityVillager(World world, int profession) {
        super(world);
        func_70938_b(profession);
    }

    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_75682_a(16, Integer.valueOf(0));
    }

    public void func_70938_b(int profession) { field_70180_af.func_75692_b(16, Integer.valueOf(profession)); }
    public int func_70946_n() { return field_70180_af.func_75679_c(16); }

    /**
     * Minecraft also saves Riches and the villager's trade offers; only Profession is kept here.
     */
    public void func_70014_b(NBTTagCompound tag) { super.func_70014_b(tag); tag.func_74768_a("Profession", func_70946_n()); }
    public void func_70037_a(NBTTagCompound tag) { super.func_70037_a(tag); func_70938_b(tag.func_74762_e("Profession")); }
}
