/*
 * Runs the client side of a held cast key as a tick-driven state machine, all kept in static
 * fields. Each end-of-tick, onClientTick reads the cast and modifier keys and counts hold ticks,
 * capped by the player's effective level. It sends cast-request packets in mode 0 on release, mode
 * 1 as a periodic incantation refresh, and mode 2 as a cancel, plus a keybind-sync packet whenever
 * bindings or key states change. The HUD query methods read the same fields; while a scripted
 * charge is applied, its values replace the local hold values. register must run once to add the
 * bindings and put an instance on the FML bus.
 */
package com.example.examplemod.client.blackcoffin;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.client.input.JinSecondFnKeyBridge;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCastRequest;
import com.example.examplemod.network.PacketBlackCoffinKeybindSync;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Drives the client side of the Black Coffin charge: cast key hold, 3rd Form modifier and server sync. */
public final class BlackCoffinChargeController {

    /** Cast / incantation key, default B. */
    public static final KeyBinding KEY_CAST = new KeyBinding("Black Coffin Charge", Keyboard.KEY_B, "HexColorText");
    /** 3rd Form modifier key, default V. */
    public static final KeyBinding KEY_THIRDFORM = new KeyBinding("Black Coffin 3rd Form Modifier", Keyboard.KEY_V, "HexColorText");

    /**
     * Guards register so bindings and the bus subscriber are added only once.
     */
    private static boolean registered = false;
    private static boolean holding = false;
    private static int holdTicks = 0;
    private static boolean thirdFormHeld = false;
    private static int postReleaseFlash = 0;
    /**
     * True once a mode-1 packet has gone out and no mode-2 cancel or reset has followed;
     * serverRefreshTicks counts down to the next mode-1 resend.
     */
    private static boolean serverIncantationActive = false;
    private static boolean serverIncantationThird = false;
    private static int serverRefreshTicks = 0;
    /**
     * Scripted charge state, fed by applyScriptChargeState; while scriptedActive is set, the
     * public getters report these values instead of the local hold.
     */
    private static boolean scriptedActive = false;
    private static int scriptedHoldTicks = 0;
    private static boolean scriptedThirdForm = false;
    private static int scriptedPostReleaseFlash = 0;
    /**
     * Previous tick's cast-key state, used to detect the press edge.
     */
    private static boolean lastCastDown = false;
    /**
     * Press-delay state: a counter and a queued press that is replayed once the counter runs out
     * while the key is still held.
     */
    private static boolean waitingForLevelRefresh = false;
    private static int levelRefreshTicks = 0;
    private static boolean queuedCastStart = false;
    /**
     * Last keybind state sent to the server. getBindingName never returns null, so the null names
     * make the very first sync count as changed.
     */
    private static int syncedChargeCode = Integer.MIN_VALUE;
    private static int syncedThirdCode = Integer.MIN_VALUE;
    private static String syncedChargeName = null;
    private static String syncedThirdName = null;
    private static boolean syncedChargeDown = false;
    private static boolean syncedThirdDown = false;

    /**
     * The handler is an instance method, so an instance is registered even though all state is
     * static.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        ClientRegistry.registerKeyBinding(KEY_CAST);
        ClientRegistry.registerKeyBinding(KEY_THIRDFORM);
        BlackCoffinChargeController inst = new BlackCoffinChargeController();
        FMLCommonHandler.instance().bus().register(inst);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player or world, any live server incantation is cancelled before the reset,
        // because resetCharge alone sends nothing. The synced level is cleared and key states are
        // synced as released.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            cancelHeldIncantation();
            resetCharge(false);
            HexBlackCoffinAPI.clearClientSyncedBlackCoffinLevel();
            lastCastDown = false;
            waitingForLevelRefresh = false;
            levelRefreshTicks = 0;
            queuedCastStart = false;
            syncKeybindStateIfNeeded(false, false);
            return;
        }

        // Same reset when field_71462_r is non-null, except that the synced level is kept.
        if (mc.field_71462_r != null) {
            cancelHeldIncantation();
            resetCharge(false);
            lastCastDown = false;
            waitingForLevelRefresh = false;
            levelRefreshTicks = 0;
            queuedCastStart = false;
            syncKeybindStateIfNeeded(false, false);
            return;
        }

        boolean castDown = JinSecondFnKeyBridge.isComboDown(KEY_CAST);
        boolean thirdDown = isBindingDown(KEY_THIRDFORM);
        // Edge detection: true only on the first tick the combo reads down.
        boolean rawCastPressed = castDown && !lastCastDown;
        boolean castPressed = rawCastPressed;
        boolean localCooldown = isCooldownActiveLocal();
        // Synced before any early return, so the server keeps getting key changes even during the
        // press delay or while locked.
        syncKeybindStateIfNeeded(castDown, thirdDown);

        // With the NBT requirement on, wait a few ticks for the synced level before starting the cast.
        if (rawCastPressed && HexBlackCoffinAPI.isBlackCoffinNbtRequirementEnabled()) {
            // Press delay trace: press at tick T sets 4. Ticks T+1 to T+4 count it down to 0 and
            // return early. At T+5, if still held, the queued press is replayed, so hold counting
            // starts five ticks after the press.
            waitingForLevelRefresh = true;
            levelRefreshTicks = 4;
            queuedCastStart = true;
            cancelHeldIncantation();
            resetCharge(false);
            clearScriptChargeState(false);
            lastCastDown = castDown;
            return;
        }
        if (waitingForLevelRefresh) {
            // Releasing during the delay drops the queued press, so a short tap never starts a
            // charge.
            if (!castDown) {
                waitingForLevelRefresh = false;
                levelRefreshTicks = 0;
                queuedCastStart = false;
            } else if (levelRefreshTicks > 0) {
                levelRefreshTicks--;
                lastCastDown = castDown;
                return;
            } else {
                waitingForLevelRefresh = false;
                castPressed = queuedCastStart;
                queuedCastStart = false;
            }
        }
        // Level 1 allows a normal cast, level 2 a chant precharge, and level 3 the 3rd Form.
        int localLevel = getEffectiveLevelLocal();
        boolean normalUnlocked = localLevel >= 1;
        boolean chantUnlocked = localLevel >= 2;
        boolean thirdUnlocked = localLevel >= 3;

        // On a press below level 1, the unlock message is sent; the next block then resets and
        // returns.
        if (castPressed && HexBlackCoffinAPI.isBlackCoffinNbtRequirementEnabled() && !normalUnlocked) {
            cancelHeldIncantation();
            resetCharge(false);
            clearScriptChargeState(false);
            sendLocalUnlockRequirementMessage("normal");
        }

        if (!normalUnlocked) {
            cancelHeldIncantation();
            resetCharge(false);
            clearScriptChargeState(false);
            lastCastDown = castDown;
            return;
        }

        if (castPressed && localCooldown) {
            // Lock out even tap-presses while local cooldown remains.
            cancelHeldIncantation();
            resetCharge(false);
        }

        // A cooldown that begins mid-hold falls through to the branch below and cancels instead of
        // releasing.
        if (castDown && !localCooldown) {
            holding = true;
            // Below level 2, holding stops counting at 40. The second clamp pulls holdTicks down
            // if the cap shrank, for example after a level change.
            int maxHold = chantUnlocked ? getMaxLocalHoldTicksForLevel(localLevel) : 40;
            if (holdTicks < maxHold) holdTicks++;
            if (holdTicks > maxHold) holdTicks = maxHold;
            thirdFormHeld = thirdDown && thirdUnlocked;
            if (chantUnlocked) {
                tickHeldIncantationSync();
            } else {
                serverRefreshTicks = 0;
            }
        } else if (holding) {
            if (!localCooldown && normalUnlocked) {
                releaseCast();
            } else {
                cancelHeldIncantation();
                resetCharge(false);
            }
        } else {
            // Idle: the modifier is still tracked so HUD getters reflect it, and any pending
            // refresh countdown drains.
            thirdFormHeld = thirdDown && thirdUnlocked && !localCooldown;
            if (serverRefreshTicks > 0) serverRefreshTicks--;
        }

        // Flash counters give the HUD four extra ticks after a release.
        if (postReleaseFlash > 0) postReleaseFlash--;
        if (scriptedPostReleaseFlash > 0) scriptedPostReleaseFlash--;
        lastCastDown = castDown;
    }

    /**
     * Scripted charges show only at chant level; below it, only the local hold and its flash
     * count.
     */
    public static boolean shouldRenderHud() {
        if (!canUseNormalLocal()) return false;
        if (!canUseChantLocal()) return holding || postReleaseFlash > 0;
        return holding || postReleaseFlash > 0 || scriptedActive || scriptedPostReleaseFlash > 0;
    }

    public static int getHoldTicks() {
        return scriptedActive ? scriptedHoldTicks : holdTicks;
    }

    public static boolean isHolding() {
        return scriptedActive || holding;
    }

    public static boolean isThirdFormModifierHeld() {
        return scriptedActive ? scriptedThirdForm : thirdFormHeld;
    }

    public static boolean isScriptChargeActive() {
        return scriptedActive;
    }

    /**
     * Ignored below level 2. Ticks are clamped, and the 3rd Form flag is kept only at level 3.
     */
    public static void applyScriptChargeState(int syncTick, boolean thirdForm) {
        if (!canUseNormalLocal() || !canUseChantLocal()) {
            clearScriptChargeState(false);
            return;
        }
        scriptedActive = true;
        scriptedHoldTicks = clampScriptTicks(syncTick);
        scriptedThirdForm = thirdForm && canUseThirdFormLocal();
        scriptedPostReleaseFlash = 0;
    }

    /**
     * The flash is set only when requested; otherwise any running flash keeps counting down.
     */
    public static void clearScriptChargeState(boolean flash) {
        scriptedActive = false;
        scriptedHoldTicks = 0;
        scriptedThirdForm = false;
        if (flash) {
            scriptedPostReleaseFlash = 4;
        }
    }

    /**
     * Returns 0 without a player, which locks every mode.
     */
    private static int getEffectiveLevelLocal() {
        Minecraft mc = Minecraft.func_71410_x();
        return (mc != null && mc.field_71439_g != null)
                ? HexBlackCoffinAPI.getEffectiveBlackCoffinLevel(mc.field_71439_g)
                : 0;
    }

    private static boolean canUseNormalLocal() {
        return getEffectiveLevelLocal() >= 1;
    }

    private static boolean canUseChantLocal() {
        return getEffectiveLevelLocal() >= 2;
    }

    private static boolean canUseThirdFormLocal() {
        return getEffectiveLevelLocal() >= 3;
    }

    /**
     * Cooldown comes from two entity NBT values: remaining ticks and a stamp in 50 ms units.
     * Example: rem0=100 with a stamp 30 units old gives 70 remaining, so true. A negative elapsed
     * time counts as 0. Zero values or any read failure mean no cooldown.
     */
    private static boolean isCooldownActiveLocal() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        try {
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) return false;
            int rem0 = 0;
            long stamp = 0L;
            try {
                rem0 = tag.func_74762_e("HexBlackCoffinHudLocalRem");
            } catch (Throwable ignored) {}
            try {
                stamp = tag.func_74763_f("HexBlackCoffinHudLocalStamp");
            } catch (Throwable ignored) {}
            if (rem0 <= 0 || stamp <= 0L) return false;
            long elapsed = System.currentTimeMillis() / 50L - stamp;
            if (elapsed < 0L) elapsed = 0L;
            long rem = (long) rem0 - elapsed;
            return rem > 0L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int getMaxLocalHoldTicks() {
        return getMaxLocalHoldTicksForLevel(getEffectiveLevelLocal());
    }

    /**
     * 40 normal ticks, then the larger precharge window, then 40 more. Example: chant 60 and third
     * 100 at level 3 gives 180; at level 2, only chant counts, giving 140.
     */
    private static int getMaxLocalHoldTicksForLevel(int level) {
        if (level < 2) {
            return 40;
        }
        int chant = CommandBlackCoffin.getHeldChantChargeTicks();
        int third = level >= 3
                ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
                : chant;
        return 40 + Math.max(chant, third) + 40;
    }

    private static void sendNormalCastRequest() {
        if (HexFracNet.CHANNEL == null) return;
        // Mode-0 request with a fixed 40 ticks and no 3rd Form.
        HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinCastRequest((byte) 0, 40, false));
    }

    private static void releaseCast() {
        if (!canUseNormalLocal()) {
            cancelHeldIncantation();
            resetCharge(false);
            return;
        }
        // Values are captured before resetCharge zeroes them. Under 40 ticks nothing is sent, but
        // the release flash still shows. No mode-2 cancel is sent here.
        boolean send = holdTicks >= 40;
        int sentTicks = holdTicks;
        boolean sentThird = thirdFormHeld;
        resetCharge(true);
        if (!send) return;

        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinCastRequest((byte) 0, sentTicks, sentThird));
        }
    }

    /**
     * Sends nothing to the server, so callers run cancelHeldIncantation first; that order matters
     * because the cancel packet reads holdTicks and thirdFormHeld, which this clears.
     */
    private static void resetCharge(boolean flash) {
        holding = false;
        holdTicks = 0;
        thirdFormHeld = false;
        serverIncantationActive = false;
        serverIncantationThird = false;
        serverRefreshTicks = 0;
        postReleaseFlash = flash ? 4 : 0;
    }

    private static void tickHeldIncantationSync() {
        // Mode-1 packets start only past the 40-tick normal window.
        if (holdTicks <= 40 || !canUseChantLocal()) {
            serverRefreshTicks = 0;
            return;
        }
        // Sends on the first tick past 40, when the modifier changes, or when the countdown hits
        // 0. With a reset of 6, that is every seventh tick.
        boolean shouldSend = !serverIncantationActive
                || serverIncantationThird != thirdFormHeld
                || serverRefreshTicks <= 0;
        if (!shouldSend) {
            serverRefreshTicks--;
            return;
        }
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinCastRequest((byte) 1, holdTicks, thirdFormHeld));
        }
        // Marked as sent even if the channel is null.
        serverIncantationActive = true;
        serverIncantationThird = thirdFormHeld;
        serverRefreshTicks = 6;
    }

    private static void cancelHeldIncantation() {
        // A cancel goes out only if a mode-1 packet is outstanding.
        if (!serverIncantationActive) return;
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinCastRequest((byte) 2, holdTicks, thirdFormHeld));
        }
        serverIncantationActive = false;
        serverIncantationThird = false;
        serverRefreshTicks = 0;
    }

    public static boolean isNormalReady() {
        return getHoldTicks() >= 40;
    }

    public static int getPrechargeTicks() {
        if (!canUseNormalLocal()) return 0;
        if (!isScriptChargeActive() && !canUseChantLocal()) return 0;
        // Precharge counts ticks beyond 40. It is 0 without chant level unless a scripted charge
        // is active.
        return Math.max(0, getHoldTicks() - 40);
    }

    public static int getActivePrechargeWindow() {
        return isThirdFormModifierHeld() ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
                : CommandBlackCoffin.getHeldChantChargeTicks();
    }

    public static float getActivePrechargeProgress() {
        // A window of at least 1 avoids division by zero. Example: precharge 30 with window 60
        // gives 0.5.
        int window = Math.max(1, getActivePrechargeWindow());
        float p = (float) getPrechargeTicks() / (float) window;
        if (p < 0.0F) p = 0.0F;
        if (p > 1.0F) p = 1.0F;
        return p;
    }

    public static boolean isChantReady() {
        // 0.999 rather than 1.0 tolerates float rounding at the full window.
        return !isThirdFormModifierHeld() && getPrechargeTicks() > 0 && getActivePrechargeProgress() >= 0.999F;
    }

    public static boolean isThirdFormReady() {
        return isThirdFormModifierHeld() && getPrechargeTicks() > 0 && getActivePrechargeProgress() >= 0.999F;
    }

    public static String stageTitle() {
        if (isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            return isThirdFormReady() ? "Black Coffin - 3rd Form Primed" : "Black Coffin - 3rd Form Chanting";
        }
        if (!isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            return isChantReady() ? "Black Coffin - Chant Primed" : "Black Coffin - Chanting";
        }
        if (isNormalReady()) return "Black Coffin Ready";
        return "Charging Black Coffin";
    }

    public static String stageDetail() {
        if (isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            int pct = Math.round(getActivePrechargeProgress() * 100.0F);
            if (isThirdFormReady()) {
                return "Release to cast 3rd Form";
            }
            return "Release to fire 3rd Form now (" + pct + "%)";
        }
        if (!isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            int pct = Math.round(getActivePrechargeProgress() * 100.0F);
            if (canUseThirdFormLocal()) {
                if (isChantReady()) {
                    return "Release to cast Chant · Hold modifier for 3rd Form";
                }
                return "Release to fire Chant now (" + pct + "%) · Hold modifier for 3rd Form";
            }
            if (isChantReady()) {
                return "Release to cast Chant";
            }
            return "Release to fire Chant now (" + pct + "%)";
        }
        if (isNormalReady()) {
            if (!canUseChantLocal()) {
                return "Release now for Normal";
            }
            return canUseThirdFormLocal() && isThirdFormModifierHeld()
                    ? "Release now for Normal · Keep holding to precharge 3rd Form"
                    : "Release now for Normal · Keep holding to precharge Chant";
        }
        // Countdown before the 40-tick normal threshold, shown in seconds.
        int normalLeft = Math.max(0, 40 - getHoldTicks());
        return "Normal in " + ticksToSeconds(normalLeft) + "s";
    }

    private static String ticksToSeconds(int ticks) {
        // At 20 ticks per second, a tenth of a second is 2 ticks, rounded up. Example: 15 ticks
        // gives 8 tenths, shown as "0.8"; 40 ticks gives "2.0".
        int tenths = (int) Math.ceil(ticks / 2.0D);
        return String.valueOf(tenths / 10) + "." + String.valueOf(tenths % 10);
    }

    public static int getCastKeyCode() {
        // Falls back to the default key codes if a binding is null.
        return KEY_CAST != null ? KEY_CAST.func_151463_i() : Keyboard.KEY_B;
    }

    public static int getThirdFormKeyCode() {
        return KEY_THIRDFORM != null ? KEY_THIRDFORM.func_151463_i() : Keyboard.KEY_V;
    }

    public static String getCastKeyName() {
        return getBindingName(KEY_CAST, "B");
    }

    public static String getThirdFormKeyName() {
        return getBindingName(KEY_THIRDFORM, "V");
    }

    public static boolean isCastBindingDown() {
        return isBindingDown(KEY_CAST);
    }

    public static boolean isThirdFormBindingDown() {
        return isBindingDown(KEY_THIRDFORM);
    }

    private static void sendLocalUnlockRequirementMessage(String requestedMode) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;
        HexBlackCoffinAPI.sendBlackCoffinUnlockRequirementMessage(mc.field_71439_g, requestedMode);
    }

    private static void syncKeybindStateIfNeeded(boolean castDown, boolean thirdDown) {
        int chargeCode = getCastKeyCode();
        int thirdCode = getThirdFormKeyCode();
        String chargeName = getCastKeyName();
        String thirdName = getThirdFormKeyName();
        boolean changed = chargeCode != syncedChargeCode
                || thirdCode != syncedThirdCode
                || castDown != syncedChargeDown
                || thirdDown != syncedThirdDown
                || !safeEquals(chargeName, syncedChargeName)
                || !safeEquals(thirdName, syncedThirdName);
        // With no channel, the synced fields stay unchanged, so the send is retried next tick.
        if (!changed) return;
        if (HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinKeybindSync(chargeCode, thirdCode, chargeName, thirdName, castDown, thirdDown));
        syncedChargeCode = chargeCode;
        syncedThirdCode = thirdCode;
        syncedChargeName = chargeName;
        syncedThirdName = thirdName;
        syncedChargeDown = castDown;
        syncedThirdDown = thirdDown;
    }

    private static boolean safeEquals(String a, String b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * A null, empty or failing name lookup returns the fallback, so the result is never null.
     */
    private static String getBindingName(KeyBinding kb, String fallback) {
        if (kb == null) {
            return fallback;
        }
        try {
            String s = GameSettings.func_74298_c(kb.func_151463_i());
            return s != null && s.length() > 0 ? s : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Negative ticks become 0. The ceiling is the local hold cap, raised to at least 720.
     */
    private static int clampScriptTicks(int ticks) {
        if (ticks < 0) return 0;
        int max = getMaxLocalHoldTicks();
        if (max < 720) {
            max = 720;
        }
        if (ticks > max) return max;
        return ticks;
    }

    private static boolean isBindingDown(KeyBinding kb) {
        if (kb == null) {
            return false;
        }
        int code = kb.func_151463_i();
        // Code 0 means unbound.
        if (code == 0) {
            return false;
        }
        // Negative codes are mouse buttons offset by -100.
        if (code < 0) {
            // Example: -100 maps to button 0 and -99 to button 1; codes below -100 give a negative
            // button and read as up.
            int btn = code + 100;
            return btn >= 0 && Mouse.isButtonDown(btn);
        }
        return Keyboard.isKeyDown(code);
    }
}
