package velretix.imm_ptl.core.compat.iris_compatibility;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;

/**
 * Converts the deferred framebuffer's depth texture to the main framebuffer's depth format,
 * so that depth blits between the two framebuffers are legal.
 * Only packed depth+stencil formats are converted.
 */
public final class IPIrisDepthFormatFix {

    /**
     * Each message is printed at most once per run so that per-frame calls do not flood the log.
     */
    private static boolean loggedSuccess = false;
    private static boolean loggedGiveUp = false;

    private IPIrisDepthFormatFix() {
    }

    /**
     * Re-types {@code deferredTarget}'s depth texture to match {@code mainTarget}'s depth texture so
     * cross-framebuffer depth blits are legal. No-op when the formats already match or when either
     * depth texture is missing/invalid. The previous texture and pixel unpack buffer bindings are
     * restored afterwards.
     */
    public static void matchDeferredDepthFormat(RenderTarget mainTarget, RenderTarget deferredTarget) {
        if (mainTarget == null || deferredTarget == null) {
            return;
        }
        int deferredDepthTextureId = deferredTarget.getDepthTextureId();
        int mainDepthTextureId = mainTarget.getDepthTextureId();
        // A texture id of 0 or below means the target has no depth texture to query or re-type.
        if (deferredDepthTextureId <= 0 || mainDepthTextureId <= 0) {
            return;
        }
        int width = deferredTarget.viewWidth;
        int height = deferredTarget.viewHeight;
        if (width <= 0 || height <= 0) {
            return;
        }

        // Both default to 0 so the finally block can still restore valid bindings if the queries
        // themselves throw.
        int prevTexture = 0;
        int prevPixelBuffer = 0;
        try {
            prevTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            prevPixelBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);

            int mainFormat = getInternalFormat(mainDepthTextureId);
            int deferredFormat = getInternalFormat(deferredDepthTextureId);
            // Matching formats need no work, which keeps repeated calls cheap after the first
            // conversion.
            if (mainFormat == deferredFormat) {
                return;
            }
            if (!isPackedDepthStencil(mainFormat) || !isPackedDepthStencil(deferredFormat)) {
                // only handle packed depth+stencil <-> packed depth+stencil conversions
                if (!loggedGiveUp) {
                    loggedGiveUp = true;
                    System.out.println("[IPIrisDepthFix] not converting: main depth 0x"
                        + Integer.toHexString(mainFormat) + ", deferred depth 0x"
                        + Integer.toHexString(deferredFormat)
                        + " - need both to be packed depth+stencil");
                }
                return;
            }

            // The pixel type has to match the internal format: 32F+8 takes the float/24-8 reversed
            // type, and 24+8 takes the unsigned 24-8 type.
            int mainType = mainFormat == GL30.GL_DEPTH32F_STENCIL8
                ? GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV : GL30.GL_UNSIGNED_INT_24_8;

            // When a pixel unpack buffer is bound, a null data pointer is read as an offset into
            // that buffer, so it is unbound to get plain uninitialised storage.
            if (prevPixelBuffer != 0) {
                GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
            }

            // re-type the deferred depth texture's storage in place; its content is not preserved
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, deferredDepthTextureId);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, mainFormat,
                width, height, 0,
                GL30.GL_DEPTH_STENCIL, mainType, (ByteBuffer) null);

            // This check can also pick up an error left by earlier GL calls, because the error
            // flag is not cleared beforehand.
            int error = GL11.glGetError();
            if (error != GL11.GL_NO_ERROR) {
                if (!loggedGiveUp) {
                    loggedGiveUp = true;
                    System.out.println("[IPIrisDepthFix] could not convert deferred depth texture to 0x"
                        + Integer.toHexString(mainFormat) + " (GL error 0x"
                        + Integer.toHexString(error) + ")");
                }
                return;
            }

            if (!loggedSuccess) {
                loggedSuccess = true;
                System.out.println("[IPIrisDepthFix] deferred framebuffer depth converted 0x"
                    + Integer.toHexString(deferredFormat) + " -> 0x"
                    + Integer.toHexString(mainFormat)
                    + " to match the main framebuffer; portal depth blit is now legal");
            }
        } catch (Throwable e) {
            // leave the formats as they are and keep rendering
        } finally {
            try {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTexture);
                if (prevPixelBuffer != 0) {
                    GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, prevPixelBuffer);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static boolean isPackedDepthStencil(int format) {
        return format == GL30.GL_DEPTH24_STENCIL8 || format == GL30.GL_DEPTH32F_STENCIL8;
    }

    /**
     * Leaves textureId bound to GL_TEXTURE_2D; the caller restores the earlier binding.
     */
    private static int getInternalFormat(int textureId) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
        return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
    }
}
