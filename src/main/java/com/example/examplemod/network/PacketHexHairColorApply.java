/*
 * Carries a full hair-settings snapshot from the client's editor to the server and applies it to
 * the sending player. toBytes writes the fields in a fixed order and fromBytes reads them back in
 * that same order. Strings go as a four-byte length plus UTF-8 bytes, and the three fur fields sit
 * at the tail so shorter payloads still decode. On receipt the Handler takes the player from the
 * server handler and tries to queue applyOnServer on the server thread by reflection, running it
 * directly otherwise. applyOnServer either clears all state or pushes every field through
 * HexHairAPI setters and ends with one sync call.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexHairAPI;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

public class PacketHexHairColorApply implements IMessage {

    /**
     * Shared by writeString and readString; both ends must use the same charset so the written
     * length matches the bytes read back.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // If true: clear everything.
    public boolean clear;

    // GUI draft state snapshot
    public boolean enabled;
    public boolean persist;
    public boolean forceTweak;

    /**
     * In the handler a negative value in any of the four color fields clears that slot instead of
     * setting it, which is why the short constructor fills unused slots with -1.
     */
    public int color;
    public int color2;
    public int color3;
    public int color4;

    /**
     * Strings travel exactly as set; the handler normalizes mode and overlayMode through
     * HexHairAPI, not this class.
     */
    public String mode;
    public String overlayMode;
    public String overlayAxis;
    public String animMode;

    /**
     * Passed to the API unchanged; nothing in this class range-checks these three values.
     */
    public int splitPct;
    public int gradientSteps;
    public int animSpeedPct;
    public boolean rerollMulti;

    public boolean ssj4FurEnabled;
    /**
     * A negative value makes the handler clear the fur color rather than set it.
     */
    public int ssj4FurColor;
    public boolean ssj4FurAnimEnabled;

    public PacketHexHairColorApply() {}

    /**
     * Builds a one-color packet: clear also turns enabled off, persist is always true, and slots 2
     * to 4 and the fur color are -1 so the handler clears them. Mode is "tweak" only when
     * forceTweak is set, else "off". For example (false, 0xFF0000, true) yields enabled true, mode
     * "tweak", color 0xFF0000.
     */
    public PacketHexHairColorApply(boolean clear, int color, boolean forceTweak) {
        this.clear = clear;
        this.enabled = !clear;
        this.persist = true;
        this.forceTweak = forceTweak;
        this.color = color;
        this.color2 = -1;
        this.color3 = -1;
        this.color4 = -1;
        this.mode = forceTweak ? "tweak" : "off";
        this.overlayMode = "off";
        this.overlayAxis = "back";
        this.animMode = "off";
        this.splitPct = 50;
        this.gradientSteps = 6;
        this.animSpeedPct = 100;
        this.rerollMulti = false;
        this.ssj4FurEnabled = false;
        this.ssj4FurColor = -1;
        this.ssj4FurAnimEnabled = false;
    }


    public PacketHexHairColorApply(boolean clear,
                                   boolean enabled,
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
                                   boolean rerollMulti) {
        // Delegates to the full constructor with fur off, fur color -1 (cleared on apply) and fur
        // animation off.
        this(clear, enabled, persist, mode,
                color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps,
                animMode, animSpeedPct, rerollMulti,
                false, -1, false);
    }

    public PacketHexHairColorApply(boolean clear,
                                   boolean enabled,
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
                                   boolean rerollMulti,
                                   boolean ssj4FurEnabled,
                                   int ssj4FurColor) {
        // Delegates with the caller's fur settings but fur animation off.
        this(clear, enabled, persist, mode,
                color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps,
                animMode, animSpeedPct, rerollMulti,
                ssj4FurEnabled, ssj4FurColor, false);
    }

    public PacketHexHairColorApply(boolean clear,
                                   boolean enabled,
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
                                   boolean rerollMulti,
                                   boolean ssj4FurEnabled,
                                   int ssj4FurColor,
                                   boolean ssj4FurAnimEnabled) {
        this.clear = clear;
        this.enabled = enabled;
        this.persist = persist;
        // Every packet built through this constructor chain carries forceTweak true; there is no
        // parameter for it.
        this.forceTweak = true;
        // A null mode falls back to "tweak", unlike the GUI-open packet, which uses "off"; the
        // other strings fall back to "off" or "back".
        this.mode = mode == null ? "tweak" : mode;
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
        this.rerollMulti = rerollMulti;
        this.ssj4FurEnabled = ssj4FurEnabled;
        this.ssj4FurColor = ssj4FurColor;
        this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;
    }

    /**
     * Reads fields in exactly the order toBytes writes them; a change to one side must be mirrored
     * in the other or every later field shifts.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        this.clear = buf.readBoolean();
        this.enabled = buf.readBoolean();
        this.persist = buf.readBoolean();
        this.forceTweak = buf.readBoolean();

        this.color = buf.readInt();
        this.color2 = buf.readInt();
        this.color3 = buf.readInt();
        this.color4 = buf.readInt();

        this.mode = readString(buf);
        this.overlayMode = readString(buf);
        this.overlayAxis = readString(buf);
        this.animMode = readString(buf);

        this.splitPct = buf.readInt();
        this.gradientSteps = buf.readInt();
        this.animSpeedPct = buf.readInt();
        this.rerollMulti = buf.readBoolean();

        // Defaults are set first so a payload that ends before the fur fields leaves fur off,
        // color -1 and animation off.
        this.ssj4FurEnabled = false;
        this.ssj4FurColor = -1;
        this.ssj4FurAnimEnabled = false;

        // Trailing fur fields are optional; read them only if present.
        if (buf.readableBytes() >= 5) {
            this.ssj4FurEnabled = buf.readBoolean();
            this.ssj4FurColor = buf.readInt();
        }
        // toBytes always appends six trailing bytes, so both checks pass for packets from this
        // class. With exactly five left only the fur toggle and color are read. With fewer than
        // five the first block is skipped and one remaining byte is read as the animation flag.
        if (buf.readableBytes() >= 1) {
            this.ssj4FurAnimEnabled = buf.readBoolean();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Fixed part is 4 booleans, 4 ints, 4 string length prefixes, 3 ints and a boolean (49
        // bytes), plus 6 fur bytes. With "tweak", "off", "back", "off" the 15 string bytes bring
        // the total to 70.
        buf.writeBoolean(this.clear);
        buf.writeBoolean(this.enabled);
        buf.writeBoolean(this.persist);
        buf.writeBoolean(this.forceTweak);

        buf.writeInt(this.color);
        buf.writeInt(this.color2);
        buf.writeInt(this.color3);
        buf.writeInt(this.color4);

        writeString(buf, this.mode);
        writeString(buf, this.overlayMode);
        writeString(buf, this.overlayAxis);
        writeString(buf, this.animMode);

        buf.writeInt(this.splitPct);
        buf.writeInt(this.gradientSteps);
        buf.writeInt(this.animSpeedPct);
        buf.writeBoolean(this.rerollMulti);

        buf.writeBoolean(this.ssj4FurEnabled);
        buf.writeInt(this.ssj4FurColor);
        buf.writeBoolean(this.ssj4FurAnimEnabled);
    }

    /**
     * Null is written as length 0, so it reads back as "" rather than null; "off" becomes the int
     * 3 followed by 3 bytes.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] data = (s == null ? "" : s).getBytes(UTF8);
        buf.writeInt(data.length);
        buf.writeBytes(data);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // A zero or negative length yields "" without consuming any further bytes.
        if (len <= 0) return "";
        // Checking the length against readableBytes before allocating means a corrupt length
        // throws here instead of allocating a large array; the exception leaves fromBytes
        // uncaught.
        if (len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] data = new byte[len];
        buf.readBytes(data);
        return new String(data, UTF8);
    }

    /**
     * Runs on the receiving server side; every path returns null, so no reply message is sent
     * back.
     */
    public static class Handler implements IMessageHandler<PacketHexHairColorApply, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexHairColorApply msg, MessageContext ctx) {
            // The player is read from the server handler's field_147369_b; with no context or no
            // server handler the message is dropped.
            final EntityPlayerMP p = (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;
            if (p == null) return null;

            try {
                // Any Throwable from a lookup or invoke ends in the empty outer catch, and control
                // falls to the direct call at the end.
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    // Schedule on the server thread via addScheduledTask(Runnable) if available
                    Method m = null;
                    try {
                        // Lookups run in order: addScheduledTask(Runnable), then
                        // func_152344_a(Runnable), then addScheduledTask(Callable); the first one
                        // found gets a task wrapping applyOnServer.
                        m = server.getClass().getMethod("addScheduledTask", Runnable.class);
                    } catch (Throwable ignored) {}
                    if (m == null) {
                        // Fall back to the SRG name
                        try {
                            m = server.getClass().getMethod("func_152344_a", Runnable.class);
                        } catch (Throwable ignored) {}
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Runnable() {
                            @Override public void run() {
                                applyOnServer(p, msg);
                            }
                        });
                        // Returning here keeps the direct call below from applying the message a
                        // second time.
                        return null;
                    }

                    // Fall back to a Callable<Object> overload
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Callable.class);
                    } catch (Throwable ignored) {}
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Callable<Object>() {
                            @Override public Object call() {
                                applyOnServer(p, msg);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}

            // Reached when there is no server instance, no scheduling method, or a step above
            // threw; the message is then applied on the current thread.
            applyOnServer(p, msg);
            return null;
        }

        private static void applyOnServer(EntityPlayerMP p, PacketHexHairColorApply msg) {
            if (p == null || msg == null) return;

            // clear takes precedence over every other field; after HexHairAPI.clear nothing below
            // runs, including the sync call.
            if (msg.clear) {
                HexHairAPI.clear(p);
                return;
            }

            HexHairAPI.setPersist(p, msg.persist);

            // Each slot is handled separately, so a negative value clears only its own slot and
            // leaves the others to their own values.
            applyColorSlot(p, 1, msg.color);
            applyColorSlot(p, 2, msg.color2);
            applyColorSlot(p, 3, msg.color3);
            applyColorSlot(p, 4, msg.color4);

            HexHairAPI.setOverlayMode(p, msg.overlayMode);
            HexHairAPI.setOverlayAxis(p, msg.overlayAxis);
            HexHairAPI.setSplitPercent(p, msg.splitPct);
            HexHairAPI.setGradientSteps(p, msg.gradientSteps);
            HexHairAPI.setAnimMode(p, msg.animMode);
            HexHairAPI.setAnimSpeedPercent(p, msg.animSpeedPct);

            HexHairAPI.setSsj4FurEnabled(p, msg.ssj4FurEnabled);
            // A negative fur color clears it; zero or above is set as is, with no clamp unlike the
            // hair color slots.
            if (msg.ssj4FurColor < 0) HexHairAPI.clearSsj4FurColor(p);
            else HexHairAPI.setSsj4FurColor(p, msg.ssj4FurColor);
            HexHairAPI.setSsj4FurAnimEnabled(p, msg.ssj4FurAnimEnabled);

            String overlay = HexHairAPI.normalizeOverlayMode(msg.overlayMode);
            // A new multi seed is rolled when requested or whenever the normalized overlay is
            // "multi" or "chaosmulti", so re-sending the same snapshot in those modes rolls again
            // each time.
            if (msg.rerollMulti || "multi".equals(overlay) || "chaosmulti".equals(overlay)) {
                HexHairAPI.rerollMultiSeed(p);
            }

            // Hair stays enabled if either the main toggle or the fur toggle is on. Example:
            // enabled false, ssj4FurEnabled true, mode "off" sets the mode to normalized "tweak"
            // and enabled to true.
            if (!msg.enabled && !msg.ssj4FurEnabled) {
                HexHairAPI.setEnabled(p, false);
            } else {
                HexHairAPI.setMode(p, HexHairAPI.normalizeMode(msg.enabled ? msg.mode : "tweak"));
                HexHairAPI.setEnabled(p, true);
            }

            // Called once, after every setter, so a single sync covers the whole snapshot.
            HexHairAPI.sync(p);
        }

        /**
         * Slots 1 to 4 map to the four color setters and clearers; any other slot number does
         * nothing.
         */
        private static void applyColorSlot(EntityPlayerMP p, int slot, int color) {
            if (color < 0) {
                if (slot == 1) HexHairAPI.clearColor(p);
                else if (slot == 2) HexHairAPI.clearColor2(p);
                else if (slot == 3) HexHairAPI.clearColor3(p);
                else if (slot == 4) HexHairAPI.clearColor4(p);
                return;
            }

            // Values above 24 bits clamp down, e.g. 0x1000000 becomes 0xFFFFFF; 0 is a real color
            // and is set, not cleared.
            if (color > 0xFFFFFF) color = 0xFFFFFF;
            if (slot == 1) HexHairAPI.setColor(p, color);
            else if (slot == 2) HexHairAPI.setColor2(p, color);
            else if (slot == 3) HexHairAPI.setColor3(p, color);
            else if (slot == 4) HexHairAPI.setColor4(p, color);
        }
    }
}
