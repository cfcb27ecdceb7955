// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A server level: entities joining or leaving are registered with its chunk map, and block
 * changes with the UPDATE_CLIENTS flag are sent to the players whose view holds the chunk.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** One server tick of this level: game time, entities, tickets and entity trackers. */
    public void tick() {
        tickTime();
        for (Entity e : List.copyOf(entities)) {
            e.tick();
        }
        chunkSource.tick();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        chunkSource.chunkMap.addEntity(entity);
        // Posted after adding, and a cancel is ignored; NeoForge posts it first and skips the
        // entity if cancelled.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        chunkSource.chunkMap.removeEntity(entity);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        if ((flags & Block.UPDATE_CLIENTS) != 0) new ChunkHolder(new ChunkPos(pos), this).blockChanged(pos, state);
        return true;
    }
}
