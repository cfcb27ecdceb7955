/*
 * Rewrites each outgoing packet at the start of send, so that while a redirect is in force the
 * packet leaves wrapped for the redirect's dimension.
 */
package velretix.imm_ptl.core.mixin.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import velretix.imm_ptl.core.network.PacketRedirection;

@Mixin(ServerCommonPacketListenerImpl.class)
public class MixinServerCommonPacketListenerImpl {
    /** Inside a redirect, what the server sends goes out wrapped for the redirect's dimension. */
    @ModifyVariable(
        method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Packet<?> ip_redirect(Packet<?> packet) {
        // Whatever this returns replaces the packet argument for the rest of send; returning the
        // same packet leaves sending unchanged.
        return PacketRedirection.redirectIfForced(packet);
    }
}
