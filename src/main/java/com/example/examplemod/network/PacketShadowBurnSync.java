/*
 * Sends one entity's remaining Shadow Burn ticks from server to client as two ints, eight bytes in
 * all. The handler ignores messages not delivered on the client side and finds the client
 * Minecraft instance through FMLClientHandler by reflection. It then queues a task that calls
 * ShadowBurnClientFX.setTicks(entityId, ticks), also by reflection, so this class names no client
 * type directly. Failures at either stage are printed to stderr, and the message is otherwise
 * dropped.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Client-side Shadow Burn sync.
 *
 * Server sends the remaining burn ticks for a single target entity. Client mirrors the value into
 * ShadowBurnClientFX.
 */
public class PacketShadowBurnSync implements IMessage {

    public int entityId;
    public int ticks;

    public PacketShadowBurnSync() {}

    public PacketShadowBurnSync(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        ticks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(ticks);
    }

    public static class Handler implements IMessageHandler<PacketShadowBurnSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketShadowBurnSync msg, MessageContext ctx) {
            try {
                // A null context or side is ignored in the same way as a server-side delivery.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> fx = Class.forName("com.example.examplemod.client.fx.ShadowBurnClientFX");
                            // setTicks is called as a static method with the raw entity id and
                            // tick count; nothing here range-checks either value.
                            fx.getMethod("setTicks", int.class, int.class).invoke(null, msg.entityId, msg.ticks);
                        } catch (Throwable t) {
                            System.err.println("[HexColorText] Shadow Burn client sync failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.err.println("[HexColorText] Shadow Burn client scheduling failed: " + t);
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a and then addScheduledTask, and only a missing method moves on to the
         * next try. If both are missing it throws, and onMessage logs that, so the task is never
         * run inline here.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (NoSuchMethodException ignored) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                    return;
                } catch (NoSuchMethodException missingBoth) {
                    throw new IllegalStateException("No supported Minecraft client scheduler was found", missingBoth);
                }
            }
        }
    }
}
