// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;

// Same JVM: each message is encoded (discriminator byte + toBytes), decoded into a new instance and handed to the
// handler of the receiving side at once. Client-bound messages are dropped after decoding when no client runs here.
public class SimpleNetworkWrapper {
    private final String channelName;
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Class<? extends IMessage>, Integer> discriminators = new HashMap<Class<? extends IMessage>, Integer>();
    private final Map<Side, Map<Class<? extends IMessage>, IMessageHandler>> handlers = new HashMap<Side, Map<Class<? extends IMessage>, IMessageHandler>>();

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
        handlers.put(Side.CLIENT, new HashMap<Class<? extends IMessage>, IMessageHandler>());
        handlers.put(Side.SERVER, new HashMap<Class<? extends IMessage>, IMessageHandler>());
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> messageHandler, Class<REQ> requestMessageType, int discriminator, Side side) {
        IMessageHandler<REQ, REPLY> handler;
        try {
            handler = messageHandler.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Class<? extends IMessage> known = types.get(discriminator);
        if (known != null && known != requestMessageType) throw new IllegalArgumentException("Discriminator " + discriminator + " already used on channel " + channelName);
        types.put(discriminator, requestMessageType);
        discriminators.put(requestMessageType, discriminator);
        handlers.get(side).put(requestMessageType, handler);
    }

    /**
     * The context gets the net handler of the first player in the server's list, not of a sender,
     * and the message is dropped with no player online; Forge passes the connection the packet
     * arrived on.
     */
    public void sendToServer(IMessage message) { deliver(message, Side.SERVER, serverHandler()); }
    /**
     * The player is ignored: this JVM's client, if any, gets the message whoever is named, unlike
     * Forge, which sends it to that player's connection only.
     */
    public void sendTo(IMessage message, EntityPlayerMP player) { deliver(message, Side.CLIENT, null); }
    public void sendToAll(IMessage message) { deliver(message, Side.CLIENT, null); }
    /**
     * The point is ignored too; Forge sends only to players near it.
     */
    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) { deliver(message, Side.CLIENT, null); }

    private static NetHandlerPlayServer serverHandler() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) return null;
        List<?> players = server.func_71203_ab().field_72404_b;
        return players.isEmpty() ? null : ((EntityPlayerMP) players.get(0)).field_71135_a;
    }

    @SuppressWarnings("unchecked")
    private void deliver(IMessage message, Side to, NetHandlerPlayServer netHandler) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Undefined discriminator for message type " + message.getClass().getName() + " in channel " + channelName);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        IMessage copy;
        try {
            copy = types.get((int) buf.readByte()).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        copy.fromBytes(buf);
        if (to == Side.CLIENT && FMLCommonHandler.instance().getSide() != Side.CLIENT) return;
        if (to == Side.SERVER && netHandler == null) return;
        IMessageHandler handler = handlers.get(to).get(copy.getClass());
        if (handler == null) return;
        IMessage reply;
        try {
            reply = handler.onMessage(copy, new MessageContext(netHandler, to));
        } catch (RuntimeException e) {
            System.err.println("[" + channelName + "] handler of " + copy.getClass().getName() + " failed:");
            e.printStackTrace();
            return;
        }
        if (reply == null) return;
        if (to == Side.SERVER) deliver(reply, Side.CLIENT, null);
        else deliver(reply, Side.SERVER, serverHandler());
    }
}
