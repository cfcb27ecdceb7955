// Stand-in for Physics Mod (net.diebuddies): only what the mod uses.
package net.diebuddies.physics.ocean;

/** Packed keys for ocean chunks and layers. */
public final class Index {
    private Index() {
    }

    /** Key of the ocean layer over chunk column (x, z). */
    public static long oceanLayerChunk(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** Key of the ocean chunk at chunk coordinates (x, y, z). */
    public static long chunk(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (z & 0x3FFFFF) << 20) | (y & 0xFFFFF);
    }
}
