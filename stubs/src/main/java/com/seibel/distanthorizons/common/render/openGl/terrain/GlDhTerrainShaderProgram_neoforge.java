// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.common.render.openGl.terrain;

import com.seibel.distanthorizons.core.util.RenderUtil;

public class GlDhTerrainShaderProgram_neoforge {
    // The value that would be uploaded as the uClipDistance uniform.
    private float clipDistance;

    // Mixin target (MixinDhTerrainShader_NearClipGap redirects the RenderUtil call).
    public void fillUniformData() {
        clipDistance = RenderUtil.getNearClipPlaneInBlocks();
    }

    public float getClipDistance() {
        return clipDistance;
    }
}
