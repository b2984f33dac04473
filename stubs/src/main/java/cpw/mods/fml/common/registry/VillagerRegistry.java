// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.village.MerchantRecipeList;

public class VillagerRegistry {
    private static final VillagerRegistry INSTANCE = new VillagerRegistry();
    private final Map<Integer, List<IVillageTradeHandler>> tradeHandlers = new HashMap<Integer, List<IVillageTradeHandler>>();

    public interface IVillageTradeHandler {
        void manipulateTradesForVillager(EntityVillager villager, MerchantRecipeList recipeList, Random random);
    }

    public static VillagerRegistry instance() { return INSTANCE; }

    /**
     * Handlers are only stored; FML applies them when a villager's trades are built.
     */
    public void registerVillageTradeHandler(int villagerId, IVillageTradeHandler handler) {
        List<IVillageTradeHandler> list = tradeHandlers.get(villagerId);
        if (list == null) tradeHandlers.put(villagerId, list = new ArrayList<IVillageTradeHandler>());
        list.add(handler);
    }

}
