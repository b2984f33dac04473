/*
 * Server-to-client effect message naming a caster entity id, a point, a tick count, a kind and a
 * charge style. Its handler looks up BlackCoffinRenderer by name and calls spawnDischarge for kind
 * 1 or spawnCharge for any other kind. It catches and prints every failure, so no exception leaves
 * the handler.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client Black Coffin charge FX around a caster.
 * kind 0 = charge toward the aim point (style 0 normal, 1 chant, 2 third form); kind 1 = discharge at the point.
 */
public class PacketBlackCoffinChargeFX implements IMessage {
    public byte kind;
    public int casterId;
    public double x, y, z;
    public int ticks;
    public byte style;

    public PacketBlackCoffinChargeFX() {}

    /**
     * Always builds a charge message: it passes kind 0 to the other constructor and then sets
     * style, which that constructor leaves at 0.
     */
    public PacketBlackCoffinChargeFX(int casterId, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle) {
        this((byte) 0, casterId, aimX, aimY, aimZ, castTicks);
        this.style = chargeStyle;
    }

    /**
     * Leaves style at 0. A discharge (kind 1) ignores style on receipt, but the byte is still
     * written.
     */
    public PacketBlackCoffinChargeFX(byte kind, int casterId, double x, double y, double z, int ticks) {
        this.kind = kind;
        this.casterId = casterId;
        this.x = x; this.y = y; this.z = z;
        this.ticks = ticks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Field order must match toBytes, 1 + 4 + 3 × 8 + 4 + 1 = 34 bytes per message.
        kind = buf.readByte();
        casterId = buf.readInt();
        x = buf.readDouble(); y = buf.readDouble(); z = buf.readDouble();
        ticks = buf.readInt();
        style = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(kind);
        buf.writeInt(casterId);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeInt(ticks);
        buf.writeByte(style);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinChargeFX, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinChargeFX msg, MessageContext ctx) {
            try {
                // Rejects contexts that are missing or not client side before any lookup by name.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // Resolved by name at run time, so this class has no compile-time link to the
                // renderer, and a missing class or method lands in the catch below.
                Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.BlackCoffinRenderer");
                // Only 1 selects discharge; 0, 2 or any other byte goes to spawnCharge.
                if (msg.kind == 1) {
                    renderer.getMethod("spawnDischarge", int.class, double.class, double.class, double.class, int.class)
                            .invoke(null, msg.casterId, msg.x, msg.y, msg.z, msg.ticks);
                } else {
                    // The parameter classes must match spawnCharge exactly, including byte for
                    // style, or getMethod throws NoSuchMethodException, which is printed and not
                    // rethrown.
                    renderer.getMethod("spawnCharge", int.class, double.class, double.class, double.class, int.class, byte.class)
                            .invoke(null, msg.casterId, msg.x, msg.y, msg.z, msg.ticks, msg.style);
                }
            } catch (Throwable t) {
                // Throwable is caught, so lookup, renderer and error failures all end here and the
                // handler still returns null.
                System.out.println("[HexColorText] Black Coffin charge FX packet failed: " + t);
            }
            return null;
        }
    }
}
