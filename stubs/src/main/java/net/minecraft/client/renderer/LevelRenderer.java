// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import dev.engine_room.flywheel.impl.event.RenderContextImpl;
import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher;
import net.diebuddies.minecraft.LevelRendererAccessor;
import net.diebuddies.physics.StarterClient;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

// Physics Mod's mixin makes it a LevelRendererAccessor holding a MainRenderer.
public class LevelRenderer {
    private ClientLevel level;
    private SectionRenderDispatcher sectionRenderDispatcher;
    private final SectionOcclusionGraph sectionOcclusionGraph = new SectionOcclusionGraph();
    // layers drawn in the current frame, in order
    private final List<RenderType> drawnLayers = new ArrayList<>();

    // A new level gets a new section dispatcher, as the real renderer rebuilds on a level change.
    public void setLevel(ClientLevel level) {
        this.level = level;
        sectionRenderDispatcher = level == null ? null : new SectionRenderDispatcher();
        sectionOcclusionGraph.invalidate();
    }

    public SectionOcclusionGraph getSectionOcclusionGraph() {
        return sectionOcclusionGraph;
    }

    public SectionRenderDispatcher getSectionRenderDispatcher() {
        return sectionRenderDispatcher;
    }

    // Draws one frame: the occlusion graph anew, the three section layers seen from the camera, with
    // NeoForge's stage events.
    public void renderLevel(Camera camera, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        // Unlike Minecraft's renderLevel, this draws no sky, entities, particles or weather;
        // Flywheel's afterEntities call only marks where the entity stage would be.
        drawnLayers.clear();
        if (level == null) {
            return;
        }
        sectionOcclusionGraph.resetGraph();
        Vec3 cam = camera.getPosition();
        // Flywheel begins its frame with this view and draws its instances after the entities.
        RenderContextImpl context = new RenderContextImpl(frustumMatrix, projectionMatrix, camera);
        VisualizationManagerImpl.RenderDispatcherImpl flywheel = VisualizationManagerImpl.get(level).renderDispatcher();
        flywheel.beginFrame(context);
        renderSectionLayer(RenderType.solid(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        renderSectionLayer(RenderType.cutout(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, camera, frustumMatrix, projectionMatrix));
        flywheel.afterEntities(context);
        // Physics Mod draws its objects after the entities, and their shadows with a shader pack.
        if ((Object) this instanceof LevelRendererAccessor physics) {
            physics.getMainRenderer().render(level, cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
            if (StarterClient.iris) {
                physics.getMainRenderer().renderShadows(level, cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
            }
        }
        renderSectionLayer(RenderType.translucent(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, camera, frustumMatrix, projectionMatrix));
    }

    public void renderSectionLayer(RenderType renderType, double x, double y, double z,
                                   Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        drawnLayers.add(renderType);
        // Sable draws the level's crafts in each layer, with the layer's shader.
        ClientSubLevelContainer crafts = SubLevelContainer.getContainer(level);
        SubLevelRenderDispatcher.get().renderSectionLayer(crafts.getAllSubLevels(), renderType,
            Minecraft.getInstance().gameRenderer.getLayerShader(renderType), frustumMatrix, x, y, z);
    }

    public List<RenderType> getDrawnLayers() {
        return drawnLayers;
    }
}
