// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2;

    String id;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = new BlockState(this);
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    // numeric ids of block states: their place in Blocks.STATES (a state not registered there is added on first use)
    public static synchronized int getId(BlockState state) {
        // Unlike the game, which gives -1 for an unregistered state, this adds it.
        if (!Blocks.STATES.contains(state)) Blocks.STATES.add(state);
        return Blocks.STATES.indexOf(state);
    }

    public static synchronized BlockState stateById(int id) {
        return id >= 0 && id < Blocks.STATES.size() ? Blocks.STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    public BlockBehaviour.Properties properties() { return properties; }

    @Override
    public String toString() { return "Block{" + (id != null ? id : getClass().getSimpleName()) + "}"; }
}
