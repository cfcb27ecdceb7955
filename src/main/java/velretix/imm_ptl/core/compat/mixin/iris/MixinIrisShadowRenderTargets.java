/*
 * Makes ShadowRenderTargets implement IEIrisShadowRenderTargets through a mixin with no injected
 * code; because that interface declares no methods, nothing else changes.
 */
package velretix.imm_ptl.core.compat.mixin.iris;

import net.irisshaders.iris.shadows.ShadowRenderTargets;

import org.spongepowered.asm.mixin.Mixin;

import velretix.imm_ptl.core.compat.iris_compatibility.IEIrisShadowRenderTargets;

@Mixin(value = ShadowRenderTargets.class, remap = false)
public class MixinIrisShadowRenderTargets implements IEIrisShadowRenderTargets {
}
