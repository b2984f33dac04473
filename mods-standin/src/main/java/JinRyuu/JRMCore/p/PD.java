// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText reflects on.
package JinRyuu.JRMCore.p;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.entity.player.EntityPlayerMP;

// JRMCore's packet dispatcher.
public class PD {
    private static final SimpleNetworkWrapper CHANNEL = new SimpleNetworkWrapper("JRMCore");

    static {
        CHANNEL.registerMessage(JRMCorePTech.Handler.class, JRMCorePTech.class, 0, Side.CLIENT);
    }

    public static void sendTo(IMessage message, EntityPlayerMP player) { CHANNEL.sendTo(message, player); }
}
