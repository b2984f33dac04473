// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.model;

public abstract class ModelBase {
    public int field_78090_t = 64;
    public int field_78089_u = 32;
}
