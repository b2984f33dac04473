/*
 * Carries a Haki menu action (a category, an id and an amount) from client to server and applies
 * it to the sending player. The handler finds the player from the server handler and runs handle
 * on the server's scheduled-task queue when a scheduling method can be found by reflection, or
 * inline on the calling thread otherwise. handle treats the system and setup categories as enable,
 * disable and setup actions that need no completed setup. Every other category requires completed
 * setup and dispatches a purchase to HakiMasteryData, builds a label and reports the result
 * through func_145747_a. Every return path in handle ends with refresh, which sends the player a
 * PacketHakiProgressOpen built from HakiMasteryData.exportForClient.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.server.HakiCombatProgression;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * Client -> server Haki menu actions, including system setup and toggling.
 */
public class PacketHakiPurchaseRequest implements IMessage {
    /**
     * An amount at or above this value selects the buy-max paths. Lower amounts are clamped to the
     * range 1 to 100.
     */
    public static final int PURCHASE_MAX = 999;

    /**
     * Defaults are empty strings and amount 1, so a message built with the no-argument constructor
     * still serializes.
     */
    public String category = "";
    public String id = "";
    public int amount = 1;

    public PacketHakiPurchaseRequest() {
    }

    /**
     * Null strings become empty strings here. toBytes repeats the guard because the fields are
     * public and can be set to null later.
     */
    public PacketHakiPurchaseRequest(String category, String id, int amount) {
        this.category = category == null ? "" : category;
        this.id = id == null ? "" : id;
        this.amount = amount;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The read order (category, id, then a four-byte int) must match the write order in
        // toBytes, or the fields will decode wrongly.
        category = ByteBufUtils.readUTF8String(buf);
        id = ByteBufUtils.readUTF8String(buf);
        amount = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, category == null ? "" : category);
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
        buf.writeInt(amount);
    }

    public static class Handler implements IMessageHandler<PacketHakiPurchaseRequest, IMessage> {
        @Override
        public IMessage onMessage(final PacketHakiPurchaseRequest msg, MessageContext ctx) {
            // The player is null when the context or its server handler is missing. In that case
            // the message is dropped without a reply.
            EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null
                    ? null
                    : ctx.getServerHandler().field_147369_b;
            if (player == null || msg == null) {
                return null;
            }

            final EntityPlayerMP p = player;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    handle(p, msg);
                }
            };

            // If no server instance or scheduling method is found, the task runs on the thread
            // that delivered the packet.
            if (!schedule(task)) {
                task.run();
            }
            return null;
        }

        private static void handle(EntityPlayerMP player, PacketHakiPurchaseRequest msg) {
            // Trimming and lowercasing let " System " or "SETUP" match the comparisons below.
            String category = msg.category == null ? "" : msg.category.trim().toLowerCase();
            boolean buyMax = msg.amount >= PURCHASE_MAX;
            // Worked examples: amount 999 gives buyMax with requested 100; amount 250 gives 100;
            // amount 0 or -5 gives 1. The max paths ignore requested.
            int requested = buyMax ? 100 : Math.max(1, Math.min(100, msg.amount));
            int purchased = 0;
            boolean claimedTrackUnlock = false;
            long sharedSwordBefore = 0L;
            long sharedSwordUsed = 0L;
            String label = "upgrade";

            // These actions never purchase anything, so they skip the purchase report and return
            // after refresh.
            if ("system".equals(category) || "setup".equals(category)) {
                String action = msg.id == null ? "" : msg.id.trim().toLowerCase();
                // beginSetup is called even when setup is already complete. wasComplete only
                // chooses which message is sent.
                if ("begin".equals(action) || "start".equals(action) || "setup".equals(action)) {
                    boolean wasComplete = HakiMasteryData.isSetupComplete(player);
                    HakiMasteryData.beginSetup(player);
                    player.func_145747_a(new ChatComponentText(wasComplete
                            ? "§7[Haki] §aHaki training is enabled."
                            : "§7[Haki] §dTraining initialized. §fSword Slash is available; weapon combat now builds Sword Style and Armament Potential."));
                } else if ("enable".equals(action) || "on".equals(action)) {
                    if (!HakiMasteryData.isSetupComplete(player)) {
                        player.func_145747_a(new ChatComponentText("§7[Haki] §cBegin Haki setup before enabling the system."));
                    } else {
                        HakiMasteryData.setSystemEnabled(player, true);
                        player.func_145747_a(new ChatComponentText("§7[Haki] §aHaki and sword skills enabled."));
                    }
                } else if ("disable".equals(action) || "off".equals(action)) {
                    // Disabling before setup is complete does nothing and sends no message,
                    // although refresh still runs.
                    if (HakiMasteryData.isSetupComplete(player)) {
                        HakiMasteryData.setSystemEnabled(player, false);
                        HakiCombatProgression.clearRuntime(player);
                        player.func_145747_a(new ChatComponentText("§7[Haki] §cHaki and sword skills disabled. §7Progress was preserved."));
                    }
                } else if ("toggle".equals(action)) {
                    // Toggling before setup is complete starts setup instead of enabling the
                    // system.
                    if (!HakiMasteryData.isSetupComplete(player)) {
                        HakiMasteryData.beginSetup(player);
                        player.func_145747_a(new ChatComponentText("§7[Haki] §dTraining initialized. §fSword Slash is available; weapon combat now builds Sword Style and Armament Potential."));
                    } else {
                        // toggleSystemEnabled returns the new state. Runtime combat state is
                        // cleared only when the result is disabled.
                        boolean enabled = HakiMasteryData.toggleSystemEnabled(player);
                        if (!enabled) {
                            HakiCombatProgression.clearRuntime(player);
                        }
                        player.func_145747_a(new ChatComponentText(enabled
                                ? "§7[Haki] §aHaki and sword skills enabled."
                                : "§7[Haki] §cHaki and sword skills disabled. §7Progress was preserved."));
                    }
                }
                refresh(player);
                return;
            }

            // All purchase categories below are gated on completed setup.
            if (!HakiMasteryData.isSetupComplete(player)) {
                player.func_145747_a(new ChatComponentText("§7[Haki] §cComplete Haki setup before purchasing upgrades."));
                refresh(player);
                return;
            }

            if ("track_unlock".equals(category) || "haki_unlock".equals(category)) {
                String track = HakiMasteryData.normalizeTrack(msg.id);
                // An id that normalizes to an empty track is treated like a failed claim. Both
                // cases return early, so the generic no-purchase message is not sent.
                if (track.length() > 0 && HakiMasteryData.claimNaturalTrackUnlock(player, track)) {
                    purchased = 1;
                    claimedTrackUnlock = true;
                    label = HakiSkillGate.prettyTrack(track);
                } else {
                    player.func_145747_a(new ChatComponentText("§7[Haki] §cThat Haki awakening is not ready to claim."));
                    refresh(player);
                    return;
                }
            } else if ("track".equals(category) || "haki".equals(category)) {
                String track = HakiMasteryData.normalizeTrack(msg.id);
                // An empty normalized track leaves purchased at 0, which leads to the generic
                // no-upgrade message.
                if (track.length() > 0) {
                    // Shared Sword EXP is read before and after the purchase, and the drop is what
                    // covered the shortfall. For example, 500 before and 320 after reports 180.
                    // Math.max keeps an increase from being reported as a negative amount.
                    sharedSwordBefore = HakiMasteryData.getSharedSwordExpForHakiPurchase(player);
                    purchased = buyMax ? HakiMasteryData.purchaseMaxMasteryLevels(player, track)
                            : HakiMasteryData.purchaseMasteryLevels(player, track, requested);
                    sharedSwordUsed = Math.max(0L, sharedSwordBefore - HakiMasteryData.getSharedSwordExpForHakiPurchase(player));
                    // Pluralization: purchased 1 gives "level"; every other count gives "levels".
                    label = HakiSkillGate.prettyTrack(track) + " level" + (purchased == 1 ? "" : "s");
                }
            } else if ("technique_unlock".equals(category) || "skill_unlock".equals(category)) {
                String technique = HakiMasteryData.normalizeTechnique(msg.id);
                // An unknown technique skips this block, leaving purchased at 0 and leading to the
                // generic no-upgrade message.
                if (HakiMasteryData.isKnownTechnique(technique)) {
                    if (HakiMasteryData.purchaseTechniqueUnlock(player, technique)) {
                        purchased = 1;
                        label = HakiSkillGate.prettyTechnique(technique) + " unlock";
                    } else {
                        player.func_145747_a(new ChatComponentText("§7[Haki] §cCould not unlock §f" + HakiSkillGate.prettyTechnique(technique) + "§c. " + HakiSkillGate.getRequirementText(player, technique) + "."));
                        refresh(player);
                        return;
                    }
                }
            } else if ("technique".equals(category) || "skill".equals(category)) {
                String technique = HakiMasteryData.normalizeTechnique(msg.id);
                if (HakiMasteryData.isKnownTechnique(technique)) {
                    // For the Pound Phoenix technique the stage is read before and after the
                    // purchase. The stage label is used only if the stage actually advanced;
                    // otherwise the ordinary rank label is used.
                    boolean poundPhoenix = HakiMasteryData.isPoundPhoenixTechnique(technique);
                    int beforePoundStage = poundPhoenix ? HakiMasteryData.getPoundPhoenixStage(player) : 0;
                    purchased = buyMax ? HakiMasteryData.purchaseMaxTechniqueRanks(player, technique)
                            : HakiMasteryData.purchaseTechniqueRanks(player, technique, requested);
                    int afterPoundStage = poundPhoenix ? HakiMasteryData.getPoundPhoenixStage(player) : 0;

                    if (poundPhoenix && afterPoundStage > beforePoundStage) {
                        label = "Pound Phoenix stage" + (purchased == 1 ? "" : "s") + " (§b"
                                + HakiMasteryData.getPoundPhoenixStageShortName(beforePoundStage)
                                + "§a -> §b"
                                + HakiMasteryData.getPoundPhoenixStageShortName(afterPoundStage)
                                + "§a)";
                    } else {
                        label = HakiSkillGate.prettyTechnique(technique) + " rank" + (purchased == 1 ? "" : "s");
                    }
                }
            }

            // A claimed awakening gets its own message, because that path sets purchased to 1
            // without spending EXP through the level purchase.
            if (purchased > 0) {
                if (claimedTrackUnlock) {
                    player.func_145747_a(new ChatComponentText("§7[Haki] §dAwakened §f" + label + "§d. §7The previous Haki track was reset to Lv.0 and can now retrain alongside it."));
                } else {
                    // The note is added only when Sword EXP was actually consumed by a track
                    // purchase.
                    String sharedNote = sharedSwordUsed > 0L
                            ? " §7(§f" + sharedSwordUsed + " Sword EXP§7 covered the shortage.)"
                            : "";
                    player.func_145747_a(new ChatComponentText("§7[Haki] §aPurchased §f" + purchased + " " + label + "§a using banked EXP." + sharedNote));
                }
            } else {
                // This message is also sent for unrecognized categories, since none of the
                // branches above changes purchased for them.
                player.func_145747_a(new ChatComponentText("§7[Haki] §cNo upgrade was purchased. Check the unlock state and available EXP."));
            }
            refresh(player);
        }

        /**
         * The channel is initialized on first use if needed. Any failure while sending is
         * swallowed, so a completed purchase is never undone by a failed refresh.
         */
        private static void refresh(EntityPlayerMP player) {
            try {
                if (HexFracNet.CHANNEL == null) {
                    HexFracNet.init();
                }
                HexFracNet.CHANNEL.sendTo(new PacketHakiProgressOpen(HakiMasteryData.exportForClient(player)), player);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Lookup order is addScheduledTask(Runnable), then func_152344_a(Runnable), then
         * addScheduledTask(Callable) with the task wrapped. Returns false when the server is null,
         * no method matches, or any reflective call throws; the caller then runs the task itself.
         */
        private static boolean schedule(Runnable task) {
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server == null) {
                    return false;
                }

                Method method = null;
                try {
                    method = server.getClass().getMethod("addScheduledTask", Runnable.class);
                } catch (Throwable ignored) {
                }

                if (method == null) {
                    try {
                        method = server.getClass().getMethod("func_152344_a", Runnable.class);
                    } catch (Throwable ignored) {
                    }
                }

                if (method != null) {
                    method.invoke(server, task);
                    return true;
                }

                try {
                    method = server.getClass().getMethod("addScheduledTask", Callable.class);
                } catch (Throwable ignored) {
                }

                if (method == null) {
                    return false;
                }

                final Runnable finalTask = task;
                method.invoke(server, new Callable<Object>() {
                    public Object call() {
                        finalTask.run();
                        return null;
                    }
                });
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }
}
