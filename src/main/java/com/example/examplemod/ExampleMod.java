/*
 * Serves as the Forge mod entry point: FML calls preInit, init, postInit and serverStarting in
 * that order, and each phase relies on the static fields that earlier phases filled. preInit loads
 * the config and creates four enchantments under configured IDs, refusing any ID that is already
 * taken. It then creates and registers the tab icons, blocks, fluids and items and hooks event
 * handlers onto the Forge and FML buses. init adds recipes, loot and trades that point at those
 * items. postInit and serverStarting finish integration, and serverStarting also registers the
 * chat commands on each server that starts.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockShadowFire;
import com.example.examplemod.block.HexPortalDecorBlocks;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.command.BeamTestCommand;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.command.CommandDBCBody;
import com.example.examplemod.command.CommandDragonFist;
import com.example.examplemod.command.CommandHeldGlint;
import com.example.examplemod.command.CommandHexBlast;
import com.example.examplemod.command.CommandHexBlockReplace;
import com.example.examplemod.command.CommandHexBlockScan;
import com.example.examplemod.command.CommandHexData;
import com.example.examplemod.command.CommandHexHair;
import com.example.examplemod.command.CommandHexHaki;
import com.example.examplemod.command.CommandHexHub;
import com.example.examplemod.command.CommandHexHubServer;
import com.example.examplemod.command.CommandHexLootOrb;
import com.example.examplemod.command.CommandHexMaster;
import com.example.examplemod.command.CommandHexRace;
import com.example.examplemod.command.CommandHexScale;
import com.example.examplemod.command.CommandHexStats;
import com.example.examplemod.command.CommandHexTail;
import com.example.examplemod.command.CommandHexTech;
import com.example.examplemod.command.CommandOvercharge;
import com.example.examplemod.command.CommandQuickGamemode;
import com.example.examplemod.command.CommandScanHealth;
import com.example.examplemod.command.CommandVoidSphere;
import com.example.examplemod.command.HexHelpCommand;
import com.example.examplemod.command.HexSocketCommand;
import com.example.examplemod.command.LorePagesCommand;
import com.example.examplemod.command.RarityLoreCommand;
import com.example.examplemod.command.SetDamageCommand;
import com.example.examplemod.compat.DbcHakiWishIntegration;
import com.example.examplemod.enchantment.EnchantmentHakiEdge;
import com.example.examplemod.enchantment.EnchantmentHexLuck;
import com.example.examplemod.enchantment.EnchantmentSweepEdge;
import com.example.examplemod.enchantment.EnchantmentSwordMastery;
import com.example.examplemod.gui.HexSocketStationGuiHandler;
import com.example.examplemod.item.ItemBlackblazeKatana;
import com.example.examplemod.item.ItemCursedBlade;
import com.example.examplemod.item.ItemDreamFracturePotion;
import com.example.examplemod.item.ItemEnergyScythe;
import com.example.examplemod.item.ItemGemIcons;
import com.example.examplemod.item.ItemHakiSwordExpWish;
import com.example.examplemod.item.ItemHexHairScissors;
import com.example.examplemod.item.ItemLegacyUselessTabIcon;
import com.example.examplemod.item.ItemPhoenixNodachi;
import com.example.examplemod.item.ItemShadowIgniter;
import com.example.examplemod.item.ItemSpiralGuardKatana;
import com.example.examplemod.item.ItemTabIcon;
import com.example.examplemod.item.LegacyFluids;
import com.example.examplemod.item.LegacyFoodItems;
import com.example.examplemod.recipe.HexOrbUpgradeRecipes;
import com.example.examplemod.server.DragonWishRewardHandler;
import com.example.examplemod.server.HexHubServerFeed;
import com.example.examplemod.server.HexLootOrbLoot;
import com.example.examplemod.server.HexOrbRoller;
import com.example.examplemod.server.HexVillagerTrades;
import com.example.examplemod.server.SweepEnchantmentCombatHandler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldSettings;
import net.minecraftforge.common.MinecraftForge;

@Mod(
        modid = "hexcolortext",
        name = "HexColorText",
        version = "1.5.9",
        guiFactory = "com.example.examplemod.client.ModGuiFactory"
)
public class ExampleMod {
    /**
     * Filled by FML with the object it builds for modid hexcolortext; registerGuiHandler below
     * passes this same object.
     */
    @Mod.Instance("hexcolortext")
    public static ExampleMod INSTANCE;

    /**
     * Both tabs are built when the class loads, before any FML event runs, so they start without
     * icon items; preInit sets their icons once those items exist.
     */
    public static final CreativeTabHex HEX_TAB = new CreativeTabHex();
    public static final CreativeTabUselessLegacy USELESS_LEGACY_TAB = new CreativeTabUselessLegacy();

    public static ItemTabIcon TAB_ICON_ITEM;
    public static ItemLegacyUselessTabIcon USELESS_LEGACY_TAB_ICON_ITEM;
    /**
     * One item used at several damage values: recipes in init ask for damage 34, 39 or any value,
     * and the same object is handed to the orb roller, loot and trade registrars.
     */
    public static ItemGemIcons GEM_ICONS;
    public static Block SHADOW_FIRE_BLOCK;

    /**
     * These copy the blocks and item that UselessMaterial2Blocks creates; preInit assigns them
     * after its registerBlocks call, and they hold Java's default null before that.
     */
    public static Block USELESS_IRON_2;
    public static Block USELESS_GOLD_2;
    public static Block USELESS_DIAMOND_2;
    public static Block USELESS_EMERALD_2;
    public static Block USELESS_GLOW_ICE;
    public static Block USELESS_GLOW_PACKED_ICE;
    public static Block USELESS_GLOW_BLUE_GLASS;
    public static Block USELESS_GLOW_CYAN_GLASS;
    public static Block USELESS_GLOW_GREEN_GLASS;
    public static Block USELESS_GLOW_MAGENTA_GLASS;
    public static Block USELESS_GLOW_ORANGE_GLASS;
    public static Block USELESS_GLOW_PINK_GLASS;
    public static Block USELESS_GLOW_RED_GLASS;
    public static Block USELESS_GLOW_YELLOW_GLASS;
    public static Item USELESS_CURSED_DIAMOND_FOOD;
    /**
     * Copies of HexPortalDecorBlocks fields, taken after registerBlocks runs; an assignment copies
     * the reference at that moment, so reading the source fields any earlier would store their
     * earlier value.
     */
    public static Block HEX_PORTAL_GREEN;
    public static Block HEX_PORTAL_YELLOW;
    public static Block HEX_PORTAL_BLUE;
    public static Block HEX_PORTAL_PURPLE;
    public static Block HEX_PORTAL_RED;
    public static Block HEX_PORTAL_ORANGE;
    public static Block HEX_PORTAL_BLACK;
    public static Block HEX_PORTAL_PINK;
    public static Block HEX_PORTAL_RAINBOW;
    /**
     * Copied from LegacyFluids.PISS_BLOCK only after LegacyFluids.register has run.
     */
    public static Block LEGACY_PISS_FLUID;
    public static Block HEX_PORTAL_FLAT_GREEN;
    public static Block HEX_PORTAL_FLAT_YELLOW;
    public static Block HEX_PORTAL_FLAT_BLUE;
    public static Block HEX_PORTAL_FLAT_PURPLE;
    public static Block HEX_PORTAL_FLAT_RED;
    public static Block HEX_PORTAL_FLAT_ORANGE;
    public static Block HEX_PORTAL_FLAT_BLACK;
    public static Block HEX_PORTAL_FLAT_PINK;
    public static Block HEX_PORTAL_FLAT_RAINBOW;
    /**
     * Each item is built and registered in preInit under a lowercase registry name; init then uses
     * these objects in recipes, so init must not run before preInit.
     */
    public static Item SHADOW_IGNITER;
    public static Item HEX_HAIR_SCISSORS;
    public static Item DREAM_FRACTURE_POTION;
    public static Item HAKI_SWORD_EXP_WISH;
    public static Item CURSED_BLADE;
    public static Item BLACKBLAZE_KATANA;
    public static Item PHOENIX_NODACHI;
    public static Item SPIRAL_GUARD_KATANA;
    /**
     * Four scythe tiers; each recipe for a later tier takes the previous tier's item in the grid's
     * center slot, making them a crafting chain.
     */
    public static Item ENERGY_SCYTHE_STAGE1;
    public static Item ENERGY_SCYTHE_STAGE2;
    public static Item ENERGY_SCYTHE_STAGE3;
    public static Item ENERGY_SCYTHE;
    /**
     * Assigned in preInit under IDs from ModConfig, clamped to 0..255; client and server need the
     * same IDs, as the exception text for each one says.
     */
    public static Enchantment SWORD_MASTERY_ENCHANTMENT;
    public static Enchantment HEX_LUCK_ENCHANTMENT;

    public static Enchantment SWEEPING_EDGE_ENCHANTMENT;

    public static Enchantment HAKI_EDGE_ENCHANTMENT;
    /**
     * FML sets this to the client or server proxy class named here, depending on which side is
     * running; the lifecycle methods below call into it in every phase except serverStarting.
     */
    @SidedProxy(clientSide = "com.example.examplemod.client.ClientProxy", serverSide = "com.example.examplemod.server.ServerProxy")
    public static CommonProxy proxy;

    /**
     * Runs first, creating and registering every block, item and enchantment; later phases and
     * handlers read the static fields it fills.
     */
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        // The config must be loaded first, since the enchantment IDs read just below come from
        // ModConfig fields.
        ModConfig.load(e.getSuggestedConfigurationFile());
        HexHubServerFeed.preInit(e.getModConfigurationDirectory());
        // The handler is tied to this mod instance; FML looks it up when this mod asks to open a
        // GUI.
        NetworkRegistry.INSTANCE.registerGuiHandler(this, new HexSocketStationGuiHandler());

        // min then max keeps the ID inside 0..255, the bounds of the vanilla enchantment array: a
        // configured 300 becomes 255, and -4 becomes 0, so the array lookup below cannot go out of
        // range.
        int swordMasteryId = Math.max(0, Math.min(255, ModConfig.swordMasteryEnchantmentId));
        // An ID already in use stops loading with an exception instead of replacing another
        // enchantment; the message names the config key to change. The same clamp-and-check is
        // repeated for each of the three enchantments below.
        if (Enchantment.field_77331_b[swordMasteryId] != null) {
            throw new IllegalStateException("HexColorText Sword Mastery enchantment ID "
                    + swordMasteryId + " is already occupied by " + Enchantment.field_77331_b[swordMasteryId]
                    + ". Change skills.haki_progression.swordMasteryEnchantmentId on both client and server.");
        }
        // Created only after the slot has passed the check above.
        SWORD_MASTERY_ENCHANTMENT = new EnchantmentSwordMastery(swordMasteryId);

        int hexLuckId = Math.max(0, Math.min(255, ModConfig.hexLuckEnchantmentId));
        if (Enchantment.field_77331_b[hexLuckId] != null) {
            throw new IllegalStateException("HexColorText Hex Luck enchantment ID "
                    + hexLuckId + " is already occupied by " + Enchantment.field_77331_b[hexLuckId]
                    + ". Change sockets.hexLuckEnchantmentId on both client and server.");
        }
        HEX_LUCK_ENCHANTMENT = new EnchantmentHexLuck(hexLuckId);

        int sweepingEdgeId = Math.max(0, Math.min(255, ModConfig.sweepingEdgeEnchantmentId));
        if (Enchantment.field_77331_b[sweepingEdgeId] != null) {
            throw new IllegalStateException("HexColorText Sweeping Edge enchantment ID "
                    + sweepingEdgeId + " is already occupied by " + Enchantment.field_77331_b[sweepingEdgeId]
                    + ". Change skills.haki_progression.sweepingEdgeEnchantmentId on both client and server.");
        }
        SWEEPING_EDGE_ENCHANTMENT = new EnchantmentSweepEdge(sweepingEdgeId);

        int hakiEdgeId = Math.max(0, Math.min(255, ModConfig.hakiEdgeEnchantmentId));
        if (Enchantment.field_77331_b[hakiEdgeId] != null) {
            throw new IllegalStateException("HexColorText Haki Edge enchantment ID "
                    + hakiEdgeId + " is already occupied by " + Enchantment.field_77331_b[hakiEdgeId]
                    + ". Change skills.haki_progression.hakiEdgeEnchantmentId on both client and server.");
        }
        HAKI_EDGE_ENCHANTMENT = new EnchantmentHakiEdge(hakiEdgeId);
        // The icon item must be created and registered before setIcon, as the tab has no icon item
        // until this point.
        TAB_ICON_ITEM = new ItemTabIcon();
        GameRegistry.registerItem(TAB_ICON_ITEM, "hex_tab_icon");
        HEX_TAB.setIcon(TAB_ICON_ITEM);
        USELESS_LEGACY_TAB_ICON_ITEM = new ItemLegacyUselessTabIcon();
        GameRegistry.registerItem(USELESS_LEGACY_TAB_ICON_ITEM, "useless_legacy_tab_icon");
        USELESS_LEGACY_TAB.setIcon(USELESS_LEGACY_TAB_ICON_ITEM);
        // register runs before PISS_BLOCK is read, so the field below picks up the block that the
        // call prepared.
        LegacyFluids.register();
        LEGACY_PISS_FLUID = LegacyFluids.PISS_BLOCK;
        GEM_ICONS = new ItemGemIcons();
        GameRegistry.registerItem(GEM_ICONS, "hex_gem");
        // The shadow fire block has to exist before the igniter at the shadow_igniter step, whose
        // constructor takes this block object.
        SHADOW_FIRE_BLOCK = new BlockShadowFire();
        GameRegistry.registerBlock(SHADOW_FIRE_BLOCK, "shadow_fire");
        // The eighteen portal fields below are copied right after this call; adding a portal
        // colour means adding both the field and the copy line.
        HexPortalDecorBlocks.registerBlocks();
        HEX_PORTAL_GREEN = HexPortalDecorBlocks.PORTAL_GREEN;
        HEX_PORTAL_YELLOW = HexPortalDecorBlocks.PORTAL_YELLOW;
        HEX_PORTAL_BLUE = HexPortalDecorBlocks.PORTAL_BLUE;
        HEX_PORTAL_PURPLE = HexPortalDecorBlocks.PORTAL_PURPLE;
        HEX_PORTAL_RED = HexPortalDecorBlocks.PORTAL_RED;
        HEX_PORTAL_ORANGE = HexPortalDecorBlocks.PORTAL_ORANGE;
        HEX_PORTAL_BLACK = HexPortalDecorBlocks.PORTAL_BLACK;
        HEX_PORTAL_PINK = HexPortalDecorBlocks.PORTAL_PINK;
        HEX_PORTAL_RAINBOW = HexPortalDecorBlocks.PORTAL_RAINBOW;
        HEX_PORTAL_FLAT_GREEN = HexPortalDecorBlocks.PORTAL_FLAT_GREEN;
        HEX_PORTAL_FLAT_YELLOW = HexPortalDecorBlocks.PORTAL_FLAT_YELLOW;
        HEX_PORTAL_FLAT_BLUE = HexPortalDecorBlocks.PORTAL_FLAT_BLUE;
        HEX_PORTAL_FLAT_PURPLE = HexPortalDecorBlocks.PORTAL_FLAT_PURPLE;
        HEX_PORTAL_FLAT_RED = HexPortalDecorBlocks.PORTAL_FLAT_RED;
        HEX_PORTAL_FLAT_ORANGE = HexPortalDecorBlocks.PORTAL_FLAT_ORANGE;
        HEX_PORTAL_FLAT_BLACK = HexPortalDecorBlocks.PORTAL_FLAT_BLACK;
        HEX_PORTAL_FLAT_PINK = HexPortalDecorBlocks.PORTAL_FLAT_PINK;
        HEX_PORTAL_FLAT_RAINBOW = HexPortalDecorBlocks.PORTAL_FLAT_RAINBOW;
        // Besides the material and glow blocks, this class also supplies the cursed diamond food
        // item copied at the end of the list.
        UselessMaterial2Blocks.registerBlocks();
        USELESS_IRON_2 = UselessMaterial2Blocks.IRON_2;
        USELESS_GOLD_2 = UselessMaterial2Blocks.GOLD_2;
        USELESS_DIAMOND_2 = UselessMaterial2Blocks.DIAMOND_2;
        USELESS_EMERALD_2 = UselessMaterial2Blocks.EMERALD_2;
        USELESS_GLOW_ICE = UselessMaterial2Blocks.GLOW_ICE;
        USELESS_GLOW_PACKED_ICE = UselessMaterial2Blocks.GLOW_PACKED_ICE;
        USELESS_GLOW_BLUE_GLASS = UselessMaterial2Blocks.GLOW_BLUE_GLASS;
        USELESS_GLOW_CYAN_GLASS = UselessMaterial2Blocks.GLOW_CYAN_GLASS;
        USELESS_GLOW_GREEN_GLASS = UselessMaterial2Blocks.GLOW_GREEN_GLASS;
        USELESS_GLOW_MAGENTA_GLASS = UselessMaterial2Blocks.GLOW_MAGENTA_GLASS;
        USELESS_GLOW_ORANGE_GLASS = UselessMaterial2Blocks.GLOW_ORANGE_GLASS;
        USELESS_GLOW_PINK_GLASS = UselessMaterial2Blocks.GLOW_PINK_GLASS;
        USELESS_GLOW_RED_GLASS = UselessMaterial2Blocks.GLOW_RED_GLASS;
        USELESS_GLOW_YELLOW_GLASS = UselessMaterial2Blocks.GLOW_YELLOW_GLASS;
        USELESS_CURSED_DIAMOND_FOOD = UselessMaterial2Blocks.CURSED_DIAMOND_FOOD;
        // Food items, then fluid containers, run after the fluid blocks and material blocks have
        // been registered above.
        LegacyFoodItems.registerItems();
        LegacyFluids.registerContainers();
        SHADOW_IGNITER = new ItemShadowIgniter(SHADOW_FIRE_BLOCK);
        GameRegistry.registerItem(SHADOW_IGNITER, "shadow_igniter");
        HEX_HAIR_SCISSORS = new ItemHexHairScissors();
        GameRegistry.registerItem(HEX_HAIR_SCISSORS, "hex_hair_scissors");
        DREAM_FRACTURE_POTION = new ItemDreamFracturePotion();
        GameRegistry.registerItem(DREAM_FRACTURE_POTION, "dream_fracture_potion");
        HAKI_SWORD_EXP_WISH = new ItemHakiSwordExpWish();
        GameRegistry.registerItem(HAKI_SWORD_EXP_WISH, "haki_sword_exp_wish");
        CURSED_BLADE = new ItemCursedBlade();
        GameRegistry.registerItem(CURSED_BLADE, "cursed_blade");
        BLACKBLAZE_KATANA = new ItemBlackblazeKatana();
        GameRegistry.registerItem(BLACKBLAZE_KATANA, "blackblaze_katana");
        PHOENIX_NODACHI = new ItemPhoenixNodachi();
        GameRegistry.registerItem(PHOENIX_NODACHI, "phoenix_nodachi");
        SPIRAL_GUARD_KATANA = new ItemSpiralGuardKatana();
        GameRegistry.registerItem(SPIRAL_GUARD_KATANA, "spiral_guard_katana");
        // The first argument repeats the registry name given to registerItem just after it, and
        // the two should stay equal. The tier number goes 1 to 4, the second number rises by 80
        // per tier (160, 240, 320, 400), and the last argument is a texture path.
        ENERGY_SCYTHE_STAGE1 = new ItemEnergyScythe("energy_scythe_stage1", 1, 160, "weapons/energy_scythe_stage1_inventory");
        GameRegistry.registerItem(ENERGY_SCYTHE_STAGE1, "energy_scythe_stage1");
        ENERGY_SCYTHE_STAGE2 = new ItemEnergyScythe("energy_scythe_stage2", 2, 240, "weapons/energy_scythe_stage2_inventory");
        GameRegistry.registerItem(ENERGY_SCYTHE_STAGE2, "energy_scythe_stage2");
        ENERGY_SCYTHE_STAGE3 = new ItemEnergyScythe("energy_scythe_stage3", 3, 320, "weapons/energy_scythe_stage3_inventory");
        GameRegistry.registerItem(ENERGY_SCYTHE_STAGE3, "energy_scythe_stage3");
        ENERGY_SCYTHE = new ItemEnergyScythe("energy_scythe", 4, 400, "weapons/energy_scythe_stage4_inventory");
        GameRegistry.registerItem(ENERGY_SCYTHE, "energy_scythe");
        // One roller object is registered on both the Forge bus and the FML bus, because a handler
        // only receives events posted on a bus it has joined, and the two buses carry different
        // events.
        HexOrbRoller roller = new HexOrbRoller(GEM_ICONS);
        MinecraftForge.EVENT_BUS.register(roller);
        FMLCommonHandler.instance().bus().register(roller);
        // The sweep handler joins only the Forge bus, so it sees nothing posted only on the FML
        // bus.
        SweepEnchantmentCombatHandler sweepEnchant = new SweepEnchantmentCombatHandler();
        MinecraftForge.EVENT_BUS.register(sweepEnchant);
        // Like the roller, the wish reward handler is registered on both buses.
        DragonWishRewardHandler wishRewards = new DragonWishRewardHandler();
        MinecraftForge.EVENT_BUS.register(wishRewards);
        FMLCommonHandler.instance().bus().register(wishRewards);
        // Called last, after every block, item and handler above exists, so side-specific code can
        // refer to them.
        proxy.preInit();
    }

    /**
     * Runs after preInit, so every item referenced in the recipes below is already set.
     */
    @Mod.EventHandler
    public void init(FMLInitializationEvent e) {
        proxy.init();
        // These registrars receive or use the items built in preInit; loot and trades get the gem
        // item directly.
        HexOrbUpgradeRecipes.register();
        HexLootOrbLoot.register(GEM_ICONS);
        HexVillagerTrades.register(GEM_ICONS);
        HexPortalDecorBlocks.registerRecipes();
        UselessMaterial2Blocks.registerRecipes();
        LegacyFoodItems.registerRecipes();
        LegacyFoodItems.registerStructureLoot();
        // A shaped recipe gives its grid rows as strings, then pairs of a character and its
        // ingredient; spaces are empty slots. Damage 32767 is Forge's wildcard, so that ingredient
        // matches any damage value of the block.
        GameRegistry.addRecipe(new ItemStack(HEX_HAIR_SCISSORS), new Object[] {
                "DW", "SD",
                Character.valueOf('D'), Items.field_151045_i,
                Character.valueOf('W'), new ItemStack(Blocks.field_150344_f, 1, 32767),
                Character.valueOf('S'), Items.field_151097_aZ
        });
        // Shapeless, so the four ingredients work in any slot order; it yields three potions and
        // takes the gem item only at damage 39.
        GameRegistry.addShapelessRecipe(new ItemStack(DREAM_FRACTURE_POTION, 3), new Object[] {
                Items.field_151069_bo, Items.field_151079_bi, Items.field_151071_bq, new ItemStack(GEM_ICONS, 1, 39)
        });
        // The three rows place the ingredients on a diagonal from bottom-left to top-right, with
        // empty slots elsewhere.
        GameRegistry.addRecipe(new ItemStack(CURSED_BLADE), new Object[] {
                "  O", " D ", "S  ",
                Character.valueOf('O'), Blocks.field_150343_Z,
                Character.valueOf('D'), Items.field_151048_u,
                Character.valueOf('S'), Items.field_151156_bN
        });
        GameRegistry.addRecipe(new ItemStack(PHOENIX_NODACHI), new Object[] {
                "  B", " D ", "G  ",
                Character.valueOf('B'), Items.field_151072_bj,
                Character.valueOf('D'), Items.field_151048_u,
                Character.valueOf('G'), Items.field_151043_k
        });
        GameRegistry.addRecipe(new ItemStack(BLACKBLAZE_KATANA), new Object[] {
                " BN", " O ", "S  ",
                Character.valueOf('B'), Items.field_151072_bj,
                Character.valueOf('N'), Items.field_151156_bN,
                Character.valueOf('O'), Blocks.field_150343_Z,
                Character.valueOf('S'), Items.field_151048_u
        });
        GameRegistry.addRecipe(new ItemStack(SPIRAL_GUARD_KATANA), new Object[] {
                "  E", " S ", "G  ",
                Character.valueOf('E'), Items.field_151061_bv,
                Character.valueOf('S'), Items.field_151048_u,
                Character.valueOf('G'), Items.field_151043_k
        });
        // Here the gem item accepts any damage value through the wildcard; each later tier's
        // recipe puts the previous tier's scythe in the center.
        GameRegistry.addRecipe(new ItemStack(ENERGY_SCYTHE_STAGE1), new Object[] {
                " OE", " S ", "Q  ",
                Character.valueOf('O'), new ItemStack(GEM_ICONS, 1, 32767),
                Character.valueOf('E'), Items.field_151061_bv,
                Character.valueOf('S'), Items.field_151048_u,
                Character.valueOf('Q'), Items.field_151128_bU
        });
        // The center ingredient is the stage-one scythe item itself, so a stage-two scythe can
        // only be made from a stage-one one.
        GameRegistry.addRecipe(new ItemStack(ENERGY_SCYTHE_STAGE2), new Object[] {
                " OG", " S ", "N  ",
                Character.valueOf('O'), new ItemStack(GEM_ICONS, 1, 32767),
                Character.valueOf('G'), Items.field_151073_bk,
                Character.valueOf('S'), ENERGY_SCYTHE_STAGE1,
                Character.valueOf('N'), Items.field_151156_bN
        });
        GameRegistry.addRecipe(new ItemStack(ENERGY_SCYTHE_STAGE3), new Object[] {
                " OP", " S ", "E  ",
                Character.valueOf('O'), new ItemStack(GEM_ICONS, 1, 32767),
                Character.valueOf('P'), Items.field_151079_bi,
                Character.valueOf('S'), ENERGY_SCYTHE_STAGE2,
                Character.valueOf('E'), Items.field_151166_bC
        });
        GameRegistry.addRecipe(new ItemStack(ENERGY_SCYTHE), new Object[] {
                " ON", " S ", "E  ",
                Character.valueOf('O'), new ItemStack(GEM_ICONS, 1, 32767),
                Character.valueOf('N'), Items.field_151156_bN,
                Character.valueOf('S'), ENERGY_SCYTHE_STAGE3,
                Character.valueOf('E'), Items.field_151061_bv
        });
        // A second recipe for the cursed blade that adds the gem at damage 34 in the top middle;
        // the earlier recipe stays valid, and the grid's layout decides which one matches.
        GameRegistry.addRecipe(new ItemStack(CURSED_BLADE), new Object[] {
                " CO", " D ", "S  ",
                Character.valueOf('C'), new ItemStack(GEM_ICONS, 1, 34),
                Character.valueOf('O'), Blocks.field_150343_Z,
                Character.valueOf('D'), Items.field_151048_u,
                Character.valueOf('S'), Items.field_151156_bN
        });
        // Alternate phoenix nodachi recipe, with the gem at damage 34 in the top middle slot.
        GameRegistry.addRecipe(new ItemStack(PHOENIX_NODACHI), new Object[] {
                " CB", " D ", "G  ",
                Character.valueOf('C'), new ItemStack(GEM_ICONS, 1, 34),
                Character.valueOf('B'), Items.field_151072_bj,
                Character.valueOf('D'), Items.field_151048_u,
                Character.valueOf('G'), Items.field_151043_k
        });
        // Alternate spiral guard katana recipe, with the gem at damage 34 in the top middle slot.
        GameRegistry.addRecipe(new ItemStack(SPIRAL_GUARD_KATANA), new Object[] {
                " CE", " S ", "G  ",
                Character.valueOf('C'), new ItemStack(GEM_ICONS, 1, 34),
                Character.valueOf('E'), Items.field_151061_bv,
                Character.valueOf('S'), Items.field_151048_u,
                Character.valueOf('G'), Items.field_151043_k
        });
    }

    /**
     * Last loading phase: runs after every mod's init, with the proxy's hook called before the
     * integration check.
     */
    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent e) {
        proxy.postInit();
        // Also called from serverStarting, so this can run more than once per game session and
        // needs to tolerate repeated calls.
        DbcHakiWishIntegration.ensureRegistered();
    }

    /**
     * Runs each time a server starts, including every integrated server on a client, so fresh
     * command objects are built for each server.
     */
    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent e) {
        // Called again here so the integration is in place on the server that is starting, even
        // though postInit already made the same call.
        DbcHakiWishIntegration.ensureRegistered();
        e.registerServerCommand(new RarityLoreCommand());
        e.registerServerCommand(new SetDamageCommand());
        e.registerServerCommand(new BeamTestCommand());
        e.registerServerCommand(new HexHelpCommand());
        e.registerServerCommand(new LorePagesCommand());
        e.registerServerCommand(new HexSocketCommand());
        e.registerServerCommand(new CommandHexStats());
        e.registerServerCommand(new CommandHexScale());
        e.registerServerCommand(new CommandVoidSphere());
        e.registerServerCommand(new CommandDragonFist());
        e.registerServerCommand(new CommandOvercharge());
        // One command class serves two commands: the first argument is the command name, the
        // second the game mode it sets, and the third a label with a section-sign colour code.
        e.registerServerCommand(new CommandQuickGamemode("c", WorldSettings.GameType.CREATIVE, "§bCreative"));
        e.registerServerCommand(new CommandQuickGamemode("s", WorldSettings.GameType.SURVIVAL, "§eSurvival"));
        e.registerServerCommand(new CommandHexBlast());
        e.registerServerCommand(new CommandHexHub());
        e.registerServerCommand(new CommandHexHubServer());
        e.registerServerCommand(new CommandHexLootOrb());
        e.registerServerCommand(new CommandHexMaster());
        e.registerServerCommand(new CommandScanHealth());
        e.registerServerCommand(new CommandDBCBody());
        e.registerServerCommand(new CommandHeldGlint());
        e.registerServerCommand(new CommandBlackCoffin());
        e.registerServerCommand(new CommandHexHair());
        e.registerServerCommand(new CommandHexHaki());
        e.registerServerCommand(new CommandHexTail());
        e.registerServerCommand(new CommandHexTech());
        e.registerServerCommand(new CommandHexRace());
        e.registerServerCommand(new CommandHexData());
        e.registerServerCommand(new CommandHexBlockScan());
        e.registerServerCommand(new CommandHexBlockReplace());
        // Written with its full package name because this class is not among the imports above.
        e.registerServerCommand(new com.example.examplemod.server.HexStyleCommand());
        // A fixed string, not built from the commands registered above, so adding or renaming a
        // command means editing this text by hand.
        System.out.println("[HexColorText] Commands registered: /rarity, /setdamage, /dragon, /dragonloot, /hexhelp, /lorepages, /hexsocket, /hexhub, /hexhubserver, /hexmaster, /hexstats, /hexscale, /heldglint, /blackcoffin, /hexhair, /hexhaki, /hextail, /hexrace, /hexdata, /hexblocks, /hexblockscan, /hexblockreplace, /hexstyle, /hado90, /kurohitsugi, /bc, /dragonfist, /overcharge, /c, /s");
    }
}
