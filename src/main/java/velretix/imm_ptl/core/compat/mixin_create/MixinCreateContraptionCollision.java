/*
 * Stops Create contraption entities from colliding with portal entities by short-circuiting
 * AbstractContraptionEntity.canCollideWith.
 */
package velretix.imm_ptl.core.compat.mixin_create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.portal.Portal;

@Mixin(value = AbstractContraptionEntity.class, remap = false)
public class MixinCreateContraptionCollision {
    
    /**
     * Runs at HEAD and cancels with false only when the other entity is a Portal; every other
     * entity falls through to Create's own check.
     */
    @Inject(method = "canCollideWith", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void ip_skipPortals(Entity other, CallbackInfoReturnable<Boolean> cir) {
        if (other instanceof Portal) {
            cir.setReturnValue(false);
        }
    }
}
