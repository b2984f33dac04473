package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.Sys;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");

    // Pink palette for the compact feed meta line in the top right.
    private static final int[] PAL_FEED_META = {0xFF9AF6, 0xFF5CD8, 0xFF79E8, 0xFF3FBE, 0xFF87F0};

    // Selected hub feed tab; 0 shows all entries.
    private int hubNewsTab = 0;

    private void openExternalLink(String url) {
        if (url == null || url.trim().isEmpty()) {
            sendLocalMessage("Discord URL is empty.");
            return;
        }

        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI(url));
                    sendLocalMessage("Opening Discord invite...");
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Sys.openURL(url);
            sendLocalMessage("Trying to open Discord invite...");
            return;
        } catch (Throwable ignored) {
        }

        copyToClipboard(url);
        sendLocalMessage("Couldn't open browser. Link copied to clipboard.");
    }

    private void copyToClipboard(String text) {
        try {
            GuiScreen.func_146275_d(text);
        } catch (Throwable ignored) {
        }
    }

    private void sendLocalMessage(String text) {
        try {
            if (field_146297_k != null && field_146297_k.field_71439_g != null) {
                field_146297_k.field_71439_g.func_145747_a(new ChatComponentText("§b[HEX HUB] §f" + text));
            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        tickHubMusicPlayback();
        func_146276_q_();

        int x = getGuiLeft();
        int y = getGuiTop();
        float tick = getAnimTicks(partialTicks);

        // Background art plus the animated overlay.
        drawTex(TEX_BG, x, y, 368, 198, 1024F, 512F);
        drawAmbientOverlay(x, y, tick);

        int bannerX = x + 3;
        int bannerY = y + 2;
        int bannerW = 156;
        int bannerH = 32;
        drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156F, 32F);
        drawCenteredBannerTitle("HEX HUB", bannerX, bannerY, bannerW, bannerH, tick);
        String hubMeta = getHubFeedCompactMetaLine();
        drawCenteredFancyScaledText(hubMeta, x + 310, y + 4, PAL_FEED_META, 0.012F, 0.08F, 0.06F, tick, 0.90F, true);

        // Panel layout.
        int previewX = x + 110;
        int previewY = y + 40;
        int previewW = 148;
        int previewH = 74;

        int lowerY = y + 118;
        int lowerH = 74;
        int newsX = x + 10;
        int newsW = 248;
        int statusX = x + 262;
        int statusW = 96;

        drawPanel(previewX, previewY, previewW, previewH, "Preview Window", 0, tick);
        drawPanel(newsX, lowerY, newsW, lowerH, "", 1, tick);
        drawPanel(statusX, lowerY, statusW, lowerH, "Status", 2, tick);

        drawPreview(previewX, previewY, previewW, previewH, tick);
        drawNyanCatArea(x + 10, y + 90, 96, 24, tick);
        drawNews(newsX, lowerY, newsW, lowerH, mouseX, mouseY, tick);
        drawStatus(statusX, lowerY, statusW, lowerH, tick);

        // Buttons draw after the panels so they sit on top.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        drawButtonTooltips(mouseX, mouseY);
        drawNewsTooltip(mouseX, mouseY);
    }

    private void drawButtonTooltips(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            GuiButton btn = (GuiButton) this.field_146292_n.get(i);
            if (btn == null || !btn.field_146125_m || !isMouseOverButton(btn, mouseX, mouseY)) {
                continue;
            }

            java.util.List<String> lines = new java.util.ArrayList<String>();
            if (btn.field_146127_k == 0) {
                lines.add("§dDragon Block C Raging Craft 2");
                lines.add("§7Open the invite in your browser");
                lines.add("§8https://discord.gg/exampleinvite");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 6) {
                lines.add("§bNews / Notes");
                lines.add("§7Open the full notes screen");
                lines.add("§8Wrapped lines + scrolling + refresh");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 7) {
                lines.add("§bHub Music");
                lines.add("§7Click to switch between the two hub tracks.");
                lines.add("§8Current: " + getHubMusicButtonSubtitle());
                lines.add("§8Music stops when the hub closes.");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 8) {
                lines.add("§bHexHub Feed Mode");
                lines.add("§7Current: " + getHubFeedModeDisplayName());
                lines.add("§8Normal uses official remote + config/hexcolorcodes/hub_feed.json");
                lines.add("§8Client uses " + getClientHubFeedDisplayPath());
                lines.add("§8Server requests config/hexcolortext/hub_server_feed.json");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 4) {
                lines.add("§5Server Info");
                lines.add("§7Open the getting started guide");
                lines.add("§8Tutorial / systems / commands");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
        }
    }

    private boolean isMouseOverButton(GuiButton button, int mouseX, int mouseY) {
        return mouseX >= button.field_146128_h
                && mouseY >= button.field_146129_i
                && mouseX < button.field_146128_h + button.field_146120_f
                && mouseY < button.field_146129_i + button.field_146121_g;
    }

    private List<HubFeedEntry> getHubFeedForTab(int tab) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        for (HubFeedEntry entry : getActiveHubFeed()) {
            if (tab == 0 || entry.tab == tab) {
                out.add(entry);
            }
        }
        return out;
    }

    private int getHubFeedTitleColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xFFFFFF;
        if (rowIndex == 0) return 0x8FFAFF;
        if (rowIndex == 1) return 0x7CEEFF;
        if (rowIndex == 2) return 0xF0FBFF;
        return 0xF4FCFF;
    }

    private int getHubFeedDateColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xF3FBFF;
        if (rowIndex == 0) return 0x63F6FF;
        if (rowIndex == 1) return 0x48E4F2;
        if (rowIndex == 2) return 0x31D9CD;
        return 0x2B7FA7;
    }

    private int getHubMiniTabAt(int mouseX, int mouseY, int x, int y) {
        int tabX = x + 6;
        int tabY = y + 1;
        int tabH = 14;
        if (mouseY < tabY || mouseY >= tabY + tabH) return -1;
        if (mouseX >= tabX && mouseX < tabX + 38) return 0;
        if (mouseX >= tabX + 40 && mouseX < tabX + 86) return 1;
        if (mouseX >= tabX + 88 && mouseX < tabX + 152) return 2;
        if (mouseX >= tabX + 154 && mouseX < tabX + 230) return 3;
        return -1;
    }

    private int getHubFeedRowAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        int rowX = x + 6;
        int rowY = y + 22;
        int rowW = w - 12;
        int rowH = 10;
        int rows = Math.min(5, visible.size());
        if (mouseX < rowX || mouseX >= rowX + rowW || mouseY < rowY || mouseY >= rowY + rows * rowH) {
            return -1;
        }
        int idx = (mouseY - rowY) / rowH;
        if (idx < 0 || idx >= rows) return -1;
        return idx;
    }

    private HubFeedEntry getHubFeedEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int row = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        if (row < 0) return null;
        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        if (row >= visible.size()) return null;
        return visible.get(row);
    }

    private void drawMiniNewsTab(int x, int y, int w, String text, boolean active) {
        int h = 14;
        int top = active ? 0xF0DFF7FF : 0xF02C89AE;
        int bottom = active ? 0xF0A7E5FF : 0xF0196284;
        int border = active ? 0xF6FFFFFF : 0xCC9CEBFF;
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, border);
        func_73734_a(x, y, x + 1, y + h, border);
        func_73734_a(x + w - 1, y, x + w, y + h, active ? 0xD8FFFFFF : 0x88000000);
        func_73734_a(x, y + h - 1, x + w, y + h, active ? 0xA0F4FCFF : 0x66418CB1);
        int textColor = active ? 0xFFFFFF : 0xF0FBFF;

        // Shrink the label when it does not fit the tab.
        float scale = 1.0F;
        if (this.field_146289_q.func_78256_a(text) > w - 6) {
            scale = 0.82F;
        }
        if (this.field_146289_q.func_78256_a(text) > w - 3) {
            scale = 0.76F;
        }
        int scaledWidth = Math.round(this.field_146289_q.func_78256_a(text) * scale);
        int textX = x + Math.max(2, (w - scaledWidth) / 2);
        int textY = y + (scale < 1.0F ? 4 : 3);
        drawScaledText(text, textX, textY, textColor, scale, false);
    }

    // ===== Tag-style helpers that build rich-text markup =====

    private String normalizeTagStyleName(String style) {
        if (style == null) return "";
        String s = style.trim();
        if (s.length() == 0) return "";
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(0, colon);
        s = s.toLowerCase();
        s = s.replace('-', '_');
        if ("rainbow".equals(s) || "rb".equals(s) || "rbw".equals(s)) return "rbw";
        if ("pulse".equals(s) || "pulsing".equals(s)) return "pulse";
        if ("grad".equals(s) || "gradient".equals(s)) return "gradient";
        if ("glow".equals(s) || "rainbow_glow".equals(s) || "rbw_glow".equals(s)) return "glow";
        if ("neon".equals(s) || "neon_grad".equals(s) || "neon_gradient".equals(s) || "hyper".equals(s) || "hypertext".equals(s) || "hyper_text".equals(s)) return "neon";
        if ("fire".equals(s) || "fire_grad".equals(s) || "fire_gradient".equals(s)) return "fire";
        if ("ocean".equals(s) || "ocean_grad".equals(s) || "ocean_gradient".equals(s)) return "ocean";
        if ("royal".equals(s) || "royal_grad".equals(s) || "royal_gradient".equals(s)) return "royal";
        if ("toxic".equals(s) || "toxic_grad".equals(s) || "toxic_gradient".equals(s)) return "toxic";
        if ("angel".equals(s) || "angel_grad".equals(s) || "angel_gradient".equals(s)) return "angel";
        if ("wave".equals(s) || "zoom".equals(s) || "shake".equals(s) || "scroll".equals(s)
                || "jitter".equals(s) || "wobble".equals(s) || "shootingstar".equals(s)
                || "loop".equals(s) || "sparkle".equals(s) || "flicker".equals(s)
                || "glitch".equals(s) || "outline".equals(s) || "shadow".equals(s)
                || "rain".equals(s) || "snow".equals(s) || "rabbit".equals(s)
                || "easter".equals(s) || "eclipse".equals(s) || "constellation".equals(s)
                || "inkbleed".equals(s) || "shatter".equals(s) || "mirage".equals(s)
                || "heartbeat".equals(s) || "chromasplit".equals(s) || "afterimage".equals(s)
                || "scanline".equals(s) || "hologram".equals(s) || "posterize".equals(s)
                || "banded".equals(s) || "runereveal".equals(s) || "rune".equals(s)) return s;
        return "";
    }

    private String styledTagText(String text, String style) {
        if (text == null) return "";
        if (hasExplicitStyledText(text)) return text;
        if (style == null) return text;

        String raw = style.trim();
        if (raw.length() == 0) return text;

        if (raw.indexOf("{text}") >= 0) return raw.replace("{text}", text);
        if (raw.indexOf("{tag}") >= 0) return raw.replace("{tag}", text);

        if (raw.indexOf('<') >= 0 && raw.indexOf('>') > raw.indexOf('<')) {
            String wrapped = wrapWithExplicitOpenTag(text, raw);
            return wrapped.length() > 0 ? wrapped : text;
        }

        String name = normalizeTagStyleName(raw);
        if ("rbw".equals(name)) {
            return "<rbw speed=0.85 sat=1.00 val=1.00 cycles=1.0>" + text + "</rbw>";
        }
        if ("pulse".equals(name)) {
            return "<pulse amp=0.28 speed=0.62>" + text + "</pulse>";
        }
        if ("glow".equals(name)) {
            return "<glow glow=rbw glowSpeed=0.55 glowCycles=1.0>" + text + "</glow>";
        }
        if ("neon".equals(name)) {
            return "<pulse amp=0.24 speed=0.58><grad #54F7FF #B66DFF #FF72D2 #54F7FF scroll=0.22>" + text + "</grad></pulse>";
        }
        if ("fire".equals(name)) {
            return "<grad #FF2000 #FF5A00 #FFCC00 #FF5A00 #FF2000 scroll=0.26>" + text + "</grad>";
        }
        if ("ocean".equals(name)) {
            return "<grad #0AEFFF #33B5FF #2C6BFF #33B5FF #0AEFFF scroll=0.22>" + text + "</grad>";
        }
        if ("royal".equals(name)) {
            return "<grad #7A5CFF #B16CFF #5F7CFF #B16CFF #7A5CFF scroll=0.20>" + text + "</grad>";
        }
        if ("toxic".equals(name)) {
            return "<grad #D4FF00 #5CFF5C #00FFD5 #5CFF5C #D4FF00 scroll=0.23>" + text + "</grad>";
        }
        if ("angel".equals(name)) {
            return "<grad #FFFFFF #FFF6AE #FFD86B #FFF6AE #FFFFFF scroll=0.16>" + text + "</grad>";
        }
        if ("gradient".equals(name)) {
            String colors = gradientStyleColors(raw);
            if (colors.length() == 0) colors = "#54F7FF #B66DFF #FF72D2 #54F7FF";
            return "<grad " + colors + " scroll=0.20>" + text + "</grad>";
        }
        if (isRendererWrapperStyleName(name)) {
            return "<" + name + ">" + text + "</" + name + ">";
        }
        return text;
    }

    private boolean isRendererWrapperStyleName(String name) {
        if (name == null) return false;
        return "wave".equals(name) || "zoom".equals(name) || "shake".equals(name)
                || "scroll".equals(name) || "jitter".equals(name) || "wobble".equals(name)
                || "shootingstar".equals(name) || "loop".equals(name) || "sparkle".equals(name)
                || "flicker".equals(name) || "glitch".equals(name) || "outline".equals(name)
                || "shadow".equals(name) || "rain".equals(name) || "snow".equals(name)
                || "rabbit".equals(name) || "easter".equals(name) || "eclipse".equals(name)
                || "constellation".equals(name) || "inkbleed".equals(name) || "shatter".equals(name)
                || "mirage".equals(name) || "heartbeat".equals(name) || "chromasplit".equals(name)
                || "afterimage".equals(name) || "scanline".equals(name) || "hologram".equals(name)
                || "posterize".equals(name) || "banded".equals(name) || "runereveal".equals(name)
                || "rune".equals(name);
    }

    private String wrapWithExplicitOpenTag(String text, String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        int open = s.indexOf('<');
        int close = s.indexOf('>', open + 1);
        if (open < 0 || close <= open + 1) return "";
        String tagName = s.substring(open + 1, close).trim();
        if (tagName.startsWith("/")) return "";
        int space = tagName.indexOf(' ');
        if (space >= 0) tagName = tagName.substring(0, space);
        if (tagName.length() == 0) return "";
        return s + text + "</" + tagName + ">";
    }

    private String gradientStyleColors(String raw) {
        if (raw == null) return "";
        int colon = raw.indexOf(':');
        if (colon < 0 || colon + 1 >= raw.length()) return "";
        String rest = raw.substring(colon + 1);
        rest = rest.replace(',', ' ');
        rest = rest.replace(':', ' ');
        String[] parts = rest.split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String color = normalizeHexColorToken(parts[i]);
            if (color.length() > 0) {
                if (out.length() > 0) out.append(' ');
                out.append(color);
            }
        }
        return out.toString();
    }

    private int[] parseStylePalette(String raw, int[] fallback) {
        String colors = gradientStyleColors(raw);
        if (colors.length() <= 0) return fallback;
        String[] parts = colors.split("\\s+");
        java.util.List<Integer> parsed = new java.util.ArrayList<Integer>();
        for (int i = 0; i < parts.length; i++) {
            String hex = normalizeHexColorToken(parts[i]);
            if (hex.length() == 7) {
                try { parsed.add(Integer.valueOf(Integer.parseInt(hex.substring(1), 16))); }
                catch (Throwable ignored) {}
            }
        }
        if (parsed.isEmpty()) return fallback;
        int[] out = new int[parsed.size()];
        for (int i = 0; i < parsed.size(); i++) out[i] = parsed.get(i).intValue();
        return out;
    }

    private int rainbowColor(float hue, float sat, float bri) {
        while (hue < 0.0F) hue += 1.0F;
        while (hue > 1.0F) hue -= 1.0F;
        if (sat < 0.0F) sat = 0.0F;
        if (sat > 1.0F) sat = 1.0F;
        if (bri < 0.0F) bri = 0.0F;
        if (bri > 1.0F) bri = 1.0F;
        return Color.HSBtoRGB(hue, sat, bri) & 0xFFFFFF;
    }

}
