/*
 * Static facade that lets external scripts read and change Haki progression. Each call first turns
 * the script-supplied object into a Minecraft entity through HexScriptEntity.entity, and then
 * hands the work to the mastery data, awarder, skill gate, combat, poise or target-strength
 * classes. Nearly every player-taking method goes through the private player helper and returns a
 * neutral default (0, 0L, false, an empty compound, or a 1.0 multiplier) when the object is not a
 * player, so a bad handle yields a plain value rather than a null. Calls that reset or disable
 * progression also clear HakiCombatProgression runtime state. Combat awards clamp the haki mode to
 * 0..3, and canAwardCombatHit is meant to be checked before awardCombatHit.
 */
package com.example.examplemod.api;

import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiProgressionAwarder;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.server.HakiCombatProgression;
import com.example.examplemod.server.HakiPoiseSystem;
import com.example.examplemod.server.HakiTargetStrength;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Stable Haki Progression helpers for external scripts.
 * Keep script integrations on this API; it isolates scripts from internal progression mechanics.
 */
public final class HexHakiAPI {
    /**
     * Private constructor so the class is used only through its static methods.
     */
    private HexHakiAPI() {}

    // Legacy Weapon Haki compatibility wrappers.
    public static int getLevel(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:com.example.examplemod.haki.WeaponHakiHelper.getPlayerHakiLevel(p); }
    /**
     * Returns whatever WeaponHakiHelper.setPlayerHakiLevel reports, or 0 for a non-player; any
     * range check on level happens in that helper, not here.
     */
    public static int setLevel(Object playerObj, int level) { EntityPlayer p=player(playerObj); return p==null?0:com.example.examplemod.haki.WeaponHakiHelper.setPlayerHakiLevel(p, level); }
    /**
     * Same pattern as setLevel but relative; a non-player yields 0 without calling the helper.
     */
    public static int addLevel(Object playerObj, int amount) { EntityPlayer p=player(playerObj); return p==null?0:com.example.examplemod.haki.WeaponHakiHelper.addPlayerHakiLevel(p, amount); }
    /**
     * Name lookups take a bare level and need no player, so scripts can label levels they have not
     * read from anyone.
     */
    public static String getLevelName(int level) { return com.example.examplemod.haki.WeaponHakiHelper.getLevelName(level); }
    public static String getStyledLevelName(int level) { return com.example.examplemod.haki.WeaponHakiHelper.getStyledLevelName(level); }
    /**
     * The non-player default is 3, not 0 like the other getters; 3 is also the upper bound of the
     * haki-mode clamp used by the combat award methods below.
     */
    public static int getMaxMode(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?3:com.example.examplemod.haki.WeaponHakiHelper.getMaxModeForPlayer(p); }
    /**
     * Kept as a separate entry point but returns exactly the getLevel value.
     */
    public static int getEffectiveLegacyLevel(Object playerObj) { return getLevel(playerObj); }

    /**
     * False both for a non-player and when ensureMigrated reports false, so callers cannot tell
     * those two cases apart from the result.
     */
    public static boolean migrate(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.ensureMigrated(p); }
    /**
     * Forced variant of migrate; same false-on-non-player behaviour.
     */
    public static boolean forceMigrate(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.forceMigrate(p); }
    /**
     * A non-player reports version 0.
     */
    public static int getDataVersion(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getDataVersion(p); }
    /**
     * Stored mastery is reset first and combat runtime cleared after, so no in-combat state
     * outlives the wiped progress; returns true whenever a player was resolved, whatever reset did
     * internally.
     */
    public static boolean reset(Object playerObj) { EntityPlayer p=player(playerObj); if(p==null)return false; HakiMasteryData.reset(p); HakiCombatProgression.clearRuntime(p); return true; }

    /**
     * Setup and enable queries are false for a non-player.
     */
    public static boolean isSetupComplete(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.isSetupComplete(p); }
    /**
     * Returns the beginSetup result directly, or false for a non-player.
     */
    public static boolean beginSetup(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.beginSetup(p); }
    public static boolean isSystemEnabled(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.isSystemEnabled(p); }
    /**
     * Runtime is cleared whenever the request is to disable, based on the argument and not on the
     * setter's return value; the returned value is the setter's own result.
     */
    public static boolean setSystemEnabled(Object playerObj, boolean enabled) { EntityPlayer p=player(playerObj); if(p==null)return false; boolean out=HakiMasteryData.setSystemEnabled(p,enabled); if(!enabled)HakiCombatProgression.clearRuntime(p); return out; }
    /**
     * The toggle result is treated as the new enabled state, so runtime is cleared when the toggle
     * ends with the system off.
     */
    public static boolean toggleSystemEnabled(Object playerObj) { EntityPlayer p=player(playerObj); if(p==null)return false; boolean out=HakiMasteryData.toggleSystemEnabled(p); if(!out)HakiCombatProgression.clearRuntime(p); return out; }
    /**
     * A non-player gets a fresh empty compound, so callers can read keys without a null check.
     */
    public static NBTTagCompound exportProgressData(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?new NBTTagCompound():HakiMasteryData.exportForClient(p); }
    /**
     * Sends the player's exported progress to their client to open the progression screen; returns
     * whether the send was attempted without error.
     */
    public static boolean openGui(Object playerObj) {
        EntityPlayer p=player(playerObj);
        // Only a server-side EntityPlayerMP can be the target of sendTo, so client players and
        // non-players return false here.
        if(!(p instanceof net.minecraft.entity.player.EntityPlayerMP))return false;
        // The channel is initialized lazily if it is still null; any Throwable from init, export
        // or sending is swallowed and reported as false.
        try { if(com.example.examplemod.network.HexFracNet.CHANNEL==null)com.example.examplemod.network.HexFracNet.init(); com.example.examplemod.network.HexFracNet.CHANNEL.sendTo(new com.example.examplemod.network.PacketHakiProgressOpen(HakiMasteryData.exportForClient(p)),(net.minecraft.entity.player.EntityPlayerMP)p); return true; } catch(Throwable ignored) { return false; }
    }

    // Awakened ability gates. Prefer these facade methods from scripts.
    public static boolean canUseTechnique(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiSkillGate.canUse(p,technique); }
    /**
     * Requirement queries take only a technique id and need no player.
     */
    public static String getTechniqueRequirement(String technique) { return HakiSkillGate.getRequirementText(technique); }
    /**
     * Returns the mastery level the gate requires for this technique.
     */
    public static int getTechniqueRequiredMastery(String technique) { return HakiSkillGate.getRequiredMastery(technique); }
    /**
     * Returns the track id the gate requires for this technique.
     */
    public static String getTechniqueRequiredTrack(String technique) { return HakiSkillGate.getRequiredTrack(technique); }
    /**
     * Bulk unlock returns the count reported by setAllTechniquesUnlocked, or 0 for a non-player.
     */
    public static int unlockAllTechniques(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setAllTechniquesUnlocked(p,true); }
    /**
     * Same bulk call with false, locking every technique the data class covers.
     */
    public static int lockAllTechniques(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setAllTechniquesUnlocked(p,false); }
    /**
     * Track equivalents of the technique bulk calls, with the same 0-for-non-player result.
     */
    public static int unlockAllTracks(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setAllTracksUnlocked(p,true); }
    /**
     * Track lock counterpart; returns the setter's count.
     */
    public static int lockAllTracks(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setAllTracksUnlocked(p,false); }

    /**
     * Checks whether a script-authored Haki hit at {@code hakiMode} (clamped to 0..3) may award progress;
     * when true, call awardCombatHit after the hit.
     */
    public static boolean canAwardCombatHit(Object playerObj, Object targetObj, String technique, int hakiMode) {
        // Both handles are resolved separately; the target may be any living entity, not only a
        // player.
        EntityPlayer p=player(playerObj); Entity target=HexScriptEntity.entity(targetObj);
        // Mode is clamped before the check, so 5 becomes 3 and -2 becomes 0.
        if(p==null||!(target instanceof EntityLivingBase))return false; int safe=Math.max(0,Math.min(3,hakiMode));
        // The technique string is passed as given here, while awardCombatHit passes a normalized,
        // prefixed type.
        return HakiCombatProgression.canAwardSkillDamage(p,(EntityLivingBase)target,technique,safe);
    }

    /** Clears the player's combat progression runtime state. */
    public static boolean clearCombatRuntime(Object playerObj) { EntityPlayer p=player(playerObj); if(p==null)return false; HakiCombatProgression.clearRuntime(p); return true; }

    /**
     * Awards a skill-track training hit for a script-authored technique. The technique id is normalized
     * and {@code hakiMode} is clamped to 0..3.
     *
     * @return EXP awarded; zero when the player or target is invalid.
     */
    public static int awardCombatHit(Object playerObj, Object targetObj, String technique, int hakiMode) {
        // Returns 0 rather than false when the player or target is unusable.
        EntityPlayer p=player(playerObj); Entity target=HexScriptEntity.entity(targetObj);
        if(p==null||!(target instanceof EntityLivingBase))return 0;
        // Normalizing first means different spellings that normalize to the same id share one type
        // string.
        String id=HakiMasteryData.normalizeTechnique(technique);
        // The prefix marks the hit as script-authored in the combat system; a normalized id "foo"
        // becomes type "hexscript_foo".
        String type="hexscript_"+id;
        // Mode clamped inline to 0..3 before the award.
        return HakiCombatProgression.awardSkillDamage(p,(EntityLivingBase)target,type,Math.max(0,Math.min(3,hakiMode)));
    }

    /** Awards uncoated weapon training for a hit on the target. */
    public static int awardUncoatedWeaponTraining(Object playerObj, Object targetObj) {
        // Uncoated training needs no mode; it is awarded only for a living target.
        EntityPlayer p=player(playerObj); Entity target=HexScriptEntity.entity(targetObj);
        // Returns 0 for an invalid player or target, otherwise the combat system's award.
        return p!=null&&target instanceof EntityLivingBase?HakiCombatProgression.awardUncoatedWeaponTraining(p,(EntityLivingBase)target):0;
    }

    /** Awards melee experience for a coated hit; {@code hakiMode} is clamped to 0..3. */
    public static int awardCoatedMeleeHit(Object playerObj, Object targetObj, int hakiMode) {
        // Same validation as the other award methods.
        EntityPlayer p=player(playerObj); Entity target=HexScriptEntity.entity(targetObj);
        // Mode clamped inline to 0..3, so a mode of 4 is awarded as mode 3.
        return p!=null&&target instanceof EntityLivingBase?HakiCombatProgression.awardCoatedMeleeHit(p,(EntityLivingBase)target,Math.max(0,Math.min(3,hakiMode))):0;
    }

    /** Enables or disables combat diagnostics for one player and returns the resulting state. */
    public static boolean setCombatDebug(Object playerObj, boolean enabled) {
        // Reading isDebug after setDebug makes the result the state actually stored, not merely
        // the value requested.
        EntityPlayer p=player(playerObj); if(p==null)return false; HakiCombatProgression.setDebug(p,enabled); return HakiCombatProgression.isDebug(p);
    }

    /** Returns whether the player's combat diagnostics are enabled. */
    public static boolean isCombatDebug(Object playerObj) { return HakiCombatProgression.isDebug(player(playerObj)); }

    /**
     * Track id helpers are static lookups on the data class.
     */
    public static String normalizeTrack(String track) { return HakiMasteryData.normalizeTrack(track); }
    /**
     * Returns the track id array from the data class.
     */
    public static String[] getTrackIds() { return HakiMasteryData.getTrackIds(); }
    /**
     * False for a non-player or a locked track.
     */
    public static boolean isTrackUnlocked(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.isTrackUnlocked(p,track); }
    /**
     * Returns the setter's own success flag.
     */
    public static boolean unlockTrack(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.setTrackUnlocked(p,track,true); }
    /**
     * The setter's result is ignored; the state is re-read, so the call returns true whenever the
     * track ends up locked, including when it was already locked.
     */
    public static boolean lockTrack(Object playerObj, String track) { EntityPlayer p=player(playerObj); if(p==null)return false; HakiMasteryData.setTrackUnlocked(p,track,false); return !HakiMasteryData.isTrackUnlocked(p,track); }

    /**
     * Mastery reads resolve the player and default to 0 otherwise.
     */
    public static int getMastery(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getMasteryLevel(p,track); }
    /**
     * Alias of getMastery with the same result.
     */
    public static int getMasteryLevel(Object playerObj, String track) { return getMastery(playerObj,track); }
    /**
     * Returns the level reported by setMasteryLevel.
     */
    public static int setMastery(Object playerObj, String track, int level) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setMasteryLevel(p,track,level); }
    /**
     * Alias of setMastery.
     */
    public static int setMasteryLevel(Object playerObj, String track, int level) { return setMastery(playerObj,track,level); }
    /**
     * Relative change; returns the data class's result.
     */
    public static int addMastery(Object playerObj, String track, int amount) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.addMasteryLevel(p,track,amount); }
    /**
     * Alias of addMastery.
     */
    public static int addMasteryLevel(Object playerObj, String track, int amount) { return addMastery(playerObj,track,amount); }
    /**
     * Armament awakening progress is a long counter, 0L for a non-player.
     */
    public static long getArmamentAwakeningProgress(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getArmamentAwakeningProgress(p); }
    /**
     * Requirement is global, with no player argument.
     */
    public static long getArmamentAwakeningRequired() { return HakiMasteryData.getArmamentAwakeningRequired(); }
    /**
     * Awakening EXP goes through the awarder with the caller's reason rather than writing data
     * directly.
     */
    public static long addArmamentAwakeningExp(Object playerObj, long amount, String reason) { EntityPlayer p=player(playerObj); return p==null?0L:HakiProgressionAwarder.awardArmamentAwakeningExp(p,amount,reason); }

    // Experience-driven progression.
    public static long getExp(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getMasteryExp(p,track); }
    /**
     * Total EXP is the lifetime figure, while getExp is the current, spendable amount.
     */
    public static long getTotalExp(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getMasteryTotalExp(p,track); }
    /**
     * Available EXP is the getExp value.
     */
    public static long getAvailableExp(Object playerObj, String track) { return getExp(playerObj,track); }
    /**
     * Lifetime EXP is the getTotalExp value.
     */
    public static long getLifetimeExp(Object playerObj, String track) { return getTotalExp(playerObj,track); }
    /**
     * Per-player requirement, as opposed to the level-indexed static lookups on the next two
     * lines.
     */
    public static long getExpRequired(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getMasteryExpRequired(p,track); }
    /**
     * Static per-level requirement, no player needed.
     */
    public static long getExpRequiredForLevel(int level) { return HakiMasteryData.getMasteryExpRequiredForLevel(level); }
    /**
     * Lifetime figure for reaching a level, from the data class.
     */
    public static long getLifetimeExpRequiredForLevel(int level) { return HakiMasteryData.getMasteryLifetimeRequiredForLevel(level); }
    /**
     * Auto-progress values describe the natural (non-purchased) advancement counter for a track.
     */
    public static long getAutoProgress(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getMasteryAutoProgress(p,track); }
    /**
     * The requirement paired with getAutoProgress.
     */
    public static long getAutoRequired(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getMasteryAutoRequired(p,track); }
    /**
     * Natural level from the data class, 0 for a non-player.
     */
    public static int getNaturalMasteryLevel(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getNaturalMasteryLevel(p,track); }
    /**
     * setExp writes the data class directly, while addExp goes through HakiProgressionAwarder.
     */
    public static long setExp(Object playerObj, String track, long amount) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.setMasteryExp(p,track,amount); }
    /**
     * Without a reason the award is tagged "script".
     */
    public static long addExp(Object playerObj, String track, long amount) { return addExp(playerObj,track,amount,"script"); }
    /**
     * Returns the awarder's result, or 0L for a non-player.
     */
    public static long addExp(Object playerObj, String track, long amount, String reason) { EntityPlayer p=player(playerObj); return p==null?0L:HakiProgressionAwarder.awardTrackExp(p,track,amount,reason); }
    /**
     * Alias of the four-argument addExp.
     */
    public static long awardExp(Object playerObj, String track, long amount, String reason) { return addExp(playerObj,track,amount,reason); }
    /**
     * Purchase check from the data class; false for a non-player.
     */
    public static boolean canPurchaseLevel(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.canPurchaseMasteryLevel(p,track); }
    /**
     * The cap of 100 passed here matches getMaxMasteryLevel.
     */
    public static int getPurchasableLevels(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getPurchasableMasteryLevels(p,track,100); }
    /**
     * Single purchase; returns the data class's success flag.
     */
    public static boolean purchaseLevel(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.purchaseMasteryLevel(p,track); }
    /**
     * Returns the count from purchaseMasteryLevels for the requested amount.
     */
    public static int purchaseLevels(Object playerObj, String track, int amount) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.purchaseMasteryLevels(p,track,amount); }
    /**
     * Buys as many levels as the data class allows.
     */
    public static int purchaseMaxLevels(Object playerObj, String track) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.purchaseMaxMasteryLevels(p,track); }

    /**
     * Threshold check done in the data class; false for a non-player.
     */
    public static boolean hasMastery(Object playerObj, String track, int minimumLevel) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.hasMastery(p,track,minimumLevel); }
    /**
     * Hardening is a yes/no state derived by the data class.
     */
    public static boolean hasHardening(Object playerObj) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.hasHardening(p); }
    /**
     * Global level, independent of any player.
     */
    public static int getHardeningRequiredLevel() { return HakiMasteryData.getHardeningMasteryLevel(); }
    // Natural-progression diagnostics. External scripts should prefer these facade methods.
    public static int getRyuoUnlockArmamentLevel() { return HakiMasteryData.getRyuoUnlockArmamentLevel(); }
    /**
     * Unlock thresholds are global constants read from the data class.
     */
    public static int getConquerorUnlockArmamentLevel() { return HakiMasteryData.getConquerorUnlockArmamentLevel(); }
    /**
     * Conqueror unlock's Ryuo threshold, also global.
     */
    public static int getConquerorUnlockRyuoLevel() { return HakiMasteryData.getConquerorUnlockRyuoLevel(); }
    /**
     * Passes true to refreshNaturalTrackUnlocks and returns its count, 0 for a non-player.
     */
    public static int refreshNaturalTrackUnlocks(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.refreshNaturalTrackUnlocks(p,true); }
    /**
     * Hard-coded 100, the same cap used by getPurchasableLevels.
     */
    public static int getMaxMasteryLevel() { return 100; }
    /**
     * Sword style has its own level and EXP, apart from the tracks.
     */
    public static int getSwordStyleLevel(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getSwordStyleLevel(p); }
    /**
     * Returns the level reported by setSwordStyleLevel.
     */
    public static int setSwordStyleLevel(Object playerObj, int level) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setSwordStyleLevel(p,level); }
    /**
     * Current sword style EXP.
     */
    public static long getSwordStyleExp(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getSwordStyleExp(p); }
    /**
     * Lifetime sword style EXP.
     */
    public static long getSwordStyleTotalExp(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getSwordStyleTotalExp(p); }
    /**
     * Natural sword style progress counter.
     */
    public static long getSwordStyleAutoProgress(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getSwordStyleAutoProgress(p); }
    /**
     * Requirement paired with getSwordStyleAutoProgress.
     */
    public static long getSwordStyleAutoRequired(Object playerObj) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getSwordStyleAutoRequired(p); }
    /**
     * Direct write, bypassing the awarder.
     */
    public static long setSwordStyleExp(Object playerObj, long amount) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.setSwordStyleExp(p,amount); }
    /**
     * Goes through the awarder with the caller's reason, unlike setSwordStyleExp.
     */
    public static long addSwordStyleExp(Object playerObj, long amount, String reason) { EntityPlayer p=player(playerObj); return p==null?0L:HakiProgressionAwarder.awardSwordStyleExp(p,amount,reason); }
    /**
     * Gate lookups keyed by technique alone.
     */
    public static int getTechniqueRequiredSwordStyleLevel(String technique) { return HakiSkillGate.getRequiredSwordStyleLevel(technique); }
    /**
     * Early-unlock cost from the skill gate, no player needed.
     */
    public static long getTechniqueEarlyUnlockCost(String technique) { return HakiSkillGate.getEarlyUnlockCost(technique); }
    /**
     * Early-unlock purchase check from the data class.
     */
    public static boolean canPurchaseTechniqueUnlock(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.canPurchaseTechniqueUnlock(p,technique); }
    /**
     * Performs the early-unlock purchase; false for a non-player.
     */
    public static boolean purchaseTechniqueUnlock(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.purchaseTechniqueUnlock(p,technique); }


    // Technique-track system.
    public static String normalizeTechnique(String technique) { return HakiMasteryData.normalizeTechnique(technique); }
    /**
     * Returns the data class's technique id array.
     */
    public static String[] getTechniqueIds() { return HakiMasteryData.getTechniqueIds(); }
    /**
     * Static check that needs no player.
     */
    public static boolean isKnownTechnique(String technique) { return HakiMasteryData.isKnownTechnique(technique); }
    /**
     * False for a non-player or a locked technique.
     */
    public static boolean isTechniqueUnlocked(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.isTechniqueUnlocked(p,technique); }
    /**
     * Returns the setter's success flag.
     */
    public static boolean unlockTechnique(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.setTechniqueUnlocked(p,technique,true); }
    /**
     * Like lockTrack, it re-reads the state and returns true whenever the technique ends up
     * locked.
     */
    public static boolean lockTechnique(Object playerObj, String technique) { EntityPlayer p=player(playerObj); if(p==null)return false; HakiMasteryData.setTechniqueUnlocked(p,technique,false); return !HakiMasteryData.isTechniqueUnlocked(p,technique); }
    /**
     * Rank defaults to 0 for a non-player.
     */
    public static int getTechniqueRank(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getTechniqueRank(p,technique); }
    /**
     * A non-player gets the name of rank 0, since getTechniqueRank returns 0 for it.
     */
    public static String getTechniqueRankName(Object playerObj, String technique) { return HakiMasteryData.getTechniqueRankName(getTechniqueRank(playerObj,technique)); }
    /**
     * Rank name lookup from a bare rank number.
     */
    public static String getTechniqueRankName(int rank) { return HakiMasteryData.getTechniqueRankName(rank); }
    /**
     * Returns the rank reported by setTechniqueRank.
     */
    public static int setTechniqueRank(Object playerObj, String technique, int rank) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.setTechniqueRank(p,technique,rank); }
    /**
     * Current technique EXP.
     */
    public static long getTechniqueExp(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getTechniqueExp(p,technique); }
    /**
     * Lifetime technique EXP.
     */
    public static long getTechniqueTotalExp(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getTechniqueTotalExp(p,technique); }
    /**
     * Alias of getTechniqueExp.
     */
    public static long getAvailableTechniqueExp(Object playerObj, String technique) { return getTechniqueExp(playerObj,technique); }
    /**
     * Alias of getTechniqueTotalExp.
     */
    public static long getLifetimeTechniqueExp(Object playerObj, String technique) { return getTechniqueTotalExp(playerObj,technique); }
    /**
     * Per-player requirement for the next rank.
     */
    public static long getTechniqueExpRequired(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getTechniqueExpRequired(p,technique); }
    /**
     * Static lookup by rank.
     */
    public static long getTechniqueLifetimeExpRequiredForRank(int rank) { return HakiMasteryData.getTechniqueLifetimeRequiredForRank(rank); }
    /**
     * Natural technique progress counter.
     */
    public static long getTechniqueAutoProgress(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getTechniqueAutoProgress(p,technique); }
    /**
     * Requirement paired with getTechniqueAutoProgress.
     */
    public static long getTechniqueAutoRequired(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.getTechniqueAutoRequired(p,technique); }
    /**
     * Natural rank, 0 for a non-player.
     */
    public static int getNaturalTechniqueRank(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getNaturalTechniqueRank(p,technique); }
    /**
     * Direct write, bypassing the awarder.
     */
    public static long setTechniqueExp(Object playerObj, String technique, long amount) { EntityPlayer p=player(playerObj); return p==null?0L:HakiMasteryData.setTechniqueExp(p,technique,amount); }
    /**
     * Without a reason the award is tagged "script".
     */
    public static long addTechniqueExp(Object playerObj, String technique, long amount) { return addTechniqueExp(playerObj,technique,amount,"script"); }
    /**
     * Routed through HakiProgressionAwarder like the track EXP awards.
     */
    public static long addTechniqueExp(Object playerObj, String technique, long amount, String reason) { EntityPlayer p=player(playerObj); return p==null?0L:HakiProgressionAwarder.awardTechniqueExp(p,technique,amount,reason); }
    /**
     * Alias of the four-argument addTechniqueExp.
     */
    public static long awardTechniqueExp(Object playerObj, String technique, long amount, String reason) { return addTechniqueExp(playerObj,technique,amount,reason); }
    /**
     * Rank purchase check from the data class.
     */
    public static boolean canPurchaseTechniqueRank(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.canPurchaseTechniqueRank(p,technique); }
    /**
     * Cap of 3 passed here, against 100 for mastery levels.
     */
    public static int getPurchasableTechniqueRanks(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.getPurchasableTechniqueRanks(p,technique,3); }
    /**
     * Single rank purchase.
     */
    public static boolean purchaseTechniqueRank(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p!=null && HakiMasteryData.purchaseTechniqueRank(p,technique); }
    /**
     * Returns the count from purchaseTechniqueRanks.
     */
    public static int purchaseTechniqueRanks(Object playerObj, String technique, int amount) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.purchaseTechniqueRanks(p,technique,amount); }
    /**
     * Buys as many ranks as the data class allows.
     */
    public static int purchaseMaxTechniqueRanks(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?0:HakiMasteryData.purchaseMaxTechniqueRanks(p,technique); }
    /**
     * Requires both unlocked and rank at least minimumRank; an unlocked technique at rank 2 fails
     * a minimum of 3, and a locked one fails whatever its rank.
     */
    public static boolean hasTechniqueRank(Object playerObj, String technique, int minimumRank) { return isTechniqueUnlocked(playerObj,technique) && getTechniqueRank(playerObj,technique)>=minimumRank; }
    /**
     * Multipliers default to 1.0 for a non-player, so scaling is left unchanged.
     */
    public static double getTechniqueRangeMultiplier(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?1.0D:TechniqueMasteryEffects.getRangeMultiplier(p,technique); }
    /**
     * Width multiplier with the same 1.0 default.
     */
    public static double getTechniqueWidthMultiplier(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?1.0D:TechniqueMasteryEffects.getWidthMultiplier(p,technique); }
    /**
     * Resource cost multiplier from TechniqueMasteryEffects.
     */
    public static float getTechniqueResourceCostMultiplier(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?1.0F:TechniqueMasteryEffects.getResourceCostMultiplier(p,technique); }
    /**
     * Poise damage multiplier with the same default.
     */
    public static float getTechniquePoiseDamageMultiplier(Object playerObj, String technique) { EntityPlayer p=player(playerObj); return p==null?1.0F:TechniqueMasteryEffects.getPoiseDamageMultiplier(p,technique); }

    /**
     * Target strength accepts any living entity, not only players; anything else scores 0.0.
     */
    public static double getTargetPower(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); return e instanceof EntityLivingBase ? HakiTargetStrength.powerScore((EntityLivingBase)e) : 0.0D; }
    /**
     * False for non-living entities.
     */
    public static boolean isStrongTarget(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); return e instanceof EntityLivingBase && HakiTargetStrength.isStrong((EntityLivingBase)e); }
    /**
     * Boss check from HakiTargetStrength.
     */
    public static boolean isBossTarget(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); return e instanceof EntityLivingBase && HakiTargetStrength.isBoss((EntityLivingBase)e); }

    /**
     * Poise reads return 0.0 for non-living entities.
     */
    public static float getCurrentPoise(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); return e instanceof EntityLivingBase ? HakiPoiseSystem.getCurrentPoise((EntityLivingBase)e) : 0.0F; }
    /**
     * Maximum poise with the same 0.0 default.
     */
    public static float getMaximumPoise(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); return e instanceof EntityLivingBase ? HakiPoiseSystem.getMaximumPoise((EntityLivingBase)e) : 0.0F; }
    /**
     * Returns true once a reset has been issued for a living entity.
     */
    public static boolean resetPoise(Object entityObj) { Entity e=HexScriptEntity.entity(entityObj); if(!(e instanceof EntityLivingBase))return false; HakiPoiseSystem.reset((EntityLivingBase)e); return true; }

    /**
     * Shared resolver: converts the script object through HexScriptEntity.entity and returns null
     * unless the result is an EntityPlayer, which drives every non-player default above.
     */
    private static EntityPlayer player(Object playerObj) { Entity e=HexScriptEntity.entity(playerObj); return e instanceof EntityPlayer ? (EntityPlayer)e : null; }
}
