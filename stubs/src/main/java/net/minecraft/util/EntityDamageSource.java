// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public class EntityDamageSource extends DamageSource {
    protected Entity field_76386_o;

    public EntityDamageSource(String type, Entity source) {
        super(type);
        this.field_76386_o = source;
    }

    public Entity func_76346_g() { return field_76386_o; }

    /**
     * Minecraft gives a translatable death.attack message, while here it is plain text.
     */
    public IChatComponent func_151519_b(EntityLivingBase victim) {
        return new ChatComponentText(victim.func_70005_c_() + " was slain by " + (field_76386_o == null ? "?" : field_76386_o.func_70005_c_()));
    }
}
