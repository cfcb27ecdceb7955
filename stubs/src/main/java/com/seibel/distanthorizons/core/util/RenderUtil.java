// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.core.util;

public class RenderUtil {
    // The game's render distance in chunks; LODs start where vanilla chunks end.
    public static volatile int renderDistanceChunks = 12;

    // LODs are clipped up to a bit inside the vanilla render distance so they do not cover loaded chunks.
    public static float getNearClipPlaneInBlocks() {
        return Math.max(0, renderDistanceChunks - 1) * 16f;
    }
}
