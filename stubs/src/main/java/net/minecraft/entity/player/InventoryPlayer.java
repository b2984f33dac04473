// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;
    public EntityPlayer field_70458_d;
    public boolean field_70459_e;
    // The stack held on the mouse cursor in an open container.
    private ItemStack field_70457_g;

    public InventoryPlayer(EntityPlayer player) { this.field_70458_d = player; }

    public ItemStack func_70448_g() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null; }

    public ItemStack func_70445_o() { return field_70457_g; }
    public void func_70437_b(ItemStack stack) { field_70457_g = stack; }

    public int func_70302_i_() { return field_70462_a.length + 4; }

    public ItemStack func_70301_a(int slot) {
        return slot >= field_70462_a.length ? field_70460_b[slot - field_70462_a.length] : field_70462_a[slot];
    }

    public void func_70299_a(int slot, ItemStack stack) {
        if (slot >= field_70462_a.length) field_70460_b[slot - field_70462_a.length] = stack;
        else field_70462_a[slot] = stack;
    }

    public void func_70296_d() { field_70459_e = true; }

    // Merges into matching stacks first, then fills empty slots; true if any of the stack went in.
    public boolean func_70441_a(ItemStack stack) {
        if (stack == null || stack.field_77994_a == 0 || stack.func_77973_b() == null) return false;
        int before = stack.field_77994_a;
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            ItemStack s = field_70462_a[i];
            if (s == null || s.func_77973_b() != stack.func_77973_b() || s.func_77960_j() != stack.func_77960_j()) continue;
            if (s.func_77978_p() == null ? stack.func_77978_p() != null : !s.func_77978_p().equals(stack.func_77978_p())) continue;
            int move = Math.min(stack.field_77994_a, Math.min(s.func_77976_d(), func_70297_j_()) - s.field_77994_a);
            if (move > 0) { s.field_77994_a += move; stack.field_77994_a -= move; }
        }
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            if (field_70462_a[i] != null) continue;
            int move = Math.min(stack.field_77994_a, Math.min(stack.func_77976_d(), func_70297_j_()));
            field_70462_a[i] = stack.func_77946_l();
            field_70462_a[i].field_77994_a = move;
            stack.field_77994_a -= move;
        }
        // When nothing fits, Minecraft still empties the stack and returns true for a creative
        // player; here the stack stays as it was and false comes back.
        if (stack.field_77994_a < before) func_70296_d();
        return stack.field_77994_a < before;
    }

    public int func_70297_j_() { return 64; }

    // Ticks every item in the main inventory (Item.onUpdate), as the player's update does.
    public void func_70429_k() {
        for (int i = 0; i < field_70462_a.length; i++)
            if (field_70462_a[i] != null) field_70462_a[i].func_77973_b().func_77663_a(field_70462_a[i], field_70458_d.field_70170_p, field_70458_d, i, field_70461_c == i);
    }

    public NBTTagList func_70442_a(NBTTagList list) {
        for (int i = 0; i < field_70462_a.length; i++) if (field_70462_a[i] != null) list.func_74742_a(slot(i, field_70462_a[i]));
        for (int i = 0; i < field_70460_b.length; i++) if (field_70460_b[i] != null) list.func_74742_a(slot(i + 100, field_70460_b[i]));
        return list;
    }

    private static NBTTagCompound slot(int slot, ItemStack stack) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74774_a("Slot", (byte) slot);
        stack.func_77955_b(tag);
        return tag;
    }

    public void func_70443_b(NBTTagList list) {
        field_70462_a = new ItemStack[36];
        field_70460_b = new ItemStack[4];
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            int slot = tag.func_74771_c("Slot") & 255;
            ItemStack stack = ItemStack.func_77949_a(tag);
            if (stack == null) continue;
            if (slot < field_70462_a.length) field_70462_a[slot] = stack;
            else if (slot >= 100 && slot < field_70460_b.length + 100) field_70460_b[slot - 100] = stack;
        }
    }
}
