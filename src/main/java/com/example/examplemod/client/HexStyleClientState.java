/*
 * Stores, per entity id, a style mode and an optional second sword item taken from sync data so
 * client code can look them up by player. applySync clamps and decodes incoming values and stamps
 * each entry with the current client world tick. The getters find the entry by the player's entity
 * id and drop it once it is older than STALE_TICKS. Each sync also prunes other expired entries.
 * All map access happens while holding the lock on ENTRIES.
 */
package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client-side cache of the synced Hex style data (mode + secondSword), keyed by entity id.
 */
@SideOnly(Side.CLIENT)
public final class HexStyleClientState {

    /** Expire entries that haven't been refreshed in ~60 seconds. */
    private static final long STALE_TICKS = 1200L;

    /**
     * Guarded by synchronizing on the map itself; every read and write below takes that lock.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<Integer, Entry>();

    private HexStyleClientState() {
    }

    /**
     * Ids of zero or below are ignored. Mode is clamped into 1..3, so a sync with mode 7 stores 3
     * and mode 0 stores 1. A null or empty tag, or any failure while decoding it, leaves the
     * stored sword null rather than aborting the sync.
     */
    public static void applySync(int playerEntityId, int mode, NBTTagCompound secondSwordTag) {
        if (playerEntityId <= 0) {
            return;
        }
        if (mode < 1) {
            mode = 1;
        }
        if (mode > 3) {
            mode = 3;
        }

        ItemStack sword = null;
        try {
            if (secondSwordTag != null && !secondSwordTag.func_82582_d()) {
                sword = ItemStack.func_77949_a(secondSwordTag);
                // A decoded stack whose field_77994_a is zero or below is set to 1 before it is
                // cached.
                if (sword != null && sword.field_77994_a <= 0) {
                    sword.field_77994_a = 1;
                }
            }
        } catch (Throwable ignored) {
        }

        Entry e = new Entry();
        e.mode = mode;
        e.secondSword = sword;
        // The tick is 0 when no client world is loaded. Such entries are never expired by
        // getEntry, but pruneLocked removes them once a later sync sees a tick above STALE_TICKS.
        e.lastClientTick = getClientWorldTick();

        synchronized (ENTRIES) {
            ENTRIES.put(playerEntityId, e);
            pruneLocked(e.lastClientTick);
        }
    }

    /**
     * Falls back to mode 1 when the player is null, unknown or expired.
     */
    public static int getMode(EntityPlayer p) {
        Entry e = getEntry(p);
        return e != null ? e.mode : 1;
    }

    public static ItemStack getSecondSword(EntityPlayer p) {
        Entry e = getEntry(p);
        if (e == null || e.secondSword == null) {
            return null;
        }
        // The cached stack is passed through func_77946_l and that result, not the cached stack,
        // is returned, with a non-positive field_77994_a raised to 1.
        ItemStack copy = e.secondSword.func_77946_l();
        if (copy.field_77994_a <= 0) {
            copy.field_77994_a = 1;
        }
        return copy;
    }

    private static Entry getEntry(EntityPlayer p) {
        if (p == null) {
            return null;
        }
        int id = p.func_145782_y();
        long now = getClientWorldTick();

        synchronized (ENTRIES) {
            Entry e = ENTRIES.get(id);
            if (e == null) {
                return null;
            }
            // Expiry needs both ticks to be positive. With now 5000 and lastClientTick 3700 the
            // gap of 1300 exceeds 1200, so the entry is removed and null is returned; a gap of
            // exactly 1200 is kept.
            if (now > 0L && e.lastClientTick > 0L && (now - e.lastClientTick) > STALE_TICKS) {
                ENTRIES.remove(id);
                return null;
            }
            return e;
        }
    }

    /**
     * Must be called while holding the ENTRIES lock. A non-positive now skips pruning entirely, so
     * syncs made without a world remove nothing.
     */
    private static void pruneLocked(long now) {
        if (now <= 0L) {
            return;
        }
        try {
            Iterator<Map.Entry<Integer, Entry>> it = ENTRIES.entrySet().iterator();
            while (it.hasNext()) {
                Entry e = it.next().getValue();
                if (e == null || (now - e.lastClientTick) > STALE_TICKS) {
                    it.remove();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns 0 when there is no client instance or world, or if the lookup throws; callers treat
     * 0 as an unknown time.
     */
    private static long getClientWorldTick() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71441_e == null) {
                return 0L;
            }
            return mc.field_71441_e.func_82737_E();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static final class Entry {
        int mode;
        ItemStack secondSword;
        long lastClientTick;
    }
}
