/*
 * Routes text measuring and drawing for noppes.npcs GUI classes to HexFontRenderer bridge methods,
 * but only when the text has tag syntax and the open screen or the call stack points to an allowed
 * dialog class rather than a script or heavy editor class. The public width and draw methods
 * return sentinels (-1, Integer.MIN_VALUE, false) that tell the caller to render normally instead.
 * Text areas drawn segment by segment keep per-area state in a weak map: the tags still open from
 * earlier segments, and an unfinished tag held back from the previous segment. Text blocks are
 * refilled through their lines and style fields by reflection, after formatting through
 * NoppesStringUtils.formatText when that class can be called.
 */
package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;

/**
 * Optional CustomNPCs bridge helpers.
 */
public final class CustomNpcHyperTextHooks {

    /**
     * Maps each text area to a two-slot String array: slot 0 holds the tags still open from
     * earlier segments, and slot 1 holds a tag fragment cut off at the end of the previous
     * segment. Because the keys are weak, an entry can go away once its area is no longer
     * referenced elsewhere.
     */
    private static final Map TEXT_AREA_STATES = new WeakHashMap();
    /**
     * Matches one whole opening or closing tag, in angle brackets or guillemets, whose name is #
     * or a run of letters; group 1 is the full tag text.
     */
    private static final Pattern HEX_TAG_SCAN =
            Pattern.compile("(?i)(<\\s*/?\\s*(?:#|[a-z]+)(?:\\b|(?=[:#\\s>/]))[^>]*>|[«]\\s*/?\\s*(?:#|[a-z]+)(?:\\b|(?=[:#\\s»/]))[^»]*[»])");

    private CustomNpcHyperTextHooks() {
    }

    /**
     * Script-like contexts return false first. Heavy editor contexts only test the syntax. Every
     * other context must also pass shouldAllowCustomNpcHyperTextPath.
     */
    public static boolean hasHex(String text) {
        if (isCustomNpcScriptLikeScreenOrPath()) return false;
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.hasCustomNpcBridgeSyntax(text);
        if (!shouldAllowCustomNpcHyperTextPath()) return false;
        return HexFontRenderer.hasCustomNpcBridgeSyntax(text);
    }

    public static int width(String text) {
        if (!hasHex(text)) return -1;
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeGetCustomNpcEditorStringWidth(text);
        return HexFontRenderer.bridgeGetStringWidth(text);
    }

    /**
     * Bit 1 of styleFlags prepends the bold code and bit 2 the italic code, so flags 3 measure
     * "§o§l" + text.
     */
    public static int width(String text, int styleFlags) {
        if (!hasHex(text)) return -1;
        String styled = text == null ? "" : text;
        if ((styleFlags & 1) != 0) styled = "§l" + styled;
        if ((styleFlags & 2) != 0) styled = "§o" + styled;
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeGetCustomNpcEditorStringWidth(styled);
        return HexFontRenderer.bridgeGetStringWidth(styled);
    }

    /**
     * Integer.MIN_VALUE means nothing was drawn here; otherwise the bridge's return value is
     * passed through.
     */
    public static int drawString(String text, int x, int y, int color, boolean shadow) {
        if (!hasHex(text)) return Integer.MIN_VALUE;
        if (isCustomNpcHeavyEditorScreenOrPath()) return HexFontRenderer.bridgeDrawCustomNpcEditorString(text, x, y, color, shadow);
        return HexFontRenderer.bridgeDrawString(text, x, y, color, shadow);
    }

    /**
     * Without a reset between passes, tags still open at the end of one pass would be prepended to
     * the first segment of the next pass.
     */
    public static void resetTextAreaDrawState(Object area) {
        if (area == null) return;
        try {
            TEXT_AREA_STATES.remove(area);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when the segment was handled here, including when it was only held back as a
     * fragment; false tells the caller to draw it normally.
     */
    public static boolean drawTextAreaSegmentIfHex(Object area, String text, int x, int y, int color) {
        if (area == null) return false;
        if (!shouldAllowCustomNpcHyperTextPath()) return false;

        String raw = text == null ? "" : text;
        String[] state = getTextAreaState(area);
        boolean hasCarry = state[0] != null && state[0].length() > 0;
        boolean hasPending = state[1] != null && state[1].length() > 0;
        boolean rawHasHex = hasHex(raw) || startsWithTagTail(raw);
        // A segment that starts with a tag tail such as "ff>" still has to go through this path,
        // so it can rejoin the fragment held back last time.
        if (!rawHasHex && !hasCarry && !hasPending) return false;

        String combined = raw;
        // Rejoins the held fragment with this segment, so pending "<#ff" and raw "0000>hi" become
        // "<#ff0000>hi". The pending slot is used up here.
        if (hasPending) {
            combined = state[1] + combined;
            state[1] = "";
        }

        String visible = combined;
        // An unfinished tag at the end is cut off and saved: "hi<wa" draws "hi" now and keeps
        // "<wa" for the next segment.
        String pending = findDanglingTagFragment(visible);
        if (pending.length() > 0) {
            visible = visible.substring(0, visible.length() - pending.length());
            state[1] = pending;
        }

        String draw = visible;
        // Prefixing the carried open tags lets colors and effects started in earlier segments
        // continue into this one.
        if (state[0] != null && state[0].length() > 0) draw = state[0] + draw;

        // This happens when the whole segment was an unfinished tag and nothing is carried.
        // Returning true keeps the caller from drawing the raw fragment.
        if (draw.length() == 0) {
            state[0] = updateCarryTags(state[0], visible);
            return true;
        }

        boolean shouldDrawHex = hasHex(draw) || (state[0] != null && state[0].length() > 0);
        // The held text turned out to be plain. The fragment is dropped from state, and if one was
        // joined in, the joined text is drawn here, because the caller only has the current
        // segment.
        if (!shouldDrawHex) {
            state[1] = "";
            if (!hasPending) return false;
            HexFontRenderer.bridgeDrawString(combined, x, y, color, false);
            return true;
        }

        HexFontRenderer.bridgeDrawString(draw, x, y, color, false);
        // The carry is rebuilt from the old carry plus only the visible text, not from draw, so
        // the prefixed carry is not counted twice.
        state[0] = updateCarryTags(state[0], visible);
        return true;
    }

    /**
     * Returns false and leaves the block untouched unless the formatted text has tag syntax and
     * the block's lines field can be reached.
     */
    public static boolean fillTextBlockIfHex(Object block, String text, int width, boolean vanilla, Object[] args) {
        if (block == null) return false;
        if (!shouldAllowCustomNpcHyperTextPath()) return false;

        String formatted = formatNpcText(text == null ? "" : text, args);
        if (!hasHex(formatted)) return false;

        try {
            List lines = getTextBlockLines(block);
            if (lines == null) return false;
            ChatStyle style = getTextBlockStyle(block);
            // Lines are cleared only after both reflective lookups, so a missing lines field
            // returns before anything changes.
            lines.clear();

            // Normalizing line endings turns "a\r\nb\rc" into three paragraphs. The -1 split limit
            // keeps trailing empties, so "a\n" gives "a" plus an empty line.
            formatted = formatted.replace("\r\n", "\n");
            formatted = formatted.replace('\r', '\n');
            String[] paragraphs = formatted.split("\n", -1);
            for (int i = 0; i < paragraphs.length; i++) {
                String paragraph = paragraphs[i];
                if (paragraph == null || paragraph.length() == 0) {
                    addTextBlockLine(lines, "", style);
                    continue;
                }

                List wrapped = HexFontRenderer.bridgeListFormattedStringToWidth(paragraph, width);
                // If the wrap bridge returns nothing, the paragraph is kept as one unwrapped line
                // rather than lost.
                if (wrapped == null || wrapped.isEmpty()) {
                    addTextBlockLine(lines, paragraph, style);
                    continue;
                }

                for (int j = 0; j < wrapped.size(); j++) {
                    addTextBlockLine(lines, String.valueOf(wrapped.get(j)), style);
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True when the open screen's class, or any of the first 72 stack frames, names a heavy editor
     * class.
     */
    private static boolean isCustomNpcHeavyEditorScreenOrPath() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen screen = mc == null ? null : mc.field_71462_r;
            if (screen != null && isCustomNpcHeavyEditorClassName(screen.getClass().getName())) return true;
        } catch (Throwable ignored) {
        }

        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Frames 0 and 1 belong to the stack capture and this method, so the scan starts at 2.
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                if (isCustomNpcHeavyEditorClassName(stack[i].getClassName())) return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Script-like contexts are refused first. Next the open screen decides, then stack frames from
     * innermost outward, where the first frame matching any category settles the answer. Anything
     * that matches nothing is refused.
     */
    private static boolean shouldAllowCustomNpcHyperTextPath() {
        if (isCustomNpcScriptLikeScreenOrPath()) return false;

        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen screen = mc == null ? null : mc.field_71462_r;
            if (screen != null) {
                String screenName = screen.getClass().getName();
                // The screen is checked before the stack, so an allowed dialog screen wins even
                // when an editor class appears deeper in the stack.
                if (isCustomNpcHeavyEditorClassName(screenName)) return false;
                if (isCustomNpcDialogAllowedClassName(screenName)) return true;
            }
        } catch (Throwable ignored) {
        }

        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                String className = stack[i].getClassName();
                if (isCustomNpcScriptLikeClassName(className)) return false;
                if (isCustomNpcHeavyEditorClassName(className)) return false;
                if (isCustomNpcDialogAllowedClassName(className)) return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * The match ignores case and accepts three package prefixes plus a fixed set of exact dialog,
     * text block and text area class names.
     */
    private static boolean isCustomNpcDialogAllowedClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();
        if (lc.startsWith("noppes.npcs.client.gui.custom")) return true;
        if (lc.startsWith("noppes.npcs.client.gui.customoverlay")) return true;
        if (lc.startsWith("noppes.npcs.scripted.gui")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.guidialoginteract")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimoderndialoginteract")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimodernquestdialog")) return true;
        if (lc.equals("noppes.npcs.client.gui.player.guidialogimage")) return true;
        if (lc.equals("noppes.npcs.client.textblockclient")) return true;
        if (lc.equals("noppes.npcs.client.gui.util.guinpctextarea")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialog")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogoption")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogoptions")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpcdialogvisual")) return true;
        if (lc.equals("noppes.npcs.client.gui.subguinpctextarea")) return true;
        if (lc.equals("noppes.npcs.client.gui.select.guidialogselection")) return true;
        if (lc.equals("noppes.npcs.client.gui.advanced.guinpcdialognpcoptions")) return true;
        return false;
    }

    /**
     * Only classes under noppes.npcs.client.gui qualify, and script-like classes and four player
     * dialog screens are excluded. After that, any listed fragment matches; "manage" alone matches
     * any class whose name contains it.
     */
    private static boolean isCustomNpcHeavyEditorClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();
        if (!lc.startsWith("noppes.npcs.client.gui")) return false;
        if (isCustomNpcScriptLikeClassName(className)) return false;

        if (lc.equals("noppes.npcs.client.gui.player.guidialoginteract")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimoderndialoginteract")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.modern.guimodernquestdialog")) return false;
        if (lc.equals("noppes.npcs.client.gui.player.guidialogimage")) return false;

        if (lc.indexOf(".global.gui") >= 0) return true;
        if (lc.indexOf("manage") >= 0) return true;
        if (lc.indexOf("guinpcmanage") >= 0) return true;
        if (lc.indexOf("subguinpcquest") >= 0) return true;
        if (lc.indexOf("subguinpcavailability") >= 0) return true;
        if (lc.indexOf("guiquestselection") >= 0) return true;
        if (lc.indexOf("guinpcquesttype") >= 0) return true;
        if (lc.indexOf("guiquestlog") >= 0) return true;
        return false;
    }

    /**
     * An exception thrown by either check is swallowed and the next check runs.
     */
    private static boolean isCustomNpcScriptLikeScreenOrPath() {
        try {
            if (HexFontRenderer.isCustomNpcScriptGuiBypassActive()) return true;
        } catch (Throwable ignored) {
        }

        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int max = Math.min(stack.length, 72);
            for (int i = 2; i < max; i++) {
                String className = stack[i].getClassName();
                if (isCustomNpcScriptLikeClassName(className)) return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * The custom and scripted GUI prefixes are tested first, so those classes are never
     * script-like even when their names contain a fragment such as guiscript.
     */
    private static boolean isCustomNpcScriptLikeClassName(String className) {
        if (className == null) return false;
        String lc = className.toLowerCase();
        if (lc.startsWith("noppes.npcs.client.gui.custom")) return false;
        if (lc.startsWith("noppes.npcs.client.gui.customoverlay")) return false;
        if (lc.startsWith("noppes.npcs.scripted.gui")) return false;
        if (lc.startsWith("noppes.npcs.client.gui.script")) return true;
        if (lc.startsWith("noppes.npcs.client.gui.util.script")) return true;
        return lc.indexOf("guiscript") >= 0
                || lc.indexOf("scriptgui") >= 0
                || lc.indexOf("scriptinterface") >= 0
                || lc.indexOf("scripttextarea") >= 0
                || lc.indexOf("scriptlist") >= 0
                || lc.indexOf("scriptconsole") >= 0
                || lc.indexOf("scriptmenu") >= 0
                || lc.indexOf("scriptlanguages") >= 0;
    }

    /**
     * Creates an empty state on first use and repairs null slots. The returned array is the one
     * stored in the map, so writes to it update the area's state.
     */
    private static String[] getTextAreaState(Object area) {
        synchronized (TEXT_AREA_STATES) {
            String[] state = (String[]) TEXT_AREA_STATES.get(area);
            if (state == null) {
                state = new String[]{"", ""};
                TEXT_AREA_STATES.put(area, state);
            }
            if (state[0] == null) state[0] = "";
            if (state[1] == null) state[1] = "";
            return state;
        }
    }

    private static String findDanglingTagFragment(String s) {
        if (s == null || s.length() == 0) return "";
        // Uses whichever opener appears last, either an angle bracket or a guillemet.
        int lt = Math.max(s.lastIndexOf('<'), s.lastIndexOf('«'));
        if (lt < 0) return "";
        char open = s.charAt(lt);
        char close = open == '<' ? '>' : '»';
        String tail = s.substring(lt);
        if (tail.indexOf(close) >= 0) return "";
        String lower = tail.toLowerCase();
        // The tail always starts with the opener found above, so any tail that is still unclosed
        // is returned as the fragment.
        if (lower.startsWith("</") || lower.startsWith("< /") || lower.startsWith("«/") || lower.startsWith("« /")) return tail;
        if (lower.startsWith("<") || lower.startsWith("«")) return tail;
        return "";
    }

    /**
     * Recognizes a tag end left over from the previous segment: a bare closing bracket, or one or
     * two letters followed by one, as in "b>".
     */
    private static boolean startsWithTagTail(String s) {
        if (s == null || s.length() == 0) return false;
        if (s.startsWith(">") || s.startsWith("»")) return true;
        if (s.length() >= 2 && Character.isLetter(s.charAt(0)) && (s.charAt(1) == '>' || s.charAt(1) == '»')) return true;
        if (s.length() >= 3 && Character.isLetter(s.charAt(0)) && Character.isLetter(s.charAt(1)) && (s.charAt(2) == '>' || s.charAt(2) == '»')) return true;
        return false;
    }

    /**
     * Replays the old carry and then the segment through a tag stack, returning the still-open
     * tags in opening order. For example, carry "<#ff0000>" with segment "x<wave>y</#>" leaves
     * "<wave>".
     */
    private static String updateCarryTags(String previousCarry, String segment) {
        ArrayDeque stack = new ArrayDeque();
        if (previousCarry != null && previousCarry.length() > 0) scanTagsIntoStack(previousCarry, stack);
        if (segment != null && segment.length() > 0) scanTagsIntoStack(segment, stack);
        StringBuilder sb = new StringBuilder();
        Iterator it = stack.iterator();
        while (it.hasNext()) sb.append(String.valueOf(it.next()));
        return sb.toString();
    }

    /**
     * Tags whose names are not supported are skipped, so other markup never enters the carry.
     */
    private static void scanTagsIntoStack(String s, ArrayDeque stack) {
        if (s == null || s.length() == 0) return;
        Matcher matcher = HEX_TAG_SCAN.matcher(s);
        while (matcher.find()) {
            String tag = matcher.group(1);
            String name = canonicalTagName(extractTagName(tag));
            if (name == null || !isSupportedTagName(name)) continue;
            if (isClosingTag(tag)) {
                removeLastMatchingOpen(stack, name);
            } else {
                stack.addLast(tag);
            }
        }
    }

    /**
     * Removes the newest open tag with this name; a close tag with no matching open changes
     * nothing.
     */
    private static void removeLastMatchingOpen(ArrayDeque stack, String name) {
        if (stack == null || stack.isEmpty() || name == null) return;
        Iterator it = stack.descendingIterator();
        while (it.hasNext()) {
            String open = String.valueOf(it.next());
            String openName = canonicalTagName(extractTagName(open));
            if (name.equals(openName)) {
                it.remove();
                return;
            }
        }
    }

    private static boolean isClosingTag(String tag) {
        if (tag == null) return false;
        String t = tag.trim();
        return t.startsWith("</") || t.startsWith("«/");
    }

    /**
     * Skips whitespace and an optional slash after the opener. A # tag yields "#" whatever color
     * follows it. Otherwise letters are read up to the first non-letter, so "< /Wave >" gives
     * "wave" and "<g:red>" gives "grad".
     */
    private static String extractTagName(String tag) {
        if (tag == null) return null;
        String t = tag.trim();
        if (t.length() == 0) return null;
        if (t.charAt(0) != '<' && t.charAt(0) != '«') return null;
        int i = 1;
        while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        if (i < t.length() && t.charAt(i) == '/') {
            i++;
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }
        if (i >= t.length()) return null;
        if (t.charAt(i) == '#') return "#";
        int start = i;
        while (i < t.length() && Character.isLetter(t.charAt(i))) i++;
        if (i <= start) return null;
        String name = t.substring(start, i).toLowerCase();
        if (i < t.length() && t.charAt(i) == ':') {
            if ("g".equals(name)) return "grad";
            if ("pl".equals(name)) return "pulse";
        }
        return name;
    }

    /**
     * Folds aliases so an open and a close spelled differently still pair up: "<rb>" and
     * "</rainbow>" both become "rbw".
     */
    private static String canonicalTagName(String name) {
        if (name == null) return null;
        String n = name.toLowerCase();
        if ("g".equals(n)) return "grad";
        if ("pl".equals(n)) return "pulse";
        if ("rb".equals(n) || "rainbow".equals(n)) return "rbw";
        return n;
    }

    private static boolean isSupportedTagName(String name) {
        if (name == null) return false;
        name = canonicalTagName(name);
        return "#".equals(name)
                || "grad".equals(name)
                || "rbw".equals(name)
                || "pulse".equals(name)
                || "wave".equals(name)
                || "loop".equals(name)
                || "shake".equals(name)
                || "zoom".equals(name)
                || "rain".equals(name)
                || "scroll".equals(name)
                || "jitter".equals(name)
                || "wobble".equals(name)
                || "shootingstar".equals(name)
                || "gstar".equals(name)
                || "sparkle".equals(name)
                || "flicker".equals(name)
                || "glitch".equals(name)
                || "outline".equals(name)
                || "shadow".equals(name)
                || "glow".equals(name)
                || "snow".equals(name)
                || "rabbit".equals(name)
                || "easter".equals(name)
                || "chromasplit".equals(name)
                || "afterimage".equals(name)
                || "scanline".equals(name)
                || "hologram".equals(name)
                || "posterize".equals(name)
                || "banded".equals(name)
                || "runereveal".equals(name)
                || "rune".equals(name)
                || "eclipse".equals(name)
                || "constellation".equals(name)
                || "inkbleed".equals(name)
                || "shatter".equals(name)
                || "mirage".equals(name)
                || "heartbeat".equals(name);
    }

    /**
     * Calls the first static formatText on NoppesStringUtils whose first parameter is a String.
     * When the second parameter is an array, it receives args whole. Other parameter counts get
     * args spread from index 1 and padded with null, so three parameters with args {a} receive
     * text, a, null. Any failure, or a null result, returns the text unchanged.
     */
    private static String formatNpcText(String text, Object[] args) {
        try {
            Class utils = Class.forName("noppes.npcs.NoppesStringUtils");
            Method[] methods = utils.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (!"formatText".equals(method.getName())) continue;
                Class[] types = method.getParameterTypes();
                if (types.length <= 0 || !String.class.equals(types[0])) continue;
                method.setAccessible(true);
                if (types.length == 1) {
                    Object out = method.invoke(null, new Object[]{text});
                    return out == null ? text : String.valueOf(out);
                }
                if (types.length == 2 && types[1].isArray()) {
                    Object out = method.invoke(null, new Object[]{text, args});
                    return out == null ? text : String.valueOf(out);
                }
                Object[] invokeArgs = new Object[types.length];
                invokeArgs[0] = text;
                for (int argIndex = 1; argIndex < invokeArgs.length; argIndex++) {
                    invokeArgs[argIndex] = args != null && args.length >= argIndex ? args[argIndex - 1] : null;
                }
                Object out = method.invoke(null, invokeArgs);
                return out == null ? text : String.valueOf(out);
            }
        } catch (Throwable ignored) {
        }
        return text;
    }

    private static void addTextBlockLine(List lines, String text, ChatStyle style) {
        ChatComponentText component = new ChatComponentText(text == null ? "" : text);
        if (style != null) component.func_150255_a(style);
        lines.add(component);
    }

    /**
     * Returns null unless the block's lines field holds a List; the caller then clears and refills
     * that list in place.
     */
    private static List getTextBlockLines(Object block) {
        try {
            Field f = findField(block.getClass(), "lines");
            if (f == null) return null;
            f.setAccessible(true);
            Object value = f.get(block);
            if (!(value instanceof List)) return null;
            return (List) value;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns a new ChatStyle when there is no style field or the field holds something else.
     */
    private static ChatStyle getTextBlockStyle(Object block) {
        try {
            Field f = findField(block.getClass(), "style");
            if (f == null) return new ChatStyle();
            f.setAccessible(true);
            Object value = f.get(block);
            if (value instanceof ChatStyle) return (ChatStyle) value;
        } catch (Throwable ignored) {
        }
        return new ChatStyle();
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared field with
     * this name, whatever its access level, or null once the chain runs out.
     */
    private static Field findField(Class type, String name) {
        Class cur = type;
        while (cur != null) {
            try {
                return cur.getDeclaredField(name);
            } catch (Throwable ignored) {
                cur = cur.getSuperclass();
            }
        }
        return null;
    }
}
