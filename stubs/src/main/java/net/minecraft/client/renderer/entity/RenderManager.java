// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.Entity;

// Holds the entity renderers registered through RenderingRegistry (no vanilla ones) and the camera values a launcher sets; Minecraft's constructor gives it the texture manager and item renderer.
public class RenderManager {
    public static RenderManager field_78727_a = new RenderManager();
    public static double field_78725_b;
    public static double field_78726_c;
    public static double field_78723_d;
    public Map field_78729_o = new HashMap();
    public TextureManager field_78724_e;
    public ItemRenderer field_78721_f;
    public float field_78735_i;
    public float field_78732_j;

    public Render func_78715_a(Class entityClass) {
        Render render = (Render) field_78729_o.get(entityClass);
        if (render == null && entityClass != Entity.class && entityClass.getSuperclass() != null) {
            render = func_78715_a(entityClass.getSuperclass());
            field_78729_o.put(entityClass, render);
        }
        return render;
    }

    public Render func_78713_a(Entity entity) { return func_78715_a(entity.getClass()); }

    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        Render render = func_78713_a(entity);
        if (render == null) return false;
        // Only the renderer runs; Minecraft's version also draws the entity's shadow and fire
        // here.
        render.func_76986_a(entity, x, y, z, yaw, partialTicks);
        return true;
    }
}
