// Stand-in for CustomNPC+, not the real class: only what HexColorText patches.
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import noppes.npcs.client.ClientProxy;

// CustomNPC+'s multi-line text box: each line drawn with CustomNPC+'s font.
public class GuiNpcTextArea extends Gui {
    public String text = "";
    public int x, y;

    public void drawTextBox(int mouseX, int mouseY) {
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) func_73731_b(null, lines[i], x + 4, y + 4 + i * 10, 0xE0E0E0);
    }

    public void func_73731_b(FontRenderer font, String text, int x, int y, int color) { ClientProxy.Font.drawString(text, x, y, color); }
}
