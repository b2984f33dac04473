// Stand-in for CustomNPC+, not the real class: only what HexColorText reflects on.
package noppes.npcs.api;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import noppes.npcs.scripted.entity.ScriptPlayer;

// The scripting API: wraps a player for scripts (other entities are not wrapped by the stand-in).
public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();

    public static NpcAPI Instance() { return INSTANCE; }

    public ScriptPlayer getIEntity(Entity entity) { return entity instanceof EntityPlayer ? new ScriptPlayer((EntityPlayer) entity) : null; }
}
