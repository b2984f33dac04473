// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

// No connection: only the link between the server and its player.
public class NetHandlerPlayServer {
    public EntityPlayerMP field_147369_b;
    private final MinecraftServer field_147367_d;

    public NetHandlerPlayServer(MinecraftServer server, EntityPlayerMP player) {
        this.field_147367_d = server;
        this.field_147369_b = player;
        player.field_71135_a = this;
    }

    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        field_147369_b.func_70012_b(x, y, z, yaw, pitch);
    }
}
