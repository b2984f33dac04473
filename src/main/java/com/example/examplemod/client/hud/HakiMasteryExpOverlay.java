/*
 * Shows short mastery-EXP toasts in the lower right of the HUD. show() records or merges gain
 * events into the shared TOASTS list, and onRender removes expired toasts and draws the newest
 * three, stacked upward. Both of them lock TOASTS while touching it. drawToast turns each toast
 * into a fading panel with a title, the EXP gained, a progress bar and a status text.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class HakiMasteryExpOverlay extends Gui {

    private static final int MAX_VISIBLE = 3;
    /**
     * A new event joins an existing toast only if that toast was updated within this many
     * milliseconds.
     */
    private static final long COMBINE_WINDOW_MS = 1100L;
    private static final long NORMAL_DURATION_MS = 2200L;
    private static final long MAJOR_DURATION_MS = 4200L;
    private static final int PANEL_WIDTH = 168;
    private static final int PANEL_HEIGHT = 24;
    private static final int PANEL_GAP = 3;

    /**
     * Ordered oldest first by creation; merging leaves a toast at its place in the list and does
     * not move it to the end.
     */
    private static final List<Toast> TOASTS = new ArrayList<Toast>();

    /**
     * Mutable state behind one toast; show() accumulates amount and overwrites the other numbers
     * with the latest values.
     */
    private static final class Toast {
        String category;
        String id;
        int amount;
        int stage;
        long bankExp;
        long purchaseCost;
        long autoProgress;
        long autoRequired;
        boolean autoLevelUp;
        boolean purchaseReady;
        long lastUpdateMs;
        long expiresMs;
    }

    public static void show(String category, String id, int amount, int stage,
            long bankExp, long purchaseCost, long autoProgress, long autoRequired,
            boolean autoLevelUp, boolean purchaseReady) {

        final String safeCategory = category == null ? "" : category;
        final String safeId = id == null ? "" : id;
        final long now = System.currentTimeMillis();

        synchronized (TOASTS) {
            Toast toast = null;
            // Searches from the newest toast backwards, so a matching category and id merges into
            // the most recent toast that is still inside the window.
            for (int i = TOASTS.size() - 1; i >= 0; i--) {
                Toast candidate = TOASTS.get(i);
                if (candidate.category.equals(safeCategory) && candidate.id.equals(safeId)
                        && now - candidate.lastUpdateMs <= COMBINE_WINDOW_MS) {
                    toast = candidate;
                    break;
                }
            }

            if (toast == null) {
                toast = new Toast();
                toast.category = safeCategory;
                toast.id = safeId;
                TOASTS.add(toast);
            }

            // Gains accumulate, and negative amounts count as zero. For example, +5 followed
            // within 1.1 s by +3 shows "+8 EXP".
            toast.amount = Math.max(0, toast.amount + Math.max(0, amount));
            toast.stage = Math.max(0, stage);
            toast.bankExp = Math.max(0L, bankExp);
            toast.purchaseCost = Math.max(0L, purchaseCost);
            toast.autoProgress = Math.max(0L, autoProgress);
            toast.autoRequired = Math.max(0L, autoRequired);
            // The level-up flag is sticky: once a merged event sets it, the toast stays in
            // level-up style and gets the longer 4.2 s lifetime on each later update.
            toast.autoLevelUp |= autoLevelUp;
            toast.purchaseReady = purchaseReady;
            toast.lastUpdateMs = now;
            // Each update pushes the expiry back from now, so a steady stream of gains keeps one
            // toast alive.
            toast.expiresMs = now + (toast.autoLevelUp ? MAJOR_DURATION_MS : NORMAL_DURATION_MS);

            // Caps the backlog at 10 by dropping the oldest entries.
            while (TOASTS.size() > 10) {
                TOASTS.remove(0);
            }
        }
    }

    @SubscribeEvent
    public void onRender(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71462_r != null) return;

        long now = System.currentTimeMillis();
        List<Toast> visible = new ArrayList<Toast>(MAX_VISIBLE);
        synchronized (TOASTS) {
            for (Iterator<Toast> it = TOASTS.iterator(); it.hasNext();) {
                Toast toast = it.next();
                // Expired toasts are removed here, during rendering, not inside show().
                if (now > toast.expiresMs) {
                    it.remove();
                }
            }

            // Keeps only the last MAX_VISIBLE entries, meaning those created most recently.
            int start = Math.max(0, TOASTS.size() - MAX_VISIBLE);
            for (int i = start; i < TOASTS.size(); i++) {
                visible.add(TOASTS.get(i));
            }
        }

        if (visible.isEmpty()) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int w = PANEL_WIDTH;
        int h = PANEL_HEIGHT;
        int gap = PANEL_GAP;
        // The toast is anchored 8 pixels from the right and 76 pixels from the bottom of the
        // scaled screen, with minimums of 4 and 28 on small screens.
        int baseX = Math.max(4, sr.func_78326_a() - w - 8);
        int baseY = Math.max(28, sr.func_78328_b() - 76);

        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1F, 1F, 1F, 1F);

        int slot = 0;
        // Iterates newest first: the newest toast sits at baseY and each older one sits 27 pixels
        // higher, giving baseY, baseY - 27 and baseY - 54 for three toasts.
        for (int i = visible.size() - 1; i >= 0; i--) {
            Toast toast = visible.get(i);
            int y = baseY - (slot * (h + gap));
            drawToast(mc, toast, baseX, y, w, h, now);
            slot++;
        }

        GL11.glPopAttrib();
    }

    private void drawToast(Minecraft mc, Toast toast, int x, int y, int w, int h, long now) {
        long remaining = toast.expiresMs - now;
        // Age counts from the last update, so a merge makes the toast fade in again.
        long age = Math.max(0L, now - toast.lastUpdateMs);
        float alpha = 1F;
        // Fades in over 120 ms and fades out over the last 450 ms; when both apply, the lower
        // value wins.
        if (age < 120L) {
            alpha = Math.max(0F, Math.min(1F, age / 120F));
        }
        if (remaining < 450L) {
            alpha = Math.min(alpha, Math.max(0F, Math.min(1F, remaining / 450F)));
        }

        int bgAlpha = Math.max(0, Math.min(0x72, (int) (0x72 * alpha)));
        int textAlpha = Math.max(0, Math.min(255, (int) (255 * alpha)));
        int highlightAlpha = Math.max(0, Math.min(200, (int) (200 * alpha)));
        // Slides the panel up to 10 pixels to the right as it fades. For example, an age of 60 ms
        // gives alpha 0.5, a 5-pixel offset and a background alpha of 57.
        int slidePx = Math.max(0, (int) ((1F - alpha) * 10F));
        x += slidePx;

        int color = accent(toast);
        func_73734_a(x, y, x + w, y + h, (bgAlpha << 24) | 0x080B12);
        func_73734_a(x, y, x + 2, y + h, (highlightAlpha << 24) | (color & 0x00FFFFFF));

        boolean awakening = "awakening".equals(toast.category);
        boolean swordStyle = "sword_style".equals(toast.category);
        String label = "technique".equals(toast.category) ? HakiSkillGate.prettyTechnique(toast.id)
                : awakening ? "Armament Awakening"
                : swordStyle ? "Sword Style" : HakiSkillGate.prettyTrack(toast.id) + " Mastery";
        String title = awakening
                ? (toast.autoLevelUp ? "AWAKENED • Armament" : "Armament Awakening")
                : (toast.autoLevelUp ? "LEVEL UP • " + label + " " + stageName(toast) : label);
        String gain = "+" + toast.amount + " EXP";
        int gainWidth = mc.field_71466_p.func_78256_a(gain);
        // The title may use the width left after the right-aligned gain text and about 16 pixels
        // of padding, but never less than 24 pixels.
        int titleMax = Math.max(24, w - 16 - gainWidth);
        title = trimToWidth(mc, title, titleMax);

        int titleColor = withAlpha(toast.autoLevelUp ? 0xFFE59A : 0xF0F3FA, textAlpha);
        int mutedColor = withAlpha(0x9FE7B1, textAlpha);
        mc.field_71466_p.func_78261_a(title, x + 6, y + 3, titleColor);
        mc.field_71466_p.func_78261_a(gain, x + w - 5 - gainWidth, y + 3, mutedColor);

        int bx = x + 6;
        int by = y + 14;
        int bw = awakening ? 70 : 62;
        // The bar track is drawn 25 alpha steps more opaque than the panel background.
        func_73734_a(bx, by, bx + bw, by + 4, (Math.max(0, bgAlpha + 25) << 24) | 0x1E2430);
        long displayRequired = toast.autoRequired;
        long visualProgress = toast.autoProgress;
        // A requirement of zero or less counts as maxed, with a full bar and the text "MAX". For
        // example, 30/120 on a 62-pixel bar fills floor(60 * 0.25) = 15 pixels.
        double ratio = displayRequired <= 0L ? 1D : Math.max(0D, Math.min(1D, (double) visualProgress / (double) displayRequired));
        int fill = (int) Math.floor((bw - 2) * ratio);
        if (fill > 0) {
            func_73734_a(bx + 1, by + 1, bx + 1 + fill, by + 3, (highlightAlpha << 24) | (color & 0x00FFFFFF));
        }

        String progress = displayRequired <= 0L ? "MAX" : toast.autoProgress + "/" + displayRequired;
        if (!awakening && toast.purchaseReady) {
            progress += "  READY";
        }
        int statusX = bx + bw + 5;
        // The status text is trimmed to the space between the bar and the panel's right padding,
        // with at least 12 pixels allowed.
        progress = trimToWidth(mc, progress, Math.max(12, x + w - 5 - statusX));
        int progressColor = withAlpha((!awakening && toast.purchaseReady) ? 0xFFD36A : 0xAAB3C2, textAlpha);
        mc.field_71466_p.func_78276_b(progress, statusX, y + 12, progressColor);
    }

    private static int withAlpha(int rgb, int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Removes one character at a time until the text plus "..." fits, measuring the width on every
     * step; it returns "" if no prefix fits.
     */
    private static String trimToWidth(Minecraft mc, String text, int maxWidth) {
        if (text == null || maxWidth <= 0) return "";
        if (mc.field_71466_p.func_78256_a(text) <= maxWidth) return text;
        String suffix = "...";
        int suffixWidth = mc.field_71466_p.func_78256_a(suffix);
        String out = text;
        while (out.length() > 0 && mc.field_71466_p.func_78256_a(out) + suffixWidth > maxWidth) {
            out = out.substring(0, out.length() - 1);
        }
        return out.length() <= 0 ? "" : out + suffix;
    }

    private static String stageName(Toast toast) {
        if ("awakening".equals(toast.category)) return "Unlocked";
        // Techniques show a rank name from HakiMasteryData; other categories show "Lv." followed
        // by the stage number.
        if ("technique".equals(toast.category)) return HakiMasteryData.getTechniqueRankName(toast.stage);
        return "Lv." + toast.stage;
    }

    /**
     * Techniques are colored by stage thresholds, 3 or more, 2, 1 and otherwise; other toasts are
     * colored by category or id. Callers mask off the alpha byte, so only the RGB part is used.
     */
    private static int accent(Toast toast) {
        if ("technique".equals(toast.category)) {
            if (toast.stage >= 3) return 0xFFFFC95A;
            if (toast.stage >= 2) return 0xFFC282FF;
            if (toast.stage >= 1) return 0xFF65C5FF;
            return 0xFF9CA6B9;
        }
        if ("sword_style".equals(toast.category)) return 0xFF72B8FF;
        if ("ryuo".equals(toast.id)) return 0xFF4FD9D5;
        if ("conqueror".equals(toast.id)) return 0xFFD53355;
        return 0xFF7D5B8E;
    }
}
