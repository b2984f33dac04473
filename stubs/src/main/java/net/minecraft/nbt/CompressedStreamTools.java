// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CompressedStreamTools {
    public static NBTTagCompound func_74794_a(DataInput in) throws IOException {
        byte id = in.readByte();
        // Unlike Minecraft, which throws here, an end tag gives an empty compound.
        if (id == 0) return new NBTTagCompound();
        in.readUTF();
        if (id != 10) throw new IOException("Root tag must be a named compound tag");
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_152446_a(in, 0);
        return tag;
    }

    public static void func_74800_a(NBTTagCompound tag, DataOutput out) throws IOException {
        out.writeByte(tag.func_74732_a());
        out.writeUTF("");
        tag.func_74734_a(out);
    }
}
