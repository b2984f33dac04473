/*
 * Grants orb-related achievements by inspecting the gem stacks a server-side player carries, holds
 * or has socketed into items, and by reacting to successful socketing. Pickup, crafting and a
 * throttled per-tick update all lead into evaluatePlayer, while onSuccessfulSocket is the public
 * entry point for socketing. Both paths classify each eligible orb by metadata into a tier and a
 * family, and for some families into a subtype named in NBT. Progress is stored as boolean flags
 * in a compound under the player's Forge persisted data, so each achievement is triggered once and
 * may come with a 25% chance of a tagged reward orb. Tiers are collected in a ScanResult during
 * one scan and awarded at its end, followed by the check for having seen every tracked family.
 */
package com.example.examplemod.achievement;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.item.ItemGemIcons;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.Achievement;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/**
 * The instance methods are event listeners and run only if an instance is registered on an event
 * bus. Everything else is static and shares one RNG and one throttle map.
 */
public class OrbAchievementHandler {

    /**
     * Name of the compound inside the persisted player data that holds every Rewarded_,
     * SeenFamily_ and SeenSubtype_ flag.
     */
    private static final String ROOT = "HexOrbAchievementData";
    /**
     * Boolean set on orbs handed out as rewards; isRewardOrb reads it, so isAchievementEligibleOrb
     * rejects such orbs.
     */
    private static final String TAG_ACHIEVEMENT_REWARD = "HexAchievementRewardOrb";
    private static final String K_REWARD_PREFIX = "Rewarded_";
    private static final String K_SEEN_FAMILY_PREFIX = "SeenFamily_";
    private static final String K_SEEN_SUBTYPE_PREFIX = "SeenSubtype_";

    /**
     * Shared by the reward roll and the reward pick. nextInt(100) gives 0 to 99, so a result below
     * 25 hits 25 of 100 outcomes.
     */
    private static final Random RNG = new Random();
    private static final int REWARD_CHANCE_PERCENT = 25;

    /**
     * Damage values of the gem item. metaFromGemKey returns an index into ItemGemIcons.VARIANTS as
     * a metadata value, so these numbers must follow that array's order for socketed gem keys to
     * classify correctly.
     */
    private static final int META_FROST_FLAT = 0;
    private static final int META_FROST_MULTI = 1;
    private static final int META_CHAOTIC_FLAT = 2;
    private static final int META_CHAOTIC_MULTI = 3;
    private static final int META_FRACTURED_FLAT = 4;
    private static final int META_FRACTURED_MULTI = 5;
    private static final int META_SOLAR_FLAT = 6;
    private static final int META_SOLAR_MULTI = 7;
    private static final int META_NATURE_FLAT = 8;
    private static final int META_NATURE_MULTI = 9;
    private static final int META_LIGHT_FLAT = 10;
    private static final int META_LIGHT_MULTI = 11;
    private static final int META_NEGATIVE_FLAT = 12;
    private static final int META_NEGATIVE_MULTI = 13;
    private static final int META_INFERNO_FLAT = 14;
    private static final int META_INFERNO_MULTI = 15;
    private static final int META_RAINBOW_FLAT = 16;
    private static final int META_RAINBOW_MULTI = 17;
    private static final int META_SWIRLY_FLAT = 18;
    private static final int META_SWIRLY_ANIM = 19;
    private static final int META_AETHER_FLAT = 20;
    private static final int META_AETHER_MULTI = 21;
    private static final int META_VOID_FLAT = 22;
    private static final int META_VOID_MULTI = 23;
    private static final int META_PILL_DARKFIRE_FLAT = 24;
    private static final int META_PILL_DARKFIRE_ANIM = 25;
    private static final int META_PILL_FIRE_ANIM = 26;
    private static final int META_PILL_FIRE_FLAT = 27;
    private static final int META_EVOLVED_AETHER = 28;
    private static final int META_EVOLVED_FROST = 29;
    private static final int META_EVOLVED_NATURE = 30;
    private static final int META_EVOLVED_RAINBOW = 31;
    private static final int META_EVOLVED_SOLAR = 32;
    private static final int META_EVOLVED_INFERNO = 33;
    private static final int META_CELESTIAL_CORE = 34;
    private static final int META_CRYSTALLINE_OCEAN = 35;
    private static final int META_GLITCH_PRISM = 36;
    private static final int META_VOID_RELIC = 37;
    private static final int META_ASTRAL_PRISM = 38;
    private static final int META_DREAM_GEM = 39;
    private static final int META_ABYSS_GEM = 40;

    /**
     * NBT string keys holding a subtype name for the light, void and darkfire families;
     * readStringDeep looks for them at several depths.
     */
    private static final String TAG_LIGHT_TYPE = "HexLightType";
    private static final String TAG_VOID_TYPE = "HexVoidType";
    private static final String TAG_DARKFIRE_TYPE = "HexDarkFireType";

    /**
     * Pool for reward orbs: the 14 flat variants, each of which classifyTier reports as tier 0, so
     * a reward is never enhanced or evolved.
     */
    private static final int[] RANDOM_REWARD_METAS = new int[] {
            META_FROST_FLAT,
            META_CHAOTIC_FLAT,
            META_FRACTURED_FLAT,
            META_SOLAR_FLAT,
            META_NATURE_FLAT,
            META_LIGHT_FLAT,
            META_NEGATIVE_FLAT,
            META_INFERNO_FLAT,
            META_RAINBOW_FLAT,
            META_SWIRLY_FLAT,
            META_AETHER_FLAT,
            META_VOID_FLAT,
            META_PILL_DARKFIRE_FLAT,
            META_PILL_FIRE_FLAT
    };

    /**
     * Tick count of each player's last scan, keyed by player name; only the server tick handler
     * writes to it.
     */
    private static final Map<String, Integer> LAST_SCAN_TICK = new HashMap<String, Integer>();

    /**
     * The shorter overloads pass null for the gem and the host. Both scans return at once on null,
     * so only FIRST_SOCKET and the ORB_MASTER check take effect.
     */
    public static void onSuccessfulSocket(EntityPlayer player) {
        onSuccessfulSocket(player, null, null);
    }

    public static void onSuccessfulSocket(EntityPlayer player, ItemStack gem) {
        onSuccessfulSocket(player, gem, null);
    }

    /**
     * Unlike evaluatePlayer, this makes no client-world check, only the EntityPlayerMP test. Order
     * matters: FIRST_SOCKET comes first, then the gem and the host's sockets fill the ScanResult
     * before tiers are awarded, and ORB_MASTER is checked last so family flags set by this call
     * already count.
     */
    public static void onSuccessfulSocket(EntityPlayer player, ItemStack gem, ItemStack socketedHost) {
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;

        rewardAchievementIfNeeded(mp, ModAchievements.FIRST_SOCKET, true);

        ScanResult result = new ScanResult();
        processOrbStackAndRecord(mp, gem, result);
        scanSocketedGemsFromHost(mp, socketedHost, result);
        awardTierAchievements(mp, result);

        if (hasSeenAllFamilies(mp)) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_MASTER, true);
        }
    }

    /**
     * Pickup and crafting each run a full evaluation of the player, with no throttle.
     */
    @SubscribeEvent
    public void onPickup(EntityItemPickupEvent event) {
        if (event == null || event.entityPlayer == null) return;
        evaluatePlayer(event.entityPlayer);
    }

    @SubscribeEvent
    public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (event == null || event.player == null) return;
        evaluatePlayer(event.player);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        // Skips client-side worlds, so achievement and NBT writes happen only on the server.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Scan each player at most once every 20 ticks; a reset tick counter (respawn) starts a new window
        Integer last = LAST_SCAN_TICK.get(player.func_70005_c_());
        // Example: the last scan was at tick 100. At tick 115 elapsed is 15 and the scan is
        // skipped; at 120 it runs. After a respawn the count restarts, say at 5, so elapsed is
        // negative and the scan runs at once.
        if (last != null) {
            int elapsed = player.field_70173_aa - last.intValue();
            if (elapsed >= 0 && elapsed < 20) return;
        }
        // Stored before scanning, so the window starts even if the evaluation throws.
        LAST_SCAN_TICK.put(player.func_70005_c_(), Integer.valueOf(player.field_70173_aa));

        evaluatePlayer(player);
    }

    /**
     * Scans the main and armor slots for loose orbs, then the same arrays and the held stack for
     * gems socketed into items. The held stack is processed again, which is harmless: every step
     * only sets flags, and each flag is checked before acting.
     */
    private static void evaluatePlayer(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        if (mp.field_70170_p == null || mp.field_70170_p.field_72995_K) return;

        ScanResult result = new ScanResult();
        scanInventoryArray(mp, mp.field_71071_by.field_70462_a, result);
        scanInventoryArray(mp, mp.field_71071_by.field_70460_b, result);
        ItemStack held = mp.func_71045_bC();
        processOrbStackAndRecord(mp, held, result);
        scanSocketedGemsFromArray(mp, mp.field_71071_by.field_70462_a, result);
        scanSocketedGemsFromArray(mp, mp.field_71071_by.field_70460_b, result);
        scanSocketedGemsFromHost(mp, held, result);
        awardTierAchievements(mp, result);

        if (hasSeenAllFamilies(mp)) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_MASTER, true);
        }
    }

    private static void scanInventoryArray(EntityPlayerMP player, ItemStack[] arr, ScanResult result) {
        if (arr == null) return;
        for (int i = 0; i < arr.length; i++) processOrbStackAndRecord(player, arr[i], result);
    }

    private static void scanSocketedGemsFromArray(EntityPlayerMP player, ItemStack[] arr, ScanResult result) {
        if (arr == null) return;
        for (int i = 0; i < arr.length; i++) scanSocketedGemsFromHost(player, arr[i], result);
    }

    /**
     * Socket contents come from HexSocketAPI. Any throwable counts as zero filled sockets or an
     * empty slot, so one failing host item does not stop the scan. Sockets 0 through filled-1 are
     * visited.
     */
    private static void scanSocketedGemsFromHost(EntityPlayerMP player, ItemStack host, ScanResult result) {
        if (player == null || host == null) return;

        int filled = 0;
        try {
            filled = HexSocketAPI.getSocketsFilled(host);
        } catch (Throwable ignored) {
            filled = 0;
        }
        if (filled <= 0) return;

        for (int i = 0; i < filled; i++) {
            ItemStack gem = null;
            try {
                gem = HexSocketAPI.getGemAt(host, i);
            } catch (Throwable ignored) {
                gem = null;
            }

            // A gem stored as an orb stack is processed in full, including its subtype. Otherwise
            // the socket's gem key is mapped back to a metadata value, which yields tier and
            // family but no subtype, because no NBT is available on that path.
            if (isAchievementEligibleOrb(gem)) {
                processOrbStackAndRecord(player, gem, result);
            } else {
                String key = null;
                try {
                    key = HexSocketAPI.getGemKeyAt(host, i);
                } catch (Throwable ignored) {
                    key = null;
                }
                processGemKeyAndRecord(player, key, result);
            }
        }
    }

    /**
     * Family flags and achievements come from metadata alone. A subtype needs NBT and exists only
     * for void, light and darkfire orbs. The achievement looked up in ModAchievements may be null,
     * which rewardAchievementIfNeeded ignores.
     */
    private static void processOrbStack(EntityPlayerMP player, ItemStack stack) {
        if (!isAchievementEligibleOrb(stack)) return;

        String familyKey = classifyFamily(stack.func_77960_j());
        if (familyKey != null) {
            markSeen(player, K_SEEN_FAMILY_PREFIX + familyKey);
            rewardAchievementIfNeeded(player, ModAchievements.getFamilyAchievement(familyKey), true);
        }

        String subtypeKey = classifySubtype(stack);
        if (subtypeKey != null) {
            markSeen(player, K_SEEN_SUBTYPE_PREFIX + subtypeKey);
            rewardAchievementIfNeeded(player, ModAchievements.getSubtypeAchievement(subtypeKey), true);
        }
    }

    private static void processOrbStackAndRecord(EntityPlayerMP player, ItemStack stack, ScanResult result) {
        if (!isAchievementEligibleOrb(stack)) return;
        // Records the tier in the caller's ScanResult before processing; a null result skips only
        // the recording.
        if (result != null) result.markTier(classifyTier(stack.func_77960_j()));
        processOrbStack(player, stack);
    }

    private static void processGemKeyAndRecord(EntityPlayerMP player, String key, ScanResult result) {
        // Returns early for keys that match no variant, so unknown gems record nothing.
        int meta = metaFromGemKey(key);
        if (meta < 0) return;
        if (result != null) result.markTier(classifyTier(meta));

        String familyKey = classifyFamily(meta);
        if (familyKey != null) {
            markSeen(player, K_SEEN_FAMILY_PREFIX + familyKey);
            rewardAchievementIfNeeded(player, ModAchievements.getFamilyAchievement(familyKey), true);
        }
    }

    /**
     * Each found tier triggers its achievement; once the Rewarded_ flag is set, repeat calls do
     * nothing.
     */
    private static void awardTierAchievements(EntityPlayerMP player, ScanResult result) {
        if (player == null || result == null) return;
        if (result.foundNormal) rewardAchievementIfNeeded(player, ModAchievements.ORB_TIER_NORMAL, true);
        if (result.foundEnhanced) rewardAchievementIfNeeded(player, ModAchievements.ORB_TIER_ENHANCED, true);
        if (result.foundEvolved) rewardAchievementIfNeeded(player, ModAchievements.ORB_TIER_EVOLVED, true);
    }

    /**
     * Matches any ItemGemIcons instance, or, when it is set, the registered gem item by identity.
     */
    private static boolean isOrb(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        if (stack.func_77973_b() instanceof ItemGemIcons) return true;
        return ExampleMod.GEM_ICONS != null && stack.func_77973_b() == ExampleMod.GEM_ICONS;
    }

    private static boolean isAchievementEligibleOrb(ItemStack stack) {
        if (!isOrb(stack)) return false;
        return !isRewardOrb(stack);
    }

    private static boolean isRewardOrb(ItemStack stack) {
        // Needs a tag compound, so an orb without NBT is never a reward orb.
        return stack != null && stack.func_77942_o() && stack.func_77978_p().func_74767_n(TAG_ACHIEVEMENT_REWARD);
    }

    /**
     * Returns 2 for the six evolved metas, 1 for the multi and animated variants and the special
     * gems 34 to 40, and 0 otherwise. For example, meta 29 gives 2, meta 35 gives 1 and meta 0
     * gives 0. Any unlisted value, such as 41, also gives 0.
     */
    private static int classifyTier(int meta) {
        if (meta == META_EVOLVED_AETHER
                || meta == META_EVOLVED_FROST
                || meta == META_EVOLVED_NATURE
                || meta == META_EVOLVED_RAINBOW
                || meta == META_EVOLVED_SOLAR
                || meta == META_EVOLVED_INFERNO) {
            return 2;
        }

        if (meta == META_FROST_MULTI
                || meta == META_CHAOTIC_MULTI
                || meta == META_FRACTURED_MULTI
                || meta == META_SOLAR_MULTI
                || meta == META_NATURE_MULTI
                || meta == META_LIGHT_MULTI
                || meta == META_NEGATIVE_MULTI
                || meta == META_INFERNO_MULTI
                || meta == META_RAINBOW_MULTI
                || meta == META_SWIRLY_ANIM
                || meta == META_AETHER_MULTI
                || meta == META_VOID_MULTI
                || meta == META_PILL_DARKFIRE_ANIM
                || meta == META_PILL_FIRE_ANIM
                || meta == META_CELESTIAL_CORE
                || meta == META_CRYSTALLINE_OCEAN
                || meta == META_GLITCH_PRISM
                || meta == META_VOID_RELIC
                || meta == META_ASTRAL_PRISM
                || meta == META_DREAM_GEM
                || meta == META_ABYSS_GEM) {
            return 1;
        }

        return 0;
    }

    /**
     * Maps metadata to the family key used in flag names and ModAchievements lookups. Evolved
     * variants join their base family (29 gives frost), except meta 31, which forms its own
     * perfect_core family. The special gems 34 to 40 return null and belong to no family.
     */
    private static String classifyFamily(int meta) {
        switch (meta) {
            case META_FROST_FLAT:
            case META_FROST_MULTI:
            case META_EVOLVED_FROST:
                return "frost";
            case META_CHAOTIC_FLAT:
            case META_CHAOTIC_MULTI:
                return "chaotic";
            case META_FRACTURED_FLAT:
            case META_FRACTURED_MULTI:
                return "fractured";
            case META_SOLAR_FLAT:
            case META_SOLAR_MULTI:
            case META_EVOLVED_SOLAR:
                return "solar";
            case META_NATURE_FLAT:
            case META_NATURE_MULTI:
            case META_EVOLVED_NATURE:
                return "nature";
            case META_LIGHT_FLAT:
            case META_LIGHT_MULTI:
                return "light";
            case META_NEGATIVE_FLAT:
            case META_NEGATIVE_MULTI:
                return "negative";
            case META_INFERNO_FLAT:
            case META_INFERNO_MULTI:
            case META_EVOLVED_INFERNO:
                return "inferno";
            case META_RAINBOW_FLAT:
            case META_RAINBOW_MULTI:
                return "rainbow";
            case META_SWIRLY_FLAT:
            case META_SWIRLY_ANIM:
                return "swirly";
            case META_AETHER_FLAT:
            case META_AETHER_MULTI:
            case META_EVOLVED_AETHER:
                return "aether";
            case META_VOID_FLAT:
            case META_VOID_MULTI:
                return "void";
            case META_PILL_DARKFIRE_FLAT:
            case META_PILL_DARKFIRE_ANIM:
                return "darkfire";
            case META_PILL_FIRE_FLAT:
            case META_PILL_FIRE_ANIM:
                return "fire_pill";
            case META_EVOLVED_RAINBOW:
                return "perfect_core";
            default:
                return null;
        }
    }

    /**
     * Example: a void orb (meta 22) whose NBT has HexVoidType set to " Entropy " yields
     * void_entropy. An unknown name or a missing tag yields null, and no subtype flag is set.
     */
    private static String classifySubtype(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return null;

        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) return null;

        String familyKey = classifyFamily(stack.func_77960_j());
        if ("void".equals(familyKey)) {
            return normalizeVoidType(readStringDeep(tag, TAG_VOID_TYPE));
        }
        if ("light".equals(familyKey)) {
            return normalizeLightType(readStringDeep(tag, TAG_LIGHT_TYPE));
        }
        if ("darkfire".equals(familyKey)) {
            return normalizeDarkfireType(readStringDeep(tag, TAG_DARKFIRE_TYPE));
        }
        return null;
    }

    /**
     * Type 8 is a string tag and 10 is a compound. The key is looked up at the top level, then
     * inside display, then inside HexGems, and the first string found wins. A blank value returns
     * null without checking the later places, and any exception also yields null.
     */
    private static String readStringDeep(NBTTagCompound tag, String key) {
        if (tag == null || key == null || key.length() == 0) return null;
        try {
            if (tag.func_150297_b(key, 8)) return safeTrim(tag.func_74779_i(key));
            if (tag.func_150297_b("display", 10)) {
                NBTTagCompound display = tag.func_74775_l("display");
                if (display != null && display.func_150297_b(key, 8)) return safeTrim(display.func_74779_i(key));
            }
            if (tag.func_150297_b("HexGems", 10)) {
                NBTTagCompound hex = tag.func_74775_l("HexGems");
                if (hex != null && hex.func_150297_b(key, 8)) return safeTrim(hex.func_74779_i(key));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Matching ignores case and surrounding spaces; unlisted names map to null.
     */
    private static String normalizeVoidType(String s) {
        s = safeTrim(s);
        if (s == null) return null;
        if ("Null Shell".equalsIgnoreCase(s)) return "void_null_shell";
        if ("Entropy".equalsIgnoreCase(s)) return "void_entropy";
        if ("Gravity Well".equalsIgnoreCase(s)) return "void_gravity_well";
        if ("Abyss Mark".equalsIgnoreCase(s)) return "void_abyss_mark";
        return null;
    }

    private static String normalizeLightType(String s) {
        s = safeTrim(s);
        if (s == null) return null;
        if ("Radiant".equalsIgnoreCase(s)) return "light_radiant";
        if ("Beacon".equalsIgnoreCase(s)) return "light_beacon";
        if ("Solar".equalsIgnoreCase(s)) return "light_solar";
        if ("Halo".equalsIgnoreCase(s)) return "light_halo";
        if ("Angelic".equalsIgnoreCase(s)) return "light_angelic";
        return null;
    }

    private static String normalizeDarkfireType(String s) {
        s = safeTrim(s);
        if (s == null) return null;
        if ("Blackflame Burn".equalsIgnoreCase(s)) return "darkfire_blackflame_burn";
        if ("Cinder Weakness".equalsIgnoreCase(s)) return "darkfire_cinder_weakness";
        // Two spellings share one subtype key.
        if ("Armor Scorch".equalsIgnoreCase(s) || "Soot Armor Scorch".equalsIgnoreCase(s)) return "darkfire_soot_armor_scorch";
        if ("Ashen Lifesteal".equalsIgnoreCase(s)) return "darkfire_ashen_lifesteal";
        if ("Ember Detonation".equalsIgnoreCase(s)) return "darkfire_ember_detonation";
        if ("Shadowflame Trail".equalsIgnoreCase(s)) return "darkfire_shadowflame_trail";
        return null;
    }

    /**
     * Returns, as metadata, the index of the first VARIANTS entry that normalizes to the same
     * text. It returns -1 for no match, a null array or an empty key.
     */
    private static int metaFromGemKey(String key) {
        String normalized = normalizeGemKeyForCompare(key);
        if (normalized == null || normalized.length() == 0) return -1;
        String[] variants = ItemGemIcons.VARIANTS;
        if (variants == null) return -1;
        for (int i = 0; i < variants.length; i++) {
            String variant = normalizeGemKeyForCompare(variants[i]);
            if (normalized.equals(variant)) return i;
        }
        return -1;
    }

    /**
     * Strips wrapping and path parts so different spellings of one icon compare equal. Example:
     * <ico:modid:gems/frost_flat@2> loses the ico wrapper, then everything from the @, then the
     * prefix up to the first colon, then gems/, leaving frost_flat.
     */
    private static String normalizeGemKeyForCompare(String key) {
        if (key == null) return null;
        String s = key.trim();
        if (s.length() == 0) return null;
        if (s.startsWith("<ico:") && s.endsWith(">")) s = s.substring(5, s.length() - 1).trim();
        int at = s.indexOf('@');
        if (at >= 0) s = s.substring(0, at);
        int colon = s.indexOf(':');
        // A trailing colon with nothing after it is kept, so this step never empties the string.
        if (colon >= 0 && colon + 1 < s.length()) s = s.substring(colon + 1);
        if (s.startsWith("textures/items/")) s = s.substring("textures/items/".length());
        if (s.startsWith("items/")) s = s.substring("items/".length());
        if (s.startsWith("gems/")) s = s.substring("gems/".length());
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        return s.trim();
    }

    /**
     * Returns null for both null and all-whitespace input, so callers test only one case.
     */
    private static String safeTrim(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Records which tiers were met during one scan; a new one is created for each scan and never
     * shared.
     */
    private static final class ScanResult {
        private boolean foundNormal;
        private boolean foundEnhanced;
        private boolean foundEvolved;

        /**
         * Tiers outside 0 to 2 are ignored.
         */
        private void markTier(int tier) {
            if (tier == 0) foundNormal = true;
            else if (tier == 1) foundEnhanced = true;
            else if (tier == 2) foundEvolved = true;
        }
    }

    /**
     * Flags are written into the persisted root; nothing in this class clears them.
     */
    private static void markSeen(EntityPlayerMP player, String key) {
        if (player == null || key == null) return;
        getRoot(player).func_74757_a(key, true);
    }

    /**
     * Requires every tracked family flag. An empty key list returns false, so ORB_MASTER cannot be
     * granted when nothing is tracked.
     */
    private static boolean hasSeenAllFamilies(EntityPlayerMP player) {
        if (player == null) return false;
        NBTTagCompound root = getRoot(player);
        String[] keys = ModAchievements.getTrackedFamilyKeys();
        for (int i = 0; i < keys.length; i++) {
            if (!root.func_74767_n(K_SEEN_FAMILY_PREFIX + keys[i])) return false;
        }
        return keys.length > 0;
    }

    /**
     * The Rewarded_ flag, keyed by the achievement's stat id, makes this one-shot per player. The
     * first call triggers the achievement, sets the flag and may give a reward orb; later calls
     * return false. The flag is kept apart from the player's stat records, so a player who already
     * held the achievement still gets one trigger and one reward roll.
     */
    private static boolean rewardAchievementIfNeeded(EntityPlayerMP player, Achievement achievement, boolean giveReward) {
        if (player == null || achievement == null) return false;

        NBTTagCompound root = getRoot(player);
        String key = K_REWARD_PREFIX + achievement.field_75975_e;

        if (root.func_74767_n(key)) return false;

        // The achievement is triggered before the flag is set; the flag then blocks any further
        // trigger or reward roll for it.
        player.func_71029_a(achievement);
        root.func_74757_a(key, true);

        if (giveReward && shouldGiveRewardOrb()) {
            giveRandomNormalOrb(player);
        }
        return true;
    }

    private static boolean shouldGiveRewardOrb() {
        return RNG.nextInt(100) < REWARD_CHANCE_PERCENT;
    }

    /**
     * Gives one orb of a random flat variant, tagged as a reward.
     */
    private static void giveRandomNormalOrb(EntityPlayerMP player) {
        if (player == null || ExampleMod.GEM_ICONS == null || RANDOM_REWARD_METAS.length <= 0) return;

        int meta = RANDOM_REWARD_METAS[RNG.nextInt(RANDOM_REWARD_METAS.length)];
        ItemStack reward = new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
        if (!reward.func_77942_o()) reward.func_77982_d(new NBTTagCompound());
        // Reward orbs are tagged so they never count toward achievements themselves
        reward.func_77978_p().func_74757_a(TAG_ACHIEVEMENT_REWARD, true);

        boolean added = player.field_71071_by.func_70441_a(reward);
        // Drops the stack in the world when the inventory cannot take it.
        if (!added) player.func_71019_a(reward, false);
        // Marks the inventory changed and pushes the container contents to the client, so the new
        // orb shows at once.
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
    }

    /**
     * Creates the persisted compound and the ROOT compound on first use, so callers always get a
     * writable compound. Forge carries data under the persisted tag over when the player respawns,
     * which keeps the flags across death.
     */
    private static NBTTagCompound getRoot(EntityPlayer player) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)) {
            data.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        NBTTagCompound persisted = data.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        if (!persisted.func_150297_b(ROOT, 10)) persisted.func_74782_a(ROOT, new NBTTagCompound());
        return persisted.func_74775_l(ROOT);
    }
}
