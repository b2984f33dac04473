// Stand-in for Minecraft 1.7.10's client, not a real class: the window, the client world and player, the chat and the frames.
package standin;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.DataWatcher;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

// One frame = one tick of the integrated server, one client tick, one render, Display.update().
public class ClientHost {
    static final int WIDTH = 854, HEIGHT = 480;
    // The HUD elements in GuiIngameForge's order; only the chat draws something here.
    private static final ElementType[] HUD = { ElementType.HELMET, ElementType.PORTAL, ElementType.HOTBAR, ElementType.CROSSHAIRS,
            ElementType.BOSSHEALTH, ElementType.HEALTH, ElementType.ARMOR, ElementType.FOOD, ElementType.HEALTHMOUNT, ElementType.AIR,
            ElementType.EXPERIENCE, ElementType.TEXT, ElementType.CHAT };

    public final Minecraft mc;
    private final RenderGlobal renderGlobal = new RenderGlobal();
    private final List<String> chatLines = new ArrayList<String>();
    private int[] pendingClick;
    private Robot robot;
    // Where the pointer goes over the window (window pixels) for key presses and point.
    private int pointerX = WIDTH / 2, pointerY = HEIGHT / 2;
    private EntityPlayerMP serverPlayer;
    // Each entity of the server world and its copy in the client world (null when it has no (World) constructor).
    private final Map<Entity, Entity> mirrors = new IdentityHashMap<Entity, Entity>();

    // Opens the window (once per JVM) and creates the Minecraft singleton, as Minecraft.startGame does before the mods load.
    ClientHost(File runDir) throws LWJGLException {
        if (!Display.isCreated()) {
            Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
            Display.setTitle("HexColorText (stand-in client)");
            try {
                Display.create();
            } catch (LWJGLException e) {
                throw new LWJGLException("Client mode needs an X display (e.g. Xvfb :99 and DISPLAY=:99) and -Djava.library.path=/usr/lib/jni: " + e.getMessage(), e);
            }
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glClearDepth(1.0D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glCullFace(GL11.GL_BACK);
        mc = new Minecraft(runDir, WIDTH, HEIGHT);
    }

    // The resource reload after the mods loaded: TextureStitchEvent.Pre, then every block and item registers its icons.
    void stitchTextures() {
        for (int type = 0; type < 2; type++) {
            TextureMap map = new TextureMap(type, type == 0 ? "textures/blocks" : "textures/items");
            MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(map));
            for (int id = 0; id < 32000; id++) {
                Object o = (type == 0 ? Block.field_149771_c : Item.field_150901_e).func_148754_a(id);
                if (o instanceof Block) ((Block) o).func_149651_a(map);
                else if (o instanceof Item) ((Item) o).func_94581_a(map);
            }
        }
    }

    // The integrated server's player: its chat goes over "the network" to this client.
    EntityPlayerMP serverPlayer(MinecraftServer server, WorldServer world, String name) {
        return new EntityPlayerMP(server, world, name) {
            public void func_145747_a(IChatComponent message) { receiveChat(message); }
        };
    }

    // The client joins: a WorldClient with the EntityClientPlayerMP, same entity id, UUID and place as the server player.
    void join(EntityPlayerMP serverPlayer) throws Exception {
        WorldProvider provider = new WorldProvider();
        provider.setDimension(serverPlayer.field_71093_bK);
        WorldClient world = new WorldClient(provider);
        EntityClientPlayerMP player = new EntityClientPlayerMP(mc, world, serverPlayer.func_70005_c_()) {
            public void func_145747_a(IChatComponent message) { printChat(message); }
        };
        copyFields(Entity.class, serverPlayer, player, "entityId", "entityUniqueID");
        player.func_70012_b(serverPlayer.field_70165_t, serverPlayer.field_70163_u, serverPlayer.field_70161_v, serverPlayer.field_70177_z, serverPlayer.field_70125_A);
        world.func_72838_d(player);
        mc.field_71441_e = world;
        mc.field_71439_g = player;
        mc.field_71451_h = player;
        this.serverPlayer = serverPlayer;
    }

    private static void copyFields(Class<?> type, Object from, Object to, String... names) throws Exception {
        for (String name : names) {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(to, f.get(from));
        }
    }

    // The server's entity packets: a spawn makes a copy in the client world (same class, id and UUID), each tick moves it
    // and brings its DataWatcher values, a removal (or death) takes it out.
    private void syncEntities() throws Exception {
        World from = serverPlayer.field_70170_p, to = mc.field_71441_e;
        for (Object o : from.field_72996_f) {
            Entity e = (Entity) o;
            if (e == serverPlayer || e.field_70128_L || mirrors.containsKey(e)) continue;
            Entity copy = null;
            try {
                copy = e.getClass().getConstructor(World.class).newInstance(to);
                copyFields(Entity.class, e, copy, "entityId", "entityUniqueID");
                copy.func_70012_b(e.field_70165_t, e.field_70163_u, e.field_70161_v, e.field_70177_z, e.field_70125_A);
                to.func_72838_d(copy);
            } catch (ReflectiveOperationException noSpawnPacket) {
                copy = null;
            }
            mirrors.put(e, copy);
        }
        Field watched = DataWatcher.class.getDeclaredField("watchedObjects");
        watched.setAccessible(true);
        for (Iterator<Map.Entry<Entity, Entity>> it = mirrors.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Entity> m = it.next();
            Entity e = m.getKey(), copy = m.getValue();
            if (e.field_70128_L || !from.field_72996_f.contains(e)) {
                if (copy != null) { copy.field_70128_L = true; to.field_72996_f.remove(copy); }
                it.remove();
            } else if (copy != null) {
                ((Map) watched.get(copy.field_70180_af)).putAll((Map) watched.get(e.field_70180_af));
                copy.func_70107_b(e.field_70165_t, e.field_70163_u, e.field_70161_v);
                copy.field_70177_z = e.field_70177_z;
                copy.field_70125_A = e.field_70125_A;
            }
        }
    }

    // The server's slot and held-item packets (S2FPacketSetSlot, S09PacketHeldItemChange): the client player's inventory
    // follows the server player's.
    private void syncInventory() {
        if (serverPlayer == null) return;
        InventoryPlayer from = serverPlayer.field_71071_by, to = mc.field_71439_g.field_71071_by;
        for (int i = 0; i < from.func_70302_i_(); i++) {
            ItemStack s = from.func_70301_a(i);
            if (!ItemStack.func_77989_b(s, to.func_70301_a(i))) to.func_70299_a(i, s == null ? null : s.func_77946_l());
        }
        to.field_70461_c = from.field_70461_c;
        // The open window's slots (S2FPacketSetSlot with its window id), when the client has the same window open.
        Container window = serverPlayer.field_71070_bA, open = mc.field_71439_g.field_71070_bA;
        if (window == serverPlayer.field_71069_bz || open.field_75152_c != window.field_75152_c) return;
        for (int i = 0; i < Math.min(window.field_75151_b.size(), open.field_75151_b.size()); i++) {
            ItemStack s = window.func_75139_a(i).func_75211_c();
            Slot slot = open.func_75139_a(i);
            if (!ItemStack.func_77989_b(s, slot.func_75211_c())) slot.func_75215_d(s == null ? null : s.func_77946_l());
        }
    }

    // S02PacketChat arriving: ClientChatReceivedEvent may cancel or replace the message, then the chat GUI prints it.
    void receiveChat(IChatComponent message) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message);
        if (MinecraftForge.EVENT_BUS.post(event) || event.message == null) return;
        printChat(event.message);
    }

    // GuiNewChat.printChatMessage: wrapped to the chat width (320) by the game's font renderer; also one plain line on stdout.
    void printChat(IChatComponent message) {
        String text = message.func_150260_c();
        System.out.println(text.replaceAll("(?i)\u00a7[0-9A-FK-OR]", ""));
        for (Object line : mc.field_71466_p.func_78271_c(text, 320)) chatLines.add(0, (String) line);
        while (chatLines.size() > 100) chatLines.remove(chatLines.size() - 1);
    }

    // The keys (KeyBinding codes: a key, or a mouse button as button - 100) go down through the X server (XTEST), stay down
    // for N frames, then come up; each wait lasts until the window's LWJGL Keyboard/Mouse shows it. The release reaches the
    // game's input loop in the next tick.
    void holdKeys(MinecraftServer server, int[] codes, int frames) throws Exception {
        int[] awt = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            awt[i] = awtCode(codes[i]);
            if (awt[i] == 0) { System.out.println("AWT's Robot has no key for " + (codes[i] < 0 ? "mouse button " + (codes[i] + 100) : Keyboard.getKeyName(codes[i]))); return; }
        }
        // Without a window manager the X focus follows the pointer.
        point(-1, -1);
        try {
            for (int i = 0; i < codes.length; i++) robotKey(codes[i], awt[i], true);
            awaitInput(codes, true);
            for (int i = 0; i < frames; i++) frame(server);
        } finally {
            for (int i = codes.length - 1; i >= 0; i--) robotKey(codes[i], awt[i], false);
        }
        awaitInput(codes, false);
    }

    // AWT's key code (VK_) for an LWJGL key, or its button mask for a mouse button (LWJGL's 0, 1, 2 are left, right, middle;
    // AWT's 1, 3, 2); 0 when AWT has none.
    private static int awtCode(int code) throws IllegalAccessException {
        if (code < 0) return code >= -100 && code <= -98 ? java.awt.event.InputEvent.getMaskForButton(new int[] { 1, 3, 2 }[code + 100]) : 0;
        String name = Keyboard.getKeyName(code);
        for (int i = 0; i < VK_NAMES.length; i += 2) if (VK_NAMES[i].equals(name)) name = VK_NAMES[i + 1];
        try {
            return KeyEvent.class.getField("VK_" + name).getInt(null);
        } catch (NoSuchFieldException e) {
            return 0;
        }
    }

    // LWJGL key names that AWT names otherwise (AWT's Robot has one Ctrl, Shift and Alt key: the left one).
    private static final String[] VK_NAMES = { "LCONTROL", "CONTROL", "LSHIFT", "SHIFT", "LMENU", "ALT", "RETURN", "ENTER", "BACK", "BACK_SPACE",
            "CAPITAL", "CAPS_LOCK", "LBRACKET", "OPEN_BRACKET", "RBRACKET", "CLOSE_BRACKET", "APOSTROPHE", "QUOTE", "GRAVE", "BACK_QUOTE",
            "PRIOR", "PAGE_UP", "NEXT", "PAGE_DOWN" };

    private void robotKey(int code, int awt, boolean down) {
        if (code < 0 && down) robot.mousePress(awt);
        else if (code < 0) robot.mouseRelease(awt);
        else if (down) robot.keyPress(awt);
        else robot.keyRelease(awt);
    }

    private static void awaitInput(int[] codes, boolean down) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 2000L; ; Thread.sleep(5L)) {
            Display.processMessages();
            boolean all = true;
            for (int code : codes) all &= (code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code)) == down;
            if (all) return;
            if (System.currentTimeMillis() > end) throw new IllegalStateException("The window did not get the key " + (down ? "press" : "release") + " (has it the X focus?)");
        }
    }

    // Moves the pointer over the window to GUI coordinates (negative: where it was), e.g. over a slot for its tooltip.
    void point(int x, int y) throws Exception {
        int scale = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e();
        if (x >= 0 && y >= 0) { pointerX = x * scale + scale / 2; pointerY = y * scale + scale / 2; }
        if (robot == null) robot = new Robot();
        robot.mouseMove(Display.getX() + pointerX, Display.getY() + pointerY);
    }

    // A left click at GUI coordinates for the open screen in the next tick.
    void click(int x, int y) { pendingClick = new int[] { x, y }; }

    // The centre of the open screen's button whose text (without § codes) is the label, or null.
    int[] buttonCentre(String label) throws Exception {
        if (mc.field_71462_r == null) return null;
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        f.setAccessible(true);
        for (Object o : (List<?>) f.get(mc.field_71462_r)) {
            GuiButton b = (GuiButton) o;
            if (b.field_146125_m && b.field_146126_j != null && b.field_146126_j.replaceAll("(?i)\u00a7[0-9A-FK-OR]", "").trim().equalsIgnoreCase(label)) {
                return new int[] { b.field_146128_h + b.field_146120_f / 2, b.field_146129_i + b.field_146121_g / 2 };
            }
        }
        return null;
    }

    // The key code of a binding (by its description), a key code (a number), a key name (L, ESCAPE) or a mouse button name
    // (BUTTON1 is the right one; its code is button - 100, as a binding keeps it); 0 when none.
    int keyCode(String name) {
        List<KeyBinding> all = new ArrayList<KeyBinding>(ClientRegistry.getKeyBindings());
        for (KeyBinding kb : mc.field_71474_y.field_74324_K) all.add(kb);
        for (KeyBinding kb : all) if (kb.func_151464_g().equalsIgnoreCase(name)) return kb.func_151463_i();
        if (name.matches("\\d+")) return Integer.parseInt(name);
        int key = Keyboard.getKeyIndex(name.toUpperCase()), button = Mouse.getButtonIndex(name.toUpperCase());
        return key != 0 || button < 0 ? key : button - 100;
    }

    void frame(MinecraftServer server) throws Exception {
        server.func_71217_p();
        if (serverPlayer != null) syncEntities();
        syncInventory();
        mc.runScheduledTasks();
        tick();
        render(1.0F);
        Display.update();
    }

    // Minecraft.runTick: ClientTickEvent START, the screen's input (it takes the LWJGL events while it is open) and update, then
    // the mouse and keyboard events (MouseEvent, key bindings, the screen, MouseInputEvent / KeyInputEvent), the client world,
    // ClientTickEvent END.
    private void tick() throws Exception {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        GuiScreen screen = mc.field_71462_r;
        if (screen != null) {
            screen.func_146269_k();
            if (pendingClick != null) {
                invoke(screen, "func_73864_a", new Class<?>[] { int.class, int.class, int.class }, pendingClick[0], pendingClick[1], 0);
                invoke(screen, "func_146286_b", new Class<?>[] { int.class, int.class, int.class }, pendingClick[0], pendingClick[1], 0);
            }
            if (mc.field_71462_r != null) mc.field_71462_r.func_73876_c();
        }
        pendingClick = null;
        while (Mouse.next()) {
            if (MinecraftForge.EVENT_BUS.post(new MouseEvent())) continue;
            int button = Mouse.getEventButton() - 100;
            KeyBinding.func_74510_a(button, Mouse.getEventButtonState());
            if (Mouse.getEventButtonState()) KeyBinding.func_74507_a(button);
            if (mc.field_71462_r != null) mc.field_71462_r.func_146274_d();
            FMLCommonHandler.instance().bus().post(new InputEvent.MouseInputEvent());
        }
        while (Keyboard.next()) {
            KeyBinding.func_74510_a(Keyboard.getEventKey(), Keyboard.getEventKeyState());
            if (Keyboard.getEventKeyState()) {
                KeyBinding.func_74507_a(Keyboard.getEventKey());
                if (mc.field_71462_r != null) mc.field_71462_r.func_146282_l();
            }
            FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
        }
        // The inventory key opens the player's inventory screen when no screen is open.
        while (mc.field_71474_y.field_151445_Q.func_151468_f()) if (mc.field_71462_r == null) mc.func_147108_a(new GuiInventory(mc.field_71439_g));
        if (mc.field_71441_e != null) mc.field_71441_e.func_72835_b();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // Calls the screen's own (possibly overridden, protected) input method.
    private static void invoke(GuiScreen screen, String name, Class<?>[] types, Object... args) throws Exception {
        for (Class<?> c = screen.getClass(); ; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                try {
                    m.invoke(screen, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
                }
                return;
            } catch (NoSuchMethodException inherited) {
                if (c == GuiScreen.class) throw inherited;
            }
        }
    }

    // EntityRenderer.updateCameraAndRender: RenderTickEvent START, the world (only RenderWorldLastEvent), the HUD, the screen, END.
    private void render(float partialTicks) {
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTicks));
        GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
        GL11.glClearColor(0.47F, 0.65F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (mc.field_71441_e != null && mc.field_71439_g != null) {
            setupCamera();
            renderEntities(partialTicks);
            MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(renderGlobal, partialTicks));
        }
        ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        setupOverlay(res);
        int mouseX = Mouse.getX() * res.func_78326_a() / mc.field_71443_c;
        int mouseY = res.func_78328_b() - Mouse.getY() * res.func_78328_b() / mc.field_71440_d - 1;
        if (mc.field_71441_e != null) hud(partialTicks, res, mouseX, mouseY);
        GuiScreen screen = mc.field_71462_r;
        if (screen != null) {
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            if (!MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Pre(screen, mouseX, mouseY, partialTicks))) screen.func_73863_a(mouseX, mouseY, partialTicks);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen, mouseX, mouseY, partialTicks));
        }
        setupOverlay(res);
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTicks));
    }

    // Perspective (fov 70) at the player's eyes, looking along its yaw and pitch; RenderManager's render position is the player's.
    private void setupCamera() {
        Entity view = mc.field_71451_h != null ? mc.field_71451_h : mc.field_71439_g;
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        double near = 0.05D, top = near * Math.tan(Math.toRadians(35.0D)), right = top * mc.field_71443_c / mc.field_71440_d;
        GL11.glFrustum(-right, right, -top, top, near, 256.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(view.field_70125_A, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(view.field_70177_z + 180.0F, 0.0F, 1.0F, 0.0F);
        RenderManager.field_78725_b = view.field_70165_t;
        RenderManager.field_78726_c = view.field_70163_u;
        RenderManager.field_78723_d = view.field_70161_v;
        RenderManager.field_78727_a.field_78735_i = view.field_70177_z;
        RenderManager.field_78727_a.field_78732_j = view.field_70125_A;
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    // RenderGlobal.renderEntities: every entity of the client world but the viewer, through its registered renderer, at its
    // place (between its last and this tick's) relative to the camera.
    private void renderEntities(float partialTicks) {
        for (Object o : new ArrayList<Object>(mc.field_71441_e.field_72996_f)) {
            Entity e = (Entity) o;
            if (e == mc.field_71451_h || e == mc.field_71439_g) continue;
            double x = e.field_70142_S + (e.field_70165_t - e.field_70142_S) * partialTicks;
            double y = e.field_70137_T + (e.field_70163_u - e.field_70137_T) * partialTicks;
            double z = e.field_70136_U + (e.field_70161_v - e.field_70136_U) * partialTicks;
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            RenderManager.field_78727_a.func_147940_a(e, x - RenderManager.field_78725_b, y - RenderManager.field_78726_c, z - RenderManager.field_78723_d,
                    e.field_70126_B + (e.field_70177_z - e.field_70126_B) * partialTicks, partialTicks);
        }
    }

    // EntityRenderer.setupOverlayRendering: GUI pixels (scaled) with y down, and the GUI's GL state.
    private static void setupOverlay(ScaledResolution res) {
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0D, res.func_78326_a(), res.func_78328_b(), 0.0D, 1000.0D, 3000.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // GuiIngameForge.renderGameOverlay: Pre/Post for ALL and for each element; a canceled Pre skips the element.
    private void hud(float partialTicks, ScaledResolution res, int mouseX, int mouseY) {
        RenderGameOverlayEvent parent = new RenderGameOverlayEvent(partialTicks, res, mouseX, mouseY);
        if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, ElementType.ALL))) return;
        for (ElementType type : HUD) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, type))) continue;
            if (type == ElementType.CHAT) drawChat(res);
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, type));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, ElementType.ALL));
    }

    // GuiNewChat.drawChat: the last 10 lines upwards from 48 px above the bottom, each on a translucent black band.
    private void drawChat(ScaledResolution res) {
        int bottom = res.func_78328_b() - 28;
        for (int i = 0; i < Math.min(10, chatLines.size()); i++) {
            int y = bottom - i * 9;
            Gui.func_73734_a(2, y - 9, 2 + 324, y, 0x80000000);
            mc.field_71466_p.func_78261_a(chatLines.get(i), 2, y - 8, 0xFFFFFFFF);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
