// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

// The server's listeners of both phases (configuration, play).
public interface ServerCommonPacketListener extends PacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}
