package velretix.imm_ptl.core.compat.iris_compatibility;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Copies the portal framebuffer's depth back into the main framebuffer with a depth blit,
 * so the held item is not clipped at portal planes.
 */
public final class IPIrisHandDepthFix {

    private static boolean loggedSuccess = false;
    private static boolean loggedFailure = false;

    private IPIrisHandDepthFix() {
    }

    /**
     * Copies {@code portalTarget}'s depth content back into {@code mainTarget}.
     * No-op when sizes differ or either target is invalid.
     */
    public static void restorePortalDepth(RenderTarget mainTarget, RenderTarget portalTarget) {
        if (mainTarget == null || portalTarget == null) {
            return;
        }
        int width = mainTarget.viewWidth;
        int height = mainTarget.viewHeight;
        // The blit copies one rectangle unscaled, so both targets must have the same nonzero view
        // size.
        if (width <= 0 || height <= 0
            || portalTarget.viewWidth != width || portalTarget.viewHeight != height) {
            return;
        }

        int prevReadFramebuffer = 0;
        int prevDrawFramebuffer = 0;
        try {
            prevReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            prevDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

            // clear pending errors so the check below only sees the blit's result
            GL11.glGetError();

            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, portalTarget.frameBufferId);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainTarget.frameBufferId);
            // Depth blits need GL_NEAREST filtering, and both depth formats must match, or GL
            // reports an error.
            GL30.glBlitFramebuffer(0, 0, width, height,
                0, 0, width, height,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);

            int error = GL11.glGetError();
            if (error != GL11.GL_NO_ERROR) {
                if (!loggedFailure) {
                    loggedFailure = true;
                    System.out.println("[IPIrisHandDepth] depth copy back to the main framebuffer failed (GL error 0x"
                        + Integer.toHexString(error)
                        + "); the held item may be clipped by nearby portals");
                }
            } else if (!loggedSuccess) {
                loggedSuccess = true;
                System.out.println("[IPIrisHandDepth] portal depth copied back to the main framebuffer; held item will not be clipped at the portal plane");
            }
        } catch (Throwable e) {
            // keep rendering if the GL calls fail
        } finally {
            try {
                // The previous read and draw bindings are restored separately, since either one
                // may differ from a combined framebuffer binding.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFramebuffer);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDrawFramebuffer);
            } catch (Throwable ignored) {
            }
        }
    }
}
