// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the ocean chunks. Changes arrive as queued events and are applied by {@link #process()},
 * which then rebuilds the layers of the scheduled columns.
 */
public class OceanProcessor {
    private final OceanWorld world;
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    public final Map<Long, OceanChunk> loadedChunks = new HashMap<>();
    private final Long2ObjectOpenHashMap<List<OceanChunk>> columns = new Long2ObjectOpenHashMap<>();
    // layer keys (Index.oceanLayerChunk) whose surface must be rebuilt
    private final LongSet processChunkColumns = new LongOpenHashSet();

    OceanProcessor(OceanWorld world) {
        this.world = world;
    }

    public void queueEvent(Runnable event) {
        events.add(event);
    }

    public OceanChunk getChunk(int x, int y, int z) {
        return loadedChunks.get(Index.chunk(x, y, z));
    }

    /** Runs the queued events, then rebuilds every scheduled layer. */
    public void process() {
        Runnable event;
        while ((event = events.poll()) != null) {
            event.run();
        }
        for (long key : processChunkColumns.toLongArray()) {
            world.buildLayer(key, columns.getOrDefault(key, List.of()));
        }
        processChunkColumns.clear();
    }

    void addChunk(OceanChunk chunk) {
        loadedChunks.put(Index.chunk(chunk.x, chunk.y, chunk.z), chunk);
        columns.computeIfAbsent(Index.oceanLayerChunk(chunk.x, chunk.z), k -> new ArrayList<>()).add(chunk);
        int count = 0;
        for (OceanChunk n : neighbours(chunk)) {
            count++;
            n.setLoadedNeighbourCount(n.getLoadedNeighbourCount() + 1);
            schedule(n);
        }
        chunk.setLoadedNeighbourCount(count);
        schedule(chunk);
    }

    void removeColumn(int x, int z) {
        List<OceanChunk> column = columns.remove(Index.oceanLayerChunk(x, z));
        if (column == null) {
            return;
        }
        for (OceanChunk chunk : column) {
            loadedChunks.remove(Index.chunk(chunk.x, chunk.y, chunk.z));
            for (OceanChunk n : neighbours(chunk)) {
                n.setLoadedNeighbourCount(n.getLoadedNeighbourCount() - 1);
                schedule(n);
            }
        }
        processChunkColumns.remove(Index.oceanLayerChunk(x, z));
    }

    private List<OceanChunk> neighbours(OceanChunk chunk) {
        List<OceanChunk> result = new ArrayList<>(8);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                OceanChunk n = (dx == 0 && dz == 0) ? null : getChunk(chunk.x + dx, chunk.y, chunk.z + dz);
                if (n != null) {
                    result.add(n);
                }
            }
        }
        return result;
    }

    private void schedule(OceanChunk chunk) {
        processChunkColumns.add(Index.oceanLayerChunk(chunk.x, chunk.z));
    }
}
