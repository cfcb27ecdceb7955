/*
 * Runs a configuration-phase handshake that gives the client the server's dimension numbering. The
 * server task makes sure every level has an id, then sends the name-to-number map. The client
 * turns that map into its own numbering and replies, and the reply ends the server's task, so the
 * client holds the numbering before play. The two payload records carry this exchange, and their
 * codecs fix its wire format.
 */
package velretix.imm_ptl.core.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import velretix.q_misc_util.dimension.DimensionIntId;

/** The configuration-phase handshake: what the client must know before play. */
public final class ImmPtlNetworkConfig {
    private ImmPtlNetworkConfig() {}

    /** The server's configuration task: sends the start packet; the client's answer finishes it. */
    public static final class ImmPtlConfigurationTask implements ConfigurationTask {
        public static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type("immersive_portals_core:configuration");

        @Override
        public void start(Consumer<Packet<?>> sender) {
            // Every dimension of the server gets its id before the numbering is sent.
            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
                // The returned id is discarded; only the call's effect on the server map matters
                // here.
                DimensionIntId.getServerId(level.dimension());
            }
            // The task stays open after this send until the client's completion packet finishes
            // it.
            sender.accept(new ClientboundCustomPayloadPacket(new S2CConfigStartPacket(DimensionIntId.getServerMap().toMap())));
        }

        @Override
        public ConfigurationTask.Type type() {
            return TYPE;
        }
    }

    /** Server to client: the server's dimension int ids. */
    public record S2CConfigStartPacket(Map<ResourceKey<Level>, Integer> dimensionIds) implements CustomPacketPayload {
        public static final Type<S2CConfigStartPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", "config_start"));
        public static final StreamCodec<FriendlyByteBuf, S2CConfigStartPacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Wire format: a varint count, then for each dimension its resource location and a
                // varint id. For example, two dimensions write 2, name, id, name, id, in the map's
                // iteration order.
                buf.writeVarInt(packet.dimensionIds.size());
                packet.dimensionIds.forEach((dim, id) -> {
                    buf.writeResourceLocation(dim.location());
                    buf.writeVarInt(id);
                });
            },
            buf -> {
                Map<ResourceKey<Level>, Integer> ids = new HashMap<>();
                // Reads as many pairs as the count says, so a count of zero or less gives an empty
                // map. A repeated name keeps the last id read.
                for (int i = buf.readVarInt(); i > 0; i--) {
                    ids.put(ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation()), buf.readVarInt());
                }
                return new S2CConfigStartPacket(ids);
            }
        );

        @Override
        public Type<S2CConfigStartPacket> type() {
            return TYPE;
        }

        /** On the client: keeps the numbering and tells the server it is done. */
        public void handle(IPayloadContext context) {
            // Builds a fresh map from the received pairs and hands it to acceptClientMap before
            // replying, so the client's numbering is in place before the server's task ends.
            DimensionIntId.DimIntIdMap map = new DimensionIntId.DimIntIdMap();
            dimensionIds.forEach(map::add);
            DimensionIntId.acceptClientMap(map);
            context.reply(new C2SConfigCompletePacket());
        }
    }

    /** Client to server: the client has what it needs. */
    public record C2SConfigCompletePacket() implements CustomPacketPayload {
        public static final Type<C2SConfigCompletePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("immersive_portals_core", "config_complete"));
        /**
         * Carries no data: the unit codec writes nothing and always decodes to the same instance.
         */
        public static final StreamCodec<FriendlyByteBuf, C2SConfigCompletePacket> CODEC = StreamCodec.unit(new C2SConfigCompletePacket());

        @Override
        public Type<C2SConfigCompletePacket> type() {
            return TYPE;
        }

        public void handle(IPayloadContext context) {
            // Finishes the server task of the same type, which lets configuration move past this
            // step.
            context.finishCurrentTask(ImmPtlConfigurationTask.TYPE);
        }
    }
}
