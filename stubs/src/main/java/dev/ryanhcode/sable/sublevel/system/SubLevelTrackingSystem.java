// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.SableConfig;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.packets.*;
import dev.ryanhcode.sable.network.packets.tcp.*;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlayerChunkSender;
import java.util.*;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

// Which players of the level track which sub-levels: those within SUB_LEVEL_TRACKING_RANGE.
public class SubLevelTrackingSystem {
    private final ServerLevel level;
    private final Map<UUID, Set<ServerSubLevel>> tracked = new HashMap<>();
    private int interpolationTick;

    public SubLevelTrackingSystem(ServerLevel level) {
        this.level = level;
    }

    public int getInterpolationTick() {
        return interpolationTick;
    }

    // The packed plot coordinate that names the sub-level in packets.
    public static long getSubLevelLong(ServerSubLevel subLevel, SubLevelContainer container) {
        ChunkPos p = subLevel.getPlot().plotPos;
        return ChunkPos.asLong(p.x, p.z);
    }

    // Start tracking, the plot chunks, the extra payload if any, then finalize.
    public void sendFullSync(ServerPlayer player, ServerSubLevel subLevel, @Nullable CustomPacketPayload extra) {
        long plot = getSubLevelLong(subLevel, null);
        send(player, new ClientboundStartTrackingSubLevelPacket(plot, subLevel.getUniqueId(), subLevel.logicalPose()));
        for (PlotChunkHolder h : subLevel.getPlot().getLoadedChunks()) {
            SubLevelPlayerChunkSender.sendChunk(player.connection::send, subLevel.getPlot().getLightEngine(), h.getChunk());
        }
        if (extra != null) {
            send(player, extra);
        }
        send(player, new ClientboundFinalizeSubLevelPacket(plot));
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    public void stopTracking(ServerSubLevel subLevel) {
        for (ServerPlayer p : level.players()) {
            Set<ServerSubLevel> set = tracked.get(p.getUUID());
            if (set != null && set.remove(subLevel)) {
                send(p, new ClientboundStopTrackingSubLevelPacket(getSubLevelLong(subLevel, null)));
            }
        }
    }

    // Starts and stops tracking by distance and sends each player the poses of what it tracks.
    public void tick(ServerSubLevelContainer container) {
        interpolationTick++;
        double range = SableConfig.SUB_LEVEL_TRACKING_RANGE.getAsDouble();
        Set<UUID> present = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            present.add(player.getUUID());
            Set<ServerSubLevel> set = tracked.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
            List<ClientboundSableSnapshotDualPacket.Entry> entries = new ArrayList<>();
            for (ServerSubLevel s : container.getAllSubLevels()) {
                long plot = getSubLevelLong(s, container);
                boolean near = s.logicalPose().position().distance(player.getX(), player.getY(), player.getZ()) <= range;
                if (near && set.add(s)) {
                    sendFullSync(player, s, null);
                } else if (!near && set.remove(s)) {
                    send(player, new ClientboundStopTrackingSubLevelPacket(plot));
                }
                if (near) {
                    entries.add(new ClientboundSableSnapshotDualPacket.Entry(plot, s.logicalPose(),
                        new Vector3f().set(s.latestLinearVelocity), new Vector3f().set(s.latestAngularVelocity)));
                }
            }
            if (!entries.isEmpty()) {
                send(player, new ClientboundSableSnapshotInfoDualPacket(50, interpolationTick, false));
                send(player, new ClientboundSableSnapshotDualPacket(interpolationTick, entries));
            }
        }
        tracked.keySet().retainAll(present);
    }
}
