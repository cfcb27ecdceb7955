/*
 * Hooks the start of validatePlayerTeleportationAndGetReason and, for carriage riders, cancels it
 * with a fixed reason string that replaces whatever the method would have computed; all other
 * players go through the normal validation.
 */
package velretix.imm_ptl.core.compat.mixin_create;

import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.teleportation.ServerTeleportationManager;

/**
 * Fails Immersive Portals' server-side player teleportation validation while the player is
 * riding a Create carriage, leaving the portal crossing to Create.
 */
@Mixin(value = ServerTeleportationManager.class, remap = false)
public class MixinIPTrainRiderTeleport {

    /**
     * With require and expect of zero, the hook is simply not applied if the target method is not
     * found.
     */
    @Inject(
        method = "validatePlayerTeleportationAndGetReason",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        expect = 0
    )
    private void ip_deferTrainRidersToCreate(
        ServerPlayer player,
        ResourceKey<Level> thisSideRegistryKey,
        Vec3 oldEyePos,
        Portal portal,
        CallbackInfoReturnable<String> cir
    ) {
        // Only the player's direct vehicle is checked, so a player riding some other entity that
        // itself sits on a carriage is not matched.
        if (player.getVehicle() instanceof CarriageContraptionEntity) {
            cir.setReturnValue("IP: rider on a Create train; Create handles the portal crossing");
        }
    }
}
