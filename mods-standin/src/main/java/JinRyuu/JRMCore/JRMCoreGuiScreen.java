// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText patches.
package JinRyuu.JRMCore;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

// JRMCore's character screen: its title in the screen's font, then its buttons (it has none in the stand-in).
public class JRMCoreGuiScreen extends GuiScreen {
    public void func_73866_w_() { field_146292_n.clear(); }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73731_b(field_146289_q, "Character", 8, 8, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    protected void func_146284_a(GuiButton button) { }
}
