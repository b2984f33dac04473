/*
 * Operator command with three forms: fire a Dragon Fist method at once, arm one so the next hit
 * unleashes it, or list levels, cooldowns and the armed window. After parsing, both firing and
 * arming check the skill through HexSkillNBT and the cooldown through HexDragonFistAPI. Arming is
 * also refused while DragonFistRushController still reports armed ticks. METHOD_NAMES and
 * DISPLAY_NAMES are indexed by the method byte, so both arrays follow methodToAttack's numbering
 * in the same order.
 */
package com.example.examplemod.command;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.server.DragonFistRushController;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * Fires or arms the caster's Dragon Fist through HexDragonFistAPI (skill, cooldown and Ki checked there).
 */
public class CommandDragonFist extends CommandBase {

    private static final String[] METHOD_NAMES = { "normal", "rush", "loop", "blast" };
    private static final String[] DISPLAY_NAMES = { "Dragon Fist", "Dragon Fist Rush", "Dragon Fist Loop", "Dragon Fist Blast" };

    @Override
    public String func_71517_b() {
        return "dragonfist";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dragonfist [normal|rush|loop|blast] [damage] [ride] OR /dragonfist arm <rush|loop|blast> [windowTicks] [ride] OR /dragonfist status";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;

        String sub = args.length > 0 ? norm(args[0]) : "normal";
        if ("status".equals(sub)) {
            sendStatus(player);
            return;
        }
        boolean arm = "arm".equals(sub);
        // Arm moves the method name to the second argument, so every later argument starts one
        // position further on.
        int index = arm ? 1 : 0;
        String methodArg = args.length > index ? norm(args[index]) : (arm ? "rush" : "normal");
        byte method = HexDragonFistAPI.methodToAttack(methodArg);
        // A method byte of 0 is accepted only for the literal "normal"; any other name that maps
        // to 0 is a usage error.
        if (method == 0 && !"normal".equals(methodArg)) throw new WrongUsageException(func_71518_a(sender));
        // Arming supports rush, loop and blast only; any other method, including normal, is armed
        // as rush (1).
        if (arm && method != 2 && method != 3) method = 1;

        float value = 0.0F;
        boolean ride = false;
        // Ride words may appear anywhere after the method; every other word is parsed as a number
        // and the last one wins, e.g. "rush 40 ride 60" leaves 60.
        for (int i = index + 1; i < args.length; i++) {
            String a = norm(args[i]);
            if ("ride".equals(a) || "passenger".equals(a) || "pilot".equals(a)) {
                ride = true;
            } else {
                value = parseNumber(a);
            }
        }
        // Only informs the player; the command goes on and still passes ride along.
        if (ride && !ModConfig.enableDragonFistCommandDragonForm) {
            msg(player, "§6[DragonFist] §7Dragon form riding is off in the config (enableDragonFistCommandDragonForm).");
        }

        String name = METHOD_NAMES[method];
        String display = DISPLAY_NAMES[method];
        if (!HexSkillNBT.requireDragonFist(player, method, true)) return;
        int left = HexDragonFistAPI.getCooldownLeft(player, name);
        if (left > 0) {
            msg(player, "§c[DragonFist] §f" + display + " §cis cooling down: §f" + seconds(left) + "§c.");
            return;
        }

        if (arm) {
            int armed = DragonFistRushController.remainingTicks(player);
            if (armed > 0) {
                msg(player, "§c[DragonFist] Already armed: §f" + seconds(armed) + " §cleft.");
                return;
            }
            // In arm mode the number is a window in ticks, truncated; 0 or a fraction below 1
            // leaves the window at 0, and the message then reports DEFAULT_WINDOW_TICKS.
            int window = (int) value;
            if (HexDragonFistAPI.arm(player, name, 0.0F, 1.0F, window, ride)) {
                int ticks = window > 0 ? window : DragonFistRushController.DEFAULT_WINDOW_TICKS;
                msg(player, "§6[DragonFist] §f" + display + " §aarmed for §f" + seconds(ticks) + "§a: hit a target to unleash it.");
            } else {
                msg(player, "§c[DragonFist] Could not arm §f" + display + "§c (not enough Ki?).");
            }
            return;
        }

        // Outside arm mode the number is the damage passed to spawn; a null result is reported as
        // a failure.
        if (HexDragonFistAPI.spawn(player, null, name, value, 1.0F, ride) != null) {
            msg(player, "§6[DragonFist] §aFired §f" + display + "§a.");
        } else {
            msg(player, "§c[DragonFist] Could not fire §f" + display + "§c (not enough Ki?).");
        }
    }

    private static void sendStatus(EntityPlayerMP player) {
        msg(player, "§6[DragonFist] §7Skill levels and cooldowns:");
        for (int i = 0; i < METHOD_NAMES.length; i++) {
            int level = HexDragonFistAPI.getSkillLevel(player, METHOD_NAMES[i]);
            int left = HexDragonFistAPI.getCooldownLeft(player, METHOD_NAMES[i]);
            msg(player, "§7- §f" + DISPLAY_NAMES[i] + " §7level §e" + level + (left > 0 ? " §7cooldown §c" + seconds(left) : " §aready"));
        }
        int armed = DragonFistRushController.remainingTicks(player);
        if (armed > 0) msg(player, "§7Armed: §f" + seconds(armed) + " §7left.");
        msg(player, "§7Dragon form riding: " + (ModConfig.enableDragonFistCommandDragonForm ? "§aon" : "§coff"));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            return func_71530_a(args, new String[] { "normal", "rush", "loop", "blast", "arm", "status" });
        }
        if (args.length == 2 && "arm".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, new String[] { "rush", "loop", "blast" });
        }
        // Past the first argument, status gets no suggestions and every other form is offered
        // "ride".
        if ("status".equalsIgnoreCase(args[0])) return null;
        return func_71530_a(args, new String[] { "ride" });
    }

    private static float parseNumber(String s) {
        try {
            float f = Float.parseFloat(s);
            // Negative, NaN and infinite values go through the same catch, so they report as an
            // invalid number.
            if (f < 0.0F || Float.isNaN(f) || Float.isInfinite(f)) throw new NumberFormatException();
            return f;
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", s);
        }
    }

    private static String seconds(int ticks) {
        // Prints whole seconds plus tenths: 45 ticks gives 2 and (5 / 2) = 2, printed as "2.2s".
        return (ticks / 20) + "." + ((ticks % 20) / 2) + "s";
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static void msg(ICommandSender sender, String text) {
        if (sender != null) sender.func_145747_a(new ChatComponentText(text));
    }
}
