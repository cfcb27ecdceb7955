// Stand-in for Sable (dev.ryanhcode.sable): registration of its payloads (for the host's loader).
package dev.ryanhcode.sable.network;

import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotDualPacket;
import dev.ryanhcode.sable.network.packets.tcp.*;
import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// The in-memory connection hands payload objects over, so no stream codec is given.
// Handlers apply to the client's current level (Minecraft.level).
public final class SablePackets {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        r.playToClient(ClientboundStartTrackingSubLevelPacket.TYPE, null, (p, c) -> p.handle(new Context(c)));
        r.playToClient(ClientboundSubLevelChunkPacket.TYPE, null, (p, c) -> p.handle(new Context(c)));
        r.playToClient(ClientboundFinalizeSubLevelPacket.TYPE, null, (p, c) -> p.handle(new Context(c)));
        r.playToClient(ClientboundStopTrackingSubLevelPacket.TYPE, null, (p, c) -> p.handle(new Context(c)));
        r.playToClient(ClientboundSableSnapshotDualPacket.TYPE, null, (p, c) -> p.handle(new Context(c)));
    }

    private record Context(IPayloadContext payloadContext) implements PacketContext {
        public Player player() {
            return payloadContext.player();
        }

        public Level level() {
            return Minecraft.getInstance().level;
        }
    }
}
