/*
 * Makes DhApiRenderProxy.getNearClipPlaneDistanceInBlocks return 2 blocks on every call instead of
 * its own value, and prints one log line the first time it does so.
 */
package velretix.imm_ptl.core.compat.mixin_dh;

import com.seibel.distanthorizons.core.render.DhApiRenderProxy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DhApiRenderProxy.class, remap = false)
public class MixinDhApiRenderProxy_NearClipGap {
    @Unique
    private static boolean ip_logged = false;

    @Inject(
        method = "getNearClipPlaneDistanceInBlocks",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void ip_removeLodNearClipGapForShaders(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (!ip_logged) {
            ip_logged = true;
            System.out.println("[IPDhGapFix] DH API near-clip lowered to 2 blocks (covers the Iris shader path)");
        }
        // Setting the return value at HEAD of a cancellable callback skips the original body, so
        // partialTick is never used.
        cir.setReturnValue(2.0f);
    }
}
