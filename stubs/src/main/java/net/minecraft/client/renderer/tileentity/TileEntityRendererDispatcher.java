// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.tileentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntitySign;

public class TileEntityRendererDispatcher {
    public Map field_147559_m = new HashMap();
    public static TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    public TextureManager field_147553_e;

    private TileEntityRendererDispatcher() {
        // Only the sign renderer is registered; 1.7.10 also maps chests, pistons, skulls, beacons
        // and other tile entities.
        field_147559_m.put(TileEntitySign.class, new TileEntitySignRenderer());
        for (Object renderer : field_147559_m.values()) ((TileEntitySpecialRenderer) renderer).func_147497_a(this);
    }

    public TileEntitySpecialRenderer func_147546_a(Class tileClass) {
        TileEntitySpecialRenderer renderer = (TileEntitySpecialRenderer) field_147559_m.get(tileClass);
        if (renderer == null && tileClass != TileEntity.class && tileClass.getSuperclass() != null) {
            renderer = func_147546_a(tileClass.getSuperclass());
            field_147559_m.put(tileClass, renderer);
        }
        return renderer;
    }


    public FontRenderer func_147548_a() { return Minecraft.func_71410_x().field_71466_p; }
}
