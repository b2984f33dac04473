/*
 * Keeps one wish buff's state in the client player's entity data tag and draws it as a pulsing
 * framed icon with a countdown after the hotbar is rendered. syncBuff writes or clears five keys
 * and stamps them with a wall-clock tick. hasActiveBuff and onHud read the same keys and subtract
 * the ticks elapsed since that stamp, so the countdown keeps running between syncs with no further
 * writes.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class DragonWishBuffHudOverlay {
    private static final net.minecraft.util.ResourceLocation ICON_WISH_BUFF = new net.minecraft.util.ResourceLocation("hexcolortext", "textures/gui/hud/wish_buff_icon.png");

    /**
     * syncBuff stores the buff under these keys: the stamp key holds the clientHudTick value at
     * sync time, and the time key holds the ticks remaining at that moment.
     */
    private static final String KEY_ID = "hexBuffId";
    private static final String KEY_TIME = "hexBuffTime";
    private static final String KEY_MAX_TIME = "hexBuffMaxTime";
    private static final String KEY_AMP = "hexBuffAmp";
    private static final String KEY_STAMP = "hexBuffStamp";

    public static void syncBuff(int buffId, int remainingTicks, int maxTicks, int amp) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) return;

            // Remaining time is clamped into 0..max, and max is raised to at least 1; e.g.
            // remainingTicks 500 with maxTicks 300 is stored as 300.
            int rem = Math.max(0, remainingTicks);
            int max = Math.max(1, maxTicks);
            if (rem > max) rem = max;

            // A non-positive id or no time left clears every key, which makes hasActiveBuff and
            // onHud report nothing.
            if (buffId <= 0 || rem <= 0) {
                tag.func_82580_o(KEY_ID);
                tag.func_82580_o(KEY_TIME);
                tag.func_82580_o(KEY_MAX_TIME);
                tag.func_82580_o(KEY_AMP);
                tag.func_82580_o(KEY_STAMP);
                return;
            }

            tag.func_74768_a(KEY_ID, buffId);
            tag.func_74768_a(KEY_TIME, rem);
            tag.func_74768_a(KEY_MAX_TIME, max);
            tag.func_74768_a(KEY_AMP, Math.max(0, amp));
            tag.func_74772_a(KEY_STAMP, clientHudTick());
        } catch (Throwable ignore) {}
    }

    public static boolean hasActiveBuff() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return false;
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) return false;
            int rem0 = safeInt(tag, KEY_TIME);
            long stamp = safeLong(tag, KEY_STAMP);
            if (safeInt(tag, KEY_ID) <= 0 || rem0 <= 0 || stamp <= 0L) return false;
            // Elapsed time is never negative, so a stamp ahead of the clock leaves the stored
            // value as is; e.g. 200 ticks stored 60 ticks ago leaves 140 and returns true.
            long rem = (long) rem0 - Math.max(0L, clientHudTick() - stamp);
            return rem > 0L;
        } catch (Throwable ignore) {
            return false;
        }
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Runs once per frame after the hotbar and skips the frame while a GUI screen is open.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        int id = safeInt(tag, KEY_ID);
        int rem0 = safeInt(tag, KEY_TIME);
        int max = Math.max(1, safeInt(tag, KEY_MAX_TIME));
        int amp = Math.max(0, safeInt(tag, KEY_AMP));
        long stamp = safeLong(tag, KEY_STAMP);
        if (id <= 0 || rem0 <= 0 || stamp <= 0L) return;

        long now = clientHudTick();
        // Same countdown as hasActiveBuff, recomputed every frame.
        long rem = (long) rem0 - Math.max(0L, now - stamp);
        if (rem <= 0L) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // The icon sits 25 scaled pixels in from the right edge, and JrmStatusShelfBridge supplies
        // its vertical place.
        int x = sr.func_78326_a() - 25;
        int y = JrmStatusShelfBridge.getDragonWishY(mc);

        // Id 2 gets a green frame and the Porunga label; any other positive id gets yellow and
        // Shenron.
        int color = id == 2 ? 0x7CFF6B : 0xFFE66D;
        // All GL attributes and the matrix are pushed, so the blend and colour changes made here
        // are undone in the finally block even if drawing throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            drawIconFrame(mc, x, y, color);

            String time = formatTime(rem);
            String label = id == 2 ? "Porunga" : "Shenron";
            int w = mc.field_71466_p.func_78256_a(time);
            // The time text is right-aligned to end 3 pixels left of the frame.
            mc.field_71466_p.func_78261_a(time, x - 3 - w, y + 1, -1);
            // Under the icon, centred on its 16-pixel width, this shows the compacted amplifier
            // when it is above zero, and the name otherwise.
            String small = amp > 0 ? "+" + compact(amp) : label;
            int sw = mc.field_71466_p.func_78256_a(small);
            mc.field_71466_p.func_78261_a(small, x + 8 - sw / 2, y + 17, -1);
        } finally {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawIconFrame(Minecraft mc, int x, int y, int rgb) {
        long tick = 0L;
        try { if (mc != null && mc.field_71441_e != null) tick = mc.field_71441_e.func_82737_E(); } catch (Throwable ignore) {}
        // Frame alpha swings between 38 and 66 on a sine of the world time, so the border pulses;
        // if the world time can't be read, tick stays 0 and alpha is fixed at 52.
        int pulse = 38 + (int)(28.0D * (0.5D + 0.5D * Math.sin(tick * 0.22D)));
        // Four 1-pixel edges outline an 18x18 box with its corners left open, and the 16x16 icon
        // fills the inside.
        Gui.func_73734_a(x + 1, y, x + 17, y + 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 1, y + 17, x + 17, y + 18, withAlpha(rgb, pulse));
        Gui.func_73734_a(x, y + 1, x + 1, y + 17, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 17, y + 1, x + 18, y + 17, withAlpha(rgb, pulse));
        HexFxTextureHelper.drawHudTexture(ICON_WISH_BUFF, x + 1, y + 1, 16, 16, 0.96F, 0xFFFFFF);
    }

    // Wall-clock based tick counter (50 ms per tick).
    private static long clientHudTick() {
        return System.currentTimeMillis() / 50L;
    }

    private static String formatTime(long ticks) {
        // Ticks round up to whole seconds at 20 per second: 1250 ticks give 63 s, shown as 1:03,
        // and 30 ticks give 2s.
        int total = (int)Math.ceil(ticks / 20.0D);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) return min + ":" + (sec < 10 ? "0" : "") + sec;
        return total + "s";
    }

    private static String compact(int value) {
        // Truncates rather than rounds: 1500 shows as 1k and 2500000 as 2m.
        if (value >= 1000000) return (value / 1000000) + "m";
        if (value >= 1000) return (value / 1000) + "k";
        return String.valueOf(value);
    }

    private static int safeInt(NBTTagCompound tag, String key) {
        // A missing key or any failure reads as 0, which every caller treats as no buff.
        try { return tag == null || key == null ? 0 : tag.func_74762_e(key); } catch (Throwable ignore) { return 0; }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try { return tag == null || key == null ? 0L : tag.func_74763_f(key); } catch (Throwable ignore) { return 0L; }
    }

    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        // Replaces the top byte with the clamped alpha; e.g. rgb 0xFFE66D with alpha 52 gives
        // 0x34FFE66D.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }
}
