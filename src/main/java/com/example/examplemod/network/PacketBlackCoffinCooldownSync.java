/*
 * Server-to-client message with a mode string and two tick counts. On the client the handler
 * passes them by reflection to BlackCoffinCooldownOverlay.syncCooldown and prints any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client Black Coffin cooldown for the HUD: the mode that owns it, ticks left and its full length.
 */
public class PacketBlackCoffinCooldownSync implements IMessage {
    /**
     * Null only on an instance built by the no-arg constructor and not yet read; both the value
     * constructor and toBytes replace null with "normal".
     */
    public String mode;
    public int remainingTicks;
    public int maxTicks;

    public PacketBlackCoffinCooldownSync() {}

    public PacketBlackCoffinCooldownSync(String mode, int remainingTicks, int maxTicks) {
        this.mode = mode == null ? "normal" : mode;
        this.remainingTicks = remainingTicks;
        this.maxTicks = maxTicks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Wire layout is a UTF-8 string as ByteBufUtils writes it, then two 4-byte ints, read in
        // the order toBytes writes them.
        mode = ByteBufUtils.readUTF8String(buf);
        remainingTicks = buf.readInt();
        maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Repeats the null check for a mode set to null after construction, so the receiver always
        // gets a mode, "normal" by default.
        ByteBufUtils.writeUTF8String(buf, mode == null ? "normal" : mode);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinCooldownSync msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // Looked up by name on each message, so a missing overlay class or a changed
                // signature shows up as a printed failure.
                Class<?> overlay = Class.forName("com.example.examplemod.client.hud.BlackCoffinCooldownOverlay");
                overlay.getMethod("syncCooldown", String.class, int.class, int.class)
                        .invoke(null, msg.mode, msg.remainingTicks, msg.maxTicks);
            } catch (Throwable t) {
                System.out.println("[HexColorText] Black Coffin cooldown HUD packet failed: " + t);
            }
            return null;
        }
    }
}
