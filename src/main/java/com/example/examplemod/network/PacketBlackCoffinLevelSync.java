/*
 * Server-to-client message carrying a single int level, written and read as 4 bytes. On a client
 * context the handler passes it straight to HexBlackCoffinAPI.syncBlackCoffinLevelToClient.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexBlackCoffinAPI;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client the player's Black Coffin level (0 locked .. 3 third form).
 */
public class PacketBlackCoffinLevelSync implements IMessage {
    public int level;

    public PacketBlackCoffinLevelSync() {}

    public PacketBlackCoffinLevelSync(int level) {
        this.level = level;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Read as it is; no clamp to the 0 to 3 range is applied here.
        level = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(level);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinLevelSync, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinLevelSync msg, MessageContext ctx) {
            // Unlike the reflection-based handlers, this one calls the API directly and has no
            // try/catch, so an exception from the sync call propagates.
            if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            HexBlackCoffinAPI.syncBlackCoffinLevelToClient(msg.level);
            return null;
        }
    }
}
