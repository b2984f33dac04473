/*
 * Reads and writes per-player skill levels as single bytes through HexBlackCoffinAPI's hit-skill
 * byte accessors, masking each with 0xFF so levels read 0 to 255. A Dragon Fist method is turned
 * into a byte by HexDragonFistAPI.methodToAttack and then into a key. A grapple part is matched to
 * a key by name, and an unknown part gives level 0 without touching storage. The require gates
 * pass when the level is above 0 and can otherwise message the player with the key to set.
 */
package com.example.examplemod.api;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Per-player Dragon Fist and Grapple skill levels, kept beside Black Coffin in PlayerPersisted.HexSkills
 * (one unsigned byte per skill; 0 = not learnt), and the gates that refuse a skill that is not learnt.
 */
public final class HexSkillNBT {

    /**
     * Key names under which each level byte is stored, also shown to players by the require gates.
     */
    private static final String KEY_DRAGON_FIST = "DragonFist";
    private static final String KEY_DRAGON_FIST_RUSH = "DragonFistRush";
    private static final String KEY_DRAGON_FIST_LOOP = "DragonFistLoop";
    private static final String KEY_DRAGON_FIST_BLAST = "DragonFistBlast";
    private static final String KEY_GRAPPLE_HOLD = "GrappleHold";
    private static final String KEY_GRAPPLE_THROW = "GrappleThrow";
    private static final String KEY_GRAPPLE_SLAM = "GrappleSlam";

    private HexSkillNBT() {}

    // ===== Dragon Fist (method: normal / rush / loop / blast, as HexDragonFistAPI.methodToAttack reads it) =====

    public static int getDragonFistLevel(EntityPlayer player, String method) {
        // Any method byte other than 1, 2 or 3 falls back to the base Dragon Fist key.
        return getLevel(player, dragonFistKey(HexDragonFistAPI.methodToAttack(method)));
    }

    public static int setDragonFistLevel(EntityPlayer player, String method, int level) {
        return setLevel(player, dragonFistKey(HexDragonFistAPI.methodToAttack(method)), level);
    }

    public static boolean requireDragonFist(EntityPlayer player, byte method, boolean notify) {
        return require(player, dragonFistKey(method), dragonFistName(method), notify);
    }

    // ===== Grapple (part: hold / throw / slam) =====

    public static int getGrappleLevel(EntityPlayer player, String part) {
        // An unrecognised part has no key and reads as 0 without a lookup.
        String key = grappleKey(part);
        return key == null ? 0 : getLevel(player, key);
    }

    public static int setGrappleLevel(EntityPlayer player, String part, int level) {
        String key = grappleKey(part);
        // An unrecognised part writes nothing and returns 0.
        return key == null ? 0 : setLevel(player, key, level);
    }

    public static boolean requireGrappleHold(EntityPlayer player, boolean notify) {
        return require(player, KEY_GRAPPLE_HOLD, "Grapple Hold", notify);
    }

    public static boolean requireGrappleThrow(EntityPlayer player, boolean notify) {
        return require(player, KEY_GRAPPLE_THROW, "Grapple Throw", notify);
    }

    public static boolean requireGrappleSlam(EntityPlayer player, boolean notify) {
        return require(player, KEY_GRAPPLE_SLAM, "Grapple Slam", notify);
    }

    // ===== Internals =====

    private static int getLevel(EntityPlayer player, String key) {
        // The mask turns a stored signed byte into 0 to 255, so a stored -1 reads as 255.
        return player == null ? 0 : HexBlackCoffinAPI.getHitSkillByte(player, key) & 0xFF;
    }

    private static int setLevel(EntityPlayer player, String key, int level) {
        // Returns whatever byte setHitSkillByte reports, read through the same 0 to 255 mask.
        return player == null ? 0 : HexBlackCoffinAPI.setHitSkillByte(player, key, level) & 0xFF;
    }

    private static boolean require(EntityPlayer player, String key, String name, boolean notify) {
        if (player == null) return false;
        // Any level from 1 upward passes, so these gates do not distinguish between learnt levels.
        if (getLevel(player, key) > 0) return true;
        if (notify) {
            try {
                // Two chat lines name the skill and the key to raise. A failure to send is
                // swallowed so the gate still returns false.
                player.func_145747_a(new ChatComponentText("§8[Skills] §c" + name + " is not learnt§7."));
                player.func_145747_a(new ChatComponentText("§7Set §bPlayerPersisted§7.§bHexSkills§7.§d" + key + " §7to §61§7 or higher."));
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Method bytes 1, 2 and 3 map to Rush, Loop and Blast; any other value uses the base key.
     */
    private static String dragonFistKey(byte method) {
        if (method == 1) return KEY_DRAGON_FIST_RUSH;
        if (method == 2) return KEY_DRAGON_FIST_LOOP;
        if (method == 3) return KEY_DRAGON_FIST_BLAST;
        return KEY_DRAGON_FIST;
    }

    private static String dragonFistName(byte method) {
        if (method == 1) return "Dragon Fist Rush";
        if (method == 2) return "Dragon Fist Loop";
        if (method == 3) return "Dragon Fist Blast";
        return "Dragon Fist";
    }

    private static String grappleKey(String part) {
        // Trimmed and lowercased before matching, so " Grab " selects the hold key; null becomes
        // an empty string that matches nothing.
        String p = part == null ? "" : part.trim().toLowerCase();
        if ("hold".equals(p) || "grab".equals(p) || "grapple".equals(p) || "grapplehold".equals(p)) return KEY_GRAPPLE_HOLD;
        if ("throw".equals(p) || "release".equals(p) || "grapplethrow".equals(p)) return KEY_GRAPPLE_THROW;
        if ("slam".equals(p) || "smash".equals(p) || "grappleslam".equals(p)) return KEY_GRAPPLE_SLAM;
        return null;
    }
}
