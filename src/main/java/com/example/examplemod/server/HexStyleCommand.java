/*
 * Implements the /hexstyle chat command, which switches a player between one- and two-sword styles
 * and manages the stored second sword. With higher permission it also tunes the second attack's
 * damage. Each action delegates to HexOrbEffectsController, which holds the style mode, the stored
 * sword and the damage settings; this class parses words, checks preconditions and reports back in
 * chat. Subcommands and their aliases are matched case-insensitively through eq, and most branches
 * end by resending the style status. Tab completion offers the main words.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public final class HexStyleCommand extends CommandBase
{
    @Override
    public String func_71517_b()
    {
        return "hexstyle";
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        return "/hexstyle [status|1|2|toggle|second set [force]|second clear|second show|damage on/off|damage mult <value>]";
    }

    @Override
    public int func_82362_a()
    {
        // Level 0 lets any player run the command; the damage branch checks level 2 itself.
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender)
    {
        // Only EntityPlayerMP senders are accepted, so non-player senders are refused before
        // execution.
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        // Non-players get a plain reply and nothing else runs, because every branch below needs a
        // player.
        if (!(sender instanceof EntityPlayerMP))
        {
            sender.func_145747_a(new ChatComponentText("[HexStyle] Player only."));
            return;
        }

        EntityPlayerMP p = (EntityPlayerMP) sender;

        // No argument, "status" or "show" prints the status followed by the help lines.
        if (args == null || args.length == 0 || eq(args[0], "status") || eq(args[0], "show"))
        {
            HexOrbEffectsController.sendHexStyleStatus(p);
            sendHelp(p);
            return;
        }

        if (eq(args[0], "help") || eq(args[0], "?"))
        {
            sendHelp(p);
            return;
        }

        // The aliases "off" and "disable" select mode 1, while "on" and "enable" select mode 2 in
        // the next branch.
        if (eq(args[0], "1") || eq(args[0], "one") || eq(args[0], "off") || eq(args[0], "disable"))
        {
            HexOrbEffectsController.setHexStyleMode(p, 1);
            p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A7f1 Sword Style \u00A77enabled."));
            HexOrbEffectsController.sendHexStyleStatus(p);
            return;
        }

        if (eq(args[0], "2") || eq(args[0], "two") || eq(args[0], "on") || eq(args[0], "enable"))
        {
            // Mode 2 is refused until a second sword is stored, and the current mode is left
            // unchanged.
            if (!hasSecond(p))
            {
                p.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] No second sword stored. Use \u00A7f/hexstyle second set\u00A7c while holding it."));
                return;
            }

            HexOrbEffectsController.setHexStyleMode(p, 2);
            p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A7f2 Sword Style \u00A77enabled."));
            HexOrbEffectsController.sendHexStyleStatus(p);
            return;
        }

        if (eq(args[0], "toggle"))
        {
            // Any mode of 2 or more goes back to 1; a lower mode tries mode 2 under the same
            // stored-sword check.
            int mode = HexOrbEffectsController.getHexStyleMode(p);
            if (mode >= 2)
            {
                HexOrbEffectsController.setHexStyleMode(p, 1);
                p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A7f1 Sword Style \u00A77enabled."));
            }
            else
            {
                if (!hasSecond(p))
                {
                    p.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] No second sword stored. Use \u00A7f/hexstyle second set\u00A7c while holding it."));
                    return;
                }
                HexOrbEffectsController.setHexStyleMode(p, 2);
                p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A7f2 Sword Style \u00A77enabled."));
            }
            HexOrbEffectsController.sendHexStyleStatus(p);
            return;
        }

        if (eq(args[0], "damage") || eq(args[0], "dmg") || eq(args[0], "hit"))
        {
            // Damage settings need permission level 2, although the command itself needs 0.
            if (!p.func_70003_b(2, func_71517_b()))
            {
                p.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] You do not have permission to change damage settings."));
                return;
            }

            if (args.length >= 2 && (eq(args[1], "on") || eq(args[1], "enable") || eq(args[1], "true")))
            {
                // These are static fields on the controller, so the change applies to every
                // player, not just the sender.
                HexOrbEffectsController.HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED = true;
                p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second attack damage \u00A7aON\u00A77."));
                HexOrbEffectsController.sendHexStyleStatus(p);
                return;
            }

            if (args.length >= 2 && (eq(args[1], "off") || eq(args[1], "disable") || eq(args[1], "false")))
            {
                HexOrbEffectsController.HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED = false;
                p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second attack damage \u00A7cOFF\u00A77."));
                HexOrbEffectsController.sendHexStyleStatus(p);
                return;
            }

            if (args.length >= 3 && (eq(args[1], "mult") || eq(args[1], "multi") || eq(args[1], "scale")))
            {
                try
                {
                    // The parsed value is sanitized: NaN or infinity becomes 1, then it is clamped
                    // to 0..10, so "25" stores 10 and "-3" stores 0. Text that fails to parse
                    // lands in the catch and changes nothing.
                    float v = Float.parseFloat(args[2]);
                    if (Float.isNaN(v) || Float.isInfinite(v)) v = 1.0F;
                    if (v < 0.0F) v = 0.0F;
                    if (v > 10.0F) v = 10.0F;
                    HexOrbEffectsController.HEX_TWO_SWORD_STYLE_SECOND_ATTACK_MULT = v;
                    p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second attack multiplier set to \u00A7f" + v + "\u00A77."));
                    HexOrbEffectsController.sendHexStyleStatus(p);
                    return;
                }
                catch (Throwable t)
                {
                    p.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] Bad multiplier. Example: \u00A7f/hexstyle damage mult 1.0"));
                    return;
                }
            }

            // Reached with no second word, an unknown one, or "mult" without a value; prints the
            // damage usage.
            p.func_145747_a(new ChatComponentText("\u00A77/hexstyle damage on/off \u00A78- enable/disable second sword hit damage"));
            p.func_145747_a(new ChatComponentText("\u00A77/hexstyle damage mult <value> \u00A78- scale second sword generic attack damage"));
            return;
        }

        if (eq(args[0], "second") || eq(args[0], "offhand") || eq(args[0], "2nd"))
        {
            if (args.length >= 2 && eq(args[1], "set"))
            {
                // A third word "force" is passed through to the controller as a flag.
                boolean force = args.length >= 3 && eq(args[2], "force");
                HexOrbEffectsController.commandSetHexStyleSecondFromHeld(p, force);
                HexOrbEffectsController.sendHexStyleStatus(p);
                return;
            }

            if (args.length >= 2 && (eq(args[1], "clear") || eq(args[1], "remove") || eq(args[1], "delete")))
            {
                HexOrbEffectsController.clearHexStyleSecondSword(p);
                p.func_145747_a(new ChatComponentText("\u00A7b[HexStyle] \u00A77Second sword cleared."));
                HexOrbEffectsController.sendHexStyleStatus(p);
                return;
            }

            if (args.length >= 2 && (eq(args[1], "show") || eq(args[1], "status")))
            {
                HexOrbEffectsController.sendHexStyleStatus(p);
                return;
            }
        }

        // Also reached by "second" with a missing or unrecognised second word.
        p.func_145747_a(new ChatComponentText("\u00A7c[HexStyle] Unknown subcommand."));
        sendHelp(p);
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args)
    {
        if (args == null) return null;
        if (args.length == 1)
        {
            return func_71530_a(args, new String[] { "status", "1", "2", "toggle", "second", "damage", "help" });
        }
        if (args.length == 2 && (eq(args[0], "second") || eq(args[0], "offhand") || eq(args[0], "2nd")))
        {
            return func_71530_a(args, new String[] { "set", "clear", "show" });
        }
        if (args.length == 2 && (eq(args[0], "damage") || eq(args[0], "dmg") || eq(args[0], "hit")))
        {
            return func_71530_a(args, new String[] { "on", "off", "mult" });
        }
        // Offers "force" whenever the second word is "set", checking only that word.
        if (args.length == 3 && eq(args[1], "set"))
        {
            return func_71530_a(args, new String[] { "force" });
        }
        return new ArrayList();
    }

    private static boolean hasSecond(EntityPlayerMP p)
    {
        return HexOrbEffectsController.getHexStyleSecondSword(p) != null;
    }

    /**
     * Null-tolerant, case-insensitive comparison used for all subcommand and alias matching.
     */
    private static boolean eq(String a, String b)
    {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    /**
     * Help covers second set, the 1 and 2 styles, toggle and damage on/off; damage mult is shown
     * only in the damage usage lines.
     */
    private static void sendHelp(EntityPlayerMP p)
    {
        p.func_145747_a(new ChatComponentText("\u00A77/hexstyle second set \u00A78- store held sword as the second sword"));
        p.func_145747_a(new ChatComponentText("\u00A77/hexstyle 2 \u00A78- enable 2 Sword Style; \u00A77/hexstyle 1 \u00A78- normal style"));
        p.func_145747_a(new ChatComponentText("\u00A77/hexstyle toggle \u00A78- swap 1/2 Sword Style"));
        p.func_145747_a(new ChatComponentText("\u00A77/hexstyle damage on/off \u00A78- second sword generic attack hit"));
    }
}
