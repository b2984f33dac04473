package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;

/**
 * Perfect Core (meta 31) buff / cooldown HUD, with a slowly cycling rainbow accent.
 */
@SideOnly(Side.CLIENT)
public final class PerfectCoreHudOverlay extends HexOrbBuffHudOverlay {

    public PerfectCoreHudOverlay() {
        super("HexPerfectCoreHud", "Perfect Core", "\u00a76Core", 31, 31, "yellow", 0xFFD36B, "HexPerfectCoreHudType");
    }

    @Override
    protected int accent(long tick) {
        return Color.HSBtoRGB((tick % 120L) / 120.0F, 0.55F, 1.0F) & 0xFFFFFF;
    }
}
