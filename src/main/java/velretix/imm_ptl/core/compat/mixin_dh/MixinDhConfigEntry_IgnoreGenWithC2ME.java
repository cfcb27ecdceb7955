/*
 * Intercepts every ConfigEntry.get call. When IPDhGenGuard.shouldForceDisable accepts the entry,
 * it returns false without running the original getter.
 */
package velretix.imm_ptl.core.compat.mixin_dh;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.compat.dh_integration.IPDhGenGuard;

@Mixin(targets = "com.seibel.distanthorizons.core.config.types.ConfigEntry", remap = false)
public class MixinDhConfigEntry_IgnoreGenWithC2ME {
	@Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 0)
	private void ip_ignoreDhGenerationWithC2ME(CallbackInfoReturnable<Object> cir) {
		// Passing the entry itself lets the guard choose which entries to force to false; all
		// other entries read normally.
		if (IPDhGenGuard.shouldForceDisable(this)) {
			cir.setReturnValue(false);
		}
	}
}
