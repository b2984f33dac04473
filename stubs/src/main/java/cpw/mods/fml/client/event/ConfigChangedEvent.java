// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.client.event;

import cpw.mods.fml.common.eventhandler.Event;

// Posted on the FML bus when a config screen closes with changes.
public class ConfigChangedEvent extends Event {
    public final String modID;
    public final boolean isWorldRunning;
    public final boolean requiresMcRestart;
    public final String configID;

    public ConfigChangedEvent(String modID, String configID, boolean isWorldRunning, boolean requiresMcRestart) {
        this.modID = modID;
        this.configID = configID;
        this.isWorldRunning = isWorldRunning;
        this.requiresMcRestart = requiresMcRestart;
    }

    public static class OnConfigChangedEvent extends ConfigChangedEvent {
        public OnConfigChangedEvent(String modID, String configID, boolean isWorldRunning, boolean requiresMcRestart) {
            super(modID, configID, isWorldRunning, requiresMcRestart);
        }
    }
}
