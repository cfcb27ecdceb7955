package velretix.imm_ptl.core.compat.mixin_render_tweaks;

import java.util.function.Supplier;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.CHelper;
import velretix.imm_ptl.core.compat.iris_integration.IPIrisCompat;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.renderer.PortalRenderer;

// Skips rendering portals beyond a short distance when a shader pack is active.
// Without a shader pack this is a no-op.
@Mixin(value = PortalRenderer.class, remap = false)
public class MixinPortalRenderer_ShaderDistanceCull {
	// portals farther than this from the camera are not rendered while a shader pack is in use
	@Unique
	private static final double SHADER_PORTAL_RENDER_DISTANCE = 100;
	
	/**
	 * Runs at HEAD and only ever forces a skip (true). It never forces rendering, so the original
	 * culling still applies to near portals.
	 */
	@Inject(
		method = "shouldSkipRenderingPortal",
		at = @At("HEAD"),
		cancellable = true, require = 0
	)
	private static void ipHidePortalBeyondDistanceWithShaders(
		Portal portal,
		Supplier<Frustum> frustumSupplier,
		CallbackInfoReturnable<Boolean> cir
	) {
		try {
			// Without a shader pack, returns without touching the callback, leaving the original
			// result.
			if (!IPIrisCompat.isShaderPackInUse()) {
				return;
			}
			// any failure here leaves the portal rendering normally
			Vec3 cameraPos = CHelper.getCurrentCameraPos();
			if (cameraPos == null) return;
			double distanceToPortal = portal.getDistanceToNearestPointInPortal(cameraPos);
			// The distance is to the nearest point of the portal, not its centre, so a large
			// portal whose edge is within 100 blocks still renders.
			if (distanceToPortal > SHADER_PORTAL_RENDER_DISTANCE) {
				cir.setReturnValue(true);
			}
		}
		catch (Throwable ignored) {
		}
	}
}
