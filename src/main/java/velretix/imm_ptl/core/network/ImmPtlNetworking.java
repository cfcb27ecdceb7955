/*
 * Defines the play-phase payloads that keep the client's copies of portals in step with the server
 * and carry teleport requests back. A portal travels as a PortalState written field by field. A
 * player joining a level gets all of that level's portals in one packet, and a portal joining a
 * level is sent to the level's players. Dimensions travel as int ids: the sender writes server
 * ids, and the client reads them through the numbering received during configuration, so both
 * sides must agree on it. The teleport packet goes from client to server and is checked by the
 * server's teleportation manager before the player is moved.
 */
package velretix.imm_ptl.core.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;
import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.teleportation.ServerTeleportationManager;
import velretix.q_misc_util.dimension.DimensionIntId;
import velretix.q_misc_util.my_util.DQuaternion;

/** The mod's play-phase payloads. */
public final class ImmPtlNetworking {
    private ImmPtlNetworking() {}

    /**
     * Every payload id shares the mod's namespace; the path, such as "teleport", tells them apart.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", path));
    }

    /** Sends a level's portals to a player entering it, and a portal added to a level to its players. */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Joins on a client level are ignored; only server levels send anything.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Both sync packets carry this id, so the client knows which of its worlds to fill.
        int dimensionId = DimensionIntId.getServerId(level.dimension());
        // A player made without joining has no connection.
        if (event.getEntity() instanceof ServerPlayer player && player.connection != null) {
            List<PortalState> portals = new ArrayList<>();
            // Walks every entity of the level, so the cost grows with the level's entity count.
            level.getAllEntities().forEach(e -> { if (e instanceof Portal portal) portals.add(PortalState.of(portal)); });
            player.connection.send(new ClientboundCustomPayloadPacket(new GlobalPortalSyncPacket(dimensionId, portals)));
        } else if (event.getEntity() instanceof Portal portal) {
            // One packet object is built and sent to each player in the level that has a
            // connection.
            PortalSyncPacket packet = new PortalSyncPacket(dimensionId, PortalState.of(portal));
            for (ServerPlayer player : level.players()) {
                if (player.connection != null) player.connection.send(new ClientboundCustomPayloadPacket(packet));
            }
        }
    }

    private static ClientLevel clientWorld(int dimensionId) {
        // Resolves the id through the client's numbering; getWorld creates the client world for
        // that dimension when the client has none yet.
        return ClientWorldLoader.getWorld(DimensionIntId.getClientMap().fromIntegerIdNullable(dimensionId));
    }

    private static void writeVec3(FriendlyByteBuf buf, Vec3 v) {
        // Writes three doubles in the order x, y, z; readVec3 reads them in that same order.
        buf.writeDouble(v.x).writeDouble(v.y).writeDouble(v.z);
    }

    private static Vec3 readVec3(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** A portal as the client gets it. */
    public record PortalState(
        UUID id, Vec3 origin, Vec3 axisW, Vec3 axisH, double width, double height,
        int destDimId, Vec3 destination, @Nullable DQuaternion rotation, double scale, boolean teleportable
    ) {
        public static PortalState of(Portal p) {
            // A portal with no destination dimension is sent with id -1.
            return new PortalState(p.getUUID(), p.getOriginPos(), p.getAxisW(), p.getAxisH(), p.getWidth(), p.getHeight(),
                p.getDestDim() == null ? -1 : DimensionIntId.getServerId(p.getDestDim()), p.getDestPos(), p.getRotation(), p.getScale(), p.getTeleportable());
        }

        private void write(FriendlyByteBuf buf) {
            // The field order here must match read exactly. The UUID goes as its string. The
            // rotation goes as a presence flag, followed by four doubles (x, y, z, w) only when it
            // is present.
            buf.writeUtf(id.toString());
            writeVec3(buf, origin);
            writeVec3(buf, axisW);
            writeVec3(buf, axisH);
            buf.writeDouble(width);
            buf.writeDouble(height);
            buf.writeVarInt(destDimId);
            writeVec3(buf, destination);
            buf.writeBoolean(rotation != null);
            if (rotation != null) buf.writeDouble(rotation.getX()).writeDouble(rotation.getY()).writeDouble(rotation.getZ()).writeDouble(rotation.getW());
            buf.writeDouble(scale);
            buf.writeBoolean(teleportable);
        }

        private static PortalState read(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the buffer is read in the
            // same order that write used.
            return new PortalState(UUID.fromString(buf.readUtf()), readVec3(buf), readVec3(buf), readVec3(buf), buf.readDouble(), buf.readDouble(),
                buf.readVarInt(), readVec3(buf),
                buf.readBoolean() ? new DQuaternion(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble()) : null,
                buf.readDouble(), buf.readBoolean());
        }

        /** Puts the portal into the client world, or updates the one with its id. */
        private void addTo(ClientLevel world) {
            // Reuses the client entity with the same UUID, so repeated syncs update that portal;
            // otherwise a new portal is created.
            Portal portal = world.getEntity(id) instanceof Portal known ? known : Portal.ENTITY_TYPE.create(world);
            portal.setUUID(id);
            portal.setPos(origin);
            portal.setOrientationAndSize(axisW, axisH, width, height);
            // The destination id is resolved with the client's numbering, which needs the
            // configuration handshake to have run first.
            portal.setDestination(DimensionIntId.getClientMap().fromIntegerIdNullable(destDimId), destination);
            portal.setRotation(rotation);
            portal.setScale(scale);
            portal.setTeleportable(teleportable);
            world.addFreshEntity(portal);
        }
    }

    /** Client to server: the player's eye crossed the portal, from {@code oldEyePos} to {@code eyePos}. */
    public record TeleportPacket(int dimensionId, Vec3 oldEyePos, Vec3 eyePos, UUID portalId) implements CustomPacketPayload {
        public static final Type<TeleportPacket> TYPE = typeOf("teleport");
        public static final StreamCodec<RegistryFriendlyByteBuf, TeleportPacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Wire format: a varint dimension id, the old eye position, the new eye position,
                // then the portal UUID as a string.
                buf.writeVarInt(packet.dimensionId);
                writeVec3(buf, packet.oldEyePos);
                writeVec3(buf, packet.eyePos);
                buf.writeUtf(packet.portalId.toString());
            },
            buf -> new TeleportPacket(buf.readVarInt(), readVec3(buf), readVec3(buf), UUID.fromString(buf.readUtf()))
        );

        @Override
        public Type<TeleportPacket> type() {
            return TYPE;
        }

        public void handle(ServerPayloadContext context) {
            ServerPlayer player = context.player();
            // The client's id is resolved with the server numbering, the same numbering the client
            // received during configuration.
            ResourceKey<Level> dimension = DimensionIntId.getServerMap().fromIntegerIdNullable(dimensionId);
            ServerLevel level = player.server.getLevel(dimension);
            // A missing level, or a UUID that is not a portal in that level, is logged and
            // dropped.
            if (level == null || !(level.getEntity(portalId) instanceof Portal portal)) {
                System.err.println("[IPTeleport] unknown portal " + portalId);
                return;
            }
            ServerTeleportationManager manager = ServerTeleportationManager.of(player.server);
            String reason = manager.validatePlayerTeleportationAndGetReason(player, dimension, oldEyePos, portal);
            // A non-null reason refuses the request: the player is not moved, and nothing is sent
            // back.
            if (reason != null) {
                System.out.println("[IPTeleport] refused " + player.getScoreboardName() + " through " + portalId + ": " + reason);
                return;
            }
            // The eye comes out where the portal takes it.
            manager.forceTeleportPlayer(player, portal.getDestDim(), portal.transformPoint(eyePos).add(0, -player.getEyeHeight(), 0));
        }
    }

    /** Server to client: the portals of a dimension. */
    public record GlobalPortalSyncPacket(int dimensionId, List<PortalState> portals) implements CustomPacketPayload {
        public static final Type<GlobalPortalSyncPacket> TYPE = typeOf("global_portal_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, GlobalPortalSyncPacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.dimensionId);
                // The count goes first, so the reader knows how many PortalState records follow.
                buf.writeVarInt(packet.portals.size());
                packet.portals.forEach(p -> p.write(buf));
            },
            buf -> {
                int dimensionId = buf.readVarInt();
                List<PortalState> portals = new ArrayList<>();
                // A count of zero or less gives an empty list.
                for (int i = buf.readVarInt(); i > 0; i--) portals.add(PortalState.read(buf));
                return new GlobalPortalSyncPacket(dimensionId, portals);
            }
        );

        @Override
        public Type<GlobalPortalSyncPacket> type() {
            return TYPE;
        }

        public void handle() {
            // Every portal goes into the one client world of this packet's dimension, which is
            // created if missing.
            portals.forEach(p -> p.addTo(clientWorld(dimensionId)));
        }
    }

    /** Server to client: one portal's state. */
    public record PortalSyncPacket(int dimensionId, PortalState portal) implements CustomPacketPayload {
        public static final Type<PortalSyncPacket> TYPE = typeOf("portal_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, PortalSyncPacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.dimensionId);
                packet.portal.write(buf);
            },
            buf -> new PortalSyncPacket(buf.readVarInt(), PortalState.read(buf))
        );

        @Override
        public Type<PortalSyncPacket> type() {
            return TYPE;
        }

        public void handle() {
            // Adds or updates the single portal in its dimension's client world.
            portal.addTo(clientWorld(dimensionId));
        }
    }
}
