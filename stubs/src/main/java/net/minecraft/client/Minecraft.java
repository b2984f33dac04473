// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.ResourceLocation;

// The client launcher creates the one instance (the constructor makes it the singleton) and sets the world and player.
public class Minecraft {
    private static Minecraft field_71432_P;
    public final File field_71412_D;
    public int field_71443_c;
    public int field_71440_d;
    public WorldClient field_71441_e;
    public EntityClientPlayerMP field_71439_g;
    public EntityLivingBase field_71451_h;
    public TextureManager field_71446_o;
    public EffectRenderer field_71452_i;
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p;
    public GameSettings field_71474_y;
    public MovingObjectPosition field_71476_x;
    public PlayerControllerMP field_71442_b;
    private SoundHandler field_147127_av;
    private ServerData field_71422_O;
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<Runnable>();

    public Minecraft(File dataDir, int width, int height) {
        field_71432_P = this;
        field_71412_D = dataDir;
        field_71443_c = width;
        field_71440_d = height;
        field_71474_y = new GameSettings();
        field_71446_o = new TextureManager();
        field_71466_p = new FontRenderer(field_71474_y, new ResourceLocation("textures/font/ascii.png"), field_71446_o, false);
        field_147127_av = new SoundHandler();
        field_71442_b = new PlayerControllerMP(this);
        field_71452_i = new EffectRenderer(null, field_71446_o);
        RenderManager.field_78727_a.field_78724_e = field_71446_o;
        RenderManager.field_78727_a.field_78721_f = new ItemRenderer(this);
        TileEntityRendererDispatcher.field_147556_a.field_147553_e = field_71446_o;
    }

    public static Minecraft func_71410_x() { return field_71432_P; }

    public static long func_71386_F() { return System.nanoTime() / 1000000L; }

    public TextureManager func_110434_K() { return field_71446_o; }

    public SoundHandler func_147118_V() { return field_147127_av; }

    public ServerData func_147104_D() { return field_71422_O; }

    /**
     * The real client pauses only in single player with a pausing screen; this stub ignores
     * whether the game is single player.
     */
    public boolean func_147113_T() { return field_71462_r != null && field_71462_r.func_73868_f(); }

    /**
     * Unlike Forge's Minecraft.displayGuiScreen, this stub posts no GuiOpenEvent and keeps null as
     * null, where the real method opens the main menu with no world or the death screen for a dead
     * player.
     */
    public void func_147108_a(GuiScreen screen) {
        GuiScreen old = field_71462_r;
        if (old != null && screen != old) old.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }

    // Runs the task at once on the client thread; from another thread it waits for the next frame (runScheduledTasks). The
    // real one returns a ListenableFuture.
    public Object func_152344_a(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else scheduledTasks.add(task);
        return null;
    }

    // As Minecraft.runGameLoop does before each tick.
    public void runScheduledTasks() {
        for (Runnable task; (task = scheduledTasks.poll()) != null; ) task.run();
    }
}
