// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

public class DimensionManager {
    // The loaded worlds are the running server's worldServers.
    public static WorldServer getWorld(int id) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.field_71305_c == null) return null;
        for (WorldServer world : server.field_71305_c) if (world != null && world.field_73011_w.field_76574_g == id) return world;
        return null;
    }
}
