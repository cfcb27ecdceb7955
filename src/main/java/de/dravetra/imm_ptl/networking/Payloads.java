/*
 * Registers the mod's network payloads when NeoForge fires RegisterPayloadHandlersEvent. Each
 * payload type is paired with its codec and a handler lambda that forwards the received payload to
 * that payload's own handle method. Two registrars are used: "immersive_portals_core" covers the
 * configuration-phase handshake and the play-phase portal and teleport packets, and "i" covers the
 * packet-redirection wrapper.
 */
package de.dravetra.imm_ptl.networking;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import velretix.imm_ptl.core.network.ImmPtlNetworkConfig;
import velretix.imm_ptl.core.network.ImmPtlNetworking;
import velretix.imm_ptl.core.network.PacketRedirection;

public class Payloads {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("immersive_portals_core");
        // Configuration-phase pair: the start packet goes server to client and the completion
        // packet goes client to server, each handled with its raw context.
        registrar.configurationToClient(
                ImmPtlNetworkConfig.S2CConfigStartPacket.TYPE,
                ImmPtlNetworkConfig.S2CConfigStartPacket.CODEC,
                (payload, context) -> payload.handle(context)
        );
        registrar.configurationToServer(
                ImmPtlNetworkConfig.C2SConfigCompletePacket.TYPE,
                ImmPtlNetworkConfig.C2SConfigCompletePacket.CODEC,
                (payload, context) -> payload.handle(context)
        );
        // The handler casts the context to ServerPayloadContext on the basis that play-to-server
        // payloads are received on the server side.
        registrar.playToServer(
                ImmPtlNetworking.TeleportPacket.TYPE,
                ImmPtlNetworking.TeleportPacket.CODEC,
                (payload, context) -> payload.handle(((ServerPayloadContext) context))
        );
        // Both portal sync payloads are handled without the context.
        registrar.playToClient(
                ImmPtlNetworking.GlobalPortalSyncPacket.TYPE,
                ImmPtlNetworking.GlobalPortalSyncPacket.CODEC,
                (payload, context) -> payload.handle()
        );
        registrar.playToClient(
                ImmPtlNetworking.PortalSyncPacket.TYPE,
                ImmPtlNetworking.PortalSyncPacket.CODEC,
                (payload, context) -> payload.handle()
        );
        // The redirection payload has its own namespace, and its handler receives the context's
        // listener cast to the client game packet listener.
        final PayloadRegistrar redirector = event.registrar("i");
        redirector.playToClient(
                PacketRedirection.Payload.TYPE,
                PacketRedirection.Payload.CODEC,
                (payload, context) -> payload.handle((ClientGamePacketListener) context.listener())
        );
    }
}
