/*
 * Implements /scanhealth, a readout of a player's vanilla health next to DBC Body, Ki and Stamina
 * as HexDBCStatsHelper reports them. Execute picks the target from an optional player name or the
 * sender. It then prints health rounded by round and one line per pool built by line from current,
 * maximum and percentage.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexDBCStatsHelper;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Prints a player's vanilla health and DBC Body / Ki / Stamina as HexDBCStatsHelper reads them.
 */
public class CommandScanHealth extends CommandBase {

    @Override
    public String func_71517_b() {
        return "scanhealth";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/scanhealth [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // At most one word is allowed, and it is a player name. Without it the sender must be a
        // player.
        if (args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayer target;
        if (args.length == 1) {
            target = func_82359_c(sender, args[0]);
        } else if (sender instanceof EntityPlayer) {
            target = (EntityPlayer) sender;
        } else {
            throw new PlayerNotFoundException();
        }
        // Both health figures are rounded to one decimal by round.
        msg(sender, "§b[ScanHealth] §f" + target.func_70005_c_() + " §7HP §e" + round(target.func_110143_aJ()) + "§7/§e" + round(target.func_110138_aP()));
        msg(sender, line("Body", HexDBCStatsHelper.getBodyCurrent(target), HexDBCStatsHelper.getBodyMax(target), HexDBCStatsHelper.getBodyPercentage(target)));
        msg(sender, line("Ki", HexDBCStatsHelper.getKiCurrent(target), HexDBCStatsHelper.getKiMax(target), HexDBCStatsHelper.getKiPercentage(target)));
        msg(sender, line("Stamina", HexDBCStatsHelper.getStaminaCurrent(target), HexDBCStatsHelper.getStaminaMax(target), HexDBCStatsHelper.getStaminaPercentage(target)));
    }

    private static String line(String label, int cur, int max, float pct) {
        // A negative current together with a maximum of zero or less is shown as a single "no DBC
        // data" line.
        if (cur < 0 && max <= 0) return "§7- " + label + ": §8no DBC data";
        // Otherwise each unusable part is marked on its own. cur < 0 and max <= 0 each print "?",
        // and a negative pct drops the percentage, so (-1, 500, -1) gives "?/500" and (250, 500,
        // 50.0) gives "250/500 (50%)".
        return "§7- " + label + ": §e" + (cur < 0 ? "?" : String.valueOf(cur)) + "§7/§e" + (max <= 0 ? "?" : String.valueOf(max))
                + (pct >= 0.0F ? " §7(" + Math.round(pct) + "%)" : "");
    }

    private static String round(float v) {
        // Rounds to one decimal: 19.96 becomes 20.0 and 7.34 becomes 7.3.
        return String.valueOf(Math.round(v * 10.0F) / 10.0F);
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
