// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// A square of SIZE x SIZE chunks of the level, far out: plot (x, z) starts at chunk ORIGIN + SIZE * (x, z).
public class LevelPlot {
    public static final int ORIGIN = 100_032;
    public static final int SIZE = 16;

    public final ChunkPos plotPos;
    protected final Level level;
    private final BoundingBox3i bounds = new BoundingBox3i();

    public LevelPlot(Level level, int plotX, int plotZ) {
        this.level = level;
        this.plotPos = new ChunkPos(plotX, plotZ);
    }

    // Plot coordinate of a chunk coordinate (negative outside the plot area).
    public static int toPlot(int chunkCoord) {
        return Math.floorDiv(chunkCoord - ORIGIN, SIZE);
    }

    public Level getLevel() {
        return level;
    }

    // Middle of the plot at y 64: ships are built around it, it is their rotation point.
    public BlockPos getCenterBlock() {
        return new BlockPos((ORIGIN + plotPos.x * SIZE) * 16 + SIZE * 8, 64, (ORIGIN + plotPos.z * SIZE) * 16 + SIZE * 8);
    }

    // Bounds of the sub-level's blocks, in level coordinates.
    public BoundingBox3ic getBoundingBox() {
        return bounds;
    }

    // Places a block of the sub-level (level coordinates inside the plot) and grows the bounds.
    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        if (!state.isAir()) {
            bounds.include(pos.getX(), pos.getY(), pos.getZ());
        }
    }

    // Sets every block inside the bounds to air.
    public void clear() {
        for (int x = bounds.minX(); x <= bounds.maxX(); x++)
            for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++)
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
    }

    // The chunks that hold the sub-level's blocks.
    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> list = new ArrayList<>();
        for (int x = bounds.minX() >> 4; bounds.volume() > 0 && x <= bounds.maxX() >> 4; x++)
            for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++)
                list.add(new PlotChunkHolder(level, new ChunkPos(x, z)));
        return list;
    }
}
