/*
 * Operator command that reports a player's Body from HexDBCStatsHelper alongside the value
 * LegacyTotemHandler has stored. It can also first restore the Body through LegacyTotemHandler and
 * then report. The action defaults to show and the player defaults to the sender, who must then be
 * a player.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexDBCStatsHelper;
import com.example.examplemod.server.LegacyTotemHandler;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Shows a player's DBC Body, or restores it the way the Legacy Totem does.
 */
public class CommandDBCBody extends CommandBase {

    @Override
    public String func_71517_b() {
        return "dbcbody";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dbcbody [show|restore] [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments the action is show; any text other than show or restore, or more than
        // two arguments, is a usage error.
        String action = args.length > 0 ? args[0].trim().toLowerCase() : "show";
        if (args.length > 2 || !("show".equals(action) || "restore".equals(action))) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        EntityPlayer target = args.length >= 2 ? func_82359_c(sender, args[1]) : self(sender);
        if ("restore".equals(action)) {
            LegacyTotemHandler.restoreDbcBody(target);
            sender.func_145747_a(new ChatComponentText("§a[DBCBody] Restored the Body of §f" + target.func_70005_c_() + "§a."));
        }
        // Runs for both actions, so a restore is followed by the updated readout.
        sendBody(sender, target);
    }

    private static void sendBody(ICommandSender sender, EntityPlayer target) {
        int cur = HexDBCStatsHelper.getBodyCurrent(target);
        int max = HexDBCStatsHelper.getBodyMax(target);
        float pct = HexDBCStatsHelper.getBodyPercentage(target);
        double stored = LegacyTotemHandler.readDbcBody(target);
        // Negative values are treated as missing: current or max prints "?", a negative percentage
        // is left out and a negative stored value prints "none"; e.g. 450/900 at 50% with nothing
        // stored reads "450/900 (50%) stored none".
        sender.func_145747_a(new ChatComponentText("§6[DBCBody] §f" + target.func_70005_c_()
                + " §7Body §e" + value(cur) + "§7/§e" + value(max)
                + (pct >= 0.0F ? " §7(" + Math.round(pct) + "%)" : "")
                + " §8stored " + (stored >= 0.0D ? String.valueOf(Math.round(stored)) : "none")));
    }

    private static String value(int v) {
        return v < 0 ? "?" : String.valueOf(v);
    }

    private static EntityPlayer self(ICommandSender sender) {
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        throw new PlayerNotFoundException();
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Only the action is completed; player names are not offered.
        if (args.length == 1) return func_71530_a(args, new String[] { "show", "restore" });
        return null;
    }
}
