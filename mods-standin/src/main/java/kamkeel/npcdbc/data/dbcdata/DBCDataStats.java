// Stand-in for NPC-DBC, not the real class: only what HexColorText reflects on.
package kamkeel.npcdbc.data.dbcdata;

import JinRyuu.JRMCore.JRMCoreH;
import kamkeel.npcdbc.controllers.BonusController;

// Maxima as JRMCore keeps them (jrmc*F); attributes 0..5 = STR, DEX, CON, WIL, MND, SPI plus NPC-DBC's bonuses.
// The stand-in has no forms: the form multiplier is 1.
public class DBCDataStats {
    private static final String[] ATTRIBUTES = { "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI" };
    private final DBCData data;

    DBCDataStats(DBCData data) { this.data = data; }

    public int getMaxBody() { return JRMCoreH.getInt(data.player, "jrmcBdyF"); }
    public int getMaxKi() { return JRMCoreH.getInt(data.player, "jrmcEnrgyF"); }
    public int getMaxStamina() { return JRMCoreH.getInt(data.player, "jrmcStaminaF"); }

    public float getCurrentBodyPercentage() { return getMaxBody() <= 0 ? 0.0F : data.Body * 100.0F / getMaxBody(); }

    public int getMaxStat(int attribute) {
        return JRMCoreH.getInt(data.player, ATTRIBUTES[attribute]) + Math.round(BonusController.getInstance().getBonus(data.player, attribute));
    }

    public int getCurrentStat(int attribute) { return (int) Math.round(getMaxStat(attribute) * getCurrentMulti()); }

    public double getCurrentMulti() { return 1.0D; }
}
