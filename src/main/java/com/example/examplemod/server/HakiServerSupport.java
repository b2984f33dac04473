/*
 * Builds a text fingerprint of a player and their held stack so a charge can be tied to the exact
 * context it began in. rememberChargeContext stores the fingerprint under a caller-chosen key in
 * the given tag, matchesChargeContext rebuilds and compares it, and clearChargeContext removes it.
 * sendChargeRejected uses the same tag to throttle rejection chat lines.
 */
package com.example.examplemod.server;

import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/** Server-side helpers for charge context checks and charge rejection messages. */
public final class HakiServerSupport {
    private HakiServerSupport() {}

    public static void rememberChargeContext(NBTTagCompound data, String key, EntityPlayerMP player, ItemStack held) {
        if (data == null || key == null || key.length() == 0) return;
        data.func_74778_a(key, chargeContext(player, held));
    }

    public static boolean matchesChargeContext(NBTTagCompound data, String key, EntityPlayerMP player, ItemStack held) {
        if (data == null || key == null || key.length() == 0) return false;
        String stored = data.func_74779_i(key);
        // An empty or missing stored value never matches, so matching before remembering returns
        // false. A change in slot, dimension, item, damage or mode also breaks the match.
        return stored != null && stored.length() > 0 && stored.equals(chargeContext(player, held));
    }

    public static void clearChargeContext(NBTTagCompound data, String key) {
        if (data == null || key == null || key.length() == 0) return;
        data.func_82580_o(key);
    }

    /**
     * Sends a charge rejection chat line, at most once per 24 ticks when tick data is available.
     */
    public static void sendChargeRejected(EntityPlayerMP player, NBTTagCompound data, long now, String label, String reason) {
        if (player == null || label == null || label.length() == 0) return;
        long last = data == null ? 0L : data.func_74763_f("HexHakiLastChargeRejectChatTick");
        // The last tick is 0 when nothing has been sent yet. A now earlier than the stored tick is
        // let through. For example, with last=100, now=120 is suppressed (20<24), while now=124
        // sends.
        if (data != null && last > 0L && now >= last && now - last < 24L) return;
        if (data != null) data.func_74772_a("HexHakiLastChargeRejectChatTick", now);
        String safeReason = reason == null || reason.length() == 0 ? "Charge broke \u2014 try again." : reason;
        player.func_145747_a(new ChatComponentText("\u00a77[" + label + "] \u00a7e" + safeReason));
    }

    private static String chargeContext(EntityPlayerMP player, ItemStack held) {
        String playerId = "unknown";
        int dimension = 0;
        int slot = -1;
        if (player != null) {
            try { playerId = String.valueOf(player.func_110124_au()); }
            catch (Throwable ignored) { playerId = String.valueOf(player.func_145782_y()); }
            try { dimension = player.field_71093_bK; } catch (Throwable ignored) {}
            try { slot = player.field_71071_by == null ? -1 : player.field_71071_by.field_70461_c; } catch (Throwable ignored) {}
        }
        String itemName = "none";
        // Integer.MIN_VALUE marks "no stack", keeping it distinct from a real damage of 0.
        int damage = Integer.MIN_VALUE;
        int mode = 0;
        if (held != null) {
            try {
                Item item = held.func_77973_b();
                Object registered = item == null ? null : Item.field_150901_e.func_148750_c(item);
                itemName = String.valueOf(registered == null ? item : registered);
            } catch (Throwable ignored) { itemName = String.valueOf(held.func_77973_b()); }
            try { damage = held.func_77960_j(); } catch (Throwable ignored) {}
            // Tries the player-aware mode first, then falls back to the stack-only overload.
            try { mode = WeaponHakiHelper.getMode(player, held); } catch (Throwable ignored) {
                try { mode = WeaponHakiHelper.getMode(held); } catch (Throwable ignored2) {}
            }
        }
        // A null player and stack give "unknown|d=0|s=-1|i=none|m=-2147483648|h=0".
        return playerId + "|d=" + dimension + "|s=" + slot + "|i=" + itemName + "|m=" + damage + "|h=" + mode;
    }
}
