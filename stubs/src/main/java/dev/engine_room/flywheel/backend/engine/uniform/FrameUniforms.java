// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.backend.engine.uniform;

import dev.engine_room.flywheel.api.backend.RenderContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** The per-frame uniforms every instanced draw reads: view-projection matrix and camera. */
public final class FrameUniforms {
    private static final Matrix4f viewProjection = new Matrix4f();
    private static Vec3 cameraPos = new Vec3(0, 0, 0);

    private FrameUniforms() {
    }

    public static void update(RenderContext ctx) {
        viewProjection.set(ctx.projection()).mul(ctx.modelView());
        cameraPos = ctx.camera().getPosition();
    }

    public static Matrix4fc viewProjection() {
        return viewProjection;
    }

    public static Vec3 cameraPos() {
        return cameraPos;
    }
}
