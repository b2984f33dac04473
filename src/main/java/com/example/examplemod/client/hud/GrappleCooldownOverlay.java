/*
 * Shows up to five grapple timers as a small panel of labelled countdown bars. syncState writes
 * each timer's remaining ticks, maximum and a stamp into the local player's entity data, under
 * keys built from a prefix plus the state name. On each EXPERIENCE overlay pass, onHud reads those
 * keys back through collectRows, subtracts the ticks elapsed since the stamp, and draws one chain
 * icon and bar per timer that is still running. The panel's position comes from HexPassiveProcTray
 * through reflection when that works, and from local fallbacks otherwise.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class GrappleCooldownOverlay {

    /**
     * Canonical state names; each one forms the suffix of three entity-data keys (remaining, max,
     * stamp), so renaming one orphans values that were already stored.
     */
    public static final String STATE_HOLD = "hold_window";
    public static final String STATE_SLAM_WINDOW = "slam_window";
    public static final String STATE_HOLD_COOLDOWN = "hold_cooldown";
    public static final String STATE_THROW_COOLDOWN = "throw_cooldown";
    public static final String STATE_SLAM_COOLDOWN = "slam_cooldown";

    /**
     * Older kind names, accepted by normalizeState and mapped onto the canonical states.
     */
    private static final String LEGACY_HOLD = "hold";
    private static final String LEGACY_COMBO = "combo";
    private static final String LEGACY_COOLDOWN = "cooldown";

    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    /**
     * Vertical pitch per row: a 9-pixel title line above a 5-pixel bar, plus spacing.
     */
    private static final int ROW_H = 18;

    private static final String KEY_REM_PREFIX = "HexGrappleHudRem_";
    private static final String KEY_MAX_PREFIX = "HexGrappleHudMax_";
    private static final String KEY_STAMP_PREFIX = "HexGrappleHudStamp_";

    /**
     * Fixed draw order of the rows; collectRows puts each row at the same index as its state here.
     */
    private static final String[] STATES = new String[] {
            STATE_HOLD,
            STATE_SLAM_WINDOW,
            STATE_HOLD_COOLDOWN,
            STATE_THROW_COOLDOWN,
            STATE_SLAM_COOLDOWN
    };

    /**
     * Stores a timer snapshot for a later countdown; any exception is swallowed, so a call made
     * with no player simply stores nothing. Worked values: remainingTicks 50 with maxTicks 40
     * stores 40/40, maxTicks 0 becomes 1, and a negative remaining stores 0, which collectRows
     * then skips.
     */
    public static void syncState(String kind, int remainingTicks, int maxTicks) {
        final String state = normalizeState(kind);
        final int rem = Math.max(0, remainingTicks);
        final int max = Math.max(1, maxTicks);

        // Clamping remaining to max keeps the bar fill at or below 100 percent.
        final int remC = (rem > max) ? max : rem;

        try {
            Minecraft mc = Minecraft.func_71410_x();
            // The stamp stays 0 when mc.field_71441_e is null, and collectRows ignores any state
            // whose stamp is 0 or less.
            long stamp = 0L;
            if (mc != null && mc.field_71441_e != null) {
                // The stamp must come from the same counter that onHud reads as nowLocal, because
                // the two are subtracted to get the elapsed ticks.
                stamp = mc.field_71441_e.func_82737_E();
            }
            if (mc != null && mc.field_71439_g != null) {
                NBTTagCompound pd = mc.field_71439_g.getEntityData();
                if (pd != null) {
                    pd.func_74768_a(KEY_REM_PREFIX + state, remC);
                    pd.func_74768_a(KEY_MAX_PREFIX + state, max);
                    pd.func_74772_a(KEY_STAMP_PREFIX + state, stamp);
                }
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        // Drawing is tied to a single overlay element so that the panel is drawn once per frame.
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        final Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // No panel is drawn while mc.field_71462_r is set.
        if (mc.field_71462_r != null) return;

        final NBTTagCompound pd = mc.field_71439_g.getEntityData();
        if (pd == null) return;

        final long nowLocal = mc.field_71441_e.func_82737_E();
        final GrappleRow[] rows = collectRows(pd, nowLocal);
        final int activeRows = countRows(rows);
        if (activeRows <= 0) return;

        final ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // The panel height grows with the number of live rows; for example, two rows give 12 + 2 *
        // 18 = 48.
        final int panelH = 12 + (activeRows * ROW_H);
        final int baseY = safeTrayTopY(mc, event, mc.field_71439_g, panelH);
        final int baseX = safeTrayBaseX(sr, BAR_W);

        // The matrix mode is saved here so it can be put back after the modelview push and pop
        // below.
        final int prevMatrix = GL11.glGetInteger(GL11.GL_MATRIX_MODE);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();

        // The finally block undoes the color, matrix and attribute changes even if a draw call
        // throws, so later HUD rendering does not inherit this state.
        try {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // The row counter is kept apart from i so that states with no live timer leave no
            // empty gap in the panel.
            int row = 0;
            for (int i = 0; i < rows.length; i++) {
                GrappleRow grappleRow = rows[i];
                if (grappleRow == null) continue;
                final int y = baseY + 13 + (row * ROW_H);
                final int color = colorForState(grappleRow.state);
                // The icon sits 18 pixels to the left of the bar and 12 pixels above the bar's
                // top, beside the row's title.
                drawChainIcon(baseX - 18, y - 12, color);
                drawRow(mc, baseX, y, BAR_W, grappleRow, color);
                row++;
            }
        } finally {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            // The matrix mode is restored last, because glPopMatrix must run while modelview is
            // still the current mode.
            GL11.glMatrixMode(prevMatrix);
        }
    }

    /**
     * Builds an array parallel to STATES and leaves null wherever no timer is live. Example: a
     * stored 100 with stamp 1000 at nowLocal 1030 gives 70 remaining; by 1100 the row is gone.
     */
    private static GrappleRow[] collectRows(NBTTagCompound tag, long nowLocal) {
        GrappleRow[] rows = new GrappleRow[STATES.length];
        for (int i = 0; i < STATES.length; i++) {
            String state = STATES[i];
            int rem0 = safeInt(tag, KEY_REM_PREFIX + state);
            int max = Math.max(1, safeInt(tag, KEY_MAX_PREFIX + state));
            long stamp = safeLong(tag, KEY_STAMP_PREFIX + state);
            if (rem0 <= 0 || stamp <= 0L) continue;

            long elapsed = nowLocal - stamp;
            // A negative elapsed value, meaning the counter is below the stamp, is treated as 0,
            // so the stored remaining is shown unchanged instead of growing.
            if (elapsed < 0L) elapsed = 0L;
            long rem = rem0 - elapsed;
            if (rem <= 0L) continue;
            rows[i] = new GrappleRow(state, rem, max);
        }
        return rows;
    }

    private static int countRows(GrappleRow[] rows) {
        if (rows == null) return 0;
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) count++;
        }
        return count;
    }

    /**
     * Any kind that is unknown or null falls back to hold_cooldown, so every syncState call writes
     * to one of the five canonical key sets.
     */
    private static String normalizeState(String kind) {
        if (STATE_HOLD.equals(kind) || STATE_SLAM_WINDOW.equals(kind) || STATE_HOLD_COOLDOWN.equals(kind)
                || STATE_THROW_COOLDOWN.equals(kind) || STATE_SLAM_COOLDOWN.equals(kind)) return kind;
        if (LEGACY_HOLD.equals(kind)) return STATE_HOLD;
        if (LEGACY_COMBO.equals(kind)) return STATE_SLAM_WINDOW;
        if (LEGACY_COOLDOWN.equals(kind)) return STATE_HOLD_COOLDOWN;
        return STATE_HOLD_COOLDOWN;
    }

    /**
     * Missing keys and any thrown exception both read as 0, which collectRows treats as "not
     * active".
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        try { return tag != null && key != null ? tag.func_74762_e(key) : 0; } catch (Throwable ignored) { return 0; }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try { return tag != null && key != null ? tag.func_74763_f(key) : 0L; } catch (Throwable ignored) { return 0L; }
    }

    private static void drawRow(Minecraft mc, int x, int y, int w, GrappleRow row, int accent) {
        if (mc == null || mc.field_71466_p == null || row == null) return;

        // The title reads as the state label followed by the remaining time in seconds, and is
        // drawn 9 pixels above the bar.
        String title = titleForState(row.state) + " \u00A77" + formatTime(row.remaining);
        mc.field_71466_p.func_78261_a(title, x, y - 9, -1);

        Gui.func_73734_a(x, y, x + w, y + BAR_H, 0xAA000000);
        // Example: 70 remaining of 100 gives 0.7, so the fill is (int)(104 * 0.7) = 72 pixels.
        // Clamping guards against a max below remaining.
        float pct = (float) row.remaining / (float) Math.max(1, row.max);
        if (pct < 0F) pct = 0F;
        if (pct > 1F) pct = 1F;
        int fill = (int) ((float) w * pct);
        if (fill > 0) {
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(accent, 230));
            // A one-pixel, semi-transparent white strip along the top of the fill.
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 110));
        }
    }

    private static String titleForState(String state) {
        if (STATE_HOLD.equals(state)) return "Grapple Hold";
        if (STATE_SLAM_WINDOW.equals(state)) return "Slam Window";
        if (STATE_THROW_COOLDOWN.equals(state)) return "Throw Cooldown";
        if (STATE_SLAM_COOLDOWN.equals(state)) return "Slam Cooldown";
        return "Hold Cooldown";
    }

    private static int colorForState(String state) {
        if (STATE_HOLD.equals(state)) return 0x42D6FF;
        if (STATE_SLAM_WINDOW.equals(state)) return 0xB85CFF;
        if (STATE_THROW_COOLDOWN.equals(state)) return 0xFFB347;
        if (STATE_SLAM_COOLDOWN.equals(state)) return 0xC95CFF;
        return 0x6B8CFF;
    }

    /**
     * Rounds up to whole seconds, so a row never shows 0s while it is still live. For example, 70
     * ticks gives ceil(3.5) = "4s", and 1300 ticks gives 65 seconds, shown as "1:05".
     */
    private static String formatTime(long ticks) {
        int sec = (int) Math.ceil(ticks / 20.0D);
        int s = sec % 60;
        int m = sec / 60;
        if (m > 0) {
            return m + ":" + (s < 10 ? "0" : "") + s;
        }
        return sec + "s";
    }

    /**
     * Replaces the top byte of rgb with alpha clamped to 0..255, giving the ARGB value that
     * Gui.func_73734_a receives.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Draws two overlapping links from filled rectangles: each has a top, two sides, a bottom, a
     * dark center and a glow strip. Together they span about 16 by 13 pixels from (x + 1, y + 4).
     */
    private static void drawChainIcon(int x, int y, int color) {
        int link = withAlpha(color, 0xE1);
        int dark = withAlpha(0x101018, 0xD2);
        int glow = withAlpha(0xFFFFFF, 0x78);

        Gui.func_73734_a(x + 2, y + 5, x + 8, y + 7, link);
        Gui.func_73734_a(x + 1, y + 7, x + 3, y + 12, link);
        Gui.func_73734_a(x + 7, y + 7, x + 9, y + 12, link);
        Gui.func_73734_a(x + 3, y + 11, x + 8, y + 13, link);
        Gui.func_73734_a(x + 4, y + 7, x + 6, y + 11, dark);

        Gui.func_73734_a(x + 9, y + 4, x + 15, y + 6, link);
        Gui.func_73734_a(x + 8, y + 6, x + 10, y + 11, link);
        Gui.func_73734_a(x + 14, y + 6, x + 16, y + 11, link);
        Gui.func_73734_a(x + 10, y + 10, x + 15, y + 12, link);
        Gui.func_73734_a(x + 11, y + 6, x + 13, y + 10, dark);

        Gui.func_73734_a(x + 3, y + 5, x + 7, y + 6, glow);
        Gui.func_73734_a(x + 10, y + 4, x + 14, y + 5, glow);
    }

    /**
     * Snapshot of one live timer for the current frame; remaining is already reduced by the ticks
     * that have elapsed.
     */
    private static final class GrappleRow {
        private final String state;
        private final long remaining;
        private final int max;

        private GrappleRow(String state, long remaining, int max) {
            this.state = state;
            this.remaining = remaining;
            this.max = max;
        }
    }

    // Asks the passive proc tray (if present) for a slot, otherwise stacks below the potion icons.
    private static int safeTrayTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer player, int panelH) {
        // The reflective lookup runs on every call. A missing class or method, an invocation
        // failure or a non-Integer result all lead to the fallback.
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method allocTopY = trayClass.getMethod("allocTopY", Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object value = allocTopY.invoke(null, mc, event, player, panelH);
            if (value instanceof Integer) return ((Integer) value).intValue();
        } catch (Throwable ignored) {}
        return fallbackTrayTopY(player);
    }

    private static int safeTrayBaseX(ScaledResolution sr, int width) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method baseX = trayClass.getMethod("baseX", ScaledResolution.class, int.class);
            Object value = baseX.invoke(null, sr, width);
            if (value instanceof Integer) return ((Integer) value).intValue();
        } catch (Throwable ignored) {}
        if (sr == null) return 0;
        // Without the tray, the bar's right edge sits 8 pixels in from sr.func_78326_a().
        return sr.func_78326_a() - 8 - width;
    }

    /**
     * Starts at y = 6 and moves down 33 pixels for each entry in player.func_70651_bq(), counting
     * at most 5. For example, 3 entries give 105, and 7 entries give 171.
     */
    private static int fallbackTrayTopY(EntityPlayer player) {
        int y = 6;
        try {
            if (player != null && player.func_70651_bq() != null) {
                int visible = player.func_70651_bq().size();
                if (visible > 5) visible = 5;
                y += visible * 33;
            }
        } catch (Throwable ignored) {}
        return y;
    }
}
