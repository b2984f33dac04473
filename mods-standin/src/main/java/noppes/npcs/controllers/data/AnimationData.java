// Stand-in for CustomNPC+, not the real class: only what HexColorText reflects on.
package noppes.npcs.controllers.data;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.Entity;

// The animation an entity plays, one per entity.
public class AnimationData {
    private static final Map<Entity, AnimationData> DATA = new WeakHashMap<Entity, AnimationData>();
    private boolean enabled;
    private Animation animation;

    public static AnimationData getData(Entity entity) {
        AnimationData d = DATA.get(entity);
        if (d == null) DATA.put(entity, d = new AnimationData());
        return d;
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setAnimation(Animation animation) { this.animation = animation; }
    public Animation getAnimation() { return animation; }

    // CustomNPC+ sends the animation to the watching clients; the stand-in has none to tell.
    public void updateClient() {}
}
