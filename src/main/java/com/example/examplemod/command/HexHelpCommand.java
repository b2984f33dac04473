/*
 * Implements /hexhelp, a chat copy of the Hex guide. Execute collects the lines for the chosen
 * topic into a list: no topic, hub, sockets, lore or format, with socket and formatting as
 * aliases. Any other word throws the usage text before anything is sent, so a bad topic prints no
 * partial page. addShortcuts adds the shortcut block to the no-topic page, and TOPICS feeds tab
 * completion.
 */
package com.example.examplemod.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.ChatComponentText;

/**
 * Chat version of the Hex guide (the Hex Help page of the hub).
 */
public class HexHelpCommand extends CommandBase {

    /**
     * Tab completion offers these four words. The aliases "socket" and "formatting" also work in
     * execute but are not listed.
     */
    private static final String[] TOPICS = { "hub", "sockets", "lore", "format" };

    @Override public String func_71517_b() { return "hexhelp"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/hexhelp [hub|sockets|lore|format]"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only the first word is read and any extra words are ignored. Null args or no words give
        // an empty topic, which selects the overview page.
        String topic = args != null && args.length > 0 ? args[0].trim().toLowerCase() : "";
        List<String> lines = new ArrayList<String>();
        // The overview page is the only one that includes the shortcut block, placed between its
        // intro and its pointer to the topic pages.
        if (topic.length() == 0) {
            lines.add("§f§l/hexhelp§r §fis the chat command version of the Hex guide.");
            lines.add("§fIt points players toward hub tools, socket item info, lore page controls, and other common shortcuts.");
            addShortcuts(lines);
            lines.add("§7More: §f/hexhelp hub §8| §f/hexhelp sockets §8| §f/hexhelp lore §8| §f/hexhelp format");
        } else if ("hub".equals(topic)) {
            lines.add("§b§l— Hub Tools —");
            lines.add("§f• §b/hexhub§f opens the Hex Hub menu.");
            lines.add("§f• §6Item Info§f opens the held-item screen instead of printing to chat.");
            lines.add("§f• §bHex Help§f explains the §f/hexhelp§f command from inside the GUI.");
            lines.add("§f• §5Server Info§f opens the getting-started / tutorial page.");
            lines.add("§7Mouse wheel and §ePage Up / Page Down§7 work on pages that scroll.");
        } else if ("sockets".equals(topic) || "socket".equals(topic)) {
            lines.add("§5§l— Hex Socket Stuff —");
            lines.add("§dOrbs§7: you can get these from killing vanilla mobs.");
            lines.add("§7Socket limits: §bArmor = 2 slots§7, §dAccessories = 1 slot§7, §6Weapons = 3 slots§7.");
            lines.add("§7To open a slot do §f/hexsocket gui§7 and hold §fLeft Shift§7 so the opener tab is visible.");
            lines.add("§7In the opener GUI, put in a catalyst §8(iron, gold, diamond, emerald, nether star)§7.");
            lines.add("§7Or just use §f/hexsocket opener§7 directly.");
            lines.add("§7To socket, do §f/hexsocket gui§7 and plug in your item plus orb/gem/pill.");
            lines.add("§7Socket info of the held item: §f/hexsocket info§7, or §6Item Info§7 in §f/hexhub§7.");
        } else if ("lore".equals(topic)) {
            lines.add("§d§l— Lore Pages —");
            lines.add("§7Some items carry extra lore pages. Hold the §flore key§7 on the item tooltip to view them.");
            lines.add("§7In chat: §f/lorepages§7 shows the held item's first page, §f/lorepages <page>§7 any other.");
        } else if ("format".equals(topic) || "formatting".equals(topic)) {
            lines.add("§d§l— Vibrant examples to try —");
            lines.add("§6Sunset Shine §7→ §f<grad #FF6A00 #FFDD55>Sunset Shine</grad>");
            lines.add("§bDeep Ocean §7→ §f<grad #00C6FF #0072FF>Deep Ocean</grad>");
            lines.add("§dNeon Pop §7→ §f<grad #00FF88 #FFFFFF #FF00AA>Neon Pop</grad>");
            lines.add("§cR§6a§ei§an§bb§9o§dw §7→ §f<rbw>R A I N B O W</rbw>");
            lines.add("§6Fire Macro §7→ §f&xfiregRaging Block C&/xfireg");
            lines.add("§aAngel Macro §7→ §f&xangelgHoly Light&/xangelg");
            lines.add("§bWave Rainbow §7→ §f&xwavebwWavy Prism&/xwavebw");
            lines.add("§dPulse Gradient §7→ §f&xpulsegPulse Core&/xpulseg");
        } else {
            // An unknown topic is rejected before any line is sent.
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Each line goes out as its own chat component, in the order it was added.
        for (int i = 0; i < lines.size(); i++) {
            sender.func_145747_a(new ChatComponentText(lines.get(i)));
        }
    }

    /**
     * Adds a heading plus two lines of commands.
     */
    private static void addShortcuts(List<String> lines) {
        lines.add("§e§l— Common shortcuts —");
        lines.add("§f/hexhub §7opens the hub §8| §f/hexsocket gui §7socket station §8| §f/hexsocket opener §7opens a slot");
        lines.add("§f/lorepages §7held item lore pages §8| §f/hexstats §7your stats");
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Only the first word completes; later words get no suggestions.
        if (args.length == 1) return func_71530_a(args, TOPICS);
        return null;
    }
}
