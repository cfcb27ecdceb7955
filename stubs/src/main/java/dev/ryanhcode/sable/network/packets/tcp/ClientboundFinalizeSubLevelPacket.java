// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.tcp.SableTCPPacket;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

// All plot chunks were sent: the client sub-level is finalized and gets render data.
public record ClientboundFinalizeSubLevelPacket(long plotCoordinate) implements SableTCPPacket {
    public static final Type<ClientboundFinalizeSubLevelPacket> TYPE = new Type<>(ResourceLocation.parse("sable:finalize_sub_level"));

    @Override
    public void handle(PacketContext context) {
        SubLevelContainer c = SubLevelContainer.getContainer(context.level());
        if (c != null && c.getSubLevel(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate)) instanceof ClientSubLevel s) {
            s.markFinalized();
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
