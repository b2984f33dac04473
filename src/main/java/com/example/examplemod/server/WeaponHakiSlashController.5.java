package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

public final class WeaponHakiSlashController {
    private static boolean tryTrichiliocosmInternal(EntityPlayerMP player, int requestedChargeTicks, boolean clientCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String displayName = AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World");
        if (!HakiSkillGate.require(player, "trichiliocosm", displayName)) return false;
        if (requestedChargeTicks < trichiliocosmMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), displayName, "Keep holding until READY.");
            return false;
        }

        ItemStack heldStack = player.func_70694_bm();
        boolean scytheSlash = WeaponHakiHelper.canScytheSlashWith(heldStack);
        boolean oneHandedSwordSlash = WeaponHakiHelper.canSwordSlashWith(heldStack);
        boolean axeCleave = WeaponHakiHelper.canAxeSlashWith(heldStack) && !oneHandedSwordSlash && !scytheSlash;
        if (!WeaponHakiHelper.canMultiSlashWith(heldStack)) {
            player.func_145747_a(new ChatComponentText("§7[" + AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World") + "] §cHold a sword, scythe, axe, or weapon-like item."));
            return false;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(heldStack));
        int acceptedCharge = Math.max(trichiliocosmMinChargeTicks(), Math.min(requestedChargeTicks, trichiliocosmMaxChargeTicks()));
        if (clientCharge) {
            acceptedCharge = getVerifiedTrichiliocosmCharge(data, now, acceptedCharge, player, heldStack);
            if (acceptedCharge < trichiliocosmMinChargeTicks()) {
                HakiServerSupport.sendChargeRejected(player, data, now, displayName, "Charge broke — keep the same coated weapon held.");
                clearTrichiliocosmServerCharge(data);
                return false;
            }
        }
        int maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player,
                maxTrichiliocosmCooldownFor(mode));
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "trichiliocosm", maxCooldown);
        long cooldownEnd = cooldownEnd(data, "HexTrichiliocosmNextTick", now, maxCooldown);
        if (cooldownEnd > now) {
            int remaining = (int)(cooldownEnd - now);
            syncCooldown(player, remaining, maxCooldown, 11);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "trichiliocosm", "Billion-Fold World"), remaining);
            clearTrichiliocosmServerCharge(data);
            return false;
        }

        if (!consumeTrichiliocosmResources(player, mode, scytheSlash, axeCleave)) {
            clearTrichiliocosmServerCharge(data);
            return false;
        }
        if (data != null) data.func_74772_a("HexTrichiliocosmNextTick", now + maxCooldown);
        clearTrichiliocosmServerCharge(data);

        int totalHits = performTrichiliocosm(player, heldStack, mode, scytheSlash, axeCleave, acceptedCharge);
        syncCooldown(player, maxCooldown, maxCooldown, 11);
        playTrichiliocosmStartSound(world, player, mode, totalHits, acceptedCharge);
        return true;
    }

    private static int getVerifiedTrichiliocosmCharge(NBTTagCompound data, long now, int claimedTicks, EntityPlayerMP player, ItemStack held) {
        if (data == null) return 0;
        if (!HakiServerSupport.matchesChargeContext(data, "HexTrichiliocosmChargeContext", player, held)) return 0;
        long start = data.func_74763_f("HexTrichiliocosmChargeStartTick");
        long lastFx = data.func_74763_f("HexTrichiliocosmLastChargeFxTick");
        int serverTicks = data.func_74762_e("HexTrichiliocosmChargeTicks");
        if (start <= 0L || lastFx < start || now < lastFx) return 0;
        if (now - lastFx > 12L) return 0;
        int elapsed = (int)Math.max(0L, now - start + 1L);
        int maxAllowed = Math.min(Math.min(claimedTicks, serverTicks), elapsed + 4);
        return Math.max(0, Math.min(maxAllowed, trichiliocosmMaxChargeTicks()));
    }

    private static void clearTrichiliocosmServerCharge(NBTTagCompound data) {
        if (data == null) return;
        data.func_74772_a("HexTrichiliocosmChargeStartTick", 0L);
        data.func_74772_a("HexTrichiliocosmLastChargeFxTick", 0L);
        data.func_74768_a("HexTrichiliocosmChargeTicks", 0);
        HakiServerSupport.clearChargeContext(data, "HexTrichiliocosmChargeContext");
    }

    public static void tryTrichiliocosm(EntityPlayerMP player) {
        // Treated as a full charge, without server-side charge verification.
        tryTrichiliocosmInternal(player, trichiliocosmFullChargeTicks(), false);
    }

    private static boolean consumeSlashKi(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, boolean multiSlash) {
        if (!ModConfig.hakiSlashConsumeKi) return true;

        boolean hakiSlash = mode > 0;
        int percentCost = multiSlash
                ? (hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent)
                : (hakiSlash ? ModConfig.hakiSlashHakiKiCostPercent : ModConfig.hakiSlashBaseKiCostPercent);
        int minCost = multiSlash
                ? (hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost)
                : (hakiSlash ? ModConfig.hakiSlashHakiKiMinCost : ModConfig.hakiSlashBaseKiMinCost);

        if (scytheSlash) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * (multiSlash ? 1.20F : 1.12F));
        } else if (axeCleave) {
            percentCost += multiSlash ? 1 : 0;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 2) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * 1.12F);
        }
        if (mode >= 3) {
            percentCost += multiSlash ? 2 : 1;
            minCost = Math.round(minCost * 1.15F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;
        String masteryId = multiSlash ? "multi_slash" : "sword_slash";
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, masteryId, percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, masteryId, minCost);
        String attackLabel = multiSlash ? "Multi Slash" : "Haki Slash";
        if (scytheSlash) attackLabel = multiSlash ? "Multi Scythe Slash" : "Scythe Slash";
        else if (axeCleave) attackLabel = multiSlash ? "Multi Cleave" : "Axe Cleave";
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, attackLabel);
    }

    private static boolean consumeDragonRisingKi(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int rechargeGain) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash
                ? Math.max(11, ModConfig.hakiMultiSlashHakiKiCostPercent + 5)
                : Math.max(8, ModConfig.hakiMultiSlashBaseKiCostPercent + 4);
        int baseMinCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;
        int minCost = Math.max(hakiSlash ? 900 : 600, Math.round(baseMinCost * (hakiSlash ? 1.55F : 1.40F)));

        if (scytheSlash) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        } else if (axeCleave) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.06F);
        }

        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.14F);
        }
        if (rechargeGain > 0) {
            percentCost += Math.min(6, rechargeGain);
            minCost = Math.round(minCost * (1.0F + rechargeGain * 0.08F));
        }

        if (percentCost > 100) {
            percentCost = 100;
        }
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_rising", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "dragon_rising", minCost);
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true,
                AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"));
    }

    private static long serverNow(World fallbackWorld) {
        try {
            World overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallbackWorld == null ? 0L : fallbackWorld.func_82737_E();
    }

    private static long cooldownEnd(NBTTagCompound data, String key, long now, int maxTicks) {
        int remaining = cooldownRemainingTicks(data, key, now, maxTicks);
        return remaining <= 0 ? 0L : now + remaining;
    }

    private static int cooldownRemainingTicks(NBTTagCompound data, String key, long now, int maxTicks) {
        if (data == null || key == null || key.length() == 0) return 0;
        long next;
        try {
            next = data.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0;
        }
        if (next <= now) return 0;
        long remaining = next - now;
        int safeMax = maxTicks > 0 ? maxTicks : 1200;
        if (remaining > safeMax) {
            remaining = safeMax;
            try {
                data.func_74772_a(key, now + remaining);
            } catch (Throwable ignored) {
            }
        }
        if (remaining > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int)Math.max(0L, remaining);
    }

    private static void sendCooldownChat(EntityPlayerMP player, NBTTagCompound data, long now, String alias, int remaining) {
        if (player == null) return;
        long lastSent = 0L;
        if (data != null) {
            try {
                lastSent = data.func_74763_f("HexHakiSwordSlashLastCooldownChatTick");
            } catch (Throwable ignored) {
            }
            if (lastSent > now) lastSent = 0L;
        }
        if (data == null || now - lastSent >= 10L) {
            if (data != null) data.func_74772_a("HexHakiSwordSlashLastCooldownChatTick", now);
            player.func_145747_a(new ChatComponentText("§7[" + alias + "] §cCooldown: §f" + formatSeconds(remaining)));
        }
    }

    private static boolean consumePhoenixResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += hakiSlash ? 3 : 2;
        minCost = Math.round(minCost * (hakiSlash ? 1.32F : 1.20F));

        if (scytheSlash) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        } else if (axeCleave) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.06F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;

        int staminaCost = phoenixStaminaCostPercent();
        int staminaMin = phoenixStaminaMinCost();
        staminaCost += (hakiSlash ? 2 : 0) + (mode >= 2 ? 1 : 0) + (mode >= 3 ? 1 : 0);
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.12F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.06F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniquePhoenixKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniquePhoenixKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "phoenix_rend", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "phoenix_rend", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "phoenix_rend", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "phoenix_rend", staminaMin);

        // Phoenix Rend also consumes Stamina by percentage, when a Stamina resource is present.
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, "Phoenix Rend")) return false;

        // With Ki consumption disabled, Phoenix Rend only spends Stamina.
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, "Phoenix Rend");
    }

    private static boolean consumePoundPhoenixResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int consecutiveHits, String technique) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += (hakiSlash ? 1 : 0) + Math.max(1, consecutiveHits);
        minCost = Math.round(minCost * (0.82F + consecutiveHits * 0.10F + (hakiSlash ? 0.10F : 0.0F)));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        }
        if (mode >= 3) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.10F);
        }
        if (percentCost > 100) percentCost = 100;
        if (minCost < 0) minCost = 0;

        int staminaCost = poundPhoenixStaminaCostPercent() + Math.max(0, consecutiveHits - 1);
        int staminaMin = poundPhoenixStaminaMinCost() + consecutiveHits * 35;
        staminaCost += hakiSlash ? 1 : 0;
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniquePoundPhoenixKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniquePoundPhoenixKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "pound_phoenix", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "pound_phoenix", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "pound_phoenix", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "pound_phoenix", staminaMin);
        String techniqueName = (technique == null || technique.length() == 0) ? "Pound Phoenix" : technique;

        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, techniqueName)) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, minCost, true, techniqueName);
    }

    private static boolean consumeTigerHuntResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, int appliedMarks) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiCostPercent : ModConfig.hakiMultiSlashBaseKiCostPercent;
        int minCost = hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost;

        percentCost += hakiSlash ? 2 : 1;
        minCost = Math.round(minCost * (hakiSlash ? 1.18F : 1.08F));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (appliedMarks >= 5) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (percentCost > 100) percentCost = 100;

        int staminaCost = tigerHuntStaminaCostPercent() + (hakiSlash ? 1 : 0) + (mode >= 2 ? 1 : 0);
        int staminaMin = tigerHuntStaminaMinCost();
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniqueTigerHuntKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniqueTigerHuntKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "tiger_hunt", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "tiger_hunt", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "tiger_hunt", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "tiger_hunt", staminaMin);

        // Tiger Hunt also consumes Stamina, when a Stamina resource is present.
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"))) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true, AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"));
    }

    private static boolean consumeDragonTwisterResources(EntityPlayerMP player, int mode, boolean scytheSlash, boolean axeCleave, boolean asuraRelease) {
        if (player == null) return false;

        boolean hakiSlash = mode > 0;
        int percentCost = hakiSlash
                ? Math.max(13, ModConfig.hakiMultiSlashHakiKiCostPercent + 5)
                : Math.max(9, ModConfig.hakiMultiSlashBaseKiCostPercent + 4);
        int minCost = Math.max(hakiSlash ? 1050 : 720, Math.round((hakiSlash ? ModConfig.hakiMultiSlashHakiKiMinCost : ModConfig.hakiMultiSlashBaseKiMinCost) * (hakiSlash ? 1.35F : 1.18F)));

        if (scytheSlash) {
            percentCost += 1;
            minCost = Math.round(minCost * 1.08F);
        } else if (axeCleave) {
            minCost = Math.round(minCost * 1.04F);
        }
        if (mode >= 2) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.10F);
        }
        if (mode >= 3) {
            percentCost += 2;
            minCost = Math.round(minCost * 1.12F);
        }
        if (asuraRelease) {
            percentCost += 4;
            minCost = Math.round(minCost * 1.25F);
        }
        if (percentCost > 100) percentCost = 100;

        int staminaCost = dragonTwisterStaminaCostPercent() + (hakiSlash ? 1 : 0) + (mode >= 2 ? 1 : 0) + (asuraRelease ? 2 : 0);
        int staminaMin = dragonTwisterStaminaMinCost();
        if (scytheSlash) staminaMin = Math.round(staminaMin * 1.08F);
        if (axeCleave) staminaMin = Math.round(staminaMin * 1.04F);
        if (asuraRelease) staminaMin = Math.round(staminaMin * 1.30F);

        percentCost = Math.min(100, scaleConfiguredCost(percentCost, ModConfig.hakiTechniqueDragonTwisterKiCostScalePercent));
        minCost = scaleConfiguredCost(minCost, ModConfig.hakiTechniqueDragonTwisterKiMinCostScalePercent);
        percentCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_twister", percentCost);
        minCost = TechniqueMasteryEffects.applyFlatCost(player, "dragon_twister", minCost);
        staminaCost = TechniqueMasteryEffects.applyPercentCost(player, "dragon_twister", staminaCost);
        staminaMin = TechniqueMasteryEffects.applyFlatCost(player, "dragon_twister", staminaMin);

        String techniqueName = dragonTwisterDisplayName(mode, asuraRelease);
        if (!consumeStaminaIfPresent(player, staminaCost, staminaMin, true, techniqueName)) return false;
        if (!ModConfig.hakiSlashConsumeKi) return true;
        return consumeMasteryAdjustedKi(player, mode, percentCost, Math.max(0, minCost), true, techniqueName);
    }
}
