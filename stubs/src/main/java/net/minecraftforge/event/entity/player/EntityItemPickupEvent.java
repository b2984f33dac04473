// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;

// The real one also carries the picked EntityItem (field item); the code reads only entityPlayer.
public class EntityItemPickupEvent extends PlayerEvent {
    public EntityItemPickupEvent(EntityPlayer player) { super(player); }

    @Override public boolean isCancelable() { return true; }
}
