/*
 * Models a tinted particle with no gravity whose sprite index, velocity damping and
 * shrink-and-fade curve depend on one of three type constants. The constructor fixes the start
 * scale, a lifetime of at least four ticks and an RGB tint. Each update moves the position by the
 * velocity, damps the velocity, and recomputes scale and alpha from the fraction of life used.
 */
package com.example.examplemod.client.fx;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.particle.EntityFX;
import net.minecraft.world.World;

/**
 * Client-side Rose Scythe particle (slash, spark or impact).
 */
@SideOnly(Side.CLIENT)
public class EntityRoseScytheFX extends EntityFX {
    public static final int TYPE_SLASH = 0;
    public static final int TYPE_SPARK = 1;
    public static final int TYPE_IMPACT = 2;

    /**
     * Selects the damping and fade curves in the update. Any value other than slash or impact
     * follows the spark curves there.
     */
    private final int particleType;
    /**
     * Reference size. Scale is recomputed from it on every update instead of being compounded.
     */
    private final float startScale;

    public EntityRoseScytheFX(World world, double x, double y, double z, double mx, double my, double mz,
            int type, float scale, int age, int color) {
        super(world, x, y, z, mx, my, mz);
        this.particleType = type;
        this.field_70159_w = mx;
        this.field_70181_x = my;
        this.field_70179_y = mz;
        this.field_70545_g = 0.0F;
        this.field_70145_X = true;
        // Lifetimes under four are raised to four, e.g. an age of 1 becomes 4.
        this.field_70547_e = Math.max(4, age);
        this.field_70544_f = scale;
        this.startScale = scale;
        applyColor(color);
        // Initial alpha only. The first update replaces it with the alpha from the type's fade
        // curve.
        this.field_82339_as = (type == TYPE_SPARK) ? 0.85F : 0.72F;

        // Slash and impact pass fixed indices 65 and 66. Any other type picks 64, 65 or 66 at
        // random.
        if (type == TYPE_SLASH) {
            func_70536_a(65);
        } else if (type == TYPE_IMPACT) {
            func_70536_a(66);
        } else {
            func_70536_a(64 + this.field_70146_Z.nextInt(3));
        }
    }

    private void applyColor(int color) {
        // Unpacks 0xRRGGBB into channels from 0 to 1, e.g. 0xFF8000 gives 1.0, about 0.50, and 0.
        this.field_70552_h = ((color >> 16) & 255) / 255.0F;
        this.field_70553_i = ((color >> 8) & 255) / 255.0F;
        this.field_70551_j = (color & 255) / 255.0F;
    }

    @Override
    public void func_70071_h_() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        if (this.field_70546_d++ >= this.field_70547_e) {
            func_70106_y();
            return;
        }

        // Velocity is added directly to the position fields before damping, so the first update
        // moves by the full starting velocity.
        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;

        // Slash damps all axes by 0.86. Other types keep more horizontal speed (0.91) than
        // vertical speed (0.88).
        if (particleType == TYPE_SLASH) {
            this.field_70159_w *= 0.86D;
            this.field_70181_x *= 0.86D;
            this.field_70179_y *= 0.86D;
        } else {
            this.field_70159_w *= 0.91D;
            this.field_70181_x *= 0.88D;
            this.field_70179_y *= 0.91D;
        }

        // The age has already been incremented, so life runs from 1/lifetime upward. With lifetime
        // 10 after the third update, life is 0.3 and fade is 0.7, so a slash is 0.45 + 0.595 =
        // 1.045 times its start scale at alpha 0.504.
        float life = (float)this.field_70546_d / (float)this.field_70547_e;
        float fade = 1.0F - life;
        if (particleType == TYPE_SLASH) {
            this.field_70544_f = this.startScale * (0.45F + fade * 0.85F);
            this.field_82339_as = 0.72F * fade;
        } else if (particleType == TYPE_IMPACT) {
            this.field_70544_f = this.startScale * (0.25F + fade * 1.15F);
            this.field_82339_as = 0.82F * fade;
        } else {
            this.field_70544_f = this.startScale * (0.20F + fade * 0.95F);
            this.field_82339_as = 0.88F * fade;
        }
    }

    @Override
    public int func_70537_b() {
        return 0;
    }

    @Override
    public int func_70070_b(float partialTicks) {
        return 240;
    }

    @Override
    public float func_70013_c(float partialTicks) {
        return 1.0F;
    }
}
