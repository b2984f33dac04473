/*
 * A thrown projectile that, on impact, finds living entities within
 * DreamFracturePotionHandler.POTION_RADIUS_BLOCKS of its position, skipping the thrower and those
 * flagged by field_70128_L, and asks the handler to mark each one. The number of successful marks
 * goes to spawnSplashFx, which adds one extra effect only when at least one mark landed. The
 * entity then removes itself through func_70106_y.
 */
package com.example.examplemod.entity;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.server.DreamFracturePotionHandler;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Dream Fracture Potion：投掷物。
 * 落点半径内除投掷者外的存活生物获得梦裂标记。
 */
public class EntityDreamFracturePotion extends EntityThrowable {

    public EntityDreamFracturePotion(World world) {
        super(world);
    }

    public EntityDreamFracturePotion(World world, EntityLivingBase thrower) {
        super(world, thrower);
        // Only this constructor scales the three inherited fields by 1.15; the other two
        // constructors leave them as the superclass sets them.
        this.field_70159_w *= 1.15D;
        this.field_70181_x *= 1.15D;
        this.field_70179_y *= 1.15D;
    }

    public EntityDreamFracturePotion(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    @Override
    protected float func_70185_h() {
        // Returns a fixed 0.045 in place of the superclass value.
        return 0.045F;
    }

    @Override
    protected void func_70184_a(MovingObjectPosition mop) {
        // With no world there is nothing to search, so the entity is simply removed.
        if (this.field_70170_p == null) {
            this.func_70106_y();
            return;
        }

        // Marking and effects run only when field_72995_K is false, but the removal below runs in
        // every case.
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase owner = this.func_85052_h();

            double radius = DreamFracturePotionHandler.POTION_RADIUS_BLOCKS;
            // The cube's corners reach further than radius, so the distance check below trims the
            // result to a sphere.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    this.field_70165_t - radius,
                    this.field_70163_u - radius,
                    this.field_70161_v - radius,
                    this.field_70165_t + radius,
                    this.field_70163_u + radius,
                    this.field_70161_v + radius
            );

            List list = this.field_70170_p.func_72872_a(EntityLivingBase.class, box);
            int marked = 0;
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof EntityLivingBase) {
                    EntityLivingBase target = (EntityLivingBase) o;
                    if (target == owner || target.field_70128_L) {
                        continue;
                    }

                    double distSq = target.func_70092_e(this.field_70165_t, this.field_70163_u, this.field_70161_v);
                    // Compares squared values to avoid a square root; with radius 4, a target at
                    // distSq 17 is skipped because 17 > 16.
                    if (distSq > radius * radius) {
                        continue;
                    }

                    // Counts only marks the handler reports as applied.
                    if (DreamFracturePotionHandler.applyDreamFractureMark(target, owner)) {
                        marked++;
                    }
                }
            }

            spawnSplashFx(marked);
        }

        this.func_70106_y();
    }

    private void spawnSplashFx(int marked) {
        double x = this.field_70165_t;
        double y = this.field_70163_u + 0.1D;
        double z = this.field_70161_v;

        try {
            // These particles need a WorldServer, so on any other world type only the ring effects
            // below are attempted.
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) this.field_70170_p;
                ws.func_147487_a("portal", x, y + 0.25D, z, 36, 1.45D, 0.45D, 1.45D, 0.04D);
                ws.func_147487_a("enchantmenttable", x, y + 0.35D, z, 28, 1.15D, 0.35D, 1.15D, 0.02D);
                ws.func_147487_a("witchMagic", x, y + 0.35D, z, 16, 0.85D, 0.22D, 0.85D, 0.02D);
            }
        } catch (Throwable ignored) {
            // 粒子失败只静默跳过，不影响标记机制。
        }

        // This is a separate try block, so a failure in the first block does not prevent these
        // effects.
        try {
            HexModernParticleAPI.spawnRing(this.field_70170_p, "glow", x, y + 0.22D, z, 1.25D, 40, 0.020D, 0.012D, 0.36D, 0xB66BFF, 30, true);
            HexModernParticleAPI.spawnRing(this.field_70170_p, "spark", x, y + 0.35D, z, 1.75D, 34, 0.030D, 0.018D, 0.28D, 0x63F7FF, 24, true);
            HexModernParticleAPI.spawnAt(this.field_70170_p, "reverse_portal", x, y + 0.38D, z, 18, 1.15D, 0.018D, 0.42D, 0xFFB8F7, 34, true);
            HexModernParticleAPI.spawnAt(this.field_70170_p, "flash", x, y + 0.42D, z, 1, 0.0D, 0.0D, 1.35D, 0xF8E8FF, 10, true);
            if (marked > 0) {
                HexModernParticleAPI.spawnAt(this.field_70170_p, "sculk_charge", x, y + 0.46D, z, 2, 0.06D, 0.0D, 0.82D, 0x8A6BFF, 26, true);
            }
        } catch (Throwable ignored) {
            // 粒子失败只静默跳过。
        }
    }
}
