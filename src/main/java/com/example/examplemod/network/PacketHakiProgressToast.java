/*
 * Carries one progress notification from server to client: two strings, two ints, four longs and
 * two booleans. Null strings become empty at construction and at write time. On the client side
 * the Handler passes all ten values straight to a static show method on an overlay class looked up
 * by name. That call runs on the delivering thread, and any failure is ignored without logging.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketHakiProgressToast implements IMessage {
    public String category;
    public String id;
    public int amount;
    public int stage;
    public long bankExp;
    public long purchaseCost;
    public long autoProgress;
    public long autoRequired;
    public boolean autoLevelUp;
    public boolean purchaseReady;

    /**
     * A default-built instance starts with empty strings, not null.
     */
    public PacketHakiProgressToast() {
        this.category = "";
        this.id = "";
    }

    public PacketHakiProgressToast(String category, String id, int amount, int stage, long bankExp,
                                   long purchaseCost, long autoProgress, long autoRequired,
                                   boolean autoLevelUp, boolean purchaseReady) {
        // Null strings are stored as empty; the numeric and flag fields are kept as given, without
        // range checks.
        this.category = category == null ? "" : category;
        this.id = id == null ? "" : id;
        this.amount = amount;
        this.stage = stage;
        this.bankExp = bankExp;
        this.purchaseCost = purchaseCost;
        this.autoProgress = autoProgress;
        this.autoRequired = autoRequired;
        this.autoLevelUp = autoLevelUp;
        this.purchaseReady = purchaseReady;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads the two length-prefixed UTF-8 strings first, then two ints, four longs and two
        // booleans, the same order toBytes writes them; any change on one side must be mirrored on
        // the other.
        category = ByteBufUtils.readUTF8String(buf);
        id = ByteBufUtils.readUTF8String(buf);
        amount = buf.readInt();
        stage = buf.readInt();
        bankExp = buf.readLong();
        purchaseCost = buf.readLong();
        autoProgress = buf.readLong();
        autoRequired = buf.readLong();
        autoLevelUp = buf.readBoolean();
        purchaseReady = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Null strings are sent as empty strings.
        ByteBufUtils.writeUTF8String(buf, category == null ? "" : category);
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
        buf.writeInt(amount);
        buf.writeInt(stage);
        buf.writeLong(bankExp);
        buf.writeLong(purchaseCost);
        buf.writeLong(autoProgress);
        buf.writeLong(autoRequired);
        buf.writeBoolean(autoLevelUp);
        buf.writeBoolean(purchaseReady);
    }

    public static class Handler implements IMessageHandler<PacketHakiProgressToast, IMessage> {
        @Override
        public IMessage onMessage(final PacketHakiProgressToast msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // The overlay's static show method is called directly on the delivering thread,
                // and its ten parameter types must match exactly; any failure, including a missing
                // class, is silently ignored.
                Class<?> state = Class.forName("com.example.examplemod.client.hud.HakiMasteryExpOverlay");
                state.getMethod("show", String.class, String.class, int.class, int.class,
                        long.class, long.class, long.class, long.class, boolean.class, boolean.class)
                        .invoke(null, msg.category, msg.id, msg.amount, msg.stage, msg.bankExp,
                                msg.purchaseCost, msg.autoProgress, msg.autoRequired,
                                msg.autoLevelUp, msg.purchaseReady);
            } catch (Throwable ignored) {
                // Ignored if the client overlay is unavailable.
            }
            return null;
        }
    }
}
