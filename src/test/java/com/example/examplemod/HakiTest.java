package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexNpcSkillAPI;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiSlash;
import com.example.examplemod.network.PacketWeaponHakiToggle;
import com.example.examplemod.server.HexDBCStatsHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** Haki progression, purchases, techniques and the skill helpers, driven by /hexhaki, hits, packets and ticks. */
public class HakiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by boot(), so every test must call boot() or setUpArmament() before any helper that uses
     * it.
     */
    private Launcher l;

    @Test
    public void coatedHitRaisesArmamentExpAndLevelShownInStatus() throws Exception {
        setUpArmament();
        // 48 exp leaves armament just under the 50 needed for Lv.1 (see
        // expCurveSetsTheLevelFromLifetimeExp), so the single coated hit below must add at least 2
        // to cross it.
        say("/hexhaki track armament addexp 48");
        EntityLivingBase zombie = summon(0.5, 2.5);
        hold(new ItemStack(Items.field_151048_u));
        // The coating must be on before the hit; the toggle packet's reply is captured the same
        // way as a command's.
        assertTrue(toggleCoating().contains("Armament coating active."));
        assertTrue(say("attack " + zombie.func_145782_y()).contains("Armament automatically advanced to Lv.1."));
        assertTrue(say("/hexhaki status").contains("[Haki] Armament | Unlocked | Lv.1 | auto "));
        assertTrue(HakiMasteryData.getMasteryTotalExp(l.player, "armament") > 50L);
    }

    @Test
    public void purchaseSpendsTheBankAndIsRefusedWithoutEnough() throws Exception {
        setUpArmament();
        // With an empty bank the first purchase is refused.
        assertTrue(say("/hexhaki track armament buy 1").contains("No level purchased. Check unlock state and available EXP."));
        // Worked numbers: a bank of 60 pays the Lv.1 cost of 50, leaving 10, which is below the
        // next cost of 55, so the third buy is refused.
        say("/hexhaki track armament setexp 60");
        String chat = say("/hexhaki track armament buy 1");
        assertTrue(chat.contains("Purchased 1 Armament level(s)."));
        assertTrue(chat.contains("Armament | Unlocked | Lv.1 | auto 0/55 | bank 10 | buy cost 55"));
        assertTrue(say("/hexhaki track armament buy 1").contains("No level purchased."));
    }

    @Test
    public void techniqueRankIsBoughtWithItsBank() throws Exception {
        setUpArmament();
        // 350 in the technique bank pays the first rank's 300, leaving the bank of 50 shown; the
        // next rank costs 900.
        say("/hexhaki technique sword_slash setexp 350");
        String chat = say("/hexhaki technique sword_slash buy 1");
        assertTrue(chat.contains("Purchased 1 rank upgrade(s) for sword_slash."));
        assertTrue(chat.contains("sword_slash | Unlocked | Adept | auto 0/900 | bank 50 | buy cost 900"));
    }

    @Test
    public void resetClearsSetupTracksAndTechniques() throws Exception {
        setUpArmament();
        say("/hexhaki track armament setlevel 30");
        assertTrue(say("/hexhaki reset").contains("Reset all Haki and technique mastery data for Player."));
        // Reset must also return the setup to not started, not only clear the track levels.
        assertTrue(say("/hexhaki status").contains("setup NOT STARTED | system OFF"));
        assertFalse(HakiMasteryData.isTrackUnlocked(l.player, "armament"));
        assertEquals(0, HakiMasteryData.getMasteryLevel(l.player, "armament"));
        assertFalse(HakiMasteryData.isTechniqueUnlocked(l.player, "sword_slash"));
    }

    @Test
    public void skillGateRefusesAnUnlearntDragonFist() throws Exception {
        boot();
        assertTrue(say("/dragonfist").contains("Dragon Fist is not learnt."));
        // A refused skill must not leave a dragon entity in the world.
        for (Object e : l.world.field_72996_f) assertFalse(e instanceof EntityHexDragon);
    }

    @Test
    public void coatedHitOnADbcPlayerLowersItsBodyThroughTheBridge() throws Exception {
        setUpArmament();
        EntityPlayerMP target = new EntityPlayerMP(l.server, l.world, "Target");
        target.func_70012_b(0.5D, 64.0D, 2.5D, 0.0F, 0.0F);
        l.world.func_72838_d(target);
        // Read before the hit; the body > 0 part of the assertion makes sure the bridge reported a
        // real value to compare against.
        int body = HexDBCStatsHelper.getBodyCurrent(target);
        hold(new ItemStack(Items.field_151048_u));
        toggleCoating();
        say("attack " + target.func_145782_y());
        assertTrue(body > 0 && HexDBCStatsHelper.getBodyCurrent(target) < body);
    }

    @Test
    public void lorePagesShowForAHeldCoatedWeaponOnly() throws Exception {
        setUpArmament();
        hold(new ItemStack(Items.field_151048_u));
        // The same sword gives no pages while uncoated, so the pages follow the coating rather
        // than the item.
        assertTrue(say("/lorepages").contains("The held item has no lore pages."));
        toggleCoating();
        String chat = say("/lorepages");
        assertTrue(chat.contains("page 1/2"));
        assertTrue(chat.contains("WEAPON HAKI"));
    }

    @Test
    public void dragonTwisterPulsesOverTicksUntilItsEnd() throws Exception {
        setUpArmament();
        say("/hexhaki technique dragon_twister unlock");
        EntityLivingBase boss = summon(0.5, 4.5);
        // Max health and health are raised to 1000 so the boss survives the whole technique and
        // each sample can show a further loss.
        boss.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(1000.0D);
        boss.func_70606_j(1000.0F);
        hold(new ItemStack(Items.field_151048_u));
        // Charge FX packets with hold times 0, 4, 8, 12 and 16, each followed by 4 ticks: 20 ticks
        // of charging before the release with 36.
        for (int held = 0; held <= 16; held += 4) {
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(PacketWeaponHakiSlash.ACTION_DRAGON_TWISTER_CHARGE_FX, held));
            say("tick 4");
        }
        HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiSlash(PacketWeaponHakiSlash.ACTION_DRAGON_TWISTER, 36));
        // Health is sampled 0, 50 and 110 ticks after the release and must fall each time; the
        // last 40 ticks must change nothing, so the pulses have stopped by tick 110.
        float opened = boss.func_110143_aJ();
        say("tick 50");
        float midway = boss.func_110143_aJ();
        say("tick 60");
        float ended = boss.func_110143_aJ();
        say("tick 40");
        assertTrue(opened < 1000.0F && midway < opened && ended < midway);
        assertEquals(ended, boss.func_110143_aJ(), 0.0F);
    }

    @Test
    public void npcSixPathsSeveranceLandsEachStrikeOnItsTarget() throws Exception {
        boot();
        EntityLivingBase zombie = summon(0.5, 2.5);
        // A zombie two blocks in front of the player must take all three strikes; the call returns
        // 3 here.
        assertEquals(3, HexNpcSkillAPI.sixPathsSeverance(l.player, zombie, 2F, 0D, 0D, 0, 3));
    }

    @Test
    public void expCurveSetsTheLevelFromLifetimeExp() throws Exception {
        setUpArmament();
        // Lv.1 takes 50 lifetime exp and Lv.2 another 55: 104 shows 54 of 55 toward Lv.2, and one
        // more reaches Lv.2 with 0 of the next 60.
        assertTrue(say("/hexhaki track armament addexp 104").contains("Armament | Unlocked | Lv.1 | auto 54/55"));
        assertTrue(say("/hexhaki track armament addexp 1").contains("Armament | Unlocked | Lv.2 | auto 0/60"));
        assertEquals(2750L, HakiMasteryData.getMasteryLifetimeRequiredForLevel(HakiMasteryData.getHardeningMasteryLevel()));
        assertEquals(2000L, HakiMasteryData.getTechniqueExpRequiredForRank(2));
    }

    @Test
    public void legacyHakiLevelMigratesOnceIntoTheTracks() throws Exception {
        boot();
        NBTTagCompound persisted = new NBTTagCompound();
        // Only the old single-value key under PlayerPersisted is written; status must read it and
        // turn legacy level 2 (Hardening) into armament Lv.25.
        persisted.func_74768_a("HexHakiLevel", 2);
        l.player.getEntityData().func_74782_a("PlayerPersisted", persisted);
        String chat = say("/hexhaki status");
        assertTrue(chat.contains("legacy Lv.2 Hardening"));
        assertTrue(chat.contains("Armament | Unlocked | Lv.25"));
        // After reset the legacy value reads as level 0, so the migration cannot run again on the
        // next status.
        say("/hexhaki reset");
        assertTrue(say("/hexhaki status").contains("legacy Lv.0 Regular"));
    }

    private void boot() throws Exception {
        // A new folder on each call, so no world data carries over between tests.
        l = Launcher.bootServer(tmp.newFolder("run"));
    }

    private void setUpArmament() throws Exception {
        boot();
        say("/hexhaki setup start");
        say("/hexhaki track armament unlock");
    }

    private String toggleCoating() {
        return capture(new Runnable() {
            public void run() { HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle()); }
        });
    }

    private EntityLivingBase summon(double x, double z) {
        l.execute("summon Zombie " + x + " 64 " + z);
        // Relies on the summon command appending the new entity to the end of the world's loaded
        // entity list.
        return (EntityLivingBase) l.world.field_72996_f.get(l.world.field_72996_f.size() - 1);
    }

    private void hold(ItemStack stack) {
        // Puts the stack straight into the selected hotbar slot, with no pickup or inventory
        // event.
        l.player.field_71071_by.field_70462_a[l.player.field_71071_by.field_70461_c] = stack;
    }

    private String say(final String line) {
        return capture(new Runnable() {
            public void run() { l.execute(line); }
        });
    }

    /**
     * Swaps System.out for a buffer while r runs and restores it in finally, even if r throws. The
     * captured text is then echoed to the real stdout, so the test log still shows it, and
     * returned for assertions. Chat assertions therefore depend on replies being printed to
     * System.out during r.
     */
    private static String capture(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        old.print(out);
        return out;
    }
}
