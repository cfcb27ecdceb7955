// Stand-in for Flywheel (dev.engine_room.flywheel): only what the mod uses.
package dev.engine_room.flywheel.impl.event;

import dev.engine_room.flywheel.api.backend.RenderContext;
import net.minecraft.client.Camera;

import org.joml.Matrix4fc;

public record RenderContextImpl(Matrix4fc modelView, Matrix4fc projection, Camera camera) implements RenderContext {
}
