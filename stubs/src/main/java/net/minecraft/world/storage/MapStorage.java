// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.WorldSavedData;

// Keeps the saved data in memory (no files).
public class MapStorage {
    private final Map<String, WorldSavedData> loadedDataMap = new HashMap<String, WorldSavedData>();

    public WorldSavedData func_75742_a(Class type, String name) {
        WorldSavedData data = loadedDataMap.get(name);
        // Gives null when the class does not match, while Minecraft returns the held object
        // whatever its class.
        return data != null && type.isInstance(data) ? data : null;
    }

    public void func_75745_a(String name, WorldSavedData data) {
        if (data == null) throw new RuntimeException("Can't set null data");
        loadedDataMap.put(name, data);
    }
}
