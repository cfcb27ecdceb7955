/*
 * Before Flywheel's render dispatcher runs afterEntities for the main view, recomputes Flywheel's
 * frame uniforms from that call's render context, so they match the main view rather than whatever
 * was last uploaded. Portal passes are detected through PortalRendering.isRendering and left
 * untouched. Two static flags limit logging to one success message and one failure message per
 * session.
 */
package velretix.imm_ptl.core.compat.mixin_create;

import dev.engine_room.flywheel.api.backend.RenderContext;
import dev.engine_room.flywheel.backend.engine.uniform.FrameUniforms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.render.context_management.PortalRendering;

@Mixin(
    targets = "dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl$RenderDispatcherImpl",
    remap = false
)
public class MixinFlywheelRenderDispatcher_PortalPassSkip {
    @Unique
    private static boolean ip_logged = false;

    @Unique
    private static boolean ip_restoreFailed = false;

    /**
     * With require and expect of zero, a missing afterEntities leaves the hook unapplied instead
     * of failing the load.
     */
    @Inject(
        method = "afterEntities",
        at = @At("HEAD"),
        require = 0,
        expect = 0
    )
    private void ip_restoreMainFrameState(
        RenderContext ctx, CallbackInfo ci
    ) {
        try {
            // Inside a portal pass the uniforms are left exactly as Flywheel set them.
            if (PortalRendering.isRendering()) {
                return;
            }
            FrameUniforms.update(ctx);
            if (!ip_logged) {
                ip_logged = true;
                System.out.println(
                    "[IPFlywheelPortalFix] flywheel now renders inside portal views; "
                        + "main-view frame uniforms restored before each main draw"
                );
            }
        }
        catch (Throwable t) {
            // Any failure, such as a missing FrameUniforms method, is swallowed so rendering
            // continues; only the first one is logged.
            if (!ip_restoreFailed) {
                ip_restoreFailed = true;
                System.out.println(
                    "[IPFlywheelPortalFix] frame-uniform restore unavailable: " + t
                );
            }
        }
    }
}
