package velretix.imm_ptl.core.compat.mixin.iris;

import net.irisshaders.iris.Iris;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin targeting {@link Iris}.
 */
@Mixin(value = Iris.class, remap = false)
public class MixinIrisIris {
}
