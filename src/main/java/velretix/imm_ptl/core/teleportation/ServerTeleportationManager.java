package velretix.imm_ptl.core.teleportation;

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
    private static final Map<MinecraftServer, ServerTeleportationManager> MANAGERS = new WeakHashMap<>();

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
        throw new UnsupportedOperationException("TODO");
    }

    public void forceTeleportPlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 pos) {
        forceTeleportPlayer(player, dimension, pos, false);
    }

    public void forceTeleportPlayer(ServerPlayer player, ResourceKey<Level> dimension, Vec3 pos, boolean forceDimensionChange) {
        throw new UnsupportedOperationException("TODO");
    }

    public @Nullable Entity teleportVehicleAcrossDimensions(Entity vehicle, ResourceKey<Level> dimension, Vec3 pos) {
        throw new UnsupportedOperationException("TODO");
    }

    public static @Nullable Entity teleportRegularEntityTo(Entity entity, ResourceKey<Level> dimension, Vec3 pos) {
        throw new UnsupportedOperationException("TODO");
    }
}
