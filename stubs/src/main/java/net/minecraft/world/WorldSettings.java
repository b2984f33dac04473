// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world;

public final class WorldSettings {
    public static enum GameType { NOT_SET, SURVIVAL, CREATIVE, ADVENTURE }
}
