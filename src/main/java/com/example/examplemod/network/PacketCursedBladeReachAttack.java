/*
 * Validates on the server a client request to attack a given entity beyond normal reach. The
 * allowed reach comes from the item in hand: a fixed 6.75 for five weapon classes, or a Sweeping
 * Edge value scaled by config, whichever is larger. The handler continues only if that reach
 * exceeds 3.35 and the target exists, is not the sender and passes the entity-state checks, the
 * squared-distance check and the line-of-sight check. It then calls the player's swing and attack
 * methods.
 */
package com.example.examplemod.network;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.item.ItemBlackblazeKatana;
import com.example.examplemod.item.ItemCursedBlade;
import com.example.examplemod.item.ItemEnergyScythe;
import com.example.examplemod.item.ItemPhoenixNodachi;
import com.example.examplemod.item.ItemSpiralGuardKatana;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class PacketCursedBladeReachAttack implements IMessage {
    private static final double BUILT_IN_REACH = 6.75D;
    private static final double VANILLA_SAFE_RANGE = 3.35D;

    private int entityId;

    public PacketCursedBladeReachAttack() {
    }

    public PacketCursedBladeReachAttack(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.entityId = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.entityId);
    }

    private static double getAllowedReach(ItemStack stack) {
        if (stack == null) return 0.0D;
        // A stack that is neither a listed weapon nor sweep-enchanted gets 0, which the handler
        // rejects.
        double reach = isBuiltInReachWeapon(stack) ? BUILT_IN_REACH : 0.0D;
        int sweepLevel = getSweepLevel(stack);
        if (sweepLevel > 0) {
            // The extra 0.25 is added only to sweep reach, not to the built-in weapon reach.
            double sweepReach = getSweepReach(sweepLevel) + 0.25D;
            if (sweepReach > reach) reach = sweepReach;
        }
        return reach;
    }

    private static boolean isBuiltInReachWeapon(ItemStack stack) {
        return stack.func_77973_b() instanceof ItemCursedBlade
                || stack.func_77973_b() instanceof ItemBlackblazeKatana
                || stack.func_77973_b() instanceof ItemPhoenixNodachi
                || stack.func_77973_b() instanceof ItemSpiralGuardKatana
                || stack.func_77973_b() instanceof ItemEnergyScythe;
    }

    private static int getSweepLevel(ItemStack stack) {
        if (stack == null || ExampleMod.SWEEPING_EDGE_ENCHANTMENT == null) return 0;
        int level = 0;
        try {
            // Lookup errors are swallowed and leave level at 0, which turns off sweep reach.
            level = EnchantmentHelper.func_77506_a(
                    ExampleMod.SWEEPING_EDGE_ENCHANTMENT.field_77352_x, stack);
        } catch (Throwable ignored) {
        }
        if (level <= 0) return 0;
        // The config cap is raised to at least 1, so any enchanted level still counts as at least
        // level 1.
        int cap = Math.max(1, ModConfig.sweepingEdgeEffectMaxLevel);
        return Math.min(level, cap);
    }

    /**
     * Interpolates linearly from 3.35 toward the configured maximum, reaching it at level 5. For
     * example, with a max of 6.0 and level 2: t is 0.4, so the result is 3.35 + 2.65 × 0.4 = 4.41,
     * and 4.66 after the 0.25 bonus.
     */
    private static double getSweepReach(int level) {
        // The maximum is floored at 3.5, so even level 1 gives 3.35 + 0.15 × 0.2 = 3.38, or 3.63
        // after the bonus. Any sweep level therefore passes the 3.35 gate.
        double max = Math.max(3.5D, ModConfig.sweepingEdgeMaxReachBlocks);
        double t = Math.min(1.0D, Math.max(1, level) / 5.0D);
        return VANILLA_SAFE_RANGE + (max - VANILLA_SAFE_RANGE) * t;
    }

    public static class Handler implements IMessageHandler<PacketCursedBladeReachAttack, IMessage> {
        @Override
        public IMessage onMessage(PacketCursedBladeReachAttack message, MessageContext ctx) {
            // The server handler is used without a side check; this relies on the packet being
            // registered for Side.SERVER.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player == null || player.field_70170_p == null) return null;

            ItemStack held = player.func_70694_bm();
            double allowedReach = getAllowedReach(held);
            // Items whose allowed reach does not exceed the 3.35 range get no extended attack from
            // this packet.
            if (held == null || allowedReach <= VANILLA_SAFE_RANGE) return null;

            World world = player.field_70170_p;
            Entity target = world.func_73045_a(message.entityId);
            // Rejects a missing entity, the sender itself, or a target whose field_70128_L flag is
            // set.
            if (target == null || target == player || target.field_70128_L) return null;
            if (!target.func_70075_an()) return null;

            // Server-side validation of the extended reach: distance and line of sight.
            double maxSq = allowedReach * allowedReach;
            // Comparing squared distances avoids a square root; with 6.75 reach the limit is
            // 45.5625.
            if (player.func_70068_e(target) > maxSq) return null;
            if (!player.func_70685_l(target)) return null;

            // Runs only after every check above has passed.
            player.func_71038_i();
            player.func_71059_n(target);
            return null;
        }
    }
}
