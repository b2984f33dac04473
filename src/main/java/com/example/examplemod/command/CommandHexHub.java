/*
 * Opens the hub screen for the player who runs it, passing a mode number of 0, 1 or 2 over the
 * network, chosen from an optional word.
 */
package com.example.examplemod.command;

import com.example.examplemod.network.HexHubNet;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayerMP;

public class CommandHexHub extends CommandBase {
    @Override public String func_71517_b() { return "hexhub"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexhub [normal|client|server]"; }
    @Override public int func_82362_a() { return 0; }
    /**
     * Always returning true lets every player use the command, whatever their permission level.
     */
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only a server-side player can receive the screen, so console and other senders get an
        // exception.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        int mode = 0;
        if (args != null && args.length > 0) {
            String arg = args[0];
            // Matching ignores case, and any unrecognized word leaves the mode at 0, so "/hexhub
            // foo" behaves like "normal".
            if ("client".equalsIgnoreCase(arg) || "custom".equalsIgnoreCase(arg) || "local".equalsIgnoreCase(arg)) mode = 1;
            else if ("server".equalsIgnoreCase(arg) || "shared".equalsIgnoreCase(arg)) mode = 2;
            else if ("normal".equalsIgnoreCase(arg) || "default".equalsIgnoreCase(arg) || "official".equalsIgnoreCase(arg)) mode = 0;
        }
        HexHubNet.openFor((EntityPlayerMP) sender, mode);
    }
}
