// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP {
    // The real constructor also takes the Session, the network handler and the stat writer.
    public EntityClientPlayerMP(Minecraft mc, World world, String name) { super(mc, world, name); }

    // closeScreen: C0DPacketCloseWindow closes the window of the integrated server's player of this name; then the player's
    // own container is open again and the screen goes.
    public void func_71053_j() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP player = server == null ? null : server.func_71203_ab().func_152612_a(func_70005_c_());
        if (player != null && player.field_71070_bA != player.field_71069_bz) {
            player.field_71070_bA.func_75134_a(player);
            player.field_71070_bA = player.field_71069_bz;
        }
        field_71071_by.func_70437_b(null);
        field_71070_bA = field_71069_bz;
        field_71159_c.func_147108_a(null);
    }
}
