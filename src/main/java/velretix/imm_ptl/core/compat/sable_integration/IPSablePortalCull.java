package velretix.imm_ptl.core.compat.sable_integration;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;

/**
 * Compat: drives Sable's sub-level culling for portal-side worlds on Sable's vanilla renderer path.
 *
 * <p>The fix is only enabled when Sable's {@code SubLevelRenderDispatcher} and Veil's
 * {@code VeilRenderBridge} can be loaded and Sodium is absent. Any error during culling
 * disables it for the rest of the session.
 */
public class IPSablePortalCull {

    // the availability probe runs once; the result and the first-success log are cached
    private static boolean checked = false;
    private static boolean enabled = false;
    private static boolean logged = false;

    private static boolean isEnabled() {
        if (!checked) {
            // Set before probing so a failed probe is never retried; every later call just returns
            // the cached result.
            checked = true;
            try {
                // both Sable and Veil must be present
                Class.forName("dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher");
                Class.forName("foundry.veil.api.client.render.VeilRenderBridge");
                // With Sodium present, Sable uses its Sodium renderer, which already culls
                // portal-side worlds, so this fix stays off.
                boolean sodiumPresent;
                try {
                    Class.forName("net.caffeinemc.mods.sodium.client.SodiumClientMod");
                    sodiumPresent = true;
                } catch (Throwable ignored) {
                    sodiumPresent = false;
                }
                enabled = !sodiumPresent;
                if (sodiumPresent) {
                    System.out.println("[IPSablePortalCull] Sodium present - sable uses its Sodium renderer, " +
                        "which already culls portal-side worlds; this fix stays off");
                }
            } catch (Throwable e) {
                // A missing Sable or Veil class lands here and leaves the fix off.
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Culls Sable sub-levels of the given portal-side world against the given camera position,
     * view and projection matrices.
     */
    public static void cullForPortalSideWorld(LevelRenderer lr, ClientLevel portalLevel,
                                               double cameraX, double cameraY, double cameraZ,
                                               Matrix4f cameraView, Matrix4f cameraProjection) {
        // Cheap after the first call; a disabled fix skips the impl class entirely.
        if (!isEnabled()) return;
        try {
            // The message is printed only once, on the first call where cull reports true; calls
            // that return false don't set logged.
            if (IPSablePortalCullImpl.cull(lr, portalLevel, cameraX, cameraY, cameraZ,
                cameraView, cameraProjection) && !logged) {
                logged = true;
                System.out.println("[IPSablePortalCull] driving sable sub-level culling for portal-side world "
                        + portalLevel.dimension().location() + " (sable vanilla renderer path)");
            }
        } catch (Throwable e) {
            // Because checked is already true, isEnabled never re-probes, so this false sticks
            // until the class is reloaded.
            enabled = false; // one failure disables the fix permanently
            System.out.println("[IPSablePortalCull] disabled after error: " + e);
        }
    }
}
