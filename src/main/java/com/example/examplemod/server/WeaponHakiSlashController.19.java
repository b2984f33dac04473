package com.example.examplemod.server;
import com.example.examplemod.haki.HakiEdgeDamageBoost;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiSlashCooldownSync;
import com.example.examplemod.network.PacketTrichiliocosmWeaponOrbitFX;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static double computeWidth(EntityPlayerMP p, ItemStack stack, int mode, boolean scythe, boolean axe, boolean multi) {
        double base = multi ? (scythe ? 3.85D : axe ? 2.95D : 2.25D) : (scythe ? 3.25D : 1.55D);
        if (!multi && axe && !scythe) {
            base += 0.42D;
        }
        if (mode >= 2) {
            base += scythe ? 0.75D : 0.35D;
        }
        if (mode >= 3) {
            base += scythe ? 0.55D : 0.35D;
        }

        int scytheVariant = scythe ? getScytheVisualVariant(stack) : 0;
        if (scythe && scytheVariant > 1) {
            base += (scytheVariant - 1) * (multi ? 0.14D : 0.20D);
        }

        if (scythe && isHakaiEnabled(stack) && WeaponHakiHelper.getPlayerHakiLevel(p) >= 4) {
            base += multi ? 0.22D : 0.35D;
        }

        String masteryTechnique = multi ? "multi_slash" : "sword_slash";
        return base * TechniqueMasteryEffects.getWidthMultiplier(p, masteryTechnique)
                * AsuraModeController.getTransformedWidthMultiplier(p, masteryTechnique);
    }

    private static int getScytheVisualVariant(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return 0;
        NBTTagCompound tag = stack.func_77978_p();
        int out = 0;
        out = getIntTag(tag, "HexHakiScytheVariant", out);
        out = getIntTag(tag, "ScytheVisualVariant", out);
        out = getIntTag(tag, "HakiScytheVariant", out);
        out = getIntTag(tag, "ScytheVariant", out);
        out = getIntTag(tag, "HexScytheLevel", out);
        out = getIntTag(tag, "ScytheLevel", out);
        if (out < 0) out = 0;
        if (out > 4) out = 4;
        return out;
    }

    private static boolean isHakaiEnabled(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return false;
        NBTTagCompound tag = stack.func_77978_p();
        return getBooleanTag(tag, "HexHakaiEnabled") ||
                getBooleanTag(tag, "HakaiEnabled") ||
                getBooleanTag(tag, "Hakai") ||
                getIntTag(tag, "HexHakai", 0) > 0 ||
                getIntTag(tag, "HakaiMode", 0) > 0;
    }

    private static int getIntTag(NBTTagCompound tag, String key, int fallback) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return fallback;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean getBooleanTag(NBTTagCompound tag, String key) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return false;
        try {
            return tag.func_74767_n(key);
        } catch (Throwable ignored) {
            return getIntTag(tag, key, 0) > 0;
        }
    }

    private static float computeSwordDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float swordBase = getHeldSlashBaseDamage(p, stack);
        float out;
        if (mode > 0) out = swordBase * 1.15F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, swordBase) * 0.95F;
        else out = swordBase * 0.82F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeScytheDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float swordBase = getHeldSlashBaseDamage(p, stack);
        float out;
        if (mode > 0) out = swordBase * 1.55F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, swordBase) * 1.35F;
        else out = swordBase * 1.05F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeAxeDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float base = getHeldSlashBaseDamage(p, stack) + 2.0F;
        float out;
        if (mode > 0) out = base * 1.32F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, base) * 1.08F;
        else out = base * 0.94F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }

    private static float computeMaceDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        float base = getHeldSlashBaseDamage(p, stack) + 1.5F;
        float out;
        if (mode > 0) out = base * 1.26F * WeaponHakiHelper.getDamageMultiplier(p, mode) + WeaponHakiHelper.getBonusDamage(p, mode, base) * 1.02F;
        else out = base * 0.90F;
        return HakiEdgeDamageBoost.applySwordSkillDamage(p, stack, out * 1.20F * AsuraModeController.getSkillDamageMultiplier(p));
    }


    private static float getHeldSlashBaseDamage(EntityPlayerMP p, ItemStack stack) {
        float vanillaBase = 8.0F;
        try {
            if (stack != null && (stack.func_77973_b() instanceof ItemSword)) vanillaBase += ((ItemSword) stack.func_77973_b()).func_150931_i();
            else vanillaBase += 6.0F;
        } catch (Throwable ignored) {
            vanillaBase += 4.0F;
        }
        try {
            vanillaBase += (float) p.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        } catch (Throwable __ignored) {}

        // Use the larger of the vanilla and DBC-stat based damage, clamped to a sane range.
        float dbc = computeDbcSlashBaseDamage(p);
        float out = dbc > vanillaBase ? dbc : vanillaBase;
        if (out < 6.0F) out = 6.0F;
        if (out > 2500000.0F) out = 2500000.0F;
        return out;
    }

    private static float computeDbcSlashBaseDamage(EntityPlayerMP p) {
        if (p == null) return 0.0F;
        HexPlayerStats.Snapshot s = HexPlayerStats.snapshot(p);
        if (s == null) return 0.0F;
        double blended = (s.dex * 0.52D) + (s.str * 0.30D) + (s.wil * 0.18D);
        if (blended <= 0.0D) return 0.0F;
        double out = 450.0D + blended * 0.075D;
        double release = s.release;
        if (release < 0.0D) release = 0.0D;
        if (release > 127.0D) release = 127.0D;
        release = release / 100.0D;
        out *= 0.65D + release * 0.4999999999999999D;
        double multi = s.currentMulti;
        if (Double.isNaN(multi) || Double.isInfinite(multi) || multi < 1.0D) multi = 1.0D;
        double multiScale = Math.pow(multi, 0.25D);
        if (multiScale > 3.25D) multiScale = 3.25D;
        if (multiScale < 1.0D) multiScale = 1.0D;
        out *= multiScale;
        if (Double.isNaN(out) || Double.isInfinite(out) || out <= 0.0D) return 0.0F;
        if (out > 2500000.0D) out = 2500000.0D;
        return (float) out;
    }

    private static int maxCooldownFor(int mode, boolean scythe, boolean axe) {
        return maxCooldownFor(mode, scythe, axe, false);
    }

    private static int maxCooldownFor(int mode, boolean scythe, boolean axe, boolean mace) {
        if (scythe) {
            if (mode >= 3) return 300;
            if (mode >= 2) return 280;
            return mode > 0 ? scytheHakiCooldownTicks() : scytheBaseCooldownTicks();
        }
        int base;
        if (mode >= 3) base = 250;
        else if (mode >= 2) base = 230;
        else base = mode > 0 ? swordHakiCooldownTicks() : swordBaseCooldownTicks();
        if (mace) return base + 15;
        return axe ? base + 20 : base;
    }

    private static int maxMultiCooldownFor(int mode, boolean scythe, boolean axe) {
        return maxMultiCooldownFor(mode, scythe, axe, false);
    }

    private static int maxMultiCooldownFor(int mode, boolean scythe, boolean axe, boolean mace) {
        int cooldown = mode > 0 ? multiHakiCooldownTicks() : multiBaseCooldownTicks();
        if (scythe) cooldown += 55;
        if (axe) cooldown += 25;
        if (mace) cooldown += 20;
        if (mode >= 2) cooldown += 25;
        if (mode >= 3) cooldown += 35;
        return cooldown;
    }

    private static int maxDragonRisingCooldownFor(EntityPlayerMP p, ItemStack stack, int mode, boolean scythe, boolean axe) {
        int cooldown = mode > 0 ? dragonRisingHakiCooldownTicks() : dragonRisingBaseCooldownTicks();
        int tier = getDragonRisingTier(p, stack, mode, scythe);
        if (scythe) cooldown += 35;
        if (axe) cooldown += 20;
        if (tier >= 2) cooldown += 25;
        if (mode >= 2) cooldown += 40;
        if (mode >= 3) cooldown += 55;
        if (tier >= 5) cooldown += 70;
        return cooldown;
    }

    private static int maxPhoenixCooldownFor(int mode, boolean scythe, boolean axe) {
        int cooldown = mode > 0 ? phoenixHakiCooldownTicks() : phoenixBaseCooldownTicks();
        if (scythe) cooldown += 35;
        if (axe) cooldown += 18;
        if (mode >= 2) cooldown += 25;
        if (mode >= 3) cooldown += 35;
        return cooldown;
    }

    private static int maxPoundPhoenixCooldownFor(int mode, boolean scythe, boolean axe, int stage) {
        int cooldown = mode > 0 ? poundPhoenixHakiCooldownTicks() : poundPhoenixBaseCooldownTicks();
        cooldown += Math.max(0, stage - 1) * 28;
        if (scythe) cooldown += 25;
        if (axe) cooldown += 12;
        if (mode >= 2) cooldown += 22;
        if (mode >= 3) cooldown += 30;
        return cooldown;
    }

    private static void playPoundPhoenixSound(World world, EntityPlayerMP p, int mode, int stage, int orbit) {
        if (world == null || p == null) return;
        world.func_72908_a(p.field_70165_t, p.field_70163_u + 0.8D, p.field_70161_v, "hexcolortext:haki.slash_call", 0.64F + stage * 0.035F, mode > 0 ? 0.82F : 1.12F);
        world.func_72908_a(p.field_70165_t, p.field_70163_u + 0.8D, p.field_70161_v, "hexcolortext:haki.sweep", 0.52F + orbit * 0.08F, stage >= 4 ? 0.68F : 0.92F);
    }

    private static void syncTrichiliocosmWeaponOrbit(EntityPlayerMP p, int phase, int chargeTicks, int durationTicks) {
        if (p == null || p.field_70170_p == null || HexFracNet.CHANNEL == null) return;
        try {
            PacketTrichiliocosmWeaponOrbitFX packet = new PacketTrichiliocosmWeaponOrbitFX(p.func_145782_y(), phase, chargeTicks, durationTicks);
            HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(p.field_71093_bK, p.field_70165_t, p.field_70163_u, p.field_70161_v, 96.0D));
        } catch (Throwable ignored) {}
    }

    private static void syncCooldown(EntityPlayerMP p, int remaining, int max, int slashType) {
        if (p != null && HexFracNet.CHANNEL != null) {
            IMessage msg = new PacketHakiSlashCooldownSync(remaining, max, slashType);
            HexFracNet.CHANNEL.sendTo(msg, p);
        }
    }

    private static void playSlashSound(World world, EntityPlayerMP p, int mode, boolean scythe, boolean axe) {
        if (world == null || p == null) return;
        String sound = "hexcolortext:haki.slash_call";
        float vol = scythe ? 0.86F : (axe ? 0.82F : 0.74F);
        float pitch = scythe ? 0.66F : (axe ? 0.72F : 0.88F);
        if (mode <= 0) {
            vol = scythe ? 0.50F : (axe ? 0.48F : 0.38F);
            pitch = scythe ? 0.92F : (axe ? 0.90F : 1.35F);
        }
        if (mode >= 2) {
            vol += 0.10F;
            pitch -= 0.06F;
        }
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, sound, vol, pitch + world.field_73012_v.nextFloat() * 0.10F);
    }

    private static void playPhoenixRendSound(World world, EntityPlayerMP p, int mode, int hits) {
        if (world == null || p == null) return;
        float vol = hits > 0 ? 1.02F : 0.76F;
        float pitch = mode >= 2 ? 0.72F : 0.86F;
        if (mode >= 3) pitch -= 0.08F;
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, "hexcolortext:haki.sweep", vol, pitch + world.field_73012_v.nextFloat() * 0.08F);
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, hits > 0 ? "hexcolortext:haki.hit_heavy" : "mob.blaze.breathe", hits > 0 ? 0.72F : 0.42F, hits > 0 ? 0.86F + world.field_73012_v.nextFloat() * 0.08F : 1.35F);
    }

    private static void playMultiSlashSound(World world, EntityPlayerMP p, int mode, boolean scythe, int hitCount) {
        if (world == null || p == null) return;
        String sound = "hexcolortext:haki.multi_strike";
        float vol = scythe ? 1.0F : 0.88F;
        float pitch = scythe ? 0.58F : 0.78F;
        if (mode >= 2) vol += 0.08F;
        if (mode >= 3) pitch -= 0.05F;
        world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, sound, vol, pitch + world.field_73012_v.nextFloat() * 0.08F);
        if (hitCount >= 7) world.func_72908_a(p.field_70165_t, p.field_70163_u, p.field_70161_v, "random.explode", 0.26F, 1.55F);
    }

    private static String formatSeconds(int ticks) {
        int seconds = (int) Math.ceil(ticks / 20.0D);
        return seconds + "s";
    }

    public static float getAsuraTechniqueBaseDamage(EntityPlayerMP p, ItemStack stack, int mode) {
        if (p == null) return 0.0F;
        boolean scythe = WeaponHakiHelper.canScytheSlashWith(stack);
        boolean sword = WeaponHakiHelper.canSwordSlashWith(stack);
        boolean axe = WeaponHakiHelper.canAxeSlashWith(stack) && !sword && !scythe;
        return scythe ? computeScytheDamage(p, stack, mode) : (axe ? computeAxeDamage(p, stack, mode) : computeSwordDamage(p, stack, mode));
    }

    public static boolean dealAsuraTechniqueDamage(EntityPlayerMP p, EntityLivingBase target, float damage, String source) {
        return dealDirectHakiDamage(p, target, damage, source);
    }

    public static boolean hasAsuraStamina(EntityPlayerMP p, int percent, int minCost, String label) {
        return hasStaminaIfPresent(p, percent, minCost, true, label);
    }

    public static boolean consumeAsuraStamina(EntityPlayerMP p, int percent, int minCost, String label) {
        return consumeStaminaIfPresent(p, percent, minCost, true, label);
    }

    public static void syncAsuraCooldown(EntityPlayerMP p, int remaining, int max, int slashType) {
        syncCooldown(p, remaining, max, slashType);
    }

}
