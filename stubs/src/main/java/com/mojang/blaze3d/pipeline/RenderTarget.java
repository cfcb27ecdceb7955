// Stand-in for Mojang's blaze3d (com.mojang.blaze3d): only what the mod uses.
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

// A real GL framebuffer with a depth texture; a GL context must be current.
public class RenderTarget {
    public int viewWidth;
    public int viewHeight;
    public int frameBufferId;
    protected int depthBufferId;

    public RenderTarget(int width, int height, int depthInternalFormat) {
        viewWidth = width;
        viewHeight = height;
        boolean packed = depthInternalFormat == GL30.GL_DEPTH24_STENCIL8
            || depthInternalFormat == GL30.GL_DEPTH32F_STENCIL8;
        int format = packed ? GL30.GL_DEPTH_STENCIL : GL11.GL_DEPTH_COMPONENT;
        int type = depthInternalFormat == GL30.GL_DEPTH32F_STENCIL8 ? GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV
            : packed ? GL30.GL_UNSIGNED_INT_24_8 : GL11.GL_FLOAT;

        depthBufferId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthBufferId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, depthInternalFormat, width, height, 0, format, type,
            (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        frameBufferId = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
            packed ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
            GL11.GL_TEXTURE_2D, depthBufferId, 0);
        // Minecraft's RenderTarget also attaches a color texture; this stub builds a depth-only
        // framebuffer with draw and read buffers disabled.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
