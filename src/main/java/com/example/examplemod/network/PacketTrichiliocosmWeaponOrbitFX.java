/*
 * Carries an effect state for one entity: an entity id, a phase (stop, charge or rush) and two
 * tick counts. The sender builds it with the four-argument constructor. toBytes writes it as a
 * 4-byte int and three unsigned bytes, 7 bytes in all, and fromBytes reads them back in the same
 * order. On the client, Handler queues a task on the client thread that passes the four values, by
 * reflection, to a renderer's static handleNetworkState method.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketTrichiliocosmWeaponOrbitFX implements IMessage {

    /**
     * Phase codes, each written as a single byte.
     */
    public static final int PHASE_STOP = 0;
    public static final int PHASE_CHARGE = 1;
    public static final int PHASE_RUSH = 2;

    /**
     * These fields are public and can be changed after construction, so toBytes clamps them again
     * rather than relying on the constructor.
     */
    public int entityId;
    public int phase;
    public int chargeTicks;
    public int durationTicks;

    /**
     * Empty constructor used when decoding; fromBytes fills the fields afterwards.
     */
    public PacketTrichiliocosmWeaponOrbitFX() {}

    /**
     * Clamps each value to what its byte on the wire can carry: phase to 0..2, chargeTicks to
     * 0..127 and durationTicks to 0..255. For example, phase 5 becomes PHASE_RUSH, chargeTicks 300
     * becomes 127 and durationTicks -4 becomes 0. entityId is kept as given.
     */
    public PacketTrichiliocosmWeaponOrbitFX(int entityId, int phase, int chargeTicks, int durationTicks) {
        this.entityId = entityId;
        this.phase = Math.max(PHASE_STOP, Math.min(PHASE_RUSH, phase));
        this.chargeTicks = Math.max(0, Math.min(127, chargeTicks));
        this.durationTicks = Math.max(0, Math.min(255, durationTicks));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The read order must mirror toBytes exactly. The unsigned reads return 0..255, so every
        // value comes back non-negative.
        entityId = buf.readInt();
        phase = buf.readUnsignedByte();
        chargeTicks = buf.readUnsignedByte();
        durationTicks = buf.readUnsignedByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        // writeByte keeps only the low 8 bits, and the clamps keep each value inside that range
        // before it is cut.
        buf.writeByte(Math.max(PHASE_STOP, Math.min(PHASE_RUSH, phase)));
        buf.writeByte(Math.max(0, Math.min(127, chargeTicks)));
        buf.writeByte(Math.max(0, Math.min(255, durationTicks)));
    }

    /**
     * Handles the message only on the client side and reaches the client renderer through reflection.
     */
    public static class Handler implements IMessageHandler<PacketTrichiliocosmWeaponOrbitFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketTrichiliocosmWeaponOrbitFX msg, MessageContext ctx) {
            try {
                // The message is used only on the client side and is dropped if there is no
                // context. Every path returns null, so no reply is sent.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // If the FML client class cannot be found, the exception lands in the outer catch
                // and is only logged.
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The renderer is found by name at run time, so this class has no
                            // compile-time link to it. Any failure to look it up or invoke it is
                            // only logged.
                            Class<?> renderer = Class.forName("com.example.examplemod.client.haki.TrichiliocosmWeaponOrbitRenderer");
                            renderer.getMethod("handleNetworkState", int.class, int.class, int.class, int.class)
                                    .invoke(null, msg.entityId, msg.phase, msg.chargeTicks, msg.durationTicks);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Trichiliocosm orbit FX failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Trichiliocosm orbit scheduling failed: " + t);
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
         * Tries func_152344_a first, then addScheduledTask, each taking the Runnable. If both
         * lookups or calls fail, the task runs at once on the current thread.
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
