// Stand-in for NPC-DBC, not the real class: only what HexColorText reflects on.
package kamkeel.npcdbc.data.dbcdata;

import JinRyuu.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

// A player's DBC values, loaded from JRMCore's keys in the player's NBT; saveNBTData writes them back.
public class DBCData {
    public final EntityPlayer player;
    public int Body, Ki, Stamina;
    public DBCDataStats stats = new DBCDataStats(this);

    private DBCData(EntityPlayer player) {
        this.player = player;
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        Body = nbt.func_74762_e("jrmcBdy");
        Ki = nbt.func_74762_e("jrmcEnrgy");
        Stamina = nbt.func_74762_e("jrmcStamina");
    }

    public static DBCData get(EntityPlayer player) { return new DBCData(player); }

    public void saveNBTData(boolean syncAll) {
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        nbt.func_74768_a("jrmcBdy", Body);
        nbt.func_74768_a("jrmcEnrgy", Ki);
        nbt.func_74768_a("jrmcStamina", Stamina);
    }
}
