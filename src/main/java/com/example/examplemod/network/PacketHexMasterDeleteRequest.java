/*
 * Asks the server to delete a master by id and tells the sender the outcome in chat. The handler
 * first checks the sending player with a level-2 "hexmaster" permission query and stops with a
 * refusal message if it fails. It then trims the id and tries removal from both the player's own
 * masters and the global ones through HexMasterAPI, reporting which scope matched. After a
 * permitted request, whatever the result, it reopens the master GUI for that player.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexMasterAPI;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public class PacketHexMasterDeleteRequest implements IMessage {
  public String masterId;

  public PacketHexMasterDeleteRequest() {}

  public PacketHexMasterDeleteRequest(String masterId) {
    // Null is stored as "", so both toBytes and the handler see a non-null id.
    this.masterId = masterId == null ? "" : masterId;
  }

  @Override
  public void fromBytes(ByteBuf buf) {
    this.masterId = ByteBufUtils.readUTF8String(buf);
  }

  @Override
  public void toBytes(ByteBuf buf) {
    ByteBufUtils.writeUTF8String(buf, this.masterId == null ? "" : this.masterId);
  }

  public static class Handler implements IMessageHandler<PacketHexMasterDeleteRequest, IMessage> {
    @Override
    public IMessage onMessage(PacketHexMasterDeleteRequest msg, MessageContext ctx) {
      // If there is no server handler, for example when the packet arrives on the client, player
      // is null and nothing happens.
      EntityPlayerMP player = (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;
      if (player == null || msg == null) return null;

      if (!isAdmin(player)) {
        player.func_145747_a(new ChatComponentText("§c[Masters] You do not have permission to delete masters."));
        return null;
      }

      // An id that is blank after trimming skips both removals, so the player gets the "Could not
      // find" message.
      String id = msg.masterId == null ? "" : msg.masterId.trim();
      // Both removals are attempted independently, so an id present in both scopes is deleted from
      // both, and the scope reads "player/global".
      boolean removedPlayer = id.length() > 0 && HexMasterAPI.removeMaster(player, id);
      boolean removedGlobal = id.length() > 0 && HexMasterAPI.removeGlobalMaster(id);
      boolean removed = removedPlayer || removedGlobal;

      if (removed) {
        String scope = removedPlayer && removedGlobal ? "player/global" : (removedGlobal ? "global" : "player");
        player.func_145747_a(new ChatComponentText("§6[Masters] §7Deleted " + scope + " master §f" + id + "§7."));
      } else {
        player.func_145747_a(new ChatComponentText("§c[Masters] Could not find player/global master §f" + id + "§c."));
      }

      // The GUI is refreshed after success and after "not found" alike, but not after a permission
      // refusal, which returns earlier.
      HexMasterAPI.openGui(player);
      return null;
    }

    /**
     * Any throwable from the permission query counts as not permitted.
     */
    private static boolean isAdmin(EntityPlayerMP player) {
      if (player == null) return false;
      try {
        return player.func_70003_b(2, "hexmaster");
      } catch (Throwable ignored) {
        return false;
      }
    }
  }
}
