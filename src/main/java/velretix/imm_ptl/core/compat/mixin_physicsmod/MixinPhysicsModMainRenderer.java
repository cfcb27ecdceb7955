/*
 * Adapts Physics Mod's MainRenderer to portal rendering. Its render, renderAll and renderShadows
 * passes are cancelled at HEAD whenever PortalRendering reports a portal pass in progress. The
 * renderLiquid and renderCloth passes are wrapped so that any Throwable they throw is caught and
 * passed to ip_recoverFromStaleShader. That method clears the cached Iris ocean and liquid
 * shaders, asks IPPhysicsOceanImpl by reflection to forget its own cached shaders, and logs the
 * first failure.
 */
package velretix.imm_ptl.core.compat.mixin_physicsmod;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;

import net.diebuddies.compat.Iris;
import net.diebuddies.render.MainRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.render.context_management.PortalRendering;

@Mixin(value = MainRenderer.class, remap = false)
public class MixinPhysicsModMainRenderer {
	/**
	 * Set on the first caught failure; later failures still drop the shaders but print nothing.
	 */
	private static boolean ip_loggedFailure = false;

	@Inject(
		method = {"render", "renderAll", "renderShadows"},
		at = @At("HEAD"),
		cancellable = true,
		// targets that do not exist are tolerated without a warning
		require = 0,
		expect = 0
	)
	private void ip_skipDuringPortalRendering(CallbackInfo ci) {
		// Physics Mod's main render passes are skipped while a portal is being rendered
		if (PortalRendering.isRendering()) {
			// Cancelling skips the whole pass for this call only; the method runs normally again
			// whenever isRendering is false.
			ci.cancel();
		}
	}
	
	@WrapMethod(method = "renderLiquid", require = 0)
	private void ip_guardLiquidRendering(
		ClientLevel world, RenderType renderType,
		double cameraX, double cameraY, double cameraZ,
		Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
		Operation<Void> original
	) {
		// This flag is a separate static from ip_loggedFailure. It only controls the one-time
		// activation message.
		if (!ip_loggedActivation) {
			ip_loggedActivation = true;
			System.out.println("[IPPhysicsLiquidGuard] active on Physics Mod liquid/cloth passes");
		}
		try {
			original.call(world, renderType, cameraX, cameraY, cameraZ, modelViewMatrix, projectionMatrix);
		} catch (Throwable t) {
			// The exception is not rethrown, so the frame continues without this pass's output.
			ip_recoverFromStaleShader(t);
		}
	}
	
	private static boolean ip_loggedActivation = false;

	// the cloth pass is guarded the same way as the liquid pass
	@WrapMethod(method = "renderCloth", require = 0)
	private void ip_guardClothRendering(
		ClientLevel world, RenderType renderType,
		double cameraX, double cameraY, double cameraZ,
		Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
		Operation<Void> original
	) {
		try {
			original.call(world, renderType, cameraX, cameraY, cameraZ, modelViewMatrix, projectionMatrix);
		} catch (Throwable t) {
			ip_recoverFromStaleShader(t);
		}
	}

	private static void ip_recoverFromStaleShader(Throwable t) {
		// drop the cached shaders so Physics Mod rebuilds them
		try {
			// A failure here is ignored so the reflective reset below still runs.
			Iris.oceanShader = null;
			Iris.oceanShadowShader = null;
			Iris.liquidShader = null;
			Iris.liquidShadowShader = null;
		} catch (Throwable ignored) {
		}
		try {
			// Looked up by name so this class needs no compile-time link to IPPhysicsOceanImpl; a
			// missing class or method is silently ignored.
			Class<?> implClass = Class.forName(
				"velretix.imm_ptl.core.compat.physicsmod_integration.IPPhysicsOceanImpl");
			Method m = implClass.getDeclaredMethod("ip_forgetCachedOceanShaders");
			m.setAccessible(true);
			// A null receiver means the method is expected to be static.
			m.invoke(null);
		} catch (Throwable ignored) {
		}
		if (!ip_loggedFailure) {
			ip_loggedFailure = true;
			System.out.println("[IPPhysicsLiquidGuard] Physics Mod liquid/cloth pass threw ("
				+ t.getClass().getSimpleName() + ": " + t.getMessage()
				+ ") - almost certainly a shader left over from an Iris pipeline that Immersive"
				+ " Portals caused to be rebuilt. Cached shaders dropped; Physics Mod will rebuild"
				+ " them. Further occurrences are silent.");
		}
	}
}
