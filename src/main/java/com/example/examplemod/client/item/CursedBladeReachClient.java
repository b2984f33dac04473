/*
 * Lengthens left-click melee reach for some held weapons. On a left-button press it picks a reach:
 * the larger of a built-in distance for certain item classes and a reach scaled by a capped
 * sweeping-edge level. It then ray-casts from the player's eyes to the nearest collidable entity
 * within that reach, sends its id to the server in an attack packet and swings the arm. Clicks
 * with a screen open, clicks at vanilla range, and clicks within four ticks of the last send are
 * ignored.
 */
package com.example.examplemod.client.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.item.ItemBlackblazeKatana;
import com.example.examplemod.item.ItemCursedBlade;
import com.example.examplemod.item.ItemEnergyScythe;
import com.example.examplemod.item.ItemPhoenixNodachi;
import com.example.examplemod.item.ItemSpiralGuardKatana;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketCursedBladeReachAttack;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.client.event.MouseEvent;

public class CursedBladeReachClient {

    /**
     * 内置长距离武器的攻击距离。
     */
    private static final double BUILT_IN_REACH = 6.0D;
    /**
     * Both the reach gate in onMouse and the sweep-reach formula start from this distance.
     */
    private static final double VANILLA_SAFE_RANGE = 3.35D;

    /**
     * At -20 the first click is never throttled, because now minus lastSendTick is at least 20
     * from world time 0 on.
     */
    private long lastSendTick = -20L;

    @SubscribeEvent
    public void onMouse(MouseEvent event) {
        // Only the press of button 0 counts; releases and other buttons are ignored.
        if (event.button != 0 || !event.buttonstate) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71462_r != null || mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }

        EntityPlayerSP player = mc.field_71439_g;
        ItemStack held = player.func_70694_bm();
        double reach = getReachDistance(held);
        if (held == null || reach <= VANILLA_SAFE_RANGE) {
            return;
        }

        long now = mc.field_71441_e.func_82737_E();
        // A send needs four ticks since the last one: after a send at tick 100, clicks at 101 to
        // 103 are dropped and 104 goes through. If world time is below lastSendTick, the check is
        // skipped.
        if (now >= lastSendTick && now - lastSendTick < 4L) {
            return;
        }

        Entity target = findReachTarget(player, mc.field_71441_e, reach);
        if (target == null) {
            return;
        }

        // 3.35 squared: targets this close are left to the vanilla attack
        double distSq = player.func_70068_e(target);
        if (distSq <= 11.2225D) {
            return;
        }

        // lastSendTick moves only when a packet is really sent, so a null channel never starts the
        // throttle.
        if (HexFracNet.CHANNEL != null) {
            lastSendTick = now;
            HexFracNet.CHANNEL.sendToServer(new PacketCursedBladeReachAttack(target.func_145782_y()));
            player.func_71038_i();
        }
    }

    private double getReachDistance(ItemStack stack) {
        if (stack == null) {
            return 0.0D;
        }

        // Sweeping edge can only raise the reach. An item that is neither a listed class nor
        // enchanted gets 0 and is rejected by onMouse.
        double reach = isBuiltInReachWeapon(stack) ? BUILT_IN_REACH : 0.0D;
        int sweepLevel = getSweepLevel(stack);
        if (sweepLevel > 0) {
            double sweepReach = getSweepReach(sweepLevel);
            if (sweepReach > reach) {
                reach = sweepReach;
            }
        }
        return reach;
    }

    private boolean isBuiltInReachWeapon(ItemStack stack) {
        return stack.func_77973_b() instanceof ItemCursedBlade
            || stack.func_77973_b() instanceof ItemBlackblazeKatana
            || stack.func_77973_b() instanceof ItemPhoenixNodachi
            || stack.func_77973_b() instanceof ItemSpiralGuardKatana
            || stack.func_77973_b() instanceof ItemEnergyScythe;
    }

    private int getSweepLevel(ItemStack stack) {
        if (stack == null || ExampleMod.SWEEPING_EDGE_ENCHANTMENT == null) {
            return 0;
        }
        int level = 0;
        try {
            // Any Throwable from the enchantment lookup is swallowed and counts as level 0.
            level = EnchantmentHelper.func_77506_a(ExampleMod.SWEEPING_EDGE_ENCHANTMENT.field_77352_x, stack);
        } catch (Throwable ignored) {
        }
        if (level <= 0) {
            return 0;
        }
        // The configured cap is floored at 1, so level 1 always counts.
        int cap = Math.max(1, ModConfig.sweepingEdgeEffectMaxLevel);
        return Math.min(level, cap);
    }

    private double getSweepReach(int level) {
        // Reach scales linearly from 3.35 toward max (at least 3.5) by level/5, clamped to 1. With
        // max 8 and level 2, 3.35 + 4.65 × 0.4 = 5.21 blocks; level 5 or higher gives 8.
        double max = Math.max(3.5D, ModConfig.sweepingEdgeMaxReachBlocks);
        double t = Math.min(1.0D, Math.max(1, level) / 5.0D);
        return VANILLA_SAFE_RANGE + (max - VANILLA_SAFE_RANGE) * t;
    }

    private Entity findReachTarget(EntityPlayerSP player, World world, double reach) {
        Vec3 eyes = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        Vec3 look = player.func_70676_i(1.0F);
        Vec3 end = eyes.func_72441_c(look.field_72450_a * reach, look.field_72448_b * reach, look.field_72449_c * reach);

        // The player's box is stretched along the look vector and grown by 1, so only nearby
        // entities get the ray test.
        AxisAlignedBB scanBox = player.field_70121_D
            .func_72321_a(look.field_72450_a * reach, look.field_72448_b * reach, look.field_72449_c * reach)
            .func_72314_b(1.0D, 1.0D, 1.0D);

        @SuppressWarnings("unchecked")
        List<Entity> entities = world.func_72839_b(player, scanBox);
        Entity best = null;
        double bestDistance = reach;
        for (int i = 0; i < entities.size(); i++) {
            Object obj = entities.get(i);
            if (!(obj instanceof Entity)) continue;
            Entity entity = (Entity) obj;
            if (entity.field_70128_L || !entity.func_70067_L()) continue;

            // Targets are enlarged by their collision border plus 0.25, which makes them easier to
            // hit.
            float border = entity.func_70111_Y() + 0.25F;
            AxisAlignedBB box = entity.field_70121_D.func_72314_b(border, border, border);
            MovingObjectPosition hit = box.func_72327_a(eyes, end);
            double distance;
            // Eyes inside a box count as distance 0, which beats any hit along the ray.
            if (box.func_72318_a(eyes)) {
                distance = 0.0D;
            } else if (hit != null) {
                distance = eyes.func_72438_d(hit.field_72307_f);
            } else {
                continue;
            }

            // The strict comparison keeps the first of equally distant entities and drops hits at
            // exactly the full reach.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }
}
