/*
 * Builds the orb achievement tree once, registers it as a single achievement page, then answers
 * lookups by family or subtype key. init creates five parentless top-row achievements and one
 * row-3 achievement per tracked family plus the perfect core. It then stacks subtype achievements
 * under their family's column, with that family as parent. The lookup methods return null until
 * init has filled the maps.
 */
package com.example.examplemod.achievement;

import com.example.examplemod.ExampleMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.Achievement;
import net.minecraftforge.common.AchievementPage;

/**
 * The orb achievements and their page. {@link #init()} builds and registers them once;
 * it needs the gem item (ExampleMod.GEM_ICONS) for the icons, so it runs after preInit.
 */
public final class ModAchievements {

    /**
     * Set by init and null before it runs.
     */
    public static Achievement FIRST_SOCKET;
    public static Achievement ORB_TIER_NORMAL;
    public static Achievement ORB_TIER_ENHANCED;
    public static Achievement ORB_TIER_EVOLVED;
    public static Achievement ORB_MASTER;

    /** Family key, gem meta of its icon. Families an Orb Master must have seen come first. */
    private static final String[] TRACKED_FAMILY_KEYS = {
            "frost", "chaotic", "fractured", "solar", "nature", "light", "negative",
            "inferno", "rainbow", "swirly", "aether", "void", "darkfire", "fire_pill"
    };
    /**
     * Parallel to TRACKED_FAMILY_KEYS: index i holds the icon meta for the family at index i, so
     * both arrays need the same length and order.
     */
    private static final int[] TRACKED_FAMILY_ICON_METAS = {
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 27
    };
    /**
     * Left out of the tracked keys, so getTrackedFamilyKeys never returns it, yet it still gets a
     * family achievement after the last tracked one.
     */
    private static final String PERFECT_CORE_FAMILY = "perfect_core";
    private static final int PERFECT_CORE_META = 31;

    /** Subtype keys grouped under their family. */
    private static final String[][] SUBTYPES = {
            { "light", "light_radiant", "light_beacon", "light_solar", "light_halo", "light_angelic" },
            { "void", "void_null_shell", "void_entropy", "void_gravity_well", "void_abyss_mark" },
            { "darkfire", "darkfire_blackflame_burn", "darkfire_cinder_weakness", "darkfire_soot_armor_scorch",
                    "darkfire_ashen_lifesteal", "darkfire_ember_detonation", "darkfire_shadowflame_trail" }
    };

    /**
     * LinkedHashMap keeps insertion order, which fixes the order these entries take on the page.
     */
    private static final Map<String, Achievement> FAMILY = new LinkedHashMap<String, Achievement>();
    private static final Map<String, Achievement> SUBTYPE = new LinkedHashMap<String, Achievement>();

    private static boolean initialized = false;

    private ModAchievements() {}

    public static void init() {
        // A repeat call returns here, so nothing is built or registered twice.
        if (initialized) return;
        initialized = true;

        FIRST_SOCKET = root("hexOrbFirstSocket", 0, 0, icon(34));
        ORB_TIER_NORMAL = root("hexOrbTierNormal", 2, 0, icon(0));
        ORB_TIER_ENHANCED = root("hexOrbTierEnhanced", 4, 0, icon(1));
        ORB_TIER_EVOLVED = root("hexOrbTierEvolved", 6, 0, icon(29));
        ORB_MASTER = root("hexOrbMaster", 8, 0, icon(PERFECT_CORE_META));
        ORB_MASTER.func_75987_b();

        // Family i sits at column i*2, row 3; with 14 tracked keys that spans columns 0 to 26.
        for (int i = 0; i < TRACKED_FAMILY_KEYS.length; i++) {
            FAMILY.put(TRACKED_FAMILY_KEYS[i],
                    root("hexOrbFamily_" + TRACKED_FAMILY_KEYS[i], i * 2, 3, icon(TRACKED_FAMILY_ICON_METAS[i])));
        }
        // The perfect core takes the next free column, 14*2 = 28.
        FAMILY.put(PERFECT_CORE_FAMILY,
                root("hexOrbFamily_" + PERFECT_CORE_FAMILY, TRACKED_FAMILY_KEYS.length * 2, 3, icon(PERFECT_CORE_META)));

        // The first entry of each group is the family key and the rest are its subtypes.
        for (int g = 0; g < SUBTYPES.length; g++) {
            String family = SUBTYPES[g][0];
            Achievement parent = FAMILY.get(family);
            // A family missing from TRACKED_FAMILY_KEYS falls back to column 0 and icon meta 0.
            int column = familyColumn(family);
            int meta = familyIconMeta(family);
            for (int s = 1; s < SUBTYPES[g].length; s++) {
                String key = SUBTYPES[g][s];
                // Subtypes zigzag down their family's column: odd s stays on it, even s shifts one
                // right, and each step drops two rows. For light at column 10, light_radiant lands
                // at (10,5) and light_beacon at (11,7).
                Achievement a = new Achievement("achievement.hexOrbSubtype_" + key, "hexOrbSubtype_" + key,
                        column + ((s & 1) == 0 ? 1 : 0), 3 + s * 2, icon(meta), parent).func_75971_g();
                SUBTYPE.put(key, a);
            }
        }

        // Sized from the maps, so a duplicate key that overwrote an entry leaves no empty slot;
        // today this is 5 + 15 + 15 = 35.
        Achievement[] all = new Achievement[5 + FAMILY.size() + SUBTYPE.size()];
        int n = 0;
        all[n++] = FIRST_SOCKET;
        all[n++] = ORB_TIER_NORMAL;
        all[n++] = ORB_TIER_ENHANCED;
        all[n++] = ORB_TIER_EVOLVED;
        all[n++] = ORB_MASTER;
        for (Achievement a : FAMILY.values()) all[n++] = a;
        for (Achievement a : SUBTYPE.values()) all[n++] = a;

        // The page lists the five roots, then the families, then the subtypes.
        AchievementPage.registerAchievementPage(new AchievementPage("Hex Orbs", all));
    }

    /**
     * Both a null key and an unknown key give null.
     */
    public static Achievement getFamilyAchievement(String familyKey) {
        return familyKey == null ? null : FAMILY.get(familyKey);
    }

    public static Achievement getSubtypeAchievement(String subtypeKey) {
        return subtypeKey == null ? null : SUBTYPE.get(subtypeKey);
    }

    /** The families a player must have seen for Orb Master. */
    public static String[] getTrackedFamilyKeys() {
        // Returns a copy, so callers cannot edit the tracked list.
        return TRACKED_FAMILY_KEYS.clone();
    }

    private static Achievement root(String name, int column, int row, ItemStack icon) {
        // Every achievement built here has a null parent.
        return new Achievement("achievement." + name, name, column, row, icon, null).func_75966_h().func_75971_g();
    }

    /**
     * Same i*2 column rule as the family loop in init.
     */
    private static int familyColumn(String family) {
        for (int i = 0; i < TRACKED_FAMILY_KEYS.length; i++) {
            if (TRACKED_FAMILY_KEYS[i].equals(family)) return i * 2;
        }
        return 0;
    }

    private static int familyIconMeta(String family) {
        for (int i = 0; i < TRACKED_FAMILY_KEYS.length; i++) {
            if (TRACKED_FAMILY_KEYS[i].equals(family)) return TRACKED_FAMILY_ICON_METAS[i];
        }
        return 0;
    }

    private static ItemStack icon(int meta) {
        // Without the gem item, every icon becomes the same fallback item and meta is ignored.
        if (ExampleMod.GEM_ICONS == null) return new ItemStack(Items.field_151166_bC);
        return new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
    }
}
