// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

// Holds the mod's recipes only (no vanilla recipes here).
public class CraftingManager {
    private static final CraftingManager instance = new CraftingManager();
    private final List recipes = new ArrayList();

    public static CraftingManager func_77594_a() { return instance; }
    public List func_77592_b() { return recipes; }

    public ShapedRecipes func_92103_a(ItemStack output, Object... params) {
        String shape = "";
        int i = 0, width = 0, height = 0;
        if (params[i] instanceof String[]) {
            for (String row : (String[]) params[i++]) { ++height; width = row.length(); shape += row; }
        } else {
            while (params[i] instanceof String) { String row = (String) params[i++]; ++height; width = row.length(); shape += row; }
        }
        Map<Character, ItemStack> keys = new HashMap<Character, ItemStack>();
        for (; i < params.length; i += 2) {
            Object o = params[i + 1];
            ItemStack stack = null;
            if (o instanceof Item) stack = new ItemStack((Item) o);
            else if (o instanceof Block) stack = new ItemStack((Block) o, 1, 32767);
            else if (o instanceof ItemStack) stack = (ItemStack) o;
            keys.put((Character) params[i], stack);
        }
        ItemStack[] items = new ItemStack[width * height];
        for (int k = 0; k < items.length; k++) {
            ItemStack stack = keys.get(shape.charAt(k));
            items[k] = stack == null ? null : stack.func_77946_l();
        }
        ShapedRecipes recipe = new ShapedRecipes(width, height, items, output);
        recipes.add(recipe);
        return recipe;
    }

    public void func_77596_b(ItemStack output, Object... params) {
        List<ItemStack> inputs = new ArrayList<ItemStack>();
        for (Object o : params) {
            if (o instanceof ItemStack) inputs.add(((ItemStack) o).func_77946_l());
            else if (o instanceof Item) inputs.add(new ItemStack((Item) o));
            else if (o instanceof Block) inputs.add(new ItemStack((Block) o));
            else throw new RuntimeException("Invalid shapeless recipe!");
        }
        recipes.add(new ShapelessRecipes(output, inputs));
    }

    /**
     * Minecraft first checks for exactly two damaged stacks of the same repairable item and
     * returns one repaired stack. This stub goes straight to the recipe list.
     */
    public ItemStack func_82787_a(InventoryCrafting inv, World world) {
        for (Object o : recipes) {
            IRecipe recipe = (IRecipe) o;
            if (recipe.func_77569_a(inv, world)) return recipe.func_77572_b(inv);
        }
        return null;
    }
}
