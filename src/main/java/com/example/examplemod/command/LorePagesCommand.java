/*
 * Refuses non-player senders and more than one argument, then reads the held stack's pages from
 * LorePagesAPI.getPages, which also receives the player. It prints a single page: a header with
 * the stack's name and page count, then each line of that page as its own chat message, then a
 * hint when a later page exists.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.LorePagesAPI;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/**
 * Shows the held item's lore pages (every LorePagesAPI provider) in chat, one page at a time.
 */
public class LorePagesCommand extends CommandBase {
    @Override public String func_71517_b() { return "lorepages"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/lorepages [page]"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        // The argument count is checked before the held stack, so a bad call fails even with empty
        // hands.
        if (args != null && args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;

        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§c[LorePages] Hold an item first."));
            return;
        }
        List<List<String>> pages = LorePagesAPI.getPages(held, player);
        if (pages.isEmpty()) {
            player.func_145747_a(new ChatComponentText("§7[LorePages] The held item has no lore pages."));
            return;
        }

        // Pages are 1-based. The base-class number helper rejects anything outside 1 to
        // pages.size(), which keeps get(page - 1) below in range. With no argument, page 1 is
        // shown.
        int page = args != null && args.length == 1 ? func_71532_a(sender, args[0], 1, pages.size()) : 1;
        player.func_145747_a(new ChatComponentText("§d[LorePages] §f" + held.func_82833_r() + " §7page §f" + page + "§7/§f" + pages.size()));
        List<String> lines = pages.get(page - 1);
        for (int i = 0; i < lines.size(); i++) {
            player.func_145747_a(new ChatComponentText(lines.get(i)));
        }
        // No hint is printed on the last page, e.g. page 3 of 3.
        if (page < pages.size()) {
            player.func_145747_a(new ChatComponentText("§8Next: §7/lorepages " + (page + 1) + " §8| hold the lore key on the tooltip to flip pages."));
        }
    }
}
