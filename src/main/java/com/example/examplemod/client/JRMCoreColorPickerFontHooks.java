/*
 * Picks the font renderer for drawing. While a screen whose class name matches one of the listed
 * JRMCore GUI names is open, a HexFontRenderer is swapped for its vanilla delegate; any other
 * renderer passes through unchanged. The match result is cached per screen instance, so the name
 * checks rerun only when the open screen changes.
 */
package com.example.examplemod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;

public final class JRMCoreColorPickerFontHooks {

    /**
     * One-entry cache keyed by screen identity, read and written only by isProtectedJrmGuiOpen.
     */
    private static GuiScreen cachedScreen;
    private static boolean cachedProtectedJrmGui;

    private JRMCoreColorPickerFontHooks() {
    }

    public static FontRenderer select(FontRenderer renderer) {
        if (renderer == null || !isProtectedJrmGuiOpen()) {
            return renderer;
        }

        if (renderer instanceof HexFontRenderer) {
            FontRenderer vanilla = ((HexFontRenderer) renderer).getVanillaDelegate();
            return vanilla != null ? vanilla : renderer;
        }

        return renderer;
    }

    private static boolean isProtectedJrmGuiOpen() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen screen = mc == null ? null : mc.field_71462_r;
            // Identity comparison; a null screen also hits the cache once null has been stored.
            if (screen == cachedScreen) {
                return cachedProtectedJrmGui;
            }
            cachedScreen = screen;
            cachedProtectedJrmGui = false;
            if (screen == null) {
                return false;
            }

            String name = screen.getClass().getName();
            if (name == null) {
                return false;
            }

            // The suffix checks also match these class names under any other package.
            cachedProtectedJrmGui = "JinRyuu.JRMCore.JRMCoreGuiScreen".equals(name)
                    || "JinRyuu.JRMCore.JRMCoreGuiScreen2".equals(name)
                    || "JinRyuu.JRMCore.JRMCoreGuiSCM".equals(name)
                    || name.endsWith(".JRMCoreGuiScreen")
                    || name.endsWith(".JRMCoreGuiScreen2")
                    || name.endsWith(".JRMCoreGuiSCM");
            return cachedProtectedJrmGui;
        } catch (Throwable ignored) {
            // Clearing the cache makes the next call run the checks again.
            cachedScreen = null;
            cachedProtectedJrmGui = false;
            return false;
        }
    }
}
