// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class ServerConfigurationManager {
    public final List field_72404_b = new ArrayList();
    private final Set<String> ops = new HashSet<String>();

    public ServerConfigurationManager(MinecraftServer server) {}

    // Adds the player to the list and spawns it into its world (no network, no login event).
    public void func_72377_c(EntityPlayerMP player) {
        field_72404_b.add(player);
        player.field_70170_p.func_72838_d(player);
    }

    public EntityPlayerMP func_152612_a(String name) {
        for (Object o : field_72404_b) if (((EntityPlayerMP) o).func_70005_c_().equalsIgnoreCase(name)) return (EntityPlayerMP) o;
        return null;
    }

    public String[] func_72369_d() {
        String[] names = new String[field_72404_b.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((EntityPlayerMP) field_72404_b.get(i)).func_70005_c_();
        return names;
    }

    // The real ones take a GameProfile; the stand-in keeps operator names.
    public void func_152605_a(String name) { ops.add(name.toLowerCase()); }
    public boolean func_152596_g(String name) { return ops.contains(name.toLowerCase()); }
}
