// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

// Objects under "domain:name" keys (a key without a domain means "minecraft:") and a numeric id each. A registry with a
// default key (the block registry's "air", as Minecraft's RegistryNamespacedDefaultedByKey) answers an unknown name with it.
public class RegistryNamespaced {
    private final String defaultKey;
    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Object, String> names = new IdentityHashMap<Object, String>();
    private final Map<Integer, Object> byId = new HashMap<Integer, Object>();
    private final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();

    public RegistryNamespaced() { this(null); }
    public RegistryNamespaced(String defaultKey) { this.defaultKey = defaultKey; }

    private static String namespaced(String name) { return name.indexOf(':') < 0 ? "minecraft:" + name : name; }

    public void func_148756_a(int id, String name, Object obj) {
        name = namespaced(name);
        byName.put(name, obj);
        names.put(obj, name);
        byId.put(id, obj);
        ids.put(obj, id);
    }

    public Object func_82594_a(String name) {
        Object obj = name == null ? null : byName.get(namespaced(name));
        return obj != null || defaultKey == null ? obj : byName.get(namespaced(defaultKey));
    }
    public String func_148750_c(Object obj) { return names.get(obj); }
    public int func_148757_b(Object obj) { Integer id = ids.get(obj); return id == null ? -1 : id; }
    public Object func_148754_a(int id) { return byId.get(id); }
    public boolean func_148741_d(String name) { return byName.containsKey(namespaced(name)); }
}
