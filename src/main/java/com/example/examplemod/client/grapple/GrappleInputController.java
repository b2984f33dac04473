/*
 * Polls a key-and-mouse chord at the end of each client tick and turns its press and release edges
 * into grapple request packets for the server. Holding the second-function key, Shift and middle
 * mouse, right mouse or R sends a start (action 0). Letting go sends a release (action 1) carrying
 * the look vector and opens a 14-tick window in which the second-function key plus R, middle or
 * right sends a smash (action 2). Two latches stop a held input from resending every tick, and
 * every early exit clears them. register() attaches a single instance to the FML event bus.
 */
package com.example.examplemod.client.grapple;

import com.example.examplemod.client.input.JinSecondFnKeyBridge;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketGrappleRequest;
import com.example.examplemod.util.GrappleHandGate;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Vec3;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class GrappleInputController {
    private static final boolean DEBUG = false;
    /**
     * Length of the slam window in client ticks; onClientTick counts it down by one each tick.
     */
    private static final int LOCAL_COMBO_WINDOW_TICKS = 14;

    private static boolean registered = false;

    /**
     * Set from the tick a start is sent until its release is sent, so a chord held over many ticks
     * sends one start.
     */
    private boolean triggerLatched = false;
    /**
     * True while a combo input that was already used, or was still held at release, stays down; a
     * slam needs a fresh press.
     */
    private boolean comboLatched = false;
    private int localComboTicks = 0;

    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(new GrappleInputController());
        debug("registered client grapple input controller");
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            triggerLatched = false;
            comboLatched = false;
            localComboTicks = 0;
            return;
        }

        // While field_71462_r is set, no input is read, and a latched hold is released instead of
        // staying latched.
        if (mc.field_71462_r != null) {
            if (triggerLatched) {
                send((byte) 1);
            }
            triggerLatched = false;
            comboLatched = false;
            localComboTicks = 0;
            return;
        }

        EntityPlayer self = mc.field_71439_g;
        if (self == null || self.field_70128_L) {
            triggerLatched = false;
            comboLatched = false;
            localComboTicks = 0;
            return;
        }

        boolean handAllowsGrapple = GrappleHandGate.canUsePlayerGrapple(self);
        // If the hand gate refuses, a latched hold sends a release; otherwise only the combo state
        // is cleared.
        if (!handAllowsGrapple) {
            if (triggerLatched) {
                triggerLatched = false;
                localComboTicks = 0;
                comboLatched = false;
                send((byte) 1);
            } else {
                comboLatched = false;
                localComboTicks = 0;
            }
            return;
        }

        boolean secondFnDown = JinSecondFnKeyBridge.isSecondFnDown();
        boolean shiftDown = Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54);
        boolean middleDown = Mouse.isButtonDown(2);
        boolean rightDown = Mouse.isButtonDown(1);
        boolean fallbackKeyDown = Keyboard.isKeyDown(19);

        // Start: 2nd Fn + Shift + (Middle or Right or R)
        // Slam: 2nd Fn + (R or Middle or Right) within the window after release
        boolean triggerDown = secondFnDown && shiftDown && (middleDown || rightDown || fallbackKeyDown);
        boolean comboDown = secondFnDown && (fallbackKeyDown || middleDown || rightDown);

        // The decrement happens before the check, so after a release sets 14 the next 14 ticks
        // (values 14 down to 1) can still accept a slam.
        if (localComboTicks > 0) {
            localComboTicks--;

            if (comboDown && !comboLatched) {
                comboLatched = true;
                localComboTicks = 0;
                clientStatus(mc, "\u00a75Slam input detected\u00a77 (R / MMB / RMB)");
                send((byte) 2);
                return;
            }

            if (!comboDown) {
                comboLatched = false;
            }
        } else if (!comboDown) {
            comboLatched = false;
        }

        // A slam tick returns early above, so a start and a smash are never sent on the same tick.
        if (triggerDown && !triggerLatched) {
            triggerLatched = true;
            localComboTicks = 0;
            comboLatched = false;
            clientStatus(mc, "\u00a7bHold input detected\u00a77 (Shift+MMB / Shift+RMB / Shift+R)");
            send((byte) 0);
            return;
        }

        // Letting go of any part of the chord ends the hold, even Shift alone while R stays down.
        if (!triggerDown && triggerLatched) {
            triggerLatched = false;
            localComboTicks = LOCAL_COMBO_WINDOW_TICKS;
            comboLatched = comboDown;
            clientStatus(mc, "\u00a7dThrow input detected\u00a77 (then slam window)");
            send((byte) 1);
        }
    }

    /**
     * Drops the packet when the channel is null; release packets carry the look vector, or no
     * vector when the player or look is unavailable.
     */
    private void send(byte action) {
        if (HexFracNet.CHANNEL == null) {
            debug("send skipped: HexFracNet.CHANNEL is null");
            return;
        }

        PacketGrappleRequest packet = new PacketGrappleRequest(action);
        if (action == 1) {
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer self = mc == null ? null : mc.field_71439_g;
            Vec3 look = self == null ? null : self.func_70040_Z();
            if (look != null) {
                packet = new PacketGrappleRequest(action, look.field_72450_a, look.field_72448_b, look.field_72449_c);
            }
        }
        debug("sending grapple packet action=" + actionName(action));
        HexFracNet.CHANNEL.sendToServer(packet);
    }

    /**
     * Any value other than 1 or 2 is labelled start.
     */
    private static String actionName(byte action) {
        if (action == 1) return "release";
        if (action == 2) return "smash";
        return "start";
    }

    private static void debug(String msg) {
    }

    private static void clientStatus(Minecraft mc, String msg) {
        // No-op: status feedback is not shown.
    }
}
