/*
 * Runs the hexmaster chat command and its tab completion. func_71515_b lowercases the first
 * argument into an action, with open as the default. open, status, list, globallist and clear are
 * open to anyone on their own data. Every other action needs isAdmin. Master names may span
 * several words, with underscores standing for spaces, and an online player's name as the last
 * word picks the target instead of the sender. The name is resolved by resolveMasterIdForTarget or
 * resolveGlobalMasterId before one HexMasterAPI call, and the result is reported in chat.
 * func_71516_a suggests arguments using the same action groups the handler checks.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexMasterAPI;
import com.example.examplemod.server.HexMasterData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

/**
 * Declares no fields, so every call works only from its arguments, the sender and the static
 * HexMasterAPI and HexMasterData helpers.
 */
public class CommandHexMaster extends CommandBase {

    /**
     * Returns the literal hexmaster, the same word the usage and error messages print after the
     * slash.
     */
    public String func_71517_b() {
        return "hexmaster";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The short usage string shows only the open form; sendUsage prints the full list,
        // including the admin lines when the sender qualifies.
        return "/hexmaster open";
    }

    /**
     * Returns 0; which actions need admin rights is decided per action by isAdmin inside
     * func_71515_b.
     */
    public int func_82362_a() {
        return 0;
    }

    /**
     * Returns true for every sender, so the per-action checks in func_71515_b are what separate
     * player actions from admin actions.
     */
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // A missing or null first argument means open, so the bare command opens the GUI for the
        // sender. Lowercasing makes every action comparison below case-insensitive.
        String action = args.length > 0 && args[0] != null ? args[0].toLowerCase() : "open";
        // Computed once here. The public branches only use it to refuse a second argument from
        // non-admins, and the check further down uses it to gate all remaining actions.
        boolean admin = isAdmin(sender);

        if ("help".equals(action) || "?".equals(action)) {
            sendUsage(sender);
            return;
        }

        if ("open".equals(action) || "gui".equals(action)) {
            // A non-admin may only act on themselves, so any second argument, which would name
            // another player, is refused rather than ignored.
            if (!admin && args.length >= 2) {
                sendNoPermission(sender);
                return;
            }

            // With no name given, the sender is the target. A console sender then gets an error
            // and getTarget returns null, which ends the command here without further output.
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            // Only the boolean result is used, so a failed send is reported to the sender as a red
            // message and nothing is thrown.
            boolean opened = HexMasterAPI.openGui(target);
            if (opened) {
                sender.func_145747_a(new ChatComponentText("§6[Masters] §7Opening master GUI for §f" + target.func_70005_c_() + "§7."));
            } else {
                sender.func_145747_a(new ChatComponentText("§c[Masters] Could not send the master GUI to §f" + target.func_70005_c_() + "§c."));
            }
            return;
        }

        if ("status".equals(action)) {
            if (!admin && args.length >= 2) {
                sendNoPermission(sender);
                return;
            }

            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            sendStatus(sender, target);
            return;
        }

        if ("list".equals(action)) {
            if (!admin && args.length >= 2) {
                sendNoPermission(sender);
                return;
            }

            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            sendList(sender, target);
            return;
        }

        // Needs no target and no permission check, so any sender, including the console, may view
        // the global list.
        if ("globallist".equals(action) || "globalmasters".equals(action)) {
            sendGlobalList(sender);
            return;
        }

        if ("clear".equals(action) || "clearcurrent".equals(action) || "deselect".equals(action)) {
            if (!admin && args.length >= 2) {
                sendNoPermission(sender);
                return;
            }

            // The admin test picks the second argument only for admins. Non-admins with two
            // arguments were already turned away above, so a non-admin always clears their own
            // selection.
            EntityPlayer target = getTarget(sender, admin && args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            HexMasterAPI.clearCurrentMaster(target);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Cleared current master for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        // Every action after this point is admin only. An unknown action from a non-admin also
        // ends here, with the permission message rather than the usage text.
        if (!admin) {
            sendNoPermission(sender);
            return;
        }

        // Registers a global master from the remaining words. Example: globalnpc Old Sage 6 gives
        // type npc, 6 lessons and the name Old Sage.
        if ("globalnpc".equals(action) || "globalplayer".equals(action) || "globalcustom".equals(action) || "globalregister".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            // globalregister takes its type from the first word only when at least one more word
            // follows. With a single word, the type stays custom and that word becomes the name.
            // The type word is lowercased but not checked against npc, player or custom.
            String type = "custom";
            int start = 1;
            if ("globalnpc".equals(action)) {
                type = "npc";
            } else if ("globalplayer".equals(action)) {
                type = "player";
            } else if ("globalcustom".equals(action)) {
                type = "custom";
            } else if ("globalregister".equals(action) && args.length >= 3) {
                type = args[1].toLowerCase();
                start = 2;
            }

            int lessons = 4;
            int end = args.length;
            // A trailing integer counts as the lesson count only if at least one name word remains
            // before it. So globalnpc 7 registers a master named 7 with the default of 4 lessons.
            if (args.length > start + 1 && isInt(args[args.length - 1])) {
                lessons = parseIntLoose(args[args.length - 1], 4);
                end = args.length - 1;
            }

            // join turns underscores into spaces, so Old_Sage and Old Sage register the same name.
            String name = join(args, start, end);
            boolean ok = HexMasterAPI.registerGlobalMaster(name, type, name, name, lessons, true);
            sender.func_145747_a(new ChatComponentText(ok
                    ? "§6[Masters] §7Registered global §e" + type + " §7master §f" + name + "§7."
                    : "§c[Masters] Could not register global master."));
            return;
        }

        if ("globalremove".equals(action) || "globaldelete".equals(action) || "globalunregister".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            // All words after the action form the name. An empty result from resolveGlobalMasterId
            // means no id, display name or source name matched, and the unknown-global message is
            // sent instead of calling the API.
            String rawName = join(args, 1, args.length);
            String name = resolveGlobalMasterId(rawName);
            if (name.length() <= 0) {
                sendUnknownGlobalMaster(sender, rawName);
                return;
            }

            boolean ok = HexMasterAPI.removeGlobalMaster(name);
            sender.func_145747_a(new ChatComponentText(ok
                    ? "§6[Masters] §7Removed global master §f" + name + "§7."
                    : "§c[Masters] Could not find global master §f" + name + "§c."));
            return;
        }

        if ("globalavailable".equals(action) || "globalenable".equals(action)) {
            if (args.length < 3) {
                sendUsage(sender);
                return;
            }

            // The last word is the flag. Only true, yes, on, 1, enable and enabled give true, so
            // off, false, disable or a typo all set available to false.
            boolean available = parseBooleanLoose(args[args.length - 1]);
            String rawName = join(args, 1, args.length - 1);
            String name = resolveGlobalMasterId(rawName);
            if (name.length() <= 0) {
                sendUnknownGlobalMaster(sender, rawName);
                return;
            }

            boolean ok = HexMasterAPI.setGlobalMasterAvailable(name, available);
            sender.func_145747_a(new ChatComponentText(ok
                    ? "§6[Masters] §7Global master §f" + name + " §7available=§e" + available + "§7."
                    : "§c[Masters] Could not update global master §f" + name + "§c."));
            return;
        }

        if ("globalrace".equals(action)) {
            if (args.length < 3) {
                sendUsage(sender);
                return;
            }

            // The last one or two words hold the race. Token 3_Namekian gives id 3 and label
            // Namekian, a plain 5 gives id 5 with an empty label, and -1 or a non-number gives -1,
            // which clears the requirement.
            int raceId = parseIntLoose(args[args.length - 1], -1);
            int raceIndex = args.length - 1;
            String raceLabel = "";
            String raceToken = args[args.length - 1];
            int raceSep = raceToken.indexOf('_');
            // The underscore form wins when the part before the first underscore is an integer.
            // The rest of the token, with its underscores turned into spaces, becomes the label.
            if (raceSep > 0 && isInt(raceToken.substring(0, raceSep))) {
                raceId = parseIntLoose(raceToken.substring(0, raceSep), -1);
                raceLabel = raceToken.substring(raceSep + 1).replace('_', ' ');
            } else if (args.length >= 4 && isInt(args[args.length - 2])) {
                raceId = parseIntLoose(args[args.length - 2], -1);
                raceIndex = args.length - 2;
                raceLabel = args[args.length - 1].replace('_', ' ');
            }

            // raceIndex stops the name before the one or two race words, so they never end up
            // inside the master name.
            String rawName = join(args, 1, raceIndex);
            String name = resolveGlobalMasterId(rawName);
            if (name.length() <= 0) {
                sendUnknownGlobalMaster(sender, rawName);
                return;
            }

            boolean ok;
            // Any negative id, including a failed parse, clears the requirement instead of setting
            // one, and the reply then prints none.
            if (raceId < 0) {
                ok = HexMasterAPI.clearGlobalMasterRaceRequirement(name);
            } else {
                ok = HexMasterAPI.setGlobalMasterRaceRequirement(name, raceId, raceLabel);
            }

            sender.func_145747_a(new ChatComponentText(ok
                    ? "§6[Masters] §7Global master §f" + name + " §7race requirement=§e" + (raceId < 0 ? "none" : String.valueOf(raceId)) + "§7."
                    : "§c[Masters] Could not update race requirement for §f" + name + "§c."));
            return;
        }

        if ("globalunlock".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            // A last word that resolves to a player becomes the target and is dropped from the
            // name. Example: globalunlock Old Sage PlayerOne unlocks Old Sage for PlayerOne, while
            // globalunlock Old Sage unlocks it for the sender.
            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            // targetWasAtEnd repeats the same lookup. Its answer decides whether the name ends one
            // word early.
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                // With no player at the end, the sender becomes the target. For the console,
                // getTarget prints the error and returns null, which stops the command below.
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveGlobalMasterId(rawName);
            if (name.length() <= 0) {
                sendUnknownGlobalMaster(sender, rawName);
                return;
            }

            boolean ok = HexMasterAPI.unlockGlobalMasterForPlayer(target, name);
            sender.func_145747_a(new ChatComponentText(ok
                    ? "§6[Masters] §7Unlocked global master §f" + name + " §7for §f" + target.func_70005_c_() + "§7."
                    : "§c[Masters] §f" + target.func_70005_c_() + " §ccannot unlock global master §f" + name + "§c."));
            return;
        }

        if ("globalunlockall".equals(action)) {
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            // The API returns how many global masters it unlocked, and only that count is
            // reported.
            int count = HexMasterAPI.unlockAvailableGlobalMastersForPlayer(target);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Unlocked §e" + count + " §7available global masters for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("unlock".equals(action) || "npc".equals(action) || "player".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            // Same trailing-player pattern as globalunlock: the last word is the target when it
            // names a player the lookup accepts, otherwise the sender is the target.
            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            // These three actions are the only ones that resolve with creation allowed. A name
            // matching no local or global master is passed through as cleaned text, so unlock
            // Brand_New unlocks a master called Brand New.
            String name = resolveMasterIdForTarget(target, rawName, true);
            // player and npc each call their own API unlock. Plain unlock uses the generic one,
            // and the reply is the same for all three.
            if ("player".equals(action)) {
                HexMasterAPI.unlockPlayerMaster(target, name);
            } else if ("npc".equals(action)) {
                HexMasterAPI.unlockNpcMaster(target, name);
            } else {
                HexMasterAPI.unlockMaster(target, name);
            }
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Unlocked §f" + name + " §7for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("lock".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            // Resolves without creation, so an unknown name becomes empty and produces the
            // not-found message instead of an API call. A lone word that is also an online
            // player's name becomes the target and leaves the name empty.
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            HexMasterAPI.lockMaster(target, name);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Locked §f" + name + " §7for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("remove".equals(action) || "delete".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // A false result from removeMaster is reported as the master not being found for that
            // player.
            boolean removed = HexMasterAPI.removeMaster(target, name);
            sender.func_145747_a(new ChatComponentText(removed
                    ? "§6[Masters] §7Removed §f" + name + " §7from §f" + target.func_70005_c_() + "§7."
                    : "§c[Masters] Could not find §f" + name + " §cfor §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("reset".equals(action) || "resetprogress".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // resetMasterProgress returning false gets the same not-found wording as remove.
            boolean reset = HexMasterAPI.resetMasterProgress(target, name);
            sender.func_145747_a(new ChatComponentText(reset
                    ? "§6[Masters] §7Reset progress for §f" + name + " §7for §f" + target.func_70005_c_() + "§7."
                    : "§c[Masters] Could not find §f" + name + " §cfor §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("resetall".equals(action) || "resetallprogress".equals(action)) {
            // Takes at most one player name, in the second position; any further words are
            // ignored.
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            int count = HexMasterAPI.resetAllMasterProgress(target);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Reset progress on §e" + count + " §7masters for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("clearall".equals(action) || "removeall".equals(action)) {
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (target == null) {
                return;
            }

            // Only the prefix depends on cleared; the player name and the closing colour code are
            // shared by both outcomes.
            boolean cleared = HexMasterAPI.clearAllMasters(target);
            sender.func_145747_a(new ChatComponentText((cleared
                    ? "§6[Masters] §7Removed all masters for §f"
                    : "§c[Masters] No master data to clear for §f") + target.func_70005_c_() + "§7."));
            return;
        }

        if ("current".equals(action) || "setcurrent".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // The resolver also accepts current, selected, active and @current, which here simply
            // reselect the master that is already current.
            HexMasterAPI.setCurrentMasterById(target, name);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §7Current master for §f" + target.func_70005_c_() + "§7 is now §f" + name + "§7."));
            return;
        }

        if ("rank".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // The rank is printed out of a fixed 4, and the rank name comes from a second API call
            // for the same master.
            int rank = HexMasterAPI.getMasterRank(target, name);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7rank is §e" + rank + " §7/ §e4 §7(" + HexMasterAPI.getMasterRankName(target, name) + ")§7."));
            return;
        }

        if ("setrank".equals(action)) {
            if (args.length < 3) {
                sendUsage(sender);
                return;
            }

            // Value actions take name words, then a value, then an optional player. Example:
            // setrank Old Sage 3 PlayerOne has a trailing player, so rankIndex is 3 and the rank
            // is read from args[3]. Without the player, the last word is the rank. A non-numeric
            // rank becomes 0.
            int rank = parseIntLoose(args[args.length - 1], 0);
            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 3);
            boolean hasTarget = targetWasAtEnd(sender, args, 3);
            int rankIndex = hasTarget ? args.length - 2 : args.length - 1;
            if (hasTarget) {
                rank = parseIntLoose(args[rankIndex], 0);
            }
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, rankIndex);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // The reply prints the value setMasterRank returns rather than the number typed.
            int saved = HexMasterAPI.setMasterRank(target, name, rank);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7rank set to §e" + saved + " §7/ §e4 §7(" + HexMasterAPI.getMasterRankName(target, name) + ")§7."));
            return;
        }

        if ("syncrank".equals(action) || "syncranks".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // Takes no number; the rank printed is whatever syncRankFromFriendship returns for
            // that master.
            int rank = HexMasterAPI.syncRankFromFriendship(target, name);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7synced to rank §e" + rank + " §7/ §e4 §7(" + HexMasterAPI.getMasterRankName(target, name) + ")§7."));
            return;
        }

        if (isMasterProgressValueCommand(action)) {
            if (args.length < 3) {
                sendUsage(sender);
                return;
            }

            // Same layout as setrank: the amount is the last word, or the second-to-last when a
            // player follows it, and a non-numeric amount becomes 0.
            int amount = parseIntLoose(args[args.length - 1], 0);
            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 3);
            boolean hasTarget = targetWasAtEnd(sender, args, 3);
            int amountIndex = hasTarget ? args.length - 2 : args.length - 1;
            if (hasTarget) {
                amount = parseIntLoose(args[amountIndex], 0);
            }
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, amountIndex);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            int saved;
            String label;
            // add and addfriendship add friendship with the source label command, and set,
            // setfriendship and friendship set it. The six add-completion aliases add completion.
            // The rest (completion, setcompletion, progress, setprogress, progression,
            // setprogression) set completion.
            if ("add".equals(action) || "addfriendship".equals(action)) {
                saved = HexMasterAPI.addFriendship(target, name, amount, "command");
                label = "friendship";
            } else if ("set".equals(action) || "setfriendship".equals(action) || "friendship".equals(action)) {
                saved = HexMasterAPI.setFriendship(target, name, amount);
                label = "friendship";
            } else if (isAddCompletionCommand(action)) {
                saved = HexMasterAPI.addCompletion(target, name, amount);
                label = "completion";
            } else {
                saved = HexMasterAPI.setCompletion(target, name, amount);
                label = "completion";
            }

            // Shows the stored display name when one exists and prints the returned value followed
            // by a percent sign.
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + getMasterDisplayForCommand(target, name) + " §7" + label + " is now §e" + saved + "%§7 for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        if ("lesson".equals(action) || "complete".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            // A trailing number is the lesson value only if a name word remains before it. lesson
            // Old_Sage 2 passes 2, but lesson 3 treats 3 as the master name and passes the default
            // of 0.
            int lesson = 0;
            if (end > 2 && isInt(args[end - 1])) {
                lesson = parseIntLoose(args[end - 1], 0);
                end--;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // The reply shows the count completeLesson returns, labelled as the lesson complete
            // count.
            int saved = HexMasterAPI.completeLesson(target, name, lesson);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7lesson complete count is §e" + saved + "§7."));
            return;
        }

        if ("lessons".equals(action) || "max".equals(action)) {
            if (args.length < 3) {
                sendUsage(sender);
                return;
            }

            // Same value layout as setrank; the number becomes the lesson maximum, and a
            // non-numeric value becomes 0.
            int max = parseIntLoose(args[args.length - 1], 0);
            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 3);
            boolean hasTarget = targetWasAtEnd(sender, args, 3);
            int maxIndex = hasTarget ? args.length - 2 : args.length - 1;
            if (hasTarget) {
                max = parseIntLoose(args[maxIndex], 0);
            }
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, maxIndex);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            int saved = HexMasterAPI.setLessonsMax(target, name, max);
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7max lessons set to §e" + saved + "§7."));
            return;
        }

        if ("mastered".equals(action)) {
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            EntityPlayer target = getOptionalTargetFromEnd(sender, args, 2);
            int end = targetWasAtEnd(sender, args, 2) ? args.length - 1 : args.length;
            if (target == null) {
                target = getTarget(sender, null);
            }
            if (target == null) {
                return;
            }

            String rawName = join(args, 1, end);
            String name = resolveMasterIdForTarget(target, rawName, false);
            if (name.length() <= 0) {
                sendUnknownMaster(sender, rawName, target);
                return;
            }

            // Sets friendship and completion to 100, then completes lessons up to the master's
            // current maximum. With a maximum of 0 or less, no lesson call is made.
            HexMasterAPI.setFriendship(target, name, 100);
            HexMasterAPI.setCompletion(target, name, 100);
            int maxLessons = HexMasterAPI.getLessonsMax(target, name);
            if (maxLessons > 0) {
                HexMasterAPI.completeLesson(target, name, maxLessons);
            }
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + name + " §7marked as mastered for §f" + target.func_70005_c_() + "§7."));
            return;
        }

        // An admin action that matched no branch falls through to the usage text.
        sendUsage(sender);
    }

    /**
     * Any sender gets completions for the first word. Later words are completed only for admins,
     * following the same action groups the handler uses. An empty or null argument array yields an
     * empty list.
     */
    public List func_71516_a(ICommandSender sender, String[] args) {
        List out = new ArrayList();
        if (args == null || args.length <= 0) {
            return out;
        }

        if (args.length == 1) {
            addBaseCompletions(out, sender, args[0]);
            return out;
        }

        String action = args[0] == null ? "" : args[0].toLowerCase();
        String current = args[args.length - 1];
        boolean admin = isAdmin(sender);
        // Non-admins get nothing beyond the first word, even for open or status, which would
        // accept their own name.
        if (!admin) {
            return out;
        }

        // These actions take only an optional player, so names are offered in the second position
        // and nowhere else.
        if (isViewTargetCommand(action) || isPlayerOnlyAdminCommand(action)) {
            if (args.length == 2) {
                addPlayerNames(out, current);
            }
            return out;
        }

        // globalregister suggests the three type words for its second position only; the name and
        // lesson words get nothing.
        if ("globalregister".equals(action)) {
            if (args.length == 2) {
                addIfStarts(out, "npc", current);
                addIfStarts(out, "player", current);
                addIfStarts(out, "custom", current);
            }
            return out;
        }

        // Global create actions suggest lesson counts 1 to 6 from the third word on, because the
        // second word is always part of the name.
        if (isGlobalCreateCommand(action)) {
            if (args.length >= 3) {
                addLessonOptions(out, current);
            }
            return out;
        }

        // The second word lists global ids. Later words depend on the action, and the globalremove
        // aliases get no suggestions there.
        if (isGlobalMasterCommand(action)) {
            if (args.length == 2) {
                addGlobalMasterIds(out, current);
            } else if ("globalavailable".equals(action) || "globalenable".equals(action)) {
                addBooleanOptions(out, current);
            } else if ("globalrace".equals(action)) {
                addRaceOptions(out, current);
            } else if ("globalunlock".equals(action)) {
                addPlayerNames(out, current);
            }
            return out;
        }

        // For per-master actions, the second word suggests the sender's own masters plus global
        // ids, and every later word suggests online player names.
        if (isMasterNameCommand(action)) {
            if (args.length == 2) {
                addKnownMasterIds(out, sender, current);
            } else {
                addPlayerNames(out, current);
            }
            return out;
        }

        // After the name, value options and player names are mixed, since the word being typed may
        // be either the value or the trailing player.
        if (isMasterValueCommand(action)) {
            if (args.length == 2) {
                addKnownMasterIds(out, sender, current);
                return out;
            }

            if ("setrank".equals(action)) {
                addRankOptions(out, current);
            } else if ("lessons".equals(action) || "max".equals(action)) {
                addLessonOptions(out, current);
            } else {
                addPercentOptions(out, current);
            }
            addPlayerNames(out, current);
            return out;
        }

        return out;
    }

    /**
     * Prints a header with the total count, then at most 12 entries. With 15 ids, 12 entry lines
     * are followed by ...and 3 more.
     */
    private static void sendGlobalList(ICommandSender sender) {
        String[] ids = HexMasterAPI.listGlobalMasterIds();
        if (ids.length <= 0) {
            sender.func_145747_a(new ChatComponentText("§c[Masters] No global masters registered."));
            return;
        }

        int max = Math.min(ids.length, 12);
        sender.func_145747_a(new ChatComponentText("§6[Masters] §7Global masters: §e" + ids.length));
        for (int i = 0; i < max; i++) {
            String id = ids[i];
            String display = HexMasterAPI.getGlobalMasterDisplayName(id);
            String type = HexMasterAPI.getGlobalMasterSourceType(id);
            boolean available = HexMasterAPI.isGlobalMasterAvailable(id);
            int race = HexMasterAPI.getGlobalMasterRaceRequirement(id);
            // The race label is appended only for ids whose requirement is 0 or more; -1 or any
            // other negative value shows no race field.
            String raceText = race >= 0 ? " §7race=§e" + HexMasterAPI.getGlobalMasterRaceRequirementLabel(id) : "";
            sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + display + " §8(" + id + ") §7type=§e" + type + " §7available=§e" + available + raceText));
        }
        if (ids.length > max) {
            sender.func_145747_a(new ChatComponentText("§7...and §e" + (ids.length - max) + " §7more."));
        }
    }

    /**
     * Sends one summary line with the average completion and the current master's name, then the
     * same list that the list action prints.
     */
    private static void sendStatus(ICommandSender sender, EntityPlayer target) {
        sender.func_145747_a(new ChatComponentText("§6[Masters] §f" + target.func_70005_c_()
                + "§7 average completion=§e" + HexMasterAPI.getAverageCompletion(target) + "%"
                + "§7 current=§f" + HexMasterAPI.getCurrentMasterName(target)));
        sendList(sender, target);
    }

    /**
     * Prints at most 10 lines, each built by formatMasterLine from the id, the id's entry in the
     * masters map and the current id. Eleven ids give ten lines plus ...and 1 more.
     */
    private static void sendList(ICommandSender sender, EntityPlayer target) {
        List ids = HexMasterData.listMasterIds(target);
        if (ids.isEmpty()) {
            sender.func_145747_a(new ChatComponentText("§c[Masters] No masters unlocked for §f" + target.func_70005_c_() + "§c."));
            return;
        }

        NBTTagCompound map = HexMasterData.getMastersMap(target, false);
        String current = HexMasterData.getCurrentMasterId(target);
        int max = Math.min(ids.size(), 10);
        for (int i = 0; i < max; i++) {
            // The list is raw, so String.valueOf turns each element into the id key whatever its
            // runtime type.
            String id = String.valueOf(ids.get(i));
            sender.func_145747_a(new ChatComponentText(HexMasterAPI.formatMasterLine(id, map.func_74775_l(id), current)));
        }
        if (ids.size() > max) {
            sender.func_145747_a(new ChatComponentText("§7...and §e" + (ids.size() - max) + " §7more."));
        }
    }

    /**
     * A non-empty name goes through the inherited player lookup, whose CommandException propagates
     * out of func_71515_b. Otherwise a player sender targets itself, and any other sender gets an
     * error and null.
     */
    private EntityPlayer getTarget(ICommandSender sender, String name) throws CommandException {
        if (name != null && name.length() > 0) {
            return func_82359_c(sender, name);
        }
        if (sender instanceof EntityPlayer) {
            return (EntityPlayer) sender;
        }
        sender.func_145747_a(new ChatComponentText("§c[Masters] Console must specify a player."));
        return null;
    }

    /**
     * Reads the last argument as a player only when there are at least minArgs arguments. Any
     * exception from the lookup is swallowed and means no trailing player, so an ordinary name
     * word falls back to the sender.
     */
    private EntityPlayer getOptionalTargetFromEnd(ICommandSender sender, String[] args, int minArgs) {
        // args.length <= minArgs - 1 is the same as having fewer than minArgs arguments; for
        // minArgs 2, a lone action word never triggers a lookup.
        if (args.length <= minArgs - 1) {
            return null;
        }
        String last = args[args.length - 1];
        try {
            return func_82359_c(sender, last);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs the lookup a second time, so callers learn whether to drop the last word from the name
     * without storing the first result's origin.
     */
    private boolean targetWasAtEnd(ICommandSender sender, String[] args, int minArgs) {
        return getOptionalTargetFromEnd(sender, args, minArgs) != null;
    }

    /**
     * Joins args from start up to but not including end with single spaces, clamping end to the
     * array, then cleans the result. A start at or past end yields an empty string. Example:
     * [lock, Old, Sage_Two] joined from 1 gives Old Sage Two.
     */
    private static String join(String[] args, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end && i < args.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return cleanCommandNameInput(sb.toString());
    }

    // Underscores in command input stand for spaces.
    // Example: My_Personal_Master resolves as My Personal Master.
    private static String cleanCommandNameInput(String raw) {
        // Null becomes empty, so callers can test length without a separate null check.
        if (raw == null) return "";
        return raw.replace('_', ' ').trim();
    }

    /**
     * Tries a current alias first, then the target's stored masters. Only when creation is allowed
     * does it try global ids and finally the cleaned input itself. Otherwise an empty string
     * signals not found to the caller.
     */
    private static String resolveMasterIdForTarget(EntityPlayer target, String raw, boolean allowCreate) {
        String name = cleanCommandNameInput(raw);
        if (name.length() <= 0) return "";

        // If no master is selected, a word such as current falls through and is looked up below as
        // an ordinary name.
        if (target != null && isCurrentAlias(name)) {
            String current = HexMasterData.getCurrentMasterId(target);
            if (current != null && current.length() > 0) {
                return current;
            }
        }

        if (target != null) {
            String local = resolveLocalMasterId(target, name);
            if (local.length() > 0) {
                return local;
            }
        }

        if (allowCreate) {
            String global = resolveGlobalMasterId(name);
            if (global.length() > 0) {
                return global;
            }
            return name;
        }
        return "";
    }

    /**
     * Tries the normalized input as a direct key, then every key by alias, then each entry's name
     * fields in the order listed. The first match wins, so a key match on any entry beats a
     * display-name match on another.
     */
    private static String resolveLocalMasterId(EntityPlayer target, String raw) {
        if (target == null || raw == null) return "";
        String normalized = HexMasterData.normalizeId(raw);
        NBTTagCompound map = HexMasterData.getMastersMap(target, false);
        if (map == null) return "";

        // Errors in the direct-key check are ignored, so the scan below still runs.
        try {
            if (normalized.length() > 0 && map.func_74764_b(normalized)) return normalized;
        } catch (Throwable ignored) {
        }

        try {
            // The key set is walked twice: the first pass compares keys only, and the second
            // compares each entry's stored names. Any exception during either pass ends the search
            // with an empty result.
            Set keys = map.func_150296_c();
            for (Object keyObj : keys) {
                if (keyObj == null) continue;
                String id = String.valueOf(keyObj);
                if (matchesMasterAlias(id, raw)) return id;
            }

            for (Object keyObj : keys) {
                if (keyObj == null) continue;
                String id = String.valueOf(keyObj);
                NBTTagCompound tag = map.func_74775_l(id);
                if (tag == null) continue;
                if (matchesMasterAlias(tag.func_74779_i("DisplayName"), raw)) return id;
                if (matchesMasterAlias(tag.func_74779_i("SourceName"), raw)) return id;
                if (matchesMasterAlias(tag.func_74779_i("IconKey"), raw)) return id;
                if (matchesMasterAlias(tag.func_74779_i("GlobalMasterId"), raw)) return id;
                if (matchesMasterAlias(tag.func_74779_i("LockedMasterId"), raw)) return id;
                if (matchesMasterAlias(tag.func_74779_i("LockedRealDisplayName"), raw)) return id;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * The first pass compares each global id by alias or by normalized equality. The second pass
     * compares display and source names. Any exception, or no match at all, returns empty.
     */
    private static String resolveGlobalMasterId(String raw) {
        if (raw == null) return "";
        String normalized = HexMasterData.normalizeId(raw);
        try {
            String[] ids = HexMasterAPI.listGlobalMasterIds();
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (matchesMasterAlias(id, raw)) return id;
                if (normalized.length() > 0 && normalized.equals(id)) return id;
            }
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (matchesMasterAlias(HexMasterAPI.getGlobalMasterDisplayName(id), raw)) return id;
                if (matchesMasterAlias(HexMasterAPI.getGlobalMasterSourceName(id), raw)) return id;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Two names match if, after underscores become spaces and trimming, they are equal ignoring
     * case, or if normalizeId maps them to the same id. Example: old_sage and Old Sage already
     * match at the case-insensitive test. A null or blank side never matches.
     */
    private static boolean matchesMasterAlias(String candidate, String raw) {
        if (candidate == null || raw == null) return false;
        String a = cleanCommandNameInput(candidate);
        String b = cleanCommandNameInput(raw);
        if (a.length() <= 0 || b.length() <= 0) return false;
        if (a.equalsIgnoreCase(b)) return true;
        return HexMasterData.normalizeId(a).equals(HexMasterData.normalizeId(b));
    }

    private static boolean isCurrentAlias(String raw) {
        if (raw == null) return false;
        String s = raw.trim();
        return "current".equalsIgnoreCase(s)
                || "selected".equalsIgnoreCase(s)
                || "active".equalsIgnoreCase(s)
                || "@current".equalsIgnoreCase(s);
    }

    /**
     * Called only after a target was found, so the player name in the message is available. It
     * tells the sender to use list or current instead.
     */
    private static void sendUnknownMaster(ICommandSender sender, String raw, EntityPlayer target) {
        sender.func_145747_a(new ChatComponentText("§c[Masters] Could not find master §f" + cleanCommandNameInput(raw)
                + " §cfor §f" + target.func_70005_c_()
                + "§c. Use §f/hexmaster list §cor use §fcurrent §cfor the selected master."));
    }

    private static void sendUnknownGlobalMaster(ICommandSender sender, String raw) {
        sender.func_145747_a(new ChatComponentText("§c[Masters] Could not find global master §f" + cleanCommandNameInput(raw)
                + "§c. Use §f/hexmaster globallist§c."));
    }

    /**
     * Falls back to the id when the master tag is missing, has an empty DisplayName, or reading it
     * throws.
     */
    private static String getMasterDisplayForCommand(EntityPlayer target, String masterId) {
        try {
            NBTTagCompound tag = HexMasterData.getMaster(target, masterId, false);
            if (tag == null) return masterId;
            String display = tag.func_74779_i("DisplayName");
            return display == null || display.length() <= 0 ? masterId : display;
        } catch (Throwable ignored) {
            return masterId;
        }
    }

    /**
     * Null, empty and out-of-range numbers all count as not an integer, because Integer.parseInt
     * rejects them.
     */
    private static boolean isInt(String raw) {
        if (raw == null || raw.length() <= 0) return false;
        try {
            Integer.parseInt(raw);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Null or unparsable text returns the fallback. Callers use 4, 0 or -1 as their defaults.
     */
    private static int parseIntLoose(String raw, int fallback) {
        try {
            return Integer.parseInt(raw);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Every comparison except 1 ignores case. Any word not listed here, such as off or disable,
     * gives false.
     */
    private static boolean parseBooleanLoose(String raw) {
        if (raw == null) return false;
        return "true".equalsIgnoreCase(raw)
                || "yes".equalsIgnoreCase(raw)
                || "on".equalsIgnoreCase(raw)
                || "1".equals(raw)
                || "enable".equalsIgnoreCase(raw)
                || "enabled".equalsIgnoreCase(raw);
    }

    /**
     * The first three lines go to every sender. The admin lines appear only when isAdmin passes,
     * so players see only the actions they may use.
     */
    private static void sendUsage(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§6[Masters] §7Usage: §f/hexmaster open"));
        sender.func_145747_a(new ChatComponentText("§7       View: §f/hexmaster status §7or §f/hexmaster list"));
        sender.func_145747_a(new ChatComponentText("§7       Deselect: §f/hexmaster clear §7or §f/hexmaster deselect"));
        if (isAdmin(sender)) {
            sender.func_145747_a(new ChatComponentText("§cAdmin: /hexmaster unlock|npc|player|lock|remove|reset|current|clear <master> [player]"));
            sender.func_145747_a(new ChatComponentText("§c       /hexmaster add|set <master> <0-100> [player]"));
            sender.func_145747_a(new ChatComponentText("§c       /hexmaster completion|addcompletion|progress|addprogress <master> <0-100> [player]"));
            sender.func_145747_a(new ChatComponentText("§c       /hexmaster rank|setrank|syncrank <master> [rank] [player]"));
            sender.func_145747_a(new ChatComponentText("§c       /hexmaster lesson|lessons|mastered <master> [value] [player]"));
            sender.func_145747_a(new ChatComponentText("§c       /hexmaster remove|reset <master> [player] OR resetall|clearall [player]"));
            sender.func_145747_a(new ChatComponentText("§cGlobal: /hexmaster globalnpc|globalplayer|globalcustom <name> [lessons]"));
            sender.func_145747_a(new ChatComponentText("§c        /hexmaster globalavailable|globalrace|globalunlock <master> ..."));
        }
    }

    /**
     * A null sender is never admin. The check passes level 2 with the command word. If that check
     * throws, non-player senders such as the console count as admin and players do not.
     */
    private static boolean isAdmin(ICommandSender sender) {
        if (sender == null) return false;
        try {
            return sender.func_70003_b(2, "hexmaster");
        } catch (Throwable ignored) {
            return !(sender instanceof EntityPlayer);
        }
    }

    private static void sendNoPermission(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§c[Masters] You do not have permission to use that master command."));
    }

    /**
     * Public actions are always offered. Admins additionally get every admin alias the handler
     * accepts, each filtered by the typed prefix.
     */
    private static void addBaseCompletions(List out, ICommandSender sender, String prefix) {
        addIfStarts(out, "open", prefix);
        addIfStarts(out, "gui", prefix);
        addIfStarts(out, "status", prefix);
        addIfStarts(out, "list", prefix);
        addIfStarts(out, "globallist", prefix);
        addIfStarts(out, "globalmasters", prefix);
        addIfStarts(out, "clear", prefix);
        addIfStarts(out, "clearcurrent", prefix);
        addIfStarts(out, "deselect", prefix);
        addIfStarts(out, "help", prefix);
        if (!isAdmin(sender)) return;
        addIfStarts(out, "globalnpc", prefix);
        addIfStarts(out, "globalplayer", prefix);
        addIfStarts(out, "globalcustom", prefix);
        addIfStarts(out, "globalregister", prefix);
        addIfStarts(out, "globalremove", prefix);
        addIfStarts(out, "globaldelete", prefix);
        addIfStarts(out, "globalunregister", prefix);
        addIfStarts(out, "globalavailable", prefix);
        addIfStarts(out, "globalenable", prefix);
        addIfStarts(out, "globalrace", prefix);
        addIfStarts(out, "globalunlock", prefix);
        addIfStarts(out, "globalunlockall", prefix);
        addIfStarts(out, "unlock", prefix);
        addIfStarts(out, "npc", prefix);
        addIfStarts(out, "player", prefix);
        addIfStarts(out, "lock", prefix);
        addIfStarts(out, "remove", prefix);
        addIfStarts(out, "delete", prefix);
        addIfStarts(out, "reset", prefix);
        addIfStarts(out, "resetprogress", prefix);
        addIfStarts(out, "resetall", prefix);
        addIfStarts(out, "resetallprogress", prefix);
        addIfStarts(out, "clearall", prefix);
        addIfStarts(out, "removeall", prefix);
        addIfStarts(out, "current", prefix);
        addIfStarts(out, "setcurrent", prefix);
        addIfStarts(out, "add", prefix);
        addIfStarts(out, "addfriendship", prefix);
        addIfStarts(out, "set", prefix);
        addIfStarts(out, "setfriendship", prefix);
        addIfStarts(out, "friendship", prefix);
        addIfStarts(out, "completion", prefix);
        addIfStarts(out, "setcompletion", prefix);
        addIfStarts(out, "addcompletion", prefix);
        addIfStarts(out, "completionadd", prefix);
        addIfStarts(out, "progress", prefix);
        addIfStarts(out, "setprogress", prefix);
        addIfStarts(out, "addprogress", prefix);
        addIfStarts(out, "progressadd", prefix);
        addIfStarts(out, "progression", prefix);
        addIfStarts(out, "setprogression", prefix);
        addIfStarts(out, "addprogression", prefix);
        addIfStarts(out, "progressionadd", prefix);
        addIfStarts(out, "rank", prefix);
        addIfStarts(out, "setrank", prefix);
        addIfStarts(out, "syncrank", prefix);
        addIfStarts(out, "syncranks", prefix);
        addIfStarts(out, "lesson", prefix);
        addIfStarts(out, "complete", prefix);
        addIfStarts(out, "lessons", prefix);
        addIfStarts(out, "max", prefix);
        addIfStarts(out, "mastered", prefix);
    }

    private static boolean isViewTargetCommand(String action) {
        return "open".equals(action) || "gui".equals(action) || "status".equals(action) || "list".equals(action);
    }

    /**
     * These actions take only an optional player name. clear and its aliases are also public in
     * func_71515_b, but completion here is reached only by admins.
     */
    private static boolean isPlayerOnlyAdminCommand(String action) {
        return "clear".equals(action) || "clearcurrent".equals(action) || "deselect".equals(action)
                || "resetall".equals(action) || "resetallprogress".equals(action)
                || "clearall".equals(action) || "removeall".equals(action)
                || "globalunlockall".equals(action);
    }

    /**
     * The globalregister action is handled separately, because its second word is a type rather
     * than part of the name.
     */
    private static boolean isGlobalCreateCommand(String action) {
        return "globalnpc".equals(action) || "globalplayer".equals(action) || "globalcustom".equals(action);
    }

    /**
     * All these actions take a global master name in the second position; what follows depends on
     * the action.
     */
    private static boolean isGlobalMasterCommand(String action) {
        return "globalremove".equals(action) || "globaldelete".equals(action) || "globalunregister".equals(action)
                || "globalavailable".equals(action) || "globalenable".equals(action)
                || "globalrace".equals(action) || "globalunlock".equals(action);
    }

    /**
     * Actions whose arguments are a master name and an optional player, with no required number.
     * lesson's optional number is not suggested.
     */
    private static boolean isMasterNameCommand(String action) {
        return "unlock".equals(action) || "npc".equals(action) || "player".equals(action)
                || "lock".equals(action) || "remove".equals(action) || "delete".equals(action)
                || "reset".equals(action) || "resetprogress".equals(action)
                || "current".equals(action) || "setcurrent".equals(action)
                || "rank".equals(action) || "syncrank".equals(action) || "syncranks".equals(action)
                || "lesson".equals(action) || "complete".equals(action) || "mastered".equals(action);
    }

    /**
     * Actions that take a master name followed by a required number; func_71516_a gives their
     * value position rank, lesson or percent options.
     */
    private static boolean isMasterValueCommand(String action) {
        return isMasterProgressValueCommand(action)
                || "setrank".equals(action)
                || "lessons".equals(action) || "max".equals(action);
    }

    /**
     * Has to name every alias the progress branch of func_71515_b handles. A word missing here
     * falls through to the usage text in the handler and gets no completion.
     */
    private static boolean isMasterProgressValueCommand(String action) {
        return "add".equals(action) || "addfriendship".equals(action)
                || "set".equals(action) || "setfriendship".equals(action) || "friendship".equals(action)
                || "completion".equals(action) || "setcompletion".equals(action)
                || "addcompletion".equals(action) || "completionadd".equals(action)
                || "progress".equals(action) || "setprogress".equals(action)
                || "addprogress".equals(action) || "progressadd".equals(action)
                || "progression".equals(action) || "setprogression".equals(action)
                || "addprogression".equals(action) || "progressionadd".equals(action);
    }

    /**
     * A subset of isMasterProgressValueCommand covering the aliases that add to completion; the
     * other completion aliases set it.
     */
    private static boolean isAddCompletionCommand(String action) {
        return "addcompletion".equals(action)
                || "completionadd".equals(action)
                || "addprogress".equals(action)
                || "progressadd".equals(action)
                || "addprogression".equals(action)
                || "progressionadd".equals(action);
    }

    /**
     * One seen set spans local and global ids, so a master known both ways is offered only once.
     */
    private static void addKnownMasterIds(List out, ICommandSender sender, String prefix) {
        Set seen = new HashSet();
        addLocalMasterIds(out, sender, prefix, seen);
        addGlobalMasterIds(out, prefix, seen);
    }

    /**
     * Only player senders have local masters, so console completion lists global ids alone. Any
     * exception from the data lookup simply leaves fewer suggestions.
     */
    private static void addLocalMasterIds(List out, ICommandSender sender, String prefix, Set seen) {
        if (!(sender instanceof EntityPlayer)) return;
        try {
            EntityPlayer player = (EntityPlayer) sender;
            String current = HexMasterData.getCurrentMasterId(player);
            if (current != null && current.length() > 0) {
                // current and selected are offered only while a master is selected, because only
                // then does isCurrentAlias resolve them to an id.
                addCommandSafeIfStarts(out, seen, "current", prefix);
                addCommandSafeIfStarts(out, seen, "selected", prefix);
                addCommandSafeIfStarts(out, seen, current, prefix);
            }
            List ids = HexMasterData.listMasterIds(player);
            for (int i = 0; i < ids.size(); i++) {
                addCommandSafeIfStarts(out, seen, String.valueOf(ids.get(i)), prefix);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses a fresh seen set, so duplicates are caught only by the scan of the output list.
     */
    private static void addGlobalMasterIds(List out, String prefix) {
        addGlobalMasterIds(out, prefix, new HashSet());
    }

    private static void addGlobalMasterIds(List out, String prefix, Set seen) {
        try {
            String[] ids = HexMasterAPI.listGlobalMasterIds();
            for (int i = 0; i < ids.length; i++) {
                addCommandSafeIfStarts(out, seen, ids[i], prefix);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addPlayerNames(List out, String prefix) {
        try {
            // Names come from the running server instance. If fetching them throws, no player
            // names are added.
            String[] names = MinecraftServer.func_71276_C().func_71213_z();
            for (int i = 0; i < names.length; i++) {
                addIfStarts(out, names[i], prefix);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addBooleanOptions(List out, String prefix) {
        addIfStarts(out, "true", prefix);
        addIfStarts(out, "false", prefix);
        addIfStarts(out, "on", prefix);
        addIfStarts(out, "off", prefix);
        addIfStarts(out, "enable", prefix);
        addIfStarts(out, "disable", prefix);
    }

    /**
     * Each option is an id, optionally followed by an underscore and a label, which the globalrace
     * parser splits at the first underscore. -1 clears the requirement.
     */
    private static void addRaceOptions(List out, String prefix) {
        addIfStarts(out, "-1", prefix);
        addIfStarts(out, "0_Human", prefix);
        addIfStarts(out, "1_Saiyan", prefix);
        addIfStarts(out, "2_Half-Saiyan", prefix);
        addIfStarts(out, "3_Namekian", prefix);
        addIfStarts(out, "4_Arcosian", prefix);
        addIfStarts(out, "5_Majin", prefix);
    }

    /**
     * Ranks 0 to 4 match the fixed maximum of 4 printed by the rank replies.
     */
    private static void addRankOptions(List out, String prefix) {
        addIfStarts(out, "0", prefix);
        addIfStarts(out, "1", prefix);
        addIfStarts(out, "2", prefix);
        addIfStarts(out, "3", prefix);
        addIfStarts(out, "4", prefix);
    }

    private static void addLessonOptions(List out, String prefix) {
        addIfStarts(out, "1", prefix);
        addIfStarts(out, "2", prefix);
        addIfStarts(out, "3", prefix);
        addIfStarts(out, "4", prefix);
        addIfStarts(out, "5", prefix);
        addIfStarts(out, "6", prefix);
    }

    /**
     * Quarter steps of the 0 to 100 range that the progress replies print as percentages.
     */
    private static void addPercentOptions(List out, String prefix) {
        addIfStarts(out, "0", prefix);
        addIfStarts(out, "25", prefix);
        addIfStarts(out, "50", prefix);
        addIfStarts(out, "75", prefix);
        addIfStarts(out, "100", prefix);
    }

    /**
     * A new empty seen set each call means dedupe relies only on the existing contents of out.
     */
    private static void addIfStarts(List out, String value, String prefix) {
        addCommandSafeIfStarts(out, new HashSet(), value, prefix);
    }

    /**
     * Drops null or blank values, then keeps only tokens starting with the prefix, ignoring case.
     * A null prefix matches everything.
     */
    private static void addCommandSafeIfStarts(List out, Set seen, String value, String prefix) {
        if (value == null) return;
        // Names are offered with spaces turned into underscores, so a multiword name stays one
        // argument and join turns it back into spaces.
        String token = toCommandToken(value);
        if (token.length() <= 0) return;
        String p = prefix == null ? "" : prefix.toLowerCase();
        if (!token.toLowerCase().startsWith(p)) return;

        // Offer each command-safe token only once, whether it was already seen
        // or is already in the output list.
        String key = completionKey(token);
        if (seen != null && seen.contains(key)) return;
        if (containsCompletion(out, token)) return;

        if (seen != null) seen.add(key);
        out.add(token);
    }

    private static String toCommandToken(String value) {
        return cleanCommandNameInput(value).replace(' ', '_');
    }

    /**
     * Keys compare tokens through normalizeId and lowercasing, so Old_Sage and old sage count as
     * the same suggestion.
     */
    private static String completionKey(String value) {
        return HexMasterData.normalizeId(cleanCommandNameInput(value)).toLowerCase();
    }

    /**
     * Scans the whole output list on every add and compares keys rather than raw text, skipping
     * null entries.
     */
    private static boolean containsCompletion(List out, String token) {
        String key = completionKey(token);
        for (int i = 0; i < out.size(); i++) {
            Object obj = out.get(i);
            if (obj == null) continue;
            if (key.equals(completionKey(String.valueOf(obj)))) return true;
        }
        return false;
    }
}
