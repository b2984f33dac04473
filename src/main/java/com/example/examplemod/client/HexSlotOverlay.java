/*
 * Draws socket pips over container slots after each container screen has finished drawing.
 * onDrawScreen finds the panel's top-left corner, sets up GL state once, and walks every slot of
 * the open container. It hands each stack with socket data to drawPips, which reads the socket
 * counts from HexSocketAPI. The corner comes from readGuiField, which resolves the protected
 * fields by reflection and keeps them in static fields shared by all screens.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Hex socket pips over inventory slots: every item with socket data (HexSocketAPI) shows one small square per
 * socket it can have along its slot's top edge: filled (purple), open (white) or still closed (dark).
 */
@SideOnly(Side.CLIENT)
public final class HexSlotOverlay {
    private static final int FILLED = 0xFFB455FF;
    private static final int OPEN = 0xFFE8E8E8;
    private static final int CLOSED = 0xFF3A3A3A;
    /**
     * Colours are ARGB: the three pip fills are opaque, while the border's 0xC0 alpha leaves it
     * slightly see-through.
     */
    private static final int BORDER = 0xC0000000;

    private static boolean registered = false;
    /**
     * Stays null until resolved; when neither name resolves, the cache stays null and the lookup
     * runs again on the next frame.
     */
    private static Field guiLeftField;
    private static Field guiTopField;

    private HexSlotOverlay() {}

    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(new HexSlotOverlay());
    }

    @SubscribeEvent
    public void onDrawScreen(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (event == null || !(event.gui instanceof GuiContainer)) return;
        GuiContainer gui = (GuiContainer) event.gui;
        if (gui.field_147002_h == null || gui.field_147002_h.field_75151_b == null) return;
        // The fallback assumes a centred 176 by 166 panel, so a screen 427 wide gives (427 - 176)
        // / 2 = 125.
        int left = readGuiField(gui, true, (gui.field_146294_l - 176) / 2);
        int top = readGuiField(gui, false, (gui.field_146295_m - 166) / 2);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        // Lifting to z 300 with depth testing off keeps the pips over the slot items already
        // drawn.
        GL11.glTranslatef(0.0F, 0.0F, 300.0F);
        for (int i = 0; i < gui.field_147002_h.field_75151_b.size(); i++) {
            Slot slot = (Slot) gui.field_147002_h.field_75151_b.get(i);
            ItemStack stack = slot == null ? null : slot.func_75211_c();
            if (!HexSocketAPI.hasSocketData(stack)) continue;
            drawPips(left + slot.field_75223_e, top + slot.field_75221_f, stack);
        }
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    private static void drawPips(int x, int y, ItemStack stack) {
        // Open sockets beyond the maximum still get a pip, so a maximum of 2 with 3 open draws
        // three.
        int max = Math.max(HexSocketAPI.getSocketsMax(stack), HexSocketAPI.getSocketsOpen(stack));
        int open = HexSocketAPI.getSocketsOpen(stack);
        int filled = HexSocketAPI.getSocketsFilled(stack);
        for (int i = 0; i < max; i++) {
            // Pips sit 4 pixels apart, each a 2 by 2 fill inside a 4 by 4 border, so pip 2 fills
            // x+9 to x+11.
            int px = x + 1 + i * 4;
            int py = y + 1;
            Gui.func_73734_a(px - 1, py - 1, px + 3, py + 3, BORDER);
            // Filled wins over open: with 4 max, 3 open and 1 filled, the row reads purple, white,
            // white, dark.
            Gui.func_73734_a(px, py, px + 2, py + 2, i < filled ? FILLED : (i < open ? OPEN : CLOSED));
        }
    }

    // Reads the protected guiLeft/guiTop by reflection, caching the resolved field.
    private static int readGuiField(GuiContainer gui, boolean left, int fallback) {
        try {
            Field field = left ? guiLeftField : guiTopField;
            if (field == null) {
                String[] names = left ? new String[] { "guiLeft", "field_147003_i" } : new String[] { "guiTop", "field_147009_r" };
                for (int i = 0; i < names.length && field == null; i++) {
                    try {
                        field = GuiContainer.class.getDeclaredField(names[i]);
                        field.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                }
                if (left) guiLeftField = field;
                else guiTopField = field;
            }
            // A field that cannot be read, or any other error, gives the centred fallback.
            return field == null ? fallback : field.getInt(gui);
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
