/*
 * Supplies readable key-combination text for Haki controls. It first calls static methods on the
 * client keybind class through reflection, and otherwise returns fixed default strings. Both
 * public methods resolve that class by name on every call, so the lookup works only where the
 * class can be loaded. Any failure or blank answer yields the default text.
 */
package com.example.examplemod.haki;

import java.lang.reflect.Method;

/**
 * Keybind text looked up reflectively from the client class, which may be
 * absent on dedicated servers; falls back to built-in defaults.
 */
public final class HakiControlText {

    private static final String CLIENT_CLASS = "com.example.examplemod.client.haki.HakiKeybinds";

    private HakiControlText() {
    }

    public static String coatingActivationDescription() {
        return invokeNoArgs("coatingActivationDescription", "double-tap 2nd Fn, or 2nd Fn + RCtrl");
    }

    public static String comboForTechnique(String technique) {
        String fallback = fallbackCombo(technique);
        try {
            Class<?> type = Class.forName(CLIENT_CLASS);
            Method m = type.getMethod("comboForTechnique", String.class);
            // The method is invoked with a null receiver, so the target must be a public static
            // method taking one String. Catching Throwable turns a missing class, a missing method
            // or an exception inside the call into the fallback.
            Object value = m.invoke(null, technique);
            // A non-String, null or whitespace-only result is rejected; for example "  " falls
            // through to the fallback.
            if (value instanceof String && ((String) value).trim().length() > 0) {
                return (String) value;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Does the same lookup as comboForTechnique, but for zero-argument static methods. methodName
     * picks the method, and fallback is returned on any failure or blank result.
     */
    private static String invokeNoArgs(String methodName, String fallback) {
        try {
            Class<?> type = Class.forName(CLIENT_CLASS);
            Method m = type.getMethod(methodName);
            Object value = m.invoke(null);
            if (value instanceof String && ((String) value).trim().length() > 0) {
                return (String) value;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Matches exact lowercase technique ids. The literal-first equals makes a null technique safe,
     * and a null, like any unknown id, gets "Unassigned".
     */
    private static String fallbackCombo(String technique) {
        if ("sword_slash".equals(technique)) return "Hold RMB";
        if ("multi_slash".equals(technique)) return "Sneak + hold RMB";
        if ("phoenix_rend".equals(technique)) return "2nd Fn + hold RMB";
        if ("pound_phoenix".equals(technique)) return "Caps + 2nd Fn + hold RMB";
        if ("dragon_rising".equals(technique)) return "LAlt + hold RMB";
        if ("tiger_hunt".equals(technique)) return "2nd Fn + LAlt + hold RMB";
        if ("dragon_twister".equals(technique)) return "Caps + hold RMB";
        if ("lions_requiem".equals(technique)) return "LAlt + LShift + hold RMB";
        if ("six_paths_severance".equals(technique)) return "2nd Fn + LShift + hold RMB";
        if ("trichiliocosm".equals(technique)) return "Sneak + 2nd Fn + LAlt + RMB";
        if ("asura_mode".equals(technique)) return "Double-tap 2nd Fn + LAlt";
        if ("asura_silver_mist".equals(technique)) return "Asura + Caps + 2nd Fn + LAlt + RMB";
        if ("asura_dead_mans_game".equals(technique)) return "Asura + Caps + LAlt + RMB";
        return "Unassigned";
    }
}
