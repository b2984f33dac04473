// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import java.util.Set;
import net.minecraft.entity.EntityLivingBase;

public class ItemTool extends Item {
    protected ItemTool(float damage, Item.ToolMaterial material, Set effectiveBlocks) {
        func_77625_d(1);
        func_77656_e(material.func_77997_a());
    }

    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { stack.func_77972_a(2, attacker); return true; }
}
