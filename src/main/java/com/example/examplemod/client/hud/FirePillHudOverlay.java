/*
 * Draws a fire pill status block in the tray area after the experience bar is rendered: a title
 * with an icon, then a flame bar for the buff and a cooldown bar, each shown only while it has
 * time left. Timing lives in the host stack's NBT under key sets ending in anim or flat. Each set
 * stores a remaining-tick count and the world tick when it was written, and computeRem subtracts
 * the ticks elapsed since then. onHud finds the host stack and lets pickActiveSuffix choose the
 * set with the most time left. It then asks the optional HexPassiveProcTray, through reflection,
 * where the block goes, and falls back to a fixed layout when that fails.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Fire pill HUD on EXPERIENCE element.
 * UI only. Scans held + armor to find any host that has HexFireHudBuffLocalRem_* or HexFireHudCDLocalRem_* keys.
 */
@SideOnly(Side.CLIENT)
public class FirePillHudOverlay {

    private static final ResourceLocation ICON_FLAT =
            new ResourceLocation("hexcolortext", "textures/items/gems/pill_fire_textured_64.png");
    private static final ResourceLocation ICON_ANIM =
            new ResourceLocation("hexcolortext", "textures/items/gems/pill_fire_animated_64_anim.png");
    private static final ResourceLocation PERFECT_CORE_ICON_ANIM =
            new ResourceLocation("hexcolortext", "textures/items/gems/evolved_rainbow_gem_64_anim_8f.png");

    /**
     * Width and height of each bar in scaled pixels; the width is also what the tray receives for
     * horizontal placement.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;

    /**
     * Suffixes are tried in this order, and the order decides ties in pickActiveSuffix.
     */
    private static final String[] SUFS = new String[] { "anim", "flat" };

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;

        ItemStack host = findHost(p);
        if (host == null) return;

        NBTTagCompound tag = host.func_77978_p();
        if (tag == null) return;

        // Stamps are compared against this world tick counter, not against wall-clock time.
        final long nowLocal = mc.field_71441_e.func_82737_E();

        String suf = pickActiveSuffix(tag, nowLocal);
        if (suf == null) return;

        long buffRem = computeRem(tag, "HexFireHudBuffLocalRem_" + suf, "HexFireHudBuffLocalStamp_" + suf, nowLocal);
        long cdRem   = computeRem(tag, "HexFireHudCDLocalRem_"   + suf, "HexFireHudCDLocalStamp_"   + suf, nowLocal);
        if (buffRem <= 0L && cdRem <= 0L) return;

        int buffMax = safeInt(tag, "HexFireHudBuffMax_" + suf);
        int cdMax   = safeInt(tag, "HexFireHudCDMax_"   + suf);
        // With no stored maximum, the current remaining time becomes the maximum, so the bar
        // starts full.
        if (buffMax <= 0) buffMax = (int) Math.max(1L, buffRem);
        if (cdMax   <= 0) cdMax   = (int) Math.max(1L, cdRem);

        String title = safeStr(tag.func_74779_i("HexFireHudType_" + suf));
        if (title.length() == 0) title = "Fire Punch";

        int bars = 0;
        if (buffRem > 0L) bars++;
        if (cdRem > 0L) bars++;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Block height grows by 15 per visible bar from 20 for the header, giving 50 with both
        // bars; this is the height the tray is asked to reserve.
        int blockH = 20 + bars * 15;
        int topY = safeTrayTopY(mc, event, p, blockH);
        int baseX = safeTrayBaseX(sr, BAR_W);
        int baseY = topY + 10;

        // The 16-pixel icon sits left of the text column with a 2-pixel gap and is raised to line
        // up with the title.
        int iconX = baseX - 18;
        int iconY = baseY - 12;

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1F, 1F, 1F, 1F);

            drawHudIcon(host, suf, iconX, iconY);
            mc.field_71466_p.func_78261_a(styleType(title), baseX, baseY - 10, -1);

            int y = baseY + 10;

            if (buffRem > 0L) {
                // Seconds round up: 21 ticks show as 2s.
                long sec = (buffRem + 19L) / 20L;
                String label = styleType("Flame") + " \u00a77" + sec + "s";
                mc.field_71466_p.func_78261_a(label, baseX, y - 9, -1);
                Gui.func_73734_a(baseX, y, baseX + BAR_W, y + BAR_H, 0xAA000000);
                // Fill is the remaining fraction of the bar width, e.g. 100 of 200 ticks fills 52
                // of 104 pixels; the clamp keeps a stale or too-small maximum from overflowing the
                // bar.
                float pct = (float) buffRem / (float) buffMax;
                if (pct < 0F) pct = 0F; if (pct > 1F) pct = 1F;
                int fill = (int) (BAR_W * pct);
                if (fill > 0) drawFireGradientFill(baseX, y, fill, BAR_H, nowLocal, true);
                // The next bar goes 15 pixels lower, with its label drawn 9 pixels above it.
                y += 15;
            }

            if (cdRem > 0L) {
                long sec = (cdRem + 19L) / 20L;
                String label = "\u00a77Cooldown \u00a7f" + sec + "s";
                mc.field_71466_p.func_78261_a(label, baseX, y - 9, -1);
                Gui.func_73734_a(baseX, y, baseX + BAR_W, y + BAR_H, 0xAA000000);
                float pct = (float) cdRem / (float) cdMax;
                if (pct < 0F) pct = 0F; if (pct > 1F) pct = 1F;
                int fill = (int) (BAR_W * pct);
                // The false flag gives the cooldown bar its paler, more transparent colours.
                if (fill > 0) drawFireGradientFill(baseX, y, fill, BAR_H, nowLocal, false);
            }
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1F, 1F, 1F, 1F);
        }
    }

    /**
     * Checks the held stack first, then the armor slots in array order, and returns the first
     * match.
     */
    private static ItemStack findHost(EntityPlayer p) {
        if (p == null) return null;
        ItemStack held = p.func_71045_bC();
        if (isHostStack(held)) return held;

        if (p.field_71071_by == null || p.field_71071_by.field_70460_b == null) return null;
        for (int i = 0; i < p.field_71071_by.field_70460_b.length; i++) {
            ItemStack s = p.field_71071_by.field_70460_b[i];
            if (isHostStack(s)) return s;
        }
        return null;
    }

    private static boolean isHostStack(ItemStack s) {
        if (s == null) return false;
        NBTTagCompound tag = s.func_77978_p();
        if (tag == null) return false;

        for (int i = 0; i < SUFS.length; i++) {
            String suf = SUFS[i];
            // Only the presence of a key counts, not whether time is left, so a stack whose values
            // have run out still ends the scan, and onHud then draws nothing.
            if (tag.func_74764_b("HexFireHudBuffLocalRem_" + suf) || tag.func_74764_b("HexFireHudCDLocalRem_" + suf)) return true;
        }
        return false;
    }

    private static String pickActiveSuffix(NBTTagCompound tag, long nowLocal) {
        if (tag == null) return null;

        String best = null;
        long bestRem = 0L;

        for (int i = 0; i < SUFS.length; i++) {
            String suf = SUFS[i];
            long buffRem = computeRem(tag, "HexFireHudBuffLocalRem_" + suf, "HexFireHudBuffLocalStamp_" + suf, nowLocal);
            long cdRem   = computeRem(tag, "HexFireHudCDLocalRem_"   + suf, "HexFireHudCDLocalStamp_"   + suf, nowLocal);
            long rem = Math.max(buffRem, cdRem);
            // Strictly greater keeps the earlier suffix on a tie; e.g. anim 40 and flat 100
            // selects flat, and all zero returns null.
            if (rem > bestRem) { bestRem = rem; best = suf; }
        }

        return (bestRem > 0L) ? best : null;
    }

    private static long computeRem(NBTTagCompound tag, String kRem0, String kStamp, long nowLocal) {
        int rem0 = safeInt(tag, kRem0);
        long stamp = safeLong(tag, kStamp);
        if (rem0 <= 0 || stamp <= 0L) return 0L;
        // A stamp in the future counts as no elapsed time; e.g. 100 ticks stamped at 950 give 50
        // at tick 1000 and 0 from tick 1050 on.
        long elapsed = nowLocal - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        return (rem > 0L) ? rem : 0L;
    }

    private static String styleType(String s) {
        if (s == null) return "";
        // Gold formatting code before the text and a reset after it, so text that follows loses
        // the colour.
        return "\u00a76" + s + "\u00a7r";
    }

    private static void drawHudIcon(ItemStack host, String suf, int x, int y) {
        ResourceLocation rl = ("anim".equals(suf)) ? ICON_ANIM : ICON_FLAT;
        // A perfect core gem in any filled socket replaces either pill icon with the rainbow
        // animation.
        try { if (shouldUsePerfectCoreIcon(host)) rl = PERFECT_CORE_ICON_ANIM; } catch (Throwable ignored) {}
        drawIconTexture(rl, x, y);
    }

    private static boolean shouldUsePerfectCoreIcon(ItemStack host) {
        if (host == null) return false;
        try {
            if (!HexSocketAPI.hasSocketData(host)) return false;
            int filled = HexSocketAPI.getSocketsFilled(host);
            for (int i = 0; i < filled; i++) {
                String k = HexSocketAPI.getGemKeyAt(host, i);
                if (k == null) continue;
                String lk = k.toLowerCase();
                // Matches case-insensitively on substrings of each gem key and skips null keys.
                if (lk.indexOf("evolved_rainbow_gem") >= 0 || lk.indexOf("perfect_core") >= 0) return true;
            }
            return false;
        } catch (Throwable t) { return false; }
    }

    private static void drawIconTexture(ResourceLocation rl, int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        mc.func_110434_K().func_110577_a(rl);

        // Only colour and enable bits are pushed, so lighting, depth test and blend go back to
        // their earlier state on pop.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glColor4f(1F, 1F, 1F, 1F);

        float u0 = 0f, u1 = 1f;
        float v0 = 0f, v1 = 1f;

        // Vertical strip animation: pick the current frame's V range.
        int frames = getVerticalAnimFrames(rl);
        if (frames > 1) {
            try {
                long ms = Minecraft.func_71386_F();
                // Frames advance every 120 ms of system time: with 8 frames, 3000 ms is frame 1
                // and uses V from 0.125 to 0.25.
                int frame = (int) ((ms / 120L) % frames);
                v0 = frame / (float) frames;
                v1 = (frame + 1) / (float) frames;
            } catch (Throwable ignored) {}
        }

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // A 16x16 quad starting at the bottom-left; the bottom edge takes v1 so the frame shows
        // upright.
        t.func_78374_a(x,      y + 16, 0.0D, u0, v1);
        t.func_78374_a(x + 16, y + 16, 0.0D, u1, v1);
        t.func_78374_a(x + 16, y,      0.0D, u1, v0);
        t.func_78374_a(x,      y,      0.0D, u0, v0);
        t.func_78381_a();

        GL11.glPopAttrib();
    }

    private static int getVerticalAnimFrames(ResourceLocation rl) {
        if (rl == null) return 1;
        // Both known animated textures are 8-frame strips; other paths are judged by name, and any
        // other _anim path defaults to 8.
        if (rl.equals(ICON_ANIM)) return 8;
        if (rl.equals(PERFECT_CORE_ICON_ANIM)) return 8;

        try {
            String p = String.valueOf(rl.func_110623_a()).toLowerCase();
            if (p.indexOf("_anim_8f") >= 0) return 8;
            if (p.indexOf("_anim_16f") >= 0) return 16;
            if (p.indexOf("_anim") < 0) return 1;
            return 8;
        } catch (Throwable t) { return 1; }
    }

    private static void drawFireGradientFill(int x, int y, int w, int h, long now, boolean buff) {
        if (w <= 0 || h <= 0) return;

        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        Tessellator t = Tessellator.field_78398_a;
        final int step = 2;
        final int alpha = buff ? 215 : 175;

        // The bar is drawn as 2-pixel columns, each its own quad, so the colour can change across
        // it; the last column narrows to fit an odd width.
        for (int sx = 0; sx < w; sx += step) {
            int ex = Math.min(w, sx + step);
            float pos = sx / (float) Math.max(1, w);

            // Hue runs from 0.02 at the left to about 0.12 at the right, with a 0.01 shimmer from
            // the tick, clamped to 0..0.16; in a 104-pixel bar the column at 52 has base hue 0.07.
            float hue = 0.02F + 0.10F * pos;
            hue += (float) Math.sin(now * 0.03D + pos * 6.0F) * 0.01F;
            if (hue < 0F) hue = 0F;
            if (hue > 0.16F) hue = 0.16F;

            // The buff bar is more saturated, brighter and more opaque (alpha 215) than the
            // cooldown bar (alpha 175).
            float sat = buff ? 0.98F : 0.65F;
            float bri = buff ? 1.0F  : 0.90F;
            int rgb = Color.HSBtoRGB(hue, sat, bri) & 0xFFFFFF;

            t.func_78382_b();
            t.func_78384_a(rgb, alpha);
            t.func_78377_a(x + sx, y + h, 0D);
            t.func_78377_a(x + ex, y + h, 0D);
            t.func_78377_a(x + ex, y + 0, 0D);
            t.func_78377_a(x + sx, y + 0, 0D);
            t.func_78381_a();
        }

        GL11.glPopAttrib();
    }

    private static int safeInt(NBTTagCompound tag, String k) {
        try { return (tag == null || k == null) ? 0 : tag.func_74762_e(k); } catch (Throwable t) { return 0; }
    }

    private static long safeLong(NBTTagCompound tag, String k) {
        try { return (tag == null || k == null) ? 0L : tag.func_74763_f(k); } catch (Throwable t) { return 0L; }
    }

    private static String safeStr(String s) { return (s == null) ? "" : s; }

    // The shared tray is optional; fall back to a local layout when it is absent.
    private static int safeTrayTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method method = trayClass.getMethod("allocTopY", Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object value = method.invoke(null, mc, event, p, blockH);
            // A result that is not an Integer also falls back.
            if (value instanceof Integer) return ((Integer) value).intValue();
        } catch (Throwable ignored) {}
        return fallbackTrayTopY(p);
    }

    private static int safeTrayBaseX(ScaledResolution sr, int w) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method method = trayClass.getMethod("baseX", ScaledResolution.class, int.class);
            Object value = method.invoke(null, sr, w);
            if (value instanceof Integer) return ((Integer) value).intValue();
        } catch (Throwable ignored) {}
        // Without the tray the block is right-aligned 8 pixels from the screen edge; e.g. a width
        // of 427 gives 315 for a 104-pixel bar.
        return (sr == null) ? 0 : (sr.func_78326_a() - 8 - w);
    }

    private static int fallbackTrayTopY(EntityPlayer p) {
        int start = 6;
        try {
            if (p != null && p.func_70651_bq() != null) {
                int rows = p.func_70651_bq().size();
                if (rows > 5) rows = 5;
                // Starts 6 pixels down plus 33 per entry of func_70651_bq, capped at five entries:
                // three entries give 105, and six or more give 171.
                start += rows * 33;
            }
        } catch (Throwable ignored) {}
        return start;
    }
}
