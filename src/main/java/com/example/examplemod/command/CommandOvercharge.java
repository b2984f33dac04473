/*
 * Implements /overcharge, which shows a player's release from a HexPlayerStats snapshot or writes
 * a new value. A new value is stored as a byte under jrmcRelease in the PlayerPersisted compound
 * from HexMasterData. After writing, the command takes a fresh snapshot, so the reply shows the
 * release as the stats layer now reads it, tagged when the typed value is above 100.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Shows or sets a player's DBC Release (jrmcRelease in PlayerPersisted); above 100 is an overcharge.
 */
public class CommandOvercharge extends CommandBase {

    private static final String KEY_RELEASE = "jrmcRelease";
    /**
     * 127 is the largest value a signed byte holds, so the byte cast below never wraps.
     */
    private static final int MAX_RELEASE = 127;

    @Override
    public String func_71517_b() {
        return "overcharge";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/overcharge [percent 0-" + MAX_RELEASE + "] [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length > 2) throw new WrongUsageException(func_71518_a(sender));
        // The player name is the second word, so naming another player means giving a percent
        // first. With fewer words the sender is the target, and a non-player sender fails in self.
        EntityPlayer target = args.length >= 2 ? func_82359_c(sender, args[1]) : self(sender);
        // With no words the release is only shown, never written.
        if (args.length == 0) {
            sender.func_145747_a(new ChatComponentText("§e[Overcharge] §f" + target.func_70005_c_() + " §7Release §e"
                    + HexPlayerStats.snapshot(target).release + "%"));
            return;
        }
        // The bounds 0 and MAX_RELEASE match the range in the usage text.
        int percent = func_71532_a(sender, args[0], 0, MAX_RELEASE);
        // Opened with true for writing. A null result is reported to the sender and nothing is
        // written.
        NBTTagCompound persisted = HexMasterData.getPlayerPersisted(target, true);
        if (persisted == null) {
            sender.func_145747_a(new ChatComponentText("§c[Overcharge] Could not open the player data of §f" + target.func_70005_c_() + "§c."));
            return;
        }
        persisted.func_74774_a(KEY_RELEASE, (byte) percent);
        // The reply reads the release back through a new snapshot rather than echoing the typed
        // value. The overcharged tag tests the typed value itself: 120 gets the tag, 100 does not.
        sender.func_145747_a(new ChatComponentText("§e[Overcharge] §f" + target.func_70005_c_() + " §7Release set to §e"
                + HexPlayerStats.snapshot(target).release + "%" + (percent > 100 ? " §c(overcharged)" : "") + "§7."));
    }

    private static EntityPlayer self(ICommandSender sender) {
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        throw new PlayerNotFoundException();
    }
}
