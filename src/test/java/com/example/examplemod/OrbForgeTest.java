package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.server.HexOrbRoller;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.inventory.InventoryCrafting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/**
 * An orb rolled in the inventory and the +N forge. A class of its own (its own JVM, one boot): HexOrbUpgradeRecipes
 * puts its craft handler on the FML bus once per game, and a second boot in the same JVM starts from a fresh bus.
 */
public class OrbForgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void orbsRollInTheInventoryAndThreeOfThemForgeAPlusOneOrb() throws Exception {
        final Launcher l = Launcher.bootServer(tmp.newFolder("run"));
        // Three orbs of damage 6. The ten ticks let the inventory roll them.
        l.execute("give hexcolortext:hex_gem 3 6");
        l.execute("tick 10");
        ItemStack orbs = l.player.field_71071_by.field_70462_a[0];
        assertTrue(HexOrbRoller.isRolled(orbs));
        int ki = orbs.func_77978_p().func_74775_l("HexOrbRolls").func_74762_e("Ki");
        // A freshly rolled Ki value falls between 15 and 45 inclusive.
        assertTrue(ki >= 15 && ki <= 45);

        // Three matching +0 orbs in the grid; the craft rolls the 75% chance of +1 until it succeeds.
        InventoryCrafting grid = ItemsAndOrbsTest.grid(one(orbs), one(orbs), one(orbs));
        String chat = "";
        ItemStack out = null;
        // At 75% per try, 40 failures in a row have a chance of about 1 in 10^24, so the loop
        // practically always succeeds.
        for (int i = 0; i < 40 && !chat.contains("Success"); i++) {
            out = CraftingManager.func_77594_a().func_82787_a(grid, l.world);
            assertEquals(75, out.func_77978_p().func_74762_e("HexOrbUpgradeChance"));
            final ItemStack crafted = out;
            chat = ItemsAndOrbsTest.capture(new Runnable() {
                // The recipe output alone stays +0. Posting the crafted event is what rolls the
                // upgrade.
                public void run() { FMLCommonHandler.instance().bus().post(new PlayerEvent.ItemCraftedEvent(l.player, crafted, null)); }
            });
            if (chat.contains("Failed (75% chance)")) assertEquals(0, out.func_77978_p().func_74762_e("HexOrbUpgradeLevel"));
        }
        assertTrue(chat, chat.contains("[Gem Upgrade] Success! The orb is now +1."));
        assertEquals(1, out.func_77978_p().func_74762_e("HexOrbUpgradeLevel"));
        assertEquals("Solar Orb \u00a76+1", out.func_82833_r());
        // A successful upgrade raises Ki above its +0 roll.
        assertTrue(out.func_77978_p().func_74775_l("HexOrbRolls").func_74762_e("Ki") > ki);
    }

    private static ItemStack one(ItemStack stack) {
        // A copy of one orb, so the grid never shares or empties the inventory stack.
        ItemStack copy = stack.func_77946_l();
        copy.field_77994_a = 1;
        return copy;
    }
}
