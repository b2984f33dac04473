// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.IIcon;

// A 16x16 sprite spanning UV 0..1 (there is no atlas).
public class TextureAtlasSprite implements IIcon {
    private final String field_110984_i;

    protected TextureAtlasSprite(String name) { field_110984_i = name; }

    public int func_94211_a() { return 16; }
    public int func_94216_b() { return 16; }
    public float func_94209_e() { return 0.0F; }
    public float func_94212_f() { return 1.0F; }
    public float func_94206_g() { return 0.0F; }
    public float func_94210_h() { return 1.0F; }
    public String func_94215_i() { return field_110984_i; }
}
