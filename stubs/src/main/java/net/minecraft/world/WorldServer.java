// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;

public class WorldServer extends World {
    // Stand-in constructor the launcher calls.
    public WorldServer(MinecraftServer server, int dimension) {
        super("world", provider(dimension));
    }

    private static WorldProvider provider(int dimension) {
        WorldProvider p = new WorldProvider();
        p.setDimension(dimension);
        return p;
    }

    public void func_147487_a(String particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
}
