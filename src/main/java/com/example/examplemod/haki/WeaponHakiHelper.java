/*
 * Decides which items count as weapons for Weapon Haki and which slash combo each gets: sword,
 * scythe, axe, mace, or a generic multi-slash. It checks item class, tool classes and a normalized
 * identity string built from the item's names, registry key, class name and stack title. It stores
 * a per-stack mode (Off, Armament, Ryuo, Conqueror) and Hakai flags in the stack's NBT compound,
 * and caps modes by the player's haki level read through HakiMasteryData. Damage, sweep strength
 * and sweep range come from the mode plus a Will/Mind power weighted from HexPlayerStats; the
 * player-aware overloads first clamp the mode to what the player has unlocked.
 */
package com.example.examplemod.haki;

import com.example.examplemod.server.HexPlayerStats;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemAxe;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.item.ItemTool;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

/**
 * Static-only helper; the private constructor blocks instances.
 */
public final class WeaponHakiHelper {
    /**
     * NBT key holding a stack's mode int; getMode and setMode are the readers and writers of it
     * here.
     */
    public static final String TAG_MODE = "HexWeaponHakiMode";
    public static final String TAG_LEVEL = "HexWeaponHakiLevel";
    public static final String TAG_LEVEL_LEGACY = "HexHakiLevel";
    /**
     * Key of the compound that getPersisted keeps inside the player's entity data.
     */
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Mode values are ordered so checks like mode <= max work. MODE_MAX must equal the highest
     * mode, because getMode and setMode clamp to it and cycleMode wraps past it.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_ARMAMENT = 1;
    public static final int MODE_RYUO = 2;
    public static final int MODE_CONQUEROR = 3;
    public static final int MODE_MAX = 3;

    /**
     * Levels run 0 to 4. Hardening (2) has no mode of its own: it raises the max mode no higher
     * than Level 1 does, and instead upgrades Armament mode through isHardeningActive.
     */
    public static final int LEVEL_REGULAR = 0;
    public static final int LEVEL_ARMAMENT = 1;
    public static final int LEVEL_HARDENING = 2;
    public static final int LEVEL_RYUO = 3;
    public static final int LEVEL_CONQUEROR = 4;
    public static final int LEVEL_MAX = 4;

    private WeaponHakiHelper() { }

    /*
     * Weapon Haki can be applied to any held/inventory item that is meant to be used
     * as a weapon. Keep this broad: swords/katanas, bows, axes, maces, spears, scythes,
     * hammers, clubs, daggers, staffs, and modded one-handed/two-handed weapons.
     * Tools are allowed here for mace-style weapons.
     */
    public static boolean canApply(ItemStack stack) {
        // Null stack or null item is never a weapon.
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        // The dedicated combo checks run first, so an item they claim passes even without a weapon
        // class. Each of them already rejects armor, blocks, food and potions.
        if (canScytheSlashWith(stack) || canAxeSlashWith(stack) || canMaceSlashWith(stack)) return true;

        // Class checks come before the armor exclusion, so a sword, axe, tool or bow subclass is
        // accepted outright.
        if (item instanceof ItemSword) return true;
        if (item instanceof ItemAxe) return true;
        if (item instanceof ItemTool) return true; // covers pickaxe/mace/warhammer/modded heavy tools
        if (item instanceof ItemBow) return true;

        // normal armor is still not a weapon
        if (item instanceof ItemArmor) return false;

        // exclude common non-weapons
        if (item instanceof ItemBlock) return false;
        // Food and potions are rejected before the action and name fallbacks, so a single-stack
        // food item named like a weapon still fails.
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;

        // catch custom weapons that block on right-click like swords
        try {
            // An item whose use action is block is treated like a sword. The call is guarded
            // because custom items may throw here.
            if (item.func_77661_b(stack) == EnumAction.block) return true;
        } catch (Throwable ignored) {
        }

        // single-stack items fall back to a weapon-like name check
        if (item.getItemStackLimit(stack) == 1 || stack.func_77976_d() == 1) {
            // Only single-stack items reach the name check. A stackable item named "dagger"
            // returns false at the end.
            return isWeaponNameLike(item);
        }

        return false;
    }

    /**
     * Plain substring match over the lowercased unlocalized name plus the registry key, so any
     * name containing "axe", "bow" and so on qualifies, including inside longer words such as
     * "pickaxe".
     */
    private static boolean isWeaponNameLike(Item item) {
        if (item == null) return false;
        String name = "";
        try {
            String unlocalized = item.func_77658_a();
            if (unlocalized != null) name = name + unlocalized.toLowerCase();
        } catch (Throwable ignored) {
        }
        try {
            // Each name source is wrapped separately so one failing lookup still leaves the other
            // part of the name to test.
            String key = String.valueOf(Item.field_150901_e.func_148750_c(item));
            if (key != null) name = name + " " + key.toLowerCase();
        } catch (Throwable ignored) {
        }
        return name.indexOf("sword") >= 0
                || name.indexOf("blade") >= 0
                || name.indexOf("katana") >= 0
                || name.indexOf("scythe") >= 0
                || name.indexOf("sythe") >= 0
                || name.indexOf("axe") >= 0
                || name.indexOf("spear") >= 0
                || name.indexOf("staff") >= 0
                || name.indexOf("dagger") >= 0
                || name.indexOf("mace") >= 0
                || name.indexOf("hammer") >= 0
                || name.indexOf("club") >= 0
                || name.indexOf("bow") >= 0
                || name.indexOf("weapon") >= 0;
    }

    /**
     * Builds its name only from the unlocalized name and registry key, not the class name or stack
     * title that getWeaponIdentity adds, and uses raw substrings rather than whole tokens.
     */
    public static boolean canSwordSlashWith(ItemStack stack) {
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (item instanceof ItemArmor) return false;
        if (item instanceof ItemBlock) return false;
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;

        String name = "";
        try {
            String unlocalized = item.func_77658_a();
            if (unlocalized != null) name = name + unlocalized.toLowerCase();
        } catch (Throwable ignored) {
        }
        try {
            String key = String.valueOf(Item.field_150901_e.func_148750_c(item));
            if (key != null) name = name + " " + key.toLowerCase();
        } catch (Throwable ignored) {
        }

        // Any item another combo claims, or whose name contains bow, staff or spear, is kept out
        // of sword slash. This keeps an ItemSword subclass named "scythe" on the scythe combo.
        if (canScytheSlashWith(stack) || canAxeSlashWith(stack) || canMaceSlashWith(stack) || name.indexOf("bow") >= 0 || name.indexOf("staff") >= 0 || name.indexOf("spear") >= 0) {
            return false;
        }

        // Sword slash is limited to sword/blade-like names or ItemSword subclasses.
        if (name.indexOf("sword") >= 0
                || name.indexOf("blade") >= 0
                || name.indexOf("katana") >= 0
                || name.indexOf("nodachi") >= 0
                || name.indexOf("saber") >= 0
                || name.indexOf("sabre") >= 0) {
            return true;
        }

        // No sword-like name: only real ItemSword subclasses still qualify.
        return item instanceof ItemSword;
    }

    /*
     * Scythes/sythes get their own slash combo and are kept out of the sword
     * slash path, even when the item is an ItemSword subclass.
     */
    public static boolean canScytheSlashWith(ItemStack stack) {
        // Bows are rejected here as well, so a bow with a scythe-like name never gets the scythe
        // combo.
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (item instanceof ItemArmor) return false;
        if (item instanceof ItemBlock) return false;
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;
        if (item instanceof ItemBow) return false;

        String name = getWeaponIdentity(stack);
        // Token checks need the word to stand alone after normalization, e.g. "item.Great_Scythe"
        // becomes "item great scythe", which matches token "scythe". The compact form with spaces
        // removed catches joined words: "deathscythe" is one token, so only the compact
        // "deathscythe" check finds it.
        String compact = name.replace(" ", "");

        return containsIdentityToken(name, "scythe")
                || containsIdentityToken(name, "sythe")
                || containsIdentityToken(name, "reaper")
                || containsIdentityToken(name, "sickle")
                || compact.indexOf("greatscythe") >= 0
                || compact.indexOf("greatsythe") >= 0
                || compact.indexOf("deathscythe") >= 0
                || compact.indexOf("deathsythe") >= 0
                || compact.indexOf("bloodscythe") >= 0
                || compact.indexOf("bloodsythe") >= 0
                || compact.indexOf("soulscythe") >= 0
                || compact.indexOf("soulsythe") >= 0
                || compact.indexOf("reapingblade") >= 0;
    }

    /*
     * Maces/hammers/clubs get their own blunt combo.
     */
    public static boolean canMaceSlashWith(ItemStack stack) {
        // Same guards as the scythe check. The result is matched against whole tokens or compact
        // phrases from getWeaponIdentity.
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (item instanceof ItemArmor) return false;
        if (item instanceof ItemBlock) return false;
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;
        if (item instanceof ItemBow) return false;

        String name = getWeaponIdentity(stack);
        // The compact phrases catch joined spellings like "warmace" or "battlehammer" that the
        // whole-token checks miss.
        String compact = name.replace(" ", "");

        return containsIdentityToken(name, "mace")
                || containsIdentityToken(name, "hammer")
                || containsIdentityToken(name, "club")
                || containsIdentityToken(name, "maul")
                || containsIdentityToken(name, "warhammer")
                || compact.indexOf("warmace") >= 0
                || compact.indexOf("greatmace") >= 0
                || compact.indexOf("battlehammer") >= 0
                || compact.indexOf("warhammer") >= 0;
    }

    /*
     * Axes get a separate combo. This stays on axe/axe-like weapons only;
     * scythe- and mace-named items are excluded.
     */
    public static boolean canAxeSlashWith(ItemStack stack) {
        // Order matters: the scythe and mace exclusions run before the ItemAxe check, so an
        // ItemAxe subclass named "hammer" goes to the mace combo instead of this one.
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (item instanceof ItemArmor) return false;
        if (item instanceof ItemBlock) return false;
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;
        if (item instanceof ItemBow) return false;

        String name = getWeaponIdentity(stack);
        String compact = name.replace(" ", "");

        // Let scythe/mace keep their own dedicated animations.
        if (containsIdentityToken(name, "scythe") || containsIdentityToken(name, "sythe") || containsIdentityToken(name, "reaper") || containsIdentityToken(name, "sickle")) return false;
        // Mirrors the canMaceSlashWith tokens so the two checks never both claim an item.
        if (containsIdentityToken(name, "mace") || containsIdentityToken(name, "hammer") || containsIdentityToken(name, "club") || containsIdentityToken(name, "maul") || compact.indexOf("warhammer") >= 0) return false;

        if (item instanceof ItemAxe) return true;

        // Modded tools can report the tool class even when the item class/name is custom.
        try {
            // Tool classes are normalized like identities, so "battle_axe" and "Battle-Axe" both
            // become "battle axe". This runs before the pickaxe exclusion, so a paxel that reports
            // an axe tool class still returns true.
            Set<String> classes = item.getToolClasses(stack);
            if (classes != null) {
                for (String toolClass : classes) {
                    String tc = normalizeWeaponIdentity(toolClass);
                    if ("axe".equals(tc) || "battle axe".equals(tc) || "battleaxe".equals(tc) || "war axe".equals(tc) || "waraxe".equals(tc) || "hatchet".equals(tc)) return true;
                }
            }
        } catch (Throwable ignored) {
        }

        // Name-only matches skip multi-tools whose names contain "axe" as part of another word.
        if (compact.indexOf("pickaxe") >= 0 || compact.indexOf("paxel") >= 0 || compact.indexOf("mattock") >= 0) return false;
        // Joined phrases are checked on the compact string, e.g. "two_handed_axe" normalizes to
        // "two handed axe", whose compact form "twohandedaxe" matches.
        if (compact.indexOf("battleaxe") >= 0 || compact.indexOf("waraxe") >= 0 || compact.indexOf("greataxe") >= 0 || compact.indexOf("doubleaxe") >= 0 || compact.indexOf("twohandedaxe") >= 0 || compact.indexOf("2haxe") >= 0) return true;

        // Last resort: "axe", "hatchet" or "tomahawk" as a standalone token.
        return containsIdentityToken(name, "axe") || containsIdentityToken(name, "hatchet") || containsIdentityToken(name, "tomahawk");
    }

    /**
     * Joins up to four sources: the unlocalized name, registry key, class name and stack title.
     * Each source is guarded on its own so one that throws still leaves the others, and a null
     * item yields the empty string.
     */
    private static String getWeaponIdentity(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return "";
        Item item = stack.func_77973_b();
        StringBuilder out = new StringBuilder();
        try {
            String unlocalized = item.func_77658_a();
            if (unlocalized != null) out.append(' ').append(unlocalized);
        } catch (Throwable ignored) {
        }
        try {
            Object key = Item.field_150901_e.func_148750_c(item);
            if (key != null) out.append(' ').append(String.valueOf(key));
        } catch (Throwable ignored) {
        }
        try {
            String clazz = item.getClass().getName();
            if (clazz != null) out.append(' ').append(clazz);
        } catch (Throwable ignored) {
        }
        try {
            String title = stack.func_82833_r();
            if (title != null) out.append(' ').append(title);
        } catch (Throwable ignored) {
        }
        // Each piece is prefixed with a space; normalization drops the leading one and merges
        // separators.
        return normalizeWeaponIdentity(out.toString());
    }

    /**
     * Lowercases the text and keeps only a-z and 0-9, collapsing every run of other characters
     * into a single space. lastSpace starts true so leading separators vanish, and the loop below
     * trims a trailing space. For example, "Item.Great_Scythe!" becomes "item great scythe".
     */
    private static String normalizeWeaponIdentity(String raw) {
        if (raw == null) return "";
        String s = raw.toLowerCase();
        StringBuilder out = new StringBuilder(s.length());
        boolean lastSpace = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
                lastSpace = false;
            } else if (!lastSpace) {
                out.append(' ');
                lastSpace = true;
            }
        }
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') out.deleteCharAt(out.length() - 1);
        return out.toString();
    }

    /**
     * Padding both sides with spaces makes the token match only whole words, so token "axe" finds
     * "iron axe" but not "pickaxe". An empty or null token is never found.
     */
    private static boolean containsIdentityToken(String identity, String token) {
        if (identity == null || token == null || token.length() == 0) return false;
        String padded = " " + identity + " ";
        return padded.indexOf(" " + token + " ") >= 0;
    }

    /**
     * True when any of the four dedicated slash combos applies.
     */
    public static boolean canActiveSlashWith(ItemStack stack) {
        return canSwordSlashWith(stack) || canScytheSlashWith(stack) || canAxeSlashWith(stack) || canMaceSlashWith(stack);
    }

    /*
     * Multi-slash covers weapons with a dedicated combo, tools, and single-stack
     * weapon-like items. Armor, blocks, food, potions and bows are excluded.
     */
    public static boolean canMultiSlashWith(ItemStack stack) {
        // Unlike canApply, bows are rejected before anything else, so even a bow with a sword-like
        // name gets no multi-slash.
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (item instanceof ItemArmor) return false;
        if (item instanceof ItemBlock) return false;
        if (item instanceof ItemFood) return false;
        if (item instanceof ItemPotion) return false;
        if (item instanceof ItemBow) return false;

        if (canSwordSlashWith(stack) || canScytheSlashWith(stack) || canAxeSlashWith(stack) || canMaceSlashWith(stack)) return true;

        // Tools without dedicated combos still qualify.
        if (item instanceof ItemTool) return true;
        // The fallback needs both a single-stack limit and a weapon-like name.
        return (item.getItemStackLimit(stack) == 1 || stack.func_77976_d() == 1) && isWeaponNameLike(item);
    }

    /**
     * Stored values are clamped into MODE_OFF..MODE_MAX, so a corrupt tag of 9 reads as Conqueror
     * and -2 reads as Off. A stack with no compound reads as Off.
     */
    public static int getMode(ItemStack stack) {
        if (stack == null || stack.field_77990_d == null) return MODE_OFF;
        int mode = stack.field_77990_d.func_74762_e(TAG_MODE);
        if (mode < MODE_OFF) return MODE_OFF;
        if (mode > MODE_MAX) return MODE_MAX;
        return mode;
    }

    /**
     * Same as getMode, then capped at the player's unlocked maximum.
     */
    public static int getMode(EntityPlayer player, ItemStack stack) {
        int mode = getMode(stack);
        return clampModeForPlayer(player, mode);
    }

    /**
     * Wraps Off, Armament, Ryuo, Conqueror, Off, ignoring what the player has unlocked.
     */
    public static int cycleMode(ItemStack stack) {
        if (stack == null) return MODE_OFF;
        int mode = getMode(stack) + 1;
        if (mode > MODE_MAX) mode = MODE_OFF;
        setMode(stack, mode);
        return mode;
    }

    /**
     * Cycles only through modes the player has unlocked. With max Ryuo (2), a stored Conqueror (3)
     * first resets to Off and then advances to Armament; stored Ryuo advances to 3, which exceeds
     * max and wraps to Off. With nothing unlocked, the mode is forced to Off.
     */
    public static int cycleMode(ItemStack stack, EntityPlayer player) {
        if (stack == null) return MODE_OFF;
        int max = getMaxModeForPlayer(player);
        if (max <= MODE_OFF) {
            setMode(stack, MODE_OFF);
            return MODE_OFF;
        }

        int mode = getMode(stack);
        if (mode > max) mode = MODE_OFF;
        mode++;
        if (mode > max) mode = MODE_OFF;
        setMode(stack, mode);
        return mode;
    }

    /**
     * Off or negative removes the key instead of writing 0, and may clear the stack's compound
     * entirely. Values above MODE_MAX are capped. A compound is created only when a real mode is
     * written.
     */
    public static void setMode(ItemStack stack, int mode) {
        if (stack == null) return;
        if (mode <= MODE_OFF) {
            if (stack.field_77990_d != null) {
                stack.field_77990_d.func_82580_o(TAG_MODE);
                if (stack.field_77990_d.func_82582_d()) stack.field_77990_d = null;
            }
            return;
        }
        if (mode > MODE_MAX) mode = MODE_MAX;
        NBTTagCompound tag = stack.field_77990_d;
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.field_77990_d = tag;
        }
        tag.func_74768_a(TAG_MODE, mode);
    }

    /**
     * Any one of five keys enables Hakai: three read as booleans, two as ints above zero.
     */
    public static boolean isHakaiEnabled(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return false;
        NBTTagCompound tag = stack.func_77978_p();
        return getBooleanTag(tag, "HexHakaiEnabled")
                || getBooleanTag(tag, "HakaiEnabled")
                || getBooleanTag(tag, "Hakai")
                || getIntTag(tag, "HexHakai", 0) > 0
                || getIntTag(tag, "HakaiMode", 0) > 0;
    }

    /**
     * Enabling writes three of the keys. Disabling removes all five that isHakaiEnabled reads, so
     * no stale key keeps it on. Disabling a stack with no compound creates nothing.
     */
    public static void setHakaiEnabled(ItemStack stack, boolean enabled) {
        if (stack == null) return;
        NBTTagCompound tag = stack.field_77990_d;
        if (tag == null) {
            if (!enabled) return;
            tag = new NBTTagCompound();
            stack.field_77990_d = tag;
        }
        if (enabled) {
            tag.func_74757_a("HexHakaiEnabled", true);
            tag.func_74757_a("HakaiEnabled", true);
            tag.func_74768_a("HexHakai", 1);
        } else {
            tag.func_82580_o("HexHakaiEnabled");
            tag.func_82580_o("HakaiEnabled");
            tag.func_82580_o("Hakai");
            tag.func_82580_o("HexHakai");
            tag.func_82580_o("HakaiMode");
            if (tag.func_82582_d()) stack.field_77990_d = null;
        }
    }

    /**
     * Returns the fallback when the key is absent or the read throws.
     */
    private static int getIntTag(NBTTagCompound tag, String key, int fallback) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return fallback;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * If the boolean read throws, retries the key as an int and treats a positive value as true.
     */
    private static boolean getBooleanTag(NBTTagCompound tag, String key) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return false;
        try {
            return tag.func_74767_n(key);
        } catch (Throwable ignored) {
            return getIntTag(tag, key, 0) > 0;
        }
    }


    /**
     * Level storage lives in HakiMasteryData; this class only clamps and interprets it.
     */
    public static int getPlayerHakiLevel(EntityPlayer player) {
        return HakiMasteryData.getLegacyLevel(player);
    }

    public static int setPlayerHakiLevel(EntityPlayer player, int level) {
        // Clamps to 0..4 before storing, so set(7) stores Conqueror (4).
        return HakiMasteryData.setLegacyLevel(player, clampLevel(level));
    }

    public static int addPlayerHakiLevel(EntityPlayer player, int amount) {
        // E.g. level 3 plus 5 asks for 8, which setPlayerHakiLevel clamps to 4; a negative amount
        // can only lower it to 0.
        return setPlayerHakiLevel(player, getPlayerHakiLevel(player) + amount);
    }

    public static int clampLevel(int level) {
        if (level < LEVEL_REGULAR) return LEVEL_REGULAR;
        if (level > LEVEL_MAX) return LEVEL_MAX;
        return level;
    }

    /**
     * Maps level 0 to Off, levels 1 and 2 to Armament, 3 to Ryuo and 4 to Conqueror. Hardening
     * adds no new mode.
     */
    public static int getMaxModeForLevel(int level) {
        level = clampLevel(level);
        if (level >= LEVEL_CONQUEROR) return MODE_CONQUEROR;
        if (level >= LEVEL_RYUO) return MODE_RYUO;
        if (level >= LEVEL_ARMAMENT) return MODE_ARMAMENT;
        return MODE_OFF;
    }

    public static int getMaxModeForPlayer(EntityPlayer player) {
        // A null player has no restriction and gets Conqueror; a player with the system disabled
        // gets Off whatever the level.
        if (player == null) return MODE_CONQUEROR;
        if (!HakiMasteryData.isSystemEnabled(player)) return MODE_OFF;
        return getMaxModeForLevel(getPlayerHakiLevel(player));
    }

    /**
     * E.g. mode 3 for a level 1 player returns 1. Non-positive modes always return Off, and a null
     * player is only clamped to the valid range.
     */
    public static int clampModeForPlayer(EntityPlayer player, int mode) {
        if (mode <= MODE_OFF) return MODE_OFF;
        if (mode > MODE_MAX) mode = MODE_MAX;
        if (player == null) return mode;
        int max = getMaxModeForPlayer(player);
        if (mode > max) return max;
        return mode;
    }

    /**
     * Off is unlocked for every player, since the max is never below it.
     */
    public static boolean isModeUnlocked(EntityPlayer player, int mode) {
        return mode <= getMaxModeForPlayer(player);
    }

    /**
     * Hardening is Armament mode plus a mastery flag from HakiMasteryData, not a separate mode
     * value.
     */
    public static boolean isHardeningActive(EntityPlayer player, int mode) {
        return mode == MODE_ARMAMENT && HakiMasteryData.hasHardening(player);
    }

    /**
     * Out-of-range levels are clamped first, so -1 shows "Regular" and 9 shows "Conqueror
     * Infusion".
     */
    public static String getLevelName(int level) {
        switch (clampLevel(level)) {
            case LEVEL_ARMAMENT: return "Armament";
            case LEVEL_HARDENING: return "Hardening";
            case LEVEL_RYUO: return "Ryuo";
            case LEVEL_CONQUEROR: return "Conqueror Infusion";
            case LEVEL_REGULAR:
            default: return "Regular";
        }
    }

    /**
     * Returns markup strings for display; they are not clamped modes but level names, and the tags
     * pass through as-is.
     */
    public static String getStyledLevelName(int level) {
        switch (clampLevel(level)) {
            case LEVEL_ARMAMENT:
                return "<grad #111111 #393A46 #7B6BFF>Armament</grad>";
            case LEVEL_HARDENING:
                return "<shadow><grad #050508 #2A2B33 #FFFFFF>Hardening</grad></shadow>";
            case LEVEL_RYUO:
                return "<grad #FFFFFF #B8FFF0 #63F7FF>Ryuo</grad>";
            case LEVEL_CONQUEROR:
                return "<pulse><grad #0B0014 #7B18FF #FF245F #FFFFFF>Conqueror Infusion</grad></pulse>";
            case LEVEL_REGULAR:
            default:
                return "<grad #777777 #CCCCCC>Regular</grad>";
        }
    }

    /**
     * Unknown mode values fall back to "Off"; no clamping is done.
     */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_ARMAMENT: return "Armament";
            case MODE_RYUO: return "Ryuo";
            case MODE_CONQUEROR: return "Conqueror";
            case MODE_OFF: default: return "Off";
        }
    }

    public static String getEffectiveModeName(EntityPlayer player, int mode) {
        if (isHardeningActive(player, mode)) return "Hardening";
        return getModeName(mode);
    }

    /**
     * Passing a null player shows Armament for mode 1; the Hardening variant needs a player.
     */
    public static String getStyledModeName(int mode) {
        return getStyledModeName(null, mode);
    }

    public static String getStyledModeName(EntityPlayer player, int mode) {
        switch (mode) {
            case MODE_ARMAMENT:
                if (isHardeningActive(player, mode)) return "<shadow><grad #050508 #2A2B33 #FFFFFF>Hardening</grad></shadow>";
                return "<grad #111111 #393A46 #7B6BFF>Armament</grad>";
            case MODE_RYUO:
                return "<grad #FFFFFF #B8FFF0 #63F7FF>Ryuo</grad>";
            case MODE_CONQUEROR:
                return "<pulse><grad #0B0014 #7B18FF #FF245F #FFFFFF>Conqueror</grad></pulse>";
            case MODE_OFF:
            default:
                return "<grad #777777 #CCCCCC>Off</grad>";
        }
    }

    /*
     * Each mode has a base multiplier plus a will/mind bonus limited by a per-mode cap.
     */
    public static float getDamageMultiplier(int mode) {
        // With no player, no Will/Mind bonus is added, so the result is the base for the mode.
        return getDamageMultiplier(null, mode);
    }

    /**
     * Result is base plus a log-curve Will/Mind bonus capped per mode. For WIL 100 and MND 50 the
     * power is 84, and log10(85)*0.06 is about 0.116, under the Armament cap of 0.24, giving about
     * 1.216. Off returns exactly 1.0.
     */
    public static float getDamageMultiplier(EntityPlayer player, int mode) {
        mode = clampModeForPlayer(player, mode);
        float base;
        float cap;
        switch (mode) {
            case MODE_ARMAMENT:
                // Hardening gets a higher base and cap than normal Armament.
                if (isHardeningActive(player, mode)) {
                    base = 1.15F;
                    cap = 0.30F;
                } else {
                    base = 1.10F;
                    cap = 0.24F;
                }
                break;
            case MODE_RYUO:
                base = 1.18F;
                cap = 0.38F;
                break;
            case MODE_CONQUEROR:
                base = 1.32F;
                cap = 0.58F;
                break;
            case MODE_OFF:
            default:
                return 1.0F;
        }
        return base + getWillMindCurveBonus(player, cap);
    }

    /*
     * Only Ryuo and Conqueror sweep; Armament and Off get no sweep.
     */
    public static float getSweepMultiplier(int mode) {
        // With no player, Ryuo gives 0.20 and Conqueror 0.34.
        return getSweepMultiplier(null, mode);
    }

    /**
     * The mode is clamped first, so a player who has only Armament gets 0 even when asking for
     * Conqueror.
     */
    public static float getSweepMultiplier(EntityPlayer player, int mode) {
        mode = clampModeForPlayer(player, mode);
        switch (mode) {
            case MODE_RYUO:
                return 0.20F + getWillMindCurveBonus(player, 0.18F);
            case MODE_CONQUEROR:
                return 0.34F + getWillMindCurveBonus(player, 0.26F);
            case MODE_ARMAMENT:
            case MODE_OFF:
            default:
                return 0.0F;
        }
    }

    /**
     * With no player, Ryuo reaches 4.25 and Conqueror 5.25.
     */
    public static double getSweepRange(int mode) {
        return getSweepRange(null, mode);
    }

    /**
     * The curve bonus grows slowly. Power 84 adds about 0.116, so Ryuo's range is about 4.37;
     * reaching the full 0.90 would need log10(power+1) of 15.
     */
    public static double getSweepRange(EntityPlayer player, int mode) {
        mode = clampModeForPlayer(player, mode);
        switch (mode) {
            case MODE_RYUO:
                return 4.25D + getWillMindCurveBonus(player, 0.90F);
            case MODE_CONQUEROR:
                return 5.25D + getWillMindCurveBonus(player, 1.35F);
            case MODE_ARMAMENT:
            case MODE_OFF:
            default:
                return 0.0D;
        }
    }

    /**
     * Uses Off, so the summary shows the level name instead of a mode.
     */
    public static String getScalingSummary(EntityPlayer player) {
        return getScalingSummary(player, MODE_OFF);
    }

    /**
     * A null player gets a fixed label. Otherwise it rounds the stats and, for an active mode,
     * appends bonus damage at zero event damage; e.g. level 3 in Ryuo with WIL 100 and MND 50
     * gives "Lv.3 Ryuo / WIL 100 / MND 50 / +71".
     */
    public static String getScalingSummary(EntityPlayer player, int mode) {
        if (player == null) return "Will + Mind";
        com.example.examplemod.server.HexPlayerStats.Snapshot stats = com.example.examplemod.server.HexPlayerStats.snapshot(player);
        long wil = Math.round(stats.getStatEffective("wil"));
        long mnd = Math.round(stats.getStatEffective("mnd"));
        int level = getPlayerHakiLevel(player);
        if (mode <= MODE_OFF) return "Lv." + level + " " + getLevelName(level) + " / WIL " + wil + " / MND " + mnd;
        return "Lv." + level + " " + getEffectiveModeName(player, mode) + " / WIL " + wil + " / MND " + mnd + " / +" + Math.round(getBonusDamage(player, mode, 0.0F));
    }

    /**
     * Returns 0 with no player, no active mode after clamping, or zero power.
     */
    public static float getBonusDamage(EntityPlayer player, int mode, float eventDamage) {
        mode = clampModeForPlayer(player, mode);
        if (player == null || mode <= MODE_OFF) return 0.0F;
        double power = getWillMindPower(player);
        if (power <= 0.0D) return 0.0F;

        double base;
        double mult;
        switch (mode) {
            case MODE_ARMAMENT:
                if (isHardeningActive(player, mode)) {
                    base = 12.0D;
                    mult = 0.46D;
                } else {
                    base = 8.0D;
                    mult = 0.35D;
                }
                break;
            case MODE_RYUO:
                base = 16.0D;
                mult = 0.65D;
                break;
            case MODE_CONQUEROR:
                base = 28.0D;
                mult = 1.00D;
                break;
            default:
                return 0.0F;
        }
        // Adds 10% of the incoming damage, ignoring negative values. Ryuo with power 84 and event
        // damage 20 gives 16 + 54.6 + 2 = 72.6. The result is then kept between 1 and 2,500,000.
        double out = base + (power * mult) + (Math.max(0.0F, eventDamage) * 0.10D);
        if (out < 1.0D) out = 1.0D;
        if (out > 2_500_000.0D) out = 2_500_000.0D;
        return (float) out;
    }

    /**
     * Sweep damage is a fraction of the full bonus: Ryuo at 38% turns 72.6 into about 27.6, and
     * Conqueror takes 52%.
     */
    public static float getSweepBonusDamage(EntityPlayer player, int mode, float eventDamage) {
        mode = clampModeForPlayer(player, mode);
        // Only Ryuo and Conqueror add sweep damage.
        if (mode == MODE_RYUO) return getBonusDamage(player, mode, eventDamage) * 0.38F;
        if (mode >= MODE_CONQUEROR) return getBonusDamage(player, mode, eventDamage) * 0.52F;
        return 0.0F;
    }

    /**
     * Damage sources whose type begins with "hexhaki" or "hexscythe" count as internal haki
     * damage; a null type or a throwing lookup counts as not internal.
     */
    public static boolean isInternalHakiDamage(DamageSource source) {
        if (source == null) return false;
        try {
            String type = source.func_76355_l();
            if (type == null) return false;
            return type.startsWith("hexhaki") || type.startsWith("hexscythe");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses effective stat values from HexPlayerStats, so any modifiers that module applies are
     * included. E.g. WIL 100 and MND 50 give 68 + 16 = 84.
     */
    public static double getWillMindPower(EntityPlayer player) {
        if (player == null) return 0.0D;
        com.example.examplemod.server.HexPlayerStats.Snapshot stats = com.example.examplemod.server.HexPlayerStats.snapshot(player);
        double wil = stats.getStatEffective("wil");
        double mnd = stats.getStatEffective("mnd");
        // Will weighs more than Mind.
        double weighted = (wil * 0.68D) + (mnd * 0.32D);

        // Invalid or negative power counts as none.
        if (!Double.isNaN(weighted) && !Double.isInfinite(weighted) && !(weighted < 0.0D)) return weighted;
        // NaN, infinite or negative totals fall through to zero, so no curve bonus or bonus damage
        // uses them.
        return 0.0D;
    }

    /**
     * log10(power + 1) keeps the bonus at 0 for zero power and grows slowly: power 84 gives about
     * 0.116, and Armament's 0.24 cap needs power near 9999.
     */
    private static float getWillMindCurveBonus(EntityPlayer player, float maxBonus) {
        if (player == null || maxBonus <= 0.0F) return 0.0F;
        double weighted = getWillMindPower(player);
        if (weighted <= 0.0D) return 0.0F;
        // Logarithmic curve, clamped to maxBonus.
        double scaled = Math.log10(weighted + 1.0D) * 0.060D;
        // Guards against a negative result before capping at maxBonus.
        if (scaled < 0.0D) scaled = 0.0D;
        if (scaled > maxBonus) scaled = maxBonus;
        return (float) scaled;
    }

    /**
     * Returns the compound stored under TAG_PLAYER_PERSISTED in the player's entity data. When
     * none exists it creates and attaches one only if create is true; otherwise, or on a null
     * player, a null root or any throw, it returns null.
     */
    private static NBTTagCompound getPersisted(EntityPlayer player, boolean create) {
        if (player == null) return null;
        try {
            NBTTagCompound root = player.getEntityData();
            if (root == null) return null;
            // The type check only accepts an existing entry of the expected NBT type; anything
            // else is treated as missing.
            if (root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return root.func_74775_l(TAG_PLAYER_PERSISTED);
            if (!create) return null;
            NBTTagCompound persisted = new NBTTagCompound();
            // Attaching before returning means later changes to the new compound are held in the
            // entity data.
            root.func_74782_a(TAG_PLAYER_PERSISTED, persisted);
            return persisted;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
