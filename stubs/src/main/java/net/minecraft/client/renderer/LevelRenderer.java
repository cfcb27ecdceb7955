// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    private ClientLevel level;
    private SectionRenderDispatcher sectionRenderDispatcher;
    // layers drawn in the current frame, in order
    private final List<RenderType> drawnLayers = new ArrayList<>();

    // A new level gets a new section dispatcher, as the real renderer rebuilds on a level change.
    public void setLevel(ClientLevel level) {
        this.level = level;
        sectionRenderDispatcher = level == null ? null : new SectionRenderDispatcher();
    }

    public SectionRenderDispatcher getSectionRenderDispatcher() {
        return sectionRenderDispatcher;
    }

    // Draws one frame: the three section layers seen from the camera, with NeoForge's stage events.
    public void renderLevel(Camera camera, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        drawnLayers.clear();
        if (level == null) {
            return;
        }
        Vec3 cam = camera.getPosition();
        renderSectionLayer(RenderType.solid(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        renderSectionLayer(RenderType.cutout(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, camera, frustumMatrix, projectionMatrix));
        renderSectionLayer(RenderType.translucent(), cam.x, cam.y, cam.z, frustumMatrix, projectionMatrix);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, camera, frustumMatrix, projectionMatrix));
    }

    public void renderSectionLayer(RenderType renderType, double x, double y, double z,
                                   Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        drawnLayers.add(renderType);
    }

    public List<RenderType> getDrawnLayers() {
        return drawnLayers;
    }
}
