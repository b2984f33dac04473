package com.example.examplemod.api;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.item.ItemGemIcons;

import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.item.ItemTool;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

/**
 * Sockets kept in an item's NBT.
 *
 *   tag.HexSockets.Open      = sockets opened with a catalyst
 *   tag.HexSockets.Gems      = list of gem keys (ItemGemIcons.VARIANTS), one per filled socket
 *   tag.HexSockets.GemStacks = list of the socketed gem stacks, same order as Gems
 *
 * Limits: armor 2, weapons 3, accessories (other single items) 1.
 */
public final class HexSocketAPI {

    public static final String TAG_SOCKETS = "HexSockets";
    public static final String K_OPEN = "Open";
    public static final String K_GEMS = "Gems";
    public static final String K_GEM_STACKS = "GemStacks";

    public static final int MAX_ARMOR = 2;
    public static final int MAX_ACCESSORY = 1;
    public static final int MAX_WEAPON = 3;

    /** Keys a crafting attempt leaves on an orb; they mean nothing once the orb sits in a socket. */
    private static final String[] STORED_GEM_TRANSIENT_KEYS = {
            "HexOrbUpgradePending", "HexOrbUpgradeTarget", "HexOrbUpgradeChance"
    };

    private HexSocketAPI() {}

    public static boolean hasSocketData(ItemStack stack) {
        return stack != null && stack.func_77978_p() != null && stack.func_77978_p().func_150297_b(TAG_SOCKETS, 10);
    }

    public static int getSocketsMax(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return 0;
        Item item = stack.func_77973_b();
        if (item instanceof ItemGemIcons) return 0;
        if (item instanceof ItemArmor) return MAX_ARMOR;
        if (item instanceof ItemSword || item instanceof ItemTool || item instanceof ItemBow) return MAX_WEAPON;
        return stack.func_77976_d() == 1 ? MAX_ACCESSORY : 0;
    }

    public static int getSocketsOpen(ItemStack stack) {
        if (!hasSocketData(stack)) return 0;
        int open = data(stack).func_74762_e(K_OPEN);
        int max = getSocketsMax(stack);
        if (open < 0) open = 0;
        if (max >= 0 && open > max) open = max;
        return Math.max(open, getSocketsFilled(stack));
    }

    public static int getSocketsFilled(ItemStack stack) {
        if (!hasSocketData(stack)) return 0;
        return data(stack).func_150295_c(K_GEMS, 8).func_74745_c();
    }

    public static String getGemKeyAt(ItemStack stack, int index) {
        if (!hasSocketData(stack)) return null;
        NBTTagList gems = data(stack).func_150295_c(K_GEMS, 8);
        if (index < 0 || index >= gems.func_74745_c()) return null;
        return gems.func_150307_f(index);
    }

    /** The gem stack stored in socket index, or null when only its key is known. */
    public static ItemStack getGemAt(ItemStack stack, int index) {
        if (index < 0 || index >= getSocketsFilled(stack)) return null;
        NBTTagList stacks = data(stack).func_150295_c(K_GEM_STACKS, 10);
        if (index >= stacks.func_74745_c()) return null;
        NBTTagCompound gemTag = stacks.func_150305_b(index);
        if (gemTag.func_82582_d()) return null;
        return ItemStack.func_77949_a(gemTag);
    }

    /** A one-item copy of the gem in socket index, rebuilt from its key when no stack was stored. */
    public static ItemStack copySocketedGemForReturn(ItemStack stack, int index) {
        ItemStack gem = getGemAt(stack, index);
        if (gem != null) {
            gem.field_77994_a = 1;
            return gem;
        }
        int meta = metaForGemKey(getGemKeyAt(stack, index));
        if (meta < 0 || ExampleMod.GEM_ICONS == null) return null;
        return new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
    }

    /**
     * Cleans the stored GemStacks of one item: drops entries without a filled socket, pads missing
     * ones, and strips crafting leftovers from the stored gems. Returns the number of entries changed.
     */
    public static int trimStoredGemStacks(ItemStack stack) {
        if (!hasSocketData(stack)) return 0;
        NBTTagCompound data = data(stack);
        if (!data.func_74764_b(K_GEM_STACKS)) return 0;

        int filled = getSocketsFilled(stack);
        NBTTagList old = data.func_150295_c(K_GEM_STACKS, 10);
        NBTTagList trimmed = new NBTTagList();
        int changed = Math.abs(old.func_74745_c() - filled);

        for (int i = 0; i < filled; i++) {
            NBTTagCompound gemTag = i < old.func_74745_c() ? old.func_150305_b(i) : new NBTTagCompound();
            if (gemTag.func_150297_b("tag", 10)) {
                NBTTagCompound inner = gemTag.func_74775_l("tag");
                boolean touched = false;
                for (int k = 0; k < STORED_GEM_TRANSIENT_KEYS.length; k++) {
                    if (inner.func_74764_b(STORED_GEM_TRANSIENT_KEYS[k])) {
                        inner.func_82580_o(STORED_GEM_TRANSIENT_KEYS[k]);
                        touched = true;
                    }
                }
                if (inner.func_82582_d()) {
                    gemTag.func_82580_o("tag");
                    touched = true;
                }
                if (touched) changed++;
            }
            if (gemTag.func_74771_c("Count") != 1 && !gemTag.func_82582_d()) {
                gemTag.func_74774_a("Count", (byte) 1);
                changed++;
            }
            trimmed.func_74742_a(gemTag);
        }

        if (changed > 0) data.func_74782_a(K_GEM_STACKS, trimmed);
        return changed;
    }

    // ---- used by the socket station ----

    public static boolean isSocketableGem(ItemStack gem) {
        return gem != null && gem.func_77973_b() instanceof ItemGemIcons;
    }

    /** Opens one more socket if the item has room; returns false when it is already at its limit. */
    public static boolean addOpenSocket(ItemStack host) {
        int max = getSocketsMax(host);
        int open = getSocketsOpen(host);
        if (max == 0 || (max > 0 && open >= max)) return false;
        data(host).func_74768_a(K_OPEN, open + 1);
        return true;
    }

    /** Puts one gem into the next open socket; returns false when no open socket is free. */
    public static boolean socketGem(ItemStack host, ItemStack gem) {
        if (host == null || !isSocketableGem(gem)) return false;
        int filled = getSocketsFilled(host);
        if (filled >= getSocketsOpen(host)) return false;

        ItemStack one = gem.func_77946_l();
        one.field_77994_a = 1;
        NBTTagCompound data = data(host);
        NBTTagList gems = data.func_150295_c(K_GEMS, 8);
        NBTTagList stacks = data.func_150295_c(K_GEM_STACKS, 10);
        while (stacks.func_74745_c() < filled) stacks.func_74742_a(new NBTTagCompound());

        gems.func_74742_a(new NBTTagString(ItemGemIcons.VARIANTS[ItemGemIcons.clampMeta(one.func_77960_j())]));
        stacks.func_74742_a(one.func_77955_b(new NBTTagCompound()));
        data.func_74782_a(K_GEMS, gems);
        data.func_74782_a(K_GEM_STACKS, stacks);
        return true;
    }

    public static int metaForGemKey(String key) {
        if (key == null) return -1;
        String k = key.trim();
        int slash = k.lastIndexOf('/');
        if (slash >= 0) k = k.substring(slash + 1);
        int colon = k.lastIndexOf(':');
        if (colon >= 0) k = k.substring(colon + 1);
        if (k.endsWith(".png")) k = k.substring(0, k.length() - 4);
        for (int i = 0; i < ItemGemIcons.VARIANTS.length; i++) {
            if (ItemGemIcons.VARIANTS[i].equalsIgnoreCase(k)) return i;
        }
        return -1;
    }

    private static NBTTagCompound data(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        if (!tag.func_150297_b(TAG_SOCKETS, 10)) tag.func_74782_a(TAG_SOCKETS, new NBTTagCompound());
        return tag.func_74775_l(TAG_SOCKETS);
    }
}
