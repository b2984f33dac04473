/*
 * One class backs several one-word game mode commands. Each instance is built with its command
 * word, the GameType to apply and the label echoed back in chat. Executing the command switches
 * the sending server player's game mode and confirms it in chat.
 */
package com.example.examplemod.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.WorldSettings;

/**
 * One-word game mode switch for the sender (/c creative, /s survival).
 */
public class CommandQuickGamemode extends CommandBase {

    private final String name;
    private final WorldSettings.GameType gameType;
    private final String label;

    /**
     * All three values are fixed for the instance's lifetime. The label may carry its own § colour
     * codes, because the reply appends "§7." after it to return to grey.
     */
    public CommandQuickGamemode(String name, WorldSettings.GameType gameType, String label) {
        this.name = name;
        this.gameType = gameType;
        this.label = label;
    }

    @Override public String func_71517_b() { return name; }
    @Override public String func_71518_a(ICommandSender sender) { return "/" + name; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only a server player sender can be switched; anything else fails with
        // PlayerNotFoundException.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        // The command takes no arguments, so any extra word is a usage error.
        if (args != null && args.length > 0) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;
        player.func_71033_a(gameType);
        player.func_145747_a(new ChatComponentText("§7Game mode set to " + label + "§7."));
    }
}
