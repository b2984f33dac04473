// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.client.registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;

public class ClientRegistry {
    private static final List<KeyBinding> keyBindings = new ArrayList<KeyBinding>();

    public static void bindTileEntitySpecialRenderer(Class<? extends TileEntity> tileEntityClass, TileEntitySpecialRenderer specialRenderer) {
        TileEntityRendererDispatcher.field_147556_a.field_147559_m.put(tileEntityClass, specialRenderer);
        specialRenderer.func_147497_a(TileEntityRendererDispatcher.field_147556_a);
    }

    // Also kept here so a launcher can list them before or without a Minecraft instance.
    public static void registerKeyBinding(KeyBinding key) {
        keyBindings.add(key);
        Minecraft mc = Minecraft.func_71410_x();
        // With no Minecraft instance or settings the key is only kept in the list here, unlike
        // FML, which writes to the game settings without this check.
        if (mc != null && mc.field_71474_y != null) {
            GameSettings gs = mc.field_71474_y;
            KeyBinding[] all = Arrays.copyOf(gs.field_74324_K, gs.field_74324_K.length + 1);
            all[all.length - 1] = key;
            gs.field_74324_K = all;
        }
    }

    public static List<KeyBinding> getKeyBindings() { return keyBindings; }
}
