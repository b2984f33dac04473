package com.example.examplemod.client;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/**
 * The lore key: held on an item tooltip it shows the item's lore pages, each new press turns to the next page
 * (LoreTooltipPager).
 */
@SideOnly(Side.CLIENT)
public final class LoreKeybinds {
    public static final KeyBinding LORE = new KeyBinding("Lore Pages", Keyboard.KEY_L, "HexColorText");

    private static boolean registered = false;

    private LoreKeybinds() {}

    public static void init() {
        if (registered) return;
        registered = true;
        ClientRegistry.registerKeyBinding(LORE);
    }

    /** Screens get the keyboard to themselves, so the key's own state is read as well as the binding's. */
    public static boolean isLoreKeyDown() {
        if (LORE.func_151470_d()) return true;
        int code = LORE.func_151463_i();
        try {
            return code > 0 && Keyboard.isCreated() && Keyboard.isKeyDown(code);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String keyName() {
        try {
            return GameSettings.func_74298_c(LORE.func_151463_i());
        } catch (Throwable ignored) {
            return "L";
        }
    }
}
