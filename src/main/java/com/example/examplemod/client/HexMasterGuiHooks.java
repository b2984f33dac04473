package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexMasters;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client side of the Hex Masters screen: PacketHexMasterOpenGui hands the server's master data to openGui
 * (by reflection), and the screen opens with it on the next client tick, like the Hex Hub.
 */
@SideOnly(Side.CLIENT)
public final class HexMasterGuiHooks {
    private static boolean registered = false;
    private static NBTTagCompound pending;

    private HexMasterGuiHooks() {}

    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(new Ticker());
    }

    /** Called by PacketHexMasterOpenGui; a newer packet before the tick replaces the older data. */
    public static void openGui(NBTTagCompound data) {
        pending = data == null ? new NBTTagCompound() : data;
    }

    public static final class Ticker {
        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            if (event == null || event.phase != TickEvent.Phase.END || pending == null) return;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            NBTTagCompound data = pending;
            pending = null;
            mc.func_147108_a(new GuiHexMasters(data));
        }
    }
}
