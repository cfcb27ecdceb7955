package velretix.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** An immutable rotation in double precision. */
public final class DQuaternion {
    private final double x;
    private final double y;
    private final double z;
    private final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** The rotation by {@code degrees} around {@code axis}. */
    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        Quaterniond q = new Quaterniond().fromAxisAngleDeg(axis.x, axis.y, axis.z, degrees);
        return new DQuaternion(q.x, q.y, q.z, q.w);
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getW() { return w; }

    public Vec3 rotate(Vec3 v) {
        Vector3d r = new Quaterniond(x, y, z, w).transform(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    @Override
    public String toString() {
        return String.format("DQuaternion(%.4f, %.4f, %.4f, %.4f)", x, y, z, w);
    }
}
