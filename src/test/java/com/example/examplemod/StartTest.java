/*
 * Boots the dedicated server and checks what start-up produced: the config file with its defaults,
 * registry entries, the network channel and the idle-training handler. The second test boots twice
 * in one run directory, editing the config file between the boots, to show the new value is read
 * on the next start. trainWith is called after boot, because it writes master data onto the booted
 * player.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.server.HexMasterData;

import cpw.mods.fml.common.registry.EntityRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** Boots the mod as the launcher does (dedicated server) and checks what its start-up set up. */
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startRegistersConfigContentChannelAndHandlers() throws Exception {
        File runDir = tmp.newFolder("run");
        Launcher l = Launcher.bootServer(runDir);

        File cfg = new File(runDir, "config/hexcolortext.cfg");
        // The file under the run directory is written with the default interval of 6000 ticks.
        assertTrue(read(cfg).contains("I:masterIdleRewardIntervalTicks=6000"));
        assertEquals(6000, ModConfig.masterIdleRewardIntervalTicks);

        assertSame(ExampleMod.CURSED_BLADE, Item.field_150901_e.func_82594_a("hexcolortext:cursed_blade"));
        assertSame(ExampleMod.SHADOW_FIRE_BLOCK, Block.field_149771_c.func_82594_a("hexcolortext:shadow_fire"));
        // The enchantment is looked up in the global array at the id taken from the config.
        assertSame(ExampleMod.SWORD_MASTERY_ENCHANTMENT, Enchantment.field_77331_b[ModConfig.swordMasteryEnchantmentId]);
        assertSame(EntityHexDragon.class, EntityRegistry.getEntityClass("hexcolortext.HexDragon"));
        assertTrue(HexFracNet.isReady());

        // HexMasterIdleRewardHandler (FML bus) counts idle training every 20 player ticks.
        trainWith(l.player, "Roshi");
        l.execute("tick 20");
        // After 20 ticks the handler has added 20 to the master's elapsed-tick counter.
        assertEquals(20, HexMasterData.getHexMasters(l.player, false).func_74762_e("IdleRewardElapsedTicks"));
    }

    @Test
    public void changedConfigValueIsReadAtNextStart() throws Exception {
        File runDir = tmp.newFolder("run");
        // This first boot only writes the default config file.
        Launcher.bootServer(runDir);
        File cfg = new File(runDir, "config/hexcolortext.cfg");
        write(cfg, read(cfg).replace("I:masterIdleRewardIntervalTicks=6000", "I:masterIdleRewardIntervalTicks=20"));

        Launcher l = Launcher.bootServer(runDir);
        assertEquals(20, ModConfig.masterIdleRewardIntervalTicks);
        trainWith(l.player, "Roshi");
        l.execute("tick 20");
        // With the interval lowered to 20, twenty ticks earn one reward, so friendship equals the
        // rank-0 percent.
        assertEquals(ModConfig.masterIdleRewardRank0Percent, HexMasterData.getFriendship(HexMasterData.getMaster(l.player, "Roshi", false)));
    }

    private static void trainWith(EntityPlayer player, String master) {
        // Creates the named master if absent and makes it the player's current master, which the
        // idle tests then count against.
        HexMasterData.getOrCreateMaster(player, master, "custom", master, master);
        HexMasterData.setCurrentMasterId(player, master);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }
}
