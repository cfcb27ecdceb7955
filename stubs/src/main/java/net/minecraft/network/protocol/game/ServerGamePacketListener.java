// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

public interface ServerGamePacketListener extends PacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handlePlayerAction(ServerboundPlayerActionPacket packet);
}
