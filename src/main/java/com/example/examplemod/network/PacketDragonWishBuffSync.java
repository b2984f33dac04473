/*
 * Carries one buff's id, remaining and maximum ticks, and amplifier from server to client for the
 * buff HUD. Serialization is four ints in a fixed order. The nested Handler acts only on the
 * client side: it looks up the client by reflection and schedules a static syncBuff call on the
 * overlay for the client thread, logging any failure with its stack trace.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client sync for the Dragon Wish buff HUD.
 */
public class PacketDragonWishBuffSync implements IMessage {
    public int buffId;
    public int remainingTicks;
    public int maxTicks;
    public int amplifier;

    public PacketDragonWishBuffSync() {}

    public PacketDragonWishBuffSync(int buffId, int remainingTicks, int maxTicks, int amplifier) {
        this.buffId = buffId;
        // maxTicks is at least 1, remainingTicks is clamped into 0..maxTicks and a negative
        // amplifier becomes 0; for example (3, 400, 200, -1) stores remaining 200, max 200 and
        // amplifier 0, while buffId is stored unchecked.
        this.maxTicks = Math.max(1, maxTicks);
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
        this.amplifier = Math.max(0, amplifier);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The field order here must match toBytes: buffId, remainingTicks, maxTicks, amplifier.
        this.buffId = buf.readInt();
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
        this.amplifier = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(buffId);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
        buf.writeInt(amplifier);
    }

    public static class Handler implements IMessageHandler<PacketDragonWishBuffSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketDragonWishBuffSync msg, MessageContext ctx) {
            try {
                // Deliveries that are not on the client side, or that have no context, are
                // ignored.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }
            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DragonWishBuffHudOverlay");
                            // Requires a public static syncBuff(int, int, int, int) whose
                            // arguments come in the order id, remaining, max, amplifier; failures
                            // are logged with a stack trace.
                            overlay.getMethod("syncBuff", int.class, int.class, int.class, int.class)
                                    .invoke(null, msg.buffId, msg.remainingTicks, msg.maxTicks, msg.amplifier);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Dragon Wish buff HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Dragon Wish buff HUD scheduling failed: " + t);
                t.printStackTrace();
            }
            // The handler never sends a reply message.
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Falls back from func_152344_a to addScheduledTask, and finally to running the task on
         * the current thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            task.run();
        }
    }
}
