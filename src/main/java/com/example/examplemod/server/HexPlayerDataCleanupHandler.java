/*
 * Strips short-lived runtime keys from a player's entity NBT, resets combat state on session
 * events, and resends haki progress to the client. Login and respawn run the full sequence: NBT
 * cleanup, haki unlock refresh, combat runtime reset with client sync, then a progress packet.
 * Logout resets combat without syncing before the NBT cleanup. A dimension change only resets
 * combat and syncs. cleanupPlayer and its parts return counts of what they changed.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiProgressSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class HexPlayerDataCleanupHandler
{


    /**
     * Any entity-data key starting with one of these strings is removed. Matching is
     * case-sensitive, so "HexHeal_Tick" is removed but "hexheal_Tick" is not.
     */
    private static final String[] TRANSIENT_PREFIXES = new String[]
    {
            "HexVoidHud",
            "HexPerfectCoreHud",
            "HexOverwriteHud",
            "HexFireHud",
            "HexEnergizedHud",
            "HexDarkFireHud",
            "HexOrbDBG",
            "HexFRB_",
            "HexVoidGW_",
            "HexDF_Ember",
            "HexHeal_",
            "HexSwirl_",
            "HexRush_",
            "HexFirePunch_",
            "HexFireDot_",
            "HexVoidEnt_",
            "HexVoidAbyss_",
            "HexVoidNS_",
            "HexPCBurst_",
            "HexPCDrive_",
            "HexPCBarrier_",
            "HexPCFin_",
            "Hex_DF_RF_",
            "__HexSock"
    };

    /**
     * Keys removed only on an exact, case-sensitive match. Some of them also begin with a prefix
     * above; either match is enough.
     */
    private static final String[] TRANSIENT_EXACT = new String[]
    {
            "HexPassiveSyncNext",
            "HexPassiveFrLastMsg",
            "HexPassivePcLastMsg",
            "HexPassiveFrLastState",
            "HexPassivePcLastState",
            "HexSockTagFixLast",
            "HexOrb_LastEvtTick",
            "HexOrb_LastEvtTgt",
            "HexOrb_LastEvtDim",
            "HexOrb_NSDodgeTick",
            "HexVoidHudSyncNext",
            "HexPCHudSyncNext",
            "HexOverwriteHudSyncNext",
            "HexFireHudSyncNext",
            "HexEnergizedHudSyncNext",
            "HexDF_AshenHudSyncNextT",
            "HexDF_DbgNextT",
            "HexDF_BurnNextFireT",
            "HexDF_ShadowNextDashT",
            "HexDF_CinderWeakUntilT",
            "HexDF_CinderWeakNextT",
            "HexDF_CinderVfxNextT",
            "HexDF_CinderFireCancelUntilT",
            "HexDF_AshenPend",
            "dfCinderDbgLast"
    };

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        // A null event gives a null player, which cleanupPlayer, cleanupCombatRuntime and
        // syncHakiProgress each return early on.
        EntityPlayer player = event == null ? null : event.player;
        // Transient keys are removed before unlocks are refreshed and progress is exported, so the
        // exported data reflects the cleaned state.
        cleanupPlayer(player);
        HakiMasteryData.refreshNaturalTrackUnlocks(player, true);
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        EntityPlayer player = event == null ? null : event.player;
        // Combat runtime is reset without a client sync because the player is leaving; NBT cleanup
        // follows.
        cleanupCombatRuntime(player, false);
        cleanupPlayer(player);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        EntityPlayer player = event == null ? null : event.player;
        cleanupPlayer(player);
        HakiMasteryData.refreshNaturalTrackUnlocks(player, true);
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        EntityPlayer player = event == null ? null : event.player;
        // Entity data is not trimmed on a dimension change; only combat runtime is reset and haki
        // progress resent.
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    /**
     * Sends exported haki progress to this player only. It is skipped for players that are not
     * EntityPlayerMP or when the channel is not set up, and send errors are ignored.
     */
    private static void syncHakiProgress(EntityPlayer player)
    {
        if (!(player instanceof EntityPlayerMP)) return;
        try
        {
            if (HexFracNet.CHANNEL != null)
            {
                HexFracNet.CHANNEL.sendTo(new PacketHakiProgressSync(HakiMasteryData.exportForClient(player)),
                        (EntityPlayerMP) player);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void cleanupCombatRuntime(EntityPlayer player, boolean syncClient)
    {
        if (!(player instanceof EntityPlayerMP)) return;

        EntityPlayerMP mp = (EntityPlayerMP) player;
        WeaponHakiSlashController.clearTransientRuntime(mp);
        AsuraModeController.resetTransientState(mp, syncClient);
    }

    /**
     * Returns the sum of removed keys, trimmed portrait snapshots and trimmed gem stacks, or 0 for
     * a null player.
     */
    public static int cleanupPlayer(EntityPlayer player)
    {
        if (player == null) return 0;
        int changed = 0;
        changed += cleanupTransientEntityData(player);
        changed += HexMasterData.trimPortraitSnapshots(player);
        changed += trimSocketGemStacks(player);
        return changed;
    }

    public static int cleanupTransientEntityData(EntityPlayer player)
    {
        if (player == null) return 0;
        NBTTagCompound data = player.getEntityData();
        if (data == null) return 0;
        // Keys are copied out first so the removals below never change the key set while it is
        // being iterated. If reading the set throws, the keys gathered so far are still processed.
        ArrayList keys = new ArrayList();
        try
        {
            Set raw = data.func_150296_c();
            Iterator it = raw == null ? null : raw.iterator();
            while (it != null && it.hasNext())
            {
                Object o = it.next();
                if (o instanceof String) keys.add((String) o);
            }
        }
        catch (Throwable ignored)
        {
        }

        int removed = 0;
        for (int i = 0; i < keys.size(); i++)
        {
            String key = String.valueOf(keys.get(i));
            if (!shouldRemoveTransientKey(key)) continue;
            try
            {
                // A removal that throws is skipped and not counted.
                data.func_82580_o(key);
                removed++;
            }
            catch (Throwable ignored)
            {
            }
        }
        return removed;
    }

    /**
     * Hands every slot of both inventory stack arrays to HexSocketAPI.trimStoredGemStacks and sums
     * the returned counts; a null inventory or array counts as 0.
     */
    public static int trimSocketGemStacks(EntityPlayer player)
    {
        if (player == null || player.field_71071_by == null) return 0;
        int changed = 0;
        InventoryPlayer inv = player.field_71071_by;
        changed += trimStackArray(inv.field_70462_a);
        changed += trimStackArray(inv.field_70460_b);
        return changed;
    }

    private static int trimStackArray(ItemStack[] stacks)
    {
        if (stacks == null) return 0;
        int changed = 0;
        for (int i = 0; i < stacks.length; i++)
        {
            changed += HexSocketAPI.trimStoredGemStacks(stacks[i]);
        }
        return changed;
    }

    /**
     * Exact names are checked before prefixes. Null or empty keys are always kept.
     */
    private static boolean shouldRemoveTransientKey(String key)
    {
        if (key == null || key.length() <= 0) return false;
        for (int i = 0; i < TRANSIENT_EXACT.length; i++)
        {
            if (key.equals(TRANSIENT_EXACT[i])) return true;
        }

        for (int i = 0; i < TRANSIENT_PREFIXES.length; i++)
        {
            if (key.startsWith(TRANSIENT_PREFIXES[i])) return true;
        }
        return false;
    }
}
