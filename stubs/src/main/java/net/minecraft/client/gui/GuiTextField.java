// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final FontRenderer field_146211_a;
    private final int field_146209_f;
    private final int field_146210_g;
    private final int field_146218_h;
    private final int field_146219_i;
    private String field_146216_j = "";
    private int field_146217_k = 32;
    private int field_146214_l;
    private boolean field_146213_o;
    private int field_146224_r;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        field_146211_a = font;
        field_146209_f = x;
        field_146210_g = y;
        field_146218_h = width;
        field_146219_i = height;
    }

    public void func_146178_a() { ++field_146214_l; }

    public void func_146180_a(String text) {
        field_146216_j = text.length() > field_146217_k ? text.substring(0, field_146217_k) : text;
        field_146224_r = field_146216_j.length();
    }

    public String func_146179_b() { return field_146216_j; }

    /**
     * Only backspace, delete, home, left, right, end and printable chars are handled; Minecraft's
     * field also has a selection, Shift to extend it and Ctrl shortcuts for select all, copy,
     * paste, cut and word moves.
     */
    public boolean func_146201_a(char c, int keyCode) {
        if (!field_146213_o) return false;
        switch (keyCode) {
            case 14:
                if (field_146224_r > 0) {
                    field_146216_j = field_146216_j.substring(0, field_146224_r - 1) + field_146216_j.substring(field_146224_r);
                    --field_146224_r;
                }
                return true;
            case 211:
                if (field_146224_r < field_146216_j.length()) field_146216_j = field_146216_j.substring(0, field_146224_r) + field_146216_j.substring(field_146224_r + 1);
                return true;
            case 199: field_146224_r = 0; return true;
            case 203: if (field_146224_r > 0) --field_146224_r; return true;
            case 205: if (field_146224_r < field_146216_j.length()) ++field_146224_r; return true;
            case 207: field_146224_r = field_146216_j.length(); return true;
            default:
                if (c == 167 || c < ' ' || c == 127) return false;
                if (field_146216_j.length() >= field_146217_k) return true;
                field_146216_j = field_146216_j.substring(0, field_146224_r) + c + field_146216_j.substring(field_146224_r);
                ++field_146224_r;
                return true;
        }
    }

    public void func_146192_a(int mouseX, int mouseY, int mouseButton) {
        field_146213_o = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
        if (field_146213_o && mouseButton == 0) field_146224_r = field_146211_a.func_78269_a(field_146216_j, mouseX - field_146209_f - 4).length();
    }

    public void func_146195_b(boolean focused) { field_146213_o = focused; }

    public void func_146194_f() {
        func_73734_a(field_146209_f - 1, field_146210_g - 1, field_146209_f + field_146218_h + 1, field_146210_g + field_146219_i + 1, -6250336);
        func_73734_a(field_146209_f, field_146210_g, field_146209_f + field_146218_h, field_146210_g + field_146219_i, -16777216);
        int x = field_146209_f + 4, y = field_146210_g + (field_146219_i - 8) / 2;
        // Only the leading text that fits is shown; Minecraft scrolls the view to keep the cursor
        // visible, while here a cursor past the shown part is not drawn.
        String shown = field_146211_a.func_78269_a(field_146216_j, field_146218_h - 8);
        field_146211_a.func_78261_a(shown, x, y, 14737632);
        if (field_146213_o && field_146214_l / 6 % 2 == 0 && field_146224_r <= shown.length()) {
            int cx = x + field_146211_a.func_78256_a(shown.substring(0, field_146224_r));
            func_73734_a(cx, y - 1, cx + 1, y + 1 + field_146211_a.field_78288_b, -3092272);
        }
    }

    public void func_146203_f(int length) {
        field_146217_k = length;
        if (field_146216_j.length() > length) field_146216_j = field_146216_j.substring(0, length);
    }
}
