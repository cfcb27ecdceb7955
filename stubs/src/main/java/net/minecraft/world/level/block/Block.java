// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2;

    // numeric ids of block states, given out on first use; air is 0
    private static final List<BlockState> STATES = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    String id;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = new BlockState(this);
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public static synchronized int getId(BlockState state) {
        if (STATES.isEmpty()) {
            STATES.add(Blocks.AIR.defaultBlockState());
            IDS.put(STATES.get(0), 0);
        }
        if (state == null) return 0;
        return IDS.computeIfAbsent(state, s -> {
            STATES.add(s);
            return STATES.size() - 1;
        });
    }

    public static synchronized BlockState stateById(int id) {
        getId(null);
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    public BlockBehaviour.Properties properties() { return properties; }

    @Override
    public String toString() { return "Block{" + (id != null ? id : getClass().getSimpleName()) + "}"; }
}
