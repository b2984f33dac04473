// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.enchantment;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class EnchantmentHelper {
    // Reads the "ench" list ({id, lvl} shorts) of the stack's tag, as Minecraft stores it.
    public static int func_77506_a(int enchantmentId, ItemStack stack) {
        if (stack == null || stack.field_77990_d == null || !stack.field_77990_d.func_150297_b("ench", 9)) return 0;
        NBTTagList list = stack.field_77990_d.func_150295_c("ench", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            if (tag.func_74765_d("id") == enchantmentId) return tag.func_74765_d("lvl");
        }
        return 0;
    }
}
