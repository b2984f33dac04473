// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

// The running server: the launcher constructs it (it becomes func_71276_C()) and fills worldServers.
public class MinecraftServer implements ICommandSender {
    private static MinecraftServer field_71309_l;
    public WorldServer[] field_71305_c = new WorldServer[0];
    private final ICommandManager field_71321_q = new ServerCommandManager();
    private final ServerConfigurationManager field_71318_t;

    public MinecraftServer() {
        field_71309_l = this;
        field_71318_t = new ServerConfigurationManager(this);
    }

    public static MinecraftServer func_71276_C() { return field_71309_l; }

    public ServerConfigurationManager func_71203_ab() { return field_71318_t; }
    public ICommandManager func_71187_D() { return field_71321_q; }
    public String[] func_71213_z() { return field_71318_t.func_72369_d(); }
    /**
     * Fixed at 4 here, unlike Minecraft, where the dedicated server reads this level from its
     * op-permission-level setting.
     */
    public int func_110455_j() { return 4; }

    public WorldServer func_71218_a(int dimension) {
        for (WorldServer w : field_71305_c) if (w != null && w.field_73011_w.field_76574_g == dimension) return w;
        return null;
    }

    // Runs the task at once: the stand-in has a single thread.
    public Object func_152344_a(Runnable task) {
        task.run();
        return null;
    }

    // One server tick: ServerTickEvent START, every world ticks (time, entities, players), ServerTickEvent END.
    public void func_71217_p() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer w : field_71305_c) if (w != null) w.func_72835_b();
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public String func_70005_c_() { return "Server"; }
    public void func_145747_a(IChatComponent message) { System.out.println(message.func_150260_c().replaceAll("(?i)\u00a7[0-9A-FK-OR]", "")); }
    public boolean func_70003_b(int level, String command) { return true; }
}
