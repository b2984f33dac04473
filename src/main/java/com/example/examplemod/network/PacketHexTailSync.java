/*
 * Sends one player's Tail NBT from server to client as a UTF-8 UUID string followed by an NBT
 * compound. A null UUID becomes "" and a null tag becomes an empty compound at construction, on
 * encode and on decode, so the handler never gets null. On the client the handler reaches the game
 * client and the hook class only by reflection, so this class loads without any client classes. It
 * then queues the hook call onto the client thread.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Server -> client: one player's Tail settings (player UUID + the whole Tail NBT section; empty = none).
 * Handed on the client thread to com.example.examplemod.client.HexHairHooks.applyTailSync(String, NBTTagCompound).
 */
public class PacketHexTailSync implements IMessage {
    public String uuid;
    public NBTTagCompound tail;

    public PacketHexTailSync() {}

    public PacketHexTailSync(String uuid, NBTTagCompound tail) {
        this.uuid = uuid == null ? "" : uuid;
        this.tail = tail == null ? new NBTTagCompound() : tail;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        uuid = ByteBufUtils.readUTF8String(buf);
        tail = ByteBufUtils.readTag(buf);
        // A null result from readTag becomes an empty compound, which matches what the constructor
        // guarantees.
        if (tail == null) tail = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, uuid == null ? "" : uuid);
        ByteBufUtils.writeTag(buf, tail == null ? new NBTTagCompound() : tail);
    }

    public static class Handler implements IMessageHandler<PacketHexTailSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexTailSync msg, MessageContext ctx) {
            try {
                // Acts only when the context says this is the client side; a missing context or a
                // server-side delivery is ignored.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Object mc = getMinecraft();
                if (mc == null) return null;
                // The apply step runs later, on the client thread, so its errors are caught inside
                // the Runnable and only printed. The outer catch covers failures while finding the
                // client or scheduling the task.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The hook class and its static applyTailSync(String, NBTTagCompound)
                            // are looked up by name for each message; a missing class or method
                            // throws and is logged, not rethrown.
                            Class<?> hooks = Class.forName("com.example.examplemod.client.HexHairHooks");
                            hooks.getMethod("applyTailSync", String.class, NBTTagCompound.class).invoke(null,
                                    msg.uuid, msg.tail == null ? new NBTTagCompound() : msg.tail);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Tail sync failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Tail sync scheduling failed: " + t);
            }
            return null;
        }

        /**
         * Calls FMLClientHandler.instance().getClient() reflectively; it throws when that class is
         * absent, and the outer catch in onMessage handles that.
         */
        private static Object getMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries the two scheduling method names in turn; the first call that succeeds queues the
         * task and returns.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            try {
                mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {
            }
            try {
                mc.getClass().getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {
            }
            // If neither scheduling method exists or both throw, the task runs at once on the
            // thread that received the message.
            task.run();
        }
    }
}
