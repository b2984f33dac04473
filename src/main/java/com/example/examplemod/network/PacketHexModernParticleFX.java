/*
 * Describes a burst of particles at a world position: an id string, coordinates, count, spread,
 * speed, size, alpha, colour, lifetime and an additive flag. The id goes on the wire with an
 * unsigned 16-bit length prefix and is capped at 64 bytes on both write and read; the other fields
 * are fixed-width and follow in a set order. On the client, the handler schedules a task that
 * reflectively calls HexModernParticleRenderer.spawn with all twelve values. Every failure is
 * swallowed silently.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client packet.
 *
 * Spawns a custom render-based particle.
 */
public class PacketHexModernParticleFX implements IMessage {
  /**
   * May be null in memory; toBytes sends "glow" in that case.
   */
  public String particleId;
  public double x, y, z;
  public int count;
  public float spread;
  public float speed;
  public float size;
  public float alpha;
  public int rgb;
  public int lifeTicks;
  public boolean additive;

  public PacketHexModernParticleFX() {}

  public PacketHexModernParticleFX(String particleId, double x, double y, double z,
                                   int count, float spread, float speed,
                                   float size, float alpha,
                                   int rgb, int lifeTicks, boolean additive) {
    // Values are stored as given, with no null or range checks; null particleId is only replaced
    // when writing.
    this.particleId = particleId;
    this.x = x; this.y = y; this.z = z;
    this.count = count;
    this.spread = spread;
    this.speed = speed;
    this.size = size;
    this.alpha = alpha;
    this.rgb = rgb;
    this.lifeTicks = lifeTicks;
    this.additive = additive;
  }

  @Override
  public void toBytes(ByteBuf buf) {
    // 64 caps both the character count and the encoded byte count of the id.
    writeString(buf, particleId == null ? "glow" : particleId, 64);
    buf.writeDouble(x);
    buf.writeDouble(y);
    buf.writeDouble(z);
    buf.writeInt(count);
    buf.writeFloat(spread);
    buf.writeFloat(speed);
    buf.writeFloat(size);
    buf.writeFloat(alpha);
    buf.writeInt(rgb);
    buf.writeInt(lifeTicks);
    buf.writeBoolean(additive);
  }

  @Override
  public void fromBytes(ByteBuf buf) {
    // Uses the same 64 cap as toBytes, so a longer prefix from another sender is still consumed in
    // full by readString.
    particleId = readString(buf, 64);
    x = buf.readDouble();
    y = buf.readDouble();
    z = buf.readDouble();
    count = buf.readInt();
    spread = buf.readFloat();
    speed = buf.readFloat();
    size = buf.readFloat();
    alpha = buf.readFloat();
    rgb = buf.readInt();
    lifeTicks = buf.readInt();
    additive = buf.readBoolean();
  }

  /**
   * The string is cut to max characters first, then its encoded bytes are cut to max. For example,
   * 70 ASCII characters become 64 bytes, and 40 two-byte characters (80 bytes) are cut to their
   * first 64 bytes.
   */
  private static void writeString(ByteBuf buf, String s, int max) {
    String val = s == null ? "" : s;
    if (val.length() > max) val = val.substring(0, max);
    byte[] bytes;
    try {
      bytes = val.getBytes("UTF-8");
    } catch (Throwable t) {
      bytes = new byte[0];
    }
    if (bytes.length > max) {
      byte[] b = new byte[max];
      System.arraycopy(bytes, 0, b, 0, max);
      bytes = b;
    }
    // The length is at most max, so it always fits in the short prefix.
    buf.writeShort(bytes.length);
    buf.writeBytes(bytes);
  }

  private static String readString(ByteBuf buf, int max) {
    // The prefix is read as an unsigned value from 0 to 65535. For example, a prefix of 100 reads
    // 64 bytes and skips the other 36.
    int len = buf.readUnsignedShort();
    int readLen = len > max ? max : len;
    byte[] bytes = new byte[readLen];
    buf.readBytes(bytes);
    // Skip any bytes beyond max so the following fields stay aligned.
    if (len > readLen) {
      buf.skipBytes(len - readLen);
    }
    try {
      return new String(bytes, "UTF-8");
    } catch (Throwable t) {
      // If decoding fails, the id falls back to "glow", the same default toBytes uses for null.
      return "glow";
    }
  }

  public static class Handler implements IMessageHandler<PacketHexModernParticleFX, IMessage> {
    @Override
    public IMessage onMessage(PacketHexModernParticleFX msg, MessageContext ctx) {
      // Only an exact CLIENT side passes; a null context is also ignored.
      if (ctx == null || ctx.side != Side.CLIENT) return null;

      try {
        // Use the same reflection-based FMLClientHandler trick as the hair packet, so the common module stays server-safe.
        Object mc = getClientMinecraft();
        if (mc == null) return null;

        runOnClientThread(mc, new Runnable() {
          @Override
          public void run() {
            try {
              // All twelve parameter types must match spawn in order, otherwise getMethod throws
              // and nothing is spawned.
              Class<?> renderer = Class.forName("com.example.examplemod.client.fxrender.HexModernParticleRenderer");
              renderer.getMethod(
                  "spawn",
                  String.class, double.class, double.class, double.class,
                  int.class, float.class, float.class, float.class, float.class,
                  int.class, int.class, boolean.class
              ).invoke(null,
                  msg.particleId,
                  msg.x, msg.y, msg.z,
                  msg.count, msg.spread, msg.speed,
                  msg.size, msg.alpha,
                  msg.rgb, msg.lifeTicks, msg.additive
              );
            } catch (Throwable ignored) {
              // No-op if the client renderer is missing.
            }
          }
        });
      } catch (Throwable ignored) {}
      // There is never a reply packet, even when spawning or scheduling failed.
      return null;
    }

    private static Object getClientMinecraft() throws Exception {
      Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
      Object inst = fmlClient.getMethod("instance").invoke(null);
      return fmlClient.getMethod("getClient").invoke(inst);
    }

    /**
     * Any throwable from the first scheduler name falls through to the second, and any throwable
     * from that falls through to running the task inline.
     */
    private static void runOnClientThread(Object mc, Runnable task) throws Exception {
      Class<?> mcCls = mc.getClass();
      try {
        // Obfuscated (SRG) name
        mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
      } catch (Throwable ignored) {
        try {
          // Deobfuscated name fallback
          mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
        } catch (Throwable ignored2) {
          // Last resort: run inline (still client side).
          task.run();
        }
      }
    }
  }
}
