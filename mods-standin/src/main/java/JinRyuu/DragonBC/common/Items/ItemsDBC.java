// Stand-in for Dragon Block C, not the real class: only what HexColorText reads back.
package JinRyuu.DragonBC.common.Items;

import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.item.Item;

// Dragon Block C's weapons and weapon parts, with DBC's low durability. DBC registers them in its preInit (mod_DragonBC),
// which FML runs before HexColorText's postInit.
public class ItemsDBC {
    private static final String[] WEAPONS = { "ItemKatana", "ItemBraveSword", "ItemZSword", "ItemDimensionSword", "ItemEvilSpear",
            "ItemPP", "ItemSmallClub", "ItemKatanaHandle", "ItemKatanaSwordBlade", "ItemBraveSwordHandle", "ItemBraveSwordBlade",
            "ItemZSwordHandle", "ItemZSwordBlade" };

    public static void register() {
        for (String name : WEAPONS) {
            String key = "jinryuudragonblockc:" + name;
            if (!Item.field_150901_e.func_148741_d(key)) GameRegistry.registerItem(new Item().func_77655_b(name).func_77625_d(1).func_77656_e(100), key);
        }
    }
}
