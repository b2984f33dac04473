// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {
    public static DamageSource field_76379_h = new DamageSource("fall").func_76348_h();
    public static DamageSource field_76377_j = new DamageSource("generic").func_76348_h();
    public static DamageSource field_76376_m = new DamageSource("magic").func_76348_h().func_82726_p();
    private boolean isUnblockable;
    private boolean magicDamage;
    public String field_76373_n;

    public DamageSource(String type) { this.field_76373_n = type; }

    public static DamageSource func_76358_a(EntityLivingBase mob) { return new EntityDamageSource("mob", mob); }
    public static DamageSource func_76365_a(EntityPlayer player) { return new EntityDamageSource("player", player); }

    public DamageSource func_76348_h() { isUnblockable = true; return this; }
    public DamageSource func_82726_p() { magicDamage = true; return this; }
    public String func_76355_l() { return field_76373_n; }
    public Entity func_76364_f() { return func_76346_g(); }
    public Entity func_76346_g() { return null; }

    /**
     * Minecraft returns a translatable death.attack message built from the type and the victim's
     * display name, but this stub builds plain English text.
     */
    public IChatComponent func_151519_b(EntityLivingBase victim) {
        return new ChatComponentText(victim.func_70005_c_() + " died (" + field_76373_n + ")");
    }
}
