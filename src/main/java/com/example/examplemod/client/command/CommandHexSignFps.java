/*
 * Parses chat command arguments and stores the results in static settings on FastSignRenderer: an
 * on/off flag, a render mode, a distance limit, a per-frame sign count and whether targeted signs
 * use the vanilla renderer. The command handler tests each keyword group in turn and returns after
 * the first match, so a word placed in two groups would only ever reach the earlier one. Numeric
 * input goes through parseDouble or parseInteger, which turn bad text into null, and is then
 * clamped before it is stored. Several branches echo the new value and then call sendStatus, which
 * reads every setting back from FastSignRenderer.
 */
package com.example.examplemod.client.command;

import com.example.examplemod.client.render.FastSignRenderer;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

@SideOnly(Side.CLIENT)
public class CommandHexSignFps extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hexsignfps";
    }

    @Override
    public List<String> func_71514_a() {
        List<String> aliases = new ArrayList<String>();
        aliases.add("signfps");
        return aliases;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexsignfps <on|off|status|mode <cached|neartext|hide|vanilla>|distance <blocks>|cap <count>>";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments, or a first argument of status in any case, the command only prints
        // the settings. The null and length checks come first so args[0] is never read from an
        // empty array.
        if (args == null || args.length <= 0 || "status".equalsIgnoreCase(args[0])) {
            sendStatus(sender);
            return;
        }

        // Only the first word is trimmed and lower-cased, so the checks below can use plain
        // equals. Each branch handles its own args[1].
        String action = args[0].trim().toLowerCase();
        if ("on".equals(action) || "enable".equals(action) || "enabled".equals(action)) {
            FastSignRenderer.enabled = true;
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §aEnabled."));
            sendStatus(sender);
            return;
        }

        if ("off".equals(action) || "disable".equals(action) || "disabled".equals(action)) {
            FastSignRenderer.enabled = false;
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §cDisabled. Vanilla sign rendering restored."));
            return;
        }

        // A bare mode word such as cached or hide sets enabled to true and passes the word itself
        // to setModeByName, so /hexsignfps hide acts as on plus mode hide.
        if ("vanilla".equals(action) || "text".equals(action) || "neartext".equals(action) || "near".equals(action)
                || "cached".equals(action) || "cache".equals(action) || "model".equals(action)
                || "notext".equals(action) || "hide".equals(action)) {
            FastSignRenderer.enabled = true;
            FastSignRenderer.setModeByName(action);
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7Mode set to §f" + FastSignRenderer.modeName() + "§7."));
            sendStatus(sender);
            return;
        }

        // Unlike the bare-word branch above, this path leaves enabled as it was. args[1] is passed
        // untrimmed and in its original case.
        if ("mode".equals(action) || "render".equals(action)) {
            if (args.length < 2) {
                sender.func_145747_a(new ChatComponentText("§cUsage: /hexsignfps mode <cached|neartext|hide|vanilla>"));
                return;
            }
            FastSignRenderer.setModeByName(args[1]);
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7Mode set to §f" + FastSignRenderer.modeName() + "§7."));
            sendStatus(sender);
            return;
        }

        if ("distance".equals(action) || "dist".equals(action) || "range".equals(action)) {
            if (args.length < 2) {
                sender.func_145747_a(new ChatComponentText("§cUsage: /hexsignfps distance <blocks>"));
                return;
            }
            Double parsed = parseDouble(args[1]);
            if (parsed == null) {
                sender.func_145747_a(new ChatComponentText("§c[HexSignFPS] Invalid distance: §f" + args[1]));
                return;
            }
            double value = parsed.doubleValue();
            // Any negative input becomes -1, which this message and sendStatus show as unlimited.
            // Values above 128 are capped, e.g. 200 is stored as 128. A value of 12.7 is stored as
            // is but reported as 12 blocks because of the int cast.
            if (value < 0.0D) {
                value = -1.0D;
            }
            if (value > 128.0D) {
                value = 128.0D;
            }
            FastSignRenderer.maxDistance = value;
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7Sign render distance set to §f" + (value < 0.0D ? "unlimited" : ((int) value) + " blocks") + "§7."));
            return;
        }

        if ("targetvanilla".equals(action) || "targetedvanilla".equals(action) || "shopfix".equals(action)) {
            if (args.length < 2) {
                sender.func_145747_a(new ChatComponentText("§cUsage: /hexsignfps targetvanilla <on|off>"));
                return;
            }
            String raw = args[1].trim().toLowerCase();
            // Any word outside this list of true words, including a typo, sets the flag to false
            // rather than being rejected.
            FastSignRenderer.vanillaWhenTargeted = "on".equals(raw) || "true".equals(raw)
                    || "yes".equals(raw) || "1".equals(raw)
                    || "enable".equals(raw) || "enabled".equals(raw);
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7Targeted signs use vanilla renderer: §f"
                    + FastSignRenderer.vanillaWhenTargeted + "§7."));
            sendStatus(sender);
            return;
        }

        if ("cap".equals(action) || "limit".equals(action)) {
            if (args.length < 2) {
                sender.func_145747_a(new ChatComponentText("§cUsage: /hexsignfps cap <count>"));
                return;
            }
            Integer parsed = parseInteger(args[1]);
            if (parsed == null) {
                sender.func_145747_a(new ChatComponentText("§c[HexSignFPS] Invalid cap: §f" + args[1]));
                return;
            }
            int value = parsed.intValue();
            // Clamped the same way as distance: -5 becomes -1 and shows as unlimited, and 1000
            // becomes 512.
            if (value < 0) {
                value = -1;
            }
            if (value > 512) {
                value = 512;
            }
            FastSignRenderer.maxSignsPerFrame = value;
            sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7Per-frame sign cap set to §f" + (value < 0 ? "unlimited" : String.valueOf(value)) + "§7."));
            return;
        }

        // Reached only when no keyword group matched. The usage text is appended so the sender
        // sees the valid options.
        sender.func_145747_a(new ChatComponentText("§c[HexSignFPS] Unknown option. §7" + func_71518_a(sender)));
    }

    /**
     * Builds one line from the current static values, showing a negative distance or cap as
     * unlimited, then prints example commands on a second line.
     */
    private static void sendStatus(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§b[HexSignFPS] §7enabled=§f" + FastSignRenderer.enabled
                + " §7mode=§f" + FastSignRenderer.modeName()
                + " §7distance=§f" + (FastSignRenderer.maxDistance < 0 ? "unlimited" : ((int) FastSignRenderer.maxDistance))
                + " §7cap=§f" + (FastSignRenderer.maxSignsPerFrame < 0 ? "unlimited" : String.valueOf(FastSignRenderer.maxSignsPerFrame))
                + " §7targetVanilla=§f" + FastSignRenderer.vanillaWhenTargeted));
        sender.func_145747_a(new ChatComponentText("§7Examples: §f/hexsignfps mode cached §8| §f/hexsignfps targetvanilla on §8| §f/hexsignfps vanilla"));
    }

    /**
     * Returns null instead of throwing for text that is not a whole number, e.g. 10.5 or abc.
     * Callers treat null as invalid input.
     */
    private static Integer parseInteger(String value) {
        try {
            return Integer.valueOf(Integer.parseInt(value));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Accepts whatever Double.parseDouble accepts, such as 24 or 1e2. Text it cannot parse yields
     * null.
     */
    private static Double parseDouble(String value) {
        try {
            return Double.valueOf(Double.parseDouble(value));
        } catch (Throwable ignored) {
            return null;
        }
    }
}
