// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

// There are no texture files: binding a texture binds nothing.
public class TextureManager {
    public void func_110577_a(ResourceLocation location) {}
}
