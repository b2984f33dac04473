/*
 * Carries an NBT compound from one side to the other and hands it to HexMasterGuiHooks.openGui on
 * the client. Null data is replaced by an empty compound in the constructor, when writing, when
 * reading and when invoking, so the hook never receives null. The handler runs only on the client.
 * It schedules the reflective call on the client game object's thread and logs any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketHexMasterOpenGui implements IMessage {
  public NBTTagCompound data;

  public PacketHexMasterOpenGui() {}

  public PacketHexMasterOpenGui(NBTTagCompound data) {
    this.data = data == null ? new NBTTagCompound() : data;
  }

  @Override
  public void fromBytes(ByteBuf buf) {
    this.data = ByteBufUtils.readTag(buf);
    // A null result from readTag is replaced with an empty compound.
    if (this.data == null) this.data = new NBTTagCompound();
  }

  @Override
  public void toBytes(ByteBuf buf) {
    ByteBufUtils.writeTag(buf, this.data == null ? new NBTTagCompound() : this.data);
  }

  public static class Handler implements IMessageHandler<PacketHexMasterOpenGui, IMessage> {
    @Override
    public IMessage onMessage(final PacketHexMasterOpenGui msg, MessageContext ctx) {
      try {
        // Off the client, or if checking the side throws, the packet is ignored and no reply is
        // sent.
        if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
      } catch (Throwable ignored) {
        return null;
      }

      try {
        // The client game object is fetched by reflection; a null result ends handling.
        final Object mc = getClientMinecraft();
        if (mc == null) return null;

        runOnClientThread(mc, new Runnable() {
          @Override
          public void run() {
            try {
              Class<?> hooks = Class.forName("com.example.examplemod.client.HexMasterGuiHooks");
              hooks.getMethod("openGui", NBTTagCompound.class)
                  .invoke(null, msg.data == null ? new NBTTagCompound() : msg.data);
            } catch (Throwable t) {
              System.out.println("[HexColorText] Master GUI open failed: " + t);
              t.printStackTrace();
            }
          }
        });
      } catch (Throwable t) {
        // Scheduling errors end up here, including the IllegalStateException thrown when no
        // scheduler method exists.
        System.out.println("[HexColorText] Master GUI scheduling failed: " + t);
        t.printStackTrace();
      }
      return null;
    }

    private static Object getClientMinecraft() throws Exception {
      Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
      Object inst = fmlClient.getMethod("instance").invoke(null);
      return fmlClient.getMethod("getClient").invoke(inst);
    }

    /**
     * Only NoSuchMethodException moves on to the second name. Any other reflection error, such as
     * an exception thrown by the scheduler, propagates to the caller's catch. The task is never
     * run inline.
     */
    private static void runOnClientThread(Object mc, Runnable task) throws Exception {
      Class<?> mcCls = mc.getClass();
      try {
        mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
        return;
      } catch (NoSuchMethodException ignored) {
      }
      try {
        mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
      } catch (NoSuchMethodException e) {
        throw new IllegalStateException("No supported Minecraft client scheduler was found", e);
      }
    }
  }
}
