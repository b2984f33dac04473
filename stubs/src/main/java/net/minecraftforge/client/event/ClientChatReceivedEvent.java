// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.util.IChatComponent;

public class ClientChatReceivedEvent extends Event {
    public IChatComponent message;

    public ClientChatReceivedEvent(IChatComponent message) { this.message = message; }

    public boolean isCancelable() { return true; }
}
