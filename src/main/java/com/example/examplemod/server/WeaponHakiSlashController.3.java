package com.example.examplemod.server;

import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    public static void tryMultiSlash(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "multi_slash", AsuraModeController.getTechniqueDisplayName(player, "multi_slash", "Multi Slash")))
        {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);
        boolean maceCompat =
            WeaponHakiHelper.canMaceSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Multi Slash] §cHold a sword, scythe, axe, mace, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat && !maceCompat;
        boolean maceSlash = maceCompat && !swordCompat && !scytheCompat && !axeCompat;
        int fxType = multiSlashType(scytheCompat, axeSlash, maceSlash);

        String skillLabel = AsuraModeController.isTransformedTechnique(player)
            ? AsuraModeController.getTechniqueDisplayName(player, "multi_slash", "Multi Slash")
            : getMultiSlashLabel(scytheCompat, axeSlash, maceSlash);

        int maxCooldown = maxMultiCooldownFor(mode, scytheCompat, axeSlash, maceSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "multi_slash", maxCooldown);
        long nextTick = cooldownEnd(data, "HexHakiMultiSlashNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, fxType);
            sendCooldownChat(player, data, now, skillLabel, remaining);
            return;
        }

        if (!consumeSlashKi(player, mode, scytheCompat, axeSlash || maceSlash, true)) {
            return;
        }

        int hits = 6;
        if (data != null)
            data.func_74772_a("HexHakiMultiSlashNextTick", now + maxCooldown);

        if (AsuraModeController.isTransformedTechnique(player)) {
            spawnAsuraNinefoldCalamity(player, held, mode, scytheCompat, axeSlash);
        } else {
            spawnMultiSlashBarrage(
                player,
                held,
                mode,
                scytheCompat,
                axeSlash,
                maceSlash,
                hits
            );
        }

        syncCooldown(player, maxCooldown, maxCooldown, fxType);
        playMultiSlashSound(world, player, mode, scytheCompat,
            AsuraModeController.isTransformedTechnique(player) ? 9 : hits);
    }

    public static void tryPhoenixRend(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "phoenix_rend", AsuraModeController.getTechniqueDisplayName(player, "phoenix_rend", "Phoenix Rend")))
        {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Phoenix Rend] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat;

        int maxCooldown = maxPhoenixCooldownFor(mode, scytheCompat, axeSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "phoenix_rend", maxCooldown);
        long nextTick = cooldownEnd(data, "HexPhoenixRendNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 4);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "phoenix_rend", "Phoenix Rend"), remaining);
            return;
        }

        if (!consumePhoenixResources(player, mode, scytheCompat, axeSlash)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexPhoenixRendNextTick", now + maxCooldown);

        int hits = performPhoenixRend(player, held, mode, scytheCompat, axeSlash);
        syncCooldown(player, maxCooldown, maxCooldown, 4);
        playPhoenixRendSound(world, player, mode, hits);
    }

    public static void tryPoundPhoenix(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        int stage = getPoundPhoenixStage(player);
        String label = getPoundPhoenixStageName(stage);

        if (!HakiSkillGate.require(player, "pound_phoenix", label)) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Pound Phoenix] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;

        int maxCooldown = maxPoundPhoenixCooldownFor(mode, scytheCompat, axeSlash, stage);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "pound_phoenix", maxCooldown);
        long nextTick = cooldownEnd(data, "HexPoundPhoenixNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 19);
            sendCooldownChat(player, data, now, label, remaining);
            return;
        }

        if (!consumePoundPhoenixResources(player, mode, scytheCompat, axeSlash, stage, label)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexPoundPhoenixNextTick", now + maxCooldown);

        int waves = performPoundPhoenix(player, held, mode, scytheCompat, axeSlash, stage);
        syncCooldown(player, maxCooldown, maxCooldown, 19);
        playPoundPhoenixSound(world, player, mode, stage, waves);
    }

    public static void tryDragonRising(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.require(player, "dragon_rising", AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"))) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Dragon Rising] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat;

        int maxCooldown = maxDragonRisingCooldownFor(player, held, mode, scytheCompat, axeSlash);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "dragon_rising", maxCooldown);
        long nextTick = cooldownEnd(data, "HexDragonRisingNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 5);
            sendCooldownChat(player, data, now, AsuraModeController.getTechniqueDisplayName(player, "dragon_rising", "Dragon Rising"), remaining);
            return;
        }

        int tier = getDragonRisingTier(player, held, mode, scytheCompat);

        if (!consumeDragonRisingKi(player, mode, scytheCompat, axeSlash, tier)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexDragonRisingNextTick", now + maxCooldown);

        beginDragonRising(player, held, mode, scytheCompat, axeSlash, tier);
        syncCooldown(player, maxCooldown, maxCooldown, 5);
        playDragonRisingStartSound(world, player, mode, tier);
    }

    public static void spawnTigerHuntChargeFx(EntityPlayerMP player, int heldTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }

        if (!HakiSkillGate.canUse(player, "tiger_hunt")) {
            return;
        }

        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            return;
        }

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);

        if (data != null) {
            if (cooldownRemainingTicks(data, "HexTigerHuntNextTick", now, 1_200) > 0) {
                return;
            }

            long lastFx = data.func_74763_f("HexTigerHuntLastChargeFxTick");
            if (lastFx == now) {
                return;
            }

            // A gap of more than a few ticks since the last charge tick starts a fresh charge
            long start = data.func_74763_f("HexTigerHuntChargeStartTick");
            boolean newCharge = start <= 0L
                || now < start
                || lastFx <= 0L
                || (now - lastFx) > 6L;

            if (newCharge) {
                data.func_74772_a("HexTigerHuntChargeStartTick", now);
            }
            data.func_74772_a("HexTigerHuntLastChargeFxTick", now);
            HakiServerSupport.rememberChargeContext(data, "HexTigerHuntChargeContext", player, held);
        }

        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        int tier = getTigerHuntTier(player, held, mode, scytheCompat);

        spawnTigerHuntChargeParticles(
            player,
            Math.max(1, Math.min(heldTicks, tigerHuntRequiredChargeTicks())),
            mode,
            tier
        );
    }

    public static void tryTigerHunt(EntityPlayerMP player, int heldTicks) {
        tryTigerHuntInternal(player, heldTicks, true);
    }

    private static void tryTigerHuntInternal(EntityPlayerMP player, int heldTicks, boolean requireServerCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        String label = AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt");

        if (!HakiSkillGate.require(player, "tiger_hunt", label))
            return;

        if (heldTicks < tigerHuntRequiredChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label, "Keep holding until READY.");
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat =
            WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat =
            WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat =
            WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Tiger Hunt] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;
        int tier = getTigerHuntTier(player, held, mode, scytheCompat);

        int maxCooldown = maxTigerHuntCooldownFor(mode, scytheCompat, axeSlash, tier);
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "tiger_hunt", maxCooldown);
        long nextTick = cooldownEnd(data, "HexTigerHuntNextTick", now, maxCooldown);

        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 8);
            sendCooldownChat(
                player,
                data,
                now,
                AsuraModeController.getTechniqueDisplayName(player, "tiger_hunt", "Tiger Hunt"),
                remaining
            );
            clearTigerHuntServerCharge(data);
            return;
        }

        if (requireServerCharge && !hasValidTigerHuntServerCharge(data, now, player, held)) {
            HakiServerSupport.sendChargeRejected(player, data, now, label, "Charge broke — keep the same coated weapon held.");
            clearTigerHuntServerCharge(data);
            return;
        }
        clearTigerHuntServerCharge(data);

        if (!consumeTigerHuntResources(player, mode, scytheCompat, axeSlash, tier)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexTigerHuntNextTick", now + maxCooldown);

        int slashSteps = performTigerHunt(player, held, mode, scytheCompat, axeSlash, tier);
        syncCooldown(player, maxCooldown, maxCooldown, 8);
        playTigerHuntSound(world, player, mode, tier, slashSteps);
    }

    private static boolean hasValidTigerHuntServerCharge(NBTTagCompound data, long now, EntityPlayerMP player, ItemStack held) {
        if (data == null) {
            return false;
        }

        if (!HakiServerSupport.matchesChargeContext(data, "HexTigerHuntChargeContext", player, held)) {
            return false;
        }

        long start = data.func_74763_f("HexTigerHuntChargeStartTick");
        long lastFx = data.func_74763_f("HexTigerHuntLastChargeFxTick");

        if (start <= 0L || lastFx < start || now < lastFx) {
            return false;
        }

        long total = now - start;
        long sinceFx = now - lastFx;
        return total >= tigerHuntServerMinChargeTicks() && sinceFx <= 6L;
    }

    private static void clearTigerHuntServerCharge(NBTTagCompound data) {
        if (data == null) {
            return;
        }

        data.func_74772_a("HexTigerHuntChargeStartTick", 0L);
        data.func_74772_a("HexTigerHuntLastChargeFxTick", 0L);
        HakiServerSupport.clearChargeContext(data, "HexTigerHuntChargeContext");
    }

    // Fires at full charge without checking the server-tracked charge
    public static void tryTigerHunt(EntityPlayerMP player) {
        tryTigerHuntInternal(player, tigerHuntRequiredChargeTicks(), false);
    }

    public static void spawnDragonTwisterChargeFx(EntityPlayerMP player, int heldTicks) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        if (!HakiSkillGate.canUse(player, "dragon_twister"))
            return;

        ItemStack held = player.func_70694_bm();
        if (!WeaponHakiHelper.canMultiSlashWith(held))
            return;

        NBTTagCompound data = player.getEntityData();
        long now = serverNow(player.field_70170_p);
        if (data != null) {
            if (cooldownRemainingTicks(data, "HexDragonTwisterNextTick", now, 1_200) > 0) {
                clearDragonTwisterServerCharge(data);
                return;
            }

            long lastFx = data.func_74763_f("HexDragonTwisterLastChargeFxTick");
            if (lastFx == now)
                return;

            long start = data.func_74763_f("HexDragonTwisterChargeStartTick");
            boolean newCharge = start <= 0L
                || now < start
                || lastFx <= 0L
                || (now - lastFx) > 12L;
            if (newCharge) {
                data.func_74772_a("HexDragonTwisterChargeStartTick", now);
            }
            data.func_74772_a("HexDragonTwisterLastChargeFxTick", now);
            HakiServerSupport.rememberChargeContext(data, "HexDragonTwisterChargeContext", player, held);
        }

        int safeHeld = Math.max(1, Math.min(heldTicks, dragonTwisterMaxChargeTicks()));
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        int tier = getDragonRisingTier(player, held, mode, scytheCompat);
        spawnDragonTwisterChargeParticles(player, safeHeld, mode, tier, AsuraModeController.isActive(player));
    }

    public static void tryDragonTwister(EntityPlayerMP player, int heldTicks) {
        tryDragonTwisterInternal(player, heldTicks, true);
    }

    private static void tryDragonTwisterInternal(EntityPlayerMP player, int heldTicks, boolean requireServerCharge) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        String label = AsuraModeController.getTechniqueDisplayName(player, "dragon_twister", "Dragon Twister");

        if (!HakiSkillGate.require(player, "dragon_twister", label))
            return;

        if (heldTicks < dragonTwisterMinChargeTicks()) {
            HakiServerSupport.sendChargeRejected(player, player.getEntityData(), serverNow(player.field_70170_p), label, "Keep holding until READY.");
            return;
        }

        ItemStack held = player.func_70694_bm();
        boolean scytheCompat = WeaponHakiHelper.canScytheSlashWith(held);
        boolean swordCompat = WeaponHakiHelper.canSwordSlashWith(held);
        boolean axeCompat = WeaponHakiHelper.canAxeSlashWith(held);

        if (!WeaponHakiHelper.canMultiSlashWith(held)) {
            player.func_145747_a(
                new ChatComponentText(
                    "§7[Dragon Twister] §cHold a sword, scythe, axe, or weapon-like item."
                )
            );
            return;
        }

        World world = player.field_70170_p;
        long now = serverNow(world);
        NBTTagCompound data = player.getEntityData();
        int safeHeld = Math.max(dragonTwisterMinChargeTicks(), Math.min(heldTicks, dragonTwisterMaxChargeTicks()));

        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        boolean axeSlash = axeCompat && !swordCompat && !scytheCompat;
        boolean asura = AsuraModeController.isActive(player);
        int tier = getDragonRisingTier(player, held, mode, scytheCompat);
        String techniqueName = dragonTwisterDisplayName(mode, asura);
        label = techniqueName;

        int maxCooldown = mode > 0 ? dragonTwisterHakiCooldownTicks() : dragonTwisterBaseCooldownTicks();
        if (scytheCompat)
            maxCooldown += 35;
        if (axeSlash)
            maxCooldown += 20;
        if (asura)
            maxCooldown += 80;
        maxCooldown = HexCooldownReductionHelper.applyCooldownReduction(player, maxCooldown);
        maxCooldown = HakiSkillGate.applyTechniqueCooldown(player, "dragon_twister", maxCooldown);

        long nextTick = cooldownEnd(data, "HexDragonTwisterNextTick", now, maxCooldown);
        if (nextTick > now) {
            int remaining = (int) (nextTick - now);
            syncCooldown(player, remaining, maxCooldown, 18);
            sendCooldownChat(
                player,
                data,
                now,
                label,
                remaining
            );
            clearDragonTwisterServerCharge(data);
            return;
        }

        if (requireServerCharge && !hasValidDragonTwisterServerCharge(data, now, player, held)) {
            HakiServerSupport.sendChargeRejected(player, data, now, label, "Charge broke — keep the same coated weapon held.");
            clearDragonTwisterServerCharge(data);
            return;
        }
        clearDragonTwisterServerCharge(data);

        if (!consumeDragonTwisterResources(player, mode, scytheCompat, axeSlash, asura)) {
            return;
        }

        if (data != null)
            data.func_74772_a("HexDragonTwisterNextTick", now + maxCooldown);

        CustomNpcPlayerAnimationBridge.play(player, asura ? "asura_dragon_twister" : "dragon_twister");
        int strikes = performDragonTwister(
            player,
            held,
            mode,
            scytheCompat,
            axeSlash,
            tier,
            safeHeld,
            asura
        );
        syncCooldown(player, maxCooldown, maxCooldown, 18);
        playDragonTwisterSound(world, player, mode, tier, asura, strikes);
    }

    private static String dragonTwisterDisplayName(int mode, boolean asura) {
        if (asura && mode >= 3)
            return "Asura: Black Rope Nine-Headed Dragon Twister";
        if (asura)
            return "Asura: Nine-Headed Dragon Twister";
        if (mode >= 3)
            return "Black Rope Great Dragon Twister";
        if (mode >= 2)
            return "Great Dragon Twister: Ryuo";
        if (mode >= 1)
            return "Great Dragon Twister";
        return "Dragon Twister";
    }

}
