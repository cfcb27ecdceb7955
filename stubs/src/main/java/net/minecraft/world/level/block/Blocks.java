// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    // gives the block its id (shown by toString)
    public static <T extends Block> T register(String id, T block) {
        block.id = id.contains(":") ? id : "minecraft:" + id;
        return block;
    }
}
