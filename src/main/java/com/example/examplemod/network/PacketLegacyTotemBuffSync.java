/*
 * Syncs a totem buff's state for a client HUD: a profile, the remaining and maximum ticks, and an
 * amount. The constructor normalises these values, and the wire format is four ints in the order
 * profile, remainingTicks, maxTicks, amount, shared by toBytes and fromBytes. On the client,
 * Handler schedules a task that passes the four values to LegacyTotemBuffHudOverlay.syncBuff by
 * reflection and prints any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketLegacyTotemBuffSync implements IMessage {
   public int profile;
   public int remainingTicks;
   public int maxTicks;
   public int amount;

   public PacketLegacyTotemBuffSync() {
   }

   /**
    * maxTicks is set before remainingTicks because the remaining clamp reads this.maxTicks. For
    * example, remaining 250 with max 200 gives 200, max 0 becomes 1 so remaining 250 becomes 1,
    * and remaining -5 becomes 0.
    */
   public PacketLegacyTotemBuffSync(int profile, int remainingTicks, int maxTicks, int amount) {
      this.profile = Math.max(0, profile);
      this.maxTicks = Math.max(1, maxTicks);
      this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
      this.amount = Math.max(0, amount);
   }

   /**
    * No clamping here: values arrive exactly as written, in the same order toBytes used.
    */
   public void fromBytes(ByteBuf buf) {
      this.profile = buf.readInt();
      this.remainingTicks = buf.readInt();
      this.maxTicks = buf.readInt();
      this.amount = buf.readInt();
   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.profile);
      buf.writeInt(this.remainingTicks);
      buf.writeInt(this.maxTicks);
      buf.writeInt(this.amount);
   }

   public static class Handler implements IMessageHandler<PacketLegacyTotemBuffSync, IMessage> {
      @Override
      public IMessage onMessage(final PacketLegacyTotemBuffSync msg, MessageContext ctx) {
         // A null context or side, a server side, or an error while checking all return null
         // without scheduling anything.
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
                     Class<?> overlay = Class.forName("com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay");
                     // Integer.TYPE is used four times to match syncBuff's four int parameters.
                     overlay.getMethod("syncBuff", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke((Object)null, msg.profile, msg.remainingTicks, msg.maxTicks, msg.amount);
                  } catch (Throwable t) {
                     System.out.println("[HexColorText] Legacy Totem buff HUD packet failed: " + t);
                     t.printStackTrace();
                  }

               }
            });
         } catch (Throwable t) {
            System.out.println("[HexColorText] Legacy Totem buff HUD scheduling failed: " + t);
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
         // If neither scheduling method resolves, the task runs inline on the calling thread.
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
