package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiScreenEvent;

/**
 * CustomNPC script screens show script code, full of '<' and '&': once such a screen is set up (Forge bus), its
 * own font renderer is swapped from HexFontRenderer to the vanilla one, so everything it draws through it stays
 * plain even when another screen is the current one.
 */
@SideOnly(Side.CLIENT)
public class CustomNpcScriptGuiFontGuard {
    private static Field fontField;

    @SubscribeEvent
    public void onInitGui(GuiScreenEvent.InitGuiEvent.Post event) {
        if (event == null || event.gui == null || !isScriptGui(event.gui)) return;
        try {
            Field field = fontField();
            if (field == null) return;
            Object font = field.get(event.gui);
            if (!(font instanceof HexFontRenderer)) return;
            FontRenderer vanilla = ((HexFontRenderer) font).getVanillaDelegate();
            if (vanilla != null) field.set(event.gui, vanilla);
        } catch (Throwable ignored) {
        }
    }

    // The same screens HexFontRenderer steps aside for.
    private static boolean isScriptGui(GuiScreen gui) {
        String lc = gui.getClass().getName().toLowerCase();
        return lc.startsWith("noppes.npcs.client.gui.script") || lc.startsWith("noppes.npcs.client.gui.util.script");
    }

    private static Field fontField() {
        if (fontField != null) return fontField;
        String[] names = { "fontRendererObj", "field_146289_q" };
        for (int i = 0; i < names.length; i++) {
            try {
                Field f = GuiScreen.class.getDeclaredField(names[i]);
                f.setAccessible(true);
                return fontField = f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
