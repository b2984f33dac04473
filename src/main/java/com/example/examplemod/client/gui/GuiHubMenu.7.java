package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import org.lwjgl.opengl.GL11;

/*
 * This file holds one section of the GuiHubMenu screen class. It covers the tag pill
 * styling, the news and feed list, the status and preview panels, and the click handling
 * that opens note pages and other hub screens. The members below are declared in other
 * sections and are used here:
 *
 *   private static class HubNoteEntry
 *   private static final HubNoteEntry[] HUB_NOTES
 *   private static class HubFeedEntry
 *   private String getFeedEntryDisplayDate(HubFeedEntry entry)
 *   private HubNoteEntry getHubNoteForEntry(HubFeedEntry entry)
 *   private int getGuiLeft()
 *   private int getGuiTop()
 *   private void openExternalLink(String url)
 *   private List<HubFeedEntry> getHubFeedForTab(int tab)
 *   private int getHubFeedTitleColor(int rowIndex, boolean hovered)
 *   private int getHubFeedDateColor(int rowIndex, boolean hovered)
 *   private int getHubMiniTabAt(int mouseX, int mouseY, int x, int y)
 *   private int getHubFeedRowAt(int mouseX, int mouseY, int x, int y, int w, int h)
 *   private HubFeedEntry getHubFeedEntryAt(int mouseX, int mouseY, int x, int y, int w, int h)
 *   private void drawMiniNewsTab(int x, int y, int w, String text, boolean active)
 *   private String normalizeTagStyleName(String style)
 *   private String styledTagText(String text, String style)
 *   private int[] parseStylePalette(String raw, int[] fallback)
 *   private int rainbowColor(float hue, float sat, float bri)
 *   private String trimToWidth(String s, int maxWidth)
 *   private FontRenderer getHubFastFontRenderer()
 *   private void drawScaledText(String text, int x, int y, int color, float scale, boolean shadow)
 *   private void drawMarqueeScaledText(String text, int x, int y, int maxWidth, int color, float scale, boolean shadow, float tick, boolean cleanMarkup)
 *   private void drawItem(ItemStack stack, int x, int y)
 *   private void drawLabelValue(String label, String value, int x, int y, int labelColor, int valueColor)
 *   private void drawShadowedLine(String text, int x, int y, int color)
 *   private void drawTintedLine(String text, int x, int y, int color)
 *   private void drawFancyText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, boolean shadow)
 *   private int samplePalette(int[] palette, float pos)
 *   private int lerpColor(int a, int b, float t)
 *   private int darken(int color, float factor)
 *   private int brighten(int color, float factor)
 *   private class GuiNewsScreen extends GuiScreen
 *   private class GuiHubNoteDetailScreen extends GuiScreen
 *   private class GuiHexHelpScreen extends GuiScreen
 *   private class GuiServerInfoScreen extends GuiScreen
 *   private class GuiItemInfoScreen extends GuiScreen
 */
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private final EntityPlayer player;
    private final List<String> news = new ArrayList<String>();
    private int hubNewsTab = 0;

    private int[] resolveTagPillFillColors(int baseColor, String style) {
        int top = brighten(baseColor, 1.18F);
        int bottom = darken(baseColor, 0.68F);
        if (style == null || style.trim().length() == 0) return new int[]{top, bottom};
        String raw = style.trim();
        String name = normalizeTagStyleName(raw);
        float t = (float)((System.currentTimeMillis() % 10000L) / 10000.0);

        if ("pulse".equals(name)) {
            float pulse = 0.5F + 0.5F * (float)Math.sin(System.currentTimeMillis() / 220.0D);
            top = brighten(baseColor, 1.04F + pulse * 0.34F);
            bottom = darken(baseColor, 0.84F - pulse * 0.16F);
            return new int[]{top, bottom};
        }

        if ("rbw".equals(name)) {
            top = rainbowColor(t, 0.72F, 1.0F);
            bottom = rainbowColor(t + 0.10F, 0.88F, 0.84F);
            return new int[]{top, bottom};
        }

        if ("glow".equals(name)) {
            int r1 = rainbowColor(t, 0.54F, 1.0F);
            int r2 = rainbowColor(t + 0.08F, 0.74F, 0.88F);
            top = lerpColor(brighten(baseColor, 1.16F), r1, 0.42F);
            bottom = lerpColor(darken(baseColor, 0.70F), r2, 0.52F);
            return new int[]{top, bottom};
        }

        if ("neon".equals(name)) {
            int[] palette = new int[]{0x54F7FF, 0xB66DFF, 0xFF72D2, 0x54F7FF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("fire".equals(name)) {
            int[] palette = new int[]{0xFF2000, 0xFF5A00, 0xFFCC00, 0xFF5A00, 0xFF2000};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("ocean".equals(name)) {
            int[] palette = new int[]{0x0AEFFF, 0x33B5FF, 0x2C6BFF, 0x33B5FF, 0x0AEFFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("royal".equals(name)) {
            int[] palette = new int[]{0x7A5CFF, 0xB16CFF, 0x5F7CFF, 0xB16CFF, 0x7A5CFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("toxic".equals(name)) {
            int[] palette = new int[]{0xD4FF00, 0x5CFF5C, 0x00FFD5, 0x5CFF5C, 0xD4FF00};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("angel".equals(name)) {
            int[] palette = new int[]{0xFFFFFF, 0xFFF6AE, 0xFFD86B, 0xFFF6AE, 0xFFFFFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }

        if ("gradient".equals(name)) {
            int[] palette = parseTagPillStylePalette(raw, new int[]{0x54F7FF, 0xB66DFF, 0xFF72D2, 0x54F7FF}, baseColor);
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        return new int[]{top, bottom};
    }

    private int[] parseTagPillStylePalette(String raw, int[] fallback, int baseColor) {
        int[] palette = parseStylePalette(raw, fallback);
        if (palette == null || palette.length == 0) return fallback;
        if (allowsDarkTagPillGradient(raw)) return palette;

        int fallbackAccent = brighten(baseColor, 1.24F);
        int[] out = new int[palette.length];
        boolean changed = false;
        for (int i = 0; i < palette.length; i++) {
            int color = palette[i] & 0xFFFFFF;
            if (isVeryDarkTagPillColor(color)) {
                out[i] = liftDarkTagPillColor(palette, i, fallbackAccent);
                changed = true;
            } else {
                out[i] = color;
            }
        }
        return changed ? out : palette;
    }

    private boolean allowsDarkTagPillGradient(String raw) {
        if (raw == null) return false;
        String s = raw.toLowerCase();
        s = s.replace('_', '-');
        return s.indexOf("allowblack") >= 0
                || s.indexOf("allow-black") >= 0
                || s.indexOf("keepblack") >= 0
                || s.indexOf("keep-black") >= 0
                || s.indexOf("allowdark") >= 0
                || s.indexOf("allow-dark") >= 0
                || s.indexOf("keepdark") >= 0
                || s.indexOf("keep-dark") >= 0
                || s.indexOf("black:true") >= 0
                || s.indexOf("dark:true") >= 0
                || s.indexOf("black=1") >= 0
                || s.indexOf("dark=1") >= 0;
    }

    private boolean isVeryDarkTagPillColor(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int luma = (r * 299 + g * 587 + b * 114) / 1000;
        return max < 45 || luma < 30;
    }

    private int liftDarkTagPillColor(int[] palette, int index, int fallbackAccent) {
        int near = findNearestNonDarkTagPillColor(palette, index);
        if (near < 0) near = fallbackAccent & 0xFFFFFF;
        return lerpColor(near, 0xFFFFFF, 0.18F);
    }

    private int findNearestNonDarkTagPillColor(int[] palette, int index) {
        if (palette == null || palette.length == 0) return -1;
        for (int offset = 1; offset < palette.length; offset++) {
            int left = index - offset;
            int right = index + offset;
            if (left >= 0) {
                int color = palette[left] & 0xFFFFFF;
                if (!isVeryDarkTagPillColor(color)) return color;
            }
            if (right < palette.length) {
                int color = palette[right] & 0xFFFFFF;
                if (!isVeryDarkTagPillColor(color)) return color;
            }
        }
        return -1;
    }

    private void drawTagPillBackground(int x, int y, int w, int h, int color, String style) {
        int[] fill = resolveTagPillFillColors(color, style);
        int top = fill[0];
        int bottom = fill[1];

        func_73733_a(x, y, x + w, y + h, 0xFF000000 | top, 0xFF000000 | bottom);
        func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
        func_73734_a(x, y, x + 1, y + h, 0x90FFFFFF);
        func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
    }

    private String normalizeHexColorToken(String token) {
        if (token == null) return "";
        String s = token.trim();
        if (s.length() == 0) return "";
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        if (s.startsWith("#")) s = s.substring(1);
        if (s.length() == 8) s = s.substring(2);
        if (s.length() != 6) return "";
        try {
            Integer.parseInt(s, 16);
            return "#" + s.toUpperCase();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private void drawStyledScaledText(String text, String style, int x, int y, int color, float scale, boolean shadow) {
        drawScaledText(styledTagText(text, style), x, y, color, scale, shadow);
    }

    private int drawMiniTagPill(int x, int y, String text, int color, String style, String backgroundStyle) {
        float scale = 0.72F;
        String clean = cleanPreviewName(text);
        FontRenderer fr = getHubFastFontRenderer();
        int rawTextW = fr == null ? 0 : fr.func_78256_a(clean);
        int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
        int w = scaledTextW + 6;
        int h = 8;
        drawTagPillBackground(x, y, w, h, color, backgroundStyle);
        drawStyledScaledText(text, style, x + 3, y + 1, 0xFFFFFF, scale, false);
        return w;
    }

    private int drawMiniTagPill(int x, int y, String text, int color, String style) {
        return drawMiniTagPill(x, y, text, color, style, style);
    }

    private int drawMiniTagPill(int x, int y, String text, int color) {
        return drawMiniTagPill(x, y, text, color, "", "");
    }

    private int getNewsEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int rowH = 9;
        int startY = y + 15;
        int maxLines = Math.min(news.size(), Math.max(1, (h - 18) / rowH));
        if (mouseX < x + 4 || mouseX > x + w - 4) return -1;
        if (mouseY < startY || mouseY > y + h - 4) return -1;
        int idx = (mouseY - startY) / rowH;
        return (idx >= 0 && idx < maxLines) ? idx : -1;
    }

    private void drawNewsTooltip(int mouseX, int mouseY) {
        HubFeedEntry entry = getHubFeedEntryAt(mouseX, mouseY, getGuiLeft() + 10, getGuiTop() + 118, 248, 74);
        HubNoteEntry note = getHubNoteForEntry(entry);
        if (entry == null || note == null) return;

        List<String> lines = new ArrayList<String>();
        lines.add("\u00a7b" + stripMcColors(entry.tagText) + " \u00a7f" + cleanPreviewName(note.title));
        lines.add("\u00a77Click to open the detail page");
        lines.add("\u00a78" + getFeedEntryDisplayDate(entry));
        drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
    }

    private void openNewsEntryScreen(int idx) {
        if (idx < 0 || idx >= HUB_NOTES.length) return;
        openNewsEntryScreen(new HubFeedEntry(1, "NEWS", 0x97D41C, HUB_NOTES[idx].title, "TODAY", idx, HUB_NOTES[idx].actionType));
    }

    private void openNewsEntryScreen(HubFeedEntry entry) {
        if (entry == null) return;
        HubNoteEntry note = getHubNoteForEntry(entry);
        if (note != null) {
            if (this.field_146297_k != null) this.field_146297_k.func_147108_a(new GuiHubNoteDetailScreen(note));
            return;
        }
        performHubNoteAction(entry.actionType);
    }

    private void performHubNoteAction(int actionType) {
        if (this.field_146297_k == null) return;
        switch (actionType) {
            case 1:
                this.field_146297_k.func_147108_a(this);
                break;
            case 2:
                openExternalLink("https://discord.gg/EXAMPLE");
                break;
            case 3:
                this.field_146297_k.func_147108_a(new GuiItemInfoScreen());
                break;
            case 4:
                this.field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 5:
                this.field_146297_k.func_147108_a(new GuiHexHelpScreen());
                break;
            case 6:
                this.field_146297_k.func_147108_a(new GuiServerInfoScreen());
                break;
            default:
                break;
        }
    }

    private ItemStack getNoteActionIcon(int actionType) {
        switch (actionType) {
            case 1: return new ItemStack(Items.field_151032_g);
            case 2: return new ItemStack(Items.field_151121_aF);
            case 3: return new ItemStack(Items.field_151122_aG);
            case 4: return new ItemStack(Items.field_151121_aF);
            case 5: return new ItemStack(Items.field_151111_aL);
            case 6: return new ItemStack(Items.field_151148_bJ);
            default: return new ItemStack(Items.field_151032_g);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (mouseButton != 0) return;
        int newsX = getGuiLeft() + 10;
        int newsY = getGuiTop() + 118;
        int newsW = 248;
        int newsH = 74;
        int tab = getHubMiniTabAt(mouseX, mouseY, newsX, newsY);
        if (tab >= 0) {
            hubNewsTab = tab;
            return;
        }
        HubFeedEntry entry = getHubFeedEntryAt(mouseX, mouseY, newsX, newsY, newsW, newsH);
        if (entry != null) openNewsEntryScreen(entry);
    }

    private void drawPreview(int x, int y, int w, int h, float tick) {
        ItemStack preview = player != null ? player.func_70694_bm() : null;
        int iconX = x + 12;
        int iconY = y + 26;
        int textX = x + 42;
        int textY = y + 20;
        int textW = w - 46;

        if (preview != null) {
            GL11.glPushMatrix();
            GL11.glTranslatef(iconX, iconY, 0.0F);
            GL11.glScalef(1.0F, 1.0F, 1.0F);
            drawItem(preview, 0, 0);
            GL11.glPopMatrix();

            String cleanName = cleanPreviewName(preview.func_82833_r());
            if (cleanName.isEmpty()) cleanName = "Unknown Item";

            drawShadowedLine("Held Item", textX, textY, 0xEAFBFF);

            FontRenderer fastFont = getHubFastFontRenderer();
            List<String> wrappedName = fastFont == null ? new ArrayList<String>() : fastFont.func_78271_c(cleanName, textW);
            if (wrappedName == null || wrappedName.isEmpty()) {
                wrappedName = new ArrayList<String>();
                wrappedName.add(cleanName);
            }
            if (wrappedName.size() > 2) {
                String second = String.valueOf(wrappedName.get(1));
                wrappedName = new ArrayList<String>(wrappedName.subList(0, 2));
                wrappedName.set(1, trimToWidth(second, textW));
            }

            int nameY = textY + 12;
            for (int i = 0; i < wrappedName.size(); i++) {
                drawTintedLine(String.valueOf(wrappedName.get(i)), textX, nameY + i * 10, 0xBEE9FF);
            }

            int metaY = nameY + wrappedName.size() * 10 + 2;
            drawTintedLine("Preview: player hand", textX, metaY, 0x9CC8DA);
        } else {
            drawItem(new ItemStack(Items.field_151159_an), iconX, iconY);
            drawShadowedLine("Preview", textX, textY, 0xEAFBFF);
            drawTintedLine("Hold an item to preview it.", textX, textY + 12, 0xBEE9FF);
            drawTintedLine("No held item detected.", textX, textY + 24, 0x9CC8DA);
        }
    }

    private void drawNews(int x, int y, int w, int h, int mouseX, int mouseY, float tick) {
        int tabX = x + 6;
        int tabY = y + 1;
        drawMiniNewsTab(tabX, tabY, 38, "All", hubNewsTab == 0);
        drawMiniNewsTab(tabX + 40, tabY, 46, "News", hubNewsTab == 1);
        drawMiniNewsTab(tabX + 88, tabY, 64, "Notices", hubNewsTab == 2);
        drawMiniNewsTab(tabX + 154, tabY, 76, "Activities", hubNewsTab == 3);

        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        int hoveredRow = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        int rowX = x + 6;
        int rowY = y + 22;
        int rowW = w - 12;
        int rowH = 10;
        int rows = Math.min(5, visible.size());
        float compactScale = 0.78F;

        for (int i = 0; i < rows; i++) {
            HubFeedEntry entry = visible.get(i);
            boolean hovered = i == hoveredRow;
            int top = rowY + i * rowH;
            int bottom = top + rowH - 1;
            int bgTop = hovered ? 0x3A49DFFF : 0x141C4156;
            int bgBottom = hovered ? 0x1A203B53 : 0x0B203B53;
            func_73733_a(rowX, top, rowX + rowW, bottom, bgTop, bgBottom);
            func_73734_a(rowX, bottom, rowX + rowW, bottom + 1, hovered ? 0x52B9F5FF : 0x2A2D607A);

            int pillX = rowX + 3;
            int pillY = top + 1;
            int pillW = drawMiniTagPill(pillX, pillY, entry.tagText, entry.tagColor, entry.tagStyle, entry.tagBackgroundStyle);
            String displayDate = getFeedEntryDisplayDate(entry);
            int rawDateW = field_146289_q.func_78256_a(displayDate);
            int scaledDateW = Math.round(rawDateW * compactScale);
            int dateX = x + w - 8 - scaledDateW;
            int titleX = pillX + pillW + 7;
            int titleMaxW = Math.max(20, dateX - titleX - 6);

            drawMarqueeScaledText(entry.title, titleX, top + 2, titleMaxW, getHubFeedTitleColor(i, hovered), compactScale, false, tick, false);
            drawScaledText(displayDate, dateX, top + 2, getHubFeedDateColor(i, hovered), compactScale, false);
        }

        if (rows <= 0) {
            this.field_146289_q.func_78276_b("No entries in this tab.", x + 8, y + 25, 0xDDF7FF);
        }
    }

    private void drawStatus(int x, int y, int w, int h, float tick) {
        int lineY = y + 16;
        String playerName = player != null ? player.func_70005_c_() : "-";
        drawLabelValue("Player:", field_146289_q.func_78269_a(playerName, w - 34), x + 6, lineY, 0xFFFFFF, 0x8EEBFF);
        lineY += 10;
        String dim = "-";
        try {
            if (player != null && player.field_70170_p != null && player.field_70170_p.field_73011_w != null) {
                dim = player.field_70170_p.field_73011_w.func_80007_l();
            }
        } catch (Throwable ignored) {}
        drawLabelValue("World:", field_146289_q.func_78269_a(dim, w - 34), x + 6, lineY, 0xE8F9FF, 0xB5E7FF);
        lineY += 10;

        ItemStack held = player != null ? player.func_70694_bm() : null;
        if (held != null) {
            int open = safeOpen(held);
            int filled = safeFilled(held);
            int max = safeMax(held);
            drawLabelValue("Open:", String.valueOf(open), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
            lineY += 10;
            drawLabelValue("Filled:", String.valueOf(filled), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
            lineY += 10;
            drawLabelValue("Max:", max < 0 ? "\u221e" : String.valueOf(max), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
        } else {
            drawFancyText("Held: none", x + 6, lineY, new int[]{0xFFEDED, 0xFFB0B0, 0xFF7F7F}, 0.05F, 0.015F, 0.02F, tick, true);
            lineY += 10;
            drawFancyText("Status: ready", x + 6, lineY, new int[]{0xEDFFED, 0xA3FFA3, 0x59E07F}, 0.05F, 0.025F, 0.03F, tick, true);
        }
    }

    private int safeOpen(ItemStack stack) {
        try { return HexSocketAPI.getSocketsOpen(stack); } catch (Throwable t) { return 0; }
    }

    private int safeFilled(ItemStack stack) {
        try { return HexSocketAPI.getSocketsFilled(stack); } catch (Throwable t) { return 0; }
    }

    private int safeMax(ItemStack stack) {
        try { return HexSocketAPI.getSocketsMax(stack); } catch (Throwable t) { return 0; }
    }

    private String stripMcColors(String s) {
        return s == null ? "" : s.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "");
    }

    private String stripHexTags(String s) {
        return s == null ? "" : s.replaceAll("<[^>]+>", "");
    }

    private String cleanPreviewName(String s) {
        s = stripMcColors(s);
        s = stripHexTags(s);
        s = s.replaceAll("\\s+", " ").trim();
        return s;
    }

    private boolean hasExplicitStyledText(String s) {
        if (s == null || s.length() == 0) return false;
        if (s.matches(".*(?i)[\\u00A7&][0-9A-FK-OR].*")) return true;
        return s.indexOf('<') >= 0 && s.indexOf('>') > s.indexOf('<');
    }

    private int[] getDefaultNewsHeaderPalette(boolean selected, boolean hovered) {
        if (selected) return PAL_NEWS_HEADER_SELECTED;
        if (hovered) return PAL_NEWS_HEADER_HOVER;
        return PAL_NEWS_HEADER;
    }

    private static final int[] PAL_NEWS_HEADER = {0xF6FEFF, 0xBFEFFF, 0x66D8FF};
    private static final int[] PAL_NEWS_HEADER_HOVER = {0xFFFFFF, 0xDDF8FF, 0x88E8FF};
    private static final int[] PAL_NEWS_HEADER_SELECTED = {0xFFFFFF, 0xEEFCFF, 0xBFEFFF};

}
