package velretix.imm_ptl.core;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import velretix.imm_ptl.core.compat.sable_integration.IPSableBridge;
import velretix.imm_ptl.core.compat.sable_integration.IPShipRagdollGuard;
import velretix.imm_ptl.core.compat.sable_integration.IPShipRiderCarry;
import velretix.imm_ptl.core.compat.sable_integration.IPShipTeleportJournal;
import velretix.imm_ptl.core.compat.sable_integration.IPShipThroughPortalSync;
import velretix.imm_ptl.core.portal.Portal;
import velretix.q_misc_util.my_util.DQuaternion;

/** All Sable references live here so the class only links when sable is present. */
final class IPShipPortalTraversalImpl {

    static void replayJournal(MinecraftServer server) {
        IPShipTeleportJournal.replayPending(server);
    }
	
	/**
	 * Portals are scanned every 4th tick, and a ship that has moved must wait 100 ticks before it
	 * moves again.
	 */
	private static final int SCAN_INTERVAL_TICKS = 4;
	private static final int COOLDOWN_TICKS = 100;
	/** Upper bound on a sub-level's bounding-box volume; anything larger is not treated as a ship. */
	private static final double MAX_SUBLEVEL_VOLUME = 2e6;
	
	/** Tick of each ship's last portal transfer. */
	private static final Map<UUID, Long> LAST_MOVE_TICK = new HashMap<>();
	/**
	 * Ships that were transported and are still overlapping the portal mouth. They must clear it
	 * before they can be portal-scanned again - otherwise a ship that turns around in the mouth
	 * is scanned a second time and shuttled back to its old dimension.
	 */
	private static final Set<UUID> SUPPRESSED_UNTIL_CLEAR = new HashSet<>();
	/** When each suppressed ship was first seen still overlapping the mouth (ticks). */
	private static final Map<UUID, Long> STUCK_SINCE = new HashMap<>();
	/** Throttles the once-a-second overlap diagnostic per ship (ticks). */
	private static final Map<UUID, Long> DIAG_LAST_TICK = new HashMap<>();
	/**
	 * 200 ticks is about 10 s at 20 ticks per second, which matches the wording of the nudge log.
	 */
	private static final int STUCK_TICKS = 200;
	
	/**
	 * Shoves a ship that has been stuck in the portal mouth for {@link #STUCK_TICKS} clear of it,
	 * along the portal normal by half its size plus a margin. Fires once per stuck episode.
	 */
	private static void nudgeClearOfPortal(ServerSubLevel ship, Portal portal) {
		try {
			AABB box = IPSableBridge.worldAabb(ship);
			// Example: a 10x4x6 box gives a half-extent of 5, so the ship is shoved 8 blocks along
			// the normal.
			double halfExtent = 0.5 * Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize()));
			Vec3 normal = portal.getNormal().normalize();
			Vec3 shoveTo = toVec3(ship).add(normal.scale(halfExtent + 3.0));
			RigidBodyHandle handle = RigidBodyHandle.of(ship);
			if (handle == null) return;
			handle.teleport(
	            new Vector3d(shoveTo.x, shoveTo.y, shoveTo.z),
	            new Quaterniond(ship.logicalPose().orientation())
			);
			System.out.println("[IPShipPortal] ship " + ship.getUniqueId()
				+ " was stuck in the portal mouth for 10s; shoved clear to " + shoveTo);
		} catch (Throwable t) {
			System.err.println("[IPShipPortal] could not free stuck ship: " + t);
		}
	}
	
	private IPShipPortalTraversalImpl() {
	}
	
	static void tick(MinecraftServer server) {
		long tick = server.getTickCount();
		IPShipRiderCarry.tickPendingRemounts(server);
		IPShipRagdollGuard.tryRegister();
		try {
			IPShipThroughPortalSync.tick(server, tick);
		} catch (Throwable e) {
			System.err.println("[IPShipThroughPortal] sync tick failed: " + e);
		}
		// The sync and the remount work run every tick, while scanning is throttled.
		if (tick % SCAN_INTERVAL_TICKS != 0) return;
		// never read or write poses while Sable's physics step is running
		if (SubLevelPhysicsSystem.IN_PHYSICS_STEP) return;
		for (ServerLevel level : server.getAllLevels()) {
			try {
				scanLevel(server, level, tick);
			} catch (Throwable t) {
				System.err.println("[IPShipPortal] scan failed in " + level.dimension().location() + ": " + t);
			}
		}
	}
	
	private static void scanLevel(MinecraftServer server, ServerLevel level, long tick) {
		ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
		if (container == null) return;
		List<? extends ServerSubLevel> subLevels = container.getAllSubLevels();
		if (subLevels.isEmpty()) return;
		// The list is copied because a move can change the container while it is being iterated.
		for (ServerSubLevel ship : List.copyOf(subLevels)) {
			if (ship.isRemoved()) continue;
			try {
				considerShip(server, level, ship, tick);
			} catch (Throwable t) {
				System.err.println("[IPShipPortal] ship " + ship.getUniqueId() + " failed: " + t);
				t.printStackTrace();
			}
		}
	}
	
	private static void considerShip(
		MinecraftServer server, ServerLevel level, ServerSubLevel ship, long tick
	) {
		UUID id = ship.getUniqueId();
		if (IPShipRagdollGuard.isRagdollSubLevel(ship))
			return;
		// The box is inflated by 1 so a ship just touching a portal still finds it.
		AABB box = IPSableBridge.worldAabb(ship).inflate(1.0);
		double volume = box.getXsize() * box.getYsize() * box.getZsize();
		if (volume > MAX_SUBLEVEL_VOLUME) {
			return; // too large to be treated as a ship
		}
		Portal portal = findPortal(level, box);
		// Once the ship is clear of every portal, its suppression and stuck timer are reset.
		if (portal == null) {
			SUPPRESSED_UNTIL_CLEAR.remove(id);
			STUCK_SINCE.remove(id);
			return;
		}
		// Overlap diagnostic, about once a second per ship.
		Long lastDiag = DIAG_LAST_TICK.get(id);
		if (lastDiag == null || tick - lastDiag >= 20) {
			DIAG_LAST_TICK.put(id, tick);
			Long stuckSince = STUCK_SINCE.get(id);
			Long lastMove = LAST_MOVE_TICK.get(id);
			System.out.println("[IPShipPortalDiag] ship " + id + " overlaps a portal in "
				+ level.dimension().location()
				+ " | suppressed=" + SUPPRESSED_UNTIL_CLEAR.contains(id)
				+ " stuckFor=" + (stuckSince == null ? "-" : String.valueOf(tick - stuckSince)) + "/" + STUCK_TICKS
				+ " sinceLastMove=" + (lastMove == null ? "-" : String.valueOf(tick - lastMove)) + "/" + COOLDOWN_TICKS);
		}
		if (SUPPRESSED_UNTIL_CLEAR.contains(id)) {
			// a ship left in the mouth too long after a transfer is shoved clear
			if (tick - STUCK_SINCE.computeIfAbsent(id, k -> tick) > STUCK_TICKS) {
				nudgeClearOfPortal(ship, portal);
				SUPPRESSED_UNTIL_CLEAR.remove(id);
				STUCK_SINCE.remove(id);
				// Setting LAST_MOVE_TICK after a shove keeps the cooldown from allowing an
				// immediate re-entry.
				LAST_MOVE_TICK.put(id, tick);
			}
			return; // must first clear the portal mouth
		}
		// When the ship is not suppressed, any stale stuck timer is dropped.
		STUCK_SINCE.remove(id);
		Long last = LAST_MOVE_TICK.get(id);
		if (last != null && tick - last < COOLDOWN_TICKS) return;
		ServerLevel destLevel = server.getLevel(portal.getDestDim());
		if (destLevel == null) return;
		// transformPoint only maps the position; the portal's rotation is applied to the hull separately
		Vec3 pos = portal.transformPoint(toVec3(ship));
		Quaterniond turn = null;
		try {
			DQuaternion rotation = portal.getRotation();
			Vec3 intoPortal = portal.getNormal().scale(-1);
			Vec3 outOfPortal = portal.getContentDirection();
			System.out.println("[IPShipPortal] portal geometry: in="
				+ intoPortal + " out=" + outOfPortal + " getRotation="
				+ (rotation == null ? "null (parallel - no turn)" : rotation.toString()));
			if (rotation != null) {
				turn = new Quaterniond(
					rotation.getX(), rotation.getY(),
					rotation.getZ(), rotation.getW()
				);
				System.out.println("[IPShipPortal] portal genuinely rotates; turning the hull to match");
			}
		} catch (Throwable t) {
			System.err.println("[IPShipPortal] heading transform failed, keeping orientation: " + t);
		}
		// place the ship past the destination plane by half its size plus a margin,
		// since transformPoint has no notion of ship size
		try {
			AABB shipBox = IPSableBridge.worldAabb(ship);
			double shipRadius = 0.5 * Math.max(shipBox.getXsize(),
				Math.max(shipBox.getYsize(), shipBox.getZsize()));
			// Example: a 20-wide hull is placed 12 blocks past the destination point along the
			// content direction.
			pos = pos.add(portal.getContentDirection().normalize().scale(shipRadius + 2.0));
		} catch (Throwable ignored) {
		}
		System.out.println("[IPShipPortal] ship " + id + " entered portal in "
			+ level.dimension().location() + " -> " + destLevel.dimension().location()
			+ " at " + pos + (turn == null ? "" : " (turned)"));
		// Cooldown and suppression are recorded before the move, so they hold even if the move
		// fails.
		LAST_MOVE_TICK.put(id, tick);
		SUPPRESSED_UNTIL_CLEAR.add(id);
		IPSableBridge.Moved moved =
			IPSableBridge.moveThroughPortal(ship, level, destLevel, pos, turn);
		if (moved == null) {
			System.err.println("[IPShipPortal] move failed for ship " + id + " (see above)");
		} else {
			System.out.println("[IPShipPortal] ship " + id
				+ " arrived in " + destLevel.dimension().location()
				+ " (plot shift " + moved.shift() + ")");
		}
	}
	
	private static Vec3 toVec3(ServerSubLevel ship) {
		Vector3d position = ship.logicalPose().position();
		return new Vec3(position.x(), position.y(), position.z());
	}
	
	private static Portal findPortal(ServerLevel level, AABB box) {
		return findPortal(level, box, box.getCenter());
	}
	
	private static Portal findPortal(ServerLevel level, AABB box, Vec3 reference) {
		Portal best = null;
		// The first candidate is always taken whatever its side value, and later ones replace it
		// only when they are strictly more in front.
		double bestSide = 0;
		int overlapping = 0;
		for (Portal candidate : level.getEntitiesOfClass(Portal.class, box)) {
			if (!candidate.getTeleportable() || candidate.getDestDim() == null) continue;
			// Scaled portals are skipped because the placement here applies no scale.
			if (Math.abs(candidate.getScale() - 1.0) > 1.0E-4) continue; // unscaled portals only
			if (!candidate.getBoundingBox().intersects(box)) continue;
			overlapping++;
			// If several co-located mouths overlap the hull, a first-match pick can take the
			// one the ship just exited and carry it back. Enter the mouth the ship is actually
			// in front of: most positive signed side-offset of REFERENCE.
			double side = reference.subtract(candidate.getOriginPos())
				.dot(candidate.getNormal());
			if (best == null || side > bestSide) {
				best = candidate;
				bestSide = side;
			}
		}
		if (overlapping > 1) {
			System.out.println("[IPShipPortal] " + overlapping
				+ " portals overlap the hull; entering the one the ship is in front of"
				+ " (side offset " + String.format("%.2f", bestSide) + ")");
		}
		return best;
	}
}
