// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.init;

import net.minecraft.block.Block;

// Read from the registry, as in Minecraft (Block registers the vanilla ones).
public class Blocks {
    public static final Block field_150339_S = (Block) Block.field_149771_c.func_82594_a("iron_block");
    public static final Block field_150340_R = (Block) Block.field_149771_c.func_82594_a("gold_block");
    public static final Block field_150343_Z = (Block) Block.field_149771_c.func_82594_a("obsidian");
    public static final Block field_150344_f = (Block) Block.field_149771_c.func_82594_a("planks");
    public static final Block field_150350_a = (Block) Block.field_149771_c.func_82594_a("air");
    public static final Block field_150359_w = (Block) Block.field_149771_c.func_82594_a("glass");
    public static final Block field_150364_r = (Block) Block.field_149771_c.func_82594_a("log");
    public static final Block field_150399_cn = (Block) Block.field_149771_c.func_82594_a("stained_glass");
    public static final Block field_150403_cj = (Block) Block.field_149771_c.func_82594_a("packed_ice");
    public static final Block field_150427_aO = (Block) Block.field_149771_c.func_82594_a("portal");
    public static final Block field_150432_aD = (Block) Block.field_149771_c.func_82594_a("ice");
    public static final Block field_150472_an = (Block) Block.field_149771_c.func_82594_a("standing_sign");
    public static final Block field_150475_bE = (Block) Block.field_149771_c.func_82594_a("emerald_block");
    public static final Block field_150480_ab = (Block) Block.field_149771_c.func_82594_a("fire");
    public static final Block field_150484_ah = (Block) Block.field_149771_c.func_82594_a("diamond_block");
}
