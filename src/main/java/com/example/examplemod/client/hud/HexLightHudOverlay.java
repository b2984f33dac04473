package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Light Orb buff / cooldown HUD (meta 10 / enhanced 11); titled with the orb's Light type.
 */
@SideOnly(Side.CLIENT)
public final class HexLightHudOverlay extends HexOrbBuffHudOverlay {

    public HexLightHudOverlay() {
        super("HexLightHud", "Light Orb", "\u00a7eLight", 10, 11, "yellow", 0xFFE67A, "HexLightHudType", "HexLightType");
    }
}
