// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

// Context of a payload received by the client; player is null in the configuration phase.
public record ClientPayloadContext(ClientCommonPacketListener listener, Player player) implements IPayloadContext {
    @Override
    public void reply(CustomPacketPayload payload) {
        listener.send(new ServerboundCustomPayloadPacket(payload));
    }
}
