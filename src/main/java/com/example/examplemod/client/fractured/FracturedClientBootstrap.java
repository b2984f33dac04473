package com.example.examplemod.client.fractured;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketFracturedAction;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Client start of the Fractured (HexFrac) side: makes sure the shared HexFracNet channel, which every orb packet
 * and client handler goes through, is up once the client proxy starts, and says so. Never throws: the client
 * proxy calls it without a guard.
 */
@SideOnly(Side.CLIENT)
public final class FracturedClientBootstrap {
    private static boolean initialized = false;

    private FracturedClientBootstrap() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        try {
            HexFracNet.init();
        } catch (Throwable t) {
            System.err.println("[HexColorText] Fractured client: HexFracNet is unavailable: " + t);
        }
        boolean ready = PacketFracturedAction.resolveNetWrapperForExternal() != null;
        System.out.println("[HexColorText] Fractured client " + (ready ? "ready (HexFracNet up)." : "started without HexFracNet."));
    }
}
