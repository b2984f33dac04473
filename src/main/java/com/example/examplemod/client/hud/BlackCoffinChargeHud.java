/*
 * Draws a charge bar with captions above the hotbar after the hotbar overlay, reading every value
 * from BlackCoffinChargeController's static getters. While the key is held, the bar tracks either
 * the precharge progress or the hold ticks over a 40-tick normal charge. When the key is not held
 * but the controller still asks for the HUD, it shows a full pale bar. The ready flag picks the
 * white title and a pulsing tint over the fill. Textures are drawn through HexFxTextureHelper and
 * rectangles through Gui, with all GL state saved and restored around the drawing.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;
import com.example.examplemod.client.fxrender.HexFxTextureHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Black Coffin hold-to-charge bar above the hotbar: the 2 s charge to Normal, then the Chant / 3rd Form precharge,
 * with the controller's stage title and release hint.
 */
@SideOnly(Side.CLIENT)
public final class BlackCoffinChargeHud {
    private static final int BAR_W = 120;
    private static final int BAR_H = 5;
    /**
     * Hold ticks that fill the bar before the precharge phase; 40 ticks is 2 s at 20 ticks per
     * second.
     */
    private static final int NORMAL_TICKS = 40;

    private static final ResourceLocation BAR_PURPLE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_background.png");
    private static final ResourceLocation BAR_PURPLE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_progress.png");
    private static final ResourceLocation BAR_PINK_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_background.png");
    private static final ResourceLocation BAR_PINK_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_progress.png");

    // Same colours as the Black Coffin cooldown HUD: normal, chant, 3rd Form.
    private static final int COLOR_NORMAL = 0x7B52FF;
    private static final int COLOR_CHANT = 0x9F2FFF;
    private static final int COLOR_THIRD = 0xFF73EF;

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Only the post-hotbar event draws, so the bar is drawn once per frame.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // Hidden while any GUI screen is open.
        if (mc.field_71462_r != null) return;
        if (!BlackCoffinChargeController.shouldRenderHud()) return;

        boolean holding = BlackCoffinChargeController.isHolding();
        boolean third = BlackCoffinChargeController.isThirdFormModifierHeld();
        // A positive precharge count switches the bar from the hold-tick phase to the precharge
        // phase.
        boolean precharging = BlackCoffinChargeController.getPrechargeTicks() > 0;

        float pct;
        int rgb;
        if (!holding) {
            // Flash of the bar for a few ticks after release.
            pct = 1.0F;
            rgb = 0xF6E7FF;
        } else if (precharging) {
            pct = BlackCoffinChargeController.getActivePrechargeProgress();
            rgb = third ? COLOR_THIRD : COLOR_CHANT;
        } else {
            // Example: 30 hold ticks give 30 / 40 = 0.75 of the bar.
            pct = BlackCoffinChargeController.getHoldTicks() / (float) NORMAL_TICKS;
            rgb = COLOR_NORMAL;
        }
        // Clamped so over-long holds or odd progress values never draw past BAR_W or go negative.
        if (pct < 0.0F) pct = 0.0F;
        if (pct > 1.0F) pct = 1.0F;
        // Ready is always false when not held; while precharging, either chant or 3rd Form
        // readiness counts.
        boolean ready = holding && (precharging
                ? (BlackCoffinChargeController.isChantReady() || BlackCoffinChargeController.isThirdFormReady())
                : BlackCoffinChargeController.isNormalReady());

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int x = sr.func_78326_a() / 2 - BAR_W / 2;
        // The bar top sits 72 scaled pixels above the bottom edge, centred horizontally.
        int y = sr.func_78328_b() - 72;
        long tick = mc.field_71441_e.func_82737_E();

        // All attributes and the matrix are saved, because the font, the Gui fills and the texture
        // helper all change GL state.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1F, 1F, 1F, 1F);

            String title = holding ? BlackCoffinChargeController.stageTitle() : "Black Coffin";
            drawCentered(mc, title, x + BAR_W / 2, y - 10, 0.74F, ready ? 0xFFFFFFFF : 0xFFF2EAFF);

            // Translucent black frame reaching 2 pixels beyond the bar on each side.
            Gui.func_73734_a(x - 2, y - 2, x + BAR_W + 2, y + BAR_H + 2, 0x99000000);
            HexFxTextureHelper.drawHudTexture(third ? BAR_PINK_BG : BAR_PURPLE_BG, x, y, BAR_W, BAR_H, 0.88F, 0xFFFFFF);
            // Example: pct 0.75 fills round(120 * 0.75) = 90 pixels; a fill under half a pixel
            // draws nothing over the background.
            int fill = Math.round(BAR_W * pct);
            if (fill > 0) {
                HexFxTextureHelper.drawHudTexture(third ? BAR_PINK_FG : BAR_PURPLE_FG, x, y, fill, BAR_H, 0.96F, 0xFFFFFF);
                // When ready, the tint alpha swings between 56 and 136 with the sine of world
                // time; otherwise it stays at 56.
                int a = ready ? 96 + (int) (40.0D * Math.sin(tick * 0.6D)) : 56;
                Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(rgb, a));
                // One-pixel highlight along the top edge of the fill.
                Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 110));
            }

            if (holding) {
                drawCentered(mc, "\u00a77" + BlackCoffinChargeController.stageDetail(), x + BAR_W / 2, y + BAR_H + 4, 0.6F, 0xFFFFFFFF);
            }
        } finally {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawCentered(Minecraft mc, String text, int cx, int y, float scale, int argb) {
        if (mc.field_71466_p == null || text == null) return;
        GL11.glPushMatrix();
        try {
            GL11.glScalef(scale, scale, 1F);
            // Divided by scale because glScalef also scales coordinates; half the unscaled text
            // width is subtracted to centre it, e.g. cx 200 at scale 0.6 centres on 333.
            int sx = Math.round(cx / scale) - mc.field_71466_p.func_78256_a(text) / 2;
            int sy = Math.round(y / scale);
            mc.field_71466_p.func_78261_a(text, sx, sy, argb);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        // Alpha is clamped to 0..255 and put in the top byte over the low 24 bits of rgb, giving
        // the ARGB value that Gui's fill takes.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
