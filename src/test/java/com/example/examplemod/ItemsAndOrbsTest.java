/*
 * Each test boots a server through the launcher, then acts as a player would: it runs commands,
 * puts items in hand, presses socket-station buttons and reads back health, NBT and printed chat.
 * Every test calls boot first, which stores a fresh Launcher in l; the helpers that use l fail
 * with a NullPointerException until it is set. capture swaps System.out for a buffer around one
 * action and echoes the text afterwards, and press and say route button presses and command lines
 * through it. OrbForgeTest reuses the static helpers grid and capture.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.gui.ContainerHexSocketStation;
import com.example.examplemod.item.LegacyFoodItems;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiToggle;
import com.example.examplemod.server.HexOrbRoller;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** Weapons, the socket station, orbs, enchantments, shadow fire and the Dragon Fist blast, driven as a player does. */
public class ItemsAndOrbsTest {
    /**
     * JUnit gives every test method its own temporary folder and deletes it afterwards, so each
     * boot starts from an empty run directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by boot; JUnit builds a new instance for every test method, so no launcher carries over
     * between tests.
     */
    private Launcher l;

    @Test
    public void cursedBladeIsCraftedFromItsRecipeAndNotFromAnotherItem() throws Exception {
        boot();
        // The three ingredients go on the diagonal that grid fills: top right, centre and bottom
        // left.
        InventoryCrafting grid = grid(new ItemStack(Blocks.field_150343_Z), new ItemStack(Items.field_151048_u), new ItemStack(Items.field_151156_bN));
        assertSame(ExampleMod.CURSED_BLADE, CraftingManager.func_77594_a().func_82787_a(grid, l.world).func_77973_b());
        // Slot 6 is the bottom-left cell, the one grid fills from its third argument; putting
        // another item there leaves no matching recipe, so the lookup returns null.
        grid.func_70299_a(6, new ItemStack(Items.field_151045_i));
        assertNull(CraftingManager.func_77594_a().func_82787_a(grid, l.world));
    }

    @Test
    public void stationOpensASocketAndSocketsAnOrbReadBackThroughHexSocketAPI() throws Exception {
        boot();
        ContainerHexSocketStation station = openStation();
        ItemStack blade = new ItemStack(ExampleMod.CURSED_BLADE);
        station.func_75139_a(ContainerHexSocketStation.SLOT_ITEM).func_75215_d(blade);
        station.func_75139_a(ContainerHexSocketStation.SLOT_CATALYST).func_75215_d(new ItemStack(Items.field_151156_bN));
        assertTrue(press(station, ContainerHexSocketStation.BUTTON_OPEN).contains("Opened a socket (100% chance). Open sockets: 1/3"));
        station.func_75139_a(ContainerHexSocketStation.SLOT_GEM).func_75215_d(new ItemStack(ExampleMod.GEM_ICONS, 2, 6));

        assertTrue(press(station, ContainerHexSocketStation.BUTTON_SOCKET).contains("Socketed Solar Orb. Sockets: 1/1 filled"));
        assertEquals(1, HexSocketAPI.getSocketsFilled(blade));
        assertEquals("orb_gem_solar_64", HexSocketAPI.getGemKeyAt(blade, 0));
        // The socketed copy already carries its rolls; it is not left unrolled for a later tick.
        assertTrue(HexOrbRoller.isRolled(HexSocketAPI.getGemAt(blade, 0)));
        assertEquals(1, station.func_75139_a(ContainerHexSocketStation.SLOT_GEM).func_75211_c().field_77994_a);
    }

    @Test
    public void stationRefusesAFullSocketAndAnItemThatIsNoOrb() throws Exception {
        boot();
        ContainerHexSocketStation station = openStation();
        ItemStack blade = new ItemStack(ExampleMod.CURSED_BLADE);
        // One socket is opened and filled directly through the API, without the station, so the
        // blade has no open socket left.
        HexSocketAPI.addOpenSocket(blade);
        HexSocketAPI.socketGem(blade, new ItemStack(ExampleMod.GEM_ICONS, 1, 0));
        station.func_75139_a(ContainerHexSocketStation.SLOT_ITEM).func_75215_d(blade);
        station.func_75139_a(ContainerHexSocketStation.SLOT_GEM).func_75215_d(new ItemStack(ExampleMod.GEM_ICONS, 1, 6));
        assertTrue(press(station, ContainerHexSocketStation.BUTTON_SOCKET).contains("No open socket"));
        // A refused press must leave the filled count at 1.
        assertEquals(1, HexSocketAPI.getSocketsFilled(blade));

        station.func_75139_a(ContainerHexSocketStation.SLOT_GEM).func_75215_d(new ItemStack(Items.field_151045_i));
        assertTrue(press(station, ContainerHexSocketStation.BUTTON_SOCKET).contains("That is not an orb, gem or pill."));
        assertEquals(1, HexSocketAPI.getSocketsFilled(blade));
    }

    @Test
    public void sweepingEdgeHitsTheMobBesideTheTarget() throws Exception {
        boot();
        EntityLivingBase target = summon(0.5, 2.5);
        EntityLivingBase beside = summon(1.5, 3.0);
        hold(enchanted(Items.field_151048_u, ExampleMod.SWEEPING_EDGE_ENCHANTMENT, 5));
        l.execute("tick 20");
        l.execute("attack " + target.func_145782_y());
        // A zombie starts with 20 health, so 12 left means the hit did 8; the sweep then does 8 ×
        // (0.25 + 0.1 × 5) = 8 × 0.75 = 6, leaving 14.
        assertEquals(12.0F, target.func_110143_aJ(), 0.01F);
        // Sweep damage: the hit's 8 times (0.25 base + 0.1 per level) at level 5.
        assertEquals(14.0F, beside.func_110143_aJ(), 0.01F);
    }

    @Test
    public void hakiEdgeRaisesTheCoatedHitDamage() throws Exception {
        boot();
        l.execute("/hexhaki setup start");
        l.execute("/hexhaki track armament unlock");
        // Raised to 100 health so both coated hits leave a measurable loss.
        EntityLivingBase plain = tough(summon(0.5, 2.5));
        EntityLivingBase edged = tough(summon(8.5, 2.5));
        hold(new ItemStack(Items.field_151048_u));
        // The coating toggle goes to the server as a packet; the hit after it is the coated one.
        HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle());
        l.execute("attack " + plain.func_145782_y());
        float lostPlain = 100.0F - plain.func_110143_aJ();
        hold(enchanted(Items.field_151048_u, ExampleMod.HAKI_EDGE_ENCHANTMENT, 5));
        // Sent again after the fresh enchanted stack is put in hand, so both hits are compared
        // with the toggle pressed.
        HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle());
        l.execute("attack " + edged.func_145782_y());
        // The sweeping test shows this sword doing 8 uncoated, so more than 8 proves the coating
        // added damage.
        assertTrue(lostPlain > 8.0F);
        // Haki Edge V: 5 x 4% more Haki hit damage.
        assertEquals(lostPlain * 1.20F, 100.0F - edged.func_110143_aJ(), 0.01F);
    }

    @Test
    public void swordMasteryAddsHalfToTheSwordStyleExpOfAHit() throws Exception {
        boot();
        l.execute("/hexhaki setup start");
        EntityLivingBase first = summon(0.5, 2.5);
        EntityLivingBase second = summon(8.5, 2.5);
        hold(new ItemStack(Items.field_151048_u));
        l.execute("attack " + first.func_145782_y());
        long plain = com.example.examplemod.haki.HakiMasteryData.getSwordStyleTotalExp(l.player);
        hold(enchanted(Items.field_151048_u, ExampleMod.SWORD_MASTERY_ENCHANTMENT, 5));
        l.execute("attack " + second.func_145782_y());
        long boosted = com.example.examplemod.haki.HakiMasteryData.getSwordStyleTotalExp(l.player) - plain;
        assertTrue(plain > 0);
        // Integer division, so an odd amount rounds down: for example, plain 7 gives 7 + 3 = 10.
        assertEquals(plain + plain / 2, boosted);
    }

    @Test
    public void shadowIgniterLightsShadowFireOnASolidBlockOnly() throws Exception {
        boot();
        l.execute("give hexcolortext:shadow_igniter");
        // The give command puts the igniter in the held slot, which is read back here.
        ItemStack igniter = l.player.func_70694_bm();
        l.world.func_147465_d(0, 63, 0, Blocks.field_150343_Z, 0, 3);
        // Used on side 1 (the top face) of the block just set, so the fire is expected one block
        // above it, at y 64.
        igniter.func_77973_b().func_77648_a(igniter, l.player, l.world, 0, 63, 0, 1, 0.5F, 1.0F, 0.5F);
        assertSame(ExampleMod.SHADOW_FIRE_BLOCK, l.world.func_147439_a(0, 64, 0));
        // One use costs one point of durability.
        assertEquals(1, igniter.func_77960_j());

        // No block was placed at this spot, so the space above it must stay empty.
        igniter.func_77973_b().func_77648_a(igniter, l.player, l.world, 5, 70, 5, 1, 0.5F, 1.0F, 0.5F);
        assertTrue(l.world.func_147437_c(5, 71, 5));
    }

    @Test
    public void dragonFistBlastHitsItsTargetAndSplashesTheMobBeside() throws Exception {
        boot();
        EntityLivingBase target = summon(0.5, 6.5);
        EntityLivingBase beside = summon(1.5, 7.5);
        // The printed text names the target the blast was aimed at.
        assertTrue(say("/hexblast 8").contains("Fired a blast (damage 8.0, at Zombie)."));
        // The blast's damage is checked only after five ticks, not right after the firing command.
        l.execute("tick 5");
        // From 20 health, the target loses the full 8 and the mob beside it loses 4, half of that.
        assertEquals(12.0F, target.func_110143_aJ(), 0.01F);
        assertEquals(16.0F, beside.func_110143_aJ(), 0.01F);
    }

    @Test
    public void cursedDiamondFoodGivesSpeedThatRunsOut() throws Exception {
        boot();
        hold(new ItemStack(UselessMaterial2Blocks.CURSED_DIAMOND_FOOD));
        l.execute("use");
        // Thirty-two ticks finish eating; the speed effect then shows 599 ticks left.
        assertTrue(say("tick 32").contains("potion.moveSpeed x 3, Duration: 599"));
        // After 598 more ticks, 599 − 598 = 1 tick remains; one further tick removes the effect.
        assertTrue(say("tick 598").contains("potion.moveSpeed x 3, Duration: 1"));
        assertFalse(say("tick 1").contains("potion.moveSpeed"));
    }

    @Test
    public void pissBucketPlacesItsFluidOnTheFaceLookedAtAndGivesTheBucketBack() throws Exception {
        boot();
        // A block for the bucket to be used against; the fluid is expected on the face at z 2, the
        // side toward the player.
        l.execute("setblock 0 65 3 minecraft:obsidian");
        hold(new ItemStack(LegacyFoodItems.PISS_BUCKET));
        l.execute("use");
        assertSame(ExampleMod.LEGACY_PISS_FLUID, l.world.func_147439_a(0, 65, 2));
        assertSame(Items.field_151133_ar, l.player.func_70694_bm().func_77973_b());
    }

    private void boot() throws Exception {
        // TemporaryFolder.newFolder throws if "run" already exists, so boot can be called only
        // once per test.
        l = Launcher.bootServer(tmp.newFolder("run"));
    }

    private ContainerHexSocketStation openStation() {
        l.execute("/hexsocket gui");
        // The command opens the station as the player's current container; the cast fails if
        // something else opened.
        return (ContainerHexSocketStation) l.player.field_71070_bA;
    }

    private String press(final ContainerHexSocketStation station, final int button) {
        // Station feedback is read from what the button press prints to System.out.
        return capture(new Runnable() {
            public void run() { station.func_75140_a(l.player, button); }
        });
    }

    private EntityLivingBase summon(double x, double z) {
        l.execute("summon Zombie " + x + " 64 " + z);
        // Takes the last entity in the world's loaded list, which relies on the summon having
        // appended the zombie at the end.
        return (EntityLivingBase) l.world.field_72996_f.get(l.world.field_72996_f.size() - 1);
    }

    private static EntityLivingBase tough(EntityLivingBase mob) {
        // Max health is raised first, because setting health clamps it to the current maximum;
        // healing first would stop at the old 20.
        mob.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
        mob.func_70606_j(100.0F);
        return mob;
    }

    private void hold(ItemStack stack) {
        // Replaces the stack in the selected hotbar slot outright; whatever was there is dropped
        // without a trace.
        l.player.field_71071_by.field_70462_a[l.player.field_71071_by.field_70461_c] = stack;
    }

    private String say(String line) {
        final String command = line;
        return capture(new Runnable() {
            public void run() { l.execute(command); }
        });
    }

    private static ItemStack enchanted(net.minecraft.item.Item item, Enchantment ench, int level) {
        ItemStack stack = new ItemStack(item);
        NBTTagCompound e = new NBTTagCompound();
        e.func_74777_a("id", (short) ench.field_77352_x);
        e.func_74777_a("lvl", (short) level);
        NBTTagList list = new NBTTagList();
        list.func_74742_a(e);
        stack.func_77982_d(new NBTTagCompound());
        // The stack gets a fresh tag holding a single "ench" entry, with id and level stored as
        // shorts the way enchanted stacks keep them.
        stack.func_77978_p().func_74782_a("ench", list);
        return stack;
    }

    /** The crafting grid filled on its diagonal from top right to bottom left, as the weapon recipes lay it out. */
    static InventoryCrafting grid(ItemStack topRight, ItemStack centre, ItemStack bottomLeft) {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        // Slots run row by row from 0, so 2 is top right, 4 the centre and 6 bottom left.
        grid.func_70299_a(2, topRight);
        grid.func_70299_a(4, centre);
        grid.func_70299_a(6, bottomLeft);
        return grid;
    }

    static String capture(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Auto-flush, so everything printed during r is already in buf when it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            // Restored in finally so an exception in r cannot leave System.out pointing at the
            // buffer.
            System.setOut(old);
        }
        String out = buf.toString();
        // Echoes the captured text to the real output, so it still shows up in the test log.
        old.print(out);
        return out;
    }
}
