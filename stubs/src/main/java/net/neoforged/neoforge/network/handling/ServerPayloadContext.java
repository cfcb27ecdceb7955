// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

// Context of a payload received by the server; player is null in the configuration phase.
public record ServerPayloadContext(ServerCommonPacketListenerImpl listener, ServerPlayer player) implements IPayloadContext {
    @Override
    public void reply(CustomPacketPayload payload) {
        listener.send(new ClientboundCustomPayloadPacket(payload));
    }

    @Override
    public void finishCurrentTask(ConfigurationTask.Type type) {
        ((ServerConfigurationPacketListenerImpl) listener).finishCurrentTask(type);
    }
}
