package velretix.imm_ptl.core.render.context_management;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.portal.Portal;

/** The state of the frame: which portal's view is being drawn, if any. */
public final class PortalRendering {
    /**
     * Only one portal at a time; null outside a portal pass.
     */
    private static @Nullable Portal renderingPortal;

    private PortalRendering() {}

    /** True while the view through a portal (a portal pass) is drawn. */
    public static boolean isRendering() {
        return renderingPortal != null;
    }

    public static @Nullable Portal getRenderingPortal() {
        return renderingPortal;
    }

    /**
     * Callers set this back to null after the pass, since isRendering depends on it.
     */
    public static void setRenderingPortal(@Nullable Portal portal) {
        renderingPortal = portal;
    }
}
