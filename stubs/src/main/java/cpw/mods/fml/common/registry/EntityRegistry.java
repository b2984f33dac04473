// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Mod;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

// Mod entities under "<modid>.<name>", as FML puts them into EntityList; no tracking (no clients to track for).
public class EntityRegistry {
    private static final Map<String, Class<? extends Entity>> entities = new LinkedHashMap<String, Class<? extends Entity>>();

    public static void registerModEntity(Class<? extends Entity> entityClass, String entityName, int id, Object mod, int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        entities.put(mod.getClass().getAnnotation(Mod.class).modid() + "." + entityName, entityClass);
    }

    // Stand-in helpers (EntityList's part): the class under "<modid>.<name>" or a plain name, and a new one in the world.
    public static Class<? extends Entity> getEntityClass(String name) {
        if (entities.containsKey(name)) return entities.get(name);
        for (Map.Entry<String, Class<? extends Entity>> e : entities.entrySet()) if (e.getKey().endsWith("." + name)) return e.getValue();
        return null;
    }

    public static Entity createEntityByName(String name, World world) {
        Class<? extends Entity> type = getEntityClass(name);
        if (type == null) return null;
        try {
            return type.getConstructor(World.class).newInstance(world);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create entity " + name, e);
        }
    }
}
