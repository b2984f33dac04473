// Stand-in for CustomNPC+, not the real class: only what HexColorText patches.
package noppes.npcs.client.gui.script;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ResourceLocation;

// CustomNPC+'s global scripts screen, 176x222 on its menu background.
public class GuiScriptGlobal extends GuiScreen {
    public ResourceLocation background;

    public GuiScriptGlobal() { background = new ResourceLocation("customnpcs", "textures/gui/menubg.png"); }
}
