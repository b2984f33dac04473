/*
 * Runs a slash projectile whose logic is driven by the server. A constructor aims it from the
 * owner's head yaw and pitch. It stores type, haki mode, range, width and other settings in twelve
 * data-watcher slots so clients read the same values. Each tick after an optional activation
 * delay, the server may re-aim it once from the owner's look, steps it along its unit direction at
 * a speed set by its type, damages living entities inside a blade volume and emits trail
 * particles, while clients only step it. Each target's entity id is recorded so it is struck once
 * per wave, and the wave dies when its age reaches its life or its distance from the start reaches
 * its range.
 */
package com.example.examplemod.entity;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.network.PacketSwordSkillImpactFX;
import com.example.examplemod.server.HexOrbRoller;
import com.example.examplemod.server.WeaponHakiEventHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Travelling slash wave that damages living entities along its path.
 */
public class EntityHakiSlashWave
extends Entity {

    /**
     * Slash-type codes stored in DW_TYPE. Any value other than 1 to 4 is handled like TYPE_SWORD,
     * because the speed, blade, push, particle and damage-name branches all fall through to their
     * sword-style last case.
     */
    public static final byte TYPE_SWORD = 0;
    public static final byte TYPE_SCYTHE = 1;
    public static final byte TYPE_AXE = 2;
    public static final byte TYPE_POUND_PHOENIX = 3;
    public static final byte TYPE_MACE = 4;

    /**
     * Data-watcher ids for the synced state. func_70088_a registers all twelve, so each must
     * differ from the others and from ids the Entity base class registers.
     */
    private static final int DW_OWNER = 20;
    private static final int DW_TYPE = 21;
    private static final int DW_MODE = 22;
    private static final int DW_RANGE = 23;
    private static final int DW_WIDTH = 24;
    private static final int DW_LIFE = 25;
    private static final int DW_DX = 26;
    private static final int DW_DY = 27;
    private static final int DW_DZ = 28;
    private static final int DW_VARIANT = 29;
    private static final int DW_HAKAI = 30;
    private static final int DW_DELAY = 31;

    /**
     * Ticks spent moving. It does not advance while the activation delay counts down, and it is
     * compared against the life held in DW_LIFE.
     */
    private int age;
    /**
     * Damage per hit. It is held only in this field and is not synced to clients; only the server
     * deals damage.
     */
    private float damage;
    /**
     * Entity ids this wave has already struck. An id is added only after a landed hit, so a target
     * whose damage was refused is tried again on later ticks. This set is not written to NBT, so
     * it starts empty after loading.
     */
    private final Set<Integer> hitIds = new HashSet<Integer>();
    /**
     * The point the travelled distance is measured from. It is reset whenever the wave is
     * re-aimed.
     */
    private double startX;
    private double startY;
    private double startZ;
    /**
     * False until a start point is recorded. Waves built without an owner take their position on
     * the first tick instead.
     */
    private boolean startSet;
    /**
     * Selects the multi-hit behaviour: a longer and wider blade volume, combo hurt-timer handling,
     * weak capped knockback and the multi-hit damage-type names. Not synced to clients.
     */
    private boolean multiHitWave;
    /**
     * When non-empty, this name is used as the damage type instead of the one chosen from type and
     * mode.
     */
    private String damageTypeOverride = "";

    /**
     * Armed by setReorientOnActivation. The wave then re-aims once, on the server, on its first
     * tick after the delay.
     */
    private boolean reorientOnActivation;
    /**
     * Set before the re-aim is attempted, so the re-aim runs at most once even if it fails.
     */
    private boolean reorientedOnActivation;
    /**
     * Re-aim offsets. Yaw and pitch are degrees added to the owner's look. Forward runs along the
     * new direction, side runs along the horizontal axis (cos yaw, sin yaw), and up is added to
     * the height.
     */
    private double reorientYawOffset;
    private double reorientPitchOffset;
    private double reorientForwardOffset;
    private double reorientSideOffset;
    private double reorientUpOffset;

    /**
     * Used when the entity is created from the world alone, for example on clients or when
     * loading. It sets the no-clip and frustum flags and a 0.85 by 1.25 box. Owner, direction and
     * start point keep their defaults until something sets them.
     */
    public EntityHakiSlashWave(World world) {
        super(world);
        this.field_70145_X = true;
        this.field_70158_ak = true;
        this.func_70105_a(0.85F, 1.25F);
    }

    /**
     * The cast to EntityLivingBase selects the living-owner overload, with variant 0 and hakai
     * off.
     */
    public EntityHakiSlashWave(World world, EntityPlayer owner, byte type, int mode, float damage, double range, double width) {
        this(world, (EntityLivingBase) owner, type, mode, damage, range, width, 0, false);
    }

    /**
     * Same cast delegation, passing an explicit variant and hakai flag.
     */
    public EntityHakiSlashWave(World world, EntityPlayer owner, byte type, int mode, float damage, double range, double width, int variant, boolean hakai) {
        this(world, (EntityLivingBase) owner, type, mode, damage, range, width, variant, hakai);
    }

    /**
     * Living-owner form with variant 0 and hakai off.
     */
    public EntityHakiSlashWave(World world, EntityLivingBase owner, byte type, int mode, float damage, double range, double width) {
        this(world, owner, type, mode, damage, range, width, 0, false);
    }

    /**
     * Every other owner constructor leads here. Settings are written to the data watcher first, so
     * the life estimate and the aim below use the final type and range.
     */
    public EntityHakiSlashWave(World world, EntityLivingBase owner, byte type, int mode, float damage, double range, double width, int variant, boolean hakai) {
        this(world);
        this.damage = damage;
        this.setSlashType(type);
        this.setHakiMode(mode);
        this.setRange((float) range);
        this.setWidth((float) width);
        this.setVisualVariant(variant);
        this.setHakaiEnabled(hakai);

        double speed = getSpeedForType(type);
        // Life is long enough to cover the range at this type's speed, plus three spare ticks, and
        // never under 8. Example: a sword (1.62 per tick) with range 20 gives ceil(12.35) = 13,
        // plus 3 is 16. A range of 2 gives ceil(1.23) + 3 = 5, which is raised to 8.
        int life = Math.max(8, (int) Math.ceil(range / speed) + 3);
        this.setLifeTicks(life);

        // Without an owner, the wave keeps its default +Z direction and takes its start point from
        // its first tick.
        if (owner != null) {
            this.setOwnerId(owner.func_145782_y());

            double spawnX = owner.field_70165_t;
            // Spawns at 62 percent of the owner's eye height above its feet. Re-aiming uses the
            // same height.
            double spawnY = owner.field_70163_u + owner.func_70047_e() * 0.62D;
            double spawnZ = owner.field_70161_v;
            this.func_70107_b(spawnX, spawnY, spawnZ);
            // Recording the start here makes distanceTravelled count from the owner, not from the
            // position after the first tick.
            this.startX = spawnX;
            this.startY = spawnY;
            this.startZ = spawnZ;
            this.startSet = true;

            // Aim along the owner's head yaw and pitch.
            double yaw = Math.toRadians(facingYaw(owner));
            // Look-vector math. Yaw 0 and pitch 0 give (0, 0, 1). Yaw 90 gives about (-1, 0, 0).
            // Pitch -90 gives (0, 1, 0). Pitch is used unclamped here.
            double pitch = Math.toRadians(owner.field_70125_A);
            double cos = Math.cos(pitch);
            double dx = -Math.sin(yaw) * cos;
            double dy = -Math.sin(pitch);
            double dz = Math.cos(yaw) * cos;
            this.setDirection(dx, dy, dz);
        }
    }

    /**
     * Registers the watched values with defaults: owner -1, sword, mode 0, range 20, width 1.6,
     * life 14, direction +Z, variant 0, hakai off and no delay. The Entity constructor calls this
     * before this class's field initialisers run, so it must not touch instance fields such as
     * hitIds.
     */
    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_75682_a(DW_OWNER, Integer.valueOf(-1));
        this.field_70180_af.func_75682_a(DW_TYPE, Byte.valueOf(TYPE_SWORD));
        this.field_70180_af.func_75682_a(DW_MODE, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(DW_RANGE, Float.valueOf(20F));
        this.field_70180_af.func_75682_a(DW_WIDTH, Float.valueOf(1.60F));
        this.field_70180_af.func_75682_a(DW_LIFE, Integer.valueOf(14));
        this.field_70180_af.func_75682_a(DW_DX, Float.valueOf(0F));
        this.field_70180_af.func_75682_a(DW_DY, Float.valueOf(0F));
        this.field_70180_af.func_75682_a(DW_DZ, Float.valueOf(1F));
        this.field_70180_af.func_75682_a(DW_VARIANT, Integer.valueOf(0));
        this.field_70180_af.func_75682_a(DW_HAKAI, Byte.valueOf((byte) 0));
        this.field_70180_af.func_75682_a(DW_DELAY, Integer.valueOf(0));
    }

    /**
     * Writes every watched value back into its slot from its getter. The re-aim calls this after
     * changing the direction and position.
     */
    public void syncToClients() {
        this.field_70180_af.func_75692_b(DW_OWNER, Integer.valueOf(getOwnerId()));
        this.field_70180_af.func_75692_b(DW_TYPE, Byte.valueOf(getSlashType()));
        this.field_70180_af.func_75692_b(DW_MODE, Integer.valueOf(getHakiMode()));
        this.field_70180_af.func_75692_b(DW_RANGE, Float.valueOf(getRange()));
        this.field_70180_af.func_75692_b(DW_WIDTH, Float.valueOf(getWaveWidth()));
        this.field_70180_af.func_75692_b(DW_LIFE, Integer.valueOf(getLifeTicks()));
        this.field_70180_af.func_75692_b(DW_DX, Float.valueOf(getDirX()));
        this.field_70180_af.func_75692_b(DW_DY, Float.valueOf(getDirY()));
        this.field_70180_af.func_75692_b(DW_DZ, Float.valueOf(getDirZ()));
        this.field_70180_af.func_75692_b(DW_VARIANT, Integer.valueOf(getVisualVariant()));
        this.field_70180_af.func_75692_b(DW_HAKAI, Byte.valueOf((byte) (isHakaiEnabled() ? 1 : 0)));
        this.field_70180_af.func_75692_b(DW_DELAY, Integer.valueOf(getActivationDelayTicks()));
    }

    /**
     * Per-tick order: record a missing start point, spend any activation delay, re-aim once if
     * armed, move, then on the server damage and emit the trail, and finally age and expire.
     * Damage is tested after the move, so the blade is checked at the new position.
     */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Covers waves built without an owner, or loaded with StartSet false.
        if (!this.startSet) {
            this.startX = this.field_70165_t;
            this.startY = this.field_70163_u;
            this.startZ = this.field_70161_v;
            this.startSet = true;
        }

        // The delay is counted down by whichever side runs this tick. Age does not advance while
        // the delay is positive.
        int delay = getActivationDelayTicks();
        if (delay > 0) {
            setActivationDelayTicks(delay - 1);
            // Neither moves nor deals damage until the delay has run out.
            return;
        }

        // The re-aim happens on the first active tick, before the first move. The wave therefore
        // starts from the owner's look at that moment, not at spawn.
        if (!this.field_70170_p.field_72995_K && this.reorientOnActivation && !this.reorientedOnActivation) {
            reorientFromOwnerLookNow();
        }

        // The server moves the wave, then tests hits and emits trail particles at the new
        // position.
        if (!this.field_70170_p.field_72995_K) {
            moveWave();
            damageAlongWave();
            spawnTrailParticles();
        } else {
            // Clients only move the wave; damage and particles are handled by the server.
            moveWave();
        }

        // The wave expires on whichever limit comes first. Example: a range-20 sword wave moves
        // 1.62 per tick and reaches 21.06 after 13 moves, so distance ends it before its life of
        // 16. With a range of 0, the check passes on the first active tick.
        this.age++;
        if (this.age >= getLifeTicks() || distanceTravelled() >= getRange()) {
            this.func_70106_y();
        }
    }

    /** Re-aims the wave once from the owner's current look, applying the stored offsets. */
    private void reorientFromOwnerLookNow() {
        // The flag is set first, so a missing owner or a thrown exception still prevents any later
        // re-aim.
        this.reorientedOnActivation = true;
        EntityLivingBase owner = getOwnerLiving();
        // Without a loaded living owner, the wave keeps its current direction and position.
        if (owner == null) return;
        try {
            double yaw = Math.toRadians(facingYaw(owner) + this.reorientYawOffset);
            // Pitch is clamped after the offset is added, which keeps cos(pitch) above zero so yaw
            // still shapes the direction. Example: owner pitch 80 plus offset 20 gives 100, which
            // is clamped to 89.
            double pitch = Math.toRadians(clampPitchForReorient(owner.field_70125_A + this.reorientPitchOffset));
            double cos = Math.cos(pitch);
            double dx = -Math.sin(yaw) * cos;
            double dy = -Math.sin(pitch);
            double dz = Math.cos(yaw) * cos;

            // The side axis uses the owner's yaw without the yaw offset, so side shifts stay
            // square to where the owner faces even when the wave is angled. (cos yaw, sin yaw) is
            // perpendicular to the base look (-sin yaw, cos yaw).
            double baseYaw = Math.toRadians(facingYaw(owner));
            double rx = Math.cos(baseYaw);
            double rz = Math.sin(baseYaw);
            this.setDirection(dx, dy, dz);

            // The new position is the owner's feet, plus the forward offset along the new
            // direction and the side offset along that axis. The height is 62 percent of eye
            // height, plus the direction's vertical part times the forward offset, plus the up
            // offset.
            double px = owner.field_70165_t + dx * this.reorientForwardOffset + rx * this.reorientSideOffset;
            double py = owner.field_70163_u + owner.func_70047_e() * 0.62D + dy * this.reorientForwardOffset + this.reorientUpOffset;
            double pz = owner.field_70161_v + dz * this.reorientForwardOffset + rz * this.reorientSideOffset;
            this.func_70107_b(px, py, pz);
            // The start moves with the wave, so the range is measured from the re-aimed point.
            this.startX = px;
            this.startY = py;
            this.startZ = pz;
            this.startSet = true;
            syncToClients();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the head yaw field (field_70759_as) and falls back to field_70177_z when that value
     * is NaN or infinite. A null entity gives 0.
     */
    private static float facingYaw(EntityLivingBase living) {
        if (living == null) return 0F;
        float head = living.field_70759_as;
        if (!Float.isNaN(head) && !Float.isInfinite(head)) return head;
        return living.field_70177_z;
    }

    /**
     * Used only when re-aiming. Keeps pitch within -89 to 89 degrees.
     */
    private static double clampPitchForReorient(double pitch) {
        if (pitch < -89.0D) return -89.0D;
        if (pitch > 89.0D) return 89.0D;
        return pitch;
    }

    /**
     * Steps the wave by direction times the type's speed, using a direct position set, so blocks
     * and collisions never slow or stop it. The direction is unit length, so the distance per tick
     * equals the speed, for example 1.92 for TYPE_POUND_PHOENIX.
     */
    private void moveWave() {
        double speed = getSpeedForType(getSlashType());
        this.func_70107_b(
            this.field_70165_t + getDirX() * speed,
            this.field_70163_u + getDirY() * speed,
            this.field_70161_v + getDirZ() * speed
        );
    }

    /**
     * Collects living entities in a box around the wave, filters them to the blade volume, picks a
     * damage-type name and applies damage. Each landed hit records the target, trims its combo
     * timers, pushes it and emits impact effects. If no owner is found, nothing is damaged this
     * tick, though the wave still moves.
     */
    private void damageAlongWave() {
        EntityLivingBase owner = getOwnerLiving();
        if (owner == null) return;

        double width = getWaveWidth();
        // This widening for scythe and axe applies both to the search box and to the blade radius,
        // because this width is passed on to isInsideBladeVolume.
        if (getSlashType() == TYPE_SCYTHE) width += 0.55D;
        else if (getSlashType() == TYPE_AXE) width += 0.30D;

        // The search box is the entity box grown by width + 0.75 on each horizontal side and 1.9
        // up and down. Example: a sword wave of width 1.6 searches 2.35 further on each side.
        // isInsideBladeVolume then does the finer test.
        AxisAlignedBB area = this.field_70121_D.func_72314_b(width + 0.75D, 1.90D, width + 0.75D);
        List list = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            // Skips the owner, dead entities and ids this wave has already hit.
            if (target == owner || target.field_70128_L || hitIds.contains(Integer.valueOf(target.func_145782_y()))) continue;
            if (!isInsideBladeVolume(target, width)) continue;

            boolean axe = getSlashType() == TYPE_AXE;
            String type;
            // Name precedence: a non-empty override first, then the multi-hit names, then the
            // single-wave names. Haki mode above 0 picks the hexhaki names. Mace and pound-phoenix
            // waves get the slash names; for example, a mode-0 mace wave uses hexsword_slash_wave.
            if (this.damageTypeOverride != null && this.damageTypeOverride.length() > 0) {
                type = this.damageTypeOverride;
            } else if (this.multiHitWave) {
                type = getHakiMode() > 0
                    ? (getSlashType() == TYPE_SCYTHE ? "hexhaki_multi_reaping" : (axe ? "hexhaki_multi_cleave" : "hexhaki_multi_slash"))
                    : (getSlashType() == TYPE_SCYTHE ? "hexmulti_reaping" : (axe ? "hexmulti_cleave" : "hexmulti_slash"));
            } else {
                type = getHakiMode() > 0
                    ? (getSlashType() == TYPE_SCYTHE ? "hexhaki_reaping_wave" : (axe ? "hexhaki_axe_cleave_wave" : "hexhaki_sword_slash_wave"))
                    : (getSlashType() == TYPE_SCYTHE ? "hexscythe_reaping_wave" : (axe ? "hexaxe_cleave_wave" : "hexsword_slash_wave"));
            }

            // Runs before the damage call, so a multi-hit wave is not blocked by the previous
            // wave's hurt resistance. It does nothing for ordinary waves.
            prepareComboHit(target);
            // Only a hit that dealSlashDamage reports as landed records the id and gets knockback
            // and effects.
            if (dealSlashDamage(owner, target, this.damage, type)) {
                this.hitIds.add(Integer.valueOf(target.func_145782_y()));
                finishComboHit(target);
                pushTarget(target);
                spawnImpactParticles(target);
            }
        }
    }

    /**
     * Player owners go through WeaponHakiEventHandler.dealHakiDamageAllTypes with the
     * HexVoidRelicHurtGuard tag set to true during the call, then get
     * HexOrbRoller.applyVoidRelicDirectHit on a landed hit. Other owners use the target's damage
     * method with a mob damage source from the owner. If that throws, a fixed DamageSource
     * constant is used, and a second failure returns false.
     */
    private boolean dealSlashDamage(EntityLivingBase owner, EntityLivingBase target, float damage, String type) {
        if (owner == null || target == null || target.field_70128_L) return false;
        if (owner instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) owner;
            boolean hadVoidGuard = false;
            boolean oldVoidGuard = false;
            try {
                NBTTagCompound data = player.getEntityData();
                if (data != null) {
                    // Both the tag's presence and its value are captured, so the finally block can
                    // restore it exactly: back to its old value if it existed, removed if it did
                    // not.
                    hadVoidGuard = data.func_74764_b("HexVoidRelicHurtGuard");
                    oldVoidGuard = data.func_74767_n("HexVoidRelicHurtGuard");
                    data.func_74757_a("HexVoidRelicHurtGuard", true);
                }
            } catch (Throwable ignored) {
            }
            boolean hit = false;
            try {
                hit = WeaponHakiEventHandler.dealHakiDamageAllTypes(player, target, damage, type);
            } finally {
                try {
                    NBTTagCompound data = player.getEntityData();
                    if (data != null) {
                        if (hadVoidGuard) data.func_74757_a("HexVoidRelicHurtGuard", oldVoidGuard);
                        else data.func_82580_o("HexVoidRelicHurtGuard");
                    }
                } catch (Throwable ignored) {
                }
            }
            // Applied only after the guard tag has been restored.
            if (hit) {
                HexOrbRoller.applyVoidRelicDirectHit(player, target);
            }
            return hit;
        }
        try {
            return target.func_70097_a(DamageSource.func_76358_a(owner), damage);
        } catch (Throwable ignored) {
            try {
                return target.func_70097_a(DamageSource.field_76377_j, damage);
            } catch (Throwable ignored2) {
                return false;
            }
        }
    }

    /**
     * Projects the offset from the wave to the target's point at 55 percent of its height onto the
     * travel direction. That forward distance must lie within ±maxForward. The remaining
     * perpendicular distance must be within the type radius plus half the target's width, at least
     * 0.35. Example: a single sword wave of width 1.6 accepts a 0.6-wide target up to 1.35 ahead
     * or behind and up to 1.6 + 0.15 + 0.35 = 2.1 off the axis.
     */
    private boolean isInsideBladeVolume(EntityLivingBase target, double width) {
        double tx = target.field_70165_t - this.field_70165_t;
        double ty = (target.field_70163_u + target.field_70131_O * 0.55D) - this.field_70163_u;
        double tz = target.field_70161_v - this.field_70161_v;
        double fx = getDirX();
        double fy = getDirY();
        double fz = getDirZ();

        double forward = tx * fx + ty * fy + tz * fz;
        double maxForward = getSlashType() == TYPE_SCYTHE ? 1.80D : (getSlashType() == TYPE_AXE ? 1.55D : (getSlashType() == TYPE_MACE ? 1.50D : (getSlashType() == TYPE_POUND_PHOENIX ? 1.85D : 1.35D)));
        if (this.multiHitWave) {
            // Multi-hit waves get a longer hit window along the travel direction.
            maxForward += getSlashType() == TYPE_SCYTHE ? 0.95D : (getSlashType() == TYPE_AXE ? 0.88D : (getSlashType() == TYPE_MACE ? 0.76D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.70D : 0.80D)));
        }
        if (Math.abs(forward) > maxForward) return false;

        // Subtracting the forward part leaves the perpendicular offset. This relies on the
        // direction being unit length, which setDirection ensures.
        double px = tx - fx * forward;
        double py = ty - fy * forward;
        double pz = tz - fz * forward;
        double side = Math.sqrt(px * px + py * py + pz * pz);

        // Scythe example: damageAlongWave passes 1.6 + 0.55 = 2.15, and this line adds another
        // 0.55 for 2.70, or 3.48 for a multi-hit scythe wave.
        double radius = width + (getSlashType() == TYPE_SCYTHE ? 0.55D : (getSlashType() == TYPE_AXE ? 0.38D : (getSlashType() == TYPE_MACE ? 0.42D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.34D : 0.15D))));
        if (this.multiHitWave) {
            // Multi-hit waves also get a wider blade.
            radius += getSlashType() == TYPE_SCYTHE ? 0.78D : (getSlashType() == TYPE_AXE ? 0.68D : (getSlashType() == TYPE_MACE ? 0.62D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.46D : 0.58D)));
        }
        return side <= radius + Math.max(0.35D, target.field_70130_N * 0.5D);
    }

    /**
     * Called before every damage attempt. It is a no-op unless multiHitWave is set, and any
     * exception is swallowed.
     */
    private void prepareComboHit(EntityLivingBase target) {
        if (!this.multiHitWave || target == null) return;
        // Clear hurt resistance so each multi-hit wave can land.
        try {
            target.field_70172_ad = 0;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called only after a landed hit. Example: a target left with hurt resistance 10 and hurt time
     * 10 ends at 1 and 4.
     */
    private void finishComboHit(EntityLivingBase target) {
        if (!this.multiHitWave || target == null) return;
        // Keep hurt resistance and hurt time short so the next wave can hit again.
        try {
            if (target.field_70172_ad > 1) target.field_70172_ad = 1;
            if (target.field_70737_aN > 4) target.field_70737_aN = 4;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds knockback along the wave's horizontal direction, ignoring its vertical part, plus a
     * fixed upward push. Single waves push hard; for example, a mode-3 scythe wave adds 0.72 +
     * 0.18 = 0.90. Multi-hit waves push weakly, damp existing motion first and cap the result.
     */
    private void pushTarget(EntityLivingBase target) {
        double strength;
        double upward;
        if (this.multiHitWave) {
            strength = getSlashType() == TYPE_SCYTHE ? 0.035D : (getSlashType() == TYPE_AXE ? 0.030D : (getSlashType() == TYPE_MACE ? 0.033D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.032D : 0.025D)));
            upward = getSlashType() == TYPE_SCYTHE ? 0.010D : (getSlashType() == TYPE_AXE ? 0.008D : (getSlashType() == TYPE_MACE ? 0.009D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.010D : 0.006D)));
            // Each haki mode step adds 0.004, up to 0.012 at mode 3. Example: a multi-hit sword
            // wave at mode 3 pushes 0.025 + 0.012 = 0.037.
            if (getHakiMode() > 0) strength += 0.004D;
            if (getHakiMode() >= 2) strength += 0.004D;
            if (getHakiMode() >= 3) strength += 0.004D;
        } else {
            strength = getSlashType() == TYPE_SCYTHE ? 0.72D : (getSlashType() == TYPE_AXE ? 0.58D : (getSlashType() == TYPE_MACE ? 0.60D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.54D : 0.46D)));
            if (getHakiMode() >= 3) strength += 0.18D;
            upward = getSlashType() == TYPE_SCYTHE ? 0.11D : (getSlashType() == TYPE_AXE ? 0.08D : (getSlashType() == TYPE_MACE ? 0.09D : (getSlashType() == TYPE_POUND_PHOENIX ? 0.085D : 0.065D)));
        }

        if (this.multiHitWave) {
            // Multi-hit waves damp the target's existing motion before pushing.
            target.field_70159_w *= 0.58D;
            target.field_70179_y *= 0.58D;
            if (target.field_70181_x > 0.08D) target.field_70181_x = 0.08D;
        }

        target.field_70159_w += getDirX() * strength;
        target.field_70179_y += getDirZ() * strength;
        target.field_70181_x += upward;

        if (this.multiHitWave) {
            // Caps horizontal speed by scaling both axes, which keeps its heading. Example: 0.17
            // horizontal on a sword wave (cap 0.085) is halved. The 0.0001 check avoids dividing
            // by a near-zero length.
            double horizontal = Math.sqrt(target.field_70159_w * target.field_70159_w + target.field_70179_y * target.field_70179_y);
            double cap = getSlashType() == TYPE_SCYTHE ? 0.105D : (getSlashType() == TYPE_AXE ? 0.095D : (getSlashType() == TYPE_MACE ? 0.098D : 0.085D));
            if (horizontal > cap && horizontal > 0.0001D) {
                double scale = cap / horizontal;
                target.field_70159_w *= scale;
                target.field_70179_y *= scale;
            }
            // Vertical speed is capped at 0.055 after the push, below the 0.08 limit applied
            // before it.
            if (target.field_70181_x > 0.055D) target.field_70181_x = 0.055D;
        }
    }

    /**
     * Server only, and pound-phoenix waves use their own routine. Otherwise it draws a row of
     * particle points across the wave on a horizontal axis perpendicular to the direction. It then
     * adds type, hakai and mode bursts on even ages and mode effects every fourth age.
     */
    private void spawnTrailParticles() {
        if (!(this.field_70170_p instanceof WorldServer)) return;
        int mode = getHakiMode();
        boolean scythe = getSlashType() == TYPE_SCYTHE;
        boolean axe = getSlashType() == TYPE_AXE;
        boolean mace = getSlashType() == TYPE_MACE;
        boolean poundPhoenix = getSlashType() == TYPE_POUND_PHOENIX;
        int variant = getVisualVariant();
        boolean hakai = isHakaiEnabled();
        if (poundPhoenix) {
            spawnPoundPhoenixTrailParticles(mode, Math.max(1, variant), hakai);
            return;
        }
        // Base trail particle: hakai wins, then mode 2 and above, then per-type choices for mode 1
        // and mode 0.
        String particle = hakai ? "portal" : (mode >= 2 ? "magicCrit" : (mode > 0 ? (scythe ? "portal" : (axe ? "fireworksSpark" : "reddust")) : (axe ? "fireworksSpark" : "crit")));

        double dx = getDirX();
        double dz = getDirZ();
        // (dz, -dx) is the horizontal perpendicular of the direction. For a straight-up or
        // straight-down wave it has no length, so (1, 0) is used instead.
        double rx = dz;
        double rz = -dx;
        double len = Math.sqrt(rx * rx + rz * rz);
        if (len < 0.0001D) { rx = 1D; rz = 0D; } else { rx /= len; rz /= len; }

        // Row half-count. A sword gets 3, giving 7 points from -3 to 3. A scythe gets 4 plus at
        // least 1 from variant, for example 11 points at variant 0 or 1.
        int lines = scythe ? (4 + Math.max(1, variant)) : (axe ? 4 : (mace ? 4 : 3));
        for (int i = -lines; i <= lines; i++) {
            double side = (lines == 0 ? 0D : (double) i / (double) lines);
            // side runs from -1 to 1, so the row spans ±width times the type factor. Example: a
            // sword of width 1.6 spans ±0.88.
            double offset = side * getWaveWidth() * (scythe ? 0.82D : (axe ? 0.68D : (mace ? 0.64D : 0.55D)));
            // Height follows a sine of age plus index, so the row ripples from tick to tick.
            double y = this.field_70163_u + Math.sin((this.age + i) * 0.34D) * (scythe ? 0.32D : (axe ? 0.22D : (mace ? 0.20D : 0.18D)));
            double x = this.field_70165_t + rx * offset;
            double z = this.field_70161_v + rz * offset;
            // Scythe count example: variant 3 gives 2 + 3 / 2 = 3 in integer division.
            int count = scythe ? (2 + Math.max(1, variant) / 2) : (axe ? 3 : (mace ? 3 : 2));
            spawnParticles(particle, x, y, z, count, 0.05D, 0.06D, 0.05D, 0.012D);
            // Even indices, including the centre and negative evens, get one extra crit-style
            // particle, plus smoke when a haki mode is on.
            if ((i & 1) == 0) spawnParticles(mode > 0 ? "magicCrit" : "crit", x, y, z, 1, 0.03D, 0.04D, 0.03D, 0.01D);
            if (mode > 0 && (i & 1) == 0) spawnParticles("smoke", x, y, z, 1, 0.04D, 0.05D, 0.04D, 0.006D);
        }

        // Mace and axe add modern-API particles on even ages, with colour pairs chosen by
        // maceWaveColor and axeWaveColor.
        if (mace && (this.age % 2 == 0)) {
            int maceColor = maceWaveColor(mode, variant, false);
            int maceAccent = maceWaveColor(mode, variant, true);
            HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 2 ? "gust" : "sweep", this.field_70165_t, this.field_70163_u, this.field_70161_v, 2, getWaveWidth() * 0.17D, 0.016D, 0.78D, maceColor, 20, true);
            if (mode > 0) HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 3 ? "flash" : "trail", this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, getWaveWidth() * 0.10D, 0.01D, 0.66D, maceAccent, 18, true);
        }

        if (axe && (this.age % 2 == 0)) {
            int axeColor = axeWaveColor(mode, variant, false);
            int axeAccent = axeWaveColor(mode, variant, true);
            HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 2 ? "gust" : "trail", this.field_70165_t, this.field_70163_u, this.field_70161_v, 2, getWaveWidth() * 0.18D, 0.018D, 0.82D, axeColor, 20, true);
            if (mode > 0) HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 3 ? "flash" : "sweep", this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, getWaveWidth() * 0.10D, 0.01D, 0.68D, axeAccent, 18, true);
        }

        if (hakai && (this.age % 2 == 0)) {
            spawnParticles("portal", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? (4 + variant) : 4, getWaveWidth() * 0.18D, 0.24D, getWaveWidth() * 0.18D, 0.020D);
            spawnParticles("witchMagic", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? (4 + variant) : 3, getWaveWidth() * 0.16D, 0.20D, getWaveWidth() * 0.16D, 0.012D);
            spawnParticles("largesmoke", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? 3 : 2, 0.14D, 0.18D, 0.14D, 0.010D);
        }

        if (mode >= 3 && (this.age % 2 == 0)) {
            spawnParticles("reddust", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? 12 : 8, getWaveWidth() * 0.26D, 0.34D, getWaveWidth() * 0.26D, 0D);
            spawnParticles("fireworksSpark", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? 5 : 3, getWaveWidth() * 0.18D, 0.24D, getWaveWidth() * 0.18D, 0.030D);
            spawnParticles("largesmoke", this.field_70165_t, this.field_70163_u, this.field_70161_v, scythe ? 4 : 3, 0.18D, 0.22D, 0.18D, 0.012D);
        }

        // Every fourth age. Hardening means not a scythe, mode 1 and variant at least 2; it
        // switches to spark particles and its own colour.
        if ((this.age % 4) == 0) {
            boolean hardening = !scythe && mode == 1 && variant >= 2;
            if (mode > 0) {
                int effectColor = axe ? axeWaveColor(mode, variant, hardening) : (mace ? maceWaveColor(mode, variant, hardening) : (hardening ? 14211327 : (mode >= 3 ? 16720991 : 12124144)));
                HexModernParticleAPI.spawnAt(this.field_70170_p, hardening ? "spark" : (mode >= 2 ? "gust" : "sweep"), this.field_70165_t, this.field_70163_u, this.field_70161_v, hardening ? 2 : 1, getWaveWidth() * 0.12D, 0.01D, hardening ? 0.62D : 0.78D, effectColor, 16, true);
            }
            if (mode >= 2 || hakai) HexModernParticleAPI.spawnAt(this.field_70170_p, hakai ? "sculk_charge" : "sonic_boom", this.field_70165_t, this.field_70163_u, this.field_70161_v, hakai ? 2 : 1, hakai ? getWaveWidth() * 0.16D : 0D, hakai ? 0.025D : 0D, hakai ? 0.78D : 1.15D, hakai ? 9306367 : (axe ? axeWaveColor(mode, variant, true) : (mace ? maceWaveColor(mode, variant, true) : 14286832)), 18, true);
        }
    }

    /**
     * Draws a wing-shaped row. Points further from the centre spread wider, sit lower and trail
     * back along the direction by up to 0.28. stage is the variant raised to at least 1.
     */
    private void spawnPoundPhoenixTrailParticles(int mode, int stage, boolean hakai) {
        double dx = getDirX();
        double dy = getDirY();
        double dz = getDirZ();
        double rx = dz;
        double rz = -dx;
        double len = Math.sqrt(rx * rx + rz * rz);
        if (len < 0.0001D) { rx = 1D; rz = 0D; } else { rx /= len; rz /= len; }

        int primary = poundPhoenixWaveColor(mode, stage, false);
        int accent = poundPhoenixWaveColor(mode, stage, true);
        double baseWidth = getWaveWidth();
        // Stage 1 gives 4, for 9 points; stage 4 or more reaches the cap of 7, for 15 points.
        int lines = Math.min(7, 3 + stage);
        for (int i = -lines; i <= lines; i++) {
            double side = lines == 0 ? 0D : (double) i / (double) lines;
            double wing = Math.abs(side);
            // Spacing grows toward the tips. With width 1.6, a tip (wing 1) sits 1.44 out, while a
            // point at side 0.5 sits only 0.464 out.
            double sideOffset = side * baseWidth * (0.26D + wing * 0.64D);
            double curl = Math.sin(this.age * 0.62D + side * Math.PI * 1.75D) * (0.10D + stage * 0.018D);
            double y = this.field_70163_u + curl + (1D - wing) * 0.10D;
            double x = this.field_70165_t + rx * sideOffset - dx * wing * 0.28D;
            double z = this.field_70161_v + rz * sideOffset - dz * wing * 0.28D;
            // Outer points (wing over 0.64) draw one trail particle and inner points draw two
            // sweep particles. Beyond wing 0.42, the accent colour and the lower alpha are used.
            HexModernParticleAPI.spawnAtAlpha(this.field_70170_p, wing > 0.64D ? "trail" : "sweep", x, y, z, wing > 0.64D ? 1 : 2, 0.025D + baseWidth * 0.018D, 0.008D, 0.54D + stage * 0.055D, wing > 0.42D ? accent : primary, wing > 0.42D ? 0.42D : 0.56D, 14 + stage * 2, true);
        }

        if ((this.age % 2) == 0) {
            HexModernParticleAPI.spawnAtAlpha(this.field_70170_p, mode >= 2 ? "sonic_boom" : "gust", this.field_70165_t + dx * 0.16D, this.field_70163_u + dy * 0.16D, this.field_70161_v + dz * 0.16D, 1, baseWidth * 0.10D, 0.006D, 0.92D + stage * 0.08D, primary, 0.46D, 12 + stage * 2, true);
            // stage / 2 is integer division; for example, stage 3 gives 3 particles.
            spawnParticles(mode >= 3 ? "reddust" : "fireworksSpark", this.field_70165_t, this.field_70163_u, this.field_70161_v, 2 + stage / 2, baseWidth * 0.11D, 0.08D, baseWidth * 0.11D, 0.020D);
        }

        if (mode >= 3 || hakai) {
            spawnParticles("largesmoke", this.field_70165_t, this.field_70163_u, this.field_70161_v, 2 + stage / 2, baseWidth * 0.13D, 0.12D, baseWidth * 0.13D, 0.012D);
            spawnParticles("magicCrit", this.field_70165_t, this.field_70163_u, this.field_70161_v, 3 + stage, baseWidth * 0.15D, 0.14D, baseWidth * 0.15D, 0.04D);
        }
    }

    /**
     * Haki mode picks the colour pair first. Only mode 0 varies by stage: stage 6 and above share
     * one pair, and stages below 2 fall through to the last value.
     */
    private static int poundPhoenixWaveColor(int mode, int stage, boolean accent) {
        if (mode >= 3) return accent ? 1245200 : 16720968;
        if (mode >= 2) return accent ? 16777215 : 10289151;
        if (mode >= 1) return accent ? 14219263 : 1120294;
        if (accent) return stage >= 6 ? 399942 : (stage == 5 ? 733043 : (stage == 4 ? 2784474 : (stage == 3 ? 7064575 : (stage == 2 ? 6078463 : 15269887))));
        return stage >= 6 ? 15728639 : (stage == 5 ? 7460607 : (stage == 4 ? 11007231 : (stage == 3 ? 14680063 : (stage == 2 ? 9430783 : 13631487))));
    }

    /**
     * Server only, and pound-phoenix impacts use their own routine. Other types emit vanilla
     * particles by type and mode, modern-API bursts for mace and axe, an impact-effect packet with
     * tier, duration and colour pair, and a hit sound.
     */
    private void spawnImpactParticles(EntityLivingBase target) {
        if (!(this.field_70170_p instanceof WorldServer) || target == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.58D;
        double z = target.field_70161_v;
        boolean scythe = getSlashType() == TYPE_SCYTHE;
        boolean axe = getSlashType() == TYPE_AXE;
        boolean mace = getSlashType() == TYPE_MACE;
        boolean poundPhoenix = getSlashType() == TYPE_POUND_PHOENIX;
        int mode = getHakiMode();
        int variant = getVisualVariant();
        boolean hakai = isHakaiEnabled();

        if (poundPhoenix) {
            spawnPoundPhoenixImpactParticles(target, mode, Math.max(1, variant), hakai);
            return;
        }

        spawnParticles("crit", x, y, z, scythe ? 10 : 8, 0.30D, 0.34D, 0.30D, 0.12D);
        spawnParticles("explode", x, y, z, 1, 0.10D, 0.10D, 0.10D, 0.030D);
        spawnParticles("fireworksSpark", x, y + 0.05D, z, scythe ? 5 : (axe || mace ? 6 : 4), 0.24D, 0.26D, 0.24D, 0.030D);
        if (mace) {
            HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 2 ? "flash" : "sweep", x, y, z, mode >= 2 ? 1 : 3, 0.18D, 0.025D, mode >= 2 ? 1.28D : 0.88D, maceWaveColor(mode, variant, false), 18, true);
            if (mode > 0) HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 3 ? "sonic_boom" : "trail", x, y + 0.08D, z, 1, 0.08D, 0.010D, 1.00D, maceWaveColor(mode, variant, true), 16, true);
        }
        if (axe) {
            HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 2 ? "flash" : "sweep", x, y, z, mode >= 2 ? 1 : 3, 0.18D, 0.025D, mode >= 2 ? 1.38D : 0.92D, axeWaveColor(mode, variant, false), 18, true);
            if (mode > 0) HexModernParticleAPI.spawnAt(this.field_70170_p, mode >= 3 ? "sonic_boom" : "trail", x, y + 0.08D, z, 1, 0.08D, 0.010D, 1.05D, axeWaveColor(mode, variant, true), 16, true);
        }

        if (mode > 0) {
            spawnParticles("magicCrit", x, y, z, scythe ? 12 : 9, 0.34D, 0.40D, 0.34D, 0.12D);
            spawnParticles("reddust", x, y, z, scythe ? 10 : 7, 0.26D, 0.24D, 0.26D, 0D);
            spawnParticles(scythe ? "portal" : "smoke", x, y, z, scythe ? 7 : 3, 0.30D, 0.30D, 0.30D, scythe ? 0.035D : 0.035D);
        }
        if (mode >= 2) {
            spawnParticles("portal", x, y, z, scythe ? 9 : 6, 0.28D, 0.34D, 0.28D, 0.045D);
        }
        if (mode >= 3) {
            spawnParticles("largesmoke", x, y, z, scythe ? 8 : 6, 0.40D, 0.46D, 0.40D, 0.045D);
            spawnParticles("fireworksSpark", x, y + 0.10D, z, scythe ? 7 : 5, 0.42D, 0.42D, 0.42D, 0.055D);
            spawnParticles("reddust", x, y + 0.18D, z, scythe ? 14 : 10, 0.52D, 0.52D, 0.52D, 0D);
        }
        if (hakai) {
            spawnParticles("portal", x, y, z, scythe ? (6 + variant) : 6, 0.44D, 0.48D, 0.44D, 0.060D);
            spawnParticles("witchMagic", x, y + 0.10D, z, scythe ? (5 + variant) : 4, 0.38D, 0.40D, 0.38D, 0.035D);
            spawnParticles("largesmoke", x, y, z, scythe ? 6 : 4, 0.34D, 0.40D, 0.34D, 0.035D);
        }

        boolean hardening = !scythe && mode == 1 && variant >= 2;
        // The tier ranks the effect: hakai 5, mode 3 or more 4, mode 2 3, hardening 2, other haki
        // modes 1, none 0.
        int tier = hakai ? 5 : (mode >= 3 ? 4 : (mode >= 2 ? 3 : (hardening ? 2 : (mode > 0 ? 1 : 0))));
        int primary = axe ? axeWaveColor(mode, variant, false) : (mace ? maceWaveColor(mode, variant, false) : (scythe ? (hakai ? 11080936 : (mode >= 3 ? 16720991 : 12124144)) : (mode >= 3 ? 16717876 : (mode >= 2 ? 9300991 : (hardening ? 14211327 : 16053503)))));
        int accent = axe ? axeWaveColor(mode, variant, true) : (mace ? maceWaveColor(mode, variant, true) : (hakai ? 16046335 : (mode >= 3 ? 16774392 : (mode >= 2 ? 14286847 : 16777215))));
        // Multi-hit waves use 64 regardless of type.
        int duration = multiHitWave ? 64 : (scythe ? 62 : (axe ? 58 : (mace ? 56 : 52)));
        PacketSwordSkillImpactFX.send(this.field_70170_p, x, y, z, 0, tier, duration, primary, accent, false);
        if (mode > 0) HexModernParticleAPI.spawnAt(this.field_70170_p, hardening ? "spark" : (mode >= 2 ? "sonic_boom" : "sweep"), x, y, z, hardening ? 8 : 1, hardening ? 0.38D : 0D, hardening ? 0.035D : 0D, mode >= 2 ? 1.35D : 0.82D, axe ? axeWaveColor(mode, variant, hardening) : (mace ? maceWaveColor(mode, variant, hardening) : (hardening ? 14211327 : (mode >= 3 ? 16720991 : 12124144))), 18, true);
        if (mode >= 3 || hakai) HexModernParticleAPI.spawnAt(this.field_70170_p, hakai ? "sculk_charge_pop" : "flash", x, y + 0.05D, z, hakai ? 6 : 1, hakai ? 0.42D : 0D, hakai ? 0.045D : 0D, hakai ? 1.10D : 1.65D, hakai ? 9306367 : (axe ? axeWaveColor(mode, variant, true) : (mace ? maceWaveColor(mode, variant, true) : 16774392)), 14, true);
        try {
            // The target id is already in hitIds when this runs, so the sound plays for the first
            // three targets a wave hits and is silent after that. Pitch is a base value per type
            // plus a small random spread.
            if (hitIds.size() <= 3) this.field_70170_p.func_72908_a(x, y, z, mode > 0 ? "hexcolortext:haki.hit_heavy" : "random.anvil_land", scythe ? 0.62F : (axe ? 0.58F : (mace ? 0.56F : 0.48F)), scythe ? (0.76F + this.field_70170_p.field_73012_v.nextFloat() * 0.08F) : (axe ? (0.88F + this.field_70170_p.field_73012_v.nextFloat() * 0.08F) : (mace ? (0.74F + this.field_70170_p.field_73012_v.nextFloat() * 0.08F) : (1.18F + this.field_70170_p.field_73012_v.nextFloat() * 0.12F))));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Particle counts and sizes grow with stage. Hakai only adds the smoke and portal burst and
     * does not change the tier.
     */
    private void spawnPoundPhoenixImpactParticles(EntityLivingBase target, int mode, int stage, boolean hakai) {
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.58D;
        double z = target.field_70161_v;
        int primary = poundPhoenixWaveColor(mode, stage, false);
        int accent = poundPhoenixWaveColor(mode, stage, true);
        spawnParticles("crit", x, y, z, 10 + stage, 0.34D, 0.36D, 0.34D, 0.13D);
        spawnParticles(mode >= 3 ? "reddust" : "fireworksSpark", x, y, z, 6 + stage, 0.30D, 0.30D, 0.30D, 0.040D);
        spawnParticles(mode >= 2 ? "magicCrit" : "explode", x, y + 0.04D, z, mode >= 2 ? 8 : 1, 0.16D, 0.18D, 0.16D, 0.030D);
        if (mode >= 3 || hakai) {
            spawnParticles("largesmoke", x, y, z, 5 + stage, 0.38D, 0.40D, 0.38D, 0.045D);
            spawnParticles("portal", x, y + 0.05D, z, 4 + stage, 0.28D, 0.32D, 0.28D, 0.050D);
        }
        // Here the tier runs from 1 to 4 by mode alone, and the duration grows by 5 per stage; for
        // example, stage 4 gives 78.
        PacketSwordSkillImpactFX.send(this.field_70170_p, x, y, z, 0, mode >= 3 ? 4 : (mode >= 2 ? 3 : (mode > 0 ? 2 : 1)), 58 + stage * 5, primary, accent, false);
        HexModernParticleAPI.spawnAtAlpha(this.field_70170_p, mode >= 2 ? "sonic_boom" : "flash", x, y + 0.05D, z, mode >= 2 ? 1 : 2, 0.16D + stage * 0.025D, 0.018D, 1.05D + stage * 0.10D, primary, 0.72D, 14 + stage * 2, true);
        try {
            if (hitIds.size() <= 3) {
                this.field_70170_p.func_72908_a(x, y, z, mode > 0 ? "hexcolortext:haki.hit_heavy" : "random.explode", 0.54F + stage * 0.035F, 1.06F + this.field_70170_p.field_73012_v.nextFloat() * 0.10F);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Modes 3 and 2 take priority. Hardening, meaning mode exactly 1 with variant 2 or more, is
     * checked before plain mode 1.
     */
    private static int axeWaveColor(int mode, int variant, boolean accent) {
        boolean hardening = mode == 1 && variant >= 2;
        if (mode >= 3) return accent ? 16724319 : 16765468;
        if (mode >= 2) return accent ? 12124144 : 16767271;
        if (hardening) return accent ? 16777215 : 16760320;
        if (mode > 0) return accent ? 1511680 : 16765471;
        return accent ? 9063168 : 16765994;
    }

    /**
     * Uses the same ranking as axeWaveColor, with its own values.
     */
    private static int maceWaveColor(int mode, int variant, boolean accent) {
        boolean hardening = mode == 1 && variant >= 2;
        if (mode >= 3) return accent ? 16724319 : 5635970;
        if (mode >= 2) return accent ? 14680063 : 7405496;
        if (hardening) return accent ? 16777215 : 4445805;
        if (mode > 0) return accent ? 464650 : 5046133;
        return accent ? 13172696 : 5635970;
    }

    /**
     * Sends particles through WorldServer. Any failure, including a cast on a client world, is
     * swallowed so effects never interrupt the tick.
     */
    private void spawnParticles(String particle, double x, double y, double z, int count, double ox, double oy, double oz, double speed) {
        try {
            ((WorldServer) this.field_70170_p).func_147487_a(particle, x, y, z, count, ox, oy, oz, speed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Straight-line distance from the start point. The direction only changes at a re-aim, which
     * also resets the start, so this matches the path length.
     */
    private double distanceTravelled() {
        double dx = this.field_70165_t - this.startX;
        double dy = this.field_70163_u - this.startY;
        double dz = this.field_70161_v - this.startZ;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Resolves the owner by entity id on each call. -1 means no owner, and an id that is unloaded
     * or not living also gives null.
     */
    public EntityLivingBase getOwnerLiving() {
        Entity entity = getOwnerId() == -1 ? null : this.field_70170_p.func_73045_a(getOwnerId());
        return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
    }

    /**
     * Returns null for owners that are not players.
     */
    public EntityPlayer getOwner() {
        Entity entity = getOwnerLiving();
        return entity instanceof EntityPlayer ? (EntityPlayer) entity : null;
    }

    /**
     * These accessors read and write the watched slots directly, so a setter called on the server
     * changes what clients read.
     */
    public int getOwnerId() { return this.field_70180_af.func_75679_c(DW_OWNER); }
    public void setOwnerId(int id) { this.field_70180_af.func_75692_b(DW_OWNER, Integer.valueOf(id)); }
    public byte getSlashType() { return this.field_70180_af.func_75683_a(DW_TYPE); }
    public void setSlashType(byte type) { this.field_70180_af.func_75692_b(DW_TYPE, Byte.valueOf(type)); }
    public int getHakiMode() { return this.field_70180_af.func_75679_c(DW_MODE); }
    public void setHakiMode(int mode) { this.field_70180_af.func_75692_b(DW_MODE, Integer.valueOf(mode)); }
    /**
     * Range and width are stored as floats, so the constructor's double arguments are narrowed
     * here.
     */
    public float getRange() { return this.field_70180_af.func_111145_d(DW_RANGE); }
    public void setRange(float range) { this.field_70180_af.func_75692_b(DW_RANGE, Float.valueOf(range)); }
    public float getWaveWidth() { return this.field_70180_af.func_111145_d(DW_WIDTH); }
    public void setWidth(float width) { this.field_70180_af.func_75692_b(DW_WIDTH, Float.valueOf(width)); }
    public int getLifeTicks() { return this.field_70180_af.func_75679_c(DW_LIFE); }
    public void setLifeTicks(int life) { this.field_70180_af.func_75692_b(DW_LIFE, Integer.valueOf(life)); }
    /**
     * Direction components are floats, which setDirection keeps at unit length.
     */
    public float getDirX() { return this.field_70180_af.func_111145_d(DW_DX); }
    public float getDirY() { return this.field_70180_af.func_111145_d(DW_DY); }
    public float getDirZ() { return this.field_70180_af.func_111145_d(DW_DZ); }

    /**
     * Normalises the vector, substituting +Z for near-zero input, and stores it. It sets yaw to
     * atan2(x, z) and pitch to -atan2(y, horizontal length), in degrees. Example: (3, 0, 4)
     * becomes (0.6, 0, 0.8) with yaw about 36.87, and (0, 1, 0) gives pitch -90.
     */
    public void setDirection(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 0.0001D) { x = 0D; y = 0D; z = 1D; len = 1D; }
        x /= len; y /= len; z /= len;
        this.field_70180_af.func_75692_b(DW_DX, Float.valueOf((float) x));
        this.field_70180_af.func_75692_b(DW_DY, Float.valueOf((float) y));
        this.field_70180_af.func_75692_b(DW_DZ, Float.valueOf((float) z));
        this.field_70177_z = (float) (Math.atan2(x, z) * 180.0D / Math.PI);
        this.field_70125_A = (float) (-Math.atan2(y, Math.sqrt(x * x + z * z)) * 180.0D / Math.PI);
    }

    /**
     * Blocks moved per tick along the direction. The constructor's life estimate also uses this
     * value.
     */
    private static double getSpeedForType(byte type) {
        if (type == TYPE_SCYTHE) return 1.12D;
        if (type == TYPE_AXE) return 1.34D;
        if (type == TYPE_MACE) return 1.42D;
        if (type == TYPE_POUND_PHOENIX) return 1.92D;
        return 1.62D;
    }

    /**
     * Restores fields and watched values. Missing keys read as 0, false or empty. A tag without
     * Life therefore gives life 0 and the wave expires on its first active tick, and a missing
     * direction becomes +Z through setDirection.
     */
    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        this.age = tag.func_74762_e("Age");
        this.damage = tag.func_74760_g("Damage");
        this.startX = tag.func_74769_h("StartX");
        this.startY = tag.func_74769_h("StartY");
        this.startZ = tag.func_74769_h("StartZ");
        this.startSet = tag.func_74767_n("StartSet");
        setOwnerId(tag.func_74762_e("Owner"));
        setSlashType(tag.func_74771_c("SlashType"));
        setHakiMode(tag.func_74762_e("HakiMode"));
        setRange(tag.func_74760_g("Range"));
        setWidth(tag.func_74760_g("Width"));
        setLifeTicks(tag.func_74762_e("Life"));
        setDirection(tag.func_74760_g("DirX"), tag.func_74760_g("DirY"), tag.func_74760_g("DirZ"));
        setVisualVariant(tag.func_74762_e("VisualVariant"));
        setHakaiEnabled(tag.func_74767_n("HakaiEnabled"));
        setActivationDelayTicks(tag.func_74762_e("ActivationDelay"));
        setMultiHitWave(tag.func_74767_n("MultiHitWave"));
        setDamageTypeOverride(tag.func_74779_i("DamageTypeOverride"));
        // The re-aim flags are restored too, so a wave that was already re-aimed does not re-aim
        // after loading.
        this.reorientOnActivation = tag.func_74767_n("ReorientOnActivation");
        this.reorientedOnActivation = tag.func_74767_n("ReorientedOnActivation");
        this.reorientYawOffset = tag.func_74769_h("ReorientYawOffset");
        this.reorientPitchOffset = tag.func_74769_h("ReorientPitchOffset");
        this.reorientForwardOffset = tag.func_74769_h("ReorientForwardOffset");
        this.reorientSideOffset = tag.func_74769_h("ReorientSideOffset");
        this.reorientUpOffset = tag.func_74769_h("ReorientUpOffset");
    }

    /**
     * Writes the same keys the loading method reads, so any newly saved value needs a matching
     * read there.
     */
    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        tag.func_74768_a("Age", this.age);
        tag.func_74776_a("Damage", this.damage);
        tag.func_74780_a("StartX", this.startX);
        tag.func_74780_a("StartY", this.startY);
        tag.func_74780_a("StartZ", this.startZ);
        tag.func_74757_a("StartSet", this.startSet);
        tag.func_74768_a("Owner", getOwnerId());
        tag.func_74774_a("SlashType", getSlashType());
        tag.func_74768_a("HakiMode", getHakiMode());
        tag.func_74776_a("Range", getRange());
        tag.func_74776_a("Width", getWaveWidth());
        tag.func_74768_a("Life", getLifeTicks());
        tag.func_74776_a("DirX", getDirX());
        tag.func_74776_a("DirY", getDirY());
        tag.func_74776_a("DirZ", getDirZ());
        tag.func_74768_a("VisualVariant", getVisualVariant());
        tag.func_74757_a("HakaiEnabled", isHakaiEnabled());
        tag.func_74768_a("ActivationDelay", getActivationDelayTicks());
        tag.func_74757_a("MultiHitWave", isMultiHitWave());
        tag.func_74778_a("DamageTypeOverride", getDamageTypeOverride());
        tag.func_74757_a("ReorientOnActivation", this.reorientOnActivation);
        tag.func_74757_a("ReorientedOnActivation", this.reorientedOnActivation);
        tag.func_74780_a("ReorientYawOffset", this.reorientYawOffset);
        tag.func_74780_a("ReorientPitchOffset", this.reorientPitchOffset);
        tag.func_74780_a("ReorientForwardOffset", this.reorientForwardOffset);
        tag.func_74780_a("ReorientSideOffset", this.reorientSideOffset);
        tag.func_74780_a("ReorientUpOffset", this.reorientUpOffset);
    }

    /**
     * Clamped to 0 to 6 on read as well as on write.
     */
    public int getVisualVariant() {
        int v = this.field_70180_af.func_75679_c(DW_VARIANT);
        if (v < 0) v = 0;
        if (v > 6) v = 6;
        return v;
    }

    public void setVisualVariant(int variant) {
        if (variant < 0) variant = 0;
        if (variant > 6) variant = 6;
        this.field_70180_af.func_75692_b(DW_VARIANT, Integer.valueOf(variant));
    }

    /**
     * Negative values read as 0, and the setter caps the delay at 80 ticks.
     */
    public int getActivationDelayTicks() {
        int v = this.field_70180_af.func_75679_c(DW_DELAY);
        return v < 0 ? 0 : v;
    }

    public void setActivationDelayTicks(int ticks) {
        if (ticks < 0) ticks = 0;
        if (ticks > 80) ticks = 80;
        this.field_70180_af.func_75692_b(DW_DELAY, Integer.valueOf(ticks));
    }

    /** Number of ticks the wave has moved since its activation delay ended. */
    public int getWaveAgeTicks() { return this.age; }

    /**
     * Plain fields, not in the data watcher, so clients do not see these values.
     */
    public boolean isMultiHitWave() { return this.multiHitWave; }
    public void setMultiHitWave(boolean multiHitWave) { this.multiHitWave = multiHitWave; }
    /**
     * Null becomes empty, which leaves the type choice to damageAlongWave.
     */
    public void setDamageTypeOverride(String override) { this.damageTypeOverride = override == null ? "" : override; }
    public String getDamageTypeOverride() { return this.damageTypeOverride == null ? "" : this.damageTypeOverride; }

    /**
     * Arms a one-time re-aim. Calling it again re-arms the re-aim even after an earlier one, and
     * the re-aim only ever runs on the server.
     */
    public void setReorientOnActivation(double yawOffset, double pitchOffset, double forwardOffset, double sideOffset, double upOffset) {
        this.reorientOnActivation = true;
        this.reorientedOnActivation = false;
        this.reorientYawOffset = yawOffset;
        this.reorientPitchOffset = pitchOffset;
        this.reorientForwardOffset = forwardOffset;
        this.reorientSideOffset = sideOffset;
        this.reorientUpOffset = upOffset;
    }

    /**
     * Any non-zero byte counts as enabled.
     */
    public boolean isHakaiEnabled() { return this.field_70180_af.func_75683_a(DW_HAKAI) != 0; }

    public void setHakaiEnabled(boolean enabled) {
        this.field_70180_af.func_75692_b(DW_HAKAI, Byte.valueOf((byte) (enabled ? 1 : 0)));
    }
}
