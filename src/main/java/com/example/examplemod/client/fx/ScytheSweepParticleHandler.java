/*
 * Drives a client-only slash effect for the local player. At the end of each client tick it ages
 * and prunes a shared list of sweep quads. When the player starts a swing while holding an
 * ItemEnergyScythe and the stage cooldown has passed, it adds new sweeps and spark particles. The
 * item's evolution stage, clamped to 1..4, indexes per-stage tables for cooldown, reach, size,
 * speed and second-slash chance. At world-render time the same list is drawn as camera-relative
 * textured quads that drift forward and fade. register must run once to put one handler instance
 * on both the FML and Forge buses; the list is static, while the swing-edge state lives on that
 * instance.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.item.ItemEnergyScythe;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class ScytheSweepParticleHandler {

    private static final ResourceLocation ROSE_SWEEP_TEXTURE = new ResourceLocation(
        "hexcolortext",
        "textures/entity/rose_scythe_sweep.png");

    /**
     * Palette in 0xRRGGBB with no alpha. Sweep sparks pick from it at random and hit bursts cycle
     * through it by index.
     */
    private static final int[] ROSE_COLORS = new int[] { 0xFF44DE, 0xFF7AE6, 0xFF9AF8, 0xFFD6FF, 0xB44BFF,
        0x7A10FF };

    /**
     * Every stage table has a placeholder at index 0 that is never read, because clampStage maps
     * any stage into 1..4. For example, stage 3 gives a 12-tick cooldown.
     */
    private static final int[] SLASH_COOLDOWN_TICKS_BY_STAGE = new int[] { 0, 18, 15, 12, 9 };

    private static final double[] VISUAL_ATTACK_DISTANCE_BY_STAGE = new double[] { 0.0D, 1.45D, 1.65D, 1.85D, 2.05D };

    private static final float[] VISUAL_WIDTH_BY_STAGE = new float[] { 0.0F, 1.75F, 2.05F, 2.38F, 2.75F };
    private static final float[] VISUAL_HEIGHT_BY_STAGE = new float[] { 0.0F, 0.78F, 0.9F, 1.02F, 1.15F };
    /**
     * Blocks moved along the forward axis per tick of age in renderSweepQuad. A stage 4 main quad
     * lives 8+4=12 ticks, so it drifts about 0.072*12 = 0.86 blocks.
     */
    private static final double[] VISUAL_SPEED_BY_STAGE = new double[] { 0.0D, 0.040D, 0.050D, 0.060D, 0.072D };

    /**
     * Compared against one nextFloat per triggering swing, so at stage 4 a second, smaller sweep
     * appears about 18% of the time.
     */
    private static final float[] DOUBLE_SLASH_CHANCE_BY_STAGE = new float[] { 0.0F, 0.05F, 0.08F, 0.12F, 0.18F };

    /**
     * Holds ActiveSweep entries; tickActiveSweeps ages them and onRenderWorldLast draws them. It
     * is cleared whenever the world or player is missing, so sweeps do not carry over when there
     * is no world.
     */
    private static final List ACTIVE_SWEEPS = new ArrayList();
    /**
     * Makes register idempotent, so the handler is never subscribed twice and never fires two
     * slashes per swing.
     */
    private static boolean registered;

    /**
     * Swing flag from the previous tick; a slash fires only on the false-to-true edge, not on
     * every tick of a held swing.
     */
    private boolean wasSwinging;
    /**
     * Starts far below zero so the very first swing passes even the largest cooldown of 18 ticks.
     */
    private int lastSwingTick = -1000;

    /**
     * Creates one handler and registers it on the FML bus for client ticks and on the Forge bus
     * for world rendering; both events therefore share its instance state.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        ScytheSweepParticleHandler handler = new ScytheSweepParticleHandler();
        FMLCommonHandler.instance()
            .bus()
            .register(handler);
        MinecraftForge.EVENT_BUS.register(handler);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events fire in both START and END phases; filtering to END runs the logic once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            wasSwinging = false;
            ACTIVE_SWEEPS.clear();
            return;
        }

        // Aging runs before the scythe check, so existing sweeps keep expiring after the player
        // switches to another item.
        tickActiveSweeps();

        EntityPlayer player = mc.field_71439_g;
        ItemStack held = player.func_70694_bm();
        if (!isEnergyScythe(held)) {
            wasSwinging = false;
            return;
        }

        boolean swinging = player.field_82175_bq;
        int ticksExisted = player.field_70173_aa;
        int stage = ((ItemEnergyScythe) held.func_77973_b()).getEvolutionStage();
        int cooldown = getSlashCooldownTicks(stage);

        // If the tick counter has gone backwards, the stored swing tick is reset so a negative
        // difference cannot block swings until the counter catches up.
        if (ticksExisted < lastSwingTick) {
            lastSwingTick = -1000;
        }

        // Example at stage 2 (cooldown 15) with the last slash at tick 100: a new swing edge at
        // tick 114 is ignored and one at tick 115 fires. wasSwinging is updated below either way.
        if (swinging && !wasSwinging && (ticksExisted - lastSwingTick) >= cooldown) {
            lastSwingTick = ticksExisted;
            spawnRoseGetsugaSweep(mc, player, stage, false);

            // The extra sweep is created with doubleSlash true, which places it slightly further
            // out with a different roll and smaller size.
            if (mc.field_71441_e.field_73012_v.nextFloat() < getDoubleSlashChance(stage)) {
                spawnRoseGetsugaSweep(mc, player, stage, true);
            }
            // Runs once per triggering swing, whether or not a second slash was added.
            spawnHitConfirmBurstIfNeeded(mc, player, stage);
        }

        wasSwinging = swinging;
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        if (ACTIVE_SWEEPS.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71451_h == null) {
            return;
        }

        Entity view = mc.field_71451_h;
        float pt = event.partialTicks;
        // Interpolates the viewing entity between its last and current tick positions by the
        // partial tick. The quads are built relative to this point, which matches the render
        // origin, so they do not jitter between ticks.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;

        // Saves texture, blend, enable, depth and lighting state so the changes below are undone
        // by glPopAttrib.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
            | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        // Depth writes are turned off so that overlapping translucent quads blend instead of
        // hiding each other.
        GL11.glDepthMask(false);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Every sweep uses the same texture, so it is bound once before the loop.
        mc.field_71446_o.func_110577_a(ROSE_SWEEP_TEXTURE);
        for (int i = 0; i < ACTIVE_SWEEPS.size(); i++) {
            ActiveSweep sweep = (ActiveSweep) ACTIVE_SWEEPS.get(i);
            renderSweepQuad(sweep, camX, camY, camZ, pt);
        }

        GL11.glDepthMask(true);
        GL11.glPopAttrib();
    }

    private static boolean isEnergyScythe(ItemStack stack) {
        return stack != null && stack.func_77973_b() instanceof ItemEnergyScythe;
    }

    /**
     * Removing through the iterator allows pruning during iteration. A sweep with maxAge 9 is
     * drawn at ages 0 to 8 and removed on the tick its age reaches 9.
     */
    private static void tickActiveSweeps() {
        Iterator it = ACTIVE_SWEEPS.iterator();
        while (it.hasNext()) {
            ActiveSweep sweep = (ActiveSweep) it.next();
            sweep.age++;
            if (sweep.age >= sweep.maxAge) {
                it.remove();
            }
        }
    }

    /**
     * Out-of-range stages fall back to the nearest valid one: 0 or a negative stage acts as 1, and
     * anything above 4 acts as 4.
     */
    private static int clampStage(int stage) {
        if (stage < 1) {
            return 1;
        }

        if (stage > 4) {
            return 4;
        }

        return stage;
    }

    private static int getSlashCooldownTicks(int stage) {
        return SLASH_COOLDOWN_TICKS_BY_STAGE[clampStage(stage)];
    }

    private static double getVisualAttackDistance(int stage) {
        return VISUAL_ATTACK_DISTANCE_BY_STAGE[clampStage(stage)];
    }

    private static float getVisualWidth(int stage) {
        return VISUAL_WIDTH_BY_STAGE[clampStage(stage)];
    }

    private static float getVisualHeight(int stage) {
        return VISUAL_HEIGHT_BY_STAGE[clampStage(stage)];
    }

    private static double getVisualSpeed(int stage) {
        return VISUAL_SPEED_BY_STAGE[clampStage(stage)];
    }

    private static float getDoubleSlashChance(int stage) {
        return DOUBLE_SLASH_CHANCE_BY_STAGE[clampStage(stage)];
    }

    /**
     * Builds an orthonormal forward/right/up frame from the look vector. It then queues a main
     * quad and an inner quad at weapon reach, plus a scatter of spark particles.
     */
    private static void spawnRoseGetsugaSweep(Minecraft mc, EntityPlayer player, int stage, boolean doubleSlash) {
        World world = mc.field_71441_e;
        if (world == null) {
            return;
        }

        Vec3 look = player.func_70040_Z();
        if (look == null) {
            return;
        }

        double fx = look.field_72450_a;
        double fy = look.field_72448_b;
        double fz = look.field_72449_c;
        // A near-zero look vector cannot be normalised, so nothing is spawned.
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (fl < 0.0001D) {
            return;
        }

        fx /= fl;
        fy /= fl;
        fz /= fl;

        double yaw = Math.toRadians(player.field_70177_z);

        // Right is worldUp cross forward, which is horizontal and perpendicular to forward.
        // Looking straight up or down makes it vanish, so the player's yaw supplies a horizontal
        // fallback.
        double rx = fz;
        double ry = 0.0D;
        double rz = -fx;
        double rl = Math.sqrt(rx * rx + rz * rz);
        if (rl < 0.0001D) {
            rx = Math.cos(yaw);
            ry = 0.0D;
            rz = Math.sin(yaw);
            rl = 1.0D;
        }

        rx /= rl;
        rz /= rl;

        // Up is forward cross right. Looking along +Z gives forward (0,0,1), right (1,0,0) and up
        // (0,1,0). Because right and forward are perpendicular unit vectors, this is normally unit
        // length already.
        double ux = fy * rz - fz * ry;
        double uy = fz * rx - fx * rz;
        double uz = fx * ry - fy * rx;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (ul < 0.0001D) {
            ux = 0.0D;
            uy = 1.0D;
            uz = 0.0D;
            ul = 1.0D;
        }

        ux /= ul;
        uy /= ul;
        uz /= ul;

        // Anchor near weapon reach.
        double dist = getVisualAttackDistance(stage);
        if (doubleSlash) {
            dist += 0.18D;
        }

        double baseX = player.field_70165_t + fx * dist;
        // Vertical anchor is eye height lowered by 0.08, then pushed along forward like x and z.
        double baseY = player.field_70163_u + player.func_70047_e() - 0.08D + fy * dist;
        double baseZ = player.field_70161_v + fz * dist;

        double speed = getVisualSpeed(stage);
        float width = getVisualWidth(stage);
        float height = getVisualHeight(stage);
        // Roll in degrees, applied in renderSweepQuad by rotating right and up about forward,
        // tilts the second slash visibly apart from the first.
        float roll = doubleSlash ? 20.0F : -6.0F;

        if (doubleSlash) {
            width *= 0.82F;
            height *= 0.86F;
            speed *= 0.80D;
        }

        // Main quad: white tint with the texture's own colours showing, lifetime 8+stage ticks (10
        // at stage 2), alpha 0.92 or 0.62 for the second slash.
        ACTIVE_SWEEPS.add(
            new ActiveSweep(
                baseX,
                baseY,
                baseZ,
                fx,
                fy,
                fz,
                rx,
                ry,
                rz,
                ux,
                uy,
                uz,
                width,
                height,
                speed,
                8 + stage,
                0xFFFFFF,
                doubleSlash ? 0.62F : 0.92F,
                roll,
                false));

        // Inner quad sits 0.05 ahead, at 70% of the size and speed, with a pale pink tint and a
        // shorter 5+stage lifetime, layered over the main quad.
        ACTIVE_SWEEPS.add(
            new ActiveSweep(
                baseX + fx * 0.05D,
                baseY + fy * 0.05D,
                baseZ + fz * 0.05D,
                fx,
                fy,
                fz,
                rx,
                ry,
                rz,
                ux,
                uy,
                uz,
                width * 0.70F,
                height * 0.70F,
                speed * 0.70D,
                5 + stage,
                0xFFD6FF,
                doubleSlash ? 0.30F : 0.40F,
                roll + 3.0F,
                false));

        // Stage 2 gives 7+6 = 13 sparks for a first slash and 4+4 = 8 for a second.
        int sparkCount = doubleSlash ? (4 + stage * 2) : (7 + stage * 3);
        for (int i = 0; i < sparkCount; i++) {
            // Sideways spread covers ±39% of the quad width. The vertical offset is biased
            // downward, from -0.58 to +0.42 of height*0.48.
            double side = (world.field_73012_v.nextDouble() - 0.5D) * width * 0.78D;
            double up = (world.field_73012_v.nextDouble() - 0.58D) * height * 0.48D;

            // Each axis draws its own forward offset.
            double px = baseX + rx * side + ux * up + fx * (0.05D + world.field_73012_v.nextDouble() * 0.16D);
            double py = baseY + ry * side + uy * up + fy * (0.05D + world.field_73012_v.nextDouble() * 0.16D);
            double pz = baseZ + rz * side + uz * up + fz * (0.05D + world.field_73012_v.nextDouble() * 0.16D);

            // Drift is mostly random, with a small forward push of 0.02 along the look direction.
            double mx = (world.field_73012_v.nextDouble() - 0.5D) * 0.04D + fx * 0.02D;
            double my = (world.field_73012_v.nextDouble() - 0.4D) * 0.035D + fy * 0.02D;
            double mz = (world.field_73012_v.nextDouble() - 0.5D) * 0.04D + fz * 0.02D;

            int color = ROSE_COLORS[world.field_73012_v.nextInt(ROSE_COLORS.length)];
            // Stage 4 gives a scale from 0.111 up to just under 0.166.
            float scale = 0.075F + stage * 0.009F + world.field_73012_v.nextFloat() * 0.055F;
            int maxAge = 8 + world.field_73012_v.nextInt(8);

            mc.field_71452_i.func_78873_a(new EntityRoseScytheFX(world, px, py, pz, mx, my, mz, 1, scale, maxAge,
                color));
        }
    }

    /**
     * Adds a burst only when the crosshair target is an entity other than the player. That
     * entity's mid-height must lie within 8 blocks (64 squared) of the player's eye.
     */
    private static void spawnHitConfirmBurstIfNeeded(Minecraft mc, EntityPlayer player, int stage) {
        if (mc.field_71476_x == null
            || mc.field_71476_x.field_72313_a != MovingObjectPosition.MovingObjectType.ENTITY) {
            return;
        }

        Entity hit = mc.field_71476_x.field_72308_g;
        if (hit == null || hit == player) {
            return;
        }

        double dx = hit.field_70165_t - player.field_70165_t;
        double dy = (hit.field_70163_u + hit.field_70131_O * 0.5D) - (player.field_70163_u + player.func_70047_e());
        double dz = hit.field_70161_v - player.field_70161_v;
        if ((dx * dx + dy * dy + dz * dz) > 64.0D) {
            return;
        }

        Vec3 hitVec = mc.field_71476_x.field_72307_f;
        // Uses the exact hit point when present, otherwise the entity's mid-height centre.
        double hx = (hitVec != null) ? hitVec.field_72450_a : hit.field_70165_t;
        double hy = (hitVec != null) ? hitVec.field_72448_b : (hit.field_70163_u + hit.field_70131_O * 0.5D);
        double hz = (hitVec != null) ? hitVec.field_72449_c : hit.field_70161_v;

        World world = mc.field_71441_e;
        // Stage 3 gives 10+12 = 22 particles.
        int count = 10 + stage * 4;
        for (int i = 0; i < count; i++) {
            double mx = (world.field_73012_v.nextDouble() - 0.5D) * (0.10D + stage * 0.012D);
            double my = (world.field_73012_v.nextDouble() - 0.25D) * (0.09D + stage * 0.010D);
            double mz = (world.field_73012_v.nextDouble() - 0.5D) * (0.10D + stage * 0.012D);

            // The index advances by 2 each step. At stage 1 it runs 1,3,5,1,..., and at stage 2 it
            // runs 2,4,0,..., so one burst uses only half the palette.
            int color = ROSE_COLORS[(i * 2 + stage) % ROSE_COLORS.length];
            float scale = 0.13F + stage * 0.018F + world.field_73012_v.nextFloat() * 0.10F;
            int maxAge = 8 + world.field_73012_v.nextInt(7);

            mc.field_71452_i.func_78873_a(
                new EntityRoseScytheFX(
                    world,
                    hx + (world.field_73012_v.nextDouble() - 0.5D) * 0.20D,
                    hy + (world.field_73012_v.nextDouble() - 0.5D) * 0.20D,
                    hz + (world.field_73012_v.nextDouble() - 0.5D) * 0.20D,
                    mx,
                    my,
                    mz,
                    2,
                    scale,
                    maxAge,
                    color));
        }
    }

    /**
     * Draws one sweep as a quad centred on its drifting position and spanned by its roll-rotated
     * right and up vectors. It is tinted by its colour and faded by its age fraction.
     */
    private static void renderSweepQuad(ActiveSweep sweep, double camX, double camY, double camZ,
        float partialTicks) {
        float age = sweep.age + partialTicks;
        // Life is the fraction of lifetime used, clamped to 0..1. With maxAge 10, age 4 and
        // partial tick 0.5, life is 0.45; an alpha of 0.92 becomes 0.506, and the size grows by
        // 3.6%.
        float life = age / sweep.maxAge;
        if (life < 0.0F) {
            life = 0.0F;
        }
        if (life > 1.0F) {
            life = 1.0F;
        }

        float fade = 1.0F - life;
        float grow = 1.0F + life * 0.08F;

        float width = sweep.width * grow;
        float height = sweep.height * grow;
        float halfW = width * 0.5F;
        float halfH = height * 0.5F;
        float alpha = sweep.alpha * fade;

        float r = ((sweep.color >> 16) & 0xFF) / 255.0F;
        float g = ((sweep.color >> 8) & 0xFF) / 255.0F;
        float b = (sweep.color & 0xFF) / 255.0F;

        // The centre advances speed*age along forward from its spawn point and is then made
        // camera-relative.
        double cx = sweep.x + sweep.forwardX * sweep.speed * age - camX;
        double cy = sweep.y + sweep.forwardY * sweep.speed * age - camY;
        double cz = sweep.z + sweep.forwardZ * sweep.speed * age - camZ;

        double rollRad = Math.toRadians(sweep.roll);
        double cr = Math.cos(rollRad);
        double sr = Math.sin(rollRad);

        // Rotates right and up by the roll angle within their shared plane; forward is unchanged,
        // so the quad still faces along the look direction.
        double rx = sweep.rightX * cr + sweep.upX * sr;
        double ry = sweep.rightY * cr + sweep.upY * sr;
        double rz = sweep.rightZ * cr + sweep.upZ * sr;

        double ux = sweep.upX * cr - sweep.rightX * sr;
        double uy = sweep.upY * cr - sweep.rightY * sr;
        double uz = sweep.upZ * cr - sweep.rightZ * sr;

        // flipU mirrors the texture horizontally by swapping the u coordinates of the left and
        // right edges.
        double u0 = sweep.flipU ? 1.0D : 0.0D;
        double u1 = sweep.flipU ? 0.0D : 1.0D;

        Tessellator tess = Tessellator.field_78398_a;
        tess.func_78382_b();
        tess.func_78369_a(r, g, b, alpha);

        // Vertices run bottom-left, bottom-right, top-right, top-left, with v=1 on the bottom
        // edge. Face culling was disabled, so the quad is visible from both sides.
        tess.func_78374_a(
            cx - rx * halfW - ux * halfH,
            cy - ry * halfW - uy * halfH,
            cz - rz * halfW - uz * halfH,
            u0,
            1.0D);
        tess.func_78374_a(
            cx + rx * halfW - ux * halfH,
            cy + ry * halfW - uy * halfH,
            cz + rz * halfW - uz * halfH,
            u1,
            1.0D);
        tess.func_78374_a(
            cx + rx * halfW + ux * halfH,
            cy + ry * halfW + uy * halfH,
            cz + rz * halfW + uz * halfH,
            u1,
            0.0D);
        tess.func_78374_a(
            cx - rx * halfW + ux * halfH,
            cy - ry * halfW + uy * halfH,
            cz - rz * halfW + uz * halfH,
            u0,
            0.0D);

        tess.func_78381_a();
    }

    /**
     * Spawn-time data for one quad, with the frame vectors in world space. Only age changes after
     * construction.
     */
    private static class ActiveSweep {

        final double x;
        final double y;
        final double z;

        final double forwardX;
        final double forwardY;
        final double forwardZ;

        final double rightX;
        final double rightY;
        final double rightZ;

        final double upX;
        final double upY;
        final double upZ;

        final float width;
        final float height;
        final double speed;
        final int maxAge;
        final int color;
        final float alpha;
        final float roll;
        final boolean flipU;

        /**
         * Whole ticks since spawn. tickActiveSweeps increments it, and renderSweepQuad adds the
         * partial tick for smooth motion and fading.
         */
        int age;

        ActiveSweep(double x, double y, double z, double forwardX, double forwardY, double forwardZ, double rightX,
            double rightY, double rightZ, double upX, double upY, double upZ, float width, float height,
            double speed, int maxAge, int color, float alpha, float roll, boolean flipU) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.forwardX = forwardX;
            this.forwardY = forwardY;
            this.forwardZ = forwardZ;
            this.rightX = rightX;
            this.rightY = rightY;
            this.rightZ = rightZ;
            this.upX = upX;
            this.upY = upY;
            this.upZ = upZ;
            this.width = width;
            this.height = height;
            this.speed = speed;
            this.maxAge = maxAge;
            this.color = color;
            this.alpha = alpha;
            this.roll = roll;
            this.flipU = flipU;
            this.age = 0;
        }
    }
}
