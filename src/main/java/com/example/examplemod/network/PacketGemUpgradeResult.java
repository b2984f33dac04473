/*
 * Sends the outcome of a gem upgrade, made of a success flag, old and new level, and a chance, to
 * the client, where the Handler passes it to the crafting overlay's static showResult method
 * through reflection. The handler calls the overlay directly on the thread that delivers the
 * message, with no hop to another thread, and discards every error without logging.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketGemUpgradeResult implements IMessage {
    public boolean success;
    public int oldLevel;
    public int newLevel;
    public int chance;

    public PacketGemUpgradeResult() {}

    public PacketGemUpgradeResult(boolean success, int oldLevel, int newLevel, int chance) {
        this.success = success;
        this.oldLevel = Math.max(0, oldLevel);
        this.newLevel = Math.max(0, newLevel);
        // Levels are floored at 0 and chance is clamped to 0..100, so 150 becomes 100 and -10
        // becomes 0.
        this.chance = Math.max(0, Math.min(100, chance));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // One boolean and then three ints, in the same order toBytes writes them.
        this.success = buf.readBoolean();
        this.oldLevel = buf.readInt();
        this.newLevel = buf.readInt();
        this.chance = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.success);
        buf.writeInt(this.oldLevel);
        buf.writeInt(this.newLevel);
        buf.writeInt(this.chance);
    }

    public static class Handler implements IMessageHandler<PacketGemUpgradeResult, IMessage> {
        @Override
        public IMessage onMessage(final PacketGemUpgradeResult msg, MessageContext ctx) {
            try {
                // Off the client side the message is ignored; a missing overlay class or a
                // showResult whose signature does not match (boolean, int, int, int) is silently
                // skipped.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Class<?> overlay = Class.forName("com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay");
                overlay.getMethod("showResult", boolean.class, int.class, int.class, int.class)
                        .invoke(null, msg.success, msg.oldLevel, msg.newLevel, msg.chance);
            } catch (Throwable ignored) {
                // Ignored if the client overlay is unavailable.
            }
            return null;
        }
    }
}
