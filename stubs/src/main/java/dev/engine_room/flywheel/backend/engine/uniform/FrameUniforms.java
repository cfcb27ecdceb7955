// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.backend.engine.uniform;

import dev.engine_room.flywheel.api.backend.RenderContext;
import net.minecraft.world.phys.Vec3;

/** The per-frame uniforms every instanced draw reads (here only the camera position). */
public final class FrameUniforms {
    private static Vec3 cameraPos = new Vec3(0, 0, 0);

    private FrameUniforms() {
    }

    public static void update(RenderContext ctx) {
        cameraPos = ctx.camera().getPosition();
    }

    public static Vec3 cameraPos() {
        return cameraPos;
    }
}
