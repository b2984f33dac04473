/*
 * Grants friendship on the server to a player's current master over time. On end-phase player
 * ticks it runs every 20 ticks and checks the config switch, the current master, its unlock and
 * rank state, and the per-rank percentage; when any check fails it clears the stored progress.
 * Progress is kept in the player's HexMasters compound as a master id plus elapsed ticks, and it
 * restarts when the current master changes.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public class HexMasterIdleRewardHandler {

    /**
     * Ties the stored progress to one master id; a mismatch at the next check resets elapsed to 0.
     */
    private static final String TAG_IDLE_MASTER_ID = "IdleRewardMasterId";
    private static final String TAG_IDLE_ELAPSED_TICKS = "IdleRewardElapsedTicks";
    /**
     * Serves both as the sampling period and as the amount added to elapsed at each check.
     */
    private static final int CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;

        EntityPlayer player = event.player;
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if ((player.field_70173_aa % CHECK_INTERVAL_TICKS) != 0) return;

        if (!ModConfig.masterIdleRewardsEnabled) {
            resetIdleProgress(player);
            return;
        }

        String masterId = HexMasterData.getCurrentMasterId(player);
        if (masterId.length() <= 0) {
            resetIdleProgress(player);
            return;
        }

        NBTTagCompound master = HexMasterData.getMaster(player, masterId, false);
        if (master == null || !master.func_74767_n("Unlocked")) {
            resetIdleProgress(player);
            return;
        }

        // Stops accruing once the master is mastered or waiting for a rank-up test, so idle time
        // never pushes past that point.
        if (HexMasterData.isMastered(master) || HexMasterData.isRankUpReady(master)) {
            resetIdleProgress(player);
            return;
        }

        int rank = HexMasterData.getRank(master);
        int amount = getRewardPercentForRank(rank);
        // Ranks above 3 map to 0, and a configured percentage of 0 or less also turns rewards off
        // for that rank.
        if (amount <= 0) {
            resetIdleProgress(player);
            return;
        }

        // Created here if absent, unlike in resetIdleProgress, which never creates it.
        NBTTagCompound root = HexMasterData.getHexMasters(player, true);
        if (root == null) return;

        String savedMasterId = root.func_74779_i(TAG_IDLE_MASTER_ID);
        if (!masterId.equals(savedMasterId)) {
            root.func_74778_a(TAG_IDLE_MASTER_ID, masterId);
            root.func_74768_a(TAG_IDLE_ELAPSED_TICKS, 0);
        }

        // The configured interval is floored at 20 ticks. With 100, elapsed goes 20, 40, 60, 80;
        // the fifth check reaches 100, awards once and stores 0.
        int interval = Math.max(CHECK_INTERVAL_TICKS, ModConfig.masterIdleRewardIntervalTicks);
        int elapsed = Math.max(0, root.func_74762_e(TAG_IDLE_ELAPSED_TICKS)) + CHECK_INTERVAL_TICKS;
        if (elapsed < interval) {
            root.func_74768_a(TAG_IDLE_ELAPSED_TICKS, elapsed);
            return;
        }

        // Awards once for each full interval elapsed. Because each check adds only 20 and the
        // interval is at least 20, this normally runs once; it stops with elapsed 0 when the
        // reward reaches rank-up readiness or mastery.
        while (elapsed >= interval) {
            elapsed -= interval;
            awardIdleFriendship(player, master, masterId, amount);
            if (HexMasterData.isRankUpReady(master) || HexMasterData.isMastered(master)) {
                elapsed = 0;
                break;
            }
        }
        root.func_74768_a(TAG_IDLE_ELAPSED_TICKS, elapsed);
    }

    private static int getRewardPercentForRank(int rank) {
        if (rank <= 0) return ModConfig.masterIdleRewardRank0Percent;
        if (rank == 1) return ModConfig.masterIdleRewardRank1Percent;
        if (rank == 2) return ModConfig.masterIdleRewardRank2Percent;
        if (rank == 3) return ModConfig.masterIdleRewardRank3Percent;
        return 0;
    }

    /**
     * Adds friendship, records the reason and resyncs the rank before reading the new value. A
     * message is sent only when messages are enabled and either friendship actually rose or the
     * master is now rank-up ready; the reported gain is floored at 0.
     */
    private static void awardIdleFriendship(EntityPlayer player, NBTTagCompound master, String masterId, int amount) {
        int before = HexMasterData.getFriendship(master);
        HexMasterData.addFriendship(master, amount);
        master.func_74778_a("LastReason", "Idle Training");
        HexMasterData.syncRankFromFriendship(master);
        int after = HexMasterData.getFriendship(master);

        if (!ModConfig.masterIdleRewardShowMessages) return;
        if (after <= before && !HexMasterData.isRankUpReady(master)) return;

        String display = master.func_74779_i("DisplayName");
        if (display == null || display.length() <= 0) display = masterId;
        int gained = Math.max(0, after - before);

        if (HexMasterData.isRankUpReady(master)) {
            player.func_145747_a(new ChatComponentText(styledMasterPrefix()
                    + " " + styledMasterName(display)
                    + " <pulse amp=0.24 speed=0.58><grad #FFF36A #FFB13B #FFFFFF>Rank-Up Test Ready!</grad></pulse> §8(§aFriendship " + after + "%§8)"));
        } else {
            player.func_145747_a(new ChatComponentText(styledMasterPrefix()
                    + " " + styledMasterName(display)
                    + " §7idle training: <pulse amp=0.20 speed=0.52><grad #4CFF6A #B6FF57 #FFFFFF>+" + gained + "% Friendship</grad></pulse> §8(" + after + "%§8)"));
        }
    }

    private static String styledMasterPrefix() {
        return "<grad #54F7FF #FFFFFF #B66DFF #54F7FF>[Hex Masters]</grad>";
    }

    private static String styledMasterName(String display) {
        if (display != null && display.length() > 0) {
            return "<grad #E9FFFF #8DEBFF #FFFFFF>" + display + "</grad>";
        }
        return "§fUnknown Master";
    }

    /**
     * Reads without creating the compound and removes both keys, so a player with no masters data
     * gains nothing.
     */
    private static void resetIdleProgress(EntityPlayer player) {
        NBTTagCompound root = HexMasterData.getHexMasters(player, false);
        if (root == null) return;
        try {
            root.func_82580_o(TAG_IDLE_MASTER_ID);
            root.func_82580_o(TAG_IDLE_ELAPSED_TICKS);
        } catch (Throwable ignored) {}
    }
}
