/*
 * Broadcasts a sword-skill impact effect from the server to nearby clients, which replay it
 * through SwordSkillImpactFX.trigger. send requires a server world and a channel, then claims a
 * per-world, per-tick, per-style budget through claimBudget. It sends to players within 48 blocks,
 * or 64 for finishers. Style, tier and strength are clamped, and colours masked to 24 bits, both
 * when a message is built and when it is decoded, so a client only sees in-range values. The
 * client handler finds Minecraft and the effect class by reflection and queues the call on the
 * client thread.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Server-broadcast visual event for sword skill impacts.
 *
 * Sent to all players around the impact point, rate-limited per world tick and style.
 */
public final class PacketSwordSkillImpactFX implements IMessage {
    public static final int STYLE_SLASH = 0;
    public static final int STYLE_PHOENIX = 1;
    public static final int STYLE_DRAGON = 2;
    public static final int STYLE_TIGER = 3;
    public static final int STYLE_LION = 4;
    public static final int STYLE_SIX_PATHS = 5;
    public static final int STYLE_TRICHILIOCOSM = 6;
    public static final int STYLE_ASURA = 7;

    private static final int STYLE_COUNT = 8;
    /**
     * Keyed weakly by World, so a budget entry does not by itself keep a world reachable; all
     * access goes through the synchronized claimBudget.
     */
    private static final Map<World, ImpactBudget> BUDGETS = new WeakHashMap<World, ImpactBudget>();

    private double x;
    private double y;
    private double z;
    private byte style;
    private byte tier;
    private byte strength;
    private int primaryColor;
    private int accentColor;
    private boolean finisher;

    public PacketSwordSkillImpactFX() {}

    public PacketSwordSkillImpactFX(double x, double y, double z, int style, int tier,
                                    int strength, int primaryColor, int accentColor,
                                    boolean finisher) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Example: style 9 becomes 7, tier -1 becomes 0, strength 0 becomes 1, and colour
        // 0xFF112233 keeps only 0x112233.
        this.style = (byte) clamp(style, STYLE_SLASH, STYLE_COUNT - 1);
        this.tier = (byte) clamp(tier, 0, 5);
        this.strength = (byte) clamp(strength, 1, 100);
        this.primaryColor = primaryColor & 0xFFFFFF;
        this.accentColor = accentColor & 0xFFFFFF;
        this.finisher = finisher;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        if (buf == null) return;
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        style = (byte) clamp(buf.readUnsignedByte(), STYLE_SLASH, STYLE_COUNT - 1);
        tier = (byte) clamp(buf.readUnsignedByte(), 0, 5);
        strength = (byte) clamp(buf.readUnsignedByte(), 1, 100);
        primaryColor = buf.readInt() & 0xFFFFFF;
        accentColor = buf.readInt() & 0xFFFFFF;
        finisher = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        if (buf == null) return;
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(style & 0xFF);
        buf.writeByte(tier & 0xFF);
        buf.writeByte(strength & 0xFF);
        buf.writeInt(primaryColor & 0xFFFFFF);
        buf.writeInt(accentColor & 0xFFFFFF);
        buf.writeBoolean(finisher);
    }

    /**
     * Returns whether a packet went out. It returns false for a non-WorldServer world, when
     * field_72995_K is set, without a channel, or when this style's budget is spent for the tick.
     * The budget is claimed before the packet is built.
     */
    public static boolean send(World world, double x, double y, double z,
                               int style, int tier, int strength,
                               int primaryColor, int accentColor,
                               boolean finisher) {
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null) return false;
        int safeStyle = clamp(style, STYLE_SLASH, STYLE_COUNT - 1);
        if (!claimBudget(world, safeStyle, finisher)) return false;

        PacketSwordSkillImpactFX packet = new PacketSwordSkillImpactFX(
                x, y, z, safeStyle, tier, strength, primaryColor, accentColor, finisher);
        HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(
                world.field_73011_w.field_76574_g, x, y, z, finisher ? 64.0D : 48.0D));
        return true;
    }

    /**
     * The counts reset whenever the world's func_82737_E value differs from the stored tick.
     * Normal hits and finishers share one counter per style, capped at 3 and 6 respectively. After
     * three normal slashes in a tick a fourth is refused, but a finisher in that tick still passes
     * (3 < 6) and raises the count to 4.
     */
    private static synchronized boolean claimBudget(World world, int style, boolean finisher) {
        if (world == null) return false;
        long now = world.func_82737_E();
        ImpactBudget budget = BUDGETS.get(world);
        if (budget == null) {
            budget = new ImpactBudget();
            BUDGETS.put(world, budget);
        }
        if (budget.tick != now) {
            budget.tick = now;
            for (int i = 0; i < budget.counts.length; i++) budget.counts[i] = 0;
        }
        int cap = finisher ? 6 : 3;
        if (budget.counts[style] >= cap) return false;
        budget.counts[style]++;
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static final class ImpactBudget {
        /**
         * Starting at Long.MIN_VALUE makes the first claim on a new budget see a changed tick and
         * zero the counts.
         */
        long tick = Long.MIN_VALUE;
        final int[] counts = new int[STYLE_COUNT];
    }

    public static final class Handler implements IMessageHandler<PacketSwordSkillImpactFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketSwordSkillImpactFX msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                if (msg == null) return null;
                Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> fx = Class.forName("com.example.examplemod.client.fxrender.SwordSkillImpactFX");
                            fx.getMethod("trigger",
                                    double.class, double.class, double.class,
                                    int.class, int.class, int.class,
                                    int.class, int.class, boolean.class)
                              .invoke(null, msg.x, msg.y, msg.z,
                                      msg.style & 0xFF, msg.tier & 0xFF, msg.strength & 0xFF,
                                      msg.primaryColor, msg.accentColor, msg.finisher);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Sword impact FX packet failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Sword impact FX scheduling failed: " + t);
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Any failure in either lookup or invoke moves on to the next attempt, and if both fail
         * the task runs immediately on the calling thread.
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
