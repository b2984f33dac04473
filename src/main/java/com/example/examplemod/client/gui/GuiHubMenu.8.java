package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import org.lwjgl.opengl.GL11;

/*
 * This file is an excerpt of GuiHubMenu. It covers the drawing of scrolling news headers
 * and the reading of item information: rarity, combine and reroll counts, evolved tier,
 * and the orb/gem preview summary. The members below are declared in other parts and are used here:
 *
 * private int safeFilled(ItemStack stack)
 * private String stripMcColors(String s)
 * private String stripHexTags(String s)
 * private String cleanPreviewName(String s)
 * private int[] getDefaultNewsHeaderPalette(boolean selected, boolean hovered)
 * private String prettyGemNameForInfo(String key)
 * private boolean isAnimatedGemForInfo(ItemStack gem, String key)
 * private boolean isEvolvedGemForInfo(ItemStack gem)
 * private String getGemEffectLabelForInfo(ItemStack gem)
 * private FontRenderer getHubFontRendererForText(String text)
 * private void drawFancyScaledText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow)
 * private void applyGuiScissor(int x, int y, int w, int h)
 */
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {
    private static final int[] PAL_BTN_TOGGLE_ALT = new int[]{0xF5FCFF, 0xB7ECFF, 0x63D0FF};

    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    private void drawDefaultNewsHeaderMarquee(String text, int x, int y, int maxWidth, boolean selected, boolean hovered, float fontScale, float animTick) {
        if (text == null || text.length() == 0 || maxWidth <= 2) return;

        String clean = cleanPreviewName(text);
        if (clean.length() == 0) return;

        FontRenderer fr = getHubFontRendererForText(clean);
        if (fr == null) fr = field_146289_q;

        int textW = fr == null ? 0 : fr.func_78256_a(clean);
        int scaledW = Math.max(1, Math.round(textW * fontScale));
        int baseH = fr == null ? field_146289_q.field_78288_b : fr.field_78288_b;
        int clipH = Math.max(10, Math.round((baseH + 2) * fontScale));

        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxWidth, clipH);

        if (scaledW <= maxWidth) {
            drawFancyScaledText(clean, x, y, getDefaultNewsHeaderPalette(selected, hovered), hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, animTick, fontScale, true);
        } else {
            // Text wider than the slot: scroll repeated copies across the clipped area
            int gap = Math.max(12, Math.round(18f * fontScale));
            int loopW = scaledW + gap;
            int shift = (int)((animTick * 0.85f) % loopW);
            for (int drawX = x - shift; drawX < x + maxWidth; drawX += loopW) {
                drawFancyScaledText(clean, drawX, y, getDefaultNewsHeaderPalette(selected, hovered), hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, animTick, fontScale, true);
            }
        }

        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private List<String> getItemInfoLoreLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;
        try {
            if (stack.func_77942_o() && stack.func_77978_p() != null && stack.func_77978_p().func_150297_b("display", 10)) {
                NBTTagCompound display = stack.func_77978_p().func_74775_l("display");
                if (display != null && display.func_150297_b("Lore", 9)) {
                    NBTTagList lore = display.func_150295_c("Lore", 8);
                    for (int i = 0; i < lore.func_74745_c(); i++) {
                        String line = lore.func_150307_f(i);
                        if (line != null && line.length() > 0) out.add(line);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return out;
    }

    private String getItemInfoNbtDump(ItemStack stack) {
        if (stack == null) return "";
        try {
            if (!stack.func_77942_o() || stack.func_77978_p() == null) return "";
            return String.valueOf(stack.func_77978_p());
        } catch (Throwable ignored) {}
        return "";
    }

    private List<String> getItemInfoSearchLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        List<String> lore = getItemInfoLoreLines(stack);
        for (int i = 0; i < lore.size(); i++) {
            String line = cleanPreviewName(String.valueOf(lore.get(i)));
            if (line.length() > 0 && !out.contains(line)) out.add(line);
        }
        String dump = getItemInfoNbtDump(stack);
        if (dump.length() > 0) {
            // Collect quoted string values from the NBT dump
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]{2,96})\"").matcher(dump);
            while (m.find()) {
                String line = cleanPreviewName(m.group(1));
                if (line.length() > 0 && !out.contains(line)) out.add(line);
                if (out.size() >= 96) break;
            }
        }
        return out;
    }

    private int findItemInfoIntByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return -1;
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (Throwable ignored) {}
        return -1;
    }

    private String findItemInfoStringByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return "";
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
            if (m.find()) return m.group(1);
        } catch (Throwable ignored) {}
        return "";
    }

    private String normalizeItemRarityKey(String raw) {
        if (raw == null) return "";
        raw = stripMcColors(raw);
        raw = stripHexTags(raw);
        raw = raw.toLowerCase();
        raw = raw.replaceAll("[^a-z_+\\- ]+", "");
        raw = raw.replaceAll("\\s+", "");
        raw = raw.replace("-", "");
        if ("etech".equals(raw) || "etechmod".equals(raw)) return "etech";
        if ("effervescentplus".equals(raw) || "effervescent+".equals(raw) || "effervescent_".equals(raw)) return "effervescent+";
        if ("pseudoblack".equals(raw) || "pseudo_black".equals(raw)) return "pseudo_black";
        if ("common".equals(raw) || "uncommon".equals(raw) || "rare".equals(raw) || "epic".equals(raw)
                || "legendary".equals(raw) || "pearlescent".equals(raw) || "seraph".equals(raw)
                || "glitch".equals(raw) || "effervescent".equals(raw) || "black".equals(raw)) return raw;
        return "";
    }

    private String getItemRarityKeyForInfo(ItemStack stack) {
        if (stack == null) return "";
        String dump = getItemInfoNbtDump(stack);
        String key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "rarity\\.key\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        if (key.length() == 0) key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "(?:^|[,\\{ ])rarity\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        if (key.length() > 0) return key;

        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[(?:\\s*rarity\\s*:\\s*)?([a-z_+\\- ]+)\\]", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                key = normalizeItemRarityKey(m.group(1));
                if (key.length() > 0) return key;
            }
        }

        // Fall back to searching for rarity names, most specific first
        String[] known = new String[]{"pseudo_black", "black", "effervescent+", "effervescent", "glitch", "seraph", "pearlescent", "legendary", "epic", "etech", "rare", "uncommon", "common"};
        for (int i = 0; i < lines.size(); i++) {
            String lower = String.valueOf(lines.get(i)).toLowerCase();
            for (int j = 0; j < known.length; j++) {
                String k = known[j];
                String loose = k.replace("_", " ");
                if (lower.indexOf(loose) >= 0 || lower.indexOf(k) >= 0) return k;
            }
        }
        return "";
    }

    private String formatItemRarityLabel(String key) {
        key = normalizeItemRarityKey(key);
        if (key.length() == 0) return "Unknown";
        if ("etech".equals(key)) return "E-Tech";
        if ("pseudo_black".equals(key)) return "Pseudo Black";
        if ("effervescent+".equals(key)) return "Effervescent+";
        if ("pearlescent".equals(key)) return "Pearlescent";
        if ("legendary".equals(key)) return "Legendary";
        if ("uncommon".equals(key)) return "Uncommon";
        if ("common".equals(key)) return "Common";
        if ("rare".equals(key)) return "Rare";
        if ("epic".equals(key)) return "Epic";
        if ("seraph".equals(key)) return "Seraph";
        if ("glitch".equals(key)) return "Glitch";
        if ("effervescent".equals(key)) return "Effervescent";
        if ("black".equals(key)) return "Black";
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    private int getItemRarityColor(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return 0xDADADA;
        if ("uncommon".equals(key)) return 0x55FF55;
        if ("rare".equals(key)) return 0xB68CFF;
        if ("etech".equals(key)) return 0xFF66CF;
        if ("epic".equals(key)) return 0x55C8FF;
        if ("legendary".equals(key)) return 0xFFF176;
        if ("pearlescent".equals(key)) return 0x66FFF2;
        if ("seraph".equals(key)) return 0xFF98DD;
        if ("glitch".equals(key)) return 0xFFD1EA;
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return 0xD8FFFF;
        if ("black".equals(key) || "pseudo_black".equals(key)) return 0xD0D0D0;
        return 0xFFFFFF;
    }

    private int[] getItemRarityPalette(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return new int[]{0xFFFFFF, 0xE0E0E0, 0xBDBDBD};
        if ("uncommon".equals(key)) return new int[]{0xD8FFD8, 0x78FF78, 0x1BCF54};
        if ("rare".equals(key)) return new int[]{0xF0E5FF, 0xBE96FF, 0x8A58FF};
        if ("etech".equals(key)) return new int[]{0xFFF0FB, 0xFF85DA, 0xFF36AE};
        if ("epic".equals(key)) return new int[]{0xE6FAFF, 0x7ADBFF, 0x35B4FF};
        if ("legendary".equals(key)) return new int[]{0xFFF9D9, 0xFFD766, 0xFFB12B};
        if ("pearlescent".equals(key)) return new int[]{0xF0FFFF, 0x95FFF4, 0x46E4D7};
        if ("seraph".equals(key)) return new int[]{0xFFF5FD, 0xFFB3E6, 0xFF6EC5};
        if ("glitch".equals(key)) return new int[]{0xFFF4FB, 0xFFD4EC, 0xFF8EE3};
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return new int[]{0xF4FFFF, 0xC5F9FF, 0x78EAFF};
        if ("black".equals(key) || "pseudo_black".equals(key)) return new int[]{0xF8F8F8, 0xBEBEBE, 0x6C6C6C};
        return PAL_BTN_TOGGLE_ALT;
    }

    private int getItemCombineCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int value = findItemInfoIntByRegex(dump, "combine_count\\s*[:=]\\s*(-?\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                if (current > value) value = current;
            }
        }
        return value < 0 ? 0 : value;
    }

    private int getItemCombineCapForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int cap = -1;
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int value = Integer.parseInt(dm.group(2));
            if (value > cap) cap = value;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int value = Integer.parseInt(m.group(2));
                if (value > cap) cap = value;
            }
        }
        return cap;
    }

    private int getItemRerollCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = -1;
        int v = findItemInfoIntByRegex(dump, "reroll_count\\s*[:=]\\s*(-?\\d+)");
        if (v > best) best = v;
        v = findItemInfoIntByRegex(dump, "glitch\\.rerolls\\s*[:=]\\s*(-?\\d+)");
        if (v > best) best = v;
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int current = Integer.parseInt(dm.group(1));
            if (current > best) best = current;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                if (current > best) best = current;
            }
        }
        return best < 0 ? 0 : best;
    }

    private int getItemRerollMaxForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int cap = -1;
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int max = Integer.parseInt(dm.group(2));
            if (max > cap) cap = max;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int max = Integer.parseInt(m.group(2));
                if (max > cap) cap = max;
            }
        }
        return cap;
    }

    private int getItemEvolvedTierForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = findItemInfoIntByRegex(dump, "evolved\\s*:\\s*tier\\s*(\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("evolved\\s*:\\s*tier\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                if (current > best) best = current;
            }
        }
        return best < 0 ? 0 : best;
    }

    private String getItemOrbSummaryForInfo(ItemStack stack) {
        List<OrbPreviewEntry> entries = getOrbPreviewEntries(stack);
        if (entries.isEmpty()) {
            int filled = safeFilled(stack);
            return filled > 0 ? "Socketed (" + filled + ")" : "None";
        }
        StringBuilder sb = new StringBuilder();
        int shown = Math.min(entries.size(), 2);
        for (int i = 0; i < shown; i++) {
            OrbPreviewEntry entry = entries.get(i);
            if (i > 0) sb.append(", ");
            sb.append(entry.label);
            if (entry.animated) sb.append(" [A]");
            if (entry.evolved) sb.append(" [E]");
        }
        if (entries.size() > shown) sb.append(" +").append(entries.size() - shown);
        return sb.toString();
    }

    private List<OrbPreviewEntry> getOrbPreviewEntries(ItemStack stack) {
        List<OrbPreviewEntry> out = new ArrayList<OrbPreviewEntry>();
        if (stack == null) return out;

        int filledSockets = safeFilled(stack);
        for (int i = 0; i < filledSockets; i++) {
            ItemStack gem = null;
            String key = "";
            try { gem = HexSocketAPI.getGemAt(stack, i); } catch (Throwable ignored) {}
            try { key = HexSocketAPI.getGemKeyAt(stack, i); } catch (Throwable ignored) {}
            if (gem == null) {
                try { gem = HexSocketAPI.copySocketedGemForReturn(stack, i); } catch (Throwable ignored) {}
            }
            if ((key == null || key.length() == 0) && gem != null && gem.func_77942_o() && gem.func_77978_p() != null) {
                try {
                    NBTTagCompound tg = gem.func_77978_p();
                    if (tg.func_150297_b("HexGemKey", 8)) key = tg.func_74779_i("HexGemKey");
                    else if (tg.func_150297_b("GemKey", 8)) key = tg.func_74779_i("GemKey");
                } catch (Throwable ignored) {}
            }

            String label = null;
            if (gem != null) {
                try { if (gem.func_82837_s()) label = cleanPreviewName(gem.func_82833_r()); } catch (Throwable ignored) {}
            }
            if (label == null || label.trim().length() == 0) label = prettyGemNameForInfo(key);
            String effectLabel = getGemEffectLabelForInfo(gem);
            if (effectLabel.length() > 0) label = label + " (" + effectLabel + ")";
            boolean animated = isAnimatedGemForInfo(gem, key);
            boolean evolved = isEvolvedGemForInfo(gem);
            out.add(new OrbPreviewEntry(gem, label, animated, evolved));
            if (out.size() >= 3) return out;
        }

        if (!out.isEmpty()) return out;

        // No socket data: guess gem names from lore/NBT text lines
        String[] tokens = new String[]{"inferno", "frost", "solar", "nature", "aether", "energized", "fractured", "chaotic", "darkfire", "dark fire", "light", "void", "swirly", "rainbow", "blackflame", "cinder", "soot", "ashen", "ember", "shadowflame", "orb", "gem", "pill"};
        List<String> lines = getItemInfoSearchLines(stack);
        LinkedHashSet<String> found = new LinkedHashSet<String>();
        for (int i = 0; i < lines.size(); i++) {
            String raw = String.valueOf(lines.get(i));
            String clean = cleanPreviewName(raw);
            if (clean.length() == 0) continue;
            String lower = clean.toLowerCase();
            if (lower.indexOf("open sockets") >= 0 || lower.indexOf("filled sockets") >= 0 || lower.indexOf("max sockets") >= 0
                    || lower.indexOf("combine:") >= 0 || lower.indexOf("rerolls:") >= 0 || lower.indexOf("evolved:") >= 0
                    || lower.indexOf("held item") >= 0 || lower.indexOf("stack size") >= 0 || lower.indexOf("type:") >= 0
                    || lower.indexOf("rarity") >= 0 || lower.indexOf("news") >= 0 || lower.indexOf("notice") >= 0
                    || lower.indexOf("activity") >= 0) continue;
            boolean ok = false;
            for (int j = 0; j < tokens.length; j++) {
                if (lower.indexOf(tokens[j]) >= 0) { ok = true; break; }
            }
            if (!ok) continue;
            found.add(prettyGemNameForInfo(clean));
            if (found.size() >= 3) break;
        }
        for (String label : found) out.add(new OrbPreviewEntry(null, label, false, false));
        return out;
    }

}
