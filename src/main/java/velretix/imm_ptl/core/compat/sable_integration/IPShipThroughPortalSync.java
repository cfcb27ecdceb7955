package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotDualPacket;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotInfoDualPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStopTrackingSubLevelPacket;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlayerChunkSender;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;
import org.joml.Vector3f;

import velretix.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import velretix.imm_ptl.core.network.PacketRedirection;

/**
 * Lets players see Sable crafts of another dimension through Immersive Portals' portal view.
 * <p>
 * Talks directly to {@link SubLevelTrackingSystem} via reflection and sends its packets with
 * forced redirection, so {@code PacketRedirection} targets them at the craft's dimension.
 * <ul>
 *   <li>Every {@link #RESCAN_INTERVAL_TICKS} ticks the server scans every loaded dimension's sable
 *       sub-levels, samples the chunks each one occupies, asks Immersive Portals which players are
 *       viewing those chunks from another dimension, and full-syncs every (viewer, craft) pair
 *       that has no tracking state yet. Crafts a player no longer views get {@code StopTracking};
 *       already synced crafts get their newly loaded plot chunks topped up.</li>
 *   <li>Every {@link #MOVE_INTERVAL_TICKS} ticks a snapshot pose update is pushed for every synced craft.</li>
 * </ul>
 */
public final class IPShipThroughPortalSync {

    /**
     * Viewer discovery and reconciliation run every 10 ticks, half a second at 20 ticks per
     * second. Pose updates use their own interval.
     */
    private static final int RESCAN_INTERVAL_TICKS = 10;
    /**
     * With an interval of 1, the modulo test always passes, so movement is sent every tick.
     */
    private static final int MOVE_INTERVAL_TICKS = 1;
    // Cap on how many crafts one player gets synced cross-dimension at once; further crafts are
    // skipped this scan.
    private static final int MAX_SHIPS_PER_PLAYER = 8;
    // Maximum number of chunk samples per axis when scanning a craft's bounding box for viewers.
    private static final int MAX_FOOTPRINT_SAMPLES = 8;

    /**
     * Per-(viewer, craft) state. The plot coordinate is kept because StopTracking and the snapshot
     * entries address the craft by it.
     */
    private static final class Synced {
        final ResourceKey<Level> dim;
        /**
         * Fetched through the reflected getSubLevelLong when tracking starts.
         */
        final long plotCoordinate;

        // Plot chunks (packed chunk pos) already sent to this viewer. Topped up from the live
        // plot each scan, so chunks that load after the initial sync are still delivered.
        final Set<Long> sentChunks = new HashSet<>();

        Synced(ResourceKey<Level> dim, long plotCoordinate) {
            this.dim = dim;
            this.plotCoordinate = plotCoordinate;
        }
    }

    // player uuid -> sub-level uuid -> tracking state
    private static final Map<UUID, Map<UUID, Synced>> SYNCED = new HashMap<>();
    // player uuid -> last dimension we saw the player in, to detect a dimension change
    private static final Map<UUID, ResourceKey<Level>> LAST_DIM = new HashMap<>();
    // player uuid -> wall-clock ms of the last movement send (to compute the real tick interval)
    private static final Map<UUID, Long> LAST_MOVE_MS = new HashMap<>();

    /**
     * Null until initReflection succeeds. A non-null value marks the reflection setup as done.
     */
    private static Method sendFullSyncMethod;
    private static Method getSubLevelLongMethod;
    /**
     * Once set, tick returns at once for the rest of the server's lifetime. The lookup is never
     * retried.
     */
    private static boolean reflectionFailed = false;
    private static boolean activeLogged = false;

    private IPShipThroughPortalSync() {}

    public static void tick(MinecraftServer server, long gameTime) {
        // A failed reflection lookup disables the whole sync feature instead of failing every
        // tick.
        if (reflectionFailed) {
            return;
        }

        if (!initReflection()) {
            return;
        }

        // The rescan runs before the movement send in the same tick, so a craft synced now already
        // gets a pose this tick.
        if (gameTime % RESCAN_INTERVAL_TICKS == 0) {
            rescan(server, gameTime);
        }

        if (gameTime % MOVE_INTERVAL_TICKS == 0) {
            sendMovement(server);
        }
    }

    private static boolean initReflection() {
        if (sendFullSyncMethod != null) {
            return true;
        }
        try {
            // These are private sable methods looked up by name and signature. Any mismatch throws
            // and lands in the catch below.
            sendFullSyncMethod = SubLevelTrackingSystem.class.getDeclaredMethod(
                "sendFullSync",
                ServerPlayer.class,
                ServerSubLevel.class,
                CustomPacketPayload.class
            );
            sendFullSyncMethod.setAccessible(true);
            getSubLevelLongMethod = SubLevelTrackingSystem.class.getDeclaredMethod(
                "getSubLevelLong",
                ServerSubLevel.class,
                SubLevelContainer.class
            );
            getSubLevelLongMethod.setAccessible(true);
            return true;
        } catch (Throwable e) {
            reflectionFailed = true;
            System.err.println("[IPShipThroughPortal] DISABLED - sable's sync entry points are not where expected: " + e);
            return false;
        }
    }

    /**
     * Scan every loaded dimension for sable crafts once, and reconcile every (viewer, craft) pair:
     * full-sync a newly visible craft, and stop-track crafts a player no longer views.
     */
    private static void rescan(MinecraftServer server, long gameTime) {
        // viewer uuid -> (sub-level uuid -> ServerSubLevel) for every player who can see a craft this rescan.
        Map<UUID, Map<UUID, ServerSubLevel>> viewedNow = new HashMap<>();
        Map<UUID, ServerPlayer> playerByUuid = new HashMap<>();
        // sub-level uuid -> the level whose container holds the craft
        Map<UUID, ServerLevel> homeLevelBySubLevel = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            // Raw-type casts: the container's list is treated as ServerSubLevel without a
            // per-element check.
            List<ServerSubLevel> subLevels = (List<ServerSubLevel>) (List) container.getAllSubLevels();
            if (subLevels.isEmpty()) {
                continue;
            }
            // Iterate a copy of the container's list.
            for (ServerSubLevel subLevel : List.copyOf(subLevels)) {
                // Removed crafts and ragdoll sub-levels are never synced across dimensions.
                if (subLevel.isRemoved() || IPShipRagdollGuard.isRagdollSubLevel(subLevel)) {
                    continue;
                }

                collectViewers(level, subLevel, viewedNow, playerByUuid, homeLevelBySubLevel);
            }
        }

        Set<UUID> allViewers = new HashSet<>(viewedNow.keySet());
        // Players synced on the last scan but viewing nothing now are included, so their crafts
        // still get StopTracking.
        allViewers.addAll(SYNCED.keySet());

        for (UUID viewerUuid : allViewers) {
            ServerPlayer player = playerByUuid.get(viewerUuid);

            if (player == null) {
                player = server.getPlayerList().getPlayer(viewerUuid);
            }

            // A player who has logged out loses all state, and nothing is sent to them.
            if (player == null) {
                SYNCED.remove(viewerUuid);
                LAST_DIM.remove(viewerUuid);
                LAST_MOVE_MS.remove(viewerUuid);
                continue;
            }

            Map<UUID, Synced> synced = SYNCED.computeIfAbsent(viewerUuid, k -> new HashMap<>());

            // On a dimension change, clear the old state and re-sync the crafts of the new dimension.
            ResourceKey<Level> currentDim = player.level().dimension();
            // LAST_DIM is updated before the comparison result is used, so the re-sync happens
            // once per dimension change.
            ResourceKey<Level> lastDim = LAST_DIM.put(viewerUuid, currentDim);

            if (lastDim != null && !lastDim.equals(currentDim)) {
                // The state is cleared without StopTracking packets. Any craft still viewed is
                // full-synced again below.
                synced.clear();
                ip_resyncArrivalDimension(player);
            }

            Map<UUID, ServerSubLevel> currentViewed = viewedNow.getOrDefault(viewerUuid, Map.of());

            // Stop-track every synced craft that this player no longer views.
            List<UUID> toRemove = new ArrayList<>();

            for (UUID syncedUuid : synced.keySet()) {
                if (!currentViewed.containsKey(syncedUuid)) {
                    toRemove.add(syncedUuid);
                }
            }

            // Removals are collected first and applied in a second pass, so the map is not
            // modified while its key set is being iterated.
            for (UUID syncedUuid : toRemove) {
                Synced removed = synced.remove(syncedUuid);

                if (removed != null) {
                    sendStopTracking(player, removed);
                }
            }

            // HashMap order decides which crafts fill the limit when a player views more than
            // MAX_SHIPS_PER_PLAYER.
            for (Map.Entry<UUID, ServerSubLevel> entry : currentViewed.entrySet()) {
                Synced existing = synced.get(entry.getKey());

                if (existing != null) {
                    // Already synced: top up any plot chunks that are new since the last scan,
                    // since the initial sync only carries the chunks loaded at that moment.
                    ServerLevel home = homeLevelBySubLevel.get(entry.getKey());
                    if (home != null) {
                        topUpChunks(player, home, entry.getValue(), existing);
                    }
                    continue;
                }

                // Bound how many crafts a player syncs cross-dimension.
                if (synced.size() >= MAX_SHIPS_PER_PLAYER) {
                    // The limit counts crafts already synced, so tracked crafts keep their slots
                    // and only new ones are refused.
                    continue;
                }

                ServerLevel home = homeLevelBySubLevel.get(entry.getKey());
                if (home == null) {
                    continue;
                }
                Synced sendState = sendStartTracking(player, home, entry.getValue());
                // A failed full sync is not recorded, so it is tried again on the next rescan.
                if (sendState != null) {
                    synced.put(entry.getKey(), sendState);
                }
            }

            if (synced.isEmpty()) {
                // Empty entries are dropped so sendMovement can skip players with nothing synced.
                // The last dimension and send time go with them, so they start afresh.
                SYNCED.remove(viewerUuid);
                LAST_DIM.remove(viewerUuid);
                LAST_MOVE_MS.remove(viewerUuid);
            }
        }
    }

    /**
     * Record the craft for every player viewing one of its chunks from another dimension.
     * <p>
     * The craft's chunk footprint is sampled with at most {@link #MAX_FOOTPRINT_SAMPLES} chunks per
     * axis. {@code found} is created lazily so a craft nobody sees costs nothing.
     */
    private static void collectViewers(
        ServerLevel level,
        ServerSubLevel subLevel,
        Map<UUID, Map<UUID, ServerSubLevel>> viewedNow,
        Map<UUID, ServerPlayer> playerByUuid,
        Map<UUID, ServerLevel> homeLevelBySubLevel
    ) {
        AABB bounds = IPSableBridge.worldAabb(subLevel);

        // Block coordinates become chunk coordinates by floor then shift, which also works for
        // negative coordinates. For example, -1.5 floors to -2, and -2 >> 4 is -1.
        int minChunkX = (int) Math.floor(bounds.minX) >> 4;
        int maxChunkX = (int) Math.floor(bounds.maxX) >> 4;
        int minChunkZ = (int) Math.floor(bounds.minZ) >> 4;
        int maxChunkZ = (int) Math.floor(bounds.maxZ) >> 4;

        // Step size per axis so that no more than MAX_FOOTPRINT_SAMPLES chunks are sampled on it;
        // small crafts are sampled chunk for chunk (step 1).
        int spanX = maxChunkX - minChunkX + 1;
        int spanZ = maxChunkZ - minChunkZ + 1;
        // This is a ceiling division. A span of 20 chunks gives step 3, which samples chunks 0, 3
        // and so on up to 18, 7 samples. Spans of 8 or fewer give step 1.
        int stepX = Math.max(1, (spanX + MAX_FOOTPRINT_SAMPLES - 1) / MAX_FOOTPRINT_SAMPLES);
        int stepZ = Math.max(1, (spanZ + MAX_FOOTPRINT_SAMPLES - 1) / MAX_FOOTPRINT_SAMPLES);

        Map<UUID, ServerPlayer> found = null;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX += stepX) {
            // With a step above 1 the last row or column may not be sampled, so a viewer who sees
            // only that edge can be missed.
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ += stepZ) {
                for (ServerPlayer viewer : ImmPtlChunkTracking.getPlayersViewingChunk(level.dimension(), chunkX, chunkZ).toList()) {
                    // A player already in the craft's own dimension is skipped.
                    if (viewer.level() == level) {
                        continue;
                    }

                    if (found == null) {
                        found = new HashMap<>();
                    }

                    found.put(viewer.getUUID(), viewer);
                }
            }
        }

        if (found == null) {
            return;
        }

        for (Map.Entry<UUID, ServerPlayer> viewer : found.entrySet()) {
            playerByUuid.put(viewer.getKey(), viewer.getValue());
            viewedNow.computeIfAbsent(viewer.getKey(), k -> new HashMap<>()).put(subLevel.getUniqueId(), subLevel);
            // The home level is keyed by the craft UUID alone, so a UUID seen in two dimensions
            // keeps the last one scanned.
            homeLevelBySubLevel.put(subLevel.getUniqueId(), level);
        }
    }

    // Per arrival, never full-sync more than this many crafts.
    private static final int MAX_ARRIVAL_RESYNC = 64;
    /**
     * Only the first successful arrival re-sync is ever logged.
     */
    private static boolean arrivalResyncLogged = false;

    /**
     * Re-full-sync every live (non-ragdoll) craft in the dimension the player just entered, to only
     * that player, using sable's {@code sendFullSync}. The count is capped at {@link #MAX_ARRIVAL_RESYNC}.
     */
    private static void ip_resyncArrivalDimension(ServerPlayer player) {
        try {
            // Called from inside rescan, where reflection is already set up. The check guards
            // direct use.
            if (!initReflection()) {
                return;
            }
            ServerLevel level = player.serverLevel();
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }
            SubLevelTrackingSystem trackingSystem = container.trackingSystem();
            if (trackingSystem == null) {
                return;
            }
            int count = 0;
            for (ServerSubLevel subLevel : List.copyOf((List<ServerSubLevel>) (List) container.getAllSubLevels())) {
                if (count >= MAX_ARRIVAL_RESYNC) {
                    break;
                }
                if (subLevel.isRemoved() || IPShipRagdollGuard.isRagdollSubLevel(subLevel)) {
                    continue;
                }
                try {
                    // This is sent without forced redirection, because the player is now in this
                    // dimension. The null payload argument is passed through to sable unchanged.
                    sendFullSyncMethod.invoke(trackingSystem, player, subLevel, null);
                    count++;
                } catch (Throwable ignored) {
                }
            }
            if (count > 0 && !arrivalResyncLogged) {
                arrivalResyncLogged = true;
                System.out.println("[IPShipThroughPortal] re-synced " + count + " craft into "
                    + level.dimension().location() + " after a dimension change (they were portal-side only)");
            }
        } catch (Throwable t) {
            System.err.println("[IPShipThroughPortal] arrival re-sync failed: " + t);
        }
    }

    private static Synced sendStartTracking(ServerPlayer player, ServerLevel dimLevel, ServerSubLevel subLevel) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(dimLevel);
        if (container == null) {
            return null;
        }

        SubLevelTrackingSystem trackingSystem = container.trackingSystem();
        if (trackingSystem == null) {
            return null;
        }

        try {
            // getSubLevelLong is invoked with a null receiver, which requires it to be static. The
            // cast fails if it returns null.
            long plotCoordinate = (Long) getSubLevelLongMethod.invoke(null, subLevel, container);

            // The begin and end calls bracket the send in try/finally, so the force-redirect flag
            // is reset even if the send throws.
            IPSablePortalSync.beginForceRedirect();
            try {
                PacketRedirection.withForceRedirect(dimLevel, () -> {
                    try {
                        sendFullSyncMethod.invoke(trackingSystem, player, subLevel, null);
                    } catch (Throwable t) {
                        // Wrapped because the lambda cannot throw checked exceptions. The outer
                        // catch turns it into a null result.
                        throw new RuntimeException(t);
                    }
                });
            } finally {
                IPSablePortalSync.endForceRedirect();
            }

            if (!activeLogged) {
                activeLogged = true;
                System.out.println(
                    "[IPShipThroughPortal] active - syncing sable craft to players viewing "
                        + dimLevel.dimension().location() + " through a portal"
                );
            }

            Synced synced = new Synced(dimLevel.dimension(), plotCoordinate);

            // Record the plot chunks the initial sync carried; incremental top-ups fill the rest.
            try {
                // Only chunks loaded at this moment are recorded. If listing fails, sentChunks
                // stays empty and the next top-up resends every chunk.
                for (PlotChunkHolder holder : (Collection<PlotChunkHolder>) (Collection) subLevel.getPlot().getLoadedChunks()) {
                    synced.sentChunks.add(holder.getPos().toLong());
                }
            } catch (Throwable ignored) {
            }

            System.out.println(
                "[IPShipThroughPortal] sent craft " + subLevel.getUniqueId() + " in "
                    + dimLevel.dimension().location() + " to player " + player.getUUID()
                    + " (viewing from " + player.level().dimension().location() + ", "
                    + synced.sentChunks.size() + " plot chunk(s))"
            );
            return synced;
        } catch (Throwable t) {
            System.err.println("[IPShipThroughPortal] full sync failed for craft " + subLevel.getUniqueId() + ": " + t);
            return null;
        }
    }

    /**
     * Send the viewer the plot chunks that have loaded since the last sync, one chunk at a time,
     * redirected into the craft's dimension.
     */
    private static void topUpChunks(ServerPlayer player, ServerLevel homeLevel, ServerSubLevel subLevel, Synced synced) {
        try {
            ServerLevelPlot plot = subLevel.getPlot();
            Collection<PlotChunkHolder> live = (Collection<PlotChunkHolder>) (Collection) plot.getLoadedChunks();
            if (live.isEmpty()) {
                return;
            }
            List<PlotChunkHolder> missing = new ArrayList<>();
            for (PlotChunkHolder holder : live) {
                // Chunks are matched by packed chunk position, so a chunk that unloads and reloads
                // is not sent again.
                if (!synced.sentChunks.contains(holder.getPos().toLong())) {
                    missing.add(holder);
                }
            }
            if (missing.isEmpty()) {
                return;
            }
            IPSablePortalSync.beginForceRedirect();
            try {
                PacketRedirection.withForceRedirect(homeLevel, () -> {
                    for (PlotChunkHolder holder : missing) {
                        try {
                            SubLevelPlayerChunkSender.sendChunk(
                                packet -> player.connection.send(packet),
                                plot.getLightEngine(),
                                holder.getChunk()
                            );
                            // Mark sent only on a clean send; a failed chunk stays out of
                            // sentChunks and is retried on the next scan.
                            synced.sentChunks.add(holder.getPos().toLong());
                        } catch (Throwable ignored) {
                        }
                    }
                });
            } finally {
                IPSablePortalSync.endForceRedirect();
            }
            // Logs the number of missing chunks attempted, which includes any whose send failed.
            System.out.println(
                "[IPShipThroughPortal] topped up " + missing.size() + " late plot chunk(s) for craft " + subLevel.getUniqueId()
            );
        } catch (Throwable t) {
            System.err.println("[IPShipThroughPortal] chunk top-up failed: " + t);
        }
    }

    private static void sendStopTracking(ServerPlayer player, Synced synced) {
        try {
            // StopTracking goes to the dimension stored at sync time, even if the craft has since
            // moved.
            sendRedirected(
                player,
                synced.dim,
                new ClientboundCustomPayloadPacket(new ClientboundStopTrackingSubLevelPacket(synced.plotCoordinate))
            );
        } catch (Throwable t) {
            System.err.println("[IPShipThroughPortal] stop-tracking failed: " + t);
        }
    }

    /**
     * Push a pose snapshot for every synced craft to each viewing player, redirected into the
     * dimension the craft lives in, together with a snapshot info packet carrying the real
     * interval since the last send and the container's interpolation tick.
     */
    private static void sendMovement(MinecraftServer server) {
        if (SYNCED.isEmpty()) {
            return;
        }
        long nowMs = System.currentTimeMillis();

        for (Map.Entry<UUID, Map<UUID, Synced>> entry : SYNCED.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());

            if (player == null) {
                continue;
            }

            // Real wall-clock delta since this player's last send, clamped to 1..2000 ms
            // (50 ms for the first send).
            Long prevMs = LAST_MOVE_MS.put(entry.getKey(), nowMs);
            int deltaMs = prevMs == null
                ? 50
                : (int) Math.max(1, Math.min(2000, nowMs - prevMs));

            // Group entries by their home dimension, whose container provides the interpolation tick,
            // so each craft's frames are sent only for its home dimension.
            Map<ResourceKey<Level>, List<ClientboundSableSnapshotDualPacket.Entry>> byDim = new HashMap<>();

            for (Map.Entry<UUID, Synced> syncedEntry : entry.getValue().entrySet()) {
                // The craft is looked up by UUID in its home level, because Synced does not keep
                // the sub-level object.
                ServerLevel homeLevel = server.getLevel(syncedEntry.getValue().dim);
                if (homeLevel == null) {
                    continue;
                }
                ServerSubLevel ship = findSubLevel(homeLevel, syncedEntry.getKey());
                if (ship == null || ship.isRemoved()) {
                    continue;
                }

                byDim.computeIfAbsent(syncedEntry.getValue().dim, d -> new ArrayList<>())
                    .add(new ClientboundSableSnapshotDualPacket.Entry(
                        syncedEntry.getValue().plotCoordinate,
                        ship.logicalPose(),
                        toVector3f(ship.latestLinearVelocity),
                        toVector3f(ship.latestAngularVelocity)
                    ));
            }

            for (Map.Entry<ResourceKey<Level>, List<ClientboundSableSnapshotDualPacket.Entry>> homeGroup : byDim.entrySet()) {
                try {
                    ServerLevel homeLevel = server.getLevel(homeGroup.getKey());
                    if (homeLevel == null) {
                        continue;
                    }
                    ServerSubLevelContainer container = SubLevelContainer.getContainer(homeLevel);
                    if (container == null || container.trackingSystem() == null) {
                        continue;
                    }
                    int tick = container.trackingSystem().getInterpolationTick();
                    // The info packet goes before the snapshot, both stamped with the same
                    // interpolation tick.
                    sendRedirected(player, homeGroup.getKey(),
                        new ClientboundCustomPayloadPacket(new ClientboundSableSnapshotInfoDualPacket(deltaMs, tick, false)));
                    sendRedirected(player, homeGroup.getKey(),
                        new ClientboundCustomPayloadPacket(new ClientboundSableSnapshotDualPacket(tick, homeGroup.getValue())));
                } catch (Throwable t) {
                    // Skip a failing dimension group and continue with the rest.
                }
            }
        }
    }

    private static ServerSubLevel findSubLevel(ServerLevel level, UUID uuid) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        // This is a linear search over all crafts in the container, done once per synced craft on
        // every movement tick.
        for (ServerSubLevel ship : (List<ServerSubLevel>) (List) container.getAllSubLevels()) {
            if (uuid.equals(ship.getUniqueId())) {
                return ship;
            }
        }
        return null;
    }

    private static void sendRedirected(ServerPlayer player, ResourceKey<Level> dimension, net.minecraft.network.protocol.Packet<?> packet) {
        IPSablePortalSync.beginForceRedirect();
        try {
            PacketRedirection.sendRedirectedMessage(
                player,
                dimension,
                (net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>) packet
            );
        } finally {
            IPSablePortalSync.endForceRedirect();
        }
    }

    private static Vector3f toVector3f(Vector3d vector) {
        // Narrowing to float loses precision, which is acceptable for velocity sent to the client.
        return new Vector3f((float) vector.x, (float) vector.y, (float) vector.z);
    }
}
