// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.World;

// Keeps the particles it is given per layer (at most 4000 each, as 1.7.10); no simulation.
public class EffectRenderer {
    protected World field_78878_a;
    private final List[] field_78876_b = new List[] { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };

    public EffectRenderer(World world, TextureManager textureManager) { field_78878_a = world; }

    public void func_78873_a(EntityFX fx) {
        int layer = fx.func_70537_b();
        if (field_78876_b[layer].size() >= 4000) field_78876_b[layer].remove(0);
        field_78876_b[layer].add(fx);
    }
}
