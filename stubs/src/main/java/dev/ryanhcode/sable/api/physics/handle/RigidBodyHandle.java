// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return subLevel == null || subLevel.isRemoved() ? null : new RigidBodyHandle(subLevel);
    }

    public void teleport(Vector3d position, Quaterniond orientation) {
        subLevel.setPose(new Pose3d(position, orientation, subLevel.logicalPose().rotationPoint()));
    }
}
