/*
 * Implements the /hexhaki chat command for testing and administering per-player Haki progress. The
 * execute method normalizes the first word with norm and routes it through a chain of alias
 * checks, either to an inline branch or to one of the handle helpers. Those helpers read and write
 * state only through HakiMasteryData, HakiProgressionAwarder, HexMasterAPI, WeaponHakiHelper and
 * HakiCombatProgression. Each branch picks its player with getTarget, which falls back to the
 * sender, and calls requireOp for admin changes or when another player is named. Many branches
 * then call syncHakiProgress to push a snapshot to the client, and the send helpers print §
 * colour-coded status lines back to the sender.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexHakiAPI;
import com.example.examplemod.api.HexMasterAPI;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiProgressionAwarder;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiProgressSync;
import com.example.examplemod.server.HakiCombatProgression;

import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * The class has no fields, so every call depends only on the sender, its arguments and the static
 * data APIs. Keyword checks use exact string equality after norm, which makes aliases
 * case-insensitive but spelling-exact.
 */
public class CommandHexHaki extends CommandBase {

    @Override
    public String func_71517_b() {
        // The same word appears in every help and usage line, and requireOp passes it to the
        // sender's permission check.
        return "hexhaki";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexhaki help";
    }

    @Override
    public int func_82362_a() {
        // Returns 0. The admin branches do not rely on this value; they call requireOp, which asks
        // for level 2 on its own.
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // With no arguments the command acts as "status" for the sender. Otherwise norm trims,
        // lowercases and turns '-' and ' ' into '_', so " STATUS" matches "status", but "max-all"
        // becomes "max_all" and matches no action.
        String action = args.length <= 0 ? "status" : norm(args[0]);

        // The order of checks matters. Every named action is tried before the legacy-level
        // fallback at the end, so a word only sets a legacy level when no action claims it.
        if ("help".equals(action) || "?".equals(action)) {
            sendHelp(sender);
            return;
        }

        if ("list".equals(action) || "lists".equals(action)) {
            sendLists(sender, args.length >= 2 ? norm(args[1]) : "all");
            return;
        }

        if ("gui".equals(action) || "menu".equals(action) || "progress".equals(action)) {
            // Opening the GUI for yourself needs no permission. A second argument names another
            // player and then requires op.
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if (args.length >= 2) {
                requireOp(sender);
            }
            // A false return from openGui is reported to the sender; nothing else is retried.
            if (!HexHakiAPI.openGui(target)) {
                msg(sender, "§c[Haki] Could not open the progress GUI.");
            }
            return;
        }

        if ("setup".equals(action) || "system".equals(action) || "skillswitch".equals(action)) {
            handleSetup(sender, args);
            return;
        }

        if ("combatdebug".equals(action) || "expdebug".equals(action)) {
            handleCombatDebug(sender, args);
            return;
        }

        if ("unlockall".equals(action) || "lockall".equals(action) || "maxall".equals(action) || "testall".equals(action)) {
            // All four bulk actions require op, even when the target is the sender.
            requireOp(sender);
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            if ("maxall".equals(action) || "testall".equals(action)) {
                // Setup is started and the system enabled before anything is unlocked, so the
                // target ends in the same state a normal setup and enable would give. Every track
                // is then set to level 100, sword style to level 100 with 1,000,000 EXP, and every
                // technique to rank 3.
                HakiMasteryData.beginSetup(target);
                HakiMasteryData.setSystemEnabled(target, true);
                HakiMasteryData.setAllTracksUnlocked(target, true);
                HakiMasteryData.setAllTechniquesUnlocked(target, true);
                String[] tracks = HakiMasteryData.getTrackIds();
                for (int i = 0; i < tracks.length; i++) {
                    HakiMasteryData.setMasteryLevel(target, tracks[i], 100);
                }
                HakiMasteryData.setSwordStyleLevel(target, 100);
                HakiMasteryData.setSwordStyleExp(target, 1000000L);
                String[] techniques = HakiMasteryData.getTechniqueIds();
                for (int i = 0; i < techniques.length; i++) {
                    // Rank 3 is the step after ranks 0 to 2, whose costs
                    // getPoundPhoenixOvermasteryTierCost averages.
                    HakiMasteryData.setTechniqueRank(target, techniques[i], 3);
                }
                // Feed two overmastery tiers into Pound/Phoenix, then clear its bank.
                long poundPhoenixTier = getPoundPhoenixOvermasteryTierCost();
                // Worked example: if ranks 0, 1 and 2 cost 100, 200 and 300, the tier cost is 200
                // and 400 EXP is added under the given reason string. The add has to run before
                // the zeroing line; in the reverse order the 400 would stay in the bank.
                HakiMasteryData.addTechniqueExp(target, "pound_phoenix", poundPhoenixTier * 2L, "maxall_pound_phoenix_overmastery");
                HakiMasteryData.setTechniqueExp(target, "pound_phoenix", 0L);
                // The sync runs after every write so the client receives the final values in one
                // packet.
                syncHakiProgress(target);
                msg(sender, "§7[Haki] §aMaxed and explicitly unlocked all Haki tracks and sword techniques for §f" + target.func_70005_c_() + "§a. Active weapon coating was not changed; Six Paths still needs Ryuo or Conqueror's active.");
            } else {
                // For unlockall and lockall only the unlock flags change. The two setters return
                // counts, and those counts go into the reply.
                boolean unlock = "unlockall".equals(action);
                int tracks = HakiMasteryData.setAllTracksUnlocked(target, unlock);
                int techniques = HakiMasteryData.setAllTechniquesUnlocked(target, unlock);
                syncHakiProgress(target);
                msg(sender, "§7[Haki] §f" + (unlock ? "Unlocked" : "Locked") + " §b" + tracks + "§f tracks and §b" + techniques + "§f techniques for §e" + target.func_70005_c_() + "§f.");
            }
            return;
        }

        if ("get".equals(action) || "status".equals(action) || "check".equals(action) || "dump".equals(action)) {
            // A plain status on yourself is open to anyone. Naming a player requires op, and here
            // the op check runs before the player lookup.
            boolean explicitPlayer = args.length >= 2;
            if (explicitPlayer) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, explicitPlayer ? args[1] : null);
            // Only "dump" adds the per-technique lines; status, get and check print the shorter
            // overview.
            sendOverview(sender, target, "dump".equals(action));
            return;
        }

        if ("migrate".equals(action) || "forcemigrate".equals(action)) {
            requireOp(sender);
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            // The boolean from forceMigrate is shown as whether data was rebuilt from legacy tags.
            // The overview that follows shows the result.
            boolean changed = HakiMasteryData.forceMigrate(target);
            msg(sender, "§7[Haki] §fMigration checked for §e" + target.func_70005_c_() + "§f. Rebuilt from legacy tags: §b" + changed + "§f.");
            sendOverview(sender, target, false);
            return;
        }

        if ("reset".equals(action) || "clear".equals(action)) {
            requireOp(sender);
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            // The saved data is reset first and the runtime combat state cleared second, so the
            // target starts fresh in both. The sync that follows keeps the client from showing the
            // old values.
            HakiMasteryData.reset(target);
            HakiCombatProgression.clearRuntime(target);
            syncHakiProgress(target);
            msg(sender, "§7[Haki] §cReset all Haki and technique mastery data for §f" + target.func_70005_c_() + "§c.");
            return;
        }

        if ("awakening".equals(action) || "awaken".equals(action) || "potential".equals(action)) {
            handleAwakening(sender, args);
            return;
        }

        if ("swordstyle".equals(action) || "swordmastery".equals(action) || "swordexp".equals(action)) {
            handleSwordStyle(sender, args);
            return;
        }

        if ("track".equals(action) || "mastery".equals(action)) {
            handleTrack(sender, args);
            return;
        }

        if ("technique".equals(action) || "tech".equals(action) || "skill".equals(action)) {
            handleTechnique(sender, args);
            return;
        }

        if ("masterreq".equals(action) || "mentorreq".equals(action)) {
            handleMasterRequirement(sender, args);
            return;
        }

        if ("masteraward".equals(action) || "mentoraward".equals(action)) {
            handleMasterAward(sender, args);
            return;
        }

        if ("legacy".equals(action)) {
            // Offset 1 skips the word "legacy", so args[1] is the subcommand.
            handleLegacy(sender, args, 1);
            return;
        }

        if ("set".equals(action) || "add".equals(action) || "give".equals(action) || "unlock".equals(action)) {
            // Offset 0 makes the action word itself the subcommand, so "/hexhaki set 3" reads
            // "set" at args[0] and "3" at args[1].
            handleLegacy(sender, args, 0);
            return;
        }

        // Fallback for any other word: level names and integers become a legacy level, and
        // everything else gives -1. Example: "/hexhaki hardening <player>" sets level 2 for that
        // player, and "/hexhaki off" sets level 0, because "off" is no top-level action.
        int maybeLevel = parseLegacyLevelOrInvalid(action);
        if (maybeLevel >= 0) {
            requireOp(sender);
            EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
            int after = WeaponHakiHelper.setPlayerHakiLevel(target, maybeLevel);
            sendLegacyStatus(sender, target, "set to", after);
            return;
        }

        // Words that match nothing, including typos of action names, print the help text.
        sendHelp(sender);
    }

    private void handleSetup(ICommandSender sender, String[] args) throws CommandException {
        // Layout is setup <state> [player]. With no state the command only reports status.
        String state = args.length >= 2 ? norm(args[1]) : "status";
        // Op is needed only when a player argument is present, so any player may start, enable,
        // disable or toggle their own setup.
        boolean other = args.length >= 3;
        if (other) {
            requireOp(sender);
        }
        EntityPlayer target = getTarget(sender, other ? args[2] : null);

        if ("start".equals(state) || "begin".equals(state) || "create".equals(state)) {
            HakiMasteryData.beginSetup(target);
            // Only beginSetup runs here. The message states that no Haki track is granted, and the
            // system flag is left to beginSetup.
            msg(sender, "§7[Haki Setup] §dInitialized Haki training for §f" + target.func_70005_c_() + "§d. Sword Slash is now available; no Haki track was granted.");
        } else if ("on".equals(state) || "enable".equals(state) || "enabled".equals(state)) {
            // Enabling is refused until setup has been started, and the status line at the end
            // still prints.
            if (!HakiMasteryData.isSetupComplete(target)) {
                msg(sender, "§7[Haki Setup] §cTraining has not been initialized. Use §f/hexhaki setup start§c.");
            } else {
                HakiMasteryData.setSystemEnabled(target, true);
                msg(sender, "§7[Haki Setup] §aEnabled Haki controls, sword skills, and EXP gain for §f" + target.func_70005_c_() + "§a.");
            }
        } else if ("off".equals(state) || "disable".equals(state) || "disabled".equals(state)) {
            // Disabling writes only when setup is complete, but the disabled message is sent
            // either way. Clearing runtime state stops leftover cooldowns and budgets from
            // carrying over; saved progress is untouched.
            if (HakiMasteryData.isSetupComplete(target)) {
                HakiMasteryData.setSystemEnabled(target, false);
                HakiCombatProgression.clearRuntime(target);
            }
            msg(sender, "§7[Haki Setup] §cDisabled Haki controls, sword skills, and EXP gain for §f" + target.func_70005_c_() + "§c. Progress was preserved.");
        } else if ("toggle".equals(state)) {
            // Toggle on a player who has not been set up runs beginSetup instead of flipping the
            // flag. Whatever state results, runtime data is cleared when the system ends up off.
            if (!HakiMasteryData.isSetupComplete(target)) {
                HakiMasteryData.beginSetup(target);
            } else {
                HakiMasteryData.toggleSystemEnabled(target);
            }
            if (!HakiMasteryData.isSystemEnabled(target)) {
                HakiCombatProgression.clearRuntime(target);
            }
        } else if ("status".equals(state) || "get".equals(state) || "check".equals(state)) {
            // Status output is shared below.
        } else {
            // An unknown state prints help and returns before the sync and the status line.
            sendHelp(sender);
            return;
        }

        // Every recognized state, status included, ends with a sync and one summary line showing
        // setup and system flags.
        syncHakiProgress(target);
        msg(sender, "§7[Haki Setup] §f" + target.func_70005_c_() + " §8| §7setup " + (HakiMasteryData.isSetupComplete(target) ? "§aCOMPLETE" : "§cNOT STARTED") + " §8| §7system " + (HakiMasteryData.isSystemEnabled(target) ? "§aON" : "§cOFF"));
    }

    private void handleCombatDebug(ICommandSender sender, String[] args) throws CommandException {
        String state = args.length >= 2 ? norm(args[1]) : "status";
        // Layout is combatdebug <state> [player]. A named player needs op here, before the target
        // is looked up.
        boolean other = args.length >= 3;
        if (other) {
            requireOp(sender);
        }
        EntityPlayer target = getTarget(sender, other ? args[2] : null);
        if ("on".equals(state) || "true".equals(state) || "1".equals(state)) {
            // A named target has already passed requireOp above. Without a name, getTarget returns
            // the sender itself, so this identity check only differs when a name was given.
            if (target != sender) {
                requireOp(sender);
            }
            HakiCombatProgression.setDebug(target, true);
        } else if ("off".equals(state) || "false".equals(state) || "0".equals(state)) {
            if (target != sender) {
                requireOp(sender);
            }
            HakiCombatProgression.setDebug(target, false);
        } else if ("clear".equals(state) || "reset".equals(state)) {
            if (target != sender) {
                requireOp(sender);
            }
            HakiCombatProgression.clearRuntime(target);
            msg(sender, "§7[Haki EXP Debug] §aCleared target cooldowns, repeat decay, cast budgets, and encounter rewards.");
        }
        msg(sender, "§7[Haki EXP Debug] §f" + target.func_70005_c_() + ": " + (HakiCombatProgression.isDebug(target) ? "§aON" : "§cOFF"));
    }

    private void handleLegacy(ICommandSender sender, String[] args, int offset) throws CommandException {
        // With no subcommand the legacy level is read. valueIndex and playerIndex shift with
        // offset, so both entry forms share the code below.
        String sub = args.length > offset ? norm(args[offset]) : "get";
        int valueIndex = offset + 1;
        int playerIndex = offset + 2;

        if ("get".equals(sub) || "status".equals(sub) || "check".equals(sub)) {
            // "get" takes no value, so the player name, when present, sits at valueIndex rather
            // than playerIndex.
            boolean other = args.length > valueIndex;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[valueIndex] : null);
            sendLegacyStatus(sender, target, "is", WeaponHakiHelper.getPlayerHakiLevel(target));
            return;
        }

        if ("set".equals(sub)) {
            requireOp(sender);
            if (args.length <= valueIndex) {
                sendHelp(sender);
                return;
            }
            // parseLegacyLevel turns an unrecognized word into 0, so "/hexhaki set foo" sets level
            // 0 rather than failing.
            int level = parseLegacyLevel(args[valueIndex]);
            EntityPlayer target = getTarget(sender, args.length > playerIndex ? args[playerIndex] : null);
            int after = WeaponHakiHelper.setPlayerHakiLevel(target, level);
            sendLegacyStatus(sender, target, "set to", after);
            return;
        }

        if ("add".equals(sub) || "give".equals(sub) || "unlock".equals(sub)) {
            requireOp(sender);
            // The amount defaults to 1 when it is missing or does not parse and is clamped to
            // -4..4, so "add 9" adds 4 and "add x" adds 1.
            int amount = args.length > valueIndex ? parseInt(args[valueIndex], 1, -4, 4) : 1;
            EntityPlayer target = getTarget(sender, args.length > playerIndex ? args[playerIndex] : null);
            int after = WeaponHakiHelper.addPlayerHakiLevel(target, amount);
            // The verb depends only on the sign of the requested amount, so an amount of 0 reports
            // "increased to".
            sendLegacyStatus(sender, target, amount >= 0 ? "increased to" : "reduced to", after);
            return;
        }

        // A level word or number given as the subcommand also sets the level. Example: "/hexhaki
        // legacy ryuo <player>" sets 3, with the player at valueIndex.
        int maybeLevel = parseLegacyLevelOrInvalid(sub);
        if (maybeLevel >= 0) {
            requireOp(sender);
            EntityPlayer target = getTarget(sender, args.length > valueIndex ? args[valueIndex] : null);
            int after = WeaponHakiHelper.setPlayerHakiLevel(target, maybeLevel);
            sendLegacyStatus(sender, target, "set to", after);
            return;
        }

        sendHelp(sender);
    }

    private void handleAwakening(ICommandSender sender, String[] args) throws CommandException {
        // With no subcommand the awakening status is shown.
        String sub = args.length >= 2 ? norm(args[1]) : "status";
        if ("status".equals(sub) || "get".equals(sub) || "check".equals(sub)) {
            boolean other = args.length >= 3;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[2] : null);
            // Awakening status is the armament track line. While armament is locked,
            // sendTrackStatus prints weapon-training progress instead of levels.
            sendTrackStatus(sender, target, "armament");
            return;
        }

        // Every non-status subcommand needs op, even one that ends in help.
        requireOp(sender);
        if ("addexp".equals(sub) || "giveexp".equals(sub) || "award".equals(sub)) {
            if (args.length < 3) {
                sendHelp(sender);
                return;
            }
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            // The EXP goes through the awarder, not a direct write. A value that does not parse
            // becomes 0, and large values are capped at ±1,000,000,000 by parseLong.
            HakiProgressionAwarder.awardArmamentAwakeningExp(target, parseLong(args[2], 0L), "command_awakening_test");
            sendTrackStatus(sender, target, "armament");
            return;
        }

        sendHelp(sender);
    }

    private void handleTrack(ICommandSender sender, String[] args) throws CommandException {
        // With no track argument the command lists the known tracks and their unlock thresholds.
        if (args.length < 2) {
            sendLists(sender, "tracks");
            return;
        }

        String track = HakiMasteryData.normalizeTrack(args[1]);
        // An empty result from normalizeTrack is treated as an unknown track, and the handler
        // stops.
        if (track.length() <= 0) {
            msg(sender, "§c[Haki] Unknown track. Use armament, ryuo, or conqueror.");
            return;
        }

        // Layout is track <track> <sub> [value] [player]. With no subcommand it shows status.
        String sub = args.length >= 3 ? norm(args[2]) : "get";
        if ("get".equals(sub) || "status".equals(sub) || "check".equals(sub)) {
            boolean other = args.length >= 4;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[3] : null);
            sendTrackStatus(sender, target, track);
            return;
        }

        if ("buy".equals(sub) || "purchase".equals(sub) || "upgrade".equals(sub)) {
            // The buy amount is the fourth word and the player the fifth. Any player may buy for
            // themselves; naming someone else needs op.
            String amountRaw = args.length >= 4 ? norm(args[3]) : "1";
            boolean other = args.length >= 5;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[4] : null);
            int purchased;
            // "max" and "all" buy as many levels as purchaseMaxMasteryLevels allows. Otherwise the
            // count is clamped to 1..100 with 1 as fallback, so "buy 500" asks for 100 and "buy
            // abc" asks for 1.
            if ("max".equals(amountRaw) || "all".equals(amountRaw)) {
                purchased = HakiMasteryData.purchaseMaxMasteryLevels(target, track);
            } else {
                int amount = parseInt(amountRaw, 1, 1, 100);
                purchased = HakiMasteryData.purchaseMasteryLevels(target, track, amount);
            }
            // The reply relies on the count returned by the purchase method; 0 means nothing was
            // bought.
            msg(sender, purchased > 0 ? "§7[Haki] §aPurchased §f" + purchased + " §a" + prettyTrack(track) + " level(s)." : "§7[Haki] §cNo level purchased. Check unlock state and available EXP.");
            sendTrackStatus(sender, target, track);
            return;
        }

        // From here on, every track subcommand is an admin action that needs op.
        requireOp(sender);
        if ("unlock".equals(sub) || "enable".equals(sub)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            HakiMasteryData.setTrackUnlocked(target, track, true);
            sendTrackStatus(sender, target, track);
            return;
        }
        if ("lock".equals(sub) || "disable".equals(sub)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            HakiMasteryData.setTrackUnlocked(target, track, false);
            sendTrackStatus(sender, target, track);
            return;
        }

        // The remaining subcommands need a value at args[3], with an optional player at args[4].
        if (args.length < 4) {
            sendHelp(sender);
            return;
        }
        EntityPlayer target = getTarget(sender, args.length >= 5 ? args[4] : null);
        if ("setlevel".equals(sub) || "level".equals(sub) || "setmastery".equals(sub)) {
            // Levels are clamped to 0..100, and addlevel deltas to -100..100. A value that does
            // not parse becomes 0.
            HakiMasteryData.setMasteryLevel(target, track, parseInt(args[3], 0, 0, 100));
        } else if ("addlevel".equals(sub) || "addmastery".equals(sub)) {
            HakiMasteryData.addMasteryLevel(target, track, parseInt(args[3], 0, -100, 100));
        } else if ("setexp".equals(sub) || "exp".equals(sub)) {
            // setexp writes the bank directly, while addexp goes through HakiProgressionAwarder
            // with the "command_test" source.
            HakiMasteryData.setMasteryExp(target, track, parseLong(args[3], 0L));
        } else if ("addexp".equals(sub) || "giveexp".equals(sub) || "award".equals(sub)) {
            HakiProgressionAwarder.awardTrackExp(target, track, parseLong(args[3], 0L), "command_test");
        } else {
            sendHelp(sender);
            return;
        }
        sendTrackStatus(sender, target, track);
    }

    private void handleSwordStyle(ICommandSender sender, String[] args) throws CommandException {
        // With no subcommand the sword style status is shown.
        String sub = args.length >= 2 ? norm(args[1]) : "status";
        if ("status".equals(sub) || "get".equals(sub) || "check".equals(sub)) {
            boolean other = args.length >= 3;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[2] : null);
            sendSwordStyleStatus(sender, target);
            return;
        }

        // Any change to sword style needs op, and it also needs a value at args[2].
        requireOp(sender);
        if (args.length < 3) {
            sendHelp(sender);
            return;
        }
        EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
        if ("setlevel".equals(sub) || "level".equals(sub)) {
            // The level is clamped to 0..100, and a value that does not parse sets level 0.
            HakiMasteryData.setSwordStyleLevel(target, parseInt(args[2], 0, 0, 100));
        } else if ("setexp".equals(sub) || "exp".equals(sub)) {
            HakiMasteryData.setSwordStyleExp(target, parseLong(args[2], 0L));
        } else if ("addexp".equals(sub) || "giveexp".equals(sub) || "award".equals(sub)) {
            // Awarded EXP goes through the awarder, while setexp overwrites the bank directly.
            HakiProgressionAwarder.awardSwordStyleExp(target, parseLong(args[2], 0L), "command_test");
        } else {
            sendHelp(sender);
            return;
        }
        sendSwordStyleStatus(sender, target);
    }

    private void handleTechnique(ICommandSender sender, String[] args) throws CommandException {
        // With no id the command lists the technique ids and rank names.
        if (args.length < 2) {
            sendLists(sender, "techniques");
            return;
        }

        String technique = HakiMasteryData.normalizeTechnique(args[1]);
        // The id must normalize to a non-empty string and be known to HakiMasteryData, or nothing
        // below runs.
        if (technique.length() <= 0 || !HakiMasteryData.isKnownTechnique(technique)) {
            msg(sender, "§c[Haki] Invalid technique id.");
            return;
        }

        String sub = args.length >= 3 ? norm(args[2]) : "get";
        if ("get".equals(sub) || "status".equals(sub) || "check".equals(sub)) {
            boolean other = args.length >= 4;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[3] : null);
            sendTechniqueStatus(sender, target, technique);
            return;
        }

        // Early unlock spends the shared Sword EXP bank. A player may buy for themselves; buying
        // for someone else needs op.
        if ("buyunlock".equals(sub) || "unlockexp".equals(sub) || "earlyunlock".equals(sub)) {
            boolean other = args.length >= 4;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[3] : null);
            boolean purchased = HakiMasteryData.purchaseTechniqueUnlock(target, technique);
            // On failure the reply shows the gate requirement text and the current sword bank, so
            // the player can see the shortfall.
            msg(sender, purchased
                    ? "§7[Haki-Tech] §aUnlocked §f" + HakiSkillGate.prettyTechnique(technique) + "§a early using shared Sword EXP."
                    : "§7[Haki-Tech] §cEarly unlock failed. §f" + HakiSkillGate.getRequirementText(target, technique)
                    + "§c; bank §f" + HakiMasteryData.getSwordStyleExp(target) + "§c.");
            sendTechniqueStatus(sender, target, technique);
            return;
        }

        if ("buy".equals(sub) || "purchase".equals(sub) || "upgrade".equals(sub)) {
            String amountRaw = args.length >= 4 ? norm(args[3]) : "1";
            boolean other = args.length >= 5;
            if (other) {
                requireOp(sender);
            }
            EntityPlayer target = getTarget(sender, other ? args[4] : null);
            int purchased;
            // Rank purchases are clamped to 1..3 with fallback 1, so "buy 5" asks for 3 ranks.
            // "max" or "all" buys as many as purchaseMaxTechniqueRanks allows.
            if ("max".equals(amountRaw) || "all".equals(amountRaw)) {
                purchased = HakiMasteryData.purchaseMaxTechniqueRanks(target, technique);
            } else {
                int amount = parseInt(amountRaw, 1, 1, 3);
                purchased = HakiMasteryData.purchaseTechniqueRanks(target, technique, amount);
            }
            msg(sender, purchased > 0 ? "§7[Haki-Tech] §aPurchased §f" + purchased + " §arank upgrade(s) for §f" + technique + "§a." : "§7[Haki-Tech] §cNo rank purchased. Check unlock state and available EXP.");
            // Unlike the purchase in handleTrack, this path syncs the client before printing
            // status.
            syncHakiProgress(target);
            sendTechniqueStatus(sender, target, technique);
            return;
        }

        // All later technique subcommands need op.
        requireOp(sender);
        // unlockall and lockall here act on every technique, not only the given id. The id still
        // has to pass the validity check above.
        if ("unlockall".equals(sub) || "lockall".equals(sub)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            boolean unlock = "unlockall".equals(sub);
            int changed = HakiMasteryData.setAllTechniquesUnlocked(target, unlock);
            syncHakiProgress(target);
            msg(sender, "§7[Haki] §f" + (unlock ? "Unlocked " : "Locked ") + changed + " technique entries for §e" + target.func_70005_c_() + "§f.");
            return;
        }
        if ("unlock".equals(sub) || "enable".equals(sub)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            HakiMasteryData.setTechniqueUnlocked(target, technique, true);
            syncHakiProgress(target);
            sendTechniqueStatus(sender, target, technique);
            return;
        }
        if ("lock".equals(sub) || "disable".equals(sub)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            HakiMasteryData.setTechniqueUnlocked(target, technique, false);
            syncHakiProgress(target);
            sendTechniqueStatus(sender, target, technique);
            return;
        }

        // The set and add subcommands need a value at args[3], with an optional player at args[4].
        if (args.length < 4) {
            sendHelp(sender);
            return;
        }
        EntityPlayer target = getTarget(sender, args.length >= 5 ? args[4] : null);
        if ("setrank".equals(sub) || "rank".equals(sub)) {
            // The rank text is parsed by HakiMasteryData.parseTechniqueRank, not by this class's
            // integer clamping.
            HakiMasteryData.setTechniqueRank(target, technique, HakiMasteryData.parseTechniqueRank(args[3]));
        } else if ("setexp".equals(sub) || "exp".equals(sub)) {
            HakiMasteryData.setTechniqueExp(target, technique, parseLong(args[3], 0L));
        } else if ("addexp".equals(sub) || "giveexp".equals(sub) || "award".equals(sub)) {
            HakiProgressionAwarder.awardTechniqueExp(target, technique, parseLong(args[3], 0L), "command_test");
        } else {
            sendHelp(sender);
            return;
        }
        syncHakiProgress(target);
        sendTechniqueStatus(sender, target, technique);
    }

    private void handleMasterRequirement(ICommandSender sender, String[] args) throws CommandException {
        // Every master requirement action needs op, and it needs at least a master id and a type.
        requireOp(sender);
        if (args.length < 3) {
            sendHelp(sender);
            return;
        }
        // The master id is kept raw; resolving it is left to HexMasterAPI, and the status view
        // calls resolveMasterIdOrInput.
        String master = args[1];
        String type = norm(args[2]);

        if ("check".equals(type) || "status".equals(type)) {
            EntityPlayer target = getTarget(sender, args.length >= 4 ? args[3] : null);
            sendMasterRequirementStatus(sender, target, master);
            return;
        }

        if ("clear".equals(type)) {
            // "clear" with no selector clears both requirements. "haki" clears only the track
            // requirement, "technique" or "tech" only the technique one, and any other word clears
            // nothing but still prints status.
            String which = args.length >= 4 ? norm(args[3]) : "all";
            EntityPlayer target = getTarget(sender, args.length >= 5 ? args[4] : null);
            if ("all".equals(which) || "haki".equals(which)) {
                HexMasterAPI.clearHakiRequirement(target, master);
            }
            if ("all".equals(which) || "technique".equals(which) || "tech".equals(which)) {
                HexMasterAPI.clearTechniqueRequirement(target, master);
            }
            sendMasterRequirementStatus(sender, target, master);
            return;
        }

        if ("haki".equals(type) || "track".equals(type)) {
            if (args.length < 5) {
                sendHelp(sender);
                return;
            }
            // The track text is passed unnormalized, and the level is clamped to 0..100. The final
            // empty-string argument is passed as is.
            String track = args[3];
            int level = parseInt(args[4], 0, 0, 100);
            EntityPlayer target = getTarget(sender, args.length >= 6 ? args[5] : null);
            // The boolean from HexMasterAPI decides between the saved and could-not-save replies;
            // the status is printed in both cases.
            boolean ok = HexMasterAPI.setHakiRequirement(target, master, track, level, "");
            msg(sender, ok ? "§7[Haki] §aHaki requirement saved." : "§c[Haki] Could not save requirement.");
            sendMasterRequirementStatus(sender, target, master);
            return;
        }

        if ("technique".equals(type) || "tech".equals(type) || "skill".equals(type)) {
            if (args.length < 5) {
                sendHelp(sender);
                return;
            }
            String technique = args[3];
            // The rank goes through the same parseTechniqueRank used by the technique setrank
            // subcommand.
            int rank = HakiMasteryData.parseTechniqueRank(args[4]);
            EntityPlayer target = getTarget(sender, args.length >= 6 ? args[5] : null);
            boolean ok = HexMasterAPI.setTechniqueRequirement(target, master, technique, rank, "");
            msg(sender, ok ? "§7[Haki] §aTechnique requirement saved." : "§c[Haki] Could not save requirement.");
            sendMasterRequirementStatus(sender, target, master);
            return;
        }

        sendHelp(sender);
    }

    private void handleMasterAward(ICommandSender sender, String[] args) throws CommandException {
        requireOp(sender);
        // Five words are required: action, master, type, id and amount. For swordstyle the id is
        // read but never used, which is why the help text calls it "ignored".
        if (args.length < 5) {
            sendHelp(sender);
            return;
        }
        String master = args[1];
        String type = norm(args[2]);
        String id = args[3];
        // The amount follows parseLong rules: 0 if it does not parse, capped at ±1,000,000,000
        // otherwise.
        long amount = parseLong(args[4], 0L);
        EntityPlayer target = getTarget(sender, args.length >= 6 ? args[5] : null);

        if ("haki".equals(type) || "track".equals(type)) {
            HexMasterAPI.awardHakiExp(target, master, id, amount, "command_test");
            // The id is normalized only for display. If it normalizes to empty, sendTrackStatus
            // prints nothing after the award.
            sendTrackStatus(sender, target, HakiMasteryData.normalizeTrack(id));
            return;
        }
        if ("technique".equals(type) || "tech".equals(type) || "skill".equals(type)) {
            HexMasterAPI.awardTechniqueExp(target, master, id, amount, "command_test");
            // Likewise, an id that normalizes to empty produces no technique status lines.
            sendTechniqueStatus(sender, target, HakiMasteryData.normalizeTechnique(id));
            return;
        }
        if ("swordstyle".equals(type) || "sword".equals(type)) {
            HexMasterAPI.awardSwordStyleExp(target, master, amount, "command_test");
            sendSwordStyleStatus(sender, target);
            return;
        }
        sendHelp(sender);
    }

    private static void sendOverview(ICommandSender sender, EntityPlayer target, boolean includeTechniques) {
        // Migration runs before any read, so the lines below reflect migrated data even if no
        // other command touched this player.
        HakiMasteryData.ensureMigrated(target);
        int legacy = WeaponHakiHelper.getPlayerHakiLevel(target);
        msg(sender, "§7[Haki] §f" + target.func_70005_c_() + " §7data v§f" + HakiMasteryData.getDataVersion(target) + " §8| §7setup " + (HakiMasteryData.isSetupComplete(target) ? "§aCOMPLETE" : "§cNOT STARTED") + " §8| §7system " + (HakiMasteryData.isSystemEnabled(target) ? "§aON" : "§cOFF"));
        // The coating shown here comes from the player via getMaxModeForPlayer, whereas
        // sendLegacyStatus derives it from a level alone.
        msg(sender, "§7[Haki] §7legacy §dLv." + legacy + " §f" + WeaponHakiHelper.getLevelName(legacy) + " §8| §7active max mode §f" + WeaponHakiHelper.getModeName(WeaponHakiHelper.getMaxModeForPlayer(target)));
        sendSwordStyleStatus(sender, target);
        String[] tracks = HakiMasteryData.getTrackIds();
        // Prints one line per id from getTrackIds, in the order that array gives.
        for (int i = 0; i < tracks.length; i++) {
            sendTrackStatus(sender, target, tracks[i]);
        }
        if (includeTechniques) {
            String[] techniques = HakiMasteryData.getTechniqueIds();
            // Dump prints two lines per technique, status plus requirement, so output grows with
            // the number of technique ids.
            for (int i = 0; i < techniques.length; i++) {
                sendTechniqueStatus(sender, target, techniques[i]);
            }
        } else {
            msg(sender, "§8Use §f/hexhaki dump §8to include all technique mastery entries.");
        }
    }

    private static void sendTrackStatus(ICommandSender sender, EntityPlayer target, String track) {
        // A null or empty track prints nothing, which lets callers pass unvalidated normalized
        // ids.
        if (track == null || track.length() <= 0) return;
        boolean unlocked = HakiMasteryData.isTrackUnlocked(target, track);
        int level = HakiMasteryData.getMasteryLevel(target, track);
        long exp = HakiMasteryData.getMasteryExp(target, track);
        long required = HakiMasteryData.getMasteryExpRequired(target, track);
        long total = HakiMasteryData.getMasteryTotalExp(target, track);
        long autoProgress = HakiMasteryData.getMasteryAutoProgress(target, track);
        long autoRequired = HakiMasteryData.getMasteryAutoRequired(target, track);
        // The hardening suffix is built only for armament; other tracks get an empty suffix.
        String hardening = "armament".equals(track) ? " §8| §7Hardening " + (HakiMasteryData.hasHardening(target) ? "§aYES" : "§cNO") : "";
        // Before setup every track prints a single not-started line, however much EXP is stored.
        if (!HakiMasteryData.isSetupComplete(target)) {
            msg(sender, "§7[Haki] §f" + prettyTrack(track) + " §8| §cSetup not started §8| §7No combat EXP or skill use enabled.");
            return;
        }
        // Locked armament shows awakening progress against the required amount, plus bank and
        // lifetime EXP, instead of level and cost.
        if ("armament".equals(track) && !unlocked) {
            msg(sender, "§7[Haki] §fArmament Awakening §8| §cLocked §8| §7weapon training §d" + HakiMasteryData.getArmamentAwakeningProgress(target) + "§7/§d" + HakiMasteryData.getArmamentAwakeningRequired() + " §8| §7bank §e" + exp + " §8| §7lifetime §f" + total);
            return;
        }
        // A required or autoRequired value of 0 or less shows as BUY MAX or AUTO MAX in place of a
        // number. For example, autoRequired 0 prints "AUTO MAX", while 40 of 120 prints "auto
        // 40/120".
        msg(sender, "§7[Haki] §f" + prettyTrack(track) + " §8| " + (unlocked ? "§aUnlocked" : "§cLocked") + " §8| §7Lv.§b" + level + (autoRequired > 0L ? " §8| §7auto §d" + autoProgress + "§7/§d" + autoRequired : " §6AUTO MAX") + " §8| §7bank §e" + exp + (required > 0L ? " §8| §7buy cost §e" + required : " §6BUY MAX") + " §8| §7lifetime §f" + total + hardening);
    }

    private static void sendSwordStyleStatus(ICommandSender sender, EntityPlayer target) {
        int level = HakiMasteryData.getSwordStyleLevel(target);
        long bank = HakiMasteryData.getSwordStyleExp(target);
        long lifetime = HakiMasteryData.getSwordStyleTotalExp(target);
        long progress = HakiMasteryData.getSwordStyleAutoProgress(target);
        long required = HakiMasteryData.getSwordStyleAutoRequired(target);
        // Same convention as the track line: a non-positive auto requirement prints AUTO MAX. The
        // bank is labelled the unlock bank because early technique unlocks spend it.
        msg(sender, "§7[Sword Style] §f" + target.func_70005_c_() + " §8| §7Lv.§b" + level + (required > 0L ? " §8| §7auto §d" + progress + "§7/§d" + required : " §6AUTO MAX") + " §8| §7unlock bank §e" + bank + " §8| §7lifetime §f" + lifetime);
    }

    private static void sendTechniqueStatus(ICommandSender sender, EntityPlayer target, String technique) {
        // An empty id prints nothing. Otherwise two lines follow: mastery numbers, then the gate
        // requirement.
        if (technique == null || technique.length() <= 0) return;
        boolean unlocked = HakiMasteryData.isTechniqueUnlocked(target, technique);
        int rank = HakiMasteryData.getTechniqueRank(target, technique);
        long exp = HakiMasteryData.getTechniqueExp(target, technique);
        long required = HakiMasteryData.getTechniqueExpRequired(target, technique);
        long autoProgress = HakiMasteryData.getTechniqueAutoProgress(target, technique);
        long autoRequired = HakiMasteryData.getTechniqueAutoRequired(target, technique);
        msg(sender, "§7[Haki-Tech] §f" + technique + " §8| " + (unlocked ? "§aUnlocked" : "§cLocked") + " §8| §b" + HakiMasteryData.getTechniqueRankName(rank) + (autoRequired > 0L ? " §8| §7auto §d" + autoProgress + "§7/§d" + autoRequired : " §6AUTO MAX") + " §8| §7bank §e" + exp + (required > 0L ? " §8| §7buy cost §e" + required : " §6BUY MAX") + " §8| §7lifetime §f" + HakiMasteryData.getTechniqueTotalExp(target, technique));
        String gate = HakiSkillGate.getRequirementText(target, technique);
        boolean usable = HakiSkillGate.canUse(target, technique);
        long unlockCost = HakiSkillGate.getEarlyUnlockCost(technique);
        // The unlock cost is appended only while the technique is locked. Example: bank 120 with
        // cost 500 prints "120/500", and after unlocking only "120" is shown. READY reflects
        // HakiSkillGate.canUse, not the unlock flag.
        msg(sender, "§7 Requirement: §f" + gate + " §8| §7Sword bank §e" + HakiMasteryData.getSwordStyleExp(target) + (unlocked ? "" : "§7/§e" + unlockCost) + " §8| " + (usable ? "§aREADY" : "§cNOT READY"));
    }

    private static void sendMasterRequirementStatus(ICommandSender sender, EntityPlayer target, String master) {
        // Every read uses the resolved id, and that resolved id is what the first line prints, so
        // an alias typed by the admin shows as its resolved form.
        String resolved = HexMasterAPI.resolveMasterIdOrInput(target, master);
        String track = HexMasterAPI.getHakiRequirementTrack(target, resolved);
        int level = HexMasterAPI.getHakiRequirementLevel(target, resolved);
        String technique = HexMasterAPI.getTechniqueRequirementId(target, resolved);
        int rank = HexMasterAPI.getTechniqueRequirementRank(target, resolved);
        boolean hakiMet = HexMasterAPI.isHakiRequirementMet(target, resolved);
        boolean techMet = HexMasterAPI.isTechniqueRequirementMet(target, resolved);
        msg(sender, "§7[Haki-Master] §f" + resolved + " §8| §7player §f" + target.func_70005_c_());
        // An empty requirement track or technique id prints "none", and the met flag is still
        // shown beside it.
        msg(sender, "§7 Haki requirement: §f" + (track.length() <= 0 ? "none" : prettyTrack(track) + " Lv." + level) + " §8| " + (hakiMet ? "§aMET" : "§cNOT MET"));
        msg(sender, "§7 Technique requirement: §f" + (technique.length() <= 0 ? "none" : technique + " " + HakiMasteryData.getTechniqueRankName(rank)) + " §8| " + (techMet ? "§aMET" : "§cNOT MET"));
    }

    private static void sendLegacyStatus(ICommandSender sender, EntityPlayer target, String verb, int level) {
        // The coating name depends only on the level passed in, so it shows the cap for the value
        // just set or read, not the player's live state.
        int maxMode = WeaponHakiHelper.getMaxModeForLevel(level);
        msg(sender, "§7[Haki] §f" + target.func_70005_c_() + " §7" + verb + " §dLv." + level + " §f" + WeaponHakiHelper.getLevelName(level) + " §7(max coating: §f" + WeaponHakiHelper.getModeName(maxMode) + "§7). §8This value is now derived from the three mastery tracks.");
    }

    private static void sendLists(ICommandSender sender, String which) {
        // Lines print only for recognized selectors: "all", the track words, or the technique
        // words. Any other word prints nothing.
        if ("all".equals(which) || "tracks".equals(which) || "track".equals(which)) {
            msg(sender, "§7[Haki] §fTracks: §earmament§7, §bryuo§7, §dconqueror§7. Hardening: Armament Lv." + HakiMasteryData.getHardeningMasteryLevel() + ". Ryuo: Armament Lv." + HakiMasteryData.getRyuoUnlockArmamentLevel() + ". Conqueror's: Armament Lv." + HakiMasteryData.getConquerorUnlockArmamentLevel() + " + Ryuo Lv." + HakiMasteryData.getConquerorUnlockRyuoLevel() + ".");
        }
        if ("all".equals(which) || "techniques".equals(which) || "technique".equals(which) || "tech".equals(which)) {
            String[] ids = HakiMasteryData.getTechniqueIds();
            StringBuilder out = new StringBuilder("§7[Haki] §fTechniques: ");
            for (int i = 0; i < ids.length; i++) {
                // A separator is added only before the second and later ids, so the list has no
                // leading or trailing comma.
                if (i > 0) out.append("§7, ");
                out.append("§e").append(ids[i]);
            }
            msg(sender, out.toString());
            msg(sender, "§7[Haki] §fRanks: §7Novice§f, §bAdept§f, §dMastered§f, §6Perfected§f.");
        }
    }

    private static void sendHelp(ICommandSender sender) {
        // Static text, one chat line per group. It reaches the sender no matter what failed, and a
        // null sender gets nothing.
        msg(sender, "§7[Haki] §fGUI: §e/hexhaki gui §8| §fStatus: §e/hexhaki status [player] §8| §e/hexhaki dump [player]");
        msg(sender, "§7[Haki] §fSetup: §e/hexhaki setup status|start|on|off|toggle [player]");
        msg(sender, "§7[Haki] §fBulk testing: §e/hexhaki unlockall|lockall|maxall [player] §8| §e/hexhaki combatdebug on|off|clear");
        msg(sender, "§7[Haki] §fAwakening test: §e/hexhaki awakening status §8| §e/hexhaki awakening addexp <value> [player]");
        msg(sender, "§7[Haki] §fSword Style: §e/hexhaki swordstyle status §8| §eaddexp|setexp|setlevel <value> [player]");
        msg(sender, "§7[Haki] §fTrack: §e/hexhaki track <track> get|unlock|lock [player]");
        msg(sender, "§7[Haki] §fSpend EXP: §e/hexhaki track <track> buy <1|5|max> [player]");
        msg(sender, "§7[Haki] §fTrack admin: §e/hexhaki track <track> setlevel|addlevel|setexp|addexp <value> [player]");
        msg(sender, "§7[Haki] §fTechnique: §e/hexhaki technique <id> get|unlock|lock [player]");
        msg(sender, "§7[Haki] §fEarly unlock: §e/hexhaki technique <id> buyunlock [player]");
        msg(sender, "§7[Haki] §fSpend rank EXP: §e/hexhaki technique <id> buy <1|max> [player]");
        msg(sender, "§7[Haki] §fTechnique admin: §e/hexhaki technique <id> setrank|setexp|addexp <value> [player]");
        msg(sender, "§7[Haki] §fMigration: §e/hexhaki migrate [player] §8| §e/hexhaki reset [player]");
        msg(sender, "§7[Haki] §fMaster requirement: §e/hexhaki masterreq <master> haki <track> <level> [player]");
        msg(sender, "§7[Haki] §fMaster requirement: §e/hexhaki masterreq <master> technique <id> <rank> [player]");
        msg(sender, "§7[Haki] §fMaster test: §e/hexhaki masterreq <master> check [player]");
        msg(sender, "§7[Haki] §fMaster award: §e/hexhaki masteraward <master> haki|technique <id> <exp> [player]");
        msg(sender, "§7[Haki] §fSword award: §e/hexhaki masteraward <master> swordstyle ignored <exp> [player]");
        msg(sender, "§7[Haki] §fLegacy compatibility: §e/hexhaki set <0-4|name> [player] §8| §e/hexhaki add <amount> [player]");
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // args.length is the position of the word being completed, so length 1 offers top-level
        // actions and later positions look at earlier words.
        if (args.length == 1) {
            return func_71530_a(args, new String[]{"gui", "status", "dump", "setup", "awakening", "swordstyle", "track", "technique", "list", "migrate", "reset", "unlockall", "lockall", "maxall", "combatdebug", "masterreq", "masteraward", "legacy", "get", "set", "add", "help"});
        }
        if (args.length == 2 && ("setup".equals(norm(args[0])) || "system".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"status", "start", "on", "off", "toggle"});
        }
        if (args.length == 2 && ("awakening".equals(norm(args[0])) || "awaken".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"status", "addexp"});
        }
        if (args.length == 2 && ("swordstyle".equals(norm(args[0])) || "swordexp".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"status", "setlevel", "setexp", "addexp"});
        }
        if (args.length == 2 && ("track".equals(norm(args[0])) || "mastery".equals(norm(args[0])))) {
            return func_71530_a(args, HakiMasteryData.getTrackIds());
        }
        if (args.length == 2 && ("technique".equals(norm(args[0])) || "tech".equals(norm(args[0])))) {
            return func_71530_a(args, HakiMasteryData.getTechniqueIds());
        }
        if (args.length == 3 && ("track".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"get", "unlock", "lock", "buy", "setlevel", "addlevel", "setexp", "addexp"});
        }
        if (args.length == 3 && ("technique".equals(norm(args[0])) || "tech".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"get", "unlock", "lock", "buyunlock", "buy", "unlockall", "lockall", "setrank", "setexp", "addexp"});
        }
        // The buy amount is offered only after a track or technique buy. The choices match what
        // the buy branches accept: numbers or "max".
        if (args.length == 4 && ("track".equals(norm(args[0]))) && ("buy".equals(norm(args[2])))) {
            return func_71530_a(args, new String[]{"1", "5", "max"});
        }
        if (args.length == 4 && ("technique".equals(norm(args[0])) || "tech".equals(norm(args[0]))) && ("buy".equals(norm(args[2])))) {
            return func_71530_a(args, new String[]{"1", "max"});
        }
        if (args.length == 3 && ("masterreq".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"check", "haki", "technique", "clear"});
        }
        if (args.length == 3 && ("masteraward".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"haki", "technique", "swordstyle"});
        }
        // masterreq and masteraward both offer track ids after "haki" and technique ids after
        // "technique". Other type aliases get no suggestions.
        if (args.length == 4 && ("masterreq".equals(norm(args[0])) && "haki".equals(norm(args[2])))) {
            return func_71530_a(args, HakiMasteryData.getTrackIds());
        }
        if (args.length == 4 && ("masterreq".equals(norm(args[0])) && "technique".equals(norm(args[2])))) {
            return func_71530_a(args, HakiMasteryData.getTechniqueIds());
        }
        if (args.length == 4 && ("masteraward".equals(norm(args[0])) && "haki".equals(norm(args[2])))) {
            return func_71530_a(args, HakiMasteryData.getTrackIds());
        }
        if (args.length == 4 && ("masteraward".equals(norm(args[0])) && "technique".equals(norm(args[2])))) {
            return func_71530_a(args, HakiMasteryData.getTechniqueIds());
        }
        if (args.length == 2 && ("combatdebug".equals(norm(args[0])) || "expdebug".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"status", "on", "off", "clear"});
        }
        // The level list suits both set <level> and legacy <level>, because handleLegacy falls
        // back to level parsing for its subcommand word.
        if (args.length == 2 && ("set".equals(norm(args[0])) || "legacy".equals(norm(args[0])))) {
            return func_71530_a(args, new String[]{"0", "1", "2", "3", "4", "regular", "armament", "hardening", "ryuo", "conqueror"});
        }
        // Returning null means no suggestions at other positions, including player name slots.
        return null;
    }

    private static EntityPlayer getTarget(ICommandSender sender, String name) throws CommandException {
        // A non-empty name is looked up through func_82359_c, with the sender passed along.
        if (name != null && name.length() > 0) {
            return func_82359_c(sender, name);
        }
        // Without a name, only a player sender can act as its own target.
        if (sender instanceof EntityPlayer) {
            return (EntityPlayer) sender;
        }
        // A console or other non-player sender must always name a player, otherwise this exception
        // ends the command.
        throw new PlayerNotFoundException();
    }

    private void requireOp(ICommandSender sender) throws CommandException {
        // A null sender, or one that fails func_70003_b at level 2 for this command string, is
        // rejected.
        if (sender != null && sender.func_70003_b(2, func_71517_b())) {
            return;
        }
        // Throwing aborts the whole command, so nothing after a requireOp call runs for a sender
        // without permission.
        throw new CommandException("commands.generic.permission", new Object[0]);
    }

    private static int parseLegacyLevel(String s) {
        int level = parseLegacyLevelOrInvalid(s);
        // Any unrecognized input becomes level 0, so callers of this method never see -1.
        return level < 0 ? 0 : level;
    }

    private static int parseLegacyLevelOrInvalid(String s) {
        String key = norm(s);
        // Keys are normalized first, so "Advanced-Armament" becomes "advanced_armament" and maps
        // to 3.
        if ("regular".equals(key) || "off".equals(key) || "none".equals(key) || "base".equals(key)) return 0;
        if ("armament".equals(key) || "busoshoku".equals(key)) return 1;
        if ("hardening".equals(key) || "black".equals(key) || "blackening".equals(key)) return 2;
        if ("ryuo".equals(key) || "ryou".equals(key) || "advanced_armament".equals(key)) return 3;
        if ("conqueror".equals(key) || "haoshoku".equals(key) || "supreme".equals(key) || "advanced_conqueror".equals(key)) return 4;
        try {
            // Numeric input is clamped by WeaponHakiHelper.clampLevel. Text that does not parse
            // returns -1, which means "not a level" to the fallback branches.
            int parsed = Integer.parseInt(key);
            return WeaponHakiHelper.clampLevel(parsed);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static int parseInt(String raw, int fallback, int min, int max) {
        try {
            // Input is trimmed and lowercased before parsing. Example: parseInt("250", 1, 1, 100)
            // returns 100, and "abc" returns the fallback. The fallback itself is not clamped.
            int value = Integer.parseInt(norm(raw));
            if (value < min) value = min;
            if (value > max) value = max;
            return value;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static long parseLong(String raw, long fallback) {
        try {
            // Only trimming is done here, with no lowercasing. A null raw value is parsed as an
            // empty string and so returns the fallback.
            long value = Long.parseLong(raw == null ? "" : raw.trim());
            long cap = 1000000000L;
            // Values are clamped to ±1,000,000,000, so "5000000000" gives 1000000000. A number
            // outside the long range fails to parse and returns the fallback, not the cap.
            if (value > cap) value = cap;
            if (value < -cap) value = -cap;
            return value;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static String prettyTrack(String track) {
        if ("armament".equals(track)) return "Armament";
        if ("ryuo".equals(track)) return "Ryuo";
        if ("conqueror".equals(track)) return "Conqueror's";
        // Unknown ids are returned unchanged, and null becomes an empty string so message
        // concatenation never shows "null".
        return track == null ? "" : track;
    }

    private static String norm(String s) {
        // Trimming happens before replacing, so only inner spaces turn into underscores. Example:
        // " Pound Phoenix " becomes "pound_phoenix".
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    private static long getPoundPhoenixOvermasteryTierCost() {
        // Average of the purchase costs for the first three ranks, at least 1.
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        // Worked example: 100 + 250 + 400 = 750, and 750 / 3 = 250. Integer division truncates, so
        // costs 1, 1 and 0 give 0, and the floor raises the result to 1.
        long average = Math.max(1L, (novice + adept + mastered) / 3L);
        return Math.max(1L, average);
    }

    private static void syncHakiProgress(EntityPlayer target) {
        // Only server-side EntityPlayerMP targets get a packet; any other EntityPlayer is skipped.
        if (!(target instanceof EntityPlayerMP)) return;
        try {
            // With no network channel the sync is skipped. Any Throwable is swallowed so a failed
            // send never aborts a command whose data has already been written.
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketHakiProgressSync(HakiMasteryData.exportForClient(target)), (EntityPlayerMP) target);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void msg(ICommandSender sender, String text) {
        // A null sender silently receives nothing, which lets every send helper call this without
        // checks.
        if (sender != null) sender.func_145747_a(new ChatComponentText(text));
    }
}
