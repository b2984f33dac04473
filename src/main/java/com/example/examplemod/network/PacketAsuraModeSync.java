/*
 * Syncs one entity's Asura state to the client as ints and unsigned bytes, with each value clamped
 * in the constructor, again on write and again on read. On the client side the handler finds the
 * game client through FMLClientHandler by reflection and schedules a task. That task calls
 * AsuraWeaponRenderer.handleNetworkState with all eleven values. Because every step goes through
 * reflection, the handler holds no compile-time references to these client classes. Failures in
 * scheduling or in the renderer call are printed and swallowed, so the handler always returns
 * null.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class PacketAsuraModeSync implements IMessage {
    private int entityId;
    private byte phase;
    private int remainingTicks;
    private byte tier;
    private int modeRemainingTicks;
    private int modeDurationMaxTicks;
    private int cooldownRemainingTicks;
    private int cooldownMaxTicks;
    private byte modeRank;
    private int drainPercent;
    private int drainIntervalTicks;

    public PacketAsuraModeSync() {
    }

    /**
     * Defaults for the short form: mode remaining 0, mode max 1, cooldown 0 of 1, rank 0, drain 0
     * every 40 ticks.
     */
    public PacketAsuraModeSync(int entityId, int phase, int remainingTicks, int tier) {
        this(entityId, phase, remainingTicks, tier, 0, 1, 0, 1, 0, 0, 40);
    }

    public PacketAsuraModeSync(int entityId, int phase, int remainingTicks, int tier, int modeRemainingTicks,
                               int modeDurationMaxTicks, int cooldownRemainingTicks, int cooldownMaxTicks) {
        this(entityId, phase, remainingTicks, tier, modeRemainingTicks, modeDurationMaxTicks,
                cooldownRemainingTicks, cooldownMaxTicks, 0, 0, 40);
    }

    /**
     * Ranges kept here: phase and tier 0..5, rank 0..3, tick counts and drain percent at least 0,
     * and each max or interval at least 1.
     */
    public PacketAsuraModeSync(int entityId, int phase, int remainingTicks, int tier, int modeRemainingTicks,
                               int modeDurationMaxTicks, int cooldownRemainingTicks, int cooldownMaxTicks,
                               int modeRank, int drainPercent, int drainIntervalTicks) {
        this.entityId = entityId;
        this.phase = (byte) clamp(phase, 0, 5);
        this.remainingTicks = Math.max(0, remainingTicks);
        this.tier = (byte) clamp(tier, 0, 5);
        this.modeRemainingTicks = Math.max(0, modeRemainingTicks);
        this.modeDurationMaxTicks = Math.max(1, modeDurationMaxTicks);
        this.cooldownRemainingTicks = Math.max(0, cooldownRemainingTicks);
        this.cooldownMaxTicks = Math.max(1, cooldownMaxTicks);
        this.modeRank = (byte) clamp(modeRank, 0, 3);
        this.drainPercent = Math.max(0, drainPercent);
        this.drainIntervalTicks = Math.max(1, drainIntervalTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        // readUnsignedByte matches the masked writeByte, so a byte arrives as 0..255 and is then
        // clamped; for example, 200 becomes 5.
        phase = (byte) clamp(buf.readUnsignedByte(), 0, 5);
        remainingTicks = Math.max(0, buf.readInt());
        tier = (byte) clamp(buf.readUnsignedByte(), 0, 5);
        // Trailing fields are optional so shorter payloads still decode.
        modeRemainingTicks = buf.readableBytes() >= 4 ? Math.max(0, buf.readInt()) : remainingTicks;
        modeDurationMaxTicks = buf.readableBytes() >= 4 ? Math.max(1, buf.readInt()) : Math.max(1, remainingTicks);
        cooldownRemainingTicks = buf.readableBytes() >= 4 ? Math.max(0, buf.readInt()) : 0;
        cooldownMaxTicks = buf.readableBytes() >= 4 ? Math.max(1, buf.readInt()) : 1;
        modeRank = buf.readableBytes() >= 1 ? (byte) clamp(buf.readUnsignedByte(), 0, 3) : 0;
        drainPercent = buf.readableBytes() >= 4 ? Math.max(0, buf.readInt()) : 0;
        drainIntervalTicks = buf.readableBytes() >= 4 ? Math.max(1, buf.readInt()) : 40;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Full layout is 35 bytes (eight ints and three bytes), and the order must match fromBytes
        // exactly, since the optional fields there are read by position.
        buf.writeInt(entityId);
        buf.writeByte(phase & 0xFF);
        buf.writeInt(Math.max(0, remainingTicks));
        buf.writeByte(tier & 0xFF);
        buf.writeInt(Math.max(0, modeRemainingTicks));
        buf.writeInt(Math.max(1, modeDurationMaxTicks));
        buf.writeInt(Math.max(0, cooldownRemainingTicks));
        buf.writeInt(Math.max(1, cooldownMaxTicks));
        buf.writeByte(modeRank & 0xFF);
        buf.writeInt(Math.max(0, drainPercent));
        buf.writeInt(Math.max(1, drainIntervalTicks));
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    public static final class Handler implements IMessageHandler<PacketAsuraModeSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketAsuraModeSync msg, MessageContext ctx) {
            try {
                // Drops the message unless it arrives on the client side with a non-null message.
                if (ctx == null || ctx.side == null || !ctx.side.isClient() || msg == null) return null;

                Object mc = getClientMinecraft();
                if (mc == null) return null;

                // The anonymous task captures the final msg and may run after onMessage has
                // returned.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The class and its eleven-int method are resolved by name at run
                            // time, so a missing class or a changed signature ends in the catch
                            // below and only prints a message.
                            Class<?> renderer = Class.forName("com.example.examplemod.client.haki.AsuraWeaponRenderer");
                            // The byte fields are widened with & 0xFF so the renderer receives
                            // them as 0..255 ints.
                            renderer.getMethod("handleNetworkState", int.class, int.class, int.class, int.class,
                                    int.class, int.class, int.class, int.class, int.class, int.class, int.class)
                                    .invoke(null,
                                            Integer.valueOf(msg.entityId),
                                            Integer.valueOf(msg.phase & 0xFF),
                                            Integer.valueOf(msg.remainingTicks),
                                            Integer.valueOf(msg.tier & 0xFF),
                                            Integer.valueOf(msg.modeRemainingTicks),
                                            Integer.valueOf(msg.modeDurationMaxTicks),
                                            Integer.valueOf(msg.cooldownRemainingTicks),
                                            Integer.valueOf(msg.cooldownMaxTicks),
                                            Integer.valueOf(msg.modeRank & 0xFF),
                                            Integer.valueOf(msg.drainPercent),
                                            Integer.valueOf(msg.drainIntervalTicks));
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Asura render/HUD sync failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Asura sync scheduling failed: " + t);
            }
            return null;
        }

        /**
         * Any reflective failure here propagates to the outer catch in onMessage, which aborts the
         * sync.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a first, then addScheduledTask. If both lookups or invocations throw,
         * it runs the task inline on the calling network thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> cls = mc.getClass();
            try {
                cls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try {
                    cls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored2) {
                    task.run();
                }
            }
        }
    }
}
