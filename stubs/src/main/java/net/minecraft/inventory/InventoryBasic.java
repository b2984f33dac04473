// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryBasic implements IInventory {
    private final ItemStack[] inventoryContents;

    public InventoryBasic(String title, boolean hasCustomName, int size) {
        this.inventoryContents = new ItemStack[size];
    }

    public int func_70302_i_() { return inventoryContents.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < inventoryContents.length ? inventoryContents[slot] : null; }

    public void func_70299_a(int slot, ItemStack stack) {
        inventoryContents[slot] = stack;
        if (stack != null && stack.field_77994_a > func_70297_j_()) stack.field_77994_a = func_70297_j_();
        func_70296_d();
    }

    public ItemStack func_70304_b(int slot) {
        ItemStack stack = inventoryContents[slot];
        inventoryContents[slot] = null;
        return stack;
    }

    public int func_70297_j_() { return 64; }
    /**
     * Does nothing here; Minecraft's version calls each registered change listener.
     */
    public void func_70296_d() { }
}
