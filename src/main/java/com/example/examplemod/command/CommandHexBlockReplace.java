/*
 * Operator command that checks its own argument shape, prefixes "replace" and runs a private
 * CommandHexBlockScan instance with the result, so the scan command does the actual work.
 */
package com.example.examplemod.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

/**
 * Short form of "/hexblockscan replace ...": hands its arguments to CommandHexBlockScan's replace.
 */
public class CommandHexBlockReplace extends CommandBase {

    private final CommandHexBlockScan scan = new CommandHexBlockScan();

    @Override
    public String func_71517_b() {
        return "hexblockreplace";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexblockreplace <filter> <air|blockId> [radius] [confirm]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Accepts 2 to 4 arguments; a fourth must be confirm, while a third may be either confirm
        // or a radius.
        if (args.length < 2 || args.length > 4 || (args.length == 4 && !"confirm".equalsIgnoreCase(args[3]))) throw new WrongUsageException(func_71518_a(sender));
        // A radius is only parsed as a whole number here, which throws on bad input; the parsed
        // value is discarded.
        if (args.length >= 3 && !"confirm".equalsIgnoreCase(args[2])) func_71526_a(sender, args[2]);
        String[] replaceArgs = new String[args.length + 1];
        replaceArgs[0] = "replace";
        // E.g. "stone air 8" becomes "replace stone air 8".
        System.arraycopy(args, 0, replaceArgs, 1, args.length);
        scan.func_71515_b(sender, replaceArgs);
    }
}
