// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

/** One 16x16x16 section as the ocean simulation sees it. */
public class OceanChunk {
    public final int x;
    public final int y;
    public final int z;
    // false for sections registered as empty (air or no client chunk)
    public final boolean hasBlocks;
    private int loadedNeighbourCount;

    public OceanChunk(int x, int y, int z, boolean hasBlocks) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hasBlocks = hasBlocks;
    }

    /** How many of the 8 horizontal neighbours at the same y are loaded. */
    public int getLoadedNeighbourCount() {
        return loadedNeighbourCount;
    }

    public void setLoadedNeighbourCount(int count) {
        loadedNeighbourCount = count;
    }
}
