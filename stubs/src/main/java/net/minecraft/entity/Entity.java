// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class Entity {
    private static int nextEntityID = 1; // the mod treats id 0 as "no entity" (HexStyleClientState.applySync)
    private int entityId;
    public Entity field_70154_o;
    public World field_70170_p;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A, field_70126_B, field_70127_C;
    public final AxisAlignedBB field_70121_D;
    public boolean field_70122_E, field_70123_F, field_70124_G, field_70133_I;
    public boolean field_70128_L;
    public float field_70129_M;
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    public float field_70143_R;
    public double field_70142_S, field_70137_T, field_70136_U;
    public boolean field_70145_X;
    public Random field_70146_Z;
    public int field_70173_aa;
    public int field_70172_ad;
    public DataWatcher field_70180_af;
    public boolean field_70158_ak;
    public boolean field_70160_al;
    public int field_71093_bK;
    protected UUID entityUniqueID;
    private NBTTagCompound customEntityData;

    /**
     * Unlike Forge, the constructor posts no EntityConstructing event, so no extended properties
     * are registered.
     */
    public Entity(World world) {
        this.entityId = nextEntityID++;
        this.field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
        this.field_70146_Z = new Random();
        this.entityUniqueID = UUID.randomUUID();
        this.field_70170_p = world;
        this.func_70107_b(0.0D, 0.0D, 0.0D);
        if (world != null && world.field_73011_w != null) this.field_71093_bK = world.field_73011_w.field_76574_g;
        this.field_70180_af = new DataWatcher(this);
        this.field_70180_af.func_75682_a(0, Byte.valueOf((byte) 0));
        this.field_70180_af.func_75682_a(1, Short.valueOf((short) 300));
        this.func_70088_a();
    }

    protected abstract void func_70088_a();
    protected abstract void func_70037_a(NBTTagCompound tag);
    protected abstract void func_70014_b(NBTTagCompound tag);

    public int func_145782_y() { return entityId; }
    public UUID func_110124_au() { return entityUniqueID; }
    /**
     * Gives the class's simple name, whereas Minecraft looks up the translated entity name from
     * the entity registry.
     */
    public String func_70005_c_() { return getClass().getSimpleName(); }
    public NBTTagCompound getEntityData() { if (customEntityData == null) customEntityData = new NBTTagCompound(); return customEntityData; }

    public void func_70106_y() { field_70128_L = true; }

    protected void func_70105_a(float width, float height) {
        field_70130_N = width;
        field_70131_O = height;
        field_70121_D.field_72336_d = field_70121_D.field_72340_a + width;
        field_70121_D.field_72334_f = field_70121_D.field_72339_c + width;
        field_70121_D.field_72337_e = field_70121_D.field_72338_b + height;
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        float f = field_70130_N / 2.0F;
        field_70121_D.func_72324_b(x - f, y - field_70129_M, z - f, x + f, y - field_70129_M + field_70131_O, z + f);
    }

    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70169_q = field_70142_S = x;
        field_70167_r = field_70137_T = y;
        field_70166_s = field_70136_U = z;
        field_70126_B = field_70177_z = yaw;
        field_70127_C = field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    // No physics: the entity moves by the offset, without collisions.
    public void func_70091_d(double dx, double dy, double dz) {
        func_70107_b(field_70165_t + dx, field_70163_u + dy, field_70161_v + dz);
    }

    public void func_70071_h_() { func_70030_z(); }

    /**
     * Unlike Minecraft, this only stores the previous position and rotation and checks for a fall
     * below -64; fire, water and portals are not handled.
     */
    public void func_70030_z() {
        field_70169_q = field_70165_t;
        field_70167_r = field_70163_u;
        field_70166_s = field_70161_v;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
        if (field_70163_u < -64.0D) func_70106_y();
    }

    public void func_70024_g(double x, double y, double z) {
        field_70159_w += x;
        field_70181_x += y;
        field_70179_y += z;
        field_70160_al = true;
    }

    public boolean func_70097_a(DamageSource source, float amount) { return false; }
    public boolean func_85032_ar() { return false; }
    public boolean func_70067_L() { return false; }
    public boolean func_70075_an() { return true; }
    public float func_70111_Y() { return 0.1F; }
    public float func_70047_e() { return 0.0F; }
    public Vec3 func_70040_Z() { return null; }
    /**
     * Always false here, whatever blocks surround the entity; Minecraft works this out from the
     * world.
     */
    public boolean func_70090_H() { return false; }
    public boolean func_70058_J() { return false; }
    /**
     * Both do nothing here, unlike Minecraft, where they clear or set the burning time.
     */
    public void func_70066_B() {}
    public void func_70015_d(int seconds) {}
    /**
     * Fixed values here; Minecraft reads both from the world's light levels at the entity's
     * position.
     */
    public float func_70013_c(float partialTicks) { return 1.0F; }
    public int func_70070_b(float partialTicks) { return 15728880; }

    public float func_70032_d(Entity e) {
        return (float) Math.sqrt(func_70068_e(e));
    }

    public double func_70068_e(Entity e) {
        double dx = field_70165_t - e.field_70165_t, dy = field_70163_u - e.field_70163_u, dz = field_70161_v - e.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    protected boolean func_70083_f(int flag) { return (field_70180_af.func_75683_a(0) & 1 << flag) != 0; }

    protected void func_70052_a(int flag, boolean on) {
        byte b = field_70180_af.func_75683_a(0);
        field_70180_af.func_75692_b(0, Byte.valueOf((byte) (on ? b | 1 << flag : b & ~(1 << flag))));
    }

    public boolean func_70093_af() { return func_70083_f(1); }
    public void func_70095_a(boolean on) { func_70052_a(1, on); }
    public boolean func_70051_ag() { return func_70083_f(3); }
    public void func_70031_b(boolean on) { func_70052_a(3, on); }
    public boolean func_82150_aj() { return func_70083_f(5); }
    public void func_82142_c(boolean on) { func_70052_a(5, on); }

    /**
     * Minecraft also saves tags such as Air, Fire and PortalCooldown, which this stub neither
     * writes nor reads.
     */
    public void func_70109_d(NBTTagCompound tag) {
        tag.func_74782_a("Pos", doubles(field_70165_t, field_70163_u + field_70129_M, field_70161_v));
        tag.func_74782_a("Motion", doubles(field_70159_w, field_70181_x, field_70179_y));
        NBTTagList rot = new NBTTagList();
        rot.func_74742_a(new NBTTagFloat(field_70177_z));
        rot.func_74742_a(new NBTTagFloat(field_70125_A));
        tag.func_74782_a("Rotation", rot);
        tag.func_74776_a("FallDistance", field_70143_R);
        tag.func_74757_a("OnGround", field_70122_E);
        tag.func_74768_a("Dimension", field_71093_bK);
        tag.func_74772_a("UUIDMost", entityUniqueID.getMostSignificantBits());
        tag.func_74772_a("UUIDLeast", entityUniqueID.getLeastSignificantBits());
        if (customEntityData != null) tag.func_74782_a("ForgeData", customEntityData);
        func_70014_b(tag);
    }

    public void func_70020_e(NBTTagCompound tag) {
        NBTTagList pos = tag.func_150295_c("Pos", 6), motion = tag.func_150295_c("Motion", 6), rot = tag.func_150295_c("Rotation", 5);
        if (pos.func_74745_c() == 3) {
            field_70165_t = field_70169_q = field_70142_S = pos.func_150309_d(0);
            field_70163_u = field_70167_r = field_70137_T = pos.func_150309_d(1);
            field_70161_v = field_70166_s = field_70136_U = pos.func_150309_d(2);
        }
        if (motion.func_74745_c() == 3) {
            field_70159_w = motion.func_150309_d(0);
            field_70181_x = motion.func_150309_d(1);
            field_70179_y = motion.func_150309_d(2);
        }
        if (rot.func_74745_c() == 2) {
            field_70177_z = field_70126_B = rot.func_150308_e(0);
            field_70125_A = field_70127_C = rot.func_150308_e(1);
        }
        field_70143_R = tag.func_74760_g("FallDistance");
        field_70122_E = tag.func_74767_n("OnGround");
        field_71093_bK = tag.func_74762_e("Dimension");
        if (tag.func_150297_b("UUIDMost", 4) && tag.func_150297_b("UUIDLeast", 4)) entityUniqueID = new UUID(tag.func_74763_f("UUIDMost"), tag.func_74763_f("UUIDLeast"));
        func_70107_b(field_70165_t, field_70163_u, field_70161_v);
        if (tag.func_74764_b("ForgeData")) customEntityData = tag.func_74775_l("ForgeData");
        func_70037_a(tag);
    }

    private static NBTTagList doubles(double... values) {
        NBTTagList list = new NBTTagList();
        for (double v : values) list.func_74742_a(new NBTTagDouble(v));
        return list;
    }

    public boolean equals(Object o) { return o instanceof Entity && ((Entity) o).entityId == entityId; }
    public int hashCode() { return entityId; }
    public String toString() { return getClass().getSimpleName() + "['" + func_70005_c_() + "'/" + entityId + ", x=" + field_70165_t + ", y=" + field_70163_u + ", z=" + field_70161_v + "]"; }
}
