/*
 * Reacts to the config-changed event only for the "hexcolortext" mod id, and only after
 * ModConfig.config exists. It saves pending edits, then reloads every setting from that same file
 * and logs the file's name.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.client.event.ConfigChangedEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * After the config screen (ModGuiFactory) changed the file, reads every ModConfig setting again (FML bus).
 */
@SideOnly(Side.CLIENT)
public class ClientConfigReload {

    @SubscribeEvent
    public void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
        if (event == null || !"hexcolortext".equals(event.modID) || ModConfig.config == null) return;
        // Saving comes first so the file handed to ModConfig.load already holds the changed
        // values.
        if (ModConfig.config.hasChanged()) ModConfig.config.save();
        ModConfig.load(ModConfig.config.getConfigFile());
        System.out.println("[HexColorText] Config reloaded from " + ModConfig.config.getConfigFile().getName());
    }
}
