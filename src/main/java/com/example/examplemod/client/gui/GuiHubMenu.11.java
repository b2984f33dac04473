package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");

    private class GuiNewsScreen extends GuiScreen {
        private static final int BTN_BACK_NEWS = 250;
        private static final int BTN_OPEN_NEWS = 251;
        private static final int BTN_CLOSE_NEWS = 252;
        private static final int BTN_REFRESH_NEWS = 253;
        private static final int BTN_TOGGLE_FEED_NEWS = 254;
        private int scroll = 0;
        private int selectedTab = 0;
        private int hoveredRow = -1;
        private int selectedRow = -1;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            ensureHubMusicPlaying();
            this.field_146292_n.clear();
            int x = getGuiLeft();
            int y = getGuiTop();
            this.field_146292_n.add(new HubButton(BTN_BACK_NEWS, x + 260, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_OPEN_NEWS, x + 260, y + 66, 96, 22, "Open", "Selected entry", new ItemStack(Items.field_151122_aG)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NEWS, x + 260, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
            this.field_146292_n.add(new HubButton(BTN_TOGGLE_FEED_NEWS, x + 260, y + 118, 96, 22, getFeedModeButtonTitle(), getFeedModeButtonSubtitle(), new ItemStack(Items.field_151121_aF)));
            this.field_146292_n.add(new GuiButton(BTN_REFRESH_NEWS, x + 268, y + 170, 80, 14, "Refresh"));
            this.clampScroll();
        }

        private void updateFeedToggleButton() {
            for (int i = 0; i < this.field_146292_n.size(); i++) {
                GuiButton btn = (GuiButton) this.field_146292_n.get(i);
                if (btn != null && btn.field_146127_k == BTN_TOGGLE_FEED_NEWS) {
                    btn.field_146126_j = getFeedModeButtonTitle();
                    if (btn instanceof HubButton) {
                        ((HubButton) btn).subtitle = getFeedModeButtonSubtitle();
                    }
                }
            }
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_NEWS:
                    if (field_146297_k != null) field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_OPEN_NEWS:
                    openSelectedEntry();
                    break;
                case BTN_CLOSE_NEWS:
                    if (field_146297_k != null) field_146297_k.func_147108_a((GuiScreen) null);
                    break;
                case BTN_REFRESH_NEWS:
                    reloadHubFeedNow(true);
                    sendLocalMessage("Hub feed refreshed: " + getHubFeedStatusText() + ".");
                    this.selectedRow = -1;
                    this.scroll = 0;
                    this.clampScroll();
                    break;
                case BTN_TOGGLE_FEED_NEWS:
                    toggleHubFeedMode();
                    button.field_146126_j = getFeedModeButtonTitle();
                    if (button instanceof HubButton) {
                        ((HubButton) button).subtitle = getFeedModeButtonSubtitle();
                    }
                    this.selectedRow = -1;
                    this.scroll = 0;
                    updateFeedToggleButton();
                    this.clampScroll();
                    break;
                default:
                    break;
            }
        }

        private List<HubFeedEntry> getVisibleFeed() {
            List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
            List<HubFeedEntry> source = getActiveHubFeed();
            for (int i = 0; i < source.size(); i++) {
                HubFeedEntry entry = source.get(i);
                if (this.selectedTab == 0 || entry.tab == this.selectedTab) {
                    out.add(entry);
                }
            }
            return out;
        }

        private String getTabName(int tab) {
            switch (tab) {
                case 1:
                    return "News";
                case 2:
                    return "Notices";
                case 3:
                    return "Activities";
                default:
                    return "All";
            }
        }


        private int getVisibleRowCount() {
            return 6;
        }

        private int getMaxScroll() {
            int total = this.getVisibleFeed().size();
            return Math.max(0, total - this.getVisibleRowCount());
        }

        private void clampScroll() {
            if (this.scroll < 0) this.scroll = 0;
            int max = this.getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            this.clampScroll();
        }

        private int[] getNewsTabWidths() {
            return new int[] {54, 57, 68, 64};
        }

        private int getTabAt(int mouseX, int mouseY, int x, int y) {
            int tabY = y + 41;
            int tabH = 18;
            int[] widths = this.getNewsTabWidths();
            int drawX = x + 10;

            for (int i = 0; i < widths.length; i++) {
                int tabW = widths[i];

                if (mouseX >= drawX && mouseX < drawX + tabW
                    && mouseY >= tabY && mouseY < tabY + tabH) {
                    return i;
                }

                // Adjacent tabs share a one-pixel border
                drawX += tabW - 1;
            }

            return -1;
        } 

        private int getFeedRowAt(int mouseX, int mouseY, int x, int y) {
            int listX = x + 10;
            int listY = y + 62;
            int listW = 246;
            int rowH = 15;
            int visible = Math.min(this.getVisibleFeed().size() - this.scroll, this.getVisibleRowCount());
            if (mouseX < listX || mouseX > listX + listW) return -1;
            if (mouseY < listY || mouseY >= listY + visible * rowH) return -1;
            int row = (mouseY - listY) / rowH;
            if (row < 0 || row >= visible) return -1;
            return this.scroll + row;
        }

        private void setSelectedTab(int tab) {
            if (tab < 0 || tab > 3) return;
            this.selectedTab = tab;
            this.scroll = 0;
            this.selectedRow = -1;
            this.hoveredRow = -1;
            this.clampScroll();
        }

        private void openFeedEntry(HubFeedEntry entry) {
            if (entry == null) return;
            GuiHubMenu.this.openNewsEntryScreen(entry);
        }

        private void openSelectedEntry() {
            List<HubFeedEntry> visible = this.getVisibleFeed();
            if (visible.isEmpty()) return;
            if (selectedRow < 0 || selectedRow >= visible.size()) selectedRow = 0;
            this.openFeedEntry(visible.get(selectedRow));
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            // Page Up
            if (keyCode == 201) {
                this.changeScroll(-3);
                return;
            }
            // Page Down
            if (keyCode == 209) {
                this.changeScroll(3);
                return;
            }
            // Arrow Up
            if (keyCode == 200) {
                if (this.selectedRow > 0) this.selectedRow--;
                this.clampScrollToSelected();
                return;
            }
            // Arrow Down
            if (keyCode == 208) {
                List<HubFeedEntry> visible = this.getVisibleFeed();
                if (!visible.isEmpty()) {
                    if (this.selectedRow < 0) this.selectedRow = 0;
                    else if (this.selectedRow < visible.size() - 1) this.selectedRow++;
                    this.clampScrollToSelected();
                }
                return;
            }
            // Enter or numpad Enter
            if (keyCode == 28 || keyCode == 156) {
                this.openSelectedEntry();
                return;
            }
            // R
            if (keyCode == 19) {
                reloadHubFeedNow(true);
                sendLocalMessage("Hub feed refreshed: " + getHubFeedStatusText() + ".");
                this.selectedRow = -1;
                this.scroll = 0;
                this.clampScroll();
                return;
            }
            // T
            if (keyCode == 20) {
                toggleHubFeedMode();
                this.selectedRow = -1;
                this.scroll = 0;
                this.updateFeedToggleButton();
                this.clampScroll();
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {
            }
        }

        private void clampScrollToSelected() {
            if (this.selectedRow < 0) return;
            if (this.selectedRow < this.scroll) this.scroll = this.selectedRow;
            int maxVisible = this.getVisibleRowCount();
            if (this.selectedRow >= this.scroll + maxVisible) this.scroll = this.selectedRow - maxVisible + 1;
            this.clampScroll();
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (mouseButton != 0) return;
            int x = getGuiLeft();
            int y = getGuiTop();
            int tab = this.getTabAt(mouseX, mouseY, x, y);
            if (tab >= 0) {
                this.setSelectedTab(tab);
                return;
            }
            int row = this.getFeedRowAt(mouseX, mouseY, x, y);
            if (row >= 0) {
                this.selectedRow = row;
                List<HubFeedEntry> visible = this.getVisibleFeed();
                if (row < visible.size()) this.openFeedEntry(visible.get(row));
            }
        }

        private void drawTab(int x, int y, int w, int h, String text, boolean active) {
            int top = active ? 0xD8CFEFFF : 0xB42792B8;
            int bottom = active ? 0xD87FD5EF : 0xB4146C95;
            int border = active ? 0xCCFFFFFF : 0x886EE9FF;
            func_73733_a(x, y, x + w, y + h, top, bottom);
            func_73734_a(x, y, x + w, y + 1, border);
            func_73734_a(x, y, x + 1, y + h, border);
            func_73734_a(x + w - 1, y, x + w, y + h, border);
            int textColor = active ? 0xFFFFFF : 0xE3F9FF;
            GuiHubMenu.this.field_146289_q.func_78276_b(text, x + (w - GuiHubMenu.this.field_146289_q.func_78256_a(text)) / 2, y + 5, textColor);
        }

        private int drawTagPill(int x, int y, String text, int color, String style, String backgroundStyle) {
            float scale = 0.78F;
            int rawTextW = GuiHubMenu.this.field_146289_q.func_78256_a(GuiHubMenu.this.cleanPreviewName(text));
            int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
            int w = scaledTextW + 7;
            int h = 9;
            GuiHubMenu.this.drawTagPillBackground(x, y, w, h, color, backgroundStyle);
            GuiHubMenu.this.drawStyledScaledText(text, style, x + 3, y + 1, 0xFFFFFF, scale, false);
            return w;
        }
        private int drawTagPill(int x, int y, String text, int color, String style) {
            return this.drawTagPill(x, y, text, color, style, style);
        }

        private int drawTagPill(int x, int y, String text, int color) {
            return this.drawTagPill(x, y, text, color, "", "");
        }

        private void drawFeedRows(int x, int y, int mouseX, int mouseY) {
            List<HubFeedEntry> visible = this.getVisibleFeed();
            this.hoveredRow = this.getFeedRowAt(mouseX, mouseY, getGuiLeft(), getGuiTop());
            int listX = x + 10;
            int rowY = y + 62;
            int rowW = 246;
            int rowH = 15;
            int visibleRows = Math.min(visible.size() - this.scroll, this.getVisibleRowCount());
            for (int i = 0; i < visibleRows; i++) {
                int feedIndex = this.scroll + i;
                HubFeedEntry entry = visible.get(feedIndex);
                int top = rowY + i * rowH;
                boolean hovered = feedIndex == this.hoveredRow;
                boolean selected = feedIndex == this.selectedRow;

                if (selected) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x3CE1F8FF, 0x162E4E62);
                } else if (hovered) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x2AB8EEFF, 0x121E4158);
                }

                func_73734_a(listX, top + rowH - 1, listX + rowW, top + rowH, 0x2F7ACAE2);
                int pillW = this.drawTagPill(listX + 4, top + 3, entry.tagText, entry.tagColor, entry.tagStyle, entry.tagBackgroundStyle);
                int titleX = listX + 4 + pillW + 7;
                float compactScale = 0.82F;
                String displayDate = GuiHubMenu.this.getFeedEntryDisplayDate(entry);
                int rawDateW = GuiHubMenu.this.field_146289_q.func_78256_a(displayDate);
                int scaledDateW = Math.round(rawDateW * compactScale);
                int maxTitleW = rowW - 46 - scaledDateW - 8;
                int titleColor = selected ? 0xFFFFFF : (hovered ? 0xEAFBFF : 0xD7F5FF);
                int dateColor = selected ? 0x8FF7FF : (hovered ? 0x7CEEFF : 0x47D9E8);
                float titleTick = GuiHubMenu.this.getAnimTicks(0.0F);
                if (GuiHubMenu.this.hasExplicitStyledText(entry.title)) {
                    GuiHubMenu.this.drawMarqueeScaledText(entry.title, titleX, top + 4, maxTitleW, titleColor, compactScale, false, titleTick, false);
                } else {
                    GuiHubMenu.this.drawDefaultNewsHeaderMarquee(entry.title, titleX, top + 4, maxTitleW, selected, hovered, compactScale, titleTick);
                }
                GuiHubMenu.this.drawScaledText(displayDate, listX + rowW - scaledDateW - 4, top + 4, dateColor, compactScale, false);
            }
        }

        private void drawSelectionSummary(int x, int y) {
            int infoX = x + 266;
            int infoY = y + 142;
            float infoScale = 0.78F;
            int infoWidth = 80;
            String srcLine = "Src: " + GuiHubMenu.this.getHubFeedSourceShortName();
            String updLine = "Upd: " + GuiHubMenu.this.getHubFeedCompactUpdatedLabel();
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(srcLine, infoWidth, infoScale), infoX, infoY, 0xE7FCFF, infoScale, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(updLine, infoWidth, infoScale), infoX, infoY + 12, 0xD8F1FF, infoScale, false);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            tickHubMusicPlayback();
            this.func_146276_q_();
            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(TEX_BG, x, y, 368, 198, 1024, 512);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156, 32);
            GuiHubMenu.this.drawCenteredBannerTitle("NEWS", bannerX, bannerY, bannerW, bannerH, tick);

            List<HubFeedEntry> visible = this.getVisibleFeed();
            HubFeedEntry selected = null;
            if (!visible.isEmpty()) {
                int idx = this.selectedRow;
                if (idx < 0 || idx >= visible.size()) idx = 0;
                selected = visible.get(idx);
            }
            GuiHubMenu.this.drawScaledText("DATE", x + 262, y + 34, 0x8FF7FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.getCurrentHubDate(), x + 294, y + 34, 0xD7F8FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText("SRC", x + 262, y + 44, 0x8FF7FF, 0.72F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(GuiHubMenu.this.getHubFeedSourceName(), 42, 0.72F), x + 285, y + 44, 0xD7F8FF, 0.72F, false);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 246, 132, "News Feed", 1, tick);
            GuiHubMenu.this.drawPanel(x + 260, y + 118, 96, 74, "Feed Info", 2, tick);

            int leftPanelX = x + 10;
            int leftPanelY = y + 40;
            int leftPanelW = 246;
            func_73733_a(leftPanelX + 1, leftPanelY + 1, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xF034A8D4, 0xE0186C96);
            func_73734_a(leftPanelX + 1, leftPanelY + 18, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xAA52DFFF);
            func_73734_a(leftPanelX + 1, leftPanelY + 19, leftPanelX + leftPanelW - 1, leftPanelY + 21, 0xCC1F7EA9);

            func_73733_a(x + 16, y + 58, x + 250, y + 166, 0x8A294B61, 0x8A1D3443);
            func_73733_a(x + 266, y + 132, x + 350, y + 185, 0x8A294B61, 0x8A1D3443);

            int tabX = x + 10;
            int tabY = y + 41;
            int[] tabWidths = this.getNewsTabWidths();
            int drawTabX = tabX;

            this.drawTab(drawTabX, tabY, tabWidths[0], 18, "All", this.selectedTab == 0);
            drawTabX += tabWidths[0] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[1], 18, "News", this.selectedTab == 1);
            drawTabX += tabWidths[1] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[2], 18, "Notices", this.selectedTab == 2);
            drawTabX += tabWidths[2] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[3], 18, "Activities", this.selectedTab == 3);

            this.drawFeedRows(x, y, mouseX, mouseY);
            this.drawSelectionSummary(x, y);

            visible = this.getVisibleFeed();
            int total = visible.size();
            int shownFrom = total <= 0 ? 0 : this.scroll + 1;
            int shownTo = total <= 0 ? 0 : Math.min(total, this.scroll + this.getVisibleRowCount());
            GuiHubMenu.this.drawScaledText("Showing " + shownFrom + "-" + shownTo + " / " + total, x + 18, y + 157, 0xFFF1A6, 0.74F, false);
            GuiHubMenu.this.drawScaledText("Click a row to open it. Press R refresh, T toggle feed.", x + 18, y + 166, 0xA9E8FF, 0.68F, false);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

}
