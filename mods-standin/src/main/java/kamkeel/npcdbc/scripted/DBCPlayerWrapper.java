// Stand-in for NPC-DBC, not the real class: only what HexColorText reflects on.
package kamkeel.npcdbc.scripted;

import JinRyuu.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;

// The scripting API's DBC view of a player (IPlayer.getDBCPlayer()), on JRMCore's keys.
public class DBCPlayerWrapper {
    private static final String[] ATTRIBUTES = { "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI" };
    private final EntityPlayer player;

    public DBCPlayerWrapper(EntityPlayer player) { this.player = player; }

    // Adds values[i] to attribute i (STR, DEX, CON, WIL, MND, SPI), or sets it when setStats is true.
    public void modifyAllAttributes(int[] values, boolean setStats) {
        for (int i = 0; i < ATTRIBUTES.length && i < values.length; i++) {
            int v = setStats ? values[i] : JRMCoreH.getInt(player, ATTRIBUTES[i]) + values[i];
            JRMCoreH.setInt(Math.max(0, v), player, ATTRIBUTES[i]);
        }
    }

    public int getTP() { return JRMCoreH.getInt(player, "jrmcTpint"); }
    public void setTP(int tp) { JRMCoreH.setInt(tp, player, "jrmcTpint"); }
}
