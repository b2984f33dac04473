/*
 * Looks up every pairing of the two registry domains with the listed item keys. For each Item
 * found, it replaces a value from func_77612_l between 1 and 128 with 24000 through func_77656_e.
 * Names that are not registered are skipped silently, so calling patchKnownWeapons before the
 * items exist changes nothing.
 */
package com.example.examplemod.server;

import net.minecraft.item.Item;

/**
 * Restores DBC/DBC-addon weapon durability.
 * The correction applies to weapons whose max durability is above 0 and at most 128.
 */
public final class DragonBcWeaponDurabilityFix {

    /**
     * Values of 0 or below, or above LOW_DURABILITY_CUTOFF, are left alone, so an item already
     * raised is not changed again.
     */
    private static final int RESTORED_DBC_WEAPON_DURABILITY = 24000;
    private static final int LOW_DURABILITY_CUTOFF = 128;

    /**
     * Each domain is combined with every key, giving 2 × 26 = 52 lookups in total.
     */
    private static final String[] DOMAINS = {
            "jinryuudragonblockc",
            "jinryuudragonbc"
    };

    private static final String[] KEYS = {
            // Core Dragon Block C weapons.
            "ItemKatana",
            "ItemBraveSword",
            "ItemZSword",
            "ItemDimensionSword",
            "ItemEvilSpear",
            "ItemPP",
            "ItemSmallClub",

            // Composite weapon parts.
            "ItemKatanaHandle",
            "ItemKatanaSwordBlade",
            "ItemBraveSwordHandle",
            "ItemBraveSwordBlade",
            "ItemZSwordHandle",
            "ItemZSwordBlade",

            // DBC addon weapons.
            "DlogSword",
            "DnomaidSword",
            "LehnoriSword",
            "DlogAxe",
            "DnomaidAxe",
            "LehnoriAxe",

            // Paragon DBC addon weapons.
            "Sakura_Sword",
            "Mahagony_Sword",
            "Maple_Sword",
            "Sakura_Axe",
            "Mahagony_Axe",
            "Maple_Axe",
            "Sakura_Hammer"
    };

    private DragonBcWeaponDurabilityFix() {
    }

    public static void patchKnownWeapons() {
        for (int d = 0; d < DOMAINS.length; d++) {
            for (int k = 0; k < KEYS.length; k++) {
                patchOne(DOMAINS[d] + ":" + KEYS[k]);
            }
        }
    }

    private static void patchOne(String registryName) {
        if (registryName == null || registryName.length() == 0) return;
        try {
            // Entries that are missing or map to something other than an Item are skipped. Any
            // error during lookup or update is swallowed, so one bad entry does not stop the rest.
            Object obj = Item.field_150901_e.func_82594_a(registryName);
            if (!(obj instanceof Item)) return;

            Item item = (Item) obj;
            int current = item.func_77612_l();
            if (current > 0 && current <= LOW_DURABILITY_CUTOFF) {
                item.func_77656_e(RESTORED_DBC_WEAPON_DURABILITY);
            }
        } catch (Throwable ignored) {
        }
    }
}
