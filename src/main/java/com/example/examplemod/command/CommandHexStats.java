/*
 * Implements /hexstats, which prints a player's raw DBC attributes, release, form multiplier and
 * current/maximum Body, Ki and Stamina. It resolves the target through the package-level
 * getTarget, which CommandHexScale also uses. A single HexPlayerStats snapshot supplies the
 * attributes. Each pool pair is queried from HexDBCStatsAPI separately and formatted by pool.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexDBCStatsAPI;
import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * A player's DBC attributes, Release, form multiplier and Body / Ki / Stamina.
 */
public class CommandHexStats extends CommandBase {
    @Override public String func_71517_b() { return "hexstats"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexstats [player]"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // Null args are tolerated here and in getTarget, and count as no arguments.
        if (args != null && args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayer target = getTarget(this, sender, args);
        if (target == null) return;

        // All six attributes, the release and the multiplier come from this one snapshot. The pool
        // values are fetched afterwards.
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(target);
        msg(sender, "§b[HexStats] §f" + target.func_70005_c_());
        msg(sender, "§7STR §f" + s.str + " §7DEX §f" + s.dex + " §7CON §f" + s.con
                + " §7WIL §f" + s.wil + " §7MND §f" + s.mnd + " §7SPI §f" + s.spi);
        msg(sender, "§7Release §f" + s.release + "% §7Form multi §fx" + String.format("%.2f", s.currentMulti));
        msg(sender, "§7Body §f" + pool(HexDBCStatsAPI.getBody(target), HexDBCStatsAPI.getMaxBody(target))
                + " §7Ki §f" + pool(HexDBCStatsAPI.getKi(target), HexDBCStatsAPI.getMaxKi(target))
                + " §7Stamina §f" + pool(HexDBCStatsAPI.getStamina(target), HexDBCStatsAPI.getMaxStamina(target)));
    }

    /** The named player (op only when it is someone else), else the sender; null after telling a console to name one. */
    static EntityPlayer getTarget(CommandBase command, ICommandSender sender, String[] args) throws CommandException {
        // An empty first word counts as no argument and falls through to the sender.
        if (args != null && args.length > 0 && args[0].length() > 0) {
            EntityPlayer target = func_82359_c(sender, args[0]);
            // Naming yourself skips the check. Naming anyone else requires sender.func_70003_b(2,
            // ...) to pass for the calling command's own name, so /hexscale and /hexstats are each
            // checked under their own word.
            if (target != sender && !sender.func_70003_b(2, command.func_71517_b())) {
                throw new CommandException("You do not have permission to view another player's stats.");
            }
            return target;
        }
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        // Non-player senders get a chat message instead of an exception, so callers must stop when
        // they see the null.
        msg(sender, "§cConsole must specify a player.");
        return null;
    }

    private static String pool(int current, int max) {
        // If either value is negative, the pair prints as "-"; for example (40, -1) shows "-",
        // while (40, 100) shows "40/100".
        if (current < 0 || max < 0) return "-";
        return current + "/" + max;
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
