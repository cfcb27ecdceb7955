package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Moves Sable ships between levels. */
public final class IPSableBridge {
    private IPSableBridge() {}

    /** A finished move; {@code shift} is the block offset between the old and the new plot. */
    public record Moved(ServerSubLevel ship, BlockPos shift) {}

    /** The ship's box in world space: its plot's block bounds placed at its pose. */
    public static AABB worldAabb(ServerSubLevel ship) {
        // Built from Sable's bounding box as given, with no conversion.
        BoundingBox3d b = ship.boundingBox();
        return new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
    }

    /** The ship's blocks in plot coordinates, or null when it has none. */
    public static @Nullable AABB plotAabb(ServerSubLevel ship) {
        BoundingBox3ic b = ship.getPlot().getBoundingBox();
        // A volume of 0 means the plot holds no blocks.
        if (b.volume() == 0) return null;
        // Block bounds are inclusive, AABB's max is the far edge, so 1 is added: blocks 5..7 span
        // 5.0 to 8.0.
        return new AABB(b.minX(), b.minY(), b.minZ(), b.maxX() + 1, b.maxY() + 1, b.maxZ() + 1);
    }

    /**
     * Moves the ship into {@code dest} at {@code pos}, turned by {@code turn} when it is not null,
     * with its riders and Create machines. Null when the move failed.
     */
    public static @Nullable Moved moveThroughPortal(
        ServerSubLevel ship, ServerLevel from, ServerLevel dest, Vec3 pos, @Nullable Quaterniond turn
    ) {
        // Order matters: Create parts are taken down, then riders captured, the pose set, the data
        // saved and journaled, the ship removed, reloaded and everything replayed with the plot
        // shift.
        UUID id = ship.getUniqueId();
        try {
            ServerSubLevelContainer srcC = SubLevelContainer.getContainer(from);
            ServerSubLevelContainer dstC = SubLevelContainer.getContainer(dest);
            // Taken before removal; the new center minus this gives the shift.
            BlockPos oldCenter = ship.getPlot().getCenterBlock();
            // Create's moving parts are taken down first, so their blocks travel with the plot and
            // their entities are not captured as riders.
            List<BlockPos> bearings = IPShipCreateCompat.disassembleAssemblies(from, ship);
            List<AABB> glue = IPShipCreateCompat.captureGlue(from, ship);
            IPShipCreateCompat.KineticSnapshot kinetics = IPShipCreateCompat.collectKinetics(from, ship);
            IPShipRiderCarry.Captured riders = IPShipRiderCarry.capture(from, ship);

            // The ship takes its arrival pose before it is saved, so the saved data (and the
            // journal entry) hold where it arrives.
            Quaterniond orientation = new Quaterniond(ship.logicalPose().orientation());
            // premul applies the turn after the current orientation, giving turn times
            // orientation.
            if (turn != null) orientation.premul(turn);
            if (turn != null) turn.transform(ship.latestLinearVelocity); // the velocity turns with the hull
            RigidBodyHandle.of(ship).teleport(new Vector3d(pos.x, pos.y, pos.z), orientation);
            SubLevelData data = SubLevelSerializer.toData(ship);
            int srcMinY = from.getMinBuildHeight();
            // Journaled before removal, so a failure between removal and reload leaves an entry to
            // recover from.
            IPShipTeleportJournal.write(from.getServer(), id, from.dimension().location(),
                dest.dimension().location(), srcMinY, data);
            // From here until the load succeeds, the ship exists only in the saved data.
            srcC.removeSubLevel(ship.getPlot().plotPos.x, ship.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
            ServerSubLevel moved = reloadInDestination(srcMinY, dest, dstC, data);
            if (moved == null) {
                // the entry stays, so the next start recovers the ship
                System.err.println("[IPShipPortal] ship " + id + " could not be loaded in "
                    + dest.dimension().location());
                return null;
            }
            // The entry is deleted only once the ship exists in the destination.
            IPShipTeleportJournal.delete(from.getServer(), id);

            BlockPos newCenter = moved.getPlot().getCenterBlock();
            // Shift is new center minus old: from (0,64,0) to (4096,64,0) gives (4096,0,0).
            BlockPos shift = new BlockPos(newCenter.getX() - oldCenter.getX(),
                newCenter.getY() - oldCenter.getY(), newCenter.getZ() - oldCenter.getZ());
            // Create positions were captured in the old plot's coordinates, so each is moved by
            // the shift.
            IPShipCreateCompat.reassemble(dest, bearings, shift);
            IPShipCreateCompat.replayGlue(dest, glue, shift);
            IPShipCreateCompat.reactivateGenerators(dest, kinetics.generatorPositions(), shift);
            // Sable's velocity is in blocks per second, an entity's motion in blocks per tick.
            Vector3d v = moved.latestLinearVelocity;
            // 10 blocks per second becomes 0.5 blocks per tick.
            IPShipRiderCarry.replay(from, dest, moved, shift, riders, new Vec3(v.x, v.y, v.z).scale(1 / 20.0));
            return new Moved(moved, shift);
        } catch (Throwable t) {
            System.err.println("[IPShipPortal] moving ship " + id + " failed: " + t);
            return null;
        }
    }

    /**
     * Loads saved ship data into a new plot of {@code dst}; null when it could not be loaded (its
     * uuid is already there). {@code srcMinY} is the source level's lowest build height: the
     * saved blocks are relative to the plot center, so they need no height correction for it.
     */
    public static @Nullable ServerSubLevel reloadInDestination(
        int srcMinY, ServerLevel dst, ServerSubLevelContainer dstC, SubLevelData data
    ) {
        // Delegates to the container's loadSubLevel.
        return dstC.loadSubLevel(data);
    }
}
