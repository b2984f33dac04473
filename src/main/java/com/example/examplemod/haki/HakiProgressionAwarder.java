/*
 * Awards EXP for Haki tracks, sword style, Armament awakening and techniques, and informs the
 * player's client. Each positive award runs the same pipeline: it checks that the system is
 * enabled, applies SwordMasteryExpBoost and then HakiSocketExpBoost, and records the state before
 * the award. It then adds the EXP through HakiMasteryData, reads the state afterwards, sends a
 * progress sync and a toast, and posts chat messages only for transitions between the two
 * snapshots. In every award method except awakening, non-positive amounts skip this pipeline and
 * go straight to the data layer. The overflow-safe helpers make scaled EXP saturate at
 * Long.MAX_VALUE instead of wrapping.
 */
package com.example.examplemod.haki;

import com.example.examplemod.ModConfig;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiProgressSync;
import com.example.examplemod.network.PacketHakiProgressToast;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/** Server-side authoritative Haki EXP/mastery awarder plus client toast/progress packet trigger. */
public final class HakiProgressionAwarder {

    private HakiProgressionAwarder() {
    }

    public static long awardTrackExp(EntityPlayer player, String track, long amount, String reason) {
        String id = HakiMasteryData.normalizeTrack(track);
        // No player, or an id that normalizes to empty, awards nothing and returns 0.
        if (player == null || id.length() <= 0) return 0L;
        // Zero or negative amounts bypass the enabled check, the boosts, cross-training and
        // packets, and are handed to addMasteryExp unchanged.
        if (amount <= 0L) return HakiMasteryData.addMasteryExp(player, id, amount, reason);
        // No EXP is awarded while the Haki system is disabled for the player.
        if (!HakiMasteryData.isSystemEnabled(player)) return HakiMasteryData.getMasteryExp(player, id);

        // Only the bank of the requested track is returned; cross-trained tracks are updated, but
        // their totals are discarded.
        long primary = awardSingleTrackExp(player, id, amount, reason);
        // Higher tracks cross-train the unlocked lower tracks at double EXP.
        if ("ryuo".equals(id)) {
            if (HakiMasteryData.isTrackUnlocked(player, "armament")) {
                // Each cross-trained award runs the full single-track pipeline, so the lower track
                // gets its own boosts, packets and chat messages. For example, 50 conqueror EXP
                // also sends 100 to each unlocked lower track before boosts.
                awardSingleTrackExp(player, "armament", safeMultiply(amount, 2L),
                        appendReason(reason, "ryuo_cross_training"));
            }
        } else if ("conqueror".equals(id)) {
            if (HakiMasteryData.isTrackUnlocked(player, "ryuo")) {
                awardSingleTrackExp(player, "ryuo", safeMultiply(amount, 2L),
                        appendReason(reason, "conqueror_cross_training"));
            }
            if (HakiMasteryData.isTrackUnlocked(player, "armament")) {
                awardSingleTrackExp(player, "armament", safeMultiply(amount, 2L),
                        appendReason(reason, "conqueror_cross_training"));
            }
        }
        return primary;
    }

    private static long awardSingleTrackExp(EntityPlayer player, String id, long amount, String reason) {
        // The enchantment boost runs first, and the socket boost scales its result, with the
        // socket context tagged per track as "track_" + id.
        long enchanted = SwordMasteryExpBoost.applyHaki(player, amount, reason);
        long gained = HakiSocketExpBoost.apply(player, enchanted, "track_" + id);
        // Stage, purchase readiness and the next track's claim state are captured before the EXP
        // is added, so each can be compared with its value afterwards. For conqueror, the next
        // track is an empty id.
        int beforeStage = HakiMasteryData.getMasteryLevel(player, id);
        boolean beforeReady = HakiMasteryData.canPurchaseMasteryLevel(player, id);
        boolean beforeUnlockClaim = HakiMasteryData.canClaimNaturalTrackUnlock(player, nextTrack(id));
        long bank = HakiMasteryData.addMasteryExp(player, id, gained, reason);
        int afterStage = HakiMasteryData.getMasteryLevel(player, id);
        long purchaseCost = HakiMasteryData.getMasteryExpRequired(player, id);
        long autoProgress = HakiMasteryData.getMasteryAutoProgress(player, id);
        long autoRequired = HakiMasteryData.getMasteryAutoRequired(player, id);
        boolean purchaseReady = HakiMasteryData.canPurchaseMasteryLevel(player, id);
        // A level-up is detected only as a stage increase. The purchasable-upgrade message appears
        // only when the upgrade became available with this award, so repeated awards do not repeat
        // it.
        boolean autoLevelUp = afterStage > beforeStage;
        boolean afterUnlockClaim = HakiMasteryData.canClaimNaturalTrackUnlock(player, nextTrack(id));
        send(player, "track", id, gained, afterStage, bank, purchaseCost, autoProgress, autoRequired, autoLevelUp, purchaseReady);
        if (autoLevelUp) {
            player.func_145747_a(new ChatComponentText("§7[Haki] §f" + HakiSkillGate.prettyTrack(id) + " §aautomatically advanced to Lv." + afterStage + "§f."));
        } else if (!beforeReady && purchaseReady) {
            player.func_145747_a(new ChatComponentText("§7[Haki] §f" + HakiSkillGate.prettyTrack(id) + " §ehas a purchasable upgrade in /hexhaki gui§f."));
        }
        // The awakening notice fires on the award that makes the next track claimable, not on
        // later awards while it stays claimable.
        if (!beforeUnlockClaim && afterUnlockClaim) {
            player.func_145747_a(new ChatComponentText("§7[Haki] §dA new Haki type is ready. §fOpen §d/hexhaki gui §fto claim the awakening."));
        }
        return bank;
    }

    private static String nextTrack(String id) {
        // armament leads to ryuo and ryuo leads to conqueror; any other id, including conqueror,
        // yields an empty string.
        if ("armament".equals(id)) return "ryuo";
        if ("ryuo".equals(id)) return "conqueror";
        return "";
    }

    private static String appendReason(String reason, String suffix) {
        // A null or empty reason becomes "combat", so a cross-training reason can read
        // "combat:ryuo_cross_training".
        String base = reason == null || reason.length() <= 0 ? "combat" : reason;
        return base + ":" + suffix;
    }

    public static long awardSwordStyleExp(EntityPlayer player, long amount, String reason) {
        if (player == null) return 0L;
        if (amount <= 0L) return HakiMasteryData.addSwordStyleExp(player, amount, reason);
        if (!HakiMasteryData.isSystemEnabled(player)) return HakiMasteryData.getSwordStyleExp(player);
        // Sword Style EXP is scaled by the configured base-gain percentage.
        long baseGained = scalePercent(amount, ModConfig.hakiSwordExpBaseGainPercent);
        long enchanted = SwordMasteryExpBoost.applySword(player, baseGained, reason);
        long gained = HakiSocketExpBoost.apply(player, enchanted, "sword_style");
        // The banked share is scaled again by a separate config percent. addSwordStyleExpSplit
        // receives both the full boosted amount and this banked share.
        long bankedGained = scalePercent(gained, ModConfig.hakiSwordExpBankGainPercent);
        int beforeLevel = HakiMasteryData.getSwordStyleLevel(player);
        long bank = HakiMasteryData.addSwordStyleExpSplit(player, gained, bankedGained, reason);
        int afterLevel = HakiMasteryData.getSwordStyleLevel(player);
        long autoProgress = HakiMasteryData.getSwordStyleAutoProgress(player);
        long autoRequired = HakiMasteryData.getSwordStyleAutoRequired(player);
        boolean autoLevelUp = afterLevel > beforeLevel;
        // Sword style has no purchase cost or purchase-ready state, so those packet fields are 0
        // and false.
        send(player, "sword_style", "sword_style", gained, afterLevel, bank, 0L, autoProgress, autoRequired, autoLevelUp, false);
        if (autoLevelUp) {
            player.func_145747_a(new ChatComponentText("§7[Sword Style] §aAdvanced to Lv." + afterLevel + "§f. Check §f/hexhaki gui §7for newly available techniques."));
        }
        return bank;
    }

    public static long awardArmamentAwakeningExp(EntityPlayer player, long amount, String reason) {
        if (player == null || amount <= 0L) return 0L;
        if (!HakiMasteryData.isSystemEnabled(player)) return HakiMasteryData.getMasteryExp(player, "armament");
        // Once Armament is unlocked, awakening EXP is routed through awardTrackExp as ordinary
        // Armament track EXP.
        if (HakiMasteryData.isTrackUnlocked(player, "armament")) {
            return awardTrackExp(player, "armament", amount, reason);
        }
        long enchanted = SwordMasteryExpBoost.applyHaki(player, amount, reason);
        long gained = HakiSocketExpBoost.apply(player, enchanted, "armament_awakening");
        boolean beforeUnlocked = false;
        long bank = HakiMasteryData.addArmamentAwakeningExp(player, gained, reason);
        boolean afterUnlocked = HakiMasteryData.isTrackUnlocked(player, "armament");
        int stage = HakiMasteryData.getMasteryLevel(player, "armament");
        // When this award unlocks Armament, progress is reported as the full requirement, so
        // progress equals required in the packet.
        long progress = afterUnlocked ? HakiMasteryData.getArmamentAwakeningRequired() : HakiMasteryData.getArmamentAwakeningProgress(player);
        send(player, "awakening", "armament", gained, stage, bank, 0L, progress, HakiMasteryData.getArmamentAwakeningRequired(), !beforeUnlocked && afterUnlocked, false);
        // Reaching this line means Armament was locked before the award, so afterUnlocked marks
        // this award as the one that unlocked it.
        if (afterUnlocked) player.func_145747_a(new ChatComponentText("§7[Haki] §dArmament Haki awakened! §fCompatible weapons can now be coated."));
        return bank;
    }

    public static long awardTechniqueExp(EntityPlayer player, String technique, long amount, String reason) {
        String id = HakiMasteryData.normalizeTechnique(technique);
        // No player, or a technique id that is not known after normalization, awards nothing and
        // returns 0.
        if (player == null || !HakiMasteryData.isKnownTechnique(id)) return 0L;
        if (amount <= 0L) return HakiMasteryData.addTechniqueExp(player, id, amount, reason);
        if (!HakiMasteryData.isSystemEnabled(player)) return HakiMasteryData.getTechniqueExp(player, id);
        // Technique ranks use the swordsmanship multiplier.
        long enchanted = SwordMasteryExpBoost.applySword(player, amount, reason);
        long gained = HakiSocketExpBoost.apply(player, enchanted, "technique_" + id);
        // Pound Phoenix is tracked in stages instead of ranks, so its level-up check and messages
        // use the stage value and stage names.
        boolean poundPhoenix = HakiMasteryData.isPoundPhoenixTechnique(id);
        int beforeStage = poundPhoenix ? HakiMasteryData.getPoundPhoenixStage(player) : HakiMasteryData.getTechniqueRank(player, id);
        boolean beforeReady = HakiMasteryData.canPurchaseTechniqueRank(player, id);
        long bank = HakiMasteryData.addTechniqueExp(player, id, gained, reason);
        int afterStage = poundPhoenix ? HakiMasteryData.getPoundPhoenixStage(player) : HakiMasteryData.getTechniqueRank(player, id);
        long purchaseCost = HakiMasteryData.getTechniqueExpRequired(player, id);
        long autoProgress = HakiMasteryData.getTechniqueAutoProgress(player, id);
        long autoRequired = HakiMasteryData.getTechniqueAutoRequired(player, id);
        boolean purchaseReady = HakiMasteryData.canPurchaseTechniqueRank(player, id);
        boolean autoLevelUp = afterStage > beforeStage;
        send(player, "technique", id, gained, afterStage, bank, purchaseCost, autoProgress, autoRequired, autoLevelUp, purchaseReady);
        if (autoLevelUp) {
            player.func_145747_a(new ChatComponentText(poundPhoenix
                    ? "§7[Sword Mastery] §fPound Phoenix §aadvanced to §b" + HakiMasteryData.getPoundPhoenixStageName(afterStage) + "§f."
                    : "§7[Sword Mastery] §f" + HakiSkillGate.prettyTechnique(id) + " §aautomatically advanced to " + HakiMasteryData.getTechniqueRankName(afterStage) + "§f."));
        } else if (!beforeReady && purchaseReady) {
            player.func_145747_a(new ChatComponentText("§7[Sword Mastery] §f" + HakiSkillGate.prettyTechnique(id) + (poundPhoenix ? " §ehas a purchasable Pound Phoenix stage in /hexhaki gui§f." : " §ehas a purchasable rank in /hexhaki gui§f.")));
        }
        return bank;
    }

    private static long scalePercent(long amount, int percent) {
        // Splitting the amount into hundreds and a remainder avoids multiplying the whole amount
        // by percent at once. For example, 250 at 40% gives 2*40 + (50*40)/100 = 80 + 20 = 100.
        // The remainder part rounds down, and a non-positive amount or percent gives 0.
        if (amount <= 0L || percent <= 0) return 0L;
        long whole = amount / 100L;
        long remainder = amount % 100L;
        return safeAdd(safeMultiply(whole, percent), safeMultiply(remainder, percent) / 100L);
    }

    private static long safeMultiply(long a, long b) {
        // Non-positive factors give 0, and products that would exceed Long.MAX_VALUE saturate
        // there; for example, Long.MAX_VALUE * 2 stays Long.MAX_VALUE.
        if (a <= 0L || b <= 0L) return 0L;
        if (a > Long.MAX_VALUE / b) return Long.MAX_VALUE;
        return a * b;
    }

    private static long safeAdd(long a, long b) {
        // Negative inputs count as 0, and the sum saturates at Long.MAX_VALUE.
        if (a <= 0L) return Math.max(0L, b);
        if (b <= 0L) return a;
        if (a > Long.MAX_VALUE - b) return Long.MAX_VALUE;
        return a + b;
    }

    private static void send(EntityPlayer player, String category, String id, long amount, int stage, long bank, long purchaseCost, long autoProgress, long autoRequired, boolean autoLevelUp, boolean purchaseReady) {
        // Only EntityPlayerMP instances receive packets; any other player object returns without
        // sending.
        if (!(player instanceof EntityPlayerMP)) return;
        // Any failure while sending is swallowed, and sending happens only after the EXP was
        // added, so a network error leaves the award in place.
        try {
            // The channel is initialised on first use if it is still null.
            if (HexFracNet.CHANNEL == null) HexFracNet.init();
            // The toast carries an int, so larger amounts show as Integer.MAX_VALUE and negative
            // amounts as 0.
            int shownAmount = amount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, amount);
            // Full progress sync first, then the toast.
            HexFracNet.CHANNEL.sendTo(new PacketHakiProgressSync(HakiMasteryData.exportForClient(player)), (EntityPlayerMP) player);
            HexFracNet.CHANNEL.sendTo(new PacketHakiProgressToast(category, id, shownAmount, stage, bank, purchaseCost, autoProgress, autoRequired, autoLevelUp, purchaseReady), (EntityPlayerMP) player);
        } catch (Throwable ignored) {
        }
    }
}
