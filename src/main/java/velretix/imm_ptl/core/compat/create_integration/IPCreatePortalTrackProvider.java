package velretix.imm_ptl.core.compat.create_integration;

import com.simibubi.create.api.contraption.train.PortalTrackProvider;

import java.util.List;

import net.createmod.catnip.math.BlockFace;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalPlaceholderBlock;

/**
 * Registers {@link PortalPlaceholderBlock} as a Create {@link PortalTrackProvider}, so that
 * Create portal tracks can lead through Immersive Portals portals.
 * <p>
 * The exit is found by mapping the track cell through the portal transform, locating the
 * placeholder block on the destination side and picking a landing cell next to it.
 */
public final class IPCreatePortalTrackProvider implements PortalTrackProvider {

	private static final String TAG = "[IPCreatePortalTracks] ";

	private IPCreatePortalTrackProvider() {
	}

	public static void register() {
		try {
			PortalTrackProvider.REGISTRY.register(
				PortalPlaceholderBlock.instance,
				new IPCreatePortalTrackProvider()
			);
			System.out.println(TAG + "registered IP portal as Create portal-track");
		}
		catch (Throwable e) {
			System.out.println(TAG + "registration failed:");
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if no usable portal, destination level or destination placeholder is found.
	 */
	@Override
	public PortalTrackProvider.Exit findExit(ServerLevel originLevel, BlockFace portalPos) {
		try {
			return resolve(originLevel, portalPos);
		}
		catch (Throwable e) {
			System.out.println(TAG + "findExit threw:");
			e.printStackTrace();
			return null;
		}
	}

	private static PortalTrackProvider.Exit resolve(ServerLevel level, BlockFace portalPos) {
		BlockPos trackPos = portalPos.getConnectedPos();
		Direction inboundDirection = portalPos.getFace();
		Vec3 trackCenter = Vec3.atCenterOf(trackPos);

		System.out.println(TAG + "findExit: track->portal at " + trackPos
			+ " in " + level.dimension().location() + ", inboundFace=" + inboundDirection);

		Portal portal = findPortalAt(level, trackPos);
		if (portal == null) {
			System.out.println(TAG + "FAIL: no IP Portal entity found at "
				+ trackPos + " (placeholder block present but no crossing-dim portal). Aborting.");
			return null;
		}
		if (!portal.getTeleportable()) {
			System.out.println(TAG + "FAIL: found portal but it is not teleportable. Aborting.");
			return null;
		}
		System.out.println(TAG + "found portal dest=" + portal.getDestDim().location()
			+ " origin=" + portal.getOriginPos());

		ServerLevel exitLevel = level.getServer().getLevel(portal.getDestDim());
		if (exitLevel == null) {
			System.out.println(TAG + "FAIL: destination level "
				+ portal.getDestDim().location() + " is not loaded on the server. Aborting.");
			return null;
		}

		// map the track cell through the portal transform into the destination dimension
		Vec3 destCenter = portal.transformPoint(trackCenter);
		BlockPos destBase = BlockPos.containing(destCenter);
		System.out.println(TAG + "destCenter=" + destCenter + " -> searching for placeholder near " + destBase);

		// make sure the destination chunk is loaded before searching it
		exitLevel.getChunk(destBase.getX() >> 4, destBase.getZ() >> 4);

		// the placeholder associated with this portal on the destination side
		BlockPos destPortalBlockPos = findPlaceholderNear(exitLevel, destBase);
		if (destPortalBlockPos == null) {
			System.out.println(TAG + "FAIL: no PortalPlaceholderBlock found within radius of " + destBase
				+ " in " + exitLevel.dimension().location() + " (destination portal not generated/lit yet). Aborting.");
			return null;
		}

		Direction.Axis destAxis = exitLevel.getBlockState(destPortalBlockPos).getValue(PortalPlaceholderBlock.AXIS);
		Direction directionToLookAt = inboundDirection;
		// If the inbound face does not run along the placeholder's axis, it is turned a quarter
		// turn around the vertical. For example, an inbound NORTH (Z axis) against an X-axis
		// placeholder becomes EAST.
		if (directionToLookAt.getAxis() != destAxis) {
			directionToLookAt = directionToLookAt.getClockWise();
		}

		// from the destination placeholder, take the first non-placeholder block on
		// each side of the portal along the chosen direction
		Direction alt = directionToLookAt.getOpposite();
		LandingSpot a = firstNonPortal(exitLevel, destPortalBlockPos, directionToLookAt);
		LandingSpot b = firstNonPortal(exitLevel, destPortalBlockPos, alt);
		Direction chosenFace;
		BlockPos nonPortalBlock;
		System.out.println(TAG + "landing candidates: " + directionToLookAt + "->" + a + " | " + alt + "->" + b);
		// Prefer the nearest replaceable side. If neither side is replaceable, clear a
		// solid block that is not obsidian or a portal placeholder, choosing the more open
		// side when both can be cleared. If both sides are protected, give up.
		if (a.replaceable && (!b.replaceable || a.steps <= b.steps)) {
			nonPortalBlock = a.pos;
			chosenFace = directionToLookAt;
		}
		else if (b.replaceable) {
			nonPortalBlock = b.pos;
			chosenFace = alt;
		}
		else {
			// Obsidian and placeholders are never cleared, so clearing one of them cannot break
			// the frame or the portal.
			boolean aClearable = !a.protectedBlock;
			boolean bClearable = !b.protectedBlock;
			if (!aClearable && !bClearable) {
				System.out.println(TAG + "ABORT: both exit sides are obsidian/portal frame;"
					+ " refusing to clear to avoid destroying the portal. No track placed.");
				return null;
			}
			if (aClearable && bClearable) {
				int aVol = openness(exitLevel, a.pos, directionToLookAt);
				int bVol = openness(exitLevel, b.pos, alt);
				// When both sides can be cleared and their openness is equal, side a is used.
				if (bVol > aVol) {
					nonPortalBlock = b.pos;
					chosenFace = alt;
				}
				else {
					nonPortalBlock = a.pos;
					chosenFace = directionToLookAt;
				}
			}
			else if (aClearable) {
				nonPortalBlock = a.pos;
				chosenFace = directionToLookAt;
			}
			else {
				nonPortalBlock = b.pos;
				chosenFace = alt;
			}
			// Flag 3 updates neighbours and sends the change to clients. This branch is the only
			// one that changes the world.
			exitLevel.setBlock(nonPortalBlock, Blocks.AIR.defaultBlockState(), 3);
			System.out.println(TAG + "cleared solid landing block at " + nonPortalBlock
				+ " so the portal track can be placed");
		}

		PortalTrackProvider.Exit exit = new PortalTrackProvider.Exit(
			exitLevel,
			new BlockFace(nonPortalBlock, chosenFace.getOpposite())
		);
		System.out.println(TAG + "SUCCESS: exit at " + nonPortalBlock
			+ " in " + exitLevel.dimension().location() + " face=" + chosenFace.getOpposite()
			+ " (destPortalBlock=" + destPortalBlockPos + ", destAxis=" + destAxis + ")");
		return exit;
	}

	private static final class LandingSpot {
		final BlockPos pos;
		final boolean replaceable;   // the block state can be replaced
		/**
		 * A protected block is never cleared, even when neither side is replaceable.
		 */
		final boolean protectedBlock; // obsidian / portal placeholder: must never be cleared
		/**
		 * Counts blocks walked from the placeholder, from 1 to 8, and is compared only when both
		 * sides are replaceable.
		 */
		final int steps;
		final String desc;

		LandingSpot(BlockPos pos, boolean replaceable, boolean protectedBlock, int steps, String desc) {
			this.pos = pos;
			this.replaceable = replaceable;
			this.protectedBlock = protectedBlock;
			this.steps = steps;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return pos + "{" + desc + (replaceable ? ",replaceable" : ",solid")
				+ (protectedBlock ? ",PROTECTED" : "") + ",steps=" + steps + "}";
		}
	}

	private static boolean isProtected(BlockState state) {
		return state.getBlock() == Blocks.OBSIDIAN
			|| state.getBlock() == PortalPlaceholderBlock.instance;
	}

	/**
	 * Walks up to 8 blocks outward along {@code out} from {@code placeholderPos} and reports the
	 * first block that is not a portal placeholder. If all of them are placeholders, the
	 * last visited block is reported.
	 */
	private static LandingSpot firstNonPortal(ServerLevel level, BlockPos placeholderPos, Direction out) {
		BlockPos p = placeholderPos;
		int steps = 0;
		for (int i = 0; i < 8; i++) {
			p = p.relative(out);
			steps++;
			BlockState s = level.getBlockState(p);
			if (s.getBlock() != PortalPlaceholderBlock.instance) {
				return new LandingSpot(p, s.canBeReplaced(), isProtected(s), steps, s.getBlock().toString());
			}
		}
		// After eight placeholders in a row, p is the eighth cell. It is read again and reported
		// as the landing spot even though it is still a placeholder, which makes it protected.
		BlockState s = level.getBlockState(p);
		return new LandingSpot(p, s.canBeReplaced(), isProtected(s), steps, "portal-run");
	}

	/**
	 * How open the cell at {@code start} and the next two cells going {@code out} are
	 * (0-3). Used to choose between two clearable sides.
	 */
	private static int openness(ServerLevel level, BlockPos start, Direction out) {
		int n = 0;
		BlockPos p = start;
		// Counts replaceable cells among start and the next two cells going out, so 3 means all
		// three are open. The start cell itself is counted.
		for (int i = 0; i < 3; i++) {
			if (level.getBlockState(p).canBeReplaced()) {
				n++;
			}
			p = p.relative(out);
		}
		return n;
	}

	private static Portal findPortalAt(ServerLevel level, BlockPos centerPos) {
		Vec3 centerVec = Vec3.atCenterOf(centerPos);
		// The entity query covers a box inflated by 2 around the cell. The filter keeps only
		// teleportable portals that lead to another dimension, so portals within the same
		// dimension are never used.
		AABB aabb = new AABB(centerPos).inflate(2);
		List<Portal> portals = level.getEntitiesOfClass(
			Portal.class, aabb,
			p -> p.getTeleportable() && !p.getDestDim().equals(level.dimension())
		);
		System.out.println(TAG + "findPortalAt " + centerPos + ": " + portals.size() + " candidate portal(s)");
		Portal best = null;
		double bestDist = Double.MAX_VALUE;
		for (Portal p : portals) {
			// Among portals whose box, grown by 1, contains the cell centre, the one with the
			// nearest origin wins. If none contains it, the first candidate is used; that fallback
			// depends on the order in which the entities are returned.
			boolean inside = p.getBoundingBox().inflate(1).contains(centerVec);
			double dist = p.getOriginPos().distanceToSqr(centerVec);
			if (inside && dist < bestDist) {
				best = p;
				bestDist = dist;
			}
		}
		return best != null ? best : (portals.isEmpty() ? null : portals.get(0));
	}

	private static BlockPos findPlaceholderNear(ServerLevel level, BlockPos base) {
		if (level.getBlockState(base).getBlock() == PortalPlaceholderBlock.instance) {
			return base;
		}
		// The search checks shells of growing radius up to 5, so a match at a small radius tends
		// to be found early. Each shell rescans the inner cube, so up to 11³ reads happen when
		// nothing is found.
		for (int r = 1; r <= 5; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					for (int dz = -r; dz <= r; dz++) {
						BlockPos p = base.offset(dx, dy, dz);
						if (level.getBlockState(p).getBlock() == PortalPlaceholderBlock.instance) {
							return p;
						}
					}
				}
			}
		}
		return null;
	}
}
