package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHakiProgress;
import com.example.examplemod.client.haki.HakiSystemClientState;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client side of the Haki progress screen, reached by reflection from PacketHakiProgressOpen (openGui) and
 * PacketHakiProgressSync (sync). Both carry HakiMasteryData.exportForClient: it also feeds HakiSystemClientState.
 */
@SideOnly(Side.CLIENT)
public final class HakiProgressGuiHooks {

    private HakiProgressGuiHooks() {}

    /** Opens the screen, or refreshes it in place (tab and page kept) when it is already open. */
    public static void openGui(NBTTagCompound data) {
        NBTTagCompound snapshot = data == null ? new NBTTagCompound() : data;
        HakiSystemClientState.update(snapshot);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        if (mc.field_71462_r instanceof GuiHakiProgress) {
            ((GuiHakiProgress) mc.field_71462_r).refreshData(snapshot);
        } else {
            mc.func_147108_a(new GuiHakiProgress(snapshot));
        }
    }

    /** Updates the client's Haki state and an open screen; opens nothing. */
    public static void sync(NBTTagCompound data) {
        NBTTagCompound snapshot = data == null ? new NBTTagCompound() : data;
        HakiSystemClientState.update(snapshot);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71462_r instanceof GuiHakiProgress) {
            ((GuiHakiProgress) mc.field_71462_r).refreshData(snapshot);
        }
    }
}
