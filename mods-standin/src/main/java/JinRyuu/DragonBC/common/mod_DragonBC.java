// Stand-in for Dragon Block C, not the real class: only what HexColorText reads back.
package JinRyuu.DragonBC.common;

import JinRyuu.DragonBC.common.Items.ItemsDBC;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

// The mod: its preInit registers its weapons (FML runs every mod's preInit before HexColorText's postInit).
@Mod(modid = "jinryuudragonblockc", name = "Dragon Block C")
public class mod_DragonBC {
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) { ItemsDBC.register(); }
}
