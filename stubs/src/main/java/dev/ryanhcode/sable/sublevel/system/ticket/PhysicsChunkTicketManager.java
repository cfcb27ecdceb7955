// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.system.ticket;

import net.minecraft.server.level.ServerLevel;

public final class PhysicsChunkTicketManager {
    private PhysicsChunkTicketManager() {
    }

    // A sub-level over this world chunk stays active only while the chunk is loaded.
    public static boolean isChunkLoadedEnough(ServerLevel level, int chunkX, int chunkZ) {
        return level.getChunkSource().hasChunk(chunkX, chunkZ);
    }
}
