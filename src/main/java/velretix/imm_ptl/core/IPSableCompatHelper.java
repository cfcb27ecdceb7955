/*
 * Joins Immersive Portals' chunk tracking and packet handling with Sable through reflection and
 * namespace checks. getPlayersMerged begins with IP's portal-aware list of viewers for a chunk.
 * For non-boundary queries it adds any player that ChunkMap's own isChunkTracked reports, with
 * those players taken from the playerMap field. The reflective handles are cached in volatile
 * statics, and any failure sets reflectionBroken. isDimensionAgnosticPacket picks out
 * custom-payload packets by namespace unless a forced redirect is active.
 */
package velretix.imm_ptl.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import velretix.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import velretix.imm_ptl.core.compat.sable_integration.IPSablePortalSync;

/**
 * Helpers with no compile-time dependency on Sable. The reflective lookups are resolved
 * on first use; if they fail once, they are never tried again.
 */
public final class IPSableCompatHelper {
	
	private IPSableCompatHelper() {
	}
	
	private static volatile Field playerMapField;
	private static volatile Method getAllPlayersMethod;
	private static volatile Method isChunkTrackedMethod;
	private static volatile boolean reflectionBroken = false;
	
	/**
	 * Merges the players the chunk map itself tracks for the chunk into IP's portal-aware
	 * list of players viewing it.
	 */
	public static List<ServerPlayer> getPlayersMerged(
		Object chunkMap, ServerLevel level, ChunkPos chunkPos, boolean boundaryOnly
	) {
		List<ServerPlayer> base = ImmPtlChunkTracking.getPlayersViewingChunk(
			level.dimension(), chunkPos.x, chunkPos.z, boundaryOnly
		);
		// Boundary-only queries never merge, so they return IP's list as it is.
		if (boundaryOnly || reflectionBroken) return base;
		try {
			// isChunkTrackedMethod is assigned last, so a non-null value means all three handles
			// were stored.
			if (isChunkTrackedMethod == null) {
				Field f = ChunkMap.class.getDeclaredField("playerMap");
				f.setAccessible(true);
				// getAllPlayers is looked up on the declared type of the playerMap field, not on a
				// named class.
				Method getAll = f.getType().getDeclaredMethod("getAllPlayers");
				getAll.setAccessible(true);
				Method isTracked = ChunkMap.class.getDeclaredMethod(
					"isChunkTracked", ServerPlayer.class, int.class, int.class
				);
				isTracked.setAccessible(true);
				playerMapField = f;
				getAllPlayersMethod = getAll;
				isChunkTrackedMethod = isTracked;
			}
			Object playerMap = playerMapField.get(chunkMap);
			Set<ServerPlayer> all = (Set<ServerPlayer>) getAllPlayersMethod.invoke(playerMap);
			// The copy is made lazily: if no extra player is found, base itself is returned.
			// Example: base [A], all {A, B}, and only B is tracked by the chunk map, so the result
			// is a new list [A, B].
			List<ServerPlayer> result = null;
			for (ServerPlayer p : all) {
				boolean sableTracked = (boolean) isChunkTrackedMethod.invoke(
					chunkMap, p, chunkPos.x, chunkPos.z
				);
				// The contains check keeps a player IP already lists from being added twice.
				if (sableTracked && !base.contains(p)) {
					if (result == null) result = new ArrayList<>(base);
					result.add(p);
				}
			}
			return result != null ? result : base;
		} catch (Throwable t) {
			// Any failure, including a bad cast or an invocation error, turns off merging for
			// every later call.
			reflectionBroken = true;
			return base;
		}
	}
	
	/**
	 * Returns true for custom payloads whose namespace is sable, veil or ragdoll_reactions, or
	 * starts with "sable_". For example "sable_x" matches and "sablex" does not.
	 */
	public static boolean isDimensionAgnosticPacket(Packet<?> packet) {
		// a forced redirect overrides the dimension-agnostic exemption
		if (IPSablePortalSync.isForceRedirect()) return false;
		if (!(packet instanceof ClientboundCustomPayloadPacket customPayloadPacket)) {
			return false;
		}
		try {
			String ns = customPayloadPacket.payload().type().id().getNamespace();
			return ns.equals("sable") || ns.equals("veil")
				|| ns.startsWith("sable_") || ns.equals("ragdoll_reactions");
		} catch (Throwable t) {
			// If the payload id cannot be read, the packet is not exempted.
			return false;
		}
	}
}
