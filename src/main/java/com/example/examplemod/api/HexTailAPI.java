package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexTailSync;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * Per-player tail settings, kept like Hex Hair: the player's persistent "Tail" NBT section,
 * sent whole to clients (the owner and everyone who sees them) through PacketHexTailSync.
 */
public final class HexTailAPI {

    private static final String SECTION = "Tail";

    private HexTailAPI() {}

    /** The Tail section if present; does not create it. */
    public static NBTTagCompound getTailTag(EntityPlayer player) {
        return player == null ? null : HexUnifiedNBT.peekPersistentPlayerSection(player, SECTION);
    }

    /** Clears the persisted Tail data and syncs the change. */
    public static void clear(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound root = HexUnifiedNBT.peekPersistentPlayerRoot(player);
        if (root != null) root.func_82580_o(SECTION);
        sync(player);
    }

    // ===== Sync helpers =====

    /** Sends the player's tail to every client (the owner included). */
    public static void sync(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP) || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToAll(packetFor(player));
    }

    public static void syncTo(EntityPlayerMP viewer, EntityPlayer owner) {
        if (viewer == null || owner == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(packetFor(owner), viewer);
    }

    /** Sends every online player's tail to the viewer. */
    public static void syncAllTo(EntityPlayerMP viewer) {
        if (viewer == null) return;
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv == null || srv.func_71203_ab() == null) return;
            List players = srv.func_71203_ab().field_72404_b;
            if (players == null) return;
            for (int i = 0; i < players.size(); i++) {
                Object o = players.get(i);
                if (o instanceof EntityPlayer) syncTo(viewer, (EntityPlayer) o);
            }
        } catch (Throwable ignored) {
        }
    }

    private static PacketHexTailSync packetFor(EntityPlayer owner) {
        NBTTagCompound tail = getTailTag(owner);
        return new PacketHexTailSync(owner.func_110124_au().toString(),
                tail == null ? new NBTTagCompound() : (NBTTagCompound) tail.func_74737_b());
    }
}
