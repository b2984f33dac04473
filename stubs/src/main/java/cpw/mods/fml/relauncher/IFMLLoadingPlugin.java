// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.relauncher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

// A core plugin: named by a mod jar's manifest (FMLCorePlugin), loaded before the game, it names class transformers.
public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();
    String getModContainerClass();
    String getSetupClass();
    void injectData(Map<String, Object> data);
    String getAccessTransformerClass();

    // Core plugins run in this order; FML's deobfuscation runs at 1000, so a plugin above it sees deobfuscated names.
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface SortingIndex {
        int value() default 0;
    }
}
