/*
 * Implements /hextail for the sender's own Hex Tail data through HexTailAPI. The first word picks
 * one action, defaulting to status. Status prints the stored compound, sync pushes the sender's
 * tail out, refresh pulls every online player's tail to the sender through syncAllTo, and clear
 * (or reset) clears it. Each action replies with a single chat line.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexTailAPI;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * The player's own Hex Tail section through HexTailAPI: show it, send it out again, fetch everyone's, or clear it.
 */
public class CommandHexTail extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hextail";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hextail [status|sync|refresh|clear]";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only the sender's own data is handled, so non-player senders fail with
        // PlayerNotFoundException.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // The word is read before the length check, but a second word still fails below whatever
        // the first one is.
        String sub = args.length > 0 ? args[0].trim().toLowerCase() : "status";
        if (args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        if ("status".equals(sub)) {
            NBTTagCompound tail = HexTailAPI.getTailTag(player);
            // A null compound and one for which func_82582_d is true share the "No tail settings
            // stored" reply.
            if (tail == null || tail.func_82582_d()) {
                msg(player, "§d[HexTail] §7No tail settings stored.");
            } else {
                // The compound is printed whole, through its string form.
                msg(player, "§d[HexTail] §7Tail: §f" + tail);
            }
        } else if ("sync".equals(sub)) {
            HexTailAPI.sync(player);
            msg(player, "§d[HexTail] §7Sent your tail to every player.");
        } else if ("refresh".equals(sub)) {
            HexTailAPI.syncAllTo(player);
            msg(player, "§d[HexTail] §7Fetched the tails of every online player.");
        } else if ("clear".equals(sub) || "reset".equals(sub)) {
            HexTailAPI.clear(player);
            msg(player, "§d[HexTail] §7Cleared your tail settings.");
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return func_71530_a(args, new String[] { "status", "sync", "refresh", "clear" });
        return null;
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
