// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ServerCommonPacketListener;

public interface ServerGamePacketListener extends ServerCommonPacketListener {
    void handlePlayerAction(ServerboundPlayerActionPacket packet);
}
