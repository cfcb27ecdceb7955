// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.network.packets.tcp.ClientboundSubLevelChunkPacket;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class SubLevelPlayerChunkSender {
    // Sends the chunk's non-air blocks as one Sable chunk packet.
    public static void sendChunk(Consumer<Packet<?>> sink, ServerLevel lightEngine, LevelChunk chunk) {
        LongArrayList positions = new LongArrayList();
        List<BlockState> states = new ArrayList<>();
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        for (int i = 0; i < chunk.getSections().length; i++) {
            int y0 = chunk.getLevel().getMinBuildHeight() + i * 16;
            for (int n = 0; n < 4096 && !chunk.getSections()[i].hasOnlyAir(); n++) {
                BlockState state = chunk.getSections()[i].getBlockState(n & 15, n >> 8, (n >> 4) & 15);
                if (!state.isAir()) {
                    positions.add(BlockPos.asLong(x0 + (n & 15), y0 + (n >> 8), z0 + ((n >> 4) & 15)));
                    states.add(state);
                }
            }
        }
        sink.accept(new ClientboundCustomPayloadPacket(new ClientboundSubLevelChunkPacket(
            chunk.getPos().x, chunk.getPos().z, positions.toLongArray(), states)));
    }
}
