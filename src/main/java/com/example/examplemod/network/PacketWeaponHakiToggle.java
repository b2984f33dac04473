/*
 * Cycles the weapon Haki mode on the item the sending player holds, using a message that carries
 * no data. The handler takes the player from the server-side context and tries to hand the work to
 * the server through reflection; if that fails, it runs the work on the current thread. handle
 * checks setup, the enabled flag, the held item and the unlocked maximum mode, then picks the next
 * mode with nextModeFor. It charges Ki for any non-zero mode, stores the mode on the item, plays a
 * sound, sends a PacketWeaponHakiModeSync back and reports the result in chat.
 */
package com.example.examplemod.network;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.server.HexDBCPlayerEnergy;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class PacketWeaponHakiToggle implements IMessage {

    @Override
    public void fromBytes(ByteBuf buf) {
    }

    @Override
    public void toBytes(ByteBuf buf) {
    }

    public static class Handler implements IMessageHandler<PacketWeaponHakiToggle, IMessage> {

        @Override
        public IMessage onMessage(PacketWeaponHakiToggle msg, MessageContext ctx) {
            // A null context or server handler gives a null player, and the message is dropped
            // without any effect.
            final EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null) return null;

            // Run on the server thread if a scheduling method is available; otherwise handle directly.
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    // Method names are tried in order, and the first that takes a Runnable is
                    // used; any error from the lookup or invoke reaches the outer catch and falls
                    // through to direct handling below.
                    Method m = null;
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Runnable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m == null) {
                        try {
                            m = server.getClass().getMethod("func_152344_a", Runnable.class);
                        } catch (Throwable ignored2) {
                        }
                    }
                    if (m != null) {
                        m.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                handle(player);
                            }
                        });
                        // Returning null sends no reply message, here and on every other path.
                        return null;
                    }

                    // Only reached when neither name takes a Runnable; only addScheduledTask is
                    // retried with a Callable parameter.
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Callable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m != null) {
                        m.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                handle(player);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {
            }
            handle(player);
            return null;
        }

        private static void handle(EntityPlayerMP player) {
            if (!HakiMasteryData.isSetupComplete(player)) {
                player.func_145747_a(new ChatComponentText(
                        "§7[Haki] §cComplete your Haki setup in §f/hexhaki gui§c first."));
                return;
            }

            if (!HakiMasteryData.isSystemEnabled(player)) {
                player.func_145747_a(new ChatComponentText(
                        "§7[Haki] §cHaki and sword skills are currently disabled in your Haki GUI."));
                return;
            }

            // Each check before this one returns after a chat message, leaving the held item
            // unchanged.
            ItemStack held = player.func_70694_bm();
            if (!WeaponHakiHelper.canApply(held)) {
                player.func_145747_a(new ChatComponentText(
                        "§7[Haki] §cHold a weapon-like item first."));
                return;
            }

            // A maximum of 0 or less also writes mode 0 onto the item, so a coating stored earlier
            // is cleared when the player no longer has any mode unlocked.
            int maxMode = WeaponHakiHelper.getMaxModeForPlayer(player);
            if (maxMode <= 0) {
                WeaponHakiHelper.setMode(held, 0);
                player.func_145747_a(new ChatComponentText(
                        "§7[Haki] §cYou have not unlocked weapon Haki yet. §7Current: §f" + WeaponHakiHelper.getLevelName(WeaponHakiHelper.getPlayerHakiLevel(player))));
                return;
            }

            // nextModeFor repeats the null and maximum checks; here held is non-null and the
            // maximum is above 0.
            final int mode = nextModeFor(player, held);
            // Turning the coating off (mode 0) is free; a failed Ki charge returns before setMode,
            // so the item keeps its old mode.
            if (mode > 0 && !consumeToggleKi(player, mode)) {
                return;
            }

            WeaponHakiHelper.setMode(held, mode);
            playHakiToggleSound(player, mode);
            // Follows setMode so these inventory and container calls see the stack with its new
            // mode.
            player.field_71071_by.func_70296_d();
            if (player.field_71069_bz != null) player.field_71069_bz.func_75142_b();

            try {
                if (HexFracNet.CHANNEL != null) {
                    // The slot index is -1 when the inventory is null; send errors are swallowed
                    // so the chat message below still goes out.
                    HexFracNet.CHANNEL.sendTo(new PacketWeaponHakiModeSync(
                            player.field_71071_by == null ? -1 : player.field_71071_by.field_70461_c,
                            mode,
                            WeaponHakiHelper.getPlayerHakiLevel(player)), player);
                }
            } catch (Throwable ignored) {
            }

            if (mode <= 0) {
                player.func_145747_a(new ChatComponentText("§7[Haki] §8Weapon coating disabled."));
            } else if (mode == 1) {
                // Only mode 1 uses the player's effective mode name; mode 2 and every mode above
                // it use fixed names.
                player.func_145747_a(new ChatComponentText("§7[Haki] §8" + WeaponHakiHelper.getEffectiveModeName(player, mode) + " coating §7active. §8(" + WeaponHakiHelper.getScalingSummary(player, mode) + ")"));
            } else if (mode == 2) {
                player.func_145747_a(new ChatComponentText("§7[Haki] §bRyuo flow §7active. §8(" + WeaponHakiHelper.getScalingSummary(player, mode) + ")"));
            } else {
                player.func_145747_a(new ChatComponentText("§7[Haki] §5Conqueror coating §7active. §8(" + WeaponHakiHelper.getScalingSummary(player, mode) + ")"));
            }
        }

        /**
         * Advances the mode by one and wraps to 0 past the maximum. With max 2, current 2 gives 3,
         * which wraps to 0. A stored mode above the maximum, such as 5 with max 2, is first reset
         * to 0 and so becomes 1.
         */
        private static int nextModeFor(EntityPlayerMP player, ItemStack held) {
            if (held == null) return 0;
            int max = WeaponHakiHelper.getMaxModeForPlayer(player);
            if (max <= 0) return 0;
            int current = WeaponHakiHelper.getMode(held);
            if (current > max) current = 0;
            int next = current + 1;
            if (next > max) next = 0;
            return next;
        }

        private static boolean consumeToggleKi(EntityPlayerMP player, int mode) {
            // With the config option off, every toggle succeeds without touching Ki.
            if (!ModConfig.hakiCoatingToggleConsumeKi) return true;
            int percent = getToggleKiPercent(mode);
            int minCost = getToggleKiMinCost(mode);
            // The result decides whether handle continues; the label names the mode for
            // HexDBCPlayerEnergy.consumeKi.
            return HexDBCPlayerEnergy.consumeKi(player, percent, minCost, true,
                    "Haki " + WeaponHakiHelper.getEffectiveModeName(player, mode));
        }

        /**
         * Mode 3 and every higher mode use the conqueror setting; negative config values are
         * clamped to 0, as in getToggleKiMinCost.
         */
        private static int getToggleKiPercent(int mode) {
            if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorToggleKiCostPercent);
            if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoToggleKiCostPercent);
            if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentToggleKiCostPercent);
            return 0;
        }

        private static int getToggleKiMinCost(int mode) {
            if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorToggleKiMinCost);
            if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoToggleKiMinCost);
            if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentToggleKiMinCost);
            return 0;
        }

        private static void playHakiToggleSound(EntityPlayerMP player, int mode) {
            // Skipped when player or field_70170_p is null, since the random source and sound call
            // both go through field_70170_p.
            if (player == null || player.field_70170_p == null) return;

            String sound = mode <= 0 ? "hexcolortext:haki.coat_off" : "hexcolortext:haki.coat_on";
            float volume = mode <= 0 ? 0.48F : 0.72F;
            // nextFloat gives a value in [0, 1), so the off pitch falls in 0.86 to 0.94 and the on
            // pitch in 0.90 to 1.05.
            float pitch = mode <= 0 ? 0.86F + player.field_70170_p.field_73012_v.nextFloat() * 0.08F : 0.90F + player.field_70170_p.field_73012_v.nextFloat() * 0.15F;

            player.field_70170_p.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, volume, pitch);
        }
    }
}
