// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private String data;
    public NBTTagString(String v) { if (v == null) throw new IllegalArgumentException("Empty string not allowed"); this.data = v; }
    void func_74734_a(DataOutput out) throws IOException { out.writeUTF(data); }
    void func_152446_a(DataInput in, int depth) throws IOException { data = in.readUTF(); }
    public byte func_74732_a() { return (byte) 8; }
    public NBTBase func_74737_b() { return new NBTTagString(data); }
    public String func_150285_a_() { return data; }
    public String toString() { return "\"" + data + "\""; }
    public boolean equals(Object o) { return super.equals(o) && data.equals(((NBTTagString) o).data); }
    public int hashCode() { return super.hashCode() ^ data.hashCode(); }
}
