/*
 * Stores each player's hair appearance settings in an NBT compound named "Hair" inside the
 * persistent player data, and sends them to clients as packets. Readers go through getHairTag,
 * which never creates the section. Writers go through ensureHairTag, which creates it. Both move
 * data found in the older per-entity location into the persistent root the first time they see it.
 * String inputs are normalized through alias tables and numeric inputs are clamped on both write
 * and read, so stored values stay in range. No setter sends anything, so callers must follow
 * writes with sync, broadcastState or syncTo; clear is the one method that syncs itself.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairGuiOpen;
import com.example.examplemod.network.PacketHexHairSync;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * Public, addon-friendly wrapper for controlling per-player "Hex Hair".
 *
 * Settings live in the player's persistent "Hair" NBT section and are
 * pushed to clients through the sync helpers.
 */
public final class HexHairAPI {

    /**
     * The three mode values, and the only strings normalizeMode can return; any other input
     * collapses to MODE_OFF.
     */
    public static final String MODE_OFF = "off";
    public static final String MODE_TWEAK = "tweak";
    public static final String MODE_REPLACE = "replace";

    /**
     * Overlay values that normalizeOverlayMode can return, together with OVERLAY_DEBUGNODES;
     * OVERLAY_TIPS is accepted only as an input alias.
     */
    public static final String OVERLAY_OFF = "off";
    public static final String OVERLAY_SPLIT = "split";
    public static final String OVERLAY_GRADIENT = "gradient";

    public static final String OVERLAY_MULTI = "multi";

    public static final String OVERLAY_CHAOSMULTI = "chaosmulti";
	public static final String OVERLAY_RAINBOW = "rainbow";
	/** Hair animation modes. */
	public static final String ANIM_OFF = "off";

	public static final String ANIM_PULSE = "pulse";

	public static final String ANIM_BREATH = "breath";

	public static final String ANIM_STROBE = "strobe";

	public static final String ANIM_WAVE = "wave";

	public static final String ANIM_CYCLE = "cycle";

	public static final String ANIM_RAINBOWWAVE = "rainbowwave";

	/**
	 * Matched by normalizeOverlayMode but resolved to OVERLAY_OFF, so it is never stored or sent
	 * as an overlay mode.
	 */
	public static final String OVERLAY_TIPS = "tips";
	public static final String OVERLAY_DEBUGNODES = "debugnodes";

    // Overlay direction presets.
    public static final String AXIS_ROOTS = "roots";
    /**
     * Same string as OVERLAY_TIPS; the two are told apart only by which normalizer receives them.
     */
    public static final String AXIS_TIPS = "tips";
    public static final String AXIS_FRONT = "front";
    public static final String AXIS_BACK = "back";
    public static final String AXIS_SIDES = "sides";
    public static final String AXIS_CENTER = "center";
    public static final String AXIS_LEFT = "left";
    public static final String AXIS_RIGHT = "right";

    private HexHairAPI() {}

    public static boolean isHairBridgeEnabled() {
        return ModConfig.enableHairBridge;
    }

	// Remove the legacy "Hair" compound from the per-entity root once it has
	// been migrated; drop the whole root when nothing else is left in it.

	private static void clearLegacyHairRoot(EntityPlayer player) {
		// A null player makes the cleanup a no-op.
		if (player == null) return;
		// Any Throwable here is swallowed, so a failed cleanup never undoes or hides the migration
		// the caller has just performed.
		try {
			NBTTagCompound legacyRoot = HexUnifiedNBT.peekEntityRoot(player);
			if (legacyRoot != null) {
				legacyRoot.func_82580_o("Hair");
				if (legacyRoot.func_82582_d()) {
					NBTTagCompound rootNbt = player.getEntityData();
					if (rootNbt != null) rootNbt.func_82580_o("HexColorText");
				}
			}
		} catch (Throwable ignored) {
		}
	}

    /**
     * Returns the Hair NBT section for a player if present.
     *
     * IMPORTANT: This does NOT create a new Hair section. Use ensureHairTag()
     * if you want to explicitly create/mark it as active.
     */
    public static NBTTagCompound getHairTag(EntityPlayer player) {
        if (player == null) return null;
        // The persistent section always wins. The legacy location is consulted only when this is
        // absent, so after one successful migration every later call returns here.
        NBTTagCompound hair = HexUnifiedNBT.peekPersistentPlayerSection(player, "Hair");
        if (hair != null) return hair;

        // Legacy bridge: migrate old tags from the per-entity root (safe).
        NBTTagCompound legacy = HexUnifiedNBT.peekEntitySection(player, "Hair");
        if (legacy != null) {
            NBTTagCompound persistentRoot = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
            if (persistentRoot != null) {
                // The legacy compound is copied under "Hair" in the persistent root and the legacy
                // copy is cleared. The section is then read back from the persistent root, so the
                // caller edits the compound that will actually be saved.
                persistentRoot.func_74782_a("Hair", legacy);
				clearLegacyHairRoot(player);
                return persistentRoot.func_74775_l("Hair");
            }
            // If no persistent root can be obtained, the legacy compound is returned in place and
            // not migrated, so writes through it stay in the old location.
            return legacy;
        }

        // Null means no hair data in either location; every getter turns this into its default
        // value.
        return null;
    }

    public static NBTTagCompound ensureHairTag(EntityPlayer player) {
        if (player == null) return null;
        // Creates an empty persistent section when none exists; null comes back only when even
        // that is impossible.
        NBTTagCompound hair = HexUnifiedNBT.ensurePersistentPlayerSection(player, "Hair");
        if (hair == null) return null;

        // Legacy bridge: migrate any old root data into the persistent player root.
        NBTTagCompound legacy = HexUnifiedNBT.peekEntitySection(player, "Hair");
        // When legacy data exists, it replaces the section that was just ensured, including any
        // values already stored there.
        if (legacy != null) {
            NBTTagCompound persistentRoot = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
            if (persistentRoot != null) {
                persistentRoot.func_74782_a("Hair", legacy);
				clearLegacyHairRoot(player);
                return persistentRoot.func_74775_l("Hair");
            }
        }
        return hair;
    }

	/** Clears the persisted Hair data and syncs the change. */
	public static void clear(EntityPlayer player) {
		if (player == null) return;
		// Both locations are cleared, so a later getHairTag cannot re-migrate stale legacy data.
		// The sync that follows sends a packet with enabled false and every field at its default.
		NBTTagCompound persistentRoot = HexUnifiedNBT.peekPersistentPlayerRoot(player);
		if (persistentRoot != null) persistentRoot.func_82580_o("Hair");
		NBTTagCompound legacyRoot = HexUnifiedNBT.peekEntityRoot(player);
		if (legacyRoot != null) legacyRoot.func_82580_o("Hair");
		sync(player);
	}

    /**
     * Persist preference. When false, a relog should auto-disable Hair.
     */
    public static void setPersist(EntityPlayer player, boolean persist) {
        // Creates the section but does not call autoEnableTweak, so changing the persist flag
        // alone never switches hair on.
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74757_a("Persist", persist);
    }

    public static boolean isPersistEnabled(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // The result is false only when the key is present and explicitly false, for example after
        // setPersist(player, false).
        return hair == null || !hair.func_74764_b("Persist") || hair.func_74767_n("Persist"); // default true
    }

    /**
     * If persist is false, immediately disable hair with mode off (used on login).
     */
    public static void applyLoginPersist(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound hair = getHairTag(player);
        // A player without a hair section is left alone; no section is created here.
        if (hair == null) return;
        // Only an explicit Persist=false disables hair. Nothing is sent, so the caller must sync
        // afterwards if clients should see the change.
        if (!isPersistEnabled(player)) {
            hair.func_74757_a("Enabled", false);
            hair.func_74778_a("Mode", MODE_OFF);
        }
    }

    public static void setEnabled(EntityPlayer player, boolean enabled) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74757_a("Enabled", enabled);
        // Disabling also forces Mode to off. As a result, setEnabled(false) followed by
        // setEnabled(true) leaves Enabled true but Mode off, and isTagActive stays false until
        // setMode or a value setter picks a mode.
        if (!enabled) hair.func_74778_a("Mode", MODE_OFF);
    }

    public static boolean isEnabled(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Checks only the flag, not the mode, so this can be true while isTagActive and packetFor
        // treat the hair as inactive.
        return hair != null && hair.func_74767_n("Enabled");
    }

    public static void setMode(EntityPlayer player, String mode) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        String norm = normalizeMode(mode);
        hair.func_74778_a("Mode", norm);
        // Enabled is derived from the normalized mode. For example, " Replace " stores replace
        // with Enabled true, while "bogus" stores off with Enabled false.
        hair.func_74757_a("Enabled", !MODE_OFF.equals(norm));
    }

    public static String getMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("Mode")) return MODE_OFF;
        // Stored text is normalized again on read, so a value written by other code still comes
        // back as one of the three modes.
        return normalizeMode(hair.func_74779_i("Mode"));
    }

    /** Back anchor value, stored as given. */
    public static void setBack(EntityPlayer player, int back) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // Stored without clamping, unlike the color and percentage setters.
        hair.func_74768_a("Back", back);
        autoEnableTweak(hair);
    }

    public static int getBack(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Unlike the color getters, Back and Front read -1 whenever the tag is inactive (disabled
        // or mode off), even if a value is stored.
        return (isTagActive(hair) && hair.func_74764_b("Back")) ? hair.func_74762_e("Back") : -1;
    }

    public static void clearBack(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Back");
    }

    /** Front anchor value, stored as given. */
    public static void setFront(EntityPlayer player, int front) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Front", front);
        autoEnableTweak(hair);
    }

    public static int getFront(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return (isTagActive(hair) && hair.func_74764_b("Front")) ? hair.func_74762_e("Front") : -1;
    }

    public static void clearFront(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Front");
    }

    public static void setColor(EntityPlayer player, int color) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // Clamped to 0..0xFFFFFF, so -5 is stored as 0 and 0x1000000 as 0xFFFFFF.
        hair.func_74768_a("Color", clampColor(color));
        autoEnableTweak(hair);
    }

    public static int getColor(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Because the setters never store a negative value, -1 from here means unset unless the
        // tag was written elsewhere.
        return hair != null && hair.func_74764_b("Color") ? hair.func_74762_e("Color") : -1;
    }

    public static void clearColor(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color");
    }

    public static void setColor2(EntityPlayer player, int color2) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color2", clampColor(color2));
        autoEnableTweak(hair);
    }

    public static int getColor2(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return hair != null && hair.func_74764_b("Color2") ? hair.func_74762_e("Color2") : -1;
    }

    public static void clearColor2(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color2");
    }

    public static void setColor3(EntityPlayer player, int color3) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color3", clampColor(color3));
        autoEnableTweak(hair);
    }

    public static int getColor3(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return hair != null && hair.func_74764_b("Color3") ? hair.func_74762_e("Color3") : -1;
    }

    public static void clearColor3(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("Color3");
    }

    public static void setColor4(EntityPlayer player, int color4) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("Color4", clampColor(color4));
        autoEnableTweak(hair);
    }

	public static int getColor4(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		return hair != null && hair.func_74764_b("Color4") ? hair.func_74762_e("Color4") : -1;
	}

	public static void clearColor4(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		if (hair != null) hair.func_82580_o("Color4");
	}

	/**
	 * SSJ4 fur color layer.
	 *
	 * This is a *separate* color from the main hair colors.
	 *
	 * Stored in the player's PERSISTENT hair tag.
	 */
	public static void setSsj4FurEnabled(EntityPlayer player, boolean enabled) {
		NBTTagCompound hair = ensureHairTag(player);
		if (hair == null) return;
		// autoEnableTweak runs only when the flag is turned on; turning it off leaves Enabled and
		// Mode untouched.
		hair.func_74757_a("Ssj4FurEnabled", enabled);
		if (enabled) autoEnableTweak(hair);
	}

	public static boolean isSsj4FurEnabled(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		// A missing key reads as false.
		return hair != null && hair.func_74767_n("Ssj4FurEnabled");
	}

	public static void setSsj4FurColor(EntityPlayer player, int rgb) {
		NBTTagCompound hair = ensureHairTag(player);
		if (hair == null) return;
		hair.func_74768_a("Ssj4FurColor", clampColor(rgb));
		autoEnableTweak(hair);
	}

	public static int getSsj4FurColor(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		return hair != null && hair.func_74764_b("Ssj4FurColor") ? hair.func_74762_e("Ssj4FurColor") : -1;
	}

	public static void clearSsj4FurColor(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		if (hair != null) hair.func_82580_o("Ssj4FurColor");
	}

	/**
	 * SSJ4 fur **animation** toggle.
	 *
	 * Stored in the player's PERSISTENT hair tag.
	 */
	public static void setSsj4FurAnimEnabled(EntityPlayer player, boolean enabled) {
		NBTTagCompound hair = ensureHairTag(player);
		if (hair == null) return;
		hair.func_74757_a("Ssj4FurAnimEnabled", enabled);
		// As with the fur flag, only turning the animation on switches the hair on.
		if (enabled) autoEnableTweak(hair);
	}

	public static boolean isSsj4FurAnimEnabled(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		return hair != null && hair.func_74767_n("Ssj4FurAnimEnabled");
	}

    public static void setMultiSeed(EntityPlayer player, int seed) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // Any int is stored as given, including 0, which is also the value getMultiSeed returns
        // for a missing key.
        hair.func_74768_a("MultiSeed", seed);
        autoEnableTweak(hair);
    }

    /** Generates + stores a new MultiSeed (use when selecting Multi). */
    public static int rerollMultiSeed(EntityPlayer player) {
        // newMultiSeed never returns 0, so a rerolled seed can always be told apart from the unset
        // default.
        int seed = newMultiSeed(player);
        setMultiSeed(player, seed);
        return seed;
    }

    public static int getMultiSeed(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        return hair != null && hair.func_74764_b("MultiSeed") ? hair.func_74762_e("MultiSeed") : 0;
    }

    public static void clearMultiSeed(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair != null) hair.func_82580_o("MultiSeed");
    }

	public static void setAnimMode(EntityPlayer player, String animMode) {
		NBTTagCompound hair = ensureHairTag(player);
		if (hair == null) return;
		// Unrecognized names are stored as "off", but autoEnableTweak still runs, so the call
		// enables hair even when the animation resolves to none.
		hair.func_74778_a("AnimMode", normalizeAnimMode(animMode));
		autoEnableTweak(hair);
	}

	public static String getAnimMode(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		if (hair == null || !hair.func_74764_b("AnimMode")) return ANIM_OFF;
		// Normalized again on read, so aliases written by other code resolve to the canonical
		// names.
		return normalizeAnimMode(hair.func_74779_i("AnimMode"));
	}

	public static void clearAnimMode(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		if (hair != null) hair.func_82580_o("AnimMode");
	}

	public static void setAnimSpeedPercent(EntityPlayer player, int speedPercent) {
		NBTTagCompound hair = ensureHairTag(player);
		if (hair == null) return;
		// For example, 1000 is stored as 400 and 10 as 25.
		hair.func_74768_a("AnimSpeedPct", clampInt(speedPercent, 25, 400));
		autoEnableTweak(hair);
	}

	public static int getAnimSpeedPercent(EntityPlayer player) {
		NBTTagCompound hair = getHairTag(player);
		// Clamped on read as well, so values written outside this class also land in 25..400, and
		// the default is 100.
		return hair != null && hair.func_74764_b("AnimSpeedPct") ? clampInt(hair.func_74762_e("AnimSpeedPct"), 25, 400) : 100;
	}

    public static void setOverlayMode(EntityPlayer player, String overlayMode) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // Aliases are resolved before storing, so "grad" is saved as "gradient".
        hair.func_74778_a("OverlayMode", normalizeOverlayMode(overlayMode));
        autoEnableTweak(hair);
    }

    public static String getOverlayMode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        if (hair == null || !hair.func_74764_b("OverlayMode")) return OVERLAY_OFF;
        return normalizeOverlayMode(hair.func_74779_i("OverlayMode"));
    }

    public static void setOverlayAxis(EntityPlayer player, String axis) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74778_a("OverlayAxis", normalizeOverlayAxis(axis));
        autoEnableTweak(hair);
    }

    public static String getOverlayAxis(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Both a missing key and any unrecognized value resolve to AXIS_BACK.
        if (hair == null || !hair.func_74764_b("OverlayAxis")) return AXIS_BACK;
        return normalizeOverlayAxis(hair.func_74779_i("OverlayAxis"));
    }

    /** Clamped to 5..95. */
    public static void setSplitPercent(EntityPlayer player, int splitPct) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        hair.func_74768_a("SplitPct", clampInt(splitPct, 5, 95));
        autoEnableTweak(hair);
    }

    public static int getSplitPercent(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Out-of-range stored values are clamped on read, for example 0 becomes 5; the default is
        // 50.
        return hair != null && hair.func_74764_b("SplitPct") ? clampInt(hair.func_74762_e("SplitPct"), 5, 95) : 50;
    }

    public static void setGradientSteps(EntityPlayer player, int steps) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // For example, 1 is stored as 2 and 20 as 12.
        hair.func_74768_a("GradientSteps", clampInt(steps, 2, 12));
        autoEnableTweak(hair);
    }

    public static int getGradientSteps(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Clamped again on read; a missing key gives 6.
        return hair != null && hair.func_74764_b("GradientSteps") ? clampInt(hair.func_74762_e("GradientSteps"), 2, 12) : 6;
    }

    // ===== Replace / Override (hair textures) =====
    // Setting an override code switches the hair into replace mode.

    public static void setOverrideCode(EntityPlayer player, String code) {
        NBTTagCompound hair = ensureHairTag(player);
        if (hair == null) return;
        // Null is stored as an empty string. Mode is forced to replace and Enabled to true
        // directly, not through autoEnableTweak, so this also overrides a current tweak mode.
        hair.func_74778_a("OverrideCode", code == null ? "" : code);
        hair.func_74778_a("Mode", MODE_REPLACE);
        hair.func_74757_a("Enabled", true);
    }

    public static String getOverrideCode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Returns an empty string when no code is stored.
        return hair != null && hair.func_74764_b("OverrideCode") ? hair.func_74779_i("OverrideCode") : "";
    }

    public static void clearOverrideCode(EntityPlayer player) {
        NBTTagCompound hair = getHairTag(player);
        // Removes only the code; Mode stays replace and Enabled stays true.
        if (hair != null) hair.func_82580_o("OverrideCode");
    }

    // ===== Sync helpers =====

    /**
     * Opens the hair GUI on the player's client.
     */
    public static void openGui(EntityPlayer player) {
        // Only a server-side player can be sent a packet; any other player type is ignored.
        if (!(player instanceof EntityPlayerMP)) return;
        // With no network channel there is nowhere to send, so the call does nothing.
        if (HexFracNet.CHANNEL == null) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
		// The packet is built from the public getters, so every value arrives normalized, clamped
		// or defaulted exactly as the getters report it.
		HexFracNet.CHANNEL.sendTo(new PacketHexHairGuiOpen(
				isEnabled(player), isPersistEnabled(player), getMode(player), getColor(player), getColor2(player), getColor3(player), getColor4(player),
					getOverlayMode(player), getOverlayAxis(player), getSplitPercent(player), getGradientSteps(player),
					getAnimMode(player), getAnimSpeedPercent(player), isSsj4FurEnabled(player), getSsj4FurColor(player), isSsj4FurAnimEnabled(player)
			), mp);
    }

    public static void sync(EntityPlayer player) {
        // Players that are not server-side players are skipped silently.
        if (!(player instanceof EntityPlayerMP)) return;
        broadcastState((EntityPlayerMP) player);
    }

    public static void syncTo(EntityPlayerMP viewer, EntityPlayer owner) {
        if (viewer == null || owner == null) return;
        if (HexFracNet.CHANNEL == null) return;
        // Sends one owner's state to one viewer only, unlike broadcastState.
        HexFracNet.CHANNEL.sendTo(packetFor(owner), viewer);
    }

    public static void syncAllTo(EntityPlayerMP viewer) {
        if (viewer == null) return;
        // Any Throwable while walking the player list is swallowed, so some players may already
        // have been sent when a failure stops the loop.
        try {
            MinecraftServer srv = MinecraftServer.func_71276_C();
            if (srv == null || srv.func_71203_ab() == null) return;
            // The raw list is read straight from the server's player list manager and checked
            // entry by entry.
            List players = srv.func_71203_ab().field_72404_b;
            if (players == null) return;
            for (int i = 0; i < players.size(); i++) {
                Object o = players.get(i);
                if (o instanceof EntityPlayer) {
                    // Every listed player is sent, including the viewer itself.
                    syncTo(viewer, (EntityPlayer) o);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void broadcastState(EntityPlayerMP owner) {
        if (owner == null || HexFracNet.CHANNEL == null) return;
        // Sends the owner's state to every connected client, the owner included.
        HexFracNet.CHANNEL.sendToAll(packetFor(owner));
    }

	public static PacketHexHairSync packetFor(EntityPlayer owner) {
        // getHairTag may migrate legacy data here as a side effect of building a packet.
        NBTTagCompound hair = getHairTag(owner);
        boolean enabled = isTagActive(hair);
        // Mode is sent only when the tag is active. For example, Enabled false with Mode replace
        // is sent as off, and Enabled true with Mode "sparkle" is also sent as off.
        String mode = enabled && hair != null && hair.func_74764_b("Mode") ? hair.func_74779_i("Mode") : MODE_OFF;

        // Back, Front and the colors are read directly, not through getBack or getFront, so they
        // are sent even while the tag is inactive.
        int back = hair != null && hair.func_74764_b("Back") ? hair.func_74762_e("Back") : -1;
        int front = hair != null && hair.func_74764_b("Front") ? hair.func_74762_e("Front") : -1;
        int color = hair != null && hair.func_74764_b("Color") ? hair.func_74762_e("Color") : -1;
        int color2 = hair != null && hair.func_74764_b("Color2") ? hair.func_74762_e("Color2") : -1;
        int color3 = hair != null && hair.func_74764_b("Color3") ? hair.func_74762_e("Color3") : -1;
        int color4 = hair != null && hair.func_74764_b("Color4") ? hair.func_74762_e("Color4") : -1;
        int multiSeed = hair != null && hair.func_74764_b("MultiSeed") ? hair.func_74762_e("MultiSeed") : 0;
			String animMode = hair != null && hair.func_74764_b("AnimMode") ? hair.func_74779_i("AnimMode") : ANIM_OFF;
			int animSpeedPct = hair != null && hair.func_74764_b("AnimSpeedPct") ? clampInt(hair.func_74762_e("AnimSpeedPct"), 25, 400) : 100;
        String overlayMode = hair != null && hair.func_74764_b("OverlayMode") ? hair.func_74779_i("OverlayMode") : OVERLAY_OFF;
        String overlayAxis = hair != null && hair.func_74764_b("OverlayAxis") ? normalizeOverlayAxis(hair.func_74779_i("OverlayAxis")) : AXIS_BACK;
        int splitPct = hair != null && hair.func_74764_b("SplitPct") ? clampInt(hair.func_74762_e("SplitPct"), 5, 95) : 50;
        int gradientSteps = hair != null && hair.func_74764_b("GradientSteps") ? clampInt(hair.func_74762_e("GradientSteps"), 2, 12) : 6;
        // The override code is blanked whenever the tag is inactive, matching the masked mode.
        String overrideCode = enabled && hair != null && hair.func_74764_b("OverrideCode") ? hair.func_74779_i("OverrideCode") : "";

		boolean ssj4FurEnabled = hair != null && hair.func_74767_n("Ssj4FurEnabled");
		int ssj4FurColor = hair != null && hair.func_74764_b("Ssj4FurColor") ? hair.func_74762_e("Ssj4FurColor") : -1;
		boolean ssj4FurAnimEnabled = hair != null && hair.func_74767_n("Ssj4FurAnimEnabled");

		// The packet is keyed by the owner's UUID string, so owner must not be null; both callers
		// check this first.
		return new PacketHexHairSync(owner.func_110124_au().toString(),
            enabled, normalizeMode(mode), back, front, color, color2, color3, color4,
            multiSeed, normalizeAnimMode(animMode), animSpeedPct,
            normalizeOverlayMode(overlayMode), normalizeOverlayAxis(overlayAxis), splitPct, gradientSteps, overrideCode,
				ssj4FurEnabled, ssj4FurColor, ssj4FurAnimEnabled);
    }

    // ===== Internals =====

    private static boolean isTagActive(NBTTagCompound hair) {
        if (hair == null) return false;
        // Both conditions are required: Enabled must be true and the normalized mode must not be
        // off.
        if (!hair.func_74767_n("Enabled")) return false;
        String mode = normalizeMode(hair.func_74764_b("Mode") ? hair.func_74779_i("Mode") : MODE_OFF);
        return !MODE_OFF.equals(mode);
    }

    private static void autoEnableTweak(NBTTagCompound hair) {
        if (hair == null) return;
        // For example, a missing, "off" or unrecognized mode becomes tweak, while an existing
        // replace or tweak mode is kept. Enabled is then set to true in every case.
        String mode = normalizeMode(hair.func_74764_b("Mode") ? hair.func_74779_i("Mode") : MODE_OFF);
        if (MODE_OFF.equals(mode)) hair.func_74778_a("Mode", MODE_TWEAK);
        hair.func_74757_a("Enabled", true);
    }

    private static int clampColor(int c) {
        // Keeps the value within 24 bits of RGB; negatives become 0.
        if (c < 0) return 0;
        if (c > 0xFFFFFF) return 0xFFFFFF;
        return c;
    }

    public static String normalizeMode(String mode) {
        if (mode == null) return MODE_OFF;
        // Only trims and lowercases, without stripping separators as the other normalizers do. "
        // TWEAK " gives tweak, but "re-place" gives off.
        String s = mode.trim().toLowerCase();
        if (MODE_REPLACE.equals(s)) return MODE_REPLACE;
        if (MODE_TWEAK.equals(s)) return MODE_TWEAK;
        return MODE_OFF;
    }

	public static String normalizeAnimMode(String animMode) {
		if (animMode == null) return ANIM_OFF;
		// For example, "Hue_Shift" compacts to "hueshift", which resolves to cycle, and "Rainbow
		// Wave" resolves to rainbowwave.
		String s = compactToken(animMode);
		if (ANIM_PULSE.equals(s)) return ANIM_PULSE;
		if (ANIM_BREATH.equals(s) || "breathe".equals(s)) return ANIM_BREATH;
		if (ANIM_STROBE.equals(s) || "flash".equals(s)) return ANIM_STROBE;
		if (ANIM_WAVE.equals(s) || "colorwave".equals(s)) return ANIM_WAVE;
		if (ANIM_CYCLE.equals(s) || "shift".equals(s) || "hue".equals(s) || "hueshift".equals(s)) return ANIM_CYCLE;
		if (ANIM_RAINBOWWAVE.equals(s) || "rbwwave".equals(s) || "rainbowshift".equals(s) || "rainbowcycle".equals(s)) return ANIM_RAINBOWWAVE;
		return ANIM_OFF;
	}

    public static String normalizeOverlayMode(String overlayMode) {
        if (overlayMode == null) return OVERLAY_OFF;
        // For example, "Random Nodes" compacts to "randomnodes", which resolves to multi.
        String s = compactToken(overlayMode);
        if (OVERLAY_SPLIT.equals(s)) return OVERLAY_SPLIT;
        if (OVERLAY_GRADIENT.equals(s) || "grad".equals(s)) return OVERLAY_GRADIENT;

        if (OVERLAY_MULTI.equals(s) || "multisoft".equals(s) || "softmulti".equals(s) || "random".equals(s) || "randomnodes".equals(s)) return OVERLAY_MULTI;

        if (OVERLAY_CHAOSMULTI.equals(s) || "chaos".equals(s) || "fullrandom".equals(s) || "randomhex".equals(s) || "allrandom".equals(s)) return OVERLAY_CHAOSMULTI;
		// Rainbow aliases
		if (OVERLAY_RAINBOW.equals(s) || "rbw".equals(s) || "spectrum".equals(s)) return OVERLAY_RAINBOW;
		// Tips aliases resolve to off.
		if (OVERLAY_TIPS.equals(s) || "tip".equals(s) || "ends".equals(s) || "endtips".equals(s) || "tipsonly".equals(s)) return OVERLAY_OFF;
		// Debug aliases are checked after the tips aliases, and anything unmatched falls through
		// to off.
		if (OVERLAY_DEBUGNODES.equals(s) || "debug".equals(s) || "nodes".equals(s) || "node".equals(s)) return OVERLAY_DEBUGNODES;
		return OVERLAY_OFF;
    }

    public static String normalizeOverlayAxis(String axis) {
        if (axis == null) return AXIS_BACK;
        // For example, "Roots to Tips" becomes "rootstotips" and then "roots>tips", which matches
        // the roots aliases.
        String s = compactAxisToken(axis);
        // Input made only of spaces, underscores or hyphens compacts to empty and defaults to
        // back.
        if (s.length() == 0) return AXIS_BACK;

        if (AXIS_ROOTS.equals(s) || "root".equals(s) || "roots>tips".equals(s) || "root>tip".equals(s)) return AXIS_ROOTS;
        if (AXIS_TIPS.equals(s) || "tip".equals(s) || "tips>roots".equals(s) || "tip>root".equals(s)) return AXIS_TIPS;
        if (AXIS_CENTER.equals(s) || "centre".equals(s)) return AXIS_CENTER;

        if (AXIS_FRONT.equals(s) || "fb".equals(s) || "z".equals(s) || "f>b".equals(s) || "front>back".equals(s)) return AXIS_FRONT;
        if (AXIS_BACK.equals(s) || "bf".equals(s) || "zr".equals(s) || "rz".equals(s) || "b>f".equals(s) || "back>front".equals(s)) return AXIS_BACK;

        if (AXIS_SIDES.equals(s) || "side".equals(s) || "sideways".equals(s) || "outer".equals(s) || "outside".equals(s) || "x".equals(s)) return AXIS_SIDES;
        if (AXIS_LEFT.equals(s) || "l".equals(s) || "lr".equals(s) || "l>r".equals(s) || "left>right".equals(s)) return AXIS_LEFT;
        if (AXIS_RIGHT.equals(s) || "r".equals(s) || "rl".equals(s) || "r>l".equals(s) || "right>left".equals(s)) return AXIS_RIGHT;

        // Unrecognized axes resolve to back, which is also the default used by the getter and by
        // packetFor.
        return AXIS_BACK;
    }

    private static String compactToken(String s) {
        if (s == null) return "";
        // Removes every space, underscore and hyphen, so "rainbow_wave", "rainbow-wave" and
        // "Rainbow Wave" all compare equal.
        return s.trim().toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
    }

    private static String compactAxisToken(String s) {
        if (s == null) return "";
        // The arrow and the word "to" are turned into ">" after separators are removed, and "to"
        // is replaced wherever it appears in the compacted token.
        return s.trim().toLowerCase()
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "")
                .replace("→", ">")
                .replace("to", ">");
    }

    private static int newMultiSeed(EntityPlayer player) {
        // Starts from the low 32 bits of the wall-clock and high-resolution timers, so two rerolls
        // in quick succession still differ.
        int h = (int) System.currentTimeMillis();
        h ^= (int) System.nanoTime();
        if (player != null) {
            try {
                // Folds in the entity id so that players rerolling at the same instant get
                // different seeds; a failure reading the id is ignored.
                h ^= (player.func_145782_y() * 0x45D9F3B);
            } catch (Throwable ignored) {
            }
        }
        // Alternating xor-shift and multiply steps spread every input bit across the whole word.
        h ^= (h >>> 16);
        h *= 0x7FEB352D;
        h ^= (h >>> 15);
        h *= 0x846CA68B;
        h ^= (h >>> 16);
        // Zero is replaced with a fixed nonzero value, so the result never equals getMultiSeed's
        // unset default.
        if (h == 0) h = 0x13579BDF;
        return h;
    }

	private static int clampInt(int v, int min, int max) {
		// Expects min <= max, which holds for every caller here because they all pass constant
		// bounds.
		if (v < min) return min;
		if (v > max) return max;
		return v;
	}
}
