// Stand-in for JBRA (Dragon Block C's player renderer), not the real class: only what HexColorText patches.
package JinRyuu.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;

// JBRA's player renderer: draws the player's hair, tail and equipment with modelMain. The stand-in draws nothing.
public class RenderPlayerJBRA {
    public ModelBipedDBC modelMain = new ModelBipedDBC();

    public void renderEquippedItemsJBRA(AbstractClientPlayer player, float partialTicks) { }
}
