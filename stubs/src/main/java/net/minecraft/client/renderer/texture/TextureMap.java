// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;

// No atlas is stitched: each registered name gets a sprite covering the whole (absent) texture.
public class TextureMap implements IIconRegister {
    public static final ResourceLocation field_110576_c = new ResourceLocation("textures/atlas/items.png");
    private final Map field_110574_e = new HashMap();
    private final int field_94255_a;

    public TextureMap(int textureType, String basePath) {
        field_94255_a = textureType;
    }

    public IIcon func_94245_a(String name) {
        Object sprite = field_110574_e.get(name);
        if (sprite == null) {
            sprite = new TextureAtlasSprite(name);
            field_110574_e.put(name, sprite);
        }
        return (IIcon) sprite;
    }

    public int func_130086_a() { return field_94255_a; }
}
