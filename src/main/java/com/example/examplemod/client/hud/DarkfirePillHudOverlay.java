package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Dark Fire Pill buff / cooldown HUD (meta 24 / enhanced 25); titled with the pill's Dark Fire type.
 */
@SideOnly(Side.CLIENT)
public final class DarkfirePillHudOverlay extends HexOrbBuffHudOverlay {

    public DarkfirePillHudOverlay() {
        super("HexDarkFireHud", "Dark Fire Pill", "\u00a7cBlackflame", 24, 25, "red", 0xE0483A, "HexDarkFireHudType", "HexDarkfireHudType", "HexDarkFireType");
    }
}
