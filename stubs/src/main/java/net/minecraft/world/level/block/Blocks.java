// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    // the blocks' states in the order they are registered below, as the game's fixed ids (air is 0) in every run
    static final List<BlockState> STATES = new ArrayList<>();
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    // gives the block its id (shown by toString) and its state the next numeric id
    public static <T extends Block> T register(String id, T block) {
        block.id = id.contains(":") ? id : "minecraft:" + id;
        STATES.add(block.defaultBlockState());
        return block;
    }
}
