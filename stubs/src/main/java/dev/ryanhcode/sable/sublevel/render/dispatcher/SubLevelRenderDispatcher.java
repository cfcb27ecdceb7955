// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import foundry.veil.api.client.render.CullFrustum;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class SubLevelRenderDispatcher {
    private static final SubLevelRenderDispatcher INSTANCE = new SubLevelRenderDispatcher();

    public static SubLevelRenderDispatcher get() {
        return INSTANCE;
    }

    // Starts a frame seen from the camera (the stand-in keeps nothing per frame).
    public void preRenderChunks(Camera camera) {
    }

    // Render data is visible when the sub-level's world bounds meet the frustum (always with noCull).
    public void updateCulling(Iterable<ClientSubLevel> subLevels, double cameraX, double cameraY, double cameraZ,
                              CullFrustum frustum, boolean noCull) {
        for (ClientSubLevel s : subLevels) {
            BoundingBox3d b = s.boundingBox();
            if (s.getRenderData() != null) {
                s.getRenderData().setVisible(noCull
                    || frustum.testAab(new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())));
            }
        }
    }

    // Draws the crafts in one section layer of the level renderer (Sable hooks the layer draw).
    public void renderSectionLayer(Iterable<ClientSubLevel> subLevels, RenderType renderType, ShaderInstance shader,
                                   Matrix4f frustumMatrix, double cameraX, double cameraY, double cameraZ) {
        for (ClientSubLevel s : subLevels) {
            if (s.getRenderData() instanceof VanillaChunkedSubLevelRenderData data) {
                data.renderChunkedSubLevel(renderType, shader, frustumMatrix, cameraX, cameraY, cameraZ);
            }
        }
    }
}
