/*
 * Draws a small upgrade panel over the crafting-table screen after that screen renders, in one of
 * two modes. If showResult was called within the last 2800 ms, onDraw shows the stored success or
 * failure outcome. Otherwise it reads upgrade tags from the item in container slot 0 and previews
 * the attempt when an upgrade is pending with a higher target and a positive chance. The outcome
 * sits in static volatile fields that showResult writes and onDraw reads, so it appears only while
 * an instance is subscribed to the event bus. Panels are placed at offsets from the GUI's left and
 * top edges, which are read by reflection with a centered fallback.
 */
package com.example.examplemod.client.inventory;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiCrafting;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.GuiScreenEvent;

import org.lwjgl.opengl.GL11;

public final class GemUpgradeCraftingOverlay {
    private static final String TAG_PLUS_LEVEL = "HexOrbUpgradeLevel";
    private static final String TAG_PLUS_PENDING = "HexOrbUpgradePending";
    private static final String TAG_PLUS_TARGET = "HexOrbUpgradeTarget";
    private static final String TAG_PLUS_CHANCE = "HexOrbUpgradeChance";

    /**
     * Moment on the clock until which the result panel replaces the preview; it stays zero until
     * showResult is first called, so no result shows before then.
     */
    private static volatile long resultUntilMs;
    private static volatile boolean lastSuccess;
    private static volatile int lastOldLevel;
    private static volatile int lastNewLevel;
    private static volatile int lastChance;

    /**
     * Cached reflective handles; they stay null while no candidate name resolves, so the lookup is
     * retried on every draw.
     */
    private static Field guiLeftField;
    private static Field guiTopField;

    /**
     * Stores the outcome clamped to the ranges the panels print, levels 0 to 5 and chance 0 to
     * 100, and keeps it on screen for 2800 ms; a later call replaces the earlier outcome and
     * restarts the timer.
     */
    public static void showResult(boolean success, int oldLevel, int newLevel, int chance) {
        lastSuccess = success;
        lastOldLevel = clamp(oldLevel, 0, 5);
        lastNewLevel = clamp(newLevel, 0, 5);
        lastChance = clamp(chance, 0, 100);
        resultUntilMs = Minecraft.func_71386_F() + 2800L;
    }

    @SubscribeEvent
    public void onDraw(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (event == null || !(event.gui instanceof GuiCrafting)) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71466_p == null) return;

        GuiCrafting gui = (GuiCrafting)event.gui;
        int left = getGuiLeft(gui);
        int top = getGuiTop(gui);
        long now = Minecraft.func_71386_F();

        // The result panel takes priority, so the slot-0 preview is skipped entirely while it is
        // showing.
        if (resultUntilMs > now) {
            drawResultPanel(mc.field_71466_p, left, top, lastSuccess, lastOldLevel, lastNewLevel, lastChance);
            return;
        }

        ItemStack result = getCraftingResult(gui.field_147002_h);
        if (result == null || result.func_77978_p() == null) return;
        NBTTagCompound tag = result.func_77978_p();
        if (!tag.func_74767_n(TAG_PLUS_PENDING)) return;

        // Missing integer tags read as 0, so a pending item without a target fails the check
        // below; e.g. level 3, target 9 and chance 150 clamp to 3, 5 and 100.
        int current = clamp(tag.func_74762_e(TAG_PLUS_LEVEL), 0, 5);
        int target = clamp(tag.func_74762_e(TAG_PLUS_TARGET), 0, 5);
        int chance = clamp(tag.func_74762_e(TAG_PLUS_CHANCE), 0, 100);
        // No preview is drawn for a downgrade, for a target equal to the current level, or for a
        // zero chance.
        if (target <= current || chance <= 0) return;
        drawAttemptPanel(mc.field_71466_p, left, top, current, target, chance);
    }

    private static ItemStack getCraftingResult(Container container) {
        // The slot list must be non-empty before index 0 is requested; any exception from the
        // lookup also yields null, which onDraw treats as nothing to show.
        if (container == null || container.field_75151_b == null || container.field_75151_b.isEmpty()) return null;
        try {
            Slot slot = container.func_75139_a(0);
            return slot == null ? null : slot.func_75211_c();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void drawAttemptPanel(FontRenderer font, int left, int top, int current, int target, int chance) {
        int x = left + 108;
        int y = top + 55;
        int w = 64;
        int h = 18;
        drawPanel(x, y, w, h, -1072687342, -798959481);
        drawScaledCentered(font, "\u00A7f+" + current + " \u00A77\u2192 \u00A7a+" + target, x + w / 2, y + 2, 0.78F);
        drawScaledCentered(font, "\u00A7a" + chance + "% \u00A7fSUCCESS", x + w / 2, y + 10, 0.68F);
        // The bar sits two pixels above the panel's bottom edge and is inset 5 pixels on each
        // side, so it spans 54 pixels.
        drawChanceBar(x + 5, y + h - 3, w - 10, chance, -11542417);
    }

    private static void drawResultPanel(FontRenderer font, int left, int top, boolean success, int oldLevel, int newLevel, int chance) {
        int x = left + 106;
        int y = top + 54;
        int w = 68;
        int h = 20;
        int border = success ? -530519929 : -521119142;
        int fill = success ? -804251630 : -803532784;
        drawPanel(x, y, w, h, fill, border);
        String title = success ? "\u00A7a\u00A7lSUCCESS" : "\u00A7c\u00A7lFAILED";
        // On failure only the old level is shown, marked as retained, instead of the old-to-new
        // pair.
        String detail = success ? ("\u00A7f+" + oldLevel + " \u00A77\u2192 \u00A7a+" + newLevel) : ("\u00A7f+" + oldLevel + " \u00A77retained");
        drawScaledCentered(font, title, x + w / 2, y + 2, 0.78F);
        drawScaledCentered(font, detail + " \u00A78(" + chance + "%)", x + w / 2, y + 11, 0.62F);
    }

    private static void drawPanel(int x, int y, int w, int h, int fill, int border) {
        // Saving every attribute bit lets the pop below undo the lighting, depth and blend
        // changes, so later screen rendering is unaffected.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GuiScreen.func_73734_a(x, y, x + w, y + h, fill);
        // The fill is drawn first, then four one-pixel strips are laid over its top, bottom, left
        // and right edges.
        GuiScreen.func_73734_a(x, y, x + w, y + 1, border);
        GuiScreen.func_73734_a(x, y + h - 1, x + w, y + h, border);
        GuiScreen.func_73734_a(x, y, x + 1, y + h, border);
        GuiScreen.func_73734_a(x + w - 1, y, x + w, y + h, border);
        GL11.glPopAttrib();
    }

    private static void drawChanceBar(int x, int y, int width, int chance, int color) {
        // The filled length is width times the chance as a fraction, rounded and kept within 0 to
        // width; e.g. width 54 and chance 37 give round(19.98) = 20 pixels.
        int fill = Math.max(0, Math.min(width, Math.round(width * (chance / 100.0F))));
        // The full-width track is drawn first so that the filled part overlays its left end.
        GuiScreen.func_73734_a(x, y, x + width, y + 1, -1607454672);
        if (fill > 0) GuiScreen.func_73734_a(x, y, x + fill, y + 1, color);
    }

    private static void drawScaledCentered(FontRenderer font, String text, int centerX, int y, float scale) {
        if (font == null || text == null || text.length() == 0) return;
        GL11.glPushMatrix();
        // Translating to the center before scaling keeps the anchor fixed in screen space, and the
        // z offset of 300 moves the text forward in depth.
        GL11.glTranslatef(centerX, y, 300.0F);
        GL11.glScalef(scale, scale, 1.0F);
        // Width is measured unscaled, and the text is drawn at minus half of it inside the scaled
        // space, so it stays centered at any scale; e.g. width 40 at scale 0.78 shifts it 20
        // units, about 15.6 screen pixels, to the left.
        int width = font.func_78256_a(text);
        font.func_78261_a(text, -width / 2, 0, 0xFFFFFFFF);
        GL11.glPopMatrix();
    }

    private static int getGuiLeft(GuiContainer gui) {
        // The fallback centers a 176 by 166 container on the screen; e.g. a screen width of 427
        // gives (427 - 176) / 2 = 125.
        return readGuiField(gui, true, (gui.field_146294_l - 176) / 2);
    }

    private static int getGuiTop(GuiContainer gui) {
        return readGuiField(gui, false, (gui.field_146295_m - 166) / 2);
    }

    // Reads the protected guiLeft/guiTop by reflection, caching the resolved field.
    private static int readGuiField(GuiContainer gui, boolean left, int fallback) {
        if (gui == null) return fallback;
        try {
            Field field = left ? guiLeftField : guiTopField;
            if (field == null) {
                // Candidate names are tried in order, and the loop stops at the first one that
                // resolves; a failed lookup is swallowed so the next name still gets tried.
                String[] names = left ? new String[] { "guiLeft", "field_147003_i" } : new String[] { "guiTop", "field_147009_r" };
                Class<?> cls = GuiContainer.class;
                for (int i = 0; i < names.length && field == null; i++) {
                    try {
                        field = cls.getDeclaredField(names[i]);
                        field.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                }
                if (left) guiLeftField = field;
                else guiTopField = field;
            }
            return field == null ? fallback : field.getInt(gui);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns min for values below it and max for values above it; every caller passes min no
     * greater than max.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
