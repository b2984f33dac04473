// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.client.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

public class RenderingRegistry {
    private static final RenderingRegistry INSTANCE = new RenderingRegistry();
    private int nextRenderId = 42;
    private final Map<Integer, ISimpleBlockRenderingHandler> blockRenderers = new HashMap<Integer, ISimpleBlockRenderingHandler>();

    public static int getNextAvailableRenderId() { return INSTANCE.nextRenderId++; }

    public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) { INSTANCE.blockRenderers.put(handler.getRenderId(), handler); }

    /**
     * Adds the renderer to RenderManager's map at once; FML queues it and adds it when the entity
     * renderers load.
     */
    public static void registerEntityRenderingHandler(Class<? extends Entity> entityClass, Render renderer) {
        RenderManager.field_78727_a.field_78729_o.put(entityClass, renderer);
        renderer.func_76976_a(RenderManager.field_78727_a);
    }

    public static ISimpleBlockRenderingHandler getBlockHandler(int renderId) { return INSTANCE.blockRenderers.get(renderId); }
}
