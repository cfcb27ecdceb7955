// Stand-in for Veil (foundry.veil): only what the mod uses.
package foundry.veil.api.network.handler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ClientPacketContext extends PacketContext {
    @Override
    LocalPlayer player();

    Minecraft client();

    Packet<?> createPacket(CustomPacketPayload payload);

    void sendPacket(Packet<?> packet, PacketSendListener listener);

    void disconnect(Component reason);
}
