/*
 * Server-to-client HUD message with the ticks left, the window's full length and a method byte.
 * The client handler passes them to DragonFistCooldownOverlay.syncRushWindow by reflection and
 * prints failures.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client Dragon Fist attack window for the HUD: ticks left, full length, method (1 rush, 2 loop, 3 blast).
 */
public class PacketDragonFistRushWindowSync implements IMessage {
    public int remainingTicks;
    public int maxTicks;
    /**
     * Sent as one byte. The class comment names 1, 2 and 3, but any byte value is carried.
     */
    public byte method;

    public PacketDragonFistRushWindowSync() {}

    public PacketDragonFistRushWindowSync(int remainingTicks, int maxTicks, byte method) {
        this.remainingTicks = remainingTicks;
        this.maxTicks = maxTicks;
        this.method = method;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // 4 + 4 + 1 = 9 bytes, read in the order toBytes writes them.
        remainingTicks = buf.readInt();
        maxTicks = buf.readInt();
        method = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
        buf.writeByte(method);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistRushWindowSync, IMessage> {
        @Override
        public IMessage onMessage(PacketDragonFistRushWindowSync msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay");
                // syncRushWindow is looked up with three int parameters, so method is widened with
                // (int): a byte of 3 arrives as 3 and a byte of -1 as -1.
                overlay.getMethod("syncRushWindow", int.class, int.class, int.class)
                        .invoke(null, msg.remainingTicks, msg.maxTicks, (int) msg.method);
            } catch (Throwable t) {
                // Prints and returns null on any failure.
                System.out.println("[HexColorText] Dragon Fist rush window packet failed: " + t);
            }
            return null;
        }
    }
}
