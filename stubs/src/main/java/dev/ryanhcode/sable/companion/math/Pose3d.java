// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

// Where a sub-level is shown: the plot point rotationPoint is placed at position, turned by orientation.
// Immutable by convention: the constructor copies, a change makes a new pose.
public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    public Pose3d {
        position = new Vector3d(position);
        orientation = new Quaterniond(orientation);
        rotationPoint = new Vector3d(rotationPoint);
    }

    // A pose with its own vectors (what a receiver of a sent pose gets).
    public Pose3d copy() {
        return new Pose3d(position, orientation, rotationPoint);
    }

    // Plot coordinates to world coordinates.
    public Vector3d transformPosition(Vector3d plotPoint) {
        return orientation.transform(new Vector3d(plotPoint).sub(rotationPoint)).add(position);
    }
}
