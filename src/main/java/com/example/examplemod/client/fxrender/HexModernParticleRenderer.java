/*
 * Keeps a capped list of short-lived, camera-facing sprites on the client and draws them each
 * frame. Callers add sprites with spawn or spawnLine. These look up a ParticleProfile for the id
 * to fill defaults, clamp count, size, alpha and life, and randomise offsets and velocities.
 * register must run before any handler fires. After that, onClientTick moves and expires sprites
 * once per tick. onRender copies the list under LOCK, culls far sprites, sorts them into blend and
 * texture batches, and sends one rotated quad per sprite to the Tessellator.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Client-side Hex particle VFX.
 *
 * Soft camera-facing sprites, with per-family particle profiles.
 */
@SideOnly(Side.CLIENT)
public final class HexModernParticleRenderer {

    /**
     * PARTICLES is only read or changed inside synchronized(LOCK). RENDER_SNAPSHOT is cleared and
     * refilled under the lock, then culled, sorted and drawn outside it.
     */
    private static final Object LOCK = new Object();
    /**
     * New sprites are appended and every removal keeps the order, so index 0 is always the oldest
     * sprite; eviction in spawn relies on that.
     */
    private static final ArrayList<Particle> PARTICLES = new ArrayList<Particle>();
    /**
     * Reused from frame to frame instead of building a new list for every render.
     */
    private static final ArrayList<Particle> RENDER_SNAPSHOT = new ArrayList<Particle>();
    /**
     * One generator feeds the spawn offsets and velocities, the size jitter, and each Particle's
     * roll values.
     */
    private static final Random RAND = new Random();
    private static final HexModernParticleRenderer INSTANCE = new HexModernParticleRenderer();
    private static boolean registered = false;

    /** Normal blend before additive, then by texture, so draws can be batched; nulls sort last. */
    private static final Comparator<Particle> BATCH_ORDER = new Comparator<Particle>() {
        // Blend mode is compared before texture, so a normal sprite with key "b" still sorts ahead
        // of an additive sprite with key "a".
        public int compare(Particle a, Particle b) {
            if (a == b) return 0;
            if (a == null) return 1;
            if (b == null) return -1;
            if (a.additive != b.additive) return a.additive ? 1 : -1;
            String ak = a.renderTextureKey == null ? "" : a.renderTextureKey;
            String bk = b.renderTextureKey == null ? "" : b.renderTextureKey;
            return ak.compareTo(bk);
        }
    };

    /** Ceiling for simultaneous sprites; the oldest is evicted once it is reached. */
    private static final int MAX_ACTIVE = 448;
    /** Beyond this squared distance a sprite is left out of the render snapshot. */
    private static final double MAX_RENDER_DISTANCE_SQ = 128.0D * 128.0D;

    private HexModernParticleRenderer() {
    }

    /**
     * The same instance goes on the Forge bus for RenderWorldLastEvent and on the FML bus for the
     * tick event. The flag turns every later call into a no-op, so the handlers are never
     * subscribed twice.
     */
    public static void register() {
        if (registered) return;
        registered = true;

        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /**
     * Spawns up to count sprites around a point. Non-positive arguments take profile defaults. For
     * example, "heart" with count 100, size 0 and alpha 0 gives 48 sprites of base size
     * 0.36×0.78≈0.281 and alpha 0.85×0.95≈0.808.
     */
    public static void spawn(String particleId,
                             double x, double y, double z,
                             int count,
                             float spread,
                             float speed,
                             float size,
                             float alpha,
                             int rgb,
                             int lifeTicks,
                             boolean additive) {
        String id = HexModernParticleIds.sanitize(particleId);
        // "glow" matches no branch in ParticleProfile.forId, so an empty id ends up with the
        // fallback profile.
        if(id.length() == 0) id = "glow";

        ParticleProfile profile = ParticleProfile.forId(id);

        // A count of zero or less still spawns one sprite, and the profile's maxCount caps the
        // batch.
        int c = (count <= 0) ? 1 : count;
        if(c > profile.maxCount) c = profile.maxCount;

        // Negative spread or speed become zero, which places every sprite at the given point with
        // only the profile's yOffset and yBias applied.
        float sp = (spread < 0f) ? 0f : spread;
        float v = (speed < 0f) ? 0f : speed;
        float sz = (size <= 0f) ? profile.defaultSize : size;
        sz *= profile.sizeMul;
        // Alpha is clamped after the multiplier, so 0.9 on a profile with alphaMul 1.0 stays 0.9,
        // but nothing above 1.0 gets through.
        float a = (alpha <= 0f) ? profile.defaultAlpha : alpha;
        a *= profile.alphaMul;
        if(a > 1.0F) a = 1.0F;

        // The mask ignores the top byte, so 0xFFFFFFFF also counts as white. For dragon_breath,
        // white becomes 0x8A1FD2. Profiles whose default is white keep the caller's white.
        int color = rgb;
        // White means "use the profile's default colour".
        if((color & 0x00FFFFFF) == 0x00FFFFFF && profile.defaultRgb != 0x00FFFFFF) {
            color = profile.defaultRgb;
        }

        // An explicit life is clamped too: 500 ticks on dragon_breath becomes its maxLife of 180.
        int life = (lifeTicks <= 0) ? profile.defaultLife : lifeTicks;
        if(life < profile.minLife) life = profile.minLife;
        if(life > profile.maxLife) life = profile.maxLife;

        // A non-null forceAdditive overrides the caller's flag; only the fallback profile leaves
        // it null.
        boolean add = (profile.forceAdditive != null) ? profile.forceAdditive : additive;

        synchronized(LOCK) {
            for(int i = 0; i < c; i++) {
                // The capacity check runs before each single add, so a large batch pushes out as
                // many old sprites as it needs and the list never grows past MAX_ACTIVE.
                if(PARTICLES.size() >= MAX_ACTIVE) {
                    // At capacity: evict the oldest particle.
                    PARTICLES.remove(0);
                }

                // (nextDouble - 0.5) * 2 lies in [-1, 1), so each offset axis spans ±spread times
                // the profile's axis factor.
                double ox = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadXZ;
                double oy = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadY + profile.yOffset;
                double oz = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadXZ;

                double mx = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedXZ;
                // yBias is added after the random part, giving every sprite in the batch the same
                // steady vertical drift on top of its random speed.
                double my = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedY + profile.yBias;
                double mz = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedXZ;

                // With sizeRandom 0.35 the factor ranges from 0.825 to 1.175. The 0.03 floor keeps
                // tiny or negative results visible.
                float particleSize = sz * (1.0F + ((RAND.nextFloat() - 0.5F) * profile.sizeRandom));
                if(particleSize < 0.03F) particleSize = 0.03F;

                PARTICLES.add(new Particle(
                        id,
                        x + ox,
                        y + oy,
                        z + oz,
                        mx,
                        my,
                        mz,
                        particleSize,
                        a,
                        color,
                        life,
                        add,
                        profile.gravity,
                        profile.drag,
                        profile.grow,
                        profile.fadeInTicks,
                        profile.fadeOutStart,
                        profile.frameHold
                ));
            }
        }
    }

    /**
     * Spreads sprites evenly from the first point to the second, including both ends. Points are
     * clamped to 2..160, so 5 points give t = 0, 0.25, 0.5, 0.75, 1. Each point calls spawn with
     * count 1, so the profile lookup, clamping and eviction all happen per point.
     */
    public static void spawnLine(String particleId,
                                 double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 int points,
                                 float spread,
                                 float speed,
                                 float size,
                                 float alpha,
                                 int rgb,
                                 int lifeTicks,
                                 boolean additive) {
        int p = (points < 2) ? 2 : (points > 160 ? 160 : points);
        for(int i = 0; i < p; i++) {
            double t = (p <= 1) ? 0D : ((double)i / (double)(p - 1));
            spawn(particleId,
                    x1 + (x2 - x1) * t,
                    y1 + (y2 - y1) * t,
                    z1 + (z2 - z1) * t,
                    1, spread, speed, size, alpha, rgb, lifeTicks, additive);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase passes, so sprites advance once per client tick and not twice.
        if(evt == null || evt.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        // When mc or its field_71441_e is null, both lists are emptied, so no sprite carries over
        // once that reference returns.
        if(mc == null || mc.field_71441_e == null) {
            synchronized(LOCK) {
                PARTICLES.clear();
                RENDER_SNAPSHOT.clear();
            }
            return;
        }

        synchronized(LOCK) {
            // Walking backwards lets remove(i) run without shifting any entry that has not been
            // visited yet.
            for(int i = PARTICLES.size() - 1; i >= 0; i--) {
                Particle p = PARTICLES.get(i);
                if(p == null) {
                    PARTICLES.remove(i);
                    continue;
                }

                // Expiry is checked after tick, so a sprite with lifeTicks 1 is removed on its
                // first tick and is only drawn in frames before it.
                p.tick();
                if(p.age >= p.lifeTicks) {
                    PARTICLES.remove(i);
                }
            }
        }
    }

    @SubscribeEvent
    public void onRender(RenderWorldLastEvent evt) {
        Minecraft mc = Minecraft.func_71410_x();
        if(mc == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71446_o == null) return;

        synchronized(LOCK) {
            // An empty list returns while still holding the lock, before the snapshot is touched.
            if(PARTICLES.isEmpty()) return;

            RENDER_SNAPSHOT.clear();
            RENDER_SNAPSHOT.addAll(PARTICLES);
        }

        Entity view = mc.field_71451_h;

        // When field_71451_h is null, the player's field_70142_S is used as is. Otherwise the
        // position is interpolated with partialTicks: previous 10, current 12 and partialTicks 0.5
        // give 11.
        double camX = (view == null)
                ? mc.field_71439_g.field_70142_S
                : view.field_70142_S + (view.field_70165_t - view.field_70142_S) * evt.partialTicks;

        double camY = (view == null)
                ? mc.field_71439_g.field_70137_T
                : view.field_70137_T + (view.field_70163_u - view.field_70137_T) * evt.partialTicks;

        double camZ = (view == null)
                ? mc.field_71439_g.field_70136_U
                : view.field_70136_U + (view.field_70161_v - view.field_70136_U) * evt.partialTicks;

        // Drop far particles from the snapshot before tessellation and
        // resolve each particle's current texture once.
        for(int i = RENDER_SNAPSHOT.size() - 1; i >= 0; i--) {
            Particle p = RENDER_SNAPSHOT.get(i);
            if(p == null) {
                RENDER_SNAPSHOT.remove(i);
                continue;
            }
            // Compared against the camera position above, so anything more than 128 blocks away in
            // a straight line is dropped before sorting and drawing.
            double rx = p.x - camX;
            double ry = p.y - camY;
            double rz = p.z - camZ;
            if(rx * rx + ry * ry + rz * rz > MAX_RENDER_DISTANCE_SQ) {
                RENDER_SNAPSHOT.remove(i);
                continue;
            }
            // Integer division picks the animation frame: with frameHold 3, ages 6 to 8 all ask
            // for frame 2.
            p.renderTexture = HexModernParticleIds.texture(p.id, p.age / p.frameHold);
            // The string key exists only so BATCH_ORDER can compare textures; a null texture sorts
            // as "" and is skipped later when drawing.
            p.renderTextureKey = (p.renderTexture == null) ? "" : p.renderTexture.toString();
        }
        if(RENDER_SNAPSHOT.isEmpty()) return;

        // Batch consistency: group identical texture/blend state so we do not thrash GL binds.
        Collections.sort(RENDER_SNAPSHOT, BATCH_ORDER);

        // Both angles are read in degrees from RenderManager.field_78727_a and converted to
        // radians for the basis below.
        float yaw = (float)Math.toRadians(RenderManager.field_78727_a.field_78735_i);
        float pitch = (float)Math.toRadians(RenderManager.field_78727_a.field_78732_j);

        // right stays horizontal, and up tilts with pitch. At pitch 0, up is (0, 1, 0); at yaw 0,
        // right is (1, 0, 0).
        double rightX = Math.cos(yaw);
        double rightY = 0.0D;
        double rightZ = Math.sin(yaw);

        double upX = -Math.sin(yaw) * Math.sin(pitch);
        double upY = Math.cos(pitch);
        double upZ = Math.cos(yaw) * Math.sin(pitch);

        // These groups cover every piece of state changed below (texture enable, blend, lighting,
        // depth mask), so glPopAttrib can restore them.
        int attribMask = GL11.GL_TEXTURE_BIT
                | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT;

        GL11.glPushAttrib(attribMask);
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            // Depth writes are off so a sprite's transparent edges do not hide sprites drawn after
            // it. Depth testing is left as it was.
            GL11.glDepthMask(false);

            ResourceLocation bound = null;
            boolean boundAdditive = false;
            Tessellator tess = Tessellator.field_78398_a;
            // Tracks whether a func_78382_b batch is open and so must be closed with func_78381_a
            // before the state changes or the loop ends.
            boolean drawing = false;

            for(int i = 0; i < RENDER_SNAPSHOT.size(); i++) {
                Particle p = RENDER_SNAPSHOT.get(i);
                if(p == null || p.renderTexture == null) continue;

                // Because the snapshot is sorted, each run of equal texture and blend mode
                // normally becomes one batch, with one bind and one blend change.
                boolean newBatch = (bound == null)
                        || !bound.equals(p.renderTexture)
                        || boundAdditive != p.additive;

                if(newBatch) {
                    if(drawing) {
                        tess.func_78381_a();
                    }
                    drawing = false;

                    bound = p.renderTexture;
                    boundAdditive = p.additive;

                    // Additive sprites use ONE as the destination factor and only brighten what is
                    // behind them; the others blend normally by their alpha.
                    GL11.glBlendFunc(
                            GL11.GL_SRC_ALPHA,
                            p.additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA
                    );
                    mc.field_71446_o.func_110577_a(bound);

                    tess.func_78382_b();
                    drawing = true;
                }


                // life is the fraction of lifetime used. Math.max(1, …) stops a lifeTicks of zero
                // from dividing by zero.
                float life = (float)p.age / (float)Math.max(1, p.lifeTicks);
                float fade = 1.0F;

                // Fade-in ramps linearly: with fadeInTicks 4, a sprite at age 2 is drawn at half
                // alpha.
                if(p.fadeInTicks > 0 && p.age < p.fadeInTicks) {
                    fade *= (float)p.age / (float)p.fadeInTicks;
                }

                // Fade-out runs linearly from fadeOutStart to the end. With fadeOutStart 0.68 and
                // life 0.85, fade is 0.15/0.32 ≈ 0.47. The 0.001 floor guards a start of 1.
                if(life > p.fadeOutStart) {
                    fade *= Math.max(0.0F, (1.0F - life) / Math.max(0.001F, 1.0F - p.fadeOutStart));
                }

                float alpha = p.alpha * fade;
                // A nearly invisible sprite is skipped without closing the current batch, so the
                // batches are unaffected.
                if(alpha <= 0.002F) continue;

                // pulse varies between 0.88 and 1.0. rollSeed shifts the phase so sprites spawned
                // together do not pulse in step.
                float pulse = 0.94F + 0.06F * (float)Math.sin((p.age + p.rollSeed) * 0.31F);
                // grow scales size linearly with life: grow 0.62 makes a sprite 1.62 times its
                // spawn size at the end of its life.
                float growScale = 1.0F + p.grow * life;
                double half = (p.size * pulse * growScale) * 0.5D;

                // The roll angle starts at a random value and turns by rollSpeed degrees per tick.
                // Rotating right and up by it spins the quad inside the camera-facing plane.
                double roll = Math.toRadians(p.roll + (p.age * p.rollSpeed));
                double cr = Math.cos(roll);
                double sr = Math.sin(roll);

                double rX = rightX * cr + upX * sr;
                double rY = rightY * cr + upY * sr;
                double rZ = rightZ * cr + upZ * sr;

                double uX = -rightX * sr + upX * cr;
                double uY = -rightY * sr + upY * cr;
                double uZ = -rightZ * sr + upZ * cr;

                // Vertices are given relative to the camera position worked out above, not in
                // world coordinates.
                double cx = p.x - camX;
                double cy = p.y - camY;
                double cz = p.z - camZ;

                // Channels come from the low 24 bits: 0x8A1FD2 gives red 138/255 ≈ 0.54, green
                // 31/255 ≈ 0.12 and blue 210/255 ≈ 0.82.
                float red = ((p.rgb >> 16) & 0xFF) / 255.0F;
                float green = ((p.rgb >> 8) & 0xFF) / 255.0F;
                float blue = (p.rgb & 0xFF) / 255.0F;

                // Set once before the four vertices, so the whole quad shares one colour and
                // alpha.
                tess.func_78369_a(red, green, blue, alpha);

                // Corners go up-left, up-right, down-right, down-left, with UVs (0,0), (1,0),
                // (1,1), (0,1), so each texture is mapped once across the quad.
                tess.func_78374_a(
                        cx - rX * half + uX * half,
                        cy - rY * half + uY * half,
                        cz - rZ * half + uZ * half,
                        0.0D,
                        0.0D
                );

                tess.func_78374_a(
                        cx + rX * half + uX * half,
                        cy + rY * half + uY * half,
                        cz + rZ * half + uZ * half,
                        1.0D,
                        0.0D
                );

                tess.func_78374_a(
                        cx + rX * half - uX * half,
                        cy + rY * half - uY * half,
                        cz + rZ * half - uZ * half,
                        1.0D,
                        1.0D
                );

                tess.func_78374_a(
                        cx - rX * half - uX * half,
                        cy - rY * half - uY * half,
                        cz - rZ * half - uZ * half,
                        0.0D,
                        1.0D
                );

            }

            // The last batch is still open after the loop and must be drawn here.
            if(drawing) {
                tess.func_78381_a();
            }

        } catch(Throwable t) {
            // Visual-only path. Never crash gameplay because a particle sprite did not draw.
        } finally {
            // The depth mask, colour and blend function are set back explicitly before the
            // attribute stack is popped; this runs even if drawing threw.
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glPopAttrib();
        }
    }

    /**
     * One sprite. Position, velocity and age change every tick, while look and timing are fixed
     * when it is built.
     */
    private static final class Particle {
        final String id;
        double x;
        double y;
        double z;
        double mx;
        double my;
        double mz;

        final float size;
        final float alpha;
        final int rgb;
        final int lifeTicks;
        final boolean additive;
        final double gravity;
        final double drag;
        final float grow;
        final int fadeInTicks;
        final float fadeOutStart;
        final int frameHold;

        /**
         * roll is a start angle from 0 to 360 degrees and rollSpeed ranges from -8 to 8 degrees
         * per tick. rollSeed, from 0 to 9999, offsets the pulse phase.
         */
        final float roll;
        final float rollSpeed;
        final int rollSeed;

        /** Resolved at snapshot time, before tessellation. */
        ResourceLocation renderTexture;
        String renderTextureKey;

        /**
         * Ticks since spawn. tick raises it by one, and onClientTick removes the sprite once it
         * reaches lifeTicks.
         */
        int age;

        Particle(String id, double x, double y, double z,
                 double mx, double my, double mz,
                 float size, float alpha, int rgb, int lifeTicks, boolean additive,
                 double gravity, double drag, float grow,
                 int fadeInTicks, float fadeOutStart, int frameHold) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.mx = mx;
            this.my = my;
            this.mz = mz;
            this.size = size;
            this.alpha = alpha;
            this.rgb = rgb;
            this.lifeTicks = lifeTicks;
            this.additive = additive;
            this.gravity = gravity;
            // A drag of zero or less becomes 1.0, meaning no damping. Without this, a zero would
            // stop motion after the first step.
            this.drag = (drag <= 0.0D) ? 1.0D : drag;
            this.grow = grow;
            this.fadeInTicks = (fadeInTicks < 0) ? 0 : fadeInTicks;
            // Any fadeOutStart outside the open range 0..1 becomes 0.68.
            this.fadeOutStart = (fadeOutStart <= 0.0F || fadeOutStart >= 1.0F) ? 0.68F : fadeOutStart;
            // Keeping frameHold at 1 or more keeps age / frameHold in onRender from dividing by
            // zero.
            this.frameHold = (frameHold <= 0) ? 1 : frameHold;
            this.roll = RAND.nextFloat() * 360.0F;
            this.rollSpeed = -8.0F + (RAND.nextFloat() * 16.0F);
            this.rollSeed = RAND.nextInt(10000);
            this.age = 0;
        }

        /**
         * Position moves by the old velocity before the velocity changes. Vertically, gravity is
         * added and then drag applied: my 0.1, gravity -0.0008 and drag 0.9 give 0.0992×0.9 ≈
         * 0.0893.
         */
        void tick() {
            x += mx;
            y += my;
            z += mz;

            mx *= drag;
            my = (my + gravity) * drag;
            mz *= drag;

            age++;
        }
    }

    /**
     * Immutable tuning for one family of ids. Spread and speed factors scale the caller's values
     * per axis, defaults fill missing arguments, multipliers apply afterwards, and life and count
     * limits bound the result.
     */
    private static final class ParticleProfile {
        final float spreadXZ;
        final float spreadY;
        final float speedXZ;
        final float speedY;
        final double yBias;
        final double yOffset;
        final double gravity;
        /**
         * Per-tick velocity multiplier, copied into each Particle; 1.0 leaves motion undamped.
         */
        final double drag;

        final float defaultSize;
        final float defaultAlpha;
        final float sizeMul;
        final float sizeRandom;
        final float alphaMul;

        final int defaultRgb;
        final int defaultLife;
        final int minLife;
        final int maxLife;
        final int maxCount;
        final int fadeInTicks;
        final float fadeOutStart;
        final float grow;
        final int frameHold;
        /**
         * A Boolean object, not a primitive, so null can mean the caller's additive argument is
         * used.
         */
        final Boolean forceAdditive;

        ParticleProfile(float spreadXZ, float spreadY, float speedXZ, float speedY,
                        double yBias, double yOffset, double gravity, double drag,
                        float defaultSize, float defaultAlpha, float sizeMul, float sizeRandom,
                        float alphaMul, int defaultRgb, int defaultLife, int minLife,
                        int maxLife, int maxCount, int fadeInTicks, float fadeOutStart,
                        float grow, int frameHold, Boolean forceAdditive) {
            this.spreadXZ = spreadXZ;
            this.spreadY = spreadY;
            this.speedXZ = speedXZ;
            this.speedY = speedY;
            this.yBias = yBias;
            this.yOffset = yOffset;
            this.gravity = gravity;
            this.drag = drag;
            this.defaultSize = defaultSize;
            this.defaultAlpha = defaultAlpha;
            this.sizeMul = sizeMul;
            this.sizeRandom = sizeRandom;
            this.alphaMul = alphaMul;
            this.defaultRgb = defaultRgb;
            this.defaultLife = defaultLife;
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.maxCount = maxCount;
            this.fadeInTicks = fadeInTicks;
            this.fadeOutStart = fadeOutStart;
            this.grow = grow;
            this.frameHold = frameHold;
            this.forceAdditive = forceAdditive;
        }

        /**
         * Builds a new profile on every call. The first matching branch wins, and any id matched
         * by no branch gets the neutral profile at the end.
         */
        static ParticleProfile forId(String id) {
            if("dragon_breath".equals(id)) {
                // The negative yOffset lowers the spawn centre by 0.82, and a frameHold of 3 holds
                // each animation frame for three ticks.
                return new ParticleProfile(2.8F, 0.10F, 0.30F, 0.05F, 0.0025D, -0.82D, 0.00015D, 0.945D,
                        0.28F, 0.34F, 0.34F, 0.35F, 0.52F, 0x8A1FD2, 80, 64, 180, 96, 10, 0.46F, 0.62F, 3, Boolean.FALSE);
            }

            if("totem_of_undying".equals(id) || "glitter".equals(id) || "goldheart".equals(id)) {
                return new ParticleProfile(0.95F, 1.35F, 0.75F, 1.55F, 0.022D, 0.0D, -0.0008D, 0.925D,
                        0.42F, 0.70F, 0.78F, 0.28F, 0.90F, 0x83FF7F, 42, 28, 120, 96, 4, 0.72F, 0.10F, 2, Boolean.TRUE);
            }

            if("sweep_attack".equals(id) || "sweep".equals(id)) {
                return new ParticleProfile(0.30F, 0.22F, 0.20F, 0.15F, 0.00D, 0.0D, 0.0D, 0.90D,
                        0.85F, 0.65F, 0.95F, 0.10F, 0.80F, 0xFFFFFF, 16, 10, 60, 32, 1, 0.54F, 0.15F, 1, Boolean.TRUE);
            }

            if("sonic_boom".equals(id) || "flash".equals(id)) {
                return new ParticleProfile(0.08F, 0.08F, 0.06F, 0.06F, 0.00D, 0.0D, 0.0D, 0.98D,
                        1.25F, 0.80F, 1.00F, 0.08F, 0.78F, 0xEDEBFF, 14, 8, 48, 16, 0, 0.58F, 0.25F, 1, Boolean.TRUE);
            }

            // Both ids share one profile; only the default colour depends on which id was given.
            if("sculk_soul".equals(id) || "soul".equals(id)) {
                return new ParticleProfile(0.95F, 1.15F, 0.70F, 1.25F, 0.012D, 0.0D, -0.0002D, 0.935D,
                        0.40F, 0.58F, 0.72F, 0.30F, 0.78F, "sculk_soul".equals(id) ? 0x6658FF : 0x4DD8FF,
                        42, 24, 120, 96, 5, 0.70F, 0.18F, 2, Boolean.TRUE);
            }

            if("sculk_charge".equals(id) || "sculk_charge_pop".equals(id)) {
                return new ParticleProfile(0.70F, 0.70F, 0.90F, 0.90F, 0.002D, 0.0D, 0.0D, 0.90D,
                        0.50F, 0.72F, 0.76F, 0.20F, 0.86F, 0x7A35FF, 26, 18, 80, 96, 2, 0.68F, 0.12F, 2, Boolean.TRUE);
            }

            if("gust".equals(id) || "small_gust".equals(id)) {
                return new ParticleProfile(1.25F, 0.75F, 1.10F, 0.40F, 0.004D, 0.0D, 0.0D, 0.925D,
                        0.70F, 0.40F, 0.82F, 0.30F, 0.56F, 0xE8FFFF, 30, 18, 90, 96, 4, 0.56F, 0.52F, 2, Boolean.FALSE);
            }

            // Five ids share this profile; only "white_smoke" gets a grey default instead of
            // white.
            if("big_smoke".equals(id) || "smoke".equals(id) || "white_smoke".equals(id)
                    || "cloud".equals(id) || "poof".equals(id)) {
                return new ParticleProfile(1.50F, 0.85F, 0.55F, 0.35F, 0.004D, 0.0D, 0.00005D, 0.940D,
                        0.66F, 0.42F, 0.88F, 0.36F, 0.55F, "white_smoke".equals(id) ? 0xE0E0E0 : 0xFFFFFF,
                        44, 24, 140, 96, 6, 0.50F, 0.55F, 2, Boolean.FALSE);
            }

            if("witch".equals(id) || "effect".equals(id) || "entity_effect".equals(id)
                    || "ambient_entity_effect".equals(id) || "instant_effect".equals(id)) {
                return new ParticleProfile(1.00F, 0.95F, 0.75F, 0.90F, 0.010D, 0.0D, -0.0001D, 0.935D,
                        0.38F, 0.55F, 0.70F, 0.28F, 0.74F, "witch".equals(id) ? 0xA933FF : 0xA86DFF,
                        34, 20, 100, 96, 4, 0.64F, 0.20F, 2, Boolean.TRUE);
            }

            if("enchant".equals(id)) {
                return new ParticleProfile(1.00F, 1.00F, 0.72F, 1.25F, 0.018D, 0.0D, -0.00015D, 0.930D,
                        0.36F, 0.52F, 0.68F, 0.26F, 0.70F, 0x8A65FF, 40, 24, 110, 96, 5, 0.66F, 0.15F, 2, Boolean.TRUE);
            }

            if("spark".equals(id) || "electric_spark".equals(id) || "firework".equals(id)) {
                return new ParticleProfile(1.00F, 1.00F, 1.65F, 1.65F, 0.003D, 0.0D, -0.0008D, 0.860D,
                        0.30F, 0.78F, 0.70F, 0.34F, 0.92F, 0xFFFFFF, 20, 12, 70, 96, 1, 0.64F, 0.05F, 1, Boolean.TRUE);
            }

            if("flame".equals(id) || "small_flame".equals(id)
                    || "soul_fire_flame".equals(id) || "copper_fire_flame".equals(id)) {
                return new ParticleProfile(0.80F, 0.95F, 0.55F, 1.25F, 0.016D, 0.0D, -0.0004D, 0.910D,
                        0.38F, 0.72F, 0.74F, 0.24F, 0.92F, "soul_fire_flame".equals(id) ? 0x62EFFF : 0xFFFFFF,
                        28, 16, 80, 96, 2, 0.62F, 0.08F, 2, Boolean.TRUE);
            }

            if("explosion".equals(id)) {
                return new ParticleProfile(0.55F, 0.55F, 0.45F, 0.45F, 0.00D, 0.0D, 0.0D, 0.920D,
                        0.95F, 0.75F, 0.98F, 0.20F, 0.82F, 0xFFFFFF, 16, 12, 64, 64, 1, 0.62F, 0.18F, 1, Boolean.TRUE);
            }

            if("heart".equals(id)) {
                return new ParticleProfile(0.50F, 0.70F, 0.40F, 0.80F, 0.020D, 0.0D, -0.0008D, 0.900D,
                        0.36F, 0.85F, 0.78F, 0.14F, 0.95F, 0xFF6AA0, 38, 24, 100, 48, 3, 0.72F, 0.05F, 2, Boolean.FALSE);
            }

            if("drip_fall".equals(id) || "drip_hang".equals(id)
                    || "drip_land".equals(id) || "lava".equals(id)
                    || "damage".equals(id) || "critical_hit".equals(id)
                    || "enchanted_hit".equals(id)) {
                return new ParticleProfile(0.70F, 0.70F, 0.85F, 0.85F, 0.00D, 0.0D, -0.0015D, 0.920D,
                        0.30F, 0.72F, 0.72F, 0.24F, 0.86F, 0xFFFFFF, 24, 14, 80, 96, 2, 0.66F, 0.05F, 1, Boolean.TRUE);
            }

            // Neutral fallback: factors of 1, no drift or gravity, no damping, minLife 0, and
            // forceAdditive null, so the caller's blend choice stands.
            return new ParticleProfile(1.00F, 1.00F, 1.00F, 1.00F, 0.00D, 0.0D, 0.0D, 1.000D,
                    0.65F, 0.75F, 1.00F, 0.18F, 1.00F, 0xFFFFFF, 18, 0, 160, 64, 0, 0.68F, 0.00F, 1, null);
        }
    }
}
