// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus eventBus = new EventBus();
    private volatile Side side = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }
    public EventBus bus() { return eventBus; }
    public Side getSide() { return side; }
    public Side getEffectiveSide() { return side; }
    // Set by the launcher (client or dedicated server).
    public void setSide(Side side) { this.side = side; }
    public MinecraftServer getMinecraftServerInstance() { return MinecraftServer.func_71276_C(); }
}
