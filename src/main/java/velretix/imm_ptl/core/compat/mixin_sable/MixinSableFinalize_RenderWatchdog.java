/*
 * When the client handles a ClientboundFinalizeSubLevelPacket, reports the packet's plot
 * coordinate to IPShipRenderWatchdog.onFinalized after the original handler finishes. A failure
 * there never reaches packet handling.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;

import foundry.veil.api.network.handler.PacketContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.sable_integration.IPShipRenderWatchdog;

@Mixin(value = ClientboundFinalizeSubLevelPacket.class, remap = false)
public abstract class MixinSableFinalize_RenderWatchdog {
	/**
	 * Shadows the packet's plotCoordinate accessor; the class is abstract so this shadow can be
	 * declared without a body.
	 */
	@Shadow
	public abstract long plotCoordinate();

	@Inject(method = "handle", at = @At("TAIL"), require = 0)
	private void ip_scheduleRenderRefresh(PacketContext context, CallbackInfo ci) {
		try {
			IPShipRenderWatchdog.onFinalized(plotCoordinate());
		}
		catch (Throwable ignored) {
			// never let it break packet handling
		}
	}
}
