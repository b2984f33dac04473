/*
 * Runs an operator command that picks a target player and then, based on the first argument,
 * either reports key counts or calls one of several cleanup routines on that player's Hex NBT
 * data. Each cleanup routine returns the number of entries it removed or trimmed, and that number
 * is echoed to the sender in chat. The target is resolved before the action is examined, and the
 * scan action only reads data.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexPlayerDataCleanupHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public class CommandHexData extends CommandBase {
    @Override public String func_71517_b() { return "hexdata"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexdata clean [player]"; }
    /**
     * Permission level 2 limits the command to operators.
     */
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // The action is lowercased so "CLEAN" still matches, and a missing first argument defaults
        // to a full clean, so a bare "/hexdata" typed by a player cleans that player.
        String action = args.length > 0 && args[0] != null ? args[0].toLowerCase() : "clean";
        // The target is resolved before the action is checked, so "/hexdata bogus" from the
        // console prints the console error and returns without ever reaching the usage text.
        EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
        // A null target only happens when the console names no player, and the error message has
        // already been sent.
        if (target == null) return;

        if ("scan".equals(action) || "status".equals(action)) {
            sendScan(sender, target);
            return;
        }
        if ("runtime".equals(action)) {
            int removed = HexPlayerDataCleanupHandler.cleanupTransientEntityData(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Removed §e" + removed + " §7runtime/root key(s) from §f" + target.func_70005_c_() + "§7."));
            return;
        }
        if ("sockets".equals(action) || "socketstacks".equals(action)) {
            int trimmed = HexPlayerDataCleanupHandler.trimSocketGemStacks(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Trimmed §e" + trimmed + " §7socket GemStacks entrie(s) for §f" + target.func_70005_c_() + "§7."));
            return;
        }
        if ("masters".equals(action) || "portraits".equals(action)) {
            int portraits = HexMasterData.trimPortraitSnapshots(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Trimmed §e" + portraits + " §7HexMaster portrait cache(s) for §f" + target.func_70005_c_() + "§7."));
            return;
        }
        // These three aliases all run the combined cleanup, which is also the default action.
        if ("clean".equals(action) || "cleanup".equals(action) || "trim".equals(action)) {
            int total = HexPlayerDataCleanupHandler.cleanupPlayer(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §aCleaned §e" + total + " §aHex NBT entrie(s) for §f" + target.func_70005_c_() + "§a."));
            return;
        }
        // Usage is only shown for an unknown action after a target was found.
        sendUsage(sender);
    }

    private EntityPlayer getTarget(ICommandSender sender, String name) throws CommandException {
        // An empty name is treated the same as a missing one, so the sender becomes the target.
        if (name != null && name.length() > 0) return func_82359_c(sender, name);
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        sender.func_145747_a(new ChatComponentText("§c[HexData] Console must specify a player."));
        return null;
    }

    private void sendScan(ICommandSender sender, EntityPlayer target) {
        int rootKeys = countKeys(target.getEntityData());
        NBTTagCompound persisted = HexMasterData.getPlayerPersisted(target, false);
        int persistedKeys = countKeys(persisted);
        int masters = HexMasterData.listMasterIds(target).size();
        sender.func_145747_a(new ChatComponentText("§d[HexData] §f" + target.func_70005_c_() + " §7rootKeys=§e" + rootKeys + " §7persistedKeys=§e" + persistedKeys + " §7masters=§e" + masters));
        sender.func_145747_a(new ChatComponentText("§7Use §f/hexdata clean " + target.func_70005_c_() + " §7to trim stale runtime data, portrait bloat, and socket GemStacks."));
    }

    /**
     * A null tag, or any throwable raised while reading the key set, counts as zero, so a scan
     * still prints a line.
     */
    private static int countKeys(NBTTagCompound tag) {
        if (tag == null) return 0;
        try { return tag.func_150296_c().size(); } catch (Throwable ignored) { return 0; }
    }

    private static void sendUsage(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§d[HexData] §7Usage: §f/hexdata clean [player]"));
        sender.func_145747_a(new ChatComponentText("§7Other: §f/hexdata scan|runtime|sockets|masters [player]"));
    }
}
