// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;

// The real constructor takes the client network handler and world settings; the stand-in takes the provider.
public class WorldClient extends World {
    public WorldClient(WorldProvider provider) {
        super("MpServer", provider);
        field_72995_K = true;
    }
}
