// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.piston;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Pistons, pulleys and gantries: move a structure while running. */
public class LinearActuatorBlockEntity extends KineticBlockEntity {
    public boolean running;

    public LinearActuatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Unlike Create's, this only clears running.
     */
    public void disassemble() {
        running = false;
    }
}
