// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import java.util.UUID;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    // Last known velocities (blocks/s, rad/s), sent with the poses; no physics moves the sub-level.
    public final Vector3d latestLinearVelocity = new Vector3d();
    public final Vector3d latestAngularVelocity = new Vector3d();

    public ServerSubLevel(UUID uuid, ServerLevelPlot plot, Pose3d pose) {
        super(uuid, plot, pose);
    }

    @Override
    public ServerLevelPlot getPlot() {
        return (ServerLevelPlot) plot;
    }
}
