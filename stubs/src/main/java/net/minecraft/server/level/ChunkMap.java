// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * The players of one level and which chunks they see (a square of the server's view distance
 * around the player's chunk), plus one tracker per entity holding the players that see it.
 */
public class ChunkMap {
    final ServerLevel level;
    private final PlayerMap playerMap = new PlayerMap();
    private final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();

    public ChunkMap(ServerLevel level) { this.level = level; }

    private int viewDistance() { return level.getServer().getPlayerList().getViewDistance(); }

    private int distance(ServerPlayer player, int x, int z) {
        return playerMap.getAllPlayers().contains(player) ? player.chunkPosition().getChessboardDistance(new ChunkPos(x, z)) : Integer.MAX_VALUE;
    }

    private boolean isChunkTracked(ServerPlayer player, int x, int z) { return distance(player, x, z) <= viewDistance(); }

    /** Players that see the chunk; boundaryOnly keeps those for which it is on the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        return playerMap.getAllPlayers().stream().filter(p -> boundaryOnly
            ? distance(p, pos.x, pos.z) == viewDistance() : isChunkTracked(p, pos.x, pos.z)).toList();
    }

    void updatePlayerStatus(ServerPlayer player, boolean added) {
        if (added) {
            playerMap.addPlayer(player);
            entityMap.values().forEach(t -> t.updatePlayer(player));
        } else {
            playerMap.removePlayer(player);
            entityMap.values().forEach(t -> t.removePlayer(player));
        }
    }

    protected void addEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) updatePlayerStatus(player, true);
        if (!entityMap.containsKey(entity.getId())) {
            TrackedEntity tracked = new TrackedEntity(entity);
            entityMap.put(entity.getId(), tracked);
            tracked.updatePlayers(playerMap.getAllPlayers());
        }
    }

    protected void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) updatePlayerStatus(player, false);
        TrackedEntity tracked = entityMap.remove(entity.getId());
        if (tracked != null) tracked.broadcastRemoved();
    }

    /** Re-checks which players see each entity. */
    protected void tick() { List.copyOf(entityMap.values()).forEach(t -> t.updatePlayers(playerMap.getAllPlayers())); }

    public class TrackedEntity {
        final Entity entity;
        final Set<ServerPlayer> seenBy = new HashSet<>();

        TrackedEntity(Entity entity) { this.entity = entity; }

        public void updatePlayer(ServerPlayer player) {
            ChunkPos c = entity.chunkPosition();
            // Only the chunk view distance counts here; Minecraft also limits by the entity's
            // tracking range.
            if (player != entity && isChunkTracked(player, c.x, c.z)) seenBy.add(player);
            else seenBy.remove(player);
        }

        public void updatePlayers(Set<ServerPlayer> players) { players.forEach(this::updatePlayer); }

        public void removePlayer(ServerPlayer player) { seenBy.remove(player); }

        /**
         * Only forgets the viewers; Minecraft also tells them the entity is gone.
         */
        public void broadcastRemoved() { seenBy.clear(); }
    }
}
