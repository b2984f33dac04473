/*
 * Registers three village trade handlers, for villager ids 1, 2 and 3, and each one appends
 * randomised trades to the recipe list it is given. register acts at most once, guarded by a
 * static flag, and hands the same gemItem to every handler. Every trade passes through addTrade or
 * addTwoCurrencyTrade. Both raise the first-currency count to at least 1 and drop a trade whose
 * result or second currency is null. Orb results are gem stacks whose meta is picked from a fixed
 * list and which carry two tags: one marking them as villager trades and one naming their source.
 */
package com.example.examplemod.server;

import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.item.LegacyFoodItems;

import cpw.mods.fml.common.registry.VillagerRegistry;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;

/**
 * Villager trades registered through trade handlers that add real entries to the recipe list.
 *
 * Emeralds are the normal currency. Higher value items cost emeralds plus another item.
 */
public final class HexVillagerTrades {

    /**
     * Boolean key that orb sets to true on every stack it builds. It is public so other code can
     * recognise traded orbs.
     */
    public static final String TAG_VILLAGER_TRADE_ORB = "HexVillagerTradeOrb";
    /**
     * String key holding the source label passed to orb, such as "librarian" or "priest_rare".
     */
    public static final String TAG_VILLAGER_SOURCE = "HexVillagerTradeSource";

    /**
     * Set only after gemItem passes the null check, so a call with null leaves registration open
     * for a later call.
     */
    private static boolean registered = false;

    private HexVillagerTrades() {
    }

    public static void register(Item gemItem) {
        if (registered) return;
        if (gemItem == null) return;
        registered = true;

        VillagerRegistry.instance().registerVillageTradeHandler(1, new OrbScholarTrades(gemItem));
        VillagerRegistry.instance().registerVillageTradeHandler(2, new OrbPriestTrades(gemItem));
        VillagerRegistry.instance().registerVillageTradeHandler(3, new HexBlockSmithTrades(gemItem));
    }

    /**
     * Builds a single-input trade of emeraldCost units of the currency item for result. A null
     * list or result skips the trade. A cost of 0 or less becomes 1, so the recipe never asks for
     * an empty stack.
     */
    private static void addTrade(MerchantRecipeList recipeList, int emeraldCost, ItemStack result) {
        if (recipeList == null || result == null) return;
        if (emeraldCost < 1) emeraldCost = 1;
        recipeList.add(new MerchantRecipe(new ItemStack(Items.field_151166_bC, emeraldCost), result));
    }

    /**
     * Like addTrade, but secondCurrency fills the second buying slot. A null second currency drops
     * the whole trade rather than falling back to a single-input one.
     */
    private static void addTwoCurrencyTrade(MerchantRecipeList recipeList,
                                            int emeraldCost,
                                            ItemStack secondCurrency,
                                            ItemStack result) {
        if (recipeList == null || result == null || secondCurrency == null) return;
        if (emeraldCost < 1) emeraldCost = 1;
        recipeList.add(new MerchantRecipe(new ItemStack(Items.field_151166_bC, emeraldCost), secondCurrency, result));
    }

    /**
     * Returns null for a block that is not set, so addTrade skips that trade instead of building a
     * stack from null.
     */
    private static ItemStack block(Block block, int count) {
        return block == null ? null : new ItemStack(block, count);
    }

    /**
     * Builds one gem of the given meta and writes both trade tags onto it; a null source is stored
     * as "villager". An existing compound on the stack is reused, otherwise a new one is attached
     * before the keys are written.
     */
    private static ItemStack orb(Item gemItem, int meta, String source) {
        ItemStack stack = new ItemStack(gemItem, 1, meta);
        NBTTagCompound root = stack.func_77978_p();
        if (root == null) {
            root = new NBTTagCompound();
            stack.func_77982_d(root);
        }
        root.func_74757_a(TAG_VILLAGER_TRADE_ORB, true);
        root.func_74778_a(TAG_VILLAGER_SOURCE, source == null ? "villager" : source);
        return stack;
    }

    /**
     * Picks one entry uniformly at random. A null or empty array yields meta 0, and a null Random
     * is replaced by a new one.
     */
    private static int randomFrom(Random random, int[] metas) {
        if (metas == null || metas.length == 0) return 0;
        Random rng = random == null ? new Random() : random;
        return metas[rng.nextInt(metas.length)];
    }

    /** Librarian: two orb trades plus an occasional rare orb. */
    private static final class OrbScholarTrades implements VillagerRegistry.IVillageTradeHandler {
        private final Item gemItem;

        private OrbScholarTrades(Item gemItem) {
            this.gemItem = gemItem;
        }

        @Override
        public void manipulateTradesForVillager(EntityVillager villager, MerchantRecipeList recipeList, Random random) {
            // nextInt(7) gives 0 to 6, so the first orb costs 10 to 16. The second orb costs 14 to
            // 22.
            addTrade(recipeList, 10 + random.nextInt(7), orb(gemItem, randomFrom(random, new int[]{0,1,6,7,8,9}), "librarian"));
            addTrade(recipeList, 14 + random.nextInt(9), orb(gemItem, randomFrom(random, new int[]{10,11,16,17,20,21}), "librarian"));
            LegacyFoodItems.addScholarTrades(recipeList, random);
            // nextInt(4) == 0 gives a one-in-four chance of a rare orb costing 28 to 36.
            if (random.nextInt(4) == 0) {
                addTrade(recipeList, 28 + random.nextInt(9), orb(gemItem, randomFrom(random, new int[]{22,23,28,29,30,31,32,33}), "librarian_rare"));
            }
        }
    }

    /** Priest: one orb trade plus an occasional rare orb paid with emeralds and a diamond. */
    private static final class OrbPriestTrades implements VillagerRegistry.IVillageTradeHandler {
        private final Item gemItem;

        private OrbPriestTrades(Item gemItem) {
            this.gemItem = gemItem;
        }

        @Override
        public void manipulateTradesForVillager(EntityVillager villager, MerchantRecipeList recipeList, Random random) {
            // The regular orb costs 18 to 27. The rare trade appears one time in three and costs
            // 34 to 44 plus one field_151045_i.
            addTrade(recipeList, 18 + random.nextInt(10), orb(gemItem, randomFrom(random, new int[]{10,11,14,15,22,23}), "priest"));
            LegacyFoodItems.addPriestTrades(recipeList, random);
            if (random.nextInt(3) == 0) {
                addTwoCurrencyTrade(recipeList, 34 + random.nextInt(11),
                        new ItemStack(Items.field_151045_i, 1),
                        orb(gemItem, randomFrom(random, new int[]{2,3,4,5,12,13,31}), "priest_rare"));
            }
        }
    }

    /** Blocksmith: Hex material blocks plus an occasional rare orb paid with emeralds and gold. */
    private static final class HexBlockSmithTrades implements VillagerRegistry.IVillageTradeHandler {
        private final Item gemItem;

        private HexBlockSmithTrades(Item gemItem) {
            this.gemItem = gemItem;
        }

        @Override
        public void manipulateTradesForVillager(EntityVillager villager, MerchantRecipeList recipeList, Random random) {
            // Each glass trade costs 3 to 5 for 4 blocks. If a block field in
            // UselessMaterial2Blocks is null, only that trade is left out.
            addTrade(recipeList, 3 + random.nextInt(3), block(UselessMaterial2Blocks.GLOW_BLUE_GLASS, 4));
            addTrade(recipeList, 3 + random.nextInt(3), block(UselessMaterial2Blocks.GLOW_CYAN_GLASS, 4));
            addTrade(recipeList, 3 + random.nextInt(3), block(UselessMaterial2Blocks.GLOW_MAGENTA_GLASS, 4));
            addTrade(recipeList, 3 + random.nextInt(3), block(UselessMaterial2Blocks.GLOW_PINK_GLASS, 4));
            addTrade(recipeList, 5 + random.nextInt(4), block(UselessMaterial2Blocks.GLOW_ICE, 6));

            // Exactly one of the two wood trades is offered, at 6 to 9 for 8 blocks.
            if (random.nextBoolean()) {
                addTrade(recipeList, 6 + random.nextInt(4), block(UselessMaterial2Blocks.BLUEBERRY_WOOD, 8));
            } else {
                addTrade(recipeList, 6 + random.nextInt(4), block(UselessMaterial2Blocks.PURPLE_WOOD, 8));
            }

            // One chance in three for 6 blocks at a cost of 8 to 12.
            if (random.nextInt(3) == 0) {
                addTrade(recipeList, 8 + random.nextInt(5), block(UselessMaterial2Blocks.DIAMOND_WOOD, 6));
            }

            LegacyFoodItems.addSmithTrades(recipeList, random);

            // Rare trade paid with emeralds plus gold ingots.
            if (random.nextInt(5) == 0) {
                // One chance in five. The cost is 24 to 32 plus 4 of field_151043_k.
                addTwoCurrencyTrade(recipeList, 24 + random.nextInt(9),
                        new ItemStack(Items.field_151043_k, 4),
                        orb(gemItem, randomFrom(random, new int[]{2,3,4,5,28,29,30,32,33}), "blacksmith_rare"));
            }
        }
    }
}
