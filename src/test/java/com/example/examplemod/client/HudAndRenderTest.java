package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.block.HexPortalDecorBlocks;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import standin.Launcher;

/** Client mode under Xvfb: the HUD overlays fed by the server's syncs, and the entity and block renderers, read back from GL. */
public class HudAndRenderTest {
    /**
     * SKY is the world's background as read back; drawn() counts every pixel of another colour.
     */
    private static final int SKY = 0x78A6FF, WHITE = 0xFFFFFF, GRAY = 0xAAAAAA;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Launcher l;
    private static Minecraft mc;
    // Drawn in the world pass of the next frame (RenderWorldLastEvent, camera at the player), if set.
    private static Runnable worldPass;

    @BeforeClass
    public static void boot() throws Exception {
        l = Launcher.bootClient(tmp.newFolder("run"));
        mc = Minecraft.func_71410_x();
        // Set once: the whole class shares one game, and the overlays need these skills learnt.
        HexSkillNBT.setDragonFistLevel(l.player, "normal", 1);
        HexBlackCoffinAPI.setBlackCoffinLevel(l.player, 2);
        // Stays registered for the class's game and does nothing while worldPass is null.
        MinecraftForge.EVENT_BUS.register(new Object() {
            @SubscribeEvent
            public void onWorld(RenderWorldLastEvent event) {
                if (worldPass != null) worldPass.run();
            }
        });
    }

    // The overlays keep what the server synced in the client player's entity data: each test starts with none, and with
    // no entity but the player in the world (the frames draw them).
    @Before
    public void clearHud() {
        NBTTagCompound data = mc.field_71439_g.getEntityData();
        // Keys are copied first, so removing them does not change the collection being iterated.
        for (Object key : new ArrayList<Object>(data.func_150296_c())) data.func_82580_o((String) key);
        for (Object e : l.world.field_72996_f) if (e != l.player) ((Entity) e).func_70106_y();
        l.execute("frames 1");
    }

    @Test
    public void cooldownSyncDrawsTheOverlayRowWithTheTimeLeft() {
        // Clears the stored cooldown end, so this cast is not refused by an earlier one.
        l.player.getEntityData().func_74775_l("PlayerPersisted").func_82580_o("HexBlackCoffinCooldownEnd");
        l.execute("/blackcoffin normal");
        l.execute("frames 1");
        // Alone in the tray (top slot y 6): the title, then "Cooldown §78s" at y 17 and the bar below.
        int x = width() - 8 - 104;
        assertEquals(WHITE, px(x + 2, 17 + 3));
        // "Cooldown " is glyphs 0..8 and "§7" takes no width, so the grey "8s" is glyphs 9 and 10
        // and glyph 11 is past the text.
        assertEquals(GRAY, px(x + 9 * 6 + 2, 17 + 3));
        assertEquals(GRAY, px(x + 10 * 6 + 2, 17 + 3));
        assertEquals(SKY, px(x + 11 * 6 + 2, 17 + 3));
        assertTrue(drawn(x, 25, x + 104, 32) > 0);
    }

    @Test
    public void trayStacksTwoOverlaysWithoutOverlap() {
        // Looking up: the fist's dragon in front of the player is not in the frame.
        mc.field_71439_g.field_70125_A = -90.0F;
        l.execute("/dragonfist normal");
        l.execute("frames 1");
        int x = width() - 8 - 104;
        assertTrue(drawn(x, 17, x + 104, 26) > 0);
        // With Dragon Fist alone, nothing is drawn below its row down to y 80.
        assertEquals(0, drawn(x - 20, 27, width(), 80));
        // Black Coffin's cooldown (a cast, or one refused by the cooldown) takes the slot below Dragon Fist's block (6..36).
        l.execute("/blackcoffin normal");
        l.execute("frames 1");
        assertTrue(drawn(x, 17, x + 104, 26) > 0);
        assertEquals(0, drawn(x - 20, 27, width(), 35));
        // The second title sits 41 px below the first (17 to 58).
        assertTrue(drawn(x, 58, x + 104, 67) > 0);
        // Pitch set back so later frames look ahead again.
        mc.field_71439_g.field_70125_A = 0.0F;
    }

    @Test
    public void blackCoffinChargeBarFollowsTheHeldCharge() {
        // A server script holds the charge: half of the 2 s to Normal, then all of it (PacketBlackCoffinScriptHud).
        HexBlackCoffinAPI.beginOrUpdateScriptHud(l.player, 20, false);
        l.execute("frames 1");
        // The bar spans 120 px centred on the screen: x + 30 is in the filled half at 20 ticks, x
        // + 90 in the empty half.
        int x = width() / 2 - 60, y = height() - 72 + 2;
        int filled = px(x + 30, y), empty = px(x + 90, y);
        assertNotEquals(SKY, filled);
        assertNotEquals(filled, empty);
        HexBlackCoffinAPI.beginOrUpdateScriptHud(l.player, 40, false);
        l.execute("frames 1");
        // At 40 of 40 both points are filled and read the same colour.
        assertEquals(px(x + 30, y), px(x + 90, y));
        assertNotEquals(empty, px(x + 90, y));
        // Cleared, so the bar does not show in the other tests' frames.
        HexBlackCoffinAPI.clearScriptHud(l.player, false);
    }

    @Test
    public void hexBlastAndHexDragonRender() {
        // The frame draws the client world's copy of what the server spawned.
        for (String spawn : new String[] { "/hexblast", "summon HexDragon 0.5 65.5 4" }) {
            int before = drawn(0, 0, width(), height());
            Entity e = spawned(spawn);
            l.execute("frames 1");
            assertTrue(spawn + ": " + e, drawn(0, 0, width(), height()) - before > 100);
            // Removed so the next spawn's count starts from a frame without it.
            e.func_70106_y();
            l.execute("frames 1");
        }
    }

    @Test
    public void portalDecorBlockDrawsItsFacesButNotTheOneItShares() {
        final Block portal = HexPortalDecorBlocks.PORTAL_PURPLE;
        mc.field_71441_e.func_147465_d(0, 65, 4, portal, 0, 3);
        final int[] vertices = new int[1];
        Runnable pass = new Runnable() {
            public void run() {
                GL11.glPushMatrix();
                // Offsets the world-space vertices by the render manager's camera position,
                // matching the rest of the world pass.
                GL11.glTranslated(-RenderManager.field_78725_b, -RenderManager.field_78726_c, -RenderManager.field_78723_d);
                Tessellator t = Tessellator.field_78398_a;
                t.func_78382_b();
                // A true return means the handler drew something.
                assertTrue(RenderingRegistry.getBlockHandler(portal.func_149645_b())
                        .renderWorldBlock(mc.field_71441_e, 0, 65, 4, portal, portal.func_149645_b(), new RenderBlocks(mc.field_71441_e)));
                // Bytes divided by 32 gives the vertex count.
                vertices[0] = t.func_78381_a() / 32;
                GL11.glPopMatrix();
            }
        };
        // Six faces, each drawn both ways: 4 vertices a side (Tessellator.draw returns 32 bytes a vertex).
        assertTrue(drawnBy(pass) > 100);
        assertEquals(6 * 2 * 4, vertices[0]);
        // A neighbour block shares one face, which is skipped: 5 * 2 * 4 = 40 vertices.
        mc.field_71441_e.func_147465_d(1, 65, 4, portal, 0, 3);
        drawnBy(pass);
        assertEquals(5 * 2 * 4, vertices[0]);
    }

    @Test
    public void blackCoffinChantLineIsDrawnInItsGradientWithoutTagText() {
        l.player.getEntityData().func_74775_l("PlayerPersisted").func_82580_o("HexBlackCoffinCooldownEnd");
        l.execute("/blackcoffin chant");
        // Enough frames for the first chant line to reach chat.
        l.execute("frames 60");
        // The newest chat line is the first chant line: its 33 glyphs, then the bare band.
        String line = "\"The oozing crest of corruption.\"";
        int y = height() - 28 - 5;
        for (int k = 0; k < 33; k++) {
            // 4 + 6k is glyph k's sample column, the same as glyph(2, y, k) in ClientTest.
            int c = px(4 + 6 * k, y);
            // Spaces draw no pixels, so they would only show the band.
            if (line.charAt(k) == ' ') continue;
            assertTrue(k + ": " + Integer.toHexString(c), onGradient(c, 0x100012, 0x5B0FFF, 0x9F2FFF, 0xF48DFF, 0xFFFFFF));
        }
        // Glyph 0 and glyph 16 differ, so the colour really changes along the line.
        assertNotEquals(px(4, y), px(4 + 6 * 16, y));
        // Right after the 33 glyphs the band colour is back, as at x 320, so no tag text is drawn.
        assertEquals(px(320, y), px(4 + 6 * 33, y));
        // End the chant (a new cast replaces it) so that it prints nothing into the other tests.
        l.player.getEntityData().func_74775_l("PlayerPersisted").func_82580_o("HexBlackCoffinCooldownEnd");
        l.execute("/blackcoffin normal");
        l.execute("frames 12");
    }

    @Test
    public void badTagArgumentIsSkippedAndTheTagStillApplies() {
        // "scroll=fast" is the argument the gradient tag must skip.
        l.execute("say <grad #FF0000 #0000FF scroll=fast>ABCDE</grad>");
        l.execute("frames 1");
        // "<Player> ", then ABCDE from red to blue, then the bare band.
        int y = height() - 28 - 5;
        // Glyph 9 is "A" and glyph 13 is "E"; glyph 14 is already past the text.
        assertEquals(0xFF0000, px(4 + 6 * 9, y));
        assertEquals(0x0000FF, px(4 + 6 * 13, y));
        assertEquals(px(320, y), px(4 + 6 * 14, y));
    }

    // The entity that the command or verb adds to the server world.
    private static Entity spawned(String line) {
        List<Object> before = new ArrayList<Object>(l.world.field_72996_f);
        l.execute(line);
        List<Object> added = new ArrayList<Object>(l.world.field_72996_f);
        added.removeAll(before);
        // Exactly one new entity, or the command spawned none or several.
        assertEquals(line, 1, added.size());
        return (Entity) added.get(0);
    }

    // Pixels that a world pass adds to a frame.
    private static int drawnBy(Runnable pass) {
        // The baseline is a finished frame without the pass.
        l.execute("frames 1");
        int before = drawn(0, 0, width(), height());
        worldPass = pass;
        try {
            l.execute("frames 1");
        } finally {
            // Cleared in finally, so a pass that throws does not run again in every later frame.
            worldPass = null;
        }
        return drawn(0, 0, width(), height()) - before;
    }

    private static int width() {
        return new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78326_a();
    }

    private static int height() {
        return new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78328_b();
    }

    // Window pixels other than the sky in GUI rectangle [x0, x1) x [y0, y1), read from the back buffer.
    private static int drawn(int x0, int y0, int x1, int y1) {
        int s = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e();
        // GUI units times the scale factor gives window pixels.
        int w = (x1 - x0) * s, h = (y1 - y0) * s;
        ByteBuffer b = BufferUtils.createByteBuffer(w * h * 4);
        GL11.glReadBuffer(GL11.GL_BACK);
        // Rows are packed tight at w * 3 bytes, so pixel i starts at byte i * 3; the default
        // 4-byte alignment would pad them.
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        // GL rows start at the bottom, so the rectangle's lowest window row is windowHeight - y1 *
        // s.
        GL11.glReadPixels(x0 * s, mc.field_71440_d - y1 * s, w, h, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
        int n = 0;
        for (int i = 0; i < w * h; i++) if (((b.get(i * 3) & 255) << 16 | (b.get(i * 3 + 1) & 255) << 8 | b.get(i * 3 + 2) & 255) != SKY) n++;
        return n;
    }

    // Whether rgb lies (within 2 a channel) on the gradient through these stops.
    private static boolean onGradient(int rgb, int... stops) {
        for (int k = 0; k + 1 < stops.length; k++) {
            // 257 steps of 1/256 between each pair of stops, matched within 2 per channel.
            for (int f = 0; f <= 256; f++) {
                boolean near = true;
                // Shifts 0, 8 and 16 pick blue, green and red.
                for (int sh = 0; sh <= 16; sh += 8) {
                    int a = stops[k] >> sh & 255, b = stops[k + 1] >> sh & 255;
                    near &= Math.abs(a + (b - a) * f / 256 - (rgb >> sh & 255)) <= 2;
                }
                if (near) return true;
            }
        }
        return false;
    }

    // The colour at GUI pixel (x, y).
    private static int px(int x, int y) {
        int s = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e();
        ByteBuffer b = BufferUtils.createByteBuffer(16);
        GL11.glReadBuffer(GL11.GL_BACK);
        // The topmost window row of GUI row y, counted from the bottom.
        GL11.glReadPixels(x * s, mc.field_71440_d - y * s - 1, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
        return (b.get(0) & 255) << 16 | (b.get(1) & 255) << 8 | b.get(2) & 255;
    }
}
