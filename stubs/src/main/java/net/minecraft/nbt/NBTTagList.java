// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private List<NBTBase> tagList = new ArrayList<NBTBase>();
    private byte tagType = 0;

    void func_74734_a(DataOutput out) throws IOException {
        tagType = tagList.isEmpty() ? 0 : tagList.get(0).func_74732_a();
        out.writeByte(tagType);
        out.writeInt(tagList.size());
        for (NBTBase t : tagList) t.func_74734_a(out);
    }

    /**
     * As with compounds, Minecraft also counts the bytes read against an NBTSizeTracker. Here only
     * the depth limit guards the read.
     */
    void func_152446_a(DataInput in, int depth) throws IOException {
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        tagType = in.readByte();
        int n = in.readInt();
        tagList = new ArrayList<NBTBase>();
        for (int i = 0; i < n; i++) {
            NBTBase t = NBTBase.func_150284_a(tagType);
            if (t == null) throw new IOException("Unknown NBT type " + tagType);
            t.func_152446_a(in, depth + 1);
            tagList.add(t);
        }
    }

    public byte func_74732_a() { return (byte) 9; }

    public void func_74742_a(NBTBase tag) {
        if (tagType == 0) tagType = tag.func_74732_a();
        else if (tagType != tag.func_74732_a()) { System.err.println("WARNING: Adding mismatching tag types to tag list"); return; }
        tagList.add(tag);
    }

    public NBTTagCompound func_150305_b(int i) {
        if (i >= 0 && i < tagList.size()) { NBTBase t = tagList.get(i); if (t.func_74732_a() == 10) return (NBTTagCompound) t; }
        return new NBTTagCompound();
    }

    public String func_150307_f(int i) {
        if (i >= 0 && i < tagList.size()) { NBTBase t = tagList.get(i); return t.func_74732_a() == 8 ? ((NBTTagString) t).func_150285_a_() : t.toString(); }
        return "";
    }

    public double func_150309_d(int i) {
        if (i >= 0 && i < tagList.size()) { NBTBase t = tagList.get(i); if (t.func_74732_a() == 6) return ((NBTTagDouble) t).func_150286_g(); }
        return 0.0D;
    }

    public float func_150308_e(int i) {
        if (i >= 0 && i < tagList.size()) { NBTBase t = tagList.get(i); if (t.func_74732_a() == 5) return ((NBTTagFloat) t).func_150288_h(); }
        return 0.0F;
    }

    public int func_74745_c() { return tagList.size(); }
    public int func_150303_d() { return tagType; }

    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = tagType;
        for (NBTBase t : tagList) copy.tagList.add(t.func_74737_b());
        return copy;
    }

    public String toString() {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < tagList.size(); i++) s.append(i).append(':').append(tagList.get(i)).append(',');
        return s.append(']').toString();
    }

    public boolean equals(Object o) { return super.equals(o) && tagType == ((NBTTagList) o).tagType && tagList.equals(((NBTTagList) o).tagList); }
    public int hashCode() { return super.hashCode() ^ tagList.hashCode(); }
}
