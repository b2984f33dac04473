// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    public static final ResourceLocation field_110314_b = new ResourceLocation("textures/entity/steve.png");

    // The real constructor takes a GameProfile; the stand-in takes the name, as EntityPlayer's does.
    public AbstractClientPlayer(World world, String name) { super(world, name); }

    /**
     * Always the default skin; no downloaded skin is used.
     */
    public ResourceLocation func_110306_p() { return field_110314_b; }
}
