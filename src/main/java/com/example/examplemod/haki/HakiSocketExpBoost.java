/*
 * Raises a player's experience gains by a number of basis points summed over the gems socketed in
 * the stack from func_70694_bm and in each stack of the inventory's field_70460_b array. The apply
 * method multiplies the gain by that total and adds the whole-number part of the result. It stores
 * the remainder below 10000 per channel in the player's persisted NBT, so small gains still add up
 * over many calls. Each gem's rate comes from its metadata when it is one of the mod's gem items,
 * and otherwise from substring matches on a normalized key. Configured percentages replace the
 * default rates, and all arithmetic saturates instead of overflowing.
 */
package com.example.examplemod.haki;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.item.ItemGemIcons;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class HakiSocketExpBoost
{
    /**
     * Divisor for every rate: 10000 basis points equal a 100% bonus, so 200 is 2%.
     */
    public static final int BASIS_POINTS = 10000;

    /**
     * Default per-gem rates, used only when the matching config percent is NaN or infinite.
     */
    public static final int BASE_GEM_BPS = 200;
    public static final int ENHANCED_GEM_BPS = 400;
    public static final int EVOLVED_GEM_BPS = 700;
    public static final int NEXT_GEN_GEM_BPS = 700;
    public static final int PERFECT_CORE_BPS = 1000;

    /**
     * Pill metadata values; gems with these give no boost.
     */
    private static final int META_PILL_DARKFIRE_FLAT = 24;
    private static final int META_PILL_DARKFIRE_ANIM = 25;
    private static final int META_PILL_FIRE_ANIM = 26;
    private static final int META_PILL_FIRE_FLAT = 27;
    /**
     * The evolved range 28–33 contains the perfect core value 31, so the classifier tests the core
     * first.
     */
    private static final int META_EVOLVED_FIRST = 28;
    private static final int META_PERFECT_CORE = 31;
    private static final int META_EVOLVED_LAST = 33;
    private static final int META_NEXT_GEN_FIRST = 34;
    private static final int META_NEXT_GEN_LAST = 40;

    /**
     * Carry values live at PlayerPersisted/HexHaki/SocketExpCarry in the entity data, one long per
     * normalized channel.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_HEX_HAKI = "HexHaki";
    private static final String TAG_SOCKET_EXP_CARRY = "SocketExpCarry";

    private HakiSocketExpBoost()
    {
    }

    /**
     * Worked case: base 37, boost 400, stored carry 9000 gives product 14800, numerator 23800,
     * bonus 2, new carry 3800, result 39. A null player or a gain of zero or less returns
     * unchanged and leaves the carry alone.
     */
    public static long apply(EntityPlayer player, long baseAmount, String channel)
    {
        if (player == null || baseAmount <= 0L)
        {
            return baseAmount;
        }

        int boostBps = getTotalBoostBasisPoints(player);
        if (boostBps <= 0)
        {
            return baseAmount;
        }

        // A saturated product still feeds the division, so the bonus is capped rather than
        // wrapped.
        long product = safeMultiply(baseAmount, boostBps);
        long carry = getCarry(player, channel);
        long numerator = safeAdd(product, carry);
        long bonus = numerator / BASIS_POINTS;
        long nextCarry = numerator % BASIS_POINTS;
        // Writing the carry creates the NBT path if it is absent.
        setCarry(player, channel, nextCarry);
        return safeAdd(baseAmount, bonus);
    }

    public static int getTotalBoostBasisPoints(EntityPlayer player)
    {
        if (player == null || player.field_71071_by == null)
        {
            return 0;
        }

        long total = 0L;
        total += getHostBoostBasisPoints(player.func_70694_bm());

        ItemStack[] armor = player.field_71071_by.field_70460_b;
        if (armor != null)
        {
            for (int i = 0; i < armor.length; i++)
            {
                total += getHostBoostBasisPoints(armor[i]);
            }
        }

        // Parts are never negative, so this mainly caps large sums at Integer.MAX_VALUE.
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /**
     * Converts basis points to a percent, e.g. 250 becomes 2.5F.
     */
    public static float getTotalBoostPercent(EntityPlayer player)
    {
        return getTotalBoostBasisPoints(player) / 100.0F;
    }

    /**
     * Sums gem rates over socket indexes 0 to filled minus one. Any exception from the socket API
     * counts as zero boost instead of breaking the gain.
     */
    private static int getHostBoostBasisPoints(ItemStack host)
    {
        if (host == null)
        {
            return 0;
        }

        int filled;
        try
        {
            filled = HexSocketAPI.getSocketsFilled(host);
        }
        catch (Throwable ignored)
        {
            return 0;
        }

        if (filled <= 0)
        {
            return 0;
        }

        long total = 0L;
        for (int i = 0; i < filled; i++)
        {
            ItemStack gem = null;
            String key = "";
            // Gem and key lookups fail separately, so a stack alone or a key alone can still
            // classify the socket.
            try
            {
                gem = HexSocketAPI.getGemAt(host, i);
            }
            catch (Throwable ignored)
            {
            }
            try
            {
                key = HexSocketAPI.getGemKeyAt(host, i);
            }
            catch (Throwable ignored)
            {
            }

            total += classifyBoostBasisPoints(gem, key);
        }

        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /**
     * Tries metadata first for the mod's gem items, then falls back to key matching for other or
     * unmatched gems.
     */
    private static int classifyBoostBasisPoints(ItemStack gem, String storedKey)
    {
        if (gem != null && isOurGemItem(gem))
        {
            int meta = gem.func_77960_j();
            if (isPillMeta(meta))
            {
                return 0;
            }

            if (meta == META_PERFECT_CORE)
            {
                return configuredBasisPoints(ModConfig.hakiGemExpBoostPerfectCorePercent, PERFECT_CORE_BPS);
            }
            if (meta >= META_NEXT_GEN_FIRST && meta <= META_NEXT_GEN_LAST)
            {
                return configuredBasisPoints(ModConfig.hakiGemExpBoostNextGenPercent, NEXT_GEN_GEM_BPS);
            }
            if (meta >= META_EVOLVED_FIRST && meta <= META_EVOLVED_LAST)
            {
                return configuredBasisPoints(ModConfig.hakiGemExpBoostEvolvedPercent, EVOLVED_GEM_BPS);
            }
            // In 0–23 odd values are enhanced and even values base: meta 5 is enhanced, meta 6 is
            // base. Values outside all ranges, such as 41, drop to the key checks below.
            if (meta >= 0 && meta <= 23)
            {
                return (meta & 1) == 1
                        ? configuredBasisPoints(ModConfig.hakiGemExpBoostEnhancedPercent, ENHANCED_GEM_BPS)
                        : configuredBasisPoints(ModConfig.hakiGemExpBoostBasePercent, BASE_GEM_BPS);
            }
        }

        // The key stored with the socket wins; the stack's own NBT or variant name is used only
        // when that key is empty.
        String key = normalizeKey(storedKey);
        if (key.length() <= 0 && gem != null)
        {
            key = normalizeKey(deriveKey(gem));
        }

        if (key.length() <= 0)
        {
            return 0;
        }

        if (isPillKey(key))
        {
            return 0;
        }

        // This must stay ahead of the evolved test, because "evolved_rainbow_gem" also contains
        // "evolved_" and would otherwise get the lower evolved rate.
        if (key.indexOf("perfect_core") >= 0 || key.indexOf("perfectcore") >= 0 || key.indexOf("evolved_rainbow_gem") >= 0)
        {
            return configuredBasisPoints(ModConfig.hakiGemExpBoostPerfectCorePercent, PERFECT_CORE_BPS);
        }
        if (isNextGenKey(key))
        {
            return configuredBasisPoints(ModConfig.hakiGemExpBoostNextGenPercent, NEXT_GEN_GEM_BPS);
        }
        // The HexEvolved flag gives the evolved rate even when the key lacks "evolved_".
        if (key.indexOf("evolved_") >= 0 || hasEvolvedMarker(gem))
        {
            return configuredBasisPoints(ModConfig.hakiGemExpBoostEvolvedPercent, EVOLVED_GEM_BPS);
        }
        // Animated keys get the enhanced rate even if they match none of the mod's gem key
        // patterns.
        if (key.indexOf("_anim") >= 0 || key.indexOf("animated") >= 0 || key.indexOf("_loop") >= 0)
        {
            return configuredBasisPoints(ModConfig.hakiGemExpBoostEnhancedPercent, ENHANCED_GEM_BPS);
        }
        return isOurGemKey(key) ? configuredBasisPoints(ModConfig.hakiGemExpBoostBasePercent, BASE_GEM_BPS) : 0;
    }

    /**
     * Percent times 100, rounded: 2.5 gives 250. Negative percents give 0 and huge ones cap at
     * Integer.MAX_VALUE.
     */
    private static int configuredBasisPoints(float percent, int fallback)
    {
        if (Float.isNaN(percent) || Float.isInfinite(percent))
        {
            return Math.max(0, fallback);
        }
        double basisPoints = Math.max(0.0D, percent) * 100.0D;
        if (basisPoints >= (double) Integer.MAX_VALUE)
        {
            return Integer.MAX_VALUE;
        }
        return Math.max(0, (int) Math.round(basisPoints));
    }

    /**
     * Accepts any ItemGemIcons instance or either registered gem item reference; null references
     * are skipped.
     */
    private static boolean isOurGemItem(ItemStack stack)
    {
        if (stack == null || stack.func_77973_b() == null)
        {
            return false;
        }
        if (stack.func_77973_b() instanceof ItemGemIcons)
        {
            return true;
        }
        if (ExampleMod.GEM_ICONS != null && stack.func_77973_b() == ExampleMod.GEM_ICONS)
        {
            return true;
        }
        return CommonProxy.HEX_GEM_ICONS != null && stack.func_77973_b() == CommonProxy.HEX_GEM_ICONS;
    }

    private static boolean isPillMeta(int meta)
    {
        return meta == META_PILL_DARKFIRE_FLAT
                || meta == META_PILL_DARKFIRE_ANIM
                || meta == META_PILL_FIRE_ANIM
                || meta == META_PILL_FIRE_FLAT;
    }

    private static boolean isPillKey(String key)
    {
        return key.indexOf("pill_") >= 0
                || key.indexOf("fire_pill") >= 0
                || key.indexOf("darkfire_pill") >= 0;
    }

    private static boolean isOurGemKey(String key)
    {
        return key.indexOf("orb_gem_") >= 0
                || key.indexOf("evolved_") >= 0
                || isNextGenKey(key)
                || key.indexOf("perfect_core") >= 0
                || key.indexOf("perfectcore") >= 0;
    }

    private static boolean isNextGenKey(String key)
    {
        return key.indexOf("celestial_core") >= 0
                || key.indexOf("crystalline_ocean") >= 0
                || key.indexOf("glitch_prism") >= 0
                || key.indexOf("void_relic") >= 0
                || key.indexOf("astral_prism") >= 0
                || key.indexOf("dream_gem") >= 0
                || key.indexOf("abyss_gem") >= 0;
    }

    private static boolean hasEvolvedMarker(ItemStack gem)
    {
        try
        {
            NBTTagCompound tag = gem == null ? null : gem.func_77978_p();
            return tag != null && tag.func_74767_n("HexEvolved");
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * NBT string tags (type 8) are read with HexGemKey before GemKey. Without them, only an
     * ItemGemIcons stack maps its metadata to a VARIANTS entry, and an out-of-range value yields
     * "".
     */
    private static String deriveKey(ItemStack gem)
    {
        if (gem == null)
        {
            return "";
        }
        try
        {
            NBTTagCompound tag = gem.func_77978_p();
            if (tag != null)
            {
                if (tag.func_150297_b("HexGemKey", 8))
                {
                    return tag.func_74779_i("HexGemKey");
                }
                if (tag.func_150297_b("GemKey", 8))
                {
                    return tag.func_74779_i("GemKey");
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            if (!(gem.func_77973_b() instanceof ItemGemIcons))
            {
                return "";
            }
            int meta = gem.func_77960_j();
            if (meta < 0 || meta >= ItemGemIcons.VARIANTS.length)
            {
                return "";
            }
            return ItemGemIcons.VARIANTS[meta];
        }
        catch (Throwable ignored)
        {
            return "";
        }
    }

    /**
     * Example: "Textures\Gems\Orb_Gem_3.png" becomes "orb_gem_3", and "orb_gem_3@2" becomes
     * "orb_gem_3". A trailing slash leaves the whole string in place.
     */
    private static String normalizeKey(String raw)
    {
        if (raw == null)
        {
            return "";
        }

        String key = raw.trim().toLowerCase(Locale.ENGLISH).replace('\\', '/');
        int slash = key.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < key.length())
        {
            key = key.substring(slash + 1);
        }

        if (key.endsWith(".png"))
        {
            key = key.substring(0, key.length() - 4);
        }

        int frame = key.indexOf('@');
        if (frame >= 0)
        {
            key = key.substring(0, frame);
        }

        return key;
    }

    /**
     * Reads never create tags. The stored value is clamped to 0–9999, so an edited tag cannot add
     * a whole point or more per call.
     */
    private static long getCarry(EntityPlayer player, String channel)
    {
        NBTTagCompound carry = getCarryTag(player, false);
        if (carry == null)
        {
            return 0L;
        }
        long value = carry.func_74763_f(normalizeChannel(channel));
        return Math.max(0L, Math.min((long) BASIS_POINTS - 1L, value));
    }

    private static void setCarry(EntityPlayer player, String channel, long value)
    {
        NBTTagCompound carry = getCarryTag(player, true);
        if (carry == null)
        {
            return;
        }
        carry.func_74772_a(normalizeChannel(channel), Math.max(0L, Math.min((long) BASIS_POINTS - 1L, value)));
    }

    /**
     * Type 10 means a compound tag. With create false, a missing level returns null without
     * changing the entity data; with create true, each missing level is added in order.
     */
    private static NBTTagCompound getCarryTag(EntityPlayer player, boolean create)
    {
        if (player == null)
        {
            return null;
        }

        NBTTagCompound entity = player.getEntityData();
        if (entity == null)
        {
            return null;
        }

        NBTTagCompound persisted;
        if (entity.func_150297_b(TAG_PLAYER_PERSISTED, 10))
        {
            persisted = entity.func_74775_l(TAG_PLAYER_PERSISTED);
        }
        else
        {
            if (!create)
            {
                return null;
            }
            persisted = new NBTTagCompound();
            entity.func_74782_a(TAG_PLAYER_PERSISTED, persisted);
        }

        NBTTagCompound haki;
        if (persisted.func_150297_b(TAG_HEX_HAKI, 10))
        {
            haki = persisted.func_74775_l(TAG_HEX_HAKI);
        }
        else
        {
            if (!create)
            {
                return null;
            }
            haki = new NBTTagCompound();
            persisted.func_74782_a(TAG_HEX_HAKI, haki);
        }

        if (haki.func_150297_b(TAG_SOCKET_EXP_CARRY, 10))
        {
            return haki.func_74775_l(TAG_SOCKET_EXP_CARRY);
        }
        if (!create)
        {
            return null;
        }

        NBTTagCompound carry = new NBTTagCompound();
        haki.func_74782_a(TAG_SOCKET_EXP_CARRY, carry);
        return carry;
    }

    /**
     * Characters other than letters, digits and underscores become underscores: "Mining XP"
     * becomes "mining_xp". Null or empty maps to "general", so such callers share one carry.
     */
    private static String normalizeChannel(String channel)
    {
        if (channel == null || channel.length() <= 0)
        {
            return "general";
        }
        StringBuilder out = new StringBuilder();
        String lower = channel.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < lower.length(); i++)
        {
            char c = lower.charAt(i);
            out.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return out.length() <= 0 ? "general" : out.toString();
    }

    /**
     * Saturating add: clamps to Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
     */
    private static long safeAdd(long a, long b)
    {
        if (b > 0L && a > Long.MAX_VALUE - b)
        {
            return Long.MAX_VALUE;
        }
        if (b < 0L && a < Long.MIN_VALUE - b)
        {
            return Long.MIN_VALUE;
        }
        return a + b;
    }

    /**
     * Saturating multiply: each sign pairing is checked by division before multiplying, so the
     * product clamps instead of wrapping.
     */
    private static long safeMultiply(long a, long b)
    {
        if (a == 0L || b == 0L)
        {
            return 0L;
        }
        if (a > 0L && b > 0L && a > Long.MAX_VALUE / b)
        {
            return Long.MAX_VALUE;
        }
        if (a < 0L && b < 0L && a < Long.MAX_VALUE / b)
        {
            return Long.MAX_VALUE;
        }
        if (a > 0L && b < 0L && b < Long.MIN_VALUE / a)
        {
            return Long.MIN_VALUE;
        }
        if (a < 0L && b > 0L && a < Long.MIN_VALUE / b)
        {
            return Long.MIN_VALUE;
        }
        return a * b;
    }
}
