// Stand-in for CustomNPC+, not the real class: only what HexColorText patches.
package noppes.npcs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

public class ClientProxy {
    public static FontContainer Font = new FontContainer();

    // CustomNPC+'s font for dialogs and text areas. The real one is a TrueType font; the stand-in's is Minecraft's.
    public static class FontContainer {
        public int width(String text) { return font().func_78256_a(text); }

        // Style flags: 1 bold, 2 italic.
        public int width(String text, int style) { return width(((style & 1) != 0 ? "\u00a7l" : "") + ((style & 2) != 0 ? "\u00a7o" : "") + text); }

        public void drawString(String text, int x, int y, int color) { font().func_78276_b(text, x, y, color); }

        private static FontRenderer font() { return Minecraft.func_71410_x().field_71466_p; }
    }
}
