/*
 * Carries a JSON string and a status text to the client, each encoded as an int byte length
 * followed by UTF-8 bytes. The 1 MiB and 4096-byte caps are checked both when writing and when
 * reading. On the client, the handler gets the client instance from FMLClientHandler by reflection
 * and queues a task on the client thread. That task calls the static
 * GuiHubMenu.receiveServerHubFeed(json, status), also by reflection, so no client class is
 * referenced directly. Failures at either stage are logged to stderr, and no reply is ever sent.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

public class SyncHexHubServerFeedMessage implements IMessage {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_JSON_BYTES = 1024 * 1024;
    private static final int MAX_STATUS_BYTES = 4096;

    public String json;
    public String statusText;

    /**
     * Used when decoding; fromBytes then overwrites both fields.
     */
    public SyncHexHubServerFeedMessage() {
        this("", "Server feed");
    }

    /**
     * Null arguments are replaced, so both fields are non-null after construction.
     */
    public SyncHexHubServerFeedMessage(String json, String statusText) {
        this.json = json == null ? "" : json;
        this.statusText = statusText == null ? "Server feed" : statusText;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Fields must be read in the same order toBytes writes them: json first, then status.
        this.json = readString(buf, MAX_JSON_BYTES);
        this.statusText = readString(buf, MAX_STATUS_BYTES);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        writeString(buf, this.json, MAX_JSON_BYTES);
        writeString(buf, this.statusText, MAX_STATUS_BYTES);
    }

    private static void writeString(ByteBuf buf, String value, int maxBytes) {
        // The limit counts encoded bytes, not characters, so "é" uses 2 of the allowed bytes.
        byte[] data = (value == null ? "" : value).getBytes(UTF8);
        if (data.length > maxBytes) {
            throw new IllegalArgumentException("HexHub packet string exceeds " + maxBytes + " bytes");
        }
        // For example, "ab" is written as the int 2 followed by the bytes 0x61 0x62.
        buf.writeInt(data.length);
        buf.writeBytes(data);
    }

    private static String readString(ByteBuf buf, int maxBytes) {
        int length = buf.readInt();
        // The length is validated before allocating, so a negative, oversized or truncated length
        // fails here instead of allocating a huge array or reading past the buffer.
        if (length < 0 || length > maxBytes || length > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid HexHub packet string length: " + length);
        }
        byte[] data = new byte[length];
        buf.readBytes(data);
        return new String(data, UTF8);
    }

    public static class Handler implements IMessageHandler<SyncHexHubServerFeedMessage, IMessage> {
        @Override
        public IMessage onMessage(SyncHexHubServerFeedMessage message, MessageContext ctx) {
            try {
                // The feed is only applied on the client side.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                final Object mc = getClientMinecraft();
                if (mc == null) return null;

                // GUI state is changed on the client's own thread, not on the thread that
                // delivered the packet.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> guiClass = Class.forName("com.example.examplemod.client.gui.GuiHubMenu");
                            guiClass.getMethod("receiveServerHubFeed", String.class, String.class)
                                    .invoke(null, message.json, message.statusText);
                        } catch (Throwable t) {
                            System.err.println("[HexHub] Failed to apply server feed on client: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.err.println("[HexHub] Failed to schedule server feed on client: " + t);
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask, and stops at the first scheduling method it
         * finds.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            try {
                mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (NoSuchMethodException ignored) {
                // Deobfuscated dev fallback below.
            }
            try {
                mc.getClass().getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
            } catch (NoSuchMethodException ignored) {
                // If neither method exists, the task runs immediately on the calling thread.
                task.run();
            }
        }
    }
}
