// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP {
    // The real constructor also takes the Session, the network handler and the stat writer.
    public EntityClientPlayerMP(Minecraft mc, World world, String name) { super(mc, world, name); }
}
