// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.api.backend;

import net.minecraft.client.Camera;

/** The view one render pass draws from. */
public interface RenderContext {
    Camera camera();
}
