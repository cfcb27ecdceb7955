// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The server end of a player's connection; makes itself the connection's listener. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        super(server, connection);
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    /** Sets the player's position and rotation and tells the client. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
    }

    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Every action goes to block breaking here and no sequence is acknowledged; Minecraft
        // handles item drops, hand swaps and use release apart.
        player.gameMode.handleBlockBreakAction(packet.getPos(), packet.getAction(), packet.getDirection(),
            player.level().getMaxBuildHeight(), packet.getSequence());
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), new ServerPayloadContext(this, player));
    }
}
