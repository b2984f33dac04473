/*
 * Operator command that switches the enchantment glint on the held stack on, off or over by adding
 * or removing an empty "ench" list in its tag. The current state comes from the stack's own glint
 * check, and a request that matches it is answered without changes. After any change, the
 * inventory is marked changed and the container sends its changes.
 */
package com.example.examplemod.command;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatComponentText;

/**
 * Gives the held item the enchantment glint without enchantments (an empty "ench" list), or takes it away.
 */
public class CommandHeldGlint extends CommandBase {

    @Override
    public String func_71517_b() {
        return "heldglint";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/heldglint [on|off|toggle]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;
        String action = args.length > 0 ? args[0].trim().toLowerCase() : "toggle";
        if (args.length > 1 || !("on".equals(action) || "off".equals(action) || "toggle".equals(action))) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§c[HeldGlint] Hold an item first."));
            return;
        }
        boolean glint = held.func_77948_v();
        // Toggle inverts the current state; on and off name the wanted state directly.
        boolean want = "toggle".equals(action) ? !glint : "on".equals(action);
        if (want == glint) {
            player.func_145747_a(new ChatComponentText("§e[HeldGlint] Glint is already " + (glint ? "on" : "off") + "."));
            return;
        }
        if (want) {
            NBTTagCompound tag = held.func_77978_p();
            // A stack without a tag gets a new one attached before the list is written.
            if (tag == null) {
                tag = new NBTTagCompound();
                held.func_77982_d(tag);
            }
            tag.func_74782_a("ench", new NBTTagList());
        } else {
            NBTTagCompound tag = held.func_77978_p();
            // Type 10 asks for a list of compound tags; any entry means real enchantments, which
            // this command leaves alone.
            if (tag.func_150295_c("ench", 10).func_74745_c() > 0) {
                player.func_145747_a(new ChatComponentText("§c[HeldGlint] The held item has real enchantments; its glint stays."));
                return;
            }
            tag.func_82580_o("ench");
            // If "ench" was the only key, the emptied tag is dropped entirely so the stack returns
            // to having no tag.
            if (tag.func_82582_d()) held.func_77982_d(null);
        }
        // Marks the inventory changed and has the open container send its changes, so the edited
        // stack is synced.
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        player.func_145747_a(new ChatComponentText("§a[HeldGlint] Glint " + (want ? "on" : "off") + "."));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return func_71530_a(args, new String[] { "on", "off", "toggle" });
        return null;
    }
}
