/*
 * Applies and tracks temporary all-stat boosts, Training Point grants and Haki/sword EXP grants
 * from dragon wishes, reaching the stat backends only through reflection. grantStatBuff adds the
 * amount to the stats through modifyAllAttributes, then records that amount and an absolute end
 * world time under a per-dragon compound in the player's persisted NBT. removeBuff later subtracts
 * that same stored amount, so the record must always match what was actually added. The player
 * tick handler checks expiry every 20 ticks and resends the remaining time to the client every 40,
 * and death strips both buffs. Reflection lookups are scanned once and cached in static fields.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexScriptEntity;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonWishBuffSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Server-side reward bridge for Dragon Ball wishes.
 *
 * <p>Earth and Namek wishes both use this class for all-stat boosts and shared training Point grants.</p>
 *
 * <p>DBC/JRMC stay optional through the existing NPCsAPI bridge, so the mod still starts when that is missing.</p>
 */
public final class DragonWishRewardHandler
{
    /**
     * The root compound sits inside the player's persisted tag and holds one child compound per
     * dragon (Earth, Namek), each with an active flag, the stored amount, the full duration and
     * the absolute end world time.
     */
    private static final String TAG_ROOT = "HexDragonWishBuffs";
    private static final String TAG_EARTH = "Earth";
    private static final String TAG_NAMEK = "Namek";
    private static final String TAG_ACTIVE = "Active";
    private static final String TAG_AMOUNT = "Amount";
    private static final String TAG_MAX = "MaxTicks";
    private static final String TAG_END = "EndWorldTime";
    private static final String JRM_TP_KEY = "jrmcTpint";

    /**
     * Keys changed one by one on the direct JRMCoreH path; the length of this array decides how
     * many stats that fallback edits.
     */
    private static final String[] JRM_WISH_STAT_KEYS = new String[] {
        "jrmcStrI",
        "jrmcDexI",
        "jrmcCnsI",
        "jrmcWilI",
        "jrmcCncI"
    };

    /**
     * Cached NpcAPI.Instance and getIEntity methods, filled by scanReflection; reflectionScanned
     * makes the scan run at most once, so a failed lookup stays null for the rest of the run.
     */
    private static java.lang.reflect.Method npcApiInstance;
    private static java.lang.reflect.Method npcGetIEntity;
    private static boolean reflectionScanned;

    /**
     * Cached static JRMCoreH getInt/setInt methods; jrmReflectionScanned stops ensureJrmReflection
     * from rescanning, even after a scan that found nothing.
     */
    private static java.lang.reflect.Method jrmGetInt;
    private static java.lang.reflect.Method jrmSetInt;
    private static boolean jrmReflectionScanned;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Only the server side acts, since the world's remote flag is true on clients.
        if (event == null || event.player == null || event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K)
            return;

        // Runs once per tick at END, then throttles to every 20th tick of the player's age, so
        // expiry is checked about once a second.
        if (event.phase != TickEvent.Phase.END)
            return;
        if (event.player.field_70173_aa % 20 != 0)
            return;

        expireIfNeeded(event.player, TAG_EARTH, "Shenron");
        expireIfNeeded(event.player, TAG_NAMEK, "Porunga");

        // Every 40 ticks, which is every second expiry check, active buffs resend their remaining
        // time so the client display stays in step; id 1 is Earth and 2 is Namek, matching
        // buffIdForKey.
        if (event.player.field_70173_aa % 40 == 0)
        {
            syncActiveBuff(event.player, TAG_EARTH, 1);
            syncActiveBuff(event.player, TAG_NAMEK, 2);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event)
    {
        if (event == null || !(event.entityLiving instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) event.entityLiving;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        // Dragon stat wishes are temporary and do not survive death.
        removeBuff(player, TAG_EARTH, false);
        removeBuff(player, TAG_NAMEK, false);
        // Sending 0 remaining ticks clears each buff slot on the client; the child compounds stay
        // in NBT but are marked inactive.
        syncBuff(player, 1, 0, 1, 0);
        syncBuff(player, 2, 0, 1, 0);
    }

    /**
     * Zero or negative amounts grant nothing, but the chat message is still sent, and format shows
     * them as 0.
     */
    public static void grantHakiAndSwordExp(EntityPlayer player, long hakiExp, long swordExp, String dragonName)
    {
        if (player == null) return;

        // hakiRank counts the unlocked tracks that received EXP, not a rank.
        int hakiRank = 0;
        if (hakiExp > 0L)
        {
            String[] trackIds = HakiMasteryData.getTrackIds();
            for (int i = 0; i < trackIds.length; i++)
            {
                String trackId = trackIds[i];
                if (HakiMasteryData.isTrackUnlocked(player, trackId))
                {
                    HakiMasteryData.addMasteryExp(player, trackId, hakiExp, "dragon_ball_wish");
                    hakiRank++;
                }
            }

            // With no track unlocked, the same EXP goes to Armament awakening instead.
            if (hakiRank <= 0)
            {
                HakiMasteryData.addArmamentAwakeningExp(player, hakiExp, "dragon_ball_wish");
            }
        }

        if (swordExp > 0L)
        {
            HakiMasteryData.addSwordStyleExp(player, swordExp, "dragon_ball_wish");
        }

        // For example, hakiExp 5000 with two unlocked tracks reads "5,000 Haki EXP to 2 unlocked
        // tracks"; with one track the plural s is dropped.
        String hakiText = hakiRank > 0
            ? format(hakiExp) + " Haki EXP to " + hakiRank + " unlocked track" + (hakiRank == 1 ? "" : "s")
            : format(hakiExp) + " Armament awakening EXP";

        sendHyper(player,
            "<shadow #090014><grad #FFE66D #4FD8FF #B84DFF #FF4FD8 scroll=0.30>["
                + dragonName
                + "]</grad></shadow> §aGranted §f"
                + hakiText + "§a and §f" + format(swordExp) + " Sword EXP§a.");
    }

    /**
     * Replaces any existing buff of the same dragon: removeBuff first subtracts the old stored
     * amount, so two wishes of one dragon never stack, while an Earth and a Namek buff can be
     * active together. Returns false without writing a record if neither stat backend accepted the
     * change.
     */
    public static boolean grantStatBuff(EntityPlayer player, boolean namek, int amount, int durationTicks)
    {
        if (player == null || amount <= 0 || durationTicks <= 0)
            return false;

        String key = namek ? TAG_NAMEK : TAG_EARTH;
        removeBuff(player, key, false);

        // Stats are raised before the record is written. If the record existed while the apply
        // failed, a later removeBuff would subtract an amount that was never added.
        boolean applied = modifyAllAttributes(player, amount);

        if (!applied)
        {
            player.func_145747_a(new ChatComponentText("§c[Dragon Wish] Could not apply the DBC/JRMC stat wish."));
            return false;
        }

        NBTTagCompound tag = getBuffTag(player, key, true);
        tag.func_74757_a(TAG_ACTIVE, true);
        tag.func_74768_a(TAG_AMOUNT, amount);
        tag.func_74768_a(TAG_MAX, durationTicks);
        // The end is an absolute world time, so the remaining time is derived by subtraction
        // rather than a countdown; for example, world time 100000 plus 8400 ticks stores 108400.
        tag.func_74772_a(TAG_END, player.field_70170_p.func_82737_E() + durationTicks);

        // The first sync reports the full duration as both the remaining and the max value.
        syncBuff(player, namek ? 2 : 1, durationTicks, durationTicks, amount);
        sendHyper(player, namek
            ? "<shadow #03140B><grad #7CFF6B #4FD8FF #FFE66D scroll=0.28>[Porunga]</grad></shadow> §aGranted §f+" + format(amount) + " to STR/DEX/CON/WIL/SPI §afor §f7 minutes§a."
            : "<shadow #071020><grad #4FD8FF #FFE66D #FF8A3D scroll=0.28>[Shenron]</grad></shadow> §aGranted §f+" + format(amount) + " to STR/DEX/CON/WIL/SPI §afor §f7 minutes§a.");
        return true;
    }

    /**
     * Takes a script-side player wrapper that HexScriptEntity.playerMP turns into a player.
     * Returns 0 for no player, no active buff, or a buff already past its end.
     */
    public static int getRemainingSeconds(Object playerWrapper, boolean namek)
    {
        EntityPlayer player = HexScriptEntity.playerMP(playerWrapper);
        if (player == null || player.field_70170_p == null)
            return 0;

        NBTTagCompound tag = getBuffTag(player, namek ? TAG_NAMEK : TAG_EARTH, false);
        if (tag == null || !tag.func_74767_n(TAG_ACTIVE))
            return 0;

        long remaining = tag.func_74763_f(TAG_END) - player.field_70170_p.func_82737_E();
        if (remaining <= 0L)
            return 0;

        // Partial seconds round up: 21 ticks left gives (21+19)/20 = 2 seconds, and 20 ticks gives
        // 1.
        long seconds = (remaining + 19L) / 20L;
        if (seconds > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        return (int) seconds;
    }

    /**
     * Tries the direct JRMCoreH setter first and the NPC-API DBC wrapper only if that fails, so
     * the points are added once, by whichever path succeeds first.
     */
    public static boolean grantTp(EntityPlayer player, int amount, String dragonName)
    {
        if (player == null || amount <= 0)
            return false;

        boolean applied = grantTpNativeJrm(player, amount);

        if (!applied)
            applied = grantTpWrapper(player, amount);

        if (!applied)
        {
            player.func_145747_a(new ChatComponentText("§c[Dragon Wish] Could not apply JRMC Training Points."));
            return false;
        }

        sendHyper(player,
            "<shadow #090014><grad #FFE66D #4FD8FF #B84DFF scroll=0.30>["
                + dragonName
                + "]</grad></shadow> §aGranted §f" + format(amount) + " Training Points§a.");
        return true;
    }

    /**
     * An end of 0 or less counts as expired at once, as does reaching the end tick; an end of
     * 108400 expires on the first check at world time 108400 or later. Unlike death, expiry also
     * deletes the dragon's child compound.
     */
    private static void expireIfNeeded(EntityPlayer player, String key, String dragonName)
    {
        NBTTagCompound tag = getBuffTag(player, key, false);
        if (tag == null || !tag.func_74767_n(TAG_ACTIVE))
            return;

        long end = tag.func_74763_f(TAG_END);
        if (end > 0L && player.field_70170_p.func_82737_E() < end)
            return;

        removeBuff(player, key, true);
        syncBuff(player, buffIdForKey(key), 0, 1, 0);
        player.func_145747_a(new ChatComponentText("§c[" + dragonName + "] Your temporary all-stat wish has ended."));
    }

    /**
     * Subtracts exactly the stored amount, clamped to non-negative, then zeroes the record.
     * Because an inactive record returns early, a second call cannot subtract twice. With clearTag
     * set, the child compound is removed from the root afterwards.
     */
    private static void removeBuff(EntityPlayer player, String key, boolean clearTag)
    {
        NBTTagCompound tag = getBuffTag(player, key, false);
        if (tag == null || !tag.func_74767_n(TAG_ACTIVE))
            return;

        int amount = Math.max(0, tag.func_74762_e(TAG_AMOUNT));
        if (amount > 0)
            modifyAllAttributes(player, -amount);

        tag.func_74757_a(TAG_ACTIVE, false);
        tag.func_74768_a(TAG_AMOUNT, 0);
        tag.func_74768_a(TAG_MAX, 0);
        tag.func_74772_a(TAG_END, 0L);

        if (clearTag)
        {
            NBTTagCompound root = getRoot(player, false);
            if (root != null) root.func_82580_o(key);
        }
    }

    /**
     * Any key other than Namek maps to Earth's id 1.
     */
    private static int buffIdForKey(String key)
    {
        return TAG_NAMEK.equals(key) ? 2 : 1;
    }

    /**
     * Remaining ticks are capped to int range, and max is raised to at least the remaining value
     * so the client never receives remaining above max.
     */
    private static void syncActiveBuff(EntityPlayer player, String key, int buffId)
    {
        if (player == null || player.field_70170_p == null)
            return;
        NBTTagCompound tag = getBuffTag(player, key, false);
        if (tag == null || !tag.func_74767_n(TAG_ACTIVE))
            return;
        long remainingLong = tag.func_74763_f(TAG_END) - player.field_70170_p.func_82737_E();
        if (remainingLong <= 0L)
            return;

        int remaining = remainingLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) remainingLong;
        int amount = Math.max(0, tag.func_74762_e(TAG_AMOUNT));
        int max = Math.max(remaining, tag.func_74762_e(TAG_MAX));
        syncBuff(player, buffId, remaining, max, amount);
    }

    /**
     * Only sends to server-side player connections, and only once the network channel exists. Send
     * errors are caught and dropped so the tick and death handlers carry on; maxTicks is raised to
     * at least 1.
     */
    private static void syncBuff(EntityPlayer player, int buffId, int remainingTicks, int maxTicks, int amount)
    {
        if (!(player instanceof EntityPlayerMP) || HexFracNet.CHANNEL == null)
            return;
        try
        {
            HexFracNet.CHANNEL.sendTo(new PacketDragonWishBuffSync(buffId, remainingTicks, Math.max(1, maxTicks), amount), (EntityPlayerMP) player);
        }
        catch (Throwable ignored) {}
    }

    /**
     * Prefer the optional DBC wrapper when available, but fall back to JRMCoreH directly.
     */
    private static boolean modifyAllAttributes(EntityPlayer player, int amount)
    {
        // Returns true when either backend takes the change. When the wrapper succeeds it is used
        // alone, so the stats are not changed twice.
        if (modifyAllAttributesWrapper(player, amount))
            return true;
        return modifyNativeJrmWishAttributes(player, amount);
    }

    /**
     * Reflection bridge into NPCsAPI -> DBC wrapper.
     */
    private static boolean modifyAllAttributesWrapper(EntityPlayer player, int amount)
    {
        Object dbc = getDbcWrapper(player);
        if (dbc == null) return false;

        try
        {
            // Looked up on the wrapper's runtime class on every call; a missing method or a thrown
            // exception returns false, so the caller falls back to the direct path.
            java.lang.reflect.Method m = dbc.getClass().getMethod("modifyAllAttributes", int[].class, boolean.class);
            // The fifth attribute is left unchanged.
            int[] vals = new int[] { amount, amount, amount, amount, 0, amount };
            // Negative amounts, as passed by removeBuff, undo an earlier boost through this same
            // call.
            m.invoke(dbc, vals, Boolean.FALSE);
            return true;
        }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Direct JRMCoreH fallback for the stat wish, using JRMCoreH#getInt/setInt on each wish stat key.
     */
    private static boolean modifyNativeJrmWishAttributes(EntityPlayer player, int amount)
    {
        // An amount of 0 is refused because it would change nothing.
        if (player == null || amount == 0)
            return false;
        if (!ensureJrmReflection())
            return false;

        boolean changed = false;
        for (int i = 0; i < JRM_WISH_STAT_KEYS.length; i++)
        {
            String key = JRM_WISH_STAT_KEYS[i];
            int current = getJrmInt(player, key, 0);
            // The sum is computed as a long and clamped to 0..Integer.MAX_VALUE: a stat of 3 with
            // amount -5 becomes 0, and a stat near the int limit stops at the limit instead of
            // wrapping.
            long nextLong = (long) current + (long) amount;
            if (nextLong < 0L) nextLong = 0L;
            if (nextLong > Integer.MAX_VALUE) nextLong = Integer.MAX_VALUE;
            // The result is true if at least one key was written, even when others failed.
            changed |= setJrmInt(player, key, (int) nextLong);
        }
        return changed;
    }

    /**
     * Native JRMCoreH path for Training Points, via
     * JRMCoreH#setInt(int, EntityPlayer, String) with JRM_TP_KEY.
     */
    private static boolean grantTpNativeJrm(EntityPlayer player, int amount)
    {
        if (player == null || amount <= 0 || !ensureJrmReflection())
            return false;

        int current = getJrmInt(player, JRM_TP_KEY, 0);
        // Only the upper bound needs clamping, since amount is positive here.
        long nextLong = (long) current + (long) amount;
        int next = nextLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) nextLong;
        return setJrmInt(player, JRM_TP_KEY, next);
    }

    /**
     * Reads getTP, treats a non-numeric result as 0, and writes the sum back with setTP. Any
     * reflection failure returns false.
     */
    private static boolean grantTpWrapper(EntityPlayer player, int amount)
    {
        Object dbc = getDbcWrapper(player);
        if (dbc == null) return false;

        try
        {
            java.lang.reflect.Method getTp = dbc.getClass().getMethod("getTP");
            Object raw = getTp.invoke(dbc);
            int current = raw instanceof Number ? ((Number) raw).intValue() : 0;

            java.lang.reflect.Method setTp = dbc.getClass().getMethod("setTP", int.class);
            long nextLong = (long) current + (long) amount;
            int next = nextLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) nextLong;
            setTp.invoke(dbc, next);
            return true;
        }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Searches the public methods of JRMCoreH by signature for a static getInt(player, String) and
     * setInt(int, player, String); if several match, the last one in the array wins. The scanned
     * flag is set before the search, so a failure is remembered and not retried.
     */
    private static boolean ensureJrmReflection()
    {
        if (jrmReflectionScanned)
            return jrmGetInt != null && jrmSetInt != null;

        jrmReflectionScanned = true;
        try
        {
            Class<?> core = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            java.lang.reflect.Method[] methods = core.getMethods();
            for (int i = 0; i < methods.length; i++)
            {
                java.lang.reflect.Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers()))
                    continue;
                Class<?>[] args = m.getParameterTypes();
                if ("getInt".equals(m.getName()) && args.length == 2 && EntityPlayer.class.isAssignableFrom(args[0]) && args[1] == String.class)
                    jrmGetInt = m;
                if ("setInt".equals(m.getName()) && args.length == 3 && args[0] == int.class && EntityPlayer.class.isAssignableFrom(args[1]) && args[2] == String.class)
                    jrmSetInt = m;
            }
        }
        catch (Throwable ignored)
        {
            jrmGetInt = null;
            jrmSetInt = null;
        }
        return jrmGetInt != null && jrmSetInt != null;
    }

    private static int getJrmInt(EntityPlayer player, String key, int fallback)
    {
        if (player == null || key == null || !ensureJrmReflection())
            return fallback;
        try
        {
            // The method is static, so the receiver is null; a non-numeric return gives the
            // fallback.
            Object value = jrmGetInt.invoke(null, player, key);
            return value instanceof Number ? ((Number) value).intValue() : fallback;
        }
        catch (Throwable ignored) { return fallback; }
    }

    private static boolean setJrmInt(EntityPlayer player, String key, int value)
    {
        if (player == null || key == null || !ensureJrmReflection())
            return false;
        try
        {
            jrmSetInt.invoke(null, value, player, key);
            return true;
        }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Chains NpcAPI.Instance(), getIEntity(player) and getDBCPlayer() on the result. A null or
     * exception anywhere along the way gives null, which callers treat as the wrapper being
     * unavailable.
     */
    private static Object getDbcWrapper(EntityPlayer player)
    {
        if (player == null) return null;
        try
        {
            scanReflection();
            if (npcApiInstance == null || npcGetIEntity == null)
                return null;
            Object api = npcApiInstance.invoke(null);
            Object wrapped = npcGetIEntity.invoke(api, player);
            if (wrapped == null) return null;
            java.lang.reflect.Method getDBC = wrapped.getClass().getMethod("getDBCPlayer");
            return getDBC.invoke(wrapped);
        }
        catch (Throwable ignored) { return null; }
    }

    /**
     * Takes the first public getIEntity with one parameter that accepts an EntityPlayer and stops
     * there. If none matches, npcGetIEntity stays null while npcApiInstance stays set, so
     * getDbcWrapper still returns null.
     */
    private static void scanReflection()
    {
        if (reflectionScanned)
            return;
        reflectionScanned = true;
        try
        {
            Class<?> apiClass = Class.forName("noppes.npcs.api.NpcAPI");
            npcApiInstance = apiClass.getMethod("Instance");

            java.lang.reflect.Method[] methods = apiClass.getMethods();
            for (int i = 0; i < methods.length; i++)
            {
                java.lang.reflect.Method candidate = methods[i];
                Class<?>[] params = candidate.getParameterTypes();
                if ("getIEntity".equals(candidate.getName())
                    && params.length == 1
                    && params[0].isAssignableFrom(EntityPlayer.class))
                {
                    npcGetIEntity = candidate;
                    return;
                }
            }
        }
        catch (Throwable ignored)
        {
            npcApiInstance = null;
            npcGetIEntity = null;
        }
    }

    /**
     * Type 10 is the NBT compound tag id, so a key holding another type is treated as absent. With
     * create false, nothing is written to the player.
     */
    private static NBTTagCompound getBuffTag(EntityPlayer player, String key, boolean create)
    {
        NBTTagCompound root = getRoot(player, create);
        if (root == null) return null;
        if (!root.func_150297_b(key, 10))
        {
            if (!create) return null;
            root.func_74782_a(key, new NBTTagCompound());
        }
        return root.func_74775_l(key);
    }

    /**
     * Records live under Forge's persisted player tag, which is carried over on respawn; with
     * create false a missing level returns null instead of being added.
     */
    private static NBTTagCompound getRoot(EntityPlayer player, boolean create)
    {
        if (player == null) return null;
        NBTTagCompound entityData = player.getEntityData();
        if (!entityData.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10))
        {
            if (!create) return null;
            entityData.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        NBTTagCompound persisted = entityData.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        if (!persisted.func_150297_b(TAG_ROOT, 10))
        {
            if (!create) return null;
            persisted.func_74782_a(TAG_ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_ROOT);
    }

    private static void sendHyper(EntityPlayer player, String message)
    {
        // Appends the reset code so the message's formatting does not carry into later chat text.
        if (player != null) player.func_145747_a(new ChatComponentText(message + "§r"));
    }

    private static String format(long value)
    {
        // Groups thousands with commas in US style, and negative values print as 0; for example,
        // 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", Math.max(0L, value));
    }
}
