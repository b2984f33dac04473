/*
 * Implements /hexscale, which prints the numbers Hex skill damage is scaled from for one player.
 * It picks the target through CommandHexStats.getTarget. One HexPlayerStats snapshot then supplies
 * the form multiplier, the release and the effective attributes. The Weapon Haki summary and Black
 * Coffin's two inputs are read separately, from WeaponHakiHelper and HexDBCProcDamageProvider.
 */
package com.example.examplemod.command;

import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.server.HexDBCProcDamageProvider;
import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * What Hex skill damage scales from for a player: the effective attributes (form multiplier applied
 * where DBC applies it), Weapon Haki's Will + Mind and Black Coffin's Constitution + WillPower.
 */
public class CommandHexScale extends CommandBase {
    @Override public String func_71517_b() { return "hexscale"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexscale [player]"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // More than one word is a usage error. Null args pass here and count as no arguments,
        // because getTarget also handles null.
        if (args != null && args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayer target = CommandHexStats.getTarget(this, sender, args);
        // getTarget returns null only after telling a non-player sender to name a player, so
        // nothing more is printed.
        if (target == null) return;

        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(target);
        // The multiplier is shown to two decimals, so 1.5 prints as x1.50.
        msg(sender, "§b[HexScale] §f" + target.func_70005_c_() + " §7form multi §fx" + String.format("%.2f", s.currentMulti)
                + " §7release §f" + s.release + "%");
        msg(sender, "§7Effective: STR §f" + eff(s, "str") + " §7DEX §f" + eff(s, "dex") + " §7WIL §f" + eff(s, "wil")
                + " §7CON §f" + eff(s, "con") + " §7MND §f" + eff(s, "mnd") + " §7SPI §f" + eff(s, "spi"));
        msg(sender, "§7Weapon Haki §8(Will + Mind)§7: §f" + WeaponHakiHelper.getScalingSummary(target));
        // These two inputs come from HexDBCProcDamageProvider rather than the snapshot, and are
        // rounded to whole numbers for display.
        msg(sender, "§7Black Coffin §8(Constitution + WillPower)§7: §fCON "
                + Math.round(HexDBCProcDamageProvider.getConstitutionEffective(target))
                + " §7/ §fWIL " + Math.round(HexDBCProcDamageProvider.getWillPowerEffective(target)));
    }

    /**
     * Rounds the snapshot's effective value to a whole number, so 12.5 shows as 13.
     */
    private static long eff(HexPlayerStats.Snapshot s, String stat) {
        return Math.round(s.getStatEffective(stat));
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
