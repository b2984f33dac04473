// Stand-in for Forge/FML and Minecraft: the host that loads the mod, not a real class.
package standin;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.common.registry.VillagerRegistry;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import cpw.mods.fml.relauncher.Side;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import net.minecraft.block.Block;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.ChestGenHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fluids.FluidContainerRegistry;
import net.minecraftforge.fluids.FluidRegistry;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.lwjgl.opengl.Display;
import org.objectweb.asm.Opcodes;

// Plays Forge's part: loads the @Mod classes, runs their start-up, makes a server, a world and a player, then reads verbs.
// Client mode adds the window, the client world and player (ClientHost) and runs frames.
public class Launcher {
    static final String HELP = "Verbs: /<command> [args] | say <text> | give <item> [count] [meta] | hold <slot> | use | summon <entity> [x y z] | attack <entityId> | tick [N]" + PlayerVerbs.HELP + " | quit";
    static final String CLIENT_HELP = " | key <binding description, key name, mouse button or code>[+<another>...] [frames [taps]] | click <button text> or click <x> <y> | point <x> <y> | frames [N]";

    private static Enchantment[] hostEnchantments;
    private static final Map<Object, Object> hostState = new IdentityHashMap<Object, Object>();

    // Every @Mod class found, in class path order (HexColorText, and the other mods' stand-ins when they are there).
    public final List<Object> mods = new ArrayList<Object>();
    public MinecraftServer server;
    public WorldServer world;
    public EntityPlayerMP player;
    // Client mode only: the window, the client world and player, the frames.
    public ClientHost client;

    private Launcher() { }

    public static void main(String[] args) throws Exception {
        // As LaunchWrapper does: the game runs inside a class loader that passes its classes through the core plugins'
        // transformers; main starts again in there.
        if (!(Launcher.class.getClassLoader() instanceof LaunchClassLoader)) {
            ClassLoader loader = classLoader();
            Thread.currentThread().setContextClassLoader(loader);
            try {
                loader.loadClass(Launcher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
            }
            return;
        }
        String modClass = null;
        for (int i = 0; i + 1 < args.length; i++) if ("--mod".equals(args[i])) modClass = args[i + 1];
        if (args.length == 0 || !("server".equals(args[0]) || "client".equals(args[0]))) {
            System.err.println("Usage: standin.Launcher server|client [--mod <class>]");
            System.exit(2);
        }
        boolean client = "client".equals(args[0]);
        final Launcher launcher = client ? bootClient(new File("run"), modClass) : bootServer(new File("run"), modClass);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        if (!client) {
            for (String line; (line = in.readLine()) != null; ) if (!launcher.run(line)) break;
            return;
        }
        // The client renders 20 frames a second; console lines run between frames on this (the GL) thread.
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread("console") {
            public void run() {
                try {
                    for (String line; (line = in.readLine()) != null; ) lines.put(line);
                } catch (Exception ignored) {
                }
                lines.add("quit");
            }
        };
        reader.setDaemon(true);
        reader.start();
        String lastFailure = null;
        while (!Display.isCloseRequested()) {
            long start = System.currentTimeMillis();
            String line = lines.poll();
            if (line != null && !launcher.run(line)) break;
            try {
                launcher.client.frame(launcher.server);
                lastFailure = null;
            } catch (Throwable t) {
                // A failure that repeats every frame is printed once.
                if (!String.valueOf(t).equals(lastFailure)) t.printStackTrace(System.out);
                lastFailure = String.valueOf(t);
            }
            Thread.sleep(Math.max(1L, 50L - (System.currentTimeMillis() - start)));
        }
        Display.destroy();
    }

    private boolean run(String line) {
        try {
            return execute(line);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            return true;
        }
    }

    public static Launcher bootServer(File runDir) throws Exception { return bootServer(runDir, null); }

    // The dedicated server's start: preInit, init, postInit, serverStarting, then one player logs in.
    public static Launcher bootServer(File runDir, String modClass) throws Exception { return boot(runDir, modClass, false); }

    public static Launcher bootClient(File runDir) throws Exception { return bootClient(runDir, null); }

    // Single player: the window and Minecraft, the mod with its client proxy, the integrated server, then the client joins.
    public static Launcher bootClient(File runDir, String modClass) throws Exception { return boot(runDir, modClass, true); }

    private static Launcher boot(File runDir, String modClass, boolean client) throws Exception {
        List<String> modClasses = modClass != null ? Collections.singletonList(modClass) : findClasses(false);
        if (modClasses.isEmpty()) throw new IllegalStateException("No @Mod class on the class path; name one with --mod <class>");
        resetHost();
        Launcher l = new Launcher();
        FMLCommonHandler.instance().setSide(client ? Side.CLIENT : Side.SERVER);
        if (client) l.client = new ClientHost(runDir);
        for (String name : modClasses) {
            Class<?> type = Class.forName(name);
            Object mod = type.newInstance();
            l.mods.add(mod);
            for (Field f : type.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.isAnnotationPresent(Mod.Instance.class)) f.set(null, mod);
                SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                if (proxy != null) f.set(null, Class.forName(client ? proxy.clientSide() : proxy.serverSide()).newInstance());
            }
        }
        System.out.println("[Launcher] Mods: " + modClasses);
        File configDir = new File(runDir, "config");
        configDir.mkdirs();
        // As FML: each phase runs for every mod before the next phase begins.
        for (Object mod : l.mods) l.fire(mod, new FMLPreInitializationEvent(configDir, modId(mod)));
        for (Object mod : l.mods) l.fire(mod, new FMLInitializationEvent());
        for (Object mod : l.mods) l.fire(mod, new FMLPostInitializationEvent());
        if (client) l.client.stitchTextures();

        l.server = new MinecraftServer();
        l.world = new WorldServer(l.server, 0);
        l.server.field_71305_c = new WorldServer[] { l.world };
        for (Object mod : l.mods) l.fire(mod, new FMLServerStartingEvent(l.server));
        TreeSet<String> names = new TreeSet<String>();
        for (Object c : ((CommandHandler) l.server.func_71187_D()).func_71555_a().values()) names.add("/" + ((ICommand) c).func_71517_b());
        System.out.println("[Launcher] Server commands: " + names);

        l.player = client ? l.client.serverPlayer(l.server, l.world, "Player") : new EntityPlayerMP(l.server, l.world, "Player");
        l.player.func_70012_b(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        l.server.func_71203_ab().func_152605_a(l.player.func_70005_c_());
        l.server.func_71203_ab().func_72377_c(l.player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(l.player));
        if (client) l.client.join(l.player);
        System.out.println("[Launcher] " + l.player.func_70005_c_() + " joined (entity " + l.player.func_145782_y() + "). " + HELP + (client ? CLIENT_HELP : ""));
        return l;
    }

    // A repeat boot in one JVM (tests): the host's registries and event buses go back to what they held before the
    // first boot, so the mod registers its items, blocks, enchantments, recipes and handlers anew. The mod's own
    // static state is not reset.
    private static void resetHost() throws Exception {
        Object[] holders = { Item.field_150901_e, Block.field_149771_c, MinecraftForge.EVENT_BUS, FMLCommonHandler.instance().bus(),
                CraftingManager.func_77594_a(), VillagerRegistry.instance(), GameRegistry.class, EntityRegistry.class,
                FluidRegistry.class, FluidContainerRegistry.class, ChestGenHooks.class };
        if (hostEnchantments != null) {
            System.arraycopy(hostEnchantments, 0, Enchantment.field_77331_b, 0, hostEnchantments.length);
            for (Map.Entry<Object, Object> e : hostState.entrySet()) {
                if (e.getKey() instanceof Map) { ((Map) e.getKey()).clear(); ((Map) e.getKey()).putAll((Map) copy(e.getValue())); }
                else { ((Collection) e.getKey()).clear(); ((Collection) e.getKey()).addAll((Collection) copy(e.getValue())); }
            }
            return;
        }
        hostEnchantments = Enchantment.field_77331_b.clone();
        for (Object h : holders) {
            boolean statics = h instanceof Class;
            for (Field f : (statics ? (Class<?>) h : h.getClass()).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) != statics) continue;
                f.setAccessible(true);
                Object v = f.get(statics ? null : h);
                if (v instanceof Map || v instanceof Collection) hostState.put(v, copy(v));
            }
        }
    }

    private static Object copy(Object v) {
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (!(v instanceof Collection)) return v;
        Collection<Object> c = v instanceof Set ? new LinkedHashSet<Object>() : new ArrayList<Object>();
        for (Object o : (Collection<?>) v) c.add(copy(o));
        return c;
    }

    private static String modId(Object mod) { return mod.getClass().getAnnotation(Mod.class).modid(); }

    // Calls the mod's @Mod.EventHandler method for this event, as FML does, with the mod active (what it registers takes its id).
    private void fire(Object mod, Object event) throws Exception {
        GameRegistry.setActiveModId(modId(mod));
        for (Method m : mod.getClass().getMethods()) {
            if (!m.isAnnotationPresent(Mod.EventHandler.class) || m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(mod, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
            }
        }
    }

    // Runs one line from the console: a command as the player, or a verb. False on quit.
    public boolean execute(String line) {
        try {
            return verb(line);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean verb(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        String rest = line.trim().substring(a[0].length()).trim();
        if (a[0].isEmpty()) return true;
        if (a[0].startsWith("/")) {
            // On a client, Forge's client commands run there; every other command goes to the server.
            if (client != null && ClientCommandHandler.instance.func_71555_a().containsKey(a[0].substring(1))) ClientCommandHandler.instance.func_71556_a(client.mc.field_71439_g, line.trim());
            else server.func_71187_D().func_71556_a(player, line.trim());
        } else if (a[0].equals("say") && rest.length() > 0) {
            for (Object p : server.func_71203_ab().field_72404_b) ((EntityPlayerMP) p).func_145747_a(new ChatComponentText("<" + player.func_70005_c_() + "> " + rest));
        } else if (client != null && a[0].equals("point") && a.length == 3) {
            client.point(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            client.frame(server);
        } else if (client != null && a[0].equals("frames")) {
            int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
            for (int i = 0; i < n; i++) client.frame(server);
        } else if (client != null && a[0].equals("key") && rest.length() > 0) {
            // key <key>[+<key>...] [frames [taps]]: the keys held together for N frames (default 1), as many times (a frame between).
            int counts = 0;
            while (counts < 2 && a.length > counts + 2 && a[a.length - 1 - counts].matches("\\d+")) counts++;
            int frames = counts > 0 ? Integer.parseInt(a[a.length - counts]) : 1, taps = counts > 1 ? Integer.parseInt(a[a.length - 1]) : 1;
            String[] names = String.join(" ", Arrays.copyOfRange(a, 1, a.length - counts)).split("\\+");
            int[] codes = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                codes[i] = client.keyCode(names[i].trim());
                if (codes[i] == 0) { System.out.println("Unknown key: " + names[i]); return true; }
            }
            for (int i = 0; i < taps; i++) {
                if (i > 0) client.frame(server);
                client.holdKeys(server, codes, frames);
            }
        } else if (client != null && a[0].equals("click") && rest.length() > 0) {
            int[] at = a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+") ? new int[] { Integer.parseInt(a[1]), Integer.parseInt(a[2]) } : client.buttonCentre(rest);
            if (at == null || client.mc.field_71462_r == null) { System.out.println(client.mc.field_71462_r == null ? "No screen open." : "No button: " + rest); return true; }
            client.click(at[0], at[1]);
            client.frame(server);
        } else if (a[0].equals("give") && a.length > 1) {
            Item item = (Item) Item.field_150901_e.func_82594_a(a[1]);
            if (item == null) { System.out.println("Unknown item: " + a[1]); return true; }
            int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            player.field_71071_by.func_70441_a(new ItemStack(item, count, a.length > 3 ? Integer.parseInt(a[3]) : 0));
            System.out.println("Given " + Item.field_150901_e.func_148750_c(item) + " * " + count + "; inventory: " + inventory());
        } else if (a[0].equals("hold") && a.length > 1) {
            player.field_71071_by.field_70461_c = Math.max(0, Math.min(8, Integer.parseInt(a[1])));
            System.out.println("Holding slot " + player.field_71071_by.field_70461_c + ": " + describe(player.func_70694_bm()));
        } else if (a[0].equals("use")) {
            ItemStack held = player.func_70694_bm();
            if (held == null) { System.out.println("Nothing held."); return true; }
            String used = describe(held);
            ItemStack result = held.func_77973_b().func_77659_a(held, world, player);
            player.field_71071_by.field_70462_a[player.field_71071_by.field_70461_c] = result == null || result.field_77994_a <= 0 ? null : result;
            System.out.println("Used " + used + "; now holding " + describe(player.func_70694_bm()));
        } else if (a[0].equals("summon") && a.length > 1) {
            Entity e = EntityRegistry.createEntityByName(a[1], world);
            if (e == null) e = vanillaMob(a[1]);
            double x = a.length > 4 ? Double.parseDouble(a[2]) : player.field_70165_t + 2.0D;
            double y = a.length > 4 ? Double.parseDouble(a[3]) : player.field_70163_u;
            double z = a.length > 4 ? Double.parseDouble(a[4]) : player.field_70161_v;
            e.func_70012_b(x, y, z, 0.0F, 0.0F);
            world.func_72838_d(e);
            System.out.println("Summoned " + e.func_70005_c_() + " (entity " + e.func_145782_y() + ") at " + x + " " + y + " " + z);
        } else if (a[0].equals("attack") && a.length > 1) {
            Entity e = world.func_73045_a(Integer.parseInt(a[1]));
            if (e == null) { System.out.println("No entity " + a[1]); return true; }
            Map<Entity, Float> before = PlayerVerbs.health(world);
            player.func_71059_n(e);
            System.out.println("Attacked " + e.func_70005_c_() + (e instanceof EntityLivingBase ? ": health " + ((EntityLivingBase) e).func_110143_aJ() : "") + (e.field_70128_L ? " (dead)" : "") + PlayerVerbs.othersHurt(before, e));
        } else if (a[0].equals("tick")) {
            int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
            Map<Entity, Float> before = PlayerVerbs.health(world);
            for (int i = 0; i < n; i++) server.func_71217_p();
            System.out.println("Ticked " + n + "; world time " + world.func_82737_E() + (player.func_70651_bq().isEmpty() ? "" : "; effects " + player.func_70651_bq()) + PlayerVerbs.othersHurt(before, null));
        } else if (a[0].equals("quit")) {
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
            return false;
        } else if (!PlayerVerbs.run(this, a)) {
            System.out.println(HELP + (client != null ? CLIENT_HELP : ""));
        }
        return true;
    }

    // A vanilla mob the stand-in has (net.minecraft.entity.monster/passive.Entity<Name>), else a plain living one.
    private Entity vanillaMob(final String name) {
        for (String pkg : new String[] { "monster", "passive" }) {
            try {
                return (Entity) Class.forName("net.minecraft.entity." + pkg + ".Entity" + name).getConstructor(World.class).newInstance(world);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return new EntityLiving(world) {
            public String func_70005_c_() { return name; }
        };
    }

    String inventory() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < player.field_71071_by.field_70462_a.length; i++) {
            if (player.field_71071_by.field_70462_a[i] != null) out.add(i + "=" + describe(player.field_71071_by.field_70462_a[i]));
        }
        return out.toString();
    }

    static String describe(ItemStack s) {
        return s == null ? "nothing" : Item.field_150901_e.func_148750_c(s.func_77973_b()) + "*" + s.field_77994_a + (s.func_77960_j() != 0 ? "@" + s.func_77960_j() : "");
    }

    // The class loader the game runs in (main starts again in it; a test may boot in it): the class path, passed through
    // the transformers of every core plugin on it, the plugins in the order of their sorting index.
    public static LaunchClassLoader classLoader() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (File f : classPath()) urls.add(f.toURI().toURL());
        LaunchClassLoader loader = new LaunchClassLoader(urls.toArray(new URL[0]));
        List<Class<?>> plugins = new ArrayList<Class<?>>();
        for (String name : findClasses(true)) plugins.add(loader.loadClass(name));
        Collections.sort(plugins, new Comparator<Class<?>>() {
            public int compare(Class<?> a, Class<?> b) { return Integer.compare(sortingIndex(a), sortingIndex(b)); }
        });
        for (Class<?> type : plugins) {
            String[] transformers = ((IFMLLoadingPlugin) type.newInstance()).getASMTransformerClass();
            for (String t : transformers) loader.registerTransformer(t);
            System.out.println("[Launcher] Core plugin " + type.getName() + " (sorting index " + sortingIndex(type) + "): " + Arrays.toString(transformers));
        }
        return loader;
    }

    private static int sortingIndex(Class<?> plugin) {
        IFMLLoadingPlugin.SortingIndex index = plugin.getAnnotation(IFMLLoadingPlugin.SortingIndex.class);
        return index == null ? 0 : index.value();
    }

    // The class path's directories and jars, following the jars' manifest Class-Path.
    static List<File> classPath() throws Exception {
        List<File> entries = new ArrayList<File>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(new File(p));
        for (int i = 0; i < entries.size(); i++) {
            File f = entries.get(i);
            if (!f.isFile()) continue;
            JarFile jar = new JarFile(f);
            try {
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                if (cp == null) continue;
                for (String u : cp.trim().split("\\s+")) {
                    File entry = new File(f.getParentFile().toURI().resolve(u));
                    if (!entries.contains(entry)) entries.add(entry);
                }
            } finally {
                jar.close();
            }
        }
        return entries;
    }

    // What FML finds on the class path: the @Mod classes, or the core plugins: the FMLCorePlugin a jar's manifest names, and
    // in a directory (a development run) each class implementing IFMLLoadingPlugin. A jar with a core plugin is searched
    // for @Mod classes only if its manifest says FMLCorePluginContainsFMLMod.
    static List<String> findClasses(boolean corePlugins) throws Exception {
        List<String> found = new ArrayList<String>();
        for (File f : classPath()) {
            // A directory is searched for core plugins by scanning every class for
            // IFMLLoadingPlugin, unlike FML, which in a development run loads core plugins from a
            // directory only when they are named in the fml.coreMods.load system property.
            if (f.isDirectory()) scanDir(f, corePlugins, found);
            if (!f.isFile()) continue;
            JarFile jar = new JarFile(f);
            try {
                Manifest mf = jar.getManifest();
                String plugin = mf == null ? null : mf.getMainAttributes().getValue("FMLCorePlugin");
                if (corePlugins) {
                    if (plugin != null) found.add(plugin.trim());
                } else if (plugin == null || mf.getMainAttributes().getValue("FMLCorePluginContainsFMLMod") != null) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry e = en.nextElement();
                        if (e.getName().endsWith(".class") && !e.getName().startsWith("META-INF") && matches(jar.getInputStream(e), false)) found.add(className(e.getName()));
                    }
                }
            } finally {
                jar.close();
            }
        }
        return found;
    }

    private static void scanDir(File root, boolean corePlugins, List<String> found) throws Exception {
        List<File> todo = new ArrayList<File>();
        todo.add(root);
        while (!todo.isEmpty()) {
            File[] files = todo.remove(0).listFiles();
            if (files == null) continue;
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) todo.add(f);
                else if (f.getName().endsWith(".class") && matches(new FileInputStream(f), corePlugins)) found.add(className(root.toURI().relativize(f.toURI()).getPath()));
            }
        }
    }

    private static String className(String path) { return path.substring(0, path.length() - ".class".length()).replace('/', '.'); }

    // A class annotated with @Mod, or (corePlugin) one implementing IFMLLoadingPlugin.
    private static boolean matches(InputStream in, final boolean corePlugin) throws Exception {
        final boolean[] found = new boolean[1];
        try {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM5) {
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    if (corePlugin) found[0] = Arrays.asList(interfaces).contains("cpw/mods/fml/relauncher/IFMLLoadingPlugin");
                }

                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!corePlugin && "Lcpw/mods/fml/common/Mod;".equals(desc)) found[0] = true;
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (IllegalArgumentException newerClassFile) {
            return false;
        } finally {
            in.close();
        }
        return found[0];
    }
}
