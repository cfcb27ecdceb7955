// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.tcp.SableTCPPacket;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import foundry.veil.api.network.handler.PacketContext;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// The blocks of one plot chunk; the client puts them into its level (and the plot's bounds).
public record ClientboundSubLevelChunkPacket(int chunkX, int chunkZ, long[] positions, List<BlockState> states) implements SableTCPPacket {
    public static final Type<ClientboundSubLevelChunkPacket> TYPE = new Type<>(ResourceLocation.parse("sable:sub_level_chunk"));

    @Override
    public void handle(PacketContext context) {
        Level level = context.level();
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        LevelPlot plot = c == null ? null : c.getPlot(new ChunkPos(chunkX, chunkZ));
        for (int i = 0; i < positions.length; i++) {
            if (plot != null) {
                plot.setBlock(BlockPos.of(positions[i]), states.get(i));
            } else {
                level.setBlock(BlockPos.of(positions[i]), states.get(i), 3);
            }
        }
        if (level instanceof ClientLevel client) {
            client.markChunkLoaded(chunkX, chunkZ);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
