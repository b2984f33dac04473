package com.example.examplemod;

import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexSkillNBT;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** A game without Dragon Block C, NPC-DBC and CustomNPC+ (mod/pom.xml runs this class without mods-standin). */
public class WithoutOtherModsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dbcJobsAnswerAndFallBack() throws Exception {
        Launcher l = Launcher.bootServer(tmp.newFolder("run"));
        String chat = say(l, "/hexstats");
        // With none of those mods, every stat reads 0 and each pool prints "-".
        assertTrue(chat.contains("STR 0 DEX 0 CON 0 WIL 0 MND 0 SPI 0"));
        assertTrue(chat.contains("Body - Ki - Stamina -"));
        // No Ki to read: the skill stays usable instead of locking up.
        HexSkillNBT.setDragonFistLevel(l.player, "blast", 1);
        assertTrue(say(l, "/hextech cast dragon_fist_blast").contains("Fired Dragon Fist Blast."));
        // The stat wish has no DBC stats to raise.
        say(l, "give hexcolortext:haki_sword_exp_wish 1 2");
        assertTrue(say(l, "tick").contains("[Dragon Wish] Could not apply the DBC/JRMC stat wish."));
    }

    private static String say(Launcher l, String line) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            l.execute(line);
        } finally {
            // Restored in finally, so a failing command does not leave System.out redirected for
            // later tests.
            System.setOut(old);
        }
        // The captured chat is also echoed to the real stdout, so it still shows in the test log.
        old.print(buf);
        return buf.toString();
    }
}
