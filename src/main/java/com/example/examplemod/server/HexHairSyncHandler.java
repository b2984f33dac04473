/*
 * Keeps clients' view of hair and tail data current by pushing it from the server on login, on
 * respawn and whenever one player starts tracking another. Each event sends at once and also
 * queues delayed repeats in PENDING_SYNCS, a list shared under its own lock. onServerTick counts
 * the queued repeats down once per tick and fires each one when it reaches zero. Entries hold
 * UUIDs rather than player objects, so each repeat looks the players up again and sends nothing if
 * the needed player is no longer on the server.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.HexTailAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class HexHairSyncHandler {

    /**
     * Raw list of PendingSync entries; every access except the emptiness pre-check in onServerTick
     * happens inside synchronized(PENDING_SYNCS).
     */
    private static final List PENDING_SYNCS = new ArrayList();
    /**
     * Delays in server ticks; each positive entry queues its own repeat, so a login produces the
     * immediate sync plus three more at 5, 20 and 60 ticks.
     */
    private static final int[] LOGIN_RESYNC_DELAYS = new int[] { 5, 20, 60 };
    private static final int[] TRACKING_RESYNC_DELAYS = new int[] { 5, 20 };

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event == null) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP viewer = (EntityPlayerMP) event.player;

        // applyLoginPersist runs before the first send; respawn skips it and only resyncs.
        HexHairAPI.applyLoginPersist(viewer);
        sendFullSync(viewer);
        queueFullSync(viewer, LOGIN_RESYNC_DELAYS);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event == null) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        sendFullSync(player);
        queueFullSync(player, LOGIN_RESYNC_DELAYS);
    }

    @SubscribeEvent
    public void onStartTracking(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
        if (event == null) return;
        if (!(event.entityPlayer instanceof EntityPlayerMP)) return;
        if (!(event.target instanceof EntityPlayer)) return;

        EntityPlayerMP viewer = (EntityPlayerMP) event.entityPlayer;
        EntityPlayer target = (EntityPlayer) event.target;

        // Only the target's hair and tail go to this viewer, with two repeats at 5 and 20 ticks.
        sendTrackedSync(viewer, target);
        queueTrackedSync(viewer, target, TRACKING_RESYNC_DELAYS);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event == null) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING_SYNCS.isEmpty()) return;

        synchronized (PENDING_SYNCS) {
            for (Iterator it = PENDING_SYNCS.iterator(); it.hasNext();) {
                PendingSync pending = (PendingSync) it.next();
                // The decrement comes before the check, so an entry queued with 5 fires on the
                // fifth END phase after it was queued.
                pending.ticks--;
                if (pending.ticks > 0) continue;

                EntityPlayerMP viewer = findPlayerMP(pending.viewerId);
                if (viewer != null) {
                    if (pending.targetId == null) {
                        sendFullSync(viewer);
                    } else {
                        EntityPlayer target = findPlayer(pending.targetId);
                        if (target != null) sendTrackedSync(viewer, target);
                    }
                }
                // Every due entry is removed whether or not its players were found, so a missed
                // repeat is not retried.
                it.remove();
            }
        }
    }

    /**
     * A full sync calls syncAllTo and sync for the viewer on both HexHairAPI and HexTailAPI, hair
     * before tail.
     */
    private static void sendFullSync(EntityPlayerMP viewer) {
        if (viewer == null) return;
        HexHairAPI.syncAllTo(viewer);
        HexHairAPI.sync(viewer);
        HexTailAPI.syncAllTo(viewer);
        HexTailAPI.sync(viewer);
    }

    private static void sendTrackedSync(EntityPlayerMP viewer, EntityPlayer target) {
        if (viewer == null || target == null) return;
        HexHairAPI.syncTo(viewer, target);
        HexTailAPI.syncTo(viewer, target);
    }

    /**
     * Entries with a null targetId mean a full sync when they come due; zero or negative delays
     * are skipped.
     */
    private static void queueFullSync(EntityPlayerMP viewer, int[] delays) {
        if (viewer == null || delays == null) return;
        UUID id = viewer.func_110124_au();
        synchronized (PENDING_SYNCS) {
            for (int i = 0; i < delays.length; i++) {
                if (delays[i] > 0) {
                    PENDING_SYNCS.add(new PendingSync(id, null, delays[i]));
                }
            }
        }
    }

    private static void queueTrackedSync(EntityPlayerMP viewer, EntityPlayer target, int[] delays) {
        if (viewer == null || target == null || delays == null) return;
        UUID viewerId = viewer.func_110124_au();
        UUID targetId = target.func_110124_au();
        synchronized (PENDING_SYNCS) {
            for (int i = 0; i < delays.length; i++) {
                if (delays[i] > 0) {
                    PENDING_SYNCS.add(new PendingSync(viewerId, targetId, delays[i]));
                }
            }
        }
    }

    private static EntityPlayerMP findPlayerMP(UUID id) {
        EntityPlayer player = findPlayer(id);
        return player instanceof EntityPlayerMP ? (EntityPlayerMP) player : null;
    }

    /**
     * Linear search of the server's player list by UUID; null when the server, its player list or
     * a match is missing, or if anything throws.
     */
    private static EntityPlayer findPlayer(UUID id) {
        if (id == null) return null;

        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv == null) return null;
            if (srv.func_71203_ab() == null) return null;

            List players = srv.func_71203_ab().field_72404_b;
            if (players == null) return null;

            for (int i = 0; i < players.size(); i++) {
                Object o = players.get(i);
                if (o instanceof EntityPlayer) {
                    if (id.equals(((EntityPlayer) o).func_110124_au())) return (EntityPlayer) o;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * One queued repeat: ticks counts down in onServerTick, and a null targetId selects a full
     * sync instead of a tracked one.
     */
    private static final class PendingSync {
        public final UUID viewerId;
        public final UUID targetId;
        public int ticks;

        public PendingSync(UUID viewerId, UUID targetId, int ticks) {
            this.viewerId = viewerId;
            this.targetId = targetId;
            this.ticks = ticks;
        }
    }
}
