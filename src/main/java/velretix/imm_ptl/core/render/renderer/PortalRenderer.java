package velretix.imm_ptl.core.render.renderer;

import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import velretix.imm_ptl.core.CHelper;
import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.FrontClipping;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.q_misc_util.my_util.DQuaternion;

/** Draws the views through portals, once the main view's opaque blocks are drawn. */
public final class PortalRenderer {
    private PortalRenderer() {}

    /** A portal outside the frustum, or not facing the camera, is skipped. */
    public static boolean shouldSkipRenderingPortal(Portal portal, Supplier<Frustum> frustumSupplier) {
        Vec3 cameraPos = CHelper.getCurrentCameraPos();
        // A camera on or behind the portal's plane sees its back, so the portal is skipped. The
        // frustum is asked for only after this cheaper test.
        if (cameraPos != null && cameraPos.subtract(portal.getOriginPos()).dot(portal.getNormal()) <= 0) {
            return true;
        }
        return !frustumSupplier.get().isVisible(portal.getBoundingBox());
    }

    /** The portal pass, at the main view's stage after the cutout blocks; portal views hold no portals. */
    public static void onRenderStage(RenderLevelStageEvent event) {
        // Returning during a portal pass means a portal view never draws portals of its own; the
        // nested renderLevel reaches this stage too.
        ClientLevel world = Minecraft.getInstance().level;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS
            || PortalRendering.isRendering() || world == null) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        // The frustum is built from the main view's matrices and prepared at the camera position,
        // the point its box tests are made from.
        Frustum frustum = new Frustum(event.getModelViewMatrix(), event.getProjectionMatrix());
        frustum.prepare(cameraPos.x, cameraPos.y, cameraPos.z);
        for (Entity entity : world.entitiesForRendering()) {
            if (entity instanceof Portal portal && !shouldSkipRenderingPortal(portal, () -> frustum)) {
                renderPortalView(portal, camera, event.getModelViewMatrix(), event.getProjectionMatrix());
            }
        }
    }

    /**
     * Draws the destination world seen from the camera moved through the portal and turned as
     * the portal turns, clipped to what lies beyond the destination side.
     */
    private static void renderPortalView(Portal portal, Camera camera, Matrix4f modelView, Matrix4f projection) {
        // A copy, so the main view's matrix is left as it was.
        Matrix4f portalView = new Matrix4f(modelView);
        DQuaternion rotation = portal.getRotation();
        // Negating x, y and z gives the conjugate, which for a unit quaternion is its inverse.
        if (rotation != null) {
            // a direction seen through the portal is turned back before the main view's rotation
            portalView.rotate(new Quaternionf(-rotation.getX(), -rotation.getY(), -rotation.getZ(), rotation.getW()));
        }
        LevelRenderer renderer = ClientWorldLoader.getWorldRenderer(portal.getDestDim());
        Vec3 cameraPos = camera.getPosition();
        // The portal, the clip plane and the camera move are set up before drawing. The finally
        // block undoes them all, so a failure leaves no clipping, no displaced camera and no pass
        // marked active.
        PortalRendering.setRenderingPortal(portal);
        FrontClipping.setupInnerClipping(portal);
        camera.setPosition(portal.transformPoint(cameraPos));
        try {
            renderer.renderLevel(camera, portalView, projection);
        } finally {
            camera.setPosition(cameraPos);
            FrontClipping.disableClipping();
            PortalRendering.setRenderingPortal(null);
        }
    }
}
