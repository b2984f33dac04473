package com.example.examplemod.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.client.gui.GuiHubMenu;
import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/** Client mode: HexFracNet's and HexHubNet's packets, sent by the code that sends them and handled on the other side. */
public class PacketsTest {
    /**
     * One folder serves the whole class, since the client is booted only once.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Launcher l;
    private static Minecraft mc;

    /**
     * All tests share this client, server player and world, so levels, cooldowns and inventory
     * carry over from one test to the next.
     */
    @BeforeClass
    public static void boot() throws Exception {
        l = Launcher.bootClient(tmp.newFolder("run"));
        mc = Minecraft.func_71410_x();
    }

    @Before
    public void closeScreen() {
        // Closing any screen and running a frame keeps a screen left by one test from staying open
        // into the next.
        mc.func_147108_a(null);
        l.execute("frames 1");
    }

    @Test
    public void channelsOpenAtStartWithEveryMessage() throws Exception {
        Set<Integer> frac = new TreeSet<Integer>();
        // The expected IDs are 0 to 44 except 31, which is 44 messages. Registering or dropping a
        // message changes this set.
        for (int id = 0; id <= 44; id++) if (id != 31) frac.add(id);
        assertEquals(frac, ids(HexFracNet.CHANNEL));
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 1, 2)), ids(HexHubNet.CHANNEL));
    }

    @Test
    public void clientRequestsReachTheirServerActionForThePlayer() {
        // Black Coffin: releasing a scripted charge on the client sends the cast request; the server casts (cooldown starts).
        HexBlackCoffinAPI.setBlackCoffinLevel(l.player, 1);
        // This is cleared so a cooldown left by an earlier test cannot refuse the cast.
        persisted().func_82580_o("HexBlackCoffinCooldownEnd");
        assertTrue(HexBlackCoffinAPI.releaseScriptCharge(mc.field_71439_g, 40, false));
        // A cooldown end later than the current world time shows the server ran the cast.
        assertTrue(persisted().func_74763_f("HexBlackCoffinCooldownEnd") > l.world.func_82737_E());

        // Grapple hold, as GrappleInputController sends it (it reads the raw keyboard), with the skill learnt and a zombie in front.
        HexSkillNBT.setGrappleLevel(l.player, "hold", 1);
        l.execute("summon Zombie 0.5 64 2.5");
        HexFracNet.CHANNEL.sendToServer(new PacketGrappleRequest((byte) 0));
        assertEquals("grappler", l.player.getEntityData().func_74779_i("HexGrappleRole"));

        // Inventory sort: the sort button of the inventory screen merges and orders the server player's main inventory.
        ItemStack[] inv = l.player.field_71071_by.field_70462_a;
        inv[20] = new ItemStack(Items.field_151040_l);
        // After sorting, the apples (10 + 20) merge into one stack of 30 in slot 9, the first slot
        // after the hotbar (0-8), with the sword after them.
        inv[12] = new ItemStack(Items.field_151034_e, 10);
        inv[30] = new ItemStack(Items.field_151034_e, 20);
        mc.func_147108_a(new GuiInventory(mc.field_71439_g));
        l.execute("click :3");
        // inv is the server player's array, so these assertions read the result on the server
        // side.
        assertSame(Items.field_151034_e, inv[9].func_77973_b());
        assertEquals(30, inv[9].field_77994_a);
        assertSame(Items.field_151040_l, inv[10].func_77973_b());
        assertNull(inv[12]);
        assertNull(inv[30]);
    }

    @Test
    public void serverSyncsReachTheirClientTarget() {
        // Level: a server script sets it, PacketBlackCoffinLevelSync gives it to the client.
        HexBlackCoffinAPI.setBlackCoffinLevel(l.player, 3);
        // This is read from the client player, so the level had to arrive by packet.
        assertEquals(3, HexBlackCoffinAPI.getEffectiveBlackCoffinLevel(mc.field_71439_g));

        // Cooldown: a cast (or one refused by the cooldown) sends what is left of it to the HUD.
        l.execute("/blackcoffin normal");
        NBTTagCompound hud = mc.field_71439_g.getEntityData();
        // This equality holds only while no tick passes between the cast and this read.
        assertEquals(persisted().func_74763_f("HexBlackCoffinCooldownEnd") - l.world.func_82737_E(), hud.func_74762_e("HexBlackCoffinHudLocalRem"));

        // Rush window: arming Dragon Fist Rush opens the 60-tick window on the client.
        HexSkillNBT.setDragonFistLevel(l.player, "rush", 1);
        l.execute("/dragonfist arm rush");
        assertEquals(60, hud.func_74762_e("HexDragonFistRushHudRem"));
        assertEquals("rush", hud.func_74779_i("HexDragonFistRushHudMethod"));
    }

    @Test
    public void hubInServerModeGetsTheServerFeed() throws Exception {
        l.execute("/hexhub server");
        // One frame lets the opened screen become the current one.
        l.execute("frames 1");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHubMenu);
        String json = new String(Files.readAllBytes(HexHubServerFeed.getConfigFile().toPath()), StandardCharsets.UTF_8);
        // The field is static, so there is no owner. The screen must hold the config file's text
        // exactly.
        assertEquals(json, field(GuiHubMenu.class, null, "SERVER_HUB_FEED_JSON"));
    }

    private static NBTTagCompound persisted() {
        return l.player.getEntityData().func_74775_l("PlayerPersisted");
    }

    private static Set<Integer> ids(SimpleNetworkWrapper channel) throws Exception {
        // The keys of the wrapper's private types map are taken as its registered IDs.
        return new TreeSet<Integer>(((Map<Integer, ?>) field(SimpleNetworkWrapper.class, channel, "types")).keySet());
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
