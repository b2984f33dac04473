// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configDir;
    private final File suggestedConfigFile;

    // The launcher passes the config folder and the mod id; the suggested file is <folder>/<modid>.cfg as in FML.
    public FMLPreInitializationEvent(File configDir, String modId) {
        this.configDir = configDir;
        this.suggestedConfigFile = new File(configDir, modId + ".cfg");
    }

    public File getModConfigurationDirectory() { return configDir; }
    public File getSuggestedConfigurationFile() { return suggestedConfigFile; }
}
