// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.boss;

public interface IBossDisplayData {
}
