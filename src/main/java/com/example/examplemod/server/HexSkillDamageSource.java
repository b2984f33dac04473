/*
 * Damage source that credits harm to a named skill and builds the chat line shown when its victim
 * dies. The constructor replaces blank inputs with defaults, so the message never sees a null
 * skill or variant.
 */
package com.example.examplemod.server;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.IChatComponent;

public final class HexSkillDamageSource extends EntityDamageSource
{
    private final String skillName;
    private final String variantName;

    public HexSkillDamageSource(String damageType, Entity attacker, String skillName, String variantName)
    {
        // A null or empty type becomes "hexskill", so the parent always gets a non-empty type.
        super(damageType == null || damageType.length() <= 0 ? "hexskill" : damageType, attacker);
        this.skillName = skillName == null || skillName.length() <= 0 ? "Hex Skill" : skillName;
        // A null variant becomes empty rather than a label, so a length of zero means "no
        // variant".
        this.variantName = variantName == null ? "" : variantName;
    }

    @Override
    public IChatComponent func_151519_b(EntityLivingBase victim)
    {
        String victimName = victim == null ? "Someone" : victim.func_70005_c_();
        Entity attacker = this.func_76364_f();
        String attackerName = attacker == null ? "unknown" : attacker.func_70005_c_();
        String label = this.skillName;
        // Skill "Fireball" with variant "Large" gives "Fireball - Large"; with no variant, it
        // stays "Fireball".
        if (this.variantName.length() > 0) label += " - " + this.variantName;
        // The section-sign codes set text formatting for each part of the line.
        return new ChatComponentText("\u00A7c" + victimName + " \u00A77was defeated by \u00A7f" + attackerName + "\u00A77's \u00A76" + label + "\u00A77.");
    }
}
