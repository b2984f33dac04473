// Stand-in for CustomNPC+, not the real class: only what HexColorText reflects on.
package noppes.npcs.controllers.data;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.Entity;

// The animation an entity plays, one per entity.
public class AnimationData {
    private static final Map<Entity, AnimationData> DATA = new WeakHashMap<Entity, AnimationData>();
    private final Entity entity;
    private boolean enabled;
    private Animation animation;

    private AnimationData(Entity entity) { this.entity = entity; }

    public static AnimationData getData(Entity entity) {
        AnimationData d = DATA.get(entity);
        if (d == null) DATA.put(entity, d = new AnimationData(entity));
        return d;
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setAnimation(Animation animation) { this.animation = animation; }
    public Animation getAnimation() { return animation; }

    // CustomNPC+ sends the animation to the watching clients; the stand-in prints what it would send.
    public void updateClient() {
        System.out.println("[CustomNPC+] " + entity.func_70005_c_() + (enabled && animation != null ? " plays animation '" + animation.name + "'" : " plays no animation"));
    }
}
