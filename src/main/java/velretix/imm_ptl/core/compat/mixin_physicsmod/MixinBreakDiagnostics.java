package velretix.imm_ptl.core.compat.mixin_physicsmod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Both injections use a 64-block threshold on the squared distance from the player to the block
 * centre. The threshold is compared squared, 4096, to avoid a square root on every break action.
 */
@Mixin(value = ServerPlayerGameMode.class, remap = false)
public class MixinBreakDiagnostics {
	
	// diagnostic for far-away block breaking: prints the break action with the raw
	// player-to-block distance and the vanilla canInteractWithBlock result whenever
	// the block is more than 64 blocks away.
	@Shadow
	@Final
	protected ServerPlayer player;
	
	/**
	 * Runs before the vanilla handler, so canInteractWithBlock reports the check the handler is
	 * about to make. The message prints only for far blocks.
	 */
	@Inject(
		method = "handleBlockBreakAction",
		at = @At("HEAD"),
		require = 0, expect = 0
	)
	private void ip_logShipBreakAction(
		BlockPos pos,
		ServerboundPlayerActionPacket.Action action,
		Direction direction,
		int worldHeight,
		int sequence,
		CallbackInfo ci
	) {
		// The +0.5 offsets measure to the block centre. Player feet at x=10 and block x=10 give dx
		// = -0.5.
		double dx = player.getX() - (pos.getX() + 0.5);
		double dy = player.getY() - (pos.getY() + 0.5);
		double dz = player.getZ() - (pos.getZ() + 0.5);
		double distSq = dx * dx + dy * dy + dz * dz;
		if (distSq > 64.0 * 64.0) {
			boolean vanillaOk = player.canInteractWithBlock(pos, 1.0);
			// The logged distance is truncated to whole blocks. For example, sqrt(4200) ≈ 64.8 is
			// printed as 64.
			System.out.println("[IPShipBreakDiag] " + action + " pos=" + pos
				+ " rawDist=" + (long) Math.sqrt(distSq)
				+ " canInteract=" + vanillaOk);
		}
	}
	
	// after a break action on a block more than 64 blocks away, send the block's
	// current state straight to the player so the client does not keep a stale block.
	@Inject(
		method = "handleBlockBreakAction",
		at = @At("RETURN"),
		require = 0, expect = 0
	)
	private void ip_syncFarBreakResult(
		BlockPos pos,
		ServerboundPlayerActionPacket.Action action,
		Direction direction,
		int worldHeight,
		int sequence,
		CallbackInfo ci
	) {
		// The distance is recomputed at RETURN because the player may have moved during the
		// handler. Keep this in step with the HEAD threshold.
		double dx = player.getX() - (pos.getX() + 0.5);
		double dy = player.getY() - (pos.getY() + 0.5);
		double dz = player.getZ() - (pos.getZ() + 0.5);
		if (dx * dx + dy * dy + dz * dz > 64.0 * 64.0) {
			// Sends the server's current block state after the handler finishes, whether or not
			// the break succeeded.
			player.connection.send(new ClientboundBlockUpdatePacket(pos,
				player.serverLevel().getBlockState(pos)));
			System.out.println("[IPShipBreakFix2] direct-synced " + pos + " after " + action);
		}
	}
}
