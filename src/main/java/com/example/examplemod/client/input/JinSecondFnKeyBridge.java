/*
 * Decides whether the second-FN key is held by reading JRMCore's Fn KeyBinding through reflection
 * and checking it against LWJGL keyboard and mouse state. There are three cases: the binding is
 * found and used; the JRMCore class exists but the binding cannot be read, and FN is then never
 * down; or the class is absent, and Left Control stands in. The combo checks require FN to be held
 * first and then test the action binding with the same key-code decoding.
 */
package com.example.examplemod.client.input;

import java.lang.reflect.Field;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Reads JRMCore's rebindable second-FN key reflectively.
 * If the JRMCore key class is unavailable, physical Left Control is used
 * as the second-FN key.
 */
public final class JinSecondFnKeyBridge {
    private static final int FALLBACK_SECOND_FN_KEY = Keyboard.KEY_LCONTROL;

    /**
     * Set by getSecondFnBinding; jrmCoreKeyClassPresent is only meaningful after that method has
     * run, which is why callers read it after calling it.
     */
    private static boolean lookedUp;
    private static boolean jrmCoreKeyClassPresent;
    private static KeyBinding cachedSecondFn;

    private JinSecondFnKeyBridge() {}

    public static boolean isSecondFnDown() {
        KeyBinding fn = getSecondFnBinding();
        if (fn != null) {
            return isBindingDown(fn);
        }
        // Reached only when the lookup found the JRMCore class but no usable binding, so the Left
        // Control fallback is deliberately not used.
        if (jrmCoreKeyClassPresent) {
            // JRMCore is present but its FN binding is unreadable; only a live
            // JRM FN binding can arm FN mode.
            return false;
        }
        return Keyboard.isKeyDown(FALLBACK_SECOND_FN_KEY);
    }

    public static int getSecondFnKeyCode() {
        KeyBinding fn = getSecondFnBinding();
        if (fn != null) {
            try {
                return fn.func_151463_i();
            } catch (Throwable ignored) {
            }
        }
        // When JRMCore is present without a readable binding, KEY_NONE is returned in place of
        // Left Control.
        return jrmCoreKeyClassPresent ? Keyboard.KEY_NONE : FALLBACK_SECOND_FN_KEY;
    }

    public static boolean isSecondFnKeyCode(KeyBinding action) {
        if (action == null) return false;
        try {
            return action.func_151463_i() == getSecondFnKeyCode();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isComboDown(KeyBinding action) {
        if (action == null) return false;
        boolean fnDown = isSecondFnDown();
        if (!fnDown) return false;
        // If the action is bound to the same key as FN, holding FN alone counts as the combo.
        if (isSecondFnKeyCode(action)) return true;
        return isBindingDown(action);
    }

    public static boolean isComboPressed(KeyBinding action) {
        if (action == null) return false;
        boolean fnDown = isSecondFnDown();
        if (!fnDown) return false;
        try {
            // A press reported by the action's func_151468_f counts while FN is held; if that call
            // throws, it is treated as no press.
            if (action.func_151468_f()) return true;
        } catch (Throwable ignored) {
        }
        return isSecondFnKeyCode(action) && fnDown;
    }

    public static boolean isBindingDown(KeyBinding binding) {
        if (binding == null) return false;
        int code;
        try {
            code = binding.func_151463_i();
        } catch (Throwable ignored) {
            return false;
        }
        // A code of 0 means unbound and never reads as down, and codes from -99 to -1 also fall
        // through to false.
        if (code == 0) return false;
        try {
            if (code > 0) return Keyboard.isKeyDown(code);
            // Mouse buttons are stored as button - 100.
            if (code <= -100) {
                // For example, code -100 maps to mouse button 0 and -99 maps to button 1.
                int btn = code + 100;
                return btn >= 0 && Mouse.isButtonDown(btn);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static KeyBinding getSecondFnBinding() {
        // Only a non-null result is cached, so a failed lookup runs the reflection again on the
        // next call.
        if (lookedUp && cachedSecondFn != null) return cachedSecondFn;
        lookedUp = true;
        try {
            Class<?> cls = Class.forName("JinRyuu.JRMCore.JRMCoreKeyHandler");
            jrmCoreKeyClassPresent = true;
            Field field = cls.getField("Fn");
            Object value = field.get(null);
            // If the field holds something other than a KeyBinding, the class still counts as
            // present and FN stays disabled.
            if (value instanceof KeyBinding) {
                cachedSecondFn = (KeyBinding) value;
            }
        } catch (ClassNotFoundException ignored) {
            jrmCoreKeyClassPresent = false;
            cachedSecondFn = null;
        } catch (Throwable ignored) {
            // Keep JRM marked present, but do not use a fallback key. FN mode
            // remains disabled until the real key is readable.
            jrmCoreKeyClassPresent = true;
            cachedSecondFn = null;
        }
        return cachedSecondFn;
    }
}
