// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private int scaledWidth;
    private int scaledHeight;
    private int scaleFactor;

    public ScaledResolution(Minecraft mc, int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
        scaleFactor = 1;
        int guiScale = mc.field_71474_y == null ? 0 : mc.field_71474_y.field_74335_Z;
        if (guiScale == 0) guiScale = 1000;
        while (scaleFactor < guiScale && scaledWidth / (scaleFactor + 1) >= 320 && scaledHeight / (scaleFactor + 1) >= 240) ++scaleFactor;
        // Unlike 1.7.10, an odd factor is not lowered here when the Unicode font is forced.
        scaledWidth = (int) Math.ceil((double) scaledWidth / (double) scaleFactor);
        scaledHeight = (int) Math.ceil((double) scaledHeight / (double) scaleFactor);
    }

    public int func_78326_a() { return scaledWidth; }

    public int func_78328_b() { return scaledHeight; }

    public int func_78325_e() { return scaleFactor; }
}
