// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String field_78845_b;
}
