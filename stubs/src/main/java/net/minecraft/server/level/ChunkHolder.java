// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk of a server level: its block changes are sent to the players its chunk map says see it. */
public class ChunkHolder {
    private final ChunkPos pos;
    private final LevelHeightAccessor levelHeightAccessor;
    private final ChunkMap playerProvider;

    ChunkHolder(ChunkPos pos, ServerLevel level) {
        this.pos = pos;
        this.levelHeightAccessor = level;
        this.playerProvider = level.getChunkSource().chunkMap;
    }

    /**
     * Sent at once here; Minecraft queues it until broadcastChanges.
     */
    void blockChanged(BlockPos pos, BlockState state) {
        broadcast(playerProvider.getPlayers(this.pos, false), new ClientboundBlockUpdatePacket(pos, state));
    }

    private void broadcast(List<ServerPlayer> players, Packet<?> packet) {
        for (ServerPlayer p : players) {
            if (p.connection != null) p.connection.send(packet);
        }
    }
}
