// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    protected static Random field_77697_d = new Random();

    // The vanilla items the mod uses, under their vanilla ids and names (net.minecraft.init.Items reads them back),
    // and an ItemBlock for each vanilla block that has one.
    static {
        register(258, "iron_axe", new ItemAxe(ToolMaterial.IRON).func_77655_b("hatchetIron"));
        // Flint and steel, the egg, the cake and the ender pearl are plain Items here, so using
        // them does nothing; in Minecraft flint and steel lights fire, the egg and pearl are
        // thrown and the cake is placed.
        register(259, "flint_and_steel", new Item().func_77625_d(1).func_77656_e(64).func_77655_b("flintAndSteel"));
        register(260, "apple", new ItemFood(4, 0.3F, false).func_77655_b("apple"));
        register(261, "bow", new ItemBow().func_77625_d(1).func_77656_e(384).func_77655_b("bow"));
        register(262, "arrow", new Item().func_77655_b("arrow"));
        register(264, "diamond", new Item().func_77655_b("diamond"));
        register(265, "iron_ingot", new Item().func_77655_b("ingotIron"));
        register(266, "gold_ingot", new Item().func_77655_b("ingotGold"));
        register(267, "iron_sword", new ItemSword(ToolMaterial.IRON).func_77655_b("swordIron"));
        register(268, "wooden_sword", new ItemSword(ToolMaterial.WOOD).func_77655_b("swordWood"));
        register(271, "wooden_axe", new ItemAxe(ToolMaterial.WOOD).func_77655_b("hatchetWood"));
        register(272, "stone_sword", new ItemSword(ToolMaterial.STONE).func_77655_b("swordStone"));
        register(275, "stone_axe", new ItemAxe(ToolMaterial.STONE).func_77655_b("hatchetStone"));
        register(276, "diamond_sword", new ItemSword(ToolMaterial.EMERALD).func_77655_b("swordDiamond"));
        register(279, "diamond_axe", new ItemAxe(ToolMaterial.EMERALD).func_77655_b("hatchetDiamond"));
        register(283, "golden_sword", new ItemSword(ToolMaterial.GOLD).func_77655_b("swordGold"));
        register(286, "golden_axe", new ItemAxe(ToolMaterial.GOLD).func_77655_b("hatchetGold"));
        register(296, "wheat", new Item().func_77655_b("wheat"));
        register(297, "bread", new ItemFood(5, 0.6F, false).func_77655_b("bread"));
        register(321, "painting", new Item().func_77655_b("painting"));
        // The always-edible call changes nothing, and eating gives no potion effects here, unlike
        // Minecraft's golden apple, which gives regeneration and absorption.
        register(322, "golden_apple", new ItemFood(4, 1.2F, false).func_77848_i().func_77627_a(true).func_77655_b("appleGold"));
        Item bucket = new ItemBucket(null).func_77625_d(16).func_77655_b("bucket");
        register(325, "bucket", bucket);
        // With null contents this water bucket places nothing when used, unlike Minecraft's, which
        // pours flowing water.
        register(326, "water_bucket", new ItemBucket(null).func_77655_b("bucketWater").func_77642_a(bucket));
        register(331, "redstone", new Item().func_77655_b("redstone"));
        register(339, "paper", new Item().func_77655_b("paper"));
        register(340, "book", new Item().func_77655_b("book"));
        register(341, "slime_ball", new Item().func_77655_b("slimeball"));
        register(344, "egg", new Item().func_77625_d(16).func_77655_b("egg"));
        register(345, "compass", new Item().func_77655_b("compass"));
        register(348, "glowstone_dust", new Item().func_77655_b("yellowDust"));
        register(351, "dye", new Item().func_77627_a(true).func_77655_b("dyePowder"));
        register(353, "sugar", new Item().func_77655_b("sugar"));
        register(354, "cake", new Item().func_77625_d(1).func_77655_b("cake"));
        register(359, "shears", new Item().func_77625_d(1).func_77656_e(238).func_77655_b("shears"));
        register(364, "cooked_beef", new ItemFood(8, 0.8F, true).func_77655_b("beefCooked"));
        register(368, "ender_pearl", new Item().func_77625_d(16).func_77655_b("enderPearl"));
        register(369, "blaze_rod", new Item().func_77655_b("blazeRod"));
        register(370, "ghast_tear", new Item().func_77655_b("ghastTear"));
        register(371, "gold_nugget", new Item().func_77655_b("goldNugget"));
        register(374, "glass_bottle", new Item().func_77655_b("glassBottle"));
        register(375, "spider_eye", new ItemFood(2, 0.8F, false).func_77655_b("spiderEye"));
        register(376, "fermented_spider_eye", new Item().func_77655_b("fermentedSpiderEye"));
        register(381, "ender_eye", new Item().func_77655_b("eyeOfEnder"));
        register(388, "emerald", new Item().func_77655_b("emerald"));
        register(395, "map", new Item().func_77655_b("emptyMap"));
        register(399, "nether_star", new Item().func_77655_b("netherStar"));
        register(403, "enchanted_book", new Item().func_77625_d(1).func_77655_b("enchantedBook"));
        register(406, "quartz", new Item().func_77655_b("netherquartz"));
        for (String name : new String[] {"planks", "log", "glass", "gold_block", "iron_block", "obsidian", "diamond_block", "ice", "stained_glass", "emerald_block", "packed_ice"}) {
            Block block = (Block) Block.field_149771_c.func_82594_a(name);
            register(Block.field_149771_c.func_148757_b(block), name, new ItemBlock(block));
        }
    }

    private static void register(int id, String name, Item item) { field_150901_e.func_148756_a(id, name, item); }

    protected IIcon field_77791_bV;
    protected String field_111218_cA;
    private int maxStackSize = 64;
    private int maxDamage;
    private boolean hasSubtypes;
    private Item containerItem;
    private CreativeTabs tabToDisplayOn;
    private String unlocalizedName;

    public static int func_150891_b(Item item) { return item == null ? 0 : field_150901_e.func_148757_b(item); }
    public static Item func_150898_a(Block block) { return (Item) field_150901_e.func_148754_a(Block.field_149771_c.func_148757_b(block)); }

    public Item func_77655_b(String name) { unlocalizedName = name; return this; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return "item." + unlocalizedName; }
    /**
     * Gives the untranslated key, e.g. item.apple.name for the apple, where Minecraft translates
     * that key through the language table.
     */
    public String func_77653_i(ItemStack stack) { return (func_77667_c(stack) + ".name").trim(); }
    public Item func_111206_d(String textureName) { field_111218_cA = textureName; return this; }
    public Item func_77625_d(int size) { maxStackSize = size; return this; }
    public int func_77639_j() { return maxStackSize; }
    public int getItemStackLimit(ItemStack stack) { return func_77639_j(); }
    public Item func_77656_e(int damage) { maxDamage = damage; return this; }
    public int func_77612_l() { return maxDamage; }
    public Item func_77627_a(boolean subtypes) { hasSubtypes = subtypes; return this; }
    public boolean func_77614_k() { return hasSubtypes; }
    public Item func_77642_a(Item item) { containerItem = item; return this; }
    public Item func_77637_a(CreativeTabs tab) { tabToDisplayOn = tab; return this; }
    public CreativeTabs func_77640_w() { return tabToDisplayOn; }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { return stack; }
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) { return false; }
    public ItemStack func_77654_b(ItemStack stack, World world, EntityPlayer player) { return stack; }
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { return false; }
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) { }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }
    public int func_77626_a(ItemStack stack) { return 0; }
    public EnumRarity func_77613_e(ItemStack stack) { return stack.func_77948_v() ? EnumRarity.rare : EnumRarity.common; }
    public boolean hasEffect(ItemStack stack, int pass) { return pass == 0 && stack.func_77948_v(); }
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) { }
    public void func_150895_a(Item item, CreativeTabs tab, List list) { list.add(new ItemStack(item, 1, 0)); }
    public Set<String> getToolClasses(ItemStack stack) { return Collections.<String>emptySet(); }

    public void func_94581_a(IIconRegister register) { field_77791_bV = register.func_94245_a(field_111218_cA == null ? "MISSING_ICON_ITEM_" + unlocalizedName : field_111218_cA); }
    public IIcon func_77650_f(ItemStack stack) { return field_77791_bV; }
    public IIcon getIcon(ItemStack stack, int pass) { return func_77650_f(stack); }
    public boolean func_77623_v() { return false; }
    public int getRenderPasses(int metadata) { return func_77623_v() ? 2 : 1; }
    public int func_82790_a(ItemStack stack, int renderPass) { return 16777215; }

    // A class, not an enum as in Minecraft, so that EnumHelper can make new ones; the code uses it only as a type.
    public static class ToolMaterial {
        public static final ToolMaterial WOOD = new ToolMaterial(0, 59, 2.0F, 0.0F, 15);
        public static final ToolMaterial STONE = new ToolMaterial(1, 131, 4.0F, 1.0F, 5);
        public static final ToolMaterial IRON = new ToolMaterial(2, 250, 6.0F, 2.0F, 14);
        public static final ToolMaterial EMERALD = new ToolMaterial(3, 1561, 8.0F, 3.0F, 10);
        public static final ToolMaterial GOLD = new ToolMaterial(0, 32, 12.0F, 0.0F, 22);

        private final int harvestLevel;
        private final int maxUses;
        private final float efficiencyOnProperMaterial;
        private final float damageVsEntity;
        private final int enchantability;

        public ToolMaterial(int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
            this.harvestLevel = harvestLevel;
            this.maxUses = maxUses;
            this.efficiencyOnProperMaterial = efficiency;
            this.damageVsEntity = damage;
            this.enchantability = enchantability;
        }

        public int func_77997_a() { return maxUses; }
        public float func_78000_c() { return damageVsEntity; }
    }
}
