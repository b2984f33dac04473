// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// One category of a Configuration (qualified name "a.b"); its properties by name.
public class ConfigCategory {
    private final String name;
    private final Map<String, Property> properties;

    ConfigCategory(String name, Map<String, Property> properties) {
        this.name = name;
        this.properties = properties;
    }


    public Map<String, Property> getValues() { return Collections.unmodifiableMap(new LinkedHashMap<String, Property>(properties)); }
}
