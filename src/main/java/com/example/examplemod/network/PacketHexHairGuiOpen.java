/*
 * Carries the player's stored hair settings from the server to the client and opens the editor GUI
 * with them. toBytes and fromBytes share one field order, which differs from the apply packet's:
 * mode comes right after persist, and the split and step counts come before animMode. The two
 * packets therefore cannot decode each other's bytes. The client handler checks the side, gets the
 * Minecraft client by reflection and queues a task on the client thread, which calls
 * HexHairGuiHooks.openColorGui by name with all sixteen fields. Every failure is printed and
 * swallowed.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * Server -> Client: open the HEX HAIR editor GUI with the packed hair state.
 */
public class PacketHexHairGuiOpen implements IMessage {

    /**
     * Shared by writeString and readString so string lengths match on both ends.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Fields appear in the same order openColorGui receives them in the handler.
     */
    public boolean enabled;
    public boolean persist;
    public String mode;

    /**
     * -1 marks an unset slot, as filled in by the short constructor.
     */
    public int color;
    public int color2;
    public int color3;
    public int color4;

    public String overlayMode;
    public String overlayAxis;
    public int splitPct;
    public int gradientSteps;
    public String animMode;
    public int animSpeedPct;

    public boolean ssj4FurEnabled;
    public int ssj4FurColor;
    public boolean ssj4FurAnimEnabled;

    public PacketHexHairGuiOpen() {}

    /**
     * Note the argument order (color, mode, enabled) differs from the full constructors. Persist
     * becomes true, slots 2 to 4 and the fur color -1, overlay "off" on axis "back", split 50, 6
     * steps, animation "off" at 100 percent, and fur off.
     */
    public PacketHexHairGuiOpen(int color, String mode, boolean enabled) {
        this(enabled, true, mode,
                color, -1, -1, -1,
                "off", "back", 50, 6,
                "off", 100,
                false, -1, false);
    }

    public PacketHexHairGuiOpen(boolean enabled,
                                boolean persist,
                                String mode,
                                int color,
                                int color2,
                                int color3,
                                int color4,
                                String overlayMode,
                                String overlayAxis,
                                int splitPct,
                                int gradientSteps,
                                String animMode,
                                int animSpeedPct) {
        // Delegates with fur off, fur color -1 and fur animation off.
        this(enabled, persist, mode,
                color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps,
                animMode, animSpeedPct,
                false, -1, false);
    }

    public PacketHexHairGuiOpen(boolean enabled,
                                boolean persist,
                                String mode,
                                int color,
                                int color2,
                                int color3,
                                int color4,
                                String overlayMode,
                                String overlayAxis,
                                int splitPct,
                                int gradientSteps,
                                String animMode,
                                int animSpeedPct,
                                boolean ssj4FurEnabled,
                                int ssj4FurColor) {
        // Delegates with the caller's fur settings and fur animation off.
        this(enabled, persist, mode,
                color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps,
                animMode, animSpeedPct,
                ssj4FurEnabled, ssj4FurColor, false);
    }

    public PacketHexHairGuiOpen(boolean enabled,
                                boolean persist,
                                String mode,
                                int color,
                                int color2,
                                int color3,
                                int color4,
                                String overlayMode,
                                String overlayAxis,
                                int splitPct,
                                int gradientSteps,
                                String animMode,
                                int animSpeedPct,
                                boolean ssj4FurEnabled,
                                int ssj4FurColor,
                                boolean ssj4FurAnimEnabled) {
        this.enabled = enabled;
        this.persist = persist;
        // Null mode becomes "off" here, while the apply packet's full constructor uses "tweak";
        // other null strings get "off" or "back".
        this.mode = mode == null ? "off" : mode;
        this.color = color;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.overlayMode = overlayMode == null ? "off" : overlayMode;
        this.overlayAxis = overlayAxis == null ? "back" : overlayAxis;
        this.splitPct = splitPct;
        this.gradientSteps = gradientSteps;
        this.animMode = animMode == null ? "off" : animMode;
        this.animSpeedPct = animSpeedPct;
        this.ssj4FurEnabled = ssj4FurEnabled;
        this.ssj4FurColor = ssj4FurColor;
        this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;
    }

    /**
     * Reads in exactly the order toBytes writes; both sides must change together.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        this.enabled = buf.readBoolean();
        this.persist = buf.readBoolean();
        this.mode = readString(buf);
        this.color = buf.readInt();
        this.color2 = buf.readInt();
        this.color3 = buf.readInt();
        this.color4 = buf.readInt();
        this.overlayMode = readString(buf);
        this.overlayAxis = readString(buf);
        this.splitPct = buf.readInt();
        this.gradientSteps = buf.readInt();
        this.animMode = readString(buf);
        this.animSpeedPct = buf.readInt();
        // Defaults apply when the payload ends before the fur fields.
        this.ssj4FurEnabled = false;
        this.ssj4FurColor = -1;
        this.ssj4FurAnimEnabled = false;

        // Trailing fur fields are optional; read them only if present.
        if (buf.readableBytes() >= 5) {
            this.ssj4FurEnabled = buf.readBoolean();
            this.ssj4FurColor = buf.readInt();
        }
        // Same tail rule as the apply packet: five or more bytes read toggle and color, then one
        // more byte reads the animation flag.
        if (buf.readableBytes() >= 1) {
            this.ssj4FurAnimEnabled = buf.readBoolean();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Fixed part is 2 booleans, 3 string prefixes and 7 ints (44 bytes), plus 6 fur bytes.
        // With "tweak", "off", "back", "off" the 15 string bytes give 65 in total.
        buf.writeBoolean(this.enabled);
        buf.writeBoolean(this.persist);
        writeString(buf, this.mode);
        buf.writeInt(this.color);
        buf.writeInt(this.color2);
        buf.writeInt(this.color3);
        buf.writeInt(this.color4);
        writeString(buf, this.overlayMode);
        writeString(buf, this.overlayAxis);
        buf.writeInt(this.splitPct);
        buf.writeInt(this.gradientSteps);
        writeString(buf, this.animMode);
        buf.writeInt(this.animSpeedPct);

        buf.writeBoolean(this.ssj4FurEnabled);
        buf.writeInt(this.ssj4FurColor);
        buf.writeBoolean(this.ssj4FurAnimEnabled);
    }

    /**
     * Same framing as the apply packet: a four-byte length, then UTF-8 bytes, with null sent as
     * length 0.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] b = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // Zero or negative length returns "" without reading further.
        if (len <= 0) return "";
        // Rejects a length past the buffer end before allocating.
        if (len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, UTF8);
    }

    /**
     * Runs on the receiving client; every path returns null, so nothing is sent back.
     */
    public static class Handler implements IMessageHandler<PacketHexHairGuiOpen, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexHairGuiOpen msg, MessageContext ctx) {
            try {
                // Messages on any side other than the client, or a context that throws when
                // checked, are ignored.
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
                            // The hooks class and method are found by name at run time, so these
                            // parameter types must match openColorGui's signature exactly and in
                            // order. Otherwise getMethod throws and only the log line below
                            // appears.
                            Class hooks = Class.forName("com.example.examplemod.client.HexHairGuiHooks");
                            hooks.getMethod(
                                    "openColorGui",
                                    boolean.class,
                                    boolean.class,
                                    String.class,
                                    int.class,
                                    int.class,
                                    int.class,
                                    int.class,
                                    String.class,
                                    String.class,
                                    int.class,
                                    int.class,
                                    String.class,
                                    int.class,
                                    boolean.class,
                                    int.class,
                                    boolean.class
                            ).invoke(
                                    null,
                                    msg.enabled,
                                    msg.persist,
                                    msg.mode,
                                    msg.color,
                                    msg.color2,
                                    msg.color3,
                                    msg.color4,
                                    msg.overlayMode,
                                    msg.overlayAxis,
                                    msg.splitPct,
                                    msg.gradientSteps,
                                    msg.animMode,
                                    msg.animSpeedPct,
                                    msg.ssj4FurEnabled,
                                    msg.ssj4FurColor,
                                    msg.ssj4FurAnimEnabled
                            );
                        } catch (Throwable t) {
                            // Errors inside the task are only printed; the GUI simply does not
                            // open.
                            System.out.println("[HexColorText] Hair GUI open failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                // Covers failures getting the client or scheduling the task.
                System.out.println("[HexColorText] Hair GUI scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        /**
         * Reaches FMLClientHandler by name, so this class holds no compile-time reference to
         * client-only classes.
         */
        private static Object getClientMinecraft() throws Exception {
            Class fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a first and addScheduledTask second, the reverse of the server
         * handler's order.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class mcCls = mc.getClass();

            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}

            try {
                mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}

            // Reached only when both lookups or invokes failed; the task then runs at once on the
            // calling thread.
            task.run();
        }
    }
}
