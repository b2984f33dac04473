/*
 * Runs a short-lived entity that is either a beam fixed in place or a projectile moving along a
 * unit direction. The server deals damage in tickBeam or tickProjectile, using alongRay and
 * distanceToRay for geometry and applyDamage for every hit. Clients never deal damage: each tick
 * they copy the synced fields back from the data watcher and move a projectile by the same step.
 * Whoever spawns a blast must set the public fields and then call syncToClients, since the watcher
 * holds only what was last put there. The payload from setDragonFistPayload stays on the server
 * and in NBT.
 */
package com.example.examplemod.entity;

import com.example.examplemod.ModConfig;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexSkillDamageSource;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Dragon Fist blast: a beam (shape 1) that hurts everything within beamWidth of its ray every
 * beamDamageInterval ticks, or a projectile (shape 2) that flies until it hits an entity or a
 * block and splashes around the impact. The payload target takes the full damage, anyone else
 * caught takes SPLASH_DAMAGE_MULT of it.
 */
public class EntityHexBlast extends Entity {

    /**
     * Only SHAPE_PROJECTILE is ever tested; any other shape value runs the beam logic.
     */
    private static final int SHAPE_BEAM = 1;
    private static final int SHAPE_PROJECTILE = 2;

    // ===== DataWatcher ids =====
    private static final int WATCH_OWNER = 17;
    /**
     * Together with WATCH_OWNER, ids 17 to 31 each carry one public field. beamDamageInterval has
     * no slot, since only the server reads it.
     */
    private static final int WATCH_SHAPE = 18;
    private static final int WATCH_LIFE = 19;
    private static final int WATCH_RANGE = 20;
    private static final int WATCH_WIDTH = 21;
    private static final int WATCH_COLOR_MODE = 22;
    private static final int WATCH_COLOR = 23;
    private static final int WATCH_COLOR1 = 24;
    private static final int WATCH_COLOR2 = 25;
    private static final int WATCH_COLOR3 = 26;
    private static final int WATCH_DIR_X = 27;
    private static final int WATCH_DIR_Y = 28;
    private static final int WATCH_DIR_Z = 29;
    private static final int WATCH_SPEED = 30;
    private static final int WATCH_RADIUS = 31;

    /**
     * This is the share of the payload damage taken by anyone other than the payload target, both
     * in beam pulses and in projectile splash.
     */
    private static final float SPLASH_DAMAGE_MULT = 0.5F;
    /**
     * A single applier is shared by all blasts, and it is tried first for every hit that has a
     * living owner.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    /**
     * This is an entity id resolved in the world on each use. If it does not resolve to a living
     * entity, nothing is skipped as the owner and the plain fallback source is used.
     */
    public int ownerId = -1;
    public int shape = SHAPE_BEAM;
    /**
     * Ticks before despawn, counted by age, with values below 1 acting as 1. For a beam it also
     * sets how many pulses the damage is split into.
     */
    public int lifeTicks = 20;
    /**
     * For a beam this is its length; for a projectile it is the distance from its start at which
     * it despawns.
     */
    public float beamRange = 16.0F;
    public float beamWidth = 1.0F;
    /**
     * Ticks between beam pulses, clamped to at least 1 wherever it is used.
     */
    public int beamDamageInterval = 2;
    public int colorMode;
    public int color = 0xFFFFFF;
    public int color1 = 0xFFFFFF;
    public int color2 = 0xFFFFFF;
    public int color3 = 0xFFFFFF;
    public float dirX = 0.0F;
    public float dirY = 0.0F;
    public float dirZ = 1.0F;
    /**
     * Projectile travel per tick along the direction, and its hit radius around that path.
     */
    public float speed = 1.0F;
    public float radius = 0.5F;

    /**
     * These are the payload fields set by setDragonFistPayload: the id of the full-damage target,
     * the total damage, and the splash radius used by projectile impacts.
     */
    private int targetId = -1;
    private float damage;
    private float splash;
    /**
     * Ticks lived. It is also the beam pulse clock, so pulses fall on ages 0, interval, 2*interval
     * and so on.
     */
    private int age;
    /**
     * The start point is captured on the first tick from wherever the entity is then. It is saved
     * in NBT, so a reloaded projectile still measures its range from the true start.
     */
    private boolean startSet;
    private double startX;
    private double startY;
    private double startZ;

    public EntityHexBlast(World world) {
        super(world);
        field_70145_X = true;
        field_70158_ak = true;
        func_70105_a(0.5F, 0.5F);
    }

    @Override
    protected void func_70088_a() {
        field_70180_af.func_75682_a(WATCH_OWNER, Integer.valueOf(-1));
        field_70180_af.func_75682_a(WATCH_SHAPE, Integer.valueOf(SHAPE_BEAM));
        field_70180_af.func_75682_a(WATCH_LIFE, Integer.valueOf(20));
        field_70180_af.func_75682_a(WATCH_RANGE, Float.valueOf(16.0F));
        field_70180_af.func_75682_a(WATCH_WIDTH, Float.valueOf(1.0F));
        field_70180_af.func_75682_a(WATCH_COLOR_MODE, Integer.valueOf(0));
        field_70180_af.func_75682_a(WATCH_COLOR, Integer.valueOf(0xFFFFFF));
        field_70180_af.func_75682_a(WATCH_COLOR1, Integer.valueOf(0xFFFFFF));
        field_70180_af.func_75682_a(WATCH_COLOR2, Integer.valueOf(0xFFFFFF));
        field_70180_af.func_75682_a(WATCH_COLOR3, Integer.valueOf(0xFFFFFF));
        field_70180_af.func_75682_a(WATCH_DIR_X, Float.valueOf(0.0F));
        field_70180_af.func_75682_a(WATCH_DIR_Y, Float.valueOf(0.0F));
        field_70180_af.func_75682_a(WATCH_DIR_Z, Float.valueOf(1.0F));
        field_70180_af.func_75682_a(WATCH_SPEED, Float.valueOf(1.0F));
        field_70180_af.func_75682_a(WATCH_RADIUS, Float.valueOf(0.5F));
    }

    /** Puts the public fields into the data watcher, which carries them to the clients. */
    public void syncToClients() {
        field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(ownerId));
        field_70180_af.func_75692_b(WATCH_SHAPE, Integer.valueOf(shape));
        field_70180_af.func_75692_b(WATCH_LIFE, Integer.valueOf(lifeTicks));
        field_70180_af.func_75692_b(WATCH_RANGE, Float.valueOf(beamRange));
        field_70180_af.func_75692_b(WATCH_WIDTH, Float.valueOf(beamWidth));
        field_70180_af.func_75692_b(WATCH_COLOR_MODE, Integer.valueOf(colorMode));
        field_70180_af.func_75692_b(WATCH_COLOR, Integer.valueOf(color));
        field_70180_af.func_75692_b(WATCH_COLOR1, Integer.valueOf(color1));
        field_70180_af.func_75692_b(WATCH_COLOR2, Integer.valueOf(color2));
        field_70180_af.func_75692_b(WATCH_COLOR3, Integer.valueOf(color3));
        field_70180_af.func_75692_b(WATCH_DIR_X, Float.valueOf(dirX));
        field_70180_af.func_75692_b(WATCH_DIR_Y, Float.valueOf(dirY));
        field_70180_af.func_75692_b(WATCH_DIR_Z, Float.valueOf(dirZ));
        field_70180_af.func_75692_b(WATCH_SPEED, Float.valueOf(speed));
        field_70180_af.func_75692_b(WATCH_RADIUS, Float.valueOf(radius));
    }

    /**
     * Runs on the client only and overwrites the public fields every tick, so on a client a direct
     * change to them lasts one tick at most.
     */
    private void readFromWatcher() {
        ownerId = field_70180_af.func_75679_c(WATCH_OWNER);
        shape = field_70180_af.func_75679_c(WATCH_SHAPE);
        lifeTicks = field_70180_af.func_75679_c(WATCH_LIFE);
        beamRange = field_70180_af.func_111145_d(WATCH_RANGE);
        beamWidth = field_70180_af.func_111145_d(WATCH_WIDTH);
        colorMode = field_70180_af.func_75679_c(WATCH_COLOR_MODE);
        color = field_70180_af.func_75679_c(WATCH_COLOR);
        color1 = field_70180_af.func_75679_c(WATCH_COLOR1);
        color2 = field_70180_af.func_75679_c(WATCH_COLOR2);
        color3 = field_70180_af.func_75679_c(WATCH_COLOR3);
        dirX = field_70180_af.func_111145_d(WATCH_DIR_X);
        dirY = field_70180_af.func_111145_d(WATCH_DIR_Y);
        dirZ = field_70180_af.func_111145_d(WATCH_DIR_Z);
        speed = field_70180_af.func_111145_d(WATCH_SPEED);
        radius = field_70180_af.func_111145_d(WATCH_RADIUS);
    }

    /**
     * Normalises the vector, and anything shorter than 0.0001 falls back to (0, 0, 1). The angles
     * follow from the unit vector: (1, 0, 0) gives field_70177_z = 90 and field_70125_A = 0, while
     * (0, 1, 0) gives field_70125_A = -90.
     */
    public void setDirection(float x, float y, float z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 0.0001D) {
            dirX = 0.0F;
            dirY = 0.0F;
            dirZ = 1.0F;
        } else {
            dirX = (float) (x / len);
            dirY = (float) (y / len);
            dirZ = (float) (z / len);
        }
        field_70177_z = (float) (Math.atan2(dirX, dirZ) * 180.0D / Math.PI);
        field_70125_A = (float) (-Math.atan2(dirY, Math.sqrt(dirX * dirX + dirZ * dirZ)) * 180.0D / Math.PI);
    }

    /**
     * A null target stores -1, so no entity gets full damage as the payload target; negative
     * damage or splash is clamped to 0.
     */
    public void setDragonFistPayload(EntityLivingBase target, float damage, float splash) {
        this.targetId = target == null ? -1 : target.func_145782_y();
        this.damage = Math.max(0.0F, damage);
        this.splash = Math.max(0.0F, splash);
    }

    /**
     * Both values stay at 0.05 or more, so a projectile always advances and always has a hit
     * radius.
     */
    public void setProjectileParams(float speed, float radius) {
        this.speed = Math.max(0.05F, speed);
        this.radius = Math.max(0.05F, radius);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        if (!startSet) {
            startX = field_70165_t;
            startY = field_70163_u;
            startZ = field_70161_v;
            startSet = true;
        }

        // The client mirrors the server's values and, for a projectile, moves by direction times
        // speed, the same step the server takes when nothing is hit.
        if (field_70170_p.field_72995_K) {
            readFromWatcher();
            if (shape == SHAPE_PROJECTILE) {
                func_70107_b(field_70165_t + dirX * speed, field_70163_u + dirY * speed, field_70161_v + dirZ * speed);
            }
        } else if (shape == SHAPE_PROJECTILE) {
            tickProjectile();
        } else {
            tickBeam();
        }

        // The age check runs on both sides after the tick's work. A blast with lifeTicks 20
        // handles ages 0 to 19 and is removed on its twentieth tick.
        age++;
        if (age >= Math.max(1, lifeTicks)) {
            func_70106_y();
        }
    }

    // ===== Beam =====
    private void tickBeam() {
        int interval = Math.max(1, beamDamageInterval);
        if (age % interval != 0) {
            return;
        }
        // The pulse count is the life divided by the interval, rounded up, so the payload target
        // receives the full damage in total. For example, life 20, interval 2 and damage 30 give
        // 10 pulses of 3 at ages 0, 2, ..., 18.
        int pulses = Math.max(1, (Math.max(1, lifeTicks) + interval - 1) / interval);
        float pulseDamage = damage / pulses;
        if (pulseDamage <= 0.0F) {
            return;
        }

        // The box covers the beam segment widened by beamWidth plus one on every side. It only
        // narrows the search; the exact test is distanceToRay below.
        double ex = field_70165_t + dirX * beamRange;
        double ey = field_70163_u + dirY * beamRange;
        double ez = field_70161_v + dirZ * beamRange;
        double grow = beamWidth + 1.0D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(field_70165_t, ex) - grow, Math.min(field_70163_u, ey) - grow, Math.min(field_70161_v, ez) - grow,
                Math.max(field_70165_t, ex) + grow, Math.max(field_70163_u, ey) + grow, Math.max(field_70161_v, ez) + grow);
        List list = field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = getOwnerLiving();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == owner || e.field_70128_L) {
                continue;
            }
            // An entity is touched when the nearest point of the segment is within beamWidth plus
            // half of its field_70130_N from the test point that alongRay uses.
            double reach = beamWidth + e.field_70130_N * 0.5D;
            if (distanceToRay(e, field_70165_t, field_70163_u, field_70161_v, beamRange) > reach) {
                continue;
            }
            // The payload target takes the whole pulse, and everyone else takes SPLASH_DAMAGE_MULT
            // of it. The owner and entities with field_70128_L set were skipped above.
            applyDamage(e, e.func_145782_y() == targetId ? pulseDamage : pulseDamage * SPLASH_DAMAGE_MULT);
        }
    }

    // ===== Projectile =====
    private void tickProjectile() {
        double sx = field_70165_t;
        double sy = field_70163_u;
        double sz = field_70161_v;
        double step = speed;

        Vec3 from = Vec3.func_72443_a(sx, sy, sz);
        Vec3 to = Vec3.func_72443_a(sx + dirX * step, sy + dirY * step, sz + dirZ * step);
        // Blocks are traced first. A block hit shortens this tick's step to the distance to that
        // point, so entities behind the block cannot be hit.
        MovingObjectPosition blockHit = field_70170_p.func_72933_a(from, to);
        if (blockHit != null && blockHit.field_72307_f != null) {
            step = from.func_72438_d(blockHit.field_72307_f);
        }

        EntityLivingBase hit = findFirstHit(sx, sy, sz, step);
        // An entity found within the possibly shortened step wins over the block, since it lies in
        // front of it.
        if (hit != null) {
            impact(hit.field_70165_t, hit.field_70163_u + hit.field_70131_O * 0.5D, hit.field_70161_v, hit);
            return;
        }
        if (blockHit != null && blockHit.field_72307_f != null) {
            impact(blockHit.field_72307_f.field_72450_a, blockHit.field_72307_f.field_72448_b, blockHit.field_72307_f.field_72449_c, null);
            return;
        }

        // When nothing is hit, the projectile advances the full step and despawns once its
        // straight-line distance from the start reaches beamRange.
        func_70107_b(sx + dirX * step, sy + dirY * step, sz + dirZ * step);
        double dx = field_70165_t - startX;
        double dy = field_70163_u - startY;
        double dz = field_70161_v - startZ;
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) >= beamRange) {
            func_70106_y();
        }
    }

    /** The living entity (not the owner) nearest along this tick's flight that comes within radius of it. */
    private EntityLivingBase findFirstHit(double sx, double sy, double sz, double step) {
        double ex = sx + dirX * step;
        double ey = sy + dirY * step;
        double ez = sz + dirZ * step;
        double grow = radius + 1.0D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                Math.min(sx, ex) - grow, Math.min(sy, ey) - grow, Math.min(sz, ez) - grow,
                Math.max(sx, ex) + grow, Math.max(sy, ey) + grow, Math.max(sz, ez) + grow);
        List list = field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = getOwnerLiving();
        EntityLivingBase best = null;
        double bestAlong = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == owner || e.field_70128_L) {
                continue;
            }
            if (distanceToRay(e, sx, sy, sz, step) > radius + e.field_70130_N * 0.5D) {
                continue;
            }
            double along = alongRay(e, sx, sy, sz, step);
            // The smallest projection along the path wins, and on an exact tie the payload target
            // is preferred. Entities level with or behind the start project to 0.
            if (along < bestAlong || (along == bestAlong && e.func_145782_y() == targetId)) {
                bestAlong = along;
                best = e;
            }
        }
        return best;
    }

    private void impact(double x, double y, double z, EntityLivingBase direct) {
        // The blast moves to the impact point first, and the direct entity takes the full damage.
        func_70107_b(x, y, z);
        if (direct != null) {
            applyDamage(direct, damage);
        }
        // Here splash is a radius. Anyone whose test point lies within splash plus half their
        // field_70130_N of the impact takes SPLASH_DAMAGE_MULT of the damage. The owner and the
        // direct entity are skipped, so nobody is hit twice.
        if (splash > 0.0F) {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - splash - 1.0D, y - splash - 1.0D, z - splash - 1.0D,
                    x + splash + 1.0D, y + splash + 1.0D, z + splash + 1.0D);
            List list = field_70170_p.func_72872_a(EntityLivingBase.class, box);
            EntityLivingBase owner = getOwnerLiving();
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (!(o instanceof EntityLivingBase)) {
                    continue;
                }
                EntityLivingBase e = (EntityLivingBase) o;
                if (e == owner || e == direct || e.field_70128_L) {
                    continue;
                }
                double dx = e.field_70165_t - x;
                double dy = e.field_70163_u + e.field_70131_O * 0.5D - y;
                double dz = e.field_70161_v - z;
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) > splash + e.field_70130_N * 0.5D) {
                    continue;
                }
                applyDamage(e, damage * SPLASH_DAMAGE_MULT);
            }
        }
        // A failing sound call is ignored, so the entity is still removed below.
        try {
            field_70170_p.func_72908_a(x, y, z, "random.explode", 0.7F, 1.3F);
        } catch (Throwable ignored) {
        }
        func_70106_y();
    }

    // ===== Geometry =====
    private double alongRay(EntityLivingBase e, double sx, double sy, double sz, double length) {
        // Projects the entity's point, its position raised by half of field_70131_O, onto the
        // direction and clamps the result to 0 through length. The result is a distance only while
        // the direction is a unit vector, as setDirection leaves it.
        double px = e.field_70165_t - sx;
        double py = e.field_70163_u + e.field_70131_O * 0.5D - sy;
        double pz = e.field_70161_v - sz;
        double t = px * dirX + py * dirY + pz * dirZ;
        if (t < 0.0D) return 0.0D;
        return Math.min(length, t);
    }

    private double distanceToRay(EntityLivingBase e, double sx, double sy, double sz, double length) {
        // Gives the distance from that point to the nearest point of the segment. With start (0,
        // 0, 0), direction (0, 0, 1), length 16 and point (3, 0, 20), t clamps to 16, the nearest
        // point is (0, 0, 16), and the distance is 5.
        double t = alongRay(e, sx, sy, sz, length);
        double dx = e.field_70165_t - (sx + dirX * t);
        double dy = e.field_70163_u + e.field_70131_O * 0.5D - (sy + dirY * t);
        double dz = e.field_70161_v - (sz + dirZ * t);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ===== Damage =====
    private EntityLivingBase getOwnerLiving() {
        // The owner is resolved fresh on each call, so a missing world or an id with no living
        // entity gives null.
        Entity entity = field_70170_p == null ? null : field_70170_p.func_73045_a(ownerId);
        return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
    }

    private void applyDamage(EntityLivingBase target, float amount) {
        if (target == null || amount <= 0.0F) {
            return;
        }
        EntityLivingBase owner = getOwnerLiving();
        // When both owner and target are EntityPlayer, damage is scaled by the product of the two
        // config multipliers, floored at 0. A product of 0 skips the hit entirely.
        if (owner instanceof EntityPlayer && target instanceof EntityPlayer) {
            float mult = ModConfig.dragonFistPlayerDamageMultiplier * ModConfig.dragonFistBlastPlayerDamageMultiplier;
            amount *= Math.max(0.0F, mult);
            if (amount <= 0.0F) {
                return;
            }
        }

        // Beam pulses come faster than the hurt cooldown.
        target.field_70172_ad = 0;
        // Without an owner the stock DamageSource.field_76376_m is used; otherwise a
        // HexSkillDamageSource naming the owner is used.
        DamageSource src = owner == null
                ? DamageSource.field_76376_m
                : new HexSkillDamageSource("dragonfist", owner, "Dragon Fist", "Blast");
        boolean damageDone = false;
        // The shared applier is tried only when there is an owner, and any normal return counts as
        // done. If it throws, or there is no owner, the target's own method deals the damage with
        // the same source.
        if (owner != null) {
            try {
                DBC_DAMAGE.deal(owner, target, amount, src);
                damageDone = true;
            } catch (Throwable ignored) {
            }
        }
        if (!damageDone) {
            target.func_70097_a(src, amount);
        }
    }

    // ===== NBT =====
    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
        // Keys absent from the tag read as 0 or false, as NBTTagCompound returns for missing
        // entries.
        ownerId = nbt.func_74762_e("Owner");
        shape = nbt.func_74762_e("Shape");
        lifeTicks = nbt.func_74762_e("Life");
        beamRange = nbt.func_74760_g("Range");
        beamWidth = nbt.func_74760_g("Width");
        beamDamageInterval = nbt.func_74762_e("Interval");
        colorMode = nbt.func_74762_e("ColorMode");
        color = nbt.func_74762_e("Color");
        color1 = nbt.func_74762_e("Color1");
        color2 = nbt.func_74762_e("Color2");
        color3 = nbt.func_74762_e("Color3");
        // The direction goes through setDirection, so it is renormalised and both angles are
        // recomputed.
        setDirection(nbt.func_74760_g("DirX"), nbt.func_74760_g("DirY"), nbt.func_74760_g("DirZ"));
        speed = nbt.func_74760_g("Speed");
        radius = nbt.func_74760_g("Radius");
        targetId = nbt.func_74762_e("Target");
        damage = nbt.func_74760_g("Damage");
        splash = nbt.func_74760_g("Splash");
        age = nbt.func_74762_e("Age");
        startSet = nbt.func_74767_n("StartSet");
        startX = nbt.func_74769_h("StartX");
        startY = nbt.func_74769_h("StartY");
        startZ = nbt.func_74769_h("StartZ");
        // Pushes the loaded values into the watcher so clients see them on their next
        // readFromWatcher.
        syncToClients();
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
        // Writes every field the load method reads, under the same keys, so any new field has to
        // be added to both methods.
        nbt.func_74768_a("Owner", ownerId);
        nbt.func_74768_a("Shape", shape);
        nbt.func_74768_a("Life", lifeTicks);
        nbt.func_74776_a("Range", beamRange);
        nbt.func_74776_a("Width", beamWidth);
        nbt.func_74768_a("Interval", beamDamageInterval);
        nbt.func_74768_a("ColorMode", colorMode);
        nbt.func_74768_a("Color", color);
        nbt.func_74768_a("Color1", color1);
        nbt.func_74768_a("Color2", color2);
        nbt.func_74768_a("Color3", color3);
        nbt.func_74776_a("DirX", dirX);
        nbt.func_74776_a("DirY", dirY);
        nbt.func_74776_a("DirZ", dirZ);
        nbt.func_74776_a("Speed", speed);
        nbt.func_74776_a("Radius", radius);
        nbt.func_74768_a("Target", targetId);
        nbt.func_74776_a("Damage", damage);
        nbt.func_74776_a("Splash", splash);
        nbt.func_74768_a("Age", age);
        nbt.func_74757_a("StartSet", startSet);
        nbt.func_74780_a("StartX", startX);
        nbt.func_74780_a("StartY", startY);
        nbt.func_74780_a("StartZ", startZ);
    }
}
