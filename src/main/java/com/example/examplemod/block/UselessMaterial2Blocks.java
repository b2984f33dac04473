/*
 * Creates one food item and a set of blocks, and registers each of them with the game registry. It
 * then adds crafting recipes for them, plus a fuel handler that gives burn times to the wood-style
 * blocks. registerBlocks builds each object, stores it in a public static field and registers it
 * under a string id. registerRecipes later reads those same fields as recipe outputs and inputs,
 * so it must run after registerBlocks. Private helpers wrap the repeated constructor-plus-register
 * and recipe patterns, and a static flag keeps the fuel handler from being added more than once.
 */
package com.example.examplemod.block;

import com.example.examplemod.item.ItemUselessDiamondFood;

import cpw.mods.fml.common.IFuelHandler;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Static holder only: every field stays null until registerBlocks assigns it, so any code that
 * reads these fields earlier sees null.
 */
public final class UselessMaterial2Blocks {

    /**
     * Set by registerBlocks and read by registerRecipes as the output of a nine-block recipe.
     */
    public static Block IRON_2;
    public static Block GOLD_2;
    public static Block DIAMOND_2;
    public static Block EMERALD_2;
    public static Block GLOW_ICE;
    public static Block GLOW_PACKED_ICE;
    public static Block GLOW_BLUE_GLASS;
    public static Block GLOW_CYAN_GLASS;
    public static Block GLOW_GREEN_GLASS;
    public static Block GLOW_MAGENTA_GLASS;
    public static Block GLOW_ORANGE_GLASS;
    public static Block GLOW_PINK_GLASS;
    public static Block GLOW_RED_GLASS;
    public static Block GLOW_YELLOW_GLASS;
    /**
     * The only Item in this class rather than a Block, so it is registered with registerItem
     * instead of registerBlock.
     */
    public static Item CURSED_DIAMOND_FOOD;
    /**
     * Assigned before EMERALD_LOG, which receives this block as its reward argument.
     */
    public static Block DIAMOND_LOG;
    public static Block DIAMOND_WOOD;
    public static Block BLUEBERRY_LOG;
    public static Block BLUEBERRY_WOOD;
    public static Block RED_LOG;
    public static Block RED_WOOD;
    public static Block YELLOW_LOG;
    public static Block YELLOW_WOOD;
    public static Block PURPLE_LOG;
    public static Block PURPLE_WOOD;
    public static Block GRAPE_LOG;
    public static Block EMERALD_LOG;
    public static Block EMERALD_WOOD;
    public static Block MAGENTA_LOG;
    public static Block MAGENTA_WOOD;
    public static Block ORANGE_LOG;
    public static Block ORANGE_WOOD;
    public static Block PINK_LOG;
    public static Block PINK_WOOD;
    public static Block GRAY_LOG;
    public static Block GRAY_WOOD;
    public static Block DARKNESS_LOG;
    public static Block GRAYSCALE_WOOD;
    public static Block BLACK_WHITE_LOG;
    public static Block BLACK_WHITE_WOOD;
    public static Block NO_BLOCK;
    public static Block PINK_PLASTIC;
    public static Block PLASTIC_GARBAGE;
    /**
     * Guards registerFuel so that repeated registerRecipes calls add only one fuel handler.
     * Nothing ever resets it.
     */
    private static boolean fuelRegistered;

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private UselessMaterial2Blocks() {
    }

    /**
     * Builds every block and the food item and registers each under its id. Order matters in two
     * places: one registration uses an earlier field (DIAMOND_LOG before EMERALD_LOG), and the
     * closing tweaks need all fields already filled.
     */
    public static void registerBlocks() {
        // The last argument is null here. Of the four metal-style blocks, only DIAMOND_2 passes a
        // block in that position.
        IRON_2 = new BlockUselessMaterial2(
                "iron_2",
                "iron_2",
                2.0F,
                10.0F,
                2.0F,
                250,
                Block.field_149769_e,
                0,
                null);
        // Registered with the default item form, whereas the coloured wood blocks pass
        // ItemBlockUselessPorted.class.
        GameRegistry.registerBlock(IRON_2, "iron_2");

        GOLD_2 = new BlockUselessMaterial2(
                "gold_2",
                "gold_2",
                8.0F,
                50.0F,
                1.0F,
                255,
                Block.field_149777_j,
                1,
                null);
        GameRegistry.registerBlock(GOLD_2, "gold_2");

        // Unlike the other three metal-style blocks, this one passes Blocks.field_150484_ah as its
        // final argument and the value 2 just before it.
        DIAMOND_2 = new BlockUselessMaterial2(
                "diamond_2",
                "diamond_2",
                5.0F,
                10.0F,
                2.0F,
                255,
                Block.field_149769_e,
                2,
                Blocks.field_150484_ah);
        GameRegistry.registerBlock(DIAMOND_2, "diamond_2");

        EMERALD_2 = new BlockUselessMaterial2(
                "emerald_2",
                "emerald_2",
                4.0F,
                10.0F,
                1.0F,
                255,
                Block.field_149769_e,
                1,
                null);
        GameRegistry.registerBlock(EMERALD_2, "emerald_2");

        // The second argument is a "minecraft:"-prefixed name, whereas the metal and glass blocks
        // repeat their own id there.
        GLOW_ICE = new BlockUselessGlowIce(
                "glow_ice",
                "minecraft:ice",
                2.0F,
                10.0F,
                1.0F,
                0,
                false);
        GameRegistry.registerBlock(GLOW_ICE, "glow_ice");

        // Matches GLOW_ICE except for the second argument and a fourth argument of 30.0 instead of
        // 10.0.
        GLOW_PACKED_ICE = new BlockUselessGlowIce(
                "glow_packed_ice",
                "minecraft:ice_packed",
                2.0F,
                30.0F,
                1.0F,
                0,
                false);
        GameRegistry.registerBlock(GLOW_PACKED_ICE, "glow_packed_ice");

        // All eight glass blocks pass 10.0 as resistance and use the same string for id and
        // texture name; every other constructor value is fixed inside registerGlowGlass.
        GLOW_BLUE_GLASS = registerGlowGlass("glow_blue_glass", "glow_blue_glass", 10.0F);
        GLOW_CYAN_GLASS = registerGlowGlass("glow_cyan_glass", "glow_cyan_glass", 10.0F);
        GLOW_GREEN_GLASS = registerGlowGlass("glow_green_glass", "glow_green_glass", 10.0F);
        GLOW_MAGENTA_GLASS = registerGlowGlass("glow_magenta_glass", "glow_magenta_glass", 10.0F);
        GLOW_ORANGE_GLASS = registerGlowGlass("glow_orange_glass", "glow_orange_glass", 10.0F);
        GLOW_PINK_GLASS = registerGlowGlass("glow_pink_glass", "glow_pink_glass", 10.0F);
        GLOW_RED_GLASS = registerGlowGlass("glow_red_glass", "glow_red_glass", 10.0F);
        GLOW_YELLOW_GLASS = registerGlowGlass("glow_yellow_glass", "glow_yellow_glass", 10.0F);

        // The constructor takes no arguments, so all of this item's settings come from
        // ItemUselessDiamondFood itself.
        CURSED_DIAMOND_FOOD = new ItemUselessDiamondFood();
        GameRegistry.registerItem(CURSED_DIAMOND_FOOD, "cursed_diamond_food");

        // After the two textures the arguments are hardness, resistance, lightLevel, lightOpacity
        // and an optional passThrough. Log blocks pass distinct top and side textures, while wood
        // blocks pass one texture for both.
        DIAMOND_LOG = registerColoredWood("diamond_log", "colored_wood/diamond_log_top", "colored_wood/diamond_log_side",
                4.0F, 10.0F, 0.0F, 255);
        DIAMOND_WOOD = registerColoredWood("diamond_wood", "colored_wood/diamond_wood", "colored_wood/diamond_wood",
                5.0F, 10.0F, 4.0F, 255);
        // A trailing true selects the overload that forwards passThrough. Calls without it use the
        // constructor that takes no such flag.
        BLUEBERRY_LOG = registerColoredWood("blueberry_log", "colored_wood/blueberry_log_top", "colored_wood/blueberry_log_side",
                2.0F, 10.0F, 0.0F, 195, true);
        BLUEBERRY_WOOD = registerColoredWood("blueberry_wood", "colored_wood/blueberry_wood", "colored_wood/blueberry_wood",
                2.0F, 10.0F, 0.7F, 200);
        RED_LOG = registerColoredWood("red_log", "colored_wood/red_log_top", "colored_wood/red_log_side",
                2.0F, 10.0F, 1.0F, 90, true);
        RED_WOOD = registerColoredWood("red_wood", "colored_wood/red_wood", "colored_wood/red_wood",
                2.0F, 10.0F, 0.292F, 236);
        YELLOW_LOG = registerColoredWood("yellow_log", "colored_wood/yellow_log_top", "colored_wood/yellow_log_side",
                2.0F, 10.0F, 0.0F, 203);
        YELLOW_WOOD = registerColoredWood("yellow_wood", "colored_wood/yellow_wood", "colored_wood/yellow_wood",
                2.0F, 10.0F, 0.3F, 160);
        PURPLE_LOG = registerColoredWood("purple_log", "colored_wood/purple_log_top", "colored_wood/purple_log_side",
                2.0F, 10.0F, 0.0F, 110);
        PURPLE_WOOD = registerColoredWood("purple_wood", "colored_wood/purple_wood", "colored_wood/purple_wood",
                2.0F, 10.0F, 0.4F, 160);
        GRAPE_LOG = registerColoredWood("grape_log", "colored_wood/grape_log_top", "colored_wood/grape_log_side",
                2.0F, 10.0F, 0.3F, 160);
        // The reward helper passes DIAMOND_LOG with count 1, so this line relies on DIAMOND_LOG
        // being assigned above. Moved earlier, it would pass null.
        EMERALD_LOG = registerColoredWoodWithReward("emerald_log", "colored_wood/emerald_log_top",
                "colored_wood/emerald_log_side", 9.0F, 10.0F, 0.0F, 120, DIAMOND_LOG, 1);
        // The potion helper forwards potionId 1, duration 200 and amplifier 5 to the block, with
        // passThrough fixed to false.
        EMERALD_WOOD = registerColoredWoodWithPotion("emerald_wood", "colored_wood/emerald_wood",
                "colored_wood/emerald_wood", 9.0F, 10.0F, 0.299F, 255, 1, 200, 5);
        MAGENTA_LOG = registerColoredWood("magenta_log", "colored_wood/magenta_log_top", "colored_wood/magenta_log_side",
                2.0F, 10.0F, 0.0F, 238);
        MAGENTA_WOOD = registerColoredWood("magenta_wood", "colored_wood/magenta_wood", "colored_wood/magenta_wood",
                2.0F, 10.0F, 0.2F, 221);
        ORANGE_LOG = registerColoredWood("orange_log", "colored_wood/orange_log_top", "colored_wood/orange_log_side",
                3.0F, 10.0F, 0.6F, 255);
        ORANGE_WOOD = registerColoredWood("orange_wood", "colored_wood/orange_wood", "colored_wood/orange_wood",
                2.0F, 10.0F, 0.3F, 180);
        PINK_LOG = registerColoredWood("pink_log", "colored_wood/pink_log_top", "colored_wood/pink_log_side",
                2.0F, 10.0F, 0.0F, 180);
        PINK_WOOD = registerColoredWood("pink_wood", "colored_wood/pink_wood", "colored_wood/pink_wood",
                2.0F, 10.0F, 0.4F, 160);
        // The gray and black-white blocks use light levels of 8.0 and 9.0, and also get a drop
        // count of 2 at the end of this method.
        GRAY_LOG = registerColoredWood("gray_log", "colored_wood/gray_log_top", "colored_wood/gray_log_side",
                2.0F, 10.0F, 8.0F, 180, true);
        GRAY_WOOD = registerColoredWood("gray_wood", "colored_wood/gray_wood", "colored_wood/gray_wood",
                2.0F, 10.0F, 9.0F, 180, true);
        DARKNESS_LOG = registerColoredWood("darkness_log", "colored_wood/darkness_log_top", "colored_wood/darkness_log_side",
                4.0F, 10.0F, 8.0F, 255, true);
        GRAYSCALE_WOOD = registerColoredWood("grayscale_wood", "colored_wood/grayscale_wood", "colored_wood/grayscale_wood",
                2.0F, 10.0F, 9.0F, 255, true);
        BLACK_WHITE_LOG = registerColoredWood("black_white_log", "colored_wood/black_white_log_top",
                "colored_wood/black_white_log_side", 2.0F, 10.0F, 8.0F, 180, true);
        BLACK_WHITE_WOOD = registerColoredWood("black_white_wood", "colored_wood/black_white_wood",
                "colored_wood/black_white_wood", 2.0F, 10.0F, 9.0F, 180, true);
        // The only block built with the final flag of the fourteen-argument constructor set. It
        // also passes passThrough true and potion values 10, 360 and 3.
        NO_BLOCK = registerColoredWoodWithPotionAndRemove("no_block", "colored_wood/no", "colored_wood/no",
                2.0F, 10.0F, 0.2F, 180, true, 10, 360, 3);
        PINK_PLASTIC = registerColoredWood("pink_plastic", "colored_wood/pink_plastic", "colored_wood/pink_plastic",
                2.0F, 10.0F, 0.0F, 180);
        PLASTIC_GARBAGE = registerColoredWood("plastic_garbage", "colored_wood/plastic_garbage_top",
                "colored_wood/plastic_garbage_side", 2.0F, 10.0F, 0.2F, 180);

        // Runs after all registrations because these helpers act on the fields just set.
        // hideFromLegacyTab skips a null block.
        hideFromLegacyTab(PURPLE_LOG);
        hideFromLegacyTab(PURPLE_WOOD);
        hideFromLegacyTab(DARKNESS_LOG);
        hideFromLegacyTab(GRAYSCALE_WOOD);
        // setDropCount only acts on BlockUselessColoredWood instances, and all four of these
        // blocks are built as one.
        setDropCount(GRAY_LOG, 2);
        setDropCount(GRAY_WOOD, 2);
        setDropCount(BLACK_WHITE_LOG, 2);
        setDropCount(BLACK_WHITE_WOOD, 2);
    }

    /**
     * Shared builder for the glow glass blocks: only id, texture and resistance vary, and the
     * values 2.0, 1.0 and 0 around them are fixed.
     */
    private static Block registerGlowGlass(String id, String textureName, float resistance) {
        Block block = new BlockUselessGlowGlass(id, textureName, 2.0F, resistance, 1.0F, 0);
        GameRegistry.registerBlock(block, id);
        return block;
    }

    /**
     * Basic coloured wood builder. It uses the seven-argument BlockUselessColoredWood constructor
     * and registers with ItemBlockUselessPorted as the item class.
     */
    private static Block registerColoredWood(
            String id,
            String topTexture,
            String sideTexture,
            float hardness,
            float resistance,
            float lightLevel,
            int lightOpacity) {
        Block block = new BlockUselessColoredWood(
                id,
                topTexture,
                sideTexture,
                hardness,
                resistance,
                lightLevel,
                lightOpacity);
        // Passing ItemBlockUselessPorted.class makes the registry build the block's item from that
        // class rather than the default one.
        GameRegistry.registerBlock(block, ItemBlockUselessPorted.class, id);
        return block;
    }

    /**
     * Same as the seven-argument overload but forwards passThrough, which selects the
     * eight-argument constructor.
     */
    private static Block registerColoredWood(
            String id,
            String topTexture,
            String sideTexture,
            float hardness,
            float resistance,
            float lightLevel,
            int lightOpacity,
            boolean passThrough) {
        Block block = new BlockUselessColoredWood(
                id,
                topTexture,
                sideTexture,
                hardness,
                resistance,
                lightLevel,
                lightOpacity,
                passThrough);
        GameRegistry.registerBlock(block, ItemBlockUselessPorted.class, id);
        return block;
    }

    /**
     * Builds a block that carries potion values. passThrough is fixed to false, so EMERALD_WOOD,
     * its only caller, never gets pass-through.
     */
    private static Block registerColoredWoodWithPotion(
            String id,
            String topTexture,
            String sideTexture,
            float hardness,
            float resistance,
            float lightLevel,
            int lightOpacity,
            int potionId,
            int potionDuration,
            int potionAmplifier) {
        Block block = new BlockUselessColoredWood(
                id,
                topTexture,
                sideTexture,
                hardness,
                resistance,
                lightLevel,
                lightOpacity,
                false,
                potionId,
                potionDuration,
                potionAmplifier);
        GameRegistry.registerBlock(block, ItemBlockUselessPorted.class, id);
        return block;
    }

    /**
     * Calls the fourteen-argument constructor with a null reward block, a reward count of 0 and a
     * final true. NO_BLOCK is its only caller.
     */
    private static Block registerColoredWoodWithPotionAndRemove(
            String id,
            String topTexture,
            String sideTexture,
            float hardness,
            float resistance,
            float lightLevel,
            int lightOpacity,
            boolean passThrough,
            int potionId,
            int potionDuration,
            int potionAmplifier) {
        Block block = new BlockUselessColoredWood(
                id,
                topTexture,
                sideTexture,
                hardness,
                resistance,
                lightLevel,
                lightOpacity,
                passThrough,
                potionId,
                potionDuration,
                potionAmplifier,
                null,
                0,
                true);
        GameRegistry.registerBlock(block, ItemBlockUselessPorted.class, id);
        return block;
    }

    /**
     * Calls the thirteen-argument constructor with passThrough false and potion arguments -1, 0
     * and 0, so only the reward block and count vary between callers.
     */
    private static Block registerColoredWoodWithReward(
            String id,
            String topTexture,
            String sideTexture,
            float hardness,
            float resistance,
            float lightLevel,
            int lightOpacity,
            Block rewardBlock,
            int rewardCount) {
        Block block = new BlockUselessColoredWood(
                id,
                topTexture,
                sideTexture,
                hardness,
                resistance,
                lightLevel,
                lightOpacity,
                false,
                -1,
                0,
                0,
                rewardBlock,
                rewardCount);
        GameRegistry.registerBlock(block, ItemBlockUselessPorted.class, id);
        return block;
    }

    /**
     * Calls func_149647_a with null on the block. A null block is ignored, so an unset field does
     * not throw.
     */
    private static void hideFromLegacyTab(Block block) {
        if (block != null) {
            block.func_149647_a(null);
        }
    }

    /**
     * The instanceof test is also false for null, so a null block or a block of another class is
     * skipped silently.
     */
    private static void setDropCount(Block block, int count) {
        if (block instanceof BlockUselessColoredWood) {
            ((BlockUselessColoredWood) block).setUselessDropCount(count);
        }
    }

    /**
     * Adds shaped crafting recipes for the objects above and then registers the fuel handler.
     * Every recipe reads the static fields, so registerBlocks must have run first.
     */
    public static void registerRecipes() {
        // Nine Blocks.field_150339_S filling the 3x3 grid give one IRON_2. Each recipe array lists
        // the pattern rows first, then character and ingredient pairs.
        GameRegistry.addRecipe(new ItemStack(IRON_2, 1), new Object[] {
                "III", "III", "III", Character.valueOf('I'), Blocks.field_150339_S
        });
        GameRegistry.addRecipe(new ItemStack(GOLD_2, 1), new Object[] {
                "GGG", "GGG", "GGG", Character.valueOf('G'), Blocks.field_150340_R
        });
        // Same nine-block shape as the other metal-style recipes, but it yields 2 instead of 1.
        GameRegistry.addRecipe(new ItemStack(DIAMOND_2, 2), new Object[] {
                "DDD", "DDD", "DDD", Character.valueOf('D'), Blocks.field_150484_ah
        });
        GameRegistry.addRecipe(new ItemStack(EMERALD_2, 1), new Object[] {
                "EEE", "EEE", "EEE", Character.valueOf('E'), Blocks.field_150475_bE
        });
        // Eight Blocks.field_150432_aD around one Items.field_151114_aO give eight GLOW_ICE.
        GameRegistry.addRecipe(new ItemStack(GLOW_ICE, 8), new Object[] {
                "III", "IGI", "III", Character.valueOf('I'), Blocks.field_150432_aD, Character.valueOf('G'), Items.field_151114_aO
        });
        // Four GLOW_ICE in a 2x2 square give one GLOW_PACKED_ICE; the small pattern fits anywhere
        // in the grid.
        GameRegistry.addRecipe(new ItemStack(GLOW_PACKED_ICE, 1), new Object[] {
                "II", "II", Character.valueOf('I'), GLOW_ICE
        });
        // A second way to make GLOW_PACKED_ICE: eight Blocks.field_150403_cj around one
        // Items.field_151114_aO give four.
        GameRegistry.addRecipe(new ItemStack(GLOW_PACKED_ICE, 4), new Object[] {
                "PPP", "PGP", "PPP", Character.valueOf('P'), Blocks.field_150403_cj, Character.valueOf('G'), Items.field_151114_aO
        });
        // The number is the damage value of the glass ingredient. For example, GLOW_BLUE_GLASS
        // asks for Blocks.field_150399_cn with damage 11.
        addGlowGlassRecipe(GLOW_BLUE_GLASS, 11);
        addGlowGlassRecipe(GLOW_CYAN_GLASS, 9);
        addGlowGlassRecipe(GLOW_GREEN_GLASS, 13);
        addGlowGlassRecipe(GLOW_MAGENTA_GLASS, 2);
        addGlowGlassRecipe(GLOW_ORANGE_GLASS, 1);
        addGlowGlassRecipe(GLOW_PINK_GLASS, 6);
        addGlowGlassRecipe(GLOW_RED_GLASS, 14);
        addGlowGlassRecipe(GLOW_YELLOW_GLASS, 4);
        GameRegistry.addRecipe(new ItemStack(CURSED_DIAMOND_FOOD, 1), new Object[] {
                "DDD", "DAD", "DDD", Character.valueOf('D'), Blocks.field_150484_ah, Character.valueOf('A'), Items.field_151153_ao
        });
        // The log ingredient carries damage 32767 in its ItemStack, as do the log and
        // Blocks.field_150344_f inputs further down.
        GameRegistry.addRecipe(new ItemStack(DIAMOND_LOG, 2), new Object[] {
                "DDD", "DLD", "DDD", Character.valueOf('D'), Blocks.field_150484_ah, Character.valueOf('L'), new ItemStack(Blocks.field_150364_r, 1, 32767)
        });
        // Comes after DIAMOND_LOG's own recipe: one DIAMOND_LOG yields four DIAMOND_WOOD.
        addColoredWoodRecipe(DIAMOND_WOOD, DIAMOND_LOG, 4);
        // The second number is the dye damage and the third is the output count. Here eight
        // Blocks.field_150364_r around one Items.field_151100_aR with damage 4 give eight
        // BLUEBERRY_LOG.
        addColoredLogRecipe(BLUEBERRY_LOG, 4, 8);
        addColoredLogRecipe(RED_LOG, 1, 8);
        addColoredLogRecipe(YELLOW_LOG, 11, 8);
        addColoredLogRecipe(GRAPE_LOG, 5, 8);
        addColoredLogRecipe(EMERALD_LOG, 2, 8);
        addColoredLogRecipe(MAGENTA_LOG, 13, 8);
        addColoredLogRecipe(ORANGE_LOG, 14, 8);
        addColoredLogRecipe(PINK_LOG, 9, 8);
        addColoredLogRecipe(GRAY_LOG, 8, 8);
        // The black-white log needs two dyes, so it has its own recipe method instead of using
        // addColoredLogRecipe.
        addBlackWhiteLogRecipe();
        addColoredWoodRecipe(BLUEBERRY_WOOD, BLUEBERRY_LOG, 4);
        addColoredWoodRecipe(RED_WOOD, RED_LOG, 4);
        addColoredWoodRecipe(YELLOW_WOOD, YELLOW_LOG, 4);
        addColoredWoodRecipe(EMERALD_WOOD, EMERALD_LOG, 4);
        addColoredWoodRecipe(MAGENTA_WOOD, MAGENTA_LOG, 4);
        addColoredWoodRecipe(ORANGE_WOOD, ORANGE_LOG, 4);
        addColoredWoodRecipe(PINK_WOOD, PINK_LOG, 4);
        addColoredWoodRecipe(GRAY_WOOD, GRAY_LOG, 4);
        addColoredWoodRecipe(BLACK_WHITE_WOOD, BLACK_WHITE_LOG, 4);
        // NO_BLOCK uses Blocks.field_150344_f in the same two-dye layout as the black-white log.
        addNoBlockRecipe();
        // addColoredPlankRecipe swaps the log input for Blocks.field_150344_f. Here dye damage 9
        // gives eight PINK_PLASTIC.
        addColoredPlankRecipe(PINK_PLASTIC, 9, 8);
        addColoredPlankRecipe(PLASTIC_GARBAGE, 11, 8);
        // Last step; the fuelRegistered flag makes any later call here a no-op.
        registerFuel();
    }

    /**
     * Eight glass stacks of the given damage surround one Items.field_151114_aO to give eight
     * result blocks.
     */
    private static void addGlowGlassRecipe(Block result, int stainedGlassMeta) {
        GameRegistry.addRecipe(new ItemStack(result, 8), new Object[] {
                "GGG", "GDG", "GGG", Character.valueOf('G'), new ItemStack(Blocks.field_150399_cn, 1, stainedGlassMeta), Character.valueOf('D'), Items.field_151114_aO
        });
    }

    /**
     * Eight Blocks.field_150364_r stacks surround one Items.field_151100_aR of damage dyeMeta;
     * amount sets the output count.
     */
    private static void addColoredLogRecipe(Block result, int dyeMeta, int amount) {
        GameRegistry.addRecipe(new ItemStack(result, amount), new Object[] {
                "LLL", "LDL", "LLL", Character.valueOf('L'), new ItemStack(Blocks.field_150364_r, 1, 32767), Character.valueOf('D'), new ItemStack(Items.field_151100_aR, 1, dyeMeta)
        });
    }

    /**
     * Same ring layout as addColoredLogRecipe, with Blocks.field_150344_f in place of the log
     * block.
     */
    private static void addColoredPlankRecipe(Block result, int dyeMeta, int amount) {
        GameRegistry.addRecipe(new ItemStack(result, amount), new Object[] {
                "PPP", "PDP", "PPP", Character.valueOf('P'), new ItemStack(Blocks.field_150344_f, 1, 32767), Character.valueOf('D'), new ItemStack(Items.field_151100_aR, 1, dyeMeta)
        });
    }

    /**
     * The middle row "BWL" puts the damage-0 dye on the left, the damage-15 dye in the centre and
     * a log on the right. Seven logs plus the two dyes give eight BLACK_WHITE_LOG.
     */
    private static void addBlackWhiteLogRecipe() {
        GameRegistry.addRecipe(new ItemStack(BLACK_WHITE_LOG, 8), new Object[] {
                "LLL", "BWL", "LLL",
                Character.valueOf('L'), new ItemStack(Blocks.field_150364_r, 1, 32767),
                Character.valueOf('B'), new ItemStack(Items.field_151100_aR, 1, 0),
                Character.valueOf('W'), new ItemStack(Items.field_151100_aR, 1, 15)
        });
    }

    /**
     * Same layout as addBlackWhiteLogRecipe, but seven Blocks.field_150344_f plus the two dyes
     * give eight NO_BLOCK.
     */
    private static void addNoBlockRecipe() {
        GameRegistry.addRecipe(new ItemStack(NO_BLOCK, 8), new Object[] {
                "PPP", "BWP", "PPP",
                Character.valueOf('P'), new ItemStack(Blocks.field_150344_f, 1, 32767),
                Character.valueOf('B'), new ItemStack(Items.field_151100_aR, 1, 0),
                Character.valueOf('W'), new ItemStack(Items.field_151100_aR, 1, 15)
        });
    }

    /**
     * One-cell pattern "L": one sourceLog in any grid slot gives amount of result, so in every
     * call here one log turns into four blocks.
     */
    private static void addColoredWoodRecipe(Block result, Block sourceLog, int amount) {
        GameRegistry.addRecipe(new ItemStack(result, amount), new Object[] {
                "L", Character.valueOf('L'), sourceLog
        });
    }

    /**
     * Adds one anonymous IFuelHandler that maps this class's wood-style blocks to burn times. The
     * flag is set before registering, so a second call returns at once.
     */
    private static void registerFuel() {
        if (fuelRegistered) {
            return;
        }

        fuelRegistered = true;
        // The handler reads the static block fields on each call, so it sees them as they are when
        // fuel is checked, not as they were when it was registered.
        GameRegistry.registerFuelHandler(new IFuelHandler() {
            @Override
            public int getBurnTime(ItemStack fuel) {
                // A null stack, or a stack with no item, burns for 0, the same as an unknown item.
                if (fuel == null || fuel.func_77973_b() == null) {
                    return 0;
                }

                // Each comparison is by reference, against the Item that Item.func_150898_a
                // returns for a block field.
                Item item = fuel.func_77973_b();
                // YELLOW_LOG, YELLOW_WOOD, EMERALD_LOG, DARKNESS_LOG and GRAPE_LOG are absent from
                // isColoredWoodFuel, so each item matches at most one branch. For example, an
                // EMERALD_LOG stack fails the yellow test and returns 1770.
                if (item == Item.func_150898_a(YELLOW_LOG) || item == Item.func_150898_a(YELLOW_WOOD)) {
                    return 1722;
                }
                if (item == Item.func_150898_a(EMERALD_LOG)) {
                    return 1770;
                }
                if (item == Item.func_150898_a(DARKNESS_LOG) || item == Item.func_150898_a(GRAPE_LOG)) {
                    return 1700;
                }
                // All remaining listed blocks share 1600. For example, a RED_WOOD stack fails the
                // three tests above and returns 1600 here.
                if (isColoredWoodFuel(item)) {
                    return 1600;
                }
                // Blocks that no test lists, such as the metal-style, ice and glass blocks, burn
                // for 0.
                return 0;
            }
        });
    }

    /**
     * True when the item belongs to one of the listed blocks that share the 1600 burn time. A
     * block added here gets that time unless an earlier check in getBurnTime matches it first.
     */
    private static boolean isColoredWoodFuel(Item item) {
        return item == Item.func_150898_a(DIAMOND_LOG)
                || item == Item.func_150898_a(DIAMOND_WOOD)
                || item == Item.func_150898_a(BLUEBERRY_LOG)
                || item == Item.func_150898_a(BLUEBERRY_WOOD)
                || item == Item.func_150898_a(RED_LOG)
                || item == Item.func_150898_a(RED_WOOD)
                || item == Item.func_150898_a(PURPLE_LOG)
                || item == Item.func_150898_a(PURPLE_WOOD)
                || item == Item.func_150898_a(EMERALD_WOOD)
                || item == Item.func_150898_a(MAGENTA_LOG)
                || item == Item.func_150898_a(MAGENTA_WOOD)
                || item == Item.func_150898_a(ORANGE_LOG)
                || item == Item.func_150898_a(ORANGE_WOOD)
                || item == Item.func_150898_a(PINK_LOG)
                || item == Item.func_150898_a(PINK_WOOD)
                || item == Item.func_150898_a(GRAY_LOG)
                || item == Item.func_150898_a(GRAY_WOOD)
                || item == Item.func_150898_a(BLACK_WHITE_LOG)
                || item == Item.func_150898_a(BLACK_WHITE_WOOD)
                || item == Item.func_150898_a(GRAYSCALE_WOOD)
                || item == Item.func_150898_a(NO_BLOCK)
                || item == Item.func_150898_a(PINK_PLASTIC)
                || item == Item.func_150898_a(PLASTIC_GARBAGE);
    }
}
