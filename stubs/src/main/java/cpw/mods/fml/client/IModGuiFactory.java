// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.client;

import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;

// FML makes the @Mod(guiFactory) class with its no-arg constructor; the mod list's Config button opens
// mainConfigGuiClass() through its (GuiScreen parent) constructor.
public interface IModGuiFactory {
    void initialize(Minecraft minecraftInstance);

    Class<? extends GuiScreen> mainConfigGuiClass();

    Set<RuntimeOptionCategoryElement> runtimeGuiCategories();

    RuntimeOptionGuiHandler getHandlerFor(RuntimeOptionCategoryElement element);

    public static class RuntimeOptionCategoryElement {
        public final String parent;
        public final String child;

        public RuntimeOptionCategoryElement(String parent, String child) { this.parent = parent; this.child = child; }
    }

    public interface RuntimeOptionGuiHandler {
    }
}
