/*
 * Maps four per-player tech slots onto custom Black Coffin and Dragon Fist casts, and gives,
 * takes, clears and lists those slots. Slot strings are read through a reflected static getString
 * method when it resolves; otherwise they come from the player's entity NBT and then its
 * PlayerPersisted compound. Writes go to all three stores, record a per-slot id sidecar in
 * PlayerPersisted, and push the value to the client through a reflected packet. Incoming energy
 * packets are read by reflection on their b and b2 fields, resolved to a tech id, throttled per id
 * and then cast. Reflected members are looked up lazily under a class-wide lock and stay null when
 * unavailable.
 */
package com.example.examplemod.compat.jrmc;

import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.command.CommandBlackCoffin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Bridges JRMC tech slots to the hex Black Coffin and Dragon Fist techs.
 * Tech slots are read and written through JRMCoreH by reflection, with NBT as a fallback.
 */
public final class HexJrmcTechBridge
{
    /**
     * Canonical ids returned by normalizeTechId and stored in the sidecar tags.
     */
    public static final String ID_BLACK_COFFIN = "black_coffin";
    public static final String ID_BLACK_COFFIN_CHANT = "black_coffin_chant";
    public static final String ID_BLACK_COFFIN_THIRDFORM = "black_coffin_third_form";
    public static final String ID_BLACK_COFFIN_THIRDFORM_EVOLUTION = "black_coffin_third_form_evolution";

    public static final String ID_DRAGON_FIST = "dragon_fist";
    public static final String ID_DRAGON_FIST_RUSH = "dragon_fist_rush";
    public static final String ID_DRAGON_FIST_LOOP = "dragon_fist_loop";
    public static final String ID_DRAGON_FIST_BLAST = "dragon_fist_blast";

    /**
     * Display names also form the name part of slot strings built by makeTechString.
     */
    public static final String DISPLAY_BLACK_COFFIN = "Black Coffin";
    public static final String DISPLAY_BLACK_COFFIN_CHANT = "Black Coffin: Chant";
    public static final String DISPLAY_BLACK_COFFIN_THIRDFORM = "Black Coffin: 3rd Form";
    public static final String DISPLAY_BLACK_COFFIN_THIRDFORM_EVOLUTION = "Black Coffin: 3rd Form Evolution";
    public static final String DISPLAY_DRAGON_FIST = "Dragon Fist";
    public static final String DISPLAY_DRAGON_FIST_RUSH = "Dragon Fist Rush";
    public static final String DISPLAY_DRAGON_FIST_LOOP = "Dragon Fist Loop";
    public static final String DISPLAY_DRAGON_FIST_BLAST = "Dragon Fist Blast";

    /**
     * Nested compound under the entity data, created on demand; it holds the throttle state, slot
     * copies and sidecar ids.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_LAST_BRIDGE_TICK = "HexJrmcTechLastBridgeTick";
    private static final String TAG_SLOT_ID_PREFIX = "HexJrmcTechSlotId";
    private static final String TAG_LAST_BRIDGE_ID = "HexJrmcTechLastBridgeId";
    /**
     * Repeat window in world ticks. A second packet for the same id fewer than 6 ticks after the
     * last accepted one is swallowed.
     */
    private static final int INPUT_THROTTLE_TICKS = 6;

    /**
     * Set to true even when the lookup failed, so a failed getString/setString lookup is never
     * retried.
     */
    private static volatile boolean reflectionInit = false;
    private static Method jrmGetString;
    private static Method jrmSetString;
    /**
     * Both packet fields are cached from the class of the first packet that carries them. A packet
     * of another class then reads as Integer.MIN_VALUE, because Field.get throws and the error is
     * caught.
     */
    private static Field packetFieldB;
    private static Field packetFieldB2;

    private static volatile boolean techSyncReflectionInit = false;
    private static Constructor<?> jrmCorePTechCtor;
    private static Method jrmCoreSendTo;

    private HexJrmcTechBridge() {}

    /**
     * Packet field b holds the tech slot [0..3], b2 the DBC release percent.
     * Returns true when the packet was handled as a hex tech.
     */
    public static boolean onDbcEnergyPacket(EntityPlayer player, Object packet)
    {
        // Returns false for a non-MP player, a null packet, no world, or a world with
        // field_72995_K set, telling the caller the packet was not handled.
        if (!(player instanceof EntityPlayerMP) || packet == null) return false;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        if (mp.field_70170_p == null || mp.field_70170_p.field_72995_K) return false;

        // readPacketByte yields Integer.MIN_VALUE when the field cannot be read, and the range
        // check turns that into not handled.
        int slot = readPacketByte(packet, true);
        if (slot < 0 || slot > 3) return false;

        String tech = readTechSlot(mp, slot);
        // Null means the slot holds no hex tech, so ordinary techs are left to the caller.
        String id = resolveHexTechIdForSlot(mp, slot, tech);
        if (id == null) return false;

        // A throttled repeat still returns true, so the duplicate is consumed. markBridgeFired
        // runs before the cast, so even a failed cast starts the throttle window.
        if (isBridgeThrottled(mp, id)) return true;
        markBridgeFired(mp, id);

        boolean ok;
        if (isChargeableBlackCoffinTech(id))
        {
            // Only the chargeable Black Coffin variants read b2, which goes to the held-charge
            // cast as a release percent.
            int dbcRelease = readPacketByte(packet, false);
            ok = castChargeableBlackCoffinTech(mp, id, dbcRelease);
        }
        else
        {
            ok = castHexTech(mp, id);
        }

        // A failed cast is still reported as handled, with a chat message naming the tech.
        if (!ok)
        {
            mp.func_145747_a(new ChatComponentText("§5[HexTech] §cCould not fire §f" + displayNameFor(id) + "§c."));
        }
        return true;
    }

    /**
     * Casts the custom tech directly. Supports Black Coffin and Dragon Fist.
     */
    public static boolean castHexTech(EntityPlayerMP player, String idOrName)
    {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        // Ids, aliases and full slot strings are all accepted, because normalizeTechId resolves
        // each of them.
        String id = normalizeTechId(idOrName);
        if (id == null) return false;

        // Each branch passes fixed parameters. The evolution variant reuses the third-form values
        // and adds 980, two true flags and an extra 1.0F. Plain dragon_fist and dragon_fist_blast
        // both spawn the blast mode, and success means the spawn returned non-null.
        if (ID_BLACK_COFFIN.equals(id))
        {
            return CommandBlackCoffin.triggerScriptCast(player, "normal", 36.0D, 10, 3.2F, 9.0F, 0.0F, 0, false, false);
        }
        if (ID_BLACK_COFFIN_CHANT.equals(id))
        {
            return CommandBlackCoffin.triggerScriptCast(player, "chant", 8.0D, 448, 3.2F, 9.0F, 40.0F, 0, false, false);
        }
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id))
        {
            return CommandBlackCoffin.triggerScriptCast(player, "thirdform", 8.0D, 980, 3.2F, 9.0F, 40.0F, 0, false, false);
        }
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id))
        {
            return CommandBlackCoffin.triggerScriptCast(player, "thirdform", 8.0D, 980, 3.2F, 9.0F, 40.0F, 980, true, true, 1.0F);
        }
        if (ID_DRAGON_FIST_RUSH.equals(id))
        {
            return HexDragonFistAPI.spawn(player, null, "rush", 0.0F, 1.0F, true) != null;
        }
        if (ID_DRAGON_FIST_LOOP.equals(id))
        {
            return HexDragonFistAPI.spawn(player, null, "loop", 0.0F, 1.0F, false) != null;
        }
        if (ID_DRAGON_FIST.equals(id) || ID_DRAGON_FIST_BLAST.equals(id))
        {
            return HexDragonFistAPI.spawn(player, null, "blast", 0.0F, 1.0F, true) != null;
        }
        return false;
    }

    /**
     * True for the Black Coffin variants that are cast through the held-charge path.
     */
    public static boolean isChargeableBlackCoffinTech(String idOrName)
    {
        // Unknown or null input normalizes to null, and equals on the constants then gives false.
        String id = normalizeTechId(idOrName);
        return ID_BLACK_COFFIN_CHANT.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id);
    }

    public static boolean isThirdFormBlackCoffinTech(String idOrName)
    {
        String id = normalizeTechId(idOrName);
        return ID_BLACK_COFFIN_THIRDFORM.equals(id) || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id);
    }

    public static String getHexTechIdForSlot(EntityPlayer player, int slot)
    {
        // The slot here is a zero-based index 0..3, unlike the one-based input of giveTech and
        // takeTech.
        if (player == null || slot < 0 || slot > 3) return null;
        return resolveHexTechIdForSlot(player, slot, readTechSlot(player, slot));
    }

    public static boolean isChargeableBlackCoffinSlot(EntityPlayer player, int slot)
    {
        return isChargeableBlackCoffinTech(getHexTechIdForSlot(player, slot));
    }

    public static boolean isThirdFormBlackCoffinSlot(EntityPlayer player, int slot)
    {
        return isThirdFormBlackCoffinTech(getHexTechIdForSlot(player, slot));
    }

    public static int getBlackCoffinFallbackHoldTicks(String idOrName, int dbcReleasePercent)
    {
        String id = normalizeTechId(idOrName);
        boolean third = isThirdFormBlackCoffinTech(id);
        // The percent is clamped to 0..100, and zero or less returns 0 before the 40-tick base is
        // added. Example: with a 200-tick window, 25 percent gives 40 + round(200 * 0.25) = 90,
        // and 100 percent gives 240.
        int pct = dbcReleasePercent;
        if (pct < 0) pct = 0;
        if (pct > 100) pct = 100;
        if (pct <= 0) return 0;

        // 40 ticks plus the held-charge window scaled by the release percent.
        int window = third ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
                : CommandBlackCoffin.getHeldChantChargeTicks();
        return 40 + Math.round(window * (pct / 100.0F));
    }

    /**
     * Passes the third-form flag and the hold ticks derived from the release percent to
     * CommandBlackCoffin.triggerCurrentHeldCast.
     */
    private static boolean castChargeableBlackCoffinTech(EntityPlayerMP player, String idOrName, int dbcReleasePercent)
    {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String id = normalizeTechId(idOrName);
        if (!isChargeableBlackCoffinTech(id)) return false;

        boolean third = isThirdFormBlackCoffinTech(id);
        int fallbackHoldTicks = getBlackCoffinFallbackHoldTicks(id, dbcReleasePercent);
        return CommandBlackCoffin.triggerCurrentHeldCast(player, third, fallbackHoldTicks);
    }

    /**
     * Writes the custom tech into a JRMC tech slot.
     * Slots 1..4 are taken as one-based; an out-of-range slot picks the first writable one.
     */
    public static boolean giveTech(EntityPlayer player, String idOrName, int requestedSlot)
    {
        if (player == null) return false;
        String id = normalizeTechId(idOrName);
        if (id == null) return false;

        int slot = requestedSlot;
        // Values 1..4 map to indexes 0..3, and 0 is kept as index 0, so 0 and 1 both target the
        // first slot. Any other value uses findWritableSlot, whose -1 means no slot qualifies.
        if (slot >= 1 && slot <= 4) slot = slot - 1;
        if (slot < 0 || slot > 3) slot = findWritableSlot(player);
        if (slot < 0 || slot > 3) return false;

        String data = makeTechString(id);
        if (data == null) return false;
        // When an explicit slot is given, it is overwritten whatever it held, including a non-hex
        // tech.
        writeTechSlot(player, slot, data);
        return true;
    }

    public static boolean takeTech(EntityPlayer player, int requestedSlot)
    {
        if (player == null) return false;
        int slot = requestedSlot;
        // Uses the same mapping as giveTech, but an out-of-range slot fails instead of searching.
        // Taking a tech writes an empty string, which also removes the sidecar id.
        if (slot >= 1 && slot <= 4) slot = slot - 1;
        if (slot < 0 || slot > 3) return false;
        writeTechSlot(player, slot, "");
        return true;
    }

    public static void clearHexTechs(EntityPlayer player)
    {
        if (player == null) return;
        for (int i = 0; i < 4; i++)
        {
            // Only slots resolving to a hex tech, directly or through the sidecar id, are cleared;
            // other techs stay.
            String id = resolveHexTechIdForSlot(player, i, readTechSlot(player, i));
            if (id != null) writeTechSlot(player, i, "");
        }
    }

    public static void syncAllTechSlotsToClient(EntityPlayer player)
    {
        if (!(player instanceof EntityPlayerMP)) return;
        for (int i = 0; i < 4; i++)
        {
            syncTechSlotToClient((EntityPlayerMP) player, i, readTechSlot(player, i));
        }
    }

    public static String listTechs(EntityPlayer player)
    {
        if (player == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            String raw = readTechSlot(player, i);
            // Uses the slot string only, not the sidecar. Example output: 1: Black Coffin | 2: - |
            // 3: Some Tech | 4: -, where a non-hex tech shows its text before the first semicolon.
            String id = resolveHexTechId(raw);
            if (i > 0) sb.append(" | ");
            sb.append(i + 1).append(": ");
            if (id != null) sb.append(displayNameFor(id));
            else if (raw != null && raw.trim().length() > 0) sb.append(stripName(raw));
            else sb.append("-");
        }
        return sb.toString();
    }

    public static String normalizeTechId(String raw)
    {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.length() <= 0) return null;
        // A full slot string such as Black Coffin;0;0 is first resolved by its name part. If that
        // fails, the whole string is normalized below.
        if (s.indexOf(';') >= 0)
        {
            String resolved = resolveHexTechId(s);
            if (resolved != null) return resolved;
        }
        // Lowercases with a fixed locale, turns hyphens, spaces and slashes into underscores,
        // drops apostrophes and colons, then collapses runs of underscores. Example: Black Coffin:
        // 3rd Form becomes black_coffin_3rd_form, which matches the third-form id.
        String n = s.toLowerCase(Locale.ENGLISH)
                .replace('-', '_')
                .replace(' ', '_')
                .replace("'", "")
                .replace(":", "")
                .replace("/", "_");
        while (n.indexOf("__") >= 0) n = n.replace("__", "_");

        // Each display name normalizes to one of these aliases. Stored slot strings begin with the
        // display name, so they resolve back to their id.
        if ("blackcoffin".equals(n) || "black_coffin".equals(n) || "black_coffin_normal".equals(n) || "kurohitsugi".equals(n) || "kuro_hitsugi".equals(n))
            return ID_BLACK_COFFIN;
        if ("blackcoffinchant".equals(n) || "black_coffin_chant".equals(n) || "black_coffin_incantation".equals(n) || "kurohitsugi_chant".equals(n) || "kuro_hitsugi_chant".equals(n))
            return ID_BLACK_COFFIN_CHANT;
        if ("blackcoffinthirdform".equals(n) || "black_coffin_third_form".equals(n) || "black_coffin_third".equals(n) || "black_coffin_3rd".equals(n) || "black_coffin_3rd_form".equals(n) || "kurohitsugi_third_form".equals(n))
            return ID_BLACK_COFFIN_THIRDFORM;
        if ("blackcoffinthirdformevolution".equals(n) || "black_coffin_third_form_evolution".equals(n) || "black_coffin_third_evolution".equals(n) || "black_coffin_3rd_evolution".equals(n) || "black_coffin_3rd_form_evolution".equals(n) || "black_coffin_evolution".equals(n) || "kurohitsugi_evolution".equals(n))
            return ID_BLACK_COFFIN_THIRDFORM_EVOLUTION;
        if ("dragonfist".equals(n) || "dragon_fist".equals(n))
            return ID_DRAGON_FIST;
        if ("dragonfistblast".equals(n) || "dragon_fist_blast".equals(n) || "dragon_fist_beam".equals(n))
            return ID_DRAGON_FIST_BLAST;
        if ("dragonfistrush".equals(n) || "dragon_fist_rush".equals(n) || "dragon_fist_xeno".equals(n) || "dragon_fist_xv2".equals(n))
            return ID_DRAGON_FIST_RUSH;
        if ("dragonfistloop".equals(n) || "dragon_fist_loop".equals(n) || "dragon_fist_freeze".equals(n))
            return ID_DRAGON_FIST_LOOP;
        return null;
    }

    public static String displayNameFor(String idOrName)
    {
        String id = normalizeTechId(idOrName);
        if (ID_BLACK_COFFIN.equals(id)) return DISPLAY_BLACK_COFFIN;
        if (ID_BLACK_COFFIN_CHANT.equals(id)) return DISPLAY_BLACK_COFFIN_CHANT;
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id)) return DISPLAY_BLACK_COFFIN_THIRDFORM;
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return DISPLAY_BLACK_COFFIN_THIRDFORM_EVOLUTION;
        if (ID_DRAGON_FIST_RUSH.equals(id)) return DISPLAY_DRAGON_FIST_RUSH;
        if (ID_DRAGON_FIST_LOOP.equals(id)) return DISPLAY_DRAGON_FIST_LOOP;
        if (ID_DRAGON_FIST_BLAST.equals(id)) return DISPLAY_DRAGON_FIST_BLAST;
        if (ID_DRAGON_FIST.equals(id)) return DISPLAY_DRAGON_FIST;
        // Unknown input is returned unchanged, and null becomes Hex Tech.
        return idOrName == null ? "Hex Tech" : idOrName;
    }

    public static String makeTechString(String idOrName)
    {
        String id = normalizeTechId(idOrName);
        if (id == null) return null;
        String name = displayNameFor(id);
        // The name part is the display name, which resolveHexTechId maps back to the id. The
        // remaining fields are the same fixed text for every tech.
        return name + ";0;0;1;0;60;0;0;0;0;1;1;0;0;0;0;0;0;0;0,0,0,0,0,0,0";
    }

    private static String resolveHexTechIdForSlot(EntityPlayer player, int slot, String techString)
    {
        String direct = resolveHexTechId(techString);
        // A non-empty slot string decides on its own, even when it is not a hex tech. Only an
        // empty or null slot consults the sidecar id in PlayerPersisted, and the final call
        // returns null for that case.
        if (direct != null || (techString != null && techString.trim().length() > 0)) return direct;
        try
        {
            NBTTagCompound p = getOrCreatePlayerPersisted(player);
            if (p != null && p.func_74764_b(TAG_SLOT_ID_PREFIX + (slot + 1)))
            {
                String id = normalizeTechId(p.func_74779_i(TAG_SLOT_ID_PREFIX + (slot + 1)));
                if (id != null) return id;
            }
        }
        catch (Throwable ignored) {}
        return resolveHexTechId(techString);
    }

    private static String resolveHexTechId(String techString)
    {
        if (techString == null) return null;
        String s = techString.trim();
        if (s.length() <= 0) return null;
        return normalizeTechId(stripName(s));
    }

    private static String stripName(String techString)
    {
        if (techString == null) return "";
        // Example: Dragon Fist;0;0 gives Dragon Fist, and a string with no semicolon is returned
        // whole.
        int semi = techString.indexOf(';');
        return semi >= 0 ? techString.substring(0, semi) : techString;
    }

    private static int findWritableSlot(EntityPlayer player)
    {
        for (int i = 0; i < 4; i++)
        {
            String raw = readTechSlot(player, i);
            // Empty slots and slots already holding a hex tech count as writable, so giveTech may
            // replace an existing hex tech. The result is -1 when all four hold other techs.
            if (raw == null || raw.trim().length() == 0 || resolveHexTechId(raw) != null) return i;
        }
        return -1;
    }

    private static String readTechSlot(EntityPlayer player, int slot)
    {
        if (player == null || slot < 0 || slot > 3) return "";
        String key = techKey(slot);

        // The reflected getString is preferred, and only a String result is used. Otherwise the
        // entity data key is read, and if it is empty the PlayerPersisted key is read.
        ensureReflection(player, null);
        if (jrmGetString != null)
        {
            try
            {
                Object result = jrmGetString.invoke(null, player, key);
                if (result instanceof String) return (String) result;
            }
            catch (Throwable ignored) {}
        }

        NBTTagCompound root = player.getEntityData();
        String v = readString(root, key);
        if (v.length() > 0) return v;
        return readString(getOrCreatePlayerPersisted(player), key);
    }

    private static void writeTechSlot(EntityPlayer player, int slot, String value)
    {
        if (player == null || slot < 0 || slot > 3) return;
        String key = techKey(slot);
        String safe = value == null ? "" : value;

        ensureReflection(player, null);
        if (jrmSetString != null)
        {
            // Each store is written under its own catch, so one failure does not stop the later
            // writes or the client sync.
            try { jrmSetString.invoke(null, safe, player, key); } catch (Throwable ignored) {}
        }
        try { player.getEntityData().func_74778_a(key, safe); } catch (Throwable ignored) {}
        try
        {
            NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            persisted.func_74778_a(key, safe);

            // Sidecar tag remembering which hex tech this slot holds.
            String id = resolveHexTechId(safe);
            String sidecar = TAG_SLOT_ID_PREFIX + (slot + 1);
            // An empty or non-hex value removes the sidecar, so resolveHexTechIdForSlot stops
            // falling back to it.
            if (id != null) persisted.func_74778_a(sidecar, id);
            else persisted.func_82580_o(sidecar);
        }
        catch (Throwable ignored) {}

        if (player instanceof EntityPlayerMP)
        {
            syncTechSlotToClient((EntityPlayerMP) player, slot, safe);
        }
    }

    private static void syncTechSlotToClient(EntityPlayerMP player, int slot, String value)
    {
        if (player == null || slot < 0 || slot > 3) return;
        ensureTechSyncReflection();
        if (jrmCorePTechCtor == null || jrmCoreSendTo == null) return;
        try
        {
            // The packet is built from the zero-based slot as a byte and the slot string.
            Object packet = jrmCorePTechCtor.newInstance((byte) slot, value == null ? "" : value);
            jrmCoreSendTo.invoke(null, packet, player);
        }
        catch (Throwable ignored)
        {
            // Server values are already saved. Client refresh is only a display-sync assist.
        }
    }

    private static void ensureTechSyncReflection()
    {
        // Double-checked lazy lookup. On any failure both members are nulled and the flag is still
        // set, so client sync becomes a no-op for the rest of the run.
        if (techSyncReflectionInit) return;
        synchronized (HexJrmcTechBridge.class)
        {
            if (techSyncReflectionInit) return;
            try
            {
                Class<?> packetClass = Class.forName("JinRyuu.JRMCore.p.JRMCorePTech");
                Class<?> messageClass = Class.forName("cpw.mods.fml.common.network.simpleimpl.IMessage");
                Class<?> dispatcherClass = Class.forName("JinRyuu.JRMCore.p.PD");
                jrmCorePTechCtor = packetClass.getConstructor(byte.class, String.class);
                jrmCoreSendTo = dispatcherClass.getMethod("sendTo", messageClass, EntityPlayerMP.class);
            }
            catch (Throwable ignored)
            {
                jrmCorePTechCtor = null;
                jrmCoreSendTo = null;
            }
            techSyncReflectionInit = true;
        }
    }

    private static String techKey(int slot)
    {
        // Indexes 0..3 map to keys jrmcTech1..jrmcTech4.
        return "jrmcTech" + (slot + 1);
    }

    private static String readString(NBTTagCompound tag, String key)
    {
        if (tag == null || key == null || !tag.func_74764_b(key)) return "";
        try { return tag.func_74779_i(key); } catch (Throwable ignored) { return ""; }
    }

    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer p)
    {
        NBTTagCompound root = p.getEntityData();
        // Type 10 is the NBT compound type, so a missing or differently typed entry is replaced
        // with a fresh compound.
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    private static boolean isBridgeThrottled(EntityPlayerMP player, String id)
    {
        NBTTagCompound data = getOrCreatePlayerPersisted(player);
        long now = now(player.field_70170_p);
        long last = data.func_74764_b(TAG_LAST_BRIDGE_TICK) ? data.func_74763_f(TAG_LAST_BRIDGE_TICK) : Long.MIN_VALUE;
        String lastId = data.func_74764_b(TAG_LAST_BRIDGE_ID) ? data.func_74779_i(TAG_LAST_BRIDGE_ID) : "";
        // Throttling applies only to the same id within 0..5 ticks of the last fire, and a
        // negative difference is never throttled. Example: with the last fire at tick 100, a
        // repeat at 105 is throttled and one at 106 is not.
        return id != null && id.equals(lastId) && last != Long.MIN_VALUE && (now - last) >= 0L && (now - last) < INPUT_THROTTLE_TICKS;
    }

    private static void markBridgeFired(EntityPlayerMP player, String id)
    {
        NBTTagCompound data = getOrCreatePlayerPersisted(player);
        data.func_74772_a(TAG_LAST_BRIDGE_TICK, now(player.field_70170_p));
        data.func_74778_a(TAG_LAST_BRIDGE_ID, id == null ? "" : id);
    }

    private static long now(World world)
    {
        // A null world reads as tick 0.
        return world == null ? 0L : world.func_82737_E();
    }

    private static int readPacketByte(Object packet, boolean first)
    {
        if (packet == null) return Integer.MIN_VALUE;
        ensureReflection(null, packet);
        Field f = first ? packetFieldB : packetFieldB2;
        if (f == null) return Integer.MIN_VALUE;
        // A null or non-Byte field value lands in the catch and reads as Integer.MIN_VALUE.
        try { return ((Byte) f.get(packet)).intValue(); } catch (Throwable ignored) { return Integer.MIN_VALUE; }
    }

    private static void ensureReflection(EntityPlayer player, Object packet)
    {
        // The method lookup runs only once, while packet fields are retried under the lock on
        // every call with a packet until both are found.
        if (!reflectionInit)
        {
            synchronized (HexJrmcTechBridge.class)
            {
                if (!reflectionInit)
                {
                    try
                    {
                        Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                        try { jrmGetString = h.getMethod("getString", EntityPlayer.class, String.class); } catch (Throwable ignored) {}
                        try { jrmSetString = h.getMethod("setString", String.class, EntityPlayer.class, String.class); } catch (Throwable ignored) {}
                    }
                    catch (Throwable ignored) {}
                    reflectionInit = true;
                }
            }
        }
        if (packet != null && (packetFieldB == null || packetFieldB2 == null))
        {
            synchronized (HexJrmcTechBridge.class)
            {
                try
                {
                    if (packetFieldB == null)
                    {
                        // getDeclaredField sees only fields declared on the packet's own class,
                        // and setAccessible lets them be read if they are not public.
                        Field f = packet.getClass().getDeclaredField("b");
                        f.setAccessible(true);
                        packetFieldB = f;
                    }
                } catch (Throwable ignored) {}
                try
                {
                    if (packetFieldB2 == null)
                    {
                        Field f = packet.getClass().getDeclaredField("b2");
                        f.setAccessible(true);
                        packetFieldB2 = f;
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    public static void msg(ICommandSender sender, String text)
    {
        // A null sender is ignored.
        if (sender != null) sender.func_145747_a(new ChatComponentText(text));
    }
}
