/*
 * Server-to-client message describing one box: centre coordinates, half width, half depth, height
 * and four phase lengths in ticks. On the client its handler passes all ten values in order to
 * BlackCoffinRenderer.spawnCoffin, found by reflection. If the lookup or the call fails, it prints
 * the failure instead of throwing.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client Black Coffin box: its centre, size and the form / seal / post-seal / burst phase lengths.
 */
public class PacketBlackCoffinFX implements IMessage {
    public double x, y, z;
    public float halfWidth, halfDepth, height;
    public int formTicks, sealTicks, postSealTicks, burstTicks;

    /**
     * The channel builds messages through this constructor and then fills every field in
     * fromBytes.
     */
    public PacketBlackCoffinFX() {}

    public PacketBlackCoffinFX(double x, double y, double z, float halfWidth, float halfDepth, float height,
                               int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        this.x = x; this.y = y; this.z = z;
        this.halfWidth = halfWidth; this.halfDepth = halfDepth; this.height = height;
        this.formTicks = formTicks; this.sealTicks = sealTicks;
        this.postSealTicks = postSealTicks; this.burstTicks = burstTicks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Wire size is 3 × 8 + 3 × 4 + 4 × 4 = 52 bytes. The read order must match toBytes field
        // for field, because a swap would silently mix values such as sealTicks and postSealTicks.
        x = buf.readDouble(); y = buf.readDouble(); z = buf.readDouble();
        halfWidth = buf.readFloat(); halfDepth = buf.readFloat(); height = buf.readFloat();
        formTicks = buf.readInt(); sealTicks = buf.readInt();
        postSealTicks = buf.readInt(); burstTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Doubles hold the position, floats the size and ints the ticks; changing a type here
        // means changing fromBytes and the reflected signature together.
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(halfWidth); buf.writeFloat(halfDepth); buf.writeFloat(height);
        buf.writeInt(formTicks); buf.writeInt(sealTicks);
        buf.writeInt(postSealTicks); buf.writeInt(burstTicks);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinFX, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinFX msg, MessageContext ctx) {
            try {
                // Contexts that are missing or not client side return before any reflection.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.BlackCoffinRenderer");
                // The ten parameter classes must match spawnCoffin's declared types and order
                // exactly. Passing double.class for halfWidth, for example, fails the lookup with
                // NoSuchMethodException, which is caught below.
                renderer.getMethod("spawnCoffin", double.class, double.class, double.class, float.class, float.class, float.class,
                                int.class, int.class, int.class, int.class)
                        .invoke(null, msg.x, msg.y, msg.z, msg.halfWidth, msg.halfDepth, msg.height,
                                msg.formTicks, msg.sealTicks, msg.postSealTicks, msg.burstTicks);
            } catch (Throwable t) {
                // Catches Throwable, so the handler always returns null and only prints the
                // failure.
                System.out.println("[HexColorText] Black Coffin FX packet failed: " + t);
            }
            return null;
        }
    }
}
