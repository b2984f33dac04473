/*
 * Builds resource locations under the mod's domain, choosing the geo model and inventory texture
 * by the scythe's evolution stage. Every stage shares one animation file.
 */
package com.example.examplemod.client.model.item;

import com.example.examplemod.item.ItemEnergyScythe;

import net.minecraft.util.ResourceLocation;

/** Resolves an Energy Scythe's model, texture and animation locations from its evolution stage. */
public final class EnergyScytheGeoModel {
    private static final String MODID = "hexcolortext";

    private EnergyScytheGeoModel() {
    }

    public static ResourceLocation getModelLocation(ItemEnergyScythe item) {
        return new ResourceLocation(MODID, "geo/energy_scythe_stage" + getStage(item) + ".geo.json");
    }

    public static ResourceLocation getTextureLocation(ItemEnergyScythe item) {
        return new ResourceLocation(MODID, "textures/items/weapons/energy_scythe_stage" + getStage(item) + "_inventory.png");
    }

    public static ResourceLocation getAnimationFileLocation(ItemEnergyScythe item) {
        return new ResourceLocation(MODID, "animations/energy_scythe.animation.json");
    }

    private static int getStage(ItemEnergyScythe item) {
        // A null item falls back to stage 4, and other values are clamped into 1–4, e.g. 0 becomes
        // 1 and 7 becomes 4.
        int stage = item == null ? 4 : item.getEvolutionStage();
        if (stage < 1) stage = 1;
        if (stage > 4) stage = 4;
        return stage;
    }
}
