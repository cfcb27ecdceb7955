package velretix.imm_ptl.core.portal;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import velretix.q_misc_util.my_util.DQuaternion;

/**
 * A rectangle that shows and leads to another place. Its origin is the entity position, it spans
 * {@code width} along {@code axisW} and {@code height} along {@code axisH}, and its front faces
 * along their cross product. What enters its front comes out at {@code destination} in
 * {@code destDim}, turned by {@code rotation} and scaled by {@code scale}.
 */
public class Portal extends Entity {
    public static final EntityType<Portal> ENTITY_TYPE =
        new EntityType<>("immersive_portals_core:portal", Portal::new, 0, 0);

    private Vec3 axisW = new Vec3(1, 0, 0);
    private Vec3 axisH = new Vec3(0, 1, 0);
    private double width;
    private double height;
    private ResourceKey<Level> destDim;
    private Vec3 destination = Vec3.ZERO;
    private @Nullable DQuaternion rotation;
    private double scale = 1.0;
    private boolean teleportable = true;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Sets the rectangle: two unit axes along the surface and its size along them. */
    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        // The axes are normalized, so dot products with them give lengths in blocks, and width and
        // height are those lengths.
        this.axisW = axisW.normalize();
        this.axisH = axisH.normalize();
        this.width = width;
        this.height = height;
        // The box depends on the axes and the size, so it is rebuilt here.
        setBoundingBox(makeBoundingBox());
    }

    public void setDestination(ResourceKey<Level> destDim, Vec3 destination) {
        this.destDim = destDim;
        this.destination = destination;
    }

    public void setRotation(@Nullable DQuaternion rotation) {
        this.rotation = rotation;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setTeleportable(boolean teleportable) {
        this.teleportable = teleportable;
    }

    public Vec3 getOriginPos() {
        return position();
    }

    public Vec3 getAxisW() {
        return axisW;
    }

    public Vec3 getAxisH() {
        return axisH;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public ResourceKey<Level> getDestDim() {
        return destDim;
    }

    public Vec3 getDestPos() {
        return destination;
    }

    public @Nullable DQuaternion getRotation() {
        return rotation;
    }

    public double getScale() {
        return scale;
    }

    public boolean getTeleportable() {
        return teleportable;
    }

    /** The side the portal faces; one enters it moving against this. */
    public Vec3 getNormal() {
        // The cross product of the two axes gives the normal; with axisW (1,0,0) and axisH (0,1,0)
        // it is (0,0,1).
        return cross(axisW, axisH);
    }

    /** The direction one comes out of the destination side. */
    public Vec3 getContentDirection() {
        // This is the entering direction, the opposite of the normal, turned by the rotation. With
        // the default axes and no rotation it is (0,0,-1).
        return transformLocalVec(getNormal().scale(-1));
    }

    /** Turns a direction as the portal turns what goes through it. */
    public Vec3 transformLocalVec(Vec3 v) {
        return rotation == null ? v : rotation.rotate(v);
    }

    /** Where a point near the portal comes out on the destination side. */
    public Vec3 transformPoint(Vec3 p) {
        // The offset from the origin is rotated, then scaled, then moved to the destination. With
        // origin (0,64,0), destination (100,70,0), scale 2 and no rotation, (1,65,0) goes to
        // (102,72,0). The origin itself maps to the destination.
        return transformLocalVec(p.subtract(getOriginPos())).scale(scale).add(destination);
    }

    public double getDistanceToNearestPointInPortal(Vec3 p) {
        Vec3 local = p.subtract(getOriginPos());
        // Each coordinate along an axis is clamped to half the size. With axes x and y, width 2
        // and a point at local (3,0,4), u becomes 1 and the distance is sqrt(4+16), about 4.47.
        double u = clamp(local.dot(axisW), width / 2);
        double v = clamp(local.dot(axisH), height / 2);
        Vec3 nearest = getOriginPos().add(axisW.scale(u)).add(axisH.scale(v));
        return Math.sqrt(nearest.distanceToSqr(p));
    }

    @Override
    protected AABB makeBoundingBox() {
        Vec3 o = position();
        // axisW is null only while the Entity constructor runs, before this class's field
        // initializers, so a zero-size box is returned then.
        if (axisW == null) return new AABB(o.x, o.y, o.z, o.x, o.y, o.z);
        // The rectangle's corners are o +- w +- h; the box holds them all.
        double ex = Math.abs(axisW.x) * width / 2 + Math.abs(axisH.x) * height / 2;
        double ey = Math.abs(axisW.y) * width / 2 + Math.abs(axisH.y) * height / 2;
        double ez = Math.abs(axisW.z) * width / 2 + Math.abs(axisH.z) * height / 2;
        return new AABB(o.x - ex, o.y - ey, o.z - ez, o.x + ex, o.y + ey, o.z + ez);
    }

    private static double clamp(double value, double half) {
        return Math.max(-half, Math.min(half, value));
    }

    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
}
