/*
 * Supplies HexOrbBuffHudOverlay with the Chaotic Orb settings: key prefix, gem icons 2 and 3, pink
 * bar and one fallback type key.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Chaotic Orb buff / cooldown HUD (meta 2 / enhanced 3).
 */
@SideOnly(Side.CLIENT)
public final class HexChaoticHudOverlay extends HexOrbBuffHudOverlay {

    public HexChaoticHudOverlay() {
        super("HexChaoticHud", "Chaotic Orb", "\u00a7dChaos", 2, 3, "pink", 0xFF5FD2, "HexChaoticHudType");
    }
}
