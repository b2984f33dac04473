/*
 * Reports whether connected-texture rendering is in fancy mode by reflectively calling static
 * boolean methods on a config class found by name. getMode reuses the cached mode held in shared
 * static fields while it is fresh; otherwise readMode computes a new one and the time is stored.
 * Lookup or call failures become null and fall through to the fancy default.
 */
package com.example.examplemod.core;

import java.lang.reflect.Method;

public final class GlowGlassCtmMode {

    /**
     * Converted at 50 ms per tick, so 20 * 50 = 1000 ms between reads.
     */
    private static final int CACHE_TICKS = 20;
    private static final int MODE_UNKNOWN = -1;
    private static final int MODE_OFF = 0;
    private static final int MODE_FAST = 1;
    private static final int MODE_FANCY = 2;

    private static long lastReadTime = 0L;
    private static int cachedMode = MODE_UNKNOWN;

    private GlowGlassCtmMode() {
    }

    /**
     * Returns true unconditionally, so the hook never depends on the detected mode.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * True for every mode except fast, so off and a missing config class both count as fancy.
     */
    public static boolean isFancy() {
        return getMode() != MODE_FAST;
    }

    private static int getMode() {
        long now = System.currentTimeMillis();
        // MODE_UNKNOWN forces a read on the first call; for example, a mode read at 5000 ms is
        // reused until 5999 ms and read again at 6000 ms.
        if (cachedMode != MODE_UNKNOWN && (now - lastReadTime) < CACHE_TICKS * 50L) {
            return cachedMode;
        }
        cachedMode = readMode();
        lastReadTime = now;
        return cachedMode;
    }

    /**
     * An explicit false from isConnectedTextures wins first, and fancy is checked before fast, so
     * both true gives fancy; missing or unset flags default to fancy.
     */
    private static int readMode() {
        Class configClass = findOptifineConfigClass();
        if (configClass == null) {
            return MODE_FANCY;
        }

        Boolean enabled = readBoolean(configClass, "isConnectedTextures");
        if (enabled != null && !enabled.booleanValue()) {
            return MODE_OFF;
        }

        Boolean fancy = readBoolean(configClass, "isConnectedTexturesFancy");
        if (fancy != null && fancy.booleanValue()) {
            return MODE_FANCY;
        }

        Boolean fast = readBoolean(configClass, "isConnectedTexturesFast");
        if (fast != null && fast.booleanValue()) {
            return MODE_FAST;
        }

        if (enabled != null && enabled.booleanValue()) {
            return MODE_FANCY;
        }
        return MODE_FANCY;
    }

    private static Class findOptifineConfigClass() {
        Class found = findClass("Config");
        if (found != null) {
            return found;
        }
        return findClass("net.minecraft.src.Config");
    }

    private static Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Null means the method is missing, threw, or returned a non-Boolean; invoke(null) only works
     * for a static method.
     */
    private static Boolean readBoolean(Class owner, String methodName) {
        try {
            Method method = owner.getMethod(methodName);
            Object value = method.invoke(null);
            if (!(value instanceof Boolean)) {
                return null;
            }
            return (Boolean) value;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
