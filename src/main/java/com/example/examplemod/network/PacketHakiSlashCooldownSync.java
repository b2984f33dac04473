/*
 * Sends the remaining cooldown ticks, maximum ticks and slash type from server to client for the
 * Haki Slash HUD. The handler acts only on the client side. It obtains the client instance and the
 * overlay class by reflection, so this class refers to no client types directly. It then queues a
 * call to the overlay's static syncCooldown on the client thread. Failures at each stage are
 * printed rather than thrown.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client sync for the active Haki Slash cooldown HUD.
 */
public class PacketHakiSlashCooldownSync implements IMessage {
    public int remainingTicks;
    public int maxTicks;
    public int slashType;

    public PacketHakiSlashCooldownSync() {
    }

    /**
     * Uses slash type 0.
     */
    public PacketHakiSlashCooldownSync(int remainingTicks, int maxTicks) {
        this(remainingTicks, maxTicks, 0);
    }

    public PacketHakiSlashCooldownSync(int remainingTicks, int maxTicks, int slashType) {
        // Clamping examples: maxTicks 0 becomes 1; remaining 50 with max 20 becomes 20; remaining
        // -3 becomes 0. fromBytes does not reapply these clamps.
        this.maxTicks = Math.max(1, maxTicks);
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
        this.slashType = slashType;
    }

    public void fromBytes(ByteBuf buf) {
        // The read order must match toBytes: remaining ticks, then max ticks, then slash type.
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
        this.slashType = buf.readInt();
    }

    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.remainingTicks);
        buf.writeInt(this.maxTicks);
        buf.writeInt(this.slashType);
    }

    public static class Handler implements IMessageHandler<PacketHakiSlashCooldownSync, IMessage> {
        public Handler() {
        }

        public IMessage onMessage(final PacketHakiSlashCooldownSync msg, MessageContext ctx) {
            try {
                // Messages received on a non-client side, or with a missing context, are ignored.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) {
                    return null;
                }
            } catch (Throwable ignored) {
                return null;
            }

            try {
                Object mc = getClientMinecraft();
                if (mc == null) {
                    return null;
                }

                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.HakiSlashCooldownOverlay");
                            // The arguments are passed in the order remaining ticks, max ticks,
                            // slash type, as three primitive ints to a static method.
                            overlay.getMethod("syncCooldown", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(msg.remainingTicks), Integer.valueOf(msg.maxTicks), Integer.valueOf(msg.slashType)});
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Haki Slash cooldown HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Haki Slash cooldown HUD scheduling failed: " + t);
                t.printStackTrace();
            }

            return null;
        }

        /**
         * Reflectively calls FMLClientHandler.instance().getClient(). Exceptions propagate to
         * onMessage, which logs them.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask. If neither succeeds, the task runs
         * immediately on the current thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {
            }
            try {
                mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {
            }
            task.run();
        }
    }
}
