package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexStyleSync;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Orb effect state shared by the server handlers: DBC body healing for the regen orbs and the per-player
 * Hex Style (1 Sword Style / 2 Sword Style with a stored second sword).
 *
 * Hex Style lives in PlayerPersisted.HexColorText.HexStyle: "Mode" (int, 1 or 2) and "SecondSword" (ItemStack NBT).
 */
public final class HexOrbEffectsController
{
    /** Second sword generic attack hit on/off (/hexstyle damage on|off). */
    public static boolean HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED = true;
    /** Scale of the second sword's generic attack damage (/hexstyle damage mult, 0..10). */
    public static float HEX_TWO_SWORD_STYLE_SECOND_ATTACK_MULT = 1.0F;

    private static final String STYLE_SECTION = "HexStyle";
    private static final String STYLE_MODE = "Mode";
    private static final String STYLE_SECOND = "SecondSword";
    private static final int STYLE_MIN = 1;
    private static final int STYLE_MAX = 3;

    private static final String[] BODY_CUR_KEYS = { "jrmcBdy", "jrmcBdyCur", "jrmcBdyc" };
    private static final String[] BODY_OBSERVED_MAX_KEYS = { "HexFracBodyMaxObserved", "HexFracBodyMax" };

    private static boolean npcdbcLookupDone = false;
    private static Method npcdbcGetData = null;
    private static Field npcdbcBodyField = null;

    /** Set while the second sword's hit is dealt, so that hit does not set off another. */
    private static boolean applyingSecondSwordHit = false;

    public HexOrbEffectsController()
    {
    }

    // ---------- 2 Sword Style second sword hit ----------

    /** A player's own melee hit in 2 Sword Style also deals the second sword's generic attack, scaled by the mult. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event)
    {
        if (applyingSecondSwordHit || !HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED) return;
        if (event.entityLiving == null || event.source == null || !"player".equals(event.source.func_76355_l())) return;
        Entity src = event.source.func_76346_g();
        if (!(src instanceof EntityPlayer) || src == event.entityLiving || src.field_70170_p == null || src.field_70170_p.field_72995_K) return;
        EntityPlayer player = (EntityPlayer) src;
        if (getHexStyleMode(player) < 2) return;
        ItemStack second = getHexStyleSecondSword(player);
        if (second == null) return;

        // As the player's attack would deal with the second sword in hand: generic attack damage plus the sword's.
        float damage = (float) player.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        if (second.func_77973_b() instanceof ItemSword) damage += ((ItemSword) second.func_77973_b()).func_150931_i();
        damage *= HEX_TWO_SWORD_STYLE_SECOND_ATTACK_MULT;
        if (damage <= 0.0F) return;

        EntityLivingBase target = event.entityLiving;
        applyingSecondSwordHit = true;
        try
        {
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76365_a(player), damage);
        }
        finally
        {
            applyingSecondSwordHit = false;
        }
    }

    // ---------- Hex Style ----------

    public static int getHexStyleMode(EntityPlayer player)
    {
        NBTTagCompound style = HexUnifiedNBT.peekPersistentPlayerSection(player, STYLE_SECTION);
        if (style == null || !style.func_150297_b(STYLE_MODE, 99)) return STYLE_MIN;
        return clampMode(style.func_74762_e(STYLE_MODE));
    }

    public static void setHexStyleMode(EntityPlayer player, int mode)
    {
        NBTTagCompound style = HexUnifiedNBT.ensurePersistentPlayerSection(player, STYLE_SECTION);
        if (style == null) return;
        style.func_74768_a(STYLE_MODE, clampMode(mode));
    }

    public static ItemStack getHexStyleSecondSword(EntityPlayer player)
    {
        NBTTagCompound tag = getSecondSwordTag(player);
        if (tag == null) return null;
        try
        {
            ItemStack stack = ItemStack.func_77949_a(tag);
            if (stack == null || stack.func_77973_b() == null) return null;
            if (stack.field_77994_a <= 0) stack.field_77994_a = 1;
            return stack;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /** Stores a copy of the held item as the second sword; without force only swords are taken. */
    public static void commandSetHexStyleSecondFromHeld(EntityPlayerMP player, boolean force)
    {
        if (player == null) return;
        ItemStack held = player.func_70694_bm();
        if (held == null || held.func_77973_b() == null)
        {
            player.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] Hold the sword you want to store as the second sword."));
            return;
        }
        if (!force && !(held.func_77973_b() instanceof ItemSword))
        {
            player.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] That is not a sword. Use \u00A7f/hexstyle second set force\u00A7c to store it anyway."));
            return;
        }

        NBTTagCompound style = HexUnifiedNBT.ensurePersistentPlayerSection(player, STYLE_SECTION);
        if (style == null) return;
        ItemStack copy = held.func_77946_l();
        copy.field_77994_a = 1;
        style.func_74782_a(STYLE_SECOND, copy.func_77955_b(new NBTTagCompound()));
        player.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second sword set: \u00A7f" + copy.func_82833_r() + "\u00A77."));
    }

    /** Forgets the stored second sword; 2 Sword Style needs one, so the mode falls back to 1. */
    public static void clearHexStyleSecondSword(EntityPlayer player)
    {
        NBTTagCompound style = HexUnifiedNBT.peekPersistentPlayerSection(player, STYLE_SECTION);
        if (style == null) return;
        style.func_82580_o(STYLE_SECOND);
        if (getHexStyleMode(player) >= 2) style.func_74768_a(STYLE_MODE, STYLE_MIN);
    }

    /** Status in chat, and the mode + second sword to this player and everyone near them. */
    public static void sendHexStyleStatus(EntityPlayerMP player)
    {
        if (player == null) return;
        int mode = getHexStyleMode(player);
        ItemStack second = getHexStyleSecondSword(player);

        player.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Style: \u00A7f" + mode + " Sword Style"));
        player.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second sword: "
                + (second != null ? "\u00A7f" + second.func_82833_r() : "\u00A78none")));
        player.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second attack damage: "
                + (HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED ? "\u00A7aON" : "\u00A7cOFF")
                + " \u00A77x\u00A7f" + HEX_TWO_SWORD_STYLE_SECOND_ATTACK_MULT));
        sendHexStyleSync(player);
    }

    /** Keeps the clients' style cache (dropped after 1200 unrefreshed ticks) fresh, and sends it on login. */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        if (event.phase == TickEvent.Phase.END && event.player instanceof EntityPlayerMP && event.player.field_70173_aa % 200 == 0)
            sendHexStyleSync((EntityPlayerMP) event.player);
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.player instanceof EntityPlayerMP) sendHexStyleSync((EntityPlayerMP) event.player);
    }

    /** The mode + second sword to this player and everyone near them. */
    private static void sendHexStyleSync(EntityPlayerMP player)
    {
        if (HexFracNet.CHANNEL == null) return;
        NBTTagCompound tag = getSecondSwordTag(player);
        PacketHexStyleSync sync = new PacketHexStyleSync(player.func_145782_y(), getHexStyleMode(player),
                tag == null ? new NBTTagCompound() : (NBTTagCompound) tag.func_74737_b());
        try
        {
            HexFracNet.CHANNEL.sendToAllAround(sync, new NetworkRegistry.TargetPoint(
                    player.field_71093_bK, player.field_70165_t, player.field_70163_u, player.field_70161_v, 96.0D));
        }
        catch (Throwable ignored)
        {
        }
    }

    private static NBTTagCompound getSecondSwordTag(EntityPlayer player)
    {
        NBTTagCompound style = HexUnifiedNBT.peekPersistentPlayerSection(player, STYLE_SECTION);
        if (style == null || !style.func_150297_b(STYLE_SECOND, 10)) return null;
        NBTTagCompound tag = style.func_74775_l(STYLE_SECOND);
        return tag.func_82582_d() ? null : tag;
    }

    private static int clampMode(int mode)
    {
        if (mode < STYLE_MIN) return STYLE_MIN;
        if (mode > STYLE_MAX) return STYLE_MAX;
        return mode;
    }

    // ---------- DBC body ----------

    /** Current body as the orbs see it: DBC Body when DBC is there, else vanilla health. -1 if unknown. */
    public static float debugGetResolvedBodyCur(EntityPlayer player)
    {
        if (player == null) return -1.0F;
        int cur = HexDBCStatsHelper.getBodyCurrent(player);
        if (cur >= 0) return cur;
        return player.func_110143_aJ();
    }

    /** Max body as the orbs see it: DBC max Body (or the last observed max) with DBC, else vanilla max health. */
    public static float debugGetResolvedBodyMax(EntityPlayer player)
    {
        if (player == null) return -1.0F;
        if (HexDBCStatsHelper.getBodyCurrent(player) >= 0)
        {
            int max = HexDBCStatsHelper.getBodyMax(player);
            if (max > 0) return max;
            return readObservedBodyMax(player);
        }
        return player.func_110138_aP();
    }

    /** Heals DBC Body by amount, never past its max; without DBC heals vanilla health the same way. */
    public static void healDbcBodyClamped(EntityPlayer player, float amount)
    {
        if (player == null || player.field_70128_L || !(amount > 0.0F)) return;
        float cur = debugGetResolvedBodyCur(player);
        float max = debugGetResolvedBodyMax(player);
        if (!(max > 0.0F) || !(cur >= 0.0F) || cur >= max) return;
        float next = Math.min(max, cur + amount);

        if (HexDBCStatsHelper.getBodyCurrent(player) >= 0)
        {
            writeDbcBody(player, Math.round(next));
        }
        else if (player.func_110143_aJ() > 0.0F)
        {
            player.func_70606_j(next);
        }
    }

    private static float readObservedBodyMax(EntityPlayer player)
    {
        NBTTagCompound root = player.getEntityData();
        NBTTagCompound persisted = root != null && root.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)
                ? root.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG) : null;
        float best = -1.0F;
        for (int i = 0; i < BODY_OBSERVED_MAX_KEYS.length; i++)
        {
            String key = BODY_OBSERVED_MAX_KEYS[i];
            if (root != null && root.func_150297_b(key, 99)) best = Math.max(best, (float) root.func_74769_h(key));
            if (persisted != null && persisted.func_150297_b(key, 99)) best = Math.max(best, (float) persisted.func_74769_h(key));
        }
        return best > 0.0F ? best : -1.0F;
    }

    // Same places HexDBCStatsHelper reads from: NPCDBC's live Body, JRMCore's jrmcBdy, then the NBT copies.
    private static void writeDbcBody(EntityPlayer player, int value)
    {
        if (value < 0) value = 0;

        ensureNpcdbc();
        if (npcdbcGetData != null && npcdbcBodyField != null)
        {
            try
            {
                Object data = npcdbcGetData.invoke(null, player);
                if (data != null)
                {
                    npcdbcBodyField.setInt(data, value);
                    try { data.getClass().getMethod("saveNBTData", boolean.class).invoke(data, Boolean.TRUE); } catch (Throwable ignored) {}
                    try { data.getClass().getMethod("syncTracking").invoke(data); } catch (Throwable ignored) {}
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        try
        {
            Class<?> jrm = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrm.getMethod("setInt", int.class, EntityPlayer.class, String.class).invoke(null, Integer.valueOf(value), player, "jrmcBdy");
        }
        catch (Throwable ignored)
        {
        }

        NBTTagCompound root = player.getEntityData();
        if (root == null) return;
        writeExistingBodyKeys(root, value);
        if (root.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10))
        {
            writeExistingBodyKeys(root.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG), value);
        }
    }

    private static void writeExistingBodyKeys(NBTTagCompound tag, int value)
    {
        for (int i = 0; i < BODY_CUR_KEYS.length; i++)
        {
            if (tag.func_150297_b(BODY_CUR_KEYS[i], 99)) tag.func_74768_a(BODY_CUR_KEYS[i], value);
        }
    }

    private static void ensureNpcdbc()
    {
        if (npcdbcLookupDone) return;
        npcdbcLookupDone = true;
        try
        {
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            npcdbcGetData = dataClass.getMethod("get", EntityPlayer.class);
            npcdbcBodyField = dataClass.getField("Body");
            npcdbcBodyField.setAccessible(true);
        }
        catch (Throwable ignored)
        {
            npcdbcGetData = null;
            npcdbcBodyField = null;
        }
    }
}
