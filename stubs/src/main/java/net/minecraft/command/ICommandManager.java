// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.command;

public interface ICommandManager {
    int func_71556_a(ICommandSender sender, String command);
}
