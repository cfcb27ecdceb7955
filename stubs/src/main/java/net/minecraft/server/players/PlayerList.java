// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Gives the player its connection listener and adds it to the list and to its level. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        sendLevelInfo(player, player.serverLevel());
    }

    /** What a player is told of its level on entering it, and every second: its time. */
    public void sendLevelInfo(ServerPlayer player, ServerLevel level) {
        // Sends only the time; Minecraft also sends world border, spawn and weather.
        player.connection.send(new ClientboundSetTimePacket(level.getGameTime()));
    }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    public int getViewDistance() { return viewDistance; }

    public int getSimulationDistance() { return simulationDistance; }
}
