// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    // the types in the order they are made, as the game's fixed registry ids: the mods make theirs at start, before any world loads
    private static final List<BlockEntityType<?>> TYPES = new ArrayList<>();
    private final BlockEntitySupplier<? extends T> factory;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        // validBlocks is ignored; the game keeps them to check a block's entity type.
        this.factory = factory;
        synchronized (TYPES) {
            TYPES.add(this);
        }
    }

    public static int getId(BlockEntityType<?> type) {
        synchronized (TYPES) {
            return TYPES.indexOf(type);
        }
    }

    // null for an id that this run does not know
    public static BlockEntityType<?> byId(int id) {
        synchronized (TYPES) {
            return id >= 0 && id < TYPES.size() ? TYPES.get(id) : null;
        }
    }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
