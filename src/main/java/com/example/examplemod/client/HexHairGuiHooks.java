/*
 * Builds a hair colour editor screen from settings passed in by the caller and shows it on the
 * client.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexHairColor;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;

/**
 * Opens the Hex Hair editor with the player's stored settings (PacketHexHairGuiOpen reflects openColorGui).
 */
@SideOnly(Side.CLIENT)
public final class HexHairGuiHooks {

    private HexHairGuiHooks() {}

    /**
     * Every argument reaches the GuiHexHairColor constructor unchanged and in the same order, so
     * the two parameter lists must stay aligned.
     */
    public static void openColorGui(boolean enabled, boolean persist, String mode,
            int color, int color2, int color3, int color4,
            String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
            String animMode, int animSpeedPct,
            boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        Minecraft mc = Minecraft.func_71410_x();
        // When func_71410_x gives null, no screen is opened.
        if (mc == null) return;
        mc.func_147108_a(new GuiHexHairColor(enabled, persist, mode, color, color2, color3, color4,
                overlayMode, overlayAxis, splitPct, gradientSteps, animMode, animSpeedPct,
                ssj4FurEnabled, ssj4FurColor, ssj4FurAnimEnabled));
    }
}
