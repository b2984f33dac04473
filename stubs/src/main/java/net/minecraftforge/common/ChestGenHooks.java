// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.util.WeightedRandomChestContent;

public class ChestGenHooks {
    public static final String MINESHAFT_CORRIDOR = "mineshaftCorridor";
    public static final String PYRAMID_DESERT_CHEST = "pyramidDesertyChest";
    public static final String PYRAMID_JUNGLE_CHEST = "pyramidJungleChest";
    public static final String STRONGHOLD_CORRIDOR = "strongholdCorridor";
    public static final String STRONGHOLD_LIBRARY = "strongholdLibrary";
    public static final String VILLAGE_BLACKSMITH = "villageBlacksmith";
    public static final String BONUS_CHEST = "bonusChest";
    public static final String DUNGEON_CHEST = "dungeonChest";

    private static final Map<String, List<WeightedRandomChestContent>> contents = new HashMap<String, List<WeightedRandomChestContent>>();

    /**
     * Stores it in a list nothing reads; Forge adds it to the loot that generated chests draw
     * from.
     */
    public static void addItem(String category, WeightedRandomChestContent item) {
        List<WeightedRandomChestContent> list = contents.get(category);
        if (list == null) contents.put(category, list = new ArrayList<WeightedRandomChestContent>());
        list.add(item);
    }

}
