/*
 * Adds a small sort button to container screens on the client, sends a sort request to the server
 * when it is pressed, and draws a tooltip while the mouse is over it. Three Forge GUI event
 * handlers work together. The init handler places the button once, and the button is recognised
 * later only by its id. The click handler picks a mode and a hotbar flag from the screen type and
 * the Shift key, then sends a PacketInventorySort. The draw handler finds the button again through
 * reflection on the screen's button list. The reflection helpers try both the development and the
 * SRG field names, walking up the class hierarchy, and fall back to defaults.
 */
package com.example.examplemod.client.inventory;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketInventorySort;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraftforge.client.event.GuiScreenEvent;

import org.lwjgl.input.Keyboard;

public final class InventorySortButtonClient {
    /**
     * The handlers below match the button on this id alone, so any other button with the same id
     * would be treated as the sort button.
     */
    private static final int BUTTON_ID = 760101;
    private static final int BUTTON_W = 16;
    private static final int BUTTON_H = 14;

    @SubscribeEvent
    public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) {
        if (event == null || event.gui == null || event.buttonList == null) return;
        if (!(event.gui instanceof GuiContainer)) return;
        if (!shouldShowButton((GuiContainer)event.gui)) return;

        // Stops a second sort button from being added if the list already holds one with this id.
        if (hasSortButton(event.buttonList)) return;

        GuiContainer gui = (GuiContainer)event.gui;
        // The fallback centres a 176x166 panel; for example, a screen width of 427 gives (427 -
        // 176) / 2 = 125.
        int left = readIntField(gui, new String[] { "guiLeft", "field_147003_i" }, (gui.field_146294_l - 176) / 2);
        int top = readIntField(gui, new String[] { "guiTop", "field_147009_r" }, (gui.field_146295_m - 166) / 2);

        // By default the button sits just left of the panel with a 6 px gap; with left 125 this
        // gives x = 125 - 16 - 6 = 103.
        int x = left - BUTTON_W - 6;
        int y = top + 6;
        if (gui instanceof GuiInventory) {
            x = left + 102;
            y = top + 67;
        } else if (gui instanceof GuiContainerCreative) {
            x = left - BUTTON_W - 2;
            y = top + 87;
        }
        // Keeps a 4 px margin on every edge it checks; for example, with a height of 240 and y of
        // 230, y becomes 240 - 14 - 4 = 222 so the whole button stays visible.
        if (x < 4) x = 4;
        if (y < 4) y = 4;
        if (y + BUTTON_H > gui.field_146295_m - 4) y = gui.field_146295_m - BUTTON_H - 4;

        event.buttonList.add(new HexSortButton(BUTTON_ID, x, y, BUTTON_W, BUTTON_H));
    }

    @SubscribeEvent
    public void onButton(GuiScreenEvent.ActionPerformedEvent.Post event) {
        if (event == null || event.button == null || event.gui == null) return;
        if (event.button.field_146127_k != BUTTON_ID) return;
        if (!(event.gui instanceof GuiContainer)) return;
        // If no network channel exists, a click does nothing.
        if (HexFracNet.CHANNEL == null) return;

        // Other containers send mode 2 unless Shift is held, which switches to mode 1 with the
        // hotbar included. The player and creative inventories always use mode 1 and include the
        // hotbar only with Shift. The tooltip text mirrors these same cases.
        byte mode = (byte)2;
        boolean includeHotbar = false;
        if ((event.gui instanceof GuiInventory) || (event.gui instanceof GuiContainerCreative)) {
            mode = (byte)1;
            includeHotbar = isShiftDown();
        } else if (isShiftDown()) {
            mode = (byte)1;
            includeHotbar = true;
        }
        HexFracNet.CHANNEL.sendToServer(new PacketInventorySort(mode, includeHotbar));
    }

    @SubscribeEvent
    public void onDrawScreen(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (event == null || event.gui == null) return;
        if (!(event.gui instanceof GuiContainer)) return;

        // The screen's button list is not reachable directly, so readButtonList fetches it by
        // reflection on every frame.
        GuiButton btn = findSortButton(readButtonList(event.gui));
        if (!(btn instanceof HexSortButton)) return;
        if (!btn.field_146125_m) return;
        if (!((HexSortButton)btn).isActuallyHovered(event.mouseX, event.mouseY)) return;

        List lines = new ArrayList();
        if (event.gui instanceof GuiInventory || event.gui instanceof GuiContainerCreative) {
            lines.add("Sort inventory");
            lines.add("Shift: include hotbar");
        } else {
            lines.add("Sort chest / container");
            lines.add("Shift: sort player inventory");
        }
        drawTooltip(event.gui, lines, event.mouseX, event.mouseY);
    }

    /**
     * The tooltip width comes from the widest non-null line. The height is 8 px for the first line
     * plus 10 px for each extra line, so two lines give 18.
     */
    private static void drawTooltip(GuiScreen gui, List lines, int mouseX, int mouseY) {
        if (gui == null || lines == null || lines.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71466_p == null) return;

        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            Object o = lines.get(i);
            if (o == null) continue;
            int w = mc.field_71466_p.func_78256_a(String.valueOf(o));
            if (w > width) width = w;
        }

        int x = mouseX + 10;
        int y = mouseY - 4;
        int h = 8 + Math.max(0, lines.size() - 1) * 10;
        int screenW = readIntField(gui, new String[] { "width", "field_146294_l" }, 320);
        int screenH = readIntField(gui, new String[] { "height", "field_146295_m" }, 240);
        // Overflow past the right or bottom edge shifts the box back inside the screen. The 4 px
        // minimum is applied last, so it wins on screens too small for the box.
        if (x + width + 8 > screenW) x = screenW - width - 8;
        if (y + h + 8 > screenH) y = screenH - h - 8;
        if (x < 4) x = 4;
        if (y < 4) y = 4;

        int bg = -535818224;
        int border = -4198432;
        // Draws the background first, then four 1 px border strips: top, bottom, left and right.
        GuiScreen.func_73734_a(x - 3, y - 4, x + width + 3, y + h + 4, bg);
        GuiScreen.func_73734_a(x - 3, y - 5, x + width + 3, y - 4, border);
        GuiScreen.func_73734_a(x - 3, y + h + 4, x + width + 3, y + h + 5, border);
        GuiScreen.func_73734_a(x - 4, y - 4, x - 3, y + h + 4, border);
        GuiScreen.func_73734_a(x + width + 3, y - 4, x + width + 4, y + h + 4, border);

        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            // Each line is drawn 10 px below the previous one, matching the height worked out
            // above.
            mc.field_71466_p.func_78261_a(line, x, y + i * 10, 0xFFFFFFFF);
        }
    }

    private static boolean shouldShowButton(GuiContainer gui) {
        if (gui == null) return false;
        if (gui instanceof GuiInventory) return true;
        if (gui instanceof GuiContainerCreative) return true;

        String name = gui.getClass().getName();
        if (name == null) return false;
        // Screens whose class lives in this package prefix never get the button; other container
        // screens get it by default.
        if (name.startsWith("com.example.examplemod.client.gui.")) return false;
        return true;
    }

    private static boolean hasSortButton(List buttons) {
        return findSortButton(buttons) != null;
    }

    private static GuiButton findSortButton(List buttons) {
        if (buttons == null) return null;
        for (int i = 0; i < buttons.size(); i++) {
            Object o = buttons.get(i);
            if (o instanceof GuiButton && ((GuiButton)o).field_146127_k == BUTTON_ID) return (GuiButton)o;
        }
        return null;
    }

    private static boolean isButtonHovered(GuiButton button, int mouseX, int mouseY) {
        // Uses a half-open rectangle, so a point on the right or bottom edge counts as outside.
        return button != null && button.field_146125_m
            && mouseX >= button.field_146128_h && mouseY >= button.field_146129_i
            && mouseX < button.field_146128_h + button.field_146120_f
            && mouseY < button.field_146129_i + button.field_146121_g;
    }

    // Walks the class hierarchy for the protected button list (dev or SRG name).
    private static List readButtonList(GuiScreen gui) {
        if (gui == null) return null;
        Class c = gui.getClass();
        while (c != null) {
            try {
                // In each class it tries the development name and then the SRG name before moving
                // to the superclass. Any failure is swallowed, and null is returned if neither
                // name is found anywhere.
                Field f = c.getDeclaredField("buttonList");
                f.setAccessible(true);
                return (List)f.get(gui);
            } catch (Throwable ignored) {
                try {
                    Field f = c.getDeclaredField("field_146292_n");
                    f.setAccessible(true);
                    return (List)f.get(gui);
                } catch (Throwable ignored2) {
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static boolean isShiftDown() {
        try {
            // Key codes 42 and 54 are LWJGL's left and right Shift; any error while reading the
            // keyboard counts as not pressed.
            return Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int readIntField(Object target, String[] names, int fallback) {
        if (target == null || names == null) return fallback;
        Class cls = target.getClass();
        while (cls != null) {
            for (int i = 0; i < names.length; i++) {
                try {
                    // The first listed name declared in the nearest class wins. If a name is
                    // missing or the field is not readable as an int, the next name is tried.
                    Field f = cls.getDeclaredField(names[i]);
                    f.setAccessible(true);
                    return f.getInt(target);
                } catch (Throwable ignored) {
                }
            }
            cls = cls.getSuperclass();
        }
        return fallback;
    }
}
