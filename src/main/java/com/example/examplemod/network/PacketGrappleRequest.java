/*
 * Carries a client's grapple input to the server. On the wire it is an action byte, a flag, and
 * three doubles that are written only when the flag is set. On the server the nested handler looks
 * up the sending player and sends action 0 to the hold start, 1 to the throw and 2 to the slam in
 * HexGrappleController. It uses the overload that takes a look vector only when one was sent.
 * fromBytes must read the fields in the same order toBytes writes them, or the doubles will be
 * misaligned.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.HexGrappleController;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * C2S grapple input: action 0 = start hold, 1 = release / throw (along the client's look when sent), 2 = slam.
 */
public class PacketGrappleRequest implements IMessage {
    public byte action;
    /**
     * Only the four-argument constructor sets this; while it is false the look components are
     * neither written nor read, and they stay 0.
     */
    public boolean hasLook;
    public double lookX, lookY, lookZ;

    public PacketGrappleRequest() {}

    public PacketGrappleRequest(byte action) {
        this.action = action;
    }

    public PacketGrappleRequest(byte action, double lookX, double lookY, double lookZ) {
        this.action = action;
        this.hasLook = true;
        this.lookX = lookX; this.lookY = lookY; this.lookZ = lookZ;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        action = buf.readByte();
        hasLook = buf.readBoolean();
        if (hasLook) {
            lookX = buf.readDouble(); lookY = buf.readDouble(); lookZ = buf.readDouble();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(action);
        buf.writeBoolean(hasLook);
        if (hasLook) {
            buf.writeDouble(lookX); buf.writeDouble(lookY); buf.writeDouble(lookZ);
        }
    }

    public static class Handler implements IMessageHandler<PacketGrappleRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketGrappleRequest msg, MessageContext ctx) {
            // The sender comes from the server-side handler; a null context or handler gives no
            // player, and the message is dropped.
            EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null) return null;
            // Action values other than 0, 1 and 2 fall through every branch and do nothing.
            if (msg.action == 0) {
                HexGrappleController.tryStartGrappleHold(player);
            } else if (msg.action == 1) {
                if (msg.hasLook) HexGrappleController.tryThrowGrapple(player, msg.lookX, msg.lookY, msg.lookZ);
                else HexGrappleController.tryThrowGrapple(player);
            } else if (msg.action == 2) {
                if (msg.hasLook) HexGrappleController.trySlamAttack(player, msg.lookX, msg.lookY, msg.lookZ);
                else HexGrappleController.trySlamAttack(player);
            }
            // No reply message is sent back.
            return null;
        }
    }
}
