/*
 * Syncs one entity's style state, an integer mode plus an NBT compound for a second sword, from
 * the server to the client. The compound is never null on either side: the constructor, toBytes,
 * fromBytes and the task each swap null for an empty compound. The client Handler schedules a
 * game-thread task that passes entityId, mode and the compound to HexStyleClientState.applySync by
 * reflection. Failures are printed to standard output with a stack trace instead of being thrown.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketHexStyleSync implements IMessage {
   public int entityId;
   public int mode;
   public NBTTagCompound secondSword;

   public PacketHexStyleSync() {
   }

   public PacketHexStyleSync(int entityId, int mode, NBTTagCompound secondSword) {
      this.entityId = entityId;
      this.mode = mode;
      this.secondSword = secondSword == null ? new NBTTagCompound() : secondSword;
   }

   /**
    * The read order must match toBytes: entityId, then mode, then the tag.
    */
   public void fromBytes(ByteBuf buf) {
      this.entityId = buf.readInt();
      this.mode = buf.readInt();
      this.secondSword = ByteBufUtils.readTag(buf);
      // If readTag yields null, an empty compound is stored instead, so later code never sees
      // null.
      if (this.secondSword == null) {
         this.secondSword = new NBTTagCompound();
      }

   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.entityId);
      buf.writeInt(this.mode);
      ByteBufUtils.writeTag(buf, this.secondSword == null ? new NBTTagCompound() : this.secondSword);
   }

   public static class Handler implements IMessageHandler<PacketHexStyleSync, IMessage> {
      @Override
      public IMessage onMessage(final PacketHexStyleSync msg, MessageContext ctx) {
         // The side check sits inside a try, so any error while checking ends handling quietly
         // with null.
         try {
            if (ctx == null || ctx.side == null || !ctx.side.isClient()) {
               return null;
            }
         } catch (Throwable ignored) {
            return null;
         }

         try {
            Object mc = getClientMinecraft();
            if (mc == null) {
               return null;
            }

            runOnClientThread(mc, new Runnable() {
               @Override
               public void run() {
                  try {
                     Class<?> state = Class.forName("com.example.examplemod.client.HexStyleClientState");
                     // Integer.TYPE selects the primitive int parameters of applySync;
                     // Integer.class would not match the signature.
                     state.getMethod("applySync", Integer.TYPE, Integer.TYPE, NBTTagCompound.class).invoke((Object)null, msg.entityId, msg.mode, msg.secondSword == null ? new NBTTagCompound() : msg.secondSword);
                  } catch (Throwable t) {
                     System.out.println("[HexColorText] HexStyle sync apply failed: " + t);
                     t.printStackTrace();
                  }

               }
            });
         } catch (Throwable t) {
            System.out.println("[HexColorText] HexStyle sync scheduling failed: " + t);
            t.printStackTrace();
         }

         return null;
      }

      private static Object getClientMinecraft() throws Exception {
         Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
         Object inst = fmlClient.getMethod("instance").invoke((Object)null);
         return fmlClient.getMethod("getClient").invoke(inst);
      }

      // Schedules via the SRG name first, then the deobfuscated name, else runs inline
      private static void runOnClientThread(Object mc, Runnable task) throws Exception {
         // If neither scheduling method resolves, the task runs inline, and its own try still logs
         // any failure.
         Class<?> mcCls = mc.getClass();

         try {
            mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
         } catch (Throwable ignored) {
            try {
               mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored2) {
               task.run();
            }
         }

      }
   }
}
