/*
 * Client-side HUD that draws two things after the hotbar: a right-side tray with one cooldown row
 * per Dragon Fist method, and a centred bar for the active attack window. The static sync methods
 * write the remaining ticks, the maximum and a local timestamp into the getEntityData() NBT
 * compound. Each frame, onHud reads these values back and subtracts the client ticks elapsed since
 * the stamp, so bars count down between syncs without new data. The tray position comes from
 * HexPassiveProcTray by reflection when that call works, and otherwise from local fallbacks. Each
 * render path saves GL state before drawing and restores it afterwards.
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
 * Dragon Fist HUD.
 *
 * Normal/Rush/Loop/Blast show their cooldown together in a small HUD tray.
 * The active Rush/Loop/Blast attack window shows a yellow/red bar.
 */
@SideOnly(Side.CLIENT)
public final class DragonFistCooldownOverlay {
    /**
     * Width of each tray bar. It is also passed to safeTrayBaseX so the tray's right-side offset
     * includes the bar width.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    private static final int RUSH_BAR_W = 86;
    private static final int RUSH_BAR_H = 4;
    /**
     * Vertical step between tray rows. The tray block height is 12 + rows * ROW_H, so three active
     * rows give 66.
     */
    private static final int ROW_H = 18;

    private static final ResourceLocation BAR_YELLOW_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_background.png");
    private static final ResourceLocation BAR_YELLOW_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_progress.png");
    private static final ResourceLocation BAR_RED_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_background.png");
    private static final ResourceLocation BAR_RED_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_progress.png");
    private static final ResourceLocation ICON_FLASH = new ResourceLocation("hexcolortext", "textures/effects/dragonfist_flash.png");
    private static final ResourceLocation ICON_SONIC = new ResourceLocation("hexcolortext", "textures/effects/dragonfist_sonic_boom_anim.png");

    /**
     * Fixes the top-to-bottom order of tray rows. The slot index i also offsets each row's icon
     * animation.
     */
    private static final String[] METHODS = new String[] { "normal", "rush", "loop", "blast" };

    /**
     * Generic keys always hold only the most recently synced method. collectRows reads them only
     * as a fallback for that one method.
     */
    private static final String KEY_METHOD = "HexDragonFistHudMethod";
    private static final String KEY_LOCAL_REM = "HexDragonFistHudLocalRem";
    private static final String KEY_CD_MAX = "HexDragonFistHudCDMax";
    private static final String KEY_LOCAL_STAMP = "HexDragonFistHudLocalStamp";

    // Per-method cooldown HUD keys. Method keys avoid mixing Rush/Blast/Loop cooldowns.
    private static final String KEY_LOCAL_REM_PREFIX = "HexDragonFistHudLocalRem_";
    /**
     * Per-method keys take the normalized method name as a suffix, for example KEY_CD_MAX_PREFIX +
     * "blast".
     */
    private static final String KEY_CD_MAX_PREFIX = "HexDragonFistHudCDMax_";
    private static final String KEY_LOCAL_STAMP_PREFIX = "HexDragonFistHudLocalStamp_";

    /**
     * Only one attack window is stored, so each syncRushWindow call replaces the previous window's
     * values.
     */
    private static final String KEY_RUSH_REM = "HexDragonFistRushHudRem";
    private static final String KEY_RUSH_MAX = "HexDragonFistRushHudMax";
    private static final String KEY_RUSH_STAMP = "HexDragonFistRushHudStamp";
    private static final String KEY_RUSH_METHOD = "HexDragonFistRushHudMethod";

    private static final boolean DEBUG = false;
    private static boolean pendingRenderDebug = false;

    /**
     * Wall-clock milliseconds divided by 50 give 20 units per second, matching the 20 ticks per
     * second that formatTime assumes. Stamps and render times both use this clock, so elapsed
     * values share one unit and keep advancing even if the game itself stalls.
     */
    private static long clientHudTick() {
        return System.currentTimeMillis() / 50L;
    }

    /**
     * Snapshot of one tray row for a single frame. remaining has already been reduced by the
     * elapsed time.
     */
    private static final class CooldownRow {
        private final String method;
        private final long remaining;
        private final int max;

        private CooldownRow(String method, long remaining, int max) {
            this.method = method;
            this.remaining = remaining;
            this.max = max;
        }
    }

    /** Backward-compatible sync: normal cooldown. */
    public static void syncCooldown(int remTicks, int maxTicksIn) {
        // Older single-cooldown callers are mapped onto the "normal" row.
        syncCooldown("normal", remTicks, maxTicksIn);
    }

    /** Sync one method cooldown. */
    public static void syncCooldown(String method, int remTicks, int maxTicksIn) {
        // Clamps values so that 0 <= rem <= max and max >= 1. For example, rem 150 with max 100
        // stores 100/100, and rem -5 stores 0, which the renderers treat as no cooldown.
        String safeMethod = normalizeMethod(method);
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicksIn);
        if (safeRem > safeMax) safeRem = safeMax;

        long stamp = 0L;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) stamp = clientHudTick();
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    // Writes the generic keys and the per-method keys in the same call, so the
                    // fallback in collectRows stays consistent with the latest sync.
                    tag.func_74778_a(KEY_METHOD, safeMethod);
                    tag.func_74768_a(KEY_LOCAL_REM, safeRem);
                    tag.func_74768_a(KEY_CD_MAX, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP, stamp);

                    // Store cooldown by method so Normal/Rush/Loop/Blast stop overwriting each other.
                    tag.func_74768_a(KEY_LOCAL_REM_PREFIX + safeMethod, safeRem);
                    tag.func_74768_a(KEY_CD_MAX_PREFIX + safeMethod, safeMax);
                    tag.func_74772_a(KEY_LOCAL_STAMP_PREFIX + safeMethod, stamp);
                }
            }
        } catch (Throwable ignored) {
        }
        pendingRenderDebug = true;
    }

    /** Backward-compatible sync; defaults to Rush. */
    public static void syncRushWindow(int remTicks, int maxTicksIn) {
        syncRushWindow(remTicks, maxTicksIn, 1);
    }

    /**
     * Sync the active window after Rush(1), Loop(2) or Blast(3) is cast.
     * This bar is separate from the cooldown tray.
     */
    public static void syncRushWindow(int remTicks, int maxTicksIn, int attackMethod) {
        // rem is not capped to max here. drawActiveWindowBar clamps the fill fraction to 1
        // instead.
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicksIn);
        long stamp = 0L;
        // 1 maps to rush, 2 to loop and 3 to blast. Any other value becomes "normal", which
        // drawActiveWindowBar titles as Loop Ready.
        String activeMethod = methodNameForAttack(attackMethod);
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) stamp = clientHudTick();
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound tag = mc.field_71439_g.getEntityData();
                if (tag != null) {
                    tag.func_74768_a(KEY_RUSH_REM, safeRem);
                    tag.func_74768_a(KEY_RUSH_MAX, safeMax);
                    tag.func_74772_a(KEY_RUSH_STAMP, stamp);
                    tag.func_74778_a(KEY_RUSH_METHOD, activeMethod);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        // Reacting only to the HOTBAR element draws the overlay once per frame, right after the
        // hotbar.
        if (event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // Nothing is drawn whenever mc.field_71462_r is set.
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        // One time sample is shared by both render paths, so the window bar and the tray count
        // down in step.
        long nowLocal = clientHudTick();
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);

        renderRushWindow(mc, sr, tag, nowLocal);
        renderCooldownTray(mc, event, sr, tag, nowLocal);
    }

    private static void renderRushWindow(Minecraft mc, ScaledResolution sr, NBTTagCompound tag, long nowLocal) {
        // A remaining value of 0 or a stamp of 0 means no window was ever synced, or it ran out at
        // sync time.
        int rem0 = safeInt(tag, KEY_RUSH_REM);
        int max = Math.max(1, safeInt(tag, KEY_RUSH_MAX));
        long stamp = safeLong(tag, KEY_RUSH_STAMP);
        if (rem0 <= 0 || stamp <= 0L) return;

        // Elapsed time is clamped so a clock stepping backwards cannot raise the remaining time
        // above rem0. For example, rem0 100, stamp 5000 and now 5040 leave 60 ticks, drawn as
        // 60/100 of the bar.
        long elapsed = nowLocal - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = rem0 - elapsed;
        if (rem <= 0L) return;

        String method = normalizeMethod(tag.func_74779_i(KEY_RUSH_METHOD));
        // The bar is centred horizontally, 54 scaled pixels above the bottom edge.
        int x = sr.func_78326_a() / 2 - RUSH_BAR_W / 2;
        int y = sr.func_78328_b() - 54;

        // The matrix mode is saved first because glPushAttrib does not restore it. The finally
        // block undoes every change even if drawing throws, so later HUD elements see unchanged GL
        // state.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            drawActiveWindowBar(mc, x, y, RUSH_BAR_W, rem, max, method);
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    private static void renderCooldownTray(Minecraft mc, RenderGameOverlayEvent.Post event, ScaledResolution sr, NBTTagCompound tag, long nowLocal) {
        CooldownRow[] rows = collectRows(tag, nowLocal);
        int activeCount = countRows(rows);
        // An empty tray draws nothing and skips the reflective position lookups.
        if (activeCount <= 0) return;
        if (pendingRenderDebug) {
        }
        // The block has a 12-pixel header plus one ROW_H per active row. This height is what
        // HexPassiveProcTray.allocTopY receives.
        int blockH = 12 + activeCount * ROW_H;
        int topY = safeTrayTopY(mc, event, mc.field_71439_g, blockH);
        int baseX = safeTrayBaseX(sr, BAR_W);

        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // index counts drawn rows only, so inactive methods leave no gaps. i keeps the METHODS
            // slot for the icon's animation phase.
            int index = 0;
            for (int i = 0; i < rows.length; i++) {
                CooldownRow row = rows[i];
                if (row == null) continue;
                // For example, with topY 6 the second drawn row sits at 6 + 13 + 18 = 37. Its icon
                // sits 19 pixels left of the bar and 12 pixels higher.
                int rowY = topY + 13 + index * ROW_H;
                int iconX = baseX - 19;
                int iconY = rowY - 12;
                int color = colorForMethod(row.method);
                drawMiniDragonIcon(iconX, iconY, color, nowLocal + i * 3L);
                drawCooldownRow(mc, baseX, rowY, BAR_W, row, color);
                index++;
            }
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Returns an array parallel to METHODS, with null in each slot whose cooldown is absent or has
     * expired.
     */
    private static CooldownRow[] collectRows(NBTTagCompound tag, long nowLocal) {
        CooldownRow[] rows = new CooldownRow[METHODS.length];
        for (int i = 0; i < METHODS.length; i++) {
            String method = METHODS[i];
            int rem0 = safeInt(tag, KEY_LOCAL_REM_PREFIX + method);
            int max = Math.max(1, safeInt(tag, KEY_CD_MAX_PREFIX + method));
            long stamp = safeLong(tag, KEY_LOCAL_STAMP_PREFIX + method);

            // Fallback: use the generic cooldown keys for the method they were last stored for.
            if ((rem0 <= 0 || stamp <= 0L) && method.equals(normalizeMethod(tag.func_74779_i(KEY_METHOD)))) {
                rem0 = safeInt(tag, KEY_LOCAL_REM);
                max = Math.max(1, safeInt(tag, KEY_CD_MAX));
                stamp = safeLong(tag, KEY_LOCAL_STAMP);
            }

            // This uses the same countdown as the window bar: remaining = stored remaining minus
            // non-negative elapsed ticks.
            if (rem0 <= 0 || stamp <= 0L) continue;
            long elapsed = nowLocal - stamp;
            if (elapsed < 0L) elapsed = 0L;
            long rem = rem0 - elapsed;
            if (rem <= 0L) continue;
            rows[i] = new CooldownRow(method, rem, max);
        }
        return rows;
    }

    private static int countRows(CooldownRow[] rows) {
        if (rows == null) return 0;
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) count++;
        }
        return count;
    }

    /**
     * Returns 0 for a null tag, a null key or any exception. Callers read 0 as no data.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0L;
        try {
            return tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Input is trimmed and lower-cased, so " Rush " becomes "rush". Null, empty or unknown input
     * all fall back to "normal".
     */
    private static String normalizeMethod(String method) {
        if (method == null) return "normal";
        String s = method.trim().toLowerCase();
        if ("rush".equals(s) || "loop".equals(s) || "blast".equals(s)) return s;
        return "normal";
    }

    private static String titleForMethod(String method) {
        if ("rush".equals(method)) return "Dragon Fist - Rush";
        if ("loop".equals(method)) return "Dragon Fist - Loop";
        if ("blast".equals(method)) return "Dragon Fist - Blast";
        return "Dragon Fist";
    }

    /**
     * Returns RGB colours without alpha. Callers add alpha through withAlpha, or pass them
     * straight to the font renderer.
     */
    private static int colorForMethod(String method) {
        if ("rush".equals(method)) return 0xFFF0A8;
        if ("loop".equals(method)) return 0xFFB83D;
        if ("blast".equals(method)) return 0xFF7A1A;
        return 0xF2B322;
    }

    private static String methodNameForAttack(int attackMethod) {
        if (attackMethod == 2) return "loop";
        if (attackMethod == 3) return "blast";
        if (attackMethod == 1) return "rush";
        return "normal";
    }

    /**
     * Draws the title, then a translucent backing box 2 pixels larger on every side, then the
     * background texture, and finally the fill. Blast uses the red textures, and every other
     * method uses yellow.
     */
    private static void drawActiveWindowBar(Minecraft mc, int x, int y, int w, long rem, int max, String method) {
        if (mc == null || mc.field_71466_p == null) return;
        int rgb = colorForMethod(method);
        String title = "rush".equals(method) ? "Rush Ready" : ("blast".equals(method) ? "Blast Ready" : "Loop Ready");
        mc.field_71466_p.func_78261_a(title, x + 16, y - 9, rgb);
        Gui.func_73734_a(x - 2, y - 2, x + w + 2, y + RUSH_BAR_H + 2, 0x77000000);

        ResourceLocation bg = "blast".equals(method) ? BAR_RED_BG : BAR_YELLOW_BG;
        ResourceLocation fg = "blast".equals(method) ? BAR_RED_FG : BAR_YELLOW_FG;

        HexFxTextureHelper.drawHudTexture(bg, x, y, w, RUSH_BAR_H, 0.88f, 0xFFFFFF);

        // The fraction is clamped to [0,1], and the fill width is truncated. For example, rem 30,
        // max 80 and width 86 give 0.375 * 86 = 32.25, so 32 pixels are filled.
        float pct = (float) rem / (float) Math.max(1, max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        int fill = (int) (w * pct);
        if (fill > 0) {
            HexFxTextureHelper.drawHudTexture(fg, x, y, fill, RUSH_BAR_H, 0.98f, 0xFFFFFF);
            // The method-colour tint and the 1-pixel top highlight cover only the filled part of
            // the bar.
            Gui.func_73734_a(x, y, x + fill, y + RUSH_BAR_H, withAlpha(rgb, 0x36));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 0x82));
        }
    }

    private static void drawCooldownRow(Minecraft mc, int x, int y, int w, CooldownRow row, int rgb) {
        if (mc == null || mc.field_71466_p == null || row == null) return;
        // The remaining time follows the title after a section-sign formatting code. The -1 colour
        // draws the label opaque white.
        String label = titleForMethod(row.method) + " §7" + formatTime(row.remaining);
        mc.field_71466_p.func_78261_a(label, x, y - 9, -1);
        Gui.func_73734_a(x - 2, y - 2, x + w + 2, y + BAR_H + 2, 0x77000000);

        ResourceLocation bg = "blast".equals(row.method) ? BAR_RED_BG : BAR_YELLOW_BG;
        ResourceLocation fg = "blast".equals(row.method) ? BAR_RED_FG : BAR_YELLOW_FG;

        HexFxTextureHelper.drawHudTexture(bg, x, y, w, BAR_H, 0.86f, 0xFFFFFF);

        float pct = (float) row.remaining / (float) Math.max(1, row.max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        // For example, 45 ticks left of 100 with width 104 gives 46.8, so 46 pixels are filled.
        int fill = (int) (w * pct);
        if (fill > 0) {
            HexFxTextureHelper.drawHudTexture(fg, x, y, fill, BAR_H, 0.98f, 0xFFFFFF);
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(rgb, 0x34));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFF8D6, 0x7D));
        }
    }

    /**
     * Ticks are rounded up to whole seconds, so a single tick still shows "1s". 1200 ticks show
     * "1:00", 1201 ticks round up to 61 seconds and show "1:01", and 59 seconds show "59s".
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) {
            return min + ":" + (sec < 10 ? "0" : "") + sec;
        }
        return total + "s";
    }

    /**
     * Alpha is clamped to 0..255 and replaces the top byte. Any existing alpha in rgb is
     * discarded.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Draws an animated texture and a flash texture behind the icon, then overlays filled
     * rectangles at fixed offsets within roughly a 20x20 area. The frame argument advances once
     * every two tick units.
     */
    private static void drawMiniDragonIcon(int x, int y, int rgb, long tick) {
        int gold = withAlpha(rgb, 0xE6);
        int light = withAlpha(0xFFF0A8, 0xE6);
        int dark = withAlpha(0x9A4E0A, 0xE6);
        int eye = withAlpha(0xFFFFFF, 0xF0);

        HexFxTextureHelper.drawHudTextureFrame(ICON_SONIC, x - 4, y - 4, 24, 24, 0.34f, rgb, (int) (tick / 2L), 16);
        HexFxTextureHelper.drawHudTexture(ICON_FLASH, x - 2, y - 2, 20, 20, 0.18f, 0xFFF8D6);

        Gui.func_73734_a(x + 10, y + 2, x + 15, y + 7, gold);
        Gui.func_73734_a(x + 12, y + 1, x + 14, y + 3, light);
        Gui.func_73734_a(x + 14, y + 3, x + 17, y + 5, gold);
        Gui.func_73734_a(x + 12, y + 4, x + 13, y + 5, eye);
        Gui.func_73734_a(x + 4, y + 7, x + 12, y + 10, gold);
        Gui.func_73734_a(x + 3, y + 10, x + 10, y + 13, gold);
        Gui.func_73734_a(x + 6, y + 13, x + 14, y + 16, gold);
        Gui.func_73734_a(x + 4, y + 8, x + 11, y + 9, light);
        Gui.func_73734_a(x + 4, y + 11, x + 9, y + 12, light);
        Gui.func_73734_a(x + 7, y + 14, x + 13, y + 15, light);
        Gui.func_73734_a(x + 1, y + 5, x + 5, y + 7, dark);
        Gui.func_73734_a(x + 0, y + 4, x + 2, y + 5, dark);
        Gui.func_73734_a(x + 15, y + 1, x + 16, y + 4, light);
        Gui.func_73734_a(x + 16, y + 0, x + 17, y + 2, light);
        Gui.func_73734_a(x + 16, y + 6, x + 19, y + 7, light);
    }

    /**
     * Looks up and calls the static HexPassiveProcTray.allocTopY on every frame. A missing class
     * or method, an exception, or a non-Integer result falls back to fallbackTrayTopY.
     */
    private static int safeTrayTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        try {
            Class<?> c = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = c.getMethod("allocTopY", Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object out = m.invoke(null, mc, event, p, blockH);
            if (out instanceof Integer) return ((Integer) out).intValue();
        } catch (Throwable ignored) {
        }
        return fallbackTrayTopY(p);
    }

    /**
     * The fallback right-aligns the tray 8 pixels from the scaled right edge. For example, a width
     * of 427 with w 104 gives x = 315.
     */
    private static int safeTrayBaseX(ScaledResolution sr, int w) {
        try {
            Class<?> c = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = c.getMethod("baseX", ScaledResolution.class, int.class);
            Object out = m.invoke(null, sr, w);
            if (out instanceof Integer) return ((Integer) out).intValue();
        } catch (Throwable ignored) {
        }
        if (sr == null) return 0;
        return sr.func_78326_a() - 8 - w;
    }

    /**
     * Starts at 6 and adds 33 per entry in p.func_70651_bq(), counting at most 5 entries. For
     * example, two entries give 72, and the maximum is 171.
     */
    private static int fallbackTrayTopY(EntityPlayer p) {
        int start = 6;
        try {
            if (p != null && p.func_70651_bq() != null) {
                int rows = p.func_70651_bq().size();
                if (rows > 5) rows = 5;
                start += rows * 33;
            }
        } catch (Throwable ignored) {
        }
        return start;
    }
}
