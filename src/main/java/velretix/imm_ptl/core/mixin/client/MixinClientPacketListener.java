/*
 * Hooks the client's handling of player position packets, so the teleportation manager learns the
 * packet's stamped dimension before the game applies the position.
 */
package velretix.imm_ptl.core.mixin.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;
import velretix.imm_ptl.core.teleportation.ClientTeleportationManager;

@Mixin(value = ClientPacketListener.class, remap = false)
public class MixinClientPacketListener {
    /** Before the position is applied: a packet stamped with another dimension changes the player's world. */
    @Inject(method = "handleMovePlayer", at = @At("HEAD"))
    private void ip_onPositionPacket(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
        // Passes null when the packet does not implement the stamp interface; the stamp itself is
        // also null when it was never set.
        ClientTeleportationManager.onPositionPacket(
            packet instanceof IEPlayerPositionLookS2CPacket stamped ? stamped.ip_getPlayerDimension() : null);
    }
}
