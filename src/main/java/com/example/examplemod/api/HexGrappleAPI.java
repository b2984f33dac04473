package com.example.examplemod.api;

import com.example.examplemod.server.HexGrappleController;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Script access to grapple hold / throw / slam, onto HexGrappleController's script entry points.
 * Player casters are still checked against their HexSkills grapple levels and hands.
 */
public final class HexGrappleAPI {

    private HexGrappleAPI() {}

    /** Per-player grapple level for part hold / throw / slam; 0 for non-players. */
    public static int getSkillLevel(Object player, String part) {
        Entity e = HexScriptEntity.entity(player);
        return e instanceof EntityPlayer ? HexSkillNBT.getGrappleLevel((EntityPlayer) e, part) : 0;
    }

    public static int setSkillLevel(Object player, String part, int level) {
        Entity e = HexScriptEntity.entity(player);
        return e instanceof EntityPlayer ? HexSkillNBT.setGrappleLevel((EntityPlayer) e, part, level) : 0;
    }

    /** Scripted grapple without the hold cooldown. durationTicks / strengthRatio <= 0 use the strength-based defaults. */
    public static boolean start(Object caster, Object target, int durationTicks, double strengthRatio) {
        return begin(caster, target, durationTicks, strengthRatio, false);
    }

    /** Grapple hold as the player skill does it: refused during, and stamping, the hold cooldown. */
    public static boolean hold(Object caster, Object target, int durationTicks, double strengthRatio) {
        return begin(caster, target, durationTicks, strengthRatio, true);
    }

    public static boolean throwCurrent(Object caster) {
        EntityLivingBase grappler = HexScriptEntity.living(caster);
        return grappler != null && HexGrappleController.tryThrowScriptGrapple(grappler);
    }

    public static boolean throwCurrent(Object caster, double lookX, double lookY, double lookZ) {
        EntityLivingBase grappler = HexScriptEntity.living(caster);
        return grappler != null && HexGrappleController.tryThrowScriptGrapple(grappler, lookX, lookY, lookZ);
    }

    public static boolean slam(Object caster) {
        EntityLivingBase grappler = HexScriptEntity.living(caster);
        return grappler != null && HexGrappleController.trySlamScriptAttack(grappler);
    }

    public static boolean slam(Object caster, double lookX, double lookY, double lookZ) {
        EntityLivingBase grappler = HexScriptEntity.living(caster);
        return grappler != null && HexGrappleController.trySlamScriptAttack(grappler, lookX, lookY, lookZ);
    }

    /** Ends the grapple the entity is in (as grappler or as the held one). */
    public static void end(Object living) {
        EntityLivingBase e = HexScriptEntity.living(living);
        if (e != null && HexGrappleController.isScriptGrappling(e)) HexGrappleController.endScriptGrapple(e, false);
    }

    private static boolean begin(Object caster, Object target, int durationTicks, double strengthRatio, boolean stampCooldown) {
        EntityLivingBase grappler = HexScriptEntity.living(caster);
        EntityLivingBase held = HexScriptEntity.living(target);
        if (grappler == null || held == null) return false;
        return HexGrappleController.tryStartScriptGrapple(grappler, held, durationTicks, strengthRatio, stampCooldown);
    }
}
