package velretix.imm_ptl.core.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.IPSableCompatHelper;
import velretix.imm_ptl.core.compat.sable_integration.IPSablePortalSync;
import velretix.q_misc_util.dimension.DimensionIntId;

/** Packets for a client world other than the player's own travel wrapped with their dimension. */
public final class PacketRedirection {
    // The dimension that packets sent on this thread are wrapped for, while withForceRedirect runs.
    private static final ThreadLocal<ResourceKey<Level>> FORCE_REDIRECT = new ThreadLocal<>();

    private PacketRedirection() {}

    /**
     * The previous key is restored in finally, so nested calls for different levels unwind in
     * order, and a throwing runnable leaves no wrapping behind for later sends on this thread.
     */
    public static void withForceRedirect(ServerLevel level, Runnable runnable) {
        ResourceKey<Level> old = FORCE_REDIRECT.get();
        FORCE_REDIRECT.set(level.dimension());
        try {
            runnable.run();
        } finally {
            FORCE_REDIRECT.set(old);
        }
    }

    /**
     * Wraps this one packet for the given dimension, whether or not a forced redirect is active.
     */
    public static void sendRedirectedMessage(ServerPlayer player, ResourceKey<Level> dimension, Packet<ClientGamePacketListener> packet) {
        player.connection.send(createRedirectedMessage(dimension, packet));
    }

    /**
     * Called by the server's packet send: inside withForceRedirect the packet is wrapped for the
     * redirect's dimension, unless it is dimension-agnostic.
     */
    @SuppressWarnings("unchecked")
    public static Packet<?> redirectIfForced(Packet<?> packet) {
        ResourceKey<Level> dimension = FORCE_REDIRECT.get();
        // Outside withForceRedirect the key is null and the packet goes out as it is;
        // dimension-agnostic packets are never wrapped.
        if (dimension == null || IPSableCompatHelper.isDimensionAgnosticPacket(packet)) {
            return packet;
        }
        return createRedirectedMessage(dimension, (Packet<? extends ClientGamePacketListener>) packet);
    }

    private static Packet<ClientGamePacketListener> createRedirectedMessage(
        ResourceKey<Level> dimension, Packet<? extends ClientGamePacketListener> packet
    ) {
        // The payload packet is not typed for the game listener, so the cast passes through the
        // wildcard. The dimension's server id is given out the first time it is asked for.
        return (Packet<ClientGamePacketListener>) (Packet<?>) new ClientboundCustomPayloadPacket(new Payload(DimensionIntId.getServerId(dimension), packet));
    }

    public record Payload(int dimensionIntId, Packet<? extends ClientGamePacketListener> packet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Payload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("i", "r"));
        // The connection hands payloads over in memory, so this payload is never written to a
        // buffer, and the wrapped packets have no stream form to write it with.
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                throw new UnsupportedOperationException("redirected packets are not encoded");
            },
            buf -> {
                throw new UnsupportedOperationException("redirected packets are not decoded");
            }
        );

        @Override
        public Type<Payload> type() {
            return TYPE;
        }

        /**
         * Sable's packets for a portal-side world are taken by the craft sync; anything else is
         * handled as usual with the target dimension's client world as the client's level.
         */
        @SuppressWarnings("unchecked")
        public void handle(ClientGamePacketListener listener) {
            // Sable's sync sees the packet first; when it takes it, the client's level is not
            // swapped at all.
            if (IPSablePortalSync.handleClientRedirected(dimensionIntId, packet)) {
                return;
            }
            ResourceKey<Level> dimension = DimensionIntId.getClientMap().fromIntegerIdNullable(dimensionIntId);
            if (dimension == null) return; // a dimension the client was not told of
            ClientLevel world = ClientWorldLoader.getWorld(dimension);
            Minecraft client = Minecraft.getInstance();
            // The client level is swapped only while the wrapped packet is handled. The finally
            // block puts the old one back even if the handler throws, so later packets are not
            // applied to the other world.
            ClientLevel old = client.level;
            client.level = world;
            try {
                ((Packet<ClientGamePacketListener>) packet).handle(listener);
            } finally {
                client.level = old;
            }
        }
    }
}
