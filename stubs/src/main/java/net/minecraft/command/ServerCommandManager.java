// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.command;

// No vanilla commands: only those the mod registers.
public class ServerCommandManager extends CommandHandler {
}
