// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.IFuelHandler;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.RegistryNamespaced;

// Items and blocks go into Item.field_150901_e / Block.field_149771_c under "<active mod id>:<name>" with a free id
// (blocks and their ItemBlock 0..4095, other items from 4096, as in FML).
public class GameRegistry {
    private static final List<IFuelHandler> fuelHandlers = new ArrayList<IFuelHandler>();
    private static String activeModId = "minecraft";

    // The launcher sets the id of the mod it is loading.
    public static void setActiveModId(String modId) { activeModId = modId; }

    public static void registerItem(Item item, String name) {
        String key = key(name);
        if (Item.field_150901_e.func_148741_d(key)) throw new IllegalArgumentException("Item name already registered: " + key);
        Item.field_150901_e.func_148756_a(freeId(Item.field_150901_e, null, 4096, 31999), key, item);
    }

    public static Block registerBlock(Block block, String name) { return registerBlock(block, ItemBlock.class, name); }

    public static Block registerBlock(Block block, Class<? extends ItemBlock> itemclass, String name, Object... itemCtorArgs) {
        String key = key(name);
        if (Block.field_149771_c.func_148741_d(key)) throw new IllegalArgumentException("Block name already registered: " + key);
        ItemBlock item = null;
        if (itemclass != null) {
            try {
                Class<?>[] types = new Class<?>[itemCtorArgs.length + 1];
                types[0] = Block.class;
                for (int i = 0; i < itemCtorArgs.length; i++) types[i + 1] = itemCtorArgs[i].getClass();
                Constructor<? extends ItemBlock> ctor = itemclass.getConstructor(types);
                Object[] args = new Object[itemCtorArgs.length + 1];
                args[0] = block;
                System.arraycopy(itemCtorArgs, 0, args, 1, itemCtorArgs.length);
                item = ctor.newInstance(args);
            } catch (Exception e) {
                throw new RuntimeException("Cannot make the ItemBlock for " + key, e);
            }
        }
        int id = freeId(Block.field_149771_c, Item.field_150901_e, 0, 4095);
        Block.field_149771_c.func_148756_a(id, key, block);
        if (item != null) Item.field_150901_e.func_148756_a(id, key, item);
        return block;
    }

    private static String key(String name) { return name.indexOf(':') >= 0 ? name : activeModId + ":" + name; }

    private static int freeId(RegistryNamespaced registry, RegistryNamespaced other, int min, int max) {
        for (int id = min; id <= max; id++) {
            if (registry.func_148754_a(id) == null && (other == null || other.func_148754_a(id) == null)) return id;
        }
        throw new IllegalStateException("No free id left");
    }

    public static void addRecipe(IRecipe recipe) { CraftingManager.func_77594_a().func_77592_b().add(recipe); }
    public static void addRecipe(ItemStack output, Object... params) { CraftingManager.func_77594_a().func_92103_a(output, params); }
    public static void addShapelessRecipe(ItemStack output, Object... params) { CraftingManager.func_77594_a().func_77596_b(output, params); }

    /**
     * Handlers are only kept in a private list that nothing reads; FML's getFuelValue asks them
     * for an item's burn time.
     */
    public static void registerFuelHandler(IFuelHandler handler) { fuelHandlers.add(handler); }

}
