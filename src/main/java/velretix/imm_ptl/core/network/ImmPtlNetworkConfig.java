package velretix.imm_ptl.core.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The configuration-phase handshake: what the client must know before play. */
public final class ImmPtlNetworkConfig {
    private ImmPtlNetworkConfig() {}

    public record S2CConfigStartPacket() implements CustomPacketPayload {
        public static final Type<S2CConfigStartPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", "config_start"));
        public static final StreamCodec<FriendlyByteBuf, S2CConfigStartPacket> CODEC = StreamCodec.unit(new S2CConfigStartPacket());

        @Override
        public Type<S2CConfigStartPacket> type() {
            return TYPE;
        }

        public void handle(IPayloadContext context) {
            throw new UnsupportedOperationException("TODO");
        }
    }

    public record C2SConfigCompletePacket() implements CustomPacketPayload {
        public static final Type<C2SConfigCompletePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", "config_complete"));
        public static final StreamCodec<FriendlyByteBuf, C2SConfigCompletePacket> CODEC = StreamCodec.unit(new C2SConfigCompletePacket());

        @Override
        public Type<C2SConfigCompletePacket> type() {
            return TYPE;
        }

        public void handle(IPayloadContext context) {
            throw new UnsupportedOperationException("TODO");
        }
    }
}
