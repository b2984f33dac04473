/*
 * Carries one player's hair colour settings from one side to the other and applies them on the
 * client. The wire format is hand-written: strings as an int byte length followed by UTF-8 bytes,
 * plus ints and booleans, read in exactly the order they are written. The three fur fields form an
 * optional tail that the reader falls back on defaults for. On arrival the handler checks that it
 * is on the client, fetches the client game object by reflection and schedules a task on it. That
 * task reflectively passes every field to HexHairHooks.applyClientSync.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class PacketHexHairSync implements IMessage {
  /**
   * Shared by writeString and readString so that encoding and decoding always use the same
   * charset.
   */
  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Never null after the full constructor, which turns null into the empty string.
   */
  public String uuid;
  public boolean enabled;
  public String mode;
  /**
   * These seven ints go on the wire in declaration order, back first and multiSeed last; the
   * receiving hook takes them in that same order.
   */
  public int back, front, color, color2, color3, color4, multiSeed;
  public String animMode;
  public int animSpeedPct;
  public String overlayMode;
  public String overlayAxis;
  public int splitPct;
  public int gradientSteps;
  public String overrideCode;

  // SSJ4 fur overlay
  public boolean ssj4FurEnabled;
  /**
   * When the packet has no fur tail, fromBytes falls back to 0xFFFFFFFF.
   */
  public int ssj4FurColor;
  public boolean ssj4FurAnimEnabled;

  /**
   * Leaves every field at its Java default until fromBytes fills them in.
   */
  public PacketHexHairSync() {
  }

  // Compatibility constructor for older code (SSJ4 fur anim defaults to false)
  public PacketHexHairSync(
      String uuid,
      boolean enabled,
      String mode,
      int back, int front, int color, int color2, int color3, int color4, int multiSeed,
      String animMode, int animSpeedPct,
      String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
      String overrideCode,
      boolean ssj4FurEnabled, int ssj4FurColor
  ) {
    this(uuid, enabled, mode,
        back, front, color, color2, color3, color4, multiSeed,
        animMode, animSpeedPct,
        overlayMode, overlayAxis, splitPct, gradientSteps,
        overrideCode,
        ssj4FurEnabled, ssj4FurColor,
        false);
  }

  public PacketHexHairSync(
      String uuid,
      boolean enabled,
      String mode,
      int back, int front, int color, int color2, int color3, int color4, int multiSeed,
      String animMode, int animSpeedPct,
      String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
      String overrideCode,
      boolean ssj4FurEnabled, int ssj4FurColor,
      boolean ssj4FurAnimEnabled
  ) {
    // Null strings become fixed defaults: "" for uuid and overrideCode, "off" for the three mode
    // strings and "back" for the axis. The client therefore receives those words and not the empty
    // string writeString would send for null.
    this.uuid = uuid == null ? "" : uuid;
    this.enabled = enabled;
    this.mode = mode == null ? "off" : mode;
    this.back = back;
    this.front = front;
    this.color = color;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.multiSeed = multiSeed;
    this.animMode = animMode == null ? "off" : animMode;
    this.animSpeedPct = animSpeedPct;
    this.overlayMode = overlayMode == null ? "off" : overlayMode;
    this.overlayAxis = overlayAxis == null ? "back" : overlayAxis;
    this.splitPct = splitPct;
    this.gradientSteps = gradientSteps;
    this.overrideCode = overrideCode == null ? "" : overrideCode;
    this.ssj4FurEnabled = ssj4FurEnabled;
    this.ssj4FurColor = ssj4FurColor;
    this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;
  }

  @Override
  public void fromBytes(ByteBuf buf) {
    // The reads must follow toBytes field for field. Reordering either side shifts every later
    // value, and an int misread as a string length makes readString throw.
    this.uuid = readString(buf);
    this.enabled = buf.readBoolean();
    this.mode = readString(buf);

    this.back = buf.readInt();
    this.front = buf.readInt();
    this.color = buf.readInt();

    this.color2 = buf.readInt();
    this.color3 = buf.readInt();
    this.color4 = buf.readInt();
    this.multiSeed = buf.readInt();

    this.animMode = readString(buf);
    this.animSpeedPct = buf.readInt();

    this.overlayMode = readString(buf);
    this.overlayAxis = readString(buf);
    this.splitPct = buf.readInt();
    this.gradientSteps = buf.readInt();
    this.overrideCode = readString(buf);

    // defaults for compatibility
    this.ssj4FurEnabled = false;
    // The defaults are set first so that a packet ending right after overrideCode still yields
    // defined fur values.
    this.ssj4FurColor = 0xFFFFFFFF;
    this.ssj4FurAnimEnabled = false;

    // backward compatible tail
    if (buf.readableBytes() >= 5) {
      this.ssj4FurEnabled = buf.readBoolean();
      this.ssj4FurColor = buf.readInt();
    }
    // This is checked after the first tail has been consumed, so the flag is read only when a
    // sixth tail byte is left.
    if (buf.readableBytes() >= 1) {
      this.ssj4FurAnimEnabled = buf.readBoolean();
    }
  }

  @Override
  public void toBytes(ByteBuf buf) {
    // The full 6-byte fur tail is always written, so a receiver running this fromBytes reads all
    // three fur fields.
    writeString(buf, uuid);
    buf.writeBoolean(enabled);
    writeString(buf, mode);

    buf.writeInt(back);
    buf.writeInt(front);
    buf.writeInt(color);

    buf.writeInt(color2);
    buf.writeInt(color3);
    buf.writeInt(color4);
    buf.writeInt(multiSeed);

    writeString(buf, animMode);
    buf.writeInt(animSpeedPct);

    writeString(buf, overlayMode);
    writeString(buf, overlayAxis);
    buf.writeInt(splitPct);
    buf.writeInt(gradientSteps);
    writeString(buf, overrideCode);

    buf.writeBoolean(ssj4FurEnabled);
    buf.writeInt(ssj4FurColor);
    buf.writeBoolean(ssj4FurAnimEnabled);
  }

  /**
   * The prefix counts encoded bytes, not characters. For example, "é" is one character but is
   * written as length 2 followed by 2 bytes.
   */
  private static void writeString(ByteBuf buf, String s) {
    byte[] data = (s == null ? "" : s).getBytes(UTF8);
    buf.writeInt(data.length);
    buf.writeBytes(data);
  }

  private static String readString(ByteBuf buf) {
    int len = buf.readInt();
    // A zero or negative length returns "" and consumes nothing beyond the 4-byte prefix.
    if (len <= 0) return "";
    // A length larger than what remains throws here, before any string bytes are consumed.
    if (len > buf.readableBytes()) {
      throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
    }
    byte[] data = new byte[len];
    buf.readBytes(data);
    return new String(data, UTF8);
  }

  public static class Handler implements IMessageHandler<PacketHexHairSync, IMessage> {

    @Override
    public IMessage onMessage(final PacketHexHairSync msg, MessageContext ctx) {
      try {
        // Nothing is done off the client, and the handler never replies. Any throwable raised
        // while checking the side also ends handling quietly.
        if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
      } catch (Throwable ignored) {
        return null;
      }

      try {
        // Defer all client-only class loading onto the client thread so a missing/renamed class won't kill the network thread.
        final Object mc = getClientMinecraft();
        if (mc == null) return null;

        // The task captures msg and reads its fields later, on whatever thread runOnClientThread
        // ends up using.
        runOnClientThread(mc, new Runnable() {
          @Override
          public void run() {
            try {
              // The lookup matches all 20 parameter types in order. If applyClientSync's signature
              // differs in any position, getMethod throws, and the error is caught and logged
              // below.
              Class<?> hooks = Class.forName("com.example.examplemod.client.HexHairHooks");
              hooks.getMethod("applyClientSync",
                      String.class, boolean.class, String.class,
                      int.class, int.class, int.class, int.class, int.class, int.class, int.class,
                      String.class, int.class,
                      String.class, String.class, int.class, int.class,
                      String.class,
                      boolean.class, int.class, boolean.class
              ).invoke(null,
                      msg.uuid, msg.enabled, msg.mode,
                      msg.back, msg.front, msg.color, msg.color2, msg.color3, msg.color4, msg.multiSeed,
                      msg.animMode, msg.animSpeedPct,
                      msg.overlayMode, msg.overlayAxis, msg.splitPct, msg.gradientSteps,
                      msg.overrideCode,
                      msg.ssj4FurEnabled, msg.ssj4FurColor, msg.ssj4FurAnimEnabled
              );
            } catch (Throwable t) {
              System.out.println("[HexColorText] Hair sync failed: " + t);
              t.printStackTrace();
            }
          }
        });
      } catch (Throwable t) {
        // This catches failures while fetching the client object or handing over the task, not
        // errors raised inside the task itself.
        System.out.println("[HexColorText] Hair sync scheduling failed: " + t);
        t.printStackTrace();
      }

      return null;
    }

    /**
     * Calls FMLClientHandler.instance().getClient() entirely through reflection, so this class
     * never names the client type directly.
     */
    private static Object getClientMinecraft() throws Exception {
      Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
      Object inst = fmlClient.getMethod("instance").invoke(null);
      return fmlClient.getMethod("getClient").invoke(inst);
    }

    /**
     * Each scheduler name is tried in turn, and any throwable moves on to the next option. That
     * includes an exception raised by the scheduler method itself.
     */
    private static void runOnClientThread(Object mc, Runnable task) throws Exception {
      Class<?> mcCls = mc.getClass();
      try {
        Method m = mcCls.getMethod("func_152344_a", Runnable.class);
        m.invoke(mc, task);
      } catch (Throwable ignored) {
        try {
          Method m2 = mcCls.getMethod("addScheduledTask", Runnable.class);
          m2.invoke(mc, task);
        } catch (Throwable ignored2) {
          // When neither scheduler can be called, the task runs immediately on the current thread.
          task.run();
        }
      }
    }
  }
}
