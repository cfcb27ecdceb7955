// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean removed;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        Vec3 p = position;
        double w = type.getWidth() / 2.0;
        return new AABB(p.x - w, p.y, p.z - w, p.x + w, p.y + type.getHeight(), p.z + w);
    }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** Called once per level tick. */
    public void tick() {
        // a rider is kept at its vehicle
        if (vehicle != null) setPos(vehicle.position());
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public float getEyeHeight() { return type.getHeight() * 0.85f; }

    public Vec3 getEyePosition() { return new Vec3(position.x, position.y + getEyeHeight(), position.z); }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    // Nothing in the stand-ins reads the cooldown back, so it is not kept.
    public void setPortalCooldown(int ticks) { }

    public boolean isSpectator() { return false; }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Only a direct loop is refused here, and force is ignored; Minecraft walks the vehicle's
        // whole chain and, unless forced, also asks both entities whether riding is allowed.
        if (vehicle == this || vehicle == this.vehicle || vehicle.vehicle == this) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) {
            p.stopRiding();
        }
    }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isAlive() { return !removed; }

    /** Removes the entity from its level for good. */
    public void discard() {
        removed = true;
        ejectPassengers();
        stopRiding();
        if (level != null) level.removeEntity(this);
    }
}
