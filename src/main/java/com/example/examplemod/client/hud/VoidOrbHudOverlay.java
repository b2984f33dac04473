package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Void Orb buff / cooldown HUD (meta 22 / enhanced 23); titled with the orb's Void type.
 */
@SideOnly(Side.CLIENT)
public final class VoidOrbHudOverlay extends HexOrbBuffHudOverlay {

    public VoidOrbHudOverlay() {
        super("HexVoidHud", "Void Orb", "\u00a75Void", 22, 23, "purple", 0x9B5CFF, "HexVoidHudType", "HexVoidType");
    }
}
