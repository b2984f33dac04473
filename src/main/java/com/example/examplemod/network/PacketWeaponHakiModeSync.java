/*
 * Sends three ints (slot, mode and level) to the client, each written as a 4-byte int for 12 bytes
 * in all, with no range checks. On receipt on the client side, Handler gets the client instance by
 * reflection and queues a task on its thread. That task passes the three values, also by
 * reflection, to the static syncHeldHaki method of VanillaHakiClientState.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketWeaponHakiModeSync implements IMessage {

    /**
     * The values travel unchanged, so any range the receiver expects is not enforced here.
     */
    public int slot;
    public int mode;
    public int level;

    /**
     * Empty constructor used when decoding; fromBytes fills the fields afterwards.
     */
    public PacketWeaponHakiModeSync() {
    }

    public PacketWeaponHakiModeSync(int slot, int mode, int level) {
        this.slot = slot;
        this.mode = mode;
        this.level = level;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The read order must mirror toBytes: slot, then mode, then level.
        this.slot = buf.readInt();
        this.mode = buf.readInt();
        this.level = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.slot);
        buf.writeInt(this.mode);
        buf.writeInt(this.level);
    }

    public static class Handler implements IMessageHandler<PacketWeaponHakiModeSync, IMessage> {

        @Override
        public IMessage onMessage(final PacketWeaponHakiModeSync msg, MessageContext ctx) {
            // The side check has its own try, so a failure there drops the message silently. Later
            // failures are logged with a stack trace.
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                // If the FML client class cannot be found, the exception is thrown here and logged
                // by the catch below.
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The state class is found by name at run time, so this class holds no
                            // compile-time reference to it.
                            Class<?> state = Class.forName("com.example.examplemod.client.haki.VanillaHakiClientState");
                            state.getMethod("syncHeldHaki", int.class, int.class, int.class)
                                    .invoke(null, msg.slot, msg.mode, msg.level);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Haki mode sync failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Haki mode sync scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        /**
         * Returns FMLClientHandler.instance().getClient(), with both calls made through
         * reflection.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Schedules the task through func_152344_a, or else addScheduledTask. If neither works,
         * the task runs at once on the calling thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored2) {
                    task.run();
                }
            }
        }
    }
}
