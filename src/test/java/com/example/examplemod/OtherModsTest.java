/*
 * Each test boots a server and drives the mod's Dragon Block C–linked commands, reading printed
 * chat through say. Player values are set and read with JRMCoreH under keys such as "jrmcBdy",
 * "jrmcEnrgy" and "jrmcTech2", which lets a test change Ki or a tech slot between commands.
 * EnergyPacket carries the two byte fields that HexJrmcTechBridge.onDbcEnergyPacket is handed as
 * the energy-attack packet.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JinRyuu.DragonBC.common.DBCH;
import JinRyuu.JRMCore.JRMCoreH;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** The jobs joined to Dragon Block C / JRMCore, NPC-DBC and CustomNPC+, run with their stand-ins (mods-standin). */
public class OtherModsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Launcher l;

    @Test
    public void hexstatsPrintsTheDbcValuesAndTheirChanges() throws Exception {
        boot();
        // Fresh players start with every stat at 10 and full Body, Ki and Stamina.
        String chat = say("/hexstats");
        assertTrue(chat.contains("STR 10 DEX 10 CON 10 WIL 10 MND 10 SPI 10"));
        assertTrue(chat.contains("Body 2000/2000 Ki 5000/5000 Stamina 1000/1000"));
        JRMCoreH.setInt(1500, l.player, "jrmcBdy");
        // The command reads Body again on each call, so the lowered value shows up at once.
        assertTrue(say("/hexstats").contains("Body 1500/2000"));
    }

    @Test
    public void skillKiCostLowersKiAndIsRefusedWithoutEnough() throws Exception {
        boot();
        HexSkillNBT.setDragonFistLevel(l.player, "blast", 1);
        assertTrue(say("/hextech cast dragon_fist_blast").contains("Fired Dragon Fist Blast."));
        // A level-1 blast costs 1200 Ki: 5000 − 1200 = 3800.
        assertEquals(5000 - 1200, JRMCoreH.getInt(l.player, "jrmcEnrgy"));
        HexSkillNBT.setDragonFistLevel(l.player, "loop", 1);
        JRMCoreH.setInt(999, l.player, "jrmcEnrgy");
        assertTrue(say("/hextech cast dragon_fist_loop").contains("Dragon Fist loop needs 1000 Ki. Current: 999."));
        assertEquals(999, JRMCoreH.getInt(l.player, "jrmcEnrgy"));
    }

    @Test
    public void hextechPutsBlackCoffinInATechSlotAndTheSlotCasts() throws Exception {
        boot();
        HexBlackCoffinAPI.setBlackCoffinLevel(l.player, HexBlackCoffinAPI.LEVEL_NORMAL);
        assertTrue(say("/hextech give black_coffin 2").contains("Added Black Coffin to Player."));
        // The argument 2 puts the tech in jrmcTech2, stored as a semicolon-separated string
        // starting with its name.
        assertTrue(JRMCoreH.getString(l.player, "jrmcTech2").startsWith("Black Coffin;"));
        assertTrue(say("/hextech list").contains("1: - | 2: Black Coffin | 3: - | 4: -"));
        // DBC's energy-attack packet: b = the tech slot fired, b2 = the release.
        assertTrue(HexJrmcTechBridge.onDbcEnergyPacket(l.player, new EnergyPacket((byte) 1)));
        // b = 1 is the zero-based slot index, so it fires slot 2; the cast costs 200 Ki.
        assertEquals(5000 - 200, JRMCoreH.getInt(l.player, "jrmcEnrgy"));
        // b = 0 points at the empty slot 1, so the bridge returns false.
        assertTrue(!HexJrmcTechBridge.onDbcEnergyPacket(l.player, new EnergyPacket((byte) 0)));
        // DBC itself puts a normal tech in the slot: the slot is DBC's again, and clearing hex techs leaves it
        JRMCoreH.setString("Kamehameha;0;0;1;0;60;0", l.player, "jrmcTech2");
        assertTrue(!HexJrmcTechBridge.onDbcEnergyPacket(l.player, new EnergyPacket((byte) 1)));
        HexJrmcTechBridge.clearHexTechs(l.player);
        assertTrue(JRMCoreH.getString(l.player, "jrmcTech2").startsWith("Kamehameha;"));
    }

    @Test
    public void dragonBallWishIsOnDbcListsAndGrantsTheStatBuffUntilItEnds() throws Exception {
        boot();
        assertTrue(DBCH.wishS.contains("hexcolortext:haki_sword_exp_wish;+;1;+;2"));
        assertTrue(DBCH.wishP.contains("hexcolortext:haki_sword_exp_wish;+;1;+;3"));
        // Shenron grants the wished item; it applies itself on the next tick.
        say("give hexcolortext:haki_sword_exp_wish 1 2");
        // A stat wish raises STR, DEX, CON, WIL and SPI by 50 (10 → 60) and leaves MND at 10.
        assertTrue(say("tick").contains("[Shenron]</grad></shadow> Granted +50 to STR/DEX/CON/WIL/SPI"));
        assertTrue(say("/hexstats").contains("STR 60 DEX 60 CON 60 WIL 60 MND 10 SPI 60"));
        // Twenty ticks past the configured duration, so the buff has surely expired before stats
        // are read.
        say("tick " + (ModConfig.dragonBallWishStatDurationTicks + 20));
        assertTrue(say("/hexstats").contains("STR 10 DEX 10 CON 10 WIL 10 MND 10 SPI 10"));
    }

    @Test
    public void durabilityFixRaisesDbcWeapons() throws Exception {
        // The launcher loads Dragon Block C's stand-in too: its preInit registers the weapons before HexColorText's postInit.
        boot();
        say("give jinryuudragonblockc:ItemKatana");
        // The katana's maximum damage must read 24000 once the mod has started.
        assertEquals(24000, l.player.func_70694_bm().func_77973_b().func_77612_l());
    }

    /**
     * b2 is left at 0.
     */
    static class EnergyPacket {
        byte b;
        byte b2;

        EnergyPacket(byte slot) { b = slot; }
    }

    private void boot() throws Exception {
        l = Launcher.bootServer(tmp.newFolder("run"));
    }

    /**
     * Same capture as ItemsAndOrbsTest.capture, but for one command line; the finally block
     * restores System.out even if the command throws.
     */
    private String say(String line) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            l.execute(line);
        } finally {
            System.setOut(old);
        }
        old.print(buf);
        return buf.toString();
    }
}
