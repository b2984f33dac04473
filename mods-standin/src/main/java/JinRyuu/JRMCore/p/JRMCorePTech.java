// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText reflects on.
package JinRyuu.JRMCore.p;

import JinRyuu.JRMCore.JRMCoreH;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;
import net.minecraft.client.Minecraft;

// Server to client: the contents of one tech slot (0..3), kept on the client player as jrmcTech1..4.
public class JRMCorePTech implements IMessage {
    byte slot;
    String tech;

    public JRMCorePTech() {}

    public JRMCorePTech(byte slot, String tech) {
        this.slot = slot;
        this.tech = tech;
    }

    public void toBytes(ByteBuf buf) {
        buf.writeByte(slot);
        ByteBufUtils.writeUTF8String(buf, tech);
    }

    public void fromBytes(ByteBuf buf) {
        slot = buf.readByte();
        tech = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler implements IMessageHandler<JRMCorePTech, IMessage> {
        public IMessage onMessage(JRMCorePTech m, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null) JRMCoreH.setString(m.tech, mc.field_71439_g, "jrmcTech" + (m.slot + 1));
            return null;
        }
    }
}
