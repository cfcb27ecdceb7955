/*
 * Drives the two Iris depth fixes on real framebuffers in a hidden OpenGL 3.2 core window. The
 * format fix must leave a deferred target alone when its format matches main's or is not a packed
 * depth-stencil one. Otherwise it reallocates the target's depth texture in main's format at the
 * same size. The hand fix must copy portal depth into main, or log the GL error and clear it. Both
 * must put back the bindings they found.
 */
package velretix.imm_ptl.core.compat;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.neoforged.fml.loading.MixinAgent;
import org.junit.jupiter.api.*;
import org.lwjgl.opengl.GL;
import velretix.imm_ptl.core.TestGame;
import velretix.imm_ptl.core.compat.iris_compatibility.IPIrisDepthFormatFix;
import velretix.imm_ptl.core.compat.iris_compatibility.IPIrisHandDepthFix;

class IrisDepthFixGlTest {
    /**
     * Runs before any test because every RenderTarget below needs a current context;
     * createCapabilities loads the GL functions for it.
     */
    @BeforeAll
    static void context() {
        assertTrue(glfwInit());
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        // A 16 by 16 window is enough, since all drawing goes to the render targets.
        glfwMakeContextCurrent(glfwCreateWindow(16, 16, "t", 0, 0));
        GL.createCapabilities();
    }

    @AfterAll
    static void end() {
        assertEquals(java.util.List.of(), MixinAgent.TRANSFORM_ERRORS);
    }

    /**
     * Reads the internal format of level 0 of the depth texture and leaves that texture bound,
     * which the width check after the conversion relies on.
     */
    static int format(RenderTarget t) {
        glBindTexture(GL_TEXTURE_2D, t.getDepthTextureId());
        return glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_INTERNAL_FORMAT);
    }

    /**
     * Binding GL_FRAMEBUFFER sets both read and draw targets to t's framebuffer, and they stay
     * bound afterwards.
     */
    static void clearDepth(RenderTarget t, double depth) {
        glBindFramebuffer(GL_FRAMEBUFFER, t.frameBufferId);
        glClearDepth(depth);
        glClear(GL_DEPTH_BUFFER_BIT);
    }

    static float depth(RenderTarget t) {
        float[] d = new float[1];
        glBindFramebuffer(GL_READ_FRAMEBUFFER, t.frameBufferId);
        // Pixel (3,3) is sampled as the value of the whole target, which was cleared uniformly.
        glReadPixels(3, 3, 1, 1, GL_DEPTH_COMPONENT, GL_FLOAT, d);
        return d[0];
    }

    // Runs the fix with a texture and a pixel unpack buffer bound, which it must leave bound.
    static String match(RenderTarget main, RenderTarget deferred) {
        int tex = glGenTextures(), pbo = glGenBuffers();
        glBindTexture(GL_TEXTURE_2D, tex);
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, pbo);
        // While a pixel unpack buffer is bound, texture image calls take their data pointer as an
        // offset into it, so this shows that the fix works under that state and leaves it in
        // place.
        glBufferData(GL_PIXEL_UNPACK_BUFFER, 4, GL_STREAM_DRAW);
        String out = TestGame.captureOutput(() -> IPIrisDepthFormatFix.matchDeferredDepthFormat(main, deferred));
        assertEquals(tex, glGetInteger(GL_TEXTURE_BINDING_2D));
        assertEquals(pbo, glGetInteger(GL_PIXEL_UNPACK_BUFFER_BINDING));
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, 0);
        return out;
    }

    @Test
    void depthFormatFixLeavesMatchingAndUnpackedTargetsAndRetypesPackedOnes() {
        RenderTarget main = new RenderTarget(64, 32, GL_DEPTH32F_STENCIL8);
        RenderTarget same = new RenderTarget(64, 32, GL_DEPTH32F_STENCIL8);
        clearDepth(same, 0.25);
        // Same format: nothing is logged, and the cleared depth of 0.25 survives, so the texture
        // was not reallocated.
        assertFalse(match(main, same).contains("[IPIrisDepthFix]"));
        assertEquals(0.25f, depth(same));

        RenderTarget plain = new RenderTarget(64, 32, GL_DEPTH_COMPONENT32F);
        // Main is packed depth with stencil and the deferred target is depth only, so the fix logs
        // both formats in hex and changes nothing.
        assertTrue(match(main, plain).contains("not converting: main depth 0x8cad, deferred depth 0x8cac"));
        assertEquals(GL_DEPTH_COMPONENT32F, format(plain));

        RenderTarget deferred = new RenderTarget(64, 32, GL_DEPTH24_STENCIL8);
        assertTrue(match(main, deferred).contains("converted 0x88f0 -> 0x8cad"));
        assertEquals(GL_DEPTH32F_STENCIL8, format(deferred));
        // The texture still bound by format() is the reallocated one, and it kept the 64 pixel
        // width.
        assertEquals(64, glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH));
        RenderTarget back = new RenderTarget(64, 32, GL_DEPTH32F_STENCIL8);
        // The conversion also runs the other way, down to main's 24-bit packed format.
        match(new RenderTarget(64, 32, GL_DEPTH24_STENCIL8), back);
        assertEquals(GL_DEPTH24_STENCIL8, format(back));
        assertEquals(GL_NO_ERROR, glGetError());
    }

    @Test
    void handDepthFixCopiesPortalDepthOrLogsTheGlErrorAndRestoresBindings() {
        RenderTarget main = new RenderTarget(32, 32, GL_DEPTH24_STENCIL8);
        RenderTarget portal = new RenderTarget(32, 32, GL_DEPTH24_STENCIL8);
        RenderTarget otherFormat = new RenderTarget(32, 32, GL_DEPTH32F_STENCIL8);
        clearDepth(main, 1.0);
        clearDepth(portal, 0.5);
        clearDepth(otherFormat, 0.125);
        // These bindings are what the fix must restore after the first call.
        glBindFramebuffer(GL_READ_FRAMEBUFFER, portal.frameBufferId);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, otherFormat.frameBufferId);

        // Copying depth between targets of different depth formats fails in GL; the fix must log
        // the error, clear it and leave main's depth at 1.0.
        String out = TestGame.captureOutput(() -> IPIrisHandDepthFix.restorePortalDepth(main, otherFormat));
        assertTrue(out.contains("depth copy back to the main framebuffer failed (GL error 0x502)"), out);
        assertEquals(GL_NO_ERROR, glGetError());
        assertEquals(portal.frameBufferId, glGetInteger(GL_READ_FRAMEBUFFER_BINDING));
        assertEquals(otherFormat.frameBufferId, glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING));
        assertEquals(1.0f, depth(main));

        // Changing the read binding before the second call shows that the restore uses the state
        // current at each call.
        glBindFramebuffer(GL_READ_FRAMEBUFFER, otherFormat.frameBufferId);
        out = TestGame.captureOutput(() -> IPIrisHandDepthFix.restorePortalDepth(main, portal));
        assertTrue(out.contains("portal depth copied back to the main framebuffer"), out);
        assertEquals(otherFormat.frameBufferId, glGetInteger(GL_READ_FRAMEBUFFER_BINDING));
        assertEquals(otherFormat.frameBufferId, glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING));
        // The tolerance allows for 0.5 stored in a 24-bit fixed-point depth format.
        assertEquals(0.5f, depth(main), 1e-6);
    }
}
