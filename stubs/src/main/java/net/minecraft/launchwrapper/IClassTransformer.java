// Stand-in for LaunchWrapper, not the real class: only what HexColorText uses.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
