// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBucket extends Item {
    public ItemBucket(Block contents) { func_77625_d(1); }
}
