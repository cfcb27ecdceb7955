// Stand-in for Create (com.simibubi.create): only what the mod uses.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Turns the structure above it as a clock hand while running. */
public class ClockworkBearingBlockEntity extends KineticBlockEntity {
    protected boolean running;
    protected ControlledContraptionEntity hourHand;

    public ClockworkBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isRunning() {
        return running;
    }

    public void assemble() {
        if (running || getLevel() == null) {
            return;
        }
        // Always spawns an empty hand one block above, unlike Create, which assembles the blocks
        // the bearing faces.
        hourHand = ControlledContraptionEntity.create(getLevel(), getBlockPos().offset(0, 1, 0));
        running = true;
    }

    public void disassemble() {
        if (hourHand != null) {
            hourHand.discard();
            hourHand = null;
        }
        running = false;
    }
}
