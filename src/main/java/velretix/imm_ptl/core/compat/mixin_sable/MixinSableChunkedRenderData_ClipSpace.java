/*
 * Makes the portal front-clipping uniform fit Sable sub-level chunk rendering through a HEAD and
 * TAIL pair on renderChunkedSubLevel that share two instance fields. HEAD saves the uniform and
 * the world-space plane only once it has decided to overwrite the uniform. TAIL writes that plane
 * back and always clears both fields.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import com.mojang.blaze3d.shaders.Uniform;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.render.FrontClipping;

// While a sub-level renders with front clipping enabled, the clip plane's normal is
// rotated by the inverse of the sub-level's render orientation and written to the
// shader uniform; the original plane is written back at TAIL.
@Mixin(targets = "dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData", remap = false)
public class MixinSableChunkedRenderData_ClipSpace {
	@Shadow
	private ClientSubLevel subLevel;

	/**
	 * Non-null only between a HEAD hook that changed the uniform and its TAIL hook; TAIL treats
	 * null as nothing to restore.
	 */
	private Uniform ip_savedUniform;
	private double[] ip_savedClipEquation;

	@Inject(
		method = "renderChunkedSubLevel",
		at = @At("HEAD"),
		require = 0
	)
	private void ip_rotateClipPlaneIntoSubLevelSpace(
		RenderType renderType,
		ShaderInstance shader,
		Matrix4f frustumMatrix,
		double cameraX,
		double cameraY,
		double cameraZ,
		CallbackInfo ci
	) {
		// Cleared first so that a value left by a call whose TAIL never ran cannot be restored
		// later.
		ip_savedUniform = null;
		ip_savedClipEquation = null;
		try {
			if (!FrontClipping.isClippingEnabled) {
				return;
			}
			if (shader == null || subLevel == null) {
				return;
			}
			Uniform uniform = shader.getUniform("iportal_ClippingEquation");
			if (uniform == null) {
				return;
			}
			double[] worldPlane = FrontClipping.getActiveClipPlaneEquationBeforeModelView();
			if (worldPlane == null || worldPlane.length < 4) {
				return;
			}
			// only the normal is rotated; the plane's constant term is kept as is
			Vector3d localNormal = subLevel.renderPose().orientation().transformInverse(
				new Vector3d(worldPlane[0], worldPlane[1], worldPlane[2]));

			// Saved before set, so if set or upload throws, the catch clears both and TAIL
			// restores nothing.
			ip_savedUniform = uniform;
			ip_savedClipEquation = worldPlane;
			// Example: with an orientation of +90 degrees about Y, a world normal (1, 0, 0)
			// becomes local (0, 0, 1), and d passes through unchanged.
			uniform.set((float) localNormal.x, (float) localNormal.y,
				(float) localNormal.z, (float) worldPlane[3]);
			uniform.upload();
		}
		catch (Throwable ignored) {
			ip_savedUniform = null;
			ip_savedClipEquation = null;
		}
	}

	@Inject(
		method = "renderChunkedSubLevel",
		at = @At("TAIL"),
		require = 0
	)
	private void ip_restoreClipPlane(
		RenderType renderType,
		ShaderInstance shader,
		Matrix4f frustumMatrix,
		double cameraX,
		double cameraY,
		double cameraZ,
		CallbackInfo ci
	) {
		try {
			if (ip_savedUniform != null && ip_savedClipEquation != null) {
				ip_savedUniform.set((float) ip_savedClipEquation[0], (float) ip_savedClipEquation[1],
					(float) ip_savedClipEquation[2], (float) ip_savedClipEquation[3]);
				ip_savedUniform.upload();
			}
		}
		catch (Throwable ignored) {
		}
		finally {
			// Cleared in finally so a failed restore is not retried by a later call.
			ip_savedUniform = null;
			ip_savedClipEquation = null;
		}
	}
}
