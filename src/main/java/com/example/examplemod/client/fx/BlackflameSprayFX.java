/*
 * Defines a short-lived particle with no gravity, textured with ShadowFireStitch.BLACKFLAME, plus
 * a static helper that adds such particles to the client world along a segment. spawnLine samples
 * jittered points from start to end and gives each point a velocity mostly along the segment plus
 * random spread, then adds a wider burst at the end point. Each tick a particle damps its
 * velocity, gets a small upward push and loses alpha until its age passes its random lifetime.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.ShadowFireStitch;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

@SideOnly(Side.CLIENT)
public class BlackflameSprayFX extends EntityFX {

    /**
     * One shared generator supplies every random lifetime, size, jitter and velocity in this
     * class.
     */
    private static final Random R = new Random();

    public BlackflameSprayFX(World world, double x, double y, double z, double mx, double my, double mz) {
        super(world, x, y, z, mx, my, mz);

        // Use our dark blackflame icon (terrain atlas)
        IIcon icon = ShadowFireStitch.BLACKFLAME;
        // The icon call is skipped while BLACKFLAME is null, so a null icon is never applied.
        if (icon != null) {
            func_110125_a(icon);
        }

        // The lifetime is 10 to 17 ticks, and the size ranges from 0.55 up to just under 1.0.
        this.field_70547_e = 10 + R.nextInt(8); // short lived
        this.field_70544_f = 0.55F + R.nextFloat() * 0.45F;

        this.field_70545_g = 0.0F; // no gravity

        // White tint keeps the icon's own colors
        this.field_70552_h = 1.0F;
        this.field_70553_i = 1.0F;
        this.field_70551_j = 1.0F;

        this.field_82339_as = 0.92F;

        this.field_70145_X = true;
    }

    @Override
    public int func_70537_b() {
        return 1; // terrain atlas layer
    }

    @Override
    public void func_70071_h_() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        // Post-increment compares the old age, so a particle with lifetime 10 is removed on its
        // eleventh update.
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_70106_y();
            return;
        }

        // Fade out
        this.field_82339_as *= 0.92F;

        // Slight drift upward + dissipate
        this.field_70159_w *= 0.88D;
        this.field_70181_x *= 0.88D;
        this.field_70179_y *= 0.88D;
        // The upward push is added after damping, so vertical speed settles near 0.0025 / 0.12,
        // about 0.021 per tick, instead of decaying to zero.
        this.field_70181_x += 0.0025D;

        this.func_70091_d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
    }

    /**
     * Spawns a line of blackflames between two points with slight jitter.
     */
    public static void spawnLine(double sx, double sy, double sz, double ex, double ey, double ez) {
        // Any failure while spawning is swallowed here, so the caller never sees an exception from
        // this effect.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null) return;
            World world = mc.field_71441_e;
            if (world == null) return;

            double dx = ex - sx;
            double dy = ey - sy;
            double dz = ez - sz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Segments shorter than 0.001 are ignored, which also avoids dividing by zero during
            // normalisation.
            if (dist < 0.001D) return;

            // Direction normalized
            dx /= dist; dy /= dist; dz /= dist;

            // The point count is 2.2 per block, clamped to 10 through 42, and the loop is
            // inclusive. A 5-block line gives 11 steps and 12 particles, and any line longer than
            // about 19 blocks uses 42 steps.
            int steps = (int)Math.max(10, Math.min(42, dist * 2.2D));
            for (int i = 0; i <= steps; i++) {
                double t = (double)i / (double)steps;
                // Positions interpolate with the raw end-minus-start deltas, while dx, dy and dz
                // now hold the unit direction used only for velocity.
                double px = sx + (ex - sx) * t + (R.nextDouble() - 0.5D) * 0.16D;
                double py = sy + (ey - sy) * t + (R.nextDouble() - 0.5D) * 0.12D;
                double pz = sz + (ez - sz) * t + (R.nextDouble() - 0.5D) * 0.16D;

                // Velocity: small forward-ish + expand
                double spread = 0.035D + R.nextDouble() * 0.030D;
                // Speed along the direction is 0.10 to 0.15 horizontally and 0.08 to 0.12
                // vertically. Sideways noise reaches up to half the spread, scaled down to 65
                // percent on the vertical axis.
                double mx = dx * (0.10D + R.nextDouble() * 0.05D) + (R.nextDouble() - 0.5D) * spread;
                double my = dy * (0.08D + R.nextDouble() * 0.04D) + (R.nextDouble() - 0.5D) * (spread * 0.65D);
                double mz = dz * (0.10D + R.nextDouble() * 0.05D) + (R.nextDouble() - 0.5D) * spread;

                BlackflameSprayFX fx = new BlackflameSprayFX(world, px, py, pz, mx, my, mz);
                mc.field_71452_i.func_78873_a(fx);
            }

            // End burst (stronger dissipation at hit point)
            int burst = 14 + R.nextInt(10);
            // The burst holds 14 to 23 particles, jittered wider than the line, with a slight
            // upward bias. Each one is enlarged by 15 percent after construction.
            for (int i = 0; i < burst; i++) {
                double px = ex + (R.nextDouble() - 0.5D) * 0.25D;
                double py = ey + (R.nextDouble() - 0.5D) * 0.20D;
                double pz = ez + (R.nextDouble() - 0.5D) * 0.25D;

                double mx = (R.nextDouble() - 0.5D) * 0.18D;
                double my = (R.nextDouble() - 0.5D) * 0.12D + 0.02D;
                double mz = (R.nextDouble() - 0.5D) * 0.18D;

                BlackflameSprayFX fx = new BlackflameSprayFX(world, px, py, pz, mx, my, mz);
                fx.field_70544_f *= 1.15F;
                mc.field_71452_i.func_78873_a(fx);
            }
        } catch (Throwable ignored) {}
    }
}
