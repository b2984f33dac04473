// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ShapelessRecipes implements IRecipe {
    private final ItemStack output;
    private final List inputs;

    public ShapelessRecipes(ItemStack output, List inputs) {
        this.output = output;
        this.inputs = inputs;
    }

    public ItemStack func_77571_b() { return output; }
    public ItemStack func_77572_b(InventoryCrafting inv) { return output.func_77946_l(); }
    public int func_77570_a() { return inputs.size(); }

    public boolean func_77569_a(InventoryCrafting inv, World world) {
        List<ItemStack> left = new ArrayList<ItemStack>(inputs);
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                ItemStack got = inv.func_70463_b(j, i);
                if (got == null) continue;
                boolean found = false;
                for (ItemStack wanted : left) {
                    if (got.func_77973_b() == wanted.func_77973_b() && (wanted.func_77960_j() == 32767 || got.func_77960_j() == wanted.func_77960_j())) {
                        left.remove(wanted);
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
        }
        return left.isEmpty();
    }
}
