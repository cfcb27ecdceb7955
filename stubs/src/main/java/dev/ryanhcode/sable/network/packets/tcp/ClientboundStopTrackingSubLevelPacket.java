// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.tcp.SableTCPPacket;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

// Removes the client sub-level at the plot.
public record ClientboundStopTrackingSubLevelPacket(long plotCoordinate) implements SableTCPPacket {
    public static final Type<ClientboundStopTrackingSubLevelPacket> TYPE = new Type<>(ResourceLocation.parse("sable:stop_tracking_sub_level"));

    @Override
    public void handle(PacketContext context) {
        SubLevelContainer c = SubLevelContainer.getContainer(context.level());
        if (c != null) {
            c.removeSubLevel(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate), SubLevelRemovalReason.REMOVED);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
