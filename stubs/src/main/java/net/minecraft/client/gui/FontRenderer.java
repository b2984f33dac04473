// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

import java.util.Arrays;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

// No real font: fixed-width glyphs (6 px advance), each visible glyph drawn as a filled 5x7 quad in its colour.
public class FontRenderer {
    public int field_78288_b = 9;
    private final int[] colorCode = new int[32];
    protected float field_78295_j;
    protected float field_78296_k;
    private float red, blue, green, alpha;
    private boolean boldStyle, italicStyle, underlineStyle, strikethroughStyle;

    public FontRenderer(GameSettings settings, ResourceLocation location, TextureManager textureManager, boolean unicode) {
        for (int i = 0; i < 32; ++i) {
            int j = (i >> 3 & 1) * 85;
            int r = (i >> 2 & 1) * 170 + j, g = (i >> 1 & 1) * 170 + j, b = (i & 1) * 170 + j;
            if (i == 6) r += 85;
            if (i >= 16) { r /= 4; g /= 4; b /= 4; }
            colorCode[i] = (r & 255) << 16 | (g & 255) << 8 | b & 255;
        }
    }

    public int func_78261_a(String text, int x, int y, int color) { return func_85187_a(text, x, y, color, true); }

    public int func_78276_b(String text, int x, int y, int color) { return func_85187_a(text, x, y, color, false); }

    public int func_85187_a(String text, int x, int y, int color, boolean dropShadow) {
        int end;
        if (dropShadow) {
            end = renderString(text, x + 1, y + 1, color, true);
            end = Math.max(end, renderString(text, x, y, color, false));
        } else {
            end = renderString(text, x, y, color, false);
        }
        return end;
    }

    private int renderString(String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) color = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
        red = (color >> 16 & 255) / 255.0F;
        green = (color >> 8 & 255) / 255.0F;
        blue = (color & 255) / 255.0F;
        alpha = (color >> 24 & 255) / 255.0F;
        field_78295_j = x;
        field_78296_k = y;
        boldStyle = italicStyle = underlineStyle = strikethroughStyle = false;
        boolean textured = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(red, green, blue, alpha);
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == 167 && i + 1 < text.length()) {
                int code = "0123456789abcdefklmnor".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                if (code < 16) {
                    boldStyle = italicStyle = underlineStyle = strikethroughStyle = false;
                    if (code < 0) code = 15;
                    if (shadow) code += 16;
                    int rgb = colorCode[code];
                    GL11.glColor4f((rgb >> 16) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, alpha);
                } else if (code == 17) {
                    boldStyle = true;
                } else if (code == 18) {
                    strikethroughStyle = true;
                } else if (code == 19) {
                    underlineStyle = true;
                } else if (code == 20) {
                    italicStyle = true;
                } else if (code == 21) {
                    boldStyle = italicStyle = underlineStyle = strikethroughStyle = false;
                    GL11.glColor4f(red, green, blue, alpha);
                }
                ++i;
                continue;
            }
            if (c == 167) continue;
            float px = field_78295_j, py = field_78296_k;
            if (c != ' ') {
                drawGlyph(px, py);
                if (boldStyle) drawGlyph(px + 1.0F, py);
            }
            if (strikethroughStyle) drawLine(px, py + field_78288_b / 2 - 1.0F);
            if (underlineStyle) drawLine(px - 1.0F, py + field_78288_b - 1.0F);
            // Bold adds no width here, nor in func_78256_a or the wrapping and trimming code;
            // Minecraft makes each bold glyph one pixel wider, so bold text measures narrower in
            // this stub.
            field_78295_j += func_78263_a(c);
        }
        if (textured) GL11.glEnable(GL11.GL_TEXTURE_2D);
        return (int) field_78295_j;
    }

    private void drawGlyph(float x, float y) {
        float slant = italicStyle ? 1.0F : 0.0F;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x + slant, y);
        GL11.glVertex2f(x + slant, y + 7.0F);
        GL11.glVertex2f(x + 5.0F - slant, y + 7.0F);
        GL11.glVertex2f(x + 5.0F + slant, y);
        GL11.glEnd();
    }

    private void drawLine(float x, float y) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x, y + 1.0F);
        GL11.glVertex2f(x + 6.0F, y + 1.0F);
        GL11.glVertex2f(x + 6.0F, y);
        GL11.glEnd();
    }

    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int w = func_78263_a(text.charAt(i));
            if (w < 0) ++i;
            else width += w;
        }
        return width;
    }

    /**
     * Space also gets 6 here; Minecraft gives it 4 and other characters their own glyph widths, so
     * measured widths and wrap points differ from the game.
     */
    public int func_78263_a(char c) { return c == 167 ? -1 : 6; }

    public String func_78269_a(String text, int width) { return func_78262_a(text, width, false); }

    public String func_78262_a(String text, int width, boolean reverse) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        int step = reverse ? -1 : 1;
        boolean code = false;
        for (int i = reverse ? text.length() - 1 : 0; i >= 0 && i < text.length() && w < width; i += step) {
            char c = text.charAt(i);
            int cw = func_78263_a(c);
            if (code) code = false;
            else if (cw < 0) code = true;
            else w += cw;
            if (w > width) break;
            if (reverse) sb.insert(0, c);
            else sb.append(c);
        }
        return sb.toString();
    }

    public List func_78271_c(String text, int wrapWidth) { return Arrays.asList(wrapFormattedStringToWidth(text, wrapWidth).split("\n")); }

    String wrapFormattedStringToWidth(String text, int wrapWidth) {
        // The clamp to one character is this stub's: Minecraft uses the result as it is, and when
        // not even the first character fits in wrapWidth it recurses on the same text without end.
        int j = Math.max(1, sizeStringToWidth(text, wrapWidth));
        if (text.length() <= j) return text;
        String head = text.substring(0, j);
        char c = text.charAt(j);
        boolean skip = c == ' ' || c == '\n';
        String tail = getFormatFromString(head) + text.substring(j + (skip ? 1 : 0));
        return head + "\n" + wrapFormattedStringToWidth(tail, wrapWidth);
    }

    private int sizeStringToWidth(String text, int wrapWidth) {
        int len = text.length();
        int width = 0;
        int i = 0;
        int lastSpace = -1;
        for (; i < len; ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '\n': --i; break;
                case 167: if (i < len - 1) ++i; break;
                case ' ': lastSpace = i;
                default: width += func_78263_a(c);
            }
            if (c == '\n') { ++i; lastSpace = i; break; }
            if (width > wrapWidth) break;
        }
        return i != len && lastSpace != -1 && lastSpace < i ? lastSpace : i;
    }

    private static String getFormatFromString(String text) {
        String format = "";
        int i = -1;
        while ((i = text.indexOf(167, i + 1)) != -1) {
            if (i < text.length() - 1) {
                char c = Character.toLowerCase(text.charAt(i + 1));
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) format = "\u00a7" + text.charAt(i + 1);
                else if ((c >= 'k' && c <= 'o') || c == 'r') format = format + "\u00a7" + text.charAt(i + 1);
            }
        }
        return format;
    }
}
