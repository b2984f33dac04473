/*
 * Writes one number as the held stack's damage value and confirms it in chat. Non-player senders,
 * a wrong argument count or empty hands stop it before anything changes.
 */
package com.example.examplemod.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class SetDamageCommand extends CommandBase {
    @Override public String func_71517_b() { return "setdamage"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/setdamage <damage>"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        if (args == null || args.length != 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // The base-class helper bounds the value to 0 through Short.MAX_VALUE, so 40000 is
        // rejected.
        int damage = func_71532_a(sender, args[0], 0, Short.MAX_VALUE);

        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§c[SetDamage] Hold an item first."));
            return;
        }
        held.func_77964_b(damage);
        // Any throwable from these two calls is dropped so the confirmation is still sent.
        try {
            player.field_71071_by.func_70296_d();
            player.field_71069_bz.func_75142_b();
        } catch (Throwable ignored) {
        }
        player.func_145747_a(new ChatComponentText("§a[SetDamage] Held item damage set to §f" + damage + "§a."));
    }
}
