// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ShapedRecipes implements IRecipe {
    private final int width;
    private final int height;
    private final ItemStack[] items;
    private final ItemStack output;

    public ShapedRecipes(int width, int height, ItemStack[] items, ItemStack output) {
        this.width = width;
        this.height = height;
        this.items = items;
        this.output = output;
    }

    public ItemStack func_77571_b() { return output; }
    public ItemStack func_77572_b(InventoryCrafting inv) { return output.func_77946_l(); }
    public int func_77570_a() { return width * height; }

    public boolean func_77569_a(InventoryCrafting inv, World world) {
        for (int x = 0; x <= 3 - width; ++x) {
            for (int y = 0; y <= 3 - height; ++y) {
                if (matchesAt(inv, x, y, true) || matchesAt(inv, x, y, false)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(InventoryCrafting inv, int x, int y, boolean mirrored) {
        for (int k = 0; k < 3; ++k) {
            for (int l = 0; l < 3; ++l) {
                int i = k - x, j = l - y;
                ItemStack wanted = null;
                if (i >= 0 && j >= 0 && i < width && j < height) {
                    wanted = items[mirrored ? width - i - 1 + j * width : i + j * width];
                }
                ItemStack got = inv.func_70463_b(k, l);
                if (got == null && wanted == null) continue;
                if (got == null || wanted == null || got.func_77973_b() != wanted.func_77973_b()) return false;
                if (wanted.func_77960_j() != 32767 && wanted.func_77960_j() != got.func_77960_j()) return false;
            }
        }
        return true;
    }
}
