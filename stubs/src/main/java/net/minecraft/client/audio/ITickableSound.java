// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.audio;

// 1.7.10 gets update() (func_73660_a) from net.minecraft.server.gui.IUpdatePlayerListBox; declared here directly.
public interface ITickableSound extends ISound {
    boolean func_147667_k();

    void func_73660_a();
}
