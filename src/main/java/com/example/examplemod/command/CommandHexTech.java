/*
 * Provides an info and admin chat command over HexJrmcTechBridge that lists, grants, removes,
 * clears and test-fires techs in slots numbered 1 to 4. The dispatch method matches a trimmed,
 * lower-cased first word against groups of aliases, and an empty argument list, "help", "?" or an
 * unknown word prints help. The framework-level permission value is 0. The list/status branch
 * carries no further check, while every other branch calls requireOp first, which throws a
 * CommandException when the check fails. A target player comes from an explicit name argument or
 * from the sender, and a console sender that gives no name gets an error message instead.
 */
package com.example.examplemod.command;

import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public class CommandHexTech extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hextech";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hextech help";
    }

    @Override
    public int func_82362_a() {
        // Admin actions check op level themselves via requireOp.
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        if (args == null || args.length == 0 || "help".equalsIgnoreCase(args[0]) || "?".equals(args[0])) {
            sendHelp(sender);
            return;
        }
        // Normalising means " LIST " and "Status" both reach their branches.
        String sub = norm(args[0]);
        if ("list".equals(sub) || "status".equals(sub)) {
            // With a second argument the player is resolved through func_82359_c; otherwise the
            // sender is used only if it is a player.
            EntityPlayer target = args.length >= 2 ? func_82359_c(sender, args[1]) : selfOrNull(sender);
            if (target == null) {
                msg(sender, "\u00A7c[HexTech] Console must specify a player.");
                return;
            }
            msg(sender, "\u00A75[HexTech] \u00A7f" + target.func_70005_c_()
                    + " \u00A77slots: \u00A7e" + HexJrmcTechBridge.listTechs(target));
            return;
        }
        if ("cast".equals(sub) || "fire".equals(sub) || "test".equals(sub)) {
            // The permission check runs before the player-only test, so a console sender without
            // permission gets the exception rather than the player-only message.
            requireOp(sender);
            // player-only cast test
            net.minecraft.entity.player.EntityPlayerMP player =
                    sender instanceof net.minecraft.entity.player.EntityPlayerMP
                            ? (net.minecraft.entity.player.EntityPlayerMP) sender : null;
            if (player == null) {
                msg(sender, "\u00A7c[HexTech] Player-only cast test.");
                return;
            }
            // Without a tech argument the test fires "dragon_fist". The display name is looked up
            // for both the success and the failure message.
            String id = args.length >= 2 ? args[1] : "dragon_fist";
            boolean ok = HexJrmcTechBridge.castHexTech(player, id);
            msg(sender, ok
                    ? "\u00A75[HexTech] \u00A7aFired \u00A7f" + HexJrmcTechBridge.displayNameFor(id) + "\u00A7a." 
                    : "\u00A75[HexTech] \u00A7cCould not fire \u00A7f" + HexJrmcTechBridge.displayNameFor(id) + "\u00A7c.");
            return;
        }
        if ("give".equals(sub) || "add".equals(sub) || "set".equals(sub)) {
            requireOp(sender);
            handleGive(sender, args);
            return;
        }
        if ("clear".equals(sub)) {
            requireOp(sender);
            EntityPlayer target = args.length >= 2 ? func_82359_c(sender, args[1]) : selfOrNull(sender);
            if (target == null) {
                msg(sender, "\u00A7c[HexTech] Console must specify a player.");
                return;
            }
            HexJrmcTechBridge.clearHexTechs(target);
            msg(sender, "\u00A75[HexTech] \u00A7aCleared Hex tech slots from \u00A7f" + target.func_70005_c_() + "\u00A7a.");
            return;
        }
        if ("take".equals(sub) || "remove".equals(sub)) {
            requireOp(sender);
            if (args.length < 2) {
                msg(sender, "\u00A7cUsage: /hextech take <slot 1-4> [player]");
                return;
            }
            // The slot comes from args[1] through func_71532_a with bounds 1 and 4, so the
            // optional player name moves to args[2].
            int slot = func_71532_a(sender, args[1], 1, 4);
            EntityPlayer target = args.length >= 3 ? func_82359_c(sender, args[2]) : selfOrNull(sender);
            if (target == null) {
                msg(sender, "\u00A7c[HexTech] Console must specify a player.");
                return;
            }
            HexJrmcTechBridge.takeTech(target, slot);
            msg(sender, "\u00A75[HexTech] \u00A7eCleared slot \u00A7f" + slot + " \u00A7efor \u00A7f" + target.func_70005_c_() + "\u00A7e.");
            return;
        }
        sendHelp(sender);
    }

    /**
     * The form of the arguments is worked out from args[1]: if normalizeTechId accepts it, it is
     * read as a tech for the sender, otherwise as a player name. For example, "give dragon_fist 2"
     * targets the sender in slot 2, and "give Steve dragon_fist" targets Steve with no slot. A
     * name that normalizeTechId accepts is always read as a tech.
     */
    private void handleGive(ICommandSender sender, String[] args) throws CommandException {
        // /hextech give [player] <tech> [slot]
        if (args.length < 2) {
            msg(sender, "\u00A7cUsage: /hextech give [player] <tech> [slot 1-4]");
            return;
        }
        EntityPlayer target;
        String techArg;
        // -1 marks "no slot given", and parseIntSafe also returns -1 for text that does not parse.
        int slot = -1;
        if (HexJrmcTechBridge.normalizeTechId(args[1]) != null) {
            target = selfOrNull(sender);
            techArg = args[1];
            if (args.length >= 3) slot = parseIntSafe(args[2], -1);
        } else {
            target = func_82359_c(sender, args[1]);
            if (args.length < 3) {
                msg(sender, "\u00A7cUsage: /hextech give <player> <tech> [slot 1-4]");
                return;
            }
            techArg = args[2];
            if (args.length >= 4) slot = parseIntSafe(args[3], -1);
        }
        if (target == null) {
            msg(sender, "\u00A7c[HexTech] Console must specify a player.");
            return;
        }
        String normalized = HexJrmcTechBridge.normalizeTechId(techArg);
        if (normalized == null) {
            msg(sender, "\u00A7c[HexTech] Unknown tech. Try black_coffin, black_coffin_chant, black_coffin_third_form, black_coffin_third_form_evolution, dragon_fist, dragon_fist_blast, dragon_fist_rush, dragon_fist_loop.");
            return;
        }
        // Only positive values are range-checked here, so 5 is rejected while 0 and -1 reach
        // giveTech as they are.
        if (slot > 0 && (slot < 1 || slot > 4)) {
            msg(sender, "\u00A7c[HexTech] Slot must be 1-4.");
            return;
        }
        // giveTech receives the raw techArg; the normalised form is used only for the validity
        // check above. Any false result is reported as a lack of free slots.
        boolean ok = HexJrmcTechBridge.giveTech(target, techArg, slot);
        if (!ok) {
            msg(sender, "\u00A7c[HexTech] No free Hex tech slot. Use /hextech take <slot> or specify a slot 1-4.");
            return;
        }
        msg(sender, "\u00A75[HexTech] \u00A7aAdded \u00A7f" + HexJrmcTechBridge.displayNameFor(techArg)
                + " \u00A7ato \u00A7f" + target.func_70005_c_() + "\u00A7a. "
                + "Select it in the JRMC tech wheel and fire normally.");
    }

    private EntityPlayer selfOrNull(ICommandSender sender) {
        return (sender instanceof EntityPlayer) ? (EntityPlayer) sender : null;
    }

    /**
     * A null sender or a failed check throws, which ends the calling branch before any change is
     * made.
     */
    private void requireOp(ICommandSender sender) throws CommandException {
        if (sender != null && sender.func_70003_b(2, func_71517_b())) return;
        throw new CommandException("You do not have permission to use /hextech admin actions.");
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args == null || args.length <= 1) {
            return func_71530_a(args, new String[] { "give", "take", "clear", "list", "cast", "help" });
        }
        if (args.length == 2 && ("give".equalsIgnoreCase(args[0]) || "cast".equalsIgnoreCase(args[0]))) {
            return func_71530_a(args, new String[] {
                    "black_coffin", "black_coffin_chant", "black_coffin_third_form", "black_coffin_third_form_evolution",
                    "dragon_fist", "dragon_fist_blast", "dragon_fist_rush", "dragon_fist_loop"
            });
        }
        if (args.length == 3 && "give".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, new String[] {
                    "black_coffin", "black_coffin_chant", "black_coffin_third_form", "black_coffin_third_form_evolution",
                    "dragon_fist", "dragon_fist_blast", "dragon_fist_rush", "dragon_fist_loop",
                    "1", "2", "3", "4"
            });
        }
        return null;
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static int parseIntSafe(String s, int fallback) {
        // Any parse failure, including null input, returns the given fallback.
        try { return Integer.parseInt(s); } catch (Throwable ignored) { return fallback; }
    }

    private static void msg(ICommandSender sender, String text) {
        // Text sent to a null sender is dropped without error.
        if (sender != null) sender.func_145747_a(new ChatComponentText(text));
    }

    private void sendHelp(ICommandSender sender) {
        msg(sender, "\u00A75[HexTech] \u00A77JRMC tech-slot bridge for Black Coffin / Dragon Fist.");
        msg(sender, "\u00A77Admin: \u00A7f/hextech give [player] <tech> [slot 1-4]");
        msg(sender, "\u00A77Admin: \u00A7f/hextech take <slot 1-4> [player] \u00A77or \u00A7f/hextech clear [player]");
        msg(sender, "\u00A77Info: \u00A7f/hextech list [player]");
        msg(sender, "\u00A77Techs: \u00A7fblack_coffin, black_coffin_chant, black_coffin_third_form, black_coffin_third_form_evolution");
        msg(sender, "\u00A77Techs: \u00A7fdragon_fist, dragon_fist_blast, dragon_fist_rush, dragon_fist_loop");
        msg(sender, "\u00A77Dev: \u00A7f/hextech cast <tech>");
    }
}
