// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryCrafting implements IInventory {
    private final ItemStack[] stackList;
    private final int inventoryWidth;

    public InventoryCrafting(Container eventHandler, int width, int height) {
        this.stackList = new ItemStack[width * height];
        this.inventoryWidth = width;
    }

    public int func_70302_i_() { return stackList.length; }
    public ItemStack func_70301_a(int slot) { return slot >= func_70302_i_() ? null : stackList[slot]; }

    public ItemStack func_70463_b(int row, int column) {
        if (row < 0 || row >= inventoryWidth) return null;
        return func_70301_a(row + column * inventoryWidth);
    }

    /**
     * Unlike Minecraft, the container is not told to recheck its crafting result.
     */
    public void func_70299_a(int slot, ItemStack stack) { stackList[slot] = stack; }

    public int func_70297_j_() { return 64; }
    public void func_70296_d() { }
}
