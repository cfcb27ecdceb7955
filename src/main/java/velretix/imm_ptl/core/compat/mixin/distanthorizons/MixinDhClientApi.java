/*
 * Declares a mixin on ClientApi that injects no code and adds no members.
 */
package velretix.imm_ptl.core.compat.mixin.distanthorizons;

import com.seibel.distanthorizons.core.api.internal.ClientApi;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ClientApi.class, remap = false)
public class MixinDhClientApi {
}
