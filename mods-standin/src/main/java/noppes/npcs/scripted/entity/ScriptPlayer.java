// Stand-in for CustomNPC+ with NPC-DBC, not the real class: only what HexColorText reflects on.
package noppes.npcs.scripted.entity;

import kamkeel.npcdbc.scripted.DBCPlayerWrapper;
import net.minecraft.entity.player.EntityPlayer;

// A player as scripts see it; NPC-DBC adds getDBCPlayer().
public class ScriptPlayer {
    private final EntityPlayer player;

    public ScriptPlayer(EntityPlayer player) { this.player = player; }

    // The Minecraft player under the wrapper (what HexScriptEntity unwraps).
    public EntityPlayer getMCEntity() { return player; }

    public DBCPlayerWrapper getDBCPlayer() { return new DBCPlayerWrapper(player); }
}
