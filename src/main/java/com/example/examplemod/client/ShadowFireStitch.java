package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.util.IIcon;
import net.minecraftforge.client.event.TextureStitchEvent;

/**
 * Registers the shadow-fire sprites on the blocks atlas, where the blackflame particles (EntityFX layer 1) look them up.
 */
@SideOnly(Side.CLIENT)
public final class ShadowFireStitch {

    public static IIcon BLACKFLAME;
    public static IIcon SHADOW_FIRE_0;

    @SubscribeEvent
    public void onTextureStitch(TextureStitchEvent.Pre event) {
        if (event == null || event.map == null) return;
        if (event.map.func_130086_a() != 0) return;

        SHADOW_FIRE_0 = event.map.func_94245_a("hexcolortext:shadow_fire_0");
        BLACKFLAME = event.map.func_94245_a("hexcolortext:blackflame");
    }
}
