/*
 * Owns one SimpleNetworkWrapper channel named "hexcolortext_hub" with three messages:
 * discriminator 0 opens the hub on a client, 1 is the client's feed request to the server, and 2
 * carries the JSON feed and status back. init must run before any send method, because every
 * sender goes through channel(), which throws IllegalStateException while CHANNEL is null.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * The HexHub channel: opens the hub on a client and carries the server feed (request to server, JSON back to client).
 */
public final class HexHubNet {
    private static final String MODID = "hexcolortext";
    /**
     * volatile, so a channel published by init is visible to threads that read it without taking
     * the lock.
     */
    public static volatile SimpleNetworkWrapper CHANNEL;

    private HexHubNet() {}

    public static synchronized void init() {
        // Makes repeated init calls no-ops, so the three message types are registered once.
        if (CHANNEL != null) return;
        SimpleNetworkWrapper channel = NetworkRegistry.INSTANCE.newSimpleChannel(MODID + "_hub");
        channel.registerMessage(OpenHexHubMessage.Handler.class, OpenHexHubMessage.class, 0, Side.CLIENT);
        channel.registerMessage(RequestHexHubServerFeedMessage.Handler.class, RequestHexHubServerFeedMessage.class, 1, Side.SERVER);
        channel.registerMessage(SyncHexHubServerFeedMessage.Handler.class, SyncHexHubServerFeedMessage.class, 2, Side.CLIENT);
        // Assigned only after all three registrations, so init never publishes a partly registered
        // wrapper.
        CHANNEL = channel;
    }

    public static void openFor(EntityPlayerMP player, int mode) {
        if (player != null) channel().sendTo(new OpenHexHubMessage(mode), player);
    }

    public static void sendServerFeed(EntityPlayerMP player, String json, String status) {
        if (player != null) channel().sendTo(new SyncHexHubServerFeedMessage(json, status), player);
    }

    /**
     * Takes no player because it sends from the client to the server.
     */
    public static void requestServerFeed() {
        channel().sendToServer(new RequestHexHubServerFeedMessage());
    }

    private static SimpleNetworkWrapper channel() {
        // Reads the volatile field once, so the null check and the returned value refer to the
        // same wrapper.
        SimpleNetworkWrapper channel = CHANNEL;
        if (channel == null) throw new IllegalStateException("HexHubNet is not initialized.");
        return channel;
    }
}
