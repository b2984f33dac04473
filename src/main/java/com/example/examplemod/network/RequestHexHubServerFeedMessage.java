/*
 * Answers a payload-free request received on the server: the handler takes the sending player from
 * the server-side context, passes it to HexHubServerFeed.sendTo, and logs any failure instead of
 * throwing.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class RequestHexHubServerFeedMessage implements IMessage {

    /**
     * Nothing is read or written, because the message's type alone is the request.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
    }

    @Override
    public void toBytes(ByteBuf buf) {
    }

    public static class Handler implements IMessageHandler<RequestHexHubServerFeedMessage, IMessage> {
        @Override
        public IMessage onMessage(RequestHexHubServerFeedMessage message, MessageContext ctx) {
            try {
                // A missing context or server handler means no server-side sender, so the handler
                // returns early instead of dereferencing null.
                if (ctx == null || ctx.getServerHandler() == null) return null;
                EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
                HexHubServerFeed.sendTo(player);
            } catch (Throwable t) {
                System.err.println("[HexHub] Failed to answer server-feed request: " + t);
            }
            // Null means no reply packet; any answer goes out through sendTo.
            return null;
        }
    }
}
