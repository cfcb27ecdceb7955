// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean.thread;

import net.diebuddies.physics.ocean.OceanChunk;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.PalettedContainer;

/** Carries one section (its blocks, or a uniform fill) to the ocean processor. */
public class OceanChunkCreator {
    private final boolean hasBlocks;
    public final int x;
    public final int y;
    public final int z;

    public OceanChunkCreator(PalettedContainer<BlockState> states, int x, int y, int z) {
        this(states != null, x, y, z);
    }

    /** A uniform section; fill 0 means empty. */
    public OceanChunkCreator(byte fill, int x, int y, int z) {
        this(fill != 0, x, y, z);
    }

    private OceanChunkCreator(boolean hasBlocks, int x, int y, int z) {
        this.hasBlocks = hasBlocks;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public OceanChunk create() {
        return new OceanChunk(x, y, z, hasBlocks);
    }
}
