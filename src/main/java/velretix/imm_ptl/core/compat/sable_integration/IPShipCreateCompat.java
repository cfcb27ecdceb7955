/*
 * Carries Create state across a move of a Sable sub-level. Before the move, disassembleAssemblies,
 * captureGlue and collectKinetics record running bearings, glue boxes and kinetic positions, in
 * the craft's old block coordinates. After the move, reassemble, replayGlue and
 * reactivateGenerators take those records plus a BlockPos offset and apply them at the new spot.
 * Each public method checks CREATE_LOADED, then hands the work to Impl. When Create is absent or a
 * call fails, it returns an empty list, EMPTY or false.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.contraptions.bearing.ClockworkBearingBlockEntity;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/**
 * All interop with Create (contraptions, glue boxes and rotation networks crossing a portal) in
 * one place. Every entry point catches and logs, so a Create failure does not propagate to the
 * caller. Create types are only referenced inside {@code Impl}.
 */
public final class IPShipCreateCompat {
	
	/**
	 * Read once when the class loads. Every public method returns before touching Impl when it is
	 * false, so no Create type is reached without Create.
	 */
	private static final boolean CREATE_LOADED =
		ModList.get().isLoaded("create");
	
	private IPShipCreateCompat() {}
	
	/** Disassembles every running bearing and contraption in the craft. Returns the bearings it did. */
	public static List<BlockPos> disassembleAssemblies(ServerLevel level, ServerSubLevel sub) {
		if (!CREATE_LOADED) {
			return List.of();
		}
		try {
			return Impl.disassembleAssemblies(level, sub);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: disassemble failed: " + t);
			return List.of();
		}
	}
	
	/** Removes the super glue around the craft and returns the glue boxes. */
	public static List<AABB> captureGlue(ServerLevel level, ServerSubLevel sub) {
		if (!CREATE_LOADED) {
			return List.of();
		}
		try {
			return Impl.captureGlue(level, sub);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: glue capture failed: " + t);
			return List.of();
		}
	}
	
	/**
	 * An empty list returns before Impl is called, so nothing is logged.
	 */
	public static void replayGlue(ServerLevel level, List<AABB> boxes, BlockPos offset) {
		if (!CREATE_LOADED || boxes.isEmpty()) {
			return;
		}
		try {
			Impl.replayGlue(level, boxes, offset);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: glue replay failed: " + t);
		}
	}
	
	/**
	 * Each bearing position is from before the move and is shifted by offset; e.g. (10,64,10) with
	 * offset (100,0,-50) is looked up at (110,64,-40).
	 */
	public static void reassemble(ServerLevel level, List<BlockPos> bearings, BlockPos offset) {
		if (!CREATE_LOADED || bearings.isEmpty()) {
			return;
		}
		try {
			Impl.reassemble(level, bearings, offset);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: reassemble failed: " + t);
		}
	}
	
	/**
	 * Positions are BlockPos.asLong keys. generatorPositions is always a subset of
	 * kineticPositions, because Impl only adds a generator inside the kinetic check.
	 */
	public record KineticSnapshot(
		Set<Long> kineticPositions, Set<Long> generatorPositions
	) {
		public static final KineticSnapshot EMPTY = new KineticSnapshot(Set.of(), Set.of());
	}
	
	public static KineticSnapshot collectKinetics(ServerLevel level, ServerSubLevel sub) {
		if (!CREATE_LOADED) {
			return KineticSnapshot.EMPTY;
		}
		try {
			return Impl.collectKinetics(level, sub);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: kinetic collect failed: " + t);
			return KineticSnapshot.EMPTY;
		}
	}
	
	/**
	 * Takes the generator keys from a KineticSnapshot; each is decoded and shifted by offset in
	 * Impl.
	 */
	public static void reactivateGenerators(ServerLevel level, Set<Long> generators, BlockPos offset) {
		if (!CREATE_LOADED || generators.isEmpty()) {
			return;
		}
		try {
			Impl.reactivateGenerators(level, generators, offset);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: generator reactivation failed: " + t);
		}
	}
	
	/** @return true if the passenger ends up seated; false when there is no free seat block there yet */
	public static boolean sitDown(ServerLevel dest, BlockPos seat, Entity passenger) {
		if (!CREATE_LOADED) {
			return false;
		}
		try {
			return Impl.sitDown(dest, seat, passenger);
		}
		catch (Throwable t) {
			System.err.println("[IPShipPortal] create: sitDown failed at " + seat + ": " + t);
			return false;
		}
	}
	
	/**
	 * Holds every reference to Create types; only called when {@link #CREATE_LOADED}.
	 */
	private static final class Impl {
		
		/**
		 * Gathers the block entities of every loaded plot chunk by fetching the level chunk at the
		 * holder's x/z. The double cast turns the raw collection from getLoadedChunks into typed
		 * holders.
		 */
		private static List<BlockEntity> blockEntitiesOf(
			ServerLevel level, ServerSubLevel sub
		) {
			List<BlockEntity> result =
				new ArrayList<>();
			for (PlotChunkHolder holder : (Collection<PlotChunkHolder>) (Collection) sub.getPlot().getLoadedChunks()) {
				result.addAll(
					level.getChunk(holder.getPos().x, holder.getPos().z).getBlockEntities().values()
				);
			}
			return result;
		}
		
		static List<BlockPos> disassembleAssemblies(ServerLevel level, ServerSubLevel sub) {
			List<BlockPos> result = new ArrayList<>();
			for (BlockEntity be : blockEntitiesOf(level, sub)) {
				try {
					// A stopped bearing with no contraption is skipped. A bearing is recorded only
					// if it was running and holds no contraption after disassemble(). So a stopped
					// bearing that still held a contraption is taken apart but is not reassembled
					// later.
					if (be instanceof MechanicalBearingBlockEntity bearing) {
						boolean wasRunning = bearing.isRunning();
						if (!wasRunning && bearing.getMovedContraption() == null) {
							continue;
						}
						bearing.disassemble();
						if (wasRunning && bearing.getMovedContraption() == null) {
							result.add(be.getBlockPos());
						}
					}
					else if (be instanceof ClockworkBearingBlockEntity clockwork) {
						// Clockwork bearings are recorded whenever they were running, with no
						// check that disassembly succeeded.
						if (clockwork.isRunning()) {
							clockwork.disassemble();
							result.add(be.getBlockPos());
						}
					}
					else if (be instanceof LinearActuatorBlockEntity piston) {
						// Linear actuators are disassembled but never recorded, so reassemble does
						// not restart them.
						if (piston.running) {
							piston.disassemble();
						}
					}
				}
				catch (RuntimeException e) {
					System.err.println("[IPShipPortal] create: failed to disassemble "
						+ be.getBlockPos() + ": " + e);
				}
			}
			if (!result.isEmpty()) {
				System.out.println("[IPShipPortal] create: disassembled " + result.size() + " running contraption(s) pre-move");
			}
			return result;
		}
		
		static List<AABB> captureGlue(ServerLevel level, ServerSubLevel sub) {
			// With no plot bounds there is nothing to search, and no glue is captured.
			AABB allBuilt = IPSableBridge.plotAabb(sub);
			if (allBuilt == null) {
				return List.of();
			}
			List<AABB> result = new ArrayList<>();
			// The search box is widened by two blocks on each side, so glue on the craft's edge is
			// also found.
			for (SuperGlueEntity glue
				: level.getEntitiesOfClass(SuperGlueEntity.class, allBuilt.inflate(2))) {
				result.add(glue.getBoundingBox());
				// Discarded only after its box is recorded, so replayGlue can rebuild it.
				glue.discard();
			}
			if (!result.isEmpty()) {
				System.out.println("[IPShipPortal] create: captured " + result.size() + " super glue box(es)");
			}
			return result;
		}
		
		static void replayGlue(
			ServerLevel level, List<AABB> boxes, BlockPos offset
		) {
			for (AABB box : boxes) {
				// Both corners are shifted by the same offset, so the box keeps its size.
				AABB moved = new AABB(
					box.minX + offset.getX(), box.minY + offset.getY(), box.minZ + offset.getZ(),
					box.maxX + offset.getX(), box.maxY + offset.getY(), box.maxZ + offset.getZ()
				);
				level.addFreshEntity(
					new SuperGlueEntity(level, moved)
				);
			}
			System.out.println("[IPShipPortal] create: replayed " + boxes.size() + " super glue box(es)");
		}
		
		static KineticSnapshot collectKinetics(ServerLevel level, ServerSubLevel sub) {
			Set<Long> kinetic = new HashSet<>();
			Set<Long> generators = new HashSet<>();
			for (BlockEntity be : blockEntitiesOf(level, sub)) {
				if (be instanceof KineticBlockEntity) {
					long key = be.getBlockPos().asLong();
					kinetic.add(key);
					if (be instanceof GeneratingKineticBlockEntity) {
						generators.add(key);
					}
				}
			}
			return new KineticSnapshot(kinetic, generators);
		}
		
		/**
		 * count covers only keys whose shifted position now holds a generator. A position that is
		 * not yet loaded or was changed is skipped silently.
		 */
		static void reactivateGenerators(ServerLevel level, Set<Long> generators, BlockPos offset) {
			int count = 0;
			for (long key : generators) {
				if (level.getBlockEntity(BlockPos.of(key).offset(offset))
					instanceof GeneratingKineticBlockEntity source) {
					// Sets Create's reActivateSource flag on the generator; the flag is the only
					// change made here.
					source.reActivateSource = true;
					count++;
				}
			}
			System.out.println("[IPShipPortal] create: flagged " + count + " generator(s) to re-propagate rotation");
		}
		
		static boolean sitDown(ServerLevel dest, BlockPos seat, Entity passenger) {
			// A missing seat block returns false, so the caller can retry once the destination
			// plot has loaded.
			if (!(dest.getBlockState(seat).getBlock() instanceof SeatBlock)) {
				System.out.println("[IPShipPortal] no seat block at " + seat + " yet (plot may still be loading)");
				return false;
			}
			// An occupied seat returns false without seating, so a passenger never replaces
			// another one.
			if (SeatBlock.isSeatOccupied(dest, seat)) {
				return false;
			}
			SeatBlock.sitDown(dest, seat, passenger);
			// The result comes from the passenger's actual state, not from the sitDown call, so a
			// sit that did not take reports false.
			return passenger.isPassenger();
		}
		
		static void reassemble(ServerLevel level, List<BlockPos> bearings, BlockPos offset) {
			for (BlockPos oldPos : bearings) {
				BlockPos pos = oldPos.offset(offset);
				BlockEntity be = level.getBlockEntity(pos);
				try {
					if (be instanceof MechanicalBearingBlockEntity bearing) {
						bearing.assemble();
					}
					else if (be instanceof ClockworkBearingBlockEntity clockwork) {
						clockwork.assemble();
					}
					else {
						// No bearing at the shifted spot means the offset or the move did not line
						// up. The position is logged and left as it is.
						System.err.println("[IPShipPortal] create: expected a bearing at " + pos
							+ " post-move but found " + (be == null ? "no block entity" : be.getType())
							+ "; leaving disassembled");
					}
				}
				catch (RuntimeException e) {
					System.err.println("[IPShipPortal] create: failed to reassemble bearing at "
						+ pos + "; blocks are preserved, restart it manually: " + e);
				}
			}
		}
	}
}
