/*
 * Before an atlas is stitched, adds the haki icons through VanillaHakiTextureBank, but only for
 * the atlas whose func_130086_a() returns 1. Null events and every other atlas are ignored.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.event.TextureStitchEvent;

@SideOnly(Side.CLIENT)
public final class VanillaHakiTextureStitcher
{
    @SubscribeEvent
    public void onTextureStitch(TextureStitchEvent.Pre event)
    {
        if (event == null || event.map == null)
        {
            return;
        }
        if (event.map.func_130086_a() != 1)
        {
            return;
        }

        VanillaHakiTextureBank.registerAtlasIcons(event.map);
    }
}
