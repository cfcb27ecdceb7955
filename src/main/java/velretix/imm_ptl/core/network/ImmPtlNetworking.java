package velretix.imm_ptl.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;

/** The mod's play-phase payloads. */
public final class ImmPtlNetworking {
    private ImmPtlNetworking() {}

    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", path));
    }

    /** Client to server: the player crossed a portal. */
    public record TeleportPacket() implements CustomPacketPayload {
        public static final Type<TeleportPacket> TYPE = typeOf("teleport");
        public static final StreamCodec<RegistryFriendlyByteBuf, TeleportPacket> CODEC = StreamCodec.unit(new TeleportPacket());

        @Override
        public Type<TeleportPacket> type() {
            return TYPE;
        }

        public void handle(ServerPayloadContext context) {
            throw new UnsupportedOperationException("TODO");
        }
    }

    /** Server to client: the portals of a dimension. */
    public record GlobalPortalSyncPacket() implements CustomPacketPayload {
        public static final Type<GlobalPortalSyncPacket> TYPE = typeOf("global_portal_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, GlobalPortalSyncPacket> CODEC = StreamCodec.unit(new GlobalPortalSyncPacket());

        @Override
        public Type<GlobalPortalSyncPacket> type() {
            return TYPE;
        }

        public void handle() {
            throw new UnsupportedOperationException("TODO");
        }
    }

    /** Server to client: one portal's state. */
    public record PortalSyncPacket() implements CustomPacketPayload {
        public static final Type<PortalSyncPacket> TYPE = typeOf("portal_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, PortalSyncPacket> CODEC = StreamCodec.unit(new PortalSyncPacket());

        @Override
        public Type<PortalSyncPacket> type() {
            return TYPE;
        }

        public void handle() {
            throw new UnsupportedOperationException("TODO");
        }
    }
}
