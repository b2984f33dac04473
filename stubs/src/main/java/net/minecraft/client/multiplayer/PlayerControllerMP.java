// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;

// No network: what 1.7.10 sends as a packet is done at once on the integrated server's player of the same name.
public class PlayerControllerMP {
    private final Minecraft field_78776_a;

    public PlayerControllerMP(Minecraft mc) { field_78776_a = mc; }

    // windowClick: the click on the client's container, then (C0EPacketClickWindow) on the server player's open window.
    public ItemStack func_78753_a(int windowId, int slot, int button, int mode, EntityPlayer player) {
        ItemStack result = player.field_71070_bA.func_75144_a(slot, button, mode, player);
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP serverPlayer = server == null ? null : server.func_71203_ab().func_152612_a(player.func_70005_c_());
        if (serverPlayer != null && serverPlayer.field_71070_bA.field_75152_c == windowId) serverPlayer.field_71070_bA.func_75144_a(slot, button, mode, serverPlayer);
        return result;
    }

    public void func_78756_a(int windowId, int button) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || field_78776_a.field_71439_g == null) return;
        EntityPlayerMP player = server.func_71203_ab().func_152612_a(field_78776_a.field_71439_g.func_70005_c_());
        if (player != null && player.field_71070_bA != null && player.field_71070_bA.field_75152_c == windowId) {
            player.field_71070_bA.func_75140_a(player, button);
            player.field_71070_bA.func_75142_b();
        }
    }
}
