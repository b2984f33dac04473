/*
 * Shows a Black Coffin cooldown card — an animated icon, a mode title, countdown text and a
 * textured bar — in a slot of the passive proc tray. syncCooldown is the write side: it stores the
 * mode, remaining ticks, maximum and a wall-clock stamp in the local player's entity NBT. On each
 * EXPERIENCE Post overlay event, onHud reads those keys back and subtracts the ticks elapsed since
 * the stamp, so the bar counts down without further syncs. The tray position comes from
 * HexPassiveProcTray through reflection, with fixed fallbacks whenever that lookup fails.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Black Coffin HUD cooldown, drawn in a slot of the passive proc tray.
 */
@SideOnly(Side.CLIENT)
public final class BlackCoffinCooldownOverlay {
    /**
     * Bar size in scaled GUI pixels, shared by the layout in onHud and by drawCooldownBar.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;

    /**
     * Mode "thirdform" uses the pink textures, and every other mode uses the purple ones.
     */
    private static final ResourceLocation BAR_PURPLE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_background.png");
    private static final ResourceLocation BAR_PURPLE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_progress.png");
    private static final ResourceLocation BAR_PINK_BG   = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_background.png");
    private static final ResourceLocation BAR_PINK_FG   = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_progress.png");
    private static final ResourceLocation ICON_SHRIEK = new ResourceLocation("hexcolortext", "textures/effects/blackcoffin_shriek.png");
    private static final ResourceLocation ICON_SOUL   = new ResourceLocation("hexcolortext", "textures/effects/blackcoffin_sculk_soul_anim.png");

    /**
     * syncCooldown writes these keys and onHud reads them, so both sides must use the same names.
     */
    private static final String KEY_MODE = "HexBlackCoffinHudMode";
    private static final String KEY_LOCAL_REM = "HexBlackCoffinHudLocalRem";
    private static final String KEY_CD_MAX = "HexBlackCoffinHudCDMax";
    private static final String KEY_LOCAL_STAMP = "HexBlackCoffinHudLocalStamp";

    private static final boolean DEBUG = false;
    private static boolean pendingRenderDebug = false;

    /**
     * Turns wall-clock time into 20 ticks per second (1000 ms gives 20), so the countdown keeps
     * moving independently of world time.
     */
    private static long clientHudTick() {
        return System.currentTimeMillis() / 50L;
    }

    /**
     * Normalises its input: null or blank modes become "normal", modes are trimmed and lowercased,
     * remaining ticks are clamped to at least 0 and the max to at least 1. Without a player
     * nothing is stored, and any exception is swallowed.
     */
    public static void syncCooldown(String mode, int remTicks, int maxTicksIn) {
        String safeMode = mode == null ? "normal" : mode.trim().toLowerCase();
        if (safeMode.isEmpty()) safeMode = "normal";
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicksIn);
        long stamp = 0L;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) stamp = clientHudTick();
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74778_a(KEY_MODE, safeMode);
                    tag.func_74768_a(KEY_LOCAL_REM, safeRem);
                    tag.func_74768_a(KEY_CD_MAX, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP, stamp);
                }
            }
        } catch (Throwable ignored) {}
        pendingRenderDebug = true;
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        // Drawing only after the EXPERIENCE element gives one draw per frame.
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;
        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        long nowLocal = clientHudTick();
        String mode = safeStr(tag.func_74779_i(KEY_MODE));
        if (mode.length() == 0) mode = "normal";
        int rem0 = safeInt(tag, KEY_LOCAL_REM);
        // max is floored at 1 so the fill ratio can always be computed.
        int max = Math.max(1, safeInt(tag, KEY_CD_MAX));
        long stamp = safeLong(tag, KEY_LOCAL_STAMP);

        // Count down from the locally stamped cooldown; hide once it reaches zero.
        if (rem0 <= 0 || stamp <= 0L) return;
        // Example: 200 ticks synced at stamp 1000, read at 1060, gives elapsed 60 and rem 140,
        // shown as "7s".
        long elapsed = nowLocal - stamp;
        // A stamp that lies in the future counts as no time elapsed, so rem never exceeds the
        // synced value.
        if (elapsed < 0L) elapsed = 0L;
        long rem = rem0 - elapsed;
        if (rem <= 0L) return;

        if (pendingRenderDebug) {
        }

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);

        // Ask the passive proc tray for a slot; fall back to a fixed layout if it is absent.
        int activeCount = 1;
        // The tray is asked for 20 pixels plus 15 per bar, which is 35 for this single bar.
        int blockH = 20 + activeCount * 15;
        int topY = safeTrayTopY(mc, event, mc.field_71439_g, blockH);
        int baseX = safeTrayBaseX(sr, BAR_W);
        // The title sits 10 pixels above baseY, the bar 10 below it, and the icon 18 left and 12
        // up.
        int baseY = topY + 10;
        int iconX = baseX - 18;
        int iconY = baseY - 12;
        // The current matrix mode is saved so that, after the modelview push and pop, finally can
        // restore it for later HUD renders.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, giving standard alpha
            // blending.
            GL11.glBlendFunc(770, 771);

            drawCoffinIcon(iconX, iconY, colorForMode(mode), nowLocal);
            String title = titleForMode(mode);
            mc.field_71466_p.func_78261_a(title, baseX, baseY - 10, 0xFFF2EAFF);

            // Resets the colour after the tinted icon draws so the bar textures are not tinted by
            // them.
            GL11.glColor4f(1f, 1f, 1f, 1f);
            drawCooldownBar(mc, baseX, baseY + 10, BAR_W, rem, max, mode);
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }
    /**
     * Any null input or thrown error returns 0, which onHud treats as nothing to show.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0;
        try { return tag.func_74762_e(key); } catch (Throwable ignored) { return 0; }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0L;
        try { return tag.func_74763_f(key); } catch (Throwable ignored) { return 0L; }
    }

    private static String safeStr(String s) {
        return s == null ? "" : s;
    }

    /**
     * Draws the label 9 pixels above the bar, a dark backing, and the background texture at full
     * width. The progress texture, a mode tint and a top highlight are then cropped to the filled
     * width. Example: rem 140 of max 400 gives 0.35 × 104 = 36.4, truncated to 36 pixels.
     */
    private static void drawCooldownBar(Minecraft mc, int x, int y, int w, long rem, int max, String mode) {
        if (mc == null || mc.field_71466_p == null) return;
        String label = "Cooldown §7" + formatTime(rem);
        int fillColor = colorForMode(mode);
        mc.field_71466_p.func_78261_a(label, x, y - 9, 0xFFFFFFFF);
        Gui.func_73734_a(x - 2, y - 2, x + w + 2, y + BAR_H + 2, 0x77000000);
        ResourceLocation bg = "thirdform".equals(mode) ? BAR_PINK_BG : BAR_PURPLE_BG;
        ResourceLocation fg = "thirdform".equals(mode) ? BAR_PINK_FG : BAR_PURPLE_FG;
        HexFxTextureHelper.drawHudTexture(bg, x, y, w, BAR_H, 0.88f, 0xFFFFFF);
        float pct = (float) rem / (float) Math.max(1, max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        int fill = (int) (w * pct);
        if (fill > 0) {
            HexFxTextureHelper.drawHudTexture(fg, x, y, fill, BAR_H, 0.96f, 0xFFFFFF);
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(fillColor, 56));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 110));
        }
    }

    /**
     * Any mode other than "thirdform" or "chant", including "normal", gets the plain title.
     */
    private static String titleForMode(String mode) {
        if ("thirdform".equals(mode)) return "Black Coffin - 3rd Form";
        if ("chant".equals(mode)) return "Black Coffin - Chant";
        return "Black Coffin";
    }

    private static int colorForMode(String mode) {
        if ("thirdform".equals(mode)) return 0xFF73EF;
        if ("chant".equals(mode)) return 0x9F2FFF;
        return 0x7B52FF;
    }

    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Rounds up to whole seconds: 140 ticks is "7s", and 1300 ticks is 65 seconds, shown as
     * "1:05".
     */
    private static String formatTime(long ticks) {
        int seconds = (int) Math.ceil(ticks / 20.0);
        int m = seconds % 60;
        int h = seconds / 60;
        if (h > 0) return h + ":" + (m < 10 ? "0" : "") + m;
        return seconds + "s";
    }

    /**
     * Builds a 16×16 coffin: the soul texture sits 22 pixels wide behind it, with its frame
     * argument advancing every 2 HUD ticks (100 ms). Over it go an outlined dark body, the shriek
     * texture, a glow cross and a tinted base line.
     */
    private static void drawCoffinIcon(int x, int y, int rgb, long tick) {
        int outer = withAlpha(rgb, 210);
        int inner = withAlpha(0x120018, 220);
        int glow  = withAlpha(0xF6E7FF, 120);
        // Animated soul texture behind the coffin body, shriek texture as its core.
        HexFxTextureHelper.drawHudTextureFrame(ICON_SOUL, x - 3, y - 3, 22, 22, 0.52f, rgb, (int) (tick / 2L), 11);
        Gui.func_73734_a(x + 2, y, x + 14, y + 16, outer);
        Gui.func_73734_a(x + 3, y + 1, x + 13, y + 15, inner);
        HexFxTextureHelper.drawHudTexture(ICON_SHRIEK, x + 3, y + 1, 11, 11, 0.60f, 0xFFFFFF);
        Gui.func_73734_a(x + 5, y + 3, x + 11, y + 4, glow);
        Gui.func_73734_a(x + 7, y + 3, x + 8, y + 12, glow);
        Gui.func_73734_a(x + 5, y + 7, x + 10, y + 8, glow);
        Gui.func_73734_a(x + 1, y + 15, x + 15, y + 16, withAlpha(rgb, 110));
    }

    /**
     * HexPassiveProcTray.allocTopY is looked up by reflection on every call. A missing class or
     * method, a thrown exception or a non-Integer result falls back to fallbackTrayTopY.
     */
    private static int safeTrayTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = trayClass.getMethod("allocTopY", Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object out = m.invoke(null, mc, event, p, blockH);
            if (out instanceof Integer) return ((Integer) out).intValue();
        } catch (Throwable ignored) {}
        return fallbackTrayTopY(p);
    }

    /**
     * Without the tray, the bar's right edge sits 8 pixels from the right side of the screen.
     */
    private static int safeTrayBaseX(ScaledResolution sr, int w) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = trayClass.getMethod("baseX", ScaledResolution.class, int.class);
            Object out = m.invoke(null, sr, w);
            if (out instanceof Integer) return ((Integer) out).intValue();
        } catch (Throwable ignored) {}
        return sr == null ? 0 : sr.func_78326_a() - 8 - w;
    }

    /**
     * Starts at 6 and adds 33 per entry in p.func_70651_bq(), capped at five entries; three
     * entries give 105 and the cap gives 171.
     */
    private static int fallbackTrayTopY(EntityPlayer p) {
        int y = 6;
        try {
            if (p != null && p.func_70651_bq() != null) {
                int n = p.func_70651_bq().size();
                if (n > 5) n = 5;
                return y + n * 33;
            }
        } catch (Throwable ignored) {}
        return y;
    }
}
