// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTBase.NBTPrimitive {
    private short data;
    public NBTTagShort(short v) { this.data = v; }
    void func_74734_a(DataOutput out) throws IOException { out.writeShort(data); }
    void func_152446_a(DataInput in, int depth) throws IOException { data = in.readShort(); }
    public byte func_74732_a() { return (byte) 2; }
    public NBTBase func_74737_b() { return new NBTTagShort(data); }
    public String toString() { return "" + data + "s"; }
    public boolean equals(Object o) { return super.equals(o) && ((NBTTagShort) o).data == data; }
    /**
     * Hashes the low half of the value's double bits; Minecraft's tag hashes its short value
     * itself.
     */
    public int hashCode() { return super.hashCode() ^ (int) Double.doubleToLongBits(data); }
    public long func_150291_c() { return (long) data; }
    public int func_150287_d() { return (int) data; }
    public short func_150289_e() { return (short) data; }
    public byte func_150290_f() { return (byte) data; }
    public double func_150286_g() { return (double) data; }
    public float func_150288_h() { return (float) data; }
}
