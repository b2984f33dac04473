package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Disabled client hook for vanilla Haki icon replacement; it intentionally does nothing.
 */
@SideOnly(Side.CLIENT)
public final class VanillaHakiIconSwapClient {

    private VanillaHakiIconSwapClient() {
    }

    public static void register() {
        // Intentionally does nothing.
    }
}
