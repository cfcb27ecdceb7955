// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.core.render;

import com.seibel.distanthorizons.core.util.RenderUtil;

public class DhApiRenderProxy {
    public static final DhApiRenderProxy INSTANCE = new DhApiRenderProxy();

    // Mixin target (MixinDhApiRenderProxy_NearClipGap).
    public float getNearClipPlaneDistanceInBlocks(float partialTicks) {
        return RenderUtil.getNearClipPlaneInBlocks();
    }
}
