// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

// The client's listeners of both phases (configuration, play); send is NeoForge's.
public interface ClientCommonPacketListener extends PacketListener {
    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void send(Packet<?> packet);
}
