// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

import java.util.List;

/** The built surface of one ocean layer: one mesh per section it covers. */
public class OceanSurface {
    private final List<OceanChunk> meshes;

    public OceanSurface(List<OceanChunk> meshes) {
        this.meshes = meshes;
    }

    public List<OceanChunk> getMeshes() {
        return meshes;
    }
}
