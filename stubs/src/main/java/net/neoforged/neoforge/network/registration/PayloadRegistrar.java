// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry.Flow;
import net.neoforged.neoforge.network.registration.NetworkRegistry.Phase;

public class PayloadRegistrar {
    // The network version; nothing here checks it.
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, Flow.TO_CLIENT, Phase.CONFIGURATION);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, Flow.TO_SERVER, Phase.CONFIGURATION);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, Flow.TO_CLIENT, Phase.PLAY);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, Flow.TO_SERVER, Phase.PLAY);
    }

    private PayloadRegistrar register(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler,
                                      Flow flow, Phase phase) {
        // The phase is only stored: NetworkRegistry.handle matches the flow alone, so a play
        // payload still reaches its handler during configuration; registering an id twice throws
        // IllegalStateException.
        NetworkRegistry.register(new NetworkRegistry.Entry(type, codec, handler, flow, phase));
        return this;
    }
}
