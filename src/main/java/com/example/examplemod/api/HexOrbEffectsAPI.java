/*
 * Applies instant orb effects around a point and keeps a list of timed burns that a server tick
 * handler drives. scriptVoidPull, scriptVoidPush and scriptAoeDamage share their setup: usable
 * validates the input, inRange queries a cube, and canAffect skips null, dead or caster entities.
 * Each then measures the distance to the entity's mid-height and deals damage through the shared
 * applier. scriptBurn ignites the target, merges into any existing Burn for the same entity, syncs
 * the FX and registers the ticker once. TickHandler counts each burn down, hits on every 20th tick
 * of its age and sends a zero sync when a burn ends.
 */
package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketShadowBurnSync;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexSkillDamageSource;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

/**
 * Orb effects for scripts and NPC skills: void pull/push, shadow burn and area damage.
 *
 * Damage goes through HexDBCBridgeDamageApplier (DBC Body when DBC is loaded). A burn sets the target on fire,
 * shows the Shadow Burn FX on clients and deals damagePerTick once per burn tick (every 20 game ticks).
 */
public final class HexOrbEffectsAPI {

    /**
     * With the default 100-tick burn the age reaches 20, 40, 60, 80 and 100, giving five damage
     * hits.
     */
    private static final int BURN_TICK_INTERVAL = 20;
    private static final int DEFAULT_BURN_TICKS = 100;
    /**
     * Clients within this many blocks of the target receive the Shadow Burn sync packet.
     */
    private static final double SYNC_RANGE = 96.0D;

    private static final HexDBCBridgeDamageApplier DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Active burns with at most one entry per target. scriptBurn and the tick handler synchronize
     * on this list.
     */
    private static final List<Burn> BURNS = new ArrayList<Burn>();
    private static boolean tickerRegistered = false;

    private HexOrbEffectsAPI() {}

    /** Pulls every living entity within radius of (x, y, z) toward it and deals damage to each; returns how many. */
    public static int scriptVoidPull(Object caster, double x, double y, double z, float radius, float force, float damage) {
        World world = HexScriptEntity.world(caster);
        // A client world, a missing world, a non-positive radius or non-finite coordinates make
        // every pull a no-op returning 0.
        if (!usable(world, x, y, z, radius)) return 0;
        EntityLivingBase source = HexScriptEntity.living(caster);
        List<EntityLivingBase> list = inRange(world, x, y, z, radius);
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (!canAffect(source, e)) continue;
            double dx = x - e.field_70165_t;
            // Distance is taken to the entity's mid-height, field_70163_u plus half of
            // field_70131_O, not to its feet.
            double dy = y - (e.field_70163_u + e.field_70131_O * 0.5D);
            double dz = z - e.field_70161_v;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The query box is a cube, so entities in its corners beyond the sphere are skipped
            // here.
            if (d > radius) continue;
            // Entities within 0.35 of the point get no push, which keeps the division by d away
            // from tiny values. They are still damaged and counted.
            if (force > 0F && d > 0.35D) {
                // Dividing by d normalises the offset, so the pull strength falls from full force
                // at the point to 0.35 force at the edge. For example, radius 8, d 4 and force 1
                // give 0.675, with the vertical part halved.
                double s = force * (0.35D + 0.65D * (1.0D - d / radius)) / d;
                e.field_70159_w += dx * s;
                e.field_70181_x += dy * s * 0.5D;
                e.field_70179_y += dz * s;
                e.field_70133_I = true;
            }
            // The count includes entities that were only pushed, and it does not depend on whether
            // deal succeeded.
            if (damage > 0F) DAMAGE.deal(source, e, damage, skillSource(source, "Void Pull"));
            hits++;
        }
        return hits;
    }

    /** Throws every living entity within radius of the caster away from it and deals damage to each; returns how many. */
    public static int scriptVoidPush(Object caster, float radius, float force, float damage) {
        // Push needs a living caster and centres on its mid-height.
        EntityLivingBase source = HexScriptEntity.living(caster);
        if (source == null) return 0;
        World world = source.field_70170_p;
        double x = source.field_70165_t;
        double y = source.field_70163_u + source.field_70131_O * 0.5D;
        double z = source.field_70161_v;
        if (!usable(world, x, y, z, radius)) return 0;
        List<EntityLivingBase> list = inRange(world, x, y, z, radius);
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (!canAffect(source, e)) continue;
            double dx = e.field_70165_t - x;
            double dy = (e.field_70163_u + e.field_70131_O * 0.5D) - y;
            double dz = e.field_70161_v - z;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d > radius) continue;
            if (force > 0F) {
                // The push is horizontal-only in direction, so the offset is normalised by its
                // flat length.
                double flat = Math.sqrt(dx * dx + dz * dz);
                // An entity almost straight above or below the caster has no usable horizontal
                // direction. It is pushed along the caster's facing, taken from its yaw
                // field_70177_z.
                if (flat < 0.01D) {
                    double yaw = Math.toRadians(source.field_70177_z);
                    dx = -Math.sin(yaw);
                    dz = Math.cos(yaw);
                    flat = 1.0D;
                }
                // Same falloff as the pull without dividing by d. At d 0 the full force applies
                // horizontally, plus a lift of 0.35 of it.
                double s = force * (0.35D + 0.65D * (1.0D - d / radius));
                e.field_70159_w += dx / flat * s;
                e.field_70181_x += 0.35D * s;
                e.field_70179_y += dz / flat * s;
                e.field_70133_I = true;
            }
            if (damage > 0F) DAMAGE.deal(source, e, damage, skillSource(source, "Void Burst"));
            hits++;
        }
        return hits;
    }

    /** Sets target burning for durationTicks (non-positive: 100) and deals damagePerTick every burn tick meanwhile. */
    public static void scriptBurn(Object caster, Object target, int durationTicks, float damagePerTick) {
        EntityLivingBase t = HexScriptEntity.living(target);
        // Dead targets and client-side worlds get no burn.
        if (t == null || t.field_70128_L || t.field_70170_p == null || t.field_70170_p.field_72995_K) return;
        int ticks = durationTicks > 0 ? durationTicks : DEFAULT_BURN_TICKS;
        EntityLivingBase source = HexScriptEntity.living(caster);

        // Fire time is the burn length in seconds rounded up: 100 ticks gives 5, 21 ticks gives 2.
        t.func_70015_d((ticks + 19) / 20);
        int left;
        synchronized (BURNS) {
            Burn b = null;
            // Matched by identity, so a second call on the same entity refreshes its Burn instead
            // of stacking another.
            for (int i = 0; i < BURNS.size(); i++) {
                if (BURNS.get(i).target == t) {
                    b = BURNS.get(i);
                    break;
                }
            }
            if (b == null) {
                b = new Burn();
                b.target = t;
                BURNS.add(b);
            }
            // The latest caster and damage replace the old ones. The remaining time keeps the
            // longer value, so 60 left and a new 40 stays at 60.
            b.caster = source;
            b.ticksLeft = Math.max(b.ticksLeft, ticks);
            // Non-positive damage stores 0, which leaves the burn and its FX running while the
            // ticker skips its hits.
            b.damage = damagePerTick > 0F ? damagePerTick : 0F;
            left = b.ticksLeft;
        }
        // Clients get the merged remaining time, sent after the lock is released.
        syncBurn(t, left);
        ensureTicker();
    }

    /** Deals damage to every living entity within radius of (x, y, z) except the caster; returns how many were hurt. */
    public static int scriptAoeDamage(Object caster, double x, double y, double z, float radius, float damage) {
        World world = HexScriptEntity.world(caster);
        // Written as !(damage > 0F) so NaN damage is refused along with zero and negatives.
        if (!usable(world, x, y, z, radius) || !(damage > 0F)) return 0;
        EntityLivingBase source = HexScriptEntity.living(caster);
        List<EntityLivingBase> list = inRange(world, x, y, z, radius);
        int hits = 0;
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (!canAffect(source, e)) continue;
            double dx = e.field_70165_t - x;
            double dy = (e.field_70163_u + e.field_70131_O * 0.5D) - y;
            double dz = e.field_70161_v - z;
            // The radius is widened by half the entity's field_70130_N, e.g. radius 5 and 0.6
            // gives 5.3.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > radius + e.field_70130_N * 0.5D) continue;
            // Unlike pull and push, only entities for which deal returns true are counted.
            if (DAMAGE.deal(source, e, damage, skillSource(source, "Orb Burst"))) hits++;
        }
        return hits;
    }

    private static boolean usable(World world, double x, double y, double z, float radius) {
        // !(radius > 0F) refuses NaN as well as non-positive radii.
        if (world == null || world.field_72995_K || !(radius > 0F)) return false;
        return !(Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z));
    }

    @SuppressWarnings("unchecked")
    private static List<EntityLivingBase> inRange(World world, double x, double y, double z, float radius) {
        // A cube around the point; callers apply the spherical distance check themselves.
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        return world.func_72872_a(EntityLivingBase.class, box);
    }

    private static boolean canAffect(EntityLivingBase caster, EntityLivingBase e) {
        return e != null && e != caster && !e.field_70128_L;
    }

    private static DamageSource skillSource(EntityLivingBase caster, String skill) {
        // With no living caster the damage source is null, and that null is what the applier
        // receives.
        return caster == null ? null : new HexSkillDamageSource("hexorb", caster, skill, "");
    }

    private static void syncBurn(EntityLivingBase t, int ticks) {
        if (HexFracNet.CHANNEL == null || t == null || t.field_70170_p == null) return;
        try {
            // Send failures are swallowed so a burn update never aborts the calling script or the
            // tick.
            HexFracNet.CHANNEL.sendToAllAround(new PacketShadowBurnSync(t.func_145782_y(), Math.max(0, ticks)),
                    new NetworkRegistry.TargetPoint(t.field_71093_bK, t.field_70165_t, t.field_70163_u, t.field_70161_v, SYNC_RANGE));
        } catch (Throwable ignored) {}
    }

    private static void ensureTicker() {
        if (tickerRegistered) return;
        tickerRegistered = true;
        FMLCommonHandler.instance().bus().register(new TickHandler());
    }

    /**
     * Age counts ticks since the Burn was created and is not reset when scriptBurn refreshes it,
     * so the hit rhythm continues across refreshes.
     */
    private static final class Burn {
        EntityLivingBase target;
        EntityLivingBase caster;
        int ticksLeft;
        int age;
        float damage;
    }

    public static final class TickHandler {
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent evt) {
            if (evt.phase != TickEvent.Phase.END) return;
            List<Burn> hit = new ArrayList<Burn>();
            List<Burn> ended = new ArrayList<Burn>();
            synchronized (BURNS) {
                if (BURNS.isEmpty()) return;
                Iterator<Burn> it = BURNS.iterator();
                while (it.hasNext()) {
                    Burn b = it.next();
                    // A target that is gone or has no world is removed and still gets a zero sync
                    // so clients stop the FX.
                    if (b.target == null || b.target.field_70128_L || b.target.field_70170_p == null) {
                        it.remove();
                        ended.add(b);
                        continue;
                    }
                    b.ticksLeft--;
                    b.age++;
                    // The hit check runs before the end check, so the final tick still damages
                    // when its age is a multiple of 20.
                    if (b.damage > 0F && b.age % BURN_TICK_INTERVAL == 0) hit.add(b);
                    if (b.ticksLeft <= 0) {
                        it.remove();
                        ended.add(b);
                    }
                }
            }
            // Damage runs outside the lock, with failures swallowed per burn so the others still
            // land.
            for (int i = 0; i < hit.size(); i++) {
                Burn b = hit.get(i);
                try {
                    DAMAGE.deal(b.caster, b.target, b.damage, skillSource(b.caster, "Shadow Burn"));
                } catch (Throwable ignored) {}
            }
            // A zero count tells nearby clients the burn is over.
            for (int i = 0; i < ended.size(); i++) syncBurn(ended.get(i).target, 0);
        }
    }
}
