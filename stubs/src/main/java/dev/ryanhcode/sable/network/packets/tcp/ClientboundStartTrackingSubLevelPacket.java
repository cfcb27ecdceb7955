// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.tcp.SableTCPPacket;
import foundry.veil.api.network.handler.PacketContext;
import java.util.UUID;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

// Creates the client sub-level at the plot.
public record ClientboundStartTrackingSubLevelPacket(long plotCoordinate, UUID uuid, Pose3d pose) implements SableTCPPacket {
    public static final Type<ClientboundStartTrackingSubLevelPacket> TYPE = new Type<>(ResourceLocation.parse("sable:start_tracking_sub_level"));

    @Override
    public void handle(PacketContext context) {
        if (SubLevelContainer.getContainer(context.level()) instanceof ClientSubLevelContainer c) {
            c.addSubLevel(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate), uuid, pose.copy());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
