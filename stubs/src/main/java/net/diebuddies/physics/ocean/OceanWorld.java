// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.diebuddies.physics.ocean.thread.OceanChunkCreator;

/** The ocean of one level: layers per chunk column and the meshes built for them. */
public class OceanWorld {
    private final OceanProcessor processor = new OceanProcessor(this);
    private final Map<Long, ProxyOceanLayer> oceanLayers = new HashMap<>();

    public Map<Long, ProxyOceanLayer> getOceanLayers() {
        return oceanLayers;
    }

    // The surfaces of the layers that currently have at least one mesh.
    public Map<Long, OceanSurface> getOceanMeshes() {
        Map<Long, OceanSurface> meshes = new HashMap<>();
        oceanLayers.forEach((key, layer) -> {
            if (layer.getOceanSurface() != null && !layer.getOceanSurface().getMeshes().isEmpty()) {
                meshes.put(key, layer.getOceanSurface());
            }
        });
        return meshes;
    }

    public void addChunkColumn(List<OceanChunkCreator> creators, int x, int z) {
        List<OceanChunkCreator> copy = new ArrayList<>(creators);
        processor.queueEvent(() -> {
            processor.removeColumn(x, z);
            oceanLayers.computeIfAbsent(Index.oceanLayerChunk(x, z), k -> new ProxyOceanLayer());
            for (OceanChunkCreator creator : copy) {
                processor.addChunk(creator.create());
            }
        });
    }

    public void removeChunkColumn(int x, int z) {
        processor.queueEvent(() -> {
            processor.removeColumn(x, z);
            oceanLayers.remove(Index.oceanLayerChunk(x, z));
        });
    }

    /** Applies queued changes and rebuilds the scheduled layers. */
    public void update() {
        processor.process();
    }

    // A section gets a mesh once it has blocks and all 8 horizontal neighbours are loaded.
    void buildLayer(long key, List<OceanChunk> column) {
        ProxyOceanLayer layer = oceanLayers.get(key);
        if (layer == null) {
            return;
        }
        List<OceanChunk> meshes = new ArrayList<>();
        for (OceanChunk chunk : column) {
            if (chunk.hasBlocks && chunk.getLoadedNeighbourCount() == 8) {
                meshes.add(chunk);
            }
        }
        layer.setOceanSurface(new OceanSurface(meshes));
    }
}
