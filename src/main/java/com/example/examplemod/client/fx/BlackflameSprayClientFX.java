/*
 * Spawns a client-side cloud of blackflame particles. spawn reads the current client world and
 * picks the blackflame icon, or a fallback. It then emits 42 particles spread along the
 * start-to-end path and 10 larger, shorter-lived ones around the end point. Each particle is added
 * to the client's effect system. Each tick, the nested particle class drifts with damping and a
 * slight rise, fades over the last part of its life and shrinks from its starting scale. RAND
 * supplies spread, speed, lifetime and size for both parts.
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

/**
 * Client-only burst cloud of blackflame particles along a spray path.
 * Built on EntityFX.
 */
@SideOnly(Side.CLIENT)
public final class BlackflameSprayClientFX {

    private BlackflameSprayClientFX() {}

    /**
     * One generator shared by spawn and every particle constructor for position spread, speed,
     * lifetime and scale.
     */
    private static final Random RAND = new Random();

    public static void spawn(double sx, double sy, double sz, double ex, double ey, double ez) {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns without spawning anything when there is no client instance or no loaded world.
        if (mc == null) return;
        World w = mc.field_71441_e;
        if (w == null) return;

        IIcon icon = ShadowFireStitch.BLACKFLAME;
        if (icon == null) icon = ShadowFireStitch.SHADOW_FIRE_0; // fallback

        // Dense cloud along the path + end burst
        int cloud = 42;

        double dx = ex - sx;
        double dy = ey - sy;
        double dz = ez - sz;
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // When start equals end, len becomes 1, so the direction is all zeros and particles get
        // only random velocity instead of NaN from dividing by zero.
        if (len < 1e-6) len = 1.0;

        double nx = dx / len;
        double ny = dy / len;
        double nz = dz / len;

        for (int i = 0; i < cloud; i++) {
            // t runs from 0 to 1 inclusive over the 42 steps, and squaring packs points toward the
            // start: index 20 gives t≈0.49 and tt≈0.24, so about half the cloud covers the first
            // quarter of the path.
            double t = i / (double)(cloud - 1);
            // ease out so it "bursts" at the end
            double tt = t * t;

            double px = sx + dx * tt;
            double py = sy + dy * tt;
            double pz = sz + dz * tt;

            // Wide seed dispersion so it looks like a cloud, not a thin ray
            double spread = 0.10 + 0.18 * tt;
            px += RAND.nextGaussian() * spread;
            py += RAND.nextGaussian() * (spread * 0.75);
            pz += RAND.nextGaussian() * spread;

            // Forward speed is 0.08 to 0.13 along the unit direction, plus a small Gaussian jitter
            // on each axis.
            double v = 0.08 + RAND.nextDouble() * 0.05;
            double vx = nx * v + RAND.nextGaussian() * 0.02;
            double vy = ny * v + RAND.nextGaussian() * 0.02;
            double vz = nz * v + RAND.nextGaussian() * 0.02;

            BlackflameParticleFX fx = new BlackflameParticleFX(w, px, py, pz, vx, vy, vz, icon);
            // A failure to add one particle is swallowed, so the remaining particles still spawn.
            try { mc.field_71452_i.func_78873_a(fx); } catch (Throwable ignored) {}
        }

        // Explosive end burst
        for (int i = 0; i < 10; i++) {
            double px = ex + RAND.nextGaussian() * 0.12;
            double py = ey + RAND.nextGaussian() * 0.12;
            double pz = ez + RAND.nextGaussian() * 0.12;

            double vx = (RAND.nextGaussian() * 0.03);
            double vy = (RAND.nextGaussian() * 0.03);
            double vz = (RAND.nextGaussian() * 0.03);

            BlackflameParticleFX fx = new BlackflameParticleFX(w, px, py, pz, vx, vy, vz, icon);
            // End-burst particles live 12 to 21 ticks and are 15% larger. mulScale also resets
            // startScale, so the shrink starts from the enlarged size.
            fx.setMaxAge(12 + RAND.nextInt(10));
            fx.mulScale(1.15f);
            try { mc.field_71452_i.func_78873_a(fx); } catch (Throwable ignored) {}
        }
    }

    private static final class BlackflameParticleFX extends EntityFX {
        private final IIcon icon;
        private float startScale;

        public BlackflameParticleFX(World w, double x, double y, double z, double vx, double vy, double vz, IIcon icon) {
            super(w, x, y, z, vx, vy, vz);
            this.icon = icon;

            if (this.icon != null) {
                try { func_110125_a(this.icon); } catch (Throwable ignored) {}
            }

            this.field_70145_X = true;
            this.field_70545_g = 0.0F;

            // "Lingering cloud" feel
            this.field_70547_e = 10 + RAND.nextInt(8); // 10..17 ticks
            this.field_70544_f  = 0.85f + RAND.nextFloat() * 0.55f;
            this.startScale = this.field_70544_f;

            // White tint keeps the sprite's own colors
            this.field_70552_h = 1.0f;
            this.field_70553_i = 1.0f;
            this.field_70551_j = 1.0f;

            // Begin visible
            try { this.field_82339_as = 0.90f; } catch (Throwable ignored) {}
        }

        /**
         * Replaces the 10 to 17 tick lifetime chosen in the constructor.
         */
        public void setMaxAge(int ticks) { this.field_70547_e = ticks; }

        public void mulScale(float m) {
            this.field_70544_f *= m;
            this.startScale = this.field_70544_f;
        }

        @Override
        public void func_70071_h_() {
            this.field_70169_q = this.field_70165_t;
            this.field_70167_r = this.field_70163_u;
            this.field_70166_s = this.field_70161_v;

            // The comparison uses the age before the increment: with a limit of 10, ten updates
            // move the particle and the eleventh removes it.
            if (this.field_70546_d++ >= this.field_70547_e) {
                this.func_70106_y();
                return;
            }

            // Slight drift with damping (smoke-like)
            this.func_70091_d(this.field_70159_w, this.field_70181_x, this.field_70179_y);

            // Velocity loses 10% per tick, then 0.002 is added to the vertical component, so a
            // still particle slowly rises.
            this.field_70159_w *= 0.90;
            this.field_70181_x *= 0.90;
            this.field_70179_y *= 0.90;

            this.field_70181_x += 0.002; // rise

            // Fade out in last ~40% of life
            float p = (float)this.field_70546_d / (float)this.field_70547_e;
            if (p > 0.60f) {
                float fade = 1.0f - ((p - 0.60f) / 0.40f);
                if (fade < 0f) fade = 0f;
                try { this.field_82339_as = 0.90f * fade; } catch (Throwable ignored) {}
            }

            // Slowly contract while fading
            this.field_70544_f = this.startScale * (1.0f - 0.35f * p);
        }

        @Override
        public int func_70537_b() {
            // Terrain atlas layer, where the icon is stitched
            return 1;
        }
    }
}
