// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Turns the structure above it as a contraption while running. */
public class MechanicalBearingBlockEntity extends GeneratingKineticBlockEntity {
    protected boolean running;
    protected ControlledContraptionEntity movedContraption;

    public MechanicalBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isRunning() {
        return running;
    }

    public ControlledContraptionEntity getMovedContraption() {
        return movedContraption;
    }

    public void assemble() {
        if (running || getLevel() == null) {
            return;
        }
        // Spawns an empty contraption above, not the faced blocks Create assembles.
        movedContraption = ControlledContraptionEntity.create(getLevel(), getBlockPos().offset(0, 1, 0));
        running = true;
    }

    public void disassemble() {
        if (movedContraption != null) {
            // Discards it, where Create places its blocks back into the world.
            movedContraption.discard();
            movedContraption = null;
        }
        running = false;
    }
}
