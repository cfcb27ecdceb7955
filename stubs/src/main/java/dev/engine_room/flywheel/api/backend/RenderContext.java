// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.api.backend;

import net.minecraft.client.Camera;

import org.joml.Matrix4fc;

/** The view one render pass draws from. */
public interface RenderContext {
    Matrix4fc modelView();

    Matrix4fc projection();

    Camera camera();
}
