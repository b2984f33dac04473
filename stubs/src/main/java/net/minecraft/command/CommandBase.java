// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() { return 4; }
    public List func_71514_a() { return null; }
    public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(func_82362_a(), func_71517_b()); }
    public List func_71516_a(ICommandSender sender, String[] args) { return null; }
    public boolean func_82358_a(String[] args, int index) { return false; }
    public int compareTo(ICommand other) { return func_71517_b().compareTo(other.func_71517_b()); }
    public int compareTo(Object other) { return compareTo((ICommand) other); }

    public static int func_71526_a(ICommandSender sender, String s) {
        try { return Integer.parseInt(s); }
        catch (NumberFormatException e) { throw new NumberInvalidException("commands.generic.num.invalid", s); }
    }

    public static int func_71532_a(ICommandSender sender, String s, int min, int max) {
        int i = func_71526_a(sender, s);
        if (i < min) throw new NumberInvalidException("commands.generic.num.tooSmall", i, min);
        if (i > max) throw new NumberInvalidException("commands.generic.num.tooBig", i, max);
        return i;
    }

    public static EntityPlayerMP func_82359_c(ICommandSender sender, String name) {
        // Name selectors such as @p are not matched in this stub, unlike Minecraft, which tries
        // the selector first and only then looks the name up among online players.
        EntityPlayerMP player = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(name);
        if (player == null) throw new PlayerNotFoundException();
        return player;
    }

    public static List func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1];
        List out = new ArrayList();
        for (String o : options) if (o.regionMatches(true, 0, last, 0, last.length())) out.add(o);
        return out;
    }
}
