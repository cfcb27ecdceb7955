// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.neoforged.neoforge.network.handling.ClientPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// The client end of the connection in the configuration phase.
public class ClientConfigurationPacketListenerImpl implements ClientCommonPacketListener {
    private final Connection connection;

    public ClientConfigurationPacketListenerImpl(Connection connection) {
        this.connection = connection;
        connection.setListener(this);
    }

    @Override
    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), new ClientPayloadContext(this, null));
    }
}
