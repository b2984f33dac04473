// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerSP extends AbstractClientPlayer {
    protected Minecraft field_71159_c;

    // The real constructor takes a Session and the dimension; the stand-in takes the name.
    public EntityPlayerSP(Minecraft mc, World world, String name) {
        super(world, name);
        field_71159_c = mc;
    }

    // No chat GUI: a chat line goes to stdout like a server player's (plain text, § codes stripped).
    public void func_145747_a(IChatComponent message) {
        System.out.println(message.func_150260_c().replaceAll("(?i)\u00a7[0-9A-FK-OR]", ""));
    }

    public boolean func_70003_b(int level, String command) { return level <= 0; }
}
