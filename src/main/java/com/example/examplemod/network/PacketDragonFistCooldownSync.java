/*
 * Carries a cooldown state, made of a method string plus remaining and maximum ticks, from server
 * to client and hands it to the client HUD overlay. The constructors clamp the tick values, and
 * toBytes and fromBytes write and read the same three fields in the same order. The nested Handler
 * acts only on the client side: it reaches the client instance and the overlay class by name
 * through reflection, queues the overlay update on the client thread when it can, and logs and
 * swallows every failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * Server -> client cooldown sync for the Dragon Fist HUD.
 */
public class PacketDragonFistCooldownSync implements IMessage {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Turns on the extra receive and apply log lines and the stack traces printed by Handler.
     */
    private static final boolean DEBUG = true;

    public String method;
    public int remainingTicks;
    public int maxTicks;

    public PacketDragonFistCooldownSync() {}

    public PacketDragonFistCooldownSync(int remainingTicks, int maxTicks) {
        this("normal", remainingTicks, maxTicks);
    }

    public PacketDragonFistCooldownSync(String method, int remainingTicks, int maxTicks) {
        // A null method becomes "normal", the same value the two-argument constructor passes.
        this.method = method == null ? "normal" : method;
        this.maxTicks = Math.max(1, maxTicks);
        // maxTicks is forced to at least 1 first, and remainingTicks is then clamped into
        // 0..maxTicks; for example ("normal", 50, 0) stores max 1 and remaining 1, and ("normal",
        // -5, 20) stores remaining 0.
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads in exactly the order toBytes writes; values are taken as sent, without the
        // constructor's clamping.
        this.method = readString(buf);
        this.remainingTicks = buf.readInt();
        this.maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        writeString(buf, method);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
    }

    private static void writeString(ByteBuf buf, String s) {
        // On the wire a string is a four-byte length followed by that many UTF-8 bytes; a null
        // string goes out as length 0.
        byte[] data = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(data.length);
        buf.writeBytes(data);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // A length of zero, as written for an empty or null string, returns "" without reading any
        // bytes.
        if (len <= 0) return "";
        byte[] data = new byte[len];
        buf.readBytes(data);
        return new String(data, UTF8);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketDragonFistCooldownSync msg, MessageContext ctx) {
            try {
                // Messages seen off the client side, or with no context, are dropped with no
                // reply.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }
            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                if (DEBUG) {
                    System.out.println("[HexColorText][DF CD] packet recv method=" + msg.method
                            + " rem=" + msg.remainingTicks + " max=" + msg.maxTicks);
                }
                // The overlay update is handed to runOnClientThread rather than run here, so it
                // happens on the client thread whenever one of the scheduling methods is found.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay");
                            // syncCooldown must be a public static method taking (String, int,
                            // int); if the class or method is absent, the failure is logged and
                            // the update is lost.
                            overlay.getMethod("syncCooldown", String.class, int.class, int.class)
                                    .invoke(null, msg.method, msg.remainingTicks, msg.maxTicks);
                            if (DEBUG) System.out.println("[HexColorText][DF CD] packet applied to overlay");
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Dragon Fist cooldown HUD packet failed: " + t);
                            if (DEBUG) t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Dragon Fist cooldown HUD scheduling failed: " + t);
                if (DEBUG) t.printStackTrace();
            }
            // No reply message is sent in any case.
            return null;
        }

        /**
         * Fetches the client through FMLClientHandler.instance().getClient() by reflection, so
         * this class names no client-only type directly.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a(Runnable) and then addScheduledTask(Runnable) on the client object's
         * class; if neither lookup and call succeeds, the task runs immediately on the calling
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
