package com.example.examplemod.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import JinRyuu.JBRA.ModelBipedDBC;
import JinRyuu.JBRA.RenderPlayerJBRA;
import JinRyuu.JRMCore.JRMCoreGui;

import com.example.examplemod.client.HexHairHooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.nbt.NBTTagCompound;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.script.GuiScriptGlobal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Launcher;

/**
 * The core plugin's transformers as the launcher applies them: each check is a static method of this class run inside the
 * launcher's class loader, where the targets (the stand-ins' classes) are loaded patched and their methods call the hooks.
 */
public class TransformersTest {
    /**
     * Each call of inLauncher takes a new folder from here, so no two checks share a run folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anyShapePortalBreaksWithItsFrame() throws Throwable { inLauncher("portal"); }

    @Test
    public void vanillaGlassHidesTheSideItSharesWithGlowGlass() throws Throwable { inLauncher("glass"); }

    @Test
    public void jbraDrawsTheTailTokenOfThePlayersTailSettings() throws Throwable { inLauncher("jbraTail"); }

    @Test
    public void jrmcoreActionMenuCallsTheGuiHooks() throws Throwable { inLauncher("jrmcoreActionMenu"); }

    @Test
    public void customNpcDialogTextWrapsByItsVisibleWidth() throws Throwable { inLauncher("customNpcDialog"); }

    @Test
    public void customNpcGlobalScriptScreenUsesTheFittedTexture() throws Throwable { inLauncher("customNpcScriptScreen"); }

    @Test
    public void aClassNoTransformerTargetsPassesUnchanged() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = Block.class.getResourceAsStream("Block.class");
        for (int b; (b = in.read()) >= 0; ) buf.write(b);
        byte[] bytes = buf.toByteArray();
        String[] transformers = new HexColorTextCorePlugin().getASMTransformerClass();
        // This pins the plugin's transformer count, so adding or removing a transformer means
        // changing this number.
        assertEquals(6, transformers.length);
        for (String t : transformers) {
            // This uses assertSame, not assertEquals: a transformer that does not target the class
            // must hand back the very array it was given. The transformer's name is the failure
            // message.
            assertSame(t, bytes, ((IClassTransformer) Class.forName(t).newInstance()).transform(Block.class.getName(), Block.class.getName(), bytes));
        }
    }

    // Runs the static method `check` of this class inside the launcher's class loader (core plugin read from the class path).
    private void inLauncher(String check) throws Throwable {
        try {
            // Loading this class by name through the launcher's loader gives a second copy whose
            // static methods see the patched classes. Calling the method directly here would run
            // against unpatched ones.
            Method m = Launcher.classLoader().loadClass(getClass().getName()).getDeclaredMethod(check, File.class);
            // The checks are package-private, and the copy sits in another loader's runtime
            // package, so reflection needs access granted.
            m.setAccessible(true);
            m.invoke(null, tmp.newFolder());
        } catch (InvocationTargetException e) {
            // Unwrapping makes a failed assertion inside the check report as itself, not as an
            // InvocationTargetException.
            throw e.getCause();
        }
    }

    // ===== run inside the launcher's class loader =====

    static void portal(File dir) throws Exception {
        Launcher l = Launcher.bootServer(dir);
        // A 1x2 opening in obsidian (no vanilla portal shape), lit with flint and steel.
        int[][] frame = { { 0, 64 }, { 0, 67 }, { -1, 65 }, { -1, 66 }, { 1, 65 }, { 1, 66 } };
        for (int[] f : frame) l.execute("setblock " + f[0] + " " + f[1] + " 0 obsidian");
        l.execute("give flint_and_steel");
        // Side 1 is the top face of the lowest frame block, so the fire lands in the bottom cell
        // of the opening.
        l.execute("useon 0 64 0 1");
        assertSame(Blocks.field_150427_aO, l.world.func_147439_a(0, 66, 0));
        // A change beside the whole frame leaves the portal; breaking the frame clears it (BlockPortal's neighbour change).
        l.execute("setblock 0 65 1 obsidian");
        assertSame(Blocks.field_150427_aO, l.world.func_147439_a(0, 65, 0));
        // Removing one side block must clear both cells of the opening, not only the one beside
        // it.
        l.execute("setblock 1 66 0 air");
        assertSame(Blocks.field_150350_a, l.world.func_147439_a(0, 65, 0));
        assertSame(Blocks.field_150350_a, l.world.func_147439_a(0, 66, 0));
    }

    static void glass(File dir) throws Exception {
        Launcher l = Launcher.bootServer(dir);
        l.execute("setblock 0 64 0 glass");
        l.execute("setblock 1 64 0 hexcolortext:glow_blue_glass");
        Block glass = Blocks.field_150359_w;
        // Side 5 faces x+1 (glow glass), side 4 faces x-1 (air).
        assertFalse(glass.func_149646_a(l.world, 1, 64, 0, 5));
        assertTrue(glass.func_149646_a(l.world, -1, 64, 0, 4));
    }

    static void jbraTail(File dir) throws Exception {
        Launcher l = Launcher.bootServer(dir);
        AbstractClientPlayer player = new EntityClientPlayerMP(null, l.world, "Goku");
        NBTTagCompound tail = new NBTTagCompound();
        tail.func_74757_a("Enabled", true);
        tail.func_74778_a("Token", "SJT3");
        // The sync is keyed by the UUID string of the same player later handed to the render pass.
        HexHairHooks.applyTailSync(player.func_110124_au().toString(), tail);
        ModelBipedDBC model = new RenderPlayerJBRA().modelMain;
        // While JBRA draws this player's tail, the Saiyan tail token becomes the player's own.
        HexHairHooks.beginLiveTailRenderPass(model, 0.0625F, 0, 0, player, 0);
        assertEquals("SJT3", model.renderHairs(0.0625F, "SJT1", ""));
        HexHairHooks.endLiveTailRenderPass();
        // After the pass ends, the requested token comes back unchanged, so the override must not
        // outlast the pass.
        assertEquals("SJT1", model.renderHairs(0.0625F, "SJT1", ""));
    }

    static void jrmcoreActionMenu(File dir) {
        // The hooks' debug log (read once, when the hooks load) shows each call.
        System.setProperty("hex.debug.jrmgui", "true");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new JRMCoreGui().renderActionMenu();
        } finally {
            // These are restored in finally so a failing render leaves neither System.out captured
            // nor the flag set for later checks.
            System.setOut(old);
            System.clearProperty("hex.debug.jrmgui");
        }
        // The captured output is the failure message, so a miss shows what was actually logged.
        assertTrue(out.toString(), out.toString().contains("[JRMGuiDebug] ActionMenu.enter owner=JinRyuu.JRMCore.JRMCoreGui"));
        assertTrue(out.toString(), out.toString().contains("[JRMGuiDebug] ActionMenu.exit owner=JinRyuu.JRMCore.JRMCoreGui"));
    }

    static void customNpcDialog(File dir) {
        new Minecraft(dir, 320, 240);
        // 11 letters of 6 px fit in 70 px; counted with their tags (24 characters) they would not.
        TextBlockClient block = new TextBlockClient("<#FF0000>Hello</#> world", 70, false);
        assertEquals(1, block.lines.size());
        // The single line keeps its colour tags; only the width measure leaves them out.
        assertEquals("<#FF0000>Hello</#> world", block.lines.get(0).func_150260_c());
    }

    static void customNpcScriptScreen(File dir) {
        // The hexcolortext domain shows the transformer replaced the screen's texture.
        assertEquals("hexcolortext:textures/gui/customnpc_script_global_menubg.png", new GuiScriptGlobal().background.toString());
    }
}
