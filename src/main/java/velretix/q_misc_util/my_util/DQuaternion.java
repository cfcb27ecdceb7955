/*
 * Stores a rotation as four double components with plain getters, and rotates a game Vec3 by
 * copying it into a JOML vector, transforming that with a Quaterniond built from the components,
 * and copying the result back.
 */
package velretix.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** An immutable rotation in double precision. */
public record DQuaternion(double x, double y, double z, double w) {
    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getW() { return w; }

    public Vec3 rotate(Vec3 v) {
        Vector3d r = new Quaterniond(x, y, z, w).transform(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }
}
