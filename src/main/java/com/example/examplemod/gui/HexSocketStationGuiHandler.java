package com.example.examplemod.gui;

import cpw.mods.fml.common.network.IGuiHandler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/**
 * GUI ids of the socket station: open with
 * player.openGui(ExampleMod.INSTANCE, id, world, x, y, z) on the server.
 * getClientGuiElement is only ever called on the client, so the screen class loads there alone.
 */
public class HexSocketStationGuiHandler implements IGuiHandler {

    public static final int GUI_SOCKET_STATION = 0;
    public static final int GUI_SOCKET_OPENER = 1;

    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        if (id != GUI_SOCKET_STATION && id != GUI_SOCKET_OPENER) return null;
        return new ContainerHexSocketStation(player.field_71071_by, id == GUI_SOCKET_OPENER);
    }

    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        if (id != GUI_SOCKET_STATION && id != GUI_SOCKET_OPENER) return null;
        return new GuiHexSocketStation(player.field_71071_by, id == GUI_SOCKET_OPENER);
    }
}
