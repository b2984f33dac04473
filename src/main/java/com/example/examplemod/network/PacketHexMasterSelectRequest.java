/*
 * Lets a player pick or clear their current master on the server. The handler trims the requested
 * id. A blank id clears the current master, and any other id is passed to
 * HexMasterAPI.setCurrentMasterById. The player is told the result in chat. Both paths finish by
 * reopening the master GUI through HexMasterAPI.openGui.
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

public class PacketHexMasterSelectRequest implements IMessage {
  public String masterId;

  public PacketHexMasterSelectRequest() {}

  public PacketHexMasterSelectRequest(String masterId) {
    // Null becomes "", which the handler treats as a request to clear.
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

  public static class Handler implements IMessageHandler<PacketHexMasterSelectRequest, IMessage> {
    @Override
    public IMessage onMessage(PacketHexMasterSelectRequest msg, MessageContext ctx) {
      // Without a server handler, such as on the client, player is null and the request is
      // dropped.
      EntityPlayerMP player = (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;
      if (player == null || msg == null) return null;

      String id = msg.masterId == null ? "" : msg.masterId.trim();
      // An empty or all-whitespace id clears the selection instead of looking anything up.
      if (id.length() <= 0) {
        HexMasterAPI.clearCurrentMaster(player);
        player.func_145747_a(new ChatComponentText("§6[Masters] §7Current master cleared."));
        HexMasterAPI.openGui(player);
        return null;
      }

      // The id is passed to the API already trimmed; any false result gets the same generic
      // failure message.
      boolean ok = HexMasterAPI.setCurrentMasterById(player, id);
      if (ok) {
        player.func_145747_a(new ChatComponentText("§6[Masters] §7Current master updated."));
      } else {
        player.func_145747_a(new ChatComponentText("§c[Masters] Could not select that master."));
      }
      // The GUI is reopened whether or not the selection succeeded.
      HexMasterAPI.openGui(player);
      return null;
    }
  }
}
