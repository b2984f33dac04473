// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.ItemStack;

public class FluidContainerRegistry {
    private static final List<Object[]> containers = new ArrayList<Object[]>();

    /**
     * Unlike Forge, this stub neither registers the fluid itself nor refuses an already registered
     * filled container.
     */
    public static boolean registerFluidContainer(Fluid fluid, ItemStack filledContainer, ItemStack emptyContainer) {
        if (fluid == null || filledContainer == null) return false;
        containers.add(new Object[] {fluid, filledContainer, emptyContainer});
        return true;
    }

}
