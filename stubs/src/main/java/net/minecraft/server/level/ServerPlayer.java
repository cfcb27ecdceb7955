// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Set when the player joins through PlayerList.placeNewPlayer. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /**
     * Moves the player, to another level if needed (leaving its vehicle), and sends the new
     * position to the client.
     */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        boolean entering = newLevel != level();
        if (entering) {
            stopRiding();
            ejectPassengers();
            serverLevel().removeEntity(this);
            setPos(x, y, z);
            newLevel.addFreshEntity(this);
        }
        setYRot(yRot);
        setXRot(xRot);
        if (connection != null) {
            connection.teleport(x, y, z, yRot, xRot);
            // Sends only the time on entering; Minecraft also sends a respawn packet.
            if (entering) server.getPlayerList().sendLevelInfo(this, newLevel);
        } else {
            setPos(x, y, z);
        }
    }
}
