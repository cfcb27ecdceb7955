/*
 * Calls IPShipRenderWatchdog.tick with the container at the end of every SubLevelContainer.tick,
 * and discards anything the watchdog throws so the container's own tick is unaffected.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sable_integration.IPShipRenderWatchdog;

@Mixin(value = SubLevelContainer.class, remap = false)
public class MixinSableContainerTick_RenderWatchdog {
	/**
	 * TAIL places the call before the method's final return, so an early return from tick skips
	 * the watchdog.
	 */
	@Inject(method = "tick", at = @At("TAIL"), require = 0)
	private void ip_tickRenderWatchdog(CallbackInfo ci) {
		try {
			IPShipRenderWatchdog.tick(this);
		}
		catch (Throwable ignored) {
			// skipped; runs again on the next tick
		}
	}
}
