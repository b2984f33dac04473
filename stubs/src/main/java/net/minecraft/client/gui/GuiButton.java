// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

// No widget texture: the button is drawn as a bordered plain box whose shade follows the hover state.
public class GuiButton extends Gui {
    public int field_146120_f;
    public int field_146121_g;
    public int field_146128_h;
    public int field_146129_i;
    public String field_146126_j;
    public int field_146127_k;
    public boolean field_146124_l;
    public boolean field_146125_m;
    protected boolean field_146123_n;

    public GuiButton(int id, int x, int y, String text) { this(id, x, y, 200, 20, text); }

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        field_146124_l = true;
        field_146125_m = true;
        field_146127_k = id;
        field_146128_h = x;
        field_146129_i = y;
        field_146120_f = width;
        field_146121_g = height;
        field_146126_j = text;
    }

    public int func_146114_a(boolean hovered) {
        if (!field_146124_l) return 0;
        return hovered ? 2 : 1;
    }

    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        FontRenderer font = mc.field_71466_p;
        field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        int state = func_146114_a(field_146123_n);
        int fill = state == 0 ? 0xFF2C2C2C : state == 2 ? 0xFF7E88BF : 0xFF6F6F6F;
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, 0xFF000000);
        func_73734_a(field_146128_h + 1, field_146129_i + 1, field_146128_h + field_146120_f - 1, field_146129_i + field_146121_g - 1, fill);
        func_146119_b(mc, mouseX, mouseY);
        int color = 14737632;
        if (!field_146124_l) color = 10526880;
        else if (field_146123_n) color = 16777120;
        func_73732_a(font, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (field_146121_g - 8) / 2, color);
    }

    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {}

    public void func_146118_a(int mouseX, int mouseY) {}

    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
