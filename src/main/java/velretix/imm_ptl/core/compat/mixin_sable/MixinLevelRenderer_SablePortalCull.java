/*
 * Before LevelRenderer draws a section layer, hands the camera position and matrices to
 * IPSablePortalCull.cullForPortalSideWorld. This happens only during a portal pass, only for the
 * solid layer, and only when the renderer has a level. The injection never cancels, so vanilla
 * drawing proceeds afterwards.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sable_integration.IPSablePortalCull;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

@Mixin(LevelRenderer.class)
public class MixinLevelRenderer_SablePortalCull {
	@Shadow
	private ClientLevel level;

	@Inject(
		method = "renderSectionLayer",
		at = @At("HEAD"),
		require = 0
	)
	private void ip_cullSableSubLevelsForPortalPass(
		RenderType renderType,
		double cameraX,
		double cameraY,
		double cameraZ,
		Matrix4f frustumMatrix,
		Matrix4f projectionMatrix,
		CallbackInfo ci
	) {
		if (level == null) {
			return;
		}

		if (!PortalRendering.isRendering()) {
			return;
		}

		// Identity comparison works because RenderType.solid() returns a shared instance; every
		// other layer skips the cull.
		if (renderType != RenderType.solid()) {
			return;
		}

		IPSablePortalCull.cullForPortalSideWorld(
			(LevelRenderer) (Object) this, level, cameraX, cameraY, cameraZ,
			frustumMatrix, projectionMatrix
		);
	}
}
