// Stand-in for JBRA (Dragon Block C's player renderer), not the real class: only what HexColorText patches.
package JinRyuu.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;

// JBRA's player model: custom hair from a hair code (renderHairsV2), built-in hair and tails from a token (renderHairs).
// The stand-in draws nothing.
public class ModelBipedDBC extends ModelBiped {
    public ModelBipedDBC() { super(0.0F); }

    public void renderHairsV2(float scale, String hairCode, float anim, int state, int state2, int pl, int race, RenderPlayerJBRA renderer, AbstractClientPlayer player) { }

    // Returns the token it drew.
    public String renderHairs(float scale, String token, String part) { return token; }
}
