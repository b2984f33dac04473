// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.init;

import net.minecraft.item.Item;

// Read from the registry, as in Minecraft (Item registers the vanilla ones).
public class Items {
    public static final Item field_151006_E = (Item) Item.field_150901_e.func_82594_a("golden_axe");
    public static final Item field_151010_B = (Item) Item.field_150901_e.func_82594_a("golden_sword");
    public static final Item field_151015_O = (Item) Item.field_150901_e.func_82594_a("wheat");
    public static final Item field_151025_P = (Item) Item.field_150901_e.func_82594_a("bread");
    public static final Item field_151031_f = (Item) Item.field_150901_e.func_82594_a("bow");
    public static final Item field_151032_g = (Item) Item.field_150901_e.func_82594_a("arrow");
    public static final Item field_151033_d = (Item) Item.field_150901_e.func_82594_a("flint_and_steel");
    public static final Item field_151034_e = (Item) Item.field_150901_e.func_82594_a("apple");
    public static final Item field_151036_c = (Item) Item.field_150901_e.func_82594_a("iron_axe");
    public static final Item field_151040_l = (Item) Item.field_150901_e.func_82594_a("iron_sword");
    public static final Item field_151041_m = (Item) Item.field_150901_e.func_82594_a("wooden_sword");
    public static final Item field_151042_j = (Item) Item.field_150901_e.func_82594_a("iron_ingot");
    public static final Item field_151043_k = (Item) Item.field_150901_e.func_82594_a("gold_ingot");
    public static final Item field_151045_i = (Item) Item.field_150901_e.func_82594_a("diamond");
    public static final Item field_151048_u = (Item) Item.field_150901_e.func_82594_a("diamond_sword");
    public static final Item field_151049_t = (Item) Item.field_150901_e.func_82594_a("stone_axe");
    public static final Item field_151052_q = (Item) Item.field_150901_e.func_82594_a("stone_sword");
    public static final Item field_151053_p = (Item) Item.field_150901_e.func_82594_a("wooden_axe");
    public static final Item field_151056_x = (Item) Item.field_150901_e.func_82594_a("diamond_axe");
    public static final Item field_151061_bv = (Item) Item.field_150901_e.func_82594_a("ender_eye");
    public static final Item field_151069_bo = (Item) Item.field_150901_e.func_82594_a("glass_bottle");
    public static final Item field_151070_bp = (Item) Item.field_150901_e.func_82594_a("spider_eye");
    public static final Item field_151071_bq = (Item) Item.field_150901_e.func_82594_a("fermented_spider_eye");
    public static final Item field_151072_bj = (Item) Item.field_150901_e.func_82594_a("blaze_rod");
    public static final Item field_151073_bk = (Item) Item.field_150901_e.func_82594_a("ghast_tear");
    public static final Item field_151074_bl = (Item) Item.field_150901_e.func_82594_a("gold_nugget");
    public static final Item field_151079_bi = (Item) Item.field_150901_e.func_82594_a("ender_pearl");
    public static final Item field_151083_be = (Item) Item.field_150901_e.func_82594_a("cooked_beef");
    public static final Item field_151097_aZ = (Item) Item.field_150901_e.func_82594_a("shears");
    public static final Item field_151100_aR = (Item) Item.field_150901_e.func_82594_a("dye");
    public static final Item field_151102_aT = (Item) Item.field_150901_e.func_82594_a("sugar");
    public static final Item field_151105_aU = (Item) Item.field_150901_e.func_82594_a("cake");
    public static final Item field_151110_aK = (Item) Item.field_150901_e.func_82594_a("egg");
    public static final Item field_151111_aL = (Item) Item.field_150901_e.func_82594_a("compass");
    public static final Item field_151114_aO = (Item) Item.field_150901_e.func_82594_a("glowstone_dust");
    public static final Item field_151121_aF = (Item) Item.field_150901_e.func_82594_a("paper");
    public static final Item field_151122_aG = (Item) Item.field_150901_e.func_82594_a("book");
    public static final Item field_151123_aH = (Item) Item.field_150901_e.func_82594_a("slime_ball");
    public static final Item field_151128_bU = (Item) Item.field_150901_e.func_82594_a("quartz");
    public static final Item field_151131_as = (Item) Item.field_150901_e.func_82594_a("water_bucket");
    public static final Item field_151133_ar = (Item) Item.field_150901_e.func_82594_a("bucket");
    public static final Item field_151134_bR = (Item) Item.field_150901_e.func_82594_a("enchanted_book");
    public static final Item field_151137_ax = (Item) Item.field_150901_e.func_82594_a("redstone");
    public static final Item field_151148_bJ = (Item) Item.field_150901_e.func_82594_a("map");
    public static final Item field_151153_ao = (Item) Item.field_150901_e.func_82594_a("golden_apple");
    public static final Item field_151156_bN = (Item) Item.field_150901_e.func_82594_a("nether_star");
    public static final Item field_151159_an = (Item) Item.field_150901_e.func_82594_a("painting");
    public static final Item field_151166_bC = (Item) Item.field_150901_e.func_82594_a("emerald");
}
