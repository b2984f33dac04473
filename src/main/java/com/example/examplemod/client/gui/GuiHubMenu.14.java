package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");
    private class HubButton extends GuiButton {
        private String subtitle;
        private final ItemStack icon;

        private HubButton(int id, int x, int y, int w, int h, String title, String subtitle, ItemStack icon) {
            super(id, x, y, w, h, title);
            this.subtitle = subtitle;
            this.icon = icon;
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) {
                return;
            }

            // Hover Detection
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;

            // Background Texture
            drawTex(TEX_BUTTON, this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, 256, 64);

            // Hover Highlight
            if (this.field_146123_n) {
                func_73733_a(this.field_146128_h + 1, this.field_146129_i + 1, this.field_146128_h + this.field_146120_f - 1, this.field_146129_i + this.field_146121_g - 1, 0x20FFFFFF, 0x1400D7FF);
            }

            // Render Discord icon for button ID 0
            if (this.field_146127_k == 0) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawTex(TEX_DISCORD_ICON, iconX, iconY, 16, 16, 16, 16); // 임베드된 아이콘 텍스처 직접 렌더링
            }
            // Render animated portal icon for button ID 4
            else if (this.field_146127_k == 4) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                float animTicks = getAnimTicks(0f);
                drawAnimatedPortalIcon(iconX, iconY, 16, animTicks);
            }
            // 아이템 아이콘
            else if (this.icon != null) {
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawItem(this.icon, this.field_146128_h + 4, iconY);
            }

            float animTicks = getAnimTicks(0f);

            // Buttons 7 and 8 get a single centered label without subtitle
            if (this.field_146127_k == 7 || this.field_146127_k == 8) {
                String label = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 8);
                int labelX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(label)) / 2;
                int labelY = this.field_146129_i + (this.field_146121_g - 8) / 2;
                drawFancyText(label, labelX, labelY, getButtonPalette(this.field_146127_k), field_146123_n ? 0.12f : 0.06f, field_146123_n ? 0.05f : 0.02f, field_146123_n ? 0.07f : 0.03f, animTicks, true);
                return;
            }
            int textX = this.field_146128_h + 23;
            String displayName = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 27);
            String displaySub = mc.field_71466_p.func_78269_a(this.subtitle, this.field_146120_f - 27);

            drawFancyText(displayName, textX, this.field_146129_i + 4, getButtonPalette(this.field_146127_k), field_146123_n ? 0.12f : 0.06f, field_146123_n ? 0.05f : 0.02f, field_146123_n ? 0.07f : 0.03f, animTicks, true);

            int subColor = this.field_146123_n ? 0x5E8598 : 0x496B7C;

            mc.field_71466_p.func_78276_b(displaySub, textX, this.field_146129_i + 14, subColor);
        }
    }
}
