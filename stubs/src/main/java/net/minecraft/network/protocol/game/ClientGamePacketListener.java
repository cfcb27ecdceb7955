// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

public interface ClientGamePacketListener extends ClientCommonPacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);

    void handleSetTime(ClientboundSetTimePacket packet);
}
