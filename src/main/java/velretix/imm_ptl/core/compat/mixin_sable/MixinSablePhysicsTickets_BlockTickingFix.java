package velretix.imm_ptl.core.compat.mixin_sable;

import dev.ryanhcode.sable.SableConfig;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// A chunk also counts as loaded enough when any player is within the simulation
// distance, or the sub-level tracking range if larger, of it.
@Mixin(value = PhysicsChunkTicketManager.class, remap = false)
public class MixinSablePhysicsTickets_BlockTickingFix {
	@Unique
	private static boolean ip_logged = false;

	/**
	 * Can only widen the result: a true result is kept, and a false one becomes true when a player
	 * is in range.
	 */
	@Inject(method = "isChunkLoadedEnough", at = @At("RETURN"), cancellable = true, require = 0)
	private static void ip_alsoCountSimulationDistance(
		ServerLevel level, int chunkX, int chunkZ, CallbackInfoReturnable<Boolean> cir
	) {
		try {
			if (cir.getReturnValueZ()) return; // already enough per the physics range
			int simDist = level.getServer().getPlayerList().getSimulationDistance();
			// widen to the sub-level tracking range (in chunks, plus one)
			try {
				double trackBlocks = SableConfig.SUB_LEVEL_TRACKING_RANGE.getAsDouble();
				// Converts the range to chunks rounding up, plus one. For example, 100 blocks
				// gives ceil(6.25)+1 = 8 chunks, so simDist becomes max(simDist, 8).
				int trackChunks = (int) Math.ceil(trackBlocks / 16.0) + 1;
				simDist = Math.max(simDist, trackChunks);
			}
			catch (Throwable ignored) {
				// config not available: stay at simulation distance
			}
			for (ServerPlayer player : level.players()) {
				ChunkPos playerChunk = player.chunkPosition();
				// Uses Chebyshev distance in chunks, a square around the player, matching how
				// simulation distance is measured.
				if (Math.max(Math.abs(playerChunk.x - chunkX), Math.abs(playerChunk.z - chunkZ)) <= simDist) {
					// Logs once, on the first chunk kept loaded this way.
					if (!ip_logged) {
						ip_logged = true;
						System.out.println("[IPSableTicketFix] keeping ship chunks loaded out to "
							+ simDist + " chunks around players (ship visibility range)");
					}
					cir.setReturnValue(true);
					return;
				}
			}
		}
		catch (Throwable ignored) {
			// never let this break the ticket path
		}
	}
}
