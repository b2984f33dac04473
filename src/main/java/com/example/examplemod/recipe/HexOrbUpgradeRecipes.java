/*
 * Adds three custom crafting recipes for hex gem items: eight same-family base orbs around a
 * center block make an Enhanced orb, eight same-family Enhanced orbs around a center item make an
 * Evolved orb, and three matching rolled orbs make a pending +N upgrade. The recipes only build
 * outputs; the +N outcome is decided later by PlusUpgradeCraftHandler, which reacts to the
 * server-side craft event, reads the pending NBT tags written by makePendingPlusOutput, rolls the
 * stored chance and reports by chat and packet. All three recipes share getOrbFamilyKey for family
 * matching and getPlusLevel for the HexOrbUpgradeLevel tag, so orbs carrying a +N level never feed
 * the Enhanced or Evolved recipes.
 */
package com.example.examplemod.recipe;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.server.HexOrbRoller;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class HexOrbUpgradeRecipes {

    /**
     * Only static members are used, so no instances are made.
     */
    private HexOrbUpgradeRecipes() {}

    /**
     * Each call adds the three recipes again, but plusHandlerRegistered limits the craft handler
     * to a single subscription on the FML bus; without that handler the +N output keeps its
     * pending tags and nothing in this class rolls it.
     */
    public static void register() {
        GameRegistry.addRecipe(new PlusUpgradeRecipe());
        GameRegistry.addRecipe(new EnhancedRecipe());
        GameRegistry.addRecipe(new EvolvedRecipe());

        if (!plusHandlerRegistered) {
            plusHandlerRegistered = true;
            FMLCommonHandler.instance().bus().register(new PlusUpgradeCraftHandler());
        }
    }

    // =====================
    // Gem meta mappings
    // =====================

    private static final class MetaMaps {
        /**
         * Keys are base metas and values are Enhanced metas, mostly even to the next odd number;
         * for example a meta-8 base orb gives meta 9.
         */
        private static final Map<Integer, Integer> BASE_TO_ENHANCED = new HashMap<Integer, Integer>();
        /**
         * Keyed by the family string from getOrbFamilyKey, not by meta; families with no entry
         * here (chaotic, void and others) have no Evolved output.
         */
        private static final Map<String, Integer> ENHANCED_FAMILY_TO_EVOLVED = new HashMap<String, Integer>();

        static {
            // Base -> Enhanced
            BASE_TO_ENHANCED.put(0, 1);   // frost
            BASE_TO_ENHANCED.put(2, 3);   // chaotic
            BASE_TO_ENHANCED.put(4, 5);   // fractured
            BASE_TO_ENHANCED.put(6, 7);   // solar
            BASE_TO_ENHANCED.put(8, 9);   // nature
            BASE_TO_ENHANCED.put(10, 11); // light
            BASE_TO_ENHANCED.put(12, 13); // negative
            BASE_TO_ENHANCED.put(14, 15); // inferno
            BASE_TO_ENHANCED.put(16, 17); // rainbow
            BASE_TO_ENHANCED.put(18, 19); // swirly
            BASE_TO_ENHANCED.put(20, 21); // aether
            BASE_TO_ENHANCED.put(22, 23); // void
            BASE_TO_ENHANCED.put(24, 25); // darkfire
            // Firepill runs the other way, base 27 to Enhanced 26; getOrbFamilyKey maps both metas
            // to "firepill".
            BASE_TO_ENHANCED.put(27, 26); // firepill

            // Enhanced family -> Evolved output.
            // Rainbow and swirly both evolve into meta 31.
            ENHANCED_FAMILY_TO_EVOLVED.put("frost", 29);
            ENHANCED_FAMILY_TO_EVOLVED.put("nature", 30);
            ENHANCED_FAMILY_TO_EVOLVED.put("rainbow", 31);
            ENHANCED_FAMILY_TO_EVOLVED.put("swirly", 31);
            ENHANCED_FAMILY_TO_EVOLVED.put("solar", 32);
            ENHANCED_FAMILY_TO_EVOLVED.put("inferno", 33);
            ENHANCED_FAMILY_TO_EVOLVED.put("aether", 28);
        }
    }

    /**
     * Compares item identity with ExampleMod.GEM_ICONS; while that field is null every stack is
     * rejected, so none of the recipes can match.
     */
    private static boolean isHexGem(ItemStack stack) {
        Item gemItem = ExampleMod.GEM_ICONS;
        return stack != null && gemItem != null && stack.func_77973_b() == gemItem;
    }

    /**
     * Returns null for non-gems, for any stack with a +N level, and for metas that are not map
     * keys, such as Enhanced meta 1 or Evolved meta 29, so an already upgraded orb cannot be
     * upgraded to Enhanced again.
     */
    private static Integer getEnhancedMetaForBase(ItemStack stack) {
        if (!isHexGem(stack) || getPlusLevel(stack) > 0) return null;
        return MetaMaps.BASE_TO_ENHANCED.get(stack.func_77960_j());
    }

    // =====================
    // Orb-family mapping (via meta OR display name)
    // Both Enhanced and Evolved use eight orbs of the SAME family around a
    // center item.
    // =====================

    /** Pattern data for parsing display names as a fallback for unknown metas. */


    private static final Pattern SECTION_CODES = Pattern.compile("(?i)§.");
    /**
     * The cleanup runs in the order color codes, angle-bracket tags, then the "(enhanced)" or
     * "(evolved)" suffix, then lowercasing; NON_ALNUM only allows lowercase letters, so it has to
     * run after toLowerCase.
     */
    private static final Pattern HEX_TAGS      = Pattern.compile("<[^>]+>");
    private static final Pattern PARENS        = Pattern.compile("\\((?:enhanced|evolved)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NON_ALNUM     = Pattern.compile("[^a-z0-9]+");

    /**
     * Canonical family key for a hex gem, derived from its meta first and, as a
     * fallback, from its display name.
     *  - null    = not a hex gem, or no usable name
     */
    private static String getOrbFamilyKey(ItemStack stack) {
        if (!isHexGem(stack)) return null;
        int meta = stack.func_77960_j();
        // The base, Enhanced and Evolved metas of one family give the same key, for example 8, 9
        // and 30 all give "nature", which lets EvolvedRecipe find the Evolved meta from an
        // Enhanced input.
        switch (meta) {
            case 0: case 1: case 29: return "frost";
            case 2: case 3:          return "chaotic";
            case 4: case 5:          return "fractured";
            case 6: case 7: case 32: return "solar";
            case 8: case 9: case 30: return "nature";
            case 10: case 11:        return "light";
            case 12: case 13:        return "negative";
            case 14: case 15: case 33: return "inferno";
            case 16: case 17: case 31: return "rainbow";
            case 18: case 19:        return "swirly";
            case 20: case 21: case 28: return "aether";
            case 22: case 23:        return "void";
            case 24: case 25:        return "darkfire";
            case 26: case 27:        return "firepill";
            default: break;
        }

        // Fallback: derive the family from the display name (strip colors/tags/parens).
        String display = stack.func_82833_r();
        if (display == null) return null;
        String s = SECTION_CODES.matcher(display).replaceAll("");
        s = HEX_TAGS.matcher(s).replaceAll(" ");
        s = PARENS.matcher(s).replaceAll(" ");
        s = s.toLowerCase(Locale.ENGLISH);
        s = NON_ALNUM.matcher(s).replaceAll(" ").trim();
        // A name that is empty after stripping, such as one made only of codes and punctuation,
        // counts as having no family.
        return s.length() > 0 ? s : null;
    }

    /**
     * Null-safe lookup that also returns null for families with no Evolved form, for example
     * "void".
     */
    private static Integer getEvolvedMetaForFamily(String familyKey) {
        if (familyKey == null) return null;
        return MetaMaps.ENHANCED_FAMILY_TO_EVOLVED.get(familyKey);
    }

    /**
     * Accepts only the seven Enhanced metas whose families appear in ENHANCED_FAMILY_TO_EVOLVED,
     * so every accepted ring has an Evolved output; any +N level rejects the stack.
     */
    private static boolean isEnhancedInputForEvolved(ItemStack stack) {
        if (!isHexGem(stack) || getPlusLevel(stack) > 0) return false;
        switch (stack.func_77960_j()) {
            case 1:  // frost enhanced
            case 7:  // solar enhanced
            case 9:  // nature enhanced
            case 15: // inferno enhanced
            case 17: // rainbow enhanced
            case 19: // swirly enhanced
            case 21: // aether enhanced
                return true;
            default:
                return false;
        }
    }

    // =====================
    // Helpers
    // =====================

    private static boolean isBlock(ItemStack stack, Block block) {
        // The block is converted to its item form, and a block with no item form matches nothing.
        if (stack == null || block == null) return false;
        Item ib = Item.func_150898_a(block);
        return ib != null && stack.func_77973_b() == ib;
    }

    /**
     * Returns null while GEM_ICONS is unset, and the recipes pass that on as "no match"; the stack
     * is always size 1 and carries no NBT, so no rolls or +N tags come from the inputs.
     */
    private static ItemStack makeOutput(int meta) {
        if (ExampleMod.GEM_ICONS == null) return null;
        return new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
    }

    // =====================
    // Recipe: Enhanced upgrade
    //
    // 1 Obsidian center (1,1) = Enhanced pedestal
    // 8 surrounding slots: ALL the SAME base orb family, without +N levels
    // Output: that family's Enhanced orb
    // =====================

    private static final class EnhancedRecipe implements IRecipe {

        /**
         * Delegates to func_77572_b so matching and output cannot disagree; the world argument is
         * not used.
         */
        @Override
        public boolean func_77569_a(InventoryCrafting inv, World world) {
            return func_77572_b(inv) != null;
        }

        @Override
        public ItemStack func_77572_b(InventoryCrafting inv) {
            // Only a nine-slot inventory is accepted, so a smaller grid never matches.
            if (inv == null || inv.func_70302_i_() != 9) return null;

            // Grid coordinate (1,1) is the middle slot of the 3x3 grid.
            ItemStack center = inv.func_70463_b(1, 1);
            // The center must be the block field_150343_Z; any other item or an empty center
            // rejects the grid.
            if (!isBlock(center, Blocks.field_150343_Z)) return null;

            String family = null;
            Integer outMeta = null;

            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    // The middle slot is skipped, so the loops read the eight ring slots in row
                    // order.
                    if (x == 1 && y == 1) continue;
                    ItemStack s = inv.func_70463_b(x, y);
                    // One empty ring slot rejects the whole grid.
                    if (s == null) return null; // Enhanced needs all 8 slots filled

                    Integer enhanced = getEnhancedMetaForBase(s);
                    if (enhanced == null) return null;

                    // The first ring slot fixes the family and the output meta, and every later
                    // slot must give the same key; eight meta-8 orbs give "nature" and output meta
                    // 9, while mixing meta 8 with meta 10 compares "nature" to "light" and returns
                    // null.
                    String key = getOrbFamilyKey(s);
                    if (key == null) return null;
                    if (family == null) {
                        family = key;
                        outMeta = enhanced;
                    } else if (!family.equals(key)) {
                        return null;
                    }
                }
            }

            // After a full ring passes, outMeta is already set from the first slot, so this only
            // guards the empty case.
            if (outMeta == null) return null;
            return makeOutput(outMeta.intValue());
        }

        @Override
        public int func_77570_a() {
            // Reports nine, the full grid this recipe fills.
            return 9;
        }

        @Override
        public ItemStack func_77571_b() {
            // No fixed output is exposed; the result depends on the grid and is only built by
            // func_77572_b.
            return null;
        }
    }

    // =====================
    // Recipe: Evolved upgrade
    //
    // 1 Nether Star center (1,1)
    // 8 surrounding slots: ALL the SAME Enhanced family, without +N levels
    // Output: that family's Evolved orb
    // =====================

    private static final class EvolvedRecipe implements IRecipe {

        @Override
        public boolean func_77569_a(InventoryCrafting inv, World world) {
            return func_77572_b(inv) != null;
        }

        @Override
        public ItemStack func_77572_b(InventoryCrafting inv) {
            if (inv == null || inv.func_70302_i_() != 9) return null;

            ItemStack center = inv.func_70463_b(1, 1);
            // The center is checked by item identity against Items.field_151156_bN.
            if (center == null || center.func_77973_b() != Items.field_151156_bN) return null;

            String family = null;

            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    if (x == 1 && y == 1) continue;
                    ItemStack s = inv.func_70463_b(x, y);
                    // Each ring slot must be one of the seven accepted Enhanced metas with no +N
                    // level.
                    if (s == null || !isEnhancedInputForEvolved(s)) return null;

                    String key = getOrbFamilyKey(s);
                    if (key == null) return null;
                    if (family == null) {
                        family = key;
                    } else if (!family.equals(key)) {
                        return null;
                    }
                }
            }

            // Here family is always set, and the lookup hits for every accepted meta: eight
            // meta-17 orbs give "rainbow" and meta 31, and eight meta-19 orbs give "swirly" and
            // also meta 31.
            Integer evolvedMeta = getEvolvedMetaForFamily(family);
            if (evolvedMeta == null) return null;

            return makeOutput(evolvedMeta.intValue());
        }

        @Override
        public int func_77570_a() {
            return 9;
        }

        @Override
        public ItemStack func_77571_b() {
            return null;
        }
    }

    // =====================
    // Orb +N forge
    //
    // A +N target orb upgrades to +(N+1) when combined with two matching +0 orbs.
    // With three +0 orbs, the one with the best rolls becomes the target.
    // If it succeeds, all three inputs are consumed and one +(N+1) orb is output.
    // If it fails, only the two matching input orbs are consumed; the +N target is
    // returned unchanged.
    //
    // Chance  = clamp(85 - 10 * target, 35, 75)   (see successChanceForTarget)
    //   -> +1 : 75%
    //   -> +2 : 65%
    //   -> +3 : 55%
    //   -> +4 : 45%
    //   -> +5 : 35%
    //
    // NBT flags written on the output when crafted:
    //   HexOrbUpgradePending    = true
    //   HexOrbUpgradeTarget     = target +N  (1..5)
    //   HexOrbUpgradeChance     = success %
    //
    // On craft, the chance is rolled; on success the orb becomes +target,
    // otherwise it keeps its current level.
    // =====================

    private static final int    MAX_PLUS_LEVEL = 5;

    /** Random used to roll each forge attempt. */
    private static final java.util.Random PLUS_RNG = new java.util.Random();

    /**
     * A missing tag reads as 0, and stored values are clamped to 0..5, so a stored 9 counts as +5
     * and is refused by the forge.
     */
    private static int getPlusLevel(ItemStack stack) {
        if (stack == null || stack.func_77978_p() == null) return 0;

        int level = stack.func_77978_p().func_74762_e("HexOrbUpgradeLevel");
        if (level < 0) level = 0;
        if (level > MAX_PLUS_LEVEL) level = MAX_PLUS_LEVEL;
        return level;
    }

    /**
     * Worked values: target 1 gives 75, target 3 gives 55, target 5 gives 35; a target of 0 or
     * below is treated as 1, and target 6 would give 25 before the floor lifts it to 35.
     */
    private static int successChanceForTarget(int targetLevel) {
        // 85% minus 10% per target level, clamped to 35..75.
        int chance = 85 - (Math.max(1, targetLevel) * 10);
        if (chance < 35) chance = 35;
        if (chance > 75) chance = 75;
        return chance;
    }

    /**
     * Only stacks with the HexOrbRolled flag set can enter the +N forge, so unrolled gems never
     * match it.
     */
    private static boolean isRolledHexGem(ItemStack stack) {
        return isHexGem(stack)
                && stack.func_77978_p() != null
                && stack.func_77978_p().func_74767_n("HexOrbRolled");
    }

    /**
     * Type 8 is the NBT string tag type; a missing key or a key of another type yields "", so two
     * stacks that both lack a tag compare as equal.
     */
    private static String tagString(ItemStack stack, String key) {
        if (stack == null || stack.func_77978_p() == null || !stack.func_77978_p().func_150297_b(key, 8)) return "";
        String s = stack.func_77978_p().func_74779_i(key);
        return s == null ? "" : s;
    }

    /**
     * Compares item, meta, profile and the four type strings but not the +N level or the rolls, so
     * a +2 orb and a +0 orb of the same kind still match.
     */
    private static boolean sameUpgradeKind(ItemStack a, ItemStack b) {
        if (!isRolledHexGem(a) || !isRolledHexGem(b)) return false;
        if (a.func_77973_b() != b.func_77973_b()) return false;
        if (a.func_77960_j() != b.func_77960_j()) return false;

        if (!tagString(a, TAG_PROFILE).equals(tagString(b, TAG_PROFILE))) return false;
        if (!tagString(a, TAG_LIGHT_TYPE).equals(tagString(b, TAG_LIGHT_TYPE))) return false;
        if (!tagString(a, TAG_VOID_TYPE).equals(tagString(b, TAG_VOID_TYPE))) return false;
        if (!tagString(a, TAG_DARKFIRE_TYPE).equals(tagString(b, TAG_DARKFIRE_TYPE))) return false;
        if (!tagString(a, TAG_FRACTURED_TYPE).equals(tagString(b, TAG_FRACTURED_TYPE))) return false;

        return true;
    }

    /**
     * With no +N inputs, the best-rolled orb becomes the target; with exactly one +N input, that
     * orb is the target; with two or more, nothing matches. For example levels {0,2,0} pick the
     * +2, {1,1,0} return null and {0,0,0} use rollScore.
     */
    private static ItemStack selectUpgradeTarget(ItemStack[] inputs) {
        if (inputs == null || inputs.length != 3) return null;

        int positiveCount = 0;
        ItemStack positiveTarget = null;
        for (int i = 0; i < inputs.length; i++) {
            ItemStack s = inputs[i];
            int plus = getPlusLevel(s);
            if (plus > 0) {
                positiveCount++;
                positiveTarget = s;
            }
        }

        if (positiveCount == 0) return selectBestInput(inputs);
        if (positiveCount != 1 || positiveTarget == null) return null;

        for (int i = 0; i < inputs.length; i++) {
            if (inputs[i] != positiveTarget && getPlusLevel(inputs[i]) != 0) return null;
        }

        return positiveTarget;
    }

    /**
     * Sums the integer values in the HexOrbRolls compound, weighting keys that end in ".Multi" by
     * 50; rolls {"Dmg":12, "Crit.Multi":2} score 12 + 100 = 112. A null stack or tag scores
     * lowest, and a tag without a rolls compound (type 10) scores 0.
     */
    private static double rollScore(ItemStack stack) {
        if (stack == null || stack.func_77978_p() == null) return -Double.MAX_VALUE;

        NBTTagCompound tag = stack.func_77978_p();
        if (!tag.func_150297_b(TAG_ROLLS, 10)) return 0.0D;

        NBTTagCompound rolls = tag.func_74775_l(TAG_ROLLS);
        double score = 0.0D;

        // The key set is used raw, so each entry is turned into a String before its value is read.
        Set keys = rolls.func_150296_c();
        if (keys == null) return score;

        for (Object obj : keys) {
            if (obj == null) continue;
            String key = String.valueOf(obj);
            int value = rolls.func_74762_e(key);

            if (key.endsWith(".Multi")) score += value * 50.0D;
            else score += value;
        }

        return score;
    }

    /**
     * The first stack is always taken and later stacks need a strictly higher score, so on a tie
     * the earliest input in grid order wins.
     */
    private static ItemStack selectBestInput(ItemStack[] inputs) {
        ItemStack best = null;
        double bestScore = -Double.MAX_VALUE;

        if (inputs == null) return null;

        for (int i = 0; i < inputs.length; i++) {
            ItemStack s = inputs[i];
            double score = rollScore(s);
            if (best == null || score > bestScore) {
                best = s;
                bestScore = score;
            }
        }

        return best;
    }

    /**
     * NBT keys shared with the orb data: the forge compares the profile and type keys, and the
     * PENDING, TARGET and CHANCE keys are written by makePendingPlusOutput and removed again by
     * the craft handler.
     */
    private static final String TAG_PLUS_LEVEL       = "HexOrbUpgradeLevel";
    private static final String TAG_PLUS_BASE_NAME   = "HexOrbUpgradeBaseName";
    private static final String TAG_PLUS_PENDING     = "HexOrbUpgradePending";
    private static final String TAG_PLUS_TARGET      = "HexOrbUpgradeTarget";
    private static final String TAG_PLUS_CHANCE      = "HexOrbUpgradeChance";
    private static final String TAG_ROLLED           = "HexOrbRolled";
    private static final String TAG_PROFILE          = "HexOrbProfile";
    private static final String TAG_ROLLS            = "HexOrbRolls";
    private static final String TAG_LIGHT_TYPE       = "HexLightType";
    private static final String TAG_VOID_TYPE        = "HexVoidType";
    private static final String TAG_DARKFIRE_TYPE    = "HexDarkFireType";
    private static final String TAG_FRACTURED_TYPE   = "HexFracType";

    /**
     * Prefixes, starting with Minecraft color codes, that mark upgrade status lore lines;
     * removeUpgradeStatusLore drops any line starting with one of the four.
     */
    private static final String PENDING_LORE_PREFIX  = "\u00a76Gem Upgrade Attempt:";
    private static final String PENDING_CHANCE_PREFIX= "\u00a77Success Chance:";
    private static final String RESULT_LORE_PREFIX   = "\u00a76Gem Upgrade Result:";
    private static final String RESULT_CHANCE_PREFIX = "\u00a77Attempt Chance:";

    /**
     * Rebuilds the Lore list without the status lines and writes it back; a stack with a tag but
     * no display compound ends up with a display compound holding an empty Lore list, while a
     * stack with no tag is left untouched.
     */
    private static void removeUpgradeStatusLore(ItemStack stack) {
        if (stack == null || stack.func_77978_p() == null) return;

        NBTTagCompound tag = stack.func_77978_p();
        NBTTagCompound display = tag.func_74775_l("display");
        // Type 8 restricts the lore list to string entries.
        NBTTagList oldLore = display.func_150295_c("Lore", 8);
        NBTTagList clean = new NBTTagList();

        for (int i = 0; i < oldLore.func_74745_c(); i++) {
            String line = oldLore.func_150307_f(i);
            if (line != null
                    && !line.startsWith(PENDING_LORE_PREFIX)
                    && !line.startsWith(PENDING_CHANCE_PREFIX)
                    && !line.startsWith(RESULT_LORE_PREFIX)
                    && !line.startsWith(RESULT_CHANCE_PREFIX)) {
                clean.func_74742_a(new NBTTagString(line));
            }
        }

        display.func_74782_a("Lore", clean);
        tag.func_74782_a("display", display);
        // The tag is set on the stack again after editing.
        stack.func_77982_d(tag);
    }

    /**
     * Builds a single-item copy of the target with the pending tags set; for a +2 target that is
     * target 3 with chance 55. The base name is stored only when absent, so repeated upgrades keep
     * the first stripped name, and applyOrbPlusName receives the current level, not the target.
     */
    private static ItemStack makePendingPlusOutput(ItemStack upgradeTarget) {
        if (upgradeTarget == null) return null;

        int current = getPlusLevel(upgradeTarget);
        // A +5 target yields no output, matching the recipe's own check.
        if (current >= MAX_PLUS_LEVEL) return null;

        int target = current + 1;
        int chance = successChanceForTarget(target);

        // The copy keeps the grid stack unchanged while the output is edited.
        ItemStack out = upgradeTarget.func_77946_l();
        out.field_77994_a = 1;

        NBTTagCompound tag = out.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            out.func_77982_d(tag);
        }

        if (!tag.func_150297_b(TAG_PLUS_BASE_NAME, 8)) {
            tag.func_74778_a(TAG_PLUS_BASE_NAME, stripPlusSuffix(upgradeTarget.func_82833_r()));
        }
        tag.func_74757_a(TAG_PLUS_PENDING, true);
        tag.func_74768_a(TAG_PLUS_TARGET, target);
        tag.func_74768_a(TAG_PLUS_CHANCE, chance);
        out.func_77982_d(tag);

        HexOrbRoller.applyOrbPlusName(out, current);
        removeUpgradeStatusLore(out);

        return out;
    }

    /**
     * Removes a trailing "+0" to "+5" and any color codes just before it, so "§bFrost Orb §6+2"
     * becomes "§bFrost Orb"; a null name becomes "Orb" and names without the suffix are only
     * trimmed.
     */
    private static String stripPlusSuffix(String raw) {
        if (raw == null) return "Orb";
        return raw.replaceFirst("(?i)(?:\\s*§[0-9a-fk-or])*\\s*\\+[0-5]\\s*$", "").trim();
    }

    /** Recipe: exactly three matching rolled orbs, one target plus two +0 fodder orbs (or three +0 orbs). */
    private static final class PlusUpgradeRecipe implements IRecipe {
        @Override
        public boolean func_77569_a(InventoryCrafting inv, World world) {
            // Delegates to func_77572_b so matching and output always agree.
            return func_77572_b(inv) != null;
        }

        @Override
        public ItemStack func_77572_b(InventoryCrafting inv) {
            // Only a nine-slot inventory is accepted, so smaller grids never match.
            if (inv == null || inv.func_70302_i_() != 9) return null;

            ItemStack[] inputs = new ItemStack[3];
            int count = 0;

            // All slots are read by index, so the three orbs may sit anywhere in the grid.
            for (int i = 0; i < inv.func_70302_i_(); i++) {
                ItemStack s = inv.func_70301_a(i);
                if (s == null) continue;

                // A fourth non-empty stack or any unrolled stack rejects the grid; count is
                // checked before storing, so the array is never written past its third slot.
                if (count >= inputs.length || !isRolledHexGem(s)) return null;
                inputs[count++] = s;
            }

            // Fewer than three stacks do not match.
            if (count != 3) return null;
            // Comparing the first input with each of the others is enough, because every compared
            // field must be equal and equality carries over to the second and third inputs.
            if (!sameUpgradeKind(inputs[0], inputs[1]) || !sameUpgradeKind(inputs[0], inputs[2])) return null;

            ItemStack upgradeTarget = selectUpgradeTarget(inputs);
            // A +5 target cannot go higher, so the grid does not match.
            if (upgradeTarget == null || getPlusLevel(upgradeTarget) >= MAX_PLUS_LEVEL) return null;

            return makePendingPlusOutput(upgradeTarget);
        }

        @Override public int func_77570_a() { return 3; }
        @Override public ItemStack func_77571_b() { return null; }
    }

    /**
     * When the pending plus recipe is crafted:
     *   - clears the pending flags and status lore
     *   - rolls the stored success chance
     *   - applies the new level on success, otherwise restores the current name
     *   - reports the result by chat and packet
     */
    public static final class PlusUpgradeCraftHandler {
        @SubscribeEvent
        public void onCraft(PlayerEvent.ItemCraftedEvent event) {
            // Events without a crafted stack or player are ignored.
            if (event == null || event.crafting == null) return;
            if (event.player == null) return;
            // The player's world must be present and its field_72995_K flag clear, the same
            // condition sendResult checks, so this handler only acts on one side.
            if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;

            ItemStack out = event.crafting;
            NBTTagCompound tag = out.func_77978_p();
            // Only stacks carrying the pending flag are handled; every other craft passes through
            // untouched.
            if (tag == null || !tag.func_74767_n(TAG_PLUS_PENDING)) return;

            // The output is a copy of the target, so this is the target's level before the
            // upgrade.
            int current = getPlusLevel(out);
            int target = tag.func_74762_e(TAG_PLUS_TARGET);
            int chance = tag.func_74762_e(TAG_PLUS_CHANCE);

            // Repairs missing or bad values: with current 2 and no stored target or chance, target
            // becomes 3 and chance becomes 55; a target above 5 is capped at 5.
            if (target < 1) target = Math.min(MAX_PLUS_LEVEL, current + 1);
            if (target > MAX_PLUS_LEVEL) target = MAX_PLUS_LEVEL;
            if (chance <= 0) chance = successChanceForTarget(target);

            // The pending tags are removed before the roll, so the finished stack no longer passes
            // the pending check above.
            tag.func_82580_o(TAG_PLUS_PENDING);
            tag.func_82580_o(TAG_PLUS_TARGET);
            tag.func_82580_o(TAG_PLUS_CHANCE);
            out.func_77982_d(tag);

            removeUpgradeStatusLore(out);

            // Stack size is forced to 1.
            out.field_77994_a = 1;

            // nextInt(100) gives 0..99, so a chance of 55 succeeds on 55 of the 100 values.
            boolean success = PLUS_RNG.nextInt(100) < chance;
            if (success) {
                // Success applies the target level through HexOrbRoller; failure only restores the
                // name at the current level.
                HexOrbRoller.applyOrbPlusUpgrade(out, target);
                sendResult(event.player, true, target, chance);
            } else {
                HexOrbRoller.applyOrbPlusName(out, current);
                sendResult(event.player, false, current, chance);
            }
            // The packet is sent in both cases with newLevel set to target on success and current
            // otherwise; a +2 orb failing at 55 sends (false, 2, 2, 55).
            sendClientResult(event.player, success, current, success ? target : current, chance);

            // Called after the crafted stack has been changed in place.
            event.player.field_71071_by.func_70296_d();
        }

        /** Sends the result packet to the crafting player's client. */
        private static void sendClientResult(EntityPlayer player, boolean success, int oldLevel, int newLevel, int chance) {
            // Only an EntityPlayerMP can be sent to; a null channel skips sending, and any
            // Throwable is swallowed so a network failure cannot interrupt the craft.
            if (!(player instanceof EntityPlayerMP)) return;
            try {
                if (com.example.examplemod.network.HexFracNet.CHANNEL != null) {
                    com.example.examplemod.network.HexFracNet.CHANNEL.sendTo(
                        new com.example.examplemod.network.PacketGemUpgradeResult(success, oldLevel, newLevel, chance),
                        (EntityPlayerMP) player);
                }
            } catch (Throwable ignored) { }
        }

        /**
         * Uses the same world check as onCraft; the success message shows the new level, and the
         * failure message shows the chance and the level that was kept.
         */
        private static void sendResult(EntityPlayer player, boolean success, int level, int chance) {
            if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
            if (success) {
                player.func_145747_a(new ChatComponentText(
                    "§6[Gem Upgrade] §aSuccess! §fThe orb is now §6+" + level + "§f."));
            } else {
                player.func_145747_a(new ChatComponentText(
                    "§6[Gem Upgrade] §cFailed §7(" + chance + "% chance). §fThe two matching §7+0 §ffodder orbs were consumed; the §6+" + level + " §ftarget was returned unchanged."));
            }
        }
    }

    /**
     * Set by the first register call and never cleared, so later calls skip handler registration.
     */
    private static boolean plusHandlerRegistered = false;
}
