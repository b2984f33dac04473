/*
 * Takes an evotest alias and a tier from 1 to 3, then rewrites the held stack's display name and
 * lore inside its NBT. applyEvolved finds the rarity key with findRarity and strips earlier
 * styling with clean. It then wraps the name, the bracketed rarity line and a new tier line
 * through style, which takes its colours from palette. The stack is edited in place, so a second
 * run with another tier replaces the old evolved lines instead of adding more.
 */
package com.example.examplemod.command;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.ChatComponentText;

/**
 * /rarity evotest <1|2|3>: previews evolved rarity styling on the held item. The name and the rarity lore
 * line get the evolved colours (the item's rarity palette plus the evolved gold), and the lore gets the
 * "Evolved: Tier N" and boost lines that Item Info in the hub reads.
 */
public class RarityLoreCommand extends CommandBase {

    /**
     * These are the rarity keys normalize accepts. A lookup only tests membership, so their order
     * has no effect.
     */
    private static final String[] RARITIES = { "pseudo_black", "black", "effervescent+", "effervescent", "glitch", "seraph",
            "pearlescent", "legendary", "epic", "etech", "rare", "uncommon", "common" };
    /**
     * Matches a whole cleaned lore line in square brackets with an optional "rarity:" prefix,
     * ignoring case. Group 1 is the raw name: "[Rarity: E-Tech]" yields "E-Tech", which normalize
     * turns into "etech".
     */
    private static final Pattern RARITY_LINE = Pattern.compile("^\\[(?:\\s*rarity\\s*:\\s*)?([a-z_+\\- ]+)\\]$", Pattern.CASE_INSENSITIVE);
    /**
     * These two gold stops are appended after the palette colours in every gradient that style
     * builds.
     */
    private static final String EVOLVED_COLORS = "#FFF1A0 #F6C53C";

    @Override public String func_71517_b() { return "rarity"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/rarity evotest <1|2|3>"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        // Exactly two words are required: one of the three evotest aliases, then the tier, which
        // the base-class helper bounds to 1 through 3.
        if (args == null || args.length != 2) throw new WrongUsageException(func_71518_a(sender));
        String sub = args[0].trim().toLowerCase();
        if (!"evotest".equals(sub) && !"evo".equals(sub) && !"evolved".equals(sub)) throw new WrongUsageException(func_71518_a(sender));
        int tier = func_71532_a(sender, args[1], 1, 3);

        EntityPlayerMP player = (EntityPlayerMP) sender;
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§c[Rarity] Hold an item first."));
            return;
        }
        // Edits the held stack itself. Any throwable from the two calls after it is dropped, so
        // the confirmation still reaches the player.
        String rarity = applyEvolved(held, tier);
        try {
            player.field_71071_by.func_70296_d();
            player.field_71069_bz.func_75142_b();
        } catch (Throwable ignored) {
        }
        player.func_145747_a(new ChatComponentText("§a[Rarity] Applied evolved §fTier " + tier + " §astyling"
                + (rarity != null ? " §7(rarity §f" + rarity + "§7)" : "") + " §ato the held item."));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return func_71530_a(args, new String[] { "evotest", "evo", "evolved" });
        if (args.length == 2) return func_71530_a(args, new String[] { "1", "2", "3" });
        return null;
    }

    /** Restyles name and lore for the tier; returns the rarity key found on the item, or null. */
    private static String applyEvolved(ItemStack stack, int tier) {
        // A stack without a tag gets a new one first, so the display compound has somewhere to be
        // stored.
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        // When there is no display compound, this lookup yields a new empty one. It becomes part
        // of the stack only through the put at the end of the method.
        NBTTagCompound display = tag.func_74775_l("display");
        // Type 8 selects the string entries of the Lore list.
        NBTTagList oldLore = display.func_150295_c("Lore", 8);

        // The rarity is read before the lore is rebuilt, because a bracketed lore line may be its
        // only source.
        String rarity = findRarity(tag, oldLore);
        // The name is cleaned of earlier gradient and pulse tags, so a repeat run restyles it
        // instead of nesting one wrapper inside another.
        String name = clean(stack.func_82833_r());

        NBTTagList lore = new NBTTagList();
        for (int i = 0; i < oldLore.func_74745_c(); i++) {
            String line = oldLore.func_150307_f(i);
            String plain = clean(line).toLowerCase();
            // Any line whose cleaned text starts with these prefixes is dropped, which removes the
            // pair written by an earlier run before a fresh pair is appended below.
            if (plain.startsWith("evolved:") || plain.startsWith("evolved boost:")) continue;
            Matcher m = RARITY_LINE.matcher(clean(line));
            // Only a bracketed line naming a known rarity is restyled, and it is restyled from its
            // cleaned text. Every other line is copied with its formatting untouched.
            if (m.matches() && normalize(m.group(1)) != null) line = style(clean(line), rarity, tier);
            lore.func_74742_a(new NBTTagString(line));
        }
        lore.func_74742_a(new NBTTagString(style("Evolved: Tier " + tier, rarity, tier)));
        // The boost is ten percent per tier, so tier 2 writes +20%.
        lore.func_74742_a(new NBTTagString("§7Evolved Boost: §a+" + (tier * 10) + "% §7stats"));

        display.func_74778_a("Name", style(name, rarity, tier));
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        return rarity;
    }

    /** The evolved colour wrap: the rarity palette runs into the evolved gold, faster per tier; tier 3 pulses. */
    private static String style(String text, String rarity, int tier) {
        // Without a known rarity the gradient starts from white. Scroll speed rises by tier (0.18,
        // 0.24, 0.30), and tier 3 also gets the pulse wrapper. Tier 3 on an epic item gives <pulse
        // amp=0.22 speed=0.58><grad #E6FAFF #7ADBFF #35B4FF #FFF1A0 #F6C53C
        // scroll=0.30>text</grad></pulse>.
        String colors = (rarity != null ? palette(rarity) : "#FFFFFF") + " " + EVOLVED_COLORS;
        String out = "<grad " + colors + " scroll=" + (tier == 1 ? "0.18" : tier == 2 ? "0.24" : "0.30") + ">" + text + "</grad>";
        if (tier >= 3) out = "<pulse amp=0.22 speed=0.58>" + out + "</pulse>";
        return out;
    }

    private static String findRarity(NBTTagCompound tag, NBTTagList lore) {
        // Sources are tried in order: the "rarity.key" string, then the "rarity" string, then lore
        // lines from the top. A missing or unknown value normalizes to null so the next source is
        // tried, and the loop stops at the first match.
        String key = normalize(tag.func_74779_i("rarity.key"));
        if (key == null) key = normalize(tag.func_74779_i("rarity"));
        for (int i = 0; key == null && i < lore.func_74745_c(); i++) {
            Matcher m = RARITY_LINE.matcher(clean(lore.func_150307_f(i)));
            if (m.matches()) key = normalize(m.group(1));
        }
        return key;
    }

    private static String normalize(String raw) {
        if (raw == null) return null;
        // Lower-cases the cleaned text, turns whitespace runs into underscores and drops hyphens.
        // "Pseudo Black" becomes pseudo_black directly, while "Pseudo-Black" becomes pseudoblack
        // and is mapped below. Anything not listed in RARITIES gives null.
        String s = clean(raw).toLowerCase().replaceAll("\\s+", "_").replace("-", "");
        if ("etechmod".equals(s)) s = "etech";
        if ("pseudoblack".equals(s)) s = "pseudo_black";
        for (int i = 0; i < RARITIES.length; i++) {
            if (RARITIES[i].equals(s)) return s;
        }
        return null;
    }

    /** The hub's rarity palette (GuiHubMenu item info). */
    private static String palette(String key) {
        if ("common".equals(key)) return "#FFFFFF #E0E0E0 #BDBDBD";
        if ("uncommon".equals(key)) return "#D8FFD8 #78FF78 #1BCF54";
        if ("rare".equals(key)) return "#F0E5FF #BE96FF #8A58FF";
        if ("etech".equals(key)) return "#FFF0FB #FF85DA #FF36AE";
        if ("epic".equals(key)) return "#E6FAFF #7ADBFF #35B4FF";
        if ("legendary".equals(key)) return "#FFF9D9 #FFD766 #FFB12B";
        if ("pearlescent".equals(key)) return "#F0FFFF #95FFF4 #46E4D7";
        if ("seraph".equals(key)) return "#FFF5FD #FFB3E6 #FF6EC5";
        if ("glitch".equals(key)) return "#FFF4FB #FFD4EC #FF8EE3";
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return "#F4FFFF #C5F9FF #78EAFF";
        // Every key without its own entry above, such as black and pseudo_black, gets this grey
        // palette.
        return "#F8F8F8 #BEBEBE #6C6C6C";
    }

    private static String clean(String s) {
        if (s == null) return "";
        // Strips section-sign colour and format codes, removes anything in angle brackets,
        // collapses whitespace and trims; null gives an empty string. For example, "§6<grad
        // #FFFFFF>Blade</grad>" becomes "Blade".
        return s.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "").replaceAll("<[^>]+>", "").replaceAll("\\s+", " ").trim();
    }
}
