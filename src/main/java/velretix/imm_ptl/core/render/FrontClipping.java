package velretix.imm_ptl.core.render;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.portal.Portal;

/**
 * In a portal's view, whatever lies between the camera and the destination side of the portal is
 * clipped away by a plane.
 */
public final class FrontClipping {
    public static boolean isClippingEnabled = false;

    private static double @Nullable [] activeClipPlane;

    private FrontClipping() {}

    /** The world-space plane (a, b, c, d) of the portal being drawn, or null when none. */
    public static double @Nullable [] getActiveClipPlaneEquationBeforeModelView() {
        return activeClipPlane;
    }

    /** Keeps what lies in front of the destination side of {@code portal}: a*x + b*y + c*z + d >= 0. */
    public static void setupInnerClipping(Portal portal) {
        // The plane's normal is the content direction, and it passes through the point where the
        // portal's origin lands.
        var normal = portal.getContentDirection().normalize();
        var point = portal.transformPoint(portal.getOriginPos());
        // d is -n·p, so points on the plane give 0. With normal (0,0,-1) through z=5, d is 5, and
        // z <= 5 is kept.
        activeClipPlane = new double[]{normal.x, normal.y, normal.z, -normal.dot(point)};
        isClippingEnabled = true;
    }

    /**
     * The plane and the flag are set together and cleared together.
     */
    public static void disableClipping() {
        activeClipPlane = null;
        isClippingEnabled = false;
    }
}
