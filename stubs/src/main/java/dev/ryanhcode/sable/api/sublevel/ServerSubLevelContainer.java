// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.HoldingSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelTrackingSystem trackingSystem;
    private final SubLevelHoldingChunkMap holdingChunkMap = new SubLevelHoldingChunkMap();

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        trackingSystem = new SubLevelTrackingSystem(level);
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return copyOfSubLevels();
    }

    public ServerSubLevel getSubLevel(UUID uuid) {
        return getAllSubLevels().stream().filter(s -> s.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() {
        return holdingChunkMap;
    }

    public SubLevelTrackingSystem trackingSystem() {
        return trackingSystem;
    }

    // A new empty sub-level in the first free plot. Its rotation point is the plot's center block:
    // blocks placed with getPlot().setBlock around that center appear around the position.
    public ServerSubLevel allocateSubLevel(UUID uuid, Vector3d position, Quaterniond orientation) {
        int x = 0;
        while (getSubLevel(x, 0) != null) {
            x++;
        }
        ServerLevelPlot plot = new ServerLevelPlot((ServerLevel) level, x, 0);
        BlockPos c = plot.getCenterBlock();
        ServerSubLevel s = new ServerSubLevel(uuid, plot, new Pose3d(position, orientation, new Vector3d(c.getX(), c.getY(), c.getZ())));
        add(s);
        return s;
    }

    // Recreates a saved sub-level in a new plot of this level (null if its uuid is already here).
    public ServerSubLevel loadSubLevel(SubLevelData data) {
        return SubLevelSerializer.load(this, data);
    }

    @Override
    protected void onRemoved(SubLevel subLevel) {
        trackingSystem.stopTracking((ServerSubLevel) subLevel);
    }

    // What Sable does when the chunk under a sub-level unloads (stand-in chunks never unload, so the
    // host calls it): the sub-level is saved into the holding map and removed.
    public void holdSubLevel(ServerSubLevel s) {
        holdingChunkMap.hold(new HoldingSubLevel(SubLevelSerializer.toData(s)));
        removeSubLevel(s.getPlot().plotPos.x, s.getPlot().plotPos.z, SubLevelRemovalReason.UNLOADED);
    }

    // Brings back held sub-levels whose chunk is loaded enough, then updates which players track what.
    @Override
    protected void tickSubLevels() {
        for (HoldingSubLevel h : holdingChunkMap.getAll()) {
            BoundingBox3d b = h.data().bounds();
            if (PhysicsChunkTicketManager.isChunkLoadedEnough((ServerLevel) level, Mth.floor((b.minX() + b.maxX()) / 2) >> 4,
                    Mth.floor((b.minZ() + b.maxZ()) / 2) >> 4) && loadSubLevel(h.data()) != null) {
                holdingChunkMap.release(h.data().uuid());
            }
        }
        trackingSystem.tick(this);
    }
}
