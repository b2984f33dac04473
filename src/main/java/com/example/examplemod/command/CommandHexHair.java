/*
 * Handles /hexhair, which lets a player edit their own Hex Hair settings through HexHairAPI.
 * Execute turns away any sender that is not a server player, and stops with a red message while
 * the config bridge is off. It then dispatches on the first word. The words gui, status and clear
 * act and return at once. Every setting change instead falls through to a single HexHairAPI.sync
 * call and then the status readout. Words for mode, overlay, axis and animation are checked by
 * known, which compares the API's normalised result with its fallback value. Colours go in through
 * parseColor and come back out through hex.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexHairAPI;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * The player's own Hex Hair settings through HexHairAPI; with no arguments it opens the hair editor GUI.
 */
public class CommandHexHair extends CommandBase {

    @Override
    public String func_71517_b() {
        return "hexhair";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // Every WrongUsageException below is built from this text, so it also serves as the error
        // reply for any bad input.
        return "/hexhair [gui|status|on|off|clear|mode <off|tweak|replace>|color[2-4] <#RRGGBB|clear>|overlay <mode>|axis <axis>"
                + "|split <5-95>|steps <2-12>|anim <mode> [speed]|speed <25-400>|replace <code>]";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only the sender's own settings are edited, so a console or command block sender fails
        // here with PlayerNotFoundException.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // This check comes before the dispatch, so even gui and status are refused while the
        // bridge is disabled.
        if (!HexHairAPI.isHairBridgeEnabled()) {
            msg(player, "§c[HexHair] Hex Hair is off in the config (enableHairBridge).");
            return;
        }
        // With no argument the command opens the GUI. norm trims and lower-cases the word, so "
        // Status " still matches status.
        String sub = args.length > 0 ? norm(args[0]) : "gui";
        if ("gui".equals(sub) || "open".equals(sub)) {
            HexHairAPI.openGui(player);
            return;
        }
        if ("status".equals(sub)) {
            sendStatus(player);
            return;
        }
        if ("on".equals(sub) || "off".equals(sub)) {
            // "on" while the mode is MODE_OFF switches the mode to tweak instead of touching the
            // enabled flag. In every other case on and off only set the flag and leave the mode
            // alone.
            if ("on".equals(sub) && HexHairAPI.MODE_OFF.equals(HexHairAPI.getMode(player))) {
                HexHairAPI.setMode(player, HexHairAPI.MODE_TWEAK);
            } else {
                HexHairAPI.setEnabled(player, "on".equals(sub));
            }
        } else if ("clear".equals(sub) || "reset".equals(sub)) {
            // Returns early: after a clear there is neither a HexHairAPI.sync call nor the status
            // readout here, only this confirmation line.
            HexHairAPI.clear(player);
            msg(player, "§d[HexHair] §7Cleared your hair settings.");
            return;
        } else if (args.length < 2) {
            throw new WrongUsageException(func_71518_a(sender));
        } else if ("mode".equals(sub)) {
            // known rejects words the API could not read. "tweak" passes. "off" normalises to
            // MODE_OFF and spells it, so it passes too. "blah" also normalises to MODE_OFF but
            // does not spell it, so it throws.
            HexHairAPI.setMode(player, known(sender, args[1], HexHairAPI.normalizeMode(args[1]), HexHairAPI.MODE_OFF));
        } else if (sub.startsWith("color")) {
            // The whole sub-command word is passed on so setColor can tell color and color1 to
            // color4 apart. "color5" passes this prefix check and is rejected inside setColor.
            setColor(sender, player, sub, args[1]);
        } else if ("overlay".equals(sub)) {
            // A word the normaliser maps to OVERLAY_OFF is accepted only if it itself spells
            // OVERLAY_OFF or OVERLAY_TIPS.
            HexHairAPI.setOverlayMode(player, known(sender, args[1], HexHairAPI.normalizeOverlayMode(args[1]), HexHairAPI.OVERLAY_OFF, HexHairAPI.OVERLAY_TIPS));
            // The mode is read back from the API rather than taken from args[1], so the reroll
            // test compares the stored, normalised name.
            String overlay = HexHairAPI.getOverlayMode(player);
            // Choosing a multi or chaos-multi overlay rerolls the seed on every run, even when
            // that overlay was already selected.
            if (HexHairAPI.OVERLAY_MULTI.equals(overlay) || HexHairAPI.OVERLAY_CHAOSMULTI.equals(overlay)) {
                HexHairAPI.rerollMultiSeed(player);
            }
        } else if ("axis".equals(sub)) {
            // "bf", "zr" and "rz" are extra spellings that may normalise to AXIS_BACK without
            // being treated as unknown.
            HexHairAPI.setOverlayAxis(player, known(sender, args[1], HexHairAPI.normalizeOverlayAxis(args[1]), HexHairAPI.AXIS_BACK, "bf", "zr", "rz"));
        } else if ("split".equals(sub)) {
            // The bounds 5 and 95 are the same split range the usage text shows.
            HexHairAPI.setSplitPercent(player, func_71532_a(sender, args[1], 5, 95));
        } else if ("steps".equals(sub)) {
            HexHairAPI.setGradientSteps(player, func_71532_a(sender, args[1], 2, 12));
        } else if ("anim".equals(sub) || "animation".equals(sub)) {
            HexHairAPI.setAnimMode(player, known(sender, args[1], HexHairAPI.normalizeAnimMode(args[1]), HexHairAPI.ANIM_OFF));
            // An optional third word sets the speed in the same command. Without it the current
            // speed stays unchanged.
            if (args.length >= 3) HexHairAPI.setAnimSpeedPercent(player, func_71532_a(sender, args[2], 25, 400));
        } else if ("speed".equals(sub)) {
            HexHairAPI.setAnimSpeedPercent(player, func_71532_a(sender, args[1], 25, 400));
        } else if ("replace".equals(sub) || "override".equals(sub)) {
            // The override code is stored as typed, not passed through norm, so its case and
            // spacing are kept.
            HexHairAPI.setOverrideCode(player, args[1]);
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Reached after every successful setting change: on/off, mode, colour, overlay, axis,
        // split, steps, anim, speed and replace.
        HexHairAPI.sync(player);
        sendStatus(player);
    }

    /**
     * The clear words are matched on the normalised value, while parseColor receives the raw
     * value. Both a clear and a parse failure give -1, so the clear flag is what separates them.
     */
    private void setColor(ICommandSender sender, EntityPlayerMP player, String sub, String value) {
        String v = norm(value);
        boolean clear = "clear".equals(v) || "off".equals(v) || "none".equals(v);
        int color = clear ? -1 : parseColor(value);
        if (!clear && color < 0) throw new WrongUsageException(func_71518_a(sender));
        // "color" and "color1" both address the first colour slot.
        if ("color".equals(sub) || "color1".equals(sub)) {
            if (clear) HexHairAPI.clearColor(player); else HexHairAPI.setColor(player, color);
        } else if ("color2".equals(sub)) {
            if (clear) HexHairAPI.clearColor2(player); else HexHairAPI.setColor2(player, color);
        } else if ("color3".equals(sub)) {
            if (clear) HexHairAPI.clearColor3(player); else HexHairAPI.setColor3(player, color);
        } else if ("color4".equals(sub)) {
            if (clear) HexHairAPI.clearColor4(player); else HexHairAPI.setColor4(player, color);
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /**
     * Prints two fixed lines, plus a third only when an override code is stored. Colours pass
     * through hex, so a negative colour shows as "-".
     */
    private static void sendStatus(EntityPlayerMP player) {
        msg(player, "§d[HexHair] §7enabled=§f" + HexHairAPI.isEnabled(player) + " §7mode=§f" + HexHairAPI.getMode(player)
                + " §7colors=§f" + hex(HexHairAPI.getColor(player)) + " " + hex(HexHairAPI.getColor2(player))
                + " " + hex(HexHairAPI.getColor3(player)) + " " + hex(HexHairAPI.getColor4(player)));
        msg(player, "§7overlay=§f" + HexHairAPI.getOverlayMode(player) + " §7axis=§f" + HexHairAPI.getOverlayAxis(player)
                + " §7split=§f" + HexHairAPI.getSplitPercent(player) + "% §7steps=§f" + HexHairAPI.getGradientSteps(player)
                + " §7anim=§f" + HexHairAPI.getAnimMode(player) + " §7speed=§f" + HexHairAPI.getAnimSpeedPercent(player) + "%");
        String code = HexHairAPI.getOverrideCode(player);
        // An empty code skips the third line entirely.
        if (code.length() > 0) msg(player, "§7replace code=§f" + code);
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // The first word completes from this list. The aliases open, reset, animation and override
        // work in execute but are not offered.
        if (args.length == 1) {
            return func_71530_a(args, new String[] { "gui", "status", "on", "off", "clear", "mode", "color", "color2", "color3", "color4",
                    "overlay", "axis", "split", "steps", "anim", "speed", "replace" });
        }
        // Only the second word has suggestions. split, steps, speed and replace return null for
        // it.
        if (args.length != 2) return null;
        String sub = norm(args[0]);
        if ("mode".equals(sub)) {
            return func_71530_a(args, new String[] { HexHairAPI.MODE_OFF, HexHairAPI.MODE_TWEAK, HexHairAPI.MODE_REPLACE });
        }
        if ("overlay".equals(sub)) {
            return func_71530_a(args, new String[] { HexHairAPI.OVERLAY_OFF, HexHairAPI.OVERLAY_SPLIT, HexHairAPI.OVERLAY_GRADIENT,
                    HexHairAPI.OVERLAY_MULTI, HexHairAPI.OVERLAY_CHAOSMULTI, HexHairAPI.OVERLAY_RAINBOW, HexHairAPI.OVERLAY_DEBUGNODES });
        }
        if ("axis".equals(sub)) {
            return func_71530_a(args, new String[] { HexHairAPI.AXIS_FRONT, HexHairAPI.AXIS_BACK, HexHairAPI.AXIS_SIDES,
                    HexHairAPI.AXIS_LEFT, HexHairAPI.AXIS_RIGHT });
        }
        if ("anim".equals(sub) || "animation".equals(sub)) {
            return func_71530_a(args, new String[] { HexHairAPI.ANIM_OFF, HexHairAPI.ANIM_PULSE, HexHairAPI.ANIM_BREATH,
                    HexHairAPI.ANIM_STROBE, HexHairAPI.ANIM_WAVE, HexHairAPI.ANIM_CYCLE, HexHairAPI.ANIM_RAINBOWWAVE });
        }
        // Every colour slot offers only "clear", since hex values cannot be listed.
        if (sub.startsWith("color")) return func_71530_a(args, new String[] { "clear" });
        return null;
    }

    /**
     * Strips an optional "#", "0x" or "0X" prefix and then needs exactly six hex digits. "#FF8800"
     * gives 0xFF8800. "FFF" gives -1 for its length, and "GG0000" gives -1 for its digits.
     */
    private static int parseColor(String value) {
        String s = value.trim();
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        if (s.length() != 6) return -1;
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String hex(int color) {
        if (color < 0) return "-";
        // Masks to the low 24 bits, then left-pads with zeros, so 0x00FF00 prints as #00FF00
        // instead of #FF00.
        String s = Integer.toHexString(color & 0xFFFFFF).toUpperCase();
        while (s.length() < 6) s = "0" + s;
        return "#" + s;
    }

    /** The value, unless the API fell back to its default for a word that does not name that default. */
    private String known(ICommandSender sender, String value, String normalized, String... defaults) {
        // defaults[0] must be the API's fallback value. Any other normalised result means the word
        // was recognised, and the raw value is returned unchanged.
        if (!normalized.equals(defaults[0])) return value;
        // Otherwise the word is lower-cased, stripped of "_" and "-", and compared with each
        // listed spelling of the fallback. A match returns the raw value for the setter to
        // normalise again; anything else throws the usage text.
        for (String d : defaults) if (d.equals(norm(value).replace("_", "").replace("-", ""))) return value;
        throw new WrongUsageException(func_71518_a(sender));
    }

    private static String norm(String s) {
        // Null becomes an empty string, so callers can compare the result without a null check.
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
