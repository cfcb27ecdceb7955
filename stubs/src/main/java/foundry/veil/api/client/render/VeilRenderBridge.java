// Stand-in for Veil (foundry.veil): only what the mod uses.
package foundry.veil.api.client.render;

import net.minecraft.client.renderer.culling.Frustum;

public final class VeilRenderBridge {
    private VeilRenderBridge() {
    }

    // Wraps a prepared vanilla frustum.
    public static CullFrustum create(Frustum frustum) {
        return frustum::isVisible;
    }
}
