// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world.chunk;

public interface IChunkProvider {
    boolean func_73149_a(int chunkX, int chunkZ);
}
