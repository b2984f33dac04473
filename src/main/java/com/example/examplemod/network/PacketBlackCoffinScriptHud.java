/*
 * Server-to-client message telling BlackCoffinChargeController, found by name, either to apply a
 * charge state or to clear it. Action 0 calls applyScriptChargeState with holdTicks and thirdForm,
 * and every other action calls clearScriptChargeState with flash. Failures are printed.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client script-driven Black Coffin charge HUD: action 0 = show / update, 1 = clear (flash on release).
 */
public class PacketBlackCoffinScriptHud implements IMessage {
    public byte action;
    public int holdTicks;
    public boolean thirdForm;
    /**
     * Used only on a clear, while holdTicks and thirdForm are used only on an apply. All four
     * fields are still written every time.
     */
    public boolean flash;

    public PacketBlackCoffinScriptHud() {}

    public PacketBlackCoffinScriptHud(byte action, int holdTicks, boolean thirdForm, boolean flash) {
        this.action = action;
        this.holdTicks = holdTicks;
        this.thirdForm = thirdForm;
        this.flash = flash;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Wire size is 1 + 4 + 1 + 1 = 7 bytes, read in the order toBytes writes them.
        action = buf.readByte();
        holdTicks = buf.readInt();
        thirdForm = buf.readBoolean();
        flash = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(action);
        buf.writeInt(holdTicks);
        buf.writeBoolean(thirdForm);
        buf.writeBoolean(flash);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinScriptHud, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinScriptHud msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
                // Any action other than 0 clears, so a byte of 1 or of 5 both call
                // clearScriptChargeState.
                if (msg.action == 0) {
                    // getMethod looks for exactly (int, boolean), and invoke boxes msg.holdTicks
                    // and msg.thirdForm to fit.
                    ctrl.getMethod("applyScriptChargeState", int.class, boolean.class).invoke(null, msg.holdTicks, msg.thirdForm);
                } else {
                    ctrl.getMethod("clearScriptChargeState", boolean.class).invoke(null, msg.flash);
                }
            } catch (Throwable t) {
                // Catching Throwable keeps any lookup or controller failure from leaving the
                // handler.
                System.out.println("[HexColorText] Black Coffin script HUD packet failed: " + t);
            }
            return null;
        }
    }
}
