// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private final DistanceManager distanceManager;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
        this.distanceManager = new DistanceManager(level);
    }

    /** Records the ticket and loads the chunks within its radius. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        distanceManager.addRegionTicket(type, pos, radius, value);
        // Loads each chunk at once, unlike Minecraft, which only adds the ticket and loads chunks
        // later.
        for (int x = pos.x - radius; x <= pos.x + radius; x++) {
            for (int z = pos.z - radius; z <= pos.z + radius; z++) {
                level.getChunk(x, z);
            }
        }
    }

    public boolean hasChunk(int x, int z) { return level.hasChunk(x, z); }

    public void tick() {
        distanceManager.purgeStaleTickets();
        chunkMap.tick();
    }
}
