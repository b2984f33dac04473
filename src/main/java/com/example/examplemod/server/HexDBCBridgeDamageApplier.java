/*
 * Applies damage to a living target. For a player with DBC Body data, it first tries
 * JRMCoreH.jrmcDam, found by reflection. Otherwise, or when that path fails, it uses the target's
 * own func_70097_a. deal checks the target and the amount, builds a default DamageSource when none
 * is given, and tries the Body route before the ordinary one. The jrmcDam lookup runs once, and
 * its result, possibly null, is kept in static fields shared by every instance.
 */
package com.example.examplemod.server;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/**
 * Deals skill damage to a DBC player's Body through JRMCore's own damage routine (JRMCoreH.jrmcDam)
 * when Dragon Block C is loaded; anything else (no DBC, no Body, non-players, creative) takes ordinary damage.
 */
public class HexDBCBridgeDamageApplier {

    /**
     * Set before the lookup runs, so a failed lookup is never retried and jrmDam stays null from
     * then on.
     */
    private static boolean jrmLookupDone = false;
    private static Method jrmDam = null;

    public HexDBCBridgeDamageApplier() {}

    public boolean deal(EntityLivingBase attacker, EntityLivingBase target, float amount, DamageSource source) {
        // Returns false without dealing damage for a null target, a target with field_70128_L set,
        // a missing world, or a world with field_72995_K set.
        if (target == null || target.field_70128_L || target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        // NaN, infinite, zero and negative amounts are rejected before any source is built.
        if (Float.isNaN(amount) || Float.isInfinite(amount) || amount <= 0.0F) return false;
        if (target.func_85032_ar()) return false;

        DamageSource src = source;
        // Default source: func_76365_a for a player attacker, func_76358_a for any other attacker,
        // and field_76377_j when there is no attacker.
        if (src == null) {
            if (attacker instanceof EntityPlayer) src = DamageSource.func_76365_a((EntityPlayer) attacker);
            else if (attacker != null) src = DamageSource.func_76358_a(attacker);
            else src = DamageSource.field_76377_j;
        }

        // A false result from the Body route, for any reason, lets the same source and amount fall
        // through to ordinary damage.
        if (target instanceof EntityPlayer && dealToDbcBody((EntityPlayer) target, amount, src)) return true;
        return target.func_70097_a(src, amount);
    }

    private static boolean dealToDbcBody(EntityPlayer target, float amount, DamageSource src) {
        // Players whose capabilities have field_75098_d set are left to ordinary damage.
        if (target.field_71075_bZ != null && target.field_71075_bZ.field_75098_d) return false;
        // A negative current Body or a non-positive max counts as having no Body data.
        if (HexDBCStatsHelper.getBodyCurrent(target) < 0 || HexDBCStatsHelper.getBodyMax(target) <= 0) return false;
        ensureJrmDam();
        if (jrmDam == null) return false;
        // Rounds to an int of at least 1: 0.4 becomes 1, 2.5 becomes 3, and amounts at or above
        // Integer.MAX_VALUE are capped there.
        int dam = amount >= Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(1, Math.round(amount));
        try {
            jrmDam.invoke(null, target, Integer.valueOf(dam), src);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureJrmDam() {
        if (jrmLookupDone) return;
        jrmLookupDone = true;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                // Keeps the first public static jrmcDam whose first parameter accepts an
                // EntityPlayer and is itself an Entity type, whose second is int and whose third
                // is DamageSource.
                if (!Modifier.isStatic(m.getModifiers()) || !"jrmcDam".equals(m.getName())) continue;
                Class<?>[] pt = m.getParameterTypes();
                // JRMCoreH.jrmcDam(Entity, int, DamageSource)
                if (pt.length == 3 && pt[0].isAssignableFrom(EntityPlayer.class) && Entity.class.isAssignableFrom(pt[0])
                        && pt[1] == int.class && pt[2] == DamageSource.class) {
                    jrmDam = m;
                    return;
                }
            }
        } catch (Throwable ignored) {
            jrmDam = null;
        }
    }
}
