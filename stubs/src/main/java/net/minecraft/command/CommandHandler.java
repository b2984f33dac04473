// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ChatComponentText;

public class CommandHandler implements ICommandManager {
    private static final Map<String, String> MESSAGES = new HashMap<String, String>();
    static {
        MESSAGES.put("commands.generic.usage", "Usage: %s");
        MESSAGES.put("commands.generic.exception", "An unknown error occurred while attempting to perform this command");
        MESSAGES.put("commands.generic.permission", "You do not have permission to use this command.");
        MESSAGES.put("commands.generic.notFound", "Unknown command. Try /help for a list of commands");
        MESSAGES.put("commands.generic.player.notFound", "That player cannot be found");
        MESSAGES.put("commands.generic.num.invalid", "'%s' is not a valid number");
        MESSAGES.put("commands.generic.num.tooSmall", "The number you have entered (%s) is too small, it must be at least %s");
        MESSAGES.put("commands.generic.num.tooBig", "The number you have entered (%s) is too big, it must be at most %s");
    }
    private final Map<String, ICommand> commandMap = new HashMap<String, ICommand>();

    // Runs one command line; a CommandException goes back to the sender as red chat.
    public int func_71556_a(ICommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] split = line.split(" ");
        String[] args = new String[split.length - 1];
        System.arraycopy(split, 1, args, 0, args.length);
        ICommand command = commandMap.get(split[0]);
        try {
            if (command == null) throw new CommandException("commands.generic.notFound");
            if (!command.func_71519_b(sender)) {
                sender.func_145747_a(new ChatComponentText("\u00a7c" + translate("commands.generic.permission")));
                return 0;
            }
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            sender.func_145747_a(new ChatComponentText("\u00a7c" + translate("commands.generic.usage", translate(e.getMessage(), e.func_74844_a()))));
        } catch (CommandException e) {
            sender.func_145747_a(new ChatComponentText("\u00a7c" + translate(e.getMessage(), e.func_74844_a())));
        } catch (Throwable t) {
            sender.func_145747_a(new ChatComponentText("\u00a7c" + translate("commands.generic.exception")));
            t.printStackTrace();
        }
        return 0;
    }

    /**
     * The text comes from this fixed English table; 1.7.10 sends ChatComponentTranslation, so the
     * client's language chooses it.
     */
    private static String translate(String key, Object... args) {
        String format = MESSAGES.containsKey(key) ? MESSAGES.get(key) : key;
        try { return args == null || args.length == 0 ? format : String.format(format, args); }
        catch (RuntimeException e) { return format; }
    }

    public Map func_71555_a() { return commandMap; }

    public ICommand func_71560_a(ICommand command) {
        commandMap.put(command.func_71517_b(), command);
        List aliases = command.func_71514_a();
        // Any taken alias is kept; 1.7.10 only keeps it when it is another command's own name, so
        // later aliases replace earlier ones.
        if (aliases != null) for (Object a : aliases) if (!commandMap.containsKey(a)) commandMap.put((String) a, command);
        return command;
    }
}
