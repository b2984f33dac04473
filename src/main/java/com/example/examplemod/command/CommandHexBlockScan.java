/*
 * Implements a player-only chat command that reads each loaded block column within a square radius
 * of the player, counts blocks whose registry names match a filter, and can overwrite them.
 * func_71515_b dispatches: help prints usage, replace/remove/clear go to handleReplace, and
 * anything else goes to handleScan. Both paths funnel into scan, which fills a ScanResult with
 * totals, per-name-and-meta tallies and the first match. Blocks are only written when the replace
 * arguments include confirm. Without confirm the same scan runs as a dry run that only reports the
 * match count. Radii are clamped to 1..96 before scanning.
 */
package com.example.examplemod.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Registry-based scanner for HexColorText blocks in loaded chunks around the player.
 */
public class CommandHexBlockScan extends CommandBase {

    /**
     * Registry namespace that most filters require as a name prefix; it is also tried as a prefix
     * when resolving unqualified replacement names.
     */
    private static final String MODID = "hexcolortext";
    private static final int DEFAULT_RADIUS = 24;
    /**
     * Upper clamp for the radius; at 96 the square spans 193 by 193 = 37,249 columns, each read
     * from y 0 up to the world height.
     */
    private static final int MAX_RADIUS = 96;

    @Override
    public String func_71517_b() {
        return "hexblockscan";
    }

    @Override
    public List<String> func_71514_a() {
        final List<String> aliases = new ArrayList<String>();
        aliases.add("hexblocks");
        return aliases;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The same text is reused as the first line of sendUsage.
        return "/hexblockscan [radius] [filter] OR /hexblockscan replace <filter> <air|blockId> [radius] confirm";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A player is needed because the scan is centred on the sender's position and world.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("§c[HexBlocks] Player-only command."));
            return;
        }
        final EntityPlayerMP player = (EntityPlayerMP) sender;
        if (args.length > 0) {
            final String action = norm(args[0]);
            // remove and clear are only synonyms: all three still need an explicit replacement
            // argument, and trimFirst drops the action word so handleReplace sees the filter at
            // index 0.
            if ("replace".equals(action) || "remove".equals(action) || "clear".equals(action)) {
                handleReplace(player, trimFirst(args));
                return;
            }
            if ("help".equals(action) || "?".equals(action)) {
                sendUsage(player);
                return;
            }
        }
        // Any other first argument, including a number or a filter, is treated as scan arguments.
        handleScan(player, args);
    }

    private void sendUsage(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §7Usage: §f" + func_71518_a(player)));
        player.func_145747_a(new ChatComponentText("§7Scan examples: §f/hexblockscan 48 glowglass §8| §f/hexblockscan 48 blue §8| §f/hexblocks 32 wood"));
        player.func_145747_a(new ChatComponentText("§7Dry-run replace: §f/hexblockscan replace glowglass air 32"));
        player.func_145747_a(new ChatComponentText("§7Apply replace: §f/hexblockreplace glowglass air 32 confirm"));
        player.func_145747_a(new ChatComponentText("§7Filters: §fall, hex, custom, glowglass, glow, wood, log, blue, pink, magenta, or exact registry name."));
    }

    private void handleScan(EntityPlayerMP player, String[] args) {
        int radius = DEFAULT_RADIUS;
        String filter = "all";
        // Arguments are accepted in either order: "48 glowglass" gives radius 48 and filter
        // glowglass, and "glow 200" gives filter glow and radius 200, clamped to 96 below. In the
        // filter-first form a non-numeric second argument is ignored.
        if (args.length >= 1) {
            Integer maybe = parseInteger(args[0]);
            if (maybe != null) {
                radius = maybe.intValue();
                if (args.length >= 2) filter = args[1];
            } else {
                filter = args[0];
                if (args.length >= 2) {
                    Integer r = parseInteger(args[1]);
                    if (r != null) radius = r.intValue();
                }
            }
        }
        radius = clampRadius(radius);
        // With replace false, the air argument is never written.
        ScanResult result = scan(player, radius, filter, false, Blocks.field_150350_a, false);
        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §7Scanned §f" + result.scanned + " §7loaded block(s), radius §f" + radius + "§7, filter §f" + filter + "§7."));
        if (result.matches <= 0) {
            player.func_145747_a(new ChatComponentText("§b[HexBlocks] §aNo matching custom blocks found."));
            return;
        }
        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §eFound §f" + result.matches + " §ematching block(s). Top results:"));
        List<CountEntry> counts = result.counts;
        // Shows at most eight entries; scan has already sorted counts by descending count.
        int max = Math.min(8, counts.size());
        for (int i = 0; i < max; i++) {
            CountEntry entry = counts.get(i);
            player.func_145747_a(new ChatComponentText("§7- §f" + entry.name + " §8meta " + entry.meta + " §7x§e" + entry.count));
        }
        if (result.firstName != null) {
            player.func_145747_a(new ChatComponentText("§7First match near: §f" + result.firstX + " " + result.firstY + " " + result.firstZ + " §8(" + result.firstName + ":" + result.firstMeta + ")"));
        }
        // Suggests the dry-run form, reusing the raw filter text and the clamped radius.
        player.func_145747_a(new ChatComponentText("§8Dry replace example: §7/hexblockscan replace " + filter + " air " + radius + "§8; add §fconfirm §8to apply."));
    }

    private void handleReplace(EntityPlayerMP player, String[] args) {
        if (args.length < 2) {
            player.func_145747_a(new ChatComponentText("§cUsage: /hexblockscan replace <filter> <air|blockId> [radius] confirm"));
            player.func_145747_a(new ChatComponentText("§7Example: /hexblockscan replace glowglass air 32 confirm"));
            return;
        }
        String filter = args[0];
        String replacementName = args[1];
        int radius = DEFAULT_RADIUS;
        boolean confirm = false;
        // The third argument is either a radius or confirm; any other word leaves radius 24 and no
        // confirmation. "glowglass air 32 confirm" gives radius 32 and takes confirm from the
        // fourth argument; "glowglass air confirm" confirms with radius 24.
        if (args.length >= 3) {
            Integer r = parseInteger(args[2]);
            if (r != null) {
                radius = r.intValue();
            } else if ("confirm".equals(norm(args[2]))) {
                confirm = true;
            }
        }
        if (args.length >= 4 && "confirm".equals(norm(args[3]))) confirm = true;
        radius = clampRadius(radius);
        // Resolved before scanning so that an unknown name aborts without touching the world.
        Block replacement = resolveBlock(replacementName);
        if (replacement == null) {
            player.func_145747_a(new ChatComponentText("§c[HexBlocks] Unknown replacement block: §f" + replacementName));
            return;
        }
        // The same scan runs either way; with confirm false it only counts, so result.matches
        // reports what would be replaced.
        ScanResult result = scan(player, radius, filter, true, replacement, confirm);
        if (!confirm) {
            player.func_145747_a(new ChatComponentText("§e[HexBlocks] Dry run: would replace §f" + result.matches + " §ematching block(s) with §f" + getBlockName(replacement) + "§e."));
            player.func_145747_a(new ChatComponentText("§7Run again with §fconfirm §7to apply: §f/hexblockscan replace " + filter + " " + replacementName + " " + radius + " confirm"));
            return;
        }
        player.func_145747_a(new ChatComponentText("§a[HexBlocks] Replaced §f" + result.replaced + " §amatching block(s) with §f" + getBlockName(replacement) + "§a."));
    }

    private ScanResult scan(EntityPlayerMP player, int radius, String filter, boolean replace, Block replacement, boolean confirm) {
        World world = player.field_70170_p;
        ScanResult result = new ScanResult();
        // Math.floor keeps negative coordinates correct: -0.5 becomes -1, where a plain int cast
        // would give 0.
        int centerX = (int) Math.floor(player.field_70165_t);
        int centerZ = (int) Math.floor(player.field_70161_v);
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;
        // Exclusive upper Y bound for the column loop, forced to at least 1.
        int maxY = Math.max(1, world.func_72800_K());
        // Inclusive bounds make the square 2*radius+1 wide: the default 24 gives 49 by 49 = 2401
        // columns.
        for (int x = minX; x <= maxX; x++) {
            // Chunk coordinates come from x >> 4 and z >> 4, an arithmetic shift that floors
            // negatives, so x = -1 falls in chunk -1.
            for (int z = minZ; z <= maxZ; z++) {
                // Only look at columns whose chunk is already loaded.
                if (!world.func_72863_F().func_73149_a(x >> 4, z >> 4)) continue;
                for (int y = 0; y < maxY; y++) {
                    Block block = world.func_147439_a(x, y, z);
                    // Counted before filtering, so scanned includes air and non-matching blocks in
                    // loaded columns.
                    result.scanned++;
                    if (!matches(block, filter)) continue;
                    // Metadata is read before any write, so the tally records the block state as
                    // found.
                    int meta = world.func_72805_g(x, y, z);
                    String name = getBlockName(block);
                    result.matches++;
                    result.add(name, meta, x, y, z);
                    if (replace && confirm) {
                        // Writes the replacement with metadata 0 as soon as the match is counted.
                        // Positions are not revisited, so a replacement that itself matches the
                        // filter is not replaced again in this pass.
                        world.func_147465_d(x, y, z, replacement, 0, 3);
                        result.replaced++;
                    }
                }
            }
        }
        // Ordered by count only after all writes are done.
        result.sort();
        return result;
    }

    private boolean matches(Block block, String rawFilter) {
        // Air never matches, so even the all filter cannot select empty space.
        if (block == null || block == Blocks.field_150350_a) return false;
        String name = getBlockName(block);
        if (name == null) return false;
        String filter = norm(rawFilter);
        String lname = name.toLowerCase();
        // all, hex and custom select any block in the hexcolortext namespace. The keyword filters
        // below also require that prefix and then test substrings of the lowercased name.
        if ("all".equals(filter) || "hex".equals(filter) || "custom".equals(filter)) return lname.startsWith(MODID + ":");
        if ("glass".equals(filter) || "glowglass".equals(filter) || "glow_glass".equals(filter)) return lname.startsWith(MODID + ":glow_") && lname.endsWith("_glass");
        if ("glow".equals(filter)) return lname.startsWith(MODID + ":glow_");
        if ("wood".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("wood") >= 0;
        if ("log".equals(filter) || "logs".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("log") >= 0;
        if ("blue".equals(filter) || "blueberry".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("blue") >= 0;
        if ("pink".equals(filter) || "magenta".equals(filter)) return lname.startsWith(MODID + ":") && (lname.indexOf("pink") >= 0 || lname.indexOf("magenta") >= 0);
        // Fallback for other text: an unqualified filter gets the namespace prefix for an exact
        // match. The endsWith test accepts any namespace, though, so "stone" matches
        // minecraft:stone as well as hexcolortext:stone.
        String wanted = filter;
        if (wanted.indexOf(":") < 0) wanted = MODID + ":" + wanted;
        return lname.equals(wanted) || lname.endsWith(":" + filter);
    }

    private Block resolveBlock(String name) {
        String n = norm(name);
        // air, minecraft:air and 0 map straight to air; other numbers go through name lookup like
        // any other text.
        if ("air".equals(n) || "minecraft:air".equals(n) || "0".equals(n)) return Blocks.field_150350_a;
        Object obj = Block.field_149771_c.func_82594_a(n);
        // A lookup that yields air counts as a miss, so the next form is tried. Unqualified names
        // try the text as given, then with the hexcolortext: prefix, then with minecraft:, and
        // finally return null.
        if (obj instanceof Block && obj != Blocks.field_150350_a) return (Block) obj;
        if (n.indexOf(":") < 0) {
            obj = Block.field_149771_c.func_82594_a(MODID + ":" + n);
            if (obj instanceof Block && obj != Blocks.field_150350_a) return (Block) obj;
            obj = Block.field_149771_c.func_82594_a("minecraft:" + n);
            if (obj instanceof Block && obj != Blocks.field_150350_a) return (Block) obj;
        }
        return null;
    }

    private static String[] trimFirst(String[] args) {
        // Returns an empty array for null or a single element, which handleReplace reports as
        // missing arguments.
        if (args == null || args.length <= 1) return new String[0];
        String[] out = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) out[i - 1] = args[i];
        return out;
    }

    private static Integer parseInteger(String value) {
        if (value == null) return null;
        // Any parse failure, such as non-digits or overflow, yields null, so callers fall back to
        // treating the text as a filter or keyword.
        try { return Integer.parseInt(value); } catch (Throwable ignored) { return null; }
    }

    private static int clampRadius(int radius) {
        // Zero and negative radii become 1, which scans only a 3 by 3 block of columns around the
        // player.
        if (radius < 1) return 1;
        if (radius > MAX_RADIUS) return MAX_RADIUS;
        return radius;
    }

    private static String norm(String s) {
        // Trims and lowercases, mapping null to empty, so keyword comparisons are
        // case-insensitive.
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static String getBlockName(Block block) {
        if (block == null) return "null";
        // Prefers the registry name; if that is null or throws, it falls back to func_149739_a and
        // finally to String.valueOf of the block.
        try {
            Object name = Block.field_149771_c.func_148750_c(block);
            if (name != null) return String.valueOf(name);
        } catch (Throwable ignored) { }
        try {
            return block.func_149739_a();
        } catch (Throwable ignored) {
            return String.valueOf(block);
        }
    }

    /**
     * Accumulates one scan's totals. The first* fields hold the earliest match in loop order:
     * lowest x, then lowest z, then lowest y.
     */
    private static final class ScanResult {
        private int scanned;
        private int matches;
        private int replaced;
        private String firstName;
        private int firstMeta;
        private int firstX;
        private int firstY;
        private int firstZ;
        private final List<CountEntry> counts = new ArrayList<CountEntry>();

        private void add(String name, int meta, int x, int y, int z) {
            if (firstName == null) {
                firstName = name;
                firstMeta = meta;
                firstX = x;
                firstY = y;
                firstZ = z;
            }
            // Tallies are keyed by the pair of name and meta, so two metadata values of one block
            // make two entries.
            CountEntry entry = find(name, meta);
            entry.count++;
        }

        private CountEntry find(String name, int meta) {
            // Linear search over entries kept in first-seen order; each lookup costs one pass over
            // the distinct name/meta pairs found so far.
            for (int i = 0; i < counts.size(); i++) {
                CountEntry entry = counts.get(i);
                if (entry.meta == meta && safeEquals(entry.name, name)) return entry;
            }
            CountEntry created = new CountEntry(name, meta);
            counts.add(created);
            return created;
        }

        private void sort() {
            // Sorts by descending count. Collections.sort is stable, so entries with equal counts
            // keep their first-seen order.
            Collections.sort(counts, new Comparator() {
                @Override public int compare(Object a, Object b) {
                    CountEntry x = (CountEntry) a;
                    CountEntry y = (CountEntry) b;
                    return y.count - x.count;
                }
            });
        }
    }

    /**
     * One tally row; count starts at 0, and add increments it right after find creates the row.
     */
    private static final class CountEntry {
        private final String name;
        private final int meta;
        private int count;

        private CountEntry(String name, int meta) {
            this.name = name;
            this.meta = meta;
        }
    }

    private static boolean safeEquals(String a, String b) {
        // Null-tolerant equality, where two nulls compare equal.
        return a == null ? b == null : a.equals(b);
    }
}
