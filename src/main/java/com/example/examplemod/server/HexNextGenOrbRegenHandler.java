/*
 * Runs a server-side regeneration cycle, driven by player ticks, for players who have the next-gen
 * orb. State lives in four keys of the player's entity NBT: a flag saying the orb was seen, the
 * tick the next pulse may start, the tick the current pulse ends, and the tick of the next heal.
 * onPlayerTick moves each player through the cycle: start a pulse, heal at a fixed interval until
 * the pulse ends, then wait out a cooldown. healPlayer sizes and applies each heal to body. Losing
 * the orb or disabling the feature wipes all four keys.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class HexNextGenOrbRegenHandler
{
    /**
     * Every key except TAG_WAS_ACTIVE holds a long of world total time. A missing long reads as 0,
     * which the code below treats as unset.
     */
    private static final String TAG_NEXT_PULSE = "HexNextGenOrbRegenNextPulse";
    private static final String TAG_PULSE_END = "HexNextGenOrbRegenPulseEnd";
    private static final String TAG_NEXT_HEAL = "HexNextGenOrbRegenNextHeal";
    private static final String TAG_WAS_ACTIVE = "HexNextGenOrbRegenWasActive";

    @SubscribeEvent
    public void onPlayerTick(cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent event)
    {
        if (event == null) return;
        // Only the END phase is handled, so each player is processed once per tick.
        if (event.phase != cpw.mods.fml.common.gameevent.TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayer)) return;
        EntityPlayer player = event.player;
        // Skips players without a world and players in client-side worlds, so NBT and healing
        // change only on the server.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Clearing on every tick without the orb also drops TAG_WAS_ACTIVE, so equipping the orb
        // again starts a pulse at once.
        if (!ModConfig.nextGenOrbRegenEnabled || !HexCooldownReductionHelper.hasNextGenOrb(player))
        {
            clearPulseState(player);
            return;
        }

        NBTTagCompound data = player.getEntityData();
        if (data == null) return;
        long now = player.field_70170_p.func_82737_E();
        long nextPulse = data.func_74763_f(TAG_NEXT_PULSE);
        long pulseEnd = data.func_74763_f(TAG_PULSE_END);
        long nextHeal = data.func_74763_f(TAG_NEXT_HEAL);

        // First tick with the orb: start a pulse right away.
        if (!data.func_74767_n(TAG_WAS_ACTIVE))
        {
            data.func_74757_a(TAG_WAS_ACTIVE, true);
            data.func_74772_a(TAG_NEXT_PULSE, now);
            nextPulse = now;
        }

        // Inside a pulse, heal when the next-heal tick is due and schedule the following heal.
        // Example with pulse 100, heal every 20 and the orb first seen at tick 1000: the pulse
        // ends at 1100 and heals land at 1001, 1021, 1041, 1061 and 1081.
        if (pulseEnd > now)
        {
            // The configured interval is raised to at least one tick.
            int healEvery = Math.max(1, ModConfig.nextGenOrbRegenHealEveryTicks);
            if (nextHeal <= 0L || now >= nextHeal)
            {
                healPlayer(player);
                data.func_74772_a(TAG_NEXT_HEAL, now + healEvery);
            }
            // Returning here keeps the pulse-end and pulse-start branches below from running while
            // a pulse is active.
            return;
        }

        // The end tick is set but has been reached, so the pulse is over: drop it and push the
        // next start out by the cooldown. In the example above, with cooldown 200, the pulse
        // ending at 1100 sets the next pulse to 1300.
        if (pulseEnd > 0L)
        {
            data.func_82580_o(TAG_PULSE_END);
            data.func_82580_o(TAG_NEXT_HEAL);
            data.func_74772_a(TAG_NEXT_PULSE, now + Math.max(1, ModConfig.nextGenOrbRegenCooldownTicks));
            return;
        }

        // Starting a pulse sets the next heal to now, and nothing heals in this tick, so the first
        // heal happens on the following tick.
        if (nextPulse <= 0L || now >= nextPulse)
        {
            int pulseTicks = Math.max(1, ModConfig.nextGenOrbRegenPulseTicks);
            data.func_74772_a(TAG_PULSE_END, now + pulseTicks);
            data.func_74772_a(TAG_NEXT_HEAL, now);
        }
    }

    private static void clearPulseState(EntityPlayer player)
    {
        // Errors while removing keys are swallowed so the tick handler keeps running.
        try
        {
            if (player == null) return;
            NBTTagCompound data = player.getEntityData();
            if (data == null) return;
            data.func_82580_o(TAG_NEXT_PULSE);
            data.func_82580_o(TAG_PULSE_END);
            data.func_82580_o(TAG_NEXT_HEAL);
            data.func_82580_o(TAG_WAS_ACTIVE);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void healPlayer(EntityPlayer player)
    {
        if (player == null) return;
        float max = HexDBCStatsHelper.getBodyMax(player);
        float cur = HexDBCStatsHelper.getBodyCurrent(player);
        // Falls back to the controller's resolved values when the helper gives a max that is not
        // positive or a negative current. NaN also fails these checks.
        if (!(max > 0.0F) || !(cur >= 0.0F))
        {
            max = HexOrbEffectsController.debugGetResolvedBodyMax(player);
            cur = HexOrbEffectsController.debugGetResolvedBodyCur(player);
        }
        // Stops if the values are still unusable or body is already full.
        if (!(max > 0.0F) || !(cur >= 0.0F) || cur >= max) return;

        // Heal size is max times the percent clamped to 0..1, raised to the configured minimum,
        // then capped at what is missing. Example: max 10000, current 9800 and 5% give 500; a
        // minimum of 100 keeps 500; missing 200 cuts it to 200.
        float pct = ModConfig.nextGenOrbRegenBodyPercentPerHeal;
        if (pct < 0.0F) pct = 0.0F;
        if (pct > 1.0F) pct = 1.0F;
        float amount = max * pct;
        if (ModConfig.nextGenOrbRegenBodyMinPerHeal > amount)
        {
            amount = ModConfig.nextGenOrbRegenBodyMinPerHeal;
        }
        float missing = max - cur;
        if (amount > missing)
        {
            amount = missing;
        }
        if (amount <= 0.0F) return;
        HexOrbEffectsController.healDbcBodyClamped(player, amount);
    }
}
