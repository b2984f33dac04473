// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

// Strings: varint length + UTF-8. Tags: short length (-1 = null) + the gzipped tag, as Minecraft writes them.
public class ByteBufUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static int readVarInt(ByteBuf buf, int maxSize) {
        int i = 0, j = 0;
        byte b;
        do {
            b = buf.readByte();
            i |= (b & 127) << j++ * 7;
            if (j > maxSize) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return i;
    }

    /**
     * maxSize is ignored here, while FML throws when the value needs more than maxSize bytes; so a
     * string of 16384 or more UTF-8 bytes gets a 3-byte length here that readUTF8String then
     * rejects, where FML's writeUTF8String refuses to write it.
     */
    public static void writeVarInt(ByteBuf to, int value, int maxSize) {
        while ((value & -128) != 0) {
            to.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        to.writeByte(value);
    }

    public static String readUTF8String(ByteBuf from) {
        int len = readVarInt(from, 2);
        byte[] bytes = new byte[len];
        from.readBytes(bytes);
        return new String(bytes, UTF8);
    }

    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(UTF8);
        writeVarInt(to, bytes.length, 2);
        to.writeBytes(bytes);
    }

    public static NBTTagCompound readTag(ByteBuf from) {
        short len = from.readShort();
        if (len < 0) return null;
        byte[] bytes = new byte[len];
        from.readBytes(bytes);
        try {
            return CompressedStreamTools.func_74794_a(new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes))));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeTag(ByteBuf to, NBTTagCompound tag) {
        if (tag == null) {
            to.writeShort(-1);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
            CompressedStreamTools.func_74800_a(tag, out);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        to.writeShort(bytes.size());
        to.writeBytes(bytes.toByteArray());
    }
}
