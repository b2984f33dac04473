/*
 * Draws translucent HUD decorations: a plain backing panel, a pulsing halo around an icon, and a
 * textured progress bar that can be split into segments. A bar is built in layers: a dark fill, a
 * background texture chosen by style, a foreground texture cut to the progress width, an accent
 * tint, and a moving bright sweep line. Every colour goes through withAlpha, which packs a clamped
 * alpha byte over a 24-bit RGB value. Animation depends only on the tick the caller passes in, so
 * no state is kept between calls.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;

import net.minecraft.client.gui.Gui;
import net.minecraft.util.ResourceLocation;

public final class HexOrbHudStyle {

    /**
     * Background and progress textures for each bar style; bgFor and fgFor pick a pair by style
     * name and fall back to blue.
     */
    private static final ResourceLocation BAR_BLUE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_blue_background.png");
    private static final ResourceLocation BAR_BLUE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_blue_progress.png");
    private static final ResourceLocation BAR_PINK_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_background.png");
    private static final ResourceLocation BAR_PINK_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_progress.png");
    private static final ResourceLocation BAR_PURPLE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_background.png");
    private static final ResourceLocation BAR_PURPLE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_progress.png");
    private static final ResourceLocation BAR_RED_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_background.png");
    private static final ResourceLocation BAR_RED_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_progress.png");
    private static final ResourceLocation BAR_YELLOW_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_background.png");
    private static final ResourceLocation BAR_YELLOW_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_progress.png");

    private HexOrbHudStyle() {
    }

    public static void drawPanel(int x, int y, int w, int h, int accentRgb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Fills with a fixed near-black at alpha 10; the accent argument does not change the
        // result.
        Gui.func_73734_a(x, y, x + w, y + h, withAlpha(0x02030A, 10));
    }

    public static void drawIconHalo(int x, int y, int size, int accentRgb, long tick) {
        // Sine over a 40-tick period, so alpha swings between 20 and 48; at tick 10 pulse is 1 and
        // a is 48.
        double pulse = Math.sin((tick % 40L) / 40.0D * Math.PI * 2.0D);
        int a = 34 + (int) (pulse * 14.0D);
        if (a < 12) a = 12;
        if (a > 58) a = 58;
        // One rectangle is wider and the other taller, so together they leave the corners
        // uncovered and give the halo a notched outline around the icon square.
        Gui.func_73734_a(x - 2, y + 3, x + size + 2, y + size - 3, withAlpha(accentRgb, a));
        Gui.func_73734_a(x + 3, y - 2, x + size - 3, y + size + 2, withAlpha(accentRgb, a));
        Gui.func_73734_a(x - 1, y - 1, x + size + 1, y + size + 1, withAlpha(0xFFFFFF, 18));
    }

    public static void drawBossBar(int x, int y, int w, int h, float progress, String style, int accentRgb, long tick) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (progress < 0.0F) {
            progress = 0.0F;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        Gui.func_73734_a(x, y, x + w, y + h, withAlpha(0x000000, 34));
        HexFxTextureHelper.drawHudTexture(bgFor(style), x, y, w, h, 0.46F, 0xFFFFFF);

        // The cast truncates toward zero: w=100 with progress 0.375 fills 37 pixels, and very
        // small progress can leave nothing filled.
        int fill = (int) (w * progress);
        if (fill > 0) {
            HexFxTextureHelper.drawHudTexture(fgFor(style), x, y, fill, h, 0.82F, 0xFFFFFF);
            Gui.func_73734_a(x, y, x + fill, y + h, withAlpha(accentRgb, 24));

            if (fill > 5) {
                // The sweep crosses the filled part once every 42 ticks; with fill 37 and tick%42
                // of 21 it sits at x+18. Fills of 5 pixels or less skip it.
                int sweep = x + (int) ((tick % 42L) / 42.0F * fill);
                Gui.func_73734_a(sweep, y, sweep + 1, y + h, withAlpha(0xFFFFFF, 88));
                // Each dimmer neighbour line is drawn only when it stays inside the filled span.
                if (sweep - 1 >= x) {
                    Gui.func_73734_a(sweep - 1, y, sweep, y + h, withAlpha(0xFFFFFF, 34));
                }
                if (sweep + 1 <= x + fill) {
                    Gui.func_73734_a(sweep + 1, y, sweep + 2, y + h, withAlpha(0xFFFFFF, 34));
                }
            }
        }
    }

    public static void drawSegmentedBossBar(int x, int y, int w, int h, float progress, int segments, int gap, String style, int accentRgb, long tick) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (segments <= 1) {
            drawBossBar(x, y, w, h, progress, style, accentRgb, tick);
            return;
        }
        if (progress < 0.0F) {
            progress = 0.0F;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }
        // The width left after the gaps is split evenly and the remainder is dropped: w=100, 4
        // segments and gap 2 give segW 23, covering 98 pixels. The floor of 1 can make the row
        // wider than w.
        int totalGap = gap * (segments - 1);
        int segW = (w - totalGap) / segments;
        if (segW < 1) {
            segW = 1;
        }
        // Each segment takes its own slice of progress: at 0.6 with 4 segments segProg is 2.4, so
        // segments 0 and 1 are full, segment 2 is at 0.4, and segment 3 is empty but still draws
        // its background.
        float segProg = progress * segments;
        for (int i = 0; i < segments; i++) {
            int sx = x + i * (segW + gap);
            float segLocal = segProg - i;
            if (segLocal < 0.0F) segLocal = 0.0F;
            if (segLocal > 1.0F) segLocal = 1.0F;
            // Offsetting the tick by 3 per segment staggers the sweep lines so they do not move in
            // step.
            drawBossBar(sx, y, segW, h, segLocal, style, accentRgb, tick + i * 3L);
        }
    }

    /**
     * Clamps alpha to 0..255 and places it in the top byte; withAlpha(0x112233, 300) gives
     * 0xFF112233.
     */
    public static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Calling equals on the literal lets a null style fall through to blue, like any unknown name.
     */
    private static ResourceLocation bgFor(String style) {
        if ("pink".equals(style)) {
            return BAR_PINK_BG;
        }
        if ("purple".equals(style)) {
            return BAR_PURPLE_BG;
        }
        if ("red".equals(style)) {
            return BAR_RED_BG;
        }
        if ("yellow".equals(style)) {
            return BAR_YELLOW_BG;
        }
        return BAR_BLUE_BG;
    }

    private static ResourceLocation fgFor(String style) {
        if ("pink".equals(style)) {
            return BAR_PINK_FG;
        }
        if ("purple".equals(style)) {
            return BAR_PURPLE_FG;
        }
        if ("red".equals(style)) {
            return BAR_RED_FG;
        }
        if ("yellow".equals(style)) {
            return BAR_YELLOW_FG;
        }
        return BAR_BLUE_FG;
    }
}
