// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

public class ResourceLocation {
    private final String resourceDomain;
    private final String resourcePath;

    public ResourceLocation(String domain, String path) {
        if (path == null) throw new NullPointerException();
        this.resourceDomain = domain == null || domain.length() == 0 ? "minecraft" : domain.toLowerCase();
        this.resourcePath = path;
    }

    public ResourceLocation(String location) {
        this(location.indexOf(':') > 1 ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.indexOf(':') >= 0 ? location.substring(location.indexOf(':') + 1) : location);
    }

    public String func_110623_a() { return resourcePath; }
    public String toString() { return resourceDomain + ':' + resourcePath; }
    public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }
    public int hashCode() { return 31 * resourceDomain.hashCode() + resourcePath.hashCode(); }
}
