// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A kinetic block entity that drives its network. */
public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    // set to make the source push its speed into the network again on its next tick
    public boolean reActivateSource;

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
