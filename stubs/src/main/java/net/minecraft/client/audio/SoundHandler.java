// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.audio;

// Sounds play nothing.
public class SoundHandler {
    public void func_147682_a(ISound sound) {}
}
