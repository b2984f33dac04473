// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.particle;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

public class EntityFX extends Entity {
    protected int field_94054_b;
    protected int field_94055_c;
    protected int field_70546_d;
    protected int field_70547_e;
    protected float field_70544_f;
    protected float field_70545_g;
    protected float field_70552_h;
    protected float field_70553_i;
    protected float field_70551_j;
    protected float field_82339_as;
    protected IIcon field_70550_a;

    protected EntityFX(World world, double x, double y, double z) {
        super(world);
        field_82339_as = 1.0F;
        func_70105_a(0.2F, 0.2F);
        field_70129_M = field_70131_O / 2.0F;
        func_70107_b(x, y, z);
        field_70142_S = field_70169_q = x;
        field_70137_T = field_70167_r = y;
        field_70136_U = field_70166_s = z;
        field_70552_h = field_70553_i = field_70551_j = 1.0F;
        field_70544_f = (field_70146_Z.nextFloat() * 0.5F + 0.5F) * 2.0F;
        field_70547_e = (int) (4.0F / (field_70146_Z.nextFloat() * 0.9F + 0.1F));
        field_70546_d = 0;
    }

    public EntityFX(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
        this(world, x, y, z);
        field_70159_w = motionX + (Math.random() * 2.0D - 1.0D) * 0.4D;
        field_70181_x = motionY + (Math.random() * 2.0D - 1.0D) * 0.4D;
        field_70179_y = motionZ + (Math.random() * 2.0D - 1.0D) * 0.4D;
        float speed = (float) (Math.random() + Math.random() + 1.0D) * 0.15F;
        float len = (float) Math.sqrt(field_70159_w * field_70159_w + field_70181_x * field_70181_x + field_70179_y * field_70179_y);
        field_70159_w = field_70159_w / len * speed * 0.4D;
        field_70181_x = field_70181_x / len * speed * 0.4D + 0.1D;
        field_70179_y = field_70179_y / len * speed * 0.4D;
    }

    protected void func_70088_a() {}

    public void func_70071_h_() {
        field_70169_q = field_70165_t;
        field_70167_r = field_70163_u;
        field_70166_s = field_70161_v;
        if (field_70546_d++ >= field_70547_e) func_70106_y();
        field_70181_x -= 0.04D * field_70545_g;
        func_70091_d(field_70159_w, field_70181_x, field_70179_y);
        field_70159_w *= 0.98D;
        field_70181_x *= 0.98D;
        field_70179_y *= 0.98D;
        if (field_70122_E) {
            field_70159_w *= 0.7D;
            field_70179_y *= 0.7D;
        }
    }

    public int func_70537_b() { return 0; }

    public void func_70014_b(NBTTagCompound tag) {}

    public void func_70037_a(NBTTagCompound tag) {}

    public void func_110125_a(IIcon icon) {
        if (func_70537_b() != 1 && func_70537_b() != 2) throw new RuntimeException("Invalid call to Particle.setTex, use coordinate methods");
        field_70550_a = icon;
    }

    public void func_70536_a(int index) {
        if (func_70537_b() != 0) throw new RuntimeException("Invalid call to Particle.setMiscTex");
        field_94054_b = index % 16;
        field_94055_c = index / 16;
    }
}
