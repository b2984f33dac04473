package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");
    private class GuiHubNoteDetailScreen extends GuiScreen {
        private static final int BTN_BACK_NOTE = 150;
        private static final int BTN_ACTION_NOTE = 151;
        private static final int BTN_CLOSE_NOTE = 152;

        private final HubNoteEntry noteEntry;
        private int detailScroll;

        private GuiHubNoteDetailScreen(int noteIndex) {
            this(HUB_NOTES[Math.max(0, Math.min(noteIndex, HUB_NOTES.length - 1))]);
        }

        private GuiHubNoteDetailScreen(HubNoteEntry noteEntry) {
            this.noteEntry = noteEntry != null ? noteEntry : HUB_NOTES[0];
        }

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            GuiHubMenu.ensureHubMusicPlaying();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();
            HubNoteEntry entry = this.noteEntry;

            this.field_146292_n.add(new HubButton(BTN_BACK_NOTE, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_ACTION_NOTE, x + 262, y + 66, 96, 22,
                    entry.actionTitle, entry.actionSubtitle, getNoteActionIcon(entry.actionType)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NOTE, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_NOTE:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_ACTION_NOTE:
                    performHubNoteAction(this.noteEntry.actionType);
                    break;
                case BTN_CLOSE_NOTE:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private List<String> buildDetailWrappedLines(int width) {
            List<String> raw = new ArrayList<>();
            for (int i = 0; i < noteEntry.details.length; i++) {
                raw.add("\u00A7f" + noteEntry.details[i]);
            }

            List<String> wrapped = new ArrayList<>();
            for (int i = 0; i < raw.size(); i++) {
                String line = raw.get(i);
                List parts = GuiHubMenu.this.field_146289_q.func_78271_c(line, 214);
                if (parts == null || parts.isEmpty()) wrapped.add("");
                else {
                    for (int j = 0; j < parts.size(); j++) wrapped.add(String.valueOf(parts.get(j)));
                }
                // blank line between detail paragraphs
                if (i < raw.size() - 1) wrapped.add("");
            }
            return wrapped;
        }

        private int getVisibleDetailLineCount() {
            return 10;
        }

        private int getMaxDetailScroll() {
            List<String> lines = buildDetailWrappedLines(214);
            return Math.max(0, lines.size() - getVisibleDetailLineCount());
        }

        private void changeDetailScroll(int delta) {
            this.detailScroll += delta;
            if (this.detailScroll < 0) this.detailScroll = 0;
            int max = getMaxDetailScroll();
            if (this.detailScroll > max) this.detailScroll = max;
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeDetailScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeDetailScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                changeDetailScroll(-1);
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                changeDetailScroll(1);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeDetailScroll(-1);
            else if (wheel < 0) changeDetailScroll(1);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            GuiHubMenu.tickHubMusicPlayback();
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);
            HubNoteEntry entry = this.noteEntry;

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle(entry.bannerTitle, bannerX, bannerY, bannerW, bannerH, tick);

            drawPanel(x + 10, y + 40, 236, 132, "", 0, tick);
            drawPanel(x + 254, y + 118, 92, 54, entry.actionTitle, 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 156, 0x8A294B61, 0x8A1D3443);

            drawHeaderSubtitleMarquee(cleanPreviewName(entry.title), x + 18, y + 44, 220, 0x00EAFBFF, tick);

            List<String> wrappedBody = buildDetailWrappedLines(214);
            int lineY = y + 60;
            int maxLines = Math.min(getVisibleDetailLineCount(), Math.max(0, wrappedBody.size() - this.detailScroll));
            for (int i = 0; i < maxLines; i++) {
                String bodyLine = wrappedBody.get(this.detailScroll + i);
                GuiHubMenu.this.field_146289_q.func_78276_b(bodyLine, x + 20, lineY + i * 10, 0x00F6FCFF);
            }

            drawWrappedLines(Arrays.asList(
                    "\u00A77" + entry.actionSubtitle,
                    "\u00A7fBack returns to the hub.",
                    "\u00A78PgUp / PgDn scroll"
            ), x + 264, y + 128, 74, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }

    private class GuiHexHelpScreen extends GuiScreen {
        private static final int BTN_BACK = 200;
        private static final int BTN_DISCORD_HELP = 201;
        private static final int BTN_CLOSE_HELP = 202;

        private int scroll;
        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));

            this.field_146292_n.add(new HubButton(BTN_DISCORD_HELP, x + 262, y + 66, 96, 22,
                    "Discord", "Open invite", null));

            this.field_146292_n.add(new HubButton(BTN_CLOSE_HELP, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_DISCORD_HELP:
                    openExternalLink("https://discord.gg/example");
                    break;
                case BTN_CLOSE_HELP:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        private int getMaxScroll() {
            List<String> lines = buildHexHelpWrappedLines(220);
            return Math.max(0, lines.size() - getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) this.scroll = 0;
            int max = getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }
        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle("HEX HELP", bannerX, bannerY, bannerW, bannerH, tick);

            drawPanel(x + 10, y + 40, 240, 132, "What /hexhelp Does", 0, tick);
            drawPanel(x + 250, y + 118, 98, 54, "Use Case", 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 244, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 256, y + 134, x + 342, y + 156, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = buildHexHelpWrappedLines(220);
            int visible = getVisibleLineCount();
            int drawY = y + 60;
            for (int i = scroll; i < wrapped.size() && i < scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            drawWrappedLines(Arrays.asList(
                    "\u00A7eMouse wheel",
                    "\u00A7ePG UP / DN",
                    "\u00A77Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
            ), x + 260, y + 128, 78, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }

    private class GuiServerInfoScreen extends GuiScreen {
        private static final int BTN_BACK_INFO = 300;
        private static final int BTN_DISCORD_INFO = 301;
        private static final int BTN_CLOSE_INFO = 302;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            GuiHubMenu.ensureHubMusicPlaying();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_INFO, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_INFO, x + 262, y + 66, 96, 22,
                    "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_INFO, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_INFO:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_DISCORD_INFO:
                    openExternalLink("https://discord.gg/example");
                    break;
                case BTN_CLOSE_INFO:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        private int getMaxScroll() {
            List<String> lines = buildServerInfoWrappedLines(214);
            return Math.max(0, lines.size() - getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) this.scroll = 0;
            int max = getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            GuiHubMenu.tickHubMusicPlayback();
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle("SERVER INFO", bannerX, bannerY, bannerW, bannerH, tick);
            drawShadowedLine("Dragon Block Raging Craft starter guide", x + 118, y + 10, 0x00F4FBFF);

            drawPanel(x + 10, y + 40, 236, 132, "Welcome / Getting Started", 0, tick);
            drawPanel(x + 254, y + 118, 92, 54, "Scroll", 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 166, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = buildServerInfoWrappedLines(214);
            int visible = getVisibleLineCount();
            int drawY = y + 60;
            for (int i = scroll; i < wrapped.size() && i < scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            drawAnimatedPortalIcon(x + 266, y + 136, 16, tick);
            drawWrappedLines(Arrays.asList(
                    "\u00A7ePage Up / Down",
                    "\u00A7fMouse wheel works too",
                    "\u00A77Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
            ), x + 284, y + 132, 54, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }
}
