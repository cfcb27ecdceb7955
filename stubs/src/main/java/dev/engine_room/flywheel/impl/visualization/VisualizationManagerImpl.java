// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.impl.visualization;

import dev.engine_room.flywheel.api.backend.RenderContext;
import dev.engine_room.flywheel.backend.engine.uniform.FrameUniforms;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** One per client level: entity visuals waiting for an update, and the render dispatcher. */
public class VisualizationManagerImpl {
    private static final Map<Level, VisualizationManagerImpl> MANAGERS = new WeakHashMap<>();

    private final Set<Entity> updateQueue = new LinkedHashSet<>();
    private final RenderDispatcherImpl renderDispatcher = new RenderDispatcherImpl();

    public static synchronized VisualizationManagerImpl get(Level level) {
        return MANAGERS.computeIfAbsent(level, l -> new VisualizationManagerImpl());
    }

    public void queueUpdate(Entity entity) {
        updateQueue.add(entity);
    }

    public RenderDispatcherImpl renderDispatcher() {
        return renderDispatcher;
    }

    public class RenderDispatcherImpl {
        /** Start of a pass: applies queued visual updates and computes the frame uniforms. */
        public void beginFrame(RenderContext ctx) {
            updateQueue.clear();
            FrameUniforms.update(ctx);
        }

        /** Draws the instanced visuals with the current frame uniforms (the stand-in draws nothing). */
        public void afterEntities(RenderContext ctx) {
        }
    }
}
