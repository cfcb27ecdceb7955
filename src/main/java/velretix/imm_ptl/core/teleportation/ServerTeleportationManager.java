package velretix.imm_ptl.core.teleportation;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.portal.Portal;

/** Moves players and entities between places and dimensions on the server. */
public class ServerTeleportationManager {
    /**
     * The keys are held weakly, so a stopped server's manager can be collected. A WeakHashMap is
     * not thread-safe, which is why of is synchronized.
     */
    private static final Map<MinecraftServer, ServerTeleportationManager> MANAGERS = new WeakHashMap<>();

    // how far from the portal the eye may be before crossing (more than a tick's move)
    private static final double MAX_EYE_DISTANCE = 8;

    private final MinecraftServer server;

    private ServerTeleportationManager(MinecraftServer server) {
        this.server = server;
    }

    public static synchronized ServerTeleportationManager of(MinecraftServer server) {
        return MANAGERS.computeIfAbsent(server, ServerTeleportationManager::new);
    }

    /** Null when the player may cross {@code portal}, else the reason why not. */
    public @Nullable String validatePlayerTeleportationAndGetReason(
        ServerPlayer player, ResourceKey<Level> dimension, Vec3 oldEyePos, Portal portal
    ) {
        // The dimension comes from the client; it must be the one the server has the player in.
        if (!player.level().dimension().equals(dimension)) {
            return "the player is in " + player.level().dimension().location() + ", not in " + dimension.location();
        }
        if (!portal.getTeleportable()) return "the portal is not teleportable";
        // The client's old eye position must lie within MAX_EYE_DISTANCE of the rectangle, not
        // just of its origin.
        if (portal.getDistanceToNearestPointInPortal(oldEyePos) > MAX_EYE_DISTANCE) return "the player is too far from the portal";
        return null;
    }

    public void forceTeleportPlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 pos) {
        forceTeleportPlayer(player, dimension, pos, false);
    }

    /**
     * The player ends in that level at that position, and its client is told. With
     * {@code forceDimensionChange} the player leaves and re-enters its level even when it stays in
     * the same dimension.
     */
    public void forceTeleportPlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 pos, boolean forceDimensionChange) {
        ServerLevel dest = server.getLevel(dimension);
        // An unknown dimension does nothing, and the client is not told.
        if (dest == null) return;
        // Within the same level, the player is removed and added again at pos before the usual
        // teleport.
        if (forceDimensionChange && player.level() == dest) {
            dest.removeEntity(player);
            player.setPos(pos);
            dest.addFreshEntity(player);
        }
        player.teleportTo(dest, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
    }

    /** The vehicle and its passengers go as one unit; the vehicle that arrives, or null. */
    public @Nullable Entity teleportVehicleAcrossDimensions(Entity vehicle, ResourceKey<Level> dimension, Vec3 pos) {
        // The passengers are read before the move, since moving a non-player vehicle discards the
        // old one.
        List<Entity> passengers = vehicle.getPassengers();
        Entity arrived = vehicle instanceof ServerPlayer player
            ? movePlayer(player, dimension, pos)
            : teleportRegularEntityTo(vehicle, dimension, pos);
        if (arrived == null) return null;
        for (Entity passenger : passengers) {
            // Each passenger, with its own passengers, goes to the same position and then is
            // forced onto the vehicle that arrived. A passenger that fails to move is left where
            // it was.
            Entity moved = teleportVehicleAcrossDimensions(passenger, dimension, pos);
            if (moved != null) moved.startRiding(arrived, true);
        }
        return arrived;
    }

    private ServerPlayer movePlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 pos) {
        forceTeleportPlayer(player, dimension, pos);
        return player;
    }

    /**
     * As the game's own change of dimension: the entity is re-created in the destination level,
     * with its id, facing and motion, and the old one is removed. The one that arrives, or null.
     */
    public static @Nullable Entity teleportRegularEntityTo(Entity entity, ResourceKey<Level> dimension, Vec3 pos) {
        if (!(entity.level() instanceof ServerLevel from)) return null;
        ServerLevel dest = from.getServer().getLevel(dimension);
        if (dest == null) return null;
        // Within one level the same object is only moved, not re-created.
        if (dest == from) {
            entity.setPos(pos);
            return entity;
        }
        Entity arrived = entity.getType().create(dest);
        if (arrived == null) return null;
        // Only the UUID, facing and motion carry over to the new entity.
        arrived.setUUID(entity.getUUID());
        arrived.setYRot(entity.getYRot());
        arrived.setXRot(entity.getXRot());
        arrived.setDeltaMovement(entity.getDeltaMovement());
        arrived.setPos(pos);
        // The old entity is discarded before the new one, with the same UUID, is added.
        entity.discard();
        dest.addFreshEntity(arrived);
        return arrived;
    }
}
