package velretix.imm_ptl.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Packets for a client world other than the player's own travel wrapped with their dimension. */
public final class PacketRedirection {
    private PacketRedirection() {}

    public static void withForceRedirect(ServerLevel level, Runnable runnable) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void sendRedirectedMessage(ServerPlayer player, ResourceKey<Level> dimension, Packet<ClientGamePacketListener> packet) {
        throw new UnsupportedOperationException("TODO");
    }

    public record Payload(int dimensionIntId, Packet<? extends ClientGamePacketListener> packet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Payload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("i", "r"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                throw new UnsupportedOperationException("TODO");
            },
            buf -> {
                throw new UnsupportedOperationException("TODO");
            }
        );

        @Override
        public Type<Payload> type() {
            return TYPE;
        }

        public void handle(ClientGamePacketListener listener) {
            throw new UnsupportedOperationException("TODO");
        }
    }
}
