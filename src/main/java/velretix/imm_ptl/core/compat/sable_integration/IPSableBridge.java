package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;

/** Moves Sable ships between levels. */
public final class IPSableBridge {
    private IPSableBridge() {}

    /** A finished move; {@code shift} is the block offset between the old and the new plot. */
    public record Moved(ServerSubLevel ship, BlockPos shift) {}

    public static AABB worldAabb(ServerSubLevel ship) {
        BoundingBox3d b = ship.boundingBox();
        return new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
    }

    public static @Nullable AABB plotAabb(ServerSubLevel ship) {
        throw new UnsupportedOperationException("TODO");
    }

    public static @Nullable Moved moveThroughPortal(
        ServerSubLevel ship, ServerLevel from, ServerLevel dest, Vec3 pos, @Nullable Quaterniond turn
    ) {
        throw new UnsupportedOperationException("TODO");
    }

    public static @Nullable ServerSubLevel reloadInDestination(
        int srcMinY, ServerLevel dst, ServerSubLevelContainer dstC, SubLevelData data
    ) {
        throw new UnsupportedOperationException("TODO");
    }
}
