/*
 * Creates and registers a fixed set of custom foods plus a bucket and a totem, then hooks them
 * into crafting recipes, structure chest loot and villager trades. registerItems must run before
 * the other methods, because the recipe, loot and trade methods read the static item fields it
 * fills. Loot entries are skipped when a field is still null, but recipes have no such check. Each
 * of the three public registration steps has its own boolean guard, so repeat calls do nothing.
 * Every loot and trade stack passes through mark, which writes a legacy flag and a source label
 * into the stack's NBT.
 */
package com.example.examplemod.item;

import cpw.mods.fml.common.registry.GameRegistry;

import java.util.Random;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.WeightedRandomChestContent;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraftforge.common.ChestGenHooks;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class LegacyFoodItems {
    /**
     * NBT key under which mark stores a true boolean on each stack it tags.
     */
    public static final String TAG_LEGACY_FOOD = "HexLegacyFood";
    /**
     * NBT key under which mark stores the source label, such as "bonus", "dungeon_rare" or
     * "villager", or "legacy" when the label passed in is null.
     */
    public static final String TAG_LEGACY_SOURCE = "HexLegacyFoodSource";

    /**
     * Each item field is null until registerItems assigns it, and addFoodLoot relies on that null
     * to skip entries.
     */
    public static Item PISS_BUCKET;
    public static Item UNICORN_FOOD;
    public static Item BUDDER;
    public static Item CAKE_2;
    public static Item COOKED_MUTTON;
    public static Item DEVIL_FRUIT;
    public static Item DORITE_TACO_COOL_RANCH;
    public static Item EMERALD_APPLE;
    public static Item ENDI_FOOD;
    public static Item MYSTERY_FOOD;
    public static Item HEART_FOOD;
    public static Item POTION_OF_BULLSHIT;
    public static Item LEGENDARY_MEME_FOOD;
    public static Item TOTEM_OF_UNDYING;

    /**
     * Each flag is set before its method does any work. A second call therefore returns at once,
     * even if it comes while the first call is still running or after the first call threw.
     */
    private static boolean registered;
    private static boolean recipesRegistered;
    private static boolean lootRegistered;

    private LegacyFoodItems() {
    }

    public static void registerItems() {
        if (registered) {
            return;
        }
        registered = true;

        // LegacyFluids.PISS_BLOCK is read at this moment, so the bucket gets whatever that field
        // holds when registerItems runs.
        PISS_BUCKET = register(new ItemPissBucket(LegacyFluids.PISS_BLOCK));

        // Every food goes through the same ItemLegacyFood constructor and differs only in its
        // arguments. Foods with no effects, such as cooked_mutton, pass an empty EffectSpec array
        // rather than null.
        UNICORN_FOOD = register(new ItemLegacyFood(
                "unicorn_food",
                5,
                0.65F,
                "<shadow><grad #FF9BDB #FFFFFF #9FE8FF scroll=0.22>Sweet legacy snack with light sparkle buffs.</grad></shadow>",
                "happyVillager",
                false,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(10, 160, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(1, 160, 0, 0.55F)}));

        BUDDER = register(new ItemLegacyFood(
                "budder",
                3,
                0.4F,
                "<shadow><grad #FFD84D #FFFFFF #FFB347 scroll=0.16>Edible budder. Small golden comfort buff.</grad></shadow>",
                "crit",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(22, 220, 0, 1.0F)}));

        CAKE_2 = register(new ItemLegacyFood(
                "cake_2",
                7,
                0.75F,
                "<shadow><grad #FF9BDB #FFFFFF #FFE27A scroll=0.18>Cake 2. Legacy dessert, less cursed than before.</grad></shadow>",
                "heart",
                false,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(10, 120, 0, 1.0F)}));

        COOKED_MUTTON = register(new ItemLegacyFood(
                "cooked_mutton",
                6,
                0.8F,
                "<shadow><grad #C9855A #FFD1A3 #FFFFFF scroll=0.12>Legacy cooked mutton port.</grad></shadow>",
                "smoke",
                false,
                false,
                false,
                new ItemLegacyFood.EffectSpec[0]));

        DEVIL_FRUIT = register(new ItemLegacyFood(
                "devil_fruit",
                4,
                0.35F,
                "<shadow><grad #7C4DFF #FF4FD8 #FFFFFF scroll=0.24>Gum Gum Fruit. Balanced legacy power bite.</grad></shadow>",
                "portal",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(5, 220, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(11, 180, 0, 0.35F),
                        new ItemLegacyFood.EffectSpec(2, 120, 0, 0.25F)}));

        DORITE_TACO_COOL_RANCH = register(new ItemLegacyFood(
                "dorite_taco_cool_ranch",
                6,
                0.7F,
                "<shadow><grad #2E8CFF #FFFFFF #FFE27A scroll=0.20>Dorite taco. Cool ranch, balanced 2-minute crunch.</grad></shadow>",
                "crit",
                false,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(1, 2400, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(3, 2400, 0, 0.55F)}));

        EMERALD_APPLE = register(new ItemLegacyFood(
                "emerald_apple",
                5,
                0.8F,
                "<shadow><grad #76FFB8 #FFFFFF #2DFF8F scroll=0.18>Emerald apple with a safe defensive pulse.</grad></shadow>",
                "happyVillager",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(10, 180, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(11, 180, 0, 1.0F)}));

        ENDI_FOOD = register(new ItemLegacyFood(
                "endi_food",
                4,
                0.45F,
                "<shadow><grad #4B1FB8 #A98BFF #FFFFFF scroll=0.22>Endi food. Small ender utility snack.</grad></shadow>",
                "portal",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(16, 420, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(1, 120, 0, 0.35F)}));

        MYSTERY_FOOD = register(new ItemLegacyFood(
                "mystery_food",
                4,
                0.35F,
                "<shadow><grad #FFFFFF #A98BFF #76FFB8 scroll=0.26>Food. The legacy label remains suspicious.</grad></shadow>",
                "spell",
                true,
                false,
                true,
                new ItemLegacyFood.EffectSpec[0]));

        // Only heart_food passes a tenth trailing argument, which selects a different
        // ItemLegacyFood constructor overload.
        HEART_FOOD = register(new ItemLegacyFood(
                "heart_food",
                2,
                0.25F,
                "<shadow><grad #FF3D5A #FFFFFF #FF9BDB scroll=0.18>Heart pickup. Instant emergency sustain.</grad></shadow>",
                "heart",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(10, 240, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(22, 240, 0, 0.45F)},
                true));

        POTION_OF_BULLSHIT = register(new ItemLegacyFood(
                "potion_of_bullshit",
                2,
                0.1F,
                "<shadow><grad #FF4FDB #FFFFFF #7A5CFF scroll=0.30>Potion of Bullshit. Random, but safer.</grad></shadow>",
                "witchMagic",
                true,
                false,
                true,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(9, 100, 0, 0.4F)}));

        LEGENDARY_MEME_FOOD = register(new ItemLegacyFood(
                "legendary_meme_food",
                8,
                0.9F,
                "<shadow><grad #FF1F1F #FFFFFF #FFE27A scroll=0.20>Legendary meme food. Strong, but no longer ridiculous.</grad></shadow>",
                "fireworksSpark",
                true,
                false,
                false,
                new ItemLegacyFood.EffectSpec[]{
                        new ItemLegacyFood.EffectSpec(1, 240, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(5, 220, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(10, 220, 0, 1.0F),
                        new ItemLegacyFood.EffectSpec(22, 300, 1, 1.0F)}));

        TOTEM_OF_UNDYING = register(new ItemLegacyTotem());
    }

    /**
     * The registry name is the string from func_77658_a with its first five characters cut off,
     * the length of "item.". That string must be at least five characters long or substring
     * throws. The same instance is returned so each call can be assigned straight into its field.
     */
    private static Item register(Item item) {
        GameRegistry.registerItem(item, item.func_77658_a().substring("item.".length()));
        return item;
    }

    /**
     * Builds ItemStacks from the item fields, so it must run after registerItems.
     */
    public static void registerRecipes() {
        if (recipesRegistered) {
            return;
        }
        recipesRegistered = true;

        // A three-argument ItemStack fixes a damage value, so this ingredient only matches a stack
        // with exactly that value, here 11.
        GameRegistry.addShapelessRecipe(new ItemStack(PISS_BUCKET, 1), Items.field_151131_as, new ItemStack(Items.field_151100_aR, 1, 11));
        GameRegistry.addShapelessRecipe(new ItemStack(UNICORN_FOOD, 1), Items.field_151034_e, Items.field_151102_aT, new ItemStack(Items.field_151100_aR, 1, 9), Items.field_151074_bl);
        // The BUDDER and taco recipes yield two items per craft; every other recipe here yields
        // one.
        GameRegistry.addShapelessRecipe(new ItemStack(BUDDER, 2), Items.field_151025_P, Items.field_151074_bl, Items.field_151102_aT);
        GameRegistry.addShapelessRecipe(new ItemStack(CAKE_2, 1), Items.field_151105_aU, Items.field_151102_aT, Items.field_151110_aK);
        GameRegistry.addShapelessRecipe(new ItemStack(COOKED_MUTTON, 1), Items.field_151083_be, Items.field_151015_O);
        GameRegistry.addShapelessRecipe(new ItemStack(DEVIL_FRUIT, 1), Items.field_151034_e, Items.field_151123_aH, new ItemStack(Items.field_151100_aR, 1, 5), Items.field_151079_bi);
        GameRegistry.addShapelessRecipe(new ItemStack(DORITE_TACO_COOL_RANCH, 2), Items.field_151015_O, Items.field_151083_be, new ItemStack(Items.field_151100_aR, 1, 4), Items.field_151102_aT);
        // Shaped recipe: eight E surround a single A in a full 3x3 grid.
        GameRegistry.addRecipe(new ItemStack(EMERALD_APPLE, 1), "EEE", "EAE", "EEE", 'E', Items.field_151166_bC, 'A', Items.field_151034_e);
        GameRegistry.addShapelessRecipe(new ItemStack(ENDI_FOOD, 1), Items.field_151034_e, Items.field_151079_bi, Items.field_151102_aT);
        GameRegistry.addShapelessRecipe(new ItemStack(MYSTERY_FOOD, 1), Items.field_151025_P, Items.field_151070_bp, Items.field_151102_aT);
        GameRegistry.addShapelessRecipe(new ItemStack(HEART_FOOD, 1), Items.field_151153_ao, Items.field_151073_bk, new ItemStack(Items.field_151100_aR, 1, 1));
        GameRegistry.addShapelessRecipe(new ItemStack(POTION_OF_BULLSHIT, 1), Items.field_151069_bo, Items.field_151102_aT, Items.field_151137_ax, Items.field_151070_bp);
        // Uses DORITE_TACO_COOL_RANCH as an ingredient, so that field must already be set. The
        // spaces leave the grid's corners empty.
        GameRegistry.addRecipe(new ItemStack(LEGENDARY_MEME_FOOD, 1),
                " D ",
                "TGT",
                " D ",
                'D', new ItemStack(DORITE_TACO_COOL_RANCH),
                'T', Items.field_151043_k,
                'G', Items.field_151153_ao);
        // The bottom row has only a centre G, so its two corner slots must be empty.
        GameRegistry.addRecipe(new ItemStack(TOTEM_OF_UNDYING, 1),
                "GEG",
                "ETE",
                " G ",
                'G', Items.field_151043_k,
                'E', Items.field_151166_bC,
                'T', Items.field_151073_bk);
    }

    /**
     * Adds bonus-chest entries first, then the shared food set to six structure chests, then rarer
     * extras for single chests. The totem goes into two chests.
     */
    public static void registerStructureLoot() {
        if (lootRegistered) {
            return;
        }
        lootRegistered = true;

        // After the item come the minimum stack size, the maximum stack size and the weight. A
        // weight only counts against the other entries in the same chest table, so here budder at
        // 6 is three times as likely as the bucket at 2.
        addFoodLoot(ChestGenHooks.BONUS_CHEST, PISS_BUCKET, 1, 1, 2, "bonus_bucket");
        addFoodLoot(ChestGenHooks.BONUS_CHEST, BUDDER, 1, 3, 6, "bonus");
        addFoodLoot(ChestGenHooks.BONUS_CHEST, CAKE_2, 1, 1, 4, "bonus");
        addFoodLoot(ChestGenHooks.BONUS_CHEST, DORITE_TACO_COOL_RANCH, 1, 2, 4, "bonus");
        addFoodLoot(ChestGenHooks.BONUS_CHEST, COOKED_MUTTON, 1, 3, 5, "bonus");
        addFoodLoot(ChestGenHooks.BONUS_CHEST, MYSTERY_FOOD, 1, 1, 2, "bonus");

        addCommonStructureFood(ChestGenHooks.DUNGEON_CHEST, "dungeon");
        addCommonStructureFood(ChestGenHooks.MINESHAFT_CORRIDOR, "mineshaft");
        addCommonStructureFood(ChestGenHooks.PYRAMID_DESERT_CHEST, "desert_pyramid");
        addCommonStructureFood(ChestGenHooks.PYRAMID_JUNGLE_CHEST, "jungle_pyramid");
        addCommonStructureFood(ChestGenHooks.STRONGHOLD_CORRIDOR, "stronghold_corridor");
        addCommonStructureFood(ChestGenHooks.VILLAGE_BLACKSMITH, "village_blacksmith");

        addFoodLoot(ChestGenHooks.DUNGEON_CHEST, DEVIL_FRUIT, 1, 1, 1, "dungeon_rare");
        addFoodLoot(ChestGenHooks.STRONGHOLD_LIBRARY, ENDI_FOOD, 1, 1, 2, "stronghold_library");
        addFoodLoot(ChestGenHooks.STRONGHOLD_LIBRARY, HEART_FOOD, 1, 1, 1, "stronghold_library_rare");
        addFoodLoot(ChestGenHooks.PYRAMID_DESERT_CHEST, EMERALD_APPLE, 1, 1, 1, "desert_pyramid_rare");
        addFoodLoot(ChestGenHooks.PYRAMID_JUNGLE_CHEST, UNICORN_FOOD, 1, 1, 2, "jungle_pyramid");
        addFoodLoot(ChestGenHooks.VILLAGE_BLACKSMITH, LEGENDARY_MEME_FOOD, 1, 1, 1, "village_blacksmith_rare");
        addFoodLoot(ChestGenHooks.DUNGEON_CHEST, TOTEM_OF_UNDYING, 1, 1, 1, "dungeon_ultra_rare");
        addFoodLoot(ChestGenHooks.STRONGHOLD_CORRIDOR, TOTEM_OF_UNDYING, 1, 1, 1, "stronghold_ultra_rare");
    }

    /**
     * Adds the same five entries to one chest, all with the same source label, at weights 5, 3, 3,
     * 2 and 1. Among just these five, mutton wins 5 times in 14 and mystery food once in 14.
     */
    private static void addCommonStructureFood(String chest, String source) {
        addFoodLoot(chest, COOKED_MUTTON, 1, 3, 5, source);
        addFoodLoot(chest, CAKE_2, 1, 1, 3, source);
        addFoodLoot(chest, BUDDER, 1, 3, 3, source);
        addFoodLoot(chest, DORITE_TACO_COOL_RANCH, 1, 2, 2, source);
        addFoodLoot(chest, MYSTERY_FOOD, 1, 1, 1, source);
    }

    /**
     * A null item, as before registerItems has run, drops the entry quietly. Otherwise the stack
     * is marked with its source before it goes into the chest table.
     */
    private static void addFoodLoot(String chest, Item item, int min, int max, int weight, String source) {
        if (item == null) {
            return;
        }
        ChestGenHooks.addItem(chest, new WeightedRandomChestContent(mark(new ItemStack(item), source), min, max, weight));
    }

    /**
     * Returns without doing anything if either argument is null. Two trades are always added, and
     * a third is added one time in four.
     */
    public static void addScholarTrades(MerchantRecipeList list, Random random) {
        if (list == null || random == null) {
            return;
        }
        // nextInt(3) yields 0 to 2, so three mutton cost 2 to 4 and cake costs 4 to 6.
        addTrade(list, 2 + random.nextInt(3), new ItemStack(COOKED_MUTTON, 3));
        addTrade(list, 4 + random.nextInt(3), new ItemStack(CAKE_2, 1));
        // A roll of 0 from nextInt(4) happens one time in four, and the price draw follows only on
        // success. Every draw moves the Random sequence, so reordering these calls changes which
        // trades a given seed produces.
        if (random.nextInt(4) == 0) {
            addTrade(list, 7 + random.nextInt(4), new ItemStack(MYSTERY_FOOD, 1));
        }
    }

    public static void addPriestTrades(MerchantRecipeList list, Random random) {
        if (list == null || random == null) {
            return;
        }
        // Ender food costs 7 to 11 and heart food 10 to 15. Devil fruit comes one time in four, at
        // 18 to 25.
        addTrade(list, 7 + random.nextInt(5), new ItemStack(ENDI_FOOD, 1));
        addTrade(list, 10 + random.nextInt(6), new ItemStack(HEART_FOOD, 1));
        if (random.nextInt(4) == 0) {
            addTrade(list, 18 + random.nextInt(8), new ItemStack(DEVIL_FRUIT, 1));
        }
        // Totem trade appears one time in eight, priced 28 to 39.
        if (random.nextInt(8) == 0) {
            addTrade(list, 28 + random.nextInt(12), new ItemStack(TOTEM_OF_UNDYING, 1));
        }
    }

    public static void addSmithTrades(MerchantRecipeList list, Random random) {
        if (list == null || random == null) {
            return;
        }
        // Budder sells two per trade for 2 to 4, and the taco sells one for 3 to 5.
        addTrade(list, 2 + random.nextInt(3), new ItemStack(BUDDER, 2));
        addTrade(list, 3 + random.nextInt(3), new ItemStack(DORITE_TACO_COOL_RANCH, 1));
        // Bucket comes one time in five at 6 to 9, and meme food one time in six at 22 to 30. The
        // two rolls are independent, so one smith list can get both.
        if (random.nextInt(5) == 0) {
            addTrade(list, 6 + random.nextInt(4), new ItemStack(PISS_BUCKET, 1));
        }
        if (random.nextInt(6) == 0) {
            addTrade(list, 22 + random.nextInt(9), new ItemStack(LEGENDARY_MEME_FOOD, 1));
        }
    }

    private static void addTrade(MerchantRecipeList list, int emeralds, ItemStack sell) {
        // Skips a null stack or a stack whose func_77973_b() is null, so no trade is added for it.
        if (sell == null || sell.func_77973_b() == null) {
            return;
        }
        if (emeralds < 1) {
            emeralds = 1;
        }
        // mark changes sell in place, so the stack enters the recipe already carrying the
        // "villager" source.
        mark(sell, "villager");
        // The price is a single stack of Items.field_151166_bC whose count is emeralds.
        list.add(new MerchantRecipe(new ItemStack(Items.field_151166_bC, emeralds), sell));
    }

    /**
     * Null passes through as null. Otherwise the same stack is returned after tagging, so callers
     * can wrap it inline.
     */
    private static ItemStack mark(ItemStack stack, String source) {
        if (stack == null) {
            return null;
        }
        NBTTagCompound tag = stack.func_77978_p();
        // When the stack has no tag compound, a new one is attached before writing, so both keys
        // land on the stack itself. An existing tag keeps its other keys and has only these two
        // overwritten.
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        tag.func_74757_a(TAG_LEGACY_FOOD, true);
        tag.func_74778_a(TAG_LEGACY_SOURCE, source == null ? "legacy" : source);
        return stack;
    }
}
