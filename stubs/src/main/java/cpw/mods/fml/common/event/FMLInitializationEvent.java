// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
