/*
 * Each client tick (END phase only), this reads the selected JRMCore tech slot and the ki-charge
 * key binding by reflection and drives a Black Coffin script charge through HexBlackCoffinAPI.
 * While the key is held on a chargeable tech in slots 0–3, it counts hold ticks up to a cap and
 * pushes the count every tick. Releasing the key hands off to the HUD. An open GUI or a switch
 * away from a chargeable tech cancels an active charge. All charge state is kept in static fields,
 * which the single listener registered by register() mutates.
 */
package com.example.examplemod.client.jrmc;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Keeps the HUD and equipped JRMCore script tech in step with a hold-only charge window.
 */
public final class HexJrmcTechChargeController {

    /**
     * Guards register() so only one listener is subscribed; later calls do nothing.
     */
    private static boolean registered;
    private static boolean holding;
    /**
     * Number of ticks the key has been held for the current charge, kept between 0 and
     * getMaxHoldTicks.
     */
    private static int holdTicks;
    private static int activeSlot = -1;
    private static String activeId;
    private static boolean activeThirdForm;
    private static boolean lastFireDown;

    private static Field enAtSelectedField;
    private static Field kiChargeField;
    /**
     * Reflection is attempted once; if a lookup fails its field stays null, the slot then reads as
     * -1 and the key as released.
     */
    private static boolean reflectionTried;

    private HexJrmcTechChargeController() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        FMLCommonHandler.instance().bus().register(new HexJrmcTechChargeController());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player or world, local state is cleared but no cancel is sent.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            resetLocal(false);
            lastFireDown = false;
            return;
        }
        if (mc.field_71462_r != null) {
            // A GUI is open: drop any charge in progress.
            if (holding) {
                HexBlackCoffinAPI.cancelScriptCharge(mc.field_71439_g);
            }
            resetLocal(false);
            lastFireDown = false;
            return;
        }

        EntityPlayer player = mc.field_71439_g;
        int slot = getSelectedTechSlot();
        // Only slots 0–3 are looked up; any other value, including -1 from failed reflection,
        // yields a null id.
        String id = slot >= 0 && slot <= 3 ? HexJrmcTechBridge.getHexTechIdForSlot(player, slot) : null;
        boolean chargeable = HexJrmcTechBridge.isChargeableBlackCoffinTech(id);
        boolean third = HexJrmcTechBridge.isThirdFormBlackCoffinTech(id);
        // The key is only polled when the selected tech can be charged.
        boolean fireDown = chargeable && isEnergyReleaseDown();

        if (!chargeable || slot < 0 || slot > 3) {
            if (holding) {
                HexBlackCoffinAPI.cancelScriptCharge(player);
            }
            resetLocal(false);
            lastFireDown = false;
            return;
        }

        if (fireDown) {
            // A fresh charge starts when none is held or the slot or tech id changed, cancelling
            // the previous one first so two charges never overlap.
            if (!holding || activeSlot != slot || !safeEquals(activeId, id)) {
                if (holding) {
                    HexBlackCoffinAPI.cancelScriptCharge(player);
                }
                holding = true;
                holdTicks = 0;
                activeSlot = slot;
                activeId = id;
                activeThirdForm = third;
            }

            activeThirdForm = third;
            // Example: a window of 60 gives a cap of 140, so holdTicks climbs by one per tick and
            // stops at 140. The second check pulls it down if the cap shrank between ticks.
            int maxHold = getMaxHoldTicks(third);
            if (holdTicks < maxHold) {
                holdTicks++;
            }
            if (holdTicks > maxHold) {
                holdTicks = maxHold;
            }
            HexBlackCoffinAPI.beginOrUpdateScriptCharge(player, holdTicks, third);
        } else if (holding) {
            HexBlackCoffinAPI.releaseScriptHud(player);
            resetLocal(false);
        }
        lastFireDown = fireDown;
    }

    private static int getMaxHoldTicks(boolean thirdForm) {
        int window = thirdForm ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
                : CommandBlackCoffin.getHeldChantChargeTicks();
        // The window is raised to at least 1 and padded by 40 ticks on each side, so a window of 0
        // yields 81.
        return 40 + Math.max(1, window) + 40;
    }

    /**
     * With sendCancel true the current charge is cancelled as well; every call in this class
     * passes false.
     */
    private static void resetLocal(boolean sendCancel) {
        Minecraft mc = Minecraft.func_71410_x();
        if (sendCancel && mc != null && mc.field_71439_g != null) {
            HexBlackCoffinAPI.cancelScriptCharge(mc.field_71439_g);
        }
        holding = false;
        holdTicks = 0;
        activeSlot = -1;
        activeId = null;
        activeThirdForm = false;
    }

    private static int getSelectedTechSlot() {
        ensureReflection();
        if (enAtSelectedField == null) {
            return -1;
        }
        try {
            Object v = enAtSelectedField.get(null);
            // Any non-Number value is treated as no selection.
            return v instanceof Number ? ((Number) v).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static boolean isEnergyReleaseDown() {
        ensureReflection();
        if (kiChargeField == null) {
            return false;
        }
        try {
            Object v = kiChargeField.get(null);
            // Only a KeyBinding value counts; anything else reads as not pressed.
            return v instanceof KeyBinding && isBindingDown((KeyBinding) v);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureReflection() {
        if (reflectionTried) {
            return;
        }
        reflectionTried = true;
        try {
            Class<?> core = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            try {
                enAtSelectedField = core.getField("EnAtSlct");
                enAtSelectedField.setAccessible(true);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
        try {
            Class<?> key = Class.forName("JinRyuu.JRMCore.JRMCoreKeyHandler");
            try {
                kiChargeField = key.getField("KiCharge");
                kiChargeField.setAccessible(true);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isBindingDown(KeyBinding kb) {
        if (kb == null) {
            return false;
        }
        int code = kb.func_151463_i();
        // A key code of 0 means the binding is unbound.
        if (code == 0) {
            return false;
        }
        // Negative codes stand for mouse buttons offset by 100, e.g. -100 is button 0 and -99 is
        // button 1.
        if (code < 0) {
            int btn = code + 100;
            return btn >= 0 && Mouse.isButtonDown(btn);
        }
        return Keyboard.isKeyDown(code);
    }

    private static boolean safeEquals(String a, String b) {
        // Null-safe equality, where two nulls count as equal.
        return a == b || (a != null && a.equals(b));
    }
}
