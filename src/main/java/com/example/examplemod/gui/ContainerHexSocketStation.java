/*
 * Runs a three-slot station inventory (host item, orb, catalyst) beside 36 player inventory slots.
 * func_75140_a sends button 0 to socket and button 1 to openSocket. Each action checks the stacks
 * through HexSocketAPI, edits them, writes them back into the station inventory and reports the
 * outcome in chat. StationSlot filters what each station slot accepts, and the shift-click routing
 * in func_82846_b applies the same tests. When the container closes, the station stacks go back to
 * the player.
 */
package com.example.examplemod.gui;

import com.example.examplemod.achievement.OrbAchievementHandler;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.server.HexOrbRoller;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Items;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/**
 * Socket station: an item, an orb/gem/pill and a catalyst. Button 0 sockets the orb into the item's
 * next open socket; button 1 spends one catalyst to try to open a socket. Buttons arrive through the
 * container's enchant-item hook (the screen sends them with the player controller).
 */
public class ContainerHexSocketStation extends Container {

    /**
     * Indices 0-2 of both the station inventory and the container's slot list. The screen fetches
     * slots by these constants, so the constructor has to add the station slots first and in this
     * order.
     */
    public static final int SLOT_ITEM = 0;
    public static final int SLOT_GEM = 1;
    public static final int SLOT_CATALYST = 2;
    /**
     * Ids carried by the screen's Socket and Open buttons and matched in func_75140_a.
     */
    public static final int BUTTON_SOCKET = 0;
    public static final int BUTTON_OPEN = 1;

    private static final String PREFIX = "\u00a7d[HexSocket] ";

    /**
     * Station contents live only in this container; the close handler hands them back to the
     * player.
     */
    private final InventoryBasic station = new InventoryBasic("Hex Socket Station", false, 3);
    /**
     * Read by the screen: when true, the catalyst slot and the Open button stay visible without
     * holding Left Shift.
     */
    public final boolean openerMode;

    public ContainerHexSocketStation(InventoryPlayer playerInv, boolean openerMode) {
        this.openerMode = openerMode;

        // Station slots go in first so their list positions equal SLOT_ITEM, SLOT_GEM and
        // SLOT_CATALYST; the shift-click code treats every position below 3 as a station slot.
        func_75146_a(new StationSlot(station, SLOT_ITEM, 26, 35));
        func_75146_a(new StationSlot(station, SLOT_GEM, 80, 35));
        func_75146_a(new StationSlot(station, SLOT_CATALYST, 80, 35 + 22));

        // Main inventory rows use index col + row*9 + 9, covering 9-35 with 18-pixel spacing; e.g.
        // row 1, col 2 is index 20, drawn at (44, 102).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                func_75146_a(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar indices 0-8 sit on the bottom row at y 142; they come after the main rows, so
        // they take list positions 30-38.
        for (int col = 0; col < 9; col++) {
            func_75146_a(new Slot(playerInv, col, 8 + col * 18, 142));
        }
    }

    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }

    public boolean func_75140_a(EntityPlayer player, int button) {
        // Returns early when there is no player or world, or when the world's field_72995_K flag
        // is set, so the chance roll and the stack edits happen only where that flag is false; the
        // method still returns true.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return true;
        if (button == BUTTON_SOCKET) socket(player);
        else if (button == BUTTON_OPEN) openSocket(player);
        // Runs after either action, and also for unrecognised button ids, which change nothing.
        func_75142_b();
        return true;
    }

    /**
     * Checks run from general to specific, and each failure tells the player why and leaves both
     * stacks untouched; one orb is taken only after socketGem accepts it.
     */
    private void socket(EntityPlayer player) {
        ItemStack host = station.func_70301_a(SLOT_ITEM);
        ItemStack gem = station.func_70301_a(SLOT_GEM);
        if (host == null || gem == null) {
            tell(player, "\u00a7cPut in your item plus an orb/gem/pill.");
            return;
        }
        if (!HexSocketAPI.isSocketableGem(gem)) {
            tell(player, "\u00a7cThat is not an orb, gem or pill.");
            return;
        }
        if (HexSocketAPI.getSocketsMax(host) == 0) {
            tell(player, "\u00a7cThis item cannot take sockets.");
            return;
        }
        // A filled count at or above the open count means every opened socket is taken; e.g. 2
        // filled of 2 open stops here even when the item's maximum is higher.
        if (HexSocketAPI.getSocketsFilled(host) >= HexSocketAPI.getSocketsOpen(host)) {
            tell(player, "\u00a7cNo open socket. Hold Left Shift and use a catalyst to open one.");
            return;
        }

        // Called on the slot's stack before the copy is taken, so the copy reflects that stack as
        // it stands after this call.
        HexOrbRoller.rollOrbIfNeeded(gem);
        // A one-item copy is socketed so the rest of the stack can stay in the slot; e.g. a stack
        // of 5 sockets one orb and leaves 4.
        ItemStack socketed = gem.func_77946_l();
        socketed.field_77994_a = 1;
        if (!HexSocketAPI.socketGem(host, socketed)) {
            tell(player, "\u00a7cThe orb would not fit.");
            return;
        }
        // The orb is removed only after a successful socketGem. An emptied stack is written back
        // as null rather than as a zero-size stack.
        gem.field_77994_a--;
        station.func_70299_a(SLOT_GEM, gem.field_77994_a > 0 ? gem : null);
        station.func_70299_a(SLOT_ITEM, host);

        OrbAchievementHandler.onSuccessfulSocket(player, socketed, host);
        tell(player, "\u00a7aSocketed \u00a7f" + socketed.func_82833_r() + "\u00a7a. Sockets: \u00a7f"
                + HexSocketAPI.getSocketsFilled(host) + "/" + HexSocketAPI.getSocketsOpen(host) + " filled");
    }

    /**
     * Unlike socketing, one catalyst is spent before the roll. A failed roll or a refused
     * addOpenSocket therefore still costs one catalyst.
     */
    private void openSocket(EntityPlayer player) {
        ItemStack host = station.func_70301_a(SLOT_ITEM);
        ItemStack catalyst = station.func_70301_a(SLOT_CATALYST);
        if (host == null || catalyst == null) {
            tell(player, "\u00a7cPut in your item plus a catalyst (iron, gold, diamond, emerald, nether star).");
            return;
        }
        int chance = catalystChance(catalyst);
        if (chance <= 0) {
            tell(player, "\u00a7cThat is not a catalyst. Use iron, gold, diamond, emerald or a nether star.");
            return;
        }
        int max = HexSocketAPI.getSocketsMax(host);
        if (max == 0) {
            tell(player, "\u00a7cThis item cannot take sockets.");
            return;
        }
        // A negative maximum skips this check, so such items have no upper bound here; the screen
        // shows that maximum as infinity.
        if (max > 0 && HexSocketAPI.getSocketsOpen(host) >= max) {
            tell(player, "\u00a7eAll " + max + " sockets of this item are already open.");
            return;
        }

        catalyst.field_77994_a--;
        station.func_70299_a(SLOT_CATALYST, catalyst.field_77994_a > 0 ? catalyst : null);
        // nextInt(100) yields 0-99, so a chance of 20 passes on 20 of the 100 values and a chance
        // of 100 always passes. addOpenSocket runs only after a passing roll, and a false result
        // from it is reported as a shattered catalyst too.
        if (player.field_70170_p.field_73012_v.nextInt(100) < chance && HexSocketAPI.addOpenSocket(host)) {
            station.func_70299_a(SLOT_ITEM, host);
            tell(player, "\u00a7aOpened a socket (" + chance + "% chance). Open sockets: \u00a7f"
                    + HexSocketAPI.getSocketsOpen(host) + "/" + max);
        } else {
            tell(player, "\u00a7cThe catalyst shattered without opening a socket (" + chance + "% chance).");
        }
    }

    /** Chance in percent that one catalyst opens a socket; 0 for anything else. */
    public static int catalystChance(ItemStack stack) {
        if (stack == null) return 0;
        Item item = stack.func_77973_b();
        if (item == Items.field_151042_j) return 20;
        if (item == Items.field_151043_k) return 35;
        if (item == Items.field_151045_i) return 55;
        if (item == Items.field_151166_bC) return 75;
        if (item == Items.field_151156_bN) return 100;
        return 0;
    }

    private static void tell(EntityPlayer player, String text) {
        player.func_145747_a(new ChatComponentText(PREFIX + text));
    }

    /**
     * Station stacks go back to the player slots. Player stacks go to the first station slot that
     * takes their kind, tested as gem, then host item, then catalyst; null is returned when
     * nothing moved.
     */
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot slot = (Slot) this.field_75151_b.get(index);
        if (slot == null || !slot.func_75216_d()) return null;
        ItemStack stack = slot.func_75211_c();
        // The copy is taken before the merge so the size can be compared afterwards and returned
        // as the moved stack.
        ItemStack before = stack.func_77946_l();
        int stationSlots = 3;
        int end = this.field_75151_b.size();

        if (index < stationSlots) {
            // Station stacks may land anywhere from list position 3 to the end of the list.
            if (!func_75135_a(stack, stationSlots, end, true)) return null;
        } else if (HexSocketAPI.isSocketableGem(stack)) {
            if (!func_75135_a(stack, SLOT_GEM, SLOT_GEM + 1, false)) return null;
        } else if (HexSocketAPI.getSocketsMax(stack) != 0 && !((Slot) this.field_75151_b.get(SLOT_ITEM)).func_75216_d()) {
            if (!func_75135_a(stack, SLOT_ITEM, SLOT_ITEM + 1, false)) return null;
        } else if (catalystChance(stack) > 0) {
            if (!func_75135_a(stack, SLOT_CATALYST, SLOT_CATALYST + 1, false)) return null;
        } else {
            return null;
        }

        // A stack emptied by the merge is cleared from its source slot.
        if (stack.field_77994_a == 0) slot.func_75215_d(null);
        else slot.func_75218_e();
        // An unchanged size returns null to tell the caller that nothing moved.
        if (stack.field_77994_a == before.field_77994_a) return null;
        return before;
    }

    /**
     * On close, each station stack is taken out and offered to the player's inventory, and a stack
     * that does not fit is dropped at the player. None of this runs where the world's
     * field_72995_K flag is set.
     */
    public void func_75134_a(EntityPlayer player) {
        super.func_75134_a(player);
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        for (int i = 0; i < station.func_70302_i_(); i++) {
            ItemStack stack = station.func_70304_b(i);
            if (stack != null && !player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        }
    }

    /** Station slots are their own class so inventory sorting leaves them alone. */
    private static final class StationSlot extends Slot {
        StationSlot(IInventory inv, int index, int x, int y) {
            super(inv, index, x, y);
        }

        /**
         * The gem slot takes what isSocketableGem accepts and the catalyst slot takes anything
         * with a positive chance. The item slot takes anything whose socket maximum is not 0,
         * negative maxima included.
         */
        public boolean func_75214_a(ItemStack stack) {
            if (stack == null) return false;
            if (getSlotIndex() == SLOT_GEM) return HexSocketAPI.isSocketableGem(stack);
            if (getSlotIndex() == SLOT_CATALYST) return catalystChance(stack) > 0;
            return HexSocketAPI.getSocketsMax(stack) != 0;
        }

        public int func_75219_a() {
            // The item slot's limit is 1, which matches the shift-click rule that fills it only
            // when empty; the gem and catalyst slots allow 64.
            return getSlotIndex() == SLOT_ITEM ? 1 : 64;
        }
    }
}
