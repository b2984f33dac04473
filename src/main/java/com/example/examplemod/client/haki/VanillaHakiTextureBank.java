/*
 * Works out which Haki overlay texture, if any, fits an item stack, and registers the matching
 * sprites in a texture atlas. An item becomes a weapon key in one of two ways: by identity against
 * ten fixed Items constants, or by splitting its registry name into a "domain:" prefix and a key
 * that must be in that domain's key list. The key, joined with the suffix from getModeSuffix,
 * names a PNG under DOMAIN. getAtlasIcon reads the shared ATLAS_ICONS map, so it returns nothing
 * until registerAtlasIcons has filled that map. getTexture and getDragonBcModelTexture build
 * ResourceLocations directly and do not read the map.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;

/**
 * Texture bank for Haki weapon overlays.
 */
@SideOnly(Side.CLIENT)
public final class VanillaHakiTextureBank {

    /**
     * hasTextureResource uses this for classpath paths, registerKeySet for sprite names, and both
     * ResourceLocation builders use it, so changing it moves every overlay lookup at once.
     */
    private static final String DOMAIN = "hexcolortext";
    /**
     * Both hasTextureResource and getTexture append "key_suffix.png" to this folder, e.g.
     * "iron_sword_ryuo.png".
     */
    private static final String BASE = "textures/items/haki_vanilla/";
    /**
     * Sprite names registered in the atlas are this prefix plus "key_suffix", without the
     * textures/items/ part of BASE and without the extension, e.g.
     * "hexcolortext:haki_vanilla/iron_sword_armament".
     */
    private static final String ATLAS_BASE = "haki_vanilla/";
    /**
     * This folder holds textures named by the one-letter model keys from getDragonBcModelKey, not
     * by weapon keys.
     */
    private static final String DBC_BLADE_BASE = "textures/items/haki_dbc_blades/";
    /**
     * Each domain string is matched as a "domain:" prefix of an item's registry name, both in
     * getWeaponKey and in the matching is...Weapon check.
     */
    private static final String CUSTOMNPC_DOMAIN = "customnpcs";
    /**
     * This domain and DBC_ASSET_DOMAIN both lead to DBC_WEAPON_KEYS, so an item under either
     * prefix with a listed key is accepted.
     */
    private static final String DBC_REGISTRY_DOMAIN = "jinryuudragonblockc";
    private static final String DBC_ASSET_DOMAIN = "jinryuudragonbc";
    /**
     * startsWith is case-sensitive, so this spelling and CHOCOLATE_QUEST_ASSET_DOMAIN are checked
     * separately; both lead to the same key list.
     */
    private static final String CHOCOLATE_QUEST_REGISTRY_DOMAIN = "chocolateQuest";
    private static final String CHOCOLATE_QUEST_ASSET_DOMAIN = "chocolatequest";
    private static final String MRCRAYFISH_FURNITURE_DOMAIN = "cfm";
    private static final String PLUGIN_DOMAIN = "plug";

    /** Vanilla weapon keys. */
    private static final String[] WEAPON_KEYS = {
            "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword",
            "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe"
    };

    /**
     * Keys are matched exactly and case-sensitively against the text after "customnpcs:". Each one
     * also names overlay files, and registerAtlasIcons probes all four mode suffixes for each key.
     */
    private static final String[] CUSTOMNPC_WEAPON_KEYS = {"npcWoodenBattleAxe", "npcStoneBattleAxe", "npcIronBattleAxe", "npcDiamondBattleAxe", "npcBronzeBattleAxe", "npcEmeraldBattleAxe", "npcDemonicBattleAxe", "npcFrostBattleAxe", "npcMithrilBattleAxe", "npcGoldenBattleAxe", "npcBaseballBat", "npcBatton", "npcCrowbar", "npcGoldenMace", "npcHammer", "npcLeadPipe", "npcWoodenMace", "npcStoneMace", "npcIronMace", "npcDiamondMace", "npcBronzeMace", "npcEmeraldMace", "npcDemonicMace", "npcFrostMace", "npcMithrilMace", "npcPipeWrench", "npcWrench", "npcGolfClub", "npcHockeyStick", "npcSledgeHammer", "npcGoldenWarhammer", "npcWoodenWarhammer", "npcStoneWarhammer", "npcIronWarhammer", "npcDiamondWarhammer", "npcBronzeWarhammer", "npcEmeraldWarhammer", "npcDemonicWarhammer", "npcFrostWarhammer", "npcMithrilWarhammer", "npcBearClaw", "npcKatar", "npcNinjaClaw", "npcSteelClaw", "npcCombatKnive", "npcWoodenDagger", "npcStoneDagger", "npcIronDagger", "npcDiamondDagger", "npcBronzeDagger", "npcEmeraldDagger", "npcDemonicDagger", "npcFrostDagger", "npcMithrilDagger", "npcGoldenDagger", "npcSaiBlade", "npcSwissArmyKnife", "npcKunai", "npcReverseKunai", "npcBrokenBottle", "npcCleaver", "npcGunChainsaw", "npcBoStaff", "npcGoldenGlaive", "npcWoodenGlaive", "npcStoneGlaive", "npcIronGlaive", "npcDiamondGlaive", "npcBronzeGlaive", "npcEmeraldGlaive", "npcDemonicGlaive", "npcFrostGlaive", "npcMithrilGlaive", "npcGoldenHalberd", "npcGoldenSpear", "npcWoodenHalberd", "npcStoneHalberd", "npcIronHalberd", "npcDiamondHalberd", "npcBronzeHalberd", "npcEmeraldHalberd", "npcDemonicHalberd", "npcFrostHalberd", "npcMithrilHalberd", "npcWoodenSpear", "npcStoneSpear", "npcIronSpear", "npcDiamondSpear", "npcBronzeSpear", "npcEmeraldSpear", "npcDemonicSpear", "npcFrostSpear", "npcMithrilSpear", "npcWoodenTrident", "npcStoneTrident", "npcIronTrident", "npcGoldTrident", "npcDiamondTrident", "npcBronzeTrident", "npcEmeraldTrident", "npcCursedTrident", "npcDemonicTrident", "npcFrostTrident", "npcMithrilTrident", "npcGoldenScythe", "npcWoodenScythe", "npcStoneScythe", "npcIronScythe", "npcDiamondScythe", "npcBronzeScythe", "npcEmeraldScythe", "npcDemonicScythe", "npcFrostScythe", "npcMithrilScythe", "npcWoodenBroadsword", "npcStoneBroadsword", "npcIronBroadsword", "npcDiamondBroadsword", "npcBronzeBroadsword", "npcEmeraldBroadsword", "npcDemonicBroadsword", "npcFrostBroadsword", "npcMithrilBroadsword", "npcGoldenBroadsword", "npcExcalibur", "npcLeafBlade", "npcKatana", "npcKukri", "npcMacuahuitl", "npcRapier", "npcSaber", "npcBronzeSword", "npcEmeraldSword", "npcDemonicSword", "npcFrostSword", "npcMithrilSword"};
    /**
     * Six of these keys also map to a model key in getDragonBcModelKey. The rest only ever get the
     * flat overlay from getTexture or getAtlasIcon.
     */
    private static final String[] DBC_WEAPON_KEYS = {"ItemKatana", "ItemBraveSword", "ItemZSword", "ItemDimensionSword", "ItemEvilSpear", "ItemPP", "ItemSmallClub", "ItemKatanaHandle", "ItemKatanaSwordBlade", "ItemBraveSwordHandle", "ItemBraveSwordBlade", "ItemZSwordHandle", "ItemZSwordBlade", "DlogSword", "DnomaidSword", "LehnoriSword", "DlogAxe", "DnomaidAxe", "LehnoriAxe", "Sakura_Sword", "Mahagony_Sword", "Maple_Sword", "Sakura_Axe", "Mahagony_Axe", "Maple_Axe", "Sakura_Hammer"};
    /**
     * isChocolateQuestBigSword, isChocolateQuestSpear and isChocolateQuestAxe each test a subset
     * of these keys.
     */
    private static final String[] CHOCOLATE_QUEST_WEAPON_KEYS = {"moonSword", "defenseSword", "swordTurtle", "swordSpider", "walkerSword", "swordMonking", "swordShiedMonking", "rustedSwordAndShied", "hookSword", "bigSwordBull", "bigswordIron", "bigswordDiamond", "rustedBigSword", "pirateDagger", "ninjaDagger", "daggerMonking", "rustedDagger", "daggerIron", "daggerDiamond", "dwarfSpear", "rustedSpear", "spearIron", "spearDiamond", "spearGun", "spearSpider", "battle_axe_bull"};
    /**
     * Two registry spellings of the same item; both map to one texture key through
     * MRCRAYFISH_WEAPON_KEY_MAP, e.g. "cfm:ItemKnife" and "cfm:itemknife" both yield "itemknife".
     */
    private static final String[] MRCRAYFISH_WEAPON_REGISTRY_KEYS = {"ItemKnife", "itemknife"};
    /**
     * Only this array is passed to registerKeySet, so the shared texture is registered once and
     * not once per registry spelling.
     */
    private static final String[] MRCRAYFISH_WEAPON_TEXTURE_KEYS = {"itemknife"};

    /**
     * Entries ending in _broken or _energized are separate keys with their own files; nothing here
     * derives them from the base key.
     */
    private static final String[] PLUGIN_WEAPON_KEYS = {"adaptors_spear", "adaptors_spear_broken", "adaptors_spear_energized", "amethyst_sword", "amorth_broadsword", "amorth_dagger", "amorth_sword", "aspect_sword", "astraea", "atonement", "aurora_katana", "aurora_katana_energized", "barrow_dagger", "basrol_dagger", "black_steel_mace", "blacksmith_hammer", "blaze_sword", "blood_axe", "blood_scythe", "blue_longsword_custom", "blue_longsword_custom_broken", "blue_longsword_custom_energized", "blue_steel__battleaxe", "blue_steel_axe", "blue_steel_hammer", "blue_steel_pike", "blue_steel_spear", "blue_steel_sword", "bluesteel_dagger", "brass_dagger", "brass_sword", "bronze_cutlass", "burnt_mace", "cactus_knife", "carrot_scythe", "casian", "chaos_sword", "cleaver", "codium_longsword", "codium_longsword_energized", "conjuring", "corrosive_sword", "corsair_battleaxe", "corsair_dagger", "corsair_spear", "corsair_sword", "cow_axe", "crimson_cutlass", "crook", "crypt_sword", "cryptic_sword", "crystal_spear", "crystal_sword", "cutlin_dagger", "cutlin_hammer", "cutlin_scimitar", "cutlin_spear", "cystel_broadsword", "cystel_dagger", "cystel_polearm", "cystel_spear", "cystel_sword", "daedra_dagger", "dale_dagger", "dale_pike", "dale_spear", "dale_sword", "dale_waraxe", "dark_dagger", "dark_dagger_custom", "dark_dagger_custom_broken", "dark_dagger_custom_energized", "dark_metal_axe", "dark_metal_sword", "dark_scythe", "dark_scythe_energized", "dark_steel_spear", "dark_steel_sword", "dark_steel_sword_2", "darkwood_axe", "dated_dagger", "debug_dagger", "debug_dagger_broken", "debug_dagger_energized", "dol_battleaxe", "doltek_axe", "doltek_battleaxe", "doltek_dagger", "doltek_hammer", "doltek_pike", "doltek_spear", "doltek_sword", "dragon_sword", "dreadlord_broadsword", "dreadlord_sword", "dyvel_dagger", "dyvel_spear", "dyvel_sword", "earth_shard", "earth_sword", "edible_mace", "elvo_axe", "elvo_battleaxe", "elvo_hammer", "elvo_polearm", "elvo_spear", "elvo_sword", "ember_mace", "emerald_sword", "endstone_sword", "energy_saber", "energy_scyte", "eternal_knife", "evil_scythe", "fel_broadsword", "fel_sword", "fiery_wand", "flame_sword", "floral_axe", "forest_roots", "frozen_scythe", "fungi_cutter", "fury_sword", "glamdo_sword", "glass_blade", "glass_cutlass", "glass_dagger", "glass_kunai", "glass_pan_custom", "glass_pan_custom_broken", "glass_pan_custom_energized", "glass_reaper", "gold_claws", "golden_cutlass", "golem_sword", "golem_sword_2", "gondor_broadsword", "gondor_hammer", "gondor_sword", "heavy_axe", "heavy_orc_sword", "hell_battleaxe", "hell_hammer", "hell_spear", "hell_sword", "hell_waraxe", "holy_sword", "hunter_knife", "hyperion", "ice_scyte", "ice_sword", "ingite", "injection", "invar_axe", "invar_battleaxe", "invar_dagger", "invar_hammer", "invar_pike", "invar_spear", "invar_sword", "iron_claws", "ivar_sword", "jade_dagger", "jungle_axe_custom", "jungle_axe_custom_broken", "jungle_axe_custom_energized", "jungle_katana", "jungle_spear", "jungle_staff", "jungle_sword", "kelvo_spear", "kevlo_broadsword", "kevlo_dagger", "kevlo_hammer", "kevlo_pike", "kevlo_sword", "kevlo_waraxe", "kitchen_knife", "knight_cutlass", "kuruzi_bat", "leaf_axe", "leaf_staff", "leaping_sword", "light_axe", "light_dagger", "light_katana", "light_silver_sword", "light_spear", "light_staff", "light_sword", "livid_dagger", "losar_waraxe", "maeve_dagger", "mayan_axe", "mayan_scythe", "melon_dicer", "midnight_fang", "mythic_axe", "mythic_scythe", "native_axe", "necromancer_sword", "necron_blade", "nether_cutlass", "nether_soul_sword", "newton_scythe", "obsidian_dagger", "onyx_sword", "ooze_sword", "orc_axe", "orc_broadsword", "orc_dagger", "orc_hammer", "orc_polearm", "orc_scimitar", "orc_scimitar_2", "orc_spear", "orc_waraxe", "peldris_trident", "pig_axe", "poison_cutlass", "primal_dagger", "primal_spear", "primal_waraxe", "prismarine_cutlass", "prismarine_sword", "quartz_claw", "raider_axe", "resin_sword", "revenant", "revenant_sword", "reverse_dark_dagger_custom", "reverse_dark_dagger_custom_broken", "reverse_dark_dagger_custom_energized", "reverse_debug_dagger", "reverse_debug_dagger_broken", "reverse_debug_dagger_energized", "reverse_glass_dagger", "reverse_glass_kunai", "reverse_hunter_knife", "ritual_dagger", "rock_broadsword", "rock_hammer", "rock_mace", "rock_pike", "rock_scimitar", "rock_waraxe", "rogue_sword", "rol_dagger", "rol_pike", "rol_polearm", "rol_spear", "rol_sword", "rol_waraxe", "ronin_dagger", "ronin_spear", "ronin_sword", "ronin_waraxe", "rotten_sword", "ruin_dagger", "rustic_dagger", "rustic_pike", "rustic_sickle", "rustic_spear", "rustic_sword", "rusty_axe", "sacred_reaper", "sauro_mace", "scorpion_foil", "serrated_claws", "shaman_sword", "silent_death", "silk_edge", "silver_axe", "silver_broadsword", "silver_cutlass", "silver_dagger", "silver_fang", "silver_polearm", "silver_rapier", "silver_spear", "silver_sword", "sinbar_broadsword", "sinbar_dagger", "sinbar_spear", "sinbar_sword", "sinbar_sword_2", "something_sword", "soul_crook", "spider_sword", "spirit_knife", "tactical_sword", "the_necromancer", "the_vampire", "thorn_knife", "treasure_cutlass", "treasure_cutlass_broken", "treasure_cutlass_energized", "trinity_wand", "troy_dagger", "undead_sword", "uruk_axe", "uruk_broadsword", "uruk_hammer", "uruk_pike", "uruk_spear", "uruk_waraxe", "valkyrie", "valonite_sword", "void_sword", "vorpal_katana", "vulcan_dagger", "vulcan_mace", "vulcan_pike", "vulcan_polearm", "vulcan_scimitar", "vulcan_spear", "warped_sword", "weaver_sword", "white_light", "wildscum_axe", "wildscum_dagger", "wildscum_hammer", "wildscum_katana", "wildscum_pike", "wildscum_spear", "wildscum_sword", "wildscum_waraxe", "wither_cloak_sword", "woodsman", "zero_sword"};

    /** Mode suffixes. */
    private static final String[] MODE_SUFFIXES = {"armament", "hardening", "ryuo", "conqueror"};

    /**
     * Keyed by "weaponKey_suffix". Only registerKeySet writes to it, and registerAtlasIcons clears
     * it first. While it is empty, getAtlasIcon returns null for every stack.
     */
    private static final Map<String, IIcon> ATLAS_ICONS = new HashMap<String, IIcon>();

    /**
     * Used as a set: every value is Boolean.TRUE and only containsKey is read. This gives a hash
     * lookup instead of a scan of the array, and a duplicate array entry just overwrites itself.
     */
    private static final Map<String, Boolean> CUSTOMNPC_WEAPON_KEY_MAP = new HashMap<>();

    static { for (int i = 0; i < CUSTOMNPC_WEAPON_KEYS.length; i++) { CUSTOMNPC_WEAPON_KEY_MAP.put(CUSTOMNPC_WEAPON_KEYS[i], Boolean.TRUE); } }

    /**
     * Same set-style lookup for DBC_WEAPON_KEYS, read by isDragonBcWeaponKey.
     */
    private static final Map<String, Boolean> DBC_WEAPON_KEY_MAP = new HashMap<>();

    static { for (int i = 0; i < DBC_WEAPON_KEYS.length; i++) { DBC_WEAPON_KEY_MAP.put(DBC_WEAPON_KEYS[i], Boolean.TRUE); } }

    /**
     * Same set-style lookup for CHOCOLATE_QUEST_WEAPON_KEYS, read by isChocolateQuestWeaponKey.
     */
    private static final Map<String, Boolean> CHOCOLATE_QUEST_WEAPON_KEY_MAP = new HashMap<>();

    static { for (int i = 0; i < CHOCOLATE_QUEST_WEAPON_KEYS.length; i++) { CHOCOLATE_QUEST_WEAPON_KEY_MAP.put(CHOCOLATE_QUEST_WEAPON_KEYS[i], Boolean.TRUE); } }

    /**
     * Unlike the set-style maps, this one maps a registry key to the texture key to use, which
     * lets both spellings share one file.
     */
    private static final Map<String, String> MRCRAYFISH_WEAPON_KEY_MAP = new HashMap<>();

    static { for (int i = 0; i < MRCRAYFISH_WEAPON_REGISTRY_KEYS.length; i++) { MRCRAYFISH_WEAPON_KEY_MAP.put(MRCRAYFISH_WEAPON_REGISTRY_KEYS[i], "itemknife"); } }

    /**
     * Same set-style lookup for PLUGIN_WEAPON_KEYS, read by isPluginWeaponKey.
     */
    private static final Map<String, Boolean> PLUGIN_WEAPON_KEY_MAP = new HashMap<>();

    static { for (int i = 0; i < PLUGIN_WEAPON_KEYS.length; i++) { PLUGIN_WEAPON_KEY_MAP.put(PLUGIN_WEAPON_KEYS[i], Boolean.TRUE); } }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private VanillaHakiTextureBank() {
    }

    /**
     * Rebuilds ATLAS_ICONS against the given map from all six key arrays. A null map returns at
     * once and leaves the previously registered icons in place. Only key and suffix pairs whose
     * PNG is found on the classpath get a sprite.
     */
    public static void registerAtlasIcons(TextureMap map) {
        if (map == null) {
            return;
        }

        // Clearing first means icons from an earlier map are not returned after this map replaces
        // it.
        ATLAS_ICONS.clear();
        registerKeySet(map, WEAPON_KEYS);
        registerKeySet(map, CUSTOMNPC_WEAPON_KEYS);
        registerKeySet(map, DBC_WEAPON_KEYS);
        registerKeySet(map, CHOCOLATE_QUEST_WEAPON_KEYS);
        // This passes the texture keys, not the registry keys, so "itemknife" is registered once
        // rather than again under "ItemKnife", which has no file of its own.
        registerKeySet(map, MRCRAYFISH_WEAPON_TEXTURE_KEYS);
        registerKeySet(map, PLUGIN_WEAPON_KEYS);
    }

    /**
     * Tries every key against all four MODE_SUFFIXES; the ten vanilla keys, for example, give at
     * most 40 sprites. A null array is skipped without touching the map.
     */
    private static void registerKeySet(TextureMap map, String[] weaponKeys) {
        if (map == null || weaponKeys == null) {
            return;
        }

        for (int i = 0; i < weaponKeys.length; i++) {
            for (int j = 0; j < MODE_SUFFIXES.length; j++) {
                String suffix = MODE_SUFFIXES[j];
                // Pairs without a PNG get no map entry at all, so getAtlasIcon later returns null
                // for them instead of an icon for a missing sprite.
                if (!hasTextureResource(weaponKeys[i], suffix)) {
                    continue;
                }
                // This "key_suffix" format must match the lookup key that getAtlasIcon builds, or
                // registered icons are never found.
                String key = weaponKeys[i] + "_" + suffix;
                ATLAS_ICONS.put(key,
                        map.func_94245_a(DOMAIN + ':' + ATLAS_BASE + key));
            }
        }
    }

    /**
     * Returns null if the stack has no weapon key, the mode has no suffix, the PNG is missing, no
     * icon was registered, or the icon fails isUsableAtlasIcon. Example: an iron sword with mode 1
     * and hardening true looks up "iron_sword_hardening".
     */
    public static IIcon getAtlasIcon(ItemStack stack, int mode, boolean hardening) {
        String weaponKey = getWeaponKey(stack);
        if (weaponKey.length() == 0) {
            return null;
        }

        String suffix = getModeSuffix(mode, hardening);
        // The classpath probe runs on every call, so removing a file hides its overlay even if an
        // icon was registered earlier.
        if (suffix.length() == 0 || !hasTextureResource(weaponKey, suffix)) {
            return null;
        }
        IIcon icon = ATLAS_ICONS.get(weaponKey + "_" + suffix);
        // A registered icon can still be rejected if stitching left it as the missing texture or
        // with no size.
        return isUsableAtlasIcon(icon) ? icon : null;
    }

    /** Checks whether the overlay PNG for the given key and suffix exists on the classpath. */
    public static boolean hasTextureResource(String weaponKey, String suffix) {
        // Null or empty parts return false without touching the classpath, so an unknown item or
        // mode 0 never probes a path like "_.png".
        if (weaponKey == null || weaponKey.length() == 0 || suffix == null || suffix.length() == 0) {
            return false;
        }
        // The leading slash makes Class.getResource resolve from the classpath root instead of
        // this class's package, e.g.
        // "/assets/hexcolortext/textures/items/haki_vanilla/stone_axe_ryuo.png".
        String path = "/assets/" + DOMAIN + "/" + BASE + weaponKey + "_" + suffix + ".png";
        try {
            return VanillaHakiTextureBank.class.getResource(path) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns false for null and for any icon that fails the checks below. getAtlasIcon relies on
     * this to fall back to null instead of drawing a broken sprite.
     */
    private static boolean isUsableAtlasIcon(IIcon icon) {
        if (icon == null) {
            return false;
        }

        // Reject missingno and sprites with empty size or UV range.
        try {
            String name = icon.func_94215_i();
            // toLowerCase makes the "missingno" check case-insensitive, and it matches anywhere in
            // the name.
            if (name == null || name.length() == 0 || name.toLowerCase().indexOf("missingno") >= 0) {
                return false;
            }
            // The width and height values must both be at least 1.
            if (icon.func_94211_a() <= 0 || icon.func_94216_b() <= 0) {
                return false;
            }
            float minU = icon.func_94209_e();
            float maxU = icon.func_94212_f();
            float minV = icon.func_94206_g();
            float maxV = icon.func_94210_h();
            // Both U and V must strictly increase, so a range with zero width or a reversed range
            // is rejected.
            return maxU > minU && maxV > minV;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Unlike getAtlasIcon, this builds the location without checking that the file exists. It
     * returns null only when the key or the suffix is empty. Example: a golden axe in mode 3 gives
     * hexcolortext:textures/items/haki_vanilla/golden_axe_conqueror.png.
     */
    public static ResourceLocation getTexture(ItemStack stack, int mode, boolean hardening) {
        String key = getWeaponKey(stack);
        if (key.length() == 0) {
            return null;
        }

        String suffix = getModeSuffix(mode, hardening);
        if (suffix.length() == 0) {
            return null;
        }

        return new ResourceLocation(DOMAIN, BASE + key + "_" + suffix + ".png");
    }

    /**
     * A null stack gives "", the same as an unsupported item, so callers only need to test the
     * length.
     */
    public static String getWeaponKey(ItemStack stack) {
        if (stack == null) {
            return "";
        }
        return getWeaponKey(stack.func_77973_b());
    }

    /**
     * Checks run in a fixed order, and the first match wins: identity against ten Items constants,
     * then each registry-name prefix in turn. Returns "" when nothing matches.
     */
    public static String getWeaponKey(Item item) {
        // These comparisons are by reference, so only those exact Item instances count as the
        // vanilla weapons.
        if (item == Items.field_151041_m) return "wooden_sword";
        if (item == Items.field_151052_q) return "stone_sword";
        if (item == Items.field_151040_l) return "iron_sword";
        if (item == Items.field_151010_B) return "golden_sword";
        if (item == Items.field_151048_u) return "diamond_sword";
        if (item == Items.field_151053_p) return "wooden_axe";
        if (item == Items.field_151049_t) return "stone_axe";
        if (item == Items.field_151036_c) return "iron_axe";
        if (item == Items.field_151006_E) return "golden_axe";
        if (item == Items.field_151056_x) return "diamond_axe";

        // For a null item this is "", which matches no prefix, so the method ends with "".
        String registryName = getItemRegistryName(item);
        if (registryName.startsWith(CUSTOMNPC_DOMAIN + ":")) {
            // Takes the text after the colon with its case unchanged; e.g. "customnpcs:npcKatana"
            // gives "npcKatana", which must then be in the key list exactly.
            String key = registryName.substring((CUSTOMNPC_DOMAIN + ":").length());
            if (isCustomNpcWeaponKey(key)) {
                return key;
            }
        }
        if (registryName.startsWith(DBC_REGISTRY_DOMAIN + ":")) {
            String key = registryName.substring((DBC_REGISTRY_DOMAIN + ":").length());
            if (isDragonBcWeaponKey(key)) {
                return key;
            }
        }
        // A key not found under DBC_REGISTRY_DOMAIN's prefix can still match here, because the two
        // prefixes differ.
        if (registryName.startsWith(DBC_ASSET_DOMAIN + ":")) {
            String key = registryName.substring((DBC_ASSET_DOMAIN + ":").length());
            if (isDragonBcWeaponKey(key)) {
                return key;
            }
        }
        if (registryName.startsWith(CHOCOLATE_QUEST_REGISTRY_DOMAIN + ":")) {
            String key = registryName.substring((CHOCOLATE_QUEST_REGISTRY_DOMAIN + ":").length());
            if (isChocolateQuestWeaponKey(key)) {
                return key;
            }
        }
        if (registryName.startsWith(CHOCOLATE_QUEST_ASSET_DOMAIN + ":")) {
            String key = registryName.substring((CHOCOLATE_QUEST_ASSET_DOMAIN + ":").length());
            if (isChocolateQuestWeaponKey(key)) {
                return key;
            }
        }
        // For this domain the texture key is returned instead of the raw registry key, so
        // "cfm:ItemKnife" gives "itemknife".
        if (registryName.startsWith(MRCRAYFISH_FURNITURE_DOMAIN + ":")) {
            String key = registryName.substring((MRCRAYFISH_FURNITURE_DOMAIN + ":").length());
            String textureKey = getMrCrayfishWeaponTextureKey(key);
            if (textureKey.length() > 0) {
                return textureKey;
            }
        }
        // e.g. "plug:zero_sword" gives "zero_sword" because that key is in PLUGIN_WEAPON_KEYS.
        if (registryName.startsWith(PLUGIN_DOMAIN + ":")) {
            String key = registryName.substring((PLUGIN_DOMAIN + ":").length());
            if (isPluginWeaponKey(key)) {
                return key;
            }
        }
        // No identity or prefix match: the item is unsupported.
        return "";
    }


    /**
     * A null stack counts as not a weapon.
     */
    public static boolean isCustomNpcWeapon(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return isCustomNpcWeapon(stack.func_77973_b());
    }

    /**
     * Looks only at the registry name, so vanilla items matched by identity in getWeaponKey return
     * false here.
     */
    public static boolean isCustomNpcWeapon(Item item) {
        String registryName = getItemRegistryName(item);
        if (!registryName.startsWith(CUSTOMNPC_DOMAIN + ":")) {
            return false;
        }
        return isCustomNpcWeaponKey(registryName.substring((CUSTOMNPC_DOMAIN + ":").length()));
    }

    /**
     * Null-safe set test; the match is exact and case-sensitive.
     */
    public static boolean isCustomNpcWeaponKey(String key) {
        return key != null && CUSTOMNPC_WEAPON_KEY_MAP.containsKey(key);
    }

    public static boolean isDragonBcWeapon(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return isDragonBcWeapon(stack.func_77973_b());
    }

    /**
     * Accepts a listed key under either of the two DBC prefixes.
     */
    public static boolean isDragonBcWeapon(Item item) {
        String registryName = getItemRegistryName(item);
        if (registryName.startsWith(DBC_REGISTRY_DOMAIN + ":")) {
            return isDragonBcWeaponKey(registryName.substring((DBC_REGISTRY_DOMAIN + ":").length()));
        }
        if (registryName.startsWith(DBC_ASSET_DOMAIN + ":")) {
            return isDragonBcWeaponKey(registryName.substring((DBC_ASSET_DOMAIN + ":").length()));
        }
        return false;
    }

    public static boolean isDragonBcWeaponKey(String key) {
        return key != null && DBC_WEAPON_KEY_MAP.containsKey(key);
    }

    public static boolean isChocolateQuestWeapon(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return isChocolateQuestWeapon(stack.func_77973_b());
    }

    /**
     * Accepts a listed key under either spelling of the domain.
     */
    public static boolean isChocolateQuestWeapon(Item item) {
        String registryName = getItemRegistryName(item);
        if (registryName.startsWith(CHOCOLATE_QUEST_REGISTRY_DOMAIN + ":")) {
            return isChocolateQuestWeaponKey(registryName.substring((CHOCOLATE_QUEST_REGISTRY_DOMAIN + ":").length()));
        }
        if (registryName.startsWith(CHOCOLATE_QUEST_ASSET_DOMAIN + ":")) {
            return isChocolateQuestWeaponKey(registryName.substring((CHOCOLATE_QUEST_ASSET_DOMAIN + ":").length()));
        }
        return false;
    }

    public static boolean isChocolateQuestWeaponKey(String key) {
        return key != null && CHOCOLATE_QUEST_WEAPON_KEY_MAP.containsKey(key);
    }


    public static boolean isMrCrayfishWeapon(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return isMrCrayfishWeapon(stack.func_77973_b());
    }

    /**
     * True exactly when the key after "cfm:" has a texture key mapping.
     */
    public static boolean isMrCrayfishWeapon(Item item) {
        String registryName = getItemRegistryName(item);
        if (!registryName.startsWith(MRCRAYFISH_FURNITURE_DOMAIN + ":")) {
            return false;
        }
        String key = registryName.substring((MRCRAYFISH_FURNITURE_DOMAIN + ":").length());
        return getMrCrayfishWeaponTextureKey(key).length() > 0;
    }

    /**
     * Returns "" for null or unknown keys, e.g. "ItemKnife" gives "itemknife" and "knife" gives
     * "".
     */
    public static String getMrCrayfishWeaponTextureKey(String key) {
        if (key == null) {
            return "";
        }
        String textureKey = MRCRAYFISH_WEAPON_KEY_MAP.get(key);
        return textureKey == null ? "" : textureKey;
    }

    /**
     * Returns a fresh copy, so callers can change the result without changing the array; the
     * lookup maps built at class load are unaffected either way.
     */
    public static String[] getCustomNpcWeaponKeys() {
        String[] copy = new String[CUSTOMNPC_WEAPON_KEYS.length];
        System.arraycopy(CUSTOMNPC_WEAPON_KEYS, 0, copy, 0, CUSTOMNPC_WEAPON_KEYS.length);
        return copy;
    }

    public static String[] getDragonBcWeaponKeys() {
        String[] copy = new String[DBC_WEAPON_KEYS.length];
        System.arraycopy(DBC_WEAPON_KEYS, 0, copy, 0, DBC_WEAPON_KEYS.length);
        return copy;
    }

    public static String[] getChocolateQuestWeaponKeys() {
        String[] copy = new String[CHOCOLATE_QUEST_WEAPON_KEYS.length];
        System.arraycopy(CHOCOLATE_QUEST_WEAPON_KEYS, 0, copy, 0, CHOCOLATE_QUEST_WEAPON_KEYS.length);
        return copy;
    }

    /**
     * Returns both registry spellings, not the texture key that they map to.
     */
    public static String[] getMrCrayfishWeaponRegistryKeys() {
        String[] copy = new String[MRCRAYFISH_WEAPON_REGISTRY_KEYS.length];
        System.arraycopy(MRCRAYFISH_WEAPON_REGISTRY_KEYS, 0, copy, 0, MRCRAYFISH_WEAPON_REGISTRY_KEYS.length);
        return copy;
    }

    /**
     * Returns a fresh copy of PLUGIN_WEAPON_KEYS, so the lookup map is unaffected by changes to
     * it.
     */
    public static String[] getPluginWeaponKeys() {
        String[] copy = new String[PLUGIN_WEAPON_KEYS.length];
        System.arraycopy(PLUGIN_WEAPON_KEYS, 0, copy, 0, PLUGIN_WEAPON_KEYS.length);
        return copy;
    }

    public static boolean isPluginWeapon(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return isPluginWeapon(stack.func_77973_b());
    }

    public static boolean isPluginWeapon(Item item) {
        String registryName = getItemRegistryName(item);
        if (!registryName.startsWith(PLUGIN_DOMAIN + ":")) {
            return false;
        }
        String key = registryName.substring((PLUGIN_DOMAIN + ":").length());
        return isPluginWeaponKey(key);
    }

    public static boolean isPluginWeaponKey(String key) {
        return key != null && PLUGIN_WEAPON_KEY_MAP.containsKey(key);
    }

    public static boolean isDragonBcModelWeapon(ItemStack stack) {
        return getDragonBcModelKey(stack).length() > 0;
    }

    /**
     * Only six DBC keys get a one-letter model key, e.g. "ItemZSword" gives "Z". Every other key,
     * including unsupported stacks that give "", returns "".
     */
    public static String getDragonBcModelKey(ItemStack stack) {
        String weaponKey = getWeaponKey(stack);
        if ("ItemKatana".equals(weaponKey)) return "K";
        if ("ItemBraveSword".equals(weaponKey)) return "S";
        if ("ItemZSword".equals(weaponKey)) return "Z";
        if ("ItemDimensionSword".equals(weaponKey)) return "D";
        if ("ItemEvilSpear".equals(weaponKey)) return "E";
        if ("ItemPP".equals(weaponKey)) return "P";
        return "";
    }

    /**
     * Builds the blade texture from the model key, not the weapon key. Example: ItemKatana in mode
     * 2 gives hexcolortext:textures/items/haki_dbc_blades/K_ryuo.png. The file's existence is not
     * checked.
     */
    public static ResourceLocation getDragonBcModelTexture(ItemStack stack, int mode, boolean hardening) {
        String modelKey = getDragonBcModelKey(stack);
        if (modelKey.length() == 0) {
            return null;
        }
        String suffix = getModeSuffix(mode, hardening);
        if (suffix.length() == 0) {
            return null;
        }
        return new ResourceLocation(DOMAIN, DBC_BLADE_BASE + modelKey + "_" + suffix + ".png");
    }


    /**
     * Compares the resolved weapon key, so the domain prefix has already been checked by
     * getWeaponKey.
     */
    public static boolean isChocolateQuestBigSword(ItemStack stack) {
        String key = getWeaponKey(stack);
        return "bigSwordBull".equals(key)
                || "bigswordIron".equals(key)
                || "bigswordDiamond".equals(key)
                || "rustedBigSword".equals(key);
    }

    /**
     * Compares the resolved weapon key against the six spear keys from
     * CHOCOLATE_QUEST_WEAPON_KEYS.
     */
    public static boolean isChocolateQuestSpear(ItemStack stack) {
        String key = getWeaponKey(stack);
        return "dwarfSpear".equals(key)
                || "rustedSpear".equals(key)
                || "spearIron".equals(key)
                || "spearDiamond".equals(key)
                || "spearGun".equals(key)
                || "spearSpider".equals(key);
    }

    /**
     * Only "battle_axe_bull" counts as an axe for this grouping.
     */
    public static boolean isChocolateQuestAxe(ItemStack stack) {
        return "battle_axe_bull".equals(getWeaponKey(stack));
    }

    /**
     * Mode 1 is the only mode where hardening matters. Modes 2 and 3 ignore it, and any other
     * value (0, negative, 4 or more) gives "", which every caller treats as no texture.
     */
    public static String getModeSuffix(int mode, boolean hardening) {
        if (mode == 1) return hardening ? "hardening" : "armament";
        if (mode == 2) return "ryuo";
        if (mode == 3) return "conqueror";
        return "";
    }

    /**
     * True whenever a key resolves, even if no overlay file exists for any mode.
     */
    public static boolean isSupported(ItemStack stack) {
        return getWeaponKey(stack).length() > 0;
    }

    /**
     * Returns the registry name as a string, or "" for a null item, a null name, or any Throwable.
     * Because "" starts with no "domain:" prefix, such items are treated as unsupported.
     */
    private static String getItemRegistryName(Item item) {
        if (item == null) {
            return "";
        }
        try {
            Object name = Item.field_150901_e.func_148750_c(item);
            return name == null ? "" : String.valueOf(name);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
