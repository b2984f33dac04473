/*
 * Client-to-server message with two key codes, their display names and two held flags. The handler
 * resolves the sending player and forwards all six values, charge before third, to
 * HexBlackCoffinAPI.updateBlackCoffinKeybindSync. Messages whose context yields no player are
 * dropped.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexBlackCoffinAPI;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * C2S the client's Black Coffin key bindings (codes, display names) and whether they are held.
 */
public class PacketBlackCoffinKeybindSync implements IMessage {
    public int chargeCode;
    public int thirdCode;
    /**
     * The value constructor turns a null name into "".
     */
    public String chargeName;
    public String thirdName;
    public boolean chargeDown;
    public boolean thirdDown;

    public PacketBlackCoffinKeybindSync() {}

    public PacketBlackCoffinKeybindSync(int chargeCode, int thirdCode, String chargeName, String thirdName, boolean chargeDown, boolean thirdDown) {
        this.chargeCode = chargeCode;
        this.thirdCode = thirdCode;
        this.chargeName = chargeName == null ? "" : chargeName;
        this.thirdName = thirdName == null ? "" : thirdName;
        this.chargeDown = chargeDown;
        this.thirdDown = thirdDown;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Wire layout is two 4-byte ints, two UTF-8 strings, then two booleans. Reading must
        // follow toBytes exactly, or the strings would be parsed from the bytes of the ints.
        chargeCode = buf.readInt();
        thirdCode = buf.readInt();
        chargeName = ByteBufUtils.readUTF8String(buf);
        thirdName = ByteBufUtils.readUTF8String(buf);
        chargeDown = buf.readBoolean();
        thirdDown = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(chargeCode);
        buf.writeInt(thirdCode);
        // The null guard is repeated for names set to null after construction, so an empty string
        // is written instead.
        ByteBufUtils.writeUTF8String(buf, chargeName == null ? "" : chargeName);
        ByteBufUtils.writeUTF8String(buf, thirdName == null ? "" : thirdName);
        buf.writeBoolean(chargeDown);
        buf.writeBoolean(thirdDown);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinKeybindSync, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinKeybindSync msg, MessageContext ctx) {
            // A null context, server handler or field_147369_b leaves player null, and the message
            // is ignored.
            EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null) return null;
            HexBlackCoffinAPI.updateBlackCoffinKeybindSync(player, msg.chargeCode, msg.thirdCode,
                    msg.chargeName, msg.thirdName, msg.chargeDown, msg.thirdDown);
            return null;
        }
    }
}
