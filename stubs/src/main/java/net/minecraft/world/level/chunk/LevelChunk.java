// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// One 16x16 column of a level: the storage of its block states and block entities.
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public Level getLevel() { return level; }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection[] getSections() { return sections; }

    private LevelChunkSection sectionAt(int y) {
        int i = (y - level.getMinBuildHeight()) >> 4;
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    public BlockState getBlockState(BlockPos p) {
        LevelChunkSection s = sectionAt(p.getY());
        return s == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
            : s.getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    // returns the previous state, or null when the position is outside the build height
    public BlockState setBlockState(BlockPos p, BlockState state) {
        LevelChunkSection s = sectionAt(p.getY());
        // This gives the old state even when it is unchanged; the game's chunk gives null then.
        return s == null ? null : s.setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
