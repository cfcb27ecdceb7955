/*
 * Before the server sends a ClientboundPlayerPositionPacket through a connection listener, sets
 * the packet's player dimension through IEPlayerPositionLookS2CPacket to the dimension of the
 * player's current level, if that field is still null. Packets already stamped, other packet
 * types, and listeners that are not game listeners pass through unchanged.
 */
package velretix.imm_ptl.core.compat.mixin_sable;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;

@Mixin(value = ServerCommonPacketListenerImpl.class, remap = false)
public class MixinSableSeatPositionDimStamp {
	@Inject(
		method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
		at = @At("HEAD"),
		require = 0
	)
	private void ip_stampPlayerDimension(Packet<?> packet, PacketSendListener listener, CallbackInfo ci) {
		try {
			if (!(packet instanceof ClientboundPlayerPositionPacket posPacket)) {
				return;
			}
			IEPlayerPositionLookS2CPacket dimPacket = (IEPlayerPositionLookS2CPacket) posPacket;
			// A dimension set earlier is kept, so this only fills a missing value.
			if (dimPacket.ip_getPlayerDimension() != null) {
				return;
			}
			// Only the game listener subclass has a player to read the dimension from.
			if (((Object) this) instanceof ServerGamePacketListenerImpl gameListener) {
				dimPacket.ip_setPlayerDimension(gameListener.player.level().dimension());
			}
		}
		catch (Throwable t) {
			// Any failure, including a failed cast, is printed and the packet is still sent.
			System.err.println("[IPPosPacketStamp] failed: " + t);
		}
	}
}
