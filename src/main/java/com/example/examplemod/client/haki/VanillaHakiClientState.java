/*
 * Caches the server-synced Haki mode and level for the held slot, plus a short timed guard that
 * pins the held stack's mode while a skill is shown. syncHeldHaki stores the values, writes them
 * to the player and to the matching stack through WeaponHakiHelper, and clears any guard.
 * getModeForStack tries the guard first, then the stack's own mode. Failing both, it falls back to
 * the synced mode if that is under 10 seconds old and the same slot and stack are still held.
 * beginSkillRenderGuard snapshots slot, item, damage and resolved mode. The guard stops applying
 * after its timeout or while any of those differ.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Client-side cache for the held weapon's Haki mode and level synced from the server,
 * plus a short-lived guard that keeps the mode stable while a skill is rendering.
 */
@SideOnly(Side.CLIENT)
public final class VanillaHakiClientState {

    /**
     * Slot -1 means no sync yet; a syncedAtMs of 0 makes the cached values count as stale.
     */
    private static int syncedSlot = -1;
    private static int syncedMode = 0;
    private static int syncedLevel = 0;
    private static long syncedAtMs = 0L;

    /**
     * A skillGuardUntilMs of 0 marks the guard as inactive.
     */
    private static int skillGuardSlot = -1;
    private static Item skillGuardItem = null;
    private static int skillGuardDamage = 0;
    private static int skillGuardMode = 0;
    private static long skillGuardUntilMs = 0L;

    private VanillaHakiClientState() {
    }

    public static void syncHeldHaki(int slot, int mode, int level) {
        // Dropping the guard first keeps a stale snapshot from masking the newly synced mode.
        clearSkillRenderGuard();
        syncedSlot = slot;
        syncedMode = clampMode(mode);
        syncedLevel = WeaponHakiHelper.clampLevel(level);
        syncedAtMs = System.currentTimeMillis();

        EntityClientPlayerMP player = getPlayer();
        if (player == null || player.field_71071_by == null) return;

        try {
            WeaponHakiHelper.setPlayerHakiLevel(player, syncedLevel);
        } catch (Throwable ignored) {
        }

        ItemStack stack = null;
        try {
            // Slots outside the main inventory array leave stack null, which falls back to the
            // currently held item.
            if (slot >= 0 && slot < player.field_71071_by.field_70462_a.length) {
                stack = player.field_71071_by.field_70462_a[slot];
            }
        } catch (Throwable ignored) {
        }
        if (stack == null) {
            try {
                stack = player.func_70694_bm();
            } catch (Throwable ignored) {
            }
        }
        if (stack != null) {
            try {
                WeaponHakiHelper.setMode(stack, syncedMode);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void suppressVanillaHakiRenderForTicks(int ticks) {
        // Intentionally a no-op.
    }

    public static boolean isVanillaHakiRenderSuppressed() {
        return false;
    }

    /**
     * Returns the Haki mode for the stack, preferring the skill render guard while it is active.
     */
    public static int getModeForStack(ItemStack stack) {
        if (stack == null) return 0;

        // Any guard result of zero or above wins, including mode 0.
        int guardMode = getSkillGuardMode(stack);
        if (guardMode >= 0) return guardMode;

        return resolveModeWithoutSkillGuard(stack);
    }

    public static void beginSkillRenderGuard(int ticks) {
        EntityClientPlayerMP player = getPlayer();
        if (player == null || player.field_71071_by == null) {
            clearSkillRenderGuard();
            return;
        }

        ItemStack held = null;
        try {
            held = player.func_70694_bm();
        } catch (Throwable ignored) {
        }
        if (held == null || held.func_77973_b() == null) {
            clearSkillRenderGuard();
            return;
        }

        int slot = -1;
        try {
            slot = player.field_71071_by.field_70461_c;
        } catch (Throwable ignored) {
        }

        skillGuardSlot = slot;
        skillGuardItem = held.func_77973_b();
        skillGuardDamage = safeItemDamage(held);
        skillGuardMode = resolveModeWithoutSkillGuard(held);
        // For example, 20 ticks gives 1250 ms; ticks of 0 or less count as 1, giving 300 ms.
        long ms = Math.max(1, ticks) * 50L + 250L;
        skillGuardUntilMs = System.currentTimeMillis() + ms;
    }

    public static boolean isSkillRenderGuardActiveFor(ItemStack stack) {
        return getSkillGuardMode(stack) >= 0;
    }

    private static int getSkillGuardMode(ItemStack stack) {
        if (stack == null || skillGuardUntilMs <= 0L) return -1;
        if (System.currentTimeMillis() > skillGuardUntilMs) {
            clearSkillRenderGuard();
            return -1;
        }

        EntityClientPlayerMP player = getPlayer();
        if (player == null || player.field_71071_by == null) {
            clearSkillRenderGuard();
            return -1;
        }

        try {
            // A slot mismatch returns -1 without clearing, so the guard applies again if the
            // player switches back before the timeout.
            if (player.field_71071_by.field_70461_c != skillGuardSlot) return -1;
            ItemStack held = player.func_70694_bm();
            // The queried stack and the held stack must both match the snapshot's item and damage;
            // they need not be the same object.
            if (held == null || stack.func_77973_b() != skillGuardItem || held.func_77973_b() != skillGuardItem) return -1;
            if (safeItemDamage(stack) != skillGuardDamage || safeItemDamage(held) != skillGuardDamage) return -1;
            return skillGuardMode;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static int resolveModeWithoutSkillGuard(ItemStack stack) {
        if (stack == null) return 0;
        int local = WeaponHakiHelper.getMode(stack);
        // A positive mode stored on the stack itself takes precedence over the synced value.
        if (local > 0) return local;

        EntityClientPlayerMP player = getPlayer();
        if (player == null || player.field_71071_by == null) return 0;

        long now = System.currentTimeMillis();
        if (now - syncedAtMs > 10000L) return 0;
        if (syncedMode <= 0) return 0;

        try {
            int slot = player.field_71071_by.field_70461_c;
            if (slot != syncedSlot) return 0;
            ItemStack held = player.func_70694_bm();
            // Reference comparison: only the exact held ItemStack object receives the synced mode.
            if (held != stack) return 0;
            return syncedMode;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int safeItemDamage(ItemStack stack) {
        if (stack == null) return 0;
        try {
            return stack.func_77960_j();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static void clearSkillRenderGuard() {
        skillGuardSlot = -1;
        skillGuardItem = null;
        skillGuardDamage = 0;
        skillGuardMode = 0;
        skillGuardUntilMs = 0L;
    }

    public static int getSyncedLevel(EntityPlayer fallbackPlayer) {
        int nbtLevel = 0;
        try { nbtLevel = WeaponHakiHelper.getPlayerHakiLevel(fallbackPlayer); } catch (Throwable ignored) {}
        if (nbtLevel > 0) return nbtLevel;
        // The synced level is used only when the player's stored level is not positive and the
        // sync is at most 10 seconds old.
        if (System.currentTimeMillis() - syncedAtMs <= 10000L) return syncedLevel;
        return nbtLevel;
    }

    private static EntityClientPlayerMP getPlayer() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            return mc == null ? null : mc.field_71439_g;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Keeps the mode in 0..3; for example, 5 becomes 3 and -1 becomes 0.
     */
    private static int clampMode(int mode) {
        if (mode < 0) return 0;
        if (mode > 3) return 3;
        return mode;
    }
}
