// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.player;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;
import net.minecraft.world.WorldSettings;

public class EntityPlayerMP extends EntityPlayer {
    public NetHandlerPlayServer field_71135_a;
    public final MinecraftServer field_71133_b;

    // The real constructor also takes a GameProfile and an ItemInWorldManager.
    public EntityPlayerMP(MinecraftServer server, WorldServer world, String name) {
        super(world, name);
        this.field_71133_b = server;
        this.field_70129_M = 0.0F;
        new NetHandlerPlayServer(server, this);
    }

    public float func_70047_e() { return 1.62F; }

    // Chat goes to stdout: one line, plain text, § codes stripped.
    public void func_145747_a(IChatComponent message) {
        System.out.println(message.func_150260_c().replaceAll("(?i)\u00a7[0-9A-FK-OR]", ""));
    }

    public boolean func_70003_b(int level, String command) {
        if ("tell".equals(command) || "help".equals(command) || "me".equals(command)) return true;
        return field_71133_b.func_71203_ab().func_152596_g(func_70005_c_()) && field_71133_b.func_110455_j() >= level;
    }

    /**
     * Only the three capability flags shown change here; Minecraft's player also updates its
     * flying permission, sends the new game mode to the client and resends its abilities.
     */
    public void func_71033_a(WorldSettings.GameType type) {
        boolean creative = type == WorldSettings.GameType.CREATIVE;
        field_71075_bZ.field_75098_d = creative;
        field_71075_bZ.field_75102_a = creative;
        if (!creative) field_71075_bZ.field_75100_b = false;
    }

    public void func_70634_a(double x, double y, double z) { field_71135_a.func_147364_a(x, y, z, field_70177_z, field_70125_A); }
}
