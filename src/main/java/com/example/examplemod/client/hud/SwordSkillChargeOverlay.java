/*
 * Draws a charge bar with a centred text label just above the vanilla hotbar while the charge
 * snapshot from SwordSkillChargeState is active. onHud runs after the hotbar is drawn, reads one
 * snapshot, and passes it to drawLabel and drawBar, so the label, bar fill and markers all show
 * the same moment. The label shows the clamped percentage and a stage word from getStatus. The bar
 * is filled in the snapshot colour, with a moving sheen and tick markers for the ready and full
 * thresholds. All GL state changes are wrapped in a push and pop so they do not leak into later
 * HUD drawing.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.haki.AsuraWeaponRenderer;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Cast/hold HUD for charged sword techniques.
 * This draws over the vanilla hotbar so players can read the exact release
 * window while a chant/charge is active.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillChargeOverlay {
    /**
     * Bar size in scaled GUI pixels; the fill, marker and sheen positions are all measured against
     * BAR_W.
     */
    private static final int BAR_W = 92;
    private static final int BAR_H = 5;

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Only the Post event for HOTBAR is used, so the bar draws on top of the finished hotbar
        // once per frame.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        SwordSkillChargeState.Snapshot state = SwordSkillChargeState.snapshot();
        if (state == null || !state.isActive()) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int x = sr.func_78326_a() / 2 - BAR_W / 2;
        // Sit above the vanilla hotbar.
        int y = sr.func_78328_b() - 61;

        // Saving all attributes and the matrix, and restoring them in finally, keeps the blend,
        // lighting and colour changes from reaching later overlays, even if drawing throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            drawLabel(mc, state, x, y);
            drawBar(mc, state, x, y);
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawLabel(Minecraft mc, SwordSkillChargeState.Snapshot state, int x, int y) {
        if (mc.field_71466_p == null) return;
        String status = getStatus(state);
        // Ticks are capped at maxTicks and the divisor is at least 1, so for example 30 of 40
        // ticks gives 75, 50 of 40 gives 100, and maxTicks 0 cannot divide by zero.
        int pct = (int) Math.floor((100.0D * Math.min(state.ticks, state.maxTicks)) / Math.max(1, state.maxTicks));
        String label = getDisplayLabel(state);
        String text = label + " §7" + pct + "%";
        if (status.length() > 0) text += " §f" + status;

        float scale = 0.72F;
        GL11.glPushMatrix();
        try {
            GL11.glScalef(scale, scale, 1f);
            // The bar centre x + 46 is divided by the 0.72 scale to move it into the scaled
            // coordinate space, and half the text width, already in that space, is then subtracted
            // to centre the text.
            int drawX = Math.round((x + BAR_W / 2) / scale) - mc.field_71466_p.func_78256_a(text) / 2;
            int drawY = Math.round((y - 10) / scale);
            mc.field_71466_p.func_78261_a(text, drawX, drawY, 0xFFFFFFFF);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void drawBar(Minecraft mc, SwordSkillChargeState.Snapshot state, int x, int y) {
        Gui.func_73734_a(x - 2, y - 2, x + BAR_W + 2, y + BAR_H + 2, 0x99000000);
        Gui.func_73734_a(x, y, x + BAR_W, y + BAR_H, 0xB018101E);

        // The ratio is clamped to 0..1, so overshooting ticks fill exactly to the end; for example
        // 30 of 40 gives round(92 * 0.75) = 69 filled pixels.
        float pct = Math.min(1f, Math.max(0f, (float) state.ticks / (float) Math.max(1, state.maxTicks)));
        int fill = Math.max(0, Math.min(BAR_W, Math.round(BAR_W * pct)));
        if (fill > 0) {
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(state.color, 205));
            Gui.func_73734_a(x, y, x + fill, y + 1, 0xCFFFFFFF);
            Gui.func_73734_a(x, y + BAR_H - 1, x + fill, y + BAR_H, withAlpha(state.color, 255));
            drawSheen(mc, x, y, fill);
        }

        // Markers sit at the proportional tick position, for example readyTicks 20 of 40 lands at
        // x + 46; the second marker is drawn only when the full threshold differs, so the two
        // never overlap.
        drawMarker(x, y, state.readyTicks, state.maxTicks, 0xD8FFFFFF);
        if (state.fullTicks != state.readyTicks) {
            drawMarker(x, y, state.fullTicks, state.maxTicks, 0xFFFFDF72);
        }
    }

    private static void drawMarker(int x, int y, int markerTicks, int maxTicks, int argb) {
        int markerX = x + Math.round((BAR_W * (float) markerTicks) / (float) Math.max(1, maxTicks));
        // A marker at or past either end of the bar is skipped, so a threshold of 0 or of maxTicks
        // draws no line.
        if (markerX <= x || markerX >= x + BAR_W) return;
        Gui.func_73734_a(markerX, y - 1, markerX + 1, y + BAR_H + 1, argb);
    }

    private static void drawSheen(Minecraft mc, int x, int y, int fill) {
        long tick;
        try {
            // If reading the world time throws, tick falls back to 0 and the sheen stays parked at
            // its starting phase.
            tick = mc.field_71441_e.func_82737_E();
        } catch (Throwable ignored) {
            tick = 0L;
        }
        int width = 11;
        // The sheen moves 2 pixels per tick over a cycle of 92 + 22 = 114, starting 11 pixels
        // before the bar; for example tick 100 gives 200 % 114 - 11 = 75.
        int phase = (int) ((tick * 2L) % (BAR_W + width * 2L)) - width;
        for (int i = 0; i < width; i++) {
            int px = phase + i;
            if (px < 0 || px >= fill) continue;
            // Brightness peaks at 70 in the middle column (i = 5) and falls by 11 per column to 15
            // at the edges; pixels outside the filled part are skipped.
            int alpha = 70 - Math.abs(i - width / 2) * 11;
            if (alpha > 0) Gui.func_73734_a(x + px, y, x + px + 1, y + BAR_H, withAlpha(0xFFFFFF, alpha));
        }
    }

    private static String getDisplayLabel(SwordSkillChargeState.Snapshot state) {
        String label = state != null && state.label != null ? state.label : "Technique";
        Minecraft mc = Minecraft.func_71410_x();
        // When AsuraWeaponRenderer.isLocalActive reports true for the local player, the known
        // technique names are swapped for their Asura names, ignoring case; any other label passes
        // through unchanged.
        if (mc != null && mc.field_71439_g != null && AsuraWeaponRenderer.isLocalActive(mc.field_71439_g)) {
            if ("Tiger Hunt".equalsIgnoreCase(label)) return "Nine-Claw Hunt";
            if ("Lion's Requiem".equalsIgnoreCase(label) || "Lions Requiem".equalsIgnoreCase(label)) return "Demonic Lion's Requiem";
            if ("Six Paths Severance".equalsIgnoreCase(label) || "Six Paths".equalsIgnoreCase(label)) return "Nine Paths Severance";
        }
        return label;
    }

    private static String getStatus(SwordSkillChargeState.Snapshot state) {
        // A non-empty forcedStatus overrides every type-specific stage.
        if (state.forcedStatus != null && state.forcedStatus.length() > 0) return state.forcedStatus;
        if (state.type == SwordSkillChargeState.TYPE_LIONS_REQUIEM) {
            // The full threshold is checked before the ready threshold, so once ticks reach both,
            // the full-stage word wins.
            if (state.ticks >= state.fullTicks) return "FULL COUNTER";
            if (state.ticks >= state.readyTicks) return "COUNTER READY";
            return "CHARGING";
        }
        if (state.type == SwordSkillChargeState.TYPE_TRICHILIOCOSM) {
            if (state.ticks >= state.fullTicks) return "WORLD CUT READY";
            if (state.ticks >= state.readyTicks) return "ULTIMATE READY";
            return "CHANTING";
        }
        if (state.type == SwordSkillChargeState.TYPE_ASURA_SILVER_MIST) {
            if (state.ticks >= state.fullTicks) return "NINE CUTS READY";
            if (state.ticks >= state.readyTicks) return "MIST READY";
            return "MANIFESTING";
        }
        if (state.type == SwordSkillChargeState.TYPE_ASURA_DEAD_MANS_GAME) {
            if (state.ticks >= state.fullTicks) return "DEMON FINISHER";
            if (state.ticks >= state.readyTicks) return "GAME READY";
            return "DEMON AURA";
        }
        if (state.ticks >= state.fullTicks) return "FULL";
        if (state.ticks >= state.readyTicks) return "READY";
        return "CHARGING";
    }

    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        // Alpha is clamped to 0..255 and replaces the top byte, for example withAlpha(0xFFFFFF,
        // 70) gives 0x46FFFFFF.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
