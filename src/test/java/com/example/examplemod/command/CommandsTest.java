/*
 * Checks the mod's chat commands end to end by booting a new server in a fresh temporary folder
 * before every test and running command lines as its operator player, or as a second player where
 * noted. Each command's printed chat is captured by swapping System.out for the length of one run,
 * and assertions match substrings of that text. The tests then also check the state the command
 * changed: player capabilities, the held stack's damage and NBT, the persisted player compound,
 * entities in the world's loaded list and blocks. Small helpers give a diamond sword in hand, find
 * an entity by type and measure one melee hit.
 */
package com.example.examplemod.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.HexMasterAPI;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.gui.ContainerHexSocketStation;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexOrbEffectsController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** The server commands that serverStarting registers, run as the launcher's (operator) player. */
public class CommandsTest {
    /**
     * A new folder per test means each boot below starts its own world, so no test sees blocks,
     * entities or player data left by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Launcher l;

    @Before
    public void boot() throws Exception {
        // Runs before every test; l.player is the operator that run(line) executes as.
        l = Launcher.bootServer(tmp.newFolder("run"));
    }

    @Test
    public void quickGamemodeSwitchesAndSaysTheLabel() throws Exception {
        // field_75098_d is the creative flag of the player's capabilities, so /c must both print
        // the label and really switch mode.
        assertTrue(run("/c").contains("Game mode set to Creative."));
        assertTrue(l.player.field_71075_bZ.field_75098_d);
        assertTrue(run("/s").contains("Game mode set to Survival."));
        assertFalse(l.player.field_71075_bZ.field_75098_d);
    }

    @Test
    public void heldItemCommandsChangeTheStack() throws Exception {
        // The returned stack is the one in the player's hand, so later checks read the commands'
        // changes on it directly without fetching it again.
        ItemStack sword = holdSword();
        assertTrue(run("/setdamage 5").contains("damage set to 5"));
        assertEquals(5, sword.func_77960_j());

        assertTrue(run("/heldglint on").contains("Glint on."));
        assertTrue(sword.func_77978_p().func_74764_b("ench"));
        // Bare /heldglint after "on" turns the glint off; the check accepts either no tag compound
        // at all or one without "ench".
        assertTrue(run("/heldglint").contains("Glint off."));
        assertTrue(sword.func_77978_p() == null || !sword.func_77978_p().func_74764_b("ench"));

        assertTrue(run("/rarity evo 2").contains("Applied evolved Tier 2"));
        // Lore is read as a list of string tags (type 8) under "display"; the whole list's text is
        // searched so both lore lines can be checked at once.
        String lore = sword.func_77978_p().func_74775_l("display").func_150295_c("Lore", 8).toString();
        assertTrue(lore.contains("Evolved: Tier 2") && lore.contains("Evolved Boost: §a+20%"));
        assertTrue(sword.func_82833_r().startsWith("<grad "));

        assertTrue(run("/hexsocket info").contains("open 0 filled 0 max 3"));
        run("/hexsocket gui");
        assertTrue(l.player.field_71070_bA instanceof ContainerHexSocketStation);
    }

    @Test
    public void blastCommandsSpawnBeamProjectileVoidAndDragon() throws Exception {
        l.execute("summon Zombie 0.5 64 4.5");
        // The zombie is taken as the last entry of the loaded entity list, which relies on summon
        // appending the new entity there.
        EntityLivingBase zombie = (EntityLivingBase) l.world.field_72996_f.get(l.world.field_72996_f.size() - 1);
        assertTrue(run("/dragonloot 4").contains("Beam fired (range 20, damage 4)"));
        assertEquals(1, ((EntityHexBlast) find(EntityHexBlast.class)).shape);
        // find returns the first match, so the beam's blast is removed here so that the next
        // lookup sees the new blast and its shape 2.
        l.world.field_72996_f.remove(find(EntityHexBlast.class));
        assertTrue(run("/hexblast 10").contains("Fired a blast (damage 10.0, at Zombie)"));
        assertEquals(2, ((EntityHexBlast) find(EntityHexBlast.class)).shape);

        float before = zombie.func_110143_aJ();
        // The zombie is the only target, so the count is 1; the drop in its health shows the pull
        // also dealt damage.
        assertTrue(run("/voidsphere 8 3").contains("pulled 1 target(s)"));
        assertTrue(zombie.func_110143_aJ() < before);

        assertTrue(run("/dragonfist").contains("Dragon Fist is not learnt"));
        // Until a level is set for "normal" the command refuses, as the line above shows.
        HexDragonFistAPI.setSkillLevel(l.player, "normal", 1);
        assertTrue(run("/dragonfist normal 50").contains("Fired Dragon Fist."));
        assertNotNull(find(EntityHexDragon.class));
        assertTrue(run("/dragonfist status").contains("Dragon Fist level 1 cooldown"));
    }

    @Test
    public void playerDataCommandsReadAndWritePersistedStats() throws Exception {
        // The same compound the commands read and write, so values put here are seen by /hexstats,
        // and values the commands store are read straight back.
        NBTTagCompound p = HexMasterData.getPlayerPersisted(l.player, true);
        p.func_74768_a("jrmcStrI", 40);
        p.func_74768_a("jrmcBdyF", 400);
        p.func_74768_a("jrmcBdy", 0);
        assertTrue(run("/overcharge 120").contains("Release set to 120% (overcharged)"));
        assertEquals(120, p.func_74771_c("jrmcRelease"));
        assertTrue(run("/hexstats").contains("STR 40 "));
        assertTrue(run("/hexscale Player").contains("release 120%"));

        assertTrue(run("/hexrace set namekian").contains("is now Namekian (3)"));
        assertEquals(3, p.func_74771_c("jrmcRace"));
        assertTrue(run("/hexrace").contains("race Namekian (3)"));

        // Restore sets the body to 35% of its maximum: 400 * 35 / 100 = 140, from the 0 set above.
        assertTrue(run("/dbcbody restore").contains("Body 140/400 (35%)"));
        assertEquals(140, p.func_74762_e("jrmcBdy"));
        String scan = run("/scanhealth");
        assertTrue(scan.contains("HP 20.0/20.0") && scan.contains("Body: 140/400 (35%)"));
    }

    @Test
    public void guideAndLorePagesPrintTheirText() throws Exception {
        assertTrue(run("/hexhelp format").contains("<grad #FF6A00 #FFDD55>Sunset Shine</grad>"));
        assertTrue(run("/hexhelp").contains("/hexsocket gui socket station"));
        assertTrue(run("/hexsocket").contains("Socket limits: Armor = 2 slots"));

        ItemStack sword = holdSword();
        // Before haki is maxed and a mode is set on the sword, the held sword has no pages; the
        // number argument picks which page to print.
        assertTrue(run("/lorepages").contains("no lore pages"));
        run("/hexhaki maxall");
        WeaponHakiHelper.setMode(sword, 1);
        String page = run("/lorepages 2");
        assertTrue(page.contains("page 2/") && page.contains("CONTROLS & SLASHES"));
    }

    @Test
    public void cosmeticCommandsKeepTheirSettings() throws Exception {
        run("/hexhair mode tweak");
        // The mode set on the line before shows up in the reply next to the new colour.
        assertTrue(run("/hexhair color #FF0000").contains("mode=tweak colors=#FF0000"));
        assertEquals(0xFF0000, HexHairAPI.getColor(l.player));
        assertTrue(run("/hexhair clear").contains("Cleared"));
        // -1 is what the API gives once the colour is cleared.
        assertEquals(-1, HexHairAPI.getColor(l.player));

        assertTrue(run("/hextail").contains("No tail settings stored."));
        assertTrue(run("/hextail sync").contains("Sent your tail"));

        holdSword();
        // Mode 2 is refused until "second set" stores the held diamond sword as the second sword.
        assertTrue(run("/hexstyle 2").contains("No second sword stored"));
        run("/hexstyle second set");
        assertNotNull(HexOrbEffectsController.getHexStyleSecondSword(l.player));
        assertTrue(run("/hexstyle 2").contains("2 Sword Style enabled."));
        assertEquals(2, HexOrbEffectsController.getHexStyleMode(l.player));
    }

    @Test
    public void twoSwordStyleHitAddsTheSecondSwordsAttack() throws Exception {
        holdSword();
        run("/hexstyle second set");
        // The iron sword goes to slot 1 and becomes the held item, so the diamond sword is now
        // only the stored second sword.
        l.execute("give minecraft:iron_sword");
        l.execute("hold 1");
        run("/hexstyle 2");
        run("/hexstyle damage mult 3");
        l.execute("summon Zombie 0.5 64 2.5");
        EntityLivingBase zombie = (EntityLivingBase) l.world.field_72996_f.get(l.world.field_72996_f.size() - 1);
        // Max health is raised to 100 so hit() can reset the zombie to 100 health without it being
        // cut down to the default maximum.
        zombie.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
        // iron sword 1 + 6; diamond sword 1 + 7
        assertEquals(7.0F + 3 * 8.0F, hit(zombie), 0.001F);
        run("/hexstyle damage off");
        // With the second-sword damage off only the held iron sword counts, 7; back on but in
        // style 1 it is 7 again.
        assertEquals(7.0F, hit(zombie), 0.001F);
        run("/hexstyle damage on");
        run("/hexstyle 1");
        assertEquals(7.0F, hit(zombie), 0.001F);
    }

    @Test
    public void globalMasterTakesTheRaceRequirementAsTabCompletionOffersIt() throws Exception {
        run("/hexmaster globalcustom Roshi 3");
        // The tab-completion form "1_Saiyan" is accepted and only its leading number is kept as
        // the requirement; -1 clears it.
        assertTrue(run("/hexmaster globalrace Roshi 1_Saiyan").contains("race requirement=1"));
        assertEquals(1, HexMasterAPI.getGlobalMasterRaceRequirement("Roshi"));
        assertTrue(run("/hexmaster globalrace Roshi -1").contains("race requirement=none"));
    }

    @Test
    public void blockReplaceDryRunsThenApplies() throws Exception {
        // Places the block that the following replace commands target.
        l.world.func_147465_d(2, 64, 2, ExampleMod.SHADOW_FIRE_BLOCK, 0, 3);
        // a mistyped replacement is unknown, not air
        assertTrue(run("/hexblockreplace shadow_fire shadow_fier 4 confirm").contains("Unknown replacement block: shadow_fier"));
        assertTrue(l.world.func_147439_a(2, 64, 2) == ExampleMod.SHADOW_FIRE_BLOCK);
        // Without "confirm" the command only counts matches; the block stays, as checked next.
        assertTrue(run("/hexblockreplace shadow_fire air 4").contains("would replace 1 matching"));
        assertTrue(l.world.func_147439_a(2, 64, 2) == ExampleMod.SHADOW_FIRE_BLOCK);
        assertTrue(run("/hexblockreplace shadow_fire air 4 confirm").contains("Replaced 1 matching"));
        // field_150350_a is air, so the confirmed run really replaced the block.
        assertTrue(l.world.func_147439_a(2, 64, 2) == Blocks.field_150350_a);
    }

    @Test
    public void wrongArgumentsAnswerWithUsageOrError() throws Exception {
        holdSword();
        // a bad number
        assertTrue(run("/setdamage x").contains("'x' is not a valid number"));
        assertTrue(run("/overcharge 200").contains("too big, it must be at most 127"));
        assertTrue(run("/hexblockreplace shadow_fire air x confirm").contains("'x' is not a valid number"));
        assertTrue(run("/dragonfist normal x").contains("'x' is not a valid number"));
        // a missing or unknown argument
        assertTrue(run("/setdamage").contains("Usage: /setdamage <damage>"));
        assertTrue(run("/rarity evotest").contains("Usage: /rarity evotest <1|2|3>"));
        assertTrue(run("/hexrace set").contains("Usage: /hexrace"));
        assertTrue(run("/hexblockreplace shadow_fire").contains("Usage: /hexblockreplace"));
        run("/hexhair mode tweak");
        assertTrue(run("/hexhair mode zzz").contains("Usage: /hexhair"));
        // A rejected mode leaves the mode set before it in place.
        assertEquals(HexHairAPI.MODE_TWEAK, HexHairAPI.getMode(l.player));
        assertTrue(run("/hexblockreplace shadow_fire air 4 yes").contains("Usage: /hexblockreplace"));
        assertTrue(run("/c now").contains("Usage: /c"));
        assertTrue(run("/heldglint maybe").contains("Usage: /heldglint"));
        assertTrue(run("/dbcbody heal").contains("Usage: /dbcbody"));
        assertTrue(run("/hexhelp zzz").contains("Usage: /hexhelp"));
        assertTrue(run("/overcharge 1 Nobody").contains("That player cannot be found"));
        // no permission: a second player who is not an operator
        EntityPlayerMP guest = new EntityPlayerMP(l.server, l.world, "Guest");
        l.server.func_71203_ab().func_72377_c(guest);
        assertTrue(run(guest, "/c").contains("You do not have permission to use this command."));
        assertFalse(guest.field_71075_bZ.field_75098_d);
        assertTrue(run(guest, "/hexstats Player").contains("permission to view another player's stats"));
        // A non-operator may still view its own stats.
        assertTrue(run(guest, "/hexstats").contains("[HexStats] Guest"));
        assertTrue(run(guest, "/hexstyle damage off").contains("You do not have permission to change damage settings."));
        // The static flag is still on because the guest's "damage off" was refused.
        assertTrue(HexOrbEffectsController.HEX_TWO_SWORD_STYLE_SECOND_ATTACK_ENABLED);
    }

    private ItemStack holdSword() {
        l.execute("give minecraft:diamond_sword");
        l.execute("hold 0");
        return l.player.func_70694_bm();
    }

    private Entity find(Class<?> type) {
        // Scans the loaded entities in order, so it gives the first instance of the type, or null
        // if none.
        for (Object o : l.world.field_72996_f) if (type.isInstance(o)) return (Entity) o;
        return null;
    }

    /** Health the target loses to one attack of the player, from full and out of its hurt-resistant time. */
    private float hit(EntityLivingBase target) {
        // Resetting health to 100 and clearing hurt-resistance before each attack makes repeated
        // calls independent: the result is just 100 minus the health left.
        target.func_70606_j(100.0F);
        target.field_70172_ad = 0;
        l.execute("attack " + target.func_145782_y());
        return 100.0F - target.func_110143_aJ();
    }

    private String run(String line) throws Exception {
        return run(null, line);
    }

    /** The chat printed while the launcher's player (sender null) or another sender runs the line. */
    private String run(ICommandSender sender, String line) throws Exception {
        // The command's chat reaches System.out here, so the stream is swapped while the line runs
        // and restored in finally even if the command throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            // A null sender means the launcher's own player via its execute; any other sender goes
            // directly to the server's command manager.
            if (sender == null) l.execute(line);
            else l.server.func_71187_D().func_71556_a(sender, line);
        } finally {
            System.setOut(out);
        }
        // Decoded with the same UTF-8 the PrintStream wrote, so characters such as "§" in the
        // replies compare correctly.
        return buf.toString("UTF-8");
    }
}
