/*
 * Sends an NBT compound from server to client and, on the client, opens a GUI through a static
 * openGui method found by name. Every stage swaps a null compound for an empty one, so the GUI
 * always receives a non-null tag. The handler gets the client by reflection and queues the GUI
 * call for the client thread when a scheduling method exists. Errors before scheduling are dropped
 * silently, and errors inside the task are logged without a stack trace.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketHakiProgressOpen implements IMessage {
    public NBTTagCompound data;

    public PacketHakiProgressOpen() {}

    public PacketHakiProgressOpen(NBTTagCompound data) {
        // A null argument is stored as an empty compound.
        this.data = data == null ? new NBTTagCompound() : data;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // If the tag reads as null, an empty compound is substituted, so data is never null after
        // decoding.
        data = ByteBufUtils.readTag(buf);
        if (data == null) data = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // A null data field is sent as an empty compound instead.
        ByteBufUtils.writeTag(buf, data == null ? new NBTTagCompound() : data);
    }

    public static class Handler implements IMessageHandler<PacketHakiProgressOpen, IMessage> {
        @Override
        public IMessage onMessage(final PacketHakiProgressOpen msg, MessageContext ctx) {
            try {
                // Everything up to scheduling, including the reflection lookups, sits in one try
                // whose failures are dropped without any log.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Object mc = getMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> hooks = Class.forName("com.example.examplemod.client.HakiProgressGuiHooks");
                            // openGui must be a public static method taking an NBTTagCompound; it
                            // runs inside the scheduled task.
                            hooks.getMethod("openGui", NBTTagCompound.class).invoke(null,
                                    msg.data == null ? new NBTTagCompound() : msg.data);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Haki progress GUI open failed: " + t);
                        }
                    }
                });
            } catch (Throwable ignored) {
                // Ignored if the client classes are unavailable.
            }
            return null;
        }

        private static Object getMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask, and otherwise runs the task right away on
         * the calling thread.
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
            task.run();
        }
    }
}
