// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

// Only the type of RenderWorldLastEvent.context; the stand-in renders no world.
public class RenderGlobal {
}
