/*
 * Turns objects handed over by scripts into Minecraft entities, players and worlds, and derives
 * eye positions, look directions and a look target from them. entity() is the base: a real Entity
 * is returned as is, and otherwise each name in ENTITY_METHODS is tried reflectively in order;
 * living, playerMP, world, eye, look and findLookTarget all build on it. Directions come from
 * lookFromFacing using head yaw and pitch, and findLookTarget picks the living entity nearest that
 * ray with distancePointToSegment. The only shared state is the two constant getter-name tables.
 */
package com.example.examplemod.api;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Internal bridge between console/script entity wrappers and runtime Minecraft calls.
 *
 * Console scripts may hand over wrapper objects instead of real
 * net.minecraft.entity.Entity objects. Wrappers are unwrapped here by
 * reflectively calling well-known getter names.
 */
public final class HexScriptEntity {
    /**
     * Order sets priority, because entity() returns the first getter whose result is an Entity.
     */
    private static final String[] ENTITY_METHODS = {
        "getMCEntity", "getMinecraftEntity", "getEntity", "getMCPlayer", "getPlayer", "getMCNPC", "getNpc", "getNPC"
    };
    /**
     * Tried only after source has yielded no Entity.
     */
    private static final String[] WORLD_METHODS = {
        "getMCWorld", "getMinecraftWorld", "getWorld"
    };

    private HexScriptEntity() {}

    /**
     * A missing getter, one that throws, or one that returns a non-Entity moves on to the next
     * name; if every name fails, the result is null.
     */
    public static Entity entity(Object source) {
        if (source == null) return null;
        if (source instanceof Entity) return (Entity) source;
        for (int i = 0; i < ENTITY_METHODS.length; i++) {
            Entity e = callEntityGetter(source, ENTITY_METHODS[i]);
            if (e != null) return e;
        }
        return null;
    }

    public static EntityLivingBase living(Object source) {
        Entity e = entity(source);
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    public static EntityPlayerMP playerMP(Object source) {
        Entity e = entity(source);
        return e instanceof EntityPlayerMP ? (EntityPlayerMP) e : null;
    }

    /**
     * An entity's own World field takes precedence over any world getter on a wrapper; a null
     * source falls through every step and returns null.
     */
    public static World world(Object source) {
        if (source instanceof World) return (World) source;
        Entity e = entity(source);
        if (e != null) return e.field_70170_p;
        for (int i = 0; i < WORLD_METHODS.length; i++) {
            World w = callWorldGetter(source, WORLD_METHODS[i]);
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Returns null for anything that does not resolve to a living entity, and raises the y
     * coordinate by func_70047_e().
     */
    public static Vec3 eye(Object source) {
        EntityLivingBase living = living(source);
        if (living == null) return null;
        return Vec3.func_72443_a(living.field_70165_t, living.field_70163_u + living.func_70047_e(), living.field_70161_v);
    }

    /**
     * Unlike eye, this never returns null: a non-living source gets the fixed direction (0, 0, 1).
     */
    public static Vec3 look(Object source) {
        EntityLivingBase living = living(source);
        return living == null ? Vec3.func_72443_a(0.0, 0.0, 1.0) : lookFromFacing(living);
    }

    public static EntityLivingBase findLookTarget(Object caster, double range) {
        return findLookTarget(caster, range, 1.25);
    }

    /**
     * The winner is the entity whose aim point lies closest to the segment from the eye to eye
     * plus look times range, but only if that distance is under missDistance. For example, with
     * range 24, an entity 10 blocks ahead and 1 block off the ray scores 1.0 and is picked, while
     * one 1.5 blocks off is ignored.
     */
    public static EntityLivingBase findLookTarget(Object casterObj, double range, double missDistance) {
        EntityLivingBase caster = living(casterObj);
        if (caster == null || caster.field_70170_p == null) return null;
        // Non-positive arguments fall back to 24.0 and 1.25, the same miss distance the
        // two-argument overload uses.
        if (range <= 0.0) range = 24.0;
        if (missDistance <= 0.0) missDistance = 1.25;
        Vec3 eye = Vec3.func_72443_a(caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v);
        Vec3 look = lookFromFacing(caster);
        Vec3 end = eye.func_72441_c(look.field_72450_a * range, look.field_72448_b * range, look.field_72449_c * range);
        AxisAlignedBB box = caster.field_70121_D.func_72314_b(range, range, range);
        List<EntityLivingBase> list = caster.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase best = null;
        // Seeding bestScore with missDistance means only strictly closer entities can win; on a
        // tie the earlier list entry is kept.
        double bestScore = missDistance;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (e == null || e == caster || e.field_70128_L) continue;
            // Aims at a point 0.55 of field_70131_O above the entity's y coordinate, not at its
            // base.
            double dist = distancePointToSegment(e.field_70165_t, e.field_70163_u + e.field_70131_O * 0.55, e.field_70161_v, eye, end);
            if (dist < bestScore) {
                bestScore = dist;
                best = e;
            }
        }
        return best;
    }

    /**
     * Computes look direction from rotationPitch and head yaw (falling back to rotationYaw)
     * instead of EntityLivingBase.getLook.
     */
    private static Vec3 lookFromFacing(EntityLivingBase living) {
        if (living == null) return Vec3.func_72443_a(0.0, 0.0, 1.0);
        // Example: yaw 90 and pitch 0 give dx = -1, dy = 0, dz = 0, which points along negative x.
        double yaw = Math.toRadians(facingYaw(living));
        double pitch = Math.toRadians(clampPitch(living.field_70125_A));
        double pitchCos = Math.cos(pitch);
        double dx = -Math.sin(yaw) * pitchCos;
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * pitchCos;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // For finite angles the length works out to 1, so normalising leaves the vector unchanged;
        // the guard falls back to (0, 0, 1) if the length is near zero.
        if (len < 0.0001) return Vec3.func_72443_a(0.0, 0.0, 1.0);
        return Vec3.func_72443_a(dx / len, dy / len, dz / len);
    }

    private static float facingYaw(EntityLivingBase living) {
        if (living == null) return 0.0f;
        float head = living.field_70759_as;
        // A NaN or infinite head yaw would poison the trig, so the other yaw field is used
        // instead.
        if (!Float.isNaN(head) && !Float.isInfinite(head)) return head;
        return living.field_70177_z;
    }

    /**
     * Example: a pitch of -90 becomes -89, so dy is about 0.9998 and the cos factor keeps a small
     * horizontal part.
     */
    private static double clampPitch(double pitch) {
        if (pitch < -89.0) return -89.0;
        if (pitch > 89.0) return 89.0;
        return pitch;
    }

    private static Entity callEntityGetter(Object source, String name) {
        try {
            // getMethod finds only public no-argument methods; catching Throwable turns any lookup
            // or invocation failure into null, so the caller simply tries the next name.
            Method m = source.getClass().getMethod(name);
            Object value = m.invoke(source);
            return value instanceof Entity ? (Entity) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static World callWorldGetter(Object source, String name) {
        if (source == null) return null;
        try {
            Method m = source.getClass().getMethod(name);
            Object value = m.invoke(source);
            return value instanceof World ? (World) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static double distancePointToSegment(double px, double py, double pz, Vec3 a, Vec3 b) {
        double abx = b.field_72450_a - a.field_72450_a;
        double aby = b.field_72448_b - a.field_72448_b;
        double abz = b.field_72449_c - a.field_72449_c;
        double apx = px - a.field_72450_a;
        double apy = py - a.field_72448_b;
        double apz = pz - a.field_72449_c;
        double ab2 = abx * abx + aby * aby + abz * abz;
        // t is the projection of p onto the segment, clamped to 0..1. Example: a=(0,0,0),
        // b=(10,0,0), p=(4,3,0) gives t=0.4, closest point (4,0,0) and distance 3. A segment
        // shorter than about 0.01 is treated as the point a.
        double t = ab2 <= 0.0001 ? 0.0 : (apx * abx + apy * aby + apz * abz) / ab2;
        if (t < 0.0) t = 0.0;
        if (t > 1.0) t = 1.0;
        double cx = a.field_72450_a + abx * t;
        double cy = a.field_72448_b + aby * t;
        double cz = a.field_72449_c + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
