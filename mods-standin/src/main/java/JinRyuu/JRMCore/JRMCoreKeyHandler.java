// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText reflects on.
package JinRyuu.JRMCore;

import net.minecraft.client.settings.KeyBinding;

// JRMCore's key bindings that HexColorText reads: energy release (Ki charge, C) and the second function key (F).
public class JRMCoreKeyHandler {
    public static KeyBinding KiCharge = new KeyBinding("key.KiCharge", 46, "JRMCore");
    public static KeyBinding Fn = new KeyBinding("key.Fn", 33, "JRMCore");
}
