/*
 * Runs the Black Coffin area attack on the server, started by the /blackcoffin command, by
 * hold-and-release keybind packets and by scripted calls, all of which pass through queueCast.
 * queueCast checks the player's unlocks, the shared cooldown stored in the player's persisted NBT,
 * and Ki read through JRMCoreH reflection or entity NBT. It then spends Ki, starts the cooldown
 * and stores one CastJob per player in the static JOBS list. A TickHandler, registered once on the
 * FML bus, advances those jobs at the end of each server tick: it posts incantation lines, locks a
 * target, broadcasts effect packets, keeps entities inside the box and deals damage once at the
 * burst. Held charges live in HELD_JOBS, refreshed by client hold packets and dropped by the same
 * ticker once refreshes stop.
 */
package com.example.examplemod.command;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinChargeFX;
import com.example.examplemod.network.PacketBlackCoffinCooldownSync;
import com.example.examplemod.network.PacketBlackCoffinFX;
import com.example.examplemod.server.HexCooldownReductionHelper;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexDBCProcDamageProvider;
import com.example.examplemod.server.HexSkillDamageSource;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * The constructor registers the tick handler, so creating this command also starts the job
 * processing that every other entry point depends on.
 */
public class CommandBlackCoffin extends CommandBase {
    /**
     * One shared applier deals both the burst damage in damageInside and the follow-up 1-point hit
     * after a body chip empties a player's body value.
     */
    private static final HexDBCBridgeDamageApplier DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Active casts. queueCast removes any earlier entry with the same player UUID before adding,
     * so each player has at most one entry. Every access synchronizes on the list itself,
     * including the tick handler's iteration.
     */
    private static final ArrayList<CastJob> JOBS = new ArrayList<CastJob>();
    /**
     * Held keybind charges. They are looked up by UUID and dimension but removed by UUID alone.
     * Access is synchronized on the list, as with JOBS.
     */
    private static final ArrayList<HeldCastJob> HELD_JOBS = new ArrayList<HeldCastJob>();
    /**
     * Set by ensureTicker so the FML bus receives only one TickHandler however many times the
     * command or the static entry points run.
     */
    private static boolean TICKER_REGISTERED = false;

    /**
     * Counts server ticks between Black Coffin level pushes; tickBlackCoffinLevelSync resets it at
     * 5.
     */
    private static int BLACK_COFFIN_LEVEL_SYNC_COUNTER = 0;
    /**
     * Counts server ticks between cooldown resyncs; the tick handler resets it at 20, giving one
     * resync per second.
     */
    private static int BLACK_COFFIN_COOLDOWN_SYNC_COUNTER = 0;

    // Slow / cinematic build
    private static final int DEFAULT_FORM_TICKS = 20;
    /**
     * Used for the "slow" mode and for any non-normal mode that is not chant or third form. From
     * lock to burst takes 20 + 20 + 6 = 46 ticks, and the job ends 10 + 2 ticks later, at 58.
     */
    private static final int DEFAULT_SEAL_TICKS = 20;
    private static final int DEFAULT_BURST_TICKS = 10;
    private static final int DEFAULT_POST_SEAL_TICKS = 6;

    // Normal Black Coffin build
    private static final int NORMAL_FORM_TICKS = 11;
    /**
     * Normal timing: lock to burst takes 11 + 8 + 3 = 22 ticks, and the job ends at 22 + 8 + 2 =
     * 32 ticks.
     */
    private static final int NORMAL_SEAL_TICKS = 8;
    private static final int NORMAL_BURST_TICKS = 8;
    private static final int NORMAL_POST_SEAL_TICKS = 3;

    // Chant version: longer opening ritual, longer close lock, longer lingering seal, slightly slower burst.
    private static final int CHANT_FORM_TICKS = 87;
    /**
     * Chant coffin: lock to burst takes 87 + 180 + 45 = 312 ticks, and the job ends at 312 + 20 +
     * 2 = 334 ticks after the lock.
     */
    private static final int CHANT_SEAL_TICKS = 180;
    private static final int CHANT_BURST_TICKS = 20;
    private static final int CHANT_POST_SEAL_TICKS = 45;
    /**
     * Below the chant minimum of 58 + 11*58 + 43 + 34 + 16 = 789 ticks, so queueCast raises a
     * 448-tick request to 789.
     */
    private static final int DEFAULT_CHANT_CAST_TICKS = 448;
    /**
     * Chant timeline from cast start: first line at 58, the eleventh at 638, the trigger line once
     * 58 + 43 ticks have passed after that (739), launch 34 later (773), and the coffin at
     * castEndTick 789.
     */
    private static final int CHANT_WARMUP_TICKS = 58;
    private static final int CHANT_LINE_INTERVAL = 58;
    private static final int CHANT_PRE_TRIGGER_TICKS = 43;
    private static final int CHANT_FINAL_LEAD_TICKS = 34;
    /**
     * Applied in applyCasterDamageScaling only when the damage is the default or was replaced by
     * the stat-scaled value, so an explicit damage argument is not multiplied.
     */
    private static final float CHANT_DAMAGE_MULT = 1.30F;

    /**
     * Also used as the aim length for held chant charges; command input for chant is clamped to
     * 4..18.
     */
    private static final double DEFAULT_CHANT_RANGE = 8.0D;

    // Alternate third-form incantation with its own rhythm.
    private static final int THIRDFORM_FORM_TICKS = 105;
    /**
     * Third-form coffin: lock to burst takes 105 + 217 + 60 = 382 ticks, and the job ends at 382 +
     * 24 + 2 = 408.
     */
    private static final int THIRDFORM_SEAL_TICKS = 217;
    private static final int THIRDFORM_BURST_TICKS = 24;
    private static final int THIRDFORM_POST_SEAL_TICKS = 60;
    /**
     * Below the third-form minimum of 90 + 10*86 + 66 + 52 + 16 = 1084 ticks, so queueCast raises
     * a 980-tick request to 1084.
     */
    private static final int DEFAULT_THIRDFORM_CAST_TICKS = 980;
    /**
     * Third-form timeline: first line at 90, the tenth at 864, the trigger once 86 + 66 ticks have
     * passed after that (1016), launch at 1068, and the coffin at 1084.
     */
    private static final int THIRDFORM_WARMUP_TICKS = 90;
    private static final int THIRDFORM_LINE_INTERVAL = 86;
    private static final int THIRDFORM_PRE_TRIGGER_TICKS = 66;
    private static final int THIRDFORM_FINAL_LEAD_TICKS = 52;
    /**
     * Same rule as CHANT_DAMAGE_MULT: it multiplies only default or stat-scaled damage.
     */
    private static final float THIRDFORM_DAMAGE_MULT = 1.55F;
    private static final double DEFAULT_THIRDFORM_RANGE = 8.0D;

    /**
     * The number of entries sets the chant length: each added line lengthens every chant, and the
     * held charge window, by CHANT_LINE_INTERVAL ticks.
     */
    private static final String[] CHANT_LINES = new String[]{
            "The oozing crest of corruption.",
            "The arrogant vessel of madness.",
            "Deny the seething urge.",
            "Let things stun and flicker.",
            "Disrupt the sleep.",
            "The crawling princess of iron.",
            "The eternally self-destructing doll of mud.",
            "Unite.",
            "Repulse.",
            "Fill the earth.",
            "Know your own powerlessness."
    };

    /**
     * Ten lines; each line adds THIRDFORM_LINE_INTERVAL (86) ticks to the minimum third-form cast
     * and to the held charge window.
     */
    private static final String[] THIRDFORM_LINES = new String[]{
            "The crest of turmoil swells.",
            "The vessel of madness grows insolent.",
            "They boil, they deny.",
            "They become numb, they blink.",
            "They impede slumber.",
            "The princess of iron crawls.",
            "The mud doll ceaselessly destroys itself.",
            "Unite! Revolt!",
            "Be filled with earth.",
            "Know your own impotence!"
    };

    /**
     * Prepended to status messages: casting notices, cooldown, Ki and the usage header.
     */
    private static final String HEX_PREFIX =
            "§r<shadow><grad #2a072f #6d1cff #c86dff #6d1cff #2a072f scroll=0.18 styles=l>[Black Coffin]</grad></shadow>§r ";
    private static final String HEX_CHANT_PREFIX =
            "§r<shadow><glow #220028 fill=nested amp=0.12 speed=0.46><grad #1a001f #5b0fff #9f2fff #f48dff #ffffff scroll=0.14 styles=lo>[Black Coffin: Chant]</grad></glow></shadow>§r ";
    private static final String HEX_THIRDFORM_PREFIX =
            "§r<shadow><glow #120018 fill=nested amp=0.16 speed=0.58><grad #160012 #5d0cff #b339ff #ff8cf6 #fff0ff scroll=0.14 styles=lo>[Black Coffin: 3rd Form]</grad></glow></shadow>§r ";
    /**
     * chantStyled wraps each incantation line between this opening and the matching close string,
     * so the two must be kept as a pair.
     */
    private static final String HEX_CHANT_OPEN =
            "§r<shadow><glow #220028 fill=nested amp=0.12 speed=0.46><grad #100012 #5b0fff #9f2fff #f48dff #ffffff scroll=0.12 styles=lo>\"";
    private static final String HEX_CHANT_CLOSE =
            "\"</grad></glow></shadow>§r";
    private static final String HEX_THIRDFORM_OPEN =
            "§r<shadow><glow #16001f fill=nested amp=0.16 speed=0.58><grad #0f0014 #4600d8 #8a18ff #ff73ef #ffffff scroll=0.12 styles=lo>\"";
    private static final String HEX_THIRDFORM_CLOSE =
            "\"</grad></glow></shadow>§r";
    /**
     * Sent once per chant, when the pre-trigger wait after the last line ends, or at once on a
     * held immediate release.
     */
    private static final String HEX_CHANT_TRIGGER =
            "§r<shadow><glow #1b001f fill=nested amp=0.16 speed=0.55><pulse amp=0.20 speed=0.68><grad #160014 #4e00ff #912dff #de6dff #fff0ff scroll=0.18 styles=lo>Hadou #90: Kurohitsugi!</grad></pulse></glow></shadow>§r";
    private static final String HEX_THIRDFORM_TRIGGER =
            "§r<shadow><glow #120018 fill=nested amp=0.18 speed=0.62><pulse amp=0.24 speed=0.62><grad #120010 #4300ff #8f22ff #ff6ff2 #ffffff scroll=0.18 styles=lo>Hadou #90: Kurohitsugi!</grad></pulse></glow></shadow>§r";

    /**
     * Default for normal and slow casts; command input for those modes is clamped to 4..48.
     */
    private static final double DEFAULT_RANGE = 30.0D;
    /**
     * Default for normal mode only; slow mode, and a bare command with no mode token, default to
     * 18 cast ticks instead.
     */
    private static final int DEFAULT_CAST_TICKS = 10;
    /**
     * Half the box width along X; queueCast derives halfDepth as max(1.05, 0.92 * halfWidth),
     * which is 2.944 for this default.
     */
    private static final float DEFAULT_HALF_WIDTH = 3.2F;
    private static final float DEFAULT_HEIGHT = 9.0F;
    private static final float DEFAULT_DAMAGE = 40.0F;
    /**
     * getCoffinBox uses max(pad, 0.35) horizontally and max(pad, 0.25) vertically, so with these
     * values entities up to 1.2 blocks outside the walls and 0.8 above or below are contained and
     * damaged.
     */
    private static final float DEFAULT_HIT_PAD_XZ = 1.2F;
    private static final float DEFAULT_HIT_PAD_Y = 0.8F;

    // If the caster is this close to the target when the coffin locks, use one shared box for the caster and target
    // for normal, chant, and third-form Black Coffin casts.
    private static final double SHARED_BOX_MAX_DISTANCE = 7.25D;
    /**
     * Incantation chat goes to every player within 24 blocks of the caster, plus those within 14
     * blocks of the aim point when that point is a finite coordinate.
     */
    private static final double INCANTATION_CHAT_CASTER_RANGE = 24.0D;
    private static final double INCANTATION_CHAT_TARGET_RANGE = 14.0D;

    /**
     * Holds shorter than 40 ticks cancel. From 40 to 79 ticks a release fires a normal cast. From
     * 80 ticks a player with chant unlocked gets a chant or third-form release and the server-side
     * held incantation.
     */
    public static final int HOLD_NORMAL_THRESHOLD = 40;
    public static final int HOLD_CHANT_THRESHOLD = 80;
    /**
     * Lowest damage fraction for a held release at zero progress: chant scales from 35% to 100% of
     * damage, third form from 50% to 100%.
     */
    private static final float CHANT_RELEASE_MIN_FACTOR = 0.35F;
    private static final float THIRDFORM_RELEASE_MIN_FACTOR = 0.50F;

    private static final float DBC_DAMAGE_BASE_ADD = 60.0F;
    private static final float DBC_DAMAGE_CON_WIL_LINEAR = 0.0015F;
    private static final float DBC_DAMAGE_CON_WIL_SQRT = 0.85F;

    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Stored as a long absolute tick on the overworld clock from getGlobalServerTick, shared by
     * all modes, so any cast blocks every mode until it expires.
     */
    private static final String TAG_BC_COOLDOWN_END = "HexBlackCoffinCooldownEnd";
    private static final int BLACK_COFFIN_NORMAL_COOLDOWN_TICKS = 160;   // 8s
    private static final int BLACK_COFFIN_CHANT_COOLDOWN_TICKS = 360;    // 18s
    private static final int BLACK_COFFIN_THIRDFORM_COOLDOWN_TICKS = 600;// 30s
    /**
     * Ki cost is max(minimum, round(maxKi * percent)) before the external reduction. With 50000
     * max Ki a normal cast costs max(200, 1250) = 1250; with 4000 max Ki it costs the 200 minimum.
     */
    private static final float BLACK_COFFIN_NORMAL_KI_COST_PCT = 0.025F;
    private static final float BLACK_COFFIN_CHANT_KI_COST_PCT = 0.06F;
    private static final float BLACK_COFFIN_THIRDFORM_KI_COST_PCT = 0.10F;
    private static final int BLACK_COFFIN_NORMAL_KI_COST_MIN = 200;
    private static final int BLACK_COFFIN_CHANT_KI_COST_MIN = 900;
    private static final int BLACK_COFFIN_THIRDFORM_KI_COST_MIN = 2200;

    /**
     * Tried in order; the first key that yields a usable value wins, both through JRMCoreH and in
     * NBT.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[]{"jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"};
    private static final String[] DBC_KI_MAX_KEYS = new String[]{"jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"};

    /**
     * Lookup cache: once the lookup has run, a missing class or method stays null and is not
     * searched for again.
     */
    private static boolean JRM_KI_LOOKUP_DONE = false;
    private static Method JRM_GET_INT = null;
    private static Method JRM_SET_INT = null;

    // Looks up JRMCoreH's static getInt/setInt by reflection. If JRMCore is absent or the names differ,
    // callers fall back to the entity NBT.
    private static void ensureJrmKiMethods() {
        // The flag is set before the search so a thrown lookup is not retried on every Ki read.
        if (JRM_KI_LOOKUP_DONE) return;
        JRM_KI_LOOKUP_DONE = true;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] ms = c.getMethods();
            for (int i = 0; i < ms.length; i++) {
                Method m = ms[i];
                // Only static methods qualify because they are invoked with a null receiver.
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                Class<?>[] pt = m.getParameterTypes();
                // Accepts getInt with either (player, String) or (String, player) parameter order;
                // the call sites check pt[0] to pick the matching argument order.
                if (JRM_GET_INT == null && "getInt".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && (pt[1] == String.class);
                    boolean ep1 = (pt[0] == String.class) && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) JRM_GET_INT = m;
                }
                if (JRM_SET_INT == null && "setInt".equals(name) && pt.length == 3) {
                    // setInt must end in an int or Integer parameter, with the player and key in
                    // either order in front of it.
                    boolean lastIsInt = (pt[2] == Integer.TYPE) || (pt[2] == Integer.class);
                    boolean ep0 = lastIsInt && EntityPlayer.class.isAssignableFrom(pt[0]) && (pt[1] == String.class);
                    boolean ep1 = lastIsInt && (pt[0] == String.class) && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) JRM_SET_INT = m;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the player or key is null, the method is absent, the call
     * throws or the result is not an Integer. Callers treat that value as "no reading".
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (JRM_GET_INT == null) return Integer.MIN_VALUE;
        try {
            Class<?>[] pt = JRM_GET_INT.getParameterTypes();
            Object r;
            // Argument order follows the first parameter type found at lookup, matching whichever
            // signature was accepted.
            if (EntityPlayer.class.isAssignableFrom(pt[0])) r = JRM_GET_INT.invoke(null, p, key);
            else r = JRM_GET_INT.invoke(null, key, p);
            if (!(r instanceof Integer)) return Integer.MIN_VALUE;
            return (Integer) r;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * True only when a setInt method exists and the reflective call did not throw.
     */
    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int val) {
        if (p == null || key == null) return false;
        ensureJrmKiMethods();
        if (JRM_SET_INT == null) return false;
        try {
            Class<?>[] pt = JRM_SET_INT.getParameterTypes();
            if (EntityPlayer.class.isAssignableFrom(pt[0])) JRM_SET_INT.invoke(null, p, key, val);
            else JRM_SET_INT.invoke(null, key, p, val);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Creates an empty compound under "PlayerPersisted" when none of tag type 10 (compound) is
     * present, so even a read of Ki or cooldown can add this compound to the player's data.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer p) {
        if (p == null) return null;
        NBTTagCompound root = p.getEntityData();
        if (root == null) return null;
        if (!root.func_150297_b("PlayerPersisted", 10)) {
            root.func_74782_a("PlayerPersisted", new NBTTagCompound());
        }
        return root.func_74775_l("PlayerPersisted");
    }

    /**
     * Returns the integer of the first listed key present in the compound, skipping null or
     * missing keys and any read that throws; returns the fallback if none qualifies.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null || !nbt.func_74764_b(key)) continue;
            try {
                return nbt.func_74762_e(key);
            } catch (Throwable ignored) {
            }
        }
        return fallback;
    }

    /**
     * Source order is JRMCoreH per key (accepting 0 or more, so the MIN_VALUE sentinel is
     * rejected), then the entity's root NBT, then the persisted compound. -1 means no source had a
     * value, which consumeKiForMode treats as "skip the Ki check".
     */
    private static int getKiCurSafe(EntityPlayer p) {
        if (p == null) return -1;
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (v >= 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;
        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, -1);
    }

    /**
     * Like getKiCurSafe but a value must be positive to stop the search early, so a stored max of
     * 0 falls through to the next source. The last source returns whatever it finds, or -1.
     */
    private static int getKiMaxSafe(EntityPlayer p) {
        if (p == null) return -1;
        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            int v = jrmGetIntSafe(p, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }
        NBTTagCompound root = p.getEntityData();
        int v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;
        return readFirstInt(getOrCreatePlayerPersisted(p), DBC_KI_MAX_KEYS, -1);
    }

    /**
     * Writes to the first key already present, or to keys[0] if none is, so an empty compound
     * gains the first key name. Write errors are caught here.
     */
    private static void writeFirstPresentInt(NBTTagCompound nbt, String[] keys, int value) {
        if (nbt == null || keys == null || keys.length <= 0) return;
        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                chosen = key;
                break;
            }
        }
        try {
            nbt.func_74768_a(chosen, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Negative targets are clamped to 0. The JRMCoreH key is the first whose read did not return
     * the sentinel, defaulting to the first key, and the value is also written to the root NBT and
     * the persisted compound so the stores agree.
     */
    private static boolean setKiCurSafe(EntityPlayer p, int value) {
        if (p == null) return false;
        if (value < 0) value = 0;
        String chosenKey = DBC_KI_CUR_KEYS[0];
        for (int i = 0; i < DBC_KI_CUR_KEYS.length; i++) {
            int probe = jrmGetIntSafe(p, DBC_KI_CUR_KEYS[i]);
            if (probe != Integer.MIN_VALUE) {
                chosenKey = DBC_KI_CUR_KEYS[i];
                break;
            }
        }

        // ok covers the reflective write; wroteAny covers the NBT writes, which catch their own
        // failures. Either one makes the result true.
        boolean ok = jrmSetIntSafe(p, chosenKey, value);
        boolean wroteAny = false;
        try {
            writeFirstPresentInt(p.getEntityData(), DBC_KI_CUR_KEYS, value);
            wroteAny = true;
        } catch (Throwable ignored) {
        }
        try {
            writeFirstPresentInt(getOrCreatePlayerPersisted(p), DBC_KI_CUR_KEYS, value);
            wroteAny = true;
        } catch (Throwable ignored) {
        }
        return ok || wroteAny;
    }

    /**
     * Uses the overworld's total time so cooldown ends compare the same after the player changes
     * dimension. Falls back to the given world's time, then 0 if there is no world.
     */
    private static long getGlobalServerTick(WorldServer fallback) {
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv != null) {
                WorldServer overworld = srv.func_71218_a(0);
                if (overworld != null) {
                    return overworld.func_82737_E();
                }
            }
        } catch (Throwable ignored) {
        }
        return fallback != null ? fallback.func_82737_E() : 0L;
    }

    /**
     * Any mode other than "thirdform" or "chant", including "slow", gets the 160-tick normal
     * cooldown.
     */
    private static int getBaseCooldownTicksForMode(String mode) {
        if ("thirdform".equals(mode)) return BLACK_COFFIN_THIRDFORM_COOLDOWN_TICKS;
        if ("chant".equals(mode)) return BLACK_COFFIN_CHANT_COOLDOWN_TICKS;
        return BLACK_COFFIN_NORMAL_COOLDOWN_TICKS;
    }

    /**
     * The base length goes through HexCooldownReductionHelper, so the stored end and the synced
     * maximum both use the reduced length.
     */
    private static int getCooldownTicksForMode(EntityPlayer p, String mode) {
        return HexCooldownReductionHelper.applyCooldownReduction(p, getBaseCooldownTicksForMode(mode));
    }

    private static int getCooldownTicksForMode(String mode) {
        return getBaseCooldownTicksForMode(mode);
    }

    /**
     * Worked case: chant with 20000 max Ki gives round(20000 * 0.06) = 1200, above the 900
     * minimum, so 1200 goes into the DBC skill reduction. An unreadable max Ki leaves the minimum
     * as the base.
     */
    private static int getKiCostForMode(EntityPlayer p, String mode) {
        float pct = BLACK_COFFIN_NORMAL_KI_COST_PCT;
        int minCost = BLACK_COFFIN_NORMAL_KI_COST_MIN;
        if ("chant".equals(mode)) {
            pct = BLACK_COFFIN_CHANT_KI_COST_PCT;
            minCost = BLACK_COFFIN_CHANT_KI_COST_MIN;
        } else if ("thirdform".equals(mode)) {
            pct = BLACK_COFFIN_THIRDFORM_KI_COST_PCT;
            minCost = BLACK_COFFIN_THIRDFORM_KI_COST_MIN;
        }

        int maxKi = getKiMaxSafe(p);
        int baseCost = minCost;
        if (maxKi > 0) {
            int scaled = Math.round(maxKi * pct);
            if (scaled > baseCost) baseCost = scaled;
        }
        return HexDBCPlayerEnergy.applyDbcSkillKiReduction(p, baseCost);
    }

    /**
     * 0 when the tag is absent or unreadable, which never exceeds a current tick, so such players
     * are never on cooldown.
     */
    private static long getBlackCoffinCooldownEnd(EntityPlayer p) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        if (persisted == null) return 0L;
        if (!persisted.func_74764_b(TAG_BC_COOLDOWN_END)) return 0L;
        try {
            return persisted.func_74763_f(TAG_BC_COOLDOWN_END);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static boolean isBlackCoffinOnCooldown(EntityPlayer p, long now) {
        return getBlackCoffinCooldownEnd(p) > now;
    }

    /**
     * Worked case: a chant started at overworld tick 12000 with no reduction stores 12360. The
     * client is told right away when the player is a server player.
     */
    private static void startBlackCoffinCooldown(EntityPlayer p, String mode, long now) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(p);
        if (persisted == null) return;
        persisted.func_74772_a(TAG_BC_COOLDOWN_END, now + getCooldownTicksForMode(p, mode));
        if (p instanceof EntityPlayerMP) {
            syncBlackCoffinCooldownToClient((EntityPlayerMP) p, mode, now);
        }
    }

    // Sends the remaining cooldown and the full cooldown length for the mode to the client.
    private static void syncBlackCoffinCooldownToClient(EntityPlayerMP p, String mode, long now) {
        // The remaining ticks are clamped at 0 and capped to int range before packing; max is the
        // reduced full length for the given mode, so the client can show a fraction.
        if (p == null || HexFracNet.CHANNEL == null) return;
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        int max = getCooldownTicksForMode(p, mode);
        if (left > Integer.MAX_VALUE) left = Integer.MAX_VALUE;
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinCooldownSync(mode, (int)left, max), p);
    }

    // Guesses which mode owns the remaining cooldown from how much of it is left.
    private static String getBlackCoffinCooldownMode(EntityPlayer p, long now) {
        // Compares the remaining ticks against the unreduced base lengths: 400 left reports
        // "thirdform", 200 reports "chant", 100 reports "normal", and 0 left returns null.
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        if (left <= 0L) return null;
        if (left > BLACK_COFFIN_CHANT_COOLDOWN_TICKS) return "thirdform";
        if (left > BLACK_COFFIN_NORMAL_COOLDOWN_TICKS) return "chant";
        return "normal";
    }

    /**
     * Rounds up to whole seconds, so 41 remaining ticks show as 3s and 1 tick shows as 1s.
     */
    private static void sendCooldownMessage(EntityPlayerMP p, long now) {
        if (p == null) return;
        long end = getBlackCoffinCooldownEnd(p);
        long left = Math.max(0L, end - now);
        int seconds = (int)Math.ceil(left / 20.0D);
        p.func_145747_a(new ChatComponentText(HEX_PREFIX + "§cOn cooldown§7 for §f" + seconds + "s§7."));
    }

    private static void sendKiMessage(EntityPlayerMP p, String mode, int currentKi, int cost) {
        if (p == null) return;
        String niceMode = "normal";
        if ("chant".equals(mode)) niceMode = "chant";
        else if ("thirdform".equals(mode)) niceMode = "3rd form";
        p.func_145747_a(new ChatComponentText(HEX_PREFIX + "§cNot enough Ki§7 for §f" + niceMode + "§7. Need §f" + cost + "§7, have §f" + Math.max(0, currentKi) + "§7."));
    }

    /**
     * Returns false with a chat message when Ki is known and too low. Returns true without
     * spending when Ki cannot be read. Otherwise it writes current minus cost and returns that
     * write's result.
     */
    private static boolean consumeKiForMode(EntityPlayerMP p, String mode) {
        if (p == null) return false;
        int currentKi = getKiCurSafe(p);
        int cost = getKiCostForMode(p, mode);
        if (currentKi >= 0 && currentKi < cost) {
            sendKiMessage(p, mode, currentKi, cost);
            return false;
        }
        if (currentKi < 0) {
            // If Ki cannot be read by the current bridge, keep the cast usable instead of hard-locking it.
            return true;
        }
        return setKiCurSafe(p, currentKi - cost);
    }

    /**
     * Normalizes null or blank to "normal". With the NBT requirement disabled the normalized mode
     * is returned unchanged, even for a null player. Otherwise a locked third form falls back to
     * chant, then normal, and a locked chant to normal. Any other token, such as "slow", passes
     * through only when normal is unlocked; null means nothing is usable.
     */
    private static String getAllowedModeForPlayer(EntityPlayer player, String requestedMode) {
        String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
        if (mode.length() == 0) mode = "normal";

        if (!HexBlackCoffinAPI.isBlackCoffinNbtRequirementEnabled()) {
            return mode;
        }

        if (player == null) {
            return null;
        }

        boolean allowNormal = HexBlackCoffinAPI.canUseBlackCoffinNormal(player);
        boolean allowChant = HexBlackCoffinAPI.canUseBlackCoffinChant(player);
        boolean allowThird = HexBlackCoffinAPI.canUseBlackCoffinThirdForm(player);

        if ("thirdform".equals(mode)) {
            if (allowThird) return "thirdform";
            if (allowChant) return "chant";
            return allowNormal ? "normal" : null;
        }
        if ("chant".equals(mode)) {
            if (allowChant) return "chant";
            return allowNormal ? "normal" : null;
        }
        return allowNormal ? mode : null;
    }

    /**
     * Refreshes the client's level data before sending the requirement text so both describe the
     * same unlock state.
     */
    private static void sendUnlockRequirementMessage(EntityPlayerMP p, String requestedMode) {
        if (p == null) return;
        HexBlackCoffinAPI.refreshBlackCoffinLevelSync(p);
        String mode = requestedMode == null ? "normal" : requestedMode;
        p.func_145747_a(new ChatComponentText(HexBlackCoffinAPI.getBlackCoffinUnlockRequirementMessage(mode)));
    }

    /**
     * 789 - 40 = 749 ticks: the held chant charge window measured from the 40-tick normal
     * threshold, never below 1.
     */
    public static int getHeldChantChargeTicks() {
        return Math.max(1, minimumIncantationCastTicks(CHANT_LINES, CHANT_WARMUP_TICKS, CHANT_LINE_INTERVAL, CHANT_PRE_TRIGGER_TICKS, CHANT_FINAL_LEAD_TICKS) - HOLD_NORMAL_THRESHOLD);
    }

    /**
     * 1084 - 40 = 1044 ticks for the third-form charge window, never below 1.
     */
    public static int getHeldThirdFormChargeTicks() {
        return Math.max(1, minimumIncantationCastTicks(THIRDFORM_LINES, THIRDFORM_WARMUP_TICKS, THIRDFORM_LINE_INTERVAL, THIRDFORM_PRE_TRIGGER_TICKS, THIRDFORM_FINAL_LEAD_TICKS) - HOLD_NORMAL_THRESHOLD);
    }

    public CommandBlackCoffin() {
        ensureTicker();
    }

    /**
     * Not synchronized; the flag is flipped before registration so repeated calls register nothing
     * more.
     */
    private static void ensureTicker() {
        if (TICKER_REGISTERED) return;
        TICKER_REGISTERED = true;
        FMLCommonHandler.instance().bus().register(new TickHandler());
    }

    /**
     * Command name; the aliases come from func_71514_a.
     */
    public String func_71517_b() {
        return "blackcoffin";
    }

    public List func_71514_a() {
        return Arrays.asList("hado90", "kurohitsugi", "bc");
    }

    public String func_71518_a(ICommandSender sender) {
        return "/blackcoffin help";
    }

    /**
     * Suggestions depend on position: mode tokens first, then range, cast ticks, half width,
     * height and damage, with chant and third-form tokens getting their own range and cast-tick
     * lists. The "help" and "?" tokens get no second-argument suggestions.
     */
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args == null) return null;
        if (args.length == 1) {
            return func_71530_a(args, new String[]{"help", "normal", "slow", "cinematic", "anime", "thirdform", "third", "form3", "3rdform", "chant", "incantation", "fullchant"});
        }
        if (args.length == 2) {
            String mode = String.valueOf(args[0]).trim().toLowerCase();
            if ("help".equals(mode) || "?".equals(mode)) {
                return null;
            }
            // An empty first token also gets range suggestions, using the normal list of 18, 24
            // and 30.
            if (isModeToken(mode) || mode.length() == 0) {
                if (isThirdFormToken(mode)) {
                    return func_71530_a(args, new String[]{"8", "10", "12"});
                }
                if (isChantToken(mode)) {
                    return func_71530_a(args, new String[]{"8", "10", "12"});
                }
                return func_71530_a(args, new String[]{"18", "24", "30"});
            }
        }
        if (args.length == 3) {
            // args.length is 3 here, so the first token is always read.
            String mode = args.length > 1 ? String.valueOf(args[0]).trim().toLowerCase() : "";
            if (isThirdFormToken(mode)) {
                return func_71530_a(args, new String[]{"980", "1120", "1280"});
            }
            if (isChantToken(mode)) {
                return func_71530_a(args, new String[]{"760", "880", "1040"});
            }
            return func_71530_a(args, new String[]{"10", "18", "24"});
        }
        if (args.length == 4) {
            return func_71530_a(args, new String[]{"3.2", "3.8", "4.2"});
        }
        if (args.length == 5) {
            return func_71530_a(args, new String[]{"9.0", "10.0", "12.0"});
        }
        if (args.length == 6) {
            return func_71530_a(args, new String[]{"40", "52", "80"});
        }
        return null;
    }

    /**
     * Permission level 0, so any player may run the command; unlock checks happen later in
     * getAllowedModeForPlayer.
     */
    public int func_82362_a() {
        return 0;
    }

    /**
     * Only server players in a WorldServer can cast. A leading mode token shifts numeric parsing
     * by one, and the cast goes through queueCast with clamped numbers.
     */
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("§cPlayer-only command."));
            return;
        }

        EntityPlayerMP p = (EntityPlayerMP) sender;
        if (!(p.field_70170_p instanceof WorldServer)) {
            p.func_145747_a(new ChatComponentText("§cServer world unavailable."));
            return;
        }

        String mode = "";
        int argOffset = 0;
        if (args != null && args.length > 0) {
            String first = String.valueOf(args[0]).trim().toLowerCase();
            if ("help".equals(first) || "?".equals(first)) {
                sendUsageLines(sender);
                return;
            }
            // An unrecognised first token leaves argOffset at 0, so "/bc 20" is read as a
            // normal-path cast with range 20 rather than as an error.
            if (isSlowToken(first)) {
                mode = "slow";
                argOffset = 1;
            } else if (isNormalToken(first)) {
                mode = "normal";
                argOffset = 1;
            } else if (isThirdFormToken(first)) {
                mode = "thirdform";
                argOffset = 1;
            } else if (isChantToken(first)) {
                mode = "chant";
                argOffset = 1;
            }
        }

        // An empty mode is normalized to "normal" here, so a bare command casts in normal mode.
        String allowedMode = getAllowedModeForPlayer(p, mode);
        if (allowedMode == null) {
            sendUnlockRequirementMessage(p, mode.length() == 0 ? "normal" : mode);
            return;
        }
        // Defaults and clamps follow the raw token, not allowedMode. "/bc chant 8 760 3.2 9.0 46"
        // gives range 8, 760 cast ticks (later raised to 789), half width 3.2, height 9.0 and
        // damage 46. Without a mode token, cast ticks default to 18 and are clamped to 2..120.
        boolean ok = queueCast(
                p,
                allowedMode,
                parseDoubleSafe(args, argOffset + 0, "thirdform".equals(mode) ? DEFAULT_THIRDFORM_RANGE : "chant".equals(mode) ? DEFAULT_CHANT_RANGE : DEFAULT_RANGE, 4.0D, !"thirdform".equals(mode) && !"chant".equals(mode) ? 48.0D : 18.0D),
                (int)Math.round(parseDoubleSafe(args, argOffset + 1, "thirdform".equals(mode) ? DEFAULT_THIRDFORM_CAST_TICKS : "chant".equals(mode) ? DEFAULT_CHANT_CAST_TICKS : ("normal".equals(mode) ? DEFAULT_CAST_TICKS : 18), 2.0D, "thirdform".equals(mode) ? 1600.0D : "chant".equals(mode) ? 1400.0D : 120.0D)),
                (float)parseDoubleSafe(args, argOffset + 2, DEFAULT_HALF_WIDTH, 0.80D, 5.0D),
                (float)parseDoubleSafe(args, argOffset + 3, DEFAULT_HEIGHT, 2.0D, 12.0D),
                (float)parseDoubleSafe(args, argOffset + 4, DEFAULT_DAMAGE, 1.0D, 200000.0D)
        );

        if (!ok) {
            p.func_145747_a(new ChatComponentText("§cUnable to cast Black Coffin."));
        }
    }

    /**
     * Ignored on the client side. Refreshes level sync on every packet, then action 1 updates the
     * held charge, 2 cancels it, and any other value releases.
     */
    public static void handleHoldPacketAction(EntityPlayerMP p, byte action, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;
        HexBlackCoffinAPI.refreshBlackCoffinLevelSync(p);

        if (action == 1) {
            updateHeldIncantation(p, holdTicks, thirdFormModifier);
            return;
        }

        if (action == 2) {
            cancelHeldIncantation(p);
            return;
        }

        // Any other action is a release.
        triggerHeldCast(p, holdTicks, thirdFormModifier);
    }

    /**
     * Release handler. Below 40 ticks nothing fires. From 80 ticks with chant unlocked it fires an
     * immediate chant or third-form release scaled by charge progress; otherwise it fires a normal
     * cast. Normal must be unlocked in every case.
     */
    public static boolean triggerHeldCast(EntityPlayerMP p, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;
        ensureTicker();

        if (!HexBlackCoffinAPI.canUseBlackCoffinNormal(p)) {
            cancelHeldIncantation(p);
            sendUnlockRequirementMessage(p, "normal");
            return false;
        }

        if (holdTicks < HOLD_NORMAL_THRESHOLD) {
            cancelHeldIncantation(p);
            return false;
        }
        // popHeldIncantation removes the held job here, so the ticker stops pruning or refreshing
        // it once the release is processed.
        if (holdTicks >= HOLD_CHANT_THRESHOLD && HexBlackCoffinAPI.canUseBlackCoffinChant(p)) {
            HeldCastJob held = popHeldIncantation(p);
            // The form recorded on the held job wins over the packet's modifier flag; the flag is
            // used only when no held job exists.
            boolean heldThirdForm = held != null ? held.thirdFormMode : thirdFormModifier;
            String requestedMode = heldThirdForm ? "thirdform" : "chant";
            String mode = getAllowedModeForPlayer(p, requestedMode);
            if (mode == null) {
                sendUnlockRequirementMessage(p, requestedMode);
                return false;
            }
            // getAllowedModeForPlayer can downgrade third form to chant, or to normal, so the
            // scaling below follows the granted mode.
            heldThirdForm = "thirdform".equals(mode);
            float heldProgress = computeHeldReleaseProgress(holdTicks, heldThirdForm);
            // Cast ticks 0 with immediateRelease true: queueCast sets start and end to now, skips
            // the incantation, and the ticker locks the coffin on its next pass.
            return queueCast(
                    p,
                    mode,
                    heldThirdForm ? DEFAULT_THIRDFORM_RANGE : DEFAULT_CHANT_RANGE,
                    0,
                    DEFAULT_HALF_WIDTH,
                    DEFAULT_HEIGHT,
                    DEFAULT_DAMAGE,
                    0,
                    true,
                    true,
                    heldProgress
            );
        }

        // Clears any held charge so a normal release does not leave a stale incantation behind.
        cancelHeldIncantation(p);
        return queueCast(
                p,
                "normal",
                DEFAULT_RANGE,
                DEFAULT_CAST_TICKS,
                DEFAULT_HALF_WIDTH,
                DEFAULT_HEIGHT,
                DEFAULT_DAMAGE
        );
    }

    // Releases using the hold length and form recorded on the server-side held incantation, if any.
    public static boolean triggerCurrentHeldCast(EntityPlayerMP p, boolean thirdFormModifier, int fallbackHoldTicks) {
        // Prefers the hold length last reported by the held job over the caller's fallback, so a
        // release fired without a fresh count uses the server's last known progress.
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;
        HeldCastJob held = findHeldIncantation(p);
        int holdTicks = fallbackHoldTicks;
        boolean third = thirdFormModifier;
        if (held != null) {
            if (held.lastHoldTicks > 0) holdTicks = held.lastHoldTicks;
            third = held.thirdFormMode;
        }
        return triggerHeldCast(p, holdTicks, third);
    }

    /**
     * Called on each hold refresh. It creates or updates the player's held job, re-aims it,
     * catches up spoken lines from the hold length and throttles charge effects. It cancels when
     * the hold is below 80 ticks, chant is locked, the cooldown is active or Ki is short.
     */
    public static void updateHeldIncantation(EntityPlayerMP p, int holdTicks, boolean thirdFormModifier) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;
        ensureTicker();
        if (!HexBlackCoffinAPI.canUseBlackCoffinChant(p) || holdTicks < HOLD_CHANT_THRESHOLD) {
            cancelHeldIncantation(p);
            return;
        }
        if (!(p.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer)p.field_70170_p;
        long now = getGlobalServerTick(ws);

        // Third form needs both the modifier and the unlock; otherwise the hold charges a chant.
        boolean thirdFormMode = thirdFormModifier && HexBlackCoffinAPI.canUseBlackCoffinThirdForm(p);
        String mode = thirdFormMode ? "thirdform" : "chant";

        // The cooldown and Ki messages below are sent only when holdTicks equals exactly 80, so
        // one refresh value prints them rather than every refresh after it.
        if (isBlackCoffinOnCooldown(p, now)) {
            cancelHeldIncantation(p);
            if (holdTicks == HOLD_CHANT_THRESHOLD) {
                String cdMode = getBlackCoffinCooldownMode(p, now);
                if (cdMode == null) cdMode = mode;
                syncBlackCoffinCooldownToClient(p, cdMode, now);
                sendCooldownMessage(p, now);
            }
            return;
        }

        // A preview only; Ki is not spent until the release reaches queueCast.
        int previewKi = getKiCurSafe(p);
        int previewCost = getKiCostForMode(p, mode);
        if (previewKi >= 0 && previewKi < previewCost) {
            cancelHeldIncantation(p);
            if (holdTicks == HOLD_CHANT_THRESHOLD) {
                sendKiMessage(p, mode, previewKi, previewCost);
            }
            return;
        }

        // New jobs start with lastChargeFxTick at Long.MIN_VALUE, which shouldSendHeldChargeFx
        // treats as "send now", and the charge sound plays only on creation.
        HeldCastJob job = findHeldIncantation(p);
        boolean created = false;
        boolean modeChanged = false;
        if (job == null) {
            job = new HeldCastJob();
            job.playerId = p.func_110124_au();
            job.dimension = p.field_71093_bK;
            job.createdTick = now;
            job.lastChargeFxTick = Long.MIN_VALUE;
            synchronized (HELD_JOBS) {
                HELD_JOBS.add(job);
            }
            created = true;
            ws.func_72908_a(p.field_70165_t, p.field_70163_u + p.func_70047_e() - 0.10D, p.field_70161_v, "hexcolortext:black_coffin_charge", 1.0F, 1.0F);
        }

        Vec3 look = p.func_70040_Z();
        double sx = p.field_70165_t;
        double sy = p.field_70163_u + p.func_70047_e() - 0.10D;
        double sz = p.field_70161_v;
        double range = thirdFormMode ? DEFAULT_THIRDFORM_RANGE : DEFAULT_CHANT_RANGE;
        double ex = sx + look.field_72450_a * range;
        double ey = sy + look.field_72448_b * range;
        double ez = sz + look.field_72449_c * range;

        // Aim snaps to the best target in front (dot of at least 0.80), at 60% of its height; with
        // no target it is the point range blocks along the look vector from just below eye level.
        EntityLivingBase hinted = findTargetInFront(p, range, 0.80D);
        if (hinted != null) {
            ex = hinted.field_70165_t;
            ey = hinted.field_70121_D.field_72338_b + hinted.field_70131_O * 0.6D;
            ez = hinted.field_70161_v;
        }

        job.aimX = ex;
        job.aimY = ey;
        job.aimZ = ez;
        job.hasAim = true;

        // A mode switch or a fresh job reloads the line set and timings, then seedHeldProgress
        // sets the line index from the hold length without posting the skipped lines.
        if (job.thirdFormMode != thirdFormMode || job.incantationLines == null) {
            modeChanged = !created;
            configureHeldMode(job, thirdFormMode);
            seedHeldProgress(job, holdTicks, modeChanged);
        } else {
            // On an unchanged mode, syncHeldProgress posts any lines the hold length has passed
            // since the last refresh.
            syncHeldProgress(ws, p, job, holdTicks);
        }

        // The tick handler drops the held job once more than 20 ticks pass without this value
        // being updated.
        job.lastRefreshTick = now;
        job.lastHoldTicks = holdTicks;

        byte chargeStyle = thirdFormMode ? (byte) 2 : (byte) 1;
        if (shouldSendHeldChargeFx(job, now)) {
            broadcastCharge(ws, p, ex, ey, ez, 10, chargeStyle);
            job.lastChargeFxTick = now;
        }
    }

    /**
     * Removes every held entry for the player's UUID, in any dimension.
     */
    public static void cancelHeldIncantation(EntityPlayerMP p) {
        if (p == null) return;
        removeHeldIncantation(p.func_110124_au());
    }

    public static boolean triggerScriptCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease) {
        return triggerScriptCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, skipCharge, immediateRelease, 1.0F);
    }

    // Entry point for scripted casts; non-positive sizes, timings and damage fall back to the defaults.
    public static boolean triggerScriptCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease, float heldReleaseProgress) {
        // Mode aliases collapse to chant, thirdform or normal; any other string, including "slow",
        // becomes normal. Non-positive size, timing and damage arguments become the normal
        // defaults, while heldReleaseProgress is passed through.
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;
        String safeMode = mode == null ? "normal" : mode.toLowerCase();
        if (!"chant".equals(safeMode) && !"thirdform".equals(safeMode) && !"third".equals(safeMode)) {
            safeMode = "normal";
        }
        if ("third".equals(safeMode)) safeMode = "thirdform";
        double safeRange = range > 0.0D ? range : DEFAULT_RANGE;
        int safeCastTicks = castTicks > 0 ? castTicks : DEFAULT_CAST_TICKS;
        float safeHalfWidth = halfWidth > 0.0F ? halfWidth : DEFAULT_HALF_WIDTH;
        float safeHeight = height > 0.0F ? height : DEFAULT_HEIGHT;
        float safeDamage = damage > 0.0F ? damage : DEFAULT_DAMAGE;
        return queueCast(p, safeMode, safeRange, safeCastTicks, safeHalfWidth, safeHeight, safeDamage, prechargeTicks, skipCharge, immediateRelease, heldReleaseProgress);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, 0, false, false, 1.0F);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, false, false, 1.0F);
    }

    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease) {
        return queueCast(p, mode, range, castTicks, halfWidth, height, damage, prechargeTicks, skipCharge, immediateRelease, 1.0F);
    }

    /**
     * The order matters: the unlock check, then the cooldown check before Ki so a player on
     * cooldown is not charged, then Ki, then the cooldown start, and only then the job. No later
     * step fails, so a true result means Ki was spent and the cooldown began.
     */
    private static boolean queueCast(EntityPlayerMP p, String mode, double range, int castTicks, float halfWidth, float height, float damage, int prechargeTicks, boolean skipCharge, boolean immediateRelease, float heldReleaseProgress) {
        if (p == null || p.field_70170_p == null || !(p.field_70170_p instanceof WorldServer)) return false;
        ensureTicker();

        String allowedMode = getAllowedModeForPlayer(p, mode);
        if (allowedMode == null) {
            sendUnlockRequirementMessage(p, mode);
            return false;
        }
        mode = allowedMode;

        long nowCooldown = getGlobalServerTick((WorldServer)p.field_70170_p);
        if (isBlackCoffinOnCooldown(p, nowCooldown)) {
            String cdMode = getBlackCoffinCooldownMode(p, nowCooldown);
            if (cdMode == null) cdMode = mode;
            syncBlackCoffinCooldownToClient(p, cdMode, nowCooldown);
            sendCooldownMessage(p, nowCooldown);
            return false;
        }
        if (!consumeKiForMode(p, mode)) return false;
        startBlackCoffinCooldown(p, mode, nowCooldown);
        // With immediateRelease, chant and third form skip the spoken incantation but keep their
        // own coffin timings and damage multiplier.
        boolean chantMode = "chant".equals(mode);
        boolean thirdFormMode = "thirdform".equals(mode);
        boolean incantationMode = (chantMode || thirdFormMode) && !immediateRelease;

        // Incantations never run shorter than their full chant.
        boolean slowMode = incantationMode || !"normal".equals(mode);
        // Raises short requests to the full chant length, 789 ticks, so the launch step inside the
        // incantation always falls before castEndTick.
        if (chantMode) {
            castTicks = Math.max(castTicks, minimumIncantationCastTicks(CHANT_LINES, CHANT_WARMUP_TICKS, CHANT_LINE_INTERVAL, CHANT_PRE_TRIGGER_TICKS, CHANT_FINAL_LEAD_TICKS));
        }
        if (thirdFormMode) {
            castTicks = Math.max(castTicks, minimumIncantationCastTicks(THIRDFORM_LINES, THIRDFORM_WARMUP_TICKS, THIRDFORM_LINE_INTERVAL, THIRDFORM_PRE_TRIGGER_TICKS, THIRDFORM_FINAL_LEAD_TICKS));
        }

        // Stat and mode scaling happen before the held-release factor, so a partial release
        // shrinks the already multiplied damage.
        damage = applyCasterDamageScaling(p, damage, chantMode, thirdFormMode);
        // A held release only gets part of the damage, depending on how far the charge got.
        if (immediateRelease && (chantMode || thirdFormMode)) {
            damage = applyHeldReleaseDamageScaling(damage, thirdFormMode, heldReleaseProgress);
        }

        // Only incantations may start part-way through their cast.
        int effectivePrechargeTicks = 0;
        // Precharge is clamped to castTicks - 2: with 789 cast ticks, at most 787 ticks can count
        // as already spent.
        if (incantationMode) {
            effectivePrechargeTicks = Math.max(0, prechargeTicks);
            int maxPrecharge = Math.max(0, castTicks - 2);
            if (effectivePrechargeTicks > maxPrecharge) effectivePrechargeTicks = maxPrecharge;
        }

        float halfDepth = Math.max(1.05F, halfWidth * 0.92F);
        // Third form and chant take precedence, then slow, then normal; slowMode is true for every
        // mode except "normal".
        int formTicks = thirdFormMode ? THIRDFORM_FORM_TICKS : chantMode ? CHANT_FORM_TICKS : slowMode ? DEFAULT_FORM_TICKS : NORMAL_FORM_TICKS;
        int sealTicks = thirdFormMode ? THIRDFORM_SEAL_TICKS : chantMode ? CHANT_SEAL_TICKS : slowMode ? DEFAULT_SEAL_TICKS : NORMAL_SEAL_TICKS;
        int burstTicks = thirdFormMode ? THIRDFORM_BURST_TICKS : chantMode ? CHANT_BURST_TICKS : slowMode ? DEFAULT_BURST_TICKS : NORMAL_BURST_TICKS;
        int postSealTicks = thirdFormMode ? THIRDFORM_POST_SEAL_TICKS : chantMode ? CHANT_POST_SEAL_TICKS : slowMode ? DEFAULT_POST_SEAL_TICKS : NORMAL_POST_SEAL_TICKS;

        WorldServer ws = (WorldServer)p.field_70170_p;
        long now = ws.func_82737_E();
        // Precharge moves the start into the past. With 789 cast ticks and 200 precharge, start is
        // now - 200, end is now + 589, and the charge effect lasts 589 ticks. Immediate releases
        // use now for both, giving a 2-tick effect.
        long castStartTick = immediateRelease ? now : (now - effectivePrechargeTicks);
        long castEndTick = immediateRelease ? now : (castStartTick + castTicks);
        int remainingChargeTicks = (int)Math.max(2L, castEndTick - now);

        Vec3 look = p.func_70040_Z();
        double sx = p.field_70165_t;
        double sy = p.field_70163_u + p.func_70047_e() - 0.10D;
        double sz = p.field_70161_v;
        double ex = sx + look.field_72450_a * range;
        double ey = sy + look.field_72448_b * range;
        double ez = sz + look.field_72449_c * range;

        // Same aim rule as the held charge. The aim is fixed here and used later only when no
        // target is found at lock time.
        EntityLivingBase hinted = findTargetInFront(p, range, 0.80D);
        if (hinted != null) {
            ex = hinted.field_70165_t;
            ey = hinted.field_70121_D.field_72338_b + hinted.field_70131_O * 0.6D;
            ez = hinted.field_70161_v;
        }

        byte chargeStyle = 0;
        if (thirdFormMode) chargeStyle = 2;
        else if (chantMode) chargeStyle = 1;

        // An immediate chant or third-form release speaks only the trigger line, since its
        // incantation is skipped.
        if (immediateRelease && (chantMode || thirdFormMode)) {
            broadcastTriggerLine(ws, p, thirdFormMode, ex, ey, ez);
        }

        // skipCharge suppresses both the charge packet and the charge sound; the job is still
        // queued.
        if (!skipCharge) {
            broadcastCharge(ws, p, ex, ey, ez, remainingChargeTicks, chargeStyle);
            ws.func_72908_a(sx, sy, sz, "hexcolortext:black_coffin_charge", 1.0F, 1.0F);
        }

        CastJob job = new CastJob();
        job.playerId = p.func_110124_au();
        job.dimension = p.field_71093_bK;
        job.castStartTick = castStartTick;
        job.castEndTick = castEndTick;
        job.range = range;
        job.halfWidth = halfWidth;
        job.halfDepth = halfDepth;
        job.height = height;
        job.damage = damage;
        job.aimX = ex;
        job.aimY = ey;
        job.aimZ = ez;
        job.formTicks = formTicks;
        job.sealTicks = sealTicks;
        job.burstTicks = burstTicks;
        job.postSealTicks = postSealTicks;
        job.hitPadXZ = DEFAULT_HIT_PAD_XZ;
        job.hitPadY = DEFAULT_HIT_PAD_Y;

        job.slowMode = slowMode;
        job.chantMode = chantMode;
        job.thirdFormMode = thirdFormMode;
        job.incantationMode = incantationMode;
        job.renderCasterCoffin = false;
        job.targetOnlyDamage = false;
        job.createdTick = now;
        // Containment starts as soon as the coffin forms because nextContainTick is already
        // reached.
        job.nextContainTick = now;

        // The first line is due one warmup after now; initializeIncantationProgress then
        // recomputes the schedule from castStartTick so precharged casts resume mid-chant.
        if (incantationMode) {
            job.nextChantTick = now + (thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS);
            job.chantLaunchTick = Long.MAX_VALUE;
            job.incantationLines = thirdFormMode ? THIRDFORM_LINES : CHANT_LINES;
            job.chantWarmupTicks = thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS;
            job.chantLineInterval = thirdFormMode ? THIRDFORM_LINE_INTERVAL : CHANT_LINE_INTERVAL;
            job.chantPreTriggerTicks = thirdFormMode ? THIRDFORM_PRE_TRIGGER_TICKS : CHANT_PRE_TRIGGER_TICKS;
            job.chantFinalLeadTicks = thirdFormMode ? THIRDFORM_FINAL_LEAD_TICKS : CHANT_FINAL_LEAD_TICKS;

            initializeIncantationProgress(job, now);
        }

        // A new cast replaces the player's existing job in any dimension, even a coffin already
        // formed, after Ki and cooldown for the new cast are already taken.
        synchronized (JOBS) {
            Iterator<CastJob> it = JOBS.iterator();
            while (it.hasNext()) {
                CastJob old = it.next();
                if (old != null && p.func_110124_au().equals(old.playerId)) {
                    it.remove();
                }
            }
            JOBS.add(job);
        }

        // Immediate releases print no "Casting" line because their trigger line was just sent.
        if (!immediateRelease) {
            String startPrefix = thirdFormMode ? HEX_THIRDFORM_PREFIX : (chantMode ? HEX_CHANT_PREFIX : HEX_PREFIX);
            String startSuffix = thirdFormMode ? " §5(close-range shared box / 3rd form)" : (chantMode ? " §5(close-range shared box / chant)" : (slowMode ? " §5(cinematic build)" : ""));
            p.func_145747_a(new ChatComponentText(startPrefix + "§7Casting" + startSuffix + "§7... §8(Use §7/blackcoffin help§8 for modes)"));
        }
        return true;
    }

    private static float clamp01(float v) {
        if (v < 0.0F) return 0.0F;
        if (v > 1.0F) return 1.0F;
        return v;
    }

    // Config-driven, never below one tick.
    private static int getBlackCoffinContainIntervalTicks() {
        // With server optimization off, containment runs every tick; otherwise it follows the
        // configured interval, raised to at least 1.
        if (!ModConfig.blackCoffinServerOptimization) return 1;
        return Math.max(1, ModConfig.blackCoffinContainIntervalTicks);
    }

    private static int getBlackCoffinChargeFxIntervalTicks() {
        if (!ModConfig.blackCoffinServerOptimization) return 1;
        return Math.max(1, ModConfig.blackCoffinChargeFxIntervalTicks);
    }

    /**
     * 0 means jobs have no age limit; this is always the case when optimization is off.
     */
    private static int getBlackCoffinMaxJobLifeTicks() {
        if (!ModConfig.blackCoffinServerOptimization) return 0;
        return Math.max(0, ModConfig.blackCoffinMaxJobLifeTicks);
    }

    /**
     * Without optimization every refresh sends effects. With it, a job that has never sent
     * (lastChargeFxTick still at or below 0) sends at once, then waits for the configured
     * interval.
     */
    private static boolean shouldSendHeldChargeFx(HeldCastJob job, long now) {
        if (job == null) return false;
        if (!ModConfig.blackCoffinServerOptimization) return true;
        if (job.lastChargeFxTick <= 0L) return true;
        return now - job.lastChargeFxTick >= (long) getBlackCoffinChargeFxIntervalTicks();
    }

    /**
     * Progress is the precharge beyond the normal threshold over the charge window: a chant hold
     * of 414 ticks gives 374 / 749, about 0.50, and holds past the window cap at 1.
     */
    private static float computeHeldReleaseProgress(int holdTicks, boolean thirdFormMode) {
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window <= 0) return 1.0F;
        return clamp01((float)prechargeTicks / (float)window);
    }

    /**
     * Linear from the minimum factor to 1: a chant at progress 0.5 deals 0.35 + 0.65 * 0.5 = 0.675
     * of damage, and third form at 0.5 deals 0.75.
     */
    private static float applyHeldReleaseDamageScaling(float damage, boolean thirdFormMode, float progress) {
        float minFactor = thirdFormMode ? THIRDFORM_RELEASE_MIN_FACTOR : CHANT_RELEASE_MIN_FACTOR;
        float factor = minFactor + (1.0F - minFactor) * clamp01(progress);
        return damage * factor;
    }

    /**
     * Uses the stat-scaled value when it beats the given damage, and multiplies only default or
     * stat-scaled damage. Chant with 40 requested and stat damage 120 gives 156; a custom 200 with
     * stat damage 120 stays 200.
     */
    private static float applyCasterDamageScaling(EntityPlayerMP p, float damage, boolean chantMode, boolean thirdFormMode) {
        // An exact float comparison with the 40.0 default; any other requested value, such as
        // 40.5, counts as custom.
        boolean defaultDamage = (damage == DEFAULT_DAMAGE);

        float modeMult = 1.0F;
        if (thirdFormMode) modeMult = THIRDFORM_DAMAGE_MULT;
        else if (chantMode) modeMult = CHANT_DAMAGE_MULT;

        float dbcScaled = computeDbcScaledDamage(p);
        if (dbcScaled > damage) {
            damage = dbcScaled;
            defaultDamage = true;
        }
        if (defaultDamage && modeMult != 1.0F) {
            damage *= modeMult;
        }
        return damage;
    }

    // Damage from effective Constitution + Willpower using the configured base, linear and sqrt terms and optional cap.
    private static float computeDbcScaledDamage(EntityPlayerMP p) {
        // Stat reads that throw count as 0, and negative stats are floored at 0. With a stat sum
        // of 10000 the result is base + 10000 * linear + 100 * sqrtCoeff, then floored at 0 and
        // capped only when the configured maximum is positive.
        if (p == null) return 0.0F;
        double con = 0.0D;
        double wil = 0.0D;
        try { con = HexDBCProcDamageProvider.getConstitutionEffective(p); } catch (Throwable ignored) {}
        try { wil = HexDBCProcDamageProvider.getWillPowerEffective(p); } catch (Throwable ignored) {}
        double sum = Math.max(0.0D, con) + Math.max(0.0D, wil);
        if (sum <= 0.0D) return 0.0F;
        double scaled = ModConfig.blackCoffinDamageBaseAdd
                + sum * ModConfig.blackCoffinDamageStatLinear
                + Math.sqrt(sum) * ModConfig.blackCoffinDamageStatSqrt;
        if (Double.isNaN(scaled) || Double.isInfinite(scaled)) return 0.0F;
        if (scaled < 0.0D) scaled = 0.0D;
        double cap = ModConfig.blackCoffinDamageMax;
        if (cap > 0.0D && scaled > cap) scaled = cap;
        return (float)scaled;
    }

    /**
     * Sets nextChantTick and triggerReadyTick to Long.MAX_VALUE, so tickHeldIncantation does
     * nothing for this job and progress comes only from the hold length through seedHeldProgress
     * and syncHeldProgress.
     */
    private static void configureHeldMode(HeldCastJob job, boolean thirdFormMode) {
        if (job == null) return;
        job.thirdFormMode = thirdFormMode;
        job.chantMode = !thirdFormMode;
        job.incantationLines = thirdFormMode ? THIRDFORM_LINES : CHANT_LINES;
        job.chantWarmupTicks = thirdFormMode ? THIRDFORM_WARMUP_TICKS : CHANT_WARMUP_TICKS;
        job.chantLineInterval = thirdFormMode ? THIRDFORM_LINE_INTERVAL : CHANT_LINE_INTERVAL;
        job.chantPreTriggerTicks = thirdFormMode ? THIRDFORM_PRE_TRIGGER_TICKS : CHANT_PRE_TRIGGER_TICKS;
        job.nextChantTick = Long.MAX_VALUE;
        job.triggerReadyTick = Long.MAX_VALUE;
    }

    /**
     * Sets the line index silently from the hold length. For a chant hold of 200: precharge 160 is
     * past the 58-tick warmup and below 58 + 638, so the index is 1 + (102 / 58) = 2, and
     * syncHeldProgress will start speaking from the third line.
     */
    private static void seedHeldProgress(HeldCastJob job, int holdTicks, boolean preservePercentOnly) {
        if (job == null) return;
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = job.thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window < 1) window = 1;
        if (prechargeTicks > window) prechargeTicks = window;

        int lineCount = job.incantationLines == null ? 0 : job.incantationLines.length;
        int warmup = Math.max(0, job.chantWarmupTicks);
        int lineInterval = Math.max(1, job.chantLineInterval);
        int preTrigger = Math.max(0, job.chantPreTriggerTicks);
        int linesTicks = lineCount * lineInterval;
        int triggerAt = warmup + linesTicks + preTrigger;

        // Before warmup nothing is spoken and the trigger is cleared, so returning to an early
        // hold restarts the chant.
        if (prechargeTicks < warmup) {
            job.chantIndex = 0;
            job.chantTriggerSent = false;
            return;
        }

        int targetIndex = 0;
        if (prechargeTicks < warmup + linesTicks) {
            targetIndex = 1 + ((prechargeTicks - warmup) / lineInterval);
            if (targetIndex < 0) targetIndex = 0;
            if (targetIndex > lineCount) targetIndex = lineCount;
            job.chantIndex = targetIndex;
            job.chantTriggerSent = false;
            return;
        }

        job.chantIndex = lineCount;
        // After all lines the trigger counts as sent only once precharge reaches warmup + lines +
        // pre-trigger (739 for chant), so it is not repeated by syncHeldProgress.
        job.chantTriggerSent = prechargeTicks >= triggerAt;
    }

    /**
     * Catches the held chant up to the hold length, posting every line between the stored index
     * and the target in one call. For chant the trigger line goes out when precharge reaches 739,
     * that is at a hold of 779 ticks, inside the 749-tick window.
     */
    private static void syncHeldProgress(WorldServer ws, EntityPlayerMP caster, HeldCastJob job, int holdTicks) {
        if (ws == null || caster == null || job == null) return;
        int prechargeTicks = Math.max(0, holdTicks - HOLD_NORMAL_THRESHOLD);
        int window = job.thirdFormMode ? getHeldThirdFormChargeTicks() : getHeldChantChargeTicks();
        if (window < 1) window = 1;
        if (prechargeTicks > window) prechargeTicks = window;

        int lineCount = job.incantationLines == null ? 0 : job.incantationLines.length;
        int warmup = Math.max(0, job.chantWarmupTicks);
        int lineInterval = Math.max(1, job.chantLineInterval);
        int preTrigger = Math.max(0, job.chantPreTriggerTicks);
        int linesTicks = lineCount * lineInterval;

        int targetIndex = 0;
        if (prechargeTicks >= warmup && lineCount > 0) {
            if (prechargeTicks < warmup + linesTicks) {
                targetIndex = 1 + ((prechargeTicks - warmup) / lineInterval);
                if (targetIndex < 0) targetIndex = 0;
                if (targetIndex > lineCount) targetIndex = lineCount;
            } else {
                targetIndex = lineCount;
            }
        }

        // The index only moves forward here; a shorter hold value does not retract lines already
        // spoken.
        if (targetIndex > job.chantIndex) {
            for (int i = job.chantIndex; i < targetIndex && i < lineCount; i++) {
                broadcastChantLine(ws, caster, job.incantationLines[i], job.thirdFormMode, job.aimX, job.aimY, job.aimZ);
            }
            job.chantIndex = targetIndex;
        }

        int triggerAt = warmup + linesTicks + preTrigger;
        if (!job.chantTriggerSent && prechargeTicks >= triggerAt) {
            broadcastTriggerLine(ws, caster, job.thirdFormMode, job.aimX, job.aimY, job.aimZ);
            job.chantTriggerSent = true;
        }
    }

    /**
     * The token helpers trim and lower-case their input, so "  Chant " matches; a null token never
     * matches.
     */
    private static boolean isChantToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "chant".equals(s) || "incantation".equals(s) || "fullchant".equals(s);
    }

    private static boolean isThirdFormToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "thirdform".equals(s) || "third".equals(s) || "form3".equals(s) || "3rdform".equals(s);
    }

    private static boolean isSlowToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "slow".equals(s) || "cinematic".equals(s) || "anime".equals(s);
    }

    private static boolean isNormalToken(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase();
        return "normal".equals(s) || "default".equals(s);
    }

    private static boolean isModeToken(String s) {
        return isNormalToken(s) || isSlowToken(s) || isChantToken(s) || isThirdFormToken(s);
    }

    private static void sendUsageLines(ICommandSender sender) {
        if (sender == null) return;
        sender.func_145747_a(new ChatComponentText(HEX_PREFIX + "§7Usage:"));
        sender.func_145747_a(new ChatComponentText("§7/blackcoffin §bnormal §7[range] [castTicks] [halfWidth] [height] [damage] §8- target coffin; shared if caster is close"));
        sender.func_145747_a(new ChatComponentText("§7/blackcoffin §5slow §7[range] [castTicks] [halfWidth] [height] [damage] §8- cinematic coffin; shared if caster is close"));
        sender.func_145747_a(new ChatComponentText("§7/blackcoffin §dchant §7[range] [castTicks] [halfWidth] [height] [damage] §8- canon chant with shared box when caster is close"));
        sender.func_145747_a(new ChatComponentText("§7/blackcoffin §5thirdform §7[range] [castTicks] [halfWidth] [height] [damage] §8- alternate incantation with shared box when caster is close"));
        sender.func_145747_a(new ChatComponentText("§7Examples: §b/blackcoffin§7, §b/blackcoffin slow§7, §b/bc chant 8 760 3.2 9.0 46§7, §b/bc thirdform 8 980 3.2 9.0 52"));
        sender.func_145747_a(new ChatComponentText("§7Keybind: hold §bBlack Coffin Charge§7 for 2s = normal; keep holding to precharge §dchant§7, or hold §5Black Coffin 3rd Form Modifier§7 to precharge 3rd form."));
        sender.func_145747_a(new ChatComponentText("§8Aliases: §7/hado90 §8| §7/kurohitsugi §8| §7/bc"));
    }

    /**
     * Out-of-range indexes and text that does not parse return the default; parsed numbers are
     * clamped into [min, max].
     */
    private static double parseDoubleSafe(String[] args, int idx, double def, double min, double max) {
        if (args == null || idx < 0 || idx >= args.length) return def;
        try {
            double v = Double.parseDouble(args[idx]);
            if (v < min) v = min;
            if (v > max) v = max;
            return v;
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * Sent to players within 96 blocks of the caster in the caster's dimension; castTicks tells
     * clients how long the charge lasts.
     */
    private static void broadcastCharge(WorldServer ws, EntityPlayerMP caster, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle) {
        if (HexFracNet.CHANNEL == null || ws == null || caster == null) return;
        PacketBlackCoffinChargeFX pkt = new PacketBlackCoffinChargeFX(caster.func_145782_y(), aimX, aimY, aimZ, castTicks, chargeStyle);
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(ws.field_73011_w.field_76574_g, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, 96.0D));
    }

    private static void broadcastDischarge(WorldServer ws, EntityPlayerMP caster, double ex, double ey, double ez) {
        if (HexFracNet.CHANNEL == null || ws == null || caster == null) return;
        PacketBlackCoffinChargeFX pkt = new PacketBlackCoffinChargeFX((byte) 1, caster.func_145782_y(), ex, ey, ez, 4);
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(ws.field_73011_w.field_76574_g, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, 96.0D));
    }

    /**
     * Centered on the coffin, not the caster, so viewers near a distant target still receive it.
     */
    private static void broadcastCoffin(WorldServer ws, double x, double y, double z, float halfWidth, float halfDepth, float height,
                                        int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        if (HexFracNet.CHANNEL == null || ws == null) return;
        PacketBlackCoffinFX pkt = new PacketBlackCoffinFX(x, y, z, halfWidth, halfDepth, height, formTicks, sealTicks, postSealTicks, burstTicks);
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(ws.field_73011_w.field_76574_g, x, y, z, 96.0D));
    }

    /**
     * Searches a box grown by range horizontally and 0.6 * range vertically around the caster,
     * keeping living, collidable entities within range whose direction from the eye has a dot
     * product with the look vector of at least minDot. The score dot * 1000 - dist favours aim
     * over distance: dot 0.95 at 10 blocks (940) beats dot 0.90 at 3 blocks (897).
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer caster, double range, double minDot) {
        if (caster == null || caster.field_70170_p == null) return null;
        Vec3 look = caster.func_70040_Z();
        double eyeX = caster.field_70165_t;
        double eyeY = caster.field_70163_u + caster.func_70047_e();
        double eyeZ = caster.field_70161_v;

        AxisAlignedBB box = caster.field_70121_D.func_72314_b(range, range * 0.6D, range);
        java.util.List<EntityLivingBase> list = caster.field_70170_p.func_72872_a(EntityLivingBase.class, box);

        EntityLivingBase best = null;
        double bestScore = -999999.0D;

        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase e = list.get(i);
            if (e == null || e == caster || e.field_70128_L || !e.func_70067_L()) continue;

            double tx = e.field_70165_t - eyeX;
            double ty = e.field_70121_D.field_72338_b + e.field_70131_O * 0.50D - eyeY;
            double tz = e.field_70161_v - eyeZ;
            double dist = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // Skips entities at the eye position, which would divide by zero when normalizing, and
            // those outside the spherical range inside the box.
            if (dist < 0.001D || dist > range) continue;

            double nx = tx / dist;
            double ny = ty / dist;
            double nz = tz / dist;
            double dot = nx * look.field_72450_a + ny * look.field_72448_b + nz * look.field_72449_c;
            if (dot < minDot) continue;

            double score = dot * 1000.0D - dist;
            if (score > bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /**
     * Warmup + lines * interval + pre-trigger + final lead + 16 spare ticks: chant gives 789,
     * third form 1084. The spare ticks keep castEndTick after the launch tick.
     */
    private static int minimumIncantationCastTicks(String[] lines, int warmupTicks, int lineInterval, int preTriggerTicks, int finalLeadTicks) {
        int count = lines == null ? 0 : lines.length;
        return warmupTicks + (count * lineInterval) + preTriggerTicks + finalLeadTicks + 16;
    }

    /**
     * Rebuilds the chant schedule from how long ago castStartTick was, marking passed lines as
     * spoken without posting them. Chant with 200 ticks elapsed: (200 - 58) / 58 + 1 = 3 lines
     * done, and the next line is due at start + 58 + 3 * 58 = start + 232.
     */
    private static void initializeIncantationProgress(CastJob c, long now) {
        if (c == null || !c.incantationMode) return;

        int lineCount = c.incantationLines == null ? 0 : c.incantationLines.length;
        long elapsed = Math.max(0L, now - c.castStartTick);

        long warmup = (long) c.chantWarmupTicks;
        long lineInterval = (long) c.chantLineInterval;
        long linesEnd = warmup + ((long) lineCount * lineInterval);
        long triggerReady = linesEnd + (long) c.chantPreTriggerTicks;
        long launchTime = triggerReady + (long) c.chantFinalLeadTicks;

        c.chantIndex = 0;
        c.chantTriggerSent = false;
        c.nextChantTick = c.castStartTick + warmup;
        c.chantLaunchTick = Long.MAX_VALUE;

        if (elapsed < warmup) {
            return;
        }

        if (elapsed < linesEnd) {
            int linesDone = (int) ((elapsed - warmup) / lineInterval + 1L);
            if (linesDone < 0) linesDone = 0;
            if (linesDone > lineCount) linesDone = lineCount;
            c.chantIndex = linesDone;
            c.nextChantTick = c.castStartTick + warmup + ((long) linesDone * lineInterval);
            return;
        }

        c.chantIndex = lineCount;
        // Between the last line and the trigger point, the next check is set to the end of the
        // lines.
        if (elapsed < triggerReady) {
            c.nextChantTick = c.castStartTick + linesEnd;
            return;
        }

        // Past the trigger point the trigger counts as already sent and launch is fixed at start +
        // launchTime; for chant that is start + 773.
        c.chantTriggerSent = true;
        c.nextChantTick = Long.MAX_VALUE;
        c.chantLaunchTick = c.castStartTick + launchTime;
    }

    /**
     * Matches both UUID and current dimension, so a held job from another dimension is not found
     * here.
     */
    private static HeldCastJob findHeldIncantation(EntityPlayerMP p) {
        if (p == null) return null;
        synchronized (HELD_JOBS) {
            for (int i = 0; i < HELD_JOBS.size(); i++) {
                HeldCastJob h = HELD_JOBS.get(i);
                if (h == null) continue;
                if (p.field_71093_bK == h.dimension && p.func_110124_au().equals(h.playerId)) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Removes and returns the first match by UUID and dimension; the release path uses this so
     * only one consumer gets the job.
     */
    private static HeldCastJob popHeldIncantation(EntityPlayerMP p) {
        if (p == null) return null;
        synchronized (HELD_JOBS) {
            for (int i = 0; i < HELD_JOBS.size(); i++) {
                HeldCastJob h = HELD_JOBS.get(i);
                if (h == null) continue;
                if (p.field_71093_bK == h.dimension && p.func_110124_au().equals(h.playerId)) {
                    HELD_JOBS.remove(i);
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Also clears null entries while scanning, and ignores dimension.
     */
    private static void removeHeldIncantation(java.util.UUID id) {
        if (id == null) return;
        synchronized (HELD_JOBS) {
            Iterator<HeldCastJob> it = HELD_JOBS.iterator();
            while (it.hasNext()) {
                HeldCastJob h = it.next();
                if (h == null || id.equals(h.playerId)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Posts one line each time nextChantTick is reached, then sets the trigger due pre-trigger
     * ticks after the last line and sends it once. Jobs configured by configureHeldMode hold
     * Long.MAX_VALUE here and return at once.
     */
    private static void tickHeldIncantation(WorldServer ws, EntityPlayerMP caster, HeldCastJob h, long now) {
        if (ws == null || caster == null || h == null) return;
        if (h.nextChantTick == Long.MAX_VALUE) return;
        if (now < h.nextChantTick) return;

        int lineCount = h.incantationLines == null ? 0 : h.incantationLines.length;
        if (h.chantIndex < lineCount) {
            broadcastChantLine(ws, caster, h.incantationLines[h.chantIndex], h.thirdFormMode, h.aimX, h.aimY, h.aimZ);
            h.chantIndex++;
            if (h.chantIndex >= lineCount) {
                h.triggerReadyTick = now + (long) h.chantPreTriggerTicks;
                h.nextChantTick = h.triggerReadyTick;
            } else {
                h.nextChantTick = now + (long) h.chantLineInterval;
            }
            return;
        }

        if (!h.chantTriggerSent && now >= h.triggerReadyTick) {
            broadcastTriggerLine(ws, caster, h.thirdFormMode, h.aimX, h.aimY, h.aimZ);
            h.chantTriggerSent = true;
            h.nextChantTick = Long.MAX_VALUE;
        }
    }

    /**
     * Searches only the given world's player list, so a caster who changed dimension is not found
     * and the ticker removes the job.
     */
    private static EntityPlayerMP findPlayer(WorldServer ws, java.util.UUID id) {
        if (ws == null || id == null) return null;
        java.util.List<EntityPlayer> players = ws.field_73010_i;
        for (int i = 0; i < players.size(); i++) {
            EntityPlayer player = players.get(i);
            if (player instanceof EntityPlayerMP && id.equals(player.func_110124_au())) {
                return (EntityPlayerMP)player;
            }
        }
        return null;
    }

    private static String chantStyled(String line, boolean thirdFormMode) {
        return (thirdFormMode ? HEX_THIRDFORM_OPEN : HEX_CHANT_OPEN) + line + (thirdFormMode ? HEX_THIRDFORM_CLOSE : HEX_CHANT_CLOSE);
    }

    private static void broadcastChantLine(WorldServer ws, EntityPlayerMP caster, String line, boolean thirdFormMode) {
        broadcastChantLine(ws, caster, line, thirdFormMode, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Null or empty lines are skipped; NaN target coordinates limit delivery to players near the
     * caster.
     */
    private static void broadcastChantLine(WorldServer ws, EntityPlayerMP caster, String line, boolean thirdFormMode, double targetX, double targetY, double targetZ) {
        if (ws == null || caster == null || line == null || line.isEmpty()) return;
        sendIncantationChatToNearby(ws, caster, chantStyled(line, thirdFormMode), targetX, targetY, targetZ);
    }

    private static void broadcastTriggerLine(WorldServer ws, EntityPlayerMP caster, boolean thirdFormMode) {
        broadcastTriggerLine(ws, caster, thirdFormMode, Double.NaN, Double.NaN, Double.NaN);
    }

    private static void broadcastTriggerLine(WorldServer ws, EntityPlayerMP caster, boolean thirdFormMode, double targetX, double targetY, double targetZ) {
        if (ws == null || caster == null) return;
        sendIncantationChatToNearby(ws, caster, thirdFormMode ? HEX_THIRDFORM_TRIGGER : HEX_CHANT_TRIGGER, targetX, targetY, targetZ);
    }

    /**
     * The caster always receives the text. Others qualify within 24 blocks of the caster or, when
     * the target point is finite, within 14 blocks of it; distances are compared squared.
     */
    private static void sendIncantationChatToNearby(WorldServer ws, EntityPlayerMP caster, String text, double targetX, double targetY, double targetZ) {
        if (ws == null || caster == null || text == null || text.length() == 0) return;

        final double casterRangeSq = INCANTATION_CHAT_CASTER_RANGE * INCANTATION_CHAT_CASTER_RANGE;
        final double targetRangeSq = INCANTATION_CHAT_TARGET_RANGE * INCANTATION_CHAT_TARGET_RANGE;
        final boolean hasTargetPoint = isValidPoint(targetX, targetY, targetZ);

        java.util.List<EntityPlayer> players = ws.field_73010_i;
        for (int i = 0; i < players.size(); i++) {
            EntityPlayer player = players.get(i);
            if (!(player instanceof EntityPlayerMP)) continue;

            EntityPlayerMP receiver = (EntityPlayerMP) player;
            boolean send = receiver == caster;
            if (!send) {
                send = distanceSq(receiver.field_70165_t, receiver.field_70163_u, receiver.field_70161_v, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v) <= casterRangeSq;
            }
            if (!send && hasTargetPoint) {
                send = distanceSq(receiver.field_70165_t, receiver.field_70163_u, receiver.field_70161_v, targetX, targetY, targetZ) <= targetRangeSq;
            }
            if (send) {
                receiver.func_145747_a(new ChatComponentText(text));
            }
        }
    }

    private static boolean isValidPoint(double x, double y, double z) {
        return !Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z) && !Double.isInfinite(x) && !Double.isInfinite(y) && !Double.isInfinite(z);
    }

    private static double distanceSq(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Posts one line per due tick, spacing the lines by the interval. After the last line it waits
     * one more interval plus the pre-trigger, sends the trigger once and sets the launch tick
     * final-lead ticks later. Nothing happens once the coffin has formed.
     */
    private static void tickChant(WorldServer ws, EntityPlayerMP caster, CastJob c, long now) {
        if (!c.incantationMode || ws == null || caster == null) return;
        if (c.coffinStarted) return;

        // Repairs a zero schedule by placing the next line one warmup after castStartTick.
        if (c.nextChantTick <= 0L) {
            c.nextChantTick = c.castStartTick + c.chantWarmupTicks;
        }

        if (now < c.nextChantTick) return;

        int lineCount = c.incantationLines == null ? 0 : c.incantationLines.length;
        if (c.chantIndex < lineCount) {
            broadcastChantLine(ws, caster, c.incantationLines[c.chantIndex], c.thirdFormMode, c.aimX, c.aimY, c.aimZ);
            c.chantIndex++;
            c.nextChantTick = now + (long) c.chantLineInterval;
            return;
        }

        if (!c.chantTriggerSent) {
            // nextChantTick already points one interval past the last line, so for chant the
            // trigger fires 58 + 43 ticks after the eleventh line.
            if (now < c.nextChantTick + (long) c.chantPreTriggerTicks) return;
            broadcastTriggerLine(ws, caster, c.thirdFormMode, c.aimX, c.aimY, c.aimZ);
            c.chantTriggerSent = true;
            c.chantLaunchTick = now + (long) c.chantFinalLeadTicks;
            c.nextChantTick = Long.MAX_VALUE;
        }
    }

    /**
     * Resizes the coffin to enclose both bodies, padded, but never smaller than the configured
     * size nor more than 0.95 larger per horizontal half-extent and 0.75 taller. Caster at x = 0
     * and target at x = 7 give a half width of 7.48 / 2 = 3.74, which is below the 3.2 + 0.95 =
     * 4.15 cap and centered at x = 3.5.
     */
    private static void configureSharedCoffinBounds(EntityPlayerMP caster, EntityLivingBase target, CastJob c) {
        if (caster == null || target == null || c == null) return;

        double minX = Math.min(caster.field_70165_t, target.field_70165_t);
        double maxX = Math.max(caster.field_70165_t, target.field_70165_t);
        double minZ = Math.min(caster.field_70161_v, target.field_70161_v);
        double maxZ = Math.max(caster.field_70161_v, target.field_70161_v);

        double casterMinY = caster.field_70121_D != null ? caster.field_70121_D.field_72338_b : caster.field_70163_u;
        double casterMaxY = caster.field_70121_D != null ? caster.field_70121_D.field_72337_e : (caster.field_70163_u + caster.field_70131_O);
        double targetMinY = target.field_70121_D != null ? target.field_70121_D.field_72338_b : target.field_70163_u;
        double targetMaxY = target.field_70121_D != null ? target.field_70121_D.field_72337_e : (target.field_70163_u + target.field_70131_O);

        // Small pads around both bodies; the bottom pad stays tight so the cage hugs their footing.
        double padXZ = 0.24D;
        double padYBottom = 0.06D;
        double padYTop = 0.24D;

        minX -= padXZ;
        maxX += padXZ;
        minZ -= padXZ;
        maxZ += padXZ;

        double minY = Math.min(casterMinY, targetMinY) - padYBottom;
        double maxY = Math.max(casterMaxY, targetMaxY) + padYTop;

        // The shared box may grow only a little past the normal coffin size.
        float chantHalfWidth = Math.max(c.halfWidth, (float)((maxX - minX) * 0.5D));
        float chantHalfDepth = Math.max(c.halfDepth, (float)((maxZ - minZ) * 0.5D));
        float chantHeight = Math.max(c.height, (float)(maxY - minY));

        chantHalfWidth = Math.min(chantHalfWidth, c.halfWidth + 0.95F);
        chantHalfDepth = Math.min(chantHalfDepth, c.halfDepth + 0.95F);
        chantHeight = Math.min(chantHeight, c.height + 0.75F);

        c.centerX = (minX + maxX) * 0.5D;
        c.centerZ = (minZ + maxZ) * 0.5D;
        // centerY is the vertical middle, so the box bottom sits at the padded lowest foot.
        c.centerY = minY + chantHeight * 0.5D;

        c.halfWidth = chantHalfWidth;
        c.halfDepth = chantHalfDepth;
        c.height = chantHeight;
    }

    /**
     * Uses the entity distance, so the shared box applies when caster and target are at most 7.25
     * blocks apart at lock time.
     */
    private static boolean shouldUseSharedCoffin(EntityPlayerMP caster, EntityLivingBase target) {
        if (caster == null || target == null) return false;
        return caster.func_70032_d(target) <= SHARED_BOX_MAX_DISTANCE;
    }

    /**
     * Zeroes motion and fall distance, then sets the position; players are moved through their
     * network handler so the client is corrected too.
     */
    private static void freezeEntity(Entity entity, double x, double y, double z) {
        if (entity == null) return;
        entity.field_70159_w = 0.0D;
        entity.field_70181_x = 0.0D;
        entity.field_70179_y = 0.0D;
        entity.field_70143_R = 0.0F;
        if (entity instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP)entity;
            mp.field_71135_a.func_147364_a(x, y, z, entity.field_70177_z, entity.field_70125_A);
        } else {
            entity.func_70107_b(x, y, z);
        }
    }

    /**
     * Vertical extent is centerY plus or minus half the height; a null job yields a zero-size box
     * at the origin.
     */
    private static AxisAlignedBB getCoffinBox(CastJob c, float padXZ, float padY) {
        if (c == null) return AxisAlignedBB.func_72330_a(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

        float xz = Math.max(0.0F, padXZ);
        float y = Math.max(0.0F, padY);
        return AxisAlignedBB.func_72330_a(
                c.centerX - c.halfWidth - xz,
                c.centerY - c.height * 0.50D - y,
                c.centerZ - c.halfDepth - xz,
                c.centerX + c.halfWidth + xz,
                c.centerY + c.height * 0.50D + y,
                c.centerZ + c.halfDepth + xz
        );
    }

    /**
     * Clamps the entity's feet inside walls inset by half its width plus 0.04 (at least 0.14),
     * with its head kept below the lid. A 0.6-wide entity is kept 0.34 from each side wall.
     */
    private static void keepEntityInside(Entity entity, CastJob c) {
        if (entity == null || c == null) return;

        // Clamp the entity's feet position inside the coffin walls, inset by its own size.
        double halfH = c.height * 0.50D;
        double wallPadX = Math.max(0.14D, (double)entity.field_70130_N * 0.50D + 0.04D);
        double wallPadZ = Math.max(0.14D, (double)entity.field_70130_N * 0.50D + 0.04D);
        double wallPadY = Math.max(0.04D, (double)entity.field_70131_O * 0.02D);
        double minX = c.centerX - c.halfWidth + wallPadX;
        double maxX = c.centerX + c.halfWidth - wallPadX;
        double minZ = c.centerZ - c.halfDepth + wallPadZ;
        double maxZ = c.centerZ + c.halfDepth - wallPadZ;
        double minY = c.centerY - halfH + wallPadY;
        // The top limit subtracts the entity's full height, at least 0.18, so the feet clamp keeps
        // the head inside the coffin.
        double maxY = c.centerY + halfH - Math.max(0.18D, (double)entity.field_70131_O);

        // When the entity is larger than the box on an axis the limits cross, so they collapse to
        // their midpoint and the entity is pinned to the center on that axis.
        if (maxX < minX) { double mid = (minX + maxX) * 0.5D; minX = maxX = mid; }
        if (maxZ < minZ) { double mid = (minZ + maxZ) * 0.5D; minZ = maxZ = mid; }
        if (maxY < minY) { double mid = (minY + maxY) * 0.5D; minY = maxY = mid; }

        double x = entity.field_70165_t;
        double z = entity.field_70161_v;
        double y = entity.field_70121_D != null ? entity.field_70121_D.field_72338_b : entity.field_70163_u;

        double clampedX = Math.max(minX, Math.min(maxX, x));
        double clampedY = Math.max(minY, Math.min(maxY, y));
        double clampedZ = Math.max(minZ, Math.min(maxZ, z));

        // Movement is applied only when a coordinate actually changed; the velocity trimming below
        // runs either way.
        boolean moved = (clampedX != x) || (clampedY != y) || (clampedZ != z);

        // Cancel velocity that pushes into a nearby wall.
        double wallStop = 0.16D;
        // Within 0.16 blocks of a wall, only the velocity component heading into that wall is
        // zeroed, so the entity can still move away from it.
        if (x <= minX + wallStop && entity.field_70159_w < 0.0D) entity.field_70159_w = 0.0D;
        if (x >= maxX - wallStop && entity.field_70159_w > 0.0D) entity.field_70159_w = 0.0D;
        if (z <= minZ + wallStop && entity.field_70179_y < 0.0D) entity.field_70179_y = 0.0D;
        if (z >= maxZ - wallStop && entity.field_70179_y > 0.0D) entity.field_70179_y = 0.0D;
        if (y <= minY + 0.10D && entity.field_70181_x < 0.0D) entity.field_70181_x = 0.0D;
        if (y >= maxY - 0.10D && entity.field_70181_x > 0.0D) entity.field_70181_x = 0.0D;

        if (moved) {
            entity.field_70143_R = 0.0F;
            if (entity instanceof EntityPlayerMP) {
                EntityPlayerMP mp = (EntityPlayerMP) entity;
                mp.field_71135_a.func_147364_a(clampedX, clampedY, clampedZ, entity.field_70177_z, entity.field_70125_A);
            } else {
                entity.func_70107_b(clampedX, clampedY, clampedZ);
            }
        }
    }

    /**
     * The caster is skipped, so in a shared box the caster is neither held in place nor damaged by
     * this cast.
     */
    private static void containEntities(EntityPlayerMP caster, CastJob c) {
        if (caster == null || c == null || caster.field_70170_p == null) return;
        World w = caster.field_70170_p;
        AxisAlignedBB box = getCoffinBox(c, Math.max(c.hitPadXZ, 0.35F), Math.max(c.hitPadY, 0.25F));
        List<EntityLivingBase> hits = w.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < hits.size(); i++) {
            EntityLivingBase e = hits.get(i);
            if (e == null || e.field_70128_L || e == caster) continue;
            keepEntityInside(e, c);
        }
    }

    /**
     * Uses the same padded box as containment, so whatever is held is also hit. Failures are
     * caught per entity so one bad target does not stop damage to the rest.
     */
    private static void damageInside(EntityPlayerMP caster, CastJob c) {
        if (caster == null || c == null || caster.field_70170_p == null) return;
        World w = caster.field_70170_p;
        AxisAlignedBB box = getCoffinBox(c, Math.max(c.hitPadXZ, 0.35F), Math.max(c.hitPadY, 0.25F));
        List<EntityLivingBase> hits = w.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < hits.size(); i++) {
            EntityLivingBase e = hits.get(i);
            if (e == null || e.field_70128_L || e == caster) continue;
            try {
                DAMAGE.deal(caster, e, getDamageForTarget(e, c), createBlackCoffinDamageSource(caster, c));
                applyGuaranteedPlayerBodyChip(caster, e, c);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Non-players take the job damage; players take it times the mode's configured multiplier,
     * with negative multipliers treated as 0.
     */
    private static float getDamageForTarget(EntityLivingBase target, CastJob c) {
        if (c == null) return 0.0F;
        float damage = c.damage;
        if (!(target instanceof EntityPlayer)) return damage;

        float mult = ModConfig.blackCoffinPlayerDamageMultiplier;
        if (c.thirdFormMode) mult = ModConfig.blackCoffinThirdFormPlayerDamageMultiplier;
        else if (c.chantMode) mult = ModConfig.blackCoffinChantPlayerDamageMultiplier;
        if (mult < 0.0F) mult = 0.0F;
        return damage * mult;
    }

    /**
     * For player targets, takes a configured percentage of their max body value (or of the current
     * value when no max is stored), clamped by the configured min and max when those are positive
     * and never beyond the current body. Chip 500 with min 1000 becomes 1000; with only 700 body
     * left it becomes 700, and the emptied body triggers a 1-point hit.
     */
    private static void applyGuaranteedPlayerBodyChip(EntityPlayerMP caster, EntityLivingBase target, CastJob c) {
        if (!(target instanceof EntityPlayer) || c == null) return;

        float percent = ModConfig.blackCoffinPlayerGuaranteedBodyPercent;
        if (c.thirdFormMode) percent = ModConfig.blackCoffinThirdFormPlayerGuaranteedBodyPercent;
        else if (c.chantMode) percent = ModConfig.blackCoffinChantPlayerGuaranteedBodyPercent;
        if (percent <= 0.0F) return;

        NBTTagCompound entityData = target.getEntityData();
        if (entityData == null) return;

        NBTTagCompound persisted = null;
        if (entityData.func_150297_b("PlayerPersisted", 10)) {
            persisted = entityData.func_74775_l("PlayerPersisted");
        }

        double persistedBody = readBody(persisted);
        double entityBody = readBody(entityData);
        // The persisted value is used when positive; otherwise the root entity value. Missing
        // values read as -1 and stop the chip.
        double body = persistedBody > 0.0D ? persistedBody : entityBody;
        if (body <= 0.0D) return;

        double persistedMax = readBodyMax(persisted);
        double entityMax = readBodyMax(entityData);
        double maxBody = Math.max(persistedMax, entityMax);
        double basis = maxBody > 0.0D ? maxBody : body;

        double chip = basis * (double) percent;
        double min = Math.max(0.0D, ModConfig.blackCoffinPlayerGuaranteedBodyMin);
        double max = Math.max(0.0D, ModConfig.blackCoffinPlayerGuaranteedBodyMax);
        if (min > 0.0D && chip < min) chip = min;
        if (max > 0.0D && chip > max) chip = max;
        if (chip <= 0.0D) return;
        if (chip > body) chip = body;

        boolean changed = false;
        // The same chip is subtracted in both stores, each from its own current value.
        changed |= subtractBodyChip(persisted, chip);
        changed |= subtractBodyChip(entityData, chip);
        if (!changed) return;

        if (persisted != null) {
            entityData.func_74782_a("PlayerPersisted", persisted);
        }

        double nextPersisted = readBody(persisted);
        double nextEntity = readBody(entityData);
        // A persisted value of 0 or more decides; only a missing persisted store defers to the
        // root value. At 0 or below, the 1-point hit goes through the damage applier.
        double next = nextPersisted >= 0.0D ? nextPersisted : nextEntity;
        if (next <= 0.0D && caster != null) {
            try {
                DAMAGE.deal(caster, target, 1.0F, createBlackCoffinDamageSource(caster, c));
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Tag type 99 matches any numeric tag; -1 signals missing, non-finite or unreadable.
     */
    private static double readBody(NBTTagCompound store) {
        if (store == null || !store.func_150297_b("jrmcBdy", 99)) return -1.0D;
        try {
            double body = store.func_74769_h("jrmcBdy");
            if (Double.isNaN(body) || Double.isInfinite(body)) return -1.0D;
            return body;
        } catch (Throwable ignored) {
            return -1.0D;
        }
    }

    /**
     * Writes the reduced body back as a float capped near 2.147e9 and floored at 0, sets the
     * damaged flag and records the chip, at least 1, as an int. It returns false when the store
     * lacks a positive finite body.
     */
    private static boolean subtractBodyChip(NBTTagCompound store, double chip) {
        if (store == null || chip <= 0.0D || !store.func_150297_b("jrmcBdy", 99)) return false;
        try {
            double body = store.func_74769_h("jrmcBdy");
            if (Double.isNaN(body) || Double.isInfinite(body) || body <= 0.0D) return false;

            double next = body - chip;
            if (next < 0.0D) next = 0.0D;
            if (next > 2.147E9D) next = 2.147E9D;

            store.func_74776_a("jrmcBdy", (float) next);
            store.func_74757_a("jrmcDamaged", true);
            store.func_74768_a("jrmcLastDamageReceived", (int) Math.min((double)Integer.MAX_VALUE, Math.max(1.0D, chip)));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Labels damage with the mode variant; without a caster a built-in damage source is used.
     */
    private static DamageSource createBlackCoffinDamageSource(EntityPlayerMP caster, CastJob c) {
        String variant = "Normal";
        if (c != null && c.thirdFormMode) variant = "3rd Form";
        else if (c != null && c.chantMode) variant = "Chant";
        if (caster == null) return DamageSource.field_76376_m;
        return new HexSkillDamageSource("blackcoffin", caster, "Black Coffin", variant);
    }

    /**
     * Key order decides when several are present; 0 means none, and the chip then uses the current
     * body as its basis.
     */
    private static double readBodyMax(NBTTagCompound store) {
        if (store == null) return 0.0D;
        try {
            if (store.func_150297_b("jrmcBdyF", 99)) return store.func_74769_h("jrmcBdyF");
            if (store.func_150297_b("jrmcBdyMax", 99)) return store.func_74769_h("jrmcBdyMax");
            if (store.func_150297_b("jrmcBdyM", 99)) return store.func_74769_h("jrmcBdyM");
        } catch (Throwable ignored) {}
        return 0.0D;
    }

    /**
     * Server-side state for one player's held chant or third-form charge: its line set and
     * timings, how far the spoken incantation has progressed, the last hold length and aim, and
     * refresh timestamps for expiry.
     */
    private static final class HeldCastJob {
        java.util.UUID playerId;
        int dimension;
        boolean chantMode;
        boolean thirdFormMode;
        String[] incantationLines;
        int chantWarmupTicks;
        int chantLineInterval;
        int chantPreTriggerTicks;
        int chantIndex;
        long nextChantTick;
        long triggerReadyTick;
        boolean chantTriggerSent;
        long lastRefreshTick;
        long createdTick;
        long lastChargeFxTick;
        int lastHoldTicks;
        double aimX = Double.NaN;
        double aimY = Double.NaN;
        double aimZ = Double.NaN;
        boolean hasAim;
    }

    /**
     * One queued or active coffin. Cast timing and incantation schedule come first; the lock and
     * center fields are set once when the coffin forms at castEndTick, and burstTick and endTick
     * then drive damage and removal.
     */
    private static final class CastJob {
        java.util.UUID playerId;
        int dimension;
        long castStartTick;
        long castEndTick;
        /**
         * burstTick is lock + form + seal + post-seal; endTick adds the burst ticks plus 2.
         */
        long burstTick;
        long endTick;

        double range;
        float halfWidth;
        float halfDepth;
        float height;
        float damage;

        int formTicks;
        int sealTicks;
        int burstTicks;
        int postSealTicks;
        float hitPadXZ;
        float hitPadY;
        boolean slowMode;
        boolean chantMode;
        boolean thirdFormMode;
        boolean incantationMode;
        String[] incantationLines;
        int chantWarmupTicks;
        int chantLineInterval;
        int chantPreTriggerTicks;
        int chantFinalLeadTicks;
        int chantIndex;
        long nextChantTick;
        boolean chantTriggerSent;
        long chantLaunchTick;
        double aimX;
        double aimY;
        double aimZ;

        /**
         * -1 until a target is locked; stays -1 when the coffin forms at the aim point.
         */
        int lockedEntityId = -1;
        double lockX;
        double lockY;
        double lockZ;
        double centerX;
        double centerY;
        double centerZ;
        /**
         * Set once at lock; it stops the chant from ticking and prevents a second lock.
         */
        boolean coffinStarted;
        boolean burstDone;
        boolean renderCasterCoffin;
        boolean targetOnlyDamage;
        long createdTick;
        long nextContainTick;
    }

    // Every 5 server ticks, pushes each online player's Black Coffin level to their client.
    private static void tickBlackCoffinLevelSync() {
        // Sends every 5th server tick to each live player in every loaded world.
        BLACK_COFFIN_LEVEL_SYNC_COUNTER++;
        if (BLACK_COFFIN_LEVEL_SYNC_COUNTER < 5) return;
        BLACK_COFFIN_LEVEL_SYNC_COUNTER = 0;
        MinecraftServer srv = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (srv == null || srv.field_71305_c == null) return;
        for (int i = 0; i < srv.field_71305_c.length; i++) {
            WorldServer ws = srv.field_71305_c[i];
            if (ws == null) continue;
            java.util.List<EntityPlayer> players = ws.field_73010_i;
            if (players == null || players.isEmpty()) continue;
            for (int j = 0; j < players.size(); j++) {
                EntityPlayer player = players.get(j);
                if (player instanceof EntityPlayerMP && !player.field_70128_L) {
                    HexBlackCoffinAPI.syncBlackCoffinLevelToClient((EntityPlayerMP) player);
                }
            }
        }
    }

    /**
     * Registered once through ensureTicker. At the end of each server tick it syncs levels and
     * cooldowns, prunes held charges, then runs every cast job through chant, lock, containment,
     * burst and removal.
     */
    public static final class TickHandler {
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent evt) {
            // Only the END phase runs, so each server tick is handled once.
            if (evt.phase != TickEvent.Phase.END) return;

            tickBlackCoffinLevelSync();

            // Once a second, resend the remaining cooldown to every player that has one.
            BLACK_COFFIN_COOLDOWN_SYNC_COUNTER++;
            // Uses the server's player list, so players in every dimension receive a cooldown
            // resync while any cooldown remains.
            if (BLACK_COFFIN_COOLDOWN_SYNC_COUNTER >= 20) {
                BLACK_COFFIN_COOLDOWN_SYNC_COUNTER = 0;
                try {
                    MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
                    if (server != null
                            && server.func_71203_ab() != null
                            && server.func_71203_ab().field_72404_b != null) {
                        java.util.List players = server.func_71203_ab().field_72404_b;
                        for (int idx = 0; idx < players.size(); idx++) {
                            EntityPlayer player = (EntityPlayer) players.get(idx);
                            if (!(player instanceof EntityPlayerMP)) continue;
                            EntityPlayerMP p = (EntityPlayerMP) player;
                            if (p.field_70170_p == null || p.field_70170_p.field_72995_K) continue;
                            long now = getGlobalServerTick((WorldServer) p.field_70170_p);
                            String mode = getBlackCoffinCooldownMode(p, now);
                            if (mode != null) {
                                syncBlackCoffinCooldownToClient(p, mode, now);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // Held jobs are only pruned here: removed when null, when the world or caster is gone
            // or dead, when older than the configured life, or when unrefreshed for more than 20
            // ticks.
            synchronized (HELD_JOBS) {
                Iterator<HeldCastJob> it = HELD_JOBS.iterator();
                while (it.hasNext()) {
                    HeldCastJob h = it.next();
                    if (h == null) {
                        it.remove();
                        continue;
                    }

                    WorldServer ws = FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(h.dimension);
                    if (ws == null) {
                        it.remove();
                        continue;
                    }

                    EntityPlayerMP caster = findPlayer(ws, h.playerId);
                    if (caster == null || caster.field_70128_L) {
                        it.remove();
                        continue;
                    }

                    long now = ws.func_82737_E();
                    // A missing creation tick is replaced by now so the life limit counts from the
                    // first tick seen.
                    if (h.createdTick <= 0L) h.createdTick = now;
                    int maxHeldLife = getBlackCoffinMaxJobLifeTicks();
                    if (maxHeldLife > 0 && now - h.createdTick > maxHeldLife) {
                        it.remove();
                        continue;
                    }
                    // Drop held charges the client has stopped refreshing.
                    if (now - h.lastRefreshTick > 20L) {
                        it.remove();
                        continue;
                    }
                }
            }

            // Returning on an empty list is safe because job processing is the last step of the
            // tick.
            synchronized (JOBS) {
                if (JOBS.isEmpty()) return;
                Iterator<CastJob> it = JOBS.iterator();

                while (it.hasNext()) {
                    CastJob c = it.next();
                    if (c == null) {
                        it.remove();
                        continue;
                    }

                    WorldServer ws = FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(c.dimension);
                    if (ws == null) {
                        it.remove();
                        continue;
                    }

                    EntityPlayerMP caster = findPlayer(ws, c.playerId);
                    if (caster == null || caster.field_70128_L) {
                        it.remove();
                        continue;
                    }

                    long now = ws.func_82737_E();

                    // A missing creation tick falls back to the cast start, or now, before the
                    // life check.
                    if (c.createdTick <= 0L) c.createdTick = c.castStartTick > 0L ? c.castStartTick : now;
                    int maxJobLife = getBlackCoffinMaxJobLifeTicks();
                    if (maxJobLife > 0 && now - c.createdTick > maxJobLife) {
                        it.remove();
                        continue;
                    }

                    // While a chant runs the coffin cannot form. Whenever castEndTick is reached
                    // early it is pushed 5 ticks ahead, so after launch the coffin forms at the
                    // later of the launch tick and the current castEndTick.
                    if (c.incantationMode && !c.coffinStarted) {
                        tickChant(ws, caster, c, now);

                        if (!c.chantTriggerSent || now < c.chantLaunchTick) {
                            if (now >= c.castEndTick) {
                                c.castEndTick = now + 5L;
                            }
                            continue;
                        }
                    }

                    // The target is searched again at lock time with a wider cone (dot 0.72), so
                    // the coffin lands on whoever is in front then, not on the earlier aim hint.
                    if (!c.coffinStarted && now >= c.castEndTick) {
                        EntityLivingBase target = findTargetInFront(caster, c.range, 0.72D);
                        if (target != null) {
                            c.lockedEntityId = target.func_145782_y();
                            c.lockX = target.field_70165_t;
                            c.lockY = target.field_70121_D.field_72338_b;
                            c.lockZ = target.field_70161_v;

                            c.centerX = target.field_70165_t;
                            c.centerY = target.field_70121_D.field_72338_b + c.height * 0.50D;
                            c.centerZ = target.field_70161_v;

                            // A close caster shares one box with the target.
                            if (shouldUseSharedCoffin(caster, target)) {
                                configureSharedCoffinBounds(caster, target, c);
                            }
                        } else {
                            // With no target, the coffin is centered on the aim point taken when
                            // the cast was queued, and the lock point is set to its bottom.
                            c.centerX = c.aimX;
                            c.centerY = c.aimY;
                            c.centerZ = c.aimZ;
                            c.lockX = c.aimX;
                            c.lockY = c.aimY - c.height * 0.50D;
                            c.lockZ = c.aimZ;
                        }

                        c.coffinStarted = true;
                        // Normal mode: locked at tick T, the burst lands at T + 22 and the job
                        // ends at T + 32.
                        c.burstTick = now + c.formTicks + c.sealTicks + c.postSealTicks;
                        c.endTick = c.burstTick + c.burstTicks + 2L;

                        broadcastDischarge(ws, caster, c.centerX, c.centerY, c.centerZ);
                        broadcastCoffin(ws, c.centerX, c.centerY, c.centerZ, c.halfWidth, c.halfDepth, c.height,
                                c.formTicks, c.sealTicks, c.postSealTicks, c.burstTicks);
                        ws.func_72908_a(c.centerX, c.centerY, c.centerZ, "hexcolortext:black_coffin_fill", 0.95F, 1.0F);
                    }

                    // Containment runs from lock until endTick, every tick or at the configured
                    // interval when optimization is on.
                    if (c.coffinStarted && now < c.endTick) {
                        if (!ModConfig.blackCoffinServerOptimization
                                || c.nextContainTick <= 0L
                                || now >= c.nextContainTick) {
                            containEntities(caster, c);
                            c.nextContainTick = now + (long) getBlackCoffinContainIntervalTicks();
                        }
                    }

                    // burstDone ensures damage is dealt exactly once, even if the tick passes
                    // burstTick across several iterations.
                    if (c.coffinStarted && !c.burstDone && now >= c.burstTick) {
                        c.burstDone = true;
                        damageInside(caster, c);
                        ws.func_72908_a(c.centerX, c.centerY, c.centerZ, "hexcolortext:black_coffin_impact", 1.0F, 1.0F);
                    }

                    // The job stays after the burst until endTick so containment continues through
                    // the burst effect.
                    if (c.coffinStarted && now >= c.endTick) {
                        it.remove();
                    }
                }
            }
        }
    }
}
