// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

// The game time of the player's level: sent when the player enters a level and every second.
public class ClientboundSetTimePacket implements Packet<ClientGamePacketListener> {
    private final long gameTime;

    /**
     * There is no day time, unlike Minecraft's packet.
     */
    public ClientboundSetTimePacket(long gameTime) { this.gameTime = gameTime; }

    public long getGameTime() { return gameTime; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleSetTime(this); }
}
