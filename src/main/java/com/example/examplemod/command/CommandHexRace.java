/*
 * Implements /hexrace, which reads or writes the byte stored under jrmcRace in a player's
 * PlayerPersisted compound from HexMasterData. With "set" it parses a race from a name or an index
 * from 0 to 5, opens the compound with true and writes the byte. Without it, it opens the compound
 * with false and reports the stored value. Both replies take their label from
 * HexMasterGlobalData.getRaceLabel.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexMasterGlobalData;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Shows or sets a player's DBC race (jrmcRace in PlayerPersisted), the value HexMasterGlobalData's race gates read.
 */
public class CommandHexRace extends CommandBase {

    private static final String KEY_RACE = "jrmcRace";
    /**
     * Each name's index is the number that gets stored. parseRace and tab completion both depend
     * on this order, so inserting a name would shift every later race number.
     */
    private static final String[] RACE_NAMES = { "human", "saiyan", "half-saiyan", "namekian", "arcosian", "majin" };

    @Override
    public String func_71517_b() {
        return "hexrace";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexrace [player] OR /hexrace set <0-5|human|saiyan|half-saiyan|namekian|arcosian|majin> [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length > 0 && "set".equalsIgnoreCase(args[0])) {
            // "set" needs a race and allows at most one player name after it.
            if (args.length < 2 || args.length > 3) throw new WrongUsageException(func_71518_a(sender));
            int race = parseRace(args[1]);
            if (race < 0) throw new WrongUsageException(func_71518_a(sender));
            // With no third word the sender is the target, and self throws if the sender is not a
            // player.
            EntityPlayer target = args.length == 3 ? func_82359_c(sender, args[2]) : self(sender);
            // Opened with true here, unlike the false on the read path. A null result is reported
            // to the sender and nothing is written.
            NBTTagCompound persisted = HexMasterData.getPlayerPersisted(target, true);
            if (persisted == null) {
                sender.func_145747_a(new ChatComponentText("§c[HexRace] Could not open the player data of §f" + target.func_70005_c_() + "§c."));
                return;
            }
            // Stored as a byte; 0 to 5 fit without loss.
            persisted.func_74774_a(KEY_RACE, (byte) race);
            sender.func_145747_a(new ChatComponentText("§6[HexRace] §f" + target.func_70005_c_() + " §7is now §e" + HexMasterGlobalData.getRaceLabel(race) + " §8(" + race + ")§7."));
            return;
        }
        // Without "set", at most one word is allowed, and it is taken as a player name.
        if (args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayer target = args.length == 1 ? func_82359_c(sender, args[0]) : self(sender);
        NBTTagCompound persisted = HexMasterData.getPlayerPersisted(target, false);
        // A missing compound and a missing key both give the same "no race set" reply.
        if (persisted == null || !persisted.func_74764_b(KEY_RACE)) {
            sender.func_145747_a(new ChatComponentText("§6[HexRace] §f" + target.func_70005_c_() + " §7has no race set."));
            return;
        }
        // Read as an int and printed as stored, even outside 0 to 5. Turning the number into a
        // label is left to getRaceLabel.
        int race = persisted.func_74762_e(KEY_RACE);
        sender.func_145747_a(new ChatComponentText("§6[HexRace] §f" + target.func_70005_c_() + " §7race §e" + HexMasterGlobalData.getRaceLabel(race) + " §8(" + race + ")"));
    }

    private static int parseRace(String arg) {
        // Underscores become hyphens, so "HALF_SAIYAN" matches "half-saiyan". A digit such as "3"
        // matches its index, here namekian.
        String s = arg.trim().toLowerCase().replace('_', '-');
        for (int i = 0; i < RACE_NAMES.length; i++) {
            if (RACE_NAMES[i].equals(s) || String.valueOf(i).equals(s)) return i;
        }
        return -1;
    }

    private static EntityPlayer self(ICommandSender sender) {
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        throw new PlayerNotFoundException();
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return func_71530_a(args, new String[] { "set" });
        // Completion offers only the names, not the digits.
        if (args.length == 2 && "set".equalsIgnoreCase(args[0])) return func_71530_a(args, RACE_NAMES);
        return null;
    }
}
