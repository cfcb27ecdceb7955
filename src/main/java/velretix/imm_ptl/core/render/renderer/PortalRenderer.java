package velretix.imm_ptl.core.render.renderer;

import java.util.function.Supplier;

import net.minecraft.client.renderer.culling.Frustum;

import velretix.imm_ptl.core.portal.Portal;

/** Draws the views through portals after the main view. */
public final class PortalRenderer {
    private PortalRenderer() {}

    public static boolean shouldSkipRenderingPortal(Portal portal, Supplier<Frustum> frustumSupplier) {
        return !frustumSupplier.get().isVisible(portal.getBoundingBox());
    }
}
