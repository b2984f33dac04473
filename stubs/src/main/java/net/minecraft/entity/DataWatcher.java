// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

public class DataWatcher {
    private final Map<Integer, Object> watchedObjects = new HashMap<Integer, Object>();

    public DataWatcher(Entity owner) {}

    /**
     * Unlike Minecraft, which throws on a value type it cannot sync, this stub accepts any object.
     */
    public void func_75682_a(int id, Object value) {
        if (id > 31) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 31)");
        if (watchedObjects.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        watchedObjects.put(id, value);
    }

    public void func_75692_b(int id, Object value) { watchedObjects.put(id, value); }
    public byte func_75683_a(int id) { return ((Byte) watchedObjects.get(id)).byteValue(); }
    public int func_75679_c(int id) { return ((Integer) watchedObjects.get(id)).intValue(); }
    public float func_111145_d(int id) { return ((Float) watchedObjects.get(id)).floatValue(); }
}
