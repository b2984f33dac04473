/*
 * Client-to-server message carrying an action byte, a hold length in ticks and a third-form flag.
 * On receipt the handler resolves the sending player and forwards the three values unchanged to
 * CommandBlackCoffin.handleHoldPacketAction.
 */
package com.example.examplemod.network;

import com.example.examplemod.command.CommandBlackCoffin;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * C2S Black Coffin hold-to-charge: action 0 = release (cast), 1 = holding (update), 2 = cancel.
 */
public class PacketBlackCoffinCastRequest implements IMessage {
    /**
     * The class comment describes only 0, 1 and 2, but the byte is sent and forwarded as it is.
     */
    public byte action;
    public int holdTicks;
    public boolean thirdForm;

    /**
     * Lets the channel create an empty instance and fill it through fromBytes.
     */
    public PacketBlackCoffinCastRequest() {}

    public PacketBlackCoffinCastRequest(byte action, int holdTicks, boolean thirdForm) {
        this.action = action;
        this.holdTicks = holdTicks;
        this.thirdForm = thirdForm;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads in the same order that toBytes writes, 1 + 4 + 1 = 6 bytes.
        action = buf.readByte();
        holdTicks = buf.readInt();
        thirdForm = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(action);
        buf.writeInt(holdTicks);
        buf.writeBoolean(thirdForm);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinCastRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinCastRequest msg, MessageContext ctx) {
            // A null context, a null server handler or a null field_147369_b all end with no
            // action.
            EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null) return null;
            CommandBlackCoffin.handleHoldPacketAction(player, msg.action, msg.holdTicks, msg.thirdForm);
            return null;
        }
    }
}
