/*
 * Hooks that GUI, menu and button drawing code call at named phases to repair OpenGL blend state
 * and optionally print throttled diagnostic lines. System properties read once at class load
 * decide whether blend repair, per-button repair and logging are active. onActionMenu keeps a
 * per-thread nesting depth that widens which phases are repaired. Outside a menu, repair applies
 * only to draw, init and action phases, and only when the current screen or the calling GUI has
 * one of two class-name prefixes. Each log line combines reflectively read fields of the target
 * and the current screen with a dump of GL state.
 */
package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Debug logging and GUI blend-state hooks for JRM screens and ActionMenu.
 *
 * Controlled with JVM system properties:
 * - -Dhex.debug.jrmgui=true
 * - -Dhex.fix.jrmgui.blend=true|false (default true)
 * - -Dhex.fix.jrmgui.buttonBlend=true (also apply fix at button draw)
 */
public final class JRMGuiDebugHooks {

    /**
     * These flags are fixed at class initialization; changing the properties later has no effect.
     */
    private static final boolean DEBUG = getBool("hex.debug.jrmgui", false);
    private static final boolean FIX_BLEND = getBool("hex.fix.jrmgui.blend", true);
    private static final boolean FIX_BUTTON_BLEND = getBool("hex.fix.jrmgui.buttonBlend", false);

    // Minimum interval between repeated non-forced log lines per key.
    private static final long DRAW_THROTTLE_MS = 250L;
    /**
     * Button events use this longer window; every other phase uses DRAW_THROTTLE_MS.
     */
    private static final long BUTTON_THROTTLE_MS = 400L;

    /**
     * Last print time in milliseconds per phase, target class and current screen key, used by
     * shouldLog. Entries are never removed.
     */
    private static final Map<String, Long> LAST_LOG = new HashMap<String, Long>();
    /**
     * Per-thread count of ActionMenu enter calls not yet matched by exit; absent means 0.
     */
    private static final ThreadLocal<Integer> ACTION_MENU_DEPTH = new ThreadLocal<Integer>();
    /**
     * Set while logSnapshot runs on this thread, so a nested call returns at once instead of
     * recursing.
     */
    private static final ThreadLocal<Boolean> REENTRANT = new ThreadLocal<Boolean>();

    private JRMGuiDebugHooks() {
    }

    /**
     * Phases other than enter and exit only log. The depth rises before logging on enter and falls
     * after logging on exit, so the printed depth counts this menu in both cases. It never drops
     * below 0, so an unmatched exit leaves it at 0. ActionMenu events always bypass the log
     * throttle.
     */
    public static void onActionMenu(Object actionMenu, String phase) {
        if ("enter".equals(phase)) {
            setActionMenuDepth(getActionMenuDepth() + 1);
            maybeFixGuiBlend("ActionMenu.enter");
        }

        if (DEBUG) {
            logSnapshot("ActionMenu." + phase, actionMenu, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
        }

        if ("exit".equals(phase)) {
            maybeFixGuiBlend("ActionMenu.exit");
            int depth = getActionMenuDepth() - 1;
            if (depth < 0) {
                depth = 0;
            }
            setActionMenuDepth(depth);
        }
    }

    public static void onGui(Object gui, String phase) {
        if (shouldFixGuiPhase(gui, phase)) {
            maybeFixGuiBlend("Gui." + phase);
        }
        if (!DEBUG) {
            return;
        }
        // Enter and exit phases and those starting with initGui or actionPerformed bypass the
        // throttle. Other phases, such as repeated draw calls, print at most once per 250 ms per
        // key.
        boolean force = endsWith(phase, ".enter") || endsWith(phase, ".exit") || startsWith(phase, "initGui") || startsWith(phase, "actionPerformed");
        logSnapshot("Gui." + phase, gui, Integer.MIN_VALUE, Integer.MIN_VALUE, force);
    }

    public static void onGuiMouse(Object gui, String phase, int mouseX, int mouseY) {
        if (shouldFixGuiPhase(gui, phase)) {
            maybeFixGuiBlend("Gui." + phase);
        }
        if (!DEBUG) {
            return;
        }

        // Only drawScreen enter and exit are forced here; other mouse phases go through the
        // throttle.
        boolean force = startsWith(phase, "drawScreen.enter") || startsWith(phase, "drawScreen.exit");
        logSnapshot("Gui." + phase, gui, mouseX, mouseY, force);
    }

    /**
     * Does nothing unless an ActionMenu is open on this thread or the current screen's class has a
     * matching prefix. Button-level repair needs both FIX_BUTTON_BLEND and FIX_BLEND, because
     * maybeFixGuiBlend checks the latter as well. Button logs are never forced.
     */
    public static void onButtonDraw(Object button, String phase, int mouseX, int mouseY) {
        // Only act inside JRM screens or an open ActionMenu.
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen current = mc != null ? mc.field_71462_r : null;
        boolean jrmContext = getActionMenuDepth() > 0 || isJrmGui(current);
        if (!jrmContext) {
            return;
        }

        if ("enter".equals(phase) && FIX_BUTTON_BLEND) {
            maybeFixGuiBlend("Button.enter");
        }

        if (DEBUG) {
            logSnapshot("Button." + phase, button, mouseX, mouseY, false);
        }
    }

    private static void logSnapshot(String phase, Object target, int mouseX, int mouseY, boolean force) {
        if (!DEBUG) {
            return;
        }
        // Guard against re-entrant logging on the same thread.
        if (Boolean.TRUE.equals(REENTRANT.get())) {
            return;
        }
        REENTRANT.set(Boolean.TRUE);
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen current = mc != null ? mc.field_71462_r : null;

            String tName = target != null ? target.getClass().getName() : "<null>";
            String cName = current != null ? current.getClass().getName() : "<null>";

            // The key combines phase, target class and current screen class, so the same phase on
            // different screens is throttled separately.
            String key = phase + "|" + tName + "|" + cName;
            long throttleMs = phase.startsWith("Button.") ? BUTTON_THROTTLE_MS : DRAW_THROTTLE_MS;
            if (!force && !shouldLog(key, throttleMs)) {
                return;
            }

            StringBuilder sb = new StringBuilder(512);
            sb.append("[HexColorText][JRMGuiDebug] ");
            sb.append(phase);
            sb.append(" owner=").append(tName);
            appendGuiMeta(sb, "owner", target);
            sb.append(" current=").append(cName);
            appendGuiMeta(sb, "current", current);
            // Integer.MIN_VALUE marks calls made without a mouse position, and the mouse field is
            // left out for them.
            if (mouseX != Integer.MIN_VALUE) {
                sb.append(" mouse=").append(mouseX).append(',').append(mouseY);
            }
            sb.append(" actionMenuDepth=").append(getActionMenuDepth());

            appendButtonMeta(sb, target);
            appendGlState(sb);

            System.out.println(sb.toString());
        } catch (Throwable t) {
            // Report the failure in a single line.
            System.out.println("[HexColorText][JRMGuiDebug] log failure phase=" + phase + " err=" + t);
        } finally {
            // Cleared in finally so that a thrown error or an early throttled return does not
            // leave logging switched off for this thread.
            REENTRANT.set(Boolean.FALSE);
        }
    }

    /**
     * Reads five fields by name and prints only those that exist and hold numbers, space-separated
     * inside label{...}; if none are found nothing is appended. For example, guiLeft 40 and xSize
     * 176 alone give " owner{left=40 xSize=176}".
     */
    private static void appendGuiMeta(StringBuilder sb, String label, Object o) {
        if (o == null) {
            return;
        }
        Integer guiID = tryGetInt(o, "guiID");
        Integer left = tryGetInt(o, "guiLeft");
        Integer top = tryGetInt(o, "guiTop");
        Integer xSize = tryGetInt(o, "xSize");
        Integer ySize = tryGetInt(o, "ySize");
        if (guiID == null && left == null && top == null && xSize == null && ySize == null) {
            return;
        }
        sb.append(' ').append(label).append("{");
        boolean first = true;
        if (guiID != null) {
            sb.append("guiID=").append(guiID.intValue());
            first = false;
        }
        if (left != null) {
            if (!first) {
                sb.append(' ');
            }
            sb.append("left=").append(left.intValue());
            first = false;
        }
        if (top != null) {
            if (!first) {
                sb.append(' ');
            }
            sb.append("top=").append(top.intValue());
            first = false;
        }
        if (xSize != null) {
            if (!first) {
                sb.append(' ');
            }
            sb.append("xSize=").append(xSize.intValue());
            first = false;
        }
        if (ySize != null) {
            if (!first) {
                sb.append(' ');
            }
            sb.append("ySize=").append(ySize.intValue());
        }
        sb.append('}');
    }

    private static void appendButtonMeta(StringBuilder sb, Object o) {
        if (o == null) {
            return;
        }

        // Each lookup passes the field_ name first and then the second name. findField tries both
        // in each class while walking up the hierarchy.
        Integer id = tryGetInt(o, "field_146127_k", "id");
        Integer x = tryGetInt(o, "field_146128_h", "xPosition");
        Integer y = tryGetInt(o, "field_146129_i", "yPosition");
        Integer w = tryGetInt(o, "field_146120_f", "width");
        Integer h = tryGetInt(o, "field_146121_g", "height");
        Boolean visible = tryGetBoolean(o, "field_146125_m", "visible");
        Boolean enabled = tryGetBoolean(o, "field_146124_l", "enabled");
        String text = tryGetString(o, "field_146126_j", "displayString");

        if (id == null && x == null && y == null && w == null && h == null && visible == null && enabled == null && text == null) {
            return;
        }

        sb.append(" button{");
        boolean first = true;
        if (id != null) {
            sb.append("id=").append(id.intValue());
            first = false;
        }
        // Position and size print as pairs with -1 for a missing half, so x 10 with no y gives
        // xy=10,-1.
        if (x != null || y != null) {
            if (!first) sb.append(' ');
            sb.append("xy=").append(x != null ? x.intValue() : -1).append(',').append(y != null ? y.intValue() : -1);
            first = false;
        }
        if (w != null || h != null) {
            if (!first) sb.append(' ');
            sb.append("wh=").append(w != null ? w.intValue() : -1).append('x').append(h != null ? h.intValue() : -1);
            first = false;
        }
        if (visible != null) {
            if (!first) sb.append(' ');
            sb.append("visible=").append(visible.booleanValue());
            first = false;
        }
        if (enabled != null) {
            if (!first) sb.append(' ');
            sb.append("enabled=").append(enabled.booleanValue());
            first = false;
        }
        if (text != null) {
            if (!first) sb.append(' ');
            sb.append("text=").append(sanitize(text));
        }
        sb.append('}');
    }

    /**
     * Returns false when repair is off or the phase is null. Any phase qualifies while an
     * ActionMenu is open on this thread. Otherwise the phase must start with drawScreen, initGui
     * or actionPerformed, and either the current screen or the passed gui must have a matching
     * class-name prefix.
     */
    private static boolean shouldFixGuiPhase(Object gui, String phase) {
        if (!FIX_BLEND) {
            return false;
        }
        if (phase == null) {
            return false;
        }

        // Inside an ActionMenu every phase is fixed.
        if (getActionMenuDepth() > 0) {
            return true;
        }

        // Otherwise only draw/init/action phases of JRM screens.
        if (!(startsWith(phase, "drawScreen") || startsWith(phase, "initGui") || startsWith(phase, "actionPerformed"))) {
            return false;
        }

        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen current = mc != null ? mc.field_71462_r : null;
        if (isJrmGui(current)) {
            return true;
        }
        return isJrmObject(gui);
    }

    /**
     * Applies the same prefix test as isJrmGui, but to any object; any exception counts as no
     * match.
     */
    private static boolean isJrmObject(Object gui) {
        if (gui == null) {
            return false;
        }
        try {
            String n = gui.getClass().getName();
            return startsWith(n, "JinRyuu.JRMCore.") || startsWith(n, "JinRyuu.DragonBC.");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Queries five pieces of GL state and writes only when one of them differs from the expected
     * GUI state, so frames that already match cost only the queries. When a write happens it also
     * enables 2D texturing, sets the alpha function to greater than 0.1 and resets the color to
     * opaque white, none of which are part of the check. Errors are swallowed and printed only in
     * debug mode.
     */
    private static void maybeFixGuiBlend(String phase) {
        if (!FIX_BLEND) {
            return;
        }

        try {
            boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
            boolean alphaEnabled = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
            boolean lightingEnabled = GL11.glIsEnabled(GL11.GL_LIGHTING);
            int src = GL11.glGetInteger(GL11.GL_BLEND_SRC);
            int dst = GL11.glGetInteger(GL11.GL_BLEND_DST);

            boolean needFix = !blendEnabled
                    || !alphaEnabled
                    || lightingEnabled
                    || src != GL11.GL_SRC_ALPHA
                    || dst != GL11.GL_ONE_MINUS_SRC_ALPHA;

            if (!needFix) {
                return;
            }

            // Standard GUI state.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            if (DEBUG) {
                System.out.println("[HexColorText][JRMGuiDebug] forced GUI blend state reason=" + phase
                        + " prev{blend=" + blendEnabled
                        + " alpha=" + alphaEnabled
                        + " lighting=" + lightingEnabled
                        + " src=" + src
                        + " dst=" + dst + "}");
            }
        } catch (Throwable t) {
            if (DEBUG) {
                System.out.println("[HexColorText][JRMGuiDebug] blend fix failure reason=" + phase + " err=" + t);
            }
        }
    }

    private static void appendGlState(StringBuilder sb) {
        try {
            sb.append(" gl{");
            sb.append("blend=").append(GL11.glIsEnabled(GL11.GL_BLEND));
            sb.append(" alpha=").append(GL11.glIsEnabled(GL11.GL_ALPHA_TEST));
            sb.append(" depth=").append(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
            sb.append(" lighting=").append(GL11.glIsEnabled(GL11.GL_LIGHTING));
            sb.append(" tex2d=").append(GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
            sb.append(" cull=").append(GL11.glIsEnabled(GL11.GL_CULL_FACE));
            sb.append(" depthMask=").append(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
            sb.append(" blendSrc=").append(GL11.glGetInteger(GL11.GL_BLEND_SRC));
            sb.append(" blendDst=").append(GL11.glGetInteger(GL11.GL_BLEND_DST));
            sb.append(" tex=").append(GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));

            // The buffer holds 16 floats; only the first four, the current RGBA color, are
            // printed.
            FloatBuffer cols = BufferUtils.createFloatBuffer(16);
            GL11.glGetFloat(GL11.GL_CURRENT_COLOR, cols);
            sb.append(" color=").append(fmt(cols.get(0))).append(',').append(fmt(cols.get(1))).append(',')
                    .append(fmt(cols.get(2))).append(',').append(fmt(cols.get(3)));
            sb.append('}');
        } catch (Throwable t) {
            // A GL failure partway through keeps the text already written and then adds a separate
            // err block, rather than dropping the whole log line.
            sb.append(" gl{err=").append(t).append("}");
        }
    }

    private static boolean isJrmGui(GuiScreen current) {
        if (current == null) {
            return false;
        }
        String n = current.getClass().getName();
        return startsWith(n, "JinRyuu.JRMCore.") || startsWith(n, "JinRyuu.DragonBC.");
    }

    /**
     * A key prints if it has never been seen or if at least throttleMs has passed. With a 250 ms
     * window, a repeat after 249 ms is dropped, while one after 250 ms prints and restarts the
     * timer.
     */
    private static boolean shouldLog(String key, long throttleMs) {
        Long prev = LAST_LOG.get(key);
        long now = System.currentTimeMillis();
        if (prev != null && (now - prev.longValue()) < throttleMs) {
            return false;
        }
        LAST_LOG.put(key, Long.valueOf(now));
        return true;
    }

    private static int getActionMenuDepth() {
        Integer v = ACTION_MENU_DEPTH.get();
        return v != null ? v.intValue() : 0;
    }

    private static void setActionMenuDepth(int v) {
        ACTION_MENU_DEPTH.set(Integer.valueOf(v));
    }

    /**
     * Returns null when no matching field exists, its value is not a Number, or reading it fails;
     * any Number is narrowed with intValue.
     */
    private static Integer tryGetInt(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) {
            return null;
        }
        try {
            Object v = f.get(target);
            if (!(v instanceof Number)) {
                return null;
            }
            return Integer.valueOf(((Number) v).intValue());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns null unless the found field currently holds a Boolean.
     */
    private static Boolean tryGetBoolean(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) {
            return null;
        }
        try {
            Object v = f.get(target);
            if (!(v instanceof Boolean)) {
                return null;
            }
            return (Boolean) v;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any non-null value is converted with String.valueOf, so fields that are not strings also
     * yield text.
     */
    private static String tryGetString(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) {
            return null;
        }
        try {
            Object v = f.get(target);
            return v != null ? String.valueOf(v) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the target's own class first and then each superclass, trying the names in order
     * within each class. The first declared field found is made accessible and returned. A name
     * declared in a subclass therefore wins over an earlier-listed name declared in a superclass.
     */
    private static Field findField(Object target, String... names) {
        if (target == null || names == null) {
            return null;
        }

        Class<?> c = target.getClass();
        while (c != null) {
            for (int i = 0; i < names.length; i++) {
                try {
                    Field f = c.getDeclaredField(names[i]);
                    f.setAccessible(true);
                    return f;
                } catch (Throwable ignored) {
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Treats true, yes and y in any case, or 1, as true; any other non-blank value is false. A
     * missing or blank property, or a failure reading it, gives def.
     */
    private static boolean getBool(String name, boolean def) {
        try {
            String v = System.getProperty(name);
            if (v == null) {
                return def;
            }
            v = v.trim();
            if (v.length() == 0) {
                return def;
            }
            return "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v);
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * Replaces line breaks with spaces and wraps the text in quotes. Text longer than 80
     * characters keeps its first 77 plus three dots, so the quoted body is at most 80 characters.
     */
    private static String sanitize(String s) {
        if (s == null) {
            return "<null>";
        }
        s = s.replace('\n', ' ');
        s = s.replace('\r', ' ');
        if (s.length() > 80) {
            return '"' + s.substring(0, 77) + "...\"";
        }
        return '"' + s + '"';
    }

    /**
     * A null string or prefix gives false instead of throwing.
     */
    private static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    private static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    private static String fmt(float v) {
        // Avoid locale dependent formatting.
        return String.format(Locale.US, "%.3f", Float.valueOf(v));
    }
}
