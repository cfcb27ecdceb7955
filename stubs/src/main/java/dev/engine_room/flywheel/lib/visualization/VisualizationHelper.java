// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;
import net.minecraft.world.entity.Entity;

public final class VisualizationHelper {
    private VisualizationHelper() {
    }

    /** Asks for the entity's visual to be rebuilt at the start of the next frame. */
    public static void queueUpdate(Entity entity) {
        VisualizationManagerImpl.get(entity.level()).queueUpdate(entity);
    }
}
