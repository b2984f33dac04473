/*
 * Answers a chat command that reports on a held structure loot orb or rerolls loot orbs in one of
 * three places: the held stack, the player's inventory array, or every inventory tile entity
 * within a clamped radius. The dispatch method routes on the first argument and falls back to a
 * status report or help text. Every reroll path first filters stacks through
 * HexLootOrbLoot.isLootOrb and then hands the stack to HexOrbRoller.forceRerollLootOrb. Successful
 * rerolls are followed either by sync, for the player's own inventory, or by writing the stack
 * back into its container slot.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexLootOrbLoot;
import com.example.examplemod.server.HexOrbRoller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;

public class CommandHexLootOrb extends CommandBase {

    public String func_71517_b() {
        return "hexlootorb";
    }

    public List<String> func_71514_a() {
        List<String> aliases = new ArrayList<String>();
        aliases.add("lootorb");
        aliases.add("orbreroll");
        return aliases;
    }

    public String func_71518_a(ICommandSender sender) {
        return "/hexlootorb <status|reroll held|reroll inv|reroll chests [radius]>";
    }

    public int func_82362_a() {
        return 2;
    }

    /**
     * Non-player senders are turned away before any argument is read. No arguments or a first word
     * of "status" in any case gives the status report, and an unknown first word gives help. For
     * example, "reroll" alone targets the held item, and "reroll chests abc" scans with radius 12.
     */
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("§c[HexLootOrb] Player-only command."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        if (args == null || args.length == 0 || "status".equalsIgnoreCase(args[0])) {
            sendStatus(player);
            return;
        }

        String action = args[0].trim().toLowerCase();
        if ("reroll".equals(action) || "refresh".equals(action)) {
            // Any target word that is missing or not recognised falls through to the held-item
            // reroll.
            String target = args.length >= 2 ? args[1].trim().toLowerCase() : "held";
            if ("inv".equals(target) || "inventory".equals(target) || "all".equals(target)) {
                rerollInventory(player);
            } else if ("chest".equals(target) || "chests".equals(target) || "nearby".equals(target)) {
                int radius = args.length >= 3 ? parseRadius(args[2]) : 12;
                rerollNearbyInventories(player, radius);
            } else {
                rerollHeld(player);
            }
            return;
        }

        sendHelp(player);
    }

    /**
     * Checks run in order: something is held, it carries the loot-orb mark, and the reroll reports
     * success; sync is called only on success.
     */
    private static void rerollHeld(EntityPlayerMP player) {
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§c[HexLootOrb] Hold a structure loot orb first."));
            return;
        }
        if (!HexLootOrbLoot.isLootOrb(held)) {
            player.func_145747_a(new ChatComponentText("§c[HexLootOrb] Held item is not a marked structure loot orb."));
            return;
        }
        if (HexOrbRoller.forceRerollLootOrb(held)) {
            sync(player);
            player.func_145747_a(new ChatComponentText("§a[HexLootOrb] Rerolled held loot orb."));
        } else {
            player.func_145747_a(new ChatComponentText("§c[HexLootOrb] Could not reroll held loot orb."));
        }
    }

    /**
     * Only stacks that are marked and whose reroll returns true are counted, and sync runs once
     * after the loop rather than once per slot.
     */
    private static void rerollInventory(EntityPlayerMP player) {
        int count = 0;
        for (int i = 0; i < player.field_71071_by.field_70462_a.length; i++) {
            ItemStack stack = player.field_71071_by.field_70462_a[i];
            if (stack != null && HexLootOrbLoot.isLootOrb(stack) && HexOrbRoller.forceRerollLootOrb(stack)) {
                count++;
            }
        }
        if (count > 0) {
            sync(player);
            player.func_145747_a(new ChatComponentText("§a[HexLootOrb] Rerolled §f" + count + " §aloot orb(s)."));
        } else {
            player.func_145747_a(new ChatComponentText("§e[HexLootOrb] No marked structure loot orbs found in inventory."));
        }
    }

    /**
     * The radius is clamped to the range 1 to 48, so 100 becomes 48 and 0 or -5 become 1.
     */
    private static void rerollNearbyInventories(EntityPlayerMP player, int radius) {
        if (player == null || player.field_70170_p == null) return;
        if (radius < 1) radius = 1;
        if (radius > 48) radius = 48;

        int count = 0;
        int containers = 0;
        try {
            Iterator it = player.field_70170_p.field_147482_g.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (!(obj instanceof TileEntity)) continue;
                TileEntity te = (TileEntity) obj;
                if (!(te instanceof IInventory)) continue;

                // Distances run from the block's centre (+0.5) to the player's position and are
                // compared squared, so no square root is needed. With radius 12 the limit is 144,
                // and an offset of 10, 5, 6 gives 161, so that container is skipped.
                double dx = te.field_145851_c + 0.5D - player.field_70165_t;
                double dy = te.field_145848_d + 0.5D - player.field_70163_u;
                double dz = te.field_145849_e + 0.5D - player.field_70161_v;
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;

                IInventory inv = (IInventory) te;
                // Every in-range inventory counts as scanned, even one holding no orbs.
                containers++;
                for (int i = 0; i < inv.func_70302_i_(); i++) {
                    ItemStack stack = inv.func_70301_a(i);
                    if (stack != null && HexLootOrbLoot.isLootOrb(stack) && HexOrbRoller.forceRerollLootOrb(stack)) {
                        // After a successful reroll, the same stack is stored back into slot i
                        // through func_70299_a.
                        inv.func_70299_a(i, stack);
                        count++;
                    }
                }
            }
        } catch (Throwable t) {
            player.func_145747_a(new ChatComponentText("§c[HexLootOrb] Nearby chest scan failed: §f" + t.getClass().getSimpleName()));
            return;
        }

        player.func_145747_a(new ChatComponentText("§a[HexLootOrb] Scanned §f" + containers + " §acontainer(s), rerolled §f" + count + " §aloot orb(s)."));
    }

    /**
     * Text that does not parse yields the default 12. A parsed value is returned unclamped, for
     * example 100, and the scan method clamps it.
     */
    private static int parseRadius(String value) {
        try { return Integer.parseInt(value); }
        catch (Throwable ignored) { return 12; }
    }

    private static void sendStatus(EntityPlayerMP player) {
        ItemStack held = player.func_70694_bm();
        if (held != null && HexLootOrbLoot.isLootOrb(held)) {
            // Reading func_77978_p() directly relies on isLootOrb having just accepted this stack.
            String source = held.func_77978_p().func_74779_i("HexLootOrbSource");
            int rerolls = held.func_77978_p().func_74762_e("HexLootOrbRerolls");
            player.func_145747_a(new ChatComponentText("§b[HexLootOrb] §7Held loot orb source=§f" + source + " §7rerolls=§f" + rerolls));
        } else {
            player.func_145747_a(new ChatComponentText("§b[HexLootOrb] §7Held item is not a marked structure loot orb."));
        }
        // Help is sent after the status line in both branches.
        sendHelp(player);
    }

    private static void sendHelp(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText("§7Usage: §f/hexlootorb reroll held §8| §f/hexlootorb reroll inv §8| §f/hexlootorb reroll chests 12"));
        player.func_145747_a(new ChatComponentText("§8Only orbs that spawned from structure/bonus chests are accepted."));
    }

    /**
     * Failures here are swallowed, so a reroll that has already succeeded is still reported as a
     * success.
     */
    private static void sync(EntityPlayerMP player) {
        try {
            player.field_71071_by.func_70296_d();
            player.field_71069_bz.func_75142_b();
        } catch (Throwable ignored) {
        }
    }
}
