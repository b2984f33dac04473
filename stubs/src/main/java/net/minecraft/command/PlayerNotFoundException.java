// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.command;

public class PlayerNotFoundException extends CommandException {
    public PlayerNotFoundException() { this("commands.generic.player.notFound"); }
    public PlayerNotFoundException(String message, Object... args) { super(message, args); }
}
