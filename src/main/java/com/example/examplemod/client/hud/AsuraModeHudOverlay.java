/*
 * Draws a bar above the hotbar with a title and a sub-line. It shows the local player's Asura
 * mode, phase action or cooldown time, read each frame from AsuraWeaponRenderer's getLocal
 * accessors. onHud decides which timer to show and what maximum it drains against, then picks a
 * tier colour or the fixed cooldown colour. It then draws the label, the bar and the sub-label
 * inside pushed GL attribute and matrix state, which the finally block always restores. drawBar
 * adds a moving sheen over the filled part, and formatTime and withAlpha are shared by every draw
 * step.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.haki.AsuraWeaponRenderer;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Asura Mode HUD.
 *
 * <p>This overlay renders the mode/cooldown state on the client HUD in a fixed
 * hotbar-adjacent position and suppresses it while inventories/menus are open.</p>
 */
@SideOnly(Side.CLIENT)
public final class AsuraModeHudOverlay {
    /**
     * Bar size in scaled GUI pixels; the label and sub-label are centred and placed relative to
     * these values.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 6;

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Reacting only to the HOTBAR Post event draws the overlay once per frame, after the
        // hotbar itself.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // The overlay is hidden whenever mc.field_71462_r is set.
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;
        int mode = AsuraWeaponRenderer.getLocalModeRemainingTicks(p);
        int cooldown = AsuraWeaponRenderer.getLocalCooldownRemainingTicks(p);
        int phase = AsuraWeaponRenderer.getLocalHudPhase(p);
        int action = AsuraWeaponRenderer.getLocalActionRemainingTicks(p);
        // With no mode, cooldown or action ticks left there is nothing to show, so no GL state is
        // touched.
        if (mode <= 0 && cooldown <= 0 && action <= 0) return;

        // Phases 4/5 are forming/fading, 2 is silver mist, 3 is dead man's game.
        boolean visualPhase = phase == 4
                || phase == 5
                || phase == 2
                || phase == 3;

        // A visual phase counts as active even when the mode timer has already reached zero.
        boolean active = mode > 0 || visualPhase;
        // Example: phase 2 with action 12 shows 12, while phase 1 with mode 300 shows 300; with no
        // mode and no visual phase the cooldown is shown.
        int remaining = visualPhase && action > 0 ? action : (active ? mode : cooldown);
        int max = active
                ? AsuraWeaponRenderer.getLocalModeMaxTicks(p)
                : AsuraWeaponRenderer.getLocalCooldownMaxTicks(p);

        // During a phase action the bar drains against that phase's fixed length, e.g. phase 4
        // with action 10 gives max 18 and a bar at 10/18.
        if (visualPhase && action > 0) {
            max = actionMaxForPhase(phase, action, max);
        }
        int tier = AsuraWeaponRenderer.getLocalHudTier(p);
        // The cooldown colour is the same at every tier.
        int color = active ? colorForTier(tier) : 0x8E2943;
        // kiBound marks a running mode whose max is 1 or less; the label then shows KI-BOUND
        // instead of a time, and the bar is drawn full.
        boolean kiBound = active && mode > 0 && AsuraWeaponRenderer.getLocalModeMaxTicks(p) <= 1;

        // x centres the bar horizontally, and y places it 84 scaled pixels above the bottom of the
        // screen.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d); int x = sr.func_78326_a() / 2 - BAR_W / 2; int y = sr.func_78328_b() - 84;

        // Pushing these attribute groups and the matrix lets blending and colour changes be undone
        // in finally, even if a draw call throws.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glDisable(GL11.GL_LIGHTING);
			GL11.glColor4f(1F, 1F, 1F, 1F);
			drawLabel(mc, active, remaining, phase, x, y, kiBound);
			drawBar(mc, x, y, remaining, max, color, active, kiBound);
			drawSubLabel(mc, p, active, phase, x, y, kiBound);
        } finally {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Only an active state gets a phase title; phases outside 2–5 keep "ASURA MODE". The label is
     * drawn at 0.74 scale, centred over the bar and 10 pixels above it.
     */
    private static void drawLabel(Minecraft mc, boolean active, int remaining, int phase, int x, int y, boolean kiBound) {
        if (mc == null || mc.field_71466_p == null) return;
        String phaseName = "ASURA MODE";
        if (active) {
            if (phase == 3) phaseName = "ASURA • DEAD MAN'S GAME";
            else if (phase == 2) phaseName = "ASURA • SILVER MIST";
            else if (phase == 4) phaseName = "ASURA • FORMING";
            else if (phase == 5) phaseName = "ASURA • FADING";
        } else phaseName = "ASURA COOLDOWN";
        String label = phaseName + " §7" + (kiBound ? "KI-BOUND" : formatTime(remaining));
        float s = 0.74F;
        GL11.glPushMatrix();
        try {
            GL11.glScalef(s, s, 1F);
            int cx = x + BAR_W / 2;
            // Positions are divided by s because glScalef shrinks everything drawn; a bar centre
            // at 200 becomes 270 in scaled space, minus half the text width.
            int sx = Math.round(cx / s) - mc.field_71466_p.func_78256_a(label) / 2;
            int sy = Math.round((y - 10) / s);
            mc.field_71466_p.func_78261_a(label, sx, sy, active ? 0xFFEBCBFF : 0xFFFFA3B7);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void drawBar(Minecraft mc, int x, int y, int remaining, int max, int color, boolean active, boolean kiBound) {
        Gui.func_73734_a(x - 3, y - 3, x + BAR_W + 3, y + BAR_H + 3, 0xA0000000);
        Gui.func_73734_a(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, 0x60200B29);
        Gui.func_73734_a(x, y, x + BAR_W, y + BAR_H, active ? 0xD0180C20 : 0xD01B0B10);

        // max is floored at 1 to avoid dividing by zero. Example: remaining 30 of max 120 gives
        // 0.25, which rounds to a 26-pixel fill.
        float pct = kiBound ? 1F : (float) remaining / (float) Math.max(1, max);
        pct = Math.max(0F, Math.min(1F, pct));
        int w = Math.max(0, Math.min(BAR_W, Math.round(BAR_W * pct)));
        // An empty fill skips the highlight and the sheen entirely.
        if (w <= 0) return;

        Gui.func_73734_a(x, y, x + w, y + BAR_H, withAlpha(color, active ? 220 : 175));
        // A one-pixel light top edge and a fully opaque tier-coloured bottom edge frame the fill.
        Gui.func_73734_a(x, y, x + w, y + 1, active ? 0xE8FFFFFF : 0xA8FFD8E0);
        Gui.func_73734_a(x, y + BAR_H - 1, x + w, y + BAR_H, withAlpha(color, 255));

        drawSheen(mc, x, y, w, active);
    }

    /**
     * Draws only while active and outside forming or fading. It shows the rank, the drain
     * percentage and interval when drain is above zero, and "Perfected" when kiBound, at 0.62
     * scale 5 pixels below the bar.
     */
    private static void drawSubLabel(Minecraft mc, EntityPlayer p, boolean active, int phase, int x, int y, boolean kiBound) {
        if (!active || mc == null || mc.field_71466_p == null || p == null) return;
        if (phase == 4 || phase == 5) return;
        int rank = AsuraWeaponRenderer.getLocalModeRank(p);
        int drain = AsuraWeaponRenderer.getLocalDrainPercent(p);
        int drainTicks = AsuraWeaponRenderer.getLocalDrainIntervalTicks(p);
        String text = "R" + rank;
        if (drain > 0) text += " §7• Drain " + drain + "%/" + formatTime(drainTicks);
        if (kiBound) text += " §d• Perfected";
        float s = 0.62F;
        GL11.glPushMatrix();
        try {
            GL11.glScalef(s, s, 1F);
            int centerX = x + BAR_W / 2;
            int scaledX = Math.round(centerX / s) - mc.field_71466_p.func_78256_a(text) / 2;
            int scaledY = Math.round((y + BAR_H + 5) / s);
			mc.field_71466_p.func_78261_a(text, scaledX, scaledY, 0xFFCBB9DA);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void drawSheen(Minecraft mc, int x, int y, int w, boolean active) {
        long time = 0L;
        // If reading world time throws, time stays 0 and the sheen holds still at its start
        // position.
        try { time = mc.field_71441_e.func_82737_E(); } catch (Throwable ignored) {}
        int sheenW = active ? 14 : 9;
        int speed = active ? 3 : 1;
        // pos cycles from -sheenW up to BAR_W+sheenW-1. When active the period is 132; at time 50
        // and speed 3, 150 % 132 = 18, so pos = 4.
        int pos = (int) ((time * speed) % (BAR_W + sheenW * 2L)) - sheenW;
        for (int i = 0; i < sheenW; i++) {
            int px = pos + i;
            // Columns outside the filled width are skipped, which clips the sheen to the fill.
            if (px < 0 || px >= w) continue;
            int a = active ? 90 : 48;
            // Alpha falls off linearly from the centre column; when active, column 7 gets 90 and
            // column 0 gets 90-77=13.
            a -= Math.abs(i - sheenW / 2) * (active ? 11 : 9);
            if (a <= 0) continue;
            Gui.func_73734_a(x + px, y, x + px + 1, y + BAR_H, withAlpha(0xFFFFFF, a));
        }
    }

    /**
     * Returns plain RGB for tiers 1–5 and a default purple for any other value; callers add alpha
     * with withAlpha.
     */
    private static int colorForTier(int tier) {
        switch (tier) {
            case 1: return 0x8D58B8;
            case 2: return 0xE6D8F0;
            case 3: return 0x4EFFF4;
            case 4: return 0xD31338;
            case 5: return 0xA12CFF;
            default: return 0x9E56D8;
        }
    }

    /**
     * Each visual phase has a fixed action length, and any other phase uses the fallback.
     */
    private static int actionMaxForPhase(int phase, int remaining, int fallback) {
        int max;
        if (phase == 4) max = 18;
        else if (phase == 5) max = 28;
        else if (phase == 2) max = 30;
        else if (phase == 3) max = 27;
        else max = fallback;
        // The result is never below remaining or 1, so the bar cannot overflow; phase 3 with 40
        // ticks left gives 40.
        return Math.max(Math.max(1, remaining), max);
    }

    /**
     * Rounds up to whole seconds (21 ticks gives 2s) and clamps negative input to 0s. From 60
     * seconds on it prints minutes and two-digit seconds: 1500 ticks is 75s, shown as "1:15".
     */
    private static String formatTime(int ticks) {
        int seconds = (int) Math.ceil(Math.max(0, ticks) / 20D);
        int m = seconds % 60;
        int h = seconds / 60;
        return h > 0 ? h + ":" + (m < 10 ? "0" : "") + m : seconds + "s";
    }

    /**
     * Clamps alpha to 0–255 and replaces the top byte of the colour with it.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
