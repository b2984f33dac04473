/*
 * Adds one gem item, in several metadata variants, as weighted loot to vanilla structure chests
 * through Forge's ChestGenHooks. It also writes NBT flags so that these stacks can later be
 * recognised as loot orbs, along with their source and reroll count. register adds everything
 * once, and addCommon and addRare build each stack through makeLootOrb, which marks it.
 */
package com.example.examplemod.server;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.WeightedRandomChestContent;
import net.minecraftforge.common.ChestGenHooks;

public final class HexLootOrbLoot {
    public static final String TAG_LOOT_ORB = "HexLootOrb";
    public static final String TAG_LOOT_SOURCE = "HexLootOrbSource";
    public static final String TAG_LOOT_REROLLS = "HexLootOrbRerolls";

    /**
     * Guards against adding duplicate chest entries, and it stays false after a null gemItem so a
     * later call with an item still registers.
     */
    private static boolean registered;

    private HexLootOrbLoot() {}

    public static void register(Item gemItem) {
        if (registered) return;
        if (gemItem == null) return;
        registered = true;
        addCommon("bonusChest", gemItem, "bonus");
        addCommon("dungeonChest", gemItem, "dungeon");
        addCommon("mineshaftCorridor", gemItem, "mineshaft");
        addCommon("pyramidDesertyChest", gemItem, "desert_pyramid");
        addCommon("pyramidJungleChest", gemItem, "jungle_pyramid");
        addCommon("strongholdCorridor", gemItem, "stronghold_corridor");
        addCommon("strongholdCrossing", gemItem, "stronghold_crossing");
        addCommon("strongholdLibrary", gemItem, "stronghold_library");
        addCommon("villageBlacksmith", gemItem, "village_blacksmith");
        addRare("dungeonChest", gemItem, "dungeon_rare");
        addRare("strongholdLibrary", gemItem, "stronghold_library_rare");
        addRare("pyramidDesertyChest", gemItem, "desert_pyramid_rare");
        addRare("pyramidJungleChest", gemItem, "jungle_pyramid_rare");
    }

    private static void addCommon(String chest, Item gemItem, String source) {
        // Sixteen common variants whose weights alternate by index, even 3 and odd 2, for example
        // meta 0 at weight 3 and meta 1 at weight 2, which gives a total of 40 per chest.
        int[] metas = new int[] { 0, 1, 6, 7, 8, 9, 14, 15, 20, 21, 16, 17, 10, 11, 22, 23 };
        for (int i = 0; i < metas.length; i++) {
            ChestGenHooks.addItem(chest, new WeightedRandomChestContent(makeLootOrb(gemItem, metas[i], source), 1, 1, i % 2 == 0 ? 3 : 2));
        }
    }

    private static void addRare(String chest, Item gemItem, String source) {
        // Twelve rare variants at weight 1 each, so a chest such as dungeonChest holds 40 common
        // plus 12 rare weight. Every entry drops exactly one item.
        int[] metas = new int[] { 2, 3, 4, 5, 12, 13, 28, 29, 30, 31, 32, 33 };
        for (int i = 0; i < metas.length; i++) {
            ChestGenHooks.addItem(chest, new WeightedRandomChestContent(makeLootOrb(gemItem, metas[i], source), 1, 1, 1));
        }
    }

    public static ItemStack makeLootOrb(Item gemItem, int meta, String source) {
        ItemStack stack = new ItemStack(gemItem, 1, meta);
        markLootOrb(stack, source);
        return stack;
    }

    /**
     * Reuses any existing tag compound, so other NBT on the stack is kept, and a null source is
     * stored as "structure".
     */
    public static void markLootOrb(ItemStack stack, String source) {
        if (stack == null) return;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        tag.func_74757_a(TAG_LOOT_ORB, true);
        tag.func_74778_a(TAG_LOOT_SOURCE, source == null ? "structure" : source);
    }

    /**
     * A stack without a tag, or without the flag, counts as not a loot orb.
     */
    public static boolean isLootOrb(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return false;
        NBTTagCompound tag = stack.func_77978_p();
        return tag != null && tag.func_74767_n(TAG_LOOT_ORB);
    }

    /**
     * Also sets the loot-orb flag, so any stack that has been rerolled will pass isLootOrb
     * afterwards.
     */
    public static void incrementRerolls(ItemStack stack) {
        if (stack == null) return;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        tag.func_74757_a(TAG_LOOT_ORB, true);
        tag.func_74768_a(TAG_LOOT_REROLLS, tag.func_74762_e(TAG_LOOT_REROLLS) + 1);
    }
}
