/*
 * Sends one HUD row's cooldown, as remaining and maximum ticks plus a variant number, from server
 * to client. Four ints are written and read in a fixed order. On the client side the nested
 * Handler fetches the client by reflection and schedules a static syncCooldown call on the overlay
 * class, looked up by name, for the client thread. Any lookup or call failure is logged with its
 * stack trace and the update is lost.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client sync for the Dream Resonance action HUD.
 * remaining/max are in ticks.
 */
public class PacketDreamResonanceHudSync implements IMessage {
    /**
     * row and variant reach the overlay unchanged; only the tick fields are clamped.
     */
    public int row;
    public int remainingTicks;
    public int maxTicks;
    public int variant;

    public PacketDreamResonanceHudSync() {}

    public PacketDreamResonanceHudSync(int row, int remainingTicks, int maxTicks) {
        // The three-argument form sends variant 0.
        this(row, remainingTicks, maxTicks, 0);
    }

    public PacketDreamResonanceHudSync(int row, int remainingTicks, int maxTicks, int variant) {
        this.row = row;
        this.maxTicks = Math.max(1, maxTicks);
        // remainingTicks is clamped into 0..maxTicks after maxTicks is raised to at least 1; for
        // example (2, 30, 0) stores max 1 and remaining 1.
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
        this.variant = variant;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Read order row, remaining, max, variant mirrors toBytes, and the constructor's clamping
        // is not reapplied.
        this.row = buf.readInt();
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
        this.variant = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(row);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
        buf.writeInt(variant);
    }

    public static class Handler implements IMessageHandler<PacketDreamResonanceHudSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketDreamResonanceHudSync msg, MessageContext ctx) {
            try {
                // Only client-side deliveries with a context go on to the overlay.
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
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DreamResonanceHudOverlay");
                            // The overlay's static syncCooldown must accept (int, int, int, int)
                            // in the order row, remaining, max, variant.
                            overlay.getMethod("syncCooldown", int.class, int.class, int.class, int.class)
                                    .invoke(null, msg.row, msg.remainingTicks, msg.maxTicks, msg.variant);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Dream Resonance HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Dream Resonance HUD scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Uses func_152344_a, else addScheduledTask, else runs the task inline on the calling
         * thread.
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
