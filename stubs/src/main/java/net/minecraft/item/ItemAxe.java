// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import java.util.Collections;

public class ItemAxe extends ItemTool {
    public ItemAxe(Item.ToolMaterial material) { super(3.0F, material, Collections.emptySet()); }
}
