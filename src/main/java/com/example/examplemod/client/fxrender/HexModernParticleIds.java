package com.example.examplemod.client.fxrender;

import com.example.examplemod.api.HexModernParticleCatalog;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

/**
 * Client side of the modern particle catalog: canonical particle ids and the texture of each animation frame
 * (hexcolortext:textures/particle/<texture id>.png).
 */
@SideOnly(Side.CLIENT)
public final class HexModernParticleIds {

    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<String, ResourceLocation>();

    private HexModernParticleIds() {
    }

    /** Canonical id of a particle name or alias; "" when unknown. */
    public static String sanitize(String id) {
        return HexModernParticleCatalog.resolve(id);
    }

    /** Texture of the given frame of the particle's sequence (frames loop). */
    public static ResourceLocation texture(String id, int frame) {
        String tex = HexModernParticleCatalog.textureFrame(id, frame);
        synchronized (TEXTURES) {
            ResourceLocation rl = TEXTURES.get(tex);
            if (rl == null) {
                rl = new ResourceLocation("hexcolortext", "textures/particle/" + tex + ".png");
                TEXTURES.put(tex, rl);
            }
            return rl;
        }
    }
}
