package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHubMenu;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;

/**
 * Opens the Hex Hub on the client tick after OpenHexHubMessage asked for it (the message arrives off the client
 * thread, so it only sets the flag and the mode here).
 */
@SideOnly(Side.CLIENT)
public class HexHubClientHooks {
    public static volatile boolean OPEN_HUB_NEXT_TICK = false;
    public static volatile int OPEN_HUB_MODE_NEXT_TICK = 0;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || !OPEN_HUB_NEXT_TICK) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;
        OPEN_HUB_NEXT_TICK = false;
        mc.func_147108_a(new GuiHubMenu(mc.field_71439_g, OPEN_HUB_MODE_NEXT_TICK));
    }
}
