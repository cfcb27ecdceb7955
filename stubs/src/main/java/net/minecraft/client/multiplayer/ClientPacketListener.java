// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.neoforged.neoforge.network.handling.ClientPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// The client end of the connection; makes itself the connection's listener.
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), new ClientPayloadContext(this, minecraft.player));
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        if (minecraft.level != null) {
            minecraft.level.setBlock(packet.getPos(), packet.getBlockState(), 3);
        }
    }

    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        // Relative flags in the packet are ignored and no reply is sent. The game adds relative
        // parts to the current position and confirms the teleport to the server.
        LocalPlayer player = minecraft.player;
        if (player != null) {
            player.setPos(packet.getX(), packet.getY(), packet.getZ());
            player.setYRot(packet.getYRot());
            player.setXRot(packet.getXRot());
        }
    }

    @Override
    public void handleSetTime(ClientboundSetTimePacket packet) {
        // Only game time is set. The game also sets day time from the packet.
        if (minecraft.level != null) {
            minecraft.level.setTimeFromServer(packet.getGameTime());
        }
    }
}
