/*
 * Works out vertical HUD positions below a shelf of status entries that another mod provides and
 * that is read by reflection. Each active status, up to 10, pushes a base Y down by 22 pixels. The
 * legacy totem entry moves down one more slot when the dragon-wish overlay reports an active buff.
 * Reflection handles are looked up once and cached in static fields, and any lookup or call
 * failure counts as no statuses.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

@SideOnly(Side.CLIENT)
public final class JrmStatusShelfBridge {

    /**
     * Base offset, slot step, and the cap on how many native slots are counted.
     */
    private static final int BASE_Y = 34;
    private static final int SLOT_HEIGHT = 22;
    private static final int MAX_NATIVE_SLOTS = 10;

    private static boolean lookupDone;
    private static Method statusClientMethod;
    private static Field statusTokensField;

    private JrmStatusShelfBridge() {
    }

    public static int getDragonWishY(Minecraft mc) {
        return getHexShelfBaseY(mc);
    }

    public static int getLegacyTotemY(Minecraft mc) {
        int y = getHexShelfBaseY(mc);
        if (DragonWishBuffHudOverlay.hasActiveBuff()) {
            y += SLOT_HEIGHT;
        }
        return y;
    }

    private static int getHexShelfBaseY(Minecraft mc) {
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        int nativeCount = countNativeStatuses(player);
        // Three statuses give 34 + 3*22 = 100; any count above 10 stays at 254.
        return BASE_Y + (Math.min(MAX_NATIVE_SLOTS, Math.max(0, nativeCount)) * SLOT_HEIGHT);
    }

    /**
     * Counts the non-empty tokens from the static token array that appear anywhere in the string
     * the status method returns for this player. A token that appears several times in that string
     * counts once, but a token repeated in the array counts once per copy.
     */
    private static int countNativeStatuses(EntityPlayer player) {
        if (player == null) {
            return 0;
        }
        ensureReflection();
        if (statusClientMethod == null || statusTokensField == null) {
            return 0;
        }
        try {
            Object rawValue = statusClientMethod.invoke(null, player);
            Object tokensValue = statusTokensField.get(null);
            if (!(rawValue instanceof String) || !(tokensValue instanceof String[])) {
                return 0;
            }
            String raw = (String) rawValue;
            String[] tokens = (String[]) tokensValue;
            if (raw.length() == 0 || tokens == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i];
                if (token != null && token.length() > 0 && raw.contains(token)) {
                    count++;
                }
            }
            return count;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static void ensureReflection() {
        if (lookupDone) {
            return;
        }
        // Set before the lookup so that a missing class or member is not retried on later frames.
        lookupDone = true;
        try {
            Class cls = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            statusClientMethod = cls.getMethod("StusEfctsClient", EntityPlayer.class);
            statusTokensField = cls.getField("StusEfcts");
        } catch (Throwable ignored) {
            statusClientMethod = null;
            statusTokensField = null;
        }
    }
}
