package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.client.gui.GuiHakiProgress;
import com.example.examplemod.client.gui.GuiHexHairColor;
import com.example.examplemod.client.gui.GuiHexMasters;
import com.example.examplemod.client.gui.GuiHubMenu;
import com.example.examplemod.client.input.JinSecondFnKeyBridge;
import com.example.examplemod.gui.GuiHexSocketStation;
import com.example.examplemod.haki.WeaponHakiHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import standin.Launcher;

/** Client mode under Xvfb: the mod's font renderer, chat, screens, the hair round trip, the lore key, the Haki coating key, entities drawn. */
public class ClientTest {
    /**
     * Colours as glyph() packs them, 0xRRGGBB; BLACK is the cleared background that draw() leaves
     * where no glyph pixel falls.
     */
    private static final int RED = 0xFF0000, WHITE = 0xFFFFFF, BLACK = 0;

    // One game for the class: the client hooks register once per game, as in Minecraft.
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Launcher l;
    private static Minecraft mc;

    @BeforeClass
    public static void boot() throws Exception {
        l = Launcher.bootClient(tmp.newFolder("run"));
        mc = Minecraft.func_71410_x();
    }

    @Before
    public void closeScreen() {
        // Clears any screen a previous test left open, then runs one frame so the close takes
        // effect before the test starts.
        mc.func_147108_a(null);
        l.execute("frames 1");
    }

    @Test
    public void hexFontRendererColoursTagsGradientsAndDrawsBadTagsPlain() {
        FontRenderer fr = mc.field_71466_p;
        assertTrue(fr instanceof HexFontRenderer);

        // Tags take no width: the visible "Hi there" is 8 glyphs of 6 px each, 48.
        assertEquals(8 * 6, fr.func_78256_a("<#FF0000>Hi</#> there"));
        draw("<#FF0000>Hi</#> there");
        assertEquals(RED, glyph(0, 10, 0));
        assertEquals(RED, glyph(0, 10, 1));
        // Glyph 2 is the space, so its sampled pixel stays black; glyph 3, the 't', is back in the
        // default white after </#>.
        assertEquals(BLACK, glyph(0, 10, 2));
        assertEquals(WHITE, glyph(0, 10, 3));

        draw("<grad #FF0000 #0000FF>ABCDE</grad>");
        assertEquals(RED, glyph(0, 10, 0));
        assertEquals(0x0000FF, glyph(0, 10, 4));
        // The middle of five gradient steps should sit about halfway: red and blue near 127
        // (within 2 for rounding), green exactly 0. The hex string is the failure message.
        int mid = glyph(0, 10, 2);
        assertTrue(Integer.toHexString(mid), Math.abs((mid >> 16) - 127) <= 2 && (mid >> 8 & 255) == 0 && Math.abs((mid & 255) - 127) <= 2);

        // An unterminated tag and a bad colour are drawn as the typed text, in the default colour.
        for (String bad : new String[] { "<#FF0000Hi", "<#GG0000>Hi" }) {
            // The width is the whole typed string at 6 px a character, so no part was taken as a
            // tag; index length - 2 is the 'H' in both strings.
            assertEquals(bad, bad.length() * 6, fr.func_78256_a(bad));
            draw(bad);
            assertEquals(bad, WHITE, glyph(0, 10, 0));
            assertEquals(bad, WHITE, glyph(0, 10, bad.length() - 2));
        }
    }

    @Test
    public void hexChatReachesTheClientAndIsDrawnColoured() {
        l.execute("say <#FF0000>Hi</#> there");
        l.execute("frames 1");
        // The newest chat line: "<Player> " white, then the red "Hi", then " there" white again.
        int y = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78328_b() - 36;
        assertEquals(WHITE, glyph(2, y, 0));
        // "<Player> " is 9 characters, so glyphs 9 and 10 are "Hi", 11 is the space and 12 is the
        // 't' of "there".
        assertEquals(RED, glyph(2, y, 9));
        assertEquals(RED, glyph(2, y, 10));
        assertEquals(WHITE, glyph(2, y, 12));
    }

    @Test
    public void commandsOpenTheirScreens() {
        l.execute("/hexhub");
        // The command does not open the screen at once; it appears only after a frame runs.
        assertEquals(null, mc.field_71462_r);
        l.execute("frames 1");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHubMenu);

        l.execute("/hexmaster open");
        l.execute("frames 1");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHexMasters);

        l.execute("/hexhaki gui");
        l.execute("frames 1");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHakiProgress);
    }

    @Test
    public void hubFeedFromASlowHostComesInWithoutHoldingTheScreen() throws Exception {
        // Port 0 takes any free port; the handler waits 1.5 s before answering, longer than the 1
        // s the click may take.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/feed.json", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
                byte[] body = "{\"title\": \"From the host\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        host.start();
        File config = new File(mc.field_71412_D, "config/hexcolorcodes/hub_feed.json");
        config.getParentFile().mkdirs();
        // Points the hub feed config at the local host; it is deleted in finally so later tests in
        // the shared game do not read it.
        Files.write(config.toPath(), ("{\"remoteUrl\": \"http://127.0.0.1:" + host.getAddress().getPort() + "/feed.json\"}").getBytes(StandardCharsets.UTF_8));
        try {
            l.execute("/hexhub");
            l.execute("frames 1");
            l.execute("click News / Notes");
            long start = System.currentTimeMillis();
            l.execute("click Refresh");
            // A Refresh that fetched on the calling thread would block through the 1.5 s sleep, so
            // a return under 1 s shows the fetch runs elsewhere.
            assertTrue("the screen waited for the host", System.currentTimeMillis() - start < 1000);

            // The private static field that names where the cached feed came from, read by
            // reflection.
            Field source = GuiHubMenu.class.getDeclaredField("HUB_FEED_CACHE_SOURCE_NAME");
            source.setAccessible(true);
            // Polls for up to 200 × 50 ms, 10 s in all, running a frame each time so work handed
            // back to the client thread can run.
            for (int i = 0; i < 200 && !"Remote".equals(source.get(null)); i++) {
                Thread.sleep(50);
                l.execute("frames 1");
            }
            assertEquals("Remote", source.get(null));
        } finally {
            host.stop(0);
            config.delete();
        }
    }

    @Test
    public void hairColourAppliedInTheScreenReachesTheServerAndComesBack() {
        l.execute("/hexhair replace SSJ3");
        l.execute("/hexhair gui");
        l.execute("frames 1");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHexHairColor);
        // The replace code switched the hair on in replace mode; slot 1 gets a random colour, then Apply.
        for (String button : new String[] { "Colors", "Random", "Apply" }) l.execute("click " + button);

        // The colour the server holds for the player after Apply.
        int color = HexHairAPI.getColor(l.player);
        assertTrue(color >= 0);
        // The override code only comes with the server's PacketHexHairSync (the screen's preview sends none).
        assertEquals("SSJ3", HexHairHooks.resolveHairCode(mc.field_71439_g, "original", 0, 0));
        // Sets the GL colour for the client player's hair (-1 is passed as it stands). The current
        // colour is read back, then reset before the check so later rendering is not tinted.
        HexHairHooks.applyHairRenderColor(mc.field_71439_g, -1, 0, 0);
        ByteBuffer c = BufferUtils.createByteBuffer(64);
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, c.asFloatBuffer());
        HexHairHooks.resetHairRenderColor();
        // The floats at byte offsets 0, 4 and 8 are red, green and blue in 0..1. Each is scaled to
        // 0..255, rounded and packed as 0xRRGGBB to compare with the stored colour.
        assertEquals(color, Math.round(c.getFloat(0) * 255) << 16 | Math.round(c.getFloat(4) * 255) << 8 | Math.round(c.getFloat(8) * 255));
    }

    @Test
    public void loreKeyTurnsTheTooltipPages() {
        final ItemStack sword = new ItemStack(Items.field_151040_l);
        LorePagesAPI.registerProvider(new LorePagesAPI.Provider() {
            public List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
                // Pages only for this exact stack instance (identity, not equality), so other
                // items stay unaffected although the provider remains registered for the rest of
                // the class.
                return stack == sword ? Arrays.asList(Arrays.asList("first"), Arrays.asList("second")) : null;
            }
        });
        // Before the key is pressed: only the hint line with the page count, no page text.
        assertEquals(Arrays.asList("Sword", "\u00a78Hold \u00a77L\u00a78 for lore (2 pages)"), tooltip(sword));
        l.execute("key Lore Pages");
        assertEquals(Arrays.asList("Sword", "first", "\u00a78Page 1/2 \u00b7 press \u00a77L\u00a78 again for the next"), tooltip(sword));
        l.execute("frames 1");
        assertEquals(2, tooltip(sword).size());
        l.execute("key Lore Pages");
        // A second press moves on to page 2.
        assertEquals("second", tooltip(sword).get(1));
    }

    @Test
    public void secondFnDoubleTapCoatsTheHeldWeaponOnTheServer() {
        l.execute("/hexhaki setup start");
        l.execute("/hexhaki track armament unlock");
        l.execute("give minecraft:diamond_sword");
        l.execute("hold 0");
        // Mode 0 is uncoated; after the double tap, the server-side held stack must be in mode 1.
        assertEquals(0, WeaponHakiHelper.getMode(l.player.func_70694_bm()));
        // Two taps of the physical second-FN key (JRMCore's Fn here, Left Control without JRMCore), through the X server.
        l.execute("key " + JinSecondFnKeyBridge.getSecondFnKeyCode() + " 1 2");
        assertEquals(1, WeaponHakiHelper.getMode(l.player.func_70694_bm()));
    }

    @Test
    public void summonedDragonIsDrawnAndTheSocketStationOpensOnBothSides() {
        // Snapshot taken before the dragon exists; any pixel change in the centre square after one
        // frame counts as drawn.
        ByteBuffer before = centre();
        l.execute("summon HexDragon 0.5 64 4");
        l.execute("frames 1");
        assertFalse(before.equals(centre()));

        l.execute("/hexsocket gui");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHexSocketStation);
        // Client and server must have the same container open, matched by window id.
        assertEquals(l.player.field_71070_bA.field_75152_c, mc.field_71439_g.field_71070_bA.field_75152_c);
        l.execute("key ESCAPE");
        // ESCAPE must close the window on the server too, leaving the player's open container as
        // its own inventory container.
        assertSame(l.player.field_71069_bz, l.player.field_71070_bA);
    }

    // ItemStack.getTooltip's Forge event, as a container screen fires it for the hovered item.
    private static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<String>(Arrays.asList("Sword"));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, mc.field_71439_g, lines, false));
        return lines;
    }

    // Draws the text with the game's font renderer at GUI (0, 10) on black, into the back buffer.
    private static void draw(String text) {
        GL11.glClearColor(0F, 0F, 0F, 1F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        mc.field_71466_p.func_85187_a(text, 0, 10, WHITE, false);
    }

    // A 64x64 square at the window's centre (where the player looks), from the back buffer.
    private static ByteBuffer centre() {
        ByteBuffer b = BufferUtils.createByteBuffer(64 * 64 * 3);
        GL11.glReadBuffer(GL11.GL_BACK);
        GL11.glReadPixels(mc.field_71443_c / 2 - 32, mc.field_71440_d / 2 - 32, 64, 64, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
        return b;
    }

    // The colour of the i-th glyph (6 px advance, a 5x7 quad) of a line drawn at GUI (x0, y), read from the back buffer
    // (Mesa under Xvfb keeps the last frame there after the swap; its front buffer reads black).
    private static int glyph(int x0, int y, int i) {
        int scale = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e();
        // Samples 2 px into the glyph's column and 3 px down its row. For example, with scale 2
        // and a 480-px-high window, glyph 3 of a line at (0, 10) is read at window x 40 and, since
        // GL rows count from the bottom, y 480 - 26 - 1 = 453.
        int x = x0 + i * 6 + 2;
        ByteBuffer b = BufferUtils.createByteBuffer(16);
        GL11.glReadBuffer(GL11.GL_BACK);
        GL11.glReadPixels(x * scale, mc.field_71440_d - (y + 3) * scale - 1, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
        // Java bytes are signed, so each one is masked with 255 before packing into 0xRRGGBB.
        return (b.get(0) & 255) << 16 | (b.get(1) & 255) << 8 | b.get(2) & 255;
    }
}
