// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public List field_75151_b = new ArrayList();
    public int field_75152_c;

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        return slot;
    }

    public Slot func_75139_a(int index) { return (Slot) field_75151_b.get(index); }
    public abstract boolean func_75145_c(EntityPlayer player);
    public boolean func_75140_a(EntityPlayer player, int button) { return false; }
    // No client to keep in step with here.
    public void func_75142_b() { }
    // Closing drops the stack held on the cursor.
    public void func_75134_a(EntityPlayer player) {
        if (player.field_71071_by.func_70445_o() == null) return;
        player.func_71019_a(player.field_71071_by.func_70445_o(), false);
        player.field_71071_by.func_70437_b(null);
    }

    // A plain click (any button or mode) on a slot with the cursor: picks up the stack, puts it down, fills an equal stack
    // from it or swaps the two.
    public ItemStack func_75144_a(int index, int button, int mode, EntityPlayer player) {
        if (index < 0 || index >= field_75151_b.size()) return null;
        Slot slot = func_75139_a(index);
        ItemStack held = player.field_71071_by.func_70445_o(), in = slot.func_75211_c();
        if (held != null && !slot.func_75214_a(held)) return in;
        if (held != null && in != null && in.func_77973_b() == held.func_77973_b() && in.func_77960_j() == held.func_77960_j()
                && (in.func_77978_p() == null ? held.func_77978_p() == null : in.func_77978_p().equals(held.func_77978_p()))) {
            int move = Math.min(held.field_77994_a, Math.min(in.func_77976_d(), slot.func_75219_a()) - in.field_77994_a);
            in.field_77994_a += Math.max(0, move);
            held.field_77994_a -= Math.max(0, move);
            slot.func_75218_e();
            if (held.field_77994_a <= 0) player.field_71071_by.func_70437_b(null);
        } else {
            slot.func_75215_d(held);
            player.field_71071_by.func_70437_b(in);
        }
        return in;
    }

    public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot slot = (Slot) field_75151_b.get(index);
        return slot != null ? slot.func_75211_c() : null;
    }

    // Moves as much of stack as fits into slots [start, end): first onto equal stacks, then into empty slots.
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.func_77985_e()) {
            for (int k = reverse ? end - 1 : start; stack.field_77994_a > 0 && (reverse ? k >= start : k < end); k += reverse ? -1 : 1) {
                ItemStack in = ((Slot) field_75151_b.get(k)).func_75211_c();
                // A merge needs equal damage even for items without subtypes; Minecraft compares
                // damage only when the item has subtypes.
                if (in == null || in.func_77973_b() != stack.func_77973_b() || in.func_77960_j() != stack.func_77960_j()
                        || !(in.func_77978_p() == null ? stack.func_77978_p() == null : in.func_77978_p().equals(stack.func_77978_p()))) continue;
                int total = in.field_77994_a + stack.field_77994_a;
                if (total <= stack.func_77976_d()) {
                    stack.field_77994_a = 0;
                    in.field_77994_a = total;
                    ((Slot) field_75151_b.get(k)).func_75218_e();
                    moved = true;
                } else if (in.field_77994_a < stack.func_77976_d()) {
                    stack.field_77994_a -= stack.func_77976_d() - in.field_77994_a;
                    in.field_77994_a = stack.func_77976_d();
                    ((Slot) field_75151_b.get(k)).func_75218_e();
                    moved = true;
                }
            }
        }
        if (stack.field_77994_a > 0) {
            for (int k = reverse ? end - 1 : start; reverse ? k >= start : k < end; k += reverse ? -1 : 1) {
                Slot slot = (Slot) field_75151_b.get(k);
                if (slot.func_75211_c() != null) continue;
                slot.func_75215_d(stack.func_77946_l());
                stack.field_77994_a = 0;
                moved = true;
                break;
            }
        }
        return moved;
    }
}
