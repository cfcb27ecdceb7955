// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlayerMap {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removePlayer(ServerPlayer player) { players.remove(player); }

    /**
     * Copies; Minecraft's returns its live key set.
     */
    public Set<ServerPlayer> getAllPlayers() { return Set.copyOf(players); }
}
