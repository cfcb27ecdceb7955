package velretix.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import velretix.imm_ptl.core.portal.Portal;

/**
 * Which players view a chunk: those in its dimension within their view distance, and those that
 * see it through a portal near them whose destination is near the chunk.
 */
public final class ImmPtlChunkTracking {
    private ImmPtlChunkTracking() {}

    /** With {@code boundaryOnly}, only the players at the edge of whose view the chunk lies. */
    public static List<ServerPlayer> getPlayersViewingChunk(
        ResourceKey<Level> dimension, int chunkX, int chunkZ, boolean boundaryOnly
    ) {
        // With no running server the list is empty.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> result = new ArrayList<>();
        if (server == null) return result;
        // The view distance is in chunks.
        int radius = server.getPlayerList().getViewDistance();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            int distance = chunkDistanceSeen(player, dimension, chunkX, chunkZ, radius);
            // A player who cannot see the chunk gets Integer.MAX_VALUE and never passes;
            // boundaryOnly keeps only distance == radius.
            if (distance <= radius && (!boundaryOnly || distance == radius)) result.add(player);
        }
        return result;
    }

    public static Stream<ServerPlayer> getPlayersViewingChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return getPlayersViewingChunk(dimension, chunkX, chunkZ, false).stream();
    }

    /** The chunk distance at which the player sees the chunk, directly or through a portal. */
    private static int chunkDistanceSeen(ServerPlayer player, ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) {
        // MAX_VALUE means not seen; it stays so for a player in another dimension with no portal
        // leading here.
        int best = Integer.MAX_VALUE;
        if (player.level().dimension().equals(dimension)) {
            best = chebyshev(player.chunkPosition().x, player.chunkPosition().z, chunkX, chunkZ);
        }
        // Portals are searched in a cube of radius chunks times 16 blocks on each side: view
        // distance 10 gives 160 blocks.
        double reach = radius * 16.0;
        AABB around = new AABB(player.getX() - reach, player.getY() - reach, player.getZ() - reach,
            player.getX() + reach, player.getY() + reach, player.getZ() + reach);
        for (Portal portal : player.level().getEntitiesOfClass(Portal.class, around)) {
            // Portals to other dimensions, and those with no destination, are skipped.
            if (!dimension.equals(portal.getDestDim())) continue;
            int toPortal = chebyshev(player.chunkPosition().x, player.chunkPosition().z,
                portal.chunkPosition().x, portal.chunkPosition().z);
            // Floor, then shift by 4, gives the chunk coordinate, also for negatives: x=-0.5 is
            // block -1, chunk -1; x=100 is chunk 6.
            int beyond = chebyshev((int) Math.floor(portal.getDestPos().x) >> 4,
                (int) Math.floor(portal.getDestPos().z) >> 4, chunkX, chunkZ);
            // Seeing through a portal takes the larger of player-to-portal and
            // destination-to-chunk, so both legs must fit in the radius.
            best = Math.min(best, Math.max(toPortal, beyond));
        }
        return best;
    }

    /**
     * The larger axis gap: from (0,0) to (3,-5) is 5.
     */
    private static int chebyshev(int x1, int z1, int x2, int z2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(z1 - z2));
    }
}
