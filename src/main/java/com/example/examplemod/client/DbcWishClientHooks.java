package com.example.examplemod.client;

import com.example.examplemod.compat.DbcHakiWishIntegration;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.event.GuiScreenEvent;

/**
 * The dragon wish screens read DBC's wish lists on the client, which DBC may fill again after postInit (for
 * example from the server it joins): before any DBC screen is set up (Forge bus) the Haki wishes are put back
 * into Shenron's and Porunga's lists (DbcHakiWishIntegration skips the ones already there).
 */
@SideOnly(Side.CLIENT)
public class DbcWishClientHooks {

    @SubscribeEvent
    public void onInitGui(GuiScreenEvent.InitGuiEvent.Pre event) {
        if (event == null || event.gui == null) return;
        if (!event.gui.getClass().getName().startsWith("JinRyuu.DragonBC.")) return;
        DbcHakiWishIntegration.ensureRegistered();
    }
}
