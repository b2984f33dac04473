/*
 * Carries a request to draw a line of particles between two points from the server to the client.
 * The toBytes and fromBytes methods write and read the same fields in the same order: a
 * length-prefixed UTF-8 id, six doubles, the point count, four floats, the colour, the lifetime
 * and the additive flag. A change to one method must be mirrored in the other. On the client,
 * Handler finds the running Minecraft instance by reflection and queues a task on its thread. That
 * task calls HexModernParticleRenderer.spawnLine reflectively with every field, and any failure
 * along the way is swallowed, so a bad packet draws nothing instead of throwing.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

public class PacketHexModernParticleLineFX implements IMessage {
   /**
    * Sent capped at 64 UTF-8 bytes; a null id goes out as "glow", while an id that decodes badly
    * on arrival is also read back as "glow".
    */
   public String particleId;
   public double x1;
   public double y1;
   public double z1;
   public double x2;
   public double y2;
   public double z2;
   public int points;
   public float spread;
   public float speed;
   public float size;
   public float alpha;
   public int rgb;
   public int lifeTicks;
   public boolean additive;

   public PacketHexModernParticleLineFX() {
   }

   public PacketHexModernParticleLineFX(String particleId, double x1, double y1, double z1, double x2, double y2, double z2, int points, float spread, float speed, float size, float alpha, int rgb, int lifeTicks, boolean additive) {
      this.particleId = particleId;
      this.x1 = x1;
      this.y1 = y1;
      this.z1 = z1;
      this.x2 = x2;
      this.y2 = y2;
      this.z2 = z2;
      this.points = points;
      this.spread = spread;
      this.speed = speed;
      this.size = size;
      this.alpha = alpha;
      this.rgb = rgb;
      this.lifeTicks = lifeTicks;
      this.additive = additive;
   }

   public void toBytes(ByteBuf buf) {
      // Both sides pass 64, so any string this writes fits the reader's limit and is read back
      // whole.
      writeString(buf, this.particleId == null ? "glow" : this.particleId, 64);
      buf.writeDouble(this.x1);
      buf.writeDouble(this.y1);
      buf.writeDouble(this.z1);
      buf.writeDouble(this.x2);
      buf.writeDouble(this.y2);
      buf.writeDouble(this.z2);
      buf.writeInt(this.points);
      buf.writeFloat(this.spread);
      buf.writeFloat(this.speed);
      buf.writeFloat(this.size);
      buf.writeFloat(this.alpha);
      buf.writeInt(this.rgb);
      buf.writeInt(this.lifeTicks);
      buf.writeBoolean(this.additive);
   }

   /**
    * The buffer holds no field tags, so each read must follow toBytes exactly; one step out of
    * order shifts every later value.
    */
   public void fromBytes(ByteBuf buf) {
      this.particleId = readString(buf, 64);
      this.x1 = buf.readDouble();
      this.y1 = buf.readDouble();
      this.z1 = buf.readDouble();
      this.x2 = buf.readDouble();
      this.y2 = buf.readDouble();
      this.z2 = buf.readDouble();
      this.points = buf.readInt();
      this.spread = buf.readFloat();
      this.speed = buf.readFloat();
      this.size = buf.readFloat();
      this.alpha = buf.readFloat();
      this.rgb = buf.readInt();
      this.lifeTicks = buf.readInt();
      this.additive = buf.readBoolean();
   }

   /**
    * Truncates first by characters, then by encoded bytes, and prefixes a two-byte length. For
    * example, 70 ASCII characters become 64 characters and 64 bytes, while 64 two-byte characters
    * encode to 128 bytes and keep only the first 64. If encoding fails, a zero length with no
    * bytes is written.
    */
   private static void writeString(ByteBuf buf, String value, int maxLen) {
      String v = value == null ? "" : value;
      if (v.length() > maxLen) {
         v = v.substring(0, maxLen);
      }

      byte[] bytes;
      try {
         bytes = v.getBytes("UTF-8");
      } catch (Throwable ignored) {
         bytes = new byte[0];
      }

      if (bytes.length > maxLen) {
         byte[] cut = new byte[maxLen];
         System.arraycopy(bytes, 0, cut, 0, maxLen);
         bytes = cut;
      }

      // writeShort keeps only the low 16 bits, which is enough here because the length never
      // exceeds maxLen.
      buf.writeShort(bytes.length);
      buf.writeBytes(bytes);
   }

   /**
    * Reads the unsigned length prefix, keeps at most maxLen bytes and skips the rest, so the
    * doubles after the string start at the right offset. For example, prefix 80 with maxLen 64
    * reads 64 bytes and skips 16. On a decode failure it returns "glow".
    */
   private static String readString(ByteBuf buf, int maxLen) {
      int len = buf.readUnsignedShort();
      int readLen = len > maxLen ? maxLen : len;
      byte[] bytes = new byte[readLen];
      buf.readBytes(bytes);
      if (len > readLen) {
         buf.skipBytes(len - readLen);

         try {
            return new String(bytes, "UTF-8");
         } catch (Throwable ignored) {
            return "glow";
         }
      } else {
         try {
            return new String(bytes, "UTF-8");
         } catch (Throwable ignored) {
            return "glow";
         }
      }
   }

   public static class Handler implements IMessageHandler<PacketHexModernParticleLineFX, IMessage> {
      /**
       * Acts only when the context says the client side; otherwise, and in every other case, the
       * reply is null.
       */
      @Override
      public IMessage onMessage(final PacketHexModernParticleLineFX msg, MessageContext ctx) {
         if (ctx == null) {
            return null;
         } else if (ctx.side != Side.CLIENT) {
            return null;
         } else {
            try {
               // Found through FMLClientHandler by reflection, so this class names no client-only
               // type directly.
               Object mc = getClientMinecraft();
               if (mc == null) {
                  return null;
               }

               // The task captures msg and reads its fields only when it runs on the client
               // thread, not now.
               runOnClientThread(mc, new Runnable() {
                  @Override
                  public void run() {
                     try {
                        Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.HexModernParticleRenderer");
                        // These parameter types must match spawnLine exactly, primitives included,
                        // or getMethod throws and the line is silently dropped.
                        renderer.getMethod("spawnLine", String.class, double.class, double.class, double.class, double.class, double.class, double.class, int.class, float.class, float.class, float.class, float.class, int.class, int.class, boolean.class).invoke((Object)null, msg.particleId, msg.x1, msg.y1, msg.z1, msg.x2, msg.y2, msg.z2, msg.points, msg.spread, msg.speed, msg.size, msg.alpha, msg.rgb, msg.lifeTicks, msg.additive);
                     } catch (Throwable ignored) {
                     }

                  }
               });
            } catch (Throwable ignored) {
            }

            return null;
         }
      }

      private static Object getClientMinecraft() throws Exception {
         Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
         Object inst = fmlClient.getMethod("instance").invoke((Object)null);
         return fmlClient.getMethod("getClient").invoke(inst);
      }

      // Schedules via the SRG name first, then the deobfuscated name, else runs inline
      private static void runOnClientThread(Object mc, Runnable task) throws Exception {
         // When neither scheduling method resolves on the runtime class of mc, the task runs at
         // once on the thread that delivered the packet.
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
