/*
 * Registers one rebindable modifier key and answers client questions about which keys and buttons
 * are held and how to name them in hint text. isBindingDown reads live LWJGL state for a binding's
 * current code. displayCode turns a code into a short label through GameSettings.func_74298_c and
 * compactName. The name helpers feed coatingActivationDescription and comboForTechnique, so hints
 * follow the player's current bindings. Lookups fall back to fixed labels when the game, settings
 * or binding are missing or throw.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.client.input.JinSecondFnKeyBridge;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public final class HakiKeybinds {
    private static final String CATEGORY = "HexHaki";

    /**
     * Right Control is only the default; players can rebind it, so reads go through isBindingDown
     * with the binding's current code.
     */
    public static final KeyBinding COATING_ACTIVATION = new KeyBinding(
            "Haki Coating Activation Modifier",
            Keyboard.KEY_RCONTROL,
            CATEGORY
    );

    private static boolean registered = false;

    private HakiKeybinds() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        ClientRegistry.registerKeyBinding(COATING_ACTIVATION);
    }

    public static boolean isCoatingActivationDown() {
        return isBindingDown(COATING_ACTIVATION);
    }

    /**
     * The Alt, Shift and Asura modifiers are fixed keys, not bindings, so their names below are
     * hardcoded to match.
     */
    public static boolean isAltModifierDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_LMENU);
    }

    public static boolean isShiftModifierDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
    }

    public static boolean isAsuraModifierDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_CAPITAL);
    }

    /**
     * Returns false when the game or its settings are not available yet.
     */
    public static boolean isUseItemDown(Minecraft mc) {
        if (mc == null || mc.field_71474_y == null) return false;
        return isBindingDown(mc.field_71474_y.field_74313_G);
    }

    public static String secondFnName() {
        return displayCode(JinSecondFnKeyBridge.getSecondFnKeyCode(), "2nd Fn");
    }

    public static String coatingActivationName() {
        return display(COATING_ACTIVATION, "RCtrl");
    }

    public static String altModifierName() {
        return "LAlt";
    }

    public static String shiftModifierName() {
        return "LShift";
    }

    public static String asuraModifierName() {
        return "Caps";
    }

    public static String useItemName() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71474_y == null) return "RMB";
        return display(mc.field_71474_y.field_74313_G, "RMB");
    }

    public static String sneakName() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71474_y == null) return "Sneak";
        return display(mc.field_71474_y.field_74311_E, "Sneak");
    }

    /**
     * With a second-Fn label F and the default coating key, this gives "double-tap F, or F +
     * RCtrl".
     */
    public static String coatingActivationDescription() {
        String fn = secondFnName();
        return "double-tap " + fn + ", or " + fn + " + " + coatingActivationName();
    }

    /**
     * Every label is computed up front even though one id uses only a few. With second-Fn label F
     * and use-item label U, "phoenix_rend" gives "F + hold U". An unknown or null id gives
     * "Unassigned", since equals is called on the literal.
     */
    public static String comboForTechnique(String id) {
        String fn = secondFnName();
        String alt = altModifierName();
        String shift = shiftModifierName();
        String asura = asuraModifierName();
        String use = useItemName();
        String sneak = sneakName();

        if ("sword_slash".equals(id)) return "Hold " + use;
        if ("multi_slash".equals(id)) return sneak + " + hold " + use;
        if ("phoenix_rend".equals(id)) return fn + " + hold " + use;
        if ("pound_phoenix".equals(id)) return asura + " + " + fn + " + hold " + use;
        if ("dragon_rising".equals(id)) return alt + " + hold " + use;
        if ("tiger_hunt".equals(id)) return fn + " + " + alt + " + hold " + use;
        if ("dragon_twister".equals(id)) return asura + " + hold " + use;
        if ("lions_requiem".equals(id)) return alt + " + " + shift + " + hold " + use;
        if ("six_paths_severance".equals(id)) return fn + " + " + shift + " + hold " + use;
        if ("trichiliocosm".equals(id)) return sneak + " + " + fn + " + " + alt + " + " + use;
        if ("asura_mode".equals(id)) return "Double-tap " + fn + " + " + alt;
        // The literal "Asura + " prefix is separate from the Caps modifier name that follows it.
        if ("asura_silver_mist".equals(id)) return "Asura + " + asura + " + " + fn + " + " + alt + " + " + use;
        if ("asura_dead_mans_game".equals(id)) return "Asura + " + asura + " + " + alt + " + " + use;
        return "Unassigned";
    }

    /**
     * Any Throwable from reading the binding's code yields the fallback rather than propagating.
     */
    public static String display(KeyBinding binding, String fallback) {
        if (binding == null) return fallback;
        try {
            return displayCode(binding.func_151463_i(), fallback);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Positive codes are keyboard keys, negative ones mouse buttons offset by 100. -100 maps to
     * button 0, -99 to button 1, and anything below -100 gives a negative button and returns
     * false. Code 0 means unbound and is never reported as held.
     */
    public static boolean isBindingDown(KeyBinding binding) {
        if (binding == null) return false;
        final int code;
        try {
            code = binding.func_151463_i();
        } catch (Throwable ignored) {
            return false;
        }
        if (code == 0) return false;
        try {
            if (code > 0) return Keyboard.isKeyDown(code);
            if (code < 0) {
                int button = code + 100;
                return button >= 0 && Mouse.isButtonDown(button);
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * Code 0 returns "Unbound" without a lookup; a null or blank name from GameSettings returns
     * the fallback.
     */
    private static String displayCode(int code, String fallback) {
        if (code == 0) return "Unbound";
        try {
            String value = GameSettings.func_74298_c(code);
            if (value == null || value.trim().length() <= 0) return fallback;
            return compactName(value.trim());
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Plain substring replacements applied in order, so "LCONTROL" becomes "LCtrl" and "MOUSE 0"
     * becomes "LMB". Only a direct null gives "Unbound"; displayCode always passes a trimmed
     * non-null string.
     */
    private static String compactName(String value) {
        if (value == null) return "Unbound";
        String out = value;
        out = out.replace("LMENU", "LAlt");
        out = out.replace("RMENU", "RAlt");
        out = out.replace("LCONTROL", "LCtrl");
        out = out.replace("RCONTROL", "RCtrl");
        out = out.replace("LSHIFT", "LShift");
        out = out.replace("RSHIFT", "RShift");
        out = out.replace("CAPITAL", "Caps");
        out = out.replace("BUTTON 1", "RMB");
        out = out.replace("BUTTON 0", "LMB");
        out = out.replace("MOUSE 1", "RMB");
        out = out.replace("MOUSE 0", "LMB");
        return out;
    }
}
