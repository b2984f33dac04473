/*
 * Client-only renderer that mirrors server-sent Asura state and draws it every frame.
 * handleNetworkState writes HUD mirror fields when the packet is for the local player, and adds,
 * refreshes or removes an entry in STATES with an expiry time. The HUD getters read those mirrors
 * and count their tick values down from the wall clock. onRenderWorldLast walks STATES, drops
 * expired or invalid entries, and for each nearby player draws two translucent head quads plus
 * eight arm-and-weapon copies at offsets taken from the slot tables. It also emits throttled
 * particles through a rotating slot cursor. All state is static, so the event method only runs
 * once an instance is registered on an event bus.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MathHelper;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * All state lives in static fields; an instance exists only to receive RenderWorldLastEvent.
 */
@SideOnly(Side.CLIENT)
public final class AsuraWeaponRenderer {

    /**
     * Phase codes from the server. The HUD mirror clamps them to 0..5, and isLocalActive treats
     * only ACTIVE, SILVER_MIST and DEAD_MANS_GAME as active.
     */
    public static final int PHASE_STOP = 0;
    public static final int PHASE_ACTIVE = 1;
    public static final int PHASE_SILVER_MIST = 2;
    public static final int PHASE_DEAD_MANS_GAME = 3;
    public static final int PHASE_ACTIVATING = 4;
    public static final int PHASE_ENDING = 5;

    /**
     * Cap on STATES size; when full, the entry with the earliest expiresMs is evicted before a new
     * one is inserted.
     */
    private static final int MAX_ACTIVE_PLAYERS = 8;
    /**
     * Kept squared (48*48 = 2304) so they compare directly with func_70068_e's result without a
     * square root.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 48.0D * 48.0D;
    /**
     * Particle bands: up to 18 is close, up to 28 is mid, up to 36 is far, and beyond 36 nothing
     * is emitted.
     */
    private static final double MAX_PARTICLE_DISTANCE_SQ = 36.0D * 36.0D;
    private static final double CLOSE_PARTICLE_DISTANCE_SQ = 18.0D * 18.0D;
    private static final double MID_PARTICLE_DISTANCE_SQ = 28.0D * 28.0D;
    /**
     * Pushed around every spectral draw so the enables, blend, colour and depth mask changed
     * inside are restored by glPopAttrib.
     */
    private static final int SPECTRAL_ATTRIB_MASK = GL11.GL_CURRENT_BIT
            | GL11.GL_ENABLE_BIT
            | GL11.GL_TEXTURE_BIT
            | GL11.GL_LIGHTING_BIT
            | GL11.GL_COLOR_BUFFER_BIT
            | GL11.GL_DEPTH_BUFFER_BIT;

    /**
     * Keyed by entity id. Entries leave when a stop packet arrives, when they expire, when the
     * entity is gone, or by eviction.
     */
    private static final Map<Integer, AsuraState> STATES = new HashMap<Integer, AsuraState>();
    /**
     * One model shared by every slot; its arm part fields are reset on each draw in
     * renderSpectralArm.
     */
    private static final ModelBiped SPECTRAL_ARM_MODEL = new ModelBiped(0.0F);
    /**
     * HUD mirror for the local player only. -1 means no player, and localHudSyncMs of 0 means
     * never synced, which isLocalHudPlayer rejects.
     */
    private static int localHudEntityId = -1;
    private static int localHudPhase = PHASE_STOP;
    private static int localHudTier = 0;
    private static int localHudModeRemainingTicks = 0;
    /**
     * Max fields are kept at least 1 both here and on every write.
     */
    private static int localHudModeMaxTicks = 1;
    private static int localHudCooldownRemainingTicks = 0;
    private static int localHudCooldownMaxTicks = 1;
    private static int localHudModeRank = 0;
    private static int localHudDrainPercent = 0;
    private static int localHudDrainIntervalTicks = 40;
    /**
     * Wall-clock time of the last local sync; decayedTicks subtracts the ticks elapsed since then.
     */
    private static long localHudSyncMs = 0L;

    /**
     * Eight slots, and index i addresses all five tables. Each even/odd pair mirrors: SIDE and
     * ROLL flip sign within the pair, while LIFT, FRONT and PITCH match.
     */
    private static final float[] SIDE = new float[]{-0.90F, 0.90F, -1.16F, 1.16F, -1.02F, 1.02F, -0.58F, 0.58F};
    private static final float[] LIFT = new float[]{0.72F, 0.72F, 0.25F, 0.25F, -0.25F, -0.25F, 0.98F, 0.98F};
    private static final float[] FRONT = new float[]{0.08F, 0.08F, 0.02F, 0.02F, 0.12F, 0.12F, -0.20F, -0.20F};
    private static final float[] ROLL = new float[]{-32.0F, 32.0F, -74.0F, 74.0F, -118.0F, 118.0F, -48.0F, 48.0F};
    private static final float[] PITCH = new float[]{-12.0F, -12.0F, -5.0F, -5.0F, 18.0F, 18.0F, -34.0F, -34.0F};

    /**
     * Per-entity state. The cached stacks let getSpectralStack skip copying the held item every
     * frame.
     */
    private static final class AsuraState {
        int entityId;
        int phase;
        int tier;
        long startedMs;
        long expiresMs;
        /**
         * MIN_VALUE marks "never emitted", so the first throttle check in
         * shouldEmitIllusionParticles always passes.
         */
        long lastParticleTick = Long.MIN_VALUE;
        int particleCursor;
        /**
         * MIN_VALUE never equals a real mode (0..3), so the first getSpectralStack call always
         * builds the cache.
         */
        int cachedMode = Integer.MIN_VALUE;
        ItemStack cachedSourceStack;
        ItemStack cachedSpectralStack;
    }

    /**
     * Short form: mode remaining equals the duration, mode max is at least 1, and there is no
     * cooldown.
     */
    public static void handleNetworkState(int entityId, int phase, int durationTicks, int tier) {
        handleNetworkState(entityId, phase, durationTicks, tier, durationTicks, Math.max(1, durationTicks), 0, 1);
    }

    public static void handleNetworkState(int entityId, int phase, int durationTicks, int tier,
                                          int modeRemainingTicks, int modeMaxTicks,
                                          int cooldownRemainingTicks, int cooldownMaxTicks) {
        // Fills rank 0, drain 0 and a drain interval of 40 ticks.
        handleNetworkState(entityId, phase, durationTicks, tier, modeRemainingTicks, modeMaxTicks,
                cooldownRemainingTicks, cooldownMaxTicks, 0, 0, 40);
    }

    /**
     * 处理包含剩余时间、冷却、独立模式阶级和吞噬压力镜像字段的服务器下行包。
     */
    public static void handleNetworkState(int entityId, int phase, int durationTicks, int tier,
                                          int modeRemainingTicks, int modeMaxTicks,
                                          int cooldownRemainingTicks, int cooldownMaxTicks,
                                          int modeRank, int drainPercent, int drainIntervalTicks) {
        // Negative ids are ignored entirely; neither the HUD nor STATES changes.
        if (entityId < 0) return;
        long now = System.currentTimeMillis();
        try {
            Minecraft mc = Minecraft.func_71410_x();
            // Only the local player's packet touches the HUD mirror; packets for other entities
            // update STATES alone.
            if (mc != null && mc.field_71439_g != null && mc.field_71439_g.func_145782_y() == entityId) {
                localHudEntityId = entityId;
                // Phase is clamped to 0..5, tier to 0..5 and rank to 0..3. Remaining ticks are
                // floored at 0, and max and interval values at 1.
                localHudPhase = clamp(phase, PHASE_STOP, PHASE_ENDING);
                localHudTier = clamp(tier, 0, 5);
                localHudModeRemainingTicks = Math.max(0, modeRemainingTicks);
                localHudModeMaxTicks = Math.max(1, modeMaxTicks);
                localHudCooldownRemainingTicks = Math.max(0, cooldownRemainingTicks);
                localHudCooldownMaxTicks = Math.max(1, cooldownMaxTicks);
                localHudModeRank = clamp(modeRank, 0, 3);
                localHudDrainPercent = Math.max(0, drainPercent);
                localHudDrainIntervalTicks = Math.max(1, drainIntervalTicks);
                localHudSyncMs = now;
            }
        } catch (Throwable ex) {
            // HUD 同步失败时静默忽略。
        }
        Integer key = Integer.valueOf(entityId);
        // A stop phase or non-positive duration deletes the entry, while the HUD mirror above has
        // already taken the new values.
        if (phase <= PHASE_STOP || durationTicks <= 0) {
            STATES.remove(key);
            return;
        }
        AsuraState state = STATES.get(key);
        if (state == null) {
            // Eviction happens only when a new id arrives and the map already holds 8 entries.
            if (STATES.size() >= MAX_ACTIVE_PLAYERS) removeOldest();
            state = new AsuraState();
            state.entityId = entityId;
            state.startedMs = now;
            STATES.put(key, state);
        } else if (state.phase != phase) {
            // A phase change restarts startedMs, so elapsed, and with it the 18-tick transition
            // ramp, begins from zero again.
            state.startedMs = now;
        }
        state.phase = phase;
        state.tier = clamp(tier, 0, 5);
        // Expiry is duration times 50 ms plus a 220 ms grace, with at least 2 ticks. Duration 40
        // gives now+2220 ms, and duration 1 gives now+320 ms.
        state.expiresMs = now + Math.max(2, durationTicks) * 50L + 220L;
    }

    /**
     * Uses the STATES phase while it is unexpired. After that it returns ACTIVE if decayed mode
     * ticks remain, else the last synced phase.
     */
    public static int getLocalHudPhase(EntityPlayer player) {
        if (!isLocalHudPlayer(player)) return PHASE_STOP;
        AsuraState state = STATES.get(Integer.valueOf(player.func_145782_y()));
        if (state != null && System.currentTimeMillis() <= state.expiresMs) return state.phase;
        return getLocalModeRemainingTicks(player) > 0 ? PHASE_ACTIVE : localHudPhase;
    }

    public static int getLocalHudTier(EntityPlayer player) {
        return isLocalHudPlayer(player) ? localHudTier : 0;
    }

    /**
     * Counts down from the last sync without a new packet; see decayedTicks.
     */
    public static int getLocalModeRemainingTicks(EntityPlayer player) {
        if (!isLocalHudPlayer(player)) return 0;
        return decayedTicks(localHudModeRemainingTicks);
    }

    public static int getLocalModeMaxTicks(EntityPlayer player) {
        return isLocalHudPlayer(player) ? Math.max(1, localHudModeMaxTicks) : 1;
    }

    public static int getLocalCooldownRemainingTicks(EntityPlayer player) {
        if (!isLocalHudPlayer(player)) return 0;
        return decayedTicks(localHudCooldownRemainingTicks);
    }

    public static int getLocalCooldownMaxTicks(EntityPlayer player) {
        return isLocalHudPlayer(player) ? Math.max(1, localHudCooldownMaxTicks) : 1;
    }

    public static int getLocalModeRank(EntityPlayer player) {
        return isLocalHudPlayer(player) ? clamp(localHudModeRank, 0, 3) : 0;
    }

    public static int getLocalDrainPercent(EntityPlayer player) {
        return isLocalHudPlayer(player) ? Math.max(0, localHudDrainPercent) : 0;
    }

    public static int getLocalDrainIntervalTicks(EntityPlayer player) {
        return isLocalHudPlayer(player) ? Math.max(1, localHudDrainIntervalTicks) : 40;
    }

    /**
     * Whole ticks left until expiresMs, including the 220 ms grace, so right after a 40-tick sync
     * it returns 44. Unlike the HUD getters it is not limited to the local player.
     */
    public static int getLocalActionRemainingTicks(EntityPlayer player) {
        if (player == null) return 0;
        AsuraState state = STATES.get(Integer.valueOf(player.func_145782_y()));
        if (state == null) return 0;
        long value = (state.expiresMs - System.currentTimeMillis()) / 50L;
        return value <= 0L ? 0 : (int) Math.min(Integer.MAX_VALUE, value);
    }

    /**
     * Requires a matching id and at least one sync, so a stale id with localHudSyncMs 0 never
     * matches.
     */
    private static boolean isLocalHudPlayer(EntityPlayer player) {
        return player != null && player.func_145782_y() == localHudEntityId && localHudSyncMs > 0L;
    }

    /**
     * Subtracts 50 ms ticks since the sync. A synced 100 read 1.5 s later gives 100-30 = 70; a
     * clock moving backwards counts as 0 elapsed, and results below 1 return 0.
     */
    private static int decayedTicks(int syncedTicks) {
        long elapsed = localHudSyncMs <= 0L ? 0L : (System.currentTimeMillis() - localHudSyncMs) / 50L;
        long value = (long) syncedTicks - Math.max(0L, elapsed);
        return value <= 0L ? 0 : (int) Math.min(Integer.MAX_VALUE, value);
    }

    /**
     * ACTIVATING and ENDING return false. An expired entry is removed here as a side effect.
     */
    public static boolean isLocalActive(EntityPlayer player) {
        if (player == null) return false;
        AsuraState state = STATES.get(Integer.valueOf(player.func_145782_y()));
        if (state == null || (state.phase != PHASE_ACTIVE && state.phase != PHASE_SILVER_MIST && state.phase != PHASE_DEAD_MANS_GAME)) return false;
        if (System.currentTimeMillis() > state.expiresMs) {
            STATES.remove(Integer.valueOf(player.func_145782_y()));
            return false;
        }
        return true;
    }

    /**
     * Returns the stored tier even if the entry has expired but not yet been pruned.
     */
    public static int getLocalTier(EntityPlayer player) {
        if (player == null) return 0;
        AsuraState state = STATES.get(Integer.valueOf(player.func_145782_y()));
        return state == null ? 0 : state.tier;
    }

    /**
     * Picks the smallest expiresMs, meaning the entry due to end first, not the one started first.
     */
    private static void removeOldest() {
        Integer oldestKey = null;
        long oldest = Long.MAX_VALUE;
        Iterator<Map.Entry<Integer, AsuraState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AsuraState> entry = iterator.next();
            AsuraState state = entry.getValue();
            if (state != null && state.expiresMs < oldest) {
                oldest = state.expiresMs;
                oldestKey = entry.getKey();
            }
        }
        if (oldestKey != null) STATES.remove(oldestKey);
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Needs the world, the local player and field_71451_h all present; distance checks below
        // use field_71451_h.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71451_h == null) return;
        if (STATES.isEmpty()) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, AsuraState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            AsuraState state = iterator.next().getValue();
            // iterator.remove is used so removals during the walk don't throw
            // ConcurrentModificationException.
            if (state == null || now > state.expiresMs) {
                iterator.remove();
                continue;
            }
            Entity entity = mc.field_71441_e.func_73045_a(state.entityId);
            // A missing entity, a non-player or one with field_70128_L set loses its entry.
            if (!(entity instanceof EntityPlayer) || entity.field_70128_L) {
                iterator.remove();
                continue;
            }
            EntityPlayer player = (EntityPlayer) entity;
            // Players with a different field_71093_bK, or beyond 48, are skipped for this frame
            // but keep their entry.
            if (player.field_71093_bK != mc.field_71439_g.field_71093_bK || player.func_70068_e(mc.field_71451_h) > MAX_RENDER_DISTANCE_SQ) continue;
            // The local player is skipped while mc.field_71474_y.field_74320_O is 0.
            if (player == mc.field_71439_g && mc.field_71474_y != null && mc.field_71474_y.field_74320_O == 0) continue;
            ItemStack held = null;
            try {
                held = player.func_70694_bm();
            } catch (Throwable ignored) {
            }
            // No held item means nothing is drawn, including the heads.
            if (held == null || held.func_77973_b() == null) continue;
            // Stays 0 if the read fails, and shouldEmitIllusionParticles returns false for ticks
            // of 0 or less.
            long worldTick = 0L;
            try {
                worldTick = player.field_70170_p.func_82737_E();
            } catch (Throwable ignored) {
            }
            // The spectral copy is drawn instead of the real stack; see getSpectralStack.
            ItemStack visualHeld = getSpectralStack(held, state.tier, state);
            renderAsura(player, visualHeld, state, event.partialTicks, now, worldTick);
        }
    }

    /**
     * Draws one player's effect: heads first, then eight slots, each with its own arm and weapon
     * transform, and finally advances the particle cursor.
     */
    private static void renderAsura(EntityPlayer player, ItemStack held, AsuraState state,
                                    float partialTicks, long nowMs, long worldTick) {
        // Each position is interpolated between the previous and current fields by partialTicks
        // for smooth motion between ticks.
        double px = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double py = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double pz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;
        // Subtracting the RenderManager offsets gives camera-relative GL coordinates; the anchor
        // sits 40% up field_70131_O.
        double baseX = px - RenderManager.field_78725_b;
        double baseY = py - RenderManager.field_78726_c + player.field_70131_O * 0.40D;
        double baseZ = pz - RenderManager.field_78723_d;
        float yaw = player.field_70126_B + (player.field_70177_z - player.field_70126_B) * partialTicks;
        double yawRad = Math.toRadians(yaw);
        // At yaw 0 the forward vector is +Z and the right vector is +X.
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);
        // Ticks since the phase started, with partialTicks added for smooth animation.
        double elapsed = (nowMs - state.startedMs) / 50.0D + partialTicks;
        boolean silver = state.phase == PHASE_SILVER_MIST;
        boolean dead = state.phase == PHASE_DEAD_MANS_GAME;
        boolean activating = state.phase == PHASE_ACTIVATING;
        boolean ending = state.phase == PHASE_ENDING;
        // Only silver and dead phases sway, at different rates; other phases get 0.
        double action = silver ? Math.sin(elapsed * 0.82D) : (dead ? Math.sin(elapsed * 0.48D) : 0.0D);
        // Ramps 0 to 1 over 18 ticks; 9 ticks in gives 0.5.
        double transition = clamp01((elapsed) / 18.0D);
        // Stays 1 while at least 1400 ms remain and reaches 0 at expiry; 700 ms left gives 0.5.
        double endingRemain = clamp01((state.expiresMs - nowMs) / 1400.0D);
        float scale = dead ? 0.84F : (silver ? 0.76F : 0.70F);
        double spread = dead ? 1.12D : (silver ? 0.98D : 0.88D);
        double lead = dead ? 0.52D : (silver ? 0.36D : 0.0D);
        // Activating grows spread from 36% to 100% and scale from 72% to 100%, and moves lead from
        // -0.18 to 0. At transition 0.5 the spread is 0.88*0.68 = 0.5984.
        if (activating) {
            spread *= 0.36D + transition * 0.64D;
            scale *= 0.72F + (float) transition * 0.28F;
            lead = -0.18D + transition * 0.18D;
        } else if (ending) {
            // Ending shrinks spread toward 62% and scale toward 78%, and pulls lead back by up to
            // 0.22.
            spread *= 0.62D + endingRemain * 0.38D;
            scale *= 0.78F + (float) endingRemain * 0.22F;
            lead -= (1.0D - endingRemain) * 0.22D;
        }
        float swing = 0.0F;
        try {
            swing = player.func_70678_g(partialTicks);
        } catch (Throwable ignored) {
        }
        // sin(sqrt(swing)*PI) is 0 at swing 0 and 1, and peaks at 1 when swing is 0.25, giving one
        // arc per swing.
        float swingArc = MathHelper.func_76126_a(MathHelper.func_76129_c(Math.max(0.0F, swing)) * (float) Math.PI);
        // Outside the ending phase, 1.0 is passed so the heads keep full strength.
        renderSpectralHeads(baseX, baseY, baseZ, yaw, state.tier, elapsed, dead, activating,
                ending ? endingRemain : 1.0D);

        // Ending fades from 0.82 to 0.18, dead uses 0.92, activating rises from 0.56 to 0.82, and
        // other phases use 0.82.
        float spectralAlpha = ending
                ? (float) (0.18D + 0.64D * endingRemain)
                : (dead ? 0.92F : (activating ? 0.56F + (float) transition * 0.26F : 0.82F));
        int renderPasses = getRenderPassCount(held);
        // Called once per state per frame; a true result also stamps lastParticleTick.
        boolean emitParticles = shouldEmitIllusionParticles(player, state, worldTick, silver, dead, activating, ending);
        int particleCount = dead ? 4 : ((silver || activating) ? 3 : 2);
        if (ending) particleCount = 1;
        // Masked to 0..7 so it always indexes a valid slot.
        int particleStart = state.particleCursor & 7;
        for (int i = 0; i < 8; i++) {
            double side = SIDE[i] * spread;
            // Lowered by 0.30, with a small bob out of phase per slot.
            double lift = LIFT[i] - 0.30D + Math.sin(elapsed * 0.16D + i * 0.9D) * 0.035D;
            // During a sway, even slots move forward and odd slots back by up to 0.10.
            double front = FRONT[i] + lead + action * (i % 2 == 0 ? 0.10D : -0.10D);
            double x = baseX + rightX * side + forwardX * front;
            double y = baseY + lift;
            double z = baseZ + rightZ * side + forwardZ * front;
            if (emitParticles && isParticleSlot(i, particleStart, particleCount)) {
                // Particles use world coordinates (px, py, pz), not the camera-relative x/y/z used
                // for GL.
                emitIllusionWeaponParticle(
                        state,
                        i,
                        px + rightX * side + forwardX * front,
                        py + player.field_70131_O * 0.40D + lift,
                        pz + rightZ * side + forwardZ * front,
                        silver,
                        dead,
                        activating,
                        ending);
            }
            // Pushed per slot; the finally block pops both even when drawing throws, keeping the
            // GL stacks balanced.
            GL11.glPushAttrib(SPECTRAL_ATTRIB_MASK);
            GL11.glPushMatrix();
            try {
                GL11.glTranslated(x, y, z);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL12.GL_RESCALE_NORMAL);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, spectralAlpha);
                GL11.glRotatef(-yaw + 90.0F, 0.0F, 1.0F, 0.0F);
                // Even slots swing with +1 here, while renderSpectralArm gives even slots side -1.
                float swingSide = ((i & 1) == 0) ? 1.0F : -1.0F;
                GL11.glRotatef(ROLL[i] + (float) (action * 26.0D) + swingArc * 24.0F * swingSide, 0.0F, 0.0F, 1.0F);
                GL11.glRotatef(PITCH[i] + (dead ? -18.0F : (silver ? -8.0F : 0.0F)) - swingArc * 18.0F, 1.0F, 0.0F, 0.0F);
                GL11.glScalef(scale, scale, scale);

                // Arm and weapon share this slot's transform, scale and alpha.
                renderSpectralArm(player, i, swingArc, dead, silver, spectralAlpha);
                renderHeldItem(player, held, renderPasses, spectralAlpha);
            } catch (Throwable ignored) {
            } finally {
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                GL11.glPopMatrix();
                GL11.glPopAttrib();
            }
        }
        // Advances only on emitting frames; start 6 with count 3 covers slots 6, 7 and 0, and the
        // next start is 1.
        if (emitParticles) state.particleCursor = (particleStart + particleCount) & 7;
    }

    /**
     * Draws two untextured quad groups, at head -1 and +1, beside the anchor, facing along the
     * player's yaw.
     */
    private static void renderSpectralHeads(double baseX, double baseY, double baseZ, float yaw, int tier,
                                            double elapsed, boolean dead, boolean activating, double endingRemain) {
        int[] colors = colorsForTier(tier);
        for (int head = -1; head <= 1; head += 2) {
            GL11.glPushAttrib(SPECTRAL_ATTRIB_MASK);
            GL11.glPushMatrix();
            try {
                GL11.glTranslated(baseX, baseY + 0.64D + Math.sin(elapsed * 0.12D) * 0.025D, baseZ);
                GL11.glRotatef(-yaw, 0.0F, 1.0F, 0.0F);
                // Offset sideways by 0.42, or 0.48 in the dead phase.
                GL11.glTranslatef(head * (dead ? 0.48F : 0.42F), 0.0F, -0.06F);
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                // With depth writes off, these translucent quads leave the depth buffer unchanged;
                // the finally block turns writes back on.
                GL11.glDepthMask(false);
                // Unpacks 0xRRGGBB into 0..1 floats.
                float r = ((colors[0] >> 16) & 0xFF) / 255.0F;
                float g = ((colors[0] >> 8) & 0xFF) / 255.0F;
                float b = (colors[0] & 0xFF) / 255.0F;
                // Larger quad at 45% of colour 0. Its alpha depends on phase and is scaled by
                // endingRemain, never below 0.22.
                GL11.glColor4f(r * 0.45F, g * 0.45F, b * 0.45F,
                        (float) ((dead ? 0.40D : (activating ? 0.20D : 0.28D)) * Math.max(0.22D, endingRemain)));
                drawQuad(-0.20F, -0.22F, 0.20F, 0.22F, 0.0F);
                float er = ((colors[1] >> 16) & 0xFF) / 255.0F;
                float eg = ((colors[1] >> 8) & 0xFF) / 255.0F;
                float eb = (colors[1] & 0xFF) / 255.0F;
                // Two small quads in colour 1, placed slightly forward at z -0.006.
                GL11.glColor4f(er, eg, eb, (float) (0.88D * Math.max(0.22D, endingRemain)));
                drawQuad(-0.13F, 0.045F, -0.035F, 0.085F, -0.006F);
                drawQuad(0.035F, 0.045F, 0.13F, 0.085F, -0.006F);
            } finally {
                GL11.glDepthMask(true);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                GL11.glPopMatrix();
                GL11.glPopAttrib();
            }
        }
    }

    /**
     * Immediate-mode quad in the XY plane at depth z.
     */
    private static void drawQuad(float x1, float y1, float x2, float y2, float z) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3f(x1, y1, z);
        GL11.glVertex3f(x2, y1, z);
        GL11.glVertex3f(x2, y2, z);
        GL11.glVertex3f(x1, y2, z);
        GL11.glEnd();
    }

    /**
     * Draws one arm from the shared biped model, textured with the player's texture, at this slot.
     */
    private static void renderSpectralArm(EntityPlayer player, int index, float swingArc,
                                          boolean dead, boolean silver, float alpha) {
        // The texture comes from AbstractClientPlayer.func_110306_p, so other player types draw no
        // arm.
        if (!(player instanceof AbstractClientPlayer)) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return;
        GL11.glPushMatrix();
        try {
            mc.func_110434_K().func_110577_a(((AbstractClientPlayer) player).func_110306_p());
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, Math.max(0.12F, alpha));

            // Even slots use side -1 and odd slots +1.
            float side = ((index & 1) == 0) ? -1.0F : 1.0F;
            GL11.glTranslatef(side * 0.055F, -0.50F, 0.07F);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(-14.0F - swingArc * 34.0F, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(side * (silver ? 9.0F : 6.0F), 0.0F, 1.0F, 0.0F);
            GL11.glScalef(0.82F, 0.82F, 0.82F);

            // The model is shared, so every part field is reset before each draw; only
            // field_78808_h varies, by side*swingArc*0.14.
            SPECTRAL_ARM_MODEL.field_78112_f.field_78800_c = 0.0F;
            SPECTRAL_ARM_MODEL.field_78112_f.field_78797_d = 0.0F;
            SPECTRAL_ARM_MODEL.field_78112_f.field_78798_e = 0.0F;
            SPECTRAL_ARM_MODEL.field_78112_f.field_78795_f = 0.0F;
            SPECTRAL_ARM_MODEL.field_78112_f.field_78796_g = 0.0F;
            SPECTRAL_ARM_MODEL.field_78112_f.field_78808_h = side * swingArc * 0.14F;
            // 0.0625 is 1/16, the usual model unit scale.
            SPECTRAL_ARM_MODEL.field_78112_f.func_78785_a(0.0625F);
        } catch (Throwable ignored) {
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
        }
    }

    /**
     * 镜像原武器物品但不改写原 ItemStack，按阶级把幻视武器置于对应的 Asura 模式效果。
     */
    private static ItemStack getSpectralStack(ItemStack held, int tier, AsuraState state) {
        // A null stack returns null; callers already reject null before this point.
        if (held == null) return null;
        int mode = spectralModeForTier(tier);
        // Cache hit needs the same mode and a func_77989_b match against the stored copy of the
        // source.
        if (state != null && state.cachedSourceStack != null && state.cachedSpectralStack != null
                && state.cachedMode == mode && ItemStack.func_77989_b(held, state.cachedSourceStack)) {
            return state.cachedSpectralStack;
        }
        ItemStack copy;
        try {
            // If copying fails, the real stack is returned and nothing is cached.
            copy = held.func_77946_l();
        } catch (Throwable ignored) {
            return held;
        }
        // Mode 0 leaves the copy as it was; only the copy is changed, never held.
        if (mode > 0) WeaponHakiHelper.setMode(copy, mode);
        if (state != null) {
            try {
                // The source is stored as its own copy so later changes to held show up in the
                // comparison.
                state.cachedSourceStack = held.func_77946_l();
            } catch (Throwable ignored) {
                state.cachedSourceStack = null;
            }
            state.cachedSpectralStack = copy;
            state.cachedMode = mode;
        }
        return copy;
    }

    /**
     * Tier 0 maps to mode 0, tiers 1–2 to 1, tier 3 to 2, and 4 or more to 3.
     */
    private static int spectralModeForTier(int tier) {
        if (tier >= 4) return 3;
        if (tier >= 3) return 2;
        if (tier >= 1) return 1;
        return 0;
    }

    /**
     * Returns 1 if a custom EQUIPPED renderer exists or func_77623_v is false. Otherwise it
     * returns getRenderPasses clamped to 1..4, or 1 on any error.
     */
    private static int getRenderPassCount(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return 1;
        Item item = stack.func_77973_b();
        try {
            IItemRenderer custom = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.EQUIPPED);
            if (custom != null || !item.func_77623_v()) return 1;
            return Math.max(1, Math.min(4, item.getRenderPasses(stack.func_77960_j())));
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Draws each pass tinted by func_82790_a for that pass, with alpha never below 0.12.
     */
    private static void renderHeldItem(EntityPlayer player, ItemStack stack, int passes, float alpha) {
        if (player == null || stack == null || stack.func_77973_b() == null) return;
        Item item = stack.func_77973_b();
        int safePasses = Math.max(1, Math.min(4, passes));
        for (int pass = 0; pass < safePasses; pass++) {
            int color = 0xFFFFFF;
            try {
                color = item.func_82790_a(stack, pass);
            } catch (Throwable ignored) {
            }
            float r = ((color >> 16) & 0xFF) / 255.0F;
            float g = ((color >> 8) & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;
            GL11.glColor4f(r, g, b, Math.max(0.12F, alpha));
            try {
                RenderManager.field_78727_a.field_78721_f.func_78443_a(player, stack, pass);
            } catch (Throwable ignored) {
                // A failure on pass 0 stops drawing; a failure on a later pass skips only that
                // pass.
                if (pass == 0) return;
            }
        }
    }

    /**
     * Throttles emission by world tick, with the interval chosen by distance band and phase.
     */
    private static boolean shouldEmitIllusionParticles(EntityPlayer player, AsuraState state, long worldTick,
                                                      boolean silver, boolean dead, boolean activating,
                                                      boolean ending) {
        if (player == null || state == null || player.field_70170_p == null) return false;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71451_h == null) return false;
        double distSq = player.func_70068_e(mc.field_71451_h);
        if (distSq > MAX_PARTICLE_DISTANCE_SQ) return false;
        // Example: dead at distance 20 gives 3 ticks. A plain active phase at 10 gives 3, and the
        // same while ending gives 4.
        int interval;
        if (distSq > MID_PARTICLE_DISTANCE_SQ) {
            interval = dead ? 5 : ((silver || activating) ? 5 : 7);
        } else if (distSq > CLOSE_PARTICLE_DISTANCE_SQ) {
            interval = dead ? 3 : ((silver || activating) ? 3 : (ending ? 6 : 5));
        } else {
            interval = dead ? 2 : ((silver || activating) ? 2 : (ending ? 4 : 3));
        }
        // A tick of 0 or less (unread or failed) suppresses particles.
        if (worldTick <= 0L) return false;
        if (state.lastParticleTick != Long.MIN_VALUE
                && worldTick - state.lastParticleTick < interval) {
            return false;
        }
        // Stamped only on emitting frames, so the interval runs from the last emission.
        state.lastParticleTick = worldTick;
        return true;
    }

    /**
     * Wraps past 7: start 7 with count 2 matches slots 7 and 0.
     */
    private static boolean isParticleSlot(int index, int start, int count) {
        int safeCount = Math.max(0, Math.min(8, count));
        for (int i = 0; i < safeCount; i++) {
            if (((start + i) & 7) == index) return true;
        }
        return false;
    }

    /**
     * The first match in the order dead, silver, activating, ending, default picks the style; even
     * and odd slots alternate particle and colour.
     */
    private static void emitIllusionWeaponParticle(AsuraState state, int index, double x, double y, double z,
                                                   boolean silver, boolean dead, boolean activating,
                                                   boolean ending) {
        int[] colors = colorsForTier(state == null ? 0 : state.tier);
        String particle;
        int color;
        float size;
        float alpha;
        int life;
        if (dead) {
            particle = ((index & 1) == 0) ? "electric_spark" : "sculk_soul";
            color = ((index & 1) == 0) ? 0xFF244C : colors[1];
            size = 0.34F;
            alpha = 0.82F;
            life = 13;
        } else if (silver) {
            particle = ((index & 1) == 0) ? "trail" : "enchanted_hit";
            color = ((index & 1) == 0) ? 0xEAFBFF : colors[1];
            size = 0.30F;
            alpha = 0.70F;
            life = 14;
        } else if (activating) {
            particle = ((index & 1) == 0) ? "reverse_portal" : "glow";
            color = colors[index & 1];
            size = 0.28F;
            alpha = 0.62F;
            life = 15;
        } else if (ending) {
            particle = "sculk_soul";
            color = colors[0];
            size = 0.24F;
            alpha = 0.44F;
            life = 12;
        } else {
            particle = ((index & 1) == 0) ? "trail" : "glow";
            color = colors[index & 1];
            size = 0.25F;
            alpha = 0.58F;
            life = 12;
        }
        // One particle per call, raised 0.08; the dead phase uses a larger second spread value.
        HexModernParticleRenderer.spawn(particle, x, y + 0.08D, z, 1,
                0.035F, dead ? 0.020F : 0.012F, size, alpha, color, life, true);
    }

    /**
     * Returns two colours per tier, used by index 0 and 1. Unknown tiers fall to default, and each
     * call builds a new array.
     */
    private static int[] colorsForTier(int tier) {
        switch (tier) {
            case 1:
                return new int[]{0x3A273F, 0xB071D8};
            case 2:
                return new int[]{0x09070B, 0xF3E8FF};
            case 3:
                return new int[]{0x4EFFF4, 0xE8FFFF};
            case 4:
                return new int[]{0xD31338, 0x8D2BFF};
            case 5:
                return new int[]{0x8B22FF, 0xE552FF};
            default:
                return new int[]{0x7A35B8, 0xE8C7FF};
        }
    }

    /**
     * Inclusive bounds; assumes min <= max.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Keeps fades and ramps within 0..1.
     */
    private static double clamp01(double value) {
        return value < 0.0D ? 0.0D : (value > 1.0D ? 1.0D : value);
    }
}
