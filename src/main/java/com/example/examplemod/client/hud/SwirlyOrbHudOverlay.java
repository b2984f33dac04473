/*
 * Supplies HexOrbBuffHudOverlay with the Swirly Orb settings: key prefix, gem icons 18 and 19,
 * blue bar and one fallback type key.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Swirly Orb buff / cooldown HUD (meta 18 / enhanced 19).
 */
@SideOnly(Side.CLIENT)
public final class SwirlyOrbHudOverlay extends HexOrbBuffHudOverlay {

    public SwirlyOrbHudOverlay() {
        super("HexSwirlyHud", "Swirly Orb", "\u00a7bSwirl", 18, 19, "blue", 0x5CC8FF, "HexSwirlyHudType");
    }
}
