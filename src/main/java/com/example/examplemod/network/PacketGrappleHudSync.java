/*
 * Carries a grapple cooldown state label and two tick counts from server to client, where the
 * handler passes them to the client overlay's syncState method. The constructor normalizes the
 * values, toBytes writes the string and then two ints, and fromBytes must read them back in that
 * same order. The handler looks up the client Minecraft instance and the overlay class by
 * reflection at run time, so this class refers to no client-only type directly, and it queues the
 * overlay call onto the client thread.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client HUD sync for the grapple cooldown.
 * state defaults to hold_cooldown.
 */
public class PacketGrappleHudSync implements IMessage {
    public String state;
    public int remainingTicks;
    public int maxTicks;

    public PacketGrappleHudSync() {}

    public PacketGrappleHudSync(String state, int remainingTicks, int maxTicks) {
        this.state = state == null ? "hold_cooldown" : state;
        // Clamps so maxTicks is at least 1 and remainingTicks lies in 0..maxTicks; for example (x,
        // 50, 20) stores 20 and 20, (x, -3, 0) stores 0 and 1.
        this.maxTicks = Math.max(1, maxTicks);
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The values are taken as sent, without the constructor's clamping or null default.
        this.state = ByteBufUtils.readUTF8String(buf);
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, state == null ? "hold_cooldown" : state);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
    }

    public static class Handler implements IMessageHandler<PacketGrappleHudSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketGrappleHudSync msg, MessageContext ctx) {
            try {
                // The message is dropped unless it arrived on the client side; any error while
                // reading the context also drops it.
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
                            // The overlay class is looked up only when the task runs, so a missing
                            // class or method is caught and printed here rather than failing the
                            // handler.
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.GrappleCooldownOverlay");
                            overlay.getMethod("syncState", String.class, int.class, int.class)
                                    .invoke(null, msg.state, msg.remainingTicks, msg.maxTicks);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Grapple HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Grapple HUD scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                // Tries func_152344_a first, then addScheduledTask; each lookup or invoke failure
                // falls through to the next option.
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            // If neither scheduling method can be invoked, the task runs right away on the thread
            // that delivered the packet.
            task.run();
        }
    }
}
