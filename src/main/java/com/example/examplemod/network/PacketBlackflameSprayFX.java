/*
 * Server-to-client message with a start point and an end point. The client handler passes the six
 * coordinates to BlackflameSprayClientFX.spawn, looked up by name, and prints any failure instead
 * of throwing.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client blackflame spray cloud from a start point to an end point.
 */
public class PacketBlackflameSprayFX implements IMessage {
    /**
     * These are the start point and ex, ey, ez below are the end point; spawn receives them in
     * start-then-end order.
     */
    public double sx, sy, sz;
    public double ex, ey, ez;

    public PacketBlackflameSprayFX() {}

    public PacketBlackflameSprayFX(double sx, double sy, double sz, double ex, double ey, double ez) {
        this.sx = sx; this.sy = sy; this.sz = sz;
        this.ex = ex; this.ey = ey; this.ez = ez;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Six 8-byte doubles, 48 bytes in all, read in the same start-then-end order that toBytes
        // uses.
        sx = buf.readDouble(); sy = buf.readDouble(); sz = buf.readDouble();
        ex = buf.readDouble(); ey = buf.readDouble(); ez = buf.readDouble();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeDouble(sx); buf.writeDouble(sy); buf.writeDouble(sz);
        buf.writeDouble(ex); buf.writeDouble(ey); buf.writeDouble(ez);
    }

    public static class Handler implements IMessageHandler<PacketBlackflameSprayFX, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackflameSprayFX msg, MessageContext ctx) {
            try {
                // Returns before reflection when the context is missing or not client side.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // Loaded by name on each message, so this class compiles without the client effect
                // class, and a missing one only prints.
                Class<?> fx = Class.forName("com.example.examplemod.client.fx.BlackflameSprayClientFX");
                fx.getMethod("spawn", double.class, double.class, double.class, double.class, double.class, double.class)
                        .invoke(null, msg.sx, msg.sy, msg.sz, msg.ex, msg.ey, msg.ez);
            } catch (Throwable t) {
                System.out.println("[HexColorText] Blackflame spray FX packet failed: " + t);
            }
            return null;
        }
    }
}
