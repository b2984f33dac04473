/*
 * Runs a server-side dragon strike that a caster launches at a target, or, in summon mode, keeps
 * the dragon circling its owner. Each server tick branches on the synced attack method: normal
 * sweeps a line and hits everything on it, rush drags the target along an arc, loop freezes the
 * target and circles before a dive barrage, and blast lunges through the target and then spawns a
 * beam from the owner. Synced data-watcher values hold owner, target, mode, life, colours, damage,
 * scale and method, while age, hitCount and nextHitTick pace the hits. A position ring buffer
 * feeds trail sampling. An optional owner form hides the player and moves them behind the dragon.
 */
package com.example.examplemod.entity;

import com.example.examplemod.ModConfig;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexSkillDamageSource;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class EntityHexDragon extends Entity {

    // ===== Modes =====
    public static final byte MODE_FIST_FX = 0;
    /**
     * Only MODE_FIST_FX runs the attack logic; the tick sends every other mode value, not just
     * MODE_SUMMON, to the summon orbit.
     */
    public static final byte MODE_SUMMON = 1;

    /**
     * Attack method ids run from 0 to 3. setAttackMethod turns any byte outside that range into
     * ATTACK_NORMAL, and tickFistFxServer also falls through to the normal attack for any value it
     * does not match.
     */
    public static final byte ATTACK_NORMAL = 0;
    public static final byte ATTACK_RUSH = 1;
    public static final byte ATTACK_LOOP = 2;
    public static final byte ATTACK_BLAST = 3;

    // ===== DataWatcher ids =====
    private static final int WATCH_OWNER = 20;
    /**
     * Data-watcher slots 20 to 28 are registered with default values in func_70088_a. Each id must
     * stay unique among the entity's watched values, because the getters read back by id with a
     * fixed type: int, byte or float.
     */
    private static final int WATCH_TARGET = 21;
    private static final int WATCH_MODE = 22;
    private static final int WATCH_LIFE = 23;
    private static final int WATCH_C0 = 24;
    private static final int WATCH_C1 = 25;
    private static final int WATCH_DAMAGE = 26;
    private static final int WATCH_SCALE = 27;
    private static final int WATCH_ATTACK = 28;

    // ===== NBT =====
    private static final String ACTIVE_DRAGON_ID_KEY = "HexDragonFistActiveEntityId";

    // ===== Fields =====
    private static final int    PATH_HISTORY = 80;
    /**
     * Lifetimes are counted in ticks of age. Once age reaches the life, the entity removes itself,
     * unless getEffectiveLife caps it lower first. Normal hits start at age 5 and repeat every 2
     * ticks, so 10 hits in a row end at age 23 when every scan connects.
     */
    private static final int    FX_LIFETIME = 118;
    private static final int    RUSH_FX_LIFETIME = 86;
    private static final int    LOOP_FX_LIFETIME = 132;
    private static final int    BLAST_FX_LIFETIME = 46;
    private static final int    FX_HIT_START_TICK = 5;
    private static final int    FX_HIT_INTERVAL = 2;
    private static final int    FX_MAX_HITS = 10;
    /**
     * Hit caps per method. The final hit is the one taken when hitCount equals the cap minus one:
     * for example, the 22nd rush hit is taken at hitCount 21.
     */
    private static final int    RUSH_MAX_HITS = 22;
    private static final int    LOOP_MAX_HITS = 42;
    private static final int    BLAST_MAX_HITS = 5;
    /**
     * Every multiplier scales getDamage(). With the default 260, a normal hit deals 46.8, the
     * final normal or rush hit deals 221, and a rush hit deals 28.6, before any player multiplier.
     */
    private static final float  FX_HIT_DAMAGE_MULT = 0.18F;
    private static final float  FX_FINAL_HIT_DAMAGE_MULT = 0.85F;
    private static final float  RUSH_HIT_DAMAGE_MULT = 0.110F;
    /**
     * A zero multiplier makes applyDamageToEntity return before it deals anything, so such hits
     * only move the target and play sounds.
     */
    private static final float  LOOP_HIT_DAMAGE_MULT = 0.000F;
    private static final float  LOOP_BURST_HIT_DAMAGE_MULT = 0.220F;
    private static final float  LOOP_FINAL_HIT_DAMAGE_MULT = 1.550F;
    /**
     * Loop timeline by age: takeoff runs from 0 to 23, circling from 24 to 83 and the dive from 84
     * on. Hits are only scanned from age 92, unless the barrage has already started.
     */
    private static final int    LOOP_TAKEOFF_END_TICK = 24;
    private static final int    LOOP_DIVE_START_TICK = 84;
    private static final int    LOOP_DAMAGE_START_TICK = 92;
    private static final float  BLAST_HIT_DAMAGE_MULT = 0.000F;
    private static final float  BLAST_LUNGE_HIT_DAMAGE_MULT = 0.480F;
    private static final float  BLAST_LUNGE_FINAL_DAMAGE_MULT = 1.050F;
    private static final float  BLAST_DAMAGE_MULT = 2.65F;
    /**
     * The lunge lasts while age is at most 18. When it starts at age 0, its five hits land at ages
     * 2, 5, 8, 11 and 14. The finisher follows on the first tick after age 18.
     */
    private static final int    BLAST_LUNGE_TICKS = 18;
    private static final int    BLAST_LUNGE_HITS = 5;
    private static final int    BLAST_LUNGE_HIT_INTERVAL = 3;
    /**
     * These offsets place the dragon's lunge end point, and the owner for the finisher, relative
     * to the target, in blocks along the lunge direction, to its side and upward.
     */
    private static final double BLAST_LUNGE_DISTANCE_PAST_TARGET = 5.8D;
    private static final double BLAST_REPOSITION_BACK = 3.6D;
    private static final double BLAST_REPOSITION_SIDE = 1.85D;
    private static final double BLAST_REPOSITION_UP = 0.15D;
    private static final float  BLAST_PROJECTILE_SPEED = 2.35F;
    private static final float  BLAST_PROJECTILE_RADIUS = 0.78F;
    private static final float  BLAST_PROJECTILE_SPLASH = 2.25F;
    private static final int    BLAST_PROJECTILE_LIFE = 30;
    /**
     * The beam's range is the distance from owner to target plus BLAST_BEAM_EXTRA_RANGE, and never
     * less than 8. A target 10 blocks away gives a range of 14.
     */
    private static final int    BLAST_BEAM_LIFE = 20;
    private static final float  BLAST_BEAM_WIDTH = 1.05F;
    private static final float  BLAST_BEAM_EXTRA_RANGE = 4.00F;
    /**
     * setScale stores these values, and every hit radius and line radius is multiplied by them.
     * For example, the rush radius is 2.65 × 1.72 ≈ 4.56 blocks.
     */
    private static final float  FX_SCALE = 1.72F;
    private static final float  SUMMON_SCALE = 1.38F;

    /**
     * DEFAULT_FX_SPEED is the per-tick step of the normal attack only. The other methods use the
     * fixed speeds in speedForMethod.
     */
    private static final float  DEFAULT_FX_SPEED = 1.04F;
    private static final float  DEFAULT_HIT_RADIUS = 3.25F;
    /**
     * The line radius is scaled by the dragon scale, so at 1.72 it is about 2.96 blocks. The lead
     * and trail extend the swept segment in front of the current position and behind the previous
     * one.
     */
    private static final double NORMAL_LINE_HIT_RADIUS = 1.72D;
    private static final double NORMAL_LINE_HIT_LEAD = 2.45D;
    private static final double NORMAL_LINE_HIT_TRAIL = 3.65D;
    /**
     * carryNormalTarget pulls a struck target toward a point 0.75 blocks ahead of the dragon. Each
     * tick it adds 13.5% of the gap to the target's motion, and less for secondary targets and on
     * the final hit.
     */
    private static final double NORMAL_TARGET_CARRY_FORWARD = 0.75D;
    private static final double NORMAL_TARGET_CARRY_PULL = 0.135D;
    private static final float  NORMAL_LINE_EXTRA_DAMAGE_MULT = 0.58F;
    private static final float  RUSH_HIT_RADIUS = 2.65F;
    /**
     * Rush contact can't register before age 7, because setAttackMethod raises nextHitTick to at
     * least this value.
     */
    private static final int    RUSH_HIT_START_TICK = 7;
    /**
     * After contact the rush target travels up to 4.35 blocks along the drag direction, rises by
     * up to 1.15 at mid-pass, and gets 62% of its remaining gap added to its motion each control
     * tick.
     */
    private static final double RUSH_DRAG_DISTANCE = 4.35D;
    private static final double RUSH_DRAG_LIFT = 1.15D;
    private static final double RUSH_DRAG_PULL = 0.620D;
    /**
     * Relative to the target's start point, the rushing dragon begins 1.85 blocks behind along the
     * drag direction and ends 1.25 ahead within four ticks, so it visibly passes through the
     * target.
     */
    private static final double RUSH_DRAGON_START_BACK = 1.85D;
    private static final double RUSH_DRAGON_END_LEAD = 1.25D;
    /**
     * One damage applier is shared by every dragon instance. Its deal calls are wrapped in try
     * blocks, and any failure falls back to a direct attack.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    /**
     * These three parallel arrays form a ring buffer of recent positions. pathHead indexes the
     * newest sample and moves forward one slot per tick.
     */
    private final double[] pathX = new double[PATH_HISTORY];
    private final double[] pathY = new double[PATH_HISTORY];
    private final double[] pathZ = new double[PATH_HISTORY];
    /**
     * age counts the ticks the server logic has run and drives every timeline here. hitCount
     * counts hit volleys, not entities struck, and nextHitTick is the earliest age at which the
     * next hit scan may run.
     */
    private int age;
    private int pathHead;
    private boolean pathReady;
    private int hitCount;
    private int nextHitTick = FX_HIT_START_TICK;
    /**
     * The facing is kept as a unit vector and starts at +Z. setDirection keeps it normalised on
     * the server, and rebuildDirectionFromRotation recomputes it from the synced angles on the
     * client.
     */
    private float dirX = 0F;
    private float dirY = 0F;
    private float dirZ = 1F;
    private float speed = DEFAULT_FX_SPEED;
    /**
     * lastStableYaw is reused when the direction is nearly vertical, where atan2 of a near-zero
     * horizontal part would give a jumpy yaw.
     */
    private float lastStableYaw;
    /**
     * Owner form state: whether the caster requested it, whether it is currently applied, the
     * owner's invisibility before it started, and the last spot where the owner's box did not
     * collide.
     */
    private boolean ownerDragonFormEnabled;
    private boolean ownerDragonFormStarted;
    private boolean ownerWasInvisible;
    private double ownerLastSafeX;
    private double ownerLastSafeY;
    private double ownerLastSafeZ;
    /**
     * The loop captures the target's position once and then pins the target there. loopDiveDir is
     * the direction from the dragon to that point, and the barrage swings along it.
     */
    private boolean loopFrozenStarted;
    private double loopTargetX;
    private double loopTargetY;
    private double loopTargetZ;
    private boolean loopBarrageStarted;
    private int loopBarrageStartTick;
    private double loopDiveDirX;
    private double loopDiveDirY;
    private double loopDiveDirZ;
    /**
     * blastDone makes the finisher fire only once. The tick after it fires, the entity removes
     * itself if it is still alive.
     */
    private boolean blastDone;

    /**
     * The rush drag is anchored at the target's position at first contact. rushContactTick is the
     * age of that contact, and progress through the pass is measured from it.
     */
    private boolean rushContactStarted;
    private boolean rushDragStarted;
    private int rushContactTick;
    private double rushDragStartX;
    private double rushDragStartY;
    private double rushDragStartZ;
    private double rushDragDirX;
    private double rushDragDirZ;
    private double rushDragSideX;
    private double rushDragSideZ;

    /**
     * The blast lunge flies a fixed lane from the dragon's position at start to a point beyond the
     * target. The lunge direction is reused by the finisher's knockback and by the owner
     * placement.
     */
    private boolean blastLungeStarted;
    private boolean blastLungeHitDone;
    private int blastLungeHitsDone;
    private int nextBlastLungeHitTick;
    private double blastStartX;
    private double blastStartY;
    private double blastStartZ;
    private double blastEndX;
    private double blastEndY;
    private double blastEndZ;
    private double blastLungeDirX;
    private double blastLungeDirY;
    private double blastLungeDirZ;

    /**
     * SafePos is an immutable point returned by the collision probes; null means no free spot was
     * found.
     */
    private static final class SafePos {
        final double x;
        final double y;
        final double z;

        SafePos(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * activeOwnerBound is set only after bindActiveOwner writes this id into the owner's data, so
     * clearActiveOwnerIfMatching never touches a record this dragon never wrote.
     */
    private boolean activeOwnerBound;

    /**
     * Удаляет активного кулака-дракона, привязанного к кастеру.
     */
    public static void killActiveForOwner(EntityLivingBase owner) {
        // This method checks the same three guards as bindActiveOwner: the optimisation flag, the
        // server side, and a positive cap. Only one id is stored per caster, so any positive cap
        // behaves the same way.
        if (!ModConfig.dragonFistServerOptimization) {
            return;
        }
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) {
            return;
        }
        if (ModConfig.dragonFistMaxActivePerCaster <= 0) {
            return;
        }
        try {
            NBTTagCompound data = owner.getEntityData();
            if (data == null || !data.func_74764_b(ACTIVE_DRAGON_ID_KEY)) {
                return;
            }
            int oldId = data.func_74762_e(ACTIVE_DRAGON_ID_KEY);
            // The key is removed before the lookup, so a stale id whose entity is already gone
            // still leaves the caster with no record.
            data.func_82580_o(ACTIVE_DRAGON_ID_KEY);
            Entity entity = owner.field_70170_p.func_73045_a(oldId);
            // The type check keeps a reused id that now belongs to some other entity from being
            // removed.
            if (entity instanceof EntityHexDragon && !entity.field_70128_L) {
                entity.func_70106_y();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * bindActiveOwner reads the owner from the watcher, so it must be called after setOwner. It
     * replaces the caster's record with this entity's id and removes the dragon the record pointed
     * to before.
     */
    public void bindActiveOwner() {
        if (!ModConfig.dragonFistServerOptimization) {
            return;
        }
        if (field_70170_p == null || field_70170_p.field_72995_K) {
            return;
        }
        if (ModConfig.dragonFistMaxActivePerCaster <= 0) {
            return;
        }
        EntityLivingBase owner = getOwnerLiving();
        if (owner == null) {
            return;
        }
        try {
            NBTTagCompound data = owner.getEntityData();
            if (data == null) {
                return;
            }
            // A missing key reads as 0, which the oldId > 0 test skips. A record that already
            // holds this entity's own id is simply rewritten.
            int oldId = data.func_74762_e(ACTIVE_DRAGON_ID_KEY);
            if (oldId > 0 && oldId != func_145782_y()) {
                Entity entity = owner.field_70170_p.func_73045_a(oldId);
                if (entity instanceof EntityHexDragon && entity != this && !entity.field_70128_L) {
                    entity.func_70106_y();
                }
            }
            data.func_74768_a(ACTIVE_DRAGON_ID_KEY, func_145782_y());
            activeOwnerBound = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * clearActiveOwnerIfMatching removes the caster's record only while it still holds this
     * entity's id. When an older dragon dies after a newer one has been bound, the newer record
     * stays in place.
     */
    private void clearActiveOwnerIfMatching() {
        if (!activeOwnerBound) {
            return;
        }
        if (field_70170_p == null || field_70170_p.field_72995_K) {
            return;
        }
        EntityLivingBase owner = getOwnerLiving();
        if (owner == null) {
            return;
        }
        try {
            NBTTagCompound data = owner.getEntityData();
            if (data != null && data.func_74762_e(ACTIVE_DRAGON_ID_KEY) == func_145782_y()) {
                data.func_82580_o(ACTIVE_DRAGON_ID_KEY);
            }
        } catch (Throwable ignored) {
        }
    }

    public EntityHexDragon(World world) {
        // The superclass constructor runs before this class's field initializers, so the path
        // arrays are still null during it. That is why func_70107_b and the path helpers check
        // isPathReady.
        super(world);
        field_70145_X = true;
        field_70158_ak = false;
        func_70105_a(1.2F, 1.2F);
    }

    /**
     * Spawn-time setup: summon mode gets 180 ticks, scale 1.38 and zero damage, and fist mode gets
     * 118 ticks, scale 1.72 and 260 damage. Calling setAttackMethod later replaces the life with
     * that method's lifetime.
     */
    public EntityHexDragon(World world, EntityLivingBase owner, EntityLivingBase target, byte mode) {
        this(world);
        setOwner(owner);
        setTarget(target);
        setMode(mode);
        setLife(mode == MODE_SUMMON ? 180 : FX_LIFETIME);
        setScale(mode == MODE_SUMMON ? SUMMON_SCALE : FX_SCALE);
        setColors(0xF2B322, 0xFFF0A8);
        setDamage(mode == MODE_SUMMON ? 0F : 260F);

        if (owner != null) {
            // The dragon starts 1.2 blocks ahead of the owner in the horizontal look direction, at
            // 75% of the owner's func_70047_e height. The trail is then filled with this point, so
            // it does not stretch back to the origin.
            Vec3 look = owner.func_70040_Z();
            setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            func_70107_b(
                    owner.field_70165_t + dirX * 1.2D,
                    owner.field_70163_u + owner.func_70047_e() * 0.75D,
                    owner.field_70161_v + dirZ * 1.2D
            );
            fillPath(field_70165_t, field_70163_u, field_70161_v);
        }
    }

    @Override
    protected void func_70088_a() {
        // These defaults apply until the constructor's setters run. Owner and target use -1, which
        // the lookups turn into null, and the scale default is 1.0, not a mode scale.
        field_70180_af.func_75682_a(WATCH_OWNER, Integer.valueOf(-1));
        field_70180_af.func_75682_a(WATCH_TARGET, Integer.valueOf(-1));
        field_70180_af.func_75682_a(WATCH_MODE, Byte.valueOf(MODE_FIST_FX));
        field_70180_af.func_75682_a(WATCH_LIFE, Integer.valueOf(FX_LIFETIME));
        field_70180_af.func_75682_a(WATCH_C0, Integer.valueOf(0xF2B322));
        field_70180_af.func_75682_a(WATCH_C1, Integer.valueOf(0xFFF0A8));
        field_70180_af.func_75682_a(WATCH_DAMAGE, Float.valueOf(260F));
        field_70180_af.func_75682_a(WATCH_SCALE, Float.valueOf(1.0F));
        field_70180_af.func_75682_a(WATCH_ATTACK, Byte.valueOf(ATTACK_NORMAL));
    }

    public void setOwner(EntityLivingBase owner) {
        // A null owner is stored as -1. The ids are resolved again through a world lookup on every
        // get, so a removed or unloaded owner makes the getters return null.
        field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(owner == null ? -1 : owner.func_145782_y()));
    }

    public int getOwnerId() {
        return field_70180_af.func_75679_c(WATCH_OWNER);
    }

    /**
     * getOwnerLiving is called many times per tick, and each call is a fresh world lookup. It
     * returns null when the id is unknown or the entity is not living.
     */
    public EntityLivingBase getOwnerLiving() {
        Entity entity = field_70170_p == null ? null : field_70170_p.func_73045_a(getOwnerId());
        return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
    }

    public EntityPlayer getOwnerPlayer() {
        Entity entity = field_70170_p == null ? null : field_70170_p.func_73045_a(getOwnerId());
        return entity instanceof EntityPlayer ? (EntityPlayer) entity : null;
    }

    public void setTarget(EntityLivingBase target) {
        field_70180_af.func_75692_b(WATCH_TARGET, Integer.valueOf(target == null ? -1 : target.func_145782_y()));
    }

    public int getTargetId() {
        return field_70180_af.func_75679_c(WATCH_TARGET);
    }

    public EntityLivingBase getTargetLiving() {
        Entity entity = field_70170_p == null ? null : field_70170_p.func_73045_a(getTargetId());
        return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
    }

    public void setMode(byte mode) {
        field_70180_af.func_75692_b(WATCH_MODE, Byte.valueOf(mode));
    }

    public byte getMode() {
        return field_70180_af.func_75683_a(WATCH_MODE);
    }

    public boolean isFistFx() {
        return getMode() == MODE_FIST_FX;
    }

    public void setAttackMethod(byte attackMethod) {
        // Out-of-range bytes become ATTACK_NORMAL, so an attack id of 7 runs as a normal attack
        // with a 118-tick life.
        if (attackMethod < ATTACK_NORMAL || attackMethod > ATTACK_BLAST) {
            attackMethod = ATTACK_NORMAL;
        }
        field_70180_af.func_75692_b(WATCH_ATTACK, Byte.valueOf(attackMethod));
        // Each method resets the life to its own lifetime. Rush also delays the first hit scan to
        // age 7, but never makes it earlier than it already is.
        if (attackMethod == ATTACK_RUSH) {
            setLife(RUSH_FX_LIFETIME);
            nextHitTick = Math.max(nextHitTick, RUSH_HIT_START_TICK);
        } else if (attackMethod == ATTACK_LOOP) {
            setLife(LOOP_FX_LIFETIME);
        } else if (attackMethod == ATTACK_BLAST) {
            setLife(BLAST_FX_LIFETIME);
        } else {
            setLife(FX_LIFETIME);
        }
    }

    public byte getAttackMethod() {
        return field_70180_af.func_75683_a(WATCH_ATTACK);
    }

    public void setOwnerDragonFormEnabled(boolean enabled) {
        this.ownerDragonFormEnabled = enabled;
    }

    public boolean isOwnerDragonFormEnabled() {
        return ownerDragonFormEnabled;
    }

    public void setLife(int life) {
        // The life is floored at 1, so a stored zero or negative life still lets the entity live
        // through one tick.
        field_70180_af.func_75692_b(WATCH_LIFE, Integer.valueOf(Math.max(1, life)));
    }

    public int getLife() {
        return Math.max(1, field_70180_af.func_75679_c(WATCH_LIFE));
    }

    public int getAge() {
        return age;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setColors(int primary, int secondary) {
        field_70180_af.func_75692_b(WATCH_C0, Integer.valueOf(primary));
        field_70180_af.func_75692_b(WATCH_C1, Integer.valueOf(secondary));
    }

    public int getPrimaryColor() {
        return field_70180_af.func_75679_c(WATCH_C0);
    }

    public int getSecondaryColor() {
        return field_70180_af.func_75679_c(WATCH_C1);
    }

    public void setDamage(float damage) {
        // Damage is floored at 0 and scale at 0.1 in the setter below, so radii and the damage
        // math never see negative inputs.
        field_70180_af.func_75692_b(WATCH_DAMAGE, Float.valueOf(Math.max(0F, damage)));
    }

    public float getDamage() {
        return field_70180_af.func_111145_d(WATCH_DAMAGE);
    }

    public void setScale(float scale) {
        field_70180_af.func_75692_b(WATCH_SCALE, Float.valueOf(Math.max(0.1F, scale)));
    }

    public float getDragonScale() {
        return field_70180_af.func_111145_d(WATCH_SCALE);
    }

    public void setSpeed(float speed) {
        // speed is floored at 0.05 and only feeds the normal attack's per-tick step.
        this.speed = Math.max(0.05F, speed);
    }

    public void setDirection(float x, float y, float z) {
        // The input is normalised. A near-zero vector falls back to +Z, so (0,0,1) gives yaw 0 and
        // pitch 0.
        float len = MathHelper.func_76129_c(x * x + y * y + z * z);
        if (len < 0.0001F) {
            dirX = 0F;
            dirY = 0F;
            dirZ = 1F;
        } else {
            dirX = x / len;
            dirY = y / len;
            dirZ = z / len;
        }

        // Keep the last stable yaw while the direction is (nearly) vertical.
        double horizontal = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // With the direction straight up, the horizontal part is about 0, so the yaw stays at the
        // last stable value and the pitch comes out as -90. Upward motion gives negative pitch.
        if (horizontal > 0.0001D) {
            this.field_70177_z = (float) (Math.atan2((double) dirX, (double) dirZ) * 180.0D / Math.PI);
            this.lastStableYaw = this.field_70177_z;
        } else {
            this.field_70177_z = this.lastStableYaw;
        }
        this.field_70125_A = (float) (-(Math.atan2((double) dirY, Math.max(0.0001D, horizontal)) * 180.0D / Math.PI));
    }

    public float getDirX() {
        return dirX;
    }

    public float getDirY() {
        return dirY;
    }

    public float getDirZ() {
        return dirZ;
    }

    /**
     * These return a trail position ticksBehind ticks in the past, blending linearly between
     * buffered samples. They return 0 while the buffer is not allocated.
     */
    public double getPathSampleX(float ticksBehind) {
        return samplePath(pathX, ticksBehind);
    }

    public double getPathSampleY(float ticksBehind) {
        return samplePath(pathY, ticksBehind);
    }

    public double getPathSampleZ(float ticksBehind) {
        return samplePath(pathZ, ticksBehind);
    }

    @Override
    public void func_70107_b(double x, double y, double z) {
        // The superclass constructor calls this before the arrays exist, so the readiness check
        // returns early. The first call after they exist seeds the whole trail with that point.
        super.func_70107_b(x, y, z);
        if (!isPathReady()) {
            return;
        }
        if (!pathReady) {
            fillPath(x, y, z);
        }
    }

    @Override
    public void func_70071_h_() {
        // Order per tick: superclass update, seed the trail if needed, server attack logic or
        // client direction rebuild, record the position, then age and the life check. Because age
        // is incremented last, the logic sees age 0 on the first tick.
        super.func_70071_h_();
        if (!pathReady) {
            fillPath(field_70165_t, field_70163_u, field_70161_v);
        }

        if (!field_70170_p.field_72995_K) {
            if (isFistFx()) {
                tickFistFxServer();
                // Owner form is skipped if the attack tick just removed the dragon, since removal
                // has already put the owner back and moving them again would undo that.
                if (!field_70128_L && ownerDragonFormEnabled && shouldRunOwnerFormUpdate()) {
                    updateOwnerDragonForm();
                }
            } else {
                tickSummonServer();
            }
        } else {
            // On the client the direction is recomputed from the synced rotation angles rather
            // than kept from setDirection.
            rebuildDirectionFromRotation();
        }

        pushPathPoint(field_70165_t, field_70163_u, field_70161_v);
        age++;
        if (age >= getEffectiveLife()) {
            func_70106_y();
        }
    }

    @Override
    public void func_70106_y() {
        // The caster record is cleared and the owner restored before the superclass marks the
        // entity dead. Both helpers return early once they have run, so repeated removal calls are
        // harmless.
        clearActiveOwnerIfMatching();
        restoreOwnerDragonForm();
        super.func_70106_y();
    }

    private void tickFistFxServer() {
        byte attackMethod = getAttackMethod();
        EntityLivingBase target = getTargetLiving();

        if (attackMethod == ATTACK_LOOP) {
            tickLoopFistServer(target);
            return;
        }
        if (attackMethod == ATTACK_RUSH) {
            tickRushFistServer(target);
            return;
        }
        if (attackMethod == ATTACK_BLAST) {
            tickBlastFistServer(target);
            return;
        }
        tickNormalFistServer(target);
    }

    private void tickNormalFistServer(EntityLivingBase target) {
        // Steering only happens before the first hit, aimed at 55% of the target's height. After
        // that the dragon keeps a straight course and the line sweep does the hitting.
        if (target != null && !target.field_70128_L && hitCount <= 0) {
            double nx = target.field_70165_t - field_70165_t;
            double ny = target.field_70163_u + target.field_70131_O * 0.55D - field_70163_u;
            double nz = target.field_70161_v - field_70161_v;
            double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 0.0001D) {
                setDirection((float) (nx / len), (float) (ny / len), (float) (nz / len));
            }
        }

        moveAlongDirection(speedForMethod(ATTACK_NORMAL));

        // A scan runs once nextHitTick is due and hits remain. A scan that finds nothing pushes
        // the next one back by the miss interval instead of the hit interval.
        if (age >= nextHitTick && hitCount < maxHitsForMethod(ATTACK_NORMAL)) {
            double radius = NORMAL_LINE_HIT_RADIUS * getDragonScale();
            List<EntityLivingBase> hits = findNormalLineHits(target, radius);
            if (!hits.isEmpty()) {
                // finalHit is true on the tenth volley, when hitCount is 9.
                boolean finalHit = hitCount >= maxHitsForMethod(ATTACK_NORMAL) - 1;
                float mult = damageMultForMethod(ATTACK_NORMAL, finalHit);

                boolean playedSound = false;
                for (int i = 0; i < hits.size(); i++) {
                    EntityLivingBase hit = hits.get(i);
                    // The owner is skipped again here as a guard, because the primary target is
                    // added to the list separately.
                    if (hit == null || hit == getOwnerLiving() || hit.field_70128_L) {
                        continue;
                    }
                    float targetMult = mult;
                    // With 260 damage, a primary target takes 46.8 and an extra target in the same
                    // volley takes 46.8 × 0.58 ≈ 27.1. With no primary target, only the first list
                    // entry takes full damage.
                    if (target != null && hit != target) {
                        // The line strike can catch several targets; extra targets take reduced damage.
                        targetMult *= NORMAL_LINE_EXTRA_DAMAGE_MULT;
                    } else if (target == null && i > 0) {
                        targetMult *= NORMAL_LINE_EXTRA_DAMAGE_MULT;
                    }
                    applyDamageToEntity(hit, getDamage() * targetMult);
                    applyDragonFistKnockback(hit, finalHit, ATTACK_NORMAL);
                    carryNormalTarget(hit, finalHit, hit == target);
                    // Only one sound plays per volley, at the first entity that actually took the
                    // hit.
                    if (!playedSound) {
                        field_70170_p.func_72956_a(hit, finalHit ? "random.explode" : "random.anvil_land", finalHit ? 0.72F : 0.34F, finalHit ? 1.18F : 1.78F);
                        playedSound = true;
                    }
                }

                // The counter rises once per volley, however many entities were struck.
                hitCount++;
                nextHitTick = age + hitIntervalForMethod(ATTACK_NORMAL);
            } else {
                nextHitTick = age + missScanInterval();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<EntityLivingBase> findNormalLineHits(EntityLivingBase primaryTarget, double radius) {
        double startX = field_70169_q - dirX * NORMAL_LINE_HIT_TRAIL;
        double startY = field_70167_r + field_70131_O * 0.50D - dirY * NORMAL_LINE_HIT_TRAIL;
        double startZ = field_70166_s - dirZ * NORMAL_LINE_HIT_TRAIL;
        double endX = field_70165_t + dirX * NORMAL_LINE_HIT_LEAD;
        double endY = field_70163_u + field_70131_O * 0.50D + dirY * NORMAL_LINE_HIT_LEAD;
        double endZ = field_70161_v + dirZ * NORMAL_LINE_HIT_LEAD;

        double minX = Math.min(startX, endX) - radius;
        double minY = Math.min(startY, endY) - radius;
        double minZ = Math.min(startZ, endZ) - radius;
        double maxX = Math.max(startX, endX) + radius;
        double maxY = Math.max(startY, endY) + radius;
        double maxZ = Math.max(startZ, endZ) + radius;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(minX, minY, minZ, maxX, maxY, maxZ);
        List<EntityLivingBase> list = field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = getOwnerLiving();

        // The loop runs backwards so that removing index i does not shift entries that have not
        // been checked yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            EntityLivingBase e = list.get(i);
            if (e == owner || e == null || e.field_70128_L) {
                list.remove(i);
                continue;
            }
            double checkY = e.field_70163_u + e.field_70131_O * 0.50D;
            double distSq = distanceSqToSegment(e.field_70165_t, checkY, e.field_70161_v, startX, startY, startZ, endX, endY, endZ);
            // The allowed distance adds 45% of the entity's width, with the width treated as at
            // least 0.6. At radius 2.96 and width 0.6 that gives 2.96 + 0.27 = 3.23.
            double allowed = radius + Math.max(e.field_70130_N, 0.6F) * 0.45D;
            if (distSq > allowed * allowed) {
                list.remove(i);
            }
        }

        // A primary target that passes the same distance test but is missing from the box results
        // is inserted at the front of the list.
        if (primaryTarget != null && !primaryTarget.field_70128_L && primaryTarget != owner && !list.contains(primaryTarget)) {
            double checkY = primaryTarget.field_70163_u + primaryTarget.field_70131_O * 0.50D;
            double distSq = distanceSqToSegment(primaryTarget.field_70165_t, checkY, primaryTarget.field_70161_v, startX, startY, startZ, endX, endY, endZ);
            double allowed = radius + Math.max(primaryTarget.field_70130_N, 0.6F) * 0.45D;
            if (distSq <= allowed * allowed) {
                list.add(0, primaryTarget);
            }
        }
        return list;
    }

    /**
     * distanceSqToSegment projects the point onto segment ab, clamps the parameter to [0,1] and
     * returns the squared distance to that closest point. With a=(0,0,0), b=(10,0,0) and
     * p=(12,3,0): t=1.2 is clamped to 1, and the result is 4+9=13.
     */
    private double distanceSqToSegment(double px, double py, double pz,
                                       double ax, double ay, double az,
                                       double bx, double by, double bz) {
        double abx = bx - ax;
        double aby = by - ay;
        double abz = bz - az;
        double apx = px - ax;
        double apy = py - ay;
        double apz = pz - az;
        double lenSq = abx * abx + aby * aby + abz * abz;
        // A segment of zero length leaves t at 0, so the result is the squared distance to a.
        double t = lenSq > 0.000001D ? (apx * abx + apy * aby + apz * abz) / lenSq : 0.0D;
        if (t < 0.0D) {
            t = 0.0D;
        }
        if (t > 1.0D) {
            t = 1.0D;
        }
        double cx = ax + abx * t;
        double cy = ay + aby * t;
        double cz = az + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    private void tickRushFistServer(EntityLivingBase target) {
        // Before contact, the rush homes in on the target. After contact, it drags the target on
        // control ticks and flies its own scripted pass every tick. Without a living target it
        // flies straight.
        if (target != null && !target.field_70128_L) {
            if (rushContactStarted) {
                if (shouldRunTargetControl()) {
                    dragRushTarget(target);
                }
                flyRushPassThroughTarget(target);
            } else {
                flyTowardTarget(target, speedForMethod(ATTACK_RUSH));
            }
        } else {
            moveAlongDirection(speedForMethod(ATTACK_RUSH));
        }

        if (age >= nextHitTick && hitCount < maxHitsForMethod(ATTACK_RUSH)) {
            EntityLivingBase hit = findRushHit(target);
            if (hit != null && hit != getOwnerLiving() && !hit.field_70128_L) {
                // The first hit fixes the drag anchor and direction. Every later rush hit only
                // adds damage and knockback.
                if (!rushContactStarted) {
                    rushContactStarted = true;
                    initRushDrag(hit);
                }

                boolean finalHit = hitCount >= maxHitsForMethod(ATTACK_RUSH) - 1;
                applyDamageToEntity(hit, getDamage() * damageMultForMethod(ATTACK_RUSH, finalHit));
                applyDragonFistKnockback(hit, finalHit, ATTACK_RUSH);
                field_70170_p.func_72956_a(hit, finalHit ? "random.explode" : "random.anvil_land", finalHit ? 0.70F : 0.24F, finalHit ? 1.28F : 1.92F);
                hitCount++;
                nextHitTick = age + hitIntervalForMethod(ATTACK_RUSH);
                // The entity removes itself right after the 22nd hit, before its 86-tick life
                // ends.
                if (finalHit) {
                    func_70106_y();
                }
            } else {
                nextHitTick = age + missScanInterval();
            }
        }
    }

    private void initRushDrag(EntityLivingBase target) {
        if (target == null) {
            return;
        }
        rushDragStarted = true;
        rushContactTick = age;
        rushDragStartX = target.field_70165_t;
        rushDragStartY = target.field_70163_u;
        rushDragStartZ = target.field_70161_v;

        EntityLivingBase owner = getOwnerLiving();
        // The drag direction is horizontal, from owner to target. The fallbacks are the dragon's
        // own facing and then +Z when the horizontal length is near zero.
        double dx = owner != null ? (target.field_70165_t - owner.field_70165_t) : dirX;
        double dz = owner != null ? (target.field_70161_v - owner.field_70161_v) : dirZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001D) {
            dx = dirX;
            dz = dirZ;
            len = Math.sqrt(dx * dx + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }

        rushDragDirX = dx / len;
        rushDragDirZ = dz / len;

        // Horizontal direction perpendicular to the drag direction.
        rushDragSideX = -rushDragDirZ;
        rushDragSideZ = rushDragDirX;
    }

    private void dragRushTarget(EntityLivingBase target) {
        if (target == null || target.field_70128_L) {
            return;
        }
        if (!rushDragStarted) {
            initRushDrag(target);
        }

        // Progress runs from 0 to 1 over 21 ticks after contact. At 7 ticks p ≈ 0.333, so forward
        // is 1.45 and lift is sin(60°)·1.15 + 0.667·0.10 ≈ 1.06.
        int elapsed = Math.max(0, age - rushContactTick);
        double progress = getRushPassProgress(elapsed);

        double forward = progress * RUSH_DRAG_DISTANCE;
        double lift = Math.sin(progress * Math.PI) * RUSH_DRAG_LIFT + (1.0D - progress) * 0.10D;

        double desiredX = rushDragStartX + rushDragDirX * forward;
        double desiredY = rushDragStartY + lift;
        double desiredZ = rushDragStartZ + rushDragDirZ * forward;

        double dx = desiredX - target.field_70165_t;
        double dy = desiredY - target.field_70163_u;
        double dz = desiredZ - target.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;
        // 2.56 is 1.6 squared. A target further than 1.6 blocks from its planned spot is placed
        // there directly; a nearer one has its motion blended toward it.
        if (distSq > 2.56D) {
            target.func_70107_b(desiredX, desiredY, desiredZ);
            target.field_70159_w = rushDragDirX * 0.060D;
            target.field_70181_x = 0.0D;
            target.field_70179_y = rushDragDirZ * 0.060D;
        } else {
            target.field_70159_w = target.field_70159_w * 0.12D + dx * RUSH_DRAG_PULL;
            target.field_70181_x = target.field_70181_x * 0.08D + dy * RUSH_DRAG_PULL;
            target.field_70179_y = target.field_70179_y * 0.12D + dz * RUSH_DRAG_PULL;
        }
        // The target's fall distance is cleared, so a drag or lift doesn't build up fall damage.
        target.field_70143_R = 0F;
        target.field_70133_I = true;
    }

    private double getRushPassProgress(int elapsed) {
        // span is the number of hit intervals in a rush, RUSH_MAX_HITS minus one, which is 21. It
        // is floored at 1, so the division stays safe if the cap changes.
        double span = Math.max(1.0D, (double) (maxHitsForMethod(ATTACK_RUSH) - 1));
        double p = elapsed / span;
        if (p < 0.0D) {
            return 0.0D;
        }
        if (p > 1.0D) {
            return 1.0D;
        }
        return p;
    }

    private EntityLivingBase findRushHit(EntityLivingBase preferred) {
        // The preferred target wins when it lies within the scaled radius plus half its width.
        // Otherwise the nearest non-owner living entity in range is used.
        float radius = RUSH_HIT_RADIUS * getDragonScale();
        if (preferred != null && !preferred.field_70128_L && preferred != getOwnerLiving()) {
            double range = radius + preferred.field_70130_N * 0.5D;
            if (preferred.func_70068_e(this) <= range * range) {
                return preferred;
            }
        }
        return findFirstHit(radius);
    }

    private void flyRushPassThroughTarget(EntityLivingBase target) {
        if (target == null || target.field_70128_L) {
            return;
        }
        if (!rushDragStarted) {
            initRushDrag(target);
        }

        int elapsed = Math.max(0, age - rushContactTick);
        double progress = getRushPassProgress(elapsed);
        double wave = Math.sin(progress * Math.PI);
        double forward = RUSH_DRAG_DISTANCE * progress;
        // lead moves from -1.85 to +1.25 over the first four ticks: at 2 ticks it is -1.85 + 3.10
        // × 0.5 = -0.30. After that it stays at +1.25 ahead of the drag progress.
        double lead = -RUSH_DRAGON_START_BACK + (RUSH_DRAGON_START_BACK + RUSH_DRAGON_END_LEAD) * Math.min(1.0D, elapsed / 4.0D);
        double bob = Math.sin(elapsed * 1.45D) * 0.16D * (1.0D - progress * 0.45D);
        double desiredX = rushDragStartX + rushDragDirX * (forward + lead);
        double desiredY = rushDragStartY + target.field_70131_O * 0.62D + wave * RUSH_DRAG_LIFT + bob;
        double desiredZ = rushDragStartZ + rushDragDirZ * (forward + lead);

        double oldX = field_70165_t;
        double oldY = field_70163_u;
        double oldZ = field_70161_v;
        func_70107_b(desiredX, desiredY, desiredZ);
        double travelX = desiredX - oldX;
        double travelY = desiredY - oldY;
        double travelZ = desiredZ - oldZ;
        // The facing follows the actual step taken. When the step is near zero, it falls back to
        // the drag direction tilted slightly upward.
        if (travelX * travelX + travelY * travelY + travelZ * travelZ > 0.0001D) {
            setDirection((float) travelX, (float) travelY, (float) travelZ);
        } else {
            setDirection((float) rushDragDirX, 0.05F, (float) rushDragDirZ);
        }
    }

    private void tickLoopFistServer(EntityLivingBase target) {
        if (target != null && !target.field_70128_L) {
            // The target's position is captured only once. Every later phase orbits and dives at
            // this point, and the target is held there on each control tick.
            if (!loopFrozenStarted) {
                loopFrozenStarted = true;
                loopTargetX = target.field_70165_t;
                loopTargetY = target.field_70163_u;
                loopTargetZ = target.field_70161_v;
            }
            if (shouldRunTargetControl()) {
                freezeLoopTarget(target);
            }
        }

        if (target != null && !target.field_70128_L) {
            if (loopBarrageStarted) {
                flyLoopBarrageThroughTarget(target);
            } else if (age < LOOP_TAKEOFF_END_TICK) {
                flyLoopTakeoff(target);
            } else if (age < LOOP_DIVE_START_TICK) {
                flyLoopAroundTarget(target);
            } else {
                flyLoopDiveToTarget(target);
            }
        } else {
            moveAlongDirection(speedForMethod(ATTACK_LOOP));
        }

        // Before age 92 no hits are scanned, unless a barrage has already started, so the takeoff,
        // circling and early dive deal nothing.
        if (age < LOOP_DAMAGE_START_TICK && !loopBarrageStarted) {
            return;
        }

        if (age >= nextHitTick && hitCount < maxHitsForMethod(ATTACK_LOOP)) {
            EntityLivingBase hit = findLoopHit(target);
            if (hit != null && hit != getOwnerLiving() && !hit.field_70128_L) {
                if (!loopBarrageStarted) {
                    startLoopBarrage(hit);
                }
                // A hit is also final when the next interval would reach the effective life. With
                // a life of 132 and an interval of 1, the hit at age 131 is final, so the finisher
                // lands before the entity expires.
                boolean finalHit = hitCount >= maxHitsForMethod(ATTACK_LOOP) - 1
                        || age + hitIntervalForMethod(ATTACK_LOOP) >= getEffectiveLife();
                applyDamageToEntity(hit, getDamage() * loopDamageMult(finalHit));
                if (finalHit) {
                    applyDragonFistKnockback(hit, true, ATTACK_LOOP);
                }
                field_70170_p.func_72956_a(hit, finalHit ? "random.explode" : "random.anvil_land", finalHit ? 0.95F : 0.28F, finalHit ? 0.98F : 1.82F);
                hitCount++;
                nextHitTick = age + hitIntervalForMethod(ATTACK_LOOP);
                if (finalHit) {
                    func_70106_y();
                }
            } else {
                nextHitTick = age + missScanInterval();
            }
        }
    }

    /**
     * The target's motion is zeroed, its fall distance cleared and its position reset to the
     * captured point, so it can't drift away between control ticks.
     */
    private void freezeLoopTarget(EntityLivingBase target) {
        target.field_70159_w = 0.0D;
        target.field_70181_x = 0.0D;
        target.field_70179_y = 0.0D;
        target.field_70143_R = 0F;
        target.func_70107_b(loopTargetX, loopTargetY, loopTargetZ);
        target.field_70133_I = true;
    }

    private void flyTowardTarget(EntityLivingBase target, double strength) {
        double nx = target.field_70165_t - field_70165_t;
        double ny = target.field_70163_u + target.field_70131_O * 0.55D - field_70163_u;
        double nz = target.field_70161_v - field_70161_v;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len > 0.0001D) {
            setDirection((float) (nx / len), (float) (ny / len), (float) (nz / len));
        }
        moveAlongDirection((float) strength);
    }

    private void flyLoopTakeoff(EntityLivingBase target) {
        // p runs from 0 to 1 over 24 ticks. At age 12, p is 0.5, the lift is 0.707 × 7.25 ≈ 5.13,
        // forward is 1.2 and the sideways wave is about 0.98.
        double p = age / (double) Math.max(1, LOOP_TAKEOFF_END_TICK);
        if (p < 0.0D) {
            p = 0.0D;
        }
        if (p > 1.0D) {
            p = 1.0D;
        }
        double easeOut = Math.sin(p * Math.PI * 0.5D);
        double lift = easeOut * 7.25D;
        double forward = p * 2.40D;
        double wave = Math.sin(p * Math.PI * 1.35D) * 1.15D;

        // Base direction runs from the owner to the captured target point.
        double controlDirX = dirX;
        double controlDirZ = dirZ;
        EntityLivingBase owner = getOwnerLiving();
        if (owner != null) {
            double ox = loopTargetX - owner.field_70165_t;
            double oz = loopTargetZ - owner.field_70161_v;
            double ol = Math.sqrt(ox * ox + oz * oz);
            if (ol > 0.0001D) {
                controlDirX = ox / ol;
                controlDirZ = oz / ol;
            }
        }
        double sideX = -controlDirZ;
        double sideZ = controlDirX;

        double x = loopTargetX - controlDirX * 3.20D + controlDirX * forward + sideX * wave;
        double y = loopTargetY + target.field_70131_O * 0.65D + 1.30D + lift;
        double z = loopTargetZ - controlDirZ * 3.20D + controlDirZ * forward + sideZ * wave;
        moveLoopDragonTo(x, y, z);
    }

    private void flyLoopAroundTarget(EntityLivingBase target) {
        // Over ticks 24 to 83, the angle sweeps 7.35π, about 3.7 turns. The radius swells from
        // 4.25 up to about 8.1 at mid-phase, and the height rises from 6.8 to about 9.8 above the
        // target's upper body.
        double span = Math.max(1.0D, (double) (LOOP_DIVE_START_TICK - LOOP_TAKEOFF_END_TICK));
        double p = (age - LOOP_TAKEOFF_END_TICK) / span;
        if (p < 0.0D) {
            p = 0.0D;
        }
        if (p > 1.0D) {
            p = 1.0D;
        }

        // Wide, rising loops around the frozen target before the dive.
        double loopT = p * Math.PI * 7.35D;
        double arcFactor = Math.sin(p * Math.PI);
        double radius = 4.25D + arcFactor * 3.85D + Math.sin(loopT * 0.45D) * 0.65D;
        double high = 6.80D + arcFactor * 3.00D + Math.sin(loopT * 1.15D) * 1.20D;
        double dragX = loopTargetX + Math.cos(loopT) * radius;
        double dragZ = loopTargetZ + Math.sin(loopT) * radius;
        double dragY = loopTargetY + target.field_70131_O * 0.65D + high;
        moveLoopDragonTo(dragX, dragY, dragZ);
    }

    private void flyLoopDiveToTarget(EntityLivingBase target) {
        // Each tick the dive re-aims at the captured point, at 58% of the target's height, and
        // moves 2.45 blocks. The aim it stores is what the barrage later oscillates along.
        double tx = loopTargetX;
        double ty = loopTargetY + target.field_70131_O * 0.58D;
        double tz = loopTargetZ;
        double nx = tx - field_70165_t;
        double ny = ty - field_70163_u;
        double nz = tz - field_70161_v;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len > 0.0001D) {
            loopDiveDirX = nx / len;
            loopDiveDirY = ny / len;
            loopDiveDirZ = nz / len;
            setDirection((float) loopDiveDirX, (float) loopDiveDirY, (float) loopDiveDirZ);
        }
        moveAlongDirection(2.45F);
    }

    private EntityLivingBase findLoopHit(EntityLivingBase preferred) {
        // The loop hit radius is 3.25 × scale, about 5.59 at scale 1.72. The preferred target
        // needs to be within that plus half its width.
        float radius = DEFAULT_HIT_RADIUS * getDragonScale();
        if (preferred != null && !preferred.field_70128_L && preferred != getOwnerLiving()) {
            double range = radius + preferred.field_70130_N * 0.5D;
            if (preferred.func_70068_e(this) <= range * range) {
                return preferred;
            }
        }
        return findFirstHit(radius);
    }

    /**
     * startLoopBarrage records the barrage start tick and the direction from the dragon to the
     * frozen point. If the dragon sits on that point, the earlier dive direction is kept, and only
     * when none exists does it use the facing tilted downward.
     */
    private void startLoopBarrage(EntityLivingBase target) {
        loopBarrageStarted = true;
        loopBarrageStartTick = age;
        double tx = loopTargetX - field_70165_t;
        double ty = loopTargetY + target.field_70131_O * 0.58D - field_70163_u;
        double tz = loopTargetZ - field_70161_v;
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (len > 0.0001D) {
            loopDiveDirX = tx / len;
            loopDiveDirY = ty / len;
            loopDiveDirZ = tz / len;
        } else if (loopDiveDirX * loopDiveDirX + loopDiveDirZ * loopDiveDirZ < 0.0001D) {
            // Fallback direction when no dive direction is known yet.
            loopDiveDirX = dirX;
            loopDiveDirY = -0.35D;
            loopDiveDirZ = dirZ;
        }
    }

    private void flyLoopBarrageThroughTarget(EntityLivingBase target) {
        // The sine and cosine use a rate of 0.9 radians per tick, a period of about 7 ticks. The
        // dragon swings ±1.55 blocks along the dive axis and ±0.75 vertically, plus a faster
        // sideways scatter of ±0.55.
        int elapsed = Math.max(0, age - loopBarrageStartTick);
        // Swing back and forth through the frozen target with a sideways sway.
        double wave = Math.sin(elapsed * 0.90D) * 1.55D;
        double bob = Math.cos(elapsed * 0.90D) * 0.75D;
        double sideX = -loopDiveDirZ;
        double sideZ = loopDiveDirX;
        double scatter = Math.sin(elapsed * 0.90D * 1.70D) * 0.55D;
        double tx = loopTargetX - loopDiveDirX * wave + sideX * scatter;
        double ty = loopTargetY + target.field_70131_O * 0.62D + bob;
        double tz = loopTargetZ - loopDiveDirZ * wave + sideZ * scatter;
        moveLoopDragonTo(tx, ty, tz);
    }

    private void moveLoopDragonTo(double nx, double ny, double nz) {
        // The delta is computed before moving, so the new facing matches the step just taken.
        // Steps under 0.01 blocks keep the previous facing.
        double dx = nx - field_70165_t;
        double dy = ny - field_70163_u;
        double dz = nz - field_70161_v;
        func_70107_b(nx, ny, nz);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) {
            setDirection((float) dx, (float) dy, (float) dz);
        }
    }

    private void tickBlastFistServer(EntityLivingBase target) {
        // Without a living target, the blast just flies straight until its life runs out, and
        // neither the lunge nor the finisher happens.
        if (target == null || target.field_70128_L) {
            moveAlongDirection(speedForMethod(ATTACK_BLAST));
            return;
        }

        if (!blastLungeStarted) {
            initBlastLunge(target);
        }

        if (age <= BLAST_LUNGE_TICKS) {
            flyBlastLungeThroughTarget(target);
            if (shouldRunTargetControl()) {
                dragBlastTargetDuringLunge(target);
            }
            tryBlastLungeBarrageHit(target);
            return;
        }

        // After the lunge, one tick fires the finisher. The else branch removes the entity on a
        // later tick only if firing did not already do so.
        if (!blastDone) {
            fireBlastFinisher(target);
        } else {
            func_70106_y();
        }
    }

    private void initBlastLunge(EntityLivingBase target) {
        blastLungeStarted = true;
        blastStartX = field_70165_t;
        blastStartY = field_70163_u;
        blastStartZ = field_70161_v;

        // The lunge aims at 58% of the target's height. If the dragon sits on that point, it falls
        // back to the current facing and then to +Z.
        double nx = target.field_70165_t - field_70165_t;
        double ny = target.field_70163_u + target.field_70131_O * 0.58D - field_70163_u;
        double nz = target.field_70161_v - field_70161_v;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 0.0001D) {
            nx = dirX;
            ny = dirY;
            nz = dirZ;
            len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        }
        if (len < 0.0001D) {
            nx = 0.0D;
            ny = 0.0D;
            nz = 1.0D;
            len = 1.0D;
        }

        blastLungeDirX = nx / len;
        blastLungeDirY = ny / len;
        blastLungeDirZ = nz / len;

        // Attack lane: the dragon flies through the target's center and ends past it.
        blastEndX = target.field_70165_t + blastLungeDirX * BLAST_LUNGE_DISTANCE_PAST_TARGET;
        blastEndY = target.field_70163_u + target.field_70131_O * 0.58D + blastLungeDirY * 0.80D;
        blastEndZ = target.field_70161_v + blastLungeDirZ * BLAST_LUNGE_DISTANCE_PAST_TARGET;

        blastLungeHitsDone = 0;
        // The first lunge hit is due two ticks after initialisation.
        nextBlastLungeHitTick = age + 2;
        setDirection((float) blastLungeDirX, (float) blastLungeDirY, (float) blastLungeDirZ);
    }

    private void flyBlastLungeThroughTarget(EntityLivingBase target) {
        // An ease-out curve maps age to the lane: at age 9, p is 0.5 and the dragon has covered
        // sin(45°) ≈ 71% of the distance.
        double p = age / (double) Math.max(1, BLAST_LUNGE_TICKS);
        if (p < 0.0D) {
            p = 0.0D;
        }
        if (p > 1.0D) {
            p = 1.0D;
        }

        // Ease-out flight along the attack lane.
        double eased = Math.sin(p * Math.PI * 0.5D);
        double nx = blastStartX + (blastEndX - blastStartX) * eased;
        double ny = blastStartY + (blastEndY - blastStartY) * eased;
        double nz = blastStartZ + (blastEndZ - blastStartZ) * eased;
        double dx = nx - field_70165_t;
        double dy = ny - field_70163_u;
        double dz = nz - field_70161_v;
        func_70107_b(nx, ny, nz);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) {
            setDirection((float) dx, (float) dy, (float) dz);
        }
        if (target != null && !target.field_70128_L) {
            target.field_70143_R = 0F;
        }
    }

    private void dragBlastTargetDuringLunge(EntityLivingBase target) {
        // The target is only pulled after the first lunge hit. The pull aims 0.7 blocks behind the
        // dragon's linear lane point and 0.25 blocks lower, and it blends 20% of the gap into the
        // horizontal motion.
        if (target == null || target.field_70128_L || blastLungeHitsDone <= 0) {
            return;
        }
        double p = age / (double) Math.max(1, BLAST_LUNGE_TICKS);
        if (p < 0.0D) {
            p = 0.0D;
        }
        if (p > 1.0D) {
            p = 1.0D;
        }
        double desiredX = blastStartX + (blastEndX - blastStartX) * p - blastLungeDirX * 0.70D;
        double desiredY = blastStartY + (blastEndY - blastStartY) * p - 0.25D;
        double desiredZ = blastStartZ + (blastEndZ - blastStartZ) * p - blastLungeDirZ * 0.70D;
        target.field_70159_w = target.field_70159_w * 0.35D + (desiredX - target.field_70165_t) * 0.20D;
        target.field_70181_x = target.field_70181_x * 0.40D + (desiredY - (target.field_70163_u + target.field_70131_O * 0.45D)) * 0.12D;
        target.field_70179_y = target.field_70179_y * 0.35D + (desiredZ - target.field_70161_v) * 0.20D;
        target.field_70143_R = 0F;
        target.field_70133_I = true;
    }

    private void tryBlastLungeBarrageHit(EntityLivingBase target) {
        if (target == null || target.field_70128_L || blastLungeHitsDone >= BLAST_LUNGE_HITS) {
            return;
        }
        if (age < nextBlastLungeHitTick) {
            return;
        }

        // The first four lunge hits use 0.48 and the fifth uses 1.05, which with 260 damage gives
        // 124.8 each, then 273.
        boolean finalLungeHit = blastLungeHitsDone >= BLAST_LUNGE_HITS - 1;
        float mult = finalLungeHit ? BLAST_LUNGE_FINAL_DAMAGE_MULT : BLAST_LUNGE_HIT_DAMAGE_MULT;
        applyDamageToEntity(target, getDamage() * mult);
        applyBlastLungeKnockback(target, finalLungeHit);

        blastLungeHitsDone++;
        blastLungeHitDone = true;
        // Lunge hits also raise hitCount, so any caller of getHitCount sees them.
        hitCount++;
        nextBlastLungeHitTick = age + BLAST_LUNGE_HIT_INTERVAL;

        try {
            field_70170_p.func_72956_a(target, finalLungeHit ? "random.explode" : "random.anvil_land", finalLungeHit ? 0.58F : 0.32F, finalLungeHit ? 1.34F : 1.72F);
        } catch (Throwable ignored) {
        }
    }

    private void applyBlastLungeKnockback(EntityLivingBase target, boolean finalLungeHit) {
        if (target == null) {
            return;
        }
        // Each lunge hit keeps only a fraction of the target's current motion and adds a push
        // along the lunge: 0.18 normally, 0.42 on the last hit. The upward boost grows when the
        // lunge points upward.
        double force = finalLungeHit ? 0.42D : 0.18D;
        target.field_70159_w = target.field_70159_w * 0.22D + blastLungeDirX * force;
        target.field_70181_x = target.field_70181_x * 0.18D + (finalLungeHit ? 0.22D : 0.12D) + Math.max(0.0D, blastLungeDirY) * 0.14D;
        target.field_70179_y = target.field_70179_y * 0.22D + blastLungeDirZ * force;
        target.field_70143_R = 0F;
        target.field_70133_I = true;
    }

    private void fireBlastFinisher(EntityLivingBase target) {
        // The flag is set first, so the finisher never runs twice even when it returns early
        // below.
        blastDone = true;
        // If the target has died, the nearest entity within 5.75 × scale takes its place. If none
        // exists, or it is the owner, the dragon simply removes itself.
        EntityLivingBase hit = target != null && !target.field_70128_L ? target : findFirstHit(5.75F * getDragonScale());
        EntityLivingBase owner = getOwnerLiving();
        if (hit == null || hit == owner || hit.field_70128_L) {
            func_70106_y();
            return;
        }

        // With an owner present, owner form ends first so the owner is visible and free to be
        // placed. The owner is then turned to face the target, and the beam carries 2.65× damage,
        // 689 with the default 260.
        if (owner != null && !owner.field_70128_L) {
            // The finisher fires a beam from the owner toward the target.
            restoreOwnerDragonForm();
            placeOwnerForBlastFinisher(owner, hit);
            faceLivingAt(owner, hit);
            spawnDragonFistBlastBeam(owner, hit, getDamage() * BLAST_DAMAGE_MULT);
        } else {
            // Without an owner, the same 2.65× damage is dealt directly, and the push follows the
            // lunge direction.
            applyDamageToEntity(hit, getDamage() * BLAST_DAMAGE_MULT);
            hit.field_70159_w = hit.field_70159_w * 0.35D + blastLungeDirX * 0.70D;
            hit.field_70181_x = hit.field_70181_x * 0.20D + 0.30D;
            hit.field_70179_y = hit.field_70179_y * 0.35D + blastLungeDirZ * 0.70D;
            hit.field_70133_I = true;
        }

        hitCount++;
        func_70106_y();
    }

    private void placeOwnerForBlastFinisher(EntityLivingBase owner, EntityLivingBase target) {
        // Only player owners are moved. The spot is 3.6 blocks past the target along the lunge,
        // 1.85 to its side and 0.15 up, or a free spot near the dragon when that one is blocked.
        if (!(owner instanceof EntityPlayer) || target == null) {
            return;
        }
        EntityPlayer player = (EntityPlayer) owner;

        double dx = blastLungeDirX;
        double dz = blastLungeDirZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.0001D) {
            dx = player.field_70165_t - target.field_70165_t;
            dz = player.field_70161_v - target.field_70161_v;
            len = Math.sqrt(dx * dx + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dz /= len;
        double sideX = -dz;
        double sideZ = dx;
        double wantedX = target.field_70165_t + dx * BLAST_REPOSITION_BACK + sideX * BLAST_REPOSITION_SIDE;
        double wantedY = target.field_70163_u + BLAST_REPOSITION_UP;
        double wantedZ = target.field_70161_v + dz * BLAST_REPOSITION_BACK + sideZ * BLAST_REPOSITION_SIDE;

        SafePos safe = findNearbySafeOwnerPos(player, wantedX, wantedY, wantedZ);
        if (safe == null) {
            safe = findNearbySafeOwnerPos(player, field_70165_t, field_70163_u - player.func_70047_e() * 0.62D, field_70161_v);
        }
        // If both probes fail, the owner stays where they are.
        if (safe != null) {
            setOwnerPosition(player, safe.x, safe.y, safe.z);
            player.field_70143_R = 0F;
        }
    }

    private void spawnDragonFistBlastBeam(EntityLivingBase owner, EntityLivingBase target, float damage) {
        if (owner == null || target == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) {
            return;
        }

        // The beam starts at 82% of the owner's func_70047_e height and 0.7 blocks out along the
        // aim. It falls back to the dragon's facing and then to +Z when the owner and target
        // overlap.
        double sx = owner.field_70165_t;
        double sy = owner.field_70163_u + owner.func_70047_e() * 0.82D;
        double sz = owner.field_70161_v;
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.58D;
        double tz = target.field_70161_v;
        double dx = tx - sx;
        double dy = ty - sy;
        double dz = tz - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            dx = dirX;
            dy = dirY;
            dz = dirZ;
            len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dy = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        EntityHexBlast beam = new EntityHexBlast(owner.field_70170_p);
        beam.ownerId = owner.func_145782_y();
        beam.shape = 1;
        beam.lifeTicks = BLAST_BEAM_LIFE;
        beam.beamRange = (float) Math.max(8.0D, len + BLAST_BEAM_EXTRA_RANGE);
        beam.beamWidth = BLAST_BEAM_WIDTH;
        beam.beamDamageInterval = 2;
        beam.colorMode = 1;
        beam.color = 0xFFF2A6;
        beam.color1 = 0xFFB52A;
        beam.color2 = 0xFF6A00;
        beam.color3 = 0xFFFFFF;
        beam.setDirection((float) dx, (float) dy, (float) dz);
        beam.func_70107_b(sx + dx * 0.70D, sy + dy * 0.70D, sz + dz * 0.70D);
        // The payload is given the target, the damage and the splash radius. It is synced before
        // the beam is added to the world.
        beam.setDragonFistPayload(target, damage, BLAST_PROJECTILE_SPLASH);
        beam.syncToClients();
        owner.field_70170_p.func_72838_d(beam);

        try {
            owner.field_70170_p.func_72956_a(owner, "mob.ghast.fireball", 0.92F, 1.18F);
            owner.field_70170_p.func_72956_a(target, "random.fizz", 0.55F, 0.82F);
        } catch (Throwable ignored) {
        }
    }

    private void spawnDragonFistBlastProjectile(EntityLivingBase owner, EntityLivingBase target, float damage) {
        if (owner == null || target == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) {
            return;
        }

        double sx = owner.field_70165_t;
        double sy = owner.field_70163_u + owner.func_70047_e() * 0.82D;
        double sz = owner.field_70161_v;
        double tx = target.field_70165_t;
        double ty = target.field_70163_u + target.field_70131_O * 0.58D;
        double tz = target.field_70161_v;
        double dx = tx - sx;
        double dy = ty - sy;
        double dz = tz - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            dx = dirX;
            dy = dirY;
            dz = dirZ;
            len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (len < 0.0001D) {
            dx = 0.0D;
            dy = 0.0D;
            dz = 1.0D;
            len = 1.0D;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        EntityHexBlast projectile = new EntityHexBlast(owner.field_70170_p);
        projectile.ownerId = owner.func_145782_y();
        projectile.shape = 2;
        projectile.lifeTicks = BLAST_PROJECTILE_LIFE;
        projectile.beamRange = (float) Math.max(10.0D, len + 8.0D);
        projectile.colorMode = 1;
        projectile.color = 0xFFF2A6;
        projectile.color1 = 0xFFB52A;
        projectile.color2 = 0xFF6A00;
        projectile.color3 = 0xFFFFFF;
        projectile.setProjectileParams(BLAST_PROJECTILE_SPEED, BLAST_PROJECTILE_RADIUS);
        projectile.setDirection((float) dx, (float) dy, (float) dz);
        projectile.func_70107_b(sx + dx * 1.25D, sy + dy * 1.25D, sz + dz * 1.25D);
        projectile.setDragonFistPayload(target, damage, BLAST_PROJECTILE_SPLASH);
        projectile.syncToClients();
        owner.field_70170_p.func_72838_d(projectile);

        try {
            owner.field_70170_p.func_72956_a(owner, "mob.ghast.fireball", 0.82F, 1.38F);
        } catch (Throwable ignored) {
        }
    }

    private void faceLivingAt(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || target == null) {
            return;
        }
        // The yaw uses atan2(dz,dx) - 90, so a target straight along +Z gives yaw 0. Both the
        // current and the previous angles are set, so the turn is not interpolated.
        double dx = target.field_70165_t - caster.field_70165_t;
        double dy = target.field_70163_u + target.func_70047_e() * 0.55D - (caster.field_70163_u + caster.func_70047_e() * 0.82D);
        double dz = target.field_70161_v - caster.field_70161_v;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // A target directly above or below leaves the caster's angles unchanged.
        if (horizontal < 0.0001D) {
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) (-(Math.atan2(dy, horizontal) * 180.0D / Math.PI));
        caster.field_70177_z = yaw;
        caster.field_70125_A = pitch;
        caster.field_70126_B = yaw;
        caster.field_70127_C = pitch;
        caster.field_70759_as = yaw;
        caster.field_70761_aq = yaw;
        // A server player also gets their current position and the new angles sent through
        // field_71135_a, so their own view turns as well.
        if (caster instanceof EntityPlayerMP) {
            try {
                ((EntityPlayerMP) caster).field_71135_a.func_147364_a(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, yaw, pitch);
            } catch (Throwable ignored) {
            }
        }
    }

    private int maxHitsForMethod(byte attackMethod) {
        if (attackMethod == ATTACK_RUSH) {
            return RUSH_MAX_HITS;
        }
        if (attackMethod == ATTACK_LOOP) {
            return LOOP_MAX_HITS;
        }
        if (attackMethod == ATTACK_BLAST) {
            return BLAST_MAX_HITS;
        }
        return FX_MAX_HITS;
    }

    private int hitIntervalForMethod(byte attackMethod) {
        int base;
        // While the loop is diving, the base interval drops to 1. With the optimisation on, the
        // configured scan interval acts as a floor: with a config of 3, a normal hit waits
        // max(2,3) = 3 ticks.
        if (attackMethod == ATTACK_LOOP) {
            // Hits come every tick once the dive has started.
            base = age >= LOOP_DIVE_START_TICK ? 1 : FX_HIT_INTERVAL;
        } else if (attackMethod == ATTACK_RUSH) {
            base = 1;
        } else {
            base = FX_HIT_INTERVAL;
        }
        if (ModConfig.dragonFistServerOptimization) {
            return Math.max(base, safeInterval(ModConfig.dragonFistHitScanIntervalTicks));
        }
        return base;
    }

    private int missScanInterval() {
        // With the optimisation off, a miss rescans on the next tick. With it on, the scan waits
        // the configured interval, floored at 1.
        if (!ModConfig.dragonFistServerOptimization) {
            return 1;
        }
        return safeInterval(ModConfig.dragonFistHitScanIntervalTicks);
    }

    private boolean shouldRunTargetControl() {
        if (!ModConfig.dragonFistServerOptimization) {
            return true;
        }
        int interval = safeInterval(ModConfig.dragonFistTargetControlIntervalTicks);
        // With an interval of 4, target control runs only when age is a multiple of 4, so at ages
        // 0, 4, 8 and so on.
        return interval <= 1 || age % interval == 0;
    }

    private boolean shouldRunOwnerFormUpdate() {
        if (!ModConfig.dragonFistServerOptimization) {
            return true;
        }
        int interval = safeInterval(ModConfig.dragonFistOwnerFormUpdateIntervalTicks);
        return interval <= 1 || age % interval == 0;
    }

    private int getEffectiveLife() {
        int life = getLife();
        if (ModConfig.dragonFistServerOptimization) {
            // The configured cap can only shorten the life, and is itself floored at 20. With a
            // cap of 100, a loop lasts 100 ticks; with a cap of 5, it lasts 20.
            life = Math.min(life, Math.max(20, ModConfig.dragonFistMaxEntityLifeTicks));
        }
        return life;
    }

    private static int safeInterval(int interval) {
        return Math.max(1, interval);
    }

    private float loopDamageMult(boolean finalHit) {
        // Below the dive start, loop hits use the zero multiplier. From age 84 on they use 0.22,
        // and the final hit uses 1.55.
        if (finalHit) {
            return LOOP_FINAL_HIT_DAMAGE_MULT;
        }
        if (age >= LOOP_DIVE_START_TICK) {
            return LOOP_BURST_HIT_DAMAGE_MULT;
        }
        return LOOP_HIT_DAMAGE_MULT;
    }

    private float damageMultForMethod(byte attackMethod, boolean finalHit) {
        // Only the normal and rush paths call this method, so they share the 0.85 final
        // multiplier.
        if (finalHit) {
            return FX_FINAL_HIT_DAMAGE_MULT;
        }
        if (attackMethod == ATTACK_RUSH) {
            return RUSH_HIT_DAMAGE_MULT;
        }
        if (attackMethod == ATTACK_LOOP) {
            return LOOP_HIT_DAMAGE_MULT;
        }
        if (attackMethod == ATTACK_BLAST) {
            return BLAST_HIT_DAMAGE_MULT;
        }
        return FX_HIT_DAMAGE_MULT;
    }

    private float speedForMethod(byte attackMethod) {
        if (attackMethod == ATTACK_RUSH) {
            return 1.45F;
        }
        if (attackMethod == ATTACK_BLAST) {
            return 1.62F;
        }
        if (attackMethod == ATTACK_LOOP) {
            return 1.25F;
        }
        return speed;
    }

    private void tickSummonServer() {
        // The summon orbit pauses while the owner is missing or dead, since no position is
        // computed then.
        EntityLivingBase owner = getOwnerLiving();
        if (owner == null || owner.field_70128_L) {
            return;
        }
        // The angle advances 0.12 radians per tick, about 52 ticks per circle. The radius breathes
        // between 2.35 and 2.85, and the height sits 1.25 above the owner's func_70047_e height,
        // ±0.35.
        double t = age * 0.12D;
        double radius = 2.6D + Math.sin(age * 0.05D) * 0.25D;
        double nextX = owner.field_70165_t + Math.cos(t) * radius;
        double nextY = owner.field_70163_u + owner.func_70047_e() + 1.25D + Math.sin(t * 0.7D) * 0.35D;
        double nextZ = owner.field_70161_v + Math.sin(t) * radius;

        double dx = nextX - field_70165_t;
        double dy = nextY - field_70163_u;
        double dz = nextZ - field_70161_v;
        func_70107_b(nextX, nextY, nextZ);
        if (dx * dx + dy * dy + dz * dz > 0.0001D) {
            setDirection((float) dx, (float) dy, (float) dz);
        }
    }

    private void moveAlongDirection(float amount) {
        // moveAlongDirection steps by amount times the unit facing, with no collision check.
        func_70107_b(
                field_70165_t + dirX * amount,
                field_70163_u + dirY * amount,
                field_70161_v + dirZ * amount
        );
    }

    private void rebuildDirectionFromRotation() {
        float yaw = field_70177_z;
        float pitch = field_70125_A;
        // This rebuilds a unit vector from the yaw and pitch in degrees, using 0.017453292
        // degrees-to-radians. It overwrites the direction fields, which the client never receives
        // directly.
        float cosYaw = MathHelper.func_76134_b(-yaw * 0.017453292F - (float) Math.PI);
        float sinYaw = MathHelper.func_76126_a(-yaw * 0.017453292F - (float) Math.PI);
        float horizontal = -MathHelper.func_76134_b(-pitch * 0.017453292F);
        float vertical = MathHelper.func_76126_a(-pitch * 0.017453292F);
        dirX = sinYaw * horizontal;
        dirY = vertical;
        dirZ = cosYaw * horizontal;
    }

    private EntityLivingBase findFirstHit(float radius) {
        // The search box is the dragon's own bounding box grown by the radius on every axis. Among
        // the non-owner, living entries, the one closest by squared distance wins, and the method
        // returns null when none remain.
        AxisAlignedBB box = field_70121_D.func_72314_b(radius, radius, radius);
        List list = field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase owner = getOwnerLiving();
        EntityLivingBase best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (!(o instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == owner || e.field_70128_L) {
                continue;
            }
            double d = e.func_70068_e(this);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }


    /**
     * Pulls a target hit by the normal strike toward a point just ahead of the dragon.
     * Secondary targets get a weaker pull.
     */
    private void carryNormalTarget(EntityLivingBase target, boolean finalHit, boolean primaryTarget) {
        if (target == null || target.field_70128_L) {
            return;
        }

        // The pull point is 0.75 blocks ahead of the dragon. Vertically it lines the target's
        // middle up with 35% of the dragon's height.
        double desiredX = field_70165_t + dirX * NORMAL_TARGET_CARRY_FORWARD;
        double desiredY = field_70163_u + field_70131_O * 0.35D - target.field_70131_O * 0.45D;
        double desiredZ = field_70161_v + dirZ * NORMAL_TARGET_CARRY_FORWARD;

        double pull = primaryTarget ? NORMAL_TARGET_CARRY_PULL : NORMAL_TARGET_CARRY_PULL * 0.62D;
        if (finalHit) {
            // Weaker pull on the final impact.
            pull *= 0.45D;
        }

        // The target keeps 72% of its horizontal motion and 64% of its vertical motion, and the
        // vertical pull is only 34% as strong as the horizontal one.
        target.field_70159_w = target.field_70159_w * 0.72D + (desiredX - target.field_70165_t) * pull;
        target.field_70181_x = target.field_70181_x * 0.64D + (desiredY - target.field_70163_u) * (pull * 0.34D);
        target.field_70179_y = target.field_70179_y * 0.72D + (desiredZ - target.field_70161_v) * pull;
        target.field_70143_R = 0F;
        target.field_70133_I = true;
    }

    private void applyDragonFistKnockback(EntityLivingBase target, boolean finalHit, byte attackMethod) {
        // Rush hits damp the target's motion hard so it follows the drag. The final rush hit adds
        // a small forward push and a 0.52 upward launch.
        if (attackMethod == ATTACK_RUSH) {
            if (finalHit) {
                target.field_70159_w *= 0.12D;
                target.field_70181_x = Math.max(target.field_70181_x * 0.10D, 0.0D);
                target.field_70179_y *= 0.12D;
                target.field_70159_w += dirX * 0.160D;
                target.field_70181_x += 0.520D;
                target.field_70179_y += dirZ * 0.160D;
                target.field_70143_R = 0F;
                target.field_70133_I = true;
                return;
            }

            // Regular rush hits damp the motion and add only a light forward push.
            target.field_70159_w *= 0.18D;
            target.field_70181_x *= 0.12D;
            target.field_70179_y *= 0.18D;
            double force = 0.018D;
            target.field_70159_w += dirX * force;
            target.field_70181_x += 0.006D + Math.max(0.0D, dirY) * 0.012D;
            target.field_70179_y += dirZ * force;
            target.field_70143_R = 0F;
            target.field_70133_I = true;
            return;
        }

        if (attackMethod == ATTACK_NORMAL) {
            // Normal hits keep about half of the horizontal motion and add a tiny push. The final
            // hit adds 0.24 forward and at least 0.12 upward.
            target.field_70159_w *= finalHit ? 0.34D : 0.54D;
            target.field_70181_x *= finalHit ? 0.34D : 0.34D;
            target.field_70179_y *= finalHit ? 0.34D : 0.54D;
            double push = finalHit ? 0.240D : 0.018D;
            target.field_70159_w += dirX * push;
            target.field_70181_x += (finalHit ? 0.120D : 0.006D) + Math.max(0.0D, dirY) * (finalHit ? 0.10D : 0.006D);
            target.field_70179_y += dirZ * push;
            target.field_70143_R = 0F;
            target.field_70133_I = true;
            return;
        }

        // Every other method lands here, in practice the loop's final hit. Nothing is damped, and
        // the hit adds 1.85 along the facing plus an upward boost that grows when the dragon is
        // rising.
        double push = finalHit ? 1.85D : 0.45D;
        target.field_70159_w += dirX * push;
        target.field_70181_x += (finalHit ? 0.58D : 0.12D) + Math.max(0.0D, dirY) * (finalHit ? 0.85D : 0.18D);
        target.field_70179_y += dirZ * push;
        target.field_70133_I = true;
    }

    private void applyDamageToEntity(EntityLivingBase target, float damage) {
        // Damage is first scaled for player targets. A result of zero or less stops here, so it
        // reaches neither the applier nor the fallback.
        if (target == null || damage <= 0F) {
            return;
        }
        EntityPlayer ownerPlayer = getOwnerPlayer();
        EntityLivingBase ownerLiving = getOwnerLiving();
        float finalDamage = getDamageForTarget(target, damage);
        if (finalDamage <= 0F) {
            return;
        }

        boolean damageDone = false;
        // The shared applier is tried with the living owner. The direct attack runs only if no
        // owner was found or the applier threw.
        if (ownerLiving != null) {
            try {
                DBC_DAMAGE.deal(ownerLiving, target, finalDamage, createDragonFistDamageSource(ownerLiving));
                damageDone = true;
            } catch (Throwable ignored) {
            }
        } else if (ownerPlayer != null) {
            try {
                DBC_DAMAGE.deal(ownerPlayer, target, finalDamage, createDragonFistDamageSource(ownerPlayer));
                damageDone = true;
            } catch (Throwable ignored) {
            }
        }

        if (!damageDone) {
            DamageSource src = createDragonFistDamageSource(ownerPlayer != null ? ownerPlayer : ownerLiving);
            target.func_70097_a(src, finalDamage);
        }
    }

    private DamageSource createDragonFistDamageSource(EntityLivingBase source) {
        // With no source entity, a stock damage source stands in for a skill source.
        if (source == null) {
            return DamageSource.field_76376_m;
        }
        return new HexSkillDamageSource("dragonfist", source, "Dragon Fist", getAttackLabel());
    }

    private String getAttackLabel() {
        byte method = getAttackMethod();
        if (method == ATTACK_RUSH) {
            return "Rush";
        }
        if (method == ATTACK_LOOP) {
            return "Loop";
        }
        if (method == ATTACK_BLAST) {
            return "Blast";
        }
        return "Normal";
    }

    private float getDamageForTarget(EntityLivingBase target, float rawDamage) {
        if (target == null || rawDamage <= 0F) {
            return 0F;
        }
        EntityPlayer owner = getOwnerPlayer();
        // The player multipliers apply only when a player owner hits a player. A global 0.5 times
        // a rush 0.8 gives 0.4, so 260 becomes 104. A negative product is clamped to zero, which
        // the caller then skips.
        if (owner == null || !(target instanceof EntityPlayer)) {
            return rawDamage;
        }

        float mult = ModConfig.dragonFistPlayerDamageMultiplier;
        byte method = getAttackMethod();
        if (method == ATTACK_RUSH) {
            mult *= ModConfig.dragonFistRushPlayerDamageMultiplier;
        } else if (method == ATTACK_LOOP) {
            mult *= ModConfig.dragonFistLoopPlayerDamageMultiplier;
        } else if (method == ATTACK_BLAST) {
            mult *= ModConfig.dragonFistBlastPlayerDamageMultiplier;
        } else {
            mult *= ModConfig.dragonFistNormalPlayerDamageMultiplier;
        }
        if (mult < 0F) {
            mult = 0F;
        }
        return rawDamage * mult;
    }

    // ===== Owner transformation =====
    private void updateOwnerDragonForm() {
        EntityPlayer owner = getOwnerPlayer();
        if (owner == null || owner.field_70128_L) {
            return;
        }

        if (!ownerDragonFormStarted) {
            startOwnerDragonForm(owner);
        }

        // The owner is kept 0.45 blocks behind the dragon, with feet 62% of their func_70047_e
        // height below it. Their motion is zeroed each update so physics doesn't pull them away.
        double desiredX = field_70165_t - dirX * 0.45D;
        double desiredY = field_70163_u - owner.func_70047_e() * 0.62D;
        double desiredZ = field_70161_v - dirZ * 0.45D;
        moveOwnerSafely(owner, desiredX, desiredY, desiredZ);

        owner.field_70159_w = 0.0D;
        owner.field_70181_x = 0.0D;
        owner.field_70179_y = 0.0D;
        owner.field_70143_R = 0F;
    }

    private void startOwnerDragonForm(EntityPlayer owner) {
        ownerDragonFormStarted = true;
        // The owner's visibility and position are recorded before any change, so restore can
        // return to them. The effect lasts 30 ticks past the life as a margin.
        ownerWasInvisible = owner.func_82150_aj();
        ownerLastSafeX = owner.field_70165_t;
        ownerLastSafeY = owner.field_70163_u;
        ownerLastSafeZ = owner.field_70161_v;

        owner.func_82142_c(true);
        try {
            owner.func_70690_d(new PotionEffect(Potion.field_76441_p.field_76415_H, getLife() + 30, 0, true));
        } catch (Throwable ignored) {
        }

        owner.field_70143_R = 0F;
    }

    private void restoreOwnerDragonForm() {
        if (field_70170_p == null || field_70170_p.field_72995_K || !ownerDragonFormStarted) {
            return;
        }
        EntityPlayer owner = getOwnerPlayer();
        // The flag is cleared before the null check, so restore runs at most once per start even
        // when the owner is gone.
        ownerDragonFormStarted = false;
        if (owner == null) {
            return;
        }

        double x = ownerLastSafeX;
        double y = ownerLastSafeY;
        double z = ownerLastSafeZ;
        // The owner is placed at a free spot near the dragon, or at the last recorded safe
        // position if none is found.
        SafePos finalPos = findNearbySafeOwnerPos(owner, field_70165_t, field_70163_u - owner.func_70047_e() * 0.62D, field_70161_v);
        if (finalPos != null) {
            x = finalPos.x;
            y = finalPos.y;
            z = finalPos.z;
        }

        setOwnerPosition(owner, x, y, z);
        owner.field_70159_w = 0.0D;
        owner.field_70181_x = 0.0D;
        owner.field_70179_y = 0.0D;
        owner.field_70143_R = 0F;

        // Visibility and the effect are removed only if the owner was visible before, so an owner
        // who was already invisible stays that way.
        if (!ownerWasInvisible) {
            owner.func_82142_c(false);
            try {
                owner.func_82170_o(Potion.field_76441_p.field_76415_H);
            } catch (Throwable ignored) {
            }
        }
    }

    private void moveOwnerSafely(EntityPlayer owner, double targetX, double targetY, double targetZ) {
        double startX = owner.field_70165_t;
        double startY = owner.field_70163_u;
        double startZ = owner.field_70161_v;

        double dx = targetX - startX;
        double dy = targetY - startY;
        double dz = targetZ - startZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The path is cut into steps of at most 0.35 blocks: a distance of 1.0 gives ceil(2.86) =
        // 3 steps. The walk stops at the first step with no free spot nearby, so the owner never
        // passes through a wall.
        int steps = Math.max(1, (int) Math.ceil(dist / 0.35D));

        double safeX = startX;
        double safeY = startY;
        double safeZ = startZ;
        boolean moved = false;

        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            double nx = startX + dx * t;
            double ny = startY + dy * t;
            double nz = startZ + dz * t;

            // Allow a little vertical or sideways adjustment when the spot is blocked.
            SafePos adjusted = findNearbySafeOwnerPos(owner, nx, ny, nz);
            if (adjusted == null) {
                break;
            }
            safeX = adjusted.x;
            safeY = adjusted.y;
            safeZ = adjusted.z;
            moved = true;
        }

        if (moved) {
            setOwnerPosition(owner, safeX, safeY, safeZ);
            ownerLastSafeX = safeX;
            ownerLastSafeY = safeY;
            ownerLastSafeZ = safeZ;
        } else if (isOwnerPositionSafe(owner, ownerLastSafeX, ownerLastSafeY, ownerLastSafeZ)) {
            setOwnerPosition(owner, ownerLastSafeX, ownerLastSafeY, ownerLastSafeZ);
        }
    }

    private SafePos findNearbySafeOwnerPos(EntityPlayer owner, double x, double y, double z) {
        // The probes run in a fixed order: the exact point, then 0.5 to 2.0 blocks up, then ±0.45
        // and ±0.9 along x and then z at the original height. That is thirteen probes in all, and
        // the first free one wins.
        if (isOwnerPositionSafe(owner, x, y, z)) {
            return new SafePos(x, y, z);
        }
        for (int up = 1; up <= 4; up++) {
            double ny = y + up * 0.5D;
            if (isOwnerPositionSafe(owner, x, ny, z)) {
                return new SafePos(x, ny, z);
            }
        }
        double[] offsets = new double[] {-0.45D, 0.45D, -0.9D, 0.9D};
        for (int i = 0; i < offsets.length; i++) {
            double ox = offsets[i];
            if (isOwnerPositionSafe(owner, x + ox, y, z)) {
                return new SafePos(x + ox, y, z);
            }
            if (isOwnerPositionSafe(owner, x, y, z + ox)) {
                return new SafePos(x, y, z + ox);
            }
        }
        return null;
    }

    private void setOwnerPosition(EntityPlayer owner, double x, double y, double z) {
        // A server player is moved through field_71135_a, with the current angles kept unchanged.
        // Any other owner has its position set directly.
        if (owner instanceof EntityPlayerMP) {
            ((EntityPlayerMP) owner).field_71135_a.func_147364_a(x, y, z, owner.field_70177_z, owner.field_70125_A);
        } else {
            owner.func_70107_b(x, y, z);
        }
    }

    private boolean isOwnerPositionSafe(EntityPlayer owner, double x, double y, double z) {
        if (owner == null || field_70170_p == null) {
            return false;
        }
        // The probe box is at least 0.6 wide and 1.8 tall, standing on y. A position is treated as
        // free when the world's collision query returns no boxes.
        float width = Math.max(0.6F, owner.field_70130_N);
        float height = Math.max(1.8F, owner.field_70131_O);
        double half = width * 0.5D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - half, y, z - half, x + half, y + height, z + half);
        return field_70170_p.func_72945_a(owner, box).isEmpty();
    }

    // ===== Path history =====
    private void fillPath(double x, double y, double z) {
        // fillPath sets every slot to the same point, so samples taken right after a spawn, a load
        // or the first position all lie on that point instead of trailing back to the origin.
        if (!isPathReady()) {
            return;
        }
        for (int i = 0; i < pathX.length; i++) {
            pathX[i] = x;
            pathY[i] = y;
            pathZ[i] = z;
        }
        pathHead = 0;
        pathReady = true;
    }

    private void pushPathPoint(double x, double y, double z) {
        if (!isPathReady()) {
            return;
        }
        // The head moves forward before writing, so pathHead always indexes the newest sample and
        // the oldest one is overwritten first.
        pathHead = (pathHead + 1) % pathX.length;
        pathX[pathHead] = x;
        pathY[pathHead] = y;
        pathZ[pathHead] = z;
    }

    private double samplePath(double[] arr, float ticksBehind) {
        if (!isPathReady()) {
            return 0D;
        }
        if (!pathReady) {
            return arr[pathHead];
        }
        if (ticksBehind < 0F) {
            ticksBehind = 0F;
        }
        // Samples are read counting back from the head. With ticksBehind 2.5, the result sits
        // halfway between the samples 2 and 3 ticks old, and the tick count is capped at 78 so
        // both neighbours stay within the 80 slots.
        int whole = (int) Math.floor(ticksBehind);
        float frac = ticksBehind - whole;
        if (whole >= PATH_HISTORY - 1) {
            whole = PATH_HISTORY - 2;
        }
        int a = wrapPathIndex(pathHead - whole);
        int b = wrapPathIndex(pathHead - whole - 1);
        return arr[a] + (arr[b] - arr[a]) * frac;
    }

    private int wrapPathIndex(int idx) {
        // The loops wrap any integer into 0 to 79. For example, -3 becomes 77.
        while (idx < 0) {
            idx += PATH_HISTORY;
        }
        while (idx >= PATH_HISTORY) {
            idx -= PATH_HISTORY;
        }
        return idx;
    }

    private boolean isPathReady() {
        // isPathReady is false only while the superclass constructor runs, before the array
        // initializers have executed.
        return pathX != null && pathY != null && pathZ != null
                && pathX.length > 0
                && pathY.length == pathX.length
                && pathZ.length == pathX.length;
    }

    // ===== NBT =====
    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
        age = nbt.func_74762_e("Age");
        hitCount = nbt.func_74762_e("HitCount");
        nextHitTick = nbt.func_74762_e("NextHitTick");
        // A stored next-hit tick of zero or less is reset to the normal start tick, and a
        // non-positive speed to the default.
        if (nextHitTick <= 0) {
            nextHitTick = FX_HIT_START_TICK;
        }
        dirX = nbt.func_74760_g("DirX");
        dirY = nbt.func_74760_g("DirY");
        dirZ = nbt.func_74760_g("DirZ");
        speed = nbt.func_74760_g("Speed");
        if (speed <= 0F) {
            speed = DEFAULT_FX_SPEED;
        }

        // The stored ids go straight into the watcher through the raw setters, because at load
        // time the owner and target may not be resolvable as entities.
        setOwnerIdRaw(nbt.func_74762_e("Owner"));
        setTargetIdRaw(nbt.func_74762_e("Target"));
        setMode(nbt.func_74771_c("Mode"));
        setLife(nbt.func_74762_e("Life"));
        setColors(nbt.func_74762_e("C0"), nbt.func_74762_e("C1"));
        setDamage(nbt.func_74760_g("Damage"));
        setScale(nbt.func_74760_g("Scale"));
        setAttackMethod(nbt.func_74771_c("AttackMethod"));
        ownerDragonFormEnabled = nbt.func_74767_n("OwnerDragonFormEnabled");
        rushContactStarted = nbt.func_74767_n("RushContactStarted");
        // After loading, the trail is collapsed onto the loaded position, since the buffer itself
        // is not saved.
        fillPath(field_70165_t, field_70163_u, field_70161_v);
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
        // Only the fields listed here are saved; the loop, blast and drag progress and the
        // owner-form state are not written.
        nbt.func_74768_a("Age", age);
        nbt.func_74768_a("HitCount", hitCount);
        nbt.func_74768_a("NextHitTick", nextHitTick);
        nbt.func_74776_a("DirX", dirX);
        nbt.func_74776_a("DirY", dirY);
        nbt.func_74776_a("DirZ", dirZ);
        nbt.func_74776_a("Speed", speed);
        nbt.func_74768_a("Owner", getOwnerId());
        nbt.func_74768_a("Target", getTargetId());
        nbt.func_74774_a("Mode", getMode());
        nbt.func_74768_a("Life", getLife());
        nbt.func_74768_a("C0", getPrimaryColor());
        nbt.func_74768_a("C1", getSecondaryColor());
        nbt.func_74776_a("Damage", getDamage());
        nbt.func_74776_a("Scale", getDragonScale());
        nbt.func_74774_a("AttackMethod", getAttackMethod());
        nbt.func_74757_a("OwnerDragonFormEnabled", ownerDragonFormEnabled);
        nbt.func_74757_a("RushContactStarted", rushContactStarted);
    }

    private void setOwnerIdRaw(int ownerId) {
        field_70180_af.func_75692_b(WATCH_OWNER, Integer.valueOf(ownerId));
    }

    private void setTargetIdRaw(int targetId) {
        field_70180_af.func_75692_b(WATCH_TARGET, Integer.valueOf(targetId));
    }
}
