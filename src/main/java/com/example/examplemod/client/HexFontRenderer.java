/*
 * Wraps the game's font renderer and parses inline markup into glyphs: '§'/'&' codes, §#RRGGBB or
 * &#RRGGBB colours, <tag …> or «tag …» spans and &x macros. Each glyph carries its character, a
 * legacy format prefix, its colour span, its index in that span and the effect spans open over it.
 * Drawing, measuring, trimming and wrapping all parse through Parser, then pass each glyph to the
 * wrapped vanilla renderer, so widths follow vanilla metrics. Text without trigger characters, and
 * any text while a CustomNPC script screen is current, goes to vanilla unchanged. The static
 * bridge methods call install first, so they find or create the active instance.
 */
package com.example.examplemod.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * The mod's text renderer. Wraps the vanilla FontRenderer: tags take no width, every visible character is drawn
 * through the vanilla renderer in its own colour and offset (hex colours, gradients, rainbow, animated effects).
 */
public class HexFontRenderer extends FontRenderer {

    /**
     * Positions matter: 0–15 are colours looked up in LEGACY, 16–20 (k–o) are styles and 21 ('r')
     * resets; markup, carryFormat and span's styles= parsing all depend on these indices.
     */
    private static final String CODES = "0123456789abcdefklmnor";
    /**
     * RGB for colour codes 0–f, in the same order as CODES.
     */
    private static final int[] LEGACY = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    // Every wrapper name the chat/CustomNPC hooks carry; the ones without an effect below are stripped and drawn plain.
    private static final Set<String> TAGS = new HashSet<String>(Arrays.asList("#", "grad", "rbw", "pulse", "wave", "loop",
            "shake", "zoom", "rain", "scroll", "jitter", "wobble", "shootingstar", "gstar", "sparkle", "flicker", "glitch",
            "outline", "shadow", "glow", "snow", "rabbit", "easter", "chromasplit", "afterimage", "scanline", "hologram",
            "posterize", "banded", "runereveal", "rune", "eclipse", "constellation", "inkbleed", "shatter", "mirage",
            "heartbeat"));
    // &x<name>…&/x<name> macros: name, opening tags, closing tags.
    private static final String[][] MACROS = {
            {"fireg", "<grad #FF2000 #FF5A00 #FFCC00 #FF5A00 #FF2000 scroll=0.26>", "</grad>"},
            {"angelg", "<grad #FFFFFF #FFF6AE #FFD86B #FFF6AE #FFFFFF scroll=0.16>", "</grad>"},
            {"wavebw", "<wave><rbw>", "</rbw></wave>"},
            {"pulseg", "<pulse amp=0.24 speed=0.58><grad #54F7FF #B66DFF #FF72D2 #54F7FF scroll=0.22>", "</grad></pulse>"}};

    /**
     * Last instance installed or found; install returns it unchanged when Minecraft or its
     * renderer is null.
     */
    private static HexFontRenderer active;
    /**
     * Renderer that was current at install time; all real drawing and width measuring goes through
     * it.
     */
    private final FontRenderer vanilla;

    private HexFontRenderer(Minecraft mc, FontRenderer vanilla) {
        super(mc.field_71474_y, new ResourceLocation("textures/font/ascii.png"), mc.field_71446_o, false);
        this.vanilla = vanilla;
        // Copies field_78288_b from the wrapped renderer so both report the same value.
        this.field_78288_b = vanilla.field_78288_b;
    }

    /** Makes a HexFontRenderer over the game's current font renderer the game's font renderer (once). */
    public static HexFontRenderer install(Minecraft mc) {
        if (mc == null || mc.field_71466_p == null) return active;
        // An already installed wrapper is reused, so repeated calls never stack a second wrapper
        // over the first.
        if (mc.field_71466_p instanceof HexFontRenderer) return active = (HexFontRenderer) mc.field_71466_p;
        active = new HexFontRenderer(mc, mc.field_71466_p);
        mc.field_71466_p = active;
        return active;
    }

    public FontRenderer getVanillaDelegate() {
        return vanilla;
    }

    @Override
    public int func_85187_a(String text, int x, int y, int color, boolean shadow) {
        // mayHaveSyntax looks only for '<', '«', '&' or "§#"; text whose only markup is plain '§'
        // codes goes straight to vanilla.
        if (!mayHaveSyntax(text) || isCustomNpcScriptGuiBypassActive()) return vanilla.func_85187_a(text, x, y, color, shadow);
        return draw(new Parser(text, false).glyphs, x, y, color, shadow, false);
    }

    @Override
    public int func_78256_a(String text) {
        if (!mayHaveSyntax(text) || isCustomNpcScriptGuiBypassActive()) return vanilla.func_78256_a(text);
        return width(new Parser(text, false).glyphs);
    }

    @Override
    public int func_78263_a(char c) {
        return vanilla.func_78263_a(c);
    }

    @Override
    public String func_78262_a(String text, int width, boolean reverse) {
        if (!mayHaveSyntax(text) || isCustomNpcScriptGuiBypassActive()) return vanilla.func_78262_a(text, width, reverse);
        // Adds each glyph's vanilla width, format prefix included, so bold glyphs count wider. On
        // overflow it cuts the raw text at that glyph's source index: forward keeps everything
        // before it, markup included; reverse keeps what follows it.
        List<Glyph> gs = new Parser(text, false).glyphs;
        int w = 0;
        for (int k = 0; k < gs.size(); k++) {
            Glyph g = gs.get(reverse ? gs.size() - 1 - k : k);
            w += vanilla.func_78256_a(g.fmt + g.c);
            if (w > width) return reverse ? text.substring(g.src + 1) : text.substring(0, g.src);
        }
        return text;
    }

    // Wraps by visible width, never inside a tag; open tags and legacy codes carry onto the next line.
    @Override
    public List func_78271_c(String text, int wrapWidth) {
        if (!mayHaveSyntax(text) || isCustomNpcScriptGuiBypassActive()) return vanilla.func_78271_c(text, wrapWidth);
        List<String> lines = new ArrayList<String>();
        String rest = text;
        while (true) {
            List<Glyph> gs = new Parser(rest, false).glyphs;
            // w is the running width, space the index of the last space glyph, cut the source
            // index to split at, next the first glyph of the following line, and skip 1 when the
            // split character is dropped.
            int w = 0, space = -1, cut = -1, next = -1, skip = 0;
            for (int i = 0; i < gs.size(); i++) {
                Glyph g = gs.get(i);
                // A newline always ends the line, and the '\n' itself is dropped.
                if (g.c == '\n') { cut = g.src; next = i + 1; skip = 1; break; }
                if (g.c == ' ') space = i;
                w += vanilla.func_78256_a(g.fmt + g.c);
                if (w <= wrapWidth) continue;
                // Prefers the last space, which is dropped; otherwise breaks before the
                // overflowing glyph but after at least one glyph. Example: wrapWidth=5 and a first
                // glyph 6 wide gives i=0, next=max(0,1)=1, so that glyph sits alone on its line.
                if (space >= 0) { cut = gs.get(space).src; next = space + 1; skip = 1; }
                else if (Math.max(i, 1) < gs.size()) { next = Math.max(i, 1); cut = gs.get(next).src; }
                break;
            }
            // No cut means the rest fits, or is a single glyph that cannot be split, so it becomes
            // the last line.
            if (cut < 0) { lines.add(rest); return lines; }
            String head = rest.substring(0, cut);
            String remainder = rest.substring(cut + skip);
            // The next line is reparsed with the head's last colour and styles prefixed, plus what
            // ChatLineWrapHooks.carryRemainder builds from the remainder, head and full text.
            String carried = carryFormat(head) + ChatLineWrapHooks.carryRemainder(remainder, head, text);
            // The carry may only add markup: each line must use up at least one glyph.
            if (new Parser(carried, false).glyphs.size() > gs.size() - next) carried = carryFormat(head) + remainder;
            lines.add(head);
            rest = carried;
        }
    }

    /**
     * Bridge entry points return x, 0 or null when no renderer could be installed.
     */
    public static int bridgeDrawString(String text, int x, int y, int color, boolean shadow) {
        HexFontRenderer fr = install(Minecraft.func_71410_x());
        return fr == null ? x : fr.func_85187_a(text, x, y, color, shadow);
    }

    public static int bridgeGetStringWidth(String text) {
        HexFontRenderer fr = install(Minecraft.func_71410_x());
        return fr == null ? 0 : fr.func_78256_a(text);
    }

    // Editor screens keep the tags visible (so caret positions match the raw text) and colour the text between them.
    public static int bridgeDrawCustomNpcEditorString(String text, int x, int y, int color, boolean shadow) {
        HexFontRenderer fr = install(Minecraft.func_71410_x());
        if (fr == null || text == null) return x;
        // With editor=true, Parser emits each tag's characters as glyphs in the colour before it,
        // and draw applies no effects.
        return fr.draw(new Parser(text, true).glyphs, x, y, color, shadow, true);
    }

    public static int bridgeGetCustomNpcEditorStringWidth(String text) {
        HexFontRenderer fr = install(Minecraft.func_71410_x());
        if (fr == null || text == null) return 0;
        return fr.width(new Parser(text, true).glyphs);
    }

    public static List bridgeListFormattedStringToWidth(String text, int width) {
        HexFontRenderer fr = install(Minecraft.func_71410_x());
        return fr == null ? null : fr.func_78271_c(text, width);
    }

    /**
     * True only when the parse found a tag, a hex colour, a macro or an '&' code; plain '§' legacy
     * codes leave styled false.
     */
    public static boolean hasCustomNpcBridgeSyntax(String text) {
        return mayHaveSyntax(text) && new Parser(text, false).styled;
    }

    // CustomNPC script screens show code (full of '<' and '&'): the renderer steps aside there.
    public static boolean isCustomNpcScriptGuiBypassActive() {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen screen = mc == null ? null : mc.field_71462_r;
        if (screen == null) return false;
        String lc = screen.getClass().getName().toLowerCase();
        return lc.startsWith("noppes.npcs.client.gui.script") || lc.startsWith("noppes.npcs.client.gui.util.script");
    }

    /** Rewrites '&' codes as '§' codes and &x macros as their tags, so vanilla code that knows '§' and tags keeps them. */
    public static String normalize(String text) {
        // Null or '&'-free text is returned as the same object.
        if (text == null || text.indexOf('&') < 0) return text;
        StringBuilder sb = new StringBuilder(text.length());
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            char k = i + 1 < n ? Character.toLowerCase(text.charAt(i + 1)) : 0;
            // '&' before a legacy code, or before '#' and six hex digits, becomes '§'; the
            // following characters are copied on later turns, so "&#FF0000x" becomes "§#FF0000x".
            if (c == '&' && (k == '#' ? hex(text, i + 2) >= 0 : CODES.indexOf(k) >= 0)) {
                sb.append('\u00a7');
                continue;
            }
            String[] m = c == '&' ? macro(text, i) : null;
            if (m == null) {
                sb.append(c);
                continue;
            }
            boolean closing = k == '/';
            sb.append(closing ? m[2] : m[1]);
            // Moves i onto the macro name's last character; the loop's i++ then steps past it.
            // Example: "&xfireg" at i=0 gives i=6, then 7.
            i += (closing ? 2 : 1) + m[0].length();
        }
        return sb.toString();
    }

    private static boolean mayHaveSyntax(String s) {
        return s != null && (s.indexOf('<') >= 0 || s.indexOf('\u00ab') >= 0 || s.indexOf('&') >= 0 || s.indexOf("\u00a7#") >= 0);
    }

    /**
     * Colour does not change width, so only formats matter: it inserts "§r" plus the new format
     * whenever the format changes and measures the whole string once. Glyphs a (no format) and b
     * ("§l") give "a§r§lb".
     */
    private int width(List<Glyph> gs) {
        StringBuilder sb = new StringBuilder();
        String fmt = "";
        for (int i = 0; i < gs.size(); i++) {
            Glyph g = gs.get(i);
            if (!g.fmt.equals(fmt)) sb.append("\u00a7r").append(fmt = g.fmt);
            sb.append(g.c);
        }
        return vanilla.func_78256_a(sb.toString());
    }

    private int draw(List<Glyph> gs, int x, int y, int color, boolean shadow, boolean editor) {
        // A colour with its top six alpha bits clear is drawn opaque: 0xFFFFFF becomes 0xFFFFFFFF,
        // while 0x04FFFFFF keeps its alpha.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int alpha = color & 0xFF000000;
        // Glow uses 3/8 of the text alpha: 255 gives 95.
        int glowAlpha = ((alpha >>> 24) * 3 / 8) << 24;
        // Seconds since an arbitrary start, wrapped every hour so the float keeps its precision.
        float t = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        float end = x;
        // Pass 0 draws every glow and drop shadow, pass 1 every glyph, so no shadow lands on a
        // neighbouring glyph; t is fixed, so both passes compute the same offsets.
        for (int pass = 0; pass < 2; pass++) {
            float cx = x;
            for (int i = 0; i < gs.size(); i++) {
                Glyph g = gs.get(i);
                String s = g.fmt + g.c;
                int w = vanilla.func_78256_a(s);
                int rgb = colour(g, color & 0xFFFFFF, t);
                float dx = 0F, dy = 0F, scale = 1F;
                boolean dropShadow = shadow;
                Span glow = null;
                // Effects of every open span stack on the glyph; names not handled here have no
                // visible effect.
                for (int f = 0; !editor && f < g.fx.length; f++) {
                    Span sp = g.fx[f];
                    String name = sp.name;
                    if ("pulse".equals(name)) rgb = shade(rgb, 1F - sp.amp(0.3F) * (0.5F + 0.5F * wave(t * sp.speed, 0F)));
                    else if ("wave".equals(name)) dy += wave(t * sp.speed, i * 0.1F) * sp.amp(1.5F);
                    else if ("rain".equals(name)) dy += frac(t * sp.speed + i * 0.37F) * sp.amp(2F);
                    else if ("zoom".equals(name)) scale *= 1F + sp.amp(0.15F) * wave(t * sp.speed, 0F);
                    else if ("shadow".equals(name)) dropShadow = true;
                    else if ("glow".equals(name)) glow = sp;
                    else if ("shake".equals(name)) {
                        // Mixes glyph index and a time step of 20 per second (times speed) with a
                        // fixed multiplier, so glyphs jump independently; each (h >>> n) % 3 - 1
                        // yields -1, 0 or 1 pixels times amp.
                        int h = (i * 31 + (int) (t * 20F * sp.speed)) * 0x9E3779B1;
                        dx += ((h >>> 8) % 3 - 1) * sp.amp(1F);
                        dy += ((h >>> 16) % 3 - 1) * sp.amp(1F);
                    }
                }
                if (pass == 0 && glow != null) {
                    // Glow colour is a rainbow hue from glyph position and time, else the glow= or
                    // tag colour, else halfway between the glyph's colour and white; amp defaults
                    // to 0, so no pulsing.
                    int gc = glow.glowRbw ? Color.HSBtoRGB(i * glow.glowCycles / gs.size() - t * glow.glowSpeed, 1F, 1F) & 0xFFFFFF
                            : glow.glow >= 0 ? glow.glow : lerp(rgb, 0xFFFFFF, 0.5F);
                    gc = shade(gc, 1F - glow.amp(0F) * (0.5F + 0.5F * wave(t * glow.speed, 0F)));
                    // Four copies offset one pixel left, right, up and down form the outline.
                    glyph(s, cx + dx - 1F, y + dy, w, scale, gc | glowAlpha);
                    glyph(s, cx + dx + 1F, y + dy, w, scale, gc | glowAlpha);
                    glyph(s, cx + dx, y + dy - 1F, w, scale, gc | glowAlpha);
                    glyph(s, cx + dx, y + dy + 1F, w, scale, gc | glowAlpha);
                }
                // Masking then shifting by 2 gives a quarter brightness without carry between
                // channels: 0xFFFFFF gives 0x3F3F3F.
                if (pass == 0 && dropShadow) glyph(s, cx + dx + 1F, y + dy + 1F, w, scale, (rgb & 0xFCFCFC) >> 2 | alpha);
                if (pass == 1) glyph(s, cx + dx, y + dy, w, scale, rgb | alpha);
                cx += w;
            }
            end = cx;
        }
        // End x after the last glyph, plus one pixel when shadow was requested.
        return (int) end + (shadow ? 1 : 0);
    }

    /**
     * Scaling about the glyph's centre (w/2, 4) keeps zoomed glyphs in place; vanilla's own shadow
     * is off because shadows are drawn in pass 0.
     */
    private void glyph(String s, float x, float y, int w, float scale, int argb) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0F);
        if (scale != 1F) {
            GL11.glTranslatef(w / 2F, 4F, 0F);
            GL11.glScalef(scale, scale, 1F);
            GL11.glTranslatef(-w / 2F, -4F, 0F);
        }
        vanilla.func_85187_a(s, 0, 0, argb, false);
        GL11.glPopMatrix();
    }

    /**
     * No span means the caller's colour. Rainbow hue comes from idx/count times cycles minus time.
     * For gradients pos runs 0 to 1 over the span's glyphs and scroll shifts it in time: 3
     * colours, count 5, idx 3 gives pos 0.75, seg 1.5, k 1 and halfway from c[1] to c[2].
     */
    private static int colour(Glyph g, int base, float t) {
        Span sp = g.color;
        if (sp == null) return base;
        if (sp.colors == null) return Color.HSBtoRGB(g.idx * sp.cycles / Math.max(1, sp.count) - t * sp.speed * 0.5F, sp.sat, sp.val) & 0xFFFFFF;
        int[] c = sp.colors;
        if (c.length == 1) return c[0];
        float pos = sp.count <= 1 ? 0F : g.idx / (float) (sp.count - 1);
        if (sp.scroll != 0F) pos = frac(pos - t * sp.scroll);
        float seg = pos * (c.length - 1);
        // The min keeps k within the last pair, so pos=1 gives c[last] rather than overrunning the
        // array.
        int k = Math.min((int) seg, c.length - 2);
        return lerp(c[k], c[k + 1], seg - k);
    }

    private static float wave(float cycles, float phase) {
        return (float) Math.sin((cycles + phase) * Math.PI * 2.0);
    }

    private static float frac(float f) {
        return f - (float) Math.floor(f);
    }

    private static int lerp(int a, int b, float f) {
        // Each channel is interpolated separately and truncated toward zero.
        int r = (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * f);
        int gr = (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * f);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * f);
        return r << 16 | gr << 8 | bl;
    }

    private static int shade(int rgb, float f) {
        // Blends from black, with f clamped to 0..1.
        return lerp(0, rgb, Math.max(0F, Math.min(1F, f)));
    }

    // 6 hex digits at s[i..i+6) as RGB, or -1.
    private static int hex(String s, int i) {
        if (i + 6 > s.length()) return -1;
        int v = 0;
        for (int j = i; j < i + 6; j++) {
            int d = Character.digit(s.charAt(j), 16);
            if (d < 0) return -1;
            v = v << 4 | d;
        }
        return v;
    }

    // The macro that &x<name> / &/x<name> at s[i] names, or null.
    private static String[] macro(String s, int i) {
        // from points just past "&x" or "&/x"; a '&' at the end of the string makes from exceed
        // the length and returns null.
        int from = i + 2;
        if (from < s.length() && s.charAt(i + 1) == '/') from++;
        if (from > s.length() || Character.toLowerCase(s.charAt(from - 1)) != 'x') return null;
        for (int m = 0; m < MACROS.length; m++) {
            // Case-insensitive prefix match, first match wins, so text after a matched name stays
            // visible.
            if (s.regionMatches(true, from, MACROS[m][0], 0, MACROS[m][0].length())) return MACROS[m];
        }
        return null;
    }

    // In the legacy "carry the format onto the next line" sense, counting §#RRGGBB and '&' codes too.
    private static String carryFormat(String s) {
        // A colour clears the styles, 'r' clears both, and styles accumulate: "§cab§lcd§9e"
        // carries "§9". '&' codes are carried with their '&'.
        String color = "", fmt = "";
        for (int i = 0; i + 1 < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\u00a7' && c != '&') continue;
            char k = Character.toLowerCase(s.charAt(i + 1));
            int code = CODES.indexOf(k);
            if (k == '#' && hex(s, i + 2) >= 0) { color = s.substring(i, i + 8); fmt = ""; }
            else if (code >= 0 && code < 16) { color = s.substring(i, i + 2); fmt = ""; }
            else if (code == 21) { color = ""; fmt = ""; }
            else if (code > 15) fmt += s.substring(i, i + 2);
        }
        return color + fmt;
    }

    /**
     * One open tag or set colour. prev is the colour span to restore when this one closes; count
     * is how many glyphs took this colour; amp -1 means each effect's default.
     */
    private static final class Span {
        String name;
        int[] colors;
        Span prev;
        float speed = 1F, amp = -1F, sat = 1F, val = 1F, cycles = 1F, scroll, glowSpeed = 0.5F, glowCycles = 1F;
        int glow = -1;
        boolean glowRbw;
        String styles = "";
        int count;

        boolean isColor() { return colors != null || "rbw".equals(name); }
        float amp(float def) { return amp < 0F ? def : amp; }
    }

    private static final class Glyph {
        char c;
        String fmt;
        Span color;
        int idx;
        Span[] fx;
        /**
         * Index of the character in the parsed string, which trimming and wrapping use to cut the
         * raw text.
         */
        int src;
    }

    /** Splits text into visible glyphs, each with its colour source, legacy format and the effects open on it. */
    private static final class Parser {
        final List<Glyph> glyphs = new ArrayList<Glyph>();
        /**
         * Effect spans in opening order; every glyph emitted while they are open gets all of them.
         */
        final List<Span> open = new ArrayList<Span>();
        Span color;
        String fmt = "";
        boolean styled;

        Parser(String s, boolean editor) {
            int n = s.length();
            for (int i = 0; i < n; ) {
                Span colorBefore = color;
                String fmtBefore = fmt;
                int end = markup(s, i);
                if (end < 0) {
                    emit(s.charAt(i), i);
                    i++;
                    continue;
                }
                // In editor mode tag and '&' characters become glyphs drawn in the colour from
                // before the markup, so "<#FF0000>ab" shows the tag in the old colour and "ab"
                // red.
                if (editor && s.charAt(i) != '\u00a7') {
                    Span colorAfter = color;
                    String fmtAfter = fmt;
                    color = colorBefore;
                    fmt = fmtBefore;
                    for (int j = i; j < end; j++) emit(s.charAt(j), j);
                    color = colorAfter;
                    fmt = fmtAfter;
                }
                i = end;
            }
        }

        private void emit(char c, int src) {
            Glyph g = new Glyph();
            g.c = c;
            g.fmt = fmt;
            // Each open span's styles= codes join the glyph's format, so its width counts them
            // too.
            for (int j = 0; j < open.size(); j++) g.fmt += open.get(j).styles;
            g.color = color;
            // The shared count grows with each glyph; gradients divide by the final count, known
            // once parsing ends.
            g.idx = color == null ? 0 : color.count++;
            g.fx = open.toArray(new Span[open.size()]);
            g.src = src;
            glyphs.add(g);
        }

        // Applies the markup at s[i] and returns its end, or -1 when s[i] is a visible character.
        private int markup(String s, int i) {
            char c = s.charAt(i);
            if (c == '<' || c == '\u00ab') return tag(s, i);
            if (c != '\u00a7' && c != '&') return -1;
            // A trailing '§' is swallowed; a trailing '&' stays visible.
            if (i + 1 >= s.length()) return c == '\u00a7' ? i + 1 : -1;
            char k = Character.toLowerCase(s.charAt(i + 1));
            int rgb = k == '#' ? hex(s, i + 2) : -1;
            if (rgb >= 0) {
                setColor(rgb);
                styled = true;
                // Consumes the code character, '#' and six digits: 8 characters.
                return i + 8;
            }
            if (c == '&') {
                String[] m = macro(s, i);
                if (m != null) {
                    boolean closing = k == '/';
                    String tags = closing ? m[2] : m[1];
                    // Macro tags run through tag on the macro's own tag string, stopping at its
                    // end or at the first tag rejected.
                    for (int j = 0; j >= 0 && j < tags.length(); j = tag(tags, j)) ;
                    styled = true;
                    return i + (closing ? 3 : 2) + m[0].length();
                }
                // '&' with an unknown code stays visible; a '§' with an unknown code falls
                // through, sets white and consumes two characters.
                if (CODES.indexOf(k) < 0) return -1;
                styled = true;
            }
            int code = CODES.indexOf(k);
            if (code < 16) {
                setColor(LEGACY[code < 0 ? 15 : code]);
                // A colour code clears the accumulated legacy styles.
                fmt = "";
            } else if (code == 21) {
                color = null;
                fmt = "";
            } else {
                fmt += "\u00a7" + k;
            }
            return i + 2;
        }

        /**
         * A plain colour gets no prev, so it replaces the current colour until an enclosing colour
         * tag closes and restores its own prev.
         */
        private void setColor(int rgb) {
            Span sp = new Span();
            sp.name = "\u00a7";
            sp.colors = new int[]{rgb};
            color = sp;
        }

        // A well-formed tag with a known name and good colours; anything else is plain text (-1).
        private int tag(String s, int i) {
            // '<' closes with '>', '«' with '»'; with no closer the character is plain text.
            int end = s.indexOf(s.charAt(i) == '<' ? '>' : '\u00bb', i + 1);
            if (end < 0) return -1;
            String raw = s.substring(i + 1, end).trim();
            boolean closing = raw.startsWith("/");
            String body = closing ? raw.substring(1).trim() : raw;
            boolean hash = body.startsWith("#");
            int k = hash ? 1 : 0;
            while (!hash && k < body.length() && Character.isLetter(body.charAt(k))) k++;
            String name = hash ? "#" : canonical(body.substring(0, k).toLowerCase());
            if (!TAGS.contains(name)) return -1;
            if (closing) {
                // A closing tag with anything after its name is rejected as text.
                if (body.length() != k) return -1;
                // Closes the innermost open span of that name even if later spans stay open; with
                // none open, the tag is still consumed.
                for (int j = open.size() - 1; j >= 0; j--) {
                    if (!open.get(j).name.equals(name)) continue;
                    Span sp = open.remove(j);
                    if (sp.isColor()) color = sp.prev;
                    break;
                }
            } else {
                Span sp = span(name, hash ? body : body.substring(k));
                if (sp == null) return -1;
                open.add(sp);
                if (sp.isColor()) {
                    sp.prev = color;
                    color = sp;
                }
            }
            styled = true;
            return end + 1;
        }

        private static String canonical(String n) {
            if ("g".equals(n)) return "grad";
            if ("pl".equals(n)) return "pulse";
            if ("rb".equals(n) || "rainbow".equals(n)) return "rbw";
            return n;
        }

        // Arguments: #RRGGBB colours and key=value pairs, split by spaces, ':' or ','; an unknown key or bad value is skipped
        // (fill=nested too: a glow always draws around the nested, already coloured text).
        private static Span span(String name, String args) {
            Span sp = new Span();
            sp.name = name;
            List<Integer> colors = new ArrayList<Integer>();
            String[] tokens = args.trim().split("[\\s:,]+");
            for (int i = 0; i < tokens.length; i++) {
                String tok = tokens[i];
                if (tok.length() == 0) continue;
                if (tok.charAt(0) == '#') {
                    // Any '#' token that is not exactly #RRGGBB rejects the whole tag as text.
                    int rgb = tok.length() == 7 ? hex(tok, 1) : -1;
                    if (rgb < 0) return null;
                    colors.add(rgb);
                    continue;
                }
                int eq = tok.indexOf('=');
                // Tokens without '=', or starting with it, are ignored.
                if (eq <= 0) continue;
                String key = tok.substring(0, eq).toLowerCase();
                String v = tok.substring(eq + 1);
                if ("glow".equals(key)) {
                    sp.glowRbw = "rbw".equalsIgnoreCase(v) || "rainbow".equalsIgnoreCase(v);
                    sp.glow = v.length() == 7 && v.charAt(0) == '#' ? hex(v, 1) : -1;
                    // glow= must be rbw, rainbow or #RRGGBB, otherwise the tag is rejected.
                    if (!sp.glowRbw && sp.glow < 0) return null;
                    continue;
                }
                if ("styles".equals(key)) {
                    for (int j = 0; j < v.length(); j++) {
                        int code = CODES.indexOf(Character.toLowerCase(v.charAt(j)));
                        // Only k–o (indices 16–20) are kept; r and colour codes are dropped.
                        if (code > 15 && code < 21) sp.styles += "\u00a7" + CODES.charAt(code);
                    }
                    continue;
                }
                float f;
                try {
                    f = Float.parseFloat(v);
                } catch (NumberFormatException e) {
                    continue;
                }
                if ("speed".equals(key)) sp.speed = f;
                else if ("amp".equals(key)) sp.amp = f;
                else if ("sat".equals(key)) sp.sat = f;
                else if ("val".equals(key)) sp.val = f;
                else if ("cycles".equals(key)) sp.cycles = f;
                else if ("scroll".equals(key)) sp.scroll = f;
                else if ("glowspeed".equals(key)) sp.glowSpeed = f;
                else if ("glowcycles".equals(key)) sp.glowCycles = f;
            }
            // A '#' tag needs exactly one colour and grad at least one; other tags accept any
            // count.
            if ("#".equals(name) ? colors.size() != 1 : "grad".equals(name) && colors.isEmpty()) return null;
            // A glow tag's first #RRGGBB token replaces any glow= colour.
            if ("glow".equals(name) && !colors.isEmpty()) sp.glow = colors.get(0);
            if ("#".equals(name) || "grad".equals(name)) {
                sp.colors = new int[colors.size()];
                for (int i = 0; i < sp.colors.length; i++) sp.colors[i] = colors.get(i);
            }
            return sp;
        }
    }
}
