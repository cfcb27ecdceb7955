// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    // columns the client has received data for
    private final LongSet loadedChunks = new LongOpenHashSet();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /**
     * Unlike NeoForge, which posts this event before adding the entity and drops the entity if the
     * event is cancelled, this stub posts it afterwards and ignores cancellation.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
        return true;
    }

    public void setTimeFromServer(long gameTime) {
        this.gameTime = gameTime;
    }

    public void markChunkLoaded(int x, int z) {
        loadedChunks.add(ChunkPos.asLong(x, z));
    }

    public boolean hasChunk(int x, int z) {
        return loadedChunks.contains(ChunkPos.asLong(x, z));
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }
}
