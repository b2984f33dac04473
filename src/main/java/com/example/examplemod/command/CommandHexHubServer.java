/*
 * Operator command that either reloads the server feed and pushes it to players, or prints where
 * the feed file is on disk.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexHubServerFeed;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

public class CommandHexHubServer extends CommandBase {
    @Override public String func_71517_b() { return "hexhubserver"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexhubserver <reload|path>"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments the command defaults to showing the path, which reads state without
        // changing it.
        String action = args == null || args.length <= 0 ? "path" : args[0];
        if ("reload".equalsIgnoreCase(action)) {
            boolean ok = HexHubServerFeed.reload();
            // The feed is only broadcast after a successful reload, so a failed reload sends
            // nothing and reports the feed's status text instead.
            if (ok) HexHubServerFeed.broadcast();
            sender.func_145747_a(new ChatComponentText(ok ? "§a[HexHub] Reloaded and synced the server feed." : "§c[HexHub] Reload failed: " + HexHubServerFeed.getStatusText()));
            return;
        }
        if ("path".equalsIgnoreCase(action)) {
            sender.func_145747_a(new ChatComponentText("§b[HexHub] Server feed: §f" + HexHubServerFeed.getConfigFile().getAbsolutePath()));
            return;
        }
        // Any other word prints the usage string from the override above.
        sender.func_145747_a(new ChatComponentText("§cUsage: " + func_71518_a(sender)));
    }
}
