package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import io.netty.buffer.ByteBuf;

/**
 * C2S Fractured orb action (discriminator 0 of HexFracNet).
 * Also hands the ready HexFracNet channel to the orb packets outside this class.
 */
public class PacketFracturedAction implements IMessage {
    public byte action;

    public PacketFracturedAction() {}

    public PacketFracturedAction(byte action) {
        this.action = action;
    }

    /** The shared channel once HexFracNet is ready, else null. */
    public static SimpleNetworkWrapper resolveNetWrapperForExternal() {
        return HexFracNet.CHANNEL;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.action = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(action);
    }

    public static class Handler implements IMessageHandler<PacketFracturedAction, IMessage> {
        @Override
        public IMessage onMessage(PacketFracturedAction msg, MessageContext ctx) {
            // No server-side Fractured action exists in this code base: nothing sends this packet yet.
            return null;
        }
    }
}
