// Stand-in for NPC-DBC, not the real class: only what HexColorText reflects on.
package kamkeel.npcdbc.controllers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import kamkeel.npcdbc.data.PlayerBonus;
import net.minecraft.entity.player.EntityPlayer;

// Each player's bonuses by name; DBCDataStats adds them to the attributes (as flat values).
public class BonusController {
    private static final BonusController INSTANCE = new BonusController();
    private final Map<EntityPlayer, Map<String, PlayerBonus>> bonuses = new WeakHashMap<EntityPlayer, Map<String, PlayerBonus>>();

    public static BonusController getInstance() { return INSTANCE; }

    public void applyBonus(EntityPlayer player, PlayerBonus bonus) {
        Map<String, PlayerBonus> own = bonuses.get(player);
        if (own == null) bonuses.put(player, own = new LinkedHashMap<String, PlayerBonus>());
        own.put(bonus.name, bonus);
    }

    public void removeBonus(EntityPlayer player, String name) {
        Map<String, PlayerBonus> own = bonuses.get(player);
        if (own != null) own.remove(name);
    }

    // The sum of a player's bonuses to attribute 0..5 (STR, DEX, CON, WIL, MND, SPI); MND has none.
    public float getBonus(EntityPlayer player, int attribute) {
        float sum = 0.0F;
        Map<String, PlayerBonus> own = bonuses.get(player);
        if (own == null) return sum;
        for (PlayerBonus b : own.values()) {
            sum += attribute == 0 ? b.strength : attribute == 1 ? b.dexterity : attribute == 2 ? b.constitution
                    : attribute == 3 ? b.willpower : attribute == 5 ? b.spirit : 0.0F;
        }
        return sum;
    }
}
