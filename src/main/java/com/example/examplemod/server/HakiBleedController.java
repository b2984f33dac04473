/*
 * Keeps a damage-over-time bleed on a living entity as a compound in that entity's own NBT,
 * written by applyBleed and consumed by the living-update handler. applyBleed scales per-pulse
 * damage and pulse count from the owner's technique rank, caps the total, and merges with an
 * existing bleed from the same owner and skill. The update handler deals one pulse each time the
 * stored next tick is reached. It drops the record when pulses run out, the owner is gone or the
 * data is invalid. Both sides read overworld total time, so they compare against one clock.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.HakiMasteryData;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.event.entity.living.LivingEvent;

public final class HakiBleedController
{
    private static final String ROOT = "HexHakiBleed";
    private static final String K_OWNER = "Owner";
    private static final String K_SKILL = "Skill";
    private static final String K_TIER = "Tier";
    private static final String K_DAMAGE = "Damage";
    private static final String K_PULSES = "Pulses";
    private static final String K_NEXT = "Next";

    private static final int PULSE_INTERVAL_TICKS = 20;
    private static final int MAX_TIER = 4;
    private static final int MAX_PULSES = 5;
    private static final float DAMAGE_PERCENT_PER_TIER = 0.015F;
    private static final float TOTAL_DAMAGE_CAP_PERCENT = 0.30F;

    /**
     * Tier is rank+1 clamped to 1..4, and pulses are tier+1 capped at 5. For example, rank 1 and
     * 100 initial damage give tier 2 and 3 pulses of 100 × 0.015 × 2 = 3, a total of 9, under the
     * 30 cap. Tier 4 gives 5 pulses of 6, exactly 30, which the strict comparison leaves
     * unreduced.
     */
    public static void applyBleed(EntityPlayerMP owner, EntityLivingBase target, float initialDamage, String skillId)
    {
        if (owner == null || target == null || target == owner || target.field_70128_L) return;
        if (owner.field_70170_p == null || owner.field_70170_p.field_72995_K || target.field_70170_p != owner.field_70170_p) return;
        if (Float.isNaN(initialDamage) || Float.isInfinite(initialDamage) || initialDamage <= 0.0F) return;

        int rank = HakiMasteryData.getTechniqueRank(owner, skillId);
        int tier = rank + 1;
        if (tier < 1) tier = 1;
        if (tier > MAX_TIER) tier = MAX_TIER;

        int pulses = Math.min(MAX_PULSES, tier + 1);
        float damagePerPulse = initialDamage * DAMAGE_PERCENT_PER_TIER * tier;
        float totalCap = initialDamage * TOTAL_DAMAGE_CAP_PERCENT;
        if (damagePerPulse * pulses > totalCap) damagePerPulse = totalCap / pulses;
        if (damagePerPulse <= 0.0F) return;

        long now = serverNow(owner.field_70170_p);
        NBTTagCompound data = target.getEntityData();
        NBTTagCompound bleed = data.func_150297_b(ROOT, 10) ? data.func_74775_l(ROOT) : new NBTTagCompound();
        String ownerName = owner.func_70005_c_();
        // A repeat from the same owner and skill keeps the larger of the old and new per-pulse
        // damage and pulse count, so reapplying refreshes without stacking; a different source
        // overwrites the record.
        boolean sameSource = ownerName.equals(bleed.func_74779_i(K_OWNER)) && safe(skillId).equals(bleed.func_74779_i(K_SKILL));
        if (sameSource && bleed.func_74762_e(K_PULSES) > 0)
        {
            damagePerPulse = Math.max(damagePerPulse, bleed.func_74760_g(K_DAMAGE));
            pulses = Math.max(pulses, bleed.func_74762_e(K_PULSES));
        }

        bleed.func_74778_a(K_OWNER, ownerName);
        bleed.func_74778_a(K_SKILL, safe(skillId));
        bleed.func_74768_a(K_TIER, tier);
        bleed.func_74776_a(K_DAMAGE, damagePerPulse);
        bleed.func_74768_a(K_PULSES, Math.min(MAX_PULSES, pulses));
        // A stored next tick still in the future and no more than 20 ticks away is kept, so
        // reapplying does not push back a pending pulse. A past, missing or too-distant value
        // becomes now plus 20.
        long oldNext = bleed.func_74763_f(K_NEXT);
        if (oldNext <= now || oldNext - now > PULSE_INTERVAL_TICKS) oldNext = now + PULSE_INTERVAL_TICKS;
        bleed.func_74772_a(K_NEXT, oldNext);
        data.func_74782_a(ROOT, bleed);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event)
    {
        if (event == null || event.entityLiving == null) return;
        EntityLivingBase target = event.entityLiving;
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K || target.field_70128_L) return;

        NBTTagCompound data = target.getEntityData();
        if (!data.func_150297_b(ROOT, 10)) return;
        NBTTagCompound bleed = data.func_74775_l(ROOT);
        int pulses = bleed.func_74762_e(K_PULSES);
        float damage = bleed.func_74760_g(K_DAMAGE);
        // Spent or invalid data removes the record, so the check is not repeated on every tick.
        if (pulses <= 0 || damage <= 0.0F || Float.isNaN(damage) || Float.isInfinite(damage))
        {
            data.func_82580_o(ROOT);
            return;
        }

        long now = serverNow(target.field_70170_p);
        long next = bleed.func_74763_f(K_NEXT);
        if (next > now) return;
        if (next <= 0L || now - next > PULSE_INTERVAL_TICKS * 10L) next = now;

        // The owner is looked up by name in the target's world. If that player is absent, dead or
        // in another world, the bleed ends without dealing damage.
        EntityPlayer ownerEntity = target.field_70170_p.func_72924_a(bleed.func_74779_i(K_OWNER));
        if (!(ownerEntity instanceof EntityPlayerMP) || ownerEntity.field_70128_L || ownerEntity.field_70170_p != target.field_70170_p)
        {
            data.func_82580_o(ROOT);
            return;
        }

        EntityPlayerMP owner = (EntityPlayerMP) ownerEntity;
        try
        {
            // Clearing the hurt-resistance and hurt timers lets the pulse land even right after
            // another hit.
            target.field_70172_ad = 0;
            target.field_70737_aN = 0;
        }
        catch (Throwable ignored) {}

        boolean hit = WeaponHakiEventHandler.dealHakiDamageAllTypes(owner, target, damage, "hexhaki_bleed");
        if (hit) spawnBleedFx(target, bleed.func_74762_e(K_TIER));

        pulses--;
        // A pulse is spent even when no hit was dealt.
        if (pulses <= 0 || target.field_70128_L)
        {
            data.func_82580_o(ROOT);
        }
        else
        {
            bleed.func_74768_a(K_PULSES, pulses);
            // The next pulse is 20 ticks after the previous due tick, or 20 after now if that has
            // already passed; due 100 at now 105 gives 120, and due 100 at now 130 gives 150.
            bleed.func_74772_a(K_NEXT, next + PULSE_INTERVAL_TICKS <= now ? now + PULSE_INTERVAL_TICKS : next + PULSE_INTERVAL_TICKS);
            data.func_74782_a(ROOT, bleed);
        }
    }

    private static void spawnBleedFx(EntityLivingBase target, int tier)
    {
        if (target == null || target.field_70170_p == null || target.field_70170_p.field_72995_K) return;
        // The particle count is tier+2 held to 2..6, so tier 1 gives 3 and tier 4 gives 6.
        int particles = Math.max(2, Math.min(6, tier + 2));
        HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "trail", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v,
            particles, 0.18D, 0.025D, 0.34D + tier * 0.045D, 0xB8142E, 0.78D, 14, true);
        HexModernParticleAPI.vanillaAt(target.field_70170_p, "crit", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.52D, target.field_70161_v,
            Math.max(1, tier), 0.16D, 0.025D);
    }

    /**
     * Reads dimension 0's total world time so bleeds in any dimension follow one clock. Falls back
     * to the given world, or to 0 without one.
     */
    private static long serverNow(World fallback)
    {
        try
        {
            WorldServer overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        }
        catch (Throwable ignored) {}
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    /**
     * A null skill id is stored and compared as the empty string.
     */
    private static String safe(String value) { return value == null ? "" : value; }
}
