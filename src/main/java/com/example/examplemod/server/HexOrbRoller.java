/*
 * Gives each orb item its random stats once, stores them in the stack's NBT and keeps the lore and
 * name in step with them. Unrolled orbs are caught when crafted and by a scan of the main
 * inventory every 10 ticks. rollOrb draws stats from the meta's family table scaled by tier,
 * derives rarity from how high the rolls fall, adds family types and cooldown reduction, and
 * rewrites the lore. +N upgrades rescale the stored rolls relative to the current level. Void
 * Relic pulls use a cooldown and a guard flag kept in the player's entity data.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexOrbEffectsAPI;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.item.ItemGemIcons;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Rolls the stats and rarity of every orb/gem/pill a player obtains (crafted, or found in the
 * inventory: picked up, traded, looted, rewarded), applies +N upgrades, rerolls loot orbs and
 * carries the Void Relic on-hit collapse.
 *
 * Orb NBT written here:
 *   HexOrbRolled (bool), HexOrbProfile (FAMILY_RANDOM), HexOrbRolls {Stat:int, Stat.Multi:int percent},
 *   HexOrbRarity, HexOrbUpgradeLevel, HexOrbUpgradeBaseName, HexLightType / HexVoidType /
 *   HexDarkFireType / HexFracType + HexFracShards, HexEvolved + HexGemSource, HexCooldownReductionPct,
 *   display.Lore (the stat lines) and display.Name (+N).
 */
public class HexOrbRoller {

    public static final String TAG_ROLLED = "HexOrbRolled";
    public static final String TAG_PROFILE = "HexOrbProfile";
    public static final String TAG_ROLLS = "HexOrbRolls";
    public static final String TAG_RARITY = "HexOrbRarity";
    public static final String TAG_PLUS_LEVEL = "HexOrbUpgradeLevel";
    public static final String TAG_PLUS_BASE_NAME = "HexOrbUpgradeBaseName";
    public static final String TAG_LIGHT_TYPE = "HexLightType";
    public static final String TAG_VOID_TYPE = "HexVoidType";
    public static final String TAG_DARKFIRE_TYPE = "HexDarkFireType";
    public static final String TAG_FRACTURED_TYPE = "HexFracType";
    public static final String TAG_FRACTURED_SHARDS = "HexFracShards";
    public static final String TAG_EVOLVED = "HexEvolved";
    public static final String TAG_GEM_SOURCE = "HexGemSource";
    /**
     * While this boolean in the player's entity data is true, onLivingHurt skips the relic.
     * applyVoidRelicDirectHit sets it during its own pull so that the pull's damage does not
     * trigger another.
     */
    public static final String TAG_VOID_RELIC_GUARD = "HexVoidRelicHurtGuard";
    /**
     * World time, stored as a long in the player's entity data, before which the relic cannot fire
     * again.
     */
    private static final String TAG_VOID_RELIC_NEXT = "HexVoidRelicNextT";

    private static final int MAX_PLUS_LEVEL = 5;
    /**
     * Each +N level adds 10 percentage points over the +0 value, so +5 is 150%.
     */
    private static final int PLUS_PERCENT_PER_LEVEL = 10;
    private static final int META_PERFECT_CORE = 31;
    private static final int META_VOID_RELIC = 37;
    private static final int VOID_RELIC_COOLDOWN_TICKS = 30;
    /**
     * The summed relic chance, in percent, is capped at this value.
     */
    private static final int VOID_RELIC_MAX_CHANCE = 60;

    private static final String[] LIGHT_TYPES = { "Radiant", "Beacon", "Solar", "Halo", "Angelic" };
    private static final String[] VOID_TYPES = { "Null Shell", "Entropy", "Gravity Well", "Abyss Mark" };
    private static final String[] DARKFIRE_TYPES = {
            "Blackflame Burn", "Cinder Weakness", "Soot Armor Scorch",
            "Ashen Lifesteal", "Ember Detonation", "Shadowflame Trail"
    };
    private static final String[] FRACTURED_TYPES = { "Shatter", "Splinter", "Rift" };

    private static final String[] RARITY_KEYS = { "Common", "Uncommon", "Rare", "Epic", "Legendary" };
    /**
     * Indexed in parallel with RARITY_KEYS, so both arrays must keep the same length and order.
     */
    private static final String[] RARITY_COLORS = { "\u00a7f", "\u00a7a", "\u00a79", "\u00a75", "\u00a76" };

    /**
     * One shared Random serves every stat roll, type pick, cooldown roll and relic chance.
     */
    private static final Random RNG = new Random();

    /**
     * Matched by identity in isOurOrb, alongside any ItemGemIcons instance.
     */
    private final Item gemIcons;

    public HexOrbRoller(Item gemIcons) {
        this.gemIcons = gemIcons;
    }

    // =====================
    // Stat tables: {stat, min, max} at base tier
    // =====================

    private static final class StatRange {
        final String stat;
        final int min;
        final int max;

        StatRange(String stat, int min, int max) {
            this.stat = stat;
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Builds ranges from a flat list of name, min, max triples; for example, stats("Ki", 10, 30,
     * "Heal", 2, 6) gives two ranges. A trailing incomplete triple is dropped by the integer
     * division.
     */
    private static StatRange[] stats(Object... spec) {
        StatRange[] out = new StatRange[spec.length / 3];
        for (int i = 0; i < out.length; i++) {
            out[i] = new StatRange((String) spec[i * 3], ((Integer) spec[i * 3 + 1]).intValue(), ((Integer) spec[i * 3 + 2]).intValue());
        }
        return out;
    }

    /**
     * Unknown family names get a single Damage 1..4 range, so the result is never empty. Each call
     * builds new arrays.
     */
    private static StatRange[] statsForFamily(String family) {
        if ("frost".equals(family)) return stats("Defense", 2, 6, "SlowChance", 4, 10, "Stamina", 10, 40);
        if ("chaotic".equals(family)) return stats("Damage", 2, 6, "CritChance", 2, 6, "Ki", 10, 40);
        if ("fractured".equals(family)) return stats("Damage", 2, 5, "Shards", 1, 3, "Body", 10, 40);
        if ("solar".equals(family)) return stats("Ki", 15, 45, "KiRegen", 1, 4, "Damage", 1, 4);
        if ("nature".equals(family)) return stats("Body", 20, 60, "Regen", 1, 4, "Stamina", 10, 30);
        if ("light".equals(family)) return stats("Ki", 10, 30, "Heal", 2, 6, "Defense", 1, 4);
        if ("negative".equals(family)) return stats("Damage", 2, 6, "Drain", 1, 4, "Defense", 1, 3);
        if ("inferno".equals(family)) return stats("Damage", 3, 7, "BurnChance", 4, 10, "CritChance", 1, 4);
        if ("rainbow".equals(family)) return stats("Damage", 1, 4, "Defense", 1, 4, "Ki", 10, 25, "Body", 10, 25);
        if ("swirly".equals(family)) return stats("Speed", 2, 6, "Dodge", 2, 5, "Stamina", 10, 30);
        if ("aether".equals(family)) return stats("Speed", 2, 5, "Ki", 15, 35, "Dodge", 1, 4);
        if ("void".equals(family)) return stats("Damage", 2, 5, "PullChance", 4, 10, "Defense", 1, 4);
        if ("darkfire".equals(family)) return stats("Burn", 2, 6, "Damage", 2, 5);
        if ("fire_pill".equals(family)) return stats("FireDamage", 3, 8, "BurnChance", 4, 10);
        if ("perfect_core".equals(family)) return stats("Damage", 8, 16, "Defense", 8, 16, "Ki", 50, 100, "Body", 50, 100);
        if ("celestial_core".equals(family)) return stats("Ki", 40, 90, "Damage", 4, 9);
        if ("crystalline_ocean".equals(family)) return stats("Body", 40, 90, "Regen", 2, 6);
        if ("glitch_prism".equals(family)) return stats("CritChance", 3, 8, "Dodge", 3, 7);
        if ("void_relic".equals(family)) return stats("VoidChance", 8, 16, "VoidDamage", 6, 12);
        if ("astral_prism".equals(family)) return stats("Speed", 3, 8, "Ki", 30, 70);
        if ("dream_gem".equals(family)) return stats("Dodge", 3, 8, "Stamina", 30, 80);
        if ("abyss_gem".equals(family)) return stats("Damage", 5, 10, "Drain", 2, 6);
        return stats("Damage", 1, 4);
    }

    /** Family of a gem meta (same grouping as the achievements and upgrade recipes). */
    private static String familyOf(int meta) {
        // Metas not listed here fall back to frost.
        switch (meta) {
            case 0: case 1: case 29: return "frost";
            case 2: case 3: return "chaotic";
            case 4: case 5: return "fractured";
            case 6: case 7: case 32: return "solar";
            case 8: case 9: case 30: return "nature";
            case 10: case 11: return "light";
            case 12: case 13: return "negative";
            case 14: case 15: case 33: return "inferno";
            case 16: case 17: return "rainbow";
            case 18: case 19: return "swirly";
            case 20: case 21: case 28: return "aether";
            case 22: case 23: return "void";
            case 24: case 25: return "darkfire";
            case 26: case 27: return "fire_pill";
            case 31: return "perfect_core";
            case 34: return "celestial_core";
            case 35: return "crystalline_ocean";
            case 36: return "glitch_prism";
            case 37: return "void_relic";
            case 38: return "astral_prism";
            case 39: return "dream_gem";
            case 40: return "abyss_gem";
            default: return "frost";
        }
    }

    /** 0 = base, 1 = enhanced (animated), 2 = evolved, 3 = perfect core, 4 = next-gen. */
    private static int tierOf(int meta) {
        // The checks run in order: 31 is tier 3 before the >= 28 rule, metas 34 and up are tier 4,
        // and 28..33 are tier 2. Below 28, odd metas are tier 1, except that the 24..27 pair is
        // set explicitly: 25 and 26 are tier 1, and 24 and 27 are tier 0.
        if (meta == META_PERFECT_CORE) return 3;
        if (meta >= 34) return 4;
        if (meta >= 28) return 2;
        if (meta == 25 || meta == 26) return 1;
        if (meta == 24 || meta == 27) return 0;
        return (meta & 1) == 1 ? 1 : 0;
    }

    /**
     * Metas 34..40 use fixed profile ids; the others build FAMILY_RANDOM, with an EVOLVED_ prefix
     * at tier 2. For example, meta 29 gives EVOLVED_FROST_RANDOM and meta 1 gives FROST_RANDOM.
     */
    private static String profileOf(int meta) {
        switch (meta) {
            case 34: return HexCooldownReductionHelper.PROFILE_CELESTIAL_CORE;
            case 35: return HexCooldownReductionHelper.PROFILE_CRYSTALLINE_OCEAN;
            case 36: return HexCooldownReductionHelper.PROFILE_GLITCH_PRISM;
            case 37: return HexCooldownReductionHelper.PROFILE_VOID_RELIC;
            case 38: return HexCooldownReductionHelper.PROFILE_ASTRAL_PRISM;
            case 39: return HexCooldownReductionHelper.PROFILE_DREAM_GEM;
            case 40: return HexCooldownReductionHelper.PROFILE_ABYSS_GEM;
            default: break;
        }
        String family = familyOf(meta).toUpperCase();
        return tierOf(meta) == 2 ? "EVOLVED_" + family + "_RANDOM" : family + "_RANDOM";
    }

    // =====================
    // Events
    // =====================

    @SubscribeEvent
    public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        // Server side only; a crafted orb that is already rolled keeps its stats.
        if (event == null || event.player == null || event.crafting == null) return;
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;
        if (isOurOrb(event.crafting) && !isRolled(event.crafting)) rollOrb(event.crafting);
    }

    /** Orbs reach the inventory from pickups, chests, trades and rewards: roll them there. */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null) return;
        EntityPlayer player = event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Runs on every 10th tick of the player's tick counter, so a newly arrived orb is rolled
        // within about 10 ticks.
        if (player.field_70173_aa % 10 != 0 || player.field_71071_by == null) return;

        ItemStack[] main = player.field_71071_by.field_70462_a;
        boolean changed = false;
        // Only the main inventory array is scanned, not armour or open containers.
        for (int i = 0; i < main.length; i++) {
            if (isOurOrb(main[i]) && !isRolled(main[i])) {
                rollOrb(main[i]);
                changed = true;
            }
        }
        // When anything was rolled, marks the inventory changed and, for server players, calls
        // func_75142_b on the player's own container.
        if (changed) {
            player.field_71071_by.func_70296_d();
            if (player instanceof EntityPlayerMP) ((EntityPlayerMP) player).field_71069_bz.func_75142_b();
        }
    }

    /** Void Relic on plain melee hits; skipped while a skill path holds the hurt guard and calls applyVoidRelicDirectHit itself. */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.source == null || event.entityLiving == null) return;
        Entity attacker = event.source.func_76346_g();
        // The direct source from func_76364_f must be the attacking player itself; a hit whose
        // direct source is some other entity is skipped.
        if (!(attacker instanceof EntityPlayer) || event.source.func_76364_f() != attacker) return;
        EntityPlayer player = (EntityPlayer) attacker;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (player.getEntityData().func_74767_n(TAG_VOID_RELIC_GUARD)) return;
        applyVoidRelicDirectHit(player, event.entityLiving);
    }

    private boolean isOurOrb(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        return stack.func_77973_b() == gemIcons || stack.func_77973_b() instanceof ItemGemIcons;
    }

    // =====================
    // Rolling
    // =====================

    public static boolean isRolled(ItemStack stack) {
        // Stacks without NBT, or without the flag, count as unrolled.
        return stack != null && stack.func_77978_p() != null && stack.func_77978_p().func_74767_n(TAG_ROLLED);
    }

    /** Rolls an orb that has no stats yet (used by the socket station before socketing). */
    public static void rollOrbIfNeeded(ItemStack stack) {
        // Unlike the tick scan, this accepts only ItemGemIcons stacks.
        if (stack != null && stack.func_77973_b() instanceof ItemGemIcons && !isRolled(stack)) rollOrb(stack);
    }

    /** Rerolls a structure loot orb; keeps its +N level and counts the reroll. */
    public static boolean forceRerollLootOrb(ItemStack stack) {
        // The level is read before rollOrb resets it to 0. Reapplying the level scales the fresh
        // rolls from +0 and rewrites the lore and name. At +0 only the lore is rewritten, so the
        // incremented reroll count shows.
        if (stack == null || !(stack.func_77973_b() instanceof ItemGemIcons)) return false;
        int level = plusLevel(stack);
        rollOrb(stack);
        HexLootOrbLoot.incrementRerolls(stack);
        if (level > 0) applyOrbPlusUpgrade(stack, level);
        else writeLore(stack);
        return true;
    }

    /**
     * Overwrites every tag derived from the rolls whether or not the orb was rolled before;
     * forceRerollLootOrb depends on this.
     */
    private static void rollOrb(ItemStack stack) {
        NBTTagCompound tag = tagOf(stack);
        int meta = ItemGemIcons.clampMeta(stack.func_77960_j());
        String family = familyOf(meta);

        NBTTagCompound rolls = rollStats(meta);
        // Only a string loot-source tag ending in _rare triggers the second roll, and a tie keeps
        // the first roll.
        if (tag.func_150297_b(HexLootOrbLoot.TAG_LOOT_SOURCE, 8)
                && tag.func_74779_i(HexLootOrbLoot.TAG_LOOT_SOURCE).endsWith("_rare")) {
            // Rare structure chests roll twice and keep the better orb.
            NBTTagCompound second = rollStats(meta);
            if (quality(meta, second) > quality(meta, rolls)) rolls = second;
        }

        tag.func_74757_a(TAG_ROLLED, true);
        tag.func_74778_a(TAG_PROFILE, profileOf(meta));
        tag.func_74782_a(TAG_ROLLS, rolls);
        tag.func_74778_a(TAG_RARITY, RARITY_KEYS[rarityIndex(quality(meta, rolls))]);
        // A roll resets the level to +0 and forgets the stored base name, so a reroll starts from
        // an unupgraded name.
        tag.func_74768_a(TAG_PLUS_LEVEL, 0);
        tag.func_82580_o(TAG_PLUS_BASE_NAME);

        // All type tags are removed before the family's own is set, so only one freshly picked
        // type remains.
        tag.func_82580_o(TAG_LIGHT_TYPE);
        tag.func_82580_o(TAG_VOID_TYPE);
        tag.func_82580_o(TAG_DARKFIRE_TYPE);
        tag.func_82580_o(TAG_FRACTURED_TYPE);
        tag.func_82580_o(TAG_FRACTURED_SHARDS);
        if ("light".equals(family)) tag.func_74778_a(TAG_LIGHT_TYPE, pick(LIGHT_TYPES));
        if ("void".equals(family)) tag.func_74778_a(TAG_VOID_TYPE, pick(VOID_TYPES));
        if ("darkfire".equals(family)) tag.func_74778_a(TAG_DARKFIRE_TYPE, pick(DARKFIRE_TYPES));
        if ("fractured".equals(family)) {
            tag.func_74778_a(TAG_FRACTURED_TYPE, pick(FRACTURED_TYPES));
            // The shard tag copies the rolled Shards stat; applyOrbPlusUpgrade refreshes it after
            // scaling.
            tag.func_74768_a(TAG_FRACTURED_SHARDS, rolls.func_74762_e("Shards"));
        }

        int tier = tierOf(meta);
        // Tiers 2 and 3 are marked as evolved.
        if (tier == 2 || tier == 3) {
            tag.func_74757_a(TAG_EVOLVED, true);
            tag.func_74778_a(TAG_GEM_SOURCE, "evolved");
        }

        // Only tier 4 orbs get cooldown reduction, rolled uniformly between min(5, cap) and cap.
        // For example, a cap of 20 gives 5..20, and any cap of 5 or less yields exactly the cap,
        // because nextInt is given at least 1.
        tag.func_82580_o(HexCooldownReductionHelper.TAG_COOLDOWN_REDUCTION_PCT);
        if (tier == 4) {
            String profile = profileOf(meta);
            int cap = HexCooldownReductionHelper.getCooldownReductionCapForProfile(profile);
            int low = Math.min(5, cap);
            tag.func_74768_a(HexCooldownReductionHelper.TAG_COOLDOWN_REDUCTION_PCT, low + RNG.nextInt(Math.max(1, cap - low + 1)));
        }

        // Removes any display name, which drops a +N suffix left over from earlier upgrades.
        clearCustomName(stack);
        writeLore(stack);
    }

    private static NBTTagCompound rollStats(int meta) {
        StatRange[] ranges = statsForFamily(familyOf(meta));
        int tier = tierOf(meta);
        // Scale by tier: 100% at tier 0, 150% at tier 1, 250% at tier 2, and 100% again for tiers
        // 3 and 4. With integer division, frost Defense 2..6 at tier 1 becomes 3..9.
        int scale = tier == 1 ? 150 : (tier == 2 ? 250 : 100);
        NBTTagCompound rolls = new NBTTagCompound();
        for (int i = 0; i < ranges.length; i++) {
            int lo = ranges[i].min * scale / 100;
            // hi never drops below lo, so nextInt always gets a positive bound.
            int hi = Math.max(lo, ranges[i].max * scale / 100);
            rolls.func_74768_a(ranges[i].stat, lo + RNG.nextInt(hi - lo + 1));
            // The first two stats of a tier 1 or higher orb also get a .Multi percent: 1..5 at
            // tier 1, 5..10 at tier 3, and 3..8 at tiers 2 and 4.
            if (tier > 0 && i < 2) {
                int mLo = tier == 1 ? 1 : (tier == 3 ? 5 : 3);
                int mHi = tier == 1 ? 5 : (tier == 3 ? 10 : 8);
                rolls.func_74768_a(ranges[i].stat + ".Multi", mLo + RNG.nextInt(mHi - mLo + 1));
            }
        }
        return rolls;
    }

    /** How good a roll is, 0..1, against the ranges of its tier. */
    private static float quality(int meta, NBTTagCompound rolls) {
        // Averages where each stat sits within its scaled range, clamped to 0..1, and counts a
        // range with lo equal to hi as 1; .Multi values are ignored. For example, tier 0 frost
        // with Defense 4, SlowChance 10 and Stamina 10 gives (0.5 + 1 + 0) / 3 = 0.5, which is
        // Uncommon.
        StatRange[] ranges = statsForFamily(familyOf(meta));
        int tier = tierOf(meta);
        int scale = tier == 1 ? 150 : (tier == 2 ? 250 : 100);
        float sum = 0.0F;
        for (int i = 0; i < ranges.length; i++) {
            int lo = ranges[i].min * scale / 100;
            int hi = Math.max(lo, ranges[i].max * scale / 100);
            int v = rolls.func_74762_e(ranges[i].stat);
            sum += hi > lo ? Math.max(0.0F, Math.min(1.0F, (v - lo) / (float) (hi - lo))) : 1.0F;
        }
        return ranges.length == 0 ? 0.0F : sum / ranges.length;
    }

    private static int rarityIndex(float quality) {
        // Thresholds give the index into RARITY_KEYS: 0.93 and up Legendary, 0.80 Epic, 0.60 Rare,
        // 0.35 Uncommon, anything lower Common.
        if (quality >= 0.93F) return 4;
        if (quality >= 0.80F) return 3;
        if (quality >= 0.60F) return 2;
        if (quality >= 0.35F) return 1;
        return 0;
    }

    // =====================
    // +N upgrades
    // =====================

    /** Names the orb "<base> +level" (or just the base name at +0). */
    public static void applyOrbPlusName(ItemStack stack, int level) {
        if (stack == null) return;
        NBTTagCompound tag = tagOf(stack);
        // The base name is worked out once and stored, so later calls reuse it instead of
        // stripping the current name again. A blank result falls back to the item's own name.
        String base = tag.func_150297_b(TAG_PLUS_BASE_NAME, 8)
                ? tag.func_74779_i(TAG_PLUS_BASE_NAME)
                : stripPlusSuffix(stack.func_82833_r());
        if (base == null || base.length() == 0) base = stripPlusSuffix(stack.func_77973_b().func_77653_i(stack));
        tag.func_74778_a(TAG_PLUS_BASE_NAME, base);

        // At +0 with a base equal to the item's default name, the custom name is removed rather
        // than stored; otherwise the level shown is capped at 5.
        if (level <= 0 && base.equals(stack.func_77973_b().func_77653_i(stack))) {
            clearCustomName(stack);
            return;
        }
        NBTTagCompound display = tag.func_74775_l("display");
        display.func_74778_a("Name", level > 0 ? base + " \u00a76+" + Math.min(MAX_PLUS_LEVEL, level) : base);
        tag.func_74782_a("display", display);
    }

    /** Raises an orb to +target: each rolled stat grows 10% of its +0 value per level (at least 1). */
    public static void applyOrbPlusUpgrade(ItemStack stack, int target) {
        if (stack == null) return;
        // An unrolled orb is rolled first, so there are rolls to scale.
        if (!isRolled(stack)) rollOrb(stack);
        NBTTagCompound tag = tagOf(stack);
        int current = plusLevel(stack);
        if (target > MAX_PLUS_LEVEL) target = MAX_PLUS_LEVEL;
        if (target < 0) target = 0;

        if (target != current) {
            // Scaling is relative to the current level: going from +2 to +3 multiplies by 130/120,
            // so a stat of 20 at +0 ends at about 26 at +3. Going down applies the inverse ratio.
            int from = 100 + PLUS_PERCENT_PER_LEVEL * current;
            int to = 100 + PLUS_PERCENT_PER_LEVEL * target;
            NBTTagCompound rolls = tag.func_74775_l(TAG_ROLLS);
            Set keys = rolls.func_150296_c();
            List<String> names = new ArrayList<String>();
            // Keys are copied to a list first, and every key is scaled, including the .Multi
            // entries.
            for (Object k : keys) names.add(String.valueOf(k));
            for (int i = 0; i < names.size(); i++) {
                String key = names.get(i);
                rolls.func_74768_a(key, scaleValue(rolls.func_74762_e(key), from, to));
            }
            tag.func_74782_a(TAG_ROLLS, rolls);

            String cdr = HexCooldownReductionHelper.TAG_COOLDOWN_REDUCTION_PCT;
            // Cooldown reduction scales by the same ratio but is capped at 100.
            if (tag.func_74764_b(cdr)) tag.func_74768_a(cdr, Math.min(100, scaleValue(tag.func_74762_e(cdr), from, to)));
            if (tag.func_74764_b(TAG_FRACTURED_SHARDS)) tag.func_74768_a(TAG_FRACTURED_SHARDS, rolls.func_74762_e("Shards"));
            tag.func_74768_a(TAG_PLUS_LEVEL, target);
        }

        // The lore and name are rewritten even when the level did not change.
        writeLore(stack);
        applyOrbPlusName(stack, target);
    }

    /**
     * Each step moves a positive value by at least 1: 3 going from 100 to 110 rounds to 3, so it
     * becomes 4. A value of 1 stays at 1 when going down. Zero and negative values are returned
     * unchanged.
     */
    private static int scaleValue(int value, int from, int to) {
        if (value <= 0) return value;
        int scaled = Math.round(value * (float) to / (float) from);
        if (to > from && scaled <= value) scaled = value + 1;
        if (to < from && scaled >= value) scaled = Math.max(1, value - 1);
        return scaled;
    }

    private static int plusLevel(ItemStack stack) {
        if (stack == null || stack.func_77978_p() == null) return 0;
        int level = stack.func_77978_p().func_74762_e(TAG_PLUS_LEVEL);
        // Clamped to 0..5, so a stored level out of range cannot push scaling past +5.
        return Math.max(0, Math.min(MAX_PLUS_LEVEL, level));
    }

    private static String stripPlusSuffix(String raw) {
        if (raw == null) return "Orb";
        // Case-insensitively removes a trailing +0..+5 along with any section-sign colour codes
        // and spaces before it; "Frost Orb §6+3" becomes "Frost Orb". A null name becomes "Orb".
        return raw.replaceFirst("(?i)(?:\\s*\u00a7[0-9a-fk-or])*\\s*\\+[0-5]\\s*$", "").trim();
    }

    // =====================
    // Void Relic
    // =====================

    /**
     * A hit by a player wearing or holding a Void Relic may collapse the void around the target:
     * a pull with damage, at the relic's rolled chance, at most once every 30 ticks.
     */
    public static void applyVoidRelicDirectHit(EntityPlayer player, EntityLivingBase target) {
        if (player == null || target == null || target == player || target.field_70128_L) return;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // The chances of all relics found are summed, while damage takes the highest single roll;
        // relics with VoidChance 10 and 14 give 24%, capped at 60.
        int chance = 0;
        int damage = 0;
        List<ItemStack> relics = findVoidRelics(player);
        for (int i = 0; i < relics.size(); i++) {
            NBTTagCompound rolls = tagOf(relics.get(i)).func_74775_l(TAG_ROLLS);
            chance += rolls.func_74762_e("VoidChance");
            damage = Math.max(damage, rolls.func_74762_e("VoidDamage"));
        }
        if (chance <= 0) return;
        if (chance > VOID_RELIC_MAX_CHANCE) chance = VOID_RELIC_MAX_CHANCE;

        NBTTagCompound data = player.getEntityData();
        long now = player.field_70170_p.func_82737_E();
        // The cooldown is checked before the chance roll but set only when the roll succeeds, so a
        // failed roll leaves the next hit free to try.
        if (data.func_74763_f(TAG_VOID_RELIC_NEXT) > now) return;
        if (RNG.nextInt(100) >= chance) return;
        data.func_74772_a(TAG_VOID_RELIC_NEXT, now + VOID_RELIC_COOLDOWN_TICKS);

        // The guard's previous value, and whether it existed at all, are restored in finally, so
        // an outer guard survives this call.
        boolean hadGuard = data.func_74764_b(TAG_VOID_RELIC_GUARD);
        boolean oldGuard = data.func_74767_n(TAG_VOID_RELIC_GUARD);
        data.func_74757_a(TAG_VOID_RELIC_GUARD, true);
        try {
            // The pull is centred halfway up the target's field_70131_O, uses the fixed arguments
            // 3.5 and 0.3, and deals at least 1 damage; any exception from it is swallowed.
            HexOrbEffectsAPI.scriptVoidPull(player,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v,
                    3.5F, 0.3F, Math.max(1, damage));
        } catch (Throwable ignored) {
        } finally {
            if (hadGuard) data.func_74757_a(TAG_VOID_RELIC_GUARD, oldGuard);
            else data.func_82580_o(TAG_VOID_RELIC_GUARD);
        }
    }

    private static List<ItemStack> findVoidRelics(EntityPlayer player) {
        List<ItemStack> out = new ArrayList<ItemStack>();
        // Searches the held stack and every armour slot.
        collectVoidRelics(player.func_70694_bm(), out);
        if (player.field_71071_by != null && player.field_71071_by.field_70460_b != null) {
            ItemStack[] armor = player.field_71071_by.field_70460_b;
            for (int i = 0; i < armor.length; i++) collectVoidRelics(armor[i], out);
        }
        return out;
    }

    /**
     * A host that is itself a relic is counted, and so is each relic in its sockets, for indices
     * below getSocketsFilled.
     */
    private static void collectVoidRelics(ItemStack host, List<ItemStack> out) {
        if (host == null) return;
        if (isVoidRelic(host)) out.add(host);
        int filled = HexSocketAPI.getSocketsFilled(host);
        for (int i = 0; i < filled; i++) {
            ItemStack gem = HexSocketAPI.getGemAt(host, i);
            if (isVoidRelic(gem)) out.add(gem);
        }
    }

    private static boolean isVoidRelic(ItemStack stack) {
        // Unrolled relics are skipped, since they have no VoidChance yet.
        return stack != null && stack.func_77973_b() instanceof ItemGemIcons && stack.func_77960_j() == META_VOID_RELIC
                && isRolled(stack);
    }

    // =====================
    // Lore / NBT helpers
    // =====================

    private static void writeLore(ItemStack stack) {
        // Rebuilds display.Lore from scratch in this order: rarity, one type line, each family
        // stat and its .Multi in table order, cooldown reduction, the evolved mark, then the
        // reroll count. Stats that are not in the family table are not shown.
        NBTTagCompound tag = tagOf(stack);
        int meta = ItemGemIcons.clampMeta(stack.func_77960_j());
        NBTTagList lore = new NBTTagList();

        String rarity = tag.func_74779_i(TAG_RARITY);
        int r = 0;
        // A missing or unknown rarity string shows as Common.
        for (int i = 0; i < RARITY_KEYS.length; i++) if (RARITY_KEYS[i].equals(rarity)) r = i;
        lore.func_74742_a(new NBTTagString("\u00a78[Rarity: " + RARITY_COLORS[r] + RARITY_KEYS[r] + "\u00a78]"));

        // Only the first non-empty type tag is shown, checked in the order light, void, darkfire,
        // fractured.
        String type = tag.func_74779_i(TAG_LIGHT_TYPE);
        if (type.length() == 0) type = tag.func_74779_i(TAG_VOID_TYPE);
        if (type.length() == 0) type = tag.func_74779_i(TAG_DARKFIRE_TYPE);
        if (type.length() == 0) type = tag.func_74779_i(TAG_FRACTURED_TYPE);
        if (type.length() > 0) lore.func_74742_a(new NBTTagString("\u00a77Type: \u00a7f" + type));

        NBTTagCompound rolls = tag.func_74775_l(TAG_ROLLS);
        StatRange[] ranges = statsForFamily(familyOf(meta));
        for (int i = 0; i < ranges.length; i++) {
            String stat = ranges[i].stat;
            // Splits camel case for display, so CritChance becomes "Crit Chance".
            String label = stat.replaceAll("([a-z])([A-Z])", "$1 $2");
            if (rolls.func_74764_b(stat)) {
                lore.func_74742_a(new NBTTagString("\u00a77" + label + ": \u00a7a+" + rolls.func_74762_e(stat)));
            }
            if (rolls.func_74764_b(stat + ".Multi")) {
                lore.func_74742_a(new NBTTagString("\u00a77" + label + ": \u00a7b+" + rolls.func_74762_e(stat + ".Multi") + "%"));
            }
        }

        String cdr = HexCooldownReductionHelper.TAG_COOLDOWN_REDUCTION_PCT;
        if (tag.func_74764_b(cdr)) {
            lore.func_74742_a(new NBTTagString("\u00a77Cooldown Reduction: \u00a7b-" + tag.func_74762_e(cdr) + "%"));
        }
        if (tag.func_74767_n(TAG_EVOLVED)) lore.func_74742_a(new NBTTagString("\u00a76Evolved"));
        if (tag.func_74764_b(HexLootOrbLoot.TAG_LOOT_REROLLS)) {
            lore.func_74742_a(new NBTTagString("\u00a77Rerolls: " + tag.func_74762_e(HexLootOrbLoot.TAG_LOOT_REROLLS)));
        }

        NBTTagCompound display = tag.func_74775_l("display");
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
    }

    private static void clearCustomName(ItemStack stack) {
        NBTTagCompound tag = tagOf(stack);
        // Does nothing when there is no display compound; otherwise it removes only Name and keeps
        // Lore.
        if (!tag.func_150297_b("display", 10)) return;
        NBTTagCompound display = tag.func_74775_l("display");
        display.func_82580_o("Name");
        tag.func_74782_a("display", display);
    }

    private static String pick(String[] values) {
        return values[RNG.nextInt(values.length)];
    }

    /**
     * Creates and attaches an empty compound when the stack has none, so callers can always write
     * to the result.
     */
    private static NBTTagCompound tagOf(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        return tag;
    }
}
