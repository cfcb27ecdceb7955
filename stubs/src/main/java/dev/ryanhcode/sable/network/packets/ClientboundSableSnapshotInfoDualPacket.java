// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Timing for client-side pose interpolation; the stand-in client does not interpolate, so it has no handler.
public record ClientboundSableSnapshotInfoDualPacket(int deltaMs, int tick, boolean reset) implements CustomPacketPayload {
    public static final Type<ClientboundSableSnapshotInfoDualPacket> TYPE = new Type<>(ResourceLocation.parse("sable:snapshot_info"));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
