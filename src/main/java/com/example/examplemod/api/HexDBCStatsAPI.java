/*
 * Exposes body, ki and stamina readings for a script target as static calls. Each accessor first
 * resolves the target to a server player through HexScriptEntity.playerMP, and when that yields
 * null it returns -1 (or -1.0f) without calling HexDBCStatsHelper. The HP methods forward to the
 * body methods, and each Fraction method reuses its Percentage sibling. No state is kept, so calls
 * may come in any order.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexDBCStatsHelper;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Bridge into HexFrac's compatibility layer with official DBC / NPCDBC.
 *
 * Non-player callers are safe by design: every value returns -1
 * when the caller has no player body.
 */
public final class HexDBCStatsAPI {
    /**
     * Private constructor keeps the class static-only, with no instances.
     */
    private HexDBCStatsAPI() {
    }

    public static int getBody(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getBodyCurrent(player);
    }

    public static int getHP(Object target) {
        // Alias, so getHP and getBody always return the same value for the same target.
        return getBody(target);
    }

    public static int getMaxBody(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getBodyMax(player);
    }

    public static int getMaxHP(Object target) {
        return getMaxBody(target);
    }

    public static float getBodyPercentage(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1.0f : HexDBCStatsHelper.getBodyPercentage(player);
    }

    public static float getBodyFraction(Object target) {
        float pct = getBodyPercentage(target);
        // The negative check passes the -1 sentinel through unscaled; otherwise a percentage such
        // as 75.0 becomes 0.75. Without it, -1.0f would turn into -0.01f, which looks like a real
        // reading.
        return pct < 0.0f ? -1.0f : pct / 100.0f;
    }

    public static int getKi(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getKiCurrent(player);
    }

    public static int getMaxKi(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getKiMax(player);
    }

    public static float getKiPercentage(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1.0f : HexDBCStatsHelper.getKiPercentage(player);
    }

    public static float getKiFraction(Object target) {
        // Same sentinel rule as the body fraction: -1.0f stays -1.0f, and 40.0 becomes 0.4.
        float pct = getKiPercentage(target);
        return pct < 0.0f ? -1.0f : pct / 100.0f;
    }

    public static int getStamina(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getStaminaCurrent(player);
    }

    public static int getMaxStamina(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1 : HexDBCStatsHelper.getStaminaMax(player);
    }

    public static float getStaminaPercentage(Object target) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        return player == null ? -1.0f : HexDBCStatsHelper.getStaminaPercentage(player);
    }

    public static float getStaminaFraction(Object target) {
        // Same sentinel rule again, so every Fraction method reports a missing player as -1.0f.
        float pct = getStaminaPercentage(target);
        return pct < 0.0f ? -1.0f : pct / 100.0f;
    }

    /** Raw official/NPCDBC stat index. */
    public static int getMaxStat(Object target, int statId) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        // statId goes to the helper unchanged; no range check on it happens here.
        return player == null ? -1 : HexDBCStatsHelper.getNpcdbcMaxStat(player, statId);
    }

    public static int getCurrentStat(Object target, int statId) {
        EntityPlayerMP player = HexScriptEntity.playerMP(target);
        // Same lookup as getMaxStat, but reads the current value for that stat index.
        return player == null ? -1 : HexDBCStatsHelper.getNpcdbcCurrentStat(player, statId);
    }
}
