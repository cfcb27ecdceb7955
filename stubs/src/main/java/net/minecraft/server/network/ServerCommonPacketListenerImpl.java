// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl implements PacketListener {
    protected final MinecraftServer server;
    protected final Connection connection;

    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection) {
        this.server = server;
        this.connection = connection;
    }

    public void send(Packet<?> packet) { send(packet, null); }

    /**
     * The listener is dropped here; Minecraft hands it to the connection's send.
     */
    public void send(Packet<?> packet, PacketSendListener listener) { connection.send(packet); }
}
