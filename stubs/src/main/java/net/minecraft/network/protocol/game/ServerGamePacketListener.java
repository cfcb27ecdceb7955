// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ServerCommonPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

public interface ServerGamePacketListener extends ServerCommonPacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handlePlayerAction(ServerboundPlayerActionPacket packet);
}
