/*
 * Sorts on the server at a client's request. Mode 1 compacts and orders the player's main
 * inventory array from index 9 upward, or from 0 when the hotbar is included. Mode 2 does the same
 * for the plain storage slots of an open container that is not the player's own. Both modes gather
 * the non-null stacks, merge and order them in mergeAndSort, then write them back in order and
 * leave the trailing slots empty. The handler then calls func_75142_b on the open container, or on
 * the player's own when none is open, even for unknown modes.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * C2S sort button: mode 1 = the player's inventory (hotbar too when asked), mode 2 = the open chest / container.
 * Equal stacks are merged, then ordered by item id, damage and size.
 */
public class PacketInventorySort implements IMessage {
    public byte mode;
    /**
     * Used only by mode 1; when it is false, the first nine main slots are left as they are.
     */
    public boolean includeHotbar;

    public PacketInventorySort() {}

    public PacketInventorySort(byte mode, boolean includeHotbar) {
        this.mode = mode;
        this.includeHotbar = includeHotbar;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        mode = buf.readByte();
        includeHotbar = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(mode);
        buf.writeBoolean(includeHotbar);
    }

    public static class Handler implements IMessageHandler<PacketInventorySort, IMessage> {
        @Override
        public IMessage onMessage(PacketInventorySort msg, MessageContext ctx) {
            EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null || player.field_71071_by == null) return null;
            if (msg.mode == 1) sortPlayerInventory(player, msg.includeHotbar);
            else if (msg.mode == 2) sortOpenContainer(player);
            Container open = player.field_71070_bA != null ? player.field_71070_bA : player.field_71069_bz;
            if (open != null) open.func_75142_b();
            return null;
        }
    }

    private static void sortPlayerInventory(EntityPlayerMP player, boolean includeHotbar) {
        ItemStack[] main = player.field_71071_by.field_70462_a;
        // Starting at index 9 keeps the first nine array entries out of the sort.
        int from = includeHotbar ? 0 : 9;
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        // Every slot in range is emptied whether or not it held a stack, so the write-back fills
        // from the start and every slot past the sorted list stays null.
        for (int i = from; i < main.length; i++) {
            if (main[i] != null) stacks.add(main[i]);
            main[i] = null;
        }
        List<ItemStack> sorted = mergeAndSort(stacks);
        // The merged list is never longer than the number of stacks gathered, so from + i stays
        // inside the emptied range.
        for (int i = 0; i < sorted.size(); i++) main[from + i] = sorted.get(i);
        player.field_71071_by.func_70296_d();
    }

    // Plain storage slots of the open container that are not the player's own (no crafting grid, output or armour slots).
    private static void sortOpenContainer(EntityPlayerMP player) {
        Container open = player.field_71070_bA;
        // Returns when nothing is open or the open container is the player's own, so mode 2 leaves
        // the player's inventory container alone.
        if (open == null || open == player.field_71069_bz) return;
        List<Slot> slots = new ArrayList<Slot>();
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        for (Object o : open.field_75151_b) {
            // An exact class match, not instanceof: slots of any Slot subclass are skipped.
            if (o == null || o.getClass() != Slot.class) continue;
            Slot slot = (Slot) o;
            // Plain slots backed by the player's inventory or by a crafting grid are skipped too.
            if (slot.field_75224_c == player.field_71071_by || slot.field_75224_c instanceof InventoryCrafting) continue;
            slots.add(slot);
            if (slot.func_75211_c() != null) stacks.add(slot.func_75211_c());
        }
        List<ItemStack> sorted = mergeAndSort(stacks);
        // Slots are refilled in container order, and slots past the merged count are set to null,
        // so the stacks collect in the first slots.
        for (int i = 0; i < slots.size(); i++) slots.get(i).func_75215_d(i < sorted.size() ? sorted.get(i) : null);
    }

    /**
     * Merges each stack, in input order, into earlier kept stacks of the same kind that still have
     * room. For example, stacks of 40 and 40 with a limit of 64 become 64 and 16. The sizes of the
     * original stack objects are changed in place, and a stack emptied by merging is dropped.
     */
    private static List<ItemStack> mergeAndSort(List<ItemStack> stacks) {
        List<ItemStack> out = new ArrayList<ItemStack>();
        for (ItemStack stack : stacks) {
            for (ItemStack into : out) {
                // Stops scanning once the incoming stack has been fully absorbed.
                if (stack.field_77994_a <= 0) break;
                int room = into.func_77976_d() - into.field_77994_a;
                if (room <= 0 || !sameKind(into, stack)) continue;
                int moved = Math.min(room, stack.field_77994_a);
                into.field_77994_a += moved;
                stack.field_77994_a -= moved;
            }
            if (stack.field_77994_a > 0) out.add(stack);
        }
        // Orders by item id ascending, then damage ascending, then larger stacks first; full ties
        // keep their merged order because Collections.sort is stable.
        Collections.sort(out, new Comparator<ItemStack>() {
            @Override
            public int compare(ItemStack a, ItemStack b) {
                int c = Integer.compare(Item.func_150891_b(a.func_77973_b()), Item.func_150891_b(b.func_77973_b()));
                if (c == 0) c = Integer.compare(a.func_77960_j(), b.func_77960_j());
                return c != 0 ? c : Integer.compare(b.field_77994_a, a.field_77994_a);
            }
        });
        return out;
    }

    private static boolean sameKind(ItemStack a, ItemStack b) {
        if (a.func_77973_b() != b.func_77973_b() || a.func_77960_j() != b.func_77960_j()) return false;
        // NBT must match as well: both absent, or equal under equals, so a stack with a tag never
        // merges with an otherwise identical stack without one.
        return a.func_77978_p() == null ? b.func_77978_p() == null : a.func_77978_p().equals(b.func_77978_p());
    }
}
