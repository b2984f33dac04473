/*
 * Holds one global, client-side charge display for sword techniques. Callers push values through
 * update, which clamps them, and clear or clearAll put back the defaults. A renderer calls
 * snapshot to get a fixed copy of every field instead of reading the mutable statics one by one.
 * Only one technique is tracked at a time, and each update overwrites the previous one whatever
 * its type.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Client-only display state for charged sword techniques.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillChargeState {
    /**
     * Type codes; TYPE_NONE marks no active charge, which is what Snapshot.isActive tests.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SWORD_SLASH = 1;
    public static final int TYPE_MULTI_SLASH = 2;
    public static final int TYPE_PHOENIX_REND = 3;
    public static final int TYPE_POUND_PHOENIX = 4;
    public static final int TYPE_DRAGON_RISING = 5;
    public static final int TYPE_TIGER_HUNT = 6;
    public static final int TYPE_LIONS_REQUIEM = 7;
    public static final int TYPE_SIX_PATHS = 8;
    public static final int TYPE_TRICHILIOCOSM = 9;
    public static final int TYPE_ASURA_SILVER_MIST = 10;
    public static final int TYPE_ASURA_DEAD_MANS_GAME = 11;
    public static final int TYPE_DRAGON_TWISTER = 12;

    private static int type = TYPE_NONE;
    private static int ticks;
    private static int maxTicks = 1;
    private static int readyTicks = 1;
    private static int fullTicks = 1;
    private static int color = 0xFFFFFF;
    private static String label = "";
    private static String forcedStatus = "";

    private SwordSkillChargeState() {}

    /**
     * Same as the eight-argument form with an empty status.
     */
    public static void update(int skillType, int chargeTicks, int maximumTicks, int readyAt, int fullAt, int rgb, String skillLabel) {
        update(skillType, chargeTicks, maximumTicks, readyAt, fullAt, rgb, skillLabel, "");
    }

    public static void update(int skillType, int chargeTicks, int maximumTicks, int readyAt, int fullAt, int rgb, String skillLabel, String status) {
        type = skillType;
        // Only floored at zero, not capped, so ticks may exceed maxTicks.
        ticks = Math.max(0, chargeTicks);
        maxTicks = Math.max(1, maximumTicks);
        // Clamps ready into [1, max] and then full into [ready, max], so 1 <= ready <= full <= max
        // always holds. For example, max 40, readyAt 60 and fullAt 10 give ready 40 and full 40.
        readyTicks = Math.max(1, Math.min(readyAt, maxTicks));
        fullTicks = Math.max(readyTicks, Math.min(fullAt, maxTicks));
        // Drops the top byte, so only 24-bit RGB is kept.
        color = rgb & 0x00FFFFFF;
        // Null becomes the empty string, so readers never see null.
        label = skillLabel == null ? "" : skillLabel;
        forcedStatus = status == null ? "" : status;
    }

    /**
     * Resets only when skillType is the one shown, so ending one technique leaves another's newer
     * state alone.
     */
    public static void clear(int skillType) {
        if (type == skillType) clearAll();
    }

    /**
     * Restores the same values as the field initializers.
     */
    public static void clearAll() {
        type = TYPE_NONE;
        ticks = 0;
        maxTicks = 1;
        readyTicks = 1;
        fullTicks = 1;
        color = 0xFFFFFF;
        label = "";
        forcedStatus = "";
    }

    public static Snapshot snapshot() {
        return new Snapshot(type, ticks, maxTicks, readyTicks, fullTicks, color, label, forcedStatus);
    }

    public static final class Snapshot {
        public final int type;
        public final int ticks;
        public final int maxTicks;
        public final int readyTicks;
        public final int fullTicks;
        public final int color;
        public final String label;
        public final String forcedStatus;

        private Snapshot(int type, int ticks, int maxTicks, int readyTicks, int fullTicks, int color, String label, String forcedStatus) {
            this.type = type;
            this.ticks = ticks;
            this.maxTicks = maxTicks;
            this.readyTicks = readyTicks;
            this.fullTicks = fullTicks;
            this.color = color;
            this.label = label;
            this.forcedStatus = forcedStatus;
        }

        public boolean isActive() { return type != TYPE_NONE; }
    }
}
