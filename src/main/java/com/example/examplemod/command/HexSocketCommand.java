/*
 * Handles a chat command for server players that takes at most one word. Depending on that word,
 * it opens one of two GUIs from HexSocketStationGuiHandler, reports the held stack's sockets
 * through HexSocketAPI, or prints help. The word is trimmed and lower-cased, then matched against
 * fixed aliases. A missing word means help, and any other word throws a usage error. All output
 * goes through msg as plain chat lines with section-sign colour codes.
 */
package com.example.examplemod.command;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.gui.HexSocketStationGuiHandler;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class HexSocketCommand extends CommandBase {
    @Override public String func_71517_b() { return "hexsocket"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexsocket [gui|opener|info]"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Any sender that is not an EntityPlayerMP is refused before the arguments are read, so
        // the cast on the next line cannot fail.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // No argument, or a null array, falls back to help; trimming and lower-casing let " GUI"
        // or "Info" match the branches below.
        String action = args != null && args.length > 0 ? args[0].trim().toLowerCase() : "help";
        // Extra words are rejected, not ignored: "/hexsocket gui now" throws the usage text.
        if (args != null && args.length > 1) throw new WrongUsageException(func_71518_a(sender));

        if ("gui".equals(action) || "station".equals(action)) {
            open(player, HexSocketStationGuiHandler.GUI_SOCKET_STATION);
        } else if ("opener".equals(action)) {
            open(player, HexSocketStationGuiHandler.GUI_SOCKET_OPENER);
        } else if ("info".equals(action)) {
            sendInfo(player);
        } else if ("help".equals(action) || "?".equals(action)) {
            sendHelp(player);
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /**
     * The GUI opens at the player's block position. Math.floor rather than an int cast keeps
     * negative coordinates on the right block: -2.5 becomes -3, not -2.
     */
    private static void open(EntityPlayerMP player, int id) {
        player.openGui(ExampleMod.INSTANCE, id, player.field_70170_p,
                (int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70163_u), (int) Math.floor(player.field_70161_v));
    }

    /**
     * There are three outcomes: no held stack; a stack whose socket maximum is 0, which is
     * reported as unable to hold sockets; or a header with open, filled and maximum counts
     * followed by one line per socket.
     */
    private static void sendInfo(EntityPlayerMP player) {
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            msg(player, "§c[HexSocket] Hold an item first.");
            return;
        }
        int max = HexSocketAPI.getSocketsMax(held);
        if (max == 0) {
            msg(player, "§7[HexSocket] §f" + held.func_82833_r() + " §7cannot hold sockets.");
            return;
        }
        int open = HexSocketAPI.getSocketsOpen(held);
        int filled = HexSocketAPI.getSocketsFilled(held);
        // A negative maximum is printed as the infinity sign, so it reads as no upper limit.
        msg(player, "§5[HexSocket] §f" + held.func_82833_r() + " §7open §f" + open + " §7filled §f" + filled
                + " §7max §f" + (max < 0 ? "∞" : String.valueOf(max)));
        // Filled sockets take indexes 0 to filled-1 and are listed first. Each shows the gem
        // stack's display name with its key in grey, or the bare key when getGemAt gives null.
        for (int i = 0; i < filled; i++) {
            ItemStack gem = HexSocketAPI.getGemAt(held, i);
            String key = HexSocketAPI.getGemKeyAt(held, i);
            msg(player, "§7- Socket " + (i + 1) + ": §f" + (gem != null ? gem.func_82833_r() : key) + (gem != null ? " §8(" + key + ")" : ""));
        }
        // The remaining open sockets are numbered on from the filled ones: open 3 and filled 1
        // gives Socket 1 with its gem, then Sockets 2 and 3 as empty. If filled is not below open,
        // this loop adds nothing.
        for (int i = filled; i < open; i++) {
            msg(player, "§7- Socket " + (i + 1) + ": §8empty");
        }
    }

    /**
     * Fixed text only; the slot limits it quotes are not checked anywhere in this class.
     */
    private static void sendHelp(EntityPlayerMP player) {
        msg(player, "§5§lHex Socket Stuff");
        msg(player, "§7Socket limits: §bArmor = 2 slots§7, §dAccessories = 1 slot§7, §6Weapons = 3 slots§7.");
        msg(player, "§7To open a slot do §f/hexsocket gui§7 and hold §fLeft Shift§7 so the opener tab is visible.");
        msg(player, "§7In the opener GUI, put in a catalyst §8(iron, gold, diamond, emerald, nether star)§7.");
        msg(player, "§7Or just use §f/hexsocket opener§7 directly.");
        msg(player, "§7To socket, do §f/hexsocket gui§7 and plug in your item plus orb/gem/pill.");
        msg(player, "§7Held item sockets: §f/hexsocket info");
    }

    private static void msg(EntityPlayerMP player, String text) {
        player.func_145747_a(new ChatComponentText(text));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Completion is offered for the first word only; "station" and "?" still work when typed
        // but are never suggested.
        if (args.length == 1) return func_71530_a(args, new String[] { "gui", "opener", "info", "help" });
        return null;
    }
}
