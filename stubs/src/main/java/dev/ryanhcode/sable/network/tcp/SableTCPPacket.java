// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.tcp;

import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// A reliable Sable payload; handle applies it to the context's level.
public interface SableTCPPacket extends CustomPacketPayload {
    void handle(PacketContext context);
}
