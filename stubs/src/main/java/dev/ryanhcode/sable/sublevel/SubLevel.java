// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.*;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import org.joml.Vector3d;

// A ship: blocks kept in a plot of its level, shown in the world at a pose.
public abstract class SubLevel {
    private final UUID uuid;
    protected final LevelPlot plot;
    private volatile boolean removed;
    private volatile Pose3d pose;

    protected SubLevel(UUID uuid, LevelPlot plot, Pose3d pose) {
        this.uuid = uuid;
        this.plot = plot;
        this.pose = pose;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public void setPose(Pose3d pose) {
        this.pose = pose;
    }

    // World bounds of the plot's blocks at the current pose (a point at the position when empty).
    public BoundingBox3d boundingBox() {
        Pose3d p = pose;
        BoundingBox3ic b = plot.getBoundingBox();
        Vector3d min = new Vector3d(Double.MAX_VALUE);
        Vector3d max = new Vector3d(-Double.MAX_VALUE);
        for (int i = 0; i < 8; i++) {
            Vector3d w = b.volume() == 0 ? p.position() : p.transformPosition(new Vector3d(
                (i & 1) == 0 ? b.minX() : b.maxX() + 1,
                (i & 2) == 0 ? b.minY() : b.maxY() + 1,
                (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            min.min(w);
            max.max(w);
        }
        return new BoundingBox3d(min.x, min.y, min.z, max.x, max.y, max.z);
    }
}
