// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiScreen;

public class FMLClientHandler {
    private static final FMLClientHandler INSTANCE = new FMLClientHandler();

    public static FMLClientHandler instance() { return INSTANCE; }

    public Minecraft getClient() { return Minecraft.func_71410_x(); }

    public void showGuiScreen(Object clientGuiElement) { getClient().func_147108_a((GuiScreen) clientGuiElement); }

}
