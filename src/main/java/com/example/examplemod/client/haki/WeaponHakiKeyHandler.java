/*
 * Reads keyboard, mouse and player state on the client and turns key chords into weapon-haki
 * requests sent to the server through HexFracNet.CHANNEL. Key and mouse events drive the haki
 * toggle, which fires either at once on the Second-Fn plus coating chord or on a Second-Fn double
 * tap, while the end-of-tick handler walks a fixed priority list of technique chords. Each
 * technique keeps a hold counter, a released-tick counter and a fired latch in static fields. The
 * first chord that matches charges, resets the techniques it outranks and ends the tick, so at
 * most one technique charges per tick. Charge progress goes to numbered SwordSkillChargeState
 * slots for the HUD, and a remembered charge context wipes every hold when the player, dimension,
 * slot, item, damage or mode changes.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.client.hud.SwordSkillChargeState;
import com.example.examplemod.client.input.JinSecondFnKeyBridge;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiSlash;
import com.example.examplemod.network.PacketWeaponHakiToggle;
import com.example.examplemod.util.GrappleHandGate;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class WeaponHakiKeyHandler {
    /**
     * Largest gap in milliseconds between two Second-Fn press edges that still counts as a double
     * tap; a gap of exactly 350 still toggles because the check uses <=.
     */
    private static final int DOUBLE_TAP_WINDOW_MS = 350;
    /**
     * Same double-tap window for the Alt plus Second-Fn chord that raises or drops the Asura aura,
     * measured in wall-clock milliseconds inside onClientTick rather than in ticks.
     */
    private static final int ASURA_DOUBLE_TAP_WINDOW_MS = 430;
    /**
     * Client ticks the normal slash input must stay held before the slash packet goes out; HUD
     * slot 1 fills from 1 to 17 across that hold.
     */
    private static final int SLASH_BLOCK_HOLD_TICKS = 17;
    /**
     * Consecutive released ticks needed after a normal slash fired before a new hold can charge
     * again, so a brief flicker of the input does not re-arm it.
     */
    private static final int SLASH_BLOCK_RELEASE_RESET_TICKS = 4;
    /**
     * Multi Slash, Phoenix Rend, Pound Phoenix, Dragon Rising and Tiger Hunt fire while still
     * held, once their counter reaches the HOLD value; each RELEASE_RESET value is how many
     * released ticks clear the fired latch so that chord can fire again.
     */
    private static final int MULTI_SLASH_HOLD_TICKS = 12;
    private static final int MULTI_SLASH_RELEASE_RESET_TICKS = 4;
    private static final int PHOENIX_REND_HOLD_TICKS = 14;
    private static final int PHOENIX_REND_RELEASE_RESET_TICKS = 5;
    private static final int POUND_PHOENIX_HOLD_TICKS = 6;
    private static final int POUND_PHOENIX_RELEASE_RESET_TICKS = 5;
    private static final int DRAGON_RISING_HOLD_TICKS = 18;
    private static final int DRAGON_RISING_RELEASE_RESET_TICKS = 5;
    private static final int TIGER_HUNT_HOLD_TICKS = 28;
    private static final int TIGER_HUNT_RELEASE_RESET_TICKS = 5;
    /**
     * Tiger Hunt sends a charge-effect packet on the first held tick and on each tick that is a
     * multiple of 5, e.g. ticks 1, 5, 10, 15, 20 and 25, before it fires at 28.
     */
    private static final int TIGER_HUNT_CHARGE_FX_INTERVAL_TICKS = 5;
    /**
     * Charge-on-release techniques use three marks: releasing below MIN sends nothing, FULL is
     * passed to the HUD and triggers an extra effect packet, and MAX caps the counter, so a Dragon
     * Twister held for 100 ticks is sent as 60.
     */
    private static final int DRAGON_TWISTER_MIN_CHARGE_TICKS = 16;
    private static final int DRAGON_TWISTER_FULL_CHARGE_TICKS = 36;
    private static final int DRAGON_TWISTER_MAX_CHARGE_TICKS = 60;
    private static final int DRAGON_TWISTER_RELEASE_RESET_TICKS = 5;
    private static final int DRAGON_TWISTER_CHARGE_FX_INTERVAL_TICKS = 5;
    private static final int LIONS_REQUIEM_MIN_CHARGE_TICKS = 20;
    private static final int LIONS_REQUIEM_FULL_CHARGE_TICKS = 55;
    private static final int LIONS_REQUIEM_MAX_CHARGE_TICKS = 90;
    private static final int LIONS_REQUIEM_RELEASE_RESET_TICKS = 5;
    private static final int LIONS_REQUIEM_CHARGE_FX_INTERVAL_TICKS = 5;
    private static final int SIX_PATHS_MIN_CHARGE_TICKS = 18;
    private static final int SIX_PATHS_FULL_CHARGE_TICKS = 36;
    private static final int SIX_PATHS_MAX_CHARGE_TICKS = 60;
    private static final int SIX_PATHS_RELEASE_RESET_TICKS = 5;
    private static final int SIX_PATHS_CHARGE_FX_INTERVAL_TICKS = 5;
    /**
     * Billion-Fold World uses a 6-tick effect interval, and its 110-tick cap is not a multiple of
     * 6, so a hold sitting at the cap gets no further periodic effect packets, unlike the 60 and
     * 90 caps of the 5-tick skills.
     */
    private static final int TRICHILIOCOSM_MIN_CHARGE_TICKS = 36;
    private static final int TRICHILIOCOSM_FULL_CHARGE_TICKS = 72;
    private static final int TRICHILIOCOSM_MAX_CHARGE_TICKS = 110;
    private static final int TRICHILIOCOSM_RELEASE_RESET_TICKS = 6;
    private static final int TRICHILIOCOSM_CHARGE_FX_INTERVAL_TICKS = 6;

    /**
     * The Asura Silver Mist counter itself runs up to 32000; MAX only clamps the value shown on
     * the HUD and sent in packets, and reaching MAX also triggers one effect packet.
     */
    private static final int ASURA_SILVER_MIN_CHARGE_TICKS = 18;
    private static final int ASURA_SILVER_FULL_CHARGE_TICKS = 30;
    private static final int ASURA_SILVER_MAX_CHARGE_TICKS = 45;
    private static final int ASURA_SILVER_RELEASE_RESET_TICKS = 5;
    private static final int ASURA_SILVER_CHARGE_FX_INTERVAL_TICKS = 5;

    /**
     * Dead Man's Game follows the Silver Mist rules with a 6-tick interval, e.g. effect packets at
     * ticks 1, 6, 12 through 30, then 32, 36 through 54, 55, 60 through 78, 80, and afterwards
     * every 6 ticks carrying the clamped 80.
     */
    private static final int ASURA_DEAD_MIN_CHARGE_TICKS = 32;
    private static final int ASURA_DEAD_FULL_CHARGE_TICKS = 55;
    private static final int ASURA_DEAD_MAX_CHARGE_TICKS = 80;
    private static final int ASURA_DEAD_RELEASE_RESET_TICKS = 6;
    private static final int ASURA_DEAD_CHARGE_FX_INTERVAL_TICKS = 6;

    /**
     * Guards register() so the keybinds and the event handler are installed only once even if
     * register() is called again.
     */
    private static boolean registered;
    /**
     * Second-Fn state from the previous input event, used to act only on the press edge rather
     * than on every event while the key stays down.
     */
    private static boolean lastSecondFnDown;
    /**
     * Previous state of the Second-Fn plus coating chord; the toggle is sent only on the event
     * where this flips from false to true.
     */
    private static boolean coatingComboWasDown;
    /**
     * Wall-clock time of a pending first Second-Fn tap, with 0 meaning none is pending; it is
     * cleared after a completed double tap and whenever the haki system is unusable.
     */
    private static long lastSecondFnTapMs;

    /**
     * Normal slash state: ticks the slash input has been held, ticks it has been released since
     * firing, and a latch set once the slash fired during the current hold.
     */
    private static int blockHoldTicks;
    private static int nonBlockTicks;
    private static boolean slashFiredThisBlock;
    /**
     * Each technique below repeats the same triple: a hold counter, a count of released ticks
     * after firing, and a latch that blocks a second fire until enough released ticks pass or a
     * reset runs.
     */
    private static int multiHoldTicks;
    private static int multiReleaseTicks;
    private static boolean multiSlashFiredThisHold;
    private static int phoenixRendHoldTicks;
    private static int phoenixRendReleaseTicks;
    private static boolean phoenixRendFiredThisHold;
    private static int poundPhoenixHoldTicks;
    private static int poundPhoenixReleaseTicks;
    private static boolean poundPhoenixFiredThisHold;
    private static int dragonRisingHoldTicks;
    private static int dragonRisingReleaseTicks;
    private static boolean dragonRisingFiredThisHold;
    private static int tigerHuntHoldTicks;
    private static int tigerHuntReleaseTicks;
    private static boolean tigerHuntFiredThisHold;
    private static int dragonTwisterHoldTicks;
    private static int dragonTwisterReleaseTicks;
    private static boolean dragonTwisterFiredThisHold;
    private static int lionsRequiemHoldTicks;
    private static int lionsRequiemReleaseTicks;
    private static boolean lionsRequiemFiredThisHold;
    private static int sixPathsHoldTicks;
    private static int sixPathsReleaseTicks;
    private static boolean sixPathsFiredThisHold;
    private static int trichiliocosmHoldTicks;
    private static int trichiliocosmReleaseTicks;
    private static boolean trichiliocosmFiredThisHold;

    /**
     * Previous tick's Asura tap chord state and the time of a pending first tap, 0 meaning none;
     * together they detect the double tap in onClientTick.
     */
    private static boolean lastAsuraTapComboDown;
    private static long lastAsuraTapMs;

    private static int asuraSilverHoldTicks;
    private static int asuraSilverReleaseTicks;
    private static boolean asuraSilverFiredThisHold;

    private static int asuraDeadHoldTicks;
    private static int asuraDeadReleaseTicks;
    private static boolean asuraDeadFiredThisHold;

    /**
     * Snapshot of the player and held item taken when charging began; clearChargeContext restores
     * these sentinels, and since its mode sentinel differs from the 0 stored for an empty hand,
     * the first check after a clear reports a change even with nothing held.
     */
    private static int chargeContextEntityId = Integer.MIN_VALUE;
    private static int chargeContextDimension = Integer.MIN_VALUE;
    private static int chargeContextSlot = -1;
    private static Item chargeContextItem;
    private static int chargeContextDamage = Integer.MIN_VALUE;
    private static int chargeContextHakiMode = Integer.MIN_VALUE;

    public static void register() {
        if (registered) return;
        registered = true;
        HakiKeybinds.register();
        FMLCommonHandler.instance().bus().register(new WeaponHakiKeyHandler());
    }

    /**
     * Key and mouse input events both run the same toggle check, so the toggle chord is
     * re-evaluated after any keyboard or mouse input.
     */
    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        handleToggleInputEvent();
    }

    @SubscribeEvent
    public void onMouseInput(InputEvent.MouseInputEvent event) {
        handleToggleInputEvent();
    }

    /**
     * Sends the haki toggle on either of two gestures and keeps the edge state for both up to date
     * on every call, including calls made while the system cannot be used.
     */
    private static void handleToggleInputEvent() {
        boolean secondFnDown = JinSecondFnKeyBridge.isSecondFnDown();
        boolean coatingModifierDown = HakiKeybinds.isCoatingActivationDown();
        boolean comboDown = secondFnDown && coatingModifierDown;
        boolean toggledThisEvent = false;

        // While the haki system is locked the current states are still recorded, so a chord or key
        // already held when it unlocks does not count as a fresh press, and any pending first tap
        // is dropped.
        if (!HakiSystemClientState.canUseOrUnknown()) {
            coatingComboWasDown = comboDown;
            lastSecondFnDown = secondFnDown;
            lastSecondFnTapMs = 0L;
            return;
        }

        // Second-Fn + coating key toggles immediately, without the double-tap path.
        if (comboDown && !coatingComboWasDown) {
            sendTogglePacket();
            toggledThisEvent = true;
        }
        // Stored after the check so a held chord toggles once per press, not on every later input
        // event.
        coatingComboWasDown = comboDown;

        boolean altModifierDown = HakiKeybinds.isAltModifierDown();
        // A double tap needs a Second-Fn press edge with Alt up and no toggle already sent in this
        // event. Example: a press at 1000 ms stores 1000; a press at 1300 ms is 300 ms later,
        // within 350, so it toggles and clears the pending tap; a third press at 1500 ms then only
        // starts a new pending tap.
        if (!toggledThisEvent && secondFnDown && !lastSecondFnDown && !altModifierDown) {
            long now = System.currentTimeMillis();
            // The > 0 test keeps the 0 marker from pairing with a real press.
            if (lastSecondFnTapMs > 0L && now - lastSecondFnTapMs <= DOUBLE_TAP_WINDOW_MS) {
                sendTogglePacket();
                lastSecondFnTapMs = 0L;
            } else {
                lastSecondFnTapMs = now;
            }
        } else if (altModifierDown && secondFnDown && !lastSecondFnDown) {
            lastSecondFnTapMs = 0L;
        }
        lastSecondFnDown = secondFnDown;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, only in the END phase.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        // When the client, player or world is missing, field_71462_r is set, field_70128_L is true
        // or func_110143_aJ() is at most zero, every hold is dropped without firing, the Asura tap
        // and HUD slots are cleared, and the context is wiped so the next usable tick starts from
        // a fresh snapshot.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null || mc.field_71439_g.field_70128_L
                || mc.field_71439_g.func_110143_aJ() <= 0.0F) {
            // Client haki knowledge is cleared only when there is no client or world, not in the
            // other bail-out cases.
            if (mc == null || mc.field_71441_e == null) HakiSystemClientState.clearKnowledge();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            lastAsuraTapComboDown = false;
            lastAsuraTapMs = 0L;
            SwordSkillChargeState.clearAll();
            clearChargeContext();
            return;
        }

        // A locked haki system drops all charges the same way, without sending any release packet.
        if (!HakiSystemClientState.canUseOrUnknown()) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            lastAsuraTapComboDown = false;
            lastAsuraTapMs = 0L;
            SwordSkillChargeState.clearAll();
            clearChargeContext();
            return;
        }

        EntityPlayerSP player = mc.field_71439_g;
        // The held stack is read once per tick and shared by the context check and every
        // canActiveSlashWith and canMultiSlashWith test below.
        net.minecraft.item.ItemStack held = player.func_70694_bm();
        // Any change of entity id, dimension, hotbar slot, item, damage or haki mode discards all
        // progress and HUD slots; e.g. switching slots 40 ticks into a Lion's Requiem charge loses
        // it with no packet sent. The new context is stored so later ticks compare against it.
        if (chargeContextChanged(player, held)) {
            resetAllSkillHolds();
            rememberChargeContext(player, held);
        }
        // A held item that supports neither slash kind ends the tick with everything cleared.
        if (!WeaponHakiHelper.canActiveSlashWith(held) && !WeaponHakiHelper.canMultiSlashWith(held)) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            lastAsuraTapComboDown = false;
            lastAsuraTapMs = 0L;
            SwordSkillChargeState.clearAll();
            clearChargeContext();
            return;
        }

        // This Second-Fn reading feeds every chord below, not only the grapple check.
        boolean secondFnDownForGrapple = JinSecondFnKeyBridge.isSecondFnDown();
        // Raw LWJGL shift state for the grapple check, separate from the keybind-based
        // techniqueShiftDown that the technique chords use.
        boolean grappleShiftDown = isLegacyGrappleShiftDown();
        boolean techniqueShiftDown = HakiKeybinds.isShiftModifierDown();
        boolean grappleOwnsShiftCombo = GrappleHandGate.canUsePlayerGrapple(player);
        // When the grapple may be used and Second-Fn plus a raw shift key is down, the grapple
        // owns the input: holds and their HUD slots are reset, but the Asura tap state and charge
        // context are kept.
        if (grappleOwnsShiftCombo && secondFnDownForGrapple && grappleShiftDown) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }

        boolean leftAltDown = HakiKeybinds.isAltModifierDown();
        boolean rightMouseHeld = isRightMouseDown();

        // Alt+Second-Fn double tap: raise/dismiss the Asura aura.
        boolean asuraTapCombo = secondFnDownForGrapple && leftAltDown
                && !rightMouseHeld && !techniqueShiftDown && !player.func_70093_af();
        // The Asura tap acts on the tick the chord first appears. Example: the chord at 0 ms
        // stores the time; after a release, the chord again at 300 ms is within 430, so the aura
        // toggle is sent and the pending tap cleared.
        boolean asuraToggleTriggered = false;
        if (asuraTapCombo && !lastAsuraTapComboDown) {
            long tapNow = System.currentTimeMillis();
            if (lastAsuraTapMs > 0L && tapNow - lastAsuraTapMs <= ASURA_DOUBLE_TAP_WINDOW_MS) {
                sendAsuraTogglePacket();
                lastAsuraTapMs = 0L;
                asuraToggleTriggered = true;
            } else lastAsuraTapMs = tapNow;
        }
        lastAsuraTapComboDown = asuraTapCombo;
        // Drops a pending tap once more than 430 ms have passed, so lastAsuraTapMs reads 0 again
        // even if no second press comes.
        if (lastAsuraTapMs > 0L && System.currentTimeMillis() - lastAsuraTapMs > ASURA_DOUBLE_TAP_WINDOW_MS) lastAsuraTapMs = 0L;
        // The toggle tick is spent on the toggle alone: all holds and HUD slots are cleared and no
        // technique is evaluated.
        if (asuraToggleTriggered) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            SwordSkillChargeState.clearAll();
            return;
        }
        // The two Asura-only chords require this, and Dragon Twister uses it only to pick its HUD
        // title and colour.
        boolean asuraActive = AsuraWeaponRenderer.isLocalActive(player);
        // Technique chords below use the separate Asura modifier key.
        boolean asuraTechniqueModifierDown = HakiKeybinds.isAsuraModifierDown();

        // Pound Phoenix: Asura modifier + Second-Fn + Right Mouse (or blocking), not sneaking, no Alt.
        boolean poundPhoenixCtrlDown = isPoundPhoenixCtrlModifierDown(mc);
        // Pound Phoenix accepts either the right button or blocking, while every other technique
        // chord needs the right button itself.
        boolean poundPhoenixRightClickHeld = rightMouseHeld || isBlocking(player);
        boolean poundPhoenixHold =
                asuraTechniqueModifierDown
                        && poundPhoenixCtrlDown
                        && !player.func_70093_af()
                        && !leftAltDown
                        && poundPhoenixRightClickHeld;
        // Priority runs Pound Phoenix, Dragon Twister, Dead Man's Game, Silver Mist, Billion-Fold
        // World, Six Paths, Tiger Hunt, Lion's Requiem, Dragon Rising, Phoenix Rend, Multi Slash,
        // then the normal slash. A chord containing a smaller chord's keys is tested first, e.g.
        // Silver Mist and Billion-Fold World before Tiger Hunt. A higher chord taking over resets
        // lower charges without firing them.
        if (poundPhoenixHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handlePoundPhoenixHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }
        // Captured before handlePoundPhoenixRelease zeroes the counter. If Pound Phoenix had
        // charge or has fired, this tick stays with it, so easing off one key of the chord does
        // not start a lower chord; after firing this lasts until 5 released ticks clear the latch,
        // while an unfired partial hold blocks just one tick.
        boolean poundPhoenixOwnedRelease = poundPhoenixHoldTicks > 0 || poundPhoenixFiredThisHold;
        handlePoundPhoenixRelease();
        if (poundPhoenixOwnedRelease) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }

        // Dragon Twister: Asura modifier + Right Mouse, without sneak, Alt or Second-Fn.
        boolean dragonTwisterHold =
                asuraTechniqueModifierDown
                        && !player.func_70093_af()
                        && !leftAltDown
                        && !secondFnDownForGrapple
                        && rightMouseHeld;
        // Dragon Twister charges while held and fires only on release; pressing Second-Fn
        // mid-charge with the Asura modifier and right button still down lets Pound Phoenix take
        // over and reset it, losing the charge without a packet.
        if (dragonTwisterHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleDragonTwisterHold(asuraActive);
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }
        // Same ownership rule as Pound Phoenix; a release at 16 ticks or more fires once here, and
        // the input then stays claimed for 5 released ticks.
        boolean dragonTwisterOwnedRelease = dragonTwisterHoldTicks > 0 || dragonTwisterFiredThisHold;
        handleDragonTwisterRelease();
        if (dragonTwisterOwnedRelease) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }

        // Asura Dead Man's Game: Asura active, Asura modifier + Alt + Right Mouse, without Second-Fn.
        boolean asuraDeadHold =
            asuraActive
                && asuraTechniqueModifierDown
                && !player.func_70093_af()
                && !secondFnDownForGrapple
                && leftAltDown
                && rightMouseHeld;
        // Differs from Silver Mist only by Second-Fn being up, so the two Asura chords cannot both
        // match on one tick.
        if (asuraDeadHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleAsuraDeadHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            return;
        }
        boolean asuraDeadOwnedRelease = asuraDeadHoldTicks > 0 || asuraDeadFiredThisHold;
        handleAsuraDeadRelease();
        if (asuraDeadOwnedRelease) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            return;
        }

        // Asura Silver Mist: Asura active, Asura modifier + Second-Fn + Alt + Right Mouse.
        boolean asuraSilverHold =
                asuraActive
                        && asuraTechniqueModifierDown
                        && !player.func_70093_af()
                        && secondFnDownForGrapple
                        && leftAltDown
                        && rightMouseHeld;
        // Silver Mist fires on release with the clamped charge, provided it reached at least 18
        // ticks.
        if (asuraSilverHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleAsuraSilverHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            return;
        }
        boolean asuraSilverOwnedRelease = asuraSilverHoldTicks > 0 || asuraSilverFiredThisHold;
        handleAsuraSilverRelease();
        if (asuraSilverOwnedRelease) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            return;
        }

        // Billion-Fold World: Sneak + Second-Fn + Alt + Right Mouse, without the Asura modifier.
        boolean trichiliocosmHold =
            player.func_70093_af()
                && !asuraTechniqueModifierDown
                && secondFnDownForGrapple
                && leftAltDown
                && rightMouseHeld;
        // Billion-Fold World charges while held and fires on release at 36 ticks or more; its hold
        // handler also drives the weapon orbit renderer.
        if (trichiliocosmHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleTrichiliocosmHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            return;
        }
        boolean trichiliocosmOwnedReleaseTick = trichiliocosmHoldTicks > 0 || trichiliocosmFiredThisHold;
        handleTrichiliocosmRelease();
        if (trichiliocosmOwnedReleaseTick) {
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            return;
        }

        // Six Paths Severance: Second-Fn + Shift modifier + Right Mouse.
        boolean sixPathsHold =
            secondFnDownForGrapple
                && techniqueShiftDown
                && rightMouseHeld;
        // Six Paths asks HakiSkillGate before charging; when the gate refuses, its counters stay
        // at 0 and HUD slot 8 shows zero progress with the requirement text in upper case, so the
        // player sees why nothing charges. Lower chords are reset either way.
        if (sixPathsHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            if (HakiSkillGate.canBeginCharge(player, "six_paths_severance")) {
                handleSixPathsHold();
            } else {
                sixPathsHoldTicks = 0;
                sixPathsReleaseTicks = 0;
                sixPathsFiredThisHold = false;
                SwordSkillChargeState.update(8, 0, SIX_PATHS_MAX_CHARGE_TICKS,
                        SIX_PATHS_MIN_CHARGE_TICKS, SIX_PATHS_FULL_CHARGE_TICKS,
                        0x8DEBFF, "Six Paths Severance",
                        HakiSkillGate.getRequirementText(player, "six_paths_severance").toUpperCase());
            }
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetTigerHuntHold();
            resetDragonTwisterHold();
            resetLionsRequiemHold();
            return;
        }
        // From here on release handlers do not claim the tick: they may fire and then the tick
        // falls through to the lower chords at once.
        handleSixPathsRelease();

        // Tiger Hunt: Second-Fn + Alt + Right Mouse.
        boolean tigerHuntHold =
            secondFnDownForGrapple
                && leftAltDown
                && rightMouseHeld;
        // Tiger Hunt fires during the hold at 28 ticks, and its release handler only clears state.
        if (tigerHuntHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleTigerHuntHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetLionsRequiemHold();
            resetSixPathsHold();
            resetTrichiliocosmHold();
            resetAsuraSilverHold();
            resetAsuraDeadHold();
            return;
        }
        handleTigerHuntRelease();

        // Lion's Requiem: Alt + Shift modifier + Right Mouse.
        boolean lionsRequiemHold = leftAltDown && techniqueShiftDown && rightMouseHeld;
        // Lion's Requiem charges while held and fires on release at 20 ticks or more, with the
        // counter capped at 90.
        if (lionsRequiemHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleLionsRequiemHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            resetDragonRisingHold();
            resetSixPathsHold();
            return;
        }
        handleLionsRequiemRelease();

        // Dragon Rising: Alt + Right Mouse.
        boolean dragonRisingHold = leftAltDown && rightMouseHeld;
        // Any Alt plus right-button combination not claimed above lands on Dragon Rising,
        // including Alt with the Asura modifier while the Asura aura is inactive.
        if (dragonRisingHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleDragonRisingHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPhoenixRendHold();
            resetPoundPhoenixHold();
            return;
        }
        handleDragonRisingRelease();

        // Phoenix Rend: Second-Fn + Right Mouse, without the Asura modifier.
        boolean phoenixRendHold = secondFnDownForGrapple && !asuraTechniqueModifierDown && rightMouseHeld;
        // Phoenix Rend fires during the hold at 14 ticks; the Asura modifier test keeps it apart
        // from the Pound Phoenix chord.
        if (phoenixRendHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handlePhoenixRendHold();
            resetSlashHold();
            resetMultiSlashHold();
            resetPoundPhoenixHold();
            return;
        }
        handlePhoenixRendRelease();

        // Multi Slash: Sneak + Right Mouse.
        boolean sneakRightClickHold = player.func_70093_af() && rightMouseHeld;
        // Multi Slash fires during the hold at 12 ticks; it resets only the normal slash because
        // every higher chord's hold counter was already zeroed by its release handler on the way
        // down.
        if (sneakRightClickHold && WeaponHakiHelper.canMultiSlashWith(held)) {
            handleMultiSlashHold();
            resetNormalSlashOnly();
            return;
        }
        handleMultiSlashRelease();

        // The normal slash needs a weapon that supports it and func_70093_af() false; otherwise
        // its state is cleared each tick.
        if (!WeaponHakiHelper.canActiveSlashWith(held) || player.func_70093_af()) {
            resetNormalSlashOnly();
            return;
        }

        // Holding right click or blocking for 17 ticks sends one slash, then the latch stops
        // repeats until the input has been released 4 ticks in a row. Example: after firing,
        // letting go for 3 ticks and grabbing again resets nonBlockTicks and leaves the latch set,
        // so nothing charges.
        boolean slashHold = isSlashHoldInput(player);
        if (!slashHold) {
            blockHoldTicks = 0;
            // HUD slot 1 is cleared on every released tick.
            SwordSkillChargeState.clear(1);
            if (slashFiredThisBlock) {
                nonBlockTicks++;
                if (nonBlockTicks >= SLASH_BLOCK_RELEASE_RESET_TICKS) {
                    slashFiredThisBlock = false;
                    nonBlockTicks = 0;
                }
            } else {
                nonBlockTicks = 0;
            }
            return;
        }

        nonBlockTicks = 0;
        // Returning before the increment keeps a continued hold from building a second charge.
        if (slashFiredThisBlock) return;
        blockHoldTicks++;
        SwordSkillChargeState.update(1, Math.min(blockHoldTicks, SLASH_BLOCK_HOLD_TICKS),
                SLASH_BLOCK_HOLD_TICKS, SLASH_BLOCK_HOLD_TICKS, SLASH_BLOCK_HOLD_TICKS, 0x63F7FF, "Sword Slash");
        if (blockHoldTicks >= SLASH_BLOCK_HOLD_TICKS) {
            sendSlashPacket(false);
            slashFiredThisBlock = true;
            blockHoldTicks = 0;
        }
    }

    /**
     * Counts held ticks to 12, sends a multi-slash packet and latches; once latched it returns at
     * once, so the counter and HUD stop changing until the release handler resets the latch.
     */
    private static void handleMultiSlashHold() {
        multiReleaseTicks = 0;
        if (multiSlashFiredThisHold) return;
        multiHoldTicks++;
        SwordSkillChargeState.update(2, Math.min(multiHoldTicks, MULTI_SLASH_HOLD_TICKS),
                MULTI_SLASH_HOLD_TICKS, MULTI_SLASH_HOLD_TICKS, MULTI_SLASH_HOLD_TICKS, 0xFFE27A, "Multi Slash");
        if (multiHoldTicks >= MULTI_SLASH_HOLD_TICKS) {
            sendSlashPacket(true);
            multiSlashFiredThisHold = true;
        }
    }

    /**
     * The counter stops on firing, but the HUD update placed before the latch check keeps slot 6
     * showing a full bar while the chord stays held.
     */
    private static void handleTigerHuntHold() {
        tigerHuntReleaseTicks = 0;
        if (!tigerHuntFiredThisHold) tigerHuntHoldTicks++;
        SwordSkillChargeState
                .update(6,
                        Math.min(tigerHuntHoldTicks, TIGER_HUNT_HOLD_TICKS),
                        TIGER_HUNT_HOLD_TICKS, TIGER_HUNT_HOLD_TICKS,
                        TIGER_HUNT_HOLD_TICKS, 0x39E75F, "Tiger Hunt");
        if (tigerHuntFiredThisHold) return;

        // Periodic charge FX updates while the hold continues.
        if (tigerHuntHoldTicks == 1
                || tigerHuntHoldTicks % TIGER_HUNT_CHARGE_FX_INTERVAL_TICKS == 0) {
            sendTigerHuntChargeFxPacket(tigerHuntHoldTicks);
        }
        // Fires with the tick count reached, which is 28 at this point.
        if (tigerHuntHoldTicks >= TIGER_HUNT_HOLD_TICKS) {
            sendTigerHuntPacket(tigerHuntHoldTicks);
            tigerHuntFiredThisHold = true;
        }
    }

    /**
     * Runs on every tick that reaches it without the Tiger Hunt chord; an unfired partial charge
     * is simply zeroed, and after firing the latch clears on the fifth released tick.
     */
    private static void handleTigerHuntRelease() {
        tigerHuntHoldTicks = 0;
        SwordSkillChargeState.clear(6);
        if (tigerHuntFiredThisHold) {
            tigerHuntReleaseTicks++;
            if (tigerHuntReleaseTicks >= TIGER_HUNT_RELEASE_RESET_TICKS) resetTigerHuntHold();
        } else tigerHuntReleaseTicks = 0;
    }


    /**
     * Counts up to the 60-tick cap and only reports progress; firing happens on release. Effect
     * packets go at tick 1, every multiple of 5, and at 16 and 36, and since 60 is a multiple of 5
     * they continue on each tick a capped hold lasts.
     */
    private static void handleDragonTwisterHold(boolean asuraActive) {
        dragonTwisterReleaseTicks = 0;
        if (dragonTwisterFiredThisHold) return;
        if (dragonTwisterHoldTicks < DRAGON_TWISTER_MAX_CHARGE_TICKS) dragonTwisterHoldTicks++;
        SwordSkillChargeState.update(12,
                dragonTwisterHoldTicks, DRAGON_TWISTER_MAX_CHARGE_TICKS,
                DRAGON_TWISTER_MIN_CHARGE_TICKS, DRAGON_TWISTER_FULL_CHARGE_TICKS,
                dragonTwisterHudColor(asuraActive), dragonTwisterHudName(asuraActive));
        if (dragonTwisterHoldTicks == 1
                || dragonTwisterHoldTicks % DRAGON_TWISTER_CHARGE_FX_INTERVAL_TICKS == 0
                || dragonTwisterHoldTicks == DRAGON_TWISTER_MIN_CHARGE_TICKS
                || dragonTwisterHoldTicks == DRAGON_TWISTER_FULL_CHARGE_TICKS) {
            sendDragonTwisterChargeFxPacket(dragonTwisterHoldTicks);
        }
    }


    /**
     * Picks the HUD title from the Asura state and the held item's haki mode, leaving mode at 0 if
     * the lookup throws. Example: mode 2 without Asura gives the Ryuo title, while mode 2 with
     * Asura gives the nine-headed title, since only modes of 3 and up change the Asura titles.
     */
    private static String dragonTwisterHudName(boolean asuraActive) {
        int mode = 0;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null) mode = WeaponHakiHelper.getMode(mc.field_71439_g.func_70694_bm());
        } catch (Throwable ignored) { }
        if (asuraActive && mode >= 3) return "Asura: Black Rope Nine-Headed Dragon Twister";
        if (asuraActive) return "Asura: Nine-Headed Dragon Twister";
        if (mode >= 3) return "Black Rope Great Dragon Twister";
        if (mode >= 2) return "Great Dragon Twister: Ryuo";
        if (mode >= 1) return "Great Dragon Twister";
        return "Dragon Twister";
    }

    /**
     * Uses the same thresholds as dragonTwisterHudName, except that with Asura active every mode
     * below 3 shares one colour.
     */
    private static int dragonTwisterHudColor(boolean asuraActive) {
        int mode = 0;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null) mode = WeaponHakiHelper.getMode(mc.field_71439_g.func_70694_bm());
        } catch (Throwable ignored) { }
        if (asuraActive) return mode >= 3 ? 0xD31338 : 0xB88CFF;
        if (mode >= 3) return 0xD31338;
        if (mode >= 2) return 0x35E8FF;
        if (mode >= 1) return 0xAFC6D8;
        return 0x70DFFF;
    }

    /**
     * Fires when the hold ends with at least 16 ticks, sending the counted ticks. Example:
     * releasing at 40 sends 40 and latches; releasing at 10 sends nothing and only zeroes the
     * counter. The latch then clears on the fifth released tick.
     */
    private static void handleDragonTwisterRelease() {
        int released = dragonTwisterHoldTicks;
        if (!dragonTwisterFiredThisHold && released >= DRAGON_TWISTER_MIN_CHARGE_TICKS) {
            sendDragonTwisterPacket(released);
            dragonTwisterFiredThisHold = true;
        }
        dragonTwisterHoldTicks = 0;
        SwordSkillChargeState.clear(12);
        if (dragonTwisterFiredThisHold) {
            dragonTwisterReleaseTicks++;
            if (dragonTwisterReleaseTicks >= DRAGON_TWISTER_RELEASE_RESET_TICKS) resetDragonTwisterHold();
        } else dragonTwisterReleaseTicks = 0;
    }

    /**
     * The counter runs past the 45 cap toward 32000 while the value shown and sent is clamped, so
     * a long hold keeps sending effect packets every 5 ticks carrying 45.
     */
    private static void handleAsuraSilverHold() {
        asuraSilverReleaseTicks = 0;
        if (asuraSilverFiredThisHold) return;
        if (asuraSilverHoldTicks < 32000) asuraSilverHoldTicks++;
        int shown = Math.min(asuraSilverHoldTicks, ASURA_SILVER_MAX_CHARGE_TICKS);
        SwordSkillChargeState.update(10,
                shown, ASURA_SILVER_MAX_CHARGE_TICKS, ASURA_SILVER_MIN_CHARGE_TICKS,
                ASURA_SILVER_FULL_CHARGE_TICKS, 0xC697FF, "Asura: Silver Mist");
        if (asuraSilverHoldTicks == 1
                || asuraSilverHoldTicks % ASURA_SILVER_CHARGE_FX_INTERVAL_TICKS == 0
                || asuraSilverHoldTicks == ASURA_SILVER_MIN_CHARGE_TICKS
                || asuraSilverHoldTicks == ASURA_SILVER_FULL_CHARGE_TICKS
                || asuraSilverHoldTicks == ASURA_SILVER_MAX_CHARGE_TICKS) {
            sendAsuraSilverChargeFxPacket(shown);
        }
    }

    /**
     * Release sends the clamped charge when it is at least 18, e.g. a 70-tick hold sends 45; the
     * latch then clears after 5 released ticks.
     */
    private static void handleAsuraSilverRelease() {
        int released = Math.min(asuraSilverHoldTicks, ASURA_SILVER_MAX_CHARGE_TICKS);
        if (!asuraSilverFiredThisHold && released >= ASURA_SILVER_MIN_CHARGE_TICKS) {
            sendAsuraSilverPacket(released);
            asuraSilverFiredThisHold = true;
        }
        asuraSilverHoldTicks = 0;
        SwordSkillChargeState.clear(10);
        if (asuraSilverFiredThisHold) {
            asuraSilverReleaseTicks++;
            if (asuraSilverReleaseTicks >= ASURA_SILVER_RELEASE_RESET_TICKS) resetAsuraSilverHold();
        } else asuraSilverReleaseTicks = 0;
    }

    /**
     * Same scheme as Silver Mist with the Dead Man's Game marks and HUD slot 11; effect packets
     * are scheduled on the raw counter but carry the clamped value.
     */
    private static void handleAsuraDeadHold() {
        asuraDeadReleaseTicks = 0;
        if (asuraDeadFiredThisHold) return;
        if (asuraDeadHoldTicks < 32000) asuraDeadHoldTicks++;
        int shown = Math.min(asuraDeadHoldTicks, ASURA_DEAD_MAX_CHARGE_TICKS);
        SwordSkillChargeState.update(11,
                shown, ASURA_DEAD_MAX_CHARGE_TICKS, ASURA_DEAD_MIN_CHARGE_TICKS,
                ASURA_DEAD_FULL_CHARGE_TICKS, 0xD31338, "Asura: Dead Man's Game");
        if (asuraDeadHoldTicks == 1
                || asuraDeadHoldTicks % ASURA_DEAD_CHARGE_FX_INTERVAL_TICKS == 0
                || asuraDeadHoldTicks == ASURA_DEAD_MIN_CHARGE_TICKS
                || asuraDeadHoldTicks == ASURA_DEAD_FULL_CHARGE_TICKS
                || asuraDeadHoldTicks == ASURA_DEAD_MAX_CHARGE_TICKS) {
            sendAsuraDeadChargeFxPacket(shown);
        }
    }

    /**
     * Sends between 32 and 80 ticks of charge on release, e.g. a 100-tick hold sends 80; 6
     * released ticks clear the latch.
     */
    private static void handleAsuraDeadRelease() {
        int released = Math.min(asuraDeadHoldTicks, ASURA_DEAD_MAX_CHARGE_TICKS);
        if (!asuraDeadFiredThisHold && released >= ASURA_DEAD_MIN_CHARGE_TICKS) {
            sendAsuraDeadPacket(released);
            asuraDeadFiredThisHold = true;
        }
        asuraDeadHoldTicks = 0;
        SwordSkillChargeState.clear(11);
        if (asuraDeadFiredThisHold) {
            asuraDeadReleaseTicks++;
            if (asuraDeadReleaseTicks >= ASURA_DEAD_RELEASE_RESET_TICKS) resetAsuraDeadHold();
        } else asuraDeadReleaseTicks = 0;
    }

    /**
     * Besides the HUD, each held tick pushes the count to the orbit renderer, whose exceptions are
     * swallowed so a rendering failure does not stop the charge.
     */
    private static void handleTrichiliocosmHold() {
        trichiliocosmReleaseTicks = 0;
        if (trichiliocosmFiredThisHold) return;
        if (trichiliocosmHoldTicks < TRICHILIOCOSM_MAX_CHARGE_TICKS) trichiliocosmHoldTicks++;
        SwordSkillChargeState.update(9,
                trichiliocosmHoldTicks, TRICHILIOCOSM_MAX_CHARGE_TICKS, TRICHILIOCOSM_MIN_CHARGE_TICKS,
                TRICHILIOCOSM_FULL_CHARGE_TICKS, 0xE8FFF4, "Billion-Fold World");
        try {
            TrichiliocosmWeaponOrbitRenderer.updateLocalCharge(
                    Minecraft.func_71410_x() == null ? null : Minecraft.func_71410_x().field_71439_g,
                    trichiliocosmHoldTicks);
        } catch (Throwable ignored) { }

        // Effect packets at tick 1, every multiple of 6, and at 36 and 72.
        if (trichiliocosmHoldTicks == 1
                || trichiliocosmHoldTicks % TRICHILIOCOSM_CHARGE_FX_INTERVAL_TICKS == 0
                || trichiliocosmHoldTicks == TRICHILIOCOSM_MIN_CHARGE_TICKS
                || trichiliocosmHoldTicks == TRICHILIOCOSM_FULL_CHARGE_TICKS) {
            sendTrichiliocosmChargeFxPacket(trichiliocosmHoldTicks);
        }
    }

    /**
     * Fires at 36 ticks or more, passing up to 110, and clears the orbit renderer on every call,
     * even when nothing was charging.
     */
    private static void handleTrichiliocosmRelease() {
        int releasedChargeTicks = trichiliocosmHoldTicks;
        if (!trichiliocosmFiredThisHold && releasedChargeTicks >= TRICHILIOCOSM_MIN_CHARGE_TICKS) {
            sendTrichiliocosmPacket(releasedChargeTicks);
            trichiliocosmFiredThisHold = true;
        }
        try {
            TrichiliocosmWeaponOrbitRenderer.clearLocalCharge(
                    Minecraft.func_71410_x() == null ? null : Minecraft.func_71410_x().field_71439_g);
        } catch (Throwable ignored) { }
        trichiliocosmHoldTicks = 0;
        SwordSkillChargeState.clear(9);
        if (trichiliocosmFiredThisHold) {
            trichiliocosmReleaseTicks++;
            if (trichiliocosmReleaseTicks >= TRICHILIOCOSM_RELEASE_RESET_TICKS) resetTrichiliocosmHold();
        } else {
            trichiliocosmReleaseTicks = 0;
        }
    }

    /**
     * Charges to the 60-tick cap with effect packets at 1, every 5 ticks, 18 and 36; it is reached
     * only after HakiSkillGate allowed the charge.
     */
    private static void handleSixPathsHold() {
        sixPathsReleaseTicks = 0;
        if (sixPathsFiredThisHold) return;
        if (sixPathsHoldTicks < SIX_PATHS_MAX_CHARGE_TICKS) sixPathsHoldTicks++;
        SwordSkillChargeState.update(8,
                sixPathsHoldTicks, SIX_PATHS_MAX_CHARGE_TICKS, SIX_PATHS_MIN_CHARGE_TICKS,
                SIX_PATHS_FULL_CHARGE_TICKS, 0x8DEBFF, "Six Paths Severance");
        if (sixPathsHoldTicks == 1
                || sixPathsHoldTicks % SIX_PATHS_CHARGE_FX_INTERVAL_TICKS == 0
                || sixPathsHoldTicks == SIX_PATHS_MIN_CHARGE_TICKS
                || sixPathsHoldTicks == SIX_PATHS_FULL_CHARGE_TICKS) {
            sendSixPathsChargeFxPacket(sixPathsHoldTicks);
        }
    }

    /**
     * Fires on release at 18 ticks or more; it runs on each tick that reaches it, so with nothing
     * held it only clears HUD slot 8 and leaves the counters at 0.
     */
    private static void handleSixPathsRelease() {
        int releasedChargeTicks = sixPathsHoldTicks;
        if (!sixPathsFiredThisHold && releasedChargeTicks >= SIX_PATHS_MIN_CHARGE_TICKS) {
            sendSixPathsPacket(releasedChargeTicks);
            sixPathsFiredThisHold = true;
        }
        sixPathsHoldTicks = 0;
        SwordSkillChargeState.clear(8);
        if (sixPathsFiredThisHold) {
            sixPathsReleaseTicks++;
            if (sixPathsReleaseTicks >= SIX_PATHS_RELEASE_RESET_TICKS) resetSixPathsHold();
        } else {
            sixPathsReleaseTicks = 0;
        }
    }

    /**
     * Charges to the 90-tick cap with effect packets at 1, every 5 ticks, 20 and 55.
     */
    private static void handleLionsRequiemHold() {
        lionsRequiemReleaseTicks = 0;
        if (lionsRequiemFiredThisHold) return;
        if (lionsRequiemHoldTicks < LIONS_REQUIEM_MAX_CHARGE_TICKS) lionsRequiemHoldTicks++;
        SwordSkillChargeState.update(7,
                lionsRequiemHoldTicks, LIONS_REQUIEM_MAX_CHARGE_TICKS, LIONS_REQUIEM_MIN_CHARGE_TICKS,
                LIONS_REQUIEM_FULL_CHARGE_TICKS, 0xFFD54A, "Lion's Requiem");
        if (lionsRequiemHoldTicks == 1
                || lionsRequiemHoldTicks % LIONS_REQUIEM_CHARGE_FX_INTERVAL_TICKS == 0
                || lionsRequiemHoldTicks == LIONS_REQUIEM_MIN_CHARGE_TICKS
                || lionsRequiemHoldTicks == LIONS_REQUIEM_FULL_CHARGE_TICKS) {
            sendLionsRequiemChargeFxPacket(lionsRequiemHoldTicks);
        }
    }

    /**
     * Fires on release at 20 ticks or more, e.g. a 60-tick hold sends 60 and a 15-tick hold sends
     * nothing; 5 released ticks clear the latch.
     */
    private static void handleLionsRequiemRelease() {
        int releasedChargeTicks = lionsRequiemHoldTicks;
        if (!lionsRequiemFiredThisHold && releasedChargeTicks >= LIONS_REQUIEM_MIN_CHARGE_TICKS) {
            sendLionsRequiemPacket(releasedChargeTicks);
            lionsRequiemFiredThisHold = true;
        }
        lionsRequiemHoldTicks = 0;
        SwordSkillChargeState.clear(7);
        if (lionsRequiemFiredThisHold) {
            lionsRequiemReleaseTicks++;
            if (lionsRequiemReleaseTicks >= LIONS_REQUIEM_RELEASE_RESET_TICKS) resetLionsRequiemHold();
        } else {
            lionsRequiemReleaseTicks = 0;
        }
    }

    /**
     * Fires during the hold at 6 ticks; the HUD title is recomputed each tick from the player's
     * Pound Phoenix stage, and the update before the latch check keeps the bar full after firing.
     */
    private static void handlePoundPhoenixHold() {
        poundPhoenixReleaseTicks = 0;
        if (!poundPhoenixFiredThisHold) poundPhoenixHoldTicks++;
        SwordSkillChargeState.update(4,
                Math.min(poundPhoenixHoldTicks, POUND_PHOENIX_HOLD_TICKS), POUND_PHOENIX_HOLD_TICKS,
                POUND_PHOENIX_HOLD_TICKS, POUND_PHOENIX_HOLD_TICKS, 0xFFD85A,
                poundPhoenixHudName());
        if (poundPhoenixFiredThisHold) return;
        if (poundPhoenixHoldTicks >= POUND_PHOENIX_HOLD_TICKS) {
            sendPoundPhoenixPacket();
            poundPhoenixFiredThisHold = true;
        }
    }

    /**
     * After firing, the latch stays set for 5 released ticks, and during that time onClientTick's
     * ownership check for Pound Phoenix remains true.
     */
    private static void handlePoundPhoenixRelease() {
        poundPhoenixHoldTicks = 0;
        SwordSkillChargeState.clear(4);
        if (poundPhoenixFiredThisHold) {
            poundPhoenixReleaseTicks++;
            if (poundPhoenixReleaseTicks >= POUND_PHOENIX_RELEASE_RESET_TICKS) resetPoundPhoenixHold();
        } else {
            poundPhoenixReleaseTicks = 0;
        }
    }

    // Stage from the synced client state, falling back to the locally computed mastery stage.
    private static String poundPhoenixHudName() {
        // localPoundPhoenixStage returns 1 on any failure, so stage holds a value before the
        // synced lookup is tried.
        int stage = localPoundPhoenixStage();
        try { stage = HakiSystemClientState.getPoundPhoenixStageOr(stage); }
        catch (Throwable ignored) { }
        return poundPhoenixStageName(stage);
    }

    /**
     * Takes the higher of a rank stage and a lifetime stage. Ranks 0, 1, 2 and 3 or more give
     * stages 1 to 4; lifetime experience reaching the rank 1, 2 and 3 floors gives 2, 3 and 4, and
     * one or two tier costs beyond the rank 3 floor give 5 and 6. Example: a rank 3 floor of 1000
     * and tier cost of 300 make 1300 stage 5 and 1600 stage 6. Any exception yields 1.
     */
    private static int localPoundPhoenixStage() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return 1;
            int rank = HakiMasteryData.getTechniqueRank(mc.field_71439_g, "pound_phoenix");
            int rankStage = rank >= 3 ? 4 : (rank >= 2 ? 3 : (rank >= 1 ? 2 : 1));
            long lifetime = Math.max(0L, HakiMasteryData.getTechniqueTotalExp(
                    mc.field_71439_g, "pound_phoenix"));
            long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
            long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
            long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
            long tierCost = poundPhoenixOvermasteryTierCost();
            int lifetimeStage = 1;
            if (lifetime >= perfectedFloor + tierCost * 2L) lifetimeStage = 6;
            else if (lifetime >= perfectedFloor + tierCost) lifetimeStage = 5;
            else if (lifetime >= perfectedFloor) lifetimeStage = 4;
            else if (lifetime >= masteredFloor) lifetimeStage = 3;
            else if (lifetime >= adeptFloor) lifetimeStage = 2;
            return Math.max(rankStage, lifetimeStage);
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Average of the per-rank experience costs for ranks 0 to 2, using integer division with a
     * floor of 1; e.g. costs of 100, 200 and 300 give 200.
     */
    private static long poundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        return Math.max(1L, (novice + adept + mastered) / 3L);
    }

    /**
     * Stages of 6 or more share the top title, and anything below 2, including 0 or negative, gets
     * the lowest one.
     */
    private static String poundPhoenixStageName(int stage) {
        if (stage >= 6) return "1080 Pound Phoenix";
        if (stage == 5) return "720 Pound Phoenix";
        if (stage == 4) return "360 Pound Phoenix";
        if (stage == 3) return "108 Pound Phoenix";
        if (stage == 2) return "72 Pound Phoenix";
        return "36 Pound Phoenix";
    }

    /**
     * Counts held ticks to 18, sends once and latches; the HUD update before the latch check keeps
     * slot 5 full while the chord stays held.
     */
    private static void handleDragonRisingHold() {
        dragonRisingReleaseTicks = 0;
        if (!dragonRisingFiredThisHold) dragonRisingHoldTicks++;
        SwordSkillChargeState.update(5,
                Math.min(dragonRisingHoldTicks, DRAGON_RISING_HOLD_TICKS), DRAGON_RISING_HOLD_TICKS,
                DRAGON_RISING_HOLD_TICKS, DRAGON_RISING_HOLD_TICKS, 0xFF425A, "Dragon Rising");
        if (dragonRisingFiredThisHold) return;
        if (dragonRisingHoldTicks >= DRAGON_RISING_HOLD_TICKS) {
            sendDragonRisingPacket();
            dragonRisingFiredThisHold = true;
        }
    }

    /**
     * After firing, 5 released ticks clear the latch so Dragon Rising can fire again.
     */
    private static void handleDragonRisingRelease() {
        dragonRisingHoldTicks = 0;
        SwordSkillChargeState.clear(5);
        if (dragonRisingFiredThisHold) {
            dragonRisingReleaseTicks++;
            if (dragonRisingReleaseTicks >= DRAGON_RISING_RELEASE_RESET_TICKS) resetDragonRisingHold();
        } else {
            dragonRisingReleaseTicks = 0;
        }
    }

    /**
     * Same fire-while-held scheme as Dragon Rising, with 14 ticks and HUD slot 3.
     */
    private static void handlePhoenixRendHold() {
        phoenixRendReleaseTicks = 0;
        if (!phoenixRendFiredThisHold) phoenixRendHoldTicks++;
        SwordSkillChargeState.update(3,
                Math.min(phoenixRendHoldTicks, PHOENIX_REND_HOLD_TICKS), PHOENIX_REND_HOLD_TICKS,
                PHOENIX_REND_HOLD_TICKS, PHOENIX_REND_HOLD_TICKS, 0xFF8A24, "Phoenix Rend");
        if (phoenixRendFiredThisHold) return;
        if (phoenixRendHoldTicks >= PHOENIX_REND_HOLD_TICKS) {
            sendPhoenixRendPacket();
            phoenixRendFiredThisHold = true;
        }
    }

    /**
     * An unfired partial Phoenix Rend charge is dropped here; after firing, 5 released ticks clear
     * the latch.
     */
    private static void handlePhoenixRendRelease() {
        phoenixRendHoldTicks = 0;
        SwordSkillChargeState.clear(3);
        if (phoenixRendFiredThisHold) {
            phoenixRendReleaseTicks++;
            if (phoenixRendReleaseTicks >= PHOENIX_REND_RELEASE_RESET_TICKS) resetPhoenixRendHold();
        } else {
            phoenixRendReleaseTicks = 0;
        }
    }

    /**
     * After a multi slash, 4 released ticks clear the latch; an unfired partial hold is simply
     * zeroed.
     */
    private static void handleMultiSlashRelease() {
        multiHoldTicks = 0;
        SwordSkillChargeState.clear(2);
        if (multiSlashFiredThisHold) {
            multiReleaseTicks++;
            if (multiReleaseTicks >= MULTI_SLASH_RELEASE_RESET_TICKS) resetMultiSlashHold();
        } else {
            multiReleaseTicks = 0;
        }
    }

    /**
     * Reads the right button straight from LWJGL, independent of key bindings; any Throwable reads
     * as not pressed.
     */
    private static boolean isRightMouseDown() {
        try {
            return Mouse.isButtonDown(1);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Either physical shift key counts, and any failure reads as up.
     */
    private static boolean isLegacyGrappleShiftDown() {
        try {
            return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isPoundPhoenixCtrlModifierDown(Minecraft mc) {
        // The Pound Phoenix modifier is the Second-Fn key.
        return JinSecondFnKeyBridge.isSecondFnDown();
    }

    /**
     * Two separate checks, each with its own catch: func_70632_aY() alone is enough, otherwise
     * func_71039_bw() must be true with func_71057_bx() above 0.
     */
    private static boolean isBlocking(EntityPlayerSP player) {
        if (player == null) return false;
        try { if (player.func_70632_aY()) return true; } catch (Throwable ignored) { }
        try { return player.func_71039_bw() && player.func_71057_bx() > 0; }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Only the normal slash uses this helper; Pound Phoenix builds the same
     * right-button-or-blocking test inline.
     */
    private static boolean isSlashHoldInput(EntityPlayerSP player) {
        return isRightMouseDown() || isBlocking(player);
    }


    /**
     * Compares current state with the snapshot: an empty hand gives a null item, Integer.MIN_VALUE
     * damage and mode 0, and a missing inventory gives slot -1. A null player reports a change.
     */
    private static boolean chargeContextChanged(EntityPlayerSP player, ItemStack held) {
        if (player == null) return true;
        Item item = held == null ? null : held.func_77973_b();
        int damage = held == null ? Integer.MIN_VALUE : held.func_77960_j();
        int slot = player.field_71071_by == null ? -1 : player.field_71071_by.field_70461_c;
        int mode = held == null ? 0 : WeaponHakiHelper.getMode(player, held);
        return chargeContextEntityId != player.func_145782_y()
                || chargeContextDimension != player.field_71093_bK
                || chargeContextSlot != slot
                || chargeContextItem != item
                || chargeContextDamage != damage
                || chargeContextHakiMode != mode;
    }

    /**
     * Must derive each value exactly as chargeContextChanged does; if the two disagreed, every
     * tick would look like a context change and wipe all charges.
     */
    private static void rememberChargeContext(EntityPlayerSP player, ItemStack held) {
        if (player == null) {
            clearChargeContext();
            return;
        }
        chargeContextEntityId = player.func_145782_y();
        chargeContextDimension = player.field_71093_bK;
        chargeContextSlot = player.field_71071_by == null ? -1 : player.field_71071_by.field_70461_c;
        chargeContextItem = held == null ? null : held.func_77973_b();
        chargeContextDamage = held == null ? Integer.MIN_VALUE : held.func_77960_j();
        chargeContextHakiMode = held == null ? 0 : WeaponHakiHelper.getMode(player, held);
    }

    private static void clearChargeContext() {
        chargeContextEntityId = Integer.MIN_VALUE;
        chargeContextDimension = Integer.MIN_VALUE;
        chargeContextSlot = -1;
        chargeContextItem = null;
        chargeContextDamage = Integer.MIN_VALUE;
        chargeContextHakiMode = Integer.MIN_VALUE;
    }

    /**
     * Called on a context change. HUD slots are 1 normal slash, 2 Multi Slash, 3 Phoenix Rend, 4
     * Pound Phoenix, 5 Dragon Rising, 6 Tiger Hunt, 7 Lion's Requiem, 8 Six Paths, 9 Billion-Fold
     * World, 10 Silver Mist, 11 Dead Man's Game and 12 Dragon Twister, and each reset clears its
     * own slot.
     */
    private static void resetAllSkillHolds() {
        resetSlashHold();
        resetMultiSlashHold();
        resetPhoenixRendHold();
        resetPoundPhoenixHold();
        resetDragonRisingHold();
        resetTigerHuntHold();
        resetDragonTwisterHold();
        resetLionsRequiemHold();
        resetSixPathsHold();
        resetTrichiliocosmHold();
        resetAsuraSilverHold();
        resetAsuraDeadHold();
        SwordSkillChargeState.clearAll();
    }

    /**
     * Clears the normal slash state and slot 1 only, for Multi Slash and for the branches that bar
     * the normal slash.
     */
    private static void resetNormalSlashOnly() {
        blockHoldTicks = 0;
        nonBlockTicks = 0;
        slashFiredThisBlock = false;
        SwordSkillChargeState.clear(1);
    }

    private static void resetSlashHold() {
        resetNormalSlashOnly();
    }

    private static void resetMultiSlashHold() {
        multiHoldTicks = 0;
        multiReleaseTicks = 0;
        multiSlashFiredThisHold = false;
        SwordSkillChargeState.clear(2);
    }

    private static void resetPhoenixRendHold() {
        phoenixRendHoldTicks = 0;
        phoenixRendReleaseTicks = 0;
        phoenixRendFiredThisHold = false;
        SwordSkillChargeState.clear(3);
    }

    private static void resetPoundPhoenixHold() {
        poundPhoenixHoldTicks = 0;
        poundPhoenixReleaseTicks = 0;
        poundPhoenixFiredThisHold = false;
        SwordSkillChargeState.clear(4);
    }

    private static void resetDragonRisingHold() {
        dragonRisingHoldTicks = 0;
        dragonRisingReleaseTicks = 0;
        dragonRisingFiredThisHold = false;
        SwordSkillChargeState.clear(5);
    }

    private static void resetTigerHuntHold() {
        tigerHuntHoldTicks = 0;
        tigerHuntReleaseTicks = 0;
        tigerHuntFiredThisHold = false;
        SwordSkillChargeState.clear(6);
    }

    private static void resetLionsRequiemHold() {
        lionsRequiemHoldTicks = 0;
        lionsRequiemReleaseTicks = 0;
        lionsRequiemFiredThisHold = false;
        SwordSkillChargeState.clear(7);
    }

    private static void resetSixPathsHold() {
        sixPathsHoldTicks = 0;
        sixPathsReleaseTicks = 0;
        sixPathsFiredThisHold = false;
        SwordSkillChargeState.clear(8);
    }

    private static void resetDragonTwisterHold() {
        dragonTwisterHoldTicks = 0;
        dragonTwisterReleaseTicks = 0;
        dragonTwisterFiredThisHold = false;
        SwordSkillChargeState.clear(12);
    }

    private static void resetAsuraSilverHold() {
        asuraSilverHoldTicks = 0;
        asuraSilverReleaseTicks = 0;
        asuraSilverFiredThisHold = false;
        SwordSkillChargeState.clear(10);
    }

    private static void resetAsuraDeadHold() {
        asuraDeadHoldTicks = 0;
        asuraDeadReleaseTicks = 0;
        asuraDeadFiredThisHold = false;
        SwordSkillChargeState.clear(11);
    }

    /**
     * Also drops the orbit renderer's local charge, so a reset from any branch removes the charge
     * visuals as well.
     */
    private static void resetTrichiliocosmHold() {
        trichiliocosmHoldTicks = 0;
        trichiliocosmReleaseTicks = 0;
        trichiliocosmFiredThisHold = false;
        SwordSkillChargeState.clear(9);
        try {
            TrichiliocosmWeaponOrbitRenderer.clearLocalCharge(
                    Minecraft.func_71410_x() == null ? null : Minecraft.func_71410_x().field_71439_g);
        } catch (Throwable ignored) { }
    }

    /**
     * Does nothing when the network channel is not set up.
     */
    private static void sendTogglePacket() {
        if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle());
    }

    /**
     * Starts the render guard before sending, with length 80 for Multi Slash and 40 for the normal
     * slash; the guard starts even when the channel is null.
     */
    private static void sendSlashPacket(boolean multiSlash) {
        VanillaHakiClientState.beginSkillRenderGuard(multiSlash ? 80 : 40);
        if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(multiSlash));
    }


    /**
     * Each charge-on-release technique sends one packet kind while charging and another when it
     * fires, told apart by the byte given to PacketWeaponHakiSlash; both carry the charge tick
     * count. The Dragon Twister sends also swallow any Throwable.
     */
    private static void sendDragonTwisterChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL == null) return;
        try {
            HexFracNet.CHANNEL.sendToServer(
                    new PacketWeaponHakiSlash(
                            (byte) 18,
                            chargeTicks));
        } catch (Throwable ignored) { }
    }

    private static void sendDragonTwisterPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL == null) return;
        try {
            HexFracNet.CHANNEL.sendToServer(
                    new PacketWeaponHakiSlash(
                            (byte) 17,
                            chargeTicks));
        } catch (Throwable ignored) { }
    }

    /**
     * The Asura toggle carries only its kind byte, with no charge value.
     */
    private static void sendAsuraTogglePacket() {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 12));
    }

    private static void sendAsuraSilverChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 14, chargeTicks));
    }

    /**
     * Silver Mist starts a render guard of 110 before sending; its effect packets start none.
     */
    private static void sendAsuraSilverPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(110);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 13, chargeTicks));
    }

    private static void sendAsuraDeadChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 16, chargeTicks));
    }

    private static void sendAsuraDeadPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(150);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 15, chargeTicks));
    }

    private static void sendTigerHuntChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 5, chargeTicks));
    }

    private static void sendTigerHuntPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(90);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 4, chargeTicks));
    }

    private static void sendTrichiliocosmChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 11, chargeTicks));
    }

    private static void sendTrichiliocosmPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(180);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(
                    (byte) 10, chargeTicks));
    }

    private static void sendSixPathsChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 9, chargeTicks));
    }

    private static void sendSixPathsPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(90);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 8, chargeTicks));
    }

    private static void sendLionsRequiemChargeFxPacket(int chargeTicks) {
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 7, chargeTicks));
    }

    private static void sendLionsRequiemPacket(int chargeTicks) {
        VanillaHakiClientState.beginSkillRenderGuard(85);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 6, chargeTicks));
    }

    /**
     * Pound Phoenix, Dragon Rising and Phoenix Rend send only their kind byte with no charge
     * count, each after starting its own render guard.
     */
    private static void sendPoundPhoenixPacket() {
        VanillaHakiClientState.beginSkillRenderGuard(90);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 19));
    }

    private static void sendDragonRisingPacket() {
        VanillaHakiClientState.beginSkillRenderGuard(140);
        if (HexFracNet.CHANNEL != null)
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 3));
    }

    private static void sendPhoenixRendPacket() {
        VanillaHakiClientState.beginSkillRenderGuard(70);
        if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash((byte) 2));
    }
}
