/*
 * Draws a button as flat rectangles, a box with two small tabs at its top corners, with a centered
 * label. Each draw stores the hover state from isActuallyHovered and picks the border, fill,
 * accent, tab and text colors from that state and from field_146124_l, using a separate palette
 * when field_146124_l is false.
 */
package com.example.examplemod.client.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

final class HexSortButton extends GuiButton {
    HexSortButton(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, ":3");
    }

    /**
     * Hovering needs field_146125_m set and the cursor inside the rectangle; the left and top
     * edges count as inside, the right and bottom edges do not.
     */
    boolean isActuallyHovered(int mouseX, int mouseY) {
        return field_146125_m && mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
            && mouseX < this.field_146128_h + this.field_146120_f
            && mouseY < this.field_146129_i + this.field_146121_g;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!this.field_146125_m) return;
        this.field_146123_n = isActuallyHovered(mouseX, mouseY);
        int border = this.field_146123_n ? -1 : -12040120;
        int fill = this.field_146124_l ? (this.field_146123_n ? -1574928 : -3020579) : -6579301;
        int accent = this.field_146124_l ? (this.field_146123_n ? -8395072 : -9845862) : -8421505;
        int ear = this.field_146124_l ? (this.field_146123_n ? -983048 : -1706002) : -5000269;
        int text = this.field_146124_l ? -14671840 : -10855846;

        // The border body starts 3 pixels below the top so the two tab rectangles drawn next can
        // rise above it, from 1 to 4 pixels down.
        this.func_73734_a(this.field_146128_h + 2, this.field_146129_i + 3, this.field_146128_h + this.field_146120_f - 2, this.field_146129_i + this.field_146121_g, border);
        this.func_73734_a(this.field_146128_h + 4, this.field_146129_i + 1, this.field_146128_h + 7, this.field_146129_i + 4, border);
        this.func_73734_a(this.field_146128_h + this.field_146120_f - 7, this.field_146129_i + 1, this.field_146128_h + this.field_146120_f - 4, this.field_146129_i + 4, border);
        // The fill is inset one pixel inside the border body, leaving a one-pixel outline, and the
        // tab highlights and the accent line are painted over it.
        this.func_73734_a(this.field_146128_h + 3, this.field_146129_i + 4, this.field_146128_h + this.field_146120_f - 3, this.field_146129_i + this.field_146121_g - 1, fill);
        this.func_73734_a(this.field_146128_h + 5, this.field_146129_i + 2, this.field_146128_h + 6, this.field_146129_i + 4, ear);
        this.func_73734_a(this.field_146128_h + this.field_146120_f - 6, this.field_146129_i + 2, this.field_146128_h + this.field_146120_f - 5, this.field_146129_i + 4, ear);
        this.func_73734_a(this.field_146128_h + 4, this.field_146129_i + this.field_146121_g - 3, this.field_146128_h + this.field_146120_f - 4, this.field_146129_i + this.field_146121_g - 2, accent);

        if (mc != null && mc.field_71466_p != null) {
            // The label is centered horizontally; e.g. a 20-pixel button with 10-pixel text starts
            // the text 5 pixels in.
            int textX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(this.field_146126_j)) / 2;
            int textY = this.field_146129_i + 4;
            mc.field_71466_p.func_78276_b(this.field_146126_j, textX, textY, text);
        }
    }
}
