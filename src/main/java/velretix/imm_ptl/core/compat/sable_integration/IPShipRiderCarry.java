/*
 * Carries the entities on or inside a ship sub-level through a portal and later puts riders back
 * into their seats. capture() runs before the sub-level moves and snapshots three groups: entities
 * in the sub-level's plot chunks, entities in a box around the craft in world space, and players
 * riding a vehicle that belongs to the plot. It also records rider-to-vehicle links and seat block
 * positions. replay() runs after the move, reads the new pose to work out the shift, and teleports
 * vehicles before their passengers. It then queues re-seat and remount work in two static lists,
 * which tickPendingRemounts() drains across later calls under a lock on each list.
 */
package velretix.imm_ptl.core.compat.sable_integration;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

import velretix.imm_ptl.core.teleportation.ServerTeleportationManager;

public final class IPShipRiderCarry {

    private IPShipRiderCarry() {
    }

    /**
     * Squared distance of 1024 blocks, compared with lengthSqr() so no square root is needed.
     */
    private static final double MAX_RIDER_OFFSET_SQR = 1024.0 * 1024.0;
    /**
     * Number of tickPendingRemounts() calls before a queued re-seat is tried, and again between
     * retries.
     */
    private static final int REMOUNT_DELAY_TICKS = 10;
    /**
     * A remount is tried at most this many times: with a delay of 10, tries fall on calls 10, 20,
     * 30, 40 and 50.
     */
    private static final int REMOUNT_ATTEMPTS = 5;
    /**
     * A pending sit checks whether its seat chunk is loaded up to 40 times, 10 calls apart, so it
     * can wait about 400 calls in all; these checks do not use up REMOUNT_ATTEMPTS.
     */
    private static final int CHUNK_WAIT_ATTEMPTS = 40;
    // Chunks beyond this coordinate belong to sub-level plot space rather than the regular world
    private static final int PLOT_SPACE_CHUNK_THRESHOLD = 100_000;

    /**
     * True for Portal instances and for any class whose name starts with the velretix.imm_ptl
     * package prefix, so such entities are left out of the world-space sweep in capture().
     */
    private static boolean isPortalInfrastructure(net.minecraft.world.entity.Entity e) {
        if (e instanceof velretix.imm_ptl.core.portal.Portal) {
            return true;
        }
        return e.getClass().getName().startsWith("velretix.imm_ptl");
    }

    /**
     * Snapshot of one entity at capture time; plotSpace is true when the entity was found through
     * the plot or a plot vehicle, and false when it was found by the world-space box.
     */
    public record Binding(java.util.UUID uuid, Vec3 position, float yRot, float xRot, boolean plotSpace) {
    }

    /**
     * A passenger and its vehicle, recorded only when the vehicle was itself captured or sits at
     * plot-range coordinates.
     */
    public record MountLink(java.util.UUID passenger, java.util.UUID vehicle) {
    }

    /**
     * The block position of a player's vehicle at capture time; replay() shifts it by the plot
     * origin delta before queueing a re-seat.
     */
    public record SeatBinding(java.util.UUID riderUuid, BlockPos seatBlockPos) {
    }

    /**
     * subPosBefore is the sub-level pose position before the move. isEmpty() checks only bindings,
     * because a mount link or seat is only ever recorded for an entity that is also in bindings.
     */
    public record Captured(List<Binding> bindings, List<MountLink> mounts, List<SeatBinding> seats, Vec3 subPosBefore) {
        public boolean isEmpty() {
            return bindings.isEmpty();
        }
    }

    /**
     * Builds the snapshot in three passes that share the seen set, so an entity is bound at most
     * once and keeps the plotSpace flag of the first pass that found it. A fourth pass then
     * derives mount links from the finished bindings.
     */
    public static Captured capture(ServerLevel source, ServerSubLevel subLevel) {
        List<Binding> bindings = new ArrayList<>();
        List<MountLink> mounts = new ArrayList<>();
        List<SeatBinding> seats = new ArrayList<>();
        Set<java.util.UUID> seen = new LinkedHashSet<>();
        // Read before any movement; replay() subtracts this from the new pose to get the
        // world-space shift.
        Vector3d p = subLevel.logicalPose().position();
        Vec3 subPosBefore = new Vec3(p.x(), p.y(), p.z());

        // Entities living inside this sub-level's plot
        ServerLevelPlot plot = subLevel.getPlot();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(source);
        if (container != null) {
            for (net.minecraft.world.entity.Entity entity : source.getAllEntities()) {
                ChunkPos cp = entity.chunkPosition();
                // Chunks within 100,000 of the origin on both axes cannot be plot chunks, so those
                // entities skip the plot lookup entirely.
                if (Math.abs(cp.x) <= PLOT_SPACE_CHUNK_THRESHOLD && Math.abs(cp.z) <= PLOT_SPACE_CHUNK_THRESHOLD) {
                    continue;
                }
                try {
                    // Plots are compared by identity; an exception from the lookup is treated as
                    // "not in this plot".
                    if (container.getPlot(cp) != plot) {
                        continue;
                    }
                } catch (Throwable ignored) {
                    continue;
                }
                if (seen.add(entity.getUUID())) {
                    bindings.add(new Binding(entity.getUUID(), entity.position(), entity.getYRot(), entity.getXRot(), true));
                }
            }
        }

        // Entities standing on or around the craft in world space
        AABB area = IPSableBridge.worldAabb(subLevel).inflate(1.0);
        // A null excluded entity and a predicate that accepts everything return all entities in
        // the box.
        for (net.minecraft.world.entity.Entity entity : source.getEntities((net.minecraft.world.entity.Entity) null, area, e -> true)) {
            if (seen.contains(entity.getUUID())) {
                continue;
            }
            if (isPortalInfrastructure(entity)) {
                continue;
            }
            // Example: an entity 2000 blocks from the pose gives 4,000,000 > 1,048,576 and is
            // skipped.
            if (entity.position().subtract(subPosBefore).lengthSqr() > MAX_RIDER_OFFSET_SQR) {
                continue;
            }
            if (seen.add(entity.getUUID())) {
                bindings.add(new Binding(entity.getUUID(), entity.position(), entity.getYRot(), entity.getXRot(), false));
            }
        }

        // Players seated on a vehicle that belongs to the plot
        for (net.minecraft.world.entity.player.Player player : source.players()) {
            net.minecraft.world.entity.Entity vehicle = player.getVehicle();
            if (vehicle == null) {
                continue;
            }
            // A vehicle already bound by the plot pass counts as on the plot; otherwise its chunk
            // is checked against this plot with the same threshold test.
            boolean onPlot = seen.contains(vehicle.getUUID());
            if (!onPlot && container != null) {
                try {
                    ChunkPos cp = vehicle.chunkPosition();
                    onPlot = (Math.abs(cp.x) > PLOT_SPACE_CHUNK_THRESHOLD || Math.abs(cp.z) > PLOT_SPACE_CHUNK_THRESHOLD)
                        && container.getPlot(cp) == plot;
                } catch (Throwable ignored) {
                }
            }
            if (!onPlot) {
                continue;
            }
            if (seen.add(vehicle.getUUID())) {
                bindings.add(new Binding(vehicle.getUUID(), vehicle.position(), vehicle.getYRot(), vehicle.getXRot(), true));
            }
            // A seat is recorded for every matching player, even when the vehicle or player was
            // already bound by an earlier pass.
            seats.add(new SeatBinding(player.getUUID(), vehicle.blockPosition()));
            if (seen.add(player.getUUID())) {
                bindings.add(new Binding(player.getUUID(), player.position(), player.getYRot(), player.getXRot(), true));
            }
        }

        // Entities no longer found in the source level stay in bindings but get no mount link and
        // no cooldown.
        for (Binding binding : bindings) {
            net.minecraft.world.entity.Entity entity = source.getEntity(binding.uuid());
            if (entity == null) {
                continue;
            }
            net.minecraft.world.entity.Entity vehicle = entity.getVehicle();
            boolean vehicleIsPlotEntity = vehicle != null
                && (Math.abs(vehicle.getX()) > 1_600_000 || Math.abs(vehicle.getZ()) > 1_600_000);
            if (vehicle != null && (seen.contains(vehicle.getUUID()) || vehicleIsPlotEntity)) {
                mounts.add(new MountLink(binding.uuid(), vehicle.getUUID()));
            }
            // Every captured entity that is still present gets a portal cooldown of 300.
            entity.setPortalCooldown(300);
        }

        // Only bindings that belong to online players are passed to the ragdoll guard, stamped
        // with the current server tick; any failure here is ignored so capture still returns.
        try {
            long tick = source.getServer().getTickCount();
            for (Binding binding : bindings) {
                if (source.getServer().getPlayerList().getPlayer(binding.uuid()) != null) {
                    IPShipRagdollGuard.suppressFor(binding.uuid(), tick);
                }
            }
        } catch (Throwable ignored) {
        }

        System.out.println("[IPShipPortal] carrying " + bindings.size() + " entit(ies) and "
            + mounts.size() + " mount link(s) through the portal");
        return new Captured(bindings, mounts, seats, subPosBefore);
    }

    /**
     * Call this after the sub-level has moved. originBlockDelta is the shift applied to plot block
     * coordinates, and velocityWorld is given to every entity moved one by one. Example: a pose
     * that goes from (10,64,10) to (10,64,-500) gives subDelta (0,0,-510) for world-space
     * entities.
     */
    public static void replay(
        ServerLevel source,
        ServerLevel target,
        ServerSubLevel subLevel,
        BlockPos originBlockDelta,
        Captured captured,
        Vec3 velocityWorld
    ) {
        // An empty capture returns without logging or queueing anything.
        if (captured.isEmpty()) {
            return;
        }

        Vector3d p = subLevel.logicalPose().position();
        Vec3 subPosAfter = new Vec3(p.x(), p.y(), p.z());
        Vec3 subDelta = subPosAfter.subtract(captured.subPosBefore());

        // Maps each original UUID to the entity after its teleport, which may be a new instance in
        // the target level; the destination and remount steps look up carried vehicles here.
        Map<java.util.UUID, net.minecraft.world.entity.Entity> carriedById = new HashMap<>();
        // Vehicles that were teleported together with their passengers, whose riders must not be
        // moved again.
        Set<java.util.UUID> unitCarried = new LinkedHashSet<>();

        Map<java.util.UUID, java.util.UUID> vehicleByPassenger = new HashMap<>();
        for (MountLink link : captured.mounts()) {
            vehicleByPassenger.put(link.passenger(), link.vehicle());
        }

        // Move unmounted entities (including vehicles) before their passengers
        List<Binding> ordered = new ArrayList<>();
        // Bindings without a vehicle go first, so a passenger's vehicle is normally already in
        // carriedById when the passenger is handled, and the passenger can land at the vehicle's
        // new position.
        for (Binding binding : captured.bindings()) {
            if (!vehicleByPassenger.containsKey(binding.uuid())) {
                ordered.add(binding);
            }
        }
        for (Binding binding : captured.bindings()) {
            if (vehicleByPassenger.containsKey(binding.uuid())) {
                ordered.add(binding);
            }
        }

        // UUIDs that are vehicles in some mount link; only these try the whole-unit teleport.
        Set<java.util.UUID> vehicleUuids = new LinkedHashSet<>();
        for (MountLink link : captured.mounts()) {
            vehicleUuids.add(link.vehicle());
        }

        for (Binding binding : ordered) {
            try {
                // Walks up the vehicle chain and stops at the first ancestor carried as a unit.
                // Example: if A rides B, B rides C and C moved as a unit, both A and B are skipped
                // because they moved with C.
                java.util.UUID up = vehicleByPassenger.get(binding.uuid());
                while (up != null && !unitCarried.contains(up)) up = vehicleByPassenger.get(up);
                if (up != null) {
                    continue;
                }
                net.minecraft.world.entity.Entity entity = findEntity(target.getServer(), binding.uuid());
                if (entity == null) {
                    System.out.println("[IPShipPortal] entity " + binding.uuid() + " vanished before replay; skipped");
                    continue;
                }
                // Plot space is decided again from the recorded coordinates, using the
                // 1,600,000-block threshold.
                boolean plotCoords = Math.abs(binding.position().x) > 1_600_000
                    || Math.abs(binding.position().z) > 1_600_000;
                java.util.UUID vehicleUuid = vehicleByPassenger.get(binding.uuid());
                net.minecraft.world.entity.Entity priorCarriedVehicle = vehicleUuid != null
                    ? carriedById.get(vehicleUuid) : null;

                // Destination priority: the carried vehicle's new position, then one block above
                // the new pose for riders whose vehicle was not carried, then the same for players
                // at plot coordinates without a mount link, then the plot origin shift, and last
                // the pose shift for world-space entities.
                Vec3 destination;
                if (priorCarriedVehicle != null) {
                    destination = priorCarriedVehicle.position();
                } else if (vehicleUuid != null) {
                    destination = subPosAfter.add(0, 1.0, 0);
                } else if (plotCoords && entity instanceof net.minecraft.world.entity.player.Player) {
                    destination = subPosAfter.add(0, 1.0, 0);
                    System.out.println("[IPShipPortal] player " + binding.uuid()
                        + " was at plot coordinates with no captured mount link (sat down mid-air?);"
                        + " landing them on the craft instead of applying the plot shift");
                } else if (plotCoords) {
                    // Plot coordinates move by the whole-block origin delta, not by the pose
                    // delta.
                    destination = binding.position().add(
                        originBlockDelta.getX(), originBlockDelta.getY(), originBlockDelta.getZ()
                    );
                } else {
                    destination = binding.position().add(subDelta);
                }
                System.out.println("[IPShipPortal] moving " + entity.getType() + " " + binding.uuid()
                    + " plotSpace=" + plotCoords
                    + " from " + binding.position() + " -> " + destination
                    + " in " + target.dimension().location());

                // A vehicle that still has passengers is teleported with them in one call; if that
                // returns null, it falls through to the per-entity path below.
                if (vehicleUuids.contains(binding.uuid()) && !entity.getPassengers().isEmpty()) {
                    net.minecraft.world.entity.Entity unitVehicle =
                        ServerTeleportationManager.of(target.getServer())
                            .teleportVehicleAcrossDimensions(entity, target.dimension(), destination);
                    if (unitVehicle != null) {
                        unitCarried.add(binding.uuid());
                        carriedById.put(binding.uuid(), unitVehicle);
                        System.out.println("[IPShipPortal] carried seat + rider(s) as one unit via IP");
                        continue;
                    }
                    System.err.println("[IPShipPortal] vehicle unit teleport failed; falling back to per-entity");
                }

                // Players keep their captured rotation and receive the craft velocity. Setting
                // hurtMarked makes the server send that velocity to the client.
                if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                    ServerTeleportationManager.of(player.server).forceTeleportPlayer(
                        player, target.dimension(), destination
                    );
                    player.setYRot(binding.yRot());
                    player.setXRot(binding.xRot());
                    player.setDeltaMovement(velocityWorld);
                    player.hurtMarked = true;
                    // If the player is still in another level after the first call, it is retried
                    // with the extra true argument.
                    if (player.level() != target) {
                        System.err.println("[IPShipPortal] player still in "
                            + player.level().dimension().location()
                            + " after forceTeleportPlayer; retrying");
                        ServerTeleportationManager.of(player.server).forceTeleportPlayer(
                            player, target.dimension(), destination, true
                        );
                    }
                    System.out.println("[IPShipPortal] player now in "
                        + player.level().dimension().location()
                        + " at " + player.position());
                    // The player's vehicle was never carried, so the player is dismounted rather
                    // than left attached to a seat that is gone.
                    if (vehicleUuid != null && !carriedById.containsKey(vehicleUuid)) {
                        player.stopRiding();
                        System.out.println("[IPShipPortal] rider's seat did not survive the plot removal;"
                            + " force-dismounted so the client releases it");
                    }
                    carriedById.put(binding.uuid(), player);
                } else {
                    // If this returns null, the entity is not put in carriedById, so no remount is
                    // queued for it.
                    net.minecraft.world.entity.Entity carried =
                        ServerTeleportationManager.teleportRegularEntityTo(entity, target.dimension(), destination);
                    if (carried != null) {
                        carried.setYRot(binding.yRot());
                        carried.setXRot(binding.xRot());
                        carried.setDeltaMovement(velocityWorld);
                        carriedById.put(binding.uuid(), carried);
                    } else {
                        System.err.println("[IPShipPortal] teleportRegularEntityTo returned null for " + entity.getType());
                    }
                }
            } catch (Throwable t) {
                System.err.println("[IPShipPortal] failed to carry entity " + binding.uuid() + ": " + t);
            }
        }

        for (SeatBinding seat : captured.seats()) {
            // Re-seats are queued for every captured seat, whether or not that player's teleport
            // succeeded; tickPendingSits() later checks that the rider exists and is free.
            BlockPos seatPos = seat.seatBlockPos().offset(originBlockDelta);
            synchronized (PENDING_SITS) {
                PENDING_SITS.add(new PendingSit(seat.riderUuid(), seatPos, target.dimension(),
                    REMOUNT_DELAY_TICKS, REMOUNT_ATTEMPTS));
            }
            System.out.println("[IPShipPortal] queued re-seat on seat block " + seatPos
                + " (was " + seat.seatBlockPos() + ", shift " + originBlockDelta + ")");
        }

        int queued = 0;
        for (MountLink link : captured.mounts()) {
            // Unit-carried vehicles already have their riders, and links missing either side after
            // the teleport cannot be remounted, so both are skipped.
            if (unitCarried.contains(link.vehicle())) {
                continue;
            }
            if (!carriedById.containsKey(link.passenger()) || !carriedById.containsKey(link.vehicle())) {
                continue;
            }
            synchronized (PENDING_REMOUNTS) {
                PENDING_REMOUNTS.add(new PendingRemount(link.passenger(), link.vehicle(), target.dimension(),
                    REMOUNT_DELAY_TICKS, REMOUNT_ATTEMPTS));
                queued++;
            }
        }
        System.out.println("[IPShipPortal] carried " + carriedById.size() + " entit(ies), queued "
            + queued + " re-seat(s)");
    }

    /**
     * Checks online players first, then searches every level by UUID; returns null when the server
     * is null or nothing matches.
     */
    private static net.minecraft.world.entity.Entity findEntity(net.minecraft.server.MinecraftServer server, java.util.UUID uuid) {
        if (server == null) {
            return null;
        }
        net.minecraft.server.level.ServerPlayer direct = server.getPlayerList().getPlayer(uuid);
        if (direct != null) {
            return direct;
        }
        for (ServerLevel world : server.getAllLevels()) {
            net.minecraft.world.entity.Entity entity = world.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Chunk tickets of this type compare positions by their packed long value and expire after 200
     * ticks, so a chunk stays held only while the ticket keeps being added again.
     */
    private static final TicketType<ChunkPos> SEATED_RIDER_TICKET = TicketType.create(
        "imm_ptl_seated_rider", Comparator.comparingLong(ChunkPos::toLong), 200
    );
    /**
     * Log-once flags so the per-tick chunk hold prints its first success and first failure only
     * once.
     */
    private static boolean seatTicketLogged = false;
    private static boolean seatTicketErrorLogged = false;

    /**
     * A queued passenger-to-vehicle remount. delay counts down once per tickPendingRemounts()
     * call, and attemptsLeft limits retries.
     */
    private static final class PendingRemount {
        final java.util.UUID passenger;
        final java.util.UUID vehicle;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim;
        int delay;
        int attemptsLeft;

        PendingRemount(java.util.UUID passenger, java.util.UUID vehicle,
                       net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim,
                       int delay, int attemptsLeft) {
            this.passenger = passenger;
            this.vehicle = vehicle;
            this.dim = dim;
            this.delay = delay;
            this.attemptsLeft = attemptsLeft;
        }
    }

    /**
     * Shared between replay() and the tick; every access synchronizes on the list itself.
     */
    private static final java.util.List<PendingRemount> PENDING_REMOUNTS = new java.util.ArrayList<>();

    /**
     * A queued re-seat on a block-based seat; chunkWaitsLeft counts waits for the seat chunk to
     * load, separate from attemptsLeft.
     */
    private static final class PendingSit {
        final java.util.UUID rider;
        final net.minecraft.core.BlockPos seatPos;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim;
        int delay;
        int attemptsLeft;
        int chunkWaitsLeft = CHUNK_WAIT_ATTEMPTS;

        PendingSit(java.util.UUID rider, net.minecraft.core.BlockPos seatPos,
                   net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim,
                   int delay, int attemptsLeft) {
            this.rider = rider;
            this.seatPos = seatPos;
            this.dim = dim;
            this.delay = delay;
            this.attemptsLeft = attemptsLeft;
        }
    }

    /**
     * Guarded by synchronizing on itself, like PENDING_REMOUNTS.
     */
    private static final java.util.List<PendingSit> PENDING_SITS = new java.util.ArrayList<>();

    // Keeps plot chunks loaded while a player is seated in plot space
    private static void ip_holdSeatedRiderChunks(net.minecraft.server.MinecraftServer server) {
        // Runs on every tick call and re-adds a radius-2 ticket at each riding player's own
        // plot-range chunk, keeping it loaded for as long as they stay seated; any failure is
        // logged once and then ignored.
        try {
            for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!player.isPassenger()) {
                    continue;
                }
                ChunkPos cp = player.chunkPosition();
                if (Math.abs(cp.x) <= PLOT_SPACE_CHUNK_THRESHOLD
                    && Math.abs(cp.z) <= PLOT_SPACE_CHUNK_THRESHOLD) {
                    continue;
                }
                player.serverLevel().getChunkSource().addRegionTicket(
                    SEATED_RIDER_TICKET, cp, 2, cp
                );
                if (!seatTicketLogged) {
                    seatTicketLogged = true;
                    System.out.println("[IPShipPortal] holding plot chunk " + cp
                        + " resident while a rider is seated there");
                }
            }
        } catch (Throwable t) {
            if (!seatTicketErrorLogged) {
                seatTicketErrorLogged = true;
                System.err.println("[IPShipPortal] seated-rider chunk hold failed: " + t);
            }
        }
    }

    /**
     * Converts block to chunk coordinates by shifting right 4 bits, so x = 1,600,037 gives chunk
     * 100,002. An exception counts as loaded, so a failing lookup never blocks a re-seat.
     */
    private static boolean ip_seatChunkResident(ServerLevel level, BlockPos pos) {
        try {
            return level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Entries that are due are moved out under the lock and processed outside it; retries are
     * added back under the lock with a fresh delay.
     */
    private static void tickPendingSits(MinecraftServer server) {
        List<PendingSit> due;
        synchronized (PENDING_SITS) {
            if (PENDING_SITS.isEmpty()) {
                return;
            }
            due = new ArrayList<>();
            var it = PENDING_SITS.iterator();
            while (it.hasNext()) {
                PendingSit sit = it.next();
                // Pre-decrement, so a delay of 10 becomes due on the 10th call.
                if (--sit.delay <= 0) {
                    due.add(sit);
                    it.remove();
                }
            }
        }
        for (PendingSit sit : due) {
            try {
                ServerLevel level = server.getLevel(sit.dim);
                net.minecraft.world.entity.Entity entity = findEntity(server, sit.rider);
                boolean ok = false;
                // A rider that is missing, dead or already riding skips the sit and uses up one
                // attempt.
                if (level != null && entity != null && entity.isAlive() && !entity.isPassenger()) {
                    if (!ip_seatChunkResident(level, sit.seatPos)) {
                        // While the seat chunk is not loaded, the entry is re-queued without using
                        // an attempt; once the 40 waits run out, it is dropped.
                        if (--sit.chunkWaitsLeft > 0) {
                            sit.delay = REMOUNT_DELAY_TICKS;
                            synchronized (PENDING_SITS) {
                                PENDING_SITS.add(sit);
                            }
                            continue;
                        }
                        System.out.println("[IPShipPortal] plot chunk for seat " + sit.seatPos
                            + " never became resident; left rider standing on the deck");
                        continue;
                    }
                    // Returns whatever IPShipCreateCompat.sitDown() reports; false counts as a
                    // failed attempt.
                    ok = IPShipCreateCompat.sitDown(level, sit.seatPos, entity);
                }
                if (ok) {
                    System.out.println("[IPShipPortal] re-seated " + sit.rider + " on " + sit.seatPos);
                    continue;
                }
                if (--sit.attemptsLeft > 0) {
                    sit.delay = REMOUNT_DELAY_TICKS;
                    synchronized (PENDING_SITS) {
                        PENDING_SITS.add(sit);
                    }
                } else {
                    System.out.println("[IPShipPortal] could not re-seat " + sit.rider
                        + " on " + sit.seatPos + "; left standing on the deck");
                }
            } catch (Throwable t) {
                System.err.println("[IPShipPortal] re-seat error: " + t);
            }
        }
    }

    /**
     * Runs the chunk hold and pending sits first on every call, so the early return below, when no
     * remounts are queued, does not skip them.
     */
    public static void tickPendingRemounts(net.minecraft.server.MinecraftServer server) {
        ip_holdSeatedRiderChunks(server);
        tickPendingSits(server);
        java.util.List<PendingRemount> due;
        synchronized (PENDING_REMOUNTS) {
            if (PENDING_REMOUNTS.isEmpty()) {
                return;
            }
            due = new java.util.ArrayList<>();
            var it = PENDING_REMOUNTS.iterator();
            while (it.hasNext()) {
                PendingRemount remount = it.next();
                if (--remount.delay <= 0) {
                    due.add(remount);
                    it.remove();
                }
            }
        }
        for (PendingRemount remount : due) {
            try {
                net.minecraft.world.entity.Entity passenger = findEntity(server, remount.passenger);
                net.minecraft.world.entity.Entity vehicle = findEntity(server, remount.vehicle);
                boolean ok = false;
                // Both entities must be alive and in the same level; startRiding is called with
                // force true.
                if (passenger != null && vehicle != null
                    && passenger.isAlive() && vehicle.isAlive()
                    && passenger.level() == vehicle.level()) {
                    ok = passenger.startRiding(vehicle, true);
                }
                if (ok) {
                    System.out.println("[IPShipPortal] re-seated " + remount.passenger);
                    continue;
                }
                // A failed remount is retried up to REMOUNT_ATTEMPTS times in total, 10 calls
                // apart, and is then dropped with the rider left standing.
                if (--remount.attemptsLeft > 0) {
                    remount.delay = REMOUNT_DELAY_TICKS;
                    synchronized (PENDING_REMOUNTS) {
                        PENDING_REMOUNTS.add(remount);
                    }
                } else {
                    System.out.println("[IPShipPortal] gave up re-seating " + remount.passenger
                        + "; left standing (better than a stuck seat)");
                }
            } catch (Throwable t) {
                System.err.println("[IPShipPortal] re-seat error: " + t);
            }
        }
    }

}
