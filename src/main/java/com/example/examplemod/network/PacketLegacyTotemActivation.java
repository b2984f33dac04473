/*
 * Tells clients that a totem activated for an entity at a position, with a preserved flag and four
 * counters that drive the client effect. The constructor clamps the four counters to zero or more,
 * but fromBytes does not, so the receiver sees exactly what the sender wrote. The wire order is
 * entityId, three doubles, the flag and then four ints, and fromBytes and toBytes both keep it.
 * Handler acts only on the client side and schedules a game-thread task. That task passes all nine
 * values to LegacyTotemClientEffects.activate by reflection and prints any failure.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketLegacyTotemActivation implements IMessage {
   public int entityId;
   public double x;
   public double y;
   public double z;
   public boolean preserved;
   public int profile;
   public int bonusAmount;
   public int bonusDurationTicks;
   public int empoweredVisualTicks;

   public PacketLegacyTotemActivation() {
   }

   /**
    * For example, profile -2 and bonusAmount 5 are stored as 0 and 5, while entityId, the
    * coordinates and preserved pass through unchanged.
    */
   public PacketLegacyTotemActivation(int entityId, double x, double y, double z, boolean preserved, int profile, int bonusAmount, int bonusDurationTicks, int empoweredVisualTicks) {
      this.entityId = entityId;
      this.x = x;
      this.y = y;
      this.z = z;
      this.preserved = preserved;
      this.profile = Math.max(0, profile);
      this.bonusAmount = Math.max(0, bonusAmount);
      this.bonusDurationTicks = Math.max(0, bonusDurationTicks);
      this.empoweredVisualTicks = Math.max(0, empoweredVisualTicks);
   }

   /**
    * Values are taken as sent, without the clamping the constructor applies.
    */
   public void fromBytes(ByteBuf buf) {
      this.entityId = buf.readInt();
      this.x = buf.readDouble();
      this.y = buf.readDouble();
      this.z = buf.readDouble();
      this.preserved = buf.readBoolean();
      this.profile = buf.readInt();
      this.bonusAmount = buf.readInt();
      this.bonusDurationTicks = buf.readInt();
      this.empoweredVisualTicks = buf.readInt();
   }

   public void toBytes(ByteBuf buf) {
      buf.writeInt(this.entityId);
      buf.writeDouble(this.x);
      buf.writeDouble(this.y);
      buf.writeDouble(this.z);
      buf.writeBoolean(this.preserved);
      buf.writeInt(this.profile);
      buf.writeInt(this.bonusAmount);
      buf.writeInt(this.bonusDurationTicks);
      buf.writeInt(this.empoweredVisualTicks);
   }

   public static class Handler implements IMessageHandler<PacketLegacyTotemActivation, IMessage> {
      @Override
      public IMessage onMessage(final PacketLegacyTotemActivation msg, MessageContext ctx) {
         // A null context or side, a server side, or an error while checking all end handling with
         // null.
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

            // The task reads msg fields only when it runs on the client thread.
            runOnClientThread(mc, new Runnable() {
               @Override
               public void run() {
                  try {
                     Class<?> fx = Class.forName("com.example.examplemod.client.fx.LegacyTotemClientEffects");
                     // These nine parameter types must line up with the signature of activate and
                     // with the order of the arguments passed after them.
                     fx.getMethod("activate", Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke((Object)null, msg.entityId, msg.x, msg.y, msg.z, msg.preserved, msg.profile, msg.bonusAmount, msg.bonusDurationTicks, msg.empoweredVisualTicks);
                  } catch (Throwable t) {
                     System.out.println("[HexColorText] Legacy Totem client FX packet failed: " + t);
                     t.printStackTrace();
                  }

               }
            });
         } catch (Throwable t) {
            System.out.println("[HexColorText] Legacy Totem client FX scheduling failed: " + t);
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
