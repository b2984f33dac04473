/*
 * Carries a single hub mode int to the client. The handler opens nothing itself: it stores the
 * mode and raises a flag in static fields of HexHubClientHooks, which client code reads on a later
 * tick.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.HexHubClientHooks;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class OpenHexHubMessage implements IMessage {
    /** Hub open mode, 0..2; anything else falls back to 0. */
    public int mode;

    public OpenHexHubMessage() {
        this(0);
    }

    public OpenHexHubMessage(int mode) {
        this.mode = sanitizeMode(mode);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(mode);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Sanitizing on read as well as in the constructor means a wire value such as 7 or -1
        // becomes 0.
        mode = sanitizeMode(buf.readInt());
    }

    private static int sanitizeMode(int mode) {
        return mode >= 0 && mode <= 2 ? mode : 0;
    }

    public static class Handler implements IMessageHandler<OpenHexHubMessage, IMessage> {
        @Override
        public IMessage onMessage(OpenHexHubMessage message, MessageContext ctx) {
            // The mode is stored before the flag is raised, so it is already set when the flag is
            // seen as true.
            HexHubClientHooks.OPEN_HUB_MODE_NEXT_TICK = message.mode;
            HexHubClientHooks.OPEN_HUB_NEXT_TICK = true;
            return null;
        }
    }
}
