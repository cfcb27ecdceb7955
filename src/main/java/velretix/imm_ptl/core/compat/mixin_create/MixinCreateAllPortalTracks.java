/*
 * Registers this mod's portal-track provider with Create after AllPortalTracks.registerDefaults
 * has finished its own default registrations.
 */
package velretix.imm_ptl.core.compat.mixin_create;

import com.simibubi.create.content.trains.track.AllPortalTracks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.create_integration.IPCreatePortalTrackProvider;

@Mixin(value = AllPortalTracks.class, remap = false)
public class MixinCreateAllPortalTracks {
    
    /**
     * Injecting at TAIL runs after Create's defaults are in place; require and expect of zero let
     * loading continue without error if registerDefaults is not found.
     */
    @Inject(method = "registerDefaults", at = @At("TAIL"), require = 0, expect = 0)
    private static void ip_registerImmersivePortals(CallbackInfo ci) {
        IPCreatePortalTrackProvider.register();
    }
}
